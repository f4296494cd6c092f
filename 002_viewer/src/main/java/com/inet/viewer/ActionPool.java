package com.inet.viewer;

import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import javax.swing.KeyStroke;

/**
 * Holds the built-in viewer actions of a <code>ReportViewer</code> and any additional user actions.<br>
 * The built-in actions are addressed by the constants of this class:
 * <ul>
 *   <li><b>HAND_TOOL</b></li>
 *   <li><b>TEXT_SELECT</b></li>
 *   <li><b>IMAGE_SELECT</b></li>
 *   <li><b>FIRST_PAGE</b></li>
 *   <li><b>PREV_PAGE</b></li>
 *   <li><b>NEXT_PAGE</b></li>
 *   <li><b>LAST_PAGE</b></li>
 *   <li><b>ZOOM_IN</b></li>
 *   <li><b>ZOOM_OUT</b></li>
 *   <li><b>VIEW_SINGLE_PAGE</b></li>
 *   <li><b>VIEW_SINGLE_CONTINUOUS</b></li>
 *   <li><b>VIEW_DOUBLE_PAGE</b></li>
 *   <li><b>VIEW_DOUBLE_CONTINUOUS</b></li>
 *   <li><b>PRINT</b></li>
 *   <li><b>EXPORT</b></li>
 *   <li><b>SEARCH</b></li>
 *   <li><b>REFRESH</b></li>
 *   <li><b>INFO</b></li>
 *   <li><b>JRA_LOAD</b></li>
 *   <li><b>JRA_SAVE</b></li>
 * </ul>
 */
public final class ActionPool {
    /**
     * Looked up once, when the class is loaded.
     */
    static final String SEARCH_KEY = Messages.getString("search");
    /**
     * Each constant is the index of its action in viewerActions, so the values must stay dense
     * from 0 up to JRA_SAVE.
     */
    public static final int HAND_TOOL = 0, TEXT_SELECT = 1, IMAGE_SELECT = 2, FIRST_PAGE = 3,
                            PREV_PAGE = 4, NEXT_PAGE = 5, LAST_PAGE = 6, ZOOM_IN = 7,
                            ZOOM_OUT = 8, VIEW_SINGLE_PAGE = 9, VIEW_SINGLE_CONTINUOUS = 10,
                            VIEW_DOUBLE_PAGE = 11, VIEW_DOUBLE_CONTINUOUS = 12,
                            PRINT = 13, EXPORT = 14, SEARCH = 15, REFRESH = 16, INFO = 17,
                            JRA_LOAD = 18, JRA_SAVE = 19;

    private ReportView currentView;
    ReportViewer viewer;
    private ArrayList userActions;
    private ViewerAction[] viewerActions;

