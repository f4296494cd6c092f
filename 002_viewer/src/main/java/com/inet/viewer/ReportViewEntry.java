/*
 * Pairs an open report view with the report location and properties it was opened for, so the
 * viewer can find an existing view for the same data. Package code reads the fields through the
 * static getters.
 */
package com.inet.viewer;

import java.util.Properties;

final class ReportViewEntry {
	
  private SwingReportView view;
  private String location;
  private Properties properties;

  ReportViewEntry( SwingReportViewer swingReportViewer, SwingReportView view, String location, Properties properties) {
    this.view=view;
    this.location=location;
    this.properties=properties;
  }

  /**
   * Also true when rhs is the wrapped view itself, so an entry counts as equal to its own view.
   */
  public final boolean equals(final Object rhs) {
      if(view.equals(rhs) || super.equals(rhs)) {
          return true;
      }
      return false;
  }
  
  static SwingReportView getView( final ReportViewEntry entry) {
      return entry.view;
  }
  
  static String getLocation( final ReportViewEntry entry) {
      return entry.location;
  }

  static Properties getProperties( final ReportViewEntry entry) {
      return entry.properties;
  }

}
