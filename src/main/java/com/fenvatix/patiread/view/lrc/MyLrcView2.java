/*
 * Loads lyrics from a network address into a highlighted, auto-scrolling list and maps playback
 * positions to lines. loadLrcByPath derives a local cache path from the URL. A cached file is
 * parsed at once; otherwise the file is downloaded under a timestamped name, parsed, and then
 * moved to the cache path. Parsing, timeList building and adapter creation run in a Runnable
 * posted to the host's Handler. That handler also receives messages 1 (download starting), 2
 * (download failed) and 3 (lyrics loaded), so setHandler must be called before loading. The
 * LrcProcess list is shared by the adapter, lrcIndex and the getters.
 */
package com.fenvatix.patiread.view.lrc;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvatix.patiread.R;
import com.fenvatix.patiread.utils.AppTools;
import com.fenvatix.patiread.utils.FileUtil;
import com.fenvatix.patiread.utils.MyLog;
import com.lidroid.xutils.HttpUtils_2;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 歌词控件
 */
public class MyLrcView2 extends ListView {

	public interface OnSelectionListener {
		void onSelected(float offSet);
	}
	
	private LrcAdapter mAdapter = null;
	private int selection = -1;
	/**
	 * The value "2" makes lrcIndex always return -1.
	 */
	private String workType="1";//1为听力和读文，2为 学习和读文
	private Handler handler;
	/**
	 * The cache path without the timestamp suffix; a downloaded file is moved here after it has
	 * been parsed.
	 */
	private String localLrcPath;//下载后存放在本地的歌词路径
	
	/**
	 * One {start, next start} pair per line except the last, so n lines give n−1 pairs. loadLrc
	 * fills this list anew for each file.
	 */
	private ArrayList<Integer[]> timeList = new ArrayList<Integer[]>();
	
	/**阴影 半径（radius）；dx水平方向偏移量；dy垂直方向偏移量,*/
	private int radius = 0;
	private int dx = 0;
	private int dy = 0;
	/**
	 * The shadow settings apply only to the highlighted row; getView clears the shadow on every
	 * other row.
	 */
	private int shadowColor = 0x0;
	
	/**
	 * getView reads these colors at each bind and initLrc passes them through unchanged, so the
	 * setters take effect on the next redraw, whether they are called before or after loading.
	 */
	private int baseTextColor = 0xff2c2c2c;
	private int selectTextColor = 0xff27aafd;
	
