/*
 * Builds an editor for a prompt that takes several values: an input area on top, a "Values:"
 * header with a remove button, and a scrolling list. The starting list comes from
 * promptData.chosenValue, and each add button validates the entered value against the prompt's
 * limits before appending it. validateInput checks every listed value and, only when all pass,
 * writes them back into promptData.chosenValue as one ListNode. Every add or remove builds a new
 * list model and swaps it in rather than editing the old one.
 */
package com.inet.viewer;

import com.inet.viewer.widgets.TitledSeparator;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A multi value selector for prompt values.
 */
public final class PromptValuePanel extends JPanel implements PromptComponent {
    private PromptData promptData;
    private JList valueList = new JList();
    private JScrollPane scrollPane = new JScrollPane(valueList);
    private JButton removeButton;
    private JButton addSingleButton;
    private JButton addRangeButton;
    /**
     * Null unless the prompt is discrete; addSingleButton, the only route to addSingleValue, is
     * placed only in that case.
     */
    private PromptPanel discreteField;
    /**
     * Holds the RangePromptPanel when the prompt is a range; its call() yields the RangeItem and
     * may throw, which addRangeValue reports in a dialog.
     */
    private ThrowingSupplier rangeField;
    private JPanel inputPanel = new JPanel();
    /**
     * Enabled only while a list row is selected, see the selection listener below.
     */
    private ViewerAction removeAction = new ViewerAction("prompt.remove_value",
            "delete.gif") {
        public final void actionPerformed(ActionEvent actionEvent) {
            removeSelectedValue();
        }
    };

