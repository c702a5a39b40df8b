/*
 * Fills one list row per reading work: the reader's avatar, name and level icon, the time, a cover
 * image, the text's name and textbook details, the listen, flower and comment counts, a read or
 * recite mark, and a score split into whole and fraction parts. getView reuses the recycled row
 * when one is given, otherwise inflates one, and takes the entry from the inherited list at that
 * position. Tapping the avatar or the name opens the reader's main page for that user's id. The
 * cover is fetched through the inherited bitmap loader and scaled in its callback. The textbook
 * line, the mark and the score block are each set in every branch, so a reused row does not keep
 * the previous entry's state.
 */
package com.fenvatix.patiread.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvatix.patiread.R;
import com.fenvatix.patiread.ReaderMainActivity;
import com.fenvatix.patiread.base.MyBaseAdapter;
import com.fenvatix.patiread.base.ViewHolder;
import com.fenvatix.patiread.data.MainTabReadPageData;
import com.fenvatix.patiread.data.ReadBriefInfoData;
import com.fenvatix.patiread.utils.AppTools;
import com.fenvatix.patiread.utils.BitmapUtil;
import com.fenvatix.patiread.view.AvatarView;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.util.List;

public class MyReadProductionAdapter extends MyBaseAdapter<ReadBriefInfoData> {
    public static final String TAG = "com.fenvatix.patiread.adapter.MyReadProductionAdapter";

