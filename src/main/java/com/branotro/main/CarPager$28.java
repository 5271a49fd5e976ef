/*
 * Click listener on a tag chip. It reads the tag id and name from the view's ctagid and ctagname
 * tags, then opens SearchResult listing ads with that tag. Offline it shows a short no-internet
 * toast and does nothing else.
 */
package com.branotro.main;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.branotro.util.InternetConnectionChangeReceiver;
import com.garvolix.branotro.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CarPager$28
  implements View.OnClickListener
{
  public final CarPager pager;

  public CarPager$28(CarPager pager)
  {
    this.pager = pager;
  }
  
  @Override
  public final void onClick(View paramView)
  {
    // The ctagid tag must hold a decimal integer; otherwise parseInt throws NumberFormatException
    // out of the handler. A null tag becomes the text "null" and fails the same way.
    int i = Integer.parseInt("" + paramView.getTag(R.id.ctagid));
    String tagName = "" + paramView.getTag(R.id.ctagname);
    pager.getActivity();
    if (!InternetConnectionChangeReceiver.isNetworkConnected())
    {
      Toast.makeText(pager.getActivity(), pager.hostActivity.getResources().getString(R.string.no_internet), 0).show();
      return;
    }
    JSONObject localJSONObject = new JSONObject();
    JSONArray tags = new JSONArray();
    tags.put(i);
    try
    {
      localJSONObject.put("tags", tags);
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
    Intent intent = new Intent();
    intent.setClass(pager.hostActivity, SearchResult.class);
    // The search body is JSON; for example, tag id 42 gives {"tags":[42]}.
    intent.putExtra("search_url", "" + localJSONObject);
    intent.putExtra("classname", "ResultsForTags");
    intent.putExtra("hdrtagname", tagName);
    intent.putExtra("removeFastLane", true);
    intent.putExtra("item_list_name", "Listaussivu");
    pager.hostActivity.startActivity(intent);
  }
}
