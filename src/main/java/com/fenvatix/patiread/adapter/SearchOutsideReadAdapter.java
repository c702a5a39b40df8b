/*
 * Binds extracurricular reading search results into list rows showing title, author, a free flag,
 * an access badge and a cover, and a tap opens the reading's detail screen. getView fills the
 * recycled or newly inflated row and hands the badge to setTag. setTag picks the badge's
 * background and label from the item's tag and exchange fields, plus the user's VIP state from
 * MyappInfo. Covers load and size the same way as lesson covers: a fixed square box first, then
 * wrap-content around a bitmap fitted to one sixth of the screen width.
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

import com.fenvatix.patiread.OutsideReadingDetailActivity;
import com.fenvatix.patiread.R;
import com.fenvatix.patiread.base.MyBaseAdapter;
import com.fenvatix.patiread.base.ViewHolder;
import com.fenvatix.patiread.base.set.MyappInfo;
import com.fenvatix.patiread.data.ClassTextData;
import com.fenvatix.patiread.utils.BitmapUtil;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.util.List;

public class SearchOutsideReadAdapter extends MyBaseAdapter<ClassTextData> {

	public SearchOutsideReadAdapter(Context context, List<ClassTextData> list) {
		super(context, list);
	}

	@Override
	public View getView(int index, View view, ViewGroup parent) {
		if(view==null){
			view = inflater.inflate(R.layout.item_search_outside_lesson, null);
		}
		final ClassTextData d = list.get(index);
		TextView tvname = (TextView) ViewHolder.get(view, R.id.tv_name);
		tvname.setText(d.name);
		TextView tv_grade = (TextView) ViewHolder.get(view, R.id.tv_grade);
		// The author is prefixed with a Chinese "Author:" label.
		tv_grade.setText("作者："+d.author);
		TextView tv_free = (TextView)ViewHolder.get(view, R.id.free_textview);
		// TextUtils.equals accepts null, so a missing is_free hides the free label just like any
		// value other than "1".
		if(TextUtils.equals(d.is_free,"1")){
			tv_free.setVisibility(View.VISIBLE);
		}else{
			tv_free.setVisibility(View.GONE);
		}
		TextView tvVip = (TextView) ViewHolder.get(view,R.id.vip_textview);
		setTag(d,tvVip);
		final ImageView ivpic = ViewHolder.get(view, R.id.iv_pic);

		// Square box of one sixth of the screen width, reapplied at each bind so a recycled row
		// starts from the fixed size.
		final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth / 6,screenWidth / 6);
		final RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		ivpic.setLayoutParams(params);
		bitmapUtils.configDefaultLoadingImage(R.drawable.default_headimg);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_headimg);
		if (!TextUtils.isEmpty(d.cover)) {
			bitmapUtils.display(ivpic, d.cover, new BitmapLoadCallBack<ImageView>() {
				@Override
				public void onLoadCompleted(ImageView imageView, String url, Bitmap bitmap, BitmapDisplayConfig config,
						BitmapLoadFrom from) {
					// Same fitting as lesson covers: for a 1080 px screen and a 300x400 cover,
					// width 180 and height 1080*400/(6*300) = 240 px.
					Bitmap map = BitmapUtil.fixImage(bitmap, screenWidth / 6, screenWidth * bitmap.getHeight() / ( 6 * bitmap.getWidth()));
					ivpic.setImageBitmap(map);
					ivpic.setLayoutParams(params2);
				}
				@Override
				public void onLoadFailed(ImageView imageView, String url, Drawable drawable) {
					ivpic.setLayoutParams(params);

				}
			});
		}
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				OutsideReadingDetailActivity.start(context, d.id);
			}
		});
		return view;
	}
		/**
		 * Only tag values "1" and "2" change the badge. "1" always shows the free badge. For "2",
		 * a VIP user sees the VIP-purchased badge; otherwise is_exchange chooses between the
		 * exchange badges (by is_user_exchange) and the VIP-only badge. Combinations that match no
		 * branch leave the badge as it was.
		 */
		private void setTag(ClassTextData data,TextView tvVip){
			if(TextUtils.equals(data.tag,"1")){
				Drawable drawable = context.getResources().getDrawable(R.drawable.icon_free);
				tvVip.setBackground(drawable);
				tvVip.setText("免费");
			}else if(TextUtils.equals(data.tag,"2")){
				// VIP status is checked before the exchange fields, so a VIP user sees "VIP已购"
				// even for an item they could exchange.
				if(MyappInfo.isVip()){
					Drawable drawable = context.getResources().getDrawable(R.drawable.icon_vip);
					tvVip.setBackground(drawable);
					tvVip.setText("VIP已购");
				}else if(TextUtils.equals(data.is_exchange,"1")){
					// Both exchange states share the purchased icon and differ only in text: "已兑换"
					// for already exchanged, "可兑换" for exchangeable.
					if(TextUtils.equals(data.is_user_exchange,"1")){
						Drawable drawable = context.getResources().getDrawable(R.drawable.icon_purchased);
						tvVip.setBackground(drawable);
						tvVip.setText("已兑换");
					}else if(TextUtils.equals(data.is_user_exchange,"2")){
						Drawable drawable = context.getResources().getDrawable(R.drawable.icon_purchased);
						tvVip.setBackground(drawable);
						tvVip.setText("可兑换");
					}
				}else if(TextUtils.equals(data.is_exchange,"2")){
					Drawable drawable = context.getResources().getDrawable(R.drawable.icon_vip);
					tvVip.setBackground(drawable);
					tvVip.setText("VIP专享");
				}
			}
		}
}
