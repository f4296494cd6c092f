package com.inet.viewer.stubs.reportserver;

import java.util.List;

import com.inet.viewer.archive.search.ByteWriter;

/**
 * Stands in for the report server's answers to the older request form viewer=java (vfmt=encp) of
 * the 001 ReportViewerBean, as its ReportPageRenderer reads them. A packet: byte 1, three zero
 * bytes, a flag byte (bit 0: fit text to its width), the length of the rest as a 4-byte int, then
 * commands of one byte each with fixed fields: ints and shorts big-endian, strings as a short
 * length (-1 = null) and UTF-16 chars. Positions are twips.
 */
final class JavaReplies {

    private JavaReplies() {
    }

    private static byte[] packet( ByteWriter body ) {
        ByteWriter out = new ByteWriter();
        out.write( new byte[] { 1, 0, 0, 0, 0 } );
        out.writeInt( body.size() );
        out.write( body.getBuffer(), 0, body.size() );
        return out.toByteArray();
    }

    private static void writeShort( ByteWriter w, int v ) {
        w.write( v >> 8 );
        w.write( v );
    }

    private static void writeString( ByteWriter w, String s ) {
        if( s == null ) {
            writeShort( w, -1 );
            return;
        }
        writeShort( w, s.length() );
        for( int i = 0; i < s.length(); i++ ) {
            writeShort( w, s.charAt( i ) );
        }
    }

    private static void writeInts( ByteWriter w, int... values ) {
        for( int v : values ) {
            w.writeInt( v );
        }
    }

    /** An error (command 1): short code 0 (an error), message. */
    static byte[] error( String message ) {
        ByteWriter w = new ByteWriter();
        w.write( 1 );
        writeShort( w, 0 );
        writeString( w, message );
        return packet( w );
    }

    /**
     * A page: page info (5), colours (3: black), fonts (2: one), borders (4: a single line), the
     * title, the column names, a line under them, the rows as text (7) with links (21) for URLs, and
     * a rectangle (9) around the rows. A page beyond the last gives the last page, so that the bean
     * learns the page count.
     */
    static byte[] page( Rendering r, int page ) {
        page = Math.max( 1, Math.min( page, r.pageCount() ) );
        int m = Rendering.MARGIN;
        ByteWriter w = new ByteWriter();
        w.write( 5 );
        writeInts( w, Rendering.CONTENT_WIDTH, r.contentHeight(), m, m, m, m );
        w.write( 0 ); // orientation
        w.writeInt( page - 1 );

        w.write( 3 );
        writeShort( w, 1 );
        w.writeInt( 0 ); // black, as 0x00BBGGRR
        w.write( 2 );
        writeShort( w, 1 );
        writeString( w, "SansSerif" );
        writeShort( w, 0 ); // style
        writeShort( w, Rendering.FONT_SIZE );
        w.writeInt( 0 ); // keep the font name
        w.write( 4 );
        writeShort( w, 1 );
        w.write( new byte[] { 1, 1, 1, 1 } ); // single line left, right, top, bottom
        writeShort( w, 15 );
        writeInts( w, 0, 0 ); // no rounded corners
        w.write( 0 ); // no shadow

        text( w, m, m + Rendering.TITLE_Y, Rendering.CONTENT_WIDTH, r.report.title );
        for( int c = 0; c < r.report.columns.length; c++ ) {
            text( w, r.cellX( c ), m + Rendering.HEADER_Y, r.columnWidth() - 120, r.report.columns[c] );
        }
        int lineY = m + Rendering.ROWS_TOP - 60;
        w.write( 8 );
        writeInts( w, m, lineY, m + Rendering.CONTENT_WIDTH, lineY );
        writeShort( w, 0 );
        writeShort( w, 0 );

        int first = ( page - 1 ) * r.report.rowsPerPage;
        int end = Math.min( r.rows.size(), first + r.report.rowsPerPage );
        for( int i = first; i < end; i++ ) {
            for( int c = 0; c < r.report.columns.length; c++ ) {
                String cell = ReportFile.cell( r.rows.get( i ), c );
                if( cell.isEmpty() ) {
                    continue;
                }
                text( w, r.cellX( c ), r.cellY( i ), r.columnWidth() - 120, cell );
                if( Java2Replies.isUrl( cell ) ) {
                    w.write( 21 );
                    writeInts( w, r.cellX( c ), r.rowTop( i ), r.columnWidth() - 120, Rendering.ROW_HEIGHT );
                    w.write( 1 );
                    writeString( w, cell );
                    writeString( w, "_blank" );
                }
            }
        }
        if( end > first ) {
            w.write( 9 );
            writeInts( w, m, r.rowTop( first ), Rendering.CONTENT_WIDTH, ( end - first ) * Rendering.ROW_HEIGHT );
            writeShort( w, 0 );
            writeShort( w, 0 );
        }
        return packet( w );
    }

