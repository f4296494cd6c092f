package com.inet.viewer;

/**
 * One part of a search result: the matched characters of one text element of a page.
 */
final class SearchHit {

	/** first and behind last matched character in the text element */
	final int highlightStart, highlightEnd;

	/** x and y of the text element (twips), as given by its text token */
	final int startOffset, endOffset;

	/** the page of the text element, 1-based */
	final int page;

	SearchHit(int highlightStart, int highlightEnd, int startOffset, int endOffset, int page) {
		this.highlightStart = highlightStart;
		this.highlightEnd = highlightEnd;
		this.startOffset = startOffset;
		this.endOffset = endOffset;
		this.page = page;
	}
}
