/*
 * Swing panel where the user types a phrase, picks whole-word, regular-expression and case
 * options, runs a search over the report and browses the hits page by page. Each pass is a
 * SearchProgress started with this panel as its SearchView. Hits arrive through addSearchResult
 * into newResults, and endSearch merges them into results and updates the status bar. It then
 * either disables the continue button because the search finished, or records the stop page so the
 * continue action resumes one page later. Selecting or re-clicking a row passes that row's
 * SearchHit array to the report pane. A timestamp set by endSearch and compared with the report
 * view's "Timestamp" property changes decides when the shown results are stale and must be
 * dropped.
 */
package com.inet.viewer;

import com.inet.viewer.widgets.TitledSeparator;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListSelectionModel;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolTip;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Implementation of the SearchView interface as a Swing panel.
 * 
 */
public class SwingSearchView extends JPanel implements SearchView {

    /**
     * Navigation container holding this panel as a tab; every call to the report view, status bar
     * and report pane goes through it.
     */
    private SwingNavigationView navigationView;

    private JPanel inputPanel;

    private JTextField searchField;

    private JPanel optionsPanel;

    private JCheckBox wholeWordBox;

    private JCheckBox regExBox;

    private JCheckBox caseSensitiveBox;

    private JButton searchButton;

    private JScrollPane scrollPane;

    private JList resultList;

    private JPanel buttonPanel;

    private JButton continueButton;

    private JButton closeButton;

    /**
     * Timestamp of the report state the shown results belong to; endSearch sets it, and the
     * timestamp listener replaces it only when a newer value arrives while rows are shown.
     */
    private long timestamp;

    /**
     * True only while endSearch runs its staleness check, so a reload() triggered from inside
     * refreshIfStale does not wipe the parameters of the search being finished.
     */
    private boolean searchEnding;

    private PropertyChangeListener timestampListener;

    /**
     * Summary under the mouse whose page tooltip is showing; reset to null when the pointer is off
     * every row or on a row whose position is not positive.
     */
    private ResultSummary hoveredResult;

    private RenderData reportData;

    /**
     * Parameters of the running or last search; searchAction copies them from the widgets, so a
     * continued pass reuses them even if the widgets were edited since.
     */
    private String searchText = "";

    private boolean wholeWord = false;

    private boolean regularExpression = false;

    private boolean caseSensitive = false;

    /**
     * Page at which the last pass stopped; 0 before any pass, so startSearch begins at page 1.
     */
    private int currentPage;

    /**
     * Rows shown in the result list; the list data is set from this vector, so a list index is
     * also an index into it, which the selection listener relies on.
     */
    private Vector results;

    /**
     * Hits gathered by the running pass through addSearchResult; endSearch merges them into
     * results, and they are emptied before each new or continued pass.
     */
    private Vector newResults;

    /**
     * Running or last pass, kept so a new search or closing the panel can cancel it.
     */
    private SearchProgress searchTask;

    private final Action continueAction = new AbstractAction( Messages.getString( "search.continue" ) ) {

        /*
         * (non-Javadoc)
         * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
         */
        public final void actionPerformed( final ActionEvent event ) {
            // The button is disabled at once so it cannot start a second pass before this one
            // ends; endSearch enables it again only if the pass stops early.
            continueButton.setEnabled( false );
            continueButton.repaint();

            // Rows already shown stay in results; endSearch appends this pass's hits to them.
            newResults.clear();
            navigationView.getReportView().getStatusBar().setInfoMessage( Messages.getString( "search.searching" ) );
            startSearch();
        }

    };

    private final Action searchAction = new AbstractAction( Messages.getString( "search.search" ) ) {

        /*
         * (non-Javadoc)
         * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
         */
        public final void actionPerformed( final ActionEvent event ) {
            // Widget values are read before the old state is cleared; the stored parameters change
            // only after an unfinished pass has been cancelled.
            String newSearchText = searchField.getText();
            boolean newWholeWord = wholeWordBox.isSelected();
            results.clear();
            newResults.clear();
            repaint();
            if( searchTask != null && !searchTask.isFinished() ) {
                searchTask.cancel();
            }
            searchText = newSearchText;
            // A fresh search restarts at page 1, because startSearch adds one to currentPage.
            currentPage = 0;
            wholeWord = newWholeWord;
            regularExpression = regExBox.isSelected();
            caseSensitive = caseSensitiveBox.isSelected();
            navigationView.getReportView().getStatusBar().setInfoMessage( Messages.getString( "search.searching" ) );
            startSearch();
        }

    };

