package com.fenvatix.patiread.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvatix.patiread.R;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 首页底部的标签栏：0 课外阅读，1 班级，2 课本朗读，3 发现，4 我的。
 * 点击标签只回调 OnItemClickListener，选中哪个由 MainTabActivity 调 setViewState 决定
 * （班级和我的要先登录）。“我的”上的小红点表示有未读的消息或订阅更新。
 */
public class MainTabFragment extends Fragment {

	private static final String[] TITLES = {"课外", "班级", "课本", "发现", "我的"};

	private final FrameLayout[] tabViews = new FrameLayout[TITLES.length];
	private final TextView[] textViews = new TextView[TITLES.length];
	private View unreadView;
	private OnItemClickListener onItemClickListener;
	private int state = -1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Context context = inflater.getContext();
		float density = getResources().getDisplayMetrics().density;
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		View line = new View(context);
		line.setBackgroundColor(0xffe5e5e5);
		root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
		LinearLayout bar = new LinearLayout(context);
		root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (50 * density)));
		for (int i = 0; i < TITLES.length; i++) {
			final int position = i;
			tabViews[i] = new FrameLayout(context);
			textViews[i] = new TextView(context);
			textViews[i].setText(TITLES[i]);
			textViews[i].setTextSize(15);
			tabViews[i].addView(textViews[i], new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
			tabViews[i].setOnClickListener(v -> {
				if (onItemClickListener != null) {
					onItemClickListener.onItemClick(position);
				}
			});
			bar.addView(tabViews[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
		}
		// “我的”右上角的未读红点
		GradientDrawable dot = new GradientDrawable();
		dot.setShape(GradientDrawable.OVAL);
		dot.setColor(0xfff65050);
		unreadView = new View(context);
		unreadView.setBackground(dot);
		unreadView.setVisibility(View.GONE);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int) (8 * density), (int) (8 * density),
				Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		lp.topMargin = (int) (12 * density);
		lp.leftMargin = (int) (24 * density);
		tabViews[4].addView(unreadView, lp);
		setViewState(state);
		return root;
	}

	/** 选中第 index 个标签 */
	public void setViewState(int index) {
		state = index;
		if (textViews[0] == null) {
			return;
		}
		for (int i = 0; i < textViews.length; i++) {
			textViews[i].setTextColor(getResources().getColor(
					i == index ? R.color.maintab_text_select_color : R.color.maintab_text_title_color));
		}
	}

	public View getTabView(int index) {
		return tabViews[index];
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		onItemClickListener = listener;
	}

	/** 向服务器查询有没有未读的消息或订阅更新，有就显示红点，没有就隐藏 */
	public void showHideUnread() {
		new MyHttpUtils().send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.get_CheckNoticeUrl(),
				new MyHttpUtils.OnNetCallBack() {
					@Override
					public void success(String response) {
						JsonObject data = JsonObject.parse(response).getJsonObject("data");
						if (data == null) {
							return;
						}
						if (isUnread(data.getString("messageNotice")) || isUnread(data.getString("subscriptionsNotice"))) {
							setHideUnread();
						} else {
							setHideRead();
						}
					}

					@Override
					public void fail(int status, String errorMsg) {
					}
				});
	}

	private boolean isUnread(String count) {
		return !TextUtils.isEmpty(count) && !TextUtils.equals(count, "0");
	}

	/** 保留（显示）未读标记 */
	public void setHideUnread() {
		if (unreadView != null) {
			unreadView.setVisibility(View.VISIBLE);
		}
	}

	/** 清除未读标记 */
	public void setHideRead() {
		if (unreadView != null) {
			unreadView.setVisibility(View.GONE);
		}
	}

	/** 标签点击 */
	public interface OnItemClickListener {
		void onItemClick(int position);
	}
}
