package com.inet.viewer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Choice;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Label;
import java.awt.Scrollbar;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.awt.print.PrinterJob;
import java.beans.PropertyVetoException;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.print.StreamPrintServiceFactory;

import org.junit.jupiter.api.Test;

import com.inet.viewer.stubs.applethost.AppletHost;

/**
 * ReportViewerBean started the way a browser starts it (through the applet host, ReportName
 * pointing at the stand-in report server), driven through its toolbar, tree, tabs and dialogs.
 */
class BeanAppletHostTest extends AppletHostTestBase {

    /** Toolbar buttons by place: close view, first, previous, next, last, page dialog, print, export, refresh, search. */
    static final int CLOSE = 0, FIRST = 1, NEXT = 3, LAST = 4, EXPORT = 7, REFRESH = 8, SEARCH = 9;

    ReportViewerBean bean;

    @Test
    void showsPagesNavigatesAndPrints() throws Exception {
        startBean( "sample.txt" );
        assertTrue( all( bean, ToolbarButton.class ).size() >= 9 && all( bean, GroupTreePanel.class ).size() == 1
                    && all( bean, ReportTree.class ).size() == 1 && all( bean, PageNumberField.class ).size() == 1 );
        assertTrue( waitFor( this::page, "Anna Schmidt" ).contains( "Lena Huber" ) );
        click( NEXT );
        assertTrue( waitFor( this::page, "Eva Roth" ).contains( "Sara Koch" ) );
        click( NEXT ); // beyond the last page the server answers with the last one: the count is known
        PageNumberField field = all( bean, PageNumberField.class ).get( 0 );
        waitFor( () -> bean.getLastPageNumberKnown() ? "known" : "", "known" );
        assertEquals( 2, bean.getLastPageNumber() );
        click( FIRST );
        waitFor( this::page, "Anna Schmidt" );
        click( LAST );
        assertTrue( waitFor( this::page, "Eva Roth" ).contains( "Eva Roth" ) );
        waitFor( () -> bean.getBusy() ? "" : "idle", "idle" );
        EventQueue.invokeAndWait( () -> field.textField.setText( "1" ) ); // then Enter, after the text event
        EventQueue.invokeAndWait( () -> bean.actionPerformed( new ActionEvent( field.textField, ActionEvent.ACTION_PERFORMED, "1" ) ) );
        assertTrue( waitFor( this::page, "Anna Schmidt" ).contains( "Anna Schmidt" ) );

        ByteArrayOutputStream postscript = new ByteArrayOutputStream(); // a printer that writes PostScript
        PrinterJob job = PrinterJob.getPrinterJob();
        job.setPrintService( StreamPrintServiceFactory.lookupStreamPrintServiceFactories( null, "application/postscript" )[0]
            .getPrintService( postscript ) );
        bean.printView( job );
        assertEquals( 2, postscript.toString( StandardCharsets.ISO_8859_1 ).split( "%%Page: " ).length - 1 );
    }

    @Test
    void groupTreeJumpsToAGroupAndDrillDownOpensATabAndGoesBack() throws Exception {
        startBean( "sample.txt" );
        ReportTree tree = all( bean, ReportTree.class ).get( 0 );
        waitFor( () -> tree.getRootNode().hasFirstChild() ? "tree" : "", "tree" );
        waitFor( this::page, "Anna Schmidt" );
        press( tree, tree.getRootNode().firstChild.nextSibling.nextSibling, InputEvent.BUTTON1_MASK ); // Munich
        ReportPagePanel main = all( bean, ReportPagePanel.class ).get( 0 );
        LinkRegion marked = (LinkRegion)field( main, "selectedLink" ); // row 8, the first of Munich: 1134 + 1000 + 7 * 300 twips
        assertTrue( marked != null && marked.y == 4234 / 15 && marked.height == 20, String.valueOf( marked ) );
        press( tree, tree.getRootNode().firstChild, InputEvent.BUTTON3_MASK ); // Berlin: the drill-down menu
        EventQueue.invokeAndWait( () -> bean.actionPerformed( new ActionEvent( field( bean, "drill" ), ActionEvent.ACTION_PERFORMED, "" ) ) );
        String drilled = waitFor( () -> all( bean, ReportPagePanel.class ).size() == 2 ? page() : "", "Jan Fuchs" );
        assertTrue( !drilled.contains( "Hamburg" ) && drilled.contains( "Anna Schmidt" ), drilled );
        click( CLOSE ); // back to the report
        assertTrue( waitFor( this::page, "Jens Meyer" ).contains( "Jens Meyer" ) );
    }

