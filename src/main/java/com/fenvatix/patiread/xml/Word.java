/*
 * One evaluated word: position range, text, symbol, timing, score and its Syll entries, plus an
 * integer dp_message.
 */
package com.fenvatix.patiread.xml;

import java.util.ArrayList;

public class Word {
    public int beg_pos;
    public int end_pos;
    public int index;
    public String content;
    public String symbol;
    public int dp_message;
    public int global_index;
    public int time_len;
    public float total_score;
    public ArrayList<Syll> sylls;
}
