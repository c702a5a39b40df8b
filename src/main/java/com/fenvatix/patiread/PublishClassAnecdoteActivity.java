/*
 * Lets a user write a text post for a class, attach photos from the camera or a gallery chooser,
 * and upload everything in one POST request. The class id from the intent, the image list
 * mDataList and the path field are shared across the callbacks. takePhoto sets path,
 * onActivityResult turns it into an ImageItem, and onNewIntent appends images chosen in the
 * gallery. onResume then resizes the grid and refreshes the adapter so images from both sources
 * appear. Tapping the cell after the last image opens PopupWindows, and the title's right button
 * calls publish, which sends the request after a short delay. Storage and camera permissions are
 * requested on create and checked again before either picker opens.
 */
package com.fenvatix.patiread;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.fenvatix.patiread.adapter.ImagePublishAdapter;
import com.fenvatix.patiread.base.MybaseActivity;
import com.fenvatix.patiread.base.set.LoadingDialog;
import com.fenvatix.patiread.constant.CustomConstants;
import com.fenvatix.patiread.data.ImageItem;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.MyHttpUtils.OnNetCallBack;
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper;
import com.fenvatix.patiread.utils.AppTools;
import com.fenvatix.patiread.utils.BitmapUtil;
import com.fenvatix.patiread.utils.CommonUtil;
import com.fenvatix.patiread.utils.FileUtil;
import com.fenvatix.patiread.utils.MToast;
import com.fenvatix.patiread.view.dialog.CustomDialog;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**  发表班级动态 */
@SuppressWarnings("deprecation")
public class PublishClassAnecdoteActivity extends MybaseActivity {

	/**
	 * Holds this instance so anonymous listeners and the popup can pass it where a Context or
	 * Activity is needed.
	 */
	private PublishClassAnecdoteActivity activity;

	private GridView mGridView;
	private ImagePublishAdapter mAdapter;
	/**
	 * Images chosen so far, in upload order; the adapter reads this same list, so changes show
	 * only after notifyDataChanged.
	 */
	private List<ImageItem> mDataList = new ArrayList<ImageItem>();

	private EditText mEtContent;
	private String class_id;
	/**
	 * Set in onDestroy; both network callbacks check it so they don't dismiss the dialog or touch
	 * views of a destroyed activity.
	 */
	private boolean isDestoryed = false;

	/**
	 * Path of the latest camera output file, set by takePhoto and read in onActivityResult;
	 * publish also reassigns it while walking the images.
	 */
	private String path = "";

	private Handler handler = new Handler();

	public static final int PUBLISH_FEED_SUCCESS = 128;

	/**
	 * The context must be an Activity, because it is cast to call startActivityForResult; the
	 * class id travels as the class_id extra that initData reads.
	 */
	public static void start(Context context, String classid) {
		Intent intent = new Intent(context, PublishClassAnecdoteActivity.class);

		intent.putExtra("class_id", classid);

		((Activity) context).startActivityForResult(intent, 144);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		activity = this;

		setMyContentView(R.layout.activity_publish_class_anecdote);

		// Permissions are requested before the views exist; the user's answer arrives later in
		// onRequestPermissionsResult.
		grant();

		initData();
		initViews();

	}

