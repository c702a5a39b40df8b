/*
 * Lists homework in pages of 20 in an XListView. initData hands itemList to the adapter, shows
 * loading and requests page 1. Pull-down resets mIndex to 1, and load-more increments it before
 * requestData. On success, page 1 replaces itemList while later pages append to both
 * data.homeworkList and itemList, and the size of each page decides whether load-more stays
 * enabled. On failure the code shows the empty page if nothing has loaded yet, or else it shows a
 * toast and steps mIndex back.
 */
package com.fenvatix.patiread;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.fenvatix.patiread.adapter.MemberHomeworkActivityAdapter;
import com.fenvatix.patiread.base.MybaseActivity;
import com.fenvatix.patiread.data.MemberHomeworkData;
import com.fenvatix.patiread.data.MemberHomeworkListData;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper;
import com.fenvatix.patiread.utils.AppTools;
import com.fenvatix.patiread.utils.MToast;
import com.fenvatix.patiread.utils.MyLog;
import com.fenvatix.patiread.view.xlist.XListView;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;

public class StudentTotalHomeworksActivity extends MybaseActivity {

    private StudentTotalHomeworksActivity activity;
    private View rootView;
    private XListView mXlv;
    private MemberHomeworkActivityAdapter mAdapter;

    /**
     * Parsed first page; later pages append into its homeworkList, and fail() uses null here to
     * tell that nothing has loaded yet.
     */
    private MemberHomeworkListData data;
    private ArrayList<MemberHomeworkData> itemList = new ArrayList<>();
    /**
     * One-based page number sent as pageNum.
     */
    private int mIndex = 1;


    public static void start(Context context, String username) {
        Intent intent = new Intent(context, StudentTotalHomeworksActivity.class);
        intent.putExtra("username", username);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activity = this;
        rootView = mInflater.inflate(R.layout.activity_student_works, null);
        setMyContentView(rootView);
        initViews();
        initData();
    }

    @Override
    protected void initViews() {
        getIntent().getStringExtra("username");
        setTitleStr("我的全部练习");
        setLeftButton(R.layout.fh41_backbutton, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        mXlv = (XListView) findViewById(R.id.xlv);
        mXlv.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                mIndex = 1;
                refresh();
            }

            @Override
            public void onLoadMore() {
                mIndex++;
                requestData();
            }
        });
    }

    @Override
    protected void initData() {
        // The adapter is built here rather than in initViews, and its list is changed in place and
        // followed by notifyDataSetChanged.
        mAdapter = new MemberHomeworkActivityAdapter(activity, itemList);
        mXlv.setAdapter(mAdapter);

        showLoading();
        requestData();
    }

    private void requestData() {
        MyHttpUtils httpUtils = new MyHttpUtils();
        httpUtils.addBodyParam("pageNum", "" + mIndex);
        httpUtils.addBodyParam("pageSize", "20");
        httpUtils.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.get_MemberHomeworkListUrl(), new MyHttpUtils.OnNetCallBack() {

            @Override
            public void success(String response) {
                MyLog.i("com.fenvatix.patiread.base.MybaseActivity", response);
                MemberHomeworkListData responseData = MemberHomeworkListData.parser(JsonObject.parse(response)
                        .getJsonObject("data"));

                // Page 1, from the first load or a refresh, replaces the list.
                if (mIndex <= 1) {
                    itemList.clear();
                    // The adapter is notified right after clearing, so old rows disappear even
                    // when an early return below skips the redraw.
                    mAdapter.notifyDataSetChanged();
                    if (responseData == null) {
                        showNullContentPage("暂无数据~");
                        return;
                    }
                    // A missing list becomes empty, so the check below treats a null list and an
                    // empty list alike as having no homework.
                    if (responseData.homeworkList == null) {
                        responseData.homeworkList = new ArrayList<MemberHomeworkData>();
                    }
                    data = responseData;
                    if (data.homeworkList == null || data.homeworkList.size() <= 0) {
                        showNullContentPage("大王，当前还没有练习~");
                        mXlv.setPullLoadEnable(false);
                        return;
                    } else {
                        itemList.addAll(data.homeworkList);
                        mAdapter.notifyDataSetChanged();
                    }
                    // A full page of 20 means more may exist; for example, 20 rows keep load-more
                    // on, and 7 rows turn it off.
                    if (data.homeworkList.size() < 20) {
                        mXlv.setPullLoadEnable(false);
                    } else {
                        mXlv.setPullLoadEnable(true);
                    }
                } else {
                    // On a later page, a null or empty response ends paging with a toast and
                    // leaves the loaded rows untouched.
                    if (responseData == null) {
                        MToast.toast(activity, "所有数据已经加载完成啦");
                        mXlv.setPullLoadEnable(false);
                        return;
                    } else {
                        if (responseData.homeworkList == null || responseData.homeworkList.size() == 0) {
                            MToast.toast(activity, "所有数据已经加载完成啦");
                            mXlv.setPullLoadEnable(false);
                            return;
                        } else if (responseData.homeworkList.size() < 20) {
                            mXlv.setPullLoadEnable(false);
                        } else {
                            mXlv.setPullLoadEnable(true);
                        }
                        // The new rows go both to data and to the adapter's list, so the two stay
                        // the same length.
                        data.homeworkList.addAll(responseData.homeworkList);
                        itemList.addAll(responseData.homeworkList);
                        mAdapter.notifyDataSetChanged();
                    }
                }

                hideOtherPage();
                stop();
            }

            @Override
            public void fail(int errorType, String errorInfo) {
                // Only a first load with nothing yet parsed replaces the screen with the error
                // page; otherwise the rows stay, a toast shows, and a failed load-more steps
                // mIndex back so the same page is retried.
                if (data == null && mIndex == 1) {
                    showNullContentPage(TextUtils.isEmpty(errorInfo) ? "加载失败啦，请您重试~" : errorInfo);
                } else {
                    MToast.toast(activity, TextUtils.isEmpty(errorInfo) ? "加载失败啦，请您重试~" : errorInfo);
                    if (mIndex > 1) {
                        mIndex--;
                    }
                    hideOtherPage();
                    stop();
                }
            }
        });
    }

    private void showNullContentPage(String msg) {
        hideOtherPage();
        showNullContentPage(new onRefreshContentListener() {

            @Override
            public void onRefresh() {
                refresh();
            }
        }, msg);
    }

    /**
     * The loading overlay is shown only when the list is empty, so existing rows stay visible
     * during a reload.
     */
    public void refresh() {
        if (itemList.size() == 0) {
            showLoading();
        }
        mIndex = 1;
        requestData();
    }

    private void stop() {
        mXlv.stopLoadMore();
        mXlv.stopRefresh();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hides the soft keyboard as the screen is destroyed.
        AppTools.hiddenKeyBoard(this);
    }

}
