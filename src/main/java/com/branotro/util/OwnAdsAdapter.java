/*
 * Backs a list of the user's own ads. Each row shows the ad's make, model, year, price and image,
 * and for ads with status forsale it also shows view statistics with a page-view graph, plus
 * action buttons chosen from the ad's display status. getView binds a new or recycled row through
 * the viewholder, starts a one-time background statistics fetch per ad, and refreshes the list
 * when that fetch returns; it then wires every button through bindClickListeners. Button taps
 * start AsyncActionOnMyAd to send a status change or delete, or GetAdInfoFromServer to load an ad
 * for the edit screen. On success AsyncActionOnMyAd calls removeAd on the TabOneFragment with the
 * ad's rank, and it may show a dialog built by the static helpers, which keep that dialog in the
 * shared dialog field.
 */
package com.branotro.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.GridLabelRenderer;
import com.jjoe64.graphview.LabelFormatter;
import com.jjoe64.graphview.Viewport;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.LineGraphSeries;
import com.branotro.main.AdNewPostActivity;
import com.branotro.main.AdShowActivity;
import com.branotro.main.Mainpromo;
import com.branotro.main.MyApplication;
import com.branotro.main.TabOneFragment;
import com.branotro.models.BikeObjBean;
import com.branotro.models.MarkAdInfo;
import com.garvolix.branotro.R;
import com.rey.material.app.Dialog;
import com.rey.material.app.SimpleDialog;
import com.rey.material.widget.Button;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter state is shared across rows: adType, listingType and adStatus steer which buttons and
 * graph appear, while holder and dialog are overwritten by each bind and by each dialog.
 */
public class OwnAdsAdapter extends BaseAdapter {
	public final Activity activity;
	public final LayoutInflater inflater;
	/**
	 * Holds BikeObjBean items; getView casts each entry, so any other element type throws
	 * ClassCastException.
	 */
	public final List ads;
	/**
	 * Sent as the backPage extra by the view button; the graph code in getView uses its own local
	 * of the same name instead.
	 */
	public int lastPosition;
	public final static int defaultValue = 0;
	/**
	 * Reassigned on every getView call to the row being bound, so it refers to the most recently
	 * bound row, not to a fixed one.
	 */
	public viewholder holder;
	/**
	 * Last dialog built by showMarkSuccessDialog or showMarkSaleDialog; their button listeners
	 * dismiss whatever this field holds at click time.
	 */
	public Dialog dialog;
	public final TabOneFragment tabFragment;
	/**
	 * Both start empty. adType "D" switches getView to the alternate button set and hides the
	 * trends button. A non-blank listingType enables the adStatus override of displayStatus, and
	 * listingType forsale is required for the graph.
	 */
	public String adType = "", listingType = "";
	// codes of the actions that can be run on an own ad
	public final int requestDelete = 335, requestMarkSold = 725, requestRemoveSale = 768, requestRenew = 465, requestActivate = 637, requestPromote = 537, requestHighlight = 583;
	/**
	 * Compared with the ownad_* string resources in getView to override an ad's displayStatus;
	 * e.g. the hold label turns it into expired, or into onhold when adType is "D".
	 */
	public String adStatus = "";
	public String searchText = "";
	public JSONObject pendingJson;

	/**
	 * Keeps the passed list by reference, so changes made to it show up in the rows after the next
	 * notifyDataSetChanged.
	 */
	public OwnAdsAdapter(FragmentActivity activity, ArrayList listaBikes, TabOneFragment tabFragment){
		Typeface typeface = Utility.fontTypeface;
		this.activity = activity;
		this.tabFragment= tabFragment;
		inflater = LayoutInflater.from(activity);
        this.ads = listaBikes;
	}

	/**
	 * Caches a row's child views so a recycled row, found again through its tag, skips the
	 * findViewById lookups; position records the row it was last bound to.
	 */
	public class viewholder{
		public TextView make,model,year,price,
		priceStatus, adTypeName, newUpdateLogo, engineSize,boatId,
		hitCount, visitorsCount, favoriteCount, contactRequestCount, searchAgentCount;
		public ImageView carImage, expandArrow, questionImage;
		public ProgressBar progressBar; public LinearLayout visiblePart, extPart, statsSection; public Button deleteAdButton, editButton,
		markNotForRentButton, markForRentButton, markSaleButton, markSoldButton, markHoldButton,
		notForSaleButton, activateAdButton, promoteButton, viewButton;
		public GraphView graph;
		public int position;
		public Button trendsButton;
	}

	@Override
	public final int getCount() {
		return ads.size();
	}

	@Override
	public final Object getItem(int position) {
		return ads.get(position);
	}

	@Override
	public final long getItemId(int position) {
		// The position doubles as the id, so ids are not stable when items are added or removed.
		return position;
	}

