/*
 * Holds a rectangular hot spot on a page together with what it leads to: a URL, a subreport with
 * its title, or plain tooltip text. The three non-private constructors set the bounds through the
 * private one and then fill the tooltip from their link data. contains() tests clicks against the
 * bounds, and scale() resizes them in place.
 */
package com.inet.viewer;

import java.net.URL;

/**
 * Stores information about clips on a page.
 */
final class PageClip {
    
	int width;
    int height;
    int x;
    int y;
    
    URL url;
    int linkType;
    String toolTip;
    
    String text;
    
    String subReport;
    String subReportTitle;
    
    
    private PageClip( int x, int y, int width, int height ) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
    
    PageClip( int x, int y, int width, int height, int type, URL url ) {
        this( x, y, width, height );
        linkType = type;
        this.url = url;
        // url must be non-null here, because its external form becomes the tooltip.
        this.toolTip = url.toExternalForm();
    }
    
    PageClip( int x, int y, int width, int height, int type, String subReport, String subReportTitle ) {
        this( x, y, width, height );
        linkType = type;
        this.subReport = subReport;
        this.subReportTitle = subReportTitle;
        this.toolTip = subReportTitle;
    }
    
    /**
     * The text is stored only as the tooltip; the text field stays null.
     */
    PageClip( int x, int y, int width, int height, String text ) {
        this( x, y, width, height );
        this.toolTip = text;
    }
    
    /**
     * Left and top edges count as inside, right and bottom edges as outside: with x=10 and
     * width=5, clicks at 10 to 14 hit.
     */
    final boolean contains( int clickX, int clickY ) {
    	if( clickX >= x && (clickX - x) < width ) {
    		if(clickY >= y && (clickY - y) < height) {
    			return true;
    		}
    	}
    	
    	return false;
    }

    @Override
	public final String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("com.inet.viewer.PageClip [x=");
        buffer.append(x);
        buffer.append(", y=");
        buffer.append(y);
        buffer.append(", width=");
        buffer.append(width);
        buffer.append(", height=");
        buffer.append(height);
        buffer.append(", url=");
        buffer.append(url);
        buffer.append(", linkType=");
        buffer.append(linkType);
        buffer.append(", toolTip=");
        buffer.append(toolTip);
        buffer.append(", text=");
        buffer.append(text);
        buffer.append(", subReport=");
        buffer.append(subReport);
        buffer.append("]");
        return buffer.toString();
    }

	public final PageClip scale(float fac)
	{
		// Each compound assignment casts the float product back to int, truncating it: x=7 with
		// fac=1.5 gives 10.
		x *= fac;
		y *= fac;
		width *= fac;
		height *= fac;
		return this;
	}
}
