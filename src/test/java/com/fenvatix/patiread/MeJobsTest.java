package com.fenvatix.patiread;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvatix.patiread.fragment.MainMyFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Me tab's jobs: one's profile, album, friends, invite code, honors, messages, plans and settings. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeJobsTest {

    /** The seed student signed in, on the Me tab, its summary loaded. */
    static MainMyFragment meTab(AppHost host) throws Exception {
        AppHost.startBackend();
        MainTabActivity main = (MainTabActivity) host.bringUp(new Intent(RuntimeEnvironment.getApplication(), MainTabActivity.class).putExtra("index", 2));
        host.run(500);
        host.signIn("13800000001", "123456");
        main.getMainTabFragment().getTabView(4).performClick();
        assertTrue(host.runUntil(() -> me(main) != null && text(me(main).getView()).contains("小读者"), 4000));
        return me(main);
    }

    static MainMyFragment me(MainTabActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MainMyFragment && f.isVisible()) {
                return (MainMyFragment) f;
            }
        }
        return null;
    }

    /** All the text a view shows, line by line. */
    static String text(View view) {
        StringBuilder all = new StringBuilder();
        if (view instanceof TextView && view.isShown()) {
            all.append(((TextView) view).getText()).append('\n');
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(text(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    static String screen(AppHost host) {
        return text(host.current.getWindow().getDecorView());
    }

    /** A person picks the item of the list dialog on top. */
    static void pick(String item) {
        ListView items = ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog
                ? ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView()
                : ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getCount(); i++) {
            if (String.valueOf(items.getItemAtPosition(i)).equals(item)) {
                items.performItemClick(items.getChildAt(i), i, i);
                return;
            }
        }
        throw new AssertionError("no item " + item);
    }

    /** A picture of one colour in the app's cache, as a gallery would hand it over. */
    static Uri picture(int color) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked-" + color + ".png");
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** The system's picker answers the request the current screen made with these pictures. */
    static void handIn(AppHost host, Intent answer) {
        Activity screen = host.current;
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK, answer);
    }

    @Test
    public void editingMyProfileWithANewAvatarShowsOnTheMeTab() throws Exception {
        AppHost host = new AppHost();
        MainMyFragment me = meTab(host);
        host.tap(me.getView().findViewById(R.id.my_head_image_view));
        host.run(200);
        EditText nick = host.current.findViewById(R.id.pd_input_nick_name_view);
        assertTrue(host.runUntil(() -> nick.getText().toString().equals("小读者"), 3000));
        assertTrue(screen(host).contains("三年级"));
        assertTrue(screen(host).contains("浙江省-杭州市"));

        nick.setText("小明");
        host.tap(host.current.findViewById(R.id.pd_grade_text_view));
        pick("四年级");
        host.tap(host.current.findViewById(R.id.pd_head_image_view));
        host.run(100);
        handIn(host, new Intent().setData(picture(Color.RED)));
        host.tap(host.current.findViewById(R.id.pd_confirm_view));
        assertTrue(host.runUntil(() -> host.current instanceof MainTabActivity && text(me.getView()).contains("小明"), 4000));
        assertTrue(host.runUntil(() -> text(me.getView()).contains("四年级"), 2000));
        Object shown = ReflectionHelpers.getField(me, "userParentInfoBean");
        String avatar = ReflectionHelpers.getField(ReflectionHelpers.getField(shown, "userInfo"), "avator");
        assertTrue(avatar, avatar.contains("/files/"));
    }
}
