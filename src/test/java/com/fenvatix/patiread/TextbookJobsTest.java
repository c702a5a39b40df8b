/*
 * Covers tab 2's jobs end to end through AppHost: the practice gate on a lesson page, buying a
 * chapter with coins, one text's ranking, the seven-day sign-in calendar with its patch and golden
 * box, and search with its per-kind result screens. Helpers set up the state: they seed prior
 * sign-ins on the backend, sign in, open the screen or dialog, and wait on the data the test will
 * read. Each test starts the backend before any screen opens; the calendar and search helpers do
 * this themselves. Some helpers come from the book, me and sign-in test classes, and other classes
 * reuse the helpers defined here.
 */
package com.fenvatix.patiread;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvatix.patiread.view.dialog.LoginDialog;
import com.fenvatix.patiread.view.dialog.SigninDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import static com.fenvatix.patiread.BookJobsTest.dialog;
import static com.fenvatix.patiread.BookJobsTest.toast;
import static com.fenvatix.patiread.MeJobsTest.labelled;
import static com.fenvatix.patiread.SignInJobsTest.mainScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Tab 2's textbook jobs: practice unlocked on a gated lesson, the ranking of one text, the daily sign-in, search. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextbookJobsTest {

    /** The lesson page, its lesson loaded. */
    static NewModelReadActivity lessonPage(AppHost host) throws Exception {
        // Waiting for the private data field to be set means the lesson request has returned
        // before callers tap anything on the page.
        assertTrue(host.runUntil(() -> host.current instanceof NewModelReadActivity
                && ReflectionHelpers.getField(host.current, "data") != null, 3000));
        return (NewModelReadActivity) host.current;
    }

    /** The student, who signed on the given days before today, signs in on tab 2 and opens the sign-in calendar. */
    static SigninDialog calendar(AppHost host, int... signedDaysAgo) throws Exception {
        AppHost.startBackend();
        // With no days given the backend keeps its seed, so today is day one of a new round.
        if (signedDaysAgo.length > 0) {
            // Days are counted back from today. 10001 is the user id that the calendar's sign-in
            // phone acts as.
            AppHost.backend.signedBefore("10001", signedDaysAgo);
        }
        MainTabActivity main = mainScreen(host);
        host.signIn("13800000001", "123456");
        host.tap(main.findViewById(R.id.sign_layout));
        // The wait checks the dialog's type because the latest dialog can still be an older one
        // when the tap has just been made.
        assertTrue(host.runUntil(() -> ShadowDialog.getLatestDialog() instanceof SigninDialog, 3000));
        return (SigninDialog) ShadowDialog.getLatestDialog();
    }

    /** Signs the day from the calendar; the app says so. */
    static void sign(AppHost host, Dialog calendar, String said) throws Exception {
        host.tap(calendar.findViewById(R.id.sign_button));
        // The only sign of success is a toast, so the text passed must match it exactly.
        assertTrue(host.runUntil(() -> toast().equals(said), 3000));
    }

    static int shown(Dialog calendar, int slot) {
        // Reads, through the drawable's shadow, the resource id the slot's image was created from,
        // so tests compare R.drawable values rather than pixels.
        return shadowOf(((ImageView) calendar.findViewById(slot)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void aGuestWhoSignsInOnALessonPageUsesAFreePracticeOnIt() throws Exception {
        AppHost.startBackend();
        AppHost host = new AppHost();
        // The lesson opens straight from the main screen while no one is signed in.
        NewModelReadActivity.start(mainScreen(host), "101");
        NewModelReadActivity page = lessonPage(host);
        host.tap(page.findViewById(R.id.read_layout));
        host.run(300);
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog);
        ShadowDialog.getLatestDialog().dismiss();
        host.signIn("13800000001", "123456");

        host.tap(page.findViewById(R.id.read_layout));
        host.run(300);
        // Once signed in, the same tap shows the free-use count dialog; its ok button goes on to
        // practice.
        assertTrue(dialog("免费次数剩余：3次") != null);
        dialog("免费次数剩余：3次").findViewById(R.id.ok_button).performClick();
        assertTrue(host.runUntil(() -> host.current instanceof PrepareGeneralReadingActivity, 3000));
        host.current.finish();
        // Waits until finishing practice returns to this same page instance, so the views tapped
        // next are still the ones held in page.
        assertTrue(host.runUntil(() -> host.current == page, 2000));
        host.tap(page.findViewById(R.id.read_layout));
        host.run(300);
        // One practice used leaves 3 − 1 = 2 free uses.
        assertTrue(dialog("免费次数剩余：2次") != null);
    }

    @Test
    public void aChapterExchangedWithTooFewCoinsOnItsLessonPageLeadsToTheMall() throws Exception {
        AppHost.startBackend();
        AppHost host = new AppHost();
        // 小明 has used his free practice and has 10 coins; 夏洛的网 costs 80.
        host.bringUp(MainTabActivity.getMyIntent(RuntimeEnvironment.getApplication(), 0, ""));
        host.signIn("13800000101", "123456");
        OutsideReadingDetailActivity book = BookJobsTest.openBook(host, 1);
        BookJobsTest.tapRow(host, book.findViewById(R.id.book_detail_chapter_list_view), 0);
        NewModelReadActivity page = lessonPage(host);
        host.tap(page.findViewById(R.id.read_layout));
        host.run(300);
        Dialog gate = dialog("80朗读币单独兑换");
        // The exchange offer sits on the gate dialog's cancel button, so cancel_button is the one
        // tapped to buy.
        assertEquals("80朗读币兑换", ((TextView) gate.findViewById(R.id.cancel_button)).getText().toString());
        gate.findViewById(R.id.cancel_button).performClick();
        // With 10 coins against a price of 80 the exchange is refused, and the shortage dialog's
        // ok button leads to the mall.
        assertTrue(host.runUntil(() -> dialog("朗读币不足") != null, 3000));
        dialog("朗读币不足").findViewById(R.id.ok_button).performClick();
        assertTrue(host.runUntil(() -> host.current instanceof MallActivity, 2000));
    }

    @Test
    public void aTextsRankingShowsItsPublishedReadingsByScoreAndMyPlace() throws Exception {
        AppHost.startBackend();
        AppHost host = new AppHost();
        mainScreen(host);
        host.signIn("13800000101", "123456");
        PrepareGeneralReadingActivity.start(host.current, "211");
        // The ranking link is tapped only after the practice page's data field is set.
        assertTrue(host.runUntil(() -> host.current instanceof PrepareGeneralReadingActivity
                && ReflectionHelpers.getField(host.current, "data") != null, 3000));
        host.tap(host.current.findViewById(R.id.ranking_layout));
        assertTrue(host.runUntil(() -> host.current instanceof SingleReadRankingActivity
                && ((ListView) host.current.findViewById(R.id.listview)).getAdapter().getCount() > 2, 3000));
        SingleReadRankingActivity ranking = (SingleReadRankingActivity) host.current;
        // 小丽's 99 is not published and 小刚's 100 was recited: neither counts.
        assertEquals("小红", ((TextView) ranking.findViewById(R.id.first_name_textview)).getText().toString());
        assertEquals("小明", ((TextView) ranking.findViewById(R.id.second_name_textview)).getText().toString());
        assertEquals("小刚", ((TextView) ranking.findViewById(R.id.third_name_textview)).getText().toString());
        // The signed-in 13800000101 is 小明, second with 90, so the own-place fields read 2 and 90.
        assertEquals("2", ((TextView) ranking.findViewById(R.id.ranking_textview)).getText().toString());
        assertEquals("90", ((TextView) ranking.findViewById(R.id.score_int_textview)).getText().toString());
    }

    @Test
    public void theDayIsSignedOnceFromTheCalendar() throws Exception {
        AppHost host = new AppHost();
        SigninDialog calendar = calendar(host);
        // With nothing seeded, today is slot one, shown as an empty box before signing.
        assertEquals(R.drawable.red_box, shown(calendar, R.id.day_one_imageview));
        sign(host, calendar, "签到成功！");
        assertEquals(R.drawable.red_sign_ok, shown(calendar, R.id.day_one_imageview));

        calendar.dismiss();
        // Reopening fetches the state again, and the wait requires a dialog instance different
        // from the dismissed one.
        host.tap(host.current.findViewById(R.id.sign_layout));
        assertTrue(host.runUntil(() -> ShadowDialog.getLatestDialog() instanceof SigninDialog && ShadowDialog.getLatestDialog() != calendar, 3000));
        Dialog again = ShadowDialog.getLatestDialog();
        // The button now shows the signed label and slot two stays empty, so one tap signed today
        // only.
        assertEquals("已签到", ((TextView) again.findViewById(R.id.sign_button)).getText().toString());
        assertEquals(R.drawable.red_sign_ok, shown(again, R.id.day_one_imageview));
        assertEquals(R.drawable.red_box, shown(again, R.id.day_two_imageview));
    }

    @Test
    public void oneMissedDayOfARoundIsPatchedAndNoSecondOneNorASignedDay() throws Exception {
        AppHost host = new AppHost();
        // The round began four days ago; the second and fourth days were missed.
        SigninDialog calendar = calendar(host, 4, 2);
        // Signed 4 and 2 days ago puts marks in slots one and three. That leaves slots two and
        // four, 3 and 1 days ago, open to patching, and puts today in slot five.
        assertEquals(R.drawable.red_sign_ok, shown(calendar, R.id.day_one_imageview));
        assertEquals(R.drawable.icon_patch_sign, shown(calendar, R.id.day_two_imageview));
        assertEquals(R.drawable.icon_patch_sign, shown(calendar, R.id.day_four_imageview));
        assertEquals(R.drawable.red_box, shown(calendar, R.id.day_five_imageview));

        // The first patch in the round succeeds and turns slot two signed.
        host.tap(calendar.findViewById(R.id.day_two_imageview));
        assertTrue(host.runUntil(() -> toast().equals("补签成功！"), 3000));
        assertEquals(R.drawable.red_sign_ok, shown(calendar, R.id.day_two_imageview));
        host.tap(calendar.findViewById(R.id.day_four_imageview));
        // A second patch in the same round is refused although slot four is still missed. A tap on
        // the now signed slot two gets its own refusal. Each outcome is seen only through its
        // toast.
        assertTrue(host.runUntil(() -> toast().equals("本轮已经补签过~"), 3000));
        host.tap(calendar.findViewById(R.id.day_two_imageview));
        assertTrue(host.runUntil(() -> toast().equals("这一天已经签到过了"), 3000));
    }

    @Test
    public void theSeventhDaySignedOpensTheGoldenBoxAndItsCoins() throws Exception {
        AppHost host = new AppHost();
        // Six prior days fill slots one to six, so signing today completes the seventh and opens
        // the box.
        SigninDialog calendar = calendar(host, 6, 5, 4, 3, 2, 1);
        assertEquals(R.drawable.golden_box, shown(calendar, R.id.golden_box_imageview));
        sign(host, calendar, "签到成功，宝箱已开启，获得20朗读币！");
        assertEquals(R.drawable.golden_box_open, shown(calendar, R.id.golden_box_imageview));
        assertEquals("20朗读币", ((TextView) calendar.findViewById(R.id.golden_box_textview)).getText().toString());
        // The student had 50 coins.
        assertEquals(1, AppHost.backend.count("users", "ptbAmount", "70"));
    }

    /** Searches from tab 2's search box; the results are in. */
    static SearchActivity search(AppHost host, String key) throws Exception {
        // Starts the backend itself, so callers only build the host.
        AppHost.startBackend();
        host.tap(mainScreen(host).findViewById(R.id.search_layout));
        assertTrue(host.runUntil(() -> host.current instanceof SearchActivity, 2000));
        SearchActivity search = (SearchActivity) host.current;
        ((EditText) search.findViewById(R.id.et_search)).setText(key);
        host.tap(search.findViewById(R.id.tv_search));
        // The wait ends once the lesson section has a child; the other sections are read straight
        // after.
        assertTrue(host.runUntil(() -> ((LinearLayout) search.findViewById(R.id.ll_more_text)).getChildCount() > 0, 3000));
        return search;
    }

    @Test
    public void aLessonFoundFromTabTwosSearchBoxOpensItsPage() throws Exception {
        AppHost host = new AppHost();
        SearchActivity search = search(host, "小");
        // Lessons 小小的船 and 小蝌蚪找妈妈, books 小王子 and 小鹿斑比, chapters 小王子的星球 and 丑小鸭, the first four of five users.
        assertEquals(2, ((LinearLayout) search.findViewById(R.id.ll_more_text)).getChildCount());
        assertEquals(2, ((LinearLayout) search.findViewById(R.id.ll_more_outside)).getChildCount());
        assertEquals(2, ((LinearLayout) search.findViewById(R.id.ll_more_chapter)).getChildCount());
        assertEquals(4, ((LinearLayout) search.findViewById(R.id.ll_more_user)).getChildCount());
        // labelled finds the entry holding that text within the lesson section.
        host.tap(labelled(search.findViewById(R.id.ll_more_text), "小小的船"));
        assertTrue(host.runUntil(() -> host.current instanceof NewModelReadActivity, 2000));
        // The loaded chapter's id proves which lesson opened, not just which screen.
        assertEquals("102", lessonPage(host).player.getChapter().id);
    }

    @Test
    public void theFirstAndLastChaptersFoundOnTheirOwnScreenOpenThoseChapters() throws Exception {
        AppHost.startBackend();
        AppHost host = new AppHost();
        // The search screen opens the full list past four chapters found; the seed has two with 小.
        host.bringUp(new Intent(RuntimeEnvironment.getApplication(), SearchChapterReadActivity.class).putExtra("key", "小"));
        ListView chapters = host.current.findViewById(R.id.xlv);
        assertTrue(host.runUntil(() -> ClassJobsTest.count(chapters) == 2, 3000));
        // 小王子的星球 first, 丑小鸭 last, both free to read.
        String[] opened = {"20101", "20301"};
        for (int i = 0; i < opened.length; i++) {
            // ListView counts header views in item positions, so each index is offset by the
            // header count; without the offset the click would land on a header.
            chapters.performItemClick(null, chapters.getHeaderViewsCount() + i, 0);
            assertEquals(opened[i], lessonPage(host).player.getChapter().id);
            // Finishing each lesson returns to the chapter list before the next row is clicked.
            host.current.finish();
            host.run(100);
        }
    }

    @Test
    public void moreThanFourUsersFoundAreAllOnTheirOwnScreenAndOneOpensTheirSpace() throws Exception {
        AppHost host = new AppHost();
        // rl_user opens the full user list on its own screen.
        host.tap(search(host, "小").findViewById(R.id.rl_user));
        host.run(300);
        ListView users = host.current.findViewById(R.id.xlv);
        assertTrue(host.current instanceof SearchUserActivity);
        assertTrue(host.runUntil(() -> ClassJobsTest.count(users) == 6, 3000));
        // The extra run lets the listed rows be laid out before one is tapped by its text.
        host.run(300);
        host.tap(labelled(users, "小红"));
        assertTrue(host.runUntil(() -> host.current instanceof ReaderMainActivity, 2000));
        // 10102 is the user id handed to the space screen for 小红.
        assertEquals("10102", host.current.getIntent().getStringExtra("userId"));
    }
}
