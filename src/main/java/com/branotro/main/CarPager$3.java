/*
 * Long-click listener on a phone text view. It sets skipPhoneClick on the pager, then copies the
 * number after "Puh. " to the clipboard when that number is not blank. Returning false leaves the
 * long press unconsumed.
 */
package com.branotro.main;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.view.View;
import android.widget.TextView;

class CarPager$3
  implements View.OnLongClickListener
{
  public final CarPager pager;

  public CarPager$3(CarPager pager)
  {
    this.pager = pager;
  }
  
  @Override
  public final boolean onLongClick(View paramView)
  {
    pager.skipPhoneClick = true;
    String text = ((TextView)paramView).getText().toString();
    // For example, "Puh. 040 123" gives "040 123". Without the marker, indexOf returns -1 and the
    // cut starts at index 4.
    String number = text.substring(text.indexOf("Puh. ") + 5, text.length()).trim();
    ClipboardManager clipboard = (ClipboardManager)pager.getActivity().getSystemService("clipboard");
    if ((number != null) && (number.trim().length() > 0)) {
      clipboard.setPrimaryClip(ClipData.newPlainText("copied_text", number));
    }
    return false;
  }
}
