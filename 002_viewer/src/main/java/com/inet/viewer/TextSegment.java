/*
 * Describes one run of text on a line of a page, holding its TextLayout or per-character layouts,
 * a transform, character offsets and a mode. The mode picks how width, highlight shape and hit
 * offset are computed. Modes 1 and 2 give every character an advance of ascent plus descent of the
 * first layout. Mode 3 sums one layout per character. Any other mode asks the single layout.
 * Highlight shapes are built in layout space and then mapped through the transform.
 */
package com.inet.viewer;

import java.awt.Shape;
import java.awt.font.TextHitInfo;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

/**
 * INTERNAL
 */
final class TextSegment {
    private TextLayout layout;
    private ArrayList layouts;
    private AffineTransform transform;

    /**
     * INTERNAL
     */
    int startOffset;

    /**
     * INTERNAL
     */
    int endOffset;

    /**
     * INTERNAL
     */
    int lineIndex;

    /**
     * INTERNAL
     */
    int pageIndex;

    /**
     * INTERNAL
     */
    String text;

    private int mode;

    /**
     * INTERNAL
     */
    static final TextSegment EMPTY = new TextSegment((TextLayout)null, null, -1, -1, -1, null, 0, 0);

    /**
     * INTERNAL
     */
    TextSegment(TextLayout layout, AffineTransform transform, int startOffset, int endOffset, int lineIndex, String text, int pageNo, int mode) {
        this.layout = layout;
        this.startOffset = startOffset;
        this.endOffset = endOffset;
        this.transform = transform;
        this.lineIndex = lineIndex;
        this.text = text;
        this.pageIndex = pageNo;
        this.mode = mode;
    }

    /**
     * INTERNAL
     */
    TextSegment(ArrayList layouts, AffineTransform transform, int startOffset, int endOffset, int lineIndex, String text, int pageNo, int mode) {
        this.layouts = layouts;
        // The first layout supplies ascent, descent and leading for every mode, while the whole
        // list is indexed per character in mode 3.
        this.layout = (TextLayout)layouts.get(0);
        this.startOffset = startOffset;
        this.endOffset = endOffset;
        this.transform = transform;
        this.lineIndex = lineIndex;
        this.text = text;
        this.pageIndex = pageNo;
        this.mode = mode;
    }

    /**
     * INTERNAL
     */
    public final boolean equals(Object other) {
        if (other instanceof TextSegment) {
	        TextSegment segment = (TextSegment)other;
	        // Only offsets, line index and text are compared; layouts, transform, page and mode do
	        // not affect equality.
	        return startOffset == segment.startOffset &&
	            endOffset == segment.endOffset &&
	            lineIndex == segment.lineIndex &&
	            text.equals(segment.text);
        }

        return false;
    }


    final int getMode() {
        return mode;
    }

    /**
     * INTERNAL
     */
    final float getWidth2() {
        return measureWidth(text.length());
    }

    private float measureWidth(int numcodes) {

        // modes 1 and 2 use a fixed advance per character, mode 3 one layout per character
        if (mode == 2 || mode == 1) {
            // Example: ascent 10 and descent 2 give 12 per character, so 5 characters measure 60.
            return (float)estimateWidth(numcodes);
        }
        else if (mode == 3) {
            float w = 0;
            // Needs at least numcodes layouts in the list, one for each character.
            for (int i = 0; i < numcodes; i++) {
                TextLayout l = (TextLayout)layouts.get(i);
                w += l.getAdvance();
            }
            return w;
        }
        else {
            // Width of the logical highlight from offset 0 to numcodes in the single layout.
            return (float)layout.getLogicalHighlightShape(0, numcodes).getBounds2D().getWidth();
        }
    }

    /**
     * INTERNAL
     */
    final float getAscent() {
        return layout.getAscent();
    }

    /**
     * INTERNAL
     */
    final float getDescent() {
        return layout.getDescent();
    }

    /**
     * INTERNAL
     */
    final Shape getHighlightShape(int startOffset, int endOffset) {
        // An empty range in modes 1 and 2 skips this block and falls through to the layout's own
        // highlight shape.
        if (startOffset != endOffset && (mode == 2 || mode == 1)) {
            double h = getAscent() + getDescent() + layout.getLeading();
            // Example: ascent 10, descent 2 and leading 0 give h = 12, so the rectangle starts at
            // y = -11 and spans 12 units, reaching 1 below the baseline.
            return transform.createTransformedShape(new Rectangle2D.Double(estimateWidth(startOffset),
                                    -h + (float)getDescent()/2,
                                    estimateWidth(endOffset-startOffset),
                                    h));
        }
        if (mode == 3) {

            double h = getAscent() + getDescent() + layout.getLeading();
            // In mode 3 a start above 0 is moved one character left, widening the highlight by
            // that character.
            if (startOffset>0)
            	startOffset--;
            float minX = measureWidth(startOffset);
            float maxX = measureWidth(endOffset);
            return transform.createTransformedShape(new Rectangle2D.Double(minX,
                                    -h + (float)getAscent()/2 - layout.getLeading(),
                                    maxX - minX,
                                    h));

        }

        // Reached for modes other than 1, 2 and 3, and for empty ranges in modes 1 and 2.
        Shape shape = layout.getLogicalHighlightShape(startOffset, endOffset);

        if (mode == 3) {
            AffineTransform shift = AffineTransform.getTranslateInstance(0, (float)getAscent()/2 - (float)getDescent());
            shape = shift.createTransformedShape(shape);
        }

        return transform.createTransformedShape(shape);
    }

    /**
     * INTERNAL
     */
    final TextLayout getLayout() {
        return layout;
    }

    /**
     * Returns the insertion offset at the given position
     * @param x the x position
     * @param y the y position
     * @return the insertion offset
     */
    public final int getOffsetAt(float x, float y) {

        if (mode == 2 || mode == 1) {
            // Divides x by the fixed advance and rounds to the nearest boundary; with 12 per
            // character, x = 25 gives 2.58, which truncates to 2, and the result is clamped to
            // 0..text length.
            int numcodes = (int)(x/(getAscent()+getDescent())+0.5f);
            return Math.min(Math.max(numcodes, 0), text.length());
        }
        else if (mode == 3) {
            int i = 0;
            for (; i < text.length(); i++) {
                TextLayout layout = (TextLayout)this.layouts.get(i);
                // Stops at the first character whose midpoint lies right of x, so the nearest
                // boundary is returned, or the text length if x is past every midpoint.
                float w = measureWidth(i) + layout.getAdvance()/2;
                if (w > x)
                    break;
            }

            return i;
        }
        else {
            // x and y are in the layout's own space; the segment transform is not applied here.
            TextHitInfo hi = this.layout.hitTestChar(x, y);
            return hi.getInsertionIndex();
        }
    }

    private float estimateWidth(int numcodes) {
        // Treats each character as a square of ascent plus descent, which is the fixed advance
        // used by modes 1 and 2.
        return (layout.getAscent()+layout.getDescent()) * numcodes;
    }

    final AffineTransform getTransform() {
        return transform;
    }
}
