/*
 * Checks the Loader's reading of packets and compressed ints against bytes written by ByteWriter
 * and Packets, and URLRenderData's splitting of a report URL. Each test sets the loader's data
 * field directly before reading.
 */
package com.inet.viewer;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.inet.viewer.archive.search.ByteWriter;

/**
 * The packet reader of the viewer against packets written with the project's own ByteWriter.
 */
class LoaderTest {

    @Test
    void errorTokenCarriesItsFieldsInOrder() {
        ByteWriter body = new ByteWriter();
        body.writeInt( 7 );
        body.writeString( "message" );
        body.writeString( "section" );
        body.writeString( "file" );
        body.writeString( "function" );
        body.writeString( "details" );
        // The line number is the only compressed int in the body. The other fields follow a fixed
        // order, which the asserts below check field by field.
        body.writeCompressedInt( 42 );
        body.writeString( "source" );
        ByteWriter tokens = new ByteWriter();
        Packets.token( tokens, 1, body );
        Loader loader = new Loader();
        loader.data = Packets.packet( tokens );
        ViewerException e = assertThrows( ViewerException.class, loader::readTokens );
        assertEquals( 7, e.errorCode );
        assertEquals( "message", e.getMessage() );
        assertEquals( "section", e.section );
        assertEquals( "file", e.file );
        assertEquals( "function", e.function );
        assertEquals( "details", e.details );
        assertEquals( 42, e.line );
        assertEquals( "source", e.source );
    }

    @Test
    void damagedPacketIsRefused() {
        ByteWriter body = new ByteWriter();
        body.writeString( "server" );
        body.writeString( "2.1" );
        ByteWriter tokens = new ByteWriter();
        Packets.token( tokens, 0, body );
        Loader loader = new Loader();
        loader.data = Packets.packet( tokens );
        // The intact packet must read without error first, so the failure below can only come from
        // the flipped bit.
        loader.readTokens();
        // Byte 10 lies in the tokens, after the 4 magic bytes and the 4-byte length, so the
        // Adler32 that Packets.packet appended no longer matches the bytes.
        loader.data[10] ^= 1;
        assertThrows( ViewerException.class, loader::readTokens );
    }

    @Test
    void compressedIntsReadBackAsWritten() {
        ByteWriter out = new ByteWriter();
        // The pairs 127/128, 16383/16384 and 2097151/2097152 sit on either side of 2^7, 2^14 and
        // 2^21, and -1 adds a negative value.
        int[] values = { -1, 0, 127, 128, 16383, 16384, 2097151, 2097152, 123456789 };
        for( int v : values ) {
            out.writeCompressedInt( v );
        }
        Loader loader = new Loader();
        loader.data = out.toByteArray();
        for( int v : values ) {
            assertEquals( v, loader.readInt() );
        }
    }

    @Test
    void reportUrlIsSplitIntoEndpointAndProperties() {
        URLRenderData data = new URLRenderData( "http://127.0.0.1:8080/report?Report=sales.txt&PromptCity=New%20York" );
        assertEquals( "http://127.0.0.1:8080/report?", data.getReportLocation() );
        assertEquals( "sales.txt", data.getProperties().getProperty( "report" ) );
        assertEquals( "New York", data.getProperties().getProperty( "promptcity" ) );
    }
}
