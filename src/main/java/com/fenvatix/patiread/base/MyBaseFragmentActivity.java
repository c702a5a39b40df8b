/*
 * Base for activities that share one root layout: a title bar above a slide group whose content
 * area holds a loading panel, an error panel and the subclass's content. onCreate builds that
 * tree, registers the activity with AppManager, starts the push agent and may connect the socket
 * Client. It installs nothing on screen; the layout appears only when a subclass calls
 * setMyContentView. The show and hide methods then switch between loading, error and content, with
 * getContentView excluding the two panels. onDestroy dismisses the shared LoadingDialog and
 * removes the activity from AppManager.
 */
package com.fenvatix.patiread.base;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvatix.patiread.R;
import com.fenvatix.patiread.base.set.LoadingDialog;
import com.fenvatix.patiread.base.set.SlideViewGroup;
import com.fenvatix.patiread.net.socket.Client;
import com.lidroid.xutils.BitmapUtils;
import com.umeng.message.PushAgent;

public abstract class MyBaseFragmentActivity extends AppCompatActivity {
	public static final String TAG = "com.fenvatix.patiread.base.MyBaseFragmentActivity";
	protected View titleGroup;
	protected ViewGroup rootview;
	protected TextView title;
	protected TextView title_center_des;

	protected View merrorLayout;

	protected LayoutInflater mInflater;

	protected View mLoadingView;
	protected int screenWidth, screenHeight;

	protected BitmapUtils bitmapUtils;

