/*
 * Lists avatar frame choices. Position 0 is the user's plain avatar with no frame, the middle
 * positions map to list items, and the last position opens the exchange screen. Picking a choice
 * POSTs the frame id, "0" for none. When the server answers status "1", every frame is reset to
 * "0", only the chosen one is set to "1", is_noselceted is updated, rows are redrawn and a
 * "fillinfo_action" broadcast is sent. Loaded images are scaled to a 50dp square for the choice,
 * or 35dp for the head shown in the frame in use, and rounded before display.
 */
package com.fenvatix.patiread.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenvatix.patiread.AvatarExchangeActivity;
import com.fenvatix.patiread.R;
import com.fenvatix.patiread.base.MyBaseAdapter;
import com.fenvatix.patiread.base.ViewHolder;
import com.fenvatix.patiread.base.set.MToast;
import com.fenvatix.patiread.data.MyAvatorFrameData;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWraper;
import com.fenvatix.patiread.utils.AppTools;
import com.fenvatix.patiread.utils.BitmapUtil;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

public class MyAvatarAdapter extends MyBaseAdapter<MyAvatorFrameData> {

	/**
	 * Image URL for the position 0 row and for the head drawn inside the frame that is currently
	 * in use.
	 */
	private String avatar;
	private String nick;
	/**
	 * Set true only after the server confirms the no-frame choice; it shows the marker on position
	 * 0 and blocks repeat requests from that row. It starts false, so the marker stays hidden
	 * until such a confirmation.
	 */
	private boolean is_noselceted;

	public MyAvatarAdapter(Context context, List<MyAvatorFrameData> list,
			String avatar, String nick) {
		super(context, list);
		this.avatar = avatar;
		this.nick = nick;
	}

