/*
 * Robolectric tests drive the ad controller through the game activity, its bridge and static hooks
 * on stub classes, checking the consent-started fetch and login, throttled refreshes and popup
 * chains, floating and banner views, the back-press exit flow and a star view's paint. boot resets
 * the statics and singletons the controller touches, starts the stub game server, builds a fresh
 * activity and advances the main-looper clock, so each test starts from the same state. Time is
 * simulated with idle and idleFor on the main looper, while waitFor polls for work that finishes
 * outside it. Counters on the stubs, such as loads, loginCount and endpoint calls, serve as the
 * observed results.
 */
package com.android.ad.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.ViewGroup;

import com.android.ad.sdk.AdSdk;
import com.google.game.VivoActivity;
import com.qq.e.comm.managers.AdConfigManager;
import com.qq.e.comm.managers.AdController;
import com.qq.e.comm.managers.DraggableAdView;
import com.qq.e.comm.managers.NativeCardAdView;
import com.qq.e.comm.managers.RateConfig;
import com.qq.e.comm.managers.StarRatingView;
import com.qq.e.comm.managers.StringDecoder;
import com.qq.e.comm.managers.AdTypeLists;
import com.qq.e.comm.managers.AdViewComponent;
import com.qq.e.comm.managers.RealNameCallback;
import com.qq.e.comm.managers.LifecycleTracker;
import com.qq.e.comm.managers.TimedAdState;
import com.qq.e.comm.managers.CrashGuard;
import com.vivo.ad.nativead.VivoNativeAd;
import com.vivo.mobilead.manager.FPSetting;
import com.vivo.mobilead.unified.exitFloat.UnifiedVivoExitFloadAdHelper;
import com.vivo.unionsdk.open.VivoUnionSDK;
import com.zenletia.common.sdk.ActivityBridge;
import com.zenletia.common.sdk.ZenletiaSdk;
import com.zenletia.stub.AdEndpoints;
import com.zenletia.stub.GameServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h1478dp")
public class VivoAdControllerTest {

    /** The one ad type the chains handle (a hidden string, kept as written). */
    private static final String AD = StringDecoder.decode("Vw==");

    private VivoActivity activity;
    private VivoAdController ads;

    @Before
    public void boot() throws Exception {
        // a fresh process for each test: the SDK boots with the app and init2 runs again
        ReflectionHelpers.setStaticField(ZenletiaSdk.class, "instance", null);
        ReflectionHelpers.setStaticField(VivoAdController.class, "instance", null);
        AdController.initialized = false;
        AdController.enabled = false;
        RateConfig.lastDesignWidth = 0;
        AdConfigManager.getInstance().finalInterstitial = false;
        AdTypeLists lists = AdTypeLists.InstanceHolder.INSTANCE;
        // The type lists are cleared in place because they live on a shared holder instance that
        // outlives each test.
        for (List<String> list : Arrays.asList(lists.banner, lists.banner2, lists.banner3, lists.popup, lists.floating, lists.interstitial)) {
            list.clear();
        }
        // Drops endpoint calls and config from the previous test, so an index such as calls.get(0)
        // refers to this test's fetch.
        AdEndpoints.reset();
        // By default the native ad stub fills each request, and loads counts requests from zero.
        VivoNativeAd.fill = true;
        VivoNativeAd.loads = 0;
        VivoUnionSDK.loginCount = 0;
        VivoUnionSDK.accountCallback = null;
        GameServer.start();
        RuntimeEnvironment.getApplication();
        // Building and setting up the activity runs the SDK boot and the controller's init against
        // it.
        activity = Robolectric.buildActivity(VivoActivity.class).setup().get();
        ads = VivoAdController.getInstance();
        // the game has been up a while: past the throttles that count from 0
        idle(11000);
    }

    /**
     * Advances the simulated main-looper clock and runs each task that falls due, so delays and
     * throttles can be crossed without real waiting.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Tries up to 300 rounds of 10 ms, running main-looper tasks each round so that work
        // finishing on another thread and posting back can complete; the assert fails the test if
        // the condition never holds.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
        // One last idle runs the tasks posted by the step that made the condition true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What initAds' consent listener starts: the ad-config fetch, which starts the vivo login. */
    private void fetchAfterConsent() throws InterruptedException {
        // Calls the flow directly rather than through the consent listener, then waits until the
        // stub reports a login.
        VivoAdController.invokeStartLoginFlow(ads, true);
        waitFor(() -> VivoUnionSDK.loginCount > 0);
    }

