package com.inet.viewer;

import com.inet.viewer.widgets.TitledSeparator;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

/**
 * A about dialog that displays the versions of the viewer, the protocol and the Java VM.
 */
public final class AboutDialog extends JDialog {

	private JButton okButton = new JButton(Messages.getString("ok"));

	private JLabel ccVersionTitleLabel = new JLabel(Messages.getString("VersionInfo.cc"));

	/**
	 * Only an initial text. setVisible reloads this label and the protocol label from
	 * ViewerUtils on every call.
	 */
	private JLabel ccVersionLabel = new JLabel(ViewerUtils.getAppName());

	private JLabel viewerVersionTitleLabel = new JLabel(Messages.getString("VersionInfo.viewer"));

	private JLabel viewerVersionLabel = new JLabel(SwingReportViewer.getVersion());

	private JLabel javaVersionTitleLabel = new JLabel(Messages.getString("VersionInfo.java"));

	/**
	 * Read once from VM system properties when the dialog is built.
	 */
	private JLabel javaVmLabel = new JLabel(System.getProperty("java.vm.version") + " (" + System.getProperty("java.vendor") + ")");

	private JLabel protocolTitleLabel = new JLabel(Messages.getString("VersionInfo.protocol"));

	private JLabel protocolLabel = new JLabel(ViewerUtils.getAppVersion());

	private JLabel copyrightLabel = new JLabel("Copyright 2002-2008 Example Software");

	/**
	 * Constructs a new AboutDialog.
	 * 
	 * @param parent
	 *            Dialog
	 * 
	 * @throws HeadlessException
	 */
	public AboutDialog(Dialog parent) throws HeadlessException {
		// Modal: setVisible(true) blocks the caller until OK, Escape or closing hides the dialog.
		super(parent, true);
		layoutComponents();
	}

	/**
	 * Constructs a new AboutDialog.
	 * 
	 * @param parent
	 *            Frame
	 * 
	 * @throws HeadlessException
	 */
	public AboutDialog(Frame parent) throws HeadlessException {
		super(parent, true);
		layoutComponents();
	}

	/**
	 * Initializes and arranges the components of the dialog.
	 */
	private void layoutComponents() {

		setTitle(Messages.getString("info"));

		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new GridBagLayout());

		JPanel versionCreditsPanel = new JPanel();
		versionCreditsPanel.setLayout(new GridBagLayout());

		// add version and credit labels to inner panel:
		Insets iiBorderTop = new Insets(5, 10, 0, 10);

		ccVersionTitleLabel.setName("VlblCCVersion");
		viewerVersionTitleLabel.setName("VlblViewerVersion");
		javaVersionTitleLabel.setName("VlblJavaVersion");
		protocolTitleLabel.setName("VlblprotocolVersion");
		copyrightLabel.setName("VlblCopyright");

		// Column 0 holds titles and column 1 values, in rows 1 to 4. The order of add calls does
		// not matter, because GridBagLayout places by gridx and gridy.
		versionCreditsPanel.add(ccVersionTitleLabel, new GridBagConstraints(0, 1, 1, 1, 1, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, iiBorderTop, 0, 0));
		versionCreditsPanel.add(ccVersionLabel, new GridBagConstraints(1, 1, 1, 1, 1, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, iiBorderTop, 0, 0));
		versionCreditsPanel.add(viewerVersionTitleLabel, new GridBagConstraints(0, 2, 1, 1, 1, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, iiBorderTop, 0, 0));
		versionCreditsPanel.add(viewerVersionLabel, new GridBagConstraints(1, 2, 1, 1, 1, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, iiBorderTop, 0, 0));
		versionCreditsPanel.add(protocolLabel, new GridBagConstraints(1, 3, 1, 1, 1, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, iiBorderTop, 0, 0));
		versionCreditsPanel.add(protocolTitleLabel, new GridBagConstraints(0, 3, 1, 1, 1, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, iiBorderTop, 0, 0));
		versionCreditsPanel.add(javaVersionTitleLabel, new GridBagConstraints(0, 4, 1, 1, 1, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, iiBorderTop, 0, 0));
		versionCreditsPanel.add(javaVmLabel, new GridBagConstraints(1, 4, 1, 1, 1, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, iiBorderTop, 0, 0));

		// add version and credits panel to outer panel:
		mainPanel.add(versionCreditsPanel, new GridBagConstraints(0, 2, 1, 1, 1.0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 0, 0, 0), 0, 0));
		mainPanel.add(copyrightLabel, new GridBagConstraints(0, 3, 1, 1, 1, 1, GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE, new Insets(20, 10, 3, 10), 0, 0));
		mainPanel.add(new TitledSeparator(), new GridBagConstraints(0, 4, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 10, 0, 10), 0, 0));

		mainPanel.add(okButton, new GridBagConstraints(0, 5, 1, 1, 1, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));
		// Lets the button act as the root pane's default, which is set further down so Enter
		// triggers OK.
		okButton.setDefaultCapable(true);

		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// Hides rather than disposes, so the same dialog can be shown again.
				setVisible(false);
			}
		});

		// escape closes the dialog:
		KeyStroke escapeKS = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		// Condition 2 is WHEN_IN_FOCUSED_WINDOW, so Escape works whichever child has focus.
		InputMap iMap = mainPanel.getInputMap(2);
		iMap.put(escapeKS, "escape");
		// closeAction is a field initializer, so it is already set when the constructor calls this
		// method.
		mainPanel.getActionMap().put("escape", closeAction);

		// add outer panel to dialog:
		getContentPane().add(mainPanel);

		// make ok button the default button:
		okButton.getRootPane().setDefaultButton(okButton);

		// finally, arrange components the way we want to have them:
		pack();

		// center dialog on its parent window:
		setLocationRelativeTo(getParent());
	}

	private Action closeAction = new AbstractAction() {
		public void actionPerformed(final ActionEvent evt) {
			// Same effect as the OK button: hide only.
			setVisible(false);
		}
	};

	/**
	 * Sets the visibility of the dialog. Also updates the version labels and centers the dialog on its parent window.
	 * 
	 * @param show
	 *            Should the dialog be visible?
	 */
	public final void setVisible(final boolean show) {

		// update app. version label:
		if (ViewerUtils.getAppName() != null) {
			ccVersionLabel.setText(ViewerUtils.getAppName());
		} else {
			ccVersionLabel.setText("unknown"); //$NON-NLS-1$
		}

		// update protocol version label:
		if (ViewerUtils.getAppVersion() != null) {
			protocolLabel.setText(ViewerUtils.getAppVersion());
		} else {
			protocolLabel.setText("unknown"); //$NON-NLS-1$
		}

		// center dialog on its parent window:
		setLocationRelativeTo(getParent());

		// The labels and the position are refreshed on every call, including when hiding.
		super.setVisible(show);
	}

}
