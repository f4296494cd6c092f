/*
 * Wraps AWT print-job creation and file operations so that each one first asks PrivilegeManager
 * for the matching named privilege before it acts.
 */
package com.inet.viewer;

import java.awt.Frame;
import java.awt.PrintJob;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Properties;

import netscape.security.PrivilegeManager;

final class PrivilegeHelper {
    static PrintJob createPrintJob(Frame frame, String title, Properties properties) {
        PrivilegeManager.enablePrivilege("UniversalPrintJobAccess");
        return frame.getToolkit().getPrintJob(frame, title, properties);
    }

    /**
     * Enables reading and writing together, for callers that do several file operations in a row.
     */
    static void enableFileAccess() {
        PrivilegeManager.enablePrivilege("UniversalFileRead");
        PrivilegeManager.enablePrivilege("UniversalFileWrite");
    }

    static boolean exists(File f) {
        PrivilegeManager.enablePrivilege("UniversalFileRead");
        return f.exists();
    }

    /**
     * Any failure, such as a refused privilege or a file that can't be opened, is printed and
     * turned into a null return, so callers must check for null.
     */
    static FileOutputStream openOutputStream(String fileName) {
        try {
            PrivilegeManager.enablePrivilege("UniversalFileWrite");
            return new FileOutputStream(fileName);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    static void enableFileWrite() {
        PrivilegeManager.enablePrivilege("UniversalFileWrite");
    }

    static boolean delete(File f) {
        PrivilegeManager.enablePrivilege("UniversalFileDelete");
        return f.delete();
    }
}
