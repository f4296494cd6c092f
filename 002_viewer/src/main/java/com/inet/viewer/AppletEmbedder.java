package com.inet.viewer;

import java.awt.Component;

/**
 * This class provides an easy way to embed the report viewer in an applet.
 */
public final class AppletEmbedder {

	/**
	 * Embedds a report viewer panel in an arbitrary applet.
	 * 
	 * @param applet the applet context
	 * @param viewer the viewer
	 */
    static void embed(final ViewerApplet applet, final ReportViewer viewer){
		// The viewer is placed inside a root pane container, and the cast requires it to be a
		// Component.
		RootPaneContainerPanel containerPanel = new RootPaneContainerPanel();
		containerPanel.getContentPane().add((Component)viewer);
		applet.add(containerPanel);
    }

    
}
