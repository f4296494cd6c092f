/*
 * Draws a one-row strip of tabs, one for each page object in pages, labelled from the parallel
 * labels vector, and tells the viewer to show a page when its tab is clicked. paint lays the tabs
 * out from firstVisible rightwards and records each tab's x range in tabBounds. When the tabs
 * overflow, it clips the last one and draws left and right scroll arrows. Mouse handling hit-tests
 * against the rectangles and ranges from the most recent paint, so clicks always match what was
 * last drawn. addPage, removeTab and removeAllPages keep labels and pages the same length.
 * indexMap separately maps page panels to an outline number for findPage.
 */
package com.inet.viewer;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This panel provides an interface to the group tree as a row of tabs.
 *   This make it easy to jump to a specific group or detail panel.
 */
final class GroupTreePanel extends Canvas implements MouseListener {

    private ReportViewerBean viewer;
    /**
     * Fixed font used both to measure and to draw the labels, so tab widths depend on it.
     */
    private static final Font font = new Font( "Dialog", Font.PLAIN, 11 );
    private Vector labels;         // Vector of Strings.
    private Vector pages;          // Vector of page objects, parallel to labels.
    private Vector tabBounds;      // Calculated during paint() to find click position.
    private int selectedIndex;     // Index of the selected tab in labels.
    /**
     * Null while no scrolling is needed; mousePressed only tests the arrows when it is set, and
     * rightArrow is always assigned alongside it.
     */
    private Rectangle leftArrow;
    private Rectangle rightArrow;
    private int pressedArrow;      // The arrow that was just pressed. Used to draw it sunken.
    private int arrowState = 1;    // Grayed out arrow: 1 = leftArrow, 2 = rightArrow, 0 = none
    private int firstVisible;      // First displayed (0 is leftmost). Used when they're too long to fit.
    /**
     * Width seen by the last paint; a change resets scrolling.
     */
    private int lastWidth;
    /**
     * Page panel to Integer outline number, filled by setInstance and read by findPage.
     */
    private Hashtable indexMap;


    /**
     * All vectors start empty, so the first paint draws only the baseline.
     */
    GroupTreePanel( ReportViewerBean viewer_) {
        this.viewer = viewer_;
        labels = new Vector();
        pages = new Vector();
        tabBounds = new Vector();
        indexMap = new Hashtable();
        setBackground( ReportViewerBean.backgroundColor );
        addMouseListener( this );
    }

