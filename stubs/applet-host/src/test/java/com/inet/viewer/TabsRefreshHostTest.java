package com.inet.viewer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.nio.file.StandardOpenOption;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.Timer;

import org.junit.jupiter.api.Test;

import com.inet.viewer.stubs.reportserver.ReportServer;
import com.inet.viewer.widgets.MemoryBar;

/**
 * Tabs, the group tree and status bar toggles, refresh, cancel and keep-alive, and the About and
 * error dialogs of ViewerApplet against the stand-in report server, through the viewer's toolbar
 * buttons, key bindings and actions.
 */
class TabsRefreshHostTest extends AppletHostTestBase {

    @Test
    void tabsSwitchAndCloseByKeysAndTheGroupTreeAndStatusBarToggle() throws Exception {
        SwingReportView first = openRows( "first.txt", 4 );
        SwingReportViewer viewer = first.getViewer();
        int poolListeners = viewer.getProgressPool().changeSupport.getPropertyChangeListeners().length;
        writeRows( "second.txt", 1, 4, StandardOpenOption.CREATE );
        EventQueue.invokeAndWait( () -> viewer.addNewReportView( new URLRenderData( "http://127.0.0.1:" + server.getPort() + "/?report=second.txt" ) ) );
        ClosableTabbedPane tabs = find( ClosableTabbedPane.class, null );
        assertEquals( 2, tabs.getTabCount() );
        assertEquals( "second.txt", waitFor( () -> viewer.getCurrentReportView().getReportTitle(), "second.txt" ) );
        key( viewer, KeyEvent.VK_T, InputEvent.CTRL_DOWN_MASK );
        assertEquals( first, viewer.getCurrentReportView() );
        key( viewer, KeyEvent.VK_T, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK );
        assertEquals( "second.txt", viewer.getCurrentReportView().getReportTitle() );
        key( viewer, KeyEvent.VK_F4, InputEvent.CTRL_DOWN_MASK );
        assertEquals( first, viewer.getCurrentReportView() );
        // the closed view's status bar has left the progress pool
        assertEquals( poolListeners, viewer.getProgressPool().changeSupport.getPropertyChangeListeners().length );
        key( viewer, KeyEvent.VK_F4, InputEvent.CTRL_DOWN_MASK ); // the first tab stays
        assertEquals( 1, tabs.getTabCount() );

        assertEquals( "true", waitFor( () -> "" + first.getNavigationView().isVisible(), "true" ) );
        EventQueue.invokeAndWait( () -> viewer.setHasGroupTree( false ) );
        assertEquals( "false", waitFor( () -> "" + first.getNavigationView().isVisible(), "false" ) );
        SwingStatusBar status = first.getStatusBarView();
        EventQueue.invokeAndWait( () -> viewer.setHasStatusBar( false ) );
        assertFalse( first.isAncestorOf( status ) );
        EventQueue.invokeAndWait( () -> viewer.setHasStatusBar( true ) );
        assertTrue( first.isAncestorOf( status ) );
        key( viewer, KeyEvent.VK_M, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK );
        assertTrue( ( (MemoryBar)privateField( status, "infoPanel" ) ).isShowing() );
    }

