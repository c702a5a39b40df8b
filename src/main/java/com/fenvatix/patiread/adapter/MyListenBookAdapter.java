/*
 * Shows the user's listening history. Each row gets a cover with rounded right corners, a tag
 * badge, the free badge from is_free, the book name, author, chapter and the time it was listened
 * to. convert fills the row and calls setTag for the badge's text and background. category_id then
 * decides whether that badge stays visible and which fields fill the author and chapter lines.
 */
package com.fenvatix.patiread.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.fenvatix.patiread.R;
import com.fenvatix.patiread.base.set.MyappInfo;
import com.fenvatix.patiread.data.ReadHistoryData;
import com.fenvatix.patiread.image.GlideApp;
import com.fenvatix.patiread.utils.AppTools;

import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

/**
 * 我听过的书籍
 */

public class MyListenBookAdapter extends BaseQuickAdapter<ReadHistoryData, BaseViewHolder> {

    private Context context;

    public MyListenBookAdapter(Context context, @Nullable List<ReadHistoryData> data) {
        super(R.layout.item_my_listen_book_layout, data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, ReadHistoryData item) {
        ImageView headImageView = helper.getView(R.id.head_imageview);
        // The radius is 10 dp in pixels. CenterCrop runs first, then only the right-hand corners
        // are rounded, with no margin.
        int radius = AppTools.dip2px(context, 10);
        GlideApp.with(context)
                .load(item.cover_url)
                .transforms(new CenterCrop(), new RoundedCornersTransformation(radius, 0, RoundedCornersTransformation.CornerType.RIGHT))
                .into(headImageView);
        TextView tagTextView = helper.getView(R.id.tag_textview);
        // Visibility is set three times on each bind: hidden here, made visible in setTag, then
        // fixed by the category_id branch below. So category_id alone decides whether the badge
        // shows.
        tagTextView.setVisibility(View.INVISIBLE);
        setTag(item,tagTextView);
        TextView bookNameTextView = helper.getView(R.id.name_textview);
        bookNameTextView.setText(item.readingtextName);
        TextView free_textview = helper.getView(R.id.free_textview);
        //判断是否免费 1免费
        if (TextUtils.equals(item.is_free,"1")){
            free_textview.setVisibility(View.VISIBLE);
        }else {
            free_textview.setVisibility(View.GONE);
        }
        TextView authorTextView = helper.getView(R.id.author_textview);
        TextView chapterNameTextView = helper.getView(R.id.chapter_textview);
        // Category 1 hides the tag and shows version_name as the author; category 2 shows the tag
        // and the announcer. Both build the chapter line as number, two spaces, name; for example,
        // readingtextNum 5 and name Intro give "5  Intro".
        if(TextUtils.equals(item.category_id,"1")){
            tagTextView.setVisibility(View.GONE);
            authorTextView.setText(item.version_name);
            chapterNameTextView.setText(item.readingtextNum+"  "+item.name);
        }else if(TextUtils.equals(item.category_id,"2")){
            tagTextView.setVisibility(View.VISIBLE);
            authorTextView.setText(item.announcer);
            chapterNameTextView.setText(item.readingtextNum+"  "+item.name);
        }else {
            // Any other category clears the author and chapter text, so a recycled row shows none
            // of its last item.
            tagTextView.setVisibility(View.GONE);
            authorTextView.setText("");
            chapterNameTextView.setText("");
        }

        TextView timeTextView = helper.getView(R.id.time_textview);
        timeTextView.setText(item.readingTime);

    }
    /**
     * 设置标签
     * @param data 听书数据源
     * @param tagTextView 显示标签的控件
     */
    private void setTag(ReadHistoryData data, TextView tagTextView){
        // Uses the same decision order as the bought-book list: tag first, then the VIP flag, then
        // is_exchange and is_user_exchange. For combinations not matched, nothing here changes the
        // badge's text or background.
        tagTextView.setVisibility(View.VISIBLE);
        if (TextUtils.equals(data.tag,"1")){//免费
            tagTextView.setBackground(context.getResources().getDrawable(R.drawable.icon_free));
            tagTextView.setText("免费");
        }else  if (TextUtils.equals(data.tag,"2")){//收费
            // A VIP user gets the VIP purchased badge for every paid item, before any exchange
            // state is read.
            if (MyappInfo.isVip()) {
                tagTextView.setBackground(context.getResources().getDrawable(R.drawable.icon_vip));
                tagTextView.setText("VIP已购");
            }else{
                //是否允许兑换 1:允许、2:不允许
                if (TextUtils.equals(data.is_exchange,"1")){
                    //是否已经兑换 1:已兑换、2:可兑换
                    if (TextUtils.equals(data.is_user_exchange,"1")){//已购
                        tagTextView.setBackground(context.getResources().getDrawable(R.drawable.icon_purchased));
                        tagTextView.setText("已兑换");
                    }else if(TextUtils.equals(data.is_user_exchange,"2")){
                        tagTextView.setBackground(context.getResources().getDrawable(R.drawable.icon_purchased));
                        tagTextView.setText("可兑换");
                    }
                }else if (TextUtils.equals(data.is_exchange,"2")) {
                    tagTextView.setBackground(context.getResources().getDrawable(R.drawable.icon_vip));
                    tagTextView.setText("VIP专享");
                }
            }
        }
    }
}