	protected LoadingDialog mDialog;
	protected SlideViewGroup slideView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PushAgent.getInstance(this).onAppStart();
		// A window feature must be requested before any content is added. That holds here because
		// rootview is installed only later, by setMyContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 添加界面到Activity管理器中
		AppManager.getAppManager().addActivity(this);
		// Connects the shared Client on each activity creation, unless it is already connected or
		// NEED_CONNECT_GUARD_THREAD is set.
		if (!Client.getInstance().isConnected() && !Client.NEED_CONNECT_GUARD_THREAD)
			Client.getInstance().connect();
		mInflater = LayoutInflater.from(this);
		bitmapUtils = new BitmapUtils(this);
		mDialog = new LoadingDialog(this, R.style.MyDialogStyle);
		// Inflated with no parent, since nothing is on screen yet; setMyContentView later makes it
		// the whole content.
		rootview = (ViewGroup) mInflater.inflate(R.layout.new_root_layout, null);
		titleGroup = rootview.findViewById(R.id.rootview_base_head_layout);
		titleGroup.findViewById(R.id.title_leftgroup).setVisibility(View.GONE);
		title = (TextView) rootview.findViewById(R.id.title_center_text);
		title.setVisibility(View.GONE);
		title_center_des = (TextView) titleGroup.findViewById(R.id.title_center_des);
		slideView = (SlideViewGroup) rootview.findViewById(R.id.rootview_slide_viewgroup);
		mLoadingView = mInflater.inflate(R.layout.load_onlyprocess, slideView.getContentGroupView(), false);
		merrorLayout = mInflater.inflate(R.layout.load_error, slideView.getContentGroupView(), false);
		merrorTextview = (TextView) merrorLayout.findViewById(R.id.error_loading_text);
		// Both panels go into the slide group's content container and stay hidden until a show
		// method runs.
		slideView.addContent(mLoadingView);
		slideView.addContent(merrorLayout);
		mLoadingView.setVisibility(View.GONE);
		merrorLayout.setVisibility(View.GONE);
		// Display size in pixels, read once in onCreate.
		WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		screenWidth = windowManager.getDefaultDisplay().getWidth();
		screenHeight = windowManager.getDefaultDisplay().getHeight();
	}

	

	protected abstract void initViews();

	protected abstract void initData();

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * 设置内容
	 * 
	 * @param view
	 */
	public void setMyContentView(View view) {
		// super.setContentView makes the root layout, not the passed view, the activity content.
		// Subclasses must call this instead of setContentView, or the title bar and panels never
		// appear.
		slideView.addContent(view);
		mLoadingView.setVisibility(View.GONE);
		stopLoadingAnim();
		merrorLayout.setVisibility(View.GONE);
		super.setContentView(rootview);
	}

	/**
	 * 显示加载页
	 */
	protected void showLoading() {
		mLoadingView.setVisibility(View.VISIBLE);
		startLoadingAnim();
		merrorLayout.setVisibility(View.GONE);
		if (getContentView() == null)
			return;
		getContentView().setVisibility(View.GONE);
	}

	private ImageView loading_imageview;
	private AnimationDrawable loading_animation_drawable;

	protected TextView merrorTextview;

	/**
	 * The message is replaced only when str is non-empty. Each call replaces the panel's click
	 * listener, and a null listener leaves taps without effect.
	 */
	public void showNullContentPage(final onRefreshContentListener listener, CharSequence str) {
		mLoadingView.setVisibility(View.GONE);
		stopLoadingAnim();
		merrorLayout.setVisibility(View.VISIBLE);
		if (getContentView() != null) {
			getContentView().setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(str))
			merrorTextview.setText(str);

		merrorLayout.setOnClickListener(v -> {
			if (listener == null)
				return;
			listener.onRefresh();
		});

	}

	/**
	 * Hides both panels, stops the animation, and shows the content view if there is one.
	 */
	public void hideOtherPage() {
		mLoadingView.setVisibility(View.GONE);
		stopLoadingAnim();
		merrorLayout.setVisibility(View.GONE);
		if (getContentView() == null)
			return;
		getContentView().setVisibility(View.VISIBLE);
	}

	public interface onRefreshContentListener {
		void onRefresh();
	}

	/**
	 * Clears the right group, inflates the resource straight into it (true), and makes the whole
	 * group clickable.
	 */
	protected void setRightButton(int viewId, View.OnClickListener listener) {
		ViewGroup right_layout = (ViewGroup) titleGroup.findViewById(R.id.title_rightgroup);
		right_layout.removeAllViews();
		right_layout.setOnClickListener(listener);
		mInflater.inflate(viewId, right_layout, true);
		right_layout.setVisibility(View.VISIBLE);
	}

	protected void setTitleRightInfo(String str, View.OnClickListener listener) {
		View c_Layout = titleGroup.findViewById(R.id.title_rightgroup);
		c_Layout.setOnClickListener(listener);
		TextView right_text = (TextView) c_Layout.findViewById(R.id.title_right_text);
		right_text.setVisibility(View.VISIBLE);
		right_text.setText(str);
	}
	/**
	 * colorStr must be a string Color.parseColor accepts, such as "#FF0000", or
	 * IllegalArgumentException is thrown.
	 */
	protected void setTitleRightInfo(String str,String colorStr, View.OnClickListener listener) {
		View c_Layout = titleGroup.findViewById(R.id.title_rightgroup);
		c_Layout.setOnClickListener(listener);
		TextView right_text = (TextView) c_Layout.findViewById(R.id.title_right_text);
		right_text.setVisibility(View.VISIBLE);
		right_text.setText(str);
		right_text.setTextColor(Color.parseColor(colorStr));
	}
	protected View getTitleRightView(){
		return titleGroup.findViewById(R.id.title_rightgroup);
	}
	/**
	 * setTitleRightClick and setTitleRightStr each change one half of what setTitleRightInfo sets
	 * and leave the other half as it was.
	 */
	protected void setTitleRightClick(View.OnClickListener listener) {
		View c_Layout = titleGroup.findViewById(R.id.title_rightgroup);
		c_Layout.setOnClickListener(listener);
	}
	protected void setTitleRightStr( String str) {
		View c_Layout = titleGroup.findViewById(R.id.title_rightgroup);
		TextView right_text = (TextView) c_Layout.findViewById(R.id.title_right_text);
		right_text.setVisibility(View.VISIBLE);
		right_text.setText(str);
	}
	/**
	 * Reads the right label's current text; it expects title_right_text to still be inside the
	 * right group.
	 */
	protected String getTitleRightStr(){
		View c_Layout = titleGroup.findViewById(R.id.title_rightgroup);
		TextView right_text = (TextView) c_Layout.findViewById(R.id.title_right_text);
		return right_text.getText().toString();
	}
	/**
	 * Reveals the left group hidden in onCreate and replaces its children with the inflated
	 * resource.
	 */
	protected void setLeftButton(int viewId, View.OnClickListener listener) {
		ViewGroup left_layout = (ViewGroup) titleGroup.findViewById(R.id.title_leftgroup);
		left_layout.setVisibility(View.VISIBLE);
		left_layout.removeAllViews();
		left_layout.setOnClickListener(listener);
		mInflater.inflate(viewId, left_layout, true);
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
	 * 隐藏头部标题栏
	 */
	public void hideTitle() {
		if (titleGroup != null)
			titleGroup.setVisibility(View.GONE);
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
		// Returns null when the slide group's content is one of the two panels, so the show and
		// hide methods never treat a panel as content.
		View ct = slideView.getContentView();
		if (ct != mLoadingView && ct != merrorLayout)
			return ct;
		return null;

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
		// background are cached on first use, and a background that is not an AnimationDrawable
		// throws ClassCastException.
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
		// Does nothing before the drawable is cached, or when the animation is already stopped.
		if (loading_animation_drawable != null && loading_animation_drawable.isRunning()) {
			loading_animation_drawable.stop();
		}
	}

	/**
	 * Both overloads add the child to the centre group alongside the title text rather than
	 * replacing it.
	 */
	protected void addChildInTitleLayout(View child, ViewGroup.LayoutParams params) {
		ViewGroup title_layout = (ViewGroup) titleGroup.findViewById(R.id.title_centergroup);
		title_layout.addView(child, params);
	}

	protected void addChildInTitleLayout(View child) {
		ViewGroup title_layout = (ViewGroup) titleGroup.findViewById(R.id.title_centergroup);
		title_layout.addView(child);
	}

	/**
	 * The head layout must be a ViewGroup for this cast to succeed.
	 */
	protected void addChildInTitle(View view, ViewGroup.LayoutParams params) {
		((ViewGroup) titleGroup).addView(view, params);
	}

	/**
	 * 获取中间ViewGroup的view
	 * 
	 * @return
	 */
	protected View getTitleCenterGroup() {
		return titleGroup.findViewById(R.id.title_centergroup);
	}
	protected void setBackground(int id) {
		if (rootview != null)
			rootview.setBackgroundResource(id);
	}
	@Override
	protected void onDestroy() {
		// The dialog is dismissed before super.onDestroy so that no dialog window stays attached
		// to the destroyed activity. Afterwards, the activity is removed from AppManager.
		if (mDialog != null)
			mDialog.dismiss();

		super.onDestroy();
		// 结束Activity&从堆栈中移除
		AppManager.getAppManager().finishActivity(this);
	}

	public void showLoadingDialog() {
		// Recreates the dialog if it is null and returns early when it is already showing, so it
		// is never shown twice. Taps outside it do not cancel it.
		if (mDialog == null)
			mDialog = new LoadingDialog(this, R.style.MyDialogStyle);
		if (mDialog.isShowing())
			return;
		mDialog.show();
		mDialog.setCanceledOnTouchOutside(false);
	}

	public void dismissLoadingDialog() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}
}
