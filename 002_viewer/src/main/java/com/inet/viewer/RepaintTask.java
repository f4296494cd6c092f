package com.inet.viewer;

import java.awt.Rectangle;

/**
 * This class repaints the viewer, sleeps for some time and then stops the selection.
 */
final class RepaintTask implements Runnable {

	private final SnapshotMouseListener owner;

	/**
	 * Constructor for RepaintTask
	 * 
	 * @param parent
	 *            the listener whose viewer is repainted in the run() method.
	 */
	RepaintTask(SnapshotMouseListener parent) {
		owner = parent;
	}

	/**
	 * Repaints the viewer, sleeps for a short time and then clears the selection.
	 */
	public final void run() {
		try {
			ViewerUtils.runOnEventThread(new Runnable() {
				public final void run() {
					owner.getViewer().repaint();
				}
			});

			try {
				// Leaves the selection visible for 150 ms before it is cleared.
				Thread.sleep(150);
			} catch (InterruptedException e) {
				// ignore
			}

		} catch (Exception e) {
			return;
		} finally {
			// Runs even when the event-thread call fails, so the selection is cleared in every
			// case.
			ReportScrollPane container = owner.getViewer();
			ReportScrollPane.setSelecting(container, false);
			ReportScrollPane.setSelectionRect(container, new Rectangle());
			container.repaint();
		}
	}
}
