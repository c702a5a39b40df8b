/*
 * Shows the details of one book, whose id comes from the "bookID" intent extra, and lets the user
 * subscribe to it, share it and exchange it for reading coins. onCreate inflates the layout,
 * registers for EventBus, builds the views and the two tab fragments, then posts a detail request.
 * A successful reply is parsed into bookDetailData, and updateUI fills the header, the type badge,
 * the status, the subscribe state and both fragments from it. Buying goes from the popup to
 * buyBook to showResultDialog, which posts OutsideBookBuyEvent on success; this activity receives
 * that event and reloads the detail, as it does for VipBuyEvent.
 */
package com.fenvatix.patiread;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.fenvatix.patiread.base.MyBaseFragmentActivity;
import com.fenvatix.patiread.base.set.MyappInfo;
import com.fenvatix.patiread.base.ui.TabPageIndicator;
import com.fenvatix.patiread.data.BookDetailData;
import com.fenvatix.patiread.data.ReadingChapterOutlineData;
import com.fenvatix.patiread.event.AddSubscribeEvent;
import com.fenvatix.patiread.event.ChangeUpdateEvent;
import com.fenvatix.patiread.event.OutsideBookBuyEvent;
import com.fenvatix.patiread.event.UnSubscribeEvent;
import com.fenvatix.patiread.event.VipBuyEvent;
import com.fenvatix.patiread.fragment.BookChapterListFragment;
import com.fenvatix.patiread.fragment.BookDetailFragment;
import com.fenvatix.patiread.image.GlideApp;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper;
import com.fenvatix.patiread.share.SocialShare;
import com.fenvatix.patiread.utils.AppTools;
import com.fenvatix.patiread.utils.MyLog;
import com.fenvatix.patiread.utils.ShowMsg;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.MessageFormat;
import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds on the app's base fragment activity, whose mInflater, mDialog, showLoading, hideOtherPage
 * and showNullContentPage helpers are used throughout.
 */
public class OutsideReadingDetailActivity extends MyBaseFragmentActivity{

