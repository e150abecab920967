/*
 * Drives the SDK login session: it holds the signed-in user, the pending flag and the registered
 * login platforms, and passes each event to every registered LoginListener. login() checks
 * initialization and the pending flag. autoLogin then uses the first credentials a provider
 * returns, or asks the server to register a new account, and both paths end in requestLogin. A
 * success goes through handleLoginSuccess, which persists the user, notifies listeners, refreshes
 * the profile and binds channel info. A failure goes through parseError, notifyError and
 * notifyLoginFinished. init must run before login or logout, which throw otherwise, and the
 * pending flag lets only one login run at a time.
 */
package com.zenletia.internal.sdk.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenletia.dispatch.ActivityRecord;
import com.zenletia.dispatch.ActivityStack;
import com.zenletia.dispatch.LifecycleListener;
import com.zenletia.dispatch.LifecycleState;
import com.zenletia.internal.sdk.base.SdkConstants;
import com.zenletia.internal.sdk.base.SdkCore;
import com.zenletia.internal.sdk.base.SdkInitializer;
import com.zenletia.platform.login.BasicLoginPlatform;
import com.zenletia.platform.login.ExtraLoginPlatform;
import com.zenletia.platform.login.KeyedLoginPlatform;
import com.zenletia.platform.login.LoginPlatform;
import com.zenletia.sdk.base.http.ApiResult;
import com.zenletia.sdk.base.http.HttpCallback;
import com.zenletia.sdk.base.http.HttpManager;
import com.zenletia.sdk.base.http.HttpRequest;
import com.zenletia.sdk.base.http.RequestInfo;
import com.zenletia.sdk.base.http.ResponseError;
import com.zenletia.sdk.base.logging.AppUtils;
import com.zenletia.sdk.base.logging.JsonWrapper;
import com.zenletia.sdk.base.logging.LogManager;
import com.zenletia.sdk.base.logging.Logger;
import com.zenletia.sdk.base.widget.LoadingDialog;
import com.zenletia.sdk.login.LoginListener;
import com.zenletia.sdk.login.LoginService;
import com.zenletia.sdk.base.http.R;
import com.zenletia.sdk.login.bean.ErrorInfo;
import com.zenletia.sdk.login.bean.UserInfo;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LoginManager extends LoginService {
    /**
     * CopyOnWriteArrayList lets listeners be added or removed while a notify loop is iterating,
     * because each loop walks a snapshot.
     */
    public List<LoginListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * The single listener set through setLoginListener, kept so that a later call can remove it
     * from listeners before adding the new one.
     */
    public LoginListener loginListener;
    
    /**
     * Current session user, where null means logged out. init restores it from the persisted
     * "login.userInfo" object and saveUserInfo replaces it with a clone.
     */
    public UserInfo userInfo;
    /**
     * Set by login() and cleared by handleLoginSuccess or notifyLoginFinished. While it is set,
     * canStartLogin refuses a new login, and the notify methods act only while it is set.
     */
    public boolean pending;
    public boolean initialized = false;
    /**
     * Platform that getCurrentPlat returns while no user is set. login and logout reset it to 1,
     * the own-account type that is also sent as plat_type.
     */
    public int defaultPlat = 1;
    
    /**
     * Inputs for bindChannel, which does nothing unless both this and channelToken are non-empty.
     * logout clears them.
     */
    public String channelUid;
    public String channelToken;
    /**
     * Counts bindChannel attempts. The error callback retries while it is below 3, and logout
     * resets it to 0.
     */
    public int channelBindRetries = 0;
    
    public AppConfig appConfig;
    public Logger logger = new Logger("Login");
    public String packageName;
    /**
     * Created only in init, so getPlugin before init throws NullPointerException.
     */
    public SparseArray<LoginPlatform> platforms; // plat type -> platform
    
    /**
     * addCredentialProvider keeps this list in ascending priority order, so queryCredentials asks
     * lower values first.
     */
    public final List<CredentialProvider> credentialProviders = new CopyOnWriteArrayList<>();

    
    /**
     * Error code 3 gets no toast, because notifyError shows AccountRemovedDialog for it while a
     * login is pending. Other codes toast the message, which parseError never leaves empty.
     */
    public static void showError(Context context, ErrorInfo error) {
        if (error.getCode() != 3) {
            Toast.makeText(context, error.getMsg(), Toast.LENGTH_SHORT).show();
        }
    }
    
    private void registerPlatform(LoginPlatform plat) {
        // Keyed by platType, so a second platform with the same type replaces the first.
        platforms.put(plat.platType, plat);
    }

    private void ensureInitialized() {
        if (!initialized) {
            throw new IllegalStateException("Acme sdk not initial.");
        }
    }

    /**
     * Returns false while a login is pending. A user who still counts as logged in is logged out
     * before the new login starts.
     */
    private boolean canStartLogin() {
        ensureInitialized();
        if (isPending()) {
            return false;
        }
        if (isLoggedIn()) {
            logout();
        }
        return true;
    }

    @Override
    public void login() {
        // Pending is set before autoLogin, so a second login() call during the requests gets false
        // from canStartLogin. The null dialog means no loading dialog, no error toast and no
        // welcome banner.
        if (canStartLogin()) {
            pending = true;
            setDefaultPlat(1);
            autoLogin(null);
        }
    }
    
    /**
     * Returns the first non-null credentials in list order, which comes from the provider with the
     * lowest priority value. Returns null when every provider returns null or when none is
     * registered.
     */
    private CredentialProvider.Credentials queryCredentials() {
        for (CredentialProvider provider : credentialProviders) {
            CredentialProvider.Credentials creds = provider.credentials();
            if (creds != null) {
                return creds;
            }
        }
        return null;
    }

    /**
     * Stored credentials skip registration. Otherwise a FastReg request gets a fresh username and
     * password from the server and logs in with them. Either way the result arrives through
     * requestLogin.
     */
    private void autoLogin(final LoadingDialog dialog) {
        final CredentialProvider.Credentials cred = queryCredentials();
        if (cred != null) {
            requestLogin(dialog, cred.username, cred.password);
            return;
        }
        HttpManager.getInstance()
                .createRequest()
                .setUrl(SdkConstants.TIT_API_URL)
                .post()
                .putParam("func", "FastReg")
                .putLongParam("plat_type", 1L) // own account platform
                .setCallback(new HttpCallback() {
                    @Override
                    public void onError(HttpRequest request, ResponseError error) {
                        // Reached through the service singleton rather than the outer instance;
                        // the cast throws unless LoginService.getInstance() is a LoginManager.
                        LoginManager lm = (LoginManager) LoginService.getInstance();
                        ErrorInfo info = parseError(error);
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        // notifyError must run before notifyLoginFinished. Both act only while a
                        // login is pending, and notifyLoginFinished clears that flag, so the
                        // reverse order would drop the error for listeners.
                        lm.notifyError(info);
                        lm.notifyLoginFinished();

                        logError("FastReg", error);
                    }

                    @Override
                    public void onSuccess(HttpRequest request, ApiResult result) {
                        String username = result.data.getChild("username").getString();
                        String password = result.data.getChild("password").getString();
                        // The server-issued account goes to requestLogin with the same dialog, so
                        // the loading UI and banner behave as for stored credentials.
                        loginWithCredentials(LoginManager.this, dialog, username, password);
                    }
                }).executeAsync();
    }

    /**
     * Sends the channel uid and token for the current user's pid and platform, and reads userInfo
     * only when both are set. The counter rises before each request: after failures at counts 1
     * and 2 it retries, and after a failure at count 3 it stops.
     */
    private void bindChannel() {
        if (!TextUtils.isEmpty(channelUid) &&
                !TextUtils.isEmpty(channelToken)) {
            channelBindRetries += 1;
            HttpManager.getInstance()
                    .createRequest()
                    .setUrl(SdkConstants.TIT_API_URL)
                    .get()
                    .putParam("func", "RoleLogin")
                    .putParam("pid", userInfo.getPid())
                    .putLongParam("plat_type", userInfo.getPlat())
                    .putParam("channel_uid", channelUid)
                    .putParam("channel_token", channelToken)
                    .setCallback(new HttpCallback() {
                        @Override
                        public void onError(HttpRequest request, ResponseError error) {
                            getLogger(LoginManager.this).error("bindChannelInfo.error: " + error.message, error.cause);
                            // Also stops once the user no longer counts as logged in.
                            if (getChannelBindRetries(LoginManager.this) < 3 && isLoggedIn()) {
                                retryBindChannel(LoginManager.this);
                            }
                        }

                        @Override
                        public void onSuccess(HttpRequest request, ApiResult result) {
                            getLogger(LoginManager.this).info("bindChannelInfo.success");
                        }
                    }).executeAsync();
        }
    }

    /**
     * Static accessors that let the anonymous callback in bindChannel reach this instance's
     * logger, counter and retry.
     */
    public static int getChannelBindRetries(LoginManager lm) {
        return lm.channelBindRetries;
    }

    public static Logger getLogger(LoginManager lm) {
        return lm.logger;
    }

    public static void retryBindChannel(LoginManager lm) {
        lm.bindChannel();
    }

    /**
     * Maps a transport error to ErrorInfo codes. A thrown IOException gives 1 and any other cause
     * gives 0. A server code gives 3 for 510 and 2 otherwise. No cause and no code gives 0. The
     * cause is checked first, so it decides when both are present.
     */
    public static ErrorInfo parseError(ResponseError error) {
        ErrorInfo info = new ErrorInfo();
        if (error.cause != null) {
            if (error.cause instanceof IOException) {
                info.setCode(1);
                info.setMsg("Network error.");
            } else {
                info.setCode(0);
                info.setMsg(error.message);
            }
        } else if (error.code != null) {
            info.setCode(error.code == 510 ? 3 : 2);
            // Example: code 404 with an empty message gives code 2 and "Server error code: 404".
            info.setMsg(!TextUtils.isEmpty(error.message) ? error.message : "Server error code: " + error.code);
        } else {
            info.setCode(0);
            info.setMsg(error.message);
        }
        // Ensures showError and listeners always get a non-empty message, even when neither the
        // cause nor the server supplied one.
        if (TextUtils.isEmpty(info.getMsg())) {
            info.setMsg("Unknown error.");
        }
        info.setThrowable(error.cause);
        info.setRaw(error.rawBody);
        return info;
    }

    /**
     * Null data gives a UserInfo with no fields set. A missing plat or is_ad reads as 0, so noAds
     * is true only when is_ad is exactly 1.
     */
    public static UserInfo parseUserInfo(JsonWrapper data) {
        UserInfo userInfo = new UserInfo();
        if (data != null) {
            userInfo.setUsername(data.getChild("username").getString());
            userInfo.setPid(data.getChild("pid").getString());
            userInfo.setUid(data.getChild("uid").getString());
            userInfo.setNickname(data.getChild("nickname").getString());
            userInfo.setPlat(data.getChild("plat").optInt(0));
            userInfo.setEmail(data.getChild("email").getString());
            userInfo.setToken(data.getChild("token").getString());
            userInfo.setNoAds(data.getChild("is_ad").optInt(0) == 1);
            userInfo.setSex(data.getChild("sex").getInteger());
            userInfo.setBirthday(data.getChild("birthday").getString());
            userInfo.setPhone(data.getChild("phone").getString());
        }
        return userInfo;
    }

    /**
     * Static login with another platform's token and id. It sends FastLogin with the given
     * plat_type and reports only to the passed listener, leaving pending, the session user and the
     * listeners list untouched.
     */
    public static void fastLogin(final int plat,
                                 final String nickname,
                                 final String token,
                                 final String id,
                                 final String email,
                                 final String picture,
                                 final LoginListener listener) {
        HttpManager.getInstance()
                .createRequest()
                .setUrl(SdkConstants.TIT_API_URL)
                .post()
                .putLongParam("plat_type", plat)
                .putParam("func", "FastLogin")
                .putParam("g_token", token)
                .putParam("g_id", id)
                .setCallback(new HttpCallback() {
                    @Override
                    public void onSuccess(HttpRequest request, ApiResult result) {
                        UserInfo ui = parseUserInfo(result.data);
                        // The caller's plat, email, picture and nickname replace whatever the
                        // server returned for those fields.
                        ui.setPlat(plat);
                        ui.setEmail(email);
                        ui.setPicture(picture);
                        ui.setNickname(nickname);
                        listener.onLoginSuccess(ui);
                    }

                    @Override
                    public void onError(HttpRequest request, ResponseError error) {
                        // The exception is logged only when request info can be recovered from the
                        // request; the listener is told in either case.
                        RequestInfo requestInfo = SdkInitializer.getRequestInfo(request);
                        if (requestInfo != null) {
                            LogManager.getInstance()
                                    .logApiException(502, 500, requestInfo, error);
                        }

                        ErrorInfo info = parseError(error);
                        listener.onLoginError(info);
                        logError("FastLogin", error);
                    }
                }).executeAsync();
    }

    /**
     * Lets the FastReg callback in autoLogin reach the private requestLogin.
     */
    public static void loginWithCredentials(LoginManager lm, LoadingDialog dialog, String username, String password) {
        lm.requestLogin(dialog, username, password);
    }

    /**
     * A stored user counts as logged in on its own, unless a platform is registered for its plat,
     * in which case that platform's state decides. Example: a user with plat 1 and no platform
     * registered for 1 is logged in.
     */
    public boolean isLoggedIn() {
        if (userInfo != null) {
            LoginPlatform plugin = getPlugin(userInfo.getPlat());
            if (plugin != null) {
                return plugin.isLoggedIn();
            }
            return true;
        }
        return false;
    }

    public void logout() {
        // Channel state is cleared even when no one is logged in.
        ensureInitialized();
        
        channelUid = null;
        channelToken = null;
        channelBindRetries = 0;

        if (isLoggedIn()) {
            // The plugin is looked up before userInfo is nulled, since the lookup needs its plat.
            LoginPlatform plugin = getPlugin(userInfo.getPlat());
            setDefaultPlat(1);
            userInfo = null;
            // Clears the persisted user so init will not restore it. The saved lastUsername and
            // lastPassword stay, so the next login() signs in with them again.
            SdkCore.getInstance().putObject("login.userInfo", null);
            if (plugin != null) {
                plugin.logout();
            }
            for (LoginListener listener : listeners) {
                listener.onLogout();
            }
        }
    }

    /**
     * Fire-and-forget GET that reports the failing call's type, its code (0 when none) and its
     * message ("none" when empty). It reads packageName from the singleton, which init sets, and
     * it has no callback, so its own failure goes unreported.
     */
    public static void logError(String type, ResponseError error) {
        LoginManager lm = (LoginManager) LoginService.getInstance();
        HttpManager.getInstance()
                .createRequest()
                .setUrl("http://logs.example/mlog/")
                .get()
                .putParam("package", lm.packageName)
                .putParam("error_type", type)
                .putLongParam("error_code", error.code != null ? error.code : 0)
                .putParam("error_msg", TextUtils.isEmpty(error.message) ? "none" : error.message)
                .setPersistParams(false)
                .setUseCache(false)
                .setCheckStatus(false)
                .setSignParams(false)
                .executeAsync();
    }

    public void notifyLoginFinished() {
        // The pending check makes onLoginFinished fire once per login; later calls do nothing.
        if (!pending) {
            return;
        }
        pending = false;
        for (LoginListener listener : listeners) {
            listener.onLoginFinished();
        }
    }

    public void notifyError(ErrorInfo error) {
        // Ignored unless a login is pending, and it leaves pending set, so callers follow it with
        // notifyLoginFinished.
        if (!pending) {
            return;
        }
        if (error.getCode() == 3) {
            ActivityRecord activity = ActivityStack.getInstance().getCurrent();
            
            // With no current activity, the dialog waits for the next activity to reach RESUMED.
            if (activity == null) {
                ActivityStack.getInstance().addListener(LifecycleState.RESUMED, new LifecycleListener() {
                    @Override
                    public void onStateChanged(ActivityRecord record) {
                        new AccountRemovedDialog(record.getActivity()).show();
                    }
                }, true);
            } else {
                new AccountRemovedDialog(activity.getActivity()).show();
            }
        }
        for (LoginListener listener : listeners) {
            listener.onLoginError(error);
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Routes the result to the current user's platform, or to defaultPlat's when logged out.
        // If no platform is registered for that type, nothing is called.
        LoginPlatform plugin = getPlugin(getCurrentPlat());
        if (plugin != null) {
            plugin.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public void init(Context context) {
        // Runs once, and later calls return at once, so providers and platforms are not registered
        // twice.
        if (initialized) {
            return;
        }
        appConfig = AppConfig.forPackage(context.getPackageName());
        packageName = context.getPackageName();
        userInfo = SdkCore.getInstance().getObject("login.userInfo", UserInfo.class);
        
        platforms = new SparseArray<>();
        
        if (BasicLoginPlatform.isAvailable()) {
            registerPlatform(new BasicLoginPlatform());
        }
        if (KeyedLoginPlatform.isAvailable()) {
            registerPlatform(new KeyedLoginPlatform(SdkCore.getInstance().nextId()));
        }
        if (ExtraLoginPlatform.isAvailable()) {
            registerPlatform(new ExtraLoginPlatform());
        }

        // Platforms are initialized only after all are registered, in ascending key order of the
        // SparseArray.
        for (int i = 0; i < platforms.size(); i++) {
            platforms.valueAt(i).init(context);
        }

        // Priority-10 provider that replays the last own-account username and password saved by
        // handleLoginSuccess. It yields nothing unless both are non-empty.
        addCredentialProvider(new CredentialProvider() {
            @Override
            public int priority() {
                return 10;
            }

            @Override
            public Credentials credentials() {
                String username = SdkCore.getInstance().getPrefString("login.lastUsername");
                String password = SdkCore.getInstance().getPrefString("login.lastPassword");
                if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
                    Credentials credentials = new Credentials();
                    credentials.username = username;
                    credentials.password = password;
                    return credentials;
                }
                return null;
            }
        });

        initialized = true;
        
        // A restored session that still counts as logged in gets its profile refreshed from the
        // server.
        if (isLoggedIn()) {
            refreshUserInfo();
        }
    }

    public void handleLoginSuccess(UserInfo userInfo) {
        // Completes a login only while pending, so a success that arrives after the flag was
        // cleared is dropped. Listeners get the user, then the profile is refreshed and channel
        // info is bound.
        if (!pending) {
            return;
        }
        pending = false;

        // only own accounts keep their credentials for auto login
        if (userInfo.getPlat() == 1) {
            SdkCore.getInstance().putString("login.lastUsername", userInfo.getUsername());
            SdkCore.getInstance().putString("login.lastPassword", userInfo.getPassword());
        } else {
            // Other platforms clear the stored pair, so auto login cannot reuse an earlier own
            // account.
            SdkCore.getInstance().putString("login.lastUsername", null);
            SdkCore.getInstance().putString("login.lastPassword", null);
        }
        
        // The password is needed only for the lines above; saveUserInfo strips it before
        // persisting.
        saveUserInfo(userInfo);
        userInfo.setPassword(null);
        for (LoginListener listener : listeners) {
            listener.onLoginSuccess(userInfo);
        }

        refreshUserInfo();
        bindChannel();
    }

    /**
     * refreshUserInfo uses this to discard responses for a user who is no longer the current one.
     */
    public boolean isLoggedInAs(String pid, int plat) {
        return isLoggedIn() &&
                TextUtils.equals(userInfo.getPid(), pid) &&
                userInfo.getPlat() == plat;
    }

    public void addCredentialProvider(CredentialProvider provider) {
        // Inserts before the first provider whose priority is greater than or equal to the new
        // one, keeping the order ascending. Example: adding 10 to [5, 10] gives [5, new 10, 10],
        // so among equals the most recently added is asked first. Adding 20 appends.
        int idx = 0;
        for (int i = 0; i < credentialProviders.size(); i++) {
            CredentialProvider p = credentialProviders.get(i);
            if (provider.priority() <= p.priority()) {
                break;
            }
            idx++;
        }
        credentialProviders.add(idx, provider);
    }

    @Override
    public void addListener(LoginListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("listener is null");
        }
        listeners.add(listener);
    }

    @Override
    public void setLoginListener(LoginListener listener) {
        // Replaces the previous one without touching listeners added through addListener. A null
        // argument still removes and clears the previous one before addListener throws.
        listeners.remove(loginListener);
        loginListener = listener;
        addListener(listener);
    }

    public void setDefaultPlat(int defaultPlat) {
        this.defaultPlat = defaultPlat;
    }

    public LoginPlatform getPlugin(int plat) {
        // Null when no platform of that type is registered.
        return platforms.get(plat);
    }

    public void saveUserInfo(UserInfo info) {
        info.setPassword(null);
        SdkCore.getInstance().putObject("login.userInfo", info);
        // The field gets info.clone(), while listeners receive the argument itself.
        userInfo = info.clone();
        for (LoginListener listener : listeners) {
            listener.onUserInfoUpdated(info);
        }
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public boolean isPending() {
        return pending;
    }

    public int getCurrentPlat() {
        // The logged-in user's platform, otherwise defaultPlat.
        return userInfo == null ? defaultPlat : userInfo.getPlat();
    }

    /**
     * Logs in an own account with plat_type 1. An error dismisses the dialog, toasts, notifies and
     * finishes. A success passes the parsed user, with the sent password attached, to
     * handleLoginSuccess, and when a dialog exists it also schedules a welcome banner.
     */
    private void requestLogin(final LoadingDialog dialog, final String username, final String password) {
        HttpManager.getInstance()
                .createRequest()
                .setUrl(SdkConstants.TIT_API_URL)
                .post()
                .putParam("func", "Login")
                .putLongParam("plat_type", 1L) // own account platform
                .putParam("username", username)
                .putParam("password", password)
                .setCallback(new HttpCallback() {
                    @Override
                    public void onError(HttpRequest request, ResponseError error) {
                        LoginManager lm = (LoginManager) LoginService.getInstance();
                        ErrorInfo info = parseError(error);
                        if (dialog != null) {
                            // The context is read before dismiss so the toast can still use it.
                            Context context = dialog.getContext();
                            dialog.dismiss();
                            showError(context, info);
                        }
                        lm.notifyError(info);
                        lm.notifyLoginFinished();

                        logError("Login", error);
                    }

                    @Override
                    public void onSuccess(HttpRequest request, ApiResult result) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        LoginManager lm = (LoginManager) LoginService.getInstance();
                        UserInfo userInfo = parseUserInfo(result.data);
                        // parseUserInfo sets no password, so the one sent is attached for
                        // handleLoginSuccess to store for auto login.
                        userInfo.setPassword(password);
                        lm.handleLoginSuccess(userInfo);
                        if (dialog != null) {
                            // The banner waits for the next activity to reach RESUMED and is
                            // skipped if the user is no longer logged in by then.
                            ActivityStack.getInstance().addListener(LifecycleState.RESUMED, new LifecycleListener() {
                                @Override
                                public void onStateChanged(ActivityRecord record) {
                                    if (isLoggedIn()) {
                                        final UserInfo ui = getUserInfo();
                                        final Activity activity = record.getActivity();
                                        final FrameLayout layout = (FrameLayout) activity.findViewById(android.R.id.content);
                                        final View view = activity.getLayoutInflater()
                                                .inflate(R.layout.zenletia_login_user_wel, layout, false);
                                        ((TextView) view.findViewById(R.id.zenletia_msg)).setText(ui.getNickname());
                                        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
                                        // Centered horizontally at the top, 50dp down.
                                        lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                                        lp.topMargin = (int) AppUtils.dpToPx(activity, 50.0F);
                                        layout.addView(view, lp);
                                        view.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.zenletia_login_user_wel));
                                        // After 2500 ms the exit animation runs, and the view
                                        // leaves the content layout when it ends.
                                        view.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                Animation animation = AnimationUtils.loadAnimation(activity, R.anim.zenletia_login_user_wel2);
                                                animation.setAnimationListener(new Animation.AnimationListener() {
                                                    @Override
                                                    public void onAnimationStart(Animation animation) {
                                                    }

                                                    @Override
                                                    public void onAnimationEnd(Animation animation) {
                                                        layout.removeView(view);
                                                    }

                                                    @Override
                                                    public void onAnimationRepeat(Animation animation) {

                                                    }
                                                });
                                                view.startAnimation(animation);
                                            }
                                        }, 2500L);
                                    }
                                }
                            }, true);
                        }
                    }
                }).executeAsync();
    }

    /**
     * Fetches PlayerInfo and UserInfo in parallel and merges both into one saved user. It needs a
     * current user, because its pid, uid and plat are read right away. If either request fails,
     * nothing is saved and the failure is only logged.
     */
    public void refreshUserInfo() {
        final ApiResult[] results = new ApiResult[2];
        // Runs after each response; saves only once both have arrived.
        final Runnable task = new Runnable() {
            @Override
            public void run() {
                // The first response to arrive finds the other slot null and does nothing; the
                // second merges both.
                if (results[0] != null && results[1] != null) {
                    UserInfo info = parseUserInfo(JsonWrapper.merge(results[0].data, results[1].data));
                    // Skips saving if the user changed or logged out before the responses arrived.
                    if (isLoggedInAs(info.getPid(), info.getPlat())) {
                        saveUserInfo(info);
                    }
                }
            }
        };

        HttpManager.getInstance()
                .createRequest()
                .setUrl(SdkConstants.TIT_API_URL)
                .get()
                .putParam("func", "PlayerInfo")
                .putParam("pid", userInfo.getPid())
                .putLongParam("plat_type", userInfo.getPlat())
                .setCallback(new HttpCallback() {
                    @Override
                    public void onError(HttpRequest request, ResponseError error) {
                        RequestInfo requestInfo = SdkInitializer.getRequestInfo(request);
                        if (requestInfo == null) {
                            return;
                        }
                        LogManager.getInstance()
                                .logApiException(502, 500, requestInfo, error);
                    }

                    @Override
                    public void onSuccess(HttpRequest request, ApiResult result) {
                        results[0] = result;
                        task.run();
                    }
                }).executeAsync();

        HttpManager.getInstance()
                .createRequest()
                .setUrl(SdkConstants.TIT_API_URL)
                .get()
                .putParam("func", "UserInfo")
                .putParam("pid", userInfo.getPid())
                .putParam("uid", userInfo.getUid())
                .putLongParam("plat_type", userInfo.getPlat())
                .setCallback(new HttpCallback() {
                    @Override
                    public void onError(HttpRequest request, ResponseError error) {
                        RequestInfo requestInfo = SdkInitializer.getRequestInfo(request);
                        if (requestInfo == null) {
                            return;
                        }
                        LogManager.getInstance()
                                .logApiException(502, 500, requestInfo, error);
                    }

                    @Override
                    public void onSuccess(HttpRequest request, ApiResult result) {
                        results[1] = result;
                        task.run();
                    }
                }).executeAsync();
    }
}
