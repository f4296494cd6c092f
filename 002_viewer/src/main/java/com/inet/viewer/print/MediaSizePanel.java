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

/**
 * Panel for choosing paper size and paper source. m_namesList index i matches size combo item i,
 * and m_traysList index i matches source combo item i + 1.
 */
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
     * Parallel to the size combo items. A CustomMediaSize value is appended as the last entry when
     * one is set.
     */
    private Vector m_namesList = new Vector();
    /**
     * Parallel to the source combo items shifted by one, because item 0 is the auto-select entry.
     */
    private Vector m_traysList = new Vector();
    private PrintMarginPanel m_notifier = null;
    static Class alternateMediaClass;
    static Class mediaClass;

    public MediaSizePanel(PrintSettings paramPrintSetup)
    {
        this.m_setup = paramPrintSetup;
        GridBagLayout localGridBagLayout = new GridBagLayout();
        GridBagConstraints localGridBagConstraints = new GridBagConstraints();
        setLayout(localGridBagLayout);

        setBorder(BorderFactory.createTitledBorder(this.m_title));

        this.m_sizeCombo = new JComboBox();
        this.m_sizeCombo.setName("Vcobo_Size");
        this.m_sourceCombo = new JComboBox();
        this.m_sourceCombo.setName("Vcobo_Source");

        localGridBagConstraints.fill = 1;
        localGridBagConstraints.insets = PrintSettings.insets;
        localGridBagConstraints.weighty = 1.0D;
        localGridBagConstraints.weightx = 0.0D;
        this.m_sizeLabel = new JLabel(PrintSettings.getString("label.size"), 11);
        this.m_sizeLabel.setDisplayedMnemonic(PrintSettings.getMnemonic("label.size.mnemonic"));
        this.m_sizeLabel.setLabelFor(this.m_sizeCombo);
        PrintSettings.addComponent(this.m_sizeLabel, this, localGridBagLayout, localGridBagConstraints);
        localGridBagConstraints.weightx = 1.0D;
        PrintSettings.addComponent(this.m_sizeCombo, this, localGridBagLayout, localGridBagConstraints);
        this.m_widthField = new JTextField();
        this.m_widthField.setEditable(false);
        PrintSettings.addComponent(this.m_widthField, this, localGridBagLayout, localGridBagConstraints);
        // RELATIVE column with REMAINDER width places the height field last and ends the first
        // row, so the source row starts below.
        localGridBagConstraints.gridx = -1;
        localGridBagConstraints.gridwidth = 0;
        this.m_heightField = new JTextField();
        this.m_heightField.setEditable(false);
        PrintSettings.addComponent(this.m_heightField, this, localGridBagLayout, localGridBagConstraints);
        localGridBagConstraints.weightx = 0.0D;
        localGridBagConstraints.gridwidth = 1;
        this.m_sourceLabel = new JLabel(PrintSettings.getString("label.source"), 11);
        this.m_sourceLabel.setDisplayedMnemonic(PrintSettings.getMnemonic("label.source.mnemonic"));
        this.m_sourceLabel.setLabelFor(this.m_sourceCombo);
        PrintSettings.addComponent(this.m_sourceLabel, this, localGridBagLayout, localGridBagConstraints);
        localGridBagConstraints.gridwidth = 0;
        PrintSettings.addComponent(this.m_sourceCombo, this, localGridBagLayout, localGridBagConstraints);
    }

    // Looks up a translated display name; falls back to the given text if none exists.
    private static String localize(String paramString)
    {
        try
        {
            // The resource key is the text with spaces turned into hyphens and '#' into 'n', so
            // "Custom Format" looks up "Custom-Format".
            String str = paramString.replace(' ', '-');
            str = str.replace('#', 'n');
            return PrintSettings.bundle.getString(str);
        }
        catch (MissingResourceException localMissingResourceException)
        {
        }
        return paramString;
    }

    public final void itemStateChanged(ItemEvent paramItemEvent)
    {
        Object localObject = paramItemEvent.getSource();
        // Only SELECTED events are handled; the matching DESELECTED event of a switch is ignored.
        if (paramItemEvent.getStateChange() == 1)
        {
            int j;
            if (localObject == this.m_sizeCombo)
            {
                if ((((j = this.m_sizeCombo.getSelectedIndex()) >= 0)) && (j < this.m_namesList.size()))
                {
                    Object localObject2;
                    // index 0 of the source combo is "auto-select", trays start at 1
                    if ((this.m_sourceCombo.getItemCount() > 1) && (this.m_sourceCombo.getSelectedIndex() >= 1))
                    {
                        // Turns the source combo index back into a m_traysList index; combo item 1
                        // is tray 0.
                        int i = this.m_sourceCombo.getSelectedIndex() - 1;
                        localObject2 = (MediaTray)this.m_traysList.get(i);
                        // The tray is stored as SunAlternateMedia so it stays recorded next to the
                        // size name added below.
                        this.m_setup.attributes.add(new SunAlternateMedia((MediaTray)localObject2));
                    }
                    localObject2 = (MediaSizeName)this.m_namesList.get(j);
                    this.m_setup.attributes.add((MediaSizeName)localObject2);
                    showSize((MediaSizeName)localObject2);
                }
            }
            else if (localObject == this.m_sourceCombo)
            {
                SecurityException localSecurityException;
                // Accepts only real tray entries, 1 to m_traysList.size(). The tray then becomes
                // the Media value itself, so any alternate tray is dropped first.
                if (((j = this.m_sourceCombo.getSelectedIndex()) >= 1) && (j < this.m_traysList.size() + 1))
                {
                    try
                    {
                        this.m_setup.attributes.remove(alternateMediaClass == null ? (alternateMediaClass = loadClass("sun.print.SunAlternateMedia")) : alternateMediaClass);
                    }
                    catch (SecurityException e)
                    {
                        localSecurityException = e;
                        ViewerUtils.logException(e);
                    }
                    this.m_setup.attributes.add((MediaTray)this.m_traysList.get(j - 1));
                }
                else if (j == 0)
                {
                    try
                    {
                        this.m_setup.attributes.remove(alternateMediaClass == null ? (alternateMediaClass = loadClass("sun.print.SunAlternateMedia")) : alternateMediaClass);
                    }
                    catch (SecurityException e)
                    {
                        localSecurityException = e;
                        ViewerUtils.logException(e);
                    }
                    int i = this.m_sizeCombo.getSelectedIndex();
                    if ((i >= 0) && (i < this.m_namesList.size()))
                    {
                        this.m_setup.attributes.add((MediaSizeName)this.m_namesList.get(i));
                    }
                }
            }
            // Any accepted selection changes the media, so the margin panel is told to recompute.
            if (this.m_notifier != null) {
                this.m_notifier.refresh();
            }
        }
    }

    /**
     * Keeps a single listener; a later call replaces it, and null stops notification.
     */
    public final void setListener(PrintMarginPanel paramPrintMarginPanel)
    {
        this.m_notifier = paramPrintMarginPanel;
    }

    /**
     * Rebuilds both combos from the print service and syncs them with the attribute set.
     */
    public final void refresh()
    {
        Class localClass = mediaClass == null ? (mediaClass = loadClass("javax.print.attribute.standard.Media")) : mediaClass;
        boolean bool = false;
        // Listeners are detached while items are removed, added and selected, so itemStateChanged
        // does not write attributes mid-rebuild. They are reattached at the end.
        this.m_sizeCombo.removeItemListener(this);
        this.m_sizeCombo.removeAllItems();
        this.m_sourceCombo.removeItemListener(this);
        this.m_sourceCombo.removeAllItems();
        // Auto-select is always item 0 so tray indices stay offset by one.
        this.m_sourceCombo.addItem(localize("auto-select"));
        this.m_namesList.clear();
        this.m_traysList.clear();

        // When the Media category is unsupported, both lists stay empty, the combos are disabled
        // and attributes are left untouched.
        if (PrintSettings.printService.isAttributeCategorySupported(localClass))
        {
            bool = true;

            Object localObject = PrintSettings.printService.getSupportedAttributeValues(localClass, this.m_setup.flavor, this.m_setup.attributes);
            if ((localObject instanceof Media[]))
            {
                Media[] arrayOfMedia = (Media[])localObject;
                for (int i = 0; i < arrayOfMedia.length; i++) {
                    // Media values that are neither a size name nor a tray are skipped.
                    if ((arrayOfMedia[i] instanceof MediaSizeName))
                    {
                        this.m_namesList.add(arrayOfMedia[i]);
                        this.m_sizeCombo.addItem(localize(arrayOfMedia[i].toString()));
                    }
                    else if ((arrayOfMedia[i] instanceof MediaTray))
                    {
                        this.m_traysList.add(arrayOfMedia[i]);
                        this.m_sourceCombo.addItem(localize(arrayOfMedia[i].toString()));
                    }
                }
            }
        }
        // The size combo needs at least one size name. The source combo is enabled whenever the
        // category is supported, even with only auto-select.
        int i = (bool) && (this.m_namesList.size() > 0) ? 1 : 0;
        this.m_sizeLabel.setEnabled(i != 0);
        this.m_sizeCombo.setEnabled(i != 0);
        this.m_sourceCombo.setEnabled(bool);

        if (bool)
        {
            Object localObject = (Media)this.m_setup.attributes.get(localClass);
            if ((localObject instanceof CustomMediaSize))
            {
                // Appended last so the combo index and the m_namesList index still match.
                this.m_namesList.add(localObject);
                this.m_sizeCombo.addItem(localize("Custom Format"));
            }
            else if ((localObject == null) || (!PrintSettings.printService.isAttributeValueSupported((Media)localObject, this.m_setup.flavor, this.m_setup.attributes)))
            {
                localObject = (Media)PrintSettings.printService.getDefaultAttributeValue(localClass);
                if ((localObject == null) && (this.m_namesList.size() > 0)) {
                    localObject = (Media)this.m_namesList.get(0);
                }
                if (localObject != null) {
                    this.m_setup.attributes.add((Media)localObject);
                }
            }
            if (localObject != null)
            {
                if ((localObject instanceof MediaSizeName))
                {
                    MediaSizeName localMediaSizeName = (MediaSizeName)localObject;
                    // A size not in the list gives indexOf -1, which clears the selection.
                    this.m_sizeCombo.setSelectedIndex(this.m_namesList.indexOf(localMediaSizeName));
                    showSize(localMediaSizeName);
                }
                else if ((localObject instanceof MediaTray))
                {
                    MediaTray localMediaTray = (MediaTray)localObject;
                    // A tray not in the list gives -1 + 1 = 0, which selects auto-select.
                    this.m_sourceCombo.setSelectedIndex(this.m_traysList.indexOf(localMediaTray) + 1);
                }
            }
            else
            {
                this.m_sizeCombo.setSelectedIndex(this.m_namesList.size() > 0 ? 0 : -1);
                this.m_sourceCombo.setSelectedIndex(0);
            }
            try
            {
                // A stored alternate tray overrides the source selection made above. If the class
                // cannot be loaded because of a SecurityException, the error is logged and the
                // selection is kept.
                Object localObject2 = alternateMediaClass == null ? (alternateMediaClass = loadClass("sun.print.SunAlternateMedia")) : alternateMediaClass;
                SunAlternateMedia localSunAlternateMedia;
                if ((localSunAlternateMedia = (SunAlternateMedia)this.m_setup.attributes.get((Class)localObject2)) != null)
                {
                    localObject = localSunAlternateMedia.getMedia();
                    if ((localObject instanceof MediaTray))
                    {
                        MediaTray localMediaTray = (MediaTray)localObject;
                        this.m_sourceCombo.setSelectedIndex(this.m_traysList.indexOf(localMediaTray) + 1);
                    }
                }
            }
            catch (SecurityException localSecurityException)
            {
                SecurityException localObject2 = localSecurityException;
                ViewerUtils.logException(localSecurityException);
            }
            int k;
            // Writes the final selections back so the attribute set matches what the combos show.
            // The range checks skip "no selection" and auto-select.
            if (((k = this.m_sizeCombo.getSelectedIndex()) >= 0) && (k < this.m_namesList.size())) {
                this.m_setup.attributes.add((MediaSizeName)this.m_namesList.get(k));
            }
            if (((k = this.m_sourceCombo.getSelectedIndex()) >= 1) && (k < this.m_traysList.size() + 1)) {
                this.m_setup.attributes.add((MediaTray)this.m_traysList.get(k - 1));
            }
        }
        this.m_sizeCombo.addItemListener(this);
        this.m_sourceCombo.addItemListener(this);
    }

    private void showSize(MediaSizeName paramMediaSizeName)
    {
        // Width and height are shown in the units from PrintSettings.getUnits; ISO A4 in
        // MediaSize.MM shows "210.0" and "297.0".
        MediaSize localMediaSize = MediaSize.getMediaSizeForName(paramMediaSizeName);
        int i = PrintSettings.getUnits();
        this.m_widthField.setText(String.valueOf(localMediaSize.getX(i)));
        this.m_heightField.setText(String.valueOf(localMediaSize.getY(i)));
    }

    /**
     * Resolves a class by name for the cached static fields. ClassNotFoundException is rethrown as
     * the unchecked NoClassDefFoundError.
     */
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
