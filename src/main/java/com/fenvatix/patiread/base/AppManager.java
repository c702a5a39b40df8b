/*
 * Process-wide singleton that keeps a list of live activities, with the end of the list as the top
 * of the stack. Activities are pushed with addActivity and removed by finishActivity.
 * finishActivity removes the activity from the list first and calls finish() only if it is not
 * already finishing or destroyed. The fromTop lookups return null instead of throwing when the
 * stack is too short.
 */
package com.fenvatix.patiread.base;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用的Activity栈：基类页面在 onCreate 时入栈，onDestroy 时出栈；最后入栈的是当前页面。
 */
public class AppManager {

    private static AppManager instance;
    /**
     * The last element is the current page. The list is not synchronized, so it is meant to be
     * touched only from the main thread.
     */
    private final List<Activity> activityStack = new ArrayList<>();

    private AppManager() {
    }

    public static synchronized AppManager getAppManager() {
        if (instance == null)
            instance = new AppManager();
        return instance;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    /** 当前（最后入栈的）Activity，栈空时为 null */
    public Activity currentActivity() {
        return fromTop(0);
    }

    /** 当前页面的上一个页面 */
    public Activity secondLastActivity() {
        return fromTop(1);
    }

    /** 再往前一个页面 */
    public Activity thirdLastActivity() {
        return fromTop(2);
    }

    private Activity fromTop(int offset) {
        // Counts down from the top. With 3 entries, offset 2 gives index 0 (the oldest), and
        // offset 3 gives -1, which returns null.
        int index = activityStack.size() - 1 - offset;
        return index < 0 ? null : activityStack.get(index);
    }

    /** 结束当前页面 */
    public void finishActivity() {
        Activity activity = currentActivity();
        if (activity != null)
            finishActivity(activity);
    }

    /** 出栈；还在运行的（没在结束、没被销毁，如基类 onDestroy 时）就结束它 */
    public void finishActivity(Activity activity) {
        if (activity == null)
            return;
        // Always removed from the list. When called from an activity's own onDestroy, the
        // finishing check skips a second finish() call.
        activityStack.remove(activity);
        if (!activity.isFinishing() && !activity.isDestroyed())
            activity.finish();
    }

    /** 结束栈中所有该类的页面 */
    public void finishActivity(Class<?> cls) {
        // Iterates over a copy because finishActivity removes entries during the loop. The match
        // is on exact class, so subclasses are not finished.
        for (Activity activity : new ArrayList<>(activityStack)) {
            if (activity.getClass().equals(cls))
                finishActivity(activity);
        }
    }

    public void finishAllActivity() {
        for (Activity activity : new ArrayList<>(activityStack)) {
            finishActivity(activity);
        }
        // Clears anything left in the list after every activity has been handed to finishActivity.
        activityStack.clear();
    }
}
