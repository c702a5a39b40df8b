/*
 * Base fragment that builds a shared root layout made of a title bar and a sliding container, and
 * switches that container between a loading view, an error view and the subclass's own content
 * view. onCreate prepares the inflater, the bitmap helper and the dialog. onCreateView inflates
 * the root, hides the left title button and the title text, and adds the loading and error views
 * to the container, both hidden. Subclasses then call setContentView and change state with
 * showLoading, showNullContentPage, showCustomNullContentPage and hideOtherPage, each of which
 * shows one of the three views and hides the others. The methods that use rootview, title or
 * slideView without a null check need onCreateView to have run first.
 */
package com.fenvatix.patiread.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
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

/**
 * @Description: 新的Fragment的基类
 */

public abstract class BaseFragment2 extends Fragment {
    public static String TAG = "com.fenvatix.patiread.base.BaseFragment2";
    /**
     * The loading view and the error layout are created in onCreateView and sit in slideView
     * beside the real content. getContentView filters both of them out.
     */
    private View mLoadingView;
    private ImageView loading_imageview;
    /**
     * Looked up and cached on the first startLoadingAnim call. Until then it is null, and
     * stopLoadingAnim does nothing.
     */
    private AnimationDrawable loading_animation_drawable;
    private ViewGroup merrorLayout;
    private TextView merrorTextview;
    private ViewGroup rootview;
    private View titleGroup;
    private TextView title;
    private TextView title_center_des;
    private SlideViewGroup slideView;
    /**
     * Screen size in pixels, filled in onCreateView. Both fields stay 0 before that.
     */
    protected int screenWidth;
    protected int screenHeight;
    protected BitmapUtils bitmapUtils;
    protected LoadingDialog mDialog;
    protected LayoutInflater mInflater;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These are built from getActivity() in onCreate, so they already exist when subclasses
        // inflate their content with mInflater in onActivityCreated.
        mInflater = LayoutInflater.from(getActivity());
        bitmapUtils = new BitmapUtils(getActivity());
        mDialog = new LoadingDialog(getActivity(), R.style.MyDialogStyle);
    }

    /**
     * This class never calls initData or initViews. The fragments in frag call initViews and then
     * initData from onActivityCreated, after setContentView.
     */
    protected abstract void initData();

    protected abstract void initViews();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        //---------load root view----------------
        if (container == null) {
            rootview = (ViewGroup) inflater.inflate(R.layout.new_root_layout, null);
        } else {
            rootview = (ViewGroup) inflater.inflate(R.layout.new_root_layout, container, false);
        }
        //------------ setting title group----------
        titleGroup = rootview.findViewById(R.id.rootview_base_head_layout);
        // The left button group starts hidden until setLeftButton is called. The title text starts
        // hidden until setTitleStr is called.
        titleGroup.findViewById(R.id.title_leftgroup).setVisibility(View.GONE);
        title = (TextView) rootview.findViewById(R.id.title_center_text);
        title.setVisibility(View.GONE);
        title_center_des = (TextView) titleGroup.findViewById(R.id.title_center_des);
        //-------------------setting SlideViewGroup content------------
        slideView = (SlideViewGroup) rootview.findViewById(R.id.rootview_slide_viewgroup);
        // Both views are inflated against the content group so they get its layout params, but are
        // not attached. addContent adds them, and both start hidden so the real content is what
        // shows at first.
        mLoadingView = inflater.inflate(R.layout.load_onlyprocess, slideView.getContentGroupView(), false);
        merrorLayout = (ViewGroup) inflater.inflate(R.layout.load_error, slideView.getContentGroupView(), false);
        merrorTextview = (TextView) merrorLayout.findViewById(R.id.error_loading_text);
        slideView.addContent(mLoadingView);
        slideView.addContent(merrorLayout);
        mLoadingView.setVisibility(View.GONE);
        merrorLayout.setVisibility(View.GONE);
        //------------- setting analy screen data----------------------
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        // Width and height come from the default display and are stored for subclasses to use.
        screenWidth = wm.getDefaultDisplay().getWidth();
        screenHeight = wm.getDefaultDisplay().getHeight();
        return rootview;
    }

    /**
     * Builds an explicit intent for the given activity class. It needs the fragment to be
     * attached, because getActivity() supplies the context.
     */
    protected void startActivity(Class c) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), c);
        this.startActivity(intent);
    }


    //---------------------loading ui-----------------------
    protected void showLoading() {
        // The loading view is made visible before its animation starts. The error view and any
        // real content are hidden.
        mLoadingView.setVisibility(View.VISIBLE);
        startLoadingAnim();
        merrorLayout.setVisibility(View.GONE);
        if (getContentView() != null) {
            getContentView().setVisibility(View.GONE);
        }
    }

    /**
     * Callback run when the user taps the error page, so the page can reload itself.
     */
    public interface onRefreshContentListener {
        public void onRefresh();
    }

    /**
     * 当数据加载失败的时候，展示的页面
     *
     * @param refresh setting the refresh content listener if the content can be refresh
     */
    public void showNullContentPage(final onRefreshContentListener refresh, CharSequence err) {
        // A null or empty err leaves whatever text merrorTextview already shows. The click
        // listener is replaced on every call, and a null refresh makes taps do nothing.
        mLoadingView.setVisibility(View.GONE);
        stopLoadingAnim();
        merrorLayout.setVisibility(View.VISIBLE);
        if (getContentView() != null) {
            getContentView().setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(err)) {
            merrorTextview.setText(err);
        }
        // 点击的时候，可以重新刷新当前内容
        merrorLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (refresh != null) {
                    refresh.onRefresh();
                }

            }
        });
    }

    /**
     * 展示自定义的页面
     *
     * @param resLayoutID
     */
    public void showCustomNullContentPage(int resLayoutID) {
        // Inflated with no parent, so any layout_ attributes on the root of the resource are not
        // applied. addView gives it default params instead.
        View customView = mInflater.inflate(resLayoutID, null);
        // The default error children are removed, and no method here puts them back. Later calls
        // to showNullContentPage therefore show this custom content rather than the stock error
        // text.
        merrorLayout.removeAllViews();
        merrorLayout.addView(customView);
        mLoadingView.setVisibility(View.GONE);
        stopLoadingAnim();
        merrorLayout.setVisibility(View.VISIBLE);
        if (getContentView() != null) {
            getContentView().setVisibility(View.GONE);
        }
    }

    /**
     * 展示自定义的页面
     *
     * @param customView
     */
    public void showCustomNullContentPage(View customView) {
        // Same as the overload above, but with a ready view. customView must not already have a
        // parent, or addView throws IllegalStateException.
        merrorLayout.removeAllViews();
        merrorLayout.addView(customView);
        mLoadingView.setVisibility(View.GONE);
        stopLoadingAnim();
        merrorLayout.setVisibility(View.VISIBLE);
        if (getContentView() != null) {
            getContentView().setVisibility(View.GONE);
        }
    }

    /**
     * 隐藏错误和Loading界面，恢复正常界面
     */
    public void hideOtherPage() {
        // Returns to the normal state: the loading animation stops and the real content, if any,
        // is shown again.
        mLoadingView.setVisibility(View.GONE);
        stopLoadingAnim();
        merrorLayout.setVisibility(View.GONE);
        if (getContentView() != null) {
            getContentView().setVisibility(View.VISIBLE);
        }
    }

    // ---------------------loading ui end -----------------------
    // -----------------------------title bar--------------------
    protected void setRightButton(int resLayout, View.OnClickListener click) {
        // Any earlier right button is cleared first. The listener is set on the whole group, so
        // the full area is clickable, and the inflate with attach set to true adds the layout
        // straight into the group.
        ViewGroup group = (ViewGroup) titleGroup.findViewById(R.id.title_rightgroup);
        group.removeAllViews();
        group.setOnClickListener(click);
        getActivity().getLayoutInflater().inflate(resLayout, group, true);
        group.setVisibility(View.VISIBLE);
    }

    protected void setLeftButton(int resLayout, View.OnClickListener click) {
        // Same steps as setRightButton, except the group is made visible before it is filled. This
        // undoes the hide done in onCreateView.
        ViewGroup group = (ViewGroup) titleGroup.findViewById(R.id.title_leftgroup);
        group.setVisibility(View.VISIBLE);
        group.removeAllViews();
        group.setOnClickListener(click);
        getActivity().getLayoutInflater().inflate(resLayout, group, true);
    }

    /**
     * 查找根布局中对应的控件
     *
     * @param resId
     * @return
     */
    protected View findViewById(int resId) {
        // Searches the whole root, which covers the title bar, the loading and error views, and
        // the content added by setContentView. rootview is null before onCreateView, so calling
        // this earlier throws.
        return rootview.findViewById(resId);
    }

    public void setTitleStr(int resid) {
        // Makes visible the title text that onCreateView hid, then sets it.
        title.setVisibility(View.VISIBLE);
        title.setText(resid);
    }

    public void setTitleStr(String str) {
        title.setVisibility(View.VISIBLE);
        title.setText(str);
    }


    /**
     * Returns the title TextView itself, the same object as getTitleCenter, not its string.
     */
    public View getTitleStr() {
        return getTitleCenter();
    }

    /**
     * 获取中间标题的textview
     *
     * @return
     */
    public View getTitleCenter() {
        return title;
    }

    public void hideTitle() {
        // Before onCreateView titleGroup is null, and the call does nothing.
        if (titleGroup != null) {
            titleGroup.setVisibility(View.GONE);
        }
    }

    public boolean getTitleShow() {
        // Returns false before onCreateView or after hideTitle.
        return (titleGroup != null && titleGroup.getVisibility() == View.VISIBLE);
    }

    public void showTitle() {
        if (titleGroup != null) {
            titleGroup.setVisibility(View.VISIBLE);
        }
    }

    // -------------------------Page contentview-------------------------

    /**
     * 获取中间的SlideviewGroup的viewgroup
     *
     * @return
     */
    public ViewGroup getContentGroup() {
        // The container that holds the loading view, the error view and the real content.
        return slideView.getContentGroupView();
    }

    /**
     * 获取中间的真实的展示内容的界面
     *
     * @return
     */
    public View getContentView() {
        // Returns whatever slideView reports as its content, unless that is the loading or error
        // view, in which case it returns null. This is why every state switch checks for null
        // before changing the content's visibility.
        View view = slideView.getContentView();
        if (view == mLoadingView || view == merrorLayout) {
            view = null;
        }
        return view;
    }

    public void setContentView(View contentview) {
        // Adds the view through addContent and hides the loading and error views. The content's
        // own visibility is left as it is.
        slideView.addContent(contentview);
        mLoadingView.setVisibility(View.GONE);
        stopLoadingAnim();
        merrorLayout.setVisibility(View.GONE);
    }

    // -------------------------------end
    // content------------------------------
    // --------------------------------------footer
    // slideview-----------
    public void addFooter_layoutView(int slideType, int layoutResid) {
        // Passes the arguments to slideView in the order layoutResid, then slideType.
        slideView.addSlideView(layoutResid, slideType);
    }

    public View getFooter_ContentView() {
        return slideView.getSlideViewContent();
    }

    // --------------------------------------end----------------------------

    /**
     * 加载动画
     */
    private void startLoadingAnim() {
        // Any running animation is stopped before the start check below.
        stopLoadingAnim();
        if (loading_imageview == null) {
            // The image view and its background are looked up only once. That background must be
            // an AnimationDrawable, or the cast fails.
            loading_imageview = (ImageView) mLoadingView.findViewById(R.id.loading_imageView);
        }
        if (loading_animation_drawable == null) {
            loading_animation_drawable = (AnimationDrawable) loading_imageview.getBackground();
        }

        if ((!loading_animation_drawable.isRunning())) {
            loading_animation_drawable.start();
        }
    }

    /**
     * 停止动画
     */
    private void stopLoadingAnim() {
        // Nothing is stopped before the first startLoadingAnim, because the drawable is still
        // null.
        if (loading_animation_drawable != null
                && loading_animation_drawable.isRunning()) {
            loading_animation_drawable.stop();
        }
    }

    /**
     * 获取最外层Fragment
     *
     * @return
     */
    protected Fragment getRootFragment() {
        // Walks up the parent chain. For example, if fragment A holds B and B holds this one, A is
        // returned. A fragment that is not nested returns itself.
        Fragment root_fragment = this;
        while (root_fragment.getParentFragment() != null) {
            root_fragment = root_fragment.getParentFragment();
        }
        return root_fragment;
    }

    protected void setBackground(int resource) {
        // Ignored before onCreateView, while rootview is still null.
        if (rootview != null) {
            rootview.setBackgroundResource(resource);
        }
    }
}
