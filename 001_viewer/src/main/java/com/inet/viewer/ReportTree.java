/*
 * Draws a report's group outline on an AWT canvas and reacts to mouse presses on it. Nodes form a
 * linked tree through parent, first-child and sibling fields. addChild and addSibling only relink
 * nodes; refresh then flattens the expanded part of the tree into rows by a depth-first walk from
 * the root and its siblings. paint lays those rows out and records each node's text area, the row
 * height and the widest extent. mousePressed and getPreferredSize depend on the values from the
 * last paint.
 */
package com.inet.viewer;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

/**
 * The group tree of a report view: an outline of OutlineNodes, one row per shown entry.
 *   A press on an entry selects it, a press on the box in front of an entry with children
 *   expands or collapses it.
 */
final class ReportTree extends Canvas implements MouseListener {

    private static final int INDENT = 16;  // Width of one level, and of the expand box column.
    private OutlineNode root;
    private OutlineNode selected;
    private Vector rows = new Vector();    // The shown entries, top to bottom.
    /**
     * Default used until the first paint recomputes it from the font; paint never sets it below
     * 18, so the division in mousePressed never sees zero.
     */
    private int rowHeight = 18;
    private int widest;                    // Right edge of the widest row, found during paint().

    ReportTree() {
        setFont( new Font( "Dialog", Font.PLAIN, 11 ) );
        addMouseListener( this );
    }

    // Replaces all entries: the first string becomes the root, the others entries beside it.
    final void setEntries( String[] entries_ ) {
        root = null;
        selected = null;
        // All entries end up at depth 0 with no children: for {"A","B","C"} the chain is A, B, C
        // and refresh shows three rows.
        for ( int i = 0; i < entries_.length; i++ ) {
            OutlineNode node = new OutlineNode( entries_[i], this );
            if ( root == null ) {
                root = node;
                root.parent = null;
                root.depth = 0;
            } else {
                // Walking to the end of the chain keeps the entries in input order.
                OutlineNode last = root;
                while ( last.nextSibling != null ) {
                    last = last.nextSibling;
                }
                addSibling( node, last );
            }
        }
        refresh();
    }

    // The root is shown expanded, so its children are visible once they are added.
    final void setRoot( OutlineNode root_ ) {
        root = root_;
        selected = null;
        if ( root != null ) {
            root.parent = null;
            root.depth = 0;
            root.listener = this;
            root.expanded = true;
        }
        refresh();
    }

    final OutlineNode getRootNode() {
        return root;
    }

    final OutlineNode getSelectedNode() {
        return selected;
    }

    final void setSelectedNode( OutlineNode node_ ) {
        selected = node_;
        repaint();
    }

    // Appends child_ as the last child of parent_.
    final void addChild( OutlineNode child_, OutlineNode parent_ ) {
        // Only links change here; the child appears in the rows after the next refresh().
        child_.parent = parent_;
        child_.depth = parent_.depth + 1;
        child_.listener = this;
        child_.nextSibling = null;
        // The order of addChild calls is the display order, since each child is linked after the
        // current last one.
        if ( parent_.firstChild == null ) {
            parent_.firstChild = child_;
            child_.prevSibling = null;
        } else {
            OutlineNode last = parent_.firstChild;
            while ( last.nextSibling != null ) {
                last = last.nextSibling;
            }
            last.nextSibling = child_;
            child_.prevSibling = last;
        }
        parent_.hasChildren = true;
    }

    // Inserts node_ right after sibling_, under the same parent.
    final void addSibling( OutlineNode node_, OutlineNode sibling_ ) {
        node_.parent = sibling_.parent;
        node_.depth = sibling_.depth;
        node_.listener = this;
        node_.prevSibling = sibling_;
        node_.nextSibling = sibling_.nextSibling;
        // The old successor's back link is fixed before sibling_.nextSibling is overwritten,
        // because that successor is only reachable through it.
        if ( sibling_.nextSibling != null ) {
            sibling_.nextSibling.prevSibling = node_;
        }
        sibling_.nextSibling = node_;
    }

    // Rebuilds the rows from the expanded entries and repaints.
    final void refresh() {
        // Resets every node shown before, so a node now hidden under a collapsed parent is not
        // left marked visible with a stale row or area.
        for ( int i = 0; i < rows.size(); i++ ) {
            OutlineNode node = (OutlineNode)rows.elementAt( i );
            node.row = -1;
            node.visible = false;
            node.area = null;
        }
        rows.removeAllElements();
        // The root's siblings are top-level entries as well.
        for ( OutlineNode node = root; node != null; node = node.nextSibling ) {
            addRows( node );
        }
        repaint();
    }