    @Test
    void promptsAnsweredChangeTheRowsAndRefreshReadsTheFileAgain() throws Exception {
        Path report = folder.resolve( "prompt.txt" );
        Files.write( report, List.of( "#prompt City string", "#prompt Paid boolean", "#prompt Day date", "City,Customer,Paid", "Berlin,Anna,true", "Hamburg,Jens,true" ) );
        startBean( "prompt.txt" );
        TextField answer = (TextField)waitForValue( () -> field( bean, "promptText" ) );
        assertEquals( "Berlin", answer.getText() ); // offered by the server
        EventQueue.invokeAndWait( () -> answer.setText( "Hamburg" ) );
        bean.actionPerformed( new ActionEvent( field( bean, "nextButton" ), ActionEvent.ACTION_PERFORMED, "" ) );
        assertEquals( "true", answer.getText() ); // none offered: preset by setDefaultPrompt
        bean.actionPerformed( new ActionEvent( field( bean, "nextButton" ), ActionEvent.ACTION_PERFORMED, "" ) );
        assertEquals( java.time.LocalDate.now().toString(), answer.getText() ); // a date prompt is preset to today
        bean.actionPerformed( new ActionEvent( field( bean, "okButton" ), ActionEvent.ACTION_PERFORMED, "" ) );
        assertTrue( !waitFor( this::page, "Jens" ).contains( "Anna" ) );
        Files.write( report, List.of( "Hamburg,Tim,true" ), java.nio.file.StandardOpenOption.APPEND );
        click( REFRESH );
        assertTrue( waitFor( this::page, "Tim" ).contains( "Jens" ) );
    }

    @Test
    void languageZoomSearchLinksAndExport() throws Exception {
        startBean( "sample.txt", "Language", "de" );
        waitFor( this::page, "Anna Schmidt" );
        Choice zoom = all( bean, Choice.class ).get( 0 );
        assertEquals( "Seitenhöhe", zoom.getItem( 6 ) );
        EventQueue.invokeAndWait( () -> {
            zoom.select( 4 );
            bean.itemStateChanged( new ItemEvent( zoom, ItemEvent.ITEM_STATE_CHANGED, "50%", ItemEvent.SELECTED ) );
        } );
        ReportPagePanel panel = all( bean, ReportPagePanel.class ).get( 0 );
        assertEquals( "30.0", waitFor( () -> bean.getBusy() ? "" : String.valueOf( panel.scale ), "30.0" ) ); // 15 twips a pixel at 100 %
        EventQueue.invokeAndWait( () -> bean.setSearchText( "jens" ) );
        click( SEARCH );
        assertTrue( panel.highlight.text.contains( "Jens Meyer" ) );

        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut( new PrintStream( printed, true ) );
        try {
            LinkRegion link = (LinkRegion)panel.linkRegions.get( 0 );
            int x = (Integer)field( panel, "originX" ) + link.x + 2, y = (Integer)field( panel, "originY" ) + link.y + 2;
            for( int id : new int[] { MouseEvent.MOUSE_MOVED, MouseEvent.MOUSE_CLICKED } ) {
                panel.dispatchEvent( new MouseEvent( panel, id, 0, 0, x, y, 1, false ) );
            }
        } finally {
            System.setOut( out );
        }
        assertTrue( printed.toString().contains( "showDocument https://example.org/anna _blank" ), printed.toString() );

        Path csv = folder.resolve( "out.csv" ), pdf = folder.resolve( "out.pdf" ), htm = folder.resolve( "out.htm" );
        bean.exportView( ReportViewerBean.toCSV, csv.toFile(), true );
        assertTrue( Files.readString( csv ).contains( "Munich,Eva Roth,77.70" ) );
        bean.exportView( ReportViewerBean.toPDF, pdf.toFile(), true );
        assertTrue( Files.readString( pdf, StandardCharsets.ISO_8859_1 ).startsWith( "%PDF" ) );
        bean.exportView( ReportViewerBean.toHTML, htm.toFile(), true );
        assertTrue( Files.readString( htm ).contains( "out/page2.htm" ) && Files.readString( folder.resolve( "out/page2.htm" ) ).contains( "Eva Roth" ) );
        click( EXPORT ); // the export dialog refuses an empty file name
        bean.actionPerformed( new ActionEvent( waitForValue( () -> field( bean, "exportOkButton" ) ), ActionEvent.ACTION_PERFORMED, "" ) );
        assertTrue( texts( bean ).contains( "Kein Dateiname für Export" ) );
        bean.addVetoableChangeListener( e -> { throw new PropertyVetoException( "kept", e ); } ); // a vetoed report name changes nothing
        String shown = bean.getReportName();
        assertThrows( PropertyVetoException.class, () -> bean.setReportName( shown.replace( "sample", "missing" ) ) );
        assertEquals( shown, bean.getReportName() );
    }

