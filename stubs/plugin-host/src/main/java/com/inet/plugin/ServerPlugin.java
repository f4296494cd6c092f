// Stands in for the host's ServerPlugin: the entry class of a plug-in. The host creates it and
// calls registerExtension, registerHelp and init in this order.
package com.inet.plugin;

public interface ServerPlugin
{
    void registerExtension( ServerPluginManager spm );

    void registerHelp( HelpProviderContainer helpContainer );

    void init( ServerPluginManager spm );

    void reset();

    void restart();
}
