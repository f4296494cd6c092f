package com.inet.viewer.stubs.reportserver;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import com.inet.viewer.archive.search.ByteWriter;

/**
 * Stands in for the report server's answers to the viewer's request form viewer=java2 (the 002
 * Swing viewer's URLRenderData): page packets, page count, group tree, prompts, search and ping.
 */
final class Java2Replies {

    static final String SERVER_VERSION = "stand-in report server 1.0";

    /** The formats Exports produces, and the archive forms the viewer saves from the pages. */
    static final List<String> FORMATS = Arrays.asList( "pdf", "csv", "htm", "txt", "jra", "jar" );

    /** A cell "subreport:file" is an on-demand subreport link (type 0) to the report file named after it. */
    static final String SUBREPORT = "subreport:";

    /** The matching cells after which a search answer stops at the end of the page; the viewer's Continue goes on. */
    static final int SEARCH_LIMIT = 10;

    /** Report options: print allowed, copy allowed, group tree shown. */
    static final int FLAGS = 0x02 | 0x04 | 0x10;

    private Java2Replies() {
    }

    /**
     * The packet of one page: version, report options, page info, the font, the draw colour, then
     * the title, the column names, a line under them, the page's rows as text with links for URLs,
     * and a rectangle around the rows.
     */
    static byte[] page( Rendering r, String reportName, int page ) {
        if( page < 1 || page > r.pageCount() ) {
            return Packet.error( "Page " + page + " is out of range 1 to " + r.pageCount(), reportName, "get_pg" );
        }
        Packet packet = new Packet();
        ByteWriter w = new ByteWriter();
        w.writeString( SERVER_VERSION );
        w.writeString( "2.1" );
        packet.token( 0, w );

        w = new ByteWriter();
        w.writeCompressedInt( FLAGS );
        Packet.writeStrings( w, FORMATS );
        w.writeString( r.report.title );
        w.writeString( reportName );
        packet.token( 5, w );

        int m = Rendering.MARGIN;
        w = new ByteWriter();
        for( int v : new int[] { page, Rendering.CONTENT_WIDTH, r.contentHeight(), m, m, m, m, 0 } ) {
            w.writeCompressedInt( v );
        }
        w.writeLong( r.report.timestamp );
        packet.token( 6, w );

        ByteWriter font = new ByteWriter();
        font.writeString( "SansSerif" );
        font.writeCompressedInt( 0 ); // style
        font.writeCompressedInt( Rendering.FONT_SIZE );
        font.writeCompressedInt( r.report.font != null ? 1 : 0 ); // font group 1: the embedded font
        font.writeCompressedInt( r.report.font != null ? 1 : 0 ); // its glyph index
        w = new ByteWriter();
        w.writeCompressedInt( 0 );
        w.writeCompressedInt( font.size() );
        w.write( font.getBuffer(), 0, font.size() );
        packet.token( 10, w );

        w = new ByteWriter();
        w.writeCompressedInt( 0 );
        packet.token( 16, w );
        w = new ByteWriter();
        w.writeInt( 0xFF000000 );
        packet.token( 17, w );

        text( packet, m, m + Rendering.TITLE_Y, Rendering.CONTENT_WIDTH, r.report.title );
        for( int c = 0; c < r.report.columns.length; c++ ) {
            text( packet, r.cellX( c ), m + Rendering.HEADER_Y, r.columnWidth() - 120, r.report.columns[c] );
        }
        int lineY = m + Rendering.ROWS_TOP - 60;
        packet.token( 32, ints( m, lineY, m + Rendering.CONTENT_WIDTH, lineY ) );

        int first = ( page - 1 ) * r.report.rowsPerPage;
        int end = Math.min( r.rows.size(), first + r.report.rowsPerPage );
        for( int i = first; i < end; i++ ) {
            String[] row = r.rows.get( i );
            for( int c = 0; c < r.report.columns.length; c++ ) {
                String cell = ReportFile.cell( row, c );
                if( cell.isEmpty() ) {
                    continue;
                }
                text( packet, r.cellX( c ), r.cellY( i ), r.columnWidth() - 120, cell );
                if( isUrl( cell ) ) {
                    w = ints( r.cellX( c ), r.rowTop( i ), r.columnWidth() - 120, Rendering.ROW_HEIGHT, 1 );
                    w.writeString( urlEncode( cell ) );
                    w.writeString( cell );
                    packet.token( 29, w );
                } else if( cell.startsWith( SUBREPORT ) ) {
                    w = ints( r.cellX( c ), r.rowTop( i ), r.columnWidth() - 120, Rendering.ROW_HEIGHT, 0 );
                    w.writeString( urlEncode( cell.substring( SUBREPORT.length() ) ) );
                    w.writeString( cell.substring( SUBREPORT.length() ) );
                    packet.token( 29, w );
                }
            }
        }
        if( end > first ) {
            packet.token( 33, ints( m, r.rowTop( first ), Rendering.CONTENT_WIDTH, ( end - first ) * Rendering.ROW_HEIGHT ) );
        }
        return packet.toByteArray();
    }

