/*
 * Builds the viewer's Swing toolbar from actions in the viewer's action pool, grouped into six
 * sub-toolbars. The constructor creates the page navigator and zoom box. buildButtons then fills
 * the sub-toolbars and creates the report buttons, and relayout chooses which pieces are added
 * from their current visibility. setButtonsVisible and isButtonsVisible map the ToolBar constants
 * to components, or to a HIDE value on two pool actions. When the report view changes, the toolbar
 * moves its property listeners from the old view to the new one, and propertyChange applies page,
 * view-mode and loading-status updates on the event thread.
 */
package com.inet.viewer;

import com.inet.viewer.widgets.DropDownButtonToolBar;
import com.inet.viewer.widgets.PageNavigator;
import com.inet.viewer.widgets.ZoomComboBox;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

/**
 * This class implements an swing toolbar.
 * 
 */
public class SwingToolBar extends JToolBar implements ToolBar, PropertyChangeListener {
   

    private ReportViewer viewer;
    /**
     * The view whose property events drive the toolbar; it may be null, and updateViewMode must
     * only run when it is not.
     */
    private ReportView currentView;
    private PageNavigator pageNavigator;
    private ZoomComboBox zoomBox;

    private JToolBar zoomToolBar;
    private JToolBar viewToolBar;
    private JToolBar navigationToolBar;
    private JToolBar generalToolBar;
    private JToolBar reportToolBar;
    private JToolBar reportExtraToolBar;

    private JButton printButton;
    private JButton searchButton;
    private JButton refreshButton;

    private JToggleButton pageModeToggle;
    private JToggleButton continuousToggle;
    private JToggleButton facingPagesToggle;
    private JToggleButton gridToggle;
    private JButton infoButton;
    private DropDownButtonToolBar mouseModeButton;
    private DropDownButtonToolBar jraButton;

    private SwingToolBar() {
    }

    /**
     * Creates a new ToolBar instance.
     */
    public SwingToolBar(ReportViewer viewer) {
        super();
        
        setFloatable(false);
        
        this.viewer = viewer;
        // Only records the view: property listeners are attached to a view only in
        // reportViewChanged.
        currentView = this.viewer.getCurrentReportView();

        viewer.addReportViewChangeListener(this);

        pageNavigator = new PageNavigator(viewer);
        // Both controls start disabled; refresh enables them from the state of the current view.
        pageNavigator.setEnabled(false);
        zoomBox = new ZoomComboBox();
        zoomBox.setName("Vcobo_Zoombox");
        zoomBox.setEnabled(false);
        
        buildButtons();
    }

