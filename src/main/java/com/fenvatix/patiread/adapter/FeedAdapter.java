/*
 * Binds each FeedData to an item_feed row: author avatar, nickname, level, post time, comment
 * count, text content and up to three image thumbnails. getView reads from the list held by
 * MyBaseAdapter, reuses convertView when given one, and fetches child views through ViewHolder. A
 * tap on the row or the text opens FeedDetailActivity with the feed id. A tap on the avatar, name
 * or level opens ReaderMainActivity for the poster when userInfo is present. Link-like substrings
 * in the content are underlined and colored, and when any are found the text view opens the
 * browser instead.
 */
package com.fenvatix.patiread.adapter;

import android.content.Context;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvatix.patiread.FeedDetailActivity;
import com.fenvatix.patiread.R;
import com.fenvatix.patiread.ReaderMainActivity;
import com.fenvatix.patiread.base.MyBaseAdapter;
import com.fenvatix.patiread.base.ViewHolder;
import com.fenvatix.patiread.base.ui.MultiImageViews;
import com.fenvatix.patiread.data.FeedData;
import com.fenvatix.patiread.data.ImageData;
import com.fenvatix.patiread.utils.AppTools;
import com.fenvatix.patiread.view.AvatarView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FeedAdapter extends MyBaseAdapter<FeedData> {

	public FeedAdapter(Context context, List<FeedData> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is, so every visibility and listener below is set on each
		// call, not only when the row is first inflated.
		if (convertView == null)
			convertView = inflater.inflate(R.layout.item_feed, parent, false);
		final FeedData data = list.get(position);

		ImageView mIvTag = ViewHolder.get(convertView, R.id.iv_tag);
		ImageView mIvAd = ViewHolder.get(convertView, R.id.iv_ad);
		AvatarView avatarView = (AvatarView) convertView.findViewById(R.id.avatorview);
		TextView nameT = ViewHolder.get(convertView, R.id.item_fdc_nick_text_view);
		TextView levelT = ViewHolder.get(convertView, R.id.level_textview);

		// The seller of an attached item takes precedence over the poster's own user info for the
		// avatar.
		if (data.item != null) {
			avatarView.setAvatarHead(data.item.seller_info, 35, 25);
		} else if (data.userInfo != null) {
			avatarView.setAvatarHead(data.userInfo, 35, 25);
		}

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FeedDetailActivity.Companion.start(context, data.id);
			}
		});

		avatarView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without user info there is no id to open, so the tap does nothing.
				if (data.userInfo != null)
					ReaderMainActivity.Companion.start(context, data.userInfo.id);
			}
		});
		nameT.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (data.userInfo != null)
					ReaderMainActivity.Companion.start(context, data.userInfo.id);
			}
		});
		levelT.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (data.userInfo != null)
					ReaderMainActivity.Companion.start(context, data.userInfo.id);
			}
		});

		if (data.isTag()) {
			mIvTag.setVisibility(View.VISIBLE);
		} else {
			mIvTag.setVisibility(View.GONE);
		}

		mIvTag.setImageResource(R.drawable.iv_tag);

		if (null != data.userInfo) {
			nameT.setText(data.userInfo.nick);
			levelT.setText(data.userInfo.level);
		} else {
			// With no user info both fields show a fixed placeholder text, so a recycled row never
			// keeps the previous author's name.
			nameT.setText("未知");
			levelT.setText("未知");
		}
		//发布时间
		((TextView) ViewHolder.get(convertView, R.id.time_textview)).setText(data.create_time);
        //评论数量
		((TextView) ViewHolder.get(convertView, R.id.tv_comment_num)).setText(data.comment_num);

		// The ad badge is hidden on every row and the content block is always shown, resetting
		// whatever a recycled row had.
		mIvAd.setVisibility(View.GONE);

		ViewHolder.setVisibility(convertView, R.id.ll_content, View.VISIBLE);
		final TextView contentTV = (TextView) ViewHolder.get(convertView, R.id.content_textview);

		contentTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FeedDetailActivity.Companion.start(context, data.id);
			}
		});

		// 正则表达式转换成链接
		String regex = "(http://|ftp://|https://|www)?[^\u4e00-\u9fa5\\s]*?\\.(com|net|cn|me|tw|fr)[^\u4e00-\u9fa5\\s]*";
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(data.content);
		String html = data.content;

		// Each match is wrapped in underline and color markup, and the text view's click listener
		// is replaced on every match, so a tap opens the last link found; content with no link
		// keeps the detail-page listener set above.
		while (matcher.find()) {
			String httpUrl = matcher.group(0);
			Log.e("xx", httpUrl);

			html = html.replace(httpUrl, "<u><font color=\'#87d0f2'>" + httpUrl
					+ "</font></u>");

			contentTV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AppTools.gotoBrowser(httpUrl);
				}
			});

		}

		// Html.fromHtml treats plain newlines as whitespace, so they become <br> after the link
		// markup is in place.
		html = html.replaceAll("\n", "<br>");

		contentTV.setText(Html.fromHtml(html));

		int imageSum = 3;
		MultiImageViews multiViews = (MultiImageViews) ViewHolder.get(convertView, R.id.i_multiviews);
		// At most imageSum URLs are passed on, so a feed with five images shows its first three,
		// in list order.
		if (data.image_list.size() > 0) {
			multiViews.setVisibility(View.VISIBLE);
			ArrayList<String> urlList = new ArrayList<String>();
			for (ImageData url : data.image_list) {
				if (urlList.size() >= imageSum) {
					break;
				}
				urlList.add(url.image_url);
			}
			multiViews.setImages(urlList, false);
			multiViews.setWholeClick(data);
		} else {
			// Hidden when there are no images, so a recycled row does not show the previous feed's
			// pictures.
			multiViews.setVisibility(View.GONE);
		}
		return convertView;
	}
}
