/*
 * Shows a list of model types grouped under make headers and lets the user edit each type's choice
 * through a single- or multi-choice dialog. onCreate reads the list from the launching intent and
 * sorts it by name. It then builds one header per make and one row per model type, and tags each
 * row with its positions in that list. A click turns the tag back into indices and opens the right
 * dialog for that item. Both leaving paths hand the same list back to the caller with RESULT_OK.
 */
package com.branotro.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.branotro.handler.MultiChoiceDialogforModelType;
import com.branotro.handler.SinglechoiseDialogforModelType;
import com.branotro.models.BeanItemModeltype;
import com.branotro.models.BeanMakeModel;
import com.branotro.util.Url;
import com.garvolix.branotro.R;
import com.rey.material.app.Dialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ModelTypeList extends AppCompatActivity {
    public LinearLayout listContainer;
    public boolean isEnabled=true;
    /**
     * Makes in sorted order; row tags store indices into this list, so it must not be reordered
     * after the rows are built.
     */
    public ArrayList<BeanMakeModel> allData;
    public HashMap<String, String> itemMap;
    /**
     * Taken from the intent extra; true picks the single-choice dialog for every row, false the
     * multi-choice one.
     */
    public boolean singleItemMode=false;
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        itemMap = new HashMap<String, String>();
        allData=new ArrayList<>();
        // When the extra is missing this falls back to an empty list, so the later loops simply
        // add no rows.
        allData = (getIntent().getSerializableExtra("alldata") != null) ? (ArrayList) getIntent().getSerializableExtra("alldata") : new ArrayList<>();
        // Sorting must happen before rows are built, because each row stores its position in the
        // sorted list.
        if(allData!=null && allData.size()>0)Collections.sort(allData, new Comparator<BeanMakeModel>() {
            @Override
            public int compare(BeanMakeModel bean1, BeanMakeModel bean2) {
                return bean1.name.compareTo(bean2.name);
            }
        });
        singleItemMode=getIntent().getBooleanExtra("issingelditagent",false);
        setTheme(R.style.MyActivityTheme);
        setContentView(R.layout.activity_mulimodelselectionlst);
        listContainer=(LinearLayout)findViewById(R.id.Llmake) ;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        for(int i=0;i<allData.size();i++)
        {
            // Makes with no type get no header or rows, but i still counts them, so stored indices
            // stay valid positions in allData.
            if(allData.get(i).type==null || allData.get(i).type.isEmpty()){
                continue;
            }else{
                ArrayList adapterData=allData.get(i).extras;
                // A header is added only when at least one row will follow it, so any displayed
                // make starts with a header child.
                if(adapterData!=null && adapterData.size()>0)
                {
                    View v= LayoutInflater.from(ModelTypeList.this).inflate(R.layout.row_modeltypemakeheader,null);
                    ((TextView)v.findViewById(R.id.makenameformodeltype)).setText(allData.get(i).name);
                    listContainer.addView(v);
                }
                for(int j=0;adapterData!=null && j<adapterData.size();j++){
                    View v= LayoutInflater.from(ModelTypeList.this).inflate(R.layout.modelselectionlst,null);
                    final TextView tvmakeName=((TextView)v.findViewById(R.id.tvmakeName));
                    final TextView modelName=((TextView)v.findViewById(R.id.TvmodelName)) ;
                    // This numeric tag is what the parseInt calls in the click handler expect to
                    // find.
                    modelName.setTag("0");
                    // An empty variants list shows the catch-all string resource. Otherwise
                    // options is printed as a list with the brackets removed, so [A, B] becomes
                    // "A, B".
                    modelName.setText((((BeanItemModeltype)adapterData.get(j)).variants.size()==0)?getResources().getString(R.string.kaikkimodeltype):((BeanItemModeltype)adapterData.get(j)).options.toString().replace("[","").replace("]","")) ;
                    tvmakeName.setText((((BeanItemModeltype)adapterData.get(j)).modelName));
                    JSONObject tags=new JSONObject();
                    try {
                        tags.put("parentpos",i);
                        tags.put("childpos",j);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Stored as a JSON string, e.g. {"parentpos":2,"childpos":0}, and parsed back
                    // on click.
                    v.setTag(""+tags);
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            final ModelTypeList activity=ModelTypeList.this;
                            Dialog singleChoiseDialog;
                            DialogInterface.OnDismissListener onDismissListener;
                            // Both branches set up the same things (owner activity, target summary
                            // view, indices, request URL and title); only the dialog class and its
                            // field names differ.
                            if(singleItemMode) {
                                final SinglechoiseDialogforModelType dialog = new SinglechoiseDialogforModelType(activity, com.rey.material.R.style.Material_App_Dialog_Simple_Light);
                                dialog.title = "";
                                dialog.firstSelectedFound = false;
                                dialog.firstSelectedIndex = 0;
                                dialog.activity = activity;
                                dialog.summaryView = modelName;
                                try {
                                    JSONObject jsonObject = new JSONObject(view.getTag() + "");
                                    // getString also returns numeric JSON values as text, so
                                    // parseInt gets back the int stored in the tag.
                                    dialog.modelIndex = Integer.parseInt(jsonObject.getString("parentpos"));
                                    dialog.typeIndex = Integer.parseInt(jsonObject.getString("childpos"));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // The model code of the clicked type is used as the modelId query
                                // parameter for the options request.
                                String modelId = ((BeanItemModeltype) activity.allData.get(dialog.modelIndex).extras.get(dialog.typeIndex)).modelCode;
                                dialog.requestUrl = Url.optionsUrl + "modelType?modelId=" + modelId;
                                dialog.title = ((BeanItemModeltype) activity.allData.get(dialog.modelIndex).extras.get(dialog.typeIndex)).modelName;
                                // The result is unused; this only throws if the tag is not numeric
                                Integer.parseInt(dialog.summaryView.getTag().toString());
                                singleChoiseDialog=dialog;
                                onDismissListener= new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialogInterface) {
                                        // Only applies when the whole list yields exactly one
                                        // model id. A change submits through the view with the
                                        // action_addpost id, and no change goes back.
                                        if (activity.allData != null && ModelTypeList.collectModelIds(activity.allData).length() == 1) {
                                            if (dialog.changed) {
                                                activity.findViewById(R.id.action_addpost).performClick();
                                            } else {
                                                activity.onBackPressed();
                                            }
                                        }
                                    }
                                };
                            }else{
                                final MultiChoiceDialogforModelType dialog = new MultiChoiceDialogforModelType(activity, com.rey.material.R.style.Material_App_Dialog_Simple_Light);
                                dialog.title = "";
                                dialog.firstCheckedFound = false;
                                dialog.firstCheckedPosition = 0;
                                dialog.activity = activity;
                                dialog.selectedText = modelName;
                                try {
                                    JSONObject jsonObject = new JSONObject(view.getTag() + "");
                                    dialog.makeIndex = Integer.parseInt(jsonObject.getString("parentpos"));
                                    dialog.modelTypeIndex = Integer.parseInt(jsonObject.getString("childpos"));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                String modelId = ((BeanItemModeltype) activity.allData.get(dialog.makeIndex).extras.get(dialog.modelTypeIndex)).modelCode;
                                dialog.requestUrl = Url.optionsUrl + "modelType?modelId=" + modelId;
                                dialog.title = ((BeanItemModeltype) activity.allData.get(dialog.makeIndex).extras.get(dialog.modelTypeIndex)).modelName;
                                // The result is unused; this only throws if the tag is not numeric
                                Integer.parseInt(dialog.selectedText.getTag().toString());
                                singleChoiseDialog=dialog;
                                onDismissListener= new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialogInterface) {
                                        // Same auto-close rule as the single-choice branch, using
                                        // this dialog's selectionChanged flag.
                                        if (activity.allData != null && ModelTypeList.collectModelIds(activity.allData).length() == 1) {
                                            if (dialog.selectionChanged) {
                                                activity.findViewById(R.id.action_addpost).performClick();
                                            } else {
                                                activity.onBackPressed();
                                            }
                                        }
                                    }
                                };
                            }
                            // Both dialog types are held as the shared Dialog type, so one
                            // listener setup and show call covers both.
                            singleChoiseDialog.setOnDismissListener(onDismissListener);
                            singleChoiseDialog.show();
                        }
                    });
                    listContainer.addView(v);
                }
            }
        }
        // With exactly one model id the first row opens at once. Child 0 is always a header,
        // because headers are added before their rows, so child 1 is the first model-type row.
        if(allData!=null && collectModelIds(allData).length()==1) {
            listContainer.getChildAt(1).performClick();
        }
    }

    /**
     * Builds one flat array of integer ids from every bean's toFeaturesJson output, read as a JSON
     * array of numeric strings. If a bean's text cannot be parsed, that bean's remaining ids are
     * skipped and the loop continues. For example, ["12"] and [] give [12], length 1, which is
     * what triggers the auto-open and auto-close paths.
     */
    public static JSONArray collectModelIds(ArrayList modeltypeBeanList) {
        JSONArray jsonArrayIds=new JSONArray();
        for(int i=0;i< modeltypeBeanList.size();i++) {
            try {
                JSONArray temp=new JSONArray(((BeanMakeModel)modeltypeBeanList.get(i)).toFeaturesJson());
                for(int j=0;j<temp.length();j++){
                    // Each element is read as a string and then parsed, so values such as "12"
                    // become the int 12.
                    jsonArrayIds.put(Integer.parseInt(temp.getString(j)));
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return jsonArrayIds;
    }

    @Override
    public final void onBackPressed() {
        // Reuses the launching intent, so the result keeps the caller's original extras and
        // replaces "alldata" with the current list.
        Intent returnIntent = getIntent();
        returnIntent.putExtra("alldata", allData);
        setResult(RESULT_OK, returnIntent);
        super.onBackPressed();
    }
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.srchdonemenu, menu);
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id=item.getItemId();

        switch (id){
            // The up arrow takes the same result-returning path as the back button.
            case android.R.id.home:onBackPressed();
                return true;

            // Returns the same result as back, with FLAG_ACTIVITY_FORWARD_RESULT set on the
            // intent, and then finishes directly.
            case R.id.action_addpost: Intent returnIntent = getIntent();
                returnIntent.putExtra("alldata", allData);
                returnIntent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                setResult(RESULT_OK, returnIntent);
                finish();
                return true;
            default:return super.onOptionsItemSelected(item);

        }

    }
}
