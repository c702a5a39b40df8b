/*
 * Builds the PK hub screen: a top-five ranking preview, a rules popup and three entry points into
 * different challenge modes. initData shows the loading page and posts a request for the first
 * ranking page, and the parsed result is stored in data. setData then draws the ranking rows and
 * attaches the click handlers. The free and lesson challenge handlers do not start an activity;
 * they send a Message carrying data.userInfo to the shared SocketResponse dialogHandler. If that
 * response fails, the ranking is hidden and those two entries do nothing until a later load
 * succeeds.
 */
package com.fenvatix.patiread;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvatix.patiread.base.MybaseActivity;
import com.fenvatix.patiread.base.set.MyappInfo;
import com.fenvatix.patiread.base.ui.RoundImageView;
import com.fenvatix.patiread.data.PKIndexPageData;
import com.fenvatix.patiread.data.UserOutlineInfoData;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.socket.SocketResponse;
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.MessageFormat;
import java.util.ArrayList;

public class PKIndexActivity extends MybaseActivity {

    public static final String TAG = "com.fenvatix.patiread.PKIndexActivity";
    /**
     * Holds the rules popup that is on screen, so a new call can dismiss it; the back-key handler
     * sets it to null.
     */
    public PopupWindow popupWindow;
    private PKIndexActivity activity;
    private View rootView;
    //课文挑战
    private RelativeLayout lesson_pk_layout;
    //自由挑战
    private RelativeLayout free_pk_layout;
    private RelativeLayout offline_pk_layout;
    private LinearLayout ranking_layout, ranking_content_layout;
    private TextView more_ranking_textview;
    /**
     * Set by every successful response. The free and lesson challenge handlers read it when tapped
     * and return early while it is null.
     */
    private PKIndexPageData data;

