/*
 * An entry in the zoom combo box. It is either a percentage shown as the number with "%", or a
 * named entry that shows its label and carries a numeric code in value.
 */
package com.inet.viewer.widgets;

final class ZoomItem {
    private int value;
    private boolean named;
    String label;

    public ZoomItem(ZoomComboBox zoomcombobox, int i) {
        named = false;
        value = i;
        named = false;
    }

    public ZoomItem(ZoomComboBox zoomcombobox, String s, int i) {
        named = false;
        label = s;
        value = i;
        named = true;
    }

    public final String toString() {
        if(!isNamed())
            return getValue() + "%";
        else
            return label;
    }

    final int getValue() {
        return value;
    }

    final boolean isNamed() {
        return named;
    }
}
