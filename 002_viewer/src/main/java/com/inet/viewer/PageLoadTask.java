/*
 * Replays one report page's drawing stream into a CanvasRenderer and fetches that stream for the
 * page pageSource has selected. run takes the RenderData and page number from pageSource. It then
 * either refreshes or reuses cached bytes and stores them back through setImageData. When the
 * server asks for prompts, run hands them over and fetches again with prompt-on-refresh switched
 * off. applyData feeds bytes to the painter: it sets default paints and reads the tokens, and load
 * decodes each token by type into painter calls, passing unknown types to Loader. Whatever the
 * outcome, run ends by waking threads waiting on pageSource.
 */
package com.inet.viewer;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Vector;

/**
 * Loads and displays the current page.
 */
final class PageLoadTask extends Loader implements Runnable
{

  /** the painter to render the page to */
  final CanvasRenderer painter;

  /** the source requesting the page load */
  final ReportViewerCallbacks pageSource;

  /** flags controlling the behavior of this page load */
  final boolean refresh, skipPrompt;

  /** collects the text segments returned by the painter while reading text tokens */
  final Vector pendingRefs = new Vector();

  /**
   * refresh makes run call refreshPageData and clearRender instead of reusing cached image data;
   * skipPrompt stops text tokens from collecting layout segments in pendingRefs.
   */
  public PageLoadTask( CanvasRenderer painter, ReportViewerCallbacks pageSource, boolean refresh, boolean skipPrompt )
  {
    this.painter = painter;
    this.pageSource = pageSource;
    this.refresh = refresh;
    this.skipPrompt = skipPrompt;
  }

  /**
   * Applies raw data to the painter instead of a server-generated stream.
   */
  final void applyData( byte[] data )
  {
    // The painter is reset even for null input, so a null argument only clears it; otherwise the
    // bytes become the loader's data and are replayed before painter.disable() is called.
    painter.reset();
    if( data != null )
    {
      this.data = data;
      applyDefaults();
      painter.disable();
    }
  }

  /**
   * Main loading procedure.
   */
  @Override
  public void run()
  {
    // Render data and page number are captured once, so the retry after prompting fetches the same
    // page through the same RenderData.
    RenderData renderData = pageSource.getRenderData();
    int currentPage = pageSource.getCurrentPage();

    try
    {
      try
      {
        // With refresh, fresh data is fetched and the old render cleared; otherwise cached image
        // data is reused and RenderData is asked only when pageSource holds none.
        if( refresh )
        {
          data = renderData.refreshPageData( currentPage );
          pageSource.clearRender();
        }
        else
        {
          data = pageSource.getImageData();
          if( data == null )
          {
            data = renderData.getPageData( currentPage );
          }
        }

        // A null fetch result leaves the image data already stored in pageSource untouched.
        if( data != null )
        {
          pageSource.setImageData( data );
        }
      }
      catch( ViewerException ex )
      {
        // Only prompt requests are handled here; any other ViewerException is rethrown into the
        // outer handler.
        if( ex.isNeedPrompts() )
        {
          handlePrompts( ex );

          /*
           * Load the page again with prompting on refresh switched off.
           */
          boolean oldPrompt = renderData.isPromptOnRefresh();
          // Both the promptonrefresh property and the flag are saved and cleared so the second
          // fetch does not request prompts again; the finally block restores both even when that
          // fetch throws.
          String oldPromptProp = null;
          if( ( oldPromptProp = renderData.getProperties().getProperty( "promptonrefresh" ) ) != null )
          {
            renderData.getProperties().remove( "promptonrefresh" );
          }
          renderData.setPromptOnRefresh( false );

          try
          {
            data = renderData.getPageData( currentPage );
            // clearRender is needed here because a refresh that threw in refreshPageData never
            // reached its own clearRender call.
            if( refresh )
            {
              pageSource.clearRender();
            }
            if( data != null )
            {
              pageSource.setImageData( data );
            }
          }
          finally
          {
            renderData.setPromptOnRefresh( oldPrompt );

            if( oldPromptProp != null )
            {
              renderData.getProperties().put( "promptonrefresh", oldPromptProp );
            }
          }

        }
        else
        {
          throw ex;
        }
      }
    }
    catch( Exception e )
    {

      /*
       * Only write error to the page if report has not been canceled by user request or client abort.
       */

      // determine if damage was caused by interrupt
      boolean interruptFlag = Thread.currentThread().isInterrupted();
      // A null message counts as a stop message. Nothing is reported when the thread is
      // interrupted, or when the message names an interruption or stopped rendering while
      // pageSource is busy; "Rendering was stopped" with isBusy false is still reported.
      boolean stoppedMessage = e.getMessage() == null ||
          e.getMessage().indexOf( "interrupted" ) != -1 || e.getMessage().indexOf( "Rendering was stopped" ) != -1; //$NON-NLS-1$ //$NON-NLS-2$
      // stopped renderings are not reported while the source is busy
      boolean pageFlushed = pageSource.isBusy();

      if( interruptFlag || ( stoppedMessage && pageFlushed ) )
      {
        return;
      }

      // With the subreport_ondemand property set, the error is wrapped in a ViewerException
      // carrying the localized error.subreport text, with the original exception passed along.
      if( renderData.getReportProperty( "subreport_ondemand" ) == null )
      {

        /*
         * Display error when not in on demand subreport mode.
         */
        pageSource.setError( e );
      }
      else
      {
        pageSource.setError( new ViewerException( Messages.getString( "error.subreport" ), e ) );
      }
    }
    finally
    {
      // notifyAll sits in finally, so waiters on pageSource wake after success, after an error and
      // after the early return; calling it requires holding pageSource's monitor.
      synchronized( pageSource )
      {
        pageSource.notifyAll();
      }
    }
  }

