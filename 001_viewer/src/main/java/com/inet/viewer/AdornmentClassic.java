package com.inet.viewer;

/**
 * Holds the border styles, line width, corner ellipse size and shadow of a box or line.
 */
final class AdornmentClassic
{
    /**
     * The empty constructor leaves every field 0.
     */
    int left;
    int right;
    int top;
    int bottom;
    int width;
    int arcWidth;
    int arcHeight;
    int shadow;

    /**
     * creates an empty Adornment
     */
    AdornmentClassic()
    {}

    /**
     * creates an instance of AdornmentClassic from data.
     */
    AdornmentClassic(int leftStyle,
               int rightStyle,
               int topStyle,
               int bottomStyle,
               int lineWidth,
               int ellipseWidth,
               int ellipseHeight,
               int shadow )
    {
        this.left = leftStyle;
        this.right = rightStyle;
        this.top = topStyle;
        this.bottom = bottomStyle;
        this.width = lineWidth;
        this.arcWidth = ellipseWidth;
        this.arcHeight = ellipseHeight;
        this.shadow = shadow;
    }

    /**
     * Ends with a newline, so several dumps concatenated together print one per line.
     */
    public final String toString()
    {
        return "AdornmentClassic [leftStyle=" + left + ", rightStyle=" + right + ", topStyle=" + top + ", bottomStyle=" + bottom + ", lineWidth=" + width + ", ellipseWidth=" + arcWidth
            + ", ellipseHeight=" + arcHeight + ", shadow=" + shadow + "]\n";
    }
}
