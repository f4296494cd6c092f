/*
 * Builds a toolbar holding a main button and an arrow button that together act as a split button
 * over a list of Swing actions. The actions fill a popup menu, and choosing one from the menu
 * makes it the main button's action. One ActionHandler listens on both buttons and every menu
 * item, and it passes events on through fireActionPerformed with the toolbar as the new source.
 * The main button is sized to fit the largest of all the actions, so it keeps its size when the
 * action changes.
 */
package com.inet.viewer.widgets;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.basic.BasicBorders;

public final class DropDownButtonToolBar extends JToolBar {
    private Action[] actions;
    private final JPopupMenu popupMenu;
    private JButton mainButton;
    private ArrowButton arrowButton;
    /**
     * One handler instance is shared by both buttons and all menu items, and it tells them apart
     * by event source.
     */
    private ActionHandler actionListener;
    private boolean dropDownBelow;
    private boolean iconOnly;
    private Vector listeners;
    private String actionCommand;
    private boolean firingEnabled;

    public DropDownButtonToolBar() {
        popupMenu = new JPopupMenu();
        setLayout(new BorderLayout(0, 0));
        initFields();
        initComponents();
    }

    public DropDownButtonToolBar(List list, Action action) {
        this();
        Action[] actions = new Action[list.size()];
        list.toArray(actions);
        setActions(actions, action);
    }

    protected final void fireActionPerformed(ActionEvent event) {
        if(!listeners.isEmpty()) {
            // The listeners are copied first, so listeners added or removed during dispatch do not
            // disturb this loop.
            ActionListener[] arraylisteners = new ActionListener[listeners.size()];
            listeners.toArray(arraylisteners);
            String s;
            if((s = event.getActionCommand()) == null)
                s = actionCommand;
            // The event is issued again as ACTION_PERFORMED (1001) with the toolbar as source and
            // the original time and modifiers. The stored actionCommand is used when the event had
            // no command.
            ActionEvent _event = new ActionEvent(this, 1001, s, event.getWhen(), event.getModifiers());
            for(int i = 0; i < arraylisteners.length; i++) arraylisteners[i].actionPerformed(_event);

        }
    }

    private void initFields() {
        actions = new Action[0];
        actionListener = new ActionHandler(this);
        listeners = new Vector();
        dropDownBelow = true;
        iconOnly = false;
        firingEnabled = false;
        actionCommand = null;
    }

    private void initComponents() {
        setFloatable(false);
        setRollover(true);
        setBorderPainted(false);
        setOpaque(false);
        mainButton = new MainButton(this);
        arrowButton = new ArrowButton(3);
        arrowButton.setName("Vbtn_Selection");
        arrowButton.setFocusable(true);
        mainButton.addActionListener(actionListener);
        arrowButton.addActionListener(actionListener);
        arrowButton.setInset(4);
        mainButton.setRolloverEnabled(false);
        arrowButton.setRolloverEnabled(true);
        mainButton.setBorder(createButtonBorder());
        arrowButton.setBorder(createButtonBorder());
        add(mainButton, "Center");
        add(arrowButton, "East");
    }

    private void setActions(Action[] actions, Action action) {
        this.actions = new Action[actions.length];
        System.arraycopy(actions, 0, this.actions, 0, actions.length);
        rebuildMenu();
        updateButtonSizes();
        // updateButtonSizes leaves the main button on the last action. So the chosen action, or
        // the first one when none is given, is set only after sizing.
        if(action == null && actions.length > 0)
            action = actions[0];
        setAction(action);
    }

    public final void rebuildMenu() {
        // The handler is detached from the items about to be removed. The new items get it once in
        // setMenuListeners(true).
        setMenuListeners(false);
        popupMenu.removeAll();
        for(int i = 0; i < actions.length; i++) {
            Boolean boolean1;
            // Actions whose HIDE value is Boolean true get no menu item, but they still count when
            // the main button is sized.
            if((boolean1 = (Boolean)actions[i].getValue("HIDE")) != null && boolean1.booleanValue())
                continue;
            JMenuItem jmenuitem = popupMenu.add(actions[i]);
            jmenuitem.setToolTipText(null);
            // Each item is named by the action's command key, as setAction does for the main
            // button.
            jmenuitem.setName((String)actions[i].getValue("ActionCommandKey"));
        }

        setMenuListeners(true);
    }

    public final void setAction(Action action) {
        Action action1 = mainButton.getAction();
        boolean flag = false;
        // The main button changes only when the action differs by equals. Passing null clears an
        // action that is set, while null over no action does nothing.
        if(action1 != null && !action1.equals(action))
            flag = true;
        else
        if(action1 == null && action != null)
            flag = true;
        if(flag) {
            mainButton.setAction(action);
            mainButton.setName(action == null ? null : (String)action.getValue("ActionCommandKey"));
            Object obj;
            // An Icon under the key "icon.invocation" replaces the icon the main button took from
            // the action.
            if(action != null && (obj = action.getValue("icon.invocation")) instanceof Icon)
                mainButton.setIcon((Icon)obj);
        }
    }

