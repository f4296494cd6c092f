/*
 * Shows a report's group hierarchy as a Swing tree inside the navigation view's group tab. init
 * stores the render data and starts a GroupTreeLoader bound to this view, and createGroupTree
 * turns a flat, level-ordered node array into tree nodes, then installs the tree with its renderer
 * and listeners. Selecting a group highlights it in the report pane via the navigation view, while
 * type 3 nodes and the popup menu drill down into a new report view. The listeners share
 * selectedGroup, selectedRow and ignoreSelection.
 */
package com.inet.viewer;

import com.inet.viewer.archive.ArchiveRenderData;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

@SuppressWarnings("serial")
public class SwingGroupView extends JPanel implements GroupView, TreeSelectionListener {

    private RenderData renderData;
    private final SwingNavigationView navigationView; // the navigationview that contains this groupview
    /**
     * Last group node picked by mouse release or selection; the popup's drill-down item acts on
     * it.
     */
    private GroupNode selectedGroup = null;
    /**
     * Set around programmatic selection clears so valueChanged skips the resulting events.
     */
    private boolean ignoreSelection = false;
    /**
     * Row of the last selected group node, or -1 when none or a placeholder was chosen; used by
     * the key listener and passed to the renderer.
     */
    private int selectedRow = -1;

    private JTree tree;
    private GroupTreeLoader controller;
    /**
     * Size of the previous tree, kept when the group tab is replaced; applied once in
     * createGroupTree and then cleared.
     */
    private Dimension preferredSize;

    SwingGroupView( SwingNavigationView navigationView ) {
        super( new GridLayout( 1, 0 ) );
        this.navigationView = navigationView;
    }