    /**
     * Consumes page and arrow keys on the result list unless the page view allows key navigation.
     */
    private final KeyListener keyListener = new KeyAdapter() {

        /*
         * (non-Javadoc)
         * @see java.awt.event.KeyListener#keyPressed(java.awt.event.KeyEvent)
         */
        public final void keyPressed( final KeyEvent event ) {
            // Page and arrow keys are swallowed while the page view takes no new search hits.
            if( ( event.getKeyCode() == KeyEvent.VK_PAGE_DOWN || event.getKeyCode() == KeyEvent.VK_PAGE_UP
                || event.getKeyCode() == KeyEvent.VK_DOWN || event.getKeyCode() == KeyEvent.VK_UP )
                && !navigationView.getReportView().getReportPane().isSelectionEnabled() ) {
                // Do nothing, consume the event.
                event.consume();
            } else {
                super.keyPressed( event );
            }
        }
    };

    /**
     * Listener for list selection events.
     */
    private final ListSelectionListener selectionListener = new ListSelectionListener() {

        /*
         * (non-Javadoc)
         * @see javax.swing.event.ListSelectionListener#valueChanged(javax.swing.event.ListSelectionEvent)
         */
        public final void valueChanged( final ListSelectionEvent event ) {
            // Do nothing if we are in the middle of fiddling with selections
            if( event.getValueIsAdjusting() ) {
                return;
            }

            // In single selection mode the minimum selected index is the selected row, or -1 when
            // nothing is selected.
            int currentSelectionIndex = ( (JList)event.getSource() ).getMinSelectionIndex();
            ResultSummary selection;

            if( currentSelectionIndex == -1 ) {
                selection = null;
            } else {
                selection = (ResultSummary)results.get( currentSelectionIndex );
            }

            // A null array is passed when the selection is cleared.
            SearchHit[] currentSelection;
            if( selection == null ) {
                currentSelection = null;
            } else {
                currentSelection = selection.parts;
            }

            navigationView.getReportView().getReportPane().showSearchResults( currentSelection );

        }

    };

    /**
     * Clicking the row that is already selected changes no selection and so fires no selection
     * event; this listener shows that row's hits again in that case. Clicks on other rows are left
     * to the selection listener.
     */
    private final MouseListener mouseListener = new MouseAdapter() {

        /*
         * (non-Javadoc)
         * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
         */
        public final void mouseClicked( final MouseEvent mouseEvent ) {
            int index = resultList.locationToIndex( mouseEvent.getPoint() );
            if( index == -1 ) {
                return;
            }

            if( index == resultList.getSelectedIndex() ) {
                Object object = resultList.getModel().getElementAt( index );
                if( object != null && ( object instanceof ResultSummary ) ) {
                    ResultSummary resultSummary = (ResultSummary)object;
                    navigationView.getReportView().getReportPane().showSearchResults( resultSummary.parts );
                }
                super.mouseClicked( mouseEvent );
            }
        }

        /*
         * (non-Javadoc)
         * @see java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
         */
        public final void mouseExited( final MouseEvent mouseEvent ) {
            // Drops the cached tooltip position so the next hover computes a new one.
            resultList.putClientProperty( "TOOLTIP_PROPS_KEY", null );
        }

    };

