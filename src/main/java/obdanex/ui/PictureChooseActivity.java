/*
 * Lets the user pick pictures from a grid, up to a cap, and returns their paths. onCreate reads
 * the cap and the title bar colour from the launching intent. It binds the grid to an adapter that
 * shares this activity's pictureList, then subscribes to PictureTask.d, whose success result goes
 * to applyLoadedPictures. Item clicks toggle selection and rewrite the title with a count. A
 * GalleryChooseActivity started with request 1023 can return a path, and that result refills the
 * list the same way. submitSelection maps the selected positions back to paths and finishes with
 * result 200.
 */
package obdanex.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvolix.branotro.R;

import java.util.ArrayList;
import java.util.List;

import obdanex.PictureFrom;
import obdanex.adapter.PictureChooseAdapter;
import obdanex.rx.ResponseHandler;
import obdanex.task.PictureTask;

public class PictureChooseActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	/**
	 * Selection cap taken from the intent, 1 when the extra is absent; onItemClick refuses new
	 * selections once it is reached and shows it as the denominator of the title count.
	 */
	public int maxPictureCount;

	public int titleBarBackground = 0xff16c2dd;
	public GridView gridView;
	public ArrayList pictureList;
	public PictureChooseAdapter adapter;

	/**
	 * Read from default shared preferences in onCreate, 30 when the key is absent.
	 */
	public int maxImageLimit;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picture_choose);
		if (getIntent() != null) {
			this.maxPictureCount = getIntent().getIntExtra("max_picture_count",
					1);
			this.titleBarBackground = getIntent().getIntExtra(
					"title_bar_background", titleBarBackground);
		}
		gridView = (GridView) findViewById(R.id.pi_picture_choose_grid);
		int title = R.string.ps_picture_choose;
		if (titleView == null) {
			titleView = (TextView) findViewById(R.id.pi_title_bar_title);
		}
		titleView.setText(title);
		showTitleBarRight(PictureFrom.CAMERA, R.string.ps_gallery);
		showTitleBarLeft(PictureFrom.GALLERY);
		pictureList = new ArrayList();
		PictureChooseAdapter pictureAdapter = new PictureChooseAdapter();
		pictureAdapter.context = this;
		// The adapter holds this same list instance, so applyLoadedPictures can clear and refill
		// it in place and then only needs notifyDataSetChanged.
		pictureAdapter.pictureList = pictureList;
		pictureAdapter.selectedPositions = new ArrayList<>();
		adapter = pictureAdapter;
		gridView.setAdapter(pictureAdapter);
		gridView.setOnItemClickListener(this);
		SharedPreferences thePreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		maxImageLimit = thePreferences.getInt("maxImageLimit", 30);
		PictureTask.d(getContentResolver()).subscribe(
				new ResponseHandler<List<String>>() {

					@Override
					public void onLoadError() {
						Toast.makeText(
								PictureChooseActivity.this.getApplicationContext(),
								R.string.ps_load_image_error,
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onLoadSuccess(List<String> result) {
						PictureChooseActivity
								.this.applyLoadedPictures(result);
					}
				});
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Tapping a selected cell always deselects it, even at the cap; only new selections are
		// refused, and that branch returns before the title or left button change.
		if (adapter.selectedPositions.contains(position)) {
			adapter.unselectItem(view, position);
		} else if (adapter.selectedPositions.size() >= this.maxPictureCount) {
			Toast.makeText(this, getString(R.string.ps_select_up_count, this.maxPictureCount+""), Toast.LENGTH_LONG).show();
			return;
		} else {
			adapter.selectItem(position, view);
		}
		// Example: with a cap of 9 and three selected, the title uses the count string with 3/9
		// and the left button shows CAMERA; once the count drops to 0, the plain title and GALLERY
		// come back.
		PictureFrom btnShow = PictureFrom.CAMERA;
		if (adapter.selectedPositions.size() == 0) {
			btnShow = PictureFrom.GALLERY;
			String titleStr = getString(R.string.ps_picture_choose);
			if (titleView == null) {
				titleView = (TextView) findViewById(R.id.pi_title_bar_title);
			}
			titleView.setText(titleStr);
		} else {
			String chooseCount = adapter.selectedPositions.size() + "/"
					+ this.maxPictureCount;
			String titleStr = getString(R.string.ps_picture_choose_count,
					chooseCount);
			if (titleView == null) {
				titleView = (TextView) findViewById(R.id.pi_title_bar_title);
			}
			titleView.setText(titleStr);
		}
		showTitleBarLeft(btnShow);
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A path is read only for request 1023 with result 50011 and non-null data; any other
		// outcome, such as cancelling the chooser, finishes this activity as well.
		if (requestCode == 1023 && resultCode == 50011 && data != null) {
			String path = data.getStringExtra("gallery_choose_path");
			if (!TextUtils.isEmpty(path)) {
				PictureTask.c(getContentResolver(), path).subscribe(
						new ResponseHandler<List<String>>() {

							@Override
							public void onLoadError() {
								Toast.makeText(
										PictureChooseActivity.this.getApplicationContext(),
										R.string.ps_load_image_error,
										Toast.LENGTH_SHORT).show();
							}

							@Override
							public void onLoadSuccess(List<String> result) {
								PictureChooseActivity
										.this.applyLoadedPictures(result);
							}
						});
			}
		} else {
			PictureChooseActivity.this.finish();
		}
	}

	@Override
	public final void openGalleryChooser() {
		Intent intent = new Intent(this, GalleryChooseActivity.class);
		intent.putExtra("title_bar_background", titleBarBackground);
		startActivityForResult(intent, 1023);
	}

	@Override
	public final void submitSelection(View view) {
		ArrayList<String> pathList = new ArrayList<>();
		// Paths follow the order of selectedPositions, and each position indexes the current
		// pictureList.
		for (Integer position : (ArrayList<Integer>) adapter.selectedPositions) {
			List pictures = adapter.pictureList;
			pathList.add(pictures == null ? null : (String) pictures.get(position));
		}
		Intent intent = new Intent();
		intent.putStringArrayListExtra("picture_choose_list", pathList);
		PictureChooseActivity.this.setResult(200, intent);
		PictureChooseActivity.this.finish();
	}

	private void applyLoadedPictures(java.util.List paramList) {
		this.pictureList.clear();
		PictureFrom from = PictureFrom.GALLERY;
		showTitleBarLeft(from);
		if (paramList != null) {
			this.pictureList.addAll(paramList);
			// Selections are cleared together with the refill because old positions would
			// otherwise point at different pictures in the new list.
			this.adapter.selectedPositions.clear();
			this.adapter.notifyDataSetChanged();
		}
	}

	@Override
	public final boolean onKeyDown(int i, KeyEvent event) {
		if (i == KeyEvent.KEYCODE_BACK) {
			// Result 1022 lets the caller tell a back press apart from a submit, which returns
			// 200.
			setResult(1022);
		}
		return super.onKeyDown(i, event);
	}
}
