/*
 * Collects the live progresses of a viewer in one list per progress type and passes their events
 * on to the pool's own listeners. A progress registers itself with addProgress, which attaches a
 * status listener. When a progress finishes, that listener drops it from its list. Whenever a
 * progress starts running, finishes or goes idle, the listener fires a "LastRunning" event on the
 * pool. Listeners added to the pool are also attached to every progress it holds at that moment
 * and to each one added later, so they receive the progresses' own events directly.
 */
package com.inet.viewer;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * The ProgressPool saves all current Progresses and listens to PropertyChanged of the Progresses.
 * ProgressPool gives the opportunity to listen to the Progress which has the latest changes.
 * 
 * @see com.inet.viewer.Progress
 */
public class ProgressPool {

    /**
     * One list per progress type as chosen by selectList; each list is guarded by synchronizing on
     * the list itself.
     */
    private ArrayList<Progress> searchProgresses = new ArrayList<Progress>();

    private ArrayList<Progress> printProgresses = new ArrayList<Progress>();

    private ArrayList<Progress> pageLoaderProgresses = new ArrayList<Progress>();

    private ArrayList<Progress> exportProgresses = new ArrayList<Progress>();

    private ArrayList<Progress> invisibleProgresses = new ArrayList<Progress>();

    /**
     * Holds the pool-level listeners; they receive the "LastRunning" events and are copied onto
     * each newly added progress.
     */
    protected PropertyChangeSupport changeSupport = new PropertyChangeSupport( this );

    /**
     * add a new Progress to the pool.
     * 
     * @param progress the new Progress
     */
    final void addProgress( Progress progress ) {
        ArrayList<Progress> list = selectList( progress.getType() );
        synchronized( list ) {
            list.add( progress );
        }
        progress.addPropertyChangeListener( new PropertyChangeListener() {

            public void propertyChange( PropertyChangeEvent e ) {
                // Only status changes matter here; step and total changes pass straight to the
                // listeners attached to the progress.
                if( e.getPropertyName().equals( Progress.PROP_PROGRESS_STATUS ) ) {
                    Progress progress = (Progress) e.getSource();
                    // A finished progress is removed and detaches this listener; "LastRunning"
                    // then carries it as the old value with null as the new value.
                    if( progress.isFinished() ) {
                        synchronized( selectList( progress.getType() ) ) {
                            selectList( progress.getType() ).remove( progress );
                            progress.removePropertyChangeListener( this );

                            PropertyChangeEvent lastRunning = new PropertyChangeEvent( progress, "LastRunning", progress, null );
                            changeSupport.firePropertyChange( lastRunning );
                        }
                    }
                    // A progress that starts running is announced as the new value of
                    // "LastRunning".
                    if( progress.getStatus() == Progress.STATUS_RUNNING ) {
                        PropertyChangeEvent lastRunning = new PropertyChangeEvent( progress, "LastRunning", null, progress );
                        changeSupport.firePropertyChange( lastRunning );
                    }
                    // A progress going idle hands over to the most recently added one of its type
                    // that still has a positive total, if any exists.
                    if( progress.getStatus() == Progress.STATUS_IDLE ) {
                        Progress last = findLastWithTotal( progress.getType() );
                        if( last != null ) {
                            PropertyChangeEvent lastRunning = new PropertyChangeEvent( progress, "LastRunning", progress, last );
                            changeSupport.firePropertyChange( lastRunning );
                        }
                    }
                }
            }
        } );

        // Register the current listeners of the pool at the new progress:
        PropertyChangeListener[] listeners = changeSupport.getPropertyChangeListeners();
        for( int i = 0; i < listeners.length; i++ ) {
            progress.addPropertyChangeListener( listeners[i] );
        }
    }

    /**
     * Any type other than the four named ones, such as TYPE_INVISIBLE, maps to the invisible list.
     */
    private ArrayList<Progress> selectList( int type ) {
        switch( type ) {
            case Progress.TYPE_PAGELOADER:
                return pageLoaderProgresses;
            case Progress.TYPE_PRINT:
                return printProgresses;
            case Progress.TYPE_EXPORT:
                return exportProgresses;
            case Progress.TYPE_SEARCH:
                return searchProgresses;
            default:
                return invisibleProgresses;
        }
    }

    /**
     * Returns a new list, so callers can attach or detach listeners while progresses are added or
     * removed.
     */
    private ArrayList<Progress> getAllProgresses() {
        ArrayList<Progress> list = new ArrayList<Progress>();
        list.addAll( pageLoaderProgresses );
        list.addAll( printProgresses );
        list.addAll( exportProgresses );
        list.addAll( searchProgresses );
        list.addAll( invisibleProgresses );
        return list;
    }

    private Progress findLastWithTotal( int type ) {
        ArrayList<Progress> list = selectList( type );
        synchronized( list ) {
            // Walks from the end of the list, index size-1 down to 0, so the most recently added
            // match wins.
            for( int i = 1; i < list.size() + 1; i++ ) {
                Progress progress = list.get( list.size() - i );
                if( progress.getTotalProgress() > 0 ) {
                    return progress;
                }
            }
        }
        return null;
    }

    /**
     * Add a listener to all currently available Progress.
     * 
     * @param listener the listener to add
     */
    public void addStateChangeListener( PropertyChangeListener listener ) {
        // A null listener is rejected before it reaches the pool or any progress.
        if( listener == null ) {
            throw new IllegalArgumentException();
        }
        changeSupport.addPropertyChangeListener( listener );
        ArrayList<Progress> list = getAllProgresses();
        for( Iterator<Progress> iter = list.iterator(); iter.hasNext(); ) {
            Progress progress = (Progress) iter.next();
            progress.addPropertyChangeListener( listener );
        }
    }

    /**
     * Detaches the listener from the pool and from every progress currently held.
     */
    public void removeStateChangeListener( PropertyChangeListener listener ) {
        if( listener == null ) {
            throw new IllegalArgumentException();
        }
        changeSupport.removePropertyChangeListener( listener );
        ArrayList<Progress> list = getAllProgresses();
        for( Iterator<Progress> iter = list.iterator(); iter.hasNext(); ) {
            Progress progress = (Progress) iter.next();
            progress.removePropertyChangeListener( listener );
        }
    }

}
