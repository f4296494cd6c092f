/*
 * Lets the user enter a range as a lower and an upper limit field, each with an include checkbox,
 * plus a combo box of preset ranges taken from the prompt data's default values. The constructor
 * fills the fields from the chosen value or the first preset range, then builds the grid and hooks
 * the listeners. Picking a preset copies its limits and flags into the fields, and any edit to a
 * field or checkbox replaces the combo's shown text with a summary of the input. validateInput
 * builds a RangeItem through call, checks both limits and the range, and stores it as the chosen
 * value only on success.
 */
package com.inet.viewer;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * JPanel with the input components for a range prompt.
 * 
 * <br/>
 */
public final class RangePromptPanel extends JPanel implements ThrowingSupplier,
PromptComponent {
    
    /** Store the Data. */
    private PromptData data;
    
    /** Field for start Value. */
    private PromptPanel startField;
    /** Field with endValue. */
    private PromptPanel endField;
    
    /** Include beginning or not. */
    private JCheckBox startInclusiveBox = new JCheckBox(Messages.getString("prompt.include_value"));
    /** Include end or not. */
    private JCheckBox endInclusiveBox = new JCheckBox(Messages.getString("prompt.include_value"));
    /** Combobox with presets. */
    private JComboBox presetCombo;
    
    /** listener. */
    private ItemListener presetListener;

    /**
     * Creates the panel for a range prompt.
     * @param d 
     *            dialog
     * @param data 
     *            prompt data
     */
    public RangePromptPanel(final JDialog d, final PromptData data) {
        // The combo box must exist first, because the value loading below, buildLayout and
        // updatePresetText all use it; both fields are built from the same prompt data.
        this.data = data;
        this.buildPresetCombo(this.data.defaultValues);
        this.startField = WindowUtil.createPromptByType(d, this.data);
        this.endField = WindowUtil.createPromptByType(d, this.data);
        
        // Set Tooltips
        this.startField.input.setToolTipText(Messages.getString("prompt.enter_lower_limit"));
        this.endField.input.setToolTipText(Messages.getString("prompt.enter_upper_limit"));
        this.startInclusiveBox.setToolTipText(Messages.getString("prompt.include_limit"));
        this.endInclusiveBox.setToolTipText(Messages.getString("prompt.include_limit"));
        
        // Init checkboxes and load default value
        this.startInclusiveBox.setSelected(true);
        this.endInclusiveBox.setSelected(true);
        // No item listener is registered yet, so setting the fields and the combo selection here
        // triggers no preset handling.
        RangeItem i = null;
        
        // Check data for existing values
        if (this.data.chosenValue != null && this.data.chosenValue instanceof RangeItem) {
            i = (RangeItem) this.data.chosenValue;
            this.startInclusiveBox.setSelected(i.isStartInclusive());
            this.endInclusiveBox.setSelected(i.isEndInclusive());
            this.startField.input.setValue(i.getStart());
            this.endField.input.setValue(i.getEnd());
            this.presetCombo.setEditable(true);
            this.presetCombo.setSelectedItem(i);
            this.presetCombo.setEditable(false);
        } else if (this.data.defaultValues != null && this.data.defaultValues.size() > 0) {
            // create default range
            for (Iterator it = this.data.defaultValues.iterator(); it.hasNext();) {
                PromptValue obj = (PromptValue) it.next();
                if (obj instanceof RangeItem) {
                    i = (RangeItem) obj;
                    this.startInclusiveBox.setSelected(i.isStartInclusive());
                    this.endInclusiveBox.setSelected(i.isEndInclusive());
                    this.startField.input.setValue(i.getStart());
                    this.endField.input.setValue(i.getEnd());
                    this.presetCombo.setSelectedItem(i);
                    this.presetCombo.setEditable(false);
                    break;
                }
            }
        }
        // Baue Panel
        this.buildLayout();
        // Runs last so the combo shows the summary text of the loaded values rather than a preset
        // object.
        updatePresetText();
    }

    /**
     * Sucht nach Range Objekten im key vec. nur diese
     * sollen hier angezeigt werden.
     * @param key 
     */
    private void buildPresetCombo(final Vector key) {
        // key must not be null, since isEmpty is called on it. With no RangeItem entries, an empty
        // hidden combo is still created, so later code never needs a null check.
        final Vector ranges = new Vector();
        boolean empty = true;
        
        if (!key.isEmpty()) {
            for (final Iterator it = key.iterator(); it.hasNext();) {
                final PromptValue obj = (PromptValue) it.next();
                if (obj instanceof RangeItem) {
                    ranges.add(obj);
                    empty = false;
                }
            }
        }
        
        if (empty) {
            this.presetCombo = new JComboBox();
            this.presetCombo.setVisible(false);
        } else {
            this.presetCombo = new JComboBox(ranges);
        }
    }
    
    /**
     * Builds the layout and registers the listeners.
     */
    private void buildLayout() {
        // Register new item listener
        presetListener = new ItemListener() {
            public void itemStateChanged(final ItemEvent e) {
                // Only SELECTED is handled, so the DESELECTED event for a previous summary string
                // is never cast; list entries are all RangeItems.
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    final RangeItem i = (RangeItem) e.getItem();
                    startField.input.setValue(i.getStart());
                    endField.input.setValue(i.getEnd());
                    startInclusiveBox.setSelected(i.isStartInclusive());
                    endInclusiveBox.setSelected(i.isEndInclusive());
                }
            }
        };
        // hook event listener
        this.presetCombo.addItemListener(presetListener);
        // create labels
        this.setLayout(new GridBagLayout());
        // Rows 0 and 1 hold label, field and include box for the lower and upper limit; only
        // column 1 has weight 1.0, so the fields take all extra width. Row 2 holds the combo
        // across all three columns.
        final JLabel l = new JLabel(Messages.getString("prompt.from") + ": ");
        final JLabel u = new JLabel(Messages.getString("prompt.to") + ": ");
        // hook components
        this.add(l, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 0), 0, 0));
        this.add(startField, new GridBagConstraints(1, 0, 1, 1, 1.0, 0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
        this.add(startInclusiveBox, new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE, new Insets(0, 0, 5, 0), 0, 0));
        this.add(u, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 0), 0, 0));
        this.add(endField, new GridBagConstraints(1, 1, 1, 1, 1.0, 0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
        this.add(endInclusiveBox, new GridBagConstraints(2, 1, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE, new Insets(0, 0, 5, 0), 0, 0));
        
        // register event listeners
        this.startField.addDocumentListener(new DocumentListener() {
            // Attribute changes are ignored; inserts and removals both refresh the summary, so it
            // follows every keystroke.
            public void changedUpdate(final DocumentEvent e) {
                // ignore attributes
            }
            /**
             * Create new preset on insert in text.
             * @param e
             */
            public void insertUpdate(final DocumentEvent e) {
                updatePresetText();
            }

            /**
             * Create new preset on removal in text.
             * @param e
             */
            public void removeUpdate(final DocumentEvent e) {
                updatePresetText();
            }
            
        });
        
        this.endField.addDocumentListener(new DocumentListener() {
            public void changedUpdate(final DocumentEvent e) {
                // ignore attributes
            }
            /**
             * Create new preset on insert in text.
             * @param e
             */
            public void insertUpdate(final DocumentEvent e) {
                updatePresetText();
            }

            /**
             * Create new preset on removal in text.
             * @param e
             */
            public void removeUpdate(final DocumentEvent e) {
                updatePresetText();
            }
            
        });
        
        // The include boxes control the summary's underscores, so toggling either one refreshes
        // it.
        this.endInclusiveBox.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent ev) {
                updatePresetText();
            }
        });
        this.startInclusiveBox.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent ev) {
                updatePresetText();
            }
        });
        if (this.presetCombo != null) {
            this.add(this.presetCombo, new GridBagConstraints(0, 2, 3, 1, 1.0, 0, GridBagConstraints.NORTH,
                    GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        }
    }

    /**
     * Creates a new range Object out of the input.
     * @return new range 
     */
    public final RangeItem call() throws Exception {
        // Exceptions from reading either field propagate; validateInput turns them into its
        // message. The range's kind comes from the start value only.
        final TypedValue start = this.startField.getValue();
        final TypedValue end = this.endField.getValue();
        return new RangeItem(start, end, 
        		this.startInclusiveBox.isSelected(), this.endInclusiveBox.isSelected(), start.getKind());
    }
    
    private String formatValue() {
        try {
        	final TypedValue start = this.startField.getValue();
        	final TypedValue end = this.endField.getValue();
        	// The prompt type is reduced modulo 128 before the range check; validateInput treats
        	// any non-null result, including an exception message, as an error.
        	int type = this.data.getType() % 128;
        	return ViewerUtils.validateRange(start.getValue(), end.getValue(), type);
        } catch (Exception e) {
            return e.getMessage();
        }
    }
    
    public final String validateInput() {
        try {
            // call runs first, so an unreadable field returns its exception message before any
            // limit check. The range check is computed next but reported only after both limit
            // checks pass, so a start violation, then an end violation, takes precedence.
            final RangeItem itm = this.call();
            final String c_format = this.formatValue();
            
            // Fehlermeldung, wenn ein Wert nicht im erlaubten Bereich liegt.
            if (!this.data.isValueValid(this.startField.getValue())) {
                return Messages.getString("prompt.isnt_within_limits") + this.data.getRangeDescription();
            }
            if (!this.data.isValueValid(this.endField.getValue())) {
                return Messages.getString("prompt.isnt_within_limits") + this.data.getRangeDescription();
            }
            
            if (c_format != null) {
                return c_format;
            }
            
            // The chosen value changes only when every check passes; a null return means no error.
            this.data.chosenValue = itm;
            return null;
        } catch (Exception e) {
            return e.getMessage();
        }
    }
    
    /**
     * Update the info on the presets choiceitem. Add the parameters of range
     * into the choicemenu.
     */
    final void updatePresetText() {
        String text = "";
        // Builds "start to end" with an underscore on the side of each excluded limit: start "1",
        // end "10", start excluded, end included gives "1 _to 10"; both excluded gives "1 _to_
        // 10".
        text = this.startField.getInputText() + " ";
        if (!this.startInclusiveBox.isSelected()) {
            text += "_";
        }
        text += "to";
        if (!this.endInclusiveBox.isSelected()) {
            text += "_";
        }
        text += " ";
        text += this.endField.getInputText();

        // The listener is detached while the String is selected, because its cast to RangeItem
        // would fail on it and it must not copy values back into the fields. Editable mode lets
        // the combo accept a value not in its list, and is switched off again so the user can only
        // pick presets.
        this.presetCombo.removeItemListener(presetListener);
        this.presetCombo.setEditable(true);
        this.presetCombo.setSelectedItem(text);
        this.presetCombo.setEditable(false);
        this.presetCombo.addItemListener(presetListener);
    }

    /** 
     * @return this
     */
    public final JPanel getPanel() {
        return this;
    }
}
