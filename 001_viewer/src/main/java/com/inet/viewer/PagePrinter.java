package com.inet.viewer;

import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.PageAttributes;
import java.awt.RenderingHints;
import java.awt.Window;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

/**
 * A helper class that provides printing and drawing capability.
 */
final class PagePrinter {
  /**
   * True when print dialogs should be shown.
   */
  boolean interactive;

  /**
   * Stores the currently used font.
   */
  Font font;

  /**
   * The fontContext is cached for performance reasons.
   */
  private static final FontRenderContext fontContext =
      new FontRenderContext(null, false, true);

  /**
   * printerJob stores the PrinterJob that is created on first use.
   */
  private PrinterJob printerJob = null;

  /**
   * The page format used for printing.
   */
  private PageFormat pageFormat = null;

  /**
   * Both constructors default to interactive printing, so print dialogs are shown unless
   * interactive is cleared afterwards.
   */
  PagePrinter() {
    this.interactive = true;
  }

  /**
   * Construct the pagePrinter using a PrinterJob.
   *
   * @param printerJob The PrinterJob used for create the page format.
   */
  PagePrinter(PrinterJob printerJob) {
    this.interactive = true;
    this.printerJob = printerJob;
  }

  /**
   * Construct the pagePrinter using a PageFormat.
   *
   * @param pageFormat The format of the page
   */
  PagePrinter(PageFormat pageFormat) {
    this.interactive = true;
    this.pageFormat = pageFormat;
  }

  /**
   * Derives the current font from the original font with the size of the given ViewerFont.
   *
   * @return newly derived font
   */
  final Font deriveStyledFont(ViewerFont vfont) {
    // The derived font is also stored in the font field, which getStringWidth and getStringHeight
    // measure with.
    font = vfont.font.deriveFont(vfont.size);
    return font;
  }

  /**
   * Use a font derived from the adapted font instead of the original font.
   */
  final Font deriveDefaultFont(ViewerFont vfont) {
    // Keeps the adapted font's own size and only replaces the stored font used for measuring.
    font = vfont.scaledFont.deriveFont(vfont.scaledFont.getSize2D());
    return font;
  }

  /**
   * When no printer configuration exists use this PageFormat
   */
  private static PageFormat defaultPageFormat() {
    PrinterJob printerJob = PrinterJob.getPrinterJob();
    return printerJob.defaultPage();
  }

  /**
   * Creates a pageFormat including imageable area, based on the system's default page.
   * @param rptPageWidth The Width of the Page
   * @param rptPageHeight The Height of the Page
   * @param rptMarginT Top Margin defined by the Report
   * @param rptMarginB Bottom Margin defined by the Report
   * @param rptMarginL Left Margin defined by the Report
   * @param rptMarginR Rigth Margin defined by the Report
   */
  static PageFormat createPageFormat(int rptMarginR, int rptMarginT, int rptPageWidth, int rptPageHeight, int rptMarginL, int rptMarginB) {
    PrinterJob printerJob = PrinterJob.getPrinterJob();
    PageFormat pf = printerJob.defaultPage();
    Paper sysPaper = pf.getPaper();
    // Report values are divided by 20 with integer division, so a margin of 1440 becomes 72 and 30
    // becomes 1.
    int ml = rptMarginL / 20;
    int mt = rptMarginT / 20;
    int mr = rptMarginR / 20;
    int mb = rptMarginB / 20;
    int newWidth;
    int newHeight;
    // A page wider than tall is treated as landscape; equal sides count as portrait.
    if (rptPageWidth > rptPageHeight) {
      pf.setOrientation(PageFormat.LANDSCAPE);
      // Width and height are swapped because the paper is described upright. For example, width
      // 16838 and height 11906 give a paper area of 595 by 841.
      newWidth = (int) (rptPageHeight / 20);
      newHeight = (int) (rptPageWidth / 20);
      sysPaper.setImageableArea(mt, mr, newWidth, newHeight);
      newWidth += (mb + mt);
      newHeight += (mr + ml);
    } else {
      pf.setOrientation(PageFormat.PORTRAIT);
      newWidth = (int) (rptPageWidth / 20);
      newHeight = (int) (rptPageHeight / 20);
      sysPaper.setImageableArea(ml, mt, newWidth, newHeight);
      newWidth += (mr + ml);
      newHeight += (mb + mt);
    }
    // The paper size is the imageable size plus both margins on each axis.
    sysPaper.setSize(newWidth, newHeight);
    pf.setPaper(sysPaper);
    return pf;
  }

