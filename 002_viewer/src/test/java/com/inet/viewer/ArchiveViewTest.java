/*
 * Tests the path that opens a report archive in the Swing viewer, and how the launcher exits when
 * the archive is missing. show loads the bytes with ArchiveFactory and builds a frame holding a
 * SwingReportViewer on the event dispatch thread. It then polls the view's loading status up to
 * 200 times at 50 ms, and returns even if loading has not finished. The page test also polls until
 * a text segment of page 1 shows up in the page loader's pendingRefs. The exit test starts
 * ArchiveMain in a separate JVM and checks its exit code and output.
 */
package com.inet.viewer;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.BorderLayout;
import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.inet.viewer.archive.ArchiveFactory;

/**
 * ArchiveMain's path: a .jra loaded by ArchiveFactory and shown in a SwingReportViewer.
 */
class ArchiveViewTest {

    /** Shows the archive as ArchiveMain.showViewer does and waits until the first page is loaded. */
    static SwingReportView show( byte[] jra ) throws Exception {
        RenderData data = ArchiveFactory.load( new ByteArrayInputStream( jra ) );
        // A one-element array lets the lambda hand the viewer it creates back to this thread.
        SwingReportViewer[] viewer = new SwingReportViewer[1];
        SwingUtilities.invokeAndWait( () -> {
            JFrame window = new JFrame( "test" );
            viewer[0] = new SwingReportViewer();
            viewer[0].addNewReportView( data, true );
            window.getContentPane().add( viewer[0], BorderLayout.CENTER );
            window.setSize( 800, 600 );
            window.setVisible( true );
        } );
        // invokeAndWait has returned at this point, so the view added on the event thread already
        // exists.
        SwingReportView view = (SwingReportView)viewer[0].getCurrentReportView();
        for( int i = 0; i < 200 && view.getLoadingStatus() != ReportView.STATUS_FINISHED; i++ ) {
            Thread.sleep( 50 );
        }
        return view;
    }

    @Test
    void archiveShowsItsPages() throws Exception {
        byte[] jra = Packets.archive( null, Packets.reportPage( 1, "Sales", "Region,Amount", "North,120" ),
                                      Packets.reportPage( 2, "Sales", "South,80" ) );
        SwingReportView view = show( jra );
        assertEquals( 2, view.getTotalPages() );
        assertEquals( 1, view.getCurrentPage() );
        assertEquals( "Sales", view.getReportTitle() );
        SwingPageView page = view.getReportPane().getPageView();
        boolean shown = false;
        // Pages are rendered asynchronously, so the test polls for up to about 5 seconds. It takes
        // a snapshot of pendingRefs with toArray on each try.
        for( int i = 0; i < 100 && !shown; i++ ) {
            Thread.sleep( 50 );
            shown = java.util.Arrays.stream( page.getPageLoader().pendingRefs.toArray() ).anyMatch( t -> "North,120".equals( ( (TextSegment)t ).text ) );
        }
        assertTrue( shown );
    }

    @Test
    void missingArchiveEndsWithExitCode1( @TempDir Path dir ) throws Exception {
        // The child runs with the test's own java binary and class path, so ArchiveMain is found
        // just as in the test.
        Process p = new ProcessBuilder( Path.of( System.getProperty( "java.home" ), "bin", "java" ).toString(), "-cp",
                                        System.getProperty( "java.class.path" ), "com.inet.viewer.ArchiveMain",
                                        dir.resolve( "none.jra" ).toString() ).redirectErrorStream( true ).start();
        String out = new String( p.getInputStream().readAllBytes() );
        assertEquals( 1, p.waitFor() );
        assertTrue( out.contains( "Could not find Java Report Archive" ), out );
        // A missing archive must not be created as a side effect of trying to open it.
        assertFalse( Files.exists( dir.resolve( "none.jra" ) ) );
    }
}
