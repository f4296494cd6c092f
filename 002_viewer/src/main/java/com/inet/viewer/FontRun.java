package com.inet.viewer;

import java.awt.Font;

/**
 * 
 * A text range that is drawn with a specific font.
 *
 */
public final class FontRun {

	/** start of the text range */
	int startIndex;

	/** end of the text range */
	int endIndex;

	/** the font to use for this range */
	Font font;

}
