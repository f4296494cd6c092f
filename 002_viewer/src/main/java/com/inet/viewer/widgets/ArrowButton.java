package com.inet.viewer.widgets;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JButton;

/**
 * A button with an arrow.
 */
public final class ArrowButton extends JButton {

    /**
     * The direction of the arrow (1 to 4).
     */
    private int direction;

    /**
     * The horizontal inset of the arrow's vertices.
     */
    private int inset;

    /**
     * Holds vertex x-coordinates.
     */
    private int[] xPoints = new int[3];

    /**
     * Holds vertex y-coordinates.
     */
    private int[] yPoints = new int[3];

    /**
     * Creates an arrow button that points up and has a width of 16.
     */
    public ArrowButton() {
        this(4, 16, 0);
    }

    /**
     * Creates an arrow button with the specified direction and a width of 16.
     */
    public ArrowButton(int direction) {
        this(direction, 16);
    }

    /**
     * Creates an arrow button with the specified direction and width.
     */
    private ArrowButton(int direction, int width) {
        this(direction, width, 0);
    }

    /**
     * Creates an arrow button with the specified direction, width, and height.
     */
    private ArrowButton(int direction, int width, int height) {
        this.direction = direction;
        this.inset = 3;
        // A non-positive width or height falls back to the button's size at this point. This is
        // how the 0 height passed by the other constructors is handled.
        if (width <= 0) {
            width = getWidth();
        }
        if (height <= 0) {
            height = getHeight();
        }
        this.setMinimumSize(new Dimension(width, height));
        this.setPreferredSize(new Dimension(width, height));
        this.setSize(new Dimension(width, height));
    }

    /**
     * Sets the horizontal inset of the arrow's vertices.
     */
    public final void setInset(int inset) {
        // Takes effect on the next paint. The constructors start it at 3.
        this.inset = inset;
    }

    /**
     * The background is painted first and the arrow is filled over it. The vertex arrays are
     * reused on every paint.
     */
    protected final void paintComponent(Graphics g) {
        super.paintComponent(g);
        // Vertices stop at the last pixel column (width - 1), and the arrow spans a band 4 pixels
        // tall around the middle. For a 16x20 button, w is 15, midH1 is 8 and midH2 is 12.
        int w = this.getWidth() - 1;
        int midH1 = this.getHeight() / 2 - 2;
        int midH2 = this.getHeight() / 2 + 2;
        switch (direction) {
        case 1:
            xPoints[0] = inset;
            yPoints[0] = 2;
            xPoints[1] = w - inset;
            yPoints[1] = this.getHeight() / 2 - 2;
            xPoints[2] = w - inset;
            yPoints[2] = this.getHeight() / 2 + 2;
            break;
        case 2:
            xPoints[0] = inset;
            yPoints[0] = midH1;
            xPoints[1] = inset;
            yPoints[1] = midH2;
            xPoints[2] = w - inset;
            yPoints[2] = 2;
            break;
        case 3:
            // pointing down
            xPoints[0] = inset;
            yPoints[0] = midH1;
            xPoints[1] = w - inset;
            yPoints[1] = midH1;
            // The tip sits at w / 2. With w 15 and inset 3, the base runs from x 3 to x 12 and the
            // tip is at x 7.
            xPoints[2] = w / 2;
            yPoints[2] = midH2;
            break;
        case 4:
            // pointing up
            xPoints[0] = inset;
            yPoints[0] = midH2;
            xPoints[1] = w - inset;
            yPoints[1] = midH2;
            xPoints[2] = w / 2;
            yPoints[2] = midH1;
            break;
        // Any other direction leaves the vertices from the previous paint in place.
        default:
            break;
        }
        // A disabled button draws the arrow in a darker light gray instead of the foreground
        // color.
        if (this.isEnabled()) {
            g.setColor(this.getForeground());
        } else {
            g.setColor(Color.lightGray.darker());
        }
        g.fillPolygon(xPoints, yPoints, xPoints.length);
    }
}
