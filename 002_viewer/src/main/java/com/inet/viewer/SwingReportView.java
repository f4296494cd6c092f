/*
 * Shows one report inside a SwingReportViewer as a Swing panel: a ReportScrollPane holds the
 * pages, a SwingNavigationView can sit beside it in a JSplitPane, and an optional SwingStatusBar
 * sits below, all laid out by GridBagLayout. Paging, zoom, mouse and view-mode calls are passed
 * straight to the scroll pane. The navigation and status bar are extracted, hidden or replaced by
 * swapping components in the content and status slots. Export builds a Properties set with an
 * export_fmt key, checks it against the formats of the report's render request and starts an
 * ExportProgress. Printing builds a print attribute set from the current page layout and render
 * options, keeps any attribute already set, and starts a PrinterJobProgress.
 */
package com.inet.viewer;

import com.inet.viewer.print.CustomMediaSize;
import com.inet.viewer.print.FormPrint;
import com.inet.viewer.print.PrintSettings;
import com.inet.viewer.exportdlg.ExportDialog;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.print.PrinterJob;
import java.util.Properties;

import javax.print.PrintService;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.JobName;
import javax.print.attribute.standard.MediaPrintableArea;
import javax.print.attribute.standard.MediaSize;
import javax.print.attribute.standard.MediaSizeName;
import javax.print.attribute.standard.OrientationRequested;
import javax.print.attribute.standard.PageRanges;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

/**
 * This sub class of JComponent is the standard Report View.
 */

public class SwingReportView extends JPanel implements ReportView {

    private final SwingStatusBar statusBarView;

    private final SwingNavigationView navigationView;

    private final ReportScrollPane reportPane;

    /**
     * True while the content slot should hold the split pane with navigation; set again by
     * setNavigationShown and replaceNavigationView.
     */
    private boolean navigationShown = true;

    /**
     * Set when the navigation view has been handed out by extractNavigationView; while true,
     * setNavigationShown(true) still shows only the report pane, until replaceNavigationView gets
     * this view back.
     */
    private boolean navigationExtracted = false;

    private boolean exportEnabled = false;

    /**
     * Passed to every ExportDialog this view opens.
     */
    private final Properties exportProperties = new Properties();

    private boolean groupTreeVisible;

    /**
     * Per-view group tree setting: null means no setting, so only an explicit FALSE makes
     * hasGroupTree return false.
     */
    private Boolean groupTreeFlag;

    private boolean loaded;

    /**
     * Monitor handed out by getLock; this class never synchronizes on it itself.
     */
    private final Object lock = new Object();

    /**
     * Print attribute category classes, loaded on first use by the apply methods and then cached
     * for all instances.
     */
    static Class orientationClass;

    static Class printableAreaClass;

    static Class mediaClass;

    static Class jobNameClass;

    static {
        // Runs once when the class is loaded, before any view or print call.
        PrintSettings.initialize();
    }

    private final SwingReportViewer viewer;

    private JSplitPane splitPane;
    /**
     * Reads the splitPane field when it runs, so it resets whichever split pane is current at that
     * time, not the one present when it was queued.
     */
    private Runnable resizeTask = new Runnable() {
        public final void run() {
            splitPane.resetToPreferredSizes();
        }
    };

    /**
     * Status bar slot: row 1 across both columns, zero weight, so it fills the width but keeps
     * only its preferred height.
     */
    final GridBagConstraints statusBarConstraints =
            new GridBagConstraints( 0, 1, 2, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
                                    new Insets( 0, 0, 0, 0 ), 0, 0 );

    /**
     * Content slot: row 0 across both columns with weight 1 in both directions, so the report pane
     * or split pane takes all spare space.
     */
    final GridBagConstraints contentConstraints =
            new GridBagConstraints( 0, 0, 2, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets( 0,
                                                                                                                    0,
                                                                                                                    0,
                                                                                                                    0 ),
                                    0, 0 );

    SwingReportView( SwingReportViewer viewer ) {
        this.viewer = viewer;
        setLayout( new GridBagLayout() );

        setPreferredSize( SwingReportViewer.defaultSize );
        this.navigationView = new SwingNavigationView( this );
        this.reportPane = new ReportScrollPane( this );
        this.statusBarView = new SwingStatusBar( this );

        // Putting reportPane into the split pane and then adding it to this panel moves it out of
        // the split pane again, since a Swing component has one parent; the split pane first shows
        // up through setNavigationShown(true) or replaceNavigationView.
        setupSplitPane( navigationView, reportPane );
        add( reportPane, contentConstraints );

        // When the viewer has no status bar, the bar is still created, so getStatusBar and
        // replaceStatusBar keep working.
        if( viewer.hasStatusBar() ) {
            add( statusBarView, statusBarConstraints );
        }
    }

