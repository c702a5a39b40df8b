/*
 * Plays a lesson's model reading end to end, from the textbook's lesson list to the next lesson,
 * and measures it against the real clock. Playback position and lyric selection are read from the
 * page's player and lyric view by reflection. The time playback started is worked out backwards
 * from the player's position, so the whole run can be timed in real seconds.
 */
package com.fenvatix.patiread;

import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvatix.patiread.view.lrc.MyLrcView2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Listening to a lesson's model reading: picked from its textbook's list, it plays in real time with its lyrics. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ModelReadJobTest {
    @Test
    public void aLessonsModelReadingPlaysToItsEndInRealTimeWithItsLyrics() throws Exception {
        AppHost.startBackend();
        AppHost host = new AppHost();
        host.bringUp(new Intent(RuntimeEnvironment.getApplication(), LessonTextListActivity.class).putExtra("textbookId", "11"));
        ListView lessons = host.current.findViewById(R.id.xlv);
        // Waits until the list has at least one real lesson besides its header and footer rows.
        assertTrue(host.runUntil(() -> lessons.getCount() > lessons.getHeaderViewsCount() + lessons.getFooterViewsCount(), 3000));
        // Position equal to the header count is the first lesson. The clicked view is null and the
        // id is 0.
        lessons.performItemClick(null, lessons.getHeaderViewsCount(), 0);
        host.run(100);
        NewModelReadActivity page = (NewModelReadActivity) host.current;
        MyLrcView2 lyrics = page.findViewById(R.id.lrc_view);
        // The MediaPlayer inside the page's player, read by reflection, so its position can be
        // read directly.
        MediaPlayer player = ReflectionHelpers.getField(page.player, "mediaPlayer");
        // Lesson 101 has three lines, two seconds each, and the end mark: past two seconds, the second line is read out.
        assertTrue(host.runUntil(() -> player.isPlaying() && (int) ReflectionHelpers.getField(lyrics, "selection") == 1, 5000));
        int position = player.getCurrentPosition();
        // Works out when playback began on the nanoTime clock. For example, position 2300 ms gives
        // a start 2.3 seconds before now.
        long started = System.nanoTime() - position * 1_000_000L;
        assertEquals(4, lyrics.getLrclistSize());
        assertTrue(position >= 2000 && position < 4500);
        String shown = ((TextView) page.findViewById(R.id.current_time_textview)).getText().toString();
        // Allows the shown time to lag by a second. Position 2300 gives the pattern "00:0[1-2]".
        assertTrue(shown, shown.matches("00:0[" + (position / 1000 - 1) + "-" + position / 1000 + "]"));

        assertTrue(host.runUntil(() -> !page.player.getChapter().id.equals("101"), 8000));
        // The seven seconds (a second's close after the last line) took seven real seconds, not less; then the
        // player went on to the textbook's next lesson.
        double seconds = (System.nanoTime() - started) / 1e9;
        // Three two-second lines plus the one-second close make 7 seconds. The window is 6.8 to 9,
        // so playback is neither faster than real time nor stalled.
        assertTrue(String.valueOf(seconds), seconds >= 6.8 && seconds < 9);
        assertEquals("102", page.player.getChapter().id);
    }
}