    public final void paint( Graphics g_ ) {
        int tabX;
        int tabWidth;
        int currentTabX;
        int outlineX;
        int yOffset;
        FontMetrics fontMetrics;
        Dimension size;

        super.paint( g_ );
        tabX = 0;
        currentTabX = 3;
        g_.setFont( font );
        fontMetrics = g_.getFontMetrics();
        size = this.getSize();
        // A new width changes which tabs fit, so scrolling restarts at the first tab with the left
        // arrow grayed.
        if ( lastWidth != size.width ) {
            firstVisible = 0;         // In response to different preview window size.
            arrowState = 1;
            lastWidth = size.width;
        }
        // Rebuilt on every paint; entry i belongs to labels index firstVisible + i.
        tabBounds.removeAllElements();
        tab_loop:
        for ( int tm = firstVisible; tm < labels.size(); tm++ ) {
            String tabText = (String)labels.elementAt( tm );
            // Six pixels of padding: a label 40 px wide gives a 46 px tab, so the first tab spans
            // 3..49 and the next starts at 49.
            tabWidth = fontMetrics.stringWidth( tabText ) + 6;
            // The selected tab is drawn one pixel higher and, below, without the bottom line, so
            // it looks joined to the page.
            yOffset = ( tm == selectedIndex ) ? 0 : 1;

            g_.setColor( ReportViewerBean.highlightColor );
            g_.drawLine( currentTabX, 17, currentTabX, 3 );
            g_.drawLine( currentTabX + 1, 2, currentTabX + 2, 1 );
            g_.drawLine( currentTabX + 3 - yOffset, yOffset, currentTabX + tabWidth - 4, yOffset );
            g_.setColor( ReportViewerBean.darkShadowColor );
            g_.drawLine( currentTabX + tabWidth - 3, 1, currentTabX + tabWidth - 1, 3 );
            g_.drawLine( currentTabX + tabWidth - 1, 3, currentTabX + tabWidth - 1, 17 );
            g_.setColor( ReportViewerBean.shadowColor );
            g_.drawLine( currentTabX + tabWidth - 2, 3, currentTabX + tabWidth - 2, 17 );
            if ( tm != selectedIndex ) {
                g_.setColor( ReportViewerBean.highlightColor );
                g_.drawLine( currentTabX + 1, 16, currentTabX + tabWidth - 1, 16 );
            }
            g_.setColor( ReportViewerBean.textColor );
            g_.drawString( tabText, currentTabX + 3, 13 + yOffset );

            tabBounds.addElement( new Dimension( currentTabX, currentTabX + tabWidth ) ); //Used when clicked upon.
            currentTabX += tabWidth;

            // Uses the arrow state from the previous paint, so on a first overflow only the 3 px
            // margin counts. With arrows shown and lastWidth 300, a tab ending past 248 is
            // clipped.
            int buttonSpace = ( leftArrow == null ) ? 0 : 49;
            if ( currentTabX > lastWidth - buttonSpace - 3 ) { // If this overlaps the arrows (or is too close to the right side).
                // For lastWidth 300 this gives 254, leaving room for the arrows at x 262 and 281,
                // each 17 px wide.
                outlineX = lastWidth - 34 - 12;
                g_.setColor( ReportViewerBean.backgroundColor );
                g_.fillRect( outlineX, 0, lastWidth - outlineX, 16 );
                g_.setColor( ReportViewerBean.highlightColor ); 
                g_.drawLine( outlineX, yOffset, outlineX + 3, 5 );
                g_.drawLine( outlineX + 3, 5, outlineX, 11 );
                g_.drawLine( outlineX, 11, outlineX + 3, 17 );
                if ( labels.size() > 1 ) {         // If there is a choice, draw the arrows.
                    // Overflow means more tabs lie to the right, so a grayed right arrow becomes
                    // active again; a grayed left arrow (state 1, at the start) stays grayed.
                    if ( arrowState == 2 ) {
                        arrowState = 0;
                    }
                    leftArrow = new Rectangle( lastWidth - 34 - 4, 0, 17, 16 );
                    drawArrow( g_, leftArrow, 1 );
                    rightArrow = new Rectangle( lastWidth - 17 - 2, 0, 17, 16 );
                    drawArrow( g_, rightArrow, 2 );
                }
                // The clipped tab's click range is cut to end at the divider, at outlineX + 3.
                Dimension tabBound = new Dimension( currentTabX - tabWidth, outlineX + 3 );
                tabBounds.setElementAt( tabBound, tm - firstVisible );
                currentTabX = outlineX + 3;
                break tab_loop;
            }
            // Reached only for a tab that fit. When scrolled, every remaining tab fits, so there
            // is nothing further right.
            if ( firstVisible != 0 ) { // Scrolled while the tabs fit: gray out the right arrow.
                arrowState = 2;
                leftArrow = new Rectangle( lastWidth - 34 - 4, 0, 17, 16 );
                drawArrow( g_, leftArrow, 1 );
                rightArrow = new Rectangle( lastWidth - 17 - 2, 0, 17, 16 );
                drawArrow( g_, rightArrow, 2 );
            } else {  // No scrolling needed, so no arrows.
                // Arrows are dropped while unscrolled tabs still fit; a later overflowing tab in
                // the same loop recreates them.
                if ( leftArrow != null ) {
                    leftArrow = null;
                }
            }
        } // End for loop (tab_loop)
        // The baseline runs left of the first tab and from the end of the last drawn tab to the
        // right edge.
        g_.setColor( ReportViewerBean.highlightColor );
        g_.drawLine( 0, 16, 3, 16 );
        g_.drawLine( currentTabX, 16, lastWidth, 16 );
    }

