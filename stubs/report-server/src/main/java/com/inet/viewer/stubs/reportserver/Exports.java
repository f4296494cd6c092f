/*
 * Turns the rows of a Rendering into export bytes, with export choosing the branch by the
 * lower-cased format, and answering null for any other format. Text writes one block per page of
 * rowsPerPage rows: the title and the column header are repeated on each page, and each page after
 * the first begins with the pagebreak option or, without it, the newline. Each text cell is padded
 * to the widest header or cell in the report plus one space, and trailing blanks are trimmed per
 * line; an unknown encoding falls back to UTF-8. CSV writes the header and all rows without pages,
 * ending each line with CRLF and always encoding in UTF-8. A cell that holds the delimiter, the
 * quote or a line feed is wrapped in quotes, with inner quotes doubled, unless the quote option is
 * empty. PDF scales the Rendering's twip positions by 1/20 to points in Helvetica, and HTML packs
 * the index and its pages into the length-prefixed container, naming the index after the text that
 * follows "htm" or "report" when there is none.
 */
package com.inet.viewer.stubs.reportserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;

/**
 * Stands in for the report server's exports of the shown rows: txt, csv (and data), pdf (with
 * Apache PDFBox) and htm in the viewer's container form.
 */
final class Exports {

    /** An export: its content type and bytes. */
    static final class Result {
        final String contentType;
        final byte[] data;

        Result( String contentType, byte[] data ) {
            this.contentType = contentType;
            this.data = data;
        }
    }

    private Exports() {
    }

    /**
     * @param format the export_fmt property
     * @param options the request's properties (delimiter, quotechar, newline, pagebreak, encoding,
     *            layout)
     * @return the export, or null for a format this server does not produce
     */
    static Result export( Rendering r, String format, Map<String, String> options ) throws IOException {
        String fmt = format.toLowerCase();
        if( fmt.equals( "txt" ) ) {
            return new Result( "text/plain", text( r, options ) );
        } else if( fmt.equals( "csv" ) || fmt.equals( "data" ) ) {
            return new Result( "text/comma-separated-values", csv( r, options ).getBytes( StandardCharsets.UTF_8 ) );
        } else if( fmt.equals( "pdf" ) ) {
            return new Result( "application/pdf", pdf( r ) );
        } else if( fmt.startsWith( "htm" ) ) {
            return new Result( "text/html", html( r, format.substring( 3 ), options ) );
        }
        return null;
    }

    private static byte[] text( Rendering r, Map<String, String> options ) {
        String newline = options.getOrDefault( "newline", "\r\n" );
        String pageBreak = options.get( "pagebreak" );
        Charset charset;
        try {
            charset = Charset.forName( options.getOrDefault( "encoding", "UTF-8" ) );
        } catch( RuntimeException e ) {
            charset = StandardCharsets.UTF_8;
        }
        int width = 0;
        for( String column : r.report.columns ) {
            width = Math.max( width, column.length() );
        }
        for( String[] row : r.rows ) {
            for( String cell : row ) {
                width = Math.max( width, cell.length() );
            }
        }
        StringBuilder sb = new StringBuilder();
        for( int page = 1; page <= r.pageCount(); page++ ) {
            if( page > 1 ) {
                sb.append( pageBreak != null ? pageBreak : newline );
            }
            sb.append( r.report.title ).append( newline );
            textLine( sb, r.report.columns, r.report.columns.length, width, newline );
            int first = ( page - 1 ) * r.report.rowsPerPage;
            for( int i = first; i < Math.min( r.rows.size(), first + r.report.rowsPerPage ); i++ ) {
                textLine( sb, r.rows.get( i ), r.report.columns.length, width, newline );
            }
        }
        return sb.toString().getBytes( charset );
    }

    private static void textLine( StringBuilder sb, String[] cells, int columns, int width, String newline ) {
        StringBuilder line = new StringBuilder();
        for( int c = 0; c < columns; c++ ) {
            String cell = ReportFile.cell( cells, c );
            line.append( cell );
            for( int i = cell.length(); i <= width; i++ ) {
                line.append( ' ' );
            }
        }
        sb.append( line.toString().replaceAll( "\\s+$", "" ) ).append( newline );
    }

    private static String csv( Rendering r, Map<String, String> options ) {
        String delimiter = options.getOrDefault( "delimiter", "," );
        String quote = options.getOrDefault( "quotechar", "\"" );
        StringBuilder sb = new StringBuilder();
        csvLine( sb, r.report.columns, r.report.columns.length, delimiter, quote );
        for( String[] row : r.rows ) {
            csvLine( sb, row, r.report.columns.length, delimiter, quote );
        }
        return sb.toString();
    }

    private static void csvLine( StringBuilder sb, String[] cells, int columns, String delimiter, String quote ) {
        for( int c = 0; c < columns; c++ ) {
            if( c > 0 ) {
                sb.append( delimiter );
            }
            String cell = ReportFile.cell( cells, c );
            if( !quote.isEmpty() && ( cell.contains( delimiter ) || cell.contains( quote ) || cell.contains( "\n" ) ) ) {
                cell = quote + cell.replace( quote, quote + quote ) + quote;
            }
            sb.append( cell );
        }
        sb.append( "\r\n" );
    }

