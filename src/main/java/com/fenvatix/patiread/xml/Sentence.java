/*
 * One evaluated sentence: position range, text, timing, score and its scored words.
 */
package com.fenvatix.patiread.xml;

import java.util.ArrayList;

public class Sentence {
    public int beg_pos;
    public int end_pos;
    public int index;
    public String content;
    public int word_count;
    public int time_len;
    public float total_score;
    public ArrayList<Word> words;
}
