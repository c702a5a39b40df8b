/*
 * Shows one text for ordinary reading, with a cover carousel above its lyrics. It fetches the read
 * detail by text id, inserts a "no music" option at the head of the music list, then builds the
 * banner and loads the subtitle file. A Handler shared with MyLrcView2 swaps between a status
 * message and the lyrics. One click listener sends four areas to the real-voice, recording,
 * ranking and illustration-editing screens. Another component can call updateCover to supply
 * edited illustrations. The banner is then rebuilt, and it prefers those over the server's
 * illustrations.
 */
package com.fenvatix.patiread.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvatix.patiread.EditIllustrationActivity;
import com.fenvatix.patiread.NewModelReadActivity;
import com.fenvatix.patiread.R;
import com.fenvatix.patiread.ReadingActivity;
import com.fenvatix.patiread.ReadingRecordActivity;
import com.fenvatix.patiread.SingleReadRankingActivity;
import com.fenvatix.patiread.base.BaseFragment;
import com.fenvatix.patiread.data.GeneralReadingPageData;
import com.fenvatix.patiread.data.ObjectData;
import com.fenvatix.patiread.data.VoiceData;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper;
import com.fenvatix.patiread.view.banner.ConvenientBanner;
import com.fenvatix.patiread.view.banner.holder.CBViewHolderCreator;
import com.fenvatix.patiread.view.banner.holder.NetworkImageHolderView;
import com.fenvatix.patiread.view.lrc.MyLrcView2;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;

/**
 * 一般阅读    文字
 */
public class GeneralReadingFragment extends BaseFragment {
    public final static String TAG = "com.fenvatix.patiread.GeneralReadingFragment";

    /**
     * Set by casting the host in onCreate, so the host must be a ReadingActivity.
     */
    private ReadingActivity activity;

    private String readtextId;
    private String homework_id;

    private View rootView;
    private LinearLayout ll_true_voice_layout, goto_record_layout, ranking_layout;// 真人配乐,去录音,朗诵排行榜
    private RelativeLayout add_illustration_layout;//插画那一块
    private RelativeLayout illustration_layout;
    private ConvenientBanner iv_cover;
    private MyLrcView2 lrc_view;
    private TextView loading_article_alert_textview;
    
    //接口返回的全部数据
    private GeneralReadingPageData data;

    public static GeneralReadingFragment getInstance(Context context, String readtextId, String homework_id) {
        GeneralReadingFragment fragment = new GeneralReadingFragment();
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
        if (data == null)
            return;
        readtextId = data.getString("readtextId");
        // homework_id is not part of the request; it is only passed on to ReadingRecordActivity.
        homework_id = data.getString("homework_id");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // initViews must run before initData, because the Handler and initPage use views found in
        // initViews.
        rootView = mInflater.inflate(R.layout.fragment_general_reading, getContentGroup(), false);
        setContentView(rootView);

        initViews();
        initData();

    }

