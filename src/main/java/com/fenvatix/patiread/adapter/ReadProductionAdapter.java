/*
 * RecyclerView adapter for a feed of reading works built from ReadBriefInfoData. It shows the
 * author, level, time, cover, lesson and textbook, counters, a read or recite mark, and a split
 * score. The list is empty until setList is called. setList replaces the list and redraws
 * everything. onCreateViewHolder inflates item_read_production, and its ViewHolder looks up all
 * child views once. onBindViewHolder then fills them and wires taps. Taps on the avatar or name
 * open the author's page, and a tap on the row opens the work's detail page.
 */
package com.fenvatix.patiread.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvatix.patiread.DetailActivity;
import com.fenvatix.patiread.R;
import com.fenvatix.patiread.ReaderMainActivity;
import com.fenvatix.patiread.data.MainTabReadPageData;
import com.fenvatix.patiread.data.ReadBriefInfoData;
import com.fenvatix.patiread.utils.AppTools;
import com.fenvatix.patiread.utils.BitmapUtil;
import com.fenvatix.patiread.view.AvatarView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.util.List;

public class ReadProductionAdapter extends RecyclerView.Adapter<ReadProductionAdapter.ViewHolder> {

    /**
     * Stays null until setList is called; getItemCount treats that the same as an empty list.
     */
    private List<ReadBriefInfoData> list;
    private Context mContext;
    /**
     * One xUtils BitmapUtils instance per adapter loads the cover images, and default_headimg is
     * shown while a load is pending.
     */
    private BitmapUtils bitmapUtils;

    public ReadProductionAdapter(Context mContext) {
        this.mContext = mContext;
        bitmapUtils = new BitmapUtils(mContext);
        bitmapUtils.configDefaultLoadingImage(R.drawable.default_headimg);
        bitmapUtils.configDefaultLoadingImage(R.drawable.default_headimg);
    }

