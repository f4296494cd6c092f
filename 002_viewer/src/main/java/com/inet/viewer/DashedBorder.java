package com.inet.viewer;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.Border;
import javax.swing.plaf.basic.BasicGraphicsUtils;

/**
 * Provide a border that creates a dashed line border to indicate the selected
 * component.
 */
public final class DashedBorder implements Border {
    private final int indent;
    
    /**
     * Create a simple dashed border. The parameter is the left indent of the
     * dashed rectangle.
     */
    public DashedBorder(int indent) {
        this.indent = indent;
    }
    /**
     * @see javax.swing.border.Border#isBorderOpaque()
     */
    public final boolean isBorderOpaque() {
        return true;
    }
    /**
     * @see javax.swing.border.Border#paintBorder (java.awt.Component, java.awt.Graphics, int,
     *      int, int, int)
     */
    public final void paintBorder(Component component, Graphics graphics, int x, int y,
            int width, int height) {
        // Shifted right by indent + 3 and narrowed by the same amount, so the right edge stays at
        // x + width. Example: x 0, width 100, indent 10 gives a rectangle from 13 with width 87.
        BasicGraphicsUtils.drawDashedRect(graphics, this.indent + x + 3, y, width - indent + -3, height);
    }
    /**
     * @see javax.swing.border.Border#getBorderInsets(java.awt.Component)
     */
    public final Insets getBorderInsets(Component component) {
        // Zero insets: the dashed line is drawn over the component and takes no space.
        return new Insets(0, 0, 0, 0);
    }
}
