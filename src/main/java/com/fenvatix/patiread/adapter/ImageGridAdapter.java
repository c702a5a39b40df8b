/*
 * Builds square image cells for the photo grid. A recycled cell is a FrameLayout whose child 0 is
 * the image and whose child 1 is a full-size translucent overlay with a check mark. The overlay is
 * shown only for items whose isSelected flag is set.
 */
package com.fenvatix.patiread.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvatix.patiread.base.MyBaseAdapter;
import com.fenvatix.patiread.data.ImageItem;
import com.fenvatix.patiread.utils.ImageDisplayer;

import java.util.List;

/**
 * 相册里图片的网格：正方形缩略图，选中的加一层蒙板和右上角的勾
 */
public class ImageGridAdapter extends MyBaseAdapter<ImageItem> {

	public ImageGridAdapter(Context context, List<ImageItem> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			FrameLayout item = new FrameLayout(context);
			ImageView imageView = new ImageView(context) {
				@Override
				protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
					// Passing the width spec as the height spec makes each cell as tall as its
					// column is wide.
					super.onMeasure(widthMeasureSpec, widthMeasureSpec);	// 高度等于宽度
				}
			};
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			item.addView(imageView);
			TextView check = new TextView(context);
			check.setText("✓");
			check.setTextColor(Color.WHITE);
			check.setGravity(Gravity.END);
			check.setPadding(0, 4, 10, 0);
			check.setTextSize(18);
			// The overlay fills the whole cell, so its translucent background doubles as the
			// selection mask.
			item.addView(check, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			convertView = item;
		}
		ImageItem data = list.get(position);
		ImageView imageView = (ImageView) ((FrameLayout) convertView).getChildAt(0);
		View check = ((FrameLayout) convertView).getChildAt(1);
		ImageDisplayer.getInstance(context).displayBmp(imageView, data.thumbnailPath, data.sourcePath);
		// Cells are recycled, so visibility is set on every bind for both states; otherwise an old
		// check would remain.
		check.setVisibility(data.isSelected ? View.VISIBLE : View.GONE);
		check.setBackgroundColor(0x6627aafd);
		return convertView;
	}
}
