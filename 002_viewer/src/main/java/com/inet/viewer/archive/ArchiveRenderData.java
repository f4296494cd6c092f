package com.inet.viewer.archive;

import com.inet.viewer.RenderData;
import com.inet.viewer.ViewerException;
import com.inet.viewer.archive.search.ArchiveSearch;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Properties;
import java.util.Random;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 *  Implementation of RenderData which puts stuff into a Stream.
 */
public final class ArchiveRenderData implements RenderData {

    /**
     * Keyed by entry name ("info", "pages", "fonts", "grouptree"). Each name occurs at most once.
     */
    private HashMap           entries           = new HashMap();
    private Properties        properties        = new Properties();
    private String            title             = null;

    /**
     * Create an Archived Version of RenderData
     */
    ArchiveRenderData() {
        // Every new instance carries a fresh random value under "random".
        properties.put("random", new Long(new Random().nextLong()).toString());
    }

    /**
     * Create an Archived Version of RenderData
     * 
     * @param rd the RenderData
     * @throws IOException if there a error reading the Data
     * @throws ViewerException if there a error reading the Data
     */
    ArchiveRenderData(RenderData rd) throws IOException, ViewerException {
        this();
        InfoEntry info;
        PagesEntry pages;
        FontsEntry fonts;
        GroupTreeEntry grouptree;

        int maxFontGroup = -1;
        String ccVersion = null;
        boolean promptNeeded = false;
        ViewerException error = null;

        // Pages come first because the token scan over them yields the version, error, prompt flag
        // and font group used below.
        pages = new PagesEntry(rd);
        entries.put(pages.getName(), pages);
        for (int i = 1; i <= pages.getPageCount(); i++) {
            ArchiveTokenLoader loader = new ArchiveTokenLoader(pages.getPage(i));
            loader.readTokens();
            // Later pages overwrite values from earlier ones, so the last page that has a version or
            // error wins. The font group is the highest over all pages.
            if (loader.getVersion() != null) {
                ccVersion = loader.getVersion();
            }
            if (loader.getError() != null) {
                error = loader.getError();
            }
            if (loader.hasPrompts()) {
                promptNeeded = true;
            }
            if (loader.getMaxFontGroup() != -1) {
                maxFontGroup = Math.max(maxFontGroup, loader.getMaxFontGroup());
            }
        }
        // An error wins over prompts. If either throws, no entries other than pages have been
        // built.
        if (error != null) {
            throw error;
        }
        if (promptNeeded) {
            throw new ViewerException("ArchiveRenderData.needPrompts");
        }

        info = new InfoEntry(ccVersion, ArchiveFactory.getVersion());
        entries.put(info.getName(), info);

        grouptree = new GroupTreeEntry(rd);
        // A report without a group tree gets no grouptree entry, which readArchive reads as none.
        if (grouptree.getGroupTree() != null) {
            entries.put(grouptree.getName(), grouptree);
        }

        // A maxFontGroup of -1 (no embedded font on any page) means no fonts are copied.
        fonts = new FontsEntry(rd, maxFontGroup);
        entries.put(fonts.getName(), fonts);
    }

    /**
     * {@inheritDoc}
     */
    public final byte[] getFontData(int index) {
        // Font indexes are 1-based. An out-of-range index gives null rather than an exception.
        ArchiveEntry entry = (ArchiveEntry)entries.get("fonts");
        if (entry == null) {
            return null;
        }
        if (index < 1 || index > ((FontsEntry)entry).getFontCount()) {
            return null;
        }

        return ((FontsEntry)entry).getFont(index);
    }

    /**
     * {@inheritDoc}
     */
    public final byte[] getGroupTree() throws ViewerException {
        ArchiveEntry entry = (ArchiveEntry)entries.get("grouptree");
        if (entry == null) {
            return null;
        }
        return ((GroupTreeEntry)entry).getGroupTree();
    }

    /**
     * {@inheritDoc}
     */
    public final int getPageCount() throws ViewerException {
        ArchiveEntry entry = (ArchiveEntry)entries.get("pages");
        if (entry == null) {
            return 0;
        }
        return ((PagesEntry)entry).getPageCount();
    }

    /**
     * {@inheritDoc}
     */
    public final byte[] getPageData(int pageIndex) throws ViewerException {
        ArchiveEntry entry = (ArchiveEntry)entries.get("pages");
        if (entry == null) {
            return null;
        }
        // Page indexes are 1-based, as in getPage.
        if (pageIndex < 1 || pageIndex > ((PagesEntry)entry).getPageCount()) {
            return null;
        }

        return ((PagesEntry)entry).getPage(pageIndex);
    }

