/*
 * Shows a modal dialog in which the user picks an export format for a report, sets that format's
 * options and chooses an output file, then records the choices for the caller in two Properties
 * objects. buildLayout, run from either constructor, fills the static format arrays, builds one
 * option card per format in a CardLayout and restores earlier choices from the settings passed in.
 * It then selects a format, and the resulting valueChanged shows the matching card. OK, Enter,
 * Cancel, Escape and closing the window all lead to exportReport, which writes exportProperties
 * and settings, sets result and disposes the dialog. appendExtension keeps the file name's suffix
 * in step with the chosen format.
 */
package com.inet.viewer.exportdlg;

import com.inet.viewer.ViewerUtils;
import com.inet.viewer.Messages;
import com.inet.viewer.ReportOptions;
import com.inet.viewer.WindowUtil;
import com.inet.viewer.widgets.TitledSeparator;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Properties;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.ButtonGroup;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The dialog is its own listener for buttons, radio buttons, the format list, key presses in the
 * file field and window events, so each handler tells sources apart by comparing e.getSource()
 * with the fields. getResult and getExportProperties only hold values after exportReport has run.
 */
public final class ExportDialog extends JDialog implements ActionListener, ListSelectionListener, KeyListener, WindowListener {
    /**
     * Parent for centring the dialog and for the message, confirm and file dialogs. It is typed as
     * Component so that both constructors can store a Frame or a Dialog in it.
     */
    private final Component owner;
    /**
     * Supplies the default file name (title, else path) and, through items, the formats offered.
     * It may be null, in which case every format is offered.
     */
    private ReportOptions report;

    /**
     * Directory for the suggested file when no savePath preference exists; when it is null or
     * empty, user.home is used instead.
     */
    private String defaultDirectory;
    /**
     * Output for the export: file, export_fmt and the format-specific keys written by
     * exportReport. Keys are only ever added, so an option left at its default, such as PDF
     * navigation none, is simply absent.
     */
    private Properties exportProperties=new Properties();
    /**
     * Static and created lazily, so every dialog shares one chooser, and that chooser keeps its
     * last directory from one dialog to the next.
     */
    private static JFileChooser fileChooser;
    /**
     * Stays 0 until exportReport runs, then holds 100 after OK and 200 after cancel.
     */
    private int result;

    /**
     * File suffixes. The first nine line up by index with formatNames, and exportReport,
     * valueChanged and resolveOutputPath pick formats by these indexes: 0 pdf, 1 csv, 2 htm, 3
     * xls, 4 ps, 5 rtf, 6 svg, 7 txt, 8 xml. The last four have no format name; they exist so that
     * appendExtension treats suffixes such as "html" or "ps2" as known.
     */
    private static ArrayList extensions = new ArrayList();

    static {
        extensions.add("pdf");
        extensions.add("csv");
        extensions.add("htm");
        extensions.add("xls");
        extensions.add("ps");
        extensions.add("rtf");
        extensions.add("svg");
        extensions.add("txt");
        extensions.add("xml");
        extensions.add("html");
        extensions.add("ps1");
        extensions.add("ps2");
        extensions.add("ps3");
    }

    /**
     * Display names, where index i names extensions.get(i). Its size of nine bounds both loops in
     * buildFormatLists, which is why the trailing extensions are never offered.
     */
    private static ArrayList formatNames;
    static {
        formatNames = new ArrayList();
        formatNames.add("Adobe PDF");
        formatNames.add("Comma Separated Values");
        formatNames.add("HTML");
        formatNames.add("MS Excel");
        formatNames.add("PostScript");
        formatNames.add("Rich Text Format");
        formatNames.add("SVG");
        formatNames.add("Text");
        formatNames.add("XML");
    }


    /**
     * Static arrays of the formats the current report offers, rebuilt by buildFormatLists in each
     * buildLayout. The list shows selectedFormatNames, so a list index picks the same entry in
     * selectedExtensions.
     */
    private static Object[] selectedExtensions;
    private static Object[] selectedFormatNames;

    /**
     * Shared empty borders: contentBorder pads the format list's scroll pane by 10 on every side,
     * and panelBorder pads the option panels by 10 at the bottom and right.
     */
    private static final EmptyBorder contentBorder=new EmptyBorder(new Insets(10,10,10,10));
    private static final EmptyBorder panelBorder=new EmptyBorder(new Insets(0,0,10,10));

    private JButton okButton;
    private JButton cancelButton;
    private JLabel saveAsLabel;
    private JTextField saveAsField;
    private JButton browseButton;

    /**
     * Only created when the Java version is at least 1.6 and null otherwise, so any use must test
     * the same condition first, as exportReport does.
     */
    private JCheckBox inApplicationCheckBox;

    private JPanel cardPanel;

    /**
     * Holds one option panel per format under the names emptyCard, pdfCard, csvCard, htmlCard,
     * xlsCard, psCard and txtCard; valueChanged chooses among them.
     */
    private CardLayout cardLayout=new CardLayout();

    private JList formatList;
    private JRadioButton otherDelimiterRadio;
    private JRadioButton tabRadio;
    private JRadioButton commaRadio;
    private JRadioButton semicolonRadio;
    private JRadioButton pageBreakLineRadio;
    private JRadioButton pageBreakFormFeedRadio;
    private JRadioButton pageBreakOtherRadio;

    /**
     * PDF navigation, where index 0 means bookmarks, 1 pages and 2 none. The index itself is
     * stored in settings as navview.
     */
    private JComboBox navigationCombo;

    private JTextField otherDelimiterField;
    private JTextField quoteField;

    private JCheckBox dataOnlyCheckBox;
    private JCheckBox multiplePagesCheckBox;
    private JCheckBox concatHeaderCheckBox;
    /**
     * HTML navigation, where index 0 means both, 1 top, 2 bottom and 3 none; the index is stored
     * as navigationIndex.
     */
    private JComboBox htmlNavigationCombo;

    /**
     * Index 0 means yes, 1 no and 2 server default. Only 0 and 1 add a celltruncate key to
     * exportProperties.
     */
    private JComboBox cellTruncateCombo;
    private JCheckBox firstGroupAsSheetsCheckBox;
    private JComboBox groupLevelCombo;

    /**
     * Static, so these fields always refer to the radios of the dialog built most recently.
     * exportReport reads them to choose ps, ps2 or ps3.
     */
    private static JRadioButton psLevel1Radio;
    private static JRadioButton psLevel2Radio;
    private static JRadioButton psLevel3Radio;

    private JTextField pageBreakOtherField;
    private JTextField codepageField;
    private JComboBox newlineCombo;
    /**
     * The constructor replaces this with the caller's Properties. Both the initial values read in
     * buildLayout and the choices written back by exportReport therefore live in the caller's
     * object.
     */
    private Properties settings=new Properties();

    /**
     * The fields must be assigned before buildLayout runs, because the card panels built there
     * read settings in their initializers.
     */
    public ExportDialog(Frame owner, ReportOptions report, String defaultDirectory, Properties settings) {
        super(owner, Messages.getString("export.title"), true);
        this.owner =owner;
        this.report=report;
        this.defaultDirectory=defaultDirectory;
        this.settings=settings;
        buildLayout();
    }

    /**
     * Same as the Frame constructor, but with a Dialog as parent.
     */
    public ExportDialog(Dialog owner, ReportOptions report, String defaultDirectory, Properties settings) {
        super(owner, Messages.getString("export.title"), true);
        this.owner =owner;
        this.report=report;
        this.defaultDirectory=defaultDirectory;
        this.settings=settings;
        buildLayout();
    }


