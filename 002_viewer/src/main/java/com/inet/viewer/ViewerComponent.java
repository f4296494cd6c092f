/*
 * Lets an implementing object hand out an AWT Component for display.
 */
package com.inet.viewer;

import java.awt.Component;

public interface ViewerComponent {
	
	public Component getComponent();

}
