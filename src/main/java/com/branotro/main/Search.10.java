package com.branotro.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import com.branotro.handler.Database;
import com.branotro.models.BeanPreviousSearch;
import com.branotro.util.AsyncRegIdToServer;
import com.branotro.util.BaseFragmentActivity;
import com.branotro.util.RestClient;
import com.branotro.util.Url;
import com.branotro.util.Utility;
import com.garvolix.branotro.R;
import com.rey.material.app.Dialog;
import com.rey.material.widget.Switch;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import org.json.JSONException;
import org.json.JSONObject;

// Search screen: search counter, app update check, previous-search list and numeric input filter.
public class Search extends BaseFragmentActivity implements View.OnClickListener {
    public TextView makeModelLabel;
    public TextView counterText;

    public JSONObject searchParams = new JSONObject();
    public JSONObject defaultValues = new JSONObject();
    public String pendingQuery;

    public TextView adTypeLabel;
    public TextView fuelTypeValue;
    public TextView captionView;
    public TextView infoLabel;
    public Switch switchView;
    public Switch coSeaterSwitch;
    public TextView emptyText;
    public TextView coolingType;
    public TextView countButton;
    public int pageCount;
    public ArrayList itemList;
    public String selectedValue;
    public boolean enabled;

    /**
     * Loads up to four saved searches into a dialog. The dialog is shown before the query runs,
     * and its progress bar is hidden once the rows arrive.
     */
    public class PreviousSearchTask extends AsyncTask<Void, Void, Object> {
        public final Context context;
        public final Database database;
        public Dialog dialog;
        public ListView listView;

        public PreviousSearchTask(Context context2) {
            this.context = context2;
            this.database = new Database(context2);
            // The database is opened on the calling thread, before doInBackground queries it.
            this.database.ensureDatabaseOpen();
        }

