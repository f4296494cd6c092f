/*
 * Lays out a tab's icon and title centered in the tab rectangle with the title leading the icon.
 * While SwingUtilities.layoutCompoundLabel runs, the tab's HTML view is published as the tab
 * pane's "html" client property, so an HTML title is measured by its view rather than as plain
 * text. Both rectangles are then shifted by the label shift for the tab's placement and selected
 * state.
 */
package com.inet.viewer;

import java.awt.FontMetrics;
import java.awt.Rectangle;

import javax.swing.Icon;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicTabbedPaneUI;
import javax.swing.text.View;

/**
 * An enhanced {@link BasicTabbedPaneUI} to support html on the tab labels
 */
public final class HtmlTabbedPaneUI extends BasicTabbedPaneUI {

	/* (non-Javadoc)
	 * @see javax.swing.plaf.basic.BasicTabbedPaneUI#layoutLabel(int, java.awt.FontMetrics, int, java.lang.String, javax.swing.Icon, java.awt.Rectangle, java.awt.Rectangle, java.awt.Rectangle, boolean)
	 */
	protected final void layoutLabel(int tabPlacement, FontMetrics metrics, int tabIndex, String title, Icon icon, Rectangle tabRect, Rectangle iconRect, Rectangle textRect, boolean isSelected) {
		// The rectangles are reused between calls, so their origins are reset before the new
		// layout.
		textRect.x=0;
		textRect.y=0;
		iconRect.x=0;
		iconRect.y=0;

		View view = getTextViewForTab(tabIndex);
		if (view != null)
			tabPane.putClientProperty("html", view);
		SwingUtilities.layoutCompoundLabel(tabPane,metrics,title,icon,CENTER,
				CENTER,CENTER,LEADING,tabRect,
				iconRect,textRect,textIconGap);

		// Cleared at once so this tab's view is not picked up when other tabs or components are
		// laid out.
		tabPane.putClientProperty("html", null);
		// Example: a shift of 1 horizontal and -1 vertical moves a text rectangle at 20,5 to 21,4,
		// and the icon rectangle moves the same way.
		int xNudge = getTabLabelShiftX(tabPlacement, tabIndex, isSelected);
		int yNudge = getTabLabelShiftY(tabPlacement, tabIndex, isSelected);
		iconRect.x+=xNudge;
		iconRect.y+=yNudge;
		textRect.x+=xNudge;
		textRect.y+=yNudge;
	}
	
}
