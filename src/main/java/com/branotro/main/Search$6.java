/*
 * Runnable that clears the activity's backPressedOnce flag, so a later back press counts as a
 * first press again.
 */
package com.branotro.main;

/**
 * Ends the two-second window of the double back press that leaves the search screen.
 */
class Search$6 implements Runnable {
    public final Search activity;

    public Search$6(Search search) {
        this.activity = search;
    }

    @Override
    public final void run() {
        activity.backPressedOnce = false;
    }
}