	public MyLrcView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}
	
	/**
	 * Owns the line list that the adapter, lrcIndex, clearLrc and the getters all work on.
	 */
	private LrcProcess lrcProcess = new LrcProcess();
	
	public void setShadowLayer(int radius, int dx, int dy, int shadowColor) {
		this.radius = radius;
		this.dx = dx;
		this.dy = dy;
		this.shadowColor = shadowColor;
	}
	public void setShadowLayer(int radius, int dx, int dy, int shadowColor,int baseTextColor,int selectTextColor) {
		this.radius = radius;
		this.dx = dx;
		this.dy = dy;
		this.shadowColor = shadowColor;
		this.baseTextColor = baseTextColor;
		this.selectTextColor = selectTextColor;
	}
	
	public void setTextColor(int baseTextColor ,int selectTextColor) {
		this.baseTextColor = baseTextColor ;
		this.selectTextColor = selectTextColor;
	}

	public void setHandler(Handler handler){
		this.handler = handler;
	}
	
	public void setWorkType(String workType){
		this.workType = workType;
	}

	@Override
	public void setSelection(int position) {

		selection = position;
		// 向后偏移半屏，使选中行居中显示
		if (position >= getFirstVisiblePosition()) {
			// Example: with rows 0–8 visible and position 3, the scroll target becomes 7, which
			// keeps row 3 near the middle.
			position = Math.max(0, position + (getLastVisiblePosition() - getFirstVisiblePosition()) / 2);
		}
		if (Build.VERSION.SDK_INT >= 8) {
			super.smoothScrollToPosition(position);
		} else {
			super.setSelection(position);
		}

		// 刷新列表以更新高亮行
		if (mAdapter != null)
			mAdapter.notifyDataSetChanged();
	}
	/**
	 * 
	 * @param trcPath 歌词文件网络地址
	 */
	public void loadLrcByPath(String trcPath){
		downloadLrc(trcPath);
	}
	private void downloadLrc(String url){
		String localLrcDir = "";
		// An empty url returns here only when FileUtil.getFilePath also gives an empty value.
		if (TextUtils.isEmpty(url)) {
			if (TextUtils.isEmpty(FileUtil.getFilePath(getContext()))) {
				return;
			}
		}
		localLrcDir = FileUtil.getDownlaodLrcDir();
		File file=new File(localLrcDir);
		if(!file.exists()){
			// Created up front so that both the cached file and the download land in an existing
			// directory.
			file.mkdirs();
		}
		MyLog.i("zhl", "url = "+url);
		MyLog.i("zhl", "url.length = "+url.length());
		MyLog.i("zhl", "start = "+(url.lastIndexOf("/")+1));
		MyLog.i("zhl", "end = "+FileUtil.getUrlSpitEnd(url));
		// The name runs from just after the last '/' up to the index that FileUtil.getUrlSpitEnd
		// returns.
		String fileName = url.substring(url.lastIndexOf("/")+1, FileUtil.getUrlSpitEnd(url));// 截取url中的资源文件名
		MyLog.i("zhl", "歌词文件网络地址 ："+url);
		MyLog.i("zhl", "歌词文件本地地址 ："+localLrcDir+fileName);
		localLrcPath=localLrcDir+fileName;
		File f = new File(localLrcDir+fileName);
		if(f.exists()){//之前下载过该歌词
			clearLrc();
			// A cached file is parsed with isDownload false, so nothing gets moved.
			loadLrc(localLrcPath,false);
		}else{//之前没有下载过
			// The download goes to "name-<millis>", so a failed download leaves nothing at the
			// cache path for the exists check above to find on a later call.
			fileName = fileName+"-"+System.currentTimeMillis();
			handler.sendEmptyMessage(1);
			new HttpUtils_2().download(url, localLrcDir + fileName ,true,false,
					new RequestCallBack<File>() {

						@Override
						public void onLoading(long total, long current, boolean isUploading) {
							MyLog.i("zhl", "当前进度 ： "+current+"， 文件总大小："+total);
						}
						@Override
						public void onStart() {
						}
						@Override
						public void onFailure(HttpException arg0, String arg1) {
							// Only notifies the host; the list and adapter are left as they were.
							handler.sendEmptyMessage(2);
						}
						@Override
						public void onSuccess(ResponseInfo<File> responseInfo) {
							MyLog.i("zhl", "下载歌词成功！");
							MyLog.i("zhl", "responseInfo.result.getAbsolutePath() = "+responseInfo.result.getAbsolutePath());
							clearLrc();
							loadLrc(responseInfo.result.getAbsolutePath(),true);
						}
				});
		}
	}
	private void loadLrc(final String path,final boolean isDownload){
		// Posting puts setAdapter on the handler's thread, so the handler needs the UI thread's
		// looper.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (TextUtils.isEmpty(path)) {
					return;
				}
				lrcProcess.readLRC(path);
				// Example: start times 0, 5000 and 9000 produce {0,5000} and {5000,9000}.
				timeList.clear();
				for (int i = 0; i < lrcProcess.getLrcList().size(); i++) {
					LrcContent temp = lrcProcess.getLrcList().get(i);
					
					MyLog.i("zhl", "时间："+temp.getLrcTime()+"，内容："+temp.getLrcStr());
					if(i < lrcProcess.getLrcList().size()-1){
						timeList.add(new Integer[]{temp.getLrcTime(),lrcProcess.getLrcList().get(i+1).getLrcTime()});
					}
				}
				// Rebuilds the adapter over the freshly read list with no divider.
				initLrc(baseTextColor,selectTextColor,0);
				handler.sendEmptyMessage(3);				
				if (isDownload) {
					// Posted as a separate message, so the move runs after this Runnable has
					// finished and message 3 has been sent.
					handler.post(new Runnable() {
						@Override
						public void run() {
							FileUtil.moveFile(path, localLrcPath);
						}
					});
				}
			}
		});
	}
	private void initLrc(int baseTextColor,int selectTextColor,int dividerHeight ) {
		this.baseTextColor = baseTextColor;
		this.selectTextColor = selectTextColor;
		setDividerHeight(dividerHeight);
		mAdapter = new LrcAdapter(getContext(), lrcProcess.getLrcList());
		setAdapter(mAdapter);
	}

	class LrcAdapter extends BaseAdapter {

		/**
		 * Row height in dp, also used as the pixel row height for the offset reported below.
		 */
		int itemHeight = 38;
		Context context;
		List<LrcContent> list;
		
		public LrcAdapter(Context context, List<LrcContent> list) {
			this.context = context;
			this.list = list;
		}
		@Override
		public int getCount() {
			return list.size();
		}
		@Override
		public Object getItem(int position) {
			return list.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_lrc2,null);
				convertView.setLayoutParams(new AbsListView.LayoutParams(
						LayoutParams.MATCH_PARENT, AppTools.dip2px(context, itemHeight)));
				holder = new ViewHolder();
				holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
				holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				holder.tv_result = (TextView) convertView.findViewById(R.id.tv_result);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			LrcContent item = list.get(position);
			// This adapter never shows the time and result views.
			holder.tv_time.setVisibility(View.GONE);
			holder.tv_result.setVisibility(View.GONE);
			holder.tv_content.setText(item.getLrcStr());
			if (selection == position) {

				holder.tv_content.setShadowLayer(radius, dx, dy, shadowColor);
				holder.tv_content.setTextColor(selectTextColor);
				holder.tv_content.setTextSize(17);
				
				// 回调选中行的纵向位置
				if (listener != null) {
					convertView.measure(0, 0);
					// Same estimate as in MyLrcView: row height in pixels times position, minus
					// the scroll offset.
					int h = convertView.getLayoutParams().height * position - getscrollY();
					listener.onSelected(AppTools.dip2px(context, 20) + (h));
					
				}

			} else {
				// Without this reset, a recycled row keeps the highlighted row's shadow, color and
				// size.
				holder.tv_content.setShadowLayer(0, 0, 0, 0);
				holder.tv_content.setTextColor(baseTextColor);
				holder.tv_content.setTextSize(15);
			}
			return convertView;
		}
		private class ViewHolder {
			public TextView tv_content,tv_time,tv_result;
		}
	}

	private OnSelectionListener listener;

	public void setOnSelectionListener(OnSelectionListener l) {
		listener = l;
	}

	public int getscrollY() {
		View c = MyLrcView2.this.getChildAt(0);
		if (c == null) {
			return 0;
		}
		int firstVisiblePosition = MyLrcView2.this.getFirstVisiblePosition();
		int top = c.getTop();
		// Assumes every row has the height of the first visible child.
		return -top + firstVisiblePosition * c.getHeight();
	}
	
	public int getLrclistSize(){
		return lrcProcess.getLrcList().size();
	}
	public LrcContent getLrcContent(int position){
		return lrcProcess.getLrcList().get(position);
	}
	public List<LrcContent> getLrcList(){
		return lrcProcess.getLrcList();
	}
	
	/**
	 * Clears the shared list in place, which is the same list the adapter holds, then notifies it;
	 * nothing is cleared before the first adapter exists.
	 */
	public void clearLrc(){
		if (lrcProcess != null) {
			if (lrcProcess.getLrcList() != null) {
				if (mAdapter != null) {
					lrcProcess.getLrcList().clear();
					mAdapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	/**
	 * Returns -1 when there are no lines, when workType is "2", or when currentPosition is not
	 * below duration; a later match overwrites an earlier one. Example with start times 1000, 5000
	 * and 9000: position 500 gives 0, 6000 gives 1, and 10000 gives 2.
	 */
	public int lrcIndex(int currentPosition ,int duration){
		int index = -1;
		if (lrcProcess != null && lrcProcess.getLrcList() != null && lrcProcess.getLrcList().size() != 0 && !TextUtils.equals(workType, "2")) {//不是学习和读文状态
			if (currentPosition<duration){
				for(int i=0;i<lrcProcess.getLrcList().size();i++){
					if(i<lrcProcess.getLrcList().size()-1){
						// A position before the first start time counts as the first line.
						if(currentPosition<lrcProcess.getLrcList().get(i).getLrcTime() && i==0){
							index=i;
						}
						if(currentPosition>=lrcProcess.getLrcList().get(i).getLrcTime()
								&& currentPosition<lrcProcess.getLrcList().get(i+1).getLrcTime()){
							index=i;
						}
					}
					// The last line has no end time, so it covers every position after its start.
					if(i==lrcProcess.getLrcList().size()-1 && currentPosition>lrcProcess.getLrcList().get(i).getLrcTime()){
						index=i;
					}
				}
			}
		}
		return index;
	}
	
	/**
	 * Returns the live list, which each load empties and refills.
	 */
	public ArrayList<Integer[]> getTimeList(){
		return timeList;
	}
	/**
	 * Valid indexes run from 0 to the line count minus 2; the last line has no pair, so asking for
	 * its index throws IndexOutOfBoundsException.
	 */
	public Integer[] getTimeByIndex(int index){
		return timeList.get(index);
	}
	
}
