package com.inet.viewer;

import com.ms.security.PermissionID;
import com.ms.security.PolicyEngine;

import java.awt.Frame;
import java.awt.PrintJob;
import java.util.Properties;

/**
 * Helper class to handle permissions (security restrictions) of java
 * environment.
 * 
 * <p>
 * All methods from a foreign (new) library should be put into a helper class
 * like this, so that the VM does not complain about missing library methods. If
 * the method would be called directly INSIDE the Viewer without this helper, a
 * VerifyError would be thrown and hardly be documented in the webbrowser.
 * 
 */
final class SecurePrintJobFactory {

  /**
   * get printjob handling security restrictions.
   * 
   * @param window the parent handed over to print framework
   * @param title printjob title
   * @param p printjob properties
   * @return the printjob
   */
  static PrintJob openPrintJob( Frame window, String title, Properties p ) {
    // The printing permission is asserted before the print job is requested in the same method, so
    // the toolkit call runs with it.
    PolicyEngine.assertPermission( PermissionID.PRINTING );
    return window.getToolkit().getPrintJob( window, title, p );
  }

  /**
   * Asserts the permissions needed for file access.
   */
  static void assertFileAccess() {
    // Both general and user file access are asserted, and callers rely on either being granted.
    PolicyEngine.assertPermission( PermissionID.FILEIO );
    PolicyEngine.assertPermission( PermissionID.USERFILEIO );
  }
}
