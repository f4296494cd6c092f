package com.inet.viewer;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/**
 * Basic Prompt Panel.
 */
public class PromptPanel extends JPanel implements PromptComponent {

	protected PromptData promptData;
	protected PromptField input;

	/**
	 * Constructor for PromptPanel
	 * 
	 * @param frame
	 *            the dialog that shows the prompt
	 * @param promptData
	 *            prompt data
	 */
	public PromptPanel(JDialog frame, PromptData promptData) {
		this.promptData = promptData;
		// Hides the prompt popup whenever the dialog moves.
		frame.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentMoved(ComponentEvent e) {
				input.hidePrompt();
			}

		});
		buildLayout();
	}

	void buildLayout() {
		setLayout(new GridBagLayout());

		// Choices are offered when default values exist or the type is 8. A label of "password" in
		// any case masks the input.
		boolean supportsChoices = (promptData.defaultValues != null && promptData.defaultValues.size() > 0)
				|| promptData.type == 8;
		input = new PromptField(supportsChoices, promptData.label.equalsIgnoreCase("password"), promptData
				.getType());
		if (promptData.defaultValues != null) {
			addPromptItems(promptData.defaultValues);
		}

		setBorder(new EmptyBorder(0, 0, 0, 0));

		input.setColumns2(15);
		input.setToolTipText(Messages.getString("prompt.enter_prompt"));
		add(input, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

		if (promptData.chosenValue != null && promptData.chosenValue instanceof TypedValue) {
			input.setValue((TypedValue) promptData.chosenValue);
		}

		// Only set editable if allowed
		if (promptData.allowNull) {
			input.setEditable2(true);
		}
		else {
			input.setEditable2(false);
		}

		input.getTextField().setFocusable(true);
		input.getTextField().requestFocusInWindow();

		// Runs after layout: sets the caret to the end, then moves it to 0, selecting all text so
		// typing replaces it.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				final JTextComponent tf = input.getTextField();
				tf.requestFocusInWindow();
				tf.setCaretPosition(tf.getDocument().getLength());
				tf.moveCaretPosition(0);
			}
		});

		if (promptData.chosenValue != null && promptData.chosenValue instanceof TypedValue) {
			input.setValue((TypedValue) promptData.chosenValue);
		}

	}

	/**
	 * Range items add their start and end as choices only when null is allowed; otherwise they are
	 * skipped.
	 */
	void addPromptItems(Vector choices) {
		for (int i = 0; i < choices.size(); i++) {
			if (choices.get(i) instanceof RangeItem) {
				if (promptData.allowNull) {
					TypedValue start = ((RangeItem) choices.get(i)).getStart();
					TypedValue end = ((RangeItem) choices.get(i)).getEnd();
					input.addChoice(start);
					input.addChoice(end);
				}
			}
			else {
				input.addChoice((TypedValue) choices.get(i));
			}
		}
	}

	/**
	 * validate the input.
	 * 
	 * @return text describing the errors in the input or null if the input is valid
	 */
	public final String validateInput() {
		// A valid value is stored as the chosen value. An exception's message is returned as the
		// error text.
		try {
			input.hidePrompt();
			TypedValue val = getValue();
			if (promptData.isValueValid(val)) {
				promptData.chosenValue = val;
				return null;
			}
			String msg = val == null ? Messages.getString("prompt.enter_prompt") : Messages
					.getString("prompt.isnt_within_limits");
			return msg + promptData.getRangeDescription();
		} catch (Exception e) {
			return e.getMessage();
		}
	}


	/**
	 * Get the panel that was created by the PromptComponent.
	 * 
	 * @return never null
	 */
	public final JPanel getPanel() {
		return this;
	}
	
	/**
	 * Returns the value filled in. The return value may be null if the field is empty
	 * 
	 * @return typed value. If null, no prompt value was entered.
	 * @throws Exception if the value can not be created
	 */
	public final TypedValue getValue() throws Exception {
		// A value that is not a TypedValue is rebuilt from its string form using the prompt's
		// type.
		Object obj = input.getValue();
		if (obj instanceof TypedValue) {
			return (TypedValue) obj;
		}
		if (input.getValue() == null) {
			return null;
		}
		return new TypedValue(promptData.getType(), input.getValue().toString());
	}

	final String getInputText() {
		return input.getText2();
	}

  public final void addDocumentListener(DocumentListener l) {
    input.addTextListener(l);
  }

}
