/*
 * Fills a grid from PictureTask.folders. The load runs in the background, and on success the
 * folder map and its key order are copied into two fields and the adapter is refreshed. Each cell
 * shows the folder's last path segment with its picture count, plus a thumbnail of its first
 * picture through the shared ImageLoadTask when one is set. Tapping a cell returns that folder's
 * path and finishes.
 */
package obdanex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvolix.branotro.R;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import obdanex.PictureFrom;
import obdanex.rx.ResponseHandler;
import obdanex.task.ImageLoadTask;
import obdanex.task.PictureTask;

/**
 * Lists the gallery's folders with their newest picture and picture count. A tap answers 50011
 * with the folder's path under "gallery_choose_path".
 */
public class GalleryChooseActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Folder paths in display order. The adapter position indexes this list, and onItemClick uses
     * the same index.
     */
    public final ArrayList<String> folders = new ArrayList<>();
    /**
     * Maps each folder path to its pictures, newest first. It is filled together with folders, so
     * every shown folder has an entry.
     */
    public final LinkedHashMap<String, List<String>> pictures = new LinkedHashMap<>();
    public BaseAdapter adapter;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery_choose);
        titleView = (TextView) findViewById(R.id.pi_title_bar_title);
        titleView.setText(R.string.ps_gallery_choose);
        showTitleBarLeft(PictureFrom.GALLERY);
        GridView gridView = (GridView) findViewById(R.id.pi_gallery_choose_grid);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return folders.size();
            }

            @Override
            public Object getItem(int position) {
                return folders.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View view, ViewGroup parent) {
                // Inflates only when no recycled view is passed in; otherwise the old cell is
                // reused.
                if (view == null) {
                    view = LayoutInflater.from(GalleryChooseActivity.this).inflate(R.layout.listview_gallery_choose_item, parent, false);
                }
                // The label is the folder's last path segment plus its count, so a folder
                // /x/Camera holding 12 pictures reads Camera (12).
                String folder = folders.get(position);
                ((TextView) view.findViewById(R.id.pi_gallery_choose_item_name))
                        .setText(new File(folder).getName() + " (" + pictures.get(folder).size() + ")");
                // Without an ImageLoadTask.instance the image view is left as it was. get(0)
                // cannot fail because folders never map to empty lists, and it picks the newest
                // picture; 200 is the decode size handed to the loader.
                if (ImageLoadTask.instance != null) {
                    ImageLoadTask.instance.display(pictures.get(folder).get(0),
                            (ImageView) view.findViewById(R.id.pi_gallery_choose_item_pic), 200);
                }
                return view;
            }
        };
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        // The callbacks arrive on the main thread through PictureTask's MAIN scheduler, so the
        // adapter can be updated directly here.
        PictureTask.folders(getContentResolver()).subscribe(new ResponseHandler<LinkedHashMap<String, List<String>>>() {
            @Override
            public void onLoadError() {
                Toast.makeText(getApplicationContext(), R.string.ps_load_image_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onLoadSuccess(LinkedHashMap<String, List<String>> result) {
                pictures.putAll(result);
                // Appends rather than replaces, and the key order carries the newest-first folder
                // order into the grid.
                folders.addAll(result.keySet());
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        intent.putExtra("gallery_choose_path", folders.get(position));
        setResult(50011, intent);
        finish();
    }
}
