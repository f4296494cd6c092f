package com.inet.viewer.pdf.api;

import com.inet.annotations.InternalApi;
import com.inet.file.CombinedFileDescription;
import com.inet.file.FileCombiner;
import com.inet.logging.LogManager;

import java.net.URL;

import javax.annotation.Nonnull;

/**
 * A script resource for the PDF Viewer.
 */
@InternalApi
public class PDFViewerScriptResource extends CombinedFileDescription {

    /**
     * Shared counter for automatic priorities: the first call without an explicit priority gets
     * 5000, the next 5001, so registration order decides loading order.
     */
    private static int nextPriority = 5000;

    private PDFViewerScriptResource(@Nonnull FileCombiner.CombinedFile resource, int priotity) {
        super("pdfviewer.app.js", priotity, "pdfviewer.app.js", resource);
    }

    /**
     * Create a script resource loaded from the classpath for the PDF Viewer.
     * <p>
     * The priority from last added script is increases by 1
     *
     * @param clasz base class for retrieve resources
     * @param script the script resource path
     * @return the script file description
     */
    @Nonnull
    public static PDFViewerScriptResource fileDescription(@Nonnull Class<?> clasz, @Nonnull String script) {
        // Wraps the single path so it takes the next counter value like the varargs form.
        return fileDescription(clasz, new String[]{script});
    }

    /**
     * Create a script resource loaded from the classpath for the PDF Viewer.
     * <p>
     * The priority from last added script is increases by 1
     *
     * @param clasz base class for retrieve resources
     * @param script the script resource paths
     * @return the script file description
     */
    @Nonnull
    public static PDFViewerScriptResource fileDescription(@Nonnull Class<?> clasz, @Nonnull String... script) {
        // Post-increment: this call uses the current value and leaves the next one for the
        // following call.
        return fileDescription(nextPriority++, clasz, script);
    }

    /**
     * Create a script description for the PDF Viewer.
     * <p>
     * Null entries are skipped and logged as errors.
     *
     * @param priotity definition order of the resource for loading
     * @param clasz base class for retrieve resources
     * @param script the script resource paths
     * @return the script file description
     */
    @Nonnull
    public static PDFViewerScriptResource fileDescription(int priotity, @Nonnull Class<?> clasz, @Nonnull String... script) {
        // Starts with no URLs; every entry is served as UTF-8 JavaScript.
        FileCombiner.CombinedFile file = new FileCombiner.CombinedFile("application/x-javascript; charset=utf-8", new URL[0]);
        for (String s : script) {
            // A null path is logged and skipped, not fatal; if all paths are null the resource
            // holds no scripts.
            if (s == null) {
                LogManager.getApplicationLogger().error("Can not load PDF Viewer Javascript resource:" + s);
            } else {
                file.add(clasz, s);
            }
        }
        return new PDFViewerScriptResource(file, priotity);
    }

}
