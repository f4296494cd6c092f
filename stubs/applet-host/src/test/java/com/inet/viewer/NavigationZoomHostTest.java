package com.inet.viewer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.EventQueue;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.concurrent.Callable;

import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.inet.viewer.widgets.ZoomComboBox;

/**
 * Page navigation, zoom and mouse modes of ViewerApplet against the stand-in report server, through
 * the viewer's toolbar buttons, key bindings and actions.
 */
class NavigationZoomHostTest extends AppletHostTestBase {

    SwingReportView view;

    private void page( int expected ) throws Exception {
        assertEquals( "page " + expected + ";", waitFor( () -> "page " + view.getCurrentPage() + ";", "page " + expected + ";" ) );
    }

    private void act( int action ) throws Exception {
        EventQueue.invokeAndWait( () -> view.getViewer().getActionPool().getViewerAction( action ).actionPerformed( new ActionEvent( view, 0, "" ) ) );
    }

    private static void drag( JComponent c, int x1, int y1, int x2, int y2 ) throws Exception {
        EventQueue.invokeAndWait( () -> {
            c.dispatchEvent( new MouseEvent( c, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, x1, y1, 1, false, MouseEvent.BUTTON1 ) );
            c.dispatchEvent( new MouseEvent( c, MouseEvent.MOUSE_DRAGGED, 0, InputEvent.BUTTON1_DOWN_MASK, x2, y2, 1, false, MouseEvent.BUTTON1 ) );
            c.dispatchEvent( new MouseEvent( c, MouseEvent.MOUSE_RELEASED, 0, 0, x2, y2, 1, false, MouseEvent.BUTTON1 ) );
        } );
    }

    @Test
    void toolbarKeysAndPageFieldTurnPagesAndOutOfRangeIsRefused() throws Exception {
        view = openRows( "nav.txt", 20 );
        JTextField total = find( JTextField.class, "Vtf_totalPages" ), field = find( JTextField.class, "Vtf_currentPage" );
        assertEquals( "/ 5", waitFor( total::getText, "/ 5" ) );
        clickButton( "actions.next_page" );
        page( 2 );
        clickButton( "actions.last_page" );
        page( 5 );
        clickButton( "actions.prev_page" );
        page( 4 );
        clickButton( "actions.first_page" );
        page( 1 );
        JComponent pane = view.getReportPane();
        key( pane, KeyEvent.VK_END, InputEvent.CTRL_DOWN_MASK );
        page( 5 );
        key( pane, KeyEvent.VK_HOME, InputEvent.CTRL_DOWN_MASK );
        page( 1 );
        for( int i = 0; i < 20 && view.getCurrentPage() == 1; i++ ) {
            key( pane, KeyEvent.VK_PAGE_DOWN, 0 );
        }
        page( 2 );
        for( int i = 0; i < 20 && view.getCurrentPage() == 2; i++ ) {
            key( pane, KeyEvent.VK_PAGE_UP, 0 );
        }
        page( 1 );
        EventQueue.invokeAndWait( () -> { field.setText( "3" ); field.postActionEvent(); } );
        assertTrue( waitFor( () -> pageText( host.getFrame(), 3 ), "Row12" ).contains( "Row09" ) );
        for( String refused : new String[] { "6", "0", "x" } ) {
            EventQueue.invokeAndWait( () -> { field.setText( refused ); field.postActionEvent(); } );
            assertEquals( "3", field.getText() );
            assertEquals( 3, view.getCurrentPage() );
        }
    }

