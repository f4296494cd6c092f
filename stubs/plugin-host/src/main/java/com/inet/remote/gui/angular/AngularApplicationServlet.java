// Stands in for the host's AngularApplicationServlet: the base of a plug-in servlet that delivers
// a page of the web interface.
package com.inet.remote.gui.angular;

import com.inet.http.PluginServlet;

public abstract class AngularApplicationServlet implements PluginServlet
{
}
