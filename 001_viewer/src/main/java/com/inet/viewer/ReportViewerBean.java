/*
 * Shows report pages in an AWT applet that can also be used as a bean, with a toolbar, a status
 * line, tabs for sub-report and drill-down views, and a group tree. The pages come from a report
 * server over HTTP or from a ReportDataSig object. init reads the applet parameters, loadViewer
 * builds the components and start shows page 1. Each page, refresh, group-tree, print or export
 * action turns the viewer state into a ReportUrl through the create...Request helpers and hands it
 * to a ReportPageRenderer, which runs either on a new thread or on the caller's thread. All paths
 * share the busy flag, currentPage, request and exportPending, and the error, export,
 * print-options and parameter dialogs disable the toolbar until their close helpers enable it
 * again.
 */
package com.inet.viewer;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.CardLayout;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dialog;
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
import java.awt.Label;
import java.awt.MediaTracker;
import java.awt.MenuItem;
import java.awt.PageAttributes;
import java.awt.Panel;
import java.awt.PopupMenu;
import java.awt.PrintJob;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.SystemColor;
import java.awt.TextArea;
import java.awt.TextComponent;
import java.awt.TextField;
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
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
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
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * Implements the AWT listener interfaces itself, so this one instance receives the events of every
 * toolbar control, dialog button, text field, tree and dialog window. Each handler tells the
 * sources apart by comparing event.getSource() with its fields. run() serves the daemon threads
 * started by startWorkerThread, and each start picks its task from the messageShowing,
 * treeUpdatePending and pageRenderPending flags, falling back to an export when none of them is
 * set.
 */
public class ReportViewerBean extends Applet implements Runnable, TextListener, ActionListener, ItemListener, MouseListener, MouseMotionListener, WindowListener, FocusListener {

    // display the version in the log
    private static final String versionBanner="i-net Crystal-Clear - Java Client, version "+ getVersion();

    /**
    * Export Format MS Excel
    * @see #exportView(int, File)
    * @see #exportView(int, File, boolean)
    */
    public static final int toMSExcel             = 2;
    /**
    * Export Format RTF
    * @see #exportView(int, File)
    * @see #exportView(int, File, boolean)
    */
    public static final int toRTF                 = 3;
    /**
    * Export Format PDF
    * @see #exportView(int, File)
    * @see #exportView(int, File, boolean)
    */
    public static final int toPDF                 = -1;
    /**
    * Export Format HTML
    * @see #exportView(int, File)
    * @see #exportView(int, File, boolean)
    */
    public static final int toHTML                = -2;
    /**
    * Export Format HTML (single page)
    * @see #exportView(int, File)
    * @see #exportView(int, File, boolean)
    */
    public static final int toHTML_SINGLE_PAGE    = -21;
    /**
    * Export Format HTML (concatenated pages)
    * @see #exportView(int, File)
    * @see #exportView(int, File, boolean)
    */
    public static final int toHTML_CONCAT_PAGES   = -22;
    /**
    * Export Format CSV
    * @see #exportView(int, File)
    * @see #exportView(int, File, boolean)
    */
    public static final int toCSV                 = -3;
    /**
    * Export Format CSV: use comma as column separator
    * @see #exportView(int, File)
    * @see #exportView(int, File, boolean)
    */
    public static final int toCSVK                = -31;
    /**
    * Export Format CSV: use semicolon as column separator
    * @see #exportView(int, File)
    * @see #exportView(int, File, boolean)
    */
    public static final int toCSVS                = -32;
    /**
    * Export Format CSV: only include data
    * @see #exportView(int, File)
    * @see #exportView(int, File, boolean)
    */
    public static final int toCSVD                = -33;
    /**
    * Export Format XML
    * @see #exportView(int, File)
    * @see #exportView(int, File, boolean)
    */
    public static final int toXML                 = -4;
    /**
    * Export Format PS
    * @see #exportView(int, File)
    * @see #exportView(int, File, boolean)
    */
    public static final int toPS                  = -5;
    /**
    * Export Format PS Level 2
    * @see #exportView(int, File)
    * @see #exportView(int, File, boolean)
    */
    public static final int toPS2                 = -52;
    /**
    * Export Format PS Level 3
    * @see #exportView(int, File)
    * @see #exportView(int, File, boolean)
    */
    public static final int toPS3                 = -53;
    /**
    * Export Format TEXT
    * @see #exportView(int, File)
    * @see #exportView(int, File, boolean)
    */
    public static final int toTXT                 = -6;

    // Colors of the controls; fixed colors are used where the system colors are not supported.
    static final Color shadowColor = (Platform.needsPrivileges() && !Platform.supportsSystemColors)
                   ? Color.gray
                   : SystemColor.controlShadow;

    static final Color darkShadowColor = (Platform.needsPrivileges() && !Platform.supportsSystemColors)
                   ? Color.darkGray
                   : SystemColor.controlDkShadow;

    static final Color backgroundColor = (Platform.needsPrivileges() && !Platform.supportsSystemColors)
                   ? Color.lightGray
                   : SystemColor.control;

    static final Color textColor = (Platform.needsPrivileges() && !Platform.supportsSystemColors)
                   ? Color.black
                   : SystemColor.controlText;

    static final Color highlightColor = (Platform.needsPrivileges() && !Platform.supportsSystemColors)
                   ? Color.white
                   : SystemColor.controlLtHighlight;

    /**
     * In the fallback case this is derived from backgroundColor, which works because static fields
     * are initialised in textual order and backgroundColor is declared above it.
     */
    static final Color captionColor = (Platform.needsPrivileges() && !Platform.supportsSystemColors)
                   ? backgroundColor.darker()
                   : SystemColor.inactiveCaption;

    /**
    * Print factor that is used to scale the page in order to correct the
    * size differences between the report page and the printed output.
    * @see #getPrintFactor
    * @see #setPrintFactor
    */
    private double printFactor = -1.0d;

    /**
     * Manually maintained page margins.
     * @see #setMargins
     */
    private int[] margins = {-1, -1, -1, -1};

    /**
     * Name or URL of the report that every request starts from. After setReportData it holds
     * whatever name the data object reports, and createBaseRequest turns a null name into an empty
     * string when reportData is set.
     */
    private String       reportName;
    /**
     * When non-null, fetchPageCount and exportToFile take page counts and export data from this
     * object instead of opening an HTTP connection; setReportName sets it back to null.
     */
    ReportDataSig  reportData;
    /**
     * Most recent renderer. Every page, print, drill-down and group-tree action replaces it, and
     * the parameter dialog reuses its startPage, endPage, viewer, panel and onScreen values when
     * it resubmits.
     */
    protected ReportPageRenderer       request;

    /**
     * Built on the first sendToPrinter call from the report's size and margins, then replaced by
     * the result of the page dialog on the worker thread; refreshReport sets it back to null so it
     * is rebuilt.
     */
    PageFormat           pageFormat;
    /**
     * Card container with one entry per view, keyed by ReportPagePanel.key; showView switches
     * between the cards through cardLayout.
     */
    private Panel                pagePanel;
    private CardLayout           cardLayout;
    /**
     * View whose page numbers, tree entries and request drive navigation, printing and export.
     * getCurrentPageView creates an empty one when this is null.
     */
    private ReportPagePanel             currentPage;
    /**
     * Tab strip of the open views. Index 0 holds the main report preview added in loadViewer and
     * reloadReport, and several methods test getSelectedIndex() against 0 to tell the main report
     * from a drill-down tab.
     */
    private GroupTreePanel             pageTreeView;
    private SplitPanel         currentPageTreeView;
    /**
     * Group tree of the current view. Each drill-down and sub-report view gets its own ReportTree,
     * so this field is switched together with rootNode.
     */
    private ReportTree                treePanel;
    private OutlineNode                rootNode;
    /**
     * Group-tree rows collected by addTreeEntry. refreshTreeView hands this vector to the current
     * view, and replacing it with an empty vector marks that the tree has to be fetched again.
     */
    private Vector               pageEntries;

    /**
     * Tells run() that the worker was started only for a tree refresh, so it names the thread
     * "tree", clears the flag and returns.
     */
    private boolean              treeUpdatePending = false;
    // if true, the group tree is requested after the current request has finished
    boolean              exportPending = false;

    /**
    * Current language in use.
    */
    private String               language;

    /**
    * If logging is turned on, various events in the Viewer are
    * printed to the system console.
    * @see #getLogging
    * @see #setLogging
    */
    private boolean              logging = true;

    /**
    * Holds parameter values when they are requested
    * @see #getReportParameter
    * @see #getReportParameters
    * @see #setReportParameter(int, String)
    * @see #setReportParameter(String)
    * @see #setReportParameter(String, String)
    * @see #setReportParameters(String[])
    */
    private String[]             reportParameters = new String[0];
    /**
     * URL-encoded copy of reportParameters, built lazily by createParameterizedRequest. Every
     * parameter setter sets it to null so that the next request encodes the values again.
     */
    private String[]             encodedParameters = new String[0];

    /**
    * Search-text is used for highlighting search-results.
    * @see #getSearchText
    * @see #setSearchText
    */
    private String               searchText = "";

    /**
    * Selection formula to apply as a selection filter when interacting with the server
    * @see #getSelectionFormula
    * @see #setSelectionFormula(String)
    */
    private String               selectionFormula = "";

    /**
     * Last error or export message text, readable through getCurrentMessage; most new requests
     * clear it before they start.
     */
    private String               currentMessage;
    /**
     * Tooltip text of the control under the mouse. mouseEntered looks it up in button2tipMap, and
     * mouseMoved uses it to open a ViewerToolTip.
     */
    private String               currentTip;

    /**
    * Determines whether the toolbar is displayed.
    * @see #getHasToolBar
    * @see #setHasToolBar
    */
    private boolean              hasToolBar = true;

    /**
    * Determines whether the Print button is displayed.
    * @see #getHasPrintButton
    * @see #setHasPrintButton
    */
    private boolean              hasPrintButton = true;

    /**
    * Determines whether the Page Dialog button is displayed.
    * @see #getHasPageDialogButton
    * @see #setHasPageDialogButton
    */
    private boolean              hasPageDialogButton = true;

    /**
    * Determines whether the report can be printed or not.
    * @see #getPrintingPossible
    * @see #setPrintingPossible
    */
    private boolean              printingPossible = true;

    /**
    * Determines whether the Export button is displayed.
    * @see #getHasExportButton
    * @see #setHasExportButton
    */
    private boolean              hasExportButton = true;

    /**
    * Determines whether the report can be exported or not.
    * @see #getExportingPossible
    */
    private boolean              exportingPossible = true;

    /**
    * Determines whether the Refresh button is displayed.
    * @see #getHasRefreshButton
    * @see #setHasRefreshButton
    */
    private boolean              hasRefreshButton = true;

    /**
    * If true, the parameter dialog is shown on a refresh
    * @see #getPromptOnRefresh
    * @see #setPromptOnRefresh
    */
    private boolean              promptOnRefresh = false;

    /**
    * Determines whether the ZoomControl is displayed.
    * @see #getHasZoomControl
    * @see #setHasZoomControl
    */
    private boolean              hasZoomControl = true;

    /**
    * Determines whether the Text Search Controls are displayed.
    * @see #getHasTextSearchControls
    * @see #setHasTextSearchControls
    */
    private boolean              hasTextSearchControls = true;

    /**
    * Determines whether the GroupTree is displayed.
    * @see #getHasGroupTree
    * @see #setHasGroupTree
    */
    private boolean              hasGroupTree = true;

    /**
    * Determines whether the Status Bar is displayed.
    * @see #getHasStatusBar
    * @see #setHasStatusBar
    */
    private boolean              hasStatusBar = true;

    /**
    * Determines whether AWT fonts or TrueType fonts are used for rendering the report.
    * @see #getUseNativeFonts
    * @see #setUseNativeFonts
    */
    private boolean              useNativeFonts = true;

    /**
    * Holds an indicator for the busy state of the viewer.
    */
    private boolean              busy;

    /**
    * Holds the current Zoom Factor.
    * @see #getZoomFactor
    * @see #setZoomFactor
    */
    private int                  zoomFactor = 100;

    /**
     * Page number accepted by textValueChanged while the user types. The viewer only navigates to
     * it when Enter is pressed in the page field, handled in actionPerformed.
     */
    private int                  pendingPageNumber;
    /**
     * Status line. It is added to the layout only when hasStatusBar is set, but it is written to
     * in either case.
     */
    private Label                statusLabel = new Label();
    /**
     * True while the worker thread blinks an error in the status line; showTip does nothing during
     * that time so the error is not overwritten.
     */
    private boolean              messageShowing;
    /**
     * Last thread started by startWorkerThread. Its name ("tree", "page" or "export") is set
     * inside run, and printView and sendToPrinter scan the running threads for the name "page".
     */
    private Thread               workerThread;
    /**
     * Text and blink count used by run. A count of 1 waits 4 seconds and then blanks the line;
     * larger counts toggle the text once per second.
     */
    private String               messageText = "";
    private int                  messageDuration = 1;

    /**
     * Printer origin offsets, read from the PrinterX0 and PrinterY0 applet parameters;
     * sendToPrinter resets both to 0.
     */
    private int                  printerX0 = 0;
    private int                  printerY0 = 0;

    /**
     * Loaded in loadViewer and set to null if the image reports an error while loading.
     */
    Image                logo;
    /**
     * Icon used for sub-report nodes by rebuildTree; it is null when it failed to load.
     */
    private Image                SearchPic;

    /**
     * Set at the end of loadViewer. start() builds the components itself when init returned before
     * calling loadViewer.
     */
    private boolean              viewerLoaded = false;
    private Panel                pageToolBar;
    private PageNumberField                 pageNumberField;
    private Label                busyLabel;
    private Label                promptLabel2, promptLabel3;
    private Label                descriptionLabel2;
    private Label                descriptionLabel;
    private Button               previousButton, nextButton, okButton, cancelButton;
    private TextField            promptText;
    /**
     * Index into prompt of the first of the four slots of the parameter on screen; it moves in
     * steps of 4, so the parameter number is promptIndex / 4.
     */
    private int                  promptIndex;
    private Dialog               promptDialog;
    /**
     * Flat array with four slots per parameter: name, description, default value and an Integer
     * type code. updateParamPrompt, storeParameterValue and setPromptData all read it in that
     * layout.
     */
    private Object[]             prompt;
    private TextField            textSearch;
    private Choice               zoomCombo;
    /**
     * Toolbar buttons. Each one is only created when its feature is enabled, so the others stay
     * null and the enable/disable helpers accept null.
     */
    private ToolbarButton                refreshButton, printButton, printDialogButton, first, previous,
                                 next, last, exportButton, suchButton;
    /**
     * Enabled only while the shown view is a sub-report view (hasPages) or a drill-down view
     * (ready), which are the views closeCurrentView can remove.
     */
    ToolbarButton                closeViewButton;
    /**
     * Export format without a leading dot. It holds either a short key set by exportView, such as
     * "csv;", or a combo label such as "csv (semicolon separated)"; exportToFile maps the labels
     * to keys.
     */
    private String               exportFormat = "pdf";
    private String               exportPath = "";
    /**
     * HTML layout sent by createExportRequest: null for plain htm, "single" or "concat" for the
     * other two HTML formats.
     */
    private String               exportLayout;
    private ResourceBundle               textBundle;
    private Hashtable            button2tipMap;
    /**
     * Package prefix used to load the beanTex resource bundle, and the matching path appended to
     * the code base when images are loaded.
     */
    private String bundlePackage = "com.inet.viewer.", bundlePath = "com/inet/viewer/";
    /**
     * Toolbar and tree images, addressed by position. createToolbarButton takes a pair of indexes
     * for the normal and the disabled picture, and the same index serves as the MediaTracker id,
     * so loadViewer can log the file name of an image that failed.
     */
    private static final String[] imageNames = new String[] {
            "refresh.gif",             //[0]
            "refreshpressed.gif",      //[1]
            "print.gif",               //[2]
            "printpressed.gif",        //[3]
            "start.gif",               //[4]
            "startdisabled.gif",       //[5]
            "minus.gif",               //[6]
            "minusdisabled.gif",       //[7]
            "plus.gif",                //[8]
            "plusdisabled.gif",        //[9]
            "ende.gif",                //[10]
            "endedisabled.gif",        //[11]
            "save.gif",                //[12]
            "savepressed.gif",         //[13]
            "search.gif",              //[14]
            "searchpressed.gif",       //[15]
            "close.gif",               //[16]
            "closedisabled.gif",       //[17]
            "page.gif",                //[18]
            "logo.gif",                //[19]
            "lupe.gif"                 //[20]
            };
    private Dialog               errorDialog;
    private Button               errorOkButton;
    /**
     * OK button of an error dialog opened with proxyWarning; pressing it ends the JVM through
     * System.exit.
     */
    private Button               hangUpButton;
    private TextArea             errorTextArea;
    /**
     * Set by init. createBaseRequest resolves report names that are not absolute URLs against the
     * document base only when this is true.
     */
    boolean          runningAsApplet;
    /**
     * True after the parameter dialog was confirmed or cancelled, which stops createPageRequest
     * from asking the server to prompt again. closeErrorDialog and reloadReport reset it to false.
     */
    private boolean              reloadRequested;
    /**
     * Seconds since the epoch, taken in reloadReport and sent as vgen with every request.
     */
    private long                 requestTimestamp;
    private ViewerToolTip                toolTip;
    private PopupMenu popupMenu;
    private MenuItem drill;
    private MenuItem close;
    /**
     * Tree node whose drill-down or sub-report was last chosen. createGroupTreeRequest reads it
     * and then sets it to null.
     */
    protected OutlineNode        drillDownNode;
    /**
     * Value of the Cookie applet parameter, attached to export connections by addCookie.
     */
    private String cookie;
    private OutlineNode newNode;
    /**
     * Target of a pending drill-down, set by drillDown and used by renderPendingPage once the
     * target page is on screen; drillDownType 0 means nothing is pending.
     */
    private int drillDownX;
    private int drillDownY;
    private byte drillDownType = 0;
    /**
     * Saved and restored by finishLoading around its synchronous group-tree request, so that
     * request cannot leave the flag changed.
     */
    boolean retainFlag = false;

    /**
     * True for exports started through exportView, which makes exportToFile skip the success
     * dialog; the export dialog's OK path sets it to false before it starts the worker.
     */
    private boolean              exportInProgress = false;
    private Dialog               exportSuccessDialog;
    private Button               exportSuccessOkButton;
    private Dialog               exportDialog;
    private Label                exportFormatLabel;
    private Label                exportFileLabel;
    private Choice               exportFormatCombo;
    private TextField            exportTextField;
    private Button               browseButton;
    private Button               exportOkButton;
    private Button               exportCancelButton;
    /**
     * Directory last chosen in the browse dialog; it is reused as the starting directory of the
     * next one.
     */
    private String               lastDirectory;
    private Dialog               printOptionsDialog;
    private CheckboxGroup        printOptionsGroup;
    private Checkbox             allPagesCheckbox;
    private Checkbox             pageRangeCheckbox;
    private Checkbox             fromPageCheckbox;
    private Label                toLabel;
    private TextField            fromTextField;
    private TextField            toTextField;
    private Button               printOkButton;
    private Button               printCancelButton;
    /**
     * Page range of the print options dialog. textValueChanged corrects these while the user
     * types, and printView(int, int, boolean) reads them on OK.
     */
    private int                  from=1, to=1;
    /**
     * Page size, margins and orientation of the report. printView(int, int, boolean) copies them
     * into each print request, sendToPrinter builds a PageFormat from them, and checkPrintable
     * compares the margins with the printer.
     */
    int zoomWidth;
    int zoomHeight;
    int topOffset;
    int bottomOffset;
    int leftOffset;
    int rightOffset;
    int orientation;

    /**
     * Tells run() to show the page dialog; sendToPrinter sets it before it starts the worker.
     */
    private boolean pageRenderPending = false;
    /**
     * Imageable offsets of the printer, filled by checkPrintable. Index 0 is compared with the
     * left and right margins, index 1 with the top and bottom margins.
     */
    private double[] printableArea = null;
    private boolean fitPrintPage = false;       // fit the page into the printable area
    private Dialog fitPrintDialog;
    private Button fitPrintOkButton, fitPrintCancelButton;
    /**
     * Created by the first addVetoableChangeListener call; null means no listener was ever added.
     */
    private Vector vetoListeners;

    /**
     * Lowercase digits used by urlEncode to write "%xx" escapes.
     */
    private static final char[] HEX_DIGITS = new char[] {
      '0', '1', '2', '3', '4', '5', '6', '7',
      '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
    };

    /**
     * Named parameters set through setReportParameter(String, String) and sent as prompt<name>.
     * createRefreshRequest drops them when promptOnRefresh is set.
     */
    private Properties reportProperties;

    /**
     * True once setMargins received four non-negative values; hasCustomMargins reports it.
     */
    private boolean marginsSet = false;

    /**
     * The ZoomFactor for "Zoom to Page Height"
     * @see #getZoomFactor
     */
    public static final int ZOOM_TO_PAGE_HEIGHT = -1;

    /**
     * The ZoomFactor for "Zoom to Page Width"
     * @see #getZoomFactor
     */
    public static final int ZOOM_TO_PAGE_WIDTH = -2;

