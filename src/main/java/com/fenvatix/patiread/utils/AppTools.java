/*
 * Static helpers with no state of their own. The intent helpers start activities from
 * MyApplication.context rather than a page. That lets them run from any code, but they need that
 * context set and must add FLAG_ACTIVITY_NEW_TASK, which a non-activity context requires. The rest
 * read display metrics or the input method service from the context they are given.
 */
package com.fenvatix.patiread.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.fenvatix.patiread.base.set.MyappInfo;
import com.fenvatix.patiread.login.MyApplication;

/**
 * Small app-wide helpers: unit conversion, screen size, soft keyboard, login state, and handing a
 * phone number or web address to the system apps.
 */
public class AppTools {

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel: 10 dp at density 2.75 is 27.5,
        // giving 28.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int sp2px(Context context, float spValue) {
        float scale = context.getResources().getDisplayMetrics().scaledDensity;
        // scaledDensity also follows the user's font size setting, so sp sizes grow with it.
        return (int) (spValue * scale + 0.5f);
    }

    /**
     * 屏幕宽度（isWidth 为 true）或高度，单位 px
     */
    public static int getScreenSize(Context context, boolean isWidth) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return isWidth ? dm.widthPixels : dm.heightPixels;
    }

    /**
     * Hides the soft keyboard of the activity's focused view. Only an Activity has a window to
     * hide it from; any other context is ignored.
     */
    public static void hiddenKeyBoard(Context context) {
        if (!(context instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) context;
        View view = activity.getCurrentFocus();
        if (view == null) {
            // With nothing focused, the decor view still supplies a window token.
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showKeyBoard(Context context, EditText editText) {
        // Focus comes first, since the input method shows only for the focused view.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static boolean isLogin() {
        return MyappInfo.isLogin();
    }

    /**
     * 交给系统拨号界面，由用户确认拨出
     */
    public static void callPhone(String phone) {
        // ACTION_DIAL only opens the dialer with the number filled in, so no call permission is
        // needed.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MyApplication.context.startActivity(intent);
    }

    public static void gotoBrowser(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MyApplication.context.startActivity(intent);
    }

    /**
     * The largest power of two that still leaves the decoded picture at least reqWidth x
     * reqHeight, read from a bounds-only decode. E.g. 4000x3000 for 300x300 gives 8 (500x375).
     */
    public static int computeSampleSize_XY(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int sampleSize = 1;
        // A zero or negative target returns 1, the full-size decode.
        if (reqWidth <= 0 || reqHeight <= 0) {
            return sampleSize;
        }
        // Both sides must stay at or above the target for the next doubling to be taken.
        while (options.outWidth / (sampleSize * 2) >= reqWidth
                && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        return sampleSize;
    }
}