    /**
	 * Creates the panel for the given prompt.
	 * 
	 * @param dialog JDialog
	 * @param promptData PromptData
	 */
    public PromptValuePanel(JDialog dialog, PromptData promptData) {
        // The list sizes its cells from this string instead of measuring each element.
        valueList.setPrototypeCellValue("Blablablabalbalbalbalbalbalbalbalbla");
        this.promptData = promptData;
        this.setLayout(new GridBagLayout());
        ViewerAction act = new ViewerAction("prompt.add_single_value",
                "next.gif") {
            public final void actionPerformed(ActionEvent actionEvent) {
                addSingleValue();
            }
        };
        ViewerAction act2 = new ViewerAction("prompt.add_range_value",
                "next.gif") {
            public final void actionPerformed(ActionEvent actionEvent) {
                addRangeValue();
            }
        };
        removeButton = WindowUtil.createButton(removeAction);
        addSingleButton = WindowUtil.createButton(act);
        addRangeButton = WindowUtil.createButton(act2);
        inputPanel.setLayout(new GridBagLayout());
        // Grid rows: 0 for the discrete field, 1 for the separator, 2 for the range field; a
        // range-only prompt leaves rows 0 and 1 empty, and GridBagLayout gives them no height.
        if (promptData.isDiscrete()) {
            discreteField = WindowUtil.createPromptByType(dialog, promptData);
            inputPanel.add(discreteField, new GridBagConstraints(0,
                    0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                    GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 5), 0, 0));
            inputPanel.add(addSingleButton, new GridBagConstraints(1, 0, 1, 1,
                    0.0, 0.0, GridBagConstraints.CENTER,
                    GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            // The separator spans both columns and appears only when the prompt is both discrete
            // and range.
            if (promptData.isRange()) {
                TitledSeparator titledSeparator = new TitledSeparator();
                inputPanel.add(titledSeparator, new GridBagConstraints(0, 1, 2,
                        1, 1.0, 0.0, GridBagConstraints.CENTER,
                        GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
            }
        }
        if (promptData.isRange()) {
            rangeField = new RangePromptPanel(dialog, promptData);
            inputPanel.add((RangePromptPanel) rangeField, new GridBagConstraints(0, 2,
                    1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                    GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 5), 0, 0));
            // SOUTH anchor and a bottom inset of 3 line the button up with the bottom of the range
            // panel.
            inputPanel.add(addRangeButton, new GridBagConstraints(1, 2, 1, 1,
                    0.0, 0.0, GridBagConstraints.SOUTH,
                    GridBagConstraints.NONE, new Insets(0, 0, 3, 0), 0, 0));
        }
        // Starts disabled because the list starts with no selection.
        removeAction.setEnabled(false);
        valueList.addListSelectionListener(new ListSelectionListener() {
            public final void valueChanged(ListSelectionEvent listSelectionEvent) {
                removeAction.setEnabled(valueList.getSelectedIndex() >= 0);
            }
        });
        JPanel valueLabelPanel = new JPanel(new GridBagLayout());
        valueLabelPanel.add(new JLabel("Values:"), new GridBagConstraints(0, 0,
                1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        // Empty filler with weightx 1.0 pushes the remove button to the right edge.
        valueLabelPanel.add(new JPanel(), new GridBagConstraints(1, 0, 1, 1, 1.0,
                0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(0, 0, 0, 0), 0, 0));
        valueLabelPanel.add(removeButton, new GridBagConstraints(2, 0, 1, 1,
                0.0, 0.0, GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE,
                SwingPromptDialog.COMPONENT_INSETS, 0, 0));
        this.add(inputPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
                GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
                new Insets(0, 0, 10, 0), 0, 0));
        this.add(valueLabelPanel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                SwingPromptDialog.COMPONENT_INSETS, 0, 0));
        // The only component with weighty 1.0, so it takes all extra vertical space.
        this.add(scrollPane, new GridBagConstraints(0, 2, 1, 2, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(0, 0, 0, 0), 0, 0));
        DefaultListModel model = new DefaultListModel();
        // A ListNode contributes one row per element of the Vector its configureFormats returns,
        // e.g. three children give three rows; any other non-null value gives one row; null leaves
        // the list empty.
        PromptValue value = promptData.chosenValue;
        if (value instanceof ListNode) {
            Vector children = ((ListNode) value).configureFormats();
            Iterator it = children.iterator();
            while (it.hasNext())
                model.addElement(it.next());
        } else  if (value != null)
            model.addElement(value);
        valueList.setModel(model);
        this.repaint();
    }
    /**
     * Snapshot of the list in display order, as a new Vector.
     */
    private Vector currentValues() {
        Vector values = new Vector();
        int size = valueList.getModel().getSize();
        for (int i = 0; i < size; i++)
            values.add(valueList.getModel().getElementAt(i));
        return values;
    }
    /**
     * Check the listed values against the limits of the prompt and store them
     * as the chosen value.
     * 
     * @return an error message, or null if all values are valid.
     */
    public final String validateInput() {
        // Stops at the first value outside the limits and returns the message plus the range
        // description, leaving chosenValue unchanged; an empty list passes and stores an empty
        // ListNode.
        Vector values = currentValues();
        Iterator it = values.iterator();
        while (it.hasNext()) {
            PromptValue value = (PromptValue) it.next();
            if (!promptData.isValueValid(value)) {
                String errorMessage = Messages.getString("prompt.isnt_within_limits");
                return errorMessage + promptData.getRangeDescription();
            }
        }
        // The new ListNode has an empty description and the prompt's type.
        promptData.chosenValue = new ListNode(currentValues(), "",
                promptData.getType());
        return null;
    }
    /**
     * Get the panel that this class represents.
     * 
     * @return a reference to <code>this</code>.
     */
    public final JPanel getPanel() {
        return this;
    }
    /**
     * Remove the selected value from the internal list.
     */
    private void removeSelectedValue() {
        // -1 means nothing is selected, so there is nothing to remove.
        int removeAt = valueList.getSelectedIndex();
        if (removeAt == -1) {
            return;
        }
        // The new model copies every row except removeAt, keeping order.
        DefaultListModel model = new DefaultListModel();
        int size = valueList.getModel().getSize();
        for (int i = 0; i < size; i++) {
            if (i != removeAt) {
                model.addElement(valueList.getModel().getElementAt(i));
            }
        }
        // size changed, selected value decreases too
        if (model.getSize() <= removeAt)
            removeAt--;
        valueList.removeAll();
        valueList.setModel(model);
        // select the value at the removed position
        if (removeAt >= 0)
            valueList.setSelectedIndex(removeAt);
        valueList.repaint();
    }
    /**
     * Adds the value from the range prompt box.
     */
    private void addRangeValue() {
        try {
            // Any exception from here on, including from call(), ends in the error dialog with its
            // message.
            RangeItem rv = rangeField.call();
            // validateRange returns a message or null; the start and end are checked against each
            // other before the prompt's limits.
            String errorMessage = ViewerUtils.validateRange(rv.getStart()
                    .getValue(), rv.getEnd().getValue(), rv.getKind());
            if (errorMessage != null) {
                throw new Exception(errorMessage);
            }
            if (!promptData.isValueValid(rv)) {
                String message = Messages.getString("prompt.isnt_within_limits");
                // Message format: limits text, a line break, then min and max labels; labelOf
                // shows the "prompt.none" text for a missing limit.
                String reason = message
                        + "\n"
                        + Messages.getString("min") + ": "
                        + PromptValue.labelOf(promptData.minValue) + "  "
                        + Messages.getString("max") + ": " + PromptValue.labelOf(promptData.maxValue);
                throw new Exception(reason);
            }
            appendValue(rv);
        } catch (Exception e) {
            JOptionPane
                    .showMessageDialog(this, e.getMessage(), Messages
                            .getString("prompt.invalid_value"),
                            JOptionPane.ERROR_MESSAGE);
        }
    }
    /**
     * Adds the user's single selected value.
     */
    private void addSingleValue() {
        try {
            // Same limit check and message as addRangeValue, but for one typed value.
            TypedValue sv = discreteField.getValue();
            if (!promptData.isValueValid(sv)) {
                String message = Messages.getString("prompt.isnt_within_limits");
                String reason = message
                        + "\n"
                        + Messages.getString("min") + ": "
                        + PromptValue.labelOf(promptData.minValue) + "  "
                        + Messages.getString("max") + ": "
                        + PromptValue.labelOf(promptData.maxValue);
                throw new Exception(reason);
            }
            appendValue(sv);
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(this, ex.getMessage(), Messages
                    .getString("prompt.invalid_value"),
                    JOptionPane.ERROR_MESSAGE);
        }
    }
    /**
     * Add a new value at the end of the value list.
     */
    private void appendValue(Object value) {
        // No comparison with existing rows, so the same value can be listed twice; the new value
        // always goes last.
        DefaultListModel model = new DefaultListModel();
        int size = valueList.getModel().getSize();
        for (int i = 0; i < size; i++)
            model.addElement(valueList.getModel().getElementAt(i));
        model.addElement(value);
        valueList.removeAll();
        valueList.setModel(model);
        valueList.repaint();
    }
}
