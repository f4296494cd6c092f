/*
 * Prints a range of report pages through a java.awt.print PrinterJob on the progress thread and
 * reports each printed page as progress. The constructor reads the page range from the PageRanges
 * attribute. run resolves the last page and, when media, orientation or printable area attributes
 * are missing, loads page 1 so they get filled in. It then hands itself to the job as the
 * Printable. The job calls print per sheet; print maps the sheet index to report pages, lays out
 * one or more pages per sheet from the NumberUp attribute, and renders each page through a
 * PageLoadTask whose callback scales content to the current PageFormat.
 */
package com.inet.viewer;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterAbortException;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.ArrayList;

import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.SetOfIntegerSyntax;
import javax.print.attribute.standard.Media;
import javax.print.attribute.standard.MediaPrintableArea;
import javax.print.attribute.standard.NumberUp;
import javax.print.attribute.standard.OrientationRequested;
import javax.print.attribute.standard.PageRanges;

/**
 * In the PrinterJobProgress all information for the {@link PrinterJob} are stored. Printing work is done in this thread so that it is
 * possible to see the progress of the print.
 * 
 */
public class PrinterJobProgress extends Progress implements Printable {

    /**
     * First report page to print, 1-based; taken from the first PageRanges member, or 1 when no
     * range is given.
     */
    private final int firstPage;

    /**
     * Last report page to print; stays 0 without a range, and prepareJob then replaces 0 or
     * Integer.MAX_VALUE with the report's page count.
     */
    private int lastPage;

    private final PrinterJob printJob;

    private final CanvasRenderer painter = new CanvasRenderer();

    /**
     * Report page whose data is held in pageData; the callback also returns it as the current
     * page.
     */
    private int currentPage = 0;

    private final PrintRequestAttributeSet attributes;

    /**
     * Null until the job first calls print, and the callback branches on that: null means only
     * page attributes are collected, non-null means content is scaled to this format.
     */
    private PageFormat pageFormat;

    /**
     * Font cache filled by the callback's getFontFor and emptied by its clearRender.
     */
    private ArrayList fontList = new ArrayList();

    /**
     * Makes print run prepareJob once, on its first call.
     */
    private boolean firstPrint = true;

    /**
     * Data of currentPage, kept across print calls so a sheet the job asks for again does not
     * reload its pages; cleared when the page changes or printing ends.
     */
    private byte[] pageData;

    /**
     * Report pages per sheet after applyNumberUp has mapped the requested value onto a supported
     * layout; 1 when no NumberUp is given.
     */
    private int pagesPerSheet = 1;

    /**
     * Constructs a PrinterJob for a given printJob and with given attributes.
     * 
     * @param reportView the ReportView
     * @param printJob the PrinterJob
     * @param attr the PrintRequestAttributeSet
     * @param data the report data
     */
    public PrinterJobProgress( SwingReportView reportView, PrinterJob printJob, PrintRequestAttributeSet attr, RenderData data ) {
        super( reportView, TYPE_PRINT );
        PageRanges pages = (PageRanges) attr.get( PageRanges.class );
        if( pages != null ) {
            // Only the first interval of the ranges is used; later intervals are ignored.
            int[] range = pages.getMembers()[0];
            firstPage = range[0];
            lastPage = range[1];
        } else {
            firstPage = 1;
        }
        this.printJob = printJob;
        this.attributes = attr;
        this.renderData = data;
    }

    private final RenderData renderData;

    /**
     * Callback through which PageLoadTask gets the render data and fonts, and through which the
     * page layout is applied to the painter.
     */
    private final ReportViewerCallbacks callback = new ReportViewerCallbacks() {

        public void setImageData( byte[] image ) {
        }

        public byte[] getImageData() {
            return null;
        }

        public RenderData getRenderData() {
            return renderData;
        }

        public int getCurrentPage() {
            return currentPage;
        }

        public boolean acceptRecord( ReportOptions test ) {
            SwingReportView.applyJobName( test, attributes );
            return true;
        }

        public boolean acceptEvent( LayoutParams params ) {
            // Before print has supplied a PageFormat, the layout parameters are only written into
            // the print attributes, and false is returned in place of setting up the painter.
            if( pageFormat == null ) {
                SwingReportView.applyPageAttributes( params, attributes );
                return false;
            }

            // Fit the page into the imageable area of the page format.
            double scale = Math.min( pageFormat.getImageableWidth() / params.getContentWidth() * 15, pageFormat.getImageableHeight()
                / params.getContentHeight() * 15 );
            // Shifts the origin to the imageable area's corner, minus the content's left and top
            // margins at the new scale, so the margins fall outside the printed area.
            painter.getGraphics().translate(
                pageFormat.getImageableX() * 15 - params.getLeftMargin() * scale,
                pageFormat.getImageableY() * 15 - params.getTopMargin() * scale );
            painter.setZoom( (float) scale );
            return true;
        }

        public boolean isBusy() {
            return false;
        }

        public boolean isDone() {
            return false;
        }

        public void setPrompts( PromptData[] prompts ) {
        }

        public Font getFontFor( int fontSize, int symbolSet ) {
            return ReportScrollPane.loadFont( fontList, fontSize, symbolSet, getRenderData() );
        }

        public void setError( Throwable error ) {
            showError( error );
        }

        public void clearRender() {
            fontList.clear();
        }
    };

