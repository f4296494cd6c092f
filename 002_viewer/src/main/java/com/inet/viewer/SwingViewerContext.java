package com.inet.viewer;

import com.inet.viewer.exportdlg.ExportDialog;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.beans.PropertyChangeListener;
import java.util.Properties;

import javax.swing.SwingUtilities;

/**
 * Swing implementation of the viewer context. It shows the about and error
 * dialogs and handles export and print requests for the viewer.
 * 
 */
public class SwingViewerContext implements ViewerContext {

    /**
     * Null with the no-argument constructor. showError and the dialogs dereference it, so they
     * need the second constructor.
     */
    private final SwingReportViewer viewer;

    /**
     * Creates a little helperclass you can use to conect your's GUI to the
     * ReportViewer
     * 
     */
    public SwingViewerContext() {
        this.viewer = null;
    }

    public SwingViewerContext(SwingReportViewer viewer) {
        this.viewer = viewer;
    }

    /**
     * Shows the about dialog.
     * 
     */
    public void showInfo() {
        Window w = WindowUtil.findWindow(viewer);
        // The owner is cast to Dialog whenever it is not a Frame. The dialog is created on the
        // calling thread.
        final AboutDialog dialog = (w instanceof Frame) ? new AboutDialog((Frame) w) : new AboutDialog((Dialog) w);
        // Showing is queued on the event dispatch thread, so this method returns before the dialog
        // appears.
        SwingUtilities.invokeLater(new Runnable() {
            private final AboutDialog aboutDialog = dialog;

            public final void run() {
                aboutDialog.setVisible(true);
            }
        });
    }

    /**
     * Shows the given error in an error dialog. If the viewer is not visible
     * the error is only logged.
     * 
     * @param error
     *            as the Throwable you want to show.
     * @param source
     *            the object the error belongs to
     */
    public void showError(final Throwable error, Object source) {
        // With a hidden viewer the error is only logged and no dialog is shown.
        if (!viewer.isVisible()) {
            ViewerUtils.logException(error);
            return;
        }
        // no error dialog if loading of the view was stopped
        if (source instanceof SwingReportView && ((ReportScrollPane)((SwingReportView)source).getContentView()).isLoadStopped ()) {
            // Errors from a view whose loading was stopped are dropped without logging. The view's
            // content view must be a ReportScrollPane.
            return;
        }

        
        SwingUtilities.invokeLater(new Runnable() {
            private final Throwable errorToShow = error;
            public final void run() {
                JErrorDialog.showError(viewer, errorToShow);
            }  
        });
    }

    /**
     * Exports the content of the view by delegating to the view.
     * 
     * @param view
     *            the view that should be exported.
     */
    public void export(ReportView view) {
        view.export();
    }

    /**
     * Shows the export dialog and exports the given data with the chosen
     * format and properties.
     * 
     * @param newViewer
     *            The frame that owns the export dialog
     * @param data
     *            Defines a Document as an renderable object.
     * @param listener
     *            optional listener that is added to the export progress
     * @return the started export progress, or <code>null</code> if the dialog was cancelled
     */
    public Progress export(Component newViewer, RenderData data, PropertyChangeListener listener) {
        // The owner must be a Frame, because of the cast. A dialog result of 200 ends with null
        // and starts no export.
        ExportDialog dialog = new ExportDialog((Frame) newViewer, null, null, new Properties());
        dialog.setVisible(true);
        if (dialog.getResult() == 200) {
            return null;
        }
        Properties properties = dialog.getExportProperties();

        String format = (String) properties.get("export_fmt");
        // "export_fmt" must be set. The format is compared in lower case.
        format = format.toLowerCase();
        if (format.equals("data")) {
            ExportDialog.getExtensions().get(1);
        } else if (format.startsWith("ps")) {
            ExportDialog.getExtensions().get(4);
        }

        Progress export = new ExportProgress (null, this, data, properties);

        // The listener is attached before startProgress, so it receives every change from the
        // start.
        if (listener != null) {
            export.addPropertyChangeListener(listener);
        }

        export.startProgress();
        return export;
    }

    /**
     * Shows the export dialog and exports the given data with the chosen
     * format and properties.
     * 
     * @param newViewer
     *            The frame that owns the export dialog
     * @param value
     *            Defines a Document as an renderable object.
     * @return the started export progress, or <code>null</code> if the dialog was cancelled
     */
    public Progress export(Component newViewer, RenderData value) {
        return export(newViewer, value, null);
    }

    /**
     * Prints the given report view.
     * 
     * @param view
     *            the report to print
     */
    public void print(ReportView view) {
        view.print(1, -1, true);
    }

}
