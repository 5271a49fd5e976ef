/*
 * Runs Utility.refreshAccessToken off the main thread and yields its boolean as the task result;
 * any exception the refresh throws is printed and the result stays false.
 */
package com.branotro.util;

import android.os.AsyncTask;

public class AccessTokenFetch extends AsyncTask<Void, Void, Boolean> {

    @Override
    public final void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public final Boolean doInBackground(Void ... params) {
		Boolean success = false;
		try {
          success = Utility.refreshAccessToken();   
		} catch (Exception e) {
           e.printStackTrace();
		}
        return success;
    }

    @Override
    public final void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		result.booleanValue();
	}
	
}
