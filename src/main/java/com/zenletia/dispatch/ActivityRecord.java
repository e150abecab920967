/*
 * One tracked activity and its latest lifecycle state, which ActivityStack sets from within the
 * package.
 */
package com.zenletia.dispatch;

import android.app.Activity;

public class ActivityRecord {

    private final Activity activity;
    LifecycleState state = LifecycleState.CREATED;

    ActivityRecord(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }
}
