/*
 * This is the main button of the drop-down toolbar, and it drops its label whenever the toolbar is
 * in icon-only mode.
 */
package com.inet.viewer.widgets;

import javax.swing.JButton;

final class MainButton extends JButton {
    private final DropDownButtonToolBar toolBar;

    MainButton(DropDownButtonToolBar toolbar) {
        toolBar = toolbar;
    }

    public final void setText(String s) {
        super.setText(DropDownButtonToolBar.isIconOnly(toolBar) ? null : s);
    }
}
