package com.inet.viewer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.Adler32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.inet.viewer.archive.search.ByteWriter;

/**
 * Test helper: server packets and report archives written with the project's own ByteWriter.
 */
final class Packets {

    /** Frames the tokens as the server does: magic, total length, tokens, Adler32. */
    static byte[] packet( ByteWriter tokens ) {
        ByteWriter out = new ByteWriter();
        out.write( new byte[] { 26, 'X', 'M', 'L' } );
        out.writeInt( tokens.size() + 12 );
        out.write( tokens.toByteArray() );
        Adler32 adler = new Adler32();
        adler.update( out.toByteArray() );
        out.writeInt( (int)adler.getValue() );
        return out.toByteArray();
    }

    /** Appends a token: id, body size, body. */
    static void token( ByteWriter out, int id, ByteWriter body ) {
        out.writeCompressedInt( id );
        out.writeCompressedInt( body.size() );
        out.write( body.toByteArray() );
    }

    /** A body of compressed ints. */
    static ByteWriter ints( int... values ) {
        ByteWriter body = new ByteWriter();
        for( int v : values ) {
            body.writeCompressedInt( v );
        }
        return body;
    }

    /**
     * A page as the server sends it: version, report options (page 1 only), page info, one font,
     * black colour, a frame rectangle and one text line per row.
     */
    static byte[] reportPage( int number, String title, String... rows ) {
        ByteWriter out = new ByteWriter();
        ByteWriter body = new ByteWriter();
        body.writeString( "test server" );
        body.writeString( "2.1" );
        token( out, 0, body );
        if( number == 1 ) {
            body = ints( 0x18, 0 );
            body.writeString( title );
            body.writeString( "/" + title );
            token( out, 5, body );
        }
        body = ints( number, 11000, 15000, 720, 720, 720, 720, 1 );
        body.writeLong( 1000 );
        token( out, 6, body );
        body = ints( 0 );
        ByteWriter font = new ByteWriter();
        font.writeString( "SansSerif" );
        font.write( ints( 0, 150, 0, 0 ).toByteArray() );
        body.writeCompressedInt( font.size() );
        body.write( font.toByteArray() );
        token( out, 10, body );
        token( out, 16, ints( 0 ) );
        body = new ByteWriter();
        body.writeInt( 0xFF000000 );
        token( out, 17, body );
        token( out, 33, ints( 300, 300, 10000, 14000 ) );
        for( int i = 0; i < rows.length; i++ ) {
            body = ints( 600, 900 + 300 * i, 0, 0, 150, 0 );
            body.writeString( rows[i] );
            token( out, 31, body );
        }
        return packet( out );
    }

    /** A .jra archive with the given pages and group tree reply (may be null). */
    static byte[] archive( byte[] groupTree, byte[]... pages ) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try( ZipOutputStream zip = new ZipOutputStream( bytes ) ) {
            zip.putNextEntry( new ZipEntry( "pages" ) );
            DataOutputStream out = new DataOutputStream( zip );
            out.writeInt( pages.length );
            for( byte[] page : pages ) {
                out.writeInt( page.length );
                out.write( page );
            }
            out.flush();
            if( groupTree != null ) {
                zip.putNextEntry( new ZipEntry( "grouptree" ) );
                zip.write( groupTree );
            }
        }
        return bytes.toByteArray();
    }
}
