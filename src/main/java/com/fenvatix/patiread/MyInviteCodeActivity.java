/*
 * Shows the signed-in user's invite code, lets them enter the code of whoever invited them, and
 * lists their invite records page by page in an XListView whose header holds the profile, the code
 * entry and the share buttons. onCreate calls initViews to build the header and listeners, then
 * initData to attach the adapter and request page 1. requestData posts mIndex as the page number:
 * a first-page success rebuilds the header and replaces the list, later pages append, and a
 * failure rolls mIndex back. Submitting a code goes through setInviteMe, which switches the header
 * to its completed state once the server accepts the code.
 */
package com.fenvatix.patiread;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvatix.patiread.adapter.InviteRecordAdapter;
import com.fenvatix.patiread.base.MybaseActivity;
import com.fenvatix.patiread.data.InviteRecordData;
import com.fenvatix.patiread.data.MyInviteData;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper;
import com.fenvatix.patiread.share.SocialShare;
import com.fenvatix.patiread.utils.AppTools;
import com.fenvatix.patiread.utils.MToast;
import com.fenvatix.patiread.utils.MyLog;
import com.fenvatix.patiread.view.AvatarView;
import com.fenvatix.patiread.view.xlist.XListView;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.text.MessageFormat;
import java.util.ArrayList;

public class MyInviteCodeActivity extends MybaseActivity {
    /**
     * Kept so lambdas and anonymous callbacks can reach the activity without qualifying this.
     */
    private MyInviteCodeActivity activity;
    /**
     * Holds the last successful first-page response and stays null until one arrives. refresh uses
     * it to decide whether to show loading, and fail uses it to choose between a full-page error
     * and a toast.
     */
    private MyInviteData data;
    /**
     * The same list instance is handed to the adapter, so it is changed in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    private ArrayList<InviteRecordData> itemList = new ArrayList<>();
    private View headView;
    private InviteRecordAdapter mAdapter;
    private ImageView invitecode_head_imageview;
    private TextView name_textview;
    private TextView tvMyInvitecode;
    private EditText etInvitecode;
    private RelativeLayout llUncomplete;
    private LinearLayout llCompleted;
    private TextView tvSubmit;
    private TextView tvInviter;

    private TextView weixingshare;
    private TextView weixingFshare;
    private TextView qqshare;
    private TextView qqZshare;
    private XListView mXlv;
    /**
     * 1-based page number sent as pageNum. It is raised before a load-more request and lowered
     * again if that request fails.
     */
    private int mIndex = 1;

