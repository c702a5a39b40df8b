/*
 * Lets the user pick a textbook from a horizontal carousel of covers and then a lesson from the
 * list below it. Each lesson opens a reading screen or a mode dialog. initData reads the saved
 * textbook version from Setting preferences. With no saved version it requests the version list
 * first, otherwise it requests the textbook list directly. The textbook list response sets
 * currentTextbookIndex, and initScrollView builds the carousel, scrolls to that cover and loads
 * its lessons. The tap handlers, the scroll listener and delayed runnables all share
 * currentTextbookIndex, tempIndex, lastScroolX and photosCenterX. The saved version and textbook
 * ids in preferences decide what each request sends.
 */
package com.fenvatix.patiread;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvatix.patiread.adapter.ChooseTextbookLessonAdapter;
import com.fenvatix.patiread.base.MyBaseFragmentActivity;
import com.fenvatix.patiread.base.set.Setting;
import com.fenvatix.patiread.base.ui.BlurImageview;
import com.fenvatix.patiread.base.ui.RoundImageView;
import com.fenvatix.patiread.base.ui.ScrollListenerHorizontalScrollView;
import com.fenvatix.patiread.data.ChooseReadTextListData;
import com.fenvatix.patiread.data.ChooseTextBookListData;
import com.fenvatix.patiread.data.KeyValueData;
import com.fenvatix.patiread.data.ReadTextBaseData;
import com.fenvatix.patiread.data.TextbookVersionListData;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper;
import com.fenvatix.patiread.utils.AppTools;
import com.fenvatix.patiread.utils.MyLog;
import com.fenvatix.patiread.view.dialog.SelectReadTypeDialog;
import com.fenvatix.patiread.view.xlist.XListView;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 选择教材
 */
@SuppressLint("NewApi")
public class ChooseTextbookActivity extends MyBaseFragmentActivity
{
    public static final String  TAG               = "com.fenvatix.patiread.ChooseTextbookActivity";
    private ChooseTextbookActivity activity;
    /** 整个content部分的根View **/
    private View                rootView;

    /**
     * Values "1" to "4" pick a reading screen directly in onItemClick, and anything else,
     * including the empty string from the one-argument showPage, opens the mode dialog;
     * TextUtils.equals accepts null, so a missing extra also falls to the dialog.
     */
    private String              actionType       = "";
    private RelativeLayout      gallery_layout;

    private XListView           mXlv;
    private TextView 			content_name_textview;
    private ChooseTextbookLessonAdapter mAdapter;

    private LinearLayout lesson_load_error_layout;
    private TextView lesson_error_loading_text;
    private LinearLayout lesson_loading_layout;
	private ImageView lesson_loading_imageView;
	private AnimationDrawable lesson_loading_animation_drawable;

	
	private ScrollListenerHorizontalScrollView scrollview;
	private LinearLayout scrollview_inner_layout;
	
    private ArrayList<String> photos;//保存图片
    /**
     * Indexes both textbookData.textbookList and the children of scrollview_inner_layout, which
     * are added in list order, so the two stay aligned.
     */
    private int currentTextbookIndex = 0;
    /**
     * Content X coordinate of each cover's centre, filled in initScrollView; the scroll position
     * that centres cover i is photosCenterX[i] - screenWidth / 2.
     */
    private int[] photosCenterX;
    /**
     * Compared with currentTextbookIndex to decide whether the caption and lesson list need
     * reloading, and reassigned after each reload.
     */
    private int tempIndex;//用来缓存上一个currentTextbookIndex
    private int pagerWidth;
    private int pagerHeight;
    private int spaceWidth;
    private int scaleWidth;
    private int scaleHeight;
    private int layoutMargen;
    /**
     * Scroll X of the last settled cover; onScroll compares against it for direction and the IDLE
     * handler measures drag distance from it.
     */
    private int lastScroolX = 0;
    private int offsetX = 0; //两个条目滑动的跨度
    /**
     * Reused layout params: params shrinks the cover losing selection, params2 enlarges the one
     * gaining it.
     */
    private LinearLayout.LayoutParams params;
    private LinearLayout.LayoutParams params2;

    private ChooseTextBookListData textbookData;
    private TextbookVersionListData versionData;
    /**
     * The adapter holds this same list, so it is changed in place and followed by
     * notifyDataSetChanged.
     */
    private ArrayList<ReadTextBaseData> itemList = new ArrayList<ReadTextBaseData>();
    private ChooseReadTextListData readTextData;
    
    private PopupWindow popupWindow;
    
    /**只在最初才允许赋值titleRight**/
    private boolean initTitleRight = false;
    /**
     * Version name shown on the title bar, chosen in initTitleRight.
     */
    private String titleRightStr;

    private SelectReadTypeDialog selectTypeDialog ;
    
