package com.inet.viewer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.Transparency;
import java.awt.font.FontRenderContext;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Line2D;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.io.ByteArrayInputStream;
import java.text.AttributedString;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * The class {@link CanvasRenderer} paints the entries to a java2D graphics
 * context.
 */
final class CanvasRenderer {

  // the current java2D graphics object
  private java.awt.Graphics2D      g2d;

  // the id of the current graphics object
  private Integer                  graphicsId;

  // if this boolean is true fonts, adornments, shapes and entries are recorded
  private boolean                  isLayouting               = true;

  // stores an Java2d Transform with the initial scaling (15Twips = 1Pixel)
  private AffineTransform          mTransformation;

  // stores an Java2d Stroke with an initial width (one pixel)
  private Stroke                   mStroke;

  // stores an Java2d clip
  private Shape                    mClip;

  /**
   * When true, draw and fill paints are kept unchanged. When false, translucent ones are flattened
   * over white.
   */
  private boolean                  preservePaints            = true;

  // this table stores the graphics objects by their id
  private final Hashtable/* <Integer, Graphics2D> */graphicsTable            = new Hashtable();

  // a list of derived fonts
  private ArrayList /* <DerivedFont> */fonts                     = new ArrayList/* <DerivedFont> */( 8 );

  // pending entries, cleared on reset
  private ArrayList pendingList                = new ArrayList( 8 );

  // a list of borderadornments (bordercolors, widths, ellipse...)
  private ArrayList /* <BorderAdornment> */adornments               = new ArrayList/* <BorderAdornment> */( 8 );

  // list of available shapes for painting
  private ArrayList /* <PageClip> */shapes                    = new ArrayList/* <PageClip> */( 8 );

  // a list of available entries for painting
  private ArrayList entries                    = new ArrayList( 8 );

  // the current draw paint
  private Paint                   drawColor;

  // the current fill paint
  private Paint                   fillColor;

  // the currently selected border adornment
  private BorderAdornment         adornment;

  // the currently selected font index
  private int                      fontIndex                 = 0;

  // the current font alignment
  private int                      alignment                 = 0;

  // instance switch for the autofit
  private boolean                  bAutofit                  = true;

  // scale factor of the last autofitted font
  private float                    yFontScale                = 1.0f;

  // used by drawRotatedChars
  final static double              PI_OVER_2                 = Math.toRadians( 90 );

  final static double              PI                        = Math.toRadians( 180 );

  /** initialize the current zoom factor */
  public final void setZoom( float newZoom ) {
    // Zoom is applied relative to the current scale: going from 1 to 2 scales by 2, and going back
    // from 2 to 1 scales by 0.5. scale must be updated only after the transform is applied.
    double factor = newZoom / scale;
    applyInitialTransform( factor );
    scale = newZoom;
  }

  /**
   * Adds a font to the font list.
   * 
   * @param font Font
   * @param fontStyle int
   * @param size int
   */
  public final void addFont( Font font, int fontStyle, int size ) {
    // Fonts are recorded only while layouting, and the indices passed to selectFont follow this
    // order.
    if( !isLayouting )
      return;
    fonts.add( new DerivedFont( font, buildFontAttributes( fontStyle, size ) ) );
  }

  /**
   * Adds a font by name, not as a found <code>Font</code> instance.
   * @param name String
   * @param fontStyle int
   * @param size int
   */
  public final void addFontFamily( String name, int fontStyle, int size ) {
    if( !isLayouting )
      return;
    Hashtable atts = buildFontAttributes( fontStyle, size );
    // The font is resolved from its family name through the attributes.
    atts.put( TextAttribute.FAMILY, name );
    fonts.add( new DerivedFont( atts ) );
  }

  /** converts the fontStyle and size into an attribute hashtable */
  private final static Hashtable buildFontAttributes( int fontStyle, int size ) {
    Hashtable atts = new Hashtable();
    atts.put( TextAttribute.SIZE, new Float( size ) );
    // bit 1 bold, bit 2 italic, bit 4 underline, bit 8 strikethrough
    if( (fontStyle & 1) > 0 )
      atts.put( TextAttribute.WEIGHT, TextAttribute.WEIGHT_BOLD );
    if( (fontStyle & 2) > 0 )
      atts.put( TextAttribute.POSTURE, TextAttribute.POSTURE_OBLIQUE );
    if( (fontStyle & 4) > 0 )
      atts.put( TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON );
    if( (fontStyle & 8) > 0 )
      atts.put( TextAttribute.STRIKETHROUGH, TextAttribute.STRIKETHROUGH_ON );
    return atts;
  }

  /**
   * adds a border adornment (border width, colors, ...) to the list of
   * adornments.
   * 
   * @param adornment com.inet.viewer.BorderAdornment
   */
  public final void addAdornment( BorderAdornment adornment ) {
    if( !isLayouting )
      return;
    adornments.add( adornment );
  }

  /**
   * sets the current text alignment
   */
  public final void setAlignment( LayoutParams textAlignment ) {
    alignment = textAlignment.getPageNumber();
  }

  /**
   * adds a shape to the shapes list of the viewer paint canvas.
   */
  public final void addShape( PageClip shape ) {
    if( !isLayouting )
      return;
    shapes.add( shape );
  }