    /**
     * Sets the list tooltip to the page label, a space and the hovered row's position; for
     * example, position 12 gives the label followed by " 12". Rows with position 0 or less, and
     * points with no row, get no tooltip.
     */
    private final MouseMotionListener mouseMotionListener = new MouseMotionAdapter() {

        /*
         * (non-Javadoc)
         * @see java.awt.event.MouseMotionListener#mouseMoved(java.awt.event.MouseEvent)
         */
        public final void mouseMoved( final MouseEvent e ) {
            int index = resultList.locationToIndex( e.getPoint() );

            // locationToIndex returns -1 when the list is empty.
            if( index <= -1 ) {
                hoveredResult = null;
                resultList.setToolTipText( null );
                return;
            }

            ResultSummary object = (ResultSummary)resultList.getModel().getElementAt( index );
            if( object.position > 0 ) {
                resultList.setToolTipText( new StringBuffer().append( Messages.getString( "search.page" ) ).append( " " ).append(
                    object.position ).toString() );
            } else {
                hoveredResult = null;
                resultList.setToolTipText( null );
                return;
            }

            if( object != hoveredResult ) {
                hoveredResult = object;
            }
        }
    };

    /**
     * Removes this panel's tab, located by the panel's component name, and hides the navigation
     * view when no tab is left. It then cancels any pass, unregisters the timestamp listener from
     * the report view and empties the panel.
     */
    private final Action closeAction = new AbstractAction( Messages.getString( "search.close" ) ) {

        /*
         * (non-Javadoc)
         * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
         */
        public final void actionPerformed( final ActionEvent e ) {
            navigationView.removeNavigationTab( navigationView.getNavigationTabIndex( getName() ) );
            if( navigationView.getNavigationTabsCount() == 0 ) {
                navigationView.setVisible( false );
            }
            if( searchTask != null ) {
                searchTask.cancel();
            }
            navigationView.getReportView().removePropertyChangeListener( timestampListener );
            removeAll();
        }
    };

    /**
     * Static, so one font object serves every instance; the renderer applies it to every cell.
     */
    private static final Font listFont = new Font( "Dialog", Font.PLAIN, 12 );

    /**
     * Renderer with the fixed list font; opaque so its background, including the selection colour,
     * is painted, and top-aligned for rows taller than one line.
     */
    private final ListCellRenderer cellRenderer = new DefaultListCellRenderer() {
        {
            setFont( listFont );
            setOpaque( true );
            setVerticalAlignment( SwingConstants.TOP );
        }

        /**
         * {@inheritDoc} Overridden to fire only text property changes, without the old value.
         */
        protected final void firePropertyChange( final String propName, final Object oldValue, final Object newValue ) {
            // Only "text" changes are forwarded, and with a null old value, so an equal new value
            // still fires; notifications for every other property are dropped.
            if( propName == "text" ) {
                super.firePropertyChange( propName, null, newValue );
            }
        }
    };

    /**
     * navigationView must be non-null, since buildUi registers a listener on its report view.
     */
    public SwingSearchView( final SwingNavigationView navigationView ) {
        this.navigationView = navigationView;
        super.setRequestFocusEnabled( true );
        super.setFocusable( true );
        buildUi();
    }

    /**
     * Starts a search from the page after currentPage and replaces searchTask with it. Options are
     * bit flags: whole word = 1, case sensitive = 2, regular expression = 4. For example, whole
     * word plus case sensitive gives 1 | 2 = 3. A search that stopped at page 7 continues at page
     * 8.
     */
    private void startSearch() {
        // Search options are passed as bit flags.
        searchTask =
            new SearchProgress( navigationView.getReportView(), this, searchText, currentPage + 1,
                ( wholeWord ? 1 : 0 ) | ( caseSensitive ? 2 : 0 ) | ( regularExpression ? 4 : 0 ) );
        searchTask.startProgress();
    }

