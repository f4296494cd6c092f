/*
 * Builds a titled panel where the user picks a paper size and a paper source, and writes the
 * choice into the shared print settings attributes. refresh fills both combo boxes from the media
 * the print service reports for the current flavor and attributes. It then picks a selection from
 * the stored attribute or the service default and writes that selection back. itemStateChanged
 * turns each later user selection into attribute changes and tells an optional PrintMarginPanel to
 * refresh. Listeners are detached while refresh runs, so filling the boxes does not feed back into
 * the attributes.
 */
package com.inet.viewer.print;

import com.inet.viewer.ViewerUtils;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.MissingResourceException;
import java.util.Vector;

import javax.print.attribute.standard.Media;
import javax.print.attribute.standard.MediaSize;
import javax.print.attribute.standard.MediaSizeName;
import javax.print.attribute.standard.MediaTray;
import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import sun.print.SunAlternateMedia;

final class MediaSizePanel extends JPanel implements ItemListener
{
    private final PrintSettings m_setup;
    private final String m_title = PrintSettings.getString("border.media");
    private JLabel m_sizeLabel;
    private JLabel m_sourceLabel;
    private JComboBox m_sizeCombo;
    private JComboBox m_sourceCombo;
    private JTextField m_widthField;
    private JTextField m_heightField;
    /**
     * Kept parallel to the size combo: entry i is the MediaSizeName shown at combo index i, and
     * refresh may append a custom size as the last entry.
     */
    private Vector m_namesList = new Vector();
    /**
     * Kept parallel to the source combo, shifted by one: tray i is shown at combo index i + 1,
     * because index 0 is the auto-select entry.
     */
    private Vector m_traysList = new Vector();
    private PrintMarginPanel m_notifier = null;
    /**
     * Cached lazily by the loadClass calls in itemStateChanged and refresh, and shared by all
     * instances.
     */
    static Class alternateMediaClass;
    static Class mediaClass;

    public MediaSizePanel(PrintSettings settings)
    {
        this.m_setup = settings;
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints constraints = new GridBagConstraints();
        setLayout(layout);

        setBorder(BorderFactory.createTitledBorder(this.m_title));

        this.m_sizeCombo = new JComboBox();
        this.m_sizeCombo.setName("Vcobo_Size");
        this.m_sourceCombo = new JComboBox();
        this.m_sourceCombo.setName("Vcobo_Source");

        // Fill 1 is GridBagConstraints.BOTH; labels get weightx 0, so the combos and the read-only
        // width and height fields take the extra width.
        constraints.fill = 1;
        constraints.insets = PrintSettings.insets;
        constraints.weighty = 1.0D;
        constraints.weightx = 0.0D;
        // Alignment 11 is SwingConstants.TRAILING, which keeps the label text next to its combo.
        this.m_sizeLabel = new JLabel(PrintSettings.getString("label.size"), 11);
        this.m_sizeLabel.setDisplayedMnemonic(PrintSettings.getMnemonic("label.size.mnemonic"));
        this.m_sizeLabel.setLabelFor(this.m_sizeCombo);
        PrintSettings.addComponent(this.m_sizeLabel, this, layout, constraints);
        constraints.weightx = 1.0D;
        PrintSettings.addComponent(this.m_sizeCombo, this, layout, constraints);
        this.m_widthField = new JTextField();
        this.m_widthField.setEditable(false);
        PrintSettings.addComponent(this.m_widthField, this, layout, constraints);
        // gridx -1 (RELATIVE) and gridwidth 0 (REMAINDER) make the height field the last cell of
        // the size row, so the source label starts a new row.
        constraints.gridx = -1;
        constraints.gridwidth = 0;
        this.m_heightField = new JTextField();
        this.m_heightField.setEditable(false);
        PrintSettings.addComponent(this.m_heightField, this, layout, constraints);
        constraints.weightx = 0.0D;
        // Reset to one cell so the source label does not also take the rest of the row.
        constraints.gridwidth = 1;
        this.m_sourceLabel = new JLabel(PrintSettings.getString("label.source"), 11);
        this.m_sourceLabel.setDisplayedMnemonic(PrintSettings.getMnemonic("label.source.mnemonic"));
        this.m_sourceLabel.setLabelFor(this.m_sourceCombo);
        PrintSettings.addComponent(this.m_sourceLabel, this, layout, constraints);
        constraints.gridwidth = 0;
        PrintSettings.addComponent(this.m_sourceCombo, this, layout, constraints);
    }

    // Looks up a translated display name; falls back to the given text if none exists.
    private static String localize(String text)
    {
        try
        {
            // Keys use '-' and 'n' in place of ' ' and '#': for example "#10 envelope" becomes the
            // key "n10-envelope".
            String key = text.replace(' ', '-');
            key = key.replace('#', 'n');
            return PrintSettings.bundle.getString(key);
        }
        catch (MissingResourceException e)
        {
        }
        // A missing key is not an error; the raw text is shown instead.
        return text;
    }

