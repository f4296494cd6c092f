/*
 * Publishes the PDF viewer's client resources and servlets to the plugin manager, all from
 * registerExtension, since init, reset and restart do nothing. The pdf.js library, worker and
 * viewer scripts, the application scripts with client messages, the CSS and the HTML templates are
 * each packed into a CombinedFile and registered under the "remotegui" name through a
 * CombinedFileDescription. The application bundle also carries runtime data built from scripts
 * that other plugins register as PDFViewerScriptResource. The WASM servlet and an attachment file
 * system service are always registered. When the reporting plugin is loaded, the viewer servlet is
 * wrapped in a renderer factory; otherwise it is registered directly as a plugin servlet.
 */
package com.inet.viewer.pdf;

import com.inet.classloader.I18nMessages;
import com.inet.file.CombinedFileDescription;
import com.inet.file.FileCombiner;
import com.inet.file.FileCombiner.CombinedFile;
import com.inet.file.FileCombiner.RuntimeData;
import com.inet.http.PluginServlet;
import com.inet.logging.LogManager;
import com.inet.permissions.Permission;
import com.inet.plugin.HelpProviderContainer;
import com.inet.plugin.PluginInfo;
import com.inet.plugin.ServerPlugin;
import com.inet.plugin.ServerPluginManager;
import com.inet.plugin.help.HelpProviderImpl;
import com.inet.remote.gui.angular.filechooser.FileSystemService;
import com.inet.report.renderer.api.RendererFactory;
import com.inet.theme.server.ThemeResource;
import com.inet.viewer.pdf.api.PDFViewerScriptResource;
import com.inet.viewer.pdf.renderer.PDFViewerRendererFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Server plugin for the PDF viewer. This class registers all server resources:
 * <ul>
 *     <li>PDF.js library resources (library, worker and viewer scripts)</li>
 *     <li>Servlet for the PDF.js WASM files and their fallbacks</li>
 *     <li>Angular application bundle (pdfviewer.model, pdfviewer.factory, pdfviewer.renderer, pdfviewer.angular)</li>
 *     <li>All CSS (pdfviewer.angular.css, pdf_viewer.css)</li>
 *     <li>HTML templates (pdfviewer.details.html)</li>
 *     <li>Embedded viewer script (pdfviewer.embedded.js)</li>
 * </ul>
 */
@PluginInfo(id = "pdfviewer",
                version = "26.10.216",
                dependencies = "remotegui",
                optionalDependencies = "reporting;help;drive;theme",
                group = "system;reporting;integration",
                packages = {"com.inet.viewer.pdf.api"},
                internal = "pdfjs-dist.jar")
@SuppressWarnings({"java:S1192", "java:S109"})
public class PDFViewerServerPlugin implements ServerPlugin
{
    /**
     * Localization bundle for server-side messages.
     */
    public static final I18nMessages MSG = new I18nMessages("com.inet.viewer.pdf.structure.i18n.ConfigStructure", PDFViewerServerPlugin.class);

    /**
     * Localization bundle for client-side messages.
     */
    public static final I18nMessages CLIENT_MSG = new I18nMessages("com.inet.viewer.pdf.client.i18n.PDFViewer", PDFViewerServerPlugin.class);

    @Override
    public void init( ServerPluginManager spm )
    {
        // This method is called after the server is loaded

    }

    @Override
    public void reset()
    {
        // No listeners

    }

    @Override
    public void restart()
    {
        // No listeners

    }

    @Override
    public void registerHelp( HelpProviderContainer hpc )
    {
        // make a new help provider for the viewer help
        HelpProviderImpl delegat = new HelpProviderImpl("javaviewer", 4186, (Permission)null)
          {
          };
        // register it as service
        hpc.add( delegat, "reporting" );
    }

