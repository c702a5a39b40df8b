/*
 * Shows a paged score ranking list that posts pageNum and a page size of 20 to the score rank URL.
 * Opening the fragment and pulling down both fetch page 1, and pulling up fetches the next page.
 * Each response is parsed into ScoreRankData entries in the list the adapter was built with; page
 * 1 clears that list first. After each response, setLoadDisabled compares the list size with the
 * server's total, capped at 100, and turns off pull-to-load once the list reaches it. A failed
 * request shows an empty page whose retry repeats the request.
 */
package com.fenvatix.patiread.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.fenvatix.patiread.R;
import com.fenvatix.patiread.adapter.RankScoreAdapter;
import com.fenvatix.patiread.base.BaseFragment;
import com.fenvatix.patiread.data.ScoreRankData;
import com.fenvatix.patiread.json.JsonArray;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper;
import com.fenvatix.patiread.view.xlist.XListView;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

public class ScoreFrag extends BaseFragment {
    private XListView xlv;
    private int pageNum = 1;
    private List<ScoreRankData> list = new ArrayList<ScoreRankData>();
    /**
     * Total count from the latest response, kept as the raw string; setLoadDisabled parses it each
     * time it runs.
     */
    private String total;
    private RankScoreAdapter adapter;

    public static ScoreFrag newInstance() {
        ScoreFrag fragment = new ScoreFrag();
        return fragment;

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContentView(mInflater.inflate(R.layout.frag_listview, null));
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
                // Refresh turns pull-to-load back on because setLoadDisabled may have switched it
                // off after the last page.
                xlv.setPullLoadEnable(true);
                requestData();

            }

            @Override
            public void onLoadMore() {
                pageNum++;
                requestData();

            }
        });
    }


    @Override
    protected void initData() {

        adapter = new RankScoreAdapter(getActivity(), list);
        xlv.setAdapter(adapter);

        showLoading();
        requestData();

    }

    private void requestData() {
        MyHttpUtils utils = new MyHttpUtils();
        utils.addBodyParam("pageNum", "" + pageNum);
        utils.addBodyParam("pageSize", "20");
        utils.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.getscoreRankUrl(), new MyHttpUtils.OnNetCallBack() {
            @Override
            public void success(String t) {
                hideOtherPage();
                stop();
                // Page 1 replaces the rows instead of appending to them, so a refresh does not
                // duplicate entries.
                if (pageNum == 1) {
                    list.clear();
                    adapter.notifyDataSetChanged();
                }
                JsonObject json = JsonObject.parse(t);
                total = json.getJsonObject("data").getString("total");

                // Checked before parsing, so once the list already holds the capped total, rows
                // from a further page are not added.
                if (setLoadDisabled()) return;

                JsonArray jsonArray = json.getJsonObject("data").getJsonArray("list");
                for (int i = 0; jsonArray != null && i < jsonArray.size(); i++) {
                    ScoreRankData  score = ScoreRankData.parse((JsonObject) jsonArray.get(i));
                    list.add(score);
                }

                adapter.notifyDataSetChanged();

                // Checked again after appending: with total 45, the third page brings the list to
                // 45 rows and load-more is disabled.
                if (setLoadDisabled()) return;

            }

            @Override
            public void fail(int errorno, String str) {
                hideOtherPage();
                stop();
                showNullContentPage(new onRefreshContentListener() {
                    @Override
                    public void onRefresh() {
                        showLoading();
                        requestData();
                    }
                }, str);
            }
        });
    }

    /**
     * Returns true and disables pull-to-load once the list holds at least min(total, 100) rows;
     * with total "250" that happens at 100 rows, after five pages of 20. A total that is not an
     * integer makes the parse throw, which is swallowed, so the method returns false and loading
     * stays on.
     */
    private boolean setLoadDisabled() {
        try {
            int t_total = new Integer(total);
            if (list.size() >= Math.min(t_total, 100)) {
                xlv.setPullLoadEnable(false);
                return true;
            }
        } catch (Exception e) {}
        return false;
    }

    private void stop() {
        xlv.stopLoadMore();
        xlv.stopRefresh();
    }
}