    /**
     * Keeps the caller's list reference rather than a copy and redraws every row.
     */
    public void setList(List<ReadBriefInfoData> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ReadProductionAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing parent with false gives the item layout params from the RecyclerView without
        // attaching it, since the RecyclerView adds the view itself.
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_read_production, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ReadProductionAdapter.ViewHolder holder, int position) {
        final ReadBriefInfoData data = list.get(position);

        holder.avatarView.setAvatarHead(data.userInfo, 35, 25);
        // Both the avatar and the nickname open the author's ReaderMainActivity page. These inner
        // taps take precedence over the row-wide listener set at the end.
        holder.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReaderMainActivity.Companion.start(mContext, data.userInfo.id);
            }
        });
        holder.user_name_textview.setText(data.userInfo.nick);
        holder.user_name_textview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReaderMainActivity.Companion.start(mContext, data.userInfo.id);
            }
        });
        // MainTabReadPageData maps the level value to a drawable resource id.
        holder.user_level_imageview.setImageResource(MainTabReadPageData.getLevelImageViewId(data.userInfo.level));
        holder.time_textview.setText(data.create_time);
        // An empty or null cover_url skips loading. The else branch clears the image so a recycled
        // holder does not keep the previous item's cover.
        if (!TextUtils.isEmpty(data.readtextInfo.cover_url)) {
            bitmapUtils.display(holder.cover_imageview, data.readtextInfo.cover_url, new BitmapLoadCallBack<View>() {

                @Override
                public void onLoadCompleted(View arg0, String arg1, Bitmap bitmap, BitmapDisplayConfig arg3, BitmapLoadFrom arg4) {
                    // The loaded bitmap is scaled to 108 by 81 dip, converted to pixels with
                    // AppTools.dip2px, before it is shown. A failed load leaves the view
                    // unchanged.
                    Bitmap bc = BitmapUtil.zoom(bitmap, AppTools.dip2px(mContext, 108), AppTools.dip2px(mContext, 81));
                    holder.cover_imageview.setImageBitmap(bc);
                }

                @Override
                public void onLoadFailed(View arg0, String arg1, Drawable arg2) {
                }

            });
        } else {
            holder.cover_imageview.setImageDrawable(null);
        }
        holder.lesson_name_textview.setText(data.readtextInfo.name);
        // A missing textbook hides the line. Otherwise grade and semester are joined with two
        // spaces.
        if (data.readtextInfo.textbookInfo == null) {
            holder.textbook_name_textview.setVisibility(View.GONE);
        } else {
            holder.textbook_name_textview.setVisibility(View.VISIBLE);
            holder.textbook_name_textview.setText(data.readtextInfo.textbookInfo.grade + "  " + data.readtextInfo.textbookInfo.semester);
        }
        holder.lesson_num_textview.setText(data.readtextInfo.lesson);
        holder.listen_num_textview.setText(data.listen_num);
        holder.flower_num_textview.setText(data.flower_num);
        holder.comment_num_textview.setText(data.comment_num);
        // works_type "1" shows the read mark and "2" shows the recite mark. Any other value,
        // including null, hides the mark.
        if (TextUtils.equals(data.works_type, "1")) {
            holder.read_mark_imageview.setVisibility(View.VISIBLE);
            holder.read_mark_imageview.setImageResource(R.drawable.read_mark);
        } else if (TextUtils.equals(data.works_type, "2")) {
            holder.read_mark_imageview.setVisibility(View.VISIBLE);
            holder.read_mark_imageview.setImageResource(R.drawable.recite_mark);
        } else {
            holder.read_mark_imageview.setVisibility(View.GONE);
        }
        // An empty or null score hides the score block with INVISIBLE, so the row keeps its layout
        // size.
        if (!TextUtils.isEmpty(data.score)) {
            holder.score_layout.setVisibility(View.VISIBLE);
            // split takes a regex, so the dot is escaped. "92.50" shows "92" and ".50分", while
            // "88" has one part and shows "88" and ".00分".
            String[] score = data.score.split("\\.");
            if (score.length > 1) {
                holder.score_int_textview.setText(score[0]);
                holder.score_float_textview.setText("." + score[1] + "分");
            } else {
                holder.score_int_textview.setText(data.score);
                holder.score_float_textview.setText(".00分");
            }
        } else {
            holder.score_layout.setVisibility(View.INVISIBLE);
        }

        // Opens the detail page for this work's id, passing false.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DetailActivity.showPage(mContext, data.id, false);
            }
        });


    }

    @Override
    public int getItemCount() {
        // Returns 0 for a null or empty list, so the RecyclerView asks for no rows before setList
        // is called.
        if (list != null && list.size() > 0) {
            return list.size();
        } else {
            return 0;
        }
    }

    /**
     * Resolves every child view once, when the holder is created, so onBindViewHolder only assigns
     * values.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        AvatarView avatarView;
        TextView user_name_textview, time_textview, lesson_name_textview,
                textbook_name_textview, lesson_num_textview, listen_num_textview, flower_num_textview, comment_num_textview,
                score_int_textview, score_float_textview;
        ImageView user_level_imageview, cover_imageview, read_mark_imageview;
        LinearLayout score_layout;


        ViewHolder(View itemView) {
            super(itemView);
            avatarView = (AvatarView) itemView.findViewById(R.id.avatorview);
            user_name_textview = (TextView) itemView.findViewById(R.id.user_name_textview);
            user_level_imageview = itemView.findViewById(R.id.user_level_imageview);
            time_textview = itemView.findViewById(R.id.time_textview);

            cover_imageview = itemView.findViewById(R.id.cover_imageview);
            lesson_name_textview = itemView.findViewById(R.id.lesson_name_textview);
            textbook_name_textview = itemView.findViewById(R.id.textbook_name_textview);
            lesson_num_textview = itemView.findViewById(R.id.lesson_num_textview);

            listen_num_textview = itemView.findViewById(R.id.listen_num_textview);
            flower_num_textview = itemView.findViewById(R.id.flower_num_textview);
            comment_num_textview = itemView.findViewById(R.id.comment_num_textview);

            read_mark_imageview = itemView.findViewById(R.id.read_mark_imageview);

            score_layout = itemView.findViewById(R.id.score_layout);
            score_int_textview = itemView.findViewById(R.id.score_int_textview);
            score_float_textview = itemView.findViewById(R.id.score_float_textview);

        }
    }
}