    /**
     * Builds the whole dialog in one pass: the format list on the left, the option cards above the
     * result panel on the right, and a separator and the button row below. It finishes by
     * restoring the selected format, filling the file field, packing, centring on owner and
     * binding Escape and Enter.
     */
    private void buildLayout() {

        getContentPane().setLayout(new GridBagLayout());

        // Closing through the window frame is routed to windowClosing, which cancels.
        addWindowListener(this);

        // Must run first, because the list data, the card choice and the file extension all read
        // the static arrays filled here.
        buildFormatLists();

        //
        //Vlst_ExportFormats
        //
        formatList=new JList();
        formatList.setName("Vlst_ExportFormats");
        formatList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // The list is first filled with all nine names only to measure it, so the scroll pane has
        // the same width whichever formats the report offers. Thirty pixels are added to the
        // measured width.
        formatList.setListData(formatNames.toArray());
        Dimension size=formatList.getPreferredScrollableViewportSize();
        size.width+=30;
        // Now the real data: only the formats this report offers.
        formatList.setListData(selectedFormatNames);


        // Listening starts before the initial selection near the end of buildLayout, so that
        // selection already shows the matching card.
        formatList.addListSelectionListener(this);
        JComponent formatScrollPane=new JScrollPane(formatList);
        formatScrollPane.setPreferredSize(size);
        formatScrollPane.setMinimumSize(size);
        formatScrollPane.setBorder(contentBorder);

        //
        //Panel
        //

        JPanel panel=new JPanel(new GridBagLayout());
        panel.setBorder(panelBorder);

        saveAsLabel=new JLabel(Messages.getString("export.save_as"));

        //
        //Vtf_SaveAs
        //
        saveAsField=new JTextField(50);
        saveAsField.setName("Vtf_SaveAs");
        // Enter in this field is handled by keyPressed, which starts the export.
        saveAsField.addKeyListener(this);

        browseButton=new JButton("...");
        // Opens the file chooser through actionPerformed.
        browseButton.addActionListener(this);

        panel.add(new TitledSeparator(Messages.getString("export.result")),
                  new GridBagConstraints(0,0,4,1,1,0,GridBagConstraints.NORTH,GridBagConstraints.HORIZONTAL,new Insets(0,0,0,0),0,0));
        panel.add(saveAsLabel,
                  new GridBagConstraints(0,1,1,1,0,1,GridBagConstraints.NORTH,GridBagConstraints.HORIZONTAL,new Insets(12,10,0,5),0,0));
        panel.add(saveAsField,
                  new GridBagConstraints(1,1,1,1,1,1,GridBagConstraints.NORTH,GridBagConstraints.HORIZONTAL,new Insets(9,0,3,0),0,0));
        panel.add(browseButton,
                  new GridBagConstraints(2,1,1,1,0,0,GridBagConstraints.NORTHEAST,GridBagConstraints.HORIZONTAL,new Insets(6,0,0,0),0,0));

        // The in-application option is only offered from Java 1.6 on.
        if (ViewerUtils.getJavaVersion()>=1.6) {

            inApplicationCheckBox =new JCheckBox(Messages.getString("export.inApplication"));
            // Restored from exportInApplication; a missing or non-"true" value leaves the box
            // unchecked.
            inApplicationCheckBox.setSelected(new Boolean(settings.getProperty("exportInApplication","false")).booleanValue());


            panel.add(inApplicationCheckBox ,
                      new GridBagConstraints(0,2,3,1,0,1,GridBagConstraints.NORTH,GridBagConstraints.HORIZONTAL,new Insets(12,8,0,5),0,0));
        }

        cardPanel =new JPanel();
        cardPanel.setLayout(cardLayout);

        // empty Card
        cardPanel.add(new JPanel() {{
                    // This card is shown for formats without options: rtf, svg, xml and anything
                    // not matched in valueChanged.
                    setBorder(panelBorder);
                    setLayout(new GridBagLayout());
                    add(new TitledSeparator(Messages.getString("export.noProperty")),
                        new GridBagConstraints(0,0,5,1,1,1,GridBagConstraints.NORTH,GridBagConstraints.HORIZONTAL,new Insets(7,0,0,0),0,0));
                }},"emptyCard");

        // PDF Card
        cardPanel.add(new JPanel() {
                    // The order must match exportReport, which maps index 0 to bookmarks, 1 to
                    // pages and 2 to no key at all.
                    private final String[] navigationItems={Messages.getString("export.bookmarks"),
                                                            Messages.getString("export.pages"),
                                                            Messages.getString("export.none")};
                    private JLabel description;
                    {
                        setLayout(new GridBagLayout());
                        setBorder(panelBorder);

                        navigationCombo=new JComboBox(navigationItems);
                        navigationCombo.setToolTipText(Messages.getString("export.pdfNavigationToolTip"));
                        navigationCombo.setMinimumSize(navigationCombo.getPreferredSize());

                        description=new JLabel(Messages.getString("export.pdfNavigationDescription"));

                        int viewOption = 0;
                        try {
                            // A missing navview makes parseInt(null) throw NumberFormatException,
                            // so the default is index 2, none.
                            viewOption =Integer.parseInt(settings.getProperty("navview"));
                        } catch (NumberFormatException e) {
                            viewOption =2;
                        }
                        navigationCombo.setSelectedIndex(viewOption);
                        add(new TitledSeparator(Messages.getString("export.pdfNavigation")),
                            new GridBagConstraints(0,0,2,1,1,0,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,new Insets(7,0,0,0),0,0));
                        add(navigationCombo,
                            new GridBagConstraints(0,1,1,1,0,1,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,new Insets(10,14,0,0),0,0));
                        add(description,
                            new GridBagConstraints(1,1,2,1,0,1,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,new Insets(14,10,0,0),0,0));
                    }},"pdfCard");

        // CSV Card
        cardPanel.add(new JPanel() {
                    private ButtonGroup buttonGroup;
                    {
                        setLayout(new GridBagLayout());
                        setBorder(panelBorder);

                        //
                        //Vrb_DelimiterComma
                        //
                        commaRadio=new JRadioButton(Messages.getString("export.comma"));
                        commaRadio.setName("Vrb_DelimiterComma");
                        // Comma is the initial choice; the stored delimiter read below may move
                        // the selection elsewhere.
                        commaRadio.setSelected(true);
                        commaRadio.addActionListener(ExportDialog.this);

                        //
                        //Vrb_DelimiterSemicolon
                        //
                        semicolonRadio=new JRadioButton(Messages.getString("export.semicolon"));
                        semicolonRadio.setName("Vrb_DelimiterSemicolon");
                        semicolonRadio.addActionListener(ExportDialog.this);

                        //
                        //Vrb_DelimiterTab
                        //
                        tabRadio=new JRadioButton(Messages.getString("export.tab"));
                        tabRadio.setName("Vrb_DelimiterTab");
                        tabRadio.addActionListener(ExportDialog.this);

                        //
                        //Vrb_DelimiterOther
                        //
                        otherDelimiterRadio=new JRadioButton(Messages.getString("export.other"));
                        otherDelimiterRadio.setName("Vrb_DelimiterOther");
                        otherDelimiterRadio.addActionListener(ExportDialog.this);

                        // The group makes the four delimiter radios mutually exclusive.
                        buttonGroup=new ButtonGroup();

                        buttonGroup.add(commaRadio);
                        buttonGroup.add(semicolonRadio);
                        buttonGroup.add(tabRadio);
                        buttonGroup.add(otherDelimiterRadio);

                        //
                        //Vtf_DelimiterOther
                        //
                        otherDelimiterField=new JTextField();
                        otherDelimiterField.setName("Vtf_DelimiterOther");
                        otherDelimiterField.setColumns(2);

                        // The custom delimiter field is only usable while Other is chosen;
                        // actionPerformed turns it on and off.
                        otherDelimiterField.setEditable(false);
                        otherDelimiterField.setEnabled(false);

                        //
                        //Vtf_TextDelimiter
                        //

                        quoteField=new JTextField(settings.getProperty("quotechar","\""));
                        quoteField.setName("Vtf_TextDelimiter");
                        quoteField.setColumns(2);
                        quoteField.setMinimumSize(quoteField.getPreferredSize());

                        // A stored delimiter other than comma, semicolon or tab selects Other and
                        // shows that text. For example, "|" ends up in the field, and the field is
                        // enabled.
                        String delimiterSetting=settings.getProperty("delimiter",",");
                        if (delimiterSetting.equals(",")) {
                            commaRadio.setSelected(true);
                        } else if (delimiterSetting.equals(";")) {
                            semicolonRadio.setSelected(true);
                        } else if (delimiterSetting.equals("\t")) {
                            tabRadio.setSelected(true);
                        } else {
                            otherDelimiterRadio.setSelected(true);
                            otherDelimiterField.setText(delimiterSetting);
                            otherDelimiterField.setEditable(true);
                            otherDelimiterField.setEnabled(true);
                        }
                        otherDelimiterField.setMinimumSize(otherDelimiterField.getPreferredSize());

                        dataOnlyCheckBox=new JCheckBox(Messages.getString("export.csvDataOnly"));
                        dataOnlyCheckBox.setName("Vcb_CsvDataOnly");
                        // Restored from data_only, default false; when checked, exportReport sends
                        // "data" as the export format.
                        dataOnlyCheckBox.setSelected(new Boolean(settings.getProperty("data_only","false")).booleanValue());

                        add(new TitledSeparator(Messages.getString("export.delimiter")),
                            new GridBagConstraints(0,0,5,1,1,0,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,new Insets(7,0,0,0),0,0));
                        add(commaRadio,
                            new GridBagConstraints(0,1,1,1,0,0,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,new Insets(5,10,0,10),0,0));
                        add(semicolonRadio,
                            new GridBagConstraints(1,1,1,1,0,0,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,new Insets(5,0,0,10),0,0));
                        add(tabRadio,
                            new GridBagConstraints(2,1,1,1,0,0,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,new Insets(5,0,0,10),0,0));
                        add(otherDelimiterRadio,
                            new GridBagConstraints(3,1,1,1,0,0,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,new Insets(5,0,0,0),0,0));
                        add(otherDelimiterField,
                            new GridBagConstraints(4,1,1,1,1,0,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,new Insets(7,0,0,0),0,0));

                        add(new TitledSeparator(Messages.getString("export.quotechar")),
                            new GridBagConstraints(0,3,5,1,0,0,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,new Insets(10,0,0,0),0,0));
                        add(quoteField,
                            new GridBagConstraints(0,4,5,1,0,0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,new Insets(10,14,0,0),0,0));
                        add(new TitledSeparator(Messages.getString("export.data_only")),
                            new GridBagConstraints(0,5,5,1,0,0,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,new Insets(10,0,0,0),0,0));
                        add(dataOnlyCheckBox,
                            new GridBagConstraints(0,6,5,1,0,0,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,new Insets(10,11,0,0),0,0));
                    }},"csvCard");

        // HTML Card
        cardPanel.add(new HtmlOptionsPanel(),"htmlCard");


        // XLS Card
        cardPanel.add(new JPanel() {
                    private JLabel groupLevelLabel;
                    private JLabel cellTruncateLabel;

                    private final String[] cellTruncateItems={Messages.getString("yes"),
                                                              Messages.getString("no"),
                                                              Messages.getString("export.serverdefault")};
                    // The index equals the level, so exportReport can write the index itself as
                    // grouplevel.
                    private final String[] groupLevelItems={"0","1","2","3","4","5","6","7"};

                    {
                        setLayout(new GridBagLayout());
                        setBorder(panelBorder);

                        cellTruncateCombo=new JComboBox(cellTruncateItems);
                        cellTruncateCombo.setToolTipText(Messages.getString("export.cellTruncatingBehaviourToolTip"));
                        cellTruncateCombo.setMinimumSize(cellTruncateCombo.getPreferredSize());

                        cellTruncateLabel=new JLabel(Messages.getString("export.cellTruncatingBehaviour"));

                        //
                        //Vcb_FirstGroupAsSheets
                        //
                        firstGroupAsSheetsCheckBox=new JCheckBox(Messages.getString("export.firstGroupAsSheets"));
                        firstGroupAsSheetsCheckBox.setToolTipText(Messages.getString("export.firstGroupAsSheetsToolTip"));
                        firstGroupAsSheetsCheckBox.setName("Vcb_FirstGroupAsSheets");

                        groupLevelCombo=new JComboBox(groupLevelItems);
                        groupLevelCombo.setToolTipText(Messages.getString("export.groupLevelsToolTip"));
                        groupLevelCombo.setMinimumSize(groupLevelCombo.getPreferredSize());

                        int truncateOption = 0;
                        try {
                            // A missing celltruncate value makes parseInt(null) throw
                            // NumberFormatException, which lands in the fallback below.
                            truncateOption =Integer.parseInt(settings.getProperty("celltruncate"));
                        } catch (NumberFormatException e) {
                            // the server default
                            truncateOption =2;
                        }
                        cellTruncateCombo.setSelectedIndex(truncateOption);

                        firstGroupAsSheetsCheckBox.setSelected(new Boolean(settings.getProperty("firstGroupAsSheets","false")).booleanValue());

                        int groupLevelIndex = 0;
                        try {
                            // A missing or unparsable groupLevelIndex gives index 0, for which
                            // exportReport writes no grouplevel key.
                            groupLevelIndex =Integer.parseInt(settings.getProperty("groupLevelIndex"));
                        } catch (NumberFormatException e) {
                            groupLevelIndex =0;
                        }
                        groupLevelCombo.setSelectedIndex(groupLevelIndex);

                        groupLevelLabel=new JLabel(Messages.getString("export.groupLevels"));
                        add(new TitledSeparator(Messages.getString("export.layout")),
                            new GridBagConstraints(0,0,5,1,1,0,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,new Insets(7,0,0,0),0,0));
                        add(cellTruncateCombo,
                            new GridBagConstraints(0,1,3,1,0,0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,new Insets(10,14,0,0),0,0));
                        add(cellTruncateLabel,
                            new GridBagConstraints(4,1,1,1,0,1,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,new Insets(13,10,0,5),0,0));
                        add(firstGroupAsSheetsCheckBox,
                            new GridBagConstraints(0,2,5,1,0,0,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,new Insets(5,10,0,0),0,0));
                        add(new TitledSeparator(Messages.getString("export.outline")),
                            new GridBagConstraints(0,3,5,1,1,0,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,new Insets(7,0,0,0),0,0));
                        add(groupLevelCombo,
                            new GridBagConstraints(0,4,1,1,0,1,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,new Insets(10,14,0,0),0,0));
                        add(groupLevelLabel,
                            new GridBagConstraints(2,4,3,1,0,1,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,new Insets(13,10,0,5),0,0));
                    }},"xlsCard");

        // PS Card
        cardPanel.add(new JPanel() {
                    private ButtonGroup buttonGroup;
                    {
                        setLayout(new GridBagLayout());
                        setBorder(panelBorder);

                        //
                        //Vrb_PsLevel1
                        //
                        psLevel1Radio=new JRadioButton(Messages.getString("export.psLevel1"));
                        psLevel1Radio.setName("Vrb_PsLevel1");

                        //
                        //Vrb_PsLevel2
                        //
                        psLevel2Radio=new JRadioButton(Messages.getString("export.psLevel2"));
                        psLevel2Radio.setName("Vrb_PsLevel2");

                        //
                        //Vrb_PsLevel3
                        //
                        psLevel3Radio=new JRadioButton(Messages.getString("export.psLevel3"));
                        psLevel3Radio.setName("Vrb_PsLevel3");

                        int format;
                        try {
                            // level defaults to "3", and an unparsable value also gives 3. Any
                            // number other than 1 or 2 reaches level 3 through the default branch.
                            format=Integer.parseInt(settings.getProperty("level","3"));
                        } catch (NumberFormatException ex) {
                            format=3;
                        }
                        switch (format) {
                            case 1 : psLevel1Radio.setSelected(true);
                            break;
                            case 2 : psLevel2Radio.setSelected(true);
                            break;
                            default : psLevel3Radio.setSelected(true);
                        }

                        // Grouped after the initial selection; the group still keeps only one of
                        // the three selected from then on.
                        buttonGroup=new ButtonGroup();

                        buttonGroup.add(psLevel1Radio);
                        buttonGroup.add(psLevel2Radio);
                        buttonGroup.add(psLevel3Radio);
                        add(new TitledSeparator(Messages.getString("export.psLevel")),
                            new GridBagConstraints(0,0,1,1,1,0,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,new Insets(7,0,0,0),0,0));
                        add(psLevel1Radio,
                            new GridBagConstraints(0,1,1,1,0,0,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,new Insets(5,10,0,0),0,0));
                        add(psLevel2Radio,
                            new GridBagConstraints(0,2,1,1,0,0,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,new Insets(5,10,0,0),0,0));
                        add(psLevel3Radio,
                            new GridBagConstraints(0,3,1,1,0,1,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,new Insets(5,10,0,0),0,0));
                    }},"psCard");

        // TEXT Card
        cardPanel.add(new JPanel() {
                    private ButtonGroup buttonGroup;
                    // The order must match exportReport: index 0 becomes CR LF, 1 CR and 2 LF.
                    private final String[] newlineItems ={"Windows","Mac OS","Unix"};
                    {
                        setLayout(new GridBagLayout());
                        setBorder(panelBorder);

                        newlineCombo=new JComboBox(newlineItems );
                        newlineCombo.setMinimumSize(newlineCombo.getPreferredSize());

                        // -1 marks that no choice is stored. A missing newline setting throws
                        // NumberFormatException through parseInt(null) and ends up here too.
                        int newLineIndex = -1;
                        try {
                            newLineIndex =Integer.parseInt(settings.getProperty("newline"));
                        } catch (NumberFormatException e) {
                            newLineIndex =-1;
                        }
                        if (newLineIndex != -1) {
                            newlineCombo.setSelectedIndex(newLineIndex);
                        } else {
                            // Without a stored choice the line ending follows os.name: "win" gives
                            // index 0, "mac" index 1 and anything else 2. If the property cannot
                            // be read, "win" is assumed.
                            String platform;
                            try {
                                platform=System.getProperty("os.name").toLowerCase();
                            } catch (Throwable t) {
                                platform="win";
                            }
                            if (platform.indexOf("win")!=-1) {
                                newlineCombo.setSelectedIndex(0);
                            } else if (platform.indexOf("mac")!=-1) {
                                newlineCombo.setSelectedIndex(1);
                            } else {
                                newlineCombo.setSelectedIndex(2);
                            }
                        }

                        //
                        //Vrb_PageBreakLine
                        //
                        pageBreakLineRadio=new JRadioButton(Messages.getString("export.pageBreak_Line"));
                        pageBreakLineRadio.setName("Vrb_PageBreakLine");
                        pageBreakLineRadio.addActionListener(ExportDialog.this);

                        //
                        //Vrb_PageBreakStrgL
                        //
                        pageBreakFormFeedRadio=new JRadioButton(Messages.getString("export.pageBreak_StrgL"));
                        pageBreakFormFeedRadio.setName("Vrb_PageBreakStrgL");
                        pageBreakFormFeedRadio.addActionListener(ExportDialog.this);

                        //
                        //Vrb_PageBreakOther
                        //
                        pageBreakOtherRadio=new JRadioButton(Messages.getString("export.other"));
                        pageBreakOtherRadio.setName("Vrb_PageBreakOther");
                        pageBreakOtherRadio.addActionListener(ExportDialog.this);

                        buttonGroup=new ButtonGroup();

                        buttonGroup.add(pageBreakLineRadio);
                        buttonGroup.add(pageBreakFormFeedRadio);
                        buttonGroup.add(pageBreakOtherRadio);

                        //
                        //Vtf_PageBreakOther
                        //
                        pageBreakOtherField=new JTextField();
                        pageBreakOtherField.setName("Vtf_PageBreakOther");
                        pageBreakOtherField.setColumns(10);

                        // Only usable while Other is chosen; actionPerformed and the stored
                        // setting below turn it on.
                        pageBreakOtherField.setEditable(false);
                        pageBreakOtherField.setEnabled(false);
                        pageBreakOtherField.setMinimumSize(pageBreakOtherField.getPreferredSize());

                        int pageBreakIndex;
                        try {
                            // The stored value means 0 line, 1 form feed and 2 custom text taken
                            // from pagebreak_Other. Unknown numbers fall to the line option.
                            pageBreakIndex =Integer.parseInt(settings.getProperty("pagebreak","0"));
                        } catch (NumberFormatException e) {
                            pageBreakIndex =0;
                        }
                        switch (pageBreakIndex) {
                            case 1:
                                pageBreakFormFeedRadio.setSelected(true);
                                break;
                            case 2:
                                pageBreakOtherRadio.setSelected(true);
                                pageBreakOtherField.setText(settings.getProperty("pagebreak_Other",""));
                                pageBreakOtherField.setEditable(true);
                                pageBreakOtherField.setEnabled(true);
                                break;
                            case 0: //default
                            default:
                                pageBreakLineRadio.setSelected(true);
                                break;
                        }

                        //
                        //Vtf_Codepage
                        //
                        codepageField=new JTextField();
                        codepageField.setName("Vtf_Codepage");
                        codepageField.setColumns(8);
                        // The default is the encoding name that an OutputStreamWriter over
                        // System.out reports, which is the platform default.
                        codepageField.setText(settings.getProperty("encoding",new OutputStreamWriter(System.out).getEncoding()));
                        codepageField.setMinimumSize(codepageField.getPreferredSize());

                        add(new TitledSeparator(Messages.getString("export.newline")),
                            new GridBagConstraints(0,0,4,1,1,0,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,new Insets(7,0,0,0),0,0));
                        add(newlineCombo,
                            new GridBagConstraints(0,1,2,1,0,0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,new Insets(10,14,0,0),0,0));
                        add(new TitledSeparator(Messages.getString("export.pagebreak")),
                            new GridBagConstraints(0,2,4,1,1,0,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,new Insets(10,0,0,0),0,0));
                        add(pageBreakLineRadio,
                            new GridBagConstraints(0,3,1,1,0,0,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,new Insets(10,10,0,0),0,0));
                        add(pageBreakFormFeedRadio,
                            new GridBagConstraints(1,3,1,1,0,0,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,new Insets(10,10,0,0),0,0));
                        add(pageBreakOtherRadio,
                            new GridBagConstraints(2,3,1,1,0,0,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,new Insets(10,10,0,0),0,0));
                        add(pageBreakOtherField,
                            new GridBagConstraints(3,3,1,1,1,0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,new Insets(11,0,0,0),0,0));
                        add(new TitledSeparator(Messages.getString("export.codepage")),
                            new GridBagConstraints(0,4,4,1,1,0,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,new Insets(10,0,0,0),0,0));
                        add(codepageField,
                            new GridBagConstraints(0,5,4,1,0,1,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,new Insets(10,14,0,0),0,0));
                    }},"txtCard");


        // The card panel on top gets weighty 1 and the result panel below gets 0.5, so
        // GridBagLayout shares extra height between them about 2:1.
        JComponent cpPanel=new JPanel(new GridBagLayout());
        cpPanel.add(cardPanel,
                    new GridBagConstraints(0,0,1,1,1,1,GridBagConstraints.NORTH,GridBagConstraints.HORIZONTAL,new Insets(0,0,0,0),0,0));
        cpPanel.add(panel,
                    new GridBagConstraints(0,1,1,1,1,0.5,GridBagConstraints.SOUTH,GridBagConstraints.HORIZONTAL,new Insets(0,0,0,0),0,0));


        //
        //Buttons
        //
        JPanel buttonPanel=new JPanel(new FlowLayout(FlowLayout.RIGHT,10,10));
        okButton=new JButton(Messages.getString("ok"));
        okButton.addActionListener(this);
        cancelButton=new JButton(Messages.getString("cancel"));
        cancelButton.addActionListener(this);

        JButton[] buttons={okButton,cancelButton};
        // The buttons are added in whatever order WindowUtil.sortButtons leaves in the array.
        WindowUtil.sortButtons(buttons);

        buttonPanel.add(buttons[0]);
        buttonPanel.add(buttons[1]);

        //
        //Content
        //
        getContentPane().add(formatScrollPane,
                             new GridBagConstraints(0,1,1,1,0,1,GridBagConstraints.NORTHEAST,GridBagConstraints.BOTH,new Insets(0,0,0,0),0,0));
        // cpPanel spans rows 0 and 1 of the right column, while the format list sits in row 1 on
        // the left.
        getContentPane().add(cpPanel,
                             new GridBagConstraints(1,0,1,2,0,0,GridBagConstraints.NORTHEAST,GridBagConstraints.BOTH,new Insets(0,0,0,0),0,0));
        getContentPane().add(new TitledSeparator(null),
                             new GridBagConstraints(0,2,2,1,1,0,GridBagConstraints.NORTH,GridBagConstraints.HORIZONTAL,new Insets(0,10,0,10),0,0));
        getContentPane().add(buttonPanel,
                             new GridBagConstraints(0,3,2,1,1,0,GridBagConstraints.SOUTH,GridBagConstraints.HORIZONTAL,new Insets(0,0,0,0),0,0));

        // Restores the last format index. An index beyond the current list falls back to 0, since
        // the list length depends on the report's items.
        int selected_exp_format=new Integer(settings.getProperty("selected_exp_format","0")).intValue();
        if (selected_exp_format<selectedFormatNames.length) {
            // This selection fires valueChanged, which shows the card. The file field is still
            // empty at this point, so no extension is changed yet.
            formatList.setSelectedIndex(selected_exp_format);
        } else {
            formatList.setSelectedIndex(0);
        }
        // Must run after the selection, because it reads formatList.getSelectedIndex() to choose
        // the extension.
        updateSavePath();

        pack();

        setLocationRelativeTo(owner);
        // Escape and Enter act anywhere in the dialog, not only on the buttons.
        bindCancelKey();
        bindOkKey();
    }

