/*
 * Package-private Runnable, reachable only from classes in this util package.
 */
package com.branotro.util;

class MultiChoiceClickRunnable implements Runnable {

    @Override
    public void run() {
        throw new NullPointerException();
    }
}
