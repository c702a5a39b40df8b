/*
 * Fills a class feed list in which each FeedData row is either a promoted commodity or a post.
 * When data.item is set, the row shows the seller's avatar, name and level, a picture scaled to
 * the screen width and a fixed tag; it hides the text area and opens the commodity page on tap.
 * Otherwise it shows the poster's details, the tag, time, comment count, text and at most three
 * images, and opens the post's detail page. One reused view serves both kinds, so each branch sets
 * back the views the other branch changes before it returns.
 */
package com.fenvatix.patiread.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvatix.patiread.CommodityDetailActivity;
import com.fenvatix.patiread.FeedDetailActivity;
import com.fenvatix.patiread.R;
import com.fenvatix.patiread.ReaderMainActivity;
import com.fenvatix.patiread.base.MyBaseAdapter;
import com.fenvatix.patiread.base.ViewHolder;
import com.fenvatix.patiread.base.ui.MultiImageViews;
import com.fenvatix.patiread.data.FeedData;
import com.fenvatix.patiread.data.ImageData;
import com.fenvatix.patiread.data.MainTabReadPageData;
import com.fenvatix.patiread.utils.AppTools;
import com.fenvatix.patiread.utils.BitmapUtil;
import com.fenvatix.patiread.view.AvatarView;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.util.ArrayList;
import java.util.List;

public class TeacherClassAnecdoteFragmentAdapter extends MyBaseAdapter<FeedData> {

	public TeacherClassAnecdoteFragmentAdapter(Context paramContext, List<FeedData> paramList) {
		super(paramContext, paramList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A view is inflated only when the list has none to reuse.
			convertView = this.inflater.inflate(R.layout.item_teacher_class_anecdote, null);
		}
		// 得到当前项
		final FeedData data = list.get(position);

		ImageView tagImageView = ViewHolder.get(convertView, R.id.iv_tag);
		ImageView ivAd = ViewHolder.get(convertView, R.id.iv_ad);

		// 头像
		AvatarView avatVatarView = (AvatarView) convertView.findViewById(R.id.avatorview);

		// The avatar follows the rest of the row: it uses the seller for a commodity, otherwise
		// the poster. When both are null the avatar is not set.
		if (data.item != null) {
			avatVatarView.setAvatarHead(data.item.seller_info, 35, 25);
		} else if (data.userInfo != null) {
			avatVatarView.setAvatarHead(data.userInfo, 35, 25);
		}

		// 用户名称
		TextView itemFdcNickTextView = ViewHolder.get(convertView, R.id.item_fdc_nick_text_view);
		// 级别
		ImageView levelImageView = ViewHolder.get(convertView, R.id.level_imageview);
		// Made visible on every bind because a post without userInfo hides it, and the view may be
		// reused.
		levelImageView.setVisibility(View.VISIBLE);

		if (data.item != null) {
			itemFdcNickTextView.setText(data.item.seller_info.nick);
			levelImageView.setImageResource(MainTabReadPageData.getLevelImageViewId(data.item.seller_info.level));
			ivAd.setVisibility(View.VISIBLE);
			// bitmapUtils, screenWidth and context come from MyBaseAdapter. The loaded picture
			// goes to BitmapUtil.zoomByWidth with the screen width less 20 dp as its target width;
			// for example, if dip2px gives 60 for 20 dp, a 1080 px screen gives 1020 px.
			bitmapUtils.display(ivAd, data.item.image_url, new BitmapLoadCallBack<ImageView>() {

				@Override
				public void onLoadCompleted(ImageView paramT, String paramString, Bitmap paramBitmap,
						BitmapDisplayConfig paramBitmapDisplayConfig, BitmapLoadFrom paramBitmapLoadFrom) {
					ivAd.setImageBitmap(BitmapUtil.zoomByWidth(paramBitmap, screenWidth - AppTools.dip2px(context, 20)));

				}

				@Override
				public void onLoadFailed(ImageView paramT, String paramString, Drawable paramDrawable) {

				}
			});
			// Commodity rows always show the good icon as their tag and hide the text and image
			// area.
			tagImageView.setVisibility(View.VISIBLE);
			tagImageView.setImageResource(R.drawable.icon_good);
			ViewHolder.setVisibility(convertView, R.id.ll_content, View.GONE);

			
			// The avatar, the name and the level all open the seller's reader page.
			avatVatarView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ReaderMainActivity.Companion.start(context, data.item.seller_info.id);
				}
			});

			itemFdcNickTextView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ReaderMainActivity.Companion.start(context, data.item.seller_info.id);
				}
			});
			
			levelImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ReaderMainActivity.Companion.start(context, data.item.seller_info.id);
				}
			});
			
			
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CommodityDetailActivity.showCommodityDetailPage(context, data.item.id, 0);
				}
			});

			// Returns early, so none of the post bindings below run for a commodity.
			return convertView;
		} else {
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					FeedDetailActivity.Companion.start(context, data.id);
				}
			});
			
			// This tap and the name and level taps below do nothing when the post has no userInfo.
			avatVatarView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (data.userInfo != null) {
						ReaderMainActivity.Companion.start(context, data.userInfo.id);
					}
				}
			});

			itemFdcNickTextView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (data.userInfo != null) {
						ReaderMainActivity.Companion.start(context, data.userInfo.id);
					}
				}
			});
			
			levelImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (data.userInfo != null) {
						ReaderMainActivity.Companion.start(context, data.userInfo.id);
					}
				}
			});
			
			
			if (data.isTag()) {
				tagImageView.setVisibility(View.VISIBLE);
			} else {
				tagImageView.setVisibility(View.GONE);
			}
			// The tag resource is set again because a commodity row puts a different icon into the
			// same view.
			tagImageView.setImageResource(R.drawable.iv_tag);
			if (data.userInfo != null) {
				itemFdcNickTextView.setText(data.userInfo.nick);
				levelImageView.setImageResource(MainTabReadPageData.getLevelImageViewId(data.userInfo.level));
			} else {
				// With no userInfo, the name falls back to the "unknown" label and the level icon
				// is hidden.
				itemFdcNickTextView.setText("未知");
				levelImageView.setVisibility(View.GONE);

			}

			TextView tvUserTime = ViewHolder.get(convertView, R.id.time_textview);
			tvUserTime.setText(data.create_time);

			TextView tvCommentNum = ViewHolder.get(convertView, R.id.tv_comment_num);
			tvCommentNum.setText(data.comment_num);

			// Undoes the commodity layout: the picture is hidden and the text area is shown again.
			ivAd.setVisibility(View.GONE);
			ViewHolder.setVisibility(convertView, R.id.ll_content, View.VISIBLE);
			TextView content_textview = ViewHolder.get(convertView, R.id.content_textview);
			content_textview.setText(data.content);

			MultiImageViews multiImageViews = ViewHolder.get(convertView, R.id.i_multiviews);
			// Requires image_list to be non-null. With five images, iii counts up to 3 and the
			// loop breaks at the fourth, so only the first three URLs are passed on.
			if (data.image_list.size() > 0) {
				multiImageViews.setVisibility(View.VISIBLE);
				// 最多显示前三张图片
				ArrayList<String> arrayList = new ArrayList<>();
				int iii = 0;
				for (ImageData imageData : data.image_list) {
					if (iii < 3) {
						arrayList.add(imageData.image_url);
						iii++;
					} else {
						break;
					}
				}
				multiImageViews.setImages(arrayList, false);
				multiImageViews.setWholeClick(data);
			} else {
				multiImageViews.setVisibility(View.GONE);
			}

			return convertView;
		}
	}
}
