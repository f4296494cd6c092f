/*
 * Draws an optional title followed by a horizontal etched line to the component's right edge. It
 * is sized to the title text, or to a 2 px line when there is no title.
 */
package com.inet.viewer.widgets;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.SystemColor;

import javax.swing.JComponent;
import javax.swing.UIManager;

public final class TitledSeparator extends JComponent {
    private String title;

    public TitledSeparator(String s) {
        title = s;
    }

    public TitledSeparator() {
    }

    public final Dimension getPreferredSize() {
        return getMinimumSize();
    }

    public final Dimension getMinimumSize() {
        if(title != null) {
            FontMetrics fontmetrics = getFontMetrics(getFont());
            return new Dimension(fontmetrics.stringWidth(title), fontmetrics.getHeight());
        } else {
            return new Dimension(0, 2);
        }
    }

    public final void paint(Graphics g) {
        int i = 0;
        int j = 0;
        if(title != null) {
            FontMetrics fontmetrics = g.getFontMetrics();
            g.setFont(UIManager.getFont("TitledBorder.font"));
            g.setColor(UIManager.getColor("TitledBorder.titleColor"));
            g.drawString(title, 0, fontmetrics.getAscent());
            // The line starts 5 px after the title and a little below its middle. For example, a
            // title width of 60 and a font height of 16 give x 65 and y 9.
            i = fontmetrics.stringWidth(title) + 5;
            j = fontmetrics.getHeight() / 2 + 1;
        }
        // A highlight line one pixel below the shadow line gives the etched look.
        g.setColor(SystemColor.controlLtHighlight);
        g.drawLine(i, j + 1, getSize().width, j + 1);
        g.setColor(SystemColor.controlShadow);
        g.drawLine(i, j, getSize().width, j);
    }
}