    /** A text token: x, y (baseline), unused, effects * 512 + angle, width, fit, text. */
    private static void text( Packet packet, int x, int y, int width, String text ) {
        ByteWriter w = ints( x, y, 0, 0, width, 0 );
        w.writeString( text );
        packet.token( 31, w );
    }

    private static ByteWriter ints( int... values ) {
        ByteWriter w = new ByteWriter();
        for( int v : values ) {
            w.writeCompressedInt( v );
        }
        return w;
    }

    static boolean isUrl( String cell ) {
        return cell.startsWith( "http://" ) || cell.startsWith( "https://" );
    }

    /** The viewer URL-decodes a link target, so it travels encoded. */
    private static String urlEncode( String s ) {
        try {
            return URLEncoder.encode( s, "UTF-8" );
        } catch( UnsupportedEncodingException e ) {
            throw new IllegalStateException( e );
        }
    }

    /**
     * The answer to a font request (get_pg with export_fmt=font): 52 and 53 the first and last
     * glyph index of the font, 54 not compressed and the TrueType bytes.
     */
    static byte[] font( byte[] trueType ) {
        ByteWriter w = ints( 0, trueType.length );
        w.write( trueType, 0, trueType.length );
        return new Packet().token( 52, ints( 1 ) ).token( 53, ints( 1 ) ).token( 54, w ).toByteArray();
    }

    /** The page count: 4 bytes big-endian, no frame; 0 while prompts are unanswered. */
    static byte[] pageCount( int count ) {
        return new byte[] { (byte)( count >> 24 ), (byte)( count >> 16 ), (byte)( count >> 8 ), (byte)count };
    }

    /**
     * The prompt packet (token 80) for the report's declared prompts; a prompt on a column of
     * strings or numbers offers that column's values.
     */
    static byte[] prompts( ReportFile report ) {
        ByteWriter w = new ByteWriter();
        w.writeCompressedInt( report.prompts.size() );
        for( ReportFile.Prompt p : report.prompts ) {
            List<String> defaults = p.type == 6 || p.type == 7 || p.type == 11 ? report.values( report.column( p.name ) )
                : Collections.<String>emptyList();
            w.writeCompressedInt( 1 );
            w.writeString( p.name );
            w.writeString( "" );
            w.writeString( p.name );
            Packet.writeStrings( w, defaults );
            Packet.writeStrings( w, defaults );
            w.writeCompressedInt( p.type );
            // discrete, range, multiple, allow null, allow edit, read-only
            for( boolean b : new boolean[] { !p.range || p.multi, p.range, p.multi, true, true, false } ) {
                w.writeCompressedInt( b ? 1 : 0 );
            }
            w.writeString( "" ); // label: none
            w.writeString( null ); // min
            w.writeString( null ); // max
            w.writeString( null ); // cascading parent
            w.writeString( p.name ); // display name
        }
        return new Packet().token( 80, w ).toByteArray();
    }

