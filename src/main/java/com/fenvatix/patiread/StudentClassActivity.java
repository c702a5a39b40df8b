/*
 * Shows a student's view of one class: a header with the current homework and the student's read
 * and recite progress, over a two-tab pager with homework submissions and the class feed. onCreate
 * registers a broadcast receiver, inflates the layout and calls initViews, then initData, which
 * starts requestData. Each successful load fills homeData, which initCommonHead and initFragments
 * then read. The same requestData path runs again on a publish broadcast or a retry from the empty
 * page, so initFragments builds the tabs once and refreshes them after that. The isDestoryed flag
 * stops late network callbacks from touching views once the activity is gone.
 */
package com.fenvatix.patiread;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvatix.patiread.base.BaseFragment2;
import com.fenvatix.patiread.base.MyBaseFragmentActivity;
import com.fenvatix.patiread.base.set.MToast;
import com.fenvatix.patiread.base.ui.WorksTabPagerIndicator;
import com.fenvatix.patiread.data.StudentClassHomeData;
import com.fenvatix.patiread.frag.IFeed;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWraper;
import com.fenvatix.patiread.utils.AppTools;
import com.fenvatix.patiread.view.AvatorView;
import com.fenvatix.patiread.view.StickyNavLayout;
import com.fenvatix.patiread.view.dialog.CustomDialog;
import com.lidroid.xutils.http.client.HttpRequest;

public class StudentClassActivity extends MyBaseFragmentActivity {

    /**
     * Set to this in onCreate so anonymous listeners and callbacks can pass the activity as a
     * Context without writing StudentClassActivity.this.
     */
    private StudentClassActivity activity;
    private View rootView;
    /**
     * Replaced on every successful load; click listeners read it when they are clicked, not when
     * they are set, so they always see the latest response.
     */
    public StudentClassHomeData homeData;
    private AvatorView avatorView;
    private TextView name_textview;
    private ImageView read_mark_imageview;
    private ImageView recite_mark_imageview;
    private TextView read_textview;
    private TextView recite_textview;
    private LinearLayout more_layout;
    private TextView change_assistant_textview;

    private StickyNavLayout navLayout;// 可以上下滑动的布局
    private ViewPager mViewPager;
    private WorksTabPagerIndicator mIndicator;// 导航按钮指示器
    private FragmentPagerAdapter mAdapter;// 适配器
    /**
     * The length of this array sets the number of pages; initFragments fills exactly two fragment
     * slots, so its length and that code must change together.
     */
    private String[] titles = new String[]{"提交作业", "班级动态"};// 每个页面的title
    private BaseFragment2[] mFragments;// 每个页面的view

    private Button publish_pati_anectode_button;

    public static final String PUBLISH_PRODUCT_SUCCESS = "publish_product_success";

    /**
     * Starts as the intent extra and is replaced by the server's class id on each successful load;
     * the publish button and the anecdote refreshes read this field.
     */
    private String class_id;

    /**
     * Set in onDestroy and checked at the start of both requestData callbacks, so a response that
     * arrives after the screen closes does nothing.
     */
    private boolean isDestoryed = false;

    /**
     * Launches this screen with the class id in the "class_id" extra, which onCreate reads back.
     */
    public static void start(Context context, String class_id) {
        Intent it = new Intent(context, StudentClassActivity.class);
        it.putExtra("class_id", class_id);
        context.startActivity(it);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The receiver is registered before the layout exists; onDestroy unregisters it.
        activity = this;
        IntentFilter filter = new IntentFilter();
        filter.addAction(PUBLISH_PRODUCT_SUCCESS);
        registerReceiver(publishProductSuccessReceiver, filter);

        rootView = mInflater.inflate(R.layout.activity_student_class, null);
        setMyContentView(rootView);
        class_id = getIntent().getStringExtra("class_id");

        initViews();
        initData();
    }

