/*
 * Keeps one process-wide stack of open activities behind a lazily created singleton, so exitApp
 * can close them all from anywhere.
 */
package com.ixnonix.app.base;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Stack;

/**
 * 界面栈管理: BaseActivity adds each screen on create and removes it on destroy.
 */
public class AppManager {
    private static AppManager instance;
    private Stack<Activity> activityStack = new Stack<Activity>();

    public static synchronized AppManager getInstance() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    public void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    /**
     * 退出程序: finishes every screen still open
     */
    public void exitApp() {
        // Iterating a copy keeps the loop valid even if removeActivity changes the stack while it
        // is walked.
        for (Activity activity : new ArrayList<Activity>(activityStack)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        // Clearing drops the references at once, even to activities whose onDestroy has not run
        // yet; a later removeActivity for them finds nothing and does nothing.
        activityStack.clear();
    }
}
