// Stands in for the host's ServerPluginManager: the registry of the extensions plug-ins register,
// and which plug-ins are loaded: those the host loaded and those the system property
// "pluginhost.loaded" (comma separated ids) names, read on every question.
package com.inet.plugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ServerPluginManager
{
    private static ServerPluginManager instance;

    private final Set<String> plugins;

    private final Map<Class<?>, List<Object>> extensions = new HashMap<>();

    /**
     * Creates the manager and makes it the one getInstance returns.
     * @param plugins the ids of the plug-ins the host loaded
     */
    public ServerPluginManager( Collection<String> plugins )
    {
        this.plugins = Set.copyOf( plugins );
        instance = this;
    }

    public static ServerPluginManager getInstance()
    {
        return instance;
    }

    public synchronized <T> void register( Class<T> type, T extension )
    {
        extensions.computeIfAbsent( type, key -> new ArrayList<>() ).add( type.cast( extension ) );
    }

    /**
     * @param type the type the extensions were registered as
     * @return the extensions registered as the type, in registration order
     */
    public synchronized <T> List<T> get( Class<T> type )
    {
        List<T> list = new ArrayList<>();
        for( Object extension : extensions.getOrDefault( type, List.of() ) )
        {
            list.add( type.cast( extension ) );
        }
        return list;
    }

    public boolean isPluginLoaded( String id )
    {
        return plugins.contains( id ) || Arrays.asList( System.getProperty( "pluginhost.loaded", "" ).split( "," ) ).contains( id );
    }

    public void runIfPluginLoaded( String id, Runnable runnable )
    {
        if( isPluginLoaded( id ) )
        {
            runnable.run();
        }
    }
}
