/*
 * Shows one rendered report page in a bordered panel with its own scrollbars, double-buffered
 * through update, and lets the user scroll it with the scrollbars or by dragging. setPage stores
 * the image and its size, layoutScrollbars sizes the bars from the page and view dimensions, and
 * paint centres the page, then draws its frame, shadow, selected drill-down box and search
 * highlight bar. Mouse movement is converted to page coordinates and matched against tip and link
 * regions to show tool-tips, status text and a hand cursor; a click opens a hyperlink or passes
 * the link to the viewer. Zoom changes, and resizes in the fit modes, hand the stored page data to
 * a new ReportPageRenderer to draw the page again.
 */
package com.inet.viewer;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.Scrollbar;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

/**
 * Panel that holds and displays one report page at a time.
 * <p><code>ReportPagePanel</code> has two scrollbars and updates them according to the current page size. It
 * implements both <code>MouseListener</code> and <code>MouseMotionListener</code>: the page can be dragged with the
 * mouse, hyperlinks are opened on click and a tool-tip is shown while the mouse hovers over a tip region.
 */
final class ReportPagePanel extends Panel implements AdjustmentListener, MouseListener, MouseMotionListener {
    /**
     * Search hit marked by a red bar at the page's left edge; its y and height are in page
     * coordinates.
     */
    protected LinkRegion highlight;
    String statusText = "";
    String key = null;
    boolean dirty;
    int scrollY;
    int searchIndex;
    /**
     * Zoom factor last applied by computeScale: -2 and -1 are the fit modes, any other value is a
     * percentage; a negative value makes paint re-render the page when the panel is resized.
     */
    int zoomMode;
    boolean hasPages;
    boolean ready = false;
    int pendingPage = -1;
    String subreportId;     // id of the sub report this view shows, null for the main report
    int currentPageNumber;  // page shown in this view, 0 before the first page
    int lastPageNumber;
    boolean lastPageKnown;
    Vector subNodes;
    byte[] pageData;
    Vector hitRegions;
    Vector linkRegions;
    Vector tipRegions;
    ReportUrl pageRequest;
    Vector treeEntries;
    Image pageImage;
    int pageWidth;
    int pageHeight;
    int currentPage;
    int bufferWidth;
    int bufferHeight;
    /**
     * Scale divisor set by computeScale; it is 15 at 100% zoom, and 200% gives 15 / 2 = 7.5.
     */
    double scale = 15.0;
    ReportViewerBean viewer;
    /**
     * Panel size seen by the last paint; when paint finds a different size it lays out again or
     * re-renders.
     */
    private int viewWidth;
    private int viewHeight;
    /**
     * Scroll offsets in pixels, kept between 0 and the scrollbar maximum minus its visible amount,
     * and reset to 0 when the bar is hidden.
     */
    private int scrollX;
    private int scrollYOffset;
    /**
     * Panel position of the page's top-left corner from the last paint; mouse coordinates minus
     * this origin give page coordinates.
     */
    private int originX;
    private int originY;
    /**
     * Mouse position and scroll offsets at the start of a drag, which the drag offsets are
     * measured from.
     */
    private int dragStartX;
    private int dragStartY;
    private int dragStartScrollX;
    private int dragStartScrollY;
    private Scrollbar vScroll;
    private Scrollbar hScroll;
    private Image buffer;
    /**
     * AWT cursor type 0 is the default cursor and 12 is the hand cursor shown over links.
     */
    private Cursor defaultCursor = new Cursor(0);
    private Cursor handCursor = new Cursor(12);
    private Panel corner;
    private Canvas canvas;
    /**
     * Link and tip regions under the pointer, kept so that mouseMoved only searches the region
     * lists again when the pointer leaves them.
     */
    private LinkRegion hoverLink;
    private LinkRegion hoverTip;
    private ViewerToolTip tipWindow;
    /**
     * Page rectangle in panel coordinates from the last paint; a press outside it doesn't start a
     * drag.
     */
    private Rectangle pageBounds;
    private LinkRegion selectedLink;
    private boolean dragging;