    /**
     * Builds three stacked areas (input and options, scrollable results, buttons), wires the
     * listeners and registers the timestamp listener. It also creates both result vectors, so it
     * must run before any search callback.
     */
    private void buildUi() {
        super.setRequestFocusEnabled( true );
        super.setFocusable( true );
        repaint();

        results = new Vector();
        newResults = new Vector();

        inputPanel = new JPanel();
        inputPanel.setRequestFocusEnabled( true );
        inputPanel.setFocusable( true );
        inputPanel.setLayout( new GridBagLayout() );
        // One constraints object serves every cell; GridBagLayout copies the constraints on add,
        // so later changes to gbc affect only components added afterwards. Starting values: column
        // 0, full horizontal width, 10 pixels below each input row.
        GridBagConstraints gbc =
            new GridBagConstraints( 0, 0, 1, 1, 1, 0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets( 0, 0, 10,
                0 ), 0, 0 );
        JPanel labelPanel = new JPanel();
        labelPanel.setLayout( new BoxLayout( labelPanel, BoxLayout.LINE_AXIS ) );
        JLabel label = new JLabel( Messages.getString( "search.word_or_phrase" ) );
        labelPanel.add( label );
        labelPanel.add( Box.createHorizontalGlue() );
        inputPanel.add( labelPanel, gbc );

        searchField = new JTextField();
        searchField.setName( "Vtf_SearchInput" );
        searchField.setRequestFocusEnabled( true );
        searchField.setFocusable( true );

        // Show the panel and focus the search field later on the event thread.
        SwingUtilities.invokeLater( new Runnable() {
            // Runs on a later event-thread turn, after the constructor has returned, so that focus
            // is requested only then.
            public final void run() {
                setVisible( true );
                searchField.requestFocusInWindow();
            }
        } );

        // Pressing Enter starts the search.
        KeyStroke key = KeyStroke.getKeyStroke( KeyEvent.VK_ENTER, 0 );

        // WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes Enter start the search while focus is anywhere
        // inside this panel, not only in the text field.
        InputMap inputs = getInputMap( JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT );
        inputs.put( key, "enter" );
        getActionMap().put( "enter", searchAction );
        gbc.gridy = 1;
        inputPanel.add( searchField, gbc );

        optionsPanel = new JPanel();
        optionsPanel.setLayout( new BoxLayout( optionsPanel, BoxLayout.PAGE_AXIS ) );
        wholeWordBox = new JCheckBox();
        wholeWordBox.setName( "Vcb_WholeWord" );
        wholeWordBox.setIconTextGap( 10 );
        wholeWordBox.setText( Messages.getString( "search.whole_word" ) );

        regExBox = new JCheckBox();
        regExBox.setName( "Vcb_RegEx" );
        regExBox.setIconTextGap( 10 );
        regExBox.setText( Messages.getString( "search.regular_expression" ) );

        caseSensitiveBox = new JCheckBox();
        caseSensitiveBox.setName( "Vcb_CaseSensitive" );
        caseSensitiveBox.setIconTextGap( 10 );
        caseSensitiveBox.setText( Messages.getString( "search.case_sensitive" ) );

        searchButton = new JButton();
        searchButton.setHorizontalTextPosition( SwingConstants.LEFT );
        searchButton.setEnabled( false );
        searchButton.setAction( searchAction );
        searchButton.setIcon( new ImageIcon( ViewerUtils.getImageUrl( "search.gif" ) ) );
        JPanel optionPanel = new JPanel();
        optionPanel.setLayout( new BoxLayout( optionPanel, BoxLayout.LINE_AXIS ) );
        optionPanel.add( wholeWordBox );
        optionPanel.add( Box.createHorizontalGlue() );
        JPanel optionPanel2 = new JPanel();
        optionPanel2.setLayout( new BoxLayout( optionPanel2, BoxLayout.LINE_AXIS ) );
        optionPanel2.add( regExBox );
        optionPanel2.add( Box.createHorizontalGlue() );
        JPanel optionPanel3 = new JPanel();
        optionPanel3.setLayout( new BoxLayout( optionPanel3, BoxLayout.LINE_AXIS ) );
        optionPanel3.add( caseSensitiveBox );
        optionPanel3.add( Box.createHorizontalGlue() );
        JPanel searchPanel = new JPanel();
        searchPanel.setLayout( new BoxLayout( searchPanel, BoxLayout.LINE_AXIS ) );
        searchPanel.add( Box.createHorizontalGlue() );
        searchPanel.add( searchButton );
        optionsPanel.add( optionPanel );
        optionsPanel.add( optionPanel2 );
        optionsPanel.add( optionPanel3 );
        // Rigid areas add fixed vertical gaps of 5 and 10 pixels around the search button row.
        optionsPanel.add( Box.createRigidArea( new Dimension( 1, 5 ) ) );
        optionsPanel.add( searchPanel );
        optionsPanel.add( Box.createRigidArea( new Dimension( 1, 10 ) ) );
        optionsPanel.add( new TitledSeparator() );
        gbc.gridy = 2;
        inputPanel.add( optionsPanel, gbc );

        // Use a plain style for the default list font.
        Font f = UIManager.getFont( "List.font" );
        // UIManager.put changes the look-and-feel default for the whole application, so lists
        // created afterwards anywhere also get the plain font.
        if( f != null ) {
            UIManager.put( "List.font", f.deriveFont( Font.PLAIN ) );
        }

        resultList = new JList() {

            // Places the tooltip at the top of the hovered cell, 3 pixels beside the cursor, and
            // caches the result per row. Example: list width 200, tooltip width 80, cursor x 150;
            // since 150 > 200 - 80 - 3 = 117, x becomes 150 - 83 = 67 and the tip opens to the
            // left. At cursor x 100 it would be 103.
            public Point getToolTipLocation( final MouseEvent event ) {
                Point point = event.getPoint();
                int index = resultList.locationToIndex( point );
                if( index == -1 ) {
                    resultList.putClientProperty( "TOOLTIP_PROPS_KEY", null );
                    return null;
                }

                // Cache layout: row index, x, y of the last computed position.
                int[] tip = (int[])resultList.getClientProperty( "TOOLTIP_PROPS_KEY" );

                // Does the cell still have the same tooltip ?
                if( tip != null && tip[0] == index ) {
                    // Reusing the cached point keeps the tooltip still while the mouse moves
                    // within one row.
                    return new Point( tip[1], tip[2] );
                }

                Rectangle cellRect = resultList.getCellBounds( index, index );
                JToolTip tooltip = new JToolTip();
                String toolTipText = resultList.getToolTipText();
                tooltip.setTipText( toolTipText );
                Dimension prefSize = tooltip.getPreferredSize();
                point.y = cellRect.y;
                if( point.x > ( getWidth() - prefSize.width - 3 ) ) {
                    point.x = point.x - prefSize.width - 3;
                } else {
                    point.x = point.x + 3;
                }

                int[] result = new int[3];
                result[0] = index;
                result[1] = point.x;
                result[2] = point.y;

                resultList.putClientProperty( "TOOLTIP_PROPS_KEY", result );

                return point;
            }

        };
        resultList.setName( "Vli_resultList" );
        // Single selection guarantees at most one ResultSummary is highlighted at a time.
        resultList.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
        resultList.addListSelectionListener( selectionListener );
        resultList.addKeyListener( keyListener );
        resultList.addMouseListener( mouseListener );
        resultList.addMouseMotionListener( mouseMotionListener );
        resultList.setCellRenderer( cellRenderer );
        // Set the search result UI size.
        resultList.setPrototypeCellValue( "123-45-6789" );

        // Horizontal scrolling appears only when a row is wider than the view.
        scrollPane = new JScrollPane( resultList );
        scrollPane.setHorizontalScrollBarPolicy( JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED );

        buttonPanel = new JPanel();
        continueButton = new JButton();
        continueButton.setHorizontalTextPosition( SwingConstants.LEFT );
        continueButton.setAction( continueAction );
        continueButton.setIcon( new ImageIcon( ViewerUtils.getImageUrl( "next.gif" ) ) );
        // Disabled after setAction, since setAction applies the action's enabled state to the
        // button; only endSearch enables it, when a pass stops before the end.
        continueButton.setEnabled( false );
        closeButton = new JButton();
        closeButton.setAction( closeAction );
        closeButton.setIcon( new ImageIcon( ViewerUtils.getImageUrl( "delete.gif" ) ) );
        buttonPanel.add( continueButton, BorderLayout.WEST );
        buttonPanel.add( closeButton, BorderLayout.EAST );

        setLayout( new GridBagLayout() );
        // gridy is reset to 0 because the input panel setup left it at 2. Only the scroll pane row
        // gets vertical weight and fills both ways, so it takes all extra height.
        gbc.gridy = 0;
        gbc.insets = new Insets( 10, 10, 0, 10 );
        add( inputPanel, gbc );
        gbc.gridy++;
        gbc.weighty = 1;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = new Insets( 0, 10, 0, 10 );
        add( scrollPane, gbc );
        gbc.gridy++;
        gbc.weighty = 0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets( 0, 10, 10, 10 );
        add( buttonPanel, gbc );

        // A newer timestamp while rows are shown means the report changed under them: results are
        // dropped, searchText is cleared and the out-of-date message is shown. With no rows shown,
        // the stored timestamp stays as it is.
        timestampListener = new PropertyChangeListener() {
            public void propertyChange( final PropertyChangeEvent evt ) {
                if( evt.getPropertyName().equals( "Timestamp" ) ) {
                    // The new value must be a Long; any other type throws ClassCastException here.
                    long newTimestamp = ( (Long)evt.getNewValue() ).longValue();
                    if( newTimestamp > timestamp && results.size() > 0 ) {
                        // Timestamps out of date. Clear the current search results.
                        results.clear();
                        refreshResultList();
                        searchText = "";
                        timestamp = newTimestamp;
                        navigationView.getReportView().getStatusBar()
                            .setInfoMessage( Messages.getString( "search.search_results_out_of_date" ) );
                    }
                }
            }

        };
        // Registered here and removed only by closeAction.
        navigationView.getReportView().addPropertyChangeListener( timestampListener );

    }

