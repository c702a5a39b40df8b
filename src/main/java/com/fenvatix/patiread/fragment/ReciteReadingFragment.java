/*
 * Recitation page for one reading text. requestData fetches the text's details by readtextId,
 * inserts a "无配乐" (no background music) entry at the front of the music list, and loads the text's
 * subtitle file into the MyLrcView2. The lyric view reports its loading progress to handler as
 * messages 1, 2 and 3, and handler switches between the loading/error text and the lyric view.
 * Three buttons pick one hint mode stored in type, and the record button starts
 * RecitingRecordActivity with that mode and the loaded text's name, subtitle URL and id.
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

import com.fenvatix.patiread.R;
import com.fenvatix.patiread.ReadingActivity;
import com.fenvatix.patiread.RecitingRecordActivity;
import com.fenvatix.patiread.base.BaseFragment;
import com.fenvatix.patiread.data.GeneralReadingPageData;
import com.fenvatix.patiread.data.VoiceData;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper;
import com.fenvatix.patiread.view.lrc.MyLrcView2;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 背诵片段
 *
 */
public class ReciteReadingFragment extends BaseFragment {

    public static final String TAG = "com.fenvatix.patiread.ReciteReadingFragment";

    /**
     * Hint modes passed to RecitingRecordActivity; type starts at NO_ALERT.
     */
    public static final int NO_ALERT = 0;

    public static final int FIRST_ALERT = 1;

    public static final int SENTENCE_ALERT = 2;

    private ReadingActivity activity;
    private GeneralReadingPageData data;

    private String readtextId;
    private String homework_id;

    private LinearLayout ranking_layout;
    private LinearLayout ll_true_voice_layout;
    private LinearLayout goto_record_layout;
    private MyLrcView2 lrc_view;
    private TextView loading_article_alert_textview;

    private TextView no_alert_texxtview, first_alert_textview, sentence_alert_textview;

    private int type = 0;

    private View rootView;

    public static ReciteReadingFragment getInstance(Context context,
                                                    String readtextId,
                                                    String homework_id) {
        ReciteReadingFragment fragment = new ReciteReadingFragment();
        Bundle bundle = new Bundle();
        bundle.putString("readtextId", readtextId);
        bundle.putString("homework_id", homework_id);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requires a ReadingActivity host. If there are no arguments, readtextId stays null and
        // that null is what requestData posts as "id".
        activity = (ReadingActivity) getActivity();
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }

        readtextId = bundle.getString("readtextId");
        homework_id = bundle.getString("homework_id");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Views are built in onActivityCreated, so initViews must follow setContentView, and it
        // must also follow the assignment of rootView because every lookup goes through it.
        rootView = mInflater.inflate(R.layout.fragment_recite_reading, getContentGroup(), false);
        setContentView(rootView);

