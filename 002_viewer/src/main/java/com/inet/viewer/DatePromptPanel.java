/*
 * Collects a date range for a prompt through five modes chosen by radio buttons: a quarter, a
 * month or a calendar week of an editable year, an entry from a list of ready-made ranges, or free
 * from/to values that are typed or picked from a calendar. The fields fromDate and toDate hold the
 * range. computeRangeFromMode derives them from the active mode's widgets, and updateFields writes
 * them back as text. The inner DateEventHandler receives the widget events and runs that pair,
 * while a suppress flag keeps programmatic selections from re-entering it. validateInput
 * recomputes the range, checks it against promptData and stores the built RangeItem as
 * promptData.chosenValue.
 */
package com.inet.viewer;

import com.inet.viewer.widgets.TitledSeparator;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Panel for entering a date range prompt value, either as a quarter, a month,
 * a calendar week, a predefined range or a custom from/to range.
 */
public final class DatePromptPanel extends JPanel implements ThrowingSupplier, PromptComponent {
    /**
     * Quarter numbers shown in quarterBox. Only the selected index is read, so index 0 is the
     * first quarter, and the index times three gives its starting Calendar month.
     */
    private static final Integer[] quarterOptions = new Integer[] { new Integer(1), new Integer(2), new Integer(3),
            new Integer(4) };

    /**
     * One shared action backs both calendar buttons; DateEventHandler.actionPerformed tells them
     * apart by identity.
     */
    private static final ViewerAction calendarAction = new ViewerAction("prompt.open_calendar", "date.gif");
    /**
     * Localized month names in Calendar order, so the selected index of monthBox is used directly
     * as a Calendar.MONTH value (0 for January, 11 for December).
     */
    private static final String[] monthNames = new String[] { Messages.getString("January"),
            Messages.getString("February"), Messages.getString("March"), Messages.getString("April"),
            Messages.getString("May"), Messages.getString("June"), Messages.getString("July"),
            Messages.getString("August"), Messages.getString("September"), Messages.getString("October"),
            Messages.getString("November"), Messages.getString("December") };

    /**
     * Prompt type reduced modulo 128 in the constructor. This class tests only three values: 9
     * selects date-only formats and day-sized boundary shifts, 15 selects millisecond-sized
     * shifts, and 10 changes one flag passed to DateWindow.
     */
    private int type;
    private JComboBox quarterBox, monthBox, weekBox, yearBox, predefinedBox;
    private JRadioButton quarterRadio, monthRadio, calWeekRadio, predefinedRadio, customRadio;
    private JLabel fromLabel, toLabel, yearLabel, rangeLabel;
    private JButton fromButton, toButton;
    private JTextField fromField, toField;
    /**
     * These replace fromField and toField in the layout when useCombos is true; both pairs are
     * created and wired, but only one pair is added to the panel.
     */
    private JComboBox fromCombo, toCombo;
    private JPanel yearPanel, labelPanel;

    /**
     * Scratch calendar shared by most helpers. adjustBoundaryDates, updateFields,
     * computeRangeFromMode, currentYear and pickDate save its millisecond time and restore it
     * before returning, while refreshDates and syncFieldsFromDates leave it moved.
     */
    private Calendar calendar;
    /**
     * The current range and the only input to call(). When the prompt has no chosen RangeItem,
     * both stay null until refreshDates fills them in the constructor.
     */
    private Date fromDate, toDate;
    private PromptData promptData;
    /**
     * activeFormat formats and parses the from/to text, and activeShortFormat formats the summary
     * in rangeLabel. They switch to shortFormat and longFormat when a value carries seconds or
     * when shortFormat parses typed text, and nothing in this class switches them back.
     */
    private DateFormat activeFormat, activeShortFormat;
    /**
     * Built once per panel from the prompt type. fullFormat and shortFormat get their year forced
     * to four digits, and longFormat keeps the locale's LONG pattern.
     */
    private final DateFormat longFormat, shortFormat, fullFormat;
    private JDialog dialog;
    /**
     * True when the prompt's default values contain at least one TypedValue; the from/to combos
     * then list those values and accept typed text. Otherwise plain text fields are shown.
     */
    private boolean useCombos;
    private DateEventHandler eventHandler;
    /**
     * Stays true until shortFormat first parses a string that activeFormat rejected; until then
     * parseDate falls back to shortFormat, and afterwards to fullFormat.
     */
    private boolean firstParse;

