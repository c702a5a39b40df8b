/*
 * Exercises published works on Discover through AppHost. Helpers open the main screen on tab 3,
 * signed in or not, open a recommended card's DetailActivity, and read list screens through
 * private fields such as itemList, list or mList by reflection. Tests act as a person would: they
 * play a work, give flowers, comment, tip through WeChat and Alipay, read rankings and the
 * more-works tabs, and publish and delete their own works. They check the screen, and for tips and
 * deletion also the backend's stored rows. Every helper waits with runUntil on the data it
 * returns, so asserts see loaded lists rather than empty ones.
 */
package com.fenvatix.patiread;

import android.media.MediaPlayer;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvatix.patiread.data.CommentData;
import com.fenvatix.patiread.data.ReadBriefInfoData;
import com.fenvatix.patiread.data.RewardData;
import com.fenvatix.patiread.data.UserGiveData;
import com.fenvatix.patiread.data.UserRewardData;
import com.fenvatix.patiread.data.UserTotalRankingData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.fenvatix.patiread.MeJobsTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Published works on Discover (tab 3): a work's page, its flowers, comments and tips, rankings and more works. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WorkJobsTest {

    /** The main screen on Discover, the person signed in first when a phone is given, its cards in. */
    static MainTabActivity discover(AppHost host, String phone) throws Exception {
        AppHost.startBackend();
        // The screen opens on tab 2 and switches to tab 3 only after the optional sign-in, so
        // Discover loads its cards for that user.
        MainTabActivity main = (MainTabActivity) host.bringUp(MainTabActivity.getMyIntent(RuntimeEnvironment.getApplication(), 2, ""));
        if (phone != null) {
            host.signIn(phone, "123456");
        }
        main.getMainTabFragment().getTabView(3).performClick();
        // The null check keeps the poll from throwing before Discover's layout exists. More than
        // one child means the cards have been added.
        assertTrue(host.runUntil(() -> main.findViewById(R.id.recommend_content_layout) != null
                && ((ViewGroup) main.findViewById(R.id.recommend_content_layout)).getChildCount() > 1, 4000));
        return main;
    }

    /** Opens the recommended work card at this place on Discover; gives its page once loaded. */
    static DetailActivity work(AppHost host, MainTabActivity main, int card) throws Exception {
        // card is a child index inside recommend_content_layout, so 0, 1 and 2 are the first three
        // cards.
        host.tap(((ViewGroup) main.findViewById(R.id.recommend_content_layout)).getChildAt(card));
        assertTrue(host.runUntil(() -> host.current instanceof DetailActivity
                && ReflectionHelpers.getField(host.current, "data") != null, 4000));
        return (DetailActivity) host.current;
    }

    /** The rows a list screen or tab holds, once it holds this many. */
    static <T> List<T> listed(AppHost host, Object screen, int count) throws Exception {
        // Each poll reads itemList afresh and waits for an exact size. A list that passes count
        // without ever equalling it fails the assert.
        assertTrue(host.runUntil(() -> ((List<?>) ReflectionHelpers.getField(screen, "itemList")).size() == count, 3000));
        return ReflectionHelpers.getField(screen, "itemList");
    }

    /** Taps a work page's "more" link, once its row is drawn; gives the rows of the list it opens, once it holds this many. */
    static <T> List<T> more(AppHost host, android.view.View link, Class<?> screen, int count) throws Exception {
        // The short run lets the link's row be drawn before the tap.
        host.run(300);
        host.tap(link);
        assertTrue(host.runUntil(() -> screen.isInstance(host.current), 2000));
        return listed(host, host.current, count);
    }

    static List<CommentData> comments(DetailActivity page) {
        return ReflectionHelpers.getField(page, "itemList");
    }

    @Test
    public void aWorkCardOnDiscoverOpensTheWorkThatPlaysWithItsFlowersAndComments() throws Exception {
        AppHost host = new AppHost();
        DetailActivity page = work(host, discover(host, null), 1);
        MediaPlayer player = RecordingJobsTest.playing(host, page);
        // The data source is taken from the player's shadow and read through reflection, then
        // compared with the backend's base url plus the media path.
        assertEquals(AppHost.backend.url() + "media/work-302.wav", ReflectionHelpers.getField(shadowOf(player).getDataSource(), "dataSource"));
        assertEquals("小小的船(朗读)", ((TextView) page.findViewById(R.id.title_textview)).getText().toString());
        assertEquals("3", ((TextView) page.findViewById(R.id.flower_count_num_textview)).getText().toString());
        assertEquals("老师读得真好听！", comments(page).get(0).content);
    }

    @Test
    public void flowersGivenOnAWorkCountAndListTheirGivers() throws Exception {
        AppHost host = new AppHost();
        DetailActivity page = work(host, discover(host, "13800000003"), 1);
        host.tap(page.findViewById(R.id.ll_sendflower));
        assertTrue(host.runUntil(() -> toast().equals("送花成功"), 3000));
        // Each tap gives one flower: 3 seeded from 小读者 plus two from this user, 王老师, make 5. The
        // givers list shows the same split, 3 and 2.
        host.tap(page.findViewById(R.id.ll_sendflower));
        assertTrue(host.runUntil(() -> ((TextView) page.findViewById(R.id.flower_count_num_textview)).getText().toString().equals("5"), 3000));
        List<UserGiveData> givers = more(host, page.findViewById(R.id.more_give_layout), SenderListActivity.class, 2);
        assertEquals("小读者", givers.get(0).userInfo.nick);
        assertEquals("3", givers.get(0).give_num);
        assertEquals("王老师", givers.get(1).userInfo.nick);
        assertEquals("2", givers.get(1).give_num);
    }

    @Test
    public void aCommentWrittenOnAWorkShowsOnItsPage() throws Exception {
        AppHost host = new AppHost();
        DetailActivity page = work(host, discover(host, "13800000003"), 0);
        host.tap(page.findViewById(R.id.tv_comment));
        assertTrue(host.runUntil(() -> host.current instanceof PublishCommentActivity, 2000));
        ((EditText) host.current.findViewById(R.id.content_edittext)).setText("声音很清楚，继续加油！");
        host.tap(host.current.findViewById(R.id.title_rightgroup));
        // Waits until publishing returns to this same page and its comment list holds exactly one
        // entry; card 0 had none before.
        assertTrue(host.runUntil(() -> host.current == page && comments(page).size() == 1, 3000));
        assertEquals("声音很清楚，继续加油！", comments(page).get(0).content);
        // 13800000003 acts as 王老师, so the new comment carries that name.
        assertEquals("王老师", comments(page).get(0).userInfo.nick);
        assertEquals("1", ((TextView) page.findViewById(R.id.comment_title_textview)).getText().toString());
    }

    @Test
    public void aTipStaysUnrecordedUntilItsTradeIsPaidThenItIsListedOnTheWork() throws Exception {
        AppHost host = new AppHost();
        MainTabActivity main = discover(host, "13800000001");
        DetailActivity page = work(host, main, 1);
        host.tap(page.findViewById(R.id.reward_imageview));
        // The tip sheet is the latest dialog right after the tap on the reward image.
        android.app.Dialog tip = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.GridView amounts = tip.findViewById(R.id.money_gridview);
        host.run(300);
        // A lone "." typed as an amount is left as it is when the person goes to the grid and back.
        host.tap(tip.findViewById(R.id.custom_money_textview));
        ((EditText) tip.findViewById(R.id.money_edittext)).setText(".");
        host.tap(tip.findViewById(R.id.select_money_textview));
        host.tap(tip.findViewById(R.id.custom_money_textview));
        host.tap(tip.findViewById(R.id.select_money_textview));
        // Picks the grid's second amount, charged below as 6.88.
        amounts.performItemClick(amounts.getChildAt(1), 1, 1);
        host.tap(tip.findViewById(R.id.wxpay_layout));
        // Without the WeChat app the app says so. With it, the person leaves WeChat's pay screen without paying: the
        // loading dialog closes and the tip stays unrecorded. Then the tip goes by Alipay, which fails without its service.
        assertTrue(host.runUntil(() -> toast().equals(page.getString(R.string.fh43_weixin_app_no_install)), 3000));
        // mDialog is the tip sheet's loading dialog, and it must be closed after each failed
        // payment.
        assertTrue(!((android.app.Dialog) ReflectionHelpers.getField(tip, "mDialog")).isShowing());
        MallJobsTest.installWeChat();
        host.tap(tip.findViewById(R.id.wxpay_layout));
        assertTrue(host.runUntil(() -> host.current == page && toast().equals(page.getString(R.string.fh43_pay_cancel)), 3000));
        assertTrue(!((android.app.Dialog) ReflectionHelpers.getField(tip, "mDialog")).isShowing());
        // The prepay id handed to the WeChat side must be the last trade the backend recorded for
        // user 10001.
        assertEquals(AppHost.backend.lastTrade("10001"), MallJobsTest.weChatPrepayId(host));
        // The list is captured before the tap and filled by it, so afterwards it holds only this
        // attempt's order string.
        List<String> alipay = MallJobsTest.alipayOrders();
        host.tap(tip.findViewById(R.id.alipay_layout));
        assertTrue(host.runUntil(() -> toast().equals(page.getString(R.string.fh43_pay_fail)), 5000));
        String trade = AppHost.backend.lastTrade("10001");
        // The order string carries the trade id, the chosen amount and the work's title.
        assertEquals(Arrays.asList("out_trade_no=" + trade + "&total_amount=6.88&subject=打赏小小的船"), alipay);
        // Neither attempt paid, so work 302 still has no reward row.
        assertEquals(0, AppHost.backend.count("rewards", "readId", "302"));
        tip.findViewById(R.id.close_imageview).performClick();

        // Marking the trade paid on the backend and then reopening the work shows that the tip is
        // listed only once paid.
        AppHost.backend.markPaid(trade);
        page.finish();
        host.run(300);
        DetailActivity again = work(host, main, 1);
        assertTrue(host.runUntil(() -> again.findViewById(R.id.reward_layout).isShown(), 2000));
        List<UserRewardData> tips = more(host, again.findViewById(R.id.more_reward_layout), RewardListActivity.class, 1);
        assertEquals("小读者", tips.get(0).userInfo.nick);
        // The tip is listed under 小读者, the user 13800000001 acts as, with the 6.88 chosen above.
        assertEquals("6.88", tips.get(0).amount);
    }

    /** The ids of the works a list of work outlines holds. */
    static List<String> ids(List<ReadBriefInfoData> works) {
        List<String> ids = new ArrayList<>();
        works.forEach(w -> ids.add(w.id));
        return ids;
    }

    /** Goes back to this screen. */
    static void backTo(AppHost host, android.app.Activity screen) throws Exception {
        // The target screen must still be open beneath the others, because the loop stops only
        // when it is current.
        while (host.current != screen) {
            host.current.finish();
            host.run(100);
        }
    }

    @Test
    public void discoversMoreLinksRankReadersAndTippedWorksAndListMoreWorks() throws Exception {
        AppHost host = new AppHost();
        MainTabActivity main = discover(host, "13800000001");
        host.tap(main.findViewById(R.id.more_ranking_layout));
        assertTrue(host.runUntil(() -> host.current instanceof ReadRankingActivity
                && ((List<?>) ReflectionHelpers.getField(host.current, "list")).size() == 2, 3000));
        List<UserTotalRankingData> ranked = ReflectionHelpers.getField(host.current, "list");
        assertEquals("王老师", ranked.get(0).userinfo.nick);
        assertEquals("860", ranked.get(0).score);
        assertEquals("2", ((TextView) host.current.findViewById(R.id.ranking_textview)).getText().toString());
        // The signed-in reader's own place is second with 320, behind 王老师's 860.
        assertEquals("320", ((TextView) host.current.findViewById(R.id.scroe_textview)).getText().toString());

        backTo(host, main);
        host.tap(main.findViewById(R.id.reward_more_ranking_layout));
        assertTrue(host.runUntil(() -> host.current instanceof RewardRankingActivity, 2000));
        List<RewardData> tippedWorks = listed(host, host.current, 1);
        RewardData tipped = tippedWorks.get(0);
        assertEquals("301", tipped.id);
        // The tipped total arrives as a string with two decimals.
        assertEquals("5.00", tipped.amount);
        assertEquals("秋天", tipped.readtextInfo.readtextInfo.name);

        backTo(host, main);
        host.tap(main.findViewById(R.id.more_recommend_layout));
        assertTrue(host.runUntil(() -> host.current instanceof ReadProductionActivity, 2000));
        // The seed's published works, the newest first, then the most listened to first.
        assertTrue(lists(host, 1, "314", "302", "312", "330", "311", "340", "310", "301", "341"));
        assertTrue(lists(host, 2, "302", "311", "301", "310", "312", "330", "340", "314", "341"));
        // Nothing was read this week in the seed: the week's tab is empty.
        assertTrue(lists(host, 0));
    }

    /** Shows this tab of the "more works" screen (0 this week's, 1 the newest, 2 the most listened to); true once it lists these works. */
    static boolean lists(AppHost host, int tab, String... works) throws Exception {
        // mFragments is read before the page switch, so tabs[tab] is the fragment the pager shows,
        // and each poll reads its mList afresh.
        Object[] tabs = ReflectionHelpers.getField(host.current, "mFragments");
        ((ViewPager) host.current.findViewById(R.id.viewpager)).setCurrentItem(tab);
        // Comparing with Arrays.asList makes order count, and any extra or missing work fails.
        // With no works given, it waits for an empty list.
        return host.runUntil(() -> ids(ReflectionHelpers.getField(tabs[tab], "mList")).equals(Arrays.asList(works)), 3000);
    }

    @Test
    public void aWorkListenedToTwiceCountsBothListensAndClimbsTheMostListened() throws Exception {
        AppHost host = new AppHost();
        MainTabActivity main = discover(host, null);
        for (String listens : new String[]{"3", "4"}) {
            DetailActivity page = work(host, main, 2);
            RecordingJobsTest.playing(host, page);
            // The count shown is the one loaded when the page opened, before this play is counted:
            // 3 from the seed, then 4 after the first play. The second play brings the stored
            // count to 5.
            assertEquals(listens, ((TextView) page.findViewById(R.id.listen_num_textview)).getText().toString());
            host.run(300);
            backTo(host, main);
        }
        host.tap(main.findViewById(R.id.more_recommend_layout));
        assertTrue(host.runUntil(() -> host.current instanceof ReadProductionActivity, 2000));
        // 330, heard 3 times in the seed, now 5: past 312 (4), behind 310 (6).
        assertTrue(lists(host, 2, "302", "311", "301", "310", "330", "312", "340", "314", "341"));
    }


    @Test
    public void myUnpublishedWorkIsPublishedAndAPublishedOneDeletedFromMyWorks() throws Exception {
        // Opens the signed-in user's own space from the Me tab's main-page entry.
        AppHost host = MeJobsTest.openedFromMe(R.id.my_frag_main_page_view);
        assertTrue(host.runUntil(() -> host.current instanceof ReaderMainActivity, 2000));
        host.tap(host.current.findViewById(R.id.rm_user_works_text_view));
        assertTrue(host.runUntil(() -> host.current instanceof MyReadProductionActivity, 2000));
        MyReadProductionActivity mine = (MyReadProductionActivity) host.current;
        Object[] tabs = ReflectionHelpers.getField(mine, "mFragments");
        // Tab 0 lists published works (301) and tab 1 unpublished ones (303).
        assertEquals(Arrays.asList("301"), ids(listed(host, tabs[0], 1)));
        ((ViewPager) mine.findViewById(R.id.viewpager)).setCurrentItem(1);
        assertEquals(Arrays.asList("303"), ids(listed(host, tabs[1], 1)));
        android.widget.ListView unpublished = ReflectionHelpers.getField(tabs[1], "mXlv");
        assertTrue(host.runUntil(() -> unpublished.findViewById(R.id.tv_publish) != null, 2000));
        // tv_publish opens the work's DetailActivity with readId 303 rather than publishing in
        // place. After the work is played there and the page is closed, it appears as published.
        host.tap(unpublished.findViewById(R.id.tv_publish));
        assertTrue(host.runUntil(() -> host.current instanceof DetailActivity, 3000));
        assertEquals("303", host.current.getIntent().getStringExtra("readId"));
        RecordingJobsTest.playing(host, host.current);
        host.current.finish();
        host.run(300);

        // The published tab lists it now, the newest first.
        ((ViewPager) mine.findViewById(R.id.viewpager)).setCurrentItem(0);
        assertEquals(Arrays.asList("303", "301"), ids(listed(host, tabs[0], 2)));
        android.widget.ListView published = ReflectionHelpers.getField(tabs[0], "mXlv");
        // The row after the headers plus one is the second data row, 301, since 303 now comes
        // first.
        int row = published.getHeaderViewsCount() + 1;
        // The long-press listener is called directly with that row's view, which sets up the
        // fragment's delete popup.
        published.getOnItemLongClickListener().onItemLongClick(published, published.getChildAt(row), row, row);
        host.run(300);
        android.widget.PopupWindow ask = ReflectionHelpers.getField(tabs[0], "popupWindow");
        ask.getContentView().findViewById(R.id.delete_textview).performClick();
        assertTrue(host.runUntil(() -> toast().equals("删除成功！"), 3000));
        // The backend holds no works row with id 301 any more, and the tab then lists 303 alone.
        assertEquals(0, AppHost.backend.count("works", "id", "301"));
        assertEquals(Arrays.asList("303"), ids(listed(host, tabs[0], 1)));
    }
}
