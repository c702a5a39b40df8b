/*
 * Robolectric tests for the PK screens, driven through AppHost against the test backend and the
 * app's socket client. pkHome signs a seed player in and waits until the PK home has its entries
 * wired. Each test then walks one path: the top list and ranking, a live PK that is matched, read
 * and reported, a lesson PK through the chooser, the high-score challenge against a stored score,
 * or the record page. Tests that read aloud set the JVM-wide AppHost.MICROPHONE property to a
 * spoken script before the host starts, and quiet clears it after every test. The live-PK tests
 * also read or write the socket client's static fields Client.IS_SEND and Client.methodMap.
 */
package com.fenvatix.patiread;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenvatix.patiread.data.AsyncPKResultData;
import com.fenvatix.patiread.data.SocketPKResultData;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.net.socket.Client;
import com.fenvatix.patiread.net.socket.SocketResponse;
import com.fenvatix.patiread.view.dialog.AsyncPKDialog;
import com.fenvatix.patiread.view.dialog.ChoosePKReadtextDialog;
import com.fenvatix.patiread.view.dialog.PKMatchedDialog;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * PK: the PK home and its ranking, a live PK over the PK server stand-in, the high-score challenge and my PK
 * record. The seed's results: 擂台王 (13800000201) won two, 小读者 (the student) won one and lost one, 王老师 lost
 * two; 擂台王's work on lesson 102 ("小小的船") scored 99.5, the best stored score; 王老师's on lesson 122 ("四季") 50.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PkJobsTest {
    /**
     * The three lines of lesson 102, which the live PK's microphone script reads out.
     */
    static final String[] LESSON_102 = {"弯弯的月儿小小的船。", "小小的船儿两头尖。", "我在小小的船里坐。"};

    @After
    public void quiet() {
        // System properties outlive a test, so without this a script set in one test would still
        // be spoken in the next.
        System.clearProperty(AppHost.MICROPHONE);
    }

    /** The person with this phone signs in and opens PK from the Discover tab; its top list loaded. */
    static PKIndexActivity pkHome(AppHost host, String phone) throws Exception {
        AppHost.startBackend();
        MainTabActivity main = (MainTabActivity) host.bringUp(new Intent(RuntimeEnvironment.getApplication(), MainTabActivity.class).putExtra("index", 2));
        host.run(500);
        host.signIn(phone, "123456");
        // Tab view 3 is clicked, and its PK entry is tapped only once it has a click listener,
        // since before then a click would have nothing to call.
        main.getMainTabFragment().getTabView(3).performClick();
        assertTrue(host.runUntil(() -> main.findViewById(R.id.pati_pk_layout).hasOnClickListeners(), 3000));
        host.tap(main.findViewById(R.id.pati_pk_layout));
        // The PK home is returned only once its free-PK entry is wired as well.
        assertTrue(host.runUntil(() -> host.current instanceof PKIndexActivity
                && host.current.findViewById(R.id.free_pk_layout).hasOnClickListeners(), 3000));
        return (PKIndexActivity) host.current;
    }

    static String name(LinearLayout rows, int i) {
        // Name of row i in a layout of ranking rows; a row without a name_textview makes this
        // throw.
        return ((TextView) rows.getChildAt(i).findViewById(R.id.name_textview)).getText().toString();
    }

    @Test
    public void pkHomeShowsTheBestPlayersAndTheRankingShowsMyStanding() throws Exception {
        AppHost host = new AppHost();
        PKIndexActivity home = pkHome(host, "13800000001");
        LinearLayout top = home.findViewById(R.id.ranking_content_layout);
        // The three seed players, in order of their wins: two, one and none.
        assertEquals(3, top.getChildCount());
        assertEquals("擂台王", name(top, 0));
        assertEquals("小读者", name(top, 1));
        assertEquals("王老师", name(top, 2));

        host.tap(home.findViewById(R.id.more_ranking_textview));
        assertTrue(host.runUntil(() -> host.current instanceof PKRankingActivity, 3000));
        ListView list = host.current.findViewById(R.id.listview);
        // The ranking list must hold three entries before the student's own standing is read.
        assertTrue(host.runUntil(() -> ClassJobsTest.count(list) == 3, 3000));
        assertEquals("2 排名", ((TextView) host.current.findViewById(R.id.tv_pkrank)).getText().toString());
        assertEquals("1 胜", ((TextView) host.current.findViewById(R.id.tv_winnum)).getText().toString());
        assertEquals("1 负", ((TextView) host.current.findViewById(R.id.tv_failnum)).getText().toString());
        // One win and one loss give 1 / (1 + 1) = 50%, and second place behind the player with two
        // wins.
        assertEquals("50% 胜率", ((TextView) host.current.findViewById(R.id.tv_winrate)).getText().toString());

        host.tap(host.current.findViewById(R.id.back_imageview));
        host.run(300);
        // The top row, still held from the home screen, opens that player's space after the
        // ranking is left.
        host.tap(top.getChildAt(0));
        assertTrue(host.runUntil(() -> host.current instanceof ReaderMainActivity, 3000));
        assertEquals("10201", host.current.getIntent().getStringExtra("userId"));
    }

    @Test
    public void aFreePkIsMatchedReadAndDecidedOnBothScores() throws Exception {
        // The script is set before the host exists, so the recording that follows hears lesson
        // 102.
        System.setProperty(AppHost.MICROPHONE, RecordingJobsTest.speak(LESSON_102));
        AppHost host = new AppHost();
        PKIndexActivity home = pkHome(host, "13800000001");
        // The free PK is tapped only after Client.IS_SEND turns true, within 8000 ms.
        assertTrue(host.runUntil(() -> Client.IS_SEND, 8000));
        host.tap(home.findViewById(R.id.free_pk_layout));
        assertTrue(host.runUntil(() -> ShadowDialog.getLatestDialog() instanceof PKMatchedDialog, 4000));
        Dialog matched = ShadowDialog.getLatestDialog();
        assertEquals("擂台王", ((TextView) matched.findViewById(R.id.opponent_name_textview)).getText().toString());
        host.tap(matched.findViewById(R.id.ok_textview));
        assertTrue(host.runUntil(() -> host.current instanceof ReadingRecordPKActivity, 3000));

        // The countdown, the lesson's six seconds, the evaluation, the report and the upload.
        assertTrue(host.runUntil(() -> host.current instanceof PKResultActivity, 25000));
        // The result screen's data is read from its private field.
        SocketPKResultData result = ReflectionHelpers.getField(host.current, "data");
        assertEquals("99.5", result.opponent_score);
        // 99.5 is the opponent's stored score; the student wins ("1") only by scoring strictly
        // higher, so a tie at 99.5 expects "0".
        assertEquals(Float.parseFloat(result.own_score) > 99.5 ? "1" : "0", result.result);
        assertEquals("小读者", ((TextView) host.current.findViewById(R.id.name_textview)).getText().toString());
        // Three seeded finished PKs plus this one make 4.
        assertEquals(4, AppHost.backend.count("pks", "status", "done"));
        // The upload is waited for separately, up to 8000 ms, until lesson 102 has three works.
        assertTrue(host.runUntil(() -> AppHost.backend.count("works", "readtext_id", "102") == 3, 8000));

        host.tap(host.current.findViewById(R.id.scores_textview));
        // Tapping the score records one click event in the backend.
        assertTrue(host.runUntil(() -> AppHost.backend.count("clicks", "event", "challengeScore") == 1, 3000));
        // Shared as a picture of the result with a QR code of the download page.
        host.tap(host.current.findViewById(R.id.title_rightgroup));
        // Sharing writes the result picture under the external storage directory; the first listed
        // file is decoded.
        File[] shots = new File(Environment.getExternalStorageDirectory(), "pati/image/pkresult").listFiles();
        Bitmap shot = BitmapFactory.decodeFile(shots[0].getPath());
        int[] pixels = new int[shot.getWidth() * shot.getHeight()];
        shot.getPixels(pixels, 0, shot.getWidth(), 0, 0, shot.getWidth(), shot.getHeight());
        // The code is drawn at the bottom, in the middle: read there, away from the screen's own shapes.
        BinaryBitmap code = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(shot.getWidth(), shot.getHeight(), pixels)
                .crop(shot.getWidth() / 4, shot.getHeight() / 2, shot.getWidth() / 2, shot.getHeight() / 2)));
        // The decoded text must be the backend's base URL followed by the download page's path.
        assertEquals(AppHost.backend.url() + "Weixin/Index/index", new QRCodeReader().decode(code).getText());
    }

    @Test
    public void afterMyScoreIsReportedTheResultIsAwaitedAsLongAsTheOpponentIsGiven() throws Exception {
        AppHost host = new AppHost();
        pkHome(host, "13800000001");
        // Nothing is spoken in this test; the score ack is handed in by hand instead.
        assertTrue(host.runUntil(() -> Client.IS_SEND, 8000));
        // The ack of a score report, as the PK server sends it while the opponent still reads.
        Client.methodMap.put("pk_report_score", "");
        SocketResponse.getInstance().responseProcess(JsonObject.parse(
                "{\"header\":{\"event\":\"pk_report_score_ack\",\"code\":\"200\",\"message\":\"\"},\"body\":{\"status\":\"1\",\"message\":\"\"}}"));
        host.run(100);
        // The waiting dialog names a 60-second wait.
        assertTrue(MeJobsTest.text(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("60秒"));
        // 45 s on, a result that the opponent's reading brings is still taken.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(45));
        // After moving the main looper's clock 45 s, less than the 60 named, the pk_result key
        // must still be registered.
        assertTrue(Client.methodMap.containsKey("pk_result"));
    }

    /** A lesson PK on the first version's textbook and lesson at these places in the chooser's lists. */
    static void lessonPk(AppHost host, int book, int lesson) throws Exception {
        host.tap(host.current.findViewById(R.id.lesson_pk_layout));
        assertTrue(host.runUntil(() -> ShadowDialog.getLatestDialog() instanceof ChoosePKReadtextDialog, 3000));
        Dialog chooser = ShadowDialog.getLatestDialog();
        // Each row is a spinner id and the position to select: edition 1, then the given textbook,
        // then the given lesson.
        int[][] picks = {{R.id.spinner_edition, 1}, {R.id.spinner_level, book}, {R.id.spinner_lesson, lesson}};
        for (int[] pick : picks) {
            // 200 ms of running before each selection lets whatever the previous selection set off
            // run first.
            host.run(200);
            ((Spinner) chooser.findViewById(pick[0])).setSelection(pick[1]);
        }
        host.tap(chooser.findViewById(R.id.bt_ok));
    }

    @Test
    public void aLessonPkFindsNoOneWhereNoOtherHasReadAndADeclinedMatchIsNotPlayed() throws Exception {
        AppHost host = new AppHost();
        pkHome(host, "13800000001");
        assertTrue(host.runUntil(() -> Client.IS_SEND, 8000));
        // Textbook 1, lesson 0: no opponent is found, and the dialog is cancelled.
        lessonPk(host, 1, 0);
        assertTrue(host.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && MeJobsTest.text(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("暂时没有找到对手"), 4000));
        host.tap(ShadowDialog.getLatestDialog().findViewById(R.id.cancel_button));

        // Textbook 0, lesson 1 finds a match, which is then declined.
        lessonPk(host, 0, 1);
        assertTrue(host.runUntil(() -> ShadowDialog.getLatestDialog() instanceof PKMatchedDialog, 4000));
        host.tap(ShadowDialog.getLatestDialog().findViewById(R.id.cancel_textview));
        assertTrue(host.runUntil(() -> "成功拒绝该挑战！".equals(MeJobsTest.toast()), 3000));
        assertTrue(host.current instanceof PKIndexActivity);
        // One refused PK row and still the three seeded finished ones, so nothing new was played.
        assertEquals(1, AppHost.backend.count("pks", "status", "refused"));
        assertEquals(3, AppHost.backend.count("pks", "status", "done"));
    }

    /** The high-score challenge page's row of this player, once its version's ranking shows. */
    static View challengeRow(AppHost host, String player) throws Exception {
        // A one-element array lets the polling lambda keep the row it found.
        View[] row = new View[1];
        assertTrue(host.runUntil(() -> {
            ListView list = host.current.findViewById(R.id.xlv);
            // Only rows currently laid out are scanned, and the list may be null while another
            // screen is still on top.
            for (int i = 0; list != null && i < list.getChildCount(); i++) {
                TextView name = list.getChildAt(i).findViewById(R.id.name_textview);
                // A later matching row replaces an earlier one, so the last match among the
                // children wins.
                row[0] = name != null && player.equals(name.getText().toString()) ? list.getChildAt(i) : row[0];
            }
            return row[0] != null;
        }, 4000));
        return row[0];
    }

    /** From PK home, the high-score challenge of this player's work, up to its confirmation dialog. */
    static Dialog challenge(AppHost host, String player) throws Exception {
        // From PK home the offline entry is taken first; from the challenge page itself, as after
        // leaving a reading, the row is tapped directly.
        if (host.current instanceof PKIndexActivity) {
            host.tap(host.current.findViewById(R.id.offline_pk_layout));
            assertTrue(host.runUntil(() -> host.current instanceof AsyncPKActivity, 3000));
        }
        host.tap(challengeRow(host, player).findViewById(R.id.pk_textview));
        assertTrue(host.runUntil(() -> ShadowDialog.getLatestDialog() instanceof AsyncPKDialog && ShadowDialog.getLatestDialog().isShowing(), 3000));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void aHighScoreChallengeIsReadAndJudgedAgainstTheStoredScore() throws Exception {
        System.setProperty(AppHost.MICROPHONE, RecordingJobsTest.speak("草芽尖尖，他对鸟说。", "荷叶圆圆，他对青蛙说。"));
        AppHost host = new AppHost();
        pkHome(host, "13800000001");
        Dialog confirm = challenge(host, "王老师");
        AsyncPKActivity page = (AsyncPKActivity) host.current;
        // My best reading in the version heads the page.
        assertEquals("92分", ((TextView) page.findViewById(R.id.scores_textview)).getText().toString());
        // The confirmation says one free challenge is left today.
        assertEquals("每天免费挑战1次，今日剩1次", ((TextView) confirm.findViewById(R.id.alert_textview)).getText().toString());
        host.tap(confirm.findViewById(R.id.ok_textview));
        assertTrue(host.runUntil(() -> host.current instanceof ReadingRecordPKActivity, 3000));

        assertTrue(host.runUntil(() -> host.current instanceof AsyncPKResultActivity
                && ReflectionHelpers.getField(host.current, "data") != null, 30000));
        AsyncPKResultData result = ReflectionHelpers.getField(host.current, "data");
        // The stored score is 50; the result is a win with a reward of 10.
        assertEquals("50", result.masterScore);
        assertEquals("王老师", result.masterInfo.nick);
        assertEquals("1", result.result);
        assertEquals("10", result.reward);
        // One seeded win by user 10001 plus this one make 2.
        assertEquals(2, AppHost.backend.count("pks", "win_uid", "10001"));
        // Back on the challenge page, the lesson's row shows my new score in the ranking.
        host.tap(host.current.findViewById(R.id.title_leftgroup));
        // The ranking row must show the nickname, the score with its unit, the PK button and the
        // lesson title as consecutive shown lines.
        assertTrue(host.runUntil(() -> host.current == page && MeJobsTest.text(page.findViewById(R.id.xlv))
                .contains("小读者\n" + result.challengerScore + "分\nPK\n四季\n"), 3000));
    }

    @Test
    public void aChallengeBeyondTheFreeOneWithTooFewCoinsLeadsToTheMall() throws Exception {
        AppHost host = new AppHost();
        // The player with two wins signs in and challenges the student.
        pkHome(host, "13800000201");
        Dialog confirm = challenge(host, "小读者");
        host.tap(confirm.findViewById(R.id.ok_textview));
        assertTrue(host.runUntil(() -> host.current instanceof ReadingRecordPKActivity, 3000));
        // The back key during the reading brings a confirm dialog, and its ok leads back to the
        // challenge page.
        host.current.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        host.tap(ShadowDialog.getLatestDialog().findViewById(R.id.ok_button));
        assertTrue(host.runUntil(() -> host.current instanceof AsyncPKActivity, 3000));

        confirm = challenge(host, "小读者");
        // The abandoned attempt still used up the day's free challenge, so the second one asks for
        // 10 coins and, with too few, offers the mall.
        assertEquals("本次挑战需10朗读币，您的朗读币不足，是否进行充值？", ((TextView) confirm.findViewById(R.id.title_textview)).getText().toString());
        host.tap(confirm.findViewById(R.id.ok_textview));
        assertTrue(host.runUntil(() -> host.current instanceof MallActivity, 3000));
    }

    @Test
    public void myPkRecordShowsMyWinsAndLossesTheLatestFirst() throws Exception {
        // The record page opens from the Me tab.
        AppHost host = MeJobsTest.openedFromMe(R.id.my_record_layout);
        assertTrue(host.runUntil(() -> host.current instanceof PkScoreActivity, 3000));
        ListView list = host.current.findViewById(R.id.listview);
        assertTrue(host.runUntil(() -> list.getChildCount() > 3, 3000));
        assertEquals("1", ((TextView) host.current.findViewById(R.id.tv_winnum)).getText().toString());
        assertEquals("1", ((TextView) host.current.findViewById(R.id.tv_failnum)).getText().toString());
        // One win and one loss make 50%.
        assertEquals("胜率：50%", ((TextView) host.current.findViewById(R.id.tv_winrate)).getText().toString());
        String rows = MeJobsTest.text(list);
        // The list is newest first, so its end holds the oldest records: a win, and then the
        // earliest one, a loss on lesson 102.
        assertTrue(rows, rows.endsWith("王老师\n胜\n秋天\n擂台王\n败\n小小的船\n"));
    }
}
