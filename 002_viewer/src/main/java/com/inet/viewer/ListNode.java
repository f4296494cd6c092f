package com.inet.viewer;

import java.util.Iterator;
import java.util.Vector;

/**
 * INTERNAL
 *
 * Represents a collection of prompt values that make up a list for a prompt.
 */
final class ListNode extends PromptValue {

    private Vector children = new Vector();

    public ListNode(Vector children, String text, int type) {
        super(text, type);
        // The vector is kept as given, not copied; getValue and configureFormats return this same
        // vector.
        this.children = children;
    }

    public ListNode(int type) {
        super(type);
    }

    /**
     * INTERNAL
     */
    public final String toString() {
        String html = "";
        // The compact form shows the description, the other form the bracketed label.
        if (!isCompact()) {
            html = getLabel();
        }
        else {
            if (html.length() > 0)
                html = html + " - ";
            html = getDescription();
        }
        return html;
    }

    /**
     * INTERNAL
     */
    public final String getLabel() {
        // Null children are skipped and the last comma stays: children a and b give "[a,b,]".
        String htmlHelper = "[";
        Iterator ite = configureFormats().iterator();
        // create a sequence of the child texts seperated by commas
        while (ite.hasNext()) {
            final PromptValue child = (PromptValue)ite.next();
            if (child != null)
                htmlHelper = htmlHelper + child.toString() + ",";
        }
        return htmlHelper + "]";
    }

    /**
     * INTERNAL
     */
    public final Object getValue() {
        return configureFormats();
    }

    /**
     * INTERNAL
     *
     * no-op.
     */
    final void initialize() {
    }

    /**
     * INTERNAL
     *
     * returns a string such as [,,]
     */
    public final String getValueText() {
        Iterator ite = configureFormats().iterator();
        String valueText = "[";
        // create a sequence of the values of all child elements seperated by commas surrounded by brackets
        while (ite.hasNext()) {
            // A null child still adds a comma, keeping positions: children a, null and b give
            // "[a,,b]".
            final PromptValue child = (PromptValue)ite.next();
            if(child != null) {
                String txt = child.getValueText();
                valueText +=txt;
            }
            valueText += ",";
        }
        // an empty list leaves only the opening bracket
        if(valueText.length() == 1)
            return "[]";
        // replace the last comma with a close bracket
        else
            return valueText.substring(0, valueText.length() - 1) + "]";
    }

    /**
     * INTERNAL
     *
     * Always returns null.
     */
    public final Object getRawValue() {
        return null;
    }

    /**
     * INTERNAL
     * Gets the vector of nested PromptValue objects.
     * @return the vector of nested PromptValue objects.
     */
    final Vector configureFormats() {
        return children;
    }
}
