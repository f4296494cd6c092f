/*
 * Holds the rectangle of a clickable area on a page, together with its link details. Each public
 * constructor fills the position plus the fields for one kind of link, including the tooltip text.
 * contains tests whether a point falls inside the rectangle.
 */
package com.inet.viewer;

import java.net.URL;

/**
 * This class encapsulates data about a region in the document where a mouse click
 *   should navigate.
 */
final class LinkRegion {
    int x;
    int y;
    int width;
    int height;
    URL url;
    int linkType;
    String toolTip;
    String text;
    String subReport;
    String target;

    /**
     * Shared by the other constructors to store the rectangle.
     */
    private LinkRegion( int x_, int y_, int width_, int height_ ) {
        this.x = x_;
        this.y = y_;
        this.width = width_;
        this.height = height_;
    }

    LinkRegion( int x_, int y_, int width_, int height_, int linkType_, URL url_ ) {
        this( x_, y_, width_, height_ );
        this.linkType = linkType_;
        this.url = url_;
        // The url must not be null, since its external form becomes the tooltip.
        this.toolTip = url_.toExternalForm();
    }

    LinkRegion( int x_, int y_, int width_, int height_, int linkType_, String subReport_, String target_ ) {
        this( x_, y_, width_, height_ );
        this.linkType = linkType_;
        this.subReport = subReport_;
        this.target = target_;
        // The target doubles as the tooltip.
        this.toolTip = target_;
    }

    LinkRegion( int x_, int y_, int width_, int height_, int linkType_, String subReport_, OutlineNode node_, int rvPageNumber_, int rvReportID_ ) {
        this( x_, y_, width_, height_ );
        this.linkType = linkType_;
        // The subreport name is stored as target and tooltip, not as subReport.
        this.target = subReport_;
        this.toolTip = subReport_;
    }

    /**
     * Tooltip only; linkType stays 0 and no link data is set.
     */
    LinkRegion( int x_, int y_, int width_, int height_, String toolTip_ ) {
        this( x_, y_, width_, height_ );
        this.toolTip = toolTip_;
    }

    final boolean contains( int px_, int py_ ) {
        // The right and bottom edges are excluded: with x 10 and width 5, px 10 to 14 match and 15
        // does not.
        if ( (px_ >= x) && (px_ - x < width)
          && (py_ >= y) && (py_ - y < height) ) {
            return true;
        } else {
            return false;
        }
    }

    public final String toString() {
        return new StringBuffer().append( "com.inet.viewer.PageClipClassic [x=" ).append(x).append( ", y=" ).append(y)
                                .append( ", width=" ).append(width).append( ", height=" ).append(height)
                                .append( ", url=" ).append(url).append( ", linkType=" ).append(linkType)
                                .append( ", toolTip=" ).append(toolTip).append( ", text=" ).append(text)
                                .append( ", subReport=" ).append(subReport)
                                .append( "]" ).toString();
    } 
}
