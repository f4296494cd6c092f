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

/**
 * Pages-per-sheet chooser that writes a NumberUp attribute and shows a matching preview icon.
 */
final class MultiPagePanel extends JPanel implements ActionListener
{
    private final PrintSettings m_setup;
    private final JComboBox m_comboBox;
    private final JLabel m_iconLabel;
    static Class numberUpClass;

    public MultiPagePanel(PrintSettings paramPrintSetup)
    {
        this.m_setup = paramPrintSetup;

        GridBagLayout localGridBagLayout = new GridBagLayout();
        GridBagConstraints localGridBagConstraints = new GridBagConstraints();
        setLayout(localGridBagLayout);

        setBorder(BorderFactory.createTitledBorder(PrintSettings.getString("border.multipage")));

        localGridBagConstraints.fill = 0;
        localGridBagConstraints.insets = PrintSettings.insets;
        localGridBagConstraints.weighty = 1.0D;
        // Every entry must parse as an integer in actionPerformed and needs a "multipage<n>.gif"
        // image.
        String[] arrayOfString = { "1", "2", "4", "8", "9", "16" };
        this.m_comboBox = new JComboBox(arrayOfString);
        this.m_comboBox.setName("Vcobo_multipage");
        this.m_comboBox.setSelectedItem(arrayOfString[0]);

        this.m_comboBox.addActionListener(this);
        PrintSettings.addComponent(this.m_comboBox, this, localGridBagLayout, localGridBagConstraints);
        this.m_iconLabel = new JLabel();
        PrintSettings.addComponent(this.m_iconLabel, this, localGridBagLayout, localGridBagConstraints);
    }

    public final void actionPerformed(ActionEvent paramActionEvent)
    {
        int i = Integer.parseInt((String)this.m_comboBox.getSelectedItem());
        this.m_setup.attributes.add(new NumberUp(i));
        refresh();
    }

    public final void refresh()
    {
        NumberUp localNumberUp;
        // No NumberUp in the set counts as one page per sheet.
        int i = (localNumberUp = (NumberUp)this.m_setup.attributes.get(numberUpClass == null ? (numberUpClass = loadClass("javax.print.attribute.standard.NumberUp")) : numberUpClass)) == null ? 1 : localNumberUp.getValue();
        String str = String.valueOf(i);
        // Selecting an item fires actionPerformed, which calls refresh again. This check stops
        // that cycle once the combo and the attribute agree.
        if (!str.equals(this.m_comboBox.getSelectedItem())) {
            this.m_comboBox.setSelectedItem(str);
        }
        // The icon name is built from the value, e.g. 4 gives "multipage4.gif".
        this.m_iconLabel.setIcon(new ImageIcon(this.m_setup.getImageUrl("multipage" + str + ".gif")));
    }

    private static Class loadClass(String paramString)
    {
        try
        {
            return Class.forName(paramString);
        }
        catch (ClassNotFoundException localClassNotFoundException)
        {
            throw new NoClassDefFoundError(localClassNotFoundException.getMessage());
        }
    }
}
