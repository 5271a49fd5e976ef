/*
 * Lets the user pick models for a list of makes passed in the "alldata" extra, and returns the
 * list to the caller. onCreate adds one row per make. Tapping a row opens a
 * MultiChoiceDialogforModel set up with that make's id, the row's model text view and, when given,
 * the vehicle type. The list goes back through the launching intent on Back or on the done menu
 * item. With a single make, its dialog opens at once and closing it also closes the screen.
 * onStart and onStop keep a count of started activities shared through Utility, which decides
 * whether the app is in the background.
 */
package com.branotro.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.branotro.handler.MultiChoiceDialogforModel;
import com.branotro.models.BeanMakeModel;
import com.branotro.util.Url;
import com.branotro.util.Utility;
import com.garvolix.branotro.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ModelList extends AppCompatActivity  {

    public LinearLayout makeLayout;

    /**
     * Stays true unless the "isactiveeditange" extra says otherwise, and is handed back as
     * "includeMakeModel".
     */
    public boolean includeMakeModel = true;
    public String vehicleType = "";
    public HashMap modelCache;
    public ArrayList<BeanMakeModel> models;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ModelList activity = this;
        modelCache = new HashMap<>();
        models = new ArrayList<>();
        // The other two extras are read only when "alldata" is present; without it the list is
        // empty and no rows are built.
        if (getIntent().getSerializableExtra("alldata") != null){
            models=(ArrayList)getIntent().getSerializableExtra("alldata");
            vehicleType = getIntent().getStringExtra("vehicleTypeinfo");
            includeMakeModel = getIntent().getBooleanExtra("isactiveeditange", true);
        }
        setTheme(R.style.MyActivityTheme);
        setContentView(R.layout.activity_mulimodelselectionlst);


        makeLayout = (LinearLayout) findViewById(R.id.Llmake);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        // Each pass inflates a row with no parent and then appends it to makeLayout, so rows
        // appear in list order.
        for (int i = 0; i < models.size(); i++) {
            LayoutInflater inflater;
            final View modelRowview;
            inflater = LayoutInflater.from(this);
            modelRowview = inflater.inflate(R.layout.modelselectionlst, null);
            TextView tvMakeName = (TextView) modelRowview.findViewById(R.id.tvmakeName);
            final TextView modelName = (TextView) modelRowview.findViewById(R.id.TvmodelName);
            modelName.setTag("0");

            // A make whose model type is null or empty shows the all-models string resource;
            // otherwise the stored type text is shown.
            modelName.setText((models.get(i).type == null || models.get(i).type.isEmpty()) ? getResources().getString(R.string.kaikkimallit) : models.get(i).type);
            tvMakeName.setText(models.get(i).name);
            // The row's tag is its Integer index. The click handler parses it back, and the
            // single-make case finds row 0 by it.
            modelRowview.setTag(i);
            modelRowview.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    // The tag comes back as text and is parsed, so the third row's tag 2 gives "2"
                    // and then position 2.
                    final int position = Integer.parseInt(v.getTag().toString());
                    final MultiChoiceDialogforModel model=new MultiChoiceDialogforModel(activity,com.rey.material.R.style.Material_App_Dialog_Simple_Light);
                    model.title="";
                    model.anyChecked=false;
                    model.firstCheckedIndex=0;
                    model.activity=activity;
                    model.selectedText=modelName;
                    // For example, make id 42 gives optionsUrl + "model?makeId=42", and
                    // vehicleType "5" then appends "&bikeTypeId=5".
                    model.requestUrl= Url.optionsUrl + "model?makeId=" + models.get(position).id;
                    model.title=models.get(position).name;
                    model.position=position;
                    Integer.parseInt(modelName.getTag().toString());
                    if (vehicleType != null && vehicleType.length() > 0) {
                        model.requestUrl= model.requestUrl+"&bikeTypeId=" + vehicleType;
                    }

                    model.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // With a single make the dialog result closes this screen directly
                            if( models != null && models.size() == 1){
                                // If the dialog changed the selection, the view with the done
                                // item's id is clicked; otherwise the screen returns as if Back
                                // were pressed.
                                if (model.changed)
                                    findViewById(R.id.action_addpost).performClick();
                                else
                                    onBackPressed();
                            }
                        }
                    });
                    model.show();
                }
            });
            makeLayout.addView(modelRowview);
        }
        if( models != null && models.size() == 1){
            // findViewWithTag compares with equals, so Integer 0 matches the first row's tag and
            // opens its dialog without a tap.
            makeLayout.findViewWithTag(0).performClick();


        }
    }



    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Replaces the make list with the one carried back in the result's "alldata" extra.
        models = (ArrayList<BeanMakeModel>) data.getSerializableExtra("alldata");
    }

    @Override
    public final void onBackPressed() {
        // The launching intent is reused as the result, so its original extras travel back along
        // with the new ones.
        Intent returnIntent = getIntent();
        returnIntent.putExtra("alldata", models);
        returnIntent.putExtra("isBackPress", true);
        returnIntent.putExtra("issingelditagent", false);
        returnIntent.putExtra("includeMakeModel", includeMakeModel);
        // -1 is the value of RESULT_OK, so Back also reports success. The caller can tell the two
        // exits apart by "isBackPress" here and "isFromOk" on the done path.
        setResult(-1, returnIntent);
        finish();
        super.onBackPressed();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.srchdonemenu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
    else   if (id == R.id.action_addpost) {
            Intent returnIntent = getIntent();
            returnIntent.putExtra("alldata", models);
            returnIntent.putExtra("isFromOk", true);
            returnIntent.putExtra("issingelditagent", false);
            returnIntent.putExtra("includeMakeModel", includeMakeModel);
            returnIntent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            setResult(RESULT_OK, returnIntent);
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Each activity that applies this counts up on start and down on stop. The next activity
        // starts before the previous one stops, so switching screens goes 1, 2, 1 and never
        // reaches 0. isAppInBackground is therefore only set when no counted activity remains
        // started.
        Utility.startedActivityCount++;
        if(Utility.isAppInBackground){
            Utility.isAppInBackground = false;
        }

        Typeface typfce = Utility.fontTypeface;
    }


    @Override
    public final void onStop() {
        super.onStop();
        Utility.startedActivityCount--;
        if(Utility.startedActivityCount == 0 && !Utility.isAppInBackground){
            Utility.isAppInBackground = true;
        }
        Typeface typfce = Utility.fontTypeface;
    }


}
