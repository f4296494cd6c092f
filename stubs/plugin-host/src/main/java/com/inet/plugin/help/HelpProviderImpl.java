// Stands in for the host's HelpProviderImpl: a plug-in's help, named by its key and its topic id,
// open to users with the permission (null: to all).
package com.inet.plugin.help;

import com.inet.permissions.Permission;

public class HelpProviderImpl
{
    private final String key;

    private final int topic;

    public HelpProviderImpl( String key, int topic, Permission permission )
    {
        this.key = key;
        this.topic = topic;
    }

    @Override
    public String toString()
    {
        return key + " (" + topic + ")";
    }
}