        initViews();
        initData();
    }

    @Override
    protected void initViews() {
        hideTitle();

        lrc_view = (MyLrcView2) rootView.findViewById(R.id.lrc_view);
        // Must run before requestData loads the subtitle, otherwise the lyric view's loading
        // messages have no handler to reach.
        lrc_view.setHandler(handler);

        loading_article_alert_textview = (TextView) rootView.findViewById(R.id.loading_article_alert_textview);

        goto_record_layout = (LinearLayout) rootView.findViewById(R.id.goto_record_layout);

        no_alert_texxtview = (TextView) rootView.findViewById(R.id.no_alert_texxtview);
        first_alert_textview = (TextView) rootView.findViewById(R.id.first_alert_textview);
        sentence_alert_textview = (TextView) rootView.findViewById(R.id.sentence_alert_textview);

        // One shared listener. Each hint button highlights itself with the gradient background and
        // white text and resets the other two to the outlined style, so exactly one mode appears
        // selected.
        View.OnClickListener clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (v == no_alert_texxtview) {
                    type = NO_ALERT;
                    no_alert_texxtview.setBackgroundResource(R.drawable.blue_gradient_corners_25_bg);
                    no_alert_texxtview.setTextColor(0xFFFFFFFF);

                    first_alert_textview.setBackgroundResource(R.drawable.rect_solid_white_stork_98d7ff_1_corners_20_bg);
                    first_alert_textview.setTextColor(0xFF27AAFD);

                    sentence_alert_textview.setBackgroundResource(R.drawable.rect_solid_white_stork_98d7ff_1_corners_20_bg);
                    sentence_alert_textview.setTextColor(0xFF27AAFD);
                } else if (v == first_alert_textview) {
                    type = FIRST_ALERT;
                    no_alert_texxtview.setBackgroundResource(R.drawable.rect_solid_white_stork_98d7ff_1_corners_20_bg);
                    no_alert_texxtview.setTextColor(0xFF27AAFD);

                    first_alert_textview.setBackgroundResource(R.drawable.blue_gradient_corners_25_bg);
                    first_alert_textview.setTextColor(0xFFFFFFFF);

                    sentence_alert_textview.setBackgroundResource(R.drawable.rect_solid_white_stork_98d7ff_1_corners_20_bg);
                    sentence_alert_textview.setTextColor(0xFF27AAFD);
                } else if (v == sentence_alert_textview) {
                    type = SENTENCE_ALERT;
                    no_alert_texxtview.setBackgroundResource(R.drawable.rect_solid_white_stork_98d7ff_1_corners_20_bg);
                    no_alert_texxtview.setTextColor(0xFF27AAFD);

                    first_alert_textview.setBackgroundResource(R.drawable.rect_solid_white_stork_98d7ff_1_corners_20_bg);
                    first_alert_textview.setTextColor(0xFF27AAFD);

                    sentence_alert_textview.setBackgroundResource(R.drawable.blue_gradient_corners_25_bg);
                    sentence_alert_textview.setTextColor(0xFFFFFFFF);
                } else if (v == goto_record_layout) {
                    // Reads data.readtextInfo, so it relies on a successful requestData having
                    // already set data.
                    RecitingRecordActivity.start(activity, type,
                            data.readtextInfo.name,
                            data.readtextInfo.subtitleUrl,
                            data.readtextInfo.id, "");
                }
            }
        };
        goto_record_layout.setOnClickListener(clickListener);
        no_alert_texxtview.setOnClickListener(clickListener);
        first_alert_textview.setOnClickListener(clickListener);
        sentence_alert_textview.setOnClickListener(clickListener);

    }

    @Override
    protected void initData() {
        requestData();
    }

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {

            switch (msg.what) {
                // Message 1: loading has started, so the lyric view is hidden behind the waiting
                // text.
                case 1:  // 开始加载
                    loading_article_alert_textview.setVisibility(View.VISIBLE);
                    lrc_view.setVisibility(View.GONE);
                    loading_article_alert_textview.setText("别急，正在加载文章内容......");
                    break;
                case 2: //加载失败
                    loading_article_alert_textview.setVisibility(View.VISIBLE);
                    lrc_view.setVisibility(View.GONE);
                    loading_article_alert_textview.setText("文章内容加载失败，点击重试");

                    // Replaces any previous retry listener on each failure; tapping reloads the
                    // same subtitle URL, which leads back to messages 1–3.
                    loading_article_alert_textview.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            lrc_view.loadLrcByPath(data.readtextInfo.subtitleUrl);
                        }
                    });
                    break;
                // Message 3: loading finished, so the lyric view replaces the loading text, which
                // then stays hidden while the retry listener is still attached to it.
                case 3: // 加载完成
                    loading_article_alert_textview.setVisibility(View.GONE);
                    lrc_view.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * 请求网络数据
     */
    private void requestData() {
        showLoading();

        MyHttpUtils net = new MyHttpUtils();
        // The only body parameter is the reading text's id taken from the arguments.
        net.addBodyParam("id", readtextId);
        net.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.get_ReadDetailUrl(), new MyHttpUtils.OnNetCallBack() {
            @Override
            public void success(String JsonString) {
                hideOtherPage();
                JsonObject jsonObject = JsonObject.parse(JsonString);

                // If data or its readtextInfo is null, the page shows the empty view with a retry
                // and nothing is added to the music list.
                data = GeneralReadingPageData.parser(jsonObject.getJsonObject("data"));

                if (null == data || null == data.readtextInfo) {
                    showNullContentPage("暂无数据，点击刷新");
                    return;
                }

                VoiceData musicData = new VoiceData();
                musicData.id = "";
                musicData.lrc_url = "";
                musicData.voice_time = "";
                musicData.name = "无配乐";

                // Index 0 becomes a placeholder with empty id, URL and time, so the server's
                // tracks shift up by one position; this needs musicList to be non-null and
                // mutable.
                data.readtextInfo.musicList.add(0, musicData);
                initPage();
            }

            @Override
            public void fail(int errorCode, String errorMsg) {
                showNullContentPage(errorMsg);
            }
        });
    }

    private void initPage() {
        // Only the subtitle is loaded here; visibility is then handled entirely by the lyric
        // view's messages to handler.
        lrc_view.loadLrcByPath(data.readtextInfo.subtitleUrl);
    }

    // 启动/显示 空显示页面
    private void showNullContentPage(String msg) {
        // Both empty outcomes, no data and request failure, come through here, so the overlay is
        // cleared on the failure path as well; the retry starts a fresh request through refresh.
        hideOtherPage();
        showNullContentPage(new onRefreshContentListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        }, msg);
    }

    private void refresh() {
        requestData();
    }

}