    /**
     * Constructor: Create a new empty ReportPagePanel with horizontal and vertical scrollbars.
     */
    ReportPagePanel(ReportViewerBean viewer) {
        // The canvas at grid cell (1,1) takes all extra space, the vertical bar sits at (2,1), the
        // horizontal bar at (1,2) and the corner filler at (2,2).
        this.viewer = viewer;
        this.setLayout(new GridBagLayout());
        this.setBackground(ReportViewerBean.shadowColor);
        // Orientation 0 is horizontal and 1 is vertical; both bars stay disabled until setPage
        // gets a real page.
        this.hScroll = new Scrollbar(0);
        this.vScroll = new Scrollbar(1);
        this.hScroll.addAdjustmentListener(this);
        this.vScroll.addAdjustmentListener(this);
        this.vScroll.setEnabled(false);
        this.hScroll.setEnabled(false);
        this.hScroll.setBackground(ReportViewerBean.backgroundColor);
        this.vScroll.setBackground(ReportViewerBean.backgroundColor);
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 1;
        gbc.weightx = 1.0D;
        gbc.weighty = 1.0D;
        this.canvas = new Canvas();
        this.canvas.setBackground(Color.white);
        this.add(this.canvas, gbc);
        gbc.gridx = 2;
        gbc.gridy = 1;
        gbc.weightx = 0.0D;
        gbc.weighty = 0.0D;
        // fill 3 is VERTICAL, so the vertical bar stretches to the canvas height.
        gbc.fill = 3;
        gbc.insets = new Insets(1, 0, 0, 2);
        this.add(this.vScroll, gbc);
        gbc.gridx = 1;
        gbc.gridy = 2;
        // fill 2 is HORIZONTAL, so the horizontal bar spans the canvas width.
        gbc.fill = 2;
        gbc.insets = new Insets(0, 2, 2, 0);
        this.add(this.hScroll, gbc);
        this.corner = new Panel();
        this.corner.setBackground(ReportViewerBean.backgroundColor);
        gbc.gridx = 2;
        gbc.gridy = 2;
        // fill 1 is BOTH, so the corner panel fills the gap where the two bars meet.
        gbc.fill = 1;
        gbc.insets = new Insets(0, 0, 2, 2);
        this.add(this.corner, gbc);
        // The panel handles its own mouse events for dragging, links and tool-tips.
        this.addMouseListener(this);
        this.addMouseMotionListener(this);
    }

