/*
 * Shows a paged PK ranking list under a header with the current user's own rank, wins, losses and
 * win rate, loaded by POST requests of 20 rows per page. Pull-to-refresh resets pageNum to 1 and
 * load-more advances it; both then call requestData, whose callback appends rows or shows an empty
 * or error state. Only a first-page response clears the list and fills the header through setData.
 * Once the list reaches the server's total, load-more is turned off, and a failed request rolls
 * pageNum back.
 */
package com.fenvatix.patiread;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvatix.patiread.adapter.PKRankingActivityAdapter;
import com.fenvatix.patiread.base.MybaseActivity;
import com.fenvatix.patiread.data.MainTabReadPageData;
import com.fenvatix.patiread.data.PKRankingPageData;
import com.fenvatix.patiread.data.UserPKRankingInfoData;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper;
import com.fenvatix.patiread.utils.MToast;
import com.fenvatix.patiread.view.AvatarView;
import com.fenvatix.patiread.view.xlist.XListView;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

public class PKRankingActivity extends MybaseActivity {

	private PKRankingActivity activity;
	private View rootView;
	private ImageView back_imageview;
	private ImageView share_imageview;

	private ImageView level_imageview;
	private TextView name_textview;
	private TextView tvWinrate;
	private XListView listView;
	private PKRankingActivityAdapter adapter;
	private List<UserPKRankingInfoData> list = new ArrayList<UserPKRankingInfoData>();

	private PKRankingPageData data;
	/**
	 * 1-based page index shared by the list listeners, requestData and the failure rollback.
	 */
	private int pageNum = 1;

	private LinearLayout llError;
	private TextView tvError;
	private AvatarView avatorview;
	private TextView tvPkrank;
	private TextView tvWinnum;
	private TextView tvFailnum;

	public static void start(Context context) {
		Intent intent = new Intent(context, PKRankingActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		rootView = mInflater.inflate(R.layout.activity_pk_ranking,
				getContentGroup(), false);
		setMyContentView(rootView);
		initViews();
		initData();
	}

	@Override
	protected void initViews() {

		hideTitle();

		llError = (LinearLayout) rootView.findViewById(R.id.ll_error);
		tvError = (TextView) rootView.findViewById(R.id.tv_error);
		back_imageview = (ImageView) rootView
				.findViewById(R.id.back_imageview);
		share_imageview = (ImageView) findViewById(R.id.share_imageview);
		avatorview = (AvatarView) rootView.findViewById(R.id.avatorview);
		tvPkrank = (TextView) rootView.findViewById(R.id.tv_pkrank);
		level_imageview = (ImageView) rootView.findViewById(R.id.level_imageview);
		tvWinnum = (TextView) rootView.findViewById(R.id.tv_winnum);
		tvFailnum = (TextView) rootView.findViewById(R.id.tv_failnum);
		name_textview = (TextView) rootView.findViewById(R.id.name_textview);
		tvWinrate = (TextView) rootView.findViewById(R.id.tv_winrate);
		listView = (XListView) rootView.findViewById(R.id.listview);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				pageNum = 1;
				// Turned back on because an earlier response may have disabled it after the last
				// page.
				listView.setPullLoadEnable(true);
				requestData();
			}

			@Override
			public void onLoadMore() {
				// Advanced before the request; the failure callback steps it back so the same page
				// is retried.
				pageNum++;
				requestData();
			}
		});
	}

	@Override
	protected void initData() {
		adapter = new PKRankingActivityAdapter(activity, list);
		listView.setAdapter(adapter);
		showLoading();
		requestData();
	}

	private void requestData() {
		// Undoes the title bar that showNullContentPage may have shown earlier.
		hideTitle();
		MyHttpUtils ut = new MyHttpUtils();
		ut.addBodyParam("pageNum", pageNum + "");
		ut.addBodyParam("pageSize", 20 + "");
		ut.send(HttpRequest.HttpMethod.POST,
				RequstManagerWrapper.get_PKRankingUrl(),
				new MyHttpUtils.OnNetCallBack() {

					@Override
					public void success(String returnStr) {
						mDialog.cancel();
						hideOtherPage();// 隐藏无网络页面
						stop();

						JsonObject obj = JsonObject.parse(returnStr);
						data = PKRankingPageData.parser(obj
								.getJsonObject("data"));
						// data为空,则显示空页面
						if (data == null) {
							showNullContentPage("暂无数据");
							return;
						}
						// Only the first page clears old rows and rewrites the header, so later
						// pages keep the header from page 1.
						if (pageNum == 1) {
							list.clear();
							setData();
						}
						// list为空, 则显示空页面
						if (data.list == null) {
							showNullContentPage("暂无数据");
							return;
						}
						list.addAll(data.list);

						// 是否显示 查看更多的按钮
						try {
							// With total "45", pages 1, 2 and 3 bring the list to 20, 40 and 45
							// rows, and 45 >= 45 disables load-more; a total that does not parse
							// as an integer is ignored and load-more stays on.
							int total = new Integer(data.total);
							if (list.size() >= total) {
								listView.setPullLoadEnable(false);
							}
						} catch (Exception e) {
						}
						// An empty list shows an inline message that reloads with the current
						// pageNum when clicked.
						if (list.size() == 0) {
							listView.setVisibility(View.GONE);
							llError.setVisibility(View.VISIBLE);
							tvError.setText("大王，暂时没有排行榜");
							tvError.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									mDialog.show();
									requestData();
								}
							});
						} else {
							adapter.notifyDataSetChanged();
						}
					}

					@Override
					public void fail(int Errorcode, String msg) {
						stop();
						// Failing on page 3 leaves pageNum at 2 and shows a toast; failing on page
						// 1 or 2 leaves it at 1, so the empty page with retry is shown.
						if (pageNum > 1) {
							pageNum--;
						}
						if (pageNum == 1) {
							showNullContentPage(msg);
						} else {
							MToast.toast(activity,
									TextUtils.isEmpty(msg) ? "网络异常，请重试~" : msg);
						}
					}
				});
	}

	/**
	 * Reads data.userRankingInfo and its userinfo without null checks, so both must be present in
	 * the first page's data; the back listener is attached here, after that data arrives.
	 */
	private void setData() {
		back_imageview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
		avatorview.setAvatarHead(data.userRankingInfo.userinfo, 75, 55);
		level_imageview.setImageResource(MainTabReadPageData
				.getLevelImageViewId(data.userRankingInfo.userinfo.level));
		name_textview.setText(data.userRankingInfo.userinfo.nick);
		// The server's not-ranked text is shown as it is; any other value gets the rank suffix.
		if (TextUtils.equals(data.userRankingInfo.ranking,"未上榜")) {
			tvPkrank.setText(data.userRankingInfo.ranking);
		}else{
			tvPkrank.setText(data.userRankingInfo.ranking+" 排名");
		}
		tvWinnum.setText(data.userRankingInfo.win+" 胜");
		tvFailnum.setText(data.userRankingInfo.lost+" 负");
		tvWinrate.setText(data.userRankingInfo.winRate+"% 胜率");
	}

	/**
	 * Shows the title bar with its own back button, then passes the message and a retry listener
	 * to the base-class empty page.
	 */
	private void showNullContentPage(String msg) {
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
		}, msg);
	}

	private void refresh() {
		// The loading view is shown only if no response has ever been parsed.
		if (data == null) {
			showLoading();
		}
		pageNum = 1;
		requestData();
	}

	/**
	 * Stops both the refresh and the load-more animations, whichever started the request.
	 */
	private void stop() {
		listView.stopRefresh();
		listView.stopLoadMore();
	}
}
