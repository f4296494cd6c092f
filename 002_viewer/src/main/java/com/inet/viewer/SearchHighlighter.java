/*
 * Marks the text of one set of search hits on the report pages and scrolls to the first of them.
 * Under a lock it clears every page's highlight area and hit list, then waits for the page of the
 * first hit to render. It matches each hit against that page's text segments by start and end
 * offset and builds a zoom-scaled, possibly rotated shape for each match. Finally it centers the
 * view on the first match.
 */
package com.inet.viewer;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JScrollBar;

/**
 * WORKER-THREAD to draw the search-highlights
 * 
 */
public final class SearchHighlighter implements Runnable {

	private final ReportScrollPane pageView;

	private final SearchHit[] matches;

	/**
	 * Static, so runs for different hit sets never overlap.
	 */
	private static final Object LOCK = new Object();

	SearchHighlighter(ReportScrollPane _pageView, SearchHit[] _matches) {
		pageView = _pageView;
		matches = _matches;
	}

	public void run() {
		try {
			synchronized (LOCK) {
				// New search results are ignored during the run; the finally block accepts them again
				// even on early returns.
				pageView.setSelectionEnabled(false);
				float zoomMul = pageView.getZoom();
				JScrollBar vsb = pageView.getVerticalScrollBar();
				JScrollBar hsb = pageView.getHorizontalScrollBar();

				int searchTabIndex = pageView.getReportView().getNavigationView().getNavigationTabIndex(
						SearchView.TAB_SEARCH);
				if (searchTabIndex == -1) {
					return;
				}
				SwingSearchView searchView = (SwingSearchView)pageView.getReportView().getSwingNavigationView()
						.getNavigationTab(searchTabIndex);
				// A stale run stops here: when the search view now holds another set of hits, this
				// run must not overwrite them.
				if (searchView != null && matches != searchView.getSelectedMatches()) {
					return;
				}

				pageView.setUpdating(true);
				ArrayList pages = pageView.getAllPages();
				// Highlights of all pages are cleared before new ones are added, even when matches
				// is null.
				for (int i = 0; i < pages.size(); i++) {
					SwingPageView page = (SwingPageView)pages.get(i);
					page.setPageArea(new Area());
					page.getHitItems().clear();
				}
				if (matches != null) {
					int pageNumber = matches[0].page;
					SwingPageView page = ReportScrollPane.findCachedPage(pageNumber, pages);
					if (page != null && matches != null) {
						pageView.goToPage(pageNumber, false);
						// wait for page paint
						try {
							page.awaitRender();
						} catch (InterruptedException e) {
							ViewerUtils.logDebug(Messages.getString("error.interrupted_text_selection"));
						}

						int y = Integer.MAX_VALUE;
						int x = Integer.MAX_VALUE;

						PageLoadTask loader = page.getPageLoader();
						// Without a page loader there are no segments to match, so the view is
						// released and the run ends.
						if (loader == null) {
							pageView.setRepainting(false);
							pageView.setUpdating(false);
							pageView.runScrollTask();
							return;
						}
						Vector segments = loader.pendingRefs;
						for (Iterator iter = segments.iterator(); iter.hasNext();) {
							TextSegment next = (TextSegment)iter.next();
							if (next.lineIndex != pageNumber) {
								continue;
							}

							for (int i = 0; i < matches.length; i++) {
								// A hit belongs to a segment only when both offsets are equal; one
								// segment can carry several hits.
								if (matches[i].startOffset != next.startOffset
										|| matches[i].endOffset != next.endOffset) {
									continue;
								}
								Shape shape = next.getHighlightShape(matches[i].highlightStart, matches[i].highlightEnd);
								Area area = new Area(shape);
								TextSegment textSegment = new TextSegment(next.getLayout(),
										(AffineTransform)next.getTransform().clone(), next.startOffset,
										next.endOffset, next.lineIndex, next.text.substring(matches[i].highlightStart,
												matches[i].highlightEnd), next.pageIndex, next.getMode());
								AffineTransform tx = AffineTransform.getTranslateInstance(next.startOffset * zoomMul,
										next.endOffset * zoomMul);
								// 15: scale from design units to screen
								tx.scale(zoomMul * 15.0F, zoomMul * 15.0F);
								area.transform(tx);
								// A non-zero pageIndex is used as an angle in degrees: the area
								// turns by -pageIndex/180·π around the baseline, so 90 gives -π/2.
								// For 180 the pivot moves to the middle of the text width.
								if (next.pageIndex != 0) {
									Rectangle r = new Rectangle();
									r.width = (int)(next.getWidth2() * zoomMul);
									r.width = r.width == 0 ? 1 : r.width;
									r.height = (int)(next.getAscent() * zoomMul);
									r.height = r.height == 0 ? 1 : r.height;
									r.x = (int)(next.startOffset * zoomMul);
									r.y = (int)((next.endOffset * zoomMul) - r.height + next.getDescent());
									float cx = r.x;
									if (next.pageIndex == 180) {
										cx += r.width / 2;
									}
									float cy = r.y + r.height - next.getDescent();
									AffineTransform at = AffineTransform.getRotateInstance(next.pageIndex
											/ -180.F * Math.PI, cx, cy);
									area.transform(at);
								}
								// Only the first matched hit sets the scroll target, centered in
								// the viewport: bounds y 3000, height 150 and visible height 400
								// give 200 - 200 + 5 = 5.
								if (y == Integer.MAX_VALUE) {
									y = (area.getBounds().y / 15 - pageView
											.getContainerPanel().getVisibleRect().height / 2)
											+ (area.getBounds().height / 15) / 2;
									if (pageView.isContinuous()) {
										// In continuous mode the page's top offset is added; the
										// result is capped at the vertical scrollbar's maximum.
										y = Math.min(pageView.pageTopOffset(pageNumber) + y, vsb.getMaximum());
									} else {
										y = Math.min(y, vsb.getMaximum());
									}
									// The page's column in its row, (pageNumber - 1) %
									// pagesPerRow, times the panel width shifts x to that page.
									x = (area.getBounds().x / 15)
											+ (pageNumber - 1) % pageView.getPagesPerRow() * pageView.getPanelSize().width
											- pageView.getContainerPanel().getVisibleRect().width / 2
											+ (area.getBounds().width / 15) / 2;
								}
								page.getHitItems().add(textSegment);
								page.getPageArea().add(area);
							}
						}
						// When a hit was found, the visible rectangle is moved by the scroll
						// distance and left pending for the scroll task run at the end.
						if (y != Integer.MAX_VALUE) {
							Rectangle r = pageView.getContainerPanel().getVisibleRect();
							r.translate(x - hsb.getValue(), y - vsb.getValue());
							pageView.goToPage(pageView.pageAt(x, y), false);
							pageView.setPendingRect(r);
						}
					}
					pageView.setRepainting(false);
				}

				pageView.setUpdating(false);
				pageView.runScrollTask();
			}
		} finally {
			pageView.setSelectionEnabled(true);
		}
	}
}
