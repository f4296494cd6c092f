package com.inet.viewer.archive;

import com.inet.viewer.Loader;
import com.inet.viewer.ViewerException;

/**
 * Scans page bytes only to collect the version, error, prompt flag and highest font group. Other tokens
 * are ignored.
 */
final class ArchiveTokenLoader extends Loader {

    private String         version      = null;
    private ViewerException error        = null;
    private boolean        prompts      = false;
    private boolean        tokensRead   = false;
    private int            maxFontGroup = -1;

    /**
     * Create the TokenLoader for an byte array
     * 
     * @param byteArray The byte array to load
     */
    ArchiveTokenLoader(byte[] byteArray) {
        super();
        // data is the inherited buffer that Loader parses.
        data = byteArray;
    }

    /**
     * Reads the tokens fom byte array
     */
    protected final void readTokens() {
        // Every getter throws until this has been called.
        tokensRead = true;
        super.readTokens();
    }

    /**
     * {@inheritDoc}
     */
    protected final boolean load(int token) {
        switch (token) {
            case 10:
                // oldOffset + tokenSize is where this token ends. Records are read until offset
                // reaches it.
                int tokenEnd = oldOffset + tokenSize;
                while (offset < tokenEnd) {
                    readInt(); // contentID (not used)
                    int length = readInt();
                    // length counts the bytes after the length field. Jumping to oldPos + length
                    // skips unread fields, e.g. length 40 read at offset 100 puts the next record
                    // at 140.
                    int oldPos = offset;

                    readString(); // family (not used)
                    readInt(); // style (not used)
                    readInt(); // size (not used)
                    int fontGroup = readInt();
                    int glyphIndex = readInt();

                    // Only embedded fonts, with positive group and index, count.
                    if (fontGroup > 0 && glyphIndex > 0) {
                        maxFontGroup = Math.max(maxFontGroup, fontGroup);
                    }

                    offset = oldPos + length;
                }
                break;
            case 0:
                version = readString();
                break;
            case 1:
                error = readError();
                // false stops the loader, so later tokens on this page are not read.
                return false; // no reason to continue
            case 80:
                // Each prompt token overwrites the flag. The last one on the page decides.
                prompts = (readPrompts() != null);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Returns the CCVersion of the data.
     * 
     * @return the ccversion
     */
    final String getVersion() {
        if (!tokensRead) {
            throw new IllegalStateException("must first call readTokens()");
        }
        return version;
    }

    /**
     * Returns the Error of the data.
     * 
     * @return the error or null
     */
    final ViewerException getError() {
        if (!tokensRead) {
            throw new IllegalStateException("must first call readTokens()");
        }
        return error;
    }

    /**
     * Indicates the presence of prompts in the data.
     * 
     * @return true if prompts found
     */
    final boolean hasPrompts() {
        if (!tokensRead) {
            throw new IllegalStateException("must first call readTokens()");
        }
        return prompts;
    }

    /**
     * get the highest font group of the embedded fonts
     * 
     * @return the highest font group, or -1 for none
     */
    final int getMaxFontGroup() {
        if (!tokensRead) {
            throw new IllegalStateException("must first call readTokens()");
        }
        return maxFontGroup;
    }

}
