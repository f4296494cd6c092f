package com.inet.viewer.archive.search;

import com.inet.viewer.RenderData;
import com.inet.viewer.archive.ArchiveRenderData;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.Adler32;

/**
 * Searches the text of the archived pages. The answer has the form of the server's answer to a
 * search request: a packet with one token 50 per match and a closing token 51.
 */
public final class ArchiveSearch
{
    /** number of characters of the page text given before and after a match */
    private static final int CONTEXT = 20;

    private final ArchiveRenderData data;

    public ArchiveSearch( ArchiveRenderData data )
    {
        this.data = data;
    }

    /**
     * Searches the pages from the start page to the last one.
     * @param phrase the search phrase
     * @param startPage the first page to search, 1-based
     * @param flags RenderData.WHOLE_WORD, CASE_SENSITIVE and REGULAR_EXPRESSION
     * @return the packet with the matches
     */
    public final byte[] search( String phrase, int startPage, int flags )
    {
        Pattern pattern = createPattern( phrase, flags );
        ByteWriter out = new ByteWriter();
        out.write( 26 );
        out.write( 'X' );
        out.write( 'M' );
        out.write( 'L' );
        int lengthPos = out.reserveInt();
        long timestamp = 0;
        int count = data.getPageCount();
        for( int page = Math.max( startPage, 1 ); page <= count; page++ )
        {
            PageText pageText = new PageText( data.getPageData( page ) );
            pageText.parse();
            if( pageText.timestamp != 0 )
            {
                timestamp = pageText.timestamp;
            }
            String text = pageText.text.toString();
            Matcher matcher = pattern.matcher( text );
            while( matcher.find() )
            {
                if( matcher.end() > matcher.start() )
                {
                    writeMatch( out, page, pageText, text, matcher.start(), matcher.end() );
                }
            }
        }
        // 51: search end, -1 as the whole report was searched
        out.writeCompressedInt( 51 );
        int start = out.size();
        out.writeCompressedInt( -1 );
        out.writeLong( timestamp );
        out.insertCompressedInt( start, out.size() - start );

        out.setIntAt( out.size() + 4, lengthPos );
        Adler32 adler = new Adler32();
        adler.update( out.getBuffer(), 0, out.size() );
        out.writeInt( ( int )adler.getValue() );
        return out.toByteArray();
    }

    private static Pattern createPattern( String phrase, int flags )
    {
        String regex = ( flags & RenderData.REGULAR_EXPRESSION ) != 0 ? phrase : Pattern.quote( phrase );
        if( ( flags & RenderData.WHOLE_WORD ) != 0 )
        {
            regex = "(?<![\\p{L}\\p{N}_])(?:" + regex + ")(?![\\p{L}\\p{N}_])";
        }
        return Pattern.compile( regex, ( flags & RenderData.CASE_SENSITIVE ) != 0 ? 0
            : Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE );
    }

    /**
     * Writes a token 50 for a match: the page, the text before, the match, the text after, and per
     * text element of the match its part and position.
     */
    private static void writeMatch( ByteWriter out, int page, PageText pageText, String text, int matchStart, int matchEnd )
    {
        out.writeCompressedInt( 50 );
        int start = out.size();
        out.writeCompressedInt( page );
        out.writeString( text.substring( Math.max( 0, matchStart - CONTEXT ), matchStart ) );
        out.writeString( text.substring( matchStart, matchEnd ) );
        out.writeString( text.substring( matchEnd, Math.min( text.length(), matchEnd + CONTEXT ) ) );
        ArrayList parts = new ArrayList();
        for( int i = 0; i < pageText.elements.size(); i++ )
        {
            int[] element = ( int[] )pageText.elements.get( i );
            if( element[0] < matchEnd && element[1] > matchStart )
            {
                parts.add( element );
            }
        }
        out.writeCompressedInt( parts.size() );
        for( int i = 0; i < parts.size(); i++ )
        {
            int[] element = ( int[] )parts.get( i );
            out.writeCompressedInt( Math.max( matchStart, element[0] ) - element[0] );
            out.writeCompressedInt( Math.min( matchEnd, element[1] ) - element[0] );
            out.writeCompressedInt( element[2] );
            out.writeCompressedInt( element[3] );
        }
        out.insertCompressedInt( start, out.size() - start );
    }

    /**
     * The text of a page: the texts of its text tokens (31), joined by a blank, and for each of
     * them its start and end in that text and its x and y.
     */
    private static final class PageText extends BlockParser
    {
        final StringBuilder text = new StringBuilder();

        final ArrayList elements = new ArrayList();

        long timestamp;

        PageText( byte[] page )
        {
            super( page, page.length );
        }

        final void parseRecord( int tag )
        {
            if( tag == 6 )
            {
                // page info: eight ints, then the timestamp of the rendering
                for( int i = 0; i < 8; i++ )
                {
                    reader.readCompressedInt();
                }
                timestamp = reader.readLong();
            }
            else if( tag == 31 )
            {
                int x = reader.readCompressedInt();
                int y = reader.readCompressedInt();
                // unused, effects and angle, width, fit
                for( int i = 0; i < 4; i++ )
                {
                    reader.readCompressedInt();
                }
                String str = reader.readString();
                if( str != null && str.length() > 0 )
                {
                    if( text.length() > 0 )
                    {
                        text.append( ' ' );
                    }
                    elements.add( new int[] { text.length(), text.length() + str.length(), x, y } );
                    text.append( str );
                }
            }
        }
    }
}