  public final void clipRect( int x, int y, int width, int height ) {
    g2d.clip( new Rectangle( x, y, width, height ) );
  }

  /** resets the clipping area */
  public final void resetClip() {
    g2d.setClip( mClip );
  }

  /**
   * selects a border adornment (border width, colors, ...) as the current
   * adornment
   */
  public final void selectAdornment( int adornmentIndex ) {
    checkIndex( adornments, adornmentIndex, "Adornment" ); //$NON-NLS-1$
    adornment = (BorderAdornment)adornments.get( adornmentIndex );
  }

  /**
   * selects the current draw color of the PaintCanvas
   */
  public final void setDrawPaint( Paint paint ) {
    drawColor = toOpaquePaint( paint );
  }

  /**
   * selects the current fill color of the PaintCanvas
   */
  public final void setFillPaint( Paint paint ) {
    fillColor = toOpaquePaint( paint );
  }

  /**
   * selects the current text style of the PaintCanvas
   * 
   * @param fontIndex index of the font
   */
  public final void selectFont( int fontIndex ) {
    checkIndex( fonts, fontIndex, "Font" ); //$NON-NLS-1$
    this.fontIndex = fontIndex;
  }

  /**
   * creates the text layouts of the given text with the current font
   */
  public final TextSegment layoutText( String text, int left, int top,
                                       int width, int fontFlags ) {
    // Requires at least one recorded font; fontIndex selects from that list.
    DerivedFont derivedFont = (DerivedFont)fonts.get( fontIndex );
    Font font = derivedFont.getFont();

    // yFontScale holds the autofit ratio of the last drawText. It is applied once, then reset to
    // 1.
    if( bAutofit ) {
      font = font.deriveFont( font.getSize2D() * yFontScale );
      yFontScale = 1.0f;
    }
    AffineTransform af = g2d.getTransform();
    // The render context is taken with the zoom removed, so layouts are measured independent of
    // the current zoom. The original transform is restored afterwards.
    g2d.scale( 1.0f / scale, 1.0f / scale );
    // calculate the scaling of the transform without translations
    AffineTransform afScale = g2d.getTransform();
    // Only the linear part of the matrix is kept; the translation is dropped from afScale.
    double[] matrix = new double[ 6 ];
    afScale.getMatrix( matrix );
    afScale.setTransform( matrix[ 0 ], matrix[ 1 ], matrix[ 2 ], matrix[ 3 ],
                          0, 0 );
    ArrayList textLayouts = new ArrayList();
    // 3: one layout per char
    if( fontFlags != 3 )
      textLayouts.add( new TextLayout( text, font, g2d.getFontRenderContext() ) );
    else
      for( int i = 0; i < text.length(); i++ )
        textLayouts.add( new TextLayout( text.substring( i, i + 1 ), font,
                                         g2d.getFontRenderContext() ) );
    g2d.setTransform( af );

    // calculate the left top padding char padding
    Point2D point = new Point2D.Double( left, top );
    // Maps the position through the current transform to device space, then back through the
    // initial transform. This gives coordinates relative to the page rather than to any applied
    // sub-transform. Adding 0.5 before truncating rounds to nearest for non-negative values.
    af.transform( point, point );
    try {
      mTransformation.createInverse().transform( point, point );
    } catch( NoninvertibleTransformException ex ) {
      ViewerUtils.logException( ex );
    }
    TextSegment textSegment;
    if( fontFlags != 3 )
      textSegment = new TextSegment( (TextLayout)textLayouts.get( 0 ),
                                     afScale, (int)(point.getX() + 0.5),
                                     (int)(point.getY() + 0.5), alignment,
                                     text, width, fontFlags );
    else
      textSegment = new TextSegment( textLayouts, afScale,
                                     (int)(point.getX() + 0.5),
                                     (int)(point.getY() + 0.5), alignment,
                                     text, width, fontFlags );
    return textSegment;
  }