    private static final String TAG = "ORDActivity";
    /**
     * Self reference used as the Context inside lambdas and anonymous listeners, where "this"
     * would mean the listener.
     */
    private OutsideReadingDetailActivity activity;
    private ImageView bookCoverView;
    private TextView bookTypeView;
    private TextView bookNameView;
    private TextView bookAuthorView1;
    private TextView bookUpdateTimeView;
    private RelativeLayout subscribeLayout;
    private RelativeLayout downloadLayout;
    private FrameLayout shareLayout;
    private TextView subscribeView;
    private ImageView bookReaderHeadImageView;
    private TextView bookReaderNameView;
    private ImageView updateIconView;
    private TextView bookStatusView;
    private TextView bookReaderDetailView;
    private BookDetailFragment bookDetailFragment;
    private BookChapterListFragment bookChapterListFragment;
    /**
     * Null until the first parse succeeds and replaced on every reload; updateUI, updateBookType,
     * popupBuyWindow, the share click and onChangeUpdateEvent all read it.
     */
    private BookDetailData bookDetailData;
    /**
     * onCreate overwrites this with getStringExtra, which yields null when the extra is absent.
     */
    private String bookID="";
    /**
     * Mirrors the subscribe button's state; it is set by updateSubscribeStatus and by the
     * subscribe and unsubscribe callbacks, and it decides which of the two requests the next click
     * sends.
     */
    private boolean isSubscribe=false;
    private ProgressDialog progressDialog;
    private LinearLayout outside_detail_bottom_layout;//立即购买布局
    private TextView buy_textview;//购买
    private TextView open_vip_textview;//开通vip
    /**
     * Recreated on every popupBuyWindow call; the back-key handler sets it to null, but the other
     * dismiss paths keep the old reference.
     */
    public PopupWindow popupWindow;
    /**
     * At most one result dialog is kept; showResultDialog dismisses the previous one before
     * building a new one.
     */
    private AlertDialog conversionResultDialog;//兑换结果弹框
    /**
     * When true, onResume reloads the detail once.
     */
    private boolean isNeedRefresh = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views must exist before initData, because updateUI writes into them and into the
        // fragments that initViews creates.
        activity=this;
        //获取视图
        View contentView = mInflater.inflate(R.layout.activity_outside_reading_detail, getContentGroup(),false);
        setMyContentView(contentView);
        // Registered here and unregistered in onDestroy, so events are also delivered while the
        // activity is paused.
        EventBus.getDefault().register(this);
        // Read before initData, since the detail request sends this value as "id".
        bookID=getIntent().getStringExtra("bookID");
        initViews();
        initData();
        initEvent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(isNeedRefresh){
            // Cleared before the request so that a later resume does not reload again.
            isNeedRefresh = false;
            showLoading();
            requestBookDetailData();
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void initViews() {
        // Placeholder title; updateUI replaces it with the book name once data arrives.
        setTitleStr("书籍名称");
        setLeftButton(R.layout.fh41_backbutton, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });

        progressDialog=new ProgressDialog(this);
        progressDialog.setMessage("正在加载，请稍候...");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        bookCoverView= (ImageView) findViewById(R.id.outside_detail_book_cover_view);
        bookTypeView= (TextView) findViewById(R.id.outside_detail_book_type_view);
        bookNameView= (TextView) findViewById(R.id.outside_detail_book_name_view);
        bookAuthorView1= (TextView) findViewById(R.id.outside_detail_author_name_view);
        bookUpdateTimeView= (TextView) findViewById(R.id.outside_detail_update_time_view);
        subscribeLayout= (RelativeLayout) findViewById(R.id.outside_detail_subscribe_layout);
        downloadLayout= (RelativeLayout) findViewById(R.id.outside_detail_download_layout);
        shareLayout= (FrameLayout) findViewById(R.id.outside_detail_share_layout);
        subscribeView= (TextView) findViewById(R.id.outside_detail_subscribe_view);
        bookReaderHeadImageView= (ImageView)findViewById(R.id.outside_detail_book_reader_head_image_view);
        bookReaderNameView= (TextView)findViewById(R.id.outside_detail_book_reader_name_view);
        TextPaint tp = bookReaderNameView.getPaint();
        // Fake bold is applied through the view's paint instead of a typeface.
        tp.setFakeBoldText(true);
        updateIconView= (ImageView) findViewById(R.id.outside_detail_update_icon_view);
        bookStatusView= (TextView) findViewById(R.id.outside_detail_book_status_view);
        bookReaderDetailView= (TextView) findViewById(R.id.outside_detail_book_reader_detail_view);

        //选项卡
        final TabPageIndicator outside_detail_tab_layout= (TabPageIndicator) findViewById(R.id.outside_detail_tab_layout);
        final ViewPager outside_detail_view_pager= (ViewPager) findViewById(R.id.outside_detail_view_pager);

        outside_detail_bottom_layout = (LinearLayout) findViewById(R.id.outside_detail_bottom_layout);
        buy_textview = (TextView) findViewById(R.id.buy_textview);
        open_vip_textview = (TextView) findViewById(R.id.open_vip_textview);

        // The tab titles are index-aligned with the fragments array, so position 0 is the
        // introduction and position 1 the chapter list.
        final String[] tabArray=new String[]{"作品简介","作品章节"};
        // Starts with empty text; updateUI later pushes the real introduction through updateText.
        bookDetailFragment=BookDetailFragment.newInstance("");
        // Both fragments are also kept in fields so that updateUI can hand data to them directly.
        bookChapterListFragment=new BookChapterListFragment();
        final Fragment[] fragments=new Fragment[]{bookDetailFragment,bookChapterListFragment};

        //设置适配器
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments[position];
            }

            @Override
            public int getCount() {
                return fragments.length;
            }

