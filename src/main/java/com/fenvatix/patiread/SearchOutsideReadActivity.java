/*
 * Searches for reading materials by keyword and shows the results as a paged list that can be
 * refreshed or extended by pulling. The start method passes the initial keyword as an extra, and
 * onCreate runs initViews and then initData, which fills the input and runs the first search. The
 * search button, the keyboard's search action and two purchase events all call search(), which
 * resets to page 1 and posts the typed text. Pull-to-refresh and load-more instead resend the
 * stored keyword with a changed pageNum. Each response either replaces or extends the texts list
 * that the adapter shows.
 */
package com.fenvatix.patiread;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvatix.patiread.adapter.SearchOutsideReadAdapter;
import com.fenvatix.patiread.base.MybaseActivity;
import com.fenvatix.patiread.data.ClassTextData;
import com.fenvatix.patiread.event.OutsideBookBuyEvent;
import com.fenvatix.patiread.event.VipBuyEvent;
import com.fenvatix.patiread.json.JsonArray;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper;
import com.fenvatix.patiread.utils.AppTools;
import com.fenvatix.patiread.utils.MToast;
import com.fenvatix.patiread.view.xlist.XListView;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 搜索课外读物
 */
public class SearchOutsideReadActivity extends MybaseActivity{
    private TextView mTvSearch; //搜索
    private LinearLayout mIvBack; //返回
    private EditText mEtSearch; //输入框
    /**
     * The term of the last explicit search. Refresh and load-more resend this value, not the
     * current input text, so edited text that was never submitted is not used until search() runs.
     */
    private String keyword;
    /**
     * Backing list shared with mAdapter. The callbacks change it in place and then notify the
     * adapter, so it must stay the same instance.
     */
    private List<ClassTextData> texts = new ArrayList<ClassTextData>();
    private SearchOutsideReadAdapter mAdapter = null;

    private XListView mXlv;
    /**
     * 列表当前页标识
     */
    private int pageNum = 1;

    public static void start(Context context,String key) {
        Intent intent = new Intent(context, SearchOutsideReadActivity.class);
        intent.putExtra("key", key);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMyContentView(R.layout.activity_search_outsideread);
        // Registered here and unregistered in onDestroy, so the purchase events can re-run the
        // search only while the screen exists.
        EventBus.getDefault().register(this);
        this.initViews();
        this.initData();
    }

    @Override
    protected void initViews() {
        this.hideTitle();
        mTvSearch = (TextView) this.findViewById(R.id.tv_search);
        mIvBack = (LinearLayout) this.findViewById(R.id.ll_back);
        mEtSearch = (EditText) this.findViewById(R.id.et_search);
        mEtSearch.setHint("请输入读物名称");
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    mDialog.show();
                    search();
                    return true;
                }
                // Only the keyboard's search action is consumed; other actions return false and
                // keep their default handling.
                return false;
            }
        });

        mXlv = (XListView) this.findViewById(R.id.xlv);
        mXlv.setPullLoadEnable(true);
        mXlv.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                pageNum = 1;
                search(keyword);
            }

            @Override
            public void onLoadMore() {
                // The page is advanced before the request, for example from 1 to 2. Because the
                // success path clears texts only on page 1, page 2's items are appended after page
                // 1's.
                pageNum++;
                search(keyword);
            }
        });
    }

    /**
     * Starts a fresh search from page 1 with the text now in the input. The dialog stays up until
     * a callback dismisses it.
     */
    private void search() {
        pageNum = 1;
        keyword = mEtSearch.getText().toString();
        mDialog.show();
        search(keyword);
    }

    @Override
    protected void initData() {
        // Must run after initViews because it writes to mEtSearch and mXlv. The adapter is
        // attached before the first search so the callback has something to notify.
        keyword = getIntent().getStringExtra("key");
        mEtSearch.setText(keyword);
        mAdapter = new SearchOutsideReadAdapter(this,texts);
        mXlv.setAdapter(mAdapter);
        search();
    }

    private void search(String text) {
        // Disabled while a request is in flight and re-enabled by either callback, so a tap cannot
        // start a second search until the first one answers.
        mTvSearch.setEnabled(false);
        MyHttpUtils util = new MyHttpUtils();
        util.addBodyParam("key", text);
        util.addBodyParam("pageNum", pageNum + "");
        util.addBodyParam("pageSize", "20");
        // Pages hold up to 20 items. This screen sends type 3 and reads its results from
        // data.readings, while the friend search sends type 1 and reads data.users.
        util.addBodyParam("type", "3");
        util.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.searchUrl(), new MyHttpUtils.OnNetCallBack() {

            @Override
            public void success(String data) {
                mDialog.dismiss();
                mTvSearch.setEnabled(true);
                if (pageNum == 1) {
                    texts.clear();
                }
                mDialog.dismiss();
                stop();
                JsonObject result = JsonObject.parse(data);
                JsonObject d = result.getJsonObject("data");
                JsonArray bookArray = d.getJsonArray("readings");
                for (int i = 0; bookArray != null && i < bookArray.size(); i++) {
                    texts.add(ClassTextData.parser((JsonObject) bookArray.get(i)));
                }

                // The check covers the whole list. An empty first page shows the toast, but a
                // later page that adds nothing to rows already shown does not.
                if (texts.size() == 0) {
                    MToast.toast(
                            SearchOutsideReadActivity.this.getApplicationContext(),
                            "无匹配数据");
                }

                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void fail(int arg1, String arg2) {
                mDialog.dismiss();
                mTvSearch.setEnabled(true);
                stop();
                mDialog.dismiss();
                MToast.toast(SearchOutsideReadActivity.this.getApplicationContext(), arg2);
            }
        });
    }

    /**
     * Ends both the refresh and load-more states, since the same callbacks serve either gesture.
     */
    private void stop(){
        mXlv.stopRefresh();
        mXlv.stopLoadMore();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVipBuyEvent(VipBuyEvent event) {
        // Restarts from page 1 with the current input, so the list is reloaded after a VIP
        // purchase.
        search();
    }
    /**
     * With no threadMode this runs on the thread that posts the event, while the VIP handler is
     * delivered on the main thread.
     */
    @Subscribe
    public void onOutsideBookBuyUpdateEvent(OutsideBookBuyEvent event){
       search();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        AppTools.hiddenKeyBoard(this);
        super.onDestroy();
    }
}
