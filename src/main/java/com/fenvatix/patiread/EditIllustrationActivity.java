/*
 * Screen for editing a list of attached pictures: the list arrives as an intent extra, is shown in
 * a grid with an add-button entry at index 0, and goes back either as an activity result or as a
 * POST to the server. PHOTO_TYPE from the intent picks the path. When it is 1, tapping the add
 * cell opens the album picker directly and the bottom button uploads the chosen photo ids.
 * Otherwise a full-screen popup offers two pickers, and the bottom button returns the list to the
 * caller with result code 146. Picker results come back through onNewIntent (appended) or
 * onActivityResult (replaced). Storage and camera permissions are requested on creation, and a
 * settings shortcut is offered if any is denied.
 */
package com.fenvatix.patiread;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenvatix.patiread.adapter.EditIllustrationAdapter;
import com.fenvatix.patiread.base.MyBaseFragmentActivity;
import com.fenvatix.patiread.data.ObjectData;
import com.fenvatix.patiread.event.SetPhotoEvent;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper;
import com.fenvatix.patiread.utils.AppTools;
import com.fenvatix.patiread.utils.MToast;
import com.fenvatix.patiread.utils.MyLog;
import com.fenvatix.patiread.view.dialog.CustomDialog;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 编辑配图
 */
public class EditIllustrationActivity extends MyBaseFragmentActivity{
	private View rootView;
	/**
	 * After onCreate, index 0 holds the add-button placeholder (key "-1", value the drawable id as
	 * text). The item click handler, the return path and setShowPhotos all treat index 0 as that
	 * placeholder, so real images start at index 1.
	 */
	private ArrayList<ObjectData> illustrations = new ArrayList<>();
	private GridView mGridView;
	private EditIllustrationAdapter mAdapter;
	private PopupWindow popupWindow;
	private Dialog nosaveDialog;
	private EditIllustrationActivity activity;
	private boolean isDestoryed = false;
	/**
	 * Both fields are static, so every instance shares them, and each onCreate overwrites them
	 * from the intent: "size" defaults to 9 and "photo_type" to 0 when absent.
	 */
	public static int MAX_IMAGE_SIZE  = 10;
	public static int PHOTO_TYPE = 0;
	private TextView add_textview;

	/**
	 * Matched in onRequestPermissionsResult to tell the request from grant() apart from any other
	 * permission request.
	 */
	private static final int MY_PERMISSION_REQUEST_CODE = 10000;

	/**
	 * The context is cast to Activity, so it must be one. The result arrives in the caller's
	 * onActivityResult under request code 145, with result code 146 when the list is returned.
	 */
	public static void start(Context context, ArrayList<ObjectData> illustrations, int photoNum, int photoType){
		Intent intent = new Intent(context,EditIllustrationActivity.class);
		intent.putExtra("size",photoNum);
		intent.putExtra("photo_type",photoType);
		intent.putExtra("illustrations",illustrations);
		((Activity) context).startActivityForResult(intent,145);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		Intent intent = getIntent();
		// A missing extra becomes an empty list, so the placeholder below can always be inserted.
		illustrations = (ArrayList<ObjectData>) intent.getSerializableExtra("illustrations");
		if(illustrations == null){
			illustrations = new ArrayList<ObjectData>();
		}

		MAX_IMAGE_SIZE = intent.getIntExtra("size",9);
		PHOTO_TYPE = intent.getIntExtra("photo_type",0);
		// 第一项为添加按钮
		ObjectData images = new ObjectData();
		images.key = "-1";
		images.value = R.mipmap.illustration_add_btn + "";
		images.isIllustration = "1";
		// Inserted at position 0 so the placeholder appears as the first grid cell, before any
		// passed-in images.
		illustrations.add(0,images);

		rootView = mInflater.inflate(R.layout.activity_edit_illustration,getContentGroup(),false);
		setMyContentView(rootView);
		MyLog.i("zhl", "MAX_IMAGE_SIZE = " + MAX_IMAGE_SIZE + ", PHOTO_TYPE = " + PHOTO_TYPE);
		// Permissions are requested before the views are built; the screen still loads while the
		// system dialog is pending.
		grant();//动态申请权限
		initViews();
		initData();
	}

