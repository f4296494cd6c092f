package com.inet.viewer;

/**
 * Holds the border styles, line width, corner ellipse size and shadow of a box or line.
 */
final class AdornmentClassic
{
    /**
     * The empty constructor leaves every field 0.
     */
    int leftStyle;
    int rightStyle;
    int topStyle;
    int bottomStyle;
    int lineWidth;
    int ellipseWidth;
    int ellipseHeight;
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
     * Ends with a newline, so several dumps concatenated together print one per line.
     */
    public final String toString()
    {
        return "AdornmentClassic [leftStyle=" + leftStyle + ", rightStyle=" + rightStyle + ", topStyle=" + topStyle + ", bottomStyle=" + bottomStyle + ", lineWidth=" + lineWidth + ", ellipseWidth=" + ellipseWidth
            + ", ellipseHeight=" + ellipseHeight + ", shadow=" + shadow + "]\n";
    }
}
