/*
 * Shows a splash layout named in its arguments and, after a countdown, tells its parent fragment
 * or activity that it is done. The countdown runs only while the fragment is resumed. onResume
 * posts a DelayedTask for the remaining time, and onPause cancels it and subtracts the time
 * already spent, so pauses lengthen the total. On timeout it marks itself expired and, unless a
 * subclass holds the splash, dispatches onSplashFinished once.
 */
package com.zenletia.lib.splashsdk;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class SplashFragment extends Fragment {

    /**
     * Bound to the thread that ran onCreate, which runs the posted DelayedTask.
     */
    private Handler handler;

    /**
     * Task posted during the current resume; it is stopped through its cancelled flag, not removed
     * from the handler.
     */
    private DelayedTask pendingTask;

    private long splashTime;
    /**
     * Countdown still to run, in milliseconds; it shrinks at each pause.
     */
    private long remainingMillis;
    /**
     * True once the countdown ran out; onResume then schedules nothing.
     */
    private boolean expired;
    /**
     * Guards dispatchFinish so the callback fires at most once after each onCreate.
     */
    private boolean dispatched;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        dispatched = false;

        handler = new Handler();

        long millis;
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Default of 2500 ms when the argument is absent; negative values also fall back to
            // 2500, while 0 makes onResume time out at once.
            millis = arguments.getLong("splashTime", 2500);
            if (millis < 0) {
                millis = 2500;
            }
        } else {
            millis = 2500;
        }

        resetTimer(millis);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        if (arguments != null) {
            // The layout is looked up by resource name in the app's package at runtime; an unknown
            // name yields 0 and the method falls back to super.onCreateView.
            String layoutName = arguments.getString("splashLayoutResId");
            if (!TextUtils.isEmpty(layoutName)) {
                int layoutResId = getResources().getIdentifier(layoutName, "layout", getContext().getPackageName());
                if (layoutResId != 0) {
                    return inflater.inflate(layoutResId, container, false);
                }
            }
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public Handler getHandler() {
        return handler;
    }

    public void resetTimer(long splashTime) {
        // While resumed the call is ignored, so a running countdown is never changed midway; it
        // also clears expired, letting the next resume count down again.
        if (isResumed()) {
            return;
        }
        this.splashTime = splashTime;
        remainingMillis = splashTime;
        expired = false;
        if (pendingTask != null) {
            pendingTask.cancelled = true;
            pendingTask = null;
        }
    }

    public long getRemainingMillis() {
        return remainingMillis;
    }

    protected void setRemainingMillis(long remainingMillis) {
        this.remainingMillis = remainingMillis;
    }

    public boolean isExpired() {
        return expired;
    }

    protected void setExpired(boolean expired) {
        this.expired = expired;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (isExpired()) {
            return;
        }

        // E.g. with 2500 ms and a pause after 1000 ms, onPause leaves 1500 and the next onResume
        // posts 1500; at 0 it times out right away without posting.
        if (getRemainingMillis() > 0) {
            pendingTask = new DelayedTask() {
                @Override
                protected void onFire() {
                    onTimeout();
                }
            };
            getHandler().postDelayed(pendingTask, getRemainingMillis());
        } else {
            onTimeout();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (pendingTask != null) {
            pendingTask.cancelled = true;
            // Time since this resume's task was created; clamped at 0, so a countdown that should
            // already have ended times out immediately on the next resume.
            long elapsed = System.currentTimeMillis() - pendingTask.startTime;
            setRemainingMillis(Math.max(getRemainingMillis() - elapsed, 0));
        }
    }

    public SplashCallback getCallback() {
        // A parent fragment takes precedence over the activity; whichever is used must implement
        // SplashCallback, or the cast throws ClassCastException.
        Fragment parent = getParentFragment();
        if (parent != null) {
            return (SplashCallback) parent;
        }
        return (SplashCallback) getActivity();
    }

    protected void onTimeout() {
        // Marked expired before the hold check, so a held splash is not rescheduled on later
        // resumes.
        setExpired(true);

        // A subclass can return true to keep the splash up after the countdown and call
        // dispatchFinish itself later.
        if (shouldHoldSplash()) {
            return;
        }

        dispatchFinish();
    }

    protected void dispatchFinish() {
        if (!isDispatched()) {
            setDispatched(true);

            // Stops a still-pending countdown, e.g. when a subclass dispatches early.
            if (pendingTask != null) {
                pendingTask.cancelled = true;
                pendingTask = null;
            }

            // The activity acts on this only if this fragment is its current one.
            getCallback().onSplashFinished(this);
        }
    }

    protected void setDispatched(boolean dispatched) {
        this.dispatched = dispatched;
    }

    public boolean isDispatched() {
        return dispatched;
    }

    protected boolean shouldHoldSplash() {
        return false;
    }

    /**
     * Runnable that calls onFire at most once, and not at all once cancelled is set; startTime
     * records creation, just before posting, for onPause's elapsed-time math.
     */
    private static abstract class DelayedTask implements Runnable {

        final long startTime;
        boolean cancelled;
        boolean executed;

        DelayedTask() {
            this.startTime = System.currentTimeMillis();
            this.cancelled = false;
            this.executed = false;
        }

        @Override
        public final void run() {
            if (!cancelled && !executed) {
                executed = true;
                onFire();
            }
        }

        protected abstract void onFire();
    }
}
