/*
 * Grid adapter for the illustration editor. Position 0 is an "add" tile; every later position
 * shows an image loaded from its ObjectData value, with a delete button. Square cells are sized
 * from the screen width so that three fit across a row. The delete button removes that entry from
 * the list passed in and refreshes the grid. Tiles are set up only when the context is an
 * EditIllustrationActivity.
 */
package com.fenvatix.patiread.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fenvatix.patiread.EditIllustrationActivity;
import com.fenvatix.patiread.R;
import com.fenvatix.patiread.data.ObjectData;
import com.fenvatix.patiread.utils.AppTools;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.util.ArrayList;

//编辑插图 适配器界面
public class EditIllustrationAdapter extends BaseAdapter {

	/**
	 * The default list is replaced in the constructor, so this adapter shares the caller's list
	 * object. Deletions made here change that list.
	 */
	private ArrayList<ObjectData> mDataList = new ArrayList<ObjectData>();
	private Context mContext;
	private int screenWidth;
	private int itemWidth;
	private BitmapUtils bitmapUtils;

	@SuppressWarnings("deprecation")
	public EditIllustrationAdapter(Context context,ArrayList<ObjectData> datas) {
		this.mContext=context;
		this.mDataList=datas;
		bitmapUtils=new BitmapUtils(context);
		
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// Display.getWidth is deprecated, which is why the constructor suppresses the warning.
		screenWidth = wm.getDefaultDisplay().getWidth();
		// If dip2px returns 180 for 60dp, a 1080 px screen gives (1080 - 180) / 3 = 300 px for
		// each square cell.
		itemWidth = (screenWidth-AppTools.dip2px(context,60.0F))/3;//计算item宽 留出左右边
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// convertView is ignored and a fresh row is inflated on every call, so each bind builds
		// new views and listeners.
		convertView = LayoutInflater.from(mContext).inflate(R.layout.item_edit_illustration, null);
		LinearLayout mAddLayout=(LinearLayout)convertView.findViewById(R.id.add_layout);
		final ImageView mImage=(ImageView)convertView.findViewById(R.id.item_grid_image);
		mImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		ImageView mDelete=(ImageView)convertView.findViewById(R.id.iv_delete);
  	    
  	    // The same params object makes the add tile and each image tile square cells of itemWidth.
  	    RelativeLayout.LayoutParams params =   new RelativeLayout.LayoutParams(itemWidth, itemWidth);
  		//如果是编辑插图 
  		if (mContext instanceof EditIllustrationActivity) {
  			// The entry at index 0 is never displayed because that slot is always the add tile, so
  			// image data starts at index 1.
  			if (position == 0) {
  				mAddLayout.setVisibility(View.VISIBLE);
  				mImage.setVisibility(View.GONE);
  				mDelete.setVisibility(View.GONE);
  				mAddLayout.setLayoutParams(params);
  			} else {
  				mAddLayout.setVisibility(View.GONE);
  				mImage.setVisibility(View.VISIBLE);
  				mDelete.setVisibility(View.VISIBLE);
  				mImage.setLayoutParams(params);
  				// A placeholder is set before the asynchronous load, and the same drawable is
  				// restored if the load fails.
  				mImage.setImageResource(R.drawable.default_headimg);
  				bitmapUtils.display(mImage, mDataList.get(position).value, new BitmapLoadCallBack<ImageView>() {
  					@Override
  					public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config,
  							BitmapLoadFrom from) {
  						mImage.setImageBitmap(bitmap);
  					}
  					@Override
  					public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
  						mImage.setImageResource(R.drawable.default_headimg);
  					}
  				});
  				mDelete.setOnClickListener(new View.OnClickListener() {
  					@Override
  					public void onClick(View v) {
  						// Removes by the bound position. The refresh then rebinds every row, so
  						// later images shift down by one and their delete buttons get the new
  						// positions.
  						mDataList.remove(position);
  						notifyDataSetChanged();
  					}
  				});
  			}
  			
  		}
		
		return convertView;
	}

}
