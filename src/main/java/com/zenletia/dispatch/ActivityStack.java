/*
 * Mirrors the app's activities from the Application lifecycle callbacks. Every callback goes
 * through changeState, which finds or adds the activity's record, sets its state, removes it on
 * DESTROYED and then notifies the listeners registered for that state. Records stay in the order
 * they were first seen, so the last record is the live activity seen most recently. Both lists are
 * copy-on-write, so a dispatch loop can iterate while entries are removed. init must run before
 * callbacks arrive.
 */
package com.zenletia.dispatch;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's live activities, oldest first, and listeners for the next time one reaches a state.
 */
public class ActivityStack implements Application.ActivityLifecycleCallbacks {

    private static ActivityStack instance;

    private final List<ActivityRecord> records = new CopyOnWriteArrayList<>();
    private final List<Entry> listeners = new CopyOnWriteArrayList<>();
    private Application application;

    public static synchronized ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }

    /**
     * Registers only when the application differs from the one already held, so a repeated init
     * with the same app does not register twice and deliver each callback twice. A new app clears
     * the older records.
     */
    public void init(Context context) {
        Application app = (Application) context.getApplicationContext();
        if (app != application) {
            application = app;
            records.clear();
            app.registerActivityLifecycleCallbacks(this);
        }
    }

    /**
     * Returns null when no activity is live. Example: A is created, then B is created. This
     * returns B even if A is resumed again later.
     */
    public ActivityRecord getCurrent() {
        return records.isEmpty() ? null : records.get(records.size() - 1);
    }

    public int size() {
        return records.size();
    }

    public ActivityRecord get(int index) {
        return records.get(index);
    }

    /**
     * Calls the listener each time an activity reaches the state from now on; once, when once is set.
     */
    public void addListener(LifecycleState state, LifecycleListener listener, boolean once) {
        listeners.add(new Entry(state, listener, once));
    }

    private ActivityRecord find(Activity activity) {
        for (ActivityRecord record : records) {
            if (record.getActivity() == activity) {
                return record;
            }
        }
        return null;
    }

    /**
     * An activity that is not yet known gets a record on its first callback, whatever the state.
     * On DESTROYED the record leaves the list before the listeners run, but they still receive it
     * with state DESTROYED.
     */
    private void changeState(Activity activity, LifecycleState state) {
        ActivityRecord record = find(activity);
        if (record == null) {
            record = new ActivityRecord(activity);
            records.add(record);
        }
        record.state = state;
        if (state == LifecycleState.DESTROYED) {
            records.remove(record);
        }
        for (Entry entry : listeners) {
            // For a once entry, remove returns true only the first time, so its listener fires
            // once and the entry is gone. A repeating entry is never removed. The loop walks a
            // snapshot, so the removal does not disturb it.
            if (entry.state == state && (!entry.once || listeners.remove(entry))) {
                entry.listener.onStateChanged(record);
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        changeState(activity, LifecycleState.CREATED);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        changeState(activity, LifecycleState.STARTED);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        changeState(activity, LifecycleState.RESUMED);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        changeState(activity, LifecycleState.PAUSED);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        changeState(activity, LifecycleState.STOPPED);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        changeState(activity, LifecycleState.DESTROYED);
    }

    private static class Entry {
        final LifecycleState state;
        final LifecycleListener listener;
        final boolean once;

        Entry(LifecycleState state, LifecycleListener listener, boolean once) {
            this.state = state;
            this.listener = listener;
            this.once = once;
        }
    }
}
