package com.inet.viewer;

import java.awt.Component;

/**
 * Interface for toolbars
 * 
 * 
 */
public interface ToolBar extends ReportViewChangeListener {

    /**
     * Keys for setButtonsVisible and isButtonsVisible. Values 0 to 4 address whole groups and 5 to
     * 11 single buttons or menu entries. Implementations switch on them, so each must stay
     * distinct.
     */
    public static final int BUTTONS_GENERAL=0;
    public static final int BUTTONS_NAVIGATION=1;
    public static final int BUTTONS_VIEW=2;
    public static final int BUTTONS_ZOOM=3;
    public static final int BUTTONS_REPORT=4;
    public static final int BUTTON_PRINT=5;
    public static final int BUTTON_REFRESH=6;
    public static final int BUTTON_EXPORT=7;
    public static final int BUTTON_SEARCH=8;
    public static final int BUTTON_INFO=9;
    /**
     * In SwingToolBar the load and save values address entries in the export drop-down menu, not
     * separate buttons.
     */
    public static final int BUTTON_JRA_LOAD=10;
    public static final int BUTTON_JRA_SAVE=11;

    /**
     * Sets a group of Buttons visible or not
     * @param buttons which should be changed
     * @param visible true or false for the buttons
     */
    public abstract void setButtonsVisible(int buttons, boolean visible);
    
    /**
     * Checks if a group of Buttons is visible or not
     * @param buttons which should be checked
     * @return true or false for the buttons
     */
    public abstract boolean isButtonsVisible(int buttons);



    /**
     * Decorators should define a method to make themselves visible.
     * 
     * @param flag  if set decorator will be visible.
     */
    public abstract void setVisible(boolean flag);
    
    /**
     * Decorators should define if the decorator's UI is visible right now.
     *  
     * @return  <code>true</code> if decorator will be visible, <code>false</code> else.
     */
    public abstract boolean isVisible();

    /**
     * Returns the primary component for this ToolBar implementation as a
     * Swing component.
     * 
     * @return The primary component for this ToolBar implementation as a
     *         Swing component.
     */
    public abstract Component getComponent();

}
