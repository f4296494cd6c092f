package com.inet.viewer;

import java.awt.Component;
import java.awt.print.PrinterJob;
import java.util.Properties;

/**
 * Constants here are plain int codes, so callers must pass values from the matching group, as
 * nothing ties them to their method.
 */
public interface ReportView extends ViewerComponent {

  /**
   * Automatic zoom types for setAutomaticZoomType. ZOOM_MANUAL keeps the factor given to
   * setZoomFactor.
   */
  public static final int      ZOOM_MANUAL                  = 0;

  public static final int      ZOOM_TO_PAGEWIDTH            = 1;

  public static final int      ZOOM_TO_PAGEHEIGHT           = 2;

  public static final int      ZOOM_TO_FULLPAGE             = 3;

  /**
   * Mouse action modes start at 1, so 0 is not a valid mode.
   */
  public static final int      MODE_HAND                    = 1;

  public static final int      MODE_TEXT                    = 2;

  public static final int      MODE_SNAPSHOT                = 3;

  /**
   * View modes are distinct bits (1, 2, 4, 8): single page 1 and double page 2, with their
   * continuous variants 4 and 8.
   */
  public static final int      VIEW_SINGLE_PAGE             = 1;

  public static final int      VIEW_SINGLE_CONTINUOUS       = 4;

  public static final int      VIEW_DOUBLE_PAGE             = 2;

  public static final int      VIEW_DOUBLE_CONTINUOUS       = 8;

  /**
   * Integer.MAX_VALUE marks an unknown total. Compare against it before doing arithmetic on page
   * totals, since adding to it overflows.
   */
  public static final int      TOTAL_PAGE_COUNT_UNKNOWN     = Integer.MAX_VALUE;

  /**
   * Export format codes run consecutively from 1 to 12 for export(int, String); 0 is not a format.
   */
  public static final int      EXPORT_PDF                   = 1;

  public static final int      EXPORT_HTML                  = 2;

  public static final int      EXPORT_XLS                   = 3;

  public static final int      EXPORT_CSV                   = 4;

  public static final int      EXPORT_DATA                  = 5;

  /**
   * Three PostScript variants have separate codes, 6 to 8.
   */
  public static final int      EXPORT_PS                    = 6;

  public static final int      EXPORT_PS2                   = 7;

  public static final int      EXPORT_PS3                   = 8;

  public static final int      EXPORT_TXT                   = 9;

  public static final int      EXPORT_SVG                   = 10;

  public static final int      EXPORT_XML                   = 11;

  public static final int      EXPORT_RTF                   = 12;

  /**
   * Zoom is a scale factor: 1/100 is 1% and 128 is 12800%.
   */
  public static final float    MIN_ZOOM_FACTOR              = 1f / 100;

  public static final float    MAX_ZOOM_FACTOR              = 128;

  /**
   * Loading states ascend from 0 to 2 as loading proceeds. Cancellation is -1, outside that
   * sequence.
   */
  public static final int      STATUS_INITIALIZED           = 0;

  public static final int      STATUS_LOADING               = 1;

  public static final int      STATUS_FINISHED              = 2;

  public static final int      STATUS_CANCELED              = -1;

  /**
   * Property names for state change events; the loading status property carries one of the STATUS_
   * values.
   */
  public static final String   PROP_TIMESTAMP                = "Timestamp";  //$NON-NLS-1$

  public static final String   PROP_LOADING_STATUS           = "LoadingStatus"; //$NON-NLS-1$
  
  // ------------------------------------------------------------------------------------------------

  /**
   * Print report
   * @param startPage
   * @param endPage
   * @param showPrintDialog
   * @return the Progress of the printing
   */
  public Progress print( int startPage, int endPage, final boolean showPrintDialog );

  // ------------------------------------------------------------------------------------------------

  /**
   * Print report with the given printer job
   * @param startPage
   * @param endPage
   * @param printJob Java PrinterJob used to print
   * @return the Progress of the printing
   */
  public Progress print( int startPage, int endPage, PrinterJob printJob );

  // ------------------------------------------------------------------------------------------------

  /**
   * Export report.
   */
  public Progress export();

  // ------------------------------------------------------------------------------------------------

  /**
   * Exports reports with specific type.
   * @param type Export format, see EXPORT_*
   * @param fileName
   */
  public Progress export(int type, String fileName);

  // ------------------------------------------------------------------------------------------------

  /**
   * Exports reports with the given properties.
   * @param exportProperties
   */
  public Progress export( Properties exportProperties );

  
  /**
   * Returns true if the report view supports export
   * @return
   */
  public boolean isExportEnabled();
  
  // ------------------------------------------------------------------------------------------------

  public void showError( final Throwable t );

