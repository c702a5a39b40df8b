/*
 * Settings screen that wires each row to a page, an external app or an action. The rows cover
 * changing the password, feedback, the mailing address, the agreement and about pages, and the
 * app-store rating. It also shows the app version and the size of the app directory, which can be
 * cleared, and handles logout. The class id, class name and teacher nick arrive as intent extras.
 * The class id decides whether the exit-class row is shown. Leaving a class goes from a
 * confirmation dialog to a POST, and on success the row is hidden and a no-class broadcast is
 * sent.
 */
package com.fenvatix.patiread;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvatix.patiread.base.AppManager;
import com.fenvatix.patiread.base.MyBaseFragmentActivity;
import com.fenvatix.patiread.base.set.MyappInfo;
import com.fenvatix.patiread.h5.H5Activity;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.socket.Client;
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper;
import com.fenvatix.patiread.utils.CommonUtil;
import com.fenvatix.patiread.utils.FileUtil;
import com.fenvatix.patiread.utils.MToast;
import com.fenvatix.patiread.utils.MyLog;
import com.fenvatix.patiread.view.dialog.CustomDialog;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.text.DecimalFormat;
import java.text.MessageFormat;

/**
 * 个人--设置
 */
public class UserSettingActivity extends MyBaseFragmentActivity{

    /**
     * Holds this activity so that lambdas and network callbacks can pass it as a Context.
     */
    private UserSettingActivity activity;

    private ImageView backView;  //返回键
    private TextView changePasswordView;  //修改密码
    private TextView feedbackView;   //意见反馈
    private RelativeLayout clearCacheLayout;  //清除缓存
    private TextView cacheNumberView;
    private TextView addressView;  //邮寄地址
    private TextView userAgreementView;  //用户协议
    private TextView aboutView;  //关于
    private TextView scoreView;  //想给个好评
    private TextView exit_class_view; // 退出班级
    private TextView versionNumberView;  //版本号
    private TextView exitLoginView;  //退出登录

    /**
     * Filled from intent extras in onCreate; any of them can be null when the caller passed null.
     */
    private String teacher_nick;
    private String class_name;
    private String class_id;

    public static void start(Context mContext,String class_id,String class_name,String teacher_nick){
        Intent intent = new Intent(mContext,UserSettingActivity.class);
        intent.putExtra("class_id", class_id);
        intent.putExtra("class_name",class_name);
        intent.putExtra("teacher_nick",teacher_nick);
        mContext.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extras are read before initViews, because initViews uses class_id to decide whether
        // the exit-class row is visible.
        activity = this;
        Intent intent = getIntent();
        teacher_nick = intent.getStringExtra("teacher_nick");
        class_name = intent.getStringExtra("class_name");
        class_id = intent.getStringExtra("class_id");

        setMyContentView(mInflater.inflate(R.layout.activity_user_setting, getContentGroup(), false));
        initViews();
        initData();
        initEvent();
    }

