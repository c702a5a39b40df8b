package com.fenvatix.patiread;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.fenvatix.patiread.data.UserBaseData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.fenvatix.patiread.MeJobsTest.toast;
import static com.fenvatix.patiread.WorkJobsTest.discover;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** People on Discover: a user's space, following, becoming a reader and publishing albums, the space's intro and banner. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderJobsTest {

    /** Opens the space of the reader at this place of Discover's ranking; gives it once loaded. */
    static ReaderMainActivity space(AppHost host, MainTabActivity main, int place) throws Exception {
        host.tap(((ViewGroup) main.findViewById(R.id.ranking_content_layout)).getChildAt(place));
        return loaded(host);
    }

    static ReaderMainActivity loaded(AppHost host) throws Exception {
        assertTrue(host.runUntil(() -> host.current instanceof ReaderMainActivity && ((ReaderMainActivity) host.current).getBean() != null, 3000));
        return (ReaderMainActivity) host.current;
    }

    static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The names a tab of the follow and fans page lists, once it lists this many. */
    static List<String> people(AppHost host, Fragment tab, int count) throws Exception {
        BaseQuickAdapter<UserBaseData, ?> adapter = ReflectionHelpers.getField(tab, "adapter");
        assertTrue(host.runUntil(() -> adapter.getData().size() == count, 3000));
        List<String> names = new ArrayList<>();
        adapter.getData().forEach(user -> names.add(user.nick));
        return names;
    }

    /** Opens the follow and fans page from the space on top; gives its two tabs. */
    static List<Fragment> followsAndFans(AppHost host) throws Exception {
        host.tap(host.current.findViewById(R.id.rm_all_number_layout));
        assertTrue(host.runUntil(() -> host.current instanceof MyNewAttentionAndFansActivity, 2000));
        return ReflectionHelpers.getField(host.current, "fragments");
    }

    @Test
    public void aReadersSpaceIsUnfollowedAndFollowedAgainAndListsWhomTheyFollowAndTheirFans() throws Exception {
        AppHost host = new AppHost();
        ReaderMainActivity teacher = space(host, discover(host, "13800000001"), 0);
        assertEquals("王老师的空间", text(teacher, R.id.rm_user_space_name_view));
        assertEquals("已关注", text(teacher, R.id.rm_attention_view));
        assertEquals("1/2", text(teacher, R.id.rm_all_number_view));
        host.tap(teacher.findViewById(R.id.rm_attention_layout));
        assertTrue(host.runUntil(() -> text(teacher, R.id.rm_attention_view).equals("关注"), 3000));
        assertEquals(1, AppHost.backend.count("follows", "user_id", "10001"));
        host.tap(teacher.findViewById(R.id.rm_attention_layout));
        assertTrue(host.runUntil(() -> text(teacher, R.id.rm_attention_view).equals("已关注"), 3000));
        assertEquals("关注成功！", toast());

        List<Fragment> tabs = followsAndFans(host);
        assertEquals(Arrays.asList("小读者"), people(host, tabs.get(0), 1));
        ((ViewPager) host.current.findViewById(R.id.mn_aaf_view_pager)).setCurrentItem(1);
        assertEquals(Arrays.asList("微信用户", "小读者"), people(host, tabs.get(1), 2));
    }

    /** Taps the follow button of the row at this place of a follow or fans tab. */
    static void followButton(AppHost host, Fragment tab, int place) throws Exception {
        RecyclerView list = tab.getView().findViewById(R.id.nma_recycler_view);
        assertTrue(host.runUntil(() -> list.findViewHolderForAdapterPosition(place) != null, 2000));
        host.tap(list.findViewHolderForAdapterPosition(place).itemView.findViewById(R.id.item_nma_click_attention_view));
    }

    @Test
    public void aUserFollowedFromAnotherScreenIsNotFollowedTwiceFromAStaleSpace() throws Exception {
        AppHost host = new AppHost();
        ReaderMainActivity stale = space(host, discover(host, "13800000003"), 2);
        assertEquals("微信用户的空间", text(stale, R.id.rm_user_space_name_view));
        assertEquals("关注", text(stale, R.id.rm_attention_view));
        // Through 微信用户's fan 小读者 to those 小读者 follows, where the teacher follows 微信用户.
        List<Fragment> tabs = followsAndFans(host);
        ((ViewPager) host.current.findViewById(R.id.mn_aaf_view_pager)).setCurrentItem(1);
        assertEquals(Arrays.asList("小读者"), people(host, tabs.get(1), 1));
        RecyclerView fans = tabs.get(1).getView().findViewById(R.id.nmf_recycler_view);
        assertTrue(host.runUntil(() -> fans.findViewHolderForAdapterPosition(0) != null, 2000));
        host.tap(fans.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_nmf_head_image_view));
        loaded(host);
        tabs = followsAndFans(host);
        assertEquals(Arrays.asList("王老师", "微信用户"), people(host, tabs.get(0), 2));
        followButton(host, tabs.get(0), 1);
        assertTrue(host.runUntil(() -> toast().equals("关注成功！"), 3000));

        while (host.current != stale) {
            host.current.finish();
            host.run(100);
        }
        host.tap(stale.findViewById(R.id.rm_attention_layout));
        assertTrue(host.runUntil(() -> toast().equals("关注失败，请稍候再试！"), 3000));
        assertEquals(2, AppHost.backend.count("follows", "user_id", "10003"));
    }
}