    /** One PDF page per report page, at the positions of the page packets. */
    private static byte[] pdf( Rendering r ) throws IOException {
        try( PDDocument doc = new PDDocument() ) {
            PDType1Font font = new PDType1Font( Standard14Fonts.FontName.HELVETICA );
            float scale = 1 / 20f; // twips to points
            float pageHeight = ( r.contentHeight() + 2 * Rendering.MARGIN ) * scale;
            for( int page = 1; page <= r.pageCount(); page++ ) {
                PDPage pdPage = new PDPage( new PDRectangle( Rendering.PAGE_WIDTH * scale, pageHeight ) );
                doc.addPage( pdPage );
                try( PDPageContentStream out = new PDPageContentStream( doc, pdPage ) ) {
                    pdfText( out, font, Rendering.MARGIN * scale, pageHeight - ( Rendering.MARGIN + Rendering.TITLE_Y ) * scale, r.report.title );
                    for( int c = 0; c < r.report.columns.length; c++ ) {
                        pdfText( out, font, r.cellX( c ) * scale, pageHeight - ( Rendering.MARGIN + Rendering.HEADER_Y ) * scale,
                                 r.report.columns[c] );
                    }
                    int first = ( page - 1 ) * r.report.rowsPerPage;
                    for( int i = first; i < Math.min( r.rows.size(), first + r.report.rowsPerPage ); i++ ) {
                        for( int c = 0; c < r.report.columns.length; c++ ) {
                            pdfText( out, font, r.cellX( c ) * scale, pageHeight - r.cellY( i ) * scale,
                                     ReportFile.cell( r.rows.get( i ), c ) );
                        }
                    }
                }
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            doc.save( bytes );
            return bytes.toByteArray();
        }
    }

    private static void pdfText( PDPageContentStream out, PDType1Font font, float x, float y, String text ) throws IOException {
        StringBuilder shown = new StringBuilder();
        for( int i = 0; i < text.length(); i++ ) {
            String ch = text.substring( i, i + 1 );
            try {
                font.encode( ch );
                shown.append( ch );
            } catch( IllegalArgumentException e ) {
                // a character the standard font cannot encode is shown as ?
                shown.append( '?' );
            }
        }
        out.beginText();
        out.setFont( font, Rendering.FONT_SIZE / 20f );
        out.newLineAtOffset( x, y );
        out.showText( shown.toString() );
        out.endText();
    }

    /**
     * The htm container: records of [int32 LE name length][UTF-8 name][int32 LE data length][data],
     * ended by int32 -1. The first file is the report with a link per page; the pages follow as
     * files of the folder beside it. With a layout (single or concat) the first file holds all rows.
     */
    private static byte[] html( Rendering r, String name, Map<String, String> options ) throws IOException {
        String base = name.isEmpty() ? "report" : name;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        boolean onePage = options.get( "layout" ) != null || r.pageCount() == 1;
        StringBuilder index = htmlStart( r );
        if( onePage ) {
            htmlRows( index, r, 0, r.rows.size() );
        } else {
            for( int page = 1; page <= r.pageCount(); page++ ) {
                index.append( "<p><a href=\"" ).append( base ).append( "/page" ).append( page ).append( ".htm\">" ).append( page )
                    .append( "</a></p>\n" );
            }
        }
        record( out, base + ".htm", index.append( "</body></html>\n" ).toString() );
        if( !onePage ) {
            for( int page = 1; page <= r.pageCount(); page++ ) {
                StringBuilder sb = htmlStart( r );
                int first = ( page - 1 ) * r.report.rowsPerPage;
                htmlRows( sb, r, first, Math.min( r.rows.size(), first + r.report.rowsPerPage ) );
                record( out, "page" + page + ".htm", sb.append( "</body></html>\n" ).toString() );
            }
        }
        writeInt32LE( out, -1 );
        return out.toByteArray();
    }

    private static StringBuilder htmlStart( Rendering r ) {
        StringBuilder sb = new StringBuilder( "<html><head><meta charset=\"UTF-8\"><title>" );
        sb.append( escape( r.report.title ) ).append( "</title></head><body>\n<h1>" ).append( escape( r.report.title ) )
            .append( "</h1>\n" );
        return sb;
    }

    private static void htmlRows( StringBuilder sb, Rendering r, int first, int end ) {
        sb.append( "<table>\n<tr>" );
        for( String column : r.report.columns ) {
            sb.append( "<th>" ).append( escape( column ) ).append( "</th>" );
        }
        sb.append( "</tr>\n" );
        for( int i = first; i < end; i++ ) {
            sb.append( "<tr>" );
            for( int c = 0; c < r.report.columns.length; c++ ) {
                String cell = escape( ReportFile.cell( r.rows.get( i ), c ) );
                sb.append( "<td>" ).append( Java2Replies.isUrl( cell ) ? "<a href=\"" + cell + "\">" + cell + "</a>" : cell )
                    .append( "</td>" );
            }
            sb.append( "</tr>\n" );
        }
        sb.append( "</table>\n" );
    }

    private static String escape( String s ) {
        return s.replace( "&", "&amp;" ).replace( "<", "&lt;" ).replace( ">", "&gt;" ).replace( "\"", "&quot;" );
    }

    private static void record( ByteArrayOutputStream out, String name, String content ) throws IOException {
        byte[] n = name.getBytes( StandardCharsets.UTF_8 );
        byte[] d = content.getBytes( StandardCharsets.UTF_8 );
        writeInt32LE( out, n.length );
        out.write( n );
        writeInt32LE( out, d.length );
        out.write( d );
    }

    private static void writeInt32LE( ByteArrayOutputStream out, int v ) {
        out.write( v );
        out.write( v >> 8 );
        out.write( v >> 16 );
        out.write( v >> 24 );
    }
}
