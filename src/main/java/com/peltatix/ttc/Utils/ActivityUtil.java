/*
 * Keeps a process-wide stack of open activities so they can be finished one at a time, by class,
 * or all at once. A lazily created single instance holds the stack; activities enter only through
 * addActivity and leave through the finish methods.
 */
package com.peltatix.ttc.Utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Stack;

public class ActivityUtil {
    private static ActivityUtil instance;
    /**
     * Registered activities in the order added; entries are removed only by the finish methods.
     */
    private Stack<Activity> activityStack = new Stack<Activity>();

    public static ActivityUtil getAppManager() {
        if (instance == null) {
            instance = new ActivityUtil();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    /**
     * Removes the entry first, then finishes only if the activity is not already finishing or
     * destroyed, so calling it twice does no harm.
     */
    public void finishActivity(Activity activity) {
        if (activity != null) {
            activityStack.remove(activity);
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                activity.finish();
            }
        }
    }

    public void finishActivity(Class<?> cls) {
        // Iterates a copy because finishActivity removes from activityStack inside the loop, which
        // would otherwise throw ConcurrentModificationException. Matching is by exact class, so
        // subclasses of cls are left open.
        for (Activity activity : new ArrayList<Activity>(activityStack)) {
            if (activity.getClass().equals(cls)) {
                finishActivity(activity);
            }
        }
    }

    public void finishAllActivity() {
        for (Activity activity : new ArrayList<Activity>(activityStack)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        // Cleared once after the loop rather than entry by entry.
        activityStack.clear();
    }
}
