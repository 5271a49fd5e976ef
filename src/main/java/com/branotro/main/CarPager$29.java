/*
 * Runnable, started on its own thread by CarPager$14, that saves the showFavoriteListToDealer
 * setting. It sends a JSON PUT to the REST path built from the signed-in user's id. Any failure is
 * printed and otherwise ignored, so the caller never learns the outcome.
 */
package com.branotro.main;

import android.app.Activity;

import com.branotro.util.RestClient;
import com.branotro.util.Url;
import com.branotro.util.Utility;

import org.json.JSONObject;

class CarPager$29
  implements Runnable
{
  public final Boolean showFavorites;

  public CarPager$29(Activity paramActivity, Boolean showFavorites)
  {
    this.showFavorites = showFavorites;
  }
  
  @Override
  public final void run()
  {
    try
    {
      JSONObject localJSONObject = new JSONObject();
      JSONObject settings = new JSONObject();
      settings.put("showFavoriteListToDealer", showFavorites);
      // Body example: {"Branotro":{"showFavoriteListToDealer":true}}.
      localJSONObject.put("Branotro", settings);
      new JSONObject();
      String url = Url.restUserPathUrl + Utility.getUserId();
      new RestClient(url).putJson(url, localJSONObject);
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
  }
}
