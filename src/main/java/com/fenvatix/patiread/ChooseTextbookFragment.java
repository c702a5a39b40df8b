/*
 * Shows a horizontal carousel of textbook covers for the saved textbook version and lets the user
 * switch versions from a title-bar popup. On start it fetches the version list if no version is
 * saved, and otherwise goes straight to the textbook list. The list response also carries the
 * versions, which set up the title button, and the carousel is then built around the saved or
 * server-chosen textbook. The carousel keeps one enlarged cover, and the click handlers and scroll
 * listener share currentTextbookIndex, tempIndex and lastScroolX to move that enlargement and snap
 * the chosen cover to the screen center. Picking another version in the popup clears the carousel
 * and the saved textbook, then reloads the list.
 */
package com.fenvatix.patiread;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvatix.patiread.adapter.ChooseTextbookLessonAdapter;
import com.fenvatix.patiread.base.BaseFragment;
import com.fenvatix.patiread.base.set.Setting;
import com.fenvatix.patiread.base.ui.RoundImageView;
import com.fenvatix.patiread.base.ui.ScrollListenerHorizontalScrollView;
import com.fenvatix.patiread.data.ChooseReadTextListData;
import com.fenvatix.patiread.data.ChooseTextBookListData;
import com.fenvatix.patiread.data.KeyValueData;
import com.fenvatix.patiread.data.ReadTextBaseData;
import com.fenvatix.patiread.data.TextbookVersionListData;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper;
import com.fenvatix.patiread.utils.AppTools;
import com.fenvatix.patiread.utils.MyLog;
import com.fenvatix.patiread.view.dialog.SelectReadTypeDialog;
import com.fenvatix.patiread.view.xlist.XListView;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class ChooseTextbookFragment extends BaseFragment {

    public static final String TAG = "com.fenvatix.patiread.ChooseTextbookActivity";

    private View rootView;
    private XListView mXlv;
    private ArrayList<String> photos;
    private RelativeLayout gallery_layout;
    private ScrollListenerHorizontalScrollView scrollview;
    private LinearLayout scrollview_inner_layout;
    private LinearLayout.LayoutParams params;
    private LinearLayout.LayoutParams params2;
    private PopupWindow popupWindow;
    private MainTabActivity activity;
    /**
     * Index of the enlarged cover. Clicks set it directly, and onScroll moves it one step each
     * time a drag passes half a slot.
     */
    private int currentTextbookIndex = 0;

    /**
     * Scroll X where the carousel last came to rest or was last sent. onScroll compares against it
     * to get the direction, and the idle handler measures the drag from it.
     */
    private int lastScroolX = 0;
    /**
     * Index that was enlarged when the carousel last settled; a click compares against it to know
     * which cover to shrink.
     */
    private int tempIndex;
    private ChooseTextbookLessonAdapter mAdapter;
    /**
     * Drag distance past which an idle carousel moves on to the new index instead of snapping
     * back: half of an enlarged cover plus one gap.
     */
    private int offsetX = 0;
    /**
     * X of each cover's center in content coordinates, filled by initScrollView; subtracting half
     * the screen gives the scroll X that centers that cover.
     */
    private int[] photosCenterX;

    private int pagerWidth;// 图片的显示宽度
    private int pagerHeight;
    private int scaleWidth;// 变宽的尺寸
    private int spaceWidth;// 两张图片之间的间隔
    private int layoutMargen;// 图片两边的空间
    /**
     * Height of the enlarged cover: enlarged width times 189/135, which is 1.4.
     */
    private int scaleHeight;

    private ArrayList<ReadTextBaseData> itemList = new ArrayList<ReadTextBaseData>();
    private ChooseReadTextListData readTextData;
    private boolean initTitleRight = false;
    private LinearLayout lesson_loading_layout;
    private ImageView lesson_loading_imageView;
    private AnimationDrawable lesson_loading_animation_drawable;
    private LinearLayout lesson_load_error_layout;
    private TextView lesson_error_loading_text;
    private String titleRightStr;
    private TextbookVersionListData versionData;
    private ChooseTextBookListData textbookData;
    private SelectReadTypeDialog selectTypeDialog;

    private String actionType = "";

    public static ChooseTextbookFragment getInstance() {
        ChooseTextbookFragment _return = new ChooseTextbookFragment();
        return _return;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a MainTabActivity or this cast throws. The activity serves as the
        // Context for the created views and as the source of the popup anchor.
        activity = (MainTabActivity) getActivity();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // rootView must exist before initViews and initData, which look up views in it, so
        // inflation and setContentView come first.
        rootView = mInflater.inflate(R.layout.main_home_choose_textbook_fragment, getContentGroup(), false);
        setContentView(rootView);
        initViews();
        initData();
    }

    @Override
    protected void initViews() {
        hideTitle();

        gallery_layout = (RelativeLayout) rootView.findViewById(R.id.gallery_layout);

    }

    @Override
    protected void initData() {

        // An empty saved version means none has been chosen yet. The versions are fetched first
        // because the textbook list request sends textbookVersionId.
        if (TextUtils.isEmpty(Setting.getPreferences().getTextbookVersion())) {
            requestTextbookVersionList();
        } else {
            requestTextbookList();
        }

    }

    private void requestTextbookVersionList() {
        showLoading();
        new MyHttpUtils().send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.get_TextBookVersionList(), new MyHttpUtils.OnNetCallBack() {

            @Override
            public void success(String result) {
                hideOtherPage();
                JsonObject json = JsonObject.parse(result);
                // Only the response's data object is parsed; a null result shows the empty page
                // with retry instead of touching the title.
                versionData = TextbookVersionListData.parser(json.getJsonObject("data"));
                if (versionData == null) {
                    showNullContentPage("暂无教材列表数据");
                    return;
                }
                // When no version is saved, initVirsionChoose saves the first one, so
                // requestTextbookList then has a textbookVersionId to send.
                initVirsionChoose();
                requestTextbookList();
            }

            @Override
            public void fail(int statusCode, String data) {
                showNullContentPage(data);
            }
        });
    }

    private void initVirsionChoose() {
        // The title button is set up once per chosen version, even though both requests call this.
        if (initTitleRight)
            return;
        String version = Setting.getPreferences().getTextbookVersion();
        titleRightStr = "";
        // With no saved version, the first entry becomes both the title text and the saved
        // version.
        if (TextUtils.isEmpty(version)) {
            titleRightStr = versionData.textbookVersionList.get(0).value;
            Setting.getPreferences().setTextbookVersion(versionData.textbookVersionList.get(0).key);
        } else {
            // The loop takes the value of the last entry whose key matches; with no match, the
            // title text stays empty.
            for (int i = 0; i < versionData.textbookVersionList.size(); i++) {
                if (TextUtils.equals(version, versionData.textbookVersionList.get(i).key)) {
                    titleRightStr = versionData.textbookVersionList.get(i).value;
                }
            }
        }
        // Each tap logs an analytics event and opens the version popup over the activity's content
        // view. It uses whatever versionData holds at tap time.
        setTitleRightInfo(titleRightStr, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(activity, "TextbookSwitch");
                popupWindow(activity.getWindow().getDecorView().findViewById(android.R.id.content), activity, versionData.textbookVersionList);
            }
        });
        initTitleRight = true;
    }

    private void requestTextbookList() {
        showLoading();
        MyHttpUtils utils = new MyHttpUtils();
        // The saved textbook id is sent only when present; otherwise the server's choiceTextbookId
        // decides which cover starts enlarged.
        utils.addBodyParam("textbookVersionId", Setting.getPreferences().getTextbookVersion());
        if (!TextUtils.isEmpty(Setting.getPreferences().getTextbook())) {
            utils.addBodyParam("choiceTextbookId", Setting.getPreferences().getTextbook());
        }
        utils.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.get_TextBookList(), new MyHttpUtils.OnNetCallBack() {

            @Override
            public void success(String result) {
                hideOtherPage();
                JsonObject json = JsonObject.parse(result);
                ChooseTextBookListData data = ChooseTextBookListData.parser(json.getJsonObject("data"));
                if (data == null) {
                    showNullContentPage("暂无数据");
                    return;
                }
                textbookData = data;
                // The list response replaces versionData, so the title button and the popup use
                // the versions returned with the list.
                versionData = textbookData.versionList;
                if (versionData == null){
                    showNullContentPage("未获取到教材版本信息，请稍后重试~");
                    return;
                }
                initVirsionChoose();
                // The title is set up before this check, so even an empty textbook list leaves the
                // version button usable for switching.
                if (data.textbookList == null || data.textbookList.size() == 0) {
                    showNullContentPage("暂无数据");
                    return;
                }
                String textbook = Setting.getPreferences().getTextbook();
                if (TextUtils.isEmpty(textbook))
                    textbook = textbookData.choiceTextbookId;
                // Looks for the chosen id. If several entries match, the last one wins; with no
                // match, currentTextbookIndex keeps its earlier value, which is 0 at first and
                // after a version switch.
                for (int i = 0; i < textbookData.textbookList.size(); i++) {
                    if (TextUtils.equals(textbook, textbookData.textbookList.get(i).id))
                        currentTextbookIndex = i;
                }
                initScrollView();
            }

            @Override
            public void fail(int statusCode, String data) {
                showNullContentPage(data);
            }
        });
    }

    private void showNullContentPage(String str) {
        hideOtherPage();
        // Retry requests the version list first when no version is saved.
        showNullContentPage(new onRefreshContentListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        }, str);
    }

    /**
     * Retry reruns the startup branch, so a version saved by an earlier success skips the version
     * request.
     */
    private void refresh() {
        initData();
    }

    /**
     * Switches the lesson area to its error state: the list and spinner are hidden and the error
     * text is shown, falling back to a fixed default when the message is empty.
     */
    private void showLessonNullContentPage(String error) {
        hideLessonOtherPage();
        mXlv.setVisibility(View.GONE);
        lesson_loading_layout.setVisibility(View.GONE);
        lesson_load_error_layout.setVisibility(View.VISIBLE);
        lesson_error_loading_text.setText(TextUtils.isEmpty(error) ? "网络异常" : error);
        // The empty listener makes the error layout clickable, so taps on it are consumed and do
        // not reach views beneath.
        lesson_load_error_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    private void showLessonLoading() {
        mXlv.setVisibility(View.GONE);
        lesson_loading_layout.setVisibility(View.VISIBLE);
        lesson_load_error_layout.setVisibility(View.GONE);
        startLessonLoadingAnim();
    }

    /**
     * Brings back the lesson list and stops the spinner animation before hiding the loading and
     * error layouts.
     */
    private void hideLessonOtherPage() {
        mXlv.setVisibility(View.VISIBLE);
        stopLessonLoadingAnim();
        lesson_loading_layout.setVisibility(View.GONE);
        lesson_load_error_layout.setVisibility(View.GONE);
    }

    /**
     * Stopping first means start is only called on a stopped drawable. The image view and its
     * AnimationDrawable background are looked up once and then cached in fields.
     */
    private void startLessonLoadingAnim() {
        stopLessonLoadingAnim();
        if (lesson_loading_imageView == null) {
            lesson_loading_imageView = (ImageView) lesson_loading_layout.findViewById(R.id.lesson_loading_imageView);
        }
        if (lesson_loading_animation_drawable == null)
            lesson_loading_animation_drawable = (AnimationDrawable) lesson_loading_imageView.getBackground();
        if (!lesson_loading_animation_drawable.isRunning())
            lesson_loading_animation_drawable.start();
    }

    private void stopLessonLoadingAnim() {
        if (lesson_loading_animation_drawable != null && lesson_loading_animation_drawable.isRunning()) {
            lesson_loading_animation_drawable.stop();
        }
    }

    private void initScrollView() {

        // photos is reused across reloads and cleared so that covers from an earlier list do not
        // remain; its indexes follow textbookList.
        if (photos == null) {
            photos = new ArrayList<String>();
        }
        photos.clear();

        for (int i = 0; i < textbookData.textbookList.size(); i++) {
            photos.add(textbookData.textbookList.get(i).cover_url);
        }

        photosCenterX = new int[photos.size()];

        // Sizes are in pixels. With screenWidth 1080 this gives pagerWidth 880 and pagerHeight
        // 1030. With spaceWidth 60 and scaleWidth 30, scaleHeight = 910*189/135 = 1274 and offsetX
        // = (880+30+60)/2 = 485.
        pagerWidth = screenWidth - 200;
        pagerHeight = screenWidth - 50;
        spaceWidth = AppTools.dip2px(activity, 20);
        scaleWidth = AppTools.dip2px(activity, 10);
        scaleHeight = (pagerWidth + scaleWidth) * 189 / 135;
        layoutMargen = (int) ((screenWidth / 2.0f) - (pagerWidth / 2.0f));// 图片两边的空间
        offsetX = (pagerWidth + scaleWidth + spaceWidth) / 2;
        MyLog.i("dev", "每个item的原始宽度pagerWidth = " + pagerWidth);
        MyLog.i("dev", "图片变宽的尺寸scaleWidth = " + scaleWidth);
        MyLog.i("dev", "两图之间的margin = " + AppTools.dip2px(activity, 20));

        scrollview = (ScrollListenerHorizontalScrollView) rootView.findViewById(R.id.scrollview);
        scrollview.setHandler(new Handler());
        scrollview_inner_layout = (LinearLayout) rootView.findViewById(R.id.scrollview_inner_layout);

        for (int i = 0; i < photos.size(); i++) {
            RoundImageView imgv = new RoundImageView(activity);
            imgv.roundDp = 10;
            imgv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imgv.setType(1);

            final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(pagerWidth, pagerHeight);
            // Only the current cover gets the enlarged size; every other cover uses the base size.
            if (i == currentTextbookIndex) {
                lp.width = pagerWidth + scaleWidth;
                lp.height = scaleHeight;
            } else {
                lp.width = pagerWidth;
                lp.height = pagerHeight;
            }
            // Recomputed per cover so that the first or last cover can sit centered: the side
            // margin is half the screen minus half that cover's width, e.g. 540-440=100 for a base
            // cover and 540-455=85 for the enlarged one.
            layoutMargen = (int) ((screenWidth / 2.0f) - (lp.width / 2.0f));// 图片两边的空间
            MyLog.i("dev", "两边的边距layoutMargen = " + layoutMargen);
            // The first cover gets the side margin on its left. The last gets a gap on its left
            // and the side margin on its right, and the others get only the gap. With a single
            // cover, only the left margin is set.
            if (i == 0) {
                lp.leftMargin = layoutMargen;
            } else if (i == photos.size() - 1) {
                lp.rightMargin = layoutMargen;
                lp.leftMargin = spaceWidth;
            } else {
                lp.leftMargin = spaceWidth;
            }
            lp.gravity = Gravity.CENTER_VERTICAL;
            imgv.setLayoutParams(lp);
            MyLog.i("dev", "第" + i + "张图片的宽度lp.width = " + lp.width);
            // Because layoutMargen + lp.width/2 is half the screen for either size, this works out
            // to about screenWidth/2 + (pagerWidth+spaceWidth)*i + scaleWidth/2. With the numbers
            // above that is 555 for index 0 and 1495 for index 1, whichever cover is enlarged, so
            // the centering scroll X values are 15 and 955.
            photosCenterX[i] = layoutMargen + ((pagerWidth + spaceWidth) * i) + (lp.width / 2) + (scaleWidth / 2);
            MyLog.i("dev", "第" + i + "张图片的中心点X坐标 = " + photosCenterX[i]);
            scrollview_inner_layout.addView(imgv, i);
            // A cover with an empty URL stays blank.
            if (!TextUtils.isEmpty(photos.get(i)))
                bitmapUtils.display(imgv, photos.get(i));

            // clickIndex copies the loop index so each listener keeps its own cover.
            final int clickIndex = i; // 记录被点击图片
            imgv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The Thread is only used as a Runnable. The Handler, created here on the
                    // click's thread, calls its run 100 ms later without starting a new thread.
                    new android.os.Handler().postDelayed(new Thread(new Runnable() {
                        @Override
                        public void run() {
                            currentTextbookIndex = clickIndex;

                            // 缩小原选中的图片，放大被点击的图片并滚动到其居中位置
                            if (tempIndex != currentTextbookIndex) {
                                ImageView iv = (ImageView) scrollview_inner_layout.getChildAt(tempIndex);
                                params = (android.widget.LinearLayout.LayoutParams) iv.getLayoutParams();
                                params.width = pagerWidth;
                                params.height = pagerHeight;
                                iv.setLayoutParams(params);

                                ImageView iv2 = (ImageView) scrollview_inner_layout.getChildAt(currentTextbookIndex);
                                params2 = (android.widget.LinearLayout.LayoutParams) iv2.getLayoutParams();
                                params2.width = pagerWidth + scaleWidth;
                                params2.height = scaleHeight;
                                iv2.setLayoutParams(params2);

                                // Uses the same centering rule as the initial scroll, and stores
                                // the result in lastScroolX so that later drags are measured from
                                // this position.
                                int toScrollX = photosCenterX[clickIndex] - (screenWidth / 2);
                                lastScroolX = toScrollX;
                                MyLog.i("dev", "点击的条目为" + clickIndex + ", lastScroolX = " + lastScroolX);
                                scrollview.scrollTo(lastScroolX, 0);
                                tempIndex = currentTextbookIndex;
                            }
                        }
                    }), 100);
                }
            });
        }

        // After 100 ms, once the new covers have had a chance to be laid out, jumps to center the
        // current cover and records it as settled in tempIndex.
        new android.os.Handler().postDelayed(new Thread(new Runnable() {
            @Override
            public void run() {
                lastScroolX = photosCenterX[currentTextbookIndex] - (screenWidth / 2);
                MyLog.i("dev", "初始化 lastScroolX = " + lastScroolX);
                scrollview.scrollTo(lastScroolX, 0);
                tempIndex = currentTextbookIndex;
            }
        }), 100);
        scrollview.setOnScrollListener(new ScrollListenerHorizontalScrollView.OnScrollListener() {

            @Override
            public void onScrollType(ScrollListenerHorizontalScrollView.ScrollType scrollType) {
                MyLog.i("dev", "scrollType = " + scrollType + ", lastScroolX = " + lastScroolX);
                // Snapping is only decided once scrolling has stopped.
                if (scrollType == ScrollListenerHorizontalScrollView.ScrollType.IDLE) {
                    MyLog.i("dev", "currentTextbookIndex = " + currentTextbookIndex);
                    if (scrollview.getScrollX() <= 0) { // 判断左边界
                        // At the left edge no snap is done, and lastScroolX becomes 0 so the next
                        // drag is measured from there.
                        lastScroolX = 0;
                        if (tempIndex != currentTextbookIndex) {
                            tempIndex = currentTextbookIndex;
                        }
                        return;
                    }
                    // The rest position is copied into tempXX because the posted runnables run
                    // later, after lastScroolX may have changed.
                    final int cuuxx = scrollview.getScrollX(); // 记录当前滚动后的
                    final int tempXX = lastScroolX;
                    final int xMove = cuuxx - lastScroolX;
                    MyLog.i("dev", "xMove = " + xMove + ", offsetX = " + offsetX);
                    // Both directions behave alike: beyond offsetX the carousel centers
                    // currentTextbookIndex, which onScroll has already moved; otherwise it slides
                    // back. E.g. resting at 955, stopping at 1300 returns to 955, while stopping
                    // at 1500 (past 955+485, so onScroll moved to index 2) goes to 1895.
                    if (xMove > 0) {
                        if (xMove > offsetX) { // 如果滑动的距离足够长，图片会向左移
                            MyLog.i("dev", "向左滑，滑动距离足够长，计算自动滑动位置");
                            final int toScrollX = photosCenterX[currentTextbookIndex] - (screenWidth / 2);
                            MyLog.i("dev", "currentTextbookIndex = " + currentTextbookIndex + ", toScrollX = " + toScrollX);
                            // Posted so the smooth scroll starts after this callback returns.
                            // lastScroolX is set to the target first, so onScroll calls during the
                            // animation compare against where the carousel is heading.
                            scrollview.post(new Runnable() {
                                @Override
                                public void run() {
                                    MyLog.i("dev", "run方法  向左滑 toScrollX = " + toScrollX);
                                    lastScroolX = toScrollX;
                                    scrollview.smoothScrollTo(toScrollX, 0);
                                }
                            });
                        } else {
                            MyLog.i("dev", "向左滑，滑动距离太短，自动返回原地");
                            scrollview.post(new Runnable() {
                                @Override
                                public void run() {
                                    scrollview.smoothScrollTo(tempXX, 0);
                                }
                            });
                        }
                    } else {
                        if (Math.abs(xMove) > offsetX) {
                            MyLog.i("dev", "向右滑，滑动距离足够长，计算自动滑动位置");
                            final int toScrollX = photosCenterX[currentTextbookIndex] - (screenWidth / 2);
                            MyLog.i("dev", "currentTextbookIndex = " + currentTextbookIndex + ", toScrollX = " + toScrollX);
                            scrollview.post(new Runnable() {
                                @Override
                                public void run() {
                                    MyLog.i("dev", "run方法  向右滑 toScrollX = " + toScrollX);
                                    lastScroolX = toScrollX;
                                    scrollview.smoothScrollTo(toScrollX, 0);
                                }
                            });
                        } else {
                            MyLog.i("dev", "向右滑，滑动距离太短，自动返回原地");
                            scrollview.post(new Runnable() {
                                @Override
                                public void run() {
                                    scrollview.smoothScrollTo(tempXX, 0);
                                }
                            });
                        }
                    }
                    if (tempIndex != currentTextbookIndex) { // 若无变化，便不处理了
                        tempIndex = currentTextbookIndex;
                    }

                }
            }

            @Override
            public void onScroll(int scrollX) {
                MyLog.i("dev", "scrollX = " + scrollX);
                // Moves at most one step per callback, and the bound checks keep index+1 and
                // index-1 inside the child list. E.g. resting at 955 on index 1, passing 1440
                // enlarges index 2 and falling below 470 enlarges index 0.
                int index = currentTextbookIndex;
                // 滚过半个图片宽度时，放大相邻的图片并更新当前选中项
                if (scrollX > lastScroolX) {
                    if (scrollX > photosCenterX[currentTextbookIndex] - (screenWidth / 2) + (pagerWidth + scaleWidth + spaceWidth) / 2
                            && currentTextbookIndex < photos.size() - 1) {
                        ImageView iv = (ImageView) scrollview_inner_layout.getChildAt(index);
                        params = (android.widget.LinearLayout.LayoutParams) iv.getLayoutParams();
                        params.width = pagerWidth;
                        params.height = pagerHeight;
                        iv.setLayoutParams(params);

                        ImageView iv2 = (ImageView) scrollview_inner_layout.getChildAt(index + 1);
                        params2 = (android.widget.LinearLayout.LayoutParams) iv2.getLayoutParams();
                        params2.width = pagerWidth + scaleWidth;
                        params2.height = scaleHeight;
                        iv2.setLayoutParams(params2);

                        currentTextbookIndex = currentTextbookIndex + 1;
                    }
                } else if (scrollX < lastScroolX) {
                    if (scrollX < photosCenterX[currentTextbookIndex] - (screenWidth / 2) - (pagerWidth + scaleWidth + spaceWidth) / 2
                            && currentTextbookIndex > 0) {
                        ImageView iv = (ImageView) scrollview_inner_layout.getChildAt(index);
                        params = (android.widget.LinearLayout.LayoutParams) iv.getLayoutParams();
                        params.width = pagerWidth;
                        params.height = pagerHeight;
                        iv.setLayoutParams(params);

                        ImageView iv2 = (ImageView) scrollview_inner_layout.getChildAt(index - 1);
                        params2 = (android.widget.LinearLayout.LayoutParams) iv2.getLayoutParams();
                        params2.width = pagerWidth + scaleWidth;
                        params2.height = scaleHeight;
                        iv2.setLayoutParams(params2);

                        currentTextbookIndex = currentTextbookIndex - 1;
                    }
                }
            }
        });
    }

    /**
     * Builds a full-overlay version picker: one centered row per entry, the saved version in a
     * different color, and a translucent dark background.
     */
    public void popupWindow(View view, Context context, final ArrayList<KeyValueData> datalist) {
        // An open popup is closed first so that repeated taps do not stack popups.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        LayoutInflater li = activity.getLayoutInflater();
        View drop_listview_layout = li.inflate(R.layout.drop_listview_layout, null);
        View dropListview = drop_listview_layout;
        // Tapping the area around the rows closes the popup; each row handles its own taps below.
        drop_listview_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        LinearLayout contentLayout = (LinearLayout) dropListview.findViewById(R.id.content_layout);
        android.widget.LinearLayout.LayoutParams lp = new android.widget.LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = AppTools.dip2px(activity, 10);
        lp.rightMargin = AppTools.dip2px(activity, 10);
        for (int i = 0; i < datalist.size(); i++) {
            final KeyValueData item = datalist.get(i);
            TextView tv = new TextView(activity);
            tv.setPadding(0, AppTools.dip2px(activity, 15), 0, AppTools.dip2px(activity, 15));
            tv.setTextSize(16);
            tv.setText(item.value);
            tv.setBackgroundResource(R.color.white);
            tv.setGravity(Gravity.CENTER);

            // 当前选中的版本用蓝色显示
            if (TextUtils.equals(Setting.getPreferences().getTextbookVersion(), item.key)) {
                tv.setTextColor(Color.parseColor("#0681b9"));
            } else {
                tv.setTextColor(Color.parseColor("#A2A2A2"));
            }

            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Choosing the already-saved version only closes the popup. A different choice
                    // is saved, the covers and saved textbook are cleared, the index is reset to
                    // 0, and initTitleRight is cleared so the reloaded list rebuilds the title
                    // with the new name.
                    if (!TextUtils.equals(Setting.getPreferences().getTextbookVersion(), item.key)) {
                        Setting.getPreferences().setTextbookVersion(item.key);
                        if (scrollview_inner_layout != null) {
                            scrollview_inner_layout.removeAllViews();
                        }
                        currentTextbookIndex = 0;
                        Setting.getPreferences().setTextbook("");
                        initTitleRight = false;
                        requestTextbookList();
                    }
                    dismiss();
                }
            });
            contentLayout.addView(tv, lp);
            // Dividers go between rows only, with none after the last.
            if (i < datalist.size() - 1) {
                View layout = new View(activity);
                android.widget.LinearLayout.LayoutParams lp1 = new android.widget.LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT, 1);
                layout.setBackgroundResource(R.color.base_div_line_color);
                contentLayout.addView(layout, lp1);
            }
        }
        // Focus lets the key listener below receive the back key.
        dropListview.setFocusable(true);
        dropListview.setFocusableInTouchMode(true);
        // The popup takes the anchor view's width and height.
        popupWindow = new PopupWindow(dropListview, view.getWidth(), view.getHeight());
        popupWindow.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(Color.parseColor("#80000000"));
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.setOutsideTouchable(false);
        dropListview.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back closes the popup and drops the reference, so the next open builds a fresh
                // one.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    popupWindow.dismiss();
                    popupWindow = null;
                    return true;
                }
                return false;
            }
        });
        // A y offset of minus the anchor height places the popup over the anchor rather than below
        // it.
        popupWindow.showAsDropDown(view, 0, -view.getHeight());
        popupWindow.update();
    }

    /**
     * Closes the popup if it is showing. Unlike the back-key path, it keeps the reference.
     */
    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

}
