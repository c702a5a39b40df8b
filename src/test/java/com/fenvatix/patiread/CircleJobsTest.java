/*
 * Robolectric tests that drive the reading circle's screens through AppHost against a freshly
 * started backend, covering browsing, publishing, reading and commenting, reporting, followed
 * topics and the user's own posts. Each test enters through onCircle, which restarts the backend,
 * signs in and opens the circle. The test then acts by tapping views, turning the ViewPager and
 * triggering SmartRefreshLayout refreshes. It polls with runUntil until list contents, labels or
 * toasts match, and sometimes counts rows in AppHost.backend as well. The helpers read what the
 * lists show from their adapters, using reflection for the post ids. The phone's location comes
 * from the system property patiread.location, which has to be set or cleared before onCircle runs.
 */
package com.fenvatix.patiread;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.fenvatix.patiread.base.set.MyappInfo;
import com.fenvatix.patiread.base.set.ParserActivityAction;
import com.fenvatix.patiread.data.ObjectData;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The circle: browse, publish, read and comment, report, followed topics, a user's posts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CircleJobsTest {
    /** Where the phone is: near the seed's first post, 5 km from another, far from the third. */
    static final String BEIJING = "39.91,116.40";

    /**
     * Delegates to StartJobTest so every suite judges on-screen text the same way.
     */
    static boolean shows(View view, String text) {
        return StartJobTest.shows(view, text);
    }

    /**
     * Searches only the activity's own window, so text shown in dialogs or popup windows, which
     * have windows of their own, is not found here.
     */
    static boolean shows(Activity activity, String text) {
        return shows(activity.getWindow().getDecorView(), text);
    }

    /** The text of the last toast (the app's toasts show their own view). */
    static String toast() {
        // Returns an empty string rather than null when no toast has appeared yet, so that equals
        // and startsWith checks inside runUntil polls can run from the start. It assumes every
        // toast carries a custom view containing R.id.tv.
        return ShadowToast.getLatestToast() == null ? "" : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv)).getText().toString();
    }

    /** The ids of the posts a list shows, in order. */
    static List<String> ids(RecyclerView list) {
        List<String> ids = new ArrayList<>();
        // Reads the field named id reflectively, so any item type works. String.valueOf turns
        // numeric and string ids alike into the strings the tests compare against.
        for (Object item : ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData()) {
            ids.add(String.valueOf((Object) ReflectionHelpers.getField(item, "id")));
        }
        return ids;
    }

    /** The first view of this kind in a view. */
    static <T extends View> T first(View view, Class<T> type) {
        // Walks the tree depth-first and checks the view itself before its children, so the
        // outermost match in child order wins. It returns null when nothing matches.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        // The instanceof test is part of the loop condition, so leaf views skip the loop and fall
        // through to null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = first(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Lists the value of each ObjectData item in adapter order, including the trailing chip that
     * the tests expect as "more".
     */
    static List<String> names(GridView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            names.add(((ObjectData) grid.getAdapter().getItem(i)).value);
        }
        return names;
    }

    /** The signed-in student opens the circle from Discover. */
    static AppHost onCircle() throws Exception {
        // Restarts the backend first, so every test that enters here begins from the seeded data.
        AppHost.startBackend();
        AppHost host = new AppHost();
        // The main screen comes up signed out, and signIn runs on it before the circle entry is
        // tapped.
        host.bringUp(new Intent(RuntimeEnvironment.getApplication(), MainTabActivity.class).putExtra("index", 3));
        host.signIn("13800000001", "123456");
        host.tap(host.current.findViewById(R.id.pati_circle_layout));
        assertTrue(host.runUntil(() -> host.current instanceof PatiCircleActivity, 2000));
        return host;
    }

    static void tapItem(AppHost host, RecyclerView list, int position) throws Exception {
        // RecyclerView binds holders only for rows it lays out, so the target is scrolled in
        // first. Until then findViewHolderForAdapterPosition returns null.
        list.scrollToPosition(position);
        host.runUntil(() -> list.findViewHolderForAdapterPosition(position) != null, 1000);
        // The result of runUntil is ignored. If the holder never appears, this dereference fails
        // the test with a NullPointerException instead of an assertion.
        host.tap(list.findViewHolderForAdapterPosition(position).itemView);
        // Gives the tapped row time to start the screen it opens before the caller inspects
        // host.current.
        host.run(300);
    }

    @Test
    public void theCircleShowsTheSquareTheFollowedTopicsAndThePostsNearestFirst() throws Exception {
        // Set before onCircle so the location is available when the circle starts.
        System.setProperty("patiread.location", BEIJING);
        AppHost host = onCircle();
        PatiCircleActivity circle = (PatiCircleActivity) host.current;
        RecyclerView square = circle.findViewById(R.id.fn_recycler_view);
        // The square loads the four seeded posts. The ordering check that follows waits for this
        // count first.
        assertTrue(host.runUntil(() -> ids(square).size() == 4, 3000));
        // The pinned post first, then the newest.
        assertEquals(Arrays.asList("901", "904", "903", "902"), ids(square));
        assertTrue(shows(circle, "小读者"));

        ViewPager pager = circle.findViewById(R.id.mc_view_pager);
        // Page 1 is the followed-topic tab.
        pager.setCurrentItem(1);
        host.run(300);
        // The student follows 朗读打卡: its two posts.
        assertEquals(Arrays.asList("901", "902"), ids(circle.findViewById(R.id.fnt_recycler_view)));

        pager.setCurrentItem(2);
        // The nearby page needs a location, so the test waits until the client info holds the
        // property's latitude before refreshing.
        assertTrue(host.runUntil(() -> "39.91".equals(MyappInfo.get_ClientInfoData().getLatitude()), 2000));
        RecyclerView nearby = circle.findViewById(R.id.nn_recycler_view);
        ((SmartRefreshLayout) circle.findViewById(R.id.nn_refresh_layout)).autoRefresh();
        assertTrue(host.runUntil(() -> ids(nearby).size() == 3, 3000));
        // 650 m, 5 km, then Shanghai; the post published without a location is not among them.
        assertEquals(Arrays.asList("901", "903", "902"), ids(nearby));
        // The distance to the nearest post is rendered as this label in the row.
        assertTrue(shows(nearby, "652m"));

        pager.setCurrentItem(0);
        // Position 2 in the square is post 903, given the order asserted above, and its detail
        // screen must show that post's text.
        tapItem(host, square, 2);
        assertTrue(host.current instanceof FeedDetailActivity);
        assertTrue(host.runUntil(() -> shows(host.current, "推荐一本书"), 2000));
    }

    @Test
    public void nearbyWithoutALocationSaysSo() throws Exception {
        // A system property stays set for the rest of the JVM, so it is cleared here so that a
        // location set by another test cannot reach this one.
        System.clearProperty("patiread.location");
        AppHost host = onCircle();
        ((ViewPager) host.current.findViewById(R.id.mc_view_pager)).setCurrentItem(2);
        ((SmartRefreshLayout) host.current.findViewById(R.id.nn_refresh_layout)).autoRefresh();
        // With no location, the refresh ends in this failure message instead of an empty list.
        assertTrue(host.runUntil(() -> shows(host.current, "定位失败"), 3000));
    }

    @Test
    public void aPostWithATakenPhotoATopicAndTheLocationShowsInTheSquareNearbyAndMyPosts() throws Exception {
        System.setProperty("patiread.location", BEIJING);
        AppHost host = onCircle();
        PatiCircleActivity circle = (PatiCircleActivity) host.current;
        // Opens the publish screen, which becomes host.current after the short run.
        host.tap(circle.findViewById(R.id.mch_publish_view));
        host.run(300);
        PublishFeedActivity publish = (PublishFeedActivity) host.current;
        GridView topics = publish.findViewById(R.id.pc_topic_grid_view);
        // Waits for the topic grid to load its four topics before one is picked.
        assertTrue(host.runUntil(() -> topics.getAdapter().getCount() == 4, 2000));
        ((EditText) publish.findViewById(R.id.pc_input_content_view)).setText("我背会了《静夜思》！");
        // Picks the third topic by position; the view argument may be null for this call.
        topics.performItemClick(null, 2, 2);
        // Attaches the current location. This is why the new post later ranks first in nearby.
        host.tap(publish.findViewById(R.id.pc_select_location));

        // The photo: the add cell, then the camera in the popup; the phone's camera sees the picture before it.
        AppHost.pictures(MeJobsTest.picture(Color.RED));
        GridView images = publish.findViewById(R.id.pc_select_image_view);
        images.performItemClick(null, 0, 0);
        // The photo popup is a separate window that does not sit under the activity, so the test
        // reads WindowManagerGlobal's private mViews list and takes the most recently added
        // window.
        List<View> windows = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        host.tap(windows.get(windows.size() - 1).findViewById(R.id.item_popupwindows_camera));
        // Lets the camera result come back to the publish screen before it is committed.
        host.run(100);
        host.tap(publish.findViewById(R.id.pc_commit_view));
        // A successful publish closes the screen and returns to the same circle instance.
        assertTrue(host.runUntil(() -> host.current == circle, 3000));
        assertEquals("发布成功", toast());

        RecyclerView square = circle.findViewById(R.id.fn_recycler_view);
        ((SmartRefreshLayout) circle.findViewById(R.id.fn_refresh_layout)).autoRefresh();
        // The square keeps its old contents until refreshed; after the refresh it holds the four
        // seeded posts plus the new one.
        assertTrue(host.runUntil(() -> ids(square).size() == 5, 3000));
        // The pinned post stays at index 0, so the newest post lands at index 1.
        assertEquals("905", ids(square).get(1));
        assertTrue(host.runUntil(() -> shows(square, "我背会了《静夜思》！"), 2000));

        ((ViewPager) circle.findViewById(R.id.mc_view_pager)).setCurrentItem(2);
        RecyclerView nearby = circle.findViewById(R.id.nn_recycler_view);
        ((SmartRefreshLayout) circle.findViewById(R.id.nn_refresh_layout)).autoRefresh();
        // The new post carries a location, so nearby now lists four posts instead of three.
        assertTrue(host.runUntil(() -> ids(nearby).size() == 4, 3000));
        // Published from here: the nearest.
        assertEquals("905", ids(nearby).get(0));

        // This header area opens the user's own posts.
        host.tap(circle.findViewById(R.id.mch_message_layout));
        host.run(300);
        RecyclerView mine = host.current.findViewById(R.id.npt_recycler_view);
        // Only this user's posts are listed, newest first: the new one, then the seeded one.
        assertTrue(host.runUntil(() -> ids(mine).size() == 2, 3000));
        assertEquals(Arrays.asList("905", "902"), ids(mine));
        List<String> pictures = ReflectionHelpers.getField(((BaseQuickAdapter<?, ?>) mine.getAdapter()).getData().get(0), "image_list");
        // Fetches the uploaded picture from its stored URL and decodes it. This checks that the
        // camera bitmap survived the upload, and not just that a URL exists.
        try (InputStream in = new URL(pictures.get(0)).openStream()) {
            int middle = android.graphics.BitmapFactory.decodeStream(in).getPixel(320, 240);
            // The sampled pixel must be strongly red and weakly green, which matches the red
            // picture that was queued.
            assertTrue(Color.red(middle) > 200 && Color.green(middle) < 60);
        }
    }

    @Test
    public void aPostsThreadTakesACommentOpensItsPictureAndTakesAReport() throws Exception {
        AppHost host = onCircle();
        RecyclerView square = host.current.findViewById(R.id.fn_recycler_view);
        assertTrue(host.runUntil(() -> ids(square).size() == 4, 3000));
        // Position 0 is the pinned post, which has one seeded comment.
        tapItem(host, square, 0);
        FeedDetailActivity detail = (FeedDetailActivity) host.current;
        assertTrue(host.runUntil(() -> shows(detail, "老师读得真好听！"), 2000));
        assertTrue(shows(detail, "评论 1"));

        ((EditText) detail.findViewById(R.id.feed_detail_input_comment_view)).setText("我也要去读一读。");
        host.tap(detail.findViewById(R.id.feed_detail_send_view));
        // Waits for both the new comment and the raised count, because the list and the counter
        // may update separately.
        assertTrue(host.runUntil(() -> shows(detail, "我也要去读一读。") && shows(detail, "评论 2"), 3000));

        // The post's second picture, reached full screen by a swipe from the first.
        ImageView picture = (ImageView) ((ViewGroup) detail.findViewById(R.id.item_multi_image_view)).getChildAt(1);
        // The tap is made only after the image has loaded.
        assertTrue(host.runUntil(() -> picture.getDrawable() != null, 2000));
        host.tap(picture);
        assertTrue(host.runUntil(() -> host.current instanceof PhotoActivity, 1000));
        // The touch points run from 0.8 to 0.2 of the width at mid-height, a right-to-left drag
        // that moves the pager to the next picture.
        host.touch(host.current.findViewById(R.id.viewpager), 0.8f, 0.5f, 0.6f, 0.5f, 0.4f, 0.5f, 0.2f, 0.5f);
        // The counter reads current/total, so "2/2" confirms the swipe reached the last of two
        // pictures.
        assertTrue(host.runUntil(() -> ((TextView) host.current.findViewById(R.id.tv_num)).getText().toString().equals("2/2"), 2000));
        // Finishing the photo screen returns to the same detail activity.
        host.current.finish();
        assertTrue(host.runUntil(() -> host.current == detail, 1000));

        // The title's right button starts a report. The confirm dialog is found as the latest
        // dialog, and its ok button is pressed.
        host.tap(detail.findViewById(R.id.title_rightgroup));
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
        assertTrue(host.runUntil(() -> toast().startsWith("举报成功"), 2000));
    }

    @Test
    public void aCommentSentAfterAReplyGoesOnThePostAndNotToTheOneRepliedTo() throws Exception {
        AppHost host = onCircle();
        // Opens the thread directly by feed_id, bypassing the lists.
        FeedDetailActivity detail = (FeedDetailActivity) host.bringUp(new Intent(host.current, FeedDetailActivity.class).putExtra("feed_id", "902"));
        assertTrue(host.runUntil(() -> shows(detail, "读得很有感情，继续加油！"), 2000));
        // The teacher's comment, below the thread's two header rows.
        ListView thread = detail.findViewById(R.id.feed_detail_list_view);
        // Position 2 skips the thread's two header rows. Passing getChildAt(2) as the view assumes
        // the list is scrolled to the top.
        thread.performItemClick(thread.getChildAt(2), 2, 2);
        EditText input = detail.findViewById(R.id.feed_detail_input_comment_view);
        // The hint shows that reply mode is on.
        assertEquals("回复王老师：", input.getHint().toString());
        input.setText("谢谢老师！");
        host.tap(detail.findViewById(R.id.feed_detail_send_view));
        assertTrue(host.runUntil(() -> shows(detail, "评论 2"), 3000));

        // A second send without choosing a reply target must go on the post itself.
        input.setText("明天我再读一遍。");
        host.tap(detail.findViewById(R.id.feed_detail_send_view));
        assertTrue(host.runUntil(() -> shows(detail, "评论 3"), 3000));
        // Only one stored comment carries the replied-to user, so reply mode ended after the first
        // send.
        assertEquals(1, AppHost.backend.count("feed_comments", "reply_user_id", "10003"));
        assertEquals(1, AppHost.backend.count("feed_comments", "content", "谢谢老师！"));
    }

    @Test
    public void aSecondReportOfAPostIsTurnedDownEvenFromANewScreen() throws Exception {
        AppHost host = onCircle();
        // Each pass opens a new detail screen for the same post. The refusal on the second pass
        // therefore cannot come from the first screen's state.
        for (String answer : new String[]{"举报成功", "你已经举报过了"}) {
            host.bringUp(new Intent(host.current, FeedDetailActivity.class).putExtra("feed_id", "903"));
            host.run(500);
            host.tap(host.current.findViewById(R.id.title_rightgroup));
            ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
            assertTrue(host.runUntil(() -> toast().startsWith(answer), 2000));
            // Closes the detail screen so the next pass starts from the circle.
            host.current.finish();
            host.run(100);
        }
    }

    @Test
    public void aLinkToAPostThatIsGoneSaysSoAndCloses() throws Exception {
        AppHost host = onCircle();
        // Post 999 is not in the seed. The link must open the thread screen, which then closes
        // itself with a toast.
        ParserActivityAction.gotoHrefLinkAction(host.current, "appTarget://feedInfo/?id=999");
        // The thread's screen opens, hears that the post is gone and closes.
        assertTrue(host.runUntil(() -> host.current instanceof PatiCircleActivity && toast().equals("该动态已被删除"), 2000));
    }

    @Test
    public void followedTopicsAreSearchedFollowedDroppedAndMadeAndTheTopicTabFollows() throws Exception {
        AppHost host = onCircle();
        PatiCircleActivity circle = (PatiCircleActivity) host.current;
        RecyclerView posts = circle.findViewById(R.id.fnt_recycler_view);
        // topicChips waits for the chip grid, which sits inside the topic tab's list.
        GridView chips = topicChips(host, circle);
        // The last chip is "more", which opens topic management.
        chips.performItemClick(null, chips.getCount() - 1, 0);
        host.run(300);
        TopicManageActivity manage = (TopicManageActivity) host.current;
        GridView followed = manage.findViewById(R.id.edit_topic_grid_view);
        GridView others = manage.findViewById(R.id.tm_recommend_grid_view);
        // The recommended grid loads three topics. Both grids are read only after this.
        assertTrue(host.runUntil(() -> others.getCount() == 3, 2000));
        assertEquals(Arrays.asList("朗读打卡"), names(followed));

        ((EditText) manage.findViewById(R.id.et_search)).setText("古诗");
        host.tap(manage.findViewById(R.id.iv_search));
        assertTrue(host.runUntil(() -> names(others).equals(Arrays.asList("古诗词")), 2000));
        // Following the single search result moves it to the followed grid.
        others.performItemClick(null, 0, 0);
        assertTrue(host.runUntil(() -> names(followed).equals(Arrays.asList("朗读打卡", "古诗词")), 2000));

        // Edit mode shows the delete buttons on the followed chips.
        host.tap(manage.findViewById(R.id.tm_edit_control_view));
        host.run(300);
        // Deletes the first followed chip, the originally followed topic, which leaves only the
        // one just added.
        host.tap(followed.getChildAt(0).findViewById(R.id.iv_delete));
        assertTrue(host.runUntil(() -> names(followed).equals(Arrays.asList("古诗词")), 2000));

        ((EditText) manage.findViewById(R.id.et_huati_name)).setText("成语故事");
        ((EditText) manage.findViewById(R.id.et_huati_brief)).setText("每天讲一个成语故事。");
        // A successful creation closes management and returns to the circle with a toast.
        host.tap(manage.findViewById(R.id.tm_create_topic_view));
        assertTrue(host.runUntil(() -> host.current == circle, 2000));
        assertEquals("话题创建成功", toast());
        // The tab now shows the posts on 古诗词 alone.
        assertTrue(host.runUntil(() -> ids(posts).equals(Arrays.asList("904")), 3000));
        // The chip grid is the same object fetched earlier, so its adapter was refreshed in place.
        assertEquals(Arrays.asList("古诗词", "more"), names(chips));
    }

    /** Turns the circle to its topic tab and waits for its two posts below the topic chips. */
    private static GridView topicChips(AppHost host, PatiCircleActivity circle) throws Exception {
        ((ViewPager) circle.findViewById(R.id.mc_view_pager)).setCurrentItem(1);
        // The chips are a GridView inside the RecyclerView, so first searches the list's views.
        RecyclerView posts = circle.findViewById(R.id.fnt_recycler_view);
        // The wait needs both the two posts and the grid, because the grid appears only once its
        // row is bound.
        assertTrue(host.runUntil(() -> ids(posts).size() == 2 && first(posts, GridView.class) != null, 3000));
        return first(posts, GridView.class);
    }

    @Test
    public void aTopicFollowedFromTheCircleBecomesAChipThatFiltersThePostsWhereMoreWas() throws Exception {
        AppHost host = onCircle();
        PatiCircleActivity circle = (PatiCircleActivity) host.current;
        RecyclerView posts = circle.findViewById(R.id.fnt_recycler_view);
        GridView chips = topicChips(host, circle);
        assertEquals(Arrays.asList("朗读打卡", "more"), names(chips));
        // Opens management directly rather than through the "more" chip.
        TopicManageActivity manage = (TopicManageActivity) host.bringUp(new Intent(circle, TopicManageActivity.class));
        GridView others = manage.findViewById(R.id.tm_recommend_grid_view);
        assertTrue(host.runUntil(() -> others.getCount() == 3, 2000));
        ((EditText) manage.findViewById(R.id.et_search)).setText("古诗");
        host.tap(manage.findViewById(R.id.iv_search));
        assertTrue(host.runUntil(() -> names(others).equals(Arrays.asList("古诗词")), 2000));
        others.performItemClick(null, 0, 0);
        assertTrue(host.runUntil(() -> names(manage.findViewById(R.id.edit_topic_grid_view)).size() == 2, 2000));
        // Finishing management must refresh the chips on the circle. The new topic is inserted
        // before "more".
        manage.finish();
        assertTrue(host.runUntil(() -> host.current == circle && names(chips).equals(Arrays.asList("朗读打卡", "古诗词", "more")), 3000));

        // Position 1 is the newly followed topic. Tapping it filters the posts in place.
        chips.performItemClick(null, 1, 0);
        assertTrue(host.runUntil(() -> ids(posts).equals(Arrays.asList("904")), 3000));
        // The chip only filters and does not open another screen.
        assertTrue(host.current == circle);
    }

    @Test
    public void aTopicFollowedTwiceOrMadeTwiceIsTurnedDown() throws Exception {
        AppHost host = onCircle();
        TopicManageActivity manage = (TopicManageActivity) host.bringUp(new Intent(host.current, TopicManageActivity.class));
        GridView followed = manage.findViewById(R.id.edit_topic_grid_view);
        GridView others = manage.findViewById(R.id.tm_recommend_grid_view);
        assertTrue(host.runUntil(() -> others.getCount() == 3, 2000));
        ((EditText) manage.findViewById(R.id.et_search)).setText("朗读");
        host.tap(manage.findViewById(R.id.iv_search));
        assertTrue(host.runUntil(() -> names(others).equals(Arrays.asList("朗读打卡")), 2000));
        // Following a topic that is already followed is refused with a toast.
        others.performItemClick(null, 0, 0);
        assertTrue(host.runUntil(() -> toast().equals("已关注该话题"), 2000));
        // The followed grid is unchanged, so no duplicate chip was added.
        assertEquals(Arrays.asList("朗读打卡"), names(followed));

        ((EditText) manage.findViewById(R.id.et_huati_name)).setText("好书推荐");
        ((EditText) manage.findViewById(R.id.et_huati_brief)).setText("又一个。");
        // A name that already exists is refused.
        host.tap(manage.findViewById(R.id.tm_create_topic_view));
        assertTrue(host.runUntil(() -> toast().equals("话题已存在"), 2000));
        // On refusal the management screen stays open, unlike a successful creation.
        assertTrue(host.current == manage && !manage.isFinishing());
    }

    @Test
    public void myPostsListMineAndSeeingThemClearsTheNewCommentMark() throws Exception {
        AppHost host = onCircle();
        PatiCircleActivity circle = (PatiCircleActivity) host.current;
        // Gives the circle time to finish loading before the header is tapped.
        host.run(500);
        host.tap(circle.findViewById(R.id.mch_message_layout));
        host.run(300);
        assertTrue(shows(host.current, "我的帖子"));
        RecyclerView mine = host.current.findViewById(R.id.npt_recycler_view);
        // Only the seeded post belongs to this user.
        assertTrue(host.runUntil(() -> ids(mine).equals(Arrays.asList("902")), 3000));
        tapItem(host, mine, 0);
        assertTrue(host.runUntil(() -> shows(host.current, "读得很有感情，继续加油！"), 2000));

        // The three finishes close the thread, the user's posts and the circle in turn, returning
        // to the main screen.
        host.current.finish();
        host.run(100);
        host.current.finish();
        host.run(100);
        circle.finish();
        host.run(100);
        // A new circle activity reloads the header, so the hidden mark reflects the latest server
        // state.
        host.tap(host.current.findViewById(R.id.pati_circle_layout));
        // The mark shows until the header's notice says nothing is new.
        assertTrue(host.runUntil(() -> host.current instanceof PatiCircleActivity
                && !host.current.findViewById(R.id.mfc_message_hint_view).isShown(), 3000));
    }
}
