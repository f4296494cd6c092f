package com.inet.viewer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.print.PrinterJob;
import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.zip.ZipFile;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

import org.junit.jupiter.api.Test;

import com.inet.viewer.archive.ArchiveFactory;

/**
 * Export, print and archive jobs of ViewerApplet against the stand-in report server, started through
 * the viewer's own toolbar actions and dialogs.
 */
class ViewerJobsHostTest extends AppletHostTestBase {

    /** A TrueType file of Debian's fonts-dejavu-core, embedded in the report. */
    private static final Path FONT = Path.of( "/usr/share/fonts/truetype/dejavu/DejaVuSerif.ttf" );

    /** Three pages of two rows in the report file of that name (the server keeps a file once read), with more # lines. */
    private SwingReportViewer open( String report, String... directives ) throws Exception {
        Files.write( folder.resolve( report ), List.of( "#title Orders", "#pagerows 2", "City,Customer", "Berlin,Anna Schmidt",
                                                               "Berlin,Karl Braun", "Hamburg,Jens Meyer", "Munich,Otto Kraus",
                                                               "Cologne,Maria Roth" ) );
        Files.write( folder.resolve( report ), List.of( directives ), java.nio.file.StandardOpenOption.APPEND );
        startApplet( report );
        waitFor( () -> pageOneText( host.getFrame() ), "Karl Braun" );
        return find( SwingReportViewer.class, null );
    }

    /** Runs a toolbar action as its button does, without waiting for the modal dialog it opens. */
    private static void press( SwingReportViewer viewer, int action ) throws Exception {
        ViewerAction a = viewer.getActionPool().getViewerAction( action );
        waitFor( () -> String.valueOf( a.isEnabled() ), "true" );
        EventQueue.invokeLater( () -> a.actionPerformed( new ActionEvent( viewer, 0, "" ) ) );
    }

    /** Chooses the file in the shown file chooser, with the filter whose description names the extension. */
    private static void choose( File file, String extension ) throws Exception {
        JFileChooser chooser = find( JFileChooser.class, null );
        EventQueue.invokeAndWait( () -> {
            for( FileFilter f : chooser.getChoosableFileFilters() ) {
                if( f.getDescription().contains( "*." + extension ) ) {
                    chooser.setFileFilter( f );
                }
            }
            chooser.setSelectedFile( file );
        } );
        EventQueue.invokeLater( chooser::approveSelection );
    }

    /** Clicks the button with the text in a shown dialog, without waiting for what it opens. */
    private static void click( String text ) throws Exception {
        AbstractButton button = null;
        for( java.awt.Window w : java.awt.Window.getWindows() ) {
            button = button == null && w instanceof java.awt.Dialog && w.isShowing() ? findButton( w, text ) : button;
        }
        EventQueue.invokeLater( button::doClick );
    }

    private static AbstractButton findButton( java.awt.Component c, String text ) {
        if( c instanceof AbstractButton && text.equals( ( (AbstractButton)c ).getText() ) ) {
            return (AbstractButton)c;
        }
        for( java.awt.Component child : c instanceof java.awt.Container ? ( (java.awt.Container)c ).getComponents() : new java.awt.Component[0] ) {
            AbstractButton b = findButton( child, text );
            if( b != null ) {
                return b;
            }
        }
        return null;
    }

