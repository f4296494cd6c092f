/*
 * Hosts a toolbar above a tabbed pane with one tab per report view, and keeps a list of
 * ReportViewEntry records in step with those tabs. Adding a view first looks for an open view with
 * the same location and properties and selects that tab instead of opening a duplicate. The tab
 * pane is created on the first insert and rebuilt by closeAllReportViews. The current view is
 * tracked separately from the tab selection, and a tab change listener plus setCurrentReportView
 * keep the two in step. Listeners, keyboard actions and window-close handling are attached when
 * the component is added to a window and removed when it is taken away.
 */
package com.inet.viewer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
  <code>SwingReportViewer</code> is the main class for display a report within a Swing client, residing on <i>Swing Client</i> level.
 
 */
public class SwingReportViewer extends JPanel implements ReportViewer {
  
    /**
     * the initial preferred size of the viewer.
     */
    final static Dimension defaultSize = new Dimension( 640, 480 );

    //---------------------------------------------------------------------------------------------
    //public methods

    /**
     * default constructor.
     */

    public SwingReportViewer() {
      this(new BrowserLauncher());
    }

    
    /**
     *  SwingReportViewer initialization.
     */
    SwingReportViewer(LinkOpener reportFactory) {
      this.reportFactory=reportFactory;
   	  actionPool = new ActionPool( this);
      toolBar = new SwingToolBar( this);
      setViewerContext(new SwingViewerContext(this));
      ViewerUtils.logClientInfo( getVersion());

      setRequestFocusEnabled( true);
      setFocusable( true);
      // JPanel starts with a FlowLayout, but the toolbar and tab pane are placed with BorderLayout
      // constraints.
      if( getLayout() instanceof FlowLayout) {
          setLayout( new BorderLayout());
      }
      add( toolBar, BorderLayout.NORTH);
      // Holds only until the first view is inserted, which resets the preferred size to null.
      setPreferredSize(defaultSize);
      
      Action a;
      a = new AbstractAction() {
            public final void actionPerformed(final ActionEvent param1) {
                SwingReportViewer.selectNextTabFor(SwingReportViewer.this);
            }
      };
      // Ctrl-style T selects the next tab and Shift plus T the previous one, using the mask from
      // ViewerUtils.getMenuShortcutKeyMask2.
      a.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_T, ViewerUtils.getMenuShortcutKeyMask2()));
      installAction(a);
      a = new AbstractAction() {
          public final void actionPerformed(final ActionEvent param1) {
              SwingReportViewer.selectPreviousTabFor(SwingReportViewer.this);
          }
      };
      a.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_T, ViewerUtils.getMenuShortcutKeyMask2() |InputEvent.SHIFT_DOWN_MASK));
      installAction(a);
      a = new AbstractAction() {
          public final void actionPerformed(final ActionEvent param1) {
              // Flips the toggle first, then shows or hides the info panel on every open view's
              // status bar so that all views match the new state.
              setTreeToggled( SwingReportViewer.this, !treeToggled) ;
              for(int i=0; i< reportViews.size(); ++i) {
                  ReportViewEntry.getView((ReportViewEntry)reportViews.get( i)).getStatusBarView().setInfoPanelVisible( treeToggled) ;
              }
          }
      };
      a.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_M, ViewerUtils.getMenuShortcutKeyMask2() |InputEvent.SHIFT_DOWN_MASK));
      installAction(a);
      a = new AbstractAction() {
          public final void actionPerformed(final ActionEvent param1) {
              if(tabs!=null) {
                  final int n;
                  // the first tab cannot be closed
                  if((n=tabs.indexOfComponent(currentReportView))>0) {
                      closeReportView(currentReportView);
                  }
              }
          }
      };
      a.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_F4, ViewerUtils.getMenuShortcutKeyMask2()));
      installAction(a);
      ActionPool actionPool=getActionPool();
      // Each pool action is bound through its own accelerator key, the same way as the inline
      // actions above.
      installAction(actionPool.getViewerAction(17));
      installAction(actionPool.getViewerAction(16));
      installAction(actionPool.getViewerAction(15));
      installAction(actionPool.getViewerAction(13));
      installAction(actionPool.getViewerAction(14));
      installAction(actionPool.getViewerAction(18));
      // checkPermission throws SecurityException when clipboard access is denied. With no security
      // manager, nothing is checked and every action stays enabled.
      try {
        final SecurityManager manager;
        if ((manager = System.getSecurityManager()) != null) {
          manager.checkPermission(new java.awt.AWTPermission("accessClipboard"));
        }
      } catch (SecurityException e) {
        // The pool actions at indices 1 and 2 are disabled only when that permission check fails.
        actionPool.getViewerAction(1).setEnabled(false);
        actionPool.getViewerAction(2).setEnabled(false);
      }
    }

    private void installAction(final Action action) {
        // The action's accelerator is the input-map key, and the action object itself is the
        // action-map key, so each action needs its own accelerator. WHEN_IN_FOCUSED_WINDOW makes
        // the key fire while any component in the viewer's window has focus.
        final KeyStroke modifiers=(KeyStroke)action.getValue(Action.ACCELERATOR_KEY);
        getInputMap(WHEN_IN_FOCUSED_WINDOW).put(modifiers, action);
        getActionMap().put(action, action);
    }

    /**
     * closes all open report views.
     */
    public void closeAllReportViews() {
		ViewerUtils.logDebug("closing and disposing of all ReportViews...");
        Iterator it = reportViews.iterator();
        while (it.hasNext()) {
      		ReportViewEntry entry = (ReportViewEntry) it.next();
			// Each view gets finishLoading before the list is cleared, because afterwards the
			// views can no longer be reached.
			ReportViewEntry.getView(entry).finishLoading();
        }
        reportViews.clear();
        // Passing null notifies the ReportViewChangeListeners that no view is current.
        setCurrentReportView( null);
        // removeAll also removes the toolbar, so it is added again before a new, empty tab pane.
        // From here on, tabs is never null.
        removeAll();
		add(toolBar, BorderLayout.NORTH);
        tabs = new ClosableTabbedPane( this);
        add(tabs, BorderLayout.CENTER);
        tabs.addChangeListener( tabChangeListener) ;
        repaint();
    }

    /**
     * closes the report view at the specified index in the interface.
     * @param index The index of the ReportView to close.
     */

	public void closeReportView( int index) {
		// Looks up the entry at that position in reportViews and closes its view by component.
		closeReportView( (SwingReportView) ReportViewEntry.getView((ReportViewEntry) reportViews.get( index)).getComponent());
	}
	
	/**
     * closes the specified report view in the interface.
     * @param view The ReportView to close.
     */

	public void closeReportView( ReportView view) {
		if (view == null) {
			throw new IllegalArgumentException();
		}
        if (tabs==null) {
        	return;
        }
        // The same index n is used for both the tab and the reportViews entry, so this relies on
        // the list and the tabs staying in the same order.
        int n = tabs.indexOfComponent((SwingReportView) view);
        tabs.removeTabAt( n);
        reportViews.remove( n);
        // The tab that Swing selects after the removal becomes current, or null when no tab is
        // left.
        setCurrentReportView((SwingReportView) tabs.getSelectedComponent());
		((SwingReportView) view).finishLoading();
	}

    /**
     * returns the toolBar for the SwingReportViewer.
     */
    public ToolBar getToolBar() {
        return toolBar;
    }

    /**
     * returns a new ReportView with the specified render data.
     */
    public ReportView addNewReportView( RenderData data, boolean s) {
        if (data == null)
            throw new IllegalArgumentException();
        //check if we already have a view with this data
        ReportView view;
        // findReportView also selects the matching tab, so a duplicate request brings the existing
        // view to the front and returns it.
        if ((view = findReportView( data)) != null) {
        	return view;
        }
        synchronized(this) {
            ReportView view2=createReportView( data);
            addReportView( view2, s);
            return view2;
        }
    }

    /**
     * adds the given ReportView to the SwingReportViewer.
     * @param view The ReportView to add.
     */

    public void addReportView( ReportView view, boolean s) {
        if (view == null) {
            throw new IllegalArgumentException();
        }
        // The location and properties come from the view's own report data.
        insertReportView( view, view.getReportData(), s);
    }

    /**
     * returns a new ReportView with the given render data.
     */
    public ReportView addNewReportView( RenderData data) {
    	// The first view added gets s = false and every later one gets true. The flag is passed on
    	// to addClosableTab.
    	ReportView rV=addNewReportView( data, reportViews.size() > 0);
    	return rV;
    }

    /**
     * returns a new <code>ReportView</code> with the given render data.
     */
    public ReportView createReportView( RenderData data) {
        // The view is rendered before it is returned, but it is not yet added to the viewer.
        SwingReportView view = new SwingReportView( this);
        view.render( data);
        return view;
    }
    
    /** 
     * adds the given ReportView to the report view list.
     * @param view The ReportView to add.
     */
    public void addReportView( ReportView view) {
    	// Same rule as addNewReportView(RenderData): s is false only while the list is empty.
    	addReportView( view, reportViews.size() > 0);
    }
    
    /** 
     * adds the given ReportView to the report view list.
     * @param view The ReportView to add.
     */
    private void insertReportView( ReportView view, RenderData data, boolean s) {
        // A view whose isLoaded() is true is rejected, so a closed view must be replaced by a new
        // one.
        if (((SwingReportView) view).isLoaded())
            throw new IllegalStateException( "cannot re-add an already closed report view - instead, recreate a new report view!");
        synchronized( this) {
            // Dropping the fixed 640x480 size lets the layout compute the preferred size from its
            // contents.
            setPreferredSize(null);
	        requestFocusInWindow();
	        //make sure we don't have a view with this location yet
	        if (findReportView( data) != null) {
	        	return;
            }
	        // The entry is appended before the tab, and the tab is added at the end of this block.
	        reportViews.add( new ReportViewEntry(this, (SwingReportView)view, data.getReportLocation(), data.getProperties()));
	        setCurrentReportView(view);
	        // The tab pane is created lazily on the first insert. It is rebuilt by
	        // closeAllReportViews.
	        boolean addTabbedPane=tabs==null;
	        if( addTabbedPane) {
	        	tabs=new ClosableTabbedPane( this);
	            add(tabs, BorderLayout.CENTER);
	            tabs.addChangeListener( tabChangeListener) ;
	        }
	        String text = shortenTitle( data.getReportTitle());
	        // setCurrentReportView above could not select the tab because it did not exist yet, so
	        // it is selected explicitly after being added.
	        tabs.addClosableTab( text, view.getComponent(), s);
	        tabs.setSelectedComponent( view.getComponent());
	        // Every state listener already registered through addStateChangeListener is also
	        // attached to the new view's status bar.
	        PropertyChangeListener[] l = propertyChangeSupport.getPropertyChangeListeners();
	        for (int i=0; i<l.length; i++) {
	            view.getStatusBar().addStateChangeListener(l[i]);
	        }
    	}
    }

    private ReportView findReportView(RenderData data) {
        Iterator it=reportViews.iterator();
        // While no tab pane exists, nothing is reported as found.
        if( tabs!=null) {
	        while (it.hasNext()) {
	        	ReportViewEntry entry=(ReportViewEntry)it.next();
	            // A match needs both an equal location and equal properties (Hashtable equality).
	            // The same location with different properties opens a separate view.
	            if (ReportViewEntry.getLocation( entry).equals( data.getReportLocation())) {
	            	if(ReportViewEntry.getProperties( entry).equals( data.getProperties())) {
			        	tabs.setSelectedComponent( ReportViewEntry.getView( entry).getComponent());
		            	return ReportViewEntry.getView( entry);
	                }
	            }
	        }
        }
        return null;
    }
    
    private static String shortenTitle( String title) {
         // A title longer than 20 characters is cut to its first 17 plus "...", so the result is
         // exactly 20 characters; for example, a 25-character title becomes 17 characters + "...".
         // Null and short titles are returned unchanged.
         if( title!=null && title.length()>20) {
         	return title.substring( 0, 17)+"...";
         }
         return title;
    }

	public void removeNotify() {
		// Undoes what addNotify registers, so a detached viewer gets no tab or window events.
		if( tabs!=null) { 
	        tabs.removeChangeListener( tabChangeListener) ;
		}
        Container c;
        if((c = getTopLevelAncestor()) != null && c instanceof Window) {
            ((Window)c).removeWindowListener(windowListener);
        }
        super.removeNotify();
    }

    
	public void addNotify() {
		if( tabs!=null) { 
	        tabs.addChangeListener( tabChangeListener) ;
		}
	    // Without a JRootPane, the viewer is not inside a Swing top-level container, and a
	    // ViewerException is thrown before anything is registered.
	    if(this.getRootPane() == null) {
			throw new ViewerException("The top window must be a Swing component - you cannot add the Viewer to a Frame or Dialog, use a JFrame or JDialog instead.");
	    }
        Container topLevelAncestor;
        // The window listener makes closing the window close and finish every report view.
        if((topLevelAncestor = this.getTopLevelAncestor()) != null && topLevelAncestor instanceof Window) {
            ((Window)topLevelAncestor).addWindowListener( windowListener) ;
        }
        super.addNotify();
	}

	final void addReportViewFrom(GroupNode node, RenderData data) {
        if(node!=null) {
            // Builds subreport data from the group node and the parent data. A null node adds
            // nothing.
            data=GroupTreeLoader.createSubreportData(node, data);
	        addNewReportView(data);
        }
	}

    private WindowListener windowListener = new WindowAdapter() {
        public final void windowClosing(final WindowEvent event) {
            closeAllReportViews();
        }
    };
    
    private ChangeListener tabChangeListener=new ChangeListener() {
            public final void stateChanged(final ChangeEvent changeEvent) {
                // Selected index -1 means no tab is selected, and the current view is left
                // unchanged.
                Container c=(JTabbedPane)changeEvent.getSource();
                int n;
                if( (n=((JTabbedPane)c).getSelectedIndex())==-1) {
                    return;
                }
                setCurrentReportView((SwingReportView)c.getComponent( n));
                repaint();
            }
    };
    
    /**
     * returns the currently chosen ReportView.
     * @return The ReportView which is currently chosen.
     * @see #setCurrentReportView
     */
    public ReportView getCurrentReportView() {
        // The read is synchronized on the viewer, like the list changes in insertReportView.
        synchronized(this) {
            return currentReportView;
        }
    }
    
    /**
     * sets the currently chosen ReportView to the specified one.
     * @param view The ReportView to choose.
     * @see #getCurrentReportView()
     */
    public void setCurrentReportView(ReportView view) {
        int n;
        // Tab selection changes only when the view has a tab that is not already selected. The
        // listener is removed meanwhile so that tabChangeListener does not call back into this
        // method.
        if(view!=null && tabs!=null && (n=tabs.indexOfComponent( view.getComponent()))!=-1 && n!=tabs.getSelectedIndex()) {
            tabs.removeChangeListener( tabChangeListener) ;
            tabs.setSelectedComponent( view.getComponent());
            tabs.addChangeListener( tabChangeListener) ;
            repaint();
        }
        // Assigned and announced in every case, including null and views without a tab.
        currentReportView=(SwingReportView)view;
        notifyReportViewChanged();
    }

    public void setHasGroupTree(boolean b) {
    	// Records that the caller set the group tree explicitly; null means it was never set here.
    	this.groupTreeOverride = b?Boolean.TRUE:Boolean.FALSE;
        applyGroupTree( b) ;
    }

    private void applyGroupTree(boolean b) {
		// The flag is stored for hasGroupTree, and the setting is pushed to every open view.
		groupTreeEnabled=b;
        synchronized( this) {
		    for( int i=0; i< reportViews.size(); ++i) {
				ReportViewEntry.getView( (ReportViewEntry)reportViews.get( i)).setHasGroupTree( b);
	    	}
        }
	}

	public boolean hasGroupTree() {
        return groupTreeEnabled;
    }
    
    public void setHasStatusBar(boolean b) {
        applyStatusBar( b) ;
    }

    private void applyStatusBar(boolean b) {
        // The flag is stored, and the status bar visibility is applied to every open view.
        statusBarEnabled=b;
        synchronized( this) {
            for( int i=0; i< reportViews.size(); ++i) {
                ReportViewEntry.getView( ( ReportViewEntry)reportViews.get( i)).updateStatusBarVisibility( b);
            }
        }
    }
    
    public boolean hasStatusBar() {
       return statusBarEnabled;
    }

    final boolean isTreeToggled() {
      return treeToggled;
    }
    
    public static int getMajorVersion() {
        return 7;
    }

    public static int getMinorVersion() {
        return 9;
    }

    public static String getVersion() {
        // Major and minor version plus a fixed patch part, giving "7.9.14".
        return getMajorVersion()+"."+getMinorVersion()+".14";
    }
    
    /**
     * returns the {@link ActionPool} which contains every action of the Viewer.
     */

	public ActionPool getActionPool() {
		return actionPool;
	}

	/**
     * returns the last error that the Viewer recorded internally.
     */
	
	public Throwable getLastError() {
		return lastError;
	}
	
    public Component getComponent() {
        return this;
    }
    
    private void notifyReportViewChanged() {
    	// Each listener receives the new current view, which may be null.
    	for (int i=0; i<reportViewChangeListeners.size(); i++)
    		((ReportViewChangeListener)reportViewChangeListeners.get(i)).reportViewChanged(currentReportView);
    }
    
    public void addReportViewChangeListener(ReportViewChangeListener listener) {
		if (listener == null) {
			throw new IllegalArgumentException();
		}
		reportViewChangeListeners.add(listener);
    }

    public void removeReportViewChangeListener(ReportViewChangeListener listener) {
		if (listener == null) {
			throw new IllegalArgumentException();
		}
		reportViewChangeListeners.remove(listener);
    }

    /**
     * returns the static stream that the viewer uses for log output.
     */
	public PrintStream getLogStream() {
		return ViewerUtils.getLogStream();
	}

    /**
     * sets the stream that the viewer uses for log output.
     */
    public void setLogStream(PrintStream logStream) {
        // Delegates to the static setter, the same one that setLoggingStream uses.
        setLoggingStream( logStream);
    }

    /**
     * returns the static stream that the viewer uses for log output.
     */
	public static PrintStream getLoggingStream() {
		return ViewerUtils.getLogStream();
	}

    /**
     * Sets the stream that the viewer uses for log output.
     */
	public static void setLoggingStream( PrintStream logStream) {
        ViewerUtils.setLogStream( logStream) ;
	}

    final void setTabTitle(SwingReportView view, String title) {
        if (tabs==null) {
        	return;
        }
        // A view without a tab (index -1) is skipped.
        int n = tabs.indexOfComponent( view);
        if( n!=-1) {
        	String shortTitle = shortenTitle( title);
            tabs.setTitleAt( n, shortTitle);
            // A tooltip is set only when the title was shortened, so the full text stays available
            // on hover.
            if( !title.equals( shortTitle)) {
            	tabs.setToolTipTextAt( n, title);
            }
			// Revalidates so the tab strip lays out again with the new title width.
			tabs.revalidate();
        }
    }

    public ReportView getReportView(int index) {  
      return ReportViewEntry.getView((ReportViewEntry)reportViews.get(index));
    }

    public int getReportViewCount(){
      return reportViews.size();
  }

    public void addStateChangeListener(PropertyChangeListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException();
        }
        // Registered in three places: the support object (so that views added later receive it),
        // each open view's status bar, and the progress pool. removeStateChangeListener undoes all
        // three.
        propertyChangeSupport.addPropertyChangeListener(listener);
        for (int i=0; i<getReportViewCount(); i++) {
            getReportView(i).getStatusBar().addStateChangeListener(listener);
        }
        getProgressPool().addStateChangeListener(listener);
    }

    public void removeStateChangeListener(PropertyChangeListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException();
        }
        propertyChangeSupport.removePropertyChangeListener(listener);
        for (int i=0; i<getReportViewCount(); i++) {
            getReportView(i).getStatusBar().removeStateChangeListener(listener);
        }
        getProgressPool().removeStateChangeListener(listener);
    }

    /**
     * Keys are prompt type names in lower case, so lookups ignore case.
     */
    private Map customPromptEditors = new HashMap();
    
    private ActionPool actionPool;
    
    private SwingToolBar toolBar;
    
    private ClosableTabbedPane tabs;

    /** First level object consisting of ReportView previously loaded and rendered necessary
     * to maintain state and to prevent loading a ReportView more than once
     *
     */
    private ArrayList reportViews = new ArrayList();

    /**
     * ReportViewChangeListener objects notified by notifyReportViewChanged in the order they were
     * added.
     */
    private ArrayList reportViewChangeListeners = new ArrayList();

	/** the ReportView currently displayed */
    private SwingReportView currentReportView;

    /**
     * Both start enabled and apply to every open view when changed.
     */
    private boolean groupTreeEnabled=true;
    private boolean statusBarEnabled=true;

    
    /**
     * Flipped by the Shift+menu-key+M action and mirrored onto each view's status bar info panel.
     */
    private boolean treeToggled;
    
    String defaultExportDirectory;
    
    /**
     * Here it serves only as a registry of state listeners, so they can be copied onto views added
     * later.
     */
    private PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);
    
	private ProgressPool progressPool = new ProgressPool();

    /* package */ Throwable lastError;
    
	Boolean groupTreeOverride = null;
	private LinkOpener reportFactory;
	private ViewerContext viewerContext;


	/**
	 * returns the watcher for the progress bar pool. 
	 */
	public ProgressPool getProgressPool() {
		return progressPool; 
	}

	public String getDefaultExportDirectory() {
		return defaultExportDirectory;
	}

	public void setDefaultExportDirectory(String defaultExportDirectory) {
		this.defaultExportDirectory = defaultExportDirectory;
	}

    //---------------------------------------------------------------------------------------------
    //private methods
    
    private void selectNextTab() {
        if(tabs!=null) {
          final int n, tabCount;
          // A current view without a tab gives n = -1, so the next tab is index 0. With 3 tabs and
          // n = 2, (2+1)%3 selects index 0.
          n=tabs.indexOfComponent(currentReportView);
          tabCount=tabs.getTabCount();
          if(tabCount==0) {
              return;
          }
          final SwingReportView view=(SwingReportView)tabs.getComponentAt((n+1)%tabCount);
          tabs.setSelectedComponent(view);
          setCurrentReportView(view);
        }
    }
    
    private void selectPreviousTab() {
        if(tabs!=null) {
          int n, tabCount;
          n=tabs.indexOfComponent(currentReportView);
          tabCount=tabs.getTabCount();
          if(tabCount==0) {
              return;
          }
          // Wraps from the first tab to the last: with 3 tabs and n = 0, n becomes 3 and index 2
          // is selected. A current view without a tab also lands on the last tab.
          if(n<=0) {
              n=tabCount;
          }
          final SwingReportView view=(SwingReportView)tabs.getComponentAt((n-1)%tabCount);
          tabs.setSelectedComponent(view);
          setCurrentReportView(view);
        }
    }

    final void setReportFactory(LinkOpener reportFactory) {
        this.reportFactory = reportFactory;
    }

    final LinkOpener getReportFactory() {
        return reportFactory;
    }
    
    /**
     * record the last error that occurred.
     */
    final void recordError(Throwable t, Object target) {
		// The error is stored before it is shown, so getLastError already returns it while the
		// viewer context displays it.
		this.lastError = t;
        getViewerContext().showError( t, target);
    }

    public void setCustomPromptEditor(String type, CustomPromptEditor editor) {
        // type must not be null. A null editor removes an existing entry, and otherwise null is
        // stored; getCustomPromptEditor returns null in both cases.
        type = type.toLowerCase();
        if (editor==null && customPromptEditors.containsKey(type))
            customPromptEditors.remove(type);
        else
            customPromptEditors.put(type, editor);
    }
    
    final CustomPromptEditor getCustomPromptEditor(String type) {
        // Lowercased the same way as in setCustomPromptEditor, so any case of the type name finds
        // the editor.
        return (CustomPromptEditor)customPromptEditors.get(type.toLowerCase());
    }

	public void setViewerContext( ViewerContext context) {
		// A viewer context is always required, since recordError calls showError on it.
		if (context==null) {
			throw new IllegalArgumentException();
		}
		this.viewerContext = context;
	}

	public ViewerContext getViewerContext() {
		return viewerContext;
	}

	static void selectNextTabFor(SwingReportViewer swingReportViewer1) {
		swingReportViewer1.selectNextTab();
	}

	static void selectPreviousTabFor(SwingReportViewer swingReportViewer1) {
		swingReportViewer1.selectPreviousTab();
	}

	/**
	 * Static helpers give the actions and other package code access to private state. This one
	 * returns the value it has just set.
	 */
	static boolean setTreeToggled(SwingReportViewer swingReportViewer, boolean treeToggled) {
		swingReportViewer.treeToggled = treeToggled;
		return treeToggled;
	}

    static boolean getTreeToggled(SwingReportViewer swingReportViewer) {
		return swingReportViewer.treeToggled;
	}

	/**
	 * Returns the live list, not a copy, so callers see later changes and their changes affect the
	 * viewer.
	 */
	static ArrayList getReportViews(SwingReportViewer swingReportViewer) {
		return swingReportViewer.reportViews;
	}

    static ClosableTabbedPane getTabbedPane(SwingReportViewer swingReportViewer) {
        return swingReportViewer.tabs;
    }

    static SwingReportView getCurrentView(SwingReportViewer swingReportViewer) {
		return swingReportViewer.currentReportView;
	}
}
