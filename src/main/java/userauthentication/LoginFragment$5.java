/*
 * Makes the tail of the dealer-contact text a tappable link. A tap opens a fixed contact page with
 * a VIEW intent. If no activity can handle that intent, the page opens in InAppWeb, with the
 * address passed in the "shareurl" extra. The link is drawn in colorControlActivated without an
 * underline.
 */
package userauthentication;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.branotro.main.InAppWeb;
import com.garvolix.branotro.R;

class LoginFragment$5 extends ClickableSpan {
	public final LoginFragment fragment;
	
	public LoginFragment$5(final LoginFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public final void onClick(final View widget) {
		final Context mContext = this.fragment.getActivity();
		try {
			final Intent in = new Intent("android.intent.action.VIEW");
			in.setData(Uri.parse("https://dealer-contact.example/ota-yhteytta/"));
			mContext.startActivity(in);
		}
		catch (ActivityNotFoundException e) {
			// no browser available, open the page in the in-app web view
			final Intent intent = new Intent();
			intent.setClass(this.fragment.getActivity(), InAppWeb.class);
			intent.putExtra("shareurl", "https://dealer-contact.example/ota-yhteytta/");
			mContext.startActivity(intent);
		}
		catch (Exception e2) {
			e2.printStackTrace();
		}
	}
	
	@Override
	public final void updateDrawState(final TextPaint ds) {
		super.updateDrawState(ds);
		// Runs after the superclass styling, so the underline and link colour it applied are
		// replaced here.
		ds.setUnderlineText(false);
		ds.setColor(this.fragment.getResources().getColor(R.color.colorControlActivated));
	}
}
