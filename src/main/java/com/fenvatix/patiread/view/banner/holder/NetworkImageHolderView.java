/*
 * Each instance builds one cropping ImageView and fills it with the picture Glide loads from the
 * given address.
 */
package com.fenvatix.patiread.view.banner.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * 轮播图的一页：按网址加载一张图片，铺满整页
 */
public class NetworkImageHolderView implements Holder<String> {

	private ImageView imageView;

	@Override
	public View createView(Context context) {
		// UpdateUI uses this field, so createView must run first for each holder.
		imageView = new ImageView(context);
		// CENTER_CROP fills the page and cuts off whatever overflows, rather than leaving bars.
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		return imageView;
	}

	@Override
	public void UpdateUI(Context context, int position, String data) {
		Glide.with(context).load(data).into(imageView);
	}
}
