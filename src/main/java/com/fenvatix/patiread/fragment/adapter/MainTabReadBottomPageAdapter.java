/*
 * Builds the pages of a ViewPager from a list of lists. Each page inflates one layout and stacks
 * one row per ReadBriefInfoData into it. Each row fills in the author's avatar, name and level,
 * the times, the counters, a work-type mark and a split score, and loads a cover image through a
 * shared BitmapUtils. Taps open the work's detail page or the author's page, and a "more" button
 * picks its list from the page's title. mList and mTitles are read with the same page position, so
 * the two must stay aligned.
 */
package com.fenvatix.patiread.fragment.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvatix.patiread.DetailActivity;
import com.fenvatix.patiread.R;
import com.fenvatix.patiread.ReadProductionActivity;
import com.fenvatix.patiread.ReaderMainActivity;
import com.fenvatix.patiread.data.MainTabReadPageData;
import com.fenvatix.patiread.data.ReadBriefInfoData;
import com.fenvatix.patiread.view.AvatarView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.util.ArrayList;

public class MainTabReadBottomPageAdapter extends PagerAdapter {
    private Context mContext;
    /**
     * The outer index is the page, and each inner list holds the rows stacked on that page; its
     * size alone sets getCount.
     */
    private ArrayList<ArrayList<ReadBriefInfoData>> mList;
    /**
     * Read by page position in getPageTitle and in the more-button handler, so it needs at least
     * as many entries as mList has pages.
     */
    private String[] mTitles;
    private BitmapUtils bitmapUtils;
    private int mHeights[];
    private ViewPager mViewPager;

    /**
     * The list and titles are kept as passed, not copied, and one BitmapUtils is created here for
     * every cover image on every page.
     */
    public MainTabReadBottomPageAdapter(Context context, ArrayList<ArrayList<ReadBriefInfoData>> list, String[] titles, ViewPager viewPager) {
        mContext = context;
        mList = list;
        mTitles = titles;
        mHeights = new int[mTitles.length];
        mViewPager = viewPager;
        bitmapUtils = new BitmapUtils(mContext);
    }

    @Override
    public int getCount() {
        // A null list yields zero pages instead of failing.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // The returned root is also the key object that ViewPager later hands back to
        // isViewFromObject and destroyItem.
        final View root = getView(position);
        container.addView(root);
        return root;
    }

