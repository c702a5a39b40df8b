/*
 * Searches lessons by keyword, with paging and a search page much like the chapter search, but
 * with no row taps, events or exchanges. The first search comes from the "key" extra, and later
 * searches come from the search button or the keyboard. search() posts one page of 20 results with
 * type "2" and fills the texts list, which the adapter reads. Page 1 replaces the list and later
 * pages append to it.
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

import com.fenvatix.patiread.adapter.SearchLessonAdapter;
import com.fenvatix.patiread.base.MybaseActivity;
import com.fenvatix.patiread.data.ReadTextData;
import com.fenvatix.patiread.json.JsonArray;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper;
import com.fenvatix.patiread.utils.MToast;
import com.fenvatix.patiread.view.xlist.XListView;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

public class SearchLessonActivity extends MybaseActivity {

	private TextView mTvSearch;
	private LinearLayout mIvBack;
	private EditText mEtSearch;
	private XListView mXlv;
	private String keyword;
	/**
	 * The adapter is given this same list instance, so the callback fills it in place and then
	 * calls notifyDataSetChanged.
	 */
	private List<ReadTextData> texts = new ArrayList<ReadTextData>();
	private SearchLessonAdapter mAdapter = null;
	private int pageNum = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMyContentView(R.layout.activity_searchlesson);
		initViews();
		initData();
	}

	@Override
	protected void initViews() {
		hideTitle();
		mTvSearch = (TextView) findViewById(R.id.tv_search);
		mIvBack = (LinearLayout) findViewById(R.id.ll_back);
		mEtSearch = (EditText) findViewById(R.id.et_search);
		mEtSearch.setHint("请输入课文名");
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
				return false;
			}
		});
		
		mXlv = (XListView) findViewById(R.id.xlv);
		mXlv.setPullLoadEnable(true);
		mXlv.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// Refresh and load-more both page with the last submitted keyword, not the box's
				// current text.
				pageNum = 1;
				search(keyword);
			}

			@Override
			public void onLoadMore() {
				pageNum = pageNum + 1;
				search(keyword);
			}
		});
	}

	/**
	 * Always restarts at page 1, so the next response clears the list before adding rows.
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
		mAdapter = new SearchLessonAdapter(this, texts);
		mXlv.setAdapter(mAdapter);
		search();
	}

	private void search(String keyword) {
		// Only the search button is blocked until a callback runs; pull gestures can still send
		// requests.
		mTvSearch.setEnabled(false);
		MyHttpUtils http = new MyHttpUtils();
		http.addBodyParam("key", keyword);
		http.addBodyParam("pageNum", "" + pageNum);
		http.addBodyParam("pageSize", "20");
		http.addBodyParam("type", "2");
		http.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.searchUrl(), new MyHttpUtils.OnNetCallBack() {

			@Override
			public void success(String result) {
				mDialog.dismiss();
				mTvSearch.setEnabled(true);
				// Only page 1 clears the list, so load-more pages append to the rows already
				// shown.
				if (pageNum == 1) {
					texts.clear();
				}
				mDialog.dismiss();
				stop();
				JsonObject jo = JsonObject.parse(result);
				JsonArray array = jo.getJsonObject("data").getJsonArray("texts");
				for (int i = 0; array != null && i < array.size(); i++) {
					texts.add(ReadTextData.parser((JsonObject) array.get(i)));
				}
				// The toast depends on the whole list, so an empty later page keeps earlier rows
				// and shows no toast.
				if (texts.size() == 0) {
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

	/**
	 * initData reads the "key" extra back to fill the box and run the first search.
	 */
	public static void start(Context context, String keyword) {
		Intent intent = new Intent(context, SearchLessonActivity.class);
		intent.putExtra("key", keyword);
		context.startActivity(intent);
	}

}
