// Stands in for the host's HelpProviderContainer: collects the help providers of the plug-ins
// by group.
package com.inet.plugin;

import com.inet.plugin.help.HelpProviderImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HelpProviderContainer
{
    private final Map<String, List<HelpProviderImpl>> providers = new HashMap<>();

    public void add( HelpProviderImpl provider, String group )
    {
        providers.computeIfAbsent( group, key -> new ArrayList<>() ).add( provider );
    }

    /**
     * @param group the group
     * @return the providers added to the group
     */
    public List<HelpProviderImpl> get( String group )
    {
        return providers.getOrDefault( group, List.of() );
    }
}
