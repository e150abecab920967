/*
 * Tests the SDK's base initializer against a local GameServer, where BaseEndpoints serves the
 * config and records API calls and events. Each test starts from an empty HTTP_API_CACHE table and
 * reset endpoints, and most replace the SdkInitializer singleton by reflection. tearDown restarts
 * the server so that late replies cannot reach the next test. Background work is awaited with the
 * polling waitFor, while timeout limits are checked exactly by moving the main looper's clock with
 * idleFor. The tests cover config from the server, the cache and the bundled asset, timeouts, the
 * replace-package, policy and crash dialogs, event reporting and version comparison.
 */
package com.zenletia.internal.sdk.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.zenletia.common.sdk.ZenletiaSdk;
import com.zenletia.sdk.base.Analytics;
import com.zenletia.sdk.base.ChannelManager.NetworkStatus;
import com.zenletia.sdk.base.ChannelManager.PushVendor;
import com.zenletia.sdk.base.ResultListener;
import com.zenletia.sdk.base.SdkBase;
import com.zenletia.sdk.base.dialog.PolicyDialog;
import com.zenletia.sdk.base.dialog.ReplacePackageDialog;
import com.zenletia.sdk.base.dialog.TipDialog;
import com.zenletia.sdk.base.http.R;
import com.zenletia.sdk.base.logging.CodecUtils;
import com.zenletia.stub.BaseEndpoints;
import com.zenletia.stub.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SdkBaseTest {

    /**
     * Exact message passed to onError when the request times out and no cached or bundled config
     * exists.
     */
    private static final String TIMEOUT_MESSAGE = "api request timeout and not local config.";

    private Application app;

    /**
     * local stays null until onResult runs, so comparing it with Boolean.TRUE or FALSE tells
     * "never called" apart from "called". done() is true once either callback has run.
     */
    static class Result implements ResultListener {
        Boolean local;
        String error;

        @Override
        public void onResult(boolean local) {
            this.local = local;
        }

        @Override
        public void onError(Throwable cause, String message) {
            error = message;
        }

        boolean done() {
            return local != null || error != null;
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        GameServer.start();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // let the application's own boot end, then start every test without a cached config
        waitFor(() -> ((SdkInitializer) SdkBase.getInstance()).initState != 1);
        // The delete runs on the cache's own executor, so it is queued with the cache's other
        // database work.
        CacheDatabase.getInstance().getExecutor().write(db -> db.delete("HTTP_API_CACHE", null, null));
        BaseEndpoints.reset();
    }

    @After
    public void tearDown() throws Exception {
        // cuts delayed answers still on their way, so that they write no cache row in a later test
        GameServer.stop();
        BaseEndpoints.reset();
        GameServer.start();
    }

    /**
     * Polls up to 500 times. Each round runs the main-looper tasks that are due and then sleeps 10
     * ms, so it waits about 5 s at most. The final assert makes a condition that is still false
     * fail the test instead of passing silently.
     */
    private static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }

    /** A new SdkInitializer, as after a restart of the app. */
    private static SdkInitializer fresh(long timeout) {
        // Clearing the static field makes getInstance build a new initializer. The timeout is in
        // milliseconds, as the 499/500 ms boundary test shows.
        ReflectionHelpers.setStaticField(SdkBase.class, "instance", null);
        SdkInitializer sdk = (SdkInitializer) SdkBase.getInstance();
        ReflectionHelpers.setField(sdk, "timeout", timeout);
        return sdk;
    }

    /**
     * Boots with an 8000 ms timeout and returns once either callback has fired.
     */
    private Result boot() {
        Result result = new Result();
        fresh(8000L).initialize(app, result);
        waitFor(result::done);
        return result;
    }

    private static String marker() {
        // Null when the loaded config has no "marker" key, as it is with the bundled asset.
        return SdkCore.getInstance().getConfig().getChild("marker").getString();
    }

    private static String cachedConfigs() {
        StringBuilder text = new StringBuilder();
        // Rows hold the config as Base64 text. The decoded rows are joined together so that tests
        // can search them with contains.
        try (Cursor c = CacheDatabase.getInstance().getDatabase().rawQuery("SELECT data FROM HTTP_API_CACHE", null)) {
            while (c.moveToNext()) {
                text.append(new String(Base64.decode(c.getString(0), Base64.DEFAULT)));
            }
        }
        return text.toString();
    }

    private static Activity resumedActivity() {
        // A resumed plain Activity, for SDK code that needs a current activity to show a dialog
        // on.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void bootFetchesConfigAndStoresItInBaseDatabase() {
        BaseEndpoints.config.put("marker", "server");
        // Both singletons are cleared, so loadConfig starts from a new SDK object.
        ReflectionHelpers.setStaticField(ZenletiaSdk.class, "instance", null);
        fresh(8000L);
        ZenletiaSdk.getInstance().loadConfig(app);
        SdkInitializer sdk = (SdkInitializer) SdkBase.getInstance();
        waitFor(() -> sdk.initState == 2);

        assertEquals("server", marker());
        GameServer.Call call = BaseEndpoints.apiCalls.get(0);
        assertEquals(app.getPackageName(), call.param("package"));
        assertEquals("1.0.0", call.param("version"));
        // The sign parameter is the md5 of the package name, the request's own time value and a
        // fixed key, joined in that order.
        assertEquals(CodecUtils.md5(app.getPackageName() + call.param("time") + "zenletia-game-key"), call.param("sign"));
        // The cache row is written asynchronously, so the test polls for the serialized key/value
        // pair.
        waitFor(() -> cachedConfigs().contains("\"marker\":\"server\""));
    }

    @Test
    public void secondBootWithoutServerUsesCache() throws Exception {
        BaseEndpoints.config.put("marker", "cached");
        // holds the database worker, so that the server answers while the asset's insert still waits
        CacheDatabase.getInstance().getExecutor().execute(db -> {
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            return null;
        });
        // false means the config came from the server, not from local storage.
        assertEquals(Boolean.FALSE, boot().local);
        waitFor(() -> cachedConfigs().contains("cached"));

        // With the server down, the second boot can only read the cache; "unreached" would appear
        // if the server were still used.
        GameServer.stop();
        BaseEndpoints.config.put("marker", "unreached");
        Result second = boot();

        // true means the config was read locally.
        assertEquals(Boolean.TRUE, second.local);
        assertEquals("cached", marker());
    }

    @Test
    public void firstBootWithoutServerAndCacheUsesAsset() {
        // With no server and an empty cache, only the bundled asset is left. That asset has
        // version "1" and no marker.
        GameServer.stop();
        Result result = boot();

        assertEquals(Boolean.TRUE, result.local);
        assertNull(marker());
        assertEquals("1", SdkCore.getInstance().getConfig().getChild("version").getString());
    }

    @Test
    public void noAnswerEndsInOnErrorAfterTimeout() throws Exception {
        // no bundled config and a server that answers too late
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("com.zenletia.sdk.api_asset.base", "zenletia/none");
        // The server replies after 1500 ms while the timeout is 500 ms, so the timeout always
        // fires first.
        BaseEndpoints.apiDelayMs = 1500;
        SdkInitializer sdk = fresh(500L);
        Result result = new Result();
        sdk.initialize(app, result);

        // At 499 ms the timeout task has not run yet. One more millisecond reaches exactly 500 ms
        // and fires it, which pins the limit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
        assertFalse(result.done());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(TIMEOUT_MESSAGE, result.error);
        assertEquals(-1, sdk.initState);
    }

    @Test
    public void timeoutWithCacheFinishesWithCachedConfig() {
        BaseEndpoints.config.put("marker", "kept");
        boot();
        waitFor(() -> cachedConfigs().contains("kept"));

        BaseEndpoints.apiDelayMs = 1500;
        // A cache row from the first boot now exists, so the timeout can fall back to it instead
        // of failing.
        SdkInitializer sdk = fresh(500L);
        Result result = new Result();
        sdk.initialize(app, result);
        Result waiting = new Result();
        // A second initialize while the first is still pending gets the same result when the
        // timeout resolves. A third one after completion is answered at once, without any idling.
        sdk.initialize(app, waiting);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        assertEquals(Boolean.TRUE, result.local);
        assertEquals(Boolean.TRUE, waiting.local);
        assertEquals("kept", marker());
        Result late = new Result();
        sdk.initialize(app, late);
        assertEquals(Boolean.TRUE, late.local);
    }

    @Test
    public void replacePackageUrlShowsDialogOnNextResumedActivity() {
        // The URL sits under the server's base, and the confirm button later opens it with
        // ACTION_VIEW.
        String url = GameServer.baseUrl() + "new.apk";
        BaseEndpoints.config.put("replace_package_url", url);
        BaseEndpoints.config.put("replace_package_time", 1);
        boot();
        // Neither the first resume nor a further second of idling shows the dialog; only the
        // resume that follows a pause does.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(ShadowDialog.getLatestDialog() instanceof ReplacePackageDialog);

        controller.pause().resume();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ReplacePackageDialog);
        // Confirming starts an ACTION_VIEW intent for the configured URL from the activity.
        dialog.findViewById(R.id.zenletia_dialog_confirm).performClick();

        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }

    @Test
    public void policyDialogShowsPagesUntilAgreed() {
        boot();
        SdkInitializer sdk = (SdkInitializer) SdkBase.getInstance();
        sdk.setPolicyPages(new String[]{"zenletia/policy.html", null});
        Activity activity = resumedActivity();

        // prepare returns true while the policy is not yet agreed, and it shows the dialog, which
        // loads the first page from assets.
        assertTrue(sdk.prepare(activity));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PolicyDialog);
        WebView web = dialog.findViewById(R.id.zenletia_dialog_web);
        assertEquals("file:///android_asset/zenletia/policy.html", shadowOf(web).getLastLoadedUrl());

        // double confirm: the first refusal only warns
        dialog.findViewById(R.id.zenletia_dialog_cancel).performClick();
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.zenletia_dialog_message).getVisibility());
        // After the warning, the policy still counts as pending.
        assertTrue(sdk.prepare(activity));

        dialog.findViewById(R.id.zenletia_dialog_confirm).performClick();
        assertFalse(dialog.isShowing());
        // Once the policy is agreed, prepare returns false and shows no dialog.
        assertFalse(sdk.prepare(activity));
    }

    @Test
    public void crashOnMainThreadShowsRestartDialog() {
        boot();
        resumedActivity();
        Thread main = Looper.getMainLooper().getThread();
        // Passes the exception straight to the process-wide default handler, as if the main thread
        // had thrown it, without actually throwing.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(main, new IllegalStateException("boom"));

        // the dialog is created on a looper thread of its own
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof TipDialog
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(R.id.zenletia_dialog_message);
        assertEquals(app.getString(R.string.zenletia_restart), message.getText().toString());
        ((Handler) ReflectionHelpers.getField(dialog, "mHandler")).getLooper().quitSafely();
    }

    @Test
    public void reportEventReachesServerWithItsFields() {
        boot();
        // The first three arguments arrive as event_name, event_value and event_type.
        Analytics.getInstance().submit("level_up", "3", "game", null);

        waitFor(() -> !BaseEndpoints.events.isEmpty());
        Map<String, String> event = BaseEndpoints.events.get(0);
        assertEquals("level_up", event.get("event_name"));
        assertEquals("3", event.get("event_value"));
        assertEquals("game", event.get("event_type"));
        assertEquals("0", event.get("pid"));
        assertEquals("1", event.get("plat_type"));
        // time is sent in seconds and must be within 60 s of now.
        assertTrue(Math.abs(Long.parseLong(event.get("time")) - System.currentTimeMillis() / 1000) < 60);
    }

    @Test
    public void googleListingOfflineSendsPackageOffline() {
        boot();
        // not initialized, so no request goes to the store; the store check's non-200 branch
        // ends in this status change
        PackageChecker checker = new PackageChecker();
        checker.setType(PushVendor.GOOGLE);
        checker.setStatus(NetworkStatus.OFFLINE);

        // The event reaches the server asynchronously, hence the polling.
        waitFor(() -> !BaseEndpoints.events.isEmpty());
        assertEquals("package_offline", BaseEndpoints.events.get(0).get("event_name"));
        assertEquals("sdk", BaseEndpoints.events.get(0).get("event_type"));
    }

    @Test
    public void scopeComparesPartByPart() {
        // Parts compare as numbers, so 10 > 9 makes 1.2.10 larger than 1.2.9. A version that is a
        // prefix of another is smaller (1.2.3 < 1.2.3.beta6). An earlier larger part wins whatever
        // the length (1.3 > 1.2.3.beta6).
        assertTrue(new Module.Scope("1.2.10").compareTo(new Module.Scope("1.2.9")) > 0);
        assertTrue(new Module.Scope("1.2.3").compareTo(new Module.Scope("1.2.3.beta6")) < 0);
        assertTrue(new Module.Scope("1.3").compareTo(new Module.Scope("1.2.3.beta6")) > 0);
        assertEquals(0, new Module.Scope("1.2.3.beta6").compareTo(new Module.Scope("1.2.3.beta6")));
    }
}
