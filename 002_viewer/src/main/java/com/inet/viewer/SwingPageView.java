package com.inet.viewer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.ToolTipManager;

/**
 * This class represents a single page of a report within the ReportTabPane.
 * The page is responsible for rendering itself as soon as its data is available.
 */
@SuppressWarnings("rawtypes")
public final class SwingPageView extends JPanel implements ReportViewerCallbacks, Comparable {

    /** Shade color for the unselected areas of the page. */
    private static final Color shadowColor = new Color(15, 15, 15, 64);

    /** Background color of the page. */
    private static final Color backgroundColor = Color.LIGHT_GRAY;

    /** Color of the page surface. */
    private static final Color pageColor = Color.WHITE;

    /** Color of the page border. */
    private static final Color borderColor = Color.BLACK;

    /** Mark color for highlighting. */
    private static final Color markColor = Color.BLACK;

    /** XOR-Color for highlighting. */
    private static final Color xorColor = Color.WHITE;

    /**
     * Color to draw outlines with.
     */
    private static final Color highlightColor = Color.RED;

    /** The render data of this report. */
    private final RenderData renderData;

    /** The current page number. */
    private int pageIndex;

    /** The zoom factor of the rendered page. */
    private float zoom;

    /** The tab pane that contains the view port for this page panel. */
    private final ReportScrollPane host;

    /** hand cursor. */
    static final Cursor handCursor = new Cursor(Cursor.HAND_CURSOR);

    /** The raw data of this page. */
    private byte[] pageData;

    /** The loader object that will initiate the render request. */
    private PageLoadTask pageLoader;

    /**
     * The java2d canvas renderer to render the image data into this panel's
     * graphics context.
     */
    private CanvasRenderer renderer = new CanvasRenderer();

    /** Off-screen buffer the page is rendered into. */
    private BufferedImage buffer;

    /** The visible bounding box for the rendered image. */
    private Rectangle bufferBounds = new Rectangle();

    /** The currently rendered image. */
    private Image cachedImage;

    private static final Image notFoundImage = new ImageIcon(ViewerUtils.getImageUrl("notfound.gif")).getImage();

    /** The absolute bounds of the rendered image within the frame. */
    private Rectangle visibleBounds = new Rectangle();

    /** Actual item that the mouse is over (or null). */
    private PageClip hoverItem = null;
    /** Actual link item that the mouse is over (or null). */
    private PageClip linkItem = null;

    /**
     * Only an active page schedules renders; deactivation releases its images.
     */
    private boolean active;

    /**
     * Over this area, with no shape hovered, the cursor becomes a hand and a click opens the host
     * highlight in a new view.
     */
    private Rectangle hotArea = new Rectangle();

    private boolean overLink = false;

    private boolean hasSelection = false;

