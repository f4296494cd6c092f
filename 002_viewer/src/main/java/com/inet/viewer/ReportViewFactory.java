package com.inet.viewer;

import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.html.HTMLEditorKit;

/**
 * HTML-<code>ViewFactory</code> welche nur fuer den Java-Browser genutzt
 * wird.
 * 
 * 
 * <br/>
 */
final class ReportViewFactory extends HTMLEditorKit.HTMLFactory {
	
	/** Quell HTML-Daten. */
	private final BrowserFrame browser;

	/**
	 * Konstruiert eine neue HTML-<code>ViewFactory</code>.
	 * 
	 * @param browser
	 *            Java-Browser
	 */
	ReportViewFactory(final BrowserFrame browser) {
		this.browser = browser;
	}

	/**
	 * Erzeugt ein <code>View</code> fuer ein HTML-Element.
	 * 
	 * @param elem
	 *            Quell HTML-Element
	 * @return neuer View
	 */
	public final View create(final Element elem) {
		View view;
		// Only "img" and "input" elements get the views of this package. All other elements get
		// the default HTML views.
		if (elem.getName().equals("img")) {
			view = new GuardedImageView(this.browser, elem);
		} else if (elem.getName().equals("input")) {
			view = new FormInputView(this.browser, elem);
		} else {
			view = super.create(elem);
		}
		return view;
	}
}
