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
}
