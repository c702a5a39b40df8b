/*
 * Keeps the Context given at construction in a final field, so a checker always works against that
 * same context.
 */
package com.fenvatix.patiread.utils;

import android.content.Context;

/**
 * Holds the context that runtime-permission checks are made against.
 */
public class PermissionsChecker {

    private final Context mContext;

    public PermissionsChecker(Context context) {
        mContext = context;
    }
}