    public final void paint(Graphics g) {
        super.paint(g);
        Dimension dim = this.getSize();
        if (this.pageImage != null) {
            // Only when the size changed since the last paint: in the fit modes (negative
            // zoomMode) the page is rendered again for the new size and this paint stops;
            // otherwise only the scrollbars are laid out again.
            if (this.viewWidth != dim.width || this.viewHeight != dim.height) {
                this.viewWidth = dim.width;
                this.viewHeight = dim.height;
                if (this.zoomMode < 0) {
                    this.reloadPage();
                    return;
                }

                this.layoutScrollbars();
            }

            // The usable area leaves out visible scrollbars, and the page is centred in it but
            // kept at least 10 pixels from the edge, then shifted by the scroll offsets; in a
            // 500-pixel area a 300-wide page gets originX (500-300)/2 = 100, while an 800-wide
            // page gets 10 minus scrollX.
            int x = this.viewWidth - (this.vScroll.isVisible() ? this.vScroll.getSize().width : 0);
            int y = this.viewHeight - (this.hScroll.isVisible() ? this.hScroll.getSize().height : 0);
            this.originX = Math.max((x - this.pageWidth) / 2, 10) - this.scrollX;
            this.originY = Math.max((y - this.pageHeight) / 2, 10) - this.scrollYOffset;
            // Clip to the usable area so the page isn't drawn over the scrollbars.
            Rectangle clip = g.getClipRect();
            Rectangle rect = new Rectangle(0, 0, x - 1, y - 1);
            if (clip != null) {
                g.setClip(clip.intersection(rect));
            } else {
                g.setClip(rect);
            }

            g.drawImage(this.pageImage, this.originX, this.originY, this);
            this.pageBounds = new Rectangle(this.originX, this.originY, this.pageWidth, this.pageHeight);
            g.setColor(Color.black);
            // A one-pixel black frame around the page, plus a 3-pixel shadow along the right and
            // bottom edges that starts 3 pixels in.
            g.drawRect(this.originX - 1, this.originY - 1, this.pageWidth + 1, this.pageHeight + 1);
            g.fillRect(this.originX + this.pageWidth, this.originY + 3, 3, this.pageHeight);
            g.fillRect(this.originX + 3, this.originY + this.pageHeight, this.pageWidth, 3);
            // The selected drill-down region is framed in red, its page coordinates shifted by the
            // origin.
            if (this.selectedLink != null) {
                g.setColor(Color.red);
                g.drawRect(this.originX + this.selectedLink.x - 1, this.originY + this.selectedLink.y - 1, this.selectedLink.width + 1, this.selectedLink.height + 2);
            }

            if (this.highlight != null) {
                g.setColor(Color.red);
                g.drawLine(this.originX + 5, this.originY + this.highlight.y, this.originX + 5, this.originY + this.highlight.y + this.highlight.height);
            }
        } else {
            // With no page, only the viewer logo is drawn, if there is one, and the current size
            // is recorded.
            if (this.viewer.logo != null) {
                g.drawImage(this.viewer.logo, 20, 20, Platform.getObserver(this));
            }

            this.viewWidth = dim.width;
            this.viewHeight = dim.height;
        }

        // Clip to the whole panel and draw a sunken border: shadow lines at the bottom and right,
        // a highlight at the left, and background-coloured lines just inside.
        Rectangle clip = g.getClipRect();
        Rectangle rect = new Rectangle(0, 0, this.viewWidth, this.viewHeight);
        if (clip != null) {
            g.setClip(clip.intersection(rect));
        } else {
            g.setClip(rect);
        }

        g.setColor(ReportViewerBean.shadowColor);
        g.drawLine(0, this.viewHeight - 1, this.viewWidth, this.viewHeight - 1);
        g.drawLine(this.viewWidth - 1, 0, this.viewWidth - 1, this.viewHeight);
        g.setColor(ReportViewerBean.highlightColor);
        g.drawLine(0, 0, 0, this.viewHeight - 1);
        g.setColor(ReportViewerBean.backgroundColor);
        g.drawLine(1, this.viewHeight - 2, this.viewWidth - 2, this.viewHeight - 2);
        g.drawLine(this.viewWidth - 2, 0, this.viewWidth - 2, this.viewHeight - 2);
        g.drawLine(1, 0, 1, this.viewHeight - 2);
        g.drawLine(1, 0, this.viewWidth - 2, 0);
        this.canvas.setSize(0, 0);
        Container parent = this.getParent();
        // Inside a SplitPanel, the parent is repainted and the scrollbars laid out again after
        // every paint.
        if (parent != null && parent instanceof SplitPanel) {
            ((SplitPanel) parent).repaint();
            this.layoutScrollbars();
        }

    }

    /**
     * Double buffering: the offscreen image is recreated only when the panel size changes, cleared
     * to the background, painted into, and copied to the screen in one drawImage, so AWT's default
     * update does not clear the panel first.
     */
    public final void update(Graphics graphics) {
        Dimension d = this.getSize();
        if (this.buffer == null || this.bufferWidth != d.width || this.bufferHeight != d.height) {
            this.bufferWidth = d.width;
            this.bufferHeight = d.height;
            this.buffer = this.createImage(this.bufferWidth, this.bufferHeight);
        }

        Graphics g = this.buffer.getGraphics();
        g.setColor(this.getBackground());
        g.fillRect(0, 0, this.bufferWidth, this.bufferHeight);
        this.paint(g);
        g.dispose();
        graphics.drawImage(this.buffer, 0, 0, this);
    }