  /**
   * Shows the pageDialog.
   * @param newPageFormat pageformat for the pageDialog.
   */
  static PageFormat showPageDialog(PageFormat newPageFormat) {
    PrinterJob printerJob = PrinterJob.getPrinterJob();
    PageFormat pf = newPageFormat;
    // A null format falls back to the default page of a new job.
    if (pf == null) {
      pf = printerJob.defaultPage();
    }
    // pageDialog returns the format it was given when the user cancels, so callers can compare by
    // identity.
    return printerJob.pageDialog(pf);
  }

  /**
   * returns the limits of the imageable area for given printer job.
   * @param printerJob The PrinterJob for which the Imagable Area should be given
   * @return An array with 4 entries: iX, iY, iW, iH The Imageable Area
   */
  static double[] getImageableArea(final PrinterJob printerJob) {
    PrinterJob aJob = printerJob;
    if (aJob == null) {
      aJob = PrinterJob.getPrinterJob();
    }

    // Only the job's default page is used. In landscape, an upright paper with swapped sides and
    // no margins is validated, then converted back. The result is always [x, y, width, height].
    PageFormat pf = aJob.defaultPage();
    PageFormat validatedPage = null;
    if (pf.getOrientation() == PageFormat.LANDSCAPE) {
      double pageWidth = pf.getWidth();
      double pageHeight = pf.getHeight();

      pageHeight = pf.getHeight();
      pageWidth = pf.getWidth();

      Paper swappedpaper = new Paper();
      swappedpaper.setSize(pageHeight, pageWidth);
      swappedpaper.setImageableArea(0, 0, pageHeight, pageWidth);

      PageFormat swappedPF = new PageFormat();
      swappedPF.setOrientation(PageFormat.PORTRAIT);
      swappedPF.setPaper(swappedpaper);
      validatedPage = aJob.validatePage(swappedPF);
      double iX = validatedPage.getImageableX();
      double iY = validatedPage.getImageableY();
      // The width and height are swapped back and reduced by a quarter of the opposite offset. For
      // example, a validated x of 18 removes 4.5 from the width.
      double iW = validatedPage.getImageableHeight() - iX / 4;
      double iH = validatedPage.getImageableWidth() - iY / 4;
      swappedpaper.setImageableArea(iX, iY, iW, iH);
      validatedPage.setPaper(swappedpaper);
      pf = validatedPage;
    } else {
      Paper sysPaper = pf.getPaper();
      // The imageable area is widened to the whole sheet so validatePage trims it to what the
      // printer can reach.
      sysPaper.setImageableArea(0, 0, pf.getWidth(), pf.getHeight());
      pf.setPaper(sysPaper);

      validatedPage = aJob.validatePage(pf);
      pf = validatedPage;
    }
    double[] iArea = new double[4];

    iArea[0] = pf.getImageableX();
    iArea[1] = pf.getImageableY();
    iArea[2] = pf.getImageableWidth();
    iArea[3] = pf.getImageableHeight();

    return iArea;
  }

  /**
   * Creates a printable object of a range of pages.
   *
   * @param pageRenderer rendererted instance
   * @param formatIndex  Which paperFormat to use
   * @param lastPage     last page to be printed
   * @throws PrinterException if something went wrong
   */
  public final Printable createPrintable(final ReportPageRenderer pageRenderer, final int formatIndex, final int lastPage)
      throws PrinterException {
    // get default job
    if (printerJob == null) {
      // The job is created once and kept, so a later print call reuses it.
      printerJob = PrinterJob.getPrinterJob();
    }
    return new ReportPrintable(pageRenderer, formatIndex, lastPage, false, interactive);
  }

