/*
 * Base activity that every screen extends. onCreate registers the activity with AppManager, starts
 * the socket client when needed, and inflates a shared root layout made of a title bar and a
 * SlideViewGroup. It then adds a loading page and an error page to that slide view before any
 * screen content. Subclasses call setMyContentView to add their own view and attach the root
 * layout to the window. showLoading, showNullContentPage and hideOtherPage switch visibility among
 * the three pages and start or stop the loading animation to match. The title-bar helpers fill the
 * left, centre and right groups of the same root layout, and the lifecycle hooks report page and
 * session events to MobclickAgent.
 */
package com.fenvatix.patiread.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.PowerManager;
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
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

public abstract class MybaseActivity extends Activity {
    /**
     * TAG用于区别调试的时候输出不同的activity的内容
     */
    public static final String TAG = "com.fenvatix.patiread.base.MybaseActivity";

    /**
     * bitmapUtils加载显示网络图片
     */
    protected BitmapUtils bitmapUtils;

    /**
     * inflate的方式载入view，可以直接使用
     */
    protected LayoutInflater mInflater;
    /**
     * 程序dialog
     */

    protected LoadingDialog mDialog;

    /**
     * 根节点viewgroup，包含有标题布局，和动态布局
     */
    protected ViewGroup rootview; // 组布局，装载head layout和activity
    /**
     * 动态布局，当前activity的内容区，一般使用add content方法来增加view
     */
    protected SlideViewGroup slideView;

    /**
     * Centre title text; onCreate hides it until setTitleStr makes it visible.
     */
    protected TextView title;
    /**
     * 加载错误时显示的信息
     */
    protected TextView merrorTextview;

    /**
     * 标题栏布局
     */
    protected View titleGroup;

    /**
     * 屏幕宽和高
     */
    protected int screenHeight;
    /**
     * Read once in onCreate from the default display, in pixels; nothing here refreshes them
     * later.
     */
    protected int screenWidth;

    /**
     * 标题栏中部的描述文字
     */
    protected TextView title_center_des;

    /**
     * 加载界面布局
     */
    protected View mLoadingView;// 加载页面
    /**
     * 加载错误布局，点击重新请求服务器数据
     */
    protected View merrorLayout;// 错误界面

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PushAgent.getInstance(this).onAppStart();
        // requestWindowFeature has to run before a content view is set, and here it does, because
        // super.setContentView is only called later from setMyContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        AppManager.getAppManager().addActivity(this);
        // The base class connects the shared socket client only when it is not connected and
        // NEED_CONNECT_GUARD_THREAD is false; when that flag is true it never starts the
        // connection itself.
        if(!Client.getInstance().isConnected() && !Client.NEED_CONNECT_GUARD_THREAD){
            Client.getInstance().connect();
        }
        mInflater = LayoutInflater.from(MybaseActivity.this);
        bitmapUtils = new BitmapUtils(MybaseActivity.this);
        mDialog = new LoadingDialog(MybaseActivity.this,
                R.style.MyDialogStyle);
        // Inflated with a null parent, so the layout params on the root element are not applied;
        // the view only reaches the window through setMyContentView.
        rootview = (ViewGroup) mInflater.inflate(
                R.layout.new_root_layout, null);
        // head title layout 根元素
        titleGroup = rootview.findViewById(R.id.rootview_base_head_layout);
        // title页面
        View title_left = titleGroup.findViewById(R.id.title_leftgroup);
        // The left group stays hidden until setLeftButton shows it.
        title_left.setVisibility(View.GONE); // 隐藏左上角按钮
        title = (TextView) rootview.findViewById(R.id.title_center_text);
        title.setVisibility(View.GONE);
        title_center_des = (TextView) titleGroup
                .findViewById(R.id.title_center_des);
        // rootview_slide_viewgroup 根元素
        slideView = (SlideViewGroup) rootview
                .findViewById(R.id.rootview_slide_viewgroup);

        // 加载界面
        mLoadingView = mInflater.inflate(
                R.layout.load_onlyprocess, slideView.getContentGroupView(),
                false);

        merrorLayout = mInflater.inflate(R.layout.load_error,
                slideView.getContentGroupView(), false);
        merrorTextview = (TextView) merrorLayout
                .findViewById(R.id.error_loading_text);
        // 第0页是mloading ,第一页面是merrorLayout
        slideView.addContent(mLoadingView);
        slideView.addContent(merrorLayout);
        // Both helper pages start hidden, so only subclass content shows until showLoading or
        // showNullContentPage is called.
        mLoadingView.setVisibility(View.GONE);
        merrorLayout.setVisibility(View.GONE);

