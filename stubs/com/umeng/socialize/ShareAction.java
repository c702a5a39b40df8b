// Stand-in for Umeng socialize's ShareAction. Nothing leaves the device: share() tells the callback, on
// the main thread, onStart and then onResult, or onError when the platform's client app is not installed
// (UMShareAPI.isInstall). open() shows the display list as a plain chooser and shares to the one picked.
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    private final Activity activity;
    private SHARE_MEDIA[] displayList = new SHARE_MEDIA[0];
    private SHARE_MEDIA platform;
    private String text;
    private Object media;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        displayList = list;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        media = web;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        media = image;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public void open() {
        String[] names = new String[displayList.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = label(displayList[i]);
        }
        new AlertDialog.Builder(activity)
                .setItems(names, (dialog, which) -> setPlatform(displayList[which]).share())
                .show();
    }

    public void share() {
        final SHARE_MEDIA target = platform;
        final UMShareListener l = callback;
        // Without a platform or a callback nothing happens here, while Umeng's share still goes
        // ahead when no callback is set.
        if (target == null || l == null) {
            return;
        }
        final boolean installed = UMShareAPI.get(activity).isInstall(activity, target);
        Handler main = new Handler(Looper.getMainLooper());
        main.post(() -> {
            l.onStart(target);
            if (installed) {
                l.onResult(target);
            } else {
                l.onError(target, new Throwable("没有安装应用"));
            }
        });
    }

    private static String label(SHARE_MEDIA media) {
        switch (media) {
            case WEIXIN: return "微信";
            case WEIXIN_CIRCLE: return "微信朋友圈";
            case WEIXIN_FAVORITE: return "微信收藏";
            case QQ: return "QQ";
            default: return "QQ空间";
        }
    }
}
