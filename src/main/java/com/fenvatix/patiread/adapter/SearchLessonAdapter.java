/*
 * Binds lesson search results into list rows. Each row shows the lesson name, a grade, semester
 * and edition line, and a cover image, and a tap opens the lesson reader. getView reuses a
 * recycled row when one is passed in and otherwise inflates the item layout, then rebinds every
 * field from the item at that position. The cover loads asynchronously through the inherited
 * bitmap loader, whose callbacks resize the image view once loading finishes or fails.
 */
package com.fenvatix.patiread.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvatix.patiread.NewModelReadActivity;
import com.fenvatix.patiread.R;
import com.fenvatix.patiread.base.MyBaseAdapter;
import com.fenvatix.patiread.base.ViewHolder;
import com.fenvatix.patiread.data.ReadTextData;
import com.fenvatix.patiread.utils.BitmapUtil;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.util.List;

public class SearchLessonAdapter  extends MyBaseAdapter<ReadTextData>{

	public SearchLessonAdapter(Context context, List<ReadTextData> list) {
		super(context, list);
	}

	@Override
	public View getView(int index, View view, ViewGroup parent) {
		if(view==null){
			view = inflater.inflate(R.layout.item_search_lesson, null);
		}
		final ReadTextData d = list.get(index);
		TextView tv_name = ViewHolder.get(view, R.id.tv_name);
		tv_name.setText(d.name);
		TextView tv_grade = ViewHolder.get(view, R.id.tv_grade);
		// The three textbook fields are joined with two spaces each; textbookInfo must be non-null
		// because it is read without a check.
		tv_grade.setText(d.textbookInfo.grade+"  "+d.textbookInfo.semester+"  "+d.textbookInfo.version_name);
		final ImageView ivpic = ViewHolder.get(view, R.id.iv_pic);
		// Square box one sixth of the screen wide, e.g. 180 by 180 px on a 1080 px screen. It is
		// applied before loading, so a recycled row never keeps the wrap-content size of an
		// earlier cover.
		final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth / 6,screenWidth / 6);
		final RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		ivpic.setLayoutParams(params);
		// These defaults are set on the adapter-wide loader at each bind, so they apply to every
		// image it displays.
		bitmapUtils.configDefaultLoadingImage(R.drawable.default_headimg);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_headimg);
		if (!TextUtils.isEmpty(d.cover_url)) {
			bitmapUtils.display(ivpic, d.cover_url, new BitmapLoadCallBack<ImageView>() {
				@Override
				public void onLoadCompleted(ImageView imageView, String url, Bitmap bitmap, BitmapDisplayConfig config,
						BitmapLoadFrom from) {
					// Fits the bitmap to one sixth of the screen width and keeps its aspect ratio.
					// A 1080 px screen and a 300x400 cover give 180 by 1080*400/(6*300) = 240 px,
					// with the multiplication done before the integer division.
					Bitmap map = BitmapUtil.fixImage(bitmap, screenWidth / 6, screenWidth * bitmap.getHeight() / ( 6 * bitmap.getWidth()));
					ivpic.setImageBitmap(map);
					// Wrap-content lets the view take the fitted bitmap's size.
					ivpic.setLayoutParams(params2);
				}
				@Override
				public void onLoadFailed(ImageView imageView, String url, Drawable drawable) {
					ivpic.setLayoutParams(params);
				}
			});
		} else {
			// Without clearing, a recycled row would still show the cover of the lesson it
			// displayed before.
			ivpic.setImageDrawable(null);
		}
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NewModelReadActivity.start(context, d.id);
			}
		});

		return view;
	}


}
