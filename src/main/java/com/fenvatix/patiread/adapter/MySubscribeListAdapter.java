/*
 * Binds each subscribed book into a row: a cover loaded through Glide with a centre crop and
 * rounded right corners, the name, an author line, a description, a free label, and a type badge
 * with price and VIP texts. The type badge, price and VIP views start invisible on every bind.
 * Then the tag, the app-wide VIP state and the item's exchange fields decide which of them show
 * and with what text.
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

public class MySubscribeListAdapter extends BaseQuickAdapter<ExtraReadingOutlineData, BaseViewHolder> {

    private Context context;

    public MySubscribeListAdapter(Context context, @Nullable List<ExtraReadingOutlineData> data) {
        super(R.layout.item_my_subscribe_layout, data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, ExtraReadingOutlineData item) {
        ImageView coverView = helper.getView(R.id.item_msl_book_cover_view);
        TextView nameView = helper.getView(R.id.item_msl_book_name_view);
        TextView authorNameView = helper.getView(R.id.item_msl_book_author_name_view);
        TextView describeView = helper.getView(R.id.item_msl_book_describe_view);
        TextView freeTextView = helper.getView(R.id.free_textview);
        // is_free "1" shows the free label; any other value, including null, removes it from the
        // layout.
        if (TextUtils.equals(item.is_free,"1")){
            freeTextView.setVisibility(View.VISIBLE);
        }else {
            freeTextView.setVisibility(View.GONE);
        }
        // The centre crop runs before rounding, so the corners are cut from the already cropped
        // image. Only the right corners are rounded, with a margin of 0.
        int roundRadius = AppTools.dip2px(context, 10);
        String url = item.cover;
        GlideApp.with(context).load(url)
                .transforms(new CenterCrop(), new RoundedCornersTransformation(roundRadius, 0, RoundedCornersTransformation.CornerType.RIGHT))
                .into(coverView);

        TextView item_outside_book_type_view = helper.getView(R.id.item_outside_book_type_view);
        TextView priceTextView = helper.getView(R.id.price_textview);
        TextView vipTextView = helper.getView(R.id.vip_textview);
        // Resetting all three to INVISIBLE first stops a recycled row from keeping a previous
        // book's badge. A tag other than "1" or "2", or an exchange state that no branch matches,
        // leaves all three hidden but still taking space.
        item_outside_book_type_view.setVisibility(View.INVISIBLE);
        vipTextView.setVisibility(View.INVISIBLE);
        priceTextView.setVisibility(View.INVISIBLE);
        if (TextUtils.equals(item.tag,"1")){
            item_outside_book_type_view.setVisibility(View.VISIBLE);
            item_outside_book_type_view.setBackground(context.getResources().getDrawable(R.drawable.icon_free));
            item_outside_book_type_view.setText("免费");
            priceTextView.setVisibility(View.VISIBLE);
            priceTextView.setText("免费书籍");
            vipTextView.setVisibility(View.INVISIBLE);

        }else if (TextUtils.equals(item.tag,"2")){
            // For tag "2", the app-wide VIP state is checked before the exchange fields, so a VIP
            // user sees the VIP purchased texts whatever is_exchange holds.
            if (MyappInfo.isVip()){
                item_outside_book_type_view.setVisibility(View.VISIBLE);
                item_outside_book_type_view.setBackground(context.getResources().getDrawable(R.drawable.icon_vip));
                item_outside_book_type_view.setText("VIP已购");
                priceTextView.setVisibility(View.INVISIBLE);
                vipTextView.setVisibility(View.VISIBLE);
                vipTextView.setText("VIP已开通");
            }else if (TextUtils.equals(item.is_exchange,"1")){
               if (TextUtils.equals(item.is_user_exchange,"1")){
                   item_outside_book_type_view.setVisibility(View.VISIBLE);
                   item_outside_book_type_view.setBackground(context.getResources().getDrawable(R.drawable.icon_purchased));
                   item_outside_book_type_view.setText("已兑换");
                   priceTextView.setVisibility(View.VISIBLE);
                   vipTextView.setVisibility(View.INVISIBLE);
                   priceTextView.setText(TextUtils.isEmpty(item.due_time) ? "您已兑换此书籍一年" : ("有效期：" + item.due_time));
               }else if (TextUtils.equals(item.is_user_exchange,"2")){
                   item_outside_book_type_view.setVisibility(View.VISIBLE);
                   item_outside_book_type_view.setBackground(context.getResources().getDrawable(R.drawable.icon_purchased));
                   item_outside_book_type_view.setText("可兑换");
                   priceTextView.setVisibility(View.VISIBLE);
                   priceTextView.setText(item.price+"朗读币/年");
                   vipTextView.setVisibility(View.VISIBLE);
                   vipTextView.setText("开通VIP全免费");
               }
            }else if (TextUtils.equals(item.is_exchange,"2")){
                item_outside_book_type_view.setVisibility(View.VISIBLE);
                item_outside_book_type_view.setBackground(context.getResources().getDrawable(R.drawable.icon_vip));
                item_outside_book_type_view.setText("VIP专享");
                priceTextView.setVisibility(View.INVISIBLE);
                vipTextView.setVisibility(View.VISIBLE);
                vipTextView.setText("开通VIP全免费");
            }
        }

        nameView.setText(item.name);
        // MessageFormat prints a null announcer as the text "null" after the author prefix.
        authorNameView.setText(MessageFormat.format("作者：{0}", item.announcer));
        describeView.setText(item.introduce);
    }
}