  /**
   * Print report.
   * @param jobName The name to be displayed
   * @param pageRenderer rendererted instance
   * @param formatIndex Which paperFormat to use
   * @param lastPage last page to be printed
   * @param showPageDialog show the print dialog (iff true = dialog is shown)
   * @throws PrinterException if printing fails
   */
  final void print(final String jobName, final ReportPageRenderer pageRenderer, final int formatIndex, final int lastPage, final boolean showPageDialog)
      throws PrinterException {
    // get default job
    if (printerJob == null) {
      printerJob = PrinterJob.getPrinterJob();
    }
    // Names longer than 255 characters are cut to their first 256. For example, a 300-character
    // name keeps 256.
    if (jobName.length() > 255) {
      printerJob.setJobName(jobName.substring(0, 256));
    } else {
      printerJob.setJobName(jobName);
    }

    boolean enhancedTrayHandling = true;
    // Non-interactive printing never uses enhanced tray handling.
    if (!interactive) {
      enhancedTrayHandling = false;
      if (printerJob == null) {
        pageFormat = defaultPageFormat();
      }
    }

    // set to 1 when a landscape page format was created from the default page
    int pageFormatRotated = 0;
    // Without a stored format, the default page is used with a full-sheet imageable area, trimmed
    // by validatePage. Enhanced tray handling is disabled on this path.
    if (pageFormat == null) {
      enhancedTrayHandling = false;
      pageFormat = printerJob.defaultPage();

      Paper paper = pageFormat.getPaper();
      paper.setImageableArea(0, 0, pageFormat.getWidth(), pageFormat.getHeight());
      pageFormat.setPaper(paper);
      pageFormat = printerJob.validatePage(pageFormat);

      if (Platform.isPrintServiceSupported()) {
        // A landscape default is rebuilt as a new landscape PageFormat. pageFormatRotated marks it
        // so the next block swaps its paper sides.
        if (pageFormat.getOrientation() == PageFormat.LANDSCAPE) {
          double pageHeight = pageFormat.getHeight();
          double pageWidth = pageFormat.getWidth();

          Paper newPaper = new Paper();
          newPaper.setSize(pageWidth, pageHeight);
          newPaper.setImageableArea(0, 0, pageWidth, pageHeight);

          PageFormat newPF = new PageFormat();
          newPF.setOrientation(PageFormat.LANDSCAPE);
          newPF.setPaper(newPaper);

          pageFormat = printerJob.validatePage(newPF);

          pageFormatRotated = 1;
        }
      }
    }
    // The report's own orientation overrides the printer's orientation only when interactive and
    // without enhanced tray handling.
    if (Platform.isPrintServiceSupported() && (!enhancedTrayHandling) && interactive) {
      // use the orientation requested by the report
      int newOrientation = PageFormat.PORTRAIT;
      if (pageRenderer.viewer.getRPTOrientation() == PageAttributes.OrientationRequestedType.LANDSCAPE) {
        newOrientation = PageFormat.LANDSCAPE;
      }
      // The format is changed when its orientation differs from the report, or when it is a
      // landscape format rebuilt from the default page.
      if (
          ((pageFormat.getOrientation() != newOrientation))
              ||
              ((pageFormat.getOrientation() == PageFormat.LANDSCAPE) && (pageFormatRotated != 0))
          ) {

        if (pageFormatRotated != 0) {
          // swap the paper dimensions
          Paper newpaper = (Paper) pageFormat.getPaper().clone();
          // Paper width and height are exchanged and the imageable area reset to the full sheet
          // before validation.
          double pageWidth = newpaper.getWidth();
          double pageHeight = newpaper.getHeight();
          newpaper.setSize(pageHeight, pageWidth);
          newpaper.setImageableArea(0, 0, pageHeight, pageWidth);
          pageFormat.setPaper(newpaper);
          pageFormat = printerJob.validatePage(pageFormat);

        }

        pageFormat.setOrientation(newOrientation);
      }
    }

    ReportPrintable reportprintable = new ReportPrintable(pageRenderer, formatIndex, lastPage, enhancedTrayHandling, interactive);
    Book book = new Book();

    // The book holds one entry per page, 0 to lastPage - 1; a lastPage of 0 or less leaves it
    // empty.
    for (int ii = 0; ii < lastPage; ii++) {
      book.append(reportprintable, pageFormat);
    }
    printerJob.setPageable(book);

    PageFormat changed = null;
    // The format from before the dialog is kept only when the viewer has no page format of its
    // own. It is the reference for detecting a change in the dialog.
    if (showPageDialog && (pageRenderer.viewer.pageFormat == null)) {
      changed = pageFormat;
    }

    if (showPageDialog) {
      // A cancelled dialog clears the busy state and returns without printing.
      if (printerJob.printDialog() == false) {
        pageRenderer.viewer.setBusy(false);
        return;
      }
    }
    if (showPageDialog && (changed != null)) {
      // The selected printer's default page is compared with the earlier format. A size change
      // resets the print service. An orientation or size change rebuilds the book.
      PageFormat newFormat = printerJob.defaultPage();
      int newOrientation = newFormat.getOrientation();
      newFormat.getPaper();
      if (Platform.isPrintServiceSupported()) {
        if ((newFormat.getWidth() != changed.getWidth()) || (newFormat.getHeight() != changed.getHeight())) {
          PrintServiceHelper.resetPrintService(printerJob);
        }
      }
      if (((Platform.isPrintServiceSupported() && (newOrientation != changed.getOrientation()))) ||
          (newFormat.getWidth() != changed.getWidth()) || (newFormat.getHeight() != changed.getHeight())) {
        if (newOrientation == PageFormat.LANDSCAPE) {
          // For landscape, the paper is built with swapped sides and validatePage fits it to the
          // selected printer.
          Paper newpaper = new Paper();
          double pageWidth = newFormat.getWidth();
          double pageHeight = newFormat.getHeight();
          newpaper.setSize(pageHeight, pageWidth);

          PageFormat newPF = new PageFormat();
          newPF.setOrientation(PageFormat.LANDSCAPE);
          newPF.setPaper(newpaper);

          newFormat = printerJob.validatePage(newPF);
        }

        if (Platform.isPrintServiceSupported() && (!enhancedTrayHandling) && interactive) {
          // use the orientation requested by the report
          int newOrientation2 = PageFormat.PORTRAIT;
          if (pageRenderer.viewer.getRPTOrientation() == PageAttributes.OrientationRequestedType.LANDSCAPE) {
            newOrientation2 = PageFormat.LANDSCAPE;
          }
          if (newFormat.getOrientation() != newOrientation2) {
            newFormat.setOrientation(newOrientation2);
          }
        }

        book = new Book();
        for (int ii = 0; ii < lastPage; ii++) {
          book.append(reportprintable, newFormat);
        }
        printerJob.setPageable(book);
      }
    }

    if (showPageDialog && (pageRenderer.viewer.pageFormat == null)) {
      // The viewer checks the job only when a dialog was shown and the viewer had no format of its
      // own.
      pageRenderer.viewer.checkPrintable(printerJob, true);
    }

    printerJob.print();
  }