        @Override
        public final void onPreExecute() {
            super.onPreExecute();
            this.dialog = new Dialog(this.context, R.style.SimpleDialogLight);
            this.dialog.f(R.layout.layout_previous);
            this.dialog.b = -1;
            this.dialog.c = -2;
            this.listView = (ListView) this.dialog.findViewById(R.id.lvPrvSrch);
            this.dialog.findViewById(R.id.ivCancelps).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PreviousSearchTask.this.dialog.dismiss();
                }
            });
            this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
                    PreviousSearchTask.this.dialog.dismiss();
                    // Rows built by PrvSechAdapter always carry a Viewholder tag, and its bean is
                    // the row's current search.
                    if (view.getTag() != null) {
                        BeanPreviousSearch beanPreviousSearch = ((PrvSechAdapter.Viewholder) view.getTag()).bean;
                        if (beanPreviousSearch != null && beanPreviousSearch.query != null
                                && beanPreviousSearch.query.length() > 0) {
                            JSONObject params = null;
                            try {
                                params = new JSONObject(beanPreviousSearch.query);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // If the saved JSON fails to parse, the search falls back to
                            // defaultValues and the summary text is left unchanged.
                            if (params == null) {
                                Search.this.searchParams = Search.this.defaultValues;
                            } else {
                                Search.this.searchParams = params;
                                Search.this.emptyText.setText(Search.this.buildSearchSummary(params));
                            }
                            Search.this.openSearchList();
                        }
                    }
                }
            });
            this.dialog.show();
        }

        @Override
        public final Object doInBackground(Void... voids) {
            new ArrayList<>();
            ArrayList list = new ArrayList<>();
            // Latest four saved searches, newest first
            Cursor cursor = this.database.db.query("previoussearch", null, null, null, null, null, "_id DESC", "4");
            if (cursor != null) {
                // moveToFirst is false for an empty result, so no beans are created and the list
                // stays empty.
                if (cursor.moveToFirst() && cursor.getCount() > 0) {
                    do {
                        BeanPreviousSearch search = new BeanPreviousSearch();
                        search.query = cursor.getString(cursor.getColumnIndex("fullSrchjson"));
                        search.totalAds = cursor.getString(cursor.getColumnIndex("totSrchAds"));
                        search.label = cursor.getString(cursor.getColumnIndex("fulljsoncaption"));
                        list.add(search);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
            return list;
        }

        @Override
        public final void onPostExecute(Object obj) {
            super.onPostExecute((ArrayList) obj);
            ArrayList arrayList = (ArrayList) obj;
            // With no saved searches, the already visible dialog is closed and a toast is shown
            // instead.
            if (arrayList == null || arrayList.size() <= 0) {
                this.dialog.dismiss();
                Toast.makeText(this.context, "No Previous Search Data", Toast.LENGTH_SHORT).show();
                return;
            }
            // Unit 1 is dip, so these are 230dp and 150dp converted to pixels for this screen.
            float applyDimension = TypedValue.applyDimension(1, 230.0f, Search.this.getResources().getDisplayMetrics());
            float applyDimension2 = TypedValue.applyDimension(1, 150.0f, Search.this.getResources().getDisplayMetrics());
            PrvSechAdapter prvSechAdapter = new PrvSechAdapter();
            prvSechAdapter.inflater = LayoutInflater.from(this.context);
            prvSechAdapter.items = arrayList;
            this.listView.setAdapter(prvSechAdapter);
            this.dialog.findViewById(R.id.ll_progress_bar).setVisibility(View.GONE);
            WindowManager.LayoutParams attributes = this.dialog.getWindow().getAttributes();
            // -1 is MATCH_PARENT, so the dialog spans the full width.
            attributes.width = -1;
            // The window height is the larger of 230dp and 150dp per row. Four rows give 600dp;
            // one row gives 230dp, because 150dp would be below the floor.
            attributes.height = (int) (applyDimension < ((float) arrayList.size()) * applyDimension2 ? ((float) arrayList.size()) * applyDimension2 : applyDimension);
            this.dialog.getWindow().setAttributes(attributes);
        }
    }

    /**
     * Counts results for the current filters. The no-argument constructor shows no progress
     * dialog, sends searchParams and writes the count on countButton. The String constructor sends
     * the text as identificationList and routes by count: 0 shows a toast, 1 opens the single ad,
     * more than 1 opens SearchResult with the same request body.
     */
    public class searchCounter extends AsyncTask<String, String, String> {
        public final JSONObject requestBody = new JSONObject();

        public final boolean showProgress;
        public JSONObject response;
        public String errorMessage = "";
        public android.app.Dialog progressDialog;
        public String query = "";

        public searchCounter() {
            this.showProgress = false;
        }

        public searchCounter(String str) {
            this.query = str;
            this.showProgress = true;
            try {
                this.requestBody.put("identificationList", str);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public final void onPreExecute() {
            super.onPreExecute();
            if (this.showProgress) {
                this.progressDialog = new android.app.Dialog(Search.this, com.rey.material.R.style.Material_App);
                this.progressDialog.setContentView(R.layout.transloading);
                this.progressDialog.getWindow().setBackgroundDrawableResource(17170445);
                this.progressDialog.setCancelable(true);
                this.progressDialog.show();
            }
            // An empty or blank query means a count for the current searchParams, not a lookup by
            // identification.
            if (this.query.trim().length() == 0) {
                Search.this.isSimpleForSaleSearch();
            }
        }

        @Override
        public final String doInBackground(String... strArr) {
            try {
                if (this.query.trim().length() == 0) {
                    this.response = fetchSearchResults(Search.this, Search.this.searchParams);
                } else {
                    this.response = fetchSearchResults(Search.this, this.requestBody);
                }
                if (this.response.has("total")) {
                    // pageCount is a field on the activity and changes only when "total" is
                    // present. Otherwise it keeps the last count.
                    Search.this.pageCount = this.response.getInt("total");
                    this.errorMessage = "";
                } else if (this.response.has("result")) {
                    // error_messages may be a plain string or an object. For an object,
                    // error_description wins, then the first key's value. An empty object leaves
                    // the toString() text "{}", which still counts as an error.
                    if (!(this.response.getJSONObject("result").get("error_messages") instanceof JSONObject)) {
                        this.errorMessage = this.response.getJSONObject("result").getString("error_messages");
                    } else if (this.response.getJSONObject("result").getJSONObject("error_messages").has("error_description")) {
                        this.errorMessage = this.response.getJSONObject("result").getJSONObject("error_messages").getString("error_description");
                    } else {
                        this.errorMessage = this.response.getJSONObject("result").getJSONObject("error_messages").toString();
                        JSONObject jSONObject = this.response.getJSONObject("result").getJSONObject("error_messages");
                        Iterator<String> keys = jSONObject.keys();
                        while (true) {
                            if (!keys.hasNext()) {
                                break;
                            }
                            String next = keys.next();
                            try {
                                Object obj = jSONObject.get(next);
                                this.errorMessage = "" + obj;
                                break;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else if (this.response.has("error") && this.response.getString("error").equalsIgnoreCase("invalid_token")) {
                    // An invalid_token reply clears the stored access token before the error is
                    // shown.
                    Utility.saveAccessToken("");
                    this.errorMessage = this.response.optString("error_description", "");
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            return null;
        }

        @Override
        public final void onPostExecute(String str) {
            super.onPostExecute(str);
            if (this.errorMessage.trim().length() > 0) {
                Utility.showJsonError(this.response, Search.this);
                Toast.makeText(Search.this, "" + this.errorMessage, Toast.LENGTH_LONG).show();
            } else {
                if (this.query.trim().length() == 0) {
                    TextView countView = Search.this.countButton;
                    countView.setText(" (" + Search.this.pageCount + ")");
                } else {
                    if (Search.this.pageCount == 0) {
                        Toast.makeText(Search.this.getApplicationContext(), Search.this.getResources().getString(R.string.nodatafound), Toast.LENGTH_LONG).show();
                    } else if (Search.this.pageCount == 1) {
                        Search.this.openSingleAd(this.query);
                    }
                    if (Search.this.pageCount > 1) {
                        Intent intent = new Intent();
                        intent.setClass(Search.this, SearchResult.class);
                        intent.putExtra("search_url", "" + this.requestBody);
                        intent.putExtra("tempAgntName", "");
                        intent.putExtra("classname", "Search");
                        intent.putExtra("item_list_name", "Listaussivu");
                        Search.this.startActivity(intent);
                    }
                }
            }
            // The pending query is sent once, after the count finishes, and is then reset to "" so
            // later counts do not resend it.
            if (Search.this.pendingQuery != null && Search.this.pendingQuery.length() > 0) {
                new AsyncRegIdToServer().execute(new String[]{Search.this.pendingQuery});
                Search.this.pendingQuery = "";
            }
            // progressDialog is null when showProgress is false.
            android.app.Dialog dialog2 = this.progressDialog;
            if (dialog2 != null) {
                dialog2.dismiss();
            }
        }
    }


    /**
     * Adapter for the previous-search rows. The holder is reused across recycled views, so bean is
     * reassigned on every bind to keep clicks matched to the visible row.
     */
    public class PrvSechAdapter extends BaseAdapter {
        public LayoutInflater inflater;
        public Viewholder holder;
        public ArrayList items;

        public class Viewholder {
            public BeanPreviousSearch bean;
            public TextView selectionText;
        }

        @Override
        public final Object getItem(int i) {
            return this.items.get(i);
        }

        @Override
        public final int getCount() {
            return this.items.size();
        }

        @Override
        public final long getItemId(int i) {
            return (long) i;
        }

        @Override
        public final View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = this.inflater.inflate(R.layout.prvsearch_row, null);
                this.holder = new Viewholder();
                this.holder.selectionText = (TextView) view.findViewById(R.id.savedsearch_selection);
                view.setTag(this.holder);
            } else {
                this.holder = (Viewholder) view.getTag();
            }
            this.holder.selectionText.setText(((BeanPreviousSearch) this.items.get(i)).label);
            this.holder.bean = (BeanPreviousSearch) this.items.get(i);
            return view;
        }
    }

    /**
     * InputFilter that only lets an edit through when the whole resulting text parses to an int
     * within the bounds.
     */
    public class InputFilterMinMax implements InputFilter {
        public final int min;
        public final int max;

        public InputFilterMinMax(String str, String str2) {
            // Both bounds must be decimal int strings, or the constructor throws
            // NumberFormatException.
            this.min = Integer.parseInt(str);
            this.max = Integer.parseInt(str2);
        }

        @Override
        public final CharSequence filter(CharSequence charSequence, int i, int i2, Spanned spanned, int i3, int i4) {
            boolean z = false;
            try {
                // The existing text and the inserted text are joined and parsed as one number.
                // Returning null keeps the edit; returning "" drops it. With min 0 and max 100,
                // typing "0" after "5" gives 50 and is kept, while "00" gives 500 and is dropped.
                int parseInt = Integer.parseInt(spanned.toString() + charSequence.toString());
                // The bounds may be passed in either order. When min equals max, only that exact
                // value passes.
                if (this.max > this.min) {
                    if (parseInt >= this.min && parseInt <= this.max) {
                        z = true;
                    }
                } else if (parseInt >= this.max && parseInt <= this.min) {
                    z = true;
                }
                return z ? null : "";
            } catch (NumberFormatException unused) {
                return "";
            }
        }
    }
    /**
     * Asks the server for update info for this app version and device SDK. Depending on forced,
     * duration and minimumOsVersion, it either shows the update dialog or postpones the next
     * check.
     */
    public class AppUpdateCheck extends AsyncTask<String, Void, JSONObject> {
        public RestClient client;
        public final boolean forced;

        public AppUpdateCheck(boolean z) {
            this.forced = z;
        }

        @Override
        public final void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public final JSONObject doInBackground(String... strArr) {
            String str = "" + Build.VERSION.SDK_INT;
            try {
                StringBuilder sb = new StringBuilder();
                sb.append(Url.restBikeUrl);
                sb.append("app-versions");
                sb.append("?os=android");
                sb.append("&");
                sb.append("version");
                // The two appends produce "version=432", the same key read back from the "android"
                // object below.
                sb.append("=43");
                sb.append("2");
                sb.append("&");
                sb.append("systemVersion=" + str);
                String sb2 = sb.toString();
                this.client = new RestClient(sb2);
                this.client.getGeneral(sb2);
                String str2 = this.client.responseBody;
                // Bodies that do not start with "{" are not parsed, so the task returns null and
                // no dialog is shown.
                if (str2 != null && str2.startsWith("{")) {
                    JSONObject jSONObject = new JSONObject(str2);
                    if (jSONObject.has("android")) {
                        JSONObject jSONObject2 = jSONObject.getJSONObject("android");
                        if (jSONObject2.has("432")) {
                            try {
                                return jSONObject2.getJSONObject("432");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            return null;
        }

        @Override
        public final void onPostExecute(JSONObject jSONObject) {
            super.onPostExecute(jSONObject);
            // A 410 status shows the server's error body, whether or not update data was found.
            if (this.client.responseCode == 410) {
                try {
                    Utility.showJsonError(new JSONObject(this.client.responseBody), Search.this);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (jSONObject != null) {
                try {
                    String optString = jSONObject.optString("title", "Uusi versio saatavilla");
                    String optString2 = jSONObject.optString("message", "Ole hyv\u00e4 ja p\u00e4ivit\u00e4 applikaatio paremman suorituskyvyn saamiseksi");
                    String optString3 = jSONObject.optString("priority", "low");
                    String optString4 = jSONObject.optString("duration", "1");
                    // Fallback values apply when the server omits a field. minimumOsVersion
                    // defaults to API level 15.
                    int optInt = jSONObject.optInt("minimumOsVersion", 15);
                    // Operator precedence makes this (not forced and duration other than "0") or
                    // device SDK below minimumOsVersion. Example: forced false with duration "1"
                    // postpones; forced true on a device at or above the minimum shows the dialog.
                    if (!this.forced && !"0".equalsIgnoreCase(optString4) || optInt > Build.VERSION.SDK_INT) {
                        // Postpone the next update check by one day
                        long time = new Date().getTime() + 86400000L;
                        Context appContext = MyApplication.appContext;
                        Typeface typeface = Utility.typeface;
                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(MyApplication.appContext)
                                .edit();
                        editor.putLong("prefCheckAppUpdtTime", time);
                        editor.commit();
                        new Date(time).toString();
                    } else {
                        Search.showUpdateDialog(Search.this, optString, optString2, optString3, optString4);
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
    }



}
