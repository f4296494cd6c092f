package com.inet.viewer;

/**
 * One node of the group tree as the server sends it in token 90 (see GroupTreeLoader.readNode):
 * its level in the tree, its type (3 = a node that drills down into its own report instance),
 * the instance it addresses, its title and the area of the report that the group covers.
 */
public final class GroupNode {

    /**
     * Stands for the root of the tree. Selecting it removes the highlight and goes to page 1.
     */
    static final GroupNode ROOT = new GroupNode();

    /**
     * Given for a tree node that holds no GroupNode, that is the root, which holds its title as a
     * String.
     */
    static final GroupNode placeholderNode = ROOT;

    private byte level;
    private byte type;
    private int instancePrefix;
    private String instanceId;
    private String title;

    private int startPage;
    private int endPage;
    private int top;
    private int bottom;

    /**
     * Sets the data of the node.
     * @param level the level in the tree, 0 for the root
     * @param type the node type, 3 for a drill-down node
     * @param instancePrefix the number that leads the instance of the drill-down request
     * @param instanceId the group key that follows it
     * @param title the displayed name
     */
    final void setNodeData( byte level, byte type, int instancePrefix, String instanceId, String title ) {
        this.level = level;
        this.type = type;
        this.instancePrefix = instancePrefix;
        this.instanceId = instanceId;
        this.title = title;
    }

    /**
     * Sets the area of the group: from top (twips) on the start page to bottom (twips) on the end
     * page.
     */
    final void setRange( int startPage, int endPage, int top, int bottom ) {
        this.startPage = startPage;
        this.endPage = endPage;
        this.top = top;
        this.bottom = bottom;
    }

    final int getLevel() {
        return level;
    }

    public final int getType() {
        return type;
    }

    final int getStartPage() {
        return startPage;
    }

    final int getEndPage() {
        return endPage;
    }

    final int getTop() {
        return top;
    }

    final int getBottom() {
        return bottom;
    }

    final String getTitle() {
        return title;
    }

    final int getInstancePrefix() {
        return instancePrefix;
    }

    final String getInstanceId() {
        return instanceId;
    }

    /**
     * The display name, shown by the tree.
     */
    public String toString() {
        return title;
    }
}
