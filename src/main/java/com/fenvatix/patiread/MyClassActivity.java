/*
 * Shows a class home page: requestData posts the class id to the class-homepage endpoint, fills
 * the header with the class name, teacher and today's homework, and after a short delay hands the
 * server-confirmed class_id and a computed height to both pager fragments through IFeed. class_id
 * and readtext_id are the shared state. The class picker, the publish result and the homework
 * dialog each change them, then either request again or update the label. The bottom button is
 * rebound per tab: on the first tab it opens today's reading, on the second the publish screen.
 * Network callbacks check isDestoryed before they touch views.
 */
package com.fenvatix.patiread;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.TextView;

import com.fenvatix.patiread.base.BaseFragment2;
import com.fenvatix.patiread.base.MyBaseFragmentActivity;
import com.fenvatix.patiread.base.set.MToast;
import com.fenvatix.patiread.base.ui.WorksTabPagerIndicator;
import com.fenvatix.patiread.data.LessonData;
import com.fenvatix.patiread.data.MyClassHomeData;
import com.fenvatix.patiread.data.MyTextbookData;
import com.fenvatix.patiread.frag.IFeed;
import com.fenvatix.patiread.frag.MyFeedCircleFrag;
import com.fenvatix.patiread.frag.MyReadTextFrag;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWraper;
import com.fenvatix.patiread.utils.AppTools;
import com.fenvatix.patiread.view.StickyNavLayout2;
import com.fenvatix.patiread.view.dialog.EditHomeworkDialog;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 我的班级
 */
public class MyClassActivity extends MyBaseFragmentActivity{
    private StickyNavLayout2 navLayout;

    /**
     * 班级名称，教师，标题
     */
    private TextView mTvClassname, mTvteacher, mTvTitle;
    /**
     * 进入朗读
     */
    private Button btRead;
    private FragmentPagerAdapter mAdapter;
    private WorksTabPagerIndicator mIndicator;
    private ViewPager mViewPager;
    /**
     * Tab titles indexed by pager position, so their order must match mFragments.
     */
    private String[] titles = {"朗读作品", "班级轶事"};
    /**
     * Both fragments are created in initViews and handed out by getItem; instantiateItem swaps in
     * any restored instances. The refresh loop casts each one to IFeed, so each must implement IFeed.
     */
    private BaseFragment2[] mFragments = new BaseFragment2[2];