    @Override
    protected void initViews() {
        hideTitle();

        backView = (ImageView) findViewById(R.id.us_back_view);
        changePasswordView = (TextView) findViewById(R.id.us_change_password_view);
        feedbackView = (TextView) findViewById(R.id.us_feedback_view);
        clearCacheLayout = (RelativeLayout) findViewById(R.id.us_clear_cache_layout);
        cacheNumberView = (TextView) findViewById(R.id.us_cache_number_view);
        addressView = (TextView) findViewById(R.id.us_address_view);
        userAgreementView = (TextView) findViewById(R.id.us_agreement_view);
        aboutView = (TextView) findViewById(R.id.us_about_view);
        scoreView = (TextView) findViewById(R.id.us_score_view);
        versionNumberView = (TextView) findViewById(R.id.us_version_number_view);
        exitLoginView = (TextView) findViewById(R.id.us_exit_login_view);
        exit_class_view = (TextView) findViewById(R.id.exit_class_view);

        // A null or empty class_id hides the exit-class row.
        if (TextUtils.isEmpty(class_id)){
            exit_class_view.setVisibility(View.GONE);
        }else {
            exit_class_view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initData() {
        PackageInfo pi = null;
        try {
            MyLog.i("testTag", "当前测试版本 = " + "20190121_test");
            // If the package lookup fails, the version text keeps its layout default.
            pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionNumberView.setText(pi.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // When the size is 0 the label keeps its layout default. Otherwise it is rounded to two
        // decimals, e.g. 3.456 becomes "3.46M".
        double dirSize = FileUtil.getDirSize(new File(FileUtil.getAppDir()));
        if (dirSize != 0){
            DecimalFormat df   = new DecimalFormat("0.00");//格式化小数，不足的补0
            String   filesize   = df.format(dirSize);//返回的是String类型的
            cacheNumberView.setText(MessageFormat.format("{0}M", filesize));
        }
    }

    private void initEvent() {
        backView.setOnClickListener(v -> finish());
        changePasswordView.setOnClickListener(v -> ChangePasswordActivity.start(this));
        feedbackView.setOnClickListener(v -> FeedbackActivity.start(this));
        clearCacheLayout.setOnClickListener(v -> {
            // The label is set to "0M" only when deleteDir reports success; on failure nothing is
            // shown and the old size stays.
            if (FileUtil.deleteDir(new File(FileUtil.getAppDir()))){
                MToast.toast(this,"已清除");
                cacheNumberView.setText(MessageFormat.format("{0}", "0M"));
            }
        });
        addressView.setOnClickListener(v -> MailingAddressActivity.start(this));
        userAgreementView.setOnClickListener(v -> H5Activity.showH5(activity,  null, "", "http://app.example/h5/app/agreements.html", "爬梯朗读用户协议", "", false));
        aboutView.setOnClickListener(v -> H5Activity.showH5(activity,  null, null, "http://app.example/Weixin/Index/aboutus", "关于爬梯朗读", null, true));
        scoreView.setOnClickListener(v -> {
            // Opens the store listing through the market scheme. If no installed app handles that
            // scheme, the exception is caught and the tap does nothing.
            Uri uri = Uri.parse("market://details?id=com.fenvatix.patiread");
            try {
                startActivity(new Intent(Intent.ACTION_VIEW,uri));
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        });
        exitLoginView.setOnClickListener(v -> {
            final CustomDialog dialog = new CustomDialog(this, R.style.MyDialogStyle);
            dialog.setMessage("确认退出吗？");
            // Order matters: the socket client is closed and the login data cleared before every
            // activity is finished, then the main tab screen is started again from this activity.
            dialog.setPositiveButton("确认", v1 -> {
                dialog.dismiss();
                Client.getInstance().close();
                //退出登录要将个人信息清空
                MyappInfo.get_LoginInfoData().logout();
                // 关闭所有Activity
                AppManager.getAppManager().finishAllActivity();
                // 重新启动首页
                MainTabActivity.show(activity, 2);
            });
            dialog.show();
        });
        exit_class_view.setOnClickListener(v -> {
            // Checked again on click, because class_id still decides the case even when the row's
            // visibility is set.
            if (TextUtils.isEmpty(class_id)){
                MToast.toast(activity,"您没有加入班级，无需退出~");
            }else {
                quitConfirm();
            }
        });
    }

    /**
     * Kept as a field so that quit() can dismiss the confirmation after a successful request.
     */
    private Dialog nosaveDialog;

    private void quitConfirm(){
        // The dialog is shown first, then its window receives the custom layout. If getWindow
        // returns null, the dialog stays shown without the layout or buttons.
        nosaveDialog = new AlertDialog.Builder(activity).create();
        nosaveDialog.show();
        if (nosaveDialog.getWindow() == null) {

        } else {
            nosaveDialog.getWindow().setContentView(R.layout.new_common_dialog_layout);
            nosaveDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager.LayoutParams params = nosaveDialog.getWindow().getAttributes(); // 获取对话框当前的参数值
            // Width is 70% of the display, e.g. 1080 px gives 756 px.
            params.width = nosaveDialog.getWindow().getWindowManager().getDefaultDisplay().getWidth() * 7 / 10;// 宽度设置为屏幕的0.7
            nosaveDialog.getWindow().setAttributes(params);
            TextView content_textview = (TextView) nosaveDialog.getWindow().findViewById(R.id.content_textview);
            TextView content_textview2 = (TextView) nosaveDialog.getWindow().findViewById(R.id.content_textview2);
            Button ok_button = (Button) nosaveDialog.getWindow().findViewById(R.id.ok_button);
            Button cancel_button = (Button) nosaveDialog.getWindow().findViewById(R.id.cancel_button);
            // The cancel button is hidden, so the dialog closes only through confirm or the close
            // button.
            cancel_button.setVisibility(View.GONE);

            // The teacher part and the class name are left out when they are null or empty, so the
            // sentence still reads without them.
            content_textview.setText("大王要退出" + (TextUtils.isEmpty(teacher_nick) ? "": (teacher_nick + "老师的"))  + (TextUtils.isEmpty(class_name) ? "" : class_name) +"班级吗？退出后您将无法再查看此班级的任何信息！！");
            content_textview2.setVisibility(View.GONE);

            ok_button.setText("确认");
            // Confirm does not close the dialog; it stays open until quit() succeeds, so after a
            // failure the user can press confirm again.
            ok_button.setOnClickListener(v -> quit());
            Button button = (Button) nosaveDialog.getWindow().findViewById(R.id.close_button);
            button.setOnClickListener(v -> nosaveDialog.dismiss());
        }
    }

    private void quit(){
        // The progress dialog cannot be cancelled while the request runs; both callbacks make it
        // cancelable again before dismissing it.
        mDialog.show();
        mDialog.setCancelable(false);

        MyHttpUtils myHttpUtils = new MyHttpUtils();
        myHttpUtils.addBodyParam("class_id", class_id);
        myHttpUtils.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.quitClassUrl(), new MyHttpUtils.OnNetCallBack() {
            @Override
            public void success(String resultJson) {
                mDialog.setCancelable(true);
                mDialog.dismiss();

                JsonObject resultObj = JsonObject.parse(resultJson);
                // The reply's data.class_id is read as the status: "0" means failure, and any
                // other value, including null, is treated as success.
                String code = resultObj.getJsonObject("data").getString("class_id");
                if (TextUtils.equals(code, "0")){   //失败
                    MToast.toast(activity, "退出失败");
                } else {    //成功
                    if (nosaveDialog != null && nosaveDialog.isShowing()){
                        nosaveDialog.dismiss();
                    }
                    MToast.toast(activity, "退出成功");
                    // On success the row is hidden and a no-class broadcast is sent, which lets
                    // other screens drop the class state.
                    exit_class_view.setVisibility(View.GONE);
                    CommonUtil.sendNoClassBoardcast(activity);
                }
            }

            @Override
            public void fail(int errCode, String msg) {
                mDialog.setCancelable(true);
                mDialog.dismiss();
                // Shows the message passed to fail; the confirmation dialog stays open.
                MToast.toast(activity, msg);
            }
        });
    }
}
