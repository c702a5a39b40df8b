/*
 * Shows the settings screen with cache size and clearing, address, feedback, about and version
 * entries, and logout. initViews finds each view, wires the shared listener and shows the client
 * version. initData then fills in the cache size. A single click listener dispatches by comparing
 * the clicked view against each stored field. Logout confirms through a dialog before tearing down
 * session state.
 */
package com.fenvatix.patiread;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvatix.patiread.base.AppManager;
import com.fenvatix.patiread.base.MybaseActivity;
import com.fenvatix.patiread.base.set.MyappInfo;
import com.fenvatix.patiread.h5.H5Activity;
import com.fenvatix.patiread.net.socket.Client;
import com.fenvatix.patiread.utils.FileUtil;
import com.fenvatix.patiread.utils.MToast;
import com.fenvatix.patiread.view.dialog.CustomDialog;

import java.io.File;
import java.text.DecimalFormat;
import java.text.MessageFormat;

public class SettingActivity extends MybaseActivity{
    public static final  String TAG = "com.fenvatix.patiread.SettingActivity";
    /**
     * Holds this instance so the listener and dialog callbacks can use it as the Context.
     */
    SettingActivity activity;

    ImageView version_imageview;
    private View rootView;
    LinearLayout about_layout;
    LinearLayout opinion_feedback_layout;
    LinearLayout clear_cache_layout;
    LinearLayout express_address_layout;
    TextView cache_count_textview;
    Button bt_logout;

    /**
     * Fields are compared by identity, so a view without a matching branch, such as
     * cache_count_textview, does nothing.
     */
    private View.OnClickListener onClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if(v == version_imageview){
                MToast.toast(activity,"检查版本");
            }else if(v == clear_cache_layout){
                // Deletes the whole app directory; the label changes to "0M" only when deleteDir
                // reports success, otherwise nothing is shown.
                File f = new File(FileUtil.getAppDir());
                if(FileUtil.deleteDir(f)){
                    MToast.toast(activity,"已清除");
                    cache_count_textview.setText(MessageFormat.format("{0}","0M"));
                }
            }else if (v == express_address_layout){
                ReceivingSpaceManagerActivity.showReceivingSpaceManagerPage(activity);

            }else if(v == opinion_feedback_layout){
                OpinionFeedbackActivity.start(activity);
            }else if(v == about_layout){
                H5Activity.showH5(activity,null,null,"http://app.example/Weixin/Index/aboutus","关于爬梯朗读",null,true);
            }else if(v == bt_logout){
                // Logout runs only after the user confirms in the dialog.
                final CustomDialog customDialog = new CustomDialog(activity,R.style.MyDialogStyle);//创建自定义Dialog
                customDialog.setMessage("确认退出吗？");
                customDialog.setPositiveButton("确认", v1 -> {
                    customDialog.dismiss();
                    //关闭socket
                    Client.getInstance().close();
                    MyappInfo.get_LoginInfoData().logout();
                    AppManager.getAppManager().finishAllActivity();
                    MainTabActivity.show(activity,2);
                });
                customDialog.show();
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // Inflated without attaching, then passed to setMyContentView, which places it in the
        // content group.
        rootView = mInflater.inflate(R.layout.user_setting_activity_layout, this.getContentGroup(), false);
        setMyContentView(rootView);
        initViews();
        initData();
    }

    @Override
    protected void initViews() {
        setTitleStr("设置");
        setBackground(R.color.blue);
        setLeftButton(R.layout.fh41_backbutton, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        clear_cache_layout = (LinearLayout) rootView.findViewById(R.id.clear_cache_layout);
        clear_cache_layout.setOnClickListener(onClick);
        express_address_layout = (LinearLayout) rootView.findViewById(R.id.express_address_layout);
        express_address_layout.setOnClickListener(onClick);

        cache_count_textview = (TextView) rootView.findViewById(R.id.cache_count_textview);
        opinion_feedback_layout = (LinearLayout) rootView.findViewById(R.id.opinion_feedback_layout);
        opinion_feedback_layout.setOnClickListener(onClick);
        about_layout = (LinearLayout) rootView.findViewById(R.id.about_layout);
        about_layout.setOnClickListener(onClick);
        version_imageview = (ImageView) rootView.findViewById(R.id.version_imageview);
        version_imageview.setOnClickListener(onClick);
        bt_logout = (Button) rootView.findViewById(R.id.bt_logout);
        bt_logout.setOnClickListener(onClick);
        TextView version_textview = (TextView) rootView.findViewById(R.id.version_textview);
        // The version comes from the stored client info, e.g. "1.2.0" gives "爬梯朗读 v1.2.0".
        String versionStr = MessageFormat.format("爬梯朗读 v{0}",MyappInfo.get_ClientInfoData().get_clientVersion());
        version_textview.setText(versionStr);

    }

    @Override
    protected void initData() {
        File file = new File(FileUtil.getAppDir());
        // The directory size is formatted to two decimals with an "M" suffix, e.g. 3.456 becomes
        // "3.46M".
        double fspace = FileUtil.getDirSize(file);
        // A size of exactly 0 leaves the label's layout text unchanged.
        if(fspace != 0){
            DecimalFormat df = new DecimalFormat("0.00");
            String result= df.format(fspace);
            String rspace = MessageFormat.format("{0}M",result);
            cache_count_textview.setText(rspace);
        }
    }

    /**
     * 启动
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, SettingActivity.class);
        context.startActivity(intent);
    }

}