    final void render( RenderData data ) {
        reportPane.setRenderData( data );

        // Resetting the divider is queued on the event thread so it runs after the new data has
        // been laid out.
        SwingUtilities.invokeLater( resizeTask );
    }

    /**
     * {@inheritDoc}
     */
    public void showError( Throwable e ) {
        getViewer().recordError( e, this );
    }

    /**
     * {@inheritDoc}
     */
    public NavigationView getNavigationView() {
        return navigationView;
    }

    /**
     * {@inheritDoc}
     */
    public StatusBar getStatusBar() {
        return statusBarView;
    }

    final PropertyChangeSource getContentView() {
        return reportPane;
    }

    /**
     * {@inheritDoc}
     */
    public StatusBar extractStatusBar() {
        // The same instance is returned after removal, so the caller can place it somewhere else;
        // updateStatusBarVisibility can put it back later.
        remove( statusBarView );
        revalidate();
        repaint();

        return getStatusBar();
    }

    /**
     * {@inheritDoc}
     */
    public NavigationView extractNavigationView() {
        // Removes the split pane before the extracted flag is set; setNavigationShown still reads
        // the old flag at that point.
        if( navigationShown ) {
            setNavigationShown( false );
        }
        navigationExtracted = true;
        return getNavigationView();
    }

    /**
     * {@inheritDoc}
     */
    public void reload() {
        // reload asks the pane for reloadPages while refresh asks for reload; both then reload the
        // navigation view.
        reportPane.reloadPages();
        navigationView.reload();
    }

    /**
     * {@inheritDoc}
     */
    public void refresh() {
        reportPane.reload();
        navigationView.reload();
    }

    /**
     * {@inheritDoc}
     */
    public void nextPage() {
        reportPane.nextPage();
    }

    /**
     * {@inheritDoc}
     */
    public void prevPage() {
        reportPane.previousPage();
    }

    /**
     * {@inheritDoc}
     */
    public void goToPage( int pageIndex ) {
        reportPane.goToPageAndScroll( pageIndex );
    }

    /**
     * {@inheritDoc}
     */
    public void goToLastPage() {
        reportPane.goToLastPage();
    }

    /**
     * {@inheritDoc}
     */
    public void setViewMode( int viewMode ) {
        reportPane.setViewMode( viewMode );
    }

    /**
     * {@inheritDoc}
     */
    public int getViewMode() {
        return reportPane.getViewMode();
    }

    /**
     * {@inheritDoc}
     */
    public int getAutomaticZoomType() {
        return reportPane.getAutoZoomType();
    }

    /**
     * {@inheritDoc}
     */
    public int getMouseActionMode() {
        return reportPane.getMouseMode();
    }

    final void finishLoading() {
        // Ends loading: the status bar is disposed and the pane's work stopped before the view
        // counts as loaded.
        statusBarView.dispose();
        reportPane.stopAll();
        loaded = true;
    }

    /**
     * Returns the whole {@link RenderData}
     * 
     * @return {@link RenderData}
     */
    public RenderData getReportData() {
        return reportPane.getRenderData();
    }

    /**
     * {@inheritDoc}
     */
    public ReportViewer getReportViewer() {
        return getViewer();
    }

    /**
     * {@inheritDoc}
     */
    public String getReportTitle() {
        // The title lives in the component name, which setReportTitle sets.
        return getName();
    }

    /**
     * Sets the title of the report.<br>
     * if title is <code>null</code> it will be changed to an empty String ""
     * 
     * @param title the name of the report.
     */
    final void setReportTitle( String title ) {
        // A null title becomes "", so getReportTitle returns "" instead of null.
        if( title == null ) {
            title = "";
        }
        // The viewer's tab title is updated before the component name.
        viewer.setTabTitle( this, title );
        setName( title );
    }

    /**
     * Returns the SwingReportViewer which holds this SwingReportView
     * 
     * @return SwingReportViewer
     */
    final SwingReportViewer getViewer() {
        return viewer;
    }

