/*
 * Shows a modal error dialog for a throwable and can send a report about it. showError picks a
 * LinkOpener and the owning window, and the constructor calls fillFromException. That method
 * derives the message and detail text and passes them to buildLayout, which builds the icon,
 * message area, buttons and a hidden details pane and starts the report properties.
 * actionPerformed then handles the three buttons: OK closes the dialog, more info sends the
 * properties after confirmation, and details toggles the stack trace pane. Because
 * reportProperties is created in buildLayout, properties can only be added after buildLayout has
 * run.
 */
package com.inet.viewer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public final class JErrorDialog extends JDialog implements ActionListener {

	/**
	 * The three buttons are compared by identity in actionPerformed to choose the action.
	 */
	private JButton okButton;
	private JButton moreInfoButton;
	private JButton detailsButton;
	private JComponent detailsPane;
	/**
	 * Filled by buildLayout and fillFromException, extended with client JVM and OS entries on
	 * confirmation, then passed to the LinkOpener.
	 */
	private Properties reportProperties;
	private LinkOpener reporter;
	/**
	 * Used to center the dialog and as the parent for errors raised while handling button clicks.
	 */
	private Component parentComponent;
	private JScrollPane messageScroll;

	/**
	 * A SwingReportViewer parent supplies its report factory as the LinkOpener, and other parents
	 * fall back to BrowserLauncher; setVisible blocks until the modal dialog closes.
	 */
	public static void showError(Component parent, Throwable throwable) {
		LinkOpener reporter;
		if (parent instanceof SwingReportViewer) {
			reporter = ((SwingReportViewer) parent).getReportFactory();
		} else {
			reporter = new BrowserLauncher();
		}
		Window w = WindowUtil.findWindow(parent);
		// Any window that is not a Frame is cast to Dialog.
		if (w instanceof Frame) {
			new JErrorDialog(reporter, parent, (Frame) w, throwable).setVisible(true);
		} else {
			new JErrorDialog(reporter, parent, (Dialog) w, throwable).setVisible(true);
		}
	}

	private JErrorDialog(LinkOpener reporter, Component parent, Frame frame, Throwable throwable) {
		super(frame, Messages.getString("errordialog.error"), true); //$NON-NLS-1$
		this.reporter = reporter;
		parentComponent = parent;
		fillFromException(throwable);
	}

	private JErrorDialog(LinkOpener reporter, Component parent, Dialog dialog, Throwable throwable) {
		super(dialog, Messages.getString("errordialog.error"), true); //$NON-NLS-1$
		this.reporter = reporter;
		parentComponent = parent;
		fillFromException(throwable);
	}

	/**
	 * A ViewerException contributes its error code, its own details and extra fields to the
	 * report. Any other throwable gets error code 0 and its stack trace as details.
	 */
	private void fillFromException(Throwable throwable) {
		setFocusable(true);
		if (throwable instanceof ViewerException) {
			ViewerException error = (ViewerException) throwable;
			String details = error.details;
			// With no server-supplied details, the local stack trace is shown instead.
			if (details == null) {
				details = stackTraceText(throwable);
			}
			buildLayout(error.errorCode, ViewerException.messageOf(error), details);
			// These calls must follow buildLayout, which creates reportProperties. Nulls become ""
			// because Properties rejects null values.
			reportProperties.setProperty("cc_version", nullToEmpty(error.section));
			reportProperties.setProperty("format", nullToEmpty(error.source));
			reportProperties.setProperty("server_java_version", nullToEmpty(error.file));
			reportProperties.setProperty("os", nullToEmpty(error.function));
			reportProperties.setProperty("cache", "" + error.line);
		} else {
			// Code 0 makes buildLayout omit the error number row and the errnumber property.
			int errorCode = 0;
			String message = ViewerException.messageOf(throwable);
			String stackTrace = stackTraceText(throwable);
			buildLayout(errorCode, message, stackTrace);
		}
		// The throwable is logged in both branches.
		ViewerUtils.logException(throwable);
	}

	private static String nullToEmpty(String string) {
		return string == null ? "" : string;
	}

	private static final String stackTraceText(Throwable t) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		t.printStackTrace(pw);
		return sw.toString();
	}

	/**
	 * Builds the content of the dialog.
	 * 
	 * @param errorNumber the error number, 0 if there is none
	 * @param message the message to show
	 * @param stackTrace the details to show
	 */
	private final void buildLayout(int errorNumber, String message, String stackTrace) {
		// Grid layout: column 1 holds the icon across rows 1 to 3; columns 2 and 3 hold the labels
		// and message; row 4 holds the buttons; row 5 holds the details pane across all three
		// columns.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		Container cp = getContentPane();
		cp.setLayout(new GridBagLayout());
		Insets insets = new Insets(8, 8, 0, 8);

		// A new Properties object is created on each call, so earlier entries are discarded.
		reportProperties = new Properties();
		reportProperties.setProperty("message", message);
		reportProperties.setProperty("stacktrace", stackTrace);

		Component icon = new JLabel(UIManager.getIcon("OptionPane.errorIcon"));
		cp.add(icon, new GridBagConstraints(1, 1, 1, 3, 0, 0, GridBagConstraints.NORTH, GridBagConstraints.NONE, insets,
				0, 0));

		if (errorNumber != 0) {
			reportProperties.setProperty("errnumber", String.valueOf(errorNumber));
			cp.add(new JLabel(Messages.getString("errordialog.error") + ":"), //$NON-NLS-1$ //$NON-NLS-2$
					new GridBagConstraints(2, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, insets,
							0, 0));
			cp.add(new JLabel(String.valueOf(errorNumber)),
					new GridBagConstraints(3, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, insets,
							0, 0));
		}
		cp.add(new JLabel(Messages.getString("description") + ":"), //$NON-NLS-1$ //$NON-NLS-2$
				new GridBagConstraints(2, 2, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0,
						0));

		JTextArea messageArea = new JTextArea();
		messageArea.setLineWrap(true);
		messageArea.setWrapStyleWord(true);
		messageArea.setText(message);
		messageArea.setEditable(false);
		// Matching the label background makes the read-only text area look like plain text.
		messageArea.setBackground(icon.getBackground());
		messageArea.setRows(5);
		messageArea.setColumns(41);
		messageArea.setFont(UIManager.getFont("OptionPane.messageFont")); //$NON-NLS-1$
		messageScroll = new JScrollPane(messageArea, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		messageScroll.setBorder(null);

		// A weighty of 1 gives the message the extra height while the details pane is hidden;
		// actionPerformed changes this weight when details are toggled.
		cp.add(messageScroll, new GridBagConstraints(2, 3, 2, 1, 1, 1, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, insets, 0, 0));

		JPanel buttons = new JPanel();
		buttons.setLayout(new FlowLayout(FlowLayout.RIGHT, 8, 8));
		// The left inset of 80 keeps the buttons clear of the icon column.
		cp.add(buttons, new GridBagConstraints(1, 4, 3, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE,
				new Insets(0, 80, 0, 0), 0, 0));

		okButton = new JButton(Messages.getString("ok")); //$NON-NLS-1$
		okButton.addActionListener(this);
		okButton.setRequestFocusEnabled(true);
		// The focus request is queued on the event thread so it runs after the dialog has been
		// realized and shown.
		SwingUtilities.invokeLater(new Runnable() {

			public final void run() {
				okButton.requestFocusInWindow();
			}
		});
		buttons.add(okButton);
		// Pressing Enter activates OK.
		getRootPane().setDefaultButton(okButton);
		moreInfoButton = new JButton(Messages.getString("errordialog.more_info")); //$NON-NLS-1$
		moreInfoButton.addActionListener(this);
		buttons.add(moreInfoButton);
		detailsButton = new JButton(Messages.getString("errordialog.details") + " >>"); //$NON-NLS-1$ //$NON-NLS-2$
		detailsButton.addActionListener(this);
		buttons.add(detailsButton);

		JTextArea ta = new JTextArea();
		// Monospaced text two points smaller than the area's default font keeps stack trace
		// columns aligned.
		ta.setFont(new Font("MONOSPACED", Font.PLAIN, ta.getFont().getSize() - 2)); //$NON-NLS-1$
		ta.setText(stackTrace);
		ta.setEditable(false);
		ta.setBackground(null);
		ta.setRows(7);
		ta.setColumns(40);
		detailsPane = new JScrollPane(ta, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		// Starts hidden, so pack sizes the dialog without the details pane.
		detailsPane.setVisible(false);
		cp.add(detailsPane, new GridBagConstraints(1, 5, 3, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(0, 8, 8, 8), 0, 0));

		pack();

		setLocationRelativeTo(parentComponent);
	}

	public final void actionPerformed(ActionEvent e) {
		try {
			Object source = e.getSource();
			if (source == okButton) {
				dispose();
			} else if (source == moreInfoButton) {
				// Only a YES answer adds client info and sends the report; NO leaves the dialog
				// open.
				if (JOptionPane.showConfirmDialog(this, Messages.getString("errordialog.confirm"), //$NON-NLS-1$
						Messages.getString("errordialog.error"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) { //$NON-NLS-1$
					reportProperties
							.setProperty("client_java_version",
									System.getProperty("java.vm.version") + "; " + System.getProperty("java.vm.name", "") + "; "
											+ System.getProperty("java.vendor")); //$NON-NLS-1$ //$NON-NLS-2$
					reportProperties.setProperty("client_os", System.getProperty("os.name", "") + " " //$NON-NLS-1$ //$NON-NLS-2$
							+ System.getProperty("os.version", "")); //$NON-NLS-1$ //$NON-NLS-2$
					// The dialog is disposed before the link opens.
					this.dispose();
					reporter.openLink("http://www.viewer-vendor.example/external_services/cc_error/", //$NON-NLS-1$
							reportProperties);
				}
			} else if (source == detailsButton) {
				// getConstraints returns a copy, so the changed weight only takes effect through
				// setConstraints below.
				GridBagLayout layout = (GridBagLayout) getContentPane().getLayout();
				GridBagConstraints ms = layout.getConstraints(messageScroll);
				if (detailsPane.isVisible()) {
					detailsButton.setText(Messages.getString("errordialog.details") + " >>"); //$NON-NLS-1$ //$NON-NLS-2$
					// Hiding the details returns the extra height to the message; showing them
					// sets the message weight to 0 so the details pane, with weighty 1, takes the
					// space.
					ms.weighty = 1;
					detailsPane.setVisible(false);

				} else {
					detailsButton.setText(Messages.getString("errordialog.details") + " <<"); //$NON-NLS-1$ //$NON-NLS-2$
					ms.weighty = 0;
					detailsPane.setVisible(true);
				}
				layout.setConstraints(messageScroll, ms);
				// pack resizes the dialog to the new set of visible components.
				pack();
			}
		} catch (Throwable t) {
			// An error while handling a click opens a new error dialog for the original parent.
			showError(parentComponent, t);
		}
	}
}
