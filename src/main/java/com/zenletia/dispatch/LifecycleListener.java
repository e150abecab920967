/*
 * ActivityStack calls this with the record after the record's new state has been set.
 */
package com.zenletia.dispatch;

public interface LifecycleListener {

    void onStateChanged(ActivityRecord record);
}
