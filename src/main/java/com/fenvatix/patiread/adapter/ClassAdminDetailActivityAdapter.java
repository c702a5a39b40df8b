/*
 * Lists the members of one class for its admin, with an avatar, a nick, a kick button and a toggle
 * for assistant status. Each action first shows a confirmation dialog; only its positive button
 * calls putoutMember or setAssistant. Those methods POST with the class id given to the
 * constructor, show the loading dialog until the reply arrives, and on success change the shared
 * list and refresh it.
 */
package com.fenvatix.patiread.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvatix.patiread.R;
import com.fenvatix.patiread.ReaderMainActivity;
import com.fenvatix.patiread.base.MyBaseAdapter;
import com.fenvatix.patiread.base.ViewHolder;
import com.fenvatix.patiread.data.MemberData;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper;
import com.fenvatix.patiread.utils.MToast;
import com.fenvatix.patiread.view.AvatarView;
import com.fenvatix.patiread.view.dialog.CustomDialog;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

public class ClassAdminDetailActivityAdapter extends MyBaseAdapter<MemberData> {
	/**
	 * Class id sent with both the kick request and the assistant request.
	 */
	private String class_id;
	
	public ClassAdminDetailActivityAdapter(Context context, List<MemberData> list,String class_id) {
		super(context, list);
		this.class_id = class_id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
            // Inflating against parent without attaching lets the XML layout params apply.
            convertView = inflater.inflate(R.layout.activity_classadmin_detail_listview_item, parent, false);
        }
		
		final MemberData data = list.get(position);
		
		AvatarView avatarView = ViewHolder.get(convertView, R.id.avatorview);
		avatarView.setAvatarHead(data.user, 45, 35);
		// A tap on the avatar opens the reader's main page for this member's user id.
		avatarView.setOnClickListener(v -> ReaderMainActivity.Companion.start(context,data.user.id));
		
		ViewHolder.setTextView(convertView, R.id.name_textview, data.user.nick);
		
		TextView iv_putout = ViewHolder.get(convertView, R.id.iv_putout);

		// Kicking a member takes two steps: this dialog, and then the request in putoutMember,
		// which runs only from the confirm button.
		iv_putout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final CustomDialog dialog = new CustomDialog(context, R.style.MyDialogStyle);
				dialog.setMessage("确认将“"+data.user.nick+"”踢出班级吗？");
				dialog.setPositiveButton("确认", new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						putoutMember(data);
					}
				});
				dialog.setNegativeButton("取消", new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
			}
		});
		
		
		TextView set_assistant = ViewHolder.get(convertView, R.id.set_assistant_textview);

		// A value of "1" means the member is already an assistant, so the button offers to cancel,
		// with a light-blue stroke. Any other value offers to set, with a blue stroke.
		if(TextUtils.equals(data.is_assistant, "1")){
			set_assistant.setText("取消助教");
			set_assistant.setTextColor(context.getResources().getColor(R.color.maintab_text_select_color));
			set_assistant.setBackgroundResource(R.drawable.roundrect_stork_lightblue_sloid_white_corners_25_bg);
		}else{
			set_assistant.setText("设为助教");
			set_assistant.setTextColor(context.getResources().getColor(R.color.maintab_text_select_color));
			set_assistant.setBackgroundResource(R.drawable.roundrect_stork_blue_sloid_white_corners_25_bg);
		}
		
		set_assistant.setOnClickListener(v -> {
			final CustomDialog dialog = new CustomDialog(context, R.style.MyDialogStyle);
			// The message reads is_assistant when the button is clicked, not when the row is
			// bound, so it follows the flag after setAssistant flips it.
			dialog.setMessage("确认将“"+data.user.nick+"”"+(TextUtils.equals(data.is_assistant, "1")?"的助教身份取消吗？":"设置为助教身份吗？"));
			dialog.setPositiveButton("确认", new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					setAssistant(data);
				}
			});
			dialog.setNegativeButton("取消", new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
		});


		return convertView;
	}

	//踢出成员
	private void putoutMember(final MemberData data){		
		// Each callback dismisses the loading dialog first, so it closes on success and on
		// failure.
		mLoadingDialog.show();
		MyHttpUtils myHttpUtils = new MyHttpUtils();
		
		myHttpUtils.addBodyParam("class_id", class_id);
		myHttpUtils.addBodyParam("member_user_id", data.user.id);
		myHttpUtils.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.deleteClassMemberUrl(), new MyHttpUtils.OnNetCallBack() {
			@Override
			public void success(String json) {
				mLoadingDialog.dismiss();
				JsonObject jsonObject = JsonObject.parse(json);
				// Success means data.result equals "1". The row is then removed by object from the
				// list, not by position, and the list view refreshes.
				if(TextUtils.equals(jsonObject.getJsonObject("data").getString("result"), "1")){
					MToast.toast(context, "踢出成功");
					list.remove(data);
					notifyDataSetChanged();
				}
				else{
					MToast.toast(context, "踢出失败");
				}
			}
			@Override
			public void fail(int requestCode, String message) {
				mLoadingDialog.dismiss();
				// On a network or server failure, the message passed to fail is shown as it
				// stands.
				MToast.toast(context, message);
			}
		});	
	}	
	
	//设为助教
	private void setAssistant(final MemberData data){		
		// Toggles assistant status. The request asks for the opposite of the member's current
		// flag.
		mLoadingDialog.show();
		MyHttpUtils myHttpUtils = new MyHttpUtils();
		myHttpUtils.addBodyParam("class_id", class_id);
		myHttpUtils.addBodyParam("user_id", data.user.id);
		// The current "1" sends "0". A "0", null or any other value sends "1".
		myHttpUtils.addBodyParam("set", TextUtils.equals("1", data.is_assistant)?"0":"1");
		myHttpUtils.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.get_setAssistantUrl(), new MyHttpUtils.OnNetCallBack() {
			@Override
			public void success(String json) {
				mLoadingDialog.dismiss();
				JsonObject jsonObject = JsonObject.parse(json);
				// This endpoint reports success in data.status, while the kick endpoint uses
				// data.result.
				String status = jsonObject.getJsonObject("data").getString("status");
				String message = jsonObject.getJsonObject("data").getString("message");
				if(TextUtils.equals(status, "1")){
					MToast.toast(context, "设置成功");
					// The index is taken before removal so the replacement can go back into the
					// same slot. For example, a member at index 2 with "0" is replaced at index 2
					// by a new object with "1" and the same user. The new MemberData copies only
					// is_assistant and user; all its other fields keep their defaults.
					int index = list.indexOf(data);
					data.is_assistant = TextUtils.equals("1", data.is_assistant)?"0":"1";
					MemberData newdata = new MemberData();
					newdata.is_assistant = data.is_assistant;
					newdata.user = data.user;
					list.remove(data);
					notifyDataSetChanged();
					list.add(index, newdata);
					notifyDataSetChanged();
				}
				else{
					MToast.toast(context, "设置失败");
				}
			}
			@Override
			public void fail(int requestCode, String message) {
				mLoadingDialog.dismiss();
				MToast.toast(context, message);
			}
		});	
	}	
}
