/*
 * Opens generated archives in the viewer through ArchiveViewTest.show and drives the
 * ReportScrollPane on the event thread through run. It checks that page moves outside the report
 * leave the current page alone, that zoom steps land on the next preset and stop at the ends, and
 * that copying is refused when the report options do not allow it.
 */
package com.inet.viewer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The rules that page navigation, zoom and copying rest on, on archives as ArchiveMain shows them.
 */
class PageRangeZoomStepTest {

    /**
     * Each page carries the report title and a single row of text; the archive gets no group tree.
     */
    static byte[] pages( String title, int count ) throws Exception {
        byte[][] pages = new byte[count][];
        for( int i = 0; i < count; i++ ) {
            pages[i] = Packets.reportPage( i + 1, title, title + " page " + ( i + 1 ) );
        }
        return Packets.archive( null, pages );
    }

    /** Runs the step on the event thread once the pane has laid out the step before. */
    static void run( ReportScrollPane pane, Runnable step ) throws Exception {
        // Waits at most 100 × 20 ms = 2 s for the previous step's repaint, then runs the step
        // anyway.
        for( int i = 0; i < 100 && pane.isRepainting(); i++ ) {
            Thread.sleep( 20 );
        }
        SwingUtilities.invokeAndWait( step );
    }

    @Test
    void pagesOutsideTheReportAreRefusedAndARowOnlyTurnsWithinIt() throws Exception {
        ReportScrollPane pane = ArchiveViewTest.show( pages( "Four", 4 ) ).getReportPane();
        // Pages 0 and 5 lie outside a four-page report, and previousPage on page 1 has nowhere to
        // go, so the page stays 1.
        run( pane, () -> pane.goToPage( 0, true ) );
        run( pane, () -> pane.goToPage( 5, true ) );
        run( pane, pane::previousPage );
        assertEquals( 1, pane.getCurrentPage() );
        run( pane, pane::goToLastPage );
        run( pane, pane::nextPage );
        assertEquals( 4, pane.getCurrentPage() );
        run( pane, () -> pane.setZoom( 0.25f ) );
        run( pane, () -> pane.setViewMode( 2 ) ); // two pages a row: from page 3 the next row would start at 5
        // With two pages a row, page 3 starts the last row, so nextPage stays on 3. From page 1 it
        // moves to the next row, which starts at page 3.
        run( pane, () -> pane.goToPage( 3, false ) );
        run( pane, pane::nextPage );
        assertEquals( 3, pane.getCurrentPage() );
        run( pane, () -> pane.goToPage( 1, false ) );
        run( pane, pane::nextPage );
        assertEquals( 3, pane.getCurrentPage() );
    }

    @Test
    void zoomStepsGoToTheNextPresetAndStopAtTheEnds() throws Exception {
        ReportScrollPane pane = ArchiveViewTest.show( pages( "Zoom", 1 ) ).getReportPane();
        // 1.2 lies between presets, so it steps to 1.5 in and to 1 out. 128 and 0.01 are the ends
        // and stay where they are.
        float[][] steps = { // from, in or out (1/0), expected
                        { 1.2f, 1, 1.5f }, { 1.2f, 0, 1f }, { 1f, 0, 0.75f }, { 0.75f, 1, 1f }, { 128f, 1, 128f }, { 0.01f, 0, 0.01f } };
        for( float[] step : steps ) {
            run( pane, () -> pane.setZoom( step[0] ) );
            run( pane, () -> pane.stepZoom( step[1] == 1 ) );
            // This empty step waits for the zoom change to be laid out before getZoom is read.
            run( pane, () -> { } );
            assertEquals( step[2], pane.getZoom(), step[0] + ( step[1] == 1 ? " in" : " out" ) );
        }
    }

    @Test
    void copyIsRefusedWhenTheReportDoesNotAllowIt() throws Exception {
        SwingReportView view = ArchiveViewTest.show( pages( "NoCopy", 1 ) ); // report options without 0x04
        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        clipboard.setContents( new StringSelection( "before" ), null );
        SwingUtilities.invokeAndWait( () -> view.getReportPane().copySelection() );
        assertEquals( "before", clipboard.getData( DataFlavor.stringFlavor ) );
        assertTrue( view.getStatusBar().getStatusMessage().contains( "copying to clipboard is disabled" ) );
    }
}