    /**
     * The group tree (token 90): the root, then one node per group. A node: level, type (1 =
     * group), group number, instance prefix, display name, start page, end page, top of its first
     * row on the start page and bottom of its last row on the end page (twips). A drill-down asks
     * for subreport=type=3&amp;instance= prefix + number.
     */
    static byte[] groupTree( Rendering r ) {
        ByteWriter w = new ByteWriter();
        w.writeCompressedInt( r.groups.size() + 1 );
        node( w, 0, 0, 0, "", r.report.title, 1, r.pageCount(), 0, 0 );
        for( Rendering.Group g : r.groups ) {
            node( w, 1, 1, g.number, "g", g.value, r.pageOf( g.first ), r.pageOf( g.last ), r.rowTop( g.first ),
                  r.rowTop( g.last ) + Rendering.ROW_HEIGHT );
        }
        return new Packet().token( 90, w ).toByteArray();
    }

    private static void node( ByteWriter w, int level, int type, int id, String prefix, String name, int startPage, int endPage,
                              int top, int bottom ) {
        ByteWriter n = ints( level, type, id );
        n.writeString( prefix );
        n.writeString( name );
        for( int v : new int[] { startPage, endPage, top, bottom } ) {
            n.writeCompressedInt( v );
        }
        w.writeCompressedInt( 91 );
        w.writeCompressedInt( n.size() );
        w.write( n.getBuffer(), 0, n.size() );
    }

    /**
     * Searches the shown rows from a start page: one token 50 per cell that holds the phrase
     * (page, text before, match, text after, hits with char start, char end and the x, y of the
     * cell's text token), then token 51 (-1: finished, else the page it stopped after, and the
     * rendering's timestamp). It stops after the page on which it reached SEARCH_LIMIT cells.
     * @param flags 1 whole word, 2 match case, 4 regular expression
     */
    static byte[] search( Rendering r, String phrase, int startPage, int flags ) {
        String regex = ( flags & 4 ) != 0 ? phrase : Pattern.quote( phrase );
        if( ( flags & 1 ) != 0 ) {
            regex = "(?<![\\p{L}\\p{N}_])(?:" + regex + ")(?![\\p{L}\\p{N}_])";
        }
        Pattern pattern;
        try {
            pattern = Pattern.compile( regex, ( flags & 2 ) != 0 ? 0 : Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE );
        } catch( PatternSyntaxException e ) {
            return Packet.error( "Invalid regular expression: " + e.getDescription(), null, "search" );
        }
        Packet packet = new Packet();
        int found = 0, stoppedAt = -1;
        for( int i = Math.max( 0, ( startPage - 1 ) * r.report.rowsPerPage ); i < r.rows.size() && stoppedAt < 0; i++ ) {
            String[] row = r.rows.get( i );
            for( int c = 0; c < r.report.columns.length; c++ ) {
                String cell = ReportFile.cell( row, c );
                Matcher m = pattern.matcher( cell );
                List<int[]> hits = new ArrayList<>();
                while( m.find() ) {
                    if( m.end() > m.start() ) {
                        hits.add( new int[] { m.start(), m.end() } );
                    }
                }
                if( hits.isEmpty() ) {
                    continue;
                }
                int[] firstHit = hits.get( 0 );
                ByteWriter w = ints( r.pageOf( i ) );
                w.writeString( cell.substring( 0, firstHit[0] ) );
                w.writeString( cell.substring( firstHit[0], firstHit[1] ) );
                w.writeString( cell.substring( firstHit[1] ) );
                w.writeCompressedInt( hits.size() );
                for( int[] hit : hits ) {
                    for( int v : new int[] { hit[0], hit[1], r.cellX( c ), r.cellY( i ) } ) {
                        w.writeCompressedInt( v );
                    }
                }
                packet.token( 50, w );
                found++;
            }
            if( found >= SEARCH_LIMIT && ( i + 1 ) % r.report.rowsPerPage == 0 && i + 1 < r.rows.size() ) {
                stoppedAt = r.pageOf( i );
            }
        }
        ByteWriter w = ints( stoppedAt );
        w.writeLong( r.report.timestamp );
        return packet.token( 51, w ).toByteArray();
    }

    /** The keep-alive answer: token 120 with 1 while the report is there, 0 when it is not. */
    static byte[] ping( boolean available ) {
        return new Packet().token( 120, ints( available ? 1 : 0 ) ).toByteArray();
    }

    /** An empty packet, the answer to stop. */
    static byte[] empty() {
        return new Packet().toByteArray();
    }
}
