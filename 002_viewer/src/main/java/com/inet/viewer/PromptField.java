package com.inet.viewer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.DateFormat;
import java.text.Format;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.Timer;
import javax.swing.border.BevelBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.text.Keymap;

/**
 * 
 * Used to display and process one input entry in the prompt dialog
 * 
 */
public final class PromptField extends JPanel implements FocusListener, ActionListener {

	/** drawing colors used for the prompt display */
	private final static Color infoBackground = new Color(255, 255, 225);
	private final static Color errorPopupColor = new Color(1.0F, 0.7F, 0.7F);
	private final static Color errorFieldColor = new Color(1.0F, 0.7F, 0.7F);

	private final static int STRING = 0;

	private final static int DATE = 1;

	private final static int PASSWORD = 2;

	private JComponent inputComponent;

	private JTextField textField;

	private int inputType = STRING;

	private final int formatCode;

	private Popup popup;

	private JLabel messageLabel;

	private JPanel messagePanel;

	private boolean popupShowing;

	private boolean invalidInput;

	private Point popupLocation;

	/** the timer used to close the popup after a specific amount of time */
	private Timer hideTimer;

	/**
	 * A password field wins over hasList; with neither flag set the field is a plain text field
	 * typed DATE.
	 */
	public PromptField(boolean hasList, boolean isPassword, int formatCode) {
		this.formatCode = formatCode;
		buildLayout(hasList, isPassword);
	}

