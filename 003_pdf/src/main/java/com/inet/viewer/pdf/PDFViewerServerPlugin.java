/*
 * Registers the PDF viewer's client resources with the remotegui plugin: combined JavaScript
 * bundles built from the pdf.js webjar and the viewer's own scripts, CSS, an HTML template and
 * localized messages. Registration depends on which optional plugins are loaded. With theme
 * loaded, LESS/CSS theme resources are added. With reporting loaded, a PDF renderer servlet and a
 * reporting script are added; without it, a standalone viewer servlet is registered instead. With
 * drive loaded, a context-menu extension and its script and sprites are added. All the work
 * happens in registerExtension; the lifecycle methods do nothing.
 */
package com.inet.viewer.pdf;

import com.inet.classloader.I18nMessages;
import com.inet.drive.webgui.pluginapi.ContextMenuExtension;
import com.inet.file.CombinedFileDescription;
import com.inet.file.FileCombiner;
import com.inet.file.FileCombiner.CombinedFile;
import com.inet.file.FileCombiner.RuntimeData;
import com.inet.http.PluginServlet;
import com.inet.logging.LogManager;
import com.inet.permissions.Permission;
import com.inet.plugin.Executable;
import com.inet.plugin.HelpProviderContainer;
import com.inet.plugin.PluginInfo;
import com.inet.plugin.ServerPlugin;
import com.inet.plugin.ServerPluginManager;
import com.inet.plugin.help.HelpProviderImpl;
import com.inet.report.renderer.api.RendererFactory;
import com.inet.theme.server.ThemeResource;
import com.inet.viewer.pdf.api.PDFViewerScriptResource;
import com.inet.viewer.pdf.drive.PDFContextMenuExtension;
import com.inet.viewer.pdf.renderer.PDFRendererFactory;
import com.inet.viewer.pdf.renderer.PDFRendererServlet;

import java.io.IOException;
import java.io.InputStream;

/**
 * Main Plugin Entry
 */
@PluginInfo( id = "pdfviewer", version = "25.10.587", group = "system;reporting;integration",
             dependencies = "remotegui",
             optionalDependencies = "reporting;help;drive;theme", packages = "com.inet.viewer.pdf.api", internal = "pdfjs-dist.jar")
public class PDFViewerServerPlugin implements ServerPlugin
{

    /**
     * Messages for the configuration structure, loaded from the given bundle relative to this
     * class.
     */
    public static final I18nMessages MSG = new I18nMessages("com.inet.viewer.pdf.structure.i18n.ConfigStructure", PDFViewerServerPlugin.class);

    /**
     * Client-side messages, embedded into the pdfviewer.app.js bundle by addMessages below.
     */
    public static final I18nMessages CLIENT_MSG = new I18nMessages("com.inet.viewer.pdf.client.i18n.PDFViewer", PDFViewerServerPlugin.class);

