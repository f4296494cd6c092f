package com.inet.viewer.stubs.reportserver;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the report server's prompt handling: tells whether a cell matches a prompt answer
 * in the value text the viewer sends (TypedValue.getValueText: 12.0, true, 'text', Date(y,m,d),
 * Time(h,m,s), DateTime(y,m,d,h,m,s); RangeItem: "a to b" with _ marking an excluded end;
 * ListNode: [a,b]).
 */
final class PromptValues {

    private static final Pattern RANGE = Pattern.compile( "(^|\\s)(_?)to(_?)(\\s|$)" );

    private static final Pattern CALL = Pattern.compile( "(Date|Time|DateTime)\\(([-\\d,\\s]*)\\)" );

    private PromptValues() {
    }

    /**
     * @param answer the value text of a prompt answer; empty text and [] restrict nothing
     * @param cell the cell text
     * @return whether the cell matches one of the answered values or ranges
     */
    static boolean matches( String answer, String cell ) {
        String text = answer.trim();
        if( text.startsWith( "formula:" ) ) {
            text = text.substring( "formula:".length() ).trim();
        }
        if( text.isEmpty() || text.equals( "[]" ) ) {
            return true;
        }
        List<String> items = new ArrayList<>();
        if( text.startsWith( "[" ) && text.endsWith( "]" ) ) {
            items.addAll( splitList( text.substring( 1, text.length() - 1 ) ) );
        } else {
            items.add( text );
        }
        for( String item : items ) {
            if( matchesItem( item, cell ) ) {
                return true;
            }
        }
        return false;
    }

    private static boolean matchesItem( String item, String cell ) {
        Matcher m = RANGE.matcher( mask( item ) );
        if( !m.find() ) {
            Comparable value = literal( item.trim() );
            Comparable cellValue = convert( cell, value );
            return cellValue != null && cellValue.compareTo( value ) == 0;
        }
        String from = item.substring( 0, m.start() ).trim();
        String to = item.substring( m.end() ).trim();
        Comparable low = bound( from );
        Comparable high = bound( to );
        Comparable cellValue = convert( cell, low != null ? low : high );
        if( cellValue == null ) {
            return false;
        }
        if( low != null ) {
            int c = cellValue.compareTo( low );
            if( c < 0 || ( c == 0 && !m.group( 2 ).isEmpty() ) ) {
                return false;
            }
        }
        if( high != null ) {
            int c = cellValue.compareTo( high );
            if( c > 0 || ( c == 0 && !m.group( 3 ).isEmpty() ) ) {
                return false;
            }
        }
        return true;
    }

    /** An empty bound and the infinity markers '&lt;' and '&gt;' leave the range open. */
    private static Comparable bound( String text ) {
        if( text.isEmpty() || text.equals( "'<'" ) || text.equals( "'>'" ) ) {
            return null;
        }
        return literal( text );
    }

    /** Parses one value text into a String, Double, Boolean or date/time value. */
    private static Comparable literal( String text ) {
        if( text.startsWith( "'" ) && text.endsWith( "'" ) && text.length() >= 2 ) {
            return text.substring( 1, text.length() - 1 ).replace( "''", "'" );
        }
        Matcher m = CALL.matcher( text );
        if( m.matches() ) {
            String[] parts = m.group( 2 ).split( "," );
            int[] n = new int[6];
            for( int i = 0; i < parts.length && i < 6; i++ ) {
                n[i] = Integer.parseInt( parts[i].trim() );
            }
            switch( m.group( 1 ) ) {
                case "Date":
                    return LocalDate.of( n[0], n[1], n[2] );
                case "Time":
                    return LocalTime.of( n[0], n[1], n[2] );
                default:
                    return LocalDateTime.of( n[0], n[1], n[2], n[3], n[4], n[5] );
            }
        }
        if( text.equals( "true" ) || text.equals( "false" ) ) {
            return Boolean.valueOf( text );
        }
        try {
            return Double.valueOf( text );
        } catch( NumberFormatException e ) {
            return text;
        }
    }

    /**
     * Reads a cell as the same kind of value as the answer (dates as yyyy-MM-dd, times as
     * HH:mm[:ss], date-times as yyyy-MM-dd HH:mm[:ss] or with T).
     * @return the value or null if the cell is not of that kind
     */
    private static Comparable convert( String cell, Comparable like ) {
        String text = cell.trim();
        try {
            if( like instanceof Double ) {
                return Double.valueOf( text );
            } else if( like instanceof Boolean ) {
                return Boolean.valueOf( text );
            } else if( like instanceof LocalDate ) {
                return LocalDate.parse( text.length() > 10 ? text.substring( 0, 10 ) : text );
            } else if( like instanceof LocalTime ) {
                return LocalTime.parse( text );
            } else if( like instanceof LocalDateTime ) {
                return text.length() == 10 ? LocalDate.parse( text ).atStartOfDay() : LocalDateTime.parse( text.replace( ' ', 'T' ) );
            }
            return cell;
        } catch( RuntimeException e ) {
            return null;
        }
    }

    /** Splits a list at the commas that are neither quoted nor inside parentheses. */
    private static List<String> splitList( String text ) {
        List<String> items = new ArrayList<>();
        String masked = mask( text );
        int depth = 0, start = 0;
        for( int i = 0; i < masked.length(); i++ ) {
            char c = masked.charAt( i );
            if( c == '(' ) {
                depth++;
            } else if( c == ')' ) {
                depth--;
            } else if( c == ',' && depth == 0 ) {
                items.add( text.substring( start, i ) );
                start = i + 1;
            }
        }
        items.add( text.substring( start ) );
        return items;
    }

    /** Replaces the characters inside quotes by x, so that separators in text are not seen. */
    private static String mask( String text ) {
        StringBuilder sb = new StringBuilder( text );
        boolean quoted = false;
        for( int i = 0; i < sb.length(); i++ ) {
            if( sb.charAt( i ) == '\'' ) {
                quoted = !quoted;
            } else if( quoted ) {
                sb.setCharAt( i, 'x' );
            }
        }
        return sb.toString();
    }
}
