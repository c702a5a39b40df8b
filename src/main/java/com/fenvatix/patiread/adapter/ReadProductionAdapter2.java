/*
 * Fills ListView rows for a feed of reading works using the MyBaseAdapter pattern, drawing on
 * item_read_production and ReadBriefInfoData. Each getView call looks up child views through the
 * base ViewHolder helper and fills in the author's avatar, name, level and time, the cover, the
 * lesson and textbook, the counters, a read or recite mark, and the score. It also rebinds the
 * taps: the avatar and name open the author's page, and the row opens the work's detail page. The
 * cover is loaded with the bitmapUtils provided by the base class.
 */
package com.fenvatix.patiread.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvatix.patiread.DetailActivity;
import com.fenvatix.patiread.R;
import com.fenvatix.patiread.ReaderMainActivity;
import com.fenvatix.patiread.base.MyBaseAdapter;
import com.fenvatix.patiread.base.ViewHolder;
import com.fenvatix.patiread.data.MainTabReadPageData;
import com.fenvatix.patiread.data.ReadBriefInfoData;
import com.fenvatix.patiread.utils.AppTools;
import com.fenvatix.patiread.utils.BitmapUtil;
import com.fenvatix.patiread.view.AvatarView;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.util.List;

public class ReadProductionAdapter2 extends MyBaseAdapter<ReadBriefInfoData>{
	public static final String TAG = "com.fenvatix.patiread.adapter.ReadProductionAdapter2";
	public ReadProductionAdapter2(Context context, List<ReadBriefInfoData> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled convertView keeps the previous item's content, so every field below is set or
		// cleared on each call.
		if(convertView == null)
			convertView = inflater.inflate(R.layout.item_read_production, null);
		
		final ReadBriefInfoData data = list.get(position);
		
		// Tapping anywhere else on the row opens DetailActivity for this work's id, passing false.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DetailActivity.showPage(context, data.id, false);
			}
		});
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DetailActivity.showPage(context, data.id, false);
			}
		});
		
		// The avatar and the nickname both open the author's ReaderMainActivity page, using
		// userInfo.id.
		AvatarView headimg_imageview = (AvatarView)ViewHolder.get(convertView, R.id.avatorview);
		headimg_imageview.setAvatarHead(data.userInfo, 35, 25);
		headimg_imageview.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ReaderMainActivity.Companion.start(context, data.userInfo.id);
			}
		});
		
		TextView user_name_textview = (TextView) ViewHolder.get(convertView, R.id.user_name_textview);
		user_name_textview.setText(data.userInfo.nick);
		user_name_textview.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ReaderMainActivity.Companion.start(context, data.userInfo.id);
			}
		});
		
		ImageView user_level_imageview = (ImageView) ViewHolder.get(convertView, R.id.user_level_imageview);
		// MainTabReadPageData maps the level value to a drawable resource id.
		user_level_imageview.setImageResource(MainTabReadPageData.getLevelImageViewId(data.userInfo.level));
		TextView time_textview = (TextView) ViewHolder.get(convertView, R.id.time_textview);
		time_textview.setText(data.create_time);
		final ImageView cover_imageview = (ImageView) ViewHolder.get(convertView, R.id.cover_imageview);
		// Loading runs only for a non-empty cover_url. Otherwise the image is cleared so the
		// recycled row does not show an old cover.
		if(!TextUtils.isEmpty(data.readtextInfo.cover_url)){
			bitmapUtils.display(cover_imageview,  data.readtextInfo.cover_url,  new BitmapLoadCallBack<View>() {
				
				@Override
				public void onLoadCompleted(View arg0, String arg1, Bitmap bitmap,
						BitmapDisplayConfig arg3, BitmapLoadFrom arg4) {
					// The loaded bitmap is scaled to 108 by 81 dip, converted to pixels with
					// AppTools.dip2px, before it is shown. A failure leaves the image as it was.
					Bitmap bc = BitmapUtil.zoom(bitmap,AppTools.dip2px(context, 108),AppTools.dip2px(context, 81));
					cover_imageview.setImageBitmap(bc);
				}

				@Override
				public void onLoadFailed(View arg0, String arg1, Drawable arg2) {
				}
			});
		}else{
			cover_imageview.setImageDrawable(null);
		}
		
		
		TextView lesson_name_textview = (TextView) ViewHolder.get(convertView, R.id.lesson_name_textview);
		lesson_name_textview.setText(data.readtextInfo.name);
		TextView textbook_name_textview = (TextView) ViewHolder.get(convertView, R.id.textbook_name_textview);
		// With no textbook, the line is hidden. Otherwise it reads grade, two spaces, then
		// semester.
		if(data.readtextInfo.textbookInfo == null){
			textbook_name_textview.setVisibility(View.GONE);
		}else{
			textbook_name_textview.setVisibility(View.VISIBLE);
			textbook_name_textview.setText(data.readtextInfo.textbookInfo.grade+"  "+data.readtextInfo.textbookInfo.semester);
		}
		TextView lesson_num_textview = (TextView) ViewHolder.get(convertView, R.id.lesson_num_textview);
		lesson_num_textview.setText(data.readtextInfo.lesson);
		
		TextView listen_num_textview = (TextView) ViewHolder.get(convertView, R.id.listen_num_textview);
		listen_num_textview.setText(data.listen_num);
		TextView flower_num_textview = (TextView) ViewHolder.get(convertView, R.id.flower_num_textview);
		flower_num_textview.setText(data.flower_num);
		TextView comment_num_textview = (TextView) ViewHolder.get(convertView, R.id.comment_num_textview);
		comment_num_textview.setText(data.comment_num);
		ImageView read_mark_imageview = (ImageView) ViewHolder.get(convertView, R.id.read_mark_imageview);
		// "1" shows the read mark and "2" shows the recite mark. Any other value, or null, hides
		// the mark.
		if(TextUtils.equals(data.works_type, "1")){
			read_mark_imageview.setVisibility(View.VISIBLE);
			read_mark_imageview.setImageResource(R.drawable.read_mark);
		}else if(TextUtils.equals(data.works_type, "2")){
			read_mark_imageview.setVisibility(View.VISIBLE);
			read_mark_imageview.setImageResource(R.drawable.recite_mark);
		}else{
			read_mark_imageview.setVisibility(View.GONE);
		}
		
		LinearLayout score_layout = (LinearLayout) ViewHolder.get(convertView, R.id.score_layout);
		TextView score_int_textview = (TextView) ViewHolder.get(convertView, R.id.score_int_textview);
		TextView score_float_textview = (TextView) ViewHolder.get(convertView, R.id.score_float_textview);
		// The score is split on a literal dot. "96.5" shows "96" and ".5分", a plain "90" shows
		// "90" and ".00分", and an empty score hides the block while keeping its space.
		if(!TextUtils.isEmpty(data.score)){
			score_layout.setVisibility(View.VISIBLE);
			String[] score = data.score.split("\\.");
			if(score.length>1){
				score_int_textview.setText(score[0]);
				score_float_textview.setText("."+score[1]+"分");
			}else{
				score_int_textview.setText(data.score);
				score_float_textview.setText(".00"+"分");
			}
		}else{
			score_layout.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

}
