/*
 * Binds ClassMemberHomeworkData rows showing each class member's listen, read and recite progress
 * for one homework, plus a reminder button. The three sections follow one scheme. Status "0" hides
 * a section, "1" shows the not-done text, and "2" shows the done text, with the score for read and
 * recite. A comment result of "1" to "3" picks an icon. When any section is still "1", the
 * reminder button opens a CustomDialog, and its send button calls alertMember, which posts the
 * homework and user ids and reports the result by toast. setHomework must be called before a
 * reminder is opened, since the dialog and the request read that object; the row tap instead uses
 * the homework_id given to the constructor.
 */
package com.fenvatix.patiread.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvatix.patiread.R;
import com.fenvatix.patiread.StudentSingleHomeworkReadActivity;
import com.fenvatix.patiread.base.MyBaseAdapter;
import com.fenvatix.patiread.base.ViewHolder;
import com.fenvatix.patiread.data.ClassMemberHomeworkData;
import com.fenvatix.patiread.data.HomeworkData;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper;
import com.fenvatix.patiread.utils.MToast;
import com.fenvatix.patiread.view.AvatarView;
import com.fenvatix.patiread.view.dialog.CustomDialog;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

public class HomeworkProgressActivityAdapter extends
		MyBaseAdapter<ClassMemberHomeworkData> {
	
	private String homework_id;

	/**
	 * Stays null until setHomework is called, and is read only by the reminder dialog and
	 * alertMember, so rows can be bound without it.
	 */
	private HomeworkData homework;

	public void setHomework(HomeworkData homework) {
		this.homework = homework;
	}

	public HomeworkProgressActivityAdapter(Context context,
			List<ClassMemberHomeworkData> list, String homework_id) {
		super(context, list);
		this.homework_id = homework_id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			convertView = inflater.inflate(R.layout.activity_class_member_homework_item, null);
		}
		final ClassMemberHomeworkData data = list.get(position);
		
		AvatarView avatarView = ViewHolder.get(convertView, R.id.avatarview);
		avatarView.setAvatarHead(data.user, 45, 30);
		
		ViewHolder.setTextView(convertView, R.id.name_textview, data.user.nick);
		
		TextView scoresTV = ViewHolder.get(convertView, R.id.listen_scores_textview);
		RelativeLayout layout = ViewHolder.get(convertView, R.id.listen_layout);
		if(TextUtils.equals(data.listen_status, "0")){
			layout.setVisibility(View.GONE);
		}else{
			layout.setVisibility(View.VISIBLE);
			if(TextUtils.equals(data.listen_status, "1")){
				scoresTV.setText("未听");
			}else if(TextUtils.equals(data.listen_status, "2")){
				scoresTV.setText("已听");
			}
			
			ImageView markIV = ViewHolder.get(convertView, R.id.listen_mark_imageview);
			if(TextUtils.equals(data.listen_comment_result, "0")){
				// INVISIBLE rather than GONE keeps the icon's space, so the text stays in place
				// whether or not a comment icon shows.
				markIV.setVisibility(View.INVISIBLE);
			}else{
				markIV.setVisibility(View.VISIBLE);
				if(TextUtils.equals(data.listen_comment_result, "1")){
					markIV.setImageResource(R.drawable.icon_great);
				}else if(TextUtils.equals(data.listen_comment_result, "2")){
					markIV.setImageResource(R.drawable.icon_fine);
				}else if(TextUtils.equals(data.listen_comment_result, "3")){
					markIV.setImageResource(R.drawable.icon_refuel);
				}else{
					markIV.setVisibility(View.INVISIBLE);
				}
			}
		}
		
		
		 // The same two locals are reused for the read section; these lookups point them at that
		 // section's views.
		 scoresTV = ViewHolder.get(convertView, R.id.read_scores_textview);
		 layout = ViewHolder.get(convertView, R.id.read_layout);
		if(TextUtils.equals(data.read_status, "0")){
			layout.setVisibility(View.GONE);
		}else{
			layout.setVisibility(View.VISIBLE);
			if(TextUtils.equals(data.read_status, "1")){
				scoresTV.setText("未读");
			}else if(TextUtils.equals(data.read_status, "2")){
				// With read_score "85" the text becomes "读 85分", by plain concatenation.
				scoresTV.setText("读 "+data.read_score+"分");
			}
			
			ImageView markIV = ViewHolder.get(convertView, R.id.read_mark_imageview);
			if(TextUtils.equals(data.read_comment_result, "0")){
				markIV.setVisibility(View.INVISIBLE);
			}else{
				markIV.setVisibility(View.VISIBLE);
				if(TextUtils.equals(data.read_comment_result, "1")){
					markIV.setImageResource(R.drawable.icon_great);
				}else if(TextUtils.equals(data.read_comment_result, "2")){
					markIV.setImageResource(R.drawable.icon_fine);
				}else if(TextUtils.equals(data.read_comment_result, "3")){
					markIV.setImageResource(R.drawable.icon_refuel);
				}else{
					markIV.setVisibility(View.INVISIBLE);
				}
			}
		}
		
		// The recite section uses its own locals but follows the same status and comment-result
		// rules as listen and read.
		RelativeLayout recite_layout = ViewHolder.get(convertView, R.id.recite_layout);
		TextView recite_scores_textview = ViewHolder.get(convertView, R.id.recite_scores_textview);
		
		if(TextUtils.equals(data.recite_status, "0")){
			recite_layout.setVisibility(View.GONE);
		}else{
			recite_layout.setVisibility(View.VISIBLE);
			if(TextUtils.equals(data.recite_status, "1")){
				recite_scores_textview.setText("未背");
			}else if(TextUtils.equals(data.recite_status, "2")){
				recite_scores_textview.setText("背 "+data.recite_score+"分");
			}
			
			ImageView markIV = ViewHolder.get(convertView, R.id.recite_mark_imageview);
			if(TextUtils.equals(data.recite_comment_result, "0")){
				markIV.setVisibility(View.INVISIBLE);
			}else{
				markIV.setVisibility(View.VISIBLE);
				if(TextUtils.equals(data.recite_comment_result, "1")){
					markIV.setImageResource(R.drawable.icon_great);
				}else if(TextUtils.equals(data.recite_comment_result, "2")){
					markIV.setImageResource(R.drawable.icon_fine);
				}else if(TextUtils.equals(data.recite_comment_result, "3")){
					markIV.setImageResource(R.drawable.icon_refuel);
				}else{
					markIV.setVisibility(View.INVISIBLE);
				}
			}
		}
		
		TextView comment_textview = ViewHolder.get(convertView, R.id.comment_textview);
		// TextUtils.equals is null-safe, so a null is_comment simply hides the label.
		if(TextUtils.equals(data.is_comment, "1")){
			comment_textview.setVisibility(View.VISIBLE);
		}else{
			comment_textview.setVisibility(View.GONE);
		}
		
		LinearLayout alert_layout = ViewHolder.get(convertView, R.id.alert_layout);
		final TextView alert_textview = ViewHolder.get(convertView, R.id.alert_textview);
		// A member can be reminded when any section is still at status "1"; the button is then
		// styled white on a blue gradient and given the dialog listener.
		if(TextUtils.equals(data.read_status, "1")||TextUtils.equals(data.recite_status, "1")||TextUtils.equals(data.listen_status, "1")){
			
			alert_textview.setTextColor(0xffffffff);
			alert_textview.setBackgroundResource(R.drawable.blue_gradient_corners_25_bg);
			
			alert_layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					final CustomDialog dialog = new CustomDialog( context,
							R.style.MyDialogStyle);
					dialog.setTitle("提醒"+data.user.nick+"同学");
					// The nested ternaries map requirement "1", "2" and "3" to three activity
					// labels, and any other value to an empty string, then append the text's
					// lesson and name.
					dialog.setMessage("今天的练习是\n"+((TextUtils.equals(homework.requirement, "1"))?"朗读":
							((TextUtils.equals(homework.requirement, "2"))?"背诵":
								((TextUtils.equals(homework.requirement, "3"))?"朗读和背诵":""))
							)+homework.readtext.lesson+" "+homework.readtext.name+",\n要尽快去完成啊！");
					dialog.setPositiveButton("发送", new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
							alertMember(data);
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
		
		}else{
			// A recycled row may still carry the active listener of an earlier member who could be
			// reminded, so it is replaced with a no-op and the button is greyed out.
			alert_layout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
				}
			});
			alert_textview.setTextColor(0xffb6b6b6);
			alert_textview.setBackgroundResource(R.drawable.roundrect_solid_ebebeb_corners_25_bg);
			
		}
		
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Opens this member's read page with the constructor's homework_id; the trailing
				// true is passed through unchanged.
				StudentSingleHomeworkReadActivity.start(context,data.user.nick,homework_id,data.user.id,true);
			}
		});
		return convertView;
	}
	
	/**
	 * Sends the reminder for one member: it shows mLoadingDialog, posts homework.id and the
	 * member's user id to the alert URL, and dismisses the dialog on both outcomes.
	 */
	private void alertMember(ClassMemberHomeworkData data){
		mLoadingDialog.show();
		MyHttpUtils sender = new MyHttpUtils();
		sender.addBodyParam("homework_id", homework.id);
		sender.addBodyParam("user_id", data.user.id);
		sender.send(HttpRequest.HttpMethod.POST,RequstManagerWrapper.get_alertHomeworkUrl(), new MyHttpUtils.OnNetCallBack() {
			
			@Override
			public void success(String json) {
				mLoadingDialog.dismiss();
				// Success requires data.status to be exactly "1", and any other status asks the
				// user to retry; notifyDataSetChanged only rebinds the rows, since the list itself
				// is not changed here.
				JsonObject jsonO = JsonObject.parse(json);
				JsonObject dataO = jsonO.getJsonObject("data");
				String status = dataO.getString("status");
				if(TextUtils.equals(status, "1")){
					MToast.toast(context, "提醒成功！");
					notifyDataSetChanged();
				}else{
					MToast.toast(context, "提醒失败，请重试~");
				}
			}
			
			@Override
			public void fail(int errorno, String strMsg) {
				// Network or server errors show the message passed back by MyHttpUtils.
				mLoadingDialog.dismiss();
				MToast.toast(context, strMsg);
			}
		});
	}
}
