package com.inet.viewer;

import com.inet.viewer.archive.ArchiveFactory;

import java.awt.Component;
import java.io.File;
import java.io.FileInputStream;

/**
 * 
 * Loads a saved JRA archive file into a new report view.
 */
public final class ArchiveLoadProgress extends Progress
{

  private ReportViewer viewer;

  private File reportFile;

  public ArchiveLoadProgress( ReportViewer viewer, File reportFile )
  {
    super( (Component)viewer, viewer.getViewerContext(), 0 );
    this.viewer = viewer;
    this.reportFile = reportFile;
  }

  @Override
  public void cancel()
  {
    // Cancel only marks status 3; run checks it only when the load throws.
    setStatus( STATUS_CANCELED );
  }

  @Override
  public String getName()
  {
    return "JRA load progress"; //$NON-NLS-1$
  }

  @Override
  public void run()
  {
    try
    {
      RenderData renderData;

      try( FileInputStream oi = new FileInputStream( reportFile ) )
      {
        renderData = ArchiveFactory.load( oi );
      }

      // the tab is added on the event thread; adding it from this thread deadlocks with it
      javax.swing.SwingUtilities.invokeAndWait( () -> viewer.addNewReportView( renderData, true ) );

      // Status 2 marks success, 4 an error.
      setStatus( STATUS_COMPLETED );

    }
    catch( ViewerException ve )
    {
      // Viewer errors are shown to the user and mark the status as error.
      viewer.getViewerContext().showError( ve, viewer );
      setErrorMessage( ve.getMessage() );
      setStatus( STATUS_ERROR );
    }
    catch( Throwable e )
    {
      if( getStatus() == STATUS_CANCELED )
      {
        ViewerUtils.logInfo( "JRA Load: Operation canceled by user" ); //$NON-NLS-1$
      }
      else
      {
        viewer.getViewerContext().showError( e, viewer );
        setErrorMessage( e.getMessage() );
        setStatus( STATUS_ERROR );
      }
    }

  }

}
