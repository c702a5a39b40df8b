/*
 * Displays a feed of class posts in which some entries carry a commodity instead of a post;
 * getView renders the two kinds differently on the same recycled row layout. A commodity entry
 * shows the seller's avatar, name and level, a width-fitted ad image and a goods tag, hides the
 * post content and returns early. Tapping it opens the commodity, while the avatar, name or level
 * opens the seller's home page. A post entry shows the author, time, comment count, text and up to
 * three thumbnails; tapping it opens the post detail, and the avatar, name or level opens the
 * author's page. Because both kinds share views, each branch resets the visibility of the parts
 * the other changes.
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

public class StudentClassAnecdoteFragmentAdapter extends MyBaseAdapter<FeedData>{

    public StudentClassAnecdoteFragmentAdapter(Context context, List<FeedData> list) {
        super(context, list);
    }

    @Override
    public View getView(int index, View view, ViewGroup parent) {
        if(view==null){
            view = inflater.inflate(R.layout.item_student_class_anecdote, null);
        }
        final FeedData data = this.list.get(index);
        final ImageView iv_tag = ViewHolder.get(view, R.id.iv_tag);
        final ImageView ivAd = ViewHolder.get(view,R.id.iv_ad);
        AvatarView avatarView = (AvatarView) view.findViewById(R.id.avatorview);
        // The avatar uses the commodity seller first, then the post author; with neither, it is
        // left as it was.
        if(data.item!=null){
            avatarView.setAvatarHead(data.item.seller_info, 35, 25);
        }else if(data.userInfo!=null){
            avatarView.setAvatarHead(data.userInfo, 35, 25);
        }
        TextView ni_name_tview = ViewHolder.get(view, R.id.item_fdc_nick_text_view);
        ImageView levelImageView = ViewHolder.get(view, R.id.level_imageview);
        // Made visible at every bind because the post branch hides it when the author is unknown,
        // and rows are recycled.
        levelImageView.setVisibility(View.VISIBLE);
        if(data.item != null){
            // seller_info must be non-null for commodity entries, because its nick, level and id
            // are read without a check.
            ni_name_tview.setText(data.item.seller_info.nick);
            levelImageView.setImageResource(MainTabReadPageData.getLevelImageViewId(data.item.seller_info.level));
            ivAd.setVisibility(View.VISIBLE);
            bitmapUtils.display(ivAd, data.item.image_url, new BitmapLoadCallBack<ImageView>() {
                @Override
                public void onLoadCompleted(ImageView imageView, String url, Bitmap bitmap, BitmapDisplayConfig config,
                        BitmapLoadFrom from) {
                    // Scaled to the screen width minus 20 dp converted to pixels, e.g. 1080 - 60 =
                    // 1020 px where 20 dp is 60 px.
                    bitmap = BitmapUtil.zoomByWidth(bitmap, screenWidth - AppTools.dip2px(context, 10 + 10));
                    ivAd.setImageBitmap(bitmap);
                }

                // On failure the view keeps whatever the loader shows; nothing is rescaled.
                @Override
                public void onLoadFailed(ImageView imageView, String url, Drawable drawable) {
                }
            });
            iv_tag.setVisibility(View.VISIBLE);
            iv_tag.setImageResource(R.drawable.icon_good);
            // The post content block is hidden for commodity entries; the post branch shows it
            // again.
            ViewHolder.setVisibility(view, R.id.ll_content, View.GONE);
            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ReaderMainActivity.Companion.start(context, data.item.seller_info.id);
                }
            });
            ni_name_tview.setOnClickListener(new View.OnClickListener() {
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
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the commodity by the item's own id, not the feed id.
                    CommodityDetailActivity.showCommodityDetailPage(context, data.item.id, 0);
                }
            });
            // Returning here skips all post setup below, so that code never has to check
            // data.item.
            return view;
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedDetailActivity.Companion.start(context,data.id);
            }
        });
        // Profile taps check userInfo at click time because it may be null; the row tap still
        // opens the feed detail by data.id.
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (data.userInfo != null) {
                    ReaderMainActivity.Companion.start(context, data.userInfo.id);
                }
            }
        });
        ni_name_tview.setOnClickListener(new View.OnClickListener() {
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
        // isTag() decides only visibility. The image is then reset to the post tag, replacing the
        // goods icon a recycled commodity row may have left.
        if (data.isTag()) {
            iv_tag.setVisibility(View.VISIBLE);
        }else {
            iv_tag.setVisibility(View.GONE);
        }
        iv_tag.setImageResource(R.drawable.iv_tag);
        if(data.userInfo != null){
            ni_name_tview.setText(data.userInfo.nick);
            levelImageView.setImageResource(MainTabReadPageData.getLevelImageViewId(data.userInfo.level));
        }else{
            // An unknown author shows "未知" ("unknown") and hides the level badge.
            ni_name_tview.setText("未知");
            levelImageView.setVisibility(View.GONE);
        }
        TextView timeTextView = ViewHolder.get(view, R.id.time_textview);
        timeTextView.setText(data.create_time);

        TextView commentTextView = ViewHolder.get(view,R.id.tv_comment_num);
        commentTextView.setText(data.comment_num);

        // Undoes the commodity branch's changes by hiding the ad image and showing the content
        // block again.
        ivAd.setVisibility(View.GONE);
        ViewHolder.setVisibility(view, R.id.ll_content, View.VISIBLE);
        TextView contentTextView = ViewHolder.get(view, R.id.content_textview);
        contentTextView.setText(data.content);

        final MultiImageViews multiImageViews = ViewHolder.get(view, R.id.i_multiviews);
        // image_list must be non-null, since its size is read directly.
        if (data.image_list.size() > 0) {
            multiImageViews.setVisibility(View.VISIBLE);
            ArrayList<String> images = new ArrayList<String>();
            int cnt = 0;
            // At most the first three image URLs are passed on, e.g. a post with five images shows
            // three.
            for (ImageData uri : data.image_list) {
                if (cnt >= 3) {
                    break;
                }
                images.add(uri.image_url);
                cnt++;
            }
            multiImageViews.setImages(images, false);
            multiImageViews.setWholeClick(data);
        } else {
            multiImageViews.setVisibility(View.GONE);
        }
        return view;
    }
}
