package com.inet.viewer;

import javax.swing.JComponent;

/**
 * Worker that fetches the data of the viewer.
 */
public final class DataFetcher extends TaskWorker {
	ReportScrollPane viewer;
	/**
	 * @param viewer the viewer the data is fetched for.
	 * @param repaint the component to repaint.
	 */
	DataFetcher( ReportScrollPane viewer, JComponent repaint )
	{
		super( viewer.getReportView(), repaint, 0 );
		this.viewer = viewer;
	}

	@Override
	public final String getName()
	{
		return "Worker - DataFetcher";
	}

	/**
	 * Stops rendering at once. Clearing the queue, interrupting the worker and refreshing run on a
	 * new thread, so this returns without waiting. A ViewerException from either part is only
	 * logged.
	 */
	@Override
	public final void cancel() {
    try {		
	    viewer.setLoadStopped( true );
			viewer.setRefreshPending( false );
			viewer.getReportView().getStatusBar().setStatusMessage(Messages.getString("error.loading.canceled"), true);
	
	    viewer.getRenderData().stop();
	    
	    (new Thread(new Runnable() {
	    	@Override
	    	public void run() {
	    		try {
	          queue.clear(); //drop pending tasks
	          if( thread != null && thread.isAlive() ) {
	          	thread.interrupt();
	            thread = null;
	          }
	          viewer.refreshView();
	    		} catch (ViewerException e) {
	    			ViewerUtils.logDebug("progress canceled");
	    		}
	    			
	    	}
	    })).start();
    } catch (ViewerException e) {
			ViewerUtils.logDebug("progress canceled");
		}
	}
}
