/*
 * Builds a plain-text report from parsed evaluation sentences: one line per sentence, then an
 * indented line per word. The two variants differ only in the details printed for each word.
 */
package com.fenvatix.patiread.utils;

import com.fenvatix.patiread.xml.Sentence;
import com.fenvatix.patiread.xml.Word;

import java.util.List;

/**
 * Lists an evaluation result sentence by sentence and word by word, for the text report of
 * xml.ReadSentenceResult.
 */
public class ResultFormatUtil {

    public static String formatDetails_CN(List<Sentence> sentences) {
        StringBuilder sb = new StringBuilder();
        // A null list gives an empty report rather than an exception.
        if (sentences == null) {
            return sb.toString();
        }
        for (Sentence sentence : sentences) {
            // Each sentence line begins with a newline, so a non-empty report always starts with
            // "\n".
            sb.append("\n句子：").append(sentence.content).append("，得分：").append(sentence.total_score);
            // A sentence without a word list still gets its own line with its score; only the word
            // lines are skipped.
            if (sentence.words == null) {
                continue;
            }
            for (Word word : sentence.words) {
                // For each word: its content, its symbol in full-width parentheses, any read-error
                // note from dpMessage, and its time_len.
                sb.append("\n  ").append(word.content).append("（").append(word.symbol).append("）")
                        .append(dpMessage(word.dp_message)).append("，时长：").append(word.time_len);
            }
        }
        return sb.toString();
    }

    public static String formatDetails_EN(List<Sentence> sentences) {
        StringBuilder sb = new StringBuilder();
        if (sentences == null) {
            return sb.toString();
        }
        for (Sentence sentence : sentences) {
            sb.append("\n句子：").append(sentence.content).append("，得分：").append(sentence.total_score);
            if (sentence.words == null) {
                continue;
            }
            for (Word word : sentence.words) {
                // Unlike the Chinese variant, this prints neither symbol nor time_len, only the
                // word's own total_score after the read-error note.
                sb.append("\n  ").append(word.content).append(dpMessage(word.dp_message))
                        .append("，得分：").append(word.total_score);
            }
        }
        return sb.toString();
    }

    /** 增漏读等情况 (dp_message)：0 正常，16 漏读，32 增读，64 回读，128 替换 */
    private static String dpMessage(int dp) {
        // Only the four exact values get a note; 0 and any other value, such as a combination like
        // 48, produce nothing.
        switch (dp) {
            case 16:
                return "，漏读";
            case 32:
                return "，增读";
            case 64:
                return "，回读";
            case 128:
                return "，替换";
            default:
                return "";
        }
    }
}