    SwingGroupView( SwingNavigationView navigationView, Dimension size ) {
        super( new GridLayout( 1, 0 ) );
        this.navigationView = navigationView;
        preferredSize = size;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void init( RenderData data ) {
        renderData = data;
        controller = new GroupTreeLoader( this );
        controller.startLoading( false );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void reload() {
    }

    /**
     * Create the tree with group data
     * @param data
     *            all data of groups (nodes and names)
     * @param clearTree
     *            remove old data if necessary
     */
    @Override
    public void createGroupTree( GroupNode[] data, boolean clearTree ) {
        if( clearTree )
            removeAll();
        // construct the tree
        DefaultMutableTreeNode root = new DefaultMutableTreeNode();
        // The root takes the first node's title as its user object and the remaining nodes become
        // its descendants.
        addGroupNodes( root, data );
        tree = new JTree( root );
        // add keyboard interaction
        tree.addKeyListener( new KeyAdapter() {
            @Override
            public final void keyPressed( KeyEvent e ) {
                // Any key press re-selects the remembered row, falling back to the first row when
                // nothing group-like was selected.
                if( selectedRow < 0 ) {
                    tree.setSelectionRow( 0 );
                } else {
                    tree.setSelectionRow( selectedRow );
                }
            }
        } );

        tree.setOpaque( true );
        tree.getSelectionModel().setSelectionMode( TreeSelectionModel.SINGLE_TREE_SELECTION );
        ToolTipManager.sharedInstance().registerComponent( tree );
        // The resulting renderer must also be a PropertyChangeListener, because valueChanged casts
        // it to one to pass the selected row.
        Object customTreeRenderer = new UIClassPatcher( getClass().getClassLoader() ).redefine(
                new GroupTreeCellRenderer(), tree.getCellRenderer() );
        tree.setCellRenderer( (TreeCellRenderer)customTreeRenderer );
        JScrollPane scrollPane = new JScrollPane( tree );
        installListeners();
        add( scrollPane );
        // A freshly built tree starts with no highlighted group in the report.
        selectGroupNode( (GroupNode)null );
        invalidate();
        // With a size from the constructor the old tree's width is kept once; otherwise the report
        // view recomputes its divider for the default size.
        if( preferredSize != null ) {
            setPreferredSize( preferredSize );
            setSize( preferredSize );
            preferredSize = null;
        } else {
            navigationView.getReportView().updateDividerLocation();
        }
        navigationView.repaint();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void showError( Throwable error ) {
        navigationView.showError( error );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public RenderData getReportData() {
        return renderData;
    }

    final void selectGroupNode( GroupNode selectedGroupData ) {
        navigationView.selectGroupNode( selectedGroupData );
    }

    final void drillDown( GroupNode selectedNode ) {
        // Drill-down does nothing while the report view has no report viewer.
        if( navigationView.getReportView().getReportViewer() != null ) {
            navigationView.getReportView().getViewer().addReportViewFrom( selectedNode, renderData );
        }
    }

    /**
     * converts the groupdata into the tree
     */
    private void addGroupNodes( DefaultMutableTreeNode top, GroupNode[] data ) {
        // Null or empty data leaves the root without a title or children.
        if( data == null || data.length == 0 )
            return;

        DefaultMutableTreeNode group = top;
        // The first entry is the root, and its level is the starting point for the level checks.
        top.setUserObject( data[0].getTitle() );
        int level = data[0].getLevel();

        for( int i = 1; i < data.length; i++ ) {
            GroupNode currentData = data[i];

            // check for right order of levels
            if( currentData.getLevel() > level + 1 || currentData.getLevel() < 1 ) {
                showError( new ViewerException( Messages.getString( "grouptree.wrong_node_order" ) ) );
                top.removeAllChildren();
                return;
            }

            DefaultMutableTreeNode nextNode = new DefaultMutableTreeNode( currentData );
            // Example: previous node at level 3, current at level 1; the loop climbs twice to the
            // level 1 ancestor, then one more step reaches its parent, so the new node becomes
            // that ancestor's sibling. Equal levels skip the loop and give a sibling of the
            // previous node.
            if( currentData.getLevel() <= level ) {
                // level changed: drop to right level
                while( currentData.getLevel() < level ) {
                    group = (DefaultMutableTreeNode)group.getParent();
                    level--;
                }
                group = (DefaultMutableTreeNode)group.getParent();
            }
            // Climbing past the root yields null, e.g. when the root has level 1 and the next node
            // also has level 1; nodes added before stay in the tree.
            if( group != null ) {
                group.add( nextNode );
            } else {
                showError( new ViewerException( Messages.getString( "grouptree.parent_not_found" ) ) );
                return;
            }
            // The new node is the reference point for placing the next entry.
            group = nextNode;
            level = currentData.getLevel();
        }
    }

    private void installListeners() {

        final JPopupMenu menu = new JPopupMenu();

        JMenuItem item = new JMenuItem( Messages.getString( "grouptree.drilldown" ) );
        item.addActionListener( new ActionListener() {
            public final void actionPerformed( ActionEvent ev ) {
                drillDown( selectedGroup );
            }
        } );
        menu.add( item );

        MouseAdapter adapter = new MouseAdapter() {
            JPopupMenu m = menu;

            @Override
            public final void mouseClicked( MouseEvent e ) {
                // Clearing the selection first, with events ignored, makes setSelectionPath fire
                // valueChanged even when the already selected node is clicked again.
                if( e.getButton() == MouseEvent.BUTTON1 ) {
                    final TreePath path = tree.getPathForLocation( e.getX(), e.getY() );
                    if( path != null ) {
                        ignoreSelection = true;
                        tree.setSelectionPath( null );
                        ignoreSelection = false;
                        tree.setSelectionPath( path );
                    } else {
                        // click on white space
                        ignoreSelection = true;
                        tree.setSelectionPath( null );
                        ignoreSelection = false;
                        selectedGroup = null;
                        selectGroupNode( (GroupNode)null );
                        repaint();
                    }
                }
                super.mouseClicked( e );
            }

            @Override
            public final void mouseReleased( MouseEvent e ) {
                // Runs for every mouse button, so selectedGroup is updated on any release over a
                // group node before the popup may use it.
                final TreePath path = tree.getPathForLocation( e.getX(), e.getY() );
                if( path != null ) {
                    DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode)path.getLastPathComponent();
                    if( treeNode.getUserObject() instanceof GroupNode ) {
                        selectedGroup = (GroupNode)treeNode.getUserObject();
                        // Type 3 nodes drill down on release instead of showing the popup; for
                        // archive data nothing happens and the popup is also suppressed.
                        if( selectedGroup.getType() == 3 ) {
                            if( !( renderData instanceof ArchiveRenderData ) ) {
                                // this node type drills down directly
                                drillDown( selectedGroup );
                            }
                            return;
                        }
                        if( e.getButton() == MouseEvent.BUTTON3 ) {
                            if( !( renderData instanceof ArchiveRenderData ) ) {
                                // right click shows popup menu
                                m.show( e.getComponent(), e.getX(), e.getY() );
                            }
                        }
                    }
                }
            }
        };

        tree.addMouseListener( adapter );
        tree.addTreeSelectionListener( this );
    }

    /**
     * Listener for tree changes (mouseclick, keyboard)
     */
    @Override
    public void valueChanged( TreeSelectionEvent evt ) {
        // Skips events caused by the mouse listener's programmatic clears.
        if( ignoreSelection ) {
            return;
        }
        TreePath path = evt.getPath();
        DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode)path.getLastPathComponent();
        if( treeNode.getUserObject() instanceof GroupNode ) {
            selectedGroup = (GroupNode)treeNode.getUserObject();
            // The highlight is applied later on the event queue and reads selectedGroup when it
            // runs, not when it was queued.
            SwingUtilities.invokeLater( new Runnable() {
                @Override
                public void run() {
                    selectGroupNode( selectedGroup );
                }
            } );
            // remember changes to update the renderer
            selectedRow = tree.getRowForPath( evt.getPath() );
        } else if( treeNode.getUserObject() instanceof String ) {
            // placeholder node
            selectGroupNode( GroupNode.placeholderNode );
            // With -1 the next key press selects the first row.
            selectedRow = -1;
        } else {
            // Reached for nodes with no usable user object, such as the root built from empty
            // data; the selection is dropped entirely.
            selectGroupNode( (GroupNode)null );
            tree.setSelectionPath( null );
            selectedGroup = null;
        }
        // refresh renderer
        ( (PropertyChangeListener)tree.getCellRenderer() ).propertyChange(
                new PropertyChangeEvent( tree, "index", new Integer( 0 ), new Integer( selectedRow ) ) );

        // After the renderer has received the new row, the tree is revalidated and repainted so
        // rows redraw with the changed selection.
        tree.invalidate();
        tree.repaint();
    }

    @Override
    public Component getComponent() {
        return this;
    }
}
