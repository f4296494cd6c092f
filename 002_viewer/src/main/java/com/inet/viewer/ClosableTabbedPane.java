package com.inet.viewer;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Point2D;

import javax.swing.Icon;
import javax.swing.JTabbedPane;
import javax.swing.plaf.TabbedPaneUI;

/**
 * INTERNAL
 *
 * A tabbed pane whose tabs can show a close icon.
 */

public final class ClosableTabbedPane extends JTabbedPane implements MouseListener, MouseMotionListener {

	private SwingReportViewer viewer;

	/**
	 * The close icon currently drawn hovered or pressed. Its shadowStyle is 3 while hovered, 2
	 * while pressed and 1 otherwise.
	 */
	private ShadowedMarkIcon hoveredTab;
	/**
	 * Set when a press lands on a close icon; mouseReleased uses it to tell a click from a drag.
	 */
	private Point2D.Double pressPoint = null;

	/**
	 * creates a ClosableTabbedPane that sets the HtmlTabbedPaneUI
	 */
	public ClosableTabbedPane(SwingReportViewer viewer) {
		super();
		addMouseMotionListener(this);
		this.viewer = viewer;
		UIClassPatcher patcher = new UIClassPatcher(getClass().getClassLoader());
		TabbedPaneUI newUI = (TabbedPaneUI) patcher.redefine(new HtmlTabbedPaneUI(), getUI());
		addMouseListener(this);
		setUI(newUI);
	}

	/**
	 * Adds a tab, with a close icon if closeable is true.
	 * @param title the tab title
	 * @param component the tab content
	 * @param closeable whether the tab shows a close icon
	 */
	public final void addClosableTab(String title, Component component, boolean closeable) {
		this.addClosableTabWithIcon(title, component, null, closeable);
	}

	/*
	 * create a component with an close Icon that will be displayed on the tab and a title
	 */
	private void addClosableTabWithIcon(String title, Component component, Icon icon, boolean closeable) {
		if (title == null) {
			title = "";
		}
		Icon im = null;
		if (closeable) {
			im = new ShadowedMarkIcon(icon, closeable);
		}
		// Non-closeable tabs get no icon at all, and an empty title gets no tooltip.
		super.addTab(title, im, component, title.length() > 0 ? title : null);
	}

	
	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
	 */
	public final void mouseClicked(MouseEvent e) {
	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseMotionListener#mouseMoved(java.awt.event.MouseEvent)
	 */
	public final void mouseMoved(MouseEvent arg0) {
		int tabIndex = this.getUI().tabForCoordinate(this, arg0.getX(), arg0.getY());
		if(tabIndex < 0){
			clearHoverState();
			return;
		}

		// The cast expects every tab icon to be a ShadowedMarkIcon, as addClosableTabWithIcon sets
		// them.
		ShadowedMarkIcon icon = (ShadowedMarkIcon)getIconAt(tabIndex);

		if(icon == null) {
			clearHoverState();
			return;
		}

		// Moving onto another tab's icon resets the previous one first, so only one icon shows as
		// hovered.
		if(icon != hoveredTab)
			clearHoverState();

		if(icon.getBounds().contains(arg0.getX(), arg0.getY())){
			icon.shadowStyle = 3;
			hoveredTab = icon;
			this.repaint();
		}
		else if(icon.shadowStyle != 1){
			icon.shadowStyle = 1;
			this.repaint();
		}
	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseMotionListener#mouseDragged(java.awt.event.MouseEvent)
	 */
	public final void mouseDragged(MouseEvent arg0) {
		if(hoveredTab != null){

			// While dragging after a press, the icon looks pressed inside its bounds and normal
			// outside them.
			Rectangle r = hoveredTab.getBounds();

			if(!r.contains(arg0.getX(), arg0.getY()) && hoveredTab != null){
				hoveredTab.shadowStyle = 1;
				this.repaint();
			}else
				if(r.contains(arg0.getX(), arg0.getY()) && hoveredTab != null){
					hoveredTab.shadowStyle = 2;
					this.repaint();
				}
		}
	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseEntered(java.awt.event.MouseEvent)
	 */
	public final void mouseEntered(MouseEvent arg0) {
	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
	 */
	public final void mouseExited(MouseEvent arg0) {
		clearHoverState();
	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
	 */
	public final void mousePressed(MouseEvent arg0) {
        if (!isEnabled())
        	return;
        final int tabIndex = this.getUI().tabForCoordinate(this, arg0.getX(), arg0.getY());
        if(tabIndex < 0)
        	return;

        ShadowedMarkIcon icon = (ShadowedMarkIcon)getIconAt(tabIndex);
        if(icon != null){
			Rectangle r = icon.getBounds();

			// A press on the close icon only arms closing; the tab is not selected.
			if(r.contains(arg0.getX(), arg0.getY())){
				pressPoint = new Point2D.Double(arg0.getX(), arg0.getY());
				hoveredTab = (ShadowedMarkIcon)getIconAt(tabIndex);
				hoveredTab.shadowStyle = 2;
				this.repaint();
				return;
			}
        }
        // The left button selects the tab, or focuses the pane if that tab is already selected.
        if (arg0.getButton() == 1 && tabIndex >= 0 && isEnabledAt(tabIndex)) {
            if (tabIndex != getSelectedIndex()) {
            	setSelectedIndex(tabIndex);
            }
			else if (isRequestFocusEnabled()){
				requestFocus();
            }
        }
	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
	 */
	public final void mouseReleased(MouseEvent arg0) {

        final int tabIndex = this.getUI().tabForCoordinate(this, arg0.getX(), arg0.getY());
        if(tabIndex < 0)
        	return;

        ShadowedMarkIcon icon = (ShadowedMarkIcon)getIconAt(tabIndex);
        // A release within 6 pixels of the press and inside the icon counts as a click.
        final int TOO_FAR = 6;

        // no icon on tab
        if (icon == null)
            return;
        // A middle-button release over a tab with a close icon closes that tab.
        if (arg0.getButton() == MouseEvent.BUTTON2) {
            viewer.closeReportView(tabIndex);
            pressPoint = null;
            return;
        }

        // icon was pressed on previously
        if (pressPoint != null) {
            // a release close to the press point counts as a click on the icon
            if (pressPoint.distance(arg0.getX(), arg0.getY()) < TOO_FAR) {
                if (!icon.visible) {
                    return;
                }

                Rectangle r = icon.getBounds();
                if (r.contains(arg0.getX(), arg0.getY())) {
                    viewer.closeReportView(tabIndex);
                    hoveredTab = null;
                    pressPoint = null;

                    return;
                }
            }
            else {
                // here the mouse was pressed on a close icon but dragged away
                // and then released. Restore the shadowstyle of the icon
                pressPoint = null;
                if (icon.getBounds().contains(arg0.getX(), arg0.getY())) {
                    icon.shadowStyle = 3;
                    hoveredTab = icon;
                    repaint();
                }
                else if (icon.shadowStyle != 1) {
                    icon.shadowStyle = 1;
                    repaint();
                }
            }
        }
    }

	/**
	 * Resets the hovered close icon to its normal style.
	 */
	private void clearHoverState(){
		if(hoveredTab != null && hoveredTab.shadowStyle != 1){
			hoveredTab.shadowStyle = 1;
			this.repaint();
		}
	}
}
