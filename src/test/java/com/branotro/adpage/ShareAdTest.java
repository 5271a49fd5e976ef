/*
 * Clicks the page's share-by-mail control, unwraps the chooser, and checks the mail intent's
 * subject and text against the page's title and share URL. It then waits until the server has
 * counted the share once.
 */
package com.branotro.adpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.branotro.main.CarPager;
import com.branotro.testsupport.Backend;
import com.garvolix.branotro.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J17: sharing an ad by mail, counted at the server. */
@RunWith(RobolectricTestRunner.class)
public class ShareAdTest {

	@Rule
	public final TestRule isolated = Backend.isolated();

	@Before
	public void server() {
		Backend.reset();
	}

	@Test
	public void sharingByMailSendsTheAdsLinkAndIsCounted() {
		CarPager pager = AdPage.open(AdPage.DEALER_AD);

		pager.rootView.findViewById(R.id.extramail).performClick();
		Intent chooser = AdPage.next(pager);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the real mail intent in its EXTRA_INTENT extra.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Vinkki ajoneuvosta: " + pager.titleText, mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(pager.shareUrl));
		// The share is counted with an empty ad id, so the key is the source followed by "/", with
		// no reference to this ad.
		Backend.await(() -> AdPage.counted("send-link-to-friend-android", "") == 1, 10000);
	}
}
