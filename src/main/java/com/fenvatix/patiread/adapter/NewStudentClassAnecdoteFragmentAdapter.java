/*
 * Binds class-anecdote feed rows (FeedData) for a student screen. A row is a product entry when
 * item.item is non-null and an ordinary post otherwise. Product rows show the seller's avatar,
 * nick and level, an ad image scaled to the screen width minus 20dp and the good tag; they hide
 * the content block and open the commodity detail on tap. Post rows show the author, time, comment
 * count, text and up to three images, and open the feed detail. Since holders are recycled, each
 * branch sets the ad image, tag and content block visibility and the click listeners itself.
 */
package com.fenvatix.patiread.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.fenvatix.patiread.CommodityDetailActivity;
import com.fenvatix.patiread.FeedDetailActivity;
import com.fenvatix.patiread.R;
import com.fenvatix.patiread.ReaderMainActivity;
import com.fenvatix.patiread.base.ui.MultiImageViews;
import com.fenvatix.patiread.data.FeedData;
import com.fenvatix.patiread.data.ImageData;
import com.fenvatix.patiread.data.MainTabReadPageData;
import com.fenvatix.patiread.utils.AppTools;
import com.fenvatix.patiread.utils.BitmapUtil;
import com.fenvatix.patiread.view.AvatarView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.util.ArrayList;
import java.util.List;

/**
 * 学生-趣事专用适配器
 */
public class NewStudentClassAnecdoteFragmentAdapter extends BaseQuickAdapter<FeedData, BaseViewHolder> {

    private BitmapUtils bitmapUtils;
    private Context context;
    /**
     * Holds the screen width in pixels, read once in the constructor. It stays 0 when the context
     * or its window service is null, and it feeds the ad image scaling.
     */
    private int screenWidth;
    private List<FeedData> list;

