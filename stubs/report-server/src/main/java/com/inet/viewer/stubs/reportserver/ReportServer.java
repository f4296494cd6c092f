package com.inet.viewer.stubs.reportserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stands in for the report server (the renderer behind a report URL such as
 * http://host:port/?report=file): a small HTTP server on 127.0.0.1 that renders reports from plain
 * text files (see ReportFile) and answers the 002 viewer's requests (viewer=java2, see
 * Java2Replies and Exports) and the older ones of the 001 bean (viewer=java, see JavaReplies).
 * <p>
 * Start: {@code java ... ReportServer [port [folder]]}; the port may also come from the system
 * property reportserver.port (default 9000, 0 picks a free one), the folder that relative report
 * names are read from from reportserver.dir (default: the working folder).
 */
public final class ReportServer {

    /** Content type of every answer that is not an export. */
    static final String PACKET_TYPE = "application/crystalclear";

    private final File folder;
    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    /** The last reading of each report file, by path: its rows and timestamp. */
    private final Map<String, ReportFile> reports = new HashMap<>();

    /**
     * Starts a server.
     * @param port the port on 127.0.0.1, 0 for a free one
     * @param folder the folder that relative report names are read from
     * @throws IOException if the port cannot be bound
     */
    public ReportServer( int port, File folder ) throws IOException {
        this.folder = folder;
        http = HttpServer.create( new InetSocketAddress( "127.0.0.1", port ), 0 );
        http.createContext( "/", this::handle );
        http.setExecutor( executor );
        http.start();
    }

    /** @return the bound port */
    public int getPort() {
        return http.getAddress().getPort();
    }

    /** Stops the server. */
    public void stop() {
        http.stop( 0 );
        executor.shutdownNow();
    }

    public static void main( String[] args ) throws IOException {
        int port = args.length > 0 ? Integer.parseInt( args[0] ) : Integer.getInteger( "reportserver.port", 9000 );
        File folder = new File( args.length > 1 ? args[1] : System.getProperty( "reportserver.dir", "." ) );
        ReportServer server = new ReportServer( port, folder );
        System.out.println( "Report server stand-in at http://127.0.0.1:" + server.getPort() + "/?report=<file> (folder "
            + folder.getAbsolutePath() + ")" );
    }

    private void handle( HttpExchange exchange ) throws IOException {
        try {
            Map<String, String> params = new HashMap<>();
            parse( exchange.getRequestURI().getRawQuery(), params );
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try( InputStream in = exchange.getRequestBody() ) {
                in.transferTo( body );
            }
            parse( body.toString( StandardCharsets.ISO_8859_1 ), params );
            Exports.Result reply = answer( params );
            exchange.getResponseHeaders().set( "Content-Type", reply.contentType );
            exchange.sendResponseHeaders( 200, reply.data.length == 0 ? -1 : reply.data.length );
            try( OutputStream out = exchange.getResponseBody() ) {
                out.write( reply.data );
            }
        } catch( RuntimeException | IOException e ) {
            e.printStackTrace();
            byte[] data = Packet.error( String.valueOf( e ), null, null );
            exchange.getResponseHeaders().set( "Content-Type", PACKET_TYPE );
            exchange.sendResponseHeaders( 200, data.length );
            try( OutputStream out = exchange.getResponseBody() ) {
                out.write( data );
            }
        } finally {
            exchange.close();
        }
    }

    /**
     * Adds the pairs of a query or form body. Names are lower-cased; names and values are
     * URL-decoded and then their character references (&amp;#NNN;, the viewer's form for
     * characters outside ASCII and for &amp;) are replaced.
     */
    static void parse( String query, Map<String, String> params ) {
        if( query == null ) {
            return;
        }
        for( String pair : query.split( "&" ) ) {
            if( pair.isEmpty() ) {
                continue;
            }
            int eq = pair.indexOf( '=' );
            String name = eq < 0 ? pair : pair.substring( 0, eq );
            String value = eq < 0 ? "" : pair.substring( eq + 1 );
            params.put( decode( name ).toLowerCase(), decode( value ) );
        }
    }

    private static String decode( String s ) {
        String text = URLDecoder.decode( s, StandardCharsets.UTF_8 );
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while( i < text.length() ) {
            int semi;
            if( text.startsWith( "&#", i ) && ( semi = text.indexOf( ';', i ) ) > i + 2 && text.substring( i + 2, semi ).matches( "\\d+" ) ) {
                sb.append( (char)Integer.parseInt( text.substring( i + 2, semi ) ) );
                i = semi + 1;
            } else {
                sb.append( text.charAt( i++ ) );
            }
        }
        return sb.toString();
    }

    /** Answers one request by the request form its viewer parameter names. */
    private Exports.Result answer( Map<String, String> params ) throws IOException {
        String viewer = params.get( "viewer" );
        if( "java2".equals( viewer ) ) {
            return answerJava2( params );
        } else if( "java".equals( viewer ) ) {
            return answerJava( params );
        }
        return packet( Packet.error( "Unsupported viewer request form: " + viewer, null, params.get( "cmd" ) ) );
    }