	/**
	 * Create the user interface elements for this field.
	 */
	private void buildLayout(boolean hasList, boolean isPassword) {
		setLayout(new BorderLayout());

		KeyStroke enterKey = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
		KeyStroke upkey = KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0);
		KeyStroke downkey = KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0);

		if (isPassword) {
			textField = new JPasswordField();
			inputComponent = textField;
			inputType = PASSWORD;
		} else if (hasList) {
			final JComboBox comboBox = new JComboBox();
			inputComponent = comboBox;
			// The editor component is cast to JTextField, so textField is set for all three input
			// types and the later unguarded textField calls rely on it.
			textField = (JTextField) comboBox.getEditor().getEditorComponent();

			comboBox.getEditor().getEditorComponent().addKeyListener(new ComboBoxEnterHandler(comboBox));
			comboBox.addPopupMenuListener(new PopupMenuListener() {

				@Override
				public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
					// hide prompt when the combo box shows its popup
					hidePrompt();
				}

				@Override
				public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
				}

				@Override
				public void popupMenuCanceled(PopupMenuEvent e) {
				}

			});
			inputType = STRING;

		} else {
			textField = new JTextField();
			inputComponent = textField;
			inputType = DATE;
		}
		// Enter, Up and Down are unbound from the text keymap so the field's own key bindings no
		// longer consume them.
		Keymap map = textField.getKeymap();
		map.removeKeyStrokeBinding(enterKey);
		map.removeKeyStrokeBinding(upkey);
		map.removeKeyStrokeBinding(downkey);
		textField.getDocument().addDocumentListener(documentListener);
		textField.addFocusListener(this);
		add(inputComponent, BorderLayout.CENTER);

		// create the prompt window
		messageLabel = new JLabel();
		messagePanel = new JPanel();
		messagePanel.add(messageLabel);
		messagePanel.addMouseListener(clickListener);
		messagePanel.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED, Color.gray, Color.black));
		// Fires once after 5000 ms into actionPerformed; every hidePrompt stops it, so it never
		// repeats while the popup is closed.
		hideTimer = new Timer(5000, this);

		textField.setName("promptDialog.inputBox");
	}

	/**
	 * For a list, the prototype is an array of `columns` empty slots used only for width. A
	 * negative count throws inside the try and is logged.
	 */
	public void setColumns2(int columns) {
		if (inputType == STRING) {
			try {
				Character[] cols = new Character[columns];
				((JComboBox) inputComponent).setPrototypeDisplayValue(cols);
			} catch (Exception e) {
				ViewerUtils.logException(e);
			}
		} else {
			((JTextField) inputComponent).setColumns(columns);
		}
	}

	public void addChoice(TypedValue entry) {
		if (inputType == STRING) {
			((JComboBox) inputComponent).addItem(entry);
		}
	}

	/**
	 * The value must be non-null for a DATE field; a password field ignores it, and updatePrompt
	 * returns at once for it.
	 */
	public void setValue(TypedValue value) {
		if (inputType == STRING) {
			((JComboBox) inputComponent).setSelectedItem(value);
		}
		if (inputType == DATE) {
			((JTextField) inputComponent).setText(value.toString());
		}
		updatePrompt();
	}

	final JTextField getTextField() {
		return textField;
	}

	public void setEditable2(boolean editable) {
		if (inputType == STRING) {
			((JComboBox) inputComponent).setEditable(editable);
		} else {
			textField.setEditable(editable);
		}
	}

	/**
	 * Get the value of the prompt field's content.
	 * 
	 * @return the password or entered text as String, or the selected item of the list (an empty String if nothing is selected)
	 */
	public Object getValue() {
		if (inputType == PASSWORD)
			return new String(((JPasswordField) inputComponent).getPassword());
		if (inputType == STRING) {
			Object selectedValue = ((JComboBox) inputComponent).getSelectedItem();
			// In an editable list, typed text that differs from the selected PromptValue's
			// toString is returned instead of the selection.
			if (textField != null && ((JComboBox) inputComponent).isEditable()
					&& selectedValue instanceof PromptValue) {
				String str = ((PromptValue) selectedValue).toString();
				if (!str.equals(getText2()))
					return getText2();
			}
			// No selection yields "" rather than null, so callers can call toString without a
			// check.
			if (selectedValue == null) {
				selectedValue = ""; //$NON-NLS-1$
			}
			return selectedValue;
		}
		if (textField != null) {
			return getText2();
		}
		return inputType == DATE ? ((JTextField) inputComponent).getText() : null;
	}

	public void addTextListener(DocumentListener listener) {
		textField.getDocument().addDocumentListener(listener);
	}

	public String getText2() {
		return textField.getText();
	}

	/**
	 * update Prompt after choice changes or user entry
	 */
	private void updatePrompt() {

		if (inputType == PASSWORD)
			return;

		// don't prompt when field is not visible or text is empty
		if (!isShowing() || getValue().toString().length() == 0 ||
		// don't prompt when the combo box list is showing
				(inputType == STRING && ((JComboBox) inputComponent).isPopupVisible()) ||
				// don't prompt for a lone "-" in number fields
				((formatCode % 0x80 == 6 || formatCode % 0x80 == 7) && getValue()
						.toString().equals("-"))) {
			textField.setBackground(infoBackground);
			hidePrompt();
			return;
		}

		Point loc = getLocationOnScreen();
		Point insets = new Point(0, 0);
		loc.x += insets.x;
		// The hint popup is anchored below the field: screen y plus the text field's height.
		loc.y += textField.getHeight();

		// try to parse the entry by the selected format
		try {

			Object chosen = getValue();
			String choiceStr = chosen.toString();
			// compact prompt values show no hint
			if (chosen instanceof PromptValue) {
				if (((PromptValue) chosen).isCompact()) {
					hidePrompt();
					return;
				}
				String val = ((PromptValue) chosen).getDescription();
				if (val != null && val.length() > 0) {
					// With a non-empty description the label is parsed instead of toString.
					choiceStr = ((PromptValue) chosen).getLabel();
				}
			}

			Format format;
			switch (formatCode % 0x80) {
			case 9:
				format = PromptValue.dateFormat;
				break;
			case 10:
				format = PromptValue.timeFormat;
				break;
			case 15:
				format = PromptValue.dateTimeFormat;
				break;
			case 6:
			case 7:
				format = PromptValue.numberFormat;
				break;
			default:
				// Codes other than 6, 7, 9, 10 and 15 leave the popup and background as they are.
				return;
			}

			// parseObject throws ParseException only if nothing at the start parses. Trailing text
			// is dropped, so "12abc" becomes "12" and is shown as the interpreted value.
			Object parsed = format.parseObject(choiceStr);

			// parsing went well, reformat the value
			String converted = format.format(parsed);
			// invalidInput must be set before showPrompt, because formatMessage reads it.
			invalidInput = false;

			// Input that already matches its reformatted form needs no hint.
			if (converted.equals(choiceStr)) {
				hidePrompt();
			} else {
				showPrompt(converted, infoBackground, loc);
			}
			invalidate();

			textField.setBackground(infoBackground);

		} catch (ParseException e) {

			// display error in the field otherwise
			invalidInput = true;

			String msg = Messages.getString("prompt.invalid_input");
			msg += getFormatHint();
			showPrompt(msg, errorPopupColor, loc);
			textField.setBackground(errorFieldColor);
			invalidate();
		}
	}

	/**
	 * Hide the prompt box.
	 */
	final void hidePrompt() {
		if (popup != null)
			popup.hide();
		popupShowing = false;
		if (hideTimer.isRunning())
			hideTimer.stop();
	}

	/**
	 * Display the prompt box pointing to the given location.
	 */
	private void showPrompt(String str, Color color, Point loc) {
		str = formatMessage(str);
		messageLabel.setText(str);
		messagePanel.setBackground(color);
		// While a popup is up, the first anchor is reused so the hint does not jump as the user
		// types.
		if (!popupShowing) {
			popupLocation = loc;
		} else {
			loc = popupLocation;
		}

		// A Popup cannot be moved or refilled, so the old one is hidden and a new one is created.
		if (popup != null)
			hidePrompt();

		popup = PopupFactory.getSharedInstance().getPopup(this, messagePanel, loc.x, loc.y);
		popup.show();
		popupShowing = true;
		// Each new message restarts the full 5 seconds.
		if (hideTimer.isRunning()) {
			hideTimer.restart();
		} else {
			hideTimer.start();
		}
	}

	/**
	 * Format the message received from the parser.
	 */
	private String formatMessage(String str) {
		// Error text is wrapped in html so the label renders it.
		if (invalidInput) {
			// format in html
			str = "<html>" + str + "</html>";
		} else {
			str = Messages.getMessage("prompt.interpreted_as", str);
		}
		return str;
	}

	/**
	 * Update the prompt when the field gains the focus.
	 */
	@Override
	public void focusGained(FocusEvent event) {
		updatePrompt();
	}

	/**
	 * Hide the prompt when the field loses the focus.
	 */
	@Override
	public void focusLost(FocusEvent event) {
		hidePrompt();
	}

	/**
	 * Get the message format hint string.
	 */
	private String getFormatHint() {
		String hint = "";
		DateFormat format = null;
		// Uses the low 7 bits of formatCode; codes without a case give an empty hint.
		switch (formatCode % 0x80) {
		case 9:
			format = PromptValue.dateFormat;
			break;
		case 15:
			format = PromptValue.dateTimeFormat;
			break;
		case 10:
			format = PromptValue.timeFormat;
			break;
		case 6:
		case 7:
			hint = Messages.getString("prompt.expected_number");
			break;
		default:
			break;
		}
		if (format instanceof SimpleDateFormat) {
			hint = Messages.getMessage("prompt.format_must_be", ((SimpleDateFormat) format).toLocalizedPattern());
		}
		return hint;
	}

	/** closes the popup when the hide timer fires */
	@Override
	public void actionPerformed(ActionEvent event) {
		hidePrompt();
	}

	private MouseListener clickListener = new MouseAdapter() {

		/**
		 * Close the popup when the user clicks on it.
		 */
		@Override
		public final void mouseClicked(MouseEvent e) {
			hidePrompt();
			e.consume();
		}

	};

	static void revalidate(PromptField pf) {
		pf.updatePrompt();
	}

	private DocumentListener documentListener = new DocumentListener() {

		@Override
		public final void changedUpdate(DocumentEvent event) {
		}

		@Override
		public final void insertUpdate(DocumentEvent event) {
			revalidate(PromptField.this);
		}

		@Override
		public final void removeUpdate(DocumentEvent event) {
			revalidate(PromptField.this);
		}
	};

}