    public static void start(Context context) {
        context.startActivity(new Intent(context, MyInviteCodeActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // initViews must run before initData, because initData sets the adapter on the mXlv that
        // initViews looks up.
        setMyContentView(R.layout.activity_invitecode);
        initViews();
        initData();
    }

    @Override
    protected void initViews() {
        setTitleStr("分享邀请码赚赏金");
        setLeftButton(R.layout.fh41_backbutton, view -> {
            activity.finish();
        });

        // The header is inflated on its own and added to the list, so its child views are found
        // through headView rather than the activity.
        headView = mInflater.inflate(R.layout.activity_invitecode_listview_head, mXlv, false);
        invitecode_head_imageview = (ImageView) headView.findViewById(R.id.invitecode_head_imageview);
        name_textview = (TextView) headView.findViewById(R.id.name_textview);
        tvMyInvitecode = (TextView) headView.findViewById(R.id.tv_myinvitecode);
        weixingshare = (TextView) headView.findViewById(R.id.weixingshare);
        weixingFshare = (TextView) headView.findViewById(R.id.weixingFshare);
        qqshare = (TextView) headView.findViewById(R.id.qqshare);
        qqZshare = (TextView) headView.findViewById(R.id.qqZshare);
        etInvitecode = (EditText) headView.findViewById(R.id.et_invite_code);
        llUncomplete = (RelativeLayout) headView.findViewById(R.id.ll_uncomplete);
        llCompleted = (LinearLayout) headView.findViewById(R.id.ll_completed);
        tvInviter = (TextView) headView.findViewById(R.id.tv_inviter);
        tvSubmit = (TextView) headView.findViewById(R.id.tv_submit);
        // An empty field only shows a toast; any non-empty text is sent to the server as it was
        // typed.
        tvSubmit.setOnClickListener(v -> {
            String s = etInvitecode.getText().toString();
            if(TextUtils.isEmpty(s)){
                MToast.toast(activity, "请填写邀请码");
            } else {
                setInviteMe(s);
            }
        });
        mXlv = (XListView) findViewById(R.id.xlv);
        mXlv.addHeaderView(headView);
        mXlv.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                refresh();
            }

            @Override
            public void onLoadMore() {
                // The page is raised before the request so requestData sends the next page number.
                mIndex++;
                requestData();
            }
        });
    }

    @Override
    protected void initData() {
        // The adapter gets itemList itself, so later changes to itemList reach it through
        // notifyDataSetChanged.
        mAdapter = new InviteRecordAdapter(this, itemList);
        mXlv.setAdapter(mAdapter);
        // The full loading page appears only for the initial load; later refreshes rely on the
        // list's own indicators.
        showLoading();
        requestData();
    }

    private void requestData() {
        MyHttpUtils httpUtils = new MyHttpUtils();
        // The page size of 20 must match the size < 20 checks below, which decide the last page.
        // For example, 45 records arrive as 20, 20 and 5, and the third page, with 5 < 20, turns
        // off pull-to-load.
        httpUtils.addBodyParam("pageNum", "" + mIndex);
        httpUtils.addBodyParam("pageSize", "20");
        httpUtils.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.get_InviteCodeUrl(), new MyHttpUtils.OnNetCallBack() {
            @Override
            public void success(String json) {
                MyLog.i(MybaseActivity.class.getName(), json);
                JsonObject jsonObject = JsonObject.parse(json);
                MyInviteData data = MyInviteData.parse(jsonObject.getJsonObject("data"));
                // Page 1 covers both the first load and a refresh, so the old rows are cleared
                // before the response is applied.
                if (mIndex <= 1) {
                    itemList.clear();
                    // Notifying right after clearing keeps stale rows from showing if the null
                    // check below returns early.
                    mAdapter.notifyDataSetChanged();
                    if (data == null) {
                        showNullContentPage("暂无数据~");
                        return;
                    }
                    initHeadView(data);
                    // A missing list becomes an empty one, so later pages can addAll into
                    // this.data.list.
                    if (data.list == null) {
                        data.list = new ArrayList<>();
                    }
                    MyInviteCodeActivity.this.data = data;
                    if (MyInviteCodeActivity.this.data.list != null && MyInviteCodeActivity.this.data.list.size() > 0) {
                        itemList.addAll(MyInviteCodeActivity.this.data.list);
                        mAdapter.notifyDataSetChanged();
                        // The no-records hint in the header is hidden when page 1 has rows and
                        // shown when it has none.
                        headView.findViewById(R.id.no_student_textview).setVisibility(View.GONE);
                        if (MyInviteCodeActivity.this.data.list.size() < 20) {
                            mXlv.setPullLoadEnable(false);
                        } else {
                            mXlv.setPullLoadEnable(true);
                        }
                    } else {
                        headView.findViewById(R.id.no_student_textview).setVisibility(View.VISIBLE);
                        mXlv.setPullLoadEnable(false);
                    }
                } else {
                    // On later pages, a null response and an empty list both mean nothing is left,
                    // so pull-to-load is turned off.
                    if (data == null) {
                        MToast.toast(activity, "所有数据已经加载完成啦");
                        mXlv.setPullLoadEnable(false);
                        return;
                    }
                    if (data.list == null || data.list.size() == 0) {
                        MToast.toast(activity, "所有数据已经加载完成啦");
                        mXlv.setPullLoadEnable(false);
                        return;
                    }
                    if (data.list.size() < 20) {
                        mXlv.setPullLoadEnable(false);
                    } else {
                        mXlv.setPullLoadEnable(true);
                    }
                    // Keeps the stored response's list in step with itemList as pages are
                    // appended.
                    MyInviteCodeActivity.this.data.list.addAll(data.list);
                    itemList.addAll(data.list);
                    mAdapter.notifyDataSetChanged();
                }
                hideOtherPage();
                stop();
            }

            @Override
            public void fail(int statusCode, String msg) {
                stop();
                // Before any data exists on page 1, the error replaces the page and offers a
                // retry. Otherwise a toast leaves the current list on screen.
                if (MyInviteCodeActivity.this.data == null && mIndex == 1) {
                    showNullContentPage(TextUtils.isEmpty(msg) ? "加载失败啦，请您重试~" : msg);
                } else {
                    MToast.toast(activity, TextUtils.isEmpty(msg) ? "加载失败啦，请您重试~" : msg);
                }
                // Undoing the increment makes the next load-more ask for the same page again. For
                // example, if page 3 fails, mIndex goes back to 2 and the next pull requests 3.
                if (mIndex > 1) {
                    mIndex--;
                }
            }
        });
    }

    /**
     * Binds the header from a first-page response. It runs on every first-page success, so a
     * refresh binds it again, including the share listeners.
     */
    private void initHeadView(MyInviteData data) {
        AvatarView headAvatar = (AvatarView) headView.findViewById(R.id.head_imageview);
        headAvatar.setAvatarHead(data.userInfo, 80, 65);
        name_textview.setText(data.userInfo.nick);
        tvMyInvitecode.setText(MessageFormat.format("我的邀请码：{0}", data.myInviteCode));
        etInvitecode.setHint("填写邀请码领朗读币");
        if (!TextUtils.isEmpty(data.whoInviteMe)) { // 如果该用户填写过邀请码，将填写状态设置为已填写
           setInvitecodeCompleted(data.whoInviteMe);
        }
        // The share row shows only when the response carries shareInfo.
        if (data.shareInfo != null) {
            headView.findViewById(R.id.share_icon_layout).setVisibility(View.VISIBLE);
            // The four listeners share one SocialShare. Each checks that the client is installed
            // first: WEIXIN and WEIXIN_CIRCLE both check SHARE_MEDIA.WEIXIN, and QQ and QZONE both
            // check SHARE_MEDIA.QQ.
            SocialShare social = new SocialShare(activity);
            weixingshare.setOnClickListener(v -> {
                if(!UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.WEIXIN)){
                    Toast.makeText(activity, "请您先安装微信客户端~", Toast.LENGTH_SHORT).show();
                } else {
                    social.share(data.shareInfo.title, data.shareInfo.content, data.shareInfo.image_url, data.shareInfo.click_url, SHARE_MEDIA.WEIXIN);
                }
            });
            weixingFshare.setOnClickListener(v -> {
                if(!UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.WEIXIN)){
                    Toast.makeText(activity, "请您先安装微信客户端~", Toast.LENGTH_SHORT).show();
                } else {
                    social.share(data.shareInfo.title, data.shareInfo.content, data.shareInfo.image_url, data.shareInfo.click_url, SHARE_MEDIA.WEIXIN_CIRCLE);
                }
            });
            qqshare.setOnClickListener(v -> {
                if(!UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.QQ)) {
                    Toast.makeText(activity, "请您先安装QQ客户端~", Toast.LENGTH_SHORT).show();
                } else {
                    social.share(data.shareInfo.title, data.shareInfo.content, data.shareInfo.image_url, data.shareInfo.click_url, SHARE_MEDIA.QQ);
                }
            });
            qqZshare.setOnClickListener(v -> {
                if(!UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.QQ)) {
                    Toast.makeText(activity, "请您先安装QQ客户端~", Toast.LENGTH_SHORT).show();
                } else {
                    social.share(data.shareInfo.title, data.shareInfo.content, data.shareInfo.image_url, data.shareInfo.click_url, SHARE_MEDIA.QZONE);
                }
            });
        } else {
            headView.findViewById(R.id.share_icon_layout).setVisibility(View.GONE);
        }
    }

    /**
     * Sends the typed code under the mDialog progress dialog. The reply's data.status and
     * data.message decide the toast, and the server's message is used when present, otherwise a
     * default.
     */
    private void setInviteMe(String invitecode) {
        mDialog.show();
        MyHttpUtils utils = new MyHttpUtils();
        utils.addBodyParam("inviteCode", invitecode);
        utils.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.setInviteMeUrl(), new MyHttpUtils.OnNetCallBack() {
            @Override
            public void success(String json) {
                // Both callbacks dismiss the dialog first, whatever the outcome.
                mDialog.dismiss();
                JsonObject object = JsonObject.parse(json);
                String status = object.getJsonObject("data").getString("status");
                String message = object.getJsonObject("data").getString("message");
                if(TextUtils.equals(status, "1")) { // 1 表示邀请码验证成功
                    MToast.toast(MyInviteCodeActivity.this, TextUtils.isEmpty(message) ? "验证成功！" : message);
                    // The inviter label is filled with the code the user typed, not with a value
                    // from the response.
                    setInvitecodeCompleted(invitecode);
                } else {
                    MToast.toast(MyInviteCodeActivity.this, TextUtils.isEmpty(message) ? "验证邀请码失败，请重试~" : message);
                }
            }

            @Override
            public void fail(int statusCode, String msg) {
                mDialog.dismiss();
                MToast.toast(MyInviteCodeActivity.this, TextUtils.isEmpty(msg) ? "验证邀请码失败，请重试~" : msg);
            }
        });
    }

    /**
     * Swaps the entry area and submit button for the inviter line. Nothing in this class makes the
     * entry area visible again.
     */
    private void setInvitecodeCompleted(String whoInviteMe) {
        llUncomplete.setVisibility(View.GONE);
        llCompleted.setVisibility(View.VISIBLE);
        tvSubmit.setVisibility(View.GONE);
        tvInviter.setText(MessageFormat.format("邀请我的人：{0}", whoInviteMe));
    }

    /**
     * Wraps the base overload, adding refresh as the retry action after clearing any other overlay
     * page.
     */
    private void showNullContentPage(String message) {
        hideOtherPage();
        showNullContentPage(() -> MyInviteCodeActivity.this.refresh(), message);
    }

    /**
     * Always restarts from page 1. The loading page appears only when nothing has loaded yet, so a
     * pull-to-refresh over existing content keeps the list visible.
     */
    public void refresh() {
        if (data == null) {
            showLoading();
        }
        mIndex = 1;
        requestData();
    }

    /**
     * Both indicators are stopped because either a refresh or a load-more may be the request that
     * just finished.
     */
    private void stop() {
        mXlv.stopLoadMore();
        mXlv.stopRefresh();
    }

    @Override
    protected void onDestroy() {
        // The keyboard is hidden on destroy, finish and back, since the invite code field may
        // still hold focus.
        AppTools.hiddenKeyBoard(this);
        super.onDestroy();
    }

    @Override
    public void finish() {
        AppTools.hiddenKeyBoard(this);
        super.finish();
    }

    @Override
    public void onBackPressed() {
        AppTools.hiddenKeyBoard(this);
        super.onBackPressed();
    }
}
