package com.inet.viewer;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JDialog;

/**
 * Panel to display a DatePrompt and open a popupwindow to let the user choose a date
 */
public final class DatePrompt extends PromptPanel {

	private JButton calendarButton;
	private DateWindow dateWindow;

	/**
	 * Creates an instance of DatePrompt.
	 *
	 * @param dialog the owner of the prompt
	 * @param prompt the prompt data containing the type
	 */
	public DatePrompt(JDialog dialog, PromptData prompt) {
		super(dialog, prompt);
		final int type = prompt.type % 128;

		// type 9: date only, type 10: time only, type 15: date and time
		calendarButton = WindowUtil.createButton(new ViewerAction("prompt.open_calendar", "date.gif") {
			public void actionPerformed(ActionEvent ae) {
				Calendar today = Calendar.getInstance();
				// Today is the fallback when reading the current input fails; the exception is
				// dropped.
				TypedValue value = type != 10 ? new TypedValue(today, "", type) : new TypedValue(today.getTime(), "", type); //$NON-NLS-1$ //$NON-NLS-2$
				try {
					value = DatePrompt.this.getValue();
				} catch (Exception e) {
				}

				if (value == null) {
					// Kind 15 with a null value; the value is filled from today below.
					value = new TypedValue(15);
				}

				// Time prompts hold a Date, all other kinds a Calendar.
				if (value.getValue() == null) {
					if (type != 10) {
						value.setValue(today);
					} else {
						value.setValue(today.getTime());
					}
				}

				if (type != 10) {
					today.setTime(((Calendar)value.getValue()).getTime());
				} else {
					today.setTime((Date)value.getValue());
				}
				// The date part is shown unless the type is 10, the time part unless it is 9. The
				// selection is read right after construction; null leaves the input unchanged.
				dateWindow = new DateWindow(dialog, calendarButton.getLocationOnScreen().x, calendarButton
						.getLocationOnScreen().y
						+ calendarButton.getHeight(), today.getTime(), type != 10,
						type != 9);

				Date date = dateWindow.getSelected();
				if (date != null) {
					TypedValue tv;
					if (type != 10) {
						today.setTime(date);
						// The same Calendar instance is reused and becomes the new value.
						tv = new TypedValue(today, "", type); //$NON-NLS-1$
						tv.setValue(today);
					} else {
						tv = new TypedValue(date, "", type); //$NON-NLS-1$
					}
					input.setValue(tv);
					validate();
				}
			}
		});
		calendarButton.setName("prompt.btnDateChooser"); //$NON-NLS-1$
		add(calendarButton, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.CENTER,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
	}

}
