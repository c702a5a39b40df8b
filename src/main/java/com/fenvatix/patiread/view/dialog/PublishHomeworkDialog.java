/*
 * A dialog where a teacher picks a textbook edition, a grade book and a lesson from three linked
 * spinners, toggles homework types as bit flags, confirms, and then posts the homework for a
 * class. Data enters through setTextBookData. getSelection turns defaultArr ids into preset
 * indices, and setEditionData fills the first spinner. Each spinner's selection listener then
 * fills the next spinner. The Ok button checks the lesson and the requirement before showConfirm
 * swaps to the confirm layout, whose Ok calls publishClassHomework. On success the registered
 * listener gets the chosen lesson.
 */
package com.fenvatix.patiread.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenvatix.patiread.R;
import com.fenvatix.patiread.base.set.LoadingDialog;
import com.fenvatix.patiread.data.LessonData;
import com.fenvatix.patiread.data.MyTextbookData2;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper;
import com.fenvatix.patiread.utils.MToast;
import com.fenvatix.patiread.utils.MyLog;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class PublishHomeworkDialog extends Dialog {
	private Context mContext;
	/**
	 * Levels of the currently selected edition, each mapped to its lessons. It is reassigned to
	 * the value held in mTextbookData.map whenever the edition changes.
	 */
	private LinkedHashMap<LessonData, ArrayList<LessonData>> mLevelMap = new LinkedHashMap<>();
	private ArrayList<LessonData> mLessonList = new ArrayList<>();
	private Spinner mSpEdition;
	private Spinner mSpLevel;
	private Spinner mSpLesson;
	private Button btOk;
	private MyTextbookData2 mTextbookData;
	/**
	 * Spinner positions that getSelection derives from defaultArr. Each setXData applies its index
	 * once and then sets it back to 0.
	 */
	private int defaultEdition,defaultLevel,defaultLesson;
	
	private String class_id="";
	
	/**
	 * defaultArr is read by index 0, 1 and 2 in getSelection, in order edition id, level id,
	 * lesson id. Each index is read only when the map or list it is matched against is non-empty.
	 */
	public PublishHomeworkDialog(Context context,int theme, String class_id,String[] defaultArr) {
		super(context,theme);
		this.mContext = context;
		this.class_id=class_id;
		this.defaultArr = defaultArr;
		
		setContentView(R.layout.dialog_publish_homework);
		
		read_textview = (TextView) findViewById(R.id.read_textview);
		
		read_textview.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// isRead records whether bit 1 is currently in _requirement, so the subtraction
				// only removes a bit that was added earlier.
				if(isRead){
					_requirement = _requirement-1;
					read_textview.setBackgroundResource(R.drawable.roundrect_stork_blue_sloid_white_corners_25_bg);
					read_textview.setTextColor(mContext.getResources().getColor(R.color.main_production_other_color));
				}else{
					_requirement = _requirement+1;
					read_textview.setBackgroundResource(R.drawable.roundrect_stork_blue_sloid_white_corners_25_bg);
					read_textview.setTextColor(mContext.getResources().getColor(R.color.maintab_text_select_color));
				}
				isRead = !isRead;
			}
		});
		
		recite_textview = (TextView) findViewById(R.id.recite_textview);
		recite_textview.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(isRecite){
					// Same toggle for bit 2. For example, read plus recite gives _requirement = 3.
					_requirement = _requirement-2;
					recite_textview.setBackgroundResource(R.drawable.roundrect_stork_blue_sloid_white_corners_25_bg);
					recite_textview.setTextColor(mContext.getResources().getColor(R.color.main_production_other_color));
				}else{
					_requirement = _requirement+2;
					recite_textview.setBackgroundResource(R.drawable.roundrect_stork_blue_sloid_white_corners_25_bg);
					recite_textview.setTextColor(mContext.getResources().getColor(R.color.maintab_text_select_color));
				}
				isRecite = !isRecite;
			}
		});
		
		
		listen_textview = (TextView) findViewById(R.id.listen_textview);
		
		listen_textview.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(isListen){
					// Same toggle for bit 4. All three flags on gives 7.
					_requirement = _requirement-4;
					listen_textview.setBackgroundResource(R.drawable.roundrect_stork_blue_sloid_white_corners_25_bg);
					listen_textview.setTextColor(mContext.getResources().getColor(R.color.main_production_other_color));
				}else{
					_requirement = _requirement+4;
					listen_textview.setBackgroundResource(R.drawable.roundrect_stork_blue_sloid_white_corners_25_bg);
					listen_textview.setTextColor(mContext.getResources().getColor(R.color.maintab_text_select_color));
				}
				isListen = !isListen;
			}
		});
		
		teacher_say_edittext = (EditText) findViewById(R.id.teacher_say_edittext);
		
		// 设置dialog的宽度为屏幕的7/8
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// The multiplication runs before the integer division, so a 1080-pixel display gives
		// 1080*7/8 = 945.
		params.width = getWindow().getWindowManager().getDefaultDisplay().getWidth() * 7 / 8;
		getWindow().setAttributes(params);
		
		mSpEdition = (Spinner)findViewById(R.id.spinner_edition);
		mSpLevel = (Spinner)findViewById(R.id.spinner_level);
		mSpLesson = (Spinner)findViewById(R.id.spinner_lesson);
		
		findViewById(R.id.bt_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		btOk = ((Button)findViewById(R.id.bt_ok));
		btOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A lesson id of "-1" or an empty id counts as no lesson chosen, the same as a
				// null selection.
				if(mSelData==null||TextUtils.equals(mSelData.id, "-1")||TextUtils.isEmpty(mSelData.id)){
					MToast.toast(mContext, "您还没有选择练习~");
				}else if(_requirement==0){
					MToast.toast(mContext, "请您选择布置练习的类型~");
				}else{
					showConfirm();
				}
				
			}
		});
		
		mSpEdition.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long id) {
				MyLog.i("zhl", "选择教材版本listener...");
				// A LinkedHashMap has no positional access, so the key iterator is advanced pos
				// times. setEditionData builds the adapter in the same insertion order, so
				// position pos names this key.
				Iterator<LessonData> lessonData = mTextbookData.map.keySet().iterator();
				for (int i = 0; i < pos; i++) {
					lessonData.next();
				}
				LessonData selLetterData = lessonData.next();
				MyLog.i("zhl", "教材版本, id = " + selLetterData.id + ", name = " + selLetterData.name);
				mLevelMap = mTextbookData.map.get(selLetterData);
				setLevelData();
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		mSpLevel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long id) {
				MyLog.i("zhl", "选择年级课本listener...");
				Iterator<LessonData> lessonData = mLevelMap.keySet().iterator();
				for (int i = 0; i < pos; i++) {
					lessonData.next();
				}
				LessonData selLetterData = lessonData.next();
				MyLog.i("zhl", "年级课本, id = " + selLetterData.id+ ", name = " + selLetterData.name);
				// mLessonList now refers to the list stored inside mTextbookData, not a separate
				// copy.
				mLessonList = mLevelMap.get(selLetterData);
				MyLog.i("zhl", "年级课本, mLessonList.size() = " + mLessonList.size());
				setLessonData();
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		mSpLesson.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long id) {
				MyLog.i("zhl", "选择作业课文listener...");
				// With no lessons there is nothing to select, so mSelData stays null and the Ok
				// button refuses to publish.
				if(mLessonList.size()==0){
					mSelData = null;
				}else{
					mSelData = mLessonList.get(pos);
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}
	

	public void setTextBookData(MyTextbookData2 tbData) {
		this.mTextbookData = tbData;
		// With no editions the dialog shows a toast and leaves all spinners without adapters.
		if(mTextbookData.map.size()==0){
			MToast.toast(getContext(), "当前无可选择的内容~");
			return;
		}
		// getSelection must run first because the setSelection calls in setEditionData and in the
		// cascades that follow read the default indices it computes.
		getSelection();
		setEditionData();
	}
	
	private String[] defaultArr = {};
	private void getSelection(){
		MyLog.i("zhl", "初始化版本、课本、课文的角标");
		
		// k counts keys passed before a match. If nothing matches, the loop ends with k equal to
		// the key count, which the check below turns into 0. With three editions and a match at
		// the second, k = 1. With no match, k = 3, so the result is 0.
		Iterator<LessonData> itKey = mTextbookData.map.keySet().iterator();// 获取key值
		int k = 0;
		while (itKey.hasNext()) {
			LessonData objKey = itKey.next();
			if(TextUtils.equals(defaultArr[0], objKey.id)){
				// Setting mLevelMap here lets the level search below run inside the matched
				// edition. Without a match it keeps its earlier value.
				mLevelMap = mTextbookData.map.get(objKey);
				break;
			}
			k++;
		}
		defaultEdition = k<mTextbookData.map.keySet().size()?k:0;
		MyLog.i("zhl", "defaultEdition = " + defaultEdition);
		
		k = 0;
		if(mLevelMap.size()>0){
			Iterator<LessonData> itKey2 = mLevelMap.keySet().iterator();
			while(itKey2.hasNext()){
				LessonData objKey = itKey2.next();
				if(TextUtils.equals(defaultArr[1], objKey.id)){
					mLessonList = mLevelMap.get(objKey);
					break;
				}
				k++;
			}
		}
		defaultLevel = k<mLevelMap.keySet().size()?k:0;
		MyLog.i("zhl", "defaultLevel = " + defaultLevel);
		
		k = 0;
		// A matching lesson also presets mSelData, so Ok can succeed before the lesson spinner
		// reports a selection.
		if(mLessonList.size()>0){
			for(LessonData ld : mLessonList){
				if(TextUtils.equals(defaultArr[2], ld.id)){
					mSelData = ld;
					break;
				}
				k++;
			}
		}
		defaultLesson = k<mLessonList.size()?k:0;
		MyLog.i("zhl", "defaultLesson = " + defaultLesson);
	}
	
	private void setEditionData(){
		MyLog.i("zhl", "设置教材版本数据...");
		String[] drable = new String[mTextbookData.map.keySet().size()];
		Iterator<LessonData> it = mTextbookData.map.keySet().iterator();
		int i = 0;
		while(it.hasNext()){
			LessonData selData = it.next();
			drable[i] = selData.name;
			i ++;
		}
		ArrayAdapter<String> aspenine = new ArrayAdapter<String>(mContext, R.layout.adapter_mytopactionbar_spinner, drable);
		aspenine.setDropDownViewResource(R.layout.dropdown_stytle);
		mSpEdition.setAdapter(aspenine);
		// The computed default is applied once. Resetting it afterwards makes a later call start
		// at the first edition.
		mSpEdition.setSelection(defaultEdition);
		defaultEdition = 0;
	}
	
	private void setLevelData(){
		MyLog.i("zhl", "设置年级课本数据...");
		// An empty level map still gets an empty adapter below, so the level spinner no longer
		// shows entries from the previous edition.
		if(mLevelMap.size()==0){
			mSelData = null;
			MToast.toast(mContext, "当前教材下暂无课本~");
		}
		String[] drable = new String[mLevelMap.keySet().size()];
		Iterator<LessonData> it = mLevelMap.keySet().iterator();
		int i = 0;
		while(it.hasNext()){
			LessonData selData = it.next();
			drable[i] = selData.name;
			i ++;
		}
		MyLog.i("zhl", "-----------------------------1");
		ArrayAdapter<String> aspenine = new ArrayAdapter<String>(mContext, R.layout.adapter_mytopactionbar_spinner, drable);
		aspenine.setDropDownViewResource(R.layout.dropdown_stytle);
		mSpLevel.setAdapter(aspenine);
		mSpLevel.setSelection(defaultLevel);
		defaultLevel = 0;
		MyLog.i("zhl", "-----------------------------2");
		// With no level to select, the level listener cannot fill lessons, so the lesson spinner
		// is emptied here directly.
		if(mLevelMap.size()==0){
			MyLog.i("zhl", "-----------------------------3");
			mLessonList.clear();
			setLessonData();
		}
	}
	
	private void setLessonData(){
		MyLog.i("zhl", "设置作业课文数据...");
		// An empty list still installs an empty adapter, which removes stale lesson names from the
		// spinner.
		if(mLessonList.size()==0){
			mSelData = null;
			MToast.toast(mContext, "当前课本下暂无课文~");
		}
		String[] drable = new String[mLessonList.size()];
		Iterator<LessonData> it = mLessonList.iterator();
		int i = 0;
		while(it.hasNext()){
			LessonData selData = it.next();
			drable[i] = selData.name;
			i ++;
		}
		ArrayAdapter<String> aspenine = new ArrayAdapter<String>(mContext, R.layout.adapter_mytopactionbar_spinner, drable);
		aspenine.setDropDownViewResource(R.layout.dropdown_stytle);
		mSpLesson.setAdapter(aspenine);
		// Lessons are the last level of the cascade, so the preset lesson index is used once and
		// reset to 0.
		mSpLesson.setSelection(defaultLesson);
		defaultLesson = 0;
	}
	
	private int _requirement = 0;  //作业类型位标记,1:朗读;2:背诵;4:赏听
	private boolean isRead = false;
	private boolean isRecite = false;
	boolean isListen = false;
	private TextView read_textview,recite_textview,listen_textview;
	public EditText teacher_say_edittext;
	
	private LessonData mSelData;
	
	private LinearLayout content_layout;
	private RelativeLayout confirm_layout;
	private Button cancel_button,ok_button,close_button;
	private TextView content_textview;
	private OnEditSuccessListener listener;
	
	//点击发布时先弹出确认消息,点击确认发布后才调用请求接口
	private void showConfirm(){
		content_layout = (LinearLayout) findViewById(R.id.content_layout);
		confirm_layout = (RelativeLayout) findViewById(R.id.confirm_layout);
		content_textview = (TextView) findViewById(R.id.content_textview);
		cancel_button = (Button) findViewById(R.id.cancel_button);
		ok_button = (Button) findViewById(R.id.ok_button);
		close_button = (Button) findViewById(R.id.close_button);
		
		String middle_text = "";
		// Each non-zero sum of the flags 1, 2 and 4 maps to its label. The value 0 never reaches
		// here because the Ok handler stops it first.
		if(_requirement==1){
			middle_text = "朗读";
		}else if(_requirement==2){
			middle_text = "背诵";
		}else if(_requirement==3){
			middle_text = "朗读、背诵";
		}else if(_requirement==4){
			middle_text = "赏听";
		}else if(_requirement==6){
			middle_text = "赏听、背诵";
		}else if(_requirement==5){
			middle_text = "赏听、朗读";
		}else if(_requirement==7){
			middle_text = "赏听、朗读、背诵";
		}
		
		content_textview.setText("您布置了《"+mSelData.name+"》"+middle_text+"，请确认信息，一旦发布不可修改，每天最多可布置三篇.");
		
		// The same dialog switches from the edit panel to the confirm panel instead of opening a
		// second dialog.
		content_layout.setVisibility(View.GONE);
		confirm_layout.setVisibility(View.VISIBLE);
		
		// Disabling both buttons blocks a second submit while the request is in flight. The
		// failure paths enable them again.
		ok_button.setOnClickListener((v)->{
			ok_button.setEnabled(false);
			cancel_button.setEnabled(false);
			publishClassHomework();
		});
		
		// Cancel only switches panels back, so the spinner choices and the requirement flags are
		// kept.
		cancel_button.setOnClickListener((v)->{
			content_layout.setVisibility(View.VISIBLE);
			confirm_layout.setVisibility(View.GONE);
		});
		
		close_button.setOnClickListener((v)->{
			dismiss();
		});
	}
	
	private void publishClassHomework(){
		LoadingDialog mDialog = new LoadingDialog(mContext, R.style.MyDialogStyle);
		mDialog.show();
		
		int t_requirement = 0;  //提交给接口的作业类型,5与6互换
		// For example, listen (4) plus read (1) is 5 here and is sent as 6. Listen plus recite, 6
		// here, is sent as 5.
		if(_requirement==5){
			t_requirement = 6;
		}else if(_requirement==6){
			t_requirement = 5;
		}else{
			t_requirement = _requirement;
		}
		
		MyHttpUtils httpUtils = new MyHttpUtils();
		httpUtils.addBodyParam("class_id", class_id);
		httpUtils.addBodyParam("readtext_id", mSelData.id);
		httpUtils.addBodyParam("requirement", t_requirement+"");
		// A null or empty note is sent as an empty string. Any other note is sent trimmed.
		httpUtils.addBodyParam("teacher_info", (teacher_say_edittext.getText()==null||TextUtils.isEmpty(teacher_say_edittext.getText().toString()))?"":teacher_say_edittext.getText().toString().trim());
		
		httpUtils.send(HttpRequest.HttpMethod.POST,RequstManagerWrapper.get_PublishHomeworkUrl(), new MyHttpUtils.OnNetCallBack() {
			@Override
			public void success(String str) {
				mDialog.dismiss();
				// Success is decided by data.status equal to the string "1" in the parsed
				// response. The server's message replaces the default toast text when it is
				// non-empty.
				JsonObject object = JsonObject.parse(str);
				JsonObject data = object.getJsonObject("data");
				String message = data.getString("message");
				
				if(TextUtils.equals(object.getJsonObject("data").getString("status"),"1")){
					MToast.toast(mContext, TextUtils.isEmpty(message)?"发布练习成功！":message);
					if(listener!=null){
						listener.success(mSelData);
					}
					// The listener is notified before the dialog closes, and only on a status of
					// "1".
					dismiss();
				}else{
					MToast.toast(mContext, TextUtils.isEmpty(message)?"发布练习失败，请重试~":message);
					// A rejected publish leaves the confirm panel open with its buttons usable
					// again, so the teacher can retry.
					ok_button.setEnabled(true);
					cancel_button.setEnabled(true);
				}
			}
			@Override
			public void fail(int postion, String msg) {
				// A network failure also closes the loading dialog and enables the buttons again.
				// The passed message is shown when present.
				mDialog.dismiss();
				ok_button.setEnabled(true);
				cancel_button.setEnabled(true);
				MToast.toast(mContext, TextUtils.isEmpty(msg)?"发布练习失败，请重试~":msg);
			}
		});
	}
	
	/**
	 * Optional. When no listener is set, a successful publish only shows a toast and dismisses.
	 */
	public void setOnEditSuccessListener(OnEditSuccessListener listener){
		this.listener = listener;
	}
	
	/**
	 * Receives the lesson that was just published.
	 */
	public interface OnEditSuccessListener{
		public void success(LessonData mSelData);
	}
}
