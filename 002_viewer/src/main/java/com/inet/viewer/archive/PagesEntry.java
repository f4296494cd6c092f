package com.inet.viewer.archive;

import com.inet.viewer.RenderData;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 *  This ArchiveEntry holds the page data of the report.
 */
public final class PagesEntry extends ArchiveEntry {

    /**
     * Null for an instance from the no-arg constructor until readFrom runs.
     */
    private ArrayList pages;

    /**
     * Create an PagesEntry
     */
    public PagesEntry() {
        super("pages");
    }

    /**
     * Create an PagesEntry with RenderData
     * 
     * @param rd the RenderData
     */
    public PagesEntry(RenderData rd) {
        super("pages");
        this.pages = new ArrayList();
        // RenderData pages 1..n are stored at list indexes 0..n-1. getPageCount is called again on
        // each pass.
        for (int i = 1; i <= rd.getPageCount(); i++) {
            pages.add(rd.getPageData(i));
        }
    }

    /**
     * Get the Pagecount in the Archive.
     * 
     * @return the Pagecount
     */
    public final int getPageCount() {
        return this.pages.size();
    }

    /**
     * returns a page from this entry.
     * 
     * @param number the pagenumber
     * @return a byte array which represents a page. the page can be exported or used in the ReportPanel.
     */
    public final byte[] getPage(int number) {
        // 1-based. 0 or a value above the count throws.
        return (byte[])this.pages.get(number - 1);
    }

    /**
     * This method writes the data of this ArchiveEntry to a OutputStream.
     * This method is called once when creating and writing a Archive.
     *
     *	@param out The OutputStream to write to.
     *
     * {@inheritDoc}
     */
    public final void writeTo(DataOutputStream out) throws IOException {
        // Same layout as FontsEntry: an int count, then per page an int length and its bytes.
        out.writeInt(pages.size());
        byte[] data;
        for (int i = 0; i < pages.size(); i++) {
            data = (byte[])pages.get(i);
            out.writeInt(data.length);
            out.write(data);
        }
        out.flush();
    }

    /**
     * This method reads the data for this ArchiveEntry from the InputStream.
     * This method is called once when reading a Archive.
     *
     * @param in	The InputStream to read from.
     *
     * {@inheritDoc}
     */
    public final void readFrom(DataInputStream in) throws IOException {
        StreamCopier copier;
        this.pages = new ArrayList();
        pages.clear();
        int count = in.readInt();
        int length;
        ByteArrayOutputStream baos;
        byte[] data;
        // Negative counts and lengths are rejected. A truncated entry gives a shorter page rather
        // than an error.
        if (count < 0) {
            throw new IOException("Invalid page count: " + count);
        }
        for (int i = 0; i < count; i++) {
            length = in.readInt();
            if (length < 0) {
                throw new IOException("Invalid page length: " + length);
            }
            baos = new ByteArrayOutputStream();
            copier = new StreamCopier(in, baos);
            copier.copyBytes(length);
            data = baos.toByteArray();
            pages.add(data);
        }
    }
}
