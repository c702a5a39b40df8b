/*
 * Shows the student's class homework as a row of cards in a horizontal scroll view that settle
 * with one card centred. onActivityCreated sets up the title bar and then starts requestData. A
 * successful response is stored in data, sets the title to the class name, and has initScrollView
 * build one card per homework. initScrollView also records each card's centre X. The scroll
 * listeners share currentIndex, tempIndex and lastScroolX: onScroll moves currentIndex as the drag
 * passes half a card, and the idle callback then settles on that card or returns to lastScroolX.
 * Tapping a card, a card's listen, read or recite button, or dragging past the last card opens
 * another screen.
 */
package com.fenvatix.patiread.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvatix.patiread.HomeworkModelReadActivity;
import com.fenvatix.patiread.MainTabActivity;
import com.fenvatix.patiread.PrepareGeneralReadingActivity;
import com.fenvatix.patiread.R;
import com.fenvatix.patiread.RecitingRecordActivity;
import com.fenvatix.patiread.StudentActivity;
import com.fenvatix.patiread.StudentTotalHomeworksActivity;
import com.fenvatix.patiread.base.BaseFragment;
import com.fenvatix.patiread.base.ui.ScrollListenerHorizontalScrollView;
import com.fenvatix.patiread.data.MemberHomeworkData;
import com.fenvatix.patiread.data.MemberHomeworkListData;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper;
import com.fenvatix.patiread.utils.AppTools;
import com.fenvatix.patiread.utils.BitmapUtil;
import com.fenvatix.patiread.utils.MyLog;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * Fragment for the student's class page; any activity that hosts it must be a MainTabActivity,
 * because onCreate casts its host to that type.
 */
public class MainStudentClassHomeFragment extends BaseFragment {

    /**
     * Taken from the arguments in onCreate and passed to StudentActivity when a card is tapped.
     */
    public String class_id;
    private MainTabActivity activity;
    private View rootView;
    private ScrollListenerHorizontalScrollView scrollview;
    private LinearLayout scrollview_inner_layout;
    /**
     * Replaced only when a response parses to a non-null object, so a failed or empty load keeps
     * the previous list; initScrollView and every scroll listener read homeworkList from it.
     */
    private MemberHomeworkListData data;

    /**
     * Stores class_id in the arguments bundle rather than a field, so onCreate can read it back
     * when the framework recreates the fragment.
     */
    public static MainStudentClassHomeFragment getInstance(Context activity, String class_id) {
        MainStudentClassHomeFragment fragment = new MainStudentClassHomeFragment();
        Bundle b = new Bundle();
        b.putString("class_id", class_id);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException if the host is any other activity type.
        activity = (MainTabActivity) getActivity();
        class_id = getArguments().getString("class_id");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The view is inflated without attaching it and is then given to setContentView; it must
        // exist before initData, because initScrollView looks up the scroll views inside rootView.
        rootView = mInflater.inflate(R.layout.main_student_class_home_fragment, getContentGroup(), false);
        setContentView(rootView);
        initViews();
        initData();
    }

