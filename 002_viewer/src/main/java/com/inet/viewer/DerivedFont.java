package com.inet.viewer;

import java.awt.Font;
import java.awt.font.TextAttribute;
import java.util.HashMap;
import java.util.Map;

/**
 * Container for a java font derived by Map attributes.
 */
final class DerivedFont {
	
    private Font font;

    private Map attributes;

    /**
     * Constructor for DerivedFont.
     */
    DerivedFont(Font baseFont, Map derived) {
        // Keeps the caller's map, not a copy. The font itself is fixed once derived.
        attributes = derived;
        font = baseFont.deriveFont(derived);
    }

    /**
	 * Simplified or stripped version of a font constructed from an attribute map. The font is created without the
	 * Underline and Strikethrough attributes; the attribute map keeps them.
	 */
    DerivedFont(Map derived) {
        attributes = derived;
        // The copy keeps the removals out of the stored attributes, so getAttributes still reports
        // underline and strikethrough.
        derived = new HashMap(derived);
        derived.remove(TextAttribute.UNDERLINE);
        derived.remove(TextAttribute.STRIKETHROUGH);
        font = new Font(derived);
    }

    /**
	 * Returns the temporary font derived by attributes.
	 * 
	 */
    final Font getFont() {
        return font;
    }

    /**
	 * Returns Map cintaining attributes of this temporary font.
	 * 
	 */
    final Map getAttributes() {
        return attributes;
    }
}
