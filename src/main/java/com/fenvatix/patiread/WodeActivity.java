/*
 * Shows a profile page: it builds a yellow, untitled layout and wires entries that open other
 * screens. It then posts to the my-page endpoint, fills the avatar, gender icon, name, level and
 * counters from the returned userInfo, and keeps shareInfo for the share button. A receiver
 * registered in onCreate reruns the same request when FILLINFO_ACTION is broadcast, and onDestroy
 * unregisters it. Failures show an empty-content page whose retry repeats the request. Activity
 * results go to the social share API so that shares launched here can finish.
 */
package com.fenvatix.patiread;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvatix.patiread.base.MybaseActivity;
import com.fenvatix.patiread.base.set.Setting;
import com.fenvatix.patiread.data.ShareData;
import com.fenvatix.patiread.data.UserBaseData;
import com.fenvatix.patiread.h5.H5Activity;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper;
import com.fenvatix.patiread.share.SocialShare;
import com.fenvatix.patiread.utils.MyLog;
import com.fenvatix.patiread.view.AvatarView;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;

import java.text.MessageFormat;

public class WodeActivity extends MybaseActivity {
    public static final String TAG = WodeActivity.class.getName();
    private View rootView;
    private AvatarView avatarView;
    private ImageView gender_imageview, iv_messae_awoke_icon;
    private TextView name_textview, level_textview, grade_textview, attention_textview, fans_textview, flower_textview, tv_winrate, listen_textview, comment_textview, tvFeed;

    /**
     * Self reference handed to listeners and callbacks as the Context for analytics, navigation
     * and sharing.
     */
    private WodeActivity activity;
    /**
     * Last parsed user info. It is null before the first successful load, and a null parse result
     * sends the page to the error state.
     */
    private UserBaseData data;
    /**
     * Share content from the same response. While it is null, for example before the first load
     * returns, the share button does nothing.
     */
    private ShareData shareData;


    private MyReceiver myReceiver;
    /**
     * Any broadcast with this action makes the page request its data again through MyReceiver.
     */
    public static final String FILLINFO_ACTION = "fillinfo_action";

