/*
 * Robolectric journeys that drive the app's reading-aloud, follow-reading and reciting screens
 * with synthetic speech, then check the scores shown and the works published. speak builds one WAV
 * per test run by synthesising each line with espeak-ng and fitting it to a two-second slot; the
 * WAV's path goes into the AppHost.MICROPHONE system property before recording starts. The
 * recognizer's text goes into SpeechRecognizer.HEARD_PROPERTY. practice and practiseHere walk from
 * the lesson list to the recording screen. recite and shownScore read back the results, and
 * workPlaying ends each publishing journey on the work's page. Both properties are process-wide,
 * so quiet clears them after every test.
 */
package com.fenvatix.patiread;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenvatix.patiread.data.ReadDetailData;
import com.fenvatix.patiread.service.MyService;
import com.fenvatix.patiread.view.dialog.PublishHomeworkDialog;
import com.iflytek.cloud.SpeechRecognizer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Reading aloud, follow-reading and reciting lesson 101 ("秋天", three lines of two seconds) into the microphone,
 * spoken by espeak-ng, to their scores, and the readings and recitals published as works whose page plays them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecordingJobsTest {
    /**
     * Lines are indexed 0 to 2, and the tests compare screen text against them exactly, so any
     * change here must match what the backend serves for lesson 101.
     */
    static final String[] LESSON_101 = {"天气凉了，树叶黄了。", "一片片叶子从树上落下来。", "天空那么蓝，那么高。"};

    /**
     * Without this, a later test that records without setting its own WAV or heard text would pick
     * up the previous test's input.
     */
    @After
    public void quiet() {
        System.clearProperty(AppHost.MICROPHONE);
        System.clearProperty(SpeechRecognizer.HEARD_PROPERTY);
    }

    /** A WAV of a person reading the lines aloud, each in the two seconds the lesson's lyrics give it. */
    static String speak(String... lines) throws Exception {
        // 16 kHz mono 16-bit PCM. One second is 16000 samples or 32000 bytes, which the header's
        // byte rate and each slot's size both derive from.
        int rate = 16000;
        ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        for (String line : lines) {
            File wav = File.createTempFile("line", ".wav");
            // waitFor blocks until espeak-ng has finished writing the file, so the following read
            // sees the whole output.
            new ProcessBuilder("espeak-ng", "-v", "zh", "-s", "320", "-w", wav.getPath(), line).inheritIO().start().waitFor();
            // The decoding of espeak's WAV into 16 kHz samples is shared with AppHost's
            // microphone, so both agree on the sample format.
            short[] said = AppHost.Microphone.samples(Files.readAllBytes(wav.toPath()), rate);
            wav.delete();
            // Each line gets exactly 2 * 2 * 16000 = 64000 bytes. ByteBuffer.allocate zero-fills,
            // so a line shorter than two seconds is padded with silence.
            ByteBuffer slot = ByteBuffer.allocate(2 * 2 * rate).order(ByteOrder.LITTLE_ENDIAN);
            // Stops at whichever ends first, the two-second slot or the spoken samples, so longer
            // speech is cut at 32000 samples.
            for (int i = 0; i < 2 * rate && i < said.length; i++) {
                slot.putShort(said[i]);
            }
            pcm.write(slot.array());
        }
        ByteBuffer head = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        // Standard 44-byte PCM header: format 1, one channel, 16000 Hz, 32000 bytes per second,
        // block align 2, 16 bits. For three lines the data is 192000 bytes and the RIFF size is
        // 192036.
        head.put("RIFF".getBytes()).putInt(36 + pcm.size()).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(rate).putInt(2 * rate).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(pcm.size());
        // deleteOnExit keeps the file until the JVM ends, because the app reads it later through
        // the system property.
        File out = File.createTempFile("spoken", ".wav");
        out.deleteOnExit();
        Files.write(out.toPath(), head.array());
        // The header is written first, then the samples are appended, giving a single valid WAV
        // file.
        Files.write(out.toPath(), pcm.toByteArray(), java.nio.file.StandardOpenOption.APPEND);
        return out.getPath();
    }

    /** The seed student, signed in, taps lesson 101 in its textbook's list, then one of its practice buttons and the free use. */
    static void practice(AppHost host, int button) throws Exception {
        // Starting on the list of textbook "11" before signing in; the list only fills after
        // sign-in, hence the wait that follows.
        host.bringUp(new Intent(RuntimeEnvironment.getApplication(), LessonTextListActivity.class).putExtra("textbookId", "11"));
        host.signIn("13800000001", "123456");
        ListView lessons = host.current.findViewById(R.id.xlv);
        // Header and footer views are counted by the ListView, so the list holds a real lesson
        // only when the count exceeds them both.
        assertTrue(host.runUntil(() -> lessons.getCount() > lessons.getHeaderViewsCount() + lessons.getFooterViewsCount(), 3000));
        // The first real row sits at the header count, e.g. position 1 when there is one header.
        lessons.performItemClick(null, lessons.getHeaderViewsCount(), 0);
        assertTrue(host.runUntil(() -> host.current instanceof NewModelReadActivity, 3000));
        // Gives the lesson page a second to load before its buttons are tapped.
        host.run(1000);
        practiseHere(host, button);
    }

    /** On the lesson page, the student taps one of its practice buttons, the free use, then record. */
    static void practiseHere(AppHost host, int button) throws Exception {
        host.tap(host.current.findViewById(button));
        host.run(300);
        // The dialog's ok button is the free-use choice; the latest dialog is the one just opened
        // by the button tap.
        host.tap(ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.ok_button));
        // read_layout leads to general reading and follow_layout to follow reading; any other
        // button, recite_layout in practice, is expected to open the recite preparation.
        Class<?> prepare = button == R.id.read_layout ? PrepareGeneralReadingActivity.class
                : button == R.id.follow_layout ? PrepareFollowReadingActivity.class : PrepareReciteReadingActivity.class;
        assertTrue(host.runUntil(() -> prepare.isInstance(host.current), 3000));
        host.run(1000);
        // This tap starts the countdown and recording on the preparation screen; callers wait for
        // what follows.
        host.tap(host.current.findViewById(R.id.goto_record_layout));
    }

    /** A work page's player, once it plays. */
    static MediaPlayer playing(AppHost host, Activity page) throws Exception {
        // The page's player wrapper is created asynchronously, so the test polls its private field
        // before reaching into it.
        assertTrue(host.runUntil(() -> ReflectionHelpers.getField(page, "player") != null, 3000));
        // The Android MediaPlayer is held inside the page's wrapper object; both are read by
        // reflection.
        MediaPlayer player = ReflectionHelpers.getField(ReflectionHelpers.getField(page, "player"), "mediaPlayer");
        assertTrue(host.runUntil(player::isPlaying, 3000));
        return player;
    }

    /** The work's page, of the given kind, shows its title and plays the work's uploaded mp3; gives the player. */
    static MediaPlayer workPlaying(AppHost host, Class<? extends Activity> page, String title) throws Exception {
        // 12 seconds covers encoding, upload and opening the work page after publishing.
        assertTrue(host.runUntil(() -> page.isInstance(host.current), 12000));
        Activity work = host.current;
        MediaPlayer player = playing(host, work);
        assertEquals(title, ((TextView) work.findViewById(R.id.title_textview)).getText().toString());
        // Robolectric's shadow records the data source, which unwraps to the URL the player was
        // given.
        String source = ReflectionHelpers.getField(shadowOf(player).getDataSource(), "dataSource");
        // The work must be played from the test backend's files path as an mp3, not from the local
        // recording.
        assertTrue(source, source.matches(AppHost.backend.url() + "files/.*\\.mp3"));
        return player;
    }

    @Test
    public void aLessonReadAloudIsScoredRankedAndPublishedWithItsMusicAsAWorkThatPlaysIt() throws Exception {
        AppHost.startBackend();
        AppHost host = new AppHost();
        System.setProperty(AppHost.MICROPHONE, speak(LESSON_101));
        practice(host, R.id.read_layout);
        // Three seconds of countdown, the six seconds of the lesson's lines, then the evaluation.
        assertTrue(host.runUntil(() -> host.current instanceof ReadingScoreActivity, 14000));
        ReadingScoreActivity score = (ReadingScoreActivity) host.current;
        TextView rank = score.findViewById(R.id.tv_rank);
        // The rank text counts the one existing reading of the lesson, from the seeded data.
        assertTrue(host.runUntil(() -> rank.getText().toString().startsWith("在本课已有的1个朗读作品中"), 3000));
        String shown = shownScore(score.getWindow().getDecorView());
        // The spoken lesson scores well, shown with its point; the seed's work on it has 92.
        assertTrue(shown, shown.matches("\\d+\\.\\d\\d") && Float.parseFloat(shown) > 60);
        // With one seeded work at 92, the new reading ranks first only above 92; e.g. 87.50 gives
        // "排第2名".
        assertTrue(rank.getText().toString().endsWith(Float.parseFloat(shown) > 92 ? "排第1名" : "排第2名"));

        ViewGroup music = score.findViewById(R.id.bgm_layout);
        // The second child of the music row is the "轻快" track; tapping it must start the
        // background music service.
        assertEquals("轻快", ((TextView) music.getChildAt(1)).getText().toString());
        host.tap(music.getChildAt(1));
        MyService service = ReflectionHelpers.getField(score, "msgService");
        assertTrue(host.runUntil(service::isPlaying, 3000));
        host.tap(score.findViewById(R.id.publish_textview));
        host.run(300);
        // The confirm dialog after publish; its ok button starts the upload.
        host.tap(ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.ok_button));

        MediaPlayer player = workPlaying(host, DetailActivity.class, "秋天(朗读)");
        // The whole recording, encoded to mp3 by the native library and kept by the server.
        assertTrue(String.valueOf(player.getDuration()), Math.abs(player.getDuration() - 6000) < 700);
        DetailActivity work = (DetailActivity) host.current;
        ReadDetailData data = ReflectionHelpers.getField(work, "data");
        // The stored score, scaled by 100 and rounded, must equal the shown digits without the
        // point; e.g. "87.5" gives 8750, matching "87.50".
        assertEquals(shown.replace(".", ""), String.valueOf(Math.round(Float.parseFloat(data.readInfo.score) * 100)));
        assertEquals("小读者", data.readInfo.userInfo.nick);
        // The published work keeps the music chosen on the score page, the backend's first music
        // file.
        assertTrue(data.readInfo.backgroundMusicInfo.voice_url.endsWith("media/music-1.wav"));
    }

    @Test
    public void aBooksChapterReadAloudIsScoredAndPublishedAsAWorkOnIt() throws Exception {
        AppHost.startBackend();
        AppHost host = new AppHost();
        System.setProperty(AppHost.MICROPHONE, speak("小王子住在一颗小小的星球上。", "他每天都要清理火山。"));
        OutsideReadingDetailActivity book = BookJobsTest.studentsBook(host, 0);
        BookJobsTest.tapRow(host, book.findViewById(R.id.book_detail_chapter_list_view), 0);
        // The chapter's own audio, "20101", must play before practising, confirming the chapter
        // page loaded.
        assertTrue(BookJobsTest.plays(host, "20101"));
        practiseHere(host, R.id.read_layout);
        assertTrue(host.runUntil(() -> host.current instanceof ReadingScoreActivity, 14000));
        // The recording plays to its end; its seek bar dragged after that leaves the page standing.
        playing(host, host.current);
        Object player = ReflectionHelpers.getField(host.current, "player");
        // The field going null means the recording played through and its player was released,
        // which takes about the recording's length.
        assertTrue(host.runUntil(() -> ReflectionHelpers.getField(player, "mediaPlayer") == null, 6000));
        host.run(300);
        // Dragging from 20% to 60% of the bar's width after the player is gone; the publish tap
        // that follows shows the page survived.
        host.touch(host.current.findViewById(R.id.seek_bar), 0.2f, 0.5f, 0.6f, 0.5f);
        host.tap(host.current.findViewById(R.id.publish_textview));
        host.run(300);
        host.tap(ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.ok_button));
        workPlaying(host, DetailActivity.class, "小王子的星球(朗读)");
    }

    @Test
    public void followReadingTheLastSentenceScoresIt() throws Exception {
        AppHost.startBackend();
        AppHost host = new AppHost();
        practice(host, R.id.follow_layout);
        assertTrue(host.runUntil(() -> host.current instanceof FollowingRecordActivity2, 3000));
        FollowingRecordActivity2 follow = (FollowingRecordActivity2) host.current;
        TextView sentence = follow.findViewById(R.id.lrc_textview);
        assertTrue(host.runUntil(() -> sentence.getText().toString().equals(LESSON_101[0]), 3000));
        host.run(500);
        // Two taps on next move from the first sentence to the third.
        host.tap(follow.findViewById(R.id.next_layout));
        host.tap(follow.findViewById(R.id.next_layout));
        host.run(300);
        assertEquals(LESSON_101[2], sentence.getText().toString());
        // Reaching the last sentence counts a follow-reading of the lesson (seeded with 5).
        assertTrue(host.runUntil(() -> AppHost.backend.count("lessons", "followread_num", "6") == 1, 2000));

        // The model reads the sentence, then the microphone hears it said back for its two seconds.
        System.setProperty(AppHost.MICROPHONE, speak(LESSON_101[2]));
        host.tap(follow.findViewById(R.id.follow_record_layout));
        // Both views showing means the score was evaluated and the screen returned to its follow
        // state.
        assertTrue(host.runUntil(() -> follow.findViewById(R.id.single_total_score_layout).isShown()
                && follow.findViewById(R.id.follow_layout).isShown(), 14000));
        float total = Float.parseFloat(((TextView) follow.findViewById(R.id.score_textview)).getText().toString());
        assertTrue(String.valueOf(total), total > 60);
    }

    /** Recites each line of lesson 101 as a person would: taps record, says the line, taps stop; gives the score popup. */
    static View recite(AppHost host, String... heard) throws Exception {
        assertTrue(host.runUntil(() -> host.current instanceof RecitingRecordActivity, 3000));
        RecitingRecordActivity recite = (RecitingRecordActivity) host.current;
        host.run(1000);
        // One recognised line per recorded line, in order; partial lines here lower the score.
        System.setProperty(SpeechRecognizer.HEARD_PROPERTY, String.join("\n", heard));
        for (String line : LESSON_101) {
            // Each line gets its own two-second WAV, read afresh on each record tap.
            System.setProperty(AppHost.MICROPHONE, speak(line));
            host.tap(recite.findViewById(R.id.goto_record_layout));
            // 2200 ms lets the whole two-second slot play into the recording before stop.
            host.run(2200);
            host.tap(recite.findViewById(R.id.voice_spectrum_layout));
            // The wait layout covers the evaluation; the next line is recorded only after it
            // hides.
            assertTrue(host.runUntil(() -> !recite.findViewById(R.id.wait_layout).isShown(), 3000));
        }
        PopupWindow popup = ReflectionHelpers.getField(recite, "scorePopop");
        // The popup's rolling digits stop once ll_scroll leaves view, so the final score can be
        // read.
        assertTrue(host.runUntil(() -> popup.getContentView().findViewById(R.id.ll_scroll).getVisibility() != View.VISIBLE, 5000));
        return popup.getContentView();
    }

    /** The score as its row shows it: its four digits and the point. */
    static String shownScore(View screen) {
        ViewGroup row = screen.findViewById(R.id.ll_score);
        String shown = "";
        for (int i = 0; i < row.getChildCount(); i++) {
            // Concatenated in child order, e.g. "9","4",".","4","4" gives "94.44"; an empty row
            // gives "".
            shown += ((TextView) row.getChildAt(i)).getText();
        }
        return shown;
    }

    @Test
    public void aLessonRecitedLineByLineScoresAllItsLinesAndIsPublishedAsAWorkThatPlaysIt() throws Exception {
        AppHost.startBackend();
        AppHost host = new AppHost();
        practice(host, R.id.recite_layout);
        View popup = recite(host, LESSON_101[0], "一片叶子从树上落下", LESSON_101[2]);
        // Every line was scored, the last one too: 10 of the second line's 12 marks were said, (1 + 10/12 + 1) / 3.
        assertEquals("94.44", shownScore(popup));
        // Below 100, the digit row shows and the best-score picture stays hidden.
        assertTrue(popup.findViewById(R.id.ll_score).isShown());
        assertFalse(popup.findViewById(R.id.iv_best).isShown());
        host.tap(popup.findViewById(R.id.publish_textview));
        MediaPlayer player = workPlaying(host, DetailActivity.class, "秋天(背诵)");
        // Each recorded line holds its full two seconds, so the recital's work is longer than 6000
        // ms.
        assertTrue(String.valueOf(player.getDuration()), player.getDuration() > 6000);
    }

    @Test
    public void aHomeworkRecitalShortOfThePassScoreIsRecitedAgainBeforeItIsHandedIn() throws Exception {
        AppHost.startBackend();
        AppHost host = new AppHost();
        MainTabActivity main = (MainTabActivity) host.bringUp(new Intent(RuntimeEnvironment.getApplication(), MainTabActivity.class).putExtra("index", 2));
        host.signIn("13800000001", "123456");
        // Tab 1 of the main tab fragment holds the homework whose recite button is tapped next.
        main.getMainTabFragment().getTabView(1).performClick();
        assertTrue(host.runUntil(() -> main.findViewById(R.id.recite_layout) != null && main.findViewById(R.id.recite_layout).isShown(), 5000));
        host.tap(main.findViewById(R.id.recite_layout));
        // Only fragments of each line are heard, which is expected to fall below the 60-point pass
        // mark.
        View popup = recite(host, "天气凉了", "叶子落下来", "天空");
        TextView failed = popup.findViewById(R.id.tv_rank);
        assertTrue(host.runUntil(() -> failed.getText().toString().equals("背诵未达到60分，请再背一遍"), 3000));
        // Publishing is offered only to a passing recital.
        assertFalse(popup.findViewById(R.id.publish_textview).isShown());

        host.tap(popup.findViewById(R.id.ll_rerecord));
        host.run(300);
        // Confirms starting over; recite then waits again for the reciting screen.
        host.tap(ShadowDialog.getLatestDialog().findViewById(R.id.ok_button));
        host.run(500);
        View again = recite(host, LESSON_101);
        TextView passed = again.findViewById(R.id.tv_rank);
        assertTrue(host.runUntil(() -> passed.getText().toString().equals("背诵合格，可以提交作业"), 3000));
        // A full 100 shows the best-score picture alone.
        assertTrue(again.findViewById(R.id.iv_best).isShown());
        assertFalse(again.findViewById(R.id.ll_score).isShown());
        host.tap(again.findViewById(R.id.publish_textview));
        // Homework recitals open the homework detail page rather than the ordinary work page.
        workPlaying(host, HomeworkDetailActivity.class, "秋天(背诵)");
    }

    @Test
    public void aHomeworkRecitedFromTheClassPageIsJudgedAgainstThatHomework() throws Exception {
        AppHost.startBackend();
        AppHost host = new AppHost();
        host.bringUp(new Intent(RuntimeEnvironment.getApplication(), MainTabActivity.class).putExtra("index", 2));
        host.signIn("13800000001", "123456");
        // Class "501" is opened directly from the signed-in main screen; its recite link leads to
        // that class's homework.
        StudentClassActivity page = (StudentClassActivity) host.bringUp(new Intent(host.current, StudentClassActivity.class).putExtra("class_id", "501"));
        assertTrue(host.runUntil(() -> page.findViewById(R.id.recite_textview).isShown(), 3000));
        host.tap(page.findViewById(R.id.recite_textview));
        assertTrue(host.runUntil(() -> host.current instanceof HMReciteActivity
                && ReflectionHelpers.getField(host.current, "lrcList") != null, 3000));
        HMReciteActivity recite = (HMReciteActivity) host.current;
        System.setProperty(SpeechRecognizer.HEARD_PROPERTY, String.join("\n", LESSON_101));
        for (int line = 0; line < LESSON_101.length; line++) {
            System.setProperty(AppHost.MICROPHONE, speak(LESSON_101[line]));
            // iv_play toggles recording: the first tap starts it, the second after 2200 ms stops
            // it.
            host.tap(recite.findViewById(R.id.iv_play));
            host.run(2200);
            host.tap(recite.findViewById(R.id.iv_play));
            int next = line + 1;
            // The private index advances by one per evaluated line, e.g. to 3 after the last line.
            assertTrue(host.runUntil(() -> ReflectionHelpers.<Integer>getField(recite, "index") == next, 3000));
        }
        PopupWindow popup = ReflectionHelpers.getField(recite, "scorePopop");
        TextView rank = popup.getContentView().findViewById(R.id.tv_rank);
        assertTrue(host.runUntil(() -> rank.getText().length() > 0, 3000));
        assertEquals("背诵合格，可以提交作业", rank.getText().toString());
        // Passed, it may be handed in or recited once more.
        assertTrue(popup.getContentView().findViewById(R.id.ll_rerecord).isShown());
        // Handed in and left at once, before the upload starts: nothing is uploaded.
        int recited = AppHost.backend.count("works", "works_type", "2");
        host.tap(popup.getContentView().findViewById(R.id.iv_publish));
        recite.finish();
        // Four seconds gives any upload that was going to start time to reach the backend.
        host.run(4000);
        assertEquals(recited, AppHost.backend.count("works", "works_type", "2"));
    }

    @Test
    public void aHomeworkReadingOfATextWithoutIllustrationsIsScoredHandedInAndItsPagePlaysItToTheEnd() throws Exception {
        AppHost host = new AppHost();
        StudentActivity hub = ClassJobsTest.studentHub(host, "13800000001");
        // Switches from the student hub to the assistant's class page, from which homework is set.
        host.tap(hub.findViewById(R.id.change_assistant_imageview));
        assertTrue(host.runUntil(() -> host.current instanceof AssistantClassActivity, 2000));
        // The homework button answers once the class has loaded and named the page.
        assertTrue(host.runUntil(() -> MeJobsTest.screen(host).contains("三年级一班"), 3000));
        // The assistant sets the reading of "四季", the second lesson of the second book, which has no illustrations.
        host.tap(host.current.findViewById(R.id.title_rightgroup));
        assertTrue(host.runUntil(() -> ShadowDialog.getLatestDialog() instanceof PublishHomeworkDialog, 2000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        host.run(300);
        ((Spinner) dialog.findViewById(R.id.spinner_level)).setSelection(1);
        host.run(200);
        ((Spinner) dialog.findViewById(R.id.spinner_lesson)).setSelection(1);
        host.run(200);
        host.tap(dialog.findViewById(R.id.read_textview));
        host.tap(dialog.findViewById(R.id.bt_ok));
        // bt_ok confirms the dialog's choice and ok_button the confirmation that follows; the
        // toast confirms the backend accepted it.
        host.tap(dialog.findViewById(R.id.ok_button));
        assertTrue(host.runUntil(() -> "发布练习成功！".equals(MeJobsTest.toast()), 3000));
        host.tap(host.current.findViewById(R.id.change_student_imageview));
        // homeData set means the hub has reloaded with the new homework, whose reading text is
        // lesson "122".
        assertTrue(host.runUntil(() -> host.current instanceof StudentActivity && ((StudentActivity) host.current).homeData != null, 3000));
        assertEquals("122", ((StudentActivity) host.current).homeData.homework.readtext.id);

        // Two lines give a four-second recording for a text with no illustrations.
        System.setProperty(AppHost.MICROPHONE, speak("草芽尖尖，他对鸟说。", "荷叶圆圆，他对青蛙说。"));
        host.tap(host.current.findViewById(R.id.read_textview));
        assertTrue(host.runUntil(() -> host.current instanceof PrepareGeneralReadingActivity, 3000));
        host.run(1000);
        host.tap(host.current.findViewById(R.id.goto_record_layout));
        assertTrue(host.runUntil(() -> host.current instanceof ReadingScoreActivity, 14000));
        // Its score shows once the digits stop rolling.
        assertTrue(host.runUntil(() -> host.current.findViewById(R.id.ll_score).isShown(), 4000));
        String shown = shownScore(host.current.getWindow().getDecorView());
        assertTrue(shown, shown.matches("\\d+\\.\\d\\d"));
        // Homework is handed in at once, in the open.
        host.tap(host.current.findViewById(R.id.publish_textview));

        MediaPlayer player = workPlaying(host, HomeworkDetailActivity.class, "四季(朗读)");
        Activity work = host.current;
        // Runs past the end of the mp3 by a second, so playback has finished.
        host.run(player.getDuration() + 1000);
        // Played to its end, the page stays, ready to play the work again.
        assertTrue(host.current == work && !player.isPlaying());
        // At the end, the player resets its shown position to the start.
        assertEquals("00:00", ((TextView) work.findViewById(R.id.current_time_textview)).getText().toString());
    }
}
