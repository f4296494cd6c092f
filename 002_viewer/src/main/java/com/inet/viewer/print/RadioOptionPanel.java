package com.inet.viewer.print;

import java.awt.FlowLayout;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * One radio option: an icon followed by a radio button in a leading-aligned FlowLayout (3 is
 * LEADING).
 */
final class RadioOptionPanel extends JPanel
{
    private JRadioButton radioButton;
    private JLabel iconLabel;

    public RadioOptionPanel(PrintSettings paramPrintSetup, String paramString1, String paramString2, char paramChar, String paramString3, boolean paramBoolean, ButtonGroup paramButtonGroup, ActionListener paramActionListener)
    {
        super(new FlowLayout(3));
        // paramString3 names the icon image; the listener passed here is attached when the button
        // is created.
        URL localURL = paramPrintSetup.getImageUrl(paramString3);
        ImageIcon localImageIcon = new ImageIcon(localURL);
        this.iconLabel = new JLabel(localImageIcon);
        add(this.iconLabel);
        this.radioButton = PrintSettings.createRadioButton(paramString1, paramString2, paramChar, paramActionListener);
        this.radioButton.setSelected(paramBoolean);
        PrintSettings.addToGroup(this.radioButton, this, paramButtonGroup);
    }

    public final void addActionListener(ActionListener paramActionListener)
    {
        this.radioButton.addActionListener(paramActionListener);
    }

    /**
     * Identity check lets a shared listener tell which option's button fired the event.
     */
    public final boolean isButton(Object paramObject)
    {
        if (this.radioButton == paramObject) {
            return true;
        }
        return false;
    }

    /**
     * Enables or disables only the button and icon; the panel's own enabled state is not changed.
     */
    public final void setEnabled(boolean paramBoolean)
    {
        this.radioButton.setEnabled(paramBoolean);
        this.iconLabel.setEnabled(paramBoolean);
    }

    public final void setSelected(boolean paramBoolean)
    {
        // Selecting through the ButtonGroup deselects the group's other buttons.
        this.radioButton.setSelected(paramBoolean);
    }
}
