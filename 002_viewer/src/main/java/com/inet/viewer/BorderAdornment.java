/*
 * Holds the eight integer settings of one border adornment: a style per side, line width, ellipse
 * width and height, and shadow. The fields are package-visible and mutable, so they are filled
 * either one by one after the empty constructor or all at once by the full one. toString prints
 * them as one bracketed line that ends in a newline.
 */
package com.inet.viewer;

/**
 * INTERNAL
 *
 * An holder of information to describe a border adornment.
 */
final class BorderAdornment {
    int leftStyle;
    int rightStyle;
    int topStyle;
    int bottomStyle;
    int lineWidth;
    int ellipseWidth;
    int ellipseHeight;
    int shadow;

    /**
     * Leaves every field at zero until callers assign them directly.
     */
    BorderAdornment() {

    }

    BorderAdornment(int leftStyle, int rightStyle, int topStyle, int bottomStyle,
                    int lineWidth, int ellipseWidth, int ellipseHeight, int shadow)
    {
        this.leftStyle = leftStyle;
        this.rightStyle = rightStyle;
        this.topStyle = topStyle;
        this.bottomStyle = bottomStyle;
        this.lineWidth = lineWidth;
        this.ellipseWidth = ellipseWidth;
        this.ellipseHeight = ellipseHeight;
        this.shadow = shadow;
    }

    /**
     * INTERNAL
     */
    public final String toString() {
        return "Adornment [leftStyle=" + leftStyle + ", rightStyle=" + rightStyle + ", topStyle=" +
            topStyle + ", bottomStyle=" + bottomStyle + ", lineWidth=" + lineWidth + ", ellipseWidth=" +
            ellipseWidth + ", ellipseHeight=" + ellipseHeight + ", shadow=" + shadow + "]\n";
    }
}
