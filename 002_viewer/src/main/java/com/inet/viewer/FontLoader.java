package com.inet.viewer;

import com.inet.viewer.archive.search.ByteWriter;

import java.awt.Font;
import java.awt.FontFormatException;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

/**
 * Loader class to parse the custom font data.
 * 
 */
public final class FontLoader extends Loader {

    /**
     * Holds the result of the current parseConfig call; load fills it while readTokens runs.
     */
    private FontRun fontConfig;

    protected final boolean load( int id ) {

        switch( id ) {
        case 52: // font start index
            fontConfig.startIndex = readInt();
            break;
        case 53: // font end index
            fontConfig.endIndex = readInt();
            break;

        case 54: // fonts

            boolean isEnreported = false;
            // From protocol version 2.1 on, a boolean flag comes before the font bytes and says
            // whether they are compressed. Older streams carry only the raw bytes.
            if( getProtocolVersion() >= 2.1 ) {
                isEnreported = readBoolean();
            }
            byte[] fontbuffer = readByteArray();

            ByteArrayInputStream in = new ByteArrayInputStream( fontbuffer );
            if( isEnreported ) {
                // the font data is compressed
                in = new ByteArrayInputStream( inflate( in ) );
            }

            try {
                fontConfig.font = Font.createFont( Font.TRUETYPE_FONT, in );
            }
            catch( FontFormatException e ) {
                // The start index is appended so the message tells which font run failed.
                throw new ViewerException(
                        Messages.getString( "error.font.could_not_create_font" ) + " " + fontConfig.startIndex, e ); //$NON-NLS-1$ //$NON-NLS-2$
            }
            catch( IOException e ) {
                throw new ViewerException(
                        Messages.getString( "error.font.could_not_create_font" ) + " " + fontConfig.startIndex, e ); //$NON-NLS-1$ //$NON-NLS-2$
            }

            break;
        }
        // Every id, including the three handled above, is also passed on to super.load.
        return super.load( id );
    }

    /**
     * Parses the font info
     * 
     * @param fontData the font info data
     * @return a FontRun
     */
    public final FontRun parseConfig( byte[] fontData ) {
        // A new FontRun per call keeps the indexes and font of an earlier parse out of this
        // result.
        fontConfig = new FontRun();

        data = fontData;
        // parse stream
        readTokens();

        if( fontConfig.font != null ) {
            return fontConfig;
        }
        // create default font

        fontConfig.font = new Font( "SansSerif", Font.PLAIN, 150 );
        return fontConfig;

    }

    /**
     * Inflates the incoming font bytes.
     * 
     * @param bytes the compressed font bytes
     * @return a byte[] with the inflated font data
     */
    private static byte[] inflate( ByteArrayInputStream bytes ) {

        Inflater inflater = new Inflater();

        byte[] buffer = new byte[80];

        int i;
        ByteWriter out = new ByteWriter();
        try {

            // On any failure the stack trace is printed and the bytes inflated up to that point
            // are returned.
            InflaterInputStream inflaterIn = new InflaterInputStream( bytes, inflater );
            while( true ) {
                i = inflaterIn.read( buffer );
                if( i == -1 )
                    break;
                out.write( buffer, 0, i );

            }
            inflaterIn.close();
        }
        catch( Throwable t ) {
            t.printStackTrace();
        }
        finally {
            inflater.end();
        }
        return out.toByteArray();

    }
}
