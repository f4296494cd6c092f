package com.inet.viewer;

import java.awt.event.ActionEvent;

/**
 * InfoAction can show a info dialog.
 */
final class InfoAction extends ViewerAction {

	ReportViewer viewer;

	/**
	 * Constructor for InfoAction.
	 * @param viewer the report viewer
	 * @param caption of the action
	 * @param command of the action
	 * @param actionId
	 * @param mnemonic
	 * @param accelerator
	 * @param pool
	 */
	InfoAction(ReportViewer viewer, String caption, String command, int actionId, int mnemonic, int accelerator, ActionPool pool) {
		super(viewer, caption, command, actionId, mnemonic, accelerator, pool);
		this.viewer = viewer;
		// Enabled from the start. Because refreshState does nothing, it stays enabled for its
		// whole life.
		applyEnabled(true);
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public final void actionPerformed(ActionEvent e) {
		// Showing the dialog is left to the viewer's context.
		viewer.getViewerContext().showInfo();
	}

	

	/**
	 * Empty method, leave action enabled always.
	 */
	final void refreshState() {
		// leave it enabled allways
	}

}
