package com.inet.viewer;

import javax.swing.text.ViewFactory;
import javax.swing.text.html.HTMLEditorKit;

/**
 * HTML-<code>EditorKit</code> fuer den Java-Browser.
 * 
 * <br/>
 */
final class ReportEditorKit extends HTMLEditorKit {

	/** Quelldaten. */
	private final BrowserFrame browser;

	/**
	 * Konstruiert einen neuen <code>ReportEditorKit</code> fuer den
	 * Java-Browser.
	 * 
	 * @param browser
	 *            Java-Browser
	 */
	ReportEditorKit(final BrowserFrame browser) {
		super();
		this.browser = browser;
	}

	/**
	 * Erstellt eine neue HTML-<code>ViewFactory</code> fuer einen
	 * <code>ReportEditorKit</code>.
	 * 
	 * @return neue <code>ViewFactory</code>.
	 */
	public final ViewFactory getViewFactory() {
		// Each call returns a new factory, and every factory is bound to the same browser.
		return new ReportViewFactory(this.browser);
	}

}