    private void updateButtonSizes() {
        int i = 0;
        int j = 0;
        int k = 0;
        int l = 0;
        int i1 = 0;
        int j1 = 0;
        // Each action is tried on the main button, and the largest minimum, preferred and current
        // width and height seen are kept.
        for(int k1 = 0; k1 < actions.length; k1++) {
            setAction(actions[k1]);
            if(iconOnly) {
                Icon icon;
                // In icon-only mode all three sizes come from the action's SmallIcon, and actions
                // without one add nothing.
                if((icon = (Icon)actions[k1].getValue("SmallIcon")) != null) {
                    i = Math.max(i, icon.getIconWidth());
                    j = Math.max(j, icon.getIconHeight());
                    k = Math.max(k, icon.getIconWidth());
                    l = Math.max(l, icon.getIconHeight());
                    i1 = Math.max(i1, icon.getIconWidth());
                    j1 = Math.max(j1, icon.getIconHeight());
                }
            } else {
                Dimension dimension = mainButton.getMinimumSize();
                Dimension dimension1 = mainButton.getPreferredSize();
                Dimension dimension2 = mainButton.getSize();
                i = Math.max(i, dimension.width);
                j = Math.max(j, dimension.height);
                k = Math.max(k, dimension1.width);
                l = Math.max(l, dimension1.height);
                i1 = Math.max(i1, dimension2.width);
                j1 = Math.max(j1, dimension2.height);
            }
        }

        Insets insets;
        // The button insets are added on top. For example, icons of 16x16 and 24x20 with 2 px
        // insets on every side give 28x24 for all three sizes.
        if((insets = mainButton.getInsets()) != null) {
            i += insets.left + insets.right;
            j += insets.top + insets.bottom;
            k += insets.left + insets.right;
            l += insets.top + insets.bottom;
            i1 += insets.left + insets.right;
            j1 += insets.top + insets.bottom;
        }
        mainButton.setMinimumSize(new Dimension(i, j));
        mainButton.setPreferredSize(new Dimension(k, l));
        mainButton.setSize(new Dimension(i1, j1));
    }

    private void setMenuListeners(boolean flag) {
        for(int i = 0; i < popupMenu.getComponentCount(); i++) {
            if(popupMenu.getComponent(i) instanceof JMenuItem) {
                JMenuItem jmenuitem = (JMenuItem)popupMenu.getComponent(i);
                if(flag)
                    jmenuitem.addActionListener(actionListener);
                else
                    jmenuitem.removeActionListener(actionListener);
            }
        }

    }

    public final void setEnabled(boolean flag) {
        super.setEnabled(flag);
        mainButton.setEnabled(flag);
        arrowButton.setEnabled(flag);
    }

    /**
     * setActions is run again so the menu and the sizes are rebuilt for the new mode, keeping the
     * current action.
     */
    public final void setIconOnly(boolean flag) {
        if(iconOnly != flag) {
            iconOnly = flag;
            setActions(actions, mainButton.getAction());
        }
    }

    private static CompoundBorder createButtonBorder() {
        UIDefaults sdefaults = UIManager.getLookAndFeelDefaults();
        // Builds a rollover border in the look and feel's shadow and highlight colours, with 1 px
        // of padding inside.
        return new CompoundBorder(new BasicBorders.RolloverButtonBorder(sdefaults.getColor("controlShadow"), sdefaults.getColor("controlDkShadow"), sdefaults.getColor("controlHighlight"), sdefaults.getColor("controlLtHighlight")), new EmptyBorder(1, 1, 1, 1));
    }

    /**
     * These static accessors let ActionHandler and MainButton read the toolbar's private state.
     */
    static boolean isIconOnly(DropDownButtonToolBar dropdownbuttontoolbar) {
        return dropdownbuttontoolbar.iconOnly;
    }

    static ArrowButton getArrowButton(DropDownButtonToolBar dropdownbuttontoolbar) {
        return dropdownbuttontoolbar.arrowButton;
    }

    static JPopupMenu getPopupMenu(DropDownButtonToolBar dropdownbuttontoolbar) {
        return dropdownbuttontoolbar.popupMenu;
    }

    static boolean isDropDownBelow(DropDownButtonToolBar dropdownbuttontoolbar) {
        return dropdownbuttontoolbar.dropDownBelow;
    }

    static JButton getMainButton(DropDownButtonToolBar dropdownbuttontoolbar) {
        return dropdownbuttontoolbar.mainButton;
    }

    static boolean isFiringEnabled(DropDownButtonToolBar dropdownbuttontoolbar) {
        return dropdownbuttontoolbar.firingEnabled;
    }
}
