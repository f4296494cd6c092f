/*
 * Maps action ids 9, 10, 11 and 12 to view modes 1, 4, 2 and 8. While loading status is 0 every
 * mode is disabled; afterwards id 9 is always enabled and ids 10 to 12 need a known page count
 * above 1. Any other id does nothing in actionPerformed and leaves its state untouched in
 * refreshState.
 */
package com.inet.viewer;

import java.awt.event.ActionEvent;

/**
 * Action that switches the view mode of the report view.
 */
final class ViewModeAction extends ViewerAction {
    ViewModeAction(ReportViewer viewer, String key, String iconName, int iconID, int buttonType,
            int menuIndex, ActionPool pool) {
        super(viewer, key, iconName, iconID, buttonType, menuIndex, pool);
    }
    public final void actionPerformed(ActionEvent actionEvent) {
        if (reportView == null)
            return;
        switch (getActionId()) {
        case 9: {
            reportView.setViewMode(1);
            return;
        } case 10: {
            reportView.setViewMode(4);
            return;
        } case 11: {
            reportView.setViewMode(2);
            return;
        } case 12: {
            reportView.setViewMode(8);
        }}
    }
    public final void refreshState() {
        if (reportView == null)
            return;
        boolean enable = true;
        int totalPages = reportView.getTotalPages();
        // Assumes the view is a SwingReportView.
        if (((SwingReportView) reportView).getLoadingStatus()==0) {
            enable = false;
        } else {
            switch (getActionId()) {
            case 9: {
            	enable = true;
            	break;
            }
            case 10:
            case 11:
            case 12:
            	//can show multiple pages if the number of pages is known and is greater than 1
                enable=totalPages!=Integer.MAX_VALUE&& totalPages>1;
                break;
            // Unknown ids return before applyEnabled, so their enabled state is never changed
            // here.
            default:{
            	return;
            }}
        }
        applyEnabled(enable);
    }
}