  private void handlePrompts( ViewerException ex )
  {
    // If pageSource is already done, this thread yields in a loop until isDone turns false and
    // never calls setPrompts; otherwise the exception's prompts are handed to pageSource. In both
    // cases run then fetches again.
    if( ex.isNeedPrompts() )
    {
      /*
       * Prompts are requested only once; while a prompt request is pending, wait for it.
       */

      if( pageSource.isDone() )
      {
        while( pageSource.isDone() )
        {
          Thread.yield();
        }
      }
      else
      {
        pageSource.setPrompts( ex.getPrompts() );
      }
    }
  }

  /**
   * Applies default settings to the renderer.
   */
  private void applyDefaults()
  {
    // Color(int, true) takes alpha from the top byte, which is zero in 0xFFFFFF, so the default
    // fill is fully transparent white; the draw paint starts opaque black.
    painter.setFillPaint( new Color( 0xFFFFFF, true ) );
    painter.setDrawPaint( Color.BLACK );
    readTokens();
  }

  @Override
  protected final boolean load( int tokenType )
  {

    // Each case reads its operands in stream order and returns true after break; false is returned
    // only when pageSource rejects an options or layout record.
    switch( tokenType )
    {

    /*
     * Generic options.
     */

      case 5:
      {
        ReportOptions ro = new ReportOptions();
        // Each bit of the flags int sets one option; for example flags 0x19 sets fitToWidth,
        // showToolbar and printable and leaves fitToHeight, autoScale and readOnly false.
        final int flags = readInt();
        final boolean fitPageToWidth = ( flags & 0x01 ) > 0;
        ro.fitToWidth = fitPageToWidth;
        final boolean fitPageToHeight = ( flags & 0x02 ) > 0;
        ro.fitToHeight = fitPageToHeight;
        final boolean autoScale = ( flags & 0x04 ) > 0;
        ro.autoScale = autoScale;
        final boolean showToolbar = ( flags & 0x08 ) > 0;
        ro.showToolbar = showToolbar;
        final boolean printable = ( flags & 0x10 ) > 0;
        ro.printable = printable;

        final boolean readOnly = ( flags & 0x20 ) > 0;
        ro.readOnly = readOnly;

        // A count of items strings follows, then title and path; a count of 0 gives an empty list,
        // and a negative count makes the ArrayList constructor throw.
        int size = readInt();
        ro.items = new ArrayList( size );
        for( int n = 0; n < size; n++ )
        {
          ro.items.add( readString() );
        }
        ro.title = readString();
        ro.path = readString();
        if( !pageSource.acceptRecord( ro ) )
        {
          return false;
        }
        break;
      }

    /*
     * Painting operations.
     */

      case 6:
      {

        LayoutParams params = new LayoutParams();

        params.setPageNumber( readInt() );
        params.setContentWidth( readInt() );
        params.setContentHeight( readInt() );
        params.setLeftMargin( readInt() );
        // The right margin is read before the top margin; the calls follow stream order and must not be reordered.
        params.setRightMargin( readInt() );
        params.setTopMargin( readInt() );
        params.setBottomMargin( readInt() );
        params.setOrientation( readInt() );
        params.setTimestamp( read8ByteLong() );

        // A rejected layout record stops before the painter's alignment is changed.
        if( !pageSource.acceptEvent( params ) )
        {
          return false;
        }

        painter.setAlignment( params );
        break;
      }

      case 10:
      {

        int size, offset;
        // Each font record starts with an ignored int and its byte size; the position after the
        // size is remembered so offset plus size jumps to the next record however many bytes the
        // fields used. The loop runs until the position reaches oldOffset plus tokenSize.
        while( this.offset < oldOffset + tokenSize )
        {

          readInt();
          size = readInt();
          offset = this.offset;

          String family = readString();

          int weight = readInt();
          int style = readInt();
          int fontFlags = readInt();
          int pixelSize = readInt();

          // Only when both fontFlags and pixelSize are positive is a Font obtained from
          // pageSource; for example flags 0 with pixel size 12 registers the family name instead.
          if( fontFlags > 0 && pixelSize > 0 )
          {
            Font font = pageSource.getFontFor( fontFlags, pixelSize );
            painter.addFont( font, weight, style );
          }
          else
          {
            painter.addFontFamily( family, weight, style );
          }

          this.offset = offset + size;
        }
        break;
      }

      case 12:
      {
        int size, offset;
        while( this.offset < oldOffset + tokenSize )
        {

          readInt();
          size = readInt();
          offset = this.offset;

          // Java evaluates arguments left to right, so the eight ints reach the constructor in
          // stream order.
          BorderAdornment adornment = new BorderAdornment( readInt(), readInt(), readInt(), readInt(), readInt(),
              readInt(), readInt(), readInt() );

          painter.addAdornment( adornment );

          this.offset = offset + size;
        }
        break;
      }

      case 16:
      {
        int id = readInt();
        painter.selectFont( id );
        break;
      }

      case 19:
      {
        int id = readInt();
        painter.selectAdornment( id );
        break;
      }

      case 17:
        // The four-byte int carries alpha, so stream colors can be translucent.
        painter.setDrawPaint( new Color( read4ByteInt(), true ) );
        break;

      case 18:
        painter.setFillPaint( new Color( read4ByteInt(), true ) );
        break;

      case 20:
        painter.setDrawPaint( readGradientPaint() );
        break;

      case 21:
        painter.setFillPaint( readGradientPaint() );
        break;

      /*
       * Primitive drawing and layout operations.
       */

      case 30:
      {

        // The clip rectangle is applied in every case; a PageClip shape is registered as well only
        // when an id is present.
        int clipX = readTwip();
        int clipY = readTwip();
        int clipWidth = readTwip();
        int clipHeight = readTwip();

        String id = readString();
        if( id != null )
        {
          painter.addShape( new PageClip( clipX, clipY, clipWidth, clipHeight, id ) );
        }

        painter.clipRect( clipX, clipY, clipWidth, clipHeight );
        break;
      }

      case 28:
        painter.resetClip();
        break;

      case 29:
      {

        // Link geometry is read with readInt, not readTwip as for the clip rectangle.
        int linkX = readInt();
        int linkY = readInt();
        int linkWidth = readInt();
        int linkHeight = readInt();

        int linkType = readInt();
        String linkStr = readString();

        try
        {
          linkStr = URLDecoder.decode( linkStr, "UTF-8" ); //$NON-NLS-1$
        }
        catch( UnsupportedEncodingException e )
        {
          // never happens
          ViewerUtils.logError( e.toString() );
        }

        String linkToHere = readString();

        // Type 0 stores the decoded string and target as an entry; type 1 must parse as a URL and
        // may also add an anchor shape for linkToHere; any other type reads its operands and adds
        // nothing.
        if( linkType == 0 )
        {
          painter.addEntry( new PageClip( linkX, linkY, linkWidth, linkHeight, linkType, linkStr, linkToHere ) );
        }
        else if( linkType == 1 )
        {
          URL url;
          try
          {
            url = new URL( linkStr );
          }
          catch( MalformedURLException e )
          {
            // links without a valid URL are skipped
            break;
          }
          painter.addEntryCopy( new PageClip( linkX, linkY, linkWidth, linkHeight, linkType, url ) );
          if( linkToHere != null )
          {
            painter.addShape( new PageClip( linkX, linkY, linkWidth, linkHeight, linkToHere ) );
          }
        }
        break;
      }

      case 31:
      {

        int textX = readTwip();
        int textY = readTwip();
        readInt();
        int caretChar = 0;
        int caretPoint = readInt();
        // The packed int holds weight times 512 plus style: 1538 gives weight 3 and style 2.
        int textWeight = caretPoint / 512;
        caretPoint = caretPoint % 512;
        int textStyle = caretPoint;
        int textPixelSize = readTwip();
        int textAngle = readTwip();

        String id = readString();
        // Null or empty text draws nothing; otherwise, unless skipPrompt is set, the text's layout
        // segment is kept in pendingRefs.
        if( id != null && id.length() != 0 )
        {
          painter.drawText( id, textX, textY, textStyle, textWeight, textPixelSize, textAngle );
          if( !skipPrompt )
          {
            addPending( painter.layoutText( id, textX, textY, textStyle, textWeight ) );
          }
        }
        break;
      }

      case 32:
      {

        int lineX = readTwip();
        int lineY = readTwip();
        int lineWidth = readTwip();
        int lineHeight = readTwip();
        painter.drawLine( lineX, lineY, lineWidth, lineHeight );
        break;
      }

      case 33:
      {

        int rectX = readTwip();
        int rectY = readTwip();
        int rectWidth = readTwip();
        int rectHeight = readTwip();
        painter.drawRect( rectX, rectY, rectWidth, rectHeight );
        break;
      }

      case 34:
      {

        int adornX = readTwip();
        int adornY = readTwip();
        int adornWidth = readTwip();
        int adornHeight = readTwip();
        painter.drawBorder( adornX, adornY, adornWidth, adornHeight );
        break;
      }

      case 35:
      {

        int fillX = readTwip();
        int fillY = readTwip();
        int fillWidth = readTwip();
        int fillHeight = readTwip();
        painter.fillRect( fillX, fillY, fillWidth, fillHeight );
        break;
      }

      case 36:
      {

        int imageX = readTwip();
        int imageY = readTwip();
        int imageWidth = readTwip();
        int imageHeight = readTwip();
        int insetLeft = readTwip();
        int insetTop = readTwip();
        int insetBottom = readTwip();
        int insetRight = readTwip();
        // This twip value is read only to keep the stream aligned before the image bytes.
        readTwip();
        byte[] imageData = readByteArray();
        if( imageData != null )
        {
          // Insets shrink the drawn area: x 100, width 500, insetLeft 10 and insetRight 20 draw at
          // x 110 with width 470.
          painter.drawImage( imageData, imageX + insetLeft, imageY + insetTop, imageWidth - insetLeft - insetRight,
              imageHeight - insetTop - insetBottom );
        }
        break;
      }

      case 38:
      {
        painter.drawPolygon( readPolygon() );
        break;
      }

      case 39:
      {
        painter.fillPolygon( readPolygon() );
        break;
      }

      case 40:
      {
        // Two polygons are read from the stream: the first is stroked, the second filled.
        painter.drawPolygon( readPolygon() );
        painter.fillPolygon( readPolygon() );
        break;
      }

      case 41:
      {

        int ovalX = readTwip();
        int ovalY = readTwip();
        int ovalWidth = readTwip();
        int ovalHeight = readTwip();
        painter.drawOval( ovalX, ovalY, ovalWidth, ovalHeight );
        break;
      }

      case 42:
      {

        int ovalX2 = readTwip();
        int ovalY2 = readTwip();
        int ovalWidth2 = readTwip();
        int ovalHeight2 = readTwip();
        painter.fillOval( ovalX2, ovalY2, ovalWidth2, ovalHeight2 );
        break;
      }

      case 43:
      {

        int arcX = readTwip();
        int arcY = readTwip();
        int arcWidth = readTwip();
        int arcHeight = readTwip();

        int pathType = readInt();
        int direction = readInt();
        painter.drawArc( arcX, arcY, arcWidth, arcHeight, pathType, direction );
        break;
      }

      case 44:
      {

        int arcX2 = readTwip();
        int arcY2 = readTwip();
        int arcWidth2 = readTwip();
        int arcHeight2 = readTwip();

        int pathType2 = readInt();
        int arcStart = readInt();
        painter.fillArc( arcX2, arcY2, arcWidth2, arcHeight2, pathType2, arcStart );
        break;
      }

      case 45:
      {

        int linePixelX1 = readTwip();
        int linePixelY1 = readTwip();
        int linePixelX2 = readTwip();
        int linePixelY2 = readTwip();
        // The color is read as a plain int between the twip coordinates and the width.
        int rgb = readInt();
        int lineWidth2 = readTwip();

        painter.drawStyledLine( linePixelX1, linePixelY1, linePixelX2, linePixelY2, rgb, lineWidth2 );
        break;
      }

      case 46:
      {

        int roundX = readTwip();
        int roundY = readTwip();
        int roundWidth = readTwip();
        int roundHeight = readTwip();
        int cornerWidth = readTwip();
        int cornerHeight = readTwip();
        painter.drawRoundRect( roundX, roundY, roundWidth, roundHeight, cornerWidth, cornerHeight );
        break;
      }

      case 47:
      {

        int roundX2 = readTwip();
        int roundY2 = readTwip();
        int roundWidth2 = readTwip();
        int roundHeight2 = readTwip();
        int cornerWidth2 = readTwip();
        int cornerHeight2 = readTwip();
        painter.fillRoundRect( roundX2, roundY2, roundWidth2, roundHeight2, cornerWidth2, cornerHeight2 );
        break;
      }

      case 48:
      {
        int refX = readTwip();
        int refY = readTwip();
        int refWidth = readTwip();
        int refHeight = readTwip();
        painter.fillRectSmooth( refX, refY, refWidth, refHeight, true );
        break;
      }

      /*
       * Generic Java2D drawing operations.
       */

      case 100:
      {
        // pushGraphics takes an int operand from the stream while popGraphics reads none.
        painter.pushGraphics( readInt() );
        break;
      }

      case 101:
      {
        painter.popGraphics();
        break;
      }

      case 102:
      {
        painter.selectGraphics( readInt() );
        break;
      }

      case 103:
      {
        painter.applyTransform( readTransform() );
        break;
      }

      case 104:
      {
        painter.setTransform( readTransform() );
        break;
      }

      case 105:
      {
        painter.intersectClip( readShape() );
        break;
      }

      case 106:
      {
        painter.drawShape( readShape() );
        break;
      }

      case 107:
      {
        painter.fillShape( readShape() );
        break;
      }

      case 108:
      {

        float lineWidth = readFloat();
        int lineCap = readInt();
        int lineJoin = readInt();
        float miterLimit = readFloat();
        float[] dash = readFloatArray();
        float dashPhase = readFloat();

        // BasicStroke throws IllegalArgumentException for a negative width, an unknown cap or
        // join, a miter limit below 1 or an invalid dash array; a null dash gives a solid line.
        painter.setStroke( new BasicStroke( lineWidth, lineCap, lineJoin, miterLimit, dash, dashPhase ) );
        break;
      }

      case 109:
      {

        int rule = readInt();
        float alpha = readFloat();
        // AlphaComposite.getInstance throws IllegalArgumentException for an unknown rule or an
        // alpha outside 0 to 1.
        painter.setComposite( AlphaComposite.getInstance( rule, alpha ) );
        break;
      }

      /*
       * Default handling.
       */

      default:
        // Token types without a case here are decoded by Loader, and its result is returned as is.
        return super.load( tokenType );
    }

    return true;
  }

  private void addPending( TextSegment ts )
  {
    // contains compares with equals in a linear scan, so a segment equal to one already kept is
    // not added twice.
    if( !pendingRefs.contains( ts ) )
    {
      pendingRefs.add( ts );
    }
  }

}