    /**
     * Builds and shows an error dialog sized to its text. message is the headline. altMessage is
     * an optional detail: it appears as a second centered label when it is plain and at most 580
     * pixels wide, and in a read-only text area otherwise, in which case the dialog width follows
     * the widest line. With proxyWarning the button is hangUpButton, which exits the JVM;
     * otherwise it is errorOkButton. Nothing happens while the applet is invisible, and any
     * failure enables the toolbar again.
     */
    final synchronized void showMessageDialog( String title, String message, String altMessage, boolean dataFlag, boolean proxyWarning ) {
        if( !isVisible()) {
            return;
        }
        disableToolbar();
        try {

            Label label = null;
            FontMetrics fm = null;
            int dbrite = 400;      // widest line of a multi line message, at least 400
            int dhoch = 150;
            int db;

            if( message == null ) {
                 message = getLocalizedText( "error" );
            }
            // Font metrics of the enclosing frame are used to measure the text before any dialog
            // exists.
            fm = Platform.getFrame(this).getGraphics().getFontMetrics();

            // Width is the headline width plus 20, clamped to 200..600: a 150-pixel message gives
            // 200, a 700-pixel one gives 600. The headline is centered unless the clamp hit 600,
            // in which case it is left-aligned.
            db = Math.min(Math.max(fm.stringWidth(message)+20, 200), 600);
            Label label2 = new Label( message, (db < 600) ? Label.CENTER : Label.LEFT );
            if (altMessage != null) {
                int altWidth;
                // A plain detail of at most 580 pixels becomes a centered label and may widen the
                // dialog to its width plus 20. Data, or longer text, goes into a scrolling text
                // area instead.
                if ( (altWidth = fm.stringWidth(altMessage)) <= 580 && !dataFlag)
                {
                    label = new Label( altMessage, Label.CENTER );
                    db = Math.max(altWidth+20, db);
                }
                else {
                    errorTextArea = new TextArea( altMessage, 3, 50, TextArea.SCROLLBARS_VERTICAL_ONLY );
                    if( dataFlag ) {
                        errorTextArea.setFont( new Font( "Monospaced", Font.PLAIN, 12 ));
                    }
                    errorTextArea.setBackground( backgroundColor );
                    errorTextArea.setEditable( false );
                    int newLine = altMessage.indexOf('\n');
                    int start = 0;
                    if( dataFlag ) {
                        // Data text is measured with the monospaced font it is shown in, not with
                        // the frame's font.
                        fm =  errorTextArea.getFontMetrics( errorTextArea.getFont());
                    }
                    // Measures each line that ends in a newline and keeps the widest in dbrite,
                    // which starts at 400; text after the last newline is not measured.
                    while( newLine != -1 ) {
                        int width = fm.stringWidth( altMessage.substring( start, newLine ));
                        if( width > dbrite ) {
                            dbrite = width;
                        }
                        start = newLine+1;
                        newLine = altMessage.indexOf('\n', start);
                    }
                    // Widest line plus 50, capped at 600, and never narrower than the width worked
                    // out above. A widest line of 450 gives 500.
                    db = Math.max(Math.min(dbrite + 50, 600), db);
                    dhoch = 180;
                    // focusGained moves focus from this area on to the button, and mouseEntered
                    // restores the default cursor over it.
                    errorTextArea.addFocusListener( this );
                    errorTextArea.addMouseListener( this );
                }

            }
            else
                   dhoch = 140;

            if( title == null ) {
                title = " Error";
            }
            getToolkit().beep();
            // Only one error dialog exists at a time; a previous one is disposed before the field
            // is overwritten.
            if( errorDialog != null ) {
                errorDialog.dispose();
            }
            errorDialog = Platform.createDialog( this, title );
            centerDialog( errorDialog, db, dhoch );
            errorDialog.setResizable( true );
            errorDialog.setBackground( backgroundColor );
            Button button = null;
            if( proxyWarning ) {
                hangUpButton = new Button( getLocalizedText( "ok" ));
                hangUpButton.setBackground( backgroundColor );
                hangUpButton.addActionListener( this );
                button = hangUpButton;
            }
            else {
                errorOkButton = new Button( getLocalizedText( "ok" ));
                errorOkButton.setBackground( backgroundColor );
                errorOkButton.addActionListener( this );
                button = errorOkButton;
            }
            errorDialog.setLayout( new BorderLayout() );
            Container top = new Panel( new GridBagLayout());
            top.setBackground( backgroundColor );
            GridBagConstraints constraintsY = new GridBagConstraints();
            constraintsY.gridx = 1;
            constraintsY.gridy = 1;
            constraintsY.weightx = 100;
            constraintsY.weighty = 50;
            constraintsY.fill = GridBagConstraints.NONE;
            // The headline is left-aligned only when the detail went into the text area, so it
            // lines up with that text.
            constraintsY.anchor = ((label == null) && (altMessage != null))
                            ?  GridBagConstraints.WEST
                            :  GridBagConstraints.CENTER ;
            // A dialog without a detail gets 30 pixels above the headline instead of 15.
            constraintsY.insets = new Insets( (altMessage == null) ? 30 : 15, 5, 10 ,5 );
            top.add( label2, constraintsY );
            if( label != null ) {
               constraintsY.gridx = 1;
               constraintsY.gridy = 2;
               constraintsY.weighty = 50;
               constraintsY.anchor = GridBagConstraints.CENTER;
               constraintsY.insets = new Insets( 0, 5, 10 ,5 );
               top.add( label, constraintsY );
            }
            errorDialog.add( top, BorderLayout.NORTH);

            if (label == null && altMessage != null) {
                Container mittelP = new Panel(new BorderLayout());
                mittelP.setBackground( backgroundColor);
                mittelP.add(errorTextArea, BorderLayout.CENTER);
                errorDialog.add(mittelP,BorderLayout.CENTER);
            }
            Panel panel = new Panel();
            // Captions shorter than 5 characters get two spaces on each side, which widens the
            // button.
            if( button.getLabel().length() < 5 ) {
               button.setLabel( new StringBuffer().append( "  " ).append( button.getLabel()).append( "  " ).toString());
            }
            panel.setBackground( backgroundColor );
            panel.add( button );
            errorDialog.add( panel, BorderLayout.SOUTH );
            errorDialog.addWindowListener( this );
            errorDialog.show();
       }
       catch( Throwable t ) {
           enableToolbar( pageToolBar );
           t.printStackTrace();
       }
    }

    /**
     * Disposes the print options dialog and enables the toolbar again.
     */
    private void closePrintOptionsDialog() {
        enableToolbar( pageToolBar );
        printOptionsDialog.dispose();
        printOptionsDialog = null;
    }

    private void closeExportDialog() {
        enableToolbar( pageToolBar );
        exportDialog.dispose();
        exportDialog = null;
    }

    /**
     * Also clears busy, which stays set while the success dialog is open.
     */
    private void closeSuccessDialog() {
       enableToolbar( pageToolBar );
       exportSuccessDialog.dispose();
       exportSuccessDialog = null;
       busy = false;
    }

    /**
     * Besides closing, this clears the entered parameters and reloadRequested. The next page
     * request therefore starts without parameters, and createPageRequest may again ask the server
     * to prompt when promptOnRefresh is set.
     */
    private void closeErrorDialog() {
        reloadRequested = false;
        reportParameters = new String[0];
        enableToolbar( pageToolBar );
        errorDialog.dispose();
        errorDialog = null;
        busy = false;
    }

    /**
     * When the dialog is closed without OK or Cancel, reloadRequested is still false: the
     * parameters are then dropped and the print, export, search and navigation controls are
     * disabled. OK and Cancel set reloadRequested before calling this, so they keep the controls.
     */
    private void closeParamDialogAndRefresh() {
        enableToolbar( pageToolBar );
        if( !reloadRequested ) {
           reportParameters = new String[0];
           disableComponent( printButton );
           if( Platform.isJava2()) {
               disableComponent( printDialogButton );
           }
           disableComponent( exportButton );
           disableComponent( suchButton );
           disableNavigation();
        }
        promptDialog.dispose();
        promptDialog = null;
    }

    /**
     * Sends the window-close event of each dialog to that dialog's close helper. For the export
     * dialog it first restores exportingPossible and the export button, which closeExportDialog
     * does not do.
     */
    public void windowClosing( WindowEvent event ) {
        Object source = event.getSource();
        if( source == printOptionsDialog ) {
            closePrintOptionsDialog();
        }
        else if( source == exportDialog ) {
            exportingPossible = true;
            enableComponent( exportButton );
            closeExportDialog();
        }
        else if( source == exportSuccessDialog ) {
            closeSuccessDialog();
        }
        else if( source == errorDialog ) {
            closeErrorDialog();
        }
        else if( source == promptDialog ) {
            closeParamDialogAndRefresh();
        }
        else if( source == fitPrintDialog ) {
            closeFitPrintDialog();
        }
    }

    /**
     * The remaining WindowListener callbacks need no action.
     */
    public void windowActivated( WindowEvent event ) {
    }
    public void windowClosed( WindowEvent event ) {
    }
    public void windowDeactivated( WindowEvent event ) {
    }
    public void windowDeiconified( WindowEvent event ) {
    }
    public void windowIconified( WindowEvent event ) {
    }
    public void windowOpened( WindowEvent event ) {
    }

    /**
     * Handles three sources. The print-range radio buttons enable the from and to fields only for
     * a page range. The zoom combo maps its item index to a factor, in the order the items are
     * added in loadViewer. The export combo stores the chosen label without its leading dot, so
     * ".csv (data only)" becomes "csv (data only)". Deselect events are ignored.
     */
    public void itemStateChanged( ItemEvent event ) {
        Object o = event.getSource();
        if( event.getStateChange() != ItemEvent.SELECTED ) {
            return;
        }
        if( o == allPagesCheckbox || o == fromPageCheckbox ) {
            fromTextField.setEnabled( false );
            toTextField.setEnabled( false );
        }
        if( o == pageRangeCheckbox ) {
            fromTextField.setEnabled( true );
            toTextField.setEnabled( true );
        }
        // Index 6 and 7 map to the ZOOM_TO_PAGE_HEIGHT and ZOOM_TO_PAGE_WIDTH sentinels; zoomIndex
        // performs the reverse mapping.
        if( o == zoomCombo ) {
            switch( zoomCombo.getSelectedIndex()) {
                case 0:
                    zoomFactor = 300;
                    break;
                case 1:
                    zoomFactor = 200;
                    break;
                case 2:
                    zoomFactor = 100;
                    break;
                case 3:
                    zoomFactor = 75;
                    break;
                case 4:
                    zoomFactor = 50;
                    break;
                case 5:
                    zoomFactor = 25;
                    break;
                case 6:
                    zoomFactor = ZOOM_TO_PAGE_HEIGHT;
                    break;
                case 7:
                    zoomFactor = ZOOM_TO_PAGE_WIDTH;
                    break;
            }
            ReportPagePanel page = getCurrentPageView();
            if( page != null ) {
                page.applyZoom( zoomFactor );
            }
        }
        // The item text is stored as the format label; exportToFile later maps labels such as "ps
        // (level 2)" to keys such as "ps2".
        if ( o == exportFormatCombo) {
            exportFormat = (String)event.getItem();
            if (exportFormat.startsWith("."))
                exportFormat = exportFormat.substring(1);
        }
    }

    /**
     * Checks typed numbers on every change rather than on Enter, writing a corrected value back
     * into the field. A value below 1 or one with a leading zero restores the previous number. In
     * the page field, a number above a known last page is cut down to it, so 12 with 10 pages
     * becomes 10. Empty text is accepted without change so the field can be cleared.
     */
    public void textValueChanged( TextEvent event ) {
        Object source = event.getSource();
        String text = ((TextComponent)source).getText();
        // prohibit invalid page numbers
        if( (pageNumberField!= null) && (pageNumberField.textField == source )) {
            if( text.length() > 0 ) {
                try {
                   int newPageNumber = Integer.parseInt( text );
                   // text.startsWith("0") rejects "0" and padded input such as "07"; the field
                   // then shows the current page, or stays blank when that is 0.
                   if( newPageNumber <= 0 || text.startsWith( "0" )) {
                       newPageNumber = getCurrentPageNumber();
                       pendingPageNumber = newPageNumber;
                       pageNumberField.textField.setText( newPageNumber > 0 ? String.valueOf( newPageNumber ) : "" );
                       return;
                   }
                   else
                    {
                     int lastPageNumber = getLastPageNumber();
                     // Clamps only when the last page is known and positive; otherwise any
                     // positive number is kept for the server to resolve.
                     if( getLastPageNumberKnown() && newPageNumber > lastPageNumber && lastPageNumber > 0) {
                         newPageNumber = lastPageNumber;
                         pageNumberField.textField.setText( String.valueOf( newPageNumber ));
                      }

                   pendingPageNumber = newPageNumber;
                   }
                }
                catch( Exception e ) {
                   // Non-numeric input such as "1a", or a number too large for int, restores the
                   // current page number.
                   int newPageNumber = getCurrentPageNumber();
                   pendingPageNumber = newPageNumber;
                   pageNumberField.textField.setText( newPageNumber > 0 ? String.valueOf( newPageNumber ) : "" );
                   return;
                }
            }
        }
        else if( fromTextField == source ) {
            if( text.length() > 0 ) {
               try {
                   int fromNumber = Integer.parseInt( text );
                   if( fromNumber <= 0 || text.startsWith( "0" )) {
                       fromTextField.setText(String.valueOf( from ));
                       return;
                       }
                   else
                   {
                       // A from-page beyond the last page known so far triggers a synchronous
                       // page-count request. The field then shows that count, or the previous from
                       // value when the count is unknown (-1).
                       if( fromNumber > getLastPageNumber() )
                       {
                          fromNumber = fetchPageCount();        // request the page count from the server
                          if (fromNumber > 0)
                             {
                                 from = fromNumber;
                                 fromTextField.setText(String.valueOf( from ));
                                 return;
                             }
                             else
                             {
                                 fromTextField.setText(String.valueOf( from ));
                                 return;
                             }
                        }
                       else
                       {
                          if (fromNumber > 0)
                          {
                          from = fromNumber;
                          // Keeps the range ordered by raising to, e.g. from 7 with to 5 makes to
                          // 7 as well.
                          if (from > to)
                          {
                             to = from;
                             toTextField.setText( String.valueOf( to ));
                          }
                          }
                       }
                   }
               }
               catch( Exception e ) {
                   fromTextField.setText(String.valueOf( from ));
                   return;
               }
            }
        }
        else if( toTextField == source ) {
           if( text.length() > 0 ) {
                try {
                    int toNumber = Integer.parseInt( text );
                    if( toNumber <= 0 || text.startsWith( "0" )) {
                        toTextField.setText(String.valueOf( to ));
                        return;
                    }
                    else
                    {
                       // The same page-count request as for the from field; when the count is
                       // unknown, to falls back to from.
                       if( toNumber > getLastPageNumber() )
                       {
                          toNumber = fetchPageCount();         // request the page count from the server
                          if (toNumber > 0)
                          {
                             to = toNumber;
                             toTextField.setText(String.valueOf( to ));
                             return;
                          }
                          else
                          {
                             to = from;
                             toTextField.setText(String.valueOf( to ));
                             return;
                          }
                       }
                       else
                       {
                           // A to-page below from is raised to from, e.g. from 5 and a typed 3
                           // shows 5.
                           if (toNumber >= from)
                           to = toNumber;
                           else
                           {
                           to = from;
                           toTextField.setText(String.valueOf( to ));
                           }
                       }
                    }
                }
                catch( Exception e ) {
                    toTextField.setText(String.valueOf( to ));
                    return;
                }
            }
        }
        else if( textSearch == source ) {
            searchTextChanged( text );
        }
    }

    /**
     * Over the error text area only the cursor is reset; over any other control, its tip text from
     * button2tipMap goes to the status line.
     */
    public void mouseEntered( MouseEvent event ) {
        Object source = event.getSource();
        if( source == errorTextArea ) {
              errorTextArea.setCursor( Cursor.getDefaultCursor());
        }
        else if( button2tipMap != null ) {
            currentTip = (String)button2tipMap.get( source );
            showTip( currentTip );
        }
    }

    public void mouseDragged( MouseEvent event ) {
    }

    /**
     * Handles the press of a right click on systems whose os.name lacks "wind". On a drill-down
     * node (type 2) other than the root, the popup menu opens; a press outside the selected node's
     * area clears the pending drill-down instead. mouseReleased handles the same click where
     * os.name does contain "wind".
     */
    public void mousePressed( MouseEvent event )
     {
      if(busy)
         return;
      // Comparing getModifiers() with BUTTON3_MASK by equality accepts only the right button with
      // no modifier key held.
      String os = (System.getProperty( "os.name" )).toLowerCase();
      // simulate the right mouse button on systems other than Windows
      if(os.indexOf("wind") == -1 && event.getModifiers() == MouseEvent.BUTTON3_MASK)
      {
        Object source = event.getSource();
        if(!(source instanceof ReportTree))
           return;
        ReportTree ot = (ReportTree)source;
        OutlineNode node = ot.getSelectedNode();
        if(node == null)
           return;
        Rectangle r;
        // A node without an area is treated as hit.
        if((r = (Rectangle)node.getArea()) != null)
            if( !r.inside( event.getX(), event.getY()))
            {
             drillDownNode = null;
             exportPending = false;
             ot.repaintTree();
             return;
            }
        // Type 2 marks drill-down nodes; the popup's drill-down item later uses drillDownNode.
        if(!node.equals(ot.getRootNode()) && node.type == 2 )      // clicked on drill down
          {
            drillDownNode = node;
            showDrillDownMenu(event);
            return;
          }
      }
     }

    /**
     * Main click handler of the group tree. It closes any tooltip and clears the selection when
     * the release falls outside the selected node. On the root of a drill-down tab it requests the
     * tree again. A type-3 node whose view exists switches to that view; a right click on a type-2
     * node opens the popup where os.name contains "wind". Any other node goes to handleDrillDown.
     */
    public void mouseReleased( MouseEvent event ) {
       if(busy)
          return;

      if( toolTip != null ) {
            toolTip.close();
            toolTip = null;
        }

      Object source = event.getSource();

       if(source instanceof ReportTree )
       {
           ReportTree ot = (ReportTree)source;
           OutlineNode node = ot.getSelectedNode();
           Rectangle r;
           if(node != null)
              if((r = (Rectangle)node.getArea()) != null)
                if( !r.inside( event.getX(), event.getY()))
                {
                 drillDownNode = null;
                 exportPending = false;
                 ot.setSelectedNode(null);
                 ot.repaintTree();
                 return;
                }

           // The root of a drill-down tab re-requests the tree of the view's first tree entry;
           // views without entries and sub-report views (hasPages) are left alone.
           if( node != null && node.equals( ot.getRootNode()) && pageTreeView.getSelectedIndex() != 0 )
           {
                 if(currentPage == null || currentPage.treeEntries==null || currentPage.treeEntries.size()==0)
                 {
                    return;
                 }
                 if(currentPage.hasPages)
                 {
                    return;
                 }
                 PageNode pn = (PageNode)currentPage.treeEntries.elementAt(0);
                 // With a ReportDataSig source, the instance is sent as 0 instead of the entry's
                 // own instance.
                 if(reportData != null)
                   handleDrillDown((byte)2,0,pn.groupId);
                 else
                   handleDrillDown((byte)2,pn.instance,pn.groupId);
           }
           if (node != null && !node.equals(ot.getRootNode()))
           {
              byte q = node.type;
              ReportPagePanel pp = null;
              // Existing views are found by node instance together with the subreport id of the
              // current view, the same key drillDown uses when it creates them.
              String id = (this.getCurrentPageView()).subreportId;
              pp = pageTreeView.findPage(node.instance, id);
              if(q == 3 && pp != null)       // (sub-)report previously created => display old report
              {
                 if(pp.equals(this.getCurrentPageView()))
                 {
                    return;
                 }
                 showView(pp);
                 pageTreeView.selectPage(pp);
                 return;
              }
              else
              {
                 if(q == 2 && event.getModifiers() == MouseEvent.BUTTON3_MASK)
                 {
                    String os = (System.getProperty( "os.name" )).toLowerCase();
                    if(os.indexOf("wind") == -1)
                       return;
                    drillDownNode = node;
                    showDrillDownMenu(event);
                    return;
                }
                else
                {
                if (q == 3)
                drillDownNode = node;
                int i = node.instance;
                // With reportData, a type-2 node on a drill-down tab sends its instance relative
                // to its parent, so 12 under a parent of 10 sends 2.
                if(reportData != null && q == 2 && pageTreeView.getSelectedIndex() != 0)
                   i = node.instance - node.getParentNode().instance;
                handleDrillDown(q, i, node.groupId);
                }
         }
       }
    }
  }


    /**
     * Builds a new popup with a drill-down item and a cancel item; actionPerformed handles both
     * and removes the menu again. The event point is shifted by the applet location and, when the
     * toolbar is shown, by its height, and the menu is shown at the shifted point.
     */
    private void showDrillDownMenu( MouseEvent event)
    {
     drill  = new MenuItem( getLocalizedText( "drilldown" ));
     close  = new MenuItem( getLocalizedText( "canc" ));
     drill.addActionListener( this );
     close.addActionListener( this );
     popupMenu = new PopupMenu();
     popupMenu.add(drill);
     popupMenu.addSeparator();
     popupMenu.add(close);
     this.add(popupMenu);
     popupMenu.addNotify();
     // The 0 offsets add nothing; the result is the applet's own location.
     int x = 0 + this.getLocation().x;
     int y = 0 + this.getLocation().y;
     if (getHasToolBar())
       y += pageToolBar.getSize().height;
     event.translatePoint(x, y);
     popupMenu.show(this, event.getX(), event.getY());
     event.consume();
    }

    public void mouseClicked( MouseEvent event )
    {
    }

      /**
       * Requests the group tree for one node on the calling thread. The sub command
       * "type=<type>&instance=<n><groupId>" is URL-encoded into the grouptree parameter, so type
       * 2, instance 5 and id "G1" give "type=2&instance=5G1". Type 3 with a ReportDataSig source
       * also sets exportPending. The method is synchronized, so two drill-downs cannot build and
       * run requests at the same time.
       */
      private synchronized void handleDrillDown( byte drillDownType, int instance, String id )
       {
          String subCommand;
          ReportUrl serverRequest = createParameterizedRequest();
          serverRequest.url += "&cmd=get_grouptree";
          // For type 2 on a drill-down tab (not the first tab and not a sub-report view), the
          // tab's subreport parameter is copied into the request, and the view shows a wait
          // cursor; rebuildTree and renderPendingPage reset the cursor to the default.
          if (drillDownType == 2)    // page info via PageNode
           {
              Vector v;
              ReportPagePanel pageheader = (ReportPagePanel)(v = pageTreeView.getPages()).elementAt(0);
              // do not request the group tree of a drill down view
              if (!pageheader.equals( this.getCurrentPageView() ) && !this.getCurrentPageView().hasPages)
              {
                 ReportUrl url = this.getCurrentPageView().pageRequest;
                 String tmp = url.parameters.getProperty("subreport");
                 if (tmp != null)
                     serverRequest.parameters.put( "subreport", tmp);
              }
              getCurrentPageView().setCursor(  Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR) );
          }
          subCommand = "type=" + drillDownType + "&instance=" + String.valueOf(instance) + id  ;

