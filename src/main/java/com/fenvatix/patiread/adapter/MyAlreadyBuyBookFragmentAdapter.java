/*
 * Binds each purchased or exchanged reading item to a list row. It loads the cover, shows the free
 * badge from is_free, and fills the name, author and introduction text. The tag badge and the
 * price and VIP labels all come from one decision tree. That tree reads tag first, then the
 * app-wide VIP flag from MyappInfo, then is_exchange and is_user_exchange. The list arrives
 * through the constructor, and BaseQuickAdapter calls convert once per bound row, so every view
 * state a row needs has to be set here.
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
import com.fenvatix.patiread.data.ExtraReadingOutlineData;
import com.fenvatix.patiread.image.GlideApp;
import com.fenvatix.patiread.utils.AppTools;

import java.text.MessageFormat;
import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class MyAlreadyBuyBookFragmentAdapter extends BaseQuickAdapter<ExtraReadingOutlineData, BaseViewHolder> {

    private Context context;

    public MyAlreadyBuyBookFragmentAdapter(Context context, @Nullable List<ExtraReadingOutlineData> data) {
        super(R.layout.item_my_already_buy_book, data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, ExtraReadingOutlineData item) {
        ImageView coverImageView = helper.getView(R.id.item_msl_book_cover_view);
        TextView name_textView = helper.getView(R.id.item_msl_book_name_view);
        TextView author_textView = helper.getView(R.id.item_msl_book_author_name_view);
        TextView describe_textView = helper.getView(R.id.item_msl_book_describe_view);

        TextView free_textview = helper.getView(R.id.free_textview);
        //判断是否免费 1免费
        if (TextUtils.equals(item.is_free,"1")){
            free_textview.setVisibility(View.VISIBLE);
        }else {
            free_textview.setVisibility(View.GONE);
        }

        // The corner radius is 10 dp converted to pixels for this screen. CenterCrop runs before
        // the rounding, so the corners are cut on the cropped image, and CornerType.RIGHT with
        // margin 0 rounds only the two right-hand corners.
        int radius = AppTools.dip2px(context, 10);
        String imageUri = item.cover;
        GlideApp.with(context)
                .load(imageUri)
                .transforms(new CenterCrop(), new RoundedCornersTransformation(radius, 0, RoundedCornersTransformation.CornerType.RIGHT))
                .into(coverImageView);

        TextView tagTextView = helper.getView(R.id.item_outside_book_type_view);
        TextView price_textview = helper.getView(R.id.price_textview);
        TextView vip_textview = helper.getView(R.id.vip_textview);
        // Both labels start hidden on every bind, so a recycled row never keeps a label from its
        // last item. Each branch below turns on only what it needs, and a tag other than 1 or 2
        // leaves both hidden.
        vip_textview.setVisibility(View.INVISIBLE);
        price_textview.setVisibility(View.INVISIBLE);
        if (TextUtils.equals(item.tag,"1")){//免费
            tagTextView.setBackground(context.getResources().getDrawable(R.drawable.icon_free));
            tagTextView.setText("免费");
            price_textview.setVisibility(View.VISIBLE);
            price_textview.setText("免费书籍");
            vip_textview.setVisibility(View.INVISIBLE);
        }else  if (TextUtils.equals(item.tag,"2")){//收费
            // VIP is checked before any exchange state, so a VIP user sees the VIP purchased tag
            // for every paid book, whether or not it was exchanged.
            if (MyappInfo.isVip()) {
                tagTextView.setBackground(context.getResources().getDrawable(R.drawable.icon_vip));
                tagTextView.setText("VIP已购");
                price_textview.setVisibility(View.INVISIBLE);
                vip_textview.setVisibility(View.VISIBLE);
                vip_textview.setText("VIP已开通");
            }else{
                //是否允许兑换 1:允许、2:不允许
                if (TextUtils.equals(item.is_exchange,"1")){
                    //是否已经兑换 1:已兑换、2:可兑换
                    if (TextUtils.equals(item.is_user_exchange,"1")){//已购
                        tagTextView.setBackground(context.getResources().getDrawable(R.drawable.icon_purchased));
                        tagTextView.setText("已兑换");
                        price_textview.setVisibility(View.VISIBLE);
                        vip_textview.setVisibility(View.INVISIBLE);
                        // An empty or null due_time falls back to the fixed one-year text;
                        // otherwise the expiry date is shown after the validity label.
                        price_textview.setText(TextUtils.isEmpty(item.due_time)?"您已兑换此书籍一年":"有效期："+item.due_time);
                    }else if(TextUtils.equals(item.is_user_exchange,"2")){
                        tagTextView.setBackground(context.getResources().getDrawable(R.drawable.icon_purchased));
                        tagTextView.setText("可兑换");
                        price_textview.setVisibility(View.VISIBLE);
                        // The price text is the raw price string followed by the coin-per-year
                        // unit; for example, price 30 gives 30朗读币/年.
                        price_textview.setText(item.price+"朗读币/年");
                        vip_textview.setVisibility(View.VISIBLE);
                        vip_textview.setText("开通VIP全免费");
                    }
                }else if (TextUtils.equals(item.is_exchange,"2")) {
                    tagTextView.setBackground(context.getResources().getDrawable(R.drawable.icon_vip));
                    tagTextView.setText("VIP专享");
                    price_textview.setVisibility(View.INVISIBLE);
                    vip_textview.setVisibility(View.VISIBLE);
                    vip_textview.setText("开通VIP全免费");
                }
            }
        }

        name_textView.setText(item.name);
        // MessageFormat puts announcer into the {0} slot after the author label.
        author_textView.setText(MessageFormat.format("作者：{0}", item.announcer));
        describe_textView.setText(item.introduce);
    }
}
