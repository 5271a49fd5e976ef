/*
 * Starts the app and checks that a device token was obtained, stored under "deviceToken" in the
 * default preferences and accepted by the registration task. It then signs in and hands a push
 * message straight to the messaging service. The notification this posts is read back from the
 * shadowed NotificationManager, and its content intent is used to build the Savedsearch screen.
 * That screen must start SearchResult by itself, and the agent serialized into that intent has to
 * carry the id and name sent in the message's data.
 */
package com.branotro.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.branotro.gcmcode.MyFirebaseMessagingService;
import com.branotro.main.Savedsearch;
import com.branotro.main.Search;
import com.branotro.main.SearchResult;
import com.branotro.models.BeanSaveSearchList;
import com.branotro.testsupport.Backend;
import com.branotro.util.AsyncRegIdToServer;
import com.branotro.util.Utility;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** J36: the device registers for push, and a saved-search message opens that agent's results. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	@Rule
	public final TestRule isolated = Backend.isolated();

	@Before
	public void server() {
		Backend.reset();
	}

	@Test
	public void savedSearchMessageOpensSavedsearchWithThatAgent() throws Exception {
		Search search = App.start();
		String token = Utility.getRegistrationId();
		assertTrue(token.length() > 0);
		assertEquals(token, PreferenceManager.getDefaultSharedPreferences(search).getString("deviceToken", ""));
		// get() blocks until the task has finished, so the registration's result is known before
		// sign-in and before any message arrives.
		assertTrue(new AsyncRegIdToServer().execute(token).get());

		Backend.signIn(search, "matti.meikalainen@example.com", "Salasana1");
		MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
		// The data map carries what the app uses to navigate, and the notification part carries
		// the title and body that should appear on the device.
		service.onMessageReceived(new RemoteMessage("push", Map.of("navigate", "searchagent", "id", "1",
				"agentName", "BMW-pyörät"), new RemoteMessage.Notification("Hakuvahti", "BMW-pyörät: 2 uutta")));

		// get(0) expects at least one notification to have been posted; if the service posts none,
		// the test fails with an index error.
		Notification notification = shadowOf((NotificationManager) search.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications().get(0);
		assertEquals("Branotro Channel", notification.getChannelId());
		// The body "BMW-pyörät: 2 uutta" is expected back with the colon after the agent name
		// turned into a line break, while the space before the rest of the text is kept.
		assertEquals("BMW-pyörät\n 2 uutta", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(Savedsearch.class.getName(), open.getComponent().getClassName());

		Savedsearch screen = Robolectric.buildActivity(Savedsearch.class, open).setup().get();
		// A one-element array lets the lambda below store the match, because a lambda can only
		// capture effectively final locals.
		Intent[] results = new Intent[1];
		Backend.await(() -> {
			// Each poll drains every intent started so far, because Savedsearch may start other
			// screens first; the last SearchResult intent found is kept.
			for (Intent i; (i = shadowOf(screen).getNextStartedActivity()) != null; )
				if (i.getComponent() != null && SearchResult.class.getName().equals(i.getComponent().getClassName())) results[0] = i;
			return results[0] != null;
		}, 10000);
		BeanSaveSearchList agent = (BeanSaveSearchList) results[0].getSerializableExtra("fullSavedAgent");
		assertEquals("1", agent.id);
		assertEquals("BMW-pyörät", agent.name);
	}
}