    /**
     * Sets the page image to display.
     *
     * @param pageImage      Image the image of this page.
     * @param newPageWidth   int the width of the new page.
     * @param newPageHeigth  int the height of the new page.
     */
    final void setPage(Image pageImage, int newPageWidth, int newPageHeigth) {
        // Any new page drops the selected link and resets currentPage to 0.
        this.pageImage = pageImage;
        this.selectedLink = null;
        this.currentPage = 0;
        // A null image or a size that isn't positive counts as no page: the image is cleared and
        // both bars are disabled but left visible.
        if (this.pageImage != null && newPageWidth > 0 && newPageHeigth > 0) {
            this.pageWidth = newPageWidth;
            this.pageHeight = newPageHeigth;
            this.vScroll.setEnabled(true);
            this.hScroll.setEnabled(true);
            this.layoutScrollbars();
        } else {
            this.pageImage = null;
            this.vScroll.setEnabled(false);
            this.vScroll.setVisible(true);
            this.hScroll.setEnabled(false);
            this.hScroll.setVisible(true);
        }

        this.repaint();
    }

    /**
     * Shows each bar only when the page overflows in that direction, with a 20-pixel margin. The
     * other bar's size is allowed for: the horizontal bar's height counts only if the page is
     * wider than the view minus 20. The visible amount is the part of the page that fits; for
     * example, a view height of 620 with no horizontal bar and a page height of 1200 gives maximum
     * 1200 and visible (620-20)/1200*1200 = 600.
     */
    private void layoutScrollbars() {
        int x = this.pageWidth <= this.viewWidth - 20 ? 0 : this.hScroll.getSize().height;
        int y = 0;
        int visible;
        if (this.pageHeight > this.viewHeight - 20 - x) {
            this.vScroll.setVisible(true);
            this.vScroll.setMaximum(this.pageHeight);
            visible = (int) ((double) (this.viewHeight - 20 - x) / (double) this.pageHeight * (double) this.vScroll.getMaximum());
            this.vScroll.setVisibleAmount(visible);
            this.vScroll.setBlockIncrement(80);
            this.vScroll.setUnitIncrement(20);
            y = this.vScroll.getSize().width;
        } else {
            // A hidden bar has its offset reset, so the page isn't left shifted.
            this.scrollYOffset = 0;
            this.vScroll.setVisible(false);
        }

        if (this.pageWidth > this.viewWidth - 20 - y) {
            this.hScroll.setVisible(true);
            this.hScroll.setMaximum(this.pageWidth);
            visible = (int) ((double) (this.viewWidth - 20 - y) / (double) this.pageWidth * (double) this.hScroll.getMaximum());
            this.hScroll.setVisibleAmount(visible);
            this.hScroll.setBlockIncrement(40);
            this.hScroll.setUnitIncrement(20);
        } else {
            this.scrollX = 0;
            this.hScroll.setVisible(false);
        }

        // The corner filler shows only when both bars are visible, and validate lays out the grid
        // again after the visibility changes.
        this.corner.setVisible(this.hScroll.isVisible() && this.vScroll.isVisible());
        this.validate();
    }

    /**
     * Handles scrolling.
     */
    public final void adjustmentValueChanged(AdjustmentEvent e) {
        // Values are clamped to the maximum minus the visible amount, the largest value a fully
        // scrolled AWT scrollbar reports.
        if (this.vScroll == e.getSource()) {
            this.scrollYOffset = Math.min(e.getValue(), this.vScroll.getMaximum() - this.vScroll.getVisibleAmount());
        } else {
            this.scrollX = Math.min(e.getValue(), this.hScroll.getMaximum() - this.hScroll.getVisibleAmount());
        }

        this.repaint();
    }