    public final void itemStateChanged(ItemEvent event)
    {
        Object source = event.getSource();
        // State change 1 is ItemEvent.SELECTED, so the matching deselect events are ignored and
        // each switch is handled once.
        if (event.getStateChange() == 1)
        {
            int index;
            if (source == this.m_sizeCombo)
            {
                if ((((index = this.m_sizeCombo.getSelectedIndex()) >= 0)) && (index < this.m_namesList.size()))
                {
                    // index 0 of the source combo is "auto-select", trays start at 1
                    if ((this.m_sourceCombo.getItemCount() > 1) && (this.m_sourceCombo.getSelectedIndex() >= 1))
                    {
                        // Example: with two trays, combo index 2 gives trayIndex 1, the second
                        // tray.
                        int trayIndex = this.m_sourceCombo.getSelectedIndex() - 1;
                        MediaTray tray = (MediaTray)this.m_traysList.get(trayIndex);
                        // Size names and trays both belong to the Media category, so the tray is
                        // kept wrapped in SunAlternateMedia while the size name takes the Media
                        // slot.
                        this.m_setup.attributes.add(new SunAlternateMedia(tray));
                    }
                    MediaSizeName name = (MediaSizeName)this.m_namesList.get(index);
                    this.m_setup.attributes.add(name);
                    // The width and height fields show the chosen size in the units PrintSettings
                    // currently uses.
                    showSize(name);
                }
            }
            else if (source == this.m_sourceCombo)
            {
                // Only indices from 1 to the tray count map to trays, and index - 1 selects the
                // tray.
                if (((index = this.m_sourceCombo.getSelectedIndex()) >= 1) && (index < this.m_traysList.size() + 1))
                {
                    try
                    {
                        // Any wrapped tray is dropped, because the chosen tray now goes into the
                        // Media category itself in place of the size name.
                        this.m_setup.attributes.remove(alternateMediaClass == null ? (alternateMediaClass = loadClass("sun.print.SunAlternateMedia")) : alternateMediaClass);
                    }
                    catch (SecurityException e)
                    {
                        // A security refusal is only logged; the tray is still stored.
                        ViewerUtils.logException(e);
                    }
                    this.m_setup.attributes.add((MediaTray)this.m_traysList.get(index - 1));
                }
                else if (index == 0)
                {
                    try
                    {
                        this.m_setup.attributes.remove(alternateMediaClass == null ? (alternateMediaClass = loadClass("sun.print.SunAlternateMedia")) : alternateMediaClass);
                    }
                    catch (SecurityException e)
                    {
                        ViewerUtils.logException(e);
                    }
                    // Auto-select stores no tray, so the selected size name is put back into the
                    // Media category.
                    int sizeIndex = this.m_sizeCombo.getSelectedIndex();
                    if ((sizeIndex >= 0) && (sizeIndex < this.m_namesList.size()))
                    {
                        this.m_setup.attributes.add((MediaSizeName)this.m_namesList.get(sizeIndex));
                    }
                }
            }
            // Runs after every selection, even when nothing was stored, so the margin panel can
            // re-read the attributes.
            if (this.m_notifier != null) {
                this.m_notifier.refresh();
            }
        }
    }

    public final void setListener(PrintMarginPanel listener)
    {
        this.m_notifier = listener;
    }

