/*
 * Paints a 16 by 16 cross mark, framed by a bevel for shadowStyle 2 or 3, with an optional wrapped
 * icon drawn to its right. Style 1 draws only the cross, and style 0 draws nothing. The reported
 * width adds the wrapped icon's width, and getBounds reports the position of the last paint.
 */
package com.inet.viewer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.Icon;

/**
 *  Class to construct a combined icon out of a cross (optionally with a shadowed frame)
 *  and a wrapped icon painted beside it.
 */

final class ShadowedMarkIcon implements Icon {

	int shadowStyle = 1;
	boolean visible = true;

	public ShadowedMarkIcon(Icon ic, boolean _visible) {
		this.wrappedIcon = ic;
		//default size for 'non existing icons'
		iconWidth = iconHeight = 16;
		visible = _visible;
	}


	public final void paintIcon(Component c, Graphics g, int x, int y) {
		if (!visible) {
			return;
		}
		paintX = x;
		paintY = y;

		Color curColor = g.getColor();

		// The mark starts 2 pixels below y; style 2 shifts it one more pixel right and down to sit
		// inside its frame.
		y = y + 2;

		if (shadowStyle == 2) {
			g.setColor(Color.gray);
			g.drawLine(x, y, x + 15, y);
			g.drawLine(x, y, x, y + 15);

			g.setColor(Color.darkGray);
			g.drawLine(x + 1, y + 1, x + 14, y + 1);
			g.drawLine(x + 1, y + 1, x + 1, y + 14);

			g.setColor(Color.white);
			g.drawLine(x + 1, y + 15, x + 14, y + 15);
			g.drawLine(x + 2, y + 14, x + 14, y + 14);

			g.drawLine(x + 15, y + 1, x + 15, y + 15);
			g.drawLine(x + 14, y + 2, x + 14, y + 15);

			g.setColor(Color.black);
			x++;
			y++;
		} else if (shadowStyle == 3) {
			g.setColor(Color.white);
			g.drawLine(x, y, x + 15, y);
			g.drawLine(x, y, x, y + 14);

			g.drawLine(x + 1, y + 1, x + 14, y + 1);
			g.drawLine(x + 1, y + 1, x + 1, y + 14);

			g.setColor(Color.darkGray);
			g.drawLine(x, y + 15, x + 15, y + 15);
			g.drawLine(x + 15, y, x + 15, y + 15);

			g.setColor(Color.gray);
			g.drawLine(x + 1, y + 14, x + 14, y + 14);
			g.drawLine(x + 14, y + 1, x + 14, y + 14);

			g.setColor(Color.black);
		} else if (shadowStyle == 0) {
			g.setColor(curColor);
			return;
		}
		x++;
		// Each diagonal is drawn as three adjacent lines, so the cross is 3 pixels thick between
		// offsets 3 and 10.
		g.drawLine(x + 3, y + 3, x + 10, y + 10);
		g.drawLine(x + 3, y + 4, x + 9, y + 10);
		g.drawLine(x + 4, y + 3, x + 10, y + 9);
		g.drawLine(x + 10, y + 3, x + 3, y + 10);
		g.drawLine(x + 10, y + 4, x + 4, y + 10);
		g.drawLine(x + 9, y + 3, x + 3, y + 9);
		g.drawRect(x + 9, y + 3, 1, 1);

		g.setColor(curColor);

		if (wrappedIcon != null) {
			// The wrapped icon follows the shifted origin: painted at (0, 0), it lands at (17, 2)
			// with style 1 and at (18, 3) with style 2.
			wrappedIcon.paintIcon(c, g, x + iconWidth, y);
		}
	}


	public final int getIconWidth() {
		return iconWidth + (wrappedIcon != null ? wrappedIcon.getIconWidth() : 0);
	}


	public final int getIconHeight() {
		return iconHeight;
	}


	/**
	 * Before the first visible paint this is at (0, 0); the width excludes the wrapped icon.
	 */
	public final Rectangle getBounds() {
		return new Rectangle(paintX, paintY, iconWidth, iconHeight);
	}

	private int paintX, paintY, iconWidth, iconHeight;

	private Icon wrappedIcon;
}