    public MyReadProductionAdapter(Context context, List<ReadBriefInfoData> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;

        if (convertView != null) {
            view = convertView;
        } else {
            view = inflater.inflate(R.layout.item_my_read_production, null);
        }
        // The entry is read first so that the click listeners below can capture it as final. Its
        // userInfo and readtextInfo are dereferenced without checks, so both must be present.
        final ReadBriefInfoData data = list.get(position);

        // 头像
        AvatarView avatorview = (AvatarView) ViewHolder.get(view,
                R.id.avatorview);
        avatorview.setAvatarHead(data.userInfo, 35, 25);
        // Each bind installs a fresh listener that captures this row's data, so on a reused row a
        // tap opens the user of the entry currently shown.
        avatorview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReaderMainActivity.Companion.start(context, data.userInfo.id);
            }
        });
        TextView user_name_textview = (TextView) ViewHolder.get(view,
                R.id.user_name_textview);
        user_name_textview.setText(data.userInfo.nick);
        user_name_textview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReaderMainActivity.Companion.start(context, data.userInfo.id);
            }
        });
        // 朗读者级别图标
        ImageView user_level_imageview = (ImageView) ViewHolder.get(view,
                R.id.user_level_imageview);
        // The level value is turned into a drawable resource id by the main tab page helper.
        user_level_imageview.setImageResource(MainTabReadPageData
                .getLevelImageViewId(data.userInfo.level));

        // 朗读时间
        TextView time_textview = (TextView) ViewHolder.get(view,
                R.id.time_textview);
        time_textview.setText(data.create_time);

        // 封面
        final ImageView cover_imageview = (ImageView) ViewHolder.get(view,
                R.id.cover_imageview);
        // Only a non-empty cover url starts a load. Otherwise the default image is set at once,
        // replacing any cover left from an earlier entry.
        if (!TextUtils.isEmpty(data.readtextInfo.cover_url)) {
            bitmapUtils.display(cover_imageview, data.readtextInfo.cover_url,
                    new BitmapLoadCallBack<View>() {

                        @Override
                        public void onLoadCompleted(View paramT,
                                                    String paramString, Bitmap paramBitmap,
                                                    BitmapDisplayConfig paramBitmapDisplayConfig,
                                                    BitmapLoadFrom paramBitmapLoadFrom) {
                            // The loaded bitmap is scaled to the pixel sizes dip2px returns for
                            // 108 and 81 before it replaces the image.
                            Bitmap bitmap = BitmapUtil.zoom(paramBitmap, AppTools
                                    .dip2px(context, 108.0f), AppTools
                                    .dip2px(context, 81.0f));

                            cover_imageview.setImageBitmap(bitmap);
                        }

                        @Override
                        public void onLoadFailed(View paramT,
                                                 String paramString, Drawable paramDrawable) {
                            // A failed load falls back to the same default drawable used when no
                            // url is given.
                            cover_imageview
                                    .setImageResource(R.drawable.default_headimg);
                        }

                    });
        } else {
            cover_imageview.setImageResource(R.drawable.default_headimg);
        }

        TextView lesson_name_textview = (TextView) ViewHolder.get(view,
                R.id.lesson_name_textview);
        // 课文名字
        lesson_name_textview.setText(data.readtextInfo.name);

        // 课文教材信息
        TextView textbook_name_textview = (TextView) ViewHolder.get(view,
                R.id.textbook_name_textview);
        // Without textbook info, the line is removed from the layout. With it, grade and semester
        // are joined by two spaces; for example, "Grade 3" and "Term 1" give "Grade 3  Term 1".
        if (data.readtextInfo.textbookInfo == null) {// 没有教材信息
            textbook_name_textview
                    .setVisibility(View.GONE);
        } else {
            textbook_name_textview
                    .setVisibility(View.VISIBLE);
            textbook_name_textview
                    .setText(data.readtextInfo.textbookInfo.grade + "  "
                            + data.readtextInfo.textbookInfo.semester);
        }

        // 课文课时
        TextView lesson_num_textview = (TextView) ViewHolder.get(view,
                R.id.lesson_num_textview);
        lesson_num_textview.setText(data.readtextInfo.lesson);

        // 朗读视听数量
        TextView listen_num_textview = (TextView) ViewHolder.get(view,
                R.id.listen_num_textview);
        listen_num_textview.setText(data.listen_num);

        // 朗读点赞数量
        TextView flower_num_textview = (TextView) ViewHolder.get(view,
                R.id.flower_num_textview);
        flower_num_textview.setText(data.flower_num);

        // 朗读评论数量
        TextView comment_num_textview = (TextView) ViewHolder.get(view,
                R.id.comment_num_textview);
        comment_num_textview.setText(data.comment_num);

        // 朗读/背诵的标记：
        ImageView read_mark_imageview = (ImageView) ViewHolder.get(view,
                R.id.read_mark_imageview);
        // works_type "1" shows the read mark and "2" the recite mark. Any other value, including
        // null, hides the icon.
        if(TextUtils.equals(data.works_type, "1")) {
            read_mark_imageview.setVisibility(View.VISIBLE);
            read_mark_imageview.setImageResource(R.drawable.read_mark);
        }else if(TextUtils.equals(data.works_type, "2")) {
            read_mark_imageview.setVisibility(View.VISIBLE);
            read_mark_imageview.setImageResource(R.drawable.recite_mark);
        }else{
            read_mark_imageview.setVisibility(View.GONE);
        }

        LinearLayout score_layout = (LinearLayout) ViewHolder.get(view,
                R.id.score_layout);
        TextView score_int_textview = (TextView) ViewHolder.get(view,
                R.id.score_int_textview);
        TextView score_float_textview = (TextView) ViewHolder.get(view,
                R.id.score_float_textview);
        // A score such as "92.5" is split on the literal dot into "92" and ".5分". A score without
        // a fraction, such as "92" or "92.", shows "92" and ".00分". An empty score hides the block
        // with INVISIBLE, which keeps its space in the row.
        if (!TextUtils.isEmpty(data.score)) {
            score_layout.setVisibility(View.VISIBLE);
            String[] split = data.score.split("\\.");
            if (split.length > 1) {
                score_int_textview.setText(split[0]);
                score_float_textview.setText("." + split[1] + "分");
            } else {
                score_int_textview.setText(data.score);
                score_float_textview.setText(".00分");
            }
        } else {
            score_layout.setVisibility(View.INVISIBLE);
        }

        return view;
    }
}
