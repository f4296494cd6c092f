/*
 * Tests text search over loaded archives by running SearchTask the way the search view does. page
 * builds one page packet from a page info block and one text token per string, archive wraps pages
 * in an archive and loads it through ArchiveFactory, and search runs a SearchTask against a
 * SearchView stub that records every result and every end call. The results list is cleared and
 * reused by each search call, so a test reads what it needs before searching again. The ends list
 * is never cleared, so end calls from all searches in one test pile up in order.
 */
package com.inet.viewer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.inet.viewer.archive.ArchiveFactory;
import com.inet.viewer.archive.search.ByteWriter;

class ArchiveSearchTest {

    /** A page with its page info (timestamp 77) and one text token per text, side by side. */
    static byte[] page( int number, String... texts ) {
        ByteWriter out = new ByteWriter();
        // Each block is written as a tag, then its body, and the body length is inserted in front
        // of the body once the body is complete.
        out.writeCompressedInt( 6 );
        int start = out.size();
        for( int value : new int[] { number, 9000, 12000, 300, 300, 300, 300, 0 } ) {
            out.writeCompressedInt( value );
        }
        out.writeLong( 77 );
        // The length is taken only after the body is written, because the body's compressed size
        // is not known in advance.
        out.insertCompressedInt( start, out.size() - start );
        for( int i = 0; i < texts.length; i++ ) {
            out.writeCompressedInt( 31 );
            start = out.size();
            // The first value places text i at 100 * (i + 1), so the first text starts at 100 and
            // the second at 200, as the hit offsets asserted below show.
            for( int value : new int[] { 100 * ( i + 1 ), 1000, 0, 0, 1500, 0 } ) {
                out.writeCompressedInt( value );
            }
            out.writeString( texts[i] );
            out.insertCompressedInt( start, out.size() - start );
        }
        return Packets.packet( out );
    }

    /** A .jra with the given pages and group tree reply, loaded as the viewer loads it. */
    static RenderData archive( byte[] groupTree, byte[]... pages ) throws Exception {
        return ArchiveFactory.load( new ByteArrayInputStream( Packets.archive( groupTree, pages ) ) );
    }

    private final List<ResultSummary> results = new ArrayList<>();
    private final List<Long> ends = new ArrayList<>();

    /** Searches like the search view does, through SearchTask, and keeps the results. */
    private List<ResultSummary> search( RenderData data, String phrase, int startPage, int flags ) {
        results.clear();
        new SearchTask( new SearchView() {
            public void addSearchResult( String before, String match, String after, SearchHit[] hits ) {
                results.add( new ResultSummary( before, match, after, hits ) );
            }
            public void endSearch( int page, long time ) {
                // Page and time are packed into one long, page times 1000 plus time, so one list
                // entry holds both. For example, page -1 and time 77 give -923.
                ends.add( page * 1000L + time );
            }
            public void cancelSearch() {}
            public void showError( Throwable e ) {}
            public RenderData getReportData() { return data; }
            public void init( RenderData reportData ) {}
            public void reload() {}
            public String getName() { return null; }
            public Component getComponent() { return null; }
        }, phrase, startPage, flags ).run();
        return results;
    }

    @Test
    void findsPhraseOnItsPageAcrossTextElements() throws Exception {
        RenderData data = archive( null, page( 1, "Invoice 7" ), page( 2, "Net total", "amount due" ), page( 3, "total amount" ) );
        // Without flags the phrase matches regardless of case and may span two text elements. Page
        // 2 matches across "Net total" and "amount due", page 3 matches within one element, and
        // page 1 gives nothing.
        List<ResultSummary> found = search( data, "Total amount", 1, 0 );
        assertEquals( 2, found.size() );
        ResultSummary first = found.get( 0 );
        assertEquals( 2, first.position );
        assertEquals( "total amount", first.match );
        assertEquals( "Net ", first.before );
        assertEquals( " due", first.after );
        SearchHit[] hits = first.parts;
        assertEquals( 2, hits.length );
        // Each hit covers its part of the match within one element. Characters 4 to 9 are "total"
        // in "Net total", at x 100 on page 2.
        assertEquals( List.of( 4, 9, 100, 1000, 2 ), List.of( hits[0].highlightStart, hits[0].highlightEnd, hits[0].startOffset, hits[0].endOffset, hits[0].page ) );
        assertEquals( List.of( 0, 6, 200, 1000, 2 ), List.of( hits[1].highlightStart, hits[1].highlightEnd, hits[1].startOffset, hits[1].endOffset, hits[1].page ) );
        assertEquals( 3, found.get( 1 ).position );
        // the whole archive was searched; the timestamp is that of the pages
        assertEquals( -1000L + 77, ends.get( 0 ) );
        // a continued search starts at its start page
        assertEquals( 1, search( data, "total amount", 3, 0 ).size() );
    }

    @Test
    void searchFlags() throws Exception {
        RenderData data = archive( null, page( 1, "Totals total TOTAL tot-l" ) );
        // "Totals", "total" and "TOTAL" match. Whole word drops "Totals", and case sensitivity
        // then leaves only "total". As plain text the dot matches nothing, and as a case-sensitive
        // regex it matches "total" and "tot-l".
        assertEquals( 3, search( data, "total", 1, 0 ).size() );
        assertEquals( 2, search( data, "total", 1, RenderData.WHOLE_WORD ).size() );
        assertEquals( 1, search( data, "total", 1, RenderData.WHOLE_WORD | RenderData.CASE_SENSITIVE ).size() );
        assertEquals( 0, search( data, "tot.l", 1, 0 ).size() );
        assertEquals( 2, search( data, "tot.l", 1, RenderData.REGULAR_EXPRESSION | RenderData.CASE_SENSITIVE ).size() );
    }
}
