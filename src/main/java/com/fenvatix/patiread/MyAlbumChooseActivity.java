/*
 * Shows the user's album photos in a grid, marks as chosen those whose image URL matches one of
 * the passed-in illustration values, and returns the adapter's illustration list to the caller.
 * start launches the screen for a result with request code 151. onCreate reads the "illustrations"
 * extra, then initViews wires the back and confirm buttons, and initData attaches the adapter to
 * the shared list before requestData fills that list from a POST. Confirming returns result code
 * 152 with the "illustrations" extra. An empty or failed response shows a blank page whose refresh
 * sends the request again.
 */
package com.fenvatix.patiread;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.fenvatix.patiread.adapter.PhotoChooseAdapter;
import com.fenvatix.patiread.base.MybaseActivity;
import com.fenvatix.patiread.base.set.MyappInfo;
import com.fenvatix.patiread.data.ObjectData;
import com.fenvatix.patiread.data.PhotoData;
import com.fenvatix.patiread.json.JsonArray;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;

/**
 * 图片库
 *
 */
public class MyAlbumChooseActivity extends MybaseActivity {
	private GridView mGridView;
	private PhotoChooseAdapter mAdapter;
	/**
	 * Backing list shared with the adapter; requestData appends parsed photos to it, and the grid
	 * shows them only after notifyDataSetChanged.
	 */
	private ArrayList<PhotoData> list = new ArrayList<PhotoData>();
	/**
	 * Choices passed in by the caller, matched by value against each photo's imageUrl; requestData
	 * calls size() on this list without a null check, so the caller must pass a list.
	 */
	private ArrayList<ObjectData> illustrations;
	private View rootView;
	private MyAlbumChooseActivity activity;
	private boolean isDestoryed = false;
	private TextView confirm_textview;
	
	/**
	 * The context is cast to Activity, so it must be one; the caller matches request code 151 when
	 * the result comes back.
	 */
	public static void start(Context context,ArrayList<ObjectData> illustrations) {
		Intent intent = new Intent(context, MyAlbumChooseActivity.class);
		intent.putExtra("illustrations", illustrations);
		((Activity)context).startActivityForResult(intent, 151);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		illustrations = (ArrayList<ObjectData>) getIntent().getSerializableExtra("illustrations");
		rootView = mInflater.inflate(R.layout.activity_illustration_choose,
				getContentGroup(), false);
		setMyContentView(rootView);
		initViews();
		initData();
	}

	@Override
	protected void initViews() {
		setTitleStr("我的图片库");
		setLeftButton(R.layout.fh41_backbutton, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
		mGridView = (GridView) findViewById(R.id.gridview);
		// Colour 0 is fully transparent, so the grid draws no highlight of its own when a cell is
		// tapped.
		mGridView.setSelector(new ColorDrawable(0));
		confirm_textview = (TextView)rootView.findViewById(R.id.confirm_textview);
		confirm_textview.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// The returned choices come from the adapter, so mAdapter must already exist;
				// initData creates it right after initViews in onCreate.
				intent.putExtra("illustrations", mAdapter.getIllustrations());
				setResult(152, intent);
				activity.finish();
			}
		});
	}

	@Override
	protected void initData() {
		// The adapter is attached to the still-empty list before the request, so the grid already
		// exists while the loading page shows.
		mAdapter = new PhotoChooseAdapter(this, list, illustrations);
		mGridView.setAdapter(mAdapter);
		showLoading();
		requestData();
	}
	
	private void requestData(){
		MyHttpUtils mHttpUtils = new MyHttpUtils();
		mHttpUtils.addBodyParam("uid", MyappInfo.get_LoginInfoData().get_userId());
		mHttpUtils.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.getAlbumUrl(), new MyHttpUtils.OnNetCallBack() {
			
			@Override
			public void success(String json) {
				hideOtherPage();
				final JsonObject jsonObject = JsonObject.parse(json);
				// A response with no "data" object counts as having no content.
				if(jsonObject.getJsonObject("data") == null){
					showNullContentPage("暂无数据");
					return;
				}
				final JsonArray jsonArray = jsonObject.getJsonObject("data").getJsonArray("photoList");
				// A null photoList is treated as zero items and falls through to the empty check
				// below.
				for(int i=0;jsonArray!=null && i<jsonArray.size();i++){
					JsonObject data = (JsonObject) jsonArray.get(i);
					final PhotoData photoData = PhotoData.parser(data);
					// For example, if illustrations holds values A and B and a photo's imageUrl
					// equals B, the loop sets isChoose at index 1 and stops; TextUtils.equals also
					// counts two nulls as equal.
					for(int j=0;j<illustrations.size();j++){
						if(TextUtils.equals(photoData.imageUrl, illustrations.get(j).value)){
							photoData.isChoose = true;
							break;
						}
					}
					list.add(photoData);
				}
				if(list.size()==0){
					showNullContentPage("暂无数据");
					return;
				}
				mAdapter.notifyDataSetChanged();
			}
			
			@Override
			public void fail(int code, String message) {
				hideOtherPage();
				showNullContentPage(message);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		isDestoryed = true;
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Wraps the base-class blank page so its refresh action calls refresh(), which shows loading
	 * and sends the request again.
	 */
	private void showNullContentPage(String warn){
		hideOtherPage();
		showNullContentPage(new MybaseActivity.onRefreshContentListener() {
			
			@Override
			public void onRefresh() {
				refresh();
			}
		}, warn);
	}
	
	private void refresh(){
		showLoading();
		requestData();
	}
}
