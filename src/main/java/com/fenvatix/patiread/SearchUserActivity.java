/*
 * Searches for friends by nickname and pages the matching users into a pull-to-refresh list. The
 * start method passes an initial keyword, and initData puts it in the input and runs the first
 * search. The button and the keyboard's search action call search(), which resets to page 1 and
 * sends the typed text. Refresh and load-more resend the stored keyword with a changed pageNum.
 * The callbacks replace or extend userList and then notify the adapter.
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

import com.fenvatix.patiread.adapter.SearchUserAdapter;
import com.fenvatix.patiread.base.MybaseActivity;
import com.fenvatix.patiread.data.UserBaseData;
import com.fenvatix.patiread.json.JsonArray;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper;
import com.fenvatix.patiread.utils.MToast;
import com.fenvatix.patiread.view.xlist.XListView;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索好友
 */
public class SearchUserActivity extends MybaseActivity {
    private EditText mEtSearch;
    private TextView mTvSearch;
    private LinearLayout mIvBack;
    /**
     * The term of the last submitted search. Refresh and load-more reuse it rather than reading
     * the input again.
     */
    private String keyword;
    /**
     * Backing list of mAdapter. It is modified in place, so it must remain the same instance the
     * adapter was built with.
     */
    private List<UserBaseData> userList = new ArrayList<UserBaseData>();
    private SearchUserAdapter mAdapter = null;
    private XListView mXlv;
    /**
     * 列表当前页标识
     */
    private int pageNum = 1;

    public static void start(Context context, String key) {
        Intent intent = new Intent(context, SearchUserActivity.class);
        intent.putExtra("key", key);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMyContentView(R.layout.activity_searchlesson);
        this.initViews();
        this.initData();
    }

    @Override
    protected void initViews() {
        this.hideTitle();
        mTvSearch = (TextView) this.findViewById(R.id.tv_search);
        mIvBack = (LinearLayout) this.findViewById(R.id.ll_back);
        mEtSearch = (EditText) this.findViewById(R.id.et_search);
        mEtSearch.setHint("请输入好友昵称");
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
                // Only the search action is handled; returning false leaves other editor actions
                // to the default behaviour.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    mDialog.show();
                    search();
                    return true;
                }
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
                // Advances the page before requesting, for example 1 to 2. The success path clears
                // userList only for page 1, so this page's users are appended.
                pageNum++;
                search(keyword);
            }
        });
    }

    /**
     * Begins a new search from page 1 using whatever is typed now, and records it as keyword for
     * later paging.
     */
    private void search() {
        pageNum = 1;
        keyword = mEtSearch.getText().toString();
        mDialog.show();
        search(keyword);
    }

    @Override
    protected void initData() {
        // Needs mEtSearch and mXlv from initViews. The adapter is set before search() so the first
        // response can be displayed.
        keyword = getIntent().getStringExtra("key");
        mEtSearch.setText(keyword);
        mAdapter = new SearchUserAdapter(this, userList);
        mXlv.setAdapter(mAdapter);
        search();
    }

    private void search(String text) {
        // Disabled until either callback answers, which blocks a second request from the button
        // meanwhile.
        mTvSearch.setEnabled(false);
        MyHttpUtils util = new MyHttpUtils();
        util.addBodyParam("key", text);
        util.addBodyParam("pageNum", pageNum + "");
        util.addBodyParam("pageSize", "20");
        // Requests 20 users per page with type 1. The results are read from data.users.
        util.addBodyParam("type", "1");
        util.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.searchUrl(), new MyHttpUtils.OnNetCallBack() {

            @Override
            public void success(String data) {
                mDialog.dismiss();
                mTvSearch.setEnabled(true);
                // A first page replaces the list, while later pages keep earlier users and add to
                // them.
                if (pageNum == 1) {
                    userList.clear();
                }
                mDialog.dismiss();
                stop();
                JsonObject result = JsonObject.parse(data);
                JsonObject d = result.getJsonObject("data");
                JsonArray bookArray = d.getJsonArray("users");
                for (int i = 0; bookArray != null && i < bookArray.size(); i++) {
                    userList.add(UserBaseData.parser((JsonObject) bookArray.get(i)));
                }

                // Tests the whole list, so the toast shows only when nothing at all has matched,
                // not when a later page is empty.
                if (userList.size() == 0) {
                    MToast.toast(
                            SearchUserActivity.this.getApplicationContext(),
                            "无匹配数据");
                }
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void fail(int arg1, String arg2) {
                mDialog.dismiss();
                mTvSearch.setEnabled(true);
                // Rolling the page back makes the next load-more ask for the same page again. For
                // example, a failure on page 3 returns pageNum to 2, and the retry requests 3
                // again. Page 1 is never lowered.
                if (pageNum > 1) {
                    pageNum--;
                }
                stop();
                mDialog.dismiss();
                MToast.toast(SearchUserActivity.this.getApplicationContext(), arg2);
            }
        });
    }

    /**
     * Ends both gesture states, since refresh and load-more share the same callbacks.
     */
    private void stop() {
        mXlv.stopRefresh();
        mXlv.stopLoadMore();
    }
}
