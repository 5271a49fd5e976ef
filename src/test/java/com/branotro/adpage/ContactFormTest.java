/*
 * Opens the dealer ad's contact form from the ad page and fills it with valid contact data through
 * form(); AdPageRulesTest reuses both form() and exchangeFor(). The test switches on the exchange
 * option, searches for a plate in the exchange dialog, waits for the found vehicle's site and
 * fields, and then sends the form. It finally reads the lead the server recorded and checks it
 * through substrings of the record's string form.
 */
package com.branotro.adpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;

import com.branotro.main.CarAdViewMail;
import com.branotro.main.CarPager;
import com.branotro.testsupport.Backend;
import com.garvolix.branotro.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J19: a visitor's contact form to a dealer, with an exchange vehicle found by its plate. */
@RunWith(RobolectricTestRunner.class)
public class ContactFormTest {

	@Rule
	public final TestRule isolated = Backend.isolated();

	@Before
	public void server() {
		Backend.reset();
	}

	static CarAdViewMail form(String adId) {
		CarPager pager = AdPage.open(adId);
		pager.mailButton.performClick();
		Intent intent = AdPage.next(pager);
		// Checking the class catches any other screen the mail button might have started.
		assertEquals(CarAdViewMail.class.getName(), intent.getComponent().getClassName());
		CarAdViewMail form = AdPage.build(CarAdViewMail.class, intent);
		// All three fields are valid, so a test that changes one of them sees only that field's
		// error.
		form.nameField.setText("Ville Vaihtaja");
		form.phoneField.setText("040 765 4321");
		form.emailField.setText("ville@example.com");
		return form;
	}

	/** Enters a plate or ad id in the exchange dialog and confirms it. */
	static void exchangeFor(CarAdViewMail form, String plateOrId) {
		// The click opens the search dialog, which is then the latest dialog shown.
		form.findViewById(R.id.tvdialog).performClick();
		Dialog search = ShadowDialog.getLatestDialog();
		((com.rey.material.widget.EditText) search.findViewById(R.id.edtSearchId)).setText(plateOrId);
		search.findViewById(R.id.iv_ok).performClick();
	}

	@Test
	public void exchangeOfferIsSentAsALeadWithTheFoundVehicle() {
		CarAdViewMail form = form(AdPage.DEALER_AD);
		form.exchangeSwitch.setChecked(true);
		exchangeFor(form, "abc-12");
		// exchangeSite becomes "Branotro" once the plate lookup has found a vehicle, which is the
		// signal that the fields have been filled.
		Backend.await(() -> "Branotro".equals(form.exchangeSite), 10000);
		assertEquals("abc-12", form.regNoValue.getText().toString());
		assertEquals(5, form.exchangeFieldsLayout.getChildCount());

		form.findViewById(R.id.sendMail).performClick();
		// The form finishes itself after a successful send, so waiting for isFinishing waits for
		// the server's answer.
		Backend.await(form::isFinishing, 10000);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Viestisi on lähetetty myyjälle."));
		String lead = AdPage.records("leads").get(0).toString();
		// The lead stores the ad id as the number 5002, not as a string.
		assertTrue(lead, lead.contains("\"adId\":5002") && lead.contains("\"leadType\":\"exchange\""));
		assertTrue(lead, lead.contains("\"kilometers\":12400") && lead.contains("\"year\":2019") && lead.contains("\"name\":\"Ville Vaihtaja\""));
	}
}