    /**
     * Called for each individual page hit returned by the search engine.
     * 
     * @param pageText The first part of the page summary (actually, the page number).
     * @param string The middle part of the page summary.
     * @param debugText debugging text to be added to the page summary.
     * @param parts An array of SearchHit objects describing each individual match for this page.
     */
    public void addSearchResult( final String pageText, final String string, final String debugText, final SearchHit[] parts ) {
        // Hits are only buffered here; nothing appears in the list until endSearch.
        newResults.add( new ResultSummary( pageText, string, debugText, parts ) );
    }

    /**
     * Called by the search hander when the search is complete. Causes the search results to be applied.
     * 
     * @param pageNumberStopped The page number at which the search has been terminated. If this is -1, it indicates the end of the search is
     *            reached.
     * @param aTimestamp to validate search results
     */
    public void endSearch( final int pageNumberStopped, final long aTimestamp ) {
        // The runnable below reads this copy after endSearch has returned.
        final int pageCopy = pageNumberStopped;
        // While this flag is set, a reload() call made during the timestamp check leaves results
        // and parameters alone and only resets the flag. The finally block clears the flag even if
        // refreshIfStale throws.
        searchEnding = true;
        boolean clearedResults;
        try {
            // Set the timestamp according to the search results.
            timestamp = aTimestamp;
            // When refreshIfStale returns true, rows from earlier passes are dropped, so only this
            // pass's hits remain.
            clearedResults = navigationView.getReportView().getReportPane().refreshIfStale( aTimestamp );
            if( clearedResults ) {
                results.clear();
            }
        } finally {
            searchEnding = false;
        }
        // Continued passes append to the kept rows; for example, 4 rows from the first pass plus 3
        // new hits give 7.
        results.addAll( newResults );

        // Status text, button state and the list are updated on the event thread.
        SwingUtilities.invokeLater( new Runnable() {
            public void run() {
                String statusMessage = null;
                // -1 means the search reached the end, so there is nothing to continue.
                if( pageCopy == -1 ) {
                    // End of search.
                    continueButton.setEnabled( false );
                    statusMessage =
                        new StringBuffer().append( "<html><nobr>" ).append( Messages.getString( "search.search_finished_for" ) ).append(
                            " '<b>" ).append( searchText ).append( "</b>'. " ).append( Messages.getString( "search.found" ) ).append(
                            " <b>" ).append( results.size() ).append( "</b> " ).append( Messages.getString( "search.results" ) ).append(
                            ".</nobr></html>" ).toString();
                } else {
                    // Stored so the continue action resumes at pageCopy + 1.
                    currentPage = pageCopy;
                    statusMessage =
                        new StringBuffer().append( "<html><nobr>" ).append( Messages.getString( "search.search_for" ) ).append( " '<b>" )
                            .append( searchText ).append( "</b>' " ).append( Messages.getString( "search.stopped_at_page" ) ).append(
                                " <b>" ).append( currentPage ).append( "</b>. " ).append( Messages.getString( "search.found" ) ).append(
                                " <b>" ).append( results.size() ).append( "</b> " ).append( Messages.getString( "search.results" ) ).append(
                                ".</nobr></html>" ).toString();
                    continueButton.setEnabled( true );
                }
                navigationView.getReportView().getStatusBar().clearInfoMessage();
                navigationView.getReportView().getStatusBar().setStatusMessage( statusMessage, false );
                refreshResultList();
            }
        } );
    }

