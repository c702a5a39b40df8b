/*
 * Robolectric tests that drive the Me tab as the seed student would, through an AppHost that
 * brings activities up, taps views, runs the main looper and talks to a test backend. Most tests
 * enter through meTab, which starts the backend, signs in and waits for the Me fragment's summary.
 * Each test then taps into one screen and checks two things: what the shown views say and how many
 * rows the backend holds. PkJobsTest also calls the static helpers here that read a view tree's
 * text, find a labelled view, pick from a list dialog, turn picker wheels and read the latest
 * toast. Some tests hold the backend object's monitor for a stretch and check the screen both
 * inside and after that stretch.
 */
package com.fenvatix.patiread;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Me tab's jobs: one's profile, album, friends, invite code, honors, messages, plans and settings. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeJobsTest {

    /** The seed student signed in, on the Me tab, its summary loaded. */
    static MainMyFragment meTab(AppHost host) throws Exception {
        // The backend is started inside this helper, so every test entering through meTab or
        // openedFromMe gets it; a test that skips meTab must call startBackend itself.
        AppHost.startBackend();
        // The result of bringUp is cast, so the host has to hand back the activity it launched;
        // the "index" extra goes in as an int.
        MainTabActivity main = (MainTabActivity) host.bringUp(new Intent(RuntimeEnvironment.getApplication(), MainTabActivity.class).putExtra("index", 2));
        host.run(500);
        // Sign-in happens only after 500 ms of running, once the main activity is up.
        host.signIn("13800000001", "123456");
        // Tab view 4 is clicked directly rather than through host.tap.
        main.getMainTabFragment().getTabView(4).performClick();
        // me(main) is evaluated afresh on each poll because the fragment may not exist or be
        // visible yet; the wait passes only once the Me view shows the seed nickname, so the
        // summary has arrived.
        assertTrue(host.runUntil(() -> me(main) != null && text(me(main).getView()).contains("小读者"), 4000));
        return me(main);
    }

    /** The seed student taps this on the Me tab. */
    static AppHost openedFromMe(int view) throws Exception {
        AppHost host = new AppHost();
        // The view is looked up in the Me fragment's view, but only the host is returned, whose
        // current activity is whatever the tap opened after 300 ms.
        open(host, meTab(host).getView().findViewById(view));
        return host;
    }

    static MainMyFragment me(MainTabActivity main) {
        // Returns the first visible MainMyFragment among the manager's fragments, or null while
        // none is visible, which the wait in meTab relies on.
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
        // isShown also checks every ancestor, so text inside a hidden container is left out;
        // EditTexts are TextViews and count too.
        if (view instanceof TextView && view.isShown()) {
            // Each shown text ends with a newline, so a check such as "\n+10币\n" matches one whole
            // line and not part of a longer one.
            all.append(((TextView) view).getText()).append('\n');
        }
        // Children are walked depth first in child order; for a view that is not a ViewGroup the
        // loop condition fails at once and only its own text counts.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(text(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    static String screen(AppHost host) {
        // Only the current activity's window is read; dialogs have windows of their own, which
        // tests read through ShadowDialog instead.
        return text(host.current.getWindow().getDecorView());
    }

    /** A person picks the item of the list dialog on top. */
    static void pick(String item) {
        // The latest dialog may be a support or a framework AlertDialog; both have getListView,
        // but on different classes, hence the two casts.
        ListView items = ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog
                ? ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView()
                : ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getCount(); i++) {
            // Items are compared by their String.valueOf form, so the adapter's items must print
            // as their labels.
            if (String.valueOf(items.getItemAtPosition(i)).equals(item)) {
                // The child at index i is passed as the item's view, and i serves as both position
                // and id.
                items.performItemClick(items.getChildAt(i), i, i);
                return;
            }
        }
        // With no matching item the test fails here, naming the item it wanted.
        throw new AssertionError("no item " + item);
    }

    /** A picture of one colour. */
    static Bitmap picture(int color) {
        // A 64 by 64 ARGB_8888 bitmap filled with one colour; tests hand these to AppHost.pictures
        // before a step that takes a picture.
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /** The address picker's wheels, province first; a tap below a wheel's chosen name turns it to the next one. */
    static android.widget.NumberPicker[] wheels() {
        // The path is fixed: the content frame's first child, then its second child, whose
        // children are the wheels in order; any other dialog layout fails here with a
        // ClassCastException.
        ViewGroup columns = (ViewGroup) ((ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        android.widget.NumberPicker[] wheels = new android.widget.NumberPicker[columns.getChildCount()];
        for (int i = 0; i < wheels.length; i++) {
            wheels[i] = (android.widget.NumberPicker) columns.getChildAt(i);
        }
        return wheels;
    }

    /** The name a wheel shows as chosen. */
    static String chosen(android.widget.NumberPicker wheel) {
        // getValue is used straight as the index into getDisplayedValues.
        return wheel.getDisplayedValues()[wheel.getValue()];
    }

    /** The shown view whose text is this, under root. */
    static TextView labelled(View root, String label) {
        // Text is trimmed before the exact comparison, and only shown views match, so a hidden
        // view with the same text is passed over.
        if (root instanceof TextView && root.isShown() && ((TextView) root).getText().toString().trim().equals(label)) {
            return (TextView) root;
        }
        // Depth first, returning the first match; null when nothing under root matches, and a
        // caller that then taps it fails.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = labelled(((ViewGroup) root).getChildAt(i), label);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The text of the latest toast (the app's own toasts show it in their view). */
    static String toast() {
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        // A null toast, or one without a custom view, gives null here, and the shadow's recorded
        // text is used instead.
        TextView tv = toast == null || toast.getView() == null ? null : toast.getView().findViewById(R.id.tv);
        return tv != null ? tv.getText().toString() : org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }

    /** A person taps a view of the current screen and the app runs on a little. */
    static void open(AppHost host, View view) throws Exception {
        // Tap, then 300 ms of running so the screen the tap opens can come up before the caller
        // reads host.current.
        host.tap(view);
        host.run(300);
    }

    /** The screen on top is of this kind, opened on this. */
    static void assertOpened(AppHost host, Class<? extends Activity> screen, String extra, String value) {
        // The current activity's toString is the failure message, so a failed check names the
        // screen actually on top.
        assertTrue(String.valueOf(host.current), screen.isInstance(host.current));
        // getStringExtra reads only String extras; an extra put as a number reads as null and
        // fails this check.
        assertEquals(value, host.current.getIntent().getStringExtra(extra));
    }

    static void assertShowsAnUploadedAvatar(MainMyFragment me) {
        // The avatar is read from the fragment's private fields by reflection, using the field
        // names as the fragment spells them.
        Object shown = ReflectionHelpers.getField(me, "userParentInfoBean");
        String avatar = ReflectionHelpers.getField(ReflectionHelpers.getField(shown, "userInfo"), "avator");
        // An avatar URL containing "/files/" is taken as one the backend stored; the URL itself is
        // the failure message.
        assertTrue(avatar, avatar.contains("/files/"));
    }

    @Test
    public void editingMyProfileWithANewAvatarShowsOnTheMeTab() throws Exception {
        AppHost host = new AppHost();
        MainMyFragment me = meTab(host);
        // Tapping the avatar on the Me tab opens the profile editor, whose fields are filled from
        // the server.
        host.tap(me.getView().findViewById(R.id.my_head_image_view));
        host.run(200);
        EditText nick = host.current.findViewById(R.id.pd_input_nick_name_view);
        // Editing starts only after the loaded nickname has arrived in the field.
        assertTrue(host.runUntil(() -> nick.getText().toString().equals("小读者"), 3000));
        assertTrue(screen(host).contains("三年级"));
        assertTrue(screen(host).contains("浙江省-杭州市"));

        nick.setText("小明");
        // The grade is chosen from a list dialog by its label.
        host.tap(host.current.findViewById(R.id.pd_grade_text_view));
        pick("四年级");
        // The region: the province wheel turned by a tap on the province below the chosen one.
        host.tap(host.current.findViewById(R.id.pd_city_text_view));
        host.run(100);
        android.widget.NumberPicker[] wheels = wheels();
        host.touch(wheels[0], 0.5f, 0.85f, 0.5f, 0.85f);
        assertTrue(host.runUntil(() -> chosen(wheels[0]).equals("江苏省"), 2000));
        host.tap(labelled(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定"));
        // The red picture is queued before the avatar is tapped, so the picture step that tap
        // starts receives it.
        AppHost.pictures(picture(Color.RED));
        host.tap(host.current.findViewById(R.id.pd_head_image_view));
        host.run(100);
        host.tap(host.current.findViewById(R.id.pd_confirm_view));
        // After confirming, the main activity must be back on top with the Me tab showing the new
        // nickname, within 4000 ms; the grade gets its own 2000 ms wait below.
        assertTrue(host.runUntil(() -> host.current instanceof MainTabActivity && text(me.getView()).contains("小明"), 4000));
        assertTrue(host.runUntil(() -> text(me.getView()).contains("四年级"), 2000));
        assertShowsAnUploadedAvatar(me);
        // Reopening the editor shows what was saved; the city wheel was never turned, so the saved
        // city is the one the picker set along with the new province.
        host.tap(me.getView().findViewById(R.id.my_head_image_view));
        assertTrue(host.runUntil(() -> screen(host).contains("江苏省-南京市"), 3000));
    }

    @Test
    public void completingMyInfoWithACameraPhotoSavesIt() throws Exception {
        AppHost host = new AppHost();
        MainMyFragment me = meTab(host);
        // The info form is started straight from the current activity rather than by a tap, with
        // false as its second argument.
        FillInInfoActivity.start(host.current, false);
        host.run(300);
        EditText nick = host.current.findViewById(R.id.et_nick);
        assertTrue(host.runUntil(() -> nick.getText().toString().equals("小读者"), 3000));
        assertEquals("三年级", ((TextView) host.current.findViewById(R.id.tv_grade)).getText().toString());
        nick.setText("小红");
        // Tapping the avatar opens a list dialog of picture sources; the blue picture is queued
        // after it opens but before the camera item is picked.
        open(host, host.current.findViewById(R.id.iv_head));
        AppHost.pictures(picture(Color.BLUE));
        pick("拍照");
        host.run(100);
        // Submitting returns to the main activity, where the Me tab must show the new nickname and
        // an uploaded avatar.
        host.tap(host.current.findViewById(R.id.bt_submit));
        assertTrue(host.runUntil(() -> host.current instanceof MainTabActivity && text(me.getView()).contains("小红"), 4000));
        assertShowsAnUploadedAvatar(me);
    }

    /** Adds two pictures to my album, empty at first, and waits for both to show. */
    private static android.support.v7.widget.RecyclerView albumOfTwoPictures(AppHost host) throws Exception {
        android.support.v7.widget.RecyclerView grid = host.current.findViewById(R.id.my_album_recycler_view);
        // The empty-list placeholder must show first, so the album starts with no pictures and the
        // count of two below is exact.
        assertTrue(host.runUntil(() -> screen(host).contains("暂无数据"), 3000));
        // Both pictures are queued before the add button is tapped, and one tap is expected to add
        // both.
        AppHost.pictures(picture(Color.GREEN), picture(Color.YELLOW));
        open(host, host.current.findViewById(R.id.my_album_add_image_view));
        assertTrue(host.runUntil(() -> grid.getChildCount() == 2, 4000));
        return grid;
    }

    @Test
    public void picturesUploadedToMyAlbumShowAndOneIsDeleted() throws Exception {
        AppHost host = openedFromMe(R.id.my_frag_album_view);
        android.support.v7.widget.RecyclerView grid = albumOfTwoPictures(host);
        // Both uploads are rows in the backend's photos table under user_id 10001.
        assertEquals(2, AppHost.backend.count("photos", "user_id", "10001"));

        host.tap(grid.getChildAt(0).findViewById(R.id.item_ma_delete_view));
        // The adapter's item count is polled, and the backend's rows are then checked once.
        assertTrue(host.runUntil(() -> grid.getAdapter().getItemCount() == 1, 3000));
        assertEquals(1, AppHost.backend.count("photos", "user_id", "10001"));
    }

    @Test
    public void twoPicturesDeletedOneRightAfterTheOtherBothLeaveMyAlbum() throws Exception {
        AppHost host = openedFromMe(R.id.my_frag_album_view);
        android.support.v7.widget.RecyclerView grid = albumOfTwoPictures(host);

        // The second is tapped before the app hears that the first is deleted, and answered after it does.
        host.tap(grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_ma_delete_view));
        // Polls the backend directly, sleeping 10 ms at a time, until the first delete's row is
        // gone or 3 s (3,000,000,000 ns) have passed; a timeout does not fail the loop, only the
        // checks after it.
        for (long end = System.nanoTime() + 3_000_000_000L; AppHost.backend.count("photos", "user_id", "10001") == 2 && System.nanoTime() < end; ) {
            Thread.sleep(10);
        }
        // While this thread holds the backend object's monitor, the second delete is tapped and
        // the app's own data list must drop to one item.
        synchronized (AppHost.backend) {
            host.tap(grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_ma_delete_view));
            // The adapter is cast to BaseQuickAdapter to read the size of its data list, the app's
            // record of the album, rather than the views shown.
            assertTrue(host.runUntil(() -> ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) grid.getAdapter()).getData().size() == 1, 3000));
        }
        // Once the monitor is released, both deletes must have taken effect: the placeholder shows
        // and no photo rows remain.
        assertTrue(host.runUntil(() -> screen(host).contains("暂无数据"), 3000));
        assertEquals(0, AppHost.backend.count("photos", "user_id", "10001"));
    }

    @Test
    public void myFriendsAreThoseWhoFollowMeBackAndOneOpensTheirSpace() throws Exception {
        AppHost host = openedFromMe(R.id.my_frag_friend_view);
        android.support.v7.widget.RecyclerView list = host.current.findViewById(R.id.mf_recycler_view);
        // Waits until a friend's name shows, then checks that the list holds exactly one row.
        assertTrue(host.runUntil(() -> screen(host).contains("王老师"), 3000));
        // 小读者 follows 微信用户 too, who does not follow back: not a friend.
        assertEquals(1, list.getAdapter().getItemCount());
        // Tapping that single row opens the friend's space, named by the userId extra.
        open(host, list.getChildAt(0));
        assertOpened(host, ReaderMainActivity.class, "userId", "10003");
    }

    @Test
    public void enteringTheTeachersInviteCodeEarnsMeCoinsAndShowsMeInTheTeachersRecords() throws Exception {
        AppHost host = new AppHost();
        MainMyFragment me = meTab(host);
        // The invite page shows the user's own code first; the teacher's code is then typed and
        // submitted.
        open(host, me.getView().findViewById(R.id.my_frag_invitation_code_view));
        assertTrue(host.runUntil(() -> screen(host).contains("我的邀请码：P8K2Q"), 3000));
        ((EditText) host.current.findViewById(R.id.et_invite_code)).setText("W3T9M");
        host.tap(host.current.findViewById(R.id.tv_submit));
        // Once the code is accepted, the page shows the code of the inviter.
        assertTrue(host.runUntil(() -> screen(host).contains("邀请我的人：W3T9M"), 3000));
        // Finishing the invite page and running 300 ms returns to the main activity, from which
        // the wallet is opened.
        host.current.finish();
        host.run(300);
        // The seed's invite gives 10 coins.
        Fragment coins = MallJobsTest.wallet(host, (MainTabActivity) me.getActivity(), 1);
        // The balance reads 60, and the coin records hold a whole "+10币" line, the reward for
        // using the code.
        assertEquals("60", MallJobsTest.text(coins, R.id.number_textview));
        assertTrue(host.runUntil(() -> text(coins.getView()).contains("\n+10币\n"), 3000));

        // The same host signs in as the teacher, whose invite records must now list the student's
        // nickname.
        host.signIn("13800000003", "123456");
        MyInviteCodeActivity.start(host.current);
        assertTrue(host.runUntil(() -> host.current instanceof MyInviteCodeActivity && screen(host).contains("我的邀请码：W3T9M"), 3000));
        assertTrue(screen(host).contains("小读者"));
        // Pulled down on a slow network: the records stay on the list while it loads them again.
        synchronized (AppHost.backend) {
            // Seven touch points from 0.1 to 0.7 of the list's height, at its horizontal middle,
            // make one downward drag, a pull to refresh.
            host.touch(host.current.findViewById(R.id.xlv), 0.5f, 0.1f, 0.5f, 0.2f, 0.5f, 0.3f, 0.5f, 0.4f, 0.5f, 0.5f, 0.5f, 0.6f, 0.5f, 0.7f);
            // Inside the locked stretch, after 500 ms, the old records must still be shown while
            // the reload is held.
            host.run(500);
            assertTrue(screen(host).contains("小读者"));
        }
        // After the monitor is released and another 500 ms pass, the records are still shown.
        host.run(500);
        assertTrue(screen(host).contains("小读者"));
    }

    @Test
    public void aWrongInviteCodeOrOnesOwnIsRefused() throws Exception {
        AppHost host = openedFromMe(R.id.my_frag_invitation_code_view);
        assertTrue(host.runUntil(() -> screen(host).contains("我的邀请码：P8K2Q"), 3000));
        // Each pair is a code to try and the toast it must bring: an unknown code, then the user's
        // own code.
        for (String[] tried : new String[][]{{"NOSUCH", "邀请码不存在"}, {"P8K2Q", "不能填写自己的邀请码"}}) {
            ((EditText) host.current.findViewById(R.id.et_invite_code)).setText(tried[0]);
            host.tap(host.current.findViewById(R.id.tv_submit));
            // The two toasts differ, so polling for this attempt's text cannot pass on the toast
            // left by the first attempt.
            assertTrue(host.runUntil(() -> tried[1].equals(toast()), 3000));
            // After each refusal the entry form is still shown.
            assertTrue(host.current.findViewById(R.id.ll_uncomplete).isShown());
        }
        // Neither attempt records user 10001 as anyone's inviter, and exactly one user still has
        // 50 coins, so no reward was paid.
        assertEquals(0, AppHost.backend.count("users", "invited_by", "10001"));
        assertEquals(1, AppHost.backend.count("users", "ptbAmount", "50"));
    }

    static TextView giftButton(AppHost host, String honor) {
        // Starts from the parent of the view labelled with the honor's name; a name not on screen
        // gives null and a NullPointerException here.
        View row = (View) labelled(host.current.getWindow().getDecorView(), honor).getParent();
        // Climbs to the nearest ancestor holding a get_textview, so the button found sits in the
        // same row as the name.
        while (row.findViewById(R.id.get_textview) == null) {
            row = (View) row.getParent();
        }
        return row.findViewById(R.id.get_textview);
    }

    @Test
    public void anEarnedHonorsGiftIsReceived() throws Exception {
        AppHost host = openedFromMe(R.id.my_frag_honor_view);
        // Waits for the honors list to load before any button label is read.
        assertTrue(host.runUntil(() -> screen(host).contains("初露锋芒"), 3000));
        TextView gift = giftButton(host, "初露锋芒");
        assertEquals("可领取奖励", gift.getText().toString());
        assertEquals("未获取奖励", giftButton(host, "朗读达人").getText().toString());
        host.tap(gift);
        // After the tap the label must change and the button must be disabled, within 3000 ms.
        assertTrue(host.runUntil(() -> gift.getText().toString().equals("已领取奖励") && !gift.isEnabled(), 3000));
        // One gift row was already held, as the next test counts, and this one makes 2.
        assertEquals(2, AppHost.backend.count("honorGifts", "user_id", "10001"));
        // Drawn again, the row still shows the gift as received.
        ((ListView) host.current.findViewById(R.id.xlv)).invalidateViews();
        host.run(200);
        assertEquals("已领取奖励", giftButton(host, "初露锋芒").getText().toString());
        assertFalse(giftButton(host, "初露锋芒").isEnabled());
    }

    @Test
    public void aGiftIsReceivedOnceAndOnlyForAnEarnedHonor() throws Exception {
        AppHost host = openedFromMe(R.id.my_frag_honor_view);
        assertTrue(host.runUntil(() -> screen(host).contains("忠实听众"), 3000));
        // This honor's gift is already received in the seed.
        assertEquals("已领取奖励", giftButton(host, "忠实听众").getText().toString());
        // The buttons are off; asked all the same, the server gives neither gift.
        giftButton(host, "忠实听众").performClick();
        giftButton(host, "朗读达人").performClick();
        // A full second lets any request the clicks made be answered before the counts are read.
        host.run(1000);
        // Still only the one seeded gift row, and the unearned honor's label is unchanged.
        assertEquals(1, AppHost.backend.count("honorGifts", "user_id", "10001"));
        assertEquals("未获取奖励", giftButton(host, "朗读达人").getText().toString());
    }

    @Test
    public void myMessagesShowNewestFirstAndOneOpensItsLesson() throws Exception {
        AppHost host = new AppHost();
        MainMyFragment me = meTab(host);
        // The unread hint is shown before the messages are opened.
        assertTrue(me.getView().findViewById(R.id.my_message_hint_view).isShown());
        open(host, me.getView().findViewById(R.id.my_message_layout));
        android.support.v7.widget.RecyclerView list = host.current.findViewById(R.id.mnm_recycler_view);
        // Two messages are listed, and the first row must be the newest.
        assertTrue(host.runUntil(() -> list.getChildCount() == 2, 3000));
        assertTrue(text(list.getChildAt(0)).contains("新课文上线"));
        open(host, list.getChildAt(0));
        // The message opens its lesson's reader, with the lesson id as a String extra.
        assertOpened(host, NewModelReadActivity.class, "id", "101");
        // Two finishes, first the lesson and then the message list, lead back to the main
        // activity, where the hint must now be gone.
        host.current.finish();
        host.run(200);
        host.current.finish();
        assertTrue(host.runUntil(() -> host.current instanceof MainTabActivity && !me.getView().findViewById(R.id.my_message_hint_view).isShown(), 3000));
    }

    /** The seed student makes the first cell's plan on the first textbook, or on the first child of the category named, and taps the cell. */
    static void planned(AppHost host, String category) throws Exception {
        // The first plan cell is tapped on a fresh Me tab, and the chooser is waited for until its
        // default textbook shows.
        MainMyFragment me = meTab(host);
        open(host, me.getView().findViewById(R.id.first_cell_layout));
        assertTrue(host.runUntil(() -> screen(host).contains("语文 一年级上册"), 3000));
        if (category != null) {
            // The category is picked from a popup that the activity keeps in a private field, read
            // by reflection.
            host.tap(host.current.findViewById(R.id.category1_textview));
            host.tap(labelled(ReflectionHelpers.<android.widget.PopupWindow>getField(host.current, "popupWindow").getContentView(), category));
        }
        // Continue must put the time dialog activity on top straight after the 300 ms run.
        open(host, host.current.findViewById(R.id.goon_textview));
        assertTrue(host.current instanceof AddTimeAlertActivity);
        host.tap(labelled(host.current.getWindow().getDecorView(), "完成"));
        android.widget.ImageView cell = me.getView().findViewById(R.id.first_cell_imageview);
        // getCreatedFromResId compares the drawable's source resource, so the cell must show the
        // listening-plan icon and not just any image.
        assertTrue(host.runUntil(() -> host.current instanceof MainTabActivity
                && cell.getDrawable() != null && shadowOf(cell.getDrawable()).getCreatedFromResId() == R.drawable.icon_plan_listen, 3000));
        // The cell is tapped again so the caller can check which screen it opens.
        open(host, me.getView().findViewById(R.id.first_cell_layout));
    }

    @Test
    public void aNewListeningPlanShowsInItsCellAndOpensItsTextbook() throws Exception {
        AppHost host = new AppHost();
        planned(host, null);
        // With no category chosen, the plan opens the lesson list of textbook 11.
        assertOpened(host, LessonTextListActivity.class, "textbookId", "11");
    }

    @Test
    public void aPlanOnOutsideReadingOpensItsBookCategory() throws Exception {
        AppHost host = new AppHost();
        planned(host, "课外阅读");
        // 童话, the first of the book categories.
        assertOpened(host, OutsideReadingActivity.class, "classId", "21");
    }

    @Test
    public void feedbackFromTheSettingsIsSent() throws Exception {
        AppHost host = openedFromMe(R.id.my_setting_layout);
        // From the settings screen, feedback is opened, typed and committed.
        open(host, host.current.findViewById(R.id.us_feedback_view));
        ((EditText) host.current.findViewById(R.id.fb_input_feedback_view)).setText("希望多一些古诗");
        host.tap(host.current.findViewById(R.id.fb_commit_view));
        // Committing returns to the settings screen, with a success toast and one feedback row for
        // user 10001.
        assertTrue(host.runUntil(() -> host.current instanceof UserSettingActivity, 3000));
        assertEquals("反馈成功！", toast());
        assertEquals(1, AppHost.backend.count("feedbacks", "user_id", "10001"));
    }

    @Test
    public void myMailingAddressIsSavedAndShownNextTime() throws Exception {
        AppHost host = openedFromMe(R.id.my_setting_layout);
        // The address page gets 500 ms more before its fields are typed in.
        open(host, host.current.findViewById(R.id.us_address_view));
        host.run(500);
        ((EditText) host.current.findViewById(R.id.ma_input_name_view)).setText("李妈妈");
        ((EditText) host.current.findViewById(R.id.ma_input_number_view)).setText("13900000009");
        ((EditText) host.current.findViewById(R.id.ma_input_detail_address_view)).setText("文三路1号");
        host.tap(host.current.findViewById(R.id.ma_select_area_view));
        // The wait requires the dialog to be showing with its confirm label present, not merely
        // created.
        assertTrue(host.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && labelled(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定") != null, 3000));
        // The county wheel turned by a tap on the county below the chosen one.
        android.widget.NumberPicker[] wheels = wheels();
        host.touch(wheels[2], 0.5f, 0.85f, 0.5f, 0.85f);
        // The turned wheel must show its new name within 2000 ms before the choice is confirmed.
        assertTrue(host.runUntil(() -> chosen(wheels[2]).equals("拱墅区"), 2000));
        host.tap(labelled(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定"));
        // Committing returns to the settings screen; the address page is then opened again to read
        // back what was stored.
        host.tap(host.current.findViewById(R.id.ma_commit_view));
        assertTrue(host.runUntil(() -> host.current instanceof UserSettingActivity, 3000));

        open(host, host.current.findViewById(R.id.us_address_view));
        // The area reads as three names joined by hyphens; the name and detail address must also
        // come back, while the phone number is not checked.
        assertTrue(host.runUntil(() -> screen(host).contains("浙江省-杭州市-拱墅区"), 3000));
        assertEquals("李妈妈", ((EditText) host.current.findViewById(R.id.ma_input_name_view)).getText().toString());
        assertEquals("文三路1号", ((EditText) host.current.findViewById(R.id.ma_input_detail_address_view)).getText().toString());
    }

    @Test
    public void anAddressEditedForARedemptionAnswersItsPostage() throws Exception {
        AppHost host = new AppHost();
        // This test skips meTab, so it starts the backend itself and signs in as the teacher.
        AppHost.startBackend();
        host.bringUp(new Intent(RuntimeEnvironment.getApplication(), MainTabActivity.class).putExtra("index", 2));
        host.signIn("13800000003", "123456");
        // The teacher's seeded address, as the redemption hands it to the editor.
        com.fenvatix.patiread.data.ExpressAddressData address = com.fenvatix.patiread.data.ExpressAddressData.parser(
                com.fenvatix.patiread.json.JsonObject.parse("{\"id\": \"801\", \"fullname\": \"王芳\", \"mobile\": \"13800000003\","
                        + " \"province\": \"320000\", \"city\": \"320100\", \"region\": \"320102\", \"address\": \"实验小学教师楼2单元\"}"));
        // The editor comes up with type 2 and the parsed address as extras.
        host.bringUp(new Intent(RuntimeEnvironment.getApplication(), ReceivingSpaceEditActivity.class).putExtra("type", 2).putExtra("address", address));
        ((EditText) host.current.findViewById(R.id.receiving_address_detail_edittext)).setText("实验小学教师楼3单元");
        host.tap(labelled(host.current.getWindow().getDecorView(), "保存"));
        // Saving is done once the editor is finishing or the main activity is back on top, within
        // 3000 ms.
        assertTrue(host.runUntil(() -> host.current.isFinishing() || host.current instanceof MainTabActivity, 3000));
        Intent told = null;
        // Every broadcast the application sent is scanned; the loop keeps the last one that
        // carries express_price, and told stays null if none does.
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            told = sent.hasExtra("express_price") ? sent : told;
        }
        // 江苏省's postage, in reading coins.
        assertEquals("8", told.getStringExtra("express_price"));
        // The postage comes with its currency code, and the edited address becomes one row in the
        // backend.
        assertEquals("PTB", told.getStringExtra("currency"));
        assertEquals(1, AppHost.backend.count("addresses", "address", "实验小学教师楼3单元"));
    }

    @Test
    public void aShareOfMyInviteCodeIsCounted() throws Exception {
        AppHost host = new AppHost();
        MallJobsTest.installWeChat();
        open(host, meTab(host).getView().findViewById(R.id.my_frag_invitation_code_view));
        // The share icons must be shown before the share button is tapped.
        assertTrue(host.runUntil(() -> host.current.findViewById(R.id.share_icon_layout).isShown(), 3000));
        host.tap(host.current.findViewById(R.id.weixingshare));
        assertTrue(host.runUntil(() -> "您的分享成功啦".equals(toast()), 3000));
        // The success toast comes first, and the backend's share row is then waited for up to 2000
        // ms more.
        assertTrue(host.runUntil(() -> AppHost.backend.count("shares", "user_id", "10001") == 1, 2000));
    }
}
