package com.inet.viewer;

/**
 *  Interface for the pages shown in Viewers that have navigation views like the Thumbnail view.
 */
public interface NavigationTab extends ViewerComponent {
   
   /**
    * Calls the errorhandler of the viewer, if no errorhandler is set then an internal handler is used.
    * @param e the throwable
    */
   void showError(Throwable e);
   
   /**
    * Returns the reportData.
    * @return the reportData
    * @see  #init(RenderData)
    */
   RenderData getReportData();
   
   /**
    * Initializes the NavigationTab.
    * 
    * @param reportData The reportData for this NavigationTab
    * @see #getReportData()
    */
   void init(RenderData reportData);
   
   /**
    * Forces the {@link RenderData} object of this component to reload the report.
    * All info about the navigation structure must be updated.
    */
   void reload();
   
   /**
    * The name of this tab.
    * @return the name
    */
   String getName();
   
}
