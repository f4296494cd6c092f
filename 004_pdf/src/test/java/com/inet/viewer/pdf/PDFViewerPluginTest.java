/*
 * Starts one PluginHost over the built main and test classes for all tests and talks to it over
 * HTTP on the port it reports. The tests check the viewer page and its client files, and the
 * rendering of a sample PDF in a headless Chromium driven through the DevTools protocol. Further
 * tests check the order of script resources in pdfviewer.app.js, the files the wasm servlet
 * serves, the attachment FileSystemService and the registered help. The system property
 * pluginhost.loaded is shared state: empty for the run, set to helpdesk inside one test and
 * restored afterwards.
 */
package com.inet.viewer.pdf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.inet.remote.gui.angular.filechooser.FileSystemService;

import java.io.File;
import java.io.OutputStream;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.http.WebSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import pluginhost.PluginHost;

/**
 * The plug-in as the stand-in host loads it, without the reporting plug-in.
 */
public class PDFViewerPluginTest
{
    private static PluginHost host;

    @BeforeAll
    static void start() throws Exception
    {
        // Set to empty before the host starts. The attachment test relies on this empty value when
        // it expects the service to decline.
        System.setProperty( "pluginhost.loaded", "" );
        host = new PluginHost( Path.of( "target/classes" ), Path.of( "target/test-classes" ) );
        // The port is not fixed here; get and the Chromium test read the actual one through
        // getPort.
        host.start( 0 );
    }

    @AfterAll
    static void stop() throws Exception
    {
        host.stop();
        System.clearProperty( "pluginhost.loaded" );
    }

    static HttpResponse<String> get( String path ) throws Exception
    {
        // Builds a new client for each call and reads the body as a string; the path must start
        // with /.
        return HttpClient.newHttpClient().send( HttpRequest.newBuilder( URI.create( "http://127.0.0.1:" + host.getPort() + path ) ).build(),
                                                HttpResponse.BodyHandlers.ofString() );
    }

    @Test
    void viewerPageLoadsPdfjsAndClientFiles() throws Exception
    {
        // The file value contains & and a double quote, which the page must write into data-file
        // as &amp; and &quot;.
        HttpResponse<String> page = get( "/pdfviewer?file=" + URLEncoder.encode( "/samplepdf?a=1&b=\"", StandardCharsets.UTF_8 ) );
        assertEquals( 200, page.statusCode() );
        assertTrue( page.body().contains( "data-file=\"/samplepdf?a=1&amp;b=&quot;\"" ), page.body() );
        assertTrue( get( "/remotegui/pdfviewer.dep.mjs" ).body().contains( "GlobalWorkerOptions.workerSrc" ) );
        assertTrue( get( "/remotegui/pdfviewer.app.js" ).body().contains( "pdfviewer.renderer" ) );
        assertTrue( get( "/remotegui/defaulttheme.css" ).body().contains( ".pdfviewer-pages" ) );
        // Without a file parameter the page answers 400.
        assertEquals( 400, get( "/pdfviewer" ).statusCode() );
    }

    @Test
    void viewerShowsPdfPagesInChromium() throws Exception
    {
        // The test is skipped, not failed, where /usr/bin/chromium is not executable.
        Assumptions.assumeTrue( new File( "/usr/bin/chromium" ).canExecute(), "no /usr/bin/chromium" );
        Path profile = Files.createDirectories( Path.of( "target/chromium" ) ).toAbsolutePath();
        Path log = Path.of( "target/chromium.log" );
        // remote-debugging-port=0 makes Chromium write its DevTools address to its output, which
        // goes into the log read below.
        Process chromium = new ProcessBuilder( "/usr/bin/chromium", "--headless", "--no-sandbox", "--disable-gpu", "--remote-debugging-port=0", "--user-data-dir=" + profile,
                                               "http://127.0.0.1:" + host.getPort() + "/pdfviewer?file=/samplepdf" ).redirectErrorStream( true ).redirectOutput( log.toFile() ).start();
        try
        {
            // The page sets data-rendered to the page count when pdf.js has drawn all pages; it is
            // read through the DevTools protocol of the page.
            Matcher devtools = null;
            // Polls the log every 200 ms, for up to 20 s, for the DevTools address. find in the
            // condition must succeed before group(1) is used below.
            for( int i = 0; i < 100 && (devtools == null || !devtools.find()); i++ )
            {
                Thread.sleep( 200 );
                devtools = Pattern.compile( "ws://127.0.0.1:(\\d+)/" ).matcher( Files.readString( log ) );
            }
            String targets = HttpClient.newHttpClient().send( HttpRequest.newBuilder( URI.create( "http://127.0.0.1:" + devtools.group( 1 ) + "/json/list" ) ).build(),
                                                              HttpResponse.BodyHandlers.ofString() ).body();
            // Takes the first page target from the list; its WebSocket URL accepts the protocol
            // commands sent below.
            Matcher page = Pattern.compile( "\"webSocketDebuggerUrl\": \"(ws://[^\"]+/page/[^\"]+)\"" ).matcher( targets );
            assertTrue( page.find(), targets );
            BlockingQueue<String> replies = new LinkedBlockingQueue<>();
            WebSocket socket = HttpClient.newHttpClient().newWebSocketBuilder().buildAsync( URI.create( page.group( 1 ) ), new WebSocket.Listener()
            {
                private final StringBuilder text = new StringBuilder();

                @Override
                public CompletionStage<?> onText( WebSocket webSocket, CharSequence data, boolean last )
                {
                    // Fragments of one message are collected until last, and then the whole reply
                    // is queued.
                    text.append( data );
                    if( last )
                    {
                        replies.add( text.toString() );
                        text.setLength( 0 );
                    }
                    // Asks for the next message; without this request the listener receives
                    // nothing more.
                    webSocket.request( 1 );
                    return null;
                }
            } ).get( 10, TimeUnit.SECONDS );
            String reply = "";
            // Asks up to 60 times, 250 ms apart plus up to 5 s per reply, until data-rendered
            // reads 2, meaning both pages of the sample PDF are drawn.
            for( int i = 0; i < 60 && !reply.contains( "\"value\":\"2\"" ); i++ )
            {
                Thread.sleep( 250 );
                socket.sendText( "{\"id\":" + i + ",\"method\":\"Runtime.evaluate\",\"params\":{\"expression\":\"document.body.getAttribute('data-rendered')\",\"returnByValue\":true}}", true );
                reply = String.valueOf( replies.poll( 5, TimeUnit.SECONDS ) );
            }
            assertTrue( reply.contains( "\"value\":\"2\"" ), reply );
            // in a window narrower than a page, the page starts at the padding and can be scrolled to whole
            socket.sendText( "{\"id\":98,\"method\":\"Emulation.setDeviceMetricsOverride\",\"params\":{\"width\":300,\"height\":600,\"deviceScaleFactor\":1,\"mobile\":false}}", true );
            // Discards the reply to the metrics override, so the next poll gets the answer to id
            // 99.
            replies.poll( 5, TimeUnit.SECONDS );
            socket.sendText( "{\"id\":99,\"method\":\"Runtime.evaluate\",\"params\":{\"expression\":\"document.querySelector('canvas').getBoundingClientRect().left + ' ' + document.documentElement.scrollWidth\"}}", true );
            reply = String.valueOf( replies.poll( 5, TimeUnit.SECONDS ) );
            // In the 300-pixel-wide window the canvas must start 10 pixels from the left, and the
            // document must scroll to a width of 385.
            assertTrue( reply.contains( "\"value\":\"10 385\"" ), reply );
        }
        finally
        {
            // Ends Chromium whatever the outcome, waiting up to 10 s.
            chromium.destroyForcibly().waitFor( 10, TimeUnit.SECONDS );
        }
    }

