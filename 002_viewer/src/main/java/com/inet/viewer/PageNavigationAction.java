package com.inet.viewer;

import java.awt.event.ActionEvent;

/**
 * 
 * Aktion fuer die Seitennavigation.
 * 
 * <br/>
 */
final class PageNavigationAction extends ViewerAction {
	
	/**
	 * Erstellt eine Aktion, die im Zusammenspiel mit einem ActionPool
	 * wieder verwendet werden soll.
	 * 
	 * @param aview
	 *            Viewer
	 * @param enableTip
	 *            Resourcename des Tooltips fuer aktivierte Komponenten
	 * @param disableTip
	 *            Resourcename des Tooltips fuer deaktivierte Komponenten
	 * @param function
	 *            ID der durch diese Aktion angesteuerten Funktionalitaet
	 * @param mnemo
	 *            Mnemonic
	 * @param state
	 *            Zustand
	 * @param pool
	 *            ActionPool zur Aufnahme der Aktion
	 */
	PageNavigationAction(final ReportViewer aview, final String enableTip,
			final String disableTip, final int function, final int mnemo,
			final int state, final ActionPool pool) {
		super(aview, enableTip, disableTip, function, mnemo, state, pool);
	}

	/**
	 * Fuehrt die Aktion aus und aktualisiert danach den Zustand der Aktion.
	 * 
	 * @param _ignore
	 *            Aktionsevent
	 */
	public final void actionPerformed(final ActionEvent _ignore) {
		// Without a report view nothing happens and the state is not refreshed.
		if (this.reportView == null) {
			return;
		}

		// Gibt den Herausgeber an um die entsprechende aktion auszufuehren
		switch (this.getActionId()) {
		// Ids 3 to 6 map to first, previous, next and last page. Any other id only refreshes the
		// state.
		case 3:
			this.reportView.goToPage(1);
			break;
		case 4:
			this.reportView.prevPage();
			break;
		case 5:
			this.reportView.nextPage();
			break;
		case 6:
			this.reportView.goToLastPage();
			break;
		}

		// aktualisiere die Datenansicht
		this.refreshState();
	}
	
	/**
	 * Setzt <code>Enabled</code> der Aktionen auf der Toolbar.
	 */
	final void refreshState() {
		if (this.reportView != null) {

			// aktuelle Seite
			final int page = this.reportView.getCurrentPage();

			// hole Gesamtseitenzahl
			final int numPages = this.reportView.getTotalPages();
			// Integer.MAX_VALUE stands for a total page count that is not known.
			final boolean unlimitedNumPages = numPages == Integer.MAX_VALUE;

			// pruefe ob das Laden bereits abgeschlossen ist
			final boolean loadingFinished =
				((SwingReportView)this.reportView).getReportPane().isAtEnd();

			// pruefe Status
			int status = ((SwingReportView)this.reportView).getLoadingStatus();
			// A loading status of 0 disables every navigation action.
			if (status != 0) {
				switch (this.getActionId()) {
				case 4:
				case 3:
					// First and previous are enabled only beyond page 1.
					applyEnabled(page > 1);
					break;
				case 5:
					// Next is enabled only while loading is unfinished, and then only if the
					// status is 1 or the total is known.
					applyEnabled(! loadingFinished &&
							(status == 1 || 
							 ! unlimitedNumPages));
					break;
				case 6:
					applyEnabled(! loadingFinished && ! unlimitedNumPages);
					break;
				}
			} else {
				applyEnabled(false);
			}
		} else {
			applyEnabled(false);
		}
	}
 
}
