package com.inet.viewer;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JTabbedPane;

/**
 * A Navigation view for swing. This view contains multiple tabs.
 */
@SuppressWarnings("serial")
public class SwingNavigationView extends JTabbedPane implements NavigationView {
    
    private final SwingReportView reportView;
    private boolean replacingGroupTab;
    private RenderData renderData;
    NavigationTab groupView;

    SwingNavigationView( SwingReportView reportView ) {
        // 0 is JTabbedPane.WRAP_TAB_LAYOUT.
        super( JTabbedPane.TOP, 0 );
        this.reportView = reportView;

        // Calls the super method so the report view is not notified during construction.
        super.setVisible( false );
    }

    /**
     * Initialize the group tab for a new report 
     * @param report report to display
     */
    final void loadReport( RenderData report ) {
        int groupPos = getNavigationTabIndex( GroupView.TAB_GROUP_TREE );
        int openTabPos = getSelectedIndex();
        if( openTabPos == -1 )
            openTabPos = 0;
        Dimension size = null;
        if( groupPos != -1 ) {
            // keep the width of the tree
            size = getSize();
            // Keeps removeNavigationTab from hiding the view when the group tab is the only tab.
            // The flag is cleared once the new tab is inserted.
            replacingGroupTab = true;
            removeNavigationTab( groupPos );
        } else {
            // insert first tab
            groupPos = 0;
            // The new tab goes in front, so the previously open tab moves one to the right. With
            // no tabs before, 0 becomes 1 and is clamped back to 0 below.
            openTabPos++;
        }
        if( size != null ) {
            // new grouptree with given width
            groupView = new SwingGroupView( this, size );
        } else {
            // new grouptree with default width
            groupView = new SwingGroupView( this );
        }
        insertNavigationTab( GroupView.TAB_GROUP_TREE, groupView, groupPos );
        replacingGroupTab = false;
        this.renderData = report;
        // Every tab, not just the new group tab, is initialised with the new report.
        for( int i = 0; i < getNavigationTabsCount(); i++ ) {
            NavigationTab tab = getNavigationTab( i );
            tab.init( report );
        }
        if( openTabPos >= getTabCount() ) {
            openTabPos = getTabCount() - 1;
        }
        setSelectedIndex( openTabPos );
    }

    /** 
     * {@inheritDoc}
     */
    @Override
    public void reload() {
        for( int i = 0; i < getNavigationTabsCount(); i++ ) {
            NavigationTab tab = getNavigationTab( i );
            tab.reload();
        }
    }

    /** 
     * {@inheritDoc}
     */
    @Override
    public void showError( Throwable error ) {
        // show errors using the reportview messagebox
        reportView.showError( error );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public RenderData getReportData() {
        return renderData;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addNavigationTab(String name, NavigationTab tab) {
        insertNavigationTab( name, tab, getNavigationTabsCount() );
        reportView.updateDividerLocation();
    }

    /**
     * Inserts a named navigation tab at the given position
     */
    final void insertNavigationTab(String name, NavigationTab tab, int index) {
        ( (Component)tab ).setName( name );
        // The tab must be both a Component and a NavigationTab, since getNavigationTab casts it
        // back.
        super.insertTab( name, null, (Component)tab, null, index );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public NavigationTab getNavigationTab(int tabIndex) {
        return (NavigationTab)super.getComponentAt( tabIndex );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void removeNavigationTab(int tabIndex) {
        super.removeTabAt( tabIndex );
        // hide this component if there are no more tabs
        if( super.getTabCount() == 0 && isVisible() && !replacingGroupTab ) {
            setVisible( false );
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getNavigationTabsCount() {
        return super.getTabCount();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isVisible() {
        return super.isVisible();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setVisible( boolean visible ) {
        // The report view is told only when visibility actually changes.
        if( visible != isVisible() ) {
            reportView.setNavigationShown( visible );
        }
        super.setVisible( visible );
    }

    /**
     * Select a group node in the report
     * @param data the node that was selected
     */
    final void selectGroupNode( GroupNode data ) {
        if( reportView.getReportPane() != null ) {
            reportView.getReportPane().setHighlight( data );
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Component getComponent() {
        return this;
    }

    /**
     * Returns the position of a navigation tab
     * @param name the name of the tab
     * @return the position or -1 if not known
     */
    public int getNavigationTabIndex( String name ) {
        int length = getNavigationTabsCount();
        for( int i = 0; i < length; i++ ) {
            NavigationTab tab = getNavigationTab( i );
            // Matches the component name set in insertNavigationTab. Tabs without a name never
            // match.
            if( tab.getName() != null && tab.getName().equals( name ) ) {
                return i;
            }
        }
        return -1;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void showNavigationTab( int index ) {
        setSelectedIndex( index );
    }

    final SwingReportView getReportView() {
        return reportView;
    }
}
