/*
 * A RelativeLayout that inflates one ListView and fills it with a TextAdapter over an array of
 * CategoryData. Tapping a row passes that entry to OnSelectListener.getValue. setSelection
 * highlights a row through the adapter, and its int form also reports the row's id through getId.
 * items comes from the constructor or later from notifyDataChanged, which rebuilds the adapter.
 */
package com.fenvatix.patiread.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.fenvatix.patiread.R;
import com.fenvatix.patiread.adapter.TextAdapter;
import com.fenvatix.patiread.data.CategoryData;

/**
 * 单个列表
 */
public class SingleListFilterView extends RelativeLayout implements ViewBaseAction {


	public interface OnSelectListener {
		void getId(String searchValue);

		void getValue(CategoryData bean);
	}

	private OnSelectListener mOnSelectListener;

	/**
	 * Null when the view is built from XML, until notifyDataChanged supplies an array.
	 */
	private CategoryData[] items = null;

	private ListView mListView;
	private TextAdapter adapter;

	public SingleListFilterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SingleListFilterView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	public SingleListFilterView(Context context, CategoryData[] items) {
		super(context);
		this.items = items;
		init(context);
	}

	@Override
	public void showMenu() {

	}

	@Override
	public void hideMenu() {

	}

	public void notifyDataChanged(CategoryData[] items) {
		this.items = items;
		setAdapter();

	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.view_singlelistfliter, this, true);
		mListView = (ListView) findViewById(R.id.listView);
		setAdapter();
	}

	/**
	 * Each call makes a new adapter. The click handler reads the items field when clicked, so it
	 * follows the latest array.
	 */
	public void setAdapter() {
		adapter = new TextAdapter(getContext(), items, R.drawable.choose_eara_item_selector, R.drawable.choose_eara_item_selector);
		adapter.setTextSize(14);
		mListView.setAdapter(adapter);
		adapter.setOnItemClickListener(new TextAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				if (mOnSelectListener != null) {
					mOnSelectListener.getValue(items[position]);
				}
			}
		});
	}

	/**
	 * A linear search by id. If no id matches, p ends at items.length.
	 */
	public void setSelection(String id) {
		int p = 0;
		for (CategoryData bean : items) {
			if (bean.id.equals(id)) {
				break;
			}
			p++;
		}
		adapter.setSelectedPosition(p);
	}

	/**
	 * Requires setOnSelectListener to have been called first, because the listener is invoked
	 * directly.
	 */
	public void setSelection(int positon) {
		adapter.setSelectedPosition(positon);
		mOnSelectListener.getId(items[positon].id);
	}

	public void setOnSelectListener(OnSelectListener setOnSelectListener) {
		this.mOnSelectListener = setOnSelectListener;
	}


	public int getItemSize() {
		return items.length;
	}

}
