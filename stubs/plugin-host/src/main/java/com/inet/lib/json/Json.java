// Stands in for the host's Json: writes maps, collections, strings, numbers, booleans and null
// as JSON text.
package com.inet.lib.json;

import java.util.Collection;
import java.util.Map;

public class Json
{
    /**
     * @param value the value to write
     * @return its JSON text
     */
    public String toJson( Object value )
    {
        StringBuilder json = new StringBuilder();
        write( value, json );
        return json.toString();
    }

    private void write( Object value, StringBuilder json )
    {
        if( value == null || value instanceof Boolean || value instanceof Number )
        {
            json.append( value );
        }
        else if( value instanceof Map )
        {
            json.append( '{' );
            String separator = "";
            for( Map.Entry<?, ?> entry : ((Map<?, ?>)value).entrySet() )
            {
                json.append( separator );
                write( String.valueOf( entry.getKey() ), json );
                json.append( ':' );
                write( entry.getValue(), json );
                separator = ",";
            }
            json.append( '}' );
        }
        else if( value instanceof Collection )
        {
            json.append( '[' );
            String separator = "";
            for( Object item : (Collection<?>)value )
            {
                json.append( separator );
                write( item, json );
                separator = ",";
            }
            json.append( ']' );
        }
        else
        {
            json.append( '"' );
            for( char c : value.toString().toCharArray() )
            {
                if( c == '"' || c == '\\' )
                {
                    json.append( '\\' ).append( c );
                }
                else if( c < 0x20 || c == '<' || c == '>' || c == '&' || c == 0x2028 || c == 0x2029 )
                {
                    json.append( String.format( "\\u%04x", (int)c ) );
                }
                else
                {
                    json.append( c );
                }
            }
            json.append( '"' );
        }
    }
}
