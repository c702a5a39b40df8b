/*
 * Creates a class, or renames one when a class_id is passed. The title and the request body both
 * switch on whether class_id is empty. Submit posts the typed name, plus class_id when editing, to
 * editClassUrl. A returned data.class_id of "0" is reported as failure. Any other id triggers a
 * broadcast, returns CREATE_OR_EDIT_CLASS_RESULTCODE and finishes. The back button finishes
 * without setting a result.
 */
package com.fenvatix.patiread;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvatix.patiread.base.MybaseActivity;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper;
import com.fenvatix.patiread.utils.CommonUtil;
import com.fenvatix.patiread.utils.MToast;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 创建班级
 */
public class CreateOrEditClassActivity extends MybaseActivity {
	
	/**
	 * Returned only after a successful submit, for the caller's onActivityResult.
	 */
	public final static int CREATE_OR_EDIT_CLASS_RESULTCODE=0x5500;


	private CreateOrEditClassActivity activity;
	private String class_id;
	
	/**
	 * The context is cast to Activity, so a non-Activity context throws ClassCastException.
	 * defaultName prefills the name field.
	 */
	public static void start(Context context ,String classId,String defaultName,int requestCode){
		Intent intent = new Intent(context,CreateOrEditClassActivity.class);
		intent.putExtra("class_id", classId);
		intent.putExtra("defaultName", defaultName);
		((Activity)context).startActivityForResult(intent, requestCode);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity=this;
		setMyContentView(R.layout.activity_createoredit_class);
		Intent intent  = getIntent();
		// Must be read before initViews, which picks the title from it.
		class_id = intent.getStringExtra("class_id");
		initViews();
		initData();
	}

	protected void initViews() {
		if (TextUtils.isEmpty(class_id)) {
			setTitleStr("创建班级");
		}else{
			setTitleStr("修改班级名称");
		}
		
		setLeftButton(R.layout.fh41_backbutton, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CreateOrEditClassActivity.this.finish();
			}
		});
		
		this.mEtClassname = (EditText) findViewById(R.id.et_classname);
		String defaultName = getIntent().getStringExtra("defaultName");
		this.mEtClassname.setText(defaultName);
		
		this.tv_submit = (TextView) findViewById(R.id.tv_submit);
		this.tv_submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog is dismissed in both the success and fail callbacks.
				mDialog.show();
				String name = mEtClassname.getText().toString();
				MyHttpUtils httpUtils = new MyHttpUtils();
				httpUtils.addBodyParam("name", name);
				// Leaving class_id out of the body is what makes the request a create.
				if (!TextUtils.isEmpty(class_id)) {
					httpUtils.addBodyParam("class_id", class_id);
				}
				httpUtils.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.editClassUrl(), new MyHttpUtils.OnNetCallBack() {
					
					@Override
					public void success(String json) {
						mDialog.dismiss();
						JsonObject jobj = JsonObject.parse(json);
						// The id is read from the "data" object of the response.
						JsonObject jObject = jobj.getJsonObject("data");
						String string = jObject.getString("class_id");
						if (TextUtils.equals(string, "0")) {
							MToast.toast(CreateOrEditClassActivity.this, "创建失败");							
						}else {
							MToast.toast(CreateOrEditClassActivity.this, "创建成功");
							// The returned class id is broadcast before the result is set and the
							// screen finishes.
							CommonUtil.sendOpenTeacherAndAssistantBoardcast(activity,string,false);
							setResult(CREATE_OR_EDIT_CLASS_RESULTCODE);
							finish();
						}
					}
					
					@Override
					public void fail(int statusCode, String errorMsg) {
						// errorMsg from the request is shown to the user as it is.
						mDialog.dismiss();
						MToast.toast(CreateOrEditClassActivity.this, errorMsg);
					}
				});
			}
		});
	}
	protected void initData() {
		
	}
	private EditText mEtClassname;
	private TextView tv_submit;
}