    @Override
    protected void initViews() {
        hideTitle();

        lrc_view = (MyLrcView2) rootView.findViewById(R.id.lrc_view);
        // The lyric view reports download and parse progress through this handler using codes 1 to
        // 3.
        lrc_view.setHandler(handler);
        loading_article_alert_textview = (TextView) rootView.findViewById(R.id.loading_article_alert_textview);

        add_illustration_layout = (RelativeLayout) rootView.findViewById(R.id.add_illustration_layout);
        illustration_layout = (RelativeLayout) rootView.findViewById(R.id.illustration_layout);
        iv_cover = (ConvenientBanner) rootView.findViewById(R.id.iv_cover);
        goto_record_layout = (LinearLayout) rootView.findViewById(R.id.goto_record_layout);
        ll_true_voice_layout = (LinearLayout) rootView.findViewById(R.id.ll_true_voice_layout);
        ranking_layout = (LinearLayout) rootView.findViewById(R.id.ranking_layout);

        // One listener for all four areas, which picks the action by comparing the clicked view by
        // reference with each field.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == ll_true_voice_layout) {
                    NewModelReadActivity.start(activity, readtextId);
                } else if (v == goto_record_layout) {
                    // Passes musicList with the "无配乐" placeholder already at index 0, along with
                    // the server illustrations and the homework id.
                    ReadingRecordActivity.start(activity, data.readtextInfo.name, data.readtextInfo.subtitleUrl,
                            data.readtextInfo.id, homework_id, data.readtextInfo.illustration, data.readtextInfo.musicList);
                } else if (v == ranking_layout) {
                    SingleReadRankingActivity.start(activity, data.readtextInfo.id);
                } else if (v == add_illustration_layout) {
                    // Passes the edited illustration list, which stays empty until updateCover
                    // supplies one, together with the two literal numbers.
                    EditIllustrationActivity.start(activity, illustrations, 9, 0);
                }
            }
        };
        goto_record_layout.setOnClickListener(listener);
        ll_true_voice_layout.setOnClickListener(listener);
        ranking_layout.setOnClickListener(listener);
        add_illustration_layout.setOnClickListener(listener);

    }

    @Override
    protected void initData() {
        // Loading starts as soon as the views exist; there is no cached result, so each refresh
        // calls the endpoint again.
        requestData();
    }

    private void requestData() {
        showLoading();
        MyHttpUtils utils = new MyHttpUtils();
        utils.addBodyParam("id", readtextId);
        utils.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.get_ReadDetailUrl(), new MyHttpUtils.OnNetCallBack() {

            @Override
            public void success(String results) {
                hideOtherPage();
                JsonObject jsonObject = JsonObject.parse(results);
                // A null parse result or a missing readtextInfo leads to the refreshable empty
                // page instead of initPage.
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
                    // The placeholder goes first; each reply is parsed into a new list, so
                    // refreshing does not add more placeholders.
                    data.readtextInfo.musicList.add(0, v);
                    initPage();
                }
            }


            @Override
            public void fail(int status, String results) {
                showNullContentPage(results);
            }
        });
    }

    /**
     * Needs data to be set, because addCover falls back to data.readtextInfo.illustration when no
     * edited illustrations exist.
     */
    private void initPage() {
        // 加载封面
        addCover();
        // 加载歌词
        lrc_view.loadLrcByPath(data.readtextInfo.subtitleUrl);
    }


    /**
     * Edited illustrations, replaced as a whole by updateCover. When this list is non-empty,
     * addCover uses it instead of the server list.
     */
    private ArrayList<ObjectData> illustrations = new ArrayList<ObjectData>();

    /**
     * The image URL strings actually handed to the banner; addCover clears and refills them each
     * time, so the banner never shows stale entries.
     */
    private ArrayList<String> illustration = new ArrayList<String>();

    /**
     * 加载封面轮播图，优先使用编辑过的插画
     */

    public void addCover() {
        // If updateCover supplied two edited items, the banner shows those two URLs; if the list
        // is empty, it shows the server's illustration values in order.
        if (illustrations != null && illustrations.size() > 0) {
            illustration.clear();
            for (ObjectData s : illustrations) {
                illustration.add(s.value);
            }
        } else {
            illustration.clear();
            for (ObjectData s : data.readtextInfo.illustration) {
                illustration.add(s.value);
            }
        }

        // The banner keeps a 750:360 ratio to the screen width. Multiplying before dividing keeps
        // precision: a width of 1080 gives 388800 / 750 = 518 pixels with integer division.
        RelativeLayout.LayoutParams coverParams = new RelativeLayout.LayoutParams(screenWidth, screenWidth * 360 / 750);
        iv_cover.setLayoutParams(coverParams);
        // The add-illustration overlay gets the same size parameters, so it exactly covers the
        // banner.
        rootView.findViewById(R.id.add_illustration_layout).setLayoutParams(coverParams);//750 360

        iv_cover.setPageIndicator(new int[]{R.drawable.ic_page_indicator, R.drawable.ic_page_indicator_focused})
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL).setOnItemClickListener(null);
        iv_cover.setPages(new CBViewHolderCreator<NetworkImageHolderView>() {
            @Override
            public NetworkImageHolderView createHolder() {
                return new NetworkImageHolderView();
            }
        }, illustration);
        // Looping is always on, but auto-turning starts only with two or more images, every 5000
        // ms; a single cover stays still.
        iv_cover.setCanLoop(true);
        if (illustration.size() > 1)
            iv_cover.startTurning(5000);
    }


    private void showNullContentPage(String results) {
        hideOtherPage();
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
     * Created with the no-argument constructor during fragment construction, so messages run on
     * the constructing thread's Looper, where the view updates below take place.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Code 1: the lyrics are hidden and a waiting message is shown while the subtitle
                // file downloads.
                case 1:// 开始下载歌词
                    loading_article_alert_textview.setVisibility(View.VISIBLE);
                    lrc_view.setVisibility(View.GONE);
                    loading_article_alert_textview.setText("别急，正在加载文章内容......");
                    break;
                case 2:// 歌词下载失败
                    loading_article_alert_textview.setVisibility(View.VISIBLE);
                    lrc_view.setVisibility(View.GONE);
                    // Code 2: the message becomes a retry prompt, and tapping it reloads the same
                    // subtitle URL from data.
                    loading_article_alert_textview.setText("文章内容加载失败，点击重试");
                    loading_article_alert_textview
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    lrc_view.loadLrcByPath(data.readtextInfo.subtitleUrl);
                                }
                            });
                    break;
                // Code 3: the message is hidden and the lyrics are shown; a retry listener set by
                // code 2 stays on the hidden text view.
                case 3:// 解析完成
                    loading_article_alert_textview.setVisibility(View.GONE);
                    lrc_view.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Stores the caller's list by reference and rebuilds the banner at once. An empty list makes
     * addCover fall back to data.readtextInfo.illustration, so that case needs a loaded reply.
     */
    public void updateCover(
            ArrayList<ObjectData> illustrations) {
        this.illustrations = illustrations;
        for (ObjectData m : illustrations) {
        }
        addCover();
    }

}
