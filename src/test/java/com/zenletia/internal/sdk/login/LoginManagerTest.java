/*
 * Tests the login manager against local account endpoints: the silent login at boot, profile
 * refresh, logout, the removed-account and wrong-password failures, error mapping and the order in
 * which credential providers are asked. Before each test, the ZenletiaSdk, SdkBase and
 * LoginService singletons are cleared by reflection and the config is reloaded, so every test
 * begins with the boot's own login. A recording LoginListener appends callback names to a list.
 * waitFor polls that list while pumping the main looper, with a 10 s real-time limit.
 */
package com.zenletia.internal.sdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.Process;
import android.widget.TextView;

import com.google.game.VivoActivity;
import com.zenletia.common.sdk.ActivityBridge;
import com.zenletia.common.sdk.ZenletiaSdk;
import com.zenletia.internal.sdk.base.SdkCore;
import com.zenletia.sdk.base.SdkBase;
import com.zenletia.sdk.base.http.R;
import com.zenletia.sdk.base.http.ResponseError;
import com.zenletia.sdk.login.LoginListener;
import com.zenletia.sdk.login.LoginService;
import com.zenletia.sdk.login.bean.ErrorInfo;
import com.zenletia.sdk.login.bean.UserInfo;
import com.zenletia.stub.AccountEndpoints;
import com.zenletia.stub.GameServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class LoginManagerTest {

    /**
     * A thread-safe list and volatile fields, so that writes from any callback thread are visible
     * to the polling test thread.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private volatile UserInfo lastUser;
    private volatile ErrorInfo lastError;
    /**
     * Each callback records its name in order; success and updated also keep the user, and error
     * keeps the ErrorInfo.
     */
    private final LoginListener recorder = new LoginListener() {
        @Override
        public void onLoginSuccess(UserInfo userInfo) {
            lastUser = userInfo;
            events.add("success");
        }

        @Override
        public void onUserInfoUpdated(UserInfo userInfo) {
            lastUser = userInfo;
            events.add("updated");
        }

        @Override
        public void onLogout() {
            events.add("logout");
        }

        @Override
        public void onLoginFinished() {
            events.add("finished");
        }

        @Override
        public void onLoginError(ErrorInfo errorInfo) {
            lastError = errorInfo;
            events.add("error");
        }
    };
    private LoginManager lm;

    /** Boots the SDK afresh (the singletons outlive a test), as the app does: sdk.json sets silentLogin. */
    @Before
    public void boot() throws Exception {
        GameServer.start();
        // Twenty rounds of pumping plus 20 ms sleeps, about 400 ms in all, let work left from the
        // previous test settle before the recorded calls are cleared.
        for (int i = 0; i < 20; i++) {
            idle();
        }
        AccountEndpoints.calls.clear();
        // Each class's static field named "instance" is nulled so that getInstance builds a new
        // object; loadConfig then boots them.
        for (Class<?> type : new Class<?>[]{ZenletiaSdk.class, SdkBase.class, LoginService.class}) {
            Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        ZenletiaSdk.getInstance().loadConfig(RuntimeEnvironment.getApplication());
        lm = (LoginManager) LoginService.getInstance();
    }

    @Test
    public void silentLoginAtBootRegistersAndLogsInForTheNewestBridgeOnly() throws Exception {
        // Two activities are created in turn and each gets a listener through its private bridge
        // field. Only the second, newest listener must see the login events, while the first
        // recorder must stay empty.
        Field field = VivoActivity.class.getDeclaredField("bridge");
        field.setAccessible(true);
        // This extra test instance is used only for its own recorder and event list.
        LoginManagerTest earlier = new LoginManagerTest();
        ((ActivityBridge) field.get(Robolectric.buildActivity(VivoActivity.class).create().get()))
                .setLoginListener(earlier.recorder);
        ((ActivityBridge) field.get(Robolectric.buildActivity(VivoActivity.class).create().get()))
                .setLoginListener(recorder);

        waitFor(() -> events.contains("success"));
        // The boot registers a new account first, then logs in with it.
        assertEquals(Arrays.asList("FastReg", "Login"), AccountEndpoints.calls.subList(0, 2));
        // The logged-in pid is the one the server holds for that username.
        assertEquals(AccountEndpoints.accounts.get(lastUser.getUsername()).pid, lastUser.getPid());
        assertTrue(lm.isLoggedIn());
        assertTrue(earlier.events.isEmpty());
        // the password stays only in the auto-login credentials
        assertNull(lm.getUserInfo().getPassword());
        // The copy saved under "login.userInfo" has no password either.
        assertNull(SdkCore.getInstance().getObject("login.userInfo", UserInfo.class).getPassword());
    }

    @Test
    public void refreshMergesPlayerInfoAndUserInfo() throws Exception {
        // This is the server's live account object, so changing it changes what the next refresh
        // returns.
        AccountEndpoints.Account account = loggedIn();
        account.nickname = "Hero";
        // isAd set to 1 is expected to reach the user as isNoAds() true.
        account.isAd = 1;
        events.clear();

        lm.refreshUserInfo();
        waitFor(() -> events.contains("updated"));
        assertEquals("Hero", lastUser.getNickname());
        assertTrue(lastUser.isNoAds());
        assertEquals(account.uid, lastUser.getUid());
        assertEquals("Hero", lm.getUserInfo().getNickname());
    }

    @Test
    public void logoutClearsTheStoredUser() throws Exception {
        loggedIn();
        events.clear();

        lm.logout();
        // Logout is synchronous: its event is already recorded when the call returns, with no
        // waiting.
        assertEquals(Arrays.asList("logout"), events);
        assertFalse(lm.isLoggedIn());
        assertNull(SdkCore.getInstance().getObject("login.userInfo", UserInfo.class));
    }

    @Test
    public void removedAccountShowsTheDialogWhoseButtonExits() throws Exception {
        // A resumed activity for the removed-account dialog to attach to.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        loggedIn().removed = true;
        events.clear();

        lm.login();
        waitFor(() -> events.contains("finished"));
        // Code 3 is the mapping parseError gives to server code 510.
        assertEquals(3, lastError.getCode());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AccountRemovedDialog);
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.zenletia_login_msg_notSupported),
                ((TextView) dialog.findViewById(R.id.zenletia_msg)).getText().toString());
        dialog.findViewById(R.id.zenletia_close).performClick();
        // ShadowProcess only records the kill, so the JVM keeps running.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void wrongPasswordReportsTheError() throws Exception {
        // Changing the password on the server makes the stored credentials fail on the next login.
        loggedIn().password = "changed";
        events.clear();

        lm.login();
        waitFor(() -> events.contains("finished"));
        // Exact order: logout first, then error, then finished.
        assertEquals(Arrays.asList("logout", "error", "finished"), events);
        assertEquals(2, lastError.getCode());
        assertEquals("Wrong username or password.", lastError.getMsg());
        assertFalse(lm.isLoggedIn());
    }

    @Test
    public void parseErrorMapsNetworkServerAndRemoved() {
        // Four cases are checked. A set cause maps to 1 "Network error.", code 500 to 2 with the
        // code in the text, and code 510 to 3 with the server's message. With no field set, the
        // result is 0 "Unknown error.".
        ResponseError error = new ResponseError();
        error.cause = new IOException("refused");
        ErrorInfo info = LoginManager.parseError(error);
        assertEquals(1, info.getCode());
        assertEquals("Network error.", info.getMsg());

        error = new ResponseError();
        error.code = 500;
        info = LoginManager.parseError(error);
        assertEquals(2, info.getCode());
        assertEquals("Server error code: 500", info.getMsg());

        // The same object is reused; only the code and message change.
        error.code = 510;
        error.message = "Account removed.";
        info = LoginManager.parseError(error);
        assertEquals(3, info.getCode());
        assertEquals("Account removed.", info.getMsg());

        info = LoginManager.parseError(new ResponseError());
        assertEquals(0, info.getCode());
        assertEquals("Unknown error.", info.getMsg());
    }

    @Test
    public void credentialProvidersAreAskedInPriorityOrder() throws Exception {
        String stored = loggedIn().username;
        AccountEndpoints.Account other = new AccountEndpoints.Account();
        other.username = "other";
        other.password = "secret";
        other.pid = "9";
        other.uid = "u9";
        AccountEndpoints.accounts.put(other.username, other);
        List<Integer> asked = new ArrayList<>();
        // The providers are added as 20 then 5, but asked lowest first, as the [5, 20] order of
        // the second login shows.
        lm.addCredentialProvider(provider(20, other, asked));
        lm.addCredentialProvider(provider(5, null, asked));

        events.clear();
        lm.login();
        waitFor(() -> events.contains("success"));
        assertEquals(stored, lastUser.getUsername());
        // While a last username is stored, that user logs in. Provider 5 is asked and returns
        // null, and provider 20 is never reached.
        assertEquals(Arrays.asList(5), asked);

        // With the last username cleared, both providers are asked, 5 then 20, and 20's account
        // logs in.
        SdkCore.getInstance().putString("login.lastUsername", null);
        events.clear();
        asked.clear();
        lm.login();
        waitFor(() -> events.contains("success"));
        assertEquals("other", lastUser.getUsername());
        assertEquals(Arrays.asList(5, 20), asked);
    }

    /**
     * Every call to credentials() records the priority. It returns the account's username and
     * password, or null when account is null.
     */
    private static CredentialProvider provider(final int priority, final AccountEndpoints.Account account,
                                               final List<Integer> asked) {
        return new CredentialProvider() {
            @Override
            public int priority() {
                return priority;
            }

            @Override
            public Credentials credentials() {
                asked.add(priority);
                if (account == null) {
                    return null;
                }
                Credentials credentials = new Credentials();
                credentials.username = account.username;
                credentials.password = account.password;
                return credentials;
            }
        };
    }

    /** Waits for the boot's silent login and the profile refresh that follows it. */
    private AccountEndpoints.Account loggedIn() throws Exception {
        // The listener is added after boot, so the test waits for a success followed by a later
        // "updated", which is the profile refresh that comes after login.
        lm.addListener(recorder);
        waitFor(() -> events.contains("success") && events.lastIndexOf("updated") > events.indexOf("success"));
        return AccountEndpoints.accounts.get(lm.getUserInfo().getUsername());
    }

    /**
     * Pumps the looper until the condition holds. Past 10 s it fails with the recorded events and
     * server calls, to help find where the flow stopped.
     */
    private void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out, events: " + events + ", server calls: " + AccountEndpoints.calls);
            }
            idle();
        }
    }

    /**
     * One pass over the due main-looper tasks plus a 20 ms sleep, so that background threads can
     * make progress.
     */
    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(20);
    }
}
