/*
 * One shared instance keeps a stack of open activities. Screens add and remove themselves, and
 * finishAllActivity finishes each one still open and then empties the stack.
 */
package com.taltanix.daijia.consumer.uyclient.adapter;

import android.app.Activity;

import java.util.Collections;
import java.util.Stack;

/** Keeps the opened activities so that log-out can finish them all. */
public class AppManager {

    private static final AppManager instance = new AppManager();

    private final Stack<Activity> activityStack = new Stack<Activity>();

    private AppManager() {
    }

    public static AppManager getAppManager() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    public void removeActivity(Activity activity) {
        // Removing through a singleton set drops every copy, so an activity added twice leaves no
        // entry.
        activityStack.removeAll(Collections.singleton(activity));
    }

    public void finishAllActivity() {
        for (Activity activity : activityStack) {
            // Null entries and activities already finishing are skipped.
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
        activityStack.clear();
    }
}
