/*
 * Shows a paged ranking list of PkData rows in a pull-to-refresh XListView, fetched by POST from
 * the PK rank URL twenty rows at a time. The pull-down and load-more listeners set pageNum and
 * call requestData. Its success callback clears the shared list on page one, appends the parsed
 * rows, and lets setLoadDisabled decide when to stop offering more pages. initViews must run
 * before initData, because initData binds the adapter to xlv.
 */
package com.fenvatix.patiread.frag;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.fenvatix.patiread.R;
import com.fenvatix.patiread.adapter.PkWinrateAdapter;
import com.fenvatix.patiread.base.BaseFragment2;
import com.fenvatix.patiread.data.PkData;
import com.fenvatix.patiread.json.JsonArray;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWraper;
import com.fenvatix.patiread.view.xlist.XListView;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

public class PkWinrateFrag extends BaseFragment2 {

	private XListView xlv;
	
	private PkWinrateAdapter adapter;
	
	private List<PkData> list = new ArrayList<PkData>();;
	
	private int pageNum = 1;
	
	private String total;
	
	public static PkWinrateFrag newInstance() {
		PkWinrateFrag fragment = new PkWinrateFrag();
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
				// Load-more is turned back on here because setLoadDisabled may have switched it
				// off on an earlier pass.
				pageNum = 1;
				xlv.setPullLoadEnable(true);
				requestData();
			}
			
			@Override
			public void onLoadMore() {
				pageNum ++ ;
				requestData();
			}
		});
	}

	@Override
	protected void initData() {
		adapter = new PkWinrateAdapter(getActivity(), list);
		xlv.setAdapter(adapter);
		showLoading();
		requestData();
	}
	
	private void requestData() {
		MyHttpUtils http = new MyHttpUtils();
		http.addBodyParam("pageNum", "" + pageNum);
		http.addBodyParam("pageSize", "20");
		http.send(HttpRequest.HttpMethod.POST, RequstManagerWraper.getpkRankUrl(), new MyHttpUtils.OnNetCallBack() {
			
			@Override
			public void success(String result) {
				hideOtherPage();
				stop();
				// Only the first page replaces the list; later pages append to what is already
				// shown.
				if(pageNum == 1) {
					list.clear();
				}
				JsonObject object = JsonObject.parse(result);
				total = object.getJsonObject("data").getString("total");
				// This check runs before parsing, so if the list already holds the cap, this
				// page's rows are not added and only the adapter is refreshed.
				if(setLoadDisabled()) {
					adapter.notifyDataSetChanged();
					return;
				}
				JsonArray array = object.getJsonObject("data").getJsonArray("list");
				for (int i=0; array!=null && i<array.size(); i++) {
					list.add(PkData.parse((JsonObject)array.get(i)));
				}
				// The check runs again after appending, so the footer is disabled as soon as this
				// page reaches the cap.
				setLoadDisabled();
				adapter.notifyDataSetChanged();
			}
			
			@Override
			public void fail(int code, String message) {
				hideOtherPage();
				stop();
				// The placeholder's retry shows the loader again and repeats the request with the
				// current pageNum.
				showNullContentPage(new onRefreshContentListener() {
					
					@Override
					public void onRefresh() {
						showLoading();
						requestData();
					}
				}, message);
			}
		});
	}
	
	//加载是否完毕,完毕设置禁止加载
	private boolean setLoadDisabled() {
		// The cap is min(total, 100). With total "57", three pages give 60 rows, 60 ≥ 57, so
		// loading ends. With "350", it ends after five pages, at 100 rows. A total that does not
		// parse gives false, so load-more stays on.
		try {
			int _total = new Integer(total);
			if(list.size()>=Math.min(_total, 100) ) {
				xlv.setPullLoadEnable(false);
				return true;
			}
		} catch (Exception e) {
			return false;
		}
		return false;
	}
	
	private void stop() {
		// Both spinners are stopped because one callback serves both refresh and load-more.
		xlv.stopLoadMore();
		xlv.stopRefresh();
	}
}
