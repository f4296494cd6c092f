/*
 * Saves the current report as an archive file. actionPerformed picks a start folder, offers the
 * .jra and/or .jar filters that the render request's items allow, asks before overwriting an
 * existing file, remembers the chosen folder, and hands the file to an ArchiveSaveProgress, which
 * stores the report data with the viewer bundled when the name ends in .jar. refreshState enables
 * the action only while a report view with a render request is shown whose data is not already an
 * ArchiveRenderData.
 */
package com.inet.viewer;

import com.inet.viewer.archive.ArchiveRenderData;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * Action to save the current report as a JRA or JAR file.
 *
 */
public final class SaveArchiveAction extends ViewerAction
{
    private ReportViewer viewer;

    /**
     * Creates a SaveArchiveAction for the specified viewer.
     *
     * @param viewer the viewer
     * @param id the action id
     * @param tooltip the tooltip text
     * @param keyModifiers the key modifiers for the accelerator
     * @param actionPool the action pool to register this action
     */
    public SaveArchiveAction(ReportViewer viewer, String id, String tooltip, int keyModifiers,
                             ActionPool actionPool) {
        super(viewer, id, tooltip, keyModifiers, 4, 18, actionPool);
        this.viewer = viewer;
    }

    /**
     * Opens a file chooser for JRA or JAR files and starts archive export if approved.
     */
    @Override
    public final void actionPerformed(ActionEvent arg0) {
        JFileChooser fileChooser = new JFileChooser();
        String currentdir = OpenArchiveAction.resolveSaveDirectory(viewer);
        if(currentdir != null) {
            File file = new File(currentdir);
            if(file.isDirectory()) {
                fileChooser.setCurrentDirectory(file);
            }
            else {
                // When the remembered path is a file, the chooser opens in its folder and the name
                // is pre-filled without its extension, e.g. "report.jra" becomes "report", so
                // appendExtension can later add the extension of whichever filter is chosen.
                File parentFile = file.getParentFile();
                fileChooser.setCurrentDirectory(parentFile);
                String name = file.getName();
                int index = name.lastIndexOf('.');
                if(index != -1)
                    name = name.substring(0, index);
                fileChooser.setSelectedFile(new File(parentFile, name));
            }
        }

        // Filter for jra and jar files
        ExtensionFileFilter jraFilter = new ExtensionFileFilter("jra", "java report archive (*.jra)");
        ExtensionFileFilter jarFilter = new ExtensionFileFilter("jar", "java report archive with viewer (*.jar)");
        fileChooser.removeChoosableFileFilter(fileChooser.getAcceptAllFileFilter());
        ReportOptions o = ((SwingReportView)reportView).getReportPane().getRenderRequest();

        // An empty items list allows both formats; jra is then the preselected filter, and jar is
        // preselected only when jra is not listed.
        ExtensionFileFilter defaultFilter = jarFilter;
        if(o.items.size() == 0 || o.items.contains("jra")) {
            fileChooser.addChoosableFileFilter(jraFilter);
            defaultFilter = jraFilter;
        }
        if(o.items.size() == 0 || o.items.contains("jar")) {
            fileChooser.addChoosableFileFilter(jarFilter);
        }
        fileChooser.setFileFilter(defaultFilter);

        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        int returnVal = fileChooser.showSaveDialog((Component)viewer);
        if(returnVal == JFileChooser.APPROVE_OPTION) {
            File selectedFile = fileChooser.getSelectedFile();
            if(fileChooser.getFileFilter() instanceof ExtensionFileFilter) {
                // The extension added here decides the storage mode, since ArchiveSaveProgress
                // checks for a .jar suffix.
                selectedFile = ((ExtensionFileFilter)fileChooser.getFileFilter()).appendExtension(selectedFile);
            }

            // Starts as YES so a new file is saved without a prompt; choosing No or closing the
            // dialog aborts.
            int overwrite = JOptionPane.YES_OPTION;
            if(selectedFile.exists()) {
                overwrite = JOptionPane.showConfirmDialog((SwingReportViewer)viewer,
                                                          Messages.getString("export.File_exists_overwrite"),
                                                          Messages.getString("export.File_exists_Title"),
                                                          JOptionPane.YES_NO_OPTION);
            }
            if(overwrite != JOptionPane.YES_OPTION) {
                return;
            }

            // Uses the same preference key that resolveSaveDirectory reads, so the next open or
            // save dialog starts in this folder.
            ViewerUtils.setPreference("paths", "savePath", selectedFile.getParent());

            ArchiveSaveProgress saveProgress = new ArchiveSaveProgress(viewer.getCurrentReportView(), selectedFile);
            // Indeterminate because ArchiveSaveProgress only reports completion, not intermediate
            // steps.
            saveProgress.setIndeterminate(true);
            saveProgress.startProgress();

        }
    }

    @Override
    final void refreshState() {
        ReportOptions o;
        if(reportView != null && (o = ((SwingReportView)reportView).getReportPane().getRenderRequest()) != null) {
            // A report that was itself loaded from an archive cannot be saved as one again.
            if(reportView != null && !(reportView.getReportData() instanceof ArchiveRenderData)) {
                if(o.items.size() == 0 || o.items.contains("jar") || o.items.contains("jra")) {
                    setEnabled(true);
                    return;
                }
            }
        }
        setEnabled(false);
    }

}
