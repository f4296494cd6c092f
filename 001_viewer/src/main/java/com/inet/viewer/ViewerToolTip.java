package com.inet.viewer;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.LayoutManager;

/**
 * Represents a message (e. g. hyperlink destination) which is shown for a
 * short time as a tooltip.
 */
final class ViewerToolTip extends Canvas implements Runnable {

  private Container parent;

  private int textX;

  private int textY;

  private String text;

  private Dimension size;

  private Thread thread;

  private LayoutManager savedLayout;

  private boolean hidden;

  boolean active;

  /**
   * Creates a ViewerToolTip which is shown after a short delay and removed
   * again some seconds later.
   * 
   * @param parent the container into which the ViewerToolTip is added
   * @param text the string to show
   * @param x the x coordinate of the anchor
   * @param y the y coordinate of the anchor
   */
  ViewerToolTip( Container parent, String text, int x, int y ) {
    this.parent = parent;
    this.text = text;
    // compute our size once and for all assuming that font will not be
    // changed
    FontMetrics fm = getFontMetrics( parent.getFont() );
    // Adds 3 px of padding on each side of the text and above and below it. The size is computed
    // once, and paint and setLocation rely on it.
    size = new Dimension( fm.stringWidth( text ) + 6, fm.getMaxAscent()
        + fm.getMaxDecent() + 6 );
    setSize( size.width, size.height );
    // This call must follow the size computation, because the overridden setLocation reads size to
    // keep the tooltip inside the parent.
    setLocation( x, y );
    // position of baseline text
    textX = 3;
    // The baseline sits 3 px plus the maximum descent above the bottom edge.
    textY = size.height - 3 - fm.getMaxDecent();
    // to make showing fast we will modify layout of parent's contents here
    // also, we currently assume that no-one will set a new LayoutManager
    // inbetween
    savedLayout = parent.getLayout();
    // start the timer
    thread = new Thread( this );
    thread.setName( "ViewerToolTip" );
    thread.start();
  }

  public final void run() {
    try {
      // If close runs during this delay, the tooltip is never shown.
      Thread.sleep( 700 );
      synchronized( this ) {
        if( hidden ) {
          return;
        }
        // show it
        parent.setLayout( null );
        parent.add( this, 0 );
        active = true;
        repaint();
        parent.setLayout( savedLayout );
      }

      // wait until it should go
      Thread.sleep( 4 * 1000 );
      // and finally hide it again
      close();
    } catch( Exception anyx ) {
    }
  }

  public final void paint( Graphics g ) {
    g.setColor( Color.white );
    g.fillRect( 0, 0, size.width, size.height );
    g.setColor( Color.black );
    g.setFont( parent.getFont() );
    g.drawRect( 0, 0, size.width - 1, size.height - 1 );
    g.drawString( text, textX, textY );
  }

  public final Dimension getPreferredSize() {
    return size;
  }

  final synchronized void close() {
    // The flag makes repeated calls harmless and blocks a later show.
    if( !hidden ) {
      parent.remove( this );
      parent.repaint();
      hidden = true;
    }
  }

  /**
   * This sets the location of the ViewerToolTip so that the upper left corner
   * of the tooltip is displayed 20 pixels below the point specified by x and y.
   * If the tooltip would reach below the bottom of the parent's area, it is
   * placed above the point specified by x and y instead. If it would reach
   * beyond the right border, it is moved to the left.
   * 
   * @param x The x coordinate of the anchor point.
   * @param y The y coordinate of the anchor point.
   */
  public final void setLocation( int x, int y ) {
    Dimension parentSize = parent.getSize();
    if( ( x + size.width ) >= parentSize.width ) {
      // Shifts the tooltip left to fit, but never further than x = 1. For example, a width of 300,
      // size 80 and x 250 give 220.
      x = Math.max( 1, parentSize.width - size.width );
    }
    if( ( y + 20 + size.height ) >= parentSize.height ) {
      // Above the anchor, the tooltip's bottom edge rests on y.
      y = ( y - size.height );
    } else {
      y = ( y + 20 );
    }
    super.setLocation( x, y );
  }
}
