/*
 * Connects a PDF viewer to the report renderer framework. Every export format counts as a viewer,
 * and the request properties are rewritten so the report is exported as PDF while the browser gets
 * an HTML page. The factory also acts as its own client command. In handle it prepares the cache
 * key and report generator from the properties, stores the properties on the request and forwards
 * the request to the Angular servlet given at construction.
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
 * {@link RendererFactory} plugin implementation for the pdfviewer.
 */
public class PDFViewerRendererFactory implements RendererFactory, ToClientCmd {

    /**
     * Servlet that answers every request passed to handle; if it is null, handle fails with a
     * NullPointerException.
     */
    private AngularApplicationServlet servlet;

    /**
     * Creates a new factory object.
     * 
     * @param servlet {@link AngularApplicationServlet} servlet for handling this factory
     */
    public PDFViewerRendererFactory(AngularApplicationServlet servlet) {
        this.servlet = servlet;
    }

    @Override
    @Nonnull
    public String getExtensionName() {
        return "pdfviewer";
    }

    @Override
    @Nonnull
    public String getDisplayName() {
        return "PDF Viewer";
    }

    @Override
    public boolean isViewer(String exportFormat) {
        return true;
    }

    @Override
    @Nonnull
    public String getMimeType() {
        return "text/html; charset=utf-8";
    }

    @Override
    public void decodeContentTypeAndFormat(@Nonnull String exportFormat, @Nonnull Properties props) throws ReportException {
        // Marks the request for viewer initialisation and exports the report data as PDF, while
        // the response itself is declared as UTF-8 HTML.
        props.put("init", "pdfviewer");
        props.put("export_fmt", "pdf");
        props.put("content", "text/html; charset=utf-8");
    }

    @Override
    @Nullable
    public ToClientCmd getToClientCmd(@Nonnull String exportFormat) {
        // The same instance is returned for every format, so handle below serves all of them.
        return this;
    }

    @Override
    @Nullable
    public DocumentWriter getDocumentWriter(@Nonnull String exportFormat) {
        // Builds a fresh writer with default PDF settings on each call, whatever exportFormat is.
        return new PDFDocumentWriter(new PDFConfig());
    }

    @Override
    public void handle(@Nonnull Cache cache, @Nonnull HttpServletRequest request, @Nonnull HttpServletResponse response, @Nonnull OutputStream out, @Nonnull SupplierWithException<ReportCacheKey> reportCacheKey, @Nonnull Properties props, @Nullable String page, @Nullable PropertiesChecker propertiesChecker) throws Exception {
        try {
            Objects.requireNonNull(request);
            Objects.requireNonNull(response);
            cache.createKey(props, propertiesChecker, request);
            EngineUtils.createReportGenerator(props, propertiesChecker, Cache.getEngineFactory(), request);
            // Exposes the rewritten properties to the servlet under the request attribute
            // reportProps.
            request.setAttribute("reportProps", props);
            servlet.service(request, response);
        } catch (ServletException e) {
            // Servlet failures are rethrown wrapped as IOException.
            throw new IOException(e);
        }
    }

    @Override
    public byte @Nullable [] getErrorData(Throwable th, Properties props) {
        // Only PromptRequestWarning gets special handling; any other throwable gets the
        // interface's default error data.
        if (!(th instanceof PromptRequestWarning)) {
            return RendererFactory.super.getErrorData(th, props);
        }
        // Returns the JSON object needsPrompts true, encoded with the platform default charset by
        // getBytes().
        return new Json().toJson(Map.of("needsPrompts", Boolean.TRUE)).getBytes();
    }

}
