package com.inet.viewer;

import java.util.ArrayList;

import javax.swing.JComponent;

/**
 * A single threaded worker that keeps a queue of tasks and performs them in a
 * worker thread.
 */
class TaskWorker extends Progress {
	private String name="Worker";
	private boolean attached;
    Runnable current;
    /**
     * Lock for every queue access; enqueue notifies it to wake a worker waiting in takeNext.
     */
    final ArrayList queue = new ArrayList();
    JComponent component2;

    /**
     * Create a new worker.
     * 
     * @param view the ReportView object
     * @param component2 a tracked Swing component. When this component is no longer
     * displayable, the worker stops.
     * @param threadID the thread type passed to the progress
     */
    public TaskWorker(ReportView view, JComponent component2, int threadID) {
    	super(view, threadID);
    	setIndeterminate(true);
    	this.component2=component2;
    	// remember whether the component is already displayed
    	if (component2 != null && component2.getRootPane() != null && component2.getRootPane().isDisplayable())
    		attached = true;
    }
    /**
     * Add a new task to the end of the queue. New tasks will be executed after
     * previously queued tasks and should generally not require to
     * <code>invokeLater()</code>.
     * 
     * @param runnable the task to queue
     */
    final void enqueue(Runnable runnable) {
        synchronized (queue) {
            queue.add(runnable);
            // The total progress always equals the number of pending tasks.
            setTotalProgress(queue.size());
            queue.notify();
        }
    }
    /**
     * Check if the component the queue is bound to is still displayable.
     * 
     * @throws InterruptedException when the queue's containing component is not displayable
     */
    private final void checkDisplayable() throws InterruptedException {
    	// allow worker to quit when the component ceases to exist
    	if (attached && component2 != null && (component2.getRootPane() == null || !component2.getRootPane().isDisplayable()))
    		throw new InterruptedException();
    	else if (!attached && component2 != null && component2.getRootPane() != null && component2.getRootPane().isDisplayable())
    		attached = true;
    }
    /**
     * Take the next available task from the head of the queue. When no task is
     * available, block until a task is queued. This method is invoked solely
     * from the worker thread.
     * 
     * @return the next task
     */
    private final Runnable takeNext()
            throws Exception
    {
        synchronized (queue) {
        	// Checked before a waiting task is taken, so no task runs once an attached component
        	// is no longer displayable.
        	if (queue.size()>0) checkDisplayable();
            while ((queue.size()) == 0) {
                // throws when the tracked component is no longer displayable
            	checkDisplayable();
                setTotalProgress(0);
                // The 5 second timeout makes the loop recheck displayability even when no task is
                // ever queued.
                this.queue.wait(5000);
            }
            // FIFO order: tasks run in the order they were enqueued.
            return (Runnable) this.queue.remove(0);
        }
    }
    /**
     * Remove all pending tasks from the queue except the first one.
     */
    final void retainFirst() {
        synchronized (queue) {
            if (this.queue.size() > 0) {
                Runnable runnable = (Runnable) this.queue.get(0);
                this.queue.clear();
                this.queue.add(runnable);
            }
        }
    }
    /**
     * Remove all pending tasks of a certain class from the queue.
     */
    final void removeInstancesOf(Class clazz) {
        synchronized (queue) {
            for (int i = 0; i < this.queue.size(); i++) {
                if (clazz.isInstance(this.queue.get(i))) {
                    // Step back after removing so the element shifted into index i is tested too.
                    this.queue.remove(i);
                    i--;
                }
            }
        }
    }
    /**
     * Execute the tasks in the queue one by one. Tasks may block. When the worker is
     * interrupted, the thread is terminated.
     */
    public void run() {
        while (!Thread.currentThread().isInterrupted()) {
            try {
                // current holds the running task until the next one is taken.
                current = takeNext();
                current.run();
                setTotalProgress(this.queue.size());
            } catch (InterruptedException ex) {
				ViewerUtils.logDebug("Interrupted worker thread");
                setStatus(STATUS_COMPLETED);
                return;
            } catch (ViewerException ex) {
            // A ViewerException carrying one of these messages counts as a stop request, not as an
            // error.
            if (ex.getMessage().indexOf("interrupted") != -1 || ex.getMessage().indexOf("Rendering was stopped") != -1) {
            	ViewerUtils.logDebug("Interrupted worker thread");
                setStatus(STATUS_COMPLETED);
                return;
            } 
            ViewerUtils.logException(ex);
        } catch (Throwable ex) {
            ViewerUtils.logException(ex);
            } 
        }
		ViewerUtils.logDebug("Interrupted worker thread");
        setStatus(STATUS_COMPLETED);
    }
    /**
     * Returns the name of this worker.
     */
    public String getName() {
    	return name;
    }
    /**
     * Drops the pending tasks except the first one and interrupts the worker thread.
     */
    public void cancel() {
    	// The head task survives, the rest are dropped; the interrupt then stops the worker,
    	// setting status 3.
    	retainFirst();
    	thread.interrupt();
    	setStatus(STATUS_CANCELED);
    }
    /**
     * This method sets a different name for this TaskWorker.
     * @param string String the new name of this worker
     */
    public final void setName(String string) {
    	this.name=string;
    	
    }
}