    /**
     * Create a new DatePromptPanel to display the given prompt
     */
    public DatePromptPanel(JDialog dialog, PromptData promptData) {
        this.calendar = Calendar.getInstance();
        this.quarterBox = new JComboBox();
        this.monthBox = new JComboBox();
        this.weekBox = new JComboBox();
        this.yearBox = new JComboBox();
        this.predefinedBox = new JComboBox();
        this.quarterRadio = new JRadioButton();
        this.monthRadio = new JRadioButton();
        this.calWeekRadio = new JRadioButton();
        this.predefinedRadio = new JRadioButton();
        this.customRadio = new JRadioButton();
        this.fromLabel = new JLabel();
        this.toLabel = new JLabel();
        this.yearLabel = new JLabel();
        // Replaced in buildLayout by buttons built from calendarAction; listeners are attached
        // only to those replacements.
        this.fromButton = new JButton();
        this.toButton = new JButton();
        this.fromField = new JTextField();
        this.fromCombo = new JComboBox();
        this.toField = new JTextField();
        this.toCombo = new JComboBox();
        this.rangeLabel = new JLabel();
        this.yearPanel = new JPanel();
        this.labelPanel = new JPanel();
        this.eventHandler = new DateEventHandler();
        this.firstParse = true;
        this.useCombos = false;

        this.dialog = dialog;
        this.promptData = promptData;
        // Values of 128 and above wrap around, e.g. a raw type of 137 gives 137 % 128 = 9, the
        // date-only case.
        this.type = promptData.getType() % 128;

        // Date-only prompts use date styles SHORT, MEDIUM and LONG. Note that the field
        // shortFormat holds the MEDIUM date style here.
        if (type == 9) { // date only prompt
            fullFormat = DateFormat.getDateInstance(DateFormat.SHORT);
            DateRanges.ensureFourDigitYear(fullFormat);
            shortFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
            DateRanges.ensureFourDigitYear(shortFormat);
            activeShortFormat = DateFormat.getDateInstance(DateFormat.LONG);
            longFormat = DateFormat.getDateInstance(DateFormat.LONG);
            activeFormat = fullFormat;
        } else {
            // fullFormat's SHORT time style normally shows no seconds. shortFormat and longFormat
            // use MEDIUM time, which does show them, and are switched in when a value has seconds.
            fullFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
            DateRanges.ensureFourDigitYear(fullFormat);
            shortFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM);
            DateRanges.ensureFourDigitYear(shortFormat);
            activeShortFormat = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT);
            longFormat = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.MEDIUM);
            activeFormat = fullFormat;
        }

        // Order matters: buildLayout installs the combo models and radio group that setFromRange
        // clicks and selects, and setFromRange then seeds fromDate/toDate. refreshDates derives
        // both dates from the selected mode or list entry, which syncFieldsFromDates needs because
        // it reads fromDate. Last, updateEnabledState matches the widgets to whichever radio is
        // now selected.
        buildLayout();
        setFromRange((RangeItem) promptData.chosenValue);
        refreshDates();
        syncFieldsFromDates();
        updateEnabledState();
    }

    /**
     * buildLayout: creates, lays out and wires the components of this panel
     */
    private void buildLayout() {
        // The calendar still holds the current time here, so weekBox starts with the weeks of this
        // year; populateWeeks refills it when another year is used.
        int currentYear = calendar.get(Calendar.YEAR);

        weekBox.setModel(new DefaultComboBoxModel(DateRanges.getWeeksInYear(currentYear)));
        weekBox.setEditable(false);

        monthBox.setModel(new DefaultComboBoxModel(monthNames));
        monthBox.setEditable(false);

        quarterBox.setModel(new DefaultComboBoxModel(quarterOptions));
        quarterBox.setEditable(false);

        yearBox.setModel(new DefaultComboBoxModel(DateRanges.getRecentYears(8)));
        // Editable so a year outside the list can be typed; currentYear reads the editor and falls
        // back when the text is not a positive number.
        yearBox.setEditable(true);

        // make the predefinedBox
        Vector origItems = new Vector();
        // The list holds the prompt's own RangeItem defaults, then the chosen RangeItem, then the
        // built-in ranges for this type. A DefaultComboBoxModel built from a non-empty Vector
        // selects its first entry.
        collectItems(origItems, false);
        // This is true whenever any RangeItem came from the prompt, defaults included, not only a
        // chosen value.
        boolean hasChosen = origItems.size() > 0;
        origItems.addAll(DateRanges.getDateRangePrompts(type));

        predefinedBox.setModel(new DefaultComboBoxModel(origItems));
        predefinedBox.setEditable(false);

        // Without prompt ranges, the fifth built-in range (index 4) is preselected. This relies on
        // DateRanges.getDateRangePrompts returning at least five entries, since setSelectedIndex
        // rejects an index out of range. Any index above 0 makes refreshDates start from the
        // previous calendar month.
        if (!hasChosen) {
            predefinedBox.setSelectedIndex(4);
        }

        // The custom range fields:
        Vector fromItems = new Vector();
        // Only the TypedValue defaults feed the custom from/to combos; an empty result keeps
        // useCombos false, and the text fields are used.
        collectItems(fromItems, true);
        useCombos = fromItems.size() > 0;

        if (useCombos) {
            fromCombo.setModel(new DefaultComboBoxModel(fromItems));
            fromCombo.setEditable(true);

            // Both combos list the same values, and each has its own model, so their selections
            // stay independent.
            toCombo.setModel(new DefaultComboBoxModel(fromItems));
            toCombo.setEditable(true);
        }

        calWeekRadio.setText(Messages.getString("prompt.calweek"));
        monthRadio.setText(Messages.getString("prompt.month"));
        quarterRadio.setText(Messages.getString("prompt.quarter"));
        predefinedRadio.setText(Messages.getString("prompt.predefined"));

        // The group keeps at most one radio selected. Predefined starts selected, and setFromRange
        // may click another.
        ButtonGroup radioGroup = new ButtonGroup();
        radioGroup.add(calWeekRadio);
        radioGroup.add(monthRadio);
        radioGroup.add(quarterRadio);
        radioGroup.add(predefinedRadio);
        radioGroup.add(customRadio);
        predefinedRadio.setSelected(true);

        yearLabel.setText(Messages.getString("prompt.year"));
        fromLabel.setText(Messages.getString("prompt.from"));
        toLabel.setText(Messages.getString("prompt.to"));

        // These replace the buttons created in the constructor. Listeners are added only further
        // down, so they reach these instances.
        fromButton = WindowUtil.createButton(calendarAction);
        toButton = WindowUtil.createButton(calendarAction);

        // Build the subpanel for the yearBox:
        GridBagConstraints yearPanelConstraints = new GridBagConstraints(0, // x
                0, // y
                1, // width
                1, // height
                1.0, // weightx
                1.0, // weighty
                GridBagConstraints.WEST, // anchor
                GridBagConstraints.BOTH, // fill
                new Insets(0, 5, 0, 5), // insets
                0, 0); // xpad, ypad

        // One constraints object is reused and mutated for the year panel, the label panel and the
        // whole panel. This works because GridBagLayout stores a copy of the constraints at each
        // add, so later changes do not move earlier components.
        yearPanel.setLayout(new GridBagLayout());
        yearPanel.add(yearLabel, yearPanelConstraints);
        yearPanelConstraints.gridx++;
        yearPanel.add(yearBox, yearPanelConstraints);

        // rangeLabel panel
        yearPanelConstraints.insets = new Insets(5, 5, 5, 5);

        // A placeholder until updateFields writes the formatted from-to summary.
        rangeLabel.setText(" ");
        rangeLabel.setHorizontalAlignment(JLabel.CENTER);
        rangeLabel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        // customRadio has no text of its own. The From/To labels in labelPanel stand in for it,
        // and DateEventHandler forwards their mouse events to it.
        Container radioWrapper = new JPanel(new GridBagLayout());

        yearPanelConstraints.gridx = 0;
        yearPanelConstraints.insets = new Insets(0, 0, 0, 0);

        radioWrapper.add(customRadio, yearPanelConstraints);

        // Build the subpanel for the from/to JLabels:
        labelPanel.setLayout(new GridBagLayout());

        yearPanelConstraints.insets = new Insets(0, 0, 0, 0);

        // The From and To labels are stacked in rows 0 and 1 of labelPanel, lining up with the two
        // input rows.
        labelPanel.add(fromLabel, yearPanelConstraints);
        yearPanelConstraints.gridy++;

        labelPanel.add(toLabel, yearPanelConstraints);

        // Now, build the overall layout for the DatePromptPanel with the same
        // constraints object:
        GridBagConstraints allConstraints = yearPanelConstraints;

        this.setLayout(new GridBagLayout());

        // Main grid: column 0 holds the radios in rows 0, 1, 2, 4 and 6-7, separators in rows 3, 5
        // and 8, and rangeLabel in row 9. Column 1 holds the label panel, column 2 the two
        // calendar buttons, column 3 the boxes and inputs, and column 4 the year panel.
        allConstraints.gridx = 0;
        allConstraints.gridy = 0;
        allConstraints.gridwidth = 3;
        allConstraints.weightx = 0.0;
        allConstraints.insets = new Insets(5, 5, 5, 5);

        this.add(quarterRadio, allConstraints);
        allConstraints.gridy++;
        this.add(monthRadio, allConstraints);
        allConstraints.gridy++;
        this.add(calWeekRadio, allConstraints);
        allConstraints.gridy++;
        allConstraints.gridwidth = 5;
        this.add(new TitledSeparator(), allConstraints);
        allConstraints.gridy++;
        allConstraints.gridwidth = 3;
        this.add(predefinedRadio, allConstraints);
        allConstraints.gridy++;
        allConstraints.gridwidth = 5;
        this.add(new TitledSeparator(), allConstraints);
        allConstraints.gridy++;
        allConstraints.gridwidth = 1;
        // Two rows tall, so the custom radio sits beside both the From and To rows.
        allConstraints.gridheight = 2;
        allConstraints.insets = new Insets(5, 5, 5, 0);
        this.add(radioWrapper, allConstraints);

        allConstraints.insets = new Insets(5, 5, 5, 5);
        allConstraints.gridheight = 1;
        allConstraints.gridy += 2;
        allConstraints.gridwidth = 5;
        this.add(new TitledSeparator(), allConstraints);
        allConstraints.gridy++;
        this.add(rangeLabel, allConstraints);

        allConstraints.gridwidth = 1;
        allConstraints.gridx++;
        allConstraints.gridy = 6;
        allConstraints.gridheight = 2;
        allConstraints.insets = new Insets(0, 0, 0, 0);
        allConstraints.weightx = 1.0;
        this.add(labelPanel, allConstraints);

        allConstraints.weightx = 0.0;
        allConstraints.insets = new Insets(5, 5, 5, 5);
        allConstraints.gridx++;
        allConstraints.gridy = 6;
        allConstraints.gridheight = 1;
        allConstraints.anchor = GridBagConstraints.EAST;
        allConstraints.weightx = 0.0;
        // The calendar buttons keep their natural size and hug the right edge of their cell.
        allConstraints.fill = GridBagConstraints.NONE;
        this.add(fromButton, allConstraints);
        allConstraints.gridy++;
        this.add(toButton, allConstraints);

        allConstraints.fill = GridBagConstraints.BOTH;
        allConstraints.anchor = GridBagConstraints.WEST;
        allConstraints.gridx++;
        allConstraints.gridy = 0;
        allConstraints.weightx = 1.0;
        allConstraints.weighty = 1.0;
        this.add(quarterBox, allConstraints);
        allConstraints.gridy++;
        this.add(monthBox, allConstraints);
        allConstraints.gridy++;
        this.add(weekBox, allConstraints);
        // Skips the separator row so the predefined box lines up with its radio in row 4; it spans
        // columns 3 and 4.
        allConstraints.gridy += 2;
        allConstraints.gridwidth = 2;
        this.add(predefinedBox, allConstraints);
        // Row 6 takes the from input and row 7 the to input. Only the pair chosen by useCombos is
        // placed, though both pairs receive listeners below.
        allConstraints.gridy += 2;

        if (!useCombos) {
            this.add(fromField, allConstraints);
        } else {
            this.add(fromCombo, allConstraints);
        }

        allConstraints.gridy++;

        if (!useCombos) {
            this.add(toField, allConstraints);
        } else {
            this.add(toCombo, allConstraints);
        }

        allConstraints.gridx++;
        // Starts beside the month row; updateYearPanel moves it to the quarter, month or week row
        // as those radios are picked.
        allConstraints.gridy = 1;
        allConstraints.gridwidth = 1;
        this.add(yearPanel, allConstraints);

        // Every item, action and focus event goes to the one DateEventHandler. Combo editors get
        // focus listeners so that text typed into the year or from/to combos is applied when focus
        // leaves.
        weekBox.addItemListener(eventHandler);
        monthBox.addItemListener(eventHandler);
        quarterBox.addItemListener(eventHandler);
        predefinedBox.addItemListener(eventHandler);
        yearBox.addItemListener(eventHandler);
        fromCombo.addItemListener(eventHandler);
        toCombo.addItemListener(eventHandler);
        yearBox.getEditor().getEditorComponent().addFocusListener(eventHandler);
        fromCombo.getEditor().getEditorComponent().addFocusListener(eventHandler);
        toCombo.getEditor().getEditorComponent().addFocusListener(eventHandler);
        fromField.addFocusListener(eventHandler);
        toField.addFocusListener(eventHandler);
        calWeekRadio.addActionListener(eventHandler);
        monthRadio.addActionListener(eventHandler);
        quarterRadio.addActionListener(eventHandler);
        predefinedRadio.addActionListener(eventHandler);
        customRadio.addActionListener(eventHandler);
        // Mouse events on the label panel are forwarded to customRadio, so the From/To labels act
        // as that radio's text.
        labelPanel.addMouseListener(eventHandler);
        fromButton.addActionListener(eventHandler);
        toButton.addActionListener(eventHandler);

        updateEnabledState();
    }

    /**
     * collectItems: Extract entries out of the defaultValues Vector in
     * promptData: fillCombo == true grab all TypedValue objects and false grab
     * all RangeItem values (plus the chosen RangeItem).
     */
    private void collectItems(Vector dest, boolean fillCombo) {
        // adjustBoundaryDates changes the RangeItems inside promptData.defaultValues in place.
        // Calling collectItems twice shifts nothing twice, because the first pass marks each
        // boundary inclusive and the second finds nothing left to shift.
        Vector originalItems = adjustBoundaryDates(promptData.defaultValues);

        Object current;

        for (Iterator validChoice = originalItems.iterator(); validChoice.hasNext();) {
            current = validChoice.next();

            // An item that is neither a RangeItem nor a TypedValue goes into neither list.
            if (current instanceof RangeItem && !fillCombo) {
                dest.add(current);
            } else if (current instanceof TypedValue && fillCombo) {
                dest.add(current);
            }
        }

        // The chosen value is appended after the defaults whenever it is a RangeItem, whether or
        // not an equal item is already among them.
        if (!fillCombo && promptData.chosenValue != null && promptData.chosenValue instanceof RangeItem) {
            dest.add(promptData.chosenValue);
        }
    }

    /**
     * Turns exclusive boundaries of the range items into inclusive ones by
     * moving them one day (date prompts) or one millisecond inward.
     */
    private Vector adjustBoundaryDates(Vector rangeList) {
        Object current;
        RangeItem currentRange;
        TypedValue endValue;
        Date tempDate;
        long origTime;

        // The shared calendar does the date arithmetic, so its time is saved here and restored
        // after the loop.
        origTime = calendar.getTimeInMillis();

        for (Iterator validChoice = rangeList.iterator(); validChoice.hasNext();) {
            current = validChoice.next();

            if (current instanceof RangeItem) {
                currentRange = (RangeItem) current;

                // For a date-only prompt (type 9), an exclusive start of 31 January becomes an
                // inclusive 1 February; for type 15 the start moves 1 ms later. Other types keep
                // the date but are still marked inclusive.
                if (!currentRange.isStartInclusive()) {
                    endValue = currentRange.getStart();
                    // Assumes each boundary TypedValue holds a Calendar; the cast fails otherwise.
                    tempDate = ((Calendar) endValue.getValue()).getTime();
                    calendar.setTime(tempDate);

                    if (type == 9) {
                        calendar.add(Calendar.DAY_OF_YEAR, 1);
                    } else if (type == 15) {
                        calendar.add(Calendar.MILLISECOND, 1);
                    }

                    // A clone is stored so the TypedValue does not share the scratch calendar,
                    // which is reset at the end of the method.
                    endValue.setValue((Calendar) calendar.clone());
                    currentRange.setStartInclusive(true);
                }

                // Mirrors the start case: for type 9, an exclusive end of 1 March becomes 28
                // February in a non-leap year or 29 February in a leap year. For type 15, the end
                // moves 1 ms earlier.
                if (!currentRange.isEndInclusive()) {
                    endValue = currentRange.getEnd();
                    tempDate = ((Calendar) endValue.getValue()).getTime();
                    calendar.setTime(tempDate);

                    if (type == 9) {
                        calendar.add(Calendar.DAY_OF_YEAR, -1);
                    } else if (type == 15) {
                        calendar.add(Calendar.MILLISECOND, -1);
                    }

                    endValue.setValue((Calendar) calendar.clone());
                    currentRange.setEndInclusive(true);
                }
            }
        }

        calendar.setTimeInMillis(origTime);

        // Returns the same Vector it received, with its items changed in place.
        return rangeList;
    }

    /**
     * Recompute: From the current selection, determine the from and to dates
     * for the prompt
     */
    private void refreshDates() {
        // Clears the time of day on the shared calendar, and the reset stays after this method
        // returns, so the dates derived below start at midnight.
        DateRanges.resetTimeOfDay(calendar);

        // Any list entry after the first yields the previous calendar month, whatever mode is
        // selected. For example, on 15 March 2024 it gives 1 to 29 February, each at midnight.
        // Only index 0, or no selection, derives the dates from the active mode.
        if (predefinedBox.getSelectedIndex() > 0) {
            long oldTime = calendar.getTimeInMillis();

            // Setting day 1 and then stepping back a month gives the first day of the previous
            // month, and getActualMaximum then gives its last day.
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.add(Calendar.MONTH, -1);
            fromDate = calendar.getTime();
            calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
            toDate = calendar.getTime();

            calendar.setTimeInMillis(oldTime);
        } else {
            computeRangeFromMode();
        }
    }

    /**
     * Update the current combo/field entries, based on the current from/to
     * dates
     */
    private void syncFieldsFromDates() {
        // Suppressed so the programmatic selections below do not make the item listener recompute
        // the range from half-updated boxes.
        DateEventHandler.setSuppressed(eventHandler, true);

        try {
            // Needs fromDate to be set; the calendar is left at fromDate when this method returns.
            calendar.setTime(fromDate);

            int tempYear = calendar.get(Calendar.YEAR);
            int tempMonth = calendar.get(Calendar.MONTH);
            // Month 7 (August) gives quarter index 7 / 3 = 2, the third quarter, and week 10 gives
            // weekBox index 9.
            int tempQuarter = tempMonth / 3;
            int tempWeek = calendar.get(Calendar.WEEK_OF_YEAR) - 1;

            // The year is selected as an Integer. An editable JComboBox shows it even when it is
            // not in the list.
            yearBox.setSelectedItem(new Integer(tempYear));
            quarterBox.setSelectedIndex(tempQuarter);
            monthBox.setSelectedIndex(tempMonth);
            weekBox.setSelectedIndex(tempWeek);

            // updateFields clears the flag in its own finally block. The flag is a plain boolean,
            // so anything done here after updateFields returns would not be suppressed.
            updateFields();
        } finally {
            DateEventHandler.setSuppressed(eventHandler, false);
        }
    }

    /**
     * Update: Update the from and to TextFields, the rangeLabel, and possibly
     * the from and to combo boxes
     */
    private void updateFields() {
        DateEventHandler.setSuppressed(eventHandler, true);

        try {
            String temp1, temp2, temp3, temp4;
            long origTime = calendar.getTimeInMillis();

            // The full-style text goes to the field or combo, and the shorter style goes to the
            // summary label.
            if (fromDate != null) {
                temp1 = activeFormat.format(fromDate);
                temp2 = activeShortFormat.format(fromDate);
            } else {
                temp1 = null;
                temp2 = null;
            }

            if (!useCombos) {
                fromField.setText(temp1);
            } else {
                Calendar cal = Calendar.getInstance();
                cal.setTime(fromDate);
                // The formatted text becomes the combo's selected item, which an editable combo
                // shows even when no list entry matches.
                fromCombo.setSelectedItem(temp1);
            }

            if (toDate != null) {
                temp3 = activeFormat.format(toDate);
                temp4 = activeShortFormat.format(toDate);
            } else {
                temp3 = null;
                temp4 = null;
            }

            if (!useCombos) {
                toField.setText(temp3);
            } else {
                Calendar cal = Calendar.getInstance();
                cal.setTime(toDate);
                toCombo.setSelectedItem(temp3);
            }

            rangeLabel.setText(temp2 + " - " + temp4);
            calendar.setTimeInMillis(origTime);
        } finally {
            DateEventHandler.setSuppressed(eventHandler, false);
        }
    }

    /**
     * Update: Update which components are enabled, based on the current
     * selected radio
     */
    private void updateEnabledState() {
        // Mode indices are those of selectedMode: 0 quarter, 1 month, 2 week, 3 predefined list
        // and 4 custom, with the year box serving the first three. For 5 (no radio selected),
        // every input is disabled.
        int selectIndex = selectedMode();

        weekBox.setEnabled(selectIndex == 2);
        yearBox.setEnabled(selectIndex == 0 || selectIndex == 1 || selectIndex == 2);
        quarterBox.setEnabled(selectIndex == 0);
        monthBox.setEnabled(selectIndex == 1);
        predefinedBox.setEnabled(selectIndex == 3);
        // Both the field and the combo of each end are toggled, because only one of the two is on
        // screen, depending on useCombos.
        fromField.setEnabled(selectIndex == 4);
        fromCombo.setEnabled(selectIndex == 4);
        toField.setEnabled(selectIndex == 4);
        toCombo.setEnabled(selectIndex == 4);
        fromButton.setEnabled(selectIndex == 4);
        toButton.setEnabled(selectIndex == 4);
    }

    /**
     * selectedMode: Convenience method to return which radio is selected
     */
    private int selectedMode() {
        // ButtonGroup allows at most one selected radio, so the order of these checks does not
        // change the result.
        if (calWeekRadio.isSelected()) {
            return 2;
        }

        if (customRadio.isSelected()) {
            return 4;
        }

        if (monthRadio.isSelected()) {
            return 1;
        }

        if (predefinedRadio.isSelected()) {
            return 3;
        }

        if (quarterRadio.isSelected()) {
            return 0;
        }

        // No case in computeRangeFromMode handles 5, so in that state the dates stay as they are.
        return 5;
    }

    /**
     * updateYearPanel: Move the yearPanel container to be adjacent to the
     * active radio button row.
     */
    private void updateYearPanel() {
        int selectIndex = selectedMode();

        // GridBagLayout keeps the constraints it got at add time, so moving the panel requires
        // removing it and adding it again with new constraints.
        this.remove(yearPanel);

        GridBagConstraints yearPanelConstraints = new GridBagConstraints(4, // x
                0, // y
                1, // width
                1, // height
                1.0, // weightx
                1.0, // weighty
                GridBagConstraints.WEST, // anchor
                GridBagConstraints.BOTH, // fill
                new Insets(5, 5, 5, 5), // insets
                0, 0); // xpad, ypad

        // Quarter, month and week map to rows 0, 1 and 2, the rows of their radios. Any other mode
        // leaves row 0, though DateEventHandler calls this only for those three radios.
        if (selectIndex == 0) {
            yearPanelConstraints.gridy = 0;
        } else if (selectIndex == 1) {
            yearPanelConstraints.gridy = 1;
        } else if (selectIndex == 2) {
            yearPanelConstraints.gridy = 2;
        }

        this.add(yearPanel, yearPanelConstraints);
        // revalidate makes the layout run again with the new position.
        this.revalidate();
    }

    /**
     * computeRangeFromMode: set dates based on the fields; called by the event
     * handler
     */
    private void computeRangeFromMode() {
        int selectIndex = selectedMode();
        Date tempDate1, tempDate2;
        String tempString;
        long oldTime = calendar.getTimeInMillis();

        // Time of day is cleared for every mode except custom, which takes its dates from the
        // inputs, so the calendar-based modes produce dates at midnight.
        if (selectIndex != 4) {
            DateRanges.resetTimeOfDay(calendar);
        }

        switch (selectIndex) {
        case 0:
            // currentYear may write a fallback year back into yearBox when the typed text is not a
            // positive number.
            int tempYear = currentYear();
            TypedValue tempValue;
            int quarter;

            calendar.set(Calendar.YEAR, tempYear);
            // In the three year-based modes, the week list is rebuilt for the chosen year on each
            // recompute.
            populateWeeks(tempYear);

            quarter = quarterBox.getSelectedIndex();
            // Day 1 is set before the month so that a current day such as 31 cannot roll an April
            // date into May. Example: quarter index 2 in 2023 gives 1 July; two months later is 1
            // September, whose last day gives 30 September, both at midnight.
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.set(Calendar.MONTH, quarter * 3); // January is 0
            fromDate = calendar.getTime();
            calendar.add(Calendar.MONTH, 2);
            calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
            // toDate is the start of the last day, not its end.
            toDate = calendar.getTime();

            break;

        case 1:
            int year = currentYear();
            int month;

            calendar.set(Calendar.YEAR, year);
            populateWeeks(year);

            // Example: index 1 (February) in 2024 gives 1 to 29 February, and getActualMaximum
            // supplies the leap day.
            month = monthBox.getSelectedIndex();
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.set(Calendar.MONTH, month); // January is 0
            fromDate = calendar.getTime();
            calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
            toDate = calendar.getTime();

            break;

        case 2:
            int yearBoxYear = currentYear();
            int week;

            calendar.set(Calendar.YEAR, yearBoxYear);
            populateWeeks(yearBoxYear);

            week = weekBox.getSelectedIndex();
            // weekBox index 0 is week 1. Setting the first weekday before WEEK_OF_YEAR resolves
            // the date to the locale's first day of that week, and toDate falls six days later,
            // e.g. Monday to Sunday.
            week++;
            calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
            calendar.set(Calendar.WEEK_OF_YEAR, week);
            fromDate = calendar.getTime();
            calendar.add(Calendar.DAY_OF_YEAR, 6);
            toDate = calendar.getTime();

            break;

        case 3:
            // Assumes each list entry is a RangeItem with Calendar boundaries; both the prompt
            // defaults and the DateRanges entries feed this list.
            RangeItem option = (RangeItem) predefinedBox.getSelectedItem();
            Calendar customCal = (Calendar) option.getStart().getValue();

            // A boundary with seconds switches the display to formats that show seconds, and the
            // switch lasts for the rest of the panel's life.
            if (customCal.get(Calendar.SECOND) > 0) {
                activeFormat = shortFormat;
                activeShortFormat = longFormat;
            }

            fromDate = customCal.getTime();
            customCal = (Calendar) option.getEnd().getValue();

            if (customCal.get(Calendar.SECOND) > 0) {
                activeFormat = shortFormat;
                activeShortFormat = longFormat;
            }

            toDate = customCal.getTime();

            break;

        case 4:
            // Text that does not parse keeps the previous fromDate or toDate, so a typo leaves the
            // last valid value in place.
            if (!useCombos) {
                tempDate1 = parseDate(fromField.getText());

                if (tempDate1 != null) {
                    fromDate = tempDate1;
                }

                tempDate2 = parseDate(toField.getText());

                if (tempDate2 != null) {
                    toDate = tempDate2;
                }
            } else {
                // The editor item is handled as a String to parse or, otherwise, as a TypedValue
                // whose Calendar is used without parsing.
                Object comboEntry = fromCombo.getEditor().getItem();

                if (comboEntry instanceof String) {
                    tempString = (String) comboEntry;

                    tempDate1 = parseDate(tempString);

                    if (tempDate1 != null) {
                        fromDate = tempDate1;
                    }
                } else {
                    tempValue = (TypedValue) comboEntry;
                    customCal = (Calendar) tempValue.getValue();

                    // No parsing needed, the entry already holds a Calendar
                    fromDate = customCal.getTime();

                    if (customCal.get(Calendar.SECOND) > 0) {
                        activeFormat = shortFormat;
                        activeShortFormat = longFormat;
                    }
                }

                comboEntry = toCombo.getEditor().getItem();

                if (comboEntry instanceof String) {
                    tempString = (String) comboEntry;
                    tempDate2 = parseDate(tempString);

                    if (tempDate2 != null) {
                        toDate = tempDate2;
                    }
                } else {
                    tempValue = (TypedValue) comboEntry;

                    customCal = (Calendar) tempValue.getValue();
                    toDate = customCal.getTime();

                    if (customCal.get(Calendar.SECOND) > 0) {
                        activeFormat = shortFormat;
                        activeShortFormat = longFormat;
                    }
                }
            }

            break;
        }

        // Restores the time saved on entry, undoing both the time-of-day reset and the year and
        // day changes above.
        calendar.setTimeInMillis(oldTime);
    }

    /**
     * parseDate: Parses the input with the active format. On failure the
     * medium format is tried the first time (and becomes active if it
     * matches), later the short format. If no valid date is parsed, null is
     * returned.
     */
    private Date parseDate(String input) {
        Date returnVal = null;

        try {
            // DateFormat.parse(String) needs only a leading part of the text to match. Being
            // lenient by default, it rolls out-of-range fields over, e.g. 30 February becomes 2
            // March in a non-leap year.
            returnVal = activeFormat.parse(input);
        } catch (ParseException exc1) {
            try {
                // firstParse is cleared only when shortFormat succeeds, because a failing parse
                // jumps to the catch first. So shortFormat is retried on each failure until it
                // matches once, and fullFormat is the fallback after that.
                if (firstParse) {
                    returnVal = shortFormat.parse(input);
                    firstParse = false;
                    // Once shortFormat accepts the text, it becomes active, so the field is
                    // written back in the style the user typed.
                    activeFormat = shortFormat;
                    activeShortFormat = longFormat;
                } else {
                    returnVal = fullFormat.parse(input);
                }
            } catch (ParseException exc2) {
                // not a valid date, returnVal stays null
            }
        }

        return returnVal;
    }

    /**
     * populateWeeks: refill the weekBox with the weeks of the given year,
     * keeping the selected week where possible.
     */
    private void populateWeeks(int year) {
        // Without suppression, the model swap and selection below would fire item events that call
        // computeRangeFromMode, which calls this method again.
        DateEventHandler.setSuppressed(eventHandler, true);

        try {
            int temp = weekBox.getSelectedIndex();
            boolean popupVisible = weekBox.isPopupVisible();

            weekBox.setModel(new DefaultComboBoxModel(DateRanges.getWeeksInYear(year)));
            // Keeps the previous week index, clamped to the new list: with index 52 selected in a
            // year of 52 weeks, min(52, 51) = 51 picks the last week. An index of -1 (nothing
            // selected) stays -1.
            weekBox.setSelectedIndex(Math.min(temp, weekBox.getItemCount() - 1));
            // The popup state captured before the model swap is set again afterwards, so an open
            // week list stays open across the rebuild.
            weekBox.setPopupVisible(popupVisible);
            weekBox.repaint();
        } finally {
            DateEventHandler.setSuppressed(eventHandler, false);
        }
    }

    /**
     * Gets the value currently in the yearBox.
     */
    private int currentYear() {
        int returnVal = -1;
        // The editor item is read instead of the selected item, so a year still being typed
        // counts; it may be an Integer from the list or a String.
        Object entry = yearBox.getEditor().getItem();

        if (entry instanceof Integer) {
            returnVal = ((Integer) entry).intValue();

            // Zero and negative years are treated like unreadable text.
            if (returnVal < 1) {
                returnVal = -1;
            }
        } else if (entry instanceof String) {
            try {
                returnVal = Integer.valueOf((String) entry).intValue();

                if (returnVal < 1) {
                    returnVal = -1;
                }
            } catch (NumberFormatException exc) {
            }
        }

        // Falls back to the year of fromDate and writes it into yearBox, e.g. "abc" with fromDate
        // in May 2023 gives 2023. This path needs fromDate to be set.
        if (returnVal == -1) {
            long origTime = calendar.getTimeInMillis();

            calendar.setTime(fromDate);
            returnVal = calendar.get(Calendar.YEAR);
            yearBox.setSelectedItem(new Integer(returnVal));
            calendar.setTimeInMillis(origTime);
        }

        return returnVal;
    }

    /**
     * pickDate: pick a date from the DateWindow calendar chooser
     */
    private Date pickDate(TypedValue currentDate, JButton parent) {
        // The calendar only turns the current boundary into a Date for DateWindow, and its time is
        // restored before returning.
        long origTime = calendar.getTimeInMillis();
        Calendar tempDate = (Calendar) currentDate.getValue();
        calendar.setTime(tempDate.getTime());

        // The chooser opens at the button's screen position, just below its bottom edge. Both
        // flags passed depend only on the prompt type.
        DateWindow chooser = new DateWindow(dialog, parent.getLocationOnScreen().x,
                parent.getLocationOnScreen().y + parent.getHeight(), calendar.getTime(), (type != 10),
                type == 15);
        // A null result means no date was chosen, and the caller then keeps the old boundary.
        Date newDate = chooser.getSelected();

        calendar.setTimeInMillis(origTime);

        return newDate;
    }

    /**
     * Sets the existing from and to date values to be those from the given
     * RangeItem
     */
    private void setFromRange(RangeItem oldRange) {
        // Without a chosen value, fromDate and toDate stay null here and are filled by
        // refreshDates.
        if (oldRange == null) {
            return; // Nothing to do here
        }

        // Set up calendars with these dates:
        Calendar fromCal = Calendar.getInstance();
        // Copies are used, so the one-day probes below do not change the RangeItem in promptData.
        Calendar toCal = Calendar.getInstance();

        fromCal.setTime(((Calendar) oldRange.getStart().getValue()).getTime());
        toCal.setTime(((Calendar) oldRange.getEnd().getValue()).getTime());

        // The dates are set before the special cases, so the event handling that the radio clicks
        // trigger has values to format and a fromDate to fall back on for the year.
        fromDate = fromCal.getTime();
        toDate = toCal.getTime();

        // Check for a few special cases: a range covering exactly one
        // month, quarter or week selects the matching radio.
        int fromDay = fromCal.get(Calendar.DAY_OF_MONTH);
        int fromDayofWeek = fromCal.get(Calendar.DAY_OF_WEEK);
        int fromWeek = fromCal.get(Calendar.WEEK_OF_YEAR);
        int fromMonth = fromCal.get(Calendar.MONTH);
        int fromYear = fromCal.get(Calendar.YEAR);
        // The end's week, month and year are read before toCal is shifted, so the checks compare
        // against the original end.
        int toWeek = toCal.get(Calendar.WEEK_OF_YEAR);
        int toMonth = toCal.get(Calendar.MONTH);
        int toYear = toCal.get(Calendar.YEAR);

        // Whole month: starts on day 1, and the day after the end is day 1, with both ends in the
        // same month and year. Example: 1 to 29 February 2024; the next day is 1 March, so the
        // month radio and index 1 are selected.
        if (fromDay == 1) {
            toCal.add(Calendar.DAY_OF_MONTH, 1);

            if (toCal.get(Calendar.DAY_OF_MONTH) == 1 && fromMonth == toMonth && fromYear == toYear) {
                // The radio is clicked before the boxes are set, so its action switches the mode
                // first; the item events from setting month and then year recompute the range in
                // month mode.
                monthRadio.doClick();
                monthBox.setSelectedIndex(fromMonth);
                yearBox.setSelectedItem(new Integer(fromYear));

                return;
            }

            // Undoes the one-day probe so the next check starts from the original end.
            toCal.add(Calendar.DAY_OF_MONTH, -1);
        }

        // Whole quarter: starts on 1 January, April, July or October and ends on the last day of
        // the month two later. Example: 1 April to 30 June gives fromMonth 3, toMonth 5 and
        // quarter index 1. A single month matches above and returns before this.
        if (fromDay == 1 && (fromMonth % 3 == 0)) {
            toCal.add(Calendar.DAY_OF_MONTH, 1);

            if (toCal.get(Calendar.DAY_OF_MONTH) == 1 && fromMonth + 2 == toMonth && fromYear == toYear) {
                int quarter = fromMonth / 3;

                quarterRadio.doClick();
                quarterBox.setSelectedIndex(quarter);
                yearBox.setSelectedItem(new Integer(fromYear));

                return;
            }

            toCal.add(Calendar.DAY_OF_MONTH, -1);
        }

        // Whole week: starts on the locale's first weekday, the day after the end is again a first
        // weekday, and both ends share a WEEK_OF_YEAR, which makes the range exactly that week.
        // The day six before the end is then compared with the start's year.
        if (fromDayofWeek == fromCal.getFirstDayOfWeek()) {
            toCal.add(Calendar.DAY_OF_MONTH, 1);

            if (toCal.get(Calendar.DAY_OF_WEEK) == fromCal.getFirstDayOfWeek() && fromWeek == toWeek) {
                toCal.add(Calendar.DAY_OF_MONTH, -7);

                if (toCal.get(Calendar.YEAR) == fromYear) {
                    toCal.add(Calendar.DAY_OF_MONTH, 3);

                    int targetWeek = fromWeek;

                    calWeekRadio.doClick();
                    // The weekBox index is the week number minus one, matching
                    // computeRangeFromMode.
                    weekBox.setSelectedIndex(targetWeek - 1);
                    yearBox.setSelectedItem(new Integer(fromYear));

                    return;
                }
            }

            // Restores the end after the week probe.
            toCal.add(Calendar.DAY_OF_MONTH, -1);
        }
    }

    /**
     * Returns the current prompt result entered by the user.
     */
    public final RangeItem call() throws Exception {
        // Builds the result from fromDate and toDate as they stand, without recomputing them;
        // validateInput recomputes them before calling this.
        return DateRanges.createDateRange("", fromDate, toDate, type);
    }

    /**
     * Returns null if ranges look OK, and an error message if not.
     */
    private String validateRange() {
        String returnVal;

        // The start must be strictly before the end, so equal dates get the upperMustBeHigher
        // message. Both dates must be set here.
        if (fromDate.before(toDate)) {
            Calendar tempCal = Calendar.getInstance();

            tempCal.setTime(fromDate);

            // Each end is wrapped in a TypedValue of the prompt type and checked against the
            // prompt's limits. The first failing end yields the limits message followed by the
            // prompt's range description.
            if (promptData.isValueValid(new TypedValue(tempCal, "", type))) {
                Calendar tempCal2 = Calendar.getInstance();

                tempCal2.setTime(toDate);

                if (promptData.isValueValid(new TypedValue(tempCal2, "", type))) {
                    returnVal = null;
                } else {
                    returnVal = Messages.getString("prompt.isnt_within_limits") + promptData.getRangeDescription();
                }
            } else {
                returnVal = Messages.getString("prompt.isnt_within_limits") + promptData.getRangeDescription();
            }
        } else {
            returnVal = Messages.getString("prompt.upperMustBeHigher");
        }

        return returnVal;
    }

    /**
     * Validates user input, returning null if valid; otherwise returns an error
     * message.
     */
    public final String validateInput() {
        // Recomputes first, which picks up text typed into a from/to field even when no focus
        // change has applied it yet.
        computeRangeFromMode();

        String returnVal = validateRange();

        if (returnVal == null) {
            try {
                // Only a range that passed validation is stored as the chosen value. An exception
                // while building it is returned as its toString text, and chosenValue keeps its
                // previous value.
                promptData.chosenValue = call();
            } catch (Exception exc) {
                returnVal = exc.toString();
            }
        }

        return returnVal;
    }

    /**
     * The panel itself is the prompt's component.
     */
    public final JPanel getPanel() {
        return this;
    }

    /**
     * One listener for all widgets of the panel. Only itemStateChanged checks suppressEvents, so
     * action and focus events recompute even while suppression is on.
     */
    private final class DateEventHandler implements ItemListener, ActionListener, MouseListener, FocusListener {
        private boolean suppressEvents;
        private final DatePromptPanel owner;

        DateEventHandler() {
            // The enclosing panel, passed to the static forwarding methods below.
            owner = DatePromptPanel.this;
            suppressEvents = false;
        }

        /**
         * JComboBox fires an item event for the deselected item and another for the newly selected
         * one, so one change normally recomputes twice.
         */
        public final void itemStateChanged(ItemEvent e) {
            if (!suppressEvents) {
                refreshRangeStatic(owner);
                updateFieldsStatic(owner);
            }
        }

        public final void actionPerformed(ActionEvent e) {
            Object source = e.getSource();

            // A radio change updates the enabled widgets, moves the year panel for the three
            // year-based modes, and recomputes the range in the new mode.
            if (source == DatePromptPanel.getCalWeekRadio(owner) || source == getCustomRadio(owner)
                    || source == getMonthRadio(owner) || source == getPredefinedRadio(owner)
                    || source == getQuarterRadio(owner)) {
                updateEnabledStatic(owner);

                if (source == DatePromptPanel.getCalWeekRadio(owner) || source == getMonthRadio(owner)
                        || source == getQuarterRadio(owner)) {
                    updateLayoutStatic(owner);
                }

                refreshRangeStatic(owner);
            } else if (source == DatePromptPanel.getFromButton(owner)) {
                TypedValue currentDate = null;

                try {
                    // The chooser opens on the current start; if building the range throws, it
                    // opens on the current time instead.
                    currentDate = owner.call().getStart();
                } catch (Exception exc) {
                    currentDate = new TypedValue(Calendar.getInstance(), "", getType(owner));
                }

                Date newDate = pickDateStatic(owner, currentDate, DatePromptPanel.getFromButton(owner));

                if (newDate != null) {
                    // The picked date is stored unchanged and written into the field by
                    // updateFields below; the next recompute parses it again from that text.
                    setFromDateStatic(owner, newDate);
                }
            } else if (source == DatePromptPanel.getToButton(owner)) {
                TypedValue currentDate = null;

                try {
                    // Same as for the start, using the current end.
                    currentDate = owner.call().getEnd();
                } catch (Exception exc) {
                    currentDate = new TypedValue(Calendar.getInstance(), "", getType(owner));
                }

                Date newDate = pickDateStatic(owner, currentDate, DatePromptPanel.getToButton(owner));

                if (newDate != null) {
                    setToDateStatic(owner, newDate);
                }
            }

            // Runs after every action, radio changes included, so the fields show the range just
            // computed or picked.
            updateFieldsStatic(owner);
        }

        // Mouse Listener methods: used to forward mouse events on the from/to
        // label panel to the customRadio button (in particular, this captures hover events)
        public final void mouseEntered(MouseEvent e) {
            // A copy of the event is dispatched to customRadio at its point (0,0), keeping the
            // event type, time, modifiers and click count; the repaint shows the radio's resulting
            // state.
            getCustomRadio(owner).dispatchEvent(new MouseEvent(getCustomRadio(owner), e.getID(),
                    e.getWhen(), e.getModifiers(), 0, 0, e.getClickCount(), e.isPopupTrigger()));
            getCustomRadio(owner).repaint();
        }

        public final void mouseExited(MouseEvent e) {
            getCustomRadio(owner).dispatchEvent(new MouseEvent(getCustomRadio(owner), e.getID(),
                    e.getWhen(), e.getModifiers(), 0, 0, e.getClickCount(), e.isPopupTrigger()));
            getCustomRadio(owner).repaint();
        }

        public final void mouseClicked(MouseEvent e) {
            getCustomRadio(owner).dispatchEvent(new MouseEvent(getCustomRadio(owner), e.getID(),
                    e.getWhen(), e.getModifiers(), 0, 0, e.getClickCount(), e.isPopupTrigger()));
            getCustomRadio(owner).repaint();
        }

        public final void mousePressed(MouseEvent e) {
            getCustomRadio(owner).dispatchEvent(new MouseEvent(getCustomRadio(owner), e.getID(),
                    e.getWhen(), e.getModifiers(), 0, 0, e.getClickCount(), e.isPopupTrigger()));
            getCustomRadio(owner).repaint();
        }

        /**
         * Together with mousePressed, this forwards a full press-and-release on the labels to
         * customRadio.
         */
        public final void mouseReleased(MouseEvent e) {
            getCustomRadio(owner).dispatchEvent(new MouseEvent(getCustomRadio(owner), e.getID(),
                    e.getWhen(), e.getModifiers(), 0, 0, e.getClickCount(), e.isPopupTrigger()));
            getCustomRadio(owner).repaint();
        }

        public final void focusGained(FocusEvent e) {
        }

        /**
         * Leaving a text field or combo editor applies its text: the range is recomputed and the
         * text reformatted, or set back to the last valid date when it did not parse.
         */
        public final void focusLost(FocusEvent e) {
            refreshRangeStatic(owner);
            updateFieldsStatic(owner);
        }

        /**
         * Sets the flag and returns the new value, which callers ignore. Nested suppressing calls
         * end suppression at the innermost finally, since the flag is a boolean rather than a
         * counter.
         */
        static boolean setSuppressed(DateEventHandler dateEvent, boolean flag) {
            return dateEvent.suppressEvents = flag;
        }
    }

    /**
     * These static methods give DateEventHandler access to the panel's private members through an
     * explicit panel argument.
     */
    static void refreshRangeStatic(DatePromptPanel ui) {
        ui.computeRangeFromMode();
    }

    static void updateFieldsStatic(DatePromptPanel ui) {
        ui.updateFields();
    }

    static JRadioButton getCalWeekRadio(DatePromptPanel ui) {
        return ui.calWeekRadio;
    }

    static JRadioButton getCustomRadio(DatePromptPanel ui) {
        return ui.customRadio;
    }

    static JRadioButton getMonthRadio(DatePromptPanel ui) {
        return ui.monthRadio;
    }

    static JRadioButton getPredefinedRadio(DatePromptPanel ui) {
        return ui.predefinedRadio;
    }

    static JRadioButton getQuarterRadio(DatePromptPanel ui) {
        return ui.quarterRadio;
    }

    static void updateEnabledStatic(DatePromptPanel ui) {
        ui.updateEnabledState();
    }

    static void updateLayoutStatic(DatePromptPanel ui) {
        ui.updateYearPanel();
    }

    static JButton getFromButton(DatePromptPanel ui) {
        return ui.fromButton;
    }

    static int getType(DatePromptPanel ui) {
        return ui.type;
    }

    static Date pickDateStatic(DatePromptPanel ui, TypedValue currentDate, JButton parent) {
        return ui.pickDate(currentDate, parent);
    }

    /**
     * Assigns fromDate directly, with no parsing or validation, and returns the assigned date.
     */
    static Date setFromDateStatic(DatePromptPanel ui, Date newDate) {
        return ui.fromDate = newDate;
    }

    static JButton getToButton(DatePromptPanel ui) {
        return ui.toButton;
    }

    /**
     * Assigns toDate directly, like setFromDateStatic does for fromDate.
     */
    static Date setToDateStatic(DatePromptPanel ui, Date newDate) {
        return ui.toDate = newDate;
    }
}