    /**
     * Posts a task that sets results as the list data. When rows exist, it clears the selection
     * and puts lead and anchor on row 0, so nothing is selected and the report pane shows no hits.
     * The adjusting bracket groups these steps, so the selection listener, which skips adjusting
     * events, reacts at most once at the end.
     */
    private void refreshResultList() {

        SwingUtilities.invokeLater( new Runnable() {
            public void run() {
                resultList.setListData( results );
                if( results.size() > 0 ) {
                    ( (DefaultListSelectionModel)resultList.getSelectionModel() ).setValueIsAdjusting( true );
                    ( (DefaultListSelectionModel)resultList.getSelectionModel() ).setLeadAnchorNotificationEnabled( false );
                    ( (DefaultListSelectionModel)resultList.getSelectionModel() ).setAnchorSelectionIndex( 0 );
                    ( (DefaultListSelectionModel)resultList.getSelectionModel() ).setLeadSelectionIndex( 0 );
                    ( (DefaultListSelectionModel)resultList.getSelectionModel() ).clearSelection();
                    ( (DefaultListSelectionModel)resultList.getSelectionModel() ).setLeadAnchorNotificationEnabled( true );
                    ( (DefaultListSelectionModel)resultList.getSelectionModel() ).setValueIsAdjusting( false );
                }
                repaint();
            }
        } );
    }