    @SuppressWarnings( "unchecked" )
    @Override
    public void registerExtension( ServerPluginManager spm )
    {
        // Anchor class for resource lookups; with Class.getResource, paths starting with "/"
        // resolve from the classpath root, and other paths resolve relative to this class's
        // package.
        Class<? extends Object> clazz = getClass();

        // PDF.js library resources

        // Main library file
        CombinedFile pdfviewerDepFile = new CombinedFile( "application/x-javascript; charset=utf-8" );
        // The pdf.js library and the viewer's own module are added to one bundle, so the single
        // name pdfviewer.dep.mjs delivers both.
        pdfviewerDepFile.add( clazz, "/META-INF/resources/webjars/pdfjs-dist/6.1.200/legacy/build/pdf.min.mjs" );
        pdfviewerDepFile.add( clazz, "/com/inet/viewer/pdf/client/pdfviewer.angular.mjs" );
        spm.register( CombinedFileDescription.class, new CombinedFileDescription( "remotegui", "pdfviewer.dep.mjs", pdfviewerDepFile ) );

        // Worker file
        CombinedFile pdfviewerWorkerFile = new CombinedFile( "application/x-javascript; charset=utf-8" );
        pdfviewerWorkerFile.add( clazz, "/META-INF/resources/webjars/pdfjs-dist/6.1.200/legacy/build/pdf.worker.mjs" );
        spm.register( CombinedFileDescription.class, new CombinedFileDescription( "remotegui", "pdfviewer.worker.mjs", pdfviewerWorkerFile ) );

        // Viewer file
        CombinedFile pdfviewerViewerFile = new CombinedFile( "application/x-javascript; charset=utf-8" );
        pdfviewerViewerFile.add( clazz, "/META-INF/resources/webjars/pdfjs-dist/6.1.200/legacy/web/pdf_viewer.mjs" );
        spm.register( CombinedFileDescription.class, new CombinedFileDescription( "remotegui", "pdfviewer.viewer.mjs", pdfviewerViewerFile ) );

        // Register WASM/fallback servlet under /pdfviewerwasm/ — served as-is.
        spm.register( PluginServlet.class, new PDFViewerWasmServlet( "6.1.200" ) );
        spm.register( FileSystemService.class, new AttachmentFileSystemService() );

        // Application bundle
        CombinedFile pdfviewerAppFile = new CombinedFile( "application/x-javascript; charset=utf-8" );

        // Application code files
        pdfviewerAppFile.add( clazz, "/com/inet/viewer/pdf/client/js/pdfviewer.model.js" );
        pdfviewerAppFile.add( clazz, "/com/inet/viewer/pdf/client/js/pdfviewer.factory.js" );
        pdfviewerAppFile.add( clazz, "/com/inet/viewer/pdf/client/js/pdfviewer.renderer.js" );
        pdfviewerAppFile.add( clazz, "/com/inet/viewer/pdf/client/js/pdfviewer.angular.js" );

        // Client-side messages travel inside the application bundle together with the four
        // application scripts.
        pdfviewerAppFile.addMessages( CLIENT_MSG );
        final ServerPluginManager finalSpm = spm;
        // The contributed scripts are looked up inside getDataStream rather than here, so
        // PDFViewerScriptResource entries are read from the plugin manager each time the data is
        // requested.
        pdfviewerAppFile.addRuntimeData( new RuntimeData()
        {
            @Override
            public InputStream getDataStream()
            {
                // Append the scripts that other plugins contribute as PDFViewerScriptResource
                FileCombiner extensionFileCombiner = new FileCombiner( "pdfviewer.app.js", finalSpm.get( PDFViewerScriptResource.class ) );
                CombinedFile extensionFile = extensionFileCombiner.getCombinedFile( "pdfviewer.app.js" );
                // If no combined file is produced, or opening its stream fails with an IOException
                // that is logged, null is returned instead of an exception.
                if( extensionFile != null )
                {
                    try
                    {
                        return extensionFile.getStream();
                    }
                    catch( IOException e )
                    {
                        LogManager.getApplicationLogger().error( e );
                    }
                }
                return null;
            }
        } );
        spm.register( CombinedFileDescription.class, new CombinedFileDescription( "remotegui", "pdfviewer.app.js", pdfviewerAppFile ) );

        // CSS library
        if( spm.isPluginLoaded( "theme" ) )
        {
            spm.register( ThemeResource.class, new ThemeResource( 100, "remotegui", clazz.getResource( "/com/inet/viewer/pdf/client/pdfviewer.angular.less" ) ) );
            spm.register( ThemeResource.class, new ThemeResource( 100, "remotegui", clazz.getResource( "/META-INF/resources/webjars/pdfjs-dist/6.1.200/legacy/web/pdf_viewer.css" ) ) );
        }
        // This plain CSS bundle is registered whether or not the theme plugin is loaded, under the
        // name defaulttheme.css.
        CombinedFile cssPDFViewer = new CombinedFile( "text/css" );
        cssPDFViewer.add( clazz, "/com/inet/viewer/pdf/client/pdfviewer.angular.css" );
        cssPDFViewer.add( clazz, "/META-INF/resources/webjars/pdfjs-dist/6.1.200/legacy/web/pdf_viewer.css" );
        spm.register( CombinedFileDescription.class, new CombinedFileDescription( "remotegui", 100, "defaulttheme.css", cssPDFViewer ) );

        // HTML templates
        CombinedFile angularPDFViewerFile = new CombinedFile( "text/html; charset=utf-8" );
        angularPDFViewerFile.add( clazz, "client/pdfviewer.details.html" );
        spm.register( CombinedFileDescription.class, new CombinedFileDescription( "remotegui", 100, "pdfviewer.details.html", angularPDFViewerFile ) );

        // Embedded viewer script
        CombinedFile embeddedPDFViewerFile = new CombinedFile( "application/x-javascript; charset=utf-8" );
        embeddedPDFViewerFile.add( clazz, "client/js/pdfviewer.embedded.js" );
        spm.register( CombinedFileDescription.class, new CombinedFileDescription( "remotegui", 100, "pdfviewer.embedded.js", embeddedPDFViewerFile ) );

        // When reporting is loaded, the viewer servlet is not registered on its own path but
        // handed to the renderer factory, which calls it from its handle method.
        spm.runIfPluginLoaded( "reporting", new Runnable()
        {
            @Override
            public void run()
            {
                spm.register( RendererFactory.class, new PDFViewerRendererFactory( new PDFViewerServlet() ) );
            }
        });

        // Without reporting, the viewer servlet is still reachable because it is registered
        // directly as a plugin servlet.
        if(!spm.isPluginLoaded("reporting"))
        {
            spm.register(PluginServlet.class, new PDFViewerServlet());
        }

        spm.runIfPluginLoaded( "drive", new Runnable()
        {
            @Override
            public void run()
            {

            }
        } );
    }
}
