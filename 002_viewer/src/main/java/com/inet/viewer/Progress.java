package com.inet.viewer;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * The work of a Progress is done in its own thread. A seperate thread for this task is useful to do the work in the background without
 * blocking events.<br>
 * To use it create a Progress with a ReportView and a Type. In the Type you can set which Type the Progress has. For example page rendering is
 * {@link Progress#TYPE_PAGELOADER} and printing is {@link Progress#TYPE_PRINT}. The last thing to do is call {@link Progress#startProgress()}.
 * 
 */
public abstract class Progress implements Runnable {

    /**
     * Label value of progress which loads pages.
     */
    public static final int TYPE_PAGELOADER = 0;

    /**
     * Label value of progress which prints the report, see {@link PrinterJobProgress}.
     */
    public static final int TYPE_PRINT = 1;

    /**
     * Label value of progress which exports the report.
     */
    public static final int TYPE_EXPORT = 2;

    /**
     * Label value of progress which searches in the report.
     */
    public static final int TYPE_SEARCH = 3;

    /**
     * Label value of an invisible progress.
     */
    public static final int TYPE_INVISIBLE = 4;

    /**
     * Value for uninitialized status.
     */
    public static final int STATUS_NOT_INITIALIZED = -1;

    /**
     * Value if the progress is initialized.
     */
    public static final int STATUS_INITIALIZED = 0;

    /**
     * Value if the progress is running.
     */
    public static final int STATUS_RUNNING = 1;

    /**
     * Value if the progress ran successfull.
     */
    public static final int STATUS_COMPLETED = 2;

    /**
     * Value if the progress was canceled.
     */
    public static final int STATUS_CANCELED = 3;

    /**
     * Value if the progress was ran with an error.
     */
    public static final int STATUS_ERROR = 4;

    /**
     * Value if the progress is idle which means it is not running but not finished, see {@link #setTotalProgress(int)} .
     */
    public static final int STATUS_IDLE = 5;

    /**
     * Name of the property which returns the changing status.
     */
    public static final String PROP_PROGRESS_STATUS = "ProgressStatus";

    /**
     * Name of the property which returns the total progress.
     */
    public static final String PROP_PROGRESS_TOTAL = "ProgressTotal";

    /**
     * Name of the property which returns the current progress.
     * 
     * @see java.beans.PropertyChangeEvent
     */
    public static final String PROP_PROGRESS_STEP = "ProgressStep";

    /**
     * Name of the property which returns the indeterminate state of the progress. If the progress is indeterminate it does not have a fixed max. so it
     * should only be used in monitoring mode {@link #waitUntilFinished()}.
     * 
     * @see java.beans.PropertyChangeEvent
     */
    public static final String PROP_PROGRESS_INDETERMINATE = "ProgressIndeterminate";

    /**
     * Every change goes through setStatus, which wakes threads blocked in waitUntilFinished.
     */
    private int status = STATUS_NOT_INITIALIZED;

    protected PropertyChangeSupport changeSupport = new PropertyChangeSupport( this );

    private int type;

    private int totalProgress;

    private int progress;

    private boolean indeterminate = false;

    private String errorMessage;

    // Reference to the ReportView associated with this Progress
    private ReportView reportView;

    /**
     * When null, showError only logs the error.
     */
    private ViewerContext viewerContext; // only needed for showing the errors

    private Component component; // only needed for showing the errors

    /**
     * Null until startProgress is called, and replaced on each start.
     */
    Thread thread;

    /**
     * Constructs a Progress For a given ReportView and Type. The Type represents the Job which the progress does:
     * {@link #TYPE_PAGELOADER}, {@link #TYPE_PRINT}, {@link #TYPE_EXPORT} and {@link #TYPE_SEARCH}.
     * 
     * @param reportView the ReportView
     * @param type which Type of Task
     */
    public Progress( ReportView reportView, int type ) {
        this.type = type;
        this.reportView = reportView;
        // The progress joins the pool before its first status change so that pool listeners
        // receive it. The view must also be a Component.
        if( reportView != null ) {
            reportView.getReportViewer().getProgressPool().addProgress( this );
            this.component = (Component) reportView;
            this.viewerContext = reportView.getReportViewer().getViewerContext();
        }
        // PropertyChangeSupport fires nothing when old and new values are equal, so repeating a
        // status sends no event.
        setStatus( STATUS_INITIALIZED );
    }

    /**
     * Constructs a Progress For a given Component and Type. The Type represents the Job which the progress does:
     * {@link #TYPE_PAGELOADER}, {@link #TYPE_PRINT}, {@link #TYPE_EXPORT} and {@link #TYPE_SEARCH}.
     * 
     * @param component the Component which should be used as Parent for Error dialogs
     * @param context optional ViewerContext
     * @param type which Type of Task
     */
    public Progress( Component component, ViewerContext context, int type ) {
        this.type = type;
        this.viewerContext = context;
        this.component = component;
        setStatus( STATUS_INITIALIZED );
    }

    /**
     * Start the Progress. Depending on how much Progress has to be done you can set the total progress with {@link #setTotalProgress(int)}.
     */
    public final void startProgress() {
        // A finished progress may be started again; only a live thread blocks a restart.
        if( thread != null && thread.isAlive() ) {
            throw new ViewerException( "Progress '" + getName() + "' is already running" );
        }
        thread = new Thread( this, getName() );
        thread.setPriority( Thread.NORM_PRIORITY );
        // The status is set before the thread starts so listeners see it running before run() does
        // any work.
        setStatus( STATUS_RUNNING );
        setErrorMessage( null );
        // An indeterminate progress runs as a daemon so it never keeps the JVM alive. A total of 1
        // keeps it from counting as idle.
        if( indeterminate ) {
            thread.setDaemon( true );
            setTotalProgress( 1 );
        }
        thread.start();
    }

    /**
     * Returns the name of the Progress which is also used as name of its thread.
     * 
     * @return name of Progress
     */
    public abstract String getName();

    /**
     * Call to cancel the Thread.
     */
    public abstract void cancel();

    /**
     * Return the type which identify the Progress. {@link #TYPE_PAGELOADER}, {@link #TYPE_PRINT}, {@link #TYPE_EXPORT} and {@link #TYPE_SEARCH}.
     * 
     * @return type of Progress
     */
    public int getType() {
        return this.type;
    }

    /**
     * Wait indefinitely for this task to finish, ignoring InterruptedExceptions.
     */
    public void waitUntilFinished() {
        // The loop re-checks after each wake-up, because notifyAll fires on every status change,
        // not only on the final one. An interrupt does not end the wait; the interrupt flag is
        // restored once the wait ends.
        boolean interrupted = false;
        synchronized( this ) {
            while( !isFinished() ) {
                try {
                    this.wait();
                } catch( InterruptedException e ) {
                    interrupted = true;
                }
            }
        }
        if( interrupted ) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Whether the progress is indeterminate, that is, if the progress does not have an fixed max.
     * 
     * @return boolean if progress is indeterminate
     */
    public boolean isIndeterminate() {
        return indeterminate;
    }

    /**
     * Set the Progress to indeterminate. Indeterminate means that the progress does not know how long it runs and when it ends. It is in a monitoring mode.
     * 
     * @param indeterminate boolean to set indeterminate
     * @see #waitUntilFinished()
     */
    public void setIndeterminate( boolean indeterminate ) {
        boolean indeterminateBefore = this.indeterminate;
        this.indeterminate = indeterminate;
        changeSupport.firePropertyChange( PROP_PROGRESS_INDETERMINATE, indeterminateBefore, indeterminate );
    }

    /**
     * Set the new status of the Progress.
     * 
     * @param status {@link Progress#STATUS_NOT_INITIALIZED}, {@link Progress#STATUS_INITIALIZED}, {@link Progress#STATUS_RUNNING}, {@link Progress#STATUS_COMPLETED},
     *            {@link Progress#STATUS_CANCELED}, {@link Progress#STATUS_ERROR}
     */
    public void setStatus( int status ) {
        int statusBefore = this.status;
        this.status = status;
        // The event is fired outside the lock. notifyAll needs the monitor held, as wait and
        // notify require.
        changeSupport.firePropertyChange( PROP_PROGRESS_STATUS, statusBefore, this.status );
        synchronized( this ) {
            this.notifyAll();
        }
    }

    /**
     * Returns true when status is finished which can be {@link Progress#STATUS_CANCELED}, {@link Progress#STATUS_COMPLETED} or
     * {@link Progress#STATUS_ERROR}.
     * 
     * @return boolean
     */
    public boolean isFinished() {
        // STATUS_IDLE and STATUS_RUNNING do not count as finished.
        boolean finished = status == STATUS_CANCELED || status == STATUS_COMPLETED || status == STATUS_ERROR;
        return finished;
    }

    /**
     * Returns true if the Progress was canceled.
     * 
     * @return boolean
     */
    public boolean isCanceled() {
        if( status == STATUS_CANCELED ) {
            return true;
        }
        return false;
    }

    /**
     * Returns true if the Progress had an error.
     * 
     * @return boolean
     */
    public boolean isErrored() {
        if( status == STATUS_ERROR ) {
            return true;
        }
        return false;
    }

    /**
     * Set the maximal expected value to be reached, see {@link #setProgress(int)}. A value of 0 sets the Progress to
     * {@link #STATUS_IDLE}.
     * 
     * @param totalProgress the maximal expected value
     */
    public void setTotalProgress( int totalProgress ) {
        int totalProgressBefore = this.totalProgress;
        this.totalProgress = totalProgress;
        // A total of 0 marks the progress idle. A non-zero total only returns it to running if it
        // was idle; a completed or canceled status is kept. The status event fires before the
        // total event.
        if( totalProgress == 0 ) {
            setStatus( STATUS_IDLE );
        } else if( getStatus() == STATUS_IDLE ) {
            setStatus( STATUS_RUNNING );
        }
        changeSupport.firePropertyChange( PROP_PROGRESS_TOTAL, totalProgressBefore, totalProgress );
    }

    /**
     * Returns the maximal expected value.
     * 
     * @return the maximal expected value
     */
    public int getTotalProgress() {
        return this.totalProgress;
    }

    /**
     * Set the current state of the progress which is a value lower then the maximal expected value.
     * 
     * @param progress the current progress value
     */
    public void setProgress( int progress ) {
        int progressBefore = this.progress;
        // No check against the total; callers keep the value in range.
        this.progress = progress;
        changeSupport.firePropertyChange( PROP_PROGRESS_STEP, progressBefore, this.progress );
    }

    /**
     * Returns the current progress.
     * 
     * @return the current progress
     */
    public int getProgress() {
        return this.progress;
    }

    /**
     * Return a {@link ReportView} attached to this Progress.
     * 
     * @return the reportview
     */
    public ReportView getReportView() {
        return reportView;
    }

    /**
     * Returns the status of the Progress.
     * 
     * @return the status of the progress
     */
    public int getStatus() {
        return status;
    }

    /**
     * Returns errormessage, see {@link #setErrorMessage(String)}.
     * 
     * @return if error happens returns the message else null
     */
    public String getErrorMessage() {
        return this.errorMessage;
    }

    /**
     * Sets the error message which should be set before cancel.
     * 
     * @param errorMessage status message of progress
     */
    public void setErrorMessage( String errorMessage ) {
        this.errorMessage = errorMessage;
    }

    /**
     * This function shows the error message. Override it if you have your own error handling.
     * 
     * @param throwable error
     */
    public void showError( Throwable throwable ) {
        // The message is stored before display so getErrorMessage reflects the latest error.
        setErrorMessage( throwable.getMessage() );
        if( viewerContext == null ) {
            ViewerUtils.logException( throwable );
        } else {
            viewerContext.showError( throwable, component );
        }
    }

    /**
     * Add a listener for Progress changes, see {@link #PROP_PROGRESS_STEP} and {@link #PROP_PROGRESS_TOTAL}.
     * 
     * @param listener {@link PropertyChangeListener}
     */
    public void addPropertyChangeListener( PropertyChangeListener listener ) {
        changeSupport.addPropertyChangeListener( listener );
    }

    /**
     * Remove a listener for Progress changes, see {@link #PROP_PROGRESS_STEP} and {@link #PROP_PROGRESS_TOTAL}.
     * 
     * @param listener {@link PropertyChangeListener}
     */
    public void removePropertyChangeListener( PropertyChangeListener listener ) {
        changeSupport.removePropertyChangeListener( listener );
    }

    /**
     * {@inheritDoc}
     */
    public abstract void run();

}