	@Override
	protected void initViews() {
		setTitleStr("编辑配图");
		// The back button in the title bar asks for confirmation instead of closing at once.
		setLeftButton(R.layout.fh41_backbutton,new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showGiveupDialog();
			}
		});
		mGridView = (GridView)findViewById(R.id.gridview);
		mGridView.setSelector(new ColorDrawable(0));
		add_textview = (TextView) rootView.findViewById(R.id.add_textview);
		add_textview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Type 1 uploads the photo ids to the server and finishes from the network
				// callback. Any other type hands the list back to the caller without a network
				// call.
				if(PHOTO_TYPE == 1){
					setShowPhotos();
				}else{
					ArrayList<ObjectData> photoList = new ArrayList<ObjectData>();
					for(int i = 0; i < activity.illustrations.size(); i++){
						ObjectData od = activity.illustrations.get(i);
						MyLog.i("zhl", od.key + ", " + od.value + "\n");
						// Index 0 is the add-button placeholder and must not reach the caller.
						if(i==0)continue;
						photoList.add(od);
					}
					Intent intent = new Intent();
					intent.putExtra("illustrations", photoList);
					// The caller must check result code 146 and read the "illustrations" extra,
					// which lists the images without the placeholder.
					activity.setResult(146, intent);
					activity.activity.finish();
				}
			}
		});
		mAdapter = new EditIllustrationAdapter(activity, illustrations);
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only the first cell, the add button, reacts to taps; taps on image cells are
				// ignored here.
				if (position == 0) {
					//点击了第一个加号
					if(PHOTO_TYPE == 1){
						MyAlbumChooseActivity.start(activity, illustrations);
					}else{
						popupWindow();
					}
				}
			}
		});

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A picker that brings this activity back with a new intent sends its selection as
		// "image_list". That selection is appended after the current entries, so the placeholder
		// stays at index 0.
		List<ObjectData> selectedImage = (List<ObjectData>) intent.getSerializableExtra("image_list");
		if(selectedImage != null){
			illustrations.addAll(selectedImage);
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onResume(){
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both request/result code pairs replace the whole list with the returned one. The
		// returned list therefore has to start with the placeholder for the index-0 handling
		// elsewhere to stay correct.
		if(requestCode == 147 && resultCode == 148){
			ArrayList<ObjectData> photos = (ArrayList<ObjectData>)data.getSerializableExtra("illustrations");
			illustrations.clear();
			mAdapter.notifyDataSetChanged();
			illustrations.addAll(photos);
			mAdapter.notifyDataSetChanged();
		}else if(requestCode == 151 && resultCode == 152){
			ArrayList<ObjectData> photos = (ArrayList<ObjectData>)data.getSerializableExtra("illustrations");
			illustrations.clear();
			mAdapter.notifyDataSetChanged();
			illustrations.addAll(photos);
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isDestoryed = true;
	}

	private void setGridViewHeight() {
		int width = (screenWidth - AppTools.dip2px(activity, 50)) / 3;
		ViewGroup.LayoutParams params = mGridView.getLayoutParams();
		int rowSize = illustrations.size()/3;
		if((illustrations.size()%3) != 0){
			rowSize = rowSize+1;
		}

		params.height = AppTools.dip2px(this,15) + rowSize*width+ illustrations.size()/3*AppTools.dip2px(this,15);
		mGridView.setLayoutParams(params);
	}

	// 弹出添加配图的选择窗口，背景半透明黑色
	public void popupWindow() {

		// size() - 1 counts real images without the placeholder. Example: with MAX_IMAGE_SIZE 9
		// and 10 entries, 9 >= 9, so the toast is shown and no popup opens.
		if(illustrations.size()-1 >= EditIllustrationActivity.MAX_IMAGE_SIZE){
			MToast.toast(activity, "最多能添加" + EditIllustrationActivity.MAX_IMAGE_SIZE + "张图片~");
			return;
		}

		// Closes any popup still showing before a new one replaces the field.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		View view = mInflater.inflate(R.layout.popup_add_illustration, null);
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		LinearLayout illustration_layout = (LinearLayout) view.findViewById(R.id.illustration_layout);
		illustration_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IllustrationAssembleActivity.start(activity, illustrations);
				dismiss();
			}
		});
		LinearLayout photo_layout = (LinearLayout) view.findViewById(R.id.photo_layout);
		photo_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyAlbumChooseActivity.start(activity, illustrations);
				dismiss();
			}
		});

		TextView cancel_textview = (TextView) view.findViewById(R.id.cancel_textview);
		cancel_textview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		view.setFocusable(true);
		view.setFocusableInTouchMode(true);

		// The popup is sized to the content area and later shown with a y offset of -height below
		// that same view. This moves it up by its full height so it covers the content exactly. If
		// the content view has not been laid out yet, both sizes are 0.
		View rootAll = getWindow().getDecorView().findViewById(android.R.id.content);
		int height = rootAll.getHeight();
		int width = rootAll.getWidth();
		// Focusable so that the inflated view receives key events and the back key listener below
		// can close the popup.
		popupWindow = new PopupWindow(view, width, height);
		// 激活点击事件
		popupWindow.setFocusable(true);
		int black = Color.parseColor("#80000000");
		ColorDrawable cd = new ColorDrawable(black);
		popupWindow.setBackgroundDrawable(cd);
		popupWindow.setOutsideTouchable(false);

		// Back inside the popup closes it and clears the field, so the next popupWindow() call
		// builds a new one.
		view.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					popupWindow.dismiss();
					popupWindow = null;
					return true;
				}
				return false;
			}
		});
		// 覆盖整个内容区域显示
		popupWindow.showAsDropDown(rootAll, 0, -height);
		popupWindow.update();
	}

	/**
	 * Any open popup is closed first so that the dialog is not stacked under it.
	 */
	public void showGiveupDialog() {
		dismiss();
		nosaveDialog = new AlertDialog.Builder(activity).create();
		// show() comes before getWindow().setContentView so that the custom layout replaces the
		// default AlertDialog content once the window exists.
		nosaveDialog.show();
		if (nosaveDialog.getWindow() == null) {
			return;
		}
		nosaveDialog.getWindow().setContentView(R.layout.new_common_dialog_layout);
		nosaveDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		WindowManager.LayoutParams attributes = nosaveDialog.getWindow().getAttributes();
		// The dialog is 70% of the display width; for example, 1080 px gives 1080 * 7 / 10 = 756
		// px.
		attributes.width = nosaveDialog.getWindow().getWindowManager().getDefaultDisplay().getWidth() * 7 / 10;
		nosaveDialog.getWindow().setAttributes(attributes);
		TextView content_textview = (TextView) nosaveDialog.getWindow().findViewById(R.id.content_textview);
		TextView content_textview2 = (TextView) nosaveDialog.getWindow().findViewById(R.id.content_textview2);
		Button ok_button = (Button) nosaveDialog.getWindow().findViewById(R.id.ok_button);
		Button cancel_button = (Button) nosaveDialog.getWindow().findViewById(R.id.cancel_button);
		// The cancel button and the second text line are hidden, so the dialog offers only confirm
		// and the close button.
		cancel_button.setVisibility(View.GONE);
		content_textview.setText("报告大王，是否放弃本次编辑");
		content_textview2.setVisibility(View.GONE);
		ok_button.setText("确认放弃");
		ok_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishes without calling setResult, so the caller gets no list and its previous
				// list stays in place.
				activity.finish();
				nosaveDialog.dismiss();
			}
		});
		Button close_button = (Button) nosaveDialog.getWindow().findViewById(R.id.close_button);
		close_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nosaveDialog.dismiss();
			}
		});
	}
	// 关闭弹出窗口
	public void dismiss() {

		// Safe to call when no popup exists or it is already hidden; it only dismisses a showing
		// one.
		if (popupWindow != null && popupWindow.isShowing()) {
			// 销毁弹出框
			popupWindow.dismiss();
		}
	}

	@Override
	protected void initData() {
	}
	/**
	 * Joins the keys of every real image (from index 1) with commas and posts them as "photoIds".
	 * With keys "a" and "b" the loop builds "a,b," and the trim gives "a,b". With only the
	 * placeholder present, an empty string is sent.
	 */
	private void setShowPhotos() {
		String photoIds = "";
		for(int i = 1; i < activity.illustrations.size(); i++){
			ObjectData od = activity.illustrations.get(i);
			photoIds = photoIds + od.key + ",";
		}
		if(photoIds.length() > 0){
			photoIds = photoIds.substring(0,photoIds.length() - 1);// 去掉末尾的逗号
		}
		// The loading dialog is made non-cancelable and the button disabled so that the request
		// cannot be sent twice. Both callbacks undo this before doing anything else.
		mDialog.show();
		mDialog.setCancelable(false);
		add_textview.setEnabled(false);
		MyHttpUtils mHttpUtils = new MyHttpUtils();
		mHttpUtils.addBodyParam("photoIds", photoIds);
		mHttpUtils.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.get_SetShowPhotosUrl(), new MyHttpUtils.OnNetCallBack() {
			@Override
			public void success(String result) {
				mDialog.dismiss();
				add_textview.setEnabled(true);
				JsonObject json = JsonObject.parse(result);
				String status = json.getJsonObject("data").getString("status");
				String message = json.getJsonObject("data").getString("message");
				// Status "1" in the "data" object means success; the server's message is preferred
				// over the default text in both outcomes.
				if (TextUtils.equals(status, "1")) {
					MToast.toast(activity,TextUtils.isEmpty(message)?"设置图片成功！":message);
					ArrayList<ObjectData> photoList = new ArrayList<ObjectData>();
					for(int i = 0; i < activity.illustrations.size(); i++){
						ObjectData od = activity.illustrations.get(i);
						MyLog.i("zhl", od.key + ", " + od.value + "\n");
						if(i==0)continue;
						photoList.add(od);
					}
					// Other screens learn of the change through this EventBus event; no activity
					// result is set before finishing.
					EventBus.getDefault().post(new SetPhotoEvent());
					activity.finish();
				} else {
					MToast.toast(activity,TextUtils.isEmpty(message)?"设置图片失败，请重试...":message);
				}
			}

			@Override
			public void fail(int code, String msg) {
				// On network failure the screen stays open with the same list, so the user can
				// press the button again.
				mDialog.dismiss();
				add_textview.setEnabled(true);
				MToast.toast(activity,TextUtils.isEmpty(msg)?"设置图片失败，请重试...":msg);

			}

		});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the give-up dialog first, then the popup. Only when neither is showing does
		// the default handling run, and that path skips the confirmation dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (nosaveDialog != null && nosaveDialog.isShowing()) {
				nosaveDialog.dismiss();
				return true;
			}
			if (popupWindow != null && popupWindow.isShowing()) {
				dismiss();
				return true;
			}

		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Requests storage and camera together when either one is missing; nothing is requested if
	 * both are already granted.
	 */
	public void grant() {
		if (!checkGrant()) {
			ActivityCompat.requestPermissions(this, new String[]{
					Manifest.permission.WRITE_EXTERNAL_STORAGE,
					Manifest.permission.CAMERA,
			}, MY_PERMISSION_REQUEST_CODE);
		}
	}

	private boolean checkGrant() {
		return checkPermissionAllGranted(new String[]{
				Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.CAMERA,
		});
	}

	/**
	 * Returns true for an empty array, since no permission is then found missing.
	 */
	private boolean checkPermissionAllGranted(String[] permissions) {
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
				// 只要有一个权限没有被授予, 则直接返回 false
				return false;
			}
		}
		return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		if (requestCode == MY_PERMISSION_REQUEST_CODE) {
			boolean isAllGranted = true;

			// 判断是否所有的权限都已经授予了
			for (int grant : grantResults) {
				// An empty grantResults array leaves isAllGranted true, so the settings dialog is
				// not shown.
				if (grant != PackageManager.PERMISSION_GRANTED) {
					isAllGranted = false;
					break;
				}
			}

			if (!isAllGranted) {
				// 弹出对话框告诉用户需要权限的原因, 并引导用户去应用权限管理中手动打开权限按钮
				openAppDetails();
			}
		}
	}
	/**
	 * 打开 APP 的详情设置
	 */
	private void openAppDetails() {
		// This local dialog shadows the inherited mDialog used as the loading dialog in
		// setShowPhotos.
		final CustomDialog mDialog = new CustomDialog(this, R.style.MyDialogStyle);
		mDialog.setMessage("应用需要访问 存储、系统相机、录音权限，请到 应用信息 - 权限 中授予");
		mDialog.setPositiveButton("确认", v -> {
			Intent intent = new Intent();
			intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// The package URI makes the system open this app's own details page. NEW_TASK,
			// NO_HISTORY and EXCLUDE_FROM_RECENTS keep that page out of this app's back stack and
			// the recents list.
			intent.setData(Uri.parse("package:" + getPackageName()));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			startActivity(intent);
			mDialog.dismiss();
		});
		mDialog.show();
	}
}