        // 获取屏幕长宽
        WindowManager wm = (WindowManager) this
                .getSystemService(Context.WINDOW_SERVICE);
        screenWidth = wm.getDefaultDisplay().getWidth();
        screenHeight = wm.getDefaultDisplay().getHeight();
        // Only creates the wake lock; nothing in this class acquires or releases mWakeLock.
        getWakelock();
    }

    /**
     * 在setMyContentView中填加加载的页面内容
     * 
     * @param view
     */
    public void setMyContentView(View view) { // 添加view
        // Hides both helper pages and stops the animation before attaching rootview as the window
        // content, so the added view is what appears first.
        slideView.addContent(view);
        mLoadingView.setVisibility(View.GONE);
        stopLoadingAnim();
        merrorLayout.setVisibility(View.GONE);
        super.setContentView(rootview);

    }

    public void setMyContentView(int resId) {

        // Inflated with a null parent, so layout params declared on the resource's root element
        // are dropped before the view is added.
        setMyContentView(mInflater.inflate(resId, null));
    }

    /**
     * 展示第0页面，就是mloading正在加载页面
     */
    protected void showLoading() {
        mLoadingView.setVisibility(View.VISIBLE);
        startLoadingAnim();
        merrorLayout.setVisibility(View.GONE);
        // getContentView is null while the slide view still reports a helper page as its content,
        // so there is no subclass view to hide.
        if (getContentView() == null)
            return;
        getContentView().setVisibility(View.GONE);
    }

    /**
     * 展示第1页面，就是加载信息错误，暂时没有数据展示
     */
    public void showNullContentPage(onRefreshContentListener refresh,
            CharSequence sequence) {
        mLoadingView.setVisibility(View.GONE);
        stopLoadingAnim();
        merrorLayout.setVisibility(View.VISIBLE);
        if (getContentView() != null)
            getContentView().setVisibility(View.GONE);
        // A null or empty message keeps whatever text the error view already holds, either the
        // layout default or an earlier message.
        if (!TextUtils.isEmpty(sequence))
            merrorTextview.setText(sequence);
        // Each call replaces the earlier listener. A null refresh still leaves the error page
        // clickable, but a click then does nothing.
        merrorLayout.setOnClickListener(new View.OnClickListener() { // 加载页面内容

            @Override
            public void onClick(View v) {
                if (refresh != null)
                    refresh.onRefresh();
            }
        });

    }

    public interface onRefreshContentListener {
        /**
         * 点击时内容网络刷新
         */
        public void onRefresh(); // 点击时内容网络刷新
    }

    /**
     * Adapter interfaces whose default onRefresh forwards to needReLoad or onClick, so either one
     * can be passed to showNullContentPage.
     */
    public interface OnNullContentPageClick extends onRefreshContentListener {
        void needReLoad();
        default void onRefresh() { needReLoad(); }
    }

    public interface NullContentPageButtonOnClickListener extends onRefreshContentListener {
        void onClick();
        default void onRefresh() { onClick(); }
    }

    /**
     * Sub-interface of View.OnClickListener that adds no methods.
     */
    public interface BackButtonOnClick extends View.OnClickListener {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start is reported before the session resume, and in onPause the session pause comes
        // before page end, so the two kinds of calls stay nested.
        MobclickAgent.onPageStart(getLocalClassName());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(getLocalClassName());
    }

    // 展示内容
    public void hideOtherPage() {
        mLoadingView.setVisibility(View.GONE);
        stopLoadingAnim();
        merrorLayout.setVisibility(View.GONE);
        if (getContentView() == null)
            return;
        getContentView().setVisibility(View.VISIBLE);
    }

    /**
     * 设置标题栏的右边，右边包含的信息有按钮等
     *
     * @param rightbtnid
     * @param listener
     */
    protected void setRightButton(int rightbtnid, android.view.View.OnClickListener listener) {

        ViewGroup rightgroup = ((ViewGroup) titleGroup.findViewById(R.id.title_rightgroup));
        // Removing old children makes repeated calls replace the button instead of stacking it.
        // The listener goes on the whole group, not on the inflated child.
        rightgroup.removeAllViews();

        rightgroup.setOnClickListener(listener);
        mInflater.inflate(rightbtnid, rightgroup, true);
        rightgroup.setVisibility(View.VISIBLE);
    }

    /**
     * ViewGroup.setEnabled changes only the group's own flag; its children keep their enabled
     * state.
     */
    protected void setRightButtonEnable(boolean hava) {
        ((ViewGroup) titleGroup.findViewById(R.id.title_rightgroup))
                .setEnabled(hava);
    }

    /**
     * 设置右边按钮的字符串内容
     *
     * @param textId
     * @param listener
     */
    protected void setTitleRightInfo(int textId, android.view.View.OnClickListener listener) {
        // Unlike setRightButton, this does not clear the group. It writes into the
        // title_right_text child that came from the root layout.
        View v = titleGroup.findViewById(R.id.title_rightgroup);

        v.setOnClickListener(listener);
        TextView title_right_text = (TextView) v.findViewById(R.id.title_right_text);
        title_right_text.setVisibility(View.VISIBLE);
        title_right_text.setText(textId);
    }

    protected void setTitleRightInfo(String info, android.view.View.OnClickListener listener) {
        View v = titleGroup.findViewById(R.id.title_rightgroup);
        v.setOnClickListener(listener);

        TextView title_right_text = (TextView) v.findViewById(R.id.title_right_text);
        title_right_text.setVisibility(View.VISIBLE);
        title_right_text.setText(info);
    }

    protected void setTitleRightInfo(String info, String color ,android.view.View.OnClickListener listener) {
        View v = titleGroup.findViewById(R.id.title_rightgroup);
        v.setOnClickListener(listener);

        TextView title_right_text = (TextView) v.findViewById(R.id.title_right_text);
        title_right_text.setVisibility(View.VISIBLE);
        title_right_text.setText(info);
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse; a hex
        // form such as "#FF8800" is accepted.
        title_right_text.setTextColor(Color.parseColor(color));
    }

    protected View getTitleRightGroup() {
        return titleGroup.findViewById(R.id.title_rightgroup);
    }

    /**
     * The base onCreate does not call initViews or initData, so subclasses have to invoke them
     * themselves.
     */
    protected abstract void initViews();

    protected abstract void initData();

    protected void setLeftButton(int leftbtnid, android.view.View.OnClickListener listener) {
        // Shows the left group that onCreate hid and replaces any earlier button with the newly
        // inflated layout.
        ViewGroup v = (ViewGroup) titleGroup.findViewById(R.id.title_leftgroup);
        v.setVisibility(View.VISIBLE);
        v.removeAllViews();
        v.setOnClickListener(listener);
        mInflater.inflate(leftbtnid, v, true);
    }

    /**
     * 设置标题文字
     */
    public void setTitleStr(int id) {
        title.setVisibility(View.VISIBLE);
        title.setText(id);
    }

    public void setTitleStr(String Str) {
        title.setVisibility(View.VISIBLE);
        title.setText(Str);
    }

    public View getTitleStr() {
        return getTitleCenter();
    }

    public View getTitleCenter() {

        return title;
    }

    public void hideTitle() {
        if (titleGroup != null)
            titleGroup.setVisibility(View.GONE);
    }

    public void showTitle() {
        if (titleGroup != null)
            titleGroup.setVisibility(View.VISIBLE);
    }

    public ViewGroup getContentGroup() {
        return slideView.getContentGroupView();
    }

    public View getContentView() {
        // Compares by identity with the two helper pages, so null comes back whenever the slide
        // view's current content is one of them, for example before setMyContentView.
        View view = slideView.getContentView();
        if (view == mLoadingView || view == merrorLayout)
            return null;
        return view;

    }

    public void addFooter_layoutView(int resId, int height) {

        // SlideViewGroup takes the height first and the resource id second, the reverse of this
        // method's parameters.
        slideView.addSlideView(height, resId);
    }

    public View getFooter_ContentView() {
        return slideView.getSlideViewContent();
    }

    public void startLoadingAnim() {
        // Stopping first means a running animation restarts from the beginning; afterwards the
        // isRunning check sees it stopped and calls start.
        stopLoadingAnim(); // 载入动画效果
        // The image view and its drawable are looked up once and cached. The cast requires the
        // loading image's background to be an AnimationDrawable.
        if (loading_imageview == null)
            loading_imageview = (ImageView) mLoadingView
                    .findViewById(R.id.loading_imageView);
        if (loading_animation_drawable == null)
            loading_animation_drawable = (AnimationDrawable) loading_imageview
                    .getBackground();
        //当前没有运行动画则进行动画加载
        if (!loading_animation_drawable.isRunning()) {

            loading_animation_drawable.start();
        }
    }





    /**
     * 如果有加载动画则停止播放
     */
    public void stopLoadingAnim() {
        // The null check covers calls made before startLoadingAnim has ever run, as happens from
        // setMyContentView.
        if (loading_animation_drawable != null && loading_animation_drawable.isRunning())
            loading_animation_drawable.stop();
    }

    /**
     * 在标题栏上添加子控件。
     *
     * @param child  子控件
     * @param params 子控件的属性
     */
    protected void addChildInTitleLayout(View child, ViewGroup.LayoutParams params) {
        // Adds to the centre group without clearing it, so repeated calls place more children
        // beside the title.
        ViewGroup titlecentergroup = (ViewGroup) titleGroup.findViewById(R.id.title_centergroup);

        titlecentergroup.addView(child, params);
    }

    /**
     * 在title中部添加子控件
     *
     * @param view
     */
    protected void addChildInTitleLayout(View view) {
        ViewGroup titlecentergroup = (ViewGroup) titleGroup.findViewById(R.id.title_centergroup);

        titlecentergroup.addView(view);
    }

    /**
     * 显示加载动画
     */
    private ImageView loading_imageview;
    /**
     * Filled lazily by startLoadingAnim and reused by stopLoadingAnim.
     */
    private AnimationDrawable loading_animation_drawable;

    /**
     * 设置跟布局的背景
     */
    protected void setBackground(int resid) {
        if (rootview != null) {
            rootview.setBackgroundResource(resid);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hands this activity to AppManager.finishActivity, the counterpart of the addActivity
        // call in onCreate.
        AppManager.getAppManager().finishActivity(this);
    }

    protected PowerManager.WakeLock mWakeLock;

    private void getWakelock() {
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // SCREEN_DIM_WAKE_LOCK keeps the screen on, though allowed to dim, only while the lock is
        // held; each activity creates its own lock.
        mWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
    }
}
