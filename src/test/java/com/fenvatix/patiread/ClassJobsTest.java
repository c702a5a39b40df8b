/*
 * Robolectric tests for the class jobs on tab 1 of the main screen, driven through AppHost against
 * the seeded backend. classTab brings up the main screen, signs in and waits for the fragment that
 * tab 1 shows, which page finds. studentHub, teachersClass and redeeming build on classTab to
 * reach the student's class page, the teacher's class fragment and the redeem confirmation.
 * studentHub and teachersClass restart the backend, but classTab does not, so a test can sign in a
 * second person on the same data. Other helpers read class-page lists through the private
 * mFragments array, count ListView rows without headers and footers, and confirm dialogs. Text
 * checks and pictures come from MeJobsTest.
 */
package com.fenvatix.patiread;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.fenvatix.patiread.data.FeedData;
import com.fenvatix.patiread.data.MemberData;
import com.fenvatix.patiread.data.ReadInfoBaseData;
import com.fenvatix.patiread.fragment.ApplyTeacherStatusFragment;
import com.fenvatix.patiread.fragment.NoClassFragment;
import com.fenvatix.patiread.fragment.TeacherClassFragment;
import com.fenvatix.patiread.view.dialog.PublishHomeworkDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static com.fenvatix.patiread.MeJobsTest.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Tab 1's class jobs: the teacher's application, the student's and the assistant's class pages, managing classes, homework, the class feed, redeeming, quitting. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClassJobsTest {

    /** The person signs in on the main screen and taps tab 1; its page shows. */
    static MainTabActivity classTab(AppHost host, String phone) throws Exception {
        // Signs in after the screen is up, then clicks the tab's view directly.
        MainTabActivity main = (MainTabActivity) host.bringUp(MainTabActivity.getMyIntent(RuntimeEnvironment.getApplication(), 2, ""));
        host.signIn(phone, "123456");
        main.getMainTabFragment().getTabView(1).performClick();
        // Waits until the fragment is attached and its view is inflated, since the tests read
        // views from it at once.
        assertTrue(host.runUntil(() -> page(main) != null && page(main).getView() != null, 3000));
        return main;
    }

    /** The fragment tab 1 shows. */
    static Fragment page(MainTabActivity main) {
        // Returns the first fragment in the manager's order that sits in fl_content, is visible
        // and is not a MainInClassReadHomeFragment. It returns null while none qualifies, and
        // classTab's wait relies on that.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.getId() == R.id.fl_content && f.isVisible() && !(f instanceof com.fenvatix.patiread.fragment.MainInClassReadHomeFragment)) {
                return f;
            }
        }
        return null;
    }

    /** The seed student taps today's homework card on tab 1 and its class page opens with its works. */
    static StudentActivity studentHub(AppHost host, String phone) throws Exception {
        // Restarts the backend, so tests that use this helper need no startBackend of their own.
        AppHost.startBackend();
        MainTabActivity main = classTab(host, phone);
        ViewGroup cards = page(main).getView().findViewById(R.id.scrollview_inner_layout);
        assertTrue(host.runUntil(() -> cards.getChildCount() > 0, 3000));
        // The first card is today's homework.
        host.tap(cards.getChildAt(0));
        assertTrue(host.runUntil(() -> host.current instanceof StudentActivity, 2000));
        StudentActivity hub = (StudentActivity) host.current;
        // Waits for both the page's homeData and its works list, so callers can read either at
        // once.
        assertTrue(host.runUntil(() -> hub.homeData != null && !works(hub).isEmpty(), 3000));
        return hub;
    }

    /** The list a tab of a class page shows: 0 the works handed in, 1 the class feed. */
    static <T> List<T> shown(Object page, int tab) {
        // Reads the page's private mFragments array, where index 0 holds the works and index 1 the
        // class feed.
        Fragment f = ((Fragment[]) ReflectionHelpers.getField(page, "mFragments"))[tab];
        // Each step is null-checked, so an empty list is returned until the fragment, its view and
        // its adapter exist. This lets polls call it early.
        RecyclerView list = f == null || f.getView() == null ? null : f.getView().findViewById(R.id.fn_recycler_view);
        // An unchecked cast: the caller picks the item type T, and a wrong type fails only when an
        // item is used.
        return list == null || list.getAdapter() == null ? java.util.Collections.emptyList() : ((BaseQuickAdapter<T, ?>) list.getAdapter()).getData();
    }

    static List<ReadInfoBaseData> works(StudentActivity hub) {
        return shown(hub, 0);
    }

    @Test
    public void aStudentsHomeworkCardOpensTheClassPageWithTheWorksHandedInAndTheClassFeed() throws Exception {
        AppHost host = new AppHost();
        StudentActivity hub = studentHub(host, "13800000001");
        assertTrue(screen(host).contains("三年级一班"));
        assertTrue(screen(host).contains("秋天"));
        assertEquals("阿福", works(hub).get(0).userInfo.nick);
        // The score is held as a string, so the assertion compares text.
        assertEquals("90", works(hub).get(0).score);

        ((ViewPager) hub.findViewById(R.id.viewpager)).setCurrentItem(1);
        host.run(300);
        assertTrue(host.runUntil(() -> screen(host).contains("周五班级朗读会"), 3000));
        // The pinned post, then the commodity on offer.
        assertEquals("8402", ((FeedData) shown(hub, 1).get(1)).item.id);
    }

    @Test
    public void aNewUserAppliesToBeATeacherWithACertificateAndTheClassTabShowsItPending() throws Exception {
        // classTab does not start the backend, so this test starts it itself.
        AppHost.startBackend();
        AppHost host = new AppHost();
        MainTabActivity main = classTab(host, "13800000005");
        // A user without a class sees NoClassFragment on tab 1.
        assertTrue(page(main) instanceof NoClassFragment);
        host.tap(page(main).getView().findViewById(R.id.teacher_head_imageview));
        assertTrue(host.runUntil(() -> host.current instanceof ApplyTeacherActivity, 2000));
        ((EditText) host.current.findViewById(R.id.et_realname)).setText("刘梅");
        ((EditText) host.current.findViewById(R.id.et_school)).setText("城南小学");
        // Queues a green bitmap as the picture the photo picker returns.
        AppHost.pictures(MeJobsTest.picture(Color.GREEN));
        host.tap(host.current.findViewById(R.id.ll_photo));
        // The picker popup is kept in the activity's private selectPicView field, which is read
        // reflectively to reach its Photo item.
        host.tap(ReflectionHelpers.<View>getField(host.current, "selectPicView").findViewById(R.id.item_popupwindows_Photo));
        host.run(100);
        host.tap(host.current.findViewById(R.id.tv_submit));
        // Submitting returns to the main screen, where tab 1 now shows the status fragment.
        assertTrue(host.runUntil(() -> host.current == main && page(main) instanceof ApplyTeacherStatusFragment, 3000));
        assertTrue(host.runUntil(() -> screen(host).contains("您的申请正在审核中"), 2000));
        assertEquals("刘梅", ((EditText) page(main).getView().findViewById(R.id.et_realname)).getText().toString());
        // Exactly one user in the backend now has teacherStatus 2.
        assertEquals(1, AppHost.backend.count("users", "teacherStatus", "2"));
        // The status page shows the certificate that was sent.
        ImageView credit = page(main).getView().findViewById(R.id.iv_credit);
        // Waits until the certificate image is visible and loaded.
        assertTrue(host.runUntil(() -> credit.isShown() && credit.getDrawable() != null, 3000));
        Bitmap shown = ((BitmapDrawable) credit.getDrawable()).getBitmap();
        // The centre pixel must be exactly green, matching the queued picture after the upload and
        // reload.
        assertEquals(Color.GREEN, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
    }

    @Test
    public void aStudentsExercisesListWhatIsLeftAndOpenTheirWorksOfOne() throws Exception {
        AppHost host = new AppHost();
        // A second seeded student with its own homework progress.
        studentHub(host, "13800000004");
        host.tap(host.current.findViewById(R.id.more_textview));
        assertTrue(host.runUntil(() -> host.current instanceof StudentTotalHomeworksActivity, 2000));
        ListView rows = host.current.findViewById(R.id.xlv);
        // One homework row, with headers and footers excluded by count.
        assertTrue(host.runUntil(() -> count(rows) == 1, 3000));
        View row = row(host, rows, 0);
        // 阿福 recited the lesson: reading and listening are left.
        assertEquals("再背一次", ((TextView) row.findViewById(R.id.recite_textview)).getText().toString());
        assertEquals("朗读", ((TextView) row.findViewById(R.id.read_textview)).getText().toString());
        host.tap(row);
        assertTrue(host.runUntil(() -> host.current instanceof StudentSingleHomeworkReadActivity, 2000));
        RecyclerView works = host.current.findViewById(R.id.fn_recycler_view);
        // The single exercise screen lists one work for this homework.
        assertTrue(host.runUntil(() -> works.getAdapter() != null && works.getAdapter().getItemCount() == 1, 3000));
        assertTrue(screen(host).contains("我的练习"));
    }

    @Test
    public void anAssistantSwitchesToTheClassPageAndSetsHomework() throws Exception {
        AppHost host = new AppHost();
        StudentActivity hub = studentHub(host, "13800000001");
        // The assistant switch button sits on the student's class page.
        host.tap(hub.findViewById(R.id.change_assistant_imageview));
        assertTrue(host.runUntil(() -> host.current instanceof AssistantClassActivity, 2000));
        AssistantClassActivity assistant = (AssistantClassActivity) host.current;
        ListView homework = assistant.findViewById(R.id.xlv);
        // The class starts with one homework.
        assertTrue(host.runUntil(() -> count(homework) == 1, 3000));
        assertTrue(screen(host).contains("三年级一班"));
        // Lesson position 1 with the recite task only.
        setHomework(host, assistant.getWindow().getDecorView(), 1, R.id.recite_textview);
        assertTrue(host.runUntil(() -> count(homework) == 2, 3000));
        // The backend now holds two homeworks for class 501.
        assertEquals(2, AppHost.backend.count("homeworks", "class_id", "501"));
    }

    /** Taps the title's homework button, picks the lesson at this place of the textbook and the tasks, and publishes. */
    static void setHomework(AppHost host, View page, int lesson, int... tasks) throws Exception {
        host.tap(page.findViewById(R.id.title_rightgroup));
        // Waits until the newest dialog is the homework dialog, because the title tap opens it
        // asynchronously.
        assertTrue(host.runUntil(() -> ShadowDialog.getLatestDialog() instanceof PublishHomeworkDialog, 2000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Gives the dialog time to fill before a lesson is chosen.
        host.run(300);
        ((Spinner) dialog.findViewById(R.id.spinner_lesson)).setSelection(lesson);
        host.run(200);
        for (int task : tasks) {
            // Each task view is tapped once, so passing an id twice would tap it twice.
            host.tap(dialog.findViewById(task));
        }
        // Both bt_ok and ok_button are looked up in the homework dialog itself, and they are
        // tapped in this order.
        host.tap(dialog.findViewById(R.id.bt_ok));
        host.tap(dialog.findViewById(R.id.ok_button));
        // MeJobsTest.toast is compared with the constant on the left, so a missing toast does not
        // throw while polling.
        assertTrue(host.runUntil(() -> "发布练习成功！".equals(MeJobsTest.toast()), 3000));
    }

    /** The seed teacher on tab 1, the class's page shown with its homework. */
    static TeacherClassFragment teachersClass(AppHost host) throws Exception {
        AppHost.startBackend();
        MainTabActivity main = classTab(host, "13800000003");
        // The cast holds only for the teacher's account, whose tab 1 shows TeacherClassFragment.
        TeacherClassFragment page = (TeacherClassFragment) page(main);
        // The seeded class has one homework.
        assertTrue(host.runUntil(() -> count(page.getView().findViewById(R.id.xlv)) == 1, 3000));
        return page;
    }

    /** How many rows a list has, headers and footers left out; none while it is not there yet. */
    static int count(ListView list) {
        // getCount includes header and footer views. Subtracting them gives the data rows, and a
        // list with no adapter yet reports 0 so polls can start early.
        return list == null || list.getAdapter() == null ? 0 : list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The row at this place of a list, scrolled into view. */
    static View row(AppHost host, ListView list, int position) throws Exception {
        // setSelection takes a position that counts the headers.
        list.setSelection(list.getHeaderViewsCount() + position);
        host.run(100);
        // getChildAt is indexed from the first visible row. For example, with one header, position
        // 0 and first visible position 1, the index is 1 + 0 - 1 = 0.
        return list.getChildAt(list.getHeaderViewsCount() + position - list.getFirstVisiblePosition());
    }

    /** Taps a view and the confirm button of the dialog it opens. */
    static void confirm(AppHost host, View view) throws Exception {
        host.tap(view);
        // Lets the dialog appear so that it is the latest dialog when its ok button is looked up.
        host.run(100);
        host.tap(ShadowDialog.getLatestDialog().findViewById(R.id.ok_button));
    }

    @Test
    public void aTeacherMakesAClassRenamesOneSetsAnAssistantRemovesAMemberAndDissolvesTheNewClass() throws Exception {
        AppHost host = new AppHost();
        TeacherClassFragment page = teachersClass(host);
        host.tap(page.getView().findViewById(R.id.title_leftgroup));
        assertTrue(host.runUntil(() -> host.current instanceof ClassAdminListActivity, 2000));
        ClassAdminListActivity classes = (ClassAdminListActivity) host.current;
        ListView list = classes.findViewById(R.id.lv);
        // The teacher starts with one class.
        assertTrue(host.runUntil(() -> count(list) == 1, 3000));
        host.tap(classes.findViewById(R.id.tv_addclass));
        assertTrue(host.runUntil(() -> host.current instanceof CreateOrEditClassActivity, 2000));
        ((EditText) host.current.findViewById(R.id.et_classname)).setText("三年级二班");
        host.tap(host.current.findViewById(R.id.tv_submit));
        // Creating a class returns to the same list, which now has two rows.
        assertTrue(host.runUntil(() -> host.current == classes && count(list) == 2, 3000));
        assertTrue(MeJobsTest.text(row(host, list, 1)).contains("三年级二班"));

        host.tap(row(host, list, 0));
        assertTrue(host.runUntil(() -> host.current instanceof ClassAdminDetailActivity, 2000));
        ListView members = host.current.findViewById(R.id.xlv);
        // The first class has two members.
        assertTrue(host.runUntil(() -> count(members) == 2, 3000));
        assertTrue(host.runUntil(() -> screen(host).contains("填写班级邀请码：A501"), 2000));
        // This layout opens the class for renaming.
        host.tap(host.current.findViewById(R.id.school_class_layout));
        assertTrue(host.runUntil(() -> host.current instanceof CreateOrEditClassActivity, 2000));
        ((EditText) host.current.findViewById(R.id.et_classname)).setText("三年级五班");
        host.tap(host.current.findViewById(R.id.tv_submit));
        // Renaming returns to the detail screen, which shows the new name.
        assertTrue(host.runUntil(() -> host.current instanceof ClassAdminDetailActivity && screen(host).contains("三年级五班"), 3000));
        // The assistant first: 小读者, then 阿福, who becomes one too.
        TextView fu = row(host, members, 1).findViewById(R.id.set_assistant_textview);
        assertEquals("设为助教", fu.getText().toString());
        confirm(host, fu);
        // getItemAtPosition also counts headers, so the header count is added to reach member 1.
        assertTrue(host.runUntil(() -> "1".equals(((MemberData) members.getItemAtPosition(members.getHeaderViewsCount() + 1)).is_assistant), 3000));
        // Removes member 0 through its own confirm dialog.
        confirm(host, row(host, members, 0).findViewById(R.id.iv_putout));
        assertTrue(host.runUntil(() -> count(members) == 1, 3000));
        // The backend now lists one user in class 501.
        assertEquals(1, AppHost.backend.count("users", "class_id", "501"));
        host.current.finish();

        assertTrue(host.runUntil(() -> host.current == classes, 2000));
        host.tap(row(host, list, 1));
        assertTrue(host.runUntil(() -> host.current instanceof ClassAdminDetailActivity && screen(host).contains("三年级二班"), 3000));
        // Dissolving the new class from its detail title returns to the list with one row.
        confirm(host, host.current.findViewById(R.id.title_rightgroup));
        assertTrue(host.runUntil(() -> host.current == classes && count(list) == 1, 3000));
        // The teacher owns one class after the dissolve.
        assertEquals(1, AppHost.backend.count("classes", "teacher_id", "10003"));
    }

    @Test
    public void homeworkATeacherSetsShowsOnTheStudentsClassTabWithTheTasksAsked() throws Exception {
        AppHost host = new AppHost();
        TeacherClassFragment page = teachersClass(host);
        // Lesson position 1 with the read and listen tasks.
        setHomework(host, page.getView(), 1, R.id.read_textview, R.id.listen_textview);
        assertTrue(host.runUntil(() -> count(page.getView().findViewById(R.id.xlv)) == 2, 3000));

        // classTab does not restart the backend, so the homework just set is still there when the
        // student signs in.
        MainTabActivity main = classTab(host, "13800000004");
        ViewGroup cards = page(main).getView().findViewById(R.id.scrollview_inner_layout);
        assertTrue(host.runUntil(() -> cards.getChildCount() == 2, 3000));
        // The newest homework is the first card.
        View newest = cards.getChildAt(0);
        assertEquals("小小的船", ((TextView) newest.findViewById(R.id.name_textview)).getText().toString());
        assertTrue(newest.findViewById(R.id.read_textview).isShown());
        assertTrue(newest.findViewById(R.id.listen_textview).isShown());
        // Only the tasks that were asked for are shown, so the recite label stays hidden.
        assertFalse(newest.findViewById(R.id.recite_textview).isShown());
    }

    @Test
    public void aTeacherFollowsAHomeworkUrgesTheClassAndCommentsOnAWork() throws Exception {
        AppHost host = new AppHost();
        TeacherClassFragment page = teachersClass(host);
        // Opens the progress of the first homework.
        host.tap(row(host, page.getView().findViewById(R.id.xlv), 0));
        assertTrue(host.runUntil(() -> host.current instanceof HomeworkProgressActivity, 2000));
        ListView members = host.current.findViewById(R.id.xlv);
        assertTrue(host.runUntil(() -> count(members) == 2, 3000));
        View fu = row(host, members, 1);
        // Each member row shows a label per task: this member has not read yet and scored 90 on
        // reciting.
        assertEquals("未读", ((TextView) fu.findViewById(R.id.read_scores_textview)).getText().toString());
        assertEquals("背 90分", ((TextView) fu.findViewById(R.id.recite_scores_textview)).getText().toString());

        // The title's right button urges the class after a confirm.
        confirm(host, host.current.findViewById(R.id.title_rightgroup));
        assertTrue(host.runUntil(() -> "提醒成功！".equals(MeJobsTest.toast()), 3000));
        // The message counts are per user in the backend after the urge.
        assertEquals(1, AppHost.backend.count("messages", "user_id", "10004"));
        assertEquals(3, AppHost.backend.count("messages", "user_id", "10001"));

        host.tap(fu);
        assertTrue(host.runUntil(() -> host.current instanceof StudentSingleHomeworkReadActivity, 2000));
        RecyclerView works = host.current.findViewById(R.id.fn_recycler_view);
        // Counts bound child views, not adapter items, so it waits until the one work is laid out.
        assertTrue(host.runUntil(() -> works.getChildCount() == 1, 3000));
        assertTrue(screen(host).contains("阿福的练习"));
        host.tap(works.getChildAt(0).findViewById(R.id.comment_textview));
        Dialog comment = ShadowDialog.getLatestDialog();
        // Picks a rating before the text is entered and sent.
        host.tap(comment.findViewById(R.id.great_textview));
        ((EditText) comment.findViewById(R.id.teacher_say_edittext)).setText("背得很流利！");
        host.tap(comment.findViewById(R.id.bt_ok));
        assertTrue(host.runUntil(() -> "点评成功！".equals(MeJobsTest.toast()), 3000));
        assertTrue(screen(host).contains("背得很流利！"));
        // Exactly one comment is stored for work 330.
        assertEquals(1, AppHost.backend.count("homework_comments", "work_id", "330"));
    }

    @Test
    public void aPostWithTwoPicturesChosenFromTheGalleryKeepsItsTextShowsInTheClassFeedAndOpensItsThread() throws Exception {
        AppHost host = new AppHost();
        StudentActivity hub = studentHub(host, "13800000001");
        ((ViewPager) hub.findViewById(R.id.viewpager)).setCurrentItem(1);
        // The class feed holds two posts before publishing.
        assertTrue(host.runUntil(() -> shown(hub, 1).size() == 2, 3000));
        host.tap(hub.findViewById(R.id.publish_pati_anectode_imageview));
        assertTrue(host.runUntil(() -> host.current instanceof PublishClassAnecdoteActivity, 2000));
        PublishClassAnecdoteActivity publish = (PublishClassAnecdoteActivity) host.current;
        ((EditText) publish.findViewById(R.id.pc_input_content_view)).setText("我们班的图书角布置好了！");
        // Three pictures are queued. The middle one is a plain 80×60 bitmap, whose size is checked
        // later.
        AppHost.pictures(MeJobsTest.picture(Color.RED), Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888), MeJobsTest.picture(Color.BLUE));
        ((GridView) publish.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
        // The picture popup is its own window and is taken as the last window in
        // WindowManagerGlobal's private mViews.
        List<View> windows = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        host.tap(windows.get(windows.size() - 1).findViewById(R.id.item_popupwindows_Photo));
        // The phone's one album, then its first two pictures.
        assertTrue(host.runUntil(() -> host.current instanceof ImageBucketChooseActivity
                && ReflectionHelpers.<android.widget.BaseAdapter>getField(host.current, "adapter").getCount() == 1, 3000));
        // The album list is the chooser's first ListView.
        CircleJobsTest.first(host.current.getWindow().getDecorView(), ListView.class).performItemClick(null, 0, 0);
        assertTrue(host.runUntil(() -> host.current instanceof ImageChooseActivity, 2000));
        GridView pictures = host.current.findViewById(R.id.gridview);
        pictures.performItemClick(null, 0, 0);
        // Picks the first two pictures, the red one and the 80×60 one.
        pictures.performItemClick(null, 1, 1);
        host.tap(host.current.findViewById(R.id.finish_btn));
        assertTrue(host.runUntil(() -> host.current == publish, 2000));
        // The typed text survives the round trip through the gallery screens.
        assertEquals("我们班的图书角布置好了！", ((EditText) publish.findViewById(R.id.pc_input_content_view)).getText().toString());
        host.tap(publish.findViewById(R.id.title_rightgroup));
        // Publishing returns to the class page, and the feed grows to three posts.
        assertTrue(host.runUntil(() -> host.current == hub && shown(hub, 1).size() == 3, 4000));
        // The new post is appended at index 2, after the two existing posts.
        FeedData post = (FeedData) shown(hub, 1).get(2);
        assertEquals("我们班的图书角布置好了！", post.content);
        assertEquals(2, post.image_list.size());
        // One stored picture keeps its own width of 80, so pictures are not all rescaled to one
        // size.
        assertTrue(post.image_list.stream().anyMatch(image -> image.width.equals("80")));

        // The feed's RecyclerView is taken from fragment 1 of the hub's mFragments.
        RecyclerView feed = ((Fragment[]) ReflectionHelpers.getField(hub, "mFragments"))[1].getView().findViewById(R.id.fn_recycler_view);
        CircleJobsTest.tapItem(host, feed, 2);
        assertTrue(host.runUntil(() -> host.current instanceof FeedDetailActivity && screen(host).contains("我们班的图书角布置好了！"), 3000));
    }

    /** The teacher taps the commodity in the class feed, then redeems it on its page; the confirmation shows. */
    static ConversionActivity redeeming(AppHost host) throws Exception {
        // teachersClass restarts the backend, so each redeem test starts from the same balance and
        // stock.
        TeacherClassFragment page = teachersClass(host);
        ((ViewPager) page.getView().findViewById(R.id.viewpager)).setCurrentItem(1);
        // On the teacher's page the feed is a ListView in fragment 1, unlike the student's
        // RecyclerView.
        ListView feed = ((Fragment[]) ReflectionHelpers.getField(page, "mFragments"))[1].getView().findViewById(R.id.xlv);
        assertTrue(host.runUntil(() -> count(feed) == 2, 3000));
        // Row 1 is the commodity.
        host.tap(row(host, feed, 1));
        // Waits for the stock line so that the detail screen has loaded.
        assertTrue(host.runUntil(() -> host.current instanceof CommodityDetailActivity && screen(host).contains("库存：5"), 3000));
        assertTrue(screen(host).contains("朗读小音箱"));
        host.tap(host.current.findViewById(R.id.conversion_button));
        // The confirmation shows the seeded receiving address.
        assertTrue(host.runUntil(() -> host.current instanceof ConversionActivity && screen(host).contains("王芳"), 3000));
        return (ConversionActivity) host.current;
    }

    @Test
    public void aCommodityOfTheClassFeedIsRedeemedToAnEditedAddressAndItsParcelIsFollowed() throws Exception {
        AppHost host = new AppHost();
        ConversionActivity confirm = redeeming(host);
        // 208 is 200 for one item plus 8 for postage.
        assertEquals("8币", ((TextView) confirm.findViewById(R.id.express_price_textview)).getText().toString());
        assertEquals("208", ((TextView) confirm.findViewById(R.id.price_textview)).getText().toString());
        host.tap(confirm.findViewById(R.id.show_receiving_space_layout));
        assertTrue(host.runUntil(() -> host.current instanceof ReceivingSpaceEditActivity, 2000));
        ((EditText) host.current.findViewById(R.id.receiving_address_detail_edittext)).setText("实验小学教师楼3单元");
        // The save button is found by its label.
        host.tap(MeJobsTest.labelled(host.current.getWindow().getDecorView(), "保存"));
        // Saving returns to the same confirmation, which shows the edited address.
        assertTrue(host.runUntil(() -> host.current == confirm && screen(host).contains("实验小学教师楼3单元"), 3000));

        host.tap(confirm.findViewById(R.id.ok_button));
        assertTrue(host.runUntil(() -> host.current instanceof ConversionSuccessActivity, 3000));
        // 200 coins and 8 for the post: taken, and listed as the order's amount.
        assertEquals(1, AppHost.backend.count("users", "ptbAmount", "292"));
        host.tap(host.current.findViewById(R.id.ok_button));
        assertTrue(host.runUntil(() -> host.current instanceof MyCommodityActivity, 2000));
        ListView bought = host.current.findViewById(R.id.xlv);
        assertTrue(host.runUntil(() -> count(bought) == 1, 3000));
        TextView status = row(host, bought, 0).findViewById(R.id.status_textview);
        // The new order waits for shipping, and its amount includes the postage.
        assertEquals("待发货 >", status.getText().toString());
        assertEquals("208", ((TextView) row(host, bought, 0).findViewById(R.id.price_textview)).getText().toString());
        // The status label opens the parcel tracking screen.
        host.tap(status);
        assertTrue(host.runUntil(() -> host.current instanceof LogisticsDetailActivity && screen(host).contains("待发货"), 3000));
    }

    @Test
    public void redeemingMoreThanTheCoinsPayForLeadsToRecharging() throws Exception {
        AppHost host = new AppHost();
        ConversionActivity confirm = redeeming(host);
        // Each tap adds one item: 208 + 2 × 200 = 608.
        host.tap(confirm.findViewById(R.id.order_small_add));
        host.tap(confirm.findViewById(R.id.order_small_add));
        assertEquals("608", ((TextView) confirm.findViewById(R.id.price_textview)).getText().toString());
        host.tap(confirm.findViewById(R.id.ok_button));
        // Waits for a dialog with a content text, so the short-of-coins dialog is told apart from
        // other dialogs.
        assertTrue(host.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.content_textview) != null, 3000));
        Dialog shortOf = ShadowDialog.getLatestDialog();
        assertEquals("您的朗读币不足，请您充值~", ((TextView) shortOf.findViewById(R.id.content_textview)).getText().toString());
        // Confirming the dialog leads to the mall for recharging.
        host.tap(shortOf.findViewById(R.id.ok_button));
        assertTrue(host.runUntil(() -> host.current instanceof MallActivity, 2000));
        // A refused redeem creates no order.
        assertEquals(0, AppHost.backend.count("orders", "user_id", "10003"));
    }

    @Test
    public void aStudentQuitsTheClassFromTheSettingsAndTheClassTabOffersToJoinOne() throws Exception {
        AppHost host = new AppHost();
        MeJobsTest.meTab(host);
        MainTabActivity main = (MainTabActivity) host.current;
        // The quit option lives in the user settings.
        host.tap(main.findViewById(R.id.my_setting_layout));
        assertTrue(host.runUntil(() -> host.current instanceof UserSettingActivity, 2000));
        confirm(host, host.current.findViewById(R.id.exit_class_view));
        assertTrue(host.runUntil(() -> "退出成功".equals(MeJobsTest.toast()), 3000));
        // Class 501 is left with one user after quitting.
        assertEquals(1, AppHost.backend.count("users", "class_id", "501"));
        host.current.finish();
        assertTrue(host.runUntil(() -> host.current == main, 2000));
        // Returning to tab 1 must reload the page, which now offers to join a class.
        main.getMainTabFragment().getTabView(1).performClick();
        assertTrue(host.runUntil(() -> page(main) instanceof NoClassFragment, 3000));
    }

    @Test
    public void onlyTheClassesTeacherManagesItNotEvenItsAssistant() throws Exception {
        // classTab does not start the backend, so this test starts it itself.
        AppHost.startBackend();
        AppHost host = new AppHost();
        classTab(host, "13800000001");
        // Opens the management screen directly by class_id rather than from a list.
        host.bringUp(new Intent(host.current, ClassAdminDetailActivity.class).putExtra("class_id", "501"));
        assertTrue(host.runUntil(() -> screen(host).contains("只有老师才能管理班级"), 3000));
        // The invite code is not shown to a non-teacher.
        assertFalse(screen(host).contains("填写班级邀请码"));
        host.bringUp(new Intent(host.current, ClassAdminListActivity.class));
        assertTrue(host.runUntil(() -> host.current instanceof ClassAdminListActivity && screen(host).contains("只有老师才能管理班级"), 3000));
        // Both members remain, so nothing was changed from these screens.
        assertEquals(2, AppHost.backend.count("users", "class_id", "501"));
    }
}
