/*
 * Gallery picker: queries MediaStore for every image path, newest first, shows them in a grid, and
 * keeps the picked paths in selected. In single mode a tap returns that one path at once;
 * otherwise taps toggle paths up to maxCount, and the done button returns the list as
 * select_result with RESULT_OK.
 */
package com.elmerio.xicheclient.ui.view.multiImageSelector;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.elmerio.xicheclient.R;
import com.elmerio.xicheclient.application.MimiApplication;

import java.util.ArrayList;

/**
 * 从手机相册选择图片，返回 select_result（图片路径列表）
 */
public class MultiImageSelectorActivity extends Activity {

	private final ArrayList<String> images = new ArrayList<String>();
	private ArrayList<String> selected;
	private int maxCount;
	private Button btn_select_ok;
	private BaseAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.multi_image_selector);
		// Without these extras the limit is 9 and the mode is 1, multi-select; only mode 0 means
		// single.
		maxCount = getIntent().getIntExtra("max_select_count", 9);
		final boolean single = getIntent().getIntExtra("select_count_mode", 1) == 0;
		// Paths preselected by the caller; they count toward maxCount and are returned unless
		// tapped off.
		selected = getIntent().getStringArrayListExtra("default_list");
		if (selected == null) {
			selected = new ArrayList<String>();
		}
		// Only the file path column is read. A null cursor leaves the grid empty.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				images.add(cursor.getString(0));
			}
			cursor.close();
		}

		btn_select_ok = (Button) findViewById(R.id.btn_select_ok);
		btn_select_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWithResult();
			}
		});
		// Cell height is a third of the screen width in pixels, e.g. 360 px on a 1080 px wide
		// screen.
		final int size = getResources().getDisplayMetrics().widthPixels / 3;
		adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return images.size();
			}

			@Override
			public Object getItem(int position) {
				return images.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView imageView = (ImageView) convertView;
				if (imageView == null) {
					imageView = new ImageView(MultiImageSelectorActivity.this);
					imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					imageView.setPadding(6, 6, 6, 6);
				}
				// 选中的图片带绿色边框
				imageView.setBackgroundColor(selected.contains(images.get(position)) ? 0xff06c15a : 0xffffffff);
				MimiApplication.getImageLoader().displayImage("file://" + images.get(position), imageView);
				return imageView;
			}
		};
		GridView gv_images = (GridView) findViewById(R.id.gv_images);
		gv_images.setAdapter(adapter);
		gv_images.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = images.get(position);
				if (single) {
					// Single mode drops any preselected paths, so the result holds only the tapped
					// one.
					selected.clear();
					selected.add(path);
					finishWithResult();
					return;
				}
				if (selected.contains(path)) {
					selected.remove(path);
				} else if (selected.size() < maxCount) {
					selected.add(path);
				} else {
					Toast.makeText(MultiImageSelectorActivity.this, "最多选择" + maxCount + "张图片", Toast.LENGTH_SHORT).show();
				}
				// Redraw so the frames match selected, then update the counter on the done button.
				adapter.notifyDataSetChanged();
				showCount();
			}
		});
		showCount();
	}

	private void showCount() {
		btn_select_ok.setText("完成(" + selected.size() + "/" + maxCount + ")");
	}

	private void finishWithResult() {
		Intent data = new Intent();
		// Sent even when empty, so the caller gets an empty select_result list.
		data.putStringArrayListExtra("select_result", selected);
		setResult(RESULT_OK, data);
		finish();
	}
}