  // ------------------------------------------------------------------------------------------------
  /**
   * Returns the NavigationView instance for this ReportView
   * @return
   */
  public NavigationView getNavigationView();

  // ------------------------------------------------------------------------------------------------
  /**
   * Returns the StatusBar for this reportView
   * @return
   */
  public StatusBar getStatusBar();

  // ------------------------------------------------------------------------------------------------

  /**
   * Extract the StatusBar from this reportView for external embedding. After replacing the
   * extracted component with replaceStatusBar the component cannot be used 
   * normally any more.
   * @return
   */
  public StatusBar extractStatusBar();
  
  // ------------------------------------------------------------------------------------------------

  /**
   * Extract the NavigationView for external embedding by removing it from the viewer component. After replacing the
   * extracted component with replaceNavigationView the component cannot be used normally any more.
   * @return
   */
  public NavigationView extractNavigationView();

  // ------------------------------------------------------------------------------------------------

  /**
   * Replaces the StatusBar of this reportView with the given Component.
   * @param newStatusBar
   */
  public void replaceStatusBar(Component newStatusBar);
  // ------------------------------------------------------------------------------------------------

  /**
   * Replaces the NavigationView of this reportView with the given Component.
   * @param newNavView
   */
  public void replaceNavigationView(Component newNavView);

  // ------------------------------------------------------------------------------------------------

  /**
   * Reload report using current parameters.
   */
  public void reload();

  // ------------------------------------------------------------------------------------------------

  /**
   * Refresh report using current parameters.
   */
  public void refresh();

  // ------------------------------------------------------------------------------------------------

  /**
   * Shows a specific page.
   * @param pageNumber
   */
  public void goToPage( int pageNumber );

  // ------------------------------------------------------------------------------------------------

  /**
   * Gets the currentPage
   * @return the currentPage
   */
  public int getCurrentPage();

  // ------------------------------------------------------------------------------------------------

  /**
   * Returns total no. of pages or TOTAL_PAGE_COUNT_UNKNOWN if total page count is unknown
   */
  public int getTotalPages();

  // ------------------------------------------------------------------------------------------------

  /**
   * Shows the previous page.
   */
  public void prevPage();

  // ------------------------------------------------------------------------------------------------

  /**
   * Shows the next page.
   */
  public void nextPage();

  // ------------------------------------------------------------------------------------------------

  /**
   * Shows the last page
   */
  public void goToLastPage();

  // ------------------------------------------------------------------------------------------------

  /**
   * Sets the viewModus
   * @param viewModus the viewModus to set
   */
  public void setViewMode( int viewModus );

  // ------------------------------------------------------------------------------------------------

  /**
   * Gets the viewModus
   * @return the viewModus
   */
  public int getViewMode();

  // ------------------------------------------------------------------------------------------------

  /**
   * Sets a specific zoom factor
   * @param zoom
   */
  public void setZoomFactor( float zoom );

  // ------------------------------------------------------------------------------------------------

  /**
   * Sets the automatic zoom to the specified type.
   * @param zoomType
   */
  public void setAutomaticZoomType( int zoomType );

  // ------------------------------------------------------------------------------------------------

  /**
   * Gets the automaticZoomType
   * @return the automaticZoomType
   */
  public int getAutomaticZoomType();

  // ------------------------------------------------------------------------------------------------

  /**
   * Returns the current zoom factor
   */
  public float getZoomFactor();

  // ------------------------------------------------------------------------------------------------

  public void setMouseActionMode( int mouseActionMode );

  // ------------------------------------------------------------------------------------------------

  /**
   * Gets the mouseActionMode
   * @return the mouseActionMode
   */
  public int getMouseActionMode();

  // ------------------------------------------------------------------------------------------------

  /**
   * Sets the hasGroupTree
   * @param hasGroupTree the hasGroupTree to set
   */
  public void setHasGroupTree( boolean hasGroupTree );

  // ------------------------------------------------------------------------------------------------

  /**
   * Returns <tt>true</tt> if this report view has a group tree, else <tt>false</tt>.
   */
  public boolean hasGroupTree();

  // ------------------------------------------------------------------------------------------------

  /**
   * Gets the reportData
   * @return the reportData
   */
  public RenderData getReportData();

  // ------------------------------------------------------------------------------------------------

  /**
   * Returns the parent ReportViewer for this ReportView
   * @return
   */
  public ReportViewer getReportViewer();

  // ------------------------------------------------------------------------------------------------
  /**
   * Returns the report title
   * @return
   */
  public String getReportTitle();

  // ------------------------------------------------------------------------------------------------
  
  /**
   * Returns the current loading status<br>
   * <li>STATUS_INITIALIZED
   * <li>STATUS_LOADING
   * <li>STATUS_FINISHED
   * <li>STATUS_CANCELED
   * @return
   */
  public int getLoadingStatus();
}
