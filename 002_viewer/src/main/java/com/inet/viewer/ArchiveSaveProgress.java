package com.inet.viewer;

import com.inet.viewer.archive.ArchiveFactory;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Progress for StorableReportData in JRA or JAR format for storing a report archive.
 *
 */
public final class ArchiveSaveProgress extends Progress
{

    private final File file;

    private final ReportViewer viewer;

    /**
     * Creates an ArchiveSaveProgress for saving the report archive to a file.
     * @param reportView The ReportView, to get the ReportData to store.
     * @param file to store the report archive.
     * 
     */
    public ArchiveSaveProgress(ReportView reportView, File file) {
        super(reportView, 2);
        this.file = file;
        viewer = reportView.getReportViewer();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void cancel() {
        // we do not have the possibility to cancel this
        setStatus(STATUS_CANCELED);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final String getName() {
        return "JRA load progress";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void run() {
        try {

            FileOutputStream out = new FileOutputStream(file);
            try {
                // A name ending in ".jar", in any case, gets an archive bundled with the viewer; every
                // other name gets a plain archive.
                if(file.getName().toLowerCase().endsWith(".jar")) {
                    ViewerUtils.logDebug("JRA save with viewer");
                    ArchiveFactory.storeWithViewer(out, getReportView().getReportData());
                }
                else {
                    ViewerUtils.logDebug("JRA save without viewer");
                    ArchiveFactory.store(out, getReportView().getReportData());
                }
            } finally {
                out.close();
            }

            // Status 2 is set only after the stream has been closed.
            setStatus(STATUS_COMPLETED);
        }
        catch (Throwable cause) {
            // check if the exception was thrown by a cancel() call
            if(getStatus() == STATUS_CANCELED) {
                // Once cancel() has set status 3, any failure counts as cancellation. It is logged
                // only, with no dialog, and the status stays 3.
                ViewerUtils.logInfo("JRA Save: Operation canceled by user");
                return;
            }

            // The error is shown first, then its message and status 4 are recorded.
            viewer.getViewerContext().showError(cause, viewer);

            setErrorMessage(cause.getMessage());
            setStatus(STATUS_ERROR);
        }
    }

}
