/*
 * Shows account history entries (MyAccountBean.HstListBean) with the trade name, the time and a
 * signed amount followed by 币. An amount containing "-" anywhere keeps its own sign and gets one
 * text color. Any other amount gets a "+" prefix and a second color.
 */
package com.fenvatix.patiread.adapter;

import android.graphics.Color;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.fenvatix.patiread.R;
import com.fenvatix.patiread.data.MyAccountBean;

import java.text.MessageFormat;
import java.util.List;

public class RecordsOfConsumptionAdapter extends BaseQuickAdapter<MyAccountBean.HstListBean, BaseViewHolder> {
    public RecordsOfConsumptionAdapter(@Nullable List<MyAccountBean.HstListBean> data) {
        super(R.layout.item_records_of_consupmption_layout, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, MyAccountBean.HstListBean item) {
        TextView tvName = helper.getView(R.id.item_roc_name_view);
        TextView tvTime = helper.getView(R.id.item_roc_time_view);
        TextView tvCount = helper.getView(R.id.item_roc_price_view);
        tvName.setText(item.getTrade_name());
        tvTime.setText(item.getTrade_time());
        String countStr = item.getTrade_amount();
        // A null or empty amount ends binding here, and tvCount keeps whatever text and color it
        // already had.
        if (TextUtils.isEmpty(countStr)) return;
        // For example, "-30" is shown as "-30币" in the first color, and "30" as "+30币" in the
        // second.
        if (countStr.contains("-")) {
            tvCount.setTextColor(Color.parseColor("#FEB11C"));
            tvCount.setText(MessageFormat.format("{0}币",countStr));
        } else {
            tvCount.setTextColor(Color.parseColor("#77D855"));
            tvCount.setText(MessageFormat.format("+{0}币",countStr));
        }
    }
}
