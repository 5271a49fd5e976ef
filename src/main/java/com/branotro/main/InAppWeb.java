/*
 * Shows the page named by the "shareurl" intent extra in a WebView, with JavaScript on and a user
 * agent carrying the Android release and device name. The "title" extra, when present, sets the
 * action bar title; otherwise the page's own title is used once loading finishes. A loading layout
 * stays visible until the first page finishes. When the shown page is a finance calculator or
 * insurance page, links are handed to an external browser. While Url.isEnabled is false, the first
 * load also sends an Authorization header built by BasicAuthorization.
 */
package com.branotro.main;

import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.content.Intent;
import android.net.Uri;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.netti.widgets.imagepager.BasicAuthorization;
import com.branotro.util.BaseFragmentActivity;
import com.branotro.util.Url;
import com.garvolix.branotro.R;

import java.util.HashMap;

public class InAppWeb extends BaseFragmentActivity {


    public RelativeLayout myRelativeLayout;
    public String shareUrl;
    public String title = "";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.MyActivityTheme);
        setContentView(R.layout.webview);
        // Held as a final local so the anonymous WebViewClient below can reach this activity's
        // fields and start activities.
        final InAppWeb activity = this;
        findViewById(R.id.panelTop).setVisibility(View.GONE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Without this extra, title stays "", which makes onPageFinished use the page title
        // instead.
        if (getIntent().getStringExtra("title") != null) {
            title = getIntent().getStringExtra("title");
            getSupportActionBar().setTitle(title);
        }
        myRelativeLayout = (RelativeLayout) findViewById(R.id.myrelative_layout);

        // Loading overlay; onPageFinished hides it.
        myRelativeLayout.setVisibility(View.VISIBLE);
        // Appending "" turns a missing "shareurl" value into the text "null" rather than a null
        // reference, so the later contains() and trim() calls still work.
        shareUrl = (String) getIntent().getExtras().get("shareurl") + "";

        WebView webView = (WebView) findViewById(R.id.web_viewer);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        String userAgent = "Branotro/4.3.3 Android/"+Build.VERSION.RELEASE+" Device:"+ MyApplication.deviceName;
        webSettings.setUserAgentString(userAgent);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                activity.myRelativeLayout.setVisibility(View.GONE);
                // Only a blank title extra lets the page's own title replace the action bar title,
                // so a given title always wins.
                if (activity.title.trim().length() == 0)
                    getSupportActionBar().setTitle(view.getTitle());


            }


            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                // Appending "" keeps a null description from reaching the toast as null text.
                Toast.makeText(getApplicationContext(), description + "",
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                try {
                    // Finance and insurance pages open other main-frame links in an external browser
                    if ((activity.shareUrl.contains("financeCalculatorApp.php") || activity.shareUrl.contains("insuranceApp.php")) && !activity.shareUrl.equalsIgnoreCase(request.getUrl() + "") && request.isForMainFrame()) {
                        // The check skips the share URL itself, so the page's own load stays in
                        // the WebView. isForMainFrame limits this to navigations, not images or
                        // scripts. For example, with shareUrl ".../insuranceApp.php", a main-frame
                        // request to ".../terms" goes to the browser. Returning null lets the
                        // WebView handle the request itself as well.
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setData(Uri.parse(request.getUrl() + ""));
                        activity.startActivity(intent);
                        return null;
                    }

                } catch (Exception e) {
                    // Any failure here falls through to the default handling below.
                    e.printStackTrace();
                }

                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // On the two special pages every URL offered here goes to an external browser.
                // Returning true stops the WebView from loading it, with no exception for the
                // share URL.
                if (activity.shareUrl.contains("financeCalculatorApp.php") || activity.shareUrl.contains("insuranceApp.php")) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setData(Uri.parse(url));
                    activity.startActivity(intent);
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

        });
        // The map stays empty when Url.isEnabled is true, so the page loads with no extra headers.
        HashMap<String,String> headrs=new HashMap<>();
        if(!Url.isEnabled)
            headrs.put("Authorization", new BasicAuthorization().buildHeader());

        // Leading or trailing spaces in the extra are dropped before loading.
        webView.loadUrl(shareUrl.trim(),headrs);
    }


    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Up closes the web view instead of navigating to a parent screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
