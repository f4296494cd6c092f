/*
 * A Swing action that maps its numeric action id to an operation on the current ReportView: mouse
 * modes 1 to 3, continuous mode on or off, print, export, a search tab, or refresh.
 * reportViewChanged stores the view and calls refreshState, which enables or disables the action
 * from the view's loading status, zoom factor, current page, render options and data type. The
 * enabled state shown to Swing is the AND of the flag from setEnabled and the state computed by
 * refreshState, combined in applyEnabled. An id outside the handled ones does nothing when fired,
 * and refreshState never changes its enabled state.
 */
package com.inet.viewer;

import com.inet.viewer.archive.ArchiveRenderData;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

/**
 * This class implements the default actions for the ViewerContext.
 */
public class ViewerAction extends AbstractAction {

    /**
     * Flag from setEnabled; applyEnabled never enables the action while it is false.
     */
    private boolean enabled = true;
    /**
     * Stored only to be returned by getSubIndex.
     */
    private int subIndex;

    /**
     * -1 matches no case, so such an action does nothing and keeps its enabled state.
     */
    private int actionId = -1;
    ReportView reportView;

    /**
     * Create Viewer Action without name and icon.
     */
    public ViewerAction() {
    }

    /**
     * Create Viewer Action with the given name.
     * 
     * @param name the name of the action
     * @param icon the icon for the action
     */
    public ViewerAction(String name, Icon icon) {
        super(name, icon);
    }

    /**
     * Create Viewer Action with the given name.
     * 
     * @param name the name of the action
     */
    public ViewerAction(String name) {
        super(name);
    }
    
    ViewerAction(ReportViewer reportViewer, String nameKey, String iconPath, int keyCode, int subIndex, int actionId, ActionPool actionPool) {
        // A keyCode of 0 means no accelerator; any other code uses the modifier from
        // ViewerUtils.getMenuShortcutKeyMask2.
        this(nameKey, iconPath, keyCode == 0 ? null : KeyStroke.getKeyStroke(keyCode, ViewerUtils.getMenuShortcutKeyMask2()), subIndex, actionId);
    }
    
    ViewerAction(String nameKey, String iconPath, KeyStroke keyStroke, int subIndex, int actionId) {
        // nameKey is a message key and iconPath an image resource, both resolved by the (String,
        // String) constructor.
        this(nameKey, iconPath);
        
        if( keyStroke != null ) {
            putValue(Action.ACCELERATOR_KEY, keyStroke);
            String keyText = WindowUtil.keyStrokeText(keyStroke);
            // The tooltip becomes the name with the key text in parentheses.
            putValue(Action.SHORT_DESCRIPTION, getValue(Action.NAME) + " (" + keyText + ")");
        }
        // Starts disabled until refreshState sees a view.
        applyEnabled(false);
        this.subIndex = subIndex;
        this.actionId = actionId;
    }
    
    ViewerAction(String name, String resource) {
        // name is a message key for the label and tooltip, and also the action command.
        super(Messages.getString(name), new ImageIcon(ViewerUtils.getImageUrl(resource)));
        putValue(SHORT_DESCRIPTION, Messages.getString(name));
        putValue(Action.ACTION_COMMAND_KEY, name);
    }