    final void repaintTree() {
        refresh();
    }

    private void addRows( OutlineNode node_ ) {
        // The row number is the position in rows, so the node is drawn at y = row * rowHeight.
        node_.row = rows.size();
        node_.visible = true;
        rows.addElement( node_ );
        if ( node_.expanded ) {
            for ( OutlineNode child = node_.firstChild; child != null; child = child.nextSibling ) {
                addRows( child );
            }
        }
    }

    public final void paint( Graphics g_ ) {
        g_.setFont( getFont() );
        FontMetrics fontMetrics = g_.getFontMetrics();
        // A font height of 13 gives max(13, 16) + 2 = 18 pixels per row.
        rowHeight = Math.max( fontMetrics.getHeight(), 16 ) + 2;
        widest = 0;
        for ( int i = 0; i < rows.size(); i++ ) {
            OutlineNode node = (OutlineNode)rows.elementAt( i );
            int y = i * rowHeight;
            int x = node.depth * INDENT;
            if ( node.hasFirstChild() ) {       // The expand box: "+" collapsed, "-" expanded.
                // The 8-pixel box is centered vertically and spans x+4 to x+12 inside the first
                // INDENT column.
                int boxY = y + rowHeight / 2 - 4;
                g_.setColor( getForeground() );
                g_.drawRect( x + 4, boxY, 8, 8 );
                g_.drawLine( x + 6, boxY + 4, x + 10, boxY + 4 );
                if ( !node.isExpanded() ) {
                    g_.drawLine( x + 8, boxY + 2, x + 8, boxY + 6 );
                }
            }
            x += INDENT;
            Image image = node.getImage();
            if ( image != null ) {
                g_.drawImage( image, x, y + 1, this );
                // getWidth returns -1 while the image width is unknown, so the 16-pixel minimum
                // keeps the text column steady.
                x += Math.max( image.getWidth( this ), 16 ) + 2;
            }
            String text = ( node.getText() == null ) ? "" : node.getText();
            // The area covers only the text plus 4 pixels of padding and is also the selection
            // highlight.
            node.area = new Rectangle( x, y, fontMetrics.stringWidth( text ) + 4, rowHeight );
            if ( node == selected ) {
                g_.setColor( getForeground() );
                g_.fillRect( node.area.x, node.area.y, node.area.width, node.area.height );
                g_.setColor( getBackground() );
            } else {
                g_.setColor( getForeground() );
            }
            // Centers the text vertically: with rowHeight 18, ascent 11 and descent 3 the baseline
            // is at y + 13.
            g_.drawString( text, x + 2, y + ( rowHeight + fontMetrics.getAscent() - fontMetrics.getDescent() ) / 2 );
            widest = Math.max( widest, node.area.x + node.area.width );
        }
    }

    public final Dimension getPreferredSize() {
        // Before the first paint, widest is 0 and the width falls back to 150.
        return new Dimension( Math.max( widest + 4, 150 ), rows.size() * rowHeight );
    }

    public final void mousePressed( MouseEvent mouseEvent_ ) {
        // With 18-pixel rows a press at y = 40 hits row 40 / 18 = 2.
        int index = mouseEvent_.getY() / rowHeight;
        // Integer division truncates toward zero, so without the y < 0 test a press at y = -5
        // would hit row 0.
        if ( ( mouseEvent_.getY() < 0 ) || ( index >= rows.size() ) ) {
            setSelectedNode( null );
            return;
        }
        OutlineNode node = (OutlineNode)rows.elementAt( index );
        int boxX = node.depth * INDENT;
        // At depth 2 the box column is x = 32 to 47; a press there on a node with children toggles
        // it instead of selecting it.
        if ( node.hasFirstChild() && ( mouseEvent_.getX() >= boxX ) && ( mouseEvent_.getX() < boxX + INDENT ) ) {
            node.toggle();                     // The node tells this tree to refresh.
            return;
        }
        setSelectedNode( node );
    }

    public final void mouseClicked( MouseEvent mouseEvent_ ) {
    }

    public final void mouseReleased( MouseEvent mouseEvent_ ) {
    }

    public final void mouseEntered( MouseEvent mouseEvent_ ) {
    }

    public final void mouseExited( MouseEvent mouseEvent_ ) {
    }
}
