/*
 * Hosts a web page inside a fragment. showH5 packs the share data, id, url, title, argument and
 * title-image flag into an intent tagged with the SHOW_H5 action. onCreate reads the same keys
 * back and adds an H5Fragment2 built from them to the content area. Activity results reach the
 * fragments first and then go on to UMShareAPI, so share flows can finish.
 */
package com.fenvatix.patiread.h5;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.fenvatix.patiread.R;
import com.fenvatix.patiread.base.MyBaseFragmentActivity;
import com.fenvatix.patiread.data.ShareData;
import com.fenvatix.patiread.utils.MyLog;
import com.umeng.socialize.UMShareAPI;

public class H5Activity extends MyBaseFragmentActivity {
    public static final String TAG = "com.fenvatix.patiread.h5.H5Activity";

    public static final String SHOW_H5 = "SHOW_H5";
    private boolean showExitAnimation;

    //用来引导Activity和Fragment直接跳转H5
    public static void showH5(Context context, ShareData data, String id, String url, String title, String argument, boolean hasTitleImage) {
        // The extras are written under the same keys that onCreate reads; the action tells
        // onCreate to build the web fragment.
        Intent intent = getIntent(context);
        intent.setAction(SHOW_H5);
        intent.putExtra("share", data);
        intent.putExtra("id", id);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("argument", argument);
        intent.putExtra("hasTitleImage", hasTitleImage);
        context.startActivity(intent);
    }

    public static Intent getIntent(Context context) {
        Intent i = new Intent(context, H5Activity.class);
        // NEW_TASK allows a start from a non-Activity context, and CLEAR_TOP clears any activities
        // above an existing H5Activity in the task.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        H5Fragment2 fragment = null;
        Intent i = getIntent();
        // The action is checked for null and empty before it is compared, so a plain launch skips
        // the fragment setup.
        if (i != null && i.getAction() != null && !"".equals(i.getAction())) {
            if (TextUtils.equals(i.getAction(), SHOW_H5)) {
                fragment = H5Fragment2.newInstence((ShareData) i.getSerializableExtra("share"), i.getStringExtra("id"), i.getStringExtra("url"), i.getStringExtra("title"), i.getStringExtra("argument"), i.getBooleanExtra("hasTitleImage", false));
            }
        }
        fragmentTransaction.add(android.R.id.content, fragment);
        fragmentTransaction.commit();
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData() {

    }

    @Override
    public void finish() {
        super.finish();
        // The exit animation is applied only when the flag is set, and it must run after
        // super.finish to affect this exit.
        if (!showExitAnimation) return;
        overridePendingTransition(R.anim.still_when_down, R.anim.roll_down);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        MyLog.i("devlog", "onActivityResult...H5Activity...");
        // super is called first so the fragments get the result, and then the share SDK gets the
        // same request and result codes.
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