    @Test
    void zoomBoxButtonsCtrlWheelAndViewModes() throws Exception {
        view = openRows( "zoom.txt", 12 );
        ReportScrollPane pane = view.getReportPane();
        ZoomComboBox box = find( ZoomComboBox.class, "Vcobo_Zoombox" );
        EventQueue.invokeAndWait( () -> box.setSelectedItem( "125" ) );
        assertEquals( 1.25f, view.getZoomFactor() );
        clickButton( "actions.zoom_in" );
        assertEquals( "1.5", waitFor( () -> "" + view.getZoomFactor(), "1.5" ) );
        clickButton( "actions.zoom_out" );
        assertEquals( "1.0", waitFor( () -> "" + view.getZoomFactor(), "1.0" ) );
        clickButton( "actions.zoom_out" );
        assertEquals( "0.75", waitFor( () -> "" + view.getZoomFactor(), "0.75" ) );
        EventQueue.invokeAndWait( () -> pane.dispatchEvent( new MouseWheelEvent( pane, MouseEvent.MOUSE_WHEEL, 0, InputEvent.CTRL_DOWN_MASK, 50, 50, 0, false,
                                                                                 MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, -1 ) ) );
        assertEquals( "1.0", waitFor( () -> "" + view.getZoomFactor(), "1.0" ) );
        for( int index = 8; index <= 10; index++ ) { // page width, page height, whole page
            int i = index;
            EventQueue.invokeAndWait( () -> box.setSelectedIndex( i ) );
            Callable<String> fit = () -> {
                int w = pane.getViewport().getWidth(), h = pane.getViewport().getHeight();
                int pw = pane.getPageView().getWidth(), ph = pane.getPageView().getHeight();
                boolean fits = view.getAutomaticZoomType() == i - 7 && ( i == 8 ? Math.abs( w - pw ) < 40 : ph <= h && ph > h - 40 );
                return ( fits ? "fits " : "" ) + i + ": page " + pw + "x" + ph + " in " + w + "x" + h;
            };
            String shown = waitFor( fit, "fits" );
            assertTrue( shown.startsWith( "fits" ), shown );
        }
        String[] modes = { "actions.single_continuous", "actions.double_page", "actions.double_continuous", "actions.single_page" };
        int[] expected = { 4, 2, 8, 1 };
        for( int i = 0; i < modes.length; i++ ) {
            clickButton( modes[i] );
            assertEquals( "mode " + expected[i], waitFor( () -> "mode " + view.getViewMode(), "mode " + expected[i] ) );
        }
        clickButton( "actions.double_page" );
        assertEquals( "2", waitFor( () -> "" + pane.getPagesPerRow(), "2" ) );
    }

    @Test
    void handDragsTheViewTextSelectionAndSnapshotGoToTheClipboard() throws Exception {
        view = openRows( "mouse.txt", 4 );
        ReportScrollPane pane = view.getReportPane();
        JComponent panel = pane.getContainerPanel();
        ZoomComboBox box = find( ZoomComboBox.class, "Vcobo_Zoombox" );
        EventQueue.invokeAndWait( () -> box.setSelectedItem( "200" ) );
        act( ActionPool.HAND_TOOL );
        waitFor( () -> "" + pane.getHorizontalScrollBar().isVisible(), "true" );
        EventQueue.invokeAndWait( () -> { pane.getHorizontalScrollBar().setValue( 0 ); pane.getVerticalScrollBar().setValue( 0 ); } );
        drag( panel, 300, 300, 200, 250 );
        assertEquals( "100 50", pane.getHorizontalScrollBar().getValue() + " " + pane.getVerticalScrollBar().getValue() );

        EventQueue.invokeAndWait( () -> { box.setSelectedItem( "100" ); pane.getVerticalScrollBar().setValue( 0 ); } );
        waitFor( () -> "" + pane.getHorizontalScrollBar().isVisible(), "false" ); // the 100 % layout is in place
        Rectangle page = SwingUtilities.convertRectangle( pane.getPageView().getParent(), pane.getPageView().getBounds(), panel );
        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        clipboard.setContents( new StringSelection( "" ), null );
        act( ActionPool.TEXT_SELECT );
        drag( panel, page.x + 5, page.y + 5, page.x + page.width - 5, page.y + page.height / 2 );
        key( pane, KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK );
        String copied = (String)clipboard.getData( DataFlavor.stringFlavor );
        assertTrue( copied.contains( "Row01 text 1" ) && copied.contains( "Row04 text 4" ), copied );

        act( ActionPool.IMAGE_SELECT );
        drag( panel, page.x + 10, page.y + 10, page.x + 210, page.y + 110 );
        assertTrue( clipboard.isDataFlavorAvailable( DataFlavor.imageFlavor ) );
        assertEquals( 198, ( (Image)clipboard.getData( DataFlavor.imageFlavor ) ).getWidth( null ) );
        assertEquals( "Successful", view.getStatusBar().getInfoMessage() );
        // only the vertical scroll bar shows: a selection down to the view's bottom is captured whole
        assertEquals( "true false", pane.getVerticalScrollBar().isVisible() + " " + pane.getHorizontalScrollBar().isVisible() );
        Rectangle seen = panel.getVisibleRect();
        drag( panel, page.x + 10, seen.y + seen.height - 105, page.x + 210, seen.y + seen.height - 5 );
        assertEquals( 98, ( (Image)clipboard.getData( DataFlavor.imageFlavor ) ).getHeight( null ) );
    }
}