    /**
     * {@inheritDoc}
     */
    @Override
    public void registerHelp( HelpProviderContainer helpContainer )
    {
        // The empty anonymous subclass and the cast of null to Permission select the
        // HelpProviderImpl constructor overload taking a Permission; the topic is filed under the
        // "reporting" group.
        helpContainer.add( new HelpProviderImpl( "javaviewer", 4186, (Permission) null ) {}, "reporting" );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void registerExtension( ServerPluginManager spm )
    {
        // Resource anchor for every add call. Leading-slash paths are absolute in the jar, and the
        // webjar paths repeat the pdf.js version segment, so a library update must change each of
        // them.
        Class<?> c = getClass();

        // The pdf.js core library comes first and the angular module is concatenated after it, so
        // the module can use the library; both are served as pdfviewer.dep.mjs.
        CombinedFile cf = new CombinedFile( "application/x-javascript; charset=utf-8" );
        cf.add( c, "/META-INF/resources/webjars/pdfjs-dist/4.9.155/build/pdf.min.mjs" );
        cf.add( c, "/com/inet/viewer/pdf/client/pdfviewer.angular.mjs" );
        spm.register( CombinedFileDescription.class, new CombinedFileDescription( "remotegui", "pdfviewer.dep.mjs", cf ) );

        // The pdf.js worker is published as its own file because pdf.js starts its worker from a
        // separate script.
        CombinedFile worker = new CombinedFile( "application/x-javascript; charset=utf-8" );
        worker.add( c, "/META-INF/resources/webjars/pdfjs-dist/4.9.155/build/pdf.worker.mjs" );
        spm.register( CombinedFileDescription.class, new CombinedFileDescription( "remotegui", "pdfviewer.worker.mjs", worker ) );

        CombinedFile viewer = new CombinedFile( "application/x-javascript; charset=utf-8" );
        viewer.add( c, "/META-INF/resources/webjars/pdfjs-dist/4.9.155/web/pdf_viewer.mjs" );
        spm.register( CombinedFileDescription.class, new CombinedFileDescription( "remotegui", "pdfviewer.viewer.mjs", viewer ) );

        // The application scripts are concatenated in dependency order (model, factory, renderer,
        // angular), followed by the client messages and then the runtime data.
        CombinedFile app = new CombinedFile( "application/x-javascript; charset=utf-8" );
        app.add( c, "/com/inet/viewer/pdf/client/js/pdfviewer.model.js" );
        app.add( c, "/com/inet/viewer/pdf/client/js/pdfviewer.factory.js" );
        app.add( c, "/com/inet/viewer/pdf/client/js/pdfviewer.renderer.js" );
        app.add( c, "/com/inet/viewer/pdf/client/js/pdfviewer.angular.js" );
        app.addMessages( CLIENT_MSG );
        app.addRuntimeData( new RuntimeData()
        {
            @Override
            public InputStream getDataStream()
            {
                // This is built on every getDataStream call, so scripts from
                // PDFViewerScriptResource extensions registered before that moment are included.
                FileCombiner combiner = new FileCombiner( "pdfviewer.app.js", spm.get( PDFViewerScriptResource.class ) );
                CombinedFile combinedFile = combiner.getCombinedFile( "pdfviewer.app.js" );
                // If no combined file results, null is returned and nothing extra is appended.
                if( combinedFile == null )
                {
                    return null;
                }
                try
                {
                    return combinedFile.getStream();
                }
                catch( IOException e )
                {
                    // A read failure is logged and swallowed, so the bundle is served without the
                    // extension scripts rather than failing.
                    LogManager.getApplicationLogger().error( e );
                    return null;
                }
            }
        } );
        spm.register( CombinedFileDescription.class, new CombinedFileDescription( "remotegui", "pdfviewer.app.js", app ) );

        // The LESS source and the pdf.js CSS are offered to the theme engine only when it is
        // present, each with priority 100.
        if( spm.isPluginLoaded( "theme" ) )
        {
            spm.register( ThemeResource.class, new ThemeResource( 100, "remotegui",
                    c.getResource( "/com/inet/viewer/pdf/client/pdfviewer.angular.less" ) ) );
            spm.register( ThemeResource.class, new ThemeResource( 100, "remotegui",
                    c.getResource( "/META-INF/resources/webjars/pdfjs-dist/4.9.155/web/pdf_viewer.css" ) ) );
        }
        // The plain CSS is registered under defaulttheme.css whether or not the theme plugin
        // exists, so styling is available without it.
        CombinedFile css = new CombinedFile( "text/css" );
        css.add( c, "/com/inet/viewer/pdf/client/pdfviewer.angular.css" );
        css.add( c, "/META-INF/resources/webjars/pdfjs-dist/4.9.155/web/pdf_viewer.css" );

        spm.register( CombinedFileDescription.class, new CombinedFileDescription( "remotegui", 100, "defaulttheme.css", css ) );

        CombinedFile details = new CombinedFile( "text/html; charset=utf-8" );
        // A relative path, resolved against the anchor class's location rather than the jar root.
        details.add( c, "client/pdfviewer.details.html" );
        spm.register( CombinedFileDescription.class, new CombinedFileDescription( "remotegui", 100, "pdfviewer.details.html", details ) );
        CombinedFile pdf = new CombinedFile( "application/x-javascript; charset=utf-8" );
        pdf.add( c, "client/js/pdfviewer.embedded.js" );
        spm.register( CombinedFileDescription.class, new CombinedFileDescription( "remotegui", 100, "pdfviewer.embedded.js", pdf ) );

        // One PDFRendererServlet instance is shared by the renderer factory and the servlet
        // registration. The reporting script is registered under the same name, pdfviewer.app.js,
        // as the main application bundle.
        spm.runIfPluginLoaded( "reporting", () -> new Executable()
        {
            @Override
            public void execute()
            {
                PDFRendererServlet pdfrenderer = new PDFRendererServlet();
                spm.register( RendererFactory.class, new PDFRendererFactory( pdfrenderer ) );
                spm.register( PluginServlet.class, pdfrenderer );

                CombinedFile app = new CombinedFile( "application/x-javascript; charset=utf-8" );
                app.add( c, "/com/inet/viewer/pdf/client/js/pdfviewer.reporting.js" );
                spm.register( CombinedFileDescription.class, new CombinedFileDescription( "remotegui", "pdfviewer.app.js", app ) );
            }
        } );

        // The standalone PDFViewerServlet is registered only when reporting is absent, in place of
        // the renderer servlet above.
        if( !spm.isPluginLoaded( "reporting" ) )
        {
            spm.register( PluginServlet.class, new PDFViewerServlet() );
        }

        spm.runIfPluginLoaded( "drive", () -> new Executable()
        {
            @Override
            public void execute()
            {
                // The drive extensions are added only if remotegui is also loaded, since every
                // resource here targets remotegui.
                if( spm.isPluginLoaded( "remotegui" ) )
                {
                    CombinedFile js = new CombinedFile( "application/javascript; charset=utf-8" );
                    js.add( c, "/com/inet/viewer/pdf/drive/js/drive.js" );
                    js.addMessages( new I18nMessages( "com.inet.viewer.pdf.drive.i18n.LanguageResources", c ) );
                    spm.register( CombinedFileDescription.class, new CombinedFileDescription( "remotegui", "drive.js", js ) );

                    spm.register( ContextMenuExtension.class, new PDFContextMenuExtension() );

                    CombinedFile css = new CombinedFile( "text/css" );
                    // Here getClass() is the anonymous Executable's class, not c. The absolute
                    // path makes its package irrelevant.
                    css.add( getClass(), "/com/inet/viewer/pdf/drive/css/sprites.css" );
                    // Priority 108 differs from the 100 used for the viewer's own defaulttheme.css
                    // contribution.
                    spm.register( CombinedFileDescription.class, new CombinedFileDescription( "remotegui", 108, "defaulttheme.css", css ) );

                    spm.runIfPluginLoaded( "theme", () -> new Executable()
                    {
                        @Override
                        public void execute()
                        {
                            spm.register( ThemeResource.class, new ThemeResource( "remotegui", getClass().getResource( "/com/inet/viewer/pdf/drive/css/sprites.less" ) ) );
                        }
                    } );
                }
            }
        } );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void init( ServerPluginManager pluginManager )
    {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void reset()
    {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void restart()
    {
    }

}