  /**
   * draws text with the current font at top left and max width
   * 
   * @param text text to draw
   * @param left target rectangle left corner x-coordinate
   * @param top target rectangle top corner y-coordinate
   * @param angle angle of the text direction
   * @param charEffects orientation effects of the chars
   * @param width width of the target rectangle
   * @param spacing if greater than zero the font is fitted to the width
   */
  public final void drawText( String text, int left, int top, int angle,
                              int charEffects, int width, int spacing ) {
    //check if text need to be painted
    DerivedFont derivedFont = (DerivedFont)fonts.get( fontIndex );
    Font font = derivedFont.getFont();
    // Only on the root graphics (id 0): text whose ascent plus descent, times the zoom, is below
    // 10 is not painted at all.
    if( graphicsId.intValue() == 0 ){
        TextLayout tl = new TextLayout( text, font, g2d.getFontRenderContext() );
        float hh = tl.getAscent() + tl.getDescent();
        if( hh * scale < 10 )
          return;
    }

    // set drawing color
    g2d.setPaint( drawColor );
    // rotate the graphics object to the text direction
    int iStartLeft = left;
    int iStartTop = top;
    // Rotates by angle degrees around the start point. The opposite rotation at the end uses the
    // saved start point because left changes for 180 degrees.
    g2d.rotate( -angle / 180.0f * Math.PI, left, top );

    // After a 180 degree rotation x runs backwards, so starting width earlier keeps the text
    // inside the same target box.
    if( angle == 180 )
      left -= width;

    try {
      Font adjustedFont = font;
      // Identity transform with fractional metrics, so fitting measurements do not depend on the
      // zoom or rotation of g2d.
      FontRenderContext frc = new FontRenderContext( null, false, true );

      // fit the font width
      if( bAutofit && spacing > 0 ) {
        Rectangle2D r2D = measureText( text, adjustedFont, frc, charEffects );
        float targetWidth = (float)r2D.getWidth();
        boolean usefactor = false;
        int iPercent = 10;
        int iCount = 0;
        // The first pass scales the size by width/measured width. Later passes step by 1 percent
        // until the measured width is within 10 units of the target or 100 passes have run. A 1000
        // wide target measured at 800 first grows the size by 1.25.
        while( Math.abs( targetWidth - width ) > iPercent && iCount < 100 ) {
          float fontsize = adjustedFont.getSize2D();
          if( !usefactor ) {
            adjustedFont = adjustedFont.deriveFont( fontsize * width / targetWidth );
            usefactor = true;
          } else {
            adjustedFont = adjustedFont.deriveFont( fontsize
                                                    * ( ( targetWidth > width ) ? 0.99f
                                                                               : 1.01f ) );
          }
          r2D = measureText( text, adjustedFont, frc, charEffects );
          targetWidth = (float)r2D.getWidth();
          iCount++;
        }
      }

      // Stored for the next layoutText call.
      yFontScale = adjustedFont.getSize2D() / font.getSize2D();

      AttributedString strToPaint = new AttributedString( text );
      Map attributes = derivedFont.getAttributes();
      strToPaint.addAttribute( TextAttribute.FONT, adjustedFont );
      // paint underlined and strike
      if( ViewerUtils.getJavaVersion() < 1.6 || charEffects != 0 ) {
        if( attributes.get( TextAttribute.UNDERLINE ) != null ) {
          int delta = 0;
          // For text rotated 270 degrees with effect 2, the underline is moved up by the measured
          // height of the stacked chars.
          if( angle == 270 && charEffects == 2 )
            delta = -(int)measureText( text, adjustedFont, frc, charEffects ).getHeight();
          drawUnderline( text, adjustedFont, frc, left, top + delta,
                         charEffects );
        }
        if( attributes.get( TextAttribute.STRIKETHROUGH ) != null )
          drawStrikethrough( text, adjustedFont, frc, left, top, charEffects );
      } else {
        strToPaint.addAttribute( TextAttribute.STRIKETHROUGH,
                                 attributes.get( TextAttribute.STRIKETHROUGH ) );
        strToPaint.addAttribute( TextAttribute.UNDERLINE,
                                 attributes.get( TextAttribute.UNDERLINE ) );
      }

      // draw char by char for all char effects
      if( charEffects != 0 )
        drawRotatedChars( text, adjustedFont, left, top, charEffects );
      else
        g2d.drawString( strToPaint.getIterator(), left, top );
    } catch( Exception e ) {
      // Failures are logged and drawing stops, but the rotation below is still undone.
      ViewerUtils.logException( e );
    }
    // restore the original transform
    g2d.rotate( angle / 180.0f * Math.PI, iStartLeft, iStartTop );
  }

  /** helper method to calculate the size the 'text' would have the font 'iFont'.
   * 
   * @param text the text
   * @param iFont The font to use
   * @param frc A rendercontext
   * @param charEffects 0 for normal text, 3 for rotated chars
   * @return the size of the text
   */
  private static Rectangle2D measureText( String text, Font iFont,
                                      FontRenderContext frc, int charEffects ) {
    Rectangle2D r2D = null;
    // Effect 0 uses plain string bounds, and effect 3 sums the widths of single chars with the
    // full string height. Any other effect stacks chars: width is the char count times ascent plus
    // descent, and height is ascent plus descent plus leading. Four chars with ascent 12 and
    // descent 3 give width 60.
    if( charEffects == 0 )
      r2D = iFont.getStringBounds( text, frc );
    else if( charEffects == 3 ) { // sum the width of
                                  //all chars
      double width = 0;
      for( int i = 0; i < text.length(); i++ )
        width += iFont.getStringBounds( text.substring( i, i + 1 ), frc ).getWidth();
      return new Rectangle2D.Double( 0, 0, width, iFont.getStringBounds( text,
                                                                         frc ).getHeight() );
    } else {
      TextLayout tl = new TextLayout( text, iFont, frc );
      double width = tl.getAscent() + tl.getDescent() + tl.getLeading();
      r2D = new Rectangle2D.Double( 0, 0, text.length()
                                          * ( tl.getAscent() + tl.getDescent() ), width );
    }
    return r2D;
  }

