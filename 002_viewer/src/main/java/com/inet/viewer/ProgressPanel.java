/*
 * Shows the newest running task of one type for one report view as an animated bar, with an icon
 * and a cancel button. The panel listens for "LastRunning" events. It adds each matching task to
 * runningProgress and subscribes progressListener to it. That listener drops finished or idle
 * tasks and redraws only for events from the newest remaining task; when the list empties, a reset
 * disables the controls. The cancel action and both listeners share runningProgress under its own
 * lock.
 */
package com.inet.viewer;

import com.inet.viewer.widgets.AnimatedProgressBar;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * An animated panel, that reflects the currently running progress.
 */
public final class ProgressPanel extends JPanel implements PropertyChangeListener {

	private JLabel iconLabel = new JLabel();

	private JButton cancelButton = new JButton();

	private AnimatedProgressBar progressButton = new AnimatedProgressBar();
	
	private int progressType;
	private ReportView reportView;

	/**
	 * Runs on every property event of a subscribed task. Removing the task and picking the newest
	 * one happen under the lock; the UI work afterwards uses only the local copy.
	 */
	private PropertyChangeListener progressListener = new PropertyChangeListener() {
		public void propertyChange(PropertyChangeEvent evt) {
			Progress p = (Progress)evt.getSource();
			Progress last = null;
			synchronized (runningProgress) {
				// an idle progress is no longer running
				if (p.isFinished() || p.getStatus() == Progress.STATUS_IDLE) {
					p.removePropertyChangeListener(this);
					runningProgress.remove(p);
				}
				if (runningProgress.size() > 0) {
					last = (Progress)runningProgress.get(runningProgress.size() - 1);
				}
			}
			if (last != null) {
				// Events from any task other than the newest are ignored, even when they just
				// removed a task, so the display keeps its previous state until the newest task
				// reports again.
				if (last != (Progress)evt.getSource()) {
					return;
				}
				updateProgress(last.getTotalProgress());
				progressButton.setAnimating(last.isIndeterminate());
				setProgressValue(last.getProgress());
			} else {
				scheduleReset();
			}
		}
	};

	/**
	 * Tasks in the order they were added; the last element is the one shown and the one cancelled.
	 */
	private ArrayList runningProgress = new ArrayList();

	/**
	 * A maximum of 0 empties the bar; the icon and cancel button stay disabled until a task
	 * reports a total above 0.
	 */
	Runnable resetRunnable = new Runnable() {
		public void run() {
			progressButton.setMaximum(0);
			iconLabel.setEnabled(false);
			cancelButton.setEnabled(false);
			repaint();
		}
	};

	/**
	 * Cancels only the newest task; with an empty list a click does nothing.
	 */
	final ViewerAction cancelAction = new ViewerAction(null, "cancel", "stop.gif", KeyEvent.VK_UNDEFINED, 0, 0, null) {
		public void actionPerformed(ActionEvent e) {
			Progress p = null;
			synchronized (runningProgress) {
				if (runningProgress.size() > 0) {
					p = (Progress)runningProgress.get(runningProgress.size() - 1);
				}
			}
			if (p != null) {
				p.cancel();
			}
		}
	};

	public ProgressPanel(ReportView _reportView, int _progressType, ImageIcon icon) {
		iconLabel.setIcon(icon);
		this.reportView = _reportView;
		progressType = _progressType;
		
		layoutComponents();
	}

	/**
	 * Creates the buttons, assigns actions, and lays out the components.
	 */
	private void layoutComponents() {
		setPreferredSize(new Dimension(100, 25));
		setMinimumSize(new Dimension(100, 25));
		setMaximumSize(new Dimension(100, 25));
		setBorder(BorderFactory.createEtchedBorder());

		// the cancel button cancels the latest running progress when clicked
		cancelButton.setAction(cancelAction);
		cancelButton.setRolloverEnabled(true);
		cancelButton.setFocusable(false);
		cancelButton.setText(""); //$NON-NLS-1$

		cancelButton.setPreferredSize(new Dimension(16, 16));
		cancelButton.setMinimumSize(new Dimension(16, 16));
		cancelButton.setMaximumSize(new Dimension(16, 16));
		cancelButton.setBorder(BorderFactory.createEmptyBorder());

		// layout the components
		setLayout(new GridBagLayout());

		// Both stay disabled until updateProgress sees a total greater than 0.
		iconLabel.setEnabled(false);
		cancelButton.setEnabled(false);

		add(iconLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 5), 0, 0));
		add(progressButton, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		add(cancelButton, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(0, 3, 0, 0), 0, 0));
	}

	private void updateProgress(final int progressValue) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				progressButton.setMaximum(progressValue);
				// A total of 0 leaves the icon and the cancel button disabled.
				iconLabel.setEnabled(progressValue > 0);
				cancelButton.setEnabled(progressValue > 0);
			};
		});
	}

	private void setProgressValue(int progressValue) {
		progressButton.setValue(progressValue);
	}

	/**
	 * Sets the display mode of the progress bar.
	 * 
	 * @param inMode the mode to set
	 */
	public void setProgress(int inMode) {
		progressButton.setTextMode(inMode);
	}

	private void scheduleReset() {
		SwingUtilities.invokeLater(resetRunnable);
	}

	/**
	 * Removes all components and stops the timer of the progress bar.
	 */
	final void reset() {
		removeAll();
		progressButton.stopTimer();
	}

	public void propertyChange(PropertyChangeEvent evt) {
		String s = evt.getPropertyName();
		if (s.equals("LastRunning")) {
			Progress progress = (Progress)evt.getNewValue();
			// Only tasks whose type and report view equal the ones given to the constructor are
			// tracked; a null new value is ignored.
			if (progress != null && progress.getType() == progressType && progress.getReportView() == reportView) {
				synchronized (runningProgress) {
					// The contains check keeps a task from being added twice, and so from getting
					// progressListener twice.
					if (!runningProgress.contains(progress)) {
						runningProgress.add(progress);
						progress.addPropertyChangeListener(progressListener);
					}
				}
			}
		}
	}

}
