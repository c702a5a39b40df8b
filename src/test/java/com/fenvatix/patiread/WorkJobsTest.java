package com.fenvatix.patiread;

import android.media.MediaPlayer;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvatix.patiread.data.ReadDetailData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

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
        MainTabActivity main = (MainTabActivity) host.bringUp(MainTabActivity.getMyIntent(RuntimeEnvironment.getApplication(), 2, ""));
        if (phone != null) {
            host.signIn(phone, "123456");
        }
        main.getMainTabFragment().getTabView(3).performClick();
        assertTrue(host.runUntil(() -> main.findViewById(R.id.recommend_content_layout) != null
                && ((ViewGroup) main.findViewById(R.id.recommend_content_layout)).getChildCount() > 1, 4000));
        return main;
    }

    /** Opens the recommended work card at this place on Discover; gives its page once loaded. */
    static DetailActivity work(AppHost host, MainTabActivity main, int card) throws Exception {
        host.tap(((ViewGroup) main.findViewById(R.id.recommend_content_layout)).getChildAt(card));
        assertTrue(host.runUntil(() -> host.current instanceof DetailActivity
                && ReflectionHelpers.getField(host.current, "data") != null, 4000));
        return (DetailActivity) host.current;
    }

    static java.util.List<com.fenvatix.patiread.data.CommentData> comments(DetailActivity page) {
        return ReflectionHelpers.getField(page, "itemList");
    }

    @Test
    public void aWorkCardOnDiscoverOpensTheWorkThatPlaysWithItsFlowersAndComments() throws Exception {
        AppHost host = new AppHost();
        DetailActivity page = work(host, discover(host, null), 1);
        assertTrue(host.runUntil(() -> ReflectionHelpers.getField(page, "player") != null, 3000));
        MediaPlayer player = ReflectionHelpers.getField(ReflectionHelpers.getField(page, "player"), "mediaPlayer");
        assertTrue(host.runUntil(player::isPlaying, 3000));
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
        host.tap(page.findViewById(R.id.ll_sendflower));
        assertTrue(host.runUntil(() -> ((TextView) page.findViewById(R.id.flower_count_num_textview)).getText().toString().equals("5"), 3000));
        host.run(300);
        host.tap(page.findViewById(R.id.more_give_layout));
        assertTrue(host.runUntil(() -> host.current instanceof SenderListActivity
                && ((java.util.List<?>) ReflectionHelpers.getField(host.current, "itemList")).size() == 2, 3000));
        java.util.List<com.fenvatix.patiread.data.UserGiveData> givers = ReflectionHelpers.getField(host.current, "itemList");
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
        assertTrue(host.runUntil(() -> host.current == page && comments(page).size() == 1, 3000));
        assertEquals("声音很清楚，继续加油！", comments(page).get(0).content);
        assertEquals("王老师", comments(page).get(0).userInfo.nick);
        assertEquals("1", ((TextView) page.findViewById(R.id.comment_title_textview)).getText().toString());
    }

    @Test
    public void aTipStaysUnrecordedUntilItsTradeIsPaidThenItIsListedOnTheWork() throws Exception {
        AppHost host = new AppHost();
        MainTabActivity main = discover(host, "13800000001");
        DetailActivity page = work(host, main, 1);
        host.tap(page.findViewById(R.id.reward_imageview));
        android.app.Dialog tip = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.GridView amounts = tip.findViewById(R.id.money_gridview);
        host.run(300);
        amounts.performItemClick(amounts.getChildAt(1), 1, 1);
        host.tap(tip.findViewById(R.id.wxpay_layout));
        // No WeChat app on this phone pays: the app says so, and the trade it opened stays unpaid.
        assertTrue(host.runUntil(() -> toast().equals(page.getString(R.string.fh43_weixin_app_no_install)), 3000));
        String trade = AppHost.backend.lastTrade("10001");
        assertTrue(trade.startsWith("wxpay"));
        assertEquals(0, AppHost.backend.count("rewards", "readId", "302"));
        tip.findViewById(R.id.close_imageview).performClick();

        AppHost.backend.markPaid(trade);
        page.finish();
        host.run(300);
        DetailActivity again = work(host, main, 1);
        assertTrue(host.runUntil(() -> again.findViewById(R.id.reward_layout).isShown(), 2000));
        host.run(300);
        host.tap(again.findViewById(R.id.more_reward_layout));
        assertTrue(host.runUntil(() -> host.current instanceof RewardListActivity
                && ((java.util.List<?>) ReflectionHelpers.getField(host.current, "itemList")).size() == 1, 3000));
        java.util.List<com.fenvatix.patiread.data.UserRewardData> tips = ReflectionHelpers.getField(host.current, "itemList");
        assertEquals("小读者", tips.get(0).userInfo.nick);
        assertEquals("6.88", tips.get(0).amount);
    }

    /** The ids of the works a list of work outlines holds. */
    static java.util.List<String> ids(java.util.List<com.fenvatix.patiread.data.ReadBriefInfoData> works) {
        java.util.List<String> ids = new java.util.ArrayList<>();
        works.forEach(w -> ids.add(w.id));
        return ids;
    }

    /** Goes back to the main screen. */
    static void backTo(AppHost host, MainTabActivity main) throws Exception {
        while (host.current != main) {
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
                && ((java.util.List<?>) ReflectionHelpers.getField(host.current, "list")).size() == 2, 3000));
        java.util.List<com.fenvatix.patiread.data.UserTotalRankingData> ranked = ReflectionHelpers.getField(host.current, "list");
        assertEquals("王老师", ranked.get(0).userinfo.nick);
        assertEquals("860", ranked.get(0).score);
        assertEquals("2", ((TextView) host.current.findViewById(R.id.ranking_textview)).getText().toString());
        assertEquals("320", ((TextView) host.current.findViewById(R.id.scroe_textview)).getText().toString());

        backTo(host, main);
        host.tap(main.findViewById(R.id.reward_more_ranking_layout));
        assertTrue(host.runUntil(() -> host.current instanceof RewardRankingActivity
                && ((java.util.List<?>) ReflectionHelpers.getField(host.current, "itemList")).size() == 1, 3000));
        com.fenvatix.patiread.data.RewardData tipped = ((java.util.List<com.fenvatix.patiread.data.RewardData>) ReflectionHelpers.getField(host.current, "itemList")).get(0);
        assertEquals("301", tipped.id);
        assertEquals("5.00", tipped.amount);
        assertEquals("秋天", tipped.readtextInfo.readtextInfo.name);

        backTo(host, main);
        host.tap(main.findViewById(R.id.more_recommend_layout));
        assertTrue(host.runUntil(() -> host.current instanceof ReadProductionActivity, 2000));
        Object[] tabs = ReflectionHelpers.getField(host.current, "mFragments");
        ((android.support.v4.view.ViewPager) host.current.findViewById(R.id.viewpager)).setCurrentItem(1);
        assertTrue(host.runUntil(() -> ids(ReflectionHelpers.getField(tabs[1], "mList")).equals(java.util.Arrays.asList("302", "301")), 3000));
        ((android.support.v4.view.ViewPager) host.current.findViewById(R.id.viewpager)).setCurrentItem(2);
        assertTrue(host.runUntil(() -> ids(ReflectionHelpers.getField(tabs[2], "mList")).equals(java.util.Arrays.asList("302", "301")), 3000));
        // Nothing was read this week in the seed: the week's tab is empty.
        assertTrue(ids(ReflectionHelpers.getField(tabs[0], "mList")).isEmpty());
    }

    /** The works a tab of one's works page lists, once it lists this many. */
    static java.util.List<com.fenvatix.patiread.data.ReadBriefInfoData> listed(AppHost host, Object tab, int count) throws Exception {
        assertTrue(host.runUntil(() -> ((java.util.List<?>) ReflectionHelpers.getField(tab, "itemList")).size() == count, 3000));
        return ReflectionHelpers.getField(tab, "itemList");
    }

    @Test
    public void myUnpublishedWorkIsPublishedAndAPublishedOneDeletedFromMyWorks() throws Exception {
        AppHost host = MeJobsTest.openedFromMe(R.id.my_frag_main_page_view);
        assertTrue(host.runUntil(() -> host.current instanceof ReaderMainActivity, 2000));
        host.tap(host.current.findViewById(R.id.rm_user_works_text_view));
        assertTrue(host.runUntil(() -> host.current instanceof MyReadProductionActivity, 2000));
        MyReadProductionActivity mine = (MyReadProductionActivity) host.current;
        Object[] tabs = ReflectionHelpers.getField(mine, "mFragments");
        assertEquals(java.util.Arrays.asList("301"), ids(listed(host, tabs[0], 1)));
        ((android.support.v4.view.ViewPager) mine.findViewById(R.id.viewpager)).setCurrentItem(1);
        assertEquals(java.util.Arrays.asList("303"), ids(listed(host, tabs[1], 1)));
        android.widget.ListView unpublished = ReflectionHelpers.getField(tabs[1], "mXlv");
        assertTrue(host.runUntil(() -> unpublished.findViewById(R.id.tv_publish) != null, 2000));
        host.tap(unpublished.findViewById(R.id.tv_publish));
        assertTrue(host.runUntil(() -> host.current instanceof DetailActivity && ReflectionHelpers.getField(host.current, "player") != null, 3000));
        assertEquals("303", host.current.getIntent().getStringExtra("readId"));
        host.current.finish();
        host.run(300);

        // The published tab lists it now, the newest first.
        ((android.support.v4.view.ViewPager) mine.findViewById(R.id.viewpager)).setCurrentItem(0);
        assertEquals(java.util.Arrays.asList("303", "301"), ids(listed(host, tabs[0], 2)));
        android.widget.ListView published = ReflectionHelpers.getField(tabs[0], "mXlv");
        int row = published.getHeaderViewsCount() + 1;
        published.getOnItemLongClickListener().onItemLongClick(published, published.getChildAt(row), row, row);
        host.run(300);
        android.widget.PopupWindow ask = ReflectionHelpers.getField(tabs[0], "popupWindow");
        ask.getContentView().findViewById(R.id.delete_textview).performClick();
        assertTrue(host.runUntil(() -> toast().equals("删除成功！"), 3000));
        assertEquals(0, AppHost.backend.count("works", "id", "301"));
        assertEquals(java.util.Arrays.asList("303"), ids(listed(host, tabs[0], 1)));
    }
}
