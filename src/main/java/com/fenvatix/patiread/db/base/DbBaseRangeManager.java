/*
 * Declares one method, getOurAllAbsRange, which returns an ArrayList of strings.
 */
package com.fenvatix.patiread.db.base;

import java.util.ArrayList;

/**
 * 所有的RangeProvider
 *
 */
public interface DbBaseRangeManager
{
    public ArrayList<String> getOurAllAbsRange();

}