    @Override
    protected void initViews() {
        setTitleStr("我的班级");
        // The right title action opens the full homework list, passing an empty string.
        setTitleRightInfo("全部练习", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StudentTotalHomeworksActivity.start(activity, "");
            }
        });
    }

    @Override
    protected void initData() {
        // The loading view stays up until the success or failure callback replaces it.
        showLoading();
        requestData();
    }

    private void requestData() {
        MyHttpUtils httpUtils = new MyHttpUtils();
        // Only the first page of up to five entries is requested, so the row has no more cards
        // than this page returns.
        httpUtils.addBodyParam("pageNum", "1");//页码
        httpUtils.addBodyParam("pageSize", "5");//页面大小
        httpUtils.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.get_MemberHomeworkListUrl(), new MyHttpUtils.OnNetCallBack() {

            @Override
            public void success(String json) {
                hideOtherPage();
                // The homework list is parsed from the "data" object; a null parse result shows
                // the empty page and leaves the field untouched.
                JsonObject jo = JsonObject.parse(json);
                JsonObject jsonObject = jo.getJsonObject("data");
                MemberHomeworkListData data = MemberHomeworkListData.parser(jsonObject);
                if (data == null) {
                    showNullContentPage("老师暂未布置练习，敬请期待哟~");
                    return;
                }
                MainStudentClassHomeFragment.this.data = data;
                setTitleStr(MainStudentClassHomeFragment.this.data.className);
                if (data.homeworkList == null || data.homeworkList.size() == 0) {
                    showNullContentPage("老师暂未布置练习，敬请期待哟~");
                } else {
                    // Each successful load, including one started by refresh(), restarts at the
                    // first card.
                    currentIndex = 0;
                    initScrollView();
                }
            }

            @Override
            public void fail(int code, String errMsg) {
                // Falls back to a generic message when the server's message is empty; the empty
                // page's refresh action runs initData again.
                showNullContentPage(TextUtils.isEmpty(errMsg) ? "大王，请求失败啦，请您重试..." : errMsg);
            }
        });
    }

    //滚动视图相关
    private int[] photosCenterX;//每个照片的中心点X坐标集合
    private LinearLayout.LayoutParams params;
    private LinearLayout.LayoutParams params2;
    /**
     * Index of the card treated as centred; onScroll and card taps change it, and the idle snap
     * scrolls to its centre.
     */
    private int currentIndex = 0;
    /**
     * Index of the card last settled on; a tap re-centres only when the tapped card differs from
     * it.
     */
    private int tempIndex;
    private int pagerWidth;
    private int spaceWidth;
    private int layoutMargen;
    /**
     * Scroll offset of the last settled position; onScroll and the idle callback use it as the
     * baseline for direction and distance.
     */
    private int lastScroolX = 0;
    /**
     * Half of one card step: the shortest drag that counts as a page change when the scroll goes
     * idle.
     */
    private int offsetX = 0;

    /**
     * Latest offset reported by onScroll; the touch-move listener reads it to see if the row is at
     * its end.
     */
    private int mScroolX = 0;

    /**
     * Worked example with screenWidth 1080: pagerWidth 880, spaceWidth 0, side margin 540 − 440 =
     * 100 and offsetX 440. The card centres are then 540, 1420 and 2300, and centring card i needs
     * a scroll offset of centre − 540: 0, 880, 1760.
     */
    private void initScrollView() {
        //准备数据源
        photosCenterX = new int[data.homeworkList.size()];
        //初始化一个paper全面展示的宽度
        pagerWidth = screenWidth - 200;
        //每个条目的间距，这里用0dp
        spaceWidth = AppTools.dip2px(activity, 0);
        //条目与父布局的间距,这里是整个屏幕的一半，减去pager宽度的一半
        layoutMargen = (int) ((screenWidth / 2f) - (pagerWidth / 2f));
        // Example: (880 + 0) / 2 = 440 px must be dragged before a release moves to the next card.
        offsetX = (pagerWidth + spaceWidth) / 2;

        MyLog.i("zhl", "每个item的原始宽度pagerWidth = " + pagerWidth);

        scrollview = (ScrollListenerHorizontalScrollView) rootView.findViewById(R.id.scrollview);
        scrollview.setHandler(new Handler());
        scrollview_inner_layout = (LinearLayout) rootView.findViewById(R.id.scrollview_inner_layout);
        // Clears the cards from any earlier load so that refresh() does not add a second copy.
        scrollview_inner_layout.removeAllViews();
        currentIndex = 0;
        for (int i = 0; i < data.homeworkList.size(); i++) {
            final View itemView = mInflater.inflate(R.layout.item_main_student_class_home, null);
            final MemberHomeworkData item = data.homeworkList.get(i);

            ImageView test_imageview = (ImageView) itemView.findViewById(R.id.test_imageview);
            // Only the first card in server order gets the icon_test_title image; every other card
            // uses the _old variant.
            if (i == 0) {
                test_imageview.setImageResource(R.drawable.icon_test_title);
            } else {
                test_imageview.setImageResource(R.drawable.icon_test_title_old);
            }
            final ImageView cover_imageview = (ImageView) itemView.findViewById(R.id.cover_imageview);
            // The cover is shown only when a URL exists. The loaded bitmap is scaled to 30% of
            // pagerWidth and keeps its aspect ratio: with pagerWidth 880, a 600×800 image becomes
            // 264 × (880·800·3)/(600·10) = 264×352.
            if (!TextUtils.isEmpty(item.homework.readtext.cover_url)) {
                cover_imageview.setVisibility(View.VISIBLE);
                bitmapUtils.display(cover_imageview, item.homework.readtext.cover_url, new BitmapLoadCallBack<ImageView>() {
                    @Override
                    public void onLoadCompleted(ImageView imageView, String s, Bitmap bitmap, BitmapDisplayConfig bitmapDisplayConfig, BitmapLoadFrom bitmapLoadFrom) {
                        Bitmap zoom = BitmapUtil.zoom(bitmap, pagerWidth * 3 / 10, pagerWidth * bitmap.getHeight() * 3 / (bitmap.getWidth() * 10));
                        cover_imageview.setImageBitmap(zoom);
                    }

                    @Override
                    public void onLoadFailed(ImageView imageView, String s, Drawable drawable) {

                    }
                });
            } else {
                cover_imageview.setVisibility(View.GONE);
            }


            TextView content_textview = (TextView) itemView.findViewById(R.id.content_textview);
            // Subtitle joins the textbook version, grade and semester with dashes.
            content_textview.setText(item.homework.readtext.textbookInfo.version_name + "-" + item.homework.readtext.textbookInfo.grade + "-" + item.homework.readtext.textbookInfo.semester);

            TextView name_textview = (TextView) itemView.findViewById(R.id.name_textview);
            name_textview.setText(item.homework.readtext.name);

            TextView time_textview = (TextView) itemView.findViewById(R.id.time_textview);
            time_textview.setText("布置时间 " + item.homework.date);

            LinearLayout teacher_say_layout = (LinearLayout) itemView.findViewById(R.id.teacher_say_layout);
            TextView teacher_say_textview = (TextView) itemView.findViewById(R.id.teacher_say_textview);
            if (!TextUtils.isEmpty(item.teacher_info)) {
                teacher_say_layout.setVisibility(View.VISIBLE);
                teacher_say_textview.setText(item.teacher_info);
            } else {
                teacher_say_layout.setVisibility(View.VISIBLE);
            }

            LinearLayout listen_layout = (LinearLayout) itemView.findViewById(R.id.listen_layout);
            LinearLayout read_layout = (LinearLayout) itemView.findViewById(R.id.read_layout);
            LinearLayout recite_layout = (LinearLayout) itemView.findViewById(R.id.recite_layout);
            TextView listen_textview = (TextView) itemView.findViewById(R.id.listen_textview);
            TextView read_textview = (TextView) itemView.findViewById(R.id.read_textview);
            TextView recite_textview = (TextView) itemView.findViewById(R.id.recite_textview);
            // For each of read, recite and listen, status "0" hides the button, "1" shows the
            // first-attempt label and "2" shows the repeat label. Any other value leaves the
            // visibility and text as they were inflated.
            if (TextUtils.equals(item.read_status, "0")) {
                read_layout.setVisibility(View.GONE);
            } else if (TextUtils.equals(item.read_status, "1")) {
                read_layout.setVisibility(View.VISIBLE);
                read_textview.setText("朗读");
            } else if (TextUtils.equals(item.read_status, "2")) {
                read_layout.setVisibility(View.VISIBLE);
                read_textview.setText("再读一次");
            }
            // The click listeners are attached whatever the status; a layout set to GONE receives
            // no touches.
            read_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PrepareGeneralReadingActivity.start(activity, item.homework.readtext.id, item.homework.id);
                }
            });
            if (TextUtils.equals(item.recite_status, "0")) {
                recite_layout.setVisibility(View.GONE);
            } else if (TextUtils.equals(item.recite_status, "1")) {
                recite_layout.setVisibility(View.VISIBLE);
                recite_textview.setText("背诵");
            } else if (TextUtils.equals(item.recite_status, "2")) {
                recite_layout.setVisibility(View.VISIBLE);
                recite_textview.setText("再背一次");
            }

            recite_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the recite screen with 0, the text name, its subtitle URL, the text id
                    // and the homework id.
                    RecitingRecordActivity.start(activity, 0, item.homework.readtext.name, item.homework.readtext.subtitle_url, item.homework.readtext.id, item.homework.id);
                }
            });
            if (TextUtils.equals(item.listen_status, "0")) {
                listen_layout.setVisibility(View.GONE);
            } else if (TextUtils.equals(item.listen_status, "1")) {
                listen_layout.setVisibility(View.VISIBLE);
                listen_textview.setText("赏听");
            } else if (TextUtils.equals(item.listen_status, "2")) {
                listen_layout.setVisibility(View.VISIBLE);
                listen_textview.setText("再听一次");
            }
            listen_layout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    HomeworkModelReadActivity.start(activity, item.homework.readtext.id, item.homework.id);
                }
            });

            // Each card is pagerWidth wide and as tall as the row, so the layout code and the
            // centre maths share one width.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(pagerWidth, LinearLayout.LayoutParams.MATCH_PARENT);
            if (i == currentIndex) {
                lp.width = pagerWidth;
            } else {
                lp.width = pagerWidth;
            }
            // Recomputed from lp.width, which equals pagerWidth here, so it matches the value set
            // earlier.
            layoutMargen = (int) ((screenWidth / 2f) - (lp.width / 2f));
            MyLog.i("zhl", "两边的边距layoutMargen = " + layoutMargen);
            // The first card gets the left margin and the last gets the right margin, so both can
            // reach the screen centre; cards in between are spaced by spaceWidth. A list with one
            // card takes only the first branch and so gets no right margin.
            if (i == 0) {
                lp.leftMargin = layoutMargen;
            } else if (i == data.homeworkList.size() - 1) {
                lp.rightMargin = layoutMargen;
                lp.leftMargin = spaceWidth;
            } else {
                lp.leftMargin = spaceWidth;
            }
            lp.gravity = Gravity.CENTER_VERTICAL;
            itemView.setLayoutParams(lp);

            MyLog.i("zhl", "第" + i + "个item的宽度lp.width = " + lp.width);

            // Centre X of card i within the row: margin + i steps + half a card. For example, 100
            // + 880·1 + 440 = 1420 for card 1.
            photosCenterX[i] = layoutMargen + (pagerWidth + spaceWidth) * i + (lp.width / 2);
            MyLog.i("zhl", "第" + i + "个item的中心点X坐标 = " + photosCenterX[i]);

            // Adding at index i keeps each child's index equal to its homework index, which every
            // getChildAt call depends on.
            scrollview_inner_layout.addView(itemView, i);

            final int clickIndex = i;
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // After a 100 ms delay, a tap on a card other than tempIndex scrolls that card
                    // to the centre and makes it both the current and the settled card. The tap
                    // then always opens StudentActivity for that homework.
                    new Handler().postDelayed(new Thread(new Runnable() {

                        @Override
                        public void run() {
                            MyLog.i("zhl", "用户点击");
                            currentIndex = clickIndex;
                            if (tempIndex != currentIndex) {
                                //恢复之前条目的宽度
                                View child_uncheck = scrollview_inner_layout.getChildAt(tempIndex);
                                params = (LinearLayout.LayoutParams) child_uncheck.getLayoutParams();
                                params.width = pagerWidth;
                                child_uncheck.setLayoutParams(params);
                                //设置当前的图片大小等于正常大小
                                View child_check = scrollview_inner_layout.getChildAt(currentIndex);
                                params2 = (LinearLayout.LayoutParams) child_check.getLayoutParams();
                                params2.width = pagerWidth;
                                child_check.setLayoutParams(params2);

                                // The offset that puts the card's centre at the screen centre,
                                // e.g. 1420 − 540 = 880 for card 1.
                                lastScroolX = photosCenterX[currentIndex] - (screenWidth / 2);
                                MyLog.i("zhl", "点击的条目为" + clickIndex + ", lastScroolX = " + lastScroolX);
                                scrollview.scrollTo(lastScroolX, 0);
                                tempIndex = currentIndex;
                            }
                            StudentActivity.start(activity, class_id, item.homework.id);
                        }
                    }), 100);
                }
            });
        }

        // 渲染完毕滚动到指定的位置
        new Handler().postDelayed(new Thread(new Runnable() {

            @Override
            public void run() {
                // Runs 100 ms after the cards are added; currentIndex is 0 here, so with the
                // example figures the offset is 540 − 540 = 0.
                lastScroolX = photosCenterX[currentIndex] - (screenWidth / 2);
                MyLog.i("zhl", "初始化 lastScroolX = " + lastScroolX);
                scrollview.scrollTo(lastScroolX, 0);
                tempIndex = currentIndex;
            }
        }), 100);

        scrollview.setOnScrollListener(new ScrollListenerHorizontalScrollView.OnScrollListener() {

            @Override
            public void onScrollType(ScrollListenerHorizontalScrollView.ScrollType scrollType) {
                MyLog.i("zhl", "scrollType = " + scrollType + ", lastScroolX = " + lastScroolX);
                // Only the idle state is handled; settling waits until the scroll has stopped.
                if (scrollType == ScrollListenerHorizontalScrollView.ScrollType.IDLE) {
                    MyLog.i("zhl", "currentIndex = " + currentIndex);
                    // At or before the left edge, the baseline resets to 0 and no settling scroll
                    // is posted.
                    if (scrollview.getScrollX() <= 0) {
                        lastScroolX = 0;
                        if (tempIndex != currentIndex) {
                            tempIndex = currentIndex;
                        }
                        return;
                    }
                    final int scrollX = scrollview.getScrollX();
                    // Distance from the last settled offset; a positive value means the row moved
                    // toward later cards.
                    int xMove = scrollX - lastScroolX;
                    final int tempScrollX = lastScroolX;
                    MyLog.i("zhl", "xMove = " + xMove + ", offsetX = " + offsetX);
                    if (xMove > 0) {
                        // Example: settled at 0 and released at 500 gives xMove 500 > 440. By then
                        // onScroll has moved currentIndex to 1, because 500 passed 0 + 440, so the
                        // row settles at 880. A release at 300 returns to 0.
                        if (xMove > offsetX) {
                            MyLog.i("zhl", "向左滑，滑动距离足够长，计算自动滑动位置");
                            final int toScrollX = photosCenterX[currentIndex] - (screenWidth / 2);
                            MyLog.i("zhl", "currentIndex = " + currentIndex + ", toScrollX = " + toScrollX);
                            // Posted so that smoothScrollTo runs after this callback returns. The
                            // baseline is updated only when a move to a new card is accepted; the
                            // short-drag branch returns to the captured tempScrollX.
                            scrollview.post(new Runnable() {
                                public void run() {
                                    MyLog.i("zhl", "run方法  向左滑 toScrollX = " + toScrollX);
                                    lastScroolX = toScrollX;
                                    scrollview.smoothScrollTo(toScrollX, 0);
                                }
                            });
                        } else {
                            MyLog.i("zhl", "向左滑，滑动距离太短，自动返回原地");
                            scrollview.post(new Runnable() {
                                public void run() {
                                    scrollview.smoothScrollTo(tempScrollX, 0);
                                }
                            });
                        }
                    } else {
                        // Same rule for drags back toward earlier cards, comparing the size of the
                        // negative distance with offsetX.
                        if (Math.abs(xMove) > offsetX) {
                            MyLog.i("zhl", "向右滑，滑动距离足够长，计算自动滑动位置");
                            final int toScrollX = photosCenterX[currentIndex] - (screenWidth / 2);
                            MyLog.i("zhl", "currentIndex = " + currentIndex + ", toScrollX = " + toScrollX);
                            scrollview.post(new Runnable() {
                                public void run() {
                                    MyLog.i("zhl", "run方法  向右滑 toScrollX = " + toScrollX);
                                    lastScroolX = toScrollX;
                                    scrollview.smoothScrollTo(toScrollX, 0);
                                }
                            });
                        } else {
                            MyLog.i("zhl", "向右滑，滑动距离太短，自动返回原地");
                            scrollview.post(new Runnable() {
                                public void run() {
                                    scrollview.smoothScrollTo(tempScrollX, 0);
                                }
                            });
                        }
                    }
                    // After settling, the settled index follows currentIndex so that a later tap
                    // compares against it.
                    if (tempIndex != currentIndex) {
                        tempIndex = currentIndex;
                    }
                }
            }

            @Override
            public void onScroll(int scrollX) {
                MyLog.i("zhl", "scrollX = " + scrollX);
                mScroolX = scrollX;
                int oldCurrentIndex = currentIndex;
                // currentIndex moves by at most one card per callback. It advances once the offset
                // passes the current card's centring offset plus half a step, and it stops at the
                // last card.
                if (scrollX > lastScroolX) {// 当前位置大于原始位置，滚动位置增大
                    if (scrollX > (photosCenterX[currentIndex] - (screenWidth / 2) + (((pagerWidth + spaceWidth) / 2)))
                            && currentIndex < data.homeworkList.size() - 1) { // 当滚动位置超过当前位置+条目宽度/2时，动态更新UI
                        View child_uncheck = scrollview_inner_layout.getChildAt(oldCurrentIndex);
                        params = (LinearLayout.LayoutParams) child_uncheck.getLayoutParams();
                        params.width = pagerWidth;
                        child_uncheck.setLayoutParams(params);

                        View child_check = scrollview_inner_layout.getChildAt(oldCurrentIndex + 1);
                        params2 = (LinearLayout.LayoutParams) child_check.getLayoutParams();
                        params2.width = pagerWidth;
                        child_check.setLayoutParams(params2);

                        currentIndex = currentIndex + 1;
                    }

                } else if (scrollX < lastScroolX) {// 滚动位置减小
                    // Mirror rule for scrolling back: it steps down once the offset falls half a
                    // step below the current card's centring offset, and it never goes below 0.
                    if (scrollX < (photosCenterX[currentIndex] - (screenWidth / 2) - (((pagerWidth + spaceWidth) / 2))) && currentIndex > 0) {

                        View child_uncheck = scrollview_inner_layout.getChildAt(oldCurrentIndex);
                        params = (LinearLayout.LayoutParams) child_uncheck.getLayoutParams();
                        params.width = pagerWidth;
                        child_uncheck.setLayoutParams(params);

                        View child_check = scrollview_inner_layout.getChildAt(oldCurrentIndex - 1);
                        params2 = (LinearLayout.LayoutParams) child_check.getLayoutParams();
                        params2.width = pagerWidth;
                        child_check.setLayoutParams(params2);

                        currentIndex = currentIndex - 1;
                    }

                }
            }
        });

        scrollview.setOnTouchMoveListener(new ScrollListenerHorizontalScrollView.OnTouchMoveListener() {
            @Override
            public void onTouchMove(float x, float y) {
                MyLog.i("zhl", "mScroolX = " + mScroolX + ", 最后一个页面的中心店偏移量" + (photosCenterX[data.homeworkList.size() - 1] - (screenWidth / 2)));
                MyLog.i("zhl", "当前的滚动距离 = " + scrollview.getScrollX());
                // When the row is within 10 px of the last card's centring offset and the listener
                // reports an x below −100, the full homework list is opened.
                if (mScroolX > (photosCenterX[data.homeworkList.size() - 1] - (screenWidth / 2) - 10)) {
                    if (x < -100) {
                        StudentTotalHomeworksActivity.start(activity, "");
                    }
                }
            }
        });
    }

    /**
     * Hides other pages and shows the empty page with msg; its refresh action calls initData,
     * which shows loading and requests again.
     */
    private void showNullContentPage(String msg) {
        hideOtherPage();
        showNullContentPage(new BaseFragment.onRefreshContentListener() {
            @Override
            public void onRefresh() {
                initData();
            }
        }, msg);
    }

    /**
     * 刷新
     */
    public void refresh() {
        // Requests again without showing the loading view; a successful response rebuilds every
        // card and returns to the first.
        requestData();
    }
}