    private MouseMotionListener motionListener = new MouseMotionAdapter() {

        public final void mouseMoved(final MouseEvent e) {
            synchronized (renderer.getShapes()) {
                ArrayList shapes;
                if ((shapes = renderer.getShapes()).size() > 0) {
                    boolean hitShape = false;
                    for (int i = shapes.size() - 1; i >= 0; --i) {
                        PageClip item;
                        // Hit shapes are stored in twips at zoom 1, so a pixel is converted as
                        // pixel * 15 / zoom. For example, x = 100 at zoom 2 gives 750. The loop
                        // runs backwards, so the last shape in the list that contains the point
                        // wins.
                        if (!(item = (PageClip)shapes.get(i)).contains((int)(e.getX() *
                            15.0f / getHost().getZoom()), (int)(e.getY() * 15.0f / getHost()
                                .getZoom()))) {
                            continue;
                        }
                        if (hoverItem != item) {
                            hoverItem = item;
                        }
                        // The tooltip position is fixed at the first hit, 15 pixels right of and
                        // below the pointer, and does not follow the mouse while the tooltip is
                        // showing.
                        if (!tooltipShown) {
                            tooltipLocation = e.getPoint();
                            tooltipLocation.translate(15, 15);
                        }
                        hitShape = true;
                        break;
                    }
                    // No shape was hit, so all tooltip state is cleared and the next hit picks a
                    // fresh position.
                    if (!hitShape) {
                        setToolTipText(null);
                        tooltipLocation = null;
                        tooltipShown = false;
                        hoverItem = null;
                    } else {
                        setToolTipText(hoverItem.toolTip);
                    }
                }
            }
            boolean overLinkItem = false;
            ArrayList entries;
            synchronized (renderer.getEntries()) {
                if ((entries = renderer.getEntries()).size() > 0) {
                    // Link state is reset only when the page has link entries. Otherwise linkItem
                    // keeps its last value.
                    linkItem = null;
                    for (int i = 0; i < entries.size(); ++i) {
                        final PageClip item;
                        if (!(item = (PageClip)entries.get(i)).contains((int)(e
                                .getX() * 15.0f), (int)(e.getY() * 15.0f))) {
                            continue;
                        }
                        linkItem = item;
                        overLinkItem = true;
                        host.setCursor(handCursor);
                        if (item.url != null) {
                            getHost().setInfoMessage2(item.url.toString());
                        }
                        if (item.subReport != null) {
                            getHost().setInfoMessage2(item.toolTip);
                        }
                        break;
                    }
                    if (linkItem == null) {
                        host.setCursor(
                                host.getCursorForMode());
                        getHost().setInfoMessage2(null);
                    }
                }
            }
            // The hot area only applies when no shape is hovered. Over a link entry, the hand
            // cursor set above is kept.
            if (hotArea.contains(e.getX(), e.getY()) && hoverItem == null) {
                overLink = true;
                host.setCursor(
                        Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            } else if (!overLinkItem) {

                // Move mouse out of the link items -> set default cursor
                host.setCursor(
                        host.getCursorForMode());
                overLink = false;
            }
        }

        // The event is moved into frame coordinates by adding the page and parent offsets before
        // it reaches the host drag handler.
        public final void mouseDragged(final MouseEvent e) {
            final Point location = SwingPageView.this.getLocation();
            final Point parentLocation = SwingPageView.this.getParent().getLocation();
            final Point offset = new Point(location.x + parentLocation.x,
                    location.y + parentLocation.y);
            final MouseEvent frameEvent = new MouseEvent((Component)e
                    .getSource(), e.getID(), e.getWhen(), e
                    .getModifiers(), e.getX() + offset.x, e.getY() +
                    offset.y, e.getClickCount(), e
                    .isPopupTrigger());
            getHost().dragHandler.mouseDragged(frameEvent);
        }
    };

    /** Area marked by XOR painting, in twips. */
    private Area pageArea = new Area();

    private MouseListener mouseListener = new MouseAdapter() {

        private Point2D.Double pressPoint =
                null;

        public final void mouseExited(final MouseEvent evt) {
            if (linkItem != null) {
                linkItem = null;
                host.setCursor(Cursor.getDefaultCursor());
            }
            super.mouseExited(evt);
        }

        public final void mousePressed(final MouseEvent evt) {
            // Popup triggers go to the click handler and never start a drag.
            if (evt.isPopupTrigger()) {
                host.clickHandler.mousePressed(evt);
                return;
            }
            if (evt.getButton() == MouseEvent.BUTTON1) {

                //make sure this panel has focus for correct repaint
                requestFocusInWindow();

                if (getHost().getMouseMode() == 2) {
                    getHost().clearSelection();
                }

                invalidate();

                // Press and release points use the same container-relative formula, so their
                // distance is comparable.
                pressPoint = new Point2D.Double(
                        getLocation().x + evt.getX() + getParent().getLocation().x +
                                getHost().getContainerPanel().getX(),
                        getLocation().y + evt.getY() + getParent().getLocation().y +
                                getHost().getContainerPanel().getY());
                getHost().setDragStartX((int)pressPoint.x);
                getHost().setDragStartY((int)pressPoint.y);
                getHost().setScrollIncrements(true);
            }
        }

        public final void mouseReleased(final MouseEvent evt) {
            if (evt.isPopupTrigger()) {
                host.clickHandler.mouseReleased(evt);
                return;
            }
            if (evt.getButton() == MouseEvent.BUTTON1) {
                if (linkItem != null || overLink) {
                    final Point releasePoint = new Point(evt.getX() + getLocation().x +
                            getParent().getLocation().x + getHost().getContainerPanel().getX(),
                            evt.getY() + getLocation().y + getParent().getLocation().y +
                                    getHost().getContainerPanel().getY());
                    // A move of less than 6 pixels counts as a click, not a drag.
                    if (releasePoint.distance(pressPoint) < 6) {
                        if (linkItem != null) {
                            followLink(linkItem);
                        }
                        if (overLink) {
                            getHost().getReportView().getViewer().addReportViewFrom(
                                    getHost().getHighlight(), renderData);
                        }
                    }
                }
                // 0,0 marks that no drag is in progress.
                getHost().setDragStartX(0);
                getHost().setDragStartY(0);
                getHost().clickHandler.mouseReleased(evt);
            }
        }

        public final void mouseEntered(final MouseEvent e) {
            host.setCursor(
                    host.getCursorForMode());
        }
    };

    /** Collection of items within this panel. */
    private Vector hitItems = new Vector();

    /** The default page size. */
    private static final Dimension defaultSize = ReportScrollPane.defaultPageSize;

    /** Object used for synchronous rendering. */
    private Object lock = new Object();

    /**
     * The most recently scheduled render. Queued tasks compare themselves to it.
     */
    private Runnable renderTask;

    /**
     * Unshaded copy of the rendered page. It is used to repaint the page when
     * the selection changes.
     */
    private Image sourceImage = null;

    /** The surrounding margins of the rendered image. */
    private Insets margins = new Insets(20, 20, 20, 20);

    /** The layout parameters of this page. */
    private LayoutParams pageLayout;

    /**
     * Bounds used to draw the current image scaled after a zoom change until
     * the page has been rendered again.
     */
    private Rectangle scaledBounds = null;

    /** Empty rectangle for highlighting. */
    private static final Rectangle emptyBounds = new Rectangle();

    /** Bounds of the area to be highlighted. */
    private Rectangle selectionBounds = emptyBounds;

    /** Stroke for highlighting. */
    private static final Stroke outlineStroke = new BasicStroke(2.0f);

    /** Creates a new page panel within the active report tab. */
    SwingPageView(ReportScrollPane pane, RenderData data, int currentPage) {
        Progress fetcher;
        if ((fetcher = pane.getPainter()) == null ||
                fetcher.isFinished()) {
            pane.setPainter(ReportScrollPane.createPaintWorker(pane.getReportView(),
                    pane.getReportView()));
        }
        setName("Vpnl_SwingPageView");
        host = pane;
        zoom = host.getZoom();
        renderer.setZoom(zoom);
        renderData = data;
        pageIndex = currentPage;

        setRequestFocusEnabled(true);
        setFocusable(true);
        setRendererEnabled(host.isSearchable());

        // The 3 extra pixels hold the 1-pixel left/top frame and the 2-pixel right/bottom shadow
        // drawn by paintBorder.
        if (host.getScaledPageSize() != null) {
            final Dimension size = new Dimension(host.getScaledPageSize().width +
                    3, host.getScaledPageSize().height + 3);
            setSize(size);
            setPreferredSize(size);
            setMinimumSize(size);
            setMaximumSize(size);
        } else {
            final Dimension size =
                    new Dimension((int)(SwingPageView.defaultSize.width * zoom),
                            (int)(SwingPageView.defaultSize.height * zoom));
            setSize(size);
            setPreferredSize(size);
            setMinimumSize(size);
            setMaximumSize(size);
        }

        // These delays are set on the shared ToolTipManager, so they apply to every component in
        // the application.
        ToolTipManager.sharedInstance().setInitialDelay(800);
        ToolTipManager.sharedInstance().setReshowDelay(1000);
    }

    private boolean tooltipShown;

    private Point tooltipLocation = null;

    /**
     * Returning null lets Swing place the tooltip itself. A non-null tooltip text marks it as
     * shown, which freezes tooltipLocation.
     */
    public final Point getToolTipLocation(final MouseEvent e) {
        if (getToolTipText() != null) {
            tooltipShown = true;
        }
        return tooltipLocation;
    }

    /**
     * This method initiates the loading of all page fragments.
     *
     * @param rowsOnly
     *            flag passed on to the loader
     */
    final void load(final boolean rowsOnly) {
        ViewerUtils.logDebug("load " + this);
        // The loader runs on the calling thread, so this returns after loading is done.
        pageLoader = new PageLoadTask(renderer, this, rowsOnly, false);
        pageLoader.run();
    }


    /**
     * This method redirects to <code>ReportScrollPane.showLoadError</code>
     *
     * @param t
     *            the catched error
     */
    public final void setError(final Throwable t) {
        getHost().showLoadError(t);
    }

    public final RenderData getRenderData() {
        return renderData;
    }

    public final int getCurrentPage() {
        return pageIndex;
    }

    /** Creates the off-screen buffer for the visible part of this page. */
    private void createBuffer() {
        final Point location = getLocation();
        Point parentLocation;
        if (getParent() != null) {
            parentLocation = getParent().getLocation();
        } else {
            parentLocation = new Point(0, 0);
        }
        // The container's visible rectangle, shifted into this page's coordinate space.
        Rectangle paintArea = new Rectangle(
                getHost().getContainerPanel().getVisibleRect().x -
                        (location.x + parentLocation.x),
                getHost().getContainerPanel().getVisibleRect().y -
                        (location.y + parentLocation.y),
                getHost().getContainerPanel().getVisibleRect().width,
                getHost().getContainerPanel().getVisibleRect().height);
        // Growing by 150 and clipping to the page twice gives up to 300 extra pixels on the sides
        // that are not at a page edge. For example, visible rows 0..500 of a 2000-pixel page
        // become 0..650 and then 0..800. paintComponent only asks for a new render once its
        // 150-pixel margin leaves this area.
        if (getHost().getScaledPageSize() != null) {
            paintArea.grow(150, 150);
            paintArea = paintArea.intersection(new Rectangle(getHost()
                    .getScaledPageSize()));
            paintArea.grow(150, 150);
            paintArea = paintArea.intersection(new Rectangle(getHost()
                    .getScaledPageSize()));
        }

        int bufferWidth = paintArea.width;
        int bufferHeight = paintArea.height;
        // An empty or negative intersection would make the BufferedImage constructor throw, so a
        // 1x1 buffer is used instead.
        if (bufferWidth <= 0 || bufferHeight <= 0) {
            bufferHeight = bufferWidth = 1;
            paintArea = new Rectangle(1, 1);
        }
        bufferBounds = paintArea;
        // On OutOfMemoryError the host drops old pages and the allocation is tried once more. A
        // second failure propagates.
        try {
            buffer = new BufferedImage(bufferWidth, bufferHeight, BufferedImage.TYPE_INT_RGB);
        } catch (final OutOfMemoryError oomex) {
            getHost().discardOldPages();
            System.gc();
            if (buffer != null) {
                buffer.flush();
            }
            buffer = new BufferedImage(bufferWidth, bufferHeight, BufferedImage.TYPE_INT_RGB);
        }
        getHost().startGc();
        final Graphics2D bufferGraphics = buffer.createGraphics();
        bufferGraphics.setClip(0, 0, bufferWidth, bufferHeight);
        bufferGraphics.setColor(Color.WHITE);
        bufferGraphics.fillRect(0, 0, bufferWidth, bufferHeight);
        // After this shift the renderer draws in page coordinates while only paintArea lands in
        // the buffer.
        bufferGraphics.translate(-paintArea.x, -paintArea.y);
        if (renderer.getGraphics() != null) {
            renderer.getGraphics().dispose();
        }
        renderer.beginPainting(bufferGraphics);
    }

    /**
     * Paints this panel's drawing surface.
     *
     * @param g
     *            Graphics context of this panel
     */
    public final void paintComponent(final Graphics g) {
        g.setColor(SwingPageView.backgroundColor);
        ((Graphics2D)g).fill(g.getClip());
        g.setColor(SwingPageView.pageColor);
        g.fillRect(1, 1, getSize().width - 2, getSize().height - 2);

        // A new render is scheduled only once the clip plus a 150-pixel margin is no longer
        // covered by the last rendered area.
        if (pageLoader != null) {
            final Rectangle paintArea = g.getClipBounds();
            paintArea.grow(150, 150);
            Rectangle pageSize;
            if (getHost().getScaledPageSize() != null) {
                pageSize = new Rectangle(getHost().getScaledPageSize());
            } else {
                pageSize = getBounds();
            }
            final Rectangle visibleArea = paintArea.intersection(pageSize);
            if (!visibleBounds.contains(visibleArea)) {
                scheduleRender(true);
            }
        }

        Image showImg;
        if ((showImg = cachedImage) != null) {
            paintImage(g, showImg);
            paintHighlight((Graphics2D)g);
        } else if (pageData == null && (host.isLoadStopped() || host.isLoadCancelled())) {
            g.drawImage(notFoundImage, getSize().width / 2 -
                    notFoundImage.getWidth(this) / 2, getSize().height / 2 -
                    notFoundImage.getHeight(this) / 2, this);
        }
        paintBorder(g);
    }

    protected void paintBorder(final Graphics g) {
        g.setColor(SwingPageView.borderColor);
        g.drawRect(0, 0, getSize().width - 2, getSize().height - 2);
        g.drawRect(getSize().width - 2, 1, 1, getSize().height);
        g.drawRect(1, getSize().height - 2, getSize().width, 1);
    }

    /**
     * Paints an image into this panel's drawing surface.
     *
     * @param g
     *            Graphics context of this panel
     */
    private void paintImage(final Graphics g, final Image image) {
        Rectangle sb;
        // While a zoom change is pending, the old image is stretched to scaledBounds. Otherwise it
        // is drawn 1 pixel inside the frame.
        if ((sb = scaledBounds) != null) {
            g.drawImage(image, sb.x + visibleBounds.x, sb.y +
                    visibleBounds.y, sb.width, sb.height, this);
        } else {
            g.drawImage(image, visibleBounds.x + 1,
                    visibleBounds.y + 1, this);
        }
    }

    /**
     * Paints the marked area by xoring. This method is called after
     * <code>this.paintImage()</code>.
     *
     * @param g
     *            Graphics context of this panel
     */
    private void paintHighlight(final Graphics2D g) {
        // XOR with white inverts the marked pixels, and filling the same area again restores them.
        // Page area is in twips, so 1500 twips map to 100 pixels. Zoom is not applied here.
        g.setColor(SwingPageView.markColor);
        g.setXORMode(SwingPageView.xorColor);
        final AffineTransform transform = g.getTransform();

        // twips to pixels
        final double toDots = 1 / 15d;
        g.transform(AffineTransform.getScaleInstance(toDots, toDots));
        g.fill(getPageArea());
        // The transform and paint mode are restored so paintBorder draws normally afterwards.
        g.setTransform(transform);
        g.setPaintMode();
    }

    /** Flush the current buffered image (if any). */
    private static void flushImage(final Image img) {
        if (img != null) {
            img.flush();
        }
    }

    /**
     * Releases the current image and resets this SwingPageView instance to a
     * clean state.
     */
    final void reset() {
        flushImage(cachedImage);
        cachedImage = null;
        flushImage(sourceImage);
        sourceImage = null;
        visibleBounds = new Rectangle();
        removeInputListeners();
    }

    /**
     * Follow the link hyperlink of a PageClip.
     */
    private void followLink(final PageClip clip) {
        // Link type 1 opens clip.toolTip through the report factory, and failures go to setError.
        // Any other type opens the subreport in a new view.
        if (clip.linkType == 1) {
            try {
                getHost().getReportView().getViewer().getReportFactory().openLink(clip.toolTip, null);
            } catch (final Exception exc) {
                setError(exc);
            }
        } else {

            // Section for hosting subreports.
            final RenderData subData = renderData.getCopy();
            subData.getProperties().remove("subreport");
            subData.setReportProperty("subreport_ondemand", clip.subReport);
            subData.setReportTitle(clip.subReportTitle);
            if (getHost().getReportView().getViewer() != null) {
                getHost().getReportView().getViewer().addNewReportView(subData);
            }
        }
    }

    public final String toString() {
        return "Page #" + pageIndex;
    }

    /** Stores the page data and schedules the rendering. */
    public final void setImageData(final byte[] data) {
        // Old data is dropped first. If reading the tokens throws, pageData stays null and no
        // render is scheduled. A null argument only clears the data.
        if (pageData != null) {
            pageData = null;
        }
        if (data != null) {
            final Loader loader = new Loader();
            loader.data = data;
            loader.readTokens();
            getHost().startGc();
            pageData = data;
            scheduleRender(true);
        }
    }

    /** Queues a render task for this page. */
    private void scheduleRender(final boolean force) {
        // Only an active page with a loader and data renders. force re-renders even when an image
        // already exists.
        if (active && pageLoader != null && pageData != null && (force || cachedImage == null)) {
            renderTask = new Runnable() {

                public void run() {
                    try {
                        // Only the most recently scheduled task does any work. A task queued
                        // earlier, or one queued before dispose2 cleared renderTask, returns here
                        // without touching the page.
                        if (renderTask != this) {
                            return;
                        }
                        
                        renderer.setZoom(getHost().getZoom());
                        getPageLoader().applyData(pageData);
                        Image img;
                        // buffer is non-null only after createBuffer ran for this render. It
                        // becomes cachedImage, and an unshaded copy is kept in sourceImage so
                        // refreshImage can reshade it later. If the copy runs out of memory,
                        // sourceImage stays null and selection changes can no longer be repainted
                        // from it.
                        if ((img = buffer) != null) {
                            final BufferedImage sb = (BufferedImage)img;
                            img = sourceImage;
                            flushImage(img);
                            try {
                                Graphics2D g;
                                (g = (Graphics2D)(img = new BufferedImage(sb
                                        .getWidth(null), sb.getHeight(null),
                                        BufferedImage.TYPE_INT_RGB)).getGraphics()).drawImage(sb, 0, 0, null);
                                g.dispose();
                                sourceImage = img;
                            } catch (final OutOfMemoryError err) {
                                if (img != null) {
                                    getHost().discardOldPages();
                                    System.gc();
                                    img.flush();
                                    sourceImage = null;
                                }
                            }
                            // visibleBounds must be updated before computeSelectionBounds, because
                            // updateSelection offsets the selection by visibleBounds.
                            visibleBounds = bufferBounds;
                            cachedImage = sb;
                            computeSelectionBounds();
                            final Graphics2D g2d = (Graphics2D)sb.getGraphics();
                            paintSelection(g2d);
                            g2d.dispose();
                            buffer.flush();
                            // The image now belongs to cachedImage. The next render needs
                            // createBuffer to run again.
                            buffer =
                                    null;
                        }
                        visibleBounds = bufferBounds;
                        scaledBounds = null;
                        if (renderer != null && renderer.getGraphics() != null) {
                            renderer.getGraphics().dispose();
                            renderer.release();
                        }
                        repaint();
                        // Wakes a thread blocked in awaitRender.
                        synchronized (lock) {
                            lock.notify();
                        }
                    } catch (final Throwable thr) {
                        Throwable err = thr;
                        // After dispose2, failures from a task still in progress are swallowed.
                        if (!disposed) {
                            if (ViewerUtils.isOutdated()) {
                                err = new ViewerException("The report seems to use a newer version of the Viewer protocol (version " +
                                        ViewerUtils.getAppVersion() +
                                        "), this" +
                                        " may " +
                                        "cause problems...", err);
                            }
                            setError(err);
                            getHost().setLoadStopped(true);
                        }
                    }
                }

                /**
                 * Returns the unique name of this RenderRunnable.
                 * 
                 * @return the unique name of this RenderRunnable.
                 */
                public String toString() {
                    return "RenderRunnable for page #"+pageIndex;
                }
            };
            // A missing or finished worker is restarted before the task is enqueued.
            if (getHost().getPainter() == null || getHost().getPainter().isFinished()) {
                getHost().setPainter(ReportScrollPane.createPaintWorker(getHost()
                    .getReportView(), getHost().getReportView()));
            }
            getHost().getPainter().enqueue(renderTask);
        }
    }

    public final byte[] getImageData() {
        return pageData;
    }

    /**
     * Accepts report metadata from the viewer component.
     *
     * @param s
     *            the metadata for this report
     */
    public final boolean acceptRecord(final ReportOptions s) {
        return getHost().startRender(s);
    }

    /**
     * Receives and stores the layout parameters of this page.
     *
     * @param params
     *            the parameters
     * @return <code>true</code>
     */
    public final boolean acceptEvent(final LayoutParams params) {
        pageLayout = params;
        pageIndex = params.getPageNumber();
        final Insets m = getMargins();
        m.right = params.getRightMargin();
        m.left = params.getLeftMargin();
        m.top = params.getTopMargin();
        m.bottom = params.getBottomMargin();
        // Page size in pixels is (content + both margins) in twips / 15. For example, 11000 + 1000
        // + 1000 = 13000 twips gives 866 pixels, with the fraction truncated.
        getHost().setPageSize(new Dimension(
                (int)((params.getContentWidth() + params.getLeftMargin() +
                        params.getRightMargin()) / 15f),
                (int)((params.getContentHeight() + params.getTopMargin() +
                        params.getBottomMargin()) / 15f)));
        // The buffer is created when the layout arrives, so the render task finds it at applyData
        // time.
        createBuffer();

        // A newer timestamp means the report data changed, so all pages are reloaded.
        // suppressReset skips this once and is then cleared.
        if (getHost().getTimestamp() < params.getTimestamp()) {
            if (!suppressReset) {
                getHost().reloadPages();
            } else {
                suppressReset = false;
            }
            getHost().showGroupTreeIfAvailable(true);
            getHost().setTimestamp(params.getTimestamp());
        }
        return true;
    }

    /** @return whether the host has an active prompt */
    public final boolean isDone() {
        return host.isPromptActive();
    }

    /**
     * Forwards the prompts to the host.
     * 
     * @param args
     *            The report parameter objects.
     */
    public final void setPrompts(final PromptData[] args) {
        getHost().promptForValues(args);
    }

    /**
     * Selects or deselects this page.
     * @param b if selected.
     */
    final void setActive(final boolean b) {
        active = b;
        if (b) {
            if (cachedImage == null && renderer != null) {
                // The zoom is brought in line with the host before rendering, so the image is not
                // drawn at the old scale.
                if (getHost().getZoom() != zoom) {
                    setZoom(getHost().getZoom());
                }
                scheduleRender(true);
            }
        } else {
            // A page that is not active releases its images and mouse listeners. The buffer is
            // kept.
            reset();
        }
    }

    /**
     * Applies a new zoom factor.
     */
    final void setZoom(final float newZoom) {
        // f is computed before zoom is replaced. scaledBounds grows from the previous scaled size,
        // so consecutive zoom steps compound: 800 pixels at zoom 1 become 1200 at zoom 1.5, and
        // then 1600 at zoom 2.
        final float f = newZoom / zoom;
        if (zoom != newZoom) {
            if (getHost().getPageSize() != null) {
                Image img;
                if ((img = cachedImage) != null) {
                    int width;
                    int height;
                    if (scaledBounds == null) {
                        width = img.getWidth(null);
                        height = img.getHeight(null);
                    } else {
                        width = scaledBounds.width;
                        height = scaledBounds.height;
                    }
                    scaledBounds = new Rectangle(visibleBounds.x + 1, visibleBounds.y + 1, (int)(width * f), (int)(height * f));
                }
            }
            zoom = newZoom;
            // Without an image nothing is rendered here; setActive or paintComponent will schedule
            // the render.
            if (cachedImage != null) {
                scheduleRender(true);
            }
        }
    }

    /**
     * Recomputes the bounds of the rectangle to be marked depending on the
     * specified top and bottom points.
     * 
     * @param top
     *            topmost coordinate (-1 indicates page start)
     * @param bottom
     *            bottom coordinate (-1 indicates page end)
     */
    private void updateSelection(float top, float bottom) {
        final Insets i;
        final int iTop = (i = getMargins()).top;
        final int iBtm = i.bottom;
        final int iRgt = i.right;
        final int iLft = i.left;

        // -1 stands for the page edge inside the margins. Values are pixels at zoom 1, and
        // paintSelection scales them by zoom.
        if (top == -1) {
            top = iTop / 15f;
        }
        if (bottom == -1) {
            bottom = getHost().getPageSize().height - iBtm / 15f;
        }

        top = top - visibleBounds.y / zoom;
        bottom = bottom - visibleBounds.y / zoom;
        final float left = -(visibleBounds.x / zoom);

        // Keep the margins at least one pixel wide.
        final float x1PageCoord = Math.max(iLft / 15f, 1 / zoom);
        final float x2PageCoord = Math.max(iRgt / 15f, 1 / zoom);
        final int x = (int)(x1PageCoord + left);
        final int y = (int)top;
        final int width = (int)(getHost().getPageSize().width - x2PageCoord - x1PageCoord);
        final int height = (int)(bottom - top);
        selectionBounds = new Rectangle(x, y, width, height);
    }

    /**
     * Recomputes the image to be shown from the unshaded copy of the page and
     * the current selection.
     */
    final void refreshImage() {
        // When nothing changed, the image is not copied again.
        if (!hasSelectionChanged()) {
            return;
        }
        Image img = null;
        // Without an unshaded copy the page is only repainted.
        if ((img = sourceImage) != null) {
            computeSelectionBounds();
            final Graphics2D g;
            (
                    g =
                            (Graphics2D)(img = new BufferedImage(img.getWidth(null), img.getHeight(null), BufferedImage.TYPE_INT_RGB)).getGraphics()).drawImage(sourceImage, 0, 0, null);
            paintSelection(g);
            g.dispose();
            cachedImage = img;
        }
        repaint();
    }

    /**
     * Determines if a hightlight change is detected.
     * 
     * @return <code>true</code>: update required; <code>false</code>:
     *         otherwise
     */
    private boolean hasSelectionChanged() {
        final Rectangle old = selectionBounds;
        computeSelectionBounds();
        boolean isReset = false;
        // Both values equal to -2 mean there is no highlight. isReset is true when a highlight
        // appeared or vanished since the last paintSelection.
        if (getHost().getHighlightTop() == -2 && getHost().getHighlightBottom() == -2) {
            isReset = hasSelection;
        } else {
            isReset = !hasSelection;
        }
        if (!old.equals(selectionBounds) || isReset) {
            return true;
        }
        return false;
    }

    /**
     * Recomputes the bounds of the rectange to be marked.
     */
    private void computeSelectionBounds() {
        final float t = getHost().getHighlightTop();
        final float b = getHost().getHighlightBottom();
        final int s = getHost().getHighlightStart();
        final int e = getHost().getHighlightEnd();
        // On the first or last highlighted page the selection runs to the page edge on the open
        // side. Pages in between are marked from edge to edge, and other pages get none.
        if (pageIndex == s && pageIndex == e) {
            updateSelection(t, b);
        } else if (pageIndex == s) {
            updateSelection(t, -1);
        } else if (pageIndex == e) {
            updateSelection(-1, b);
        } else if (pageIndex > s && pageIndex < e) {
            updateSelection(-1, -1);
        } else {
            selectionBounds = emptyBounds;
        }
    }

    /**
     * Shades the unselected areas of this page and outlines the selected area
     * in the specified graphics context.
     * 
     * @param g
     *            the graphics context
     */
    private void paintSelection(final Graphics2D g) {
        // Recorded so hasSelectionChanged can tell when a highlight appeared or disappeared.
        hasSelection = (getHost().getHighlightTop() != -2 && getHost()
            .getHighlightBottom() != -2);
        if (hasSelection) {
            g.setColor(shadowColor);
            Area clip, hole;
            final Rectangle pageBounds = getHost().getScaledPageSize() != null ? new Rectangle(
                    getHost().getScaledPageSize())
                    : new Rectangle(getBounds());
            clip = new Area(pageBounds);
            (hole = new Area(selectionBounds)).transform(AffineTransform.getScaleInstance(zoom, zoom));
            clip.subtract(hole);
            g.fill(clip);
            g.setColor(highlightColor);
            g.setStroke(outlineStroke);
            g.draw(hole);
            if (selectionBounds == emptyBounds) {
                return;
            }
        }
    }

    /**
     * Waits until this page has been rendered.
     * 
     * @throws InterruptedException
     *             the current thread was interrupted
     */
    final void awaitRender() throws InterruptedException {
        // This polls every 100 ms until an image exists or loading is stopped or cancelled. With
        // an empty queue it loads data if none is present and activates the page so a render is
        // queued. With queued tasks but a finished worker, it runs the next task on this thread.
        // The lock is reentrant, so that task's notify does not block.
        synchronized (lock) {
            while (cachedImage == null && !getHost().isLoadStopped() && !getHost().isLoadCancelled()) {
                if (getHost().getPainter().queue.size() == 0) {
                    if (pageData == null) {
                        load(false);
                    }
                    setActive(true);
                } else if (getHost().getPainter().isFinished()) {
                    runPendingTask(getHost().getPainter());
                }
                lock.wait(100L);
            }
        }
    }

    /**
     * Runs the next queued task of the given worker.
     * @param w The task worker object.
     */
    private static void runPendingTask(final TaskWorker w) {
        // The queue stays locked while the task runs, so enqueue calls on it wait until the task
        // finishes.
        synchronized (w.queue) {
            if (w.queue.size() > 0) {
                w.current = (Runnable)w.queue.remove(0);
                w.current.run();
            }
        }
    }

    /**
     * Registers this component's mouse listeners.
     */
    public final void addNotify() {
        // Removing first means repeated addNotify calls never register the listeners twice.
        removeInputListeners();
        addMouseListener(mouseListener);
        addMouseMotionListener(motionListener);
        super.addNotify();
    }

    /**
     * Removes this component's mouse listeners.
     */
    private void removeInputListeners() {
        removeMouseListener(mouseListener);
        removeMouseMotionListener(motionListener);
    }

    /** Removes the mouse listeners unless the host is updating its selection. */
    public final void removeNotify() {
        // The listeners stay registered while the host updates its selection.
        if (!getHost().isSelectionUpdating()) {
            removeInputListeners();
        }
        super.removeNotify();
    }

    /**
     * Forwards key events to the parent tab pane's input handler.
     * @param e the key event.
     */
    protected final void processKeyEvent(final KeyEvent e) {
        // Key events are handed to the host instead of this panel's own listeners.
        getHost().processKeyEvent(e);
    }

    /** Releases all resources of this page. */
    final void dispose2() {
        // The flag makes in-flight render tasks swallow their errors.
        disposed = true;
        removeInputListeners();
        reset();
        flushImage(buffer);
        buffer = null;
        if (pageLoader != null) {
            pageLoader.pendingRefs.clear();
        }
        // With renderTask cleared, any task still queued returns without rendering.
        renderTask = null;
        pageLoader = null;
        getHitItems().clear();
        if (renderer != null && renderer.getGraphics() != null) {
            renderer.getGraphics().dispose();
            renderer.release();
        }
    }

    /** Determines if this page is disposed. */
    private boolean disposed;

    public final Font getFontFor(final int size, final int mask) {
        return ReportScrollPane.loadFont(getHost().getFontCache(), size, mask, renderData);
    }

    /**
     * Pages sort by page index. Any other object sorts after this page.
     */
    public final int compareTo(final Object o) {
        if (o instanceof SwingPageView) {
            final SwingPageView nextPage = (SwingPageView)o;
            return pageIndex - nextPage.pageIndex;
        }
        return -1;
    }

    /**
     * @return the host
     */
    final ReportScrollPane getHost() {
        return host;
    }

    /**
     * Returns the cursor of the host.
     */
    public final Cursor getCursor() {
        return host.getCursor();
    }

    /**
     * @param suppressReset
     *            the suppressReset to set
     */
    final void setSuppressReset(final boolean suppressReset) {
        this.suppressReset = suppressReset;
    }

    /** Determines if the next page reload of the host is skipped. */
    private boolean suppressReset;

    /**
     * @return the loader
     */
    final PageLoadTask getPageLoader() {
        return pageLoader;
    }

    /**
     * @return the layout
     */
    final LayoutParams getLayoutParams() {
        // Blocks until the page is rendered when no layout has arrived. An interrupt is logged,
        // and the result may still be null.
        if (pageLayout == null) {
            try {
                awaitRender();
            } catch (final InterruptedException e) {
                ViewerUtils.logException(e);
            }
        }
        return pageLayout;
    }

    /**
     * Clears the font cache of the host.
     */
    public final void clearRender() {
        getHost().getFontCache().clear();
    }

    final void setRendererEnabled(final boolean b) {
        renderer.setAutoFitText(b);
    }

    /**
     * @return whether loading was stopped
     */
    public final boolean isBusy() {
        return host.isLoadStopped();
    }

    final void setPageArea(final Area pageArea) {
        this.pageArea = pageArea;
    }

    final Area getPageArea() {
        return pageArea;
    }

    /**
     * @return the hitItems
     */
    public final Vector getHitItems() {
        return hitItems;
    }

    /**
     * @return the margins
     */
    final Insets getMargins() {
        return margins;
    }
}
