package com.inet.viewer.archive;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 *  This class is used to copy stuff from an InputStream to an OutputStream
 */
public final class StreamCopier {

    private InputStream input           = null;
    private OutputStream output         = null;

    /**
     *  Initializes a new instance of this class using the specified input and
     *  output streams.
     *
     *  @param input the InputStream to read from.
     *  @param output the OutputStream to write to.
     *
     *  @throws IllegalArgumentException if input or output is <code>null</code>.
     */
    public StreamCopier(InputStream input, OutputStream output) {
        this.input = input;
        this.output = output;

        // Either null argument aborts construction.
        if (this.input == null || this.output == null) {
            throw new IllegalArgumentException("The passed InputStream/OutputStream was null");
        }
    }

    /**
     *  Reads all data from the input stream <code>input</code> and writes
     *  it to the output stream <code>output</code>.
     */
    public final void copy() throws IOException {
        copyBytes(-1L);
    }

    /**
     *  Reads <code>bytes</code> bytes of data from the input stream
     *  <code>input</code> and writes it to the output stream
     *  <code>output</code>.
     *
     *  If <code>bytes</code> is <code>-1</code>, all bytes available in
     *  the input stream are considered.
     *
     *  The method returns, when either <code>bytes</code> bytes were
     *  copied, or when the input stream is exhausted, or when reading
     *  returned no data more than ten times.
     */
    public final void copyBytes(long bytes) throws IOException {
        // -1 means no limit: Long.MAX_VALUE is never counted down to zero in practice.
        long remaining = Long.MAX_VALUE;
        if (bytes != -1L) {
            remaining = bytes;
        }

        // The retry budget covers the whole copy and is not reset after data arrives. Ten empty
        // reads in total, with about 100 ms of sleeping, end the copy.
        int retries = 10;
        // 0x0c00 is 3072 bytes.
        byte[] buffer = new byte[0x0c00];
        do {
            // The last chunk shrinks the buffer so no more than the requested count is read, e.g.
            // 5000 bytes as 3072 then 1928.
            if (remaining < 0x0c00L) {
                buffer = new byte[(int)remaining];
            }
            // first read from the input
            int wantToWrite = input.read(buffer);
            switch (wantToWrite) {
                case -1:
                    // there's no more input available; return
                    return;
                case 0:
                    if (retries == 0) {
                        return;
                    }
                    try {
                        // An interrupt is swallowed here, and the thread's interrupt status is
                        // left cleared.
                        Thread.sleep(10L);
                    } catch (InterruptedException ie) {
                        // ignore
                    }
                    retries--;
                    break;
                default:
                    // there's input available; write it to output
                    output.write(buffer, 0, wantToWrite);
                    // remaining never goes negative, because a read never returns more than the
                    // buffer length.
                    remaining -= wantToWrite;
                    break;
            }
        } while (remaining != 0L);
    }
}
