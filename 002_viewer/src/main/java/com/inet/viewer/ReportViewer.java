package com.inet.viewer;

import java.beans.PropertyChangeListener;
import java.io.PrintStream;

/**
 * This interface defines the top level composite report viewer.
 *
 */
public interface ReportViewer extends ViewerComponent {

  /** Status message to inform about the current action.
   *  old,new: String. */
  String PROP_STATUS_MESSAGE = "StatusMessage";

  /** The background color of the scroll pane. New: color, old: color. */
  String UIPROP_SCROLLPANE_BACKGROUND = "Viewer.scrollPaneBackground";


  /**
   * Returns the ReportView that currently has the focus
   * @return returns the ReportView that currently has the focus
   */
  public ReportView getCurrentReportView();

  // ------------------------------------------------------------------------------------------------

  /**
   * Determines the number of currently open Views (= tabs)
   */
  public int getReportViewCount();

  // ------------------------------------------------------------------------------------------------

  /**
   * Returns the reportView instance for given index
   * @param index
   * @return
   */
  public ReportView getReportView(int index);

  // ------------------------------------------------------------------------------------------------

  public void setCurrentReportView( ReportView rd );

  // ------------------------------------------------------------------------------------------------

  /**
   * Returns the specialized composite ToolBar
   */
  public ToolBar getToolBar();

  // ------------------------------------------------------------------------------------------------

  /**
   * Adds the given view as a new tab to the viewer.
   * @param view
   * @param setCurrentView makes the new view the current view
   */
  public void addReportView( ReportView view,boolean setCurrentView );

  // ------------------------------------------------------------------------------------------------
  /**
   * Creates a new ReportView with the given renderData and adds it to the viewer.
   * @param renderData
   * @param makeActive makes the view the current view
   */
  public ReportView addNewReportView( RenderData renderData, boolean makeActive);

  // ------------------------------------------------------------------------------------------------

  /**
   * Adds the given view as a new tab to the viewer
   * @param view
   */
  public void addReportView( ReportView view );

  // ------------------------------------------------------------------------------------------------

  /**
   * Creates a new ReportView with the given renderData and adds it to the viewer
   * @param renderData
   */
  public ReportView addNewReportView( RenderData renderData);

  // ------------------------------------------------------------------------------------------------

  /**
   * Removes the report view with the given index
   */
  public void closeReportView(int index);
  
  // ------------------------------------------------------------------------------------------------

  /**
   * Removes the given report view from this reportViewer
   * @param view
   */
  public void closeReportView( ReportView view );

  // ------------------------------------------------------------------------------------------------
  /**
   * Removes all views from this reportViewer
   */
  public void closeAllReportViews();
  
  // ------------------------------------------------------------------------------------------------

  /**
   * Register a ReportViewChangeListener to be informed if a new report view is shown
   * @param l
   */
  public void addReportViewChangeListener( ReportViewChangeListener l );

  // ------------------------------------------------------------------------------------------------

  /**
   * Deregister ReportViewChangeListener
   * @param l
   */
  public void removeReportViewChangeListener( ReportViewChangeListener l );

  // ------------------------------------------------------------------------------------------------

  /**
   * Shows or hides the group tree.
   * @param show <code>true</code> to show the group tree or <code>false</code> to hide it.
   */
  public void setHasGroupTree( boolean show );

  // ------------------------------------------------------------------------------------------------

  /**
   * Determines if the group tree is currently visible.
   */
  public boolean hasGroupTree();

  // ------------------------------------------------------------------------------------------------

  /**
   * Sets if the status bar is visible.
   * @param show <code>true</code> to show the status bar, <code>false</code> to hide it
   */
  public void setHasStatusBar( boolean show );

  // ------------------------------------------------------------------------------------------------

  /**
   * Determines if the statusBar is currently visible.
   * @return Returns the hasStatusBar.
   */
  public boolean hasStatusBar();

  // ------------------------------------------------------------------------------------------------

  public PrintStream getLogStream();

  // ------------------------------------------------------------------------------------------------

  /**
   * Sets a log stream.
   * @param logStream PrintStream
   */
  public void setLogStream( java.io.PrintStream logStream );

  /**
   * Returns the ProgressPool used in this component
   * @return the ProgressPool used in this component
   */
  public ProgressPool getProgressPool();

  /**
   * Adds a PropertyChangeListener which will be informed on state changes
   * @param l
   */
  public void addStateChangeListener(final PropertyChangeListener l);

  /**
   * Removes a PropertyChangeListener
   * @param l
   */
  public void removeStateChangeListener(final PropertyChangeListener l);

  /**
   * Sets a ViewerContext for this viewer
   * @param vc ViewerContext
   */
  public void setViewerContext(ViewerContext vc);

  /**
   * Returns the ViewerContext of this Viewer
   * @return the ViewerContext of this Viewer
   */
  public ViewerContext getViewerContext();

  /**
   * Sets a custom editor for prompt values.
   * @param editorName the name of the editor
   * @param editor the editor
   */
  public void setCustomPromptEditor(final String editorName, final CustomPromptEditor editor);
}
