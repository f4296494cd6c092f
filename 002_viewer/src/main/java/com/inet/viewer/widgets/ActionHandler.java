/*
 * Routes clicks from the drop-down toolbar's arrow button, main button and popup menu items. The
 * arrow opens the popup below or over the toolbar, and the main button forwards its event. A menu
 * item first becomes the main button's action and then forwards. Forwarding happens only while the
 * toolbar's firing flag is set.
 */
package com.inet.viewer.widgets;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.JMenuItem;

final class ActionHandler implements ActionListener {
    private final DropDownButtonToolBar toolBar;

    ActionHandler(DropDownButtonToolBar toolbar) {
        toolBar = toolbar;
    }

    public final void actionPerformed(ActionEvent actionevent) {
        Object obj;
        if((obj = actionevent.getSource()) == DropDownButtonToolBar.getArrowButton(toolBar)) {
            Dimension dimension;
            // A popup narrower than the toolbar is widened to the toolbar's width and keeps its
            // height. For example, a preferred width of 80 against a 120 wide toolbar becomes 120.
            if((dimension = DropDownButtonToolBar.getPopupMenu(toolBar).getPreferredSize()).width < toolBar.getSize().width) {
                DropDownButtonToolBar.getPopupMenu(toolBar).setMinimumSize(new Dimension(toolBar.getSize().width, dimension.height));
                DropDownButtonToolBar.getPopupMenu(toolBar).setPreferredSize(new Dimension(toolBar.getSize().width, dimension.height));
            }
            DropDownButtonToolBar.getPopupMenu(toolBar).show(toolBar, 0, DropDownButtonToolBar.isDropDownBelow(toolBar) ? toolBar.getHeight() : 0);
        } else if(obj == DropDownButtonToolBar.getMainButton(toolBar)) {
            if(DropDownButtonToolBar.isFiringEnabled(toolBar))
                toolBar.fireActionPerformed(actionevent);
        } else {
            AbstractButton abstractbutton = (JMenuItem)obj;
            toolBar.setAction(abstractbutton.getAction());
            if(DropDownButtonToolBar.isFiringEnabled(toolBar))
                toolBar.fireActionPerformed(actionevent);
        }
    }
}
