/*
 * Base for fragments that share one root layout: a title bar above a slide group whose content
 * area holds a loading panel, an error panel and the subclass's own content view. onCreateView
 * builds that tree and hides both panels. Subclasses then call setContentView, and the show and
 * hide methods switch which of the three is visible, starting or stopping the loading animation as
 * they go. getContentView filters the two panels out, so those switches act only on the subclass's
 * view. onResume and onPause report each page to MobclickAgent analytics under its runtime class
 * name.
 */
package com.fenvatix.patiread.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvatix.patiread.R;
import com.fenvatix.patiread.base.set.LoadingDialog;
import com.fenvatix.patiread.base.set.SlideViewGroup;
import com.lidroid.xutils.BitmapUtils;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseFragment extends Fragment {
	public static String TAG = "com.fenvatix.patiread.base.BaseFragment";

	/**
	 * Error panel in the slide group's content area. It stays hidden until a show...Page method
	 * runs, and the whole panel is the tap target for refresh.
	 */
	private ViewGroup merrorLayout;

	/**
	 * Set in onCreateView and returned as the fragment's view. It is null before that, which
	 * setBackground checks for.
	 */
	private ViewGroup rootview;

	protected View titleGroup;

	private TextView title;
	private TextView title_center_des;

	protected LayoutInflater mInflater;

	private View mLoadingView;
	/**
	 * Display size in pixels, read once when the view is created.
	 */
	protected int screenWidth, screenHeight;

	protected BitmapUtils bitmapUtils;

	protected LoadingDialog mDialog;
	private SlideViewGroup slideView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needs the fragment attached, since getActivity supplies the context for the inflater,
		// image loader and dialog.
		mInflater = LayoutInflater.from(getActivity());
		bitmapUtils = new BitmapUtils(getActivity());
		mDialog = new LoadingDialog(getActivity(), R.style.MyDialogStyle);
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With a container, the layout takes its params from it but is not attached (false),
		// because the fragment manager adds the returned view itself.
		if (container == null) {
			rootview = (ViewGroup) inflater.inflate(R.layout.new_root_layout, null);
		} else {
			rootview = (ViewGroup) inflater.inflate(R.layout.new_root_layout, container, false);
		}
		titleGroup = rootview.findViewById(R.id.rootview_base_head_layout);
		// The left group and centre title start hidden; setLeftButton and setTitleStr reveal them.
		titleGroup.findViewById(R.id.title_leftgroup).setVisibility(View.GONE);
		title = (TextView) rootview.findViewById(R.id.title_center_text);
		title.setVisibility(View.GONE);
		title_center_des = (TextView) titleGroup.findViewById(R.id.title_center_des);
		slideView = (SlideViewGroup) rootview.findViewById(R.id.rootview_slide_viewgroup);
		// Both panels are inflated against the slide group's content container and added to it, so
		// they share the container that setContentView later adds to.
		mLoadingView = inflater.inflate(R.layout.load_onlyprocess, slideView.getContentGroupView(), false);
		merrorLayout = (ViewGroup) inflater.inflate(R.layout.load_error, slideView.getContentGroupView(), false);
		merrorTextview = (TextView) merrorLayout.findViewById(R.id.error_loading_text);
		slideView.addContent(mLoadingView);
		slideView.addContent(merrorLayout);
		mLoadingView.setVisibility(View.GONE);
		merrorLayout.setVisibility(View.GONE);
		WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
		screenWidth = windowManager.getDefaultDisplay().getWidth();
		screenHeight = windowManager.getDefaultDisplay().getHeight();
		return rootview;
	}

	/**
	 * 
	 * 注 !!! 所有在onCreate onCreateView初始化视图的的放到这里
	 */
	protected abstract void initViews();
	/**
	 * 
	 * 注 !!! 所有非视图的的放到这里
	 */
	protected abstract void initData();
	
	
	
	/**
	 * Builds an explicit intent for the given class with the host activity as context, so the
	 * fragment must be attached.
	 */
	protected void startActivity(Class activity) {
		Intent intent_new = new Intent();
		intent_new.setClass(getActivity(), activity);
		startActivity(intent_new);
	}

	/**
	 * 显示加载页
	 */
	public void showLoading() {
		// mLoadingView stays null until onCreateView runs.
		if (mLoadingView != null) {
			mLoadingView.setVisibility(View.VISIBLE);
		}
		startLoadingAnim();
		merrorLayout.setVisibility(View.GONE);
		if (getContentView() == null)
			return;
		getContentView().setVisibility(View.GONE);
	}

	private ImageView loading_imageview;
	private AnimationDrawable loading_animation_drawable;

	private TextView merrorTextview;

	/**
	 * errorStr replaces the message only when non-empty, so null or "" keeps the previous text.
	 * Each call replaces the panel's click listener, and a null listener makes taps do nothing.
	 */
	public void showNullContentPage(final onRefreshContentListener listener, CharSequence errorStr) {
		mLoadingView.setVisibility(View.GONE);
		stopLoadingAnim();
		merrorLayout.setVisibility(View.VISIBLE);
		if (getContentView() != null)
			getContentView().setVisibility(View.GONE);
		if (!TextUtils.isEmpty(errorStr))
			merrorTextview.setText(errorStr);

		merrorLayout.setOnClickListener(v -> {
			if (listener == null)
				return;
			listener.onRefresh();
		});

	}

	/**
	 * Same as showNullContentPage, but it also paints the inner content layout white; that colour
	 * stays on the shared panel for later calls.
	 */
	public void showWhiteBgNullContentPage(final onRefreshContentListener listener, CharSequence errorStr) {
		mLoadingView.setVisibility(View.GONE);
		stopLoadingAnim();
		merrorLayout.setVisibility(View.VISIBLE);
		merrorLayout.findViewById(R.id.load_error_content_layout).setBackgroundColor(Color.WHITE);
		if (getContentView() != null)
			getContentView().setVisibility(View.GONE);
		if (!TextUtils.isEmpty(errorStr))
			merrorTextview.setText(errorStr);

		merrorLayout.setOnClickListener(v -> {
			if (listener == null)
				return;
			listener.onRefresh();
		});

	}

	/** 显示自定义空白页 **/
	public void showCustomNullContentPage(int viewId) {
		// Inflated without a parent and swapped in as the error panel's only child. The panel is
		// then shown without touching the message or click listener.
		View v_null = mInflater.inflate(viewId, null);

		merrorLayout.removeAllViews();
		merrorLayout.addView(v_null);
		mLoadingView.setVisibility(View.GONE);
		stopLoadingAnim();
		merrorLayout.setVisibility(View.VISIBLE);
		if (getContentView() != null)
			getContentView().setVisibility(View.GONE);
	}

	/** 显示自定义空白页 **/
	public void showCustomNullContentPage(View view) {
		// The view must not already have a parent, since addView throws IllegalStateException for
		// such a child.
		merrorLayout.removeAllViews();
		merrorLayout.addView(view);
		mLoadingView.setVisibility(View.GONE);
		stopLoadingAnim();
		merrorLayout.setVisibility(View.VISIBLE);
		if (getContentView() != null)
			getContentView().setVisibility(View.GONE);
	}

	public void hideOtherPage() {
		mLoadingView.setVisibility(View.GONE);
		stopLoadingAnim();
		merrorLayout.setVisibility(View.GONE);
		if (getContentView() == null)
			return;
		getContentView().setVisibility(View.VISIBLE);
	}

	public interface onRefreshContentListener {
		public void onRefresh();
	}

	/**
	 * Clears the right group, inflates the resource straight into it (true), and makes the whole
	 * group the click target.
	 */
	protected void setRightButton(int viewId, View.OnClickListener listener) {
		ViewGroup right_layout = (ViewGroup) titleGroup.findViewById(R.id.title_rightgroup);
		right_layout.removeAllViews();
		right_layout.setOnClickListener(listener);
		getActivity().getLayoutInflater().inflate(viewId, right_layout, true);
		right_layout.setVisibility(View.VISIBLE);
	}

	/**
	 * The setTitleRightInfo overloads set the right group's listener and show its text label. They
	 * expect title_right_text to still be inside that group.
	 */
	protected void setTitleRightInfo(int strId, View.OnClickListener listener) {
		View c_Layout = titleGroup.findViewById(R.id.title_rightgroup);
		c_Layout.setOnClickListener(listener);
		TextView right_text = (TextView) c_Layout.findViewById(R.id.title_right_text);
		right_text.setVisibility(View.VISIBLE);
		right_text.setText(strId);
	}

	protected void setTitleRightInfo(String text, View.OnClickListener listener) {
		View c_Layout = titleGroup.findViewById(R.id.title_rightgroup);
		c_Layout.setOnClickListener(listener);
		TextView right_text = (TextView) c_Layout.findViewById(R.id.title_right_text);
		right_text.setVisibility(View.VISIBLE);
		right_text.setText(text);
	}

	/**
	 * colorStr goes to Color.parseColor, which throws IllegalArgumentException for strings it
	 * cannot parse; "#FF0000" works.
	 */
	protected void setTitleRightInfo(String text, String colorStr, View.OnClickListener listener) {
		View c_Layout = titleGroup.findViewById(R.id.title_rightgroup);
		c_Layout.setOnClickListener(listener);
		TextView right_text = (TextView) c_Layout.findViewById(R.id.title_right_text);
		right_text.setVisibility(View.VISIBLE);
		right_text.setText(text);
		right_text.setTextColor(Color.parseColor(colorStr));
	}

	/**
	 * Reveals the left group hidden in onCreateView and replaces its children. If the fragment is
	 * detached, the group stays visible but empty.
	 */
	protected void setLeftButton(int viewId, View.OnClickListener listener) {
		ViewGroup left_layout = (ViewGroup) titleGroup.findViewById(R.id.title_leftgroup);
		left_layout.setVisibility(View.VISIBLE);
		left_layout.removeAllViews();
		left_layout.setOnClickListener(listener);
		if (getActivity() != null) {
			getActivity().getLayoutInflater().inflate(viewId, left_layout, true);
		}
	}

	/**
	 * T is inferred from the assignment target, so TextView t = findViewById(id) needs no cast; a
	 * wrong type fails with ClassCastException at the caller. Searches the whole root, title bar
	 * included, and works only after onCreateView.
	 */
	@SuppressWarnings("unchecked")
	protected <T extends View> T findViewById(int Id) {
		return (T) rootview.findViewById(Id);
	}

	/**
	 * The centre title starts hidden, so setting its text also shows it.
	 */
	public void setTitleStr(int id) {
		title.setVisibility(View.VISIBLE);
		title.setText(id);
	}

	public void setTitleStr(String str) {
		title.setVisibility(View.VISIBLE);
		title.setText(str);
	}

	/**
	 * 获取中间TextView的view
	 * 
	 * @return
	 */
	public View getTitleStr() {
		return getTitleCenter();
	}

	public View getTitleCenter() {
		return title;
	}

	/**
	 * 获取中间ViewGroup的view
	 * 
	 * @return
	 */
	protected View getTitleCenterGroup() {
		return titleGroup.findViewById(R.id.title_centergroup);
	}

	/**
	 * 隐藏头部标题栏
	 */
	public void hideTitle() {
		// titleGroup is null before onCreateView, so these title calls do nothing then and
		// getTitleShow reports false.
		if (titleGroup != null)
			titleGroup.setVisibility(View.GONE);

	}

	public boolean getTitleShow() {
		if (titleGroup != null) {
			// INVISIBLE counts as not shown, the same as GONE.
			return titleGroup.getVisibility() == View.VISIBLE ? true : false;
		}
		return false;
	}

	public void showTitle() {
		if (titleGroup != null)
			titleGroup.setVisibility(View.VISIBLE);

	}

	/**
	 * 获取内容容器
	 */
	public ViewGroup getContentGroup() {
		return slideView.getContentGroupView();
	}

	/**
	 * 获取内容视图
	 */
	public View getContentView() {
		// If the slide group reports one of the two panels as its content, the method returns
		// null, so callers see no content rather than a panel.
		View ct = slideView.getContentView();
		if (ct != mLoadingView && ct != merrorLayout)
			return ct;
		return null;

	}

	/**
	 * 设置内容视图
	 * 
	 * @param view
	 */
	public void setContentView(View view) {
		// Only the panels are hidden here; the new view keeps whatever visibility the caller gave
		// it.
		slideView.addContent(view);
		mLoadingView.setVisibility(View.GONE);
		stopLoadingAnim();
		merrorLayout.setVisibility(View.GONE);
	}

	/**
	 * 设置底部视图
	 */
	public void addFooter_layoutView(int viewId, int index) {
		// SlideViewGroup takes the index first, the reverse of this method's order.
		slideView.addSlideView(index, viewId);
	}

	public View getFooter_ContentView() {
		return slideView.getSlideViewContent();
	}

	/**
	 * 开始加载动画
	 */
	private void startLoadingAnim() {
		// Stopping first leaves isRunning false, so start always runs. The ImageView and its
		// background are found once and cached, and the background must be an AnimationDrawable or
		// the cast throws ClassCastException.
		stopLoadingAnim();
		if (loading_imageview == null) {
			loading_imageview = (ImageView) mLoadingView.findViewById(R.id.loading_imageView);
		}
		if (loading_animation_drawable == null) {
			loading_animation_drawable = (AnimationDrawable) loading_imageview.getBackground();
		}
		if (!loading_animation_drawable.isRunning()) {
			loading_animation_drawable.start();
		}
	}

	/**
	 * 停止加载动画
	 */
	private void stopLoadingAnim() {
		// Does nothing until startLoadingAnim has cached the drawable, or when the animation is
		// already stopped.
		if (loading_animation_drawable != null && loading_animation_drawable.isRunning()) {
			loading_animation_drawable.stop();
		}
	}

	/**
	 * For C nested in B nested in A, this returns A; an unnested fragment returns itself.
	 */
	protected Fragment getRootFragment() {
		Fragment parent_fragment = this;
		while (parent_fragment.getParentFragment() != null) {
			parent_fragment = parent_fragment.getParentFragment();
		}
		return parent_fragment;
	}

	protected void setBackground(int id) {
		if (rootview != null)
			rootview.setBackgroundResource(id);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(getActivity()); // 友盟统计的页面
		// Keyed by the runtime subclass name, so each concrete fragment is reported as its own
		// page.
		MobclickAgent.onPageStart(getClass().getSimpleName());
	}

	@Override
	public void onPause() {
		super.onPause();
		// Ends the page before pausing the session, the reverse of the order in onResume.
		MobclickAgent.onPageEnd(getClass().getSimpleName());
		MobclickAgent.onPause(getActivity());
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

}
