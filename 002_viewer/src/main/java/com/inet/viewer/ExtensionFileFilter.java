package com.inet.viewer;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * A file filter for file dialogs that matches files by their extension.
 */
public final class ExtensionFileFilter extends FileFilter implements java.io.FileFilter {
    private String[] extensions;
    private String description;

    /**
     * ExtensionFileFilter
     *
     * @param extension the file extension
     * @param description the description of the extension
     */
    public ExtensionFileFilter(String extension, String description) {
        this(new String[]{extension}, description);
    }

    /**
     * ExtensionFileFilter
     *
     * @param extensions the list of extensions
     * @param description the file description
     */
    public ExtensionFileFilter(String[] extensions, String description) {
        this.description = description;
        // Extensions are stored in lower case, and names are lowered before matching, so matching
        // ignores case.
        this.extensions = new String[extensions.length];
        for (int i = 0; i < extensions.length; ++i) {
            this.extensions[i] = extensions[i].toLowerCase();
        }
    }

    /**
     *
     * @param file the file to append the extension to
     * @return returns the file with the extension in the name
     */
    public final File appendExtension(File file) {
        String path = file.getAbsolutePath();
        String filename = path.toLowerCase();
        for (int i = 0; i < extensions.length; ++i) {
            // This is a plain suffix test: with "pdf", both "report.PDF" and "reportpdf" match.
            if (filename.endsWith(extensions[i])) {
                return file;
            }
        }
        // The first extension is the default and must exist. "report" with either "pdf" or ".pdf"
        // becomes "report.pdf".
        String ext = extensions[0];
        if (!ext.startsWith(".")) {
            path+= ".";
        }
        path += ext;
        return new File(path);
    }

    /**
     * This will check if a file with extension exists and return that file as an existing file
     * @param file the file to look for
     * @return the existing file, or the given file if none with an extension exists
     */
    public final File findExistingFile(File file) {
        if(file.exists())
            return file;
        String path = file.getAbsolutePath();
        // Extensions are tried in order and the first existing file wins. If none exists, the
        // given file is returned unchanged.
        for (int i = 0; i < extensions.length; ++i) {
            String pathWithExt = path;
            if (!extensions[i].startsWith(".")) {
                pathWithExt+= ".";
            }
            pathWithExt += extensions[i];
            File funiwEXT = new File(pathWithExt);
            if(funiwEXT.exists())
                return funiwEXT;
        }
        return file;
    }

    /**
     * Accepts the given file
     * @param file the file to consider
     * @return true if the supplied file is accepted for the supported extentions.
     */
    public final boolean accept(File file) {
        if (file == null) {
            return false;
        }

        // Anything that is not a regular file, such as a directory, is accepted, so a file chooser
        // can still browse into folders.
        if (!file.isFile()) {
            return true;
        }

        String filename = file.getName().toLowerCase();
        for (int i = 0; i < this.extensions.length; ++i) {
            if (filename.endsWith(this.extensions[i])) {
                return true;
            }
        }

        return false;
    }

    /* (non-Javadoc)
     * @see javax.swing.filechooser.FileFilter#getDescription()
     */
    public final String getDescription() {
        return this.description;
    }
}
