package com.inet.viewer.pdf;

import com.inet.remote.gui.angular.AngularApplicationServlet;

import jakarta.servlet.ServletConfig;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import javax.annotation.Nonnull;

/**
 * The page of the PDF viewer. It shows the PDF that the request parameter "file" names (a URL),
 * or, when the renderer factory hands it a report's properties (request attribute "reportProps"),
 * that report exported as PDF. The page loads pdf.js and the viewer's client files, which the
 * plugin registers as combined files of "remotegui".
 */
public class PDFViewerServlet extends AngularApplicationServlet
{
    @Override
    public void init( @Nonnull ServletConfig config ) throws ServletException
    {
        // no init required
    }

    @Override
    public void destroy()
    {
        // no destroy required
    }

    @Nonnull
    @Override
    public String getPathSpec()
    {
        return "/pdfviewer";
    }

    @Override
    public void service( @Nonnull HttpServletRequest req, @Nonnull HttpServletResponse res ) throws ServletException, IOException
    {
        String file = req.getParameter( "file" );
        Properties props = (Properties)req.getAttribute( "reportProps" );
        if( props != null )
        {
            // The report's own URL with its properties, asking for the export (export_fmt is pdf)
            // instead of this page.
            StringBuilder url = new StringBuilder( req.getRequestURI() ).append( "?cmd=export" );
            for( String key : props.stringPropertyNames() )
            {
                if( !key.equals( "init" ) && !key.equals( "content" ) && !key.equals( "cmd" ) )
                {
                    url.append( '&' ).append( URLEncoder.encode( key, StandardCharsets.UTF_8 ) ).append( '=' ).append( URLEncoder.encode( props.getProperty( key ), StandardCharsets.UTF_8 ) );
                }
            }
            file = url.toString();
        }
        if( file == null || file.isEmpty() )
        {
            res.sendError( HttpServletResponse.SC_BAD_REQUEST, "No file given." );
            return;
        }
        String files = req.getContextPath() + "/remotegui/";
        res.setContentType( "text/html; charset=utf-8" );
        PrintWriter out = res.getWriter();
        out.println( "<!DOCTYPE html>" );
        out.println( "<html><head><meta charset=\"utf-8\">" );
        out.println( "<title>" + escape( PDFViewerServerPlugin.MSG.getMsg( "pdfviewer.title" ) ) + "</title>" );
        out.println( "<link rel=\"stylesheet\" href=\"" + files + "defaulttheme.css\">" );
        out.println( "<script src=\"" + files + "pdfviewer.app.js\"></script>" );
        out.println( "<script type=\"module\" src=\"" + files + "pdfviewer.dep.mjs\"></script>" );
        out.println( "</head>" );
        out.println( "<body class=\"pdfviewer\" data-file=\"" + escape( file ) + "\" data-files=\"" + escape( files ) + "\" data-wasm=\""
                        + escape( req.getContextPath() + "/pdfviewerwasm/" ) + "\">" );
        out.println( "<div class=\"pdfviewer-details\"></div><div class=\"pdfviewer-pages\"></div>" );
        out.println( "</body></html>" );
    }

    /**
     * @param text plain text
     * @return the text for an HTML attribute or element
     */
    private static String escape( String text )
    {
        return text.replace( "&", "&amp;" ).replace( "<", "&lt;" ).replace( ">", "&gt;" ).replace( "\"", "&quot;" ).replace( "'", "&#39;" );
    }
}
