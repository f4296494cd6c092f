package com.inet.viewer;

public interface GroupView extends NavigationTab {

    /**
     * The tab title is resolved through Messages once, when the interface is initialized, and is
     * not looked up again afterwards.
     */
    public static final String TAB_GROUP_TREE = Messages.getString("grouptree"); //$NON-NLS-1$

    /**
     * Shows an occurred Throwable.
     * 
     * @param t
     *            Throwable
     */
    void showError( Throwable t );

    /**
     * Return current dataprovider used by GroupView.
     * 
     * @return RenderData associated with GroupTree.
     */
    RenderData getReportData();

    /**
     * This method allows to supply a preexisting GroupTree hierarchy.
     * 
     * @param groups
     *            the root groups
     * @param expandAll
     *            whether the tree nodes are to be expanded
     */
    void createGroupTree( GroupNode[] groups, boolean expandAll );
}
