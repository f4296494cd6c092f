// Stands in for the report server's start and plug-in loader: finds the plug-in classes by their
// @PluginInfo in the given class folders or jars, creates them, calls registerExtension,
// registerHelp and init, and serves on 127.0.0.1 each registered PluginServlet at its path spec
// and each combined file as /<application>/<name>.
package pluginhost;

import com.inet.file.CombinedFileDescription;
import com.inet.file.FileCombiner;
import com.inet.file.FileCombiner.CombinedFile;
import com.inet.http.PluginServlet;
import com.inet.plugin.HelpProviderContainer;
import com.inet.plugin.PluginInfo;
import com.inet.plugin.ServerPlugin;
import com.inet.plugin.ServerPluginManager;

import jakarta.servlet.ServletConfig;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import org.eclipse.jetty.ee10.servlet.ServletContextHandler;
import org.eclipse.jetty.ee10.servlet.ServletHolder;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;

public class PluginHost
{
    private final List<ServerPlugin> plugins = new ArrayList<>();

    private final ServerPluginManager spm;

    private final HelpProviderContainer help = new HelpProviderContainer();

    private Server server;

    /**
     * Starts the host: java pluginhost.PluginHost LOCATION...; the port is the system property
     * pluginhost.port (default 8080), the plug-ins that count as loaded besides those found are
     * the system property pluginhost.loaded (comma separated ids).
     */
    public static void main( String[] args ) throws Exception
    {
        if( args.length == 0 )
        {
            System.err.println( "usage: java [-Dpluginhost.port=8080] [-Dpluginhost.loaded=id,...] pluginhost.PluginHost <class folder or jar>..." );
            System.exit( 2 );
        }
        Path[] locations = Stream.of( args ).map( Path::of ).toArray( Path[]::new );
        PluginHost host = new PluginHost( locations );
        host.start( Integer.getInteger( "pluginhost.port", 8080 ) );
        System.out.println( "Plug-in host serving on http://127.0.0.1:" + host.getPort() + "/" );
        host.server.join();
    }

    /**
     * Loads the plug-ins found in the locations and lets them register their parts.
     * @param locations class folders or jars to search for @PluginInfo classes
     * @throws Exception if a location cannot be read or a plug-in cannot be created
     */
    public PluginHost( Path... locations ) throws Exception
    {
        URL[] urls = new URL[locations.length];
        for( int i = 0; i < locations.length; i++ )
        {
            urls[i] = locations[i].toUri().toURL();
        }
        ClassLoader loader = new URLClassLoader( urls, PluginHost.class.getClassLoader() );
        List<String> ids = new ArrayList<>();
        for( Path location : locations )
        {
            for( String className : classNames( location ) )
            {
                Class<?> clazz;
                try
                {
                    clazz = Class.forName( className, false, loader );
                }
                catch( LinkageError | ClassNotFoundException e )
                {
                    continue;
                }
                PluginInfo info = clazz.getAnnotation( PluginInfo.class );
                if( info != null )
                {
                    plugins.add( (ServerPlugin)clazz.getDeclaredConstructor().newInstance() );
                    ids.add( info.id() );
                }
            }
        }
        spm = new ServerPluginManager( ids );
        for( ServerPlugin plugin : plugins )
        {
            plugin.registerExtension( spm );
        }
        for( ServerPlugin plugin : plugins )
        {
            plugin.registerHelp( help );
        }
        for( ServerPlugin plugin : plugins )
        {
            plugin.init( spm );
        }
    }

    private static List<String> classNames( Path location ) throws IOException
    {
        List<String> names = new ArrayList<>();
        if( Files.isDirectory( location ) )
        {
            try( Stream<Path> files = Files.walk( location ) )
            {
                files.map( file -> location.relativize( file ).toString().replace( '\\', '/' ) ).forEach( names::add );
            }
        }
        else
        {
            try( JarFile jar = new JarFile( location.toFile() ) )
            {
                jar.stream().map( entry -> entry.getName() ).forEach( names::add );
            }
        }
        names.removeIf( name -> !name.endsWith( ".class" ) || name.contains( "$" ) );
        names.replaceAll( name -> name.substring( 0, name.length() - 6 ).replace( '/', '.' ) );
        return names;
    }

    public ServerPluginManager getServerPluginManager()
    {
        return spm;
    }

    public HelpProviderContainer getHelp()
    {
        return help;
    }

    /**
     * Serves the registered servlets and combined files on 127.0.0.1.
     * @param port the port, 0 for any free one
     * @throws Exception if the server cannot start
     */
    public void start( int port ) throws Exception
    {
        server = new Server();
        ServerConnector connector = new ServerConnector( server );
        connector.setHost( "127.0.0.1" );
        connector.setPort( port );
        server.addConnector( connector );
        ServletContextHandler context = new ServletContextHandler();
        for( PluginServlet servlet : spm.get( PluginServlet.class ) )
        {
            context.addServlet( new ServletHolder( new HttpServlet()
            {
                @Override
                public void init( ServletConfig config ) throws ServletException
                {
                    super.init( config );
                    servlet.init( config );
                }

                @Override
                protected void service( HttpServletRequest req, HttpServletResponse res ) throws ServletException, IOException
                {
                    servlet.service( req, res );
                }

                @Override
                public void destroy()
                {
                    servlet.destroy();
                }
            } ), servlet.getPathSpec() + "/*" );
        }
        context.addServlet( new ServletHolder( new HttpServlet()
        {
            @Override
            protected void doGet( HttpServletRequest req, HttpServletResponse res ) throws IOException
            {
                String[] path = String.valueOf( req.getPathInfo() ).split( "/" );
                CombinedFile file = path.length != 3 ? null : new FileCombiner( path[1], spm.get( CombinedFileDescription.class ) ).getCombinedFile( path[2] );
                if( file == null )
                {
                    res.sendError( HttpServletResponse.SC_NOT_FOUND );
                    return;
                }
                res.setContentType( file.getContentType() );
                try( InputStream in = file.getStream() )
                {
                    in.transferTo( res.getOutputStream() );
                }
            }
        } ), "/*" );
        server.setHandler( context );
        server.start();
    }

    public int getPort()
    {
        return ((ServerConnector)server.getConnectors()[0]).getLocalPort();
    }

    public void stop() throws Exception
    {
        server.stop();
    }
}
