package com.inet.viewer;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.JFileChooser;

/**
 * Action to open a JRA or JAR file.
 *
 */
public final class OpenArchiveAction extends ViewerAction
{
    private ReportViewer viewer;

    /**
     * Creates a new OpenArchiveAction for the specified viewer.
     *
     * @param viewer the viewer in which to open the archive
     * @param id the action id
     * @param tooltip the tooltip text
     * @param keyModifiers the key modifiers for the accelerator
     * @param actionPool the action pool to register this action
     */
    public OpenArchiveAction(ReportViewer viewer, String id, String tooltip, int keyModifiers,
                             ActionPool actionPool) {
        super(viewer, id, tooltip, keyModifiers, 4, 18, actionPool);
        this.viewer = viewer;
        applyEnabled(true);
    }

    /**
     * Opens a file chooser for JRA files and starts loading the selected archive.
     */
    @Override
    public final void actionPerformed(ActionEvent arg0) {
        JFileChooser fileChooser = new JFileChooser();
        // The stored path may name a file rather than a folder; in that case the chooser opens in
        // that file's parent folder.
        String currentdir = resolveSaveDirectory(viewer);
        if(currentdir != null) {
            File file = new File(currentdir);
            if(file.isDirectory()) {
                fileChooser.setCurrentDirectory(file);
            }
            else {
                fileChooser.setCurrentDirectory(file.getParentFile());
            }
        }

        // Filter for jra and jar files
        ExtensionFileFilter jraFilter =
            new ExtensionFileFilter(new String[] {"jra", "jar"}, " java report archive (*.jra,*.jar)");
        // Removing the accept-all filter limits the chooser to the archive extensions.
        fileChooser.removeChoosableFileFilter(fileChooser.getAcceptAllFileFilter());
        fileChooser.addChoosableFileFilter(jraFilter);

        fileChooser.setFileFilter(jraFilter);

        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

        int returnVal = fileChooser.showOpenDialog((Component)viewer);
        if(returnVal == JFileChooser.APPROVE_OPTION) {
            File selectedFile = fileChooser.getSelectedFile();
            if(fileChooser.getFileFilter() instanceof ExtensionFileFilter) {
                selectedFile = ((ExtensionFileFilter)fileChooser.getFileFilter()).findExistingFile(selectedFile);
            }

            // A name that matches no file on disk ends the action silently, without a message.
            if(!selectedFile.exists()) {
                return;
            }

            // The parent folder is stored under the key resolveSaveDirectory reads first, so the
            // next open or save dialog starts there.
            ViewerUtils.setPreference("paths", "savePath", selectedFile.getParent());

            ArchiveLoadProgress loadProgress = new ArchiveLoadProgress(viewer, selectedFile);
            loadProgress.setIndeterminate(true);
            loadProgress.startProgress();

        }

    }

    @Override
    final void refreshState() {
        // Always enabled
    }

    /**
     * Resolves the directory to use for save/open dialogs.
     *
     * @param viewer the viewer
     * @return the save directory path, or null
     */
    static String resolveSaveDirectory(ReportViewer viewer) {
        // Fallback order: stored path, then the viewer's default export folder, then user.home,
        // then the working folder. Null is returned only if the last one fails. The viewer must be
        // a SwingReportViewer.
        String currentdir = ViewerUtils.getPreference("paths", "savePath", null);
        if(currentdir == null) {
            String defaultDir = ((SwingReportViewer)viewer).getDefaultExportDirectory();
            if(defaultDir != null) {
                currentdir = defaultDir;
            }
            else {
                try {
                    // Reading a system property can throw a SecurityException; the working folder
                    // is then used instead.
                    currentdir = System.getProperty("user.home");
                }
                catch (Throwable e) {
                    try {
                        currentdir = new File(".").getCanonicalPath();
                    }
                    catch (IOException e1) {
                        return null;
                    }
                }
            }
        }
        return currentdir;
    }

}
