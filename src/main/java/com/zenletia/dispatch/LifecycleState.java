/*
 * One value per lifecycle callback that ActivityStack handles; saving instance state has no value.
 */
package com.zenletia.dispatch;

public enum LifecycleState {
    CREATED,
    STARTED,
    RESUMED,
    PAUSED,
    STOPPED,
    DESTROYED
}
