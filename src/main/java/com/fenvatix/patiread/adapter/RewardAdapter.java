/*
 * Binds RewardData items to item_reward rows. Each row shows a cover image, the lesson and
 * textbook names, the lesson number, the listen, flower and comment counts, a read or recite mark,
 * the amount and a 1-based rank. Tapping a row opens DetailActivity for the item's id. Lesson
 * details come from the nested data.readtextInfo.readtextInfo object, while the counts and
 * works_type sit one level up on data.readtextInfo.
 */
package com.fenvatix.patiread.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvatix.patiread.DetailActivity;
import com.fenvatix.patiread.R;
import com.fenvatix.patiread.base.MyBaseAdapter;
import com.fenvatix.patiread.base.ViewHolder;
import com.fenvatix.patiread.data.RewardData;
import com.fenvatix.patiread.utils.AppTools;
import com.fenvatix.patiread.utils.BitmapUtil;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.util.List;

public class RewardAdapter extends MyBaseAdapter<RewardData> {

	/**
	 * The TAG value is the fully qualified class name.
	 */
	public static final String TAG = "com.fenvatix.patiread.adapter.RewardAdapter";

	public RewardAdapter(Context context, List<RewardData> list) {
		super(context, list);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;

		if (convertView == null) {
			view = inflater.inflate(R.layout.item_reward, null);
		}
		final RewardData data = list.get(position);

		// The listener holds the final data from this call, so the row opens the DetailActivity
		// page for the item it currently shows, passing false as the third argument.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				DetailActivity.showPage(context, data.id, false);
			}
		});

		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				DetailActivity.showPage(context, data.id, false);

			}
		});

		final ImageView cover_imageview = ViewHolder.get(view, R.id.cover_imageview);
		// When a cover URL exists, the default loading and failure images are set on the adapter's
		// bitmapUtils and stay in force for its later loads. Without a URL, the image is cleared
		// to null so a recycled row does not keep an earlier cover.
		if (!TextUtils.isEmpty(data.readtextInfo.readtextInfo.cover_url)) {
			bitmapUtils.configDefaultLoadingImage(R.drawable.default_headimg);// 默认加载图片
			bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_headimg);// 失败图片
			bitmapUtils.display(cover_imageview, data.readtextInfo.readtextInfo.cover_url, new BitmapLoadCallBack<View>() {

				@Override
				public void onLoadCompleted(View container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {

					// The loaded bitmap is scaled with BitmapUtil.zoom to 108 by 81 dp, converted
					// to pixels through AppTools.dip2px, before it is shown.
					bitmap = BitmapUtil.zoom(bitmap, AppTools.dip2px(context, 108), AppTools.dip2px(context, 81));
					cover_imageview.setImageBitmap(bitmap);

				}

				@Override
				public void onLoadFailed(View container, String uri, Drawable drawable) {
					// A failed load falls back to default_headimg, the same image used while
					// loading.
					cover_imageview.setImageResource(R.drawable.default_headimg);
				}
			});
		} else {
			cover_imageview.setImageDrawable(null);
		}
		TextView lesson_name_textview = ViewHolder.get(view, R.id.lesson_name_textview);
		lesson_name_textview.setText(data.readtextInfo.readtextInfo.name);

		TextView textbook_name_textview = ViewHolder.get(view, R.id.textbook_name_textview);
		// A null textbookInfo hides the textbook line. When category_id is "1", the line shows
		// grade and semester joined with no separator; any other category shows the textbook name.
		if (data.readtextInfo.readtextInfo.textbookInfo == null) {
			textbook_name_textview.setVisibility(View.GONE);
		} else {
			textbook_name_textview.setVisibility(View.VISIBLE);
			if (TextUtils.equals(data.readtextInfo.readtextInfo.textbookInfo.category_id, "1")) {
				textbook_name_textview.setText(data.readtextInfo.readtextInfo.textbookInfo.grade
						+ data.readtextInfo.readtextInfo.textbookInfo.semester);
			} else {
				textbook_name_textview.setText(data.readtextInfo.readtextInfo.textbookInfo.name);

			}

		}
		TextView lesson_num_textview = ViewHolder.get(view, R.id.lesson_num_textview);
		lesson_num_textview.setText(data.readtextInfo.readtextInfo.lesson);

		TextView listen_num_textview = ViewHolder.get(view, R.id.listen_num_textview);
		listen_num_textview.setText(data.readtextInfo.listen_num);

		TextView flower_num_textview = ViewHolder.get(view, R.id.flower_num_textview);
		flower_num_textview.setText(data.readtextInfo.flower_num);

		TextView comment_num_textview = ViewHolder.get(view, R.id.comment_num_textview);
		comment_num_textview.setText(data.readtextInfo.comment_num);

		ImageView read_mark_imageview = ViewHolder.get(view, R.id.read_mark_imageview);
		// A works_type of "1" shows read_mark and "2" shows recite_mark. Any other value, null
		// included, hides the mark.
		if (TextUtils.equals(data.readtextInfo.works_type, "1")) {
			read_mark_imageview.setVisibility(View.VISIBLE);
			read_mark_imageview.setImageResource(R.drawable.read_mark);
		} else if (TextUtils.equals(data.readtextInfo.works_type, "2")) {
			read_mark_imageview.setVisibility(View.VISIBLE);
			read_mark_imageview.setImageResource(R.drawable.recite_mark);
		} else {
			read_mark_imageview.setVisibility(View.GONE);
		}

		TextView money_textview = ViewHolder.get(view, R.id.money_textview);
		// A null or empty amount is shown as "0".
		if (!TextUtils.isEmpty(data.amount)) {
			money_textview.setText(data.amount);
		} else {
			money_textview.setText("0");
		}

		TextView ranking_textview = ViewHolder.get(view, R.id.ranking_textview);
		// The expression is evaluated left to right: the integer addition happens first and the
		// result is then turned into a string, so position 0 shows "1".
		ranking_textview.setText(position + 1 + "");

		int count = position + 1;
		// Ranks 1 to 3 (positions 0 to 2) use the _pre background; every later rank uses the plain
		// one.
		if (count <= 3) {
			ranking_textview.setBackgroundResource(R.drawable.icon_reward_ranking_bg_pre);
		} else {
			ranking_textview.setBackgroundResource(R.drawable.icon_reward_ranking_bg);

		}

		return view;

	}

}
