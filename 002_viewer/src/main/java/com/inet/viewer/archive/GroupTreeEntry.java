package com.inet.viewer.archive;

import com.inet.viewer.RenderData;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 *  This ArchiveEntry holds the group tree of the report.
 */
public final class GroupTreeEntry extends ArchiveEntry {

    /**
     * Null until readFrom or the RenderData constructor sets it. rd.getGroupTree may itself supply
     * null.
     */
    private byte[] groupTree;

    /**
     * Create an empty GroupTreeEntry
     */
    public GroupTreeEntry() {
        super("grouptree");
    }

    /**
     * Create an GroupTreeEntry with RenderData
     * 
     * @param rd the RenderData
     */
    public GroupTreeEntry(RenderData rd) {
        super("grouptree");
        this.groupTree = rd.getGroupTree();
    }

    /**
     * Get the complete group tree.
     * 
     * @return a byte array which represents the complete group tree.
     */
    public final byte[] getGroupTree() {
        return this.groupTree;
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
        // Raw bytes with no length prefix, so readFrom has to read to the end of the zip entry.
        out.write(groupTree);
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
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        copier = new StreamCopier(in, baos);
        // Reads until the entry ends, or until ten reads have returned no data.
        copier.copy();
        groupTree = baos.toByteArray();
    }
}
