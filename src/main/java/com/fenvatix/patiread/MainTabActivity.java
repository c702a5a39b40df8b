/*
 * Hosts the app's main tabbed screen. A tab-bar fragment picks one of five positions, and each
 * position's content fragment is shown in the fl_content container. Tab changes go through
 * showFragment, which creates fragments lazily, and through replaceFrag or initSecondFragment,
 * which add or show the target and hide the fragment last shown, tracked in lastFragment. Tab 1 is
 * driven by the server: getMyClassStatus fetches the class status into statusdata, then
 * initSecondFragment picks a teacher, student, no-class or application-status fragment, and
 * homeReceiver broadcasts swap the same slot directly. On creation it also requests runtime
 * permissions, caches splash-screen images, and for bound users shows an ad dialog at most once a
 * day.
 */
package com.fenvatix.patiread;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.fenvatix.patiread.base.AppManager;
import com.fenvatix.patiread.base.BaseFragment;
import com.fenvatix.patiread.base.MyBaseFragmentActivity;
import com.fenvatix.patiread.base.set.MyappInfo;
import com.fenvatix.patiread.base.set.Setting;
import com.fenvatix.patiread.data.MyClassStatusData;
import com.fenvatix.patiread.data.ShareData;
import com.fenvatix.patiread.data.StartScreenData;
import com.fenvatix.patiread.data.StartScreenListData;
import com.fenvatix.patiread.data.StartScreenResourceInfoData;
import com.fenvatix.patiread.data.adObjectList;
import com.fenvatix.patiread.fragment.ApplyTeacherStatusFragment;
import com.fenvatix.patiread.fragment.MainExploreFragment;
import com.fenvatix.patiread.fragment.MainInClassReadHomeFragment;
import com.fenvatix.patiread.fragment.MainMyFragment;
import com.fenvatix.patiread.fragment.MainOutClassReadHomeFragment;
import com.fenvatix.patiread.fragment.MainStudentClassHomeFragment;
import com.fenvatix.patiread.fragment.MainTabFragment;
import com.fenvatix.patiread.fragment.NoClassFragment;
import com.fenvatix.patiread.fragment.TeacherClassFragment;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.socket.Client;
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper;
import com.fenvatix.patiread.share.SocialShare;
import com.fenvatix.patiread.utils.AppTools;
import com.fenvatix.patiread.utils.CommonUtil;
import com.fenvatix.patiread.utils.FileUtil;
import com.fenvatix.patiread.utils.MToast;
import com.fenvatix.patiread.utils.MyLog;
import com.fenvatix.patiread.utils.ShowMsg;
import com.fenvatix.patiread.view.dialog.StartAdDialog;
import com.gyf.barlibrary.ImmersionBar;
import com.lidroid.xutils.HttpUtils_2;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.socialize.UMShareAPI;
import com.yanzhenjie.permission.AndPermission;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MainTabActivity extends MyBaseFragmentActivity {
    private static final String TAG = "MainTabActivity";
    /**
     * Tab bar fragment, looked up from the layout in initViews; initData, setListeners and
     * showFragment all use it, so it must be set before they run.
     */
    private MainTabFragment mTabFragment;
    /**
     * Content fragments cached per tab so switching back reuses them; lastFragment is whichever
     * content fragment is currently visible, so the next switch can hide it.
     */
    private Fragment firstFragment, thirdFragment, lastFragment;
    /**
     * secondFragment is the tab-1 slot and changes class over time (teacher, student, no-class or
     * application status); it is replaced rather than reused when the wanted class differs.
     */
    private BaseFragment secondFragment, fourthFragment, fifthFragment;
    /**
     * Currently selected tab position, 0 to 4; for tabs 1 and 4 it changes only once the switch
     * actually happens (after the bind check, and for tab 1 after the status response).
     */
    private int mIndex = 0;
    /**
     * Static, so it outlives this activity's instances within the process: only the first onCreate
     * in a process sets MyappInfo.isUpgrade to 1, and later recreations set it to 0.
     */
    public static boolean firstOpen = true;
    /**
     * Runtime permissions requested on every onCreate; the outcome is only logged or reported in a
     * toast.
     */
    private String[] permissionArray = {"android.permission.READ_PHONE_STATE", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};
    private MainTabActivity activity;
    private ImmersionBar immersionBar;
    /**
     * Time of the last back press that showed the exit hint, used by onKeyDown for the
     * double-press exit; starts at 0, so the first press always shows the hint.
     */
    private long exitTime;

    /**
     * Opens the main screen on the given tab with an empty class id.
     */
    public static void show(Context _context, int index) {
        show(_context, index, "");
    }

    public static void show(Context _context, int index, String classid) {
        _context.startActivity(getMyIntent(_context, index, classid));
    }

    /**
     * Builds the launch intent; NEW_TASK allows starting from a non-activity context and CLEAR_TOP
     * brings an existing instance forward by finishing activities above it. The "index" extra is
     * read in initData and "class_id" by initSecondFragment when it first creates the student
     * class fragment.
     */
    public static Intent getMyIntent(Context _context, int index, String classid) {
        Intent intent = new Intent(_context, MainTabActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("index", (index));
        intent.putExtra("class_id", classid);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        AppTools.hiddenKeyBoard(activity);
        // First creation in the process marks MyappInfo.isUpgrade as 1, every later creation as 0.
        if (firstOpen) {
            MyappInfo.isUpgrade = 1;
            firstOpen = false;
        } else {
            MyappInfo.isUpgrade = 0;
        }
        // The layout must be set before initViews, which finds the tab fragment in it.
        setContentView(R.layout.activity_maintab);
        requestPermission(permissionArray);
        // The bar helper must exist before initData, because showFragment restyles the status bar
        // through it.
        immersionBar = ImmersionBar.with(this);
        immersionBar.fullScreen(false)
                .navigationBarEnable(false)
                .navigationBarWithKitkatEnable(false)
                .init();
        // Order matters: initViews sets mTabFragment, which initData and setListeners then use.
        initViews();
        initData();
        setListeners();
        getStartScreen();
        // Registered here and unregistered in onDestroy; its broadcasts swap or refresh fragments
        // created above.
        registerHomeReceiver();
        // The once-a-day ad is only fetched for bound users; login and bind broadcasts call getAd
        // later.
        if (MyappInfo.isBind()) {
            getAd();
        }
    }

    /**
     * Every action added here is handled in homeReceiver; the receiver dispatches on the action
     * string alone.
     */
    private void registerHomeReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.fenvatix.patiread.teacher.Applying");
        filter.addAction("com.fenvatix.patiread.class.noclass");
        filter.addAction("com.fenvatix.patiread.teacher.applypass");
        filter.addAction("com.fenvatix.patiread.teacher.applyrefuse");
        filter.addAction("com.fenvatix.patiread.class.teacher.class");
        filter.addAction("com.fenvatix.patiread.class.student.class");
        filter.addAction("com.fenvatix.patiread.addplan");
        filter.addAction("com.fenvatix.patiread.login");
        filter.addAction("com.fenvatix.patiread.bindnumber");
        filter.addAction("com.fenvatix.patiread.logout");
        filter.addAction("publish_class_feen_success");
        filter.addAction("edit_or_create_class_boardcast");
        filter.addAction("com.fenvatix.patiread.teacher.publish.homework");
        registerReceiver(homeReceiver, filter);
    }

    @Override
    protected void initViews() {
        // Unread badges are refreshed only for bound users; the login and bind broadcasts refresh
        // them again later.
        mTabFragment = (MainTabFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_tab);
        if (MyappInfo.isBind()) {
            mTabFragment.showHideUnread();
        }
    }

    public MainTabFragment getMainTabFragment() {
        return mTabFragment;
    }

    @Override
    protected void initData() {
        // Opens the tab passed in the launch intent, defaulting to 0 when the extra is absent.
        mIndex = getIntent().getIntExtra("index", 0);
        mTabFragment.setViewState(mIndex);
        showFragment(mIndex);
    }

    /**
     * Asks for the given permissions at runtime; no code here waits on the result, so denial only
     * shows a toast and the screen keeps working.
     */
    private void requestPermission(String... permissions) {
        AndPermission.with(this)
                .runtime()
                .permission(permissions)
                .onGranted(permissions1 -> {
                    MyLog.d(TAG, "request permission success");
                })
                .onDenied(permissions1 -> ShowMsg.show(activity, "权限获取失败，部分功能将无法正常使用！"))
                .start();
    }

    protected void setListeners() {
        // Tapping the tab that is already selected does nothing; any other tap goes through
        // showFragment.
        mTabFragment.setOnItemClickListener(position -> {
            if (mIndex == position) {
                return;
            }
            showFragment(position);
        });
    }

    /**
     * Switches content by tab position. Tabs 0, 2 and 3 switch at once; 1 and 4 first require
     * MyappInfo.checkBind to pass. Tab 1 does not switch here: getMyClassStatus switches after its
     * response arrives. Each branch also restyles the status bar: transparent with dark icons on 0
     * and 2, white on 1 and 3, blue_3 with light icons on 4. A position outside 0 to 4 does
     * nothing.
     */
    private void showFragment(int index) {
        switch (index) {
            case 0:
                mIndex = index;
                if (firstFragment == null) {
                    firstFragment = MainOutClassReadHomeFragment.getInstance();
                }
                replaceFrag(firstFragment);
                mTabFragment.setViewState(index);
                immersionBar.fitsSystemWindows(true)
                        .statusBarColor(R.color.transparent)
                        .statusBarDarkFont(true)
                        .init();
                break;
            case 1:
                // mIndex and the tab highlight are left unchanged here; getMyClassStatus updates
                // them only after a valid response.
                if (MyappInfo.checkBind(activity)) {
                    getMyClassStatus(index);
                    immersionBar
                            .fitsSystemWindows(true)

                            .statusBarColor(R.color.white)
                            .statusBarDarkFont(true)
                            .init();
                }
                break;
            case 2:
                mIndex = index;
                if (thirdFragment == null) {
                    thirdFragment = MainInClassReadHomeFragment.getInstance();
                }

                replaceFrag(thirdFragment);
                mTabFragment.setViewState(index);
                immersionBar.fitsSystemWindows(true)
                        .statusBarColor(R.color.transparent)
                        .statusBarDarkFont(true)
                        .init();
                break;
            case 3:
                mIndex = index;
                if (fourthFragment == null) {
                    fourthFragment = MainExploreFragment.getInstance();
                }
                replaceFrag(fourthFragment);
                mTabFragment.setViewState(index);
                immersionBar.fitsSystemWindows(true)
                        .statusBarColor(R.color.white)
                        .statusBarDarkFont(true)
                        .init();
                break;
            case 4:
                if (MyappInfo.checkBind(activity)) {
                    mIndex = index;
                    if (fifthFragment == null) {
                        fifthFragment = new MainMyFragment();
                    }
                    replaceFrag(fifthFragment);
                    mTabFragment.setViewState(index);
                    immersionBar.fitsSystemWindows(true)
                            .statusBarColor(R.color.blue_3)
                            .statusBarDarkFont(false)
                            .init();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Adds the fragment on first use and shows it afterwards, then hides the previously visible
     * one. commitNow applies the transaction at once, so isAdded is already accurate on the next
     * switch. A null argument does nothing.
     */
    private void replaceFrag(Fragment fragment) {
        if (fragment != null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            if (!fragment.isAdded()) {
                fragmentTransaction.add(R.id.fl_content, fragment);
            } else {
                fragmentTransaction.show(fragment);
            }

            // The identity check keeps a fragment from being hidden in the same transaction that
            // shows it.
            if (lastFragment != null && lastFragment != fragment && lastFragment.isAdded()) {
                fragmentTransaction.hide(lastFragment);
            }
            fragmentTransaction.commitNow();
            // Recorded only after the commit, so it always names the fragment now on screen.
            lastFragment = fragment;
        }
    }

    /**
     * 获取班级状态
     */
    private void getMyClassStatus(int i) {
        // Fetches the class status and then builds tab 1. The tab is disabled and a non-cancelable
        // dialog is shown so the request cannot be fired twice; both success and fail undo this
        // before doing anything else.
        mTabFragment.getTabView(1).setEnabled(false);
        mDialog.setCancelable(false);
        mDialog.show();
        new MyHttpUtils().send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.getClassBaseStatusUrl(),
                new MyHttpUtils.OnNetCallBack() {
                    @Override
                    public void success(String msg) {
                        mDialog.cancel();
                        mDialog.setCancelable(true);
                        mTabFragment.getTabView(1).setEnabled(true);
                        // A response without a data object, or one MyClassStatusData cannot parse,
                        // shows a toast and leaves the current tab selected.
                        JsonObject response = JsonObject.parse(msg).getJsonObject("data");
                        if (response == null) {
                            MToast.toast(activity, "网络不给力，请您稍后重试~");
                            return;
                        }
                        statusdata = MyClassStatusData.parse(response);
                        if (statusdata == null) {
                            MToast.toast(activity, "网络不给力，请您稍后重试~");
                            return;
                        }
                        // The tab switch is committed only after valid status is stored, because
                        // initSecondFragment reads statusdata to choose the fragment.
                        mIndex = i;
                        initSecondFragment();
                        mTabFragment.setViewState(1);
                    }

                    @Override
                    public void fail(int code, String msg) {
                        mDialog.cancel();
                        mDialog.setCancelable(true);
                        mTabFragment.getTabView(1).setEnabled(true);
                        // The server's message is shown when it is non-empty; otherwise a generic
                        // network toast is shown.
                        MToast.toast(activity, TextUtils.isEmpty(msg) ? "网络不给力，请您稍后重试~" : msg);
                    }
                });
    }

    /**
     * Last class status from the server; isJoinClass, getTeacherStatus and the shareInfo passed to
     * new fragments all read it.
     */
    private MyClassStatusData statusdata;

    /**
     * Chooses the tab-1 fragment from statusdata: a joined user with role 2 gets
     * TeacherClassFragment; otherwise teacher status 0 gives the student home if joined or
     * NoClassFragment if not, and statuses 1, 2 and 3 give ApplyTeacherStatusFragment as pass,
     * applying or reject. Example: status "2" while a NoClassFragment is in the slot removes it
     * and adds a TEACHER_APPLYING fragment. Several branches dereference statusdata, so it must
     * already be set.
     */
    public void initSecondFragment() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        // Role 2 takes priority over the teacher status only when the user has joined a class.
        if (isJoinClass() && Setting.getPreferences().getUserRole() == 2) {
            if (secondFragment == null) {
                secondFragment = TeacherClassFragment.getInstance(activity, null, false);
                fragmentTransaction.add(R.id.fl_content, secondFragment);
            } else {
                if (secondFragment instanceof TeacherClassFragment) {
                    if (!secondFragment.isAdded()) {
                        fragmentTransaction.add(R.id.fl_content, secondFragment);
                    } else {
                        fragmentTransaction.show(secondFragment);
                    }
                } else {
                    if (secondFragment.isAdded()) {
                        fragmentTransaction.remove(secondFragment);
                    }
                    secondFragment = TeacherClassFragment.getInstance(activity, null, false);
                    fragmentTransaction.add(R.id.fl_content, secondFragment);
                }
            }
        } else {
            switch (getTeacherStatus()) {
                case 0:
                    if (isJoinClass()) {
                        if (secondFragment == null) {
                            // Only this first creation uses the launching intent's class_id; the
                            // replacement further down passes null.
                            secondFragment = MainStudentClassHomeFragment.getInstance(activity, getIntent().getStringExtra("class_id"));
                            fragmentTransaction.add(R.id.fl_content, secondFragment);
                        } else {
                            // A reused student home is shown and then refreshed every time the tab
                            // is opened.
                            if (secondFragment instanceof MainStudentClassHomeFragment) {
                                if (!secondFragment.isAdded()) {
                                    fragmentTransaction.add(R.id.fl_content, secondFragment);
                                } else {
                                    fragmentTransaction.show(secondFragment);
                                }
                                ((MainStudentClassHomeFragment) secondFragment).refresh();
                            } else {
                                if (secondFragment.isAdded()) {
                                    fragmentTransaction.remove(secondFragment);
                                }
                                secondFragment = MainStudentClassHomeFragment.getInstance(activity, null);
                                fragmentTransaction.add(R.id.fl_content, secondFragment);
                            }
                        }
                    } else {
                        if (secondFragment == null) {
                            secondFragment = NoClassFragment.getInstance(activity, statusdata.shareInfo);
                            fragmentTransaction.add(R.id.fl_content, secondFragment);
                        } else {
                            if (secondFragment instanceof NoClassFragment) {
                                if (!secondFragment.isAdded()) {
                                    fragmentTransaction.add(R.id.fl_content, secondFragment);
                                } else {
                                    fragmentTransaction.show(secondFragment);
                                }
                            } else {
                                if (secondFragment.isAdded()) {
                                    fragmentTransaction.remove(secondFragment);
                                }
                                secondFragment = NoClassFragment.getInstance(activity, statusdata.shareInfo);
                                fragmentTransaction.add(R.id.fl_content, secondFragment);
                            }
                        }
                    }
                    break;
                case 1:
                    // Each application-status branch has the same shape: create if empty, reuse
                    // and refresh if the class matches, otherwise replace.
                    if (secondFragment == null) {
                        secondFragment = ApplyTeacherStatusFragment.getInstance(activity, ApplyTeacherStatusFragment.TEACHER_APPLYPASS, statusdata.shareInfo);
                        fragmentTransaction.add(R.id.fl_content, secondFragment);
                    } else {
                        if (secondFragment instanceof ApplyTeacherStatusFragment) {
                            if (!secondFragment.isAdded()) {
                                fragmentTransaction.add(R.id.fl_content, secondFragment);
                            } else {
                                fragmentTransaction.show(secondFragment);
                            }
                            // refreshData runs only when the fragment shows a different status,
                            // e.g. a fragment at 2 told status 1 reloads as 1, while one already
                            // at 1 is just shown.
                            if (((ApplyTeacherStatusFragment) secondFragment).getStatus() != 1) {
                                ((ApplyTeacherStatusFragment) secondFragment).refreshData(1);
                            }
                        } else {
                            if (secondFragment.isAdded()) {
                                fragmentTransaction.remove(secondFragment);
                            }
                            secondFragment = ApplyTeacherStatusFragment.getInstance(activity, ApplyTeacherStatusFragment.TEACHER_APPLYPASS, statusdata.shareInfo);
                            fragmentTransaction.add(R.id.fl_content, secondFragment);
                        }
                    }
                    break;
                case 2:
                    if (secondFragment == null) {
                        secondFragment = ApplyTeacherStatusFragment.getInstance(activity, ApplyTeacherStatusFragment.TEACHER_APPLYING, statusdata.shareInfo);
                        fragmentTransaction.add(R.id.fl_content, secondFragment);
                    } else {
                        if (secondFragment instanceof ApplyTeacherStatusFragment) {
                            if (!secondFragment.isAdded()) {
                                fragmentTransaction.add(R.id.fl_content, secondFragment);
                            } else {
                                fragmentTransaction.show(secondFragment);
                            }
                            if (((ApplyTeacherStatusFragment) secondFragment).getStatus() != 2) {
                                ((ApplyTeacherStatusFragment) secondFragment).refreshData(2);
                            }
                        } else {
                            if (secondFragment.isAdded()) {
                                fragmentTransaction.remove(secondFragment);
                            }
                            secondFragment = ApplyTeacherStatusFragment.getInstance(activity, ApplyTeacherStatusFragment.TEACHER_APPLYING, statusdata.shareInfo);
                            fragmentTransaction.add(R.id.fl_content, secondFragment);
                        }
                    }
                    break;
                case 3:
                    if (secondFragment == null) {
                        secondFragment = ApplyTeacherStatusFragment.getInstance(activity, ApplyTeacherStatusFragment.TEACHER_APPLYREJECT, statusdata.shareInfo);
                        fragmentTransaction.add(R.id.fl_content, secondFragment);
                    } else {
                        if (secondFragment instanceof ApplyTeacherStatusFragment) {
                            if (!secondFragment.isAdded()) {
                                fragmentTransaction.add(R.id.fl_content, secondFragment);
                            } else {
                                fragmentTransaction.show(secondFragment);
                            }
                            if (((ApplyTeacherStatusFragment) secondFragment).getStatus() != 3) {
                                ((ApplyTeacherStatusFragment) secondFragment).refreshData(3);
                            }
                        } else {
                            secondFragment = ApplyTeacherStatusFragment.getInstance(activity, ApplyTeacherStatusFragment.TEACHER_APPLYREJECT, statusdata.shareInfo);
                            fragmentTransaction.add(R.id.fl_content, secondFragment);
                        }
                    }
                    break;
            }
        }

        // Hides the previous tab's fragment unless it is the one just chosen.
        if (lastFragment != null && lastFragment != secondFragment && lastFragment.isAdded()) {
            fragmentTransaction.hide(lastFragment);
        }
        // Unlike replaceFrag, this uses commit, so the transaction runs later on the main thread;
        // lastFragment is updated straight away regardless.
        fragmentTransaction.commit();
        lastFragment = secondFragment;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Double-press exit: a press more than 2000 ms after the last hint shows the hint again
        // and restarts the window. Example: hint at 10000 ms, next press at 11500 ms gives 1500,
        // which is within the window, so the app exits.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (System.currentTimeMillis() - exitTime > 2000) {
                MToast.toast(getApplicationContext(), "再按一次退出程序");
                exitTime = System.currentTimeMillis();
            } else {
                // The exit clears the FileUtil downloads list, shuts down the socket Client,
                // finishes every tracked activity and then ends the process.
                FileUtil.downloads.clear();
                Client.getInstance().exit();
                AppManager.getAppManager().finishAllActivity();
                System.exit(0);
            }
            // Consuming the back key keeps the default handling from finishing only this activity.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the selected tab so onRestoreInstanceState can reselect it.
        outState.putInt("index", mIndex);
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Reselects the saved tab through showFragment, so restoring tab 1 sends a new
        // class-status request and tab 4 repeats the bind check.
        mIndex = savedInstanceState.getInt("index");
        mTabFragment.setViewState(mIndex);
        showFragment(mIndex);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to UMShareAPI so share flows started from this activity receive their
        // callbacks.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Opens the share panel with the title, text, image and link from the server's share data;
     * null data shows a toast instead.
     */
    public void share(ShareData shareDataResponse) {
        if (shareDataResponse == null) {
            MToast.toast(activity, "暂无分享信息");
            return;
        }
        new SocialShare(activity).show(shareDataResponse.title, shareDataResponse.content,
                shareDataResponse.image_url, shareDataResponse.click_url);
    }


    private boolean isJoinClass() {
        // True only when statusdata exists and its isJoinClass is exactly "1".
        return statusdata != null && TextUtils.equals(statusdata.isJoinClass, "1");
    }

    private int getTeacherStatus() {
        // Missing status or an empty teacherStatus count as 0, so the student or no-class branch
        // is chosen.
        if (statusdata == null || TextUtils.isEmpty(statusdata.teacherStatus)) {
            return 0;
        }
        // Integer.valueOf throws NumberFormatException if the text is not a number.
        return Integer.valueOf(statusdata.teacherStatus);
    }

    /**
     * 获取开机屏数据
     */
    private void getStartScreen() {
        // Fetches splash-screen settings and caches their images for later launches. With no
        // entries or a missing image URL, an empty StartScreenData with an empty resource_info is
        // saved, replacing any stored splash. Only the first entry is used. A failed request
        // changes nothing.
        new MyHttpUtils().send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.get_StartScreenUrl(),
                new MyHttpUtils.OnNetCallBack() {
                    @Override
                    public void success(String msg) {

                        JsonObject response = JsonObject.parse(msg).getJsonObject("data");
                        final StartScreenListData startdata = StartScreenListData.parser(response);
                        if (startdata == null || startdata.startScreen == null || startdata.startScreen.size() == 0) {
                            StartScreenData startScreenData = new StartScreenData();
                            startScreenData.resource_info = new StartScreenResourceInfoData();
                            Setting.getPreferences().saveStartScreenInfoData(startScreenData);
                            return;
                        }
                        // Only the first splash entry is used; any others are ignored.
                        final StartScreenData startScreen = startdata.startScreen.get(0);

                        if (TextUtils.isEmpty(startScreen.resource_info.bg_url) || TextUtils.isEmpty(startScreen.resource_info.fg_url)) {
                            StartScreenData startScreenData = new StartScreenData();
                            startScreenData.resource_info = new StartScreenResourceInfoData();
                            Setting.getPreferences().saveStartScreenInfoData(startScreenData);
                            return;
                        }
                        MyLog.i("zhl", "oldstartScreen = " + Setting.getPreferences().getStartScreenInfoData().toString());
                        MyLog.i("zhl", "startScreen = " + startScreen.toString());
                        try {
                            // Each image is stored under the app file path plus "pati/image/",
                            // named by its URL-encoded URL, so the same URL always maps to the
                            // same file and a cached copy is reused.
                            String imgPath = FileUtil.getFilePath(activity) + "pati/image/"
                                    + URLEncoder.encode(startScreen.resource_info.fg_url, "UTF-8");
                            String bgPath = FileUtil.getFilePath(activity) + "pati/image/"
                                    + URLEncoder.encode(startScreen.resource_info.bg_url, "UTF-8");
                            File bgImage = new File(bgPath);
                            File image = new File(imgPath);
                            // When both images are already on disk, the entry is saved immediately
                            // and nothing is downloaded.
                            if (bgImage.exists() && image.exists()) {
                                Setting.getPreferences().saveStartScreenInfoData(startScreen);
                            }

                            // Each missing image is downloaded separately; a download's onSuccess
                            // sets its own flag, and the entry is saved only when both flags are
                            // true, after which both are reset.
                            if (!bgImage.exists()) {
                                new HttpUtils_2().download(startScreen.resource_info.bg_url, bgPath, new RequestCallBack<File>() {
                                    @Override
                                    public void onSuccess(ResponseInfo<File> responseInfo) {
                                        MyLog.i("zhl", "背景图下载成功");
                                        isImageDownload = true;
                                        if (isImageDownload && isBackGroundImageDownload) {
                                            Setting.getPreferences().saveStartScreenInfoData(startScreen);
                                            isImageDownload = false;
                                            isBackGroundImageDownload = false;
                                        }
                                    }

                                    @Override
                                    public void onFailure(HttpException e, String s) {
                                        isImageDownload = false;
                                    }
                                });
                            }
                            if (!image.exists()) {
                                new HttpUtils_2().download(startScreen.resource_info.fg_url, imgPath, new RequestCallBack<File>() {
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
                                    public void onFailure(HttpException e, String s) {
                                        isBackGroundImageDownload = false;
                                    }
                                });
                            }
                        } catch (UnsupportedEncodingException e) {
                            // UTF-8 is a charset every Java platform must support, so this catch
                            // exists only because encode declares the checked exception.
                            e.printStackTrace();
                        }
                    }

                    // A failed splash request leaves the stored splash data as it was.
                    @Override
                    public void fail(int code, String msg) {
                    }
                });
    }

    /**
     * Completion flags shared by the two image download callbacks in getStartScreen; both are
     * reset to false after the entry is saved.
     */
    private boolean isImageDownload = false;
    private boolean isBackGroundImageDownload = false;

    /**
     * Held so getAd can skip a second request while an ad dialog is still on screen.
     */
    private StartAdDialog startAdDialog;

    /**
     * 获取首页广告数据
     */
    private void getAd() {
        // Shows the home ad at most once a day. Skipped while an ad dialog is open, or when the
        // stored date is today or later; the date is saved only after a dialog is shown, so an
        // empty or failed response lets the next call try again.
        if (startAdDialog != null && startAdDialog.isShowing()) {
            return;
        }
        Date date = new Date();
        // Fixed-width year-month-day strings sort lexically in calendar order, so compareTo can
        // compare them as dates.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String mDateTime = df.format(date);
        MyLog.i("zhl", "格式化后的日期：" + mDateTime);
        if (!TextUtils.isEmpty(Setting.getPreferences().getHomeAdDate())) {
            // A result of 0 means the ad was already shown today; a negative result means the
            // stored date is later than the device clock, which also skips.
            int result = mDateTime.compareTo(Setting.getPreferences().getHomeAdDate());
            if (result <= 0) { //当天已显示过则不再显示
                return;
            }
        }
        new MyHttpUtils().send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.get_AdvertisementUrl(),
                new MyHttpUtils.OnNetCallBack() {
                    @Override
                    public void success(String msg) {
                        // An empty body, or one without data.recommends, shows nothing and leaves
                        // the stored date unchanged.
                        if (TextUtils.isEmpty(msg)) {
                            return;
                        }
                        JsonObject response = JsonObject.parse(msg);
                        if (response != null && response.getJsonObject("data") != null
                                && response.getJsonObject("data").getJsonObject("recommends") != null) {
                            adObjectList adList = adObjectList.parserAD(response.getJsonObject("data").getJsonObject("recommends"));
                            // An empty ad list shows nothing and does not use up today's ad.
                            if (adList == null || adList.contentList == null || adList.contentList.size() == 0) return;
                            // The date is stored right after showing, which blocks further ads
                            // until the date string moves past it.
                            startAdDialog = new StartAdDialog(activity, R.style.MyDialogStyle, adList);
                            startAdDialog.show();
                            //保存上次显示时间
                            Setting.getPreferences().setHomeAdDate(mDateTime);
                        }
                    }

                    @Override
                    public void fail(int code, String msg) {

                    }
                });
    }

    public void showSelectText() {
        // With no last-read id, the textbook chooser opens directly; otherwise a dialog asks
        // whether to resume the last reading or pick a new text.
        if (TextUtils.isEmpty(Setting.getPreferences().getLastReadId())) {
            ChooseTextbookActivity.showPage(activity);
        } else {
            // The dialog is shown before its window content is replaced, because an AlertDialog
            // installs its own content when first shown and would overwrite an earlier
            // setContentView.
            Dialog dialog = new AlertDialog.Builder(activity).create();
            dialog.show();
            if (dialog.getWindow() == null) {
                return;
            }
            dialog.getWindow().setContentView(R.layout.new_common_dialog_layout);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            // Width is four fifths of the display width, e.g. 1080 px gives 864 px.
            params.width = dialog.getWindow().getWindowManager().getDefaultDisplay().getWidth() * 4 / 5;
            dialog.getWindow().setAttributes(params);
            TextView content = dialog.getWindow().findViewById(R.id.content_textview);
            content.setText("是否打开您最近朗读的内容？");
            Button ok = (Button) dialog.getWindow().findViewById(R.id.ok_button);
            ok.setText("好的");
            // Resumes reading with the stored last-read id, then closes the dialog.
            ok.setOnClickListener(v -> {
                ReadingActivity.start(activity, Setting.getPreferences().getLastReadId());
                dialog.dismiss();
            });
            // Cancel opens the textbook chooser; the close button below only dismisses.
            Button cancel = dialog.getWindow().findViewById(R.id.cancel_button);
            cancel.setText("选新课文");
            cancel.setOnClickListener(view -> {
                ChooseTextbookActivity.showPage(activity);
                dialog.dismiss();
            });// 关闭alertDialog
            Button closebtn = (Button) dialog.getWindow().findViewById(R.id.close_button);
            closebtn.setOnClickListener(v -> dialog.dismiss());
        }
    }

    /**
     * Handles the actions registered in registerHomeReceiver. The first group only refreshes
     * existing fragments and returns early; the rest swap the tab-1 fragment in one transaction,
     * using the same create, reuse or replace pattern as initSecondFragment but with the share
     * data or class id carried in the broadcast.
     */
    private BroadcastReceiver homeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            MyLog.d(TAG, "action = " + intent.getAction());
            // After a class is edited or created, a teacher fragment reloads with an empty class
            // id, and an application-status fragment triggers the teacher-and-assistant broadcast
            // instead.
            if (TextUtils.equals(intent.getAction(), "edit_or_create_class_boardcast")) {
                if (secondFragment != null) {
                    if (secondFragment instanceof TeacherClassFragment) {
                        ((TeacherClassFragment) secondFragment).refreshClass("");
                    } else if (secondFragment instanceof ApplyTeacherStatusFragment) {
                        CommonUtil.sendOpenTeacherAndAssistantBoardcast(activity, "", false);
                    }
                }
                return;
            } else if (TextUtils.equals(intent.getAction(), "com.fenvatix.patiread.login")) {
                if (fourthFragment != null) {
                    ((MainExploreFragment) fourthFragment).requestData();
                }
                mTabFragment.showHideUnread();
                if (MyappInfo.isBind()) {
                    getAd(); //登录成功后获取广告
                }
                return;
            } else if (TextUtils.equals(intent.getAction(), "com.fenvatix.patiread.bindnumber")) {
                if (fourthFragment != null) {
                    ((MainExploreFragment) fourthFragment).requestData();
                }
                mTabFragment.showHideUnread();
                getAd(); //绑定成功后获取广告
                return;
            } else if (TextUtils.equals(intent.getAction(), "com.fenvatix.patiread.addplan")) {
                if (fifthFragment != null) {
                }
                return;
            } else if (TextUtils.equals(intent.getAction(), "com.fenvatix.patiread.teacher.publish.homework")) {
                if (secondFragment != null && secondFragment instanceof MainStudentClassHomeFragment) {
                    ((MainStudentClassHomeFragment) secondFragment).refresh();
                }
                return;
            }
            // Every action that reaches this point swaps the tab-1 slot within this single
            // transaction.
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            if (TextUtils.equals(intent.getAction(), "com.fenvatix.patiread.teacher.Applying")) {
                // getSerializableExtra returns null when the extra is absent, in which case the
                // fragment is built with null share data.
                ShareData shareData = (ShareData) intent.getSerializableExtra("shareData");
                if (secondFragment == null) {
                    secondFragment = ApplyTeacherStatusFragment.getInstance(activity, ApplyTeacherStatusFragment.TEACHER_APPLYING, shareData);
                    fragmentTransaction.add(R.id.fl_content, secondFragment);
                } else {
                    if (secondFragment instanceof ApplyTeacherStatusFragment) {
                        if (!secondFragment.isAdded()) {
                            fragmentTransaction.add(R.id.fl_content, secondFragment);
                        } else {
                            fragmentTransaction.show(secondFragment);
                        }
                        if (((ApplyTeacherStatusFragment) secondFragment).getStatus() != 2) {
                            ((ApplyTeacherStatusFragment) secondFragment).refreshData(2);
                        }
                    } else {
                        if (secondFragment.isAdded()) {
                            fragmentTransaction.remove(secondFragment);
                        }
                        secondFragment = ApplyTeacherStatusFragment.getInstance(activity, ApplyTeacherStatusFragment.TEACHER_APPLYING, shareData);
                        fragmentTransaction.add(R.id.fl_content, secondFragment);
                    }
                }
            } else if (TextUtils.equals(intent.getAction(), "com.fenvatix.patiread.teacher.applypass")) {
                ShareData shareData = (ShareData) intent.getSerializableExtra("shareData");
                if (secondFragment == null) {
                    secondFragment = ApplyTeacherStatusFragment.getInstance(activity, ApplyTeacherStatusFragment.TEACHER_APPLYPASS, shareData);
                    fragmentTransaction.add(R.id.fl_content, secondFragment);
                } else {
                    if (secondFragment instanceof ApplyTeacherStatusFragment) {
                        if (!secondFragment.isAdded()) {
                            fragmentTransaction.add(R.id.fl_content, secondFragment);
                        } else {
                            fragmentTransaction.show(secondFragment);
                        }
                        if (((ApplyTeacherStatusFragment) secondFragment).getStatus() != 1) {
                            ((ApplyTeacherStatusFragment) secondFragment).refreshData(1);
                        }
                    } else {
                        if (secondFragment.isAdded()) {
                            fragmentTransaction.remove(secondFragment);
                        }
                        secondFragment = ApplyTeacherStatusFragment.getInstance(activity, ApplyTeacherStatusFragment.TEACHER_APPLYPASS, shareData);
                        fragmentTransaction.add(R.id.fl_content, secondFragment);
                    }
                }
            } else if (TextUtils.equals(intent.getAction(), "com.fenvatix.patiread.teacher.applyrefuse")) {
                ShareData shareData = (ShareData) intent.getSerializableExtra("shareData");
                if (secondFragment == null) {
                    secondFragment = ApplyTeacherStatusFragment.getInstance(activity, ApplyTeacherStatusFragment.TEACHER_APPLYREJECT, shareData);
                    fragmentTransaction.add(R.id.fl_content, secondFragment);
                } else {
                    if (secondFragment instanceof ApplyTeacherStatusFragment) {
                        if (!secondFragment.isAdded()) {
                            fragmentTransaction.add(R.id.fl_content, secondFragment);
                        } else {
                            fragmentTransaction.show(secondFragment);
                        }
                        if (((ApplyTeacherStatusFragment) secondFragment).getStatus() != 3) {
                            ((ApplyTeacherStatusFragment) secondFragment).refreshData(3);
                        }
                    } else {
                        secondFragment = ApplyTeacherStatusFragment.getInstance(activity, ApplyTeacherStatusFragment.TEACHER_APPLYREJECT, shareData);
                        fragmentTransaction.add(R.id.fl_content, secondFragment);
                    }
                }
            } else if (TextUtils.equals(intent.getAction(), "com.fenvatix.patiread.class.noclass")) {
                ShareData shareData = (ShareData) intent.getSerializableExtra("shareData");
                if (secondFragment == null) {
                    secondFragment = NoClassFragment.getInstance(activity, shareData);
                    fragmentTransaction.add(R.id.fl_content, secondFragment);
                } else {
                    if (secondFragment instanceof NoClassFragment) {
                        if (!secondFragment.isAdded()) {
                            fragmentTransaction.add(R.id.fl_content, secondFragment);
                        } else {
                            fragmentTransaction.show(secondFragment);
                        }
                    } else {
                        if (secondFragment.isAdded()) {
                            fragmentTransaction.remove(secondFragment);
                        }
                        secondFragment = NoClassFragment.getInstance(activity, shareData);
                        fragmentTransaction.add(R.id.fl_content, secondFragment);
                    }
                }
                // Only the no-class action also selects tab 1, in both mIndex and the tab bar; the
                // other swaps leave the selected tab alone.
                mIndex = 1;
                mTabFragment.setViewState(mIndex);
            } else if (TextUtils.equals(intent.getAction(), "com.fenvatix.patiread.class.teacher.class")) {
                // isAssistant defaults to false; a reused teacher fragment is shown and reloaded
                // for the new class id.
                String classId = intent.getStringExtra("class_id");
                boolean isAssistant = intent.getBooleanExtra("isAssistant", false);
                if (secondFragment == null) {
                    secondFragment = TeacherClassFragment.getInstance(activity, classId, isAssistant);
                    fragmentTransaction.add(R.id.fl_content, secondFragment);
                } else {
                    if (secondFragment instanceof TeacherClassFragment) {
                        if (!secondFragment.isAdded()) {
                            fragmentTransaction.add(R.id.fl_content, secondFragment);
                        } else {
                            fragmentTransaction.show(secondFragment);
                        }
                        ((TeacherClassFragment) secondFragment).refreshClass(classId);
                    } else {
                        if (secondFragment.isAdded()) {
                            fragmentTransaction.remove(secondFragment);
                        }
                        secondFragment = TeacherClassFragment.getInstance(activity, classId, isAssistant);
                        fragmentTransaction.add(R.id.fl_content, secondFragment);
                    }
                }
            } else if (TextUtils.equals(intent.getAction(), "com.fenvatix.patiread.class.student.class")) {
                // A reused student home is shown without refreshing, so a different class id in
                // this broadcast is not applied to it.
                String classId = intent.getStringExtra("class_id");
                if (secondFragment == null) {
                    secondFragment = MainStudentClassHomeFragment.getInstance(activity, classId);
                    fragmentTransaction.add(R.id.fl_content, secondFragment);
                } else {
                    if (secondFragment instanceof MainStudentClassHomeFragment) {
                        if (!secondFragment.isAdded()) {
                            fragmentTransaction.add(R.id.fl_content, secondFragment);
                        } else {
                            fragmentTransaction.show(secondFragment);
                        }
                    } else {
                        if (secondFragment.isAdded()) {
                            fragmentTransaction.remove(secondFragment);
                        }
                        secondFragment = MainStudentClassHomeFragment.getInstance(activity, classId);
                        fragmentTransaction.add(R.id.fl_content, secondFragment);
                    }
                }
            }
            // Hides the previously visible fragment unless it is the one now in the slot.
            if (lastFragment != null && lastFragment != secondFragment && lastFragment.isAdded()) {
                fragmentTransaction.hide(lastFragment);
            }
            // Broadcasts can arrive after onSaveInstanceState, where a plain commit would throw
            // IllegalStateException, so state loss is allowed here.
            fragmentTransaction.commitAllowingStateLoss();
            lastFragment = secondFragment;
        }
    };

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, pairing the registration in onCreate; the immersion
        // bar is released afterwards.
        unregisterReceiver(homeReceiver);
        super.onDestroy();
        if (immersionBar != null) {
            immersionBar.destroy();
        }
    }
}
