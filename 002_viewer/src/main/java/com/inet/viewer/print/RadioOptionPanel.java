/*
 * Pairs an icon with a radio button in one row and lets callers treat the pair as one option:
 * enabling, selecting and identifying the button all go through this panel.
 */
package com.inet.viewer.print;

import java.awt.FlowLayout;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

final class RadioOptionPanel extends JPanel
{
    private JRadioButton radioButton;
    private JLabel iconLabel;

    public RadioOptionPanel(PrintSettings settings, String name, String text, char mnemonic, String imageName, boolean selected, ButtonGroup group, ActionListener listener)
    {
        // Alignment 3 is FlowLayout.LEADING, so the icon and button line up from the leading edge.
        super(new FlowLayout(3));
        // imageName names the icon image; the listener passed here is attached when the button
        // is created.
        URL url = settings.getImageUrl(imageName);
        ImageIcon icon = new ImageIcon(url);
        this.iconLabel = new JLabel(icon);
        add(this.iconLabel);
        this.radioButton = PrintSettings.createRadioButton(name, text, mnemonic, listener);
        this.radioButton.setSelected(selected);
        PrintSettings.addToGroup(this.radioButton, this, group);
    }

    public final void addActionListener(ActionListener listener)
    {
        this.radioButton.addActionListener(listener);
    }

    public final boolean isButton(Object source)
    {
        // An identity check lets one action handler shared by several options tell which option
        // fired.
        if (this.radioButton == source) {
            return true;
        }
        return false;
    }

    public final void setEnabled(boolean enabled)
    {
        // Overrides JPanel.setEnabled without calling super, so only the button and icon change
        // state, not the panel itself.
        this.radioButton.setEnabled(enabled);
        this.iconLabel.setEnabled(enabled);
    }

    public final void setSelected(boolean selected)
    {
        this.radioButton.setSelected(selected);
    }
}