    /**
     * Returns the SwingNavigationView is created for this View
     * 
     * @return SwingNavigationView
     */
    final SwingNavigationView getSwingNavigationView() {
        return navigationView;
    }

    /**
     * Returns the ReportScrollPane which shows the pages
     * 
     * @return ScrollPane which shows the pages
     */
    final ReportScrollPane getReportPane() {
        return reportPane;
    }

    final SwingStatusBar getStatusBarView() {
        return statusBarView;
    }

    /**
     * Returns the splitpane between NavigationView and ReportPane
     * 
     * @return JSplitPane
     */
    final JSplitPane getSplitPane() {
        return splitPane;
    }

    /**
     * Returns the current Rendering Status
     * 
     * @return Rendering Status Constant for the current Report
     */
    public int getLoadingStatus() {
        return reportPane.getLoadStatus();
    }

    /**
     * fix the size of NavigationView.
     */
    final void updateDividerLocation() {
        // Widens the divider to fit the widest navigation tab plus 10 pixels, but never past 30%
        // of the viewer width. Example: divider 150, tab preferred widths 120 and 200 give 210;
        // with a 600 pixel viewer the cap is 180, so the divider is set to 180.
        NavigationView navigationView = this.navigationView;
        if( navigationView != null && navigationShown ) {
            double dividerLocation = getSplitPane().getDividerLocation();
            for( int i = 0; i < navigationView.getNavigationTabsCount(); i++ ) {
                NavigationTab nt = navigationView.getNavigationTab( i );
                double width = nt.getComponent().getPreferredSize().getWidth();
                // Tabs that report a zero width are skipped, so they cannot shrink or move the
                // divider.
                if( width > 0 ) {
                    dividerLocation = Math.max( dividerLocation, width + 10 );
                }
            }
            double maxDividerLoc = viewer.getWidth() * 0.3;
            dividerLocation = Math.min( maxDividerLoc, dividerLocation );

            getSplitPane().setDividerLocation( (int)dividerLocation );
        }
    }

    final boolean isLoaded() {
        return loaded;
    }

    /**
     * {@inheritDoc}
     */
    public Component getComponent() {
        return this;
    }

    /**
     * {@inheritDoc}
     */
    public void setMouseActionMode( int mouseActionMode ) {
        reportPane.setMouseMode( mouseActionMode );
    }

    /**
     * {@inheritDoc}
     */
    public boolean hasGroupTree() {
        // Returns false only when the view flag or the viewer override is explicitly FALSE; null
        // in either place counts as no objection.
        if( groupTreeFlag != null && !groupTreeFlag ) {
            return false;
        }
        if( getViewer().groupTreeOverride != null && !getViewer().groupTreeOverride ) {
            return false;
        }
        return true;
    }

    final boolean isGroupTreeShown() {
        return groupTreeVisible;
    }

    /**
     * Sets if the Report this View shows has a GroupTree as NavigationView or not.
     * 
     * @param hasGroupTree flag which tells if this View has a GroupTree or not.
     */
    public void setHasGroupTree( boolean hasGroupTree ) {
        // Stores an explicit Boolean, so after this call a false from hasGroupTree can come from
        // this view alone.
        this.groupTreeFlag = hasGroupTree ? Boolean.TRUE : Boolean.FALSE;
        updateGroupTreeTab( hasGroupTree );
    }

    /**
     * Updates the GroupTreeTab corresponding to @see {@link #setHasGroupTree(boolean)}
     * 
     * @param show Passed from {@link #setHasGroupTree(boolean)}.
     */
    final void updateGroupTreeTab( final boolean show ) {
        // Remembers the requested state even when no tab change follows, for isGroupTreeShown.
        groupTreeVisible = show;
        if( getNavigationView() != null ) {
            // Hiding is requested, or a view flag or viewer override forbids the tree.
            if( !show || !hasGroupTree() ) {
                if( getNavigationView().isVisible() ) {
                    // Tab changes are queued on the event thread; the group tree tab is removed if
                    // present, and the whole navigation view is hidden once it has no tabs left.
                    SwingUtilities.invokeLater( new Runnable() {
                        public final void run() {
                            int inx = getNavigationView().getNavigationTabIndex( GroupView.TAB_GROUP_TREE );
                            if( inx > -1 ) {
                                getNavigationView().removeNavigationTab( inx );
                            }
                            if( getNavigationView().getNavigationTabsCount() == 0 ) {
                                getNavigationView().setVisible( false );
                            }
                        }
                    } );
                }
                return;
            } else {
                // Only visibility is restored here; no group tree tab is added back.
                if( hasGroupTree() && !getNavigationView().isVisible() ) {
                    SwingUtilities.invokeLater( new Runnable() {
                        public final void run() {
                            getNavigationView().setVisible( true );
                        }
                    } );
                }
            }
        }

    }