    public final void mouseDragged(MouseEvent e) {
        // Only a drag that mousePressed accepted moves the page.
        if (!this.dragging) {
            return;
        }

        if (this.hScroll.isVisible()) {
            // The new offset is the start offset plus the mouse movement, clamped to
            // 0..max-visible, and the bar is moved to match; a start of 100 with a drag 30 pixels
            // to the right gives 130.
            this.scrollX = Math.min(Math.max(this.dragStartScrollX + e.getX() - this.dragStartX, 0), this.hScroll.getMaximum() - this.hScroll.getVisibleAmount());
            this.hScroll.setValue(this.scrollX);
        }

        if (this.vScroll.isVisible()) {
            this.scrollYOffset = Math.min(Math.max(this.dragStartScrollY + e.getY() - this.dragStartY, 0), this.vScroll.getMaximum() - this.vScroll.getVisibleAmount());
            this.vScroll.setValue(this.scrollYOffset);
        }

        this.repaint();
    }

    public final void mousePressed(MouseEvent e) {
        // A drag starts only with a page shown, at least one bar visible and the press inside the
        // page bounds recorded by the last paint.
        if (this.pageImage != null && (this.vScroll.isVisible() || this.hScroll.isVisible()) && this.pageBounds != null && this.pageBounds.contains(e.getPoint())) {
            this.dragStartX = e.getX();
            this.dragStartY = e.getY();
            this.dragStartScrollX = this.scrollX;
            this.dragStartScrollY = this.scrollYOffset;
            // Away from a link the cursor becomes the move cursor (type 13); on a link the
            // tool-tip is closed instead and the hand cursor stays.
            if (this.hoverLink == null) {
                this.setCursor(Cursor.getPredefinedCursor(13));
            } else if (this.tipWindow != null) {
                this.tipWindow.hide();
                this.tipWindow = null;
            }

            this.dragging = true;
        } else {
            this.dragging = false;
        }
    }

    public final void mouseReleased(MouseEvent e) {
        // The cursor returns to the default and the tip is hidden unless the release is still over
        // the hovered link, tested in page coordinates.
        if (this.hoverLink == null || !this.hoverLink.contains(e.getX() - this.originX, e.getY() - this.originY)) {
            this.setCursor(Cursor.getDefaultCursor());
            if (this.tipWindow != null) {
                this.tipWindow.hide();
            }
        }

    }

    public final void mouseEntered(MouseEvent e) {
    }

    public final void mouseClicked(MouseEvent e) {
        // A click on the hovered link clears the status text, then linkType 1 opens the link, and
        // any other type is passed to the viewer's showElement.
        if (this.hoverLink != null) {
            this.viewer.setStatusText(null, 0);
            if (this.hoverLink.linkType == 1) {
                this.openHyperlink(this.hoverLink);
            } else {
                this.viewer.showElement(this.hoverLink);
            }
        }

        // A selected link of any type other than 2 is cleared on every click.
        if (this.selectedLink != null && this.selectedLink.linkType != 2) {
            this.selectedLink = null;
            this.repaint();
        }

    }

    public final void mouseExited(MouseEvent e) {
    }

