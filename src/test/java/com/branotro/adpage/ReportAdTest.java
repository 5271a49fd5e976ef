/*
 * Opens the report screen from the dealer ad and submits it without a reason, which must show a
 * toast and keep the screen open. It then picks reasons in two of the groups, adds a message, and
 * checks the report recorded on the server.
 */
package com.branotro.adpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.RadioGroup;

import com.branotro.main.CarPager;
import com.branotro.main.ReportAdActivity;
import com.branotro.testsupport.Backend;
import com.garvolix.branotro.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J22: reporting an ad with one reason from the three groups. */
@RunWith(RobolectricTestRunner.class)
public class ReportAdTest {

	@Rule
	public final TestRule isolated = Backend.isolated();

	@Before
	public void server() {
		Backend.reset();
	}

	@Test
	public void reasonIsRequiredAndTheChosenOneIsSent() {
		CarPager pager = AdPage.open(AdPage.DEALER_AD);
		pager.rootView.findViewById(R.id.ivreportad).performClick();
		ReportAdActivity report = AdPage.build(ReportAdActivity.class, AdPage.next(pager));
		// The report screen takes the ad id from the intent that the page started.
		assertEquals(AdPage.DEALER_AD, report.adId);

		report.findViewById(R.id.btn_reportSubmit).performClick();
		assertEquals("Valitse ilmoituksen syy.", ShadowToast.getTextOfLatestToast());
		assertFalse(report.isFinishing());

		RadioGroup vehicle = report.findViewById(R.id.rgrptvehicinfo), seller = report.findViewById(R.id.rgrptsellerinfo);
		vehicle.getChildAt(1).performClick();
		seller.getChildAt(2).performClick();
		// After the seller option is clicked, the vehicle group has nothing checked: a choice in
		// one group clears the others, so a single reason is sent.
		assertEquals(-1, vehicle.getCheckedRadioButtonId());
		report.messageField.setText("Sama kuva toisessa ilmoituksessa");
		report.findViewById(R.id.btn_reportSubmit).performClick();
		Backend.await(report::isFinishing, 10000);
		String sent = AdPage.records("reports").get(0).toString();
		// The third seller option arrives as "fraud", and here the ad id is sent as the string
		// "5002".
		assertTrue(sent, sent.contains("\"reason\":\"fraud\"") && sent.contains("\"adId\":\"5002\""));
	}
}
