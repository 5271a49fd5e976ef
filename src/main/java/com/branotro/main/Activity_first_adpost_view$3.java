/*
 * Drives the two-step verified-notice button, hiding the keyboard first on every tap. The first
 * tap relabels the button and reveals the registration number field. Later taps check the typed
 * number against the activity's four patterns, then either start a token request for the vehicle
 * URL or show an error on the field.
 */
package com.branotro.main;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.branotro.util.GetSSLToken;
import com.branotro.util.Url;
import com.garvolix.branotro.R;

import java.net.URLEncoder;

class Activity_first_adpost_view$3 implements View.OnClickListener {
    public final Activity_first_adpost_view activity;

    public Activity_first_adpost_view$3(Activity_first_adpost_view activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        try {
            ((InputMethodManager) this.activity.getSystemService("input_method")).hideSoftInputFromWindow(this.activity.registrationNumberInput.getApplicationWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The button's label is the only state that tells the two steps apart; once it reads
        // continue, every later tap validates.
        if (this.activity.verifiedNoticeButton.getText().toString().equalsIgnoreCase(this.activity.getString(R.string.j_t_varmennettu_ilmoitus))) {
            this.activity.verifiedNoticeButton.setText(this.activity.getString(R.string.btn_continue));
            this.activity.registrationNumberLayout.setVisibility(View.VISIBLE);
            this.activity.findViewById(R.id.imgMyyFiksulaWindo).setVisibility(View.VISIBLE);
        } else {

            // Blank or whitespace-only input becomes an empty string, which no pattern matches, so
            // it reaches the error branch; non-blank input keeps its untrimmed text.
            String regNumberExist = this.activity.registrationNumberInput.getText().toString().trim().length() == 0 ? "" : this.activity.registrationNumberInput.getText() + "";
            // Letters and digits may come in either order, one to three of each, with or without a
            // dash, and under eight characters; for example ABC-123 is 7 long and passes.
            if ((this.activity.patternLettersDigits.matcher(regNumberExist).matches() || this.activity.patternLettersDashDigits.matcher(regNumberExist).matches() ||
                    this.activity.patternDigitsLetters.matcher(regNumberExist).matches() || this.activity.patternDigitsDashLetters.matcher(regNumberExist).matches())

                    && regNumberExist.length() < 8) {
                new GetSSLToken(this.activity, Url.addVehicleBikeUrl + URLEncoder.encode(this.activity.registrationNumberInput.getText() + ""), Url.addVehicleBikeUrl).execute();
            } else {
                // Focus moves away before the error is set, so the focus listener, which clears
                // the error when the field gains focus, does not wipe the new message.
                this.activity.focusLayout.requestFocus();
                this.activity.registrationNumberLayout.setErrorEnabled(true);
                try {
                    this.activity.registrationNumberLayout.setError("Tarkista rekisterinumero");
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                this.activity.registrationNumberInput.clearFocus();
            }
        }
    }
}
