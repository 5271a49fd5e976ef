/*
 * Checks the refusals and limits around the ad page and the contact form, each against a freshly
 * reset backend. The cases are an invalid phone number and email that block sending, the ad itself
 * and an unknown plate in the exchange search, a report on one's own ad, and the keyword key given
 * to the page's banner. The form and the page come from ContactFormTest.form and AdPage.open, so
 * these tests depend on those helpers filling valid defaults and on the dealer ad's data on the
 * server.
 */
package com.branotro.adpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.util.Pair;
import android.widget.AutoCompleteTextView;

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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The rules the ad page and the contact form rest on. */
@RunWith(RobolectricTestRunner.class)
public class AdPageRulesTest {

	@Rule
	public final TestRule isolated = Backend.isolated();

	@Before
	public void server() {
		Backend.reset();
	}

	@Test
	public void contactFormRejectsAGuestsBadPhoneAndEmailWithoutSending() {
		CarAdViewMail form = ContactFormTest.form(AdPage.DEALER_AD);
		// Only the phone and email are made invalid; the name keeps the valid value that form()
		// entered.
		form.phoneField.setText("040-ABC");
		form.emailField.setText("ville@example");
		form.findViewById(R.id.sendMail).performClick();
		Backend.await(() -> true, 300);
		// Concatenating with "" turns a null error into "null", so a missing error shows up as a
		// readable mismatch instead of a NullPointerException.
		assertEquals("Tarkista tieto", "" + form.phoneField.getError());
		assertEquals("Tarkista tieto", "" + form.emailField.getError());
		assertNull(form.nameField.getError());
		// An empty lead list on the server shows that validation stopped the form before any
		// request was sent.
		assertEquals(0, AdPage.records("leads").size());
	}

	@Test
	public void theAdItselfCannotBeOfferedInExchange() {
		CarAdViewMail form = ContactFormTest.form(AdPage.DEALER_AD);
		form.exchangeSwitch.setChecked(true);
		// Searching for the ad's own id as the exchange vehicle is expected to be refused with a
		// toast.
		ContactFormTest.exchangeFor(form, AdPage.DEALER_AD);
		assertEquals("Et voi tarjota vaihtoon samaa ajoneuvoa.", ShadowToast.getTextOfLatestToast());
		// Both exchange fields stay empty, so nothing from the refused search is carried into the
		// form.
		assertEquals("", form.regNo);
		assertEquals("", form.exchangeSite);
	}

	@Test
	public void unknownPlateLeavesBlankExchangeFieldsToFillByHand() {
		CarAdViewMail form = ContactFormTest.form(AdPage.DEALER_AD);
		form.exchangeSwitch.setChecked(true);
		ContactFormTest.exchangeFor(form, "XYZ-999");
		// regNo is set to the typed plate once the lookup has answered; only then is the "not
		// found" dialog checked.
		Backend.await(() -> "XYZ-999".equals(form.regNo), 10000);
		assertTrue(Backend.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Ajoneuvoa ei löytynyt."));
		// Five field rows are still shown. The first one is tagged "make", empty and focusable, so
		// the user can type the values in.
		assertEquals(5, form.exchangeFieldsLayout.getChildCount());
		AutoCompleteTextView make = form.exchangeFieldsLayout.getChildAt(0).findViewById(R.id.edtExcnmval);
		assertEquals("make", make.getTag());
		assertEquals("", make.getText().toString());
		assertTrue(make.isFocusable());
	}

	@Test
	public void ownAdCannotBeReported() throws Exception {
		// Signs in with the account that the check below treats as the owner of DEALER_AD.
		Backend.signIn(RuntimeEnvironment.getApplication(), "myynti@moottoripaja.example", "Salasana2");
		CarPager pager = AdPage.open(AdPage.DEALER_AD);
		pager.rootView.findViewById(R.id.ivreportad).performClick();
		Dialog info = ShadowDialog.getLatestDialog();
		assertTrue(Backend.shows(info.getWindow().getDecorView(), "Et voi ilmoittaa omasta ilmoituksestasi."));
		// null means the report click started no activity, only the information dialog.
		assertNull(AdPage.next(pager));
	}

	@Test
	public void bannerOfTheAdPageCarriesItsKeywordsUnderExactKeys() {
		CarPager pager = AdPage.open(AdPage.DEALER_AD);
		boolean power = false;
		// The |= keeps the flag true once any keyword's key matches exactly, so the key's position
		// in the list does not matter.
		for (Pair<String, String> keyword : pager.bannerAd.getCustomKeywords())
			power |= keyword.first.equals("nm_app_enginePower_CT");
		assertTrue(power);
	}
}