  /**
   * draws one ore more char with a given angle
   * 
   * @param text strint to paint
   * @param header font of the text
   * @param left left x-coordinate of the target rectangle
   * @param top top y-coordinate of the target rectangle
   * @param charEffects effects of the text
   */
  private void drawRotatedChars( String text, Font header, int left, int top,
                                 int charEffects ) {
    char[] chars = text.toCharArray();
    g2d.setFont( header );
    FontRenderContext frc = g2d.getFontRenderContext();
    // get the height of the font
    int iAscent = (int)header.getLineMetrics( text, frc ).getAscent();
    int iDescent = (int)header.getLineMetrics( text, frc ).getDescent();
    int iFontHeight = iAscent + iDescent;

    for( int i = 0; i < chars.length; i++ ) {
      // the next char
      Rectangle2D r2D = header.getStringBounds( text.substring( i, i + 1 ),
                                                frc );
      int iWidth = (int)r2D.getWidth();

      // create a clone of the graphics
      Graphics2D g2d2 = (Graphics2D)g2d.create();
      // apply the rotation
      it
      : switch( charEffects ) {
        // Effect 1 rotates by +90 degrees, 2 by -90 degrees and 3 by 180 degrees around the
        // current target corner.
        case 1:
          g2d2.rotate( PI_OVER_2, left, top );
          g2d2.translate( ( iWidth - iAscent ) / 2 - iWidth, -iDescent );
          break;
        case 2:
          g2d2.rotate( -PI_OVER_2, left, top );
          g2d2.translate( ( iAscent - iWidth ) / 2, iAscent );
          break;
        case 3:
          g2d2.rotate( PI, left, top );
          g2d2.translate( -iWidth, iAscent / 2 );
          break it;
        default:
          break;
      }
      // draw the char
      g2d2.drawChars( chars, i, 1, left, top );
      // restore default angle
      g2d2.dispose();
      // increase to next char offset
      if( charEffects != 3 )
        left += iFontHeight;
      else
        left += iWidth;
    }
  }

  /**
   * draws an underline under the given text
   * 
   * @param text characters to paint underlined
   * @param font reference to the font
   * @param frc reference to the font render context
   * @param left left coordinate of the target rect
   * @param top top coordinate of the target rect
   * @param iCharEffects character effects like rotated
   */
  private void drawUnderline( String text, Font font, FontRenderContext frc,
                              int left, int top, int iCharEffects ) {
    // Offset and thickness grow linearly with the font size, and bold text gets a thicker line.
    float yOffset = font.getSize2D() / 16.437788f;
    float height = ( font.isBold() ) ? font.getSize2D() / 9.653340f
                                    : font.getSize2D() / 12.525581f;
    g2d.fillRect( left, (int)( top + yOffset ),
                  (int)measureText( text, font, frc, iCharEffects ).getWidth(),
                  (int)height );
  }

  /**
   * draws an strikthrough line under the given text
   * 
   * @param text characters to paint underlined
   * @param font reference to the font
   * @param frc reference to the font render context
   * @param left left coordinate of the target rect
   * @param top top coordinate of the target rect
   * @param iCharEffects character effects like rotated
   */
  private void drawStrikethrough( String text, Font font,
                                  FontRenderContext frc, int left, int top,
                                  int iCharEffects ) {
    double yOffset;
    // A negative offset places the line above the baseline; with char effects it sits at half the
    // ascent.
    if( iCharEffects == 0 )
      yOffset = font.getSize2D() / -3.564151f;
    else
      yOffset = -font.getLineMetrics( text, frc ).getAscent() / 2f;
    float height = font.getSize2D() / 20.078432f;
    g2d.fillRect( left, (int)( top + yOffset ),
                  (int)measureText( text, font, frc, iCharEffects ).getWidth(),
                  (int)height );
  }

  /**
   * draws a java2d line
   * 
   * @param left left coordinate
   * @param top top coordinate
   * @param right right coordinate
   * @param bottom bottom coordinate
   */
  public final void drawLine( int left, int top, int right, int bottom ) {
    // One unit is added to the end point so a purely horizontal or vertical line still has
    // non-empty bounds for the clip test. An empty rectangle never intersects.
    Line2D.Double l2D = new Line2D.Double( left, top, right + 1, bottom + 1 );
    Shape curClip = g2d.getClip();
    if( !curClip.intersects( l2D.getBounds2D() ) )
      return;
    g2d.setPaint( drawColor );
    g2d.drawLine( left, top, right, bottom );
  }

  public final void drawStyledLine( int left, int top, int right, int bottom,
                                    int style, int lineWidth) {
    Line2D.Double l2D = new Line2D.Double( left, top, right + 1, bottom + 1 );
    Shape curClip = g2d.getClip();
    if( !curClip.intersects( l2D.getBounds2D() ) )
      return;
    // Style 0 or negative draws nothing. Style 2 adds a parallel line 2*lineWidth below a
    // horizontal line, or to the right otherwise.
    if(style <= 0)
      return;
    applyLineStyle( style, lineWidth, false );
    g2d.setPaint( drawColor );
    g2d.drawLine( left, top, right, bottom );
    if( style == 2 ){
      if( top == bottom )
        g2d.drawLine( left, top + 2 * lineWidth, right, bottom + 2 * lineWidth );
      else
        g2d.drawLine( left + 2 * lineWidth, top, right + 2 * lineWidth, bottom );
    }
    // Restores the default stroke set up by the initial transform.
    g2d.setStroke( mStroke );
  }

