package com.inet.viewer.stubs.reportserver;

import java.util.zip.Adler32;

import com.inet.viewer.archive.search.ByteWriter;

/**
 * Stands in for the report server's packet writer: the frame that the viewer's Loader.readTokens
 * reads. Bytes 1A 'X' 'M' 'L', the total length as a 4-byte big-endian int (header and checksum
 * included), the tokens (varint id, varint body size, body) and the Adler32 of all bytes before
 * it.
 */
final class Packet {

    private final ByteWriter tokens = new ByteWriter();

    /**
     * Appends a token.
     * @param id the token id
     * @param body its body, written with ByteWriter's varints, 4-byte ints and strings
     * @return this packet
     */
    Packet token( int id, ByteWriter body ) {
        tokens.writeCompressedInt( id );
        tokens.writeCompressedInt( body.size() );
        tokens.write( body.getBuffer(), 0, body.size() );
        return this;
    }

    byte[] toByteArray() {
        ByteWriter out = new ByteWriter();
        out.write( new byte[] { 26, 'X', 'M', 'L' } );
        int lengthPos = out.reserveInt();
        out.write( tokens.getBuffer(), 0, tokens.size() );
        out.setIntAt( out.size() + 4, lengthPos );
        Adler32 adler = new Adler32();
        adler.update( out.getBuffer(), 0, out.size() );
        out.writeInt( (int)adler.getValue() );
        return out.toByteArray();
    }

    /** Writes a string array: its count, then the strings. */
    static void writeStrings( ByteWriter out, Iterable<String> strings ) {
        int count = 0;
        for( String s : strings ) {
            count++;
        }
        out.writeCompressedInt( count );
        for( String s : strings ) {
            out.writeString( s );
        }
    }

    /**
     * A packet with an error token: 4-byte code 0 (an error), message, section, file, function,
     * details, varint line, source.
     */
    static byte[] error( String message, String file, String function ) {
        ByteWriter body = new ByteWriter();
        body.writeInt( 0 );
        body.writeString( message );
        body.writeString( null );
        body.writeString( file );
        body.writeString( function );
        body.writeString( null );
        body.writeCompressedInt( 0 );
        body.writeString( null );
        return new Packet().token( 1, body ).toByteArray();
    }
}
