/*
 * Handles mouse input on the viewer for rectangle selection and, in mouse mode 3, for copying the
 * selected area as a screenshot. mousePressed records the left-button press and the drag start in
 * container-panel coordinates. mouseReleased normalizes the shared selection rectangle, captures
 * the matching screen area with Robot, puts it on the clipboard and then resets the drag state.
 * Popup triggers are checked on both press and release and open the context menu instead.
 */
package com.inet.viewer;

import java.awt.AWTException;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

/**
 * Contains code that runs when the mouse events happen in the viewer.
 */
final class SnapshotMouseListener extends MouseAdapter {

  private final ReportScrollPane viewer;

  /**
   * Press position in listener coordinates, reset to 0 after every left-button release.
   */
  private int pressX, pressY;

  SnapshotMouseListener( ReportScrollPane viewer )
  {
    this.viewer = viewer;
    pressX = 0;
    pressY = 0;
  }

  ReportScrollPane getViewer()
  {
    return viewer;
  }

  @Override
public void mouseEntered( MouseEvent e )
  {
    viewer.setCursor( viewer.getCursorForMode() );
  }

  @Override
public void mouseClicked( MouseEvent e )
  {
    viewer.clearSelection();
    viewer.repaint();
  }

  @Override
public void mousePressed( MouseEvent e )
  {
    viewer.requestFocusInWindow();
    // Checked on press and on release because platforms differ in which of the two events is the
    // popup trigger.
    if( e.isPopupTrigger() ) {
      ReportScrollPane.showContextMenuFor( viewer, e );
      return;
    }

    // Only the left button starts a selection
    if( e.getButton() == MouseEvent.BUTTON1 ) {
      // Mode 2 clears the old selection on each new press; other modes keep it.
      if( viewer.getMouseMode() == 2 ) {
        viewer.clearSelection();
      }
      pressX = e.getX();
      pressY = e.getY();

      // Adding the container panel's offset stores the start in the same space as the selection
      // rectangle.
      viewer.setDragStartX( pressX + viewer.getContainerPanel().getX() );
      viewer.setDragStartY( pressY + viewer.getContainerPanel().getY() );

      viewer.setScrollIncrements( true );
    }
  }

  @Override
public void mouseReleased( MouseEvent e )
  {
    if( e.isPopupTrigger() ) {
      ReportScrollPane.showContextMenuFor( viewer, e );
      return;
    }

    if( e.getButton() == MouseEvent.BUTTON1 ) {
      if( viewer.getMouseMode() == 3 ) {
        try {
          // A selection with zero width or height is discarded instead of being captured.
          if( ReportScrollPane.getSelectionRect( viewer ).width == 0 || ReportScrollPane.getSelectionRect( viewer ).height == 0 ) {
            ReportScrollPane.setSelectionRect( viewer, new Rectangle() );
          }
          else {
            // Dragging left or up leaves negative sizes, so the origin is moved by the size and
            // the size is negated: x=200 with width=-50 becomes x=150 with width=50.
            if( ReportScrollPane.getSelectionRect( viewer ).width < 0 ) {
              ReportScrollPane.getSelectionRect( viewer ).x += ReportScrollPane.getSelectionRect( viewer ).width;
              ReportScrollPane.getSelectionRect( viewer ).width = -ReportScrollPane.getSelectionRect( viewer ).width;
            }
            if( ReportScrollPane.getSelectionRect( viewer ).height < 0 ) {
              ReportScrollPane.getSelectionRect( viewer ).y += ReportScrollPane.getSelectionRect( viewer ).height;
              ReportScrollPane.getSelectionRect( viewer ).height = -ReportScrollPane.getSelectionRect( viewer ).height;
            }

            Rectangle fullRect = ReportScrollPane.getSelectionRect( viewer ).getBounds();
            // Robot works in screen coordinates, so the rectangle is moved by the viewer's
            // on-screen location.
            fullRect.x += viewer.getLocationOnScreen().x + 3;
            fullRect.y += viewer.getLocationOnScreen().y + 3;

            if( fullRect.width > 2 ) {
              fullRect.width -= 2;
            }
            if( fullRect.height > 2 ) {
              fullRect.height -= 2;
            }

            // The visible area minus any visible scroll bars bounds the capture, so the
            // intersection keeps only pixels of the report view.
            Rectangle viewRect = viewer.getVisibleRect();
            viewRect.translate( viewer.getLocationOnScreen().x + 1, viewer.getLocationOnScreen().y + 1 );

            //Adjust for scroll bars
            if( viewer.getHorizontalScrollBar().isVisible() ) {
              viewRect.height -= viewer.getHorizontalScrollBar().getHeight();
            }
            if( viewer.getVerticalScrollBar().isVisible() ) {
              viewRect.width -= viewer.getVerticalScrollBar().getWidth();
            }

            Rectangle safeToCapture = fullRect.intersection( viewRect );

            ReportScrollPane.setSelecting( viewer, true );

            RepaintTask repainter = new RepaintTask( this );
            (new Thread( repainter )).start();

            Robot robby = new Robot();

            // Capture the selected screen area and copy it to the clipboard
            BufferedImage snapshot = robby.createScreenCapture( safeToCapture );
            ImageTransferable.copyToClipboard( snapshot );

            // The success message is cleared by a separate thread after 3 seconds, so the event
            // thread is never blocked by the wait.
            ReportScrollPane.getReportViewFor( viewer ).getStatusBar().setInfoMessage( Messages.getString("snapshot.successful") );
            (new Thread( new Runnable() {

              @Override
              public void run()
              {
                try {
                  Thread.sleep( 3000 );
                  ReportScrollPane.getReportViewFor( viewer ).getStatusBar().clearInfoMessage();
                }
                catch( InterruptedException e ) {
                  return;
                }
              }
            } )).start();
          }
        }
        catch( AWTException se ) {
          // An AWTException from creating the Robot is shown through the viewer's load-error
          // display.
          viewer.showLoadError( se );
        }
      }
      else {
        // In every other mouse mode a release simply drops the selection.
        ReportScrollPane.setSelectionRect( viewer, new Rectangle() );
      }

      // On every left-button release, press and drag start go back to 0, and the cursor and scroll
      // increments are restored.
      pressX = pressY = 0;
      viewer.setDragStartX( 0 );
      viewer.setDragStartY( 0 );

      viewer.getContainerPanel().repaint();
      viewer.setCursor( viewer.getCursorForMode() );
      viewer.setScrollIncrements( false );
    }
  }

}
