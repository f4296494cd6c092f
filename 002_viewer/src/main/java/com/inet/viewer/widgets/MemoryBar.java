/*
 * Shows the JVM's heap use in megabytes as a progress bar that refreshes once a second. initTimer
 * sets the colours, unit, separator, border and a fixed 100x25 size, then starts a Swing Timer
 * whose ticks call onTimer, which hands off to computeOffset to read the Runtime figures.
 * addNotify and removeNotify restart and stop that timer as the bar joins or leaves a displayed
 * hierarchy. initTimer must run before addNotify, since both use timer.
 */
package com.inet.viewer.widgets;

import com.inet.viewer.Messages;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Timer;

/**
 * A memory progress bar
 */
public final class MemoryBar extends AnimatedProgressBar {

    final void initTimer() {
        this.setColors(new Color(255, 255, 230), new Color(200, 200, 0));
        this.setUnit("M"); //$NON-NLS-1$ 
        this.setSeparator(" " + Messages.getString("MemoryBar.of") + " "); //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$ 
        this.setBorder(BorderFactory.createLoweredBevelBorder());
        // Swing Timer ticks run on the event dispatch thread, where Swing components may be
        // updated directly.
        timer = new Timer(1000, new ActionListener() {
            public final void actionPerformed(ActionEvent e) {
                MemoryBar.onTimer(MemoryBar.this);
            }
        });
        timer.start();
        this.setMinimumSize(new Dimension(100, 25));
        this.setPreferredSize(new Dimension(100, 25));
        this.setMaximumSize(new Dimension(100, 25));
    }

    /**
     * Computes the values
     */
    private void computeOffset() {
        // compute the values
        Runtime rt = Runtime.getRuntime();
        // The maximum is the heap allocated so far, not maxMemory; integer division truncates, so
        // 130,000,000 bytes gives 123.
        int newMax = (int)(rt.totalMemory() / 1024 / 1024);
        // is the max different?
        if (newMax != this.getMaximum()) {
            this.setMaximum(newMax);
        }
        // Used memory is allocated minus free, in whole megabytes.
        int newMin = (int)((rt.totalMemory() - rt.freeMemory()) / 1024 / 1024);
        // is the current value different?
        if (newMin != this.getValue()) {
            this.setValue((int)((rt.totalMemory() - rt.freeMemory()) / 1024 / 1024));
        }
        // The tooltip shows maxMemory, the JVM's upper limit, which the bar itself never displays.
        this.setToolTipText(Messages.getString("MemoryBar.max_memory") + " " + String.valueOf((int)(rt.maxMemory() / 1024 / 1024)) + " M"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

    /**
     * @see java.awt.Component#addNotify()
     */
    public final void addNotify() {
        if (!timer.isRunning()) {
            timer.start();
        }
        super.addNotify();
    }

    /**
     * @see java.awt.Component#removeNotify()
     */
    public final void removeNotify() {
        if (timer.isRunning()) {
            timer.stop();
        }
        super.removeNotify();
    }

    /**
     * Invoked when the Timer fires. Updates the displayed memory values.
     */
    static void onTimer(MemoryBar bar) {
        bar.computeOffset();
    }
}
