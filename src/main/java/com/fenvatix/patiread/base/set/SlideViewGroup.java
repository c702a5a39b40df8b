/*
 * Vertical container used as the content area of the base pages. The top part is a FrameLayout
 * that takes all space not used by the optional bottom view. Loading, error and page views are
 * stacked in it, and later views draw above earlier ones. addSlideView keeps at most one bottom
 * view, replacing the previous one.
 */
package com.fenvatix.patiread.base.set;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * 基类页面（MybaseActivity、MyBaseFragmentActivity、BaseFragment、BaseFragment2）的内容区：
 * 上面是叠放加载页、错误页和页面内容的内容容器，下面可以再加一个底部视图。
 */
public class SlideViewGroup extends LinearLayout {

    private final FrameLayout contentGroup;
    private View slideViewContent;

    public SlideViewGroup(Context context) {
        this(context, null);
    }

    public SlideViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        contentGroup = new FrameLayout(context);
        // Zero height with weight 1 lets the content area take whatever height the bottom view
        // leaves.
        addView(contentGroup, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    /** 内容容器，加载页、错误页和页面内容都放在这里，后加的在上层 */
    public ViewGroup getContentGroupView() {
        return contentGroup;
    }

    public void addContent(View view) {
        contentGroup.addView(view, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    /** 最后加入的内容；还没有内容时为 null */
    public View getContentView() {
        int count = contentGroup.getChildCount();
        // Returns the top of the stack, that is, the view added last.
        return count == 0 ? null : contentGroup.getChildAt(count - 1);
    }

    /**
     * 在内容区下方加入底部视图，替换之前加的那个。
     *
     * @param height      底部视图的高度（px），小于等于0时按内容自适应
     * @param layoutResId 底部视图的布局
     */
    public void addSlideView(int height, int layoutResId) {
        if (slideViewContent != null)
            removeView(slideViewContent);
        // The view is inflated against this parent without attaching it, so the layout root's
        // attributes are resolved; the explicit params below then set its size.
        slideViewContent = LayoutInflater.from(getContext()).inflate(layoutResId, this, false);
        addView(slideViewContent, new LayoutParams(LayoutParams.MATCH_PARENT,
                height > 0 ? height : LayoutParams.WRAP_CONTENT));
    }

    public View getSlideViewContent() {
        return slideViewContent;
    }
}
