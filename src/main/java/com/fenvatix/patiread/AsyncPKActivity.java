/*
 * Shows a high-score challenge screen. It loads the textbook version list, builds one
 * AsyncPKFragment ranking tab per version and shows the user's own entry in a top panel. After
 * each first-page load, a fragment calls updateData with its tab position; only the selected tab's
 * report is posted to myHandler, which shows or hides the panel from that fragment's getData.
 * Selecting a tab runs the same check at once. A "PKResultUpdate" broadcast, registered in
 * onCreate and unregistered in onDestroy, refreshes the selected tab.
 */
package com.fenvatix.patiread;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvatix.patiread.base.MyBaseFragmentActivity;
import com.fenvatix.patiread.base.ui.AsyncPKRankingTabPageIndicator;
import com.fenvatix.patiread.data.AsyncPKRankingData;
import com.fenvatix.patiread.data.TextbookVersionListData;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper;
import com.fenvatix.patiread.view.AvatarView;
import com.lidroid.xutils.http.client.HttpRequest;

public class AsyncPKActivity extends MyBaseFragmentActivity {

	private static final String TAG = "AsyncPKActivity";
	private AsyncPKActivity activity;
	private View rootView;

	// 头部
	private AvatarView head_imageview;
	private TextView name_textview;
	private TextView text_textview;
	private TextView scores_textview;

	private ViewPager mViewPager;
	private FragmentPagerAdapter mAdapter;
	/**
	 * Each version entry's key becomes a fragment's version id, and its value becomes the tab
	 * title.
	 */
	private TextbookVersionListData data;
	private AsyncPKRankingTabPageIndicator mIndicator;
	/**
	 * Null until the version list loads, then sized to it. The handler and the receiver check for
	 * null.
	 */
	private AsyncPKFragment[] fragments;
	private boolean setData = false;
	/**
	 * Updated by onPageSelected. updateData and the receiver act only on this index.
	 */
	private int currentFragmentIndex = 0;

	public static void startPage(Context context) {
		Intent intent = new Intent(context, AsyncPKActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		rootView = mInflater.inflate(R.layout.activity_async_pk,
				getContentGroup(), false);
		setMyContentView(rootView);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.patiread.broadcast.PKResultUpdate");
		registerReceiver(receiver, filter);
		initViews();
		initData();
	}

	@Override
	protected void initViews() {
		setTitleStr("最高分挑战");
		setLeftButton(R.layout.fh41_backbutton, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		head_imageview = (AvatarView) rootView.findViewById(R.id.head_imageview);
		name_textview = (TextView) rootView.findViewById(R.id.name_textview);
		text_textview = (TextView) rootView.findViewById(R.id.text_textview);
		scores_textview = (TextView) rootView
				.findViewById(R.id.scores_textview);

		// 初始化标签所在位置
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mIndicator = (AsyncPKRankingTabPageIndicator) findViewById(R.id.indicator);
		// 设置标签滑动监听
		mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				Log.i("zhl", "onPageSelected...");
				currentFragmentIndex = position;
				if (fragments[position] != null
						&& fragments[position].getData() != null
						&& fragments[position].getData().userInfo != null) {
					rootView.findViewById(R.id.rl_top).setVisibility(
							View.VISIBLE);
					setData(fragments[position].getData());
				} else {
					rootView.findViewById(R.id.rl_top).setVisibility(View.GONE);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				Log.i("zhl", "onPageScrolled...");
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				Log.i("zhl", "onPageScrollStateChanged...");
			}
		});
	}

	@Override
	protected void initData() {
		showLoading();
		requestData();
	}