    /**
     * {@inheritDoc}
     */
    public final RenderData getCopy() {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    public final int getExportChunkCount(Properties p) {
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    public final byte[] getNextExportChunk() {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    public final Properties getProperties() {
        return this.properties;
    }

    /**
     * {@inheritDoc}
     */
    public final String getReportLocation() {
        return "";
    }

    /**
     * {@inheritDoc}
     */
    public final String getReportProperty(String name) {
        return properties.getProperty(name);
    }

    /**
     * {@inheritDoc}
     */
    public final String getReportTitle() {
        return title;
    }

    /**
     * {@inheritDoc}
     */
    public final boolean isPromptOnRefresh() {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    public final byte[] refreshPageData(int pageIndex) throws ViewerException {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    public final byte[] search(String text, int pos, int max) {
        return new ArchiveSearch(this).search(text, pos, max);
    }

    /**
     * {@inheritDoc}
     */
    public final void setPromptOnRefresh(boolean promptOnRefresh) {
        // ArchiveRenderData doesn't handle this property
    }

    /**
     * {@inheritDoc}
     */
    public final void setReportLocation(String location) {
        // ArchiveRenderData doesn't handle this property
    }

    /**
     * {@inheritDoc}
     */
    public final void setReportProperty(String name, String value) {
        // A null value removes the key, since Properties, being a Hashtable, rejects null values.
        if (value == null) {
            properties.remove(name);
            return;
        }
        properties.put(name, value);
    }

    /**
     * {@inheritDoc}
     */
    public final void setReportTitle(String reportTitle) {
        this.title = reportTitle;
    }

    /**
     * {@inheritDoc}
     */
    public final void stop() {
    }

    /**
     * Reads the ArchiveEntries from a InputStream and creates a ArchiveRenderData.
     * 
     * @param in the InputStream to read from
     * @return the RenderData
     * @throws IOException
     */
    static RenderData readArchive(InputStream in) throws IOException {
        ArchiveEntry entry;
        ZipEntry ze;
        // Starts with empty entries that are filled from the zip.
        ArchiveRenderData ard = new ArchiveRenderData();
        ZipInputStream zis = new ZipInputStream(in);

        while ((ze = zis.getNextEntry()) != null) {
            // Unknown entry names give null and are skipped, except data.jra.
            entry = ArchiveEntry.createEntry(ze.getName());
            if (entry != null) {
                // readFrom reads until the zip entry ends. ZipInputStream reports -1 at each entry
                // boundary.
                entry.readFrom(new DataInputStream(zis));
                ard.entries.put(entry.getName(), entry);
            } else if (ze.getName().equals("data.jra")) {
                // encountered stuff inside 'data.jra'; this means that this stream contains a complete ccviewer jar file
                return readArchive(zis);
            }
        }

        // pages is the only required entry. Missing info, fonts or grouptree make the getters
        // return null.
        if (ard.entries.get("pages") == null) {
            throw new ViewerException("ArchiveRenderData.noData");
        }

        return ard;
    }

    /**
     * Write the ArchiveEntries to a OutputStream.
     * 
     * @param out the OutputStream to write to
     * @param ard the Data to write
     * @throws IOException
     */
    static void writeArchive(OutputStream out, ArchiveRenderData ard) throws IOException {
        ArchiveEntry entry;
        ZipEntry ze;
        ZipOutputStream zos;
        // An info entry must be present here.
        InfoEntry info = (InfoEntry)ard.entries.get("info");
        StringBuffer sb = new StringBuffer();
        sb.append("CCVersion=");
        sb.append(info.getCcVersion());
        sb.append(';');
        sb.append("ArchiveVersion=");
        sb.append(info.getArchiveVersion());
        // E.g. "CCVersion=<ver>;ArchiveVersion=1.0". A null version is written as "null".
        String comment = sb.toString();

        zos = new ZipOutputStream(out);
        zos.setMethod(ZipOutputStream.DEFLATED);
        zos.setLevel(Deflater.BEST_COMPRESSION);

        // Entry order follows HashMap iteration and is not fixed. readArchive does not depend on
        // it.
        String[] keys = (String[])ard.entries.keySet().toArray(new String[ard.entries.size()]);
        for (int i = 0; i < keys.length; i++) {
            entry = (ArchiveEntry)ard.entries.get(keys[i]);
            ze = new ZipEntry(entry.getName());
            ze.setComment(comment);

            zos.putNextEntry(ze);
            entry.writeTo(new DataOutputStream(zos));
            zos.closeEntry();
        }
        // finish, not close, keeps the stream open when writing into data.jra of an enclosing jar.
        zos.finish();
    }

    /**
     *	{@inheritDoc}
     */
    public final void resetServerCacheTimeout() {
        // nothing
    }
}
