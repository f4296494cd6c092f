/*
 * Limits a Swing file chooser to directories and to files whose lowercased extension is in a set,
 * and builds a description that lists the set. The constructor registers the given extension plus
 * any aliases, and afterwards accept and getDescription read that table. The description is cached
 * until the extensions or the text change.
 */
package com.inet.viewer.exportdlg;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.filechooser.FileFilter;

public final class ExtensionFileFilter extends FileFilter
{
    /**
     * Holds the lowercased extensions as keys. The value is always this filter, and only whether a
     * key is present is checked.
     */
    private Hashtable extensions;

    private String description;

    private String cachedDescription;

    private boolean showExtensions;

    public ExtensionFileFilter( String extension, String desc )
    {
        extensions = null;
        description = null;
        cachedDescription = null;
        showExtensions = true;
        if( extension != null )
        {
            addExtension( extension );
            // An extension that starts with htm also accepts html. One that starts with csv also
            // accepts txt, tab and asc.
            if( extension.startsWith( "htm" ) )
                addExtension( "html" );
            else if( extension.startsWith( "csv" ) )
            {
                addExtension( "txt" );
                addExtension( "tab" );
                addExtension( "asc" );
            }
        }
        if( desc != null )
            setDescription( desc );
    }

    public final boolean accept( File file )
    {
        if( file != null )
        {
            // Directories always pass, so folders stay visible for browsing.
            if( file.isDirectory() )
                return true;
            String extension = getExtension( file );
            if( extension != null && extensions.get( getExtension( file ) ) != null )
                return true;
        }
        return false;
    }

    private static String getExtension( File file )
    {
        String filename;
        int i;
        // A dot at the start, as in ".profile", or at the end gives no extension; "Report.CSV"
        // gives "csv".
        if( file != null && ( ( i = ( filename = file.getName() ).lastIndexOf( '.' ) ) > 0 )
            && i < filename.length() - 1 )
            return filename.substring( i + 1 ).toLowerCase();
        return null;
    }

    private void addExtension( String extension )
    {
        if( extensions == null )
            extensions = new Hashtable( 5 );
        extensions.put( extension.toLowerCase(), this );
        cachedDescription = null;
    }

    public final String getDescription()
    {
        if( cachedDescription == null )
            if( description == null || showExtensions )
            {
                // Example: the description "Web page" with htm and html gives "Web page (.htm,
                // .html)". The order of the extensions follows the Hashtable's key order, not the
                // order they were added.
                cachedDescription = description == null ? "(" : description + " (";
                Enumeration enumeration;
                if( ( enumeration = extensions.keys() ) != null )
                {
                    cachedDescription += "." + (  String  )enumeration.nextElement();
                    while( enumeration.hasMoreElements() )
                        cachedDescription += ", ." + (  String  )enumeration.nextElement();
                }
                cachedDescription += ")";
            }
            else
            {
                cachedDescription = description;
            }
        return cachedDescription;
    }

    private void setDescription( String s )
    {
        description = s;
        cachedDescription = null;
    }
}
