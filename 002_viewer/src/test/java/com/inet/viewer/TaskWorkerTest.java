/*
 * Starts a TaskWorker for a panel in a frame that is not yet shown. It checks that tasks run both
 * before and after the frame is shown, and that the worker reports itself finished after the frame
 * is disposed.
 */
package com.inet.viewer;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The viewer's workers outlive the time before their component is shown and end once it is gone.
 */
class TaskWorkerTest {

    @Test
    void workerRunsBeforeItsComponentIsShownAndEndsWhenItIsGone() throws Exception {
        JFrame frame = new JFrame();
        JPanel panel = new JPanel();
        frame.add( panel );
        TaskWorker worker = new TaskWorker( null, panel, 0 );
        worker.startProgress();
        CountDownLatch ran = new CountDownLatch( 3 );
        for( int i = 0; i < 3; i++ ) {
            // The tasks are spaced 50 ms apart, and the latch must reach zero within 5 s.
            worker.enqueue( ran::countDown );
            Thread.sleep( 50 );
        }
        assertTrue( ran.await( 5, TimeUnit.SECONDS ), "tasks queued before the frame is shown" );

        SwingUtilities.invokeAndWait( () -> frame.setVisible( true ) );
        CountDownLatch shown = new CountDownLatch( 1 );
        worker.enqueue( shown::countDown );
        assertTrue( shown.await( 5, TimeUnit.SECONDS ) );
        SwingUtilities.invokeAndWait( frame::dispose );
        // One more task follows the dispose; then isFinished is polled for up to 100 × 50 ms = 5
        // s.
        worker.enqueue( () -> {} );
        for( int i = 0; i < 100 && !worker.isFinished(); i++ ) {
            Thread.sleep( 50 );
        }
        assertTrue( worker.isFinished(), "the worker ends once its component is gone" );
    }
}
