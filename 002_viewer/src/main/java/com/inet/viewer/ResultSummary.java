/*
 * Holds one search result: the escaped text around the match, the first hit's page as position,
 * and an HTML summary returned by toString.
 */
package com.inet.viewer;

final class ResultSummary {

	SearchHit[] parts;

	final String before, match, after, summaryHtml;

	final int position;

	ResultSummary(String prefix, String content, String postfix, SearchHit[] hits) {
		parts = hits;
		before = ViewerUtils.escapeHtml(prefix);
		match = ViewerUtils.escapeHtml(content);
		after = ViewerUtils.escapeHtml(postfix);
		if (hits != null) {

			// An empty array gives position -1 but still a normal summary; only null hits give the
			// invalid-result text.
			if (hits.length > 0) {
				position = hits[0].page;
			} else {
				position = -1;
			}

			summaryHtml = "<html>" + "..." + before + " " + "<b>" + match + "</b>" + " " + after + "..." + "</html>";
		} else {
			summaryHtml = "<html>" + "&lt;invalid result&gt;" + "</html>";
			position = -1;
		}
	}

	public String toString() {
		return summaryHtml;
	}
}
