package com.inet.viewer;

/**
 * A progress for text search in reports.
 */
public final class SearchProgress extends Progress {

    private final SearchTask searchTask;

    private final SearchView searchView;

    /**
     * @param reportView the current report view
     * @param view the current searchView
     * @param search the String to search
     * @param searchFlags flags to set the kind of search
     * @param limit of matches
     */
    public SearchProgress(ReportView reportView, SearchView view, String search, int searchFlags, int limit) {
        super(reportView, 3);
        searchView = view;
        setIndeterminate(true);
        searchTask = new SearchTask(view, search, searchFlags, limit);
    }

    public final void cancel() {
        searchTask.cancel();
        // Status 3 is set before the view is told to cancel.
        setStatus(STATUS_CANCELED);
        searchView.cancelSearch();
        thread.interrupt();
    }

    public final String getName() {
        return "Search";
    }

    public final void run() {

        setTotalProgress(1);

        try {
            searchTask.run();
        } catch (Throwable err) {
            // An error after cancellation is not shown, but its message and status 4 are still
            // recorded.
            if (!searchTask.isCancelled()) {
                searchView.showError(err);
                searchView.cancelSearch();
            }
            setErrorMessage(err.getMessage());
            setStatus(STATUS_ERROR);
            return;
        }
        // A cancelled search keeps the status set by cancel instead of 2.
        if (!searchTask.isCancelled()) {
            setStatus(STATUS_COMPLETED);
        }
    }
}
