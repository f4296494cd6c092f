package com.inet.viewer;

import java.util.ArrayList;

/**
 * Options of a report.
 */
public final class ReportOptions {

    /**
     * True, to show the tool bar.
     */
    public boolean showToolbar;
    /**
     * True, if the report can be printed.
     */
    public boolean printable;
    /**
     * The path.
     */
    public String path;
    /**
     * True, if the options are read only.
     */
    public boolean readOnly;
    /**
     * True, to scale automatically.
     */
    public boolean autoScale;
    /**
     * The title.
     */
    public String title;
    /**
     * The list of items.
     */
    public ArrayList items;
    /**
     * True, if the page should fit on the width.
     */
    public boolean fitToWidth;
    /**
     * True, if the page should fit on the height.
     */
    public boolean fitToHeight;
}