    @Test
    void exportDialogRefusesAnEmptyNameAndUnpacksTheHtmlContainer() throws Exception {
        SwingReportViewer viewer = open( "orders.txt" );
        press( viewer, ActionPool.EXPORT );
        JList<?> formats = find( JList.class, "Vlst_ExportFormats" );
        List<Object> listed = new java.util.ArrayList<>();
        for( int i = 0; i < formats.getModel().getSize(); i++ ) {
            listed.add( formats.getModel().getElementAt( i ) );
        }
        // the server allows pdf, csv, htm, txt and the archive forms, which are no export formats
        assertEquals( List.of( "Adobe PDF", "Comma Separated Values", "HTML", "Text" ), listed );
        JTextField name = find( JTextField.class, "Vtf_SaveAs" );
        EventQueue.invokeAndWait( () -> name.setText( " " ) );
        click( Messages.getString( "ok" ) );
        String shown = waitFor( AppletHostTestBase::dialogText, Messages.getString( "export.No_export_file" ) );
        assertTrue( shown.contains( Messages.getString( "export.No_export_file" ) ), shown );
        JOptionPane message = find( JOptionPane.class, null );
        EventQueue.invokeAndWait( () -> message.setValue( JOptionPane.OK_OPTION ) );

        Path html = folder.resolve( "out/orders.htm" );
        Files.createDirectories( html.getParent() );
        EventQueue.invokeAndWait( () -> {
            formats.setSelectedIndex( 2 );
            name.setText( html.toString() );
        } );
        click( Messages.getString( "ok" ) );
        Path page3 = folder.resolve( "out/orders/page3.htm" );
        waitFor( () -> Files.exists( page3 ) ? Files.readString( page3 ) : "", "</html>" );
        assertTrue( Files.readString( html ).contains( "orders/page3.htm" ) );
        assertTrue( Files.readString( page3 ).contains( "Maria Roth" ) );

        // the API does the same without the dialog
        Path csv = folder.resolve( "out/orders.csv" );
        viewer.getCurrentReportView().export( ReportView.EXPORT_CSV, csv.toString() );
        String text = waitFor( () -> Files.exists( csv ) ? Files.readString( csv ) : "", "Maria Roth" );
        assertTrue( text.startsWith( "City,Customer\r\nBerlin,Anna Schmidt" ), text );
    }

    /** Needs the CUPS printer "PDF" of cups-pdf, which writes to ~/PDF (see .ci/run). */
    @Test
    void printDialogChoicesReachThePrinter() throws Exception {
        assumeTrue( Arrays.stream( PrinterJob.lookupPrintServices() ).anyMatch( s -> s.getName().equals( "PDF" ) ), "no CUPS printer PDF" );
        Path out = Path.of( System.getProperty( "user.home" ), "PDF" );
        Set<Path> before = Files.exists( out ) ? Files.list( out ).collect( Collectors.toSet() ) : Set.of();
        SwingReportViewer viewer = open( "orders.txt" );
        press( viewer, ActionPool.PRINT );
        JComboBox<?> printers = find( JComboBox.class, "Vcobo_printservice" );
        EventQueue.invokeAndWait( () -> printers.setSelectedItem( "PDF" ) );
        EventQueue.invokeAndWait( () -> {
            try {
                find( AbstractButton.class, "radiobutton.rangepages" ).doClick();
                find( JSpinner.class, "Vsp_pagefrom" ).setValue( 2 );
                find( JSpinner.class, "Vsp_pageto" ).setValue( 3 );
                find( JComboBox.class, "Vcobo_multipage" ).setSelectedItem( "2" );
            } catch( Exception e ) {
                throw new RuntimeException( e );
            }
        } );
        EventQueue.invokeLater( () -> {
            try {
                find( AbstractButton.class, "Vbtn_print_ok" ).doClick();
            } catch( Exception e ) {
                throw new RuntimeException( e );
            }
        } );
        Path[] printed = new Path[1];
        String text = waitFor( () -> {
            printed[0] = Files.exists( out ) ? Files.list( out ).filter( p -> !before.contains( p ) ).findFirst().orElse( null ) : null;
            Thread.sleep( 500 ); // cups-pdf may still be writing
            return printed[0] == null ? "" : run( "pdftotext", "-layout", printed[0].toString(), "-" );
        }, "Cologne" );
        // pages 2 and 3 on one A4 sheet, page 1 left out
        assertTrue( text.contains( "Hamburg" ) && text.contains( "Munich" ) && !text.contains( "Berlin" ), text );
        String info = run( "pdfinfo", printed[0].toString() );
        assertTrue( info.matches( "(?s).*Pages: +1\n.*A4.*" ), info );
    }