	@Override
	protected void initViews() {
		setTitleStr("发布班级动态");
		setLeftButton(R.layout.fh41_backbutton, new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				AppTools.hiddenKeyBoard(activity);
				finish();
			}
		});

		setTitleRightInfo("发表", "#FF27AAFD", new OnClickListener() {
			@Override
			public void onClick(View v) {
				String str = mEtContent.getText().toString();
				if (TextUtils.isEmpty(str)) {
					MToast.toast(getApplicationContext(), "输入不能为空");
				} else {

					// Disabling the button blocks a second submit while the upload runs; publish's
					// callbacks enable it again on failure.
					getTitleRightGroup().setEnabled(false);

					AppTools.hiddenKeyBoard(activity);

					publish(str);
				}
			}
		});

		mEtContent = (EditText) findViewById(R.id.pc_input_content_view);
		mGridView = (GridView) findViewById(R.id.gridview);

		mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mAdapter = new ImagePublishAdapter(this, mDataList);
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// the last cell is the "add image" entry
				if (position == getDataSize()) {

					AppTools.hiddenKeyBoard(activity);

					new PopupWindows(activity, mGridView);
				}
			}
		});

	}

	@Override
	protected void initData() {
		class_id = getIntent().getStringExtra("class_id");

	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Images from the gallery chooser are appended rather than replacing the list; onResume,
		// which follows a new intent, resizes and refreshes the grid.
		List<ImageItem> tmpList = (List<ImageItem>) intent
				.getSerializableExtra("image_list");
		if (tmpList != null) {
			mDataList.addAll(tmpList);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		setGridViewHeight();
		notifyDataChanged();
	}

	private int getDataSize() {
		return mDataList == null ? 0 : mDataList.size();
	}

	/**
	 * Remaining slots, clamped at zero: with a maximum of 6, four images leave 2 slots, and seven
	 * images return 0 instead of -1.
	 */
	private int getAvailableSize() {
		int availSize = CustomConstants.MAX_IMAGE_SIZE - mDataList.size();
		if (availSize >= 0) {
			return availSize;
		}
		return 0;
	}

	public String getString(String s) {
		String path = null;
		if (s == null)
			return "";
		for (int i = s.length() - 1; i > 0; i++) {
			s.charAt(i);
		}
		return path;
	}

	/**
	 * Request code for the camera capture; onActivityResult matches it.
	 */
	private static final int TAKE_PICTURE = 0x000000;

	public void takePhoto() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		// Each shot gets a new file under myimage on external storage, named by the current time
		// in milliseconds, so normally only the parent folder has to be created.
		File file = new File(
				Environment.getExternalStorageDirectory() + "/myimage/",
				String.valueOf(System.currentTimeMillis()) + ".jpg");
		if (!file.exists()) {
			file.getParentFile().mkdirs();
		} else {
			if (file.exists()) {
				file.delete();
			}
		}
		path = file.getPath();

		// The camera app writes to this content URI from the FileProvider authority package name
		// plus .provider, so the capture lands in the file whose path was stored just above.
		Uri fileUri = FileProvider.getUriForFile(activity, activity.getPackageName()+".provider", file);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
		startActivityForResult(intent, TAKE_PICTURE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {

		/* 拍照结果 */
		case TAKE_PICTURE:
			// A cancelled capture, an empty path or a list already holding 6 images adds nothing.
			if (mDataList.size() < CustomConstants.MAX_IMAGE_SIZE && resultCode == RESULT_OK
					&& !TextUtils.isEmpty(path)) {

				ImageItem takePhoto = new ImageItem();
				takePhoto.sourcePath = path;
				mDataList.add(takePhoto);
			}
			break;

		}
	}

	private void notifyDataChanged() {
		mAdapter.notifyDataSetChanged();
	}

	// 发布 动态
	private void publish(final String content) {

		// Touching outside can't close the dialog, so it stays up until one of the network
		// callbacks dismisses it.
		final LoadingDialog dialog = new LoadingDialog(this,
				R.style.MyDialogStyle);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface arg0) {

			}
		});
		dialog.show();

		// The request is built and sent 500 ms after the dialog shows, and compression of large
		// images runs inside this runnable on the handler's thread.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				MyHttpUtils httpUtils = new MyHttpUtils();

				httpUtils.addBodyParam("content", content);
				if (mDataList.size() > 0) {
					// file_total tells the server how many image parts follow; the parts are named
					// fileData1, fileData2 and so on, using i + 1.
					httpUtils.addBodyParam("file_total", "" + mDataList.size());
					for (int i = 0; i < mDataList.size(); i++) {
						path = mDataList.get(i).sourcePath;
						File file = new File(path);
						// compress images larger than 100 KB before upload
						if (file.length() > 102400L) {
							// Files over 102400 bytes are compressed into pati/txt/ under the SD
							// card path, keeping the file name, and that copy is uploaded instead;
							// for example /x/a.jpg is uploaded from the SD card path plus
							// pati/txt/a.jpg.
							String imagePath = FileUtil.getSDCardPath()
									+ "pati/txt/"
									+ path.substring(path.lastIndexOf("/") + 1);
							BitmapUtil.compressImage(path, imagePath, 30);
							file = new File(imagePath);
						}
						httpUtils.addImageRequestParams("fileData"
								+ (i + 1), file, "image/jpeg");

					}
				}
				// class_id is sent only when the starting intent supplied a non-empty one.
				if (!TextUtils.isEmpty(class_id))
					httpUtils.addBodyParam("class_id", class_id);

				httpUtils.addBodyParam("type", "2");
				httpUtils.send(HttpMethod.POST,
						RequstManagerWrapper.submitFeedUrl(),
						new OnNetCallBack() {
							@Override
							public void success(String result) {

								if (isDestoryed) {
									return;
								}

								dialog.dismiss();

								JsonObject jo = JsonObject.parse(result);
								JsonObject data = jo.getJsonObject("data");
								String feed_id = data.getString("feed_id");
								// A feed_id of "0" is treated as a failure and re-enables the
								// publish button; any other value broadcasts the new post and
								// closes the page.
								if (TextUtils.equals(feed_id, "0")) {
									MToast.toast(getApplicationContext(),
											"发布失败");

									getTitleRightGroup().setEnabled(true);

								} else {
									MToast.toast(getApplicationContext(),
											"发布成功");

									CommonUtil
											.sendPublishClassFeedBoardcast(activity);

									finish();
								}

							}

							@Override
							public void fail(int errorNo, String strMsg) {
								if (isDestoryed) {
									return;
								}

								dialog.dismiss();
								getTitleRightGroup().setEnabled(true);

								MToast.toast(getApplicationContext(), strMsg);
							}
						});

			}
		}, 500);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Callbacks that arrive after this point return early.
		isDestoryed = true;
	}

	private void setGridViewHeight() {
		int itemHeight = AppTools.dip2px(this, 68);

		ViewGroup.LayoutParams params = mGridView.getLayoutParams();
		// One 68 dp row per four cells, counting the add cell, plus 40 dp. With 0 images (0+1)/4+1
		// gives 1 row, with 3 images (3+1)/4+1 gives 2 rows, and with 7 images it gives 3 rows.
		params.height = itemHeight * ((mDataList.size() + 1) / 4 + 1)
				+ AppTools.dip2px(this, 40);
		mGridView.setLayoutParams(params);

	}

	// 动态获取权限
	
	private static final int MY_PERMISSION_REQUEST_CODE = 10000;
	/**
	 * True only when both the storage write and camera permissions are granted.
	 */
	private boolean checkGrant() {
		if (!checkPermissionAllGranted(new String[] {
				Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.CAMERA })) {
			return false;
		}
		return true;
	}
	
	
	/**
	 * Asks for both permissions only when at least one of them is missing.
	 */
	public void grant() {
		if (checkGrant()) {
			return;
		}

		ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.CAMERA },MY_PERMISSION_REQUEST_CODE);
		return;
	}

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
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// If any permission in this request is denied, a dialog points the user to the app's
		// settings page; a full grant needs nothing more.
		if (requestCode == MY_PERMISSION_REQUEST_CODE) {
			boolean allGranted = true;
			for (int grantResult : grantResults) {
				if (grantResult != PackageManager.PERMISSION_GRANTED) {
					allGranted = false;
					break;
				}
			}
			if (allGranted) {//申请成功
				return;
			} else {
				openAppDetails();
			}
		}
	}

	private void openAppDetails() {
		final CustomDialog dialog = new CustomDialog(this,R.style.MyDialogStyle);
		dialog.setMessage("应用需要访问 存储、系统相机、录音权限，请到 应用信息 - 权限 中授予");
		dialog.setPositiveButton("确认", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the system details screen for this package in a new task that is kept out
				// of history and the recents list.
				Intent intent = new Intent();
				intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.setData(Uri.parse("package:" + getPackageName()));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				startActivity(intent);
				dialog.dismiss();
			}
		});

		dialog.show();

	}

	/**
	 * Full-screen sheet anchored at the bottom of the given parent that offers camera, gallery or
	 * cancel; it shows itself from the constructor.
	 */
	public class PopupWindows extends PopupWindow {

		public PopupWindows(Context mContext, View parent) {

			View view = View
					.inflate(mContext, R.layout.item_popupwindow, null);
			view.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.fade_ins));
			LinearLayout ll_popup = (LinearLayout) view
					.findViewById(R.id.ll_popup);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.push_bottom_in_2));

			setWidth(LayoutParams.MATCH_PARENT);
			setHeight(LayoutParams.MATCH_PARENT);
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();

			Button bt1 = (Button) view
					.findViewById(R.id.item_popupwindows_camera);
			Button bt2 = (Button) view
					.findViewById(R.id.item_popupwindows_Photo);
			Button bt3 = (Button) view
					.findViewById(R.id.item_popupwindows_cancel);
			bt1.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {

					// Permissions are checked again here because the user may have denied them at
					// start; the popup stays open when they are missing.
					if(checkGrant()){
						takePhoto();
						dismiss();
					}else{			
						MToast.toast(activity, "拍照或者存储权限被拒绝，请在设置里打开");						
					}
				}
			});
			bt2.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					
					if(checkGrant()){
						Intent intent = new Intent(activity,
								ImageBucketChooseActivity.class);
						// The chooser is told how many more images fit, as computed by
						// getAvailableSize.
						intent.putExtra("can_add_image_size",
								getAvailableSize());
						startActivity(intent);
						
						dismiss();
					}else{
						MToast.toast(activity, "拍照或者存储权限被拒绝，请在设置里打开");
					}
				}
			});
			bt3.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					dismiss();
				}
			});

		}

	}

}