    final void updateStatusBarVisibility( boolean show ) {
        // isAncestorOf keeps the bar from being removed or added twice when the requested state
        // already holds.
        if( !show && isAncestorOf( statusBarView ) ) {
            extractStatusBar();
        } else if( show && !isAncestorOf( statusBarView ) ) {
            replaceStatusBar( statusBarView );
        }
    }

    /**
     * {@inheritDoc}
     */
    public void setZoomFactor( float zoomFactor ) {
        reportPane.setZoom( zoomFactor );
    }

    final Object getLock() {
        return lock;
    }

    final void setContinuous( boolean continuous ) {
        // The boolean is passed as is to stepZoom.
        reportPane.stepZoom( continuous );
    }

    /**
     * {@inheritDoc}
     */
    public void setAutomaticZoomType( int automaticZoomType ) {
        reportPane.setAutoZoomType( automaticZoomType );
    }

    /**
     * {@inheritDoc}
     */
    public float getZoomFactor() {
        return reportPane.getZoom();
    }

    /**
     * {@inheritDoc}
     */
    public int getCurrentPage() {
        return reportPane.getCurrentPage();
    }

    /**
     * {@inheritDoc}
     */
    public int getTotalPages() {
        // Page count comes from the pane's getPageCount2.
        return reportPane.getPageCount2();
    }

    final void renderNavigation( RenderData data ) {
        navigationView.loadReport( data );
    }

    /**
     * Shows or hides the navigation split pane.
     * 
     * @param navigationShown whether the navigation view is shown beside the pages
     */
    final void setNavigationShown( boolean navigationShown ) {
        // When hidden or extracted, the split pane is swapped for the bare report pane; otherwise
        // a new split pane is built each time, and adding reportPane to it takes it out of this
        // panel.
        this.navigationShown = navigationShown;
        if( !navigationShown || navigationExtracted ) {
            remove( splitPane );
            add( reportPane, contentConstraints );
        } else {
            remove( reportPane );
            setupSplitPane( navigationView, reportPane );
            add( splitPane, contentConstraints );
        }

        // The divider reset is queued, then the layout is revalidated and repainted at once.
        SwingUtilities.invokeLater( resizeTask );
        revalidate();
        repaint();
    }

    /**
     * {@inheritDoc}
     */
    public void replaceStatusBar( Component statusBar ) {
        // The built-in status bar is always removed; a null argument leaves the status slot empty.
        remove( statusBarView );
        if( statusBar != null ) {
            add( statusBar, statusBarConstraints );
        }
        revalidate();
        repaint();
    }

    /**
     * {@inheritDoc}
     */
    public void replaceNavigationView( Component navigationView ) {
        // Null means take the navigation away, the same as extractNavigationView.
        if( navigationView == null ) {
            extractNavigationView();
            return;
        }

        // The content slot holds the split pane when navigation is shown and the bare report pane
        // otherwise, so whichever is present is removed.
        if( navigationShown ) {
            remove( splitPane );
        } else {
            remove( reportPane );
        }
        setupSplitPane( navigationView, reportPane );
        navigationShown = true;
        // Only getting back this view's own navigation clears the extracted state; any other
        // component leaves it set.
        if( navigationView == this.navigationView ) {
            navigationExtracted = false;
        }
        add( splitPane, contentConstraints );

        SwingUtilities.invokeLater( resizeTask );
        revalidate();
        repaint();
    }

    private void setupSplitPane( Component left, Component right ) {
        // Each call creates a new JSplitPane and replaces the field, so getSplitPane and
        // resizeTask then refer to the new one.
        splitPane = new JSplitPane( JSplitPane.HORIZONTAL_SPLIT, left, right );

        splitPane.setOneTouchExpandable( true );
        splitPane.setDividerSize( 6 );
        // The resize weight of 0.3 gives the left side 30% of any extra space; it is set later on
        // the event thread.
        SwingUtilities.invokeLater( new Runnable() {
            public final void run() {
                splitPane.setResizeWeight( 0.3 );
            }
        } );
    }