  /**
   * sets a stroke for the given line style (3 and 4 are dashed)
   */
  private void applyLineStyle( int style, int lineWidth, boolean squareCaps ) {
    float[] dash;
    switch( style ) {
      case 3: {
        // Style 3 dashes use len = four times the larger of 15 and the line width. The on part is
        // shortened and the gap lengthened by one line width because square caps add half a width
        // at each end. With width 15, len 60 gives a 45/75 pattern that shows as 60 on, 60 off.
        float len = Math.max( 15, lineWidth ) * 4;
        dash = new float[] { len - lineWidth, len + lineWidth };
        break;
      }
      case 4: {
        // Style 4 uses equal on and off lengths and forces butt caps, so no cap extension changes
        // them.
        float len = Math.max( 15, lineWidth );
        dash = new float[] { len, len };
        squareCaps = false;
        break;
      }
      default:
        dash = null;
        break;
    }
    // The width is clamped to 1 only after the dash array is built, so the dash lengths use the
    // width as passed.
    if( lineWidth <= 0 )
      lineWidth = 1;
    g2d.setStroke( new BasicStroke( lineWidth, squareCaps ? BasicStroke.CAP_SQUARE
                                                           : BasicStroke.CAP_BUTT,
                                    BasicStroke.JOIN_MITER, 10.0f, dash, 0.0f ) );
  }

  public final void drawRect( int left, int top, int width, int height ) {
    Shape curClip = g2d.getClip();
    // One is added so zero-size shapes still have a non-empty area for the clip test.
    if( !curClip.intersects( left, top, Math.abs( width ) + 1,
                             Math.abs( height + 1 ) ) )
      return;
    g2d.setPaint( drawColor );
    g2d.drawRect( left, top, width, height );
  }

  public final void drawRoundRect( int left, int top, int width, int height,
                                   int rx, int ry ) {
    Shape curClip = g2d.getClip();
    if( !curClip.intersects( left, top, Math.abs( width ) + 1,
                             Math.abs( height + 1 ) ) )
      return;
    g2d.setPaint( drawColor );
    // without positive arc values draw a plain rect
    if( ( rx | ry ) > 0 )
      g2d.drawRoundRect( left, top, width, height, rx, ry );
    else
      g2d.drawRect( left, top, width, height );
  }

  public final void fillRoundRect( int left, int top, int width, int height,
                                   int rx, int ry ) {
    Shape curClip = g2d.getClip();
    if( !curClip.intersects( left, top, Math.abs( width ) + 1,
                             Math.abs( height + 1 ) ) )
      return;
    g2d.setPaint( fillColor );
    g2d.fillRoundRect( left, top, width, height, rx, ry );
  }

  private void drawShadow( RoundRectangle2D rrect, int penWidth ) {
    // drawColor must be a Color here; any other paint causes a ClassCastException. The shadow uses
    // the draw color at half alpha.
    Color c = (Color)drawColor;
    g2d.setPaint( toOpaquePaint( new Color( c.getRed(), c.getGreen(),
                                            c.getBlue(), 128 ) ) );
    // The shadow rect is shifted by 75 units, which is 5 pixels at zoom 1. Only the part outside
    // the original rect is filled.
    RoundRectangle2D.Double rrect2 = new RoundRectangle2D.Double(
                                                                  rrect.getX()
                                                                      - penWidth
                                                                      / 2 + 75,
                                                                  rrect.getY()
                                                                      - penWidth
                                                                      / 2 + 75,
                                                                  rrect.getWidth()
                                                                      + penWidth,
                                                                  rrect.getHeight()
                                                                      + penWidth,
                                                                  rrect.getArcWidth(),
                                                                  rrect.getArcHeight() );
    Area a = new Area( rrect2 );
    a.subtract( new Area( rrect ) );
    g2d.fill( a );
  }

