package com.inet.viewer;

/**
 * Loads the group tree data of a report in a separate thread.
 */
final class GroupTreeLoader extends Loader implements Runnable {
    private final GroupView view;
    private GroupNode[] groupNodes;
    private boolean autoExpand = false;

    public GroupTreeLoader(GroupView view) {
        this.view = view;
    }
    /**
     * Start reading the group tree data in a new thread. The tree nodes are
     * expanded if requested by the autoExpand flag.
     * 
     * @param autoExpand indicator whether the tree should be expanded after it has
     * been read
     */
    public final void startLoading(boolean autoExpand) {
        this.autoExpand = autoExpand;
        new Thread(this).start();
    }
    /**
     * Reads the group tree and passes the nodes to the view. Runs in a separate
     * thread.
     */
    public final void run() {
        RenderData reportData = view.getReportData();
        // Reset so a repeated load starts at the beginning of the new data.
        offset = 0;
        groupNodes = null;
        try {
            data = reportData.getGroupTree();
            if (data != null)
                readTokens();
        } catch (Exception ex) {
        	ViewerException viewerEx = ViewerException.createViewerExceptionWithMessage(Messages.getString("error.grouptree.data_could_not_be_read"), ex);
            // Errors are not reported after the thread was interrupted.
            if (!Thread.currentThread().isInterrupted()) {
                view.showError(viewerEx);
            }
        }
        // Always called, even after an error: groupNodes may be null or only partly filled.
        view.createGroupTree(groupNodes, autoExpand);
    }
    /**
     * Parse the data as sent by the server component.
     * 
     * @return true if the token could be parsed and the loader is in a valid
     *         state to continue with the next token.
     */
    protected final boolean load(int token) {
        // 90: group collection, 91: group node
        if (token == 90) {
            int i = readInt();
            groupNodes = new GroupNode[i];
            // Stops early when the data runs out, leaving the remaining array entries null.
            for (int j = 0; j < i && offset < data.length; j++) {
                int fragment = readInt();
                if (fragment != 91)
                    throw new ViewerException(Messages.getString("error.grouptree.grouptreenode_expected"));
                // tokenSize is the byte length of this node's data.
                tokenSize = readInt();
                oldOffset = offset;
                readNode(j);
                // Jumps to the end of the node whatever readNode consumed. Example: oldOffset 40,
                // tokenSize 60: the next node is read from 100.
                offset = oldOffset+tokenSize;
            }
            return true;
        } else
            return super.load(token);
    }
    private void readNode(int index) {
        // Both values are read as ints and narrowed to byte.
        byte isGroupHeader = (byte) readInt();
        byte type = (byte) readInt();
        int groupID = readInt();
        String name = readString();
        String displayName = readString();
        // An empty display name is replaced by four spaces, so the node label is never empty.
        if (displayName.length() == 0)
            displayName = "    ";
        int start = readInt();
        int end = readInt();
        int subreportStart = readInt();
        int subreportEnd = readInt();
        GroupNode groupNode = new GroupNode();
        groupNode.setNodeData(isGroupHeader, type, groupID, name, displayName);
        groupNode.setRange(start, end, subreportStart, subreportEnd);
        groupNodes[index] = groupNode;
    }
    /**
     * Creates a copy of the render data that addresses the subreport instance of
     * the given node and uses its title.
     */
    public static RenderData createSubreportData(GroupNode node, RenderData reportData) {
        RenderData data = reportData.getCopy();
        // The property is set on the copy, never on reportData.
        data.setReportProperty("subreport", "type=3&instance=" + node.getInstancePrefix() + node.getInstanceId());
        data.setReportTitle(node.getTitle());
        return data;
    }
}