    @Test
    void searchScrollsToAMatchOutsideTheView() throws Exception {
        startBean( "sample.txt" );
        waitFor( this::page, "Anna Schmidt" );
        ReportPagePanel panel = all( bean, ReportPagePanel.class ).get( 0 );
        EventQueue.invokeAndWait( () -> {
            bean.setZoomFactor( 300 );
            bean.setSearchText( "2024-03-12" ); // row 7, column 4: right of and below the view
        } );
        click( SEARCH );
        int x = ( (Scrollbar)field( panel, "hScroll" ) ).getValue(), y = ( (Scrollbar)field( panel, "vScroll" ) ).getValue();
        assertTrue( panel.highlight.text.contains( "2024-03-12" ) && x > 0 && y > 0, x + " " + y );
    }

    @Test
    void serverErrorShowsTheBeansErrorMessage() throws Exception {
        startBean( "missing.txt" );
        String shown = waitFor( () -> texts( null ), "Report not found: missing.txt" );
        assertTrue( shown.contains( "Report not found: missing.txt" ), shown );
    }

    void startBean( String report, String... parameters ) throws Exception {
        Files.copy( Path.of( "../report-server/sample.txt" ), folder.resolve( "sample.txt" ), StandardCopyOption.REPLACE_EXISTING );
        Map<String, String> map = new HashMap<>( Map.of( "ReportName", "http://127.0.0.1:" + server.getPort() + "/?report=" + report ) );
        for( int i = 0; i < parameters.length; i += 2 ) {
            map.put( parameters[i], parameters[i + 1] );
        }
        host = new AppletHost( "com.inet.viewer.ReportViewerBean", map );
        host.start();
        bean = (ReportViewerBean)host.getApplet();
    }

    /** A click on a toolbar button once the bean is idle (later: a modal dialog may open). */
    void click( int button ) throws Exception {
        waitFor( () -> bean.getBusy() ? "" : "idle", "idle" );
        ToolbarButton b = all( bean, ToolbarButton.class ).get( button );
        EventQueue.invokeLater( () -> {
            b.dispatchEvent( new MouseEvent( b, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_MASK, 5, 5, 1, false ) );
            b.dispatchEvent( new MouseEvent( b, MouseEvent.MOUSE_RELEASED, 0, InputEvent.BUTTON1_MASK, 5, 5, 1, false ) );
        } );
        EventQueue.invokeAndWait( () -> { } );
    }

    /** Presses and releases a mouse button on a painted node of the tree. */
    void press( ReportTree tree, OutlineNode node, int button ) throws Exception {
        waitFor( () -> bean.getBusy() || node.getArea() == null ? "" : "idle", "idle" );
        int x = node.getArea().x + 3, y = node.getArea().y + 3;
        EventQueue.invokeAndWait( () -> {
            tree.dispatchEvent( new MouseEvent( tree, MouseEvent.MOUSE_PRESSED, 0, button, x, y, 1, false ) );
            tree.dispatchEvent( new MouseEvent( tree, MouseEvent.MOUSE_RELEASED, 0, button, x, y, 1, false ) );
        } );
    }

    /** The texts of the page the bean shows. */
    String page() {
        StringBuilder sb = new StringBuilder();
        for( ReportPagePanel p : all( bean, ReportPagePanel.class ) ) {
            if( p.isShowing() && p.hitRegions != null ) {
                p.hitRegions.forEach( r -> sb.append( ( (LinkRegion)r ).text ).append( '\n' ) );
            }
        }
        return sb.toString();
    }

    /** The labels of the container, or of the showing dialogs if null. */
    static String texts( Container c ) {
        List<Container> roots = new ArrayList<>();
        for( Window w : Window.getWindows() ) {
            if( c == null && w instanceof Dialog && w.isShowing() ) {
                roots.add( w );
            }
        }
        StringBuilder sb = new StringBuilder();
        for( Container root : c != null ? List.of( c ) : roots ) {
            all( root, Label.class ).forEach( l -> sb.append( l.getText() ).append( '\n' ) );
        }
        return sb.toString();
    }

    static <T> List<T> all( Container c, Class<T> type ) {
        List<T> found = new ArrayList<>();
        for( Component child : c.getComponents() ) {
            if( type.isInstance( child ) ) {
                found.add( type.cast( child ) );
            }
            if( child instanceof Container ) {
                found.addAll( all( (Container)child, type ) );
            }
        }
        return found;
    }

    static Object field( Object o, String name ) {
        try {
            Field f = o.getClass().getDeclaredField( name );
            f.setAccessible( true );
            return f.get( o );
        } catch( ReflectiveOperationException e ) {
            throw new IllegalStateException( e );
        }
    }

    static Object waitForValue( java.util.concurrent.Callable<Object> value ) throws Exception {
        return waitFor( () -> value.call() == null ? "" : "set", "set" ).isEmpty() ? null : value.call();
    }
}
