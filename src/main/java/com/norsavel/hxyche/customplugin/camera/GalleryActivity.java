/*
 * Shows in a grid every image path the media store returns, and hands the chosen paths back to the
 * caller. onCreate reads the mode and the limit from the starting intent and loads all paths into
 * items once. It then wires the grid and the OK button. items is the state they share: the adapter
 * draws it, taps toggle it, and selected() collects from it. Both ways of answering end in
 * answer(), which sets RESULT_OK and closes the screen.
 */
package com.norsavel.hxyche.customplugin.camera;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.norsavel.hxyche.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册: lists the device's pictures; Action.ACTION_PICK answers one path, Action.ACTION_MULTIPLE_PICK
 * up to "max" paths, as the String[] extra "paths".
 */
public class GalleryActivity extends Activity {
	private final List<CustomGallery> items = new ArrayList<CustomGallery>();
	private boolean multiple;
	/**
	 * Selection limit for multiple mode. It defaults to 1 when the intent has no "max" extra and
	 * is not consulted in single mode.
	 */
	private int max;
	private BaseAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery);
		multiple = Action.ACTION_MULTIPLE_PICK.equals(getIntent().getAction());
		max = getIntent().getIntExtra("max", 1);

		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		// A null cursor leaves items empty, which shows the no-media image below.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				CustomGallery item = new CustomGallery();
				item.sdcardPath = cursor.getString(0);
				items.add(item);
			}
			cursor.close();
		}
		findViewById(R.id.imgNoMedia).setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
		// Only multiple mode shows the bottom bar, because single mode answers on the first tap.
		findViewById(R.id.llBottomContainer).setVisibility(multiple ? View.VISIBLE : View.GONE);

		adapter = new BaseAdapter() {
			public int getCount() {
				return items.size();
			}

			public Object getItem(int position) {
				return items.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				// Recycled views are reused, so the thumbnail and the tick mark are both set on
				// every call to wipe the previous item's state.
				View view = convertView != null ? convertView
						: getLayoutInflater().inflate(R.layout.gallery_item, parent, false);
				CustomGallery item = items.get(position);
				((ImageView) view.findViewById(R.id.imgQueue)).setImageBitmap(thumbnail(item.sdcardPath));
				view.findViewById(R.id.imgQueueMultiSelected)
						.setVisibility(item.isSeleted ? View.VISIBLE : View.GONE);
				return view;
			}
		};
		GridView grid = (GridView) findViewById(R.id.gridGallery);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CustomGallery item = items.get(position);
				if (!multiple) {
					answer(new String[] { item.sdcardPath });
				} else if (item.isSeleted || selected().length < max) {
					item.isSeleted = !item.isSeleted;
					adapter.notifyDataSetChanged();
				}
			}
		});
		findViewById(R.id.btnGalleryOk).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Answers an empty array when nothing is ticked.
				answer(selected());
			}
		});
	}

	/**
	 * Collects the ticked paths in gallery order, not in the order they were tapped.
	 */
	private String[] selected() {
		List<String> paths = new ArrayList<String>();
		for (CustomGallery item : items) {
			if (item.isSeleted) {
				paths.add(item.sdcardPath);
			}
		}
		return paths.toArray(new String[0]);
	}

	private void answer(String[] paths) {
		setResult(RESULT_OK, new Intent().putExtra("paths", paths));
		finish();
	}

	private Bitmap thumbnail(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int width = getResources().getDimensionPixelSize(R.dimen.photo_width);
		int height = getResources().getDimensionPixelSize(R.dimen.photo_height);
		// Takes the subsampling factor from the smaller size ratio, floored at 1. A 4000x3000
		// picture against a 200x200 slot gives min(20, 15) = 15. If the bounds cannot be read, the
		// ratios come out zero or below and 1 is used.
		options.inSampleSize = Math.max(1, Math.min(options.outWidth / width, options.outHeight / height));
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
}
