/*
 * Each run throws a NullPointerException through throw null, then catches it and prints its stack
 * trace.
 */
package com.branotro.handler;

class ErrorRunnable implements Runnable {

    @Override
    public final void run() {
        try {
            throw null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
