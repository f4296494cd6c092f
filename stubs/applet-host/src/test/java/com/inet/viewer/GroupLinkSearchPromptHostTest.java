package com.inet.viewer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.JTree;

import org.junit.jupiter.api.Test;

/**
 * Group tree, link, search and prompt jobs of ViewerApplet against the stand-in report server, through
 * the viewer's own tree, page view, search view, prompt dialog and actions.
 */
class GroupLinkSearchPromptHostTest extends AppletHostTestBase {

    private SwingReportViewer open( String report, List<String> lines, String... parameters ) throws Exception {
        Files.write( folder.resolve( report ), lines );
        startApplet( report, parameters );
        return find( SwingReportViewer.class, null );
    }

    /** Waits until the value is the expected one, and fails if it does not become it. */
    private static void expect( String expected, Callable<String> value ) throws Exception {
        assertEquals( expected, waitFor( value, expected ) );
    }

    private static void run( SwingReportViewer viewer, int action ) {
        EventQueue.invokeLater( () -> viewer.getActionPool().getViewerAction( action ).actionPerformed( new ActionEvent( viewer, 0, "" ) ) );
    }

    @Test
    void groupNodeJumpsToItsPageWithHighlightAndDrillsDownInANewTab() throws Exception {
        SwingReportViewer viewer = open( "groups.txt", List.of( "#pagerows 2", "City,Customer", "Berlin,Anna", "Berlin,Karl", "Hamburg,Jens",
                                                                 "Munich,Otto", "Munich,Eva" ) );
        JTree tree = find( JTree.class, null );
        expect( "4", () -> String.valueOf( tree.getRowCount() ) );
        EventQueue.invokeAndWait( () -> tree.setSelectionRow( 3 ) );
        ReportScrollPane pane = ( (SwingReportView)viewer.getCurrentReportView() ).getReportPane();
        expect( "2 Munich", () -> pane.getCurrentPage() + " " + pane.getHighlight() );
        assertEquals( List.of( 2, 3 ), List.of( pane.getHighlightStart(), pane.getHighlightEnd() ) );

        // what the tree's drill-down menu item does
        SwingGroupView groups = find( SwingGroupView.class, null );
        EventQueue.invokeAndWait( () -> groups.drillDown( pane.getHighlight() ) );
        expect( "2", () -> String.valueOf( viewer.getReportViewCount() ) );
        String shown = waitFor( () -> pageOneText( viewer.getReportView( 1 ).getComponent() ), "Eva" );
        assertTrue( shown.contains( "Otto" ) && !shown.contains( "Anna" ), shown );
    }

    @Test
    void urlLinkShowsItsTooltipAndOpensInTheBrowserSubreportLinkOpensANewTab() throws Exception {
        Files.write( folder.resolve( "details.txt" ), List.of( "Item,Price", "Pen,2.50" ) );
        SwingReportViewer viewer = open( "links.txt", List.of( "City,Web", "Berlin,https://example.org/anna", "Hamburg,subreport:details.txt" ) );
        waitFor( () -> pageOneText( host.getFrame() ), "subreport:details.txt" );
        SwingPageView page = find( SwingPageView.class, null );
        List<?> links = ( (CanvasRenderer)privateField( page, "renderer" ) ).getEntries();
        expect( "2", () -> String.valueOf( links.size() ) );

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream console = System.out;
        System.setOut( new PrintStream( out, true ) );
        try {
            click( page, (PageClip)links.get( 0 ) );
            assertEquals( "https://example.org/anna", page.getToolTipText() );
            assertTrue( waitFor( out::toString, "showDocument" ).contains( "showDocument https://example.org/anna _blank" ), out.toString() );
        } finally {
            System.setOut( console );
        }
        click( page, (PageClip)links.get( 1 ) );
        expect( "2", () -> String.valueOf( viewer.getReportViewCount() ) );
        assertTrue( waitFor( () -> pageOneText( viewer.getReportView( 1 ).getComponent() ), "Pen" ).contains( "Pen" ) );
    }

    /** Moves onto the link, presses and releases the mouse there. */
    private static void click( SwingPageView page, PageClip link ) throws Exception {
        int x = link.x / 15 + 2, y = link.y / 15 + 2;
        EventQueue.invokeAndWait( () -> {
            for( int id : new int[] { MouseEvent.MOUSE_MOVED, MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED } ) {
                page.dispatchEvent( new MouseEvent( page, id, System.currentTimeMillis(), 0, x, y, 1, false, id == MouseEvent.MOUSE_MOVED
                    ? MouseEvent.NOBUTTON : MouseEvent.BUTTON1 ) );
            }
        } );
    }

