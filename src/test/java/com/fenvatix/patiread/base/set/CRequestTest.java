/*
 * Tests CRequest.URLRequest, which turns the text of a link into a map from parameter names to
 * values.
 */
package com.fenvatix.patiread.base.set;

import org.junit.Test;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CRequestTest {

    @Test
    public void readsTheParametersOfAnAppTargetLink() {
        // what ParserActivityAction hands over for appTarget://skipWeixinMiniProgram/id=gh_1&path=pages/a?x=1
        Map<String, String> map = CRequest.URLRequest("id=gh_1&path=pages/a?x=1");

        assertEquals("gh_1", map.get("id"));
        // The value keeps its own '?' and '=', so those characters inside a value do not start a
        // new pair.
        assertEquals("pages/a?x=1", map.get("path"));
    }

    @Test
    public void aLinkWithoutParametersGivesNone() {
        // Text with no name=value pair gives an empty map, not null.
        assertTrue(CRequest.URLRequest("myLevel").isEmpty());
    }

    @Test
    public void onlyThePartAfterTheQuestionMarkCounts() {
        Map<String, String> map = CRequest.URLRequest("textBook?versionId=7");

        assertEquals("7", map.get("versionId"));
        // The size check shows that the text before '?' adds no entry of its own.
        assertEquals(1, map.size());
    }
}