    private void buildButtons() {
        // The viewer must be a SwingReportViewer, or this cast fails; the same cast recurs in the
        // other methods that read the pool.
        ActionPool pool = ((SwingReportViewer)viewer).getActionPool();
        
        this.setLayout( new WrapLayout());

        generalToolBar = WindowUtil.createToolBar ();
        generalToolBar.setName("Vtoba_general");
        navigationToolBar = WindowUtil.createToolBar ();
        navigationToolBar.setName("Vtoba_navigation");
        viewToolBar = WindowUtil.createToolBar ();
        viewToolBar.setName("Vtoba_view");
        zoomToolBar = WindowUtil.createToolBar ();
        zoomToolBar.setName("Vtoba_zoom");
        reportToolBar = WindowUtil.createToolBar ();
        reportToolBar.setName("Vtoba_report");
        reportExtraToolBar = WindowUtil.createToolBar ();
        reportExtraToolBar.setName("Vtoba_report2");

        // It's the drop down button for choosing the mouse mode
        mouseModeButton = WindowUtil.createActionPanel(pool.getActionsOfType(0), pool.getViewerAction(0));
        mouseModeButton.setIconOnly(true);

        // It's the combo panel for the JRA icon, containing load/save options.
        ArrayList<ViewerAction> actions = new ArrayList<ViewerAction>();
        actions.add(pool.getViewerAction(14));
        actions.add(pool.getViewerAction(18));
        actions.add(pool.getViewerAction(19));
        // The drop-down offers actions 14, 18 and 19, with 14 as the default. BUTTON_JRA_LOAD and
        // BUTTON_JRA_SAVE hide 18 and 19 through their HIDE value followed by rebuildMenu.
        jraButton = WindowUtil.createActionPanel( actions, pool.getViewerAction(14));
        jraButton.setIconOnly(true);
        
        // add the navigation buttons
        actions = pool.getActionsOfType(1);
        // One button for each type-1 action, added in list order before the page navigator, so the
        // navigator ends up at the right end.
        for (int i = 0; i < actions.size(); i++) {
        	navigationToolBar.add(WindowUtil.createButton((ViewerAction) actions.get(i)));
        }
        navigationToolBar.add (pageNavigator);

        // Add page mode (single page, continuous, facing, grid) buttons
        ButtonGroup group = new ButtonGroup ();  

        pageModeToggle = WindowUtil.createToggleButton(pool.getViewerAction(9));
        group.add (pageModeToggle);
        viewToolBar.add (pageModeToggle);
        pageModeToggle.setSelected(true);

        continuousToggle = WindowUtil.createToggleButton(pool.getViewerAction(10));
        group.add (continuousToggle);
        viewToolBar.add (continuousToggle);

        facingPagesToggle = WindowUtil.createToggleButton(pool.getViewerAction(11));
        group.add (facingPagesToggle);
        viewToolBar.add (facingPagesToggle);

        gridToggle = WindowUtil.createToggleButton(pool.getViewerAction(12));
        group.add (gridToggle);
        viewToolBar.add (gridToggle);

        // The zoom box sits between the buttons for actions 8 and 7.
        zoomToolBar.add(WindowUtil.createButton(pool.getViewerAction(8)));
        zoomToolBar.add(zoomBox);
        zoomToolBar.add(WindowUtil.createButton(pool.getViewerAction(7)));

        // These four buttons are only created here; relayout adds the visible ones to the report
        // toolbars.
        refreshButton = WindowUtil.createButton(pool.getViewerAction(16));
        printButton = WindowUtil.createButton(pool.getViewerAction(13));
        searchButton = WindowUtil.createButton(pool.getViewerAction(15));
        infoButton = WindowUtil.createButton(pool.getViewerAction(17));

        relayout ();
    }

    /**
     * Clears the toolbar and rebuilds it in a fixed order: extra report bar, general, navigation,
     * view, zoom, report. Only the general and the two report bars are refilled here; the
     * navigation, view and zoom bars keep what buildButtons put in them. Visibility is read at the
     * moment of the call, so later setButtonsVisible calls hide or show components but don't
     * change what is added until relayout runs again.
     */
    final void relayout () {
    	
    	this.removeAll();
    	reportExtraToolBar.removeAll();
        if (jraButton.isVisible())
        	reportExtraToolBar.add(jraButton);
        if (printButton.isVisible())
        	reportExtraToolBar.add(printButton);    	
    	
        generalToolBar.removeAll();
        generalToolBar.add(mouseModeButton);

        reportToolBar.removeAll();
        if (refreshButton.isVisible())
        	reportToolBar.add(refreshButton);

        if (searchButton.isVisible())
        	reportToolBar.add(searchButton);

        if (infoButton.isVisible())
        	reportToolBar.add(infoButton);

    	// Example: after setButtonsVisible(BUTTONS_REPORT, false) followed by relayout, neither
    	// report bar is added.
    	if(reportExtraToolBar.isVisible()) this.add (reportExtraToolBar);
        if(generalToolBar.isVisible()) this.add (generalToolBar);
        if(navigationToolBar.isVisible()) this.add (navigationToolBar);
        if(viewToolBar.isVisible()) this.add (viewToolBar);
        if(zoomToolBar.isVisible()) this.add (zoomToolBar);
        if(reportToolBar.isVisible()) this.add (reportToolBar);
    }
    
    /**
     * Returns the component wrapped by this decorator.
     * 
     * @return The component wrapped by this decorator.
     */
    public Component getComponent() {
        return this;
    }
    
