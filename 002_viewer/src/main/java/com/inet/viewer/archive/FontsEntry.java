package com.inet.viewer.archive;

import com.inet.viewer.RenderData;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.Adler32;

/**
 *  This ArchiveEntry holds the fonts of the report.
 */
public final class FontsEntry extends ArchiveEntry {

    /**
     * Null for an instance from the no-arg constructor until readFrom runs.
     */
    private ArrayList fonts;

    /**
     * Create an FontsEntry
     */
    public FontsEntry() {
        super("fonts");
    }

    /**
     * Create an FontsEntry with RenderData
     * 
     * @param rd the RenderData
     * @param maxFonts the maximum number of fonts to read, or -1 for none
     */
    public FontsEntry(RenderData rd, int maxFonts) {
        super("fonts");
        this.fonts = new ArrayList();
        addFonts(rd, maxFonts);
    }

    /**
     * maxFonts bounds the highest 1-based font index fetched, and -1 fetches none. The caller
     * passes the highest font group found in the page tokens.
     */
    private void addFonts(RenderData rd, int maxFonts) {
        if (maxFonts == -1) {
            return;
        }

        long previousAdler = -1;
        byte[] font;
        int index = 1;
        // index++ sits in the condition. The fetch stops at the first null font.
        while (index <= maxFonts && (font = rd.getFontData(index++)) != null) {
            Adler32 adler32 = new Adler32();
            adler32.update(font);

            long currentAdler = adler32.getValue();

            // since fontnames are not available in the RenderData interface we have to
            // guess when all fonts are found
            if (previousAdler != -1 && previousAdler == currentAdler) {
                break;
            }

            this.fonts.add(font);

            previousAdler = currentAdler;
        }
    }

    /**
     * get the Font count in the Archive.
     * 
     * @return the Font count
     */
    public final int getFontCount() {
        return this.fonts.size();
    }

    /**
     * returns a Font from this entry.
     * 
     * @param number the Fontnumber
     * @return a byte array which represents a font. the font can be used in Graphics.
     */
    public final byte[] getFont(int number) {
        // 1-based. 0 or a value above the count throws, so ArchiveRenderData checks the range
        // first.
        return (byte[])this.fonts.get(number - 1);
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
        // Layout is an int count, then per font an int length and its bytes. readFrom expects the
        // same.
        out.writeInt(fonts.size());
        byte[] data;
        for (int i = 0; i < fonts.size(); i++) {
            data = (byte[])fonts.get(i);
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
        fonts = new ArrayList();
        int count = in.readInt();
        int length;
        ByteArrayOutputStream baos;
        byte[] data;
        // Negative counts and lengths are rejected. A truncated entry gives a shorter array rather
        // than an error, since copyBytes stops at end of input.
        if (count < 0) {
            throw new IOException("Invalid font count: " + count);
        }
        for (int i = 0; i < count; i++) {
            length = in.readInt();
            if (length < 0) {
                throw new IOException("Invalid font length: " + length);
            }
            baos = new ByteArrayOutputStream();
            copier = new StreamCopier(in, baos);
            copier.copyBytes(length);
            data = baos.toByteArray();
            this.fonts.add(data);
        }
    }

}