    /**
     * Creates a new instance of this pool.
     *
     * @param viewer    The viewer to use.
     */
    public ActionPool(ReportViewer viewer) {
        userActions = new ArrayList();
        // The length must be JRA_SAVE + 1, which is 20. getViewerAction takes its upper bound from
        // this length. updateActions, getActionsOfType and reportViewChanged call a method on
        // every slot, so every slot must be filled below or they throw a NullPointerException.
        viewerActions = new ViewerAction[20];
        this.viewer = viewer;
        // The handler attaches itself to the property changes of each view that is passed to
        // reportViewChanged later on.
        viewer.addReportViewChangeListener(new ViewChangeHandler());
        currentView = this.viewer.getCurrentReportView();

        viewerActions[HAND_TOOL] = new ViewerAction(viewer, "actions.handtool",
                                                    "hand.gif", 0, 0, HAND_TOOL, this);
        viewerActions[TEXT_SELECT] = new ViewerAction(viewer, "actions.text_select",
                                                      "textselect.gif", 0, 0, TEXT_SELECT, this);
        viewerActions[IMAGE_SELECT] = new ViewerAction(viewer, "actions.image_select",
                                                       "imageselect.gif", 0, 0, IMAGE_SELECT, this);
        viewerActions[FIRST_PAGE] = new PageNavigationAction(viewer, "actions.first_page",
                                                             "start.gif", 0, 1, FIRST_PAGE, this);
        viewerActions[PREV_PAGE] = new PageNavigationAction(viewer, "actions.prev_page",
                                                            "back.gif", 0, 1, PREV_PAGE, this);
        viewerActions[NEXT_PAGE] = new PageNavigationAction(viewer, "actions.next_page",
                                                            "next.gif", 0, 1, NEXT_PAGE, this);
        viewerActions[LAST_PAGE] = new PageNavigationAction(viewer, "actions.last_page",
                                                            "end.gif", 0, 1, LAST_PAGE, this);
        viewerActions[ZOOM_IN] = new ViewerAction(viewer, "actions.zoom_in",
                                                  "zoomin.gif", KeyEvent.VK_PLUS, 2, ZOOM_IN, this);
        viewerActions[ZOOM_OUT] = new ViewerAction(viewer, "actions.zoom_out",
                                                   "zoomout.gif", KeyEvent.VK_MINUS, 2, ZOOM_OUT, this);
        viewerActions[VIEW_SINGLE_PAGE] = new ViewModeAction(viewer, "actions.single_page",
                                                             "singlepage.gif", 0, 3, VIEW_SINGLE_PAGE, this);
        viewerActions[VIEW_SINGLE_CONTINUOUS] = new ViewModeAction(viewer, "actions.single_continuous",
                                                                   "singlecontinous.gif", 0, 3, VIEW_SINGLE_CONTINUOUS, this);
        viewerActions[VIEW_DOUBLE_PAGE] = new ViewModeAction(viewer, "actions.double_page",
                                                             "doublepage.gif", 0, 3, VIEW_DOUBLE_PAGE, this);
        viewerActions[VIEW_DOUBLE_CONTINUOUS] = new ViewModeAction(viewer, "actions.double_continuous",
                                                                   "doublecontinous.gif", 0, 3, VIEW_DOUBLE_CONTINUOUS, this);
        viewerActions[PRINT] = new ViewerAction(viewer, "actions.print",
                                                "print.gif", KeyEvent.VK_P, 4, PRINT, this);
        viewerActions[EXPORT] = new ViewerAction(viewer, "actions.export",
                                                 "save.gif", KeyEvent.VK_S, 4, EXPORT, this);
        viewerActions[SEARCH] = new ViewerAction(viewer, "actions.search",
                                                 "search.gif", KeyEvent.VK_F, 4, SEARCH, this);
        // REFRESH uses the constructor that takes a ready KeyStroke, here F5 with no modifier, and
        // gets neither the viewer nor this pool.
        viewerActions[REFRESH] = new ViewerAction("actions.refresh",
                                                  "refresh.gif",
                                                  KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0), 4, REFRESH);
        viewerActions[INFO] = new InfoAction(viewer, "actions.info",
                                             "info.gif", KeyEvent.VK_F1, 4, INFO, this);
        viewerActions[JRA_LOAD] = new OpenArchiveAction(viewer, "actions.jra_load",
                                             "jra_load.gif", 0, this);
        viewerActions[JRA_SAVE] = new SaveArchiveAction(viewer, "actions.jra_save",
                                             "jra_save.gif", 0, this);
    }
    
    /**
     * Returns a new list of the built-in actions whose getSubIndex equals type, in index order.
     * The list is empty if none match. User actions are never included.
     */
    final ArrayList getActionsOfType(int type) {
        ArrayList actions = new ArrayList();
        
        for(int counter = 0 ; counter < viewerActions.length ; counter++) {
            if(viewerActions[counter].getSubIndex() == type) {
                actions.add(viewerActions[counter]);
            }
        }

        return actions;
    }

    /**
     * Returns the number of actions that do NOT belong to this ActionPool but that have been added by other
     * API functions.
     *
     * @return The number of non-internal actions that have been added through other API functions.
     */
    public final int getUserActionCount() {
        return userActions.size();
    }

    /**
     * Retrieves a certain user action of this ActionPool by index.
     *
     * @param index The index of the action to retrieve. This should be greater or equals 0 and smaller then the
     * value returned by getUserActionCount()
     * @return ViewerAction A ViewerAction instance.
     * @throws IndexOutOfBoundsException If <b>index</b> is out of bounds.
     */
    public final ViewerAction getUserAction(int index)
        throws IndexOutOfBoundsException {
        return (ViewerAction) userActions.get(index);
    }

    /**
     * Adds a new user action to this pool. You use this method to register your customized
     * actions and also to register existing actions again if you previously removed them
     * through removeUserAction(int).
     *
     * @param action The <code>ViewerAction</code> to add.
     * @return The index of the action in this actionpool according to getUserActionCount()
     * @throws IllegalArgumentException <b>action</b> is <b>null</b>!
     * @see #removeUserAction(int)
     */
    public final int addUserAction(ViewerAction action) {
        if (action == null) {
            throw new IllegalArgumentException();
        }
        userActions.add(action);
        // indexOf returns the first match, so adding an action that is already in the list returns
        // its earlier index, not the position of the new entry.
        return userActions.indexOf(action);
    }

    /**
     * Removes a certain user action from this pool by index.
     *
     * @param index The index of the action to remove. This should be greater or equals 0 and smaller then the
     * value returned by getUserActionCount()
     * @throws IndexOutOfBoundsException If <b>index</b> is out of bounds.
     * @see #addUserAction(ViewerAction)
     */
    public final void removeUserAction(int index) {
        // Every later user action moves down by one, so indices returned earlier by addUserAction
        // may then point to a different action.
        userActions.remove(index);
    }

    /**
     * Retrieves an internal actions instance by index.
     *
     * @param action The id of the internal action, one of the constants of this class.
     * @return The internal <code>ViewerAction</code> specified by <b>action</b>
     * @throws IndexOutOfBoundsException <b>action</b> is out of bounds (negative or bigger than the
     *         highest internal action id)
     */
    public final ViewerAction getViewerAction(int action) throws IndexOutOfBoundsException {
        // Only ids from 0 to 19 are accepted.
        if ((action < 0) || (action > viewerActions.length - 1)) {
            throw new IndexOutOfBoundsException("Unknown viewer action with id "+action);
        }else {
            return viewerActions[action];
        }
    }    
    
    final void updateActions() {
        // Visits the built-in actions from JRA_SAVE down to HAND_TOOL. User actions are not
        // refreshed here.
        for (int counter = viewerActions.length-1; counter >= 0; counter--) {
            viewerActions[counter].refreshState();
        }        
    }

    /**
     * Listens both for view switches on the viewer and for property changes of the current view
     * and its content view.
     */
    private final class ViewChangeHandler implements ReportViewChangeListener, PropertyChangeListener {

        public final void propertyChange(PropertyChangeEvent evt) {
            // With no current view, no action is refreshed, whatever the property.
            final ReportView view = viewer.getCurrentReportView();
            if (view == null) {
                return;
            }
            // A single event has exactly one property name, so each event causes at most one
            // refresh.
            if (evt.getPropertyName().equals("LoadingStatus")) {
                updateActions();
            }

            if (evt.getPropertyName().equals("CurrentPage") || evt.getPropertyName().equals("TotalPageCount")) {
                updateActions();
            }

            if (evt.getPropertyName().equals("ZoomFactor")) {
                updateActions();
            }

            if (evt.getPropertyName().equals("ViewIsAtEndOfReport")) {
                updateActions();
            }
        }

        /**
         * Detaches from the old view and its content view before attaching to the new one;
         * otherwise events of the old view would keep refreshing the actions. Both casts require a
         * SwingReportView and throw a ClassCastException for any other ReportView.
         */
        public final void reportViewChanged(ReportView newView) {
            if (currentView != null) {
                ((SwingReportView) currentView).getContentView().removePropertyChangeListener(this);
                ((SwingReportView) currentView).removePropertyChangeListener(this);
            }

            currentView = newView;
            if (currentView != null) {
                ((SwingReportView) currentView).getContentView().addPropertyChangeListener(this);
                ((SwingReportView) currentView).addPropertyChangeListener(this);
            }
            // Built-in actions are notified before user actions, each group in index order.
            for (int counter = 0; counter < viewerActions.length; counter++) {
                viewerActions[counter].reportViewChanged(newView);
            }
            for (int counter = 0; counter < userActions.size(); counter++) {
                ((ViewerAction) userActions.get(counter)).reportViewChanged(newView);
            }
        }
    }
}
