/*
 * Fetches a lyric-style text file from a URL into a local cache, parses it through LrcProcess2,
 * and shows its lines in a list whose rows track a moving selection. setHandler must be called
 * before loadLrcByPath. Parsing runs inside a Runnable posted to that handler, and the handler
 * receives message 2 when a download fails and message 3 once the list is built. After loading,
 * lrcIndex maps a time onto a line, and setSelection highlights that line and scrolls it toward
 * the middle. The adapter reads the shared selection, time and alert_type fields each time it
 * renders a row.
 */
package com.fenvatix.patiread.view.lrc;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvatix.patiread.R;
import com.fenvatix.patiread.data.ReciteResultData;
import com.fenvatix.patiread.utils.FileUtil;
import com.fenvatix.patiread.utils.MyLog;
import com.lidroid.xutils.HttpUtils_2;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.List;

public class ReciteLrcView2 extends ListView {
	private LrcAdapter mAdapter = null;
	private int selection = -1;
	private LrcProcess2 lrcProcess;
	private Handler handler;
	private String localLrcPath;

	public ReciteLrcView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		lrcProcess = new LrcProcess2();
	}

	public void loadLrcByPath(String lrcpath) {
		downloadLrc(lrcpath);
	}

	/**
	 * Does nothing when the URL or the storage root is empty. The file name is the URL text after
	 * the last slash, up to the index that getUrlSpitEnd returns. A file already present at that
	 * path is reused without downloading.
	 */
	private void downloadLrc(String lrcUrl) {
		if (TextUtils.isEmpty(lrcUrl)
				|| TextUtils.isEmpty(FileUtil.getFilePath(getContext()))) {
			return;
		}
		String lrcDir = FileUtil.getFilePath(getContext()) + "pati/lrc/";
		File lrcDirFile = new File(lrcDir);
		if (!lrcDirFile.exists()) {
			lrcDirFile.mkdirs();
		}
		String lrcName = lrcUrl.substring(lrcUrl.lastIndexOf("/") + 1,
				FileUtil.getUrlSpitEnd(lrcUrl));
		MyLog.i("zhl", "歌词文件网络地址 ：" + lrcUrl);
		MyLog.i("zhl", "歌词文件本地地址 ：" + lrcDir + lrcName);
		localLrcPath = lrcDir + lrcName;
		File lrcFile = new File(lrcDir + lrcName);
		if (lrcFile.exists()) {
			loadLrc(localLrcPath);
		} else {
			HttpUtils_2 downloader = new HttpUtils_2();
			downloader.download(lrcUrl, localLrcPath, true, true,
					new RequestCallBack<File>() {
						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
							MyLog.i("zhl", "当前进度 ： " + current + "， 文件总大小：" + total);
						}

						@Override
						public void onStart() {

						}

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							// 下载失败
							handler.sendEmptyMessage(2);
						}

						@Override
						public void onSuccess(ResponseInfo<File> arg0) {
							// The downloaded file is renamed to localLrcPath before parsing, so a
							// later call finds it in the cache and skips the network.
							FileUtil.rename(arg0.result.getAbsolutePath(),
									localLrcPath);
							loadLrc(localLrcPath);
						}
					});
		}
	}

	/**
	 * Posting to handler runs the parse on that handler's thread and fails if setHandler was never
	 * called. An empty path is ignored inside the Runnable, so message 3 is not sent in that case.
	 */
	private void loadLrc(final String lrConyStr) {

		handler.post(new Runnable() {
			@Override
			public void run() {
				if (TextUtils.isEmpty(lrConyStr)) {
					return;
				}
				lrcProcess.readLRC(lrConyStr);
				for (LrcContent2 data : lrcProcess.getLrcList()) {
					MyLog.i("zhl",
							"时间：" + data.getLrcTime() + "，内容：" + data.getLrcStr());
				}
				// 创建歌词列表显示
				initLrc(0xff2c2c2c, 0xff27aafd, 0);

				// 歌词加载完成
				ReciteLrcView2.this.handler
						.sendEmptyMessage(3);
			}
		});
	}

	/**
	 * Creates a fresh adapter over the list lrcProcess holds, replacing any earlier one, with the
	 * given colours and divider height.
	 */
	private void initLrc(int baseTextColor, int selectTextColor,
			int dividerHeight) {
		this.baseTextColor = baseTextColor;
		this.selectTextColor = selectTextColor;
		this.setDividerHeight(dividerHeight);
		mAdapter = new LrcAdapter(getContext(), lrcProcess.getLrcList());
		this.setAdapter(mAdapter);
	}

	/**
	 * Row 12 with rows 10 to 16 visible scrolls to 15, leaving 12 near the centre. A row above the
	 * first visible one is scrolled to as is. The adapter refresh restyles rows for the new
	 * selection.
	 */
	@Override
	public void setSelection(int position) {
		selection = position;
		if (position >= getFirstVisiblePosition()) {
			position += (getLastVisiblePosition() - getFirstVisiblePosition()) / 2;
			position = Math.max(0, position);
		}
		if (Build.VERSION.SDK_INT >= 8) {
			super.smoothScrollToPosition(position);
		} else {
			super.setSelection(position);
		}
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	private int baseTextColor = 0xff2c2c2c;
	private int selectTextColor = 0xff27aafd;
	private String time;
	private int alert_type = 0;

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * mAdapter must already exist, which only happens after a load finishes.
	 */
	public void setTime(String time) {
		this.time = "-" + time;
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Passed with the row position to getStarLrcStr, so it changes how upcoming lines are masked
	 * on the next redraw.
	 */
	public void setAlert_type(int alert_type) {
		this.alert_type = alert_type;
	}

	class LrcAdapter extends BaseAdapter {
		Context context;
		List<LrcContent2> list;

		public LrcAdapter(Context context, List<LrcContent2> list) {
			super();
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
		public View getView(int position, View view, ViewGroup parent) {
			// Each new row view stores its three TextViews in a holder tag, so recycled views skip
			// findViewById.
			ViewHolder holder = null;
			if (view == null) {
				view = LayoutInflater.from(context).inflate(
						R.layout.item_lrc, null);
				holder = new ViewHolder();
				holder.tv_content = (TextView) view
						.findViewById(R.id.tv_content);
				holder.tv_time = (TextView) view.findViewById(R.id.tv_time);
				holder.tv_result = (TextView) view.findViewById(R.id.tv_result);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			LrcContent2 item = list.get(position);
			holder.tv_time.setText(time);
			// The last row is never styled as selected, even when selection equals it.
			if (ReciteLrcView2.this.selection == position
					&& position != getCount() - 1) {
				holder.tv_content.setTextColor(selectTextColor);
				holder.tv_content.setTextSize(20);
				holder.tv_time.setVisibility(View.VISIBLE);
			} else {
				holder.tv_content.setTextColor(baseTextColor);
				holder.tv_content.setTextSize(16);
				holder.tv_time.setVisibility(View.GONE);
			}
			String content = "";
			if (item.reciteList != null && item.reciteList.size() > 0) {
				for (int i = 0; i < item.reciteList.size(); i++) {
					ReciteResultData data = item.reciteList.get(i);
					if (!data.iscorrect) {
						content += "<font color='#FF5454'>" + data.str
								+ "</font>";
					} else {
						content += "<font color='#2C2C2C'>" + data.str
								+ "</font>";
					}
				}
			} else {
				content = "<font color='#2C2C2C'>" + item.getLrcStr()
						+ "</font>";
			}
			// Lines from the selection onward show getStarLrcStr unless isLat is true. Otherwise
			// the coloured HTML of the recite fragments, or the whole line, is shown.
			if (position >= ReciteLrcView2.this.selection && !item.isLat()) {
				holder.tv_content.setText(item.getStarLrcStr(alert_type,
						position));
			} else {
				holder.tv_content.setText(Html.fromHtml(content));
			}

			// latStr appears only on rows up to the selection, and is blanked elsewhere so
			// recycled views carry no old text.
			if (position <= ReciteLrcView2.this.selection) {
				if (item.latStr != null) {
					holder.tv_result.setText(item.latStr);
				} else {
					holder.tv_result.setText("");
				}
			} else {
				holder.tv_result.setText("");
			}
			return view;
		}

		private class ViewHolder {
			TextView tv_time;
			TextView tv_content;
			TextView tv_result;
		}
	}

	public int getLrclistSize() {
		return lrcProcess.getLrcList().size();
	}

	public LrcContent2 getLrcContent(int index) {
		return lrcProcess.getLrcList().get(index);
	}

	public List<LrcContent2> getLrcList(){
		return lrcProcess.getLrcList();
	}
	
	/**
	 * Requires mAdapter, so it fails if called before any load has completed.
	 */
	public void clearLrc() {
		lrcProcess.getLrcList().clear();
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 返回给定时间所在歌词行的索引，找不到时返回 -1
	 */
	public int lrcIndex(int time, int currentPlayTime) {
		if (lrcProcess == null || lrcProcess.getLrcList() == null
				|| lrcProcess.getLrcList().size() == 0) {
			return -1;
		}
		int index = -1;
		if (time < currentPlayTime) {
			for (int i = 0; i < lrcProcess.getLrcList().size(); i++) {
				if (i < lrcProcess.getLrcList().size() - 1) {
					if (time < lrcProcess.getLrcList().get(i).getLrcTime()
							&& i == 0) {
						index = i;
					}
					if (time > lrcProcess.getLrcList().get(i).getLrcTime()
							&& time < lrcProcess.getLrcList().get(i + 1)
									.getLrcTime()) {
						index = i;
					}
				}
				if (i == lrcProcess.getLrcList().size() - 1
						&& time > lrcProcess.getLrcList().get(i).getLrcTime()) {
					index = i;
				}
			}
		}
		return index;
	}
}
