/*
 * Binds each OutsideReadingBean.ListBean into an item_outside_reading_layout row; BaseQuickAdapter
 * calls convert once per row it shows. Each row shows the cover, name, announcer and introduction,
 * plus a free marker driven by is_free. A badge, a price line and a VIP line are chosen from tag,
 * the static MyappInfo.isVip() state, is_exchange and is_user_exchange. The price and VIP lines
 * are hidden first and only a matching branch makes them visible. Any combination of values that
 * no branch matches leaves both lines hidden.
 */
package com.fenvatix.patiread.adapter;

import android.annotation.SuppressLint;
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
import com.fenvatix.patiread.data.OutsideReadingBean;
import com.fenvatix.patiread.image.GlideApp;
import com.fenvatix.patiread.utils.AppTools;

import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class OutsideReadingAdapter extends BaseQuickAdapter<OutsideReadingBean.ListBean, BaseViewHolder> {

    /**
     * Used for resources, dp conversion and Glide loads.
     */
    private Context context;
    public OutsideReadingAdapter(Context context, @Nullable List<OutsideReadingBean.ListBean> data) {
        super(R.layout.item_outside_reading_layout, data);
        this.context = context;
    }


    @SuppressLint("SetTextI18n")
    @Override
    protected void convert(BaseViewHolder helper, OutsideReadingBean.ListBean item) {

        ImageView coverView = helper.getView(R.id.item_outside_cover_view);

        TextView bookNameView = helper.getView(R.id.item_outside_book_name_view);
        TextView authorNameView = helper.getView(R.id.item_outside_author_name_view);
        TextView bookDetailsView = helper.getView(R.id.item_outside_book_details_view);
        TextView textView = helper.getView(R.id.free_textview);

        // Only an is_free of exactly "1" shows the free text; null or any other value hides it.
        if (TextUtils.equals(item.getIs_free(), "1")) {
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }
        // 圆角弧度
        int round = AppTools.dip2px(context, 10);
        String coverUrl = item.getCover();

        // A null or empty cover URL skips the load. Otherwise the image is center-cropped first,
        // then only its right corners are rounded by the 10 dp radius. A failed load shows
        // default_headimg.
        if (!TextUtils.isEmpty(coverUrl)){
            GlideApp.with(context)
                    .load(coverUrl)
                    .error(R.drawable.default_headimg)
                    .transforms(new CenterCrop()
                    ,new RoundedCornersTransformation(round, 0, RoundedCornersTransformation.CornerType.RIGHT))
                    .into((coverView));
        }
        bookNameView.setText(item.getName());
        authorNameView.setText("朗读者："+item.getAnnouncer());
        bookDetailsView.setText(item.getIntroduce());

        TextView bookTypeView = helper.getView(R.id.item_outside_book_type_view);
        TextView priceView = helper.getView(R.id.price_textview);
        TextView vipView = helper.getView(R.id.vip_textview);
        // Both lines start hidden so that each branch below only has to show the views it uses.
        vipView.setVisibility(View.INVISIBLE);

        priceView.setVisibility(View.INVISIBLE);


        // A tag of "1" sets the free badge and the price line. A tag of "2" is decided first by
        // VIP state and then by the exchange flags. Any other tag sets no badge in this method.
        if (TextUtils.equals(item.getTag(), "1")) { // 免费
            bookTypeView.setBackground(context.getResources().getDrawable(R.drawable.icon_free));
            bookTypeView.setText("免费");
            priceView.setVisibility(View.VISIBLE);
            priceView.setText("免费书籍");

            vipView.setVisibility(View.INVISIBLE);
        } else if (TextUtils.equals(item.getTag(), "2")) { // 收费
            // A VIP user gets the VIP badge whatever the exchange flags are, and the price line
            // stays hidden.
            if (MyappInfo.isVip()){ // VIP用户
                bookTypeView.setBackground(context.getResources().getDrawable(R.drawable.icon_vip));
                bookTypeView.setText("VIP已购");
                priceView.setVisibility(View.INVISIBLE);
                vipView.setVisibility(View.VISIBLE);
                vipView.setText("VIP已开通");
            } else {
                // For non-VIP users, is_exchange picks between the exchange branches and the
                // VIP-only branch. Inside the first, is_user_exchange chooses between showing the
                // due time and showing the yearly price offer. Other values of either flag set
                // nothing.
                if (TextUtils.equals(item.getIs_exchange(), "1")) { // 可兑换
                    if (TextUtils.equals(item.getIs_user_exchange(), "1")) { // 已兑换
                        bookTypeView.setBackground(context.getResources().getDrawable(R.drawable.icon_purchased));
                        bookTypeView.setText("已兑换");
                        priceView.setVisibility(View.VISIBLE);
                        vipView.setVisibility(View.INVISIBLE);

                        // An empty or null due_time falls back to a fixed one-year message instead
                        // of showing a date.
                        if (TextUtils.isEmpty(item.getDue_time())) {
                            priceView.setText("您已兑换此书籍一年");
                        } else {
                            priceView.setText("有效期："+item.getDue_time());
                        }
                    } else if (TextUtils.equals(item.getIs_user_exchange(), "2")) { // 可兑换未兑换
                        bookTypeView.setBackground(context.getResources().getDrawable(R.drawable.icon_purchased));
                        bookTypeView.setText("可兑换");
                        priceView.setVisibility(View.VISIBLE);

                        // The price string is joined as-is. For example, a price of "30" becomes
                        // "30" followed by the per-year coin unit text.
                        priceView.setText(item.getPrice() + "朗读币/年");

                        vipView.setVisibility(View.VISIBLE);
                        vipView.setText("开通VIP全免费");
                    }
                } else if (TextUtils.equals(item.getIs_exchange(), "2")) { // 不可兑换
                    bookTypeView.setBackground(context.getResources().getDrawable(R.drawable.icon_vip));
                    bookTypeView.setText("VIP专享");
                    priceView.setVisibility(View.INVISIBLE);
                    vipView.setVisibility(View.VISIBLE);
                    vipView.setText("开通VIP全免费");
                }
            }
        }
    }

}
