/*
 * Shows a grid of avatar frames fetched from the server next to the user's own avatar, lets the
 * user pick one, and posts an exchange request for it after a confirmation dialog. onCreate builds
 * the views first and then calls initData, which binds the adapter to avatorFrameList before
 * requestData fills that same list. The current choice lives in selData: the grid click handler
 * moves the isSelected flag onto it, previews its image and enables or disables the confirm
 * button. A successful exchange sets a result code and closes the screen for the activity that
 * opened it through start.
 */
package com.fenvatix.patiread;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.fenvatix.patiread.adapter.AvatarAdapter;
import com.fenvatix.patiread.base.MybaseActivity;
import com.fenvatix.patiread.base.set.MToast;
import com.fenvatix.patiread.data.AvatorFrameData;
import com.fenvatix.patiread.data.UserOutlineInfoData;
import com.fenvatix.patiread.json.JsonArray;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWraper;
import com.fenvatix.patiread.utils.AppTools;
import com.fenvatix.patiread.utils.BitmapUtil;
import com.fenvatix.patiread.view.dialog.CustomDialog;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

public class AvatarExchangeActivity extends MybaseActivity {

	private ImageView ivAvatarFrame,ivpic;
	private GridView gridView;
    private AvatarAdapter adapter;
    /**
     * Backing list shared with the adapter; requestData only adds to it and never replaces it, so
     * a notifyDataSetChanged call is enough to show new rows.
     */
    private List<AvatorFrameData> avatorFrameList = new ArrayList<>();
    private Button btConfirm;
    /**
     * Frame chosen in the grid, or null until the first tap; the confirm button refuses to
     * continue while it is null.
     */
    private AvatorFrameData selData;

