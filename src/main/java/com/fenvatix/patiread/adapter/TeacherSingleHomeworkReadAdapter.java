/*
 * Fills a RecyclerView with read or recite submissions for one homework. Each row shows the
 * submitting user, the text's cover, lesson and textbook details, counters, a type badge and an
 * optional score. setList swaps the backing list and redraws every row, and getItemCount treats a
 * null list as empty, so the adapter can be attached before data arrives. Tapping the avatar or
 * nickname opens that user's reader page, while tapping elsewhere on the row opens the homework
 * detail for the item's id. Cover images load asynchronously through one xUtils BitmapUtils
 * instance that all rows share.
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

import com.fenvatix.patiread.HomeworkDetailActivity;
import com.fenvatix.patiread.R;
import com.fenvatix.patiread.ReaderMainActivity;
import com.fenvatix.patiread.data.MainTabReadPageData;
import com.fenvatix.patiread.data.ReadBriefInfoData;
import com.fenvatix.patiread.view.AvatarView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.util.List;

public class TeacherSingleHomeworkReadAdapter extends RecyclerView.Adapter<TeacherSingleHomeworkReadAdapter.ViewHolder> {
    private Context mContext;
    private List<ReadBriefInfoData> list;
    /**
     * Created once in the constructor and reused by every bind, so display() is never called on a
     * null loader.
     */
    private BitmapUtils bitmapUtils;

    public TeacherSingleHomeworkReadAdapter(Context mContext) {
        this.mContext = mContext;
        bitmapUtils=new BitmapUtils(mContext);
    }

    /**
     * Stores the given list reference as is, with no copy made here, then redraws all rows;
     * passing null shows an empty list.
     */
    public void setList(List<ReadBriefInfoData> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_teacher_single_homeread_read, parent,
                false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Declared final so the click listeners below capture this row's item rather than looking
        // up the position again later.
        final ReadBriefInfoData data = list.get(position);
        holder.avatarView.setAvatarHead(data.userInfo,70/2,50/2);
        holder.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReaderMainActivity.Companion.start(mContext,data.userInfo.id);
            }
        });

        holder.user_name_textview.setText(data.userInfo.nick);
        holder.user_name_textview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReaderMainActivity.Companion.start(mContext,data.userInfo.id);
            }
        });
        holder.user_level_imageview.setImageResource(MainTabReadPageData.getLevelImageViewId(data.userInfo.level));
        holder.time_textview.setText(data.create_time);
        // Loads the cover URL asynchronously; on completion the callback puts the decoded bitmap
        // on the cover view, and on failure the callback does nothing.
        bitmapUtils.display(holder.cover_imageview,data.readtextInfo.cover_url, new BitmapLoadCallBack<View>() {
            @Override
            public void onLoadCompleted(View container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                holder.cover_imageview.setImageBitmap(bitmap);
            }

            @Override
            public void onLoadFailed(View container, String uri, Drawable drawable) {

            }
        });

        holder.lesson_name_textview.setText(data.readtextInfo.name);
        // The textbook line is hidden when no textbook is attached; otherwise it shows the grade,
        // two spaces, then the semester.
        if (data.readtextInfo.textbookInfo == null) {
            holder.textbook_name_textview.setVisibility(View.GONE);
        } else {
            holder.textbook_name_textview.setVisibility(View.VISIBLE);
            holder.textbook_name_textview.setText(data.readtextInfo.textbookInfo.grade +
                    "  " + data.readtextInfo.textbookInfo.semester);
        }
        holder.lesson_num_textview.setText(data.readtextInfo.lesson);
        holder.listen_num_textview.setText(data.listen_num);
        holder.flower_num_textview.setText(data.flower_num);
        holder.comment_num_textview.setText(data.comment_num);
        // works_type is compared as a string: "1" shows the read badge, "2" shows the recite
        // badge, and any other value, null included, hides it. Visibility is set in every branch
        // because a recycled holder keeps the state of the row it showed before.
        if (TextUtils.equals(data.works_type, "1")) {
            holder.read_mark_imageview.setVisibility(View.VISIBLE);
            holder.read_mark_imageview.setImageResource(R.drawable.read_mark);
        } else if (TextUtils.equals(data.works_type, "2")) {
            holder.read_mark_imageview.setVisibility(View.VISIBLE);
            holder.read_mark_imageview.setImageResource(R.drawable.recite_mark);
        } else {
            holder.read_mark_imageview.setVisibility(View.GONE);
        }
        // Splits the score on a literal dot to show the whole and fractional parts in separate
        // views: "95.5" gives "95" and ".5分", and "90" has no dot, so it gives "90" and ".00分". A
        // null or empty score hides the layout with INVISIBLE, so the row keeps its height.
        if (!TextUtils.isEmpty(data.score)) {
            holder.score_layout.setVisibility(View.VISIBLE);
            String[] score_str = data.score.split("\\.");
            if (score_str.length > 1) {
                holder.score_int_textview.setText(score_str[0]);
                holder.score_float_textview.setText("." + score_str[1] + "分");
            } else {
                holder.score_int_textview.setText(data.score);
                holder.score_float_textview.setText(".00分");
            }
        } else {
            holder.score_layout.setVisibility(View.INVISIBLE);
        }
        holder.comment_textview.setOnClickListener(v -> {
        });

        holder.mark_imageview.setImageResource(R.drawable.icon_refuel);
        // Taps on the avatar and nickname go to their own listeners; a tap anywhere else on the
        // row opens the detail page for this item's id.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeworkDetailActivity.showPage(mContext,data.id,false);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Returns 0 for a null or empty list, so onBindViewHolder is not reached until setList has
        // supplied items.
        if (list != null && list.size() > 0) {
            return list.size();
        } else {
            return 0;
        }
    }

    /**
     * Looks up each child view once per inflated row, so binding a recycled row needs no further
     * findViewById calls.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        AvatarView avatarView;
        TextView user_name_textview;
        ImageView user_level_imageview;
        TextView time_textview;
        ImageView cover_imageview;
        TextView lesson_name_textview;
        TextView textbook_name_textview;
        TextView lesson_num_textview;
        TextView listen_num_textview;
        TextView flower_num_textview;
        TextView comment_num_textview;
        ImageView read_mark_imageview;
        LinearLayout score_layout;
        TextView score_int_textview;
        TextView score_float_textview;
        TextView comment_textview;
        ImageView mark_imageview;

        ViewHolder(View itemView) {
            super(itemView);
            avatarView=itemView.findViewById(R.id.avatorview);
            user_name_textview = itemView.findViewById(R.id.user_name_textview);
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
            // This field is bound to the teacher_say_textview id in the layout, whose name does
            // not match the field's.
            comment_textview = itemView.findViewById(R.id.teacher_say_textview);
            mark_imageview = itemView.findViewById(R.id.mark_imageview);

        }
    }
}
