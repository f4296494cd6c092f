package com.inet.viewer;

/**
 * Interface for ReportViewChanged event listener
 */
public interface ReportViewChangeListener {

  // ----------------------------------------------------------------------------------------------------

  /**
   * A new ReportView was selected (activated)
   * @param newCurrentView The new selected (active) view
   */
  public void reportViewChanged(ReportView newCurrentView);
    
  // ----------------------------------------------------------------------------------------------------

}
