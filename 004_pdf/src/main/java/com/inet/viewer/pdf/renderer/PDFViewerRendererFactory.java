/*
 * Registers the PDF viewer in the reporting engine as the renderer "pdfviewer" and acts as its own
 * ToClientCmd. For any export format it reports itself as a viewer. It rewrites the request
 * properties so the report is exported as PDF while the response is HTML, and it supplies a PDF
 * document writer. handle prepares a cache key and report generator, attaches the properties to
 * the request as "reportProps", then lets the wrapped application servlet write the viewer page. A
 * prompt warning is answered with a small JSON flag instead of the default error data.
 */
package com.inet.viewer.pdf.renderer;

import com.inet.lib.json.Json;
import com.inet.remote.gui.angular.AngularApplicationServlet;
import com.inet.report.PromptRequestWarning;
import com.inet.report.PropertiesChecker;
import com.inet.report.ReportException;
import com.inet.report.cache.Cache;
import com.inet.report.cache.ReportCacheKey;
import com.inet.report.renderer.api.RendererFactory;
import com.inet.report.renderer.api.ToClientCmd;
import com.inet.report.renderer.doc.DocumentWriter;
import com.inet.report.renderer.pdf.PDFConfig;
import com.inet.report.renderer.pdf.PDFDocumentWriter;
import com.inet.report.util.EngineUtils;
import com.inet.report.util.SupplierWithException;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * PDFViewerRendererFactory
 * <ul>
 *     <li>Registers PDF renderer in reporting engine</li>
 *     <li>Delivers the PDF viewer application to the client</li>
 * </ul>
 */
public class PDFViewerRendererFactory implements RendererFactory, ToClientCmd
{

    /**
     * Set once in the constructor; handle delegates the actual response to it.
     */
    private AngularApplicationServlet servlet;

    /**
     * @param angularApplicationServlet The servlet that delivers the PDF viewer application
     */
    public PDFViewerRendererFactory( AngularApplicationServlet angularApplicationServlet )
    {
        this.servlet = angularApplicationServlet;
    }

    @Override
    @Nonnull
    public String getExtensionName()
    {
        return "pdfviewer";
    }

    @Override
    @Nonnull
    public String getDisplayName()
    {
        return "PDF Viewer";
    }

    @Override
    public boolean isViewer( String exportFormat )
    {
        // Returns true for every format, including null.
        return true;
    }

    @Override
    @Nonnull
    public String getMimeType()
    {
        return "text/html; charset=utf-8";
    }

    @Override
    public void decodeContentTypeAndFormat( @Nonnull String init, @Nonnull Properties props ) throws ReportException
    {
        // Overwrites any existing values. The init argument is ignored, the report is rendered as
        // PDF (export_fmt) and the response content type is HTML.
        props.put( "init", "pdfviewer" );
        props.put( "export_fmt", "pdf" );
        props.put( "content", "text/html; charset=utf-8" );
     }

    @Override
    @Nullable
    public ToClientCmd getToClientCmd( @Nonnull String exportFormat )
    {
        // The same instance serves every format, so handle below runs for all client commands.
        return this;
    }

    @Override
    @Nullable
    public DocumentWriter getDocumentWriter( @Nonnull String exportFormat )
    {
        // Each call creates a new writer with a default PDFConfig.
        return new PDFDocumentWriter(new PDFConfig());
    }

    @Override
    public void handle( @Nonnull Cache cache, @Nonnull HttpServletRequest request, @Nonnull HttpServletResponse response, @Nonnull OutputStream outputStream,
                        @Nonnull SupplierWithException<ReportCacheKey> supplier, @Nonnull Properties props, @Nullable String exportFormat, @Nullable PropertiesChecker propertiesChecker )
                    throws Exception
    {
        try
        {
            // These checks throw NullPointerException, which the ServletException handler below
            // does not catch.
            Objects.requireNonNull( request );
            Objects.requireNonNull( response );

            // Key and generator are created before the servlet runs, so an exception from either
            // leaves handle before any viewer page is written.
            cache.createKey( props, propertiesChecker, request );
            EngineUtils.createReportGenerator( props, propertiesChecker, Cache.getEngineFactory(), request );
            // The same Properties object that decodeContentTypeAndFormat filled is attached to the
            // request under "reportProps" before delegation.
            request.setAttribute( "reportProps", props );

            servlet.service( request, response );
        }
        catch(ServletException e)
        {
            // Only ServletException is wrapped in IOException; every other exception propagates
            // unchanged.
            throw new IOException( e );
        }
    }

    @Override
    public byte[] getErrorData(Throwable exception, Properties props)
    {
        if(!(exception instanceof PromptRequestWarning))
        {
            // Any exception other than a PromptRequestWarning uses the interface's default error
            // data.
            return RendererFactory.super.getErrorData(exception, props);
        }
        Json json = new Json();
        // A prompt warning yields the JSON object {"needsPrompts":true} as bytes.
        return json.toJson(Map.of("needsPrompts", true)).getBytes();

    }
}