    /**
     * Starts this activity from any Context.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, PKIndexActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        rootView = mInflater.inflate(R.layout.activity_pk_index, getContentGroup(), false);
        setMyContentView(rootView);
        initViews();
        initData();
    }

    @Override
    protected void initViews() {
        setTitleStr("挑战PK");

        setLeftButton(R.layout.fh41_backbutton, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });

        // The popup is anchored to the window's content view, so it can be sized to cover the
        // whole content area.
        setTitleRightInfo("规则", "#FF27aafd", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Window window = getWindow();
                View view2 = window.getDecorView();
                View anchor = view2.findViewById(android.R.id.content);
                popupPKRuleWindow(anchor);
            }
        });

        lesson_pk_layout = (RelativeLayout) rootView.findViewById(R.id.lesson_pk_layout);
        free_pk_layout = (RelativeLayout) rootView.findViewById(R.id.free_pk_layout);
        offline_pk_layout = (RelativeLayout) rootView.findViewById(R.id.offline_pk_layout);
        ranking_layout = (LinearLayout) rootView.findViewById(R.id.ranking_layout);
        ranking_content_layout = (LinearLayout) rootView.findViewById(R.id.ranking_content_layout);
        more_ranking_textview = (TextView) rootView.findViewById(R.id.more_ranking_textview);
    }

    @Override
    protected void initData() {
        showLoading();
        requestData();
    }

    /**
     * Requests one page of five ranking entries. A success without data or without userInfo shows
     * the empty page and skips setData, so the entry buttons get no click handlers in that case. A
     * failure calls setData(null), which hides the ranking but still wires the buttons.
     */
    private void requestData() {
        MyHttpUtils httpUtils = new MyHttpUtils();
        httpUtils.addBodyParam("pageNum", "1");
        httpUtils.addBodyParam("pageSize", "5");
        httpUtils.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.get_PKRankingTopNUrl(), new MyHttpUtils.OnNetCallBack() {

            @Override
            public void success(String result) {
                mDialog.cancel();
                hideOtherPage();
                JsonObject content = JsonObject.parse(result);
                data = PKIndexPageData.parser(content.getJsonObject("data"));
                // Both objects are required: userInfo is what the two challenge handlers send to
                // the socket handler.
                if (data == null || data.userInfo == null) {
                    showNullContentPage("暂无数据");
                    return;
                }
                setData(data.pkRanking);
            }

            @Override
            public void fail(int responseCode, String message) {
                hideOtherPage();
                setData(null);
            }
        });
    }

    /**
     * Draws up to five ranking rows from the list and then attaches the three challenge handlers.
     * The handlers are attached even when the list is null or empty.
     */
    private void setData(ArrayList<UserOutlineInfoData> arrayList) {
        if (arrayList == null || arrayList.size() == 0) {
            ranking_layout.setVisibility(View.GONE);
        } else {
            ranking_layout.setVisibility(View.VISIBLE);
            more_ranking_textview.setOnClickListener(view -> {
                if (MyappInfo.checkBind(activity)) {
                    PKRankingActivity.start(activity);
                }
            });

            ranking_content_layout.removeAllViews();
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT; weight 1 gives each row an equal share
            // of the horizontal container.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
            params.weight = 1;

            for (int i = 0; i < arrayList.size(); i++) {
                // Entries after the fifth are skipped even if the server returns more.
                if (i < 5) {
                    final UserOutlineInfoData data1 = arrayList.get(i);
                    View itemView = mInflater.inflate(R.layout.fragment_maintab_read_ranking_item, null);
                    //设置皇冠图片
                    ImageView crown_imageview = (ImageView) itemView.findViewById(R.id.crown_imageview);
                    View head_bg_view = itemView.findViewById(R.id.head_bg_view);
                    // Ranks 4 and 5 hide the crown and make the background circle INVISIBLE rather
                    // than GONE, so it still takes up space and their avatars line up with ranks 1
                    // to 3.
                    if (i >= 3) {
                        crown_imageview.setVisibility(View.GONE);
                        head_bg_view.setVisibility(View.INVISIBLE);
                    } else {
                        crown_imageview.setVisibility(View.VISIBLE);
                        head_bg_view.setVisibility(View.VISIBLE);
                        if (i == 0) {
                            crown_imageview.setImageResource(R.drawable.icon_crown_first);
                            head_bg_view.setBackgroundResource(R.drawable.shape_circle_feb11c);
                        } else if (i == 1) {
                            crown_imageview.setImageResource(R.drawable.icon_crown_second);
                            head_bg_view.setBackgroundResource(R.drawable.shape_circle_ceb469);
                        } else if (i == 2) {
                            crown_imageview.setImageResource(R.drawable.icon_crown_third);
                            head_bg_view.setBackgroundResource(R.drawable.shape_circle_a8a8a8);
                        }
                    }
                    RoundImageView round_imageview1 = (RoundImageView) itemView.findViewById(R.id.head_imageview);
                    bitmapUtils.display(round_imageview1, data1.avator_head);

                    TextView textview1 = (TextView) itemView.findViewById(R.id.name_textview);
                    textview1.setText(data1.nick);

                    TextView number_textview = (TextView) itemView.findViewById(R.id.num_textview);
                    // The label is the 1-based rank, so index 0 shows "1".
                    number_textview.setText(MessageFormat.format("{0}", String.valueOf(i + 1)));

                    itemView.setOnClickListener(view -> {
                        ReaderMainActivity.Companion.start(activity, data1.id);
                    });
                    ranking_content_layout.addView(itemView, params);
                }
            }
        }

        // The free challenge sends what 3 with userInfo and an empty readtext_id.
        free_pk_layout.setOnClickListener(view -> {
            if (data == null) {
                return;
            }
            Message msg = new Message();
            msg.what = 3;
            Bundle bundle = new Bundle();
            bundle.putSerializable("userInfo", data.userInfo);
            bundle.putString("readtext_id", "");
            msg.setData(bundle);
            SocketResponse.getInstance().dialogHandler.sendMessage(msg);
        });

        // The lesson challenge sends what 2 with only userInfo and no readtext_id.
        lesson_pk_layout.setOnClickListener(view -> {
            if (data == null) {
                return;
            }
            Message msg = new Message();
            msg.what = 2;
            Bundle bundle = new Bundle();
            bundle.putSerializable("userInfo", data.userInfo);
            msg.setData(bundle);
            SocketResponse.getInstance().dialogHandler.sendMessage(msg);
        });

        // The offline entry opens its page only when MyappInfo.checkBind allows it.
        offline_pk_layout.setOnClickListener(view -> {
            if (MyappInfo.checkBind(activity)) {
                AsyncPKActivity.startPage(activity);
            }
        });
    }

    /**
     * Sets up the title and back button again before showing the base empty page, whose retry runs
     * refresh().
     */
    private void showNullContentPage(String message) {
        showTitle();
        setTitleStr("挑战排行榜");
        setLeftButton(R.layout.fh41_backbutton, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        hideOtherPage();
        showNullContentPage(new onRefreshContentListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        }, message);
    }

    /**
     * Shows the rules image in a popup the size of the anchor, over a semi-transparent black
     * background. Any popup already showing is dismissed first. Tapping the image or its
     * surroundings, or pressing back, closes it.
     */
    public void popupPKRuleWindow(View anchor) {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }

        final View contentView = mInflater.inflate(R.layout.popup_pk_rule, null);
        ImageView iv = (ImageView) contentView.findViewById(R.id.pk_rule_imageview);
        iv.setOnClickListener(view -> {
            popupWindow.dismiss();
        });
        contentView.setOnClickListener(view -> {
            popupWindow.dismiss();
        });
        // 设置android:focusableInTouchMode="true"
        contentView.setFocusable(true);
        // The content view must be focusable in touch mode, as must the popup, so the back key
        // reaches the key listener below instead of the activity.
        contentView.setFocusableInTouchMode(true);
        popupWindow = new PopupWindow(contentView, anchor.getWidth(), anchor.getHeight());
        popupWindow.setFocusable(true);
        // #80000000 is black at about 50 % alpha, which dims the screen behind the rules.
        ColorDrawable dw = new ColorDrawable(Color.parseColor("#80000000"));
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.setOutsideTouchable(true);
        // Handles back by dismissing the popup and returning true so the activity does not also
        // finish; all other keys pass through.
        contentView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                //keyCode == 4 返回键
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    popupWindow.dismiss();
                    popupWindow = null;
                    return true;
                }
                return false;
            }
        });
        // A drop-down is placed below the anchor, so a y-offset of minus the anchor height moves
        // it up to the anchor's top edge. For example, an 1800 px tall anchor gives an offset of
        // -1800, so the popup covers the content area exactly.
        popupWindow.showAsDropDown(anchor, 0, -anchor.getHeight());
        popupWindow.update();
    }

    /**
     * Used by the empty page's retry: it shows the loading page and repeats the ranking request.
     */
    private void refresh() {
        showLoading();
        requestData();
    }

}