    /**
     * Each case only sets a visibility flag or a HIDE value and returns; an unknown constant does
     * nothing, and relayout is not called.
     */
    public void setButtonsVisible (int buttons, boolean visible) {
        ActionPool pool = ((SwingReportViewer)viewer).getActionPool();
        
    	switch (buttons) {
        	
        case BUTTONS_GENERAL:
        	generalToolBar.setVisible(visible);
        	return;
        	
        case BUTTONS_NAVIGATION:
        	navigationToolBar.setVisible(visible);
        	return;
        	
        case BUTTONS_VIEW:
        	viewToolBar.setVisible(visible);
        	return;

        case BUTTONS_ZOOM:
        	zoomToolBar.setVisible(visible);
        	return;

        case BUTTONS_REPORT:
        	reportToolBar.setVisible(visible);
        	// BUTTONS_REPORT covers both report toolbars.
        	reportExtraToolBar.setVisible(visible);
         	return;

         case BUTTON_PRINT:
         	printButton.setVisible(visible);
         	return;

         case BUTTON_SEARCH:
          	searchButton.setVisible(visible);
        	return;

         case BUTTON_REFRESH:
          	refreshButton.setVisible(visible);
   		return;

         case BUTTON_EXPORT:
          	jraButton.setVisible(visible);
        	return;

        case BUTTON_INFO:
          	infoButton.setVisible(visible);
        	return;
  		
       case BUTTON_JRA_LOAD:
    	   // HIDE stores the inverse of visible; rebuildMenu makes the drop-down menu reflect the
    	   // new value.
    	   pool.getViewerAction(18).putValue("HIDE", !visible);
    	   jraButton.rebuildMenu();
    	   return;

       case BUTTON_JRA_SAVE:
    	   pool.getViewerAction(19).putValue("HIDE", !visible);
    	   jraButton.rebuildMenu();
    	   return;

        }
    }

    /**
     * Unknown constants fall through to false.
     */
    public boolean isButtonsVisible (int buttons) {
        ActionPool pool = ((SwingReportViewer)viewer).getActionPool();
       
        switch (buttons) {
        	
        case BUTTONS_GENERAL:
        	return generalToolBar.isVisible();
        	
        case BUTTONS_NAVIGATION:
        	return navigationToolBar.isVisible();
        	
        case BUTTONS_VIEW:
        	return viewToolBar.isVisible();

        case BUTTONS_ZOOM:
        	return zoomToolBar.isVisible();

        case BUTTONS_REPORT:
        	// Only the main report bar is checked, although setting BUTTONS_REPORT changes both
        	// report bars.
        	return reportToolBar.isVisible();

         case BUTTON_PRINT:
         	return printButton.isVisible();

         case BUTTON_SEARCH:
          	return searchButton.isVisible();

         case BUTTON_REFRESH:
          	return refreshButton.isVisible();

         case BUTTON_EXPORT:
          	return jraButton.isVisible();

        case BUTTON_INFO:
          	return infoButton.isVisible();

       case BUTTON_JRA_LOAD:
    	   // A missing HIDE value counts as visible. Example: null → true, FALSE → true, TRUE →
    	   // false. The cast requires any stored value to be a Boolean.
    	   Boolean hide = (Boolean)pool.getViewerAction(18).getValue("HIDE");
    	   if (hide == null) return true;
    	   if (!hide) return true;
    	   return false;

       case BUTTON_JRA_SAVE:
    	   hide = (Boolean)pool.getViewerAction(19).getValue("HIDE");
    	   if (hide == null) return true;
    	   if (!hide) return true;
    	   return false;

        }    
    	return false;
    }

