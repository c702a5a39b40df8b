/*
 * Adds a publish button to the reading-work row. Unpublished entries get an enabled button that
 * posts the entry's id to the publish endpoint; published ones get a disabled button with the
 * published text. On success, the entry is marked published, the list is refreshed so the row
 * redraws as published, the detail page opens, and a "publish_product_success" broadcast is sent.
 */
package com.fenvatix.patiread.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvatix.patiread.DetailActivity;
import com.fenvatix.patiread.R;
import com.fenvatix.patiread.base.ViewHolder;
import com.fenvatix.patiread.data.ReadBriefInfoData;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper;
import com.fenvatix.patiread.utils.MToast;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

public class MyReadProductionUnpublishAdapter extends MyReadProductionAdapter {

	public MyReadProductionUnpublishAdapter(Context context, List<ReadBriefInfoData> list) {
		super(context, list);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The parent binds all shared fields and returns the row, which may be newly inflated, so
		// the button is looked up in that returned view.
		convertView = super.getView(position, convertView, parent);
		final ReadBriefInfoData data = list.get(position);
		TextView tv_publish = (TextView) ViewHolder.get(convertView, R.id.tv_publish);
		tv_publish.setVisibility(View.VISIBLE);
		if (!data.isPublish) {
			tv_publish.setEnabled(true);
			tv_publish.setBackgroundResource(R.drawable.shape_circle_light_blue);
			tv_publish.setText("发布");
			tv_publish.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The position captured at bind time is read again in the response callback,
					// so the list must keep the same order until the response arrives.
					publish(position);
				}
			});
		} else {
			tv_publish.setEnabled(false);
			tv_publish.setBackgroundResource(R.drawable.shape_circle_gray);
			tv_publish.setText("已发布");
		}
		
		return convertView;
	}

	private void publish(final int position) {
		// The inherited loading dialog stays up for the request and is dismissed in both the
		// success and the fail callbacks.
		mLoadingDialog.show();
		MyHttpUtils utils = new MyHttpUtils();
		utils.addBodyParam("readinfoId", list.get(position).id);
		String url = RequstManagerWrapper.publishRead();
		utils.send(HttpRequest.HttpMethod.POST, url, new MyHttpUtils.OnNetCallBack() {

			@Override
			public void success(String json) {
				mLoadingDialog.dismiss();
				JsonObject object = JsonObject.parse(json);
				JsonObject data = object.getJsonObject("data");
				String result = data.getString("result");
				// Only a result of "1" counts as success; any other result shows the server's
				// message text as a toast.
				if (result.equals("1")) {
					MToast.toast(context, "发布成功");
					list.get(position).isPublish = true;
					notifyDataSetChanged();
					DetailActivity.showPage(context, list.get(position).id, true);
					Intent intent = new Intent();
					intent.setAction("publish_product_success");
					context.sendBroadcast(intent);
				} else {
					String message = data.getString("message");
					MToast.toast(context, message);
				}
			}

			@Override
			public void fail(int code, String msg) {
				mLoadingDialog.dismiss();
				MToast.toast(context, msg);
			}
		});
	}
}
