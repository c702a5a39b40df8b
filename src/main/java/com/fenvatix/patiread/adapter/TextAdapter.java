/*
 * Renders a set of selectable text options backed by either a List or an array of CategoryData.
 * Each option is a TextView from choose_item whose tag holds its position. A click reads that tag,
 * selects the position through setSelectedPosition, then passes the view and position to an
 * optional OnItemClickListener. Selection is kept both as an index and as the selected item's
 * name. getView highlights any option whose name equals that name, using the selected drawable and
 * blue text in place of the normal background and gray text.
 */
package com.fenvatix.patiread.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fenvatix.patiread.R;
import com.fenvatix.patiread.data.CategoryData;

import java.util.List;

/**
 * 类似tab，平行选取框
 */
public class TextAdapter extends ArrayAdapter<CategoryData> {
    /**
     * Only one of mListData and mArrayData is set, depending on the constructor. Every lookup
     * checks the list first, except getSelectedPosition, which checks the array first.
     */
    private List<CategoryData> mListData;
    private CategoryData[] mArrayData;
    private Drawable selectedDrawble;
    private int normalDrawbleId;
    private Context mContext;
    // -1 means nothing is selected
    private int selectedPos = -1;
    /**
     * Highlighting in getView is driven by this name, not by selectedPos, so items that share a
     * name are all drawn as selected.
     */
    private String selectedText = "";
    private View.OnClickListener onClickListener;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Applied in sp on every getView call; it stays 0 until setTextSize is called.
     */
    private float textSize;

    public TextAdapter(Context context, List<CategoryData> list,
                       int selectedId, int normalDrawbleId) {
        // The second argument is passed to ArrayAdapter as its item resource id, but the
        // overridden getView never uses it.
        super(context, R.string.no_data, list);
        this.mContext = context;
        this.mListData = list;
        selectedDrawble = this.mContext.getResources().getDrawable(
                selectedId);
        this.normalDrawbleId = normalDrawbleId;
        init();
    }

    public TextAdapter(Context context, CategoryData[] arr,
                       int selectedId, int normalDrawbleId) {
        super(context, R.string.no_data, arr);
        this.mContext = context;
        this.mArrayData = arr;
        selectedDrawble = this.mContext.getResources().getDrawable(
                selectedId);
        this.normalDrawbleId = normalDrawbleId;
        init();
    }

    private void init() {
        // Built once and shared by every item view; it relies on getView having stored the
        // position as the view's Integer tag.
        onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPos = (Integer) v.getTag();
                setSelectedPosition(selectedPos);
                if (null != mOnItemClickListener) {
                    mOnItemClickListener.onItemClick(v, selectedPos);
                }
            }
        };

    }

    /**
     * A position past the end of the backing data is ignored and causes no redraw. A valid
     * position updates both the index and the name before notifying.
     */
    public void setSelectedPosition(int pos) {
        if ((null != mListData) && (pos < mListData.size())) {
            selectedPos = pos;
            selectedText = mListData.get(selectedPos).name;

        } else if ((null != mArrayData) && pos < mArrayData.length) {
            selectedPos = pos;
            selectedText = mArrayData[selectedPos].name;
        } else {
            return;
        }

        notifyDataSetChanged();
    }

    /**
     * Does the same lookup as setSelectedPosition but without a redraw. Here the index is stored
     * even when no item matches, and in that case the name is left unchanged.
     */
    public void setSelectedPositionNoNotify(int pos) {
        selectedPos = pos;
        if ((null != mListData) && pos < mListData.size()) {
            selectedText = mListData.get(selectedPos).name;
        } else if ((null != mArrayData) && pos < mArrayData.length) {
            selectedText = mArrayData[selectedPos].name;
        }
    }

    /**
     * Returns the stored index when it is below the size of the backing data, otherwise -1. When
     * nothing is selected, the stored -1 passes that check and is returned unchanged.
     */
    public int getSelectedPosition() {
        if ((null != mArrayData) && (selectedPos < mArrayData.length)) {
            return selectedPos;
        } else if ((null != mListData) && (selectedPos < mListData.size())) {
            return selectedPos;
        } else {
            return -1;
        }
    }

    public void setTextSize(float size) {
        this.textSize = size;
    }

    @Override
    public View getView(int position, View convertView,
                        ViewGroup parent) {

        TextView tv;
        // Reuses convertView when one is given. Every property below is set on each call, so a
        // recycled view carries nothing over from its previous position.
        if (convertView == null) {
            tv = (TextView) LayoutInflater.from(mContext).inflate(
                    R.layout.choose_item, parent, false);
        } else {
            tv = (TextView) convertView;
        }
        // The tag carries the position to the shared click listener.
        tv.setTag(position);
        String text = "";
        if (null != mListData) {
            if (position < mListData.size()) {
                text = mListData.get(position).name;
            }
        } else if (null != mArrayData) {
            if (position < mArrayData.length) {
                text = mArrayData[position].name;
            }
        }
        tv.setText(text);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        if ((null != selectedText) && selectedText.equals(text)) {
            tv.setBackgroundDrawable(selectedDrawble);
            tv.setTextColor(mContext.getResources().getColor(R.color.blue));
        } else {
            tv.setBackgroundDrawable(mContext.getResources().getDrawable(
                    normalDrawbleId));
            tv.setTextColor(mContext.getResources().getColor(
                    R.color.fh51_yunyan_gray_1));
        }

        // Padding is set after the background because a background drawable with its own padding
        // would otherwise override it.
        tv.setPadding(20, 15, 20, 15);
        tv.setOnClickListener(onClickListener);
        return tv;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {

        public void onItemClick(View view, int position);
    }

}
