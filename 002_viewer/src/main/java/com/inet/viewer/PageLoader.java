package com.inet.viewer;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import javax.swing.SwingUtilities;

/**
 * Loads the pages in the viewer as needed.
 */
final class PageLoader implements Runnable {

  private final ReportScrollPane viewer;

  PageLoader( ReportScrollPane viewer )
  {
    this.viewer = viewer;
  }

  /**
   * Reloads the viewer in stages: first page, caches, current page, visible pages, then queues the
   * page count. Each stage returns early once loading is stopped, cancelled or the thread is
   * interrupted.
   */
  @Override
public final void run()
  {
    ArrayList<SwingPageView> visiblePages = ReportScrollPane.getVisiblePages( viewer );

    // Index 1 is the first page, which is always loaded before any other.
    int cacheIndex = 1;
    SwingPageView cachedPage = viewer.findCachedPage( cacheIndex, visiblePages );

    // True only when the first page came from the cache; otherwise its tokens are read from its
    // image data further down.
    boolean includeToken = cachedPage != null;
    if( !includeToken ) {
      cachedPage = viewer.findCachedPage( cacheIndex, visiblePages );
      if( cachedPage == null ) {
        cachedPage = new SwingPageView( viewer, ReportScrollPane.getRenderDataFor( viewer ), cacheIndex );
      }
    }

    // Check if it's time to stop
    if( viewer.isLoadCancelled() ) {
      return;
    }

    // Clears the page's image data before it is loaded.
    cachedPage.setSuppressReset( true );
    cachedPage.setImageData( null );

    cachedPage.load( viewer.isRefreshPending() );

    // Check if it's time to stop
    if( viewer.isLoadStopped() || Thread.currentThread().isInterrupted() || viewer.isLoadCancelled() ) {
      return;
    }

    // Revert to page 1 if current page is out of range
    if( viewer.getCurrentPageFor( viewer ) < 1 ) {
      ReportScrollPane.setCurrentPage( viewer, 1 );
    }

    // The old value -1 never equals a valid page, so the event always fires, even when the page
    // number did not change.
    synchronized( ReportScrollPane.getReportViewFor( viewer ).getLock() ) {
      viewer.firePropertyChange( "CurrentPage", -1, viewer.getCurrentPageFor( viewer ) );
    }

    viewer.setTimestamp( 0L );

    ArrayList<SwingPageView> components = viewer.getAllPages();

    // Every page except the first loses its image data, so it has to be loaded again.
    for( int i = 0; i < components.size(); i++ ) {
      SwingPageView component = components.get( i );
      if( component != cachedPage ) {
        component.setImageData( null );
      }
    }

    // After this the cache holds only the first page; the current page may be added below.
    ReportScrollPane.getPageCache( viewer ).clear();
    ReportScrollPane.getPageList( viewer ).clear();
    ReportScrollPane.getPageCache( viewer ).put( new Integer( cacheIndex ), cachedPage );

    // If token loading fails, the error is shown and the viewer is not set active again.
    if( !includeToken ) {
      // The first page was not cached, so load its tokens from the page data
      try {
        ResultTokenLoader loader = new ResultTokenLoader( viewer );
        loader.data = cachedPage.getImageData();
        loader.loadTokens();
      }
      catch( Throwable e ) {
        viewer.showLoadError( e );
        return;
      }
    }

    // Accept page operations (paging commands, etc.) again.
    int loadStatus = viewer.getLoadStatus();
    ReportScrollPane.setViewerActive( viewer, true );

    viewer.setRefreshPending( false );
    viewer.getReportView().firePropertyChange( "LoadingStatus", loadStatus, viewer.getLoadStatus() );

    // Load the current page if it is not the first one
    SwingPageView currentPageView;
    // Page 1 or lower reuses the first page, which is already loaded.
    if( viewer.getCurrentPageFor( viewer ) > 1 ) {
      // Try to grab page from cache
      currentPageView = viewer.findCachedPage( viewer.getCurrentPageFor( viewer ), visiblePages );

      if( currentPageView == null ) {
        currentPageView = new SwingPageView( viewer, ReportScrollPane.getRenderDataFor( viewer ), viewer.getCurrentPageFor( viewer ) );
        ReportScrollPane.getPageCache( viewer ).put( new Integer( viewer.getCurrentPageFor( viewer ) ), currentPageView );
      }

      // Check if it's time to stop
      if( viewer.isLoadCancelled() ) {
        return;
      }

      currentPageView.setSuppressReset( true );

      currentPageView.load( false );

      // Check if it's time to stop
      if( viewer.isLoadStopped() || Thread.currentThread().isInterrupted() || viewer.isLoadCancelled() ) {
        return;
      }
    }
    else {
      currentPageView = cachedPage;
    }

    try {
      // An interrupt while waiting for the event thread ends loading. A failure inside the repaint
      // is only printed and loading goes on.
      ViewerUtils.runOnEventThread( ReportScrollPane.getRepaintTask( viewer ) );
    }
    catch( InterruptedException e ) {
      return;
    }
    catch( InvocationTargetException e ) {
      e.printStackTrace();
    }

    // Cache the visible page(s)
    for( int i = 0; i < components.size(); i++ ) {
      // Check if it's time to stop
      if( viewer.isLoadStopped() ) {
        break;
      }
      else if( viewer.isLoadCancelled() || Thread.currentThread().isInterrupted() ) {
        return;
      }

      SwingPageView component = components.get( i );

      // Pages outside 1..page count are deactivated. So is the current page, because it was loaded
      // above.
      if( component.getCurrentPage() < 1 || component.getCurrentPage() > viewer.getPageCountFor( viewer ) ||
          component == currentPageView )
      {
        // Invalidate pages outside loading range or the current page, which has
        // already been cached
        component.setActive( false );
      }
      else if( visiblePages.contains( component ) ) {
        // Cache any visible page(s)
        component.setSuppressReset( true );
        component.load( false );
        viewer.setRefreshPending( false );
      }
      else {
        // Invalidate the rest
        component.setActive( false );
      }
    }

    // Do a final repaint
    SwingUtilities.invokeLater( ReportScrollPane.getRepaintTask( viewer ) );

    if( viewer.isLoadStopped() || Thread.currentThread().isInterrupted() || viewer.isLoadCancelled() ) {
      return;
    }

    // Renew the worker queue and enqueue a task to start loading more
    // pages if needed
    if( viewer.getWorkerFor( viewer ).isFinished() ) {
      ReportScrollPane.setWorker( viewer, viewer.createRenderWorker( viewer.getWorkerFor( viewer ).component2 ) );
    }

    // Runs after the pages above on the worker. It clears the in-progress flag, starts the count
    // task on its own thread, and queues the wait task behind itself.
    viewer.getWorkerFor( viewer ).enqueue( new Runnable() {
      @Override
	public void run()
      {
        if( viewer.isLoadInProgress( viewer ) ) {
          int loadStatus = viewer.getLoadStatus();
          viewer.setLoadInProgress(viewer, false );
          viewer.getReportView().firePropertyChange( "LoadingStatus", loadStatus, viewer.getLoadStatus() );
        }

        // Execute the page count task
        ( new Thread( ReportScrollPane.getCountTask( viewer ) ) ).start();

        // Enqueue the task that waits for the pages
        viewer.getWorkerFor( viewer ).enqueue( ReportScrollPane.getWaitTask( viewer ) );
      }
    } );
  }
}