    /** 
     * {@inheritDoc}
     */
    @Override
    public final String getName() {
        return "PrinterJobProgress";
    }

    /** 
     * {@inheritDoc}
     */
    @Override
    public void cancel() {
        // Cancels the job first, then marks the progress canceled and interrupts the thread
        // started by startProgress.
        printJob.cancel();
        setStatus( STATUS_CANCELED );
        thread.interrupt();
    }

    /** 
     * {@inheritDoc}
     */
    @Override
    public void run() {
        try {
            prepareJob();

            // With firstPage 3 and lastPage 7 the total is 5; print raises the progress up to that
            // value.
            setTotalProgress( lastPage - firstPage + 1 );
            if( attributes.get( Media.class ) == null || attributes.get( OrientationRequested.class ) == null
                || attributes.get( MediaPrintableArea.class ) == null ) {
                // Load the first page if the media, orientation or printable area attributes are missing.
                getReportView();
                PageLoadTask task = new PageLoadTask( painter, callback, false, true );
                // Only run for its side effect: with pageFormat still null, the callback copies
                // the page's layout parameters into the attributes.
                task.applyData( renderData.getPageData( 1 ) );
            }
            applyNumberUp();
            // print counts the sheets from firstPage, so the job itself is given no page range.
            attributes.remove( PageRanges.class );
            printJob.setPrintable( this );
            printJob.print( attributes );
        } catch( Throwable t ) {
            if( !( t instanceof PrinterAbortException ) ) {
                // A PrinterAbortException comes from a canceled job and is only logged; any other
                // failure is shown to the user.
                showError( new ViewerException( t.toString(), t ) );
            } else {
                ViewerUtils.logDebug( t.toString() );
            }
        }
        // Reached after the job finishes or fails, so waiting callers are released either way.
        setStatus( Progress.STATUS_COMPLETED );
    }

    /**
     * Before running job
     */
    private void prepareJob() {
        // Integer.MAX_VALUE is treated like an open range end and resolved to the report's page
        // count.
        if( ( lastPage <= 0 ) || ( lastPage == Integer.MAX_VALUE ) ) {
            lastPage = renderData.getPageCount();
        }
        // The painter preserves paints only when the viewer's own Transparency attribute is
        // present.
        painter.setPreservePaints( attributes.get( com.inet.viewer.print.Transparency.class ) != null );
        applyNumberUp();
    }

    /**
     * Apply NumberUp attribute
     */
    private void applyNumberUp() {
        final NumberUp number = (NumberUp) attributes.get( NumberUp.class );
        if( number == null ) {
            return;
        }
        // Removing NumberUp from the attributes keeps the job from receiving it, since
        // applyPageLayout does the n-up layout; later calls then return at once and keep
        // pagesPerSheet.
        attributes.remove( number );
        pagesPerSheet = number.getValue();
        // Rounds a requested count down to the nearest supported layout of 1, 2, 4, 8, 9 or 16;
        // for example 7 becomes 4, 15 becomes 9, and 0 or any value above 16 becomes 16.
        switch( pagesPerSheet ) {
            case 3:
                pagesPerSheet = 2;
                break;
            case 5:
            case 6:
            case 7:
                pagesPerSheet = 4;
                break;
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                pagesPerSheet = 9;
                break;
            case 1:
            case 2:
            case 4:
            case 8:
            case 9:
            case 16:
                break;
            default:
                pagesPerSheet = 16;
        }
    }

    /**
     * @see java.awt.print.Printable#print(java.awt.Graphics, java.awt.print.PageFormat, int)
     */
    public int print( Graphics graphics, PageFormat pf, int pageIndex ) throws PrinterException {
        try {
            if( firstPrint ) {
                firstPrint = false;
                ViewerUtils.logDebug( "PageFormat:" + ( pf.getWidth() / 72 * 2.54 ) + " * " + ( pf.getHeight() / 72 * 2.54 ) );
                prepareJob();
            }
            pageFormat = pf;
            // Converts the 0-based sheet index into the first report page on that sheet, counted
            // from firstPage. With 4 pages per sheet from page 1, sheet 2 starts at page 9.
            pageIndex = pageIndex * pagesPerSheet + firstPage;
            if( pageIndex > lastPage ) {
                pageData = null; // Free page's memory
                return Printable.NO_SUCH_PAGE;
            }

            // Places up to pagesPerSheet report pages on the sheet, advancing pageIndex by one per
            // subpage.
            for( int subindex = 0; subindex < pagesPerSheet; subindex++ ) {
                // A sheet only partly filled by the last pages is still a printed sheet, so
                // PAGE_EXISTS is returned.
                if( pageIndex > lastPage ) {
                    pageData = null; // Free page's memory
                    return PAGE_EXISTS;
                }
                if( currentPage != pageIndex ) {
                    pageData = null; // Free page's memory
                    currentPage = pageIndex;
                }
                // Each subpage draws on its own copy of the graphics, so one subpage's layout
                // transform does not carry over to the next.
                Graphics2D g = (Graphics2D) graphics.create();
                g.setClip( 0, 0, (int) pf.getWidth(), (int) pf.getHeight() );
                applyPageLayout( g, subindex );
                painter.beginPainting( g );

                getReportView();
                PageLoadTask task = new PageLoadTask( painter, callback, false, true );
                try {
                    if( pageData == null ) {
                        pageData = renderData.getPageData( currentPage );
                    }
                    task.applyData( pageData );
                } catch( Exception exception ) {
                    // Failures while loading or rendering the page are wrapped so the job sees a
                    // PrinterException with the original cause attached.
                    PrinterException printerException = new PrinterException( exception.toString() );
                    printerException.initCause( exception );
                    throw printerException;
                } finally {
                    g.dispose();
                }

                // Progress only grows: a sheet the job requests again does not lower it.
                if( getProgress() < currentPage - firstPage + 1 ) {
                    setProgress( currentPage - firstPage + 1 );
                }
                pageIndex++;
            }
            return PAGE_EXISTS;
        } catch( PrinterException pe ) {
            ViewerUtils.logException( pe );
            throw pe;
        } catch( RuntimeException re ) {
            ViewerUtils.logException( re );
            throw re;
        }
    }

