/*
 * Shows one class to the teacher who manages it: a header with the teacher, the class name, the
 * invite code and share buttons, then a paged list of members in an XListView. onCreate reads
 * class_id from the intent, builds the views, then checks storage permissions. Only once those are
 * granted does initData attach the adapter and request page 1. requestData posts class_id, pageNum
 * (mIndex) and pageSize 20; page 1 replaces itemList and data, later pages append to both, and a
 * failed request steps mIndex back. Deleting the class, or returning from the edit screen with
 * result 21760, passes that code up to this screen's caller.
 */
package com.fenvatix.patiread;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvatix.patiread.adapter.ClassAdminDetailActivityAdapter;
import com.fenvatix.patiread.base.MybaseActivity;
import com.fenvatix.patiread.data.ClassAdminDetailData;
import com.fenvatix.patiread.data.MemberData;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper;
import com.fenvatix.patiread.share.SocialShare;
import com.fenvatix.patiread.utils.CommonUtil;
import com.fenvatix.patiread.utils.MToast;
import com.fenvatix.patiread.utils.MyLog;
import com.fenvatix.patiread.view.AvatarView;
import com.fenvatix.patiread.view.dialog.CustomDialog;
import com.fenvatix.patiread.view.xlist.XListView;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.List;

public class ClassAdminDetailActivity extends MybaseActivity
{
    /**
     * Request code used by the one-argument start and by the edit-class launch; onActivityResult
     * reacts only to results carrying this code together with 21760.
     */
    public static final int CLASS_ADMIN_DETAIL_ACTIVITY_REQUESTCODE = 28928;

    private XListView mXlv;
    private ClassAdminDetailActivity activity;
    private ClassAdminDetailActivityAdapter adapter;

    /**
     * Passed to the adapter in initData; every change here is followed by notifyDataSetChanged so
     * the list redraws.
     */
    private List<MemberData> itemList = new ArrayList<>();
    private View headView;
    /**
     * Last non-null page-1 result, null until one arrives; fail and refresh test it to choose
     * between a full empty page and a toast, and later pages append to its memberList.
     */
    private ClassAdminDetailData data;
    private String class_id;
    public static final String DELETE_CLASS = "delete_class";

    /**
     * One-based page number sent as pageNum; onRefresh sets it to 1, onLoadMore raises it before
     * requesting, and fail lowers it again, so if page 3 fails mIndex returns to 2 and the next
     * load-more asks for page 3 again.
     */
    private int mIndex = 1;
    private ImageView invitecode_head_imageview, weixingshare, qqshare, weixingFshare, qqZshare;
    private TextView name_textview, school_class_name_textview;
    private LinearLayout school_class_layout;
    private TextView tv_invite_code;

    public static void start(Context context, String class_id)
    {
        start(context, class_id, CLASS_ADMIN_DETAIL_ACTIVITY_REQUESTCODE);
    }

    /**
     * The context is cast to Activity, so it must be one; the result returns to that activity's
     * onActivityResult with RequestCode.
     */
    public static void start(Context context, String class_id, int RequestCode)
    {
        Intent intent = new Intent(context, ClassAdminDetailActivity.class);
        intent.putExtra("class_id", class_id);
        ((Activity) context).startActivityForResult(intent, RequestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        activity = this;
        setMyContentView(R.layout.activity_classadmin_detail);
        class_id = getIntent().getStringExtra("class_id");
        // Without a class_id the method returns before initViews and grant, so the layout is shown
        // but no header is built and nothing is requested.
        if (TextUtils.isEmpty(class_id)) return;
        initViews();
        // grant calls initData at once when both permissions are held, otherwise after
        // onRequestPermissionsResult reports them all granted.
        grant();
    }

    @Override
    protected void initViews()
    {
        setTitleStr("我的学生");
        setLeftButton(R.layout.fh41_backbutton, new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                activity.finish();
            }
        });
        // Inflated with no parent; every header field below is looked up inside headView, not in
        // the activity layout.
        headView = mInflater.inflate(R.layout.activity_classadmin_detail_listview_head, null);
        invitecode_head_imageview = (ImageView) headView.findViewById(R.id.invitecode_head_imageview);
        name_textview = (TextView) headView.findViewById(R.id.name_textview);
        school_class_name_textview = (TextView) headView.findViewById(R.id.school_class_name_textview);
        school_class_layout = (LinearLayout) headView.findViewById(R.id.school_class_layout);
        tv_invite_code = (TextView) headView.findViewById(R.id.tv_invite_code);
        weixingshare = (ImageView) headView.findViewById(R.id.weixingshare);
        weixingFshare = (ImageView) headView.findViewById(R.id.weixingFshare);
        qqshare = (ImageView) headView.findViewById(R.id.qqshare);
        qqZshare = (ImageView) headView.findViewById(R.id.qqZshare);

