/*
 * When run, calls load(false) on the page view, but only while the scroll pane does not report
 * that loading was cancelled.
 */
package com.inet.viewer;

public class DelayedCloser implements Runnable
{
    SwingPageView listener;
    ReportScrollPane viewer;
    DelayedCloser(ReportScrollPane viewer, SwingPageView listener)
    {
        this.viewer = viewer;
        this.listener = listener;
    }

    public void run()
    {
        if ( !viewer.isLoadCancelled() ) {
            listener.load(false);
        }
    }
}