	// extra items: the plain avatar first and the exchange entry last
	@Override
	public int getCount() {
		// Three frames give five positions: 0 is the plain avatar, 1 to 3 are frames and 4 is the
		// exchange entry.
		return super.getCount() + 2;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		if (view == null) {
			view = inflater.inflate(R.layout.item_avatarexchange, null);
		}
		final ImageView ivPic = (ImageView) ViewHolder.get(view, R.id.iv_pic);
		ImageView ivDefault = (ImageView) ViewHolder.get(view, R.id.iv_default);
		Bitmap bitmap;
		if (position == 0) {
			if (is_noselceted) {
				ivDefault.setVisibility(View.VISIBLE);
			} else {
				ivDefault.setVisibility(View.GONE);
			}
			ViewHolder.setTextView(view, R.id.tv_type, nick);
			// The loaded bitmap is scaled to a 50dp square and then rounded; a failed load leaves
			// ivPic as it was.
			bitmapUtils.display(ivPic, avatar,
					new BitmapLoadCallBack<ImageView>() {

						@Override
						public void onLoadCompleted(ImageView imageView, String uri,
								Bitmap loadedBitmap, BitmapDisplayConfig config,
								BitmapLoadFrom from) {
							loadedBitmap = BitmapUtil.fixImage(loadedBitmap,
									AppTools.dip2px(context, 50),
									AppTools.dip2px(context, 50));
							loadedBitmap = BitmapUtil.createRoundImage(loadedBitmap);
							ivPic.setImageBitmap(loadedBitmap);
						}

						@Override
						public void onLoadFailed(ImageView imageView, String uri,
								Drawable drawable) {

						}
					});
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Tapping this row while no frame is already set sends nothing.
					if (!is_noselceted) {
						setAvatorFrame(null);
					}

				}
			});
		} else if (position == list.size() + 1) {
			// The last position is the exchange entry; its icon comes from a local drawable, so no
			// network load is needed.
			bitmap = BitmapUtil.getBitmapFromRes(context, R.drawable.icon_duihuan);
			bitmap = BitmapUtil.createRoundImage(bitmap);
			ivPic.setImageBitmap(bitmap);
			ViewHolder.setTextView(view, R.id.tv_type, "去兑换");
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AvatarExchangeActivity.start(context);
				}
			});
		} else {
			// Offset by one for the plain avatar row: position 1 maps to list item 0.
			final MyAvatorFrameData data = list.get(position - 1);
			final ImageView ivhead = (ImageView) ViewHolder.get(view, R.id.iv_head);
			// Status "1" marks the frame in use; only that row gets the marker and the user's head
			// drawn in it at 35dp. Other rows load null into ivhead so a recycled row loses the
			// head.
			if (TextUtils.equals(data.status, "1")) {
				ivDefault.setVisibility(View.VISIBLE);
				bitmapUtils.display(ivhead, avatar,
						new BitmapLoadCallBack<ImageView>() {

							@Override
							public void onLoadCompleted(ImageView imageView,
									String uri, Bitmap loadedBitmap,
									BitmapDisplayConfig config,
									BitmapLoadFrom from) {
								loadedBitmap = BitmapUtil.fixImage(loadedBitmap,
										AppTools.dip2px(context, 35),
										AppTools.dip2px(context, 35));
								loadedBitmap = BitmapUtil.createRoundImage(loadedBitmap);
								ivhead.setImageBitmap(loadedBitmap);

							}

							@Override
							public void onLoadFailed(ImageView imageView,
									String uri, Drawable drawable) {

							}

						});
			} else {
				ivDefault.setVisibility(View.GONE);
				bitmapUtils.display(ivhead, null);
			}

			bitmapUtils.display(ivPic, data.image_url,
					new BitmapLoadCallBack<ImageView>() {

						@Override
						public void onLoadCompleted(ImageView imageView, String uri,
								Bitmap loadedBitmap, BitmapDisplayConfig config,
								BitmapLoadFrom from) {
							loadedBitmap = BitmapUtil.fixImage(loadedBitmap,
									AppTools.dip2px(context, 50),
									AppTools.dip2px(context, 50));
							loadedBitmap = BitmapUtil.createRoundImage(loadedBitmap);
							ivPic.setImageBitmap(loadedBitmap);
						}

						@Override
						public void onLoadFailed(ImageView imageView, String uri,
								Drawable drawable) {
						}
					});

			ViewHolder.setTextView(view, R.id.tv_type, data.name);
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Tapping the last-tapped frame while it is already in use does nothing.
					// Otherwise the previously tapped item loses isSelected and this one gains it
					// before the request is sent, so isSelected changes even if the request later
					// fails.
					if (lastData != null) {
						if (TextUtils.equals(lastData.id, data.id)
								&& TextUtils.equals(data.status, "1")) {
							return;
						}
						lastData.isSelected = false;
					}
					lastData = data;
					data.isSelected = true;
					setAvatorFrame(data);
				}
			});

		}
		return view;
	}

	/**
	 * Frame item tapped most recently; null until the first tap and only used by the row click
	 * handler.
	 */
	private MyAvatorFrameData lastData;

	private void setAvatorFrame(final MyAvatorFrameData data) {
		// The dialog is dismissed in both the success and the failure callback.
		mLoadingDialog.show();
		MyHttpUtils http = new MyHttpUtils();
		if (data != null) {
			http.addBodyParam("avatorFrameId", data.id);
		} else {
			// "0" asks for the frame to be removed and the plain avatar to be shown.
			http.addBodyParam("avatorFrameId", "0");
		}
		http.send(HttpRequest.HttpMethod.POST, RequstManagerWraper.setAvatorFrameUrl(),
				new MyHttpUtils.OnNetCallBack() {

					@Override
					public void success(String result) {
						mLoadingDialog.dismiss();
						JsonObject object = JsonObject.parse(result);
						// The server message is shown whatever the status is; the local state
						// changes only when status is "1".
						MToast.toast(context, object.getJsonObject("data").getString(
								"message"));
						if (TextUtils.equals(object.getJsonObject("data")
								.getString("status"), "1")) {
							// Resetting all frames first leaves at most one marked: switching from
							// frame A to frame B leaves A at "0" and B at "1"; with no frame
							// chosen, all stay "0".
							for (MyAvatorFrameData avatorFrameData : list) {
								avatorFrameData.status = "0";
							}
							if (data != null) {
								data.status = "1";
								is_noselceted = false;
							} else {
								is_noselceted = true;
							}
							notifyDataSetChanged();
							
							// Broadcast with action "fillinfo_action" and no extras, sent only
							// after the server confirms a change.
							Intent intent = new Intent("fillinfo_action");
							context.sendBroadcast(intent);
						}
					}

					@Override
					public void fail(int code, String message) {
						// On failure the statuses stay unchanged, so the marker does not move.
						mLoadingDialog.dismiss();
						MToast.toast(context, message);
					}
				});
	}

}
