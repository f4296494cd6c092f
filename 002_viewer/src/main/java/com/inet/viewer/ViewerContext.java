package com.inet.viewer;

import java.awt.Component;

/**
 * ViewerContext provides all informations and functions about the context of the report viewer.
 */
public interface ViewerContext {

	/**
	 * Shows an info dialog.
	 */
	public abstract void showInfo();

	/**
	 * Shows an error.
	 */
	public abstract void showError(Throwable throwable, Object additionalInfo);

	/**
	 * Prints or exports a single view. The Component overload below returns a Progress instead.
	 */
	public abstract void print(ReportView reportView);

	public abstract void export(ReportView reportView);

	/**
	 * Exports the current rendered report to a file/stream depending on the render data type.
	 * 
	 * @param viewerWindow
	 *            the viewer window which is used as parent for any OS dialogs that are to be shown
	 * @param rd
	 *            the render data object for export
	 * @return Progress object
	 */
	public abstract Progress export(Component viewerWindow, RenderData rd);
}
