/*
 * Fills the prompt panel's input, set up with setEditable2(false) in the constructor, with boolean
 * choices. addPromptItems keeps at most one true and one false item, preselects the first item,
 * and may add the missing boolean.
 */
package com.inet.viewer;

import java.util.Vector;

import javax.swing.JDialog;

/**
 * A gui to select a boolean prompt value.
 */
public final class PromptDialog extends PromptPanel {
	/**
	 * Constructs a new prompt dialog.
	 * 
	 * @param parent the parent dialog
	 * @param pd the prompt data
	 */
	public PromptDialog(JDialog parent, PromptData pd) {
		super(parent, pd);
		input.setEditable2(false);
	}

	final void addPromptItems(Vector items) {

		boolean containsTrue = false;
		boolean containsFalse = false;

		for (int i = 0; i < items.size(); i++) {

			// A RangeItem contributes only its start value; any other item must be a TypedValue or
			// the cast fails.
			TypedValue value = items.get(i) instanceof RangeItem?((RangeItem)items.get(i)).getStart():(TypedValue)items.get(i);
			
			if (value.getValue() != null) {
				// The two flags drop duplicates: items true, true, false yield two choices, true
				// then false. Non-null values must be Boolean.
				if (((Boolean)value.getValue()).booleanValue() && !containsTrue) {
					containsTrue = true;
					
					input.addChoice(value);
				}
				if (!((Boolean)value.getValue()).booleanValue() && !containsFalse) {
					containsFalse = true;
					
					input.addChoice(value);
				}
			}
			
			if(items.size() > 0){
				value = items.get(0) instanceof RangeItem?((RangeItem)items.get(0)).getStart():(TypedValue)items.get(0);
				input.setValue(value);
			}
		}
		
		// When nulls are allowed, both booleans are offered even if the items lacked one; added
		// values get an empty label.
		if (!containsFalse && promptData.allowNull) {
			input.addChoice(new TypedValue(Boolean.FALSE, "", 8));
		}
		if (!containsTrue && promptData.allowNull) {
			input.addChoice(new TypedValue(Boolean.TRUE, "", 8));
		}

	}
}
