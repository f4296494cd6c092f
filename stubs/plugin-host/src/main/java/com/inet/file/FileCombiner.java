// Stands in for the host's FileCombiner: joins the descriptions of one application and name,
// in priority order, into one file whose parts are resources, messages and runtime data.
package com.inet.file;

import com.inet.classloader.I18nMessages;
import com.inet.lib.json.Json;
import com.inet.logging.LogManager;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TreeMap;

public class FileCombiner
{
    private final String application;

    private final Collection<? extends CombinedFileDescription> descriptions;

    /**
     * @param application the application whose files are combined
     * @param descriptions the registered descriptions, of any application
     */
    public FileCombiner( String application, Collection<? extends CombinedFileDescription> descriptions )
    {
        this.application = application;
        this.descriptions = descriptions;
    }

    /**
     * @param name the file name
     * @return all parts registered under the name, lowest priority first (equal ones in
     *         registration order), or null if none is
     */
    public CombinedFile getCombinedFile( String name )
    {
        List<CombinedFileDescription> found = new ArrayList<>();
        for( CombinedFileDescription description : descriptions )
        {
            if( description.getApplication().equals( application ) && description.getName().equals( name ) )
            {
                found.add( description );
            }
        }
        if( found.isEmpty() )
        {
            return null;
        }
        found.sort( Comparator.comparingInt( CombinedFileDescription::getPriority ) );
        CombinedFile combined = new CombinedFile( found.get( 0 ).getFile().getContentType() );
        for( CombinedFileDescription description : found )
        {
            combined.parts.add( description.getFile()::getStream );
        }
        return combined;
    }

    /**
     * Content that is computed each time the file is requested.
     */
    public interface RuntimeData
    {
        /**
         * @return the content, or null for none
         */
        InputStream getDataStream();
    }

    /**
     * The parts of one file with its content type. Parts are joined with a line break.
     */
    public static class CombinedFile
    {
        private interface Part
        {
            InputStream open() throws IOException;
        }

        private final String contentType;

        private final List<Part> parts = new ArrayList<>();

        public CombinedFile( String contentType, URL... urls )
        {
            this.contentType = contentType;
            for( URL url : urls )
            {
                parts.add( url::openStream );
            }
        }

        public String getContentType()
        {
            return contentType;
        }

        /**
         * @param clazz the class that resolves the path, as Class.getResource does
         * @param path the resource path
         */
        public void add( Class<?> clazz, String path )
        {
            URL url = clazz.getResource( path );
            if( url == null )
            {
                LogManager.getApplicationLogger().error( "Resource not found: " + path + " (of " + clazz.getName() + ")" );
                return;
            }
            parts.add( url::openStream );
        }

        /**
         * Adds the messages as a script that puts them into the object window.i18n.
         * @param messages the messages
         */
        public void addMessages( I18nMessages messages )
        {
            parts.add( () -> {
                ResourceBundle bundle = messages.getBundle();
                Map<String, Object> map = new TreeMap<>();
                for( String key : Collections.list( bundle.getKeys() ) )
                {
                    map.put( key, bundle.getString( key ) );
                }
                String script = "window.i18n = Object.assign( window.i18n || {}, " + new Json().toJson( map ) + " );";
                return new ByteArrayInputStream( script.getBytes( StandardCharsets.UTF_8 ) );
            } );
        }

        public void addRuntimeData( RuntimeData data )
        {
            parts.add( data::getDataStream );
        }

        /**
         * @return the joined content
         * @throws IOException if a part cannot be read
         */
        public InputStream getStream() throws IOException
        {
            List<InputStream> streams = new ArrayList<>();
            for( Part part : parts )
            {
                InputStream in = part.open();
                if( in != null )
                {
                    streams.add( in );
                    streams.add( new ByteArrayInputStream( new byte[] { '\n' } ) );
                }
            }
            return new SequenceInputStream( Collections.enumeration( streams ) );
        }
    }
}
