/*
 * Wraps the Umeng share library for an Activity with three entry points. show opens the library's
 * platform board for a link share, share sends a link share straight to one platform, and
 * shareImage opens the board for a local image file. Every path attaches the same umShareListener,
 * which toasts the outcome and, on success, posts a share event to the server. Nothing is
 * dismissed on success, and error toasts can show the throwable's own message.
 */
package com.fenvatix.patiread.share;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper;
import com.fenvatix.patiread.utils.MToast;
import com.fenvatix.patiread.utils.MyLog;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.File;

public class SocialShare {
    private Activity mActivity;
    /**
     * Link used for the web card whenever the caller passes an empty clickUrl.
     */
    private static final String contentUrl = "http://api.app.example/client/share.htm";

    public SocialShare(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * Builds the same content as share but leaves the choice to the user. setDisplayList limits
     * the board to four platforms, and open shows the board instead of sending at once.
     */
    public void show(String title,String content,String imageUrl,String clickUrl) {
        //分享图片
        UMImage image = TextUtils.isEmpty(imageUrl)?null:new UMImage(mActivity, imageUrl);
        if(TextUtils.isEmpty(clickUrl)) {
            clickUrl = contentUrl;
        }
        UMWeb web = new UMWeb(clickUrl);
        web.setTitle(title);//标题
        if(!TextUtils.isEmpty(imageUrl)) {
            web.setThumb(image);  //缩略图
        }
        web.setDescription(content);//描述
        ShareAction action = new ShareAction(mActivity);
        action.setDisplayList(SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE,SHARE_MEDIA.QZONE,SHARE_MEDIA.QQ)
                .withText(content)
                .setCallback(umShareListener);
        // 只有带图片时才附上网页卡片
        if(!TextUtils.isEmpty(imageUrl)) {
            action.withMedia(web);
        }
        action.open();
    }


    /**
     * Sends to the one platform given. With an empty imageUrl only the text is shared, since the
     * web card is attached only when an image exists.
     */
    public void share(String title,String content,String imageUrl,String clickUrl,SHARE_MEDIA platfrom){
        //分享图片
        UMImage image = TextUtils.isEmpty(imageUrl)?null:new UMImage(mActivity, imageUrl);
        if(TextUtils.isEmpty(clickUrl)) {
            clickUrl = contentUrl;
        }
        UMWeb web = new UMWeb(clickUrl);
        web.setTitle(title);//标题
        if(!TextUtils.isEmpty(imageUrl)) {
            web.setThumb(image);  //缩略图
        }
        web.setDescription(content);//描述
        ShareAction action = new ShareAction(mActivity);
        action.setPlatform(platfrom)
                .withText(content)
                .setCallback(umShareListener);
        // 只有带图片时才附上网页卡片
        if(!TextUtils.isEmpty(imageUrl)) {
            action.withMedia(web);
        }
        action.share();
    }

    /**
     * imageUrl here is a local file path, not a link. The file must exist; otherwise nothing is
     * shared and a toast reports an empty image file.
     */
    public void shareImage(String imageUrl,String content){
        //分享图片
        File file = new File(imageUrl);
        if (file.exists()) {
            UMImage image = TextUtils.isEmpty(imageUrl) ? null : new UMImage(mActivity, file);
            ShareAction action = new ShareAction(mActivity);
            action.setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QZONE, SHARE_MEDIA.QQ)
                    .setCallback(umShareListener);
            // The text is attached along with the image, which is sent from the File rather than
            // from a URL.
            action.withText(content);
            if (image != null) {
                action.withMedia(image);
            }
            action.open();
        }else {
            MyLog.i("zhl","imageUrl = "+imageUrl);
            MToast.toast(mActivity,"图片文件为空");
        }
    }

    //友盟回调
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            MyLog.d("plat","platform = "+platform);
            // Only success triggers the server share event; errors and cancels only show a toast.
            Toast.makeText(mActivity,"您的分享成功啦", Toast.LENGTH_SHORT).show();
            shareEvent();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            MyLog.i("zhl","t.getMessage() = "+t.getMessage());
            MyLog.i("zhl","t.getLocalizedMessage() = "+t.getLocalizedMessage());
            t.printStackTrace();
            // A missing client for the WEIXIN family, or for QQ and QZONE below, gets an install
            // hint and returns early.
            if(platform == SHARE_MEDIA.WEIXIN || platform == SHARE_MEDIA.WEIXIN_CIRCLE || platform == SHARE_MEDIA.WEIXIN_FAVORITE) {
                boolean supported = UMShareAPI.get(mActivity).isInstall(mActivity, SHARE_MEDIA.WEIXIN);
                if(!supported) {
                    Toast.makeText(mActivity,"您的分享失败啦，请您先安装微信客户端~", Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            if(platform == SHARE_MEDIA.QQ || platform == SHARE_MEDIA.QZONE) {
                boolean supported = UMShareAPI.get(mActivity).isInstall(mActivity, SHARE_MEDIA.QQ);
                if(!supported) {
                    Toast.makeText(mActivity,"您的分享失败啦，请您先安装QQ客户端~", Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            // Otherwise the throwable's message is shown, with a generic failure text used when
            // that message is null or empty.
            Toast.makeText(mActivity,TextUtils.isEmpty(t.getMessage())?"您的分享失败啦":t.getMessage(), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(mActivity,"您的分享取消了", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onStart(SHARE_MEDIA platform) {
        }
    };

    private void shareEvent() {
        MyHttpUtils utils = new MyHttpUtils();
        // The request's outcome is ignored, as both callbacks are empty.
        utils.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.setShareEvent(), new MyHttpUtils.OnNetCallBack() {
            @Override
            public void success(String s) {

            }

            @Override
            public void fail(int net, String msg) {

            }
        });
    }

    public interface ShareListener{
        void success();
    }
    private ShareListener listener;
    public void setShareListener(ShareListener listener){
        this.listener = listener;
    }
}