    public NewStudentClassAnecdoteFragmentAdapter(Context context, List<FeedData> list) {
        super(R.layout.item_student_class_anecdote_new, list);
        this.context = context;
        // One BitmapUtils loader is created per adapter and reused for every ad image this adapter
        // loads.
        bitmapUtils = new BitmapUtils(context);
        WindowManager windowManager = null;
        if (context != null) {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        if (windowManager != null) {
            screenWidth = windowManager.getDefaultDisplay().getWidth();
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, FeedData item) {
        ImageView iv_tag = helper.getView(R.id.iv_tag);
        ImageView adImageView = helper.getView(R.id.iv_ad);// 广告图片
        AvatarView item_fdc_head_image_view = helper.getView(R.id.avatorview);
        TextView item_fdc_nick_text_view = helper.getView(R.id.item_fdc_nick_text_view);
        ImageView level_imageview = helper.getView(R.id.level_imageview);
        LinearLayout ll_content = helper.getView(R.id.ll_content);
        ImageView item_ns_is_top_view = helper.getView(R.id.item_ns_is_top_view);
        TextView content_textview = helper.getView(R.id.content_textview);
        MultiImageViews i_multiviews = helper.getView(R.id.i_multiviews);
        TextView time_textview = helper.getView(R.id.time_textview);
        TextView tv_comment_num = helper.getView(R.id.tv_comment_num);
        LinearLayout all_content_layout = helper.getView(R.id.all_content_layout);

        // The avatar comes from seller_info on product rows and from userInfo on posts. The level
        // icon is made visible in both cases, and the post branch below may hide it again.
        if (item.item != null) {
            //头像框及头像
            item_fdc_head_image_view.setAvatarHead(item.item.seller_info,35,25);

            level_imageview.setVisibility(View.VISIBLE);//等级

        } else {
            if (item.userInfo != null) {
                //头像框及头像
                item_fdc_head_image_view.setAvatarHead(item.userInfo,35,25);
            }
            level_imageview.setVisibility(View.VISIBLE);//等级
        }

        if (item.item != null) {
            //昵称
            item_fdc_nick_text_view.setText(item.item.seller_info.nick);
            //等级
            level_imageview.setImageResource(MainTabReadPageData.getLevelImageViewId(item.item.seller_info.level));
            //显示广告图
            adImageView.setVisibility(View.VISIBLE);
            // The ad image loads asynchronously. Because a callback is supplied, xUtils leaves
            // showing the bitmap to onLoadCompleted, which scales it by width to screenWidth minus
            // 20dp in pixels: if 20dp is 60 px on a 1080 px screen, the target width is 1020. A
            // failed load leaves the view untouched.
            bitmapUtils.display(adImageView, item.item.image_url, new BitmapLoadCallBack<ImageView>() {
                @Override
                public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                    adImageView.setImageBitmap(BitmapUtil.zoomByWidth(bitmap, screenWidth - AppTools.dip2px(context, 20)));
                }

                @Override
                public void onLoadFailed(ImageView container, String uri, Drawable drawable) {

                }
            });
            //显示加精图标
            iv_tag.setVisibility(View.VISIBLE);
            // Product rows always show the icon_good tag. Post rows set the tag to iv_tag and its
            // visibility to isTag().
            iv_tag.setImageResource(R.drawable.icon_good);

            //隐藏内容布局
            ll_content.setVisibility(View.GONE);

            //设置监听
            item_fdc_head_image_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //跳转到个人中心页面
                    ReaderMainActivity.Companion.start(context, item.item.seller_info.id);
                }
            });
            item_fdc_nick_text_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ReaderMainActivity.Companion.start(context, item.item.seller_info.id);
                }
            });
            level_imageview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ReaderMainActivity.Companion.start(context, item.item.seller_info.id);
                }
            });
            //跳转到商品详情
            all_content_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommodityDetailActivity.showCommodityDetailPage(context, item.item.id, 0);
                }
            });
        } else {
            // 片段内容
            all_content_layout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    FeedDetailActivity.Companion.start(context, item.id);
                }
            });

            // userInfo is checked again when tapped, so a post without author info does nothing
            // when its avatar, nick or level is tapped.
            item_fdc_head_image_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //跳转到个人中心页面
                    if (item.userInfo != null)
                        ReaderMainActivity.Companion.start(context, item.userInfo.id);
                }
            });
            item_fdc_nick_text_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.userInfo != null)
                        ReaderMainActivity.Companion.start(context, item.userInfo.id);
                }
            });
            level_imageview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.userInfo != null)
                        ReaderMainActivity.Companion.start(context, item.userInfo.id);
                }
            });

            //显示推荐图标
            iv_tag.setVisibility(item.isTag() ? View.VISIBLE : View.GONE);
            iv_tag.setImageResource(R.drawable.iv_tag);

            if (item.userInfo != null) {
                //昵称
                item_fdc_nick_text_view.setText(item.userInfo.nick);
                //等级
                level_imageview.setImageResource(MainTabReadPageData.getLevelImageViewId(item.userInfo.level));
            } else {
                // Without userInfo the nickname reads "未知", and the level icon made visible above
                // is hidden again.
                item_fdc_nick_text_view.setText("未知");
                level_imageview.setVisibility(View.GONE);
            }

            //时间
            time_textview.setText(item.create_time);

            //评论数
            tv_comment_num.setText(item.comment_num);

            //隐藏广告图
            adImageView.setVisibility(View.GONE);

            //显示内容
            ll_content.setVisibility(View.VISIBLE);

            content_textview.setText(item.content);

            // At most three image URLs are collected. Unlike the topic adapters, no total-count
            // label is shown, and setWholeClick receives the whole FeedData rather than an id.
            if (item.image_list.size() > 0) {
                i_multiviews.setVisibility(View.VISIBLE);
                ArrayList<String> imgList = new ArrayList<String>();
                int index = 0;
                for (ImageData im : item.image_list) {
                    // The counter stops the loop at three, so 5 images add only the first 3 URLs.
                    if (index >= 3) {
                        break;
                    }
                    imgList.add(im.image_url);
                    index++;
                }
                i_multiviews.setImages(imgList, false);

                i_multiviews.setWholeClick(item);

            } else {
                i_multiviews.setVisibility(View.GONE);
            }
        }
    }
}
