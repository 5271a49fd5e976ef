/*
 * Runnable that shortens a long description to 10 lines and ends it with a "show more" link that
 * carries the given span. It does nothing when the view is null or has at most 10 lines. Any
 * failure while shortening is printed, and the text is left as it was.
 */
package com.branotro.main;

import android.text.Html;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.garvolix.branotro.R;

class CarPager$24
  implements Runnable
{
  public final CarPager pager;
  public final int maxLines;
  public final String separator;
  public final ClickableSpan span;

  public CarPager$24(CarPager pager, ClickableSpan span)
  {
    this.pager = pager;
    maxLines = 10;
    separator = " ";
    this.span = span;
  }
  
  @Override
  public final void run()
  {
    int lineCount;
    try
    {
      TextView descriptionView = pager.descriptionView;
      if (descriptionView == null) {
        return;
      }
      lineCount = descriptionView.getLineCount();
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return;
    }
    if (lineCount <= maxLines) {
      return;
    }
    // cut the description after the last visible line and append a clickable "show more" link
    try
    {
      Layout layout = pager.descriptionView.getLayout();
      // Character offset where the tenth line (index 9) stops being visible.
      int lineVisibleEnd = layout.getLineVisibleEnd(maxLines - 1);
      String showMore = pager.hostActivity.getString(R.string.lblShowMore);
      String suffix = separator + showMore;
      Spanned spanned = Html.fromHtml(pager.descriptionText.substring(0, lineVisibleEnd - suffix.length()) + suffix);
      SpannableString spannable = new SpannableString(spanned);
      int start = spanned.toString().indexOf(showMore);
      // 18 is Spanned.SPAN_INCLUSIVE_INCLUSIVE.
      spannable.setSpan(span, start, showMore.length() + start, 18);
      pager.descriptionView.setText(spannable, TextView.BufferType.SPANNABLE);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
}
