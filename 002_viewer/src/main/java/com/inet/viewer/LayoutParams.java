/*
 * Holds one page's layout values as plain fields, each with a getter and setter; nothing is
 * computed, converted or checked, so readers get exactly what a caller stored.
 */
package com.inet.viewer;

/**
 * <p>The page info of a page: page number, content size and margins in twips, orientation and
 * the rendering's timestamp.</p>
 */
final class LayoutParams {
    /**
     * The class checks no values; unset values read as 0.
     */
    private int pageNumber;
    /**
     * Kept apart from the margins; nothing here relates content size and margins to each other.
     */
    private int contentWidth;
    private int contentHeight;
    private int leftMargin;
    private int topMargin;
    private int rightMargin;
    private int bottomMargin;
    /**
     * A raw int; this class gives no meaning to particular values.
     */
    private int orientation;
    /**
     * The only long field; its unit is whatever the caller of setTimestamp uses.
     */
    private long timestamp;
    
	final void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}
	final int getPageNumber() {
		return pageNumber;
	}
	final void setContentWidth(int contentWidth) {
		this.contentWidth = contentWidth;
	}
	final int getContentWidth() {
		return contentWidth;
	}
	final void setContentHeight(int contentHeight) {
		this.contentHeight = contentHeight;
	}
	final int getContentHeight() {
		return contentHeight;
	}
	final void setLeftMargin(int leftMargin) {
		this.leftMargin = leftMargin;
	}
	final int getLeftMargin() {
		return leftMargin;
	}
	final void setTopMargin(int topMargin) {
		this.topMargin = topMargin;
	}
	final int getTopMargin() {
		return topMargin;
	}
	final void setRightMargin(int rightMargin) {
		this.rightMargin = rightMargin;
	}
	final int getRightMargin() {
		return rightMargin;
	}
	final void setBottomMargin(int bottomMargin) {
		this.bottomMargin = bottomMargin;
	}
	final int getBottomMargin() {
		return bottomMargin;
	}
	final void setOrientation(int orientation) {
		this.orientation = orientation;
	}
	final int getOrientation() {
		return orientation;
	}
	final void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	final long getTimestamp() {
		return timestamp;
	}
}
