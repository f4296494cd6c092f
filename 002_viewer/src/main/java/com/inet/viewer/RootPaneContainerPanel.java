/*
 * An AWT Panel that hosts a single JRootPane in the center of a BorderLayout, so Swing content can
 * sit inside an AWT container. Content, layered and glass pane access is forwarded to that root
 * pane. Once construction ends, rootPaneCheckingEnabled is true, so direct add and setLayout calls
 * throw an Error that points to getContentPane(). remove passes any component other than the root
 * pane on to the content pane. The accessible context is built once and reports a frame role with
 * the active state.
 */
package com.inet.viewer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.HeadlessException;
import java.awt.KeyboardFocusManager;
import java.awt.LayoutManager;
import java.awt.Panel;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleRole;
import javax.accessibility.AccessibleState;
import javax.accessibility.AccessibleStateSet;
import javax.swing.JApplet;
import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JRootPane;
import javax.swing.RootPaneContainer;

/**
 * An AWT panel that hosts a {@link JRootPane}; children go into its content pane.
 */
public final class RootPaneContainerPanel extends Panel implements Accessible, RootPaneContainer {

    /**
     * Set once in the constructor through setRootPane and never null afterwards, so the delegating
     * getters below can dereference it.
     */
    protected JRootPane rootPane;

    /** If true, direct add and setLayout calls on this panel throw an error. */
    protected boolean  rootPaneCheckingEnabled = false;

    protected AccessibleContext accessibleContextCache = null;

    /**
     * Creates the panel with its root pane.
     */
    public RootPaneContainerPanel() throws HeadlessException {
        new JApplet();
        setForeground(Color.black);
        setBackground(Color.white);
        setLocale(JComponent.getDefaultLocale());
        // Allowed only because checking is still off here; the same call after checking is
        // switched on throws an Error.
        setLayout(new BorderLayout());
        setRootPane(createRootPane());
        // From here on, only setRootPane can add to the panel, because it lifts the check for the
        // duration of its own add.
        rootPaneCheckingEnabled = true;
        // Making the panel its own focus cycle root keeps keyboard traversal among the hosted
        // Swing components.
        setFocusCycleRoot(true);
        setFocusTraversalPolicy(KeyboardFocusManager.getCurrentKeyboardFocusManager()
					.getDefaultFocusTraversalPolicy());
        enableEvents(8L);
    }


    private static JRootPane createRootPane() {
		return new JRootPane();
	}

	/**
     * Paints without clearing the background first.
     */
    public final void update(Graphics g) {
        // AWT's default update fills the background before painting; skipping that step paints
        // straight over, since the root pane covers the panel.
        paint(g);
    }

	/**
	 * Builds a message that names the runtime class and the method, for example "Do not use
	 * ...RootPaneContainerPanel.add() use ...RootPaneContainerPanel.getContentPane().add()
	 * instead".
	 */
	private Error unsupportedCallError(String slot) {
		String n = getClass().getName();
		return new Error("Do not use "+n+"."+slot+"() use "+n+".getContentPane()."+slot+"() instead");
	}

    /**
     * The Container add methods all route through addImpl, so this one check guards every add
     * overload.
     */
    protected final void addImpl(Component comp, Object constraints, int index) {
        if (rootPaneCheckingEnabled) {
            throw unsupportedCallError("add");
        }
        else {
            super.addImpl(comp, constraints, index);
        }
    }

    /**
     * Only the root pane itself is a direct child of the panel; every other component is looked
     * for in the content pane.
     */
    public final void remove(Component comp) {
        if (comp == rootPane) {
            super.remove(comp);
        }
        else {
            getContentPane().remove(comp);
        }
    }

    public final void setLayout(LayoutManager manager) {
        if (rootPaneCheckingEnabled) {
            throw unsupportedCallError("setLayout");
        }
        else {
            super.setLayout(manager);
        }
    }

    /* (non-Javadoc)
     * @see javax.swing.RootPaneContainer#getRootPane()
     */
    public final JRootPane getRootPane() {
		return this.rootPane;
	}

    private void setRootPane(JRootPane newValue) {
		if (this.rootPane != null) {
			// Goes through remove, which matches the root pane and therefore detaches it from the
			// panel itself.
			remove(this.rootPane);
		}
		this.rootPane = newValue;
		if (this.rootPane != null) {
			// The flag is saved and restored in finally, so it comes back to its old value even if
			// add throws; without the lift, addImpl would reject the root pane once checking is
			// on.
			boolean rpce = this.rootPaneCheckingEnabled;
			try {
				this.rootPaneCheckingEnabled = false;
				add(this.rootPane, BorderLayout.CENTER);
			} finally {
				this.rootPaneCheckingEnabled = rpce;
			}
		}
    }

    /* (non-Javadoc)
     * @see javax.swing.RootPaneContainer#getContentPane()
     */
    public final Container getContentPane() {
		return getRootPane().getContentPane();
	}

    /**
     * @see javax.swing.RootPaneContainer#setContentPane(Container)
     */
    public final void setContentPane(Container newValue) {
		getRootPane().setContentPane(newValue);
	}

    /* (non-Javadoc)
     * @see javax.swing.RootPaneContainer#getLayeredPane()
     */
    public final JLayeredPane getLayeredPane() {
		return getRootPane().getLayeredPane();
	}

    /**
     * @see javax.swing.RootPaneContainer#setLayeredPane(JLayeredPane)
     */
    public final void setLayeredPane(JLayeredPane newValue) {
		getRootPane().setLayeredPane(newValue);
	}

    /* (non-Javadoc)
     * @see javax.swing.RootPaneContainer#getGlassPane()
     */
    public final Component getGlassPane() {
		return getRootPane().getGlassPane();
	}

    /**
     * @see javax.swing.RootPaneContainer#setGlassPane(Component)
     */
    public final void setGlassPane(Component newValue) {
		getRootPane().setGlassPane(newValue);
	}

    /**
     * protected method to overwrite the paramString
     *
     * @return a String
     * @see java.awt.Container#paramString()
     */
    protected final String paramString() {
    	// Example output tail: ",rootPane=<root pane string>,rootPaneCheckingEnabled=true"; an
    	// empty string stands in when there is no root pane.
    	String rootPaneString = rootPane != null ? rootPane.toString() : "";
    	String rootPaneCheckingEnabledString = rootPaneCheckingEnabled ? "true" : "false";
    	return super.paramString() + ",rootPane=" + rootPaneString + ",rootPaneCheckingEnabled=" + rootPaneCheckingEnabledString;
    }

    /* (non-Javadoc)
     * @see javax.accessibility.Accessible#getAccessibleContext()
     */
    public final AccessibleContext getAccessibleContext() {
		// Created on first request and cached, so later callers get the same context object.
		if (accessibleContextCache == null) {
			accessibleContextCache = new AccessibleAWTPanel()
				{
					public final AccessibleRole getAccessibleRole() {
						return AccessibleRole.FRAME;
					}

					public final AccessibleStateSet getAccessibleStateSet() {
						AccessibleStateSet as = super.getAccessibleStateSet();
						as.add(AccessibleState.ACTIVE);
						return as;
					}
				};
		}
		return accessibleContextCache;
	}

}
