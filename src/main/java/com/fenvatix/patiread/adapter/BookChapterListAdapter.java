/*
 * Drives a RecyclerView chapter list in which updateList appends one empty entry so the final row
 * uses a footer layout. A chapter row shows an unlocked listen icon when MyappInfo.isVip() is
 * true, when both of the book's exchange flags are "1", or when the chapter's is_free is "1". Each
 * row also shows the name, the update time and a divider that is hidden on the last real chapter.
 * Row clicks reach the listener from setOnItemClickListener with the view, position, type and
 * chapter.
 */
package com.fenvatix.patiread.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvatix.patiread.R;
import com.fenvatix.patiread.base.set.MyappInfo;
import com.fenvatix.patiread.data.ReadingChapterOutlineData;
import com.fenvatix.patiread.interfac.IOnItemClickListener;

import java.text.MessageFormat;
import java.util.List;

public class BookChapterListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<ReadingChapterOutlineData> list;
    private IOnItemClickListener<ReadingChapterOutlineData> onItemClickListener;
    /**
     * Set only by the five-argument updateList; when both exchange flags equal "1", every chapter
     * gets the unlocked icon.
     */
    private String is_exchange, is_user_exchange, price;
    private String priceType = "PTB";

    public BookChapterListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Appends the placeholder to the caller's own list object, so that list grows by one and
     * getList returns it with the placeholder.
     */
    public void updateList(List<ReadingChapterOutlineData> list) {
        this.list = list;
        //末尾占位项，对应最后一项布局
        list.add(new ReadingChapterOutlineData());
        notifyDataSetChanged();
    }

    /**
     * Stores the book-level flags before notifying, so the rebind reads the new values.
     */
    public void updateList(List<ReadingChapterOutlineData> list, String is_exchange, String is_user_exchange, String price, String priceType) {
        this.is_exchange = is_exchange;
        this.is_user_exchange = is_user_exchange;
        this.price = price;
        this.priceType = priceType;
        this.list = list;
        //末尾占位项，对应最后一项布局
        list.add(new ReadingChapterOutlineData());
        notifyDataSetChanged();
    }

    public List<ReadingChapterOutlineData> getList() {
        return list;
    }

    public void setOnItemClickListener(IOnItemClickListener<ReadingChapterOutlineData> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * The last index is the footer. With 5 chapters the list holds 6 entries: positions 0 to 4 are
     * type 100 and position 5 is type 200.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == list.size() - 1) {
            return 200;
        }
        return 100;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any type other than 100 gets the footer layout.
        if (viewType == 100) {
            View convertView = LayoutInflater.from(context).inflate(R.layout.item_book_chapter_list_layout, parent, false);
            return new ChapterHolder(convertView);
        }
        View convertView = LayoutInflater.from(context).inflate(R.layout.item_last_position_layout, parent, false);
        return new LastItemHolder(convertView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        // Footer rows bind nothing.
        if (viewType == 100) {
            final ChapterHolder chapterHolder = (ChapterHolder) holder;
            final ReadingChapterOutlineData data = list.get(position);
            // Position and type are captured at bind time; the type is always 100 here.
            final int adapterPosition = holder.getAdapterPosition();
            final int type = viewType;
            chapterHolder.itemView.setOnClickListener(view -> onItemClickListener.onClick(view, adapterPosition, type, data));
            String is_free = data.is_free;
            if (MyappInfo.isVip() || (TextUtils.equals(this.is_exchange, "1") && TextUtils.equals(this.is_user_exchange, "1"))) {
                chapterHolder.listenerView.setImageResource(R.drawable.icon_chapter_listener_true);
            } else {
                // Without VIP or exchange, only is_free "1" unlocks. Null, empty, "0" or any other
                // value shows the locked icon.
                if (TextUtils.isEmpty(is_free)) {
                    chapterHolder.listenerView.setImageResource(R.drawable.icon_chapter_listener_false);
                } else {
                    switch (is_free) {
                        case "0":
                            chapterHolder.listenerView.setImageResource(R.drawable.icon_chapter_listener_false);
                            break;
                        case "1":
                            chapterHolder.listenerView.setImageResource(R.drawable.icon_chapter_listener_true);
                            break;
                        default:
                            chapterHolder.listenerView.setImageResource(R.drawable.icon_chapter_listener_false);
                            break;
                    }
                }
            }
            String textBookNum = data.textBookNum;
            String name = data.name;
            // The textbook number, when present, goes before the name with a space: "3" and "Rain"
            // give "3 Rain".
            if (TextUtils.isEmpty(textBookNum)) {
                chapterHolder.chapterNameView.setText(name);
            } else {
                chapterHolder.chapterNameView.setText(MessageFormat.format("{0} {1}", textBookNum, name));
            }
            chapterHolder.updateTimeView.setText(String.format("更新时间：%s", data.updatetime));
            // size - 2 is the last real chapter because the final entry is the placeholder; with 6
            // entries, position 4 hides its divider.
            if (position == list.size() - 2) {
                chapterHolder.lineView1.setVisibility(View.INVISIBLE);
            } else {
                chapterHolder.lineView1.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // After any updateList the count is at least 1, so the footer shows even when there are no
        // chapters.
        if (list == null || list.size() <= 0)
            return 0;
        return list.size();
    }

    /**
     * Caches the row's views once per holder.
     */
    class ChapterHolder extends RecyclerView.ViewHolder {
        TextView chapterNameView, updateTimeView;
        ImageView listenerView;
        View lineView1;

        ChapterHolder(View convertView) {
            super(convertView);
            chapterNameView = (TextView) convertView.findViewById(R.id.book_detail_chapter_name_view);
            updateTimeView = (TextView) convertView.findViewById(R.id.book_detail_chapter_update_time_view);
            listenerView = (ImageView) convertView.findViewById(R.id.book_detail_chapter_listener_view);
            lineView1 = convertView.findViewById(R.id.book_detail_chapter_line_view_1);
        }
    }

    class LastItemHolder extends RecyclerView.ViewHolder {

        LastItemHolder(View convertView) {
            super(convertView);
        }
    }

}
