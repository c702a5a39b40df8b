/*
 * Lists ExpressAddressData delivery addresses. Each row shows the recipient, the phone number, and
 * the province, city, region and street address separated by two spaces. The row's edit and delete
 * controls hand control to the owning ReceivingSpaceManagerActivity. Edit starts
 * ReceivingSpaceEditActivity for a result under request code 110, and delete asks the activity to
 * show its delete dialog for the row's position.
 */
package com.fenvatix.patiread.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvatix.patiread.R;
import com.fenvatix.patiread.ReceivingSpaceEditActivity;
import com.fenvatix.patiread.ReceivingSpaceManagerActivity;
import com.fenvatix.patiread.base.MyBaseAdapter;
import com.fenvatix.patiread.base.ViewHolder;
import com.fenvatix.patiread.data.ExpressAddressData;

import java.util.List;

public class ReceivingSpaceManagerAdapter extends MyBaseAdapter<ExpressAddressData> {

	/**
	 * Held in addition to the base class's Context because startActivityForResult and
	 * showDeleteDialog are called on this particular activity.
	 */
	private ReceivingSpaceManagerActivity activity;

	public ReceivingSpaceManagerAdapter(Context context, List<ExpressAddressData> list, ReceivingSpaceManagerActivity activity) {
		super(context, list);
		this.activity = activity;

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;

		final ExpressAddressData data = list.get(position);

		if (convertView == null) {
			view = inflater.inflate(R.layout.receiving_space_manager_item_layout, null);
		}

		TextView name_textview = ViewHolder.get(view, R.id.name_textview);
		name_textview.setText("收货人：" + data.fullname);

		TextView number_textview = ViewHolder.get(view, R.id.number_textview);
		number_textview.setText("电话：" + data.mobile);

		TextView address_textview = ViewHolder.get(view, R.id.address_textview);
		// The four address parts are joined with two spaces between each pair.
		address_textview.setText(data.provinceName + "  " + data.cityName + "  " + data.regionName + "  " + data.address);

		LinearLayout edit_layout = ViewHolder.get(view, R.id.edit_layout);
		edit_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The extras carry the whole address object, a type of 2 and the row's list
				// position. The result comes back to the activity's onActivityResult under request
				// code 110.
				Intent intent = new Intent(activity, ReceivingSpaceEditActivity.class);
				intent.putExtra("address", data);
				intent.putExtra("type", 2);
				intent.putExtra("position", position);
				activity.startActivityForResult(intent, 110);
			}
		});
		LinearLayout delete_layout = ViewHolder.get(view, R.id.delete_layout);
		delete_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The adapter does not change its list here; it only passes the captured position
				// to the activity, which handles the dialog and the removal.
				activity.showDeleteDialog(position);

			}
		});

		return view;
	}

}
