/*
 * Covers the two ways the ad page reaches a seller. For a call, the test grants CALL_PHONE,
 * confirms the dialog, and checks the dial intent and the server's phone counter. For a message,
 * it signs in, opens the private ad, waits out the page's own conversation checks, and follows the
 * mail button to MailToStartInbox. After the inbox has sent, the test feeds its OK result back to
 * the host activity and waits for the mail button's new label, which shows that the page now sees
 * an existing conversation.
 */
package com.branotro.adpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.branotro.main.CarPager;
import com.branotro.main.MailToStartInbox;
import com.branotro.testsupport.Backend;
import com.garvolix.branotro.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** J18: calling a seller, and a first message that opens a conversation with a private seller. */
@RunWith(RobolectricTestRunner.class)
public class ContactSellerTest {

	@Rule
	public final TestRule isolated = Backend.isolated();

	@Before
	public void server() {
		Backend.reset();
	}

	@Test
	public void callingTheDealerDialsItsNumberAndCountsTheCall() {
		// The permission is granted before the page opens, so the call is not held up by a
		// permission request.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
		CarPager pager = AdPage.open(AdPage.DEALER_AD);

		pager.rootView.findViewById(R.id.btnCallSeller).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		// Clicks the positive action of the material dialog, which goes on to dial.
		confirm.findViewById(com.rey.material.app.Dialog.ACTION_POSITIVE).performClick();
		Intent call = AdPage.next(pager);
		assertEquals("tel:0501234567", call.getDataString());
		// The counter is reported asynchronously, and the wait needs exactly one count for this
		// ad.
		Backend.await(() -> AdPage.counted("vif-phone-android", AdPage.DEALER_AD) == 1, 10000);
	}

	@Test
	public void firstMessageToAPrivateSellerOpensAConversation() throws Exception {
		Backend.signIn(RuntimeEnvironment.getApplication(), "myynti@moottoripaja.example", "Salasana2");
		CarPager pager = AdPage.open(AdPage.PRIVATE_AD);
		// no conversation yet: the click opens the first message's screen, at once when the page's
		// loader has found none, or after its own check when another page's check kept the loader's
		Backend.await(() -> pager.loaderThread.getState() == Thread.State.TERMINATED && !CarPager.unreadCheckRunning, 10000);
		pager.mailButton.performClick();
		ShadowActivity host = shadowOf(pager.hostActivity);
		ShadowActivity.IntentForResult[] opened = new ShadowActivity.IntentForResult[1];
		Backend.await(() -> {
			// The screen is opened for a result. Each poll drains every such intent, skipping
			// permission requests, and keeps the one for MailToStartInbox.
			for (ShadowActivity.IntentForResult next; (next = host.getNextStartedActivityForResult()) != null; )     // past the permission requests
				if (next.intent.getComponent() != null && next.intent.getComponent().getClassName().equals(MailToStartInbox.class.getName())) opened[0] = next;
			return opened[0] != null;
		}, 10000);
		ShadowActivity.IntentForResult started = opened[0];
		MailToStartInbox inbox = AdPage.build(MailToStartInbox.class, started.intent);
		inbox.findViewById(R.id.sendMail).performClick();
		Backend.await(inbox::isFinishing, 10000);
		// RESULT_OK is what the host receives below to refresh the button.
		assertEquals(Activity.RESULT_OK, shadowOf(inbox).getResultCode());
		assertEquals(1, AdPage.records("conversations").size());
		// The record mentions the private ad's path, so the conversation is tied to that ad.
		assertTrue(AdPage.records("conversations").get(0).toString().contains("/rest/bike/ad/5001"));

		// This delivers the inbox's result to the host as if the screen had returned, which
		// prompts the page to check the conversation again.
		host.receiveResult(started.intent, Activity.RESULT_OK, null);
		Backend.await(() -> "Avaa keskustelu".contentEquals(((TextView) pager.mailButton).getText()), 10000);
	}
}
