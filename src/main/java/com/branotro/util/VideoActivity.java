/*
 * Loads the address from the videoUrlToPlay extra into a WebView with JavaScript on, and swaps
 * between the page layout and the full-screen container when the page asks for a custom view. The
 * plain WebViewClient keeps link navigation inside this WebView instead of handing it to another
 * app. The WebView is paused, resumed and destroyed along with the activity.
 */
package com.branotro.util;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.garvolix.branotro.R;

/**
 * Plays an ad's video: the address in the videoUrlToPlay extra (a YouTube or Vimeo player page,
 * or the ad's own link) opens in a WebView. A video the page shows full screen moves into
 * videoLayout until it is closed.
 */
public class VideoActivity extends AppCompatActivity {
	public WebView webView;
	public View nonVideoLayout;
	public FrameLayout videoLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_layout);
		nonVideoLayout = findViewById(R.id.nonVideoLayout);
		videoLayout = (FrameLayout) findViewById(R.id.videoLayout);
		webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onShowCustomView(View view, CustomViewCallback callback) {
				nonVideoLayout.setVisibility(View.GONE);
				// The page's view is added as given; onHideCustomView removes all children, so
				// only one full-screen view is held at a time.
				videoLayout.addView(view);
				videoLayout.setVisibility(View.VISIBLE);
			}

			@Override
			public void onHideCustomView() {
				videoLayout.removeAllViews();
				videoLayout.setVisibility(View.GONE);
				nonVideoLayout.setVisibility(View.VISIBLE);
			}
		});
		webView.loadUrl(getIntent().getStringExtra("videoUrlToPlay"));
	}

	@Override
	protected void onPause() {
		webView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		webView.onResume();
	}

	@Override
	protected void onDestroy() {
		webView.destroy();
		super.onDestroy();
	}
}
