/*
 * Lists the device's photo albums, each with its newest image as cover, its name and its image
 * count. Tapping an album opens ImageChooseActivity with that album's images. The media store is
 * read on a background thread by loadBuckets. That method first maps image ids to thumbnail paths
 * and then groups images by album name. The result is swapped into the shared buckets list on the
 * UI thread. The allowed image count arrives in this activity's intent and is passed on unchanged.
 */
package com.fenvatix.patiread;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvatix.patiread.base.MyBaseAdapter;
import com.fenvatix.patiread.base.MybaseActivity;
import com.fenvatix.patiread.constant.CustomConstants;
import com.fenvatix.patiread.constant.IntentConstants;
import com.fenvatix.patiread.data.ImageBucket;
import com.fenvatix.patiread.data.ImageItem;
import com.fenvatix.patiread.utils.ImageDisplayer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 选图第一步：列出手机里的相册（封面、名称、张数），点一个相册进入 ImageChooseActivity 选图。
 * 可选张数 can_add_image_size 原样传下去。
 */
public class ImageBucketChooseActivity extends MybaseActivity {

	/**
	 * Shared by the adapter and the click listener; it is only replaced on the UI thread, so the
	 * list view never sees a half-filled list.
	 */
	private final List<ImageBucket> buckets = new ArrayList<ImageBucket>();
	private BucketAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ListView listView = new ListView(this);
		adapter = new BucketAdapter(this, buckets);
		listView.setAdapter(adapter);
		// Passes the tapped bucket's image list as Serializable. The image allowance is read from
		// this activity's own intent and falls back to MAX_IMAGE_SIZE when the intent has none.
		listView.setOnItemClickListener((parent, view, position, id) -> {
			ImageBucket bucket = buckets.get(position);
			Intent intent = new Intent(ImageBucketChooseActivity.this, ImageChooseActivity.class);
			intent.putExtra(IntentConstants.EXTRA_IMAGE_LIST, (Serializable) bucket.imageList);
			intent.putExtra(IntentConstants.EXTRA_BUCKET_NAME, bucket.bucketName);
			intent.putExtra(IntentConstants.EXTRA_CAN_ADD_IMAGE_SIZE,
					getIntent().getIntExtra(IntentConstants.EXTRA_CAN_ADD_IMAGE_SIZE, CustomConstants.MAX_IMAGE_SIZE));
			startActivity(intent);
		});
		setMyContentView(listView);
		initViews();
		initData();
	}

	@Override
	protected void initViews() {
		setTitleStr("相册");
		setLeftButton(R.layout.fh41_backbutton, view -> finish());
	}

	@Override
	protected void initData() {
		// Both media queries run off the main thread; the adapter is refreshed only after the full
		// result is posted back.
		new Thread(() -> {
			final List<ImageBucket> result = loadBuckets();
			runOnUiThread(() -> {
				buckets.clear();
				buckets.addAll(result);
				adapter.notifyDataSetChanged();
			});
		}).start();
	}

	/** 按相册分组读出所有图片，缩略图路径有就带上 */
	private List<ImageBucket> loadBuckets() {
		// Image id to thumbnail file path, built first so that each image row in the second query
		// can look up its thumbnail.
		Map<String, String> thumbnails = new HashMap<String, String>();
		Cursor cursor = getContentResolver().query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
				new String[]{MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA}, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				thumbnails.put(cursor.getString(0), cursor.getString(1));
			}
			cursor.close();
		}
		// LinkedHashMap keeps buckets in order of first appearance. Rows arrive newest first, so
		// the album with the most recently modified image is listed first, and each album's first
		// image is its newest.
		Map<String, ImageBucket> map = new LinkedHashMap<String, ImageBucket>();
		cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA},
				null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				ImageItem item = new ImageItem();
				item.imageId = cursor.getString(0);
				item.sourcePath = cursor.getString(2);
				// Null when the thumbnail table has no row for this image; the displayer then gets
				// only the source path.
				item.thumbnailPath = thumbnails.get(item.imageId);
				// Grouping is by display name, so two folders with the same name merge into one
				// bucket.
				ImageBucket bucket = map.get(cursor.getString(1));
				if (bucket == null) {
					bucket = new ImageBucket();
					bucket.bucketName = cursor.getString(1);
					bucket.imageList = new ArrayList<ImageItem>();
					map.put(bucket.bucketName, bucket);
				}
				bucket.imageList.add(item);
				bucket.count++;
			}
			cursor.close();
		}
		return new ArrayList<ImageBucket>(map.values());
	}

	private static class BucketAdapter extends MyBaseAdapter<ImageBucket> {

		BucketAdapter(Context context, List<ImageBucket> list) {
			super(context, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// 70 dp converted to pixels. At density 3 this gives a 210 px square cover, 30 px row
			// padding and a 42 px name indent.
			int size = (int) (70 * context.getResources().getDisplayMetrics().density);
			if (convertView == null) {
				LinearLayout row = new LinearLayout(context);
				row.setGravity(Gravity.CENTER_VERTICAL);
				row.setPadding(size / 7, size / 7, size / 7, size / 7);
				ImageView cover = new ImageView(context);
				cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
				row.addView(cover, new LinearLayout.LayoutParams(size, size));
				TextView name = new TextView(context);
				name.setTextSize(16);
				name.setPadding(size / 5, 0, 0, 0);
				row.addView(name);
				convertView = row;
			}
			ImageBucket bucket = list.get(position);
			// Index 0 is always present, because a bucket is only created in loadBuckets just
			// before an image is added to it.
			ImageItem first = bucket.imageList.get(0);
			ImageDisplayer.getInstance(context).displayBmp((ImageView) ((LinearLayout) convertView).getChildAt(0),
					first.thumbnailPath, first.sourcePath);
			((TextView) ((LinearLayout) convertView).getChildAt(1)).setText(bucket.bucketName + "（" + bucket.count + "）");
			return convertView;
		}
	}
}