    public final void mouseMoved(MouseEvent e) {
        // Page coordinates, using the origin from the last paint.
        int x = e.getX() - this.originX;
        int y = e.getY() - this.originY;
        int i;
        LinkRegion l;
        if (this.tipRegions != null) {
            // Still inside the same tip region: a new tool-tip is opened only if there is none or
            // the current one is no longer active.
            if (this.hoverTip != null && this.hoverTip.contains(x, y)) {
                if (this.tipWindow != null && !this.tipWindow.active) {
                    this.tipWindow.hide();
                    this.tipWindow = null;
                }

                if (this.tipWindow == null) {
                    this.tipWindow = new ViewerToolTip(this, this.hoverTip.text, e.getX(), e.getY());
                }
            } else {
                // The pointer left the old tip region, so its status text and tip are cleared
                // before the tip regions are searched again; the first region that contains the
                // point wins.
                if (this.hoverTip != null) {
                    this.viewer.setStatusText(null, 0);
                    if (this.tipWindow != null) {
                        this.tipWindow.hide();
                    }

                    this.hoverTip = null;
                }

                for (i = 0; i < this.tipRegions.size(); ++i) {
                    l = (LinkRegion) this.tipRegions.elementAt(i);
                    if (l.contains(x, y)) {
                        this.hoverTip = l;
                        this.viewer.showTip(this.hoverTip.text);
                        if (this.tipWindow != null) {
                            this.tipWindow.hide();
                        }

                        this.tipWindow = new ViewerToolTip(this, this.hoverTip.text, e.getX(), e.getY());
                        break;
                    }
                }
            }
        }

        // Links are searched only when no link is hovered or the pointer has left the hovered one;
        // text from a tip region takes priority over link text in the status bar.
        if (this.linkRegions != null && (this.hoverLink == null || !this.hoverLink.contains(x, y))) {
            if (this.hoverLink != null) {
                this.setCursor(this.defaultCursor);
                if (this.hoverTip == null) {
                    this.viewer.setStatusText(null, 0);
                    if (this.tipWindow != null) {
                        this.tipWindow.hide();
                    }
                }

                this.hoverLink = null;
            }

            for (i = 0; i < this.linkRegions.size(); ++i) {
                l = (LinkRegion) this.linkRegions.elementAt(i);
                if (l.contains(x, y)) {
                    this.setCursor(this.handCursor);
                    if (this.hoverTip == null) {
                        this.viewer.showTip(l.text);
                    }

                    this.hoverLink = l;
                    break;
                }
            }
        }

    }

    /**
     * Selects a region and scrolls to it when it starts left of or above the scroll offset, or
     * ends past the view size minus the other bar. The new offset is half a view before the
     * region; link.x 900 in a 600-wide view gives scrollX 900 - 300 = 600, clamped to
     * 0..max-visible.
     */
    final void setDrillDownRegion(LinkRegion link) {
        this.selectedLink = link;
        if (link != null) {
            int w = this.vScroll.isVisible() ? this.vScroll.getSize().width : 0;
            if (link.x < this.scrollX || link.x + link.width > this.viewWidth - w) {
                this.scrollX = Math.min(Math.max(link.x - this.viewWidth / 2, 0), this.hScroll.getMaximum() - this.hScroll.getVisibleAmount());
                this.hScroll.setValue(this.scrollX);
            }

            w = this.hScroll.isVisible() ? this.hScroll.getSize().height : 0;
            if (link.y < this.scrollYOffset || link.y + link.height > this.viewHeight - w) {
                this.scrollYOffset = Math.min(Math.max(link.y - this.viewHeight / 2, 0), this.vScroll.getMaximum() - this.vScroll.getVisibleAmount());
                this.vScroll.setValue(this.scrollYOffset);
            }
        }

        this.repaint();
    }

    /**
     * Doesn't repaint; the bar is gone at the next paint.
     */
    final void clearHighlight() {
        this.highlight = null;
    }

    /**
     * Scrolls to the search hit by the same rule as setDrillDownRegion, then repaints to show the
     * bar.
     */
    final void highlight(LinkRegion entry) {
        this.highlight = entry;
        if (entry != null) {
            int w = this.vScroll.isVisible() ? this.vScroll.getSize().width : 0;
            if (entry.x < this.scrollX || entry.x + entry.width > this.viewWidth - w) {
                this.scrollX = Math.min(Math.max(entry.x - this.viewWidth / 2, 0), this.hScroll.getMaximum() - this.hScroll.getVisibleAmount());
                this.hScroll.setValue(this.scrollX);
            }

            w = this.hScroll.isVisible() ? this.hScroll.getSize().height : 0;
            if (entry.y < this.scrollYOffset || entry.y + entry.height > this.viewHeight - w) {
                this.scrollYOffset = Math.min(Math.max(entry.y - this.viewHeight / 2, 0), this.vScroll.getMaximum() - this.vScroll.getVisibleAmount());
                this.vScroll.setValue(this.scrollYOffset);
            }
        }

        this.repaint();
    }

