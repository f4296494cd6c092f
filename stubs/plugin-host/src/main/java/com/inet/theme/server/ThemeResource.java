// Stands in for the host's ThemeResource: a style sheet (less or css) the theme plug-in compiles
// into an application's theme; this host loads no theme plug-in.
package com.inet.theme.server;

import java.net.URL;

public class ThemeResource
{
    public ThemeResource( int priority, String application, URL resource )
    {
    }
}
