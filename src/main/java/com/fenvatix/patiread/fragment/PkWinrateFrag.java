/*
 * Shows a paged PK win-rate ranking in a pull-to-refresh XListView, requesting 20 entries per page
 * by POST and parsing each into PkData. pageNum and the shared list hold the state: refresh resets
 * to page 1 and re-enables load-more, load-more advances the page, and a successful page-1
 * response clears the list before new rows are added. Loading more is switched off once the list
 * reaches the server's total or 100 rows, whichever is smaller.
 */
package com.fenvatix.patiread.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.fenvatix.patiread.R;
import com.fenvatix.patiread.adapter.PkWinrateAdapter;
import com.fenvatix.patiread.base.BaseFragment;
import com.fenvatix.patiread.data.PkData;
import com.fenvatix.patiread.json.JsonArray;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper;
import com.fenvatix.patiread.view.xlist.XListView;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

public class PkWinrateFrag extends BaseFragment {
    private XListView xlv;
    private List<PkData> list = new ArrayList<>();
    private PkWinrateAdapter adapter;
    private int pageNum = 1;
    private String total;

    public static PkWinrateFrag newInstance() {
        return new PkWinrateFrag();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View view = mInflater.inflate(R.layout.frag_listview, null);
        setContentView(view);
        initViews();
        initData();
    }

    @Override
    protected void initViews() {
        hideTitle();
        xlv = (XListView) findViewById(R.id.xlv);
        xlv.setPullLoadEnable(true);
        xlv.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                pageNum = 1;
                // Re-enables load-more, since setLoadDisabled may have switched it off after an
                // earlier full list.
                xlv.setPullLoadEnable(true);
                requestData();
            }

            @Override
            public void onLoadMore() {
                ++pageNum;
                requestData();
            }
        });

    }

    @Override
    protected void initData() {
        // The adapter is bound to the same list the callbacks fill, so notifyDataSetChanged is
        // enough to show new rows.
        adapter = new PkWinrateAdapter(getActivity(), list);
        xlv.setAdapter(adapter);
        showLoading();
        requestData();
    }

    private void requestData() {
        MyHttpUtils httpUtils = new MyHttpUtils();
        httpUtils.addBodyParam("pageNum", pageNum + "");
        httpUtils.addBodyParam("pageSize", "20");
        httpUtils.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.getpkRankUrl(),
                new MyHttpUtils.OnNetCallBack() {
                    @Override
                    public void success(String result) {
                        hideOtherPage();
                        stop();
                        if (pageNum == 1) {
                            list.clear();
                        }
                        JsonObject json = JsonObject.parse(result);
                        total = json.getJsonObject("data").getString("total");
                        // Checked before parsing: if the list is already at the limit, the page's
                        // rows are not added; for example, a total of "0" gives 0 >= min(0, 100)
                        // on an empty page-1 list.
                        if (setLoadDisabled()) {
                            adapter.notifyDataSetChanged();
                            return;
                        }

                        JsonArray arr = json.getJsonObject("data").getJsonArray("list");
                        for (int i = 0; arr != null && i < arr.size(); ++i) {
                            JsonObject jObj = (JsonObject) arr.get(i);
                            list.add(PkData.parse(jObj));
                        }

                        // Checked again after appending: with a total of "35", page 1 leaves 20
                        // rows and page 2 brings 40, which reaches 35 and turns load-more off.
                        setLoadDisabled();
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void fail(int failType, String msg) {
                        hideOtherPage();
                        stop();
                        // The retry callback shows the loading page and repeats the request with
                        // the current pageNum.
                        showNullContentPage(new onRefreshContentListener() {
                            @Override
                            public void onRefresh() {
                                showLoading();
                                requestData();
                            }
                        }, msg);
                    }
                });
    }

    // Stops loading more once the list holds the total count, capped at 100 entries
    private boolean setLoadDisabled() {
        try {
            // A null or non-numeric total throws here, the catch swallows it, and the method
            // returns false, so load-more stays on.
            int totalNum = new Integer(total).intValue();
            // With a total of 250 the limit is 100, which is reached after five pages of 20.
            if (list.size() >= Math.min(totalNum, 100)) {
                xlv.setPullLoadEnable(false);
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    private void stop() {
        xlv.stopLoadMore();
        xlv.stopRefresh();
    }
}
