/*
 * Shows a loading animation, posts a request for home data and, if the "data"/"recommends" part
 * holds items, builds a horizontally scrolling strip of cover images with one item enlarged;
 * otherwise it shows an error page that retries on tap. The image strip keeps shared state: the
 * enlarged item index, the index that was last centred, the last snapped scroll offset and each
 * image's centre X. Scroll callbacks move the enlargement while the user drags, and the idle
 * callback snaps the strip to the enlarged item or back to where it was. Tapping an image centres
 * it and runs its action. The "all" button, or dragging past the last item, opens the full reading
 * list. initViews must run before initData because the loading and error helpers use the views it
 * looks up.
 */
package com.fenvatix.patiread.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvatix.patiread.MainTabActivity;
import com.fenvatix.patiread.OutsideReadingActivity;
import com.fenvatix.patiread.R;
import com.fenvatix.patiread.base.BaseFragment;
import com.fenvatix.patiread.base.set.ParserActivityAction;
import com.fenvatix.patiread.base.ui.ScrollListenerHorizontalScrollView;
import com.fenvatix.patiread.base.ui.ScrollListenerHorizontalScrollView.ScrollType;
import com.fenvatix.patiread.data.adObjectList;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper;
import com.fenvatix.patiread.utils.AppTools;
import com.fenvatix.patiread.utils.BitmapUtil;
import com.fenvatix.patiread.utils.MyLog;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class MainOutClassReadHomeFragment extends BaseFragment{
	
	public static final String TAG = "com.fenvatix.patiread.ChooseTextbookActivity";

	/**
	 * Set in onCreate by casting the host, so this fragment can only be attached to a
	 * MainTabActivity; any other host throws ClassCastException.
	 */
	private MainTabActivity activity;
	
	private View rootView;
	
	private ImageView bg_imageview;
	private RelativeLayout gallery_layout;
	private ScrollListenerHorizontalScrollView scrollview;
	
	//滚动内容布局
	private LinearLayout scrollview_inner_layout;
	
	//全部按钮
	private TextView all_textview;
	
	/**图片链接*/
	private ArrayList<String> photos;
	
	/**
	 * Index of the item currently drawn enlarged. onScroll moves it one step at a time, and a tap
	 * sets it directly.
	 */
	private int currentTextbookIndex = 0;
	/*图片中心X坐标*/
	private int[] photosCenterX;
	/**内部加载布局*/
	private LinearLayout inner_load_error_layout, inner_loading_layout;
	/**内部加载布局-动画效果*/
	private ImageView inner_loading_imageView;
	/**内部加载布局-text*/
	private TextView inner_error_loading_text;
	/**内部加载布局-动画对象*/
	private AnimationDrawable lesson_loading_animation_drawable;
	
	private adObjectList data;
	/*图片宽高-用来控制缩放*/
	private int pagerWidth, pagerHeight;
	/*放大缩放*/
	private int scaleWidth , scaleHeight;
	
	/*图片间距*/
	private int spaceWidth;
	
	/**最左边的边距*/
	private int layoutMargen;
	
	/**
	 * Layout params objects reused for the item being shrunk (params) and the item being enlarged
	 * (params2).
	 */
	private LinearLayout.LayoutParams params , params2;
	
	/**滑动距离超过该值时滚动到当前选中页，否则回到原位*/
	private int offsetX;
	
	/**前一页的位移*/
	private int lastScroolX = 0;
	
	/**
	 * Latest offset reported by onScroll; the touch-move listener reads it to tell whether the
	 * strip has reached the last item.
	 */
	private int mScroolX = 0;
	
	/**临时切换的页*/
	private int tempIndex;

	public MainOutClassReadHomeFragment() {
		
	}
	
	public static MainOutClassReadHomeFragment getInstance(){
		MainOutClassReadHomeFragment fragment = new MainOutClassReadHomeFragment();
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (MainTabActivity) getActivity();
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Inflated with attachToRoot false and then handed to setContentView, so the base class
		// decides where the view is placed.
		rootView = mInflater.inflate(R.layout.main_outside_home_fragment, this.getContentGroup(),false);
		setContentView(rootView);
		initViews();
		initData();
	}

	@Override
	protected void initViews() {
		hideTitle();
		gallery_layout = (RelativeLayout) rootView.findViewById(R.id.gallery_layout);
		//内部加载
		inner_load_error_layout = (LinearLayout) rootView.findViewById(R.id.inner_load_error_layout);
		inner_error_loading_text = (TextView) inner_load_error_layout.findViewById(R.id.inner_error_loading_text);
		inner_loading_layout = (LinearLayout) rootView.findViewById(R.id.inner_loading_layout);
		inner_loading_imageView = (ImageView) inner_loading_layout.findViewById(R.id.inner_loading_imageView);
		
		bg_imageview = (ImageView) rootView.findViewById(R.id.bg_imageview);
		  all_textview = (TextView) rootView.findViewById(R.id.all_textview);
		  
		  all_textview.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				OutsideReadingActivity.start(activity, "");
			}
		});
	}

	@Override
	protected void initData() {
		showInnerLoading();
		requestData();
	}
	
	  //加载首页数据	 
	  private void requestData() {
			// Both callbacks change view visibility, so the later visibility calls decide what
			// ends up on screen: success first shows the gallery, then may switch to the empty
			// page.
			new MyHttpUtils().send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.get_ExtrareadingHomeUrl(), new MyHttpUtils.OnNetCallBack() {
				@Override
				public void success(String result) {
					hideInnerOtherPage();
					JsonObject jo = JsonObject.parse(result).getJsonObject("data");
					if (jo == null) {
						showInnerNullContentPage("暂无数据");
						return;
					}
					// Null data, an unparseable "recommends" object and an empty content list each
					// lead to the same "暂无数据" page; only a non-empty list builds the strip.
					adObjectList  a=adObjectList.parserAD(jo.getJsonObject("recommends"));
					if(a==null){
						showInnerNullContentPage("暂无数据");
						return;
					}
					data=a;
					if(a.contentList==null||a.contentList.size()==0){
						showInnerNullContentPage("暂无数据");					
					}else{
						initScrollView();
					}
				}

				@Override
				public void fail(int error, String msg) {
					showInnerNullContentPage(msg);
				}
			});
		}
	  
		/**
		 * Must run only after data holds a non-empty contentList, because every array here is
		 * sized from it and the listeners index photosCenterX by item position.
		 */
		private void initScrollView(){
			//1 初始化所有页面的view
			if(photos == null) photos = new ArrayList<String>();
			photos.clear();
			/*收集图片链接*/
			for(int i=0;i<data.contentList.size();i++){
				photos.add(data.contentList.get(i).content);
			}
			photosCenterX = new int[photos.size()];
			//1.1 初始化最大尺寸，缩小尺寸、
			//1.1.1 每个item的原始尺寸
			pagerWidth=screenWidth-AppTools.dip2px(activity, 100);
			// Height follows the 300:475 ratio; for example, a pagerWidth of 780 gives 780 * 475 /
			// 300 = 1235.
			pagerHeight = pagerWidth * 475 / 300; //图片显示比例宽300*高475
			//1.1.2 间隔 20dp
			spaceWidth = AppTools.dip2px(activity, 20);
			//1.1.3 图片变宽的尺寸
			scaleWidth = AppTools.dip2px(activity, 0);
			//1.1.4 图片变高的尺寸
			scaleHeight = (pagerHeight + scaleWidth) * 1 / 1;
			//1.1.5 图片两边的边距
			layoutMargen = (int) ((screenWidth / 2.0F) - (pagerWidth / 2.0F));			
			//1.2 两图中心距离的一半：(图片原始宽度 + 变化宽度 + 图片间距) / 2
			offsetX = (pagerWidth + scaleWidth + spaceWidth) / 2;
			MyLog.i("zhl", "每个item的原始宽度pagerWidth = " + pagerWidth);
			MyLog.i("zhl", "图片变宽的尺寸scaleWidth = " + scaleWidth);
			MyLog.i("zhl", "两图之间的margin = " + AppTools.dip2px(activity, 20));
			//1.3 设置ScrollView
			scrollview = (ScrollListenerHorizontalScrollView) rootView.findViewById(R.id.scrollview);
			scrollview.setHandler(new Handler());
			scrollview_inner_layout = (LinearLayout) rootView.findViewById(R.id.scrollview_inner_layout);
			
			//1.4 批量添加图片
			for(int i=0;i<photos.size();i++){
				final ImageView iv = new ImageView(activity);
				iv.setScaleType(ScaleType.CENTER_INSIDE);
				/*加载前的默认图*/
				iv.setImageResource(R.drawable.test_maintab_outclass_book);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				// Only the item at currentTextbookIndex gets the enlarged size; every other item
				// uses the standard size.
				if(i == currentTextbookIndex){
					lp.width = pagerWidth + scaleWidth;
					lp.height = scaleHeight;
				}else{
					/*标准尺寸*/
					lp.width = pagerWidth;
					lp.height = pagerHeight;
				}
				/**根据图片的尺寸动态调整左右两个边距*/
				layoutMargen = (int) ((screenWidth / 2.0F) - (lp.width / 2.0F));				
				MyLog.i("zhl", "两边的边距layoutMargen = " + layoutMargen);
				// The first item gets a left margin that lets it sit in the middle of the screen.
				// The last item gets the same margin on its right side, and every item after the
				// first is separated by spaceWidth.
				if(i == 0){
					lp.leftMargin = layoutMargen;
				}else if(i == photos.size() -  1){
					lp.rightMargin = layoutMargen;
					lp.leftMargin = spaceWidth;
				}else{
					lp.leftMargin = spaceWidth;
				}
				lp.gravity = Gravity.CENTER_VERTICAL;
				iv.setLayoutParams(lp);
				MyLog.i("zhl", "第" + i + "张图片的宽度lp.width = " + lp.width);
				/**记录图片中心点的X坐标 = 边距 + （图片原始宽度 + 图片间距）* i + 当前图片宽度二分之一 + 变宽尺寸二分之一*/
				photosCenterX[i] = layoutMargen + ((pagerWidth + spaceWidth) * i) + (lp.width / 2) + (scaleWidth / 2);
				MyLog.i("zhl", "第" + i + "张图片的中心点X坐标 = " + photosCenterX[i]);
				//添加进入布局
				scrollview_inner_layout.addView(iv, i);
				// Images with an empty link keep the placeholder resource and are never sent to
				// the loader.
				if(!TextUtils.isEmpty(photos.get(i))) {
					bitmapUtils.display(iv, photos.get(i), new BitmapLoadCallBack<View>() {
						@Override
						public void onLoadCompleted(View arg0, String arg1, Bitmap arg2, BitmapDisplayConfig arg3, BitmapLoadFrom arg4) {
							// Rescales the bitmap to pagerWidth wide and keeps its aspect ratio; a
							// 600x950 bitmap becomes 780 by 780 * 950 / 600 = 1235. A failed load
							// leaves the placeholder in place.
							Bitmap b = BitmapUtil.zoom(arg2,pagerWidth,pagerWidth*arg2.getHeight()/arg2.getWidth());
							iv.setImageBitmap(b);
						}

						@Override
						public void onLoadFailed(View arg0, String arg1, Drawable arg2) {

						}
					});
				}				
				//点击居中放大缩小
				final int clickIndex = i;
				iv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(final View v) {
						// The Thread objects are used only as Runnables: the Handler calls their
						// run() on the main thread, so no thread is started and the layout changes
						// happen on the UI thread.
						Thread r = new Thread(new Runnable() {
							public void run() {
								currentTextbookIndex = clickIndex;
								/**恢复之前选中项的尺寸，放大当前点击项*/
								if(tempIndex != currentTextbookIndex){
									// Shrinks the previously centred item and enlarges the tapped
									// one, then scrolls so that the tapped item's centre lands at
									// mid-screen.
									ImageView ivPre = (ImageView) scrollview_inner_layout.getChildAt(tempIndex);
									params = (LinearLayout.LayoutParams) ivPre.getLayoutParams();
									params.width = pagerWidth;
									params.height = pagerHeight;
									ivPre.setLayoutParams(params); 
									
									ImageView ivNext = (ImageView) scrollview_inner_layout.getChildAt(currentTextbookIndex);
									params2 = (LinearLayout.LayoutParams) ivNext.getLayoutParams();
									params2.width = pagerWidth + scaleWidth;
									params2.height = scaleHeight;
									ivNext.setLayoutParams(params2); 
									
									/**记录第N页对应的偏移位置，使第N页居中显示*/
									lastScroolX = (photosCenterX[currentTextbookIndex] - screenWidth / 2);
									MyLog.i("zhl", "点击的条目为" + clickIndex + ", lastScroolX = " + lastScroolX);
									scrollview.scrollTo(lastScroolX, 0);
									tempIndex = currentTextbookIndex;
								}
								/*执行跳转动作*/
								ParserActivityAction.gotoHrefLinkAction(activity,data.contentList.get(currentTextbookIndex).action);
								
							}
						});
						/*延迟100ms执行*/
						new Handler().postDelayed(new Thread(r), 100);
					}
				});
			}
			
			/**初始化滚动的位置*/
			new Handler().postDelayed(new Thread(new Runnable() {
				@Override
				public void run() {
					lastScroolX =  (photosCenterX[currentTextbookIndex] - screenWidth / 2);
					MyLog.i("zhl", "初始化 lastScroolX = " + lastScroolX);
					scrollview.scrollTo(lastScroolX, 0);
					tempIndex = currentTextbookIndex;
				}
			}), 100);
		
			//2 滚动监听
			//2.1 滚动类型
			scrollview.setOnScrollListener(new ScrollListenerHorizontalScrollView.OnScrollListener() {
				/**
				 * 滚动状态变化，停止滚动时自动对齐
				 */
				public void onScrollType(ScrollType scrollType) {
					MyLog.i("zhl", "scrollType = " + scrollType + ", lastScroolX = " + lastScroolX);
					// Snapping happens only when scrolling has stopped; other scroll types are
					// only logged.
					if(scrollType == ScrollType.IDLE){
						MyLog.i("zhl", "currentTextbookIndex = " + currentTextbookIndex);
						// At the left edge there is nothing to snap, so the origin is reset to 0
						// and the method returns early.
						if(scrollview.getScrollX() <= 0){
							lastScroolX = 0;
							if(tempIndex != currentTextbookIndex){
								tempIndex = currentTextbookIndex;
							}
							return;
						}
						// The distance moved since the last snapped position decides the outcome.
						// Beyond offsetX the strip snaps to the item that onScroll has already
						// made current; otherwise it returns to tempScrollX.
						int xMove = scrollview.getScrollX() - lastScroolX;
						// Captured before any posted Runnable runs, because the long-drag branches
						// overwrite lastScroolX.
						final int tempScrollX = lastScroolX;
						final int toScrollX;
						MyLog.i("zhl", "xMove = " + xMove + ", offsetX = " + offsetX);
						
						if(xMove > 0){
							/*向左滑*/
							if(xMove > offsetX){
								MyLog.i("zhl", "向左滑，滑动距离足够长，计算自动滑动位置");
								/*设定好滑动的位置*/
								toScrollX = (photosCenterX[currentTextbookIndex ] - screenWidth / 2);
								MyLog.i("zhl", "currentTextbookIndex = " + currentTextbookIndex + ", toScrollX = " + toScrollX);
								Thread r = new Thread(new Runnable() {
									@Override
									public void run() {
										MyLog.i("zhl", "run方法  向左滑 toScrollX = " + toScrollX);
										lastScroolX = toScrollX;
										scrollview.smoothScrollTo(toScrollX, 0);
									}
								});
								scrollview.post(r);
							}else{
								MyLog.i("zhl", "向左滑，滑动距离太短，自动返回原地");
								Thread r = new Thread(new Runnable() {
									@Override
									public void run() {
										scrollview.smoothScrollTo(tempScrollX, 0);
									}
								});
								scrollview.post(r);
							}
						}else{
							if(Math.abs(xMove) > offsetX){
								MyLog.i("zhl", "向右滑，滑动距离足够长，计算自动滑动位置");
								/*设定好滑动的位置*/
								toScrollX = (photosCenterX[currentTextbookIndex] - screenWidth / 2);
								MyLog.i("zhl", "currentTextbookIndex = " + currentTextbookIndex + ", toScrollX = " + toScrollX);
								Thread r = new Thread(new Runnable() {
									@Override
									public void run() {
										MyLog.i("zhl", "run方法  向右滑 toScrollX = " + toScrollX);
										lastScroolX = toScrollX;
										scrollview.smoothScrollTo(toScrollX, 0);
									}
								});
								scrollview.post(r);
							}else{
								MyLog.i("zhl", "向右滑，滑动距离太短，自动返回原地");
								Thread r = new Thread(new Runnable() {
									@Override
									public void run() {
										scrollview.smoothScrollTo(tempScrollX, 0);
									}
								});
								scrollview.post(r);
							}
						}
						// Keeps tempIndex in step with the item left enlarged, so that a later tap
						// shrinks the right view.
						if(tempIndex != currentTextbookIndex){
							tempIndex = currentTextbookIndex;
						}
					}
				}
				/**
				 * 滚动过程中根据位置切换放大的页
				 */
				public void onScroll(int scrollX) {
					MyLog.i("zhl", "scrollX = " + scrollX);
					mScroolX = scrollX;
					// This local shadows the field of the same name and only holds the index as it
					// was before this call.
					int tempIndex = currentTextbookIndex;
					if(scrollX > lastScroolX){
						// Moves the enlargement forward once the offset passes the current item's
						// snap offset plus half a step, for example 840 + 420 = 1260 for item 1.
						// It advances at most one item per callback and never past the last item.
						if(scrollX > (photosCenterX[currentTextbookIndex] - screenWidth / 2 + (pagerWidth + scaleWidth + spaceWidth) / 2) && currentTextbookIndex < photos.size() - 1){
							ImageView ivPre = (ImageView) scrollview_inner_layout.getChildAt(tempIndex);
							params = (LinearLayout.LayoutParams) ivPre.getLayoutParams();
							
							params.width = pagerWidth;
							params.height = pagerHeight;
							ivPre.setLayoutParams(params); 
							
							ImageView ivNext = (ImageView) scrollview_inner_layout.getChildAt( tempIndex + 1);
							params2 = (LinearLayout.LayoutParams) ivNext.getLayoutParams();
						
							params2.width = pagerWidth + scaleWidth;
							params2.height = scaleHeight;
							ivNext.setLayoutParams(params2); 
							currentTextbookIndex += 1;
						}
					}else if(scrollX < lastScroolX){
						// The mirror case for backward movement: it passes half a step below the
						// current snap offset and never goes below index 0.
						if(scrollX < (photosCenterX[currentTextbookIndex] - screenWidth / 2 - (pagerWidth + scaleWidth + spaceWidth) / 2) && currentTextbookIndex > 0){
							ImageView ivPre = (ImageView) scrollview_inner_layout.getChildAt(tempIndex);
							params = (LinearLayout.LayoutParams) ivPre.getLayoutParams();
							params.width = pagerWidth;
							params.height = pagerHeight;
							ivPre.setLayoutParams(params); 
							
							ImageView ivNext = (ImageView) scrollview_inner_layout.getChildAt( tempIndex - 1);
							params2 = (LinearLayout.LayoutParams) ivNext.getLayoutParams();
							params2.width = pagerWidth + scaleWidth;
							params2.height = scaleHeight;
							ivNext.setLayoutParams(params2); 
							currentTextbookIndex -= 1;
						}
					}
				}
			});
			
			//2.2 滑到最后一页后继续左滑时进入全部列表
			scrollview.setOnTouchMoveListener(new ScrollListenerHorizontalScrollView.OnTouchMoveListener() {
				@Override
				public void onTouchMove(float distanceX, float distanceY) {
					MyLog.i("zhl", "mScroolX = " + mScroolX + ", 最后一个页面的中心店偏移量" +(photosCenterX[photos.size() - 1] - screenWidth / 2));
					MyLog.i("zhl", "当前的滚动距离 = " + scrollview.getScrollX());
					// Opens the full list only when the last reported offset is within 10 pixels
					// of the last item's snap offset and this move reports distanceX below -100.
					if( mScroolX > (photosCenterX[photos.size() - 1] - screenWidth / 2) - 10 && distanceX < -100){
						OutsideReadingActivity.start(activity, "");
					}
				}
			});
	}

	//平铺布局失败，处理界面
	private void showInnerNullContentPage(String msg) {
		// Called first because it also stops the loading animation; the lines after it then hide
		// the gallery that it had made visible.
		hideInnerOtherPage();
		gallery_layout.setVisibility(View.GONE);
		//内部加载中 动画
		inner_loading_layout.setVisibility(View.GONE);
		inner_load_error_layout.setVisibility(View.VISIBLE);//显示加载异常页面
		//输出无数据/网络异常
		inner_error_loading_text.setText(TextUtils.isEmpty(msg) ? "网络异常" : msg);
		//内部加载异常页面 点击事件
		inner_load_error_layout.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				refresh();
			}
		});
	}
	
	/**刷新*/
	private void refresh() {
		// Reuses the same request path as the first load, so a successful retry rebuilds the strip
		// through initScrollView.
		showInnerLoading();
		requestData();
	}
	/**
	 * 隐藏 平铺布局 - 内部布局（加载异常 加载动画）页面
	 */
	private void hideInnerOtherPage(){
		//设置可见
		gallery_layout.setVisibility(View.VISIBLE);
		
		//隐藏加载动画
		stopInnerLoadingAnim();
		inner_loading_layout.setVisibility(View.GONE);
		inner_load_error_layout.setVisibility(View.GONE);
	}
	
	/**开启 平铺布局 - 加载动画*/
	private void startInnerLoadingAnim() {
		// Stops the animation first and starts it again only if it is not running, so repeated
		// calls never start it twice.
		stopInnerLoadingAnim();
		if(inner_loading_imageView == null){
			// Looked up again only when the field is null, using a different view id than
			// initViews.
			inner_loading_imageView = (ImageView) inner_loading_layout.findViewById(R.id.lesson_loading_imageView);
		}
		if(lesson_loading_animation_drawable == null){
			// The drawable is read from the image view's background once and cached, so the layout
			// must give that view an AnimationDrawable background.
			lesson_loading_animation_drawable = (AnimationDrawable)inner_loading_imageView.getBackground();
		}
		if(!lesson_loading_animation_drawable.isRunning()) {
			lesson_loading_animation_drawable.start();
		}
	}
	/**关闭 平铺布局 - 加载动画*/
	private void stopInnerLoadingAnim() {
		if(lesson_loading_animation_drawable != null && lesson_loading_animation_drawable.isRunning()) {
			lesson_loading_animation_drawable.stop();
		}
	}
	/**启动 平铺布局 - 刷新动画*/
	private void showInnerLoading() {
		// Hides the gallery and the error page so that only the loading animation is visible while
		// a request is in flight.
		gallery_layout.setVisibility(View.GONE);
		inner_loading_layout.setVisibility(View.VISIBLE);
		inner_load_error_layout.setVisibility(View.GONE);
		startInnerLoadingAnim();
	}
}