    @Test
    void appJsCarriesScriptResourcesInPriorityOrder() throws Exception
    {
        String app = get( "/remotegui/pdfviewer.app.js" ).body();
        int early = app.indexOf( "\"early\"" );
        int lateA = app.indexOf( "\"late-a\"" );
        int lateB = app.indexOf( "\"late-b\"" );
        // pdfviewer.start must come first, then the resources early, late-a and late-b in that
        // order.
        assertTrue( app.indexOf( "pdfviewer.start" ) < early && early < lateA && lateA < lateB, app );
        // The file also carries the message texts as key-value pairs.
        assertTrue( app.contains( "\"pdfviewer.pages\":\"{0} pages\"" ) );
    }

    @Test
    void wasmServletServesItsFiveFilesOnly() throws Exception
    {
        Map<String, String> types = Map.of( "openjpeg.wasm", "application/wasm", "qcms_bg.wasm", "application/wasm", "jbig2.wasm", "application/wasm",
                                            "openjpeg_nowasm_fallback.js", "application/javascript;charset=utf-8", "jbig2_nowasm_fallback.js", "application/javascript;charset=utf-8" );
        for( Map.Entry<String, String> file : types.entrySet() )
        {
            HttpResponse<String> res = get( "/pdfviewerwasm/" + file.getKey() );
            assertEquals( 200, res.statusCode(), file.getKey() );
            // Spaces are removed from Content-Type, so a header with a space after the semicolon
            // still matches.
            assertEquals( file.getValue(), res.headers().firstValue( "Content-Type" ).orElse( "" ).replace( " ", "" ), file.getKey() );
            assertFalse( res.body().isEmpty() );
        }
        // quickjs-eval.wasm is in the wasm folder but not named
        for( String other : List.of( "quickjs-eval.wasm", "LICENSE_QCMS", "", "wasm/openjpeg.wasm" ) )
        {
            // The empty name, a file not among the five, a non-wasm file and a subpath must all
            // get 404.
            assertEquals( 404, get( "/pdfviewerwasm/" + other ).statusCode(), other );
        }
    }

    @Test
    void attachmentServiceAnswersOnlyWhileHelpdeskIsLoaded() throws Exception
    {
        List<FileSystemService> services = host.getServerPluginManager().get( FileSystemService.class );
        // Exactly one FileSystemService is registered.
        assertEquals( 1, services.size() );
        FileSystemService attachments = services.get( 0 );
        // With pluginhost.loaded empty, the service takes no attachment path.
        assertFalse( attachments.isResponsible( "attachment:1/a.pdf" ) );
        System.setProperty( "pluginhost.loaded", "helpdesk" );
        try
        {
            assertTrue( attachments.isResponsible( "attachment:1/a.pdf" ) );
            assertFalse( attachments.isResponsible( "file:/a.pdf" ) );
            // A normalized attachment path must still be one the service answers for.
            assertTrue( attachments.isResponsible( attachments.normalizePath( null, "attachment:1/a.pdf" ) ) );
        }
        finally
        {
            // Restored to empty rather than cleared, matching the value set in start.
            System.setProperty( "pluginhost.loaded", "" );
        }
        // Opening a stream for a file URL and writing one byte must not throw; try-with-resources
        // closes the stream.
        try( OutputStream out = attachments.getOutputStream( new URL( "file:/a.pdf" ) ) )
        {
            out.write( 1 );
        }
    }

    @Test
    void helpIsRegistered()
    {
        // The help for reporting must list exactly this one entry, compared by its string form.
        assertEquals( "[javaviewer (4186)]", host.getHelp().get( "reporting" ).toString() );
    }
}