    /** Answers the older request form of the 001 bean (viewer=java): see JavaReplies. */
    private Exports.Result answerJava( Map<String, String> params ) throws IOException {
        String cmd = String.valueOf( params.get( "cmd" ) );
        String name = params.get( "report" );
        ReportFile report;
        try {
            report = load( name, cmd.equals( "rfsh" ) );
        } catch( IOException e ) {
            return packet( JavaReplies.error( name == null ? "No report given (report property missing)" : "Report not found: " + name ) );
        }
        Rendering rendering = new Rendering( report, params );
        boolean unanswered = rendering.hasUnansweredPrompt( params );
        boolean askAgain = cmd.equals( "rfsh" ) && "1".equals( params.get( "promptonrefresh" ) ) && !report.prompts.isEmpty();
        switch( cmd ) {
            case "get_pg":
            case "rfsh":
            case "get_lpg":
                if( unanswered || askAgain ) {
                    return packet( JavaReplies.prompts( report ) );
                }
                return packet( JavaReplies.page( rendering, cmd.equals( "get_lpg" ) ? Integer.MAX_VALUE : intParam( params, "page", 1 ) ) );
            case "get_grouptree":
                String node = params.get( "grouptree" );
                if( node == null ) {
                    return packet( JavaReplies.groupTree( rendering ) );
                }
                String type = node.startsWith( "type=" ) ? node.substring( 5, node.indexOf( '&' ) < 0 ? node.length() : node.indexOf( '&' ) ) : "2";
                String number = Rendering.drillDownInstance( node );
                return packet( JavaReplies.groupNode( rendering, Integer.parseInt( type ), number == null || number.isEmpty() ? -1 : Integer.parseInt( number ) ) );
            case "export":
                String format = String.valueOf( params.get( "export_fmt" ) );
                if( format.matches( "csv[,;]" ) ) { // the bean names the csv delimiter in the format
                    params.put( "delimiter", format.substring( 3 ) );
                    format = "csv";
                }
                Exports.Result result = Exports.export( rendering, format, params );
                return result != null ? result : packet( JavaReplies.error( "Export format not supported: " + format ) );
            default:
                return packet( JavaReplies.error( "Unknown command: " + cmd ) );
        }
    }

    private Exports.Result answerJava2( Map<String, String> params ) throws IOException {
        String cmd = String.valueOf( params.get( "cmd" ) );
        String name = params.containsKey( "subreport_ondemand" ) ? params.get( "subreport_ondemand" ) : params.get( "report" );
        if( cmd.equals( "stop" ) ) {
            return packet( Java2Replies.empty() );
        }
        ReportFile report;
        try {
            report = load( name, cmd.equals( "rfsh" ) );
        } catch( IOException e ) {
            String message = name == null ? "No report given (report property missing)" : "Report not found: " + name;
            if( e.getMessage() != null && !( e instanceof java.nio.file.NoSuchFileException ) ) {
                message = "Report could not be read: " + name + ": " + e.getMessage();
            }
            if( cmd.equals( "get_pg_count" ) ) {
                return packet( message.getBytes( StandardCharsets.UTF_8 ) );
            } else if( cmd.equals( "ping" ) ) {
                return packet( Java2Replies.ping( false ) );
            }
            return packet( Packet.error( message, name, cmd ) );
        }
        Rendering rendering = new Rendering( report, params );
        boolean unanswered = rendering.hasUnansweredPrompt( params );
        boolean askAgain = cmd.equals( "rfsh" ) && "1".equals( params.get( "promptonrefresh" ) ) && !report.prompts.isEmpty();
        switch( cmd ) {
            case "get_pg":
            case "rfsh":
                if( "font".equals( params.get( "export_fmt" ) ) ) {
                    if( report.font == null || intParam( params, "page", 0 ) != 1 ) {
                        return packet( Packet.error( "This report embeds no font group " + params.get( "page" ), name, cmd ) );
                    }
                    File font = new File( report.font ).isAbsolute() ? new File( report.font ) : new File( folder, report.font );
                    return packet( Java2Replies.font( java.nio.file.Files.readAllBytes( font.toPath() ) ) );
                }
                if( unanswered || askAgain ) {
                    return packet( Java2Replies.prompts( report ) );
                }
                return packet( Java2Replies.page( rendering, name, intParam( params, "page", 1 ) ) );
            case "get_pg_count":
                return packet( Java2Replies.pageCount( unanswered ? 0 : rendering.pageCount() ) );
            case "get_grouptree":
                return packet( Java2Replies.groupTree( rendering ) );
            case "search":
                return packet( Java2Replies.search( rendering, String.valueOf( params.get( "phrase" ) ), intParam( params, "page", 1 ),
                                                    intParam( params, "flags", 0 ) ) );
            case "ping":
                return packet( Java2Replies.ping( true ) );
            case "export":
                String format = String.valueOf( params.get( "export_fmt" ) );
                Exports.Result result = Exports.export( rendering, format, params );
                if( result == null ) {
                    return packet( Packet.error( "Export format not supported: " + format, name, cmd ) );
                }
                return result;
            default:
                return packet( Packet.error( "Unknown command: " + cmd, name, cmd ) );
        }
    }

    private static int intParam( Map<String, String> params, String name, int defaultValue ) {
        try {
            return Integer.parseInt( params.get( name ).trim() );
        } catch( RuntimeException e ) {
            return defaultValue;
        }
    }

    private static Exports.Result packet( byte[] data ) {
        return new Exports.Result( PACKET_TYPE, data );
    }

    /**
     * @param name the report property: a file name, relative to the folder
     * @param reread true for a refresh: the file is read again and gets a new, higher timestamp
     */
    private synchronized ReportFile load( String name, boolean reread ) throws IOException {
        if( name == null ) {
            throw new IOException();
        }
        File file = new File( name );
        if( !file.isAbsolute() ) {
            file = new File( folder, name );
        }
        String key = file.getAbsolutePath();
        ReportFile report = reports.get( key );
        if( report == null || reread ) {
            if( !file.isFile() ) {
                throw new java.nio.file.NoSuchFileException( key );
            }
            long timestamp = System.currentTimeMillis();
            if( report != null && timestamp <= report.timestamp ) {
                timestamp = report.timestamp + 1;
            }
            report = new ReportFile( file, timestamp );
            reports.put( key, report );
        }
        return report;
    }
}