    @Override
    protected void initViews() {
        setTitleStr("我的班级");
        setLeftButton(R.layout.fh41_backbutton, new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        navLayout = (StickyNavLayout) rootView.findViewById(R.id.navlayout);
        mViewPager = (ViewPager) findViewById(R.id.id_stickynavlayout_viewpager);
        // ViewPager treats a limit below 1 as 1; initFragments sets 1 explicitly once the adapter
        // is attached.
        mViewPager.setOffscreenPageLimit(0);
        mIndicator = (WorksTabPagerIndicator) findViewById(R.id.indicator);
        avatorView = (AvatorView) findViewById(R.id.avatorview);
        name_textview = (TextView) rootView.findViewById(R.id.name_textview);
        read_mark_imageview = (ImageView) rootView.findViewById(R.id.read_mark_imageview);
        recite_mark_imageview = (ImageView) rootView.findViewById(R.id.recite_mark_imageview);
        more_layout = (LinearLayout) rootView.findViewById(R.id.more_layout);
        change_assistant_textview = (TextView) rootView.findViewById(R.id.change_assistant_textview);
        read_textview = (TextView) rootView.findViewById(R.id.read_textview);
        recite_textview = (TextView) rootView.findViewById(R.id.recite_textview);
        publish_pati_anectode_button = (Button) rootView.findViewById(R.id.publish_pati_anectode_button);

        // Hidden until the user selects the second tab, where onPageSelected shows it.
        publish_pati_anectode_button.setVisibility(View.GONE);
    }

    @Override
    protected void initData() {
        requestData();
    }

    /**
     * Created as the activity is built, so it posts to that thread's looper; used to delay the
     * fragment height update.
     */
    private Handler handler = new Handler();

    /**
     * Loads the class home data and drives the whole screen from it; any response replaces the
     * loading view through hideOtherPage or the empty page.
     */
    private void requestData() {
        showLoading();
        MyHttpUtils http = new MyHttpUtils();
        http.send(HttpRequest.HttpMethod.POST,
                RequstManagerWraper.get_MemberHomeUrl(),
                new MyHttpUtils.OnNetCallBack() {

                    @Override
                    public void success(String result) {
                        if (isDestoryed) {
                            return;
                        }
                        hideOtherPage();
                        JsonObject object = JsonObject.parse(result);
                        // A null result means the "data" object could not be turned into home
                        // data, and the user gets an empty page with a retry.
                        homeData = StudentClassHomeData.parser(object.getJsonObject("data"));
                        if (homeData == null) {
                            showNullContentPage("暂无数据");
                            return;
                        }

                        // isJoinClass "0" clears the quit action from the title bar, because there
                        // is no class left to quit, and stops before the header or tabs are built.
                        if (TextUtils.equals(homeData.isJoinClass, "0")) {
                            setTitleRightInfo("", null);
                            showNullContentPage("班级被解散或者存在异常");
                            return;
                        }

                        class_id = homeData.classInfo.id;

                        // The header must be filled before initFragments, which also reads
                        // homeData.homework and homeData.classInfo.
                        initCommonHead();
                        initFragments();


                        publish_pati_anectode_button.measure(0, 0);
                        mIndicator.measure(0, 0);
                        // Space above the pages is the indicator's measured height plus 70 dp
                        // converted by AppTools.dip2px. For example, a 40 px indicator on a screen
                        // where dip2px returns 140 gives 180, and a screenHeight of 1280 gives
                        // each page 1100.
                        final int placeHeight = mIndicator.getMeasuredHeight() + AppTools.dip2px(activity, 70);
                        // The heights are set 500 ms later, after the fragments have been
                        // attached; each fragment must implement IFeed or the cast throws.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                for (Fragment f : mFragments) {
                                    IFeed i = (IFeed) f;
                                    i.setHeight(screenHeight - placeHeight);
                                }
                            }
                        }, 500);
                    }
                    @Override
                    public void fail(int code, String message) {
                        // A failed request shows the server message on the empty page, which
                        // offers a retry that calls requestData again.
                        if (isDestoryed) {
                            return;
                        }
                        hideOtherPage();
                        showNullContentPage(message);
                    }
                });
    }

    /**
     * Fills the title bar and header from homeData; classInfo, memberInfo and memberInfo.user are
     * used without a null check, so the response must contain them.
     */
    private void initCommonHead() {
        setTitleStr(TextUtils.isEmpty(homeData.classInfo.name) ? "我的班级" : homeData.classInfo.name);
        setTitleRightInfo("退出班级", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // homeData can be replaced by a later load before the click, so the class id is
                // checked again at click time.
                if (homeData == null || homeData.classInfo == null || TextUtils.isEmpty(homeData.classInfo.id)) {
                    MToast.toast(activity, "您好，您已经不在该班级中，或者班级已经解散~");
                    return;
                }
                quitConfirm();
            }
        });

        if (!TextUtils.isEmpty(homeData.memberInfo.user.avator)) {
            avatorView.setAvatarHead(homeData.memberInfo.user.avator, 70, 50);
        }

        // Only is_assistant "1" offers the switch to the assistant view; that opens the class
        // screen with true and closes this one, so the two views are never both open.
        if (TextUtils.equals("1", homeData.memberInfo.is_assistant)) {
            change_assistant_textview.setVisibility(View.VISIBLE);
            change_assistant_textview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TeacherAndAssistantClassActivity.start(activity, homeData.classInfo.id, true);
                    finish();
                }
            });
        } else {
            change_assistant_textview.setVisibility(View.GONE);
        }

        if (homeData.homework != null) {
            rootView.findViewById(R.id.homework_content_layout).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.no_homework_textview).setVisibility(View.GONE);
            name_textview.setText(homeData.homework.readtext.name);
            // Requirement "1" shows only the read mark, "2" only the recite mark, and "3" both;
            // any other value leaves both marks as they were.
            if (TextUtils.equals(homeData.homework.requirement, "1")) {
                read_mark_imageview.setVisibility(View.VISIBLE);
                recite_mark_imageview.setVisibility(View.GONE);
            } else if (TextUtils.equals(homeData.homework.requirement, "2")) {
                read_mark_imageview.setVisibility(View.GONE);
                recite_mark_imageview.setVisibility(View.VISIBLE);
            } else if (TextUtils.equals(homeData.homework.requirement, "3")) {
                read_mark_imageview.setVisibility(View.VISIBLE);
                recite_mark_imageview.setVisibility(View.VISIBLE);
            }

            // Status "0" hides the button, "1" offers a first attempt, and "2" offers another try;
            // other values keep the previous visibility and text.
            if (TextUtils.equals(homeData.readStatus, "0")) {
                read_textview.setVisibility(View.GONE);
            } else if (TextUtils.equals(homeData.readStatus, "1")) {
                read_textview.setVisibility(View.VISIBLE);
                read_textview.setText("朗读课文");
            } else if (TextUtils.equals(homeData.readStatus, "2")) {
                read_textview.setVisibility(View.VISIBLE);
                read_textview.setText("再读一次");
            }

            if (TextUtils.equals(homeData.reciteStatus, "0")) {
                recite_textview.setVisibility(View.GONE);
            } else if (TextUtils.equals(homeData.reciteStatus, "1")) {
                recite_textview.setVisibility(View.VISIBLE);
                recite_textview.setText("挑战背诵");
            } else if (TextUtils.equals(homeData.reciteStatus, "2")) {
                recite_textview.setVisibility(View.VISIBLE);
                recite_textview.setText("再背一次");
            }

            more_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StudentTotalHomeworksActivity.start(activity, homeData.memberInfo.user.nick);
                }
            });

            // Opens the lesson with the text id and the homework id, so the reading is recorded
            // against this homework.
            read_textview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LessonDetailActivity2.showPage(activity,
                            homeData.homework.readtext.id,
                            homeData.homework.id);
                }
            });

            recite_textview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HMReciteActivity.start(activity,
                            homeData.homework.readtext.subtitle_url,
                            homeData.homework.readtext.id,
                            homeData.homework.id);
                }
            });

        } else {
            // With no homework, the header shows only the no-homework text; the read, recite and
            // more listeners are not set on this path.
            rootView.findViewById(R.id.homework_content_layout).setVisibility(View.GONE);
            rootView.findViewById(R.id.no_homework_textview).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the adapter and tab listener on the first successful load only; later loads refresh
     * the existing fragments and leave the pager in place.
     */
    private void initFragments() {
        if (mFragments == null) {

            mFragments = new BaseFragment2[titles.length];
            // An empty homework id is passed when there is no current homework.
            mFragments[0] = StudentClassHomeworkReadFragment.newInstance(homeData.homework == null ? "" : homeData.homework.id);
            mFragments[1] = StudentClassAnecdoteFragment.newInstance(homeData.classInfo.id);

            mAdapter = new FragmentPagerAdapter(
                    getSupportFragmentManager()) {

                @Override
                public int getCount() {
                    return titles.length;
                }


                @Override
                public Fragment getItem(int position) {
                    return mFragments[position];
                }

                // When the FragmentManager restores pages, super.instantiateItem can return a
                // fragment other than the one getItem created, so the array is updated to keep the
                // refresh calls and the height update aimed at the fragments on screen.
                @Override
                public Object instantiateItem(ViewGroup container, int position) {
                    Object item = super.instantiateItem(container, position);
                    mFragments[position] = (BaseFragment2) item;
                    return item;
                }

                @Override
                public CharSequence getPageTitle(int position) {
                    return titles[position];
                }
            };


            mViewPager.setAdapter(mAdapter);
            mIndicator.setViewPager(mViewPager);


            // The listener is set on the indicator, which drives the pager.
            mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int arg0) {

                    switch (arg0) {
                        case 0:
                            publish_pati_anectode_button.setVisibility(View.GONE);
                            break;
                        case 1:
                            publish_pati_anectode_button.setVisibility(View.VISIBLE);
                            // The listener is set again each time page 1 is selected; class_id is
                            // read at click time, and "2" is the type passed to
                            // PublishFeedActivity for a class post.
                            publish_pati_anectode_button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    //发表班级动态
                                    PublishFeedActivity.start(activity, "2", class_id);
                                }
                            });
                            break;
                    }
                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {
                }

                @Override
                public void onPageScrollStateChanged(int arg0) {
                }
            });

            mViewPager.setOffscreenPageLimit(1);
        } else {
            // On a reload, the indicator redraws its tabs, the homework fragment refreshes without
            // a loading view, and the feed reloads with the class id from the newest response.
            mIndicator.notifyDataSetChanged();
            ((StudentClassHomeworkReadFragment) mFragments[0]).refreshNoLoading();
            ((StudentClassAnecdoteFragment) mFragments[1]).refresh(class_id);
        }
        // Every load returns to the homework tab.
        mViewPager.setCurrentItem(0);
    }

    /**
     * Any broadcast with the publish-success action reloads the whole screen, which refreshes both
     * tabs through initFragments.
     */
    private BroadcastReceiver publishProductSuccessReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (PUBLISH_PRODUCT_SUCCESS.equals(action)) {
                    requestData();
                }
            }
        }
    };


    /**
     * Only a positive button is set, so quit runs only after the user confirms.
     */
    private void quitConfirm() {
        CustomDialog dialog = new CustomDialog(activity, R.style.MyDialogStyle);
        dialog.setMessage("大王要退出当前班级吗？退出后您将无法再查看此班级的任何信息！！");
        dialog.setPositiveButton("确认", new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                quit();
            }
        });
        dialog.show();
    }

    /**
     * Quits on the server using the class id from homeData, which the title-bar click has already
     * checked.
     */
    private void quit() {
        mDialog.show();
        MyHttpUtils http = new MyHttpUtils();
        http.addBodyParam("class_id", homeData.classInfo.id);
        http.send(HttpRequest.HttpMethod.POST,
                RequstManagerWraper.quitClassUrl(),
                new MyHttpUtils.OnNetCallBack() {
                    @Override
                    public void success(String result) {
                        mDialog.dismiss();
                        // This local variable hides the field; a returned class_id of "0" counts
                        // as failure and keeps the screen open, and any other value closes it.
                        String class_id = JsonObject.parse(result).getJsonObject("data").getString("class_id");
                        if (TextUtils.equals(class_id, "0")) {
                            MToast.toast(activity, "退出失败");
                        } else {
                            MToast.toast(activity, "退出成功");
                            finish();
                        }
                    }

                    @Override
                    public void fail(int code, String message) {
                        mDialog.dismiss();
                        MToast.toast(activity, message);
                    }
                });
    }

    /**
     * Wraps the base empty page with a retry listener that runs requestData again.
     */
    private void showNullContentPage(String message) {
        hideOtherPage();
        showNullContentPage(new onRefreshContentListener() {
            @Override
            public void onRefresh() {
                requestData();
            }
        }, message);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 128 reloads only the feed tab; mFragments is set only after a successful
        // load, so this path needs one first.
        if (resultCode == 128) {
            ((StudentClassAnecdoteFragment) mFragments[1]).refresh(class_id);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver registered in onCreate; isDestoryed is set after
        // super.onDestroy, and pending callbacks check it before touching views.
        unregisterReceiver(publishProductSuccessReceiver);
        super.onDestroy();
        isDestoryed = true;
    }
}