    /**
     * Builds the whole page from scratch on each call; no row views are kept or reused between
     * instantiations.
     */
    private View getView(final int position) {
        final ArrayList<ReadBriefInfoData> list = mList.get(position);
        LinearLayout llRoot = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.item_maintab_read_bottom_page, null);
        final LinearLayout contentLayout = (LinearLayout) llRoot.findViewById(R.id.content_layout);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        for (int i = 0; i < list.size(); i++) {
            // The cast requires mContext to be an Activity; any other Context type throws
            // ClassCastException here.
            final View content = ((Activity) mContext).getLayoutInflater().inflate(R.layout.fragment_maintab_read_production_item, null);
            final ReadBriefInfoData data = list.get(i);
            // Each listener captures its own final data, so a tap opens the detail page for that
            // row's id and not the last row's.
            content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DetailActivity.showPage(mContext, data.id, false);
                }
            });
            AvatarView avatarView = (AvatarView) content.findViewById(R.id.avatorview);
            avatarView.setAvatarHead(data.userInfo, 35, 25);
            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The avatar and the nick name both open the same user page for the row's
                    // author.
                    ReaderMainActivity.Companion.start(mContext, data.userInfo.id);
                }
            });
            TextView nameTextView = (TextView) content.findViewById(R.id.user_name_textview);
            nameTextView.setText(data.userInfo.nick);
            nameTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ReaderMainActivity.Companion.start(mContext, data.userInfo.id);
                }
            });
            ImageView levelImageView = (ImageView) content.findViewById(R.id.user_level_imageview);
            levelImageView.setImageResource(MainTabReadPageData.getLevelImageViewId(data.userInfo.level));
            TextView timeTextView = (TextView) content.findViewById(R.id.time_textview);
            timeTextView.setText(data.create_time);
            final ImageView coverImageView = (ImageView) content.findViewById(R.id.cover_imageview);
            // Supplying a callback takes over showing the image, so onLoadCompleted sets the
            // bitmap on the view itself; when loading fails, the view is left as it was.
            bitmapUtils.display(coverImageView, data.readtextInfo.cover_url, new BitmapLoadCallBack<View>() {
                @Override
                public void onLoadCompleted(View container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                    coverImageView.setImageBitmap(bitmap);
                }

                @Override
                public void onLoadFailed(View container, String uri, Drawable drawable) {

                }
            });
            TextView lessonNameTextView = (TextView) content.findViewById(R.id.lesson_name_textview);
            lessonNameTextView.setText(data.readtextInfo.name);
            TextView textbookNameTextView = (TextView) content.findViewById(R.id.textbook_name_textview);
            // With no textbook info the line is hidden with GONE, so it takes no space in the row.
            if (data.readtextInfo.textbookInfo == null) {
                textbookNameTextView.setVisibility(View.GONE);
            } else {
                textbookNameTextView.setVisibility(View.VISIBLE);
                textbookNameTextView.setText(data.readtextInfo.textbookInfo.grade + "  " + data.readtextInfo.textbookInfo.semester);
            }
            TextView lessonNumTextView = (TextView) content.findViewById(R.id.lesson_num_textview);
            lessonNumTextView.setText(data.readtextInfo.lesson);
            TextView listenNumTextView = (TextView) content.findViewById(R.id.listen_num_textview);
            listenNumTextView.setText(data.listen_num);
            TextView flowerNumTextView = (TextView) content.findViewById(R.id.flower_num_textview);
            flowerNumTextView.setText(data.flower_num);
            TextView commentNumTextView = (TextView) content.findViewById(R.id.comment_num_textview);
            commentNumTextView.setText(data.comment_num);
            ImageView readMarkImageView = (ImageView) content.findViewById(R.id.read_mark_imageview);
            // works_type "1" and "2" pick the two marks; any other value, null included, hides the
            // mark.
            if (TextUtils.equals(data.works_type, "1")) {
                readMarkImageView.setVisibility(View.VISIBLE);
                readMarkImageView.setImageResource(R.drawable.read_mark);
            } else if (TextUtils.equals(data.works_type, "2")) {
                readMarkImageView.setVisibility(View.VISIBLE);
                readMarkImageView.setImageResource(R.drawable.recite_mark);
            } else {
                readMarkImageView.setVisibility(View.GONE);
            }
            LinearLayout scoreLayout = (LinearLayout) content.findViewById(R.id.score_layout);
            TextView scoreIntTextView = (TextView) content.findViewById(R.id.score_int_textview);
            TextView scoreFloatTextView = (TextView) content.findViewById(R.id.score_float_textview);
            // An empty or null score hides the block with INVISIBLE, which keeps its space so the
            // rows stay aligned.
            if (!TextUtils.isEmpty(data.score)) {
                scoreLayout.setVisibility(View.VISIBLE);
                // The dot is escaped because split takes a regex. "92.5" gives ["92","5"], shown
                // as "92" and ".5分". "88" has no dot, so it falls to the else branch and shows
                // ".00分".
                String[] socres = data.score.split("\\.");
                if (socres.length > 1) {
                    scoreIntTextView.setText(socres[0]);
                    scoreFloatTextView.setText("." + socres[1] + "分");
                } else {
                    scoreIntTextView.setText(data.score);
                    scoreFloatTextView.setText(".00分");
                }
            } else {
                scoreLayout.setVisibility(View.INVISIBLE);
            }
            // Inserting at index i keeps the rows in list order, ahead of any child the layout
            // already holds.
            contentLayout.addView(content, i, lp);
        }
        TextView moreTextView = (TextView) llRoot.findViewById(R.id.more_production_textview);
        moreTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the two fixed titles open the production list, with "new" or "hot"; for any
                // other title the button does nothing.
                if (TextUtils.equals(mTitles[position], "最新朗读")) {
                    ReadProductionActivity.start(mContext, "new");
                } else if (TextUtils.equals(mTitles[position], "热门作品")) {
                    ReadProductionActivity.start(mContext, "hot");
                }
            }
        });
        return llRoot;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles[position];
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The object is the root view returned by instantiateItem, so removing it undoes the
        // addView made there.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity holds because instantiateItem returns the very view it added.
        return view == object;
    }
}
