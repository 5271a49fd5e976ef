/*
 * Runnable holding the activity, whose run only asks it to count the current search results again.
 */
package com.branotro.main;

/**
 * Runs on the UI thread after a range picker closes: refreshes the live result count.
 */
class Search$26 implements Runnable {
    public final Search activity;

    public Search$26(Search search) {
        this.activity = search;
    }

    @Override
    public final void run() {
        activity.countSearchResults();
    }
}