    /**
     * Paints a 17x16 button, raised unless it is the pressed one. It then draws a four-column
     * triangle around the centre: in a rectangle at x, the left arrow's tip is one pixel at x+6,
     * widening to 7 pixels at x+9. Vertical positions use only height, which is right because the
     * arrows always sit at y 0.
     */
    private void drawArrow( Graphics g_, Rectangle arrowRect_, int type_ ) {
        g_.setColor( ReportViewerBean.backgroundColor );
        g_.fill3DRect( arrowRect_.x, arrowRect_.y, arrowRect_.width, arrowRect_.height, ( pressedArrow != type_ ) ); // Drawn sunken while pressed.
        g_.setColor( ( arrowState == type_ ) ? ReportViewerBean.captionColor : ReportViewerBean.textColor ); // Captioncolor when grayed out.
        switch ( type_ ) {
        case 1:  // Left Arrow
            g_.drawLine( arrowRect_.x + arrowRect_.width / 2 - 2, arrowRect_.height / 2, arrowRect_.x + arrowRect_.width / 2 - 2, arrowRect_.height / 2 );
            g_.drawLine( arrowRect_.x + arrowRect_.width / 2 - 1, arrowRect_.height / 2 - 1, arrowRect_.x + arrowRect_.width / 2 - 1, arrowRect_.height / 2 + 1 );
            g_.drawLine( arrowRect_.x + arrowRect_.width / 2, arrowRect_.height / 2 - 2, arrowRect_.x + arrowRect_.width / 2, arrowRect_.height / 2 + 2 );
            g_.drawLine( arrowRect_.x + arrowRect_.width / 2 + 1, arrowRect_.height / 2 - 3, arrowRect_.x + arrowRect_.width / 2 + 1, arrowRect_.height / 2 + 3 );
            break;
        default:  // Right Arrow
            g_.drawLine( arrowRect_.x + arrowRect_.width / 2 + 1, arrowRect_.height / 2, arrowRect_.x + arrowRect_.width / 2 + 1, arrowRect_.height / 2 );
            g_.drawLine( arrowRect_.x + arrowRect_.width / 2, arrowRect_.height / 2 - 1, arrowRect_.x + arrowRect_.width / 2, arrowRect_.height / 2 + 1 );
            g_.drawLine( arrowRect_.x + arrowRect_.width / 2 - 1, arrowRect_.height / 2 - 2, arrowRect_.x + arrowRect_.width / 2 - 1, arrowRect_.height / 2 + 2 );
            g_.drawLine( arrowRect_.x + arrowRect_.width / 2 - 2, arrowRect_.height / 2 - 3, arrowRect_.x + arrowRect_.width / 2 - 2, arrowRect_.height / 2 + 3 );
            break;
        }
    }

  ///////////////////////////////////
 //  EVENT/PROCESSING CODE BELOW  //
///////////////////////////////////
    public final void update( Graphics g_ ) {
        // Goes straight to paint, skipping the inherited update, which would clear the component
        // first.
        paint( g_ );
    }

    public final void mouseClicked( MouseEvent _mouseEvent ) {
    }

    /**
     * Ignored while the viewer is busy. Pressing an arrow only records it and redraws it sunken;
     * the scroll happens on release, and a grayed arrow does not react.
     */
    public final void mousePressed( MouseEvent _mouseEvent ) {
        if ( viewer.getBusy() ) {
            return;
        }
        Point click;
        Dimension tabWidth;
        if ( leftArrow != null ) {
            click = _mouseEvent.getPoint();
            if ( leftArrow.contains( click ) ) { 
                if ( arrowState != 1 ) {
                    pressedArrow = 1;
                    repaint();
                }
                return;
            } else if ( rightArrow.contains( click ) ) { 
                if ( arrowState != 2 ) {
                    pressedArrow = 2;
                    repaint();
                }
                return;
            }
        }
        // With a single tab there is nothing to switch to.
        if ( labels.size() < 2 ) {
            return;
        }
        int clickX = _mouseEvent.getX();
        tab_loop: for ( int tm = 0; tm < tabBounds.size(); tm++ ) {
            // The comparisons are strict, so a click exactly on a tab border selects nothing.
            if ( (( tabWidth = (Dimension)tabBounds.elementAt( tm )).width < clickX ) && ( tabWidth.height > clickX ) ) {
                // tabBounds starts at the first visible tab, so firstVisible is added back to get
                // the page index.
                viewer.showPageView( pages.elementAt( tm + firstVisible ) );
                selectedIndex = tm + firstVisible;
                repaint();
                return;
            }
        }
    }

    /**
     * Scrolls only if the release is still inside the arrow that was pressed; otherwise the press
     * is just cancelled.
     */
    public final void mouseReleased( MouseEvent _mouseEvent ) {
        if ( viewer.getBusy() ) {
            return;
        }
        if ( pressedArrow != 0 ) {
            Point click = _mouseEvent.getPoint();
            if ( pressedArrow == 1 ) {
                if ( leftArrow.contains( click ) ) {
                    firstVisible--;
                    if ( firstVisible == 0 ) {
                        arrowState = 1;
                    }
                }
            } else { // rightArrow 
                if ( rightArrow.contains( click ) && rightArrow.contains( click ) ) {
                    firstVisible++;
                    // Scrolled until only the last label is first, so the right arrow is grayed.
                    if ( firstVisible == labels.size() - 1 ) {
                        arrowState = 2;
                    }
                }
            }
            // Cleared in every case so the arrow is redrawn raised.
            pressedArrow = 0;
            repaint();
        }
    }

    public final void mouseEntered( MouseEvent _mouseEvent ) {
    }

    public final void mouseExited( MouseEvent _mouseEvent ) {
    }

    /**
     * The old and new AWT size methods all return the same size.
     */
    public final Dimension getMinimumSize() {
        return getPreferredSize();
    }

    public final Dimension minimumSize() {
        return getPreferredSize();
    }

    public final Dimension preferredSize() {
        return getPreferredSize();
    }