          serverRequest.parameters.put( "grouptree", urlEncode( subCommand ));
          currentMessage = null;
          // Start page -10 is also used by showLastPage, fetchPageCount and finishLoading for
          // requests that are not ordinary page loads.
          request = new ReportPageRenderer( -10, 1, this, getCurrentPageView(), serverRequest, true );
          request.groupIndex = drillDownType;
          request.groupLevel = instance;
          if(reportData != null && drillDownType == 3)
          {
             exportPending = true;
          }
          request.groupPending = true;
          // Calls run() directly instead of starting a thread, so the request has finished before
          // this method returns.
          request.run();
        }

    /**
     * Leaving any control clears the status line and the current tip and closes a visible tooltip.
     */
    public void mouseExited (MouseEvent event) {
        statusLabel.setText(" ");
        currentTip = null;
        if( toolTip != null ) {
            toolTip.close();
            toolTip = null;
        }
    }

    /**
     * Opens at most one ViewerToolTip per hover. Its position is the control's location plus the
     * toolbar's location plus the mouse offset, which gives coordinates relative to the applet; a
     * tooltip that is no longer active is replaced.
     */
    public void mouseMoved( MouseEvent event )
     {
      Object source = event.getSource();
      if( currentTip != null && source instanceof ToolbarButton)
       {
        if( toolTip != null && toolTip.active == false)
         {
          toolTip.close(); toolTip = null;
         }
        if(toolTip == null)
         toolTip = new ViewerToolTip( this, currentTip, ((Component)source).getLocation().x + pageToolBar.getLocation().x + event.getX(), ((Component)source).getLocation().y + pageToolBar.getLocation().y + event.getY());
     }
    }

    /**
     * Dispatches every button, menu item and Enter key press by comparing the source with the
     * fields. Each branch returns once handled, and exceptions are only printed when logging is
     * on.
     */
    public void actionPerformed( ActionEvent event )
     {
      if (busy && promptDialog == null && promptDialog == fitPrintDialog)
          return;

      try
      {
        Object source = event.getSource();

        if (source == refreshButton)
         {
           refreshReport();
           return;
         }

        if (source == exportButton)
         {
           exportReport();
           return;
         }
        // Opens a save dialog filtered by the extension of the format. All CSV variants map to
        // csv, both PostScript levels to ps and all HTML variants to htm, so "ps (level 3)"
        // filters "*.ps". The chosen file fills the text field; a cancelled dialog empties
        // exportPath.
        if( source == browseButton)
         {
              try
               {
                FileDialog browse = new FileDialog(Platform.getFrame( exportDialog ), getLocalizedText( "SaAs" ), FileDialog.SAVE);
                String filter = null;
                if (lastDirectory != null)
                 browse.setDirectory(lastDirectory);
                    filter = exportFormat;
                    if (filter.startsWith("csv"))   // all csv formats
                    filter = "csv";
                    if (filter.equals("ps (level 2)") || filter.equals("ps (level 3)"))   // other ps formats
                    filter = "ps";
                    if (filter.startsWith("htm"))
                      filter = "htm";
                  browse.setFile("*." + filter);
                  browse.show();
                  if(browse.getFile() != null)
                  {
                      lastDirectory = browse.getDirectory();
                      exportPath = lastDirectory + browse.getFile();
                      exportTextField.setText(exportPath);
                      exportTextField.requestFocus();
                      exportTextField.setCaretPosition(exportTextField.getText().length());
                  }
                  else
                      exportPath = "";
               }
               catch( Throwable t )
               {
                exportPath = "";
                logMessage( t );
                showMessageDialog( null, getLocalizedText( "SecEx" ), describeException( t, false ), false, false );
               }
           return;
        }

        // Enter in the path field and the OK button both land here. Enter with an empty field is
        // ignored, while OK reports the missing name in the status line.
        if( source == exportOkButton || source == exportTextField )
         {
          exportPath = exportTextField.getText();
          if (exportPath.length() == 0)
          {
              if(source == exportTextField)
                  return;
              showErrorStatus( getLocalizedText( "NoFiNa" ));
              return;
          }
          // Forward slashes become the platform separator, and a path without any dot gets the
          // extension of the format, so "out" with "csv (comma separated)" becomes "out.csv".
          char slash = System.getProperty("file.separator").charAt(0);
          exportPath = exportPath.replace('/',slash);
          if( exportPath.indexOf( '.' ) == -1 ) {
              String extension = exportFormat;
              if (extension.startsWith("csv"))   // all csv formats
                extension = "csv";
              else if (extension.equals("ps (level 2)") || extension.equals("ps (level 3)"))   // other ps formats
                extension = "ps";
              if (extension.startsWith("htm"))
                extension = "htm";
              exportPath = new StringBuffer().append( exportPath ).append( "." ).append( extension ).toString();
          }
          String absolutePath;

          File f = null;
          try
          {
          if( Platform.needsPrivileges() ) PrivilegeHelper.enableFileAccess();
          f = new File( exportPath );
          // An existing file is deleted first. If the delete fails, the dialog stays open and an
          // error names the path, shortened to "..." plus its last 70 characters.
          if(Platform.needsPrivileges() ?  PrivilegeHelper.exists( f ) :  f.exists() )
             if( !(Platform.needsPrivileges() ? PrivilegeHelper.delete( f ) : f.delete() ))
             {
              if( exportPath.length() > 70 )
              {
                  absolutePath = new StringBuffer().append( "..." ).append( exportPath.substring( exportPath.length() - 70 )).toString();
              }
              else
              {
                 absolutePath = exportPath;
              }
              showMessageDialog( null, absolutePath, getLocalizedText( "DelErr" ), false, false );
              return;
             }
          }
          catch( Throwable t )
          {
           exportingPossible = true;
           enableComponent( exportButton );
           closeExportDialog();
           exportPath = "";
           logMessage( t );
           showMessageDialog( null, getLocalizedText( "SecEx" ), describeException( t, false ), false, false );
           return;
          }

          closeExportDialog();
          // The export runs on the worker thread with exportInProgress false, so exportToFile
          // shows the success dialog; run only reaches the export branch when treeUpdatePending
          // and pageRenderPending are also false.
          messageShowing = false;
          exportInProgress = false;
          startWorkerThread();
          return;
         }

        // Cancel restores the default format "pdf" and makes exporting possible again.
        if( source == exportCancelButton )
         {
          busy = false;
          closeExportDialog();
          exportFormat = "pdf";
          showTip( getLocalizedText( "AbEx" ));
          exportingPossible = true;
          if( exportButton != null ) {
              exportButton.enable();
          }
          return;
         }

        // Closing the success dialog also clears busy.
        if( source == exportSuccessOkButton )
         {
              closeSuccessDialog();
              return;
         }

        if( source == printButton )
         {
          if( printingPossible ) {
              printView();
          }
          return;
         }

        if( source == printDialogButton )
        {
          if( printingPossible )
              sendToPrinter();
          return;
        }

        if (source == fitPrintOkButton) {
            fitPrintPage = true;
            closeFitPrintDialog();
            return;
        }
        if (source == fitPrintCancelButton) {
            fitPrintPage = false;
            closeFitPrintDialog();
            return;
        }

        // "All pages" prints through printDefault, which first asks for the page count. "Current
        // page" sets both from and to to the current page. A page range uses from and to as
        // corrected while typing.
        if( source == printOkButton )
         {
          closePrintOptionsDialog();
          if( printOptionsGroup.getSelectedCheckbox() == allPagesCheckbox )
           {
            printDefault( true );
            return;
           }
          if( printOptionsGroup.getSelectedCheckbox() == fromPageCheckbox )
           {
           from = to=  getCurrentPageNumber();
          }
          printView( from, to, true );
          return;
         }

        if( source == printCancelButton )
         {
          closePrintOptionsDialog();
          showTip( getLocalizedText( "AbPr" ));
          return;
         }

        if( source == first )
         {
          showPage( 1, false );
          return;
         }

        if( source == previous )
         {
          showPage( getCurrentPageNumber() - 1, false );
          return;
         }

        if( source == next )
         {
          showPage( getCurrentPageNumber() + 1, false );
          return;
         }

        if( source == last )
         {
          showLastPage();
          return;
         }

        // Enter in the page field loads pendingPageNumber, already checked by textValueChanged; a
        // blank field is ignored.
        if( pageNumberField!= null && source == pageNumberField.textField )
         {
          // an empty field is ignored
          if( (pageNumberField.textField.getText()).trim().length() == 0)
          {
              return;
          }
           showPage( pendingPageNumber );
          return;
         }

        // Stores the text of the parameter on screen before stepping back four slots, never below
        // 0.
        if( source == previousButton )
         {
          storeParameterValue( promptText.getText());
          promptIndex = Math.max( 0, promptIndex - 4 );
          updateParamPrompt();
          return;
         }

        if( source == nextButton )
         {
          storeParameterValue( promptText.getText());
          // Clamps to the first slot of the last parameter, so with 3 parameters (12 slots) the
          // index stops at 8.
          promptIndex = Math.min( prompt.length - 4, promptIndex + 4 );
          updateParamPrompt();
          return;
         }

        // Cancel keeps the values stored so far without saving the text field; OK below saves it
        // first. Both set reloadRequested so the new request does not ask to prompt again, and
        // both resubmit with a fresh page request on a new thread, using the previous renderer's
        // page range, panel and screen flag.
        if( source == cancelButton )
         {
           setStatusText(null,-1);
           reloadRequested = true;
           closeParamDialogAndRefresh();
           encodedParameters = null;
           request = new ReportPageRenderer(request.startPage, request.endPage, request.viewer, request.panel, createPageRequest(), request.onScreen) ;
           new Thread( request ).start();
           return;
         }

        if( source == okButton )
         {
          setStatusText(null,-1);
          storeParameterValue( promptText.getText());
          currentMessage = null;
          reloadRequested = true;
          closeParamDialogAndRefresh();
          encodedParameters = null;
          request = new ReportPageRenderer(request.startPage, request.endPage, request.viewer, request.panel, createPageRequest(), request.onScreen) ;
          new Thread( request ).start();
          return;
         }

        // The proxy-warning dialog's button closes it and then ends the JVM.
        if( source == hangUpButton ) {
           closeErrorDialog();
           System.exit( 0);
           return;
        }

        if( source == errorOkButton )
         {
           closeErrorDialog();
           return;
         }

        if( source == suchButton || source == textSearch )
         {
          searchForText( searchText );
          return;
         }

        if( source == closeViewButton )
         {
           if(toolTip != null && toolTip.active)
                    {
                      toolTip.close();
                      toolTip = null;
                    }
          closeCurrentView();
          return;
         }
        // The drill-down menu choice removes the popup first. It then shows an already open view
        // for the node's instance, or asks handleDrillDown for the sub-report (type 3).
        if( source == drill)
         {
          this.remove(popupMenu);
          popupMenu.removeNotify();
          popupMenu = null;
          drill = null;
          close = null;
          String key = (this.getCurrentPageView()).subreportId;
          ReportPagePanel p = null;
          p = pageTreeView.findPage(drillDownNode.instance, key);
          if(p != null)
            {
             showView(p);
             pageTreeView.selectPage(p);
             return;
            }
          handleDrillDown((byte)3, drillDownNode.instance, drillDownNode.groupId);
          return;
         }
        if( source == close)
         {
          this.remove(popupMenu);
          popupMenu.removeNotify();
          popupMenu = null;
          drill = null;
          close = null;
          return;
         }
      }
      catch( Exception e )
       {
        if( getLogging())
         {
          e.printStackTrace();
         }
       }
    }

    /**
     * Not supported anymore. Please use setReportData(ReportDataSig) instead.
     * @see #setReportData(ReportDataSig)
     */
    public void setEngine(Object engine)
    {
       throw new RuntimeException(
    "This method is not supported anymore. Please use the method \"setReportData\" instead");
    }

    /**
    * Pass the reference to an object that implements the ReportDataSig interface.
    * @param engine a reference to a ReportDataSig object
    * @see ReportDataSig
    */
    public void setReportData(ReportDataSig engine )
    {
       // engine must not be null, because its report name is read at once; reloadReport then
       // resets all views for the new source.
       reportData = engine;
       reportName = engine.getReportName();

       reloadReport();
    }

    /**
     * Reads the applet parameters and applies them through the bean setters before loadViewer
     * builds the components, because loadViewer reads the has... flags when it creates them.
     * Boolean parameters only switch features off, with "false"; PromptOnRefresh also accepts
     * "true", "1" and "0". ReportParameter is read after setReportName because reloadReport clears
     * the parameters.
     */
    public void init() {
        try {
            try {
                // A NullPointerException here ends init without building anything; start() then
                // builds the viewer because viewerLoaded is still false.
                language = getParameter( "Language" );
            }
            catch( NullPointerException e ) {
                return;
            }

            runningAsApplet = true;

            reportName = getParameter( "ReportName" );
            setReportName(reportName);

            if( "false".equalsIgnoreCase( getParameter( "HasToolBar" )))
                setHasToolBar(false);
            if( "false".equalsIgnoreCase( getParameter( "HasStatusBar" ))) {
                setHasStatusBar(false);
            }
            if( "false".equalsIgnoreCase( getParameter( "HasRefreshButton" ))) {
                setHasRefreshButton(false);
            }
            if( "false".equalsIgnoreCase( getParameter( "HasLoggingEnabled" ))) {
                setLogging(false);
            }
            if( "false".equalsIgnoreCase( getParameter( "HasPrintButton" ))) {
                setHasPrintButton(false);
            }
            if( "false".equalsIgnoreCase( getParameter( "HasPageDialogButton" ))) {
                setHasPageDialogButton(false);
            }
            if( "false".equalsIgnoreCase( getParameter( "HasTextSearchControls" ))) {
                setHasTextSearchControls(false);
            }
            if( "false".equalsIgnoreCase( getParameter( "HasZoomControl" ))) {
                setHasZoomControl(false);
            }
            // Two independent checks: a value that is neither true/1 nor false/0 leaves the
            // default (false) in place.
            if( "false".equalsIgnoreCase( getParameter( "PromptOnRefresh" ))
                || "0".equals( getParameter( "PromptOnRefresh" ))) {
                setPromptOnRefresh(false);
            }
            if( "true".equalsIgnoreCase( getParameter( "PromptOnRefresh" ))
                || "1".equals( getParameter( "PromptOnRefresh" ))) {
                setPromptOnRefresh(true);
            }
            if( "false".equalsIgnoreCase( getParameter( "HasExportButton" ))) {
                setHasExportButton(false);
            }
            if( "false".equalsIgnoreCase( getParameter( "UseNativeFonts" ))) {
                setUseNativeFonts(false);
            }

            if( "false".equalsIgnoreCase( getParameter( "HasGroupTree" ))) {
                setHasGroupTree(false);
            }

            // A missing or non-numeric PrinterX0 or PrinterY0 leaves that offset at 0.
            String s = getParameter( "PrinterX0" );
            try {
                printerX0 = new Integer( s ).intValue();
            }
            catch( Exception e ) {
            }
            s = getParameter( "PrinterY0" );
            try {
                printerY0 = new Integer( s ).intValue();
            }
            catch( Exception e ) {
            }

            Object value;

            // The applet parameter becomes the single positional parameter; nulling
            // encodedParameters makes the next request encode it.
            if(( value = getParameter( "ReportParameter" )) != null) {
                reportParameters = new String[1];
                reportParameters[0] = (String)value;
                encodedParameters = null;
            }
        }
        catch( Exception e ) {
            if( getLogging())
            {
                e.printStackTrace();
            }
        }
        cookie = getParameter( "Cookie");
        loadViewer();
    }

  /**
   * Describes the applet parameters read by init, as name, type and description triples.
   */
  public String[][] getParameterInfo() {
  String newpi[][] =
   {
     { "ReportName", "String", "Name of the report to view."},
     { "Language", "String" , "language to use(2-letter code)"},
     { "HasZoomControl", "boolean", "Zoom Control enabled?"},
     { "HasTextSearchControls", "boolean", "Search Control enabled?"},
     { "HasToolBar", "boolean", "Toolbar enabled?"},
     { "HasStatusBar", "boolean", "Statusbar enabled?"},
     { "HasRefreshButton", "boolean", "Refresh Button enabled?"},
     { "PromptOnRefresh", "boolean", "Prompt on Refresh"},
     { "HasExportButton", "boolean", "Export Button enabled?"},
     { "HasPrintButton", "boolean", "Print Button enabled?"},
     { "HasPageDialogButton", "boolean", "Page Dialog Button enabled?"},
     { "HasGroupTree", "boolean", "Group Tree enabled?"},
     { "HasLoggingEnabled", "boolean", "Logging enabled?"},
     { "PrinterX0", "int", "X0 for Printer (pixel)" },
     { "PrinterY0", "int", "Y0 for Printer (pixel)" },
     { "ReportParameter", "String", "Any additional parameters" }
     };
  return newpi;
}

    /**
     * Builds the whole UI from scratch. It removes existing children, picks the text bundle, logs
     * runtime information and finds the image base URL. It then creates the toolbar in display
     * order, followed by the tab strip, the card panel and the status line, each in its own row of
     * a GridBagLayout. Without a report name or data source the controls are disabled and a hint
     * is shown; otherwise navigation is updated.
     */
    private void loadViewer() {
        URL src = null;
        removeAll();
        pageEntries = new Vector();

        try {
            setLanguage( language );
        }
        catch( Exception e ) {
            textBundle = new beanTex();
        }

        try {
            Container parent = getParent();
            if( parent != null ) {
                parent.validate();
            }

            // system information
            if(logging) {
                System.out.println(versionBanner);
                try {
                String java = System.getProperty("java.vendor");
                System.out.println("java.vendor = " + java);
                 }
                 catch( Exception e )
                 {
                 }
                try {
                String jvm = System.getProperty("java.version");
                System.out.println("java.version = " + jvm);
                }
                catch( Exception e )
                {
                }
                try {
                String o = System.getProperty("os.name");
                System.out.println("os.name = " + o);
                 }
                 catch( Exception e )
                 {
                 }
                try {
                String ar = System.getProperty("os.arch");
                System.out.println("os.arch = " + ar);
                 }
                 catch( Exception e )
                 {
                 }
                try {
                String or = System.getProperty("os.version");
                System.out.println("os.version = " + or);
                 }
                 catch( Exception e )
                 {
                 }
            }

            setBackground( backgroundColor );
            setLayout( new GridBagLayout() );

            GridBagConstraints constraints = new GridBagConstraints();
            constraints.gridheight = 1;
            constraints.gridwidth = GridBagConstraints.REMAINDER;
            constraints.fill = GridBagConstraints.BOTH;

            // Walks up the parent chain to the nearest Applet, which may be this one, and appends
            // bundlePath to its code base. If no code base is found, src stays null and loadImage
            // relies on class resources.
            Component component = this;
            URL cb = null;

            try {
                while( component != null ) {
                    try {
                        if( component instanceof Applet ) {
                            cb = ((Applet)component).getCodeBase();
                            break;
                        }
                    }
                    catch( Exception exception ) {
                    }
                    component = component.getParent();
                }
                String tmp = cb.toExternalForm();
                src = new URL( new StringBuffer().append( tmp ).append( bundlePath ).toString());
            }
            catch( Exception exception ) {
            }

            // Blocks the calling thread, polling every 50 ms, until the image is complete; if it
            // reports an error it is set to null instead.
            logo = loadImage( src, imageNames[ 19 ]);
            if( logo != null ) {
                prepareImage( logo, this );
                // wait until the image is loaded
                Thread myThread = Thread.currentThread();
                while ( (checkImage( logo, this) & ImageObserver.ALLBITS ) != ImageObserver.ALLBITS ){
                    if ( (checkImage( logo, this) & ImageObserver.ERROR ) == ImageObserver.ERROR ) {
                        logo = null;
                        break;
                        }
                    try {
                        myThread.sleep( 50 );
                    } catch (InterruptedException e) { }
                }
            }
            SearchPic = loadImage( src, imageNames[ 20 ]);
            if( SearchPic != null ) {
                prepareImage( SearchPic, this );
                // wait until the image is loaded
                Thread myThread = Thread.currentThread();
                while ( (checkImage( SearchPic, this) & ImageObserver.ALLBITS ) != ImageObserver.ALLBITS ){
                    if ( (checkImage( SearchPic, this) & ImageObserver.ERROR ) == ImageObserver.ERROR ) {
                        SearchPic = null;
                        break;
                        }
                    try {
                        myThread.sleep( 50 );
                    } catch (InterruptedException e) { }
                }
            }
            // Collects the toolbar images so the code below can wait for all of them at once.
            MediaTracker trackFly = new MediaTracker( this );
            getClass().getClassLoader();

            pageToolBar = new Panel();
            pageToolBar.setLayout( new FlowLayout( FlowLayout.LEFT, 0, 5 ));
            pageToolBar.setBackground( backgroundColor );

            Panel panel = new Panel();
            panel.setBackground( backgroundColor );
            pageToolBar.add( panel );

            // Disabled until a closable view is shown; showView enables it as needed.
            closeViewButton = createToolbarButton(src, trackFly, 16, 17);
            closeViewButton.disable();
            panel = new Panel();
            panel.setBackground( backgroundColor );
            pageToolBar.add( panel );

            first = createToolbarButton(src, trackFly, 4, 5);
            previous = createToolbarButton(src, trackFly, 6, 7);
            pageNumberField = new PageNumberField(this);
            pageToolBar.add(pageNumberField);
            next = createToolbarButton(src, trackFly, 8, 9);
            last = createToolbarButton(src, trackFly, 10, 11);
            panel = new Panel();
            panel.setBackground( backgroundColor);
            pageToolBar.add( panel );

            // The page-dialog button is only made when printing is enabled and Platform.isJava2()
            // holds. Both print buttons start disabled when printing is not possible.
            if( hasPrintButton) {
                if( Platform.isJava2() && hasPageDialogButton) {
                    printDialogButton = createToolbarButton(src, trackFly, 18, 18);
                    if( !getPrintingPossible()) {
                        disableComponent( printDialogButton );
                    }
                }
                printButton = createToolbarButton(src, trackFly, 2, 3);
                if( !getPrintingPossible()) {
                    disableComponent( printButton );
                }

                if( Platform.isJava2() && hasExportButton) {
                    panel = new Panel();
                    panel.setBackground( backgroundColor );
                    pageToolBar.add( panel );
                }
            }

            if( hasExportButton) {
                exportButton = createToolbarButton(src, trackFly, 12, 13);
            }

            panel = new Panel();
            panel.setBackground( backgroundColor );
            pageToolBar.add( panel );

            if( hasRefreshButton) {
                refreshButton = createToolbarButton(src, trackFly, 0, 1);
            }

            panel = new Panel();
            panel.setBackground( backgroundColor );
            pageToolBar.add( panel );

            // The item order must match the indexes used in itemStateChanged and zoomIndex.
            if( hasZoomControl) {
                zoomCombo = new Choice();
                zoomCombo.add( "300%" );
                zoomCombo.add( "200%" );
                zoomCombo.add( "100%" );
                zoomCombo.add( "75%" );
                zoomCombo.add( "50%" );
                zoomCombo.add( "25%" );
                zoomCombo.add( getLocalizedText( "PH" ));
                zoomCombo.add( getLocalizedText( "PW" ));
                zoomCombo.select( zoomIndex());
                zoomCombo.addItemListener( this );
                zoomCombo.addMouseListener(this);
                pageToolBar.add( zoomCombo );

                panel = new Panel();
                panel.setBackground( backgroundColor );
                pageToolBar.add( panel );
            }

            if(hasTextSearchControls) {
                textSearch = new TextField( searchText, 10 );
                textSearch.setColumns( 10);
                textSearch.addTextListener( this );
                textSearch.addMouseListener(this);
                textSearch.setBackground( Color.white );

                pageToolBar.add( textSearch );
                suchButton = createToolbarButton(src, trackFly, 14, 15);
                pageToolBar.add( suchButton );

                textSearch.addActionListener( this );

                panel = new Panel();
                panel.setBackground( backgroundColor );
                pageToolBar.add( panel );
            }

            // wait for the toolbar images
            trackFly.waitForAll( 10000 );
            // The wait is limited to 10 seconds. Tracker ids are imageNames indexes, so each
            // failed id names its file in the log.
            if( trackFly.isErrorAny() ) {
                for( int x=0; x < imageNames.length; x++ ){
                    if( trackFly.isErrorID( x ) && logging ) {
                        System.out.println( getLocalizedText( "FnoF" ) + imageNames[ x ]);
                    }
                }
            }

            // label showing the busy state
            busyLabel = new Label("[.....]");
            pageToolBar.add(busyLabel);

            disableNavigation();
            // tooltips
            button2tipMap = new Hashtable( 12 );
            // Keys are the controls themselves, which is what mouseEntered gets as event source;
            // controls that were not created are left out.
            if( refreshButton != null ) {
                button2tipMap.put( refreshButton, getLocalizedText( "refr" ));
            }
            button2tipMap.put( closeViewButton, getLocalizedText( "close" ));
            button2tipMap.put( first, getLocalizedText( "start" ));
            button2tipMap.put( previous, getLocalizedText( "minus" ));
            button2tipMap.put( next, getLocalizedText( "plus" ));
            button2tipMap.put( last, getLocalizedText( "ende" ));
            button2tipMap.put( pageNumberField.textField, getLocalizedText( "actp" ));
            if( printDialogButton != null ) {
                button2tipMap.put( printDialogButton, getLocalizedText( "pageB" ));
            }
            if( printButton != null ) {
                button2tipMap.put( printButton, getLocalizedText( "printB" ));
            }
            if( exportButton != null ) {
                button2tipMap.put( exportButton, getLocalizedText( "exportB" ));
            }
            if( zoomCombo != null ) {
                button2tipMap.put( zoomCombo, getLocalizedText( "scaleCh" ));
            }
            if( hasTextSearchControls ) {
                button2tipMap.put( suchButton, getLocalizedText( "searchB" ));
                button2tipMap.put( textSearch , getLocalizedText( "search" ));
            }

            if( hasToolBar) {
                add( pageToolBar, constraints );
            }

            currentPage = new ReportPagePanel( this );
            currentPage.key = reportName; // the card name under which the Preview tab shows it again
            // With the group tree off, treePanel stays null and is passed to SplitPanel as null.
            if( hasGroupTree) {
                treePanel = new ReportTree();
                treePanel.setEntries( new String[0]);
                treePanel.setForeground(Color.black);
                treePanel.setBackground(Color.white);
                treePanel.addMouseListener(this);
                getReportName();
                rootNode = new OutlineNode( " " );
                treePanel.setRoot( rootNode );
            }
            // The main view's card is added under currentPage.key, which showView later uses to
            // bring it back.
            currentPageTreeView =  new SplitPanel( this, treePanel, currentPage);
            pageTreeView = new GroupTreePanel( this );
            pageTreeView.addPage( getLocalizedText( "preview" ), currentPage, false );

            add( pageTreeView, constraints );
            pagePanel = new Panel();
            pagePanel.setLayout( cardLayout = new CardLayout());
            pagePanel.add( currentPageTreeView, currentPage.key );
            constraints.weightx = 1.0;
            constraints.weighty = 1.0;
            add( pagePanel, constraints );

            if( hasStatusBar) {
                constraints.weightx = 0;
                constraints.weighty = 0;
                add( statusLabel, constraints );
                statusLabel.setText(" ");
            }
            // Without a name or data source, resetViewTree disables all controls; reloadReport
            // enables them again once a report is set.
            if( reportName == null && reportData == null)
              {
                this.setStatusText(getLocalizedText( "NoRN" ), 0);
                resetViewTree();
              }
                else
                     updateNavigation();
        }
        catch( Exception exception ) {
            if( logging) {
                exception.printStackTrace();
            }
        }
        // Set even when building failed, so start() does not try again.
        viewerLoaded = true;
        validate();
    }

    /**
     * Hands the collected pageEntries to the current view, rebuilds its tree and starts the worker
     * with treeUpdatePending set; in that mode run only names the thread and clears the flag.
     */
    final void refreshTreeView() {
      if( hasGroupTree ) {
         getCurrentPageView().treeEntries = pageEntries;
         treeUpdatePending = true;
         rebuildTree();
         startWorkerThread();
      }
    }

   /**
    * Turns the flat list of PageNode rows into tree nodes. Entry 0 describes the root: its
    * instance, and its text on the first tab. Each further row becomes a child of the previous
    * node when its level is higher, and otherwise a sibling after climbing one parent per level
    * dropped. With levels 1,2,2,1 the first is a child of the root, the second its child, the
    * third a sibling of the second, and the fourth, after one step up, a sibling of the first.
    */
   private void rebuildTree() {
    Vector nodes = getCurrentPageView().treeEntries;
    rootNode.instance = ((PageNode)nodes.elementAt(0)).instance;
    OutlineNode otn = rootNode;
    OutlineNode parental = rootNode;
    int prevLevel = 0;
    for( int idx = 1; idx < nodes.size(); idx++ )
     {
        PageNode pn = (PageNode)nodes.elementAt( idx );
        // Empty texts become a single space before the node is created.
        if( pn.text.length() == 0) {
           pn.text = " ";
        }
        if(pn.type == 3) // sub report gets an icon
           newNode = new OutlineNode(pn.text, SearchPic, SearchPic);
       else
           newNode = new OutlineNode( pn.text);
        newNode.type = pn.type;
        newNode.instance = pn.instance;
        newNode.groupId = pn.groupId;
        if( pn.level > prevLevel ) {
            treePanel.addChild( newNode, otn );
        }
        else {
            if( pn.level != prevLevel ) {
                for( ; prevLevel > pn.level; prevLevel-- ) {
                    parental = otn = otn.getParentNode();
                }
            }
            treePanel.addSibling( newNode, parental );
        }
        otn = newNode;
        parental = newNode;
        prevLevel = pn.level;
    }

    // Only the main tab shows entry 0's text on the root; drill-down roots keep the group name
    // they were created with.
    if( pageTreeView.getSelectedIndex()==0 ) {
      rootNode.setText(((PageNode)nodes.elementAt(0)).text ); // page count
    }
    rootNode.refresh();
    treePanel.setSelectedNode(null);
    treePanel.repaintTree();

    getCurrentPageView().setCursor( Cursor.getDefaultCursor() );
   }

    /**
     * Finishes a type-2 drill-down once the target page is on screen. Non-negative coordinates
     * become a drill-down region on the view and the pending type is cleared; with drillDownX 40
     * and drillDownY 100 the fourth region argument is 60. Otherwise the region is removed and the
     * search position reset.
     */
    final void renderPendingPage()
    {
      if (drillDownType != 2 )
      {
       return;
      }
       ReportPagePanel drillView = getCurrentPageView();
       drillView.setCursor( Cursor.getDefaultCursor() );
       if (drillDownX >= 0 && drillDownY >= 0)
       {
         LinkRegion le = new LinkRegion(5, drillDownX, 0, drillDownY - drillDownX, 2, drillView.key, null, 0, 0);  // drill down region
         drillView.setDrillDownRegion(le);
         drillDownType = 0;
         return;
       }
       // invalid drill down coordinates
       drillView.setDrillDownRegion(null);
       drillView.searchIndex = 0;
    }

    // after a click on a drill down element
    final void drillDown( byte drillDownType, String group, int instance, int drillDownX, int drillDownY, int drillDownPage)
    {
      // Stores the target of a clicked drill-down element. Type 2 finishes at once when the target
      // page is already shown and otherwise loads that page first; an x of -1 means there is
      // nothing to mark. Type 3 reuses an open view for the instance, or creates a new tab with
      // its own tree and a view marked ready, whose first page is requested on this thread. Any
      // other type is only logged.
      this.drillDownType = drillDownType;
      this.drillDownX = drillDownX;
      this.drillDownY = drillDownY;

      if (drillDownType == 2 )  // drill down
      {
         if (drillDownX == -1)
            return;
         // No page request is needed when the page is already shown, so the region is applied
         // directly.
         if( getCurrentPageNumber() == drillDownPage)  // no page request if already rendered
         {
            renderPendingPage();
            return;
         }
         showPage( drillDownPage );
         return;
      }
      if( drillDownType == 3 ) // sub report root page
      {
         String id = (this.getCurrentPageView()).subreportId;
         ReportPagePanel p = null;
         p = pageTreeView.findPage(instance, id);    // (sub-)report previously created => display old report
         if(p != null)
           {
              showView(p);
              return;
           }
         ReportTree subTree = new ReportTree();
         subTree.setEntries( new String[ 0 ] );
         subTree.setForeground(Color.black);
         subTree.setBackground(Color.white);
         subTree.addMouseListener(this);
         OutlineNode subRoot = new OutlineNode(group);
         rootNode = subRoot;
         subTree.setRoot( subRoot );
         treePanel = subTree;
         pageEntries = new Vector();

         exportPending = true; // request the group tree after the page

         ReportPagePanel subPage = new ReportPagePanel( this );
         subPage.key = drillDownNode.groupId;
         subPage.subreportId = (this.getCurrentPageView()).subreportId;   // id for the request url of sub reports on demand

         // the key contains the id since sub reports of different reports can have the same numbers
         if (currentPage.hasPages && subPage.subreportId != null)
             subPage.key = subPage.key + subPage.subreportId;
         // ready marks a drill-down view: showPage and printView then reuse its pageRequest, and
         // createExportRequest adds its subreport command.
         subPage.ready = true;
         subPage.pendingPage = drillDownNode.instance;
         subPage.currentPageNumber = 1;
         subPage.lastPageNumber = 1;
         currentPage = subPage;
         subPage.setCursor( Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR) );
         pageTreeView.addPage(group, subPage, false );
         pageTreeView.setInstance(subPage, instance);
         SplitPanel subView = new SplitPanel( this, subTree, subPage );
         pagePanel.add( subView, subPage.key );
         this.showView(subPage);

         ReportUrl drillDownRequest = createParameterizedRequest();
         String subCommand = "type=3&instance=" + String.valueOf(drillDownNode.instance) + drillDownNode.groupId ;
         drillDownRequest.parameters.put( "subreport", urlEncode( subCommand ));
         // The URL ends in "&page=", like those from createPageRequest.
         drillDownRequest.url += "&cmd=get_pg&page=";
         subPage.pageRequest = drillDownRequest;
         currentMessage = null;
         request = new ReportPageRenderer( 1, 1, this, getCurrentPageView(), drillDownRequest, true);
         request.groupIndex = 3;
         request.groupLevel = drillDownNode.instance;
         request.run();
         return;
      }
          System.out.println("\n\tERROR: drillDown-requesttype "+drillDownType);
    }

    /**
     * Creates a button with image x as normal and image y as disabled picture, registers both with
     * the tracker under their indexes and adds the button to the toolbar at once, so the call
     * order decides the button order.
     */
    private ToolbarButton createToolbarButton(URL base, MediaTracker mt, int x, int y ) {
        ToolbarButton b = new ToolbarButton();
        b.setViewer( this );
        b.addMouseListener( this );
        b.addMouseMotionListener( this );
        try {
            Image off = loadImage( base, imageNames[ x ]);
            Image on = loadImage( base, imageNames[ y ]);
            b.setImage( off );
            b.setDisabledImage( on );
            if( off != null) {
                mt.addImage( off, x );
            }
            if( on != null) {
                mt.addImage( on, y );
            }
        }
        catch( Exception exception ) {
            if( getLogging())
             {
                 exception.printStackTrace();
             }
        }
        pageToolBar.add( b );
        return b;
    }

    /**
     * Tries several sources in turn: the class resource read fully into memory, then the resource
     * URL, then the file next to the code base, then the bare bundle path, and as a last resort an
     * empty 1x1 image.
     */
    private Image loadImage( URL codeBase, String imagename ){
        AdornmentClassic adornment = new AdornmentClassic();
        Image imageFile = null;
        URL url = adornment.getClass().getResource( imagename);
        InputStream stream = adornment.getClass().getResourceAsStream( imagename );
        if( stream != null ) {
            try{
                ByteArrayOutputStream outs = new ByteArrayOutputStream( 5000 );
                int noOfBytes;
                byte[] buf = new byte[5000];
                // reading in blocks of 5000 bytes
                while(true) {
                    if((noOfBytes = stream.read( buf )) > 0)
                        outs.write( buf, 0, noOfBytes );
                    else
                        break;
                }
                stream.close();
                byte[] old = outs.toByteArray();
                imageFile = getToolkit().createImage( old );
                return imageFile;
            }
            catch( Exception e ){
            }
        }
        // Used when the resource stream was missing or could not be read.
        try {
            if( url != null ) {
                imageFile = getToolkit().getImage( url );
                return imageFile;
            }
        }
        catch( Exception e ) {
        }
        // With a null codeBase, a relative name cannot form a URL and throws
        // MalformedURLException, which leads to the bundle path below.
        try {
            URL url2 = new URL( codeBase, imagename );
            try {
                imageFile = super.getImage( url2 );
                if (imageFile == null) {
                    // try again without the path
                    url2 = adornment.getClass().getResource(url2.getFile());
                    imageFile = super.getImage( url2 );
                }
            }
            catch( Throwable t ) {
                imageFile = getToolkit().getImage( url2 );
            }
            return imageFile;
        }
        catch( MalformedURLException exception ) {
            try {
                imageFile = getToolkit().getImage( new StringBuffer().append( bundlePath ).append( imagename ).toString());
                return imageFile;
            }
            catch( Exception exc ) {
                // createImage(1, 1) can itself return null while the applet has no peer.
                imageFile = createImage( 1, 1 );
            }
        }
        return imageFile;
    }

    /**
    * With this method you can set a status message.
    * @param message set message or null for no message.
    * @param align 1 centers the message, any other value aligns it to the left
    */
    public void setStatusText( String message, int align ) {
        // Null or empty text blanks the line with a single space, which keeps the label's height.
        if( message == null ||  message.length() == 0 ) {
            statusLabel.setText(" ");
            return;
        }
        switch( align ) {
            case 1:
                statusLabel.setAlignment( Label.CENTER );
                break;
            default:
                statusLabel.setAlignment( Label.LEFT );
        }
        statusLabel.setText( message );

    }

    /**
     * Each call starts a new daemon thread running run(), so an unfinished worker does not keep
     * the JVM alive.
     */
    private void startWorkerThread() {
        workerThread = new Thread( this );
        workerThread.setDaemon( true );
        workerThread.start();
    }

    // worker thread: blinks a status message, shows the page dialog or exports the report
    public void run() {
        // Each start serves one task, chosen by flags in this order: blink a message, finish a
        // tree refresh, show the page dialog, or export. Callers set the flag before they call
        // startWorkerThread.
        int toggle;
        if( messageShowing) {
            toggle = 1;
            // Blinks by toggling. With a count of 5 the line goes blank, text, blank, text, blank
            // at one-second steps; with 1 it waits 4 seconds and then blanks.
            for( int y=0; y < messageDuration; y++ ) {
                try {
                    Thread.sleep( messageDuration > 1 ? 1000 : 4000 );
                }
                catch( InterruptedException exception ) {
                }
                if( toggle != 0) {
                    statusLabel.setText(" ");
                    toggle = 0;
                }
                else {
                    statusLabel.setText( messageText );
                    toggle = 1;
                }
            }
            messageShowing = false;
            return;
        }
        if( treeUpdatePending )
        {
           workerThread.setName("tree");
           treeUpdatePending = false;
           return;
        }
        if (pageRenderPending)
        {
            workerThread.setName("page") ;
            // Shows the page dialog on this thread and keeps its result. The thread name "page" is
            // what printView and sendToPrinter look for so they do not open a second dialog.
            this.pageFormat = PagePrinter.showPageDialog(this.pageFormat);
        pageRenderPending = false;
        return ;
        }
        // The export reports its own errors in a dialog, because throwException is false.
        workerThread.setName("export");
        try {
            exportToFile( false );
        }
        catch( Exception e ) {
        }
    }

    /**
     * Ignored while an error blinks, so the error stays visible.
     */
    public void showTip( String message ) {
        if( messageShowing) {
            return;
        }
        statusLabel.setForeground( Color.black );
        currentTip = message;
        setStatusText( message, 0 );
    }

    /**
     * Shows the message in red and centered, then starts the worker to blink it five times;
     * messageShowing blocks tips meanwhile.
     */
    final void showErrorStatus( String message ) {
        try {
            setStatusColor( Color.red );
            setStatusText( message, 1);
            messageText = message;
            messageDuration = 5;
            messageShowing = true;
            startWorkerThread();
        }
        catch( Exception e ) {
            e.printStackTrace();
            if( logging) {
                System.out.println( message );
            }
        }
    }

    /**
     * Every colour change also sounds a beep.
     */
    final void setStatusColor( Color status ) {
        getToolkit().beep();
        statusLabel.setForeground( status );
    }

    /**
     * Builds the viewer if init did not, then loads page 1.
     */
    public void start() {
        if( !viewerLoaded ) {
            loadViewer();
        }
        showPage( 1 );
    }

    /**
     * When the group tree is still owed for the page just loaded (exportPending), fetches it
     * synchronously with a group-tree request while marking the viewer busy, and restores
     * retainFlag afterwards. The flag is cleared in either case.
     */
    final void finishLoading() {
        if(exportPending)
           {
           boolean retain = retainFlag;     // save value to restore it
           request = new ReportPageRenderer( -10, 1, this, getCurrentPageView(), createGroupTreeRequest(), true);
           request.groupRequested = true;
           setBusy(true);
           request.run();
           retainFlag = retain;
           }
        exportPending = false;
    }

    /**
     * Appends one group-tree row; the vector is turned into nodes later by rebuildTree.
     */
    protected final void addTreeEntry(byte level, byte type, int instance, String groupId, String text) {
    pageEntries.addElement( new PageNode( level, type, instance, groupId, text ));
   }

    /**
     * Takes the parameter descriptions (four slots each) and the renderer to resubmit later.
     * Stored values are kept when their count matches; otherwise each parameter starts with its
     * supplied default or, when that is null, with setDefaultPrompt's value as text, e.g. "0.0"
     * for type 6. The dialog always opens at the first parameter.
     */
    final void setPromptData( Object promptData[], ReportPageRenderer h ) {
        request = h;
        if( reportParameters == null || reportParameters.length != promptData.length / 4 ) {
            reportParameters = new String[ promptData.length / 4 ];
            for( int x=0; x < promptData.length; x+=4 ){
                if( promptData[ x + 2 ] == null) {
                    reportParameters[ x / 4 ] = String.valueOf( setDefaultPrompt( reportParameters[ x / 4 ], (Integer)promptData[ x + 3 ]));
                }
                else {
                    reportParameters[ x / 4 ] = (String)promptData[ x + 2 ];
                }
            }
        }
        prompt = promptData;
        promptIndex = 0;
        showParamDialog();
    }

    /**
     * Lays out the parameter dialog in five rows: numbering, two description lines, the value
     * field with its type tag, and the Back/Next and OK/Cancel buttons. updateParamPrompt fills
     * the rows in.
     */
    private void showParamDialog() {
        disableToolbar();
        try {
            promptDialog = Platform.createDialog( this, getLocalizedText( "RePa" ));
            centerDialog( promptDialog, 400, 200 );
            promptDialog.setBackground( backgroundColor );
            promptDialog.setResizable( false );
            promptDialog.setLayout( new GridBagLayout());
            promptDialog.addWindowListener( this );

            GridBagConstraints constraints = new GridBagConstraints();
            constraints.gridx = 0;
            constraints.gridy = 0;
            constraints.fill = GridBagConstraints.HORIZONTAL;
            constraints.weightx = 1.0;
            constraints.insets = new Insets( 10, 10, 10, 10 );
            descriptionLabel = new Label();
            promptDialog.add( descriptionLabel, constraints );

            constraints.gridx = 0;
            constraints.gridy = 1;
            constraints.weightx = 10;
            constraints.insets = new Insets( 0, 10, 0, 10 );
            promptLabel2 = new Label();
            promptDialog.add( promptLabel2, constraints );

            constraints.gridx = 0;
            constraints.gridy = 2;
            constraints.weightx = 10;
            constraints.insets = new Insets( 0, 10, 10, 10 );
            promptLabel3 = new Label();
            promptDialog.add( promptLabel3, constraints );

            Panel panel = new Panel( new GridBagLayout());
            GridBagConstraints gridConstraints = new GridBagConstraints();
            panel.setBackground( backgroundColor );
            promptText = new TextField();
            promptText.setEditable( true );
            descriptionLabel2 = new Label();
            gridConstraints.gridwidth = GridBagConstraints.RELATIVE;
            gridConstraints.fill = GridBagConstraints.HORIZONTAL;
            gridConstraints.gridx = 1;
            gridConstraints.weightx = 100;
            panel.add( promptText, gridConstraints );
            gridConstraints.weightx = 10;
            gridConstraints.insets = new Insets( 0, 5, 0, 0 );
            gridConstraints.gridx = 2;
            panel.add( descriptionLabel2, gridConstraints );

            constraints.gridx = 0;
            constraints.gridy = 3;
            constraints.insets = new Insets( 0, 10, 10, 0 );
            promptDialog.add( panel, constraints );
            Container container = new Panel( new GridLayout( 1, 2, 10, 0 ));
            container.setBackground( backgroundColor );
            panel = new Panel( new GridLayout( 1, 2 ));
            panel.setBackground( backgroundColor );

            previousButton = new Button( getLocalizedText( "Back" ));
            previousButton.setBackground( backgroundColor );
            previousButton.addActionListener( this );
            panel.add( previousButton );

            nextButton = new Button( getLocalizedText( "Next" ));
            nextButton.setBackground( backgroundColor );
            nextButton.addActionListener( this );
            panel.add( nextButton );

            Container gridPanel = new Panel( new GridLayout( 1, 2 ));
            gridPanel.setBackground( backgroundColor );
            okButton = new Button( getLocalizedText("ok" ));
            okButton.setBackground( backgroundColor );
            okButton.addActionListener( this );
            gridPanel.add( okButton );

            cancelButton = new Button( getLocalizedText( "canc" ));
            cancelButton.setBackground( backgroundColor );
            cancelButton.addActionListener( this );
            gridPanel.add( cancelButton );

            container.add( panel );
            container.add( gridPanel );

            constraints.gridx = 0;
            constraints.gridy = 4;
            constraints.insets = new Insets( 10, 10, 15, 10 );
            promptDialog.add( container, constraints );
            updateParamPrompt();

            promptDialog.show();
        }
        catch( Throwable t ) {
           enableToolbar( pageToolBar );
           showErrorStatus( describeException( t, false ));
           t.printStackTrace();
        }
    }

    /**
     * Fills the dialog for the parameter at promptIndex: "n. Parameter:" with its name, the
     * description, a type tag from the type code, and the stored or default value. Back is
     * disabled on the first parameter and Next on the last.
     */
    private void updateParamPrompt() {
        previousButton.setEnabled( promptIndex != 0 );
        nextButton.setEnabled( promptIndex != ( prompt.length - 4 ));
        descriptionLabel.setText(
            new StringBuffer().append( Integer.toString( promptIndex / 4 + 1 ))
                .append( ". Parameter:  " ).append(
                (String)prompt[promptIndex]).toString());
        String label;
        // Descriptions over 65 characters are split across two labels, so 100 characters show as
        // 0-64 and 65-99.
        if (( label = (String)prompt[ promptIndex + 1 ]) == null || label.length() <= 65 ) {
            promptLabel2.setText( label == null ? "" : label );
           this.promptLabel3.setText("");
        }
       else
       {
           promptLabel2.setText( label.substring(0,65));
           this.promptLabel3.setText(label.substring(65));
       }
        // parameter type
        switch(((Integer)prompt[promptIndex + 3]).intValue()) {
            case 6:
                descriptionLabel2.setText( "[NUMBER]" );
                break;

            case 7:
                descriptionLabel2.setText( "[CURRENCY]" );
                break;

            case 8:
                descriptionLabel2.setText( "[BOOLEAN]" );
                break;

            case 9:
                descriptionLabel2.setText( "[DATE]" );
                break;

            case 10:
                descriptionLabel2.setText( "[TIME]" );
                break;

            case 11:
               descriptionLabel2.setText( "[STRING]" );
               break;

            case 15:
                descriptionLabel2.setText( "[DATETIME]" );
                break;

            default:
                descriptionLabel2.setText( " " );
              break;
        }

        Object defaultValue;
        // A parameter with no stored value shows the default from the prompt data.
        if( (defaultValue = reportParameters[ promptIndex / 4 ])  == null) {
            defaultValue = prompt[ promptIndex + 2 ];
        }
        promptText.setText(( String )defaultValue );
        // place the cursor inside the brackets
        String t = ((String)defaultValue);
        // Puts the caret inside brackets: "(5)" places it at 1, and a value starting with '['
        // places it at 2. The catch ignores positions the field rejects.
        int pleft= t.indexOf('[');
     try{
          promptText.setCaretPosition(t.length());
          if(pleft != -1)
            promptText.setCaretPosition(pleft + 2);
          else
          {
          pleft= t.indexOf('(');
          if(pleft != -1)
            promptText.setCaretPosition(pleft + 1);
          }
     }
     catch(Exception e){}
        validate();
        promptText.requestFocus();
        promptText.transferFocus();
        promptText.requestFocus();
    }

    /**
     * Exports the current view to the file. Errors are shown in an error dialog.
     * @param type The export file format, one of the to... constants
     * @param target A <i>full</i> path name including the filename.
     * @see #exportView(int, File, boolean)
     */
    public void exportView( int type, File target ) {
        // Wraps the throwing variant; errors there already show a dialog, so nothing more is done
        // here.
        try {
            exportView( type, target, false );
        }
        catch( Exception e ) {
        }
    }

    /**
     * Exports the current view to the file.
     * If throwException is false an error dialog pops up on errors,
     * otherwise the exception is thrown and <b>no error dialog</b> pops up.
     *
     * @param type The export file format, one of the to... constants
     * @param target A <i>full</i> path name including the filename.
     * @param throwException If exception must be thrown due to error.
     * @see #exportView(int, File)
     */
    public void exportView( int type, File target, boolean throwException ) throws Exception {
        // Maps the format constant to its key, records the target path and runs exportToFile on
        // the calling thread. exportInProgress true means no success dialog is shown. toCSV and
        // toCSVK both give "csv,". An unknown constant throws IllegalArgumentException, which
        // reaches the catch below. When an export is already running, an error dialog appears and
        // nothing is thrown, even with throwException.
        busy = true;
        try {
        if( exportingPossible ) {
            switch( type ) {
            case toPDF:
                exportFormat = "pdf";
                break;

            case toHTML:
                exportFormat = "htm";
                break;

            case toHTML_SINGLE_PAGE:
                exportFormat = "htm (single page)";
                break;

            case toHTML_CONCAT_PAGES:
                exportFormat = "htm (concatenated pages)";
                break;

            case toCSV:
                exportFormat = "csv,";
                break;

            case toTXT:
                exportFormat = "txt";
                break;

            case toCSVK:
                exportFormat = "csv,";
                break;

            case toCSVS:
                exportFormat = "csv;";
                break;

            case toCSVD:
                exportFormat = "data";
                break;

            case toPS:
                exportFormat = "ps";
                break;

            case toPS2:
                exportFormat = "ps2";
                break;

            case toPS3:
                exportFormat = "ps3";
                break;

            case toRTF:
                exportFormat = "rtf";
                break;

            case toXML:
                exportFormat = "xml";
                break;

            case toMSExcel:
                exportFormat = "xls";
                break;

            default:
                throw new IllegalArgumentException( new StringBuffer().append( "[JavaClient] Unsupported export format: " ).append( type ).toString());
            }
            // exportPath is shared with the dialog path; setting it here replaces whatever the
            // export dialog last stored.
            exportPath = target.getPath();
            exportInProgress = true;
            exportingPossible = false;
            disableComponent( exportButton );
            exportToFile( throwException );
        }
        else
        {
            // This message also becomes currentMessage, for callers that do not see the dialog.
            currentMessage = new StringBuffer().append( getLocalizedText( "ExpErr" ) ).append("  ").append(getLocalizedText( "ExpNotPos" )).toString();
            busy = false;
            showMessageDialog( null, getLocalizedText( "ExpErr" ), getLocalizedText( "ExpNotPos" ), false, false );
        }
        }
        catch( Exception t )
        {
            currentMessage = new StringBuffer().append( "Export:  " ).append( describeException( t, false )).toString();
            busy = false;
            logMessage( t );
            // With throwException the caller gets the exception and no dialog is shown.
            if( throwException ) {
                throw t;
            }

            showMessageDialog( null, getLocalizedText( "ExpErr" ), describeException( t, true ), false, false );

        }
    }

    // an error message of the server embedded in the data
    private boolean handleInlineError( byte[] ch ) {
        // Recognises an error reply by its first two bytes. The UTF-8 text taken from offset 5 is
        // logged, shown in red in the status line and in an error dialog, and stored in
        // currentMessage. Returns true for such replies so the caller stops, and false for normal
        // data.
        if( ch[ 0 ] == (byte)'A' && ( ch[ 1 ] & 0xFF ) == 0xF4 ) {
            String errorString;
            byte buf[] = new byte[ ch.length - 6 ];
            System.arraycopy( ch, 5, buf, 0, ch.length-7);
            try {
                errorString = new String( buf, "UTF8" );
                if(logging) {
                    System.out.println( new StringBuffer().append( " > " ).append( errorString ).append( " <" ).toString());
                }
                setStatusColor( Color.red );
                setStatusText( errorString, 0 );
                showMessageDialog( null, errorString, null, false, false );
                currentMessage = new StringBuffer().append( "Export:  " ).append( errorString ).toString();
                busy = false;
            }
            catch( Exception exc ) {
                busy = false;
                if( logging) {
                    exc.printStackTrace();
                }
            }
            return true;
        }
        return false;
    }

    // returns -1 at the end of the stream, otherwise the count of bytes not read
    private int readFully( InputStream in, byte[] buffer, int bytesToRead ){
       // Loops because a single read may return fewer bytes than asked for. Returns 0 when all
       // bytes arrived and -1, after closing the stream, when it ended first. Read errors become a
       // RuntimeException carrying the described message.
       int count = bytesToRead, bytesRead, offset = 0;
       try {
           while( 0 < count ) {
               if(( bytesRead = in.read( buffer, offset, count )) == -1 ) {
                  in.close();
                  return -1;
               }
               offset += bytesRead;
               count -= bytesRead;
           }
           return count;
       }
       catch( Exception exc ) {
          if( getLogging()) {
              exc.printStackTrace();
          }
          throw new RuntimeException( describeException( exc, false ));
       }
    }


    // writes the files of an archive (name length, name, data length, data) into tempDir
    private String extractArchive( String tempDir, InputStream in, String directoryDescriptor ) throws Exception {

       // Reads entries until the stream ends: a 4-byte little-endian name length, the UTF-8 name,
       // a 4-byte little-endian data length and the data. Files go under tempDir, inside
       // directoryDescriptor once one is known. With no descriptor, a name's text up to its dot
       // plus "/" becomes the descriptor for the next entries, so "report.htm" leads to "report/".
       // A target that does not resolve inside tempDir stops the extraction with
       // IllegalArgumentException.
       byte[] tmpByte, buf = new byte[ 4 ];
       int fileNameLen, parameterLen;
       String directoryName = null;
       while( true ) {
           if( directoryName != null ) {
               directoryDescriptor = directoryName;
               directoryName = null;
           }
           if ( readFully( in, buf, 4) == -1 ) return directoryDescriptor;
           // Bytes 0A 00 00 00 give 10. The top byte is not masked, so FF FF FF FF gives -1, which
           // ends the archive.
           if ( (fileNameLen = ( buf[ 3 ] << 24 ) + (( buf[ 2 ] & 0xff ) << 16 ) + (( buf[ 1 ] & 0xff ) << 8 ) + (buf[ 0 ] & 0xff )) == -1) {
               in.close();
               return directoryDescriptor;
           }
           tmpByte = new byte[ fileNameLen ];
           if( readFully( in, tmpByte, fileNameLen ) == -1 ) return directoryName;
           String f = new String( tmpByte, "UTF8" );

           if( directoryDescriptor == null ) {
               directoryName = new StringBuffer().append( f.substring( 0, f.indexOf( '.' ))).append( "/" ).toString();
           }
           String fullFileName;

           if( directoryDescriptor != null )
               fullFileName = new StringBuffer().append( tempDir ).append( directoryDescriptor ).append( f ).toString();
           else
               fullFileName = new StringBuffer().append( tempDir ).append( f ).toString();

           if( Platform.needsPrivileges() ) PrivilegeHelper.enableFileWrite();
           File destFile =  new File( fullFileName ) ;
           // Every target must resolve inside tempDir; names containing ".." that climb out of it
           // stop the export.
           if( !isInsideDirectory( new File( tempDir ), destFile )) {
               in.close();
               throw new IllegalArgumentException( new StringBuffer().append( "[JavaClient] Export data contains a file outside of the target directory: " ).append( f ).toString());
           }
           // Creates the subdirectory, such as the descriptor directory, before the file is
           // written.
           destFile.getParentFile().mkdirs();
           if( readFully( in, buf, 4 ) == -1 ) return directoryName;

           byte[] content = new byte[ parameterLen = ( buf[ 3 ] << 24 ) + (( buf[ 2 ] & 0xff ) << 16 ) + (( buf[ 1 ] & 0xff ) << 8 ) + ( buf[ 0 ] & 0xff ) ];
           if(readFully( in, content, parameterLen ) == -1) break;
           FileOutputStream oos = null;
            if( Platform.needsPrivileges() ) {
                oos = PrivilegeHelper.openOutputStream( fullFileName );
            }
            else {
                oos = new FileOutputStream( fullFileName );
            }
           try {
               if( Platform.needsPrivileges()) PrivilegeHelper.enableFileWrite();
               oos.write( content, 0, parameterLen );
               if( Platform.needsPrivileges() ) PrivilegeHelper.enableFileAccess();
           }
           finally {
               oos.close();
           }
       }
       return directoryName;
    }

    // true if the file lies inside the given directory
    private static boolean isInsideDirectory( File base, File file ) throws IOException {
        // Compares canonical paths, in which "." and ".." segments are resolved. The separator
        // appended to the base keeps "/tmp/out" from matching "/tmp/outside". Throws IOException
        // when a canonical path cannot be formed.
        String basePath = base.getCanonicalPath();
        if( !basePath.endsWith( File.separator )) {
            basePath = basePath + File.separator;
        }
        return file.getCanonicalPath().startsWith( basePath );
    }

    /**
     * Writes the export to exportPath. The format label is mapped to the server key; HTML keys
     * carry the file stem and set a layout. Data comes from reportData part by part, or from one
     * HTTP request. HTML arrives as archives unpacked next to the target, and other formats are
     * streamed into the file. Errors go to the status line, the log and a dialog, or are rethrown
     * with throwException; the finally block always enables exporting again and clears busy.
     */
    private void exportToFile( boolean throwException ) throws Exception {
        FileOutputStream oos = null;
        try
        {
           if( Platform.needsPrivileges() )
            {
              PrivilegeHelper.enableFileAccess();
           }
           // Only the first dot counts: "report.v2.htm" gives the stem "report". An empty name
           // ends the export without writing anything.
           String filename = new File( exportPath ).getName();
           if (filename == null || filename.compareTo("") == 0  )
              return;
           int idx = filename.indexOf(".");
           if (idx != -1)
              filename = filename.substring(0, idx);

            // Dialog labels and exportView keys both end up as keys here: "csv (semicolon
            // separated)" becomes "csv;", and "htm (single page)" with "report.htm" becomes
            // "htmreport" with layout "single".
            String type = exportFormat;
            if( type.startsWith( "csv (sem" )) {
                type = "csv;";
            }
            else if( type.startsWith( "csv (com" )) {
                type = "csv,";
            }
            else if( type.startsWith( "csv (data" )) {
                type = "data";
            }
            else if( type.equals( "ps (level 2)" )) {
                type = "ps2";
            }
            else if( type.equals( "ps (level 3)" )) {
                type = "ps3";
            }
            else if( type.startsWith( "txt" ) ) {
                type = "txt";
            }
            else if (type.equals("htm")) {
                type = new StringBuffer().append("htm").append(filename).toString();
                exportLayout = null; // type htm does not have a layout
            }
            else if (type.startsWith("htm (sing")) {
                type = new StringBuffer().append("htm").append(filename).toString();
                exportLayout = "single";
            }
            else if (type.startsWith("htm (con")) {
                type = new StringBuffer().append("htm").append(filename).toString();
                exportLayout = "concat";
            }

            // With a ReportDataSig source, the export URL is passed as the report name and the
            // data is fetched from the object instead of over HTTP.
            if( reportData != null)
            {
                if( Platform.needsPrivileges() ) PrivilegeHelper.enableFileAccess();
                if( exportFormat.startsWith("htm") ) {
                   // The directory is everything up to and including the last separator of the
                   // absolute path.
                   String filepath = new File( exportPath ).getAbsolutePath();
                   int idx2 = filepath.lastIndexOf(File.separator);
                   idx2++;
                   if (idx2 == 0)
                     idx2 = filepath.lastIndexOf(filename);
                   String dir = filepath.substring(0, idx2);
                   ReportUrl filter = createExportRequest(type);
                   reportData.setReportName(filter.toUrlString());

                   int pageCount = reportData.getExportCount(type);
                   String directoryDescriptor = null;
                   // Parts are numbered from 1 to the count and each is an archive; the directory
                   // descriptor returned by one part is passed on to the next.
                   for (int j = 1; j <= pageCount; j++) {
                      byte[] data = reportData.getExportData(type, j);
                      ByteArrayInputStream in = new ByteArrayInputStream(data);
                      String dir2 = extractArchive( dir, in, directoryDescriptor );
                      if(dir2 != null)
                           directoryDescriptor = dir2;
                   }
                }
                else
                {
                   if( Platform.needsPrivileges() ) {
                      oos = PrivilegeHelper.openOutputStream( exportPath );
                   }
                   else {
                      oos = new FileOutputStream( exportPath );
                   }
                   ReportUrl filter = createExportRequest(type);
                   reportData.setReportName(filter.toUrlString());

                   int pageCount = reportData.getExportCount(type);
                   // Non-HTML data is fetched part by part, each with a fresh export URL plus
                   // "&page=j", and appended to the one output file.
                   for (int j = 1; j <= pageCount; j++) {
                   filter = createExportRequest(type);
                   reportData.setReportName(filter.toUrlString()+ "&page=" + j);
                   byte[] data = reportData.getExportData(type,j);
                   oos.write(data,0,data.length);
                   }
                }
            }
            else
            {
                // the export data is requested from the server
                ReportUrl serverRequest = createExportRequest( type );
                // The request goes over HTTP with the applet cookie and the ReportUrl parameters
                // written to the connection before it connects.
                URL url = new URL( serverRequest.url );
                URLConnection con = url.openConnection();
                addCookie(con);
                con.setDoInput( true );
                serverRequest.writeParameters(con);

                con.connect();

                DataInputStream in = new DataInputStream( con.getInputStream());
                String contentType = con.getContentType();
                // From byte 10 this reply holds a 2-byte error code, a 2-byte character count and
                // that many 2-byte big-endian characters. They are joined into "text (code)" and
                // thrown to the catch block below.
                if( contentType.startsWith( "application/crystalclear" )) {  // error message of the viewer
                    // Buffer size is the content length, else the bytes available, else 1000.
                    int i, bytelen = con.getContentLength();
                    if(bytelen <= 0) {
                        bytelen = in.available();
                    }
                    if(bytelen <= 0) {
                        bytelen = 1000;
                    }
                    byte bArray[] = new byte[ bytelen ];
                    in.read(bArray);
                    i = 10;
                    int viewerErrorCode = (bArray[i++] << 8) + (bArray[i++] & 0xFF);
                    int len = (bArray[i++] << 8) + (bArray[i++] & 0xFF);
                    if ( len < 0)
                        len = 0;
                    char[] charArray = new char[len];
                    for( int x = 0; x < len; x++)
                         charArray[x] = (char)((bArray[i++] << 8) + (bArray[i++] & 0xFF));
                    String s = new StringBuffer().append( new String(charArray) ).append( " (" ).append( viewerErrorCode ).append( ")" ).toString();
                    in.close();
                    throw new ArrayStoreException(  s );
                }
                // The first block of up to 512 bytes is checked for an inline error before the
                // target file is created, and it is then written as the file's first block.
                if( !exportFormat.startsWith( "htm" ) ) {

                   byte buffer[] = new byte[ 512 ];
                   int bytesRead;
                    bytesRead = in.read( buffer );

                    if(handleInlineError(buffer)) {
                       in.close();
                       return;
                    }

                   if( Platform.needsPrivileges() ) {
                      oos = PrivilegeHelper.openOutputStream( exportPath );
                   }
                   else {
                      oos = new FileOutputStream( exportPath );
                   }

                   while( bytesRead >= 0 ) {
                       if( Platform.needsPrivileges() ) PrivilegeHelper.enableFileWrite();
                       oos.write( buffer, 0,   bytesRead );
                       bytesRead = in.read( buffer );
                   }
                }
                else {

                   if( Platform.needsPrivileges() ) PrivilegeHelper.enableFileAccess();
                   String filepath = new File( exportPath ).getAbsolutePath();
                   int idx2 = filepath.lastIndexOf(File.separator);
                   idx2++;
                   if (idx2 == 0)
                      idx2 = filepath.lastIndexOf(filename);
                   String dir = filepath.substring(0, idx2);

                    // Marks the stream so the 120 bytes read to check for an inline error can be
                    // read again by extractArchive; the mark stays valid for 150 bytes.
                    BufferedInputStream bin = new BufferedInputStream( in, 2048);
                    bin.mark( 150 );
                    byte buffer[] = new byte[ 120 ];
                    bin.read( buffer,  0, buffer.length );

                    if(handleInlineError(buffer)) {
                        bin.close();
                        in.close();
                        return;
                    }
                    bin.reset();
                    extractArchive( dir,  bin, null );
                }
                in.close();
            }
            if( oos != null ) {
               if( Platform.needsPrivileges() ) PrivilegeHelper.enableFileAccess();
               oos.flush();
               if( Platform.needsPrivileges() )  PrivilegeHelper.enableFileAccess();
               oos.close();
            }
            // Only exports from the dialog (exportInProgress false) end with the success dialog;
            // its OK button clears busy, and the finally block below clears it as well.
            if( !exportInProgress )
            {
                disableToolbar();
                try {
                    Toolkit.getDefaultToolkit().beep();
                    exportSuccessDialog = Platform.createDialog( this, getLocalizedText( "Information"));
                    exportSuccessDialog.setResizable( false );
                    exportSuccessDialog.addWindowListener( this );
                    centerDialog( exportSuccessDialog, 250, 150 );
                    exportSuccessDialog.setLayout( new GridBagLayout() );
                    exportSuccessDialog.setBackground( backgroundColor );
                    GridBagConstraints constraints = new GridBagConstraints();
                    constraints.gridx = 0;
                    constraints.gridy = 0;
                    constraints.fill = GridBagConstraints.NONE;
                    constraints.insets = new Insets( 15, 0, 0, 0 );
                    Label label = new Label( getLocalizedText( "ExpEnd"));
                    label.setAlignment( Label.CENTER );
                    exportSuccessDialog.add( label, constraints );
                    constraints.fill = GridBagConstraints.HORIZONTAL;
                    constraints.gridy = 1;
                    constraints.insets = new Insets( 35, 50, 0, 50 );
                    exportSuccessOkButton = new Button( getLocalizedText( "ok" ));
                    exportSuccessOkButton.setBackground( backgroundColor );
                    exportSuccessOkButton.addActionListener( this );
                    exportSuccessDialog.add( exportSuccessOkButton, constraints );
                    exportSuccessDialog.show();
                }
                catch( Throwable t ) {
                    enableToolbar( pageToolBar );
                    showErrorStatus( describeException( t, false ));
                    t.printStackTrace();
                }
            }
        }
        catch( Exception t ) {
            setStatusColor( Color.red );
            setStatusText( describeException( t, false ), 0 );
            logMessage( t );

            currentMessage = new StringBuffer().append( "Export:  " ).append( describeException( t, false )).toString();
            if( throwException ) {
                throw t;
            }
            showMessageDialog( null, getLocalizedText( "ExpErr" ), describeException( t, true ), false, false );
        }
      finally
       {
        // Runs on success and failure alike, so the export button is always usable again
        // afterwards.
        if( oos != null ) {
            try {
                if( Platform.needsPrivileges() ) PrivilegeHelper.enableFileAccess();
                oos.close();
            }
            catch( Exception e ) {
            }
        }
        exportingPossible = true;
        enableComponent( exportButton );
        busy = false;
       }
}

    /**
     * Sets the Cookie header to the applet's cookie when that is non-empty and the connection's
     * Cookie property is null or non-empty.
     */
    final void addCookie( URLConnection con) {
        String cookies;
        if( cookie != null && cookie.length() > 0 &&
            (( cookies = con.getRequestProperty( "Cookie" )) == null || cookies.length() > 0)) {
            con.setRequestProperty( "Cookie", cookie );
        }
    }

    /**
     * Opens the export dialog unless an export is already running, in which case the button is
     * disabled and an error blinks. exportingPossible stays false while the dialog is open;
     * Cancel, closing its window, the finally block of exportToFile, or a failure while building
     * the dialog set it back.
     */
    public void exportReport() {
        // remove the tooltip before opening the export dialog
         if(toolTip != null && toolTip.active)
                    {
                      toolTip.close();
                      toolTip = null;
                    }
        if( !exportingPossible ) {
            if( exportButton != null && exportButton.isEnabled())
              {
               exportButton.disable();
              }
              showErrorStatus( new StringBuffer().append( getLocalizedText( "ExpErr" ) ).append( getLocalizedText( "ExpNotPos" )).toString());
                return;
        }
        exportingPossible = false;
        if( exportButton != null ) {
            exportButton.disable();
        }
        disableToolbar();
        try {
            exportDialog = Platform.createDialog( this, getLocalizedText( "LabExp" ));
            exportDialog.addWindowListener( this );
            centerDialog( exportDialog, 350, 250 );
            exportDialog.setResizable( false );
            GridBagLayout gridbag = new GridBagLayout();
            exportDialog.setLayout( gridbag );
            exportDialog.setBackground( backgroundColor );
            GridBagConstraints gridBagConstraints5;

            exportFormatCombo = new Choice();
            exportFormatCombo.addItemListener( this );
            exportFormatCombo.setSize( 20,100 );

            exportFormatCombo.add( ".pdf" );
            exportFormatCombo.add( ".ps" );
            exportFormatCombo.add( ".ps (level 2)" );
            exportFormatCombo.add( ".ps (level 3)" );
            exportFormatCombo.add( ".rtf" );
            exportFormatCombo.add( ".htm" );
            exportFormatCombo.add( ".htm (single page)" );
            exportFormatCombo.add( ".htm (concatenated pages)" );
            exportFormatCombo.add( ".csv (comma separated)" );
            exportFormatCombo.add( ".csv (semicolon separated)" );
            exportFormatCombo.add( ".csv (data only)" );
            exportFormatCombo.add( ".txt" );
            exportFormatCombo.add( ".xls" );
            exportFormatCombo.add( ".xml" );
            // Preselects the item matching "." plus the current format, such as ".pdf" on first
            // use.
            exportFormatCombo.select( new StringBuffer().append( "." ).append( exportFormat ).toString());

            exportTextField = new TextField();
            exportTextField.setSize( 20,100 );
            exportTextField.addActionListener( this );

            GridBagConstraints gridBagConstraints1;
            gridBagConstraints1 = new GridBagConstraints();
            gridBagConstraints1.gridx = 0;
            gridBagConstraints1.gridy = 0;
            gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints1.insets = new Insets( 0, 20, 0, 0 );
            exportFormatLabel = new Label( getLocalizedText( "ExpForm" ));
            exportFormatLabel.setAlignment( Label.LEFT );
            exportDialog.add( exportFormatLabel, gridBagConstraints1 );

            GridBagConstraints gridBagConstraints2;
            gridBagConstraints2 = new GridBagConstraints();
            gridBagConstraints2.gridx = 0;
            gridBagConstraints2.gridy = 1;
            gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints2.insets = new Insets( 0, 20, 0, 0 );
            exportDialog.add( exportFormatCombo, gridBagConstraints2 );

            GridBagConstraints gridBagConstraints3;
            gridBagConstraints3 = new GridBagConstraints();
            gridBagConstraints3.gridx = 0;
            gridBagConstraints3.gridy = 2;
            gridBagConstraints3.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints3.insets = new Insets( 15, 20, 0, 20 );
            exportFileLabel = new Label( getLocalizedText( "SaAs" ));
            exportFileLabel.setAlignment( Label.LEFT );
            exportDialog.add( exportFileLabel, gridBagConstraints3 );

            GridBagConstraints gridBagConstraints4;
            gridBagConstraints4 = new GridBagConstraints();
            gridBagConstraints4.gridx = 0;
            gridBagConstraints4.gridy = 3;
            gridBagConstraints4.weightx = 0.5;
            gridBagConstraints4.insets = new Insets( 0, 20, 0, 0 );
            gridBagConstraints4.fill = GridBagConstraints.HORIZONTAL;
            exportDialog.add( exportTextField, gridBagConstraints4 );

            gridBagConstraints5 = new GridBagConstraints();
            gridBagConstraints5.gridx = 1;
            gridBagConstraints5.gridy = 3;
            gridBagConstraints5.insets = new Insets( 0, 10, 0, 20 );
            gridBagConstraints5.fill = GridBagConstraints.HORIZONTAL;

            browseButton = new Button(getLocalizedText( "Search" ));
            browseButton.setBackground( backgroundColor );
            browseButton.addActionListener( this );
            exportDialog.add( browseButton, gridBagConstraints5 );

            GridBagConstraints gbc4;
            gbc4 = new GridBagConstraints();
            gbc4.gridx = 0;
            gbc4.gridy = 4;
            gbc4.insets = new Insets( 40, 150, 0, 0 );
            gbc4.fill = GridBagConstraints.HORIZONTAL;

            exportOkButton = new Button( getLocalizedText( "ok" ));
            exportOkButton.setBackground( backgroundColor );
            exportOkButton.addActionListener( this );

            exportDialog.add( exportOkButton, gbc4 );

            gbc4 = new GridBagConstraints();
            gbc4.gridx = 1;
            gbc4.gridy = 4;
            gbc4.insets = new Insets( 40, 10, 0, 20 );
            gbc4.fill = GridBagConstraints.HORIZONTAL;

            exportCancelButton = new Button( getLocalizedText( "canc" ));
            exportCancelButton.setBackground( backgroundColor );
            exportCancelButton.addActionListener( this );

            exportDialog.add( exportCancelButton, gbc4 );
            exportDialog.show();
        }
        catch( Throwable t ) {
           enableToolbar( pageToolBar );
           exportingPossible = true;
           enableComponent( exportButton );
           showErrorStatus( describeException( t, false ));
           t.printStackTrace();
        }
    }

    /**
     * Draws the image of the current page.
     */
    public void printAll( Graphics graphics ) {
        // Draws the current page's image scaled into the clip bounds, or unscaled at the origin
        // when there is no clip; without an image only a line is printed to the console.
        ReportPagePanel page = getCurrentPageView();
        if( page.pageImage == null) {
            System.out.println( "image == null !" );
            return;
        }
        Shape bounds = graphics.getClip();
        if( bounds == null) {
            graphics.drawImage( page.pageImage, 0, 0, this );
            return;
        }
      graphics.drawImage( page.pageImage, bounds.getBounds().x, bounds.getBounds().y, bounds.getBounds().width, bounds.getBounds().height, 0, 0, page.pageWidth, page.pageHeight, this );
    }


    /**
     * Prints every page: the count comes from fetchPageCount, and 1 is used when it is unknown
     * (-1).
     */
    private void printDefault( boolean showPrinterDialog ) {
        int pages;
        busy = true;
        if(( pages = fetchPageCount()) == -1) {
            pages = 1;
        }
        printView( 1, pages, showPrinterDialog );
    }


    /**
     * Same page count as printDefault; printing runs on the renderer's own thread with the given
     * PrintJob.
     */
    public void printView( PrintJob printJob ) {
        int pages;

        if(( pages = fetchPageCount()) == -1) {
            pages = 1;
        }

        printView( 1, pages, printJob );
    }

    /**
     * Prints all pages through PagePrinter on the calling thread, after checkPrintable records the
     * printable area without showing the fit dialog. On failure the stack trace becomes
     * currentMessage, the error is logged and shown in a dialog, and busy is cleared.
     */
    public void printView( PrinterJob printJob ) {
        int pages;

        if(( pages = fetchPageCount()) == -1) {
            pages = 1;
        }

        this.checkPrintable(printJob, false);
        busy = true;
        currentMessage = null;
        request = new ReportPageRenderer( 1, pages, this, null, createPageRequest(), false );
        request.printJob = null;
        PagePrinter thread = new PagePrinter ( printJob );
        try {
            setCurrentMessage( null );
            thread.print(this.reportName, request, 1, pages, false);
        }
        catch( Throwable  exception ) {
            StringWriter exceptionWriter = new StringWriter();
            exception.printStackTrace( new PrintWriter( exceptionWriter ));
            setCurrentMessage( exceptionWriter.toString());
            logMessage( exception );
            showMessageDialog( null, null, exception.toString(), false, false );
            busy = false;
        }
    }


    /**
     * Prints the given pages with the given PrintJob.
     */
    public void printView(int pageFrom, int pageTo, PrintJob printJob)
     {
       // Starts the renderer on a new thread with the given AWT PrintJob and returns at once.
       busy = true;
       currentMessage = null;
       request = new ReportPageRenderer( pageFrom , pageTo, this, null, createPageRequest(), false );
       request.printJob = printJob;
       new Thread( request ).start();
     }

    /**
     * Returns a Printable for all pages of the report.
     */
    public Printable getPrintable()
    {
     // Builds a non-interactive Printable covering pages 1 to the page count without printing
     // anything. Returns null when creation fails, after showing the error.
     int pageFrom = 1, pageTo;
     Printable printable = null;

        int pages;
        if(( pages = fetchPageCount()) == -1) {
            pages = 1;
        }
        pageTo = pages;
        busy = true;
        currentMessage = null;
        request = new ReportPageRenderer( pageFrom , pageTo, this, null, createPageRequest(), false );
        request.printJob = null;
        PagePrinter thread = new PagePrinter ((PrinterJob)null);
        thread.interactive = false;
       try
        {
        printable = thread.createPrintable( request, pageFrom, pageTo);
        }
       catch( Throwable exception )
        {
        logMessage( exception );
            showMessageDialog( null, null, exception.toString(), false, false );
       }

     return printable;
     }

    /**
     * Prints the given pages with the current print settings.
     */
    public void printView( int pageFrom, int pageTo, boolean interactive )
     {
       // A drill-down view (ready) prints with its own request; other views get a new page
       // request. The report's size, margins and orientation are copied into the renderer before
       // it starts on a new thread.
       busy = true;
       currentMessage = null;

       if(currentPage != null && currentPage.ready) {
        request = new ReportPageRenderer( pageFrom, pageTo, this, null, currentPage.pageRequest, false);
       }
       else
       {
        request = new ReportPageRenderer( pageFrom, pageTo, this, null, createPageRequest(), false);
       }
       request.interactive = interactive;
       request.pageWidth = zoomWidth;
       request.pageHeight = zoomHeight;
       request.marginLeft = leftOffset;
       request.marginTop = topOffset;
       request.marginRight = rightOffset;
       request.marginBottom = bottomOffset;
       request.orientation = orientation;
       Thread drucker = new Thread( request );
       drucker.start();
     }

    /**
     * true goes through printView(), which shows the printer dialog; false prints all pages
     * through printDefault without it.
     */
    public void printView( boolean showPrinterDialog)
     {
       if(showPrinterDialog)
         printView();
       else
         printDefault( showPrinterDialog );
     }


    /**
     * Opens the page setup dialog on the worker thread unless a thread named "page" is already
     * running. The first call builds pageFormat from the report's size and margins, and the
     * printer offsets are reset to 0. On an exception pageFormat is dropped so the next call
     * builds it again.
     */
    private void sendToPrinter()
     {
        try
         {
          // do nothing if the page dialog is already open
          if( workerThread != null && Thread.activeCount() > 0)
            {
             // Thread.enumerate only sees the current thread group and its subgroups, which is
             // where startWorkerThread creates its threads.
             Thread threads[] = new Thread[ Thread.activeCount()];
             Thread.enumerate( threads );
             for( int x=0; x < threads.length; x++ )
                if( threads[ x ] != null && threads[ x ].getName().equals( "page" ))
                    return;
            }
          setPrinterX0Y0(0, 0);
          if( pageFormat == null)
              pageFormat = PagePrinter.createPageFormat(
               rightOffset,
               topOffset,
               zoomWidth,
               zoomHeight,
               leftOffset,
               bottomOffset );

          pageRenderPending = true;
          startWorkerThread();
       }
         catch(Exception e)
         {
          pageFormat = null;
         }
       }




    // true if the margins of the report are inside the not printable area
    protected final boolean checkPrintable(PrinterJob prnJob, boolean run) {
        // Returns true when any report margin, divided by 20 with integer division (1450 gives
        // 72), is not larger than the printer's imageable offset. Left and right are compared with
        // index 0, top and bottom with index 1. With run true, the fit-to-page dialog is offered
        // in that case.
        this.printableArea = PagePrinter.getImageableArea(prnJob);
        double leftMargin = this.leftOffset / 20;
        double topMargin = this.topOffset / 20;
        double rightMargin = this.rightOffset / 20;
        double bottomMargin = this.bottomOffset / 20;
        if (leftMargin <= this.printableArea[0] || topMargin <= this.printableArea[1] || rightMargin <= this.printableArea[0] || bottomMargin <= this.printableArea[1]) {
            if (this.getLogging()) {
                this.logMessage("printable x0: " + this.printableArea[0] + " <-> report westborder: " + leftMargin + " / printable y0: " + this.printableArea[1] + " <-> report northBorder: " + topMargin);
            }
            if (run) {
                this.showFitPrintDialog();
            }
            return true;
        }
        return false;
    }
    /**
     * Public form of the check that never shows the dialog.
     */
    public boolean checkPrintableArea(PrinterJob prnJob) {
        return this.checkPrintable(prnJob, false);
    }
    public void setPrintableArea(double[] printableArea) {
        this.printableArea = printableArea;
    }
    public double[] getPrintableArea() {
        return this.printableArea;
    }
    public void setFitPrintPage(boolean fitPrintPage) {
        this.fitPrintPage = fitPrintPage;
    }
    public boolean getFitPrintPage() {
        return this.fitPrintPage;
    }
    /**
     * Asks whether to scale the page into the printable area. fitPrintPage starts as false and
     * only the "fit" button sets it to true. The dialog is modal, so show() returns only after a
     * button or the window closes it.
     */
    private void showFitPrintDialog() {
        this.fitPrintPage = false;
        if(this.isVisible()){
          try {
            Toolkit.getDefaultToolkit().beep();
            this.fitPrintDialog = Platform.createDialog(this, this.getLocalizedText("PriMa"));
            this.fitPrintDialog.setModal(true);
            this.fitPrintDialog.setResizable(false);
            this.fitPrintDialog.addWindowListener(this);
            this.centerDialog(this.fitPrintDialog, 270, 150);
            this.fitPrintDialog.setLayout(new GridBagLayout());
            GridBagConstraints constraints = new GridBagConstraints();
            constraints.gridx = 0;
            constraints.gridy = 0;
            constraints.gridwidth = 2;
            constraints.fill = GridBagConstraints.HORIZONTAL;
            constraints.weightx = 1.0;
            constraints.insets = new Insets(15, 0, 0, 0);
            Label label = new Label(this.getLocalizedText("NoFit"));
            label.setAlignment(Label.CENTER);
            this.fitPrintDialog.add(label, constraints);
            constraints = new GridBagConstraints();
            constraints.gridx = 0;
            constraints.gridy = 1;
            constraints.gridwidth = 1;
            constraints.fill = GridBagConstraints.HORIZONTAL;
            constraints.weightx = 0.5;
            constraints.insets = new Insets(30, 10, 0, 10);
            this.fitPrintOkButton = new Button(this.getLocalizedText("fit"));
            this.fitPrintOkButton.setBackground(backgroundColor);
            this.fitPrintOkButton.addActionListener(this);
            this.fitPrintDialog.add(this.fitPrintOkButton, constraints);
            constraints = new GridBagConstraints();
            constraints.gridx = 1;
            constraints.gridy = 1;
            constraints.gridwidth = 1;
            constraints.fill = GridBagConstraints.HORIZONTAL;
            constraints.weightx = 0.5;
            constraints.insets = new Insets(30, 0, 0, 10);
            this.fitPrintCancelButton = new Button(this.getLocalizedText("ignore"));
            this.fitPrintCancelButton.setBackground(backgroundColor);
            this.fitPrintCancelButton.addActionListener(this);
            this.fitPrintDialog.add(this.fitPrintCancelButton, constraints);
            this.fitPrintDialog.show();
          }catch (Exception e) {
              return;
          }
        }
    }
    /**
     * Only disposes the dialog; the fit choice was already stored by the button.
     */
    private void closeFitPrintDialog() {
        this.fitPrintDialog.dispose();
        this.fitPrintDialog = null;
    }

    /**
     * Prints the report. On Java 2 all pages are printed with the print dialog,
     * otherwise a dialog for the page range is shown.
     */
    public void printView()
    {
      // On Java 2 it prints all pages with the printer dialog, unless a page-dialog thread is
      // running. Otherwise it builds a dialog offering all pages, a from/to range or the current
      // page, whose OK calls printDefault or printView(from, to, true).
      if( !printingPossible )
       {
        showErrorStatus( getLocalizedText( "PriNo" ));
        return;
       }

      if( Platform.isJava2() )
       {
         // do nothing if the page dialog is open
         if( workerThread != null && Thread.activeCount() > 0)
          {
           Thread[] threads = new Thread[Thread.activeCount()];
           Thread.enumerate(threads);
           for(int i=0; i < threads.length; i++)
             if(threads[i]!=null && (threads[i].getName()).equals("page"))
              {
               return;
               }
          }
           this.printDefault(true);
        return;
       }
      else
       {
        disableToolbar();
            try {
                // Each dialog starts with the range 1 to 1.
                to = 1;
                from = 1;
                printOptionsDialog = Platform.createDialog( this, getLocalizedText( "PrOp" ));
                centerDialog( printOptionsDialog, 304, 200);
                printOptionsDialog.setResizable( false );
                printOptionsDialog.addWindowListener( this );
                GridBagLayout gridbag = new GridBagLayout();
                printOptionsDialog.setLayout( gridbag );
                printOptionsDialog.setBackground( backgroundColor );
                printOptionsGroup = new CheckboxGroup();
                // left side
                allPagesCheckbox = new Checkbox(getLocalizedText( "all"), printOptionsGroup, true );
                allPagesCheckbox.addItemListener( this );
                GridBagConstraints bConstraints;
                bConstraints = new GridBagConstraints();
                bConstraints.gridx = 0;
                bConstraints.gridy = 0;
                bConstraints.weightx = 1.0;
                bConstraints.fill = GridBagConstraints.HORIZONTAL;
                bConstraints.insets = new Insets(8, 12, 7, 7); // top, left, bottom, right
                printOptionsDialog.add( allPagesCheckbox, bConstraints );
                //
                pageRangeCheckbox = new Checkbox(new StringBuffer().append(getLocalizedText( "from" )).append(":").toString(), printOptionsGroup, false );
                pageRangeCheckbox.addItemListener( this );
                bConstraints = new GridBagConstraints();
                bConstraints.gridx = 0;
                bConstraints.gridy = 1;
                bConstraints.weightx = 1.0;
                bConstraints.fill = GridBagConstraints.HORIZONTAL;
                bConstraints.insets = new Insets( 0, 12, 7, 7);
                printOptionsDialog.add( pageRangeCheckbox, bConstraints );
                //
                fromPageCheckbox = new Checkbox(getLocalizedText( "curr"), printOptionsGroup, false );
                fromPageCheckbox.addItemListener( this );
                bConstraints = new GridBagConstraints();
                bConstraints.gridx = 0;
                bConstraints.gridy = 3;
                bConstraints.weightx = 1.0;
                bConstraints.fill = GridBagConstraints.HORIZONTAL;
                bConstraints.insets = new Insets(0, 12, 7, 7);
                printOptionsDialog.add( fromPageCheckbox, bConstraints );
                // buttons
                bConstraints = new GridBagConstraints();
                bConstraints.gridx = 0;
                bConstraints.gridy = 4;
                bConstraints.gridwidth = 6;
                bConstraints.weightx = 1.0;
                bConstraints.fill = GridBagConstraints.HORIZONTAL;
                Container buttonContainer = new Panel();
                buttonContainer.setBackground(backgroundColor);
                printOptionsDialog.add( buttonContainer, bConstraints );
                buttonContainer.setLayout( new GridBagLayout());
                bConstraints = new GridBagConstraints();
                bConstraints.gridx = 1;
                bConstraints.weightx = 1.0;
                Panel leereSpalte = new Panel();
                leereSpalte.setBackground(backgroundColor);
                buttonContainer.add( leereSpalte, bConstraints );
                printOkButton = new Button( getLocalizedText( "ok" ));
                printOkButton.setBackground( backgroundColor );
                printOkButton.addActionListener( this );
                bConstraints = new GridBagConstraints();
                bConstraints.gridx = 2;
                bConstraints.weightx = 0.5;
                bConstraints.fill = GridBagConstraints.HORIZONTAL;
                bConstraints.insets = new Insets(0, 0, 0, 7);
                buttonContainer.add( printOkButton, bConstraints );
                printCancelButton = new Button( getLocalizedText( "canc" ));
                printCancelButton.setBackground( backgroundColor );
                printCancelButton.addActionListener( this );
                bConstraints = new GridBagConstraints();
                bConstraints.gridx = 4;
                bConstraints.weightx = 0.35;
                bConstraints.fill = GridBagConstraints.HORIZONTAL;
                bConstraints.insets = new Insets( 0, 0, 2, 6);
                buttonContainer.add( printCancelButton, bConstraints );
                fromTextField = new TextField(Integer.toString(from));
                fromTextField.addTextListener(this);
                fromTextField.setEnabled( false );
                bConstraints = new GridBagConstraints();
                bConstraints.gridx = 2;
                bConstraints.gridy = 1;
                bConstraints.weightx = 1.0;
                bConstraints.fill = GridBagConstraints.HORIZONTAL;
                bConstraints.insets = new Insets(0, 0, 7, 7);
                printOptionsDialog.add( fromTextField, bConstraints );
                //
                toLabel = new Label(new StringBuffer().append(getLocalizedText( "to_Label" )).append(":").toString(), Label.CENTER);
                bConstraints = new GridBagConstraints();
                bConstraints.gridx = 4;
                bConstraints.gridy = 1;
                bConstraints.weightx = 1.0;
                bConstraints.fill = GridBagConstraints.HORIZONTAL;
                bConstraints.insets = new Insets(0, 0, 7, 8);
                printOptionsDialog.add( toLabel, bConstraints );
                //
                toTextField = new TextField(Integer.toString(to));
                toTextField.addTextListener(this);
                toTextField.setEnabled( false );
                bConstraints = new GridBagConstraints();
                bConstraints.gridx = 5;
                bConstraints.gridy = 1;
                bConstraints.weightx = .8;
                bConstraints.fill = GridBagConstraints.HORIZONTAL;
                bConstraints.insets = new Insets(0, 0, 7, 7);
                printOptionsDialog.add( toTextField, bConstraints );
              //
              printOptionsDialog.addNotify();
                printOptionsDialog.doLayout();
                try {
                    Thread.sleep(500);
                }
                catch (Exception exception) {
                }
                printOptionsDialog.show();
            }
            catch( Throwable t ) {
                enableToolbar( pageToolBar );
                showErrorStatus( describeException( t, false ));
                t.printStackTrace();
            }
      }
}

    /**
     * Starts every server URL: the report name plus viewer, vfmt and vgen, joined with '?' or '&'
     * depending on whether the name already has a query. "report.rpt" becomes
     * "report.rpt?viewer=java&vfmt=encp&vgen=42" for timestamp 42. Sub-report views add
     * subreport_onDemand and a selection formula adds sf. Without a name it throws, unless
     * reportData is set, in which case the name becomes empty.
     */
    private ReportUrl createBaseRequest(){

        if( reportName == null) {
            if (reportData != null) {
                reportName = "";
            } else
            throw new RuntimeException(new StringBuffer().append("[JavaClient] ").append(getLocalizedText( "NoRN" )).toString());
        }


        String cgiString;
        // A name that already has a query string gets the viewer options appended with '&'.
        if ( reportName.indexOf('?') == -1)
           cgiString = reportName + "?viewer=java&vfmt=encp";
        else
           cgiString = reportName + "&viewer=java&vfmt=encp";

        cgiString += "&vgen=" + requestTimestamp;

        ReportUrl serverRequest = new ReportUrl( cgiString);

        if( getCurrentPageView().subreportId != null) {
            serverRequest.parameters.put("subreport_onDemand", getCurrentPageView().subreportId);
        }

        if( !selectionFormula.equals("")) {
            serverRequest.parameters.put("sf", selectionFormula);
        }

        // In an applet, a name that does not parse as an absolute URL is resolved against the
        // document base; if that fails too, the URL stays unchanged.
        if( runningAsApplet) {
            try {
                new URL( cgiString );
            }
            catch( Exception e1 ) {            // relative name: resolve against the document base
                String u;
                try {
                   u = new URL( getDocumentBase(), cgiString ).toString();
                    serverRequest.url = u;
                }
                catch( Exception e2 ) {
                }
            }
        }
        return serverRequest;
    }

    /**
     * Adds the report parameters. Named properties go out as prompt<name>, URL-encoded, or empty
     * for null; positional values go out as prompt0, prompt1 and so on. The encoded array is
     * cached and rebuilt only when it is null or its length differs, which is why every setter
     * nulls it; null entries become empty strings in both arrays.
     */
    private ReportUrl createParameterizedRequest() {
     ReportUrl serverRequest = createBaseRequest();
     String[][] propNameVal = null;
     if(reportProperties != null && reportProperties.size() > 0) {
        propNameVal = new String[ reportProperties.size()][2];
        Enumeration propNames = reportProperties.propertyNames();
        int count = 0;
        while( propNames.hasMoreElements()) {
            String theName = (String)propNames.nextElement();
            propNameVal[count][0] = theName;
            String value;
            if ((value = reportProperties.getProperty( theName, null )) == null) {
               propNameVal[count][1] = "";
            } else {
               propNameVal[count][1] = urlEncode( value );
            }
            count++;
        }
     }
      // encoding of the parameters
      if(encodedParameters == null || encodedParameters.length != reportParameters.length) {
         encodedParameters = new String[reportParameters.length];
         for(int x=0; x<reportParameters.length; x++) {
            if(reportParameters[x] == null) {
                reportParameters[x] = "";
                encodedParameters[x] = "";
            } else {
                encodedParameters[x] = urlEncode(reportParameters[x]);
            }
         }
      }
      // The named properties are sent before the positional ones; a property named "0" would share
      // its key with positional parameter 0.
      if(reportProperties != null) {
         for (int i=0; i<propNameVal.length; i++) {
            serverRequest.parameters.put( new StringBuffer().append( "prompt" ).append( propNameVal[i][0]).toString(), propNameVal[i][1]);
         }
      }
      for (int i=0; i<reportParameters.length; i++) {
         serverRequest.parameters.put( new StringBuffer().append( "prompt" ).append( i ).toString(), encodedParameters[i]);
      }
     return serverRequest;
    }

    /**
     * Asks the server to prompt for parameters only while promptOnRefresh is set and the parameter
     * dialog has not been answered.
     */
    private ReportUrl createPageRequest()
     {
      ReportUrl serverRequest = createParameterizedRequest();
      serverRequest.url += (reloadRequested != true && promptOnRefresh) ? "&promptOnRefresh=1" : ""; // ask the server to prompt for the parameters
      serverRequest.url += "&cmd=get_pg&page=";
      return serverRequest;
    }

    /**
     * Sends promptOnRefresh explicitly as 1 or 0 with cmd=rfsh. When prompting, the named
     * properties are dropped for good before the request is built.
     */
    private ReportUrl createRefreshRequest()
     {
    if(promptOnRefresh)
      reportProperties = null;
      ReportUrl serverRequest = createParameterizedRequest();
      if (promptOnRefresh)
      {
      serverRequest.url += "&promptOnRefresh=1";
      }
      else
      {
      serverRequest.url += "&promptOnRefresh=0";
      }
      serverRequest.url += "&cmd=rfsh&page=";
      return serverRequest;
     }

    /**
     * The group tree of the main view is requested as it is. For a drill-down tab, the subreport
     * command uses the last chosen drill-down node if there is one, otherwise the view's key and
     * pending page. drillDownNode is then cleared.
     */
    private ReportUrl createGroupTreeRequest()
     {
      ReportUrl serverRequest = createParameterizedRequest();
      serverRequest.url += "&cmd=get_grouptree";
     Vector v1 = pageTreeView.getPages();
     ReportPagePanel p = (ReportPagePanel)v1.elementAt(0);
          // do not request the group tree of a drill down view
          if (!p.equals( this.getCurrentPageView() ) && !this.getCurrentPageView().hasPages)
          {
            // not the top level page: set the subreport key of the selected report
            String key = ((this.getCurrentPageView()).key   );
            String inst = String.valueOf(this.getCurrentPageView().pendingPage);
            String subCommand = null;
            if(drillDownNode != null)
             {
              key = String.valueOf(drillDownNode.groupId);
              inst = String.valueOf(drillDownNode.instance);
            }
            subCommand = "type=3&instance=" + inst + key  ;
            drillDownNode = null;
            serverRequest.parameters.put( "subreport", urlEncode( subCommand ));
         }
      return serverRequest;
     }

    /**
     * A drill-down view reuses its own request with the command replaced: "...&cmd=get_pg&page="
     * becomes "...&cmd=get_lpg". Other views build a fresh request.
     */
    private ReportUrl createLastPageRequest() {
        if (currentPage.ready) {
            ReportUrl serverRequest =  currentPage.pageRequest.copy();
            int index = serverRequest.url.indexOf("&cmd=");
            serverRequest.url = serverRequest.url.substring(0, index + 5);
            serverRequest.url += "get_lpg";
            return serverRequest;
        } else {
        ReportUrl serverRequest = createParameterizedRequest();
          serverRequest.url += "&cmd=get_lpg";
          return serverRequest;
        }
    }

    /**
     * export_fmt carries the format key, and layout is added for the HTML layouts. For a
     * drill-down view (ready) the subreport command from its first tree entry selects the part
     * exported.
     */
    private ReportUrl createExportRequest( String format )
     {
      ReportUrl serverRequest = createParameterizedRequest();
      serverRequest.url += "&cmd=export";
      serverRequest.parameters.put( "export_fmt", urlEncode( format ));
      if (exportLayout != null)
          serverRequest.parameters.put( "layout", exportLayout);
      // Text exports send this JVM's line separator, URL-encoded, as the newline parameter.
      if(format.equals("txt")) {
        serverRequest.parameters.put( "newline", urlEncode( System.getProperty("line.separator")));
      }
      // the current view is a sub report
      if( this.getCurrentPageView().ready)
       {
        PageNode n =  (PageNode)this.getCurrentPageView().treeEntries.elementAt(0);
        String subCommand = "type=3&instance=" + n.instance + n.groupId  ;
        serverRequest.parameters.put( "subreport", urlEncode( subCommand ));
      }
      return serverRequest;
    }

    /**
     * Duplicates are kept, so a listener added twice is notified twice.
     */
    public void addVetoableChangeListener( VetoableChangeListener vetoableChangeListener ) {
        if( vetoListeners == null) {
            vetoListeners = new Vector();
        }
        vetoListeners.addElement( vetoableChangeListener );
    }

    public void removeVetoableChangeListener( VetoableChangeListener vetoableChangeListener ) {
        if( vetoListeners != null) {
            vetoListeners.removeElement( vetoableChangeListener );
        }
    }

    /**
     * Notifies a copy of the list, so listeners added or removed during dispatch do not disturb
     * the loop. The first PropertyVetoException stops the notification and propagates to the
     * setter, which then keeps its old value.
     */
    private void fireVetoableChange( String propertyName, Object newValue, Object oldValue ) throws PropertyVetoException {
        if( vetoListeners == null || vetoListeners.size() <= 0 ) {
            return;
        }
        Vector vetoCopy = (Vector)vetoListeners.clone();
        PropertyChangeEvent changeEvent = new PropertyChangeEvent( this, propertyName, oldValue, newValue );
        for( int x=0; x < vetoCopy.size(); x++ ) {
            ( (VetoableChangeListener)vetoCopy.elementAt( x ) ).vetoableChange( changeEvent );
        }
    }

    /**
     * Loads the default bundle on first use. A key missing from the bundle is returned as it is,
     * so it shows up as its raw name.
     */
    final String getLocalizedText( String label ) {
        try {
           if (textBundle == null)
              setLanguage(null);
           label = textBundle.getString( label);
        }
        catch( Exception exception ) {
        }
        return label;
    }


    public void setLogging( boolean logmethods ) {
        logging = logmethods;
    }

    public boolean getLogging() {
        return logging;
    }

    /**
     * Throwables are printed with their stack trace, anything else through toString.
     */
    final void logMessage( Object s ) {
        if( logging == false) {
            return;
        }
        if( s instanceof Throwable) {
            ((Throwable)s).printStackTrace();
        }
        else {
            System.out.println(s);
        }
    }

    /**
    * Returns the language in use.
    * @see #setLanguage
    */
    public String getLanguage() {
        return language;
    }

    /**
     * Switches the text bundle to the locale's language. When that change is vetoed or fails,
     * English is tried, and if that fails too nothing changes.
     */
    public void setLocale( Locale locale ) {
        try {
            setLanguage( locale.getLanguage());
        }
        catch( Exception exception ) {
            try {
                setLanguage( "en" );
            }
            catch( Exception exception2 ) {
            }
        }
    }

    /**
    * Change the language in use.
    * @param language a 2-letter iso language code or null for the default language.
    */
    public void setLanguage( String language ) throws PropertyVetoException {
        // Loads the beanTex bundle for the language, or for the default locale when it is null. If
        // loading fails and no bundle was loaded before, the built-in beanTex class is used.
        // Labels that already exist keep their text; only later getLocalizedText calls see the new
        // bundle.
        fireVetoableChange( "Language", language, this.language );
        this.language = language;
        if( language == null) {
                try {
                textBundle = ResourceBundle.getBundle( new StringBuffer().append( bundlePackage ).append( "beanTex" ).toString());
                }
                catch( Exception exception ) {
            }
        }
        else {
                try {
                textBundle = ResourceBundle.getBundle( new StringBuffer().append( bundlePackage ).append( "beanTex" ).toString(), new Locale( language, "" ));
        }
                catch( Exception exception ) {
        }
        }
        if( textBundle == null)
        {
                textBundle = new beanTex();
        }
    }

    /**
    * Name of the report to view.
    * @see #setReportName
    */
    public String getReportName() {
        return reportName;
    }

    /**
     * A null name is ignored. The name must parse as an absolute URL, otherwise
     * MalformedURLException is thrown before anything changes, and a veto also leaves the state
     * untouched. Success drops any ReportDataSig source and resets the views.
     */
    public void setReportName( String name ) throws MalformedURLException, PropertyVetoException {
        if( name == null) {
            return;
        }
        new URL(name);
        fireVetoableChange( "ReportName", name, reportName );
        reportData = null;
        reportName = name;

        reloadReport();
    }


   /**
    * Letters, digits and "-_.*" stay as they are, a space becomes '+', other characters below 128
    * become "%xx" with lowercase hex, and characters from 128 up become "%26%23" plus their
    * decimal code plus "%3B". So "a b/é" encodes to "a+b%2f%26%23233%3B".
    */
   private static String urlEncode(String s)
    {
       StringBuffer tmp = new StringBuffer();
       final int len = s.length();
       for(int i=0; i<len; i++) {
           char ch = s.charAt(i);
           switch(ch) {
               case '-': case '_': case '.': case '*':
                 tmp.append(ch);
                 break;

                case ' ':
                 tmp.append('+');
                 break;

               default:
                   if (('0'<=ch && ch<='9') || ('a'<=ch && ch<='z') || ('A'<=ch && ch<='Z')) {
                      tmp.append(ch);
                   } else if(ch < 128) {
                       tmp.append('%');
                       tmp.append(HEX_DIGITS[((int)ch >> 4) & 0xf]);
                       tmp.append(HEX_DIGITS[(int)ch & 0xf]);
                   } else {
                       // other characters are sent as encoded character references
                       tmp.append("%26%23");
                       tmp.append((int) ch);
                       tmp.append("%3B");
                   }
           }
       }
       return tmp.toString();
     }

    /**
    * Returns the first report parameter.
    * @see #getReportParameters
    */
    public String getReportParameter() {
        // Returns an empty string when no parameter is set.
        if(reportParameters.length == 0 ) return "";
        return reportParameters[ 0 ];
    }

     /**
      * Sets the first report parameter.
      * @see #getReportParameter
      * @see #getReportParameters
      * @see #setReportParameters
      */
    public void setReportParameter( String parameter) {
        // Replaces only the first value; a null or empty array is first replaced by a one-element
        // array.
        if ( reportParameters == null || reportParameters.length == 0) {
          reportParameters = new String[1];
        }
        reportParameters[ 0 ] = parameter;
        encodedParameters = null;
    }

    public String[] getReportParameters()     {
       return reportParameters;
    }

    /**
     * Stores the given array itself and forces it to be encoded again by the next request.
     */
    public void setReportParameters(String[] strings )    {
       encodedParameters = null;
       this.reportParameters = strings;
    }

    /**
     * Indexes outside the array throw ArrayIndexOutOfBoundsException.
     */
    public String getReportParameter( int index) {
      return reportParameters[index];
    }

    /**
     * Only existing slots can be set; the array is not grown.
     */
    public void setReportParameter( int index, String value ) {
        reportParameters[index] = value;
        encodedParameters = null;
    }

    /**
    * Sets the named property to the given value.
    */
   public void setReportParameter(String paramName, String paramValue) {
     // The named value is sent as prompt<name>. Properties rejects a null name or value with
     // NullPointerException.
     if(reportProperties == null) {
         reportProperties = new Properties();
     }
     reportProperties.put( paramName, paramValue);
   }

    /**
    * Determines whether the toolbar is displayed.
    * @see #setHasToolBar
    */
    public boolean getHasToolBar() {
        return hasToolBar;
    }

    /**
     * Like the other has... setters, the flag changes only after the listeners accept it.
     * loadViewer reads it when it builds the toolbar, so it affects components built afterwards.
     */
    public void setHasToolBar( boolean hastoolbar ) throws PropertyVetoException {
        fireVetoableChange( "hasToolBar", new Boolean( hastoolbar ), new Boolean( hasToolBar ));
        hasToolBar = hastoolbar;
    }

    /**
    * Determines whether the RefreshButton is displayed
    * @see #setHasRefreshButton
    */
    public boolean getHasRefreshButton() {
        return hasRefreshButton;
    }

    public void setHasRefreshButton( boolean hasrefreshbutton ) throws PropertyVetoException {
        fireVetoableChange( "HasRefreshButton", new Boolean( hasrefreshbutton ), new Boolean( hasRefreshButton ));
        hasRefreshButton = hasrefreshbutton;
    }

    /**
    * Determines whether the PrintButton is displayed.
    * @see #setHasPrintButton
    */
    public boolean getHasPrintButton() {
        return hasPrintButton;
    }

    public void setHasPrintButton( boolean hasprintbutton ) throws PropertyVetoException {
        fireVetoableChange( "HasPrintButton", new Boolean( hasprintbutton ), new Boolean( hasPrintButton ));
        hasPrintButton = hasprintbutton;
    }

    /**
    * Determines whether the PageDialogButton is displayed.
    * @see #setHasPageDialogButton
    */
    public boolean getHasPageDialogButton() {
        return hasPageDialogButton;
    }

    public void setHasPageDialogButton( boolean haspagedialogbutton ) throws PropertyVetoException {
        fireVetoableChange( "HasPageDialogButton", new Boolean( haspagedialogbutton ), new Boolean( hasPageDialogButton ));
        hasPageDialogButton = haspagedialogbutton;
    }

    /**
    * Determines whether the ExportButton is displayed.
    * @see #setHasExportButton
    */
    public boolean getHasExportButton() {
        return hasExportButton;
    }

    public void setHasExportButton( boolean hasexport ) throws PropertyVetoException {
        fireVetoableChange( "HasExportButton", new Boolean( hasexport ), new Boolean( hasExportButton ));
        hasExportButton = hasexport;
    }

    /**
    * Determines whether the text search controls are displayed.
    * @see #setHasTextSearchControls
    */
    public boolean getHasTextSearchControls() {
        return hasTextSearchControls;
    }

    public void setHasTextSearchControls( boolean hasText ) throws PropertyVetoException     {
        fireVetoableChange( "HasTextSearchControls", new Boolean( hasText ), new Boolean( hasTextSearchControls ));
        hasTextSearchControls = hasText;
    }

    /**
    * Determines whether the ZoomControl is displayed.
    * @see #setHasZoomControl
    */
    public boolean getHasZoomControl() {
        return hasZoomControl;
    }

    public void setHasZoomControl( boolean haszoom ) throws PropertyVetoException {
        fireVetoableChange( "HasZoomControl", new Boolean( haszoom ), new Boolean( hasZoomControl ));
        hasZoomControl = haszoom;
    }

    public int getZoomFactor() {
        return zoomFactor;
    }

    /**
     * Rounds down to the nearest supported step: 150 becomes 100, 80 becomes 75, and anything
     * below 50 (including 0 or negative values other than the two sentinels) becomes 25. The combo
     * and the current view are then updated.
     */
    public void setZoomFactor( int newZoomFactor ) {

       if ( newZoomFactor == ZOOM_TO_PAGE_HEIGHT)
         zoomFactor = ZOOM_TO_PAGE_HEIGHT;
       else if( newZoomFactor == ZOOM_TO_PAGE_WIDTH)
         zoomFactor = ZOOM_TO_PAGE_WIDTH;
       else if( newZoomFactor >= 300)
          zoomFactor = 300;
        else if( newZoomFactor >= 200)
            zoomFactor = 200;
         else if( newZoomFactor >= 100)
            zoomFactor = 100;
        else if( newZoomFactor >= 75)
            zoomFactor = 75;
        else if( newZoomFactor >= 50)
            zoomFactor = 50;
        else
            zoomFactor = 25;

        if( hasZoomControl && zoomCombo != null) {
            zoomCombo.select( zoomIndex());
        }
        ReportPagePanel page;
        if(( page = getCurrentPageView()) != null) {
            page.applyZoom( zoomFactor );
        }
    }

    /**
     * Reverse of the mapping in itemStateChanged; an unlisted factor selects the first item.
     */
    private int zoomIndex() {
        switch(zoomFactor) {
            case 300 : return 0;
            case 200 : return 1;
            case 100 : return 2;
            case 75 : return 3;
            case 50 : return 4;
            case 25 : return 5;
            case ZOOM_TO_PAGE_HEIGHT : return 6;
            case ZOOM_TO_PAGE_WIDTH : return 7;
            default : return 0;
        }
    }

    /**
    * Prompt parameter values on refresh
    * @see #setPromptOnRefresh
    */
    public boolean getPromptOnRefresh() {
        return promptOnRefresh;
    }

    /**
     * Read by createPageRequest and createRefreshRequest on the next request.
     */
    public void setPromptOnRefresh( boolean promptPerRefresh ) throws PropertyVetoException{
        fireVetoableChange( "PromptOnRefresh", new Boolean( promptPerRefresh ), new Boolean( promptOnRefresh ));
        promptOnRefresh = promptPerRefresh;
    }

    /**
    * Determines whether the report can be printed or not
    * @see #setPrintingPossible
    */
    public boolean getPrintingPossible() {
        return printingPossible;
    }

    /**
     * Enables or disables both print buttons to match; the page-dialog button is only touched when
     * Platform.isJava2() holds and it was requested.
     */
    public void setPrintingPossible( boolean printingPossible ) {
        this.printingPossible = printingPossible;
        if( printingPossible && hasPrintButton) {
            enableComponent( printButton );
            if( Platform.isJava2() && hasPageDialogButton) {
                enableComponent( printDialogButton );
            }
        }
        if( !printingPossible && hasPrintButton) {
            disableComponent( printButton );
            if( Platform.isJava2() && hasPageDialogButton) {
                disableComponent( printDialogButton );
            }
        }
    }

    /**
     * Returns the orientation of the report.
     * @return PageAttributes.OrientationRequestedType.PORTRAIT or PageAttributes.OrientationRequestedType.LANDSCAPE depending on the current report orientation.
     */
  public PageAttributes.OrientationRequestedType getRPTOrientation(){
    // Landscape only when a request exists and orientation is neither 0 nor 1.
    if (request != null && orientation != 1 && orientation != 0){
      return PageAttributes.OrientationRequestedType.LANDSCAPE;
    }
    else {
      return PageAttributes.OrientationRequestedType.PORTRAIT;
    }
  }

    /**
    * Print factor that is used to scale the page in order to correct the
    * size differences between the report page and the printed output.
    * @see #getPrintFactor
    * @see #setPrintFactor
    */
    public void setPrintFactor(double factor) {
        this.printFactor = factor;
    }
    public double getPrintFactor() {
        return this.printFactor;
    }

    /**
     * Sets the page margins. Negative values reset the margins to unset.
     */
    public void setMargins(
        int left,
        int right,
        int top,
        int bottom )
    {
      // The order is left, right, top, bottom. Any negative value marks the margins as unset but
      // keeps the stored array.
      if (left >= 0 && right >= 0 && top >= 0 && bottom >= 0)
      {
           this.margins[0] = left;
           this.margins[1] = right;
           this.margins[2] = top;
           this.margins[3] = bottom;
           marginsSet = true;
      }
      else
      {
          marginsSet = false;
      }
    }

    /**
     * Tells whether setMargins last received four non-negative values.
     */
    final boolean hasCustomMargins()
    {
       return marginsSet;
    }

    /**
     * Returns the internal array itself, so changes to it change the stored margins.
     */
    public int[] getMargins()
    {
       return this.margins;
    }

    /**
    * Offsets for all printed pages.
    * @see #getPrinterX0
    * @see #getPrinterY0
    */
    public void setPrinterX0Y0(int x0, int y0) {
        // Overrides the PrinterX0 and PrinterY0 values from init.
        this.printerX0 = x0;
        this.printerY0 = y0;
    }
    public int getPrinterX0() {
        return this.printerX0;
    }
    public int getPrinterY0() {
        return this.printerY0;
    }

    /**
    * Indicator for the busy state of the Viewer.
    * @see #setBusy
    */
    public boolean getBusy() {
        return busy;
    }



    /**
     * Central switch for the toolbar state. Busy shows the wait cursor and disables navigation,
     * print, export, refresh, zoom and search. Idle restores navigation, print (when allowed),
     * export (when the button exists), zoom and search only while a page is shown (page number
     * above 0); refresh always comes back. A call with the current value does nothing.
     */
    public void setBusy( boolean x ) {
        if( busy == x) {
            return;
        }
        busy = x;
        if(toolTip != null && toolTip.active)
         {
           toolTip.close();
           toolTip = null;
         }
        if ( busy) {
            setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ));
            disableNavigation();
            disableComponent( printButton );
            if( Platform.isJava2()) {
                disableComponent( printDialogButton );
            }
            disableComponent( exportButton );
            disableComponent( refreshButton );
            disableComponent( zoomCombo );
            disableComponent( textSearch );
            disableComponent( suchButton );
        if (busyLabel != null)
                 {
                   busyLabel.setForeground( Color.blue);
                 busyLabel.setText(getLocalizedText( "busy" ));
                 }
        }
        else {
            setCursor( Cursor.getDefaultCursor());
            if (getCurrentPageNumber() > 0)
                updateNavigation();
        if (busyLabel != null)
                 {
                   busyLabel.setForeground( Color.black);
                 busyLabel.setText("[.....]");
                 }
        if (getCurrentPageNumber() > 0) {
                if( printingPossible) {
                    enableComponent( printButton );
                    if( Platform.isJava2()) {
                        enableComponent( printDialogButton );
                    }
                }
                if( hasExportButton) {
                    enableComponent( exportButton );
            }
                enableComponent( zoomCombo );
                enableComponent( textSearch );
                enableComponent( suchButton );
            }
            enableComponent( refreshButton );
        }
        if( pageToolBar != null) {
            pageToolBar.doLayout();
        }
        repaint();
    }

    /**
     * Negative numbers become 1. Zero is kept and marks a view without a page, which showView and
     * setBusy check for.
     */
    public void setCurrentPageNumber(int page) {
        if (page < 0)
           page = 1;
        getCurrentPageView().currentPageNumber = page;
    }


    /**
    * Returns the number of the page currently being displayed.
    */
    public int getCurrentPageNumber() {
        return getCurrentPageView().currentPageNumber;
    }

    /**
    * Loads and displays the page with the given page number.
    * @param p1 the page to display.
    * @see #refreshReport
    */
    public void showPage( int p1 ) {
         showPage( p1, false );
    }

    /**
     * Loads and displays the page with the given page number.
     * @param p1 the page to display.
     * @param refresh refresh the report on the server.
     */
    public void showPage( int p1, boolean refresh ) {
        // Page 0 resets the view to empty. Otherwise nothing happens while busy. The call sets the
        // number, marks the viewer busy and starts a renderer thread. A refresh reloads on the
        // server: it returns to the first tab, closes other views and resets the tree so it is
        // fetched after the page. A normal load uses a drill-down view's own request, or a new
        // page request, and on the main view also asks for the tree when loading page 1 with no
        // entries yet.
        if( p1 == 0 ) {
            clearPageState();
            if ( currentPage != null)
                 currentPage.setPage(null,0,0);
           setLastPageNumber(1);
          setCurrentPageNumber(1);
          setLastPageKnown(false);
            return;
        }
        if( busy) {
            return;
        }
        setCurrentPageNumber( p1 );
        setBusy( true );
        currentMessage = null;
        if( refresh ) {
            request = new ReportPageRenderer( p1, 1, this, getCurrentPageView(), createRefreshRequest(), true );
            request.noCache = true; // triggers a prompt when refreshing
            if(getHasGroupTree()) {
            ReportPagePanel pop = getCurrentPageView();
            pageTreeView.selectIndex(0);
            currentPage = (ReportPagePanel)pageTreeView.getSelectedPage();
            currentPage.subNodes = null;
            if(!currentPage.equals(pop)) {
                showView(currentPage);
                currentPage.validate();
            }}

            // initialize view and tree as for a new report
            if(pageTreeView.getSelectedIndex() == 0)
             {
               resetViewTreeSelection();
               if(getHasGroupTree()) {
               String name = "";
               if (currentPage.treeEntries != null && (PageNode)currentPage.treeEntries.elementAt(0) != null)
                    name = ((PageNode)currentPage.treeEntries.elementAt(0)).text;
               treePanel.setEntries( new String[ 0] );
               rootNode = new OutlineNode(name);
               treePanel.setRoot( rootNode );
               treePanel.repaintTree();
               pageEntries = new Vector();
               exportPending = true; // request the group tree after the page
               }
             }
        }
        else {
            if( getCurrentPageView().ready) {
                getCurrentPageView().clearHighlight();
                // a drill down page uses its own request
                request = new ReportPageRenderer( p1, 1, this, getCurrentPageView(), getCurrentPageView().pageRequest, true );
            } else  {
                getCurrentPageView().clearHighlight();
                request = new ReportPageRenderer( p1, 1, this, getCurrentPageView(), createPageRequest(), true );
            if(getHasGroupTree() && p1 == 1 && pageEntries.size() == 0)
            {
                 pageEntries = new Vector();
                 exportPending = true;
            }
            else
            {
                 exportPending = false;
            }
            }
        }

        // The thread is started before updateNavigation, so the controls reflect the requested
        // page at once.
        new Thread( request ).start();

        updateNavigation();
    }


     /**
      * Updates the navigation buttons and the page number field.
      */
      final void updateNavigation() {
          // First and previous are off on page 1; next and last are off on a known last page; the
          // page field shows the number, or stays blank for 0.
          if ( getCurrentPageNumber() == 1) {
            disableComponent( first );
            disableComponent( previous );
        if (pageNumberField != null)
                pageNumberField.textField.requestFocus();
          }
          else {
            enableComponent( first );
            enableComponent( previous );
          }
          if ( getLastPageNumberKnown() && getCurrentPageNumber() == getLastPageNumber()) {
            disableComponent( last );
            disableComponent( next );
        if (pageNumberField != null)
                pageNumberField.textField.requestFocus();
          }
          else {
            enableComponent( last );
            enableComponent( next );
          }

        if (pageNumberField != null) {
                int pnum = getCurrentPageNumber();
            pageNumberField.textField.setText( pnum > 0 ? String.valueOf( pnum ) : "" );
            pageNumberField.repaint();
          }
      }

    /**
     * Also moves focus into the page field.
     */
    private void disableNavigation() {
        disableComponent( first );
        disableComponent( previous );
        disableComponent( last );
        disableComponent( next );
        if (pageNumberField != null)
            pageNumberField.textField.requestFocus();
      }

      /**
       * Accepts null because buttons for disabled features are never created.
       */
      private static void disableComponent( Component c) {
        if (c != null)
          c.setEnabled(false);
      }

      private static void enableComponent( Component c) {
        if (c != null)
          c.setEnabled(true);
      }

     /**
      * Resets the page display state.
      */
      final void clearPageState() {
            // Shows an empty state: print, export, search and navigation are off, and the last
            // page is marked known as 0 with current page 0.
            disableComponent( printButton );
            if( Platform.isJava2()) {
                disableComponent( printDialogButton );
            }
            disableComponent( exportButton );
            disableComponent( suchButton );
        disableNavigation();

        setLastPageKnown(true);
          setCurrentPageNumber(0);
          setLastPageNumber(0);
      if (pageNumberField != null) {
              pageNumberField.textField.setText("");
            pageNumberField.repaint();
          }
        doLayout();
        repaint();
      }

      // disables the controls while no report is loaded
      private void resetViewTree(){
         if ( pageToolBar == null) return;

         setLastPageKnown(true);
           setCurrentPageNumber(0);
           setLastPageNumber(0);

               if (pageNumberField != null){
               pageNumberField.textField.setText("");
               pageNumberField.setEnabled(false);
        }
         disableComponent( printButton );
         if(Platform.isJava2()) {
            disableComponent( printDialogButton );
         }
         disableComponent( exportButton );
         disableComponent( suchButton );
         disableComponent(pageNumberField);
         disableComponent( refreshButton );
         disableComponent( zoomCombo );
         disableComponent( textSearch );
         disableNavigation();
         disableComponent(pageToolBar);
      }
      /**
       * Reverses resetViewTree once a report is set; print and export only come back when they are
       * allowed.
       */
      private void enableControls(){
               if (pageToolBar != null)
               {
                   if (pageNumberField != null )
                       pageNumberField.setEnabled(true);

                       if (printingPossible)
                       {
                         enableComponent( printButton );
                         if (Platform.isJava2())
                           enableComponent( printDialogButton );
                       }
                       if (exportingPossible)
                          enableComponent( exportButton );
                      enableComponent( suchButton );
                      enableComponent(pageNumberField);
                      enableComponent( refreshButton );
                      enableComponent( zoomCombo );
                      enableComponent( textSearch );
                      enableComponent(pageToolBar);
                }
      }

        /**
        * Loads the last page.
        * @see #showPage(int)
        * @see #getLastPageNumber
        */
        public void showLastPage() {
        // A known last page is loaded like any page. Otherwise the last page is requested on a new
        // thread; a drill-down view sends the subreport command of its first tree entry, while
        // other views use createLastPageRequest.
        if( getLastPageNumberKnown() ) {
            showPage( getLastPageNumber(), false);
            return;
        }
        setBusy( true );
        currentMessage = null;

        if (getCurrentPageView().ready)   // sub report on demand as target of a drill down
          {
              PageNode root =  (PageNode)getCurrentPageView().treeEntries.elementAt(0);
              ReportUrl reportRequest =  createParameterizedRequest();
               String subCommand = "type=3&instance=" + root.instance + root.groupId  ;
               reportRequest.parameters.put( "subreport", urlEncode( subCommand ));
               reportRequest.url += "&cmd=get_lpg";
               request = new ReportPageRenderer(-10 , 1, this, getCurrentPageView(), reportRequest, true);
               request.groupIndex = 3;
               request.groupLevel = root.instance;
        }
        else {
          getCurrentPageView().clearHighlight();
          request = new ReportPageRenderer(-10 , 1, this, getCurrentPageView(), createLastPageRequest(), true);
        }
        new Thread( request ).start();
      }


     // returns the last page number, requested from the server if not known; -1 on errors
    private int fetchPageCount()
     {
      // Blocks the caller until the count is known. It uses the known last page if there is one,
      // asks the ReportDataSig source, or renders the last-page request on this thread and reads
      // the renderer's currentPage. Success marks the last page as known; it always ends with
      // setBusy(false), also when the caller had set busy before. Returns -1 on failure.
      int lastPage = -1;
      if (getLastPageNumberKnown())
            {
              lastPage = getLastPageNumber();
              return lastPage;
            }
      try
       {
          setBusy(true);
         if (reportData != null)
         {
            reportData.setReportName(createLastPageRequest().toUrlString());
            lastPage = reportData.getPageCount();
         }
         else
         {
           request = new ReportPageRenderer(-10 , -1, this, null, createLastPageRequest(), false);
           request.renderPage(-10);
           lastPage = request.currentPage;
         }
       }
     catch( Exception c ){
        if( getLogging()) {
            c.printStackTrace();
       }
      }
      finally{
        if( lastPage != -1 ) setLastPageKnown(true);
         setBusy(false);
      }
      return lastPage;
     }


    /**
     * Stored per view, so each tab remembers whether its page count is known.
     */
    public boolean getLastPageNumberKnown() {
        return getCurrentPageView().lastPageKnown;
     }

    protected final void setLastPageKnown( boolean x ){
        ReportPagePanel page;
        ( page = getCurrentPageView()).lastPageKnown = x;
     }

    /**
     * Raises the stored last page to the current page when it is lower, so last 3 with current 5
     * returns 5.
     */
    public int getLastPageNumber() {
        ReportPagePanel page;
        if (( page = getCurrentPageView()).lastPageNumber < page.currentPageNumber)
          page.lastPageNumber = page.currentPageNumber;
        return page.lastPageNumber;
    }

    /**
     * Also lowers the current page to fit, so current 8 with a new last page of 5 becomes 5.
     */
    protected final void setLastPageNumber(int page) {
        ReportPagePanel panel;
        ( panel = getCurrentPageView()).lastPageNumber = page;
        if( panel.currentPageNumber > page ) {
            panel.currentPageNumber = page;
        }
    }

    /**
     * Refreshes the report on the server and shows the current page.
     */
    public void refreshReport() {
       // The page format is rebuilt on the next page dialog, and a page number of 0 is moved to 1
       // before the reload.
       pageFormat = null;
        if( getCurrentPageNumber() == 0) {
            setCurrentPageNumber( 1 );
        }
        setLastPageKnown(false);
        showPage( getCurrentPageNumber(), true );
    }

    /**
     * ThreadDeath is passed on so a stopping thread still ends; other exceptions and errors from
     * stop() are ignored.
     */
    public void stopAllCommands() {
        if( request != null) {
            request.cancel();
        }
        try {
          stop();
        }
        catch( ThreadDeath exception ) {
          throw exception;
        }
        catch( Exception exception ) {
        }
        catch( Error exception ) {
        }
    }



    /**
    * This contains the current tooltip text.
    * @see #showTip
    */
    public String getCurrentTip() {
        return currentTip;
    }

    /**
    * Determines whether the report can be exported or not.
    */
    public boolean getExportingPossible() {
        return exportingPossible;
    }

    /**
    * Returns the last error message.
    * @see #setCurrentMessage
    */
    public String getCurrentMessage() {
        return currentMessage;
    }



    public void setCurrentMessage( String currentmessage ) {
       currentMessage = currentmessage;
    }

    /**
    * Selection formula to apply as a selection filter when interacting with the server.
    * @see #setSelectionFormula(String)
    */
    public String getSelectionFormula() {
        return selectionFormula;
    }

    /**
     * Must not be null, because createBaseRequest compares it with the empty string; an empty
     * formula sends no sf parameter.
     */
    public void setSelectionFormula( String newSelectionFormula ) {
       selectionFormula = newSelectionFormula;
    }


    /**
    * Determines whether the Status bar is displayed
    * @see #setHasStatusBar
    */
    public boolean getHasStatusBar() {
        return hasStatusBar;
    }

    public void setHasStatusBar( boolean hasstatusbar ) throws PropertyVetoException {
        fireVetoableChange( "HasStatusBar", new Boolean( hasstatusbar ), new Boolean( hasStatusBar ));
        hasStatusBar = hasstatusbar;
    }

    /**
    * Determines whether AWT fonts or TrueType fonts are used for rendering the report.
    * @see #setUseNativeFonts
    */
    public boolean getUseNativeFonts() {
        return useNativeFonts;
    }

    /**
     * Stored only; no veto listeners are asked.
     */
    public void setUseNativeFonts( boolean fonts ) {
        useNativeFonts = fonts;
    }

    /**
    * Search-text is used for highlighting search-results.
    * @see #setSearchText
    * @see #searchTextChanged
    * @see #searchForText
    */
    public String getSearchText() {
        return searchText;
    }

    /**
     * Only changes the search field when it exists; searchText itself is updated through
     * searchTextChanged.
     */
    public void setSearchText( String s1 ) {
      if(textSearch != null) {
          textSearch.setText( s1 == null ? "" : s1 );
      }
    }

    /**
    * Called if the text in the textfield for text search has changed
    * @see #getSearchText
    * @see #searchForText
    */
    public void searchTextChanged( String s1 ) {
        // A real change is offered to the veto listeners first; a veto keeps the old text. Any
        // change clears the highlight and restarts the search at the first region.
        if( s1 == null) {
            s1 = "";
        }
        if( !(searchText.equals( s1 ))) {
            try {
                fireVetoableChange( "searchText", s1, searchText );
            }
            catch( Exception e1 ) {
            e1.printStackTrace();
            return;
            }
            searchText = s1;

            ReportPagePanel page = getCurrentPageView();
            page.highlight(null);
            page.searchIndex = 0;
        }
    }


    /**
    * Searches the next occurrence of the text on the current page and highlights it.
    * @see #searchTextChanged
    * @see #getSearchText
    */
    public void searchForText( String s1 ) {
        // Searches the page's hit regions case-insensitively, starting after the previous hit.
        // With matches at regions 3 and 7, the first call highlights 3, the second 7, and the
        // third finds nothing, shows "not found" and starts over from 0. Empty text only clears
        // the highlight.
        setStatusText( null, 0);
        ReportPagePanel panel = getCurrentPageView();
        if( s1 != null && s1.length() != 0) {
            Vector vctrPageObjects;
            if(( vctrPageObjects = panel.hitRegions ) != null) {
                for( int y=panel.searchIndex; y < vctrPageObjects.size(); y++ )
                {
                    s1 = s1.toLowerCase();
                    LinkRegion element;
                    if(( element =(LinkRegion)vctrPageObjects.elementAt( y )).text.toLowerCase().indexOf( s1 ) != -1) {
                        panel.highlight( element );
                        panel.searchIndex = y + 1;
                        return;
                    }
                }
            }
            setStatusText( getLocalizedText( "notfound" ),0);
        }
        panel.highlight( null);
        panel.searchIndex = 0;
    }

    /**
    * Set this to display the group tree.
    * @see #setHasGroupTree
    */
    public boolean getHasGroupTree() {
        return hasGroupTree;
    }

    /**
     * Read by loadViewer, showElement, refreshTreeView and showPage; it does not remove an
     * existing tree.
     */
    public void setHasGroupTree( boolean value ) {
        hasGroupTree = value;
    }



    // initialize the view for a new or reloaded report
    private void reloadReport()
    {
      // Resets to a single fresh view for a new report. On the first tab the tree is emptied and
      // marked to be fetched, and a new timestamp gives the next requests a new vgen. A new main
      // view is created and, once the UI exists, replaces all cards and tabs. A toolbar disabled
      // for lack of a report is enabled again. Finally the parameters are cleared, so they must be
      // set after the report.
      if( pageTreeView!= null && hasGroupTree && treePanel!=null)
        {
         pageTreeView.selectIndex(0);
         currentPage = (ReportPagePanel)pageTreeView.getSelectedPage();
         String name = "";
         if (currentPage != null && currentPage.treeEntries != null)
           name = ((PageNode)currentPage.treeEntries.elementAt(0)).text;
         treePanel.setEntries( new String[ 0]);
         rootNode = new OutlineNode(name);
         treePanel.setRoot( rootNode );
         treePanel.repaintTree();
         pageEntries = new Vector();
         exportPending = true; // request the group tree after the page
       }
        requestTimestamp =  System.currentTimeMillis() / 1000;

        currentPage = new ReportPagePanel( this );
        currentPage.key = reportName;
        currentPage.lastPageNumber = 1;
        currentPage.currentPageNumber = 1;
        currentPage.lastPageKnown = false;
        reloadRequested = false;
        if( pageTreeView!= null)        // panel already loaded
        {
          setStatusText( null, 0);
                // release the page images
                for ( int n = 0; n < pagePanel.getComponentCount(); n++ )
                {
                    // Components that are not ReportPagePanel throw on the cast and are skipped.
                    try{
                        ((ReportPagePanel)pagePanel.getComponent(n)).pageImage = null;
                      }
                   catch (Exception exception) {
                  }}
          pagePanel.removeAll();
          pageTreeView.removeAllPages();
          pagePanel.add( currentPage, currentPage.key );
          pageTreeView.addPage( getLocalizedText( "preview" ), currentPage, false);
          pagePanel.validate();
        }
      if( pageToolBar != null && !pageToolBar.isEnabled())
         enableControls();
        reportParameters = new String[0];
    }


    private ReportPagePanel getCurrentPageView() {
        if( currentPage == null) {
            currentPage = new ReportPagePanel( this );
        }
        return currentPage;
     }


    // shows the sub report of the link, creates its view if necessary
    final void showElement( LinkRegion subReport )
    {
        // Opens the sub-report behind a link. An existing tab with the same key is selected;
        // otherwise a new view marked hasPages gets its own tree, when trees are on, and a page-1
        // request on a new thread. The tab title returned by addPage is written back into the
        // link's target.
        int location = -1;
        Vector v = pageTreeView.getPages();
        for( int x=0; x < v.size(); x++ ){
            if((((ReportPagePanel)v.elementAt( x )).key).equals((subReport.subReport))) {
                location = x;
                break;
            }
        }
      // not existing, create the panel
      if( location== -1)
       {
        setBusy( true );
        currentMessage = null;
        currentPage = new ReportPagePanel( this );
        subReport.target =pageTreeView.addPage( subReport.target,currentPage,true);
        currentPage.subreportId = currentPage.key = subReport.subReport;
        currentPage.hasPages = true;
        currentPage.currentPageNumber = 1;
        currentPage.lastPageNumber = 1;
        if( hasGroupTree ) {
                      treePanel = new ReportTree();
                      treePanel.setEntries( new String[ 0] );
                      treePanel.setForeground(Color.black);
                      treePanel.setBackground(Color.white);
                      treePanel.addMouseListener(this);
                      rootNode = new OutlineNode(subReport.target);
                      treePanel.setRoot( rootNode );
                      pageEntries = new Vector();
                      exportPending = true; // request the group tree after the page
                      currentPage.setCursor( Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR) );
               }
        else {
                      treePanel = null;
                      exportPending = false;
                 }
         currentPageTreeView =  new SplitPanel( this, treePanel, currentPage);
         pagePanel.add( currentPageTreeView, currentPage.key );

         request = new ReportPageRenderer( 1, 1, this, currentPage, createPageRequest(), true);
         new Thread( request ).start();
        }
       else
       {
         pageTreeView.selectIndex( location );
        currentPage = (ReportPagePanel)pageTreeView.getSelectedPage();
       }
          showView( currentPage );
       }

    /**
     * Lets callers that only hold an Object switch views; the argument must be a ReportPagePanel.
     */
    final void showPageView(Object o) {
        showView((ReportPagePanel)o);
    }




        /**
         * Makes the view current, applies the zoom and shows its card. The close button follows
         * whether the view can be closed, and a view without a page shows the empty state.
         */
        private void showView( ReportPagePanel so ) {
        currentPage = so;
        currentPage.applyZoom(zoomFactor);
        cardLayout.show( pagePanel, so.key );
        if(closeViewButton != null && so != null)
          closeViewButton.setEnabled(so.hasPages || so.ready);
        if( currentPage.currentPageNumber == 0) {
            clearPageState();
            return;
            }
                setCurrentPageNumber( currentPage.currentPageNumber);
                updateNavigation();
     }

        /**
         * Only reports sub-report views; closeCurrentView also closes drill-down views (ready).
         */
        public boolean getCanCloseCurrentView() {
                return getCurrentPageView().hasPages;
        }


        /**
         * Only sub-report and drill-down views are removed; the tab strip then decides which view
         * is shown next.
         */
        public void closeCurrentView() {
        if(getCurrentPageView().hasPages || getCurrentPageView().ready)
         {
        pagePanel.remove( currentPage );
        pageTreeView.removeTab( currentPage );
        showView((ReportPagePanel)pageTreeView.getSelectedPage());
        validate();
         }
     }

        // removes all views except the main report
        private void resetViewTreeSelection() {
         // Removes every tab after the first, together with its card. Cards that are not
         // SplitPanel are removed through the view itself; split panels are matched by their right
         // component. Afterwards the main view becomes current and, when it has more than one link
         // region, the text after " :" is cut from each link target.
         if( pageTreeView == null ) return;
         Vector v = pageTreeView.getPages();
         while( v.size() > 1 )
         {
          for( int x=0; x < pagePanel.getComponentCount(); x++ )
           {
            Component element = null;
            if(!((element = pagePanel.getComponent( x )) instanceof SplitPanel))
            {
              pagePanel.remove( (ReportPagePanel)v.elementAt( 1 ));
              break;
            }
            SplitPanel testPanel = (SplitPanel)element;
            if( testPanel.rightComponent != null && testPanel.rightComponent.equals( v.elementAt( 1 )))
              {
                pagePanel.remove( x );
                break;
              }

           }
         pageTreeView.removeTab( 1 ) ;
         }
         closeViewButton.disable();
         currentPage = (ReportPagePanel)v.elementAt( 0 );
         if (currentPage.linkRegions != null && currentPage.linkRegions.size() > 1)
         {
      for( int x=0; x < currentPage.linkRegions.size(); x++ )
           {
            LinkRegion le = (LinkRegion)currentPage.linkRegions.elementAt( x );
            String s;
            if(( s = le.target )!= null)
             {
              // Cuts the last " :" and the text after it, e.g. "Orders :2" becomes "Orders".
              int index = s.lastIndexOf( " :" );
              if( index!= -1) le.target =s.substring( 0, index ) ;
            }
      }
         }
         validate();
     }

    /**
     * Without a full stack trace, a message of at least 20 characters is returned alone; a shorter
     * one uses toString, so "Timeout" from an IOException reads "java.io.IOException: Timeout".
     */
    static String describeException(Throwable e, boolean fullStackTrace) {
        if (fullStackTrace) {
            StringWriter stackTraceWriter = new StringWriter();
            e.printStackTrace(new PrintWriter(stackTraceWriter));
            stackTraceWriter.flush();
            return stackTraceWriter.toString();
        } else {
              String error;
            return (((error = e.getMessage()) != null) && (error.length() >= 20))
                        ? error
                        : e.toString();
        }
    }

    /**
     * Focus landing in the error text moves on to whichever OK button the dialog has.
     */
    public void focusGained( FocusEvent event ) {
        if( event.getSource() == errorTextArea)
          {
              if ( errorOkButton != null)
                   errorOkButton.requestFocus();
               else hangUpButton.requestFocus();
      }
    }

    public void focusLost( FocusEvent focusevent ) {
    }

    /**
     * Places the dialog centered horizontally over the applet and a quarter of the free height
     * from its top, kept on screen. With the applet at screen x 100 and width 800, a 400-wide
     * dialog starts at x 300. If the applet is not on screen, the dialog is centered on the whole
     * screen, and as a last resort placed at 50,50.
     */
    private void centerDialog( Component component, int w, int h ){
      Dimension toolkitSize = Toolkit.getDefaultToolkit().getScreenSize();
       try {
            int x =      getLocationOnScreen().x + (( this.getSize().width - w ) / 2);
            int y =      getLocationOnScreen().y + (( this.getBounds().height - h ) / 4);
            if(( x + w )> toolkitSize.width){       // keep the dialog on the screen
                x = Math.max( 0, toolkitSize.width - w - 20);
            }
            if(( y + h )> toolkitSize.height) {
                y = Math.max( 0, toolkitSize.height - h - 50);
            }
            if( x < 0) {
                x = 20;
            }
            if( y < 0) {
                y = 20;
            }
            component.setBounds(( x ), ( y ), w, h );
        }
        catch( Exception exception ) {
            try {
                component.setBounds(Math.max( 0, (( toolkitSize.width - w ) / 2)), Math.max( 0, (( toolkitSize.height - h ) / 3)), w, h );
            }
            catch( Exception exception2 ) {
                component.setBounds( 50, 50, w, h );
            }
        }
    }

   private void disableToolbar(){
             disableComponent(pageToolBar);
    }

   /**
    * Accepts null, as before the toolbar exists.
    */
   private static void enableToolbar( Component toolbar ){
             enableComponent(toolbar);
    }

    /**
     * String parameters (type 11) keep their spaces and only a blank value becomes empty; values
     * of other types are trimmed. The result is stored for the parameter on screen.
     */
    private void storeParameterValue( String rString ) {
      if (((Integer)prompt[ promptIndex + 3 ]).intValue() == 11 )   // string parameter
       {
         if( rString.trim().length() == 0 )
           rString = "" ;
       }
      else
         rString = rString.trim();
      reportParameters[promptIndex/4] = rString;
    }

    public static int getMajorVersion()
     {
      return 7;
     }

    public static int getMinorVersion()
     {
    return 9;
     }

    /**
     * Joins the major and minor numbers with a fixed third part; the result appears in the log
     * banner.
     */
    public static String getVersion() {
        return new StringBuffer().append( getMajorVersion()).append( "." ).append(getMinorVersion()).append(".16").toString();
    }

   /**
    * Provides the default value of a prompt of the given parameter type.
    */
    public static Object setDefaultPrompt( Object prompt, int parameterType ) {
    // Default values by type code, the same codes updateParamPrompt tags: 6 and 7 give 0.0, 8
    // true, 9, 10 and 15 the current date, time or timestamp, 11 and any other code an empty
    // string.
    Object value = "";
    switch(parameterType)
      {
        case 6:
        case 7:
           value = new Double(0.0);
        break;
        case 8:
          value = Boolean.TRUE;
        break;
        case 9:
           value = new Date(new java.util.Date().getTime());
        break;
        case 10:
           value = new Time(new java.util.Date().getTime());
        break;
        case 11:
          value = new String("");
        break;
        case 15:
           value = new Timestamp(new java.util.Date().getTime());
           break;
        default:
          break;
      }
      return value;
    }

    /**
     * One entry of the group tree as delivered by the server.
     */
    static final class PageNode {
        /**
         * One flat group-tree row. level sets the nesting depth in rebuildTree, type 2 marks
         * drill-down and type 3 sub-report nodes as the mouse handlers treat them, and instance
         * with groupId forms the server sub command.
         */
        byte level;
        byte type;
        int instance;
        String groupId;
        String text;

        PageNode( byte level, byte type, int instance, String groupId, String text ) {
            this.level = level;
            this.type = type;
            this.instance = instance;
            this.groupId = groupId;
            this.text = text;
        }

        /**
         * The tree shows rows by their text.
         */
        public final String toString() {
            return text;
        }
    }

}
