package com.inet.viewer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/**
 * The bean started the way the applet host starts it (AppletStub with name=value parameters,
 * init() in a frame) builds its toolbar and its panels.
 */
@SuppressWarnings( "removal" )
class ReportViewerBeanStartTest {

    @Test
    void initBuildsToolbarAndPanels() throws Exception {
        Properties parameters = new Properties();
        // nothing listens here: the bean only builds its parts in init()
        parameters.setProperty( "ReportName", "http://127.0.0.1:1/report?report=sample.rpt" );
        ReportViewerBean bean = new ReportViewerBean();
        URL base = new URL( "http://127.0.0.1:1/" );
        bean.setStub( new AppletStub() {
            public boolean isActive() { return true; }
            public URL getDocumentBase() { return base; }
            public URL getCodeBase() { return base; }
            public String getParameter( String name ) { return parameters.getProperty( name ); }
            public AppletContext getAppletContext() { return null; }
            public void appletResize( int width, int height ) { }
        } );
        Frame frame = new Frame();
        try {
            frame.add( bean );
            frame.setSize( 800, 600 );
            bean.init();
            frame.validate();

            List<Component> all = new ArrayList<>();
            collect( bean, all );
            assertTrue( count( all, ToolbarButton.class ) >= 5, "toolbar buttons" );
            assertEquals( 1, count( all, PageNumberField.class ), "page number field" );
            assertEquals( 1, count( all, GroupTreePanel.class ), "drill-down tabs" );
            assertEquals( 1, count( all, SplitPanel.class ), "split panel" );
            assertEquals( 1, count( all, ReportTree.class ), "group tree" );
            assertEquals( 1, count( all, ReportPagePanel.class ), "page panel" );
            assertEquals( "http://127.0.0.1:1/report?report=sample.rpt", bean.getReportName() );
        } finally {
            frame.dispose();
        }
    }

    private static void collect( Container container, List<Component> all ) {
        for( Component c : container.getComponents() ) {
            all.add( c );
            if( c instanceof Container ) {
                collect( (Container)c, all );
            }
        }
    }

    private static long count( List<Component> all, Class<?> type ) {
        return all.stream().filter( type::isInstance ).count();
    }
}
