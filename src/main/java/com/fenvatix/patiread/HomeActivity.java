/*
 * Home screen that hosts three tabbed feed fragments in a pager, plus a row of entry buttons, a
 * sign-in button, a dismissible tips banner and a message-reminder dot. onCreate inflates the
 * layout and wires the listeners in initViews. It then requests storage, camera and audio
 * permissions and builds the tabs in initData, fetches start-screen images in the background and
 * registers a receiver that hides the dot. Most entries need a login and otherwise open the login
 * screen, while the sign-in and class-circle buttons post to the server and route on the parsed
 * reply. The static fields firstOpen and isCloseTips keep state across instances for as long as
 * the process lives.
 */
package com.fenvatix.patiread;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvatix.patiread.base.AppManager;
import com.fenvatix.patiread.base.MyBaseFragmentActivity;
import com.fenvatix.patiread.data.MyClassStatusData;
import com.fenvatix.patiread.base.set.MToast;
import com.fenvatix.patiread.base.set.MyappInfo;
import com.fenvatix.patiread.base.set.Setting;
import com.fenvatix.patiread.base.ui.HomeTabPageIndicator;
import com.fenvatix.patiread.data.KeyValueData;
import com.fenvatix.patiread.data.SignTableData;
import com.fenvatix.patiread.data.StartScreenData;
import com.fenvatix.patiread.data.StartScreenListData;
import com.fenvatix.patiread.data.StartScreenResourceInfoData;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.MyHttpUtils.OnNetCallBack;
import com.fenvatix.patiread.net.wraper.RequstManagerWraper;
import com.fenvatix.patiread.utils.AppTools;
import com.fenvatix.patiread.utils.FileUtil;
import com.fenvatix.patiread.utils.MyLog;
import com.fenvatix.patiread.utils.PermissionsChecker;
import com.fenvatix.patiread.view.dialog.CustomDialog;
import com.fenvatix.patiread.view.dialog.SigninDialog;
import com.fenvatix.patiread.zxing.activity.CaptureActivity;
import com.lidroid.xutils.HttpUtils_2;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class HomeActivity extends MyBaseFragmentActivity {

    public static final String TAG = "com.fenvatix.patiread.HomeActivity";
	
	/**
	 * Starts this activity from any context with a plain intent and no extras.
	 */
	public static void showPage(Context context){
		Intent intent = new Intent(context, HomeActivity.class);
		context.startActivity(intent);
	}
	//判断是否关闭过tips
	public static boolean isCloseTips = false;

	/**是否第一次进入首页*/
	public static boolean firstOpen = true;
	//权限请求
	private static final int MY_PERMISSION_REQUEST_CODE = 10000;
	
	private View rootView;
	private HomeActivity activity;
	public Dialog loadDialog;
	private ImageView goto_record_imageview;// 首页选书按钮
	private ImageView iv_messae_awoke_icon;// 消息提醒小图标
	private PermissionsChecker mPermissionsChecker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppTools.hiddenKeyBoard(this);
		// firstOpen is static, so only the first creation in a process sets isUpgrade to 1; any
		// later creation, such as after a back-stack rebuild, sets it to 0 until the process dies.
		if(firstOpen){
			MyappInfo.isUpgrade = 1;
			firstOpen = false;
		}
		else {
			MyappInfo.isUpgrade = 0;
		}
		activity = this;
		// Inflated into the base class's content group without attaching; setMyContentView then
		// places it, and initViews looks up children through rootView.
		rootView = mInflater.inflate(R.layout.home_activity_layout,
				getContentGroup(), false);
		setMyContentView(rootView);
		initViews();
		initData();
        getStartScreen();
		// Registered here and unregistered in onDestroy, so the two must stay paired or the
		// receiver leaks or unregisterReceiver throws.
		registerAwokeReceiver();
        mPermissionsChecker=new PermissionsChecker(this);
	}
	
	private String[] mTitles = null;
	private HomeFragment[] mFragments = null;
	private FragmentPagerAdapter mAdapter;
	private ViewPager mViewPager;
	private HomeTabPageIndicator mIndicator;
	@Override
	protected void initViews() {
		hideTitle();
		// Exposes the base class's progress dialog through the public loadDialog field, so other
		// classes can reach the same instance.
		loadDialog=mDialog;
		
		iv_messae_awoke_icon = (ImageView)findViewById(R.id.iv_messae_awoke_icon);
		// The dot starts visible only when the user is logged in and the stored reminder flag is
		// true; setAwokeVisbilty sets that flag and the receiver below hides the dot again.
		iv_messae_awoke_icon.setVisibility(AppTools.isLogin() && Setting.getPreferences().isAwoke() ? View.VISIBLE : View.GONE);
		
		mViewPager = (ViewPager)rootView.findViewById(R.id.viewpager);
		// With three pages, a limit of 3 keeps every tab fragment alive while the user swipes.
		mViewPager.setOffscreenPageLimit(3);
		mIndicator = (HomeTabPageIndicator)rootView.findViewById(R.id.indicator);
		sign_imageview = (ImageView)rootView.findViewById(R.id.sign_imageview);
		mIndicator.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Logs one analytics event per tab: 0 for follow, 1 for hot, and any other index
				// for new.
				switch (position) {
				case 0:
					MobclickAgent.onEvent(HomeActivity.this, "MyFollowTab");
					break;
				case 1:
					MobclickAgent.onEvent(HomeActivity.this, "HotTab");
					break;
				default:
					MobclickAgent.onEvent(HomeActivity.this, "NewlyTab");
					break;
				}
				// Position comes from the pager, whose adapter has exactly mTitles.length pages,
				// so it stays inside mFragments.
				mSelectedFragment = mFragments[position];
			}
			@Override
			public void onPageScrolled(int position, float positionOffset,int positionOffsetPixels) {
			}
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});		
		
		findViewById(R.id.rl_bottom).setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				
			}
		});
		
		//patiCircle 入口
		findViewById(R.id.ll_paticircle).setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Like most entries below, this one opens its screen only when logged in and sends
				// the user to the login screen otherwise.
				if(AppTools.isLogin()){
				    FeedCircleActivity.start(activity);	
				}else{
					LoginActivity.start(HomeActivity.this);
				}
			}
		});
		
		//班级圈入口
		findViewById(R.id.ll_classcircle).setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				if(AppTools.isLogin()){
				// Does not navigate directly; the target screen is chosen after the class status
				// comes back from the server.
				getMyClassStatus();
				}else{
					LoginActivity.start(HomeActivity.this);
				}
			}
		});
		
		//PK入口
		findViewById(R.id.goto_pk_layout).setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				if(AppTools.isLogin()){
					AsyncPKActivity.startPage(activity);
				}else{
					LoginActivity.start(HomeActivity.this);
				}
			}
		});
		
		//排行榜入口
		findViewById(R.id.goto_toplist_layout).setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				if(AppTools.isLogin()){
					RankingActivity.start(activity);
				}else{
					LoginActivity.start(HomeActivity.this);
				}
			}
		});
				
		//选书列表入口
		goto_record_imageview = (ImageView)rootView.findViewById(R.id.goto_record_imageview);
		goto_record_imageview.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				//统计登陆之前用户点击事件 友盟统计
				if(!AppTools.isLogin()){
					MobclickAgent.onEvent(activity, "Selection_text");
				}
				ChooseTextbookActivity.showPage(activity);
			}
		});
		
		//左边菜单
		rootView.findViewById(R.id.left_layout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(activity, "MySpace");//统计用户事件
				if(AppTools.isLogin()){
					WodeActivity.showPage(activity);
				}else{
					LoginActivity.start(HomeActivity.this);
				}
			}
		});
		
		//搜索按钮
		rootView.findViewById(R.id.fl_search).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Here the event is logged only for logged-in users, and search opens regardless
				// of login.
				if(AppTools.isLogin()){
					MobclickAgent.onEvent(activity, "SearchHome");
				}
				SearchActivity.start(activity);
			}
		});
		
		//扫描二维码
		rootView.findViewById(R.id.fl_qrcode).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// QR scanning is the only entry that opens with no login check and no analytics
				// event.
				Intent intent = new Intent(HomeActivity.this, CaptureActivity.class);
				startActivity(intent);
			}
		});
		//签到按钮
		sign_imageview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(AppTools.isLogin()){
					getSignTable();
				}else{
					LoginActivity.start(HomeActivity.this);
				}
			}
		});
	}
	
    private ImageView sign_imageview;
	private SigninDialog signDialog;
	
	private void getSignTable() {
		// Shows the progress dialog unless it is already up; both callbacks below cancel it.
		if(mDialog!=null&&!mDialog.isShowing()){
			mDialog.show();
		}
		MyHttpUtils http = new MyHttpUtils();
		http.send(HttpMethod.POST, RequstManagerWraper.get_SignTableUrl(), new OnNetCallBack() {
			@Override
			public void success(String result) {
				mDialog.cancel();
				JsonObject object = JsonObject.parse(result);
				// A null result from the parser, meaning no usable data block, shows a toast
				// instead of the dialog.
				SignTableData responseData = SignTableData.parser(object.getJsonObject("data"));
				if(responseData == null){
					MToast.toast(activity, "暂无签到数据");
				} else{
					showSignDialog(responseData);
				}
			}
			@Override
			public void fail(int code, String message) {
				mDialog.cancel();
				// Falls back to a fixed text when the server gives no message.
				MToast.toast(activity, TextUtils.isEmpty(message) ? "大王，网络有点慢，请稍后重试~" : message);
			}
		});
	}
	private void showSignDialog(SignTableData responseData) {
		// Dismisses any sign dialog still on screen before building a new one, so repeated taps
		// leave only one showing.
		if(signDialog != null && signDialog.isShowing()){
			signDialog.dismiss();
		}
		signDialog = new SigninDialog(activity, R.style.MyDialogStyle, responseData);
		signDialog.show();
	}

	@Override
	protected void initData() {
		// Permissions are requested before the fragments are built; the request is asynchronous,
		// so building the tabs does not wait for the answer.
		grant();
		initFragments();
	}

	private HomeFragment mSelectedFragment;
	private void initFragments() {
		// Each title is mapped by getType to a type string, giving the fragments the types follow,
		// hot and new in that order.
		mTitles = new String[]{"关注", "热门", "最新"};
		// Fragments and adapter are created only once per instance; a later call just refreshes
		// the indicator.
		if(mFragments==null){
			mFragments = new HomeFragment[mTitles.length];
			for (int i = 0; i < mTitles.length; i++) {
				mFragments[i] = HomeFragment.newInstance(getType(mTitles[i]));
			}
			mSelectedFragment = mFragments[0];
			mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
				@Override
				public int getCount() {
					return mTitles.length;
				}

				@Override
				public Fragment getItem(int position) {
					return mFragments[position];
				}

				@Override
				public CharSequence getPageTitle(int position) {
					return mTitles[position];
				}
			};
			mViewPager.setAdapter(mAdapter);
			mViewPager.setOffscreenPageLimit(3);
			mIndicator.setViewPager(mViewPager);
		}
		else {
			mIndicator.notifyDataSetChanged();
		}
		// Always selects index 1, so the hot tab is shown first rather than the follow tab.
		mViewPager.setCurrentItem(1);
	}
	
	public void initTips(final KeyValueData tips){
		// isCloseTips is static, so once the banner is closed it stays hidden for every later
		// instance until the back-key exit resets it.
		if (isCloseTips) {
			return;
		}
		final LinearLayout tips_layout = (LinearLayout)rootView.findViewById(R.id.tips_layout);
		final TextView tips_textview = (TextView)rootView.findViewById(R.id.tips_textview);
		ImageView close_tips_imageview = (ImageView)rootView.findViewById(R.id.close_tips_imageview);
		// A null tips value hides the banner; otherwise its value is shown and its key is passed
		// to DetailActivity when tapped.
		if(tips == null){
			tips_layout.setVisibility(View.GONE);
		}else{
			tips_layout.setVisibility(View.VISIBLE);
			tips_textview.setText(tips.value);
			tips_layout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					DetailActivity.showPage(activity,tips.key,false);
					tips_layout.setVisibility(View.GONE);
					isCloseTips = true;
				}
			});
			close_tips_imageview.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					tips_layout.setVisibility(View.GONE);
					isCloseTips = true;
				}
			});
		}
	}
	
	/**
	 * Maps the display titles to type strings; any unknown title falls back to "hot", like the hot
	 * tab itself.
	 */
	private String getType(String typeStr){
		String type;
		if(TextUtils.equals("关注", typeStr)){
			type = "follow";
		}else if(TextUtils.equals("热门", typeStr)){
			type = "hot";
		}else if(TextUtils.equals("最新", typeStr)){
			type = "new";
		}else {
			type = "hot";
		}
		return type;
	}
	
	private long exitTime = 0;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Double-press exit. exitTime starts at 0, so the first press always shows the toast
			// and stores the time t. A press at t+1500 is within 2000 ms and exits, while a press
			// at t+2500 shows the toast again and restarts the window.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				MToast.toast(getApplicationContext(), "再按一次退出程序");
				exitTime = System.currentTimeMillis();
			} else {
				// Before exiting, clears the shared download list and resets isCloseTips, then
				// finishes every tracked activity and ends the process, which also resets
				// firstOpen for the next launch.
				FileUtil.downloads.clear();
				isCloseTips = false;
				AppManager.getAppManager().finishAllActivity();
				System.exit(0);
			}
			// The back press is always consumed here, so the default finish never runs for this
			// activity.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 显示右上角消息提醒红色小点
	 */
	public void setAwokeVisbilty() {
	      // Shows the dot and persists the flag, so initViews shows it again on the next creation
	      // if the user is logged in.
	      iv_messae_awoke_icon.setVisibility(View.VISIBLE);
	      Setting.getPreferences().saveAwoke(true);
	}
	
	/**
	 * 隐藏消息提醒小点
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			 // Any broadcast with the "hide_awoke" action hides the dot; it does not clear the
			 // stored flag.
			 iv_messae_awoke_icon.setVisibility(View.GONE);
		}
	};
	/**
	 * 注册此广播
	 */
	private void registerAwokeReceiver() {
		IntentFilter filter = new IntentFilter("hide_awoke");
		registerReceiver(mReceiver, filter);
	}
	
	@Override
	protected void onDestroy() {
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}
	


	/**
	 * 获取班级圈信息
	 */
	private void getMyClassStatus(){
		// Unlike getSignTable, this shows the dialog without checking for null or whether it is
		// already showing.
		mDialog.show();
		MyHttpUtils http = new MyHttpUtils();
		http.send(HttpMethod.POST, RequstManagerWraper.getClassBaseStatusUrl(), new OnNetCallBack() {
			@Override
			public void success(String result) {
				mDialog.dismiss();
				JsonObject object = JsonObject.parse(result);
				statusdata = MyClassStatusData.parse(object.getJsonObject("data"));
				if(statusdata==null){
					MToast.toast(activity, "请求失败，请重试~");
				}else{
					// Routing: a joined user with role 2 goes straight to the teacher/assistant
					// class screen. Otherwise teacher status 0 opens the student class screen if
					// joined, or ClassActivity1 with the share info if not. Statuses 1 to 3 open
					// ApplyTeacherActivity with that status, and any other value does nothing. For
					// example, joined with role 1 and an empty status gives 0, which opens
					// StudentClassActivity.
					if(isJoinClass() && Setting.getPreferences().getUserRole()==2){
						TeacherAndAssistantClassActivity.start(activity,null,false);
					}else{
						switch (getTeacherStatus()) {
						case 0:
							if(isJoinClass()){
								StudentClassActivity.start(activity, null);
							}
							else{
								ClassActivity1.start(activity, statusdata.shareInfo);
							}
							break;
						case 1:
							ApplyTeacherActivity.start(activity, 1, statusdata.shareInfo);
							break;
						case 2://匹配失败
							ApplyTeacherActivity.start(activity, 2,statusdata.shareInfo);
							break;
						case 3:
							ApplyTeacherActivity.start(activity, 3,statusdata.shareInfo);
							break;
						default:
							break;
						}
					}
				}
			}
			@Override
			public void fail(int code, String message) {
				mDialog.dismiss();
				MToast.toast(activity, TextUtils.isEmpty(message) ? "网络不给力，请重试~" : message);
			}
		});
	}
	
	private MyClassStatusData statusdata;

	/**
	 * @return 是否已经加入班级
	 */
	private boolean isJoinClass(){
		// Joined only when the field is exactly "1"; a null statusdata or any other value counts
		// as not joined.
		return statusdata != null && TextUtils.equals(statusdata.isJoinClass, "1");
	}
	
	/**
	 * @return 老师申请状态：   0未申请  1审核中  2匹配失败  3匹配成功
	 */
	private int getTeacherStatus(){
		// A null or empty status counts as 0. Any other value is parsed as a decimal integer, so a
		// non-numeric string would throw NumberFormatException inside the success callback.
		return statusdata != null && !TextUtils.isEmpty(statusdata.teacherStatus) ? new Integer(statusdata.teacherStatus) : 0;
	}


	/**
	 * 权限申请打开
	 */
	public void grant() {
		// The same three permissions are checked here and then requested below; a request is made
		// only if at least one is missing, and it asks for all three.
		boolean isAllGranted = checkPermissionAllGranted(new String[]{
				Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.CAMERA,
				Manifest.permission.RECORD_AUDIO
		});
		if (!isAllGranted) {
			ActivityCompat.requestPermissions(
					this,
					new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
							Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO},
					MY_PERMISSION_REQUEST_CODE
			);
		}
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
	    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
	        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	        // Only results for this activity's request code are handled. An empty grantResults
	        // array leaves isAllGranted true, so no dialog is shown in that case.
	        if (requestCode == MY_PERMISSION_REQUEST_CODE) {
	            boolean isAllGranted = true;
	            // 判断是否所有的权限都已经授予了
	            for (int grant : grantResults) {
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
	    	
	    	final CustomDialog dialog = new CustomDialog(HomeActivity.this, R.style.MyDialogStyle);
			dialog.setMessage("应用需要访问 存储、系统相机、录音权限，请到 应用信息 - 权限 中授予");
			dialog.setPositiveButton("确认", new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					// The "package:" URI points the system settings screen at this app's own
					// details page, where the user can grant the permissions by hand.
					intent.setData(Uri.parse("package:" + getPackageName()));
					// The settings screen opens in a new task, is not kept in history and stays
					// out of recents, so returning lands back in the app.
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
     * Shared by the two download callbacks below; each success sets one flag, and the start-screen
     * data is saved only once both are true.
     */
    private boolean isBackGroundImageDownload = false;
    private boolean isImageDownload = false;

    //下載啟動頁圖片
    private void getStartScreen() {

        MyHttpUtils http = new MyHttpUtils();
        http.send(HttpMethod.POST, RequstManagerWraper.get_StartScreenUrl(), new OnNetCallBack() {
            @Override
            public void success(String result) {
                StartScreenListData data = StartScreenListData.parser(JsonObject.parse(result).getJsonObject("data"));
                // An empty or missing list stores a blank StartScreenData with an empty
                // resource_info, which replaces any start screen saved before.
                if (data == null || data.startScreen == null || data.startScreen.size() == 0) {
                    StartScreenData nullData = new StartScreenData();
                    nullData.resource_info = new StartScreenResourceInfoData();
                    Setting.getPreferences().saveStartScreenInfoData(nullData);
                } else {
                    // Only the first entry of the list is used; any others are ignored.
                    final StartScreenData startScreen = data.startScreen.get(0);

                    // Both the background and the foreground URL are needed; if either is empty,
                    // the stored data is blanked the same way and nothing is downloaded.
                    if (TextUtils.isEmpty(startScreen.resource_info.bg_url) || TextUtils.isEmpty(startScreen.resource_info.fg_url)) {
                        StartScreenData nullData = new StartScreenData();
                        nullData.resource_info = new StartScreenResourceInfoData();
                        Setting.getPreferences().saveStartScreenInfoData(nullData);
                        return;
                    } else {
                        MyLog.i("zhl","oldstartScreen = " + Setting.getPreferences().getStartScreenInfoData().toString());
                        MyLog.i("zhl","startScreen = " + startScreen.toString());
                        try {
                            String fgUrl = FileUtil.getFilePath(activity) + "pati/image/" + URLEncoder.encode(startScreen.resource_info.fg_url, "UTF-8");
                            String bgUrl = FileUtil.getFilePath(activity) + "pati/image/" + URLEncoder.encode(startScreen.resource_info.bg_url, "UTF-8");

                            File bgFile = new File(bgUrl);
                            File fgFile = new File(fgUrl);

                            //背景图片和前景图片都存在,就保存数据
                            if (bgFile.exists() && fgFile.exists()) {
                                // When both files are already cached, the entry is saved at once
                                // with no download.
                                Setting.getPreferences().saveStartScreenInfoData(startScreen);
                            }
                            if (!bgFile.exists()) {
                                HttpUtils_2 http = new HttpUtils_2();
                                http.download(startScreen.resource_info.bg_url, bgUrl, new RequestCallBack<File>() {
                                    @Override
                                    public void onSuccess(ResponseInfo<File> responseInfo) {
                                        MyLog.i("zhl", "背景图下载成功");
                                        isImageDownload = true;
                                        // Saves only when the other download has also succeeded in
                                        // this instance, then resets both flags for the next
                                        // round.
                                        if (isImageDownload && isBackGroundImageDownload) {
                                            Setting.getPreferences().saveStartScreenInfoData(startScreen);
                                            isImageDownload = false;
                                            isBackGroundImageDownload = false;
                                        }
                                    }

                                    @Override
                                    public void onFailure(HttpException error, String msg) {
                                        // A failed download clears its flag, so the entry is not
                                        // saved in this round.
                                        isImageDownload = false;
                                    }
                                });

                            }
                            if (!fgFile.exists()) {
                                HttpUtils_2 http = new HttpUtils_2();
                                http.download(startScreen.resource_info.fg_url, fgUrl, new RequestCallBack<File>() {
                                    @Override
                                    public void onSuccess(ResponseInfo<File> responseInfo) {
                                        MyLog.i("zhl", "前景图下载成功");
                                        isBackGroundImageDownload = true;
                                        if (isImageDownload && isBackGroundImageDownload) {
                                            Setting.getPreferences().saveStartScreenInfoData(startScreen);
                                            isImageDownload = false;
                                            isBackGroundImageDownload = false;
                                        }
                                    }

                                    @Override
                                    public void onFailure(HttpException error, String msg) {
                                        isBackGroundImageDownload = false;
                                    }
                                });
                            }

                        } catch (UnsupportedEncodingException e) {
                            // The checked exception is required by URLEncoder.encode, but UTF-8 is
                            // a charset every Java platform must support.
                            e.printStackTrace();
                        }
                    }
                }
            }

            // On a network failure nothing is stored, so the start-screen data saved earlier stays
            // in place.
            @Override
            public void fail(int code, String message) {
            }
        });

    }

}
