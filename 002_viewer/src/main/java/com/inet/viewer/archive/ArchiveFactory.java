package com.inet.viewer.archive;

import com.inet.viewer.RenderData;
import com.inet.viewer.ViewerException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

/**
 *  This class provides methods for loading and storing report archives.
 */
public class ArchiveFactory {
    /**
     * Caches the class looked up by writeArchive so the lookup runs once. It stays null until the
     * first storeWithViewer call.
     */
    static Class selfClass;

    /**
     * Get the archive version. The version number is only count on different versions, no values between them.
     * 
     * @return the version
     */
    static String getVersion() {
        // Written into the info entry and into every zip entry comment as ArchiveVersion.
        return "1.0";
    }

    /**
     *  Loads a report from an archive. The archive must have been created using
     *  a store() method of this class.
     *
     *  @param in the InputStream to read the archive from.
     */
    public static RenderData load(InputStream in) throws ViewerException {
        try {
            return ArchiveRenderData.readArchive(in);
        } catch (IOException ioe) {
            throw ViewerException.createViewerException(ioe);
        }

    }

    /**
     *  Saves the given RenderData as a JRA archive.
     *
     *  @param os contains the JRA archive on output.
     *  @param rd contains the RenderData.
     */
    public static void store(OutputStream os, RenderData rd) throws ViewerException {
        try {
            // An ArchiveRenderData is written as is. Any other RenderData is converted first,
            // which reads every page and throws if a page carries an error or needs prompts.
            if (rd instanceof ArchiveRenderData) {
                ArchiveRenderData.writeArchive(os, (ArchiveRenderData)rd);
            } else {
                ArchiveRenderData.writeArchive(os, new ArchiveRenderData(rd));
            }
        } catch (IOException ioe) {
            throw ViewerException.createViewerException(ioe);
        }
    }

    /**
     *  Stores the viewer library and the given RenderData as a JRA archive.
     *
     *  @param os contains the JRA archive on output.
     *  @param rd contains the RenderData.
     */
    public static void storeWithViewer(OutputStream os, RenderData rd) throws ViewerException {
        try {
            if (rd instanceof ArchiveRenderData) {
                writeArchive(os, (ArchiveRenderData)rd);
            } else {
                writeArchive(os, new ArchiveRenderData(rd));
            }
        } catch (IOException ioe) {
            throw ViewerException.createViewerException(ioe);
        }
    }

    /**
     * Stores the viewer library and the given RenderData as a JRA archive.
     *
     * @param stream contains the JRA archive on output.
     * @param rd contains the RenderData.
     */
    private static void writeArchive(OutputStream stream, ArchiveRenderData rd)
    throws IOException {
        // Open the ccviewer.jar which contains all stuff of CCViewer
        Class clazz = selfClass != null ? selfClass : (selfClass = loadClass("com.inet.viewer.archive.ArchiveFactory"));
        // The URL only has the form "jar:<url>!/..." when the class was loaded from a jar. A class
        // loaded from a directory has no "jar:" and fails below.
        URL jarURL = clazz.getResource("ArchiveFactory.class");
        if (jarURL == null) {
            throw new IOException("Could not find class ArchiveFactory");
        }
        String jarString = jarURL.toString();
        int startIndex = jarString.indexOf("jar:");
        if (startIndex == -1) {
            throw new IOException("Could not find CC-Viewer.jar library in classpath");
        }
        // Takes the text between "jar:" and the first '!', e.g. "jar:file:/x/v.jar!/com/..." gives
        // "file:/x/v.jar".
        String viewerJarURL = jarString.substring(startIndex + "jar:".length(), jarString.indexOf('!', startIndex));
        InputStream in = new URL(viewerJarURL).openStream();
        JarInputStream jis = null;
        try {
            jis = new JarInputStream(in);
            Manifest manifest = jis.getManifest();
            // JarInputStream hands out the manifest separately, not as an entry, so the loop below
            // does not copy it a second time.
            JarOutputStream jos = new JarOutputStream(stream, manifest);

            // Read ccviewer.jar and copy all entries to the new jar
            JarEntry jarEntry;
            while ((jarEntry = jis.getNextJarEntry()) != null) {
                jos.putNextEntry(new JarEntry(jarEntry));
                StreamCopier copier = new StreamCopier(jis, jos);
                copier.copy();
                jos.closeEntry();
            }

            // Write the data to the new jar
            jos.putNextEntry(new JarEntry("data.jra"));
            // store writes a nested zip into this entry and ends it with finish, not close, so jos
            // stays open for closeEntry.
            store(jos, rd);
            jos.closeEntry();
            // finish rather than close leaves the caller's stream open.
            jos.finish();
        } finally {
            if (jis != null) {
                jis.close();
            }
            in.close();
        }
    }

    /**
     * Turns a missing class into an Error, so callers need not catch ClassNotFoundException.
     */
    static Class loadClass(String name) {
        Class clazz;
        try {
            clazz = Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
        return clazz;
    }

}