    /**
     * Applies the scaling and the position of a sub page for the NumberUp layout.
     * 
     * @param g the graphics of the sheet
     * @param subindex the index of the page on the sheet
     */
    private void applyPageLayout( Graphics2D g, int subindex ) {
        // Transforms only for n-up layouts; a single page per sheet is painted untransformed.
        double scale;
        // Compute scale and absolute position
        int absx, absy;
        switch( pagesPerSheet ) {
            default:
                return;
            case 2:
                // Two pages side by side on a sheet rotated by 90 degrees. For Letter (612x792
                // points) with 72-point margins: min(468/648, 648/(612+468)) = min(0.72, 0.6) =
                // 0.6.
                scale = Math.min( pageFormat.getImageableWidth() / pageFormat.getImageableHeight(),
                    pageFormat.getImageableHeight() / ( pageFormat.getWidth() + pageFormat.getImageableWidth() ) );
                absx = subindex % 2;
                absy = subindex / 2;

                // Rotate by 90 degrees
                g.rotate( 0.5 * Math.PI );
                g.translate( 0, pageFormat.getImageableX() - pageFormat.getWidth() );
                break;

            case 4:
                // A 2x2 grid. For the same Letter format: min(468/1080, 648/1440) = min(0.433,
                // 0.45) = 0.433.
                scale = Math.min( pageFormat.getImageableWidth() / ( pageFormat.getWidth() + pageFormat.getImageableWidth() ),
                    pageFormat.getImageableHeight() / ( pageFormat.getHeight() + pageFormat.getImageableHeight() ) );
                absx = subindex % 2;
                absy = subindex / 2;
                break;

            case 8:
                // A grid of 4 columns by 2 rows on the rotated sheet; the width and height roles
                // are swapped in the scale because of the rotation.
                scale = Math.min( pageFormat.getImageableWidth() / ( pageFormat.getHeight() + pageFormat.getImageableHeight() ),
                    pageFormat.getImageableHeight() / ( 3 * pageFormat.getWidth() + pageFormat.getImageableWidth() ) );

                absx = subindex % 4;
                absy = subindex / 4;

                // Rotate by 90 degrees
                g.rotate( 0.5 * Math.PI );
                g.translate( 0, pageFormat.getImageableX() - pageFormat.getWidth() );
                break;

            case 9:
                // A 3x3 grid; the denominators sum up three page extents at the imageable size.
                scale = Math.min( pageFormat.getImageableWidth() / ( 2 * pageFormat.getWidth() + pageFormat.getImageableWidth() ),
                    pageFormat.getImageableHeight() / ( 2 * pageFormat.getHeight() + pageFormat.getImageableHeight() ) );
                absx = subindex % 3;
                absy = subindex / 3;
                break;
            case 16:
                // A 4x4 grid, built like the 3x3 case with three page extents plus the imageable
                // extent.
                scale = Math.min( pageFormat.getImageableWidth() / ( 3 * pageFormat.getWidth() + pageFormat.getImageableWidth() ),
                    pageFormat.getImageableHeight() / ( 3 * pageFormat.getHeight() + pageFormat.getImageableHeight() ) );
                absx = subindex % 4;
                absy = subindex / 4;
                break;
        }
        // Now that we have scale and absolute position, lets juggle with matrices.
        // Do the translation to achieve the effect, that (0, 0) will be used as start for this page.
        g.translate( absx * pageFormat.getWidth() * scale, absy * pageFormat.getHeight() * scale );
        // Do the translate needed to adjust for the printable area
        g.translate( pageFormat.getImageableX() - pageFormat.getImageableX() * scale, pageFormat.getImageableY()
            - pageFormat.getImageableY() * scale );
        // Scale for size.
        g.scale( scale, scale );
    }
}
