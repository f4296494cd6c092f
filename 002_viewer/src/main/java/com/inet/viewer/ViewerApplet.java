package com.inet.viewer;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Label;
import java.lang.reflect.Constructor;

import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * To use the ViewerApplet class, put a ReportName parameter with the desired report in the applet tag of your HTML page. Additionally to this,
 * there is the possibility to customize appearance and behaviour of the ViewerApplet by setting these optional applet tag parameters: <i>
 * HasToolBar </i>, <i> HasStatusBar </i>, <i> HasRefreshButton </i>, <i> PromptOnRefresh </i>, <i> HasExportButton </i>, <i> HasPrintButton
 * </i>, <i>HasTextSearchControls </i>, <i>HasZoomControl </i>, <i>HasLoggingEnabled</i>, <i>HasGroupTree</i>. All these parameter will have the default value
 * <code>true</code>.
 */
public class ViewerApplet extends Applet {
    // true if the Java VM is supported and Swing is usable
    private final boolean swingSupported = isJavaVersionSupported();

	/**
	 * Stays null when Swing is unusable. stop() checks for that.
	 */
	private ReportViewer viewer;

    private URLRenderData renderData;
    
	/**
	 * Constructor for the ViewerApplet object. Creates the viewer if the Java VM is supported, otherwise shows an error label.
	 * 
	 * @throws Exception
	 *             if the viewer can not be created
	 */
	public ViewerApplet() throws Exception {
		// Field initializers run before this body, so swingSupported has already been computed,
		// including its side effect of setting the system look and feel.
		if (swingSupported) {
			viewer = createSwingViewer();
		} else {
			showJavaVersionError();
		}
	}

	private final ReportViewer createSwingViewer() throws Exception {

		AppletUrlOpener opener = new AppletUrlOpener(this);

		// The class is loaded once and kept in the static reportViewerClass. A missing class
		// surfaces as NoClassDefFoundError from loadClass.
		final Class linkOpeneClass = reportViewerClass == null ? (reportViewerClass = loadClass("com.inet.viewer.LinkOpener")) : reportViewerClass;

		// SwingReportViewer is looked up by name and built reflectively. It must declare a
		// constructor taking exactly the cached class, and the opener must be assignable to it.
		Constructor c = Class.forName("com.inet.viewer.SwingReportViewer").getDeclaredConstructor(linkOpeneClass);
		return (ReportViewer)c.newInstance(opener);

	}

	private final void showJavaVersionError() throws Exception {
		String msg = "Java VM 1.4 or higher is required to run this report viewer.";
		System.out.println(msg);

		// Goes into the applet's default layout, because setupViewer, which sets BorderLayout,
		// never runs in this case.
		super.add(new Label(msg));
	}

	public void init() {
        // Without this guard, setupViewer would use a null viewer when Swing is unusable.
        if( !isJavaVersionSupported() ) {
            return;
        }

        setupViewer();
	}

    private void setupViewer() {
        // With BorderLayout the unconstrained container panel goes to the center and fills the
        // applet.
        setLayout(new BorderLayout());
		AppletEmbedder.embed(this, viewer);
		// Only the literal text false, in any letter case, turns a feature off. A missing
		// parameter keeps the default.
		if ("false".equalsIgnoreCase(getParameter("HasLoggingEnabled"))) {
			SwingReportViewer.setLoggingStream(null);
		}
		// createSwingViewer always builds a SwingReportViewer, so this cast holds whenever
		// setupViewer runs.
		SwingReportViewer swViewer = (SwingReportViewer)viewer;

		renderData = new URLRenderData(getParameter("ReportName"));

		viewer.addNewReportView(renderData);

		if ("false".equalsIgnoreCase(getParameter("HasToolBar"))) {
			viewer.getToolBar().setVisible(false);
		}
		if ("false".equalsIgnoreCase(getParameter("HasStatusBar"))) {
			viewer.setHasStatusBar(false);
		}
		if ("false".equalsIgnoreCase(getParameter("HasRefreshButton"))) {
			// Each hidden toolbar group is paired with the action ids disabled with it, so the
			// feature is unavailable and not just hidden.
			viewer.getToolBar().setButtonsVisible(6, false);
			swViewer.getActionPool().getViewerAction(16).setEnabled(false);
		}
		if ("false".equalsIgnoreCase(getParameter("HasPrintButton"))) {
			viewer.getToolBar().setButtonsVisible(5, false);
			swViewer.getActionPool().getViewerAction(13).setEnabled(false);
		}
		if ("false".equalsIgnoreCase(getParameter("HasTextSearchControls"))) {
			viewer.getToolBar().setButtonsVisible(8, false);

			swViewer.getActionPool().getViewerAction(15).setEnabled(false);
		}
		if ("false".equalsIgnoreCase(getParameter("HasZoomControl"))) {
			viewer.getToolBar().setButtonsVisible(3, false);

			swViewer.getActionPool().getViewerAction(7).setEnabled(false);
			swViewer.getActionPool().getViewerAction(8).setEnabled(false);
		}
		// Also accepts 0 and 1. Any other value, or none, leaves the render data's own setting.
		if ("false".equalsIgnoreCase(getParameter("PromptOnRefresh")) || "0".equals(getParameter("PromptOnRefresh"))) {
			renderData.setPromptOnRefresh(false);
		}
		if ("true".equalsIgnoreCase(getParameter("PromptOnRefresh")) || "1".equals(getParameter("PromptOnRefresh"))) {
			renderData.setPromptOnRefresh(true);
		}

		if ("false".equalsIgnoreCase(getParameter("HasExportButton"))) {
			viewer.getToolBar().setButtonsVisible(7, false);
			swViewer.getActionPool().getViewerAction(14).setEnabled(false);
		}

		if ("false".equalsIgnoreCase(getParameter("HasGroupTree"))) {
			viewer.setHasGroupTree(false);
		}

		// getParameter gives null when the tag has no Cookie, and that null is passed on.
		renderData.setCookie(getParameter("Cookie"));
    }

    
    /**
     * Sets the look and feel as a side effect. Any Throwable, including a null version, counts as
     * unsupported.
     */
    final boolean isJavaVersionSupported() {
    	try {
    		setSystemLookAndFeel();
    		
    		String ver = System.getProperty("java.version");
    		// Lexical comparison: 1.3.1 fails, while 1.4.2 and 1.6.0 pass.
    		if(ver.compareTo("1.4") >= 0) {
    			return true;
    		}
    		return false;
    	} catch (Throwable t) {
    		return false;
    	}
    }

    /**
     * Look-and-feel failures are swallowed. Only the panel creation below may throw.
     */
    static private final void setSystemLookAndFeel() {
		try {
			String name = UIManager.getSystemLookAndFeelClassName();
			UIManager.setLookAndFeel(name);
		} catch (Exception e) {
			// ignore
		}
		new JPanel(); // fails if Swing is not usable
    }


	public void stop() {
		super.stop();
		// Both may be null after a failed check. Each cleanup ignores its own error so the other
		// still runs.
		if (viewer != null) {
			try {
				viewer.closeAllReportViews();
			} catch (ViewerException ve) {
				// ignore
			}
		}
		if (renderData != null) {
			try {
				renderData.stop();
			} catch (ViewerException ve) {
				// ignore
			}
		}
	}
	
	/**
	 * Shared by all instances from the same class loader and filled lazily by createSwingViewer.
	 */
	static Class reportViewerClass;

	/**
	 * Turns the checked exception into an unchecked error, keeping its message.
	 */
	static Class loadClass(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException cnfe) {
			throw new NoClassDefFoundError(cnfe.getMessage());
		}
	}

}
