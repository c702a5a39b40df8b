/*
 * parseIatResult joins the first candidate of each ws entry, so 床前 wins over 窗前 even though both
 * score 0.
 */
package com.fenvatix.patiread.utils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class JsonParserTest {

    @Test
    public void dictationResultGivesTheBestCandidateOfEachWord() {
        String result = "{\"sn\":1,\"ls\":true,\"bg\":0,\"ed\":0,\"ws\":["
                + "{\"bg\":0,\"cw\":[{\"sc\":0,\"w\":\"床前\"},{\"sc\":0,\"w\":\"窗前\"}]},"
                + "{\"bg\":0,\"cw\":[{\"sc\":0,\"w\":\"明月光\"}]}]}";
        assertEquals("床前明月光", JsonParser.parseIatResult(result));
    }
}
