package com.inet.viewer;

/**
 * Searches the report data and passes the hits to the search view.
 */
final class SearchTask extends Loader {
	private SearchView searchView;

	String query;

	int searchFlags;

	int searchLimit;

	private volatile boolean cancelled;

	public SearchTask(SearchView searchView, String query, int searchFlags, int searchLimit) {
		this.searchView = searchView;
		this.query = query;
		this.searchFlags = searchFlags;
		this.searchLimit = searchLimit;
	}

	/**
	 * Runs synchronously: the search and all callbacks to the search view happen on the calling
	 * thread.
	 */
	public void run() {
		// Search the report data for the given query string and read the resulting tokens.
		data = searchView.getReportData().search(query, searchFlags, searchLimit);
		readTokens();
	}

	protected boolean load(int iCommand) {
		// After cancel() every further token is rejected without reaching super.load.
		if (cancelled) {
			return false;
		}
		switch (iCommand) {
			case 50: // search result
				int page = readInt();
				String before = readString();
				String match = readString();
				String after = readString();
				int count = readInt();
				SearchHit[] hits = new SearchHit[count];
				// Stops at the end of the current token even when count is larger; the trailing
				// entries of hits then stay null.
				for (int i = 0; offset < oldOffset + tokenSize && i < count; i++) {
					int highlightStart = readInt();
					int highlightEnd = readInt();
					int start = readInt();
					int end = readInt();
					hits[i] = new SearchHit(highlightStart, highlightEnd, start, end, page);
				}
				searchView.addSearchResult(before, match, after, hits);
				break;

			case 51: // search finished
				int matches = readInt();
				long time = read8ByteLong();
				searchView.endSearch(matches, time);
				break;
		}
		// Reached for every command, including 50 and 51.
		return super.load(iCommand);
	}

	final void cancel() {
		cancelled = true;
	}

	final boolean isCancelled() {
		return cancelled;
	}

}
