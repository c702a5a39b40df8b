/*
 * Searches a book's chapters by keyword and lets the user open a result or unlock it. The first
 * search starts from the "key" extra, and each later search from the search button or the
 * keyboard's search action. search() posts one page of 20 results and fills the shared chapters
 * list behind the adapter: page 1 replaces the list and later pages append. Tapping a row runs a
 * free/tag/VIP/exchange check that either opens NewModelReadActivity or shows an unlock dialog. A
 * coin exchange ends in a result dialog, and a successful exchange posts an event that this
 * activity receives and answers by searching again.
 */
package com.fenvatix.patiread;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvatix.patiread.adapter.SearchChapterReadAdapter;
import com.fenvatix.patiread.base.MybaseActivity;
import com.fenvatix.patiread.base.set.MyappInfo;
import com.fenvatix.patiread.data.ChaptersData;
import com.fenvatix.patiread.event.OutsideBookBuyEvent;
import com.fenvatix.patiread.event.VipBuyEvent;
import com.fenvatix.patiread.json.JsonArray;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper;
import com.fenvatix.patiread.utils.AppTools;
import com.fenvatix.patiread.utils.MToast;
import com.fenvatix.patiread.utils.MyLog;
import com.fenvatix.patiread.view.xlist.XListView;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 搜索章节
 */
public class SearchChapterReadActivity extends MybaseActivity {

    /**
     * Held so anonymous listeners, dialogs and started activities can use this activity as their
     * Context.
     */
    private SearchChapterReadActivity activity;
    private TextView mTvSearch;
    private LinearLayout mIvBack;
    private EditText mEtSearch;
    private XListView mXlv;
    private String keyword;
    /**
     * The adapter is given this same list instance, so the search callback changes it in place and
     * then calls notifyDataSetChanged.
     */
    private List<ChaptersData> chapters = new ArrayList<ChaptersData>();
    private SearchChapterReadAdapter mAdapter = null;
    /**
     * 1-based page number sent with each request; a new search and a pull-to-refresh set it to 1,
     * and load-more adds 1.
     */
    private int pageNum = 1;

    /**
     * The keyword travels as the "key" extra, which initData reads back to fill the search box and
     * run the first search.
     */
    public static void start(Context context, String keyword) {
        Intent intent = new Intent(context, SearchChapterReadActivity.class);
        intent.putExtra("key", keyword);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setMyContentView(R.layout.activity_search_chapter);
        // Paired with the unregister in onDestroy, so the subscriber methods below stop receiving
        // events once the activity is gone.
        EventBus.getDefault().register(this);
        initViews();
        initData();
    }

