/*
 * Shows a list of SplashFragments one after another, then starts the app's main activity. The
 * registered SplashListener fills the list during onCreate. Each fragment reports back through
 * onSplashFinished, which moves on to the next index. After the last fragment the main activity
 * starts only while this activity is in the foreground; if it is paused, the start waits for
 * onResume.
 */
package com.zenletia.lib.splashsdk;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends AppCompatActivity implements SplashCallback {

    private List<SplashFragment> fragments;
    private SplashFragment currentFragment;

    private int currentIndex;
    private boolean paused;
    private boolean pendingFinish;

    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Intents flagged as bringing an existing task to the front skip the splash sequence
        // entirely.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }

        handler = new Handler();

        hideSystemUi();

        fragments = new ArrayList<>();
        // Starting at -1 with no current fragment lets the onSplashFinished(null) call below pass
        // its check and show index 0.
        currentIndex = -1;
        currentFragment = null;

        paused = false;
        pendingFinish = false;
        
        // The listener has to add fragments to getFragments() here; with none, the list stays
        // empty and the main activity launches at once, since paused is still false.
        final SplashListener listener = SplashManager.getInstance().getListener();
        if (listener != null) {
            listener.onSplashCreate(this);
        }
        onSplashFinished(null);
    }

    @Override
    protected void onResume() {
        super.onResume();

        hideSystemUi();

        paused = false;

        if (pendingFinish) {
            pendingFinish = false;
            launchMain();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        paused = true;
    }

    @Override
    public void onSplashFinished(SplashFragment fragment) {
        // A report from any fragment other than the one on screen, such as a late or repeated
        // callback, is ignored so no index is skipped.
        if (fragment != currentFragment) {
            return;
        }
        showFragment(currentIndex + 1);
    }

    protected void showFragment(int index) {
        currentIndex = index;

        // Past the end of the list the sequence is over; currentIndex keeps the out-of-range
        // value.
        if (index >= this.getFragmentCount()) {
            finishWhenVisible();
            return;
        }
        currentFragment = getFragments().get(index);
        // commitAllowingStateLoss lets the replace go through even after state was saved, where
        // commit would throw IllegalStateException.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, currentFragment).commitAllowingStateLoss();
    }

    public int getFragmentCount() {
        return fragments.size();
    }

    /**
     * Returns the live list, not a copy, so the listener adds fragments to it directly.
     */
    public List<SplashFragment> getFragments() {
        return fragments;
    }

    protected void finishWhenVisible() {
        // While paused the launch waits; onResume clears pendingFinish and launches.
        if (paused) {
            pendingFinish = true;
        } else {
            pendingFinish = false;
            launchMain();
        }
    }

    protected void launchMain() {
        // Implicit intent whose action is the package name plus ".splashsdk.main"; the target
        // activity must declare that action with the default category, or startActivity throws
        // ActivityNotFoundException.
        Intent intent = new Intent(getPackageName() + ".splashsdk.main");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        startActivity(intent);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 500);
    }

    private void hideSystemUi() {
        View decorView = getWindow().getDecorView();
        // ORs in the hide-navigation flag, keeping flags already set; it is applied again in
        // onResume as well as in onCreate.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

}
