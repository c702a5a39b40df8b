/*
 * Shows one of the user's works in detail. The works id and user id arrive as intent extras, and a
 * POST to the works-details endpoint fetches the record. The parsed MyWorksDetailBean then fills
 * the header views and the two paged tabs. onCreate builds the views and both tab fragments first,
 * starts the request, and then wires up the pager, the back button and the share click. The
 * request is asynchronous, so the bean stays null until the success callback parses it and calls
 * updateUI. The bean is shared state: updateUI and the share handler both read it, and the share
 * handler does nothing while it is null.
 */
package com.fenvatix.patiread;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.fenvatix.patiread.base.MyBaseFragmentActivity;
import com.fenvatix.patiread.data.MyWorksDetailBean;
import com.fenvatix.patiread.fragment.BookDetailFragment;
import com.fenvatix.patiread.fragment.MyWorksDetailChapterListFragment;
import com.fenvatix.patiread.image.GlideApp;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper;
import com.fenvatix.patiread.share.SocialShare;
import com.fenvatix.patiread.utils.AppTools;
import com.fenvatix.patiread.utils.MyLog;
import com.fenvatix.patiread.utils.ShowMsg;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.client.HttpRequest;

import java.lang.reflect.Type;
import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import org.json.JSONObject;

public class MyWorksDetailActivity extends MyBaseFragmentActivity {

    private static final String TAG = "MyWorksDetailActivity";
    private Toolbar toolbar;
    private TextView titleView;
    private ImageView bookCoverView;
    private TextView bookTypeView;
    private TextView bookNameView;
    private TextView bookAuthorView;
    private TextView bookUpdateTimeView;

    private RelativeLayout subscribeLayout;
    private RelativeLayout downloadLayout;
    private FrameLayout shareLayout;

    private ImageView headImageView;
    private TextView nameView;
    private ImageView updateIconView;
    private TextView updateTextView;
    private TextView detailTextView;

    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Tab titles for the synopsis and chapter pages; fragments is sized from this array, so both
     * stay index-aligned for the pager adapter.
     */
    private String[] titles = {"作品简介", "作品章节"};
    private Fragment[] fragments = new Fragment[titles.length];
    private BookDetailFragment bookDetailFragment;
    private MyWorksDetailChapterListFragment chapterListFragment;

    private Gson gson = new Gson();
    /**
     * Gson target type, built in onCreate from a TypeToken and used to parse the "data" field of
     * the response.
     */
    private Type type;
    private String worksId;
    private String userId;
    /**
     * Parsed response; it is null until the request succeeds and is replaced on each success.
     */
    private MyWorksDetailBean bean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before requestWorksDetailData runs, because the success callback parses with
        // it.
        type = new TypeToken<MyWorksDetailBean>() {}.getType();
        View rootView = mInflater.inflate(R.layout.activity_my_works_detail, getContentGroup(), false);
        setContentView(rootView);

        // Extras are read before initViews because the fragments are created there with userId; a
        // missing extra leaves the field null.
        worksId = getIntent().getStringExtra("worksId");
        userId = getIntent().getStringExtra("userId");

