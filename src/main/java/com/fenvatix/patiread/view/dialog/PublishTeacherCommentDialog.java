/*
 * Shows a dialog where a teacher picks one of three rating labels and may type a remark, then
 * posts both, with the ids given to the constructor, to the teacher-comment endpoint. Tapping a
 * label stores its code in comment_type and highlights only that label. The confirm button refuses
 * to send until a code is set, then disables itself and calls publishClassHomework. A status of
 * "1" in the response notifies the listener and closes the dialog; any other outcome re-enables
 * the button for a retry.
 */
package com.fenvatix.patiread.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvatix.patiread.R;
import com.fenvatix.patiread.base.set.LoadingDialog;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper;
import com.fenvatix.patiread.utils.AppTools;
import com.fenvatix.patiread.utils.MToast;
import com.lidroid.xutils.http.client.HttpRequest;

public class PublishTeacherCommentDialog extends Dialog{

	private TextView great_textview;
	private TextView fine_textview;
	private TextView refuel_textview;
	private EditText teacher_say_edittext;
	
	private String readtext_id;//读文id
	private String works_type;
	private String homework_id;
	
	/**
	 * Holds "1", "2" or "3" once a label is tapped, and stays null until then, which blocks
	 * submission.
	 */
	private String comment_type;
	private Button btOk;
	
	private OnEditSuccessListener editSuccessListener;
	
	private Context mContext;
	
	/**
	 * The context must be an Activity, because the confirm handler casts it to hide the keyboard.
	 * The label listeners use views assigned further down, which works because they run only on a
	 * tap, after construction finishes.
	 */
	public PublishTeacherCommentDialog(final Context context,int theme,String readtext_id,String works_type, String homework_id) {
		super(context,theme);
		mContext = context;
		this.readtext_id = readtext_id;
		this.works_type = works_type;
		this.homework_id = homework_id;
		setContentView(R.layout.dialog_teacher_comment);
		
		great_textview = (TextView)findViewById(R.id.great_textview);
		great_textview.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				comment_type = "1";
				great_textview.setTextColor(context.getResources().getColor(R.color.maintab_text_select_color));
				fine_textview.setTextColor(context.getResources().getColor(R.color.main_production_other_color));
				refuel_textview.setTextColor(context.getResources().getColor(R.color.main_production_other_color));
			}
		});
		
		fine_textview = (TextView)findViewById(R.id.fine_textview);
		fine_textview.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				comment_type = "2";
				great_textview.setTextColor(context.getResources().getColor(R.color.main_production_other_color));
				fine_textview.setTextColor(context.getResources().getColor(R.color.maintab_text_select_color));
				refuel_textview.setTextColor(context.getResources().getColor(R.color.main_production_other_color));
			}
		});
		
		refuel_textview = (TextView)findViewById(R.id.refuel_textview);
		refuel_textview.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				comment_type = "3";
				great_textview.setTextColor(context.getResources().getColor(R.color.main_production_other_color));
				fine_textview.setTextColor(context.getResources().getColor(R.color.main_production_other_color));
				refuel_textview.setTextColor(context.getResources().getColor(R.color.maintab_text_select_color));
			}
		});
		
		teacher_say_edittext = (EditText)findViewById(R.id.teacher_say_edittext);
		
		WindowManager.LayoutParams wlp = getWindow().getAttributes();
		// Sizes the dialog to seven eighths of the display width; for example, a 1080 px display
		// gives 945 px.
		wlp.width =  getWindow().getWindowManager().getDefaultDisplay().getWidth() * 7 / 8;
		getWindow().setAttributes(wlp);
		
		findViewById(R.id.bt_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PublishTeacherCommentDialog.this.dismiss();
			}
		});

		btOk = (Button) findViewById(R.id.bt_ok);

		btOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// An empty comment_type means no label has been tapped yet, so nothing is sent.
				if (TextUtils.isEmpty(comment_type)) {
					MToast.toast(context, "请您选择点评类型~");
					return;
				}
				// Disabling before the request stops repeated taps from posting duplicate
				// comments; both failure paths turn the button back on.
				btOk.setEnabled(false);
				publishClassHomework();
				AppTools.hiddenKeyBoard((Activity) context);
			}
		});
	}


	private void publishClassHomework() {
        final LoadingDialog mDialog = new LoadingDialog(mContext,R.style.MyDialogStyle);

        mDialog.show();
        MyHttpUtils httpUtils = new MyHttpUtils();
        httpUtils.addBodyParam("readtext_id", readtext_id);
        httpUtils.addBodyParam("works_type", works_type);
        httpUtils.addBodyParam("homework_id", homework_id);
        httpUtils.addBodyParam("is_comment", comment_type);
        // A null text from the edit field is sent as an empty string so the parameter is always
        // present.
        httpUtils.addBodyParam("textInfo", teacher_say_edittext.getText()==null?"":teacher_say_edittext.getText().toString());

		httpUtils.send(HttpRequest.HttpMethod.POST,
				RequstManagerWrapper.get_TeacherCommentUrl(), new MyHttpUtils.OnNetCallBack() {
            @Override
            public void success(String result) {
                mDialog.dismiss();
                JsonObject json = JsonObject.parse(result);
                // Message and status are both read from the nested data object; an empty message
                // falls back to a built-in success or failure text.
                String msg = json.getJsonObject("data").getString("message");
                if (TextUtils.equals(json.getJsonObject("data").getString("status"), "1")) {
                    MToast.toast(mContext, TextUtils.isEmpty(msg) ? "点评成功！" : msg);
                    // The listener is optional; when set it gets the same label code and remark
                    // text that were posted, before the dialog closes.
                    if (editSuccessListener != null)
                        editSuccessListener.success(comment_type, teacher_say_edittext.getText()==null?"":teacher_say_edittext.getText().toString());
                    dismiss();
                } else {
					MToast.toast(mContext, TextUtils.isEmpty(msg) ? "点评失败，请重试~" : msg);
					btOk.setEnabled(true);
				}
            }

            @Override
            public void fail(int status, String result) {
                // A transport or HTTP failure shows the returned text, or a default retry message
                // when that text is empty.
                mDialog.dismiss();
				btOk.setEnabled(true);
                MToast.toast(mContext,TextUtils.isEmpty(result)?"点评失败，请重试~":result);
            }
        });
    }
	
	/**
	 * Only one listener is kept; a later call replaces the earlier one.
	 */
	public void setOnEditSuccessListener(OnEditSuccessListener editSuccessListener){
	    this.editSuccessListener = editSuccessListener;
	}
	
	/**
	 * Called once per successful post with the label code and the remark text.
	 */
	public interface OnEditSuccessListener{
	    public void success(String comment_type , String comment_info);
	}
}