    public void actionPerformed(ActionEvent e) {
        // With no view set, firing the action does nothing.
        if (reportView == null) {
            return;
        }
        try {
            switch (actionId) {
                case 0:
                    reportView.setMouseActionMode(1);
                    break;
                case 1:
                    reportView.setMouseActionMode(2);
                    break;
                case 2:
                    reportView.setMouseActionMode(3);
                    break;
                case 7:
                    ((SwingReportView)reportView).setContinuous(true);
                    break;
                case 8:
                    ((SwingReportView)reportView).setContinuous(false);
                    break;
                case 13:
                    reportView.getReportViewer().getViewerContext().print(reportView);
                    break;
                case 14:
                    reportView.getReportViewer().getViewerContext().export(reportView);
                    break;
                case 15:
                    NavigationView navigationView = reportView.getNavigationView();
                    int index = navigationView.getNavigationTabIndex(ActionPool.SEARCH_KEY);
                    // The search tab is made on first use, initialised with the pane's render data
                    // and the navigation view shown; later uses reuse the tab.
                    if( index == -1 ) {
                        SwingSearchView searchView = new SwingSearchView((SwingNavigationView)reportView.getNavigationView());
                        navigationView.addNavigationTab(ActionPool.SEARCH_KEY, searchView);
                        index = navigationView.getNavigationTabIndex(ActionPool.SEARCH_KEY);
                        searchView.init(((SwingReportView)reportView).getReportPane().getRenderData());
                        navigationView.setVisible(true);
                    } else {
                        navigationView.getNavigationTab(index);
                    }
                    navigationView.showNavigationTab(index);
                    break;
                case 16:
                    reportView.refresh();
                    break;
            }
        } catch (Throwable ex) {
            // Any failure, including a cast error when the view is not a SwingReportView, goes to
            // the viewer context's error display.
            reportView.getReportViewer().getViewerContext().showError(ex, reportView);
        }
    }

    /**
     * Overrides AbstractAction so the flag is kept; setEnabled(true) enables at once, and the next
     * refreshState may disable again.
     */
    public void setEnabled(boolean newValue) {
        enabled = newValue;
        applyEnabled(newValue);
    }

    /**
     * enables only if the given flag and the flag set with setEnabled are both true
     * 
     * @param enabled
     */
    final void applyEnabled(boolean enabled) {
        super.setEnabled(enabled && this.enabled);
    }

    /**
     * Set the ReportView to be used for the next actions.
     * 
     * @param reportView the ReportView to set.
     */
    public void reportViewChanged(ReportView reportView) {
        this.reportView = reportView;
        refreshState();
    }

    void refreshState() {
        // No view disables every handled id.
        if (reportView == null) {
            switch( actionId ) {
            case 0:
            case 1:
            case 2:
            case 7:
            case 8:
            case 13:
            case 14:
            case 15:
            case 16:
                applyEnabled(false);
                return;
            }
            return;
        }

        int loadStatus = ((SwingReportView)reportView).getLoadingStatus();
        float factor = reportView.getZoomFactor();
        ReportOptions reportOptions = ((SwingReportView)reportView).getReportPane().getRenderRequest();

        // Loading status 0 also disables every handled id.
        if (loadStatus == 0) {
            switch( actionId ) {
            case 0:
            case 1:
            case 2:
            case 7:
            case 8:
            case 13:
            case 14:
            case 15:
            case 16:
                applyEnabled(false);
                return;
            }
            return;
        }

        // Status -1 disables only the search action.
        boolean navigate = (loadStatus != -1);
        
        // update all action states
        switch( actionId ) {
        case 0:
        case 1:
        case 2:
            applyEnabled(true);
            return;
        case 7:
            // Needs a zoom factor below 128 and a current page above 0.
            applyEnabled(factor < 128.0f && reportView.getCurrentPage() > 0 );
            return;
        case 8:
            applyEnabled(factor > 0.01f && reportView.getCurrentPage() > 0  );
            return;
        case 13:
            // Needs render options with fitToHeight set.
            applyEnabled(reportOptions != null && reportOptions.fitToHeight );
            return;
        case 14:
            // Archive data never allows export or refresh.
            if( reportView.getReportData() instanceof ArchiveRenderData ) {
                applyEnabled(false);
                return;
            }
            applyEnabled(reportView.isExportEnabled());
            return;
        case 15:
            applyEnabled(navigate);
            return;
        case 16:
            if( reportView.getReportData() instanceof ArchiveRenderData ) {
            	applyEnabled(false);
            	return;
            }
            // Refresh stays disabled while the status is 1.
            applyEnabled(loadStatus != 1);
            return;
        }
    }

    final int getActionId() {
        return actionId;
    }
    final int getSubIndex() {
        return subIndex;
    }

}
