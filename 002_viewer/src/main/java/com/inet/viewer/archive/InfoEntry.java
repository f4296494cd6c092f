package com.inet.viewer.archive;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 *  This ArchiveEntry holds the current ArchiveVersion and the CCVersion used to create the Archive.
 */
public final class InfoEntry extends ArchiveEntry {

    private String                 ccVersion;
    private String                 archiveVersion;

    /**
     * getBytes uses the platform charset. These ASCII letters give three bytes in the usual
     * charsets, and readFrom compares three.
     */
    private final static byte[]    MAGIC = "JRA".getBytes();

    /**
     * Create an empty InfoEntry
     */
    public InfoEntry() {
        super("info");
    }
    /**
     * Create an InfoEntry with specified properties.
     * 
     * @param ccVersion 			The version of the ccviewer.jar.
     * @param archiveVersion		The version of the Archive.
     */
    public InfoEntry(String ccVersion, String archiveVersion) {
        super("info");
        this.ccVersion = ccVersion;
        this.archiveVersion = archiveVersion;
    }

    /**
     * Returns the CCVersion of the ArchiveEntry.
     * 
     * @return ccVersion
     */
    public final String getCcVersion() {
        return ccVersion;
    }

    /**
     * Returns the ArchiveVersion of the ArchiveEntry.
     * 
     * @return archiveVersion
     */
    public final String getArchiveVersion() {
        return archiveVersion;
    }

    /**
     * This method writes the properties of this ArchiveEntry to a OutputStream.
     * This method is called once when creating and writing a Archive.
     *
     *	@param out The OutputStream to write to.
     *
     * {@inheritDoc}
     */
    public final void writeTo(DataOutputStream out) throws IOException {
        // Layout is an int length, the magic bytes, then two modified UTF-8 strings. writeUTF
        // rejects null, so both versions must be set.
        out.writeInt(MAGIC.length);
        out.write(MAGIC);
        out.writeUTF(this.ccVersion);
        out.writeUTF(this.archiveVersion);
        out.flush();
    }

    /**
     * This method reads the properties for this ArchiveEntry from the InputStream.
     * This method is called once when reading a Archive.
     *
     * @param in	The InputStream to read from.
     *
     * {@inheritDoc}
     */
    public final void readFrom(DataInputStream in) throws IOException {
        int count = in.readInt();
        // The length is checked before the array is allocated, so a corrupt count never sizes it.
        if (count != MAGIC.length) {
            throw new IOException("Invalid magic ID");
        }
        byte[] magic = new byte[count];
        in.readFully(magic);
        // Only after the magic matches are the two version strings read.
        if (magic[0] == MAGIC[0] && magic[1] == MAGIC[1] && magic[2] == MAGIC[2]) {
            this.ccVersion = in.readUTF();
            this.archiveVersion = in.readUTF();
            return;
        }
        throw new IOException("Invalid magic ID");

    }
}