  public final void drawBorder( int left, int top, int width, int height ) {
    Shape curClip = g2d.getClip();
    if( !curClip.intersects( left, top, Math.abs( width ) + 1,
                             Math.abs( height + 1 ) ) )
      return;
    // nothing to draw without an adornment
    if( adornment == null )
      return;
    // calculate rounded rect drawing parameters
    int rx = adornment.ellipseWidth;
    int ry = adornment.ellipseHeight;
    int penWidth = adornment.lineWidth;
    RoundRectangle2D.Float rrect = new RoundRectangle2D.Float( left, top,
                                                               width, height,
                                                               rx, ry );
    // fill area
    if( isVisible( fillColor ) ) {
      g2d.setPaint( fillColor );
      g2d.fill( rrect );
    }
    // paint borders
    if( !isVisible( drawColor ) )
      return;

    // paint the adornments (style 0: none, 2: double)
    if( ( rx | ry ) != 0 ) {
      if( adornment.topStyle != 0 ) {
        // draws the rounded rect
        g2d.setPaint( drawColor );
        applyLineStyle( adornment.topStyle, penWidth, true );
        g2d.draw( rrect );
        // check if there are additional strokes
        if( adornment.topStyle == 2 ) {
          // two additional strokes
          rrect = new RoundRectangle2D.Float( left - 2 * penWidth,
                                              top - 2 * penWidth, width + 4
                                                                  * penWidth,
                                              height + 4 * penWidth, rx + 4
                                                                     * penWidth,
                                              ry + 4 * penWidth );
          // draw the path
          g2d.draw( rrect );
        }
      }
      // paints shadow
      if( adornment.shadow != 0 ) {
        drawShadow( rrect, penWidth );
      }
      g2d.setStroke( mStroke );
      return;
    } else {
      // calculate the segment points for drawing a rect with diferent lines
      int x = left;
      int right = left + width;
      int y = top;
      int bottom = top + height;
      int x1 = x;
      int x2 = right;
      int y1 = y;
      int y2 = bottom;
      // correct inner segment of a double rect
      int off = 2 * penWidth;

      if( adornment.topStyle == 2 )
        y1 -= off;
      if( adornment.rightStyle == 2 )
        x2 += off;
      if( adornment.bottomStyle == 2 )
        y2 += off;
      if( adornment.leftStyle == 2 )
        x1 -= off;
      // draw shadow
      if( adornment.shadow != 0 ) {
        drawShadow( new RoundRectangle2D.Float( x1, y1, x2 - x1, y2 - y1, 0, 0 ),
                    penWidth );
      }
      // all borders have same style use rect instead of line drawings
      if( adornment.topStyle != 0
          && adornment.topStyle == adornment.rightStyle
          && adornment.topStyle == adornment.leftStyle
          && adornment.topStyle == adornment.bottomStyle ) {
        g2d.setPaint( drawColor );
        applyLineStyle( adornment.topStyle, penWidth, true );
        g2d.drawRect( x, y, right - x, bottom - y );
        // When all sides share a style, y differing from y1 means every side is double, so the
        // outer rect is drawn too.
        if( y != y1 )
          g2d.drawRect( x1, y1, x2 - x1, y2 - y1 );
      } else {
        // draw the lines
        g2d.setPaint( drawColor );
        // top line
        if( adornment.topStyle != 0 ) {
          applyLineStyle( adornment.topStyle, penWidth, true );
          g2d.drawLine( x, y, right, y );
          if( y != y1 )
            g2d.drawLine( x1, y1, x2, y1 );
        }
        // right line
        if( adornment.rightStyle != 0 ) {
          applyLineStyle( adornment.rightStyle, penWidth, true );
          g2d.drawLine( right, y, right, bottom );
          if( right != x2 )
            g2d.drawLine( x2, y1, x2, y2 );
        }
        // bottom line
        if( adornment.bottomStyle != 0 ) {
          applyLineStyle( adornment.bottomStyle, penWidth, true );
          g2d.drawLine( x, bottom, right, bottom );
          if( bottom != y2 )
            g2d.drawLine( x1, y2, x2, y2 );
        }
        // left line
        if( adornment.leftStyle != 0 ) {
          applyLineStyle( adornment.leftStyle, penWidth, true );
          g2d.drawLine( x, y, x, bottom );
          if( x != x1 )
            g2d.drawLine( x1, y1, x1, y2 );
        }
      }
    }
    // restore the usual line style
    g2d.setStroke( mStroke );
  }

  private static void checkIndex( ArrayList stack, int index, String item )
    throws ViewerException {
    // Only the upper bound is checked here. A negative index reaches ArrayList.get, which throws
    // IndexOutOfBoundsException.
    if( index >= stack.size() )
      throw new ViewerException( Messages.getString("error.index_out_of_bounds") + //$NON-NLS-1$
                                 " " + index + " >= " + stack.size() + " (" + item + ")" ); //$NON-NLS-1$ //$NON-NLS-2$
  }

  public final void fillRect( int left, int top, int width, int height ) {
    fillRectSmooth( left, top, width, height, false );
  }

  public final void fillRectSmooth( int left, int top, int width, int height,
                                    boolean isSmooth ) {
    Shape curClip = g2d.getClip();
    if( !curClip.intersects( left, top, Math.abs( width ) + 1,
                             Math.abs( height + 1 ) ) )
      return;
    // fill area
    if( isVisible( fillColor ) ) {
      Object oldAntialiasing = g2d.getRenderingHint( RenderingHints.KEY_ANTIALIASING );
      // Antialiasing is off for plain fills, and the previous hint is restored afterwards.
      if( !isSmooth )
        g2d.setRenderingHint( RenderingHints.KEY_ANTIALIASING,
                              RenderingHints.VALUE_ANTIALIAS_OFF );
      g2d.setPaint( fillColor );
      g2d.fillRect( left, top, width, height );
      if( !isSmooth )
        g2d.setRenderingHint( RenderingHints.KEY_ANTIALIASING,
                              oldAntialiasing );
    }
  }

  /**
   * draws a picture represented as a byte-array. This picture can be a JPEG, a
   * GIF, ...
   * 
   * @param pictureData the data of the picture file
   * @param left left coordinate
   * @param top top coordinate
   * @param width width of the target area
   * @param height height of the target area
   */
  public final void drawImage( byte[] pictureData, int left, int top,
                               int width, int height ) {
    Shape curClip = g2d.getClip();
    if( !curClip.intersects( left, top, Math.abs( width ) + 1,
                             Math.abs( height + 1 ) ) )
      return;
    Image img = decodeImage( pictureData );
    try {
      g2d.drawImage( img, left, top, width, height, ViewerUtils.getHiddenFrame() );
    } catch( Throwable e ) {
      e.printStackTrace();
    }
  }