        // Order matters: initViews fills the fragments array that initEvent's adapter returns and
        // that updateUI later pushes data into.
        initViews();
        initData();
        initEvent();
    }


    @Override
    protected void initViews() {
        toolbar = findViewById(R.id.my_works_detail_tool_bar);
        titleView = findViewById(R.id.my_works_detail_title_view);

        bookCoverView = findViewById(R.id.outside_detail_book_cover_view);
        bookTypeView = findViewById(R.id.outside_detail_book_type_view);
        bookNameView = findViewById(R.id.outside_detail_book_name_view);
        bookAuthorView = findViewById(R.id.outside_detail_author_name_view);
        bookUpdateTimeView = findViewById(R.id.outside_detail_update_time_view);

        subscribeLayout = findViewById(R.id.outside_detail_subscribe_layout);
        downloadLayout = findViewById(R.id.outside_detail_download_layout);
        shareLayout = findViewById(R.id.outside_detail_share_layout);

        headImageView = findViewById(R.id.outside_detail_book_reader_head_image_view);
        nameView = findViewById(R.id.outside_detail_book_reader_name_view);
        updateIconView = findViewById(R.id.outside_detail_update_icon_view);
        updateTextView = findViewById(R.id.outside_detail_book_status_view);
        detailTextView = findViewById(R.id.outside_detail_book_reader_detail_view);

        tabLayout = findViewById(R.id.my_works_detail_tab_layout);
        viewPager = findViewById(R.id.my_works_detail_view_pager);

        // Both fragments receive userId, not worksId; their content arrives later through
        // updateText and updateList.
        bookDetailFragment = BookDetailFragment.newInstance(userId);
        chapterListFragment = MyWorksDetailChapterListFragment.newInstance(userId);

        fragments[0] = bookDetailFragment;
        fragments[1] = chapterListFragment;
    }

    @Override
    protected void initData() {
        requestWorksDetailData();
    }

    private void initEvent(){

        // Subscription and download actions are hidden on this screen; only share stays.
        subscribeLayout.setVisibility(View.GONE);
        downloadLayout.setVisibility(View.GONE);

        // The adapter serves the prebuilt fragments by index, so page 0 is the synopsis and page 1
        // the chapter list; the count follows the fragments array length, which is 2.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments[position];
            }

            @Nullable
            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }

            @Override
            public int getCount() {
                return fragments.length;
            }
        });
        // The tabs take their labels from getPageTitle.
        tabLayout.setupWithViewPager(viewPager);

        toolbar.setNavigationOnClickListener(view -> finish());

        shareLayout.setOnClickListener(view -> {
            // Sharing needs the loaded bean with share info; a tap before the response arrives, or
            // when share info is absent, is ignored.
            if (bean != null && bean.getShareInfo() != null){
                String title = bean.getShareInfo().getTitle();
                String content = bean.getShareInfo().getContent();
                String image_url = bean.getShareInfo().getImage_url();
                String click_url = bean.getShareInfo().getClick_url();
                new SocialShare(MyWorksDetailActivity.this).show(title,content,image_url,click_url);
            }
        });
    }

    // 请求作品详情数据
    private void requestWorksDetailData() {
        // The id body param carries worksId; the response JSON is expected to hold the details
        // object under "data".
        MyHttpUtils httpUtils = new MyHttpUtils();
        httpUtils.addBodyParam("id", worksId);
        httpUtils.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.getWorksDetailsUrl(), new MyHttpUtils.OnNetCallBack() {
            @Override
            public void success(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // getString throws if "data" is missing; the catch below then shows the data
                    // error toast instead of updating the screen.
                    String data = jsonObject.getString("data");
                    // The bean is assigned before updateUI, so the share handler can use it even
                    // if updateUI later throws.
                    bean = gson.fromJson(data, type);
                    // Any exception thrown inside updateUI, such as one from a missing nested
                    // object, is also caught here and reported as a data error.
                    updateUI();
                } catch (Exception e) {
                    e.printStackTrace();
                    ShowMsg.show(MyWorksDetailActivity.this, "数据异常，请稍候再试！");
                }
            }

            @Override
            public void fail(int code, String message) {
                MyLog.e(TAG, "网络请求失败 code = " + code + ",message = " + message);
                ShowMsg.show(MyWorksDetailActivity.this, "网络请求失败，请稍候再试！");
            }
        });
    }

    // 更新界面
    private void updateUI() {
        // 设置作品名称
        String name = bean.getName();
        // An empty or null name clears both the toolbar title and the book name view.
        if (TextUtils.isEmpty(name)) {
            titleView.setText("");
            bookNameView.setText("");
        } else {
            titleView.setText(name);
            bookNameView.setText(name);
        }
        // 作品封面、作品标签
        String cover = bean.getCover();
        // 设置圆角
        int radius = AppTools.dip2px(this, 10);
        // Rounds only the right corners, using a radius of 10 dp converted to pixels; CenterCrop
        // runs first, so the rounding applies to the cropped image.
        RoundedCornersTransformation transformation = new RoundedCornersTransformation(radius, 0, RoundedCornersTransformation.CornerType.RIGHT);
        GlideApp.with(this).load(cover).transforms(new CenterCrop(),transformation).into(bookCoverView);
        String tag = bean.getTag();
        // The tag picks the badge: "1" free, "2" VIP, "3" purchased. An empty tag hides the badge,
        // and any other value shows it without setting text or background here.
        if (TextUtils.isEmpty(tag)) {
            bookTypeView.setVisibility(View.GONE);
        } else {
            bookTypeView.setVisibility(View.VISIBLE);
            switch (tag) {
                case "1":
                    bookTypeView.setText("免费");
                    bookTypeView.setBackgroundResource(R.drawable.icon_free);
                    break;
                case "2":
                    bookTypeView.setText(R.string.str_vip);
                    bookTypeView.setBackgroundResource(R.drawable.icon_vip);
                    break;
                case "3"://已购
                    bookTypeView.setText("已购");
                    bookTypeView.setBackgroundResource(R.drawable.icon_is_me);
                    break;
                default:
                    break;
            }
        }
        // 作者
        String author = bean.getAuthor();
        bookAuthorView.setText(author);
        // 更新时间
        String updatetime = bean.getUpdatetime();
        // A null update time is formatted as the text "null" by String.format.
        bookUpdateTimeView.setText(String.format("更新时间：%s", updatetime));

        // 伴读人头像
        String avator = bean.getAnnouncer().getUserinfo().getAvator();
        // 设置圆形图片
        RequestOptions options = new RequestOptions().circleCrop();
        Glide.with(this).load(avator).apply(options).into(headImageView);
        // 伴读人昵称
        String nick = bean.getAnnouncer().getUserinfo().getNick();
        nameView.setText(nick);
        // 更新状态（1 有更新；3 更新中）
        String readingStatus = bean.getReadingStatus();
        // For readingStatus, "1" shows the has-update icon and text. Empty, "3" and unknown values
        // show the updating icon and text. "2" sets only the icon and leaves the text as it was.
        if (TextUtils.isEmpty(readingStatus)) {
            updateIconView.setImageResource(R.drawable.icon_update);
            updateTextView.setText("更新中");
        } else if (TextUtils.equals("1", readingStatus)) {
            updateIconView.setImageResource(R.drawable.icon_have_update);
            updateTextView.setText("有更新");
        } else if (TextUtils.equals("2", readingStatus)) {
            updateIconView.setImageResource(R.drawable.icon_update);
        } else if (TextUtils.equals("3", readingStatus)) {
            updateIconView.setImageResource(R.drawable.icon_update);
            updateTextView.setText("更新中");
        } else {
            updateIconView.setImageResource(R.drawable.icon_update);
            updateTextView.setText("更新中");
        }
        // 伴读人详情
        String introduce = bean.getAnnouncer().getIntroduce();
        detailTextView.setText(introduce);
        // 作品简介
        String introduce1 = bean.getIntroduce();
        // Pushes the synopsis into the first tab's fragment, which was created in initViews before
        // any data arrived.
        bookDetailFragment.updateText(introduce1);

        // 作品章节
        List<MyWorksDetailBean.ChapterBean> chapters = bean.getChapters();
        // Hands the chapter list to the second tab's fragment as parsed, without any null check.
        chapterListFragment.updateList(chapters);
    }

    /**
     * Launch helper; the extra keys must match the reads in onCreate.
     */
    public static void start(Context context, String worksId,String userId) {
        context.startActivity(new Intent(context, MyWorksDetailActivity.class).putExtra("worksId", worksId).putExtra("userId",userId));
    }


}
