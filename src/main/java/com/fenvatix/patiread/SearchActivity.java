/*
 * Runs a keyword search over four result kinds (users, lesson texts, outside readings and
 * chapters) and shows the first page of each as tappable rows in its own section. search() resets
 * the lists, containers and section headers, then search(String) posts the keyword, parses the
 * counts and arrays into the four lists and hands off to setData(), which builds the rows and
 * decides whether each section header opens a full-result screen for the keyword. Chapter rows go
 * through onChapterClick, which either opens the reader or shows a VIP or exchange dialog. An
 * exchange runs buyBook, and its outcome is shown by showResultDialog. A successful exchange posts
 * OutsideBookBuyEvent, which this activity receives while registered on EventBus (from onCreate to
 * onDestroy) and answers by rerunning the search, as it also does for VipBuyEvent.
 */
package com.fenvatix.patiread;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvatix.patiread.base.MybaseActivity;
import com.fenvatix.patiread.base.set.MyappInfo;
import com.fenvatix.patiread.data.ChaptersData;
import com.fenvatix.patiread.data.ClassTextData;
import com.fenvatix.patiread.data.ReadTextData;
import com.fenvatix.patiread.data.UserBaseData;
import com.fenvatix.patiread.event.OutsideBookBuyEvent;
import com.fenvatix.patiread.event.VipBuyEvent;
import com.fenvatix.patiread.json.JsonArray;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper;
import com.fenvatix.patiread.utils.AppTools;
import com.fenvatix.patiread.utils.BitmapUtil;
import com.fenvatix.patiread.utils.MToast;
import com.fenvatix.patiread.utils.MyLog;
import com.fenvatix.patiread.view.AvatarView;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchActivity extends MybaseActivity {
    /**
     * Row containers, one per result kind, filled by setData() and emptied at the start of every
     * search().
     */
    private LinearLayout llTexts, llUsers, ll_more_outside, ll_more_chapter;
    /**
     * Parsed results of the latest response. search() clears them before each request and the
     * success callback only appends, so they hold exactly one response's items when setData()
     * reads them.
     */
    private List<UserBaseData> users = new ArrayList<UserBaseData>();
    private List<ReadTextData> texts = new ArrayList<ReadTextData>();
    private List<ClassTextData> outsides = new ArrayList<>();
    private List<ChaptersData> chapters = new ArrayList<>();
    private LinearLayout mIvBack;
    private TextView mTvSearch;
    private EditText mEtSearch;
    private View rootView;
    private RelativeLayout rlUsers, rlTexts, rl_outside, rl_chapter;
    /**
     * Total match counts per kind as the server sent them, kept as strings. setData() compares
     * each with 4 to decide whether the section header leads to a full-result screen; a null count
     * skips that check.
     */
    private String textNum;
    private String userNum;
    private String outsideNum;
    private String chapterNum;

    /**
     * Section-header listeners that open the full-result screen for one kind, passing the keyword
     * stored by the last search(). setData() detaches or reattaches them depending on the match
     * count.
     */
    private OnClickListener textClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            SearchLessonActivity.start(SearchActivity.this, keyword);
        }
    };
    private OnClickListener userClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            SearchUserActivity.start(SearchActivity.this, keyword);
        }
    };
    private OnClickListener outsideClickListener = new OnClickListener() {


        @Override
        public void onClick(View v) {
            SearchOutsideReadActivity.start(SearchActivity.this, keyword);
        }
    };

    private OnClickListener chapterClickListener = new OnClickListener() {


        @Override
        public void onClick(View v) {
            SearchChapterReadActivity.start(SearchActivity.this, keyword);
        }
    };
    /**
     * Text of the search box captured by search(); null until the first search runs.
     */
    private String keyword;
    /**
     * Alias of this activity, used by the anonymous listeners and callbacks that need a Context or
     * Activity.
     */
    private SearchActivity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // The layout is inflated into the base activity's content group and installed with
        // setMyContentView instead of setContentView, and this must happen before initViews()
        // looks up its views.
        rootView = mInflater.inflate(R.layout.activity_search, getContentGroup(), false);
        setMyContentView(rootView);
        // Registration is undone in onDestroy; between the two calls, VipBuyEvent and
        // OutsideBookBuyEvent trigger a fresh search.
        EventBus.getDefault().register(this);
        initViews();
        initData();
    }

    @Override
    protected void initViews() {
        hideTitle();
        llTexts = (LinearLayout) findViewById(R.id.ll_more_text);
        llUsers = (LinearLayout) findViewById(R.id.ll_more_user);
        ll_more_outside = (LinearLayout) findViewById(R.id.ll_more_outside);
        ll_more_chapter = (LinearLayout) findViewById(R.id.ll_more_chapter);
        rlUsers = (RelativeLayout) findViewById(R.id.rl_user);
        rlTexts = (RelativeLayout) findViewById(R.id.rl_text);
        rl_outside = (RelativeLayout) findViewById(R.id.rl_outside);
        rl_chapter = (RelativeLayout) findViewById(R.id.rl_chapter);
        mTvSearch = (TextView) findViewById(R.id.tv_search);
        mIvBack = (LinearLayout) findViewById(R.id.ll_back);
        mEtSearch = (EditText) findViewById(R.id.et_search);
        // The back control hides the soft keyboard before finishing, so the keyboard opened for
        // the search box does not remain on screen.
        mIvBack.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                AppTools.hiddenKeyBoard(activity);
                finish();
            }
        });
        rlUsers.setOnClickListener(userClickListener);
        rlTexts.setOnClickListener(textClickListener);
        rl_outside.setOnClickListener(outsideClickListener);
        rl_chapter.setOnClickListener(chapterClickListener);
        mTvSearch.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                search();
            }
        });
        // Only the keyboard's search action starts a search; returning true consumes it, and any
        // other action returns false so the default handling still applies.
        mEtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEARCH:
                        search();
                        return true;
                    default:
                        return false;
                }
            }
        });
    }

    /**
     * Resets the screen to a blank state and starts a new request for whatever is currently typed.
     * It is called from the search button, the keyboard action and both event handlers.
     */
    private void search() {
        // Rows and lists from the previous search are dropped first; otherwise setData() would add
        // the new rows beneath the old ones.
        llTexts.removeAllViews();
        llUsers.removeAllViews();
        ll_more_outside.removeAllViews();
        ll_more_chapter.removeAllViews();
        users.clear();
        texts.clear();
        outsides.clear();
        chapters.clear();
        // setData() may have hidden these "more" indicators for a small count, so every new search
        // shows them again before the counts are rechecked.
        findViewById(R.id.tv_more_lesson).setVisibility(View.VISIBLE);
        findViewById(R.id.tv_more_user).setVisibility(View.VISIBLE);
        findViewById(R.id.tv_more_outside).setVisibility(View.VISIBLE);
        findViewById(R.id.tv_more_chapter).setVisibility(View.VISIBLE);
        // All four sections start hidden, and setData() shows only the ones that received items.
        // If nothing matches, the screen stays empty.
        rlTexts.setVisibility(View.GONE);
        rlUsers.setVisibility(View.GONE);
        rl_outside.setVisibility(View.GONE);
        rl_chapter.setVisibility(View.GONE);
        // The keyword is read again from the box on every call, so a search rerun by an event uses
        // the current text rather than the text of the earlier search.
        keyword = mEtSearch.getText().toString();
        // 搜索
        mDialog.show();
        search(keyword);
    }

    @Override
    protected void initData() {

    }

    /**
     * Posts the keyword and handles the reply. Only page 1 is requested here; further pages belong
     * to the full-result screens that the section headers open.
     */
    private void search(String key) {
        // The search button stays disabled while a request is in flight, and both success and fail
        // turn it back on. Repeated taps therefore cannot start overlapping requests from that
        // button.
        mTvSearch.setEnabled(false);
        MyHttpUtils httpUtils = new MyHttpUtils();
        httpUtils.addBodyParam("key", key);
        httpUtils.addBodyParam("pageNum", "1");
        httpUtils.send(HttpMethod.POST, RequstManagerWrapper.searchUrl(), new MyHttpUtils.OnNetCallBack() {

            @Override
            public void success(String info) {
                MyLog.i("xx", info);
                mTvSearch.setEnabled(true);
                mDialog.dismiss();
                // The reply's data object carries four count strings and four arrays. A missing
                // array is treated as empty by the null checks in the loops, so a reply with no
                // users array still fills the other lists.
                JsonObject object = JsonObject.parse(info);
                userNum = object.getJsonObject("data").getString("userNum");
                textNum = object.getJsonObject("data").getString("textNum");
                outsideNum = object.getJsonObject("data").getString("readingNum");
                chapterNum = object.getJsonObject("data").getString("chapterNum");
                JsonArray jsonArrayUser = object.getJsonObject("data").getJsonArray("users");
                for (int i = 0; jsonArrayUser != null && i < jsonArrayUser.size(); i++)
                    users.add(UserBaseData.parser((JsonObject) jsonArrayUser.get(i)));
                JsonArray jsonArrayText = object.getJsonObject("data").getJsonArray("texts");
                for (int i = 0; jsonArrayText != null && i < jsonArrayText.size(); i++)
                    texts.add(ReadTextData.parser((JsonObject) jsonArrayText.get(i)));
                JsonArray jsonArrayOutside = object.getJsonObject("data").getJsonArray("readings");
                for (int i = 0; jsonArrayOutside != null && i < jsonArrayOutside.size(); i++) {
                    outsides.add(ClassTextData.parser((JsonObject) jsonArrayOutside.get(i)));
                }
                JsonArray jsonArrayChapter = object.getJsonObject("data").getJsonArray("chapters");
                for (int i = 0; jsonArrayChapter != null && i < jsonArrayChapter.size(); i++) {
                    chapters.add(ChaptersData.parser((JsonObject) jsonArrayChapter.get(i)));
                }
                // If all four lists are empty, a "no matching content" toast is shown and
                // setData() is skipped, which leaves every section hidden from the reset in
                // search().
                if (users.size() == 0 && texts.size() == 0 && outsides.size() == 0 && chapters.size() == 0) {
                    MToast.toast(SearchActivity.this, "无匹配内容");
                    return;
                }
                setData();
            }

            @Override
            public void fail(int code, String info) {
                // On failure the button and progress dialog are restored, and the server's message
                // is shown as a toast; the lists remain empty.
                MyLog.e("xx", info);
                mTvSearch.setEnabled(true);
                mDialog.dismiss();
                MToast.toast(getApplicationContext(), info);
            }
        });
    }

    /**
     * Builds each of the four sections in the same pattern. A section is shown if it has items,
     * and the "more" indicator and header listener depend on the total count. Each item is
     * inflated into a row with its own click target, and the rows are added to the section's
     * container in list order.
     */
    private void setData() {
        if (users.size() > 0) {
            rlUsers.setVisibility(View.VISIBLE);
        }
        // A count of 4 or fewer means the page already holds every match, so the "more" label is
        // hidden and the header stops reacting. For example, userNum "3" hides it, while "12"
        // keeps the header opening SearchUserActivity. The string must parse as a decimal integer.
        if (userNum != null && Integer.valueOf(userNum) <= 4) {
            findViewById(R.id.tv_more_user).setVisibility(View.GONE);
            rlUsers.setOnClickListener(null);
        } else {
            rlUsers.setOnClickListener(userClickListener);
        }
        // Each user row shows nickname, comment count, grade and listen and flower counts. The
        // avatar view receives the whole user object with the two size arguments 55 and 40.
        for (final UserBaseData user : users) {
            final View view = mInflater.inflate(R.layout.item_search_user, null);
            ((TextView) view.findViewById(R.id.tv_name)).setText(user.nick);
            ((TextView) view.findViewById(R.id.tv_comment)).setText(user.comment_num);
            ((TextView) view.findViewById(R.id.tv_grade)).setText(user.grade);
            ((TextView) view.findViewById(R.id.listen_num_textview)).setText(user.listen_num);
            ((TextView) view.findViewById(R.id.flower_num_textview)).setText(user.flower_num);
            ((AvatarView) view.findViewById(R.id.avatorview)).setAvatarHead(user, 55, 40);
            view.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Tapping a user row opens that user's page by id, through the Kotlin
                    // companion's start method.
                    ReaderMainActivity.Companion.start(SearchActivity.this,user.id);
                }
            });
            llUsers.addView(view);
        }
        if (texts.size() > 0) {
            rlTexts.setVisibility(View.VISIBLE);
        }
        if (textNum != null && Integer.valueOf(textNum) <= 4) {
            findViewById(R.id.tv_more_lesson).setVisibility(View.GONE);
            rlTexts.setOnClickListener(null);
        } else {
            rlTexts.setOnClickListener(textClickListener);
        }
        for (final ReadTextData text : texts) {
            final View view = mInflater.inflate(R.layout.item_search_lesson, null);
            ((TextView) view.findViewById(R.id.tv_name)).setText(text.name);
            ((TextView) view.findViewById(R.id.tv_grade)).setText(
                    text.textbookInfo.grade + "  " + text.textbookInfo.semester + "  " + text.textbookInfo.version_name);
            llTexts.addView(view);
            final ImageView ivpic = (ImageView) view.findViewById(R.id.iv_pic);
            // Cover images start as a square one sixth of the screen wide, such as 180×180 on a
            // 1080-pixel screen, so rows keep a steady height while the image loads.
            final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(screenWidth / 6, screenWidth / 6);
            final RelativeLayout.LayoutParams bitmapParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            ivpic.setLayoutParams(layoutParams);
            // The loading and failed placeholders are set on the shared bitmapUtils before each
            // display call, so every row uses the same default head image.
            bitmapUtils.configDefaultLoadingImage(R.drawable.default_headimg);
            bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_headimg);
            // With no cover URL, no load is started and the row keeps the square size from above.
            if (!TextUtils.isEmpty(text.cover_url)) {
                bitmapUtils.display(ivpic, text.cover_url, new BitmapLoadCallBack<ImageView>() {

                    @Override
                    public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap,
                                                BitmapDisplayConfig config, BitmapLoadFrom from) {
                        // Once loaded, the bitmap is scaled to a width of screenWidth/6 and a
                        // height that keeps its aspect ratio, using integer division. For example,
                        // a 300×450 bitmap on a 1080-pixel screen becomes 180×(1080·450/1800) =
                        // 180×270. The view then switches to wrap_content so it takes that size.
                        Bitmap resizeBitmap = BitmapUtil.fixImage(bitmap, screenWidth / 6, screenWidth * bitmap.getHeight() / (bitmap.getWidth() * 6));
                        ivpic.setImageBitmap(resizeBitmap);
                        ivpic.setLayoutParams(bitmapParams);
                    }

                    @Override
                    public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
                        // On failure the square parameters are set again, so the placeholder fills
                        // the 1/6-screen square.
                        ivpic.setLayoutParams(layoutParams);
                    }
                });
            }
            view.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    NewModelReadActivity.start(activity, text.id);
                }
            });
        }
        if (outsides.size() > 0) {
            rl_outside.setVisibility(View.VISIBLE);
        }
        // Outside readings follow the same rule as the other sections: a total of 4 or fewer hides
        // the "more" label and detaches the header listener.
        if (outsideNum != null && Integer.valueOf(outsideNum) <= 4) {
            findViewById(R.id.tv_more_outside).setVisibility(View.GONE);
            rl_outside.setOnClickListener(null);
        } else {
            rl_outside.setOnClickListener(outsideClickListener);
        }
        for (final ClassTextData text : outsides) {
            final View view = mInflater.inflate(R.layout.item_search_outside_lesson, null);
            ((TextView) view.findViewById(R.id.tv_name)).setText(text.name);
            ((TextView) view.findViewById(R.id.tv_grade)).setText("作者：" + text.author);
            ll_more_outside.addView(view);

            TextView textFree = (TextView) view.findViewById(R.id.free_textview);
            // The "free" label appears only when is_free is exactly "1"; any other value,
            // including null, hides it.
            if (TextUtils.equals(text.is_free, "1")) {
                textFree.setVisibility(View.VISIBLE);
            } else {
                textFree.setVisibility(View.GONE);
            }
            TextView textVip = (TextView) view.findViewById(R.id.vip_textview);
            // The badge text and background come from the ClassTextData overload of setTag.
            setTag(text, textVip);
            final ImageView ivpic = (ImageView) view.findViewById(R.id.iv_pic);
            final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(screenWidth / 6, screenWidth / 6);
            final RelativeLayout.LayoutParams bitmapParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            ivpic.setLayoutParams(layoutParams);
            bitmapUtils.configDefaultLoadingImage(R.drawable.default_headimg);
            bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_headimg);
            if (!TextUtils.isEmpty(text.cover)) {
                bitmapUtils.display(ivpic, text.cover, new BitmapLoadCallBack<ImageView>() {

                    @Override
                    public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap,
                                                BitmapDisplayConfig config, BitmapLoadFrom from) {
                        Bitmap resizeBitmap = BitmapUtil.fixImage(bitmap, screenWidth / 6, screenWidth * bitmap.getHeight() / (bitmap.getWidth() * 6));
                        ivpic.setImageBitmap(resizeBitmap);
                        ivpic.setLayoutParams(bitmapParams);
                    }

                    @Override
                    public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
                        ivpic.setLayoutParams(layoutParams);
                    }
                });
            }
            view.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    OutsideReadingDetailActivity.start(activity, text.id);
                }
            });
        }

        if (chapters.size() > 0) {
            rl_chapter.setVisibility(View.VISIBLE);
        }
        // Chapter sections follow the same count rule as the other three sections.
        if (chapterNum != null && Integer.valueOf(chapterNum) <= 4) {
            findViewById(R.id.tv_more_chapter).setVisibility(View.GONE);
            rl_chapter.setOnClickListener(null);
        } else {
            rl_chapter.setOnClickListener(chapterClickListener);
        }
        // Each chapter row takes its textbook number, name, free flag and cover from the first
        // entry in chapter.chapters, so every item is expected to hold at least one chapter. The
        // row's second line shows the item's own name.
        for (final ChaptersData chapter : chapters) {
            View view = mInflater.inflate(R.layout.item_search_chapter, null);
            ((TextView) view.findViewById(R.id.tv_name)).setText(chapter.chapters.get(0).textBookNum + "   " + chapter.chapters.get(0).name);
            ((TextView) view.findViewById(R.id.tv_grade)).setText(chapter.name);
            ll_more_chapter.addView(view);
            TextView textFree = (TextView) view.findViewById(R.id.free_textview);
            if (TextUtils.equals(chapter.chapters.get(0).is_free, "1")) {
                textFree.setVisibility(View.VISIBLE);
            } else {
                textFree.setVisibility(View.GONE);
            }
            TextView textVip = (TextView) view.findViewById(R.id.vip_textview);
            setTag(chapter, textVip);
            final ImageView ivpic = (ImageView) view.findViewById(R.id.iv_pic);
            final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(screenWidth / 6, screenWidth / 6);
            final RelativeLayout.LayoutParams bitmapParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            ivpic.setLayoutParams(layoutParams);
            bitmapUtils.configDefaultLoadingImage(R.drawable.default_headimg);
            bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_headimg);
            // Same cover loading and resizing as the other rows, using the first chapter's cover
            // URL.
            if (!TextUtils.isEmpty(chapter.chapters.get(0).cover_url)) {
                bitmapUtils.display(ivpic, chapter.chapters.get(0).cover_url, new BitmapLoadCallBack<ImageView>() {
                    @Override
                    public void onLoadCompleted(ImageView imageView, String s, Bitmap bitmap, BitmapDisplayConfig bitmapDisplayConfig, BitmapLoadFrom from) {
                        Bitmap resizeBitmap = BitmapUtil.fixImage(bitmap, screenWidth / 6, screenWidth * bitmap.getHeight() / (bitmap.getWidth() * 6));
                        ivpic.setImageBitmap(resizeBitmap);
                        ivpic.setLayoutParams(bitmapParams);
                    }

                    @Override
                    public void onLoadFailed(ImageView imageView, String s, Drawable drawable) {
                        ivpic.setLayoutParams(layoutParams);
                    }
                });
            }
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Chapter taps are not sent straight to the reader; onChapterClick first
                    // checks whether the content is free or paid and the user's VIP and exchange
                    // state.
                    onChapterClick(chapter);
                }
            });
        }
    }

    /**
     * Sets the row badge from the item's tag. Tag "1" shows "free"; tag "2" shows "VIP purchased"
     * for VIP users. For other users the exchange flags decide: is_exchange "1" with
     * is_user_exchange "1" or "2" shows "exchanged" or "exchangeable", and is_exchange "2" shows
     * "VIP only". Any other combination leaves the badge as the layout defines it.
     */
    private void setTag(ChaptersData data, TextView textView) {
        if (TextUtils.equals(data.tag, "1")) {
            //免费
            textView.setBackground(activity.getResources().getDrawable(R.drawable.icon_free));
            textView.setText("免费");
        } else if (TextUtils.equals(data.tag, "2")) {
            //收费
            if (MyappInfo.isVip()) {
                //该用户为VIP
                textView.setBackground(activity.getResources().getDrawable(R.drawable.icon_vip));
                textView.setText("VIP已购");
            } else {
                if (TextUtils.equals(data.is_exchange, "1")) {
                    //可兑换
                    if (TextUtils.equals(data.is_user_exchange, "1")) {
                        //已兑换
                        textView.setBackground(activity.getResources().getDrawable(R.drawable.icon_purchased));
                        textView.setText("已兑换");
                    } else if (TextUtils.equals(data.is_user_exchange, "2")) {
                        //未兑换
                        textView.setBackground(activity.getResources().getDrawable(R.drawable.icon_purchased));

                        textView.setText("可兑换");
                    }
                } else if (TextUtils.equals(data.is_exchange, "2")) {
                    //不可兑换
                    textView.setBackground(activity.getResources().getDrawable(R.drawable.icon_vip));
                    textView.setText("VIP专享");
                }
            }
        }
    }

    /**
     * Identical decision table to the ChaptersData overload, applied to an outside-reading item's
     * tag and exchange flags.
     */
    private void setTag(ClassTextData data, TextView textView) {
        if (TextUtils.equals(data.tag, "1")) {
            //免费
            textView.setBackground(activity.getResources().getDrawable(R.drawable.icon_free));
            textView.setText("免费");
        } else if (TextUtils.equals(data.tag, "2")) {
            //收费
            if (MyappInfo.isVip()) {
                //该用户为VIP
                textView.setBackground(activity.getResources().getDrawable(R.drawable.icon_vip));
                textView.setText("VIP已购");
            } else {
                if (TextUtils.equals(data.is_exchange, "1")) {
                    //可兑换
                    if (TextUtils.equals(data.is_user_exchange, "1")) {
                        //已兑换
                        textView.setBackground(activity.getResources().getDrawable(R.drawable.icon_purchased));
                        textView.setText("已兑换");
                    } else if (TextUtils.equals(data.is_user_exchange, "2")) {
                        //未兑换
                        textView.setBackground(activity.getResources().getDrawable(R.drawable.icon_purchased));

                        textView.setText("可兑换");
                    }
                } else if (TextUtils.equals(data.is_exchange, "2")) {
                    //不可兑换
                    textView.setBackground(activity.getResources().getDrawable(R.drawable.icon_vip));
                    textView.setText("VIP专享");
                }
            }
        }
    }

    /**
     * Decides what a chapter tap does, checking in order. The first chapter's is_free "1" opens
     * the reader, even when the tag marks the item as paid. Tag "1" also opens it, and so does tag
     * "2" for a VIP user. For a non-VIP user, the reader opens if the item is already exchanged,
     * an exchangeable item shows dialog type 1, and a non-exchangeable one shows type 2. Any other
     * flag combination does nothing.
     */
    private void onChapterClick(ChaptersData data) {
        // Every reader launch passes the first chapter's id together with the item's price, the
        // fixed unit string "PTB" and both exchange flags.
        if (TextUtils.equals(data.chapters.get(0).is_free, "1")) {
            //免费
            //免费
            NewModelReadActivity.start(activity, data.chapters.get(0).id, data.price, "PTB", data.is_exchange, data.is_user_exchange);
        } else if (TextUtils.equals(data.tag, "1")) {
            //免费
            NewModelReadActivity.start(activity, data.chapters.get(0).id, data.price, "PTB", data.is_exchange, data.is_user_exchange);
        } else if (TextUtils.equals(data.tag, "2")) {
            //收费
            if (MyappInfo.isVip()) {
                //该用户为VIP
                NewModelReadActivity.start(activity, data.chapters.get(0).id, data.price, "PTB", data.is_exchange, data.is_user_exchange);
            } else {
                // Only non-VIP users reach this point, and only for tag "2" items whose first
                // chapter is not free.
                if (TextUtils.equals(data.is_exchange, "1")) {
                    //可兑换
                    if (TextUtils.equals(data.is_user_exchange, "1")) {
                        //已兑换
                        NewModelReadActivity.start(activity, data.chapters.get(0).id, data.price, "PTB", data.is_exchange, data.is_user_exchange);
                    } else if (TextUtils.equals(data.is_user_exchange, "2")) {
                        //未兑换，可兑换
                        showAlertDialog(1, data);
                    }
                } else if (TextUtils.equals(data.is_exchange, "2")) {
                    //不可兑换
                    showAlertDialog(2, data);
                }
            }
        }
    }

    //显示弹框  type=1代表有朗读币兑换按钮，type=2代表只有开通vip按钮
    public void showAlertDialog(int type, ChaptersData data) {
        // Nothing is shown unless MyappInfo.checkBind accepts the current user.
        if (MyappInfo.checkBind(activity)) {
            final AlertDialog dialog = new AlertDialog.Builder(activity).create();
            // The dialog is shown before its window content is replaced, so the custom layout set
            // below is what appears.
            dialog.show();

            if (dialog.getWindow() == null) {
                return;
            }
            dialog.getWindow().setContentView(R.layout.new_common_dialog_layout);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
            // The dialog is set to 70% of the display width, computed in integers: 1080 × 7 / 10 =
            // 756 pixels.
            int width = dialog.getWindow().getWindowManager().getDefaultDisplay().getWidth() * 7 / 10;
            layoutParams.width = width;
            dialog.getWindow().setAttributes(layoutParams);
            TextView content = (TextView) dialog.getWindow().findViewById(R.id.content_textview);
            TextView content2 = (TextView) dialog.getWindow().findViewById(R.id.content_textview2);
            Button buttonOk = (Button) dialog.getWindow().findViewById(R.id.ok_button);
            Button buttonCancel = (Button) dialog.getWindow().findViewById(R.id.cancel_button);
            buttonCancel.setVisibility(View.GONE);
            // The cancel button starts hidden. Type 1 reuses it as the exchange button labelled
            // with the price, while type 2 leaves only the VIP button and the close button.
            if (type == 1) {
                content.setText("加入会员，畅游书的海洋全免费！更多会员权益等你来！该书籍也可花费" + data.price + "朗读币单独兑换。");
                content2.setVisibility(View.GONE);
                buttonOk.setText("立即开通VIP");
                buttonOk.setOnClickListener(view -> {
                    VipBuyActivity.start(activity);
                    dialog.dismiss();
                });
                buttonCancel.setVisibility(View.VISIBLE);
                buttonCancel.setText(data.price + "朗读币兑换");
                buttonCancel.setOnClickListener(view -> {
                    // The exchange request uses the ChaptersData item's own id, not the id of its
                    // first chapter. The dialog closes right away, and the result appears later in
                    // its own dialog.
                    buyBook(data.id);
                    dialog.dismiss();
                });
            } else if (type == 2) {
                content.setText("此章节为VIP专享，请开通VIP~更多会员权益邀你来体验！");
                content2.setVisibility(View.GONE);
                buttonOk.setText("立即开通VIP");
                buttonOk.setOnClickListener(view -> {
                    VipBuyActivity.start(activity);
                    dialog.dismiss();
                });
            }
            Button buttonClose = (Button) dialog.getWindow().findViewById(R.id.close_button);
            buttonClose.setOnClickListener(view -> dialog.dismiss());
        }
    }

    /**
     * Sends a request to exchange one unit of the item, with the progress dialog made
     * non-cancelable until the reply comes back. Both outcomes end in showResultDialog.
     */
    private void buyBook(String bookId) {
        mDialog.show();
        mDialog.setCancelable(false);
        MyHttpUtils httpUtils = new MyHttpUtils();
        httpUtils.addBodyParam("itemId", bookId);
        httpUtils.addBodyParam("number", "1");
        httpUtils.send(HttpMethod.POST, RequstManagerWrapper.get_ExchangeItemUrl(),
                new MyHttpUtils.OnNetCallBack() {

                    @Override
                    public void success(String info) {
                        if (mDialog != null && mDialog.isShowing()) {
                            mDialog.dismiss();
                        }
                        JsonObject jsonObject = JsonObject.parse(info);
                        // The reply's data.status and data.message are passed on unchanged, and
                        // showResultDialog uses its own default text when the message is empty.
                        String status = jsonObject.getJsonObject("data").getString("status");
                        String message = jsonObject.getJsonObject("data").getString("message");
                        showResultDialog(status, message);
                    }

                    @Override
                    public void fail(int code, String info) {
                        MyLog.e("com.fenvatix.patiread.base.MybaseActivity", "code = " + code + ",message = " + info);
                        if (mDialog != null && mDialog.isShowing()) {
                            mDialog.dismiss();
                        }
                        // A network or server failure is given status "-1", which sends it to the
                        // generic failure branch. The server's text is used when present, and a
                        // default retry message otherwise.
                        showResultDialog("-1", TextUtils.isEmpty(info) ? "兑换失败了，请您稍后重试~" : info);
                    }
                });
    }

    private AlertDialog conversionResultDialog;

    /**
     * Shows one result dialog at a time for an exchange status. "1" means success, "2" means not
     * enough coins, and any other value means failure. The dialog is kept in a field so a new
     * result can close an earlier one and the listeners can dismiss it.
     */
    private void showResultDialog(String status, String message) {
        // An older result dialog still on screen is closed first, so dialogs from repeated
        // exchanges do not stack.
        if (conversionResultDialog != null && conversionResultDialog.isShowing()) {
            conversionResultDialog.dismiss();
        }
        conversionResultDialog = null;
        conversionResultDialog = new AlertDialog.Builder(activity).create();
        conversionResultDialog.show();
        // The dialog cannot be cancelled by the system, so a tap outside it does nothing. The
        // success and failure branches add their own back-key handling; the "2" branch adds none,
        // leaving its two buttons as the only way to close it.
        conversionResultDialog.setCancelable(false);
        conversionResultDialog.getWindow().setContentView(R.layout.confirm_dialog_layout);
        TextView contentTextView = (TextView) conversionResultDialog.getWindow().findViewById(R.id.content_textview);
        Button buttonOk = (Button) conversionResultDialog.getWindow().findViewById(R.id.ok_button);
        Button buttonCancel = (Button) conversionResultDialog.getWindow().findViewById(R.id.cancel_button);
        // On success, OutsideBookBuyEvent is posted. This activity subscribes to it and reruns
        // search(), so the badges are redrawn with the new exchange state.
        if (TextUtils.equals(status, "1")) {
            //兑换成功
            //1 成功  2 朗读币不足  其他 失败
            contentTextView.setText(TextUtils.isEmpty(message) ? "兑换成功！" : message);
            //更新列表
            EventBus.getDefault().post(new OutsideBookBuyEvent());

            buttonOk.setText("我知道了");
            buttonOk.setBackgroundResource(R.drawable.blue_gradient_corners_25_bg);
            buttonOk.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (conversionResultDialog != null && conversionResultDialog.isShowing()) {
                        conversionResultDialog.dismiss();
                    }
                }
            });

            // The back key is consumed here and closes the dialog, which replaces the cancel
            // behaviour switched off above.
            conversionResultDialog.setOnKeyListener(new OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        conversionResultDialog.dismiss();
                        return true;
                    }
                    return false;
                }
            });
            buttonCancel.setVisibility(View.GONE);
        } else if (TextUtils.equals(status, "2")) {
            //朗读币不足
            contentTextView.setText(TextUtils.isEmpty(message) ? "您的朗读币不足，请您充值~" : message);
            buttonOk.setText("去充值");
            buttonOk.setBackgroundResource(R.drawable.yellow_gradient_corners_25_bg);
            // "Top up" closes the dialog and opens the mall screen with argument 0, but only while
            // the dialog is still showing, so one tap opens the mall once.
            buttonOk.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (conversionResultDialog != null && conversionResultDialog.isShowing()) {
                        conversionResultDialog.dismiss();
                        MallActivity.start(activity,0);
                    }
                }
            });
            //两个按钮都要显示
            buttonCancel.setVisibility(View.VISIBLE);
            buttonCancel.setText("取    消");
            buttonCancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    conversionResultDialog.dismiss();
                }
            });
        } else {
            //兑换失败
            contentTextView.setText(TextUtils.isEmpty(message) ? "兑换失败，请重新试试吧~" : message);
            buttonOk.setText("我知道了");
            buttonOk.setBackgroundResource(R.drawable.blue_gradient_corners_25_bg);
            buttonOk.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (conversionResultDialog != null && conversionResultDialog.isShowing()) {
                        conversionResultDialog.dismiss();
                    }
                }
            });

            conversionResultDialog.setOnKeyListener(new OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        conversionResultDialog.dismiss();
                        return true;
                    }
                    return false;
                }
            });
            buttonCancel.setVisibility(View.GONE);
        }
    }

    /**
     * After a VIP purchase, the search is rerun on the main thread so the VIP badges and tap
     * routing use the new state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVipBuyEvent(VipBuyEvent event) {
        search();
    }

    /**
     * With no thread mode given, EventBus delivers this on the thread that posts the event. The
     * handler reruns the whole search to refresh exchange badges.
     */
    @Subscribe
    public void onOutsideBookBuyUpdateEvent(OutsideBookBuyEvent event) {
        search();
    }

    /**
     * Starts this screen with no extras; the search box starts empty and nothing is requested
     * until the user searches.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, SearchActivity.class);
        context.startActivity(intent);
    }

    /**
     * Unregistering before super.onDestroy() means no later event can call search() on this
     * destroyed activity. The keyboard is hidden as the screen goes away.
     */
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        AppTools.hiddenKeyBoard(this);
        super.onDestroy();
    }
}
