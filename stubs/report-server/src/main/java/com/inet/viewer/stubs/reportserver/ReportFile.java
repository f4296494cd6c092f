package com.inet.viewer.stubs.reportserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for a report of the report server: a report made from a plain text file.
 * <pre>
 * #title Sales by city        the report title (optional, else the file name)
 * #prompt City string         a prompt on the column City (types: string, number, currency,
 * #prompt Amount number range     boolean, date, time, datetime; "range" and "multi" allow
 * #prompt Day date multi          ranges and several values)
 * #pagerows 20                rows per page (optional)
 * #embedfont fonts/x.ttf      the report's embedded TrueType font (relative to the server's folder or absolute)
 * City,Name,Amount,Day,Link    the column names
 * Berlin,Anna,12.5,2024-03-01,https://example.org/anna
 * Hamburg,Jens,8,2024-03-02,subreport:details.txt   a link that opens the report file details.txt
 * </pre>
 * Lines starting with # that are no directive are comments. The rows are grouped by the first
 * column, in the order in which its values first appear.
 */
final class ReportFile {

    /** Prompt value types of the viewer's PromptData, by the names used in the file. */
    private static final Map<String, Integer> PROMPT_TYPES = new LinkedHashMap<>();
    static {
        PROMPT_TYPES.put( "number", 6 );
        PROMPT_TYPES.put( "currency", 7 );
        PROMPT_TYPES.put( "boolean", 8 );
        PROMPT_TYPES.put( "date", 9 );
        PROMPT_TYPES.put( "time", 10 );
        PROMPT_TYPES.put( "string", 11 );
        PROMPT_TYPES.put( "datetime", 15 );
    }

    /** A prompt declared by a #prompt line. */
    static final class Prompt {
        final String name;
        final int type;
        final boolean range;
        final boolean multi;

        Prompt( String name, int type, boolean range, boolean multi ) {
            this.name = name;
            this.type = type;
            this.range = range;
            this.multi = multi;
        }
    }

    final String title;
    final List<Prompt> prompts = new ArrayList<>();
    final String[] columns;
    /** All rows, grouped by the first column. */
    final List<String[]> rows = new ArrayList<>();
    final int rowsPerPage;
    /** The TrueType file of a #embedfont line, or null. */
    final String font;
    /** The time this file was read; the timestamp of its rendering. */
    final long timestamp;

    ReportFile( File file, long timestamp ) throws IOException {
        this.timestamp = timestamp;
        String title = file.getName();
        int pageRows = 40;
        String font = null;
        String[] columns = null;
        Map<String, List<String[]>> groups = new LinkedHashMap<>();
        for( String line : Files.readAllLines( file.toPath(), StandardCharsets.UTF_8 ) ) {
            if( line.trim().isEmpty() ) {
                continue;
            }
            if( line.startsWith( "#" ) ) {
                String[] words = line.trim().split( "\\s+" );
                if( words[0].equals( "#title" ) ) {
                    title = line.trim().substring( "#title".length() ).trim();
                } else if( words[0].equals( "#embedfont" ) && words.length > 1 ) {
                    font = line.trim().substring( "#embedfont".length() ).trim();
                } else if( words[0].equals( "#pagerows" ) && words.length > 1 ) {
                    pageRows = Math.max( 1, Integer.parseInt( words[1] ) );
                } else if( words[0].equals( "#prompt" ) && words.length > 2 ) {
                    Integer type = PROMPT_TYPES.get( words[2].toLowerCase() );
                    if( type == null ) {
                        throw new IOException( "Unknown prompt type: " + words[2] );
                    }
                    boolean range = false, multi = false;
                    for( int i = 3; i < words.length; i++ ) {
                        range |= words[i].equalsIgnoreCase( "range" );
                        multi |= words[i].equalsIgnoreCase( "multi" );
                    }
                    prompts.add( new Prompt( words[1], type, range, multi ) );
                }
                continue;
            }
            String[] cells = line.split( ",", -1 );
            for( int i = 0; i < cells.length; i++ ) {
                cells[i] = cells[i].trim();
            }
            if( columns == null ) {
                columns = cells;
            } else {
                groups.computeIfAbsent( cells[0], k -> new ArrayList<>() ).add( cells );
            }
        }
        if( columns == null ) {
            throw new IOException( "The report file has no column line: " + file );
        }
        for( List<String[]> group : groups.values() ) {
            rows.addAll( group );
        }
        this.title = title;
        this.columns = columns;
        this.rowsPerPage = pageRows;
        this.font = font;
    }

    /**
     * @param name a column name, any case
     * @return its index or -1
     */
    int column( String name ) {
        for( int i = 0; i < columns.length; i++ ) {
            if( columns[i].equalsIgnoreCase( name ) ) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The distinct values of a column in row order; the defaults offered for a prompt on it.
     */
    List<String> values( int column ) {
        List<String> values = new ArrayList<>();
        for( String[] row : rows ) {
            if( column >= 0 && column < row.length && !values.contains( row[column] ) ) {
                values.add( row[column] );
            }
        }
        return values;
    }

    /**
     * @param row a row
     * @param i a column index
     * @return the cell, or an empty text for a short row
     */
    static String cell( String[] row, int i ) {
        return i < row.length ? row[i] : "";
    }
}
