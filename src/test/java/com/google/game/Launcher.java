/*
 * Runs the application's launcher activity under Robolectric through a JUnit entry point and
 * prints text snapshots of what its screens show. main hands the nested Run class to JUnitCore,
 * and Run's single test starts GameServer and launches the activity named by the package's launch
 * intent. It then advances the main looper in 500 ms slices for 40 steps. After each slice it
 * follows an activity the current one started, then flattens the activity's view tree and any
 * showing dialogs into text. `lastScreen` is the state shared across steps, so only a changed
 * snapshot is printed.
 */
package com.google.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenletia.stub.GameServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * Starts the program under Robolectric: the stand-in server, the app, the launcher activity and the
 * activities it starts, printing what a person would see on screen.
 */
public class Launcher {

    public static void main(String[] args) {
        // Set before JUnitCore starts the run, so the property is already in place when the
        // Robolectric runner is created.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // Failures are printed as stack traces, and any failure turns into exit status 1.
        Result result = JUnitCore.runClasses(Run.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // System.exit ends the JVM even if threads started during the run are still alive.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * With lazy loading the Application is only created when first requested, here by
     * RuntimeEnvironment.getApplication in start.
     */
    @RunWith(RobolectricTestRunner.class)
    @LazyApplication(LazyApplication.LazyLoad.ON)
    public static class Run {

        /**
         * A snapshot always contains at least its "activity" line, so the first one never equals
         * this empty string and is always printed.
         */
        private String lastScreen = "";

        @Test
        public void start() throws Exception {
            GameServer.start();
            System.out.println("Stand-in server on " + GameServer.baseUrl());
            // The launch intent may name no component; launch resolves it in that case.
            Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            Activity activity = launch(intent);
            // Forty 500 ms slices cover 20 s of looper time, and step k is labelled (k + 1) * 500
            // ms: step 0 prints "500 ms", step 39 prints "20000 ms".
            for (int step = 0; step < 40; step++) {
                // idleFor moves the paused main looper's clock forward and runs the tasks due in
                // that window. The real sleep afterwards gives background threads time to post
                // results for the next slice.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                Thread.sleep(150);
                // getNextStartedActivity removes the intent it returns, so each started intent is
                // launched at most once, and only one is taken per step.
                Intent next = shadowOf(activity).getNextStartedActivity();
                if (next != null) {
                    activity = launch(next);
                }
                print(step * 500 + 500, activity);
            }
        }

        /**
         * Resolves an implicit intent through the package manager, then builds the named activity
         * through its lifecycle. A null ResolveInfo would throw NullPointerException here.
         */
        private Activity launch(Intent intent) throws Exception {
            if (intent.getComponent() == null) {
                ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
                intent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
            }
            System.out.println("== starts " + intent.getComponent().getClassName());
            // asSubclass throws ClassCastException if the named class is not an Activity.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() drives create, start, resume and visible, so the returned activity is
            // resumed and its views are attached.
            return Robolectric.buildActivity(type, intent).setup().get();
        }

        private void print(int millis, Activity activity) {
            StringBuilder screen = new StringBuilder();
            screen.append("activity ").append(activity.getClass().getSimpleName())
                    .append(activity.isFinishing() ? " (finishing)" : "").append('\n');
            texts(activity.getWindow().getDecorView(), screen, "  ");
            // getShownDialogs also keeps dialogs that were dismissed, which is why isShowing is
            // checked.
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing()) {
                    screen.append("dialog ").append(dialog.getClass().getSimpleName()).append('\n');
                    texts(dialog.getWindow().getDecorView(), screen, "  ");
                }
            }
            // Only the latest toast's text is shown, and it is repeated in each later snapshot.
            if (ShadowToast.shownToastCount() > 0) {
                screen.append("last toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
            }
            // Only changes are printed. For example, a screen that stays the same from 500 ms to
            // 3000 ms prints once, at 500 ms.
            if (!screen.toString().equals(lastScreen)) {
                lastScreen = screen.toString();
                System.out.println("-- at " + millis + " ms:\n" + lastScreen);
            }
        }

        /**
         * Depth-first walk that adds one line per visible view with text, with a content
         * description, or that is a leaf from a "com." package. An invisible or gone view is
         * skipped together with all of its children. The indent is passed on unchanged, so the
         * output is flat.
         */
        private static void texts(View view, StringBuilder out, String indent) {
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                out.append(indent).append(view.getClass().getSimpleName()).append(": ")
                        .append(((TextView) view).getText()).append('\n');
            } else if (view.getContentDescription() != null) {
                out.append(indent).append(view.getClass().getSimpleName()).append(" [")
                        .append(view.getContentDescription()).append("]\n");
            } else if (!(view instanceof ViewGroup) && view.getClass().getName().startsWith("com.")) {
                out.append(indent).append(view.getClass().getSimpleName()).append('\n');
            }
            // Children are visited whether or not their parent added a line of its own.
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    texts(group.getChildAt(i), out, indent);
                }
            }
        }
    }
}
