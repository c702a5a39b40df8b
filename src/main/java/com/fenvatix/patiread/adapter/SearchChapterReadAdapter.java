/*
 * Renders chapter search results (ChaptersData). The title, free flag and cover come from the
 * first entry of each item's chapters list, and the item's own name fills the grade line. setTag
 * fills the vip_textview badge from the item's tag, the user's VIP status via MyappInfo.isVip, and
 * the exchange flags. The cover starts as a square one sixth of screenWidth on each side. Once
 * loaded, it is rescaled to that width, keeping its aspect ratio, and the view switches to
 * wrap_content.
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

import com.fenvatix.patiread.R;
import com.fenvatix.patiread.base.MyBaseAdapter;
import com.fenvatix.patiread.base.ViewHolder;
import com.fenvatix.patiread.base.set.MyappInfo;
import com.fenvatix.patiread.data.ChaptersData;
import com.fenvatix.patiread.utils.BitmapUtil;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.util.List;

public class SearchChapterReadAdapter extends MyBaseAdapter<ChaptersData> {

	public SearchChapterReadAdapter(Context context, List<ChaptersData> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (convertView == null) {
			view = inflater.inflate(R.layout.item_search_chapter, null);
		}

		final ChaptersData data = list.get(position);

		TextView tv_name = ViewHolder.get(view, R.id.tv_name);
		// Each item must hold at least one chapter; get(0) on an empty list throws
		// IndexOutOfBoundsException.
		tv_name.setText(data.chapters.get(0).textBookNum + "   " + data.chapters.get(0).name);

		TextView tv_grade = ViewHolder.get(view, R.id.tv_grade);
		tv_grade.setText(data.name);

		TextView free_textview = ViewHolder.get(view, R.id.free_textview);
		// Only an is_free value of "1" shows the free label; every other value hides it, which
		// also resets a recycled row.
		if (TextUtils.equals(data.chapters.get(0).is_free, "1")) {
			free_textview.setVisibility(View.VISIBLE);
		} else {
			free_textview.setVisibility(View.GONE);

		}
		TextView vip_textview = ViewHolder.get(view, R.id.vip_textview);

		setTag(data, vip_textview);

		final ImageView ivpic = ViewHolder.get(view, R.id.iv_pic);
		// The square params reserve space while the image loads and are put back if the load
		// fails. params2 is applied after a successful load so the view takes the size of the
		// rescaled bitmap.
		final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth / 6, screenWidth / 6);
		final RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		ivpic.setLayoutParams(params);
		bitmapUtils.configDefaultLoadingImage(R.drawable.default_headimg);// 默认加载图片
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_headimg);// 失败图片
		if (!TextUtils.isEmpty(data.chapters.get(0).cover_url)) {
			bitmapUtils.display(ivpic, data.chapters.get(0).cover_url, new BitmapLoadCallBack<ImageView>() {

				@Override
				public void onLoadCompleted(ImageView container, String uri, Bitmap loaded, BitmapDisplayConfig config, BitmapLoadFrom from) {
					// The height is screenWidth * height / (width * 6), which keeps the source's
					// aspect ratio at the new width. For example, with screenWidth 1080 and a
					// 400x300 bitmap, the result is 180 by 1080*300/2400 = 135. Integer division
					// drops any fraction.
					Bitmap bitmap = BitmapUtil.fixImage(loaded, screenWidth / 6, screenWidth * loaded.getHeight() / (loaded.getWidth() * 6));
					ivpic.setImageBitmap(bitmap);
					ivpic.setLayoutParams(params2);
				}

				@Override
				public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
					ivpic.setLayoutParams(params);
				}
			});
		}

		return view;

	}

	/**
	 * A tag of "1" gives the free badge. For a tag of "2", a VIP user sees the VIP-purchased
	 * badge. Otherwise, when is_exchange is "1", is_user_exchange "1" shows redeemed and "2" shows
	 * redeemable, both on icon_purchased. When is_exchange is "2", the VIP-exclusive badge is
	 * shown. Any other combination leaves the badge text and background as they were.
	 */
	private void setTag(ChaptersData data, TextView vip_textview) {
		if (TextUtils.equals(data.tag, "1")) {
			vip_textview.setBackground(context.getResources().getDrawable(R.drawable.icon_free));
			vip_textview.setText("免费");
		} else if (TextUtils.equals(data.tag, "2")) {
			if (MyappInfo.isVip()) {
				vip_textview.setBackground(context.getResources().getDrawable(R.drawable.icon_vip));
				vip_textview.setText("VIP已购");
				return;
			} else {
				if (TextUtils.equals(data.is_exchange, "1")) {
					if (TextUtils.equals(data.is_user_exchange, "1")) {
						vip_textview.setBackground(context.getResources().getDrawable(R.drawable.icon_purchased));
						vip_textview.setText("已兑换");
					} else if (TextUtils.equals(data.is_user_exchange, "2")) {
						vip_textview.setBackground(context.getResources().getDrawable(R.drawable.icon_purchased));
						vip_textview.setText("可兑换");
					}
				} else if (TextUtils.equals(data.is_exchange, "2")) {
					vip_textview.setBackground(context.getResources().getDrawable(R.drawable.icon_vip));
					vip_textview.setText("VIP专享");
				}
			}
		}
	}

}
