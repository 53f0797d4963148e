/*
 * A single eagerly built instance holds the stack. Every change to it goes through synchronized
 * methods, so all threads see one list. logout and exit both leave the stack empty, and exit can
 * also end the process.
 */
package com.cydarex.qkliveInteract;

import android.app.Activity;
import android.content.Context;
import android.os.Process;

import java.util.Stack;

/**
 * Stack of the activities opened while the account is in use. Each base activity adds itself in
 * onCreate; close() and the logout paths finish them through here.
 */
public class AccountManager {

    private static final AccountManager instance = new AccountManager();

    private final Stack<Activity> activities = new Stack<Activity>();

    private AccountManager() {
    }

    public static AccountManager getInstance() {
        return instance;
    }

    public synchronized void addActivity(Activity activity) {
        activities.add(activity);
    }

    /**
     * Finishes the activity only when it is on the stack, and takes it off.
     */
    public synchronized void finishActivity(Activity activity) {
        // Stack.remove matches with equals, and the finish is skipped for activities that were
        // never added, so a double call finishes the activity once.
        if (activity != null && activities.remove(activity)) {
            activity.finish();
        }
    }

    public synchronized void finishAllActivity() {
        for (Activity activity : activities) {
            // Skips activities that are already finishing; all entries are dropped afterwards
            // either way.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }

    /**
     * Closes every screen opened under the account that is logging out.
     */
    public void logout() {
        finishAllActivity();
    }

    /**
     * Finishes every activity; killProcess also ends the process (after a crash).
     */
    public void exit(Context context, boolean killProcess) {
        finishAllActivity();
        if (killProcess) {
            // Runs only after every activity has been asked to finish; killing its own process
            // does not return to the caller.
            Process.killProcess(Process.myPid());
        }
    }
}