    /**
     * Re-renders only when a page is shown and the requested zoom differs from the one
     * computeScale last applied.
     */
    final void applyZoom(int percent) {
        if (this.zoomMode != percent && this.pageImage != null) {
            this.reloadPage();
        }

    }

    /**
     * Marks the viewer busy and hands the stored page data and this panel to a new
     * ReportPageRenderer, then scrolls back to the top-left.
     */
    private void reloadPage() {
        this.viewer.setBusy(true);
        new ReportPageRenderer(this.pageData, this);
        this.vScroll.setValue(0);
        this.hScroll.setValue(0);
        this.scrollX = 0;
        this.scrollYOffset = 0;
    }

    /**
     * Takes the zoom from the viewer and stores the resulting divisor in scale and the zoom in
     * zoomMode. Fit width (-2) divides the page width by the panel width minus 20, and if the page
     * height times that divisor reaches the view height minus 20, the vertical bar's width is also
     * taken off; fit height (-1) works the same way on the other axis.
     */
    final double computeScale(int width, int height) {
        int zoom = this.viewer.getZoomFactor();
        double d = 0.0D;
        int available;
        switch (zoom) {
            case -2:
                available = this.getSize().width - 20;
                d = (double) width / (double) available;
                int y = (int) ((double) this.pageHeight * d);
                if (y >= this.viewHeight - 20) {
                    available -= this.vScroll.getSize().width;
                    d = (double) width / (double) available;
                }
                break;
            case -1:
                available = this.getSize().height - 20;
                d = (double) height / (double) available;
                int x = (int) ((double) this.pageWidth * d);
                if (x >= this.viewWidth - 20) {
                    available -= this.hScroll.getSize().height;
                    d = (double) height / (double) available;
                }
                break;
            case 25:
            case 50:
            case 75:
            case 100:
            case 200:
            case 300:
                // Fixed percentages scale the base 15, so 50% gives 15 / 0.5 = 30.
                d = (double) 15 / ((double) zoom / 100.0D);
                break;
            default:
                // Unknown zoom values return 15 without changing scale or zoomMode.
                return (double) 15;
        }

        this.zoomMode = zoom;
        this.scale = d;
        return d;
    }

    /**
     * As an applet the link's url opens in a new window through the applet context; on Windows its
     * text goes to rundll32's URL handler; on Mac only a status message is shown.
     */
    private void openHyperlink(LinkRegion l) {
        try {
            if (this.viewer.runningAsApplet) {
                this.viewer.getAppletContext().showDocument(l.url, "_blank");
            } else if (Platform.isWindows) {
                Runtime.getRuntime().exec(new String[] {"rundll32", "url.dll,FileProtocolHandler", l.text});
            } else if (Platform.isMac) {
                this.viewer.setStatusText("Unable to open a hyperlink on Mac.", 0);
            } else {
                // Elsewhere a running browser is asked to open the text remotely; waitFor blocks
                // until that command ends, and a non-zero exit starts a new browser process with
                // the text.
                Process p = Runtime.getRuntime().exec(new String[] {"netscape", "-remote", "openURL(" + l.text + ")"});
                int exitValue = p.waitFor();
                if (exitValue != 0) {
                    Runtime.getRuntime().exec(new String[] {"netscape", l.text});
                }
            }
        } catch (Exception e) {
            // Any failure is shown in the status bar and, with logging on, logged together with
            // the OS name and version.
            this.viewer.setStatusText(ReportViewerBean.describeException(e, false), 0);
            if (this.viewer.getLogging()) {
                this.viewer.logMessage((Object) ("Error while opennig a hyperlink on " + Platform.osName + " " + System.getProperty("os.version")));
                this.viewer.logMessage(e);
            }
        }

    }
}