    private void bindCancelKey() {
        // Escape anywhere in the focused window cancels with the same effect as the Cancel button,
        // because the binding uses WHEN_IN_FOCUSED_WINDOW on cancelButton.
        AbstractAction action = new AbstractAction() {
            public final void actionPerformed(ActionEvent e) {
                exportReport(true);
            }
        };
        KeyStroke key=KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,0);
        InputMap inputMap=cancelButton.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
        ActionMap actionMap=cancelButton.getActionMap();
        if (inputMap!=null && actionMap!=null) {
            inputMap.put(key,"cancel");
            actionMap.put("cancel",action);
        }
    }

    private void bindOkKey() {
        // Enter anywhere in the window takes the OK path. In saveAsField, keyPressed consumes
        // Enter first, and Swing skips key bindings for a consumed event, so the export still runs
        // only once.
        AbstractAction action = new AbstractAction() {
            public final void actionPerformed(ActionEvent e) {
                exportReport(false);
            }
        };
        KeyStroke key=KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,0);
        InputMap inputMap=okButton.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
        ActionMap actionMap=okButton.getActionMap();
        if (inputMap!=null && actionMap!=null) {
            inputMap.put(key,"ok");
            actionMap.put("ok",action);
        }
    }

    private void updateSavePath() {
        // Fills the file field. If a savePath preference exists, it is used with its extension
        // changed to the selected format; otherwise the field gets directory, then default file
        // name, then extension. Example: defaultDirectory "/home/u", title "Sales" and format pdf
        // give "/home/u/Sales" and then "/home/u/Sales.pdf".
        String resultFilename;
        try {
            String preferencePath=ViewerUtils.getPreference("paths","savePath",null);
            if (preferencePath!=null) {
                // oldFile is true here, so a suffix left from an earlier export, such as ".csv",
                // is replaced rather than kept.
                resultFilename=appendExtension(preferencePath,((String)selectedExtensions[formatList.getSelectedIndex()]),true);
            } else {
                String filename=getDefaultFileName();
                String path;
                if (defaultDirectory!=null && defaultDirectory.length()>0) {
                    path=defaultDirectory;
                } else {
                    try {
                        path=System.getProperty("user.home");
                    } catch (Throwable t) {
                        // If user.home cannot be read, the canonical path of the current directory
                        // is used. Its IOException leads to the catch below.
                        path=new File(".").getCanonicalPath();
                    }
                }
                // Either slash is accepted. appendExtension turns backslashes into slashes anyway,
                // so "C:\data" plus "Sales" becomes "C:/data/Sales.pdf".
                if (!path.endsWith("/") && !path.endsWith("\\")) {
                    path=path+File.separator;
                }
                resultFilename=path+filename;
                resultFilename=appendExtension(resultFilename,((String)selectedExtensions[formatList.getSelectedIndex()]),true);
            }
        } catch (IOException ex) {
            ViewerUtils.logException(ex);
            // Falls back to the bare default name, with neither directory nor extension.
            resultFilename=getDefaultFileName();
        }
        saveAsField.setText(resultFilename);
    }

    private String getDefaultFileName() {
        // Uses the report title, else the report path, else "Report1"; null and empty strings both
        // count as absent.
        String filename=null;
        if (report!=null) {
            if (report.title!=null && report.title.length()>0) {
                filename=report.title;
            } else if (report.path!=null && report.path.length()>0) {
                filename=report.path;
            }
        }
        if (filename==null) {
            filename="Report1";
        }
        return filename;
    }

    /**
     * Fills the static selectedExtensions and selectedFormatNames with the formats the report
     * offers, in the order of the extensions list rather than that of report.items. A null report
     * or an empty item list offers every format. Items with no entry in extensions ("java", and the
     * archive forms "jra" and "jar") are left out, and so are the alternate suffixes after the nine
     * named formats ("html", "ps1" to "ps3").
     */
    private void buildFormatLists() {
        int itemCount;
        if (report!=null) {
            itemCount=report.items.size();
        } else {
            itemCount=0;
        }
        if (itemCount==0) {
            selectedExtensions=extensions.toArray();
            selectedFormatNames=formatNames.toArray();
            return;
        }

        // Only the items with an entry among the nine named formats count for the array size.
        itemCount=0;
        for (int i=0;i<formatNames.size();i++) {
            if (report.items.contains(extensions.get(i))) {
                itemCount++;
            }
        }

        // Sized by the first pass, so the second pass fills every slot.
        selectedExtensions=new Object[itemCount];
        selectedFormatNames=new Object[itemCount];

        // Fills the arrays in extensions order. For example, items holding xls, pdf and jar give
        // selectedExtensions [pdf, xls] together with their two display names.
        int index=0;
        for (int i=0;i<formatNames.size();i++) {
            if (report.items.contains(extensions.get(i))) {
                selectedExtensions[index]=extensions.get(i);
                selectedFormatNames[index]=formatNames.get(i);
                index++;
            }
        }
    }

    public final int getResult() {
        // 0 before exportReport has run, 100 after OK and 200 after cancel.
        return result;
    }

    public static ArrayList getExtensions() {
        // Returns the static list itself rather than a copy, so any change made through it affects
        // every dialog and appendExtension.
        return extensions;
    }

    private static JFileChooser getFileChooser(File initialSelection) {
        // Reuses the one static chooser and preselects initialSelection when it is not null; the
        // title is set only once, on creation.
        if (fileChooser==null) {
            fileChooser=new JFileChooser();
            fileChooser.setDialogTitle(Messages.getString("export.save_as_Title"));
        }
        JFileChooser chooser=fileChooser;
        if (initialSelection!=null) {
            if (initialSelection.getParent()==null) {
                // make sure that the new parent is set
                initialSelection=initialSelection.getAbsoluteFile();
            }
            chooser.setSelectedFile(initialSelection);
        }
        return chooser;
    }

    public final Properties getExportProperties() {
        // Filled by exportReport; it stays empty until then.
        return exportProperties;
    }

    private void exportReport(boolean cancel) {
        // Ends the dialog for both OK (cancel false) and cancel (true). On OK, an empty file name
        // or a declined overwrite returns early and leaves the dialog open. Otherwise the path is
        // stored as savePath, the selected format's options go into exportProperties and settings,
        // result is set and the dialog is disposed. Cancel skips validation and the overwrite
        // check but still records the options.
        int format_index=formatList.getSelectedIndex();
        String selected_exp_format=(String)selectedExtensions[format_index];
        String export_filename=saveAsField.getText().trim();
        // Only OK insists on a file name; cancel passes through with whatever text is in the
        // field.
        if (!cancel && (export_filename==null || export_filename.length()==0)) {
            JOptionPane.showMessageDialog(owner,
                                          Messages.getString("export.No_export_file"),
                                          Messages.getString("Error"),
                                          JOptionPane.ERROR_MESSAGE);
            saveAsField.requestFocus();
            return;
        }

        // A bare name such as "Sales.pdf" has no parent, so it is made absolute against the
        // current directory.
        File dummyFile=new File(export_filename);
        if (dummyFile.getParent()==null) {
            export_filename=dummyFile.getAbsolutePath();
        }

        if (!cancel) {
            // Adds the extension and asks about overwriting. null means the user said no, so the
            // method returns and the dialog stays open.
            String newFile=resolveOutputPath(export_filename,selected_exp_format);
            if (newFile==null) {
                return;
            }
            export_filename=newFile;
        }

        if (export_filename.length()>0) {
            // The path is remembered so that updateSavePath can suggest it, with a new extension,
            // the next time the dialog opens.
            ViewerUtils.setPreference("paths","savePath",export_filename);
        }
        // The version test comes first so that the checkbox, which is null before Java 1.6, is
        // never touched then. Only the true case is put into exportProperties; false leaves the
        // key out.
        if (ViewerUtils.getJavaVersion()>=1.6 && inApplicationCheckBox.isSelected() ) {
            settings.put("exportInApplication","true");
            exportProperties.put("exportInApplication","true");
        } else {
            settings.put("exportInApplication","false");
        }

        exportProperties.put("file",export_filename);

        // Stores the list index, not the extension, which is why buildLayout checks it against the
        // current list length.
        settings.put("selected_exp_format",String.valueOf(format_index));

        if (selected_exp_format.equalsIgnoreCase(((String)extensions.get(0)))) {
            int navigationLevel=navigationCombo.getSelectedIndex();
            // Index 2, none, adds no navview key.
            switch (navigationLevel) {
                case 0:
                    exportProperties.put("navview","bookmarks");
                    break;
                case 1:
                    exportProperties.put("navview","pages");
                    break;
                case 2:
                    break;
            }
            settings.put("navview",String.valueOf(navigationLevel));


            exportProperties.put("export_fmt",selected_exp_format);
        } else if (selected_exp_format.equalsIgnoreCase(((String)extensions.get(1)))) {
            // csv
            if (commaRadio.isSelected()) {
                exportProperties.put("delimiter",",");
            } else if (semicolonRadio.isSelected()) {
                exportProperties.put("delimiter",";");
            } else if (tabRadio.isSelected()) {
                exportProperties.put("delimiter","\t");
            } else if (otherDelimiterRadio.isSelected()) {
                try {
                    // Text typed for Other is taken exactly as it is, including an empty string.
                    exportProperties.put("delimiter",otherDelimiterField.getText());
                } catch (NullPointerException npe) {
                    exportProperties.put("delimiter",",");
                }
            }
            // settings receives the delimiter text itself, which is the form the CSV card's
            // initializer compares against.
            settings.put("delimiter",exportProperties.getProperty("delimiter"));

            try {
                exportProperties.put("quotechar",quoteField.getText());
            } catch (NullPointerException npe) {
                exportProperties.put("quotechar","\"");//quote character
            }
            settings.put("quotechar",exportProperties.getProperty("quotechar"));

            // Data only replaces the export format "csv" with "data".
            if (dataOnlyCheckBox.isSelected()) {
                exportProperties.put("export_fmt","data");
                settings.put("data_only","true");
            } else {
                exportProperties.put("export_fmt",selected_exp_format);
                settings.put("data_only","false");
            }
        } else if (selected_exp_format.equalsIgnoreCase(((String)extensions.get(2)))) {
            // html
            if (multiplePagesCheckBox.getSelectedObjects()==null) {
                settings.put("multiplePages","false");
                if (concatHeaderCheckBox.getSelectedObjects()==null) {
                    exportProperties.put("layout","single");
                    settings.put("concatHF","false");
                } else {
                    exportProperties.put("layout","concat");
                    settings.put("concatHF","true");
                }
            } else {
                settings.put("multiplePages","true");
            }

            // Maps the combo index to both, top, bottom or none and stores the index in settings
            // as navigationIndex.
            int navigationLevel=htmlNavigationCombo.getSelectedIndex();
            switch (navigationLevel) {
                case 0:
                    exportProperties.put("navigation","both");
                    break;
                case 1:
                    exportProperties.put("navigation","top");
                    break;
                case 2:
                    exportProperties.put("navigation","bottom");
                    break;
                case 3:
                    exportProperties.put("navigation","none");
                    break;
            }
            settings.put("navigationIndex",String.valueOf(navigationLevel));

            String html_export_filename="";
            // On OK, the file's base name is appended to the format, so "/home/u/Sales.htm" gives
            // export_fmt "htmSales"; on cancel it stays "htm". The path only contains '/' here
            // because resolveOutputPath ran it through appendExtension.
            if (!cancel) {
                int index=export_filename.lastIndexOf('/');
                if (index>0) {
                    html_export_filename=export_filename.substring(index+1,export_filename.lastIndexOf('.'));
                } else {
                    html_export_filename=export_filename.substring(0,export_filename.indexOf('.'));
                }
            }
            exportProperties.put("export_fmt",selected_exp_format+html_export_filename);
        } else if (selected_exp_format.equalsIgnoreCase(((String)extensions.get(3)))) {
            // xls
            int cellTruncateMode;
            // Index 2, server default, writes no celltruncate key.
            cellTruncateMode=cellTruncateCombo.getSelectedIndex();
            switch (cellTruncateMode) {
                case 0:
                    exportProperties.put("celltruncate","true");
                    break;
                case 1:
                    exportProperties.put("celltruncate","false");
                    break;
            }
            settings.put("celltruncate",String.valueOf(cellTruncateMode));

            if (firstGroupAsSheetsCheckBox.isSelected()) {
                exportProperties.put("firstgroupassheets","true");
                settings.put("firstGroupAsSheets","true");
            } else {
                settings.put("firstGroupAsSheets","false");
            }

            // Level 0 writes no grouplevel key; index 3, for example, writes "3".
            int groupLevelIndex=groupLevelCombo.getSelectedIndex();
            if (groupLevelIndex>0) {
                exportProperties.put("grouplevel",new Integer(groupLevelIndex).toString());
            }
            settings.put("groupLevelIndex",String.valueOf(groupLevelIndex));

            exportProperties.put("export_fmt",selected_exp_format);
        } else if (selected_exp_format.equalsIgnoreCase(((String)extensions.get(4)))) {
            // ps
            if (psLevel1Radio.isSelected()) {
                exportProperties.put("export_fmt","ps");
                settings.put("level","1");
            } else if (psLevel2Radio.isSelected()) {
                exportProperties.put("export_fmt","ps2");
                settings.put("level","2");
            } else {
                exportProperties.put("export_fmt","ps3");
                settings.put("level","3");
            }
        } else if (selected_exp_format.equalsIgnoreCase(((String)extensions.get(5)))) {
            // rtf
            exportProperties.put("export_fmt",selected_exp_format);
        } else if (selected_exp_format.equalsIgnoreCase(((String)extensions.get(7)))) {
            // text
            String newlineString="";
            int newlineOpt=newlineCombo.getSelectedIndex();
            // Index 0 gives CR LF, 1 gives CR and 2 gives LF, matching newlineItems.
            switch (newlineOpt) {
                case 0:
                    newlineString="\r\n";
                    break;
                case 1:
                    newlineString="\r";
                    break;
                case 2:
                    newlineString="\n";
                    break;
            }
            exportProperties.put("newline",newlineString);
            settings.put("newline",String.valueOf(newlineOpt));

            // formfeed stays null for the line option, so no pagebreak key is written. Form feed
            // writes "\f", and Other writes the field's text.
            String formfeed=null;
            if (pageBreakLineRadio.isSelected()) {
                settings.put("pagebreak","0");
            } else if (pageBreakFormFeedRadio.isSelected()) {
                formfeed="\f";
                settings.put("pagebreak","1");
            } else if (pageBreakOtherRadio.isSelected()) {
                try {
                    formfeed=pageBreakOtherField.getText();
                } catch (NullPointerException npe) {
                    exportProperties.put("pagebreak","");
                }
                settings.put("pagebreak","2");
                settings.put("pagebreak_Other",formfeed);
            }
            if (formfeed!=null) {
                exportProperties.put("pagebreak",formfeed);
            }

            try {
                // The encoding text is passed on unchecked and stored so that the text card shows
                // it next time.
                exportProperties.put("encoding",codepageField.getText());
            } catch (NullPointerException npe) {
                exportProperties.put("encoding",new OutputStreamWriter(System.out).getEncoding());
            }
            settings.put("encoding",exportProperties.getProperty("encoding"));

            exportProperties.put("export_fmt",selected_exp_format);
        } else if (selected_exp_format.equalsIgnoreCase(((String)extensions.get(6)))) {
            // svg
            exportProperties.put("export_fmt",selected_exp_format);
        } else if (selected_exp_format.equalsIgnoreCase(((String)extensions.get(8)))) {
            // xml
            exportProperties.put("export_fmt",selected_exp_format);
        }

        // dispose closes the modal dialog, so the call that showed it returns; result tells which
        // path ended it.
        if (!cancel) {
            result=100;
            dispose();
        } else {
            result=200;
            dispose();
        }
    }

    private String resolveOutputPath(String path, String format) {
        // Adds the format's extension unless the name already has one; oldFile false keeps any
        // suffix the user typed. Then it asks before overwriting an existing file. For htm and svg
        // it also checks the name without its last suffix, such as "/a/Sales" for "/a/Sales.htm"
        // or "/a/Sales.svg" for "/a/Sales.svg.htm", and asks again if a non-directory already
        // exists there. Returns null when the user declines.
        String export_filename=appendExtension(path,format,false);
        if ((new File(export_filename)).exists()) {
            int answer=JOptionPane.showConfirmDialog(owner,
                                                     Messages.getString("export.File_exists_overwrite"),
                                                     Messages.getString("export.File_exists_Title"),
                                                     JOptionPane.YES_NO_OPTION);
            // Anything other than Yes, including closing the prompt, returns null.
            if (answer!=JOptionPane.YES_OPTION) {
                return null;
            }
        }

        File outputFile;
        if (format.equalsIgnoreCase(((String)extensions.get(2))) ||
            format.equalsIgnoreCase(((String)extensions.get(6)))) {
            // html and svg: check the name of the output file without its extension
            String dir = export_filename;
            // export_filename always has a dot in its file name here, because appendExtension
            // either found one there or appended one.
            dir = dir.substring(0, dir.lastIndexOf('.'));
            outputFile=new File(dir);
            if (outputFile.exists() && !outputFile.isDirectory()) {
                int answer=JOptionPane.showConfirmDialog(owner,Messages.getMessage("export.Directory_exists_overwrite",outputFile.getName()));
                if (answer!=JOptionPane.YES_OPTION) {
                    return null;
                }
            }
        }
        return export_filename;
    }

    private static String appendExtension(String path, String format, boolean oldFile) {
        int pos;
        // Backslashes become slashes, also in a path without a dot.
        path=path.replace('\\', '/');
        if ((pos=path.lastIndexOf('.'))!=-1) {
            if (oldFile) {
                String oldSuffix=path.substring(pos+1);
                if (extensions.contains(oldSuffix)) {
                    // the file has a known export extension already: keep it or remove it
                    if (oldSuffix.startsWith(format) && !path.endsWith(".svg.htm")) {
                        return path;
                    }
                    path=path.substring(0, pos);
                    if (oldSuffix.startsWith("htm")) { // test if prefix has appended svg
                        // When no other dot is left, lastIndexOf returns -1 and preSuffix is the
                        // whole path, which never equals "svg".
                        String preSuffix=path.substring(path.lastIndexOf('.')+1);
                        if (preSuffix.equals("svg")) {
                            path=path.substring(0, path.lastIndexOf('.')); // remove prefix
                        }
                    }
                }
            }
            // A dot only counts when it comes after the last slash. "/a.b/Sales" gets ".pdf"
            // appended, while "/a/Sales.final" is returned as is; with oldFile true an unknown
            // suffix such as ".final" is kept too.
            int lastSlash=path.lastIndexOf('/');
            pos=path.lastIndexOf('.');
            if (pos>-1 && pos>lastSlash) {
                return path; // the file name already has an extension
            }
        }
        // SVG files get ".svg.htm", matching the htm filter that the browse button uses for SVG.
        if (format.equals(extensions.get(6))) {
            format="svg.htm";
        }
        return path+"."+format;
    }


    // KeyListener methods

    public final void keyReleased(KeyEvent e) {
    }

    public final void keyTyped(KeyEvent e) {
    }

    public final void keyPressed(KeyEvent e) {
        // Consuming Enter stops the window-wide Enter binding on okButton from running the export
        // a second time.
        if (e.getKeyCode()==KeyEvent.VK_ENTER) {
            e.consume();
            exportReport(false);
        }
    }

    // ListSelectionListener methods

    public final void valueChanged(ListSelectionEvent e) {
        // Acts once the selection settles. It swaps the extension in a non-empty file field for
        // the new format and shows that format's option card; rtf, svg and xml show emptyCard.
        Object src=e.getSource();

        if (!e.getValueIsAdjusting()) {
            //change extension of export filename
            String export_filename=saveAsField.getText();
            if (export_filename!= null && export_filename.length()>0) {
                // oldFile is true so that the previous format's suffix is replaced; a suffix that
                // is not in extensions stays as it is.
                saveAsField.setText( appendExtension(export_filename,(String)selectedExtensions[formatList.getSelectedIndex()],true) );
            }
            String selected_exp_format=(String)selectedExtensions[formatList.getSelectedIndex()];
            if (src==formatList) {
                if (selected_exp_format.equalsIgnoreCase(((String)extensions.get(0)))) {
                    cardLayout.show(cardPanel, "pdfCard");
                } else if (selected_exp_format.equalsIgnoreCase(((String)extensions.get(1)))) {
                    cardLayout.show(cardPanel, "csvCard");
                } else if (selected_exp_format.equalsIgnoreCase(((String)extensions.get(2)))) {
                    cardLayout.show(cardPanel, "htmlCard");
                } else if (selected_exp_format.equalsIgnoreCase(((String)extensions.get(3)))) {
                    cardLayout.show(cardPanel, "xlsCard");
                } else if (selected_exp_format.equalsIgnoreCase(((String)extensions.get(4)))) {
                    cardLayout.show(cardPanel, "psCard");
                } else if (selected_exp_format.equalsIgnoreCase(((String)extensions.get(7)))) {
                    cardLayout.show(cardPanel, "txtCard");
                } else {
                    cardLayout.show(cardPanel, "emptyCard");
                }
            }
        }
    }

    // ActionListener method

    public final void actionPerformed(ActionEvent e) {
        // Shared handler: Cancel and OK end the dialog and browse opens the file chooser. The
        // radio buttons enable the custom delimiter and page-break fields only while their Other
        // option is chosen.
        Object src=e.getSource();
        if (src==cancelButton) {
            exportReport(true);
        } else if (src==browseButton) {
            int format_index=formatList.getSelectedIndex();
            // The current text preselects the file in the chooser; a relative name is made
            // absolute by getFileChooser.
            File old=new File(saveAsField.getText());
            JFileChooser chooser=getFileChooser(old);
            ExtensionFileFilter filter;
            // SVG output ends in ".svg.htm", so the chooser filters on htm.
            if (selectedExtensions[format_index].equals("svg")) {
                filter=new ExtensionFileFilter("htm","SVG");
            } else {
                filter=new ExtensionFileFilter((String)selectedExtensions[format_index],(String)selectedFormatNames[format_index]);
            }
            // Drops filters left over from an earlier use of the shared chooser before setting the
            // current format's filter.
            chooser.resetChoosableFileFilters();
            chooser.setFileFilter(filter);
            int res=chooser.showSaveDialog(owner);
            if (res==JFileChooser.APPROVE_OPTION) {
                String fileName=chooser.getSelectedFile().getPath();
                fileName=fileName.trim();
                // oldFile is false, so an extension typed in the chooser is kept and one is only
                // added when the name has none.
                fileName=appendExtension(fileName,(String)selectedExtensions[format_index],false);
                saveAsField.setText(fileName);
            }
        } else if (src==okButton) {
            exportReport(false);
        } else if (src==otherDelimiterRadio) {
            otherDelimiterField.setEditable(true);
            otherDelimiterField.setEnabled(true);
        } else if (src==tabRadio || src==commaRadio || src==semicolonRadio) {
            otherDelimiterField.setEditable(false);
            otherDelimiterField.setEnabled(false);
        } else if (src==pageBreakOtherRadio) {
            pageBreakOtherField.setEditable(true);
            pageBreakOtherField.setEnabled(true);
        } else if (src==pageBreakLineRadio || src==pageBreakFormFeedRadio) {
            pageBreakOtherField.setEditable(false);
            pageBreakOtherField.setEnabled(false);
        }
    }

    // WindowListener methods

    public final void windowClosing(WindowEvent e) {
        // Closing the window counts as cancel, so result becomes 200 and settings are still
        // recorded.
        exportReport(true);
    }
    public final void windowActivated(WindowEvent e) {}
    public final void windowClosed(WindowEvent e) {}
    public final void windowDeactivated(WindowEvent e) {}
    public final void windowDeiconified(WindowEvent e) {}
    public final void windowIconified(WindowEvent e) {}
    public final void windowOpened(WindowEvent e) {}


    /**
     * Inner class, so its initializer assigns the outer dialog's multiplePagesCheckBox,
     * concatHeaderCheckBox and htmlNavigationCombo, which exportReport reads. Concatenated header
     * and footer only apply to single-page output, and navigation only to multi-page output;
     * itemStateChanged keeps both rules when the user toggles multiple pages.
     */
    private final class HtmlOptionsPanel extends JPanel implements ItemListener{
        private JLabel navigationLabel;
        /**
         * The order must match exportReport: index 0 is both, 1 top, 2 bottom and 3 none.
         */
        private String[] navigationOptions={Messages.getString("export.both"),Messages.getString("export.top"),Messages.getString("export.bottom"),Messages.getString("export.none")};
        {
            setLayout(new GridBagLayout());
            setBorder(panelBorder);

            //
            //Vcb_MultiplePages
            //
            multiplePagesCheckBox=new JCheckBox(Messages.getString("export.multiplePages"));
            multiplePagesCheckBox.setName("Vcb_MultiplePages");
            // The listener is attached before the stored value is applied below. Selecting the box
            // there fires itemStateChanged, and the lines after it then overwrite the concat and
            // navigation values it set.
            multiplePagesCheckBox.addItemListener(this);

            //
            //Vcb_ConcatHF
            //
            concatHeaderCheckBox=new JCheckBox(Messages.getString("export.concatHeaderFooter"));
            concatHeaderCheckBox.setName("Vcb_ConcatHF");

            //
            //Vcobo_navigation
            //
            htmlNavigationCombo=new JComboBox(navigationOptions );
            htmlNavigationCombo.setName("Vcobo_navigation");
            htmlNavigationCombo.setMinimumSize(htmlNavigationCombo.getPreferredSize());
            navigationLabel=new JLabel(Messages.getString("export.navigation_description"));
            add(new TitledSeparator(Messages.getString("export.layout")),
                new GridBagConstraints(0,0,2,1,1,0,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,new Insets(7,0,0,0),0,0));
            add(multiplePagesCheckBox,
                new GridBagConstraints(0,1,2,1,0,0,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,new Insets(5,10,0,0),0,0));
            add(concatHeaderCheckBox,
                new GridBagConstraints(0,2,2,1,0,0,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,new Insets(5,20,0,0),0,0));
            add(htmlNavigationCombo,
                new GridBagConstraints(0,4,1,1,0,0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,new Insets(10,23,0,0),0,0));
            add(navigationLabel,
                new GridBagConstraints(1,4,1,1,0,1,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,new Insets(12,10,0,5),0,0));

            // multiplePages defaults to true, which starts with concat disabled and navigation
            // enabled.
            boolean multipleFieldSetting=new Boolean(settings.getProperty("multiplePages","true")).booleanValue();
            multiplePagesCheckBox.setSelected(multipleFieldSetting);

            concatHeaderCheckBox.setSelected(new Boolean(settings.getProperty("concatHF","false")).booleanValue());
            concatHeaderCheckBox.setEnabled(!multipleFieldSetting);

            // Single-page output forces navigation to none and greys out both the combo and its
            // label.
            if (multipleFieldSetting) {
                htmlNavigationCombo.setSelectedIndex(new Integer(settings.getProperty("navigationIndex","0")).intValue());
            } else {
                htmlNavigationCombo.setSelectedIndex(3);
                htmlNavigationCombo.setEnabled(false);
                navigationLabel.setEnabled(false);
            }

        }
        public final void itemStateChanged(ItemEvent e) {
            // Checking the box sets navigation to index 1, top, and clears and disables concat.
            // Unchecking it re-enables concat and forces navigation to none.
            if (e.getSource()==multiplePagesCheckBox) {
                int status=e.getStateChange();
                if (status==ItemEvent.SELECTED) {//checked
                    concatHeaderCheckBox.setSelected(false);
                    concatHeaderCheckBox.setEnabled(false);

                    htmlNavigationCombo.setSelectedIndex(1);
                    htmlNavigationCombo.setEnabled(true);
                    navigationLabel.setEnabled(true);
                } else {
                    concatHeaderCheckBox.setEnabled(true);

                    htmlNavigationCombo.setSelectedIndex(3);
                    htmlNavigationCombo.setEnabled(false);
                    navigationLabel.setEnabled(false);
                }
            }
        }
    }
}
