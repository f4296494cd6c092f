/*
 * Serves a fixed list of pdf.js WebAssembly binaries and their JavaScript fallbacks from the
 * classpath under /pdfviewerwasm. The constructor turns the pdf.js version into a resource folder.
 * service strips one leading slash from the path info, answers 404 for names outside the list or
 * missing from the classpath, and streams the bytes with a content type chosen by extension and a
 * one-year immutable cache header.
 */
package com.inet.viewer.pdf;

import com.inet.http.PluginServlet;

import jakarta.servlet.ServletConfig;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;

import javax.annotation.Nonnull;

/**
 * Serves the WebAssembly binaries and JS fallbacks from pdf.js at runtime.
 * Files are read directly from the pdfjs-dist resources and written to the response as raw bytes.
 * Only the known WASM and fallback files are delivered.
 */
public class PDFViewerWasmServlet implements PluginServlet
{
    /**
     * A request is served only if its file name equals one of these five entries exactly; no other
     * name is ever joined to the prefix.
     */
    private static final Set<String> WASM_FILES = Set.of( "openjpeg.wasm", "qcms_bg.wasm", "openjpeg_nowasm_fallback.js", "jbig2.wasm", "jbig2_nowasm_fallback.js" );
    private final String resourcePrefix;

    PDFViewerWasmServlet( @Nonnull String pdfjsVersion )
    {
        // For example, "6.1.200" yields the folder
        // "/META-INF/resources/webjars/pdfjs-dist/6.1.200/wasm/".
        this.resourcePrefix = "/META-INF/resources/webjars/pdfjs-dist/" + pdfjsVersion + "/wasm/";
    }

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
        return "/pdfviewerwasm";
    }

    @Override
    public void service( @Nonnull HttpServletRequest req, @Nonnull HttpServletResponse res ) throws ServletException, IOException
    {
        String path = req.getPathInfo();
        // A request to /pdfviewerwasm itself has no path info; the empty name is not in the list
        // and gets 404.
        if( path == null )
        {
            path = "";
        }
        // Strip leading slash
        String filename = path.startsWith( "/" ) ? path.substring( 1 ) : path;
        if( !WASM_FILES.contains( filename ) )
        {
            res.sendError( HttpServletResponse.SC_NOT_FOUND );
            return;
        }
        String resource = resourcePrefix + filename;
        try (InputStream is = PDFViewerWasmServlet.class.getResourceAsStream( resource ))
        {
            // A listed name that is absent from the classpath also ends with 404.
            if( is == null )
            {
                res.sendError( HttpServletResponse.SC_NOT_FOUND );
                return;
            }
            String contentType = filename.endsWith( ".wasm" ) ? "application/wasm" : "application/javascript; charset=utf-8";
            res.setContentType( contentType );
            // max-age of 31536000 seconds is 365 days.
            res.setHeader( "Cache-Control", "public, max-age=31536000, immutable" );
            OutputStream out = res.getOutputStream();
            // Copies in 8 KB chunks; the input stream is closed by try-with-resources, and the
            // response stream is only flushed.
            byte[] buffer = new byte[8192];
            int n;
            while( (n = is.read( buffer )) != -1 )
            {
                out.write( buffer, 0, n );
            }
            out.flush();
        }
    }
}
