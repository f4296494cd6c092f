package com.inet.viewer.archive;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 *  abstract Method to write and read ArchiveEntries.
 */
public abstract class ArchiveEntry {
    /**
     * The zip entry name, which is also the key in ArchiveRenderData.entries.
     */
    private final String name;

    /**
     * do not use this Constructor.
     */
    @SuppressWarnings("unused") // see below
    private ArchiveEntry() {
        this.name = null; // intentional; when this should really be used, the final 'name' attribute will be null.
    }
    /**
     * Create an ArchiveEntry with specified name.
     * Subclasses must use this one.
     * 
     * @param name the name of the ArchiveEntry
     */
    protected ArchiveEntry(String name) {
        this.name = name;
    }

    /**
     * Returns the name of the ArchiveEntry
     * 
     * @return the name
     */
    public final String getName() {
        return name;
    }

    /**
     * This method writes the data of this ArchiveEntry to a OutputStream.
     * This method is called once when creating and writing a Archive.
     * 
     * @param out The OutputStream to write to.
     * @throws IOException
     */
    public abstract void writeTo(DataOutputStream out) throws IOException;

    /**
     * This method reads the data for this ArchiveEntry from the InputStream.
     * This method is called once when reading a Archive.
     *
     * @param in  The InputStream to read from.
     * @throws IOException
     */
    public abstract void readFrom(DataInputStream in) throws IOException;

    /**
     * Creates ArchiveEntries based on the passed name.
     * @param name the name of the entry
     */
    public static ArchiveEntry createEntry(String name) {
        // These names must match the ones each subclass passes to super. Any other name gives
        // null, which readArchive skips.
        if ("info".equals(name)) {
            return new InfoEntry();
        } else if ("grouptree".equals(name)) {
            return new GroupTreeEntry();
        } else if ("pages".equals(name)) {
            return new PagesEntry();
        } else if ("fonts".equals(name)) {
            return new FontsEntry();
        }
        return null;
    }
}
