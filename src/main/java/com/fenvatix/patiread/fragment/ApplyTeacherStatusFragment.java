/*
 * Shows the status of a teacher application and fills the form from the server. getInstance stores
 * the status and ShareData as arguments, and onCreate reads them back and casts the host to
 * MainTabActivity. onActivityCreated inflates the layout and then runs initViews before initData,
 * because initData uses the view fields. initData sets the layout for the status and then calls
 * getTeacherInfo, which fills the name, school and certificate image. refreshData lets the host
 * switch status and run the same path again, and onActivityResult turns the class chosen in
 * ClassAdminListActivity into a broadcast.
 */
package com.fenvatix.patiread.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvatix.patiread.ApplyTeacherActivity;
import com.fenvatix.patiread.ClassAdminListActivity;
import com.fenvatix.patiread.JoinActivity;
import com.fenvatix.patiread.MainTabActivity;
import com.fenvatix.patiread.R;
import com.fenvatix.patiread.base.BaseFragment;
import com.fenvatix.patiread.base.ui.RoundImageView;
import com.fenvatix.patiread.data.ShareData;
import com.fenvatix.patiread.data.TeacherData;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper;
import com.fenvatix.patiread.utils.AppTools;
import com.fenvatix.patiread.utils.BitmapUtil;
import com.fenvatix.patiread.utils.CommonUtil;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.http.client.HttpRequest;

public class ApplyTeacherStatusFragment extends BaseFragment {

    /**
     * Request code passed to ClassAdminListActivity.start from the approved-state button and
     * matched in onActivityResult; results with any other code go straight to super.
     */
    public static final int APPLY_TEACHER_STATUS_FRAGMENT_REQUESTCODE = 29184;

    /**
     * Status values compared in initData; the default 0 matches none of them, so the inflated
     * layout is left as it is.
     */
    public static final int TEACHER_APPLYPASS = 1;//申请成功
    public static final int TEACHER_APPLYING = 2;//申请中
    public static final int TEACHER_APPLYREJECT = 3;//申请被驳回

    private View rootView;
    private LinearLayout ll_bottom;
    private EditText mEtRealname,
            mEtschool;
    private RoundImageView mIvCredit;
    private TextView mTvMsg,
            mTvSubmit,
            tv_backstu;

    private String picturePath;
    private int status = 0;//0 正常 1申请成功  2申请中  3 申请被驳回
    private MainTabActivity activity;
    private ShareData shareData;

    public ApplyTeacherStatusFragment() {

    }

    /**
     * Both values go into the arguments Bundle so they survive re-creation of the fragment; the
     * context parameter is not used.
     */
    public static ApplyTeacherStatusFragment getInstance(Context context, int status, ShareData shareData) {
        ApplyTeacherStatusFragment instance = new ApplyTeacherStatusFragment();
        Bundle args = new Bundle();
        args.putInt("status", status);
        args.putSerializable("shareData", shareData);
        instance.setArguments(args);
        return instance;
    }

    public static void start(Context context, int status, ShareData shareData) {
        Intent intent = new Intent(context, ApplyTeacherStatusFragment.class);
        intent.putExtra("status", status);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Throws ClassCastException if the fragment is hosted by any activity other than
        // MainTabActivity.
        activity = (MainTabActivity) getActivity();
        // Relies on the fragment having been built through getInstance; getArguments() returns
        // null when no arguments were set.
        status = getArguments().getInt("status", 0);
        shareData = (ShareData) getArguments().getSerializable("shareData");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Inflated without attaching and handed to BaseFragment's setContentView; the findViewById
        // calls in initViews depend on this having happened first.
        rootView = mInflater.inflate(R.layout.fragment_applyteacher_status, getContentGroup(), false);
        setContentView(rootView);

        initViews();
        initData();
    }

    @Override
    protected void initViews() {
        setTitleStr("教师申请");
        mIvCredit = (RoundImageView) findViewById(R.id.iv_credit);
        mEtRealname = (EditText) findViewById(R.id.et_realname);
        mEtschool = (EditText) findViewById(R.id.et_school);
        mTvMsg = (TextView) findViewById(R.id.tv_message);
        mTvSubmit = (TextView) findViewById(R.id.tv_submit);
        tv_backstu = (TextView) findViewById(R.id.tv_backstu);

        ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);


        mTvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }

    @Override
    protected void initData() {
        // Every handled status makes the name and school fields read-only, hides the photo picker
        // and drops the photo click listener, so the form only displays what getTeacherInfo loads.
        if (status == TEACHER_APPLYING) {
            mTvSubmit.setVisibility(View.GONE);
            tv_backstu.setVisibility(View.GONE);
            mEtRealname.setEnabled(false);
            mEtschool.setEnabled(false);
            findViewById(R.id.ll_photo_pic).setVisibility(View.GONE);
            findViewById(R.id.ll_photo).setOnClickListener(null);
            mTvMsg.setVisibility(View.VISIBLE);
            mTvMsg.setGravity(Gravity.CENTER);
            mTvMsg.setText("您的申请正在审核中，\n请耐心等待，审核通过后我们会短信通知您！");
            mTvMsg.setTextColor(getResources().getColor(R.color.score_big_color));
        } else if (status == TEACHER_APPLYREJECT) {
            mEtRealname.setEnabled(false);
            mEtschool.setEnabled(false);
            findViewById(R.id.ll_photo_pic).setVisibility(View.GONE);
            findViewById(R.id.ll_photo).setOnClickListener(null);
            mTvMsg.setVisibility(View.VISIBLE);
            mTvMsg.setGravity(Gravity.CENTER);
            mTvMsg.setTextColor(getResources().getColor(R.color.score_big_color));
            mTvMsg.setText("很遗憾，你的申请未通过审核！\n如有疑问，请拨打客服电话：400-000-000");
            mTvSubmit.setVisibility(View.VISIBLE);
            mTvSubmit.setText("重新填写");
            tv_backstu.setVisibility(View.VISIBLE);
            tv_backstu.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    JoinActivity.start(activity,shareData);
                }
            });
            mTvSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ApplyTeacherActivity.start(activity,shareData);
                }
            });
        } else if (status == TEACHER_APPLYPASS) {
            mEtRealname.setEnabled(false);
            mEtschool.setEnabled(false);
            findViewById(R.id.ll_photo_pic).setVisibility(View.GONE);
            findViewById(R.id.ll_photo).setOnClickListener(null);
            mTvMsg.setVisibility(View.VISIBLE);
            mTvMsg.setGravity(Gravity.CENTER);
            mTvMsg.setTextColor(getResources().getColor(R.color.green));
            mTvMsg.setText("恭喜您已经通过老师身份的审核，\n快进入班级管理吧！\n通过班级-管理，邀请您的学生加入！");
            mTvSubmit.setVisibility(View.GONE);
            tv_backstu.setVisibility(View.VISIBLE);
            tv_backstu.setText("班级管理");
            tv_backstu.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    ClassAdminListActivity.start(activity, APPLY_TEACHER_STATUS_FRAGMENT_REQUESTCODE);
                }
            });
        }
        // Runs for every status, including 0, and again on each refreshData call, so every refresh
        // sends a new request.
        getTeacherInfo();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // When the result intent has no data, the broadcast still goes out with an empty class id
        // and isAssistant false.
        if (requestCode == APPLY_TEACHER_STATUS_FRAGMENT_REQUESTCODE && resultCode == 21760) {
            String classid = "";
            boolean isAssistant = false;
            if (data != null) {
                classid = data.getStringExtra("class_id");
                isAssistant = data.getBooleanExtra("isAssistant", false);
            }

            CommonUtil.sendOpenTeacherAndAssistantBoardcast(activity, classid, isAssistant);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows the loading page, then POSTs to the teacher-info URL; on success it reads
     * data.teacherInfo, and on failure it shows an error page whose refresh calls this method
     * again.
     */
    private void getTeacherInfo() {
        showLoading();
        MyHttpUtils myHttpUtils = new MyHttpUtils();
        myHttpUtils.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.getTeacherInfoUrl(), new MyHttpUtils.OnNetCallBack() {
            @Override
            public void success(String response) {
                hideOtherPage();
                JsonObject jsonObject = JsonObject.parse(response);
                JsonObject jsonData = jsonObject.getJsonObject("data");
                TeacherData data = TeacherData.parse(jsonData.getJsonObject("teacherInfo"));
                // A null TeacherData returns after hideOtherPage, leaving the fields and the
                // hidden certificate image unchanged.
                if (data == null)
                    return;
                mEtRealname.setText(data.realname);
                mEtschool.setText(data.school);
                mIvCredit.setVisibility(View.VISIBLE);
                bitmapUtils.display(mIvCredit, data.certificate_url, new BitmapLoadCallBack<View>() {
                    @Override
                    public void onLoadCompleted(View container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                        // Fits the image to the screen width minus a 62dp margin and keeps its
                        // aspect ratio: if screenWidth is 1080 and the margin comes to 186,
                        // maxWidth is 894, and a 600x400 bitmap gives maxHeight 400*894/600 = 596.
                        int maxWidth = screenWidth - AppTools.dip2px(activity, 62);
                        int maxHeight = (bitmap.getHeight() * maxWidth) / bitmap.getWidth();
                        Bitmap bitmapNew = BitmapUtil.fixImage(bitmap, maxWidth, maxHeight);
                        mIvCredit.setImageBitmap(bitmapNew);
                    }

                    @Override
                    public void onLoadFailed(View container, String uri, Drawable drawable) {

                    }
                });
            }

            @Override
            public void fail(int code, String msg) {
                hideOtherPage();
                showNullContentPage(new onRefreshContentListener() {
                    @Override
                    public void onRefresh() {
                        showLoading();
                        getTeacherInfo();
                    }
                }, msg);
            }
        });
    }

    public int getStatus() {
        return status;
    }

    /**
     * Lets the host change the displayed status; initData sets the layout again and fetches the
     * teacher info again.
     */
    public void refreshData(int status) {
        this.status = status;
        initData();
    }
}
