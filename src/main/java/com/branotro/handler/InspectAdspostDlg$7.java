/*
 * Runnable whose run throws null, a NullPointerException, and only prints its stack trace.
 */
package com.branotro.handler;

class InspectAdspostDlg$7 implements Runnable {

    @Override
    public final void run() {
        try{
            throw null;
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