    public final void refresh()
    {
        // Media is the category shared by size names and trays, so one query returns both kinds.
        Class category = mediaClass == null ? (mediaClass = loadClass("javax.print.attribute.standard.Media")) : mediaClass;
        boolean supported = false;
        // Listeners are removed before clearing, so removeAllItems, addItem and setSelectedIndex
        // below do not trigger itemStateChanged.
        this.m_sizeCombo.removeItemListener(this);
        this.m_sizeCombo.removeAllItems();
        this.m_sourceCombo.removeItemListener(this);
        this.m_sourceCombo.removeAllItems();
        // Auto-select is added first, so tray i always lands at combo index i + 1.
        this.m_sourceCombo.addItem(localize("auto-select"));
        this.m_namesList.clear();
        this.m_traysList.clear();

        if (PrintSettings.printService.isAttributeCategorySupported(category))
        {
            supported = true;

            // The query is narrowed by the current flavor and attributes; a result that is not a
            // Media array leaves both lists empty.
            Object values = PrintSettings.printService.getSupportedAttributeValues(category, this.m_setup.flavor, this.m_setup.attributes);
            if ((values instanceof Media[]))
            {
                Media[] media = (Media[])values;
                for (int i = 0; i < media.length; i++) {
                    // Media values that are neither a size name nor a tray are skipped.
                    if ((media[i] instanceof MediaSizeName))
                    {
                        this.m_namesList.add(media[i]);
                        this.m_sizeCombo.addItem(localize(media[i].toString()));
                    }
                    else if ((media[i] instanceof MediaTray))
                    {
                        this.m_traysList.add(media[i]);
                        this.m_sourceCombo.addItem(localize(media[i].toString()));
                    }
                }
            }
        }
        // Size controls are enabled only when at least one size was found; the source combo stays
        // enabled whenever the category is supported, even with only auto-select.
        int sizesEnabled = (supported) && (this.m_namesList.size() > 0) ? 1 : 0;
        this.m_sizeLabel.setEnabled(sizesEnabled != 0);
        this.m_sizeCombo.setEnabled(sizesEnabled != 0);
        this.m_sourceCombo.setEnabled(supported);

        if (supported)
        {
            Media current = (Media)this.m_setup.attributes.get(category);
            // A custom size is not among the service values, so it is appended as the last entry,
            // under its own label, to keep list and combo aligned.
            if ((current instanceof CustomMediaSize))
            {
                this.m_namesList.add(current);
                this.m_sizeCombo.addItem(localize("Custom Format"));
            }
            else if ((current == null) || (!PrintSettings.printService.isAttributeValueSupported(current, this.m_setup.flavor, this.m_setup.attributes)))
            {
                current = (Media)PrintSettings.printService.getDefaultAttributeValue(category);
                if ((current == null) && (this.m_namesList.size() > 0)) {
                    current = (Media)this.m_namesList.get(0);
                }
                if (current != null) {
                    this.m_setup.attributes.add(current);
                }
            }
            if (current != null)
            {
                if ((current instanceof MediaSizeName))
                {
                    MediaSizeName name = (MediaSizeName)current;
                    // indexOf gives -1 for a size that is not listed, which leaves the combo with
                    // no selection.
                    this.m_sizeCombo.setSelectedIndex(this.m_namesList.indexOf(name));
                    showSize(name);
                }
                else if ((current instanceof MediaTray))
                {
                    MediaTray tray = (MediaTray)current;
                    // The +1 skips auto-select; a tray that is not listed gives 0, which is
                    // auto-select.
                    this.m_sourceCombo.setSelectedIndex(this.m_traysList.indexOf(tray) + 1);
                }
            }
            else
            {
                // Nothing is stored, so the first size (if any) and auto-select are shown.
                this.m_sizeCombo.setSelectedIndex(this.m_namesList.size() > 0 ? 0 : -1);
                this.m_sourceCombo.setSelectedIndex(0);
            }
            try
            {
                Class alternateCategory = alternateMediaClass == null ? (alternateMediaClass = loadClass("sun.print.SunAlternateMedia")) : alternateMediaClass;
                SunAlternateMedia alternate;
                // A wrapped tray stored beside a size name decides the source combo, overriding
                // the choice made above.
                if ((alternate = (SunAlternateMedia)this.m_setup.attributes.get(alternateCategory)) != null)
                {
                    current = alternate.getMedia();
                    if ((current instanceof MediaTray))
                    {
                        MediaTray tray = (MediaTray)current;
                        this.m_sourceCombo.setSelectedIndex(this.m_traysList.indexOf(tray) + 1);
                    }
                }
            }
            catch (SecurityException e)
            {
                ViewerUtils.logException(e);
            }
            int index;
            // Writes the final selections back so the attributes match the combos; the tray is
            // added after the size, so a selected tray ends up in the Media category.
            if (((index = this.m_sizeCombo.getSelectedIndex()) >= 0) && (index < this.m_namesList.size())) {
                this.m_setup.attributes.add((MediaSizeName)this.m_namesList.get(index));
            }
            if (((index = this.m_sourceCombo.getSelectedIndex()) >= 1) && (index < this.m_traysList.size() + 1)) {
                this.m_setup.attributes.add((MediaTray)this.m_traysList.get(index - 1));
            }
        }
        // Listeners are reattached only after the selections settle, so later changes come from
        // the user.
        this.m_sizeCombo.addItemListener(this);
        this.m_sourceCombo.addItemListener(this);
    }

    private void showSize(MediaSizeName name)
    {
        // Example: a letter-size name in inches shows 8.5 and 11.
        MediaSize size = MediaSize.getMediaSizeForName(name);
        int units = PrintSettings.getUnits();
        this.m_widthField.setText(String.valueOf(size.getX(units)));
        this.m_heightField.setText(String.valueOf(size.getY(units)));
    }

    private static Class loadClass(String className)
    {
        try
        {
            // A ClassNotFoundException becomes an unchecked NoClassDefFoundError, so callers need
            // no checked handling; the result is cached in a static field.
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
