package com.inet.viewer;

import java.beans.PropertyChangeListener;

/**
 * Viewer API for components. It allows to register for changes.
 */
public interface PropertyChangeSource {

	/**
	 * Listeners added here receive the component's property change events.
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener);
	
	public void removePropertyChangeListener(PropertyChangeListener listener);
}