    private ActivityBridge bridge() {
        // Reads the activity's private bridge field so tests can call it the way the game does.
        return ReflectionHelpers.getField(activity, "bridge");
    }

    @Test
    public void bootInstallsCrashGuardAndTrackerAndBindingRunsInitAdsUpToTheHiddenServiceName() {
        // The guard must be installed for the main thread and must swallow and count an uncaught
        // exception from another thread rather than let it end the process.
        CrashGuard guard = CrashGuard.instance;
        assertTrue(guard.installed);
        assertSame(Looper.getMainLooper().getThread(), guard.mainThread);
        int swallowed = guard.swallowed;
        guard.uncaughtException(new Thread(), new IllegalStateException("worker"));
        assertEquals(swallowed + 1, guard.swallowed);
        assertTrue(LifecycleTracker.InstanceHolder.INSTANCE.foreground);
        assertSame(activity, AdController.getCurrentActivity());
        // The ad view component is the last one registered with AdSdk.
        assertTrue(AdSdk.components.get(AdSdk.components.size() - 1) instanceof AdViewComponent);

        // initAds keeps the game activity, then stops where the containers look up the window
        // service by a hidden name: no containers, no consent step, no fetch
        assertSame(activity, VivoAdController.getCurrentActivity(ads));
        // An empty content root and no endpoint calls show that init stopped before adding
        // containers or fetching.
        assertEquals(0, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
        assertTrue(AdEndpoints.calls.isEmpty());
        // A second game activity does not replace the one the controller already keeps.
        Robolectric.buildActivity(VivoActivity.class).setup();
        assertSame(activity, VivoAdController.getCurrentActivity(ads));
    }

    @Test
    public void consentFetchesAdConfigLoginAnswersAccountCallbackAndReloginsAfterLogoutOrCancel() throws Exception {
        // Set before the fetch so the request's extra field and the real-name age can be checked
        // afterwards.
        FPSetting.getInstance().oaid = "oaid-1";
        VivoUnionSDK.age = 16;
        fetchAfterConsent();
        GameServer.Call call = AdEndpoints.calls.get(0);
        // The first endpoint call carries the key, this package's name and an extra field holding
        // the oaid value.
        assertEquals(StringDecoder.decode("EA0RG3VDSFlc"), call.param("key"));
        assertEquals(activity.getPackageName(), call.param("package"));
        assertTrue(call.param("extra").contains("oaid-1"));
        assertSame(VivoAdController.AccountCallback.InstanceHolder.INSTANCE, VivoUnionSDK.accountCallback);
        assertEquals(16, RealNameCallback.age);
        // the first login result asks for one popup
        assertEquals(1, VivoNativeAd.loads);

        // banner size: design width 65 scaled by the long side, 1478 dp / 739
        assertEquals(130, RateConfig.rate);
        // With ads not enabled, getRate gives the design width 65; once enabled it gives rate kept
        // between 60 and 150, so 20 becomes 60 and 400 becomes 150.
        assertEquals(65, RateConfig.getRate());
        AdController.enabled = true;
        assertEquals(130, RateConfig.getRate());
        RateConfig.rate = 20;
        assertEquals(60, RateConfig.getRate());
        RateConfig.rate = 400;
        assertEquals(150, RateConfig.getRate());

        VivoUnionSDK.accountName = null;
        // A logout schedules a new login 1500 ms later: at 1499 ms the count is still 1, and one
        // more millisecond makes it 2.
        VivoUnionSDK.accountCallback.onVivoAccountLogout(0);
        idle(1499);
        assertEquals(1, VivoUnionSDK.loginCount);
        idle(1);
        assertEquals(2, VivoUnionSDK.loginCount);
        // that login is cancelled by the stand-in: again after 1.5 s
        idle(1500);
        assertEquals(3, VivoUnionSDK.loginCount);
        // Puts back the stub's account name, which boot does not reset.
        VivoUnionSDK.accountName = "player";
    }

    @Test
    public void backPressTwiceWithin2sOpensVivoExitDialogAndConfirmFinishes() {
        // With the exit float ad ready, two presses show neither a toast nor the exit dialog.
        VivoUnionSDK.exitDialog = null;
        UnifiedVivoExitFloadAdHelper.ready = true;
        activity.onBackPressed();
        activity.onBackPressed();
        UnifiedVivoExitFloadAdHelper.ready = false;
        assertNull(ShadowToast.getLatestToast());
        assertNull(VivoUnionSDK.exitDialog);

        // Without it, the first press only shows a hint toast, and a second press 1900 ms later,
        // inside 2 s, opens the exit dialog.
        activity.onBackPressed();
        assertEquals(StringDecoder.decode("g+LqkqajwoiogMjGnaqqw7eSgczskZCl"), ShadowToast.getTextOfLatestToast());
        assertNull(VivoUnionSDK.exitDialog);
        idle(1900);
        activity.onBackPressed();
        AlertDialog dialog = VivoUnionSDK.exitDialog;
        assertTrue(dialog.isShowing());
        // Confirming finishes the activity once the click's posted work has run.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void checkVivoStateAnswersFromInterstitialCodesAndGuardPassesEachCodeOnce() {
        List<Boolean> answers = new ArrayList<>();
        // checkVivoState answers through the callback; idle runs the posted ad work before the
        // answers are checked.
        bridge().checkVivoState("level", answers::add);
        shadowOf(Looper.getMainLooper()).idle();
        // the card's colour is a hidden string, so the interstitial fails: 3, and the toast
        assertEquals(Arrays.asList(false), answers);
        assertEquals(StringDecoder.decode("gP7lkr2Kw4mXg/XtClQ="), ShadowToast.getTextOfLatestToast());
        assertEquals(1, VivoNativeAd.loads);

        // remote mode: 1 and 6 at once; the list skips other types and moves on after each 3
        AdController.enabled = true;
        // Starting from 1 load, the unknown type x is passed over and the two AD entries bring
        // loads to 3, while this single call answers false and then true.
        AdTypeLists.InstanceHolder.INSTANCE.parseConfig("interstitial:x," + AD + "," + AD);
        answers.clear();
        bridge().checkVivoState("level", answers::add);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(false, true), answers);
        assertEquals(3, VivoNativeAd.loads);

        List<Integer> codes = new ArrayList<>();
        // The guard forwards a code only the first time it sees it: 1, 1, 3, 6, 3, 7 reaches the
        // inner callback as 1, 3, 6, 7.
        AdEvent guard = new GuardedAdCallback(ads, new AdEvent() {
            @Override
            public void result(int code) {
                codes.add(code);
            }
        }, activity);
        for (int code : new int[]{1, 1, 3, 6, 3, 7}) {
            guard.result(code);
        }
        assertEquals(Arrays.asList(1, 3, 6, 7), codes);
    }

