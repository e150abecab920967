/*
 * Drives SplashActivity under Robolectric by advancing the main looper's clock by hand. It checks
 * three things in order: the SplashFragment placed in the content view shows its loading text,
 * nothing is launched before the fragment's splash time runs out, and then an intent with a
 * package-derived action starts VivoActivity and the splash activity finishes.
 */
package com.zenletia.lib.splashsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.game.VivoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void splashShowsAppSplashForSplashTimeThenStartsTheGameActivity() {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        SplashFragment fragment = (SplashFragment) activity.getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
        assertNotNull(fragment);
        // app_splash: a blue screen with one line of text
        assertEquals("加载中…", ((TextView) ((ViewGroup) fragment.getView()).getChildAt(0)).getText().toString());
        // The duration comes from the fragment's own arguments, with 2500 ms only as the fallback,
        // so the test follows whatever splash time the fragment was given.
        long splashTime = fragment.getArguments().getLong("splashTime", 2500);

        // The clock is stepped to 100 ms short of the deadline, where nothing may have started
        // yet, and then 200 ms past it. With 2500 ms, the checks fall at 2400 ms and 2600 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(splashTime - 100));
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(activity.getPackageName() + ".splashsdk.main", next.getAction());
        // Resolving the intent through the package manager checks which activity the action really
        // reaches, not just the action string.
        assertEquals(VivoActivity.class.getName(), activity.getPackageManager()
                .resolveActivity(next, 0).activityInfo.name);
        // The activity is expected to be finishing within a further 500 ms after the launch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(activity.isFinishing());
    }
}
