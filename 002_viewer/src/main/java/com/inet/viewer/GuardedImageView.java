package com.inet.viewer;

import java.awt.Graphics;
import java.awt.Shape;
import java.net.URL;

import javax.swing.text.Element;
import javax.swing.text.html.ImageView;

/**
 * Überschreibt die Paint-Methode von der <code>ImageView</code>-Klasse um einen
 * Guard gegen <null> von getImageURL zu ermöglichen.
 * 
 * <br/>
 */
final class GuardedImageView extends ImageView {

	/**
	 * Erzeugt eine neues HTML-Bild, welches gegen einige Eventualitäten beim
	 * Zeichnen geschützt ist.
	 * 
	 * @param elem
	 *            Quelle des Elements (img)
	 */
	public GuardedImageView(final BrowserFrame _ignore, final Element elem) {
		super(elem);
	}

	/**
	 * Zeichne ein Bild, wenn es eine Bild-URL gibt.
	 * 
	 * @param g
	 *            graphics
	 * @param allocation
	 *            Zeichenbereich
	 */
	public final void paint(final Graphics g, final Shape allocation) {
		final URL url = getImageURL();
		// Without a resolvable image URL the view paints nothing at all, not even the superclass
		// placeholder.
		if (url != null) {
			super.paint(g, allocation);
		}
	}
}