    @Override
    protected void initViews() {
        hideTitle();
        mTvSearch = (TextView) findViewById(R.id.tv_search);
        mIvBack = (LinearLayout) findViewById(R.id.ll_back);
        mEtSearch = (EditText) findViewById(R.id.et_search);
        mEtSearch.setHint("请输入章节名称");
        mIvBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppTools.hiddenKeyBoard(activity);
                finish();
            }
        });
        mTvSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                search();
            }
        });
        mEtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is consumed; returning false for other actions
                // leaves them to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    mDialog.show();
                    search();
                    return true;
                }
                return false;
            }
        });
        mXlv = (XListView) findViewById(R.id.xlv);
        mXlv.setPullLoadEnable(true);
        mXlv.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                // Refresh and load-more reuse the keyword field from the last submitted search,
                // not the box's current text, so unsubmitted edits do not change paging.
                pageNum = 1;
                search(keyword);
            }

            @Override
            public void onLoadMore() {
                // For example, after page 1 has loaded, a load-more requests page 2, and its rows
                // are appended below page 1.
                pageNum = pageNum + 1;
                search(keyword);
            }
        });
        mXlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // XListView counts its header rows in position, so with one header, position 1
                // maps to index 0; the range check drops header and footer taps.
                int n = position - mXlv.getHeaderViewsCount();
                if (n >= 0 && n < chapters.size()) {
                    ChaptersData data = chapters.get(n);
                    onChapterClick(data);
                }
            }
        });
    }

    /**
     * Starts a new search from the box text, always at page 1, so the response replaces the list
     * instead of appending to it.
     */
    private void search() {
        pageNum = 1;
        keyword = mEtSearch.getText().toString();
        mDialog.show();
        search(keyword);
    }

    @Override
    protected void initData() {
        keyword = getIntent().getStringExtra("key");
        mEtSearch.setText(keyword);
        mAdapter = new SearchChapterReadAdapter(this, chapters);
        mXlv.setAdapter(mAdapter);
        search();
    }

    /**
     * The parameter hides the keyword field. The search button stays disabled until either
     * callback runs, which blocks repeat taps; pull gestures are not blocked.
     */
    private void search(String keyword) {
        mTvSearch.setEnabled(false);
        MyHttpUtils http = new MyHttpUtils();
        http.addBodyParam("key", keyword);
        http.addBodyParam("pageNum", "" + pageNum);
        http.addBodyParam("pageSize", "20");
        // Lesson search sends "2" here and reads a "texts" array; this request reads "chapters"
        // instead.
        http.addBodyParam("type", "4");
        http.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.searchUrl(), new MyHttpUtils.OnNetCallBack() {

            @Override
            public void success(String result) {
                mDialog.dismiss();
                mTvSearch.setEnabled(true);
                // The clear happens in the callback, not before the request, so old rows stay
                // visible while a new first page loads.
                if (pageNum == 1) {
                    chapters.clear();
                }
                mDialog.dismiss();
                // Ends both the pull-to-refresh and the load-more animation, whichever one started
                // the request.
                stop();
                JsonObject jo = JsonObject.parse(result);
                JsonArray array = jo.getJsonObject("data").getJsonArray("chapters");
                // A missing "chapters" array counts as zero results instead of stopping the loop.
                for (int i = 0; array != null && i < array.size(); i++) {
                    chapters.add(ChaptersData.parser((JsonObject) array.get(i)));
                }
                // The check looks at the whole list, so an empty first page shows the toast, while
                // an empty later page keeps the earlier rows and shows nothing.
                if (chapters.size() == 0) {
                    MToast.toast(getApplicationContext(), "无匹配数据");
                }
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void fail(int code, String error) {
                mDialog.dismiss();
                mTvSearch.setEnabled(true);
                stop();
                mDialog.dismiss();
                MToast.toast(getApplicationContext(), error);
            }
        });
    }

    private void stop() {
        mXlv.stopRefresh();
        mXlv.stopLoadMore();
    }

    // 确定点击后调用的方法 ,先判断是否免费试读，如果不免费试读，再判断是否兑换和是否是用户兑换
    private void onChapterClick(ChaptersData data) {
        // Each branch that opens the reader passes the same arguments: the first chapter's id, the
        // price, "PTB" and both exchange flags.
        if (TextUtils.equals(data.chapters.get(0).is_free, "1")) {
            NewModelReadActivity.start(activity, data.chapters.get(0).id, data.price, "PTB", data.is_exchange,
                    data.is_user_exchange);
            // 说明不免费试读
        } else {

            if (TextUtils.equals(data.tag, "1")) {
                NewModelReadActivity.start(activity, data.chapters.get(0).id, data.price, "PTB", data.is_exchange,
                        data.is_user_exchange);
            } else if (TextUtils.equals(data.tag, "2")) {
                if (MyappInfo.isVip()) {
                    // 是会员，直接跳转
                    NewModelReadActivity.start(activity, data.chapters.get(0).id, data.price, "PTB", data.is_exchange,
                            data.is_user_exchange);
                } else {
                    if (TextUtils.equals(data.is_exchange, "1")) {
                        if (TextUtils.equals(data.is_user_exchange, "1")) {
                            // 已兑换，跳转
                            NewModelReadActivity.start(activity, data.chapters.get(0).id, data.price, "PTB",
                                    data.is_exchange, data.is_user_exchange);
                            // 未兑换，弹窗提示
                        } else if (TextUtils.equals(data.is_user_exchange, "2")) {
                            showAlertDialog(1, data);
                        }
                    } else if (TextUtils.equals(data.is_exchange, "2")) {
                        // VIP专享，弹窗提示
                        showAlertDialog(2, data);
                    }
                }
            }
        }
    }

    /**
     * Shows nothing when MyappInfo.checkBind returns false. Type 1 offers VIP or a coin exchange,
     * type 2 offers only VIP, and any other type shows just the message area and the close button.
     */
    public void showAlertDialog(int type, ChaptersData data) {
        if (MyappInfo.checkBind(activity)) {
            final Dialog dialog = new AlertDialog.Builder(activity).create();
            // The dialog is shown first and then gets its custom layout set on its window,
            // replacing the builder's default content.
            dialog.show();
            if (dialog.getWindow() == null) {
                return;
            }
            dialog.getWindow().setContentView(R.layout.new_common_dialog_layout);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
            // Limits the dialog to 70% of the screen width; on a 1080-pixel-wide display, 1080 * 7
            // / 10 gives 756.
            p.width = (dialog.getWindow().getWindowManager().getDefaultDisplay().getWidth() * 7) / 10;
            dialog.getWindow().setAttributes(p);
            TextView msg = (TextView) dialog.getWindow().findViewById(R.id.content_textview);
            TextView subhead = (TextView) dialog.getWindow().findViewById(R.id.content_textview2);
            Button commit = (Button) dialog.getWindow().findViewById(R.id.ok_button);
            Button button_cancel = (Button) dialog.getWindow().findViewById(R.id.cancel_button);
            // The cancel button is hidden by default; only type 1 shows it again and uses it as
            // the coin exchange button.
            button_cancel.setVisibility(View.GONE);

            switch (type) {
                case 1:
                    msg.setText("加入会员，畅游书的海洋全免费！更多会员权益等你来！该书籍也可花费" + data.price + "朗读币单独兑换。");

                    subhead.setVisibility(View.GONE);
                    commit.setText("立即开通VIP");
                    commit.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            VipBuyActivity.start(activity);
                            dialog.dismiss();
                        }
                    });
                    button_cancel.setVisibility(View.VISIBLE);
                    button_cancel.setText(data.price + "朗读币兑换");
                    button_cancel.setOnClickListener((view) -> {
                        // The exchange uses the item's own id, not the first chapter id that the
                        // reader is given.
                        buyBook(data.id);
                        dialog.dismiss();
                    });
                    break;
                case 2:
                    msg.setText("此章节为VIP专享，请开通VIP~更多会员权益邀你来体验！");
                    subhead.setVisibility(View.GONE);
                    commit.setText("立即开通VIP");
                    commit.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            VipBuyActivity.start(activity);
                            dialog.dismiss();
                        }

                    });
                    break;
            }

            // The close button dismisses the dialog for every type.
            Button close_button = (Button) dialog.getWindow().findViewById(R.id.close_button);
            close_button.setOnClickListener((v) -> {
                dialog.dismiss();
            });
        }

    }

    /**
     * Exchanges one unit of the item by a POST request and shows the outcome through
     * showResultDialog.
     */
    private void buyBook(String itemId) {
        mDialog.show();
        // Makes the progress dialog non-cancelable, so the user cannot close it while the request
        // is running.
        mDialog.setCancelable(false);
        MyHttpUtils http = new MyHttpUtils();
        http.addBodyParam("itemId", itemId);
        http.addBodyParam("number", "1");
        http.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.get_ExchangeItemUrl(), new MyHttpUtils.OnNetCallBack() {

            @Override
            public void success(String result) {
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                JsonObject jo = JsonObject.parse(result);
                jo = jo.getJsonObject("data");
                // showResultDialog branches on this status: "1" means success, "2" means too few
                // coins, and anything else means failure.
                String status = jo.getString("status");
                String message = jo.getString("message");
                showResultDialog(status, message);
            }

            @Override
            public void fail(int code, String error) {
                MyLog.e("com.fenvatix.patiread.base.MybaseActivity", "code = " + code + ",message = " + error);
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                // "-1" sends a network failure to the failure branch of showResultDialog, with a
                // default message when the error text is empty.
                showResultDialog("-1", TextUtils.isEmpty(error) ? "兑换失败了，请您稍后重试~" : error);
            }
        });
    }

    /**
     * Holds at most one result dialog; each call replaces it.
     */
    private AlertDialog conversionResultDialog;

    private void showResultDialog(String status, String message) {
        // Dismissing the previous dialog keeps two result dialogs from stacking when exchanges
        // finish back to back.
        if (conversionResultDialog != null && conversionResultDialog.isShowing()) {
            conversionResultDialog.dismiss();
        }
        conversionResultDialog = null;
        conversionResultDialog = new AlertDialog.Builder(activity).create();
        conversionResultDialog.show();
        // Because the dialog cannot be cancelled, the back key closes it only where a key listener
        // handles it (success and failure). The low-coin dialog closes only through its buttons.
        conversionResultDialog.setCancelable(false);
        conversionResultDialog.getWindow().setContentView(R.layout.confirm_dialog_layout);
        TextView title = (TextView) conversionResultDialog.getWindow().findViewById(R.id.content_textview);
        Button btn_ok = (Button) conversionResultDialog.getWindow().findViewById(R.id.ok_button);
        Button cancel_button = (Button) conversionResultDialog.getWindow().findViewById(R.id.cancel_button);
        if (TextUtils.equals(status, "1")) {
            title.setText(TextUtils.isEmpty(message) ? "兑换成功！" : message);
            // This activity also receives this event through onOutsideBookBuyUpdateEvent, which
            // searches again from page 1 so the rows reload with their updated exchange flags.
            EventBus.getDefault().post(new OutsideBookBuyEvent());
            btn_ok.setText("我知道了");
            btn_ok.setBackgroundResource(R.drawable.blue_gradient_corners_25_bg);
            btn_ok.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (conversionResultDialog != null && conversionResultDialog.isShowing()) {
                        conversionResultDialog.dismiss();
                    }
                }
            });
            conversionResultDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        conversionResultDialog.dismiss();
                        return true;
                    }
                    return false;
                }
            });
            cancel_button.setVisibility(View.GONE);
        } else if (TextUtils.equals(status, "2")) {
            title.setText(TextUtils.isEmpty(message) ? "您的朗读币不足，请您充值~" : message);
            btn_ok.setText("去充值");
            btn_ok.setBackgroundResource(R.drawable.yellow_gradient_corners_25_bg);
            btn_ok.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (conversionResultDialog != null && conversionResultDialog.isShowing()) {
                        conversionResultDialog.dismiss();
                        // The mall opens only while this dialog is still showing, so a second tap
                        // after it is dismissed does nothing.
                        MallActivity.start(activity, 0);
                    }
                }
            });
            cancel_button.setVisibility(View.VISIBLE);
            cancel_button.setText("取    消");
            cancel_button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    conversionResultDialog.dismiss();
                }
            });
        } else {
            title.setText(TextUtils.isEmpty(message) ? "兑换失败，请重新试试吧~" : message);
            btn_ok.setText("我知道了");
            btn_ok.setBackgroundResource(R.drawable.blue_gradient_corners_25_bg);
            btn_ok.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (conversionResultDialog != null && conversionResultDialog.isShowing()) {
                        conversionResultDialog.dismiss();
                    }
                }
            });
            conversionResultDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        conversionResultDialog.dismiss();
                        return true;
                    }
                    return false;
                }
            });
            cancel_button.setVisibility(View.GONE);
        }
    }

    /**
     * After a VIP purchase, the search runs again from page 1 so onChapterClick works from freshly
     * loaded rows; delivery is forced onto the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVipBuyEvent(VipBuyEvent event) {
        search();
    }

    /**
     * Uses the default thread mode, so it runs on whatever thread posted the event.
     */
    @Subscribe()
    public void onOutsideBookBuyUpdateEvent(OutsideBookBuyEvent event) {
        search();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        AppTools.hiddenKeyBoard(this);
        super.onDestroy();
    }
}
