package com.inet.viewer;

/**
 * Task of the paint worker that refreshes the image of a page, so a changed group highlight is
 * shown. Pending ones are dropped when the highlight changes again.
 */
final class HighlightTask implements Runnable {

    private final SwingPageView page;

    HighlightTask( SwingPageView page ) {
        this.page = page;
    }

    public void run() {
        page.refreshImage();
    }
}
