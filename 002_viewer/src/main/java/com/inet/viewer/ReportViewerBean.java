/*
 * Implements a Swing panel that loads report pages from a URL or a ReportDataSig and shows them
 * with a toolbar, an optional group tree, a status line and dialogs for parameters, printing,
 * export and messages. Toolbar, dialog, tree and text-field events all come back to this one
 * object through its listener interfaces, and actionPerformed and mouseReleased dispatch on the
 * event source. User actions become request objects built by buildBaseRequest and the other
 * buildXxxRequest helpers, which are handed to an e command that is run inline or on a new thread.
 * Page state (current page, last page, whether the last page is known) is kept on the object
 * returned by currentView(), while busy, exportingPossible and printingPossible decide which
 * actions are accepted. One daemon worker started by startWorker picks its job from the blinking,
 * loadingTree and pendingPagePrint flags and otherwise runs an export. Either init or start builds
 * the UI once through buildUi before the first page is requested.
 */
package com.inet.viewer;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MediaTracker;
import java.awt.PageAttributes;
import java.awt.PrintJob;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.ImageObserver;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

/**
ReportViewerBean holds the complete i-net Crystal-Clear functionality, including
the toolbar.
*/

public class ReportViewerBean extends JPanel implements Runnable, DocumentListener, ActionListener, ItemListener, MouseListener,
                                                        MouseMotionListener, WindowListener, FocusListener {

    /** Version Info */
    private static final String VERSION_INFO = "i-net Crystal-Clear(TM) - Java Client (Swing), version " + getVersion();

    /** Switch for development output; false in release builds. */
    private static final boolean DEBUG = false;

    /** Export format excel (SpreadSheet) - e.g. used by exportView(format, file) */
    public final static int toMSExcel         =   2;

    /** Export format Rich Text Format - e.g. used by exportView(format, file) */
    public final static int toRTF             =   3;

    /** Export format Portable Document Format - e.g. used by exportView(format, file) */
    public final static int toPDF             =  -1;

    /** Export format HTML - e.g. used by exportView(format, file) */
    public final static int toHTML            =  -2;

    /** Export format single page HTML - e.g. used by exportView(format, file) */
    public final static int toHTML_SINGLE_PAGE =  -21;

    /** Export format concatenated page HTML - e.g. used by exportView(format, file) */
    public final static int toHTML_CONCAT_PAGES=  -22;

    /** Export format Character Separated Values - e.g. used by exportView(format, file) */
    public final static int toCSV             =  -3;

    /** Export format Character Separated Values (separator is komma) - e.g. used by exportView(format, file) */
    public final static int toCSVK            = -31;

    /** Export format Character Separated Values (separator is semicolon) - e.g. used by exportView(format, file) */
    public final static int toCSVS            = -32;

    /** Export format Character Separated Values (data only) - e.g. used by exportView(format, file) */
    public final static int toCSVD            = -33;

    /** Export format eXtensible Markup Language - e.g. used by exportView(format, file) */
    public final static int toXML             =  -4;

    /** Export format PostScript - e.g. used by exportView(format, file) */
    public final static int toPS              =  -5;

    /** Export format PostScript (level 2) - e.g. used by exportView(format, file) */
    public final static int toPS2             = -52;

    /** Export format PostScript (level 3) - e.g. used by exportView(format, file) */
    public final static int toPS3             = -53;

    /**
     * Each of these six colours uses a fixed AWT colour when i.a() is true and i.if_ is false, and
     * the matching SystemColor otherwise; the choice is made once, when the class is loaded.
     */
    static final Color COLOR_SHADOW =   i.a() && !i.if_ ? Color.gray : SystemColor.controlShadow;

    static final Color COLOR_DARK_SHADOW = i.a() && !i.if_ ? Color.darkGray : SystemColor.controlDkShadow;

    static final Color COLOR_FACE = i.a() && !i.if_ ? Color.lightGray : SystemColor.control;

    static final Color COLOR_TEXT = i.a() && !i.if_ ? Color.black : SystemColor.controlText;

    static final Color COLOR_LIGHT = i.a() && !i.if_ ? Color.white : SystemColor.controlLtHighlight;

    /**
     * COLOR_FACE must stay declared above this line, because static fields are initialized in
     * textual order and darker() needs COLOR_FACE to hold a value already.
     */
    static final Color COLOR_INACTIVE = i.a() && !i.if_ ? COLOR_FACE.darker() : SystemColor.inactiveCaption;

    private static final double DEFAULT_MARGIN = 15;

    /**
     * Stays -1 until setPrintFactor is called; inside this class it is only read back through
     * getPrintFactor.
     */
    private double printFactor = -1;

    /**
     * Order is top, left, right, bottom, as written by setMargins. The -1 entries remain until
     * valid margins are set, and hasMargins tells callers whether the numbers apply. getMargins
     * returns this array itself, so a caller holding it sees later changes.
     */
    private int[] margins = new int[] { -1, -1, -1, -1 };

    private String reportName;

    /**
     * When non-null, exports and page counts go through this data source instead of URL
     * connections, and drill requests in sub-tabs send instances relative to the parent node.
     * setReportName sets it back to null.
     */
    ReportDataSig reportData;

    /**
     * The most recent command. It is replaced by every page, refresh, print, last-page, tree and
     * drill request; the parameter dialog's OK and Cancel copy fields from it to resend the same
     * request, and stopAllCommands cancels only this one.
     */
    protected e command;

    PageFormat pageFormat;

    private CardLayout cardLayout;

    /**
     * Source of the page state read by getCurrentPageNumber, getLastPageNumber and
     * getLastPageNumberKnown. Most reads go through currentView(), which creates an object on
     * demand when this is null; switchView, openSubreport, drillDown and resetReport replace it.
     */
    private c currentView;

    private n viewContainer;

    private f previewFactory;

    private g groupTree;

    private s rootNode;

    /**
     * Collects TreeItem entries pushed by addTreeEntry. showPage asks for the group tree when page
     * 1 is loaded while this list is empty, and loadGroupTree hands the list to the current view
     * before nodes are built from it.
     */
    private Vector viewList;

    private boolean loadingTree;

    /**
     * Set when a new tab, a reset or a refresh must fetch its group tree; loadPendingGroupTree
     * consumes it and clears it whether or not it sent a request.
     */
    boolean needsGroupTree;

    private String language;

    private boolean logging = true;

    /**
     * Prompt values by position, sent as prompt0, prompt1 and so on. The array is replaced by an
     * empty one on reset, when a message dialog closes, when a subreport tab opens and when the
     * parameter dialog is closed by its window frame.
     */
    private String reportParams[] = new String[0];

    /**
     * Cache of the URL-encoded reportParams. Every setter that changes reportParams sets it to
     * null, and buildParamRequest also rebuilds it when its length no longer matches, so stale
     * encodings are not sent.
     */
    private String encodedParams[] = new String[0];

    /**
     * The text searched when the search button or Enter is pressed; kept in step with the search
     * field through searchTextChanged.
     */
    private String searchText = "";

    /**
     * Sent as the sf value only when it is not empty; the empty default sends nothing.
     */
    private String selectionFormula= "";

    /**
     * Last error text for callers of getCurrentMessage; every new request sets it back to null
     * first.
     */
    private String currentMessage;

    private String currentTip;

    private boolean hasToolBar = true;

    private boolean hasPrintButton = true;
    
    private boolean hasPageDialogButton = true;
    
    /**
     * Gates printing as a whole: printView() refuses with a blinking message when it is false, and
     * setPrintingPossible enables or disables the print and page setup buttons with it.
     */
    private boolean printingPossible = true;

    private boolean hasExportButton = true;

    /**
     * False from the moment the export dialog opens or a programmatic export starts; runExport's
     * finally block, the dialog's cancel button and closing its window set it back to true.
     */
    private boolean exportingPossible = true;

    private boolean hasRefreshButton = true;

    /**
     * When true, page requests ask the server to prompt again until parameters have been answered,
     * and refreshes drop the named prompt values.
     */
    private boolean promptOnRefresh = false;

    private boolean hasZoomControl = true;

    private boolean hasTextSearchControls = true;

    private boolean hasGroupTreeFlag = true;

    private boolean hasStatusBar = true;

    private boolean useNativeFonts = true;

    /**
     * While true, actionPerformed ignores everything except input to an open parameter dialog, and
     * the tree mouse handlers ignore clicks.
     */
    private boolean busy;

    /**
     * A percentage from 25 to 300, or -1 and -2 for the last two zoom combo entries; setZoomFactor
     * snaps any other value down to one of these.
     */
    private int zoomFactor = 100;

    /**
     * The last page number accepted by textValueChanged for the page box; pressing Enter in the
     * box shows this value rather than reparsing the raw text.
     */
    private int pageNumberField;

    private JLabel statusLabel = new JLabel();

    private boolean blinking;

    private Thread workerThread;

    private String blinkText = "";

    /**
     * run() sleeps 4 seconds per step when the count is 1 and 1 second otherwise;
     * showBlinkingError sets 5.
     */
    private int blinkCount = 1;

    /**
     * Printer offsets read from the PrinterX0 and PrinterY0 parameters; startPagePrint sets both
     * back to 0.
     */
    private int printerX0 = 0;

    private int printerY0 = 0;

    Image logoImage;

    private Image lupeImage;

    /**
     * Set once buildUi has run, even when it failed part way, so start() builds the UI at most
     * once.
     */
    private boolean initialized;

    private JPanel toolBar;

    private o pageBox;

    private JLabel busyLabel;

    private JLabel paramDescLabel;

    private JLabel paramTitleLabel;

    private JLabel paramTypeLabel;

    private JButton backButton;

    private JButton nextButton;

    private JButton paramOkButton;

    private JButton paramCancelButton;

    private JTextField paramField;

    /**
     * Offset into paramData of the parameter on screen. Each parameter takes four slots (name,
     * description, default value and an Integer type code), so Back and Next move it in steps of
     * four.
     */
    private int paramIndex;

    private JDialog paramDialog;

    private Object[] paramData;

    private JTextField searchField;

    private JComboBox zoomCombo;

    private v printButton;

    private v pageSetupButton;
    
    private v firstButton;

    private v previousButton;

    private v nextPageButton;

    private v lastButton;

    private v refreshButton;

    private v exportButton;

    private v searchButton;

    /**
     * Enabled by switchView only for views whose B or try_ flag is set; pressing it closes the
     * current tab.
     */
    v closeViewButton;

    /**
     * Holds the chosen format with the combo's leading dot removed, such as pdf or csv (comma
     * separated); runExport maps these texts to the names sent to the server, and exportView sets
     * them from the toXXX constants.
     */
    private String exportFormat = "pdf";

    private String exportPath = "";

    /**
     * null, single or concat; sent as the layout value with export requests when not null.
     */
    private String exportLayout;

    /**
     * Localized texts; localize and formatMessage load it on first use, and setLanguage falls back
     * to a beanTex instance when no bundle can be found.
     */
    private ResourceBundle bundle;

    /**
     * Maps toolbar components to their tip texts; mouseEntered looks the source up here.
     */
    private Hashtable tipMap;

    private String resourcePackage = "com.inet.viewer.";

    private String resourceDir = "com/inet/viewer/";

    /**
     * Indexes are used directly: createToolButton takes one index per image, 19 is the logo and 20
     * the lupe image. The indexes also serve as MediaTracker ids, so after waitForAll the failed
     * ids can be printed as file names.
     */
    private static final String IMAGE_NAMES[] = new String[] { "refresh.gif", "refreshpressed.gif",
                                                              "print.gif",   "printpressed.gif", 
                                                              "start.gif",   "startdisabled.gif",
                                                              "minus.gif",   "minusdisabled.gif",
                                                              "plus.gif",    "plusdisabled.gif", 
                                                              "ende.gif",    "endedisabled.gif", 
                                                              "save.gif",    "savepressed.gif",
                                                              "search.gif",  "searchpressed.gif", 
                                                              "close.gif",   "closedisabled.gif",
                                                              "page.gif",    "logo.gif", "lupe.gif" };

    private JDialog messageDialog;

    private JButton messageOk;

    /**
     * The OK button of a message dialog opened with okCom set; pressing it closes the dialog and
     * then ends the JVM through System.exit(0).
     */
    private JButton messageOkSecondary;

    private JTextArea messageArea;

    private JScrollPane messageScroll;

    /**
     * Set only by init, after the Language parameter was found; buildBaseRequest checks it.
     */
    boolean appletMode;

    /**
     * Set by the parameter dialog's OK and Cancel so closeParamDialog keeps the toolbar buttons
     * and buildPageRequest stops adding promptOnRefresh=1; closeMessageDialog and resetReport
     * clear it.
     */
    private boolean cancelRequested;

    /**
     * Seconds since the epoch taken at the last reset and sent as vgen with every request, so
     * requests after a reset carry a new value.
     */
    private long generationTime;

    private h tooltip;

    /**
     * Value of viewContainer.for_() saved at each mouse release; the drill popup only opens when
     * the value at press time still matches it.
     */
    private int lastTreeSize;

    private JPopupMenu drillPopup;

    private JMenuItem drillDownItem;

    private JMenuItem drillCancelItem;

    /**
     * The tree node chosen for a drill action; buildGroupTreeRequest consumes it, and drillDown
     * reads it to build the new tab.
     */
    protected s drillNode;

    private s tempNode;

    /**
     * Bounds stored by drillDown for applySelection; a negative value in either means no range is
     * applied.
     */
    private int selectionEnd;

    private int selectionStart;

    /**
     * Set by drillDown; applySelection acts only while it is 2 and sets it to 0 after applying a
     * range.
     */
    private byte requestType;

    /**
     * True for programmatic exportView calls: runExport then shows no completion dialog, and an
     * htm export keeps the layout chosen by the format constant.
     */
    private boolean silentExport;

    private JDialog exportDoneDialog;

    private JButton exportDoneOk;

    private JDialog exportDialog;

    private JLabel exportFormatLabel;

    private JLabel savePathLabel;

    private JComboBox exportFormatCombo;

    private JTextField savePathField;

    private JButton browseButton;

    private JButton exportOkButton;

    private JButton exportCancelButton;

    /**
     * Remembered so the next browse dialog opens in the folder chosen last time.
     */
    private String lastBrowseDir;

    private JDialog printDialog;

    private CheckboxGroup rangeGroup;

    private Checkbox allPagesBox;

    private Checkbox rangeBox;

    private Checkbox currentPageBox;

    private JLabel toLabel;

    private JTextField fromField;

    private JTextField toField;

    private JButton printOkButton;

    private JButton printCancelButton;

    /**
     * Print range kept by the from and to fields; textValueChanged keeps fromPage no larger than
     * toPage, and printView() resets both to 1 when its dialog opens.
     */
    private int fromPage = 1;

    private int toPage = 1;

    /**
     * printView(int,int,boolean) copies these seven options onto each print command,
     * startPagePrint passes six of them to build the first page format, and printOptionG also
     * decides getRPTOrientation.
     */
    int printOptionA;

    int printOptionB;

    int printOptionC;

    int printOptionD;

    int printOptionE;

    int printOptionF;

    int printOptionG;
    
    /**
     * Tells the worker thread to run the page setup job instead of an export; run() clears it when
     * the job ends.
     */
    private boolean pendingPagePrint;

    /**
     * Created on the first addVetoableChangeListener call; fireVetoableChange does nothing while
     * it is null or empty.
     */
    private Vector vetoListeners;

    /**
     * Two-slot argument array reused by every formatMessage call.
     */
    private Object[] messageArgs = new Object[2];

    /**
     * Named prompt values sent as prompt<name>; buildRefreshRequest sets this to null when
     * promptOnRefresh is on.
     */
    private Properties extraPrompts;

    /**
     * Set by setMargins only when all four values are non-negative; hasMargins returns it.
     */
    private boolean marginsSet = false;

   /********************************************************************
    *  Get the instance of the tree item at the given index
    ********************************************************************/
    int getInstanceAt(int index) {
        // Returns -1 both when no list exists yet and for an index outside 0..size-1; for example
        // index 3 of a three-entry list gives -1.
        if(viewList == null)
            return -1;
        if(index < 0 || index > viewList.size()-1)
            return -1;
        return ((TreeItem)viewList.elementAt(index)).instance;
    }

   /********************************************************************
    *  Show generic message
    ********************************************************************/
    synchronized void showMessage(String title, String message,
                                   String detail, boolean mono, boolean okCom) {
        // Nothing is shown while this panel is hidden, and in that case the toolbar is left
        // enabled.
        if (!isVisible())
            return;
        // The toolbar stays disabled until a close method or the catch block at the end enables it
        // again.
        disableToolBar();
        try {
            int width;
            // Pixel sizes: the dialog is at least textWidth0 and at most maxWidth wide with
            // borderSpace0 on each side of the message, and a scrolled detail starts from a 400 px
            // line width.
            int borderSpace0 = 10, textWidth0 = 200, maxWidth= 600, textWidth = 400;
            int stringWidth;
            Component text, text0 = null;
            int height = 150;
            int lastStart = 0, lastIndex, lastStringWidth;
            if (message == null)
                message = localize("error");
            FontMetrics fm = i.if_(this).getGraphics().getFontMetrics();
            // For a message 300 px wide the width is min(max(320, 200), 600) = 320; a 700 px
            // message gives 600, and at that maximum the label is left-aligned instead of centred.
            width = Math.min(Math.max(fm.stringWidth(message) + borderSpace0*2, textWidth0), maxWidth);
            text = new JLabel(message, width < maxWidth ? JLabel.CENTER : JLabel.LEFT);
            if (detail != null) {
                stringWidth = fm.stringWidth(detail);
                // A detail wider than one line of the dialog, or any monospaced detail, goes into
                // a wrapped read-only text area in a scroll pane; a shorter one becomes a second
                // centred label.
                if (stringWidth > maxWidth-borderSpace0*2 || mono) {
                    messageArea = new JTextArea(detail, 3, 50);
                    messageArea.setLineWrap(true);
                    messageArea.setWrapStyleWord(true);
                    if (mono)
                        messageArea.setFont(new Font("Monospaced", Font.PLAIN, 12));
                    messageArea.setEditable(false);
                    messageScroll = new JScrollPane(messageArea);
                    lastIndex = detail.indexOf('\n');
                    lastStart = 0;
                    // Line widths are measured with the text area's own font in the monospaced
                    // case, so lines of code-like text such as stack traces decide the width.
                    if (mono )
                        fm = messageArea.getFontMetrics(messageArea.getFont());
                    // Only text followed by a newline is measured; the widest such line plus 50
                    // px, capped at 600, sets the width. Since textWidth starts at 400, this
                    // branch gives at least min(450, 600) = 450 px.
                    while (lastIndex != -1) {
                        lastStringWidth = fm.stringWidth(detail.substring(lastStart, lastIndex));
                        if (lastStringWidth > textWidth)
                            textWidth = lastStringWidth;
                        lastStart = lastIndex + 1;
                        lastIndex = detail.indexOf('\n', lastStart);
                    }
                    width = Math.max(Math.min(textWidth + 50, maxWidth), width);
                    height = 180;
                    // focusGained moves focus from this read-only area to the OK button, and
                    // mouseEntered keeps the default cursor over it.
                    messageArea.addFocusListener(this);
                    messageArea.addMouseListener(this);
                } else {
                    text0 = new JLabel(detail, JLabel.CENTER);
                    width = Math.max(stringWidth + borderSpace0*2, width);
                }
            } else {
                height = 140;
            }
            if (title == null)
                title = " Error";
            getToolkit().beep();
            // Only one message dialog exists at a time; an older one is disposed before the new
            // one is built.
            if (messageDialog != null)
                messageDialog.dispose();
            messageDialog = i.a(this, title);
            placeDialog(messageDialog, width, height);
            messageDialog.setResizable(true);
            AbstractButton ok = null;
            // okCom selects the button that exits the JVM when pressed; otherwise the normal OK
            // button just closes the dialog.
            if (okCom) {
                messageOkSecondary = new JButton(localize("ok"));
                messageOkSecondary.addActionListener(this);
                ok = messageOkSecondary;
            } else {
                ok = messageOk = new JButton(localize("ok"));
                ok.addActionListener(this);
            }
            messageDialog.getContentPane().setLayout(new BorderLayout());
            JPanel textPane = new JPanel(new GridBagLayout());
            GridBagConstraints c = new GridBagConstraints();
            c.gridx = 1;
            c.gridy = 1;
            c.weightx = 100;
            c.weighty = 50;
            c.fill = GridBagConstraints.NONE;
            // The message is centred when there is no detail or the detail is a label, and
            // anchored west above a scrolled detail.
            c.anchor = text0 != null || detail == null ? GridBagConstraints.CENTER : GridBagConstraints.WEST;
            c.insets = new Insets(detail == null ? 30 : 15,5,10,5);
            textPane.add(text, c);
            if (text0 != null) {
                c.gridx = 1;
                c.gridy = 2;
                c.weighty = 50;
                c.anchor = GridBagConstraints.CENTER;
                c.insets = new Insets(0,5,10,5);
                textPane.add(text0, c);
            }
            messageDialog.getContentPane().add(textPane, BorderLayout.NORTH);
            // The scroll pane is only added when the detail went into the text area, which is
            // exactly when no second label was made.
            if(text0 == null && detail != null ) {
                JPanel scrollPane = new JPanel(new BorderLayout());
                scrollPane.add(messageScroll, BorderLayout.CENTER);
                messageDialog.getContentPane().add(scrollPane, BorderLayout.CENTER);
            }
            JPanel buttonPanel = new JPanel();
            // Labels shorter than five characters, such as OK, get two spaces on each side so the
            // button is wider.
            if (ok.getLabel().length() < 5)
                ok.setLabel(new StringBuffer().append("  ").append(ok.getLabel()).append("  ").toString());
            buttonPanel.add(ok);
            messageDialog.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
            messageDialog.addWindowListener(this);
            messageDialog.show();
        } catch (Throwable t) {
            // A failure while building the dialog still re-enables the toolbar that was disabled
            // above.
            enableComponent(toolBar);
            t.printStackTrace();
        }
    }

   /********************************************************************
    *  Closes the print options dialog
    ********************************************************************/
    private void closePrintDialog() {
        // The field is set to null after dispose so windowClosing and later checks no longer match
        // this dialog.
        enableComponent(toolBar);
        printDialog.dispose();
        printDialog = null;
    }

   /********************************************************************
    *  Closes the export options dialog
    ********************************************************************/
    private void closeExportDialog() {
        enableComponent(toolBar);
        exportDialog.dispose();
        exportDialog = null;
    }

   /********************************************************************
    *  Closes the export finished dialog
    ********************************************************************/
    private void closeExportDoneDialog() {
        enableComponent(toolBar);
        exportDoneDialog.dispose();
        exportDoneDialog = null;
        // Also clears busy, which stays set while the completion dialog of an export is open.
        busy = false;
    }

   /********************************************************************
    *  Closes the message dialog
    ********************************************************************/
    private void closeMessageDialog() {
        // Besides closing the dialog, this drops any collected prompt values and resets
        // cancelRequested, so the next request starts without prompts.
        cancelRequested = false;
        reportParams = new String[0];
        enableComponent(toolBar);
        messageDialog.dispose();
        messageDialog = null;
        busy = false;
    }

   /********************************************************************
    *  Closes the parameter dialog
    ********************************************************************/
    private void closeParamDialog() {
        enableComponent(toolBar);
        // When the dialog is closed through its window frame, cancelRequested is still false:
        // prompts are dropped and page-dependent buttons are disabled because no page request
        // follows. OK and Cancel set cancelRequested first, so they keep the buttons.
        if (!cancelRequested) {
            reportParams = new String[0];
            disableComponent(printButton);
            if (i.try_()) 
                disableComponent(pageSetupButton);
            disableComponent(exportButton);
            disableComponent(searchButton);
            disableNavigation();
        }
        paramDialog.dispose();
        paramDialog = null;
    }

   /********************************************************************
    *  Closes the dialog whose window is being closed.
    ********************************************************************/
    public void windowClosing (WindowEvent e) {
        Object src = e.getSource();
        // Each dialog has its own close routine; closing the export dialog by its frame also
        // allows export again, like the cancel button.
        if(src == printDialog) {
            closePrintDialog();
        } else if(src == exportDialog) {
            exportingPossible = true;
            enableComponent(exportButton);
            closeExportDialog();
        } else if(src == exportDoneDialog) {
            closeExportDoneDialog();
        } else if(src == messageDialog) {
            closeMessageDialog();
        } else if(src == paramDialog) {
            closeParamDialog();
        }
    }

    public void windowActivated (WindowEvent e){/* NOP */}

    public void windowClosed (WindowEvent e) {/* NOP */}

    public void windowDeactivated (WindowEvent e){/* NOP */}

    public void windowDeiconified (WindowEvent e){/* NOP */}

    public void windowIconified (WindowEvent e){/* NOP */}

    public void windowOpened (WindowEvent e){/* NOP */}

   /********************************************************************
    *  Handles user requests
    ********************************************************************/
    public void itemStateChanged(ItemEvent e) {
        Object source = e.getSource();
        // Deselect events are ignored, so a radio change is handled once, through the box that
        // became selected.
        if (e.getStateChange() != ItemEvent.SELECTED)
            return;
        if (source == allPagesBox || source == currentPageBox) {
            fromField.setEnabled(false);
            toField.setEnabled(false);
        }
        if (source == rangeBox) {
            fromField.setEnabled(true);
            toField.setEnabled(true);
        }
        if (source == zoomCombo) {
            // Combo index to zoom: 0 to 5 give 300, 200, 100, 75, 50 and 25 percent, 6 gives -1
            // and 7 gives -2. zoomIndex is the inverse, so both switches and the item list in
            // buildUi must change together.
            switch (zoomCombo.getSelectedIndex()) {
                case 0: zoomFactor = 300; break;
                case 1: zoomFactor = 200; break;
                case 2: zoomFactor = 100; break;
                case 3: zoomFactor = 75;  break;
                case 4: zoomFactor = 50;  break;
                case 5: zoomFactor = 25;  break;
                case 6: zoomFactor = -1;  break;
                case 7: zoomFactor = -2;  break;
            }
            c view = currentView();
            if (view != null)
                view.if__2(zoomFactor);
        }
        if (source == exportFormatCombo) {
            // Combo items start with a dot, e.g. .csv (data only) is stored as csv (data only).
            exportFormat = (String)e.getItem();
            if (exportFormat.startsWith("."))
                exportFormat = exportFormat.substring(1);
        }
    }

   /********************************************************************
    *  Handles user requests
    ********************************************************************/
    public void textValueChanged(final DocumentEvent de) {
        try {
            final Document doc = de.getDocument();
            de.getLength();
            // Documents are told apart by their name property: tfPageNumber, fromTF, toTF and
            // tfSearchText are handled; a missing name returns at once and saveAs matches no
            // branch.
            final String docName = (String) doc.getProperty("name");
            if(docName == null) {
                return;
            }
            final String text = doc.getText(0, doc.getLength());
            // The check runs later on the event thread because a document listener may not change
            // its own document while it is being notified; the setText calls inside would
            // otherwise fail.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    if(pageBox != null && docName.equals("tfPageNumber")) {
                        if(text.length() > 0) {
                            int newPage;
                            try {
                                newPage = Integer.parseInt(text);
                                // Numbers below 1 or written with a leading zero fall through to
                                // restoring the shown page.
                                if(newPage > 0 && !text.startsWith("0")) {
                                    int last = getLastPageNumber();
                                    // Clamping happens only when the last page is known and
                                    // positive; for example 12 in a 9-page report becomes 9 in
                                    // both the box and pageNumberField.
                                    if(getLastPageNumberKnown() && newPage > last && last > 0) {
                                        newPage = last;
                                        pageBox.if_.setText(String.valueOf(newPage));
                                    }
                                    pageNumberField = newPage;
                                    return;
                                }
                            } catch(Exception nfe) { /* ignore */ }
                            // Invalid input is replaced by the current page number, or by an empty
                            // box when no page is shown.
                            newPage = getCurrentPageNumber();
                            pageNumberField = newPage;
                            pageBox.if_.setText(newPage>0 ? String.valueOf(newPage) : "");
                        }
                    } else if(docName.equals("fromTF")) {
                        if(text.length() > 0) {
                            int newPage;
                            try {
                                newPage = Integer.parseInt(text);
                                if(newPage > 0 && !text.startsWith("0")) {
                                    // A value beyond the last page number fetches the real count,
                                    // which may run a request on the event thread, and clamps the
                                    // field to it when the count is positive.
                                    if(newPage > getLastPageNumber()) {
                                        newPage = fetchPageCount();
                                        if(newPage > 0) {
                                            fromPage = newPage;
                                            fromField.setText(String.valueOf(fromPage));
                                            return;
                                        }
                                    }
                                    if(newPage > 0) {
                                        fromPage = newPage;
                                        // Raising from above to also moves to, e.g. from 5 while
                                        // to is 3 sets both to 5.
                                        if(fromPage > toPage) {
                                            toPage = fromPage;
                                            toField.setText(String.valueOf(toPage));
                                        }
                                        return;
                                    }
                                }
                            } catch(Exception nfe) { /* ignore */ }
                            fromField.setText(String.valueOf(fromPage));
                        }
                    } else if(docName.equals("toTF")) {
                        if(text.length() > 0) {
                            int newPage;
                            try {
                                newPage = Integer.parseInt(text);
                                if(newPage > 0 && !text.startsWith("0")) {
                                    if(newPage > getLastPageNumber()) {
                                        newPage = fetchPageCount();
                                        if(newPage > 0) {
                                            toPage = newPage;
                                            toField.setText(String.valueOf(toPage));
                                            return;
                                        }
                                    }
                                    // A to value below from is replaced by from, e.g. to 2 with
                                    // from 4 makes the field show 4.
                                    if(newPage >= fromPage) {
                                        toPage = newPage;
                                        return;
                                    }
                                    toPage = fromPage;
                                }
                            } catch(Exception nfe) { /* ignore */ }
                            toField.setText(String.valueOf(toPage));
                        }
                    } else if(docName.equals("tfSearchText")) {
                        searchTextChanged(text);
                    }
                }
            });
        } catch(Exception bla) {
            // Reading the document text failed; the page box is reset to 1.
            pageBox.if_.setText("1");
        }
    }

   /********************************************************************
    *  Handles user requests
    ********************************************************************/
    public void mouseEntered(MouseEvent e) {
        Object src = e.getSource();

        // The message area keeps the default cursor; any other source shows its tipMap text, and a
        // source without one clears the status line through showTip(null).
        if( src == messageArea ) {
            messageArea.setCursor(Cursor.getDefaultCursor());
        } else if(tipMap != null) {
            currentTip = (String)tipMap.get(src);
            showTip(currentTip);
        }
    }

   /********************************************************************
    *  Handles user requests
    ********************************************************************/
    public void mouseDragged(MouseEvent e) {/* not supported */ }

   /********************************************************************
    *  Handles user requests
    ********************************************************************/
    public void mousePressed(MouseEvent e) {
        if (busy)
            return;
        // right click
        if (System.getProperty("os.name").toLowerCase().indexOf("wind") == -1 && e.getModifiers() == MouseEvent.BUTTON3_MASK) {
            Object source = e.getSource();
            // Only the group tree reacts, and not while its byte_ flag is set.
            if ( !(source instanceof g) )
                return;
            if(((g)source).byte_)
                return;
            g tree = (g)source;
            s node = tree.if__3();
            if(node != null) {
                // A click outside the selected node's bounds clears the drill node and the tree
                // selection state instead of acting on the node.
                Rectangle path = (Rectangle)node.else_();
                if(path != null) {
                    if(!path.inside(e.getX(), e.getY())) {
                        drillNode = null;
                        needsGroupTree = false;
                        tree.do_();
                        return;
                    }
                }
                // Only kind-2 nodes other than the root offer the popup, and only while
                // viewContainer.for_() still equals the value saved at the last release.
                if(!node.equals(tree.a()) && node.do_ == 2) {
                    drillNode = node;
                    if(lastTreeSize != viewContainer.for_())
                        return;
                    showDrillPopup(e);
                }
            }
        }
    }

   /********************************************************************
    *  Handles user requests
    ********************************************************************/
    public void mouseReleased(MouseEvent e) {
        if (busy)
            return;
        // Saved before any early return so the next press compares against the state after this
        // release.
        lastTreeSize = viewContainer.for_();
        // Any tooltip is removed on release, whatever the source.
        if(tooltip != null) {
            tooltip.a();
            tooltip = null;
        }
        Object source = e.getSource();
        if ( !(source instanceof g) )
            return;
        if(((g)source).byte_)
            return;
        g tree = (g)source;
        s node = tree.if__3();
        if(node != null) {
            Rectangle path = (Rectangle)node.else_();
            if(path != null) {
                // As in mousePressed, a release outside the node's bounds clears the selection and
                // the pending drill node.
                if(!path.inside(e.getX(), e.getY())) {
                    drillNode = null;
                    needsGroupTree = false;
                    tree.a((s)null);
                    tree.do_();
                    return;
                }
            }
        }
        // gotoTopNode
        if (node != null && node.equals(tree.a()) && viewContainer.for_() != 0) {
                // Clicking the root while viewContainer.for_() is non-zero re-requests the tree
                // from the first tree item, unless the view's B flag is set; with a data source
                // the instance is sent as 0.
                if (currentView == null || currentView.l == null || currentView.l.size() == 0)
                    return;
                if (currentView.B)
                    return;
                TreeItem ti = (TreeItem)currentView.l.elementAt(0);
                if (reportData != null)
                    requestDrillDown((byte)2, 0, ti.param);
                else
                    requestDrillDown((byte)2, ti.instance, ti.param);
        }
        // Kind 3 with an existing tab switches to it; kind 2 with the right button opens the popup
        // on Windows only; every other case becomes a drill request.
        if(node != null && !node.equals(tree.a())) {
            byte nodeKind = node.do_;
            String sRptName = ((c)currentView()).d;
            c view = viewContainer.a(node.f, sRptName);
            if(nodeKind == 3 && view != null) {
                if(view.equals(currentView()))
                    return;
                switchView(view);
                viewContainer.if__3(view);
            } else if(nodeKind == 2 && (e.getModifiers() == MouseEvent.BUTTON3_MASK)) {
                String os = System.getProperty("os.name");
                if (os.toLowerCase().indexOf("wind") == -1)
                    return;
                drillNode = node;
                if(lastTreeSize != viewContainer.for_())
                    return;
                showDrillPopup(e);
            } else {
                // A kind-3 node is remembered so buildGroupTreeRequest can use it for the new tab.
                if(nodeKind == 3) 
                    drillNode = node;
                int drillInstance = node.f;
                // With a data source in a sub-tab, the instance sent is relative to the parent
                // node, e.g. node 17 under parent 12 sends 5.
                if( reportData != null && nodeKind == 2 && viewContainer.for_() != 0 ) {
                    drillInstance =  node.f - ((s)node.getParent()).f ;
                }
                requestDrillDown(nodeKind, drillInstance, node.else_);
            }
        }
    }

    /**
     * A fresh popup is built on every call; choosing either item removes it from this panel and
     * drops the references in actionPerformed.
     */
    private void showDrillPopup(MouseEvent e) {
        drillDownItem = new JMenuItem(localize("drilldown"));
        drillCancelItem = new JMenuItem(localize("canc"));
        drillDownItem.addActionListener(this);
        drillCancelItem.addActionListener(this);
        drillPopup = new JPopupMenu();
        drillPopup.add(drillDownItem);
        drillPopup.addSeparator();
        drillPopup.add(drillCancelItem);
        add(drillPopup);
        drillPopup.addNotify();
        drillPopup.show(e.getComponent(), e.getX(), e.getY());
    }

    public void mouseClicked(MouseEvent e){ /* NOP */ }

   /********************************************************************
    *  Handles user requests
    ********************************************************************/
    private synchronized void requestDrillDown(byte type, int instance, String params) {
        b req = buildParamRequest();
        req.a += "&cmd=get_grouptree";
        if(type == 2) {
            // For type 2 outside the first tab, the subreport key stored in the view's request is
            // forwarded unless the view's B flag is set.
            if(!((c)viewContainer.a().elementAt(0)).equals(currentView())) {
                if(!currentView().B) {
                    String key = currentView().n.if_.getProperty("subreport");
                    if(key != null)
                        req.if_.put("subreport", key);
                }
            }
            currentView().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        }
        // params is appended unchanged; for example type 3, instance 4 and params &x=1 give
        // type=3&instance=4&x=1, which is URL-encoded into the grouptree value.
        String url = "type=" + type + "&instance="+String.valueOf(instance) + params;
        req.if_.put("grouptree", urlEncode(url));
        currentMessage = null;
        command = new e(-10, 1, this, currentView(), req, true);
        command.d_2 = type;
        command.l = instance;
        // With a data source, a type-3 drill also asks for the group tree of the new tab.
        if ( reportData != null && type == 3)
            needsGroupTree = true;
        command.v = true;
        command.run();
    }

   /********************************************************************
    *  Handles user requests
    ********************************************************************/
    public void mouseExited(MouseEvent e) {
        // Leaving any listened component clears the status line, the current tip and an open
        // tooltip.
        statusLabel.setText(" ");
        currentTip = null;
        if(tooltip != null) {
            tooltip.a();
            tooltip = null;
        }
    }

   /********************************************************************
    *  Identify JButton and show tool tip
    ********************************************************************/
    public void mouseMoved(MouseEvent e) {
        Object source = e.getSource();
        // A tooltip appears only over toolbar buttons while a tip is current; one whose a flag is
        // false is discarded and replaced.
        if(currentTip != null && source instanceof v) {
            if(tooltip != null && !tooltip.a) {
                tooltip.a();
                tooltip = null;
            }
            // The position adds the button and toolbar offsets to the mouse point, giving
            // coordinates in this panel.
            if(tooltip == null)
                tooltip = new h(this, currentTip, ((Component)source).getLocation().x + toolBar.getLocation().x + e.getX(),
                                                  ((Component)source).getLocation().y + toolBar.getLocation().y + e.getY());
        }
    }

   /********************************************************************
    *  Handles user requests
    ********************************************************************/
    public void actionPerformed(ActionEvent e) {
        // do not allow any action while a command is processed, unless the parameter dialog is open
        if (busy && paramDialog == null)
            return;
        // Each branch compares the source with a stored component, so the order matters only where
        // a component can appear twice; a failure in any branch is printed when logging is on.
        try {
            Object source = e.getSource();
            if (source == refreshButton) {
                refreshReport(); 
            } else if (source == exportButton) {
                exportReport();
            } else if (source == browseButton) {
                try {
                    FileDialog browseFileDialog = new FileDialog(i.a(exportDialog), localize("SaAs"), FileDialog.SAVE);
                    if(lastBrowseDir != null)
                        browseFileDialog.setDirectory(lastBrowseDir);
                    // The file filter uses the bare extension: csv variants give csv, both
                    // PostScript levels give ps and htm variants give htm, e.g. csv (data only)
                    // shows *.csv.
                    String s = exportFormat;
                    if(s.startsWith("csv"))
                        s = "csv";
                    if(s.equals("ps (level 2)") || s.equals("ps (level 3)"))
                        s = "ps";
                    if(s.startsWith("htm"))
                        s = "htm";
                    browseFileDialog.setFile("*." + s);
                    browseFileDialog.show();
                    // getFile returns null when the dialog was cancelled, which empties
                    // exportPath.
                    if(browseFileDialog.getFile() != null) {
                        lastBrowseDir = browseFileDialog.getDirectory();
                        exportPath = lastBrowseDir + browseFileDialog.getFile();
                        savePathField.setText(exportPath);
                        savePathField.requestFocus();
                        savePathField.setCaretPosition(savePathField.getText().length());
                    } else {
                        exportPath = "";
                    }
                } catch (Throwable ex) {
                    exportPath = "";
                    logThrowable(ex);
                    showMessage(null, localize("SecEx"), describeException(ex,false), false, false);
                }
            } else if (source == exportOkButton || source == savePathField) {
                // Enter in the path field and the OK button share this branch, but an empty path
                // only produces the blinking warning for the button.
                exportPath = savePathField.getText();
                if(exportPath.length() == 0) {
                    if(source == savePathField)
                        return; // only report BlinkingError when OK was pressed
                    showBlinkingError(localize("NoFiNa"));
                    return;
                }
                // use the platform file separator throughout the path
                exportPath = exportPath.replace('/', System.getProperty("file.separator").charAt(0));                    
                // Only a path with no dot at all gets the chosen format's extension, e.g. report
                // becomes report.pdf.
                if(exportPath.indexOf('.')==-1) {
                    String ext = exportFormat;
                    if(ext.startsWith("csv"))
                        ext = "csv";
                    else if(ext.equals("ps (level 2)") || ext.equals("ps (level 3)"))
                        ext = "ps";
                    if(ext.startsWith("htm"))
                        ext = "htm";
                    exportPath += ("." + ext);
                }
                try {
                    File exportFile;
                    // When i.a() is true, existence checks and deletion go through q instead of
                    // java.io.File.
                    if(i.a()) {
                        q.do_();
                    }
                    exportFile = new File(exportPath);
                    boolean fileExists;
                    if(i.a()) {
                        fileExists = q.if_(exportFile);
                    } else {
                        fileExists = exportFile.exists();
                    }
                    // An existing file is deleted before exporting; if that fails, the dialog
                    // stays open and a message names the path, shortened to three dots plus its
                    // last 70 characters when longer.
                    if(fileExists) {
                        boolean deleted;
                        if(i.a()) {
                            deleted = q.a(exportFile);
                        } else {
                            deleted = exportFile.delete();
                        }
                        if(!deleted) {
                            String displaySavePath = "";
                            final int cDPLPLen = 70;
                            if(exportPath.length() > cDPLPLen ) {
                                displaySavePath += ("...");
                                displaySavePath += (exportPath.substring(exportPath.length() - cDPLPLen ));
                            } else {
                                displaySavePath = exportPath;
                            }
                            showMessage(null, displaySavePath, localize("DelErr"), false, false);
                            return;
                        }
                    }
                } catch (Throwable ex) {
                    // A failure while checking the file closes the dialog and allows export again
                    // before showing the message.
                    exportingPossible = true;
                    enableComponent(exportButton);
                    closeExportDialog();
                    exportPath = "";
                    logThrowable(ex);
                    showMessage(null, localize("SecEx"), describeException(ex,false), false, false);
                    return;
                }
                // With blinking cleared, run() on the new worker falls through to runExport unless
                // a tree load or page setup is pending.
                closeExportDialog();
                blinking = false;
                silentExport = false;
                startWorker();
            } else if (source == exportCancelButton) {
                // Cancelling resets the format to pdf, so the next dialog preselects pdf.
                busy = false;
                closeExportDialog();
                exportFormat = "pdf";
                showTip(localize("AbEx"));
                exportingPossible = true;
                if (exportButton != null)                
                    exportButton.enable();
            } else if (source == exportDoneOk) {
                closeExportDoneDialog();
            } else if (source == printButton) {
                if (printingPossible)
                    printView();
            } else if (source == pageSetupButton) {
                if (printingPossible)
                    startPagePrint();
            } else if (source == printOkButton) {
                // The dialog closes before printing; the current-page choice sets both ends of the
                // range to the shown page.
                closePrintDialog();
                if (rangeGroup.getSelectedCheckbox() == allPagesBox) {
                    printAllPages(true);
                } else {
                    if (rangeGroup.getSelectedCheckbox() == currentPageBox) {
                        fromPage = toPage = getCurrentPageNumber();
                    }
                    printView(fromPage,toPage,true);
                }
            } else if (source == printCancelButton) {
                closePrintDialog();
                showTip(localize("AbPr"));
            } else if (source == firstButton ) {
                showPage(1,false);
            } else if(source == previousButton ) {
                // Previous and next pass the new number to showPage; updatePageControls disables
                // the buttons at the ends.
                showPage(getCurrentPageNumber() - 1, false);
            } else if(source == nextPageButton ) {
                showPage(getCurrentPageNumber() + 1, false);
            } else if(source == lastButton ) {
                showLastPage();
            } else if (pageBox != null && source == pageBox.if_) {
                // A blank box is ignored; otherwise the page last accepted by textValueChanged is
                // shown.
                if( (pageBox.if_.getText().trim()).length() == 0 )
                    return;
                showPage(pageNumberField);
            } else if (source == backButton) {
                storeParameter(paramField.getText());
                // The visible value is stored before moving one parameter (four slots); with three
                // parameters, 12 slots, Next stops at index 8.
                paramIndex = Math.max(0, paramIndex - 4);
                updateParameterDisplay();
            } else if (source == nextButton) {
                storeParameter(paramField.getText());
                paramIndex = Math.min(paramData.length - 4, paramIndex + 4);
                updateParameterDisplay();
            } else if (source == paramCancelButton) {
                // ignore all parameters
                setStatusText(null, -1);
                // Cancel resends the interrupted request with the values already in reportParams,
                // which startParameterPrompt filled with defaults.
                cancelRequested = true;
                closeParamDialog();
                encodedParams = null;
                // The new command copies u, j_2, C, do_ and for_ from the previous one, uses a
                // freshly built page request and runs on its own thread.
                command = new e(command.u, command.j_2, command.C, command.do_, buildPageRequest(), command.for_);
                new Thread(command).start();
            } else if (source == paramOkButton) {
                // accept all parameters
                setStatusText(null, -1);
                // OK first stores the visible field, then resends the request like Cancel.
                storeParameter(paramField.getText());
                currentMessage = null;
                cancelRequested = true;
                closeParamDialog();
                encodedParams = null;
                command = new e(command.u, command.j_2, command.C, command.do_, buildPageRequest(), command.for_);
                new Thread(command).start();
            } else if (source == messageOkSecondary) {
                closeMessageDialog();
                System.exit(0);
            } else if (source == messageOk) {
                closeMessageDialog();
            } else if (source == searchButton || source == searchField) {
                // searchText is kept up to date by the field's document events, so the field text
                // is not read here.
                searchForText(searchText);
            } else if (source == closeViewButton) {
                if(tooltip != null && tooltip.a) {
                    tooltip.a();
                    tooltip = null;
                }
                closeCurrentView();
            } else if(source == drillDownItem) {
                // Choosing the popup's drill item reuses an existing tab for the node, otherwise
                // sends a type-3 drill request.
                remove(drillPopup);
                drillPopup.removeNotify();
                drillPopup = null;
                drillDownItem = null;
                drillCancelItem = null;
                String rptName = currentView().d;
                c view = viewContainer.a(drillNode.f, rptName);
                if(view != null) {
                    switchView(view);
                    viewContainer.if__3(view);
                    return;
                }
                requestDrillDown((byte)3, drillNode.f, drillNode.else_);
            } else if (source == drillCancelItem) {
                remove(drillPopup);
                drillPopup.removeNotify();
                drillPopup = null;
                drillDownItem = null;
                drillCancelItem = null;
            }
        } catch (Exception ex) {
            if (getLogging())
                ex.printStackTrace();
        }
    }

   /********************************************************************
    *  Not supported anymore, use setReportData instead
    ********************************************************************/
    public void setEngine(Object ds) {
        // Always throws; setReportData replaces it.
        throw new RuntimeException("This method is not supported anymore. Please use the method \"setReportData\" instead");
    }

   /********************************************************************
    *  Provide report source data
    *
    *  @param  data   Data source
    ********************************************************************/
    public void setReportData(ReportDataSig data) {
        // data must not be null, because the report name is read from it before the viewer is
        // reset for the new source.
        reportData = data;
        reportName = data.getReportName();
        resetReport();
    }

   /********************************************************************
    *  Applet init function
    ********************************************************************/
    public void init() {
        // Reads applet-style parameters through getParameter. When Language is missing, init
        // returns before appletMode is set and before the UI is built, leaving start() to build
        // it.
        try {
            try {
                language = getParameter("Language");
                // Dereferencing the value turns a missing parameter into the NullPointerException
                // caught here.
                language.length();               
            } catch (NullPointerException ex) {
                return;
            }
            appletMode = true;
            reportName = getParameter("ReportName");
            setReportName(reportName);

            // Only the text false, in any case, turns a feature off; any other value keeps the
            // default.
            if ("false".equalsIgnoreCase(getParameter("HasToolBar"))) {
                setHasToolBar(false);
            }
            if ("false".equalsIgnoreCase(getParameter("HasStatusBar"))) {
                setHasStatusBar(false);
            }
            if ("false".equalsIgnoreCase(getParameter("HasRefreshButton"))) {
                setHasRefreshButton(false);
            }
            if ("false".equalsIgnoreCase(getParameter("HasLoggingEnabled"))) {
                setLogging(false);
            }
            if ("false".equalsIgnoreCase(getParameter("HasPrintButton"))) {
                setHasPrintButton(false);
            }
            if ("false".equalsIgnoreCase(getParameter("HasPageDialogButton"))) {
                setHasPageDialogButton(false);
            }
            if ("false".equalsIgnoreCase(getParameter("HasTextSearchControls"))) {
                setHasTextSearchControls(false);
            }
            if ("false".equalsIgnoreCase(getParameter("HasZoomControl"))) {
                setHasZoomControl(false);
            }
            // PromptOnRefresh accepts false or 0 and true or 1; any other value keeps the current
            // setting.
            if ("false".equalsIgnoreCase(getParameter("PromptOnRefresh")) || "0".equals(getParameter("PromptOnRefresh"))) {
                setPromptOnRefresh(false);
            }
            if ("true".equalsIgnoreCase(getParameter("PromptOnRefresh")) || "1".equals(getParameter("PromptOnRefresh"))) {
                setPromptOnRefresh(true);
            }
            if ("false".equalsIgnoreCase(getParameter("HasExportButton"))) {
                setHasExportButton(false);
            }
            if ("false".equalsIgnoreCase(getParameter("UseNativeFonts"))) {
                setUseNativeFonts(false);
            }
            if ("false".equalsIgnoreCase(getParameter("HasGroupTree"))) {
                setHasGroupTree(false);
            }
            // A missing or non-numeric offset leaves the previous value.
            String pX0 = getParameter("PrinterX0");
            try {
                printerX0 = new Integer(pX0).intValue();
            } catch (Exception ex) { /* ignore */ }
            
            String pY0 = getParameter("PrinterY0");
            try {
                printerY0 = new Integer(pY0).intValue();
            } catch (Exception ex) { /* ignore */ }

            // A ReportParameter value becomes the only positional prompt value, and the cached
            // encoding is dropped.
            String parameter = getParameter("ReportParameter");
            if (parameter != null) {
                reportParams = new String[1];
                reportParams[0] = parameter;
                encodedParams = null;
            }
        } catch (Exception ex) {
            if (getLogging())
                ex.printStackTrace();
        }
        // Runs even when a setter above threw, because the exception is caught first.
        buildUi();
    }

   /********************************************************************
    *  Provide parameter metadata
    *
    *  @return   Array of parameter info
    ********************************************************************/
    public String[][] getParameterInfo() {
        String ParameterInfo[][] = {
            {"ReportName",        "String",  "Name of the report to view."},
            {"Language",          "String",  "language to use(2-letter code)"},
            {"HasZoomControl",    "boolean", "Zoom Control enabled?"},
            {"HasTextSearchControls", "boolean", "Search Control enabled?"},
            {"HasToolBar",        "boolean", "Toolbar enabled?"},
            {"HasStatusBar",      "boolean", "Statusbar enabled?"},
            {"HasRefreshButton",  "boolean", "Refresh JButton enabled?"},
            {"PromptOnRefresh",   "boolean", "Prompt on Refresh"},
            {"HasExportButton",   "boolean", "Export JButton enabled?"},
            {"HasPrintButton",    "boolean", "Print JButton enabled?"},
            {"HasPageDialogButton","boolean", "Page JDialog JButton enabled?"},
            {"HasGroupTree",      "boolean", "Group Tree enabled?"},
            {"HasLoggingEnabled", "boolean", "Logging enabled?"},
            {"PrinterX0",         "int",     "X0 for Printer (pixel)"},
            {"PrinterY0",         "int",     "Y0 for Printer (pixel)"},
            {"ReportParameter",   "String",  "Any additional parameters"},
        };
        return ParameterInfo;
    }

   /********************************************************************
    *  Bean init function building the GUI controls and preparing them for
    *  later use.
    ********************************************************************/
    private void buildUi() {
        URL codeBase = null;
        // Removes earlier children so the panel can be rebuilt from scratch.
        removeAll();
        viewList = new Vector();
        try {
            // A veto or failure while setting the language falls back to a built-in beanTex
            // bundle.
            setLanguage(language);
        } catch (Exception ex) {
            bundle = new beanTex();
        }
        try {
            Container parent = getParent();
            if ( parent != null )
                parent.validate();
            if (logging) {
                System.out.println(VERSION_INFO);
                try {System.out.println("java.vendor = "+System.getProperty("java.vendor"));} catch ( Exception edv) { /** Ignore */ }
                try {System.out.println("java.version = "+System.getProperty("java.version"));} catch ( Exception edv) { /** Ignore */ }
                try {System.out.println("os.name = "+System.getProperty("os.name"));} catch ( Exception edv) { /** Ignore */ }
                try {System.out.println("os.arch = "+System.getProperty("os.arch"));} catch ( Exception edv) { /** Ignore */ }
                try {System.out.println("os.version = "+System.getProperty("os.version"));} catch ( Exception edv) { /** Ignore */ }
            }
            setLayout(new GridBagLayout());
            GridBagConstraints c = new GridBagConstraints();
            c.gridheight = 1;
            c.gridwidth = GridBagConstraints.REMAINDER;
            c.fill = GridBagConstraints.BOTH;
            try {
                URL appletBase = null;
                String codeBaseString = null;
                // Walks up the parents to an enclosing JApplet. Without one appletBase stays null,
                // the next line throws, codeBase stays null, and images then come only from class
                // resources or local files.
                for ( Component ctmp = this; ctmp != null; ctmp = ctmp.getParent() )
                    try {
                        if ( ctmp instanceof JApplet ) {
                            appletBase = ((Applet)ctmp).getCodeBase();
                            break;
                        }
                    } catch ( Exception ee ) { /* try the next parent */ }
                codeBaseString = appletBase.toExternalForm();
                codeBase = new URL( codeBaseString + resourceDir );
            } catch (Exception ex) { /* NOP */ }
            // Polls every 50 ms until the image is fully loaded; an error status drops the image
            // instead.
            logoImage = loadImage(codeBase, IMAGE_NAMES[19]);
            if (logoImage != null) {
                prepareImage(logoImage, this);
                Thread thread = Thread.currentThread();
                while((checkImage(logoImage, this)&ImageObserver.ALLBITS) != ImageObserver.ALLBITS) {
                    if((checkImage(logoImage, this)&ImageObserver.ERROR) == ImageObserver.ERROR) {
                        logoImage = null;
                        break;
                    }
                    try {
                        thread.sleep(50);
                    } catch (InterruptedException ex) { }
                }
            }
            lupeImage = loadImage(codeBase, IMAGE_NAMES[20]);
            if (lupeImage != null) {
                prepareImage(lupeImage, this);
                Thread thread = Thread.currentThread();
                while((checkImage(lupeImage, this)&ImageObserver.ALLBITS) != ImageObserver.ALLBITS) {
                    if((checkImage(lupeImage, this)&ImageObserver.ERROR) == ImageObserver.ERROR) {
                        lupeImage = null;
                        break;
                    }
                    try {
                        thread.sleep(50);
                    } catch (InterruptedException ex) { /* ignore */ }
                }
            }
            // Toolbar order: close, first, previous, page box, next, last, optional page setup and
            // print, export, refresh, zoom, search and the busy label, with spacer panels between
            // the groups.
            if(hasToolBar) {
                MediaTracker tracker = new MediaTracker(this);
                toolBar = new JPanel();
                toolBar.setLayout(new FlowLayout(FlowLayout.LEFT, 0,5));
                JPanel spacer = new JPanel();
                toolBar.add(spacer);
                // Close starts disabled; switchView enables it only for views with B or try_ set.
                closeViewButton = createToolButton(codeBase, tracker, 16, 17);
                closeViewButton.disable();
                JPanel spacer2 = new JPanel();
                toolBar.add(spacer2);
                firstButton = createToolButton(codeBase, tracker, 4, 5);
                previousButton = createToolButton(codeBase, tracker, 6, 7);
                pageBox = new o(this);
                toolBar.add(pageBox);
                nextPageButton = createToolButton(codeBase, tracker, 8, 9);
                lastButton = createToolButton(codeBase, tracker, 10, 11);
                JPanel spacer3 = new JPanel();
                toolBar.add(spacer3);
                if (hasPrintButton) {
                    // The page setup button exists only when i.try_() is true and the flag allows
                    // it, and uses image 18 for both states.
                    if(i.try_() && hasPageDialogButton) {
                        pageSetupButton = createToolButton(codeBase, tracker, 18, 18);
                        if (!getPrintingPossible())
                            disableComponent(pageSetupButton);    
                    }
                    printButton = createToolButton(codeBase, tracker, 2, 3);
                    if (!getPrintingPossible())
                        disableComponent(printButton);
                    if(i.try_() && hasExportButton) {
                        JPanel spacer4 = new JPanel();
                        toolBar.add(spacer4);
                    }
                }
                if (hasExportButton)
                    exportButton = createToolButton(codeBase, tracker, 12, 13);
                JPanel spacer4 = new JPanel();
                toolBar.add(spacer4);
                if (hasRefreshButton)
                    refreshButton = createToolButton(codeBase, tracker, 0, 1);
                JPanel spacer5 = new JPanel();
                toolBar.add(spacer5);                
                if (hasZoomControl) {
                    zoomCombo = new JComboBox();
                    zoomCombo.addItem("300%");
                    zoomCombo.addItem("200%");
                    zoomCombo.addItem("100%");
                    zoomCombo.addItem("75%");
                    zoomCombo.addItem("50%");
                    zoomCombo.addItem("25%");
                    zoomCombo.addItem(localize("PH"));
                    zoomCombo.addItem(localize("PW"));

                    // zoomIndex selects the entry for the current zoomFactor, so a factor set
                    // before the UI existed is shown correctly.
                    zoomCombo.setSelectedIndex(zoomIndex());
                    zoomCombo.addItemListener(this);
                    zoomCombo.addMouseListener(this);
                    toolBar.add(zoomCombo);
                    JPanel spacer6 = new JPanel();
                    toolBar.add(spacer6);
                }
                if (hasTextSearchControls) {
                    searchField = new JTextField(searchText, 10);
                    searchField.setColumns(10);
                    // The document name set here routes this field's events in textValueChanged.
                    searchField.getDocument().addDocumentListener(this);
                    searchField.getDocument().putProperty("name", "tfSearchText");
                    searchField.addMouseListener(this);
                    toolBar.add(searchField);
                    searchButton = createToolButton(codeBase, tracker, 14, 15);
                    toolBar.add(searchButton);
                    searchField.addActionListener(this);
                    JPanel spacer6 = new JPanel();
                    toolBar.add(spacer6);
                }
                // Waits at most 10 seconds for all toolbar images; any that failed are only logged
                // by file name.
                tracker.waitForAll(10000);
                if (tracker.isErrorAny()) {
                    for (int i = 0; i < IMAGE_NAMES.length; i++) {
                        if (tracker.isErrorID(i) && logging)
                            System.out.println(new StringBuffer().append(localize("FnoF")).append(IMAGE_NAMES[i]).toString());
                    }
                }
                busyLabel = new JLabel("[.....]");
                toolBar.add(busyLabel);
                // Navigation stays off until a page is loaded and updatePageControls runs.
                disableNavigation();
                tipMap = new Hashtable(12);
                if(refreshButton != null)  tipMap.put(refreshButton, localize("refr"));
                tipMap.put(closeViewButton, localize("close"));
                tipMap.put(firstButton, localize("start"));
                tipMap.put(previousButton, localize("minus"));
                tipMap.put(nextPageButton, localize("plus"));
                tipMap.put(lastButton, localize("ende"));
                tipMap.put(pageBox.if_, localize("actp"));
                if(pageSetupButton != null) tipMap.put(pageSetupButton, localize("pageB"));
                if(printButton != null) tipMap.put(printButton, localize("printB"));
                if(exportButton != null) tipMap.put(exportButton, localize("exportB"));
                if(zoomCombo != null) tipMap.put(zoomCombo, localize("scaleCh"));
                if (hasTextSearchControls) {
                    tipMap.put(searchButton, localize("searchB"));
                    tipMap.put(searchField, localize("search"));
                }
                add(toolBar, c);
            }
            // A first view and tree are made before the container so previewFactory can be built
            // from both.
            currentView = new c(this);
            if (hasGroupTreeFlag) {
                    groupTree = new g();
                    groupTree.a(new String[0]);
                    groupTree.setForeground(Color.black);
                    groupTree.addMouseListener(this);
                    rootNode = new s(" ");
                    groupTree.if_(rootNode);
            }
            previewFactory = new f(groupTree, currentView);
            viewContainer = new n(this);
            viewContainer.a(localize("preview"), previewFactory, true);
            c.weightx = 1.0;
            c.weighty = 1.0;
            add(viewContainer, c);
            if (hasStatusBar) {
                c.weightx = 0.0;
                c.weighty = 0.0;
                add(statusLabel, c);
                statusLabel.setText(" ");
            }
            // Without any report source the toolbar is disabled and a message shown; otherwise the
            // page buttons are set for the current page.
            if (reportName == null && reportData == null) {
                setStatusText(localize("NoRN"), 0);
                disableControls();
            } else {
                updatePageControls();
            }
        } catch (Exception ex) {
            if (logging)
                ex.printStackTrace();
        }
        // Set even when building failed, so start() does not build again.
        initialized = true;
        validate();
    }

   /********************************************************************
    *  Build the group tree from the collected entries
    ********************************************************************/
    void loadGroupTree() {
        // Hands viewList to the current view and builds the nodes on the calling thread; the
        // worker started afterwards only names itself tree and clears loadingTree.
        if (hasGroupTreeFlag) {
            currentView().l = viewList;
            loadingTree = true;
            buildTree();
            startWorker();
        }
    }

   /********************************************************************
    *  Build tree
    ********************************************************************/
    private void buildTree() {
        // Entry 0 describes the root and must exist. Each later entry is placed by comparing its
        // level with the previous one: deeper nests under the previous node, equal follows it,
        // shallower first climbs one parent per level.
        s prevNode, parentNode;
        Vector menuItems = currentView().l;
        rootNode.f = ((TreeItem)menuItems.elementAt(0)).instance;
        int lastLevel = 0;
        prevNode = parentNode = rootNode;
        for(int i= 1; i < menuItems.size(); i++) {
            TreeItem menuItem = (TreeItem)menuItems.elementAt(i);
            // Empty labels become a single blank.
            if(menuItem.label.length() == 0)
                menuItem.label = " ";
            // Kind-3 entries use the lupe image for both icons.
            if(menuItem.kind == 3)
                tempNode = new s(menuItem.label, lupeImage, lupeImage);
            else
                tempNode = new s(menuItem.label);
            tempNode.a(i);
            tempNode.int_ = menuItem.level;
            tempNode.do_ = menuItem.kind;
            tempNode.f = menuItem.instance;
            tempNode.else_ = menuItem.param;
            tempNode.long_ = menuItem.label;
            // Levels 1, 2, 2, 1: the second entry nests under the first, the third follows the
            // second, and the fourth climbs one parent before being added after it.
            if(menuItem.level > lastLevel)
                groupTree.if__2(tempNode, parentNode);
            else if(menuItem.level != lastLevel) {
                while(lastLevel > menuItem.level ) {
                    parentNode = (s)parentNode.getParent();
                    prevNode = parentNode;
                    lastLevel --;
                }
                groupTree.a(tempNode, prevNode);
            } else
                groupTree.a(tempNode, prevNode);
            parentNode = tempNode;
            prevNode = tempNode;
            lastLevel = menuItem.level;
        }
        // The root label is taken from entry 0 only when viewContainer.for_() is 0.
        if (viewContainer.for_() == 0)
            rootNode.a(((TreeItem)menuItems.elementAt(0)).label);
        groupTree.new_();
        groupTree.a((s)null);
        groupTree.do_();
        // Clears the wait cursor that drill and tab code set on the view.
        currentView().setCursor(Cursor.getDefaultCursor());
    }

   /********************************************************************
    *  Apply selected range
    ********************************************************************/
    void applySelection() {
        // Acts only on a pending type-2 request from drillDown.
        if (requestType != 2)
            return;
        c view = currentView();
        view.setCursor(Cursor.getDefaultCursor());
        // With both bounds set, a p starting at selectionStart with height selectionEnd -
        // selectionStart is handed to the view, e.g. 120 to 180 gives 60, and the request is
        // cleared; otherwise the view's hit is cleared and the search position reset.
        if (selectionStart >= 0 && selectionEnd >= 0) {
            view.if_(new p(5,
                                           selectionStart,
                                           0,
                                           selectionEnd - selectionStart,
                                           2,
                                           view.J,
                                           null,
                                           0,
                                           0));
            requestType = 0;
        } else {
            view.if_(null);
            view.for_ = 0;
        }
    }

   /********************************************************************
    *  Drill down
    ********************************************************************/
    void drillDown(byte reqType, String reportName, int reportID, int top, int bottom, int page) {
        // The range is stored first so applySelection can read it.
        requestType = reqType;
        selectionStart = top;
        selectionEnd = bottom;
        // Type 2 applies the range at once when its page is shown, otherwise loads that page; a
        // top of -1 stops after storing the values.
        if (reqType == 2) {
            if (top == -1)
                return;
            if(getCurrentPageNumber() == page) {
                applySelection();
            } else
                showPage(page);
        } else if (reqType == 3) {
            // Type 3 reuses an existing tab for the report instance when one exists.
            String rptName = ((c)currentView()).d;
            c view = viewContainer.a(reportID, rptName);
            if(view != null) {
                switchView(view);
            } else {
                // A new tab gets its own tree, an empty viewList, a pending tree request and a
                // view built from drillNode, so a node must have been chosen before this call.
                g newTree = new g();
                newTree.a(new String[0]);
                newTree.setForeground(Color.black);
                newTree.addMouseListener(this);
                rootNode = new s(reportName);
                newTree.if_(rootNode);
                groupTree = newTree;
                viewList = new Vector();
                needsGroupTree = true;
                c newView = new c(this);
                newView.J = drillNode.else_;
                newView.d = currentView().d;
                // For a view with B set, its report name is appended to the request key.
                if(currentView.B && newView.d != null)
                    newView.J += (newView.d);
                newView.try_ = true;
                newView.K = drillNode.f;
                newView.t = 1;
                newView.int_ = 1;
                currentView = newView;
                newView.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                f factory = new f(newTree, newView);
                viewContainer.a(reportName, factory, true);
                viewContainer.a(newView, reportID);
                switchView(newView);

                // The request is kept on the new view as n, so later page loads, last-page
                // requests and printing of that tab reuse it.
                b req = buildParamRequest();
                String url = "type=3&instance=" + String.valueOf(drillNode.f) + drillNode.else_;
                req.if_.put("subreport", urlEncode(url));
                req.a += "&cmd=get_pg&page=";
                newView.n = req;
                currentMessage = null;
                command = new e(1, 1, this, currentView(), req, true);
                command.d_2 = 3;
                command.l = drillNode.f;
                // Runs on the calling thread, unlike showPage, which starts a new thread.
                command.run();
            }
        } else {
            System.out.println("\n\tERROR: drillDown-requesttype " + reqType);
        }
    }

   /********************************************************************
    *  Create a toolbar button
    ********************************************************************/
    private v createToolButton(URL codeBase, MediaTracker tracker, int n, int p) {
        // The images at indexes n and p go on the button and into the tracker with the indexes as
        // ids; the button is appended to toolBar, which must exist already.
        Image img;
        Image img2;
        v button = new v();
        button.addActionListener(this);
        button.addMouseListener(this);
        button.addMouseMotionListener(this);
        try {
            img = loadImage(codeBase, IMAGE_NAMES[n]);
            img2 = loadImage(codeBase, IMAGE_NAMES[p]);
            button.if_(img);
            button.a(img2);
            if(img != null)
                tracker.addImage(img, n);
            if(img2 != null)
                tracker.addImage(img2, p);
        } catch(Exception ex) {
            if (getLogging())
                ex.printStackTrace();
        }
        toolBar.add(button);
        return button;
    }

   /********************************************************************
    *  Load image
    ********************************************************************/
    private Image loadImage( URL codeBase, String fileName ) {
        // Tries, in order: the class resource read into memory, the class resource URL, the code
        // base URL, and a local file path when no URL can be formed.
        k imgTest = new k();
        URL urlTest= imgTest.getClass().getResource( fileName );
        // test for stream
        InputStream foo = imgTest.getClass().getResourceAsStream( fileName );
        if ( foo != null ) {
            try {
                ByteArrayOutputStream output = new ByteArrayOutputStream(5000);
                byte buf[] = new byte[5000];
                int cb;
                // Copies in 5000-byte chunks until read returns 0 or -1.
                do {
                    cb = foo.read( buf );
                    if ( cb > 0 )
                        output.write(buf, 0, cb);
                } while ( cb > 0 );
                foo.close();
                byte[] pict = output.toByteArray();
                return getToolkit().createImage( pict );
            } catch (Exception eaop) { /* ignore */ }
        }
        try {
            if(urlTest != null)
                return getToolkit().getImage(urlTest);
        } catch (Exception ex) { /* ignore */  }
        URL url = null;
        try {
            // With a null codeBase the relative name cannot form a URL, so the catch below tries
            // the file resourceDir plus the name.
            url = new URL(codeBase, fileName);
        } catch (MalformedURLException ex) {
            try {
                return getToolkit().getImage(resourceDir+fileName);
            } catch(Exception ee) {
                return createImage(1, 1);
            }
        }
        try {
            // the lookup result is not used; the image is loaded from the code base URL
            imgTest.getClass().getResource( url.getFile() );
            return getToolkit().getImage(url);
        } catch (Throwable ttt) {
            return getToolkit().getImage(url);
        }
    }

   /********************************************************************
    *  Specific message string; adjustment 1 centers the text, any
    *  other value aligns it left
    ********************************************************************/
    public void setStatusText(String message, int adjustment) {
        // null or empty text writes a single blank rather than an empty string, so the label keeps
        // a line of text.
        if(message == null || message.length() == 0) {
            statusLabel.setText(" ");
        } else {
            // Adjustment 1 centres the text; 0 and every other value left-align it.
            switch(adjustment) {
                case 1:
                    statusLabel.setHorizontalAlignment(JLabel.CENTER);
                break;
                default:
                    statusLabel.setHorizontalAlignment(JLabel.LEFT);
            }
            statusLabel.setText(message);
        }
    }

   /********************************************************************
    *  Start daemon thread
    ********************************************************************/
    private void startWorker() {
        // Each call makes a new daemon thread running run(); workerThread always points to the
        // latest one, and the daemon flag keeps it from holding the JVM open.
        workerThread = new Thread(this);
        workerThread.setDaemon(true);
        workerThread.start();
    }

   /********************************************************************
    *  daemon thread run
    ********************************************************************/
    public void run() {
        // The job is chosen from flags set before startWorker: blinking first, then loadingTree,
        // then pendingPagePrint, otherwise an export.
        if(blinking) {
            boolean blinker = true;
            Thread tmp;
            // With blinkCount 5 the status alternates blank, text, blank, text, blank at
            // one-second steps, ending blank after 5 seconds; with 1 it waits 4 seconds and blanks
            // once.
            for(int i=0; i < blinkCount; i++) {
                try {
                    tmp = Thread.currentThread();
                    tmp.sleep(blinkCount > 1 ? 1000 : 4000);
                }
                catch( InterruptedException ie ) {/** NOP **/}
                if( blinker  ) {
                    statusLabel.setText(" ");
                    blinker = false;
                } else {
                    statusLabel.setText(blinkText);
                    blinker = true;
                }
            }
            blinking = false;
        } else if(loadingTree) {
            workerThread.setName("tree");
            loadingTree = false;
        } else if (pendingPagePrint) {
            // The name page lets startPagePrint and printView() find a running page setup job.
            workerThread.setName("page");
            // pageFormat is replaced by what t.a returns for it, and the flag is cleared only
            // after that call.
            pageFormat = t.a(pageFormat);
            pendingPagePrint = false;
        } else {
            workerThread.setName("export");
            runExport();
        }
    }

   /********************************************************************
    *  Show tooltip
    ********************************************************************/
    public void showTip(String tip) {
        // Ignored while an error blinks so the error stays visible; tips are black and
        // left-aligned.
        if (blinking)
            return;
        statusLabel.setForeground(Color.black);
        currentTip = tip;
        setStatusText(tip, 0);
    }

   /********************************************************************
    *  Show error text
    ********************************************************************/
    void showError(String text) {
        // setStatusColor also beeps, so every error shown this way is audible.
        setStatusColor(Color.red);
        setStatusText(text, 1);
    }

   /********************************************************************
    *  Show error text rythmically
    ********************************************************************/
    void showBlinkingError(String text) {
        // Shows the text at once in red, centred, then lets the worker blink it five times.
        try {
            setStatusColor(Color.red);
            setStatusText(text, 1);
            blinkText = text;
            blinkCount = 5;
            blinking = true;
            startWorker();
        } catch(Exception bl) {
            bl.printStackTrace();
            if(logging)
                System.out.println(text);
        }
    }
    
   /********************************************************************
    *  Set status font color
    ********************************************************************/
    void setStatusColor(Color color) {
        // Every colour change goes with a beep.
        getToolkit().beep();
        statusLabel.setForeground(color);
    }

   /********************************************************************
    *  Applet start
    ********************************************************************/
    public void start() {
        // Builds the UI when init did not, then always requests page 1.
        if (!initialized) {
            buildUi();
        }
        showPage(1);
    }

   /********************************************************************
    *  Requests the group tree if one is pending
    ********************************************************************/
    void loadPendingGroupTree() {
        // Runs the tree command on the calling thread with busy set; the flag is cleared whether
        // or not a request was made.
        if (needsGroupTree) {
            command = new e(-10, 1, this, currentView(), buildGroupTreeRequest(), true);
            command.O = true;
            setBusy(true);
            command.run();
        }
        needsGroupTree = false;
    }

   /********************************************************************
    *  Push Tree entry
    ********************************************************************/
    protected void addTreeEntry(byte level, byte kind, int instance, String param, String label) {
        viewList.addElement(new TreeItem(level, kind, instance, param, label));
    }

   /********************************************************************
    *  Request parameters
    ********************************************************************/
    void startParameterPrompt(Object[] data, e cmd) {
        // data holds four slots per parameter. Stored values are kept when there is one per
        // parameter, otherwise replaced with the defaults from slot 2: 12 slots with 3 stored
        // values keep them, with 2 they are replaced.
        command = cmd;
        if(reportParams == null || reportParams.length != data.length/4) {
            reportParams = new String[data.length/4];
            for(int z = 0; z < data.length; z+=4) {
                reportParams[z/4] = (String)data[z+2];
            }
        }
        paramData = data;
        paramIndex = 0;
        buildParameterDialog();
    }

   /********************************************************************
    *  Request parameters
    ********************************************************************/
    private void buildParameterDialog() {
        // Rows are title, description, the value field with its type label, and Back/Next next to
        // OK/Cancel; updateParameterDisplay fills them for the current parameter.
        disableToolBar();
        try {
            paramDialog = i.a(this, localize("RePa"));
            placeDialog(paramDialog, 400, 200);
            paramDialog.setResizable(false);
            paramDialog.getContentPane().setLayout(new GridBagLayout());
            paramDialog.addWindowListener(this);
            GridBagConstraints c= new GridBagConstraints();
            c.gridx = 0;
            c.gridy = 0;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.weightx = 1;
            c.insets = new Insets(10, 10, 10, 10);
            paramTitleLabel = new JLabel();
            paramDialog.getContentPane().add(paramTitleLabel, c);
            c.gridx = 0;
            c.gridy = 1;
            c.weightx = 0;
            c.insets = new Insets(0, 10, 10, 10);
            paramDescLabel = new JLabel();
            paramDialog.getContentPane().add(paramDescLabel, c);
            JPanel texTml = new JPanel(new GridBagLayout());
            GridBagConstraints c1 = new GridBagConstraints();
            paramField = new JTextField();
            paramField.setEditable(true);
            paramTypeLabel = new JLabel();
            c1.gridwidth = GridBagConstraints.RELATIVE;
            c1.fill = GridBagConstraints.HORIZONTAL;
            c1.gridx = 1;
            c1.weightx = 100;
            texTml.add(paramField, c1);
            c1.weightx = 10;
            c1.insets = new Insets(0, 5, 0, 0);
            c1.gridx = 2;
            texTml.add(paramTypeLabel, c1);
            c.gridx = 0;
            c.gridy = 2;
            c.insets = new Insets(0, 10, 10, 0);
            paramDialog.getContentPane().add(texTml, c);
            JPanel panel0= new JPanel(new GridLayout(1,2,10,0));
            JPanel backNextPane = new JPanel(new GridLayout(1,2));
            backButton = new JButton(localize("Back"));
            backButton.addActionListener(this);
            backNextPane.add(backButton);
            nextButton = new JButton(localize("Next"));
            nextButton.addActionListener(this);
            backNextPane.add(nextButton);
            JPanel okCanPane = new JPanel(new GridLayout(1,2));
            paramOkButton = new JButton(localize("ok"));
            paramOkButton.addActionListener(this);
            okCanPane.add(paramOkButton);
            paramCancelButton = new JButton(localize("canc"));
            paramCancelButton.addActionListener(this);
            okCanPane.add(paramCancelButton);
            panel0.add(backNextPane);
            panel0.add(okCanPane);
            c.gridx = 0;
            c.gridy = 3;
            c.insets = new Insets(10, 10, 15, 10);
            paramDialog.getContentPane().add(panel0, c);
            updateParameterDisplay();
            paramDialog.show();
        } catch (Throwable ex) {
            // A failure re-enables the toolbar and shows the error blinking in the status line.
            enableComponent(toolBar);
            showBlinkingError(describeException(ex,false));
            ex.printStackTrace();
        }
    }

   /********************************************************************
    *  Request parameters
    ********************************************************************/
    private void updateParameterDisplay() {
        // Back is off at the first parameter and Next at the last, which sits at index length - 4.
        backButton.setEnabled( paramIndex != 0 ? true: false );
        nextButton.setEnabled(paramIndex != paramData.length-4 ? true : false);
        // Parameters are numbered from 1, e.g. index 8 is shown as 3. Parameter.
        paramTitleLabel.setText(new StringBuffer().append(Integer.toString(paramIndex/4 + 1))
                                                  .append(". Parameter:  ")
                                                  .append((String)paramData[paramIndex]).toString());
        paramDescLabel.setText((String)paramData[paramIndex+1]);
        int type = ((Integer)paramData[paramIndex+3]).intValue();
        // Codes 6 to 11 and 15 get the bracketed labels shown; any other code leaves a blank.
        switch( type ) {
            case 6:  paramTypeLabel.setText("[NUMBER]"); break;
            case 7:  paramTypeLabel.setText("[CURRENCY]"); break;
            case 8:  paramTypeLabel.setText("[BOOLEAN]"); break;
            case 9:  paramTypeLabel.setText("[DATE]"); break;
            case 10: paramTypeLabel.setText("[TIME]"); break;
            case 11: paramTypeLabel.setText("[STRING]"); break;
            case 15: paramTypeLabel.setText("[DATETIME]"); break;
            default: paramTypeLabel.setText(" ");
        }
        // A value the user already stored wins over the default in slot 2.
        String textField = reportParams[paramIndex/4];
        if(textField == null)
            textField = (String)paramData[paramIndex+2];
        paramField.setText(textField);
        // The caret goes to the end, or two characters after the first [, or just after the first
        // ( when there is no [; e.g. for [ab it lands at index 2.
        int dateFormatStarting = textField.indexOf('[');
        try {
            paramField.setCaretPosition(textField.length());
            if(dateFormatStarting != -1)
                paramField.setCaretPosition(dateFormatStarting + 2);
            else {
                int timeFormatStart = textField.indexOf('(');
                if(timeFormatStart != -1)
                    paramField.setCaretPosition(timeFormatStart + 1);
            }
        } catch(Exception cp) {  /** NOP **/ }
        validate();
        paramField.requestFocus();
        paramField.transferFocus();
        paramField.requestFocus();
    }

   /********************************************************************
    *  Export report into ReportDistribution supported file formats
    *
    *  @param format      Format for the returned file. Use the toXXX Constants
    *  @param exportFile  Destination file
    ********************************************************************/
    public void exportView(int format, File exportFile) {
        // Swallows every failure; the three-argument version has already shown a message for it.
        try {
            exportView(format, exportFile, false);
        } catch(Exception failure) { /** NOP **/ }
    }

   /********************************************************************
    *  Export report into ReportDistribution supported file formats
    *
    *  @param format      Format for the returned file. Use the toXXX Constants
    *  @param exportFile  Destination file
    *  @param exceptions  Enable exceptions
    ********************************************************************/
    public void exportView(int format, File exportFile, boolean exceptions) throws Exception {
        // busy is set before any check; runExport's finally block or the failure paths here clear
        // it.
        busy = true;
        try {
            if(exportingPossible) {
                // Maps a toXXX constant to a format text; toCSV and toCSVK both give csv with a
                // comma, and only the three HTML constants set exportLayout.
                switch (format) {
                    case toMSExcel: exportFormat = "xls"; break;
                    case toXML: exportFormat = "xml"; break;
                    case toCSV: exportFormat = "csv,"; break;
                    case toCSVK: exportFormat = "csv,"; break;
                    case toCSVS: exportFormat = "csv;"; break;
                    case toCSVD: exportFormat = "data"; break;
                    case toRTF: exportFormat = "rtf"; break;
                    case toPS: exportFormat = "ps"; break;
                    case toPS2: exportFormat = "ps (level 2)"; break;
                    case toPS3: exportFormat = "ps (level 3)"; break;
                    case toHTML: exportFormat = "htm"; exportLayout = null; break;
                    case toHTML_SINGLE_PAGE: exportFormat = "htm"; exportLayout ="single"; break;
                    case toHTML_CONCAT_PAGES: exportFormat = "htm"; exportLayout="concat"; break;
                    case toPDF: exportFormat = "pdf"; break;
                    default:
                        // Unsupported constants throw; the catch below rethrows only when
                        // exceptions is true.
                        IllegalArgumentException iae = new IllegalArgumentException("[JavaClient] Unsupported export format: " + format);
                        throw iae;
                }
                exportPath = exportFile.getPath();
                // No completion dialog follows, and the export runs on the calling thread, unlike
                // the dialog path, which uses the worker.
                silentExport = true;
                exportingPossible = false;
                disableComponent(exportButton);
                runExport();
            } else {
                // While another export is pending, a message is shown instead and busy is cleared.
                currentMessage = localize("ExpErr") + "  " + localize("ExpNotPos");
                busy = false;
                showMessage(null, localize("ExpErr"), localize("ExpNotPos"), false, false);
            }
        } catch(Exception ex) {
            currentMessage = "Export:  " +describeException(ex,false);
            busy = false;
            logThrowable(ex);
            if(exceptions)
                throw ex;
            showMessage(null, localize("ExpErr"), describeException(ex,true), false, false);
        }
    }

   /********************************************************************
    *  Check if current stream contains error message
    ********************************************************************/
    private boolean checkErrorResponse(byte[] content) {
        // A reply starting with the byte A followed by 244 is read as UTF-8 error text from offset
        // 5; it is logged, shown in red and in a message dialog, and true tells the caller to
        // stop. content needs at least two bytes.
        if(content[0] == 'A' && (content[1]&0xFF) == 244) {
            byte[] message = new byte[content.length - 6];
            System.arraycopy(content, 5, message, 0, content.length-7);
            try {
                String messageString = new String(message, "UTF8");
                if(logging)
                    System.out.println(" > "+messageString+" <");
                setStatusColor(Color.red);
                setStatusText(messageString, 0);
                showMessage(null, messageString, null, false, false);
                currentMessage = "Export:  " +messageString;
                busy = false;
            } catch(Exception encode) {
                busy = false;
                if(logging)
                    encode.printStackTrace();
            }
            return true;
        }
        return false;
    }

   /********************************************************************
    *  Read from stream until nBytes are read or end of stream reached
    *
    *  @param  in      Input stream
    *  @param  buf     Buffer for data
    *  @param  nBytes  Number of bytes to be read
    ********************************************************************/
    private int readFully( InputStream in, byte[] buf, int nBytes ) {
        // Returns 0 when all nBytes were read, -1 when the stream ended first (it is then closed),
        // and throws an unchecked exception when reading fails.
        int bytesRead;
        int offset = 0;
        try {
            // Short reads loop; asking for 4 bytes and getting 3 reads once more for the last
            // byte.
            while(nBytes > 0) {
                bytesRead = in.read(buf, offset, nBytes);
                if(bytesRead == -1) {
                    in.close();
                    return -1;
                }
                offset += bytesRead;
                nBytes -= bytesRead;
            }
        } catch (Exception exTem) {
            if(getLogging())
                exTem.printStackTrace();
            throw new RuntimeException(exTem.toString());
        }
        return nBytes;
    }

   /********************************************************************
    *  Write HTML stream into files
    *
    *  @param  filePath   Destination place for the files
    *  @param  inStream   Input stream
    ********************************************************************/
    private void writeHtmlFiles(String filePath, InputStream inStream) throws Exception {
        // The stream is a run of records: a 4-byte little-endian name length, the UTF-8 name, a
        // 4-byte little-endian content length and the content. A name length of -1 or the end of
        // the stream ends the loop.
        byte[] bytes = new byte[4];
        FileOutputStream out;
        int intSize = 0;
        while( readFully( inStream, bytes, 4 ) != -1 ) {
            // Little-endian: bytes 10 00 00 00 give 16. The top byte is not masked, so its sign
            // carries through, and ff ff ff ff reads as -1.
            intSize = (bytes[3]<<24)+((bytes[2]&0xFF)<<16)+((bytes[1]&0xFF)<<8)+(bytes[0]&0xFF);
            if ( intSize == -1 ) {//end
                inStream.close();
                break;
            }
            byte[] buffer = new byte[intSize];
            if (readFully( inStream, buffer, intSize ) == -1) { break; }
            String entryName = new String(buffer, "UTF8");
            String fileName = filePath+entryName;
            // An entry name that resolves outside the target directory, such as ../x.htm, aborts
            // the export with an IOException before any file is written for it.
            if(!isInsideDirectory(filePath, fileName))
                throw new IOException("Invalid export file name: " + entryName);
            if ( readFully( inStream, bytes, 4 ) == -1) { break; }
            intSize = (bytes[3]<<24)+((bytes[2]&0xFF)<<16)+((bytes[1]&0xFF)<<8)+(bytes[0]&0xFF);
            byte[] contentBuffer = new byte[intSize];
            if (readFully( inStream, contentBuffer, intSize ) == -1) { break; }
            // When i.a() is true the file is opened and written through q.
            if(i.a()) {
                out = q.a(fileName);
            } else {
                out = new FileOutputStream(fileName);
            }
            if(i.a()) 
                q.if__2();
            try {
                out.write(contentBuffer, 0, intSize);
                if(i.a())
                    q.do_();
            } finally {
                // The stream is closed even when writing fails.
                out.close();
            }
            out = null;
        }
    }

   /********************************************************************
    *  Tests whether a file path lies within the given directory
    ********************************************************************/
    private static boolean isInsideDirectory(String dirPath, String filePath) throws IOException {
        // An empty directory stands for the working directory. The appended separator makes /out
        // reject /outside/x, and canonical paths resolve .. before the prefix test.
        String base = new File(dirPath.length() == 0 ? "." : dirPath).getCanonicalPath();
        if(!base.endsWith(File.separator))
            base += File.separator;
        String target = new File(filePath).getCanonicalPath();
        return target.startsWith(base);
    }

   /********************************************************************
    *  Export worker
    ********************************************************************/
    private void runExport() {
        // Called by the worker thread for dialog exports and directly by exportView. With
        // reportData the pages come from getExportCount and getExportData; otherwise one URL
        // connection streams the whole result.
        FileOutputStream out = null;
        DataInputStream fileStream = null;
        try {
            if(i.a()) {
                q.do_();
            }
            File exportFile = new File(exportPath);
            String exportFileName = exportFile.getName();
            // A path with an empty file name exports nothing and goes straight to the finally
            // block.
            if ((exportFileName != null) && (exportFileName.compareTo("") != 0)) {
                // The base name is cut at its first dot, e.g. report.v2.htm gives report.
                int indexTemp = exportFileName.indexOf(".");
                if (indexTemp!=-1)
                    exportFileName = exportFileName.substring(0, indexTemp);
                // Maps dialog texts to server names: the csv variants to csv;, csv, and data, the
                // PostScript levels to ps2 and ps3; HTML formats get the base name appended, e.g.
                // htm and report give htmreport.
                String newExportFormat = exportFormat;
                if(newExportFormat.startsWith("csv (sem"))
                    newExportFormat = "csv;";
                else if(newExportFormat.startsWith("csv (com"))
                    newExportFormat = "csv,";
                else if(newExportFormat.startsWith("csv (data"))
                    newExportFormat = "data";
                else if(exportFormat.equals("ps (level 2)"))
                    newExportFormat = "ps2";
                else if(exportFormat.equals("ps (level 3)"))
                    newExportFormat = "ps3";
                else if(newExportFormat.equals("htm")) {
                    newExportFormat += exportFileName;
                    // A dialog export of plain htm clears the layout, while a programmatic one
                    // keeps the layout its constant set.
                    if(!silentExport)
                        exportLayout = null;
                }
                else if(newExportFormat.startsWith("htm (sing")) {
                    newExportFormat += exportFileName;
                    exportLayout="single";
                }
                else if(newExportFormat.startsWith("htm (con")) {
                    newExportFormat += exportFileName;
                    exportLayout="concat";
                }
                if (reportData != null) {
                    if(i.a())
                        q.do_();
                    // HTML output goes into the export file's folder as several files via
                    // writeHtmlFiles; other formats go into the single file at exportPath.
                    if(exportFormat.startsWith("htm")) {
                        String absoluteExportPath = exportFile.getAbsolutePath();
                        // The folder is everything up to the last separator, e.g.
                        // /tmp/out/report.htm gives /tmp/out/.
                        int lastSlashPosition = absoluteExportPath.lastIndexOf(File.separator) + 1;
                        if (lastSlashPosition == 0) 
                            lastSlashPosition = absoluteExportPath.lastIndexOf(exportFileName);
                        String exportPathWithoutFileName = absoluteExportPath.substring(0, lastSlashPosition);
                        // The data source receives the whole export request as its report name
                        // before the page count is read.
                        reportData.setReportName( buildExportRequest(newExportFormat).do_() );
                        int count = reportData.getExportCount(newExportFormat);
                        for (int page=1; page<=count; page++) {
                            byte[] data = reportData.getExportData(newExportFormat, page);
                            ByteArrayInputStream baStream = new ByteArrayInputStream(data);
                            writeHtmlFiles(exportPathWithoutFileName, baStream);
                        }

                    } else {
                        if(i.a())
                            out = q.a(exportPath);
                        else
                            out = new FileOutputStream(exportPath);
                        reportData.setReportName( buildExportRequest(newExportFormat).do_() );
                        byte[] result = null;
                        int count = reportData.getExportCount(newExportFormat);
                        for (int page=1; page<=count; page++) {
                            // Each page sets the request plus &page=n before its data is fetched,
                            // and the bytes are appended in page order.
                            reportData.setReportName(new StringBuffer()
                                                            .append(buildExportRequest(newExportFormat).do_())
                                                            .append("&page=").append(page).toString());
                            result = reportData.getExportData(newExportFormat, page);
                            out.write(result, 0, result.length);
                            result = null;
                        }
                    }
                } else {
                    b req = buildExportRequest(newExportFormat);
                    // Over HTTP the request's a field is the URL, and req.a(urlCon) is applied
                    // before connecting.
                    URL urlPath = new URL( req.a );
                    URLConnection urlCon = urlPath.openConnection();
                    urlCon.setDoInput(true);
                    req.a(urlCon);
                    urlCon.connect();
                    fileStream = new DataInputStream(urlCon.getInputStream());
                    if(!exportFormat.startsWith("htm")) {
                        // The first read of up to 512 bytes is checked for an error reply before
                        // the output file is created, so an error reply leaves no file behind; an
                        // empty reply reads -1 and writes nothing.
                        byte buffer[] = new byte[512];
                        int count = fileStream.read(buffer);
                        if(checkErrorResponse(buffer)) {
                            fileStream.close();
                            return;
                        }
                        if(i.a()) {
                            out = q.a(exportPath);
                        } else {
                            out = new FileOutputStream(exportPath);
                        }
                        // Copies until read returns -1.
                        while(count >= 0) {
                            if(i.a())
                                q.if__2();
                            out.write(buffer, 0, count);
                            count = fileStream.read(buffer);
                        }
                    } else {
                        if(i.a())
                            q.do_();
                        String absoluteExportPath = exportFile.getAbsolutePath();
                        int lastSlashPosition = absoluteExportPath.lastIndexOf(File.separator) + 1;
                        if (lastSlashPosition == 0) 
                            lastSlashPosition = absoluteExportPath.lastIndexOf(exportFileName);
                        String exportPathWithoutFileName = absoluteExportPath.substring(0, lastSlashPosition);
                        // mark(150) lets the first 120 bytes be checked for an error reply and
                        // then reset, so writeHtmlFiles still reads the stream from its start.
                        BufferedInputStream bInputStream = new BufferedInputStream(fileStream, 2048);
                        bInputStream.mark(150);
                        byte bytes[] = new byte[120];
                        bInputStream.read(bytes, 0, bytes.length);
                        if(checkErrorResponse(bytes)) {
                            bInputStream.close();
                            fileStream.close();
                            return;
                        }
                        bInputStream.reset();
                        writeHtmlFiles(exportPathWithoutFileName, bInputStream);
                    }
                    fileStream.close();
                }
                // The stream is flushed and closed here on success and set to null, so the finally
                // block does not close it again.
                if(out!=null) {
                    if(i.a()) {
                        q.do_();
                    }
                    out.flush();
                    if(i.a()) {
                        q.do_();
                    }
                    out.close();
                    out = null;
                }
                // Dialog exports end with a completion dialog; its OK button clears busy.
                if(!silentExport) {
                    disableToolBar();
                    try {
                        Toolkit.getDefaultToolkit().beep();
                        exportDoneDialog = i.a(this, "Information");
                        exportDoneDialog.setResizable(false);
                        exportDoneDialog.addWindowListener(this);
                        placeDialog(exportDoneDialog, 250, 150);
                        exportDoneDialog.getContentPane().setLayout(new GridBagLayout());
                        GridBagConstraints c2 = new GridBagConstraints();
                        c2.gridx = 0;
                        c2.gridy = 0;
                        c2.fill = GridBagConstraints.NONE;
                        c2.insets = new Insets(15,0,0,0);
                        JLabel messageLabel = new JLabel(localize("ExpEnd"));
                        messageLabel.setHorizontalAlignment(JLabel.CENTER);
                        exportDoneDialog.getContentPane().add(messageLabel, c2);
                        c2.fill = GridBagConstraints.HORIZONTAL;
                        c2.gridy = 1;
                        c2.insets = new Insets(35,50,0,50);
                        exportDoneOk = new JButton(localize("ok"));
                        exportDoneOk.addActionListener(this);
                        exportDoneDialog.getContentPane().add(exportDoneOk, c2);
                        exportDoneDialog.show();
                    } catch (Throwable ex) {
                        enableComponent(toolBar);
                        showBlinkingError(describeException(ex,false));
                        ex.printStackTrace();
                    }
                }
            }
        } catch (Throwable ex) {
            // Any failure is shown in red in the status line, logged, kept as the current message
            // and shown with a full stack trace.
            setStatusColor(Color.red);
            setStatusText(describeException(ex,false), 0);
            logThrowable(ex);
            currentMessage = "Export:  " + describeException(ex,false);
            showMessage(null, localize("ExpErr"), describeException(ex,true), false, false);
        } finally {
            // Whatever happened, export is allowed again, the export button enabled, busy cleared
            // and both streams closed.
            exportingPossible = true;
            enableComponent(exportButton);
            busy = false;
            if(out != null) {
                try { out.close(); } catch(IOException ioe) { /* ignore */ }
            }
            if(fileStream != null) {
                try { fileStream.close(); } catch(IOException ioe) { /* ignore */ }
            }
        }
    }

   /********************************************************************
    *  Open export options dialog
    ********************************************************************/
    public void exportReport() {
        if(tooltip != null && tooltip.a) {
            tooltip.a();
            tooltip = null;
        }
        // While an export is pending, the button is disabled and a blinking error shown instead of
        // opening a second dialog.
        if(!exportingPossible) {
            if( (exportButton != null) && (exportButton.isEnabled()) )
                exportButton.disable();
            showBlinkingError(localize("ExpErr") + localize("ExpNotPos"));
            return;
        }
        // Blocks further exports until the dialog is cancelled or the export ends.
        exportingPossible = false;
        if (exportButton != null)                
            exportButton.disable();
        disableToolBar();
        try {
            exportDialog = i.a(this, localize("LabExp"));
            exportDialog.addWindowListener(this);
            placeDialog( exportDialog, 350,  250);
            exportDialog.setResizable(false);
            GridBagLayout g = new GridBagLayout();
            exportDialog.getContentPane().setLayout(g);
            exportFormatCombo = new JComboBox();
            exportFormatCombo.addItemListener(this);
            exportFormatCombo.setSize(20,100);
            // Item texts must match what runExport and the browse filter look for once the dot is
            // removed, e.g. csv (semicolon separated) starts with csv (sem.
            exportFormatCombo.addItem(".pdf");
            exportFormatCombo.addItem(".ps");
            exportFormatCombo.addItem(".ps (level 2)");
            exportFormatCombo.addItem(".ps (level 3)");
            exportFormatCombo.addItem(".rtf");
            exportFormatCombo.addItem(".htm");
            exportFormatCombo.addItem(".htm (single page)");
            exportFormatCombo.addItem(".htm (concatenated pages)");
            exportFormatCombo.addItem(".csv (comma separated)");
            exportFormatCombo.addItem(".csv (semicolon separated)");
            exportFormatCombo.addItem(".csv (data only)");
            exportFormatCombo.addItem(".xls");
            exportFormatCombo.addItem(".xml");

            // Preselects the previous format, which is pdf after a cancel.
            exportFormatCombo.setSelectedItem("."+exportFormat);
            savePathField = new JTextField();
            savePathField.getDocument().addDocumentListener(this);
            // The name lets textValueChanged recognise this document, which it ignores.
            savePathField.getDocument().putProperty("name", "saveAs");
            savePathField.addMouseListener(this);
            savePathField.setSize(20,100);
            savePathField.addActionListener(this);

            GridBagConstraints c = new GridBagConstraints();
            c.gridx = 0;
            c.gridy = 0;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.insets = new Insets(0,20,0,0);
            exportFormatLabel = new JLabel(localize("ExpForm"));
            exportFormatLabel.setHorizontalAlignment(JLabel.LEFT);
            exportDialog.getContentPane().add(exportFormatLabel, c);

            GridBagConstraints c1 = new GridBagConstraints();
            c1.gridx = 0;
            c1.gridy = 1;
            c1.fill = GridBagConstraints.HORIZONTAL;
            c1.insets = new Insets(0,20,0,0);
            exportDialog.getContentPane().add(exportFormatCombo, c1);

            GridBagConstraints c2 = new GridBagConstraints();
            c2.gridx = 0;
            c2.gridy = 2;
            c2.fill = GridBagConstraints.HORIZONTAL;
            c2.insets = new Insets(15,20,0,20);
            savePathLabel = new JLabel(localize("SaAs"));
            savePathLabel.setHorizontalAlignment(JLabel.LEFT);
            exportDialog.getContentPane().add(savePathLabel, c2);

            GridBagConstraints c3 = new GridBagConstraints();
            c3.gridx = 0;
            c3.gridy = 3;
            c3.weightx = 0.5;
            c3.insets = new Insets(0,20,0,0);
            c3.fill = GridBagConstraints.HORIZONTAL;
            exportDialog.getContentPane().add(savePathField, c3);

            GridBagConstraints c4 = new GridBagConstraints();
            c4.gridx = 1;
            c4.gridy = 3;
            c4.insets = new Insets(0,10,0,20);
            c4.fill = GridBagConstraints.HORIZONTAL;

            browseButton = new JButton(localize("Search"));
            browseButton.addActionListener(this);
            exportDialog.getContentPane().add(browseButton, c4);

            GridBagConstraints c5 = new GridBagConstraints();
            c5.gridx = 0;
            c5.gridy = 4;
            c5.insets = new Insets(40,150,0,0);
            c5.fill = GridBagConstraints.HORIZONTAL;
            exportOkButton = new JButton(localize("ok"));
            exportOkButton.addActionListener(this);
            exportDialog.getContentPane().add(exportOkButton, c5);

            GridBagConstraints c6 = new GridBagConstraints();
            c6.gridx = 1;
            c6.gridy = 4;
            c6.insets = new Insets(40,10,0,20);
            c6.fill = GridBagConstraints.HORIZONTAL;
            exportCancelButton = new JButton(localize("canc"));
            exportCancelButton.addActionListener(this);
            exportDialog.getContentPane().add(exportCancelButton, c6);

            exportDialog.show();
        } catch (Throwable ex) {
            enableComponent(toolBar);
            exportingPossible = true;
            enableComponent(exportButton);
            showBlinkingError(describeException(ex,false));
            ex.printStackTrace();
        }
    }

   /********************************************************************
    *  Paints the image of the current page
    ********************************************************************/
    public void printAll(Graphics g) {
        // Draws the view's image; with a clip, the area from (0,0) to (view.c, view.do_) of the
        // image is scaled into the clip bounds.
        c view = currentView();
        if (view.new_ == null) {
            System.out.println("image == null !");
            return;
        }
        Shape clip = g.getClip();
        if (clip == null)
            g.drawImage(view.new_, 0,0, this);
        else {
            g.drawImage(view.new_,
                                        clip.getBounds().x,
                                        clip.getBounds().y,
                                        clip.getBounds().width,
                                        clip.getBounds().height,
                                        0,
                                        0,
                                        view.c,
                                        view.do_,
                                        this);
        }
    }

   /********************************************************************
    *  Prints all pages
    ********************************************************************/
    private void printAllPages(boolean showMessage) {
        busy = true;
        // A count of -1, when it could not be fetched, falls back to printing page 1 only.
        int pages = fetchPageCount();
        if(pages == -1)
            pages = 1;
        printView(1, pages, showMessage);
    }

   /********************************************************************
    *  Handles user requests
    ********************************************************************/
    public void printView(PrinterJob printJob) {
        // Builds a command for pages 1 to the count without a view and passes it to t.if_ on the
        // calling thread; any failure is logged and shown as a message.
        int pages = fetchPageCount();
        if(pages == -1)
            pages = 1;
        busy = true;
        currentMessage = null;
        command = new e(1, pages, this, null, buildPageRequest(), false);
        command.n = null;
        t printer = new t(printJob);
        printer.if_ = false;
        try {
            printer.if_(reportName, command, 1, pages, false);
        } catch(Throwable pe) {
            logThrowable(pe);
            showMessage(null, null, pe.toString(), false, false);
        }
    }

   /********************************************************************
    *  Handles user requests
    ********************************************************************/
    public void printView(PrintJob printJob) {
        int pages = fetchPageCount();
        if(pages == -1)
            pages = 1;
        // A count of -1 falls back to page 1, as in printAllPages.
        printView(1, pages, printJob);
    }

   /********************************************************************
    *  Handles user requests
    ********************************************************************/
    public void printView(int fromPage, int toPage, PrintJob printJob) {
        printJob.hashCode();
        // The command carries the PrintJob in its n field and runs on a new thread, so this call
        // returns before printing ends.
        busy = true;
        currentMessage = null;
        command = new e(fromPage, toPage, this, null, buildPageRequest(), false);
        command.n = printJob;
        new Thread(command).start();
    }

   /********************************************************************
    *  Handles user requests
    ********************************************************************/
    public Printable getPrintable() {
        // Returns null when t.a throws; the failure is logged and shown.
        Printable printable = null;
        int pages = fetchPageCount();
        if (pages == -1)
            pages = 1;
        busy = true;
        currentMessage = null;
        command = new e(1, pages, this, null, buildPageRequest(), false);
        command.n = null;
        t p = new t((PrinterJob)null);
        p.if_ = false;
        try {
            printable = p.a(reportName, command, 1, pages, false);
        } catch (Throwable pe) {
            logThrowable(pe);
            showMessage(null, null, pe.toString(), false, false);
        }
        return printable;
    }

   /********************************************************************
    *  Handles user requests
    ********************************************************************/
    public void printView(int fromPage, int toPage, boolean showMessage) {
        busy = true;
        currentMessage = null;
        // A tab with try_ set prints from its stored request; other tabs build a fresh page
        // request.
        if(currentView != null && currentView.try_)
            command = new e(fromPage, toPage, this, null, currentView.n, false);
        else
            command = new e(fromPage, toPage, this, null, buildPageRequest(), false);
        command.char_ = showMessage;
        // Fields are not matched by letter: A goes to o, B to k, E to G, C to B, D to f, F to
        // else_ and G to b.
        command.o = printOptionA;
        command.k = printOptionB;
        command.G = printOptionE;
        command.B = printOptionC;
        command.f = printOptionD;
        command.else_ = printOptionF;
        command.b = printOptionG;
        // Printing runs on its own thread.
        new Thread(command).start();
    }

   /********************************************************************
    *  Handles user requests
    ********************************************************************/
    public void printView(boolean showMessage) {
        // true takes the dialog path of printView(); false prints all pages at once and passes
        // false on as the command's char_ flag.
        if (showMessage)
            printView();
        else
            printAllPages(showMessage);        
    }

   /********************************************************************
    *  Create a page format and let the worker thread process it
    ********************************************************************/
    private void startPagePrint() {
        try {
            // test for a running "page" thread
            if (workerThread != null && Thread.activeCount() > 0)
            {
                // Thread.enumerate fills at most arraySize slots and leaves unused ones null,
                // hence the null check.
                int arraySize = Thread.activeCount();
                Thread[] tarr = new Thread[arraySize];
                Thread.enumerate(tarr);
                for (int i=0; i<arraySize; i++) {
                    if (tarr[i] != null && tarr[i].getName().equals("page"))
                        return;
                }
            }
            // reset Printer X0/Y0
            setPrinterX0Y0(0,0);
            if (pageFormat == null) { 
                // The first page format is built from the print options; later calls reuse the one
                // the worker produced until refreshReport clears it.
                pageFormat = t.a(printOptionD, printOptionC, printOptionA, printOptionB, printOptionE, printOptionF);
            }
            // The flag must be set before startWorker so run() picks the page job.
            pendingPagePrint = true;
            startWorker();
        } 
        catch (Exception ex) 
        {
            // A failure clears the page format so the next attempt starts from the options again.
            pageFormat = null;
        }
    }

   /********************************************************************
    *  Open print options dialog
    ********************************************************************/
    public void printView() {
        if(!printingPossible) {
            showBlinkingError(localize("PriNo"));
            return;
        }
        // When i.try_() is true there is no dialog: all pages print at once unless a page setup
        // thread is running.
        if(i.try_()) {
            // test for a running "page" thread
            if(workerThread != null && Thread.activeCount() > 0)
            {
                int arraySize = Thread.activeCount();
                Thread[] tarr = new Thread[arraySize];
                Thread.enumerate(tarr);
                for (int i=0; i < arraySize; i++) {
                    if (tarr[i] != null && tarr[i].getName().equals("page"))
                        return;
                }
            }
            // print report without any questions
            printAllPages(true);
            return;
        }
        disableToolBar();
        try {
            // The range starts at 1 to 1 each time the dialog opens.
            toPage = 1;
            fromPage = 1;
            printDialog = i.a(this, localize("PrOp"));

            placeDialog(printDialog, 304,200);
            printDialog.setResizable(false);
            printDialog.addWindowListener(this);
            GridBagLayout g = new GridBagLayout();
            printDialog.getContentPane().setLayout(g);
            rangeGroup = new CheckboxGroup();

            final int SPACER = 12;
            // The three boxes share rangeGroup, so choosing one clears the others;
            // itemStateChanged enables the number fields only for the range box.
            allPagesBox = new Checkbox(localize("all"), rangeGroup, true);
            allPagesBox.addItemListener(this);
            GridBagConstraints c = new GridBagConstraints();
            c.gridx = 0;
            c.gridy = 0;
            c.weightx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.insets = new Insets(8,SPACER,7,7);
            printDialog.getContentPane().add(allPagesBox, c);
            rangeBox = new Checkbox(new StringBuffer().append(localize("from")).append(":").toString(), rangeGroup, false);
            rangeBox.addItemListener(this);
            GridBagConstraints c1 = new GridBagConstraints();
            c1.gridx = 0;
            c1.gridy = 1;
            c1.weightx = 1;
            c1.fill = GridBagConstraints.HORIZONTAL;
            c1.insets = new Insets(0,SPACER,7,7);
            printDialog.getContentPane().add(rangeBox, c1);
            currentPageBox = new Checkbox(localize("curr"), rangeGroup, false);
            currentPageBox.addItemListener(this);
            GridBagConstraints c2 = new GridBagConstraints();
            c2.gridx = 0;
            c2.gridy = 3;
            c2.weightx = 1;
            c2.fill = GridBagConstraints.HORIZONTAL;
            c2.insets = new Insets(0,SPACER,7,7);
            printDialog.getContentPane().add(currentPageBox, c2);
            JPanel buttonPane = new JPanel();
            GridBagConstraints c4 = new GridBagConstraints();
            c4.gridx = 0;
            c4.gridy = 4;
            c4.gridwidth = 6;
            c4.weightx = 1;
            c4.fill = GridBagConstraints.HORIZONTAL;
            printDialog.getContentPane().add(buttonPane, c4);
            buttonPane.setLayout(new GridBagLayout());
            GridBagConstraints c5 = new GridBagConstraints();
            c5.gridx = 1;
            c5.weightx = 1;
            JPanel fillerPane = new JPanel();
            buttonPane.add(fillerPane, c5);
            printOkButton = new JButton(localize("ok"));
            printOkButton.addActionListener(this);
            GridBagConstraints c6 = new GridBagConstraints();
            c6.gridx = 2;
            c6.weightx = 0.5;
            c6.fill = GridBagConstraints.HORIZONTAL;
            c6.insets = new Insets(0,0,0,7);
            buttonPane.add(printOkButton, c6);
            printCancelButton = new JButton(localize("canc"));
            printCancelButton.addActionListener(this);
            GridBagConstraints c7 = new GridBagConstraints();
            c7.gridx = 4;
            c7.weightx = 0.35;
            c7.fill = GridBagConstraints.HORIZONTAL;
            c7.insets = new Insets(0,0,2,6);
            buttonPane.add(printCancelButton, c7);
            // Both fields start disabled because all pages is preselected.
            fromField = new JTextField(Integer.toString(fromPage));
            fromField.getDocument().addDocumentListener(this);
            fromField.getDocument().putProperty("name", "fromTF");
            fromField.setEnabled(false);
            GridBagConstraints c8 = new GridBagConstraints();
            c8.gridx = 2;
            c8.gridy = 1;
            c8.weightx = 1;
            c8.fill = GridBagConstraints.HORIZONTAL;
            c8.insets = new Insets(0,0,7,7);
            printDialog.getContentPane().add(fromField, c8);
            toLabel = new JLabel(new StringBuffer().append(localize("to_Label")).append(":").toString(),  JLabel.CENTER);
            GridBagConstraints c9 = new GridBagConstraints();
            c9.gridx = 4;
            c9.gridy = 1;
            c9.weightx = 1;
            c9.fill = GridBagConstraints.HORIZONTAL;
            c9.insets = new Insets(0,0,7,8);
            printDialog.getContentPane().add(toLabel, c9);
            toField = new JTextField(Integer.toString(toPage));
            toField.getDocument().addDocumentListener(this);
            toField.getDocument().putProperty("name", "toTF");
            toField.setEnabled(false);
            GridBagConstraints c10 = new GridBagConstraints();
            c10.gridx = 5;
            c10.gridy = 1;
            c10.weightx = 0.80;
            c10.fill = GridBagConstraints.HORIZONTAL;
            c10.insets = new Insets(0,0,7,7);
            printDialog.getContentPane().add(toField, c10);
            printDialog.addNotify();
            printDialog.doLayout();
            try {
                Thread.sleep(500);
            } catch(Exception ie) {/**/}
            printDialog.show();
        } catch(Throwable ex) {
            enableComponent(toolBar);
            showBlinkingError(describeException(ex,false));
            ex.printStackTrace();
        }
    }

   /********************************************************************
    * Build basic request object.
    ********************************************************************/
    private b buildBaseRequest() {
        // Without a report name a data source gets an empty name, while having no source at all
        // throws.
        if (reportName == null) {
            if(reportData == null)
                throw new RuntimeException("[JavaClient] " + localize("NoRN"));
            else
                reportName = "";
        }
        String url = "";
        // Viewer values are appended with ? or & depending on whether the name already has a
        // query, e.g. r.rpt becomes r.rpt?viewer=java&vfmt=encp followed by &vgen=.
        if(reportName.indexOf('?') == -1) {
            url = reportName + "?viewer=java&vfmt=encp";
        } else {
            url = reportName + "&viewer=java&vfmt=encp";
        }
        url += ("&vgen="+generationTime);
        b req = new b(url);
        // A view with a d value sends it as subreport_onDemand.
        if(currentView().d != null) {
            req.if_.put("subreport_onDemand", currentView().d);
        }
        if (!selectionFormula.equals(""))
            req.if_.put("sf", selectionFormula);
        if (appletMode) {
            try {
                new URL(url);
            } catch (Exception ex) {
                try {
                    req.a = url;
                } catch (Exception ex1) { /** NOP **/ }
            }
        }
        return req;
    }

   /********************************************************************
    * Build request and add prompt values if required.
    ********************************************************************/
    private b buildParamRequest() {
        // Named prompts go in as prompt<name> and positional ones as prompt0, prompt1 and so on; a
        // null positional value becomes an empty string in both arrays.
        b req = buildBaseRequest();
        String[][] sOPP = null;
        if (extraPrompts != null && extraPrompts.size() > 0) {
            sOPP = new String[extraPrompts.size()][2];
            Enumeration enurmen = extraPrompts.propertyNames();
            int i = 0;
            while (enurmen.hasMoreElements()) {
                String eleemente = (String)enurmen.nextElement();
                sOPP[i][0] = eleemente;
                String s1 = extraPrompts.getProperty(eleemente, null);
                if (s1 == null)
                    sOPP[i][1] = "";
                else
                    sOPP[i][1] = urlEncode(s1);
                i = i + 1;
            }
        }
        // Encodings are rebuilt when the cache was dropped or its length no longer matches, e.g.
        // after a new array was set.
        if(encodedParams == null || encodedParams.length != reportParams.length) {
            encodedParams = new String[reportParams.length];
            for(int i = 0; i < reportParams.length; i++) {
                if(reportParams[i] == null ) {
                    reportParams[i] = "";
                    encodedParams[i] = "";
                } else {
                    encodedParams[i] = urlEncode(reportParams[i]);
                }
            }
        }
        if (sOPP != null) {
            for (int i = 0; i < sOPP.length; i++) {
                req.if_.put("prompt" + sOPP[i][0], sOPP[i][1]);
            }
        }
        for(int i = 0; i < reportParams.length; i++) {
            req.if_.put("prompt"+i, encodedParams[i]);
        }
        return req;
    }

   /********************************************************************
    * Build page request.
    ********************************************************************/
    private b buildPageRequest() {
        b req = buildParamRequest();
        // The URL ends with &page= and no number; promptOnRefresh=1 is added only while
        // promptOnRefresh is on and cancelRequested is still false.
        req.a += (cancelRequested || !promptOnRefresh ? "" : "&promptOnRefresh=1") + "&cmd=get_pg&page=";
        return req;
    }

   /********************************************************************
    * Build refresh request.
    ********************************************************************/
    private b buildRefreshRequest() {
        if(promptOnRefresh) { // drop the named prompt values
            extraPrompts = null;
        }
        b req = buildParamRequest();
        // The flag is always sent on refresh, as 1 or 0.
        if (promptOnRefresh) {
            req.a += "&promptOnRefresh=1";
        } else {
            req.a += "&promptOnRefresh=0";
        }
        req.a += "&cmd=rfsh&page=";
        return req;
    }

   /********************************************************************
    * Build group tree request.
    ********************************************************************/
    private b buildGroupTreeRequest() {
        b req = buildParamRequest();
        req.a += "&cmd=get_grouptree";
        // Outside the first tab and when B is clear, a subreport key is built from drillNode, or
        // from the view's J and K when there is none, and drillNode is consumed. Node 7 with &n=x
        // gives type=3&instance=7&n=x.
        if(!((c)viewContainer.a().elementAt(0)).equals(currentView())) {
            if(!currentView().B) {
                String rptName =  currentView().J;
                String drillInstance = String.valueOf(currentView().K);
                if(drillNode != null) {
                    rptName = String.valueOf(drillNode.else_);
                    drillInstance = String.valueOf(drillNode.f);
                }
                String temp = "type=3&instance=" + drillInstance + rptName;
                drillNode = null;
                req.if_.put("subreport", urlEncode(temp));
            }
        }
        return req;
    }

   /********************************************************************
    * Build last page request.
    ********************************************************************/
    private b buildLastPageRequest() {
        // A tab with try_ set copies its stored request through n.a() and replaces everything
        // after &cmd=, e.g. ...&cmd=get_pg&page= becomes ...&cmd=get_lpg.
        if(currentView.try_) {
            b req = currentView.n.a();
            int cursor = req.a.indexOf("&cmd=");
            req.a = req.a.substring(0, cursor + 5);
            req.a += "get_lpg";
            return req;
        }
        b req = buildParamRequest();
        req.a += "&cmd=get_lpg";
        return req;
    }

   /********************************************************************
    * Build request for exports.
    ********************************************************************/
    private b buildExportRequest(String format) {
        b req = buildParamRequest();
        req.a += "&cmd=export";
        req.if_.put("export_fmt", urlEncode(format));
        if (exportLayout != null)
            req.if_.put("layout", exportLayout);
        // In a tab with try_ set, the first tree item's instance and parameters identify the
        // subreport, so the view's l list must be filled.
        if (currentView().try_ ) {
            TreeItem ti = (TreeItem)currentView().l.elementAt(0);
            String temp = "type=3&instance=" + ti.instance + ti.param;
            req.if_.put("subreport", urlEncode(temp));
        }
        return req;
    }

   /********************************************************************
    * Adds a VetoableChangeListener.
    ********************************************************************/
    public void addVetoableChangeListener(VetoableChangeListener listener) {
        // The same listener can be added twice and is then called twice.
        if(vetoListeners == null)
            vetoListeners = new Vector();
        vetoListeners.addElement(listener);
    }

   /********************************************************************
    * Removes a VetoableChangeListener.
    ********************************************************************/
    public void removeVetoableChangeListener(VetoableChangeListener listener) {
        if(vetoListeners != null)
            vetoListeners.removeElement(listener);
    }

   /********************************************************************
    * Notifies listeners of the property change.
    ********************************************************************/
    protected void fireVetoableChange(String name, Object oVal, Object nVal) throws PropertyVetoException {
        if(vetoListeners != null && vetoListeners.size() > 0) {
            // Listeners run on a copy of the list so they may add or remove listeners during the
            // call; the first veto stops the rest and reaches the setter, which then leaves its
            // field unchanged.
            Vector temp = (Vector)vetoListeners.clone();
            PropertyChangeEvent event = new PropertyChangeEvent(this, name, oVal, nVal);
            int size = temp.size();
            for(int i=0; i < size ; i++)
                ((VetoableChangeListener)temp.elementAt(i)).vetoableChange(event);
            return;
        }
    }

   /********************************************************************
    * Format a message
    ********************************************************************/
    String formatMessage(String key, Object o1, Object o2) {
        // Arguments become strings first, so null prints as null; the pattern Page {0} of {1} with
        // 3 and 9 gives Page 3 of 9, and a missing key is used as the pattern itself.
        messageArgs[0] = String.valueOf(o1);
        messageArgs[1] = String.valueOf(o2);
        try {
            if(bundle == null)
                setLanguage(null);
            key = bundle.getString(key);
        } catch(Exception ex) { /* ignore */ }
        return MessageFormat.format(key, messageArgs);
    }

   /********************************************************************
    * Get locale-specific message, keyed by param key
    ********************************************************************/
    String localize(String key) {
        // A missing key or bundle returns the key itself, e.g. ok when no text for ok is found.
        try {
            if(bundle == null)
                setLanguage(null);
            key = bundle.getString(key);
        } catch(Exception ex) { /* ignore */ }
        return key;
    }

    public void setLogging(boolean status) {
        logging = status;
    }

    public boolean getLogging() {
        return logging;
    }

    void logThrowable(Object ex) {
        // Throwables print their stack trace; anything else prints through toString.
        if(!logging)
            return;
        if(ex instanceof Throwable)
            ((Throwable)ex).printStackTrace();
        else
            System.out.println(ex);
    }

   /********************************************************************
    * Returns the two-letter code for the language to be used
    ********************************************************************/
    public String getLanguage() {
       return language;
    }

   /********************************************************************
    * Sets messages language, derived from java.util.Locale
    ********************************************************************/
    public void setLocale(Locale locale) {
       // A veto for the locale's language falls back to en, and a second veto is ignored.
       try {
           setLanguage(locale.getLanguage());
       } catch(Exception e) {
           try {
               setLanguage("en");
           } catch (Exception ex) {}
       }
    }

   /********************************************************************
    * Sets the two-letter code for the language to be used.
    * Use null for the default bundle.
    ********************************************************************/
    public void setLanguage(String language) throws PropertyVetoException {
       // The veto check runs before anything changes, so a veto leaves both language and bundle as
       // they were.
       fireVetoableChange("Language", this.language, language);
       this.language = language;
       if(language == null) {
           try {
                bundle = ResourceBundle.getBundle(resourcePackage+"beanTex");
           } catch(Exception ex) {  /* ignore */  }
       } else {
           try {
                bundle = ResourceBundle.getBundle(resourcePackage+"beanTex", new Locale(language, ""));
           } catch(Exception ex) { /* ignore */ }
       }
       // An earlier bundle is kept when the lookup fails; when there is none, a beanTex instance
       // is used, so bundle is not null after this call.
       if(bundle == null)
           bundle = new beanTex();
    }

    public String getReportName() {
        return reportName;
    }

    public void setReportName(String name) throws MalformedURLException, PropertyVetoException  {
        // null is ignored. A string that is not a valid URL throws MalformedURLException before
        // listeners are asked, and success drops any data source and resets the viewer.
        if (name == null)
            return;
        // validates the URL
        new URL(name);
        fireVetoableChange("ReportName", reportName, name);
        reportData = null;
        reportName = name;
        resetReport();
    }

   /********************************************************************
    * Ensure URL is properly encoded.
    ********************************************************************/
    private String urlEncode(String query) {
        // Letters, digits and - _ . * pass through, space becomes +, other ASCII becomes % plus
        // two lowercase hex digits, and characters from 128 up become %26%23, the decimal code and
        // %3B. Example: a b/é gives a+b%2f%26%23233%3B.
        StringBuffer enc = new StringBuffer();
        int qLen = query.length();
        for( int i = 0; i < qLen; i++ ) {
            char c = query.charAt( i );
            switch( c ) {
                case ' ':
                    enc.append( '+' );
                break;
                case '-':
                case '_':
                case '.':
                case '*':
                    enc.append( c );
                break;
                default:
                // 0-9 A-Z a-z
                if( ( '0' <= c && c <= '9' ) || ( 'A' <= c && c <= 'Z' )
                        || ( 'a' <= c && c <= 'z' ) )
                    enc.append( c );
                else if( c < 128 ) {
                    enc.append( '%' );
                    enc.append( HEX_DIGITS[( c >> 4 ) & 0x0F] );
                    enc.append( HEX_DIGITS[c & 0x0F] );
                } else {
                    enc.append( "%26%23" );
                    enc.append( (int)c );
                    enc.append( "%3B" );
                }
            }
        }

        return enc.toString();
    }

    // Hexadecimal digits
    private static final char[] HEX_DIGITS =
        { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

    public String getReportParameter() {
        // Returns an empty string when there are no positional values.
        if (reportParams.length == 0)
            return "";
        return reportParams[0];
    }

    public void setReportParameter(String parameter) {
        // A new one-slot array is created when none exists; a longer array keeps its other values.
        if (reportParams == null || reportParams.length == 0)
            reportParams = new String[1];
        reportParams[0] = parameter;
        encodedParams = null;
    }

    public String [] getReportParameters() {
        return reportParams;
    }

    public void setReportParameters(String[] parameters) {
        // The array is kept as given, not copied, so later changes to it by the caller also change
        // the prompts sent.
        encodedParams = null;
        reportParams = parameters;
    }

    public String getReportParameter(int index) {
        // Throws ArrayIndexOutOfBoundsException for an index outside the array.
        return reportParams[index];
    }

    public void setReportParameter(int index, String value) {
        reportParams[index] = value;
        encodedParams = null;
    }

   /********************************************************************
    * Sets a named prompt value
    ********************************************************************/
    public void setReportParameter(String key, String value) {
        // Named values stay until buildRefreshRequest drops them with promptOnRefresh on;
        // Properties rejects a null key or value with a NullPointerException.
        if(extraPrompts == null)
            extraPrompts = new Properties();
        extraPrompts.put(key, value);
    }

    public boolean getHasToolBar() {
        return hasToolBar;
    }

    public void setHasToolBar(boolean newVal) throws PropertyVetoException {
        // Read only by buildUi, so a change after the UI exists does not alter the toolbar.
        fireVetoableChange("hasToolBar", new Boolean(hasToolBar), new Boolean(newVal));
        hasToolBar = newVal;
    }

    public boolean getHasRefreshButton() {
        return hasRefreshButton;
    }

    public void setHasRefreshButton(boolean newVal) throws PropertyVetoException {
        fireVetoableChange("HasRefreshButton", new Boolean(hasRefreshButton), new Boolean(newVal));
        hasRefreshButton = newVal;
    }

    public boolean getHasPrintButton() {
        return hasPrintButton;
    }

    public void setHasPrintButton(boolean newVal) throws PropertyVetoException {
        fireVetoableChange("HasPrintButton", new Boolean(hasPrintButton), new Boolean(newVal));
        hasPrintButton = newVal;
    }

    public boolean getHasPageDialogButton() {
        return hasPageDialogButton;
    }

    public void setHasPageDialogButton(boolean newVal) throws PropertyVetoException {
        fireVetoableChange("HasPageDialogButton", new Boolean(hasPageDialogButton), new Boolean(newVal));
        hasPageDialogButton = newVal;
    }

    public boolean getHasExportButton() {
        return hasExportButton;
    }

    public void setHasExportButton(boolean newVal) throws PropertyVetoException {
        fireVetoableChange("HasExportButton", new Boolean(hasExportButton), new Boolean(newVal));
        hasExportButton = newVal;
    }

    public boolean getHasTextSearchControls() {
        return hasTextSearchControls;
    }

    public void setHasTextSearchControls(boolean newVal) throws PropertyVetoException {
        fireVetoableChange("HasTextSearchControls", new Boolean(hasTextSearchControls), new Boolean(newVal));
        hasTextSearchControls = newVal;
    }

    public boolean getHasZoomControl() {
        return hasZoomControl;
    }

    public void setHasZoomControl(boolean newVal) throws PropertyVetoException {
        fireVetoableChange("HasZoomControl", new Boolean(hasZoomControl), new Boolean(newVal));
        hasZoomControl = newVal;
    }

   /********************************************************************
    * Returns the current zoom factor
    ********************************************************************/
    public int getZoomFactor() {
        return zoomFactor;
    }

   /********************************************************************
    * Specifies the zoom factor
    ********************************************************************/
    public void setZoomFactor(int zoomF) {
        // Snaps to the largest listed value not above zoomF: 150 gives 100, 60 gives 50, and
        // anything below 50 that is not -1 or -2 gives 25.
        if(zoomF == -2) 
            zoomFactor = -2;
        else if(zoomF == -1) 
            zoomFactor = -1;
        else if (zoomF >= 300) 
            zoomFactor = 300;
        else if (zoomF >= 200) 
            zoomFactor = 200;
        else if (zoomF >= 100) 
            zoomFactor = 100;
        else if (zoomF >= 75) 
            zoomFactor = 75;
        else if (zoomF >= 50) 
            zoomFactor = 50;
        else 
            zoomFactor = 25;
        // Selecting the combo entry fires itemStateChanged, which sets the same factor again.
        if (hasZoomControl && zoomCombo != null)
            zoomCombo.setSelectedIndex(zoomIndex());
        c view = currentView();
        if (view != null)
            view.if__2(zoomFactor);
    }

   /********************************************************************
    * Return zoom index
    ********************************************************************/
    private int zoomIndex() {
        // An unlisted factor selects index 0, the 300% entry; setZoomFactor never stores one.
        switch (zoomFactor) {
            case 300: return 0;
            case 200: return 1;
            case 100: return 2;
            case 75:  return 3;
            case 50:  return 4;
            case 25:  return 5;
            case -1:  return 6;
            case -2:  return 7;
            default:  return 0;
        }
    }

    public boolean getPromptOnRefresh() {
        return promptOnRefresh;
    }

    public void setPromptOnRefresh(boolean newVal) throws PropertyVetoException {
        fireVetoableChange("PromptOnRefresh", new Boolean(promptOnRefresh), new Boolean(newVal));
        promptOnRefresh = newVal;
    }

    public boolean getPrintingPossible() {
        return printingPossible;
    }

    public void setPrintingPossible(boolean newVal) {
        // Only the buttons follow this flag; printView() also checks it and refuses with a
        // blinking message.
        printingPossible = newVal;
        if (newVal) {
            if (hasPrintButton) {
                enableComponent(printButton);
                if (i.try_() && hasPageDialogButton) {
                    enableComponent(pageSetupButton);
                }
            }
        }
        if (!newVal) {
            if (hasPrintButton) {
                disableComponent(printButton);
                if (i.try_())
                    if (hasPageDialogButton) {
                        disableComponent(pageSetupButton);
                    }
            }
        }
    }

   /********************************************************************
    * Returns the page orientation of the report.
    ********************************************************************/
    public PageAttributes.OrientationRequestedType getRPTOrientation() {
        // Landscape once any command exists and printOptionG is not 1; before the first command it
        // is always portrait.
        if (command != null && printOptionG != 1)
            return PageAttributes.OrientationRequestedType.LANDSCAPE;
        return PageAttributes.OrientationRequestedType.PORTRAIT;
    }
    
   /********************************************************************
     * Specifies the print factor
     * @param newVal the new print factor
     ********************************************************************/
    public void setPrintFactor(double newVal) {
        printFactor = newVal;
    }
 
   /********************************************************************
     * Returns the print factor
     * @return current print factor
     ********************************************************************/
    public double getPrintFactor() {
        return printFactor;
    }
 
   /********************************************************************
     * Sets the margins; a negative value switches the custom margins off
     ********************************************************************/
    public void setMargins(int top, int left,int right, int bottom) {
        // All four must be non-negative to be stored; any negative value turns margins off but
        // leaves the old numbers in the array.
        if(top >= 0 && left >= 0 && right>=0 && bottom >=0) {
            margins[0] = top;
            margins[1] = left;
            margins[2] = right;
            margins[3] = bottom;
            marginsSet = true;
        }
        else {
            marginsSet = false;
        }
    }
    
    boolean hasMargins() {
        return marginsSet;
    }

   /********************************************************************
     * Returns the margins
     ********************************************************************/
    public int[] getMargins() {
        return margins;
    }

   /********************************************************************
    * Specifies the left-top corner of report body
    ********************************************************************/
    public void setPrinterX0Y0(int newValX, int newValY) {
        printerX0 = newValX;
        printerY0 = newValY;
    }

   /********************************************************************
    * Current leftmost printable point
    ********************************************************************/
    public int getPrinterX0() {
        return printerX0;
    }

   /********************************************************************
    * Current topmost printable point
    ********************************************************************/
    public int getPrinterY0() {
        return printerY0;
    }

   /********************************************************************
    * Returns busy state
    ********************************************************************/
    public boolean getBusy() {
        return busy;
    }

   /********************************************************************
    * Sets busy state
    ********************************************************************/
    public void setBusy(boolean newVal) {
        // Returns at once when the state is unchanged, so repeated calls do not repeat the
        // enabling work.
        if (busy == newVal)
            return;
        busy = newVal;
        if(tooltip != null && tooltip.a) {
            tooltip.a();
            tooltip = null;
        }
        // Going busy disables everything that can start a request; going idle re-enables
        // page-dependent controls only when a page is shown (current page above 0), while refresh
        // is always re-enabled.
        if (busy) {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            disableNavigation();
            disableComponent(printButton);
            if(i.try_()) {
                disableComponent(pageSetupButton);
            }
            disableComponent(exportButton);
            disableComponent(refreshButton);
            disableComponent(zoomCombo);
            disableComponent(searchField);
            disableComponent(searchButton);
            if (busyLabel != null) {
                busyLabel.setForeground(Color.blue);
                busyLabel.setText(localize("busy"));
            }
        } else {
            setCursor(Cursor.getDefaultCursor());
            if(getCurrentPageNumber() > 0)
                updatePageControls();
            if (busyLabel != null) {
                busyLabel.setForeground(Color.black);
                busyLabel.setText("[.....]");
            }
            if(getCurrentPageNumber() > 0) {
                if (printingPossible) { // print possible?
                    enableComponent(printButton);
                    if(i.try_()) {
                        enableComponent(pageSetupButton);
                    }
                }
                if (hasExportButton)
                    enableComponent(exportButton);
                enableComponent(zoomCombo);
                enableComponent(searchField);
                enableComponent(searchButton);
            }
            enableComponent(refreshButton);
        }
        // The toolbar is laid out again because the busy label's text width changes.
        if (toolBar != null)
            toolBar.doLayout();
        repaint();
    }

   /********************************************************************
    * Sets the current page.
    *
    * @param pageNum the current page.
    ********************************************************************/
    public void setCurrentPageNumber(int pageNum) {
        // Negative numbers become 1; 0 is kept and marks the empty state that switchView turns
        // into showEmptyState.
        if (pageNum < 0)
            pageNum = 1;
        currentView().t = pageNum;
    }

   /********************************************************************
    * Returns the current page.
    ********************************************************************/
    public int getCurrentPageNumber() {
       // The page belongs to the current tab, so switching tabs changes the value returned.
       return currentView().t;
    }

   /********************************************************************
    * Show a page.
    *
    *   @requirements  Report has to be loaded.
    *   @param pageNum The number of the page to be shown
    *   @see  getReportName
    *   @see  setReportName
    ********************************************************************/
    public void showPage(int pageNum) {
        showPage(pageNum,false);
    }

   /********************************************************************
    * Show a page; refresh reloads the report.
    ********************************************************************/
    public void showPage(int pageNum, boolean refresh) {
        // Page 0 clears the view and sets page 1 of 1 with the last page unknown instead of
        // loading anything.
        if (pageNum == 0) {
            showEmptyState();
            if(currentView != null)
                currentView.a(null, 0, 0);
            setLastPageNumber(1);
            setCurrentPageNumber(1);
            setLastPageNumberKnown(false);
            return;
        }
        // Page number and busy state are set before the command starts so the toolbar reflects the
        // request at once.
        setCurrentPageNumber(pageNum);
        setBusy(true);
        currentMessage = null;
        // A refresh builds a refresh request, selects the first tab again when there is a group
        // tree, and rebuilds the tree when viewContainer.for_() is 0.
        if (refresh) {
            command = new e(pageNum, 1, this, currentView(), buildRefreshRequest(), true);
            command.void_ = true;
            if(getHasGroupTree()) {
                c old = currentView();
                viewContainer.a(0);
                currentView = (c)viewContainer.do__2();
                currentView.C = null;
                if(!currentView.equals(old)) {
                    switchView(currentView);
                    currentView.validate();
                }
            }
            if(viewContainer.for_() == 0) {
                resetTree();
                if(getHasGroupTree()) {
                    String ttlString = "";
                    if(currentView.l != null)
                        if(currentView.l.elementAt(0) != null)
                            ttlString = ((TreeItem)currentView.l.elementAt(0)).label;
                    groupTree.a(new String[0]);
                    rootNode = new s(ttlString);
                    groupTree.if_(rootNode);
                    groupTree.do_();
                    viewList = new Vector();
                    needsGroupTree = true;
                }
            }
        } else {
            // Tabs with try_ set reuse their stored request; other tabs build a page request and
            // request the tree when page 1 is shown while no tree entries exist.
            if(currentView().try_) {
                currentView().a();
                command = new e(pageNum, 1, this, currentView(), currentView().n, true);
            } else {
                currentView().a();
                command = new e(pageNum, 1, this, currentView(), buildPageRequest(), true);
                if (getHasGroupTree() && pageNum == 1 && viewList.size() == 0) {
                    viewList = new Vector();
                    needsGroupTree = true;
                } else 
                    needsGroupTree = false;
            }
        }
        // The command runs on its own thread, while the page controls are updated at once from the
        // requested page number.
        new Thread(command).start();
        updatePageControls();
    }

   /********************************************************************
    * Update toolbar page status.
    ********************************************************************/
    void updatePageControls() {
        // First and previous are off on page 1; next and last are off only when the last page is
        // known and shown, so page 4 of an unknown count keeps next enabled.
        if (getCurrentPageNumber() == 1) {
            disableComponent(firstButton);
            disableComponent(previousButton);
        } else {
            enableComponent(firstButton);
            enableComponent(previousButton);
        }
        if (getLastPageNumberKnown() && getCurrentPageNumber() == getLastPageNumber()) {
            disableComponent(lastButton);
            disableComponent(nextPageButton);
        } else {
            enableComponent(lastButton);
            enableComponent(nextPageButton);
        }
        if (pageBox != null) {
            int temp = getCurrentPageNumber();
            // An empty box stands for no page shown.
            pageBox.if_.setText(temp > 0 ? String.valueOf(temp):"");
            pageBox.repaint();
        }
    }

   /********************************************************************
    * Disables navigation buttons.
    ********************************************************************/
    private void disableNavigation() {
        if (firstButton != null)
            disableComponent(firstButton);
        if (previousButton != null)
            disableComponent(previousButton);
        if (lastButton != null)
            disableComponent(lastButton);
        if (nextPageButton != null)
            disableComponent(nextPageButton);
    }

   /********************************************************************
    * Disables specific buttons.
    ********************************************************************/
    private void disableComponent(Component button) {
        // Null-safe, so buttons that were never built can be passed in.
        if (button != null) {
            button.setEnabled( false );
        }
    }

   /********************************************************************
    * Enables specific buttons.
    ********************************************************************/
    private void enableComponent(Component button) {
        if (button != null) {
            button.setEnabled(true);
        }
    }

   /********************************************************************
    * Disables buttons which are page dependend if no page is there
    *  to be displayed
    ********************************************************************/
    void showEmptyState() {
        // Page-dependent buttons are disabled and the page state set to 0 of 0 with the last page
        // known, so nothing suggests a page to move to.
        disableComponent(printButton);
        if(i.try_()) {
            disableComponent(pageSetupButton);
        }
        disableComponent(exportButton);
        disableComponent(searchButton);
        disableNavigation();

        setLastPageNumberKnown(true);
        setCurrentPageNumber(0);
        setLastPageNumber (0);
        if (pageBox != null) {
            pageBox.if_.setText("");
            pageBox.repaint();
        }
        doLayout();
        repaint();
    }

   /********************************************************************
    * Disables all tool bar controls.
    ********************************************************************/
    private void disableControls() {
        // Does nothing without a toolbar, so the page state is then left alone.
        if (toolBar == null)
            return;
        setLastPageNumberKnown(true);
        setCurrentPageNumber(0);
        setLastPageNumber( 0 );
        if (pageBox != null) {
            pageBox.if_.setText("");
            pageBox.setEnabled(false);
        }
        disableComponent(printButton);
        if(i.try_()) {
            disableComponent(pageSetupButton);
        }
        disableComponent(exportButton);
        disableComponent(searchButton);
        disableComponent(pageBox);
        disableComponent(refreshButton);
        disableComponent(zoomCombo);
        disableComponent(searchField);
        disableNavigation();
        if (toolBar != null) {
            disableComponent(toolBar);
        }
    }

   /********************************************************************
    * Enables tool bar JButtons.
    ********************************************************************/
    private void enableToolBar() {
        // Export comes back only when exportingPossible is true, print and page setup only when
        // printingPossible is true.
        if (toolBar == null)
            return;
        if (pageBox != null) {
            pageBox.setEnabled(true);
        }
        if (printingPossible) { // print possible?
            enableComponent(printButton);
            if(i.try_()) {
                enableComponent(pageSetupButton);
            }
        }
        if (exportingPossible)
            enableComponent(exportButton);
        enableComponent(searchButton);
        enableComponent(pageBox);
        enableComponent(refreshButton);
        enableComponent(zoomCombo);
        enableComponent(searchField);
        enableComponent(toolBar);
    }

   /********************************************************************
    * Show the last page.
    * <p>
    * Requires that a report is loaded.
    *
    *   @see  getReportName
    *   @see  setReportName
    ********************************************************************/
    public void showLastPage() {
         // A known count just shows that page; otherwise a last-page request runs on a new thread,
         // carrying the subreport key of the first tree item in a tab with try_ set.
         if (getLastPageNumberKnown()) {
             showPage(getLastPageNumber(), false);
         } else {
            setBusy(true);
            currentMessage = null;
            if(currentView().try_) {
                TreeItem ti = (TreeItem)currentView().l.elementAt(0);
                b req = buildParamRequest();
                String temp = "type=3&instance=" + ti.instance + ti.param;
                req.if_.put("subreport", urlEncode(temp));
                req.a += "&cmd=get_lpg";
                command = new e(-10, 1, this, currentView(), req, true);
                command.d_2 = 3;
                command.l = ti.instance;
            } else {
                currentView().a();
                command = new e(-10, 1, this, currentView(), buildLastPageRequest(), true);
            }
            new Thread(command).start();
        }
    }

   /********************************************************************
    * Fetch page count.
    *
    * @return the last page number, or -1 if it could not be fetched.
    ********************************************************************/
    private int fetchPageCount() {
        // Returns the cached count when it is known. Otherwise it asks the data source, or runs a
        // last-page command on the calling thread. The count is marked known only when it was
        // fetched; on failure -1 is returned.
        if (getLastPageNumberKnown())
            return getLastPageNumber();
        else {
            int lpn = -1;
            try {
                setBusy(true);
                // With a data source, the last-page request becomes its report name before
                // getPageCount; otherwise command.a(-10) is called on this thread and the count
                // read from case_.
                if(reportData != null) {
                    reportData.setReportName( buildLastPageRequest().do_() );
                    lpn = reportData.getPageCount();
                } else {
                    command = new e(-10, -1, this, null, buildLastPageRequest(), false);
                    command.a(-10);
                    lpn = command.case_;
                }
            } catch(Exception ex) {
                if(getLogging())
                    ex.printStackTrace();
            } finally {
                // The count is marked known only when one was fetched, and busy is cleared in
                // every case.
                if(lpn != -1) setLastPageNumberKnown(true);
                setBusy(false);
            }
            return lpn;
        }
    }

   /********************************************************************
    * Indicates whether the last page number of the loaded report is known.
    *
    * @return <b>true</b> if the last page number is known.<br><b>false</b> if
    * the last page number is not known
    * @see <b>setLastPageNumberKnown(boolean)</b>
    ********************************************************************/
    public boolean getLastPageNumberKnown() {
        // Like the page numbers, this flag belongs to the current tab.
        return currentView().g;
    }

   /********************************************************************
    * Turns on/off the last page number status
    *
    * @param lpnKnown true if the last page number is known
    ********************************************************************/
    protected void setLastPageNumberKnown(boolean lpnKnown) {
        currentView().g = lpnKnown;
    }

   /********************************************************************
    * Returns the last page number of the loaded report.
    *
    * @return the last page number.
    * If the last page number is not yet known,
    * <b>getLastPageNumber</b> returns at least the current page number.
    * @see <b>getLastPageNumberKnown</b>
    ********************************************************************/
    public int getLastPageNumber() {
        c view = currentView();
        // Raises the stored last page to at least the current page and writes it back, e.g.
        // current 7 and stored 5 give 7.
        if(view.int_ < view.t)
            view.int_ = view.t;
        return view.int_;
    }

    protected void setLastPageNumber(int newVal) {
        c view = currentView();
        view.int_ = newVal;
        // Also pulls the current page down, e.g. setting 3 while on page 5 makes the current page
        // 3.
        if(view.t > newVal)
            view.t  = newVal;
    }

   /********************************************************************
    * Refreshes the loaded report.
    *<p>
    * Requires that a report is loaded.
    *
    *   @see  getReportName
    *   @see  setReportName
    ********************************************************************/
    public void refreshReport() {
        // Clears the page format so page setup starts over, marks the count unknown and reloads
        // the current page, or page 1 when none is shown.
        pageFormat = null;
        if (getCurrentPageNumber() == 0)
            setCurrentPageNumber(1);
        setLastPageNumberKnown(false);
        showPage(getCurrentPageNumber(),true);
    }

   /********************************************************************
    * Stops the current command.
    ********************************************************************/
    public void stopAllCommands() {
        // Only the most recent command is stopped; earlier threads keep running.
        if (command != null)
            command.case_();
    }

   /********************************************************************
    * Returns the current tip
    ********************************************************************/
    public String getCurrentTip() {
        return currentTip;
    }

   /********************************************************************
    * Returns whether exporting is possible
    ********************************************************************/
    public boolean getExportingPossible() {
        return exportingPossible;
    }

   /********************************************************************
    * Returns the current error message.
    ********************************************************************/
    public String getCurrentMessage() {
        return currentMessage;
    }

   /********************************************************************
    * Sets the current error message.
    ********************************************************************/
    public void setCurrentMessage(String message) {
        currentMessage = message;
    }

   /********************************************************************
    * Returns the Selection Formula
    ********************************************************************/
    public String getSelectionFormula() {
        return selectionFormula;
    }

   /********************************************************************
    * Specifies the Selection Formula used for the next load of a report
    ********************************************************************/
    public void setSelectionFormula(String formula) {
        selectionFormula = formula;
    }

    public boolean getHasStatusBar() {
        return hasStatusBar;
    }

    public void setHasStatusBar(boolean newVal) throws PropertyVetoException {
        fireVetoableChange("HasStatusBar", new Boolean(hasStatusBar), new Boolean(newVal));
        hasStatusBar = newVal;
    }

    public boolean getUseNativeFonts() {
        return useNativeFonts;
    }

    public void setUseNativeFonts(boolean newVal) {
        useNativeFonts = newVal;
    }

   /********************************************************************
    * Returns the text to search for when the search button is pressed.
    ********************************************************************/
    public String getSearchText() {
        return searchText;
    }

   /********************************************************************
    * Sets the text to search for when the search button is pressed.
    *
    * @param newValue the text to set.
    ********************************************************************/
    public void setSearchText(String newValue) {
        if(searchField != null)
            searchField.setText((newValue == null ? "" : newValue));
    }

   /********************************************************************
    * Update search text and clear search results to force a restart.
    *
    * @param newValue the text to set.
    ********************************************************************/
    public void searchTextChanged(String newValue) {
        if(newValue == null)
            newValue = "";
        // A changed text restarts the search from the first hit. A veto is printed and stops the
        // change.
        if(!searchText.equals(newValue)) {
            try {
                fireVetoableChange("searchText", searchText, newValue);
            } catch(Exception pve) {
                pve.printStackTrace();
                return;
            }
            searchText = newValue;
            c view = currentView();
            // Dropping the hit and resetting for_ makes the next search start at the first entry.
            view.a(null);
            view.for_ = 0;
        }
    }

   /********************************************************************
    * Searches a report.
    *
    *   @requirements  Report has to be loaded.
    *   @param value the text to search for
    *
    *   @see  getReportName
    *   @see  setReportName
    ********************************************************************/
    public void searchForText(String value) {
        // Case-insensitive substring search over the view's A list starting at for_: hits at 2 and
        // 5 show 2 (for_ 3), then 5 (for_ 6), then not found with a reset to 0.
        setStatusText(null, 0);
        c view = currentView();
        if (value == null || value.length() == 0) {
            view.a(null);
            view.for_ = 0;
            return;
        }
        Vector vec = view.A;
        if(vec != null) {
            for(int q = view.for_;q < vec.size();q++) {
                value = value.toLowerCase();
                p temp = (p)vec.elementAt(q);
                if(temp.void_.toLowerCase().indexOf(value) != -1) {
                    view.a(temp);
                    view.for_ = q + 1;
                    return;
                }
            }
        }
        setStatusText(localize("notfound"), 0);
        view.a(null);
        view.for_ = 0;
    }

   /********************************************************************
    * Indicates whether the group tree is shown.
    ********************************************************************/
    public boolean getHasGroupTree() {
        return hasGroupTreeFlag;
    }

   /********************************************************************
    * Enables/disables the group tree.
    *
    * @param newHasGroupTree Enables/disables group tree window.
    ********************************************************************/
    public void setHasGroupTree(boolean newHasGroupTree) {
        // Read by buildUi, showPage, openSubreport and resetReport; changing it does not add or
        // remove a tree already built.
        hasGroupTreeFlag = newHasGroupTree;
    }

   /********************************************************************
    * Resets the viewer for a new report source.
    ********************************************************************/
    private void resetReport() {
       // With a tree present, selects the first tab, clears the tree to a root titled from that
       // view's first tree item and asks for a new tree.
       if (viewContainer != null && hasGroupTreeFlag && groupTree != null) {
            viewContainer.a(0);
            currentView = (c)viewContainer.do__2();
            String rootTitle = "";
            if (currentView != null) {
                if (currentView.l != null)
                    rootTitle = ((TreeItem)currentView.l.elementAt(0)).label; 
            } 
            groupTree.a(new String[0]);
            rootNode = new s(rootTitle);
            groupTree.if_(rootNode);
            groupTree.do_();
            viewList = new Vector();
            needsGroupTree = true;
        }
        // A new generation time goes into the vgen value of every following request.
        generationTime = System.currentTimeMillis()/1000;
        // The fresh view starts at page 1 of 1 with the last page unknown and J set to the report
        // name.
        currentView = new c(this);
        currentView.J = reportName;
        currentView.int_ = 1;
        currentView.t = 1;
        currentView.g = false;
        cancelRequested = false;
        if (viewContainer != null) {
            setStatusText( null, 0 );
            // The container is cleared and a new preview tab is added for the fresh view and
            // current tree.
            viewContainer.if__2();
            previewFactory = new f(groupTree, currentView);
            viewContainer.a(localize("preview"), previewFactory, true);
        }
        if (toolBar != null && toolBar.isEnabled() == false)
            enableToolBar();
        // Prompt values are dropped so the new report starts without them.
        reportParams = new String[0];
    }

    private c currentView() {
        // Creates a view on demand so the page getters and setters work before buildUi.
        if (currentView == null) 
            currentView = new c(this);
        return currentView;
    }

   /********************************************************************
    * Creates new report tab
    *
    * @param link the subreport link
    ********************************************************************/
    void openSubreport(p link) {
        // Looks for a tab whose J equals link.c; an existing one is selected, otherwise a new tab
        // with B set is made and its first page requested on a new thread.
        reportParams = new String[0];
        int index = -1;
        Vector views = viewContainer.a( );
        for(int idx = 0; idx < views.size(); idx++ ) {
            c jumpTarget = (c) views.elementAt(idx);
            if ( jumpTarget.J.equals( link.c) ) {
                index= idx;
                break;
            }
        }
        if ( index == -1 ) {
            setBusy(true);
            currentMessage = null;
            currentView = new c(this);
            currentView.d = currentView.J = link.c;
            currentView.B = true;
            currentView.t = 1;
            currentView.int_ = 1;
            if(hasGroupTreeFlag) {
                groupTree = new g();
                groupTree.a(new String[0]);
                groupTree.setForeground(Color.black);
                groupTree.addMouseListener(this);
                rootNode = new s(link.char_);
                groupTree.if_(rootNode);
                viewList = new Vector();
                needsGroupTree = true;
                currentView.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            } else {
                groupTree = null;
                needsGroupTree=false;
            }
            // The title returned when the tab is added is written back to link.char_.
            link.char_ = viewContainer.a( link.char_, new f(groupTree, currentView), true );
            command = new e(1, 1, this, currentView, buildPageRequest(), true);
            new Thread(command).start();
        } else {
            viewContainer.a(index);
            currentView = (c)viewContainer.do__2();
        }
        switchView(currentView);
    }

   /********************************************************************
    * Switch to other report tab
    *
    * @param view the view to show
    ********************************************************************/
    void switchView(Object view) {
        // Entry point for callers holding an Object; anything other than c throws
        // ClassCastException.
        switchView((c)view);
    }

   /********************************************************************
    * Switch to other report tab
    *
    * @param view the view to show
    ********************************************************************/
    private void switchView(c view) {
        // Applies the shared zoom to the view now shown; close is enabled only for views with B or
        // try_ set, and a view at page 0 shows the empty state.
        currentView = view;
        currentView.if__2(zoomFactor);
        if(closeViewButton != null && view != null)
            closeViewButton.setEnabled(view.B || view.try_);
        if(currentView.t == 0) {
            showEmptyState();
        } else {
            setCurrentPageNumber(currentView.t);
            updatePageControls();
        }
    }

   /********************************************************************
    * Test for subreport tab.
    ********************************************************************/
    public boolean getCanCloseCurrentView() {
        // Reports only the B flag, while closeCurrentView also closes views with try_ set.
        return currentView().B;
    }

   /********************************************************************
    * Close subreport tab.
    ********************************************************************/
    public void closeCurrentView() {
        if(currentView().B || currentView().try_) {
            // The container picks the next view, which becomes current.
            viewContainer.do_(currentView);
            switchView((c)viewContainer.do__2());
            validate();
        }
    }

   /********************************************************************
    * Reset tree on refresh
    ********************************************************************/
    private void resetTree() {
        // Removes every tab but the first and makes it current; when its q list holds more than
        // one entry, titles lose their last ' :' and what follows, e.g. Sales :2 becomes Sales.
        if(viewContainer == null )
            return;
        Vector temp = viewContainer.a();
        while(temp.size() > 1)
            viewContainer.if_(1);
        closeViewButton.disable();
        currentView = (c)temp.elementAt(0);
        if(currentView.q != null ) {
            if(currentView.q.size() > 1) {
                for(int i=0;i < currentView.q.size(); i++) {
                    p entry = (p)currentView.q.elementAt(i);
                    int cut = 0;
                    String title = entry.char_;
                    if(title != null) {
                        cut = title.lastIndexOf(" :");
                        if(cut != -1)
                            entry.char_ = title.substring(0, cut);
                    }
                }
            }
        }
        validate();
    }

   /********************************************************************
    * Get a short description of an exception, using the exception's message or
    * its full stack trace
    ********************************************************************/
    String describeException(Throwable e, boolean fullStackTrace) {
        // The short form uses toString, which adds the class name, when the message is missing or
        // shorter than 20 characters, e.g. closed becomes java.io.IOException: closed.
        if (fullStackTrace) {
            StringWriter buf = new StringWriter();
            e.printStackTrace(new PrintWriter(buf));
            buf.flush();
            return buf.toString();
        } else {
            String message = e.getMessage();
            if (DEBUG||message == null || message.length() < 20)
                message = e.toString();
            return message;
        }
    }

   /********************************************************************
    * Handles focus actions
    ********************************************************************/
    public void focusGained( FocusEvent fe ) {
        // Focus on the read-only message text is handed to whichever OK button exists.
        if( fe.getSource() == messageArea ) {
            if(messageOk != null)
                messageOk.requestFocus();
            else
                messageOkSecondary.requestFocus();
        }
    }

   /********************************************************************
    * Handles focus actions
    ********************************************************************/
    public void focusLost( FocusEvent fe ) {/* not supported */}

   /********************************************************************
    * Mapping property
    ********************************************************************/
    public String getParameter(String key) {return null;}

   /********************************************************************
    * Sets the dialog position
    *
    * @param frame The dialog
    * @param width The dialog's width
    * @param height The dialog's height
    ********************************************************************/
    private void placeDialog(Component frame, int width, int height) {
        // Centres horizontally over the panel and puts the dialog a quarter of the free height
        // down, then pulls it onto the screen; a 600 px panel at x 100 with a 400 px dialog gives
        // x 200.
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        try{
            int ownX = getLocationOnScreen().x + ( getSize().width - width ) / 2;
            int ownY = getLocationOnScreen().y + ( getBounds().height - height ) / 4;
            if(ownX + width > screenSize.width){
                ownX = Math.max(0, screenSize.width - width - 20);
            }
            if(ownY + height > screenSize.height){
                ownY = Math.max(0, screenSize.height - height - 50);
            }
            if(ownX < 0){
                ownX = 20;
            }
            if(ownY < 0){
                ownY = 20;
            }
            frame.setBounds(ownX, ownY, width, height);
        } catch( Exception ex ) {
            try {
                frame.setBounds(Math.max(0, (screenSize.width - width)/2) , Math.max(0, (screenSize.height - height)/3), width, height);
            } catch (Exception exc) {
                frame.setBounds(50, 50, width, height);
            }
        }
    }

   /********************************************************************
    * Disables the tool bar while a dialog is open.
    ********************************************************************/
    private void disableToolBar() {
        disableComponent(toolBar);
    }

   /********************************************************************
    * Store the parameter.
    *
    * @param paramValue value of the parameter.
    ********************************************************************/
    private void storeParameter(String paramValue) {
        // string parameters (type 11) keep their blanks unless they are blank only
        if(((Integer)paramData[paramIndex+3]).intValue() == 11) {
            // String parameters, type 11, keep their spaces unless blank; the value goes to slot
            // paramIndex/4, so index 8 stores the third parameter.
            if(paramValue.trim().length() == 0)
                paramValue = "";
        } else {
            paramValue = paramValue.trim();
        }
        reportParams[paramIndex/4] = paramValue;
    }

   /********************************************************************
    * Returns the major version number
    ********************************************************************/
    public static int getMajorVersion() {
        return 5;
    }

   /********************************************************************
    * Returns the minor version number.
    ********************************************************************/
    public static int getMinorVersion() {
        return 2;
    }

   /********************************************************************
    * Returns a version number string.
    ********************************************************************/
    public static String getVersion() {
        return new StringBuffer().append(getMajorVersion()).append(".").append(getMinorVersion()).toString();
    }

   /********************************************************************
    * Forwards removed text to textValueChanged.
    ********************************************************************/
    public void removeUpdate(DocumentEvent e) {
        // Insert and remove both go to textValueChanged, so setText, which removes then inserts,
        // triggers two checks.
        textValueChanged(e);
    }

   /********************************************************************
    * Attribute changes are not handled.
    ********************************************************************/
    public void changedUpdate( DocumentEvent e ) {/* not supported */}

   /********************************************************************
    * Forwards inserted text to textValueChanged.
    ********************************************************************/
    public void insertUpdate(DocumentEvent e) {
        textValueChanged(e);
    }

   /********************************************************************
    * Container class for Tree Entries - used for group tree
    ********************************************************************/
    class TreeItem {
        /**
         * level controls nesting in buildTree, kind 3 gets the lupe icon, and instance and param
         * form the type=...&instance=... keys of drill requests.
         */
        byte level;
        byte kind;
        int instance;
        String param;
        String label;
        TreeItem(byte level, byte kind, int instance, String param, String label) {
            this.level = level;
            this.kind = kind;
            this.instance = instance;
            this.param = param;
            this.label = label;
        }
        /**
         * Returning the label makes any list or tree that shows the item show its text.
         */
        public String toString() {
            return label;
        }
    }

}