  /** decodes a byte array to a java.awt.Image */
  private static Image decodeImage( byte[] imageArray ) {
    try {
      // ImageIO.read returns null when no reader accepts the data. Exceptions are logged and also
      // give null.
      return ImageIO.read( new ByteArrayInputStream( imageArray ) );
    } catch( Throwable e ) {
      ViewerUtils.logException( e );
    }
    return null;
  }

  public final void drawPolygon( Polygon polygon ) {
    Shape curClip = g2d.getClip();
    if( !curClip.intersects( polygon.getBounds2D() ) )
      return;
    g2d.setPaint( drawColor );
    g2d.drawPolygon( polygon );
  }

  public final void fillPolygon( Polygon polygon ) {
    Shape curClip = g2d.getClip();
    if( !curClip.intersects( polygon.getBounds2D() ) )
      return;
    // fill area
    if( isVisible( fillColor ) ) {
      g2d.setPaint( fillColor );
      g2d.fillPolygon( polygon );
    }
  }

  public final void drawOval( int left, int top, int width, int height ) {
    Shape curClip = g2d.getClip();
    if( !curClip.intersects( left, top, Math.abs( width ) + 1,
                             Math.abs( height + 1 ) ) )
      return;
    g2d.setPaint( drawColor );
    g2d.drawOval( left, top, width, height );
  }

  public final void fillOval( int left, int top, int width, int height ) {
    Shape curClip = g2d.getClip();
    if( !curClip.intersects( left, top, Math.abs( width ) + 1,
                             Math.abs( height + 1 ) ) )
      return;
    // fill oval
    if( isVisible( fillColor ) ) {
      g2d.setPaint( fillColor );
      g2d.fillOval( left, top, width, height );
    }
  }

  public final void drawArc( int left, int top, int width, int height,
                             int startAngle, int sweepAngle ) {
    Shape curClip = g2d.getClip();
    if( !curClip.intersects( left, top, Math.abs( width ) + 1,
                             Math.abs( height + 1 ) ) )
      return;
    g2d.setPaint( drawColor );
    g2d.drawArc( left, top, width, height, startAngle, sweepAngle );
  }

  public final void fillArc( int left, int top, int width, int height,
                             int startAngle, int sweepAngle ) {
    Shape curClip = g2d.getClip();
    if( !curClip.intersects( left, top, Math.abs( width ) + 1,
                             Math.abs( height + 1 ) ) )
      return;
    // fill arc
    if( isVisible( fillColor ) ) {
      g2d.setPaint( fillColor );
      g2d.fillArc( left, top, width, height, startAngle, sweepAngle );
    }
  }

  /**
   * adds a scaled canvas entry to the viewer paint canvas.
   * 
   * @param entry the entry to add
   */
  public final void addEntry( PageClip entry ) {
    // add the entries only while layouting
    if( !isLayouting )
      return;
    // Entries are stored scaled by the current zoom and only while layouting. disable stops
    // recording until reset.
    this.entries.add( ( (PageClip)entry ).scale( scale ) );
  }

  /**
   * adds a scaled copy of a canvas entry to the viewerPaintCanvas.
   */
  public final void addEntryCopy( PageClip entry ) {
    // add the entries only while layouting
    if( !isLayouting )
      return;
    entries.add( ( (PageClip)entry ).scale( scale ) );
  }

  public final void disable() {
    isLayouting = false;
  }

  /** Sets the graphics to paint on */
  public final void beginPainting( Graphics g ) {
    g2d = (Graphics2D)g;
    graphicsId = new Integer( 0 );
    // The table is cleared so only the root graphics remains, stored under id 0.
    graphicsTable.clear();
    if( g2d != null ) {
      graphicsTable.put( graphicsId, g2d );
      // Report some rendering hints to the graphics context
      g2d.setRenderingHint( RenderingHints.KEY_FRACTIONALMETRICS,
                            RenderingHints.VALUE_FRACTIONALMETRICS_ON );
      g2d.setRenderingHint( RenderingHints.KEY_ALPHA_INTERPOLATION,
                            RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY );

      // 15 twips map to one pixel, so at zoom 2 the initial factor is 2/15.
      applyInitialTransform( 1./15. * scale );
    }

  }
  
  /**
   * Scales the current transform cumulatively, then records transform, clip and default stroke as
   * the reference state. resetClip, setTransform, intersectClip and layoutText rely on that state.
   * A stroke of 15 units is one pixel at zoom 1.
   */
  private void applyInitialTransform(double scale){
    if( g2d != null ) {
      g2d.scale( scale, scale );

      // Table with the actually defined transformations
      mTransformation = g2d.getTransform();
      // Store the current clip to reset it by resetClip
      mClip = g2d.getClip();
      // default stroke
      mStroke = new BasicStroke( 15, BasicStroke.CAP_BUTT,
                                 BasicStroke.JOIN_MITER );
       g2d.setStroke( mStroke );
    }
    
  }

  public final void setPreservePaints( boolean bAll ) {
    this.preservePaints = bAll;
  }

