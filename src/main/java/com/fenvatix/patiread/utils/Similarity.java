/*
 * Scores a recitation character by character with a longest-common-subsequence table. The table is
 * filled forwards, then walked back from its last cell to decide which lesson characters were
 * heard.
 */
package com.fenvatix.patiread.utils;

import com.fenvatix.patiread.data.ReciteResultData;

import java.util.ArrayList;
import java.util.List;

/**
 * Compares a recited line with the lesson text, character by character.
 */
public class Similarity {

    /**
     * Marks each character of lrc correct when it belongs to the longest common subsequence of
     * lrc and the recognised text, i.e. it was said, in order. One entry per character of lrc,
     * listed from the LAST character to the first (LrcContent.similarity() reverses the list
     * before inserting the punctuation). E.g. "床前明月光" against "床前月光" marks only 明 wrong.
     */
    public static List<ReciteResultData> getReciteData(String lrc, String recognised) {
        // Null inputs act as empty strings. An empty lrc gives an empty list, and an empty
        // recognised text marks every lrc character wrong.
        if (lrc == null) {
            lrc = "";
        }
        if (recognised == null) {
            recognised = "";
        }
        int n = lrc.length();
        int m = recognised.length();
        // lcs[i][j]: LCS length of the first i chars of lrc and the first j of recognised
        int[][] lcs = new int[n + 1][m + 1];
        for (int i = 1; i <= n; i++) {
            for (int j = 1; j <= m; j++) {
                if (lrc.charAt(i - 1) == recognised.charAt(j - 1)) {
                    // Equal characters extend the diagonal subsequence by one.
                    lcs[i][j] = lcs[i - 1][j - 1] + 1;
                } else {
                    // Otherwise the better of two results is kept: dropping the current lrc
                    // character or dropping the current recognised character.
                    lcs[i][j] = Math.max(lcs[i - 1][j], lcs[i][j - 1]);
                }
            }
        }
        List<ReciteResultData> list = new ArrayList<ReciteResultData>();
        int i = n;
        int j = m;
        // The walk ends when lrc is used up, and any recognised characters left over are extra
        // speech and are ignored. E.g. "明月" against "明明月" marks both correct and drops the first
        // 明.
        while (i > 0) {
            if (j > 0 && lrc.charAt(i - 1) == recognised.charAt(j - 1)) {
                list.add(item(lrc.charAt(i - 1), true));
                i--;
                j--;
            } else if (j > 0 && lcs[i][j - 1] > lcs[i - 1][j]) {
                j--;
            } else {
                // An lrc character that no recognised character covers is recorded as not recited.
                list.add(item(lrc.charAt(i - 1), false));
                i--;
            }
        }
        return list;
    }

    /**
     * Wraps one character and its verdict in a ReciteResultData.
     */
    private static ReciteResultData item(char c, boolean correct) {
        ReciteResultData data = new ReciteResultData();
        data.str = String.valueOf(c);
        data.iscorrect = correct;
        return data;
    }
}