    /**
     * Text (7) in its own clip region (6: x, y, width, height, no tooltip; 23 ends it), which the
     * bean's text search reads: x, y (baseline), justification, angle, font, colour, width, maximum
     * width, text.
     */
    private static void text( ByteWriter w, int x, int y, int width, String text ) {
        w.write( 6 );
        writeInts( w, x, y - 230, width, Rendering.ROW_HEIGHT );
        writeString( w, null );
        w.write( 7 );
        writeInts( w, x, y );
        w.write( 0 ); // left
        writeShort( w, 0 );
        writeShort( w, 0 );
        writeShort( w, 0 );
        writeInts( w, width, width );
        w.write( 0 );
        writeString( w, text );
        w.write( 23 );
    }

    /**
     * The prompts (22): per declared prompt its name, description, the value offered (the first
     * value of its column for number, currency and string prompts, as in the viewer=java2 form;
     * none, null, for the other types: the bean presets one by type) and its type.
     */
    static byte[] prompts( ReportFile report ) {
        ByteWriter w = new ByteWriter();
        w.write( 22 );
        writeShort( w, report.prompts.size() );
        for( ReportFile.Prompt p : report.prompts ) {
            List<String> values = report.values( report.column( p.name ) );
            writeString( w, p.name );
            writeString( w, p.name );
            writeString( w, p.type != 6 && p.type != 7 && p.type != 11 ? null : values.isEmpty() ? "" : values.get( 0 ) );
            w.write( p.type );
        }
        return packet( w );
    }

    /**
     * The group tree (30): the root, then one entry per group: level, type (2 = group), instance
     * (the group number), group id and text. The bean appends the group id to the instance of its
     * requests and names a drill-down's view by it, so it is "&amp;group=" and the group number.
     */
    static byte[] groupTree( Rendering r ) {
        ByteWriter w = new ByteWriter();
        w.write( 30 );
        w.writeInt( r.groups.size() + 1 );
        treeEntry( w, 0, 0, 0, "", r.report.title );
        for( Rendering.Group g : r.groups ) {
            treeEntry( w, 1, 2, g.number, "&group=" + g.number, g.value );
        }
        return packet( w );
    }

    private static void treeEntry( ByteWriter w, int level, int type, int instance, String groupId, String text ) {
        w.write( level );
        w.write( type );
        w.writeInt( instance );
        writeString( w, groupId );
        writeString( w, text );
    }

    /**
     * The answer to a click on a group tree entry (31): the group's text, its number, the top and
     * bottom of its rows on its first page (in pixels at 100 %, as the bean marks them on the page
     * it shows), the type asked for (2 jump to the group, 3 open it as a drill-down) and its first
     * page.
     */
    static byte[] groupNode( Rendering r, int type, int number ) {
        for( Rendering.Group g : r.groups ) {
            if( g.number == number ) {
                ByteWriter w = new ByteWriter();
                w.write( 31 );
                writeString( w, g.value );
                int lastOnPage = Math.min( g.last, r.pageOf( g.first ) * r.report.rowsPerPage - 1 );
                writeInts( w, g.number, r.rowTop( g.first ) / 15, ( r.rowTop( lastOnPage ) + Rendering.ROW_HEIGHT ) / 15 );
                w.write( type );
                w.writeInt( r.pageOf( g.first ) );
                return packet( w );
            }
        }
        return error( "No group " + number );
    }
}
