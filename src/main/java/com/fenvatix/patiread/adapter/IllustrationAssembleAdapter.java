/*
 * Shows MulitObject entries as a three-column grid of square cover images, each with a title
 * underneath. Covers load through the base adapter's bitmapUtils, with a default image shown while
 * loading and on failure.
 */
package com.fenvatix.patiread.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvatix.patiread.R;
import com.fenvatix.patiread.base.MyBaseAdapter;
import com.fenvatix.patiread.base.ViewHolder;
import com.fenvatix.patiread.data.MulitObject;
import com.fenvatix.patiread.utils.AppTools;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.util.List;

public class IllustrationAssembleAdapter extends MyBaseAdapter<MulitObject> {

	private int itemWidth;
	public IllustrationAssembleAdapter(Context context,
			List<MulitObject> list) {
		super(context, list);
		// The three columns share the screen width minus 50dp; if dip2px gives 150 pixels on a
		// 1080-pixel-wide screen, each cell is (1080 - 150) / 3 = 310 pixels square.
		itemWidth = (screenWidth - AppTools.dip2px(context, 50.0F))/3;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh view is inflated on every call and convertView is ignored, so no image or title
		// from another row carries over.
		View view = inflater.inflate(R.layout.item_illustration_assemble,null);
		
		final MulitObject paper = list.get(position);
		
		final ImageView imageIv = ViewHolder.get(view, R.id.item_grid_image);
		imageIv.setScaleType(ImageView.ScaleType.CENTER_CROP); 
		imageIv.setLayoutParams(new LinearLayout.LayoutParams(itemWidth,itemWidth));
		// The placeholder is set before the load starts so the cell is never blank while the cover
		// is fetched.
		imageIv.setImageResource(R.drawable.default_headimg);
		bitmapUtils.display(imageIv, paper.cover, new BitmapLoadCallBack<ImageView>() {
			@Override
			public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
				// The loaded bitmap goes straight to the captured image view, the same one passed
				// to display.
				imageIv.setImageBitmap(bitmap);
				
			}

			@Override
			public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
				imageIv.setImageResource(R.drawable.default_headimg);
			}
			
		});
		
		TextView titleTV  = ViewHolder.get(view, R.id.name_textview);
		
		titleTV.setText(paper.value);
		
		return view;
	}

}
