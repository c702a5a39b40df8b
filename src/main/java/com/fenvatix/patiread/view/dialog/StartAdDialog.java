/*
 * Shows a full-screen dialog holding a swipeable pager of ad images and a row of indicator dots,
 * all built in the constructor from an adObjectList's contentList. The pager height and the scale
 * of each loaded image are both derived from the display width. MyViewPagerAdapter inflates one
 * page per item, loads its image with xUtils BitmapUtils, and passes taps to ParserActivityAction
 * along with the item's action and share info. A page-change listener moves the selected state
 * between dots, tracking the current one in tempIndex.
 */
package com.fenvatix.patiread.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenvatix.patiread.R;
import com.fenvatix.patiread.base.set.ParserActivityAction;
import com.fenvatix.patiread.base.ui.RoundImageView;
import com.fenvatix.patiread.data.adObjectList;
import com.fenvatix.patiread.utils.AppTools;
import com.fenvatix.patiread.utils.BitmapUtil;
import com.fenvatix.patiread.utils.MyLog;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.util.ArrayList;
import java.util.List;

public class StartAdDialog extends Dialog{
	private Context mContext;
	/**
	 * Display size in pixels. width drives both the pager height and the bitmap scaling done in
	 * the adapter.
	 */
	private int width, height;
	/**
	 * Does all setup here, before show(). contentList must be non-null and non-empty, because
	 * indicator child 0 is selected unconditionally.
	 */
	public StartAdDialog(Context context, int theme, adObjectList adObjectList) {
		
		super(context, theme);
		mContext = context;
		
		setContentView(R.layout.dialog_start_ad);
		
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = getWindow().getWindowManager().getDefaultDisplay().getWidth();
		lp.height = getWindow().getWindowManager().getDefaultDisplay().getHeight();
		
		width = getWindow().getWindowManager().getDefaultDisplay().getWidth();
		height = getWindow().getWindowManager().getDefaultDisplay().getHeight();
		
		MyLog.i("zhl", "-----width = " + width + ", height = " + height);
		
		getWindow().setAttributes(lp);
		
		close_imageview = (ImageView) findViewById(R.id.close_imageview);
		close_imageview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		viewpager = (ViewPager) findViewById(R.id.viewpager);
		// Keeps up to five pages on each side of the current one attached, so short ad lists are
		// not re-inflated and reloaded while swiping.
		viewpager.setOffscreenPageLimit(5);

		// The pager height is width*4/5*800/600, evaluated left to right: a width of 1080 gives
		// 864, then 864*800/600 = 1152.
		ViewGroup.LayoutParams params = viewpager.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(width, width * 4 / 5 * 800 / 600);
		} else {
			params.width = width;
			params.height = width * 4 / 5 * 800 / 600;
		}
		viewpager.setLayoutParams(params);
		
		adapter = new MyViewPagerAdapter(adObjectList.contentList);
		viewpager.setAdapter(adapter);
		viewpager.setCurrentItem(0);
		
		indicator_layout = (LinearLayout) findViewById(R.id.indicator_layout);
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
				AppTools.dip2px(getContext(), 10), AppTools.dip2px(
						getContext(), 5));
		params1.leftMargin = AppTools.dip2px(getContext(), 3);
		params1.rightMargin = AppTools.dip2px(getContext(), 3);
		// Adds one dot per item in list order, so child i matches page i. The dots share one
		// params object and use a selector drawable driven by setSelected.
		for (int i = 0; i < adObjectList.contentList.size(); i++) {
			ImageView imageView = new ImageView(getContext());
			imageView.setLayoutParams(params1);
			imageView.setImageResource(R.drawable.indicator_selector);

			indicator_layout.addView(imageView, i);
		}
		viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Clears the previously selected dot before selecting the new one, then records
				// the new position in tempIndex.
				if (tempIndex == position) {
					return;
				}

				indicator_layout.getChildAt(tempIndex).setSelected(false);
				indicator_layout.getChildAt(position).setSelected(true);
				tempIndex = position;
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		// Selects the first dot to match setCurrentItem(0) and tempIndex's starting value of 0.
		indicator_layout.getChildAt(0).setSelected(true);
	}
	
	public class MyViewPagerAdapter extends PagerAdapter {

		private BitmapUtils bitmapUtils;
		private List<adObjectList.AdDataItem> lists;
		private List<View> listViews;

		public MyViewPagerAdapter(List<adObjectList.AdDataItem> lists) {
			this.lists = lists;
			listViews = new ArrayList<View>();
			bitmapUtils = new BitmapUtils(getContext());
		}
		
		@Override
		public int getCount() {
			return lists == null ? 0 : lists.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			final adObjectList.AdDataItem data = lists.get(position);
			// The page is inflated without a parent and attached by container.addView below, since
			// instantiateItem must add its view itself.
			View itemView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_start_ad_item, null);
			final RoundImageView imageview = (RoundImageView) itemView.findViewById(R.id.imageview);
			
			bitmapUtils.display(imageview, data.content, new BitmapLoadCallBack<View>() {
				@Override
				public void onLoadFailed(View arg0, String arg1, Drawable arg2) {
				}

				@Override
				public void onLoadCompleted(View arg0, String arg1, Bitmap bitmap, BitmapDisplayConfig arg3,
						BitmapLoadFrom arg4) {
					
					// Scales the loaded bitmap to width*4/5 by the pager height, for example
					// 864x1152 when the width is 1080.
					Bitmap bitmap2 = BitmapUtil.zoom(bitmap, width * 4 / 5, width * 4 / 5 * 800 / 600);
					imageview.setImageBitmap(bitmap2);
				}
			});
			
			imageview.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Items with an empty action ignore taps.
					if (TextUtils.isEmpty(data.action)) {
						return;
					}
					
					ParserActivityAction.gotoHrefLinkAction(getContext(), data.action,data.shareInfo);
				}
			});
			
			// listViews tracks the pages currently attached; destroyItem removes entries as the
			// pager detaches them.
			listViews.add(itemView);
			container.addView(itemView);

			return itemView;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
			listViews.remove(object);
		}
		
		/**
		 * instantiateItem returns the page view itself as its key, so an identity check matches a
		 * page to its key.
		 */
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
	}
	
	private MyViewPagerAdapter adapter;

	private LinearLayout indicator_layout;

	private ViewPager viewpager;

	private ImageView close_imageview;
	
	/**
	 * Position of the currently selected dot. It starts at 0 to match the initial page.
	 */
	private int tempIndex = 0;
}