    /**
     * Needs a parent container, since the width is taken from it. The height of 17 matches the tab
     * outlines, drawn down to y 17.
     */
    public final Dimension getPreferredSize() {
        // return width = parent width.
        return new Dimension( this.getParent().getBounds().width, 17 );
    }

    // Remove the specified item in the Tab Tree.
    final void removeTab( int index_ ) {
        // An out-of-range index is ignored; this includes -1 from indexOfPage when the page is not
        // listed.
        if ( (index_ >= 0) && (index_ < labels.size()) ) {
            try {
                labels.removeElementAt( index_ );
                unmapPage( (ReportPagePanel)pages.elementAt( index_ ) );
                pages.removeElementAt( index_ );
            } catch (Exception e) {
            }
            try {
                tabBounds.removeElementAt( index_ );
            } catch (Exception ignored) {}
            // Selects the tab just before the removed one.
            selectedIndex = index_ - 1;
            repaint();
        }
    }

    final void removeTab( Object page_ ) {
        // Only removes elements in the Vectors if the object is found.
        removeTab( indexOfPage( page_ ) );
    }

    final void setInstance( ReportPagePanel page_, int index_ ) {
        // A second call for the same page replaces its number.
        indexMap.put( page_, new Integer( index_ ) );
    }

    private void unmapPage( ReportPagePanel page_ ) {
        if ( !indexMap.isEmpty() ) {
            if ( indexMap.containsKey( page_ ) ) { 
                indexMap.remove( page_ );
            }
        }
    }

    /**
     * Scans every mapped page for the outline number; returns null when no page matches both
     * number and name.
     */
    final ReportPagePanel findPage( int outlineNumber_, String fullGroupName_ ) {
        Integer match = new Integer( outlineNumber_ );
        ReportPagePanel aMatch;
        for ( Enumeration e = indexMap.keys(); e.hasMoreElements(); ) {
            Object test = e.nextElement();
            if ( ((Integer)indexMap.get( test )).equals( match ) ) {
                aMatch = (ReportPagePanel)test;
                // A null group name matches only a page whose key is null. Hashtable
                // enumeration order is unspecified, so the page checked first is not fixed.
                if ( fullGroupName_ == null && aMatch.key == null ) { // Both main report.
                    return aMatch;
                } else if ( aMatch.key == null ) {
                    continue;
                } else if ( aMatch.key.equals( fullGroupName_ ) ) {
                    return aMatch;
                }
            }
        }
        return null;
    }

    // Add a new item to the Tab Tree.
    final String addPage( String name_, ReportPagePanel page_, boolean isUnique_ ) {
        // Returned unchanged, null included, when nothing is renamed; a null name adds no tab.
        String suffix = name_;
        if ( name_ != null ) {
            if ( isUnique_ ) {
                int counter = 1;
                tablist:
                for ( int t = 0; t < labels.size(); t++ ) {
                    if ( labels.elementAt( t ).equals( suffix ) ) {
                        // For existing labels "A" and "A :1", a new unique "A" first becomes "A
                        // :1", then after restarting becomes "A :2", and is added as "A :2".
                        suffix = name_ + " :" + (counter++);
                        // Becomes 0 after the loop increment.
                        t = -1; // Start testing from the beginning again.
                    }
                }
            }
            labels.addElement( suffix );
            pages.addElement( page_ );
            // The newly added tab becomes the selected one.
            selectedIndex = labels.size() - 1;
            repaint();
        }
        return suffix; // return what it was renamed to if there was a match.
    }

    final void removeAllPages() {
        labels.removeAllElements();
        pages.removeAllElements();
        // The outline map is replaced rather than emptied.
        indexMap = new Hashtable();
        tabBounds.removeAllElements();
        repaint();
        validate();
    }

    final int getSelectedIndex() {
        return selectedIndex;
    }

    final Object getSelectedPage() {
        // Vector.elementAt throws if selectedIndex is not a valid index, for example when there
        // are no pages.
        return pages.elementAt( selectedIndex );
    }

    final void selectIndex( int f_ ) {
        // Out-of-range values are ignored, so selectPage with an unlisted page changes nothing.
        if ( (f_ >= 0) && (f_ < labels.size()) ) {
            selectedIndex = f_;
            repaint();
        }
    }

    final void selectPage( Object page_ ) {
        selectIndex( indexOfPage( page_ ) );
    }

    private int indexOfPage( Object page_ ) {
        for ( int t = 0; t < pages.size(); t++ ) {
            // Compares with equals and returns the first match.
            if ( pages.elementAt( t ).equals( page_ ) ) {
                return t;
            }
        }
        return -1; // Doesn't exist.
    }

    final Vector getPages() {
        // Returns the live vector, so changes made by callers change the tabs.
        return pages;
    }
}
