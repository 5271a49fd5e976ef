/*
 * Clickable "show more" span that expands the pager's description. It raises the line limit to
 * 500, replaces the text with the whole HTML-rendered description as plain text, and makes it
 * selectable. It draws without underline, in the colorControlActivated color.
 */
package com.branotro.main;

import android.text.Html;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.garvolix.branotro.R;

class CarPager$23
  extends ClickableSpan
{
  public final CarPager pager;
  public final int maxLines;

  public CarPager$23(CarPager pager)
  {
    this.pager = pager;
    maxLines = 500;
  }
  
  @Override
  public final void onClick(View paramView)
  {
    pager.descriptionView.setMaxLines(maxLines);
    pager.descriptionView.setText("" + Html.fromHtml(pager.descriptionText));
    pager.descriptionView.setTextIsSelectable(true);
  }
  
  @Override
  public final void updateDrawState(TextPaint paramTextPaint)
  {
    super.updateDrawState(paramTextPaint);
    paramTextPaint.setUnderlineText(false);
    paramTextPaint.setColor(pager.getResources().getColor(R.color.colorControlActivated));
  }
}
