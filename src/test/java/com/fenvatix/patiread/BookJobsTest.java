/*
 * Drives the app's book screens end to end under Robolectric, against a backend each test starts
 * with AppHost.startBackend, through an AppHost that brings activities up, taps views and runs the
 * main looper until a condition holds or a timeout in milliseconds passes. The static helpers
 * stack on one another: bookList opens the list from the main screen, openBook taps one of its
 * rows and waits for chapters, and studentsBook signs in before that. buy, plays, toast and dialog
 * then read the outcomes the tests assert. Private fields such as adapter, filterWindow, pageIndex
 * and mediaPlayer are read by reflection, so renaming them in the app breaks these tests. Each
 * test makes its own AppHost, and the helpers keep no state between calls.
 */
package com.fenvatix.patiread;

import android.app.Dialog;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvatix.patiread.adapter.MyListenBookAdapter;
import com.fenvatix.patiread.adapter.MySubscribeListAdapter;
import com.fenvatix.patiread.adapter.OutsideReadingAdapter;
import com.fenvatix.patiread.popup.OutsideFilterWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static com.fenvatix.patiread.MeJobsTest.labelled;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Tab 0's books: browsing and filtering them, a book's page and its chapters, buying, subscribing, listening history. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookJobsTest {

    /** The names of the books a book list shows. */
    static List<String> names(OutsideReadingAdapter adapter) {
        List<String> names = new ArrayList<>();
        // Names come out in the adapter's data order, so tests can check a sort by index.
        adapter.getData().forEach(book -> names.add(book.getName()));
        return names;
    }

    /** Opens tab 0's book list through its "all" link. */
    static OutsideReadingActivity bookList(AppHost host) throws Exception {
        // The main screen must lay out its content before the "all" link exists, hence the wait
        // that follows.
        host.bringUp(MainTabActivity.getMyIntent(RuntimeEnvironment.getApplication(), 0, ""));
        host.runUntil(() -> host.current.findViewById(R.id.all_textview) != null, 3000);
        host.tap(host.current.findViewById(R.id.all_textview));
        // runUntil returns whether the condition came true, so asserting it turns a timeout into a
        // test failure instead of a later null or cast error.
        assertTrue(host.runUntil(() -> host.current instanceof OutsideReadingActivity, 2000));
        OutsideReadingActivity list = (OutsideReadingActivity) host.current;
        // The list is returned only after its first page has arrived, so callers never see an
        // empty adapter that is still loading.
        OutsideReadingAdapter adapter = ReflectionHelpers.getField(list, "adapter");
        assertTrue(host.runUntil(() -> adapter.getData().size() > 0, 3000));
        return list;
    }

    /** Taps the option at the given place in the popup of the filter header. */
    static void choose(AppHost host, OutsideReadingActivity list, int header, int option) throws Exception {
        // The header index picks pay, book type or sort in that order; any index outside 0 to 2
        // throws ArrayIndexOutOfBoundsException.
        int[] headers = {R.id.outside_is_pay_filter_view, R.id.outside_book_type_filter_view, R.id.outside_sort_filter_view};
        host.tap(list.findViewById(headers[header]));
        // The short run lets the popup appear before its window is read from the activity.
        host.run(300);
        OutsideFilterWindow window = ReflectionHelpers.getField(list, "filterWindow");
        RecyclerView options = window.getContentView().findViewById(R.id.popup_outside_filter_recycler_view);
        // A RecyclerView binds rows only on layout, so the holder for the option's adapter
        // position is awaited; option 1 is the second row of the popup.
        assertTrue(host.runUntil(() -> options.findViewHolderForAdapterPosition(option) != null, 2000));
        options.findViewHolderForAdapterPosition(option).itemView.performClick();
    }

    /** Taps the row at the given adapter position of a list, scrolled into view. */
    static void tapRow(AppHost host, RecyclerView list, int position) throws Exception {
        // Scrolling first gives an off-screen row a holder, since findViewHolderForAdapterPosition
        // returns null for rows that are not bound.
        list.scrollToPosition(position);
        assertTrue(host.runUntil(() -> list.findViewHolderForAdapterPosition(position) != null, 2000));
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** A person's pull up at the bottom of a refresh layout's list: it loads more. */
    static void pullUp(AppHost host, View layout, RecyclerView list) throws Exception {
        // The gesture starts with the list scrolled to its last item.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        host.run(300);
        long t = SystemClock.uptimeMillis();
        // For a layout 1000 pixels tall the finger lands at y 800 and ends at y 200.
        float x = layout.getWidth() / 2f, y = layout.getHeight() * 0.8f;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves of 60 pixels, 16 ms apart, carry the finger 600 pixels up by t + 160;
            // every event shares down time t, so they form one gesture.
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 16 * i, MotionEvent.ACTION_MOVE, x, y - 60 * i, 0));
        }
        // The lift happens at the last move's point, 40 ms later, ending the gesture there.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y - 600, 0));
    }

    /** Opens the book at the given place of tab 0's list; its page shows once its chapters are in. */
    static OutsideReadingDetailActivity openBook(AppHost host, int position) throws Exception {
        OutsideReadingActivity list = bookList(host);
        tapRow(host, list.findViewById(R.id.outside_recycler_view), position);
        assertTrue(host.runUntil(() -> host.current instanceof OutsideReadingDetailActivity, 2000));
        // The chapter list view is checked for null before its adapter, because the &&
        // short-circuits; the book's page has no chapter rows until its reply has been bound.
        assertTrue(host.runUntil(() -> host.current.findViewById(R.id.book_detail_chapter_list_view) != null
                && ((RecyclerView) host.current.findViewById(R.id.book_detail_chapter_list_view)).getAdapter().getItemCount() > 0, 3000));
        return (OutsideReadingDetailActivity) host.current;
    }

    /** The student signs in on the main screen and opens the book at the given place of tab 0's list. */
    static OutsideReadingDetailActivity studentsBook(AppHost host, int position) throws Exception {
        host.bringUp(MainTabActivity.getMyIntent(RuntimeEnvironment.getApplication(), 0, ""));
        // Sign-in happens before openBook, which brings the main screen up again through bookList.
        host.signIn("13800000001", "123456");
        return openBook(host, position);
    }

    /** Buys the book with coins from its page; the result dialog says so. */
    static Dialog buy(AppHost host, OutsideReadingDetailActivity book, String result) throws Exception {
        // Tapping the price opens the activity's popupWindow; after 300 ms its ok button is
        // expected to be showing and confirms the purchase.
        host.tap(book.findViewById(R.id.buy_textview));
        host.run(300);
        book.popupWindow.getContentView().findViewById(R.id.ok_textview).performClick();
        // The result is matched as a substring of a confirm dialog's content, for example "兑换成功"
        // or "朗读币不足".
        assertTrue(host.runUntil(() -> dialog(result) != null, 3000));
        return dialog(result);
    }

    /** Waits for the lesson page to play the chapter. */
    static boolean plays(AppHost host, String chapter) throws Exception {
        // Each && guards the casts and field reads after it: the lesson page must be current, its
        // player set, its chapter loaded with the wanted id, such as "20101", and the private
        // MediaPlayer actually playing.
        return host.runUntil(() -> host.current instanceof NewModelReadActivity && ((NewModelReadActivity) host.current).player != null
                && ((NewModelReadActivity) host.current).player.getChapter() != null
                && chapter.equals(((NewModelReadActivity) host.current).player.getChapter().id)
                && ((MediaPlayer) ReflectionHelpers.getField(((NewModelReadActivity) host.current).player, "mediaPlayer")).isPlaying(), 6000);
    }

    /** The text of the latest toast (the app's toasts show their own view). */
    static String toast() {
        // An empty string instead of null lets callers compare with equals directly.
        return ShadowToast.getLatestToast() == null ? "" : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv)).getText().toString();
    }

    /** The showing dialog of the app's confirm layout whose content has the text, or null. */
    static Dialog dialog(String text) {
        // Robolectric keeps every dialog ever shown, so dismissed ones are skipped through
        // isShowing and the first showing match is returned.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView content = d.isShowing() ? d.findViewById(R.id.content_textview) : null;
            if (content != null && content.getText().toString().contains(text)) {
                return d;
            }
        }
        return null;
    }

    @Test
    public void tabZerosBookListFiltersByTheChosenOptions() throws Exception {
        AppHost.startBackend();
        AppHost host = new AppHost();
        OutsideReadingActivity list = bookList(host);
        OutsideReadingAdapter adapter = ReflectionHelpers.getField(list, "adapter");
        // The first page holds ten books.
        assertEquals(10, adapter.getData().size());

        choose(host, list, 0, 1);
        // Choosing the second pay option leaves five books, and the header then shows the chosen
        // label.
        assertTrue(host.runUntil(() -> adapter.getData().size() == 5, 3000));
        assertEquals("免费", ((TextView) list.findViewById(R.id.outside_is_pay_filter_view)).getText().toString());
        // Filters add up: the first book type narrows the free books further.
        choose(host, list, 1, 0);
        // Free fairy tales: 安徒生童话, 格林童话 and 稻草人.
        assertTrue(host.runUntil(() -> adapter.getData().size() == 3, 3000));
        choose(host, list, 2, 1);
        // The second sort option puts the three remaining books in this order; the wait repeats
        // until the reload has applied it.
        assertTrue(host.runUntil(() -> names(adapter).get(0).equals("安徒生童话") && names(adapter).get(1).equals("格林童话"), 3000));
        assertEquals("稻草人", names(adapter).get(2));
    }

    @Test
    public void theListLoadsTheNextPageWhenPulledUpUntilNoneIsLeft() throws Exception {
        AppHost.startBackend();
        AppHost host = new AppHost();
        OutsideReadingActivity list = bookList(host);
        OutsideReadingAdapter adapter = ReflectionHelpers.getField(list, "adapter");
        RecyclerView rows = list.findViewById(R.id.outside_recycler_view);
        pullUp(host, list.findViewById(R.id.outside_refresh_layout), rows);
        // The second page adds two books to the first ten, making twelve.
        assertTrue(host.runUntil(() -> adapter.getData().size() == 12, 3000));
        assertEquals("鲁滨逊漂流记", names(adapter).get(11));
        pullUp(host, list.findViewById(R.id.outside_refresh_layout), rows);
        // A further pull brings nothing: the toast says so, the data stays at twelve and pageIndex
        // is pinned at 2.
        assertTrue(host.runUntil(() -> "暂无更多数据！".equals(toast()), 3000));
        assertEquals(12, adapter.getData().size());
        assertEquals(2, (int) ReflectionHelpers.getField(list, "pageIndex"));
    }

    @Test
    public void aBooksFreeChapterPlaysOnTheLessonPage() throws Exception {
        AppHost.startBackend();
        AppHost host = new AppHost();
        OutsideReadingDetailActivity book = openBook(host, 0);
        assertEquals("小王子", ((TextView) book.findViewById(R.id.outside_detail_book_name_view)).getText().toString());
        // The buy link shows the price of book 0 per year.
        assertEquals("30朗读币/年", ((TextView) book.findViewById(R.id.buy_textview)).getText().toString());
        // The first chapter plays without a sign-in, as this test never signs in.
        tapRow(host, book.findViewById(R.id.book_detail_chapter_list_view), 0);
        assertTrue(plays(host, "20101"));
        assertEquals("小王子的星球", ((NewModelReadActivity) host.current).player.getChapter().name);
    }

    @Test
    public void aBooksPageLeftBeforeItsReplyArrivesLeavesTheListShowing() throws Exception {
        AppHost.startBackend();
        AppHost host = new AppHost();
        OutsideReadingActivity list = bookList(host);
        // The backend answers nothing while the test holds it: the person leaves the book's page before its reply comes.
        synchronized (AppHost.backend) {
            tapRow(host, list.findViewById(R.id.outside_recycler_view), 0);
            assertTrue(host.runUntil(() -> host.current instanceof OutsideReadingDetailActivity, 2000));
            // Leaving happens while the reply is still held, so the page is gone before its data
            // comes.
            host.current.onBackPressed();
            assertTrue(host.runUntil(() -> host.current == list, 2000));
        }
        // Outside the synchronized block the held reply can be delivered; two seconds give it time
        // to arrive and be handled.
        host.run(2000);
        // The late reply must not open anything over the list or take it away.
        assertTrue(host.current == list);
    }

    @Test
    public void aBookBoughtWithCoinsOpensItsPaidChapters() throws Exception {
        AppHost.startBackend();
        AppHost host = new AppHost();
        OutsideReadingDetailActivity book = studentsBook(host, 0);
        // Confirming the success dialog returns to the book's page, whose type label then changes.
        buy(host, book, "兑换成功").findViewById(R.id.ok_button).performClick();
        assertTrue(host.runUntil(() -> ((TextView) book.findViewById(R.id.outside_detail_book_type_view)).getText().toString().equals("已兑换"), 3000));
        // Row 1 is a paid chapter that plays only once the book is bought.
        tapRow(host, book.findViewById(R.id.book_detail_chapter_list_view), 1);
        assertTrue(plays(host, "20102"));
    }

    @Test
    public void buyingWithTooFewCoinsLeadsToTheMall() throws Exception {
        AppHost.startBackend();
        AppHost host = new AppHost();
        OutsideReadingDetailActivity book = studentsBook(host, 1);
        // Book 1 costs more coins than the student has; the dialog's ok leads on to the mall.
        buy(host, book, "朗读币不足").findViewById(R.id.ok_button).performClick();
        assertTrue(host.runUntil(() -> host.current instanceof MallActivity, 2000));
        // Nothing was bought: the book still offers itself for coins.
        host.current.finish();
        host.run(500);
        assertEquals("可兑换", ((TextView) book.findViewById(R.id.outside_detail_book_type_view)).getText().toString());
    }

    @Test
    public void goingVipWithCoinsFromABooksPageOpensItsVipChapters() throws Exception {
        AppHost.startBackend();
        AppHost host = new AppHost();
        // Book 3 is a VIP book whose chapters need membership rather than a purchase.
        OutsideReadingDetailActivity book = studentsBook(host, 3);
        assertEquals("VIP专享", ((TextView) book.findViewById(R.id.outside_detail_book_type_view)).getText().toString());
        host.tap(book.findViewById(R.id.open_vip_textview));
        assertTrue(host.runUntil(() -> host.current instanceof VipBuyActivity
                && ((ViewGroup) host.current.findViewById(R.id.vp_list_parent_layout)).getChildCount() == 5, 3000));
        VipBuyActivity vip = (VipBuyActivity) host.current;
        // The third package, seven days for 40 coins, is paid in coins.
        ((ViewGroup) vip.findViewById(R.id.vp_list_parent_layout)).getChildAt(4).performClick();
        // A coin package turns the confirm button's text into "立即兑换".
        assertEquals("立即兑换", ((TextView) vip.findViewById(R.id.vb_confirm_pay_view)).getText().toString());
        host.tap(vip.findViewById(R.id.vb_confirm_pay_view));
        assertTrue(host.runUntil(() -> dialog("兑换成功") != null, 3000));
        dialog("兑换成功").findViewById(R.id.ok_button).performClick();
        // Confirming the success dialog brings the same book page back, not a new one.
        assertTrue(host.runUntil(() -> host.current == book, 2000));
        tapRow(host, book.findViewById(R.id.book_detail_chapter_list_view), 0);
        assertTrue(plays(host, "20401"));
    }

    /** Goes back to the main screen and opens the Me tab. */
    static MainTabActivity meTab(AppHost host) throws Exception {
        // Each finish needs a looper run before the activity underneath becomes current.
        while (!(host.current instanceof MainTabActivity)) {
            host.current.finish();
            host.run(100);
        }
        MainTabActivity main = (MainTabActivity) host.current;
        // Tab view 4 is the Me tab; its subscription link shows once the tab's layout is in.
        main.getMainTabFragment().getTabView(4).performClick();
        assertTrue(host.runUntil(() -> main.findViewById(R.id.my_subscribe_layout) != null, 2000));
        // The extra half second lets the tab finish loading before callers tap its links.
        host.run(500);
        return main;
    }

    @Test
    public void aSubscribedBookIsInTheSubscriptionListUntilUnsubscribed() throws Exception {
        AppHost.startBackend();
        AppHost host = new AppHost();
        OutsideReadingDetailActivity book = studentsBook(host, 0);
        host.tap(book.findViewById(R.id.outside_detail_subscribe_layout));
        // Subscribing is confirmed only by its toast.
        assertTrue(host.runUntil(() -> toast().equals("订阅成功"), 2000));

        host.tap(meTab(host).findViewById(R.id.my_subscribe_layout));
        assertTrue(host.runUntil(() -> host.current instanceof MySubscribeListActivity, 2000));
        MySubscribeListActivity subscriptions = (MySubscribeListActivity) host.current;
        MySubscribeListAdapter adapter = ReflectionHelpers.getField(subscriptions, "adapter");
        // The subscription list loads from the backend, so one row is awaited rather than checked
        // at once.
        assertTrue(host.runUntil(() -> adapter.getData().size() == 1, 3000));
        assertEquals("小王子", adapter.getData().get(0).name);

        tapRow(host, subscriptions.findViewById(R.id.msl_recycler_view), 0);
        assertTrue(host.runUntil(() -> host.current instanceof OutsideReadingDetailActivity
                && ((TextView) host.current.findViewById(R.id.outside_detail_subscribe_view)).getText().toString().equals("已订阅"), 3000));
        host.tap(host.current.findViewById(R.id.outside_detail_subscribe_layout));
        assertTrue(host.runUntil(() -> toast().equals("已取消订阅"), 2000));
        host.current.finish();
        // Returning to the list reloads it, and the book is gone after unsubscribing.
        assertTrue(host.runUntil(() -> host.current == subscriptions && adapter.getData().isEmpty(), 2000));
    }

    @Test
    public void aChapterListenedToIsInTheHistoryWhereItsBookIsBoughtAndOpensFromThere() throws Exception {
        AppHost.startBackend();
        AppHost host = new AppHost();
        OutsideReadingDetailActivity book = studentsBook(host, 0);
        tapRow(host, book.findViewById(R.id.book_detail_chapter_list_view), 0);
        // Playing a chapter is what puts the book into the listening history.
        assertTrue(plays(host, "20101"));

        host.tap(meTab(host).findViewById(R.id.my_listen_layout));
        assertTrue(host.runUntil(() -> host.current instanceof MyListenBookActivity, 2000));
        MyListenBookAdapter adapter = ReflectionHelpers.getField(host.current, "adapter");
        RecyclerView rows = host.current.findViewById(R.id.mlb_recycler_view);
        assertTrue(host.runUntil(() -> adapter.getData().size() == 1, 3000));
        assertEquals("小王子", adapter.getData().get(0).name);
        // The history row names both the book and the last chapter listened to.
        assertEquals("小王子的星球", adapter.getData().get(0).readingtextName);
        // labelled finds a view under the rows with the given text; "可兑换" means the book has not
        // been bought.
        assertTrue(host.runUntil(() -> labelled(rows, "可兑换") != null, 2000));
        // The row offers the book for coins; bought, it says so at once.
        tapRow(host, rows, 0);
        host.run(300);
        // The dialog's cancel_button is what goes on to buy here, as the success dialog that
        // follows shows.
        host.tap(ShadowDialog.getLatestDialog().findViewById(R.id.cancel_button));
        assertTrue(host.runUntil(() -> dialog("兑换成功") != null, 3000));
        dialog("兑换成功").findViewById(R.id.ok_button).performClick();
        // The row's label changes to "已兑换" without leaving the history screen.
        assertTrue(host.runUntil(() -> labelled(rows, "已兑换") != null, 3000));
        tapRow(host, rows, 0);
        // Tapping the bought row now plays the chapter from the history.
        assertTrue(plays(host, "20101"));
    }
}
