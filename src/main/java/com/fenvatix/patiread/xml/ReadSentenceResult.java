/*
 * Formats a sentence-level evaluation result as readable text, choosing Chinese or English detail
 * formatting by the language field inherited from Result.
 */
package com.fenvatix.patiread.xml;

import com.fenvatix.patiread.utils.ResultFormatUtil;

/**
 * 句子评测结果
 */
public class ReadSentenceResult extends Result {
    public ReadSentenceResult() {
        // Fixes the category so this result identifies as a sentence evaluation.
        category = "read_sentence";
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();

        if ("cn".equals(language)) {
            sb.append("[总体结果]\n");
            sb.append("评测内容：" + content + "\n");
            sb.append("朗读时长：" + time_len + "\n");
            sb.append("总分：" + total_score + "\n\n");
            sb.append("[朗读详情]");
            sb.append(ResultFormatUtil.formatDetails_CN(sentences));

        } else {
            // Only the non-Chinese branch reports rejected reading with except_info, while only
            // the Chinese branch reports reading duration.
            if (is_rejected) {
                sb.append("检测到乱读，");
                sb.append("except_info:" + except_info + "\n\n");
            }

            sb.append("[总体结果]\n");
            sb.append("评测内容：" + content + "\n");
            sb.append("总分：" + total_score + "\n\n");
            sb.append("[朗读详情]");
            sb.append(ResultFormatUtil.formatDetails_EN(sentences));
        }

        return sb.toString();
    }
}
