/*
 * Shows a rendered report as page views laid out in rows inside a scrollable container, and keeps
 * a cache of those views keyed by page number. setRenderData binds the keyboard shortcuts, creates
 * a DataFetcher worker and a painter TaskWorker, and queues paintTask, while countTask fetches the
 * page count and may ask for prompt values. Scrolling, zooming, view-mode changes and page
 * navigation update currentPage and then post scrollTask to the event thread, where refreshLayout
 * rebuilds the visible rows from the previous layout's views, the cache or new views. Mouse drags
 * pan the view, draw a rectangle or select text, and the selection can be copied. A collector
 * thread discards pages that are not shown when memory runs low, a timer keeps the report alive in
 * the server cache, and static accessors at the end expose internal state to the helper listeners
 * and tasks.
 */
package com.inet.viewer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.FilteredImageSource;
import java.awt.image.RGBImageFilter;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;

/**
 * Implements PropertyChangeSource: CurrentPage, TotalPageCount, ZoomFactor, ViewMode and
 * ViewIsAtEndOfReport are fired on this pane, while LoadingStatus and Timestamp are fired on the
 * report view.
 */
final public class ReportScrollPane extends JScrollPane implements PropertyChangeSource {
    private final SwingReportView reportView;
    /**
     * Chosen once in the constructor, either the UIManager color Viewer.scrollPaneBackground or
     * light gray. It paints the page panel and every row panel.
     */
    private final Color background;

    /**
     * Lazily created cursors, see getCursorForMode().
     * <ul>
     * <li>0 - cursor made from the icon of viewer action 0</li>
     * <li>1 - cursor made from the icon of viewer action 1</li>
     * <li>2 - crosshair cursor</li>
     * <li>3 - hand mode cursor</li>
     * </ul>
     */
    private static Cursor[] cursors = new Cursor[4];
    /**
     * Page views of the previous layout; they are not discarded from the cache while the layout is rebuilt.
     */
    private ArrayList pageList = new ArrayList();

    /**
     * Access order (third argument true) keeps the least recently used pages first.
     * removeEldestEntry runs after every put but never removes anything. It only sets memoryLow
     * when more than ViewerUtils.defaultSize bytes are in use and more than one page is cached,
     * and gcTask then discards pages.
     */
    private Map pageCache = new LinkedHashMap(8, 0.75f, true) {

        /**
         * Never removes entries itself, only flags low memory for the garbage collector thread.
         */
        public boolean removeEldestEntry(Map.Entry eldest) {
            // Used memory is the total heap minus the free heap. The outer pageCache field is read
            // here, which after setRenderData is the synchronized wrapper around this map.
            if (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory() > ViewerUtils.defaultSize && pageCache.size() > 1) {
                memoryLow = true;
            }
            // Returning false keeps every entry, so the map keeps growing until gcTask calls
            // discardOldPages.
            return false;
        }
    };

    /**
     * Set by startRender under renderLock. awaitRender blocks until it is non-null, and
     * showContextMenu reads its showToolbar flag.
     */
    private ReportOptions currentRequest;

    /**
     * One-based number of the current page. refreshLayout moves it to the start of its row while
     * it builds the rows and then restores it.
     */
    private int currentPage;
    private RenderData renderData;
    /**
     * Integer.MAX_VALUE means the count is not known yet, and countTask maps counts below 1 to it.
     * While it holds, addPagesToPanel shows only the current page, getRowCount reports one row and
     * goToLastPage does nothing.
     */
    private int pageCount = Integer.MAX_VALUE;
    /**
     * Number of pages to lay out, recomputed by refreshPageSizes. In page mode it is the pages per
     * row, and in continuous mode the visible rows plus one row above and one below.
     */
    private int pageSpan = 1;
    /**
     * 4 and 8 are continuous and 2 and 8 are facing, as read by isContinuous and isFacing. 1 is
     * neither.
     */
    private int viewMode = 1;
    /**
     * 1 pans the view on drag, 2 selects text with a rubber band and 3 stretches a rectangle; see
     * mouseDragged and getCursorForMode.
     */
    private int mouseMode = 1;
    /**
     * Page size used until setPageSize supplies one, and in the fit zoom calculations when none is
     * set. pageHeight starts at the same 1059.
     */
    static final Dimension defaultPageSize = new Dimension(819, 1059);
    /**
     * Drag origin in pane coordinates (event position plus container location). It is set by the
     * mouse listener and, in pan mode, moved forward on each drag event.
     */
    private int dragStartX;
    private int dragStartY;
    /**
     * Set by setScrollIncrements. It selects the hand cursor and makes processKeyEvent consume the
     * navigation keys.
     */
    private boolean handMode;
    /**
     * True while control is held, so that setScrollIncrements does not turn wheel scrolling back
     * on during a control-wheel zoom.
     */
    private boolean wheelLocked;

    /**
     * Holds the rows of page views. The selection is painted after the children so the XOR
     * rectangle lies on top of the pages.
     */
    private JPanel pagePanel = new JPanel() {
        public void paint(Graphics g) {
            super.paint(g);
            paintSelection(g);
        }
    };
    /**
     * The viewport view. pagePanel sits in its center, and the mouse and resize listeners are
     * attached to it in addNotify.
     */
    private JPanel containerPanel = new JPanel();
    /**
     * Selection as dragged, in pane coordinates. Width and height turn negative when dragging left
     * or up, and paintSelection normalizes them.
     */
    private Rectangle selectionRect = new Rectangle();
    /**
     * When true the selection is filled instead of outlined; it changes only through setSelecting.
     */
    private boolean selecting = false;

