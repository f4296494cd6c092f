package com.inet.viewer;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JRadioButton;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.text.Element;
import javax.swing.text.html.FormView;

/**
 * HTML-Element, das HTML-Formulareingaben verarbeitet.
 * 
 * <br/>
 */
final class FormInputView extends FormView {

	/**
	 * Erzeugt eine neue HTML-Formulareingabe.
	 * 
	 * @param elem
	 *            Quelle des Elements (input)
	 */
	public FormInputView(final BrowserFrame _ignore, final Element elem) {
		super(elem);
	}

	/**
	 * Erstelle eine grafische Komponente fuer die Oberflaeche eines
	 * Formular-HTML-Quellelementes.
	 * 
	 * @return Formulareingabe
	 */
	@Override
	protected final Component createComponent() {
		final Component comp = super.createComponent();
		if (comp instanceof JRadioButton) {
			JRadioButton butn = (JRadioButton) comp;
			// The radio button is made opaque with the editor background so it matches the page
			// behind it.
			butn.setOpaque(true);
			butn.setBackground(getEditorPane().getBackground());
		} else if (comp instanceof JCheckBox) {
			final JCheckBox box = (JCheckBox) comp;

			// Border durch den inneren Border ersetzen
			final CompoundBorder cb = (CompoundBorder) box.getBorder();
			final Border b = cb.getInsideBorder();
			box.setBorder(b);

			box.setOpaque(true);
			box.setBackground(getEditorPane().getBackground());
		}
		return comp;
	}

	/**
	 * Gibt den aktuellen Editor zurueck.
	 * 
	 * @return Editor
	 */
	private JEditorPane getEditorPane() {
		// The view's container must be the hosting JEditorPane for this cast to succeed.
		return (JEditorPane) getContainer();
	}
}
