package com.inet.viewer.stubs.reportserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stands in for one rendering of a report on the report server: the rows of a report file that a
 * request shows (after its prompt answers and drill-down), laid out in pages and grouped by the
 * first column. Positions are in twips (15 twips = 1 pixel at 100 %).
 */
final class Rendering {

    static final int PAGE_WIDTH = 11906;
    static final int MARGIN = 1134;
    static final int CONTENT_WIDTH = PAGE_WIDTH - 2 * MARGIN;
    static final int FONT_SIZE = 200;
    static final int ROW_HEIGHT = 300;
    /** Baseline of the title and of the column names, and the top of the first row. */
    static final int TITLE_Y = 300, HEADER_Y = 800, ROWS_TOP = 1000;

    /**
     * A group: one value of the first column, its number among all groups of the report (the
     * drill-down instance is g + number) and its shown rows [first, last].
     */
    static final class Group {
        final String value;
        final int number;
        final int first;
        int last;

        Group( String value, int number, int first ) {
            this.value = value;
            this.number = number;
            this.first = first;
            this.last = first;
        }
    }

    final ReportFile report;
    final List<String[]> rows = new ArrayList<>();
    final List<Group> groups = new ArrayList<>();

    /**
     * @param report the report file
     * @param properties the request's properties (lower-case names): prompt answers as prompt0,
     *            prompt1, ... or prompt + name; a drill-down as subreport=type=3&amp;instance=g2
     */
    Rendering( ReportFile report, Map<String, String> properties ) {
        this.report = report;
        String instance = drillDownInstance( properties.get( "subreport" ) );
        List<Group> all = new ArrayList<>();
        for( String[] row : report.rows ) {
            if( all.isEmpty() || !all.get( all.size() - 1 ).value.equals( row[0] ) ) {
                all.add( new Group( row[0], all.size() + 1, 0 ) );
            }
            if( instance != null && !instance.equals( String.valueOf( all.size() ) ) ) {
                continue;
            }
            if( !matchesPrompts( row, properties ) ) {
                continue;
            }
            if( groups.isEmpty() || !groups.get( groups.size() - 1 ).value.equals( row[0] ) ) {
                groups.add( new Group( row[0], all.size(), rows.size() ) );
            }
            groups.get( groups.size() - 1 ).last = rows.size();
            rows.add( row );
        }
    }

    /**
     * The group number named by a drill-down's subreport property (type=3&amp;instance=g2 from the
     * 002 viewer, type=3&amp;instance=2 from the 001 bean), or null.
     */
    static String drillDownInstance( String subreport ) {
        if( subreport == null ) {
            return null;
        }
        for( String part : subreport.split( "&" ) ) {
            if( part.startsWith( "instance=" ) ) {
                return part.substring( "instance=".length() ).replaceAll( "\\D", "" );
            }
        }
        return null;
    }

    private boolean matchesPrompts( String[] row, Map<String, String> properties ) {
        for( int i = 0; i < report.prompts.size(); i++ ) {
            ReportFile.Prompt prompt = report.prompts.get( i );
            String answer = answer( properties, i );
            int column = report.column( prompt.name );
            if( answer != null && column >= 0 && !PromptValues.matches( answer, ReportFile.cell( row, column ) ) ) {
                return false;
            }
        }
        return true;
    }

    /**
     * @return the answer to the i-th prompt, by number or by name, or null
     */
    String answer( Map<String, String> properties, int i ) {
        String answer = properties.get( "prompt" + i );
        return answer != null ? answer : properties.get( "prompt" + report.prompts.get( i ).name.toLowerCase() );
    }

    /** @return true while a declared prompt has no answer */
    boolean hasUnansweredPrompt( Map<String, String> properties ) {
        for( int i = 0; i < report.prompts.size(); i++ ) {
            if( answer( properties, i ) == null ) {
                return true;
            }
        }
        return false;
    }

    int pageCount() {
        return Math.max( 1, ( rows.size() + report.rowsPerPage - 1 ) / report.rowsPerPage );
    }

    int contentHeight() {
        return Math.max( 16838 - 2 * MARGIN, ROWS_TOP + report.rowsPerPage * ROW_HEIGHT + ROW_HEIGHT );
    }

    /** @return the 1-based page of a shown row */
    int pageOf( int row ) {
        return row / report.rowsPerPage + 1;
    }

    /** @return the top of a shown row on its page */
    int rowTop( int row ) {
        return MARGIN + ROWS_TOP + ( row % report.rowsPerPage ) * ROW_HEIGHT;
    }

    int columnWidth() {
        return CONTENT_WIDTH / Math.max( 1, report.columns.length );
    }

    /** @return the x of the text of a column */
    int cellX( int column ) {
        return MARGIN + column * columnWidth() + 60;
    }

    /** @return the baseline of the text of a shown row */
    int cellY( int row ) {
        return rowTop( row ) + 230;
    }
}