    /**
     * {@inheritDoc}
     */
    public boolean isExportEnabled() {
        return exportEnabled;
    }

    final void setExportEnabled( boolean exportEnabled ) {
        this.exportEnabled = exportEnabled;
    }

    /**
     * {@inheritDoc}
     */
    public Progress export() {
        Window window = WindowUtil.findWindow( this );
        Properties exportProperties;
        // The render options supply both the list of enabled formats and the dialog's choices.
        ReportOptions options = reportPane.awaitRender();

        // if the java export is the only format to export - show an
        // error dialog, why the export can not be done.
        if( options.items.size() == 1 && ((String)options.items.get( 0 )).equalsIgnoreCase( "java" ) ) {
            showError( new ViewerException( Messages.getString( "export.No_ExportFormat_enabled" ) ) );
            return null;
        }

        // The dialog is parented to the enclosing window; any window that is not a Frame is cast
        // to Dialog.
        ExportDialog exportDialog = ( window instanceof Frame ) ? new ExportDialog( (Frame)window, options,
                getViewer().defaultExportDirectory, this.exportProperties ) : new ExportDialog( (Dialog)window,
                                                                                                options,
                                                                                                getViewer().defaultExportDirectory,
                                                                                                this.exportProperties );
        exportDialog.setVisible( true );
        // A dialog result of 200 ends the call with null and nothing exported.
        if( exportDialog.getResult() == 200 ) {
            return null;
        }
        // The local exportProperties hides the field; only the dialog's returned set is passed on.
        exportProperties = exportDialog.getExportProperties();

        return export( exportProperties );
    }

    /**
     * {@inheritDoc}
     */
    public Progress export( int exportFormat, String fileName ) {
        // Turns a numeric format into an export_fmt value and exports to fileName; any other
        // number throws ViewerException.
        String exportFmt;
        Properties props = new Properties();
        props.setProperty( "file", fileName );

        // evaluate export format
        switch( exportFormat ) {
            case 2: // HTML
                // base name of the file without its extension
                int pos = fileName.lastIndexOf( '/' );
                if( pos > 0 ) {
                    int dot = fileName.lastIndexOf( '.' );
                    exportFmt = "htm" + fileName.substring( pos + 1, dot > pos ? dot : fileName.length() );
                } else {
                    int dot = fileName.indexOf( '.' );
                    exportFmt = "htm" + fileName.substring( 0, dot >= 0 ? dot : fileName.length() );
                }
                props.setProperty( "export_fmt", exportFmt );
                break;
            case 5: // DATA
                exportFmt = "data";
                props.setProperty( "export_fmt", exportFmt );
                break;
            case 4: // CSV
                exportFmt = "csv";
                props.setProperty( "export_fmt", exportFmt );
                break;
            case 1: // PDF
                exportFmt = "pdf";
                props.setProperty( "export_fmt", exportFmt );
                break;
            case 3: // XLS
                exportFmt = "xls";
                props.setProperty( "export_fmt", exportFmt );
                break;
            case 12: // RTF
                exportFmt = "rtf";
                props.setProperty( "export_fmt", exportFmt );
                break;
            case 9: // TXT
                exportFmt = "txt";
                props.setProperty( "export_fmt", exportFmt );
                break;
            case 6: // PS
                exportFmt = "ps";
                props.setProperty( "export_fmt", exportFmt );
                break;
            case 7: // PS2
                exportFmt = "ps2";
                props.setProperty( "export_fmt", exportFmt );
                break;
            case 8: // PS3
                exportFmt = "ps3";
                props.setProperty( "export_fmt", exportFmt );
                break;
            case 10: // SVG
                exportFmt = "svg";
                props.setProperty( "export_fmt", exportFmt );
                break;
            case 11: // XML
                exportFmt = "xml";
                props.setProperty( "export_fmt", exportFmt );
                break;
            default:
                throw new ViewerException( Messages.getString( "error.export.unsupported_export_format" ) + " " + //$NON-NLS-1$ $NON-NLS-2$
                        exportFormat );
        }
        return export( props );
    }

