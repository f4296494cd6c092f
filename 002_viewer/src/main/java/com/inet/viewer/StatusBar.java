package com.inet.viewer;

import java.beans.PropertyChangeListener;

/**
 * The status message and the info message are separate slots, each with its own set, get and
 * clear. setStatusMessage replaces a current message only when overrideNotNull is true.
 */
public interface StatusBar extends ViewerComponent {

  /**
   * Sets the status bar message
   * @param message The message to set
   * @param overrideNotNull if <code>true</code> the current message will be overwritten by the new message
   */
  public void setStatusMessage( String message, boolean overrideNotNull );

  /**
   * Clears the status bar message
   */
  public void clearStatusMessage();

  /**
   * Gets the status bar message.
   * @return the status bar message
   */
  public String getStatusMessage();

  /**
   * Sets the info bar message
   * @param message The message to display
   */
  public void setInfoMessage( String message );

  /**
   * Gets the info bar message.
   * @return the info message
   */
  public String getInfoMessage();

  /**
   * Clears the info message
   */
  public void clearInfoMessage();

  /**
   * Sets if the statusBar is currently visible.
   * @param visible <code>true</code> to make the statusBar visible, <code>false</code> to hide it
   */
  public void setVisible( boolean visible );

  /**
   * Gets the statusbar visibility state
   * @return true if statusbar is visible
   */
  public boolean isVisible();

  /**
   * Adds a PropertyChangeListener which will be informed on state changes
   * @param l
   */
  public void addStateChangeListener( final PropertyChangeListener l );

  /**
   * Removes a PropertyChangeListener
   * @param l
   */
  public void removeStateChangeListener( final PropertyChangeListener l );

}
