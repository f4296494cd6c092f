/*
 * Offers a choice of how many pages go on one sheet, keeps a NumberUp attribute in the shared
 * print settings in step with it, and shows a matching preview image. A combo selection stores a
 * new NumberUp and calls refresh. refresh reads the attribute back, selects the matching entry and
 * loads the image named after the count.
 */
package com.inet.viewer.print;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.print.attribute.standard.NumberUp;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

final class MultiPagePanel extends JPanel implements ActionListener
{
    private final PrintSettings m_setup;
    private final JComboBox m_comboBox;
    private final JLabel m_iconLabel;
    static Class numberUpClass;

    public MultiPagePanel(PrintSettings settings)
    {
        this.m_setup = settings;

        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints constraints = new GridBagConstraints();
        setLayout(layout);

        setBorder(BorderFactory.createTitledBorder(PrintSettings.getString("border.multipage")));

        constraints.fill = 0;
        constraints.insets = PrintSettings.insets;
        constraints.weighty = 1.0D;
        // Each offered count needs a matching image, for example "multipage4.gif".
        String[] counts = { "1", "2", "4", "8", "9", "16" };
        this.m_comboBox = new JComboBox(counts);
        this.m_comboBox.setName("Vcobo_multipage");
        this.m_comboBox.setSelectedItem(counts[0]);

        // The listener is attached after the initial selection, so building the panel stores no
        // NumberUp.
        this.m_comboBox.addActionListener(this);
        PrintSettings.addComponent(this.m_comboBox, this, layout, constraints);
        this.m_iconLabel = new JLabel();
        PrintSettings.addComponent(this.m_iconLabel, this, layout, constraints);
    }

    public final void actionPerformed(ActionEvent event)
    {
        // Every item is a digit string, so parsing yields the page count directly.
        int count = Integer.parseInt((String)this.m_comboBox.getSelectedItem());
        this.m_setup.attributes.add(new NumberUp(count));
        refresh();
    }

    public final void refresh()
    {
        NumberUp numberUp = (NumberUp)this.m_setup.attributes.get(numberUpClass == null ? (numberUpClass = loadClass("javax.print.attribute.standard.NumberUp")) : numberUpClass);
        // When no NumberUp is stored, the count is 1 page per sheet.
        int count = numberUp == null ? 1 : numberUp.getValue();
        String value = String.valueOf(count);
        // setSelectedItem fires actionPerformed, which calls refresh again; on that second pass
        // the values match, so the loop stops.
        if (!value.equals(this.m_comboBox.getSelectedItem())) {
            this.m_comboBox.setSelectedItem(value);
        }
        this.m_iconLabel.setIcon(new ImageIcon(this.m_setup.getImageUrl("multipage" + value + ".gif")));
    }

    private static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
