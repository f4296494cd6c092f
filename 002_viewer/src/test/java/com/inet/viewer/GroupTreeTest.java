/*
 * Builds a group-tree reply by hand, wraps it in an archive and runs GroupTreeLoader over it. The
 * loader's result then goes through SwingGroupView's private addGroupNodes, reached by reflection.
 * An anonymous SwingGroupView subclass supplies the archive, collects errors and captures the
 * loaded node array instead of showing it. One test checks the tree's shape and one node's fields;
 * the other checks that a level jump of two is reported.
 */
package com.inet.viewer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.Test;

import com.inet.viewer.archive.search.ByteWriter;

class GroupTreeTest {

    /**
     * Filled by the view's showError in tree. JUnit creates a new test instance for each test
     * method by default, so every test starts with an empty list.
     */
    private final List<Throwable> errors = new ArrayList<>();

    /**
     * Reads a token-90 reply of nodes with the given levels (node i is titled "N" + i, on page i,
     * node 2 drills down) from an archive through GroupTreeLoader and builds the tree of
     * SwingGroupView from it.
     */
    private DefaultMutableTreeNode tree( int... levels ) throws Exception {
        ByteWriter out = new ByteWriter();
        out.writeCompressedInt( 90 );
        int start = out.size();
        out.writeCompressedInt( levels.length );
        for( int i = 0; i < levels.length; i++ ) {
            out.writeCompressedInt( 91 );
            int node = out.size();
            // Each node holds its level, then its type (3 for node 2, 1 otherwise), then the
            // instance prefix 40 + i. For node 2 this gives 2, 3, 42, which the first test reads
            // back.
            for( int value : new int[] { levels[i], i == 2 ? 3 : 1, 40 + i } ) {
                out.writeCompressedInt( value );
            }
            out.writeString( "G" + i );
            out.writeString( "N" + i );
            for( int value : new int[] { i, i + 1, 150, 300 } ) {
                out.writeCompressedInt( value );
            }
            // Prefixes each node with its byte length. This runs before the outer insert, so the
            // outer length also counts these prefixes.
            out.insertCompressedInt( node, out.size() - node );
        }
        out.insertCompressedInt( start, out.size() - start );
        RenderData data = ArchiveSearchTest.archive( Packets.packet( out ), ArchiveSearchTest.page( 1, "x" ) );

        List<GroupNode[]> loaded = new ArrayList<>();
        SwingGroupView view = new SwingGroupView( null ) {
            public RenderData getReportData() { return data; }
            public void showError( Throwable t ) { errors.add( t ); }
            public void createGroupTree( GroupNode[] nodes, boolean clear ) { loaded.add( nodes ); }
        };
        new GroupTreeLoader( view ).run();
        DefaultMutableTreeNode root = new DefaultMutableTreeNode();
        Method add = SwingGroupView.class.getDeclaredMethod( "addGroupNodes", DefaultMutableTreeNode.class, GroupNode[].class );
        add.setAccessible( true );
        add.invoke( view, root, loaded.get( 0 ) );
        return root;
    }

    @Test
    void treeFollowsTheLevelsOfTheReply() throws Exception {
        // With levels 0, 1, 2, 1, node 0 becomes the root's object, nodes 1 and 3 become its
        // children, and node 2 becomes the child of node 1.
        DefaultMutableTreeNode root = tree( 0, 1, 2, 1 );
        assertEquals( List.of(), errors );
        assertEquals( "N0", root.getUserObject() );
        assertEquals( 2, root.getChildCount() );
        DefaultMutableTreeNode first = (DefaultMutableTreeNode)root.getChildAt( 0 );
        assertEquals( "N1", first.toString() );
        assertEquals( "N3", root.getChildAt( 1 ).toString() );
        GroupNode drill = (GroupNode)( (DefaultMutableTreeNode)first.getChildAt( 0 ) ).getUserObject();
        assertEquals( List.of( 2, 3, 2, 3, 150, 300, 42, "G2" ), List.of( drill.getLevel(), drill.getType(), drill.getStartPage(),
                drill.getEndPage(), drill.getTop(), drill.getBottom(), drill.getInstancePrefix(), drill.getInstanceId() ) );
    }

    @Test
    void levelThatSkipsOneIsRefused() throws Exception {
        DefaultMutableTreeNode root = tree( 0, 1, 3 );
        assertEquals( 1, errors.size() );
        assertEquals( 0, root.getChildCount() );
    }
}
