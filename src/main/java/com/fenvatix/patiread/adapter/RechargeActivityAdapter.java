/*
 * Shows each purchasable item from a list of PTBItemData as a row with its name and its price,
 * inflating the row layout only when no recycled view is passed in.
 */
package com.fenvatix.patiread.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvatix.patiread.R;
import com.fenvatix.patiread.base.MyBaseAdapter;
import com.fenvatix.patiread.base.ViewHolder;
import com.fenvatix.patiread.data.PTBItemData;

import java.util.List;

public class RechargeActivityAdapter extends MyBaseAdapter<PTBItemData> {

	public RechargeActivityAdapter(Context context, List<PTBItemData> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = inflater.inflate(R.layout.recharge_activity_item, null);
		}
		PTBItemData data = list.get(position);
		
		TextView name_textview = ViewHolder.get(convertView, R.id.name_textview);
		name_textview.setText(data.name);
		TextView price_textview = ViewHolder.get(convertView, R.id.price_textview);
		// The price is shown as given with only the ￥ sign prepended, so a price of "6" displays
		// as ￥6.
		price_textview.setText("￥"+data.price);
		
		return convertView;
	}

}
