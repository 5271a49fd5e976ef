/*
 * Shows the first ad-post screen and wires the companion listener classes to its views. The views
 * and four registration patterns are public fields so those listeners can use them. It also starts
 * a background check for a saved sketch under the user's uuid, whose result only toggles the
 * sketch image. Dealer accounts are sent away on every resume, and the home arrow closes the
 * screen.
 */
package com.branotro.main;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.branotro.util.BaseFragmentActivity;
import com.branotro.util.RestClient;
import com.branotro.util.Url;
import com.branotro.util.Utility;
import com.garvolix.branotro.R;

import java.util.regex.Pattern;

import org.json.JSONObject;

public class Activity_first_adpost_view extends BaseFragmentActivity {
    /**
     * Each pattern is anchored, so the whole input must match. The letter-first pair takes one to
     * three letters, Finnish vowels included, then one to three digits, the second pattern with a
     * dash between. The digit-first pair reverses the order.
     */
    public final Pattern patternLettersDigits = Pattern.compile("^([a-zA-ZäÄÖöÅå]{1,3})([0-9]{1,3})$");
    public final Pattern patternLettersDashDigits = Pattern.compile("^([a-zA-ZäÄÖöÅå]{1,3})-([0-9]{1,3})$");
    public final Pattern patternDigitsLetters = Pattern.compile("^([0-9]{1,3})([a-zA-ZZäÄÖöÅå]{1,3})$");
	public final Pattern patternDigitsDashLetters = Pattern.compile("^([0-9]{1,3})-([a-zA-ZZäÄöÖåÅ]{1,3})$");
    public com.rey.material.widget.LinearLayout verifiedNoticeLayout;
    public TextView verifiedNoticeButton;
    public TextInputEditText registrationNumberInput;
    public TextInputLayout registrationNumberLayout;
    public LinearLayout focusLayout;
    public ImageView sketchImage;
    
	

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The screen records itself as the last page here and again in onResume.
		Utility.lastPageUrl="Activity_first_adpost_view";
		setContentView(R.layout.view_adpost);

		getSupportActionBar().setElevation(0);
    	getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    	getSupportActionBar().setDisplayShowHomeEnabled(true);
        
        sketchImage = (ImageView) findViewById(R.id.imgAdpostSketchAvlbl);
        registrationNumberLayout = (TextInputLayout) findViewById(R.id.tilRegNo);
        registrationNumberInput = (TextInputEditText) findViewById(R.id.edtRegNo);
        verifiedNoticeLayout = (com.rey.material.widget.LinearLayout) findViewById(R.id.llJataVarmennettuIlmoitus);
        verifiedNoticeButton = (TextView) findViewById(R.id.btnJataVarmennettuIlmoitus);
        focusLayout = (LinearLayout) findViewById(R.id.llNewAdPostFormfocus);

        registrationNumberInput.setOnFocusChangeListener(new Activity_first_adpost_view$1(this));

		findViewById(R.id.btnAdnewpost).setOnClickListener(new Activity_first_adpost_view$2(this));

		verifiedNoticeLayout.setOnClickListener(new Activity_first_adpost_view$3(this));

        findViewById(R.id.llbaana).setOnClickListener(new Activity_first_adpost_view$4(this));

        // The sketch lookup runs only when a refresh token and a uuid are stored; otherwise the
        // sketch image stays hidden.
        if(Utility.getRefreshToken().length() > 0 && Utility.getUuid().length() > 0)
            new Activity_first_adpost_view.GetsketchInfo().execute();
        else
            sketchImage.setVisibility(View.GONE);
	}

    @Override
    public final void onDestroy() {
        Utility.lastSearchText = "Activity_first_adpost_view";
        super.onDestroy();
    }

    @Override
	public final void onResume() {
		Utility.lastPageUrl="Activity_first_adpost_view";
		super.onResume();
	    // A dealer account never stays on this screen; the check runs on each resume, including
	    // the first one after onCreate.
	    if (Utility.getUserType().equalsIgnoreCase("dealer")) {
	        finish();
	    }
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {	    
			case android.R.id.home :
	        finish();		
	        return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Requests the sketch resource for the stored uuid off the main thread and keeps the outcome
	 * in sketchAvailable, which onPostExecute reads on the UI thread; doInBackground always
	 * returns null.
	 */
	public class GetsketchInfo extends AsyncTask<Void, Void, Integer> {
        public boolean sketchAvailable;

        @Override
        public final Integer doInBackground(Void... params) {
            try {
				String sketchUrl = Url.adUrl + "/sketch-" + Utility.getUuid();
				RestClient client = new RestClient(sketchUrl);
				client.fetchUrl();

				// a body that is not JSON leaves the sketch marked unavailable
				new JSONObject(client.responseBody);
				int responseCode = client.responseCode;
			// Only a 200 marks the sketch available. A 401 refreshes the access token and retries
			// once, and only a 200 on that retry counts. Any other code leaves the flag false.
			switch (responseCode) {
			case 200:
				sketchAvailable = true;
				break;
			case 401:
				// A failed refresh is only logged; the retry request is still made.
				try {
					Utility.refreshAccessToken();
				} catch (Exception e) {
					e.printStackTrace();
				}
				RestClient client2 = new RestClient(sketchUrl);
				client2.fetchUrl();
				switch (client2.responseCode) {
				case 200:
					sketchAvailable = true;
					break;
				}
				break;
			}	           
        } catch (Exception e) {
            e.printStackTrace();
     	} 
   	return null;
  	}

    @Override
    public final void onPostExecute(Integer responseCode) {
        super.onPostExecute(responseCode);
        try {

        // Any exception in the background step leaves sketchAvailable false, so the image is
        // hidden.
        if(sketchAvailable)
            sketchImage.setVisibility(View.VISIBLE);
        else
            sketchImage.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
    }
}
}