    public static void showPage(Context context) {
        Intent intent = new Intent(context, WodeActivity.class);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // Inflated against the base content group only for layout parameters and not attached;
        // setMyContentView places it.
        rootView = mInflater.inflate(R.layout.activity_wode, getContentGroup(), false);
        setMyContentView(rootView);
        hideTitle();
        setBackground(R.color.yellow);


        // Registered on every onCreate, with onDestroy holding the matching unregister, so the
        // receiver is tied to this activity's lifetime.
        if (myReceiver == null) {
            myReceiver = new MyReceiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(FILLINFO_ACTION);
        registerReceiver(myReceiver, filter);

        // initViews must run before initData, because the request callback writes into the view
        // fields looked up there.
        initViews();

        initData();
    }


    @Override
    protected void initViews() {

        rootView.findViewById(R.id.back_layout).setOnClickListener(v -> activity.finish());

        findViewById(R.id.share_layout).setOnClickListener(v -> {
            if (shareData == null) {
                return;
            }
            MobclickAgent.onEvent(activity, "share");
            SocialShare socialShare = new SocialShare(activity);
            socialShare.show(shareData.title, shareData.content, shareData.image_url, shareData.click_url);
        });

        gender_imageview = (ImageView) rootView.findViewById(R.id.gender_icon_imageview);
        iv_messae_awoke_icon = (ImageView) rootView.findViewById(R.id.iv_messae_awoke_icon);
        // The unread marker follows the stored awoke flag at the time the page is built; the
        // message entry below clears it.
        iv_messae_awoke_icon.setVisibility(Setting.getPreferences().isAwoke() ? View.VISIBLE : View.GONE);
        name_textview = (TextView) rootView.findViewById(R.id.name_textview);
        level_textview = (TextView) rootView.findViewById(R.id.level_textview);
        attention_textview = (TextView) rootView.findViewById(R.id.attention_textview);
        fans_textview = (TextView) rootView.findViewById(R.id.fans_textview);
        grade_textview = (TextView) rootView.findViewById(R.id.grade_textview);
        listen_textview = (TextView) rootView.findViewById(R.id.listen_textview);
        flower_textview = (TextView) rootView.findViewById(R.id.flower_textview);
        tv_winrate = (TextView) rootView.findViewById(R.id.tv_winrate);
        comment_textview = (TextView) rootView.findViewById(R.id.comment_textview);

        LinearLayout works_manager_layout = (LinearLayout) rootView.findViewById(R.id.works_manager_layout);
        LinearLayout my_bag_layout = (LinearLayout) rootView.findViewById(R.id.my_bag_layout);
        LinearLayout my_message_layout = (LinearLayout) rootView.findViewById(R.id.my_message_layout);
        tvFeed = (TextView) findViewById(R.id.tv_feed);
        works_manager_layout.setOnClickListener(v -> {
            MobclickAgent.onEvent(activity, "Work_management");
            MyselfRecordActivity.showPage(activity,0);
        });
        avatarView = (AvatarView) findViewById(R.id.avatorview);
        avatarView.setOnClickListener(v -> {
            MobclickAgent.onEvent(activity, "Edit");
            FillInInfoActivity.start(activity, false);
        });

        findViewById(R.id.set_layout).setOnClickListener(v -> {
            MobclickAgent.onEvent(activity, "Set");
            SettingActivity.start(activity);
        });
        findViewById(R.id.goods_layout).setOnClickListener(v ->{
          MyCommodityActivity.startMyCommodityPage(this);
        });
        findViewById(R.id.my_pkscore).setOnClickListener(v->{
            PkScoreActivity.start(this);
        });
        findViewById(R.id.my_invitecode_layout).setOnClickListener(v -> {
            MobclickAgent.onEvent(activity, "Invitation_code");
            MyInviteCodeActivity.start(activity);
        });

        // Order matters here: the marker is hidden locally, then the false flag is saved so later
        // visits keep it hidden. Finally a hide_awoke broadcast lets any receiver of that action
        // hide its own marker.
        my_message_layout.setOnClickListener(v -> {
            MobclickAgent.onEvent(activity, "MyMessage");
            MyMessageActivity.showPage(activity);
            iv_messae_awoke_icon.setVisibility(View.GONE);
            Setting.getPreferences().saveAwoke(false);
            sendBroadcast(new Intent("hide_awoke"));
        });

        // Both the level text and the level-list link open the same H5 page explaining growth
        // levels.
        level_textview.setOnClickListener(v -> H5Activity.showH5(activity,null,"",
                "http://www.readingapp.example/h5/app/ranksdesc.html",
                "成长等级说明","",false));

        rootView.findViewById(R.id.show_level_list_textview).setOnClickListener(v ->H5Activity.showH5(activity,null, "",
                "http://www.readingapp.example/h5/app/ranksdesc.html", "成长等级说明", "", false));

    }


    @Override
    protected void initData() {
        getUserPage();
    }

    /**
     * Shows loading, posts to the my-page URL with no body parameters, then either fills the views
     * or shows a retry page. Both refresh and the broadcast receiver reuse this method.
     */
    private void getUserPage() {
        showLoading();
        MyHttpUtils helper = new MyHttpUtils();
        String url = RequstManagerWrapper.get_MyPage();
        helper.send(HttpRequest.HttpMethod.POST, url, new MyHttpUtils.OnNetCallBack() {
            @Override
            public void success(String json) {
                MyLog.d("zhl", json);
                hideOtherPage();

                // userInfo and shareInfo come from the same data object. Only a null userInfo
                // result stops the fill; a null shareInfo just leaves sharing disabled.
                JsonObject readObject = JsonObject.parse(json);
                data = UserBaseData.parser(readObject.getJsonObject("data").getJsonObject("userInfo"));
                shareData = ShareData.parser(readObject.getJsonObject("data").getJsonObject("shareInfo"));
                if (data == null) {
                    showNullContentPage("数据错误");
                    return;
                }
                avatarView.setAvatarHead(data, 130, 100);

                // sex "1" shows the man icon and "2" the woman icon. Any other value, null
                // included, hides the icon, since TextUtils.equals accepts null.
                if (TextUtils.equals(data.sex, "1")) {
                    gender_imageview.setVisibility(View.VISIBLE);
                    gender_imageview.setImageResource(R.drawable.man_icon);
                } else if (TextUtils.equals(data.sex, "2")) {
                    gender_imageview.setVisibility(View.VISIBLE);
                    gender_imageview.setImageResource(R.drawable.woman_icon);
                } else {
                    gender_imageview.setVisibility(View.GONE);
                }
                name_textview.setText(data.nick);
                level_textview.setText(data.level);
                // MessageFormat puts the count after the label, so a follow_num of 12 reads 关注12.
                attention_textview.setText(MessageFormat.format("关注{0}", data.follow_num));
                fans_textview.setText(MessageFormat.format("粉丝{0}", data.fans_num));
                grade_textview.setText(data.grade);
                listen_textview.setText(data.listen_num);
                flower_textview.setText(data.flower_num);
                comment_textview.setText(data.comment_num);
                tvFeed.setText(MessageFormat.format("帖子{0}", data.feed_num));
                // The percent sign is added here, so a win_rate of 65 shows as 65%胜率.
                tv_winrate.setText(MessageFormat.format("{0}%胜率", data.win_rate));
            }

            @Override
            public void fail(int errcode, String msg) {
                MyLog.e("zhl", msg);
                // The server message becomes the empty-page text, with a retry that repeats the
                // request.
                hideOtherPage();
                showNullContentPage(msg);
            }
        });
    }

    /**
     * Wraps the base page's empty-content view and passes refresh as the retry action.
     */
    private void showNullContentPage(String msg) {
        hideOtherPage();
        showNullContentPage(this::refresh, msg);

    }

    private void refresh() {
        getUserPage();
    }


    /**
     * Inner class so it can call refresh directly; any action other than FILLINFO_ACTION is
     * ignored.
     */
    private class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.equals(action, FILLINFO_ACTION)) {
                refresh();
            }

        }
    }

    @Override
    protected void onDestroy() {
        if (myReceiver != null) {
            unregisterReceiver(myReceiver);
        }
        super.onDestroy();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to UMShareAPI so that share flows started by SocialShare on this page
        // can deliver their callbacks.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