    /**
     * {@inheritDoc}
     */
    public Progress export( Properties props ) {
        // translate the internal export extensions to names used in the export dialog
        String p = ((String)props.get( "export_fmt" )).toLowerCase();
        // "data", any value starting with "ps" and any starting with "htm" are mapped to entries
        // of ExportDialog.getExtensions(), so they can be found in the enabled list; all other
        // values are compared as they are.
        if( p.equals( "data" ) ) {
            p = (String)ExportDialog.getExtensions().get( 1 );
        } else if( p.startsWith( "ps" ) ) {
            p = (String)ExportDialog.getExtensions().get( 4 );
        } else if( p.startsWith( "htm" ) ) {
            p = (String)ExportDialog.getExtensions().get( 2 );
        }
        ReportOptions ro = reportPane.getRenderRequest();
        // A missing render request or an empty format list allows every format; otherwise the
        // mapped name must be in the list.
        if( ro == null || ro.items.size() <= 0 || reportPane.getRenderRequest().items.contains( p ) ) {
            // OK
        } else {
            showError( new ViewerException( Messages.getString( "export.ExportFormat_not_enabled" ) ) );
            return null;
        }

        // The export runs through an ExportProgress on the current render data; the progress is
        // started before it is returned.
        ExportProgress progress = new ExportProgress( this, reportPane.getRenderData(), props );
        progress.startProgress();
        return progress;
    }

    /**
     * @param firstPage first page to print
     * @param lastPage last page to print
     * @return the default print attributes for the given page range
     */
    public HashPrintRequestAttributeSet getDefaultAttributeSet( int firstPage, int lastPage ) {
        HashPrintRequestAttributeSet attributes = new HashPrintRequestAttributeSet();

        // Fit-to-width in the render options adds FormPrint to the attributes.
        ReportOptions options = reportPane.awaitRender();

        if( options.fitToWidth ) {
            attributes.add( new FormPrint() );
        }

        SwingPageView currentPage = reportPane.getPageView();
        LayoutParams params = currentPage.getLayoutParams();

        // A last page of 0 or less, or Integer.MAX_VALUE, means up to the last page. Example:
        // pages 1 to 0 on a 12 page report become pages 1 to 12.
        if( lastPage <= 0 || lastPage == Integer.MAX_VALUE ) {
            lastPage = getTotalPages();
        }
        // A reversed range adds no PageRanges, so the range is left to the print dialog or job;
        // PageRanges itself rejects a first page below 1.
        if( lastPage >= firstPage ) {
            attributes.add( new PageRanges( firstPage, lastPage ) );
        }

        applyPageAttributes( params, attributes );

        applyJobName( options, attributes );

        return attributes;

    }

    /**
     * Each attribute is added only when the set has none of its category, so values already in the
     * set win. A null params leaves the set unchanged.
     */
    static void applyPageAttributes( LayoutParams params, PrintRequestAttributeSet attributes ) {
        if( params == null ) {
            return;
        }
        // Any orientation value other than 2 is treated as portrait.
        boolean isPortrait = ( params.getOrientation() != 2 );
        // The category class is loaded on the first call and kept in the static field for later
        // calls.
        if( attributes.get( orientationClass == null ? ( orientationClass =
                loadClass( "javax.print.attribute.standard.OrientationRequested" ) ) : orientationClass ) == null ) {
            attributes.add( isPortrait ? OrientationRequested.PORTRAIT : OrientationRequested.LANDSCAPE );
        }
        if( attributes.get( printableAreaClass == null ? ( printableAreaClass =
                loadClass( "javax.print.attribute.standard.MediaPrintableArea" ) ) : printableAreaClass ) == null ) {
            // values are in twips, 1440 per inch
            if( isPortrait ) {
                attributes.add( new MediaPrintableArea( params.getLeftMargin() / 1440f, params.getTopMargin() / 1440f,
                                                        params.getContentWidth() / 1440f, params.getContentHeight() / 1440f,
                                                        MediaPrintableArea.INCH ) );
            } else {
                // For landscape the printable area is given with the top margin as x, the right
                // margin as y, and height and width swapped, so it is measured on the turned page.
                attributes.add( new MediaPrintableArea( params.getTopMargin() / 1440f, params.getRightMargin() / 1440f,
                                                        params.getContentHeight() / 1440f, params.getContentWidth() / 1440f,
                                                        MediaPrintableArea.INCH ) );
            }
        }
        if( attributes.get( mediaClass == null ? ( mediaClass =
                loadClass( "javax.print.attribute.standard.Media" ) ) : mediaClass ) == null ) {
            // paper size including the margins
            float width = ( params.getLeftMargin() + params.getRightMargin() + params.getContentWidth() ) / 1440f;
            float height = ( params.getTopMargin() + params.getBottomMargin() + params.getContentHeight() ) / 1440f;
            if( !isPortrait ) {
                // swaps
                float h = width;
                width = height;
                height = h;
            }
            // findMedia returns the nearest standard size; it is used only if it matches within 1%
            // in both directions, otherwise a CustomMediaSize of the exact size is added.
            MediaSizeName media = MediaSize.findMedia( width, height, MediaSize.INCH );
            MediaSize mediaSize = MediaSize.getMediaSizeForName( media );
            if( media == null || mediaSize == null || !matchesMediaSize( width, height, mediaSize ) ) {
                media = new CustomMediaSize( width, height, MediaSize.INCH );
            }
            attributes.add( media );
        }
    }