  public final void reset() {
    // reset all recorded values and start a new layout
    pendingList.clear();
    fonts.clear();
    // entries and shapes are cleared while holding their own monitors; fonts, adornments and
    // pendingList are not locked.
    synchronized( entries ) {
      entries.clear();
    }
    synchronized( shapes ) {
      shapes.clear();
    }
    adornments.clear();
    // Recording resumes for the next layout.
    isLayouting = true;
  }

  /**
   * The child starts from the current graphics but gets a default stroke. It replaces any graphics
   * stored under the same number.
   */
  public final void pushGraphics(int objectNo) {
    // create a new graphics object
    g2d = (Graphics2D)g2d.create();
    g2d.setStroke( new BasicStroke() );
    //add it to the hashtable
    graphicsId = new Integer( objectNo );
    graphicsTable.put( graphicsId, g2d );
  }

  /**
   * Disposes the current graphics and always returns to the root graphics 0, not to the one
   * selected before.
   */
  public final void popGraphics() {
    g2d.dispose();
    graphicsTable.remove( graphicsId );
    selectGraphics( 0 );
  }

  public final void selectGraphics( int objectNo ) {
    graphicsId = new Integer(objectNo);
    // An unknown number leaves g2d null.
    g2d = (Graphics2D)graphicsTable.get( graphicsId );
  }

  public final void applyTransform(AffineTransform transform) {
    g2d.transform( transform );
  }

  /**
   * The given transform is taken relative to the initial zoom transform. preConcatenate modifies
   * it in place, so the caller's object changes.
   */
  public final void setTransform(AffineTransform transform) {
    transform.preConcatenate( mTransformation );
    g2d.setTransform( transform );
  }

  public final void intersectClip(Shape clip) {
    try {
      // mClip is in the user space of mTransformation. Mapping it to device space and back through
      // the inverse of the current transform expresses the initial clip in the current user space
      // before intersecting. If the current transform cannot be inverted, the exception is logged
      // and the given clip is set without intersection.
      Shape originalClip = mTransformation.createTransformedShape( mClip );
      Shape newClip = g2d.getTransform().createInverse().createTransformedShape(originalClip);
      Area a1 = new Area( newClip );
      a1.intersect( new Area( clip ) );
      clip = a1;
    } catch( Exception e ) {
      ViewerUtils.logException( e );
    }
    g2d.setClip( clip );
  }

  public final void drawShape(Shape shape) {
    g2d.setPaint( drawColor );
    g2d.draw( shape );
  }
  
  public final void fillShape(Shape shape) {
    g2d.setPaint( fillColor );
    g2d.fill( shape );
  }
  
  public final void setStroke(Stroke stroke) {
    g2d.setStroke( stroke );
  }

  public final void setComposite(Composite comp) {
    g2d.setComposite( comp );
  }

  /**
   * Only a Color with alpha 0 counts as invisible; any other paint is treated as visible.
   */
  private static boolean isVisible( Paint paint ) {
    if( paint instanceof Color ) {
      if( ( (Color)paint ).getAlpha() != 0 )
        return true;
      else
        return false;
    } else
      return true;
  }

  /**
   * With preservePaints false, a translucent Color is blended over white. Each channel becomes
   * 255*(1-a) + channel*a, with a = alpha/255, so red at alpha 51 turns into roughly (255, 204,
   * 204). Opaque and bitmask paints are returned as they are.
   */
  private Paint toOpaquePaint( final Paint paint ) {
    if( preservePaints )
      return paint;
    switch( paint.getTransparency() ) {
      case Transparency.OPAQUE :
      case Transparency.BITMASK :
        return paint;
    }
    if( paint instanceof Color ) {
      Color color = (Color)paint;
      float alpha = color.getAlpha() / 255f;
      int c = (int)( 255f * ( 1f - alpha ) );
      return new Color( c + (int)( color.getRed() * alpha ), c
                                                             + (int)( color.getGreen()
                                                                      * alpha ),
                        c + (int)( color.getBlue() * alpha ) );
    } else if( paint instanceof GradientPaint ) {
      // Both gradient ends are flattened the same way, and an end that is still fully transparent
      // afterwards becomes white. Paints other than Color and GradientPaint pass through
      // unchanged.
      GradientPaint gp = (GradientPaint)paint;
      Color color1 = (Color)toOpaquePaint( gp.getColor1() );
      if( !isVisible( color1 ) )
        color1 = Color.WHITE;
      Color color2 = (Color)toOpaquePaint( gp.getColor2() );
      if( !isVisible( color2 ) )
        color2 = Color.WHITE;
      return new GradientPaint( gp.getPoint1(), color1, gp.getPoint2(), color2 );
    }
    return paint;
  }

  final Graphics2D getGraphics() {
    return g2d;
  }

  final ArrayList getShapes() {
    return shapes;
  }

  final ArrayList getEntries() {
    return entries;
  }

  // the current zoom factor
  private float scale = 1;

  final void release() {
    // After release, painting calls fail until beginPainting supplies a graphics.
    g2d = null;
  }

  final void setAutoFitText( boolean bAutofit ) {
    this.bAutofit = bAutofit;
  }

}
