// Stands in for the host's PluginServlet: a servlet of a plug-in that the host serves at its
// path spec (the path spec and everything below it).
package com.inet.http;

import jakarta.servlet.ServletConfig;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

public interface PluginServlet
{
    void init( ServletConfig config ) throws ServletException;

    void destroy();

    /**
     * @return the path the servlet is served at, e.g. "/pdfviewerwasm"
     */
    String getPathSpec();

    void service( HttpServletRequest req, HttpServletResponse res ) throws ServletException, IOException;
}