    /**
     * Accepts the candidate when width and height ratios to it both lie within 0.99 to 1.01.
     * Example: 8.3 inches against 8.27 gives about 1.004, which passes.
     */
    private static boolean matchesMediaSize( float width, float height, MediaSize candidate ) {
        float x = ( width / candidate.getX( MediaSize.INCH ) );

        if( x < 0.99 || 1.01 < x ) {
            return false;
        }

        float y = ( height / candidate.getY( MediaSize.INCH ) );

        if( y < 0.99 || 1.01 < y ) {
            return false;
        }

        return true;

    }

    /**
     * Adds the report title as job name unless one is already set; String.valueOf turns a null
     * title into "null".
     */
    static void applyJobName( ReportOptions options, PrintRequestAttributeSet attributes ) {
        if( options == null ) {
            return;
        }
        if( attributes.get( jobNameClass == null ? ( jobNameClass =
                loadClass( "javax.print.attribute.standard.JobName" ) ) : jobNameClass ) == null ) {
            attributes.add( new JobName( String.valueOf( options.title ), null ) );
        }
    }

    /**
     * {@inheritDoc}
     */
    public Progress print( int firstPage, int lastPage, boolean showDialog ) {
        HashPrintRequestAttributeSet attributes = getDefaultAttributeSet( firstPage, lastPage );

        PrintService printService = null;
        PrinterJob printJob = PrinterJob.getPrinterJob();
        if( showDialog ) {
            // The dialog works on the same attribute set, so the user's choices are in it when
            // printing starts.
            PrintSettings printSettings = PrintSettings.showPrintDialog( this, printJob, attributes );
            printService = printSettings == null ? null : printSettings.getPrintService();
            // When a dialog is shown, a cancel ends printing and returns null. Without a dialog,
            // the job keeps its default service.
            if( printService == null ) {
                // no print service was selected
                return null;
            }
            try {
                // A PrinterException here is reported through showError and printing does not
                // start.
                printJob.setPrintService( printService );
            } catch( java.awt.print.PrinterException e ) {
                showError( e );
                return null;
            }
        }
        return startPrinting( printJob, attributes );
    }

    /**
     * {@inheritDoc}
     */
    public Progress print( int firstPage, int lastPage, PrinterJob printerJob ) {
        // The caller's PrinterJob is used as given, with its own print service and no dialog.
        return startPrinting( printerJob, getDefaultAttributeSet( firstPage, lastPage ) );
    }

    private Progress startPrinting( PrinterJob printerJob, PrintRequestAttributeSet attributes ) {
        // Prints the current render data; the progress is started before it is returned, so the
        // caller gets a running job.
        PrinterJobProgress progress = new PrinterJobProgress( this, printerJob, attributes, reportPane.getRenderData() );
        progress.startProgress();
        return progress;
    }

    /**
     * Loads the class with the given name.
     * 
     * @param className name of class, eg "javax.print.attribute.standard.Media".
     * @return Class for the className.
     * @throws NoClassDefFoundError if the class can not be found
     */
    static Class loadClass( String className ) {
        try {
            return Class.forName( className );
        } catch( ClassNotFoundException cnfe ) {
            // The checked exception becomes an error, so the apply methods need no throws clause.
            throw new NoClassDefFoundError( cnfe.getMessage() );
        }
    }
}
