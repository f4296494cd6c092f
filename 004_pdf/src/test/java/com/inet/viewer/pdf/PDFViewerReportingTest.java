/*
 * Starts one plug-in host over target/classes with the system property pluginhost.loaded set to
 * "reporting", shared by both tests and stopped once at the end with the property cleared. The
 * first test takes the only registered RendererFactory and checks three things: it maps the
 * "pdfviewer" format to PDF export, it writes a viewer page that links to an export command
 * carrying the report properties, and it turns a prompt warning and a report error into response
 * bytes. The second test checks over real HTTP that no servlet answers at /pdfviewer.
 */
package com.inet.viewer.pdf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.inet.report.PromptRequestWarning;
import com.inet.report.ReportException;
import com.inet.report.cache.Cache;
import com.inet.report.renderer.api.RendererFactory;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import pluginhost.PluginHost;

/**
 * The plug-in as the stand-in host loads it with the reporting plug-in.
 */
public class PDFViewerReportingTest
{
    private static PluginHost host;

    @BeforeAll
    static void start() throws Exception
    {
        // Set before the host is created and started, and cleared again in stop() so that it does
        // not leak into other test classes in the same JVM.
        System.setProperty( "pluginhost.loaded", "reporting" );
        host = new PluginHost( Path.of( "target/classes" ) );
        // The HTTP test builds its URL from host.getPort(), not from this argument.
        host.start( 0 );
    }

    @AfterAll
    static void stop() throws Exception
    {
        host.stop();
        System.clearProperty( "pluginhost.loaded" );
    }

    @Test
    void rendererFactoryShowsReportInViewerAndAnswersPrompts() throws Exception
    {
        List<RendererFactory> factories = host.getServerPluginManager().get( RendererFactory.class );
        // With reporting loaded, exactly one factory is expected.
        assertEquals( 1, factories.size() );
        RendererFactory factory = factories.get( 0 );
        Properties props = new Properties();
        props.setProperty( "report", "file:sales.rpt" );
        // Writes into props, which the handler below reads again.
        factory.decodeContentTypeAndFormat( "pdfviewer", props );
        assertEquals( "pdf", props.getProperty( "export_fmt" ) );

        HttpServletRequest request = mock( HttpServletRequest.class );
        HttpServletResponse response = mock( HttpServletResponse.class );
        StringWriter page = new StringWriter();
        when( request.getRequestURI() ).thenReturn( "/" );
        when( request.getContextPath() ).thenReturn( "" );
        // thenAnswer hands back the same props instance on every call, so the handler sees
        // export_fmt as decoded above.
        when( request.getAttribute( "reportProps" ) ).thenAnswer( call -> props );
        when( response.getWriter() ).thenReturn( new PrintWriter( page ) );
        factory.getToClientCmd( "pdfviewer" ).handle( new Cache(), request, response, new ByteArrayOutputStream(), () -> null, props, null, null );
        // Inside the HTML attribute the query separator is escaped as &amp;.
        assertTrue( page.toString().contains( "data-file=\"/?cmd=export&amp;" ), page.toString() );
        // The report value is URL-encoded, so "file:sales.rpt" shows up as "file%3Asales.rpt".
        assertTrue( page.toString().contains( "report=file%3Asales.rpt" ) && page.toString().contains( "export_fmt=pdf" ), page.toString() );

        // A PromptRequestWarning yields a JSON flag, while any other ReportException yields just
        // its message text.
        assertEquals( "{\"needsPrompts\":true}", new String( factory.getErrorData( new PromptRequestWarning( "prompts" ), props ), StandardCharsets.UTF_8 ) );
        assertEquals( "broken", new String( factory.getErrorData( new ReportException( "broken" ), props ), StandardCharsets.UTF_8 ) );
    }

    @Test
    void withReportingNoStandaloneViewerServlet() throws Exception
    {
        HttpResponse<String> res = HttpClient.newHttpClient().send( HttpRequest.newBuilder( URI.create( "http://127.0.0.1:" + host.getPort() + "/pdfviewer?file=/x.pdf" ) ).build(),
                                                                    HttpResponse.BodyHandlers.ofString() );
        // A 404 means no standalone viewer servlet is mounted when reporting is loaded.
        assertEquals( 404, res.statusCode() );
    }
}