  /**
   * render a string.
   *
   * @param graphics   The graphics to draw on
   * @param viewerFont the font to use
   * @param text       text to draw
   * @param x_         start position of string
   * @param baseLine_  baseLine of the string
   * @param angle_     the rotation angle in degrees
   */
  static void drawRotatedText(Graphics graphics, final ViewerFont viewerFont, final String text, int x_, int baseLine_, int angle_) {
    ((Graphics2D) graphics).setRenderingHint(
        RenderingHints.KEY_FRACTIONALMETRICS,
        RenderingHints.VALUE_FRACTIONALMETRICS_ON);

    // Fonts whose name contains "code128" in any case are only rotated and drawn. They skip the
    // scaling and the Code39Barcode path.
    if (viewerFont.font.getName().toLowerCase().indexOf("code128") != -1) {
      ((Graphics2D) graphics).rotate(-angle_ * Math.PI / 180, x_, baseLine_);
      ((Graphics2D) graphics).drawString(text, x_, baseLine_);
      ((Graphics2D) graphics).rotate(angle_ * Math.PI / 180, x_, baseLine_);
      return;
    }
    ((Graphics2D) graphics).rotate(-angle_ * Math.PI / 180, x_, baseLine_);

    // Both factors are 1, so the scale and its inverse leave the transform unchanged.
    double sx = 1;
    double sy = 1;

    // apply scaling factor
    ((Graphics2D) graphics).scale(sx, sy);

    // draw
    if (viewerFont.barcode) {
      Code39Barcode.drawBarcode(graphics, viewerFont.font.deriveFont(viewerFont.size), text, x_, baseLine_);
    } else {
      ((Graphics2D) graphics).drawString(text, (float) (x_ / sx), (float) (baseLine_ / sy));
    }

    // restore scaling factor
    sx = 1 / sx;
    sy = 1 / sy;
    ((Graphics2D) graphics).scale(sx, sy);

    // rotate back
    ((Graphics2D) graphics).rotate(angle_ * Math.PI / 180, x_, baseLine_);
  }