        mXlv = (XListView) findViewById(R.id.xlv);
        // Added here in initViews, before initData calls setAdapter, because ListView on older
        // Android rejects a header added after the adapter.
        mXlv.addHeaderView(headView);
        mXlv.setPullLoadEnable(true);
        mXlv.setXListViewListener(new XListView.IXListViewListener()
        {
            @Override
            public void onRefresh()
            {
                mIndex = 1;
                refresh();
            }

            @Override
            public void onLoadMore()
            {
                // Raised before requestData because the request reads mIndex as the page to fetch.
                mIndex++;
                requestData();
            }
        });
    }

    @Override
    protected void initData()
    {
        adapter = new ClassAdminDetailActivityAdapter(this, itemList, class_id);
        mXlv.setAdapter(adapter);
        showLoading();
        requestData();
    }

    private void requestData()
    {
        MyHttpUtils httpUtils = new MyHttpUtils();
        httpUtils.addBodyParam("class_id", class_id);
        httpUtils.addBodyParam("pageNum", "" + mIndex);
        // Page size 20 matches the size checks below: a page holding fewer than 20 members is
        // treated as the last and load-more is turned off.
        httpUtils.addBodyParam("pageSize", "" + 20);
        httpUtils.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.getClassManagerUrl(), new MyHttpUtils.OnNetCallBack()
        {
            @Override
            public void success(String result)
            {
                MyLog.i("com.fenvatix.patiread.base.MybaseActivity", result);
                JsonObject obj = JsonObject.parse(result);
                ClassAdminDetailData d = ClassAdminDetailData.parser(obj.getJsonObject("data"));
                // Page 1 path, taken on first load, pull-to-refresh and retry; everything shown so
                // far is replaced.
                if (mIndex <= 1)
                {
                    // Cleared before the null check so an empty response does not leave stale
                    // members in the list.
                    itemList.clear();
                    adapter.notifyDataSetChanged();
                    if (d == null)
                    {
                        showNullContentPage("暂无数据~");
                        // Returning here skips hideOtherPage and stop, leaving the empty page on
                        // screen with its retry action.
                        return;
                    }
                    if (d.memberList == null)
                    {
                        // An empty list stands in for a missing one so later pages can append to
                        // data.memberList.
                        d.memberList = new ArrayList<>();
                    }
                    data = d;

                    // initHead reads classInfo, so the header is built and shown only when it is
                    // present.
                    if (data.classInfo != null)
                    {
                        headView.setVisibility(View.VISIBLE);
                        initHead();
                    }
                    else
                    {
                        headView.setVisibility(View.GONE);
                    }
                    if (data.memberList != null && data.memberList.size() > 0)
                    {
                        itemList.addAll(data.memberList);
                        adapter.notifyDataSetChanged();
                        ((TextView) headView.findViewById(R.id.no_student_textview)).setVisibility(View.GONE);
                        // For example, 20 members keeps load-more on, while 13 turns it off
                        // because no further page is expected.
                        if (data.memberList.size() < 20)
                        {
                            mXlv.setPullLoadEnable(false);
                        }
                        else
                        {
                            mXlv.setPullLoadEnable(true);
                        }
                    }
                    else
                    {
                        ((TextView) headView.findViewById(R.id.no_student_textview)).setVisibility(View.VISIBLE);
                        mXlv.setPullLoadEnable(false);
                    }
                }
                else
                {
                    // On a later page, a null result or an empty member list means the end was
                    // reached; mIndex is not lowered here, and the toast replaces any further
                    // request.
                    if (d == null)
                    {
                        MToast.toast(activity, "所有数据已经加载完成啦");
                        mXlv.setPullLoadEnable(false);
                        return;
                    }
                    if (d.memberList == null || d.memberList.size() == 0)
                    {
                        MToast.toast(activity, "所有数据已经加载完成啦");
                        mXlv.setPullLoadEnable(false);
                        return;
                    }
                    if (d.memberList.size() < 20)
                    {
                        mXlv.setPullLoadEnable(false);
                    }
                    else
                    {
                        mXlv.setPullLoadEnable(true);
                    }
                    // Appending to both lists keeps data.memberList and itemList holding the same
                    // members in the same order.
                    data.memberList.addAll(d.memberList);
                    itemList.addAll(d.memberList);
                    adapter.notifyDataSetChanged();
                }

                // Reached only when members were shown or the page-1 header was updated; it
                // removes the loading or empty overlay and stops both list indicators.
                hideOtherPage();
                stop();
            }

            @Override
            public void fail(int errorNo, String strMsg)
            {
                // On a first load with nothing shown, the error fills the page; otherwise a toast
                // keeps the current list visible.
                if (data == null && mIndex == 1)
                {
                    showNullContentPage(TextUtils.isEmpty(strMsg) ? "加载失败啦，请您重试~" : strMsg);
                }
                else
                {
                    MToast.toast(activity, TextUtils.isEmpty(strMsg) ? "加载失败啦，请您重试~" : strMsg);
                }
                if (mIndex > 1)
                {
                    mIndex--;
                }
                // While no page 1 has loaded, the empty page with retry is shown whatever mIndex
                // is, since load-more is enabled before any data arrives.
                if (data == null)
                {
                    showNullContentPage(TextUtils.isEmpty(strMsg) ? "当前请求失败啦，请稍后重试~" : strMsg);
                }
                stop();
            }
        });
    }

    /**
     * Runs after each page-1 response that has classInfo, so every listener and text here is set
     * again on each refresh; it reads data.teacherInfo.user, data.classInfo and data.shareInfo.
     */
    private void initHead()
    {
        if (data == null) return;
        // The title's right button opens a confirm dialog whose positive button dismisses it and
        // calls deleteClass.
        setTitleRightInfo("解散班级", "#FF27AAFD", new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                final CustomDialog dialog = new CustomDialog(ClassAdminDetailActivity.this, R.style.MyDialogStyle);
                dialog.setMessage("班级解散之后不可恢复，您确认删除班级吗？");
                dialog.setPositiveButton("确认", new OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        dialog.dismiss();
                        deleteClass();
                    }
                });
                dialog.show();
            }
        });
        int w = screenWidth;
        // Keeps the header image at a 750 by 822 ratio, multiplying before dividing so integer
        // division loses less: a 1080 wide screen gives 1080 * 822 / 750 = 1183.
        int h = screenWidth * 822 / 750;
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, h);
        invitecode_head_imageview.setLayoutParams(lp);
        invitecode_head_imageview.setImageResource(R.drawable.bg_classadmin_detail_title);
        AvatarView mAvatar = (AvatarView) headView.findViewById(R.id.head_imageview);
        mAvatar.setAvatarHead(data.teacherInfo.user, 65, 50);
        name_textview.setText(data.teacherInfo.user.nick + "  教师");
        school_class_name_textview.setText(data.teacherInfo.school + "  " + data.classInfo.name);
        school_class_layout.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Launched with the same request code so the edit screen's 21760 result reaches
                // onActivityResult and reloads this screen.
                CreateOrEditClassActivity.start(ClassAdminDetailActivity.this, class_id, data.classInfo.name, CLASS_ADMIN_DETAIL_ACTIVITY_REQUESTCODE);
            }
        });

        tv_invite_code.setText("填写班级邀请码：" + data.classInfo.invite_code);
        // The row of share icons is shown only when the response includes shareInfo.
        if (data.shareInfo != null)
        {
            headView.findViewById(R.id.share_icon_layout).setVisibility(View.VISIBLE);
            // One SocialShare instance is captured by all four listeners; each reads
            // data.shareInfo when clicked, so the values from the latest refresh are used.
            final SocialShare SocialShare = new SocialShare(activity);
            weixingshare.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // WeChat and WeChat Moments both check that the WEIXIN client is installed
                    // before sharing.
                    boolean isWxInstall = UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.WEIXIN);
                    if (!isWxInstall)
                    {
                        Toast.makeText(activity, "请您先安装微信客户端~", Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        SocialShare.share(data.shareInfo.title, data.shareInfo.content, data.shareInfo.image_url, data.shareInfo.click_url, SHARE_MEDIA.WEIXIN);
                    }
                }
            });
            weixingFshare.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    boolean isWxInstall = UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.WEIXIN);
                    if (!isWxInstall)
                    {
                        Toast.makeText(activity, "请您先安装微信客户端~", Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        SocialShare.share(data.shareInfo.title, data.shareInfo.content, data.shareInfo.image_url, data.shareInfo.click_url, SHARE_MEDIA.WEIXIN_CIRCLE);
                    }
                }
            });
            qqshare.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // QQ and QZone both check that the QQ client is installed before sharing.
                    boolean isQQInstall = UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.QQ);
                    if (!isQQInstall)
                    {
                        Toast.makeText(activity, "请您先安装QQ客户端~", Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        SocialShare.share(data.shareInfo.title, data.shareInfo.content, data.shareInfo.image_url, data.shareInfo.click_url, SHARE_MEDIA.QQ);
                    }
                }
            });
            qqZshare.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    boolean isQQInstall = UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.QQ);
                    if (!isQQInstall)
                    {
                        Toast.makeText(activity, "请您先安装QQ客户端~", Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        SocialShare.share(data.shareInfo.title, data.shareInfo.content, data.shareInfo.image_url, data.shareInfo.click_url, SHARE_MEDIA.QZONE);
                    }
                }
            });
        }
        else
        {
            headView.findViewById(R.id.share_icon_layout).setVisibility(View.GONE);
        }
    }

    /**
     * Wraps the base class's empty page, giving it a retry action that calls refresh.
     */
    private void showNullContentPage(String msg)
    {
        hideOtherPage();
        showNullContentPage(new onRefreshContentListener()
        {
            @Override
            public void onRefresh()
            {
                ClassAdminDetailActivity.this.refresh();
            }
        }, msg);
    }

    /**
     * The full loading overlay is shown only when nothing has loaded yet; otherwise the list's own
     * refresh indicator is enough. Both paths reload from page 1.
     */
    private void refresh()
    {
        if (data == null)
        {
            showLoading();
        }
        mIndex = 1;
        requestData();
    }

    /**
     * Both indicators are stopped because the response handlers do not track whether a refresh or
     * a load-more started the request.
     */
    private void stop()
    {
        mXlv.stopLoadMore();
        mXlv.stopRefresh();
    }

    /**
     * mDialog cannot be cancelled while the request runs; both callbacks make it cancellable again
     * and dismiss it before handling the outcome.
     */
    private void deleteClass()
    {
        mDialog.show();
        mDialog.setCancelable(false);
        MyHttpUtils httpUtils = new MyHttpUtils();
        httpUtils.addBodyParam("class_id", class_id);
        httpUtils.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.deleteClassUrl(), new MyHttpUtils.OnNetCallBack()
        {
            @Override
            public void success(String result)
            {
                mDialog.setCancelable(true);
                mDialog.dismiss();
                JsonObject obj = JsonObject.parse(result);
                // Success only when data.result equals "1"; TextUtils.equals returns false for a
                // null value, so a missing result counts as failure.
                String ok = obj.getJsonObject("data").getString("result");
                if (TextUtils.equals(ok, "1"))
                {
                    MToast.toast(getApplicationContext(), "解散成功");
                    CommonUtil.sendEditOrCreateClassBoardcast(activity, "", false);
                    Intent intent = new Intent();
                    intent.putExtra("class_id", class_id);
                    // Returns 21760 with class_id to the caller, the same code onActivityResult
                    // here checks for from child screens.
                    setResult(21760, intent);
                    finish();
                }
                else
                {
                    MToast.toast(getApplicationContext(), "解散失败，请您重试~");
                }
            }

            @Override
            public void fail(int errorNo, String strMsg)
            {
                mDialog.setCancelable(true);
                mDialog.dismiss();
                MToast.toast(getApplicationContext(), strMsg);
            }
        });
    }

    public void grant()
    {
        // Both storage permissions are requested together; initData runs only if every one is
        // granted.
        String permissions[] = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        boolean b = checkPermissionAllGranted(permissions);
        if (b) initData();
        else ActivityCompat.requestPermissions(this, permissions, MY_PERMISSION_REQUEST_CODE);
    }

    /**
     * Matched in onRequestPermissionsResult to tell this request from others delivered to the
     * activity.
     */
    private static final int MY_PERMISSION_REQUEST_CODE = 10000;

    /**
     * Returns false at the first permission not yet granted, true only when all are.
     */
    private boolean checkPermissionAllGranted(String[] permissions)
    {
        for (String per : permissions)
        {
            if (ContextCompat.checkSelfPermission(this, per) != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == MY_PERMISSION_REQUEST_CODE)
        {
            boolean allGranted = true;
            // Any denied permission clears allGranted; an empty grantResults array leaves it true.
            for (int g : grantResults)
            {
                if (g != PackageManager.PERMISSION_GRANTED)
                {
                    allGranted = false;
                    break;
                }
            }
            if (!allGranted)
            {
                // After a denial, initData is not called; the dialog offers the system app-details
                // screen where permissions can be granted.
                openAppDetails();
            }
            else
            {
                initData();
            }
        }
    }

    private void openAppDetails()
    {
        final CustomDialog dialog = new CustomDialog(this, R.style.MyDialogStyle);
        dialog.setMessage("应用需要访问 存储、系统相机、录音权限，请到 应用信息 - 权限 中授予");
        dialog.setPositiveButton("确认", new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                // The package: URI points the settings screen at this app's own details page.
                intent.setData(Uri.parse("package:" + ClassAdminDetailActivity.this.getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CLASS_ADMIN_DETAIL_ACTIVITY_REQUESTCODE && resultCode == 21760)
        {
            // The list is reloaded from page 1, and 21760 is passed up so this
            // screen's caller also refreshes.
            refresh();
            setResult(21760);
        }
    }
}