    /**
     * Both old and new views must be SwingReportView JComponents. The toolbar and the zoom box are
     * detached from the old view and its content view before the swap, so events from the old view
     * no longer reach them.
     */
    public void reportViewChanged(ReportView newView) {
        ActionPool pool = ((SwingReportViewer)viewer).getActionPool();

        if (currentView != null) {
            JComponent currentContentView = (JComponent)((SwingReportView)currentView).getContentView(); 
            currentContentView.removePropertyChangeListener(this);
            currentContentView.removePropertyChangeListener(zoomBox);
            ((JComponent)currentView).removePropertyChangeListener(this);
            ((JComponent)currentView).removePropertyChangeListener(zoomBox);
        }
       
        currentView = newView;

        // See if we need to do anything with this new report
        if (currentView != null) {
            ViewerAction action = null;
            // Register for different events (selected page changed, loading status change, etc.)
            
            JComponent newContentView = (JComponent)((SwingReportView)currentView).getContentView();
            newContentView.addPropertyChangeListener(this);
            newContentView.addPropertyChangeListener(zoomBox);
            ((JComponent)currentView).addPropertyChangeListener(this);
            ((JComponent)currentView).addPropertyChangeListener(zoomBox);

            // Update the UI for the view mode (single page, facing pages, etc.)
            updateViewMode();

            // Mouse mode 2 selects action 1 and mode 3 selects action 2; any other mode selects
            // action 0.
            switch (currentView.getMouseActionMode()) 
            {
            case 2:
                action = pool.getViewerAction(1);
                break;

            case 3:
                action = pool.getViewerAction(2);
                break;
                
            default:
                action = pool.getViewerAction(0);
                break;
            }

            mouseModeButton.setAction(action);
        }
        // Also runs when the new view is null, which leaves the page navigator and zoom box
        // disabled.
        refresh ();
    }


    final void refresh () {
        updatePageNavigator();
        updateZoomBox();
        if (currentView != null) {
            updateViewMode();
        }
    }

    /**
     * Updates the page navigation depending on the current view.
     */
    private void updatePageNavigator() {
        // The navigator is enabled only for a view whose current page is above 0; page counts are
        // still copied whenever a view exists, even when it is disabled.
        boolean enabled = (currentView != null) && (currentView.getCurrentPage() > 0);

        pageNavigator.setEnabled(enabled);
        if (currentView != null) {
            pageNavigator.setTotalPages(currentView.getTotalPages());
            pageNavigator.setCurrentPage(currentView.getCurrentPage());
        }
    }

    /**
     * Update the zoom text box and enables or disables the control.
     */
    private void updateZoomBox() {
        // Loading status 1 disables the zoom box; the box is still updated from the view,
        // including a null view.
        boolean enabled = (currentView != null) && (currentView.getLoadingStatus() != 1);

        zoomBox.updateFromView(currentView);

        zoomBox.setEnabled(enabled);
    }

    /**
     * Updates the view toggle buttons depending on the current mode.
     */
    private void updateViewMode() {
        // Mode 1 selects page mode, 2 facing pages, 4 continuous and 8 grid; the button group
        // deselects the previous toggle. Any other mode leaves the selection unchanged.
        switch (currentView.getViewMode()) {
        case 1:
            if (!pageModeToggle.isSelected()) {
                pageModeToggle.setSelected(true);
            }
            break;
            
        case 2:
            if (!facingPagesToggle.isSelected()) {
                facingPagesToggle.setSelected(true);
            }
            break;
            
        case 4:
            if (!continuousToggle.isSelected()) {
                continuousToggle.setSelected(true);
            }
            break;
            
        case 8:
            if (!gridToggle.isSelected()) {
                gridToggle.setSelected(true);
            }
            break;
            
        default:
            break;
        }
    }

    public void propertyChange(PropertyChangeEvent event) {
        // The update is deferred to the event thread, so currentView is checked again when it
        // runs, because it may have changed or become null in the meantime.
        SwingUtilities.invokeLater(new Runnable() {

            public final void run() {
                if (currentView == null) {
                    return;
                }
                
                // Only these four property names trigger an update; all other events are ignored.
                if (event.getPropertyName().equals("CurrentPage") 
                    || event.getPropertyName().equals("TotalPageCount")) {
                    updatePageNavigator();
                }
                if (event.getPropertyName().equals("ViewMode")) {
                    updateViewMode();
                }
                if (event.getPropertyName().equals("LoadingStatus")) {
                    updateZoomBox();
                }
            }
        });
    }
}
