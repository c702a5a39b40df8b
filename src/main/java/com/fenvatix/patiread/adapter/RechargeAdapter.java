/*
 * Renders recharge packages (RechargeFragBean.PtbListBean) from the item_recharge_layout layout.
 * Each item shows the package name in bold, the price inside a formatted line and, when present, a
 * discount tag. The single position stored in clickPosition, which the caller sets, is drawn in
 * the selected state. Horizontal margins alternate with the parity of the position, so even and
 * odd items get their wide 16dp margin on opposite sides and 8dp on the inner side.
 */
package com.fenvatix.patiread.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.fenvatix.patiread.R;
import com.fenvatix.patiread.data.RechargeFragBean;
import com.fenvatix.patiread.utils.AppTools;

import java.text.MessageFormat;
import java.util.List;

public class RechargeAdapter extends BaseQuickAdapter<RechargeFragBean.PtbListBean, BaseViewHolder> {
    /**
     * Starts at 0, so the first package shows as selected before any tap. setClickPosition only
     * stores the value; items show the new selection only after they are bound again.
     */
    private int clickPosition = 0;

    public RechargeAdapter(@Nullable List<RechargeFragBean.PtbListBean> data) {
        super(R.layout.item_recharge_layout, data);
    }

    public void setClickPosition(int clickPosition) {
        this.clickPosition = clickPosition;
    }

    @Override
    protected void convert(BaseViewHolder helper, RechargeFragBean.PtbListBean item) {
        ConstraintLayout itemArea = helper.getView(R.id.item_recharge_layout);
        TextView tvHb = helper.getView(R.id.item_recharge_price_view_1);
        TextView tvRmb = helper.getView(R.id.item_recharge_price_view_2);
        TextView tvDiscount = helper.getView(R.id.item_recharge_discount_view);
        TextPaint textPaint = tvHb.getPaint();
        //字体加粗
        textPaint.setFakeBoldText(true);
        tvHb.setText(item.getName());
        // MessageFormat puts the price into the {0} slot of the recharge template.
        tvRmb.setText(MessageFormat.format("充值￥{0}元", item.getPrice()));
        String tag = item.getTag();
        // A null or empty tag hides the discount view with GONE, and a non-empty tag makes it
        // visible again. This resets a recycled holder whichever way it was last bound.
        if (TextUtils.isEmpty(tag)) {
            tvDiscount.setVisibility(View.GONE);
        } else {
            tvDiscount.setVisibility(View.VISIBLE);
            tvDiscount.setText(tag);
        }
        int position = helper.getAdapterPosition();
        // setSelected switches the item area's selected state, which its selector drawables can
        // respond to. Only the item whose adapter position equals clickPosition is marked.
        itemArea.setSelected(clickPosition == position);
        //设置偶数位marginEnd = 8dp，奇数位marginStart = 8dp
        Context context = helper.itemView.getContext();
        // A new MarginLayoutParams is built on every bind and replaces the item area's params,
        // with 8dp added above and below.
        ViewGroup.MarginLayoutParams marginLayoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.MATCH_PARENT,
                ViewGroup.MarginLayoutParams.WRAP_CONTENT);
        marginLayoutParams.topMargin = AppTools.dip2px(context, 8);
        marginLayoutParams.bottomMargin = AppTools.dip2px(context, 8);
        // For example, position 2 gets 16dp at the start and 8dp at the end, while position 3 gets
        // 8dp at the start and 16dp at the end.
        if (position % 2 == 0) {
            marginLayoutParams.setMarginStart(AppTools.dip2px(context, 16));
            marginLayoutParams.setMarginEnd(AppTools.dip2px(context, 8));
        } else {
            marginLayoutParams.setMarginStart(AppTools.dip2px(context, 8));
            marginLayoutParams.setMarginEnd(AppTools.dip2px(context, 16));
        }
        itemArea.setLayoutParams(marginLayoutParams);
    }
}
