/*
 * Shows one text for follow-along reading. When the host activity is created it inflates the
 * layout, posts the text id to the read-detail endpoint, parses the reply into
 * GeneralReadingPageData and loads that text's subtitle file into MyLrcView2. While the subtitle
 * file downloads and is parsed, MyLrcView2 posts codes to the shared Handler, which switches
 * between a status message and the lyrics. The record button opens FollowingRecordActivity2 with
 * values from the fetched data. An empty or failed reply shows an empty page whose refresh repeats
 * the request.
 */
package com.fenvatix.patiread.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvatix.patiread.FollowingRecordActivity2;
import com.fenvatix.patiread.R;
import com.fenvatix.patiread.ReadingActivity;
import com.fenvatix.patiread.base.BaseFragment;
import com.fenvatix.patiread.data.GeneralReadingPageData;
import com.fenvatix.patiread.data.VoiceData;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper;
import com.fenvatix.patiread.view.lrc.MyLrcView2;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 跟读    文字
 */
public class FollowReadingFragment extends BaseFragment {
    public final static String TAG = "com.fenvatix.patiread.FollowReadingFragment";
    /**
     * Set by casting the host in onCreate, so this fragment can only be attached to a
     * ReadingActivity; any other host throws ClassCastException.
     */
    private ReadingActivity activity;

    private String readtextId;
    private String homework_id;

    private View rootView;
    private MyLrcView2 lrc_view;
    private TextView loading_article_alert_textview;
    private LinearLayout goto_record_layout;

    //接口返回的全部数据
    private GeneralReadingPageData data;

    /**
     * The keys "readtextId" and "homework_id" must match the ones onCreate reads back.
     */
    public static FollowReadingFragment getInstance(Context context, String readtextId, String homework_id) {
        FollowReadingFragment fragment = new FollowReadingFragment();
        Bundle bundle = new Bundle();
        bundle.putString("readtextId", readtextId);
        bundle.putString("homework_id", homework_id);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (ReadingActivity) getActivity();
        Bundle data = getArguments();
        // With no arguments both ids stay null, and requestData then sends a null id.
        if (data == null)
            return;
        readtextId = data.getString("readtextId");
        homework_id = data.getString("homework_id");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Views are built here, in onActivityCreated, so initViews must run before initData: both
        // the Handler and initPage use lrc_view.
        rootView = mInflater.inflate(R.layout.fragment_follow_reading, getContentGroup(), false);
        setContentView(rootView);

        initViews();
        initData();
    }

    @Override
    protected void initViews() {
        hideTitle();

        lrc_view = (MyLrcView2) rootView.findViewById(R.id.lrc_view);
        // MyLrcView2 reports loading progress through this handler using the codes 1, 2 and 3
        // handled at the bottom of the class.
        lrc_view.setHandler(handler);
        loading_article_alert_textview = (TextView) rootView.findViewById(R.id.loading_article_alert_textview);
        goto_record_layout = (LinearLayout) rootView.findViewById(R.id.goto_record_layout);

        goto_record_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads data.readtextInfo when tapped, not when bound, so it uses whichever reply
                // arrived last.
                FollowingRecordActivity2.start(activity, data.readtextInfo.name, data.readtextInfo.subtitleUrl,
                        data.readtextInfo.voice.voice_url, data.readtextInfo.id);
            }
        });
    }

    @Override
    protected void initData() {
        requestData();
    }

    private void requestData() {
        // The loading page stays up until a callback arrives; both success and fail remove it
        // through hideOtherPage.
        showLoading();
        MyHttpUtils utils = new MyHttpUtils();
        utils.addBodyParam("id", readtextId);
        utils.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.get_ReadDetailUrl(), new MyHttpUtils.OnNetCallBack() {

            @Override
            public void success(String results) {
                hideOtherPage();
                JsonObject jsonObject = JsonObject.parse(results);
                // A null parse result or a missing readtextInfo both lead to the refreshable empty
                // page below.
                data = GeneralReadingPageData.parser(jsonObject.getJsonObject("data"));

                if (data == null || data.readtextInfo == null) {
                    showNullContentPage("暂无数据，点击刷新");
                } else {
                    // 配乐列表最前面加入“无配乐”选项
                    VoiceData v = new VoiceData();
                    v.id = "";
                    v.lrc_url = "";
                    v.voice_time = "";
                    v.name = "无配乐";
                    // The placeholder goes at index 0, so "无配乐" is always the first music choice.
                    // Each reply is parsed into a fresh list, so repeated refreshes do not stack
                    // placeholders.
                    data.readtextInfo.musicList.add(0, v);
                    initPage();
                }
            }


            @Override
            public void fail(int status, String results) {
                // The failure text from the network layer is shown as the empty-page message.
                showNullContentPage(results);
            }
        });
    }

    private void initPage() {
        // 加载歌词
        lrc_view.loadLrcByPath(data.readtextInfo.subtitleUrl);
    }


    private void showNullContentPage(String results) {
        hideOtherPage();
        // Calls the BaseFragment overload that takes a listener; this private one-argument version
        // only adds hideOtherPage and a refresh that re-runs requestData.
        showNullContentPage(new onRefreshContentListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        }, results);
    }


    private void refresh() {
        requestData();
    }

    /**
     * Built during fragment construction with the no-argument Handler constructor, so it uses the
     * Looper of the constructing thread. handleMessage runs on that thread and touches views
     * there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Code 1: the lyrics are hidden behind a waiting message while the subtitle file
                // downloads.
                case 1:// 开始下载歌词
                    loading_article_alert_textview.setVisibility(View.VISIBLE);
                    lrc_view.setVisibility(View.GONE);
                    loading_article_alert_textview.setText("别急，正在加载文章内容......");
                    break;
                case 2:// 歌词下载失败
                    loading_article_alert_textview.setVisibility(View.VISIBLE);
                    lrc_view.setVisibility(View.GONE);
                    // Code 2: the message becomes a retry prompt, and tapping it reloads the same
                    // subtitle URL.
                    loading_article_alert_textview.setText("文章内容加载失败，点击重试");
                    loading_article_alert_textview
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    lrc_view.loadLrcByPath(data.readtextInfo.subtitleUrl);
                                }
                            });
                    break;
                // Code 3 hides the message and shows the parsed lyrics; the retry listener from
                // code 2 stays attached to the now hidden text view.
                case 3:// 解析完成
                    loading_article_alert_textview.setVisibility(View.GONE);
                    lrc_view.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    };

}
