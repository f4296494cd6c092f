package com.inet.viewer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Window;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.io.TempDir;

import com.inet.viewer.stubs.applethost.AppletHost;
import com.inet.viewer.stubs.reportserver.ReportServer;

/**
 * Test base: the stand-in report server on a temporary folder, and ViewerApplet started the way a
 * browser starts it (through the applet host) against it; helpers that read what the viewer shows.
 */
abstract class AppletHostTestBase {

    @TempDir
    static Path folder;

    static ReportServer server;

    AppletHost host;

    @BeforeAll
    static void startServer() throws Exception {
        server = new ReportServer( 0, folder.toFile() );
    }

    @AfterAll
    static void stopServer() {
        server.stop();
    }

    @AfterEach
    void closeHost() throws Exception {
        host.close();
        EventQueue.invokeAndWait( () -> {
            for( Window w : Window.getWindows() ) {
                w.dispose();
            }
        } );
    }

    void startApplet( String report ) throws Exception {
        host = new AppletHost( "com.inet.viewer.ViewerApplet",
                               Map.of( "ReportName", "http://127.0.0.1:" + server.getPort() + "/?report=" + report ) );
        host.start();
    }

    /** Polls for up to 30 seconds until the text holds the expected part. */
    static String waitFor( Callable<String> text, String expected ) throws Exception {
        String last = "";
        for( int i = 0; i < 300 && !last.contains( expected ); i++ ) {
            Thread.sleep( 100 );
            last = text.call();
        }
        return last;
    }

    /** The text segments that the viewer laid out for page 1. */
    static String pageOneText( Component c ) {
        StringBuilder sb = new StringBuilder();
        if( c instanceof SwingPageView && ( (SwingPageView)c ).getCurrentPage() == 1 && ( (SwingPageView)c ).getPageLoader() != null ) {
            for( Object segment : ( (SwingPageView)c ).getPageLoader().pendingRefs.toArray() ) {
                sb.append( ( (TextSegment)segment ).text ).append( '\n' );
            }
        }
        if( c instanceof Container ) {
            for( Component child : ( (Container)c ).getComponents() ) {
                sb.append( pageOneText( child ) );
            }
        }
        return sb.toString();
    }

    /** Polls for up to 30 seconds for a component of the type in a shown window, with the name unless it is null. */
    static <T extends Component> T find( Class<T> type, String name ) throws Exception {
        for( int i = 0; i < 300; i++ ) {
            for( Window w : Window.getWindows() ) {
                T found = w.isShowing() ? find( w, type, name ) : null;
                if( found != null ) {
                    return found;
                }
            }
            Thread.sleep( 100 );
        }
        throw new AssertionError( "not shown: " + type.getSimpleName() + " " + name );
    }

    private static <T extends Component> T find( Component c, Class<T> type, String name ) {
        if( type.isInstance( c ) && ( name == null || name.equals( c.getName() ) ) ) {
            return type.cast( c );
        }
        for( Component child : c instanceof Container ? ( (Container)c ).getComponents() : new Component[0] ) {
            T found = find( child, type, name );
            if( found != null ) {
                return found;
            }
        }
        return null;
    }

    static String dialogText() {
        StringBuilder sb = new StringBuilder();
        for( Window w : Window.getWindows() ) {
            if( w instanceof Dialog && w.isShowing() ) {
                collectText( w, sb );
            }
        }
        return sb.toString();
    }

    private static void collectText( Component c, StringBuilder sb ) {
        if( c instanceof JLabel ) {
            sb.append( ( (JLabel)c ).getText() ).append( '\n' );
        } else if( c instanceof JTextComponent ) {
            sb.append( ( (JTextComponent)c ).getText() ).append( '\n' );
        } else if( c instanceof AbstractButton ) {
            sb.append( ( (AbstractButton)c ).getText() ).append( '\n' );
        }
        if( c instanceof Container ) {
            for( Component child : ( (Container)c ).getComponents() ) {
                collectText( child, sb );
            }
        }
    }

    /** Starts the applet on the report with more applet parameters, given as name, value, name, value, ... */
    void startApplet( String report, String... parameters ) throws Exception {
        Map<String, String> all = new java.util.HashMap<>( Map.of( "ReportName", "http://127.0.0.1:" + server.getPort() + "/?report=" + report ) );
        for( int i = 0; i + 1 < parameters.length; i += 2 ) {
            all.put( parameters[i], parameters[i + 1] );
        }
        host = new AppletHost( "com.inet.viewer.ViewerApplet", all );
        host.start();
    }

    /** The value of a field that the viewer keeps private, e.g. a button that has no name. */
    static Object privateField( Object owner, String name ) throws Exception {
        java.lang.reflect.Field f = owner.getClass().getDeclaredField( name );
        f.setAccessible( true );
        return f.get( owner );
    }

    /** Writes the rows Row01 .. to the report, four to a page, after the header when from is 1. */
    static void writeRows( String report, int from, int to, java.nio.file.StandardOpenOption option ) throws Exception {
        java.util.List<String> lines = new java.util.ArrayList<>( from == 1 ? java.util.List.of( "#title " + report, "#pagerows 4", "Name,Text" )
                                                                            : java.util.List.of() );
        for( int i = from; i <= to; i++ ) {
            lines.add( String.format( "Row%02d,text %d", i, i ) );
        }
        java.nio.file.Files.write( folder.resolve( report ), lines, option );
    }

    /** Starts the applet on a new report of rows Row01 .. and returns its view once page 1 shows. */
    SwingReportView openRows( String report, int rows ) throws Exception {
        writeRows( report, 1, rows, java.nio.file.StandardOpenOption.CREATE );
        startApplet( report );
        waitFor( () -> pageOneText( host.getFrame() ), "Row01" );
        SwingReportView view = (SwingReportView)find( SwingReportViewer.class, null ).getCurrentReportView();
        // a refresh is queued only once the first load's page task has ended
        Object pageTask = privateField( view.getReportPane(), "paintTask" );
        waitFor( () -> {
            DataFetcher worker = ReportScrollPane.getWorkerFor( view.getReportPane() );
            return "" + ( worker.current != pageTask && !worker.queue.contains( pageTask ) );
        }, "true" );
        return view;
    }

    /** Clicks the toolbar button named by its action's message key, once it is enabled. */
    static void clickButton( String key ) throws Exception {
        AbstractButton b = find( AbstractButton.class, key );
        waitFor( () -> "" + b.isEnabled(), "true" );
        EventQueue.invokeLater( b::doClick );
    }

    /** Presses the key as a window gets it from the component: through the key bindings. */
    static void key( Component source, int code, int modifiers ) throws Exception {
        EventQueue.invokeAndWait( () -> javax.swing.SwingUtilities.processKeyBindings(
                        new java.awt.event.KeyEvent( source, java.awt.event.KeyEvent.KEY_PRESSED, 0, modifiers, code, java.awt.event.KeyEvent.CHAR_UNDEFINED ) ) );
    }

    /** The text segments that the viewer laid out for the page. */
    static String pageText( Component c, int page ) {
        StringBuilder sb = new StringBuilder();
        if( c instanceof SwingPageView && ( (SwingPageView)c ).getCurrentPage() == page && ( (SwingPageView)c ).getPageLoader() != null ) {
            for( Object segment : ( (SwingPageView)c ).getPageLoader().pendingRefs.toArray() ) {
                sb.append( ( (TextSegment)segment ).text ).append( '\n' );
            }
        }
        for( Component child : c instanceof Container ? ( (Container)c ).getComponents() : new Component[0] ) {
            sb.append( pageText( child, page ) );
        }
        return sb.toString();
    }
}