    /**
     * Installed on the container panel in addNotify and removed in removeNotify.
     */
    MouseMotionAdapter dragHandler = new MouseMotionAdapter() {
        /**
         * Drags the view, draws the selection rectangle or selects text, depending on the mouse mode.
         */
        public void mouseDragged(MouseEvent e) {
            // Only drags with the left button act.
            if (!SwingUtilities.isLeftMouseButton(e)) {
                return;
            }
            // Converts the event position from container to pane coordinates, the same space as
            // the stored drag origin.
            int x = e.getX() + getContainerPanel().getLocation().x;
            int y = e.getY() + getContainerPanel().getLocation().y;
            if (getMouseMode() == 1) {
                // Pan mode scrolls by the distance moved since the last event. The current point
                // then becomes the new origin, so the next event moves only by its own delta.
                dragView(e, getDragStartX(), getDragStartY());
                setDragStartX(x);
                setDragStartY(y);
                repaint();
            } else if (getMouseMode() == 3) {
                // Rectangle mode keeps the start corner fixed and stretches to the pointer, so
                // width and height may be negative here.
                int sX = getDragStartX();
                int sY = getDragStartY();
                int width = x - getDragStartX();
                int height = y - getDragStartY();
                selectionRect = new Rectangle(sX, sY, width, height);
                getContainerPanel().repaint();
            } else if (getMouseMode() == 2) {
                /* rubber band region */
                int startX = getDragStartX();
                // Rubber band selection of text: rebuilds the selected segments of every laid-out
                // page on each drag event.
                int startY = getDragStartY();
                int dx = x - getDragStartX();
                int dy = y - getDragStartY();
                selectionRect = new Rectangle(startX, startY, dx, dy);

                int selX, selY, selWidth, selHeight;
                // Normalizes the drag vector to a positive rectangle. Dragging from (100, 50) to
                // (60, 80) gives dx = -40, so x = 60 and width = 40.
                if (dx < 0) {
                    selX = startX + dx;
                    selWidth = -dx;
                } else {
                    selX = startX;
                    selWidth = dx;
                }

                if (dy < 0) {
                    selY = startY + dy;
                    selHeight = -dy;
                } else if (dy == 0) {
                    selY = startY;
                    selHeight = 1;
                } else {
                    selY = startY;
                    selHeight = dy;
                }

                Rectangle selection = new Rectangle(selX, selY, selWidth, selHeight);
                // Updates pageSpan so the loop below covers the pages laid out around the scroll
                // position.
                refreshPageSizes();
                ArrayList panels = getPagePanels();
                // Starts at the page under the top-left of the view and walks pageSpan consecutive
                // page numbers.
                int current = pageAtView(getHorizontalScrollBar().getValue(), getVerticalScrollBar().getValue());
                for (int i = current; i < current + pageSpan; i++) {
                    // Looks the page up in the cache first, then among the page views now on
                    // screen.
                    SwingPageView pv = (SwingPageView)pageCache.get(new Integer(i));
                    if (pv == null) {
                        for (int j = 0; j < panels.size(); j++) {
                            SwingPageView view = (SwingPageView)panels.get(j);
                            if (view.getCurrentPage() == i) {
                                pv = view;
                                break;
                            }
                        }
                    }
                    // Pages without a loader are skipped. For the others the old selection area
                    // and hit items are dropped, because the selection is rebuilt from scratch on
                    // every drag event.
                    if (pv != null && pv.getPageLoader() != null) {
                        pv.setPageArea(new Area());
                        pv.getHitItems().clear();

                        if (pv != null) {
                            // Page bounds in viewport coordinates: the page position in its row,
                            // plus the row position, minus the scroll values.
                            int xdelta = pv.getX() + pv.getParent().getX() - getHorizontalScrollBar().getModel().getValue();
                            int ydelta = pv.getY() + pv.getParent().getY() - getVerticalScrollBar().getModel().getValue();
                            Rectangle pageRect = new Rectangle(xdelta, ydelta, pv.getWidth(), pv.getHeight());
                            // Only pages that the selection touches are searched for text.
                            if (pageRect.intersects(selection)) {
                                // The loader's pendingRefs hold TextSegment items. Only those
                                // whose lineIndex equals the page number i are tested.
                                Vector pageItems = pv.getPageLoader().pendingRefs;
                                for (int t = 0; t < pageItems.size(); t++) {
                                    TextSegment ts = (TextSegment)pageItems.get(t);
                                    if (ts.lineIndex == i) {
                                        // Page origin in container coordinates, multiplied by the
                                        // same factor 15 that the transforms below use.
                                        int newX = 15 * (pv.getX() + pv.getParent().getX());
                                        int newY = 15 * (pv.getY() + pv.getParent().getY());
                                        TextSegment seg = ts;
                                        Rectangle rect = new Rectangle();
                                        AffineTransform tx = (AffineTransform)seg.getTransform().clone();
                                        // Removes the rotation from a copy of the segment
                                        // transform, so getScaleX and getScaleY return the plain
                                        // scale used to turn offsets back into segment units.
                                        tx.concatenate(AffineTransform.getRotateInstance(-TransformUtil.getRotation(tx)));
                                        double scaleX = tx.getScaleX();
                                        double scaleY = tx.getScaleY();
                                        double ax = 15.0D * scaleX;
                                        double ay = 15.0D * scaleY;
                                        // Highlight shape of the whole segment text. It is moved
                                        // to (startOffset, endOffset) times zoom and scaled by
                                        // zoom times 15.
                                        Area rects = new Area(seg.getHighlightShape(0, seg.text.length()));
                                        AffineTransform af = AffineTransform.getTranslateInstance(ts.startOffset * getZoom(), ts.endOffset * getZoom());
                                        af.scale(getZoom() * 15, getZoom() * 15);
                                        rects.transform(af);
                                        Rectangle bounds = rects.getBounds();
                                        // pageIndex is used as a rotation in degrees. At 180 the
                                        // pivot also moves right by half the shape width.
                                        if (ts.pageIndex != 0) {
                                            rects.transform(AffineTransform.getRotateInstance(-(float)ts.pageIndex / 180 * Math.PI, ts.startOffset
                                                    * getZoom() + ((ts.pageIndex == 180) ? (bounds.width / 2) : 0), ts.endOffset * getZoom()));
                                        }
                                        Rectangle rotatedBounds = rects.getBounds();
                                        int startIndex = 0;
                                        int endIndex = 0;

                                        // selection in unscaled page coordinates
                                        Area selectionArea = new Area(selection);
                                        // Maps the selection into the same space as rects: the
                                        // container and page offsets are removed, then the result
                                        // is scaled by 15.
                                        AffineTransform shapeAf = AffineTransform.getScaleInstance(15, 15);
                                        shapeAf.translate(-getContainerPanel().getX() - newX / 15.0, -getContainerPanel().getY() - newY / 15.0);
                                        selectionArea.transform(shapeAf);
                                        Rectangle untranslatedSelection = selectionArea.getBounds();
                                        Area selection2 = new Area(untranslatedSelection);
                                        selection2.intersect(rects);
                                        // An empty intersection means nothing of this segment is
                                        // selected.
                                        if (!selection2.isEmpty()) {
                                            try {
                                                // Turns the intersected area back against the
                                                // segment's rotation, so its bounds run along the
                                                // text before they become character offsets.
                                                AffineTransform rotateAf = AffineTransform.getRotateInstance(-TransformUtil.getRotation(ts.getTransform())
                                                        + ts.pageIndex / 180.0F * Math.PI,
                                                        ts.startOffset * getZoom() + ((ts.pageIndex == 180) ? (rotatedBounds.width / 2) : 0), ts.endOffset
                                                                * getZoom());
                                                Shape selection3 = (new Area(rotateAf.createTransformedShape(selection2)));
                                                Rectangle2D.Double selectedRealBounds = new Rectangle2D.Double();
                                                selectedRealBounds.setRect(selection3.getBounds2D());
                                                // Character offsets at the top-left and bottom-right
                                                // corners of the intersected area. Each is relative
                                                // to the segment origin and divided by scale and
                                                // zoom.
                                                startIndex = seg.getOffsetAt((float)((selectedRealBounds.x - ts.startOffset * getZoom()) / ax / getZoom()),
                                                        (float)((selectedRealBounds.y - ts.endOffset * getZoom()) / ay / getZoom()));
                                                endIndex = seg.getOffsetAt((float)((selectedRealBounds.x - ts.startOffset * getZoom() + selectedRealBounds.width) / ax
                                                        / getZoom()), (float)((selectedRealBounds.y - ts.endOffset * getZoom() + selectedRealBounds.height) / ay
                                                        / getZoom()));
                                                // Rebuilds the display shape from the exact
                                                // character range, so the highlight covers whole
                                                // characters rather than the raw rubber band.
                                                Area displaySelection = new Area(seg.getHighlightShape(startIndex, endIndex));
                                                AffineTransform af2 = AffineTransform.getTranslateInstance(ts.startOffset * getZoom(), ts.endOffset
                                                        * getZoom());
                                                af2.scale(getZoom() * 15, getZoom() * 15);
                                                displaySelection.transform(af2);
                                                if (ts.pageIndex != 0) {
                                                    displaySelection.transform(AffineTransform.getRotateInstance(-(float)ts.pageIndex / 180 * Math.PI, ts.startOffset
                                                            * getZoom() + ((ts.pageIndex == 180) ? (rotatedBounds.width / 2) : 0), ts.endOffset
                                                            * getZoom()));
                                                }
                                                // If the end corner maps to an earlier offset than
                                                // the start, the two are swapped so that substring
                                                // gets a valid range.
                                                if (startIndex > endIndex) {
                                                    int mid = startIndex;
                                                    startIndex = endIndex;
                                                    endIndex = mid;
                                                }
                                                // The selected part becomes a new segment with the
                                                // same layout, a copy of the transform and only the
                                                // selected text. getSelectedText later joins these
                                                // hit items.
                                                TextSegment selected = new TextSegment(ts.getLayout(), (AffineTransform)ts.getTransform().clone(), ts.startOffset,
                                                        ts.endOffset, ts.lineIndex, ts.text.substring(startIndex, endIndex), ts.pageIndex, ts.getMode());
                                                pv.getHitItems().add(selected);
                                                pv.getPageArea().add(displaySelection);
                                            } catch (Exception e2) {
                                                // A segment that fails is logged with its indices
                                                // and skipped; the segments selected before it stay
                                                // selected.
                                                ViewerUtils.logError("Text Selection: indexes: " + startIndex + "    " + endIndex);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Repaints once, after every page has been updated.
                getContainerPanel().repaint();

            }
        }
    };

    /**
     * Handles clicks on the container panel; it is installed in addNotify.
     */
    MouseListener clickHandler = new SnapshotMouseListener(this);

    /**
     * Preset zoom percentages in descending order, walked by stepZoom. The ends, 12800 and 1,
     * match the 128 and 0.01 limits of setZoom.
     */
    private static final int[] zoomLevels = { 12800, 6400, 3200, 1600, 800, 400, 200, 150, 100, 75, 50, 25, 10, 5, 2, 1 };
    /**
     * addNotify registers this listener ahead of the default wheel listener, so a control-wheel
     * event is consumed before it can scroll.
     */
    private MouseWheelListener wheelHandler = new MouseWheelListener() {

        /* zooms with control + mouse wheel */
        public void mouseWheelMoved(MouseWheelEvent e) {
            if (!e.isConsumed() && (e.getModifiers() & InputEvent.CTRL_MASK) > 0) {
                // A negative scroll amount, the wheel turned away from the user, zooms in.
                stepZoom(e.getUnitsToScroll() < 0);
                e.consume();
            }
        }
    };
    /**
     * Read and written only through getPendingPage and setPendingPage.
     */
    private int pendingPage = 0;
    /**
     * Set by the finally block of countTask however it ends. waitTask keeps queuing itself until
     * then, and getLoadStatus reports 2 once it is set and no page loading task is pending.
     */
    private boolean loadInProgress;

    private Runnable countTask = new Runnable() {
        /**
         * Fetches the total page count, asking for prompt values if the report needs them.
         */
        public void run() {
            try {
                try {
                    // The old count is kept for the TotalPageCount event.
                    int oldCount = pageCount;
                    pageCount = renderData.getPageCount();
                    // A stop during the request returns without any event; the finally block still
                    // marks loading as in progress.
                    if (isLoadStopped()) {
                        return;
                    }
                    // A count below 1 is treated as unknown.
                    if (pageCount < 1) {
                        pageCount = Integer.MAX_VALUE;
                    }
                    // A one-page report falls back to mode 1. setViewMode itself rejects other
                    // modes while the count is 1.
                    if (pageCount == 1 && getViewMode() != 1) {
                        setViewMode(1);
                    }
                    firePropertyChange("TotalPageCount", oldCount, pageCount);
                } catch (ViewerException ex) {
                    // The report needs prompt values: ask for them, then fetch the count again.
                    // With a null prompt array no count event is fired.
                    if (ex.isNeedPrompts()) {
                        PromptData[] prompts = ex.getPrompts();
                        if (prompts != null) {
                            // Cancelling the dialog throws a ViewerException, which the outer
                            // catch handles.
                            promptForValues(prompts);
                            if (isLoadStopped()) {
                                return;
                            }
                            int oldCount = pageCount;
                            pageCount = renderData.getPageCount();
                            if (pageCount < 1) {
                                pageCount = Integer.MAX_VALUE;
                            }
                            firePropertyChange("TotalPageCount", oldCount, pageCount);

                        }

                    } else {
                        throw ex;
                    }
                }
                // Once the count is known, the layout is rebuilt on the event thread.
                SwingUtilities.invokeLater(scrollTask);
            } catch (ViewerException ex) {
                // Interruptions and stops are expected when loading ends early, so they are only
                // logged at debug level.
                if (ex.getMessage().indexOf("interrupted") != -1 || ex.getMessage().indexOf("Rendering was stopped") != -1) {
                    ViewerUtils.logDebug("GetPageCount interrupted");
                } else {
                    ViewerUtils.logError(ex.getMessage());
                    // After a cancel the error is only logged and not shown again.
                    if (!isLoadCancelled()) {
                        showLoadError(ex);
                    }
                }

            } catch (Exception e) {
                ViewerUtils.logError(e.getMessage());
            } finally {
                // However the count request ended, loading is marked as in progress and the
                // LoadingStatus change is fired on the report view.
                int oldStatus = getLoadStatus();
                loadInProgress = true;
                getReportView().firePropertyChange("LoadingStatus", oldStatus, getLoadStatus());
            }

        }
    };

    /**
     * Set by showLoadError and cleared by reloadPages. Setting it wakes awaitRender, which then
     * throws the viewer's last error.
     */
    private boolean loadCancelled;

    /**
     * Set by setLoadStopped, for example when the prompt dialog is cancelled. It stops preloading,
     * ends the waitTask loop and makes awaitRender throw.
     */
    private boolean loadStopped;

    private boolean refreshPending;

    /**
     * Posted to the event thread after most navigation. refreshView requests page data unless
     * scrolling is set.
     */
    private final Runnable scrollTask = new Runnable() {
        public void run() {
            refreshView();
        }
    };

    /**
     * Handed out by getRepaintTask; it rebuilds the layout without requesting page data.
     */
    private final Runnable repaintTask = new Runnable() {
        public void run() {
            refreshLayout(false);
        }
    };

    /**
     * Until setViewerActive sets it, refreshLayout does nothing and getLoadStatus reports 0.
     */
    private boolean viewerActive;

    /**
     * The single page loading task. reloadPages queues it only when it is neither queued nor
     * running, and isRenderBusy tests for it.
     */
    private final Runnable paintTask = new PageLoader(this);

    private Runnable waitTask = new Runnable() {
        /**
         * Re-queues itself on the worker until the page count has been loaded or loading is stopped.
         */
        public void run() {
            // Once loading is in progress the task ends without queuing itself again.
            if (!loadInProgress) {
                try {
                    // Waits up to a second only when nothing else is queued, so other tasks are
                    // not delayed; setLoadStopped wakes it early.
                    if (worker.queue.size() == 0) {
                        synchronized (this) {
                            wait(1000);
                        }
                    }
                    // Queues itself again, so the worker keeps polling until loadInProgress or
                    // loadStopped is set.
                    if (!loadStopped) {
                        worker.enqueue(this);
                    }
                } catch (InterruptedException ie) {
                    return;
                }
            }
        }
    };
    /**
     * Set around scrolling done by code. While it is true, hScrollListener ignores events,
     * refreshView leaves page data alone, goToPage posts no scrollTask, and nextPage and
     * previousPage skip their scroll-bar path.
     */
    private boolean scrolling;

    /**
     * Set while a layout refresh is pending after a zoom or view-mode change. While it holds,
     * setZoom returns at once and goToPage and the page steps post no scrollTask.
     */
    private boolean repainting = false;
    /**
     * Background worker for paintTask, page loading (DelayedCloser) and search highlighting. Every
     * call site replaces it with a new one when isFinished reports true, before queuing on it.
     */
    private DataFetcher worker;
    /**
     * Second worker that runs the highlight tasks; it is created in setRenderData.
     */
    private TaskWorker painter;
    /**
     * Set through setUpdating; setZoom returns early while it is true.
     */
    private boolean viewRefreshing;
    /**
     * Keeps refreshLayout from running twice at once. It is set at the start of refreshLayout and
     * cleared in refreshPanels.
     */
    private boolean refreshing = false;
    /**
     * True only while pagePanel.removeAll runs, and exposed by isSelectionUpdating.
     */
    private boolean selectionUpdating;

    /**
     * Pages per row in facing modes; getPagesPerRow returns 1 in every other mode.
     */
    private int pagesAcross = 2;
    /**
     * Height of one page panel at the current zoom. Together with cellGap it is the row pitch in
     * every offset calculation.
     */
    private int pageHeight = 1059;
    /**
     * Height of all rows in continuous mode: rows times the pitch, minus one gap. refreshLayout
     * pads the page panel to it so the scroll bar spans the whole report.
     */
    private int maxPanelHeight = Integer.MAX_VALUE;
    /**
     * Gap between pages in pixels: 8 at zoom 1, and 8 times the zoom after setZoom.
     */
    private double cellGap = 8;
    /**
     * Current zoom, where 1.0 is 100 percent. setZoom keeps it between 0.01 and 128.
     */
    private float zoomFactor = 1.0F;
    /**
     * View rectangle to restore after the next layout. refreshLayout takes the page from it, and
     * refreshPanels scrolls to it and clears it.
     */
    private Rectangle pendingRect = null;
    /**
     * Unscaled page size, defaultPageSize until setPageSize changes it.
     */
    private Dimension pageSize = defaultPageSize;
    /**
     * pageSize times zoom, at least 1 pixel each way in setZoom and setPageSize. It is null until
     * one of them, or goToPage, computes it.
     */
    private Dimension scaledPageSize = null;
    /**
     * Scaled page size plus 3 pixels in each direction; every page view is sized to it. It starts
     * as the unscaled default.
     */
    private Dimension panelSize = pageSize;
    /**
     * True while the ZoomFactor event is fired, so a listener that calls setZoom back returns at
     * once.
     */
    private boolean zoomChanging;
    private Object zoomLock = new Object();
    /**
     * 0 is no automatic zoom, 1 fits the width, 2 fits the height and 3 fits the whole page. It is
     * reapplied on resize and on view-mode changes.
     */
    private int autoZoomType;
    /**
     * True only while setAutoZoomType calls setZoom, so setZoom keeps the type; any other zoom
     * change sets the type to 0.
     */
    private boolean autoZoomActive = false;
    /**
     * Set by the page cache and by startGc, and cleared by gcTask after discardOldPages.
     */
    private boolean memoryLow;

    private Runnable gcTask = new Runnable() {
        /**
         * Discards cached pages every five seconds while memory is low, as long as the viewer is displayable.
         */
        public void run() {
            while (!Thread.currentThread().isInterrupted()) {
                // wait needs the task's own monitor. Interrupting the thread, as stopAll does,
                // ends the loop.
                synchronized (this) {
                    try {
                        // Ends once the viewer is no longer displayable; startGc starts a new
                        // thread when memory runs low again.
                        if (!getReportView().getViewer().isDisplayable()) {
                            return;
                        }
                        wait(5000);
                    } catch (InterruptedException e) {
                        return;
                    }
                    if (memoryLow) {
                        discardOldPages();
                        memoryLow = false;
                    }
                }
            }
        }
    };

    /**
     * Started in setRenderData, and replaced by startGc once it has ended.
     */
    private Thread gcThread = new Thread(gcTask, "Viewer - GarbageCollector");

    /**
     * Known prompt values keyed by prompt name or by index string. Keys loaded from properties are
     * lower-cased. Values are PromptValue objects or raw strings.
     */
    private HashMap promptValues = new HashMap();

    // -2 marks that there is no highlight
    private int highlightStart = -2;
    private int highlightEnd = -2;
    private float highlightTop = -2.0f;
    private float highlightBottom = -2.0f;
    /**
     * The highlighted group node. setHighlight compares it by identity to decide whether the
     * highlight tasks must be queued again.
     */
    private GroupNode highlight;

    /**
     * Attached to both the pane and the container panel in addNotify.
     */
    private ComponentAdapter resizeListener = new ComponentAdapter() {
        /**
         * Reapplies the automatic zoom and refreshes the view.
         */
        public void componentResized(ComponentEvent e) {
            try {
                // An unknown type throws; the exception is ignored so the view still refreshes.
                setAutoZoomType(autoZoomType);
            } catch (ViewerException ex) {
            }
            refreshView();
        }
    };
    /**
     * Time of the last selection activity, written through setTimestampFor. The selection timer
     * refreshes only after 150 ms without such activity.
     */
    private long lastTimestamp;
    private ActionListener selectionTimerListener = new ActionListener() {
        public void actionPerformed(ActionEvent ev) {
            // Waits for 150 ms of quiet, then posts one refresh and detaches itself, so the timer
            // stops firing until a listener is added again.
            if (System.currentTimeMillis() - lastTimestamp > 150) {
                SwingUtilities.invokeLater(scrollTask);
                selectionTimer.stop();
                selectionTimer.removeActionListener(this);
            }
        }
    };

    private ActionListener keepAliveListener = new ActionListener() {
        public void actionPerformed(ActionEvent ev) {
            try {
                // Runs every five minutes. The first failure stops the timer, and reload starts it
                // again.
                renderData.resetServerCacheTimeout();
            } catch (ViewerException e) {
                ViewerUtils.logDebug("Unsuccessful attempt at keeping the report alive in the server cache.");
                keepAliveTimer.stop();
            }
        }
    };

    private AdjustmentListener hScrollListener = new AdjustmentListener() {
        /**
         * Updates the current page when scrolling horizontally through several pages per row.
         */
        public void adjustmentValueChanged(AdjustmentEvent e) {
            // A horizontal scroll can change the page only with several pages per row. Scrolling
            // by code and pending repaints are skipped.
            if (getPagesPerRow() > 1 && !isRepainting() && !scrolling) {
                int current = getHorizontalScrollBar().getValue();
                int currentY = getVerticalScrollBar().getValue();
                int newPage = pageAt(current, currentY);

                // scrolling is set while the event is fired, so a listener that moves the view
                // does not loop back into this listener.
                scrolling = true;
                int oldPage = currentPage;
                currentPage = newPage;
                firePropertyChange("CurrentPage", oldPage, currentPage);
                scrolling = false;
                // scrolling is false again here, so the refresh also requests page data.
                refreshView();
            }
        }
    };
    /**
     * Last result of updateAtEnd.
     */
    private boolean atEnd;
    /**
     * Fires every 150 ms once a listener is added through getSelectionTimer and
     * getRestartListener; that listener removes itself when done.
     */
    private Timer selectionTimer = new Timer(150, null);
    /**
     * Five minutes in milliseconds. Started in setRenderData and restarted by reload.
     */
    private Timer keepAliveTimer = new Timer(5 * 60 * 1000, null);

    /**
     * Vertical scroll handling lives in ScrollListener, attached in addNotify.
     */
    private AdjustmentListener vScrollListener = new ScrollListener(this);

    /**
     * Menu shortcut plus C. It is bound only while focus is inside this pane, unlike the other
     * keys, which also work for the whole focused window.
     */
    private static final KeyStroke copyKey = KeyStroke.getKeyStroke(KeyEvent.VK_C, ViewerUtils.getMenuShortcutKeyMask2());

    private AbstractAction copyAction = new AbstractAction() {
        /**
         * Action for copying selection to clipboard
         */
        public void actionPerformed(ActionEvent e) {
            copySelection();
        }
    };

    /**
     * The keypad minus and the main keyboard minus both zoom out.
     */
    private static final KeyStroke zoomOutKey = KeyStroke.getKeyStroke(KeyEvent.VK_SUBTRACT, ViewerUtils.getMenuShortcutKeyMask2());

    private static final KeyStroke zoomOutAltKey = KeyStroke.getKeyStroke(KeyEvent.VK_MINUS, ViewerUtils.getMenuShortcutKeyMask2());

    private AbstractAction zoomOutAction = new AbstractAction() {

        /**
         * The action used for executing a keystroke that makes the viewer zoom out.
         */
        public void actionPerformed(ActionEvent ev) {
            try {
                // A failing step is only logged at debug level.
                stepZoom(false);
            } catch (ViewerException ex) {
                ViewerUtils.logDebug(ex.toString() + " - zoomOut Keystroke");
            }
        }
    };

    /**
     * The keypad plus and the plus key both zoom in.
     */
    private static final KeyStroke zoomInKey = KeyStroke.getKeyStroke(KeyEvent.VK_ADD, ViewerUtils.getMenuShortcutKeyMask2());

    private static final KeyStroke zoomInAltKey = KeyStroke.getKeyStroke(KeyEvent.VK_PLUS, ViewerUtils.getMenuShortcutKeyMask2());

    private AbstractAction zoomInAction = new AbstractAction() {

        /**
         * The action used for executing a keystroke that makes the viewer zoom in.
         */
        public void actionPerformed(ActionEvent ev) {
            try {
                stepZoom(true);
            } catch (ViewerException ex) {
                ViewerUtils.logDebug(ex.toString() + " - zoomIn Keystroke");

            }
        }
    };

    private static final KeyStroke firstPageKey = KeyStroke.getKeyStroke(KeyEvent.VK_HOME, ViewerUtils.getMenuShortcutKeyMask2());

    private AbstractAction firstPageAction = new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
            // Goes to page 1 and scrolls to its top.
            goToPageAndScroll(1);
        }
    };

    private static final KeyStroke lastPageKey = KeyStroke.getKeyStroke(KeyEvent.VK_END, ViewerUtils.getMenuShortcutKeyMask2());

    private AbstractAction lastPageAction = new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
            // Does nothing while the page count is unknown.
            goToLastPage();
        }
    };

    private static final KeyStroke pageDownKey = KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, 0);

    private AbstractAction pageDownAction = new AbstractAction() {
        /**
         * Scrolls down by one block; at the bottom of a page in page mode, goes to the next page.
         */
        public void actionPerformed(ActionEvent e) {
            // The bindings work anywhere in the focused window, so each action checks that this
            // pane's report view is the viewer's current one.
            if (getReportView().getViewer().getCurrentReportView() == getReportView()) {
                JScrollBar bar = getVerticalScrollBar();
                // In page mode, paging down at the bottom of a page moves to the next page and
                // starts at its top. Otherwise it scrolls one block.
                if (!isContinuous()) {
                    // Value plus extent equal to the maximum means the bar is at its bottom; the
                    // last page never advances.
                    if (getCurrentPage() != pageCount
                            && bar.getModel().getValue() + bar.getModel().getExtent() == bar.getModel().getMaximum()) {
                        nextPage();
                        bar.getModel().setValue(0);
                    } else {
                        bar.getModel().setValue(bar.getModel().getValue() + bar.getBlockIncrement(1));
                    }
                } else {
                    bar.getModel().setValue(bar.getModel().getValue() + bar.getBlockIncrement(1));
                }
            }
        }
    };

    private static final KeyStroke pageUpKey = KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, 0);

    private AbstractAction pageUpAction = new AbstractAction() {
        /**
         * Scrolls up by one block; at the top of a page in page mode, goes to the previous page.
         */
        public void actionPerformed(ActionEvent e) {
            if (getReportView().getViewer().getCurrentReportView() == getReportView()) {
                JScrollBar bar = getVerticalScrollBar();
                if (!isContinuous()) {
                    // At the top of any page but the first, moves to the previous page.
                    if (getCurrentPage() != 1 && bar.getModel().getValue() == 0) {
                        previousPage();
                        // Starts the previous page at its bottom.
                        bar.getModel().setValue(bar.getModel().getMaximum() - bar.getModel().getExtent());
                    } else {
                        bar.getModel().setValue(bar.getModel().getValue() - bar.getBlockIncrement(-1));
                    }
                } else {
                    bar.getModel().setValue(bar.getModel().getValue() - bar.getBlockIncrement(-1));
                }
            }
        }
    };

    private static final KeyStroke downKey = KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0);

    private AbstractAction downAction = new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
            if (getReportView().getViewer().getCurrentReportView() == getReportView()) {
                JScrollBar bar = getVerticalScrollBar();
                // One unit is 11 pixels, as set in setRenderData and setScrollIncrements.
                bar.getModel().setValue(bar.getModel().getValue() + bar.getUnitIncrement());
            }
        }
    };

    private static final KeyStroke upKey = KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0);

    private AbstractAction upAction = new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
            if (getReportView().getViewer().getCurrentReportView() == getReportView()) {
                JScrollBar bar = getVerticalScrollBar();
                bar.getModel().setValue(bar.getModel().getValue() - bar.getUnitIncrement(-1));
            }
        }
    };

    private static final KeyStroke rightKey = KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0);

    private AbstractAction rightAction = new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
            if (getReportView().getViewer().getCurrentReportView() == getReportView()) {
                JScrollBar bar = getHorizontalScrollBar();
                bar.getModel().setValue(bar.getModel().getValue() + bar.getUnitIncrement());
            }
        }
    };

    private static final KeyStroke leftKey = KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0);

    private AbstractAction leftAction = new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
            if (getReportView().getViewer().getCurrentReportView() == getReportView()) {
                JScrollBar bar = getHorizontalScrollBar();
                bar.getModel().setValue(bar.getModel().getValue() - bar.getUnitIncrement(-1));
            }
        }
    };

    /**
     * Pressing control itself; ctrlUpKey covers its release.
     */
    private static final KeyStroke ctrlDownKey = KeyStroke.getKeyStroke("control pressed CONTROL");

    private AbstractAction ctrlDownAction = new AbstractAction() {
        /**
         * Disables wheel scrolling while control is held, so the wheel zooms.
         */
        public void actionPerformed(ActionEvent e) {
            // With wheel scrolling off, the default wheel listener does not scroll, so the wheel
            // only zooms through wheelHandler.
            setWheelScrollingEnabled(false);
            wheelLocked = true;
        }
    };

    /**
     * The third argument true makes this the release of the control key.
     */
    private static final KeyStroke ctrlUpKey = KeyStroke.getKeyStroke(KeyEvent.VK_CONTROL, 0, true);

    private AbstractAction ctrlUpAction = new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
            setWheelScrollingEnabled(true);
            wheelLocked = false;
        }
    };

    /**
     * Copied from the request's autoScale flag in startRender. It gates copySelection and the copy
     * items of the context menu.
     */
    private boolean copyEnabled;
    /**
     * Copied from the request's readOnly flag in startRender.
     */
    private boolean searchable;

    /**
     * Guards currentRequest. startRender, setLoadCancelled and setLoadStopped notify it, and
     * awaitRender waits on it.
     */
    private final Object renderLock = new Object();
    private static final Color defaultBackground = Color.LIGHT_GRAY;

    private ArrayList pendingPages = new ArrayList();
    /**
     * FontRun entries, one per font level at index level minus one, filled by loadFont.
     */
    private final ArrayList fontCache = new ArrayList();

    /**
     * Last report timestamp, where 0 means none. refreshIfStale reloads only when a later one
     * arrives after a first value was set.
     */
    private long timestamp;

    /**
     * When false, showSearchResults does nothing.
     */
    private boolean selectionEnabled = true;

    private Runnable updatePageTask; /* updates the current page from the scroll position */

    private Runnable updateEndTask; /* checks whether we're at the end of the report */

    private boolean promptActive;

    ReportScrollPane(SwingReportView view) {
        // The scroll bars keep the default cursor, while the pane shows the cursor of the mouse
        // mode.
        getHorizontalScrollBar().setCursor(Cursor.getDefaultCursor());
        getVerticalScrollBar().setCursor(Cursor.getDefaultCursor());

        // Recomputes the current page from the scroll position and fires CurrentPage only when it
        // changes.
        updatePageTask = new Runnable() {

            public void run() {
                int oldPage = currentPage;
                currentPage = pageAt(getHorizontalScrollBar().getValue(), getVerticalScrollBar().getValue());
                if (currentPage != oldPage) {
                    firePropertyChange("CurrentPage", oldPage, currentPage);
                }
            }
        };

        // Posted by refreshPanels after each layout to update the end-of-report state.
        updateEndTask = new Runnable() {

            public void run() {
                boolean old = atEnd;
                boolean cur = updateAtEnd();
                if (old != cur) {
                    firePropertyChange("ViewIsAtEndOfReport", old, cur);
                    atEnd = cur;
                }
            }
        };
        this.reportView = view;

        Color custom;
        if ((custom = UIManager.getColor("Viewer.scrollPaneBackground")) != null) {
            background = custom;
        } else {
            background = defaultBackground;
        }

        // Only the empty container is installed here; setRenderData adds the page panel and its
        // layout.
        setViewportView(getContainerPanel());
        setMinimumSize(new Dimension(30, 30));

    }

    /**
     * Adjusts the zoom level to match one of the preset zoom levels. If zooming in, it will raise the effective zoom level to the next preset level; if zooming out, it will
     * exactly match the next preset level below the current one.
     */
    final void stepZoom(boolean in) {
        // Finds the first preset not above the current percent; the last index acts as the floor.
        // At zoom 1.2 (120) the loop stops at 100, index 8. Zooming in then moves to 150, and
        // zooming out stays at 100 because 120 is not equal to 100. At exactly 100, zooming out
        // moves to 75.
        int index = 0;
        for (; index < zoomLevels.length - 1 && zoomFactor * 100 < zoomLevels[index]; index++) {
        }
        if (in) {
            index--;
        } else if (zoomFactor * 100 == zoomLevels[index]) {
            index++;
        }
        // Clamps at both ends: zooming in from 12800 stays at 12800, and zooming out from 1 stays
        // at 1.
        if (index < 0) {
            index = 0;
        } else if (index >= zoomLevels.length) {
            index = zoomLevels.length - 1;
        }
        // Turns the percent into a factor, e.g. 150 becomes 1.5.
        setZoom(zoomLevels[index] / 100.0f);
    }

    private void paintSelection(Graphics g) {
        // XOR with white: painting the same rectangle twice restores the pixels below, and the
        // rectangle shows on any background.
        g.setXORMode(Color.WHITE);
        int sx = selectionRect.x, sy = selectionRect.y, width = selectionRect.width, height = selectionRect.height;
        // Normalizes negative sizes, so a drag up and to the left paints the same rectangle as one
        // down and to the right.
        if (width < 0) {
            sx = sx + width;
            width = -width;
        }
        if (height < 0) {
            sy = sy + height;
            height = -height;
        }
        if (selecting) {
            // The rectangle is stored in pane coordinates; subtracting the container position maps
            // it into the page panel.
            g.fillRect(sx - getContainerPanel().getX(), sy - getContainerPanel().getY(), width, height);
        } else {
            g.drawRect(sx - getContainerPanel().getX(), sy - getContainerPanel().getY(), width, height);
        }
        // Restores normal painting for whatever is painted after this.
        g.setPaintMode();
    }

    /*
     * Sets the render data, binds the keyboard shortcuts and starts loading.
     */
    final void setRenderData(RenderData renderData) {
        // Wraps the cache for the worker threads and the event thread. The anonymous LinkedHashMap
        // stays the backing map, so its removeEldestEntry still runs on every put.
        pageCache = Collections.synchronizedMap(pageCache);

        setRequestFocusEnabled(true);
        // Each shortcut is bound for the focused window and for focus inside this pane. The copy
        // key is bound only for the latter.
        InputMap map = getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);

        InputMap ancestorMap = getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

        map.put(zoomInKey, "zoomIn");
        map.put(zoomInAltKey, "zoomIn");
        ancestorMap.put(zoomInKey, "zoomIn");
        ancestorMap.put(zoomInAltKey, "zoomIn");
        getActionMap().put("zoomIn", zoomInAction);

        map.put(zoomOutKey, "zoomOut");
        map.put(zoomOutAltKey, "zoomOut");
        ancestorMap.put(zoomOutKey, "zoomOut");
        ancestorMap.put(zoomOutAltKey, "zoomOut");
        getActionMap().put("zoomOut", zoomOutAction);

        map.put(lastPageKey, "goToEnd");
        ancestorMap.put(lastPageKey, "goToEnd");
        getActionMap().put("goToEnd", lastPageAction);

        map.put(firstPageKey, "goToFirst");
        ancestorMap.put(firstPageKey, "goToFirst");
        getActionMap().put("goToFirst", firstPageAction);

        map.put(pageDownKey, "pageDown");
        ancestorMap.put(pageDownKey, "pageDown");
        getActionMap().put("pageDown", pageDownAction);

        map.put(pageUpKey, "pageUp");
        ancestorMap.put(pageUpKey, "pageUp");
        getActionMap().put("pageUp", pageUpAction);

        map.put(downKey, "down");
        ancestorMap.put(downKey, "down");
        getActionMap().put("down", downAction);

        map.put(upKey, "up");
        ancestorMap.put(upKey, "up");
        getActionMap().put("up", upAction);

        map.put(rightKey, "right");
        ancestorMap.put(rightKey, "right");
        getActionMap().put("right", rightAction);

        map.put(leftKey, "left");
        ancestorMap.put(leftKey, "left");
        getActionMap().put("left", leftAction);

        map.put(ctrlDownKey, "ctrld");
        ancestorMap.put(ctrlDownKey, "ctrld");
        getActionMap().put("ctrld", ctrlDownAction);

        map.put(ctrlUpKey, "ctrl_up");
        ancestorMap.put(ctrlUpKey, "ctrl_up");
        getActionMap().put("ctrl_up", ctrlUpAction);

        ancestorMap.put(copyKey, "copy");
        getActionMap().put("copy", copyAction);

        // The render data and the workers have to exist before reloadPages, which queues paintTask
        // on the worker.
        this.renderData = renderData;
        setPainter(createPaintWorker(getReportView(), getReportView()));
        worker = createRenderWorker(getReportView());
        // Call once per pane: starting gcThread a second time would throw
        // IllegalThreadStateException.
        gcThread.start();
        // Clears an earlier cancel on URL-based render data before loading starts.
        if (renderData instanceof URLRenderData) {
            ((URLRenderData)renderData).resetCancel();
        }
        reloadPages();
        pagePanel.setBackground(background);
        // The page panel stacks the row panels that refreshLayout creates.
        pagePanel.setLayout(new InvalidatingBoxLayout(pagePanel, 3));
        getContainerPanel().setLayout(new BorderLayout());
        getContainerPanel().add(pagePanel, BorderLayout.CENTER);
        // Arrow keys and wheel units move 11 pixels; setScrollIncrements restores this value after
        // hand mode.
        getVerticalScrollBar().setUnitIncrement(11);
        getHorizontalScrollBar().setUnitIncrement(11);

        keepAliveTimer.addActionListener(keepAliveListener);
        keepAliveTimer.start();

    }

    /**
     * Returns the page treated as current for scroll position (x, y); loc is the horizontal center
     * of the viewport in view coordinates.
     */
    final int pageAt(int x, int y) {
        int i;
        double loc = x + viewport.getWidth() / 2;
        if (isContinuous()) {
            // pick the row whose page covers the largest part of the viewport
            int base = pageAtView(x, y);
            // Starting at the row under y, checks getPanelCount rows and keeps the one with the
            // most visible height; a fully visible page wins at once. With one page per row,
            // pageHeight 1000, gap 8 and a 600-high viewport at y = 900, row 1 shows 900 to 1004
            // (104 pixels) and row 2 shows 1008 to 1500 (492 pixels), so row 2 wins.
            int count = getPanelCount();
            int prev = 0;
            int skip = 0;
            int page = base;
            for (int j = 0; j < count; j++) {
                int top = pageTopOffset(page);
                int pageTop = Math.max(top, y);
                int pageBottom = Math.min(top + pageHeight + (int)(cellGap / 2), y + viewport.getHeight());
                int here = pageBottom - pageTop;
                if (here == pageHeight) { // the whole page is visible
                    skip = j;
                    break;
                }
                if (here > prev) {
                    prev = here;
                    skip = j;
                }
                page += getPagesPerRow();
            }

            // Turns the chosen row back into a page. Row r starts at page r times pages-per-row
            // plus 1, so with two per row, row 1 starts at page 3.
            i = rowOfPage(base) + skip + 1;
            i *= getPagesPerRow();
            i -= (getPagesPerRow() - 1);
            // With several pages per row, adds the column under the viewport center, at most the
            // last column.
            if (getPagesPerRow() > 1 && x > 0) {
                i += Math.min((int)(loc / (getPanelSize().width + (int)(cellGap / 2))), getPagesPerRow() - 1);
            }
            if (i > pageCount && pageCount != -1) {
                i = pageCount;
            }
        } else {
            // In page mode the current page stays, moved to the start of its row and, if the
            // horizontal bar shows, to the column under the center. The compound += truncates the
            // double toward zero.
            i = currentPage;
            if (getPagesPerRow() > 1) {
                i -= (currentPage - 1) % getPagesPerRow();
                if (getHorizontalScrollBar().isVisible()) {
                    i += (loc / (getPanelSize().width + (int)(cellGap / 2)));
                }
            }
        }
        // Clamps the result to 1 through pageCount. While the count is unknown (MAX_VALUE) the
        // upper end is open.
        if (i < 1) {
            i = 1;
        }
        if (i > pageCount) {
            i = pageCount;
        }
        return i;
    }

    /**
     * Zero-based row of a one-based page: with two per row pages 1 and 2 are row 0 and page 3 is
     * row 1.
     */
    private int rowOfPage(int i) {
        int across = getPagesPerRow();
        if (across == 1) {
            return i - 1;
        } else {
            return (i - 1) / across;
        }
    }

    /**
     * Page at the top-left of (x, y): the row is y divided by pageHeight plus the gap, then the
     * column under x is added. With pageHeight 1000, gap 8, two per row and panel width 600, the
     * point (700, 2100) is in row 2, whose first page is 5, and x / 604 = 1 adds one, giving page
     * 6.
     */
    final int pageAtView(int x, int y) {
        int i;
        if (isContinuous()) {
            i = (y / (pageHeight + (int)cellGap)) + 1;
            i *= getPagesPerRow();
            i -= ((getPagesPerRow()) - 1);
            if (getPagesPerRow() > 1 && x > 0) {
                i += Math.min(x / (getPanelSize().width + (int)(cellGap / 2)), getPagesPerRow() - 1);
            }
            if (i > pageCount && pageCount != -1) {
                i = pageCount;
            }
        } else {
            i = currentPage;
            if (getPagesPerRow() > 1) {
                i -= (currentPage - 1) % getPagesPerRow();
                i += (x / (getPanelSize().width + (int)(cellGap / 2)));
            }
        }
        if (i < 1) {
            i = 1;
        }
        if (i > pageCount) {
            i = pageCount;
        }
        return i;
    }

    /**
     * The method that copies text selection to clipboard
     * 
     */
    final void copySelection() {
        // With copying disabled the user sees a status bar message instead.
        if (copyEnabled) {
            String sel = getSelectedText();
            // An empty selection leaves the clipboard unchanged.
            if (sel.length() > 0) {
                StringSelection data = new StringSelection(sel);
                Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
                clipboard.setContents(data, null);
            }
        } else {
            ViewerUtils.logDebug("Tried to copy to clipboard, but copying to clipboard is disabled for this report");
            getReportView().getStatusBar().setStatusMessage("Tried to copy to clipboard, but copying to clipboard is disabled for this report", true);

        }

    }

    /**
     * Joins the hit items of all pages in page order, each page sorted into reading order, with a
     * newline between pages.
     */
    private String getSelectedText() {
        Vector hitItems = new Vector();
        String text = "";
        int lastOffset = -1;
        refreshPageSizes();
        ArrayList pages = getAllPages();
        // Sorted by SwingPageView's natural ordering. The loop variable below shadows the
        // pageCount field and is only an index.
        Collections.sort(pages);
        for (int pageCount = 0; pageCount < pages.size(); pageCount++) {
            SwingPageView pageView;
            if ((pageView = (SwingPageView)pages.get(pageCount)) == null) {
                continue;
            }

            if (pageView.getHitItems().size() == 0) {
                continue;
            }

            Vector lineText = new Vector();
            // Insertion into reading order: endOffset acts as the vertical position and
            // startOffset as the horizontal one. Items share a line when their endOffset values
            // differ by at most half the placed item's ascent. With ascent 10 and an item at 100,
            // a segment at 104 shares its line, one at 94 goes before it and one at 106 after it.
            for (int i = 0; i < pageView.getHitItems().size(); i++) {
                TextSegment seg = (TextSegment)pageView.getHitItems().get(i);
                int iLine;
                for (iLine = 0; iLine < lineText.size(); iLine++) {
                    TextSegment line = (TextSegment)lineText.get(iLine);
                    if (seg.endOffset < line.endOffset - line.getAscent() / 2.0F) {
                        break;
                    }
                    if (seg.endOffset > line.endOffset + line.getAscent() / 2.0F) {
                        continue;
                    }
                    // lined up with us
                    if (seg.startOffset < line.startOffset) {
                        break;
                    }
                }
                // add the segment to the line where it has to be
                lineText.add(iLine, seg);
            }
            if (lineText.size() > 0) {
                hitItems.addAll(lineText);
                // separate pages, always
                hitItems.add(TextSegment.EMPTY);
            }
        }

        // Walks the ordered items. A TextSegment.EMPTY marker adds a newline and resets
        // lastOffset. An item whose endOffset lies more than half its ascent below the previous
        // one starts a new line, and any other item is joined with a space. The first item after a
        // reset gets no separator.
        for (int lineCount = 0; lineCount < hitItems.size(); lineCount++) {
            TextSegment line = (TextSegment)hitItems.get(lineCount);
            if (line == TextSegment.EMPTY) {
                text = text + "\n";
                lastOffset = -1;
                continue;
            }
            if (lastOffset < line.endOffset - line.getAscent() / 2.0F && lastOffset >= 0) {
                text = text + "\n";
            } else if (lastOffset >= 0) {
                text = text + " ";
            }
            lastOffset = line.endOffset;

            text = text + line.text;
        }
        return text;
    }

    /**
     * Remove current text selection
     * 
     */
    final void clearSelection() {
        // Empties the selection area and the hit items of every cached or shown page. No repaint
        // is done here.
        ArrayList pages = getAllPages();
        for (int ti = 0; ti < pages.size(); ti++) {
            SwingPageView pv = (SwingPageView)pages.get(ti);
            pv.setPageArea(new Area());
            pv.getHitItems().clear();
        }
    }

    public final void showLoadError(Throwable th) {
        // After a stop, errors are expected and not shown.
        if (!isLoadStopped()) {
            Throwable t = th;
            int oldStatus = getLoadStatus();
            // Marking the load cancelled also wakes awaitRender, which then throws.
            setLoadCancelled(true);
            getReportView().firePropertyChange("LoadingStatus", oldStatus, getLoadStatus());
            setRefreshPending(false);
            getReportView().getStatusBar().setStatusMessage(t.getMessage(), true);
            getReportView().showError(th);
        }

    }

    /**
     * Returns the current RenderData.
     * 
     * @return the current RenderData.
     */
    public final RenderData getRenderData() {
        return renderData;
    }

    /**
     * Marks a refresh as pending, restarts the keep-alive timer if needed and reloads the pages.
     */
    public final void reload() {
        // Marks a refresh as pending before loading starts again.
        setRefreshPending(true);
        if (!keepAliveTimer.isRunning()) {
            keepAliveTimer.start();
        }
        reloadPages();
    }

    /**
     * Reloads only when a timestamp is already known (non-zero) and the new one is later; the
     * first value has to come through setTimestamp. Returns whether a reload started.
     */
    final boolean refreshIfStale(long newTimestamp) {
        if (getTimestamp() < newTimestamp && getTimestamp() != 0) {
            setTimestamp(newTimestamp);
            reloadPages();
            return true;
        }
        return false;
    }

    /**
     * Clears the selection and queues the page loading task unless it is already queued or running.
     */
    public final void reloadPages() {
        setLoadCancelled(false);
        clearSelection();
        // A finished worker is replaced by a new one for the same component before anything is
        // queued.
        if (worker.isFinished()) {
            worker = createRenderWorker(worker.component2);
        }
        setLoadStopped(false);
        getReportView().getStatusBar().clearStatusMessage();
        setHighlight((GroupNode)null);
        // paintTask is queued at most once: not when it is already queued or being run by the
        // worker.
        if (!(worker.queue.contains(paintTask)) && worker.current != paintTask) {
            // Queued page loads are dropped before the loading task starts over.
            usePageRenderTask();
            int oldStatus = getLoadStatus();
            worker.enqueue(paintTask);
            getReportView().firePropertyChange("LoadingStatus", oldStatus, getLoadStatus());
        }

    }

    final void showGroupTreeIfAvailable(boolean adapToReport) {
        // The navigation is rendered only when asked for and the group tree exists and is shown.
        if (adapToReport && reportView.hasGroupTree() && reportView.isGroupTreeShown()) {
            getReportView().renderNavigation(renderData);
        }
    }

    public final void setInfoMessage2(String message) {
        // A null message clears the info message.
        if (message != null) {
            getReportView().getStatusBar().setInfoMessage(message);
        } else {
            getReportView().getStatusBar().clearInfoMessage();
        }
    }

    public final void previousPage() {
        // In a facing mode whose viewport is narrower than a full row, moves by a single page
        // instead of a row.
        if (isFacing() && viewport.getWidth() < panelSize.width * getPagesPerRow()) {
            goToPageAndScroll(currentPage - 1);
            return;
        }
        // In continuous mode, scrolls one row up without changing the page number here. With two
        // per row, pageHeight 1000, gap 8 and current page 5, page 5 is in row 2, so the bar goes
        // to 1008.
        if (isContinuous() && !scrolling) {
            getVerticalScrollBar().setValue((((currentPage - 1) / getPagesPerRow() - 1) * (pageHeight + (int)cellGap)));
            return;
        }
        int savedPage = currentPage;
        // In page mode, steps back once per row slot and stops at page 1; with two per row, page 4
        // becomes page 2.
        for (int i = 0; i < getPagesPerRow(); i++) {
            if (currentPage > 1) {
                currentPage--;
            }
        }
        firePropertyChange("CurrentPage", savedPage, currentPage);
        // While a repaint is pending, the refresh is left to it.
        if (!isRepainting()) {
            SwingUtilities.invokeLater(scrollTask);
        }
    }

    public final void nextPage() {

        int across = getPagesPerRow();
        if (isFacing() && viewport.getWidth() < panelSize.width * getPagesPerRow()) {
            goToPageAndScroll(currentPage + 1);
            return;
        }
        if (isContinuous() && !scrolling) {
            // In continuous mode, scrolls one row down. From page 3 with two per row and pitch
            // 1008, the bar goes to 2016.
            getVerticalScrollBar().setValue((((currentPage - 1) / getPagesPerRow() + 1) * (pageHeight + (int)cellGap)));
            return;
        }
        int savedPage = currentPage;
        /* only move if the next row starts within the report */
        if ((currentPage - (currentPage - 1) % across + across) <= pageCount) {
            // The condition above moves the page only when the next row starts within the report.
            // With two per row and four pages, page 1 becomes 3, while page 3 stays.
            for (int i = 0; i < across && currentPage != pageCount; i++) {
                if (currentPage + 1 <= pageCount) {
                    currentPage++;
                }
            }
        }
        firePropertyChange("CurrentPage", savedPage, currentPage);
        if (!isRepainting()) {
            SwingUtilities.invokeLater(scrollTask);
        }

    }

    public final int getCurrentPage() {
        return currentPage;
    }

    /**
     * Integer.MAX_VALUE while the count is unknown.
     */
    public final int getPageCount2() {
        return pageCount;
    }

    public final void setViewMode(int newMode) {
        if (viewMode != newMode) {
            // A one-page report allows only mode 1.
            if ((pageCount == 1) && (newMode != 1)) {
                return;
            }
            // Saves the position within the current page as a fraction of pageHeight, so the same
            // spot can be shown after the switch.
            Rectangle visible = getContainerPanel().getVisibleRect();
            if (isContinuous()) {
                visible.translate(0, -offsetOfCurrentPage());
            }
            float offset = (float)visible.y / pageHeight;
            boolean wasFacing = isFacing();
            int oldMode = viewMode;
            viewMode = newMode;

            int cp = getCurrentPage();
            // Reapplies automatic zoom, since the fit depends on the pages per row.
            setAutoZoomType(getAutoZoomType());

            goToPage(cp, false);
            firePropertyChange("ViewMode", oldMode, newMode);
            // When facing changes and the count is known, the total height is recomputed; in a
            // facing mode an even page is scrolled right to its column.
            if (isFacing() != wasFacing && pageCount != Integer.MAX_VALUE) {
                updateMaxPanelHeight();
                if (isFacing() && (currentPage % 2) == 0) {
                    visible.x = scaledPageSize.width + (int)cellGap;
                    if (getHorizontalScrollBar().isVisible()) {
                        visible.x += getHorizontalScrollBar().getValue();
                    }
                }
            }
            // scrolling keeps goToPage from posting a refresh, and repainting and updating block
            // setZoom until the posted task has restored the view.
            scrolling = true;
            goToPage(currentPage, false);
            setRepainting(true);
            setUpdating(true);
            if (isContinuous()) {
                // Turns the saved fraction back into pixels below the new row top.
                visible.y = (int)(offset * pageHeight) + offsetOfCurrentPage();
            }

            // The layout is rebuilt later on the event thread with the saved rectangle as
            // pendingRect. The anonymous class copies visible into a field because the local is
            // not final.
            SwingUtilities.invokeLater(new Runnable() {
                private final Rectangle visibleRect;

                {
                    visibleRect = visible;
                }

                public void run() {
                    setPendingRect(visibleRect);
                    refreshLayout(true);
                    getContainerPanel().scrollRectToVisible(visibleRect);
                    getViewport().setViewPosition(clampViewport(visibleRect));
                    scrolling = false;
                    setRepainting(false);
                    setUpdating(false);
                    repaint();
                }
            });

        }
    }

    private void refreshPageSizes() {
        // In continuous mode, a 1500-high viewport with pageHeight 1000, gap 8 and two per row
        // fits 1 row, so pageSpan = 2 + 4 = 6 pages.
        if (isContinuous()) {
            // the visible rows plus one row more above and below
            pageSpan = ((getViewport().getHeight() / (pageHeight + (int)cellGap)) * getPagesPerRow()) + 2 * getPagesPerRow();
        } else {
            pageSpan = getPagesPerRow();
        }
    }

    /**
     * Creates page views for up to count pages starting at start and queues their loading,
     * skipping pages already cached.
     */
    private void preloadPages(int count, int start) {
        for (int i = 0; i < count; i++) {
            // The first page is always tried. Later ones are skipped when memory use is high and
            // the cache holds exactly one page.
            if (i > 0 && Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory() > ViewerUtils.defaultSize && pageCache.size() == 1) {
                // low on memory: load only the first requested page
                return;
            }
            int anchor = start + i;
            // No views are created past the known page count.
            if (anchor > pageCount) {
                break;
            } else if (!pageCache.containsKey(new Integer(anchor))) {
                SwingPageView pv = new SwingPageView(this, renderData, anchor);
                // The view is cached before it loads, so later lookups find it and don't create a
                // second one.
                pageCache.put(new Integer(anchor), pv);

                if (!isLoadStopped()) {
                    if (worker.isFinished()) {
                        worker = createRenderWorker(worker.component2);
                    }
                    // Loading is queued as a DelayedCloser task only for positive page numbers and
                    // only while not stopped; the view stays cached either way.
                    if (pv.getCurrentPage() > 0) {
                        worker.enqueue(new DelayedCloser(this, pv));
                    }
                }
            }
        }
    }

    final SwingPageView getPageView() {
        // Page numbers of 0 or below fall back to page 1.
        int pageNum = currentPage <= 0 ? 1 : currentPage;
        SwingPageView pv;
        if ((pv = (SwingPageView)pageCache.get(new Integer(pageNum))) == null) {
            // While paintTask is queued or running, polls the cache once a second until the page
            // appears or the task is done.
            if (isRenderBusy()) {
                try {
                    // wait for the page loading task to put the page into the cache
                    Object waitLock = new Object();
                    while (isRenderBusy() && pv == null) {
                        synchronized (waitLock) {
                            waitLock.wait(1000);
                        }
                        pv = (SwingPageView)pageCache.get(new Integer(pageNum));
                    }
                    if (pv != null) {
                        return pv;
                    }
                } catch (InterruptedException ei) {
                }
            }
            // If the page is still missing, a view is created outside the cache and loaded with
            // load(false).
            pv = new SwingPageView(this, renderData, pageNum);
            ViewerUtils.logDebug("Couldn't find current page view...creating and loading temporary page view for page #" + pageNum);
            pv.load(false);
        }
        return pv;
    }

    final void refreshView() {
        // Requests page data unless scrolling by code is in progress.
        refreshLayout(!scrolling);
    }

    final void refreshLayout(boolean reset) {
        // Runs one refresh at a time and none before the viewer is active; refreshPanels clears
        // the flag.
        synchronized (this) {
            if (refreshing || !viewerActive) {
                return;
            }
            refreshing = true;
        }

        // A current page past the end jumps to the last page.
        if (currentPage > pageCount) {
            goToPageAndScroll(pageCount);
        }
        int fixedPage = currentPage;
        int hValue = 0;
        int vValue = 0;
        // A pending rectangle wins over the scroll values, clamped to the scroll range. Its y is
        // used only when all rows are taller than the visible area.
        if (pendingRect != null) {
            if (getHorizontalScrollBar().isVisible()) {
                hValue = Math.min(pendingRect.x, getHorizontalScrollBar().getMaximum() - getHorizontalScrollBar().getVisibleAmount());
            }
            if (getRowCount() * (panelSize.height + (int)cellGap) > getVisibleRect().getHeight()) {
                vValue = Math.min(pendingRect.y, getVerticalScrollBar().getMaximum() - getVerticalScrollBar().getVisibleAmount());
            }
        } else {
            hValue = getHorizontalScrollBar().getValue();
            vValue = getVerticalScrollBar().getValue();
        }
        // first page of the row at the scroll position
        currentPage = pageAtView(hValue, vValue);
        // Moves to the start of the row: with two per row, page 6 becomes 6 - 5 % 2 = 5.
        currentPage = currentPage - (currentPage - 1) % getPagesPerRow();

        // Drops queued page loads; the rows built below queue what they still need.
        usePageRenderTask();
        // The old views go to pageList, so addPagesToPanel can reuse them and discardOldPages
        // leaves them alone during the rebuild.
        ArrayList oldPages = getPagePanels();
        selectionUpdating = true;
        pagePanel.removeAll();
        selectionUpdating = false;

        int rows = getPanelCount();
        int phash = 0;
        int offset;
        // In continuous mode, a rigid area as tall as the current row's offset replaces the rows
        // above, so only rows around the view exist as components.
        if (isContinuous() && (offset = offsetOfCurrentPage()) > 0) {
            phash = offset;
            pagePanel.add(Box.createRigidArea(new Dimension(0, offset)));
        }

        pagePanel.add(Box.createVerticalGlue());
        // pageList now holds the views of the previous layout.
        pageList = oldPages;
        // Builds up to getPanelCount rows and stops once a row would start past the last page.
        // phash adds up the laid-out height.
        for (int j = 0; j < rows && currentPage + (j * getPagesPerRow()) <= pageCount; j++) { // create consecutive rows
            phash += pageHeight;
            JPanel rowPanel = new JPanel();
            rowPanel.setLayout(new InvalidatingBoxLayout(rowPanel, 2));
            rowPanel.setBackground(background);
            // Page data is requested only on a reset and while loading is not stopped.
            addPagesToPanel(rowPanel, j, reset && !isLoadStopped());

            pagePanel.add(rowPanel);
            // no gap below the last row
            if (j < rows - 1 && currentPage + (j * getPagesPerRow()) < pageCount) {
                phash += (int)cellGap;
                pagePanel.add(Box.createRigidArea(new Dimension(0, (int)cellGap)));
            }

        }
        pagePanel.add(Box.createVerticalGlue());
        // Pads the panel to the full report height: ten rows of pitch 1008 give 10072, so with
        // 3016 laid out the filler is 7056 high.
        if (isContinuous()) {
            updateMaxPanelHeight();
            // pad the panel up to the height of all pages
            int missingHeight = Math.min(maxPanelHeight, phash);
            pagePanel.add(Box.createRigidArea(new Dimension(0, maxPanelHeight - missingHeight)));
        }
        // Restores the caller's page, which may lie inside the row rather than at its start.
        currentPage = fixedPage;
        refreshPanels();
        // Emptied after the panels are sized, so cached views no longer on screen can be discarded
        // again.
        pageList.clear();
    }

    private void usePageRenderTask() {
        // Drops DelayedCloser tasks from the render worker.
        worker.removeInstancesOf(DelayedCloser.class);
    }

    private boolean pageFits(int j, int rows) {
        // True while j is a column within the row and the page of row rows, column j is within the
        // count. With current page 5, two per row, rows = 1 and count 8, j = 0 gives 7 and j = 1
        // gives 8, and both fit.
        if ((currentPage + j + (rows * getPagesPerRow()) <= pageCount) && (j < getPagesPerRow())) {
            return true;
        }
        return false;
    }

    private void addPagesToPanel(JPanel rowPanel, int rows, boolean enableData) {
        rowPanel.add(Box.createHorizontalGlue());
        // Each lookup tries the previous layout's views, then the cache, then makes a new view.
        // With enableData the new view is preloaded, otherwise it is created unloaded and not
        // cached.
        if (pageCount == Integer.MAX_VALUE) {
            // page count still unknown: show only the current page
            SwingPageView newPanel;
            newPanel = findCachedPage(currentPage, pageList);
            if (newPanel == null) {
                newPanel = (SwingPageView)pageCache.get(new Integer(currentPage));
            }
            if (newPanel == null) {
                if (enableData) {
                    preloadPages(1, currentPage);
                    newPanel = (SwingPageView)pageCache.get(new Integer(currentPage));
                    // createMissingPage logs the cache problem and queues loading for a view that
                    // stays out of the cache.
                    if (newPanel == null) {
                        newPanel = createMissingPage(currentPage);
                    }
                } else {
                    newPanel = new SwingPageView(this, renderData, currentPage);
                }
            }
            rowPanel.add(newPanel);
            newPanel.invalidate();
            newPanel.setActive(true);
        }
        // With a known count, places up to pages-per-row pages of this row, counted from
        // currentPage.
        for (int j = 0; pageCount != Integer.MAX_VALUE && pageFits(j, rows); j++) {
            int pageNum = currentPage + j + (rows * getPagesPerRow());
            SwingPageView newPanel;
            newPanel = findCachedPage(pageNum, pageList);
            if (newPanel == null) {
                newPanel = (SwingPageView)pageCache.get(new Integer(pageNum));
            }
            if (newPanel == null) {
                if (enableData) {
                    if (j < getPagesPerRow()) {
                        // Preloads this page and the one after it.
                        preloadPages(2, pageNum);
                    }
                    newPanel = (SwingPageView)pageCache.get(new Integer(pageNum));
                    if (newPanel == null) {
                        newPanel = createMissingPage(pageNum);
                    }
                } else {
                    newPanel = new SwingPageView(this, renderData, pageNum);
                }

            } else {
                // A reused view that was evicted goes back into the cache, and startGc checks
                // memory because the cache grew.
                if (!pageCache.containsKey(new Integer(pageNum))) {
                    pageCache.put(new Integer(pageNum), newPanel);
                    startGc();
                }
                // A reused view without image data is queued for loading again when data is
                // enabled.
                if (newPanel.getImageData() == null && enableData) {
                    if (worker.isFinished()) {
                        worker = createRenderWorker(worker.component2);
                    }
                    if (newPanel.getCurrentPage() > 0) {
                        worker.enqueue(new DelayedCloser(this, newPanel));
                    }
                }
            }
            if (j < getPagesPerRow()) {
                rowPanel.add(newPanel);
                newPanel.invalidate();
                newPanel.setActive(true);
                // After the last page in a short final row, a gap and an empty page-sized area
                // keep that row aligned with full rows. Between columns only the gap is added.
                if (pageNum == pageCount && j < getPagesPerRow() - 1) {
                    rowPanel.add(Box.createRigidArea(new Dimension((int)cellGap, 0)));
                    rowPanel.add(Box.createRigidArea(getPanelSize()));
                } else if (j < getPagesPerRow() - 1) {
                    rowPanel.add(Box.createRigidArea(new Dimension((int)cellGap, 0)));
                }
            }
        }
        // Glue on both sides centers the row.
        rowPanel.add(Box.createHorizontalGlue());
    }

    /**
     * Queues loading without the stop and page-number checks of preloadPages.
     */
    private SwingPageView createMissingPage(int pageNum) {
        ViewerUtils.logError("Problem with cache, tried to add " + pageNum + " and didn't cache it!");
        SwingPageView newPanel = new SwingPageView(this, renderData, pageNum);
        if (worker.isFinished()) {
            worker = createRenderWorker(worker.component2);
        }
        worker.enqueue(new DelayedCloser(this, newPanel));
        return newPanel;
    }

    /**
     * Linear search by page number: the first match wins, and null means none.
     */
    static SwingPageView findCachedPage(int pageNum, ArrayList pageList) {
        for (Iterator iter = pageList.iterator(); iter.hasNext();) {
            SwingPageView element = (SwingPageView)iter.next();
            if (element.getCurrentPage() == pageNum) {
                return element;
            }
        }
        return null;
    }

    /**
     * Returns the vertical offset from the upper-left corner at which the current page starts.
     * 
     * @return the vertical offset from the upper-left corner at which the current page starts.
     */
    private int offsetOfCurrentPage() {
        return pageTopOffset(currentPage);
    }

    /**
     * Top of the page's row. With page 5, two per row, height 1000 and gap 8, that is row 2 at
     * 2016.
     */
    final int pageTopOffset(int i) {
        return ((i - 1) / getPagesPerRow()) * (pageHeight + (int)cellGap);
    }

    private void updateMaxPanelHeight() {
        // All rows with a gap between them but none after the last one.
        maxPanelHeight = (getRowCount() * (pageHeight + (int)cellGap)) - (int)cellGap;
    }

    /**
     * Sets the sizes and zoom of the page views and scrolls to the pending rectangle, if any.
     */
    private void refreshPanels() {
        // Gives every cached or shown view the panel size once a scaled size exists. Only views on
        // screen get the zoom.
        ArrayList newPanels = getAllPages();
        for (int i = 0; i < newPanels.size(); i++) {
            SwingPageView pv = (SwingPageView)newPanels.get(i);
            if (getScaledPageSize() != null) {
                pv.setSize(getPanelSize());
                pv.setMinimumSize(getPanelSize());
                pv.setMaximumSize(getPanelSize());
                pv.setPreferredSize(getPanelSize());
            }
            if (getPagePanels().contains(pv)) {
                pv.setZoom(zoomFactor);
            }

        }

        // Scrolls to the pending rectangle, clamped inside the container, then clears it so the
        // next refresh goes by the scroll bars.
        if (pendingRect != null) {

            getContainerPanel().scrollRectToVisible(pendingRect);
            getViewport().setViewPosition(clampViewport(pendingRect).getLocation());
            setPendingRect((Rectangle)null);
            pagePanel.revalidate();
            containerPanel.invalidate();
            setRepainting(false);
            repaint();
        } else {
            containerPanel.invalidate();
            getContainerPanel().revalidate();
            setRepainting(false);
            repaint();
        }
        // Ends the refreshLayout guard only after the panels are sized.
        refreshing = false;
        // The highlight check, the current page and the end-of-report state are updated later on
        // the event thread, in that order.
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                refreshHighlight();
            }
        });

        SwingUtilities.invokeLater(updatePageTask);
        SwingUtilities.invokeLater(updateEndTask);
    }

    /**
     * Keeps the viewport inside the container: negative coordinates become 0, and a position that
     * would show past the right or bottom edge is pulled back. With a container 1000 wide and a
     * viewport 400 wide, x = 800 becomes 600.
     */
    private Point clampViewport(Rectangle rect) {
        Point where = rect.getLocation();
        where.x = Math.max(0, where.x);
        where.y = Math.max(0, where.y);
        Dimension size = getContainerPanel().getSize();
        int width = where.x + getViewport().getWidth();
        int height = where.y + getViewport().getHeight();
        if (width > size.width) {
            where.x = size.width - getViewport().getWidth();
        }
        if (height > size.height) {
            where.y = size.height - getViewport().getHeight();
        }
        return where;
    }

    final boolean isContinuous() {
        return (viewMode == 8 || viewMode == 4) ? true : false;
    }

    private boolean isFacing() {
        return (viewMode == 8 || viewMode == 2) ? true : false;
    }

    final int getPagesPerRow() {
        // Any mode that is not facing shows one page per row.
        return isFacing() ? pagesAcross : 1;
    }

    final float getZoom() {
        return zoomFactor;
    }

    final void setZoom(float z) {
        // Clamps to 0.01 through 128, which is 1 to 12800 percent, the range of zoomLevels.
        if (z < .01f) {
            z = .01f;
        } else if (z > 128f) {
            z = 128f;
        }
        // A call made while ZoomFactor is being fired, or with an unchanged zoom, does nothing.
        if (zoomChanging || z == zoomFactor) {
            return;
        }

        synchronized (zoomLock) {
            // Zoom requests during a layout refresh are dropped, not queued.
            if (viewRefreshing || isRepainting() || refreshing) {
                return;
            }
            // A manual zoom turns automatic zoom off.
            if (!autoZoomActive) {
                setAutoZoomType(0);
            }

            setUpdating(true);
            setRepainting(true);
            float oldZoom = zoomFactor;

            // Keeps the height from before the change; it decides below whether all content was
            // shorter than the view.
            int savedHeight = maxPanelHeight;
            if (isContinuous()) {

                if (pageCount != Integer.MAX_VALUE && pageHeight != Integer.MAX_VALUE) {
                    updateMaxPanelHeight();
                }

            } else {
                maxPanelHeight = pageHeight;
            }
            getPainter().retainFirst();
            ArrayList allPages = getAllPages();
            // scale the selections to the new zoom
            AffineTransform af = AffineTransform.getScaleInstance(z / zoomFactor, z / zoomFactor);
            // Scales each selection by the ratio of new to old zoom, e.g. 1.5 when going from 1.0
            // to 1.5. The views are deactivated until the refresh activates the shown ones again.
            for (int i = 0; i < allPages.size(); i++) {
                SwingPageView pv = (SwingPageView)allPages.get(i);
                pv.getPageArea().transform(af);
                pv.setActive(false);
            }

            Rectangle containerRect = (Rectangle)getContainerPanel().getVisibleRect().clone();
            JComponent pv = getFirstPage();
            double x;
            double y;

            // A first page right of the container edge means the row is narrower than the view and
            // centered by the glue. In that case the new horizontal center is the middle of the
            // row.
            final boolean centered = pv != null && pv.getX() > 0;
            x = containerRect.getCenterX();
            // When all content was shorter than the view, the first row's y is subtracted, so the
            // center is measured from the top of the pages.
            if (savedHeight < containerRect.height) {
                y = containerRect.getCenterY() - getFirstPanelY();
            } else {
                y = containerRect.getCenterY();
            }

            // vertical center measured in page heights
            double pageSe = ((y / (getPanelSize().height + ((isContinuous() && currentPage > getPagesPerRow() ? (int)cellGap : 0)))));

            // The gap and zoom change only after the old center was measured in old page units.
            cellGap = 8.0 * z;
            zoomFactor = z;

            zoomChanging = true;

            try {
                firePropertyChange("ZoomFactor", oldZoom, zoomFactor);
            } finally {
                zoomChanging = false;
            }

            // Recomputes the scaled size, at least 1 pixel, and the panel size, 3 more. A 819 by
            // 1059 page at 1.5 gives 1228 by 1588 and a panel of 1231 by 1591.
            if (getPageSize() != null) {
                int newWidth = (int)(getPageSize().getWidth() * zoomFactor);
                if (newWidth == 0) {
                    newWidth = 1;
                }
                int newHeight = (int)(getPageSize().getHeight() * zoomFactor);
                if (newHeight == 0) {
                    newHeight = 1;
                }
                scaledPageSize = new Dimension(newWidth, newHeight);

                panelSize = new Dimension(getScaledPageSize().width + 1 + 2, getScaledPageSize().height + 1 + 2);
            }

            if (getPanelSize() != null) {
                pageHeight = getPanelSize().height;
            }
            if (pageHeight == 0) {
                pageHeight = 1;
            }

            if (getHorizontalScrollBar().isVisible()
                    && ((getPanelSize().width * getPagesPerRow()) + (getPagesPerRow() > 1 ? (int)cellGap : 0)) < containerRect.width) {
                // the horizontal scroll bar will disappear, so more height becomes visible
                containerRect.height += getHorizontalScrollBar().getHeight();
            }
            // The new x is the old center scaled by the zoom ratio, or half the row width when
            // centered. The new y keeps the same fraction of a page: a center at 600 in a
            // 1000-high page becomes 900 at height 1500.
            double newX = (!centered) ? x * (z / oldZoom) : (int)(getPanelSize().width * getPagesPerRow() / 2f);
            double newY = pageSe * (getPanelSize().height + ((isContinuous() && currentPage > getPagesPerRow() ? (int)cellGap : 0)));
            Point2D.Double newPoint = new Point2D.Double(newX, newY);
            // pendingRect is the old visible rectangle moved so its center lands on the new point;
            // the refresh restores it.
            containerRect.x = (int)(newPoint.x - containerRect.width / 2.0);
            containerRect.y = (int)(newPoint.y - containerRect.height / 2.0);
            setPendingRect(containerRect);
            scrolling = true;
            // In continuous mode the current page follows the pending rectangle.
            if (isContinuous() && pendingRect != null) {
                goToPage(pageAt(pendingRect.x, pendingRect.y), false);
            }
            setUpdating(false);
            scrolling = false;
            // The layout is rebuilt later on the event thread.
            SwingUtilities.invokeLater(scrollTask);

        }

    }

    public final int getAutoZoomType() {
        return autoZoomType;
    }

    /**
     * Computes the fitting zoom from the visible container area and applies it with autoZoomActive
     * set, so setZoom keeps the type. Mode 0 only records that automatic zoom is off.
     */
    final void setAutoZoomType(int mode) {
        autoZoomType = mode;
        boolean vertical = getVerticalScrollBar().isVisible();
        boolean horizontal = getHorizontalScrollBar().isVisible();
        switch (mode) {
            case 0:
                return;
            case 1:
                float width = fitWidthZoom(vertical);
                autoZoomActive = true;
                setZoom(width);
                autoZoomActive = false;
                return;
            case 2:
                float height = fitHeightZoom(horizontal);
                autoZoomActive = true;
                setZoom(height);
                autoZoomActive = false;
                return;
            case 3:
                width = fitWidthZoom(vertical);
                height = fitHeightZoom(horizontal);
                autoZoomActive = true;
                setZoom(Math.min(height, width));
                autoZoomActive = false;
                return;
            default:
                // Any mode other than 0 to 3 throws a ViewerException.
                throw new ViewerException(Messages.getString("error.automatic_zoom_type_unknown") + " " + (mode));
        }

    }

    /**
     * When the vertical bar is not visible yet its width is subtracted, so the page still fits
     * once the bar appears.
     */
    private float fitWidthZoom(boolean showingVertical) {
        float availableWidth = (float)getContainerPanel().getVisibleRect().width;
        if (!showingVertical) {
            availableWidth -= (float)getVerticalScrollBar().getWidth();
        }
        float fitZoom;

        // Adds 15 to the page width and divides by the pages per row. A visible width of 1200 with
        // an 819-wide page and one page per row gives 1200 / 834, about 1.44.
        fitZoom = availableWidth / ((getPageSize() != null ? (float)getPageSize().width : defaultPageSize.width) + 15.0F) / getPagesPerRow();

        if (fitZoom == 0) {
            // nothing visible yet
            fitZoom = 1f;
        }
        return fitZoom;
    }

    private float fitHeightZoom(boolean showingHorizontal) {
        float availableHeight = (float)getContainerPanel().getVisibleRect().height;

        if (!showingHorizontal) {
            availableHeight -= (float)getHorizontalScrollBar().getHeight();
        }
        float fitZoom;

        // Same for height: 900 visible pixels and a 1059-high page give 900 / 1074, about 0.84.
        fitZoom = availableHeight / ((getPageSize() != null ? (float)getPageSize().height : defaultPageSize.height) + 15.0F);

        if (fitZoom == 0) {
            // nothing visible yet
            fitZoom = 1f;
        }
        return fitZoom;
    }

    /*
     * Flags low memory and makes sure the garbage collector thread is running.
     */
    final void startGc() {
        // Memory counts as low when more than ViewerUtils.defaultSize bytes are used or less
        // than 4 MB (4194304 bytes) is free.
        if (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory() > ViewerUtils.defaultSize || Runtime.getRuntime().freeMemory() < (1024 * 1024 * 4)) {

            // Either condition sets the flag, and gcTask then discards pages within its next
            // five-second round.
            memoryLow = true;
            // Starts a new collector thread if the old one has ended, for example after gcTask
            // returned because the viewer was not displayable.
            if (gcThread == null || !gcThread.isAlive()) {
                gcThread = new Thread(gcTask, "Viewer - GarbageCollector");
                gcThread.start();
            }
        }
    }

    /*
     * Copies the "prompt..." properties of the render data into the known prompt values, unless a known value already ends with its label.
     */
    private void loadPromptValues() {
        Hashtable table = renderData.getProperties();
        for (Iterator props = table.keySet().iterator(); props.hasNext();) {
            String name = (String)props.next();
            if (name.startsWith("prompt")) {
                Object temp;
                String string;
                // Skips a property when a PromptValue is already stored under its suffix and the
                // property text ends with that value's label, so the chosen value is not replaced
                // by its label.
                if ((temp = promptValues.get(name.substring("prompt".length()))) != null && temp instanceof PromptValue
                        && (string = (String)table.get(name)) != null && string.endsWith(((PromptValue)temp).getLabel())) {
                    continue;
                }
                // Stores under the lower-cased suffix after prompt: a property promptRegion is
                // stored under region.
                promptValues.put(name.substring("prompt".length()).toLowerCase(), table.get(name));
            }
        }
    }

    /*
     * Removes the properties "prompt" followed by a number.
     */
    private void clearPromptValues() {
        Hashtable table = renderData.getProperties();
        Enumeration props = table.keys();
        while (props.hasMoreElements()) {
            String name = (String)props.nextElement();
            if (name.startsWith("prompt")) {
                try {
                    // Only numeric suffixes such as prompt0 are removed; a NumberFormatException
                    // marks a named prompt.
                    Integer.parseInt(name.substring("prompt".length()));
                    table.remove(name);
                } catch (NumberFormatException e) {
                    // a named prompt, keep it
                }
            }
        }
    }

    /**
     * Shows the prompt dialog and retrieves requested values.
     * 
     * @param prompts Array of PromptData objects for which to ask a value
     */
    final void promptForValues(PromptData[] prompts) {

        loadPromptValues();
        for (int i = 0; i < prompts.length; i++) {
            // Auto-selected prompts keep their value. The others take a known value by lower-cased
            // name, or failing that, by their index as a string.
            if (!prompts[i].autoSelected) {
                String name = prompts[i].getName();
                Object value;
                // look up by name first, then by index
                if ((value = promptValues.get(name.toLowerCase())) == null) {
                    value = promptValues.get(new StringBuffer("").append(i).toString());
                }
                if (value != null) {
                    // A PromptValue is used as it is. A string loses a formula: prefix; [] means
                    // no value, a string starting with [ goes to ViewerUtils.parsePrompts without
                    // the bracket, and anything else goes to createValue.
                    if (value instanceof PromptValue) {
                        prompts[i].chosenValue = (PromptValue)value;
                    } else if (value instanceof String) {

                        String str = (String)value;
                        if (str.trim().startsWith("formula:")) {
                            str = str.trim().substring("formula:".length());
                        }
                        if (!str.trim().equals("[]")) {
                            if (str.trim().startsWith("[")) {
                                ViewerUtils.parsePrompts(str.substring(1), prompts[i]);
                            } else {
                                try {
                                    // A value that can't be converted is logged, and the prompt is
                                    // left without a preset value.
                                    prompts[i].chosenValue = prompts[i].createValue(str, null);
                                } catch (Exception e) {
                                    ViewerUtils.logDebug("setting prompt value " + str + " caused a problem:");
                                    e.printStackTrace(ViewerUtils.getLogStream());
                                    ViewerUtils.logDebug("...defaulting to no set value.");
                                }
                            }

                        }
                    }
                }
            }
        }

        // promptActive is true only while the dialog runs, even if the dialog throws.
        promptActive = true;
        SwingPromptDialog dialog = new SwingPromptDialog();
        try {
            dialog.execute(getReportView().getViewer(), this, prompts, renderData);
            // Cancelling stops loading, clears the queue and the task the worker holds as current
            // (so a refresh queues the page loading again) and throws; showLoadError then does
            // nothing because loading is stopped.
            if (dialog.isCanceled()) {
                getReportView().getStatusBar().setStatusMessage(Messages.getString("error.loading.canceled"), true);
                setLoadStopped(true);
                setRefreshPending(false);
                renderData.stop();
                if (worker != null) {
                    worker.queue.clear();
                    worker.current = null;
                }
                throw new ViewerException(Messages.getString("error.loading.canceled"));
            }
        } finally {
            promptActive = false;
        }
        // Numbered prompt properties are removed before the dialog values are applied.
        clearPromptValues();

        SwingPromptDialog.applyValues(renderData, dialog.getPromptValues());
        // The chosen values are kept by name for the next prompt request.
        storePromptValues(prompts);

    }

    private void storePromptValues(PromptData[] prompts) {
        for (int i = 0; i < prompts.length; i++) {
            // Stores each chosen value under the prompt's name as given, without lower-casing; a
            // null choice is stored as null.
            promptValues.remove(prompts[i].getName());
            promptValues.put(prompts[i].getName(), prompts[i].chosenValue);
        }
    }

    final void setMouseMode(int mode) {
        mouseMode = mode;
    }

    final int getMouseMode() {
        return mouseMode;
    }

    final void setPageSize(Dimension dim) {
        // Only a changed size rescales. The scaled size is at least 1 pixel, the panel is 3 larger
        // and pageHeight follows the panel; 819 by 1059 at zoom 0.5 gives 409 by 529 and a panel
        // of 412 by 532. Every view is resized and reset.
        boolean sizeChanged = !dim.equals(getPageSize());
        if (sizeChanged) {
            pageSize = dim;
            int newWidth = (int)(dim.width * zoomFactor);
            int newHeight = (int)(dim.height * zoomFactor);
            if (newWidth < 1) {
                newWidth = 1;
            }
            if (newHeight < 1) {
                newHeight = 1;
            }
            scaledPageSize = new Dimension(newWidth, newHeight);
            panelSize = new Dimension(newWidth + 3, newHeight + 3);
            pageHeight = getPanelSize().height;
            ArrayList panels = getAllPages();
            for (Iterator i = panels.iterator(); i.hasNext();) {
                SwingPageView view = ((SwingPageView)i.next());
                view.setPreferredSize(getPanelSize());
                view.setMaximumSize(getPanelSize());
                view.setMinimumSize(getPanelSize());
                view.setSize(getPanelSize());
                view.reset();
            }
        }
    }

    /**
     * Scrolls against the pointer movement: dragging right by 30 lowers the horizontal value by
     * 30, clamped to 0 through maximum minus visible amount.
     */
    final void dragView(MouseEvent e, int initX, int initY) {
        JScrollBar hScroll = getHorizontalScrollBar();
        JScrollBar vScroll = getVerticalScrollBar();

        setCursor(getCursorForMode());
        int newX = e.getX() + getContainerPanel().getLocation().x;
        int newY = e.getY() + getContainerPanel().getLocation().y;
        int dX = (newX - initX);
        int dY = (newY - initY);
        int desiredX = -1;
        int desiredY = -1;
        // make sure we don't scroll into blank space
        if (hScroll.isVisible()) {
            desiredX = Math.min(Math.max(hScroll.getValue() - dX, 0), hScroll.getMaximum() - hScroll.getVisibleAmount());
        }
        if (vScroll.isVisible()) {
            desiredY = Math.min(Math.max(vScroll.getValue() - dY, 0), vScroll.getMaximum() - vScroll.getVisibleAmount());
        }
        // Scrolls by moving the visible rectangle by the difference and asking the container to
        // show it.
        Rectangle findRect = getContainerPanel().getVisibleRect();
        findRect.translate(desiredX - hScroll.getValue(), desiredY - vScroll.getValue());
        getContainerPanel().scrollRectToVisible(findRect);
    }

    protected final Cursor getCursorForMode() {
        int localMode;
        // Mouse mode 3 maps to the crosshair, 2 to the cursor from action 1's icon and any other
        // mode to action 0's icon. In hand mode the pan cursor becomes the hand image.
        if (getMouseMode() == 3) {
            localMode = 2;
        } else if (getMouseMode() == 2) {
            localMode = 1;
        } else {
            localMode = 0;
        }
        // In hand mode, a hand cursor already showing stays.
        if (handMode && getCursor().getType() == Cursor.HAND_CURSOR) {
            return SwingPageView.handCursor;
        }

        if (localMode == 0 && handMode) {
            localMode = 3;
        }
        // Cursors are created once and shared by all panes through the static array.
        if (cursors[localMode] == null) {
            if (localMode < 2) {
                ActionPool pool = getReportView().getViewer().getActionPool();
                int actionId = (localMode == 0) ? 0 : 1;
                // The pan cursor's hot spot is at (8, 8), the text cursor's at the top left.
                Point where = localMode == 0 ? new Point(8, 8) : new Point(0, 0);
                ImageIcon icon = (ImageIcon)(pool.getViewerAction(actionId).getValue(Action.SMALL_ICON));
                Image image = dimImage(icon);
                cursors[localMode] = Toolkit.getDefaultToolkit().createCustomCursor(image, where, icon.getDescription());
            } else if (localMode == 2) {
                cursors[localMode] = Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR);
            } else if (localMode == 3) {
                Image image = dimImage(new ImageIcon(ViewerUtils.getImageUrl("hand2.gif")));
                cursors[localMode] = Toolkit.getDefaultToolkit().createCustomCursor(image, new Point(8, 8), "moving");
            }
        }
        return cursors[localMode];
    }

    /**
     * Extends the icon to 32x32; pixels outside the top left 16x16 area become transparent.
     */
    private Image dimImage(ImageIcon ico) {
        RGBImageFilter filter = new RGBImageFilter() {

            public void setDimensions(int w, int h) {
                // Reports 32 by 32 as the image size, whatever the icon's size.
                super.setDimensions(32, 32);
            }

            public int filterRGB(int x, int y, int rgb) {
                // Pixels with x and y up to 16 keep their color. All others keep only the lowest
                // byte with alpha zero, which makes them transparent.
                if (x <= 16 && y <= 16) {
                    return rgb;
                }
                return (rgb & 0xFF);
            }
        };

        FilteredImageSource prod = new FilteredImageSource(ico.getImage().getSource(), filter);
        Image img = Toolkit.getDefaultToolkit().createImage(prod);
        // Wrapping the image in an ImageIcon waits for the filtered image to load, so the cursor
        // gets a complete image.
        return (new ImageIcon(img)).getImage();
    }

    /*
     * Removes the highlight if none of the visible pages lies within the highlighted range.
     */
    private void refreshHighlight() {
        int begin = getHighlightStart();
        int end = getHighlightEnd();
        // -2 at both ends means there is no highlight.
        if (begin == -2 && end == -2) {
            setHighlight((GroupNode)null);
            return;
        }
        refreshPageSizes();
        int base = getVerticalScrollBar().getValue();
        int horizontal = getHorizontalScrollBar().getValue();
        // While a scroll is pending, the target rectangle is used instead of the scroll bars.
        if (pendingRect != null) {
            base = pendingRect.y;
            horizontal = pendingRect.x;
        }

        int top = pageAtView(horizontal, base);
        int bottom = base + getViewport().getHeight();

        // In continuous mode the last page is the page at the bottom edge of the viewport. Page
        // mode uses the current row instead.
        int lastPage = pageAtView(getHorizontalScrollBar().getMaximum(), bottom);
        if (!isContinuous()) {
            top = currentPage;
            lastPage = currentPage + getPagesPerRow() - 1;
        }
        // The highlight stays when the first or last visible page or the current page lies in the
        // highlighted range, or when the range starts among the visible pages.
        if (!isPageInRange(top, begin, end) && !isPageInRange(lastPage, begin, end) && !isPageInRange(currentPage, begin, end) && !isPageInRange(begin, top, lastPage)) {
            setHighlight((GroupNode)null);
        }
    }

    private void updateHighlightPainter() {
        // Replaces pending highlight tasks with one for each cached or shown page.
        getPainter().removeInstancesOf(HighlightTask.class);
        Iterator views = getAllPages().iterator();
        while (views.hasNext()) {
            SwingPageView pv;
            if ((pv = (SwingPageView)views.next()) != null) {
                getPainter().enqueue(new HighlightTask(pv));
            }
        }
    }

    final void setHighlight(GroupNode temp) {

        boolean changed = false;
        // Compared by identity; only a different node queues the highlight tasks again.
        if (getHighlight() != temp) {
            changed = true;
            highlight = temp;
        }

        // Null, the root node and a node that starts and ends at the same place clear the
        // highlight. Choosing the root also goes to page 1.
        if (temp == null || temp == GroupNode.ROOT || (temp.getStartPage() == temp.getEndPage() && temp.getTop() == temp.getBottom())) {
            highlightStart = -2;
            highlightEnd = -2;
            highlightTop = -2.0f;
            highlightBottom = -2.0f;
            if (changed) {
                if (temp == GroupNode.ROOT) {
                    goToPage(1, true);
                }
                updateHighlightPainter();
            }
            return;
        }
        highlightStart = temp.getStartPage();
        // Goes to the start page without scrolling; the scroll follows below.
        goToPage(getHighlightStart(), false);

        highlightEnd = temp.getEndPage();
        // Top and bottom are stored divided by 15, the factor used for text segments.
        highlightTop = temp.getTop() / 15.0f;
        highlightBottom = temp.getBottom() / 15.0f;
        if (changed) {
            updateHighlightPainter();
        }
        // Horizontal target: the start page's column times the column pitch, plus the current
        // page's left margin divided by 15 and scaled by zoom. With start page 4, two per row,
        // panel 600 and gap 8, column 1 is at 608.
        int x = (getHighlightStart() - 1) % getPagesPerRow() * (getPanelSize().width + (int)cellGap);
        SwingPageView pv = (SwingPageView)pageCache.get(new Integer(currentPage));
        if (pv != null) {
            x += pv.getMargins().left / 15f * getZoom();
        }
        int y;
        if (isContinuous()) {
            // Vertical target: 5 units above the highlight top, times zoom, plus the row top in
            // continuous mode, capped at the bar maximum.
            y = Math.min(pageTopOffset(getHighlightStart()) + (int)((getHighlightTop() - 5) * getZoom()), getVerticalScrollBar().getMaximum());
        } else {
            y = Math.min((int)((getHighlightTop() - 5) * getZoom()), getVerticalScrollBar().getMaximum());
        }

        Rectangle visible = getContainerPanel().getVisibleRect();
        visible.translate(x - getHorizontalScrollBar().getValue(), y - getVerticalScrollBar().getValue());
        // scrolling keeps hScrollListener from changing the page during this scroll.
        scrolling = true;
        getContainerPanel().scrollRectToVisible(visible);
        scrolling = false;
    }

    /**
     * Goes to the given page and scrolls to its top.
     */
    public final void goToPageAndScroll(int i) {
        goToPage(i, true);
    }

    /**
     * Makes the given page the current page.
     * 
     * @param i the one-based page index. Nothing happens if it isn't between 1 and the total page count, inclusive.
     * @param scrollTo whether to scroll to the page
     */
    final void goToPage(int i, boolean scrollTo) {
        // Page numbers outside 1 through pageCount are ignored.
        if (i > pageCount || i < 1) {
            return;
        }
        // Computes the sizes on first use, before any zoom has set them.
        if (getScaledPageSize() == null) {
            scaledPageSize = new Dimension((int)(getPageSize().width * zoomFactor), (int)(getPageSize().height * zoomFactor));
            panelSize = new Dimension(getScaledPageSize().width + 3, getScaledPageSize().height + 3);
        }
        // With several pages per row, scrolls to the page's column: (i - 1) % pages-per-row times
        // the panel width plus gap.
        if (getPagesPerRow() > 1 && scrollTo) {
            int scrollTo1 = (i - 1) % getPagesPerRow();
            int newX = scrollTo1 * (getPanelSize().width + (int)cellGap);
            getHorizontalScrollBar().setValue(newX);
        }
        int saved = currentPage;
        currentPage = i;
        firePropertyChange("CurrentPage", saved, currentPage);
        if (scrollTo) {
            // Continuous mode scrolls to the row top, capped at the bar maximum; page mode goes to
            // the top of the page.
            if (isContinuous()) {
                int value = offsetOfCurrentPage();
                int max = getVerticalScrollBar().getMaximum();
                getVerticalScrollBar().setValue(Math.min(value, max));
            } else {
                getVerticalScrollBar().setValue(0);
            }
        }
        // The refresh is left to the caller while scrolling or a repaint is pending.
        if (!scrolling && !isRepainting()) {
            SwingUtilities.invokeLater(scrollTask);
        }
    }

    final void goToLastPage() {
        if (pageCount == Integer.MAX_VALUE) {
            return;
        }
        if (isContinuous()) {
            // Scrolling to the maximum lets the refresh find the last row.
            getVerticalScrollBar().setValue(getVerticalScrollBar().getMaximum());
            SwingUtilities.invokeLater(scrollTask);
        } else {
            goToPageAndScroll(pageCount);
        }

    }

    /**
     * @return the type of view that determines how pages are displayed in the ReportViewer.
     */
    public final int getViewMode() {
        return viewMode;
    }

    /**
     * Gets the y-value of the first row panel.
     * 
     * @return the y-value at which the first row starts.
     */
    private int getFirstPanelY() {
        // The first JPanel child is the first row; rigid areas and glue are not JPanels.
        Component[] comps = pagePanel.getComponents();
        for (int i = 0; i < comps.length; i++) {
            if (comps[i] instanceof JPanel) {
                return ((JPanel)comps[i]).getY();
            }
        }
        return 0;
    }

    private SwingPageView getFirstPage() {
        Component[] comps = pagePanel.getComponents();
        for (int i = 0; i < comps.length; i++) {
            if (comps[i] instanceof JPanel) {
                Component[] innerComps = ((JPanel)comps[i]).getComponents();
                for (int j = 0; j < innerComps.length; j++) {
                    if (innerComps[j] instanceof SwingPageView) {
                        return (SwingPageView)innerComps[j];
                    }
                }
            }
        }
        return null;
    }

    /**
     * Collects the page views on screen in layout order, row by row.
     */
    private ArrayList getPagePanels() {
        ArrayList list = new ArrayList();
        Component[] comps = pagePanel.getComponents();
        for (int i = 0; i < comps.length; i++) {
            if (comps[i] instanceof JPanel) {
                Component[] innerComps = ((JPanel)comps[i]).getComponents();
                for (int j = 0; j < innerComps.length; j++) {
                    if (innerComps[j] instanceof SwingPageView) {
                        list.add(innerComps[j]);
                    }
                }
            }
        }
        return list;
    }

    /**
     * Returns the cached page views and the page views currently shown.
     */
    final ArrayList getAllPages() {
        // Cached views first, then shown views that are not cached, in a new list.
        ArrayList all = new ArrayList(pageCache.values());
        Iterator panels = getPagePanels().iterator();
        while (panels.hasNext()) {
            Object page;
            if ((page = panels.next()) != null && !all.contains(page)) {
                all.add(page);
            }
        }
        return all;
    }

    private int getRowCount() {
        // One row while the count is unknown, otherwise rounded up: 5 pages at two per row make 3
        // rows.
        if (pageCount == Integer.MAX_VALUE) {
            return 1;
        }
        return (pageCount + getPagesPerRow() - 1) / getPagesPerRow();
    }

    private int getPanelCount() {
        // Rows to build, taken from the refreshed pageSpan: 6 pages at two per row make 3 rows.
        refreshPageSizes();
        return pageSpan / getPagesPerRow();
    }

    /**
     * Resets the cached page views that are not shown and removes those with large image data from the cache.
     */
    final void discardOldPages() {
        // Works on a copy, so entries can be removed from the cache during the loop.
        AbstractList stalePages = new ArrayList(pageCache.values());

        ArrayList myPages = getPagePanels();
        for (Iterator iter = stalePages.iterator(); iter.hasNext();) {
            SwingPageView element = (SwingPageView)iter.next();
            // Views on screen or in the previous layout are left alone.
            if (!myPages.contains(element) && !pageList.contains(element) && element != null) {
                // Every other view is reset and its pending segments are dropped. Only those
                // holding more than 200 KB (204800 bytes) of image data leave the cache.
                element.reset();
                if (element.getPageLoader() != null) {
                    element.getPageLoader().pendingRefs.clear();
                }
                if (element.getImageData() != null && element.getImageData().length > 200 * 1024) {
                    pageCache.remove(new Integer(element.getCurrentPage()));
                }
            }
        }
    }

    protected final void finalize() throws Throwable {
        // Cancels the render worker when the pane is finalized.
        if (worker != null) {
            worker.cancel();
        }
        super.finalize();
    }

    public final void addNotify() {
        getContainerPanel().addMouseListener(clickHandler);
        getContainerPanel().addMouseMotionListener(dragHandler);
        // the zoom wheel handler has to run before the default one
        final MouseWheelListener existingListener = getMouseWheelListeners()[0];
        // Index 0 needs a wheel listener already installed by the UI; removing it and adding it
        // back puts wheelHandler first.
        this.removeMouseWheelListener(existingListener);
        this.addMouseWheelListener(this.wheelHandler);
        this.addMouseWheelListener(existingListener);
        // resizeListener listens on both the pane and the container.
        addComponentListener(resizeListener);
        getContainerPanel().addComponentListener(resizeListener);
        getVerticalScrollBar().addAdjustmentListener(vScrollListener);
        getHorizontalScrollBar().addAdjustmentListener(hScrollListener);
        super.addNotify();
    }

    public final void removeNotify() {
        getContainerPanel().removeMouseListener(clickHandler);
        getContainerPanel().removeMouseMotionListener(dragHandler);
        // The original wheel listener stays installed.
        removeMouseWheelListener(wheelHandler);
        removeComponentListener(resizeListener);
        getContainerPanel().removeComponentListener(resizeListener);
        getVerticalScrollBar().removeAdjustmentListener(vScrollListener);
        getHorizontalScrollBar().removeAdjustmentListener(hScrollListener);
        super.removeNotify();
    }

    protected final void processKeyEvent(KeyEvent e) {
        // in hand mode the navigation keys are consumed
        if ((e.getKeyCode() == KeyEvent.VK_DOWN || e.getKeyCode() == KeyEvent.VK_UP || e.getKeyCode() == KeyEvent.VK_RIGHT || e.getKeyCode() == KeyEvent.VK_LEFT
                || e.getKeyCode() == KeyEvent.VK_PAGE_DOWN || e.getKeyCode() == KeyEvent.VK_PAGE_UP) && handMode) {

            e.consume();
        }
        super.processKeyEvent(e);
    }

    /**
     * Tells whether a page is in the range minPage through maxPage.
     */
    private boolean isPageInRange(int targetPage, int minPage, int maxPage) {
        int pagesPerRow = getPagesPerRow();
        if (pagesPerRow == 1) {
            if (targetPage >= minPage && targetPage <= maxPage) {
                return true;
            }
            return false;
        }
        // compare the whole row of the target page with the range
        if (targetPage + (pagesPerRow - targetPage % pagesPerRow) % pagesPerRow >= minPage && targetPage - (targetPage - 1) % pagesPerRow <= maxPage) {
            return true;
        }

        return false;
    }

    /*
     * Stops the workers, the garbage collector thread and the keep-alive timer and disposes all page views.
     */
    final void stopAll() {
        // Cancels both workers and interrupts the collector thread before the views are disposed
        // and the caches emptied.
        getPainter().cancel();
        worker.cancel();
        gcThread.interrupt();

        Iterator pages = getAllPages().iterator();
        while (pages.hasNext()) {
            SwingPageView view;
            if ((view = (SwingPageView)pages.next()) != null) {
                view.dispose2();
            }
        }
        pageCache.clear();
        pageList.clear();
        if (keepAliveTimer.isRunning()) {
            keepAliveTimer.stop();
        }
    }

    /**
     * Goes to the page of the first search hit and queues the highlighting of the hits.
     * 
     * @param hits the search hits
     */
    final void showSearchResults(SearchHit[] hits) {
        if (!isSelectionEnabled()) {
            return;
        }

        SearchHit[] refreshedHits = hits;

        // ignore hits that are no longer selected in the search view
        int make = getReportView().getNavigationView().getNavigationTabIndex(SearchView.TAB_SEARCH);
        // When a search tab exists, only its currently selected hit array, compared by identity,
        // is shown.
        if (make > -1) {
            SwingSearchView results = (SwingSearchView)getReportView().getSwingNavigationView().getNavigationTab(make);
            if (results != null && refreshedHits != results.getSelectedMatches()) {
                return;
            }
        }
        if (refreshedHits != null) {
            final int targetPage = refreshedHits[0].page;
            setRepainting(true);
            SwingPageView pv;
            // Goes to the first hit's page and preloads it when that page is not cached.
            if ((pv = (SwingPageView)pageCache.get(new Integer(targetPage))) == null || targetPage != pv.getCurrentPage()) {
                goToPage(targetPage, true);
                preloadPages(1, targetPage);
                setRepainting(false);
                getContainerPanel().repaint();
            }
        }
        // The highlighting runs as a task on the render worker.
        SearchHighlighter highlight = new SearchHighlighter(this, refreshedHits);
        if (worker.isFinished()) {
            worker = createRenderWorker(worker.component2);
        }
        worker.enqueue(highlight);
    }

    static TaskWorker createPaintWorker(ReportView view, JComponent viewPane) {
        // Names the painter thread and starts its progress before handing it out.
        TaskWorker worker = new TaskWorker(view, viewPane, 4);
        worker.setName("Worker - Painter");
        worker.startProgress();
        return worker;
    }

    final DataFetcher createRenderWorker(JComponent viewPane) {
        DataFetcher thread = new DataFetcher(this, viewPane);
        thread.startProgress();
        return thread;
    }

    /**
     * 
     * @param request ReportOptions
     * @return always true
     */
    final boolean startRender(ReportOptions request) {
        // After a stop the request is ignored, yet the method still reports true.
        if (isLoadStopped()) {
            return true;
        }
        synchronized (renderLock) {
            currentRequest = request;
            // Wakes the thread waiting in awaitRender.
            renderLock.notify();
            ArrayList items = request.items;
            // A request whose only item is java, in any case, disables export and the toolbar.
            if (items.size() == 1 && ((String)request.items.get(0)).equalsIgnoreCase("java")) {
                getReportView().setExportEnabled(false);
                request.showToolbar = false;
            } else {
                getReportView().setExportEnabled(true);
                request.showToolbar = true;
            }
            // copyEnabled and searchable come from the request's autoScale and readOnly flags;
            // readOnly also toggles each view's renderer.
            copyEnabled = request.autoScale;
            searchable = currentRequest.readOnly;
            ArrayList pages = getAllPages();
            for (Iterator i = pages.iterator(); i.hasNext();) {
                ((SwingPageView)i.next()).setRendererEnabled(currentRequest.readOnly);
            }
            reportView.updateGroupTreeTab(getRenderRequest().printable);
            // The title is set on the event thread, falling back to the request's title when the
            // render data has none.
            SwingUtilities.invokeLater(new Runnable() {

                public void run() {
                    SwingReportView view = getReportView();
                    String title;
                    if ((title = renderData.getReportTitle()) == null) {
                        title = getRenderRequest().title;
                    }
                    try {
                        view.setReportTitle(title);
                    } catch (Exception e) {
                        ViewerUtils.logException(e);
                    }
                }
            });

        }
        return true;
    }

    /**
     * fonts holds one FontRun per level at index level minus one.
     */
    static Font loadFont(ArrayList fonts, int level, int desiredIndex, RenderData data) {
        FontRun run = null;
        // When the list is shorter than level the run counts as missing and is appended, which
        // lands at index level minus one only if levels load in order.
        if (fonts.size() >= level) {
            run = (FontRun)fonts.get(level - 1);
        }
        // A run is loaded when it is missing or its endIndex is below the wanted index; the new
        // run replaces the old one at its index.
        if (run == null || run.endIndex < desiredIndex) {
            byte[] fontData = (data.getFontData(level));
            if (fontData != null) {
                FontRun parsedRun = new FontLoader().parseConfig(fontData);
                if (run == null) {
                    fonts.add(parsedRun);
                } else {
                    fonts.remove(run);
                    fonts.add(level - 1, parsedRun);
                }
                run = parsedRun;
            } else {
                ViewerUtils.logDebug("Problems reading Font " + level);
                // Without font data a SansSerif font of size 150 is returned and nothing is
                // cached.
                return new Font("SansSerif", 0, 150);
            }
        }

        return run.font;
    }

    final SwingReportView getReportView() {
        return reportView;
    }

    final int getHighlightStart() {
        return highlightStart;
    }

    final int getHighlightEnd() {
        return highlightEnd;
    }

    final float getHighlightTop() {
        return highlightTop;
    }

    final float getHighlightBottom() {
        return highlightBottom;
    }

    private boolean isRenderBusy() {
        // True while paintTask is being run or waits in the queue.
        return (worker.current == paintTask || worker.queue.contains(paintTask));
    }

    final void setSelectionEnabled(boolean prop) {
        selectionEnabled = prop;
    }

    final boolean isSelectionEnabled() {
        return selectionEnabled;
    }

    final ReportOptions getRenderRequest() {
        return currentRequest;
    }

    /**
     * Waits until a render request has been set, loading has been stopped or cancelled.
     */
    final ReportOptions awaitRender() {
        synchronized (renderLock) {
            // Loops because notify also comes from setLoadCancelled and setLoadStopped; a stop or
            // cancel turns the wait into an exception.
            while (currentRequest == null) {
                if (isLoadStopped()) {
                    throw new ViewerException(Messages.getString("error.renderdata.page_rendering_canceled"));
                } else if (isLoadCancelled()) {
                    Throwable e;
                    if ((e = reportView.getViewer().getLastError()) != null) {
                        // A cancel passes on the viewer's last error, or an unknown error when
                        // there is none.
                        throw ViewerException.createViewerException(e);
                    } else {
                        throw new ViewerException(Messages.getString("error.unknown"));
                    }
                } else {
                    try {
                        renderLock.wait();
                    } catch (InterruptedException e) {
                        throw ViewerException.createViewerException(e);
                    }
                }
            }
            return currentRequest;
        }
    }

    final void setDragStartX(int x) {
        this.dragStartX = x;
    }

    final int getDragStartX() {
        return dragStartX;
    }

    final void setDragStartY(int y) {
        this.dragStartY = y;
    }

    final int getDragStartY() {
        return dragStartY;
    }

    final JPanel getContainerPanel() {
        return containerPanel;
    }

    private void setLoadCancelled(boolean b) {
        this.loadCancelled = b;
        // Only setting the flag notifies, so awaitRender wakes up and throws.
        if (this.loadCancelled) {
            synchronized (renderLock) {
                renderLock.notify();
            }
        }
    }

    final boolean isLoadCancelled() {
        return loadCancelled;
    }

    final void setLoadStopped(boolean b) {
        // LoadingStatus is fired only on a real change.
        if (loadStopped != b) {
            int oldStatus = getLoadStatus();
            loadStopped = b;
            getReportView().firePropertyChange("LoadingStatus", oldStatus, getLoadStatus());
        }
        // Every stop request hides the group tree tab and wakes waitTask and awaitRender, even
        // when the flag was already set.
        if (b) {
            reportView.updateGroupTreeTab(false);
            synchronized (waitTask) {
                waitTask.notify();
            }
            synchronized (renderLock) {
                renderLock.notify();
            }
            // on the event thread, as the group tree tab above: stop() may come from another thread
            SwingUtilities.invokeLater(new Runnable() { public void run() {
            // Removes the search tab if there is one.
            int make = ((SwingNavigationView)reportView.getNavigationView()).getNavigationTabIndex(SearchView.TAB_SEARCH);
            if (make != -1) {
                ((SwingNavigationView)reportView.getNavigationView()).removeNavigationTab(make);
            }
            } });
        }
    }

    final boolean isLoadStopped() {
        return loadStopped;
    }

    final void runScrollTask() {
        try {
            // Runs scrollTask on the event thread through ViewerUtils; any throwable is logged.
            ViewerUtils.runOnEventThread(scrollTask);
        } catch (Throwable t) {
            ViewerUtils.logError(t.getMessage());
        }

    }

    final void setRepainting(boolean b) {
        this.repainting = b;
    }

    final boolean isRepainting() {
        return repainting;
    }

    final void setPainter(TaskWorker painter) {
        this.painter = painter;
    }

    final TaskWorker getPainter() {
        return painter;
    }

    final Dimension getPageSize() {
        return pageSize;
    }

    final Dimension getScaledPageSize() {
        return scaledPageSize;
    }

    final Dimension getPanelSize() {
        return panelSize;
    }

    final GroupNode getHighlight() {
        return highlight;
    }

    final ArrayList getFontCache() {
        return fontCache;
    }

    final ArrayList getPendingPages() {
        return pendingPages;
    }

    final void setTimestamp(long timestamp) {
        // Fires the event with the old and new value before storing the new one.
        getReportView().firePropertyChange("Timestamp", this.timestamp, timestamp);
        this.timestamp = timestamp;
    }

    final long getTimestamp() {
        return timestamp;
    }

    private void showContextMenu(MouseEvent e) {
        // Refresh is always offered. Export is offered only when the current request shows the
        // toolbar, and copy and clear only with copying enabled and a non-empty selection.
        JPopupMenu menu = new JPopupMenu();
        ActionPool pool = getReportView().getViewer().getActionPool();

        JMenuItem item = new JMenuItem(Messages.getString("actions.refresh"));
        // setAction takes the item's text and icon from the action.
        item.setAction(pool.getViewerAction(16));
        menu.add(item);

        if ((currentRequest != null) && currentRequest.showToolbar) {
            item = new JMenuItem(new StringBuffer().append(Messages.getString("actions.export")).append("...").toString());
            item.setAction(pool.getViewerAction(14));
            menu.add(item);
        }
        if (copyEnabled) {
            String sel = getSelectedText();
            if (sel.length() > 0) {
                menu.add(new JSeparator());
                item = new JMenuItem(Messages.getString("contextmenu.copy"));
                item.addActionListener(new ActionListener() {

                    public void actionPerformed(ActionEvent e) {
                        copySelection();
                    }
                });
                JMenuItem clear = new JMenuItem(Messages.getString("contextmenu.clear"));
                clear.addActionListener(new ActionListener() {

                    public void actionPerformed(ActionEvent e) {
                        clearSelection();
                        repaint();
                    }
                });
                menu.add(item);
                menu.add(clear);
            }
        }
        menu.show(e.getComponent(), e.getX(), e.getY());

    }

    /**
     * This method sets the scroll increments so that they don't shift when you're trying to drag
     * 
     * @param enabled
     */
    final void setScrollIncrements(boolean enabled) {
        // In hand mode with a mouse mode other than panning, zero increments keep the bars still
        // under a drag. Otherwise units are 11 pixels and a block is one viewport.
        if (enabled && getMouseMode() != 1) {
            getVerticalScrollBar().setUnitIncrement(0);
            getVerticalScrollBar().setBlockIncrement(0);
            getHorizontalScrollBar().setUnitIncrement(0);
            getHorizontalScrollBar().setBlockIncrement(0);

        } else {
            getVerticalScrollBar().setUnitIncrement(11);
            getVerticalScrollBar().setBlockIncrement(viewport.getHeight());

            getHorizontalScrollBar().setUnitIncrement(11);
            getHorizontalScrollBar().setBlockIncrement(viewport.getWidth());
            // Wheel scrolling is not turned back on while control is held.
            if (!wheelLocked) {
                setWheelScrollingEnabled(true);
            }

        }
        handMode = enabled;
        // The cursor follows the new hand mode at once.
        setCursor(getCursorForMode());
    }

    final boolean isAtEnd() {
        return atEnd;
    }

    /**
     * Determines if we're at the end of the report, and fires an event if the value changed.
     */
    final boolean updateAtEnd() {
        final boolean oldValue = atEnd;
        // Continuous mode is at the end when the vertical bar is hidden or at its maximum.
        if (isContinuous()) {
            atEnd = !getVerticalScrollBar().isVisible() || (getVerticalScrollBar().getValue() >= getVerticalScrollBar().getMaximum() - getVerticalScrollBar().getVisibleAmount());
        } else {
            int total;
            // Page mode rounds an odd count up with several per row, and the end is the last row:
            // 5 pages at two per row count as 6, so pages 5 and 6 are at the end.
            if ((total = getPageCount2()) % 2 != 0 && getPagesPerRow() > 1) {
                total++;
            }
            atEnd = ((total - getPagesPerRow()) < currentPage);
        }
        // A shown horizontal bar must also be at its right end, unless the last page is current.
        atEnd = atEnd && (!getHorizontalScrollBar().isVisible() || (currentPage == getPageCount2() || (getHorizontalScrollBar().getValue() >= getHorizontalScrollBar().getMaximum()
                - getHorizontalScrollBar().getVisibleAmount())));
        if (oldValue != atEnd) {
            firePropertyChange("ViewIsAtEndOfReport", oldValue, atEnd);
        }
        return atEnd;

    }

    final int getLoadStatus() {
        // Returns -1 when stopped or cancelled and 0 when the viewer is not active. Otherwise it
        // returns 2 once loading is in progress with no page loading task pending, and 1 before
        // that.
        if (isLoadStopped() || isLoadCancelled()) {
            return -1;
        } else if (viewerActive) {
            if (loadInProgress && !isRenderBusy()) {
                return 2;
            } else {
                return 1;
            }
        } else {
            return 0;
        }

    }

    final boolean isPromptActive() {
        return promptActive;
    }

    final boolean isSearchable() {
        return searchable;
    }

    public final void setUpdating(boolean setter) {
        // Blocks setZoom while true.
        this.viewRefreshing = setter;
    }

    public final void setRefreshPending(boolean refreshPending2) {
        this.refreshPending = refreshPending2;
    }

    public final boolean isRefreshPending() {
        return refreshPending;
    }

    public final void setPendingRect(Rectangle rectangle) {
        pendingRect = rectangle;
    }

    public final boolean isSelectionUpdating() {
        return selectionUpdating;
    }


    // Package-level accessors for the listeners that work on this pane (PageLoader, ScrollListener,
    // SnapshotMouseListener, RepaintTask).

    static Rectangle getSelectionRect(ReportScrollPane pane) {
        return pane.selectionRect;
    }

    static void setSelectionRect(ReportScrollPane pane, Rectangle rect) {
        pane.selectionRect = rect;
    }

    static void setSelecting(ReportScrollPane pane, boolean selecting) {
        pane.selecting = selecting;
    }

    static int getCurrentPageFor(ReportScrollPane pane) {
        // Reads the field directly, without any refresh.
        return pane.currentPage;
    }

    static void setCurrentPage(ReportScrollPane pane, int page) {
        // Sets the page without firing CurrentPage or refreshing.
        pane.currentPage = page;
    }

    static int getPageCountFor(ReportScrollPane pane) {
        return pane.pageCount;
    }

    static SwingReportView getReportViewFor(ReportScrollPane pane) {
        return pane.reportView;
    }

    static RenderData getRenderDataFor(ReportScrollPane pane) {
        return pane.renderData;
    }

    static ArrayList getVisiblePages(ReportScrollPane pane) {
        return pane.getPagePanels();
    }

    static Map getPageCache(ReportScrollPane pane) {
        return pane.pageCache;
    }

    static ArrayList getPageList(ReportScrollPane pane) {
        return pane.pageList;
    }

    static void setViewerActive(ReportScrollPane pane, boolean active) {
        // Until this is set, refreshLayout does nothing.
        pane.viewerActive = active;
    }

    static Runnable getRepaintTask(ReportScrollPane pane) {
        return pane.repaintTask;
    }

    static DataFetcher getWorkerFor(ReportScrollPane pane) {
        return pane.worker;
    }

    static void setWorker(ReportScrollPane pane, DataFetcher worker) {
        pane.worker = worker;
    }

    static boolean isLoadInProgress(ReportScrollPane pane) {
        return pane.loadInProgress;
    }

    static void setLoadInProgress(ReportScrollPane pane, boolean loading) {
        pane.loadInProgress = loading;
    }

    static Runnable getCountTask(ReportScrollPane pane) {
        return pane.countTask;
    }

    static Runnable getWaitTask(ReportScrollPane pane) {
        return pane.waitTask;
    }

    static Timer getSelectionTimer(ReportScrollPane pane) {
        return pane.selectionTimer;
    }

    static ActionListener getRestartListener(ReportScrollPane pane) {
        return pane.selectionTimerListener;
    }

    static int getPendingPage(ReportScrollPane pane) {
        return pane.pendingPage;
    }

    static void setPendingPage(ReportScrollPane pane, int page) {
        pane.pendingPage = page;
    }

    static Runnable getUpdateEndTask(ReportScrollPane pane) {
        return pane.updateEndTask;
    }

    static void setScrollingFor(ReportScrollPane pane, boolean scrolling) {
        // Sets the flag that suppresses scroll feedback; the caller clears it again.
        pane.scrolling = scrolling;
    }

    static void setTimestampFor(ReportScrollPane pane, long time) {
        // Writes lastTimestamp, which the selection timer reads, not the report timestamp.
        pane.lastTimestamp = time;
    }

    static void showContextMenuFor(ReportScrollPane pane, MouseEvent e) {
        pane.showContextMenu(e);
    }
}