  /**
   * draw a string using fractional metrics.
   *
   * @param graphics the graphics to draw on
   * @param str      the string to draw
   * @param x_       x position
   * @param y_       y position
   */
  static void drawStringSafely(Graphics graphics, String str, int x_, int y_) {
    // select fractional metrics
    ((Graphics2D) graphics).setRenderingHint(
        RenderingHints.KEY_FRACTIONALMETRICS,
        RenderingHints.VALUE_FRACTIONALMETRICS_ON);

    // On any failure the error is logged and the string is drawn once more without scaling. A
    // second failure is only logged.
    try {
      double sx = 1;
      double sy = 1;

      // apply scaling factor
      ((Graphics2D) graphics).scale(sx, sy);

      // draw
      ((Graphics2D) graphics).drawString(str, (float) (x_ / sx), (float) (y_ / sy));
      // restore scaling factor
      sx = 1 / sx;
      sy = 1 / sy;
      ((Graphics2D) graphics).scale(sx, sy);


    } catch (Throwable e) {
      System.err.println("could not draw string: <" + str + "> Reason: " + e);
      e.printStackTrace();
      ((Graphics2D) graphics).scale(1, 1);
      try {
        ((Graphics2D) graphics).drawString(str, x_, y_);
      } catch (Throwable ex) {
        System.err.println("Giving up. We still could not draw string: <" + str + "> Reason: " + ex);
        ex.printStackTrace();
      }
    }
  }

  /**
   * Measures a String with the given Font.
   *
   * @param str   the string to measure
   * @param scale a float value, use 1 if unscaled
   * @return the width
   */
  final int getStringWidth(final String str, final double scale) {
    // The stored font must have been derived first. The width is rounded to the nearest pixel:
    // 12.4 gives 12 and 12.5 gives 13.
    return (int) (font.getStringBounds(str, PagePrinter.fontContext).getWidth() * scale + 0.5);
  }

  /**
   * Measures a String with the given Font.
   *
   * @param str   the string to measure
   * @param scale a float value, use 1 if unscaled
   * @return the width
   */
  static int measureWidth(final Font font, final String str, final double scale) {
    // Measures with the shared context (identity transform, no antialiasing, fractional metrics),
    // so the result does not depend on the output device.
    return (int) (font.getStringBounds(str, PagePrinter.fontContext).getWidth() * scale + 0.5);
  }

  /**
   * Measures the height of a String with the current font.
   *
   * @return the height
   */
  final int getStringHeight(final String str) {
    // The height is truncated, not rounded: 14.9 gives 14.
    return (int) (font.getStringBounds(str, PagePrinter.fontContext).getHeight());
  }

  /**
   * Create a larger font for the given font.
   *
   * @param font Font to be enlarged.
   * @return the enlarged Font
   */
  static Font enlargeFont(Font font) {
    // Steps of 1 percent, so 10 pt becomes 10.1. A shrink after an enlarge gives 9.999, not 10.
    final float fontSize = font.getSize2D() * 1.01f;
    return font.deriveFont(fontSize);
  }

  /**
   * Create a smaller font for the given font.
   *
   * @param font Font to be shrinked.
   * @return the shrinked Font
   */
  static Font shrinkFont(final Font font) {
    final float fontSize = font.getSize2D() * 0.99f;
    return font.deriveFont(fontSize);
  }

  /**
   * Lookup current frame for non-null component
   *
   * @param component The Component for whose Frame is given.
   * @return the frame
   */
  static Frame getFrame(Component component) {
    // Walks the owner chain up to the first Frame. Without one, including a null window, the
    // default frame is returned.
    Window w = Platform.getParentWindow(component);
    while (w != null) {
      if (w instanceof Frame) {
        return (Frame) w;
      }
      w = w.getOwner();
    }
    return Platform.getSharedFrame();
  }

  /**
   * Get the current font size as a String.
   *
   * @param font The Font for whose Size is needed.
   * @return The Fontsize.
   */
  public static String describeFont(Font font) {
    // The size is a float, so 12 pt yields "12.0".
    return font.getSize2D() + "";
  }

  /**
   * Returns the width the font-measurement-engine thinks is necessary for the given string with given font.
   *
   * @param str
   * @param font
   * @param fontContext
   * @return the advance width
   */
  static int getAdvanceWidth(String str, Font font, FontRenderContext fontContext) {
    // TextLayout rejects an empty string. The advance is truncated, so 9.8 gives 9.
    TextLayout iLayout = new TextLayout(str, font, fontContext);
    float advance = iLayout.getAdvance();
    return ((int) advance);
  }


}
