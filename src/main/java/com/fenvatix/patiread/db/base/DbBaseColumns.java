/*
 * Declares the _id and _count column names for tables behind this provider layer, re-declaring the
 * same-valued constants that BaseColumns already provides.
 */
package com.fenvatix.patiread.db.base;

import android.provider.BaseColumns;

public interface DbBaseColumns extends BaseColumns
{
    /**
     * 主键<code>"_id"</code>
     */
    public static final String     _ID                     = "_id";                 // interface
    // BaseColumns

    /**
     * 序号<code>"_count"</code> 用于获取Cursor
     * {@link android.provider.BaseColumns#_COUNT}
     */
    public static final String     _COUNT                  = "_count";              // interface
    // BaseColumns
}