    /**
     * Called to display an error encountered during a search.
     * 
     * @param throwable the error to display
     */
    public void showError( final Throwable throwable ) {
        this.navigationView.showError( throwable );
    }

    /**
     * @return the reportData. See RenderData for more details.
     */
    public RenderData getReportData() {
        return reportData;
    }

    /**
     * Stores the render data later returned by getReportData; nothing else here reads it.
     */
    public void init( final RenderData newReportData ) {
        this.reportData = newReportData;
    }

    /**
     * Clears the search results and resets the search parameters, unless a search is just ending.
     */
    public void reload() {
        // Only the first reload while searchEnding is set is skipped; it resets the flag, so later
        // calls clear as usual.
        if( !searchEnding ) {
            // Clear all old search results.
            results.clear();
            newResults.clear();
            refreshResultList();
            continueButton.setEnabled( false );

            // Restore search parameters.
            searchText = "";
            regularExpression = false;
            caseSensitive = false;
            wholeWord = false;
        }else{
            searchEnding=false;
        }
    }

    /**
     * Called if the search view has been interrupted. Resets the search parameters and clears the info message.
     */
    public void cancelSearch() {
        // Rows, pending hits and the continue button stay as they are; only the parameters and the
        // info message are reset.
        searchText = "";
        regularExpression = false;
        caseSensitive = false;
        wholeWord = false;
        navigationView.getReportView().getStatusBar().clearInfoMessage();
    }

    /**
     * Get the containing JComponent.
     */
    public Component getComponent() {
        return this;
    }

    /**
     * Retrieve the results currently selected by the user.
     * 
     * @return The currently selected search results, or null if none are currently selected.
     */
    final SearchHit[] getSelectedMatches() {
        // The cast below holds because only results, whose elements are all ResultSummary, is set
        // as list data; null means nothing is selected.
        Object obj = resultList.getSelectedValue();

        if( obj == null ) {
            return null;
        }
        ResultSummary summary = (ResultSummary)obj;
        return summary.parts;

    }

}
