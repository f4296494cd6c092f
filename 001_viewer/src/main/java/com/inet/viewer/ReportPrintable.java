/*
 * Prints a range of report pages through the Printable callback, drawing each page with one shared
 * ReportPageRenderer. Each call first shifts the graphics origin: by a printer offset the viewer
 * already holds, by one computed here from the margins and the imageable area when adjustOrigin is
 * set, or by a fit-page offset taken from the printable area. Indices outside the range return at
 * once; in range, the page is rendered on the first call for its index, the page format's
 * orientation is matched to the report's, and the page is painted or its commands replayed.
 */
package com.inet.viewer;

import java.awt.Graphics;
import java.awt.PageAttributes;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

/**
 * Implementation of the <code>Printable</code> interface that prints a range of report pages.
 * <p>Each page is drawn by a <code>ReportPageRenderer</code> onto the given <code>Graphics</code>.
 *
 */
public final class ReportPrintable implements Printable {
    private ReportPageRenderer renderer;
    /**
     * Report page bounds; print's page index is 0-based, so index i prints report page i+1 and
     * index lastPage marks the end.
     */
    private int firstPage;
    private int lastPage;
    private boolean adjustOrigin = false;
    private boolean landscapeSwap = true;
    /**
     * Index whose page the renderer last rendered; further calls for the same index replay its
     * commands instead of rendering again.
     */
    private int lastPrinted = -1;

    public ReportPrintable() {
    }

    ReportPrintable(ReportPageRenderer r, int p1, int p2, boolean adjustOrigin, boolean flip) {
        this.renderer = r;
        this.firstPage = p1;
        this.lastPage = p2;
        this.adjustOrigin = adjustOrigin;
        this.landscapeSwap = flip;
    }

