/*
 * Signs in as the ad's owner and PUTs a YouTube video onto the dealer ad before opening it, which
 * makes the page show its video row. The test then checks that the video screen's WebView loads
 * the embed URL, and that a click on the photo opens InAppWeb at the large image's URL.
 */
package com.branotro.adpage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.branotro.main.CarPager;
import com.branotro.main.InAppWeb;
import com.branotro.testsupport.Backend;
import com.branotro.util.Url;
import com.branotro.util.VideoActivity;
import com.garvolix.branotro.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J21: the ad's YouTube video plays in the video screen, and its photo opens in the in-app web page. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {

	@Rule
	public final TestRule isolated = Backend.isolated();

	@Before
	public void server() {
		Backend.reset();
	}

	@Test
	public void youTubeLinkPlaysEmbeddedAndThePhotoOpensInTheAppsWebPage() throws Exception {
		Backend.signIn(RuntimeEnvironment.getApplication(), "myynti@moottoripaja.example", "Salasana2");
		// The edit has to come before open(), because the page takes the ad's data when it is
		// opened.
		AdPage.editAd(RuntimeEnvironment.getApplication(), AdPage.DEALER_AD, new JSONObject(
				"{\"video\":{\"url\":\"https://www.youtube.com/watch?v=abc123XYZ&t=5\",\"videoType\":\"Y\"}}"));
		CarPager pager = AdPage.open(AdPage.DEALER_AD);
		assertEquals(View.VISIBLE, pager.rootView.findViewById(R.id.llGotovideo).getVisibility());

		pager.rootView.findViewById(R.id.btnGotoVid).performClick();
		Intent intent = AdPage.next(pager);
		VideoActivity video = AdPage.build(VideoActivity.class, intent);
		// From "watch?v=abc123XYZ&t=5", the video id becomes part of the embed path with a fixed
		// query, and the t=5 parameter is dropped.
		assertEquals("https://www.youtube.com/embed/abc123XYZ?autoplay=1&modestbranding=1&showinfo=0",
				shadowOf(video.webView).getLastLoadedUrl());

		pager.rootView.findViewById(R.id.imgView).performClick();
		InAppWeb web = AdPage.build(InAppWeb.class, AdPage.next(pager));
		// The photo opens at Url.baseUrl followed by "images/large/1.jpg", which is the server's
		// first image of this ad.
		assertEquals(Url.baseUrl + "images/large/1.jpg", shadowOf((WebView) web.findViewById(R.id.web_viewer)).getLastLoadedUrl());
	}
}
