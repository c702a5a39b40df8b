/*
 * Shows full-screen, in a PhotoView, the avatar image that the profile screen saves as head.png in
 * the app directory just before calling start.
 */
package com.fenvatix.patiread;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.fenvatix.patiread.base.MybaseActivity;
import com.fenvatix.patiread.utils.BitmapUtil;
import com.fenvatix.patiread.utils.FileUtil;
import com.fenvatix.patiread.view.photoview.PhotoView;

public class PhotoViewActivity extends MybaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photoview);
		PhotoView photoView = (PhotoView) findViewById(R.id.img_id);
		// Reads whatever image was last written to this path; nothing is passed in the intent.
		Bitmap bm = BitmapUtil.getOriginBitmap(FileUtil.getAppDir() + "head.png");
		photoView.setImageBitmap(bm);

	}

	@Override
	protected void initViews() {

	}

	@Override
	protected void initData() {
	}

	public static void start(Context context) {
		Intent intent = new Intent(context, PhotoViewActivity.class);
		context.startActivity(intent);
	}

}
