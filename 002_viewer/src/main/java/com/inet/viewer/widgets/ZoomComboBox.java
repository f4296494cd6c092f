/*
 * An editable combo box that sets a report view's zoom from a list of percentages, three named
 * automatic modes or typed text. It shows the view's zoom factor as a percentage. The updating and
 * applyingZoom flags, and removing the item listener around programmatic selection, stop the box
 * and the view from feeding each other's changes back.
 */
package com.inet.viewer.widgets;

import com.inet.viewer.ReportView;
import com.inet.viewer.Messages;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.NumberFormat;

import javax.swing.JComboBox;

public final class ZoomComboBox extends JComboBox implements ItemListener, PropertyChangeListener {
    public static final int ZOOM_LEVELS[] = {
        400, 200, 150, 100, 75, 50, 25, 10
    };
    private ReportView reportView;
    private boolean updating;
    private boolean applyingZoom;

    public ZoomComboBox() {
        populateItems();
    }

    private void populateItems() {
        int i;
        for(i = 0; i < ZOOM_LEVELS.length; i++)
            addItem(new ZoomItem(this, ZOOM_LEVELS[i]));

        setEditable(true);
        addItem(new ZoomItem(this, Messages.getString("zoomBox.pageWidth"), 1));
        addItem(new ZoomItem(this, Messages.getString("zoomBox.pageHeight"), 2));
        addItem(new ZoomItem(this, Messages.getString("zoomBox.wholePage"), 3));
        // Index 3 is the 100% entry. The listener is added afterwards, so this default selection
        // does not touch a view.
        setSelectedIndex(3);
        addItemListener(this);
        setMaximumRowCount(11);
        setToolTipText(Messages.getString("zoomBox.zoomLevel"));
    }

    public final void itemStateChanged(ItemEvent itemevent) {
        // Only SELECTED (1) events are handled, and those caused by setEnabled are ignored.
        if(itemevent.getStateChange() == 1 && !updating) {
            NumberFormat numberformat = NumberFormat.getNumberInstance();
            if(getSelectedItem() instanceof ZoomItem) {
                ZoomItem zoomitem = (ZoomItem)getSelectedItem();
                applyingZoom = true;
                try {
                    // Named items pass their code 1, 2 or 3 to setAutomaticZoomType. Numeric items
                    // pass 0 and then a factor, so 150 becomes 1.5.
                    if(zoomitem.isNamed())
                        reportView.setAutomaticZoomType(zoomitem.getValue());
                    else {
                        reportView.setAutomaticZoomType(0);
                        reportView.setZoomFactor((float)((double)zoomitem.getValue() / (double)100));
                    }
                } finally {
                    applyingZoom = false;
                }
                return;
            }
            String s = getSelectedItem().toString();
            try {
                // Typed text is read with the locale number format, so "125" gives a factor of
                // 1.25. Text that fails to parse is ignored. updateFromView then writes the text
                // again in percent form.
                float f = numberformat.parse(s).floatValue();
                reportView.setAutomaticZoomType(0);
                reportView.setZoomFactor((float)((double)f / (double)100));
                updateFromView(reportView);
                return;
            } catch(Exception _ex) {
                return;
            }
        }
    }

    public final void updateFromView(ReportView reportview) {
        reportView = reportview;
        if(reportview != null) {
            NumberFormat numberformat;
            (numberformat = NumberFormat.getPercentInstance()).setMinimumFractionDigits(0);
            // The percent is shown with up to two decimals, so in an English locale a factor of
            // 1.255 shows as "125.5%".
            numberformat.setMaximumFractionDigits(2);
            removeItemListener(this);
            setSelectedItem(numberformat.format(reportView.getZoomFactor()));
            addItemListener(this);
        }
    }

    public final void setEnabled(boolean flag) {
        super.setEnabled(flag);
        setFocusable(false);
        updating = true;
        try {
            if(flag)
                updateFromView(reportView);
            else {
                removeItemListener(this);
                setSelectedItem("");
                addItemListener(this);
            }
        } finally {
            updating = false;
        }
        setFocusable(true);
    }

    public final void propertyChange(PropertyChangeEvent propertychangeevent) {
        // Zoom changes the box made itself are skipped, so a chosen list entry is not replaced by
        // its percent text.
        if(propertychangeevent.getPropertyName().equals("ZoomFactor") && !applyingZoom)
            updateFromView(reportView);
    }
}
