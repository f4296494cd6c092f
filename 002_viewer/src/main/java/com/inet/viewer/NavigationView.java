package com.inet.viewer;

/**
 * The interface for a part of the Viewer to show some additional views.
 */
public interface NavigationView extends ViewerComponent {
   
   /**
    * Calls the errorhandler of the viewer, if no errorhandler is set 
    * then an internal handler is used.
    * @param e the throwable
    */
   void showError(Throwable e);
   
   /**
    * Returns the reportData.
    * @return the reportData
    */
   RenderData getReportData();
   
   /**
    * Adds a NavigationTab.
    * 
    * @param name Name for the tab.
    * @param navigationTab the new tab
    */
   void addNavigationTab(String name, NavigationTab navigationTab);
   
   /**
    * Returns a NavigationTab.
    * @param index The tabindex, include this starting with 0 for the first one.
    * @return the NavigationTab
    */
   NavigationTab getNavigationTab(int index);
   
   /**
    * Sets the tab at index as selected.
    * @param index The index to set the tab, includes this starting with 0 for the first one.
    * @see #getNavigationTabIndex(String)
    */
   void showNavigationTab(int index);
   
   /**
    * Retrieves the index (startig with 0) of the NavigationTab identified by the given String.
    * @param tabName The name of the NavigationTab as given in {@link #addNavigationTab(String, NavigationTab)}.
    * @return The index (starting with 0)
    * @see #addNavigationTab(String, NavigationTab)
    */
   int getNavigationTabIndex(String tabName);
   
   /**
    * Removes a NavigationTab.
    * @param index the tab to remove, include this starting with 0 for the first one.
    */
   void removeNavigationTab(int index);
   
   /**
    * Returns the number of currently added tabs.
    * @return the number
    */
   int getNavigationTabsCount();
   
   /**
    * Checks if this component is shown or not.
    * @return true, if the display is shown
    */
   boolean isVisible();
   
   /**
    * Sets the visibility of this component.
    * @param visible if the display should be shown or not
    */
   void setVisible(boolean visible);
   
   /**
    * Forces the {@link RenderData} object of this component 
    * to reload the report. All info about the navigation 
    * structure must be updated.
    */
   void reload();
   
}