	/**
	 * Binds one ad row in five steps: text and image fields (only when the last page URL names
	 * OwnAdActivity), statistics and graph for forsale ads, the displayStatus override from
	 * adStatus, the button set for that status, and then the click listeners. It also writes rank
	 * and displayStatus back into the BikeObjBean, and the tasks started from the buttons read
	 * those fields later.
	 */
	@Override
	public final View getView(int position, View convertView, ViewGroup parent){
		View vi=convertView;

		BikeObjBean bikeObjBean =	(BikeObjBean) this.ads.get(position);

		JSONObject stats = null;

		// A null convertView means there is no row to recycle: inflate one, look up each child
		// once and store the holder as the tag; otherwise reuse the tag's holder.
		if(convertView==null){
			vi =  inflater.inflate(R.layout.ownad_row, null);
			holder=new viewholder();
			RelativeLayout fullLayout = (RelativeLayout)vi.findViewById(R.id.full_layout);
			holder.make=(TextView)vi.findViewById(R.id.make);
			holder.make.setTypeface(Utility.fontTypeface, (int) Typeface.BOLD);
			holder.model=(TextView)vi.findViewById(R.id.model);
			holder.model.setTypeface(Utility.fontTypeface, (int) Typeface.BOLD);
			holder.year=(TextView)vi.findViewById(R.id.year);
			holder.year.setTypeface(Utility.fontTypeface);
			holder.price=(TextView)vi.findViewById(R.id.price);
			holder.price.setTypeface(Utility.fontTypeface, (int) Typeface.BOLD);
			holder.carImage=(ImageView)vi.findViewById(R.id.carimage_small);
			holder.progressBar = (ProgressBar)vi.findViewById(R.id.progressbar);
			ImageButton favouriteStar = (ImageButton)vi.findViewById(R.id.favouritestar);
			holder.priceStatus=(TextView)vi.findViewById(R.id.price_status);
			holder.priceStatus.setTypeface(Utility.fontTypeface);
			holder.adTypeName =(TextView)vi.findViewById(R.id.adtypenametxt);
			holder.adTypeName.setTypeface(Utility.fontTypeface);
			holder.newUpdateLogo =(TextView)vi.findViewById(R.id.new_update_logo);
			holder.newUpdateLogo.setTypeface(Utility.fontTypeface, (int) Typeface.BOLD);
			holder.engineSize=(TextView)vi.findViewById(R.id.engine_size);
			holder.boatId=(TextView)vi.findViewById(R.id.boatID);
			holder.visiblePart = (LinearLayout)vi.findViewById(R.id.llvisiblepart);
			holder.extPart = (LinearLayout)vi.findViewById(R.id.llextpart);
			holder.expandArrow = (ImageView)vi.findViewById(R.id.imgownAdExp);

			holder.hitCount = (TextView) vi.findViewById(R.id.tvHitCnt);
			holder.visitorsCount = (TextView) vi.findViewById(R.id.tvVisitosTotalCount);
			holder.favoriteCount = (TextView) vi.findViewById(R.id.tvMarkAsFavoriteCount);
			holder.contactRequestCount = (TextView) vi.findViewById(R.id.tvContactRequestTotalCount);
			holder.searchAgentCount = (TextView) vi.findViewById(R.id.tvSearchAgentMailCount);

			holder.graph = (GraphView) vi.findViewById(R.id.graph);

			holder.promoteButton = (Button)vi.findViewById(R.id.btn_promote);
			holder.viewButton = (Button)vi.findViewById(R.id.btn_view);
			holder.editButton = (Button)vi.findViewById(R.id.btn_edit);
			holder.markSoldButton = (Button)vi.findViewById(R.id.btn_mark_sold);
			holder.markHoldButton = (Button)vi.findViewById(R.id.btn_mark_hold);
			holder.markNotForRentButton = (Button)vi.findViewById(R.id.btn_mark_notforrent);
			holder.deleteAdButton = (Button)vi.findViewById(R.id.btn_delAd);
			holder.markForRentButton = (Button)vi.findViewById(R.id.btn_mark_forrent);
			holder.markSaleButton = (Button)vi.findViewById(R.id.btn_mark_sale);
			holder.notForSaleButton = (Button)vi.findViewById(R.id.btn_notforsale);
			holder.activateAdButton = (Button)vi.findViewById(R.id.btn_activateAd);
			holder.questionImage =  (ImageView)vi.findViewById(R.id.imgquestpdg);
			holder.statsSection = (LinearLayout)vi.findViewById(R.id.llSectionViewStatics);
			holder.trendsButton = (Button) vi.findViewById(R.id.btn_dothetrands);
			vi.setTag(holder);
		}else{

			holder=(viewholder)vi.getTag();
		}
		// rank is set to the list position and later travels in MarkAdInfo to removeAd.
		// displayStatus restarts from adType on every bind, so an override from an earlier bind
		// does not carry over.
		holder.position = position;
		bikeObjBean.rank = position;
		bikeObjBean.displayStatus = bikeObjBean.adType;
		// The row's texts and image are bound only when the last page URL contains OwnAdActivity.
		boolean isOwnAd = Utility.lastPageUrl.contains("OwnAdActivity");
		if(isOwnAd){
			holder.adTypeName.setVisibility(View.VISIBLE);
			// forsale shows no type badge; forrent and purchase show their label padded with a
			// space on each side.
			if(bikeObjBean.adType.equalsIgnoreCase("forsale")){
				holder.adTypeName.setVisibility(View.GONE);
			}else if(bikeObjBean.adType.equalsIgnoreCase("forrent")){
				holder.adTypeName.setVisibility(View.VISIBLE);
				holder.adTypeName.setText(" "+activity.getString(R.string.adtype_rent)+" ");
			}else if(bikeObjBean.adType.equalsIgnoreCase("purchase")){
				holder.adTypeName.setVisibility(View.VISIBLE);
				holder.adTypeName.setText(" "+activity.getString(R.string.adtype_purchase)+" ");
			}

			holder.newUpdateLogo.setVisibility(View.GONE);

			holder.make.setVisibility(View.VISIBLE);
			// An empty make hides the view; a non-empty one is rendered as HTML, so any markup in
			// it is interpreted. equalsIgnoreCase on a null field throws, so make, model,
			// engineSize and year must be non-null.
			if(!bikeObjBean.make.equalsIgnoreCase("")){
				holder.make.setVisibility(View.VISIBLE);
				holder.make.setText(Html.fromHtml(bikeObjBean.make));
			}else{
				holder.make.setVisibility(View.GONE);
			}

			holder.model.setVisibility(View.VISIBLE);
			if(!bikeObjBean.model.equalsIgnoreCase("")){
				holder.model.setVisibility(View.VISIBLE);
				holder.model.setText(Html.fromHtml(bikeObjBean.model));
			}else{
				holder.model.setVisibility(View.GONE);
			}

			holder.engineSize.setVisibility(View.VISIBLE);
			if(!bikeObjBean.engineSize.equalsIgnoreCase("")){
				holder.engineSize.setVisibility(View.VISIBLE);
				holder.engineSize.setText( Html.fromHtml (bikeObjBean.engineSize));
			}else{
				holder.engineSize.setVisibility(View.GONE);
			}

			holder.year.setVisibility(View.VISIBLE);
			if(!bikeObjBean.year.equalsIgnoreCase("")){
				holder.year.setVisibility(View.VISIBLE);
				// The year is shown followed by a comma, e.g. "2015, ".
				holder.year.setText(bikeObjBean.year);
				holder.year.append(", ");
			}else{
				holder.year.setVisibility(View.GONE);
			}

			holder.price.setVisibility(View.VISIBLE);
			// The price shows when it is non-blank and not "0". For example, "0" on a forsale ad
			// with hasPrice false shows the lblnoshpcost text, and any other empty or zero price
			// clears the field. trim() requires price to be non-null.
			if(bikeObjBean.price.trim().length() > 0 && (!bikeObjBean.price.equalsIgnoreCase("0"))){

				holder.price.setVisibility(View.VISIBLE);
				holder.price.setText(Html.fromHtml(bikeObjBean.price));

			}else if(bikeObjBean.adType.equalsIgnoreCase("forsale") && (bikeObjBean.hasPrice == false) ){

				holder.price.setText(activity.getResources().getString(R.string.lblnoshpcost));
			}else{

				holder.price.setText("");
			}

			// The bean's expanded flag sets the initial state. The visiblePart click listener
			// changes only the views, so a rebind shows the bean's value again.
			if(bikeObjBean.expanded){

				holder.extPart.setVisibility(View.VISIBLE);
				holder.expandArrow.setImageResource(R.drawable.up_arrow);
			}else{

				holder.extPart.setVisibility(View.GONE);
				holder.expandArrow.setImageResource(R.drawable.down_arrow);
			}

			holder.priceStatus.setVisibility(View.VISIBLE);
			if(!bikeObjBean.priceStatus.equals("")){
				holder.priceStatus.setVisibility(View.VISIBLE);
				holder.priceStatus.setText(bikeObjBean.priceStatus);
			}else{
				holder.priceStatus.setVisibility(View.GONE);
			}
			holder.boatId.setVisibility(View.VISIBLE);
			// id must be non-null; it is shown as "ID " followed by the id.
			if(!bikeObjBean.id.equals("")){
				holder.boatId.setVisibility(View.VISIBLE);
				holder.boatId.setText("ID "+bikeObjBean.id);
			}else{
				holder.boatId.setVisibility(View.GONE);
			}

			// Without an image URL, the placeholder shows and the spinner hides at once. Otherwise
			// Glide loads into the image, and the listener hides the spinner on both success and
			// failure. Returning false lets Glide go on to set the image or the error placeholder.
			if (bikeObjBean.imageUrl == null || bikeObjBean.imageUrl.length() == 0) {

				holder.carImage.setImageResource(R.drawable.place_holder);
				holder.progressBar.setVisibility(View.GONE);
			} else {

				RequestOptions options = new RequestOptions();

				options.error(R.drawable.place_holder);
				Glide.with(activity)
						.load(bikeObjBean.imageUrl)
						.listener(new RequestListener<Drawable>() {
							@Override
							public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
								holder.progressBar.setVisibility(View.GONE);
								return false;
							}
							@Override
							public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
								holder.progressBar.setVisibility(View.GONE);
								return false;
							}
						})
						.apply(options)
						.into(holder.carImage);
			}
		}
		// Statistics are handled only for ads whose status is forsale; all other rows hide the
		// section.
		if(bikeObjBean.status.equalsIgnoreCase("forsale")){
			try {
				// Null or empty statistics text becomes "{}", so stats parses to an empty object
				// and the section stays hidden until the fetch fills statisticsJson.
				if(bikeObjBean.statisticsJson == null || bikeObjBean.statisticsJson.isEmpty()){
					bikeObjBean.statisticsJson = "" + new JSONObject();
				} stats = new JSONObject(bikeObjBean.statisticsJson);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// statistics are fetched once per ad, the list is refreshed when they arrive
			if(!bikeObjBean.statisticsRequested){
				bikeObjBean.statisticsRequested = true;
				MakeApicallForStatistics task = new MakeApicallForStatistics(bikeObjBean);
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}

			viewholder viewHolder = holder;
			JSONObject data = stats;
			try{
				// Until data arrives, stats is {} and the section is hidden. The keys
				// totalPageViews, favorites, contactRequests, searchAgentMatches and pageViews
				// must all be present; a missing one throws into the catch below and skips the
				// rest of this block.
				if(data.length() > 0){
					viewHolder.statsSection.setVisibility(View.VISIBLE);

					int totalPageViews = data.getInt("totalPageViews");
					viewHolder.visitorsCount.setText("" + totalPageViews);
					viewHolder.favoriteCount.setText(data.getString("favorites"));
					viewHolder.contactRequestCount.setText(data.getString("contactRequests"));
					viewHolder.searchAgentCount.setText(data.getString("searchAgentMatches"));

					JSONArray graphPoints = new JSONArray();
					graphPoints = data.getJSONArray("pageViews");
					viewHolder.hitCount.setVisibility(View.VISIBLE);
					// The hit-count text shows only for a positive total.
					if(totalPageViews > 0){
						viewHolder.hitCount.setVisibility(View.VISIBLE);
						viewHolder.hitCount.setText(activity.getString(R.string.ttlhitcnt)+" "+totalPageViews);
					}else{
						viewHolder.hitCount.setVisibility(View.GONE);
					}

					// countTmpY tracks the highest pageView and becomes the Y maximum. Starting it
					// at 1 keeps the axis taller than zero when every value is 0.
					int countTmpY = 1;
					int lastPosition = 1;

					// The graph is drawn only for the forsale listing type with a non-empty
					// pageViews array; otherwise any old series is removed and the graph is
					// hidden.
					if(graphPoints.length()> 0 && listingType.trim().equalsIgnoreCase("forsale")){

						// One extra slot holds an origin point at (0,0). E.g. pageViews 3, 7, 5
						// gives the points (0,0), (1,3), (2,7) and (3,5), an X range of 0 to 3 and
						// a Y range of 0 to 7.
						DataPoint[] point = new DataPoint[graphPoints.length() + 1];
						point[0] = new DataPoint(0, 0);

						for (int i = 0; i < graphPoints.length(); i++) {
							try {

								int pageview = graphPoints.getJSONObject(i).getInt("pageView");
								if (countTmpY < pageview)
									countTmpY = pageview;

								point[i + 1] = new DataPoint(i + 1, pageview);
								lastPosition = i + 1;
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						LineGraphSeries<DataPoint> series = new LineGraphSeries<DataPoint>(point);

						viewHolder.graph.setVisibility(View.VISIBLE);

						viewHolder.graph.getViewport().setXAxisBoundsManual(true);
						viewHolder.graph.getViewport().setMinX(0);
						viewHolder.graph.getViewport().setMaxX(lastPosition);

						viewHolder.graph.getGridLabelRenderer().setGridStyle(GridLabelRenderer.GridStyle.NONE);
						viewHolder.graph.getViewport().setYAxisBoundsManual(true);
						viewHolder.graph.getViewport().setMinY(0);
						viewHolder.graph.getViewport().setMaxY(countTmpY);
						viewHolder.graph.getGridLabelRenderer().setHorizontalLabelsVisible(false);
						series.setDrawBackground(true);
						series.setBackgroundColor(Color.parseColor("#c9c9ce"));
						Paint p = new Paint();
						p.setStyle(Paint.Style.FILL);
						series.setCustomPaint(p);
						// Old series are removed first because a recycled row may still carry
						// another ad's graph.
						viewHolder.graph.removeAllSeries();
						viewHolder.graph.addSeries(series);
						viewHolder.graph.setBackgroundColor(activity.getResources().getColor(R.color.white));
						// X labels are blanked, and Y labels are cast to whole counts, so 6.8
						// shows as 6.
						viewHolder.graph.getGridLabelRenderer().setLabelFormatter(new LabelFormatter() {
							@Override
							public void setViewport(Viewport viewport) {

							}

							@Override
							public String formatLabel(double value, boolean isValueX) {
								if (isValueX) {
									return "";
								} else {
									return String.valueOf((int) value);
								}
							}
						});
					} else{
						viewHolder.graph.removeAllSeries();
						viewHolder.graph.setVisibility(View.GONE);
					}
				}else{
					viewHolder.statsSection.setVisibility(View.GONE);
				}
			}catch (Exception e){e.printStackTrace();}
		}else{
			holder.statsSection.setVisibility(View.GONE);
		}

		// The question icon is always hidden, and promote and edit are made visible for forsale
		// status.
		holder.questionImage.setVisibility(View.GONE);
		if(bikeObjBean.status.equalsIgnoreCase("forsale")){

			holder.promoteButton.setVisibility(View.VISIBLE);
			holder.editButton.setVisibility(View.VISIBLE);
		}

		// The trends button text changes only when both adType and status are forsale. The same
		// test in its click listener decides between opening the editor and offering to mark the
		// ad sold.
		if("forsale".equalsIgnoreCase(bikeObjBean.adType) && "forsale".equalsIgnoreCase(bikeObjBean.status)){

			holder.trendsButton.setText(activity.getResources().getString(R.string.lbl_makesalesnote));
		}

		if("D".equalsIgnoreCase(adType)){
			holder.trendsButton.setVisibility(View.GONE);
		}else{

			holder.trendsButton.setVisibility(View.VISIBLE);
		}


		// adStatus overrides displayStatus only when listingType is non-blank; e.g. a sold or
		// recent-sold label gives sold, and an expired label gives expired. Each comparison reads
		// the current string resources, so it follows the app's locale.
		if(listingType.trim().length() != 0){
			if(adStatus.equalsIgnoreCase(activity.getString(R.string.ownad_hold))){
				if(adType.equalsIgnoreCase("D")){
					bikeObjBean.displayStatus = "onhold";
				}else{

					bikeObjBean.displayStatus = "expired";
				}
			}else if(adStatus.equalsIgnoreCase(activity.getString(R.string.ownad_sold)) || adStatus.equalsIgnoreCase(activity.getString(R.string.ownaddealer_sold))){

				bikeObjBean.displayStatus = "sold";

			}else if(adStatus.equalsIgnoreCase(activity.getString(R.string.ownad_expired)) || adStatus.equalsIgnoreCase(activity.getString(R.string.ownaddealer_expired))){

				bikeObjBean.displayStatus = "expired";

			}else if(adStatus.equalsIgnoreCase(activity.getString(R.string.ownad_recentsold))){

				bikeObjBean.displayStatus = "sold";
			}
		}

		// For adType "D", each displayStatus gets its own set: forsale shows sold and hold,
		// forrent shows not-for-rent and hold, and purchase shows delete. sold shows for-rent or
		// for-sale depending on the bean's adType, onhold adds edit and sold to that, and expired
		// shows for-sale and sold.
		if("D".equalsIgnoreCase(""+adType)){

			if(bikeObjBean.displayStatus.equalsIgnoreCase("forsale")){
				hideAllButtons(holder);
				holder.markSoldButton.setVisibility(View.VISIBLE);
				holder.markHoldButton.setVisibility(View.VISIBLE);
			}else if(bikeObjBean.displayStatus.equalsIgnoreCase("forrent")){
				hideAllButtons(holder);
				holder.markNotForRentButton.setVisibility(View.VISIBLE);
				holder.markHoldButton.setVisibility(View.VISIBLE);
			}else if(bikeObjBean.displayStatus.equalsIgnoreCase("purchase")){
				hideAllButtons(holder);
				holder.deleteAdButton.setVisibility(View.VISIBLE);
			}else if(bikeObjBean.displayStatus.equalsIgnoreCase("sold")){
				hideAllButtons(holder);
				if(bikeObjBean.adType.equalsIgnoreCase("forrent")){
					holder.markForRentButton.setVisibility(View.VISIBLE);
				}else{
					holder.markSaleButton.setVisibility(View.VISIBLE);
				}
			}else if(bikeObjBean.displayStatus.equalsIgnoreCase("onhold")){
				hideAllButtons(holder);
				if(bikeObjBean.adType.equalsIgnoreCase("forrent")){
					holder.markForRentButton.setVisibility(View.VISIBLE);
				}else{
					holder.markSaleButton.setVisibility(View.VISIBLE);
				}holder.editButton.setVisibility(View.VISIBLE);
				holder.markSoldButton.setVisibility(View.VISIBLE);
			}else if(bikeObjBean.displayStatus.equalsIgnoreCase("expired")){
				hideAllButtons(holder);
				holder.markSaleButton.setVisibility(View.VISIBLE);
				holder.markSoldButton.setVisibility(View.VISIBLE);
			}
		}else{

			// For other ad types: forsale shows sold and not-for-sale, purchase shows delete,
			// expired shows activate and sold, and sold shows activate.
			if(bikeObjBean.displayStatus.equalsIgnoreCase("forsale")){
				hideAllButtons(holder);
				holder.markSoldButton.setVisibility(View.VISIBLE);
				holder.notForSaleButton.setVisibility(View.VISIBLE);
			}else if(bikeObjBean.displayStatus.equalsIgnoreCase("purchase")){
				hideAllButtons(holder);
				holder.deleteAdButton.setVisibility(View.VISIBLE);
			}else if(bikeObjBean.displayStatus.equalsIgnoreCase("expired")){
				hideAllButtons(holder);
				holder.activateAdButton.setVisibility(View.VISIBLE);
				holder.markSoldButton.setVisibility(View.VISIBLE);
			}else if(bikeObjBean.displayStatus.equalsIgnoreCase("sold")){
				hideAllButtons(holder);
				holder.activateAdButton.setVisibility(View.VISIBLE);
			}
		}

		// Listeners are rebound on every call so each button acts on this row's bean, not on the
		// bean the recycled row showed before.
		try {

			bindClickListeners(holder, bikeObjBean);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return vi;
	}

	/**
	 * Hides the eight status buttons only; promote, edit, view and trends are left as they are, so
	 * callers set those separately.
	 */
	public static void hideAllButtons(viewholder holder){
		holder.markHoldButton.setVisibility(View.GONE);
		holder.markNotForRentButton.setVisibility(View.GONE);
		holder.deleteAdButton.setVisibility(View.GONE);
		holder.markForRentButton.setVisibility(View.GONE);
		holder.markSaleButton.setVisibility(View.GONE);
		holder.notForSaleButton.setVisibility(View.GONE);
		holder.activateAdButton.setVisibility(View.GONE);
		holder.markSoldButton.setVisibility(View.GONE);
	}

	/**
	 * Each listener captures this call's holder and bean. Status buttons start AsyncActionOnMyAd
	 * with a MarkAdInfo built from the bean's id, adType and rank plus a success text. Edit and
	 * trends load the ad with GetAdInfoFromServer, and for-sale goes through a confirmation dialog
	 * first.
	 */
	public final void bindClickListeners(viewholder holder, BikeObjBean bikeObjBean) {

		// Toggles the expanded part based on its current visibility.
		holder.visiblePart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(holder.extPart.getVisibility() == View.GONE){
					holder.extPart.setVisibility(View.VISIBLE);
					holder.expandArrow.setImageResource(R.drawable.up_arrow);
				}
				else{
					holder.extPart.setVisibility(View.GONE);
					holder.expandArrow.setImageResource(R.drawable.down_arrow);
				}
			}
		});

		holder.promoteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				final BikeObjBean bike = bikeObjBean;
				Intent intent = new Intent(activity, Mainpromo.class);
				intent.putExtra("detailPage", "NO");
				// The bean is passed as Serializable, so BikeObjBean must implement it or this
				// cast throws.
				intent.putExtra("bikeObject", (Serializable) bike);
				activity.startActivity(intent);
			}
		});

		holder.viewButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					final BikeObjBean bike = bikeObjBean;
					// fullSketchJson is parsed before the screen opens; if it is null or not valid
					// JSON, the exception is caught and nothing opens.
					final JSONObject fullsketchObj = new JSONObject(bike.fullSketchJson.replaceAll("/[\\x00-\\x1F\\x7F]/u", ""));
					final List arraySize = new ArrayList();
					// The ad screen receives a list holding only this bean, with adRank set to the
					// bean's rank.
					arraySize.add(bike);

					Intent intent = new Intent(activity, AdShowActivity.class);
					intent.putExtra("adclicked", ""+bike.id);
					intent.putExtra("pageName", ""+bike.pageName);
					intent.putExtra("backPage", ""+lastPosition);
					intent.putExtra("adRank", ""+bike.rank);
					intent.putExtra("linkerFrom", "TrendsLocation");
					intent.putExtra("objList", (ArrayList)arraySize);
					intent.putExtra("fullsketchObj", fullsketchObj.toString());
					intent.putExtra("isLiveAd", true);
					intent.putExtra("searchText", "");
					intent.putExtra("sortBy", "");
					intent.putExtra("searchAgent", "");
					intent.putExtra("dealerName", "");
					intent.putExtra("dealerId", "");
					intent.putExtra("loadMoreCount", "");

					activity.startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		holder.markSoldButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				final BikeObjBean bike = bikeObjBean;

				// Sends status sold; on success onPostExecute shows the two-part sold message.
				AsyncActionOnMyAd markTask = new AsyncActionOnMyAd(activity, requestMarkSold, new MarkAdInfo(""+bike.id, "sold", "forsale", bike.adType, bike.rank,""+ activity.getResources().getString(R.string.dlgMarkAsSoldSuccess)));
				markTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		});

		holder.notForSaleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				final BikeObjBean bike = bikeObjBean;
				// Sends status removed under requestRemoveSale, so onPostExecute picks the
				// dlgexpiredSuccess text.
				AsyncActionOnMyAd markTask = new AsyncActionOnMyAd(activity, requestRemoveSale, new MarkAdInfo(""+bike.id, "removed", "forsale", bike.adType, bike.rank, ""+ activity.getResources().getString(R.string.dlgRemoveedFromSale)));

				markTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		});

		holder.activateAdButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				final BikeObjBean bike = bikeObjBean;
				// Sends renewed; on success onPostExecute calls removeAd and returns without a
				// dialog.
				AsyncActionOnMyAd markTask = new AsyncActionOnMyAd(activity, requestActivate, new MarkAdInfo(""+bike.id, "renewed", "forsale", bike.adType, bike.rank,""+ activity.getResources().getString(R.string.dlgRenewAdSuccess)));

				markTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		});

		holder.deleteAdButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				final BikeObjBean bike = bikeObjBean;
				// Delete uses a DELETE request to a different URL than the status updates.
				AsyncActionOnMyAd markTask = new AsyncActionOnMyAd(activity, requestDelete, new MarkAdInfo(""+bike.id, "deleted", "forsale", bike.adType, bike.rank,""+ activity.getResources().getString(R.string.dlgDeleteAdSuccess)));

				markTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		});

		holder.markSaleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				final BikeObjBean bike = bikeObjBean;
				// Nothing is sent here: showMarkSaleDialog overwrites the status with forsale and
				// sends the request only when the user saves.
				MarkAdInfo info = new MarkAdInfo(""+bike.id, "forsale", "forsale", bike.adType, bike.rank,""+ activity.getResources().getString(R.string.dlgForSoldSuccess));
				showMarkSaleDialog(OwnAdsAdapter.this, bike.make + " " + bike.model, bike.year, "", info);
			}
		});

		holder.markForRentButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				final BikeObjBean bike = bikeObjBean;
				// Sends forrent under requestHighlight, which onPostExecute handles with removeAd
				// and no dialog.
				AsyncActionOnMyAd markTask = new AsyncActionOnMyAd(activity, requestHighlight, new MarkAdInfo(""+bike.id, "forrent", "forrent", bike.adType, bike.rank,""+ activity.getResources().getString(R.string.dlgForRentSuccess)));

				markTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		});

		holder.markHoldButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				final BikeObjBean bike = bikeObjBean;
				// Sends onhold under requestPromote, which is handled the same way as
				// requestHighlight.
				AsyncActionOnMyAd markTask = new AsyncActionOnMyAd(activity, requestPromote, new MarkAdInfo(""+bike.id, "onhold", "forsale", bike.adType, bike.rank, activity.getResources().getString(R.string.dlgMarkAsHoldSuccess)));

				markTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		});

		holder.markNotForRentButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				final BikeObjBean bike = bikeObjBean;
				// Uses the same request code and status as not-for-sale, but with listing forrent.
				AsyncActionOnMyAd markTask = new AsyncActionOnMyAd(activity, requestRemoveSale, new MarkAdInfo(""+bike.id, "removed", "forrent", bike.adType, bike.rank, activity.getResources().getString(R.string.dlgRemoveedFromSale)));

				markTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		});

		holder.editButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				final BikeObjBean bike = bikeObjBean;
				// Loads the ad from the server to prefill the edit screen.
				GetAdInfoFromServer makeApiCallTask = new GetAdInfoFromServer(activity, bike);

				makeApiCallTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		});

		holder.trendsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				final BikeObjBean bike = bikeObjBean;
				// For an ad whose adType and status are both forsale, this opens the editor like
				// the edit button. Otherwise it offers to mark the ad sold, and the positive
				// action sends the same request as the sold button.
				if("forsale".equalsIgnoreCase(bike.adType) && "forsale".equalsIgnoreCase(bike.status)){

					GetAdInfoFromServer makeApiCallTask = new GetAdInfoFromServer(activity, bike);
					makeApiCallTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}else{

					SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight);
					builder.message(activity.getResources().getString(R.string.nojsonformarkassold));
					builder.title(activity.getResources().getString(R.string.branotro));
					builder.positiveAction(activity.getResources().getString(R.string.lbl_Mralreadypublished));
					builder.negativeAction(activity.getResources().getString(R.string.ok));

					final Dialog confirmDialog = builder.build(activity);
					confirmDialog.positiveActionClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							AsyncActionOnMyAd markTask = new AsyncActionOnMyAd(activity, requestMarkSold, new MarkAdInfo(""+bike.id, "sold", "forsale", bike.adType, bike.rank,""+ activity.getResources().getString(R.string.dlgMarkAsSoldSuccess)));
							markTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
							confirmDialog.dismiss();
						}
					});

					confirmDialog.negativeActionClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							confirmDialog.dismiss();
						}
					});
					confirmDialog.show();
				}
			}
		});

	}

	/**
	 * Fetches one ad's statistics off the main thread and stores the JSON text on the bean.
	 * onPostExecute then calls notifyDataSetChanged, so getView parses statisticsJson; it reads
	 * the bean rather than this task's result.
	 */
	public class MakeApicallForStatistics extends AsyncTask<String, String, JSONObject> {

		public final BikeObjBean obj;
		public MakeApicallForStatistics(BikeObjBean obj){
			this.obj = obj;
		}

		@Override
		protected JSONObject doInBackground(String... params) {

			RestClient client = null;
			JSONObject data = null;
			try {

				String url = Url.adStatsUrl+obj.id;
				client = new RestClient(url);
				client.fetchUrl();
				int responseCode = client.responseCode;

				// Only a 200 response is stored in statisticsJson.
				if(responseCode == 200){

					data = new JSONObject(client.responseBody);
					obj.statisticsJson = ""+data ;
				}
				else if(responseCode == 401){
					try {
						Utility.refreshAccessToken();
					} catch (Exception e) {
						e.printStackTrace();
					}

					client = new RestClient(url);
					client.fetchUrl();

					data = new JSONObject(client.responseBody);
				}
			} catch (Exception e) {e.printStackTrace();}

			// Any final response other than 200 yields an empty object.
			if (client.responseCode != 200) {
				data = new JSONObject();
			}
			return data;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(JSONObject data) {
			super.onPostExecute(data);
			// Rebinding all rows makes getView pick up the stored statisticsJson.
			notifyDataSetChanged();
		}
	}

	/**
	 * Fetches the full ad by id and opens AdNewPostActivity with it for editing, behind a
	 * non-cancelable loading dialog.
	 */
	public class GetAdInfoFromServer extends AsyncTask<Void, Void, JSONObject> {

		public final String adId;
		public final Activity activity;
		public final BikeObjBean bike;
		public RestClient client;
		public android.app.Dialog progressDialog;

		public GetAdInfoFromServer(Activity activity, BikeObjBean bike) {

			this.activity = activity;
			this.adId = bike.id;
			this.bike = bike;
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			JSONObject resp = new JSONObject();

			try {

				String apiUrl = Url.adUrl + "/" + adId;
				client = new RestClient(apiUrl);
				client.fetchUrl();
				// The body is parsed before the status is checked; a body that is not JSON sends
				// control to the catch, which returns an empty object.
				resp = new JSONObject(client.responseBody);

				// A 401 triggers one retry after refreshing the token.
				if(client.responseCode == 401){

					try {
						Utility.refreshAccessToken();
					} catch (Exception e) {
						e.printStackTrace();
					}

					client = new RestClient(apiUrl);
					client.fetchUrl();
					resp = new JSONObject(client.responseBody);
				}
			}catch(Exception e){
				e.printStackTrace();
				resp = new JSONObject();
			}
			return resp;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new android.app.Dialog(activity, com.rey.material.R.style.Material_App);
			progressDialog.setContentView(R.layout.transloading);
			progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected void onPostExecute(JSONObject resp) {
			super.onPostExecute(resp);

			// Dismissal is skipped once the activity is finishing, and any error from it is
			// caught.
			if (this.progressDialog != null && !this.activity.isFinishing()) {
				try {

					this.progressDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// A null or empty response, or a final status other than 200, shows the generic error
			// toast and opens nothing.
			if (resp == null || client.responseCode != 200 || resp.length() <= 0) {
				Toast.makeText(activity, activity.getString(R.string.somethingwrong), Toast.LENGTH_SHORT).show();
				return;
			}

			try {

				// The intent uses the adapter's activity, while the task's own activity field
				// hosts the dialog and the toast.
				Activity adapterActivity = OwnAdsAdapter.this.activity;
				Intent intent = new Intent(adapterActivity, AdNewPostActivity.class);
				intent.putExtra("adTypeToPost", bike.adType);
				intent.putExtra("adId", "" + bike.id);
				intent.putExtra("mytitle", adapterActivity.getString(R.string.editAdTitle));
				intent.putExtra("fullSketchObj", "" + resp);
				adapterActivity.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Runs one own-ad action in the background. Delete sends a DELETE to the bike REST path; every
	 * other code sends a PUT with a status taken from info.color and, for sold, a soldInfo object.
	 * onPostExecute reads client.responseCode and the returned JSON to choose between removeAd
	 * with tracking, a dialog, or an error message.
	 */
	public class AsyncActionOnMyAd extends AsyncTask<String, String, JSONObject> {

		public RestClient client;
		public final int action;
		public final MarkAdInfo info;
		public android.app.Dialog progressDialog;
		public JSONObject result;
		public String requestUrl = "";
		/**
		 * context is not stored; the dialogs use the adapter's activity.
		 */
		public AsyncActionOnMyAd(Context context, int action, MarkAdInfo info){
			this.action = action;
			this.info = info;
		}

		@Override
		protected JSONObject doInBackground(String... params) {

			// result starts as an empty object, so the caller gets {} if every step fails.
			result = new JSONObject();
			try {
				if(action == requestDelete){

					requestUrl = Url.restBikeUrl + "ad/" + info.adId;
					client = new RestClient(requestUrl);
					result = client.delete(requestUrl);
				}else{

					requestUrl = Url.adPathUrl + info.adId;
					client = new RestClient(requestUrl);

					JSONObject niceThings = new JSONObject();
					// For sold, soldInfo carries the price parsed from info.category when it is
					// non-blank (non-numeric text is skipped by the catch), the two flags from
					// info.visible and info.highlighted, and today's date formatted as yyyy-MM-dd
					// in the US locale.
					if(info.color.equalsIgnoreCase("sold")){

						JSONObject soldInfo = new JSONObject();

						try {
							if(info.category != null && info.category.trim().length() > 0){
								soldInfo.put("soldPrice", Integer.parseInt(info.category));
							}
						} catch(Exception e){
							e.printStackTrace();
						}

						try {
							soldInfo.put("soldThroughBranotro", info.visible);
							soldInfo.put("exchangeTrade", info.highlighted);
							Date myDate = new Date();
							String setDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(myDate);
							soldInfo.put("soldDate", setDate);
							niceThings.put("soldInfo", soldInfo);
							soldInfo.toString();
						} catch(Exception e){
							e.printStackTrace();
						}
					}

					try {
						// Every non-delete action sends at least the status field.
						niceThings.put("status", info.color);
						result = client.putJson(requestUrl, niceThings);
					} catch(Exception e){
						e.printStackTrace();
					}

					// On 401 the PUT is repeated once, but only if the token refresh reports
					// success.
					if(client.responseCode == 401){

						boolean isUpdated = false;
						try {
							isUpdated = Utility.refreshAccessToken();
						} catch (Exception e) {
							e.printStackTrace();
						}

						if(isUpdated){
							result = client.putJson(requestUrl, niceThings);
						} else { Objects.toString(result); }
					}
				}
			}catch(Exception e) { e.printStackTrace(); }
			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The loading dialog is hosted by the adapter's activity and cannot be cancelled, so
			// the user waits for the request to finish.
			progressDialog = new android.app.Dialog(activity, com.rey.material.R.style.Material_App);
			progressDialog.setContentView(R.layout.transloading);
			progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected void onPostExecute(JSONObject data) {
			super.onPostExecute(data);

			try {
				progressDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {

				// On 200 every action calls removeAd with info.rank and tracks info.note. Sold,
				// delete and remove-sale then show a success dialog; the other actions return
				// without one.
				if(client.responseCode == 200){

					String st = "";
					if(action == requestMarkSold){

						// The ## joins two lines that showMarkSuccessDialog splits into its two
						// text views.
						st = activity.getResources().getString(R.string.mrksoldsuccess1) + "##" + activity.getResources().getString(R.string.mrksoldsuccess2);

						tabFragment.removeAd(activity, info.rank);
						MyApplication.trackEvent("Omat ilmoitukset", info.note, "");
					}else if(action == requestRenew){

						tabFragment.removeAd(activity, info.rank);
						MyApplication.trackEvent("Omat ilmoitukset", info.note, "");
						return;
					}else if(action == requestDelete){

						if(info.title.equalsIgnoreCase("purchase")){
							st = activity.getResources().getString(R.string.dlgdelTypePSuccess);
						}else{

							st = activity.getResources().getString(R.string.dlgdelSuccess);
						}
						// Only delete lowers the fragment's totalAds count.
						tabFragment.totalAds -= 1;
						tabFragment.removeAd(activity, info.rank);
						MyApplication.trackEvent("Omat ilmoitukset", info.note, "");
					}else if(action == requestRemoveSale){
						tabFragment.removeAd(activity, info.rank);
						// Both not-for-sale and not-for-rent send removed, so both show
						// dlgexpiredSuccess.
						if ("removed".equalsIgnoreCase(info.color) || "expired".equalsIgnoreCase(info.color)) {
							st = activity.getResources().getString(R.string.dlgexpiredSuccess);
						} else {

							st = activity.getResources().getString(R.string.dlgRemSaleSuccess);
						}
						MyApplication.trackEvent("Omat ilmoitukset", info.note, "");
					}else if(action == requestActivate){
						tabFragment.removeAd(activity, info.rank);
						MyApplication.trackEvent("Omat ilmoitukset", info.note, "");
						return;
					}else if(action == requestPromote){
						tabFragment.removeAd(activity, info.rank);
						MyApplication.trackEvent("Omat ilmoitukset", info.note, "");
						return;
					}else if(action == requestHighlight){
						tabFragment.removeAd(activity, info.rank);
						MyApplication.trackEvent("Omat ilmoitukset", info.note, "");
						return;
					}
					showMarkSuccessDialog(OwnAdsAdapter.this, "" + st, action);
				}
				else {
					// For a server error object, the first readable entry of result.error_messages
					// is shown. An empty message, or an error with no error_messages, shows
					// nothing.
					if(data.has("status") && data.getString("status").equalsIgnoreCase("ERROR")){
						if(data.has("result")){
							if(data.getJSONObject("result").has("error_messages")){
								JSONObject messageSet = data.getJSONObject("result").getJSONObject("error_messages");
								Iterator<String> hasList = messageSet.keys();
								String someMessage = "";
								while(hasList.hasNext()){
									String obj = hasList.next();
									try {
										someMessage = "" + messageSet.get(obj);
										break;
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								if(someMessage.trim().length() <= 0)
									return;

								showSimpleMessage(OwnAdsAdapter.this, someMessage);
							}
							return;
						}
					}else{

						// Otherwise the first key other than status supplies the message; e.g. an
						// object with keys status and msg shows the msg value.
						Iterator<String> hasList = result.keys();
						String someMessage = "";
						while(hasList.hasNext()){
							String obj = hasList.next();
							try {
								if("status".equalsIgnoreCase(obj)) {
									continue;
								}
								someMessage = "" + result.get(obj);
								break;
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						if(someMessage.trim().length() <= 0)
							return;

						showSimpleMessage(OwnAdsAdapter.this, someMessage);
					}
				}
			} catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Shows the text in a one-button dialog titled with the branotro string; the button only
	 * dismisses it.
	 */
	public static void showSimpleMessage(OwnAdsAdapter adapter, String fromWhat) {
		SimpleDialog.Builder builder = new SimpleDialog. Builder(R.style. SimpleDialogLight);

		builder.message(fromWhat);
		builder.title(adapter.activity.getResources().getString(R.string.branotro));
		builder.positiveAction(adapter.activity.getResources().getString(R.string.ok));

		final Dialog dia = builder.build(adapter.activity);
		dia.positiveActionClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dia.dismiss();
			}
		});

		dia.show();
	}

	/**
	 * Splits st at ## into up to two lines: "Done##Thanks" fills both views, while "Done" leaves
	 * the second as inflated. Delete and remove-sale get an OK positive button, other codes a
	 * cancel-labelled negative one; either button only dismisses the dialog kept in
	 * adapter.dialog.
	 */
	public static void showMarkSuccessDialog(final OwnAdsAdapter adapter, String st, final int requestCode){

		Dialog.Builder builder = Utility.getDialogBuilder();
		Activity activity = adapter.activity;
		LayoutInflater inflater = activity.getLayoutInflater();
		View markSoldDiago = inflater.inflate(R.layout.dialog_marksuccess, null);

		TextView msg1 = (TextView)markSoldDiago.findViewById(R.id.tvsuccessmsg1);
		TextView msg2 = (TextView)markSoldDiago.findViewById(R.id.tvsuccessmsg2);
		String[] sp = st.split("##");
		msg1.setText(sp[0]);

		if(sp.length > 1){
			msg2.setText(sp[1]);
		}

		if(requestCode == adapter.requestDelete || requestCode == adapter.requestRemoveSale){
			builder.positiveAction(activity.getResources().getString(R.string.ok));
		}else{

			builder.negativeAction(activity.getResources().getString(R.string.promodialogcancel));
		}

		adapter.dialog = builder.build(activity);
		adapter.dialog.contentView(markSoldDiago);
		adapter.dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		adapter.dialog.positiveActionClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				adapter.dialog.dismiss();
			}
		});

		adapter.dialog.negativeActionClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				adapter.dialog.dismiss();
			}
		});
		adapter.dialog.show();
	}

	/**
	 * Builds the confirm dialog for putting an ad back on sale. It shows an HTML summary, sets the
	 * title and note according to whether info.title is forsale, and on save sends info under
	 * requestRenew.
	 */
	public static void showMarkSaleDialog(final OwnAdsAdapter adapter, String makeModel, String year, String registrationNumber, final MarkAdInfo info){

		Dialog.Builder builder = Utility.getDialogBuilder();
		Activity activity = adapter.activity;
		LayoutInflater inflater = activity.getLayoutInflater();
		View markSoldDiago = inflater.inflate(R.layout.dialog_marksale, null);
		// Whatever status the caller built, the request sends forsale.
		info.color = "forsale";

		TextView tvmkmdl = (TextView)markSoldDiago.findViewById(R.id.tvmkmdl);
		TextView tvmrksaleinfo = (TextView)markSoldDiago.findViewById(R.id.txtMarksale);

		String brdligcar = "";

		// The registration line appears only when a number is given; the for-sale button passes
		// "", so the line is left out there.
		if(registrationNumber.trim().length() > 0){

			brdligcar += "Rek.nro <b>"+registrationNumber+"</b><br>";
		}
		brdligcar += "Merkki & Malli <b>" + makeModel.trim() + "</b>";

		if(year.trim().length() > 0){

			brdligcar += "<br>Vuosi <b>"+year+"</b>";
		}

		tvmkmdl.setText(Html.fromHtml(brdligcar));


		if(info.title.equalsIgnoreCase("forsale")){

			tvmrksaleinfo.setText(activity.getString(R.string.txtmarksaleTypeS));
			builder.title(activity.getResources().getString(R.string.lbl_ttlmarkSaleTypeS));
			// info.note becomes the analytics label that onPostExecute tracks.
			info.note = activity.getResources().getString(R.string.lbl_ttlmarkSaleTypeS);
		} else {

			tvmrksaleinfo.setText(activity.getString(R.string.dlgmarksaledsc));
			builder.title(activity.getResources().getString(R.string.lbl_ttlmarksale));
			info.note = activity.getResources().getString(R.string.dlgmarksaledsc);
		}

		builder.positiveAction(activity.getResources().getString(R.string.tallenna));
		builder.negativeAction(activity.getResources().getString(R.string.cancel));

		adapter.dialog = builder.build(activity);
		adapter.dialog.contentView(markSoldDiago);
		adapter.dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		adapter.dialog.positiveActionClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				adapter.dialog.dismiss();
				// requestRenew makes onPostExecute call removeAd and return without a success
				// dialog.
				AsyncActionOnMyAd task = adapter.new AsyncActionOnMyAd(adapter.activity, adapter.requestRenew, info);
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		});

		adapter.dialog.negativeActionClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				adapter.dialog.dismiss();
			}
		});
		adapter.dialog.show();
	}
}
