/*
 * Two cases go through the recite helper: a partly right transcript with one character dropped and
 * one misheard, and an empty transcript.
 */
package com.fenvatix.patiread.utils;

import com.fenvatix.patiread.data.ReciteResultData;
import com.fenvatix.patiread.view.lrc.LrcContent2;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * Scores a line the way the recite screens do: getReciteData on the line without punctuation,
 * LrcContent.similarity() to put the punctuation back, then correct entries / all entries.
 */
public class SimilarityTest {

    private static LrcContent2 recite(String line, String recognised) {
        LrcContent2 lrc = new LrcContent2();
        lrc.setLrcStr(line);
        // similarity() must run after reciteList is set, because it inserts the punctuation into
        // that list.
        lrc.reciteList = Similarity.getReciteData(lrc.getFormatLrcStr(), recognised);
        lrc.similarity();
        int correct = 0;
        for (ReciteResultData data : lrc.reciteList) {
            if (data.iscorrect) {
                correct++;
            }
        }
        // A list of 12 entries with 10 correct scores 10/12, about 0.833.
        lrc.score = correct * 1.0f / lrc.reciteList.size();
        return lrc;
    }

    @Test
    public void partlyRightRecitationMarksTheMissedCharactersAndScoresTheRest() {
        LrcContent2 lrc = recite("床前明月光，疑是地上霜。", "床前月光疑是地上双");

        StringBuilder text = new StringBuilder();
        StringBuilder wrong = new StringBuilder();
        for (ReciteResultData data : lrc.reciteList) {
            text.append(data.str);
            if (!data.iscorrect) {
                wrong.append(data.str);
            }
        }
        assertEquals("床前明月光，疑是地上霜。", text.toString());
        // 明 is missing from the transcript and 霜 was heard as 双, so only those two come back
        // wrong; the punctuation entries count as correct.
        assertEquals("明霜", wrong.toString());
        // 10 of 12 entries: 8 characters said right plus the 2 punctuation marks
        assertEquals(10f / 12f, lrc.score, 1e-6);
    }

    @Test
    public void nothingRecognisedMarksEveryCharacterWrong() {
        // With nothing heard, all five characters are wrong, giving 0 of 5.
        assertEquals(0f, recite("举头望明月", "").score, 0f);
    }
}
