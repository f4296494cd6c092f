package com.inet.viewer.stubs.applethost;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.CodeSource;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stands in for a browser's applet host (the part of a browser that runs an applet tag): creates
 * the applet class named on the command line, gives it an AppletStub and AppletContext with the
 * name=value parameters of the command line, puts it in a frame, calls init() and start(), and
 * stop() and destroy() when the frame is closed. Links the applet shows with showDocument are
 * printed to standard output as "showDocument &lt;url&gt; &lt;target&gt;".
 * <p>
 * {@code java -cp <host and applet classes> com.inet.viewer.stubs.applethost.AppletHost
 * com.inet.viewer.ViewerApplet ReportName=http://127.0.0.1:9000/?report=sample.txt}
 * <p>
 * The document base is the working folder, or the URL in the system property
 * applethost.documentbase; the code base is where the applet class was loaded from. The
 * parameters width and height give the frame's size.
 */
public final class AppletHost implements AppletStub, AppletContext {

    private final Applet applet;
    private final Map<String, String> parameters = new TreeMap<>( String.CASE_INSENSITIVE_ORDER );
    private final Map<String, InputStream> streams = new HashMap<>();
    private final URL documentBase;
    private final URL codeBase;
    private Frame frame;
    private boolean active;
    private boolean exitOnClose;

    /**
     * Creates the applet and gives it its stub.
     * @param className the applet class
     * @param parameters the applet parameters
     * @throws Exception if the class cannot be loaded or created
     */
    public AppletHost( String className, Map<String, String> parameters ) throws Exception {
        this.parameters.putAll( parameters );
        String base = System.getProperty( "applethost.documentbase" );
        documentBase = base != null ? new URL( base ) : new File( "." ).getAbsoluteFile().getParentFile().toURI().toURL();
        Class<?> appletClass = Class.forName( className );
        CodeSource source = appletClass.getProtectionDomain().getCodeSource();
        codeBase = source != null && source.getLocation() != null ? source.getLocation() : documentBase;
        applet = (Applet)appletClass.getDeclaredConstructor().newInstance();
        applet.setStub( this );
    }

    public static void main( String[] args ) throws Exception {
        if( args.length == 0 ) {
            System.err.println( "usage: AppletHost <applet class> [name=value ...]" );
            System.exit( 1 );
        }
        Map<String, String> parameters = new HashMap<>();
        for( int i = 1; i < args.length; i++ ) {
            int eq = args[i].indexOf( '=' );
            if( eq > 0 ) {
                parameters.put( args[i].substring( 0, eq ), args[i].substring( eq + 1 ) );
            } else {
                System.err.println( "ignored, not name=value: " + args[i] );
            }
        }
        AppletHost host = new AppletHost( args[0], parameters );
        host.exitOnClose = true;
        host.start();
    }

    /** Puts the applet in a frame, calls init() and start() and shows the frame. */
    public void start() throws Exception {
        EventQueue.invokeAndWait( () -> {
            frame = new Frame( applet.getClass().getName() );
            frame.setLayout( new BorderLayout() );
            frame.add( applet, BorderLayout.CENTER );
            frame.addWindowListener( new WindowAdapter() {
                @Override
                public void windowClosing( WindowEvent e ) {
                    new Thread( AppletHost.this::close, "applet close" ).start();
                }
            } );
            frame.setSize( size( "width", 1000 ), size( "height", 700 ) );
        } );
        applet.init();
        // an applet is active from just before start()
        active = true;
        applet.start();
        EventQueue.invokeAndWait( () -> {
            frame.validate();
            frame.setVisible( true );
        } );
    }

    /** Calls stop() and destroy() and disposes the frame. */
    public void close() {
        if( active ) {
            active = false;
            applet.stop();
            applet.destroy();
        }
        if( frame != null ) {
            EventQueue.invokeLater( frame::dispose );
        }
        if( exitOnClose ) {
            System.exit( 0 );
        }
    }

    private int size( String name, int defaultValue ) {
        try {
            return Integer.parseInt( parameters.get( name ) );
        } catch( RuntimeException e ) {
            return defaultValue;
        }
    }

    /** @return the applet */
    public Applet getApplet() {
        return applet;
    }

    /** @return the frame, once started */
    public Frame getFrame() {
        return frame;
    }

    // AppletStub

    @Override
    public boolean isActive() {
        return active;
    }

    @Override
    public URL getDocumentBase() {
        return documentBase;
    }

    @Override
    public URL getCodeBase() {
        return codeBase;
    }

    @Override
    public String getParameter( String name ) {
        return parameters.get( name );
    }

    @Override
    public AppletContext getAppletContext() {
        return this;
    }

    @Override
    public void appletResize( int width, int height ) {
        applet.setSize( new Dimension( width, height ) );
        if( frame != null ) {
            EventQueue.invokeLater( frame::pack );
        }
    }

    // AppletContext

    @Override
    public AudioClip getAudioClip( URL url ) {
        return Applet.newAudioClip( url );
    }

    @Override
    public Image getImage( URL url ) {
        return Toolkit.getDefaultToolkit().getImage( url );
    }

    @Override
    public Applet getApplet( String name ) {
        return name != null && name.equals( parameters.get( "name" ) ) ? applet : null;
    }

    @Override
    public Enumeration<Applet> getApplets() {
        return Collections.enumeration( Collections.singletonList( applet ) );
    }

    @Override
    public void showDocument( URL url ) {
        showDocument( url, "_self" );
    }

    @Override
    public void showDocument( URL url, String target ) {
        System.out.println( "showDocument " + url + " " + target );
    }

    @Override
    public void showStatus( String status ) {
        System.out.println( "status " + status );
    }

    @Override
    public void setStream( String key, InputStream stream ) throws MalformedURLException {
        if( stream == null ) {
            streams.remove( key );
        } else {
            streams.put( key, stream );
        }
    }

    @Override
    public InputStream getStream( String key ) {
        return streams.get( key );
    }

    @Override
    public Iterator<String> getStreamKeys() {
        return streams.keySet().iterator();
    }
}
