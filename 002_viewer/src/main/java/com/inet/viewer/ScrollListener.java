/*
 * Reacts to scroll bar adjustments of the viewer. In continuous mode it finds the page at the
 * top-left corner and makes it the current page, firing a CurrentPage change. In every case it
 * queues an event-thread task that carries an active selection rectangle along by the scrolled
 * distance, and then runs the viewer's update-end task. lastPage and lastOffset persist between
 * events so that a real page change can be told apart from scrolling within a page.
 */
package com.inet.viewer;

import java.awt.Component;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/**
 * Updates the current page when the view is scrolled.
 */
final class ScrollListener implements AdjustmentListener {

  private final ReportScrollPane viewer;

  /**
   * Last value from pageAtView, compared against the next event to detect a shift of the visible
   * layout.
   */
  private int lastOffset;

  /**
   * Last value from pageAt; a change stamps the viewer with the current time.
   */
  private int lastPage;

  private int pendingPage;

  ScrollListener( ReportScrollPane viewer )
  {
    this.viewer = viewer;
  }


  @Override
public final void adjustmentValueChanged( final AdjustmentEvent evt )
  {
    // Starts the selection timer only when it is idle, attaching the restart listener just before
    // the start.
    if( !ReportScrollPane.getSelectionTimer( viewer ).isRunning() ) {
      ReportScrollPane.getSelectionTimer( viewer ).addActionListener( ReportScrollPane.getRestartListener( viewer ) );
      ReportScrollPane.getSelectionTimer( viewer ).start();
    }

    if( pendingPage != 0 ) {
      ReportScrollPane.setCurrentPage( viewer, pendingPage );
      pendingPage = 0;
    }

    // Outside continuous mode, or while a repaint runs, only the selection drag is continued and
    // the end task run; the current page is not recomputed.
    if( !viewer.isContinuous() || viewer.isRepainting() ) {
      SwingUtilities.invokeLater( new Runnable() {

        @Override
        public void run()
        {
          if( ReportScrollPane.getSelectionRect( viewer ).width != 0 || ReportScrollPane.getSelectionRect( viewer ).height != 0 ) {
            // pageStart is how far the vertical scroll value moved since the previous task stored
            // it. Subtracting it from the drag start keeps the selection anchored to the content:
            // with a stored value of 100 and 160 now, the drag start moves up by 60.
            int pageStart = viewer.getVerticalScrollBar().getValue() - ReportScrollPane.getPendingPage( viewer );
            // A synthetic left-button drag at the selection's far corner, shifted into
            // container-panel coordinates, lets the drag handler resize the selection as if the
            // mouse had moved.
            MouseEvent e = new MouseEvent( (Component)evt.getSource(), evt.getID(), 0, MouseEvent.BUTTON1_DOWN_MASK,
                ReportScrollPane.getSelectionRect( viewer ).x + ReportScrollPane.getSelectionRect( viewer ).width - viewer.getContainerPanel().getX(),
                ReportScrollPane.getSelectionRect( viewer ).y + ReportScrollPane.getSelectionRect( viewer ).height - viewer.getContainerPanel().getY(),
                1, false );
            viewer.setDragStartY( viewer.getDragStartY() - pageStart );
            viewer.dragHandler.mouseDragged( e );
          }
          ReportScrollPane.setPendingPage( viewer, viewer.getVerticalScrollBar().getValue() );
        }
      } );
      ReportScrollPane.getUpdateEndTask( viewer ).run();
      return;
    }

    // Find page(s) at top corner
    int h = viewer.getHorizontalScrollBar().getValue();
    int v = viewer.getVerticalScrollBar().getValue();

    // realPage is the page at the corner, and page is the view-based value tracked in lastOffset.
    int realPage = viewer.pageAt( h, v );
    int page = viewer.pageAtView( h, v );

    long timestamp = System.currentTimeMillis();

    if( lastPage != realPage ) {
      viewer.setTimestampFor( viewer, timestamp );

      lastPage = realPage;
    }

    // Switches when the view value changed, or when realPage differs and either more pages follow
    // the current row or the user scrolled back. With 2 pages per row, 10 pages and current page
    // 9, the check 9+1<10 fails, so only the first condition or a backward scroll can switch.
    if( lastOffset != page ||
        viewer.getCurrentPageFor( viewer ) != realPage &&
        ( viewer.getCurrentPageFor( viewer ) + ( viewer.getPagesPerRow() - 1 ) < viewer.getPageCountFor( viewer ) || realPage < viewer.getCurrentPageFor( viewer ) ) )
    {
      // The scrolling flag is raised only around the page change and its property event.
      viewer.setScrollingFor( viewer, true );
      int oldCurrentPage = viewer.getCurrentPageFor( viewer );

      lastOffset = page;
      ReportScrollPane.setCurrentPage( viewer, realPage );
      viewer.firePropertyChange( "CurrentPage", oldCurrentPage, viewer.getCurrentPageFor( viewer ) );
      viewer.setScrollingFor( viewer, false );
      viewer.refreshLayout( false );
    }

    SwingUtilities.invokeLater( new Runnable() {

      @Override
      public void run()
      {
        if( ReportScrollPane.getSelectionRect( viewer ).width != 0 || ReportScrollPane.getSelectionRect( viewer ).height != 0 ) {
          int pageStart = viewer.getVerticalScrollBar().getValue() - ReportScrollPane.getPendingPage( viewer );
          MouseEvent e = new MouseEvent( (Component)evt.getSource(), evt.getID(), 0, MouseEvent.BUTTON1_DOWN_MASK,
              ReportScrollPane.getSelectionRect( viewer ).x + ReportScrollPane.getSelectionRect( viewer ).width - viewer.getContainerPanel().getX(),
              ReportScrollPane.getSelectionRect( viewer ).y + ReportScrollPane.getSelectionRect( viewer ).height - viewer.getContainerPanel().getY(),
              1, false );
          viewer.setDragStartY( viewer.getDragStartY() - pageStart );
          viewer.dragHandler.mouseDragged( e );
        }
        ReportScrollPane.setPendingPage( viewer, viewer.getVerticalScrollBar().getValue() );
      }
    } );

    ReportScrollPane.getUpdateEndTask( viewer ).run();
  }
}
