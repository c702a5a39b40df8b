/*
 * readLRC takes the audio file's path and reads the .lrc of the same name beside it. It returns an
 * empty string when the file loads and a message when it is missing, and getLrcList then holds the
 * timed lines. A third test covers a line's star mask and its hint flags.
 */
package com.fenvatix.patiread.view.lrc;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class LrcProcessTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void readsTimedLinesFromTheLrcBesideTheAudio() throws Exception {
        File lrc = dir.newFile("lesson.lrc");
        // The [ti:] tag has no time and yields no line; 00:01.50 becomes 1500 ms, 00:05 without a
        // fraction becomes 5000, and 01:02.03 becomes 62030, the fraction being hundredths.
        Files.write(lrc.toPath(), ("[ti:春晓]\n[00:01.50]春眠不觉晓，\n[00:05]处处闻啼鸟。\n[01:02.03]\n")
                .getBytes(StandardCharsets.UTF_8));

        LrcProcess process = new LrcProcess();
        assertEquals("", process.readLRC(new File(dir.getRoot(), "lesson.mp3").getPath()));

        List<LrcContent> lines = process.getLrcList();
        assertEquals(3, lines.size());
        assertEquals("春眠不觉晓，", lines.get(0).getLrcStr());
        assertEquals(1500, lines.get(0).getLrcTime());
        assertEquals("处处闻啼鸟。", lines.get(1).getLrcStr());
        assertEquals(5000, lines.get(1).getLrcTime());
        assertEquals("", lines.get(2).getLrcStr());
        assertEquals(62030, lines.get(2).getLrcTime());
    }

    @Test
    public void aMissingFileLeavesTheListEmptyAndSaysSo() {
        LrcProcess process = new LrcProcess();
        assertFalse(process.readLRC(new File(dir.getRoot(), "none.mp3").getPath()).isEmpty());
        assertTrue(process.getLrcList().isEmpty());
    }

    @Test
    public void aHintShowsTheLineAndMarksIt() {
        LrcContent line = new LrcContent();
        line.setLrcStr("春眠不觉晓");
        // One star and a space per character: five characters give five pairs.
        assertEquals("✦ ✦ ✦ ✦ ✦ ", line.getStarLrcStr());
        assertFalse(line.isThshi());
        line.tishi();
        assertTrue(line.isThshi());
        assertTrue(line.isLat());
    }
}
