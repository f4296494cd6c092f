/*
 * Holds a response stream and its byte count; URLRenderData treats a negative count as unknown and
 * lowers it as export chunks are read.
 */
package com.inet.viewer;

import java.io.InputStream;

/**
 * Input stream and expected length of a server response.
 */
final class ConnectionState {

    private InputStream stream;
    private int length;
    
    ConnectionState() {}
    
    void setStream( InputStream stream ) {
        this.stream = stream;
    }

    void setLength( int length ) {
        this.length = length;
    }

    InputStream getStream() {
        return stream;
    }

    int getLength() {
        return length;
    }
    
    /**
     * Subtracts from the remaining count, so after n full chunks it holds the original length
     * minus n times the chunk size.
     */
    void decrementLength( int length ) {
        this.length -= length;
    }

}
