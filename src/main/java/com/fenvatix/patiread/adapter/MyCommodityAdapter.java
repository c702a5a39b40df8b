/*
 * Lists the user's bought goods orders through MyBaseAdapter, reusing each row view when one is
 * passed in. Each row shows the item image, name, update time, a logistics status label, the item
 * count, the amount and a currency unit. Tapping the status opens LogisticsDetailActivity for that
 * order's trade_id.
 */
package com.fenvatix.patiread.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvatix.patiread.LogisticsDetailActivity;
import com.fenvatix.patiread.R;
import com.fenvatix.patiread.base.MyBaseAdapter;
import com.fenvatix.patiread.base.ViewHolder;
import com.fenvatix.patiread.data.BoughtItemData;

import java.util.List;

public class MyCommodityAdapter  extends MyBaseAdapter<BoughtItemData> {

    public MyCommodityAdapter(Context context, List<BoughtItemData> list){
        super(context,list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null){
            convertView = inflater.inflate(R.layout.mycommodity_item_layout,null);
        }
        final BoughtItemData data=list.get(position);
        ImageView head_imageview=ViewHolder.get(convertView,R.id.head_imageview);
        // The default head image is set as both the loading and the failure image right before
        // display, so this display call uses it while the item avatar loads or if the load fails.
        bitmapUtils.configDefaultLoadingImage(context.getResources().getDrawable(R.drawable.default_headimg));
        bitmapUtils.configDefaultLoadFailedImage(context.getResources().getDrawable(R.drawable.default_headimg));
        bitmapUtils.display(head_imageview,data.item_avator);
        TextView name_textview=ViewHolder.get(convertView,R.id.name_textview);
        name_textview.setText(data.item_name);
        TextView time_textview=ViewHolder.get(convertView,R.id.time_textview);
        time_textview.setText(data.update_time);
        TextView status_textview=ViewHolder.get(convertView,R.id.status_textview);

        // Statuses 1 and 2 are shown in red; 3 and any other value use the subtitle color. An
        // unknown or missing status reads as no logistics yet.
        if (TextUtils.equals("1",data.status)){//待发货(物流)
            status_textview.setText("待发货 >");
            status_textview.setTextColor(context.getResources().getColor(R.color.red));
        }else if (TextUtils.equals("2",data.status)){//已发货(物流)
            status_textview.setText("已发货 >");
            status_textview.setTextColor(context.getResources().getColor(R.color.red));
        }else if (TextUtils.equals("3",data.status)){//已签收(物流)
            status_textview.setText("已签收 >");
            status_textview.setTextColor(context.getResources().getColor(R.color.base_sub_title_color));
        }else {
            status_textview.setText("暂无物流信息 >");
            status_textview.setTextColor(context.getResources().getColor(R.color.base_sub_title_color));
        }

        // A new listener is set on every call so it captures the trade_id of the item now in this
        // row, not one from an earlier item.
        status_textview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogisticsDetailActivity.showPage(context,data.trade_id);//查看物流详情
            }
        });


        TextView number_textview=ViewHolder.get(convertView,R.id.number_textview);
        // For example, trade_number 3 shows 共3商品.
        number_textview.setText("共"+data.trade_number+"商品");
        TextView price_textview=ViewHolder.get(convertView,R.id.price_textview);
        price_textview.setText(data.trade_amount);
        TextView currency_textview=ViewHolder.get(convertView,R.id.currency_textview);
        // Only PTB maps to the coin unit and RMB to yuan; other codes set no text here.
        if (TextUtils.equals("PTB",data.currency)){
            currency_textview.setText("币");
        }else if (TextUtils.equals("RMB",data.currency)){
            currency_textview.setText("元");
        }
        return convertView;

    }
}
