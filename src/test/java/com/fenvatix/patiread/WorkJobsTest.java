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
}
