/*
 * Renders one row per UserBaseData in a list of users: a round head portrait, an optional avatar
 * frame, a role badge, nickname and level. Images load through bitmapUtils with callbacks that
 * rescale the loaded bitmap before setting it. The frame's address is carried inside the head
 * portrait URL itself.
 */
package com.fenvatix.patiread.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvatix.patiread.R;
import com.fenvatix.patiread.base.MyBaseAdapter;
import com.fenvatix.patiread.base.ViewHolder;
import com.fenvatix.patiread.base.ui.RoundImageView;
import com.fenvatix.patiread.data.UserBaseData;
import com.fenvatix.patiread.utils.AppTools;
import com.fenvatix.patiread.utils.BitmapUtil;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.net.URLDecoder;
import java.util.List;

public class UserAttentionAndFansFragmentAdapter extends MyBaseAdapter<UserBaseData> {
	public final static String TAG = UserAttentionAndFansFragmentAdapter.class.getName();
	private int type;

	public UserAttentionAndFansFragmentAdapter(Context context, List<UserBaseData> list, int type) {
		super(context, list);
		this.type = type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.user_attention_and_fans_fragment_item_layout, null);
		}
		UserBaseData data = list.get(position);
		Log.e("xx", "isOfficial = "+ data.is_official);
		// Final because the load callback sets the rescaled bitmap on this view; with no portrait
		// URL the image is cleared so a recycled row does not show the previous user's picture.
		final RoundImageView head_imageview = ViewHolder.get(convertView, R.id.head_imageview);
		if (!TextUtils.isEmpty(data.head_portrait)) {
			bitmapUtils.display(head_imageview, data.head_portrait, new BitmapLoadCallBack<RoundImageView>() {
				
				@Override
				public void onLoadFailed(RoundImageView view, String uri, Drawable drawable) {
					
				}
				
				@Override
				public void onLoadCompleted(RoundImageView view, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
					// The loaded bitmap is fitted to 25 dp on each side, passed through
					// AppTools.dip2px, before it is shown.
					Bitmap bm = BitmapUtil.fixImage(bitmap, AppTools.dip2px(context, 25), AppTools.dip2px(context, 25));
					head_imageview.setImageBitmap(bm);
				}
			});
		} else {
			head_imageview.setImageDrawable(null);
		}
		final ImageView ivAvatarFrame = ViewHolder.get(convertView, R.id.iv_avatarframe);
		// the avatar frame url is appended to the head portrait url after "frame="
		if(data.head_portrait != null && data.head_portrait.contains("frame=")){
			// Everything after the first "frame=" is taken as the frame URL, the +6 skipping that
			// six-character marker, so "...?frame=abc" yields "abc"; it is then URL-decoded as
			// UTF-8, and if decoding throws, the raw substring is kept.
			String url = data.head_portrait.substring(data.head_portrait.indexOf("frame=")+6);
			try {
				url = URLDecoder.decode(url,"utf-8");
			} catch (Exception e) {

			}
			bitmapUtils.display(ivAvatarFrame, url, new BitmapLoadCallBack<ImageView>() {
				
				@Override
				public void onLoadCompleted(ImageView imageView, String uri,
						Bitmap bitmap, BitmapDisplayConfig config,
						BitmapLoadFrom from) {
					// The frame is fitted to 55 dp on each side, larger than the 25 dp used for
					// the portrait.
					Bitmap bm = BitmapUtil.fixImage(bitmap,
							AppTools.dip2px(context, 55),
							AppTools.dip2px(context, 55));
					ivAvatarFrame.setImageBitmap(bm);
				}

				@Override
				public void onLoadFailed(ImageView imageView, String uri, Drawable drawable) {

				}
			});
		}else{
			bitmapUtils.display(ivAvatarFrame,null);
		}
		final ImageView ivRoleTag = ViewHolder.get(convertView, R.id.iv_teacher);
		// Official status is checked first, so a user who is both official and a teacher shows
		// only the official icon; users who are neither have the badge hidden.
		if (data.isOfficial()) {
			ivRoleTag.setVisibility(View.VISIBLE);
			ivRoleTag.setImageResource(R.drawable.icon_official);
		} else if (data.isTeacher()) {
			ivRoleTag.setVisibility(View.VISIBLE);
			ivRoleTag.setImageResource(R.drawable.iv_teacher);
		} else {
			ivRoleTag.setVisibility(View.GONE);
		}
		TextView name_textview = ViewHolder.get(convertView, R.id.name_textview);
		name_textview.setText(data.nick);
		TextView level_textview = ViewHolder.get(convertView, R.id.level_textview);
		level_textview.setText(data.level);
		return convertView;
	}
}