    private UserOutlineInfoData userinfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMyContentView(R.layout.activity_avatar_exchange);
		initViews();
		initData();
	}

	@Override
	protected void initViews() {
        setTitleStr("头像框兑换");
        setLeftButton(R.layout.fh41_backbutton, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

        ivAvatarFrame = (ImageView) findViewById(R.id.iv_avatarframe);
        gridView = (GridView) findViewById(R.id.gridview);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clear the flag on the previous choice first, so it is no longer marked when the
                // adapter redraws.
                if(selData!=null){
                    selData.isSelected = false;
                }
                selData = avatorFrameList.get(position);
                setBtConfirmStatus();
                selData.isSelected = true;
                // Preview the chosen frame in ivAvatarFrame; a failed load is ignored.
                bitmapUtils.display(ivAvatarFrame, selData.image_url,
                        new BitmapLoadCallBack<ImageView>() {

                            @Override
                            public void onLoadCompleted(ImageView imageView,
                                                        String url, Bitmap bitmap,
                                                        BitmapDisplayConfig config, BitmapLoadFrom from) {
                                imageView.setImageBitmap(bitmap);
                            }

                            @Override
                            public void onLoadFailed(ImageView imageView, String url,
                                                     Drawable drawable) {

                            }
                        });
                // Redraw the grid so both the cleared flag and the newly set flag show.
                adapter.notifyDataSetChanged();
            }
        });
		ivpic = (ImageView) findViewById(R.id.iv_pic);
        btConfirm = (Button) findViewById(R.id.bt_confirm);
        btConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing picked yet, only a toast is shown and no dialog opens.
                if(selData==null){
                    MToast.toast(AvatarExchangeActivity.this,"大王啥都没有选啊");
                    return;
                }

                final CustomDialog dialog = new CustomDialog(AvatarExchangeActivity.this,R.style.MyDialogStyle);
                dialog.setMessage("大王确认花费"+selData.price+"爬梯币兑换"+selData.name+"头像框吗？");
                dialog.setPositiveButton("确认",new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The confirm dialog is closed before exchangeAvatorFrame shows its
                        // progress dialog.
                        dialog.dismiss();
                        exchangeAvatorFrame();
                    }
                });
                dialog.show();
            }
        });
	}

	@Override
	protected void initData() {
        // The adapter is bound to the still-empty list before the request, so the later additions
        // in requestData only need a notify.
        adapter = new AvatarAdapter(this,avatorFrameList);
        gridView.setAdapter(adapter);
        requestData();
    }

    private void setBtConfirmStatus(){
        // A status of "1" greys out and disables the confirm button; any other value, including
        // null, enables it with the yellow background.
        if(TextUtils.equals(selData.status,"1")){
            btConfirm.setEnabled(false);
            btConfirm.setBackgroundResource(R.drawable.shape_halfcircle_grey);
        }else{
            btConfirm.setBackgroundResource(R.drawable.shape_halfcircle_yellow);
            btConfirm.setEnabled(true);
        }
    }


    /**
     * Posts the selected frame's id, and both callbacks dismiss the progress dialog shown here.
     * The server's data.message is shown either way. Only a data.status of "1" sets result code
     * 32768 (32*1024) and finishes; on any other status the user stays on the screen to choose
     * again.
     */
    private void exchangeAvatorFrame(){
        mDialog.show();
        MyHttpUtils http = new MyHttpUtils();
        http.addBodyParam("itemId",selData.id);
        http.send(HttpRequest.HttpMethod.POST, RequstManagerWraper.getexchangeAvatorFrameUrl(), new MyHttpUtils.OnNetCallBack() {
            @Override
            public void success(String result) {
                mDialog.dismiss();
                JsonObject object = JsonObject.parse(result);

                MToast.toast(AvatarExchangeActivity.this,object.getJsonObject("data").getString("message"));
                if(TextUtils.equals(object.getJsonObject("data").getString("status"),"1")){
                    setResult(32*1024);
                    finish();
                }
            }
            @Override
            public void fail(int code, String message) {
                mDialog.dismiss();

                MToast.toast(AvatarExchangeActivity.this,message);

            }
        });
    }

	/**
	 * Loads only the first page of frames, together with the user summary, from a single response.
	 * Each item of data.avatorFrameList is parsed and appended, and the null check in the loop
	 * condition turns a missing array into zero iterations. On failure an empty-content page is
	 * shown, and its refresh calls this method again.
	 */
	private void requestData() {
		showLoading();

        MyHttpUtils http = new MyHttpUtils();
        http.addBodyParam("pageNum","1");
        http.send(HttpRequest.HttpMethod.POST, RequstManagerWraper.getavatorFrameListUrl(), new MyHttpUtils.OnNetCallBack() {
            @Override
            public void success(String result) {
                hideOtherPage();
                JsonObject object = JsonObject.parse(result);
                JsonArray array = object.getJsonObject("data").getJsonArray("avatorFrameList");
                for(int i=0;array!=null && i<array.size();i++){
                    avatorFrameList.add(AvatorFrameData.parse((com.fenvatix.patiread.json.JsonObject) array.get(i)));
                }
                adapter.notifyDataSetChanged();

                userinfo = UserOutlineInfoData.parse(object.getJsonObject("data").getJsonObject(
                        "userInfo"));
                if(userinfo!=null){
                    // The avatar is scaled to 75 dp in both dimensions through dip2px and then
                    // cropped round before it is shown.
                    bitmapUtils.display(ivpic, userinfo.avator,
                            new BitmapLoadCallBack<ImageView>() {

                                @Override
                                public void onLoadCompleted(ImageView imageView,
                                                            String url, Bitmap bitmap,
                                                            BitmapDisplayConfig config, BitmapLoadFrom from) {
                                    Bitmap fix = BitmapUtil.fixImage(bitmap, AppTools.dip2px(AvatarExchangeActivity.this, 75), AppTools.dip2px(AvatarExchangeActivity.this, 75));
                                    fix = BitmapUtil.createRoundImage(fix);
                                    ivpic.setImageBitmap(fix);
                                }

                                @Override
                                public void onLoadFailed(ImageView imageView, String url,
                                                         Drawable drawable) {

                                }
                            });
                }
            }

            @Override
            public void fail(int code, String message) {
                hideOtherPage();
                showNullContentPage(new onRefreshContentListener() {

                    @Override
                    public void onRefresh() {
                        requestData();
                    }
                }, message);
            }
        });
	}

	/**
	 * The context must be an Activity, because it is cast in order to open this screen for a
	 * result with request code 20480 (20*1024). Any other Context type throws ClassCastException.
	 */
	public static void start(Context context) {
		Intent i = new Intent(context, AvatarExchangeActivity.class);
		((Activity) context).startActivityForResult(i, 20*1024);
	}
}