	private void requestData() {
		showLoading();
		MyHttpUtils httpUtils = new MyHttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST,
				RequstManagerWrapper.get_TextBookVersionList(),
				new MyHttpUtils.OnNetCallBack() {
					@Override
					public void success(String result) {
						// Hides the loading overlay before parsing, so an empty list can show the
						// empty page in its place.
						hideOtherPage();
						JsonObject obj = JsonObject.parse(result);
						data = TextbookVersionListData.parser(obj
								.getJsonObject("data"));
						// An absent or empty list shows the empty page, whose retry runs
						// requestData again.
						if (data == null
								|| data.textbookVersionList == null
								|| data.textbookVersionList.size() == 0) {
							showNullContentPage("暂无教材列表数据");
							return;
						}
						initFragments();
					}

					@Override
					public void fail(int code, String msg) {
						showNullContentPage(msg);
					}
				});
	}

	private void initFragments() {
		// One slot per version, matching getCount, which reads the same list.
		fragments = new AsyncPKFragment[data.textbookVersionList.size()];
		mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return data.textbookVersionList.size();
			}

			@Override
			public Fragment getItem(int position) {
				// Creates each fragment lazily. instantiateItem then overwrites the slot with the
				// instance actually attached, so restored fragments are tracked too.
				if (fragments[position] == null) {
					fragments[position] = AsyncPKFragment.newInstance(
							data.textbookVersionList.get(position).key,
							position);
				}
				return fragments[position];
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				Object item = super.instantiateItem(container, position);
				fragments[position] = (AsyncPKFragment) item;
				return item;
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return data.textbookVersionList.get(position).value;
			}
		};
		mViewPager.setAdapter(mAdapter);
		// Keeps up to three pages on each side alive, so switching tabs usually finds a fragment
		// with data already loaded.
		mViewPager.setOffscreenPageLimit(3);
		mIndicator.setViewPager(mViewPager);

	}

	// 异步数据更新
	public void updateData(int position) {
		// Reports from unselected tabs are dropped and picked up by onPageSelected instead.
		// Example: tab 2 finishes loading while tab 0 is shown, so nothing changes until tab 2 is
		// selected.
		if (position == currentFragmentIndex) {
			myHandler.sendEmptyMessage(position);
		}
	}

	/**
	 * msg.what carries the tab position. The panel update runs as a later main-thread message
	 * instead of inside the fragment's network callback.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (fragments != null && fragments[msg.what] != null
					&& fragments[msg.what].getData() != null
					&& fragments[msg.what].getData().userInfo != null) {
				rootView.findViewById(R.id.rl_top).setVisibility(View.VISIBLE);
				setData(fragments[msg.what].getData());
			} else {
				rootView.findViewById(R.id.rl_top).setVisibility(View.GONE);
			}
		};
	};

	/**
	 * Callers have already checked that userInfo is non-null. When readInfo is null, the text and
	 * score views are cleared and hidden, so values from another tab don't remain. The score gets
	 * the "分" suffix.
	 */
	private void setData(AsyncPKRankingData data) {
		head_imageview.setAvatarHead(data.userInfo, 55, 40);
		name_textview.setText(data.userInfo.nick);
		setData = true;
		if (data.readInfo != null) {
			text_textview.setVisibility(View.VISIBLE);
			text_textview.setText(data.readInfo.text_name);

			scores_textview.setVisibility(View.VISIBLE);
			scores_textview.setText(data.readInfo.score + "分");
		} else {
			text_textview.setVisibility(View.GONE);
			text_textview.setText("");

			scores_textview.setVisibility(View.GONE);
			scores_textview.setText("");
		}

	}

	/**
	 * Refreshes only the selected tab; other tabs keep their rankings until they are refreshed
	 * themselves.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 教材列表尚未加载时还没有排行页
			if (fragments != null && fragments[currentFragmentIndex] != null) {
				fragments[currentFragmentIndex].refresh();
			}

		}
	};

	/**
	 * Wraps the base empty page with a retry listener that reloads the version list.
	 */
	private void showNullContentPage(String msg) {
		hideOtherPage();
		showNullContentPage(new onRefreshContentListener() {
			@Override
			public void onRefresh() {
				refresh();
			}
		}, msg);
	}

	private void refresh() {
		requestData();
	}

	@Override
	protected void onDestroy() {
		// Unregisters before the base teardown; the receiver was registered in onCreate.
		unregisterReceiver(receiver);
		super.onDestroy();
	}

}