            @Nullable
            @Override
            public CharSequence getPageTitle(int position) {
                return tabArray[position];
            }
        };

        outside_detail_view_pager.setAdapter(adapter);
        outside_detail_tab_layout.setViewPager(outside_detail_view_pager);
        // Opens on the second tab, the chapter list.
        outside_detail_tab_layout.setCurrentItem(1);
    }

    @Override
    protected void initData() {
        // Also used as the retry action on the empty-content page, so a retry shows the loading
        // state and sends a fresh request.
        showLoading();
        requestBookDetailData();
    }

    private void initEvent(){
        //+-订阅
        subscribeLayout.setOnClickListener((v)->{
            // If checkBind returns false nothing is sent; otherwise the current isSubscribe picks
            // between unsubscribing and subscribing.
            if( MyappInfo.checkBind(activity)){
                if(isSubscribe){
                    cancelSubscribeBook();
                }else{
                    addSubscribeBook();
                }
            }
        });

        //点击下载
        downloadLayout.setOnClickListener((v)->{

        });

        //分享按钮
        shareLayout.setOnClickListener((v)->{
            // Sharing is ignored until a detail reply containing shareInfo has been loaded.
            if(bookDetailData == null || bookDetailData.shareInfo == null){
                return;
            }
            String shareTitle = bookDetailData.shareInfo.title;
            String shareContent = bookDetailData.shareInfo.content;
            String imgurl = bookDetailData.shareInfo.image_url;
            String targeturl = bookDetailData.shareInfo.click_url;
            SocialShare share = new SocialShare(activity);
            share.show(shareTitle, shareContent, imgurl, targeturl);
        });

    }

    private void requestBookDetailData(){
        MyHttpUtils httpUtils=new MyHttpUtils();
        httpUtils.addBodyParam("id",bookID);
        httpUtils.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.get_OutsideBookDetail(), new MyHttpUtils.OnNetCallBack() {
            @Override
            public void success(String result) {
                // Clears the loading or empty page before parsing, so either the detail views or
                // the empty page below is what remains visible.
                hideOtherPage();
                JsonObject rootObj = JsonObject.parse(result);
                JsonObject dataObj=rootObj.getJsonObject("data");
                bookDetailData=BookDetailData.parser(dataObj);
                // A null parse result shows the "no data" page with a retry that runs initData.
                if(bookDetailData==null){
                    OutsideReadingDetailActivity.this.showNullContentPage(new onRefreshContentListener() {
                        @Override
                        public void onRefresh() {
                            //重新请求
                            initData();
                        }
                    },"暂无数据");
                    return;
                }
                updateUI();
            }

            @Override
            public void fail(int code, String message) {
                MyLog.e(TAG, "code = " + code + ",message = " + message);
                OutsideReadingDetailActivity.this.showNullContentPage(new onRefreshContentListener() {
                    @Override
                    public void onRefresh() {
                        //重新请求
                        initData();
                    }
                },"code = "+code+", 请求失败了，请稍候重试...");
                ShowMsg.show(OutsideReadingDetailActivity.this, message);
            }
        });
    }

    private void updateUI(){
        // The reply can arrive after the user has left, and Glide refuses to load into a destroyed
        // activity, so all UI work stops here.
        if(activity.isFinishing() || activity.isDestroyed()){
            return;
        }
        //设置封面圆角
        int dirRadius= AppTools.dip2px(activity,10);
        RoundedCornersTransformation leftCornersTransformation=new RoundedCornersTransformation(dirRadius,0,RoundedCornersTransformation.CornerType.RIGHT);
        //加载图片
        GlideApp.with(activity).load(bookDetailData.cover).transforms(new CenterCrop(), leftCornersTransformation).into(bookCoverView);

        String bookName=bookDetailData.name;
        setTitleStr(bookName);
        bookNameView.setText(bookName);
        String bookAuthorName=bookDetailData.author;
        bookAuthorView1.setText(MessageFormat.format("作者：{0}",bookAuthorName));

        // The announcer block is optional; without it, the reader views keep their layout defaults
        // or the values from a previous load.
        if(bookDetailData.announcer!=null&&bookDetailData.announcer.userinfo!=null){
            String readerHeadUrl=bookDetailData.announcer.userinfo.avator;
            GlideApp.with(activity).load(readerHeadUrl).circleCrop().into(bookReaderHeadImageView);
            String readerName=bookDetailData.announcer.userinfo.nick;
            bookReaderNameView.setText(readerName);
            String readerDetail=bookDetailData.announcer.introduce;
            bookReaderDetailView.setText(readerDetail);
        }

        String updateTime=bookDetailData.updatetime;
        bookUpdateTimeView.setText(MessageFormat.format("更新时间：{0}",updateTime));

        String introduceText=bookDetailData.introduce;
        bookDetailFragment.updateText(introduceText);

        String price = bookDetailData.price;//书本原价格金额
        // An empty price gives 0; an unparseable one is logged and also leaves 0.
        double bookPriceN = 0.00;
        if(TextUtils.isEmpty(price)){
            bookPriceN = 0.00;
        } else {
            try {
                bookPriceN = Double.parseDouble(price);
            } catch (Exception e){
                e.printStackTrace();
            }
        }
        /** 直接显示原价 */
        buy_textview.setText(MessageFormat.format("{0}朗读币/年", Math.floor(bookPriceN)));

        // Must run after the price text is set: its exchangeable branch overwrites it with the raw
        // price string, for example "12.9朗读币/年".
        updateBookType();
        String status=bookDetailData.readingStatus;
        updateBookStatus(status);

        //是否订阅
        String subscribeStatus=bookDetailData.hasSubscribed;
        updateSubscribeStatus(subscribeStatus);

        List<ReadingChapterOutlineData> dataList=bookDetailData.chapters;

        // An empty or missing chapter list leaves the fragment showing whatever it held before.
        if (dataList != null && dataList.size() > 0) {
            //更新章节列表数据
            bookChapterListFragment.updateList(dataList, bookDetailData.is_exchange, bookDetailData.is_user_exchange, bookDetailData.price, "PTB");
        } else {
            /** 章节列表为空时只记录日志，不影响其他显示 */
            MyLog.d(TAG, "章节列表为空！");
        }
    }

    /**
     * Only "1" counts as subscribed; null, empty and every other value reset to the unsubscribed
     * text and icon.
     */
    private void updateSubscribeStatus(String status){
        if(TextUtils.isEmpty(status)){
            isSubscribe=false;
            subscribeView.setText(R.string.str_subscribe);
            subscribeView.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.icon_outside_detail_subscribe,0,0);
            return;
        }
        switch (status){
            case "0":
                //未订阅
                isSubscribe=false;
                subscribeView.setText(R.string.str_subscribe);
                subscribeView.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.icon_outside_detail_subscribe,0,0);
                break;
            case "1":
                //已订阅
                isSubscribe=true;
                subscribeView.setText(R.string.str_subscribe_true);
                subscribeView.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.icon_outside_detail_subscribe_true,0,0);
                break;
            default:
                //未订阅
                isSubscribe=false;
                subscribeView.setText(R.string.str_subscribe);
                subscribeView.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.icon_outside_detail_subscribe,0,0);
                break;
        }
    }

    /**
     * Only "2" shows the has-update icon; null, empty and every other value show the updating
     * state.
     */
    private void updateBookStatus(String status){
        if(TextUtils.isEmpty(status)){
            updateIconView.setImageDrawable(getResources().getDrawable(R.drawable.icon_update));
            bookStatusView.setText("更新中");
            return;
        }
        switch (status){
            case "1":
                //更新中
                updateIconView.setImageDrawable(getResources().getDrawable(R.drawable.icon_update));
                bookStatusView.setText("更新中");
                break;
            case "2":
                updateIconView.setImageDrawable(getResources().getDrawable(R.drawable.icon_have_update));
                bookStatusView.setText("有更新");
                break;
            default:
                updateIconView.setImageDrawable(getResources().getDrawable(R.drawable.icon_update));
                bookStatusView.setText("更新中");
                break;
        }
    }

    /**
     * Chooses the badge and the visibility of the bottom bar: tag "1" (free) and VIP users on tag
     * "2" hide the bar. For non-VIP users, is_exchange "1" with is_user_exchange "1" hides the
     * bar, while "2" shows it with the price. is_exchange "2" shows the bar with the buy button
     * hidden. Combinations not listed leave the badge and the bar as they were.
     */
    private void updateBookType(){
        if(TextUtils.equals(bookDetailData.tag,"1")){
            /*免费*/
            bookTypeView.setBackground(activity.getResources().getDrawable(R.drawable.icon_free));
            bookTypeView.setText("免费");
            outside_detail_bottom_layout.setVisibility(View.GONE);
        } else if(TextUtils.equals(bookDetailData.tag,"2")){
            if(MyappInfo.isVip()){
                bookTypeView.setBackground(activity.getResources().getDrawable(R.drawable.icon_vip));
                bookTypeView.setText("VIP已购");
                outside_detail_bottom_layout.setVisibility(View.GONE);
            } else {//非vip
                if (TextUtils.equals(bookDetailData.is_exchange, "1")) {
                    if (TextUtils.equals(bookDetailData.is_user_exchange, "1")) {
                        /** 已兑换 */
                        bookTypeView.setBackground(activity.getResources().getDrawable(R.drawable.icon_purchased));
                        bookTypeView.setText("已兑换");
                        outside_detail_bottom_layout.setVisibility(View.GONE);
                    } else if(TextUtils.equals(bookDetailData.is_user_exchange, "2")){
                        /** 可兑换 */
                        bookTypeView.setBackground(activity.getResources().getDrawable(R.drawable.icon_purchased));
                        bookTypeView.setText("可兑换");
                        /** 显示底下购买布局 */
                        outside_detail_bottom_layout.setVisibility(View.VISIBLE);
                        buy_textview.setText(bookDetailData.price + "朗读币/年");
                    }
                } else if(TextUtils.equals(bookDetailData.is_exchange, "2")){
                    /** vip专享 */
                    bookTypeView.setBackground(activity.getResources().getDrawable(R.drawable.icon_vip));
                    bookTypeView.setText("VIP专享");
                    /** 显示底下开通布局 */
                    outside_detail_bottom_layout.setVisibility(View.VISIBLE);
                    buy_textview.setVisibility(View.GONE);
                }
            }
        }

        /** 购买 */
        buy_textview.setOnClickListener((v) -> {
            if(MyappInfo.checkBind(activity)){
                // Anchors the popup to the activity's content root so that it can be sized to
                // cover the whole content area.
                popupBuyWindow(((activity.getWindow()).getDecorView()).findViewById(android.R.id.content));
            }
        });
        /** 开通vip */
        open_vip_textview.setOnClickListener((v) -> {
            if(MyappInfo.checkBind(activity)){
                VipBuyActivity.start(activity);
            }
        });
    }

    /**
     * 购买弹窗
     * @param parent
     */
    public void popupBuyWindow(View parent) {
        // Dismissing any popup still showing keeps the user from stacking two confirmation
        // windows.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }

        View v = mInflater.inflate(R.layout.popup_buy_book_confirm, null);
        /** 价格 */
        TextView price_textview = (TextView) v.findViewById(R.id.price_textview);
        // Shows the raw price string from the server, without the flooring that updateUI applies.
        price_textview.setText(bookDetailData.price + "朗读币兑换书籍");
        /** 确定 */
        TextView ok_textview = (TextView) v.findViewById(R.id.ok_textview);
        ok_textview.setOnClickListener((v1) -> {
            // Starts the purchase before closing the popup; buyBook reports the outcome in its own
            // dialog.
            buyBook();
            popupWindow.dismiss();
        });

        // A tap on the popup's root, the dimmed area around the confirm content, closes it without
        // buying.
        v.setOnClickListener((v1) -> {
            popupWindow.dismiss();
        });

        // The root must be focusable in touch mode, or the key listener below never receives the
        // back key.
        v.setFocusable(true);
        v.setFocusableInTouchMode(true);
        // Sized to the anchor's current width and height, so it fills the content area.
        popupWindow = new PopupWindow(v, parent.getWidth(), parent.getHeight());
        popupWindow.setFocusable(true);
        ColorDrawable drawable = new ColorDrawable(Color.parseColor("#80000000"));
        // A background drawable is set because PopupWindow relies on one to dismiss on outside
        // touches.
        popupWindow.setBackgroundDrawable(drawable);
        popupWindow.setOutsideTouchable(true);
        v.setOnKeyListener((v1, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                popupWindow.dismiss();
                // Only this path clears the field; the next popupBuyWindow call then skips the
                // dismiss check.
                popupWindow=null;
                return true;
            }
            return false;
        });


        // A vertical offset of minus the anchor's height pulls the popup up over the anchor
        // instead of below it; for an 1800px-tall anchor the offset is -1800.
        popupWindow.showAsDropDown(parent, 0, -parent.getHeight());
        popupWindow.update();
    }

    /**
     * 兑换书籍
     */
    private void buyBook(){
        // Disabled while the request is in flight to block repeat submissions; both callbacks
        // enable it again.
        buy_textview.setEnabled(false);
        mDialog.show();
        MyHttpUtils mHttpUtils=new MyHttpUtils();
        mHttpUtils.addBodyParam("itemId",bookID);//书籍id
        mHttpUtils.addBodyParam("number","1");//1年
        mHttpUtils.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.get_ExchangeItemUrl(), new MyHttpUtils.OnNetCallBack() {
            @Override
            public void success(String s) {
                if(mDialog != null && mDialog.isShowing())
                    mDialog.dismiss();
                buy_textview.setEnabled(true);
                // The status and message go straight to showResultDialog, which chooses the dialog
                // branch from the status.
                JsonObject dataObj=JsonObject.parse(s).getJsonObject("data");
                //status:1表示成功，2表示朗读币不足，-1表示失败
                String status = dataObj.getString("status");
                String message = dataObj.getString("message");
                showResultDialog(status, message);

            }

            @Override
            public void fail(int i, String s) {
                MyLog.e(TAG, "code = " + i + ",message = " + s);
                buy_textview.setEnabled(true);
                if(mDialog != null && mDialog.isShowing())
                    mDialog.dismiss();
                // An empty failure message falls back to a default, and the forced "-1" always
                // selects the failure branch.
                s = TextUtils.isEmpty(s) ? "兑换失败了，请您稍后重试~" : s;
                showResultDialog("-1", s);
            }
        });
    }

    /**
     * 兑换结果提示
     * @param status
     * @param msg
     */
    private void showResultDialog(String status, String msg){
        // Only one result dialog is kept; an older one is closed before the new one replaces it.
        if(conversionResultDialog != null && conversionResultDialog.isShowing()){
            conversionResultDialog.dismiss();
        }
        conversionResultDialog = null;
        conversionResultDialog = new AlertDialog.Builder(activity).create();
        // The dialog is shown before its window content is replaced, because AlertDialog installs
        // its own content when shown and would overwrite a layout set earlier.
        conversionResultDialog.show();
        // With cancelable off, back and outside taps do nothing unless a key listener handles
        // them.
        conversionResultDialog.setCancelable(false);
        conversionResultDialog.getWindow().setContentView(R.layout.confirm_dialog_layout);

        TextView content_textview = (TextView)conversionResultDialog.getWindow().findViewById(R.id.content_textview);
        Button ok_button = (Button)conversionResultDialog.getWindow().findViewById(R.id.ok_button);
        Button cancel_button = (Button)conversionResultDialog.getWindow().findViewById(R.id.cancel_button);

        // On success, OutsideBookBuyEvent is posted; this activity's own subscriber receives it
        // and reloads the detail so the badge and bar reflect the exchange.
        if(TextUtils.equals(status, "1")){
            /** 兑换成功 */
            content_textview.setText(TextUtils.isEmpty(msg) ? "兑换成功！" : msg);
            //发送兑换成功事件，刷新界面
            EventBus.getDefault().post(new OutsideBookBuyEvent());
            ok_button.setText("我知道了");
            ok_button.setBackgroundResource(R.drawable.blue_gradient_corners_25_bg);
            ok_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(conversionResultDialog != null && conversionResultDialog.isShowing()){
                        conversionResultDialog.dismiss();
                    }
                }
            });
            // Because the dialog is not cancelable, this listener is what lets back close it.
            conversionResultDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        conversionResultDialog.dismiss();
                        return true;
                    }
                    return false;
                }
            });
            cancel_button.setVisibility(View.GONE);
        }else if(TextUtils.equals(status, "2")){
            /** 朗读币不足 */
            content_textview.setText(TextUtils.isEmpty(msg) ? "您的朗读币不足，请您充值~" : msg);
            // The insufficient-coins branch sets no key listener, so only its two buttons close
            // it.
            ok_button.setText("去充值");
            ok_button.setBackgroundResource(R.drawable.yellow_gradient_corners_25_bg);
            ok_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(conversionResultDialog != null && conversionResultDialog.isShowing()){
                        conversionResultDialog.dismiss();
                        // The mall opens only when the dialog was still showing at the time of the
                        // click.
                        MallActivity.start(activity, 0);
                    }
                }
            });
            cancel_button.setVisibility(View.VISIBLE);
            cancel_button.setText("取    消");
            cancel_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    conversionResultDialog.dismiss();
                }
            });
        } else {
            /** 兑换失败 */
            content_textview.setText(TextUtils.isEmpty(msg) ? "兑换失败，请重新试试吧~" : msg);
            // Every status other than "1" and "2", including null, ends up in this failure branch.
            ok_button.setText("我知道了");
            ok_button.setBackgroundResource(R.drawable.blue_gradient_corners_25_bg);
            ok_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(conversionResultDialog != null && conversionResultDialog.isShowing()){
                        conversionResultDialog.dismiss();
                    }
                }
            });
            conversionResultDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        conversionResultDialog.dismiss();
                        return true;
                    }
                    return false;
                }
            });
            cancel_button.setVisibility(View.GONE);
        }
    }

    //订阅
    private void addSubscribeBook(){
        // Only status "1" flips the local state and icon; the server message is toasted for any
        // status, and malformed JSON gives a generic toast.
        MyHttpUtils mHttpUtils=new MyHttpUtils();
        mHttpUtils.addBodyParam("id",bookID);
        mHttpUtils.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.addSubscribeUrl(), new MyHttpUtils.OnNetCallBack() {
            @Override
            public void success(String result) {
                try{
                    JSONObject objResult = new JSONObject(result);
                    JSONObject objData = objResult.getJSONObject("data");
                    String status = objData.getString("status");
                    String message = objData.getString("message");
                    if("1".equals(status)){
                        // Posted so that other subscribers can react to the new subscription.
                        EventBus.getDefault().post(new AddSubscribeEvent());
                        isSubscribe=true;
                        subscribeView.setText(R.string.str_subscribe_true);
                        subscribeView.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.icon_outside_detail_subscribe_true,0,0);
                    }
                    ShowMsg.show(OutsideReadingDetailActivity.this, message);
                }catch (JSONException e){
                    e.printStackTrace();
                    ShowMsg.show(OutsideReadingDetailActivity.this, "数据异常，请稍候再试~");
                }
            }

            @Override
            public void fail(int code, String message) {
                MyLog.e(TAG, "code = " + code + ",message = " + message);
                ShowMsg.show(OutsideReadingDetailActivity.this, message);
            }
        });
    }

    //取消订阅
    private void cancelSubscribeBook(){
        // Mirrors addSubscribeBook: only status "1" resets the local state, and the other outcomes
        // only show a toast.
        MyHttpUtils mHttpUtils=new MyHttpUtils();
        mHttpUtils.addBodyParam("id",bookID);
        mHttpUtils.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.cancelSubscribeUrl(), new MyHttpUtils.OnNetCallBack() {
            @Override
            public void success(String result) {
                try{
                    JSONObject objResult = new JSONObject(result);
                    JSONObject objData = objResult.getJSONObject("data");
                    String status = objData.getString("status");
                    String message = objData.getString("message");
                    if("1".equals(status)){
                        EventBus.getDefault().post(new UnSubscribeEvent());
                        isSubscribe=false;
                        subscribeView.setText(R.string.str_subscribe);
                        subscribeView.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.icon_outside_detail_subscribe,0,0);
                    }
                    ShowMsg.show(OutsideReadingDetailActivity.this, message);
                }catch (JSONException e){
                    e.printStackTrace();
                    ShowMsg.show(OutsideReadingDetailActivity.this, "数据异常，请稍候再试~");
                }
            }

            @Override
            public void fail(int code, String message) {
                MyLog.e(TAG, "code = " + code + ",message = " + message);
                ShowMsg.show(OutsideReadingDetailActivity.this, message);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangeUpdateEvent(ChangeUpdateEvent event) {
        // Forces the updating state in both the model and the view, so a later updateUI keeps it.
        bookDetailData.readingStatus = "1";
        updateBookStatus("1");
    }

    /**
     * With no thread mode, EventBus delivers on the posting thread; when posted from
     * showResultDialog, that is the UI thread.
     */
    @Subscribe
    public void onOutsideBookBuyUpdateEvent(OutsideBookBuyEvent event){
        //更新界面
        showLoading();
        requestBookDetailData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVipBuyEvent(VipBuyEvent event){
        showLoading();
        requestBookDetailData();
    }

    /**
     * Puts the id under the same "bookID" key that onCreate reads.
     */
    public static void start(Context mContext, String item_id){
        Intent intent = new Intent(mContext, OutsideReadingDetailActivity.class);
        intent.putExtra("bookID", item_id);
        mContext.startActivity(intent);
    }
}
