/*
 * Shows recitation lines in a scrolling list. The selected row is enlarged and shows a time label.
 * Rows before it show per-fragment correctness colouring, and rows from it onward show a masked
 * form. setmLrcList must run first, because it creates the adapter that setTime and row rendering
 * rely on. setSelection then records the current row, scrolls so it sits near mid-screen, and
 * makes every visible row re-render against the new selection.
 */
package com.fenvatix.patiread.view.lrc;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvatix.patiread.R;
import com.fenvatix.patiread.base.MyBaseAdapter;
import com.fenvatix.patiread.base.ViewHolder;
import com.fenvatix.patiread.data.ReciteResultData;

import java.util.List;

public class ReciteLrcView extends ListView {
	private LrcAdapter mAdapter=null;
	/**
	 * Index of the current row. -1 means none yet, so every row counts as at or after it and shows
	 * masked text.
	 */
	private int selection=-1;
	public ReciteLrcView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
    public void setmLrcList(List<LrcContent> mLrcList) {
        mAdapter = new LrcAdapter(getContext(), mLrcList);
        this.setAdapter(mAdapter);
    }
    
    /**
     * Rows at or below the first visible row are scrolled past by half the visible span: with rows
     * 10 to 16 visible, selecting 12 scrolls to 15, so row 12 lands mid-screen. A row above the
     * top is scrolled to directly.
     */
    @Override
    public void setSelection(int position){
    	selection=position;
		if(position>=getFirstVisiblePosition()){
			position+=(getLastVisiblePosition()-getFirstVisiblePosition())/2;
    		position=Math.max(0, position);
    	}
		if(Build.VERSION.SDK_INT>=8){
			super.smoothScrollToPosition(position);
		}else{
			super.setSelection(position);
		}
    	if(mAdapter!=null){
    		mAdapter.notifyDataSetChanged();
    	}
    }
    
    private int baseTextColor=0xffffffff;
    private int selectTextColor=0xff0681b9;
    private String time;
    /**
     * The dash prefix goes into every row's time label, which shows only on the selected row.
     * Calling this before setmLrcList fails because mAdapter is still null.
     */
    public void setTime(String time){
    	this.time="-"+time;
    	mAdapter.notifyDataSetChanged();
    }

	class LrcAdapter extends MyBaseAdapter<LrcContent> {
		public LrcAdapter(Context context, List<LrcContent> lrcList) {
			super(context, lrcList);
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if(view==null){
				view=inflater.inflate(R.layout.item_lrc, null);
			}
			LrcContent item=list.get(position);
			TextView tv_content=ViewHolder.get(view, R.id.tv_content);
			TextView tv_result=ViewHolder.get(view, R.id.tv_result);
			TextView tv_time=ViewHolder.get(view, R.id.tv_time);
			tv_time.setText(time);
			// The final row is never styled as selected, even when selection points at it.
			if(ReciteLrcView.this.selection==position&&position!=getCount()-1){
				tv_content.setTextColor(selectTextColor);
				tv_content.setTextSize(18);
				tv_time.setVisibility(View.VISIBLE);
			}else{
				tv_content.setTextColor(baseTextColor);
				tv_content.setTextSize(16);
				tv_time.setVisibility(View.GONE);
			}
			String content="";
			// A row with recite results is built as HTML from its fragments, each coloured by
			// iscorrect. A row without results falls back to its whole line text in one colour.
			if(item.reciteList!=null && item.reciteList.size()>0){
				for(int i=0;i<item.reciteList.size();i++){
					ReciteResultData data=item.reciteList.get(i);
					if(!data.iscorrect){
						content+="<font color='#f65050'>"+data.str+"</font>";
					}else{
						content+="<font color='#74777d'>"+data.str+"</font>";
					}
				}
			} else {
				content = "<font color='#f65050'>" + item.getLrcStr()+ "</font>";
			}
			// Rows from the selection onward show getStarLrcStr unless isLat is true. Earlier
			// rows, or rows with isLat true, show the HTML built above.
			if(position>=ReciteLrcView.this.selection && !item.isLat()){
				tv_content.setText(item.getStarLrcStr());
			}else{
				tv_content.setText(Html.fromHtml(content));
			}
			// The result text shows only for rows up to and including the selection, so recycled
			// views never carry a stale result into later rows.
			if(position<=ReciteLrcView.this.selection){
				if(item.latStr!=null){
					tv_result.setText(item.latStr);
				}else{
					tv_result.setText("");
				}
			}else{
				tv_result.setText("");
			}
			return view;
		}
	}
}