    public final int print(Graphics g, PageFormat pageFormat, int page) throws PrinterException {
        // With no printer offset set and adjustOrigin on, the offset comes from the renderer's
        // left and top margins and the imageable origin and is stored on the viewer, where the
        // next branch applies it; an imageable X of 36 and a left margin of 720 give ((36*20/72 +
        // 1) - 720/72) * 3 = (11 - 10) * 3 = 3.
        if (this.renderer.viewer.getPrinterX0() == 0 && this.renderer.viewer.getPrinterY0() == 0 && this.adjustOrigin) {
            int left = this.renderer.marginLeft;
            int top = this.renderer.marginTop;
            int scaledLeft = left / 72;
            int scaledTop = top / 72;
            int imageableX = (int) pageFormat.getImageableX();
            int imageableY = (int) pageFormat.getImageableY();
            imageableX = imageableX * 20 / 72 + 1;
            imageableY = imageableY * 20 / 72 + 5;
            int x0 = (imageableX - scaledLeft) * 3;
            int y0 = (imageableY - scaledTop) * 3;
            this.renderer.viewer.setPrinterX0Y0(x0, y0);
        }

        if (this.renderer.viewer.getPrinterX0() == 0 && this.renderer.viewer.getPrinterY0() == 0) {
            // Without a printer offset, fit-page printing (printable area known, no custom
            // margins) moves the origin by the viewer's offsets divided by the renderer's scale;
            // nothing moves when both offsets are beyond the printable area.
            if (this.renderer.viewer.getFitPrintPage() && this.renderer.viewer.getPrintableArea() != null && !this.renderer.viewer.hasCustomMargins()) {
                double[] print_area_pts = this.renderer.viewer.getPrintableArea();
                double dblPageScale = this.renderer.scale;
                if (dblPageScale > 0.0D) {
                    double dblLeft = this.renderer.viewer.leftOffset / dblPageScale;
                    double dblTop = this.renderer.viewer.topOffset / dblPageScale;
                    double dblPaperWidth = print_area_pts[0];
                    double dblPaperHeight = print_area_pts[1];
                    boolean blnLeftOversize = dblLeft > dblPaperWidth;
                    boolean blnTopOversize = dblTop > dblPaperHeight;
                    boolean blnBothOversize = blnLeftOversize && blnTopOversize;
                    if (!blnBothOversize) {
                        double dblOffsetX = 0.0D;
                        double dblOffsetY = 0.0D;
                        // On platforms that need a print offset, an edge beyond the printable area
                        // uses minus half the paper size in landscape, or minus the full height in
                        // portrait.
                        if (Platform.needsPrintOffset()) {
                            if (this.renderer.viewer.getRPTOrientation() == PageAttributes.OrientationRequestedType.LANDSCAPE) {
                                dblOffsetX = -(dblPaperWidth / 2.0D);
                                dblOffsetY = -(dblPaperHeight / 2.0D);
                            } else {
                                dblOffsetY = -dblPaperHeight;
                            }
                        }

                        double dblX = blnLeftOversize ? dblOffsetX : dblPaperWidth - dblLeft + 0.835D;
                        double dblY = blnTopOversize ? dblOffsetY : dblPaperHeight - dblTop + 0.835D;
                        // In landscape the X and Y shifts are swapped.
                        if (this.renderer.viewer.getRPTOrientation() == PageAttributes.OrientationRequestedType.PORTRAIT) {
                            g.translate((int) dblX, (int) dblY);
                        } else {
                            g.translate((int) dblY, (int) dblX);
                        }

                    }
                }
            }
        } else {
            g.translate(this.renderer.viewer.getPrinterX0(), this.renderer.viewer.getPrinterY0());
        }

        // Indices before the first page return PAGE_EXISTS (0) without drawing; from lastPage on
        // the job ends with NO_SUCH_PAGE (1) and the busy state is cleared.
        if (page + 1 < this.firstPage) {
            return 0;
        } else if (page >= this.lastPage) {
            this.renderer.viewer.setBusy(false);
            return 1;
        } else {
            if (this.lastPrinted != page) {
                try {
                    // Render failures are logged, shown in a dialog and thrown again as
                    // PrinterException, which stops the job.
                    this.renderer.renderPage(page + 1);
                } catch (Throwable e) {
                    this.renderer.viewer.logMessage(e);
                    this.renderer.viewer.showMessageDialog(null, null, e.toString(), false, false);
                    throw new PrinterException("[JavaClient] An error has occurred while printing: " + e.toString());
                }
            }

            double w = pageFormat.getWidth();
            double h = pageFormat.getHeight();
            boolean landscapeFormat = true;
            // Unless adjustOrigin is set, the page format's orientation is brought in line with
            // the report's; PageFormat uses 0 for LANDSCAPE and 1 for PORTRAIT.
            if (!this.adjustOrigin) {
                int pfOrientation = 1;
                if (this.renderer.viewer.getRPTOrientation() == PageAttributes.OrientationRequestedType.LANDSCAPE) {
                    pfOrientation = 0;
                }

                if ((pageFormat.getOrientation() == 0 || pageFormat.getOrientation() == 1) && pfOrientation == 0) {
                    if (!Platform.needsPrintOffset() && this.landscapeSwap && pageFormat.getOrientation() != 0) {
                        w = pageFormat.getHeight();
                        h = pageFormat.getWidth();
                    }

                    // A landscape format gets a copy of its paper with width and height swapped
                    // and the whole sheet as imageable area, then it is validated against the
                    // default printer job.
                    if (pageFormat.getOrientation() == 0) {
                        Paper opaper = (Paper) pageFormat.getPaper().clone();
                        opaper.setSize(h, w);
                        opaper.setImageableArea(0.0D, 0.0D, h, w);
                        pageFormat.setPaper(opaper);
                        pageFormat = PrinterJob.getPrinterJob().validatePage(pageFormat);
                        if (Platform.needsPrintOffset()) {
                            landscapeFormat = false;
                        }
                    }
                }

                // A landscape format for a portrait report is switched to portrait, and its paper
                // is given swapped dimensions.
                if (pageFormat.getOrientation() == 0 && pfOrientation == 1) {
                    pageFormat.setOrientation(pfOrientation);
                    Paper opaper = (Paper) pageFormat.getPaper().clone();
                    opaper.setSize(h, w);
                    opaper.setImageableArea(0.0D, 0.0D, h, w);
                    pageFormat.setPaper(opaper);
                }

                if (pageFormat.getOrientation() != pfOrientation) {
                    pageFormat.setOrientation(pfOrientation);
                }
            }

            // The clip is reset to a large area before the renderer draws.
            g.setClip(0, 0, 99999, 99999);
            this.renderer.setGraphics(g);
            // On the first call for a page the scale is computed from the format and the page is
            // painted; with adjustOrigin, a landscape format and a page narrower than it is tall,
            // the scale is computed again with width and height swapped.
            if (this.lastPrinted != page) {
                this.lastPrinted = page;
                this.renderer.computeScale(pageFormat.getWidth(), pageFormat.getHeight());
                if (this.adjustOrigin && pageFormat.getOrientation() == 0 && this.renderer.pageWidth < this.renderer.pageHeight) {
                    this.renderer.computeScale(pageFormat.getHeight(), pageFormat.getWidth());
                }

                this.renderer.paintPage();
            } else {
                // Repeat calls for the same index replay the renderer's stored commands from
                // position 9 with measuring off.
                this.renderer.position = 9;
                this.renderer.measuring = false;
                this.renderer.processCommands();
            }

            // The busy state ends after the last page in the range has been drawn.
            if (page + 1 == this.lastPage && this.lastPrinted == page) {
                this.renderer.viewer.setBusy(false);
            }

            return 0;
        }
    }
}
