/*
 * Robolectric tests for people pages: reader spaces, following, the follow and fans page, applying
 * to be a reader, albums, and a space's intro and banner. They also cover illustrations picked on
 * the score screen. Helpers chain: discover or mySpace sign in and reach a screen, space and
 * loaded wait until ReaderMainActivity holds its bean, and followsAndFans returns the fragments
 * that people and followButton read. grid, fromLibrary and addPicture step through the picture
 * pickers. Results are read from views, from private fields through ReflectionHelpers, and from
 * rows in the backend's tables.
 */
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

    /** Opens the space of the reader at this place of Discover's ranking; once loaded, it is the named one's, with this follow button. */
    static ReaderMainActivity space(AppHost host, MainTabActivity main, int place, String nick, String follow) throws Exception {
        // Expects Discover's ranking to be showing in main.
        host.tap(((ViewGroup) main.findViewById(R.id.ranking_content_layout)).getChildAt(place));
        ReaderMainActivity space = loaded(host);
        assertEquals(nick + "的空间", text(space, R.id.rm_user_space_name_view));
        assertEquals(follow, text(space, R.id.rm_attention_view));
        return space;
    }

    static ReaderMainActivity loaded(AppHost host) throws Exception {
        // The bean is set once the space has loaded, and the text checks depend on it.
        assertTrue(host.runUntil(() -> host.current instanceof ReaderMainActivity && ((ReaderMainActivity) host.current).getBean() != null, 3000));
        return (ReaderMainActivity) host.current;
    }

    static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The names a tab of the follow and fans page lists, once it lists this many. */
    static List<String> people(AppHost host, Fragment tab, int count) throws Exception {
        // Reads the tab's private adapter and polls for exactly count rows, so one too many or too
        // few fails by timeout.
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
        // The page's private fragments list: index 0 is the follow tab and index 1 the fans tab.
        return ReflectionHelpers.getField(host.current, "fragments");
    }

    @Test
    public void aReadersSpaceIsUnfollowedAndFollowedAgainAndListsWhomTheyFollowAndTheirFans() throws Exception {
        AppHost host = new AppHost();
        ReaderMainActivity teacher = space(host, discover(host, "13800000001"), 0, "王老师", "已关注");
        assertEquals("1/2", text(teacher, R.id.rm_all_number_view));
        host.tap(teacher.findViewById(R.id.rm_attention_layout));
        assertTrue(host.runUntil(() -> text(teacher, R.id.rm_attention_view).equals("关注"), 3000));
        // After the unfollow, the student (user 10001) has one follow row left.
        assertEquals(1, AppHost.backend.count("follows", "user_id", "10001"));
        host.tap(teacher.findViewById(R.id.rm_attention_layout));
        assertTrue(host.runUntil(() -> text(teacher, R.id.rm_attention_view).equals("已关注"), 3000));
        assertEquals("关注成功！", toast());

        List<Fragment> tabs = followsAndFans(host);
        assertEquals(Arrays.asList("小读者"), people(host, tabs.get(0), 1));
        ((ViewPager) host.current.findViewById(R.id.mn_aaf_view_pager)).setCurrentItem(1);
        // Switching the pager to item 1 lets the fans tab load its two fans.
        assertEquals(Arrays.asList("微信用户", "小读者"), people(host, tabs.get(1), 2));
    }

    /** Taps the follow button of the row at this place of a follow or fans tab. */
    static void followButton(AppHost host, Fragment tab, int place) throws Exception {
        // Row views exist only after the RecyclerView lays them out, hence the wait.
        RecyclerView list = tab.getView().findViewById(R.id.nma_recycler_view);
        assertTrue(host.runUntil(() -> list.findViewHolderForAdapterPosition(place) != null, 2000));
        host.tap(list.findViewHolderForAdapterPosition(place).itemView.findViewById(R.id.item_nma_click_attention_view));
    }

    @Test
    public void aUserFollowedFromAnotherScreenIsNotFollowedTwiceFromAStaleSpace() throws Exception {
        AppHost host = new AppHost();
        // The teacher opens 微信用户's space while not following; this screen is kept to be reused
        // stale later.
        ReaderMainActivity stale = space(host, discover(host, "13800000003"), 2, "微信用户", "关注");
        // Through 微信用户's fan 小读者 to those 小读者 follows, where the teacher follows 微信用户.
        List<Fragment> tabs = followsAndFans(host);
        ((ViewPager) host.current.findViewById(R.id.mn_aaf_view_pager)).setCurrentItem(1);
        assertEquals(Arrays.asList("小读者"), people(host, tabs.get(1), 1));
        RecyclerView fans = tabs.get(1).getView().findViewById(R.id.nmf_recycler_view);
        assertTrue(host.runUntil(() -> fans.findViewHolderForAdapterPosition(0) != null, 2000));
        // Tapping the fan's head image opens that fan's space.
        host.tap(fans.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_nmf_head_image_view));
        loaded(host);
        tabs = followsAndFans(host);
        assertEquals(Arrays.asList("王老师", "微信用户"), people(host, tabs.get(0), 2));
        // Position 1 of 小读者's follow list is 微信用户, whom the signed-in user now follows from there.
        followButton(host, tabs.get(0), 1);
        assertTrue(host.runUntil(() -> toast().equals("关注成功！"), 3000));

        WorkJobsTest.backTo(host, stale);
        // The stale space still shows 关注; the second follow is refused and the user keeps two
        // follow rows, with no duplicate added.
        host.tap(stale.findViewById(R.id.rm_attention_layout));
        assertTrue(host.runUntil(() -> toast().equals("关注失败，请稍候再试！"), 3000));
        assertEquals(2, AppHost.backend.count("follows", "user_id", "10003"));
    }

    /** The person signed in with this phone opens their own space from the Me tab. */
    static ReaderMainActivity mySpace(AppHost host, String phone) throws Exception {
        AppHost.startBackend();
        MainTabActivity main = (MainTabActivity) host.bringUp(MainTabActivity.getMyIntent(org.robolectric.RuntimeEnvironment.getApplication(), 2, ""));
        host.signIn(phone, "123456");
        // Tab view 4 is the tab that holds my_frag_main_page_view.
        main.getMainTabFragment().getTabView(4).performClick();
        assertTrue(host.runUntil(() -> main.findViewById(R.id.my_frag_main_page_view) != null, 3000));
        host.tap(main.findViewById(R.id.my_frag_main_page_view));
        return loaded(host);
    }

    @Test
    public void aStudentAppliesToBeAReaderFromTheirSpaceAndWaitsForReview() throws Exception {
        AppHost host = new AppHost();
        ReaderMainActivity mine = mySpace(host, "13800000001");
        // For a student the album entry opens the dialog fragment tagged "reader".
        host.tap(mine.findViewById(R.id.rm_user_album_text_view));
        host.run(300);
        android.support.v4.app.DialogFragment apply = (android.support.v4.app.DialogFragment) mine.getSupportFragmentManager().findFragmentByTag("reader");
        ((TextView) apply.getView().findViewById(R.id.dbr_input_name_view)).setText("李小读");
        host.tap(apply.getView().findViewById(R.id.dbr_confirm_view));
        assertTrue(host.runUntil(() -> toast().equals("提交成功，请耐心等待审核！"), 3000));
        // The application is stored with status "2".
        assertEquals(1, AppHost.backend.count("readers", "status", "2"));

        // Under review: the album stays closed until the space is seen again with the new state.
        mine.finish();
        host.run(300);
        host.tap(host.current.findViewById(R.id.my_frag_main_page_view));
        ReaderMainActivity again = loaded(host);
        host.tap(again.findViewById(R.id.rm_user_album_text_view));
        assertTrue(host.runUntil(() -> toast().equals("您的请求正在审核中~"), 2000));
    }

    /** The grid of the screen on top, once it shows this many cells. */
    static android.widget.GridView grid(AppHost host, int cells) throws Exception {
        // gridview is absent while another screen is on top, so it is checked for null first.
        assertTrue(host.runUntil(() -> host.current.findViewById(R.id.gridview) != null
                && ((android.widget.GridView) host.current.findViewById(R.id.gridview)).getChildCount() == cells, 3000));
        return host.current.findViewById(R.id.gridview);
    }

    /** In the illustration library: opens the category at this place, and taps the picture at this place of the ones it shows. */
    static void fromLibrary(AppHost host, int category, int shown, int picture) throws Exception {
        assertTrue(host.runUntil(() -> host.current instanceof IllustrationAssembleActivity, 2000));
        // The library shows two categories.
        android.widget.GridView categories = grid(host, 2);
        // Position and id are both the category index.
        categories.performItemClick(categories.getChildAt(category), category, category);
        assertTrue(host.runUntil(() -> host.current instanceof IllustrationChooseActivity, 2000));
        host.tap(grid(host, shown).getChildAt(picture));
    }

    @Test
    public void aReaderPublishesAnAlbumWithACoverFromTheIllustrationLibraryUnderANameNotYetUsed() throws Exception {
        AppHost host = new AppHost();
        host.tap(mySpace(host, "13800000003").findViewById(R.id.rm_user_album_text_view));
        assertTrue(host.runUntil(() -> host.current instanceof UserAlbumActivity, 2000));
        UserAlbumActivity albums = (UserAlbumActivity) host.current;
        BaseQuickAdapter<?, ?> listed = ReflectionHelpers.getField(albums, "adapter");
        // The reader starts with one album.
        assertTrue(host.runUntil(() -> listed.getData().size() == 1, 3000));
        host.tap(albums.findViewById(R.id.my_works_add_works_view));
        assertTrue(host.runUntil(() -> host.current instanceof AddWorksActivity, 2000));
        AddWorksActivity add = (AddWorksActivity) host.current;
        ((TextView) add.findViewById(R.id.add_works_input_name_view)).setText("王老师讲童话");
        ((TextView) add.findViewById(R.id.add_works_input_content_view)).setText("寓言里的小道理。");
        host.tap(add.findViewById(R.id.add_works_select_image_view));
        host.run(200);
        MeJobsTest.pick("从插图库选择");
        fromLibrary(host, 1, 1, 0);
        assertTrue(host.runUntil(() -> host.current == add, 2000));

        host.tap(add.findViewById(R.id.add_works_commit_view));
        // The first name is already taken, so no album is added until the name changes.
        assertTrue(host.runUntil(() -> toast().equals("名称已存在！"), 3000));
        ((TextView) add.findViewById(R.id.add_works_input_name_view)).setText("王老师讲寓言");
        host.tap(add.findViewById(R.id.add_works_commit_view));
        assertTrue(host.runUntil(() -> host.current == albums && listed.getData().size() == 2, 3000));
        // The cover is stored as the backend's url for the picture picked from the library.
        assertEquals(1, AppHost.backend.count("albums", "cover", AppHost.backend.url() + "img/library-13.png"));
        BookJobsTest.tapRow(host, albums.findViewById(R.id.my_works_recycler_view), 0);
        assertTrue(host.runUntil(() -> host.current instanceof MyWorksDetailActivity
                && text(host.current, R.id.my_works_detail_title_view).equals("王老师讲寓言"), 3000));
        assertEquals("王老师", text(host.current, R.id.outside_detail_book_reader_name_view));
    }

    /**
     * Like Runnable but allowed to throw, so a picking step can hold asserts and waits.
     */
    interface Steps {
        void run() throws Exception;
    }

    /** In the picture editor, which shows these pictures: taps its add cell, picks one on the way given, confirms it there and saves. */
    static void addPicture(AppHost host, int had, Steps pick) throws Exception {
        assertTrue(host.runUntil(() -> host.current instanceof EditIllustrationActivity, 2000));
        // The add cell sits at position 0 ahead of the pictures already present, so the grid
        // starts with had + 1 cells.
        android.widget.GridView edited = grid(host, had + 1);
        edited.performItemClick(edited.getChildAt(0), 0, 0);
        pick.run();
        host.tap(host.current.findViewById(R.id.confirm_textview));
        assertTrue(host.runUntil(() -> host.current instanceof EditIllustrationActivity, 3000));
        // A confirmed pick adds one cell, giving had + 2 before add_textview saves.
        grid(host, had + 2);
        host.tap(host.current.findViewById(R.id.add_textview));
    }

    @Test
    public void aReaderWritesTheSpacesIntroAndPutsAnAlbumPhotoOnItsBanner() throws Exception {
        AppHost host = new AppHost();
        ReaderMainActivity mine = mySpace(host, "13800000003");
        host.tap(mine.findViewById(R.id.edit_layout));
        assertTrue(host.runUntil(() -> host.current instanceof InputSynopsisActivity, 2000));
        ((TextView) host.current.findViewById(R.id.is_input_synopsis_view)).setText("每天读一篇好文章。");
        host.tap(host.current.findViewById(R.id.is_confirm_view));
        assertTrue(host.runUntil(() -> host.current == mine && text(mine, R.id.rm_synopsis_content_view).equals("每天读一篇好文章。"), 3000));
        assertEquals("修改成功！", toast());
        // Opened again on the intro and confirmed as it is.
        host.tap(mine.findViewById(R.id.edit_layout));
        assertTrue(host.runUntil(() -> host.current instanceof InputSynopsisActivity, 2000));
        host.tap(host.current.findViewById(R.id.is_confirm_view));
        assertTrue(host.runUntil(() -> host.current == mine, 3000));
        assertEquals("修改成功！", toast());

        host.tap(mine.findViewById(R.id.rm_top_banner_view));
        // The banner starts with no pictures; the pick comes from the reader's album, whose grid
        // has one cell.
        addPicture(host, 0, () -> {
            assertTrue(host.runUntil(() -> host.current instanceof MyAlbumChooseActivity, 2000));
            host.tap(grid(host, 1).getChildAt(0));
        });
        assertTrue(host.runUntil(() -> host.current == mine && toast().equals("设置图片成功！"), 3000));
        assertTrue(host.runUntil(() -> mine.getBean().getReaderinfo().getImageData().size() == 1, 3000));
        // 901 is the key of the picked album photo.
        assertEquals("901", mine.getBean().getReaderinfo().getImageData().get(0).key);
        assertEquals("每天读一篇好文章。", mine.getBean().getReaderinfo().getIntroduce());
    }

    @Test
    public void illustrationsPickedFromTheLibraryOnTheScoreScreenShowOnThePublishedWork() throws Exception {
        AppHost.startBackend();
        AppHost host = new AppHost();
        // Set inside try and cleared in finally, since this class has no @After to clear it.
        System.setProperty(AppHost.MICROPHONE, RecordingJobsTest.speak(RecordingJobsTest.LESSON_101));
        try {
            RecordingJobsTest.practice(host, R.id.read_layout);
            assertTrue(host.runUntil(() -> host.current instanceof ReadingScoreActivity, 14000));
        } finally {
            System.clearProperty(AppHost.MICROPHONE);
        }
        ReadingScoreActivity score = (ReadingScoreActivity) host.current;
        host.tap(score.findViewById(R.id.add_illustration_layout));
        // The lesson's two illustrations, and one of the library's.
        addPicture(host, 2, () -> {
            android.widget.PopupWindow add = ReflectionHelpers.getField(host.current, "popupWindow");
            add.getContentView().findViewById(R.id.illustration_layout).performClick();
            // Category 0 shows two pictures, and the second is picked.
            fromLibrary(host, 0, 2, 1);
        });
        assertTrue(host.runUntil(() -> host.current == score, 2000));

        host.tap(score.findViewById(R.id.publish_textview));
        host.run(300);
        // The dialog's ok_button confirms the publish.
        host.tap(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.ok_button));
        assertTrue(host.runUntil(() -> host.current instanceof DetailActivity && ReflectionHelpers.getField(host.current, "data") != null, 12000));
        com.fenvatix.patiread.data.ReadDetailData work = ReflectionHelpers.getField(host.current, "data");
        List<String> shown = new ArrayList<>();
        work.readInfo.illustration.forEach(picture -> shown.add(picture.key));
        // Keys 1 and 2 are the lesson's illustrations and 12 the library pick, kept in the order
        // they were added.
        assertEquals(Arrays.asList("1", "2", "12"), shown);
    }
}