    /**
     * The student subclass's setTodayHomework hides this label instead of prompting.
     */
    public TextView mTvTodayHomework;
    /**
     * Last parsed homepage response. selectClass and the student quit action read it, so they need
     * a completed request first.
     */
    public MyClassHomeData homeData;
    /**
     * Starts from the intent extra and may be null. requestData omits it when empty, and each
     * successful response overwrites it with the server's class id.
     */
    private String class_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMyContentView(mInflater.inflate(R.layout.activity_myclass, null));
        initViews();
        initData();
    }

    @Override
    protected void initViews() {
        // The base title bar is hidden and layout_title, handed to the sticky layout below, acts
        // as the header.
        hideTitle();
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        findViewById(R.id.ll_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // This first listener matches tab 0; onPageSelected rebinds it whenever the tab changes.
        btRead = (Button) findViewById(R.id.bt_read);
        btRead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoread();
            }
        });

        // Teacher setup: quit is hidden and the explain icon shown. The student subclass reverses
        // both after calling this method.
        findViewById(R.id.tv_quit).setVisibility(View.GONE);
        findViewById(R.id.iv_explain).setVisibility(View.VISIBLE);
        findViewById(R.id.iv_explain).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClassAdminListActivity.start(MyClassActivity.this);
            }
        });
        navLayout = (StickyNavLayout2) findViewById(R.id.navlayout);
        mTvClassname = (TextView) findViewById(R.id.tv_classname);
        mTvteacher = (TextView) findViewById(R.id.tv_teacher);
        mTvTodayHomework = (TextView) findViewById(R.id.tv_today_homework);
        View view = findViewById(R.id.layout_title);
        view.findViewById(R.id.ll_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ImageView ivRight = (ImageView) view.findViewById(R.id.iv_right);
        ivRight.setImageResource(R.drawable.iv_admin);
        ivRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClassAdminListActivity.start(MyClassActivity.this);
            }
        });
        navLayout.setTitleView(view);
        findViewById(R.id.ll_switch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectClass();
            }
        });

        // The homework editor opens only after the textbook structure for the current readtext_id
        // has loaded.
        findViewById(R.id.ll_edit_homework).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getTextbookStructure();
            }
        });
        mViewPager = (ViewPager) findViewById(R.id.id_stickynavlayout_viewpager);
        // ViewPager raises limits below 1 to 1, which with two pages keeps both attached.
        mViewPager.setOffscreenPageLimit(0);
        mIndicator = (WorksTabPagerIndicator) findViewById(R.id.indicator);
        // Created here, before initData builds the adapter, because getItem returns these exact
        // instances.
        mFragments[0] = MyReadTextFrag.newInstance();
        mFragments[1] = MyFeedCircleFrag.newInstance();
    }

    /**
     * Opens today's lesson when readtext_id is set. It stays null until a response carries
     * homework, and selectClass and onActivityResult clear it, so during those windows the
     * textbook chooser opens instead.
     */
    private void gotoread() {
        //去当前班级今日作业
        if (TextUtils.isEmpty(readtext_id)) {
            //未设置作业时先选择课本
            ChooseTextbookActivity.showPage(MyClassActivity.this);
        } else {
            LessonDetailActivity2.showPage(MyClassActivity.this, readtext_id);
        }
    }

    private String readtext_id;

    @Override
    protected void initData() {
        // Read before requestData so the first request targets the class passed to start.
        class_id = getIntent().getStringExtra("class_id");
        showLoading();
        requestData();

        mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                // Fixed at 2 to match mFragments and titles.
                return 2;
            }

            @Override
            public Fragment getItem(int position) {
                return mFragments[position];
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // After a restore the FragmentManager can hand back an existing fragment without
                // calling getItem. Storing the returned instance makes the delayed refresh in
                // requestData reach the fragment actually on screen.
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
        mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageSelected(int position) {
                // Each selection replaces the button's text, colour and listener. Position 0 reads
                // today's homework, position 1 publishes to the current class.
                switch (position) {
                    case 0:
                        btRead.setText("朗读今日作业");
                        btRead.setBackgroundColor(getResources().getColor(R.color.red));
                        btRead.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                gotoread();
                            }
                        });
                        break;
                    case 1:
                        btRead.setText("发  布");
                        btRead.setBackgroundColor(getResources().getColor(R.color.blue));
                        btRead.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // class_id is read at click time, so after a class switch the post
                                // goes to the newly chosen class.
                                PublishFeedActivity.start(MyClassActivity.this, "2", class_id);
                            }
                        });
                        break;
                }
            }
        });

    }

    /**
     * Checked row of the class picker, kept across openings. It starts at 0 and only the picker
     * callback changes it.
     */
    private int mWhich;

    /**
     * 选择班级
     */
    private void selectClass() {
        // Names are copied in list order, so which in the callback indexes classInfoList directly.
        int size = homeData.classInfoList.size();
        String[] arr = new String[size];
        for (int i = 0; i < size; i++) {
            arr[i] = homeData.classInfoList.get(i).name;
        }
        new AlertDialog.Builder(this).setTitle("选择班级").setSingleChoiceItems(arr, mWhich, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mWhich = which;
                class_id = homeData.classInfoList.get(which).id;
                // Drops the old class's homework so gotoread falls back to the textbook chooser
                // until the new response arrives.
                readtext_id = null;
                dialog.dismiss();
                requestData();
            }
        }).setNegativeButton("取消", null).show();
    }

    /**
     * 请求数据
     */
    private void requestData() {
        MyHttpUtils http = new MyHttpUtils();
        // With no class_id the request carries only the paging values. The response's classInfo
        // then decides the class and is stored back into class_id.
        if (!TextUtils.isEmpty(class_id)) {
            http.addBodyParam("class_id", class_id);
        }
        http.addBodyParam("pageNum", "1");
        http.addBodyParam("pageSize", "0");
        http.send(HttpRequest.HttpMethod.POST, RequstManagerWraper.getClassHomepageUrl(), new MyHttpUtils.OnNetCallBack() {
            @Override
            public void success(String result) {
                // Skips all view work once onDestroy has run.
                if (!isDestoryed) {
                    hideOtherPage();
                    JsonObject object = JsonObject.parse(result);
                    homeData = MyClassHomeData.parse(object.getJsonObject("data"));
                    // When homework is null, readtext_id keeps its current value and
                    // setTodayHomework, which subclasses override, sets the label.
                    if (homeData.homework != null) {
                        readtext_id = homeData.homework.id;
                        mTvTodayHomework.setText("今日作业：《" + homeData.homework.name + "》");
                    } else {
                        setTodayHomework();
                    }
                    mTvClassname.setText(homeData.classInfo.name);
                    mTvTitle.setText(homeData.classInfo.name);
                    mTvteacher.setText(homeData.classInfo.teacher_name);
                    // measure(0, 0) passes UNSPECIFIED specs, giving the natural heights of the
                    // button and indicator before layout.
                    btRead.measure(0, 0);
                    mIndicator.measure(0, 0);
                    class_id = homeData.classInfo.id;
                    // Page height is screenHeight minus the indicator, the button and 70 dp. With
                    // a 40 px indicator, a 120 px button and 70 dp = 210 px at 3x density,
                    // placeHeight is 370 px.
                    final int placeHeight = mIndicator.getMeasuredHeight() + btRead.getMeasuredHeight() + AppTools.dip2px(MyClassActivity.this, 70);
                    // After 500 ms each fragment is cast to IFeed, refreshed with the confirmed
                    // class_id and given the remaining height.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            for (Fragment f : mFragments) {
                                IFeed feedFragment = (IFeed) f;
                                feedFragment.refresh(class_id);
                                feedFragment.setHeight(screenHeight - placeHeight);
                            }
                        }
                    }, 500);
                }
            }

            @Override
            public void fail(int code, String message) {
                if (!isDestoryed) {
                    hideOtherPage();
                    // On failure the content is replaced by an empty page whose retry shows
                    // loading and requests again with the same class_id.
                    showNullContentPage(new onRefreshContentListener() {
                        @Override
                        public void onRefresh() {
                            showLoading();
                            requestData();
                        }
                    }, message);
                }
            }
        });
    }

    private Handler handler = new Handler();

    /**
     * Called when the response has no homework; the student subclass overrides it.
     */
    public void setTodayHomework() {
        mTvTodayHomework.setText("请选择今日作业!");
    }

    /**
     * 获取教材结构
     */
    private void getTextbookStructure() {
        // mDialog is shown here and dismissed in both callbacks.
        mDialog.show();
        MyHttpUtils http = new MyHttpUtils();
        // readtext_id is null when no homework has been set for the class yet.
        http.addBodyParam("readtext_id", readtext_id);
        http.send(HttpRequest.HttpMethod.POST, RequstManagerWraper.getTextbookStructureUrl(), new MyHttpUtils.OnNetCallBack() {
            @Override
            public void success(String result) {
                // On a destroyed activity it returns before dismissing mDialog.
                if (isDestoryed) {
                    return;
                }
                mDialog.dismiss();
                JsonObject object = JsonObject.parse(result);
                final MyTextbookData data = MyTextbookData.parse(object.getJsonObject("data"));

                // Preselection for the dialog, in the order version, textbook_id, readtext_id from
                // data.checked. The first missing key throws and later slots stay null, so a
                // response without checked gives three nulls.
                String[] defaultArr = new String[3];
                try {
                    defaultArr[0] = object.getJsonObject("data").getJsonObject("checked").getString("version");
                    defaultArr[1] = object.getJsonObject("data").getJsonObject("checked").getString("textbook_id");
                    defaultArr[2] = object.getJsonObject("data").getJsonObject("checked").getString("readtext_id");
                } catch (Exception e) {
                }
                EditHomeworkDialog dialog = new EditHomeworkDialog(MyClassActivity.this, R.style.MyDialogStyle, class_id, defaultArr);
                dialog.setTextBookData(data);
                // A successful edit updates the label and readtext_id locally without requesting
                // the homepage again, so the read button opens the new lesson.
                dialog.setOnEditSuccessListener(new EditHomeworkDialog.OnEditSuccessListener() {
                    @Override
                    public void success(LessonData lesson) {
                        mTvTodayHomework.setText("今日作业：《" + lesson.name + "》");
                        readtext_id = lesson.id;
                    }
                });
                dialog.show();
            }

            @Override
            public void fail(int code, String message) {
                mDialog.dismiss();
                MToast.toast(getApplicationContext(), message);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only PUBLISH_FEED_SUCCESS triggers a reload. class_id is cleared so the server chooses
        // the class again.
        if (resultCode == PublishFeedActivity.PUBLISH_FEED_SUCCESS) {
            // 重新请求网络
            class_id = null;
            // readtext_id is cleared as well, so the read button opens the textbook chooser until
            // the reload finishes.
            readtext_id = null;
            requestData();
        }
    }

    /**
     * Puts class_id under the extra that initData reads. The student subclass declares its own
     * start that launches itself.
     */
    public static void start(Context context, String class_id) {
        Intent intent = new Intent(context, MyClassActivity.class);
        intent.putExtra("class_id", class_id);
        context.startActivity(intent);
    }

    /**
     * Set after super.onDestroy() and checked by the network callbacks.
     */
    private boolean isDestoryed = false;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isDestoryed = true;
    }
}
