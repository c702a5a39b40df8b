/*
 * Plain holder pairing a string with a correctness flag, with no logic.
 */
package com.fenvatix.patiread.data;

public class ReciteResultData {
    public String str;
    public boolean iscorrect;
}
