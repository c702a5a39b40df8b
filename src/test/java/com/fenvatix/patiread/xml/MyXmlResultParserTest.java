/*
 * Parses read_chapter XML built with chosen score attributes. Each of the four scores is stored as
 * a quarter of its value and total_score as their sum, and later parses keep the fields they
 * cannot fill.
 */
package com.fenvatix.patiread.xml;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/**
 * Scores from an ISE read_chapter result, as the recording screens take them.
 */
@RunWith(RobolectricTestRunner.class)
public class MyXmlResultParserTest {

    private static String result(String scores) {
        return "<?xml version=\"1.0\" ?><xml_result><read_chapter lan=\"cn\" type=\"study\" version=\"7,0,0,1024\">"
                + "<rec_paper><read_chapter beg_pos=\"0\" content=\"春眠不觉晓\" end_pos=\"180\" except_info=\"0\" "
                + scores + " is_rejected=\"false\"/></rec_paper></read_chapter></xml_result>";
    }

    @Test
    public void scoresAreQuarteredAndSummed() {
        MyXmlResultParser parser = new MyXmlResultParser();
        parser.parse(result("fluency_score=\"80\" tone_score=\"90\" integrity_score=\"100\" phone_score=\"81.5\""));

        assertEquals(20f, parser.fluency_score, 0f);
        assertEquals(22.5f, parser.tone_score, 0f);
        assertEquals(25f, parser.integrity_score, 0f);
        // Results are kept to two decimals: 81.5 / 4 = 20.375 becomes 20.38, and 20 + 22.5 + 25 +
        // 20.38 = 87.88.
        assertEquals(20.38f, parser.phone_score, 0.001f);
        assertEquals(87.88f, parser.total_score, 0.001f);
    }

    @Test
    public void zeroMissingOrBadScoresKeepTheEarlierOnes() {
        MyXmlResultParser parser = new MyXmlResultParser();
        parser.parse(result("fluency_score=\"80\" tone_score=\"80\" integrity_score=\"80\" phone_score=\"80\""));
        // Here fluency 0 keeps 20, the missing tone keeps 20, integrity 40 gives 10, phone x keeps
        // 20, and the empty string changes nothing; total stays 80 from the first parse although
        // the fields now sum to 70.
        parser.parse(result("fluency_score=\"0\" integrity_score=\"40\" phone_score=\"x\""));
        parser.parse("");

        assertEquals(20f, parser.fluency_score, 0f);
        assertEquals(20f, parser.tone_score, 0f);
        assertEquals(10f, parser.integrity_score, 0f);
        assertEquals(20f, parser.phone_score, 0f);
        assertEquals(80f, parser.total_score, 0f);
    }
}