    @Test
    public void hideBannerShowsFloatingAdAtMostOnceIn2sAndItsCloseControlClosesIt() {
        // The first hideBanner shows a draggable floating ad attached straight to the content
        // root.
        bridge().hideBanner("level");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AdController.currentView instanceof DraggableAdView);
        assertSame(activity.findViewById(android.R.id.content), AdController.currentView.getParent());

        // A second call right away adds no load; a third call after another 1999 ms loads a second
        // ad.
        bridge().hideBanner("level");
        idle(1999);
        assertEquals(1, VivoNativeAd.loads);
        bridge().hideBanner("level");
        assertEquals(2, VivoNativeAd.loads);

        List<Integer> codes = new ArrayList<>();
        AdEvent record = new AdEvent() {
            @Override
            public void result(int code) {
                codes.add(code);
            }
        };
        // Shown directly with a recording callback; tapping its last child, the close control,
        // detaches the view and reports 1 and then 2.
        AdController.showFloatingAd(activity, record, "level");
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup view = (ViewGroup) AdController.currentView;
        view.getChildAt(view.getChildCount() - 1).performClick();
        assertNull(view.getParent());
        assertEquals(Arrays.asList(1, 2), codes);

        // the banner card's cross (ads not enabled) closes it too
        AdController.showBanner(activity, (ViewGroup) activity.findViewById(android.R.id.content), record, "level");
        shadowOf(Looper.getMainLooper()).idle();
        NativeCardAdView card = (NativeCardAdView) AdController.currentView;
        // The card's last bottom-bar child is its close cross; tapping it detaches the card and
        // reports 1 and 2 again.
        card.bottomBar.getChildAt(card.bottomBar.getChildCount() - 1).performClick();
        assertNull(card.getParent());
        assertEquals(Arrays.asList(1, 2, 1, 2), codes);
    }

    @Test
    public void unchosenStarIsOutlinedBeforeAndAfterAChosenDraw() {
        // Drawn on a 20x20 bitmap, with the paint style read after each draw, so a chosen draw
        // must not leave FILL behind for the next unchosen one.
        StarRatingView star = new StarRatingView(activity);
        Canvas canvas = new Canvas(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888));
        star.draw(canvas);
        assertEquals(Paint.Style.STROKE, star.paint.getStyle());
        star.chosen = true;
        star.draw(canvas);
        assertEquals(Paint.Style.FILL, star.paint.getStyle());
        star.chosen = false;
        star.draw(canvas);
        assertEquals(Paint.Style.STROKE, star.paint.getStyle());
    }

    @Test
    public void periodicLoopShowsTimedAdAndBannerAndFetchesAgainEvery4thTickUntilLoggedIn() throws Exception {
        // Posts one run of the periodic task by hand instead of waiting for the loop to schedule
        // it.
        VivoAdController.getMainHandler(ads).post(VivoAdController.getPeriodicTask(ads));
        shadowOf(Looper.getMainLooper()).idle();
        // The timed ad's id must be one of two values, and the two loads are the timed ad plus the
        // banner.
        assertTrue(TimedAdState.lastId == 83 || TimedAdState.lastId == 85);
        assertEquals(2, VivoNativeAd.loads);
        // the timed ad failed (hidden colour): one failure counted
        assertEquals(1, VivoAdController.getPollCount(ads));
        // This first tick does not fetch.
        assertTrue(AdEndpoints.calls.isEmpty());

        // 21 s of simulated time reach a tick that fetches; that fetch starts the login, and
        // exactly one endpoint call is recorded.
        idle(21000);
        waitFor(() -> VivoUnionSDK.loginCount > 0);
        assertEquals(1, AdEndpoints.calls.size());
    }

    @Test
    public void refreshRunsAtMostOnceIn2sAndGoesSparseAfterFourFailures() {
        // Two triggers per round test the 2 s throttle; 2001 ms later the next round is past it,
        // so each round refreshes exactly once.
        for (int i = 0; i < 4; i++) {
            VivoAdController.triggerRefresh(ads);
            VivoAdController.triggerRefresh(ads);
            idle(2001);
        }
        // four timed ads and, on odd counts, two banners
        assertEquals(6, VivoNativeAd.loads);
        assertEquals(4, VivoAdController.getPollCount(ads));

        // Clearing lastId shows whether a later refresh puts up a timed ad.
        TimedAdState.lastId = 0;
        // After four failures the fifth and sixth refreshes show no timed ad; the fifth, an odd
        // count, still loads a banner, bringing loads to 7, and the seventh shows the timed ad
        // again.
        VivoAdController.triggerRefresh(ads);
        idle(2001);
        VivoAdController.triggerRefresh(ads);
        idle(2001);
        assertEquals(0, TimedAdState.lastId);
        assertEquals(7, VivoNativeAd.loads);
        VivoAdController.triggerRefresh(ads);
        assertTrue(TimedAdState.lastId != 0);
    }

    @Test
    public void remoteModePopupChainMovesOnAfter3EndsWithInterstitialAndWaits10sAfterAClick() throws Exception {
        // The stub server returns remote mode, a final interstitial and popup and floating lists;
        // with fill off every ad fails, so the whole chain runs.
        AdEndpoints.config.put("mode", true);
        AdEndpoints.config.put("final_interstitial", true);
        AdEndpoints.config.put("lists", "popup:x," + AD + "," + AD + ";floating:" + AD);
        VivoNativeAd.fill = false;
        fetchAfterConsent();
        assertTrue(AdController.isEnabled());
        // two popups fail, then the final floating interstitial
        assertEquals(3, VivoNativeAd.loads);

        // Result 4 on a list callback counts as a click, which holds popups back for 10 s.
        new ListAdCallback(ads, new ArrayList<>()).result(4);
        idle(10000);
        // At exactly 10000 ms the request is still held, so loads stay at 3.
        VivoAdController.requestPopupAd(ads, activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, VivoNativeAd.loads);
        idle(1);
        // One millisecond later requests go through, and two back to back add a single chain of
        // three loads, reaching 6.
        VivoAdController.requestPopupAd(ads, activity);
        VivoAdController.requestPopupAd(ads, activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(6, VivoNativeAd.loads);
    }
}