    private static String run( String... command ) throws Exception {
        Process p = new ProcessBuilder( command ).redirectErrorStream( true ).start();
        String out = new String( p.getInputStream().readAllBytes() );
        p.waitFor();
        return out;
    }

    @Test
    void savedJarShowsItsOwnArchive() throws Exception {
        SwingReportViewer viewer = open( "orders.txt" );
        File jar = folder.resolve( "orders.jar" ).toFile();
        press( viewer, ActionPool.JRA_SAVE );
        choose( jar, "jar" );
        waitFor( () -> {
            try( ZipFile zip = new ZipFile( jar ) ) {
                return String.valueOf( zip.getEntry( "data.jra" ) != null && zip.getEntry( "com/inet/viewer/ArchiveMain.class" ) != null );
            } catch( Exception e ) {
                return "writing";
            }
        }, "true" );
        try( ZipFile zip = new ZipFile( jar ) ) {
            RenderData data = ArchiveFactory.load( zip.getInputStream( zip.getEntry( "data.jra" ) ) );
            assertEquals( 3, data.getPageCount() );
            assertTrue( data.getGroupTree().length > 0 );
        }

        // ArchiveMain loaded from the saved jar, started without an argument
        try( URLClassLoader loader = new URLClassLoader( new URL[] { jar.toURI().toURL() }, null ) ) {
            ArchiveMain.mainClass = loader.loadClass( "com.inet.viewer.ArchiveMain" );
            ArchiveMain.main( new String[0] );
        } finally {
            ArchiveMain.mainClass = null;
        }
        String shown = waitFor( () -> {
            StringBuilder sb = new StringBuilder();
            for( Frame f : Frame.getFrames() ) {
                sb.append( f != host.getFrame() && f.isShowing() ? pageOneText( f ) : "" );
            }
            return sb.toString();
        }, "Karl Braun" );
        assertTrue( shown.contains( "Anna Schmidt" ), shown );

        // the viewer's own jar holds no data.jra
        Path viewerJar = Path.of( ArchiveMain.class.getProtectionDomain().getCodeSource().getLocation().toURI() );
        Process p = new ProcessBuilder( Path.of( System.getProperty( "java.home" ), "bin", "java" ).toString(), "-cp", viewerJar.toString(),
                                        "com.inet.viewer.ArchiveMain" ).redirectErrorStream( true ).start();
        String out = new String( p.getInputStream().readAllBytes() );
        assertEquals( 4, p.waitFor(), out );
    }

    @Test
    void openActionShowsASavedArchiveInANewTab() throws Exception {
        SwingReportViewer viewer = open( "embedded.txt", "#embedfont " + FONT );
        File jra = folder.resolve( "orders.jra" ).toFile();
        press( viewer, ActionPool.JRA_SAVE );
        choose( jra, "jra" );
        waitFor( () -> {
            try( ZipFile zip = new ZipFile( jra ) ) {
                return String.valueOf( zip.getEntry( "info" ) != null );
            } catch( Exception e ) {
                return "writing";
            }
        }, "true" );
        press( viewer, ActionPool.JRA_LOAD );
        choose( jra, "jra" );
        waitFor( () -> String.valueOf( viewer.getReportViewCount() ), "2" );
        SwingReportView view = (SwingReportView)viewer.getReportView( 1 );
        assertTrue( view.getReportData() instanceof com.inet.viewer.archive.ArchiveRenderData );
        String shown = waitFor( () -> pageOneText( view ), "Karl Braun" );
        assertTrue( shown.contains( "Anna Schmidt" ), shown );
        assertEquals( 3, view.getReportData().getPageCount() );
        // the archive's fonts entry holds the served font
        assertEquals( "DejaVu Serif", new FontLoader().parseConfig( view.getReportData().getFontData( 1 ) ).font.getFontName() );
    }
}
