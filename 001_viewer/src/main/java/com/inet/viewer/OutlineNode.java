package com.inet.viewer;

import java.awt.Image;
import java.awt.Rectangle;
import java.io.Serializable;

/**
 * An OutlineNode object represents the state of an outline entry.
 *
 */
public final class OutlineNode implements Serializable {
    String text;
    transient Image image;
    transient Image selectedImage;
    int depth;
    OutlineNode parent;
    OutlineNode firstChild;
    OutlineNode prevSibling;
    OutlineNode nextSibling;
    int row = -1;
    boolean expanded = false;
    boolean hasChildren = false;
    boolean visible = false;
    boolean marked = false;
    boolean locked;
    byte type;
    String groupId;
    int instance;
    ReportTree listener;
    protected Object userData;
    transient Rectangle area;   // bounds of the entry's text in its tree, set when the tree is painted

    public OutlineNode() {
    }

    /**
     * Creates an <code>OutlineNode</code> object for the given text.
     *
     * @param text  String the text of the outline entry.
     */
    public OutlineNode(String text) {
        this(text, null, null, null);
    }

    /**
     * Creates an <code>OutlineNode</code> object for the given text.
     *
     * @param text           String the text of the outline entry.
     * @param image          Image  the icon of the entry when it's not expanded.
     * @param selectedImage  Image  the icon of the entry when it's expanded.
     */
    public OutlineNode(String text, Image image, Image selectedImage) {
        this(text, image, selectedImage, null);
    }

    public OutlineNode(String text, ReportTree listener) {
        this(text, null, null, listener);
    }

    private OutlineNode(String text, Image image, Image selectedImage, ReportTree listener) {
        this.text = text;
        this.parent = null;
        this.firstChild = null;
        this.prevSibling = null;
        this.image = image;
        this.selectedImage = selectedImage;
        this.depth = 0;
        this.userData = null;
        this.listener = listener;
    }

    /**
     * Returns the zero-based row number of this outline entry in the latest build.
     *
     * @return int the row number (-1 if not set).
     */
    public final int getRow() {
        return this.row;
    }

    /**
     * Returns true if this outline entry is expanded.
     */
    public final boolean isExpanded() {
        return this.expanded;
    }

    /**
     * Returns true if this outline entry has child nodes.
     */
    public final boolean hasFirstChild() {
        return this.firstChild != null;
    }

    private void expand() {
        if (this.hasFirstChild()) {
            this.expanded = true;
            if (this.listener != null) {
                this.listener.refresh();
            }
        }

    }

    private void collapse() {
        this.expanded = false;
        if (this.listener != null) {
            this.listener.refresh();
        }

    }

    /**
     * If this entry is expanded, collapses it; otherwise, expands it to show its children, if any.
     */
    public final void toggle() {
        if (this.expanded) {
            this.collapse();
        } else if (this.hasFirstChild()) {
            this.expand();
        }

    }

    /**
     * Returns the image for this entry, either the collapsed or expanded image according to whether this entry is expanded.
     */
    public final Image getImage() {
        return this.expanded && this.selectedImage != null ? this.selectedImage : this.image;
    }

    /**
     * Returns the text of this outline entry.
     *
     * @see setText(String)
     */
    public final String getText() {
        return this.text;
    }

    /**
     * Replaces the text of this outline entry, and notifies the associated tree of the change.
     *
     * @param text  New text of this outline entry.
     * @see getText()
     */
    public final void setText(String text) {
        this.text = new String(text);
        if (this.listener != null) {
            this.listener.refresh();
        }

    }

    /**
     * Returns user-defined data stored in this outline entry.
     *
     * @see setUserData(Object)
     */
    public final Object getUserData() {
        return this.userData;
    }

    /**
     * Associates arbitrary user-defined data with this outline entry.
     *
     * @param object  user-defined data to be associated with this entry.
     * @see getUserData()
     */
    public final void setUserData(Object object) {
        this.userData = object;
    }

    /**
     * Returns the parent of this outline entry (null for the root).
     */
    public final OutlineNode getParentNode() {
        return this.parent;
    }

    /**
     * Returns the bounds of this entry's text in its tree, or null while the entry is not shown.
     */
    public final Rectangle getArea() {
        return this.area;
    }

    /**
     * Notifies the associated tree that this entry or its children changed.
     */
    public final void refresh() {
        if (this.listener != null) {
            this.listener.refresh();
        }
    }

    /**
     * Returns the next sibling of this outline entry.
     */
    public final OutlineNode getNextSibling() {
        return this.nextSibling;
    }

    /**
     * Returns true if this outline entry is locked.
     */
    public final boolean isLocked() {
        return this.locked;
    }

    public final boolean hasUnlockedAncestor() {
        if (this.parent == null) {
            return false;
        } else if (!this.parent.isLocked()) {
            return true;
        } else {
            OutlineNode n = this.parent;
            while (n.parent != null) {
                if (!(n = n.parent).isLocked()) {
                    return true;
                }
            }

            return false;
        }
    }

    public final boolean hasUnlockedDescendant() {
        for (OutlineNode n = this.firstChild; n != null; n = n.nextSibling) {
            if (!n.isLocked() || n.hasUnlockedDescendant()) {
                return true;
            }
        }

        return false;
    }
}
