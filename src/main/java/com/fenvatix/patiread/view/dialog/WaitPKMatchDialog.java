/*
 * Waiting screen for a PK match. Constructing the dialog sizes it, starts one animation on each of
 * three stacked image views, and shows the user's avatar. It then immediately sends a PK launch
 * request for readtext_id through the shared socket Client. Dismissing the dialog clears all three
 * animations through the dismiss listener set in the constructor.
 */
package com.fenvatix.patiread.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvatix.patiread.R;
import com.fenvatix.patiread.data.UserOutlineInfoData;
import com.fenvatix.patiread.net.socket.Client;
import com.fenvatix.patiread.net.socket.SocketRequest;
import com.fenvatix.patiread.view.AvatarView;
import com.lidroid.xutils.BitmapUtils;

public class WaitPKMatchDialog extends Dialog{
    private Context mContext;
    private ImageView big_imageview;
    private ImageView center_imageview;
    private ImageView small_imageview;
    private TextView alert_textview;
    private AvatarView avatorview;
    private Animation bigAnim;
    private Animation centerAnim;
    private Animation smallAnim;
    private LinearInterpolator lin;
    private BitmapUtils bitmapUtils;
    private ImageView ivRoleTag;
    private String readtext_id;
    private UserOutlineInfoData userInfo;
    /**
     * Every construction sends a new launch request, so creating this dialog starts matching,
     * whether or not it is ever shown.
     */
    public WaitPKMatchDialog(Context context, int theme,String readtext_id,UserOutlineInfoData userInfo) {
        super(context, theme);
        lin = new LinearInterpolator();
        this.mContext = context;
        this.readtext_id = readtext_id;
        this.userInfo = userInfo;
        bitmapUtils = new BitmapUtils(mContext);
        setContentView(R.layout.dialog_wait_pk_match_layout);
        WindowManager.LayoutParams p = getWindow().getAttributes();  //获取对话框当前的参数值
        p.width = getWindow().getWindowManager().getDefaultDisplay().getWidth() * 7/8;    //宽度设置为屏幕的7/8
        getWindow().setAttributes(p);
        big_imageview = (ImageView) findViewById(R.id.big_imageview);
        center_imageview = (ImageView)findViewById(R.id.center_imageview);
        small_imageview = (ImageView)findViewById(R.id.small_imageview);
        // This must run after the three image views are looked up, since it starts animations on
        // them.
        startMyLoadingAnim();
        // Stopping the animations on dismiss keeps the views from animating after the dialog is
        // gone.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                stopMyLoadingAnim();
            }
        });
        avatorview = (AvatarView) findViewById(R.id.avatorview);
        avatorview.setAvatarHead(userInfo, 75, 55);
        alert_textview = (TextView) findViewById(R.id.alert_textview);

        // The request is built from readtext_id and sent as a string over the socket connection
        // held by Client's single instance.
        String requesString = SocketRequest.requestPKLaunch(readtext_id).toString();
        Client.getInstance().sendMessage(requesString);
    }

    /**
     * 开始加载动画.
     */
    private void startMyLoadingAnim() {
        // The three animations are loaded together, so a null bigAnim means none are loaded yet;
        // later calls reuse the same Animation objects and only restart them.
        if (bigAnim == null) {
            bigAnim = AnimationUtils.loadAnimation(mContext,
                    R.anim.pk_wait_big_anim);
            centerAnim = AnimationUtils.loadAnimation(mContext,
                    R.anim.pk_wait_center_anim);
            smallAnim = AnimationUtils.loadAnimation(mContext,
                    R.anim.pk_wait_small_anim);
        }
        // The linear interpolator keeps each animation at a constant rate and overrides any
        // interpolator set in the resource.
        bigAnim.setInterpolator(lin);
        centerAnim.setInterpolator(lin);
        smallAnim.setInterpolator(lin);
        big_imageview.startAnimation(bigAnim);
        center_imageview.startAnimation(centerAnim);
        small_imageview.startAnimation(smallAnim);
    }

    /****
     * 停止加载动画.
     */

    private void stopMyLoadingAnim() {

        // clearAnimation stops each view's running animation; each view is checked for null before
        // it is touched.
        if (big_imageview != null) {
        	big_imageview.clearAnimation();

        }
        if (center_imageview != null) {
        	center_imageview.clearAnimation();
        }
        if (small_imageview != null) {
        	small_imageview.clearAnimation();
        }
    }
}