    @Test
    void aMiddleClickOnACloseIconClosesOnlyThatTab() throws Exception {
        SwingReportViewer viewer = openRows( "middle1.txt", 4 ).getViewer();
        for( String report : new String[] { "middle2.txt", "middle3.txt" } ) {
            writeRows( report, 1, 4, StandardOpenOption.CREATE );
            EventQueue.invokeAndWait( () -> viewer.addNewReportView( new URLRenderData( "http://127.0.0.1:" + server.getPort() + "/?report=" + report ) ) );
        }
        ClosableTabbedPane tabs = find( ClosableTabbedPane.class, null );
        ShadowedMarkIcon icon = (ShadowedMarkIcon)tabs.getIconAt( 1 );
        waitFor( () -> "" + tabs.getBoundsAt( 1 ).contains( icon.getBounds() ), "true" );
        Rectangle r = icon.getBounds();
        Component third = tabs.getComponentAt( 2 );
        EventQueue.invokeAndWait( () -> {
            for( int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED } ) {
                tabs.dispatchEvent( new MouseEvent( tabs, id, 0, 0, (int)r.getCenterX(), (int)r.getCenterY(), 1, false, MouseEvent.BUTTON2 ) );
            }
        } );
        assertEquals( 2, tabs.getTabCount() );
        assertEquals( third, tabs.getComponentAt( 1 ) );
    }

    @Test
    void tabsOpenedAfterAllViewsWereClosedStillSelectTheCurrentView() throws Exception {
        SwingReportViewer viewer = openRows( "again1.txt", 4 ).getViewer();
        writeRows( "again2.txt", 1, 4, StandardOpenOption.CREATE );
        EventQueue.invokeAndWait( () -> {
            viewer.closeAllReportViews();
            viewer.addNewReportView( new URLRenderData( "http://127.0.0.1:" + server.getPort() + "/?report=again1.txt" ) );
            viewer.addNewReportView( new URLRenderData( "http://127.0.0.1:" + server.getPort() + "/?report=again2.txt" ) );
        } );
        ClosableTabbedPane tabs = find( ClosableTabbedPane.class, null );
        EventQueue.invokeAndWait( () -> tabs.setSelectedIndex( 0 ) );
        assertEquals( tabs.getComponentAt( 0 ), viewer.getCurrentReportView().getComponent() );
    }

    @Test
    void refreshShowsNewRowsPingReachesTheServerAndCancelStopsLoading() throws Exception {
        SwingReportView view = openRows( "refresh.txt", 4 );
        SwingReportViewer viewer = view.getViewer();
        writeRows( "refresh.txt", 5, 12, StandardOpenOption.APPEND );
        key( viewer, KeyEvent.VK_F5, 0 );
        assertEquals( "3", waitFor( () -> "" + view.getTotalPages(), "3" ) );
        writeRows( "refresh.txt", 13, 16, StandardOpenOption.APPEND );
        clickButton( "actions.refresh" );
        assertEquals( "4", waitFor( () -> "" + view.getTotalPages(), "4" ) );
        clickButton( "actions.last_page" );
        assertTrue( waitFor( () -> pageText( host.getFrame(), 4 ), "Row16" ).contains( "Row13" ) );

        // what the cancel button of the status bar's page progress calls while pages load
        ReportScrollPane.getWorkerFor( view.getReportPane() ).cancel();
        assertEquals( "Canceled", view.getStatusBar().getStatusMessage() );
        clickButton( "actions.prev_page" );
        Thread.sleep( 1000 );
        assertEquals( "-1 []", view.getLoadingStatus() + " [" + pageText( host.getFrame(), 3 ) + "]" );
        key( viewer, KeyEvent.VK_F5, 0 );
        assertTrue( waitFor( () -> pageText( host.getFrame(), 3 ), "Row12" ).contains( "Row09" ) );

        Timer ping = (Timer)privateField( view.getReportPane(), "keepAliveTimer" );
        for( ActionListener l : ping.getActionListeners() ) {
            l.actionPerformed( null );
        }
        assertTrue( ping.isRunning() );
        server.stop(); // the first ping that fails stops the timer
        for( ActionListener l : ping.getActionListeners() ) {
            l.actionPerformed( null );
        }
        assertFalse( ping.isRunning() );
        server = new ReportServer( 0, folder.toFile() );
    }

    @Test
    void aboutShowsViewerAndServerVersionsAndTheErrorDialogItsDetails() throws Exception {
        openRows( "about.txt", 4 );
        clickButton( "actions.info" );
        String about = waitFor( AppletHostTestBase::dialogText, "stand-in report server 1.0" );
        assertTrue( about.contains( "stand-in report server 1.0" ) && about.contains( SwingReportViewer.getVersion() ) && !about.contains( "$" ), about );
        host.close();
        startApplet( "missing.txt" );
        JErrorDialog error = find( JErrorDialog.class, null );
        EventQueue.invokeAndWait( ( (AbstractButton)privateField( error, "detailsButton" ) )::doClick );
        assertTrue( ( (JComponent)privateField( error, "detailsPane" ) ).isShowing() );
        assertTrue( dialogText().contains( "ViewerException: Report not found: missing.txt" ), dialogText() );
    }
}