    @Test
    void searchWithWholeWordAndRegexContinuesJumpsAndFindsTheSameInTheArchive() throws Exception {
        List<String> lines = new ArrayList<>( List.of( "#pagerows 4", "City,Name" ) );
        for( int i = 1; i <= 11; i++ ) {
            lines.add( "Berlin,anna " + i );
        }
        lines.addAll( List.of( "Berlin,Anna", "Berlin,Annabel", "Berlin,hanna", "Berlin,ANNA", "Berlin,anna 16" ) );
        SwingReportViewer viewer = open( "search.txt", lines );
        waitFor( () -> pageOneText( host.getFrame() ), "anna 4" );

        // the server stops after page 3 with 12 hits (not hanna, Annabel); Continue finds the two on page 4
        SwingSearchView view = search( viewer );
        JList<?> results = find( JList.class, "Vli_resultList" );
        expect( "12", () -> String.valueOf( results.getModel().getSize() ) );
        JButton more = (JButton)privateField( view, "continueButton" );
        expect( "true", () -> String.valueOf( more.isEnabled() ) );
        EventQueue.invokeAndWait( more::doClick );
        expect( "14", () -> String.valueOf( results.getModel().getSize() ) );
        EventQueue.invokeAndWait( () -> results.setSelectedIndex( 13 ) );
        ReportScrollPane pane = ( (SwingReportView)viewer.getCurrentReportView() ).getReportPane();
        expect( "4", () -> String.valueOf( pane.getCurrentPage() ) );

        // the archive that Save archive writes, opened by ArchiveMain and searched by ArchiveSearch
        File jra = folder.resolve( "search.jra" ).toFile();
        ArchiveSaveProgress save = new ArchiveSaveProgress( viewer.getCurrentReportView(), jra );
        save.startProgress();
        expect( "true", () -> String.valueOf( save.isFinished() ) );
        EventQueue.invokeAndWait( () -> host.getFrame().setVisible( false ) );
        ArchiveMain.main( new String[] { jra.getPath() } );
        search( find( SwingReportViewer.class, null ) );
        JList<?> archived = find( JList.class, "Vli_resultList" );
        expect( "14", () -> String.valueOf( archived.getModel().getSize() ) );
    }

    /** Ctrl+F's action, then "an+a" as a whole-word regular expression in any case. */
    private static SwingSearchView search( SwingReportViewer viewer ) throws Exception {
        run( viewer, ActionPool.SEARCH );
        JTextField input = find( JTextField.class, "Vtf_SearchInput" );
        List<JCheckBox> boxes = List.of( find( JCheckBox.class, "Vcb_WholeWord" ), find( JCheckBox.class, "Vcb_RegEx" ) );
        SwingSearchView view = find( SwingSearchView.class, null );
        EventQueue.invokeAndWait( () -> {
            input.setText( "an+a" );
            boxes.forEach( box -> box.setSelected( true ) );
        } );
        EventQueue.invokeAndWait( ( (JButton)privateField( view, "searchButton" ) )::doClick );
        return view;
    }

    @Test
    void promptAnswersReachTheServerAndRefreshAsksAgainAlsoAfterCancel() throws Exception {
        String today = LocalDate.now().toString();
        SwingReportViewer viewer = open( "prompts.txt", List.of( "#prompt City string", "#prompt Amount number range", "#prompt Day date",
                                                                  "#prompt Customer string multi", "City,Customer,Amount,Day",
                                                                  "Berlin,Anna,10," + today, "Hamburg,Jens,10," + today,
                                                                  "Hamburg,Karl,10,2024-03-05", "Hamburg,Otto,20," + today ),
                                         "PromptOnRefresh", "true" );
        JButton ok = find( JButton.class, "Vbtn_prompt_ok" );
        String asked = dialogText();
        assertTrue( asked.contains( "City" ) && asked.contains( "Amount" ) && asked.contains( "Day" ) && asked.contains( "Customer" ), asked );
        // City: Hamburg; the others keep their first offered value: 10 to 10, today and no customer
        PromptPanel city = find( PromptPanel.class, null );
        EventQueue.invokeAndWait( () -> city.input.getTextField().setText( "Hamburg" ) );
        EventQueue.invokeLater( ok::doClick );
        String shown = waitFor( () -> pageOneText( host.getFrame() ), "Jens" );
        assertTrue( !shown.contains( "Anna" ) && !shown.contains( "Karl" ) && !shown.contains( "Otto" ), shown );

        run( viewer, ActionPool.REFRESH );
        JButton cancel = find( JButton.class, "Vbtn_prompt_cancel" );
        EventQueue.invokeLater( cancel::doClick );
        ReportScrollPane pane = ( (SwingReportView)viewer.getCurrentReportView() ).getReportPane();
        expect( "true", () -> String.valueOf( pane.isLoadStopped() ) );

        // after the cancel, refresh asks again and shows the rows, with the group tree
        run( viewer, ActionPool.REFRESH );
        EventQueue.invokeLater( find( JButton.class, "Vbtn_prompt_ok" )::doClick );
        assertTrue( waitFor( () -> pageOneText( host.getFrame() ), "Jens" ).contains( "Jens" ) );
        JTree tree = find( JTree.class, null );
        expect( "true 2", () -> tree.isShowing() + " " + tree.getRowCount() ); // the report and Hamburg
    }
}