    /** 页面启动入口*/
    public static void showPage(Context context)
    {
    	// Empty actionType sends every lesson tap to the mode dialog.
    	ChooseTextbookActivity.showPage(context, "");
    }
    
    /** 页面启动入口*/
    public static void showPage(Context context,String actionType)
    {
        Intent intent = new Intent(context, ChooseTextbookActivity.class);
        intent.putExtra("actionType", actionType);
        context.startActivity(intent);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        MobclickAgent.onEvent(this, "SelectText");
        this.activity = this;
        
        // Read before initViews because the item click listener dispatches on it.
        actionType = getIntent().getStringExtra("actionType");
        
        rootView = mInflater.inflate(R.layout.choose_textbook_activity_layout, getContentGroup(), false);
        setMyContentView(rootView);
        // initViews must run first: initData sets the adapter on mXlv, which initViews looks up.
        initViews();
        initData();
    }

    @Override
    protected void initViews()
    {
        this.setTitleStr("选课文");
        this.setBackground(R.color.black);
        this.setLeftButton(R.layout.fh41_backbutton, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            	activity.finish();
            }
        });
        gallery_layout = (RelativeLayout) rootView.findViewById(R.id.gallery_layout);

        lesson_load_error_layout =  (LinearLayout) rootView.findViewById(R.id.lesson_load_error_layout);
    	lesson_error_loading_text = (TextView) lesson_load_error_layout.findViewById(R.id.lesson_error_loading_text);
    	lesson_loading_layout = (LinearLayout) rootView.findViewById(R.id.lesson_loading_layout);
		lesson_loading_imageView = (ImageView) lesson_loading_layout.findViewById(R.id.lesson_loading_imageView);
        
		content_name_textview = (TextView) rootView.findViewById(R.id.content_name_textview);
        
        mXlv = (XListView) rootView.findViewById(R.id.xlv);
        // Pull refresh and load more are both off, so the listener below is left empty.
        mXlv.setPullRefreshEnable(false);
        mXlv.setPullLoadEnable(false);
         
        mXlv.setXListViewListener(new XListView.IXListViewListener()
        {
            @Override
            public void onRefresh()
            {
            }

            @Override
            public void onLoadMore()
            {
            }
        });
        mXlv.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
            	MobclickAgent.onEvent(activity, "SelectText");
                // Positions include header views; subtracting them and range-checking keeps header
                // and footer taps from indexing itemList.
                int index = position - mXlv.getHeaderViewsCount();
                if (index < 0 || index >= itemList.size())
                {
                    return;
                }
                ReadTextBaseData item = itemList.get(index);
                if (TextUtils.equals("1", actionType))
                {
                	NewModelReadActivity.start(activity ,item.id);
                }
                else if (TextUtils.equals("2", actionType))
                {
                	ReadingActivity.start(activity ,item.id, "", ReadingActivity.READ_INDEX);
                }
                else if (TextUtils.equals("3", actionType))
                {
                	ReadingActivity.start(activity, item.id, "", ReadingActivity.FOLLOW_INDEX);
                }
                else if (TextUtils.equals("4", actionType))
                {
                	ReadingActivity.start(activity, item.id, "", ReadingActivity.RECITE_INDEX);
                }
                else 
                {   //弹出选择功能的对话框
                	showSelectTypeDialog(item);
                }
            }
        });
    }

    @Override
    protected void initData()
    {
        // The adapter shares itemList, which requestReadTextList fills later.
        mAdapter = new ChooseTextbookLessonAdapter(activity, itemList);
        mXlv.setAdapter(mAdapter);
        // The textbook list response also carries the version list, so the separate version
        // request is needed only when no version id is saved.
        if (TextUtils.isEmpty(Setting.getPreferences().getTextbookVersion()))
        {
        	requestTextbookVersionList();
        }
        else
        {
        	requestTextbookList();
        }
    }

    /** 获取教材版本列表*/
    private void requestTextbookVersionList()
    {
    	showLoading();
    	MyHttpUtils myHttpUtils = new MyHttpUtils();
    	myHttpUtils.send(HttpRequest.HttpMethod.POST, 
    			RequstManagerWrapper.get_TextBookVersionList(), new MyHttpUtils.OnNetCallBack() {
    				@Override
    				public void success(String strJson) {
    					// A response whose version data does not parse shows the empty page, and
    					// its retry requests the version list again while no version is saved.
    					hideOtherPage();
    					JsonObject json = JsonObject.parse(strJson);
    					// A missing or unparsable "data" object gives null here and ends at the
    					// empty page.
    					versionData = TextbookVersionListData.parser(json.getJsonObject("data"));
    					if (versionData == null)
    					{
    						showNullContentPage("暂无教材列表数据");
    						return;
    					}
    					// With no saved version, initTitleRight saves the first version's key,
    					// which requestTextbookList then sends as textbookVersionId, so this order
    					// matters.
    					initTitleRight();
    					requestTextbookList();
    				}
    				
    				@Override
    				public void fail(int code, String msg) {
    					showNullContentPage(msg);
    				}
    			});
    }

    /**
     * 初始化titleRight，只初始化一次
     */
	private void initTitleRight() {
		// Runs its body once; later version changes update the title through setTitleRightStr in
		// the popup instead.
		if (initTitleRight)
		{
			return;
		}
		String selectVersionId = Setting.getPreferences().getTextbookVersion();
		titleRightStr = "";
        // With nothing saved, entry 0 of the list becomes both the title text and the saved
        // version key.
        if (TextUtils.isEmpty(selectVersionId))
        {
        	//默认选中第一个版本
        	titleRightStr = versionData.textbookVersionList.get(0).value;
        	Setting.getPreferences().setTextbookVersion(versionData.textbookVersionList.get(0).key);
        }
        else
        {
        	// There is no break, so if several entries share the key the last wins, and no match
        	// leaves titleRightStr empty.
        	for (int index = 0; index < versionData.textbookVersionList.size(); index++)
        	{
        		if (TextUtils.equals(selectVersionId, versionData.textbookVersionList.get(index).key))
        		{  //选中的版本
        			titleRightStr = versionData.textbookVersionList.get(index).value;
        		}
        	}
        }
        // The button layout goes in with a null listener; setTitleRightInfo then supplies the text
        // and the click handler that opens the version popup.
        setRightButton(R.layout.choose_textbook_version_button, null);
        setTitleRightInfo(titleRightStr, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            	MobclickAgent.onEvent(activity, "TextbookSwitch");
            	//初始化并显示教材选择列表
            	popupWindow(getWindow().getDecorView().findViewById(android.R.id.content), 
            			activity, versionData.textbookVersionList);
            }
        });
        initTitleRight = true;
	}
    

	/** 获取教材列表*/
    private void requestTextbookList()
    {
    	showLoading();
    	MyHttpUtils myHttpUtils = new MyHttpUtils();
    	// choiceTextbookId is sent only when a textbook id is saved; the version popup clears it
    	// to let the server's choice apply.
    	myHttpUtils.addBodyParam("textbookVersionId",  Setting.getPreferences().getTextbookVersion());
    	if (!TextUtils.isEmpty(Setting.getPreferences().getTextbook()))
    	{
    		myHttpUtils.addBodyParam("choiceTextbookId", Setting.getPreferences().getTextbook());
    	}
    	myHttpUtils.send(HttpRequest.HttpMethod.POST, 
    			RequstManagerWrapper.get_TextBookList(), new MyHttpUtils.OnNetCallBack() {
    				@Override
    				public void success(String strJson) {
    					hideOtherPage();
    					JsonObject json = JsonObject.parse(strJson);
    					ChooseTextBookListData data = ChooseTextBookListData.parser(json.getJsonObject("data"));
    					
    					if (data == null)
    					{
    						showNullContentPage("暂无数据");
    						return;
    					}
    					textbookData = data;
    					// The popup lists the versions from this response, replacing any set from
    					// the version list request.
    					versionData = textbookData.versionList;
    					if (versionData == null)
    					{
    						showNullContentPage("未获取到教材版本信息，请稍后重试~");
    						return;
    					}
    					// Covers the path where a saved version skipped
    					// requestTextbookVersionList, so the title is still built once.
    					initTitleRight();
    					if (data.textbookList == null || data.textbookList.size() == 0)
    					{
    						showNullContentPage("暂无数据");
    					}
    					else
    					{  //初始化轮播图
    					   //记录默认选择的教材并滚动到相应的位置
    						String defultChooseTextbook = Setting.getPreferences().getTextbook();
    						// Uses the saved textbook, else the server's choiceTextbookId; with no
    						// match and no break, currentTextbookIndex keeps its previous value, 0
    						// at start or after a version switch.
    						if (TextUtils.isEmpty(defultChooseTextbook))
    						{
    							defultChooseTextbook = textbookData.choiceTextbookId;
    						}
    						for (int index = 0; index < textbookData.textbookList.size(); index++)
    						{
    							if (TextUtils.equals(defultChooseTextbook, textbookData.textbookList.get(index).id))
    							{  //初始化选择了哪一个
    								currentTextbookIndex = index;
    							}
    						}
    						// Builds the covers and, after a delay, loads the lessons of
    						// currentTextbookIndex.
    						initScrollView();
    					}
    				}
    				
    				@Override
    				public void fail(int code, String msg) {
    					showNullContentPage(msg);
    				}
    			});
    }
    
    /** 获取选课文列表*/
	private void requestReadTextList() {
		MyHttpUtils myHttpUtils = new MyHttpUtils();
		// Saving the id first means the next textbook list request sends it as choiceTextbookId
		// and reopens on this textbook.
		Setting.getPreferences().setTextbook(
				textbookData.textbookList.get(currentTextbookIndex).id);
		myHttpUtils.addBodyParam("textbookId",
				textbookData.textbookList.get(currentTextbookIndex).id);
		myHttpUtils.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper
				.get_ReadTextList(), new MyHttpUtils.OnNetCallBack() {
			@Override
			public void success(String strJson) {
				// Shows the list first; an empty result then swaps in the lesson error page.
				hideLessonOtherPage();
				JsonObject json = JsonObject.parse(strJson);
				readTextData = ChooseReadTextListData.parser(json
						.getJsonObject("data"));
				if (readTextData == null || readTextData.readtextList == null
						|| readTextData.readtextList.size() == 0) {
					showLessonNullContentPage("暂无数据");
					return;
				}
				// Clearing and notifying before addAll lets the adapter see an empty list before
				// the new items arrive.
				itemList.clear();
				mAdapter.notifyDataSetChanged();
				itemList.addAll(readTextData.readtextList);
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void fail(int code, String msg) {
				showLessonNullContentPage(msg);
			}
		});
		//设置背景
		new Handler().postDelayed(new Runnable(){
			@Override
			public void run() {
				RoundImageView childView = (RoundImageView) scrollview_inner_layout.getChildAt(currentTextbookIndex);
				if (childView != null)
				{
					childView.buildDrawingCache();
					Bitmap bitmap =  childView.getDrawingCache();
					Drawable drawable = BlurImageview.BlurImages(bitmap, activity);
					if(bitmap != null)
					{
						gallery_layout.setBackground(drawable);
					}
				}
			}}  ,300);
	}
    
	/**
	 * 初始化轮播图
	 */
	private void initScrollView() {
		// Reused across reloads, so it is cleared and refilled from the current textbook list.
		if (photos == null)
		{
			photos = new ArrayList<String>();
		}
		photos.clear();
		//初始化封面图列表
		for ( int index = 0; index < textbookData.textbookList.size(); index++)
        {
        	photos.add(textbookData.textbookList.get(index).cover_url);
        }
		
		photosCenterX = new int[photos.size()];
		//设置未当前view时候的宽度
		pagerWidth = AppTools.dip2px(activity, 85.71f);
		pagerHeight = AppTools.dip2px(activity, 120);
		//imageview之间的间隔
		spaceWidth = AppTools.dip2px(activity, 20);
		//比选中的View宽，实现放大效果
		scaleWidth = AppTools.dip2px(activity, 10);
		// Keeps a 135:189 width-to-height ratio for the enlarged cover; with pagerWidth 171 and
		// scaleWidth 20 px, 191 * 189 / 135 = 267.
		scaleHeight = (pagerWidth + scaleWidth) * 189 / 135;
		//中间View到两边的距离
		layoutMargen = (int) (((float)screenWidth / 2) - ((float)pagerWidth / 2));
		//每次滑动的跨度 
		offsetX = (pagerWidth + scaleWidth + spaceWidth) / 2;
		
		MyLog.i("zhl", "每个item的原始宽度pagerWidth = " + pagerWidth);
		MyLog.i("zhl", "图片变宽的尺寸scaleWidth = " + scaleWidth);
		MyLog.i("zhl", "两图之间的margin = " + AppTools.dip2px(activity, 20));
		
		//获取控件
		scrollview = (ScrollListenerHorizontalScrollView) rootView.findViewById(R.id.scrollview);
		scrollview.setHandler(new Handler());
		scrollview_inner_layout = (LinearLayout) rootView.findViewById(R.id.scrollview_inner_layout);
		//使用横向滑动
		for (int index = 0; index < photos.size(); index++)
		{
			RoundImageView imageView = new RoundImageView(this);
			imageView.roundDp = 10;
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setType(1);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(pagerWidth, pagerHeight);
			if (index == currentTextbookIndex)
			{
				lp.width = pagerWidth + scaleWidth;
				lp.height = scaleHeight;
			}
			else
			{  //未选中的宽度和高度
				lp.width = pagerWidth;
				lp.height = pagerHeight;
			}
			// Recomputed per cover from its own width so the first and last covers can sit at
			// screen centre; for screenWidth 1080 and width 191, 540 - 95.5 truncates to 444.
			layoutMargen = (int) (((float)screenWidth / 2) - ((float)lp.width / 2));
			MyLog.i("zhl", "两边的边距layoutMargen = " + layoutMargen);
			//设置imageView的左右间距
			if (index == 0)
			{  //第一个图标左边需要layoutMargen
				lp.leftMargin = layoutMargen;
			}
			else if (index == photos.size() - 1)
			{  //最后一个图标右边需要layoutMargen
				lp.rightMargin = layoutMargen;
				lp.leftMargin = spaceWidth;
			}
			else 
			{
				lp.leftMargin = spaceWidth;
			}
			//ImageView在滚动中，垂直居中
			lp.gravity = Gravity.CENTER_VERTICAL;
			imageView.setLayoutParams(lp);
			MyLog.i("zhl", "第" + index + "张图片的宽度lp.width = " + lp.width);
			// Example with screenWidth 1080, pagerWidth 171, spaceWidth 40, scaleWidth 20 and
			// cover 0 selected: cover 0 gives 444 + 0 + 95 + 10 = 549, so scroll 9 centres it;
			// cover 1 gives 454 + 211 + 85 + 10 = 760.
			photosCenterX[index] = layoutMargen + (pagerWidth + spaceWidth) * index + lp.width / 2 + scaleWidth / 2;
			MyLog.i("zhl", "第" + index + "张图片的中心点X坐标 = " + photosCenterX[index]);
			// Inserted at index so child position equals list position, which every getChildAt
			// call relies on.
			scrollview_inner_layout.addView(imageView, index);
			// Covers with an empty URL keep no image but still take their slot.
			if (!TextUtils.isEmpty(photos.get(index)))
			{
				bitmapUtils.display(imageView, photos.get(index));
			}
			final int clickIndex = index;
			imageView.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v)
				{
					//添加点击事件
					new Handler().postDelayed(new Thread(new Runnable(){
						@Override
						public void run() {
							currentTextbookIndex = clickIndex;
							// Tapping the already selected cover does nothing.
							if (tempIndex != currentTextbookIndex)
							{
								ImageView childView = (ImageView) scrollview_inner_layout.getChildAt(tempIndex);
								params = (LinearLayout.LayoutParams) childView.getLayoutParams();
								params.width = pagerWidth;
								params.height = pagerHeight;
								childView.setLayoutParams(params);
								
								childView = (ImageView) scrollview_inner_layout.getChildAt(currentTextbookIndex);
								params2 = (LinearLayout.LayoutParams) childView.getLayoutParams();
								params2.width = pagerWidth + scaleWidth;
								params2.height = scaleHeight;
								childView.setLayoutParams(params2);
								// scrollTo jumps without animation and records the new settled
								// position for later drag measurements.
								lastScroolX = photosCenterX[currentTextbookIndex] - screenWidth / 2;
								MyLog.i("zhl", "点击的条目为" + clickIndex + ", lastScroolX = " + lastScroolX);
								scrollview.scrollTo(lastScroolX, 0);
								//设置文字
								content_name_textview.setText(textbookData.textbookList.get(currentTextbookIndex).version_name + 
										"    " + textbookData.textbookList.get(currentTextbookIndex).grade+
										"    " + textbookData.textbookList.get(currentTextbookIndex).semester);
								//填充选课文列表数据
								refreshLessonList();
								tempIndex = currentTextbookIndex;
							}
						}
					}), 100);
				}
			});
		}
		//设置开始时初始化滚动的位置
		new Handler().postDelayed(new Thread(new Runnable(){
			@Override
			public void run() {
				lastScroolX = photosCenterX[currentTextbookIndex] - screenWidth / 2;
				MyLog.i("zhl", "初始化 lastScroolX = " + lastScroolX);
				scrollview.scrollTo(lastScroolX, 0);
				// Marks the starting cover as already loaded so the scroll handlers reload only
				// when the selection really changes.
				tempIndex = currentTextbookIndex;
				//设置文字
				content_name_textview.setText(textbookData.textbookList.get(currentTextbookIndex).version_name + 
						"    " + textbookData.textbookList.get(currentTextbookIndex).grade+
						"    " + textbookData.textbookList.get(currentTextbookIndex).semester);
				//填充选课文列表数据
				requestReadTextList();
			}
		}), 100);
		//设置滑动回弹的监听器
		scrollview.setOnScrollListener(new ScrollListenerHorizontalScrollView.OnScrollListener()
		{
			@Override
			public void onScrollType(final ScrollListenerHorizontalScrollView.ScrollType type)
			{
				MyLog.i("zhl", "scrollType = " + type + ", lastScroolX = " + lastScroolX);
				// Only the IDLE state is handled; snapping happens after the user lets go and
				// scrolling stops.
				if (type == ScrollListenerHorizontalScrollView.ScrollType.IDLE)
				{   //停止滑动
					MyLog.i("zhl", "currentTextbookIndex = " + currentTextbookIndex);
					// At the left edge there is nothing to snap back to, so lastScroolX resets to
					// 0 and only a changed selection is loaded.
					if (scrollview.getScrollX() <= 0)
					{ //如果已经滑倒最左边了，就不需要回退
						lastScroolX = 0;
						if (tempIndex != currentTextbookIndex)
						{
							//设置文字
							content_name_textview.setText(textbookData.textbookList.get(currentTextbookIndex).version_name + 
									"    " + textbookData.textbookList.get(currentTextbookIndex).grade+
									"    " + textbookData.textbookList.get(currentTextbookIndex).semester);
							//填充选课文列表数据
							refreshLessonList();
							tempIndex = currentTextbookIndex;
						}
						return;
						
					}
					
					int nowScrollX = scrollview.getScrollX();
					// Captured before lastScroolX can change, for use inside the posted runnables.
					final int tempScrollX = lastScroolX;
					int xMove = nowScrollX - lastScroolX;
					MyLog.i("zhl", "xMove = " + xMove + ", offsetX = " + offsetX);
					// Scroll X grew, so content moved toward later covers; onScroll has already
					// advanced currentTextbookIndex while passing thresholds.
					if (xMove > 0)
					{   //向左滑
						// Example: lastScroolX 9, offsetX 115, stopping at 150 gives xMove 141, so
						// it snaps to the centre of the current cover instead of returning to 9.
						if (xMove > offsetX)
						{  //滑动距离够长，滑到当前选中的图片
							MyLog.i("zhl", "向左滑，滑动距离足够长，计算自动滑动位置");
							final int toScrollX = photosCenterX[currentTextbookIndex] - screenWidth / 2;
							MyLog.i("zhl", "currentTextbookIndex = " + currentTextbookIndex + ", toScrollX = " + toScrollX);
							// Posting defers the smooth scroll past the current callback;
							// lastScroolX is updated inside so the next drag is measured from the
							// new cover.
							scrollview.post(new Runnable(){
								@Override
								public void run() {
									MyLog.i("zhl", "run方法  向左滑 toScrollX = " + toScrollX);
									lastScroolX = toScrollX;
									scrollview.smoothScrollTo(toScrollX, 0);
								}
							});
						}
						else
						{   //滑动距离不够长，回到本张图的位置
							MyLog.i("zhl", "向左滑，滑动距离太短，自动返回原地");
							scrollview.post(new Runnable(){
								@Override
								public void run() {
									scrollview.smoothScrollTo(tempScrollX, 0);
								}
							});
						}
					}
					else
					{   //向右滑
						// A zero xMove lands in this branch and, not exceeding offsetX, scrolls
						// back to tempScrollX.
						if (Math.abs(xMove) > offsetX)
						{  //滑动距离够长，滑到当前选中的图片
							MyLog.i("zhl", "向右滑，滑动距离足够长，计算自动滑动位置");
							final int toScrollX = photosCenterX[currentTextbookIndex] - screenWidth / 2;
							MyLog.i("zhl", "currentTextbookIndex = " + currentTextbookIndex + ", toScrollX = " + toScrollX);
							scrollview.post(new Runnable(){
								
								@Override
								public void run() {
									MyLog.i("zhl", "run方法  向右滑 toScrollX = " + toScrollX);
									lastScroolX = toScrollX;
									scrollview.smoothScrollTo(toScrollX, 0);
								}
							});
						}
						else
						{   //滑动距离不够长，回到本张图的位置
							MyLog.i("zhl", "向右滑，滑动距离太短，自动返回原地");
							scrollview.post(new Runnable(){
								@Override
								public void run() {
									scrollview.smoothScrollTo(tempScrollX, 0);
								}
							});
						}
					}
					
					// Reloads caption and lessons only if the drag changed the selection.
					if (tempIndex != currentTextbookIndex)
					{
						//设置文字
						content_name_textview.setText(textbookData.textbookList.get(currentTextbookIndex).version_name + 
								"    " + textbookData.textbookList.get(currentTextbookIndex).grade+
								"    " + textbookData.textbookList.get(currentTextbookIndex).semester);
						//填充选课文列表数据
						refreshLessonList();
						tempIndex = currentTextbookIndex;
					}
				}
			}

			@Override
			public void onScroll(int scrollX)
			{
				MyLog.i("zhl", "scrollX = " + scrollX);
				int position = currentTextbookIndex ;
				//向左滑
				if (scrollX > lastScroolX)
				{
					//第二个if表示滑动的距离已经超过半个条目的跨度
					if (scrollX > photosCenterX[currentTextbookIndex] - screenWidth / 2 + 
							(pagerWidth + scaleWidth + spaceWidth) / 2 && 
							currentTextbookIndex < photos.size() - 1)
					{
						//缩小当前图
						ImageView childView = (ImageView) scrollview_inner_layout.getChildAt(position);
						params = (LinearLayout.LayoutParams) childView.getLayoutParams();
						params.width = pagerWidth;
						params.height = pagerHeight;
						childView.setLayoutParams(params);
						
						//放大下一张
						childView = (ImageView) scrollview_inner_layout.getChildAt(position + 1);
						params2 = (LinearLayout.LayoutParams) childView.getLayoutParams();
						params2.width = pagerWidth + scaleWidth;
						params2.height = scaleHeight;
						childView.setLayoutParams(params2);
						
						// Advances at most one cover per onScroll callback, each step measured
						// from the newly selected cover.
						currentTextbookIndex++;
					}
				}
				//向右滑
				else if (scrollX < lastScroolX)
				{
					//第二个if表示滑动的距离已经超过半个条目的跨度
					if (scrollX < photosCenterX[currentTextbookIndex] - screenWidth / 2 - 
							(pagerWidth + scaleWidth + spaceWidth) / 2 && 
							currentTextbookIndex > 0)
					{
						//缩小当前图
						ImageView childView = (ImageView) scrollview_inner_layout.getChildAt(position);
						params = (LinearLayout.LayoutParams) childView.getLayoutParams();
						params.width = pagerWidth;
						params.height = pagerHeight;
						childView.setLayoutParams(params);
						
						//放大上一张
						childView = (ImageView) scrollview_inner_layout.getChildAt(position - 1);
						params2 = (LinearLayout.LayoutParams) childView.getLayoutParams();
						params2.width = pagerWidth + scaleWidth;
						params2.height = scaleHeight;
						childView.setLayoutParams(params2);
						
						currentTextbookIndex--;
					}
				}
				
			}
		});
	}
    
    /**
     * Wraps the base class page with a retry that reruns the same startup choice as initData.
     */
    private void showNullContentPage(String tagStr)
	{
    	hideOtherPage();
        // The retry requests the version list first when no version is saved.
        showNullContentPage(new MyBaseFragmentActivity.onRefreshContentListener()
        {
            @Override
            public void onRefresh()
            {
            	ChooseTextbookActivity.this.refresh();
            }
        }, tagStr);
	}

    private void refresh()
    {
    	if (TextUtils.isEmpty(Setting.getPreferences().getTextbookVersion()))
    	{
    		requestTextbookVersionList();
    	}
    	else
    	{
    		requestTextbookList();
    	}
    }

    /**显示加载异常的页面*/
    private void showLessonNullContentPage(String text)
    {
        // Resets the lesson views, then hides the list and shows the error layout, whose tap
        // reloads the lessons of the current textbook.
        hideLessonOtherPage();

        mXlv.setVisibility(View.GONE);
        lesson_loading_layout.setVisibility(View.GONE);
        lesson_load_error_layout.setVisibility(View.VISIBLE);
        // An empty message falls back to a default text.
        lesson_error_loading_text.setText(TextUtils.isEmpty(text) ? "网络异常" : text);
        lesson_load_error_layout.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v) {
				refreshLessonList();
			}
		});
    }

    /**显示正在加载的页面*/
    private void showLessonLoading()
    {
        mXlv.setVisibility(View.GONE);
        lesson_loading_layout.setVisibility(View.VISIBLE);
        lesson_load_error_layout.setVisibility(View.GONE);

        startLessonLoadingAnim();
    }

    /** 隐藏加载中、加载失败的页面*/
    private void hideLessonOtherPage()
    {
        mXlv.setVisibility(View.VISIBLE);

        stopLessonLoadingAnim();
        lesson_loading_layout.setVisibility(View.GONE);
        lesson_load_error_layout.setVisibility(View.GONE);
    }

    /**
     * Used after a selection change or retry, so the loading page shows while lessons are fetched.
     */
    private void refreshLessonList()
    {
    	showLessonLoading();
    	requestReadTextList();
    }

    /**开启加载动画*/
	private void startLessonLoadingAnim() {
		// Stopping first puts the animation in a known state before it is restarted.
		stopLessonLoadingAnim();

		if (lesson_loading_imageView == null) {
			lesson_loading_imageView = (ImageView) lesson_loading_layout.findViewById(R.id.lesson_loading_imageView);
		}

		// The animation is the image view's background, fetched once and kept in the field.
		if (lesson_loading_animation_drawable == null) {
			lesson_loading_animation_drawable = (AnimationDrawable) lesson_loading_imageView.getBackground();
		}

		if (!lesson_loading_animation_drawable.isRunning()) {
			lesson_loading_animation_drawable.start();
		}
	}

	/*** 关闭加载动画*/
	private void stopLessonLoadingAnim() {
		if (lesson_loading_animation_drawable != null && lesson_loading_animation_drawable.isRunning()) {
			lesson_loading_animation_drawable.stop();
		}
	}

	/**
	 * 显示教材版本选择列表
	 * 
	 * @param view 弹出位置的view
	 * @param context
	 * @param typeList 教材版本数据
	 */
	public void popupWindow(View view, Context context, ArrayList<KeyValueData> typeList)
	{
		// Any open popup is closed before a new one is built from typeList.
		if (popupWindow != null && popupWindow.isShowing())
		{
			popupWindow.dismiss();
		}
		View contentView = activity.getLayoutInflater().inflate(
		        R.layout.drop_listview_layout, null);
		// Taps on the popup's own background, outside any item, close it.
		contentView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dismiss();
			}
		});
		LinearLayout content_layout = (LinearLayout) contentView.findViewById(R.id.content_layout);
		LinearLayout.LayoutParams item_text_lp = new LinearLayout.LayoutParams(
		                                                                       LinearLayout.LayoutParams.MATCH_PARENT,
		                                                                       LinearLayout.LayoutParams.WRAP_CONTENT);
		
		item_text_lp.leftMargin = AppTools.dip2px(activity, 10);
		item_text_lp.rightMargin = AppTools.dip2px(activity, 10);

		for (int index = 0; index < typeList.size(); index++)
		{
			final KeyValueData item = typeList.get(index);
			TextView textView = new TextView(activity);
			textView.setPadding(0, AppTools.dip2px(activity, 15), 0, AppTools.dip2px(activity, 15));
			textView.setTextSize(16);
			textView.setText(item.value);
			textView.setBackgroundResource(R.color.white);
			textView.setGravity(Gravity.CENTER);
			// The saved version is highlighted.
			if (TextUtils.equals(Setting.getPreferences().getTextbookVersion(), item.key))
			{
				textView.setTextColor(Color.parseColor("#0681b9"));
			}
			else
			{
				textView.setTextColor(Color.parseColor("#A2A2A2"));
			}

			textView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Choosing a new version saves its key, updates the title, clears the carousel
					// and saved textbook and resets the index so the reloaded list starts from the
					// server's choice; choosing the current one only closes the popup.
					if (!TextUtils.equals(Setting.getPreferences().getTextbookVersion(), item.key))
					{
						//记录选中的教材版本信息
						Setting.getPreferences().setTextbookVersion(item.key);
						setTitleRightStr(item.value);
						if (scrollview_inner_layout != null)
						{
							scrollview_inner_layout.removeAllViews();
						}
						currentTextbookIndex = 0;
						Setting.getPreferences().setTextbook("");
						requestTextbookList();
					}
					dismiss();
				}
			});
			content_layout.addView(textView, item_text_lp);
			// A one-pixel divider goes between items, none after the last.
			if (index < typeList.size() - 1)
			{
				View div = new View(activity);
				LinearLayout.LayoutParams item_div_lp = new LinearLayout.LayoutParams(
				                                                                      LinearLayout.LayoutParams.MATCH_PARENT,
				                                                                      1);
				div.setBackgroundResource(R.color.base_div_line_color);
				content_layout.addView(div, item_div_lp);
			}
		}

		// Focus lets the content view receive the back key handled below.
		contentView.setFocusable(true);
		contentView.setFocusableInTouchMode(true);

		// Sized to the anchor, which is the activity content view.
		popupWindow = new PopupWindow(contentView, view.getWidth(), view.getHeight());
		popupWindow.setFocusable(true);
		
		ColorDrawable dw = new ColorDrawable(Color.parseColor("#80000000"));
		popupWindow.setBackgroundDrawable(dw);

		popupWindow.setOutsideTouchable(false);

		// Back pressed inside the focused popup dismisses it and clears the field, so the next
		// open builds a fresh one.
		contentView.setOnKeyListener(new View.OnKeyListener()
		{
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				if (keyCode == KeyEvent.KEYCODE_BACK)
				{
					popupWindow.dismiss();
					popupWindow = null;
					return true;
				}
				return false;
			}

		});
		// The negative Y offset equal to the anchor height places the popup over the anchor
		// instead of below it.
		popupWindow.showAsDropDown(view, 0, -view.getHeight());
		popupWindow.update();
	}
    
	public void dismiss()
	{
		if (popupWindow != null && popupWindow.isShowing())
		{
			popupWindow.dismiss();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back closes an open popup first and only otherwise reaches the base activity.
		if (keyCode == KeyEvent.KEYCODE_BACK 
				&& event.getAction() == KeyEvent.ACTION_DOWN)
		{
			if (popupWindow != null && popupWindow.isShowing())
			{
				popupWindow.dismiss();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 显示用户选择要走哪个流程的Dialog
	 * 
	 * @param item 选中的课文
	 */
	private void showSelectTypeDialog(ReadTextBaseData item)
	{
        // Any open dialog is closed; the new one gets the lesson id, name and subtitle URL, the
        // current textbook's grade and semester and the version name from the title bar.
        if (selectTypeDialog != null && selectTypeDialog.isShowing())
        {
            selectTypeDialog.dismiss();
        }
        selectTypeDialog = new SelectReadTypeDialog(ChooseTextbookActivity.this, R.style.MyDialogStyle, item.id, item.name, 
        		textbookData.textbookList.get(currentTextbookIndex).grade, textbookData.textbookList.get(currentTextbookIndex).semester, this.getTitleRightStr(), item.subtitle_url);
        selectTypeDialog.show();
	}

}
