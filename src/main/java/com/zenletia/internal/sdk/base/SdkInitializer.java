/*
 * Runs SDK startup in two phases. initialize calls preInit once, which: sets up the logger from an
 * optional JSON file; loads the known module classes by reflection; checks dependencies and
 * versions; orders the modules; starts core services; and calls each module's onStart. initialize
 * then requests the server config over HTTP with caching on and arms a timeout. Whichever of
 * success, error or timeout first finds initState still at 1 calls finishInit or onInitFailed.
 * Those set the final state, attach the modules on success, and answer the caller and any
 * listeners queued while loading. initState goes from 0 to 1, then to 2 on success or -1 on
 * failure. A failed run can be started again.
 */
package com.zenletia.internal.sdk.base;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;

import com.zenletia.dispatch.ActivityRecord;
import com.zenletia.dispatch.ActivityStack;
import com.zenletia.dispatch.LifecycleListener;
import com.zenletia.dispatch.LifecycleState;
import com.zenletia.sdk.base.ResultListener;
import com.zenletia.sdk.base.SdkBase;
import com.zenletia.sdk.base.db.DatabaseRegistry;
import com.zenletia.sdk.base.dialog.PolicyDialog;
import com.zenletia.sdk.base.dialog.ReplacePackageDialog;
import com.zenletia.sdk.base.http.ApiResult;
import com.zenletia.sdk.base.http.HttpCallback;
import com.zenletia.sdk.base.http.HttpManager;
import com.zenletia.sdk.base.http.HttpRequest;
import com.zenletia.sdk.base.http.RequestInfo;
import com.zenletia.sdk.base.http.ResponseError;
import com.zenletia.sdk.base.logging.AppUtils;
import com.zenletia.sdk.base.logging.CodecUtils;
import com.zenletia.sdk.base.logging.JsonWrapper;
import com.zenletia.sdk.base.logging.LogManager;
import com.zenletia.sdk.base.logging.Logger;
import com.zenletia.sdk.base.logging.NetworkHelper;
import com.zenletia.sdk.base.logging.StreamUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class SdkInitializer extends SdkBase {

    /**
     * Modules are loaded by name. Any class that is absent or fails to instantiate is skipped.
     * Because Collections.sort is stable, this order still decides the relative order of modules
     * with no dependency between them.
     */
    private static final String[] sdkLibClassNames = new String[]{
            "com.zenletia.internal.sdk.base.BaseSdkLib",
            "com.zenletia.internal.sdk.ads.AdsSdkLib",
            "com.zenletia.internal.sdk.admob.AdmobSdkLib",
            "com.zenletia.internal.sdk.facebook.FacebookSdkLib",
            "com.zenletia.internal.sdk.mopub.MopubSdkLib",
            "com.zenletia.internal.sdk.kochava.KochavaSdkLib",
            "com.zenletia.internal.sdk.wel.WelSdkLib",
            "com.zenletia.internal.sdk.api.ApiSdkLib",
            "com.zenletia.internal.sdk.login.LoginSdkLib",
            "com.zenletia.internal.sdk.pay.PaySdkLib",
            "com.zenletia.internal.sdk.appwalls.AppWallsLib",
            "com.zenletia.internal.sdk.oppo.OppoSdkLib",
            "com.zenletia.internal.sdk.ggpay.GgpaySdkLib",
            "com.zenletia.internal.sdk.hwpay.HwpaySdkLib",
            "com.zenletia.internal.sdk.vivopay.VivopaySdkLib",
            "com.zenletia.internal.sdk.tpwel.WelSdkLib",
            "com.zenletia.internal.sdk.ahapay.AhapaySdkLib",
            "com.zenletia.internal.sdk.arkpay.ArkpaySdkLib",
            "com.zenletia.internal.sdk.gvspay.GvspaySdkLib",
            "com.zenletia.internal.sdk.subscription.SubscriptionSdkLib",
            "com.zenletia.internal.sdk.cookie.CookieSdkLib"
    };
    private boolean preInitDone = false;
    private Handler handler;
    private List<Module> sdkLibs;
    private Context appContext;
    private String[] policyPages;
    /**
     * 0 means not started, 1 loading config, 2 initialized, -1 failed. initialize branches on
     * these values.
     */
    int initState;
    /**
     * Holds listeners that called initialize while state was 1. It is created lazily and drained
     * first-in first-out by finishInit or onInitFailed.
     */
    private LinkedList<ResultListener> pendingCallbacks;

    /**
     * True when the config came from the cache rather than a fresh server reply. Later initialize
     * calls report this value.
     */
    private boolean localConfig;
    private String initMessage;
    private Throwable initError;

    private Logger logger = new Logger();
    private final List<Object> listeners = new CopyOnWriteArrayList<Object>();

    public SdkInitializer() {
    }

    /**
     * Returns the handler created in preInit, which is null before preInit has run. The cast fails
     * if the SdkBase singleton is not an SdkInitializer.
     */
    public static Handler getHandler() {
        SdkInitializer app = (SdkInitializer) SdkBase.getInstance();
        return app.handler;
    }

    /**
     * Returns null for any request that is not an SdkRequest.
     */
    public static RequestInfo getRequestInfo(HttpRequest req) {
        return req instanceof SdkRequest ? ((SdkRequest) req).getRequestInfo() : null;
    }

    private void preInit(Context context) {
        if (preInitDone) {
            return;
        }
        // new Handler() binds to the calling thread's Looper, so initialize must be called on a
        // thread that has one. The config timeout and modules' delayed tasks all post here.
        handler = new Handler();
        appContext = context.getApplicationContext();
        // The optional config file sits in the app's external documents directory. A missing file
        // or a parse error leaves fileConfig null, which turns logging on in mode 1. With a file,
        // the mode defaults to 1 and logging defaults to off.
        File extFilesDir = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
        File configFile = new File(extFilesDir, "zenletia-sdk.json");
        JsonWrapper fileConfig = null;
        if (configFile.exists() && configFile.isFile()) {
            try {
                fileConfig = JsonWrapper.parse(new StreamUtil().read(configFile));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (fileConfig == null) {
            Logger.setEnabled(true);
            Logger.setMode(1);
        } else {
            int level = fileConfig.getChild("loggerMode").optInt(1);
            boolean enable = fileConfig.getChild("loggerEnable").optBoolean(false);
            Logger.setEnabled(enable);
            Logger.setMode(level);
        }
        sdkLibs = new ArrayList<Module>();
        HashMap<String, Module> kvs = new HashMap<String, Module>();
        // Each module is also indexed by getKey(). If two modules share a key, kvs keeps only the
        // later one, while both stay in sdkLibs.
        for (String className : sdkLibClassNames) {
            try {
                Class clazz = getClass().getClassLoader().loadClass(className);
                Module lib = (Module) clazz.newInstance();
                sdkLibs.add(lib);
                kvs.put(lib.getKey(), lib);
            } catch (Exception e) {
                logger.info("preInit: ignore lib:" + className, null);
            }
        }
        logger.info("preInit: start pre init sdk libs...");
        // Every declared dependency must be loaded, and its getScope() must compare at least equal
        // to the required scope. Otherwise IllegalStateException propagates out of initialize,
        // leaving initState at 1 and preInitDone false.
        for (Module lib : sdkLibs) {
            if (lib.size() > 0) {
                for (int i = 0; i < lib.size(); i++) {
                    Module.Item dep = lib.getItem(i);
                    Module depLib = kvs.get(dep.key);
                    if (depLib == null) {
                        String message = String.format("preInit: [%s] base lib [%s] not found", lib.getKey(), dep.key);
                        logger.error(message);
                        throw new IllegalStateException(message);
                    }
                    if (depLib.getScope().compareTo(dep.scope) < 0) {
                        String message = String.format("preInit: [%s] base lib [%s] version < %s", lib.getKey(), dep.key, dep.scope);
                        logger.error(message);
                        IllegalStateException exception = new IllegalStateException(message);
                        // Only a version mismatch is also sent through LogManager; a missing
                        // dependency is only logged locally before the throw.
                        LogManager.getInstance().logAsyncWithException(501, 401, "system_exception", exception);
                        throw exception;
                    }
                }
            }
        }
        // The comparator puts a module before any module that directly lists its key as a
        // dependency, and treats unrelated pairs as equal. For example, a module depending on
        // "base" sorts after BaseSdkLib. Dependencies of dependencies are not followed.
        Collections.sort(sdkLibs, new Comparator<Module>() {
            @Override
            public int compare(Module o1, Module o2) {
                if (isDependencyOf(o1, o2)) {
                    return -1;
                } else if (isDependencyOf(o2, o1)) {
                    return 1;
                } else {
                    return 0;
                }
            }

            private boolean isDependencyOf(Module left, Module right) {
                String leftKey = left.getKey();
                if (right.size() > 0) {
                    for (int i = 0; i < right.size(); i++) {
                        Module.Item item = right.getItem(i);
                        if (TextUtils.equals(item.key, leftKey)) {
                            return true;
                        }
                    }
                }
                return false;
            }
        });

        // Core services start after the modules are ordered and before any onStart, because
        // BaseSdkLib.onStart already uses DatabaseRegistry, HttpManager and SdkCore.
        ActivityStack.getInstance().init(context);
        NetworkHelper.getInstance().init(context);
        DatabaseRegistry.getInstance().init(context);
        HttpManager.getInstance().init(context);
        SdkCore.getInstance().init(context);
        LogManager.getInstance().init(context);

        for (Module lib : sdkLibs) {
            logger.info("preInit: sdkLib." + lib.getKey() + ".onPreInit");
            lib.onStart(context);
        }

        // Set only after every module's onStart has returned.
        preInitDone = true;
    }

    /**
     * Sets state 2 and clears the last failure. It stores the config in SdkCore before each
     * module's onAttach so modules can read it, then reports the local flag to the direct listener
     * and then to each queued one.
     */
    private void finishInit(Context appContext, ResultListener result, JsonWrapper config, boolean local) {
        this.initState = 2;
        this.initError = null;
        this.initMessage = null;
        this.localConfig = local;
        SdkCore core = SdkCore.getInstance();
        core.setConfig(config);
        if (sdkLibs != null) {
            logger.info("preInit: start init sdk libs...");
            for (Module lib : sdkLibs) {
                logger.info("preInit: sdkLib." + lib.getKey() + ".onSdkInit");
                lib.onAttach(appContext);
            }
        }
        if (result != null) {
            result.onResult(local);
        }
        if (pendingCallbacks != null) {
            while (pendingCallbacks.size() > 0) {
                ResultListener listener = pendingCallbacks.removeFirst();
                listener.onResult(local);
            }
        }
    }

    /**
     * Sets state -1, so the next initialize call starts a fresh load. It passes the cause and
     * message to the direct listener and then to each queued one.
     */
    private void onInitFailed(ResultListener result, Throwable cause, String message) {
        this.initState = -1;
        this.initError = cause;
        this.initMessage = message;
        this.localConfig = false;
        if (result != null) {
            result.onError(cause, message);
        }
        if (pendingCallbacks != null) {
            while (pendingCallbacks.size() > 0) {
                ResultListener listener = pendingCallbacks.removeFirst();
                listener.onError(cause, message);
            }
        }
    }

    public SdkCallback getListener() {
        return this.callback;
    }

    @Override
    public boolean prepare(Activity activity) {
        // The consent key includes the app's version code, so a new version code asks for consent
        // again. Returns true when the policy dialog was shown, and false when consent for this
        // version code is already stored.
        String PRIVACY_POLICY_AGREE_KEY = "policy_" + SdkCore.getInstance().getVersionCode();
        boolean policy = SdkCore.getInstance().getPrefBoolean(PRIVACY_POLICY_AGREE_KEY);
        if (!policy) {
            showPolicy(activity);
            return true;
        }
        return false;
    }

    public String[] getPolicyPages() {
        return policyPages;
    }

    public void showPolicy(Activity activity) {
        new PolicyDialog(activity, true).show();
    }

    @Override
    public void initialize(final Context context, final ResultListener resultListener) {
        // Not started or failed: start a load. Loading: queue the listener. Otherwise the state is
        // 2, and the listener is answered at once. A null listener during loading is simply
        // dropped.
        if (initState == 0 || initState == -1) {
            if (initState == -1) {
                logger.info("Reinitialize sdk ...");
            }
            this.initState = 1;
            if (!preInitDone) {
                preInit(context);
            }
            long time = System.currentTimeMillis();
            // The sign is the MD5 of the package name, the millisecond time and the SDK key,
            // joined without separators. The same time value is also sent as its own parameter.
            String sign = CodecUtils.md5(context.getPackageName() + time + SdkCore.getInstance().getSdkKey());
            String server = SdkConstants.getBaseUrl();
            server = CodecUtils.decode(server);
            String url = server + "api";
            logger.info("init: load sdk config from http api ...");
            String assetName = AppUtils.getMetaData(context, "com.zenletia.sdk.api_asset.base");
            final HttpRequest request = HttpManager.getInstance()
                    .createRequest()
                    .putParam("sign", sign)
                    .putParam("package", context.getPackageName())
                    .putLongParam("time", time)
                    .putParam("version", SdkCore.getInstance().getSdkVersion())
                    .putParam("g_version", SdkCore.getInstance().getVersionName())
                    .setPersistParams(false)
                    .get()
                    .setUrl(url)
                    .setUseCache(true)
                   .setParser(new ConfigVersionParser())
                    .setAssetName(assetName)
                    .setCallback(new HttpCallback() {
                        @Override
                        public void onSuccess(HttpRequest req, ApiResult resp) {
                            logger.info("init: httpApiSdkConfig: " + resp.data);
                            JsonWrapper config = resp.data;
                            // A non-empty replace_package_url shows a ReplacePackageDialog on the
                            // next resumed activity after replace_package_time seconds. The delay
                            // is 60 seconds when the field is missing or not positive; for
                            // example, 30 gives a 30000 ms delay.
                            final Integer replaceTime = config.getChild("replace_package_time").getInteger();
                            final String replaceUrl = config.getChild("replace_package_url").getString();
                            if (!TextUtils.isEmpty(replaceUrl)) {
                                long duration = replaceTime != null && replaceTime > 0 ? replaceTime : 60;
                                getHandler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        ActivityStack.getInstance().addListener(LifecycleState.RESUMED, new LifecycleListener() {
                                            @Override
                                            public void onStateChanged(ActivityRecord record) {
                                                new ReplacePackageDialog(record.getActivity(), replaceUrl).show();
                                            }
                                        }, true);
                                    }
                                }, duration * 1000L);
                            }
                            // Proceeds only if neither the timeout nor an earlier error has
                            // settled init. A response that still carries an error is treated as
                            // local config.
                            if (initState == 1) {
                                boolean local = resp.error != null;
                                finishInit(context, resultListener, resp.data, local);
                            }
                        }

                        @Override
                        public void onError(HttpRequest req, ResponseError error) {
                            logger.error("init: httpApiSdkConfig: " + error.message, error.cause);
                            // Errors without a cause are logged with the raw body. IOException
                            // causes are not logged remotely; any other cause is logged with its
                            // throwable.
                            if (error.cause == null) {
                                LogManager.getInstance().logAsync(2, 402, "api_exception", error.message, error.rawBody);
                            } else if (!(error.cause instanceof IOException)) {
                                LogManager.getInstance().logAsyncWithThrowable(2, 402, "api_exception", error.message, error.cause);
                            }
                            if (initState == 1) {
                                // Falls back to the cached config. If there is none, init fails
                                // with this error's cause and message.
                                ApiResult result = req.readCache();
                                if (result == null) {
                                    onInitFailed(resultListener, error.cause, error.message);
                                } else {
                                    finishInit(context, resultListener, result.data, true);
                                }
                            }
                        }
                    });
            request.readCache();
            request.executeAsync();
            // After timeout ms (a field from SdkBase), a load still at state 1 uses the cached
            // config or fails. A server reply that arrives later is ignored because the state is
            // no longer 1. A timeout of 5000 is reported as "5.00s".
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (initState == 1) {
                        logger.error("init: load sdk config timeout, start loading local config ...");
                        String error = String.format(Locale.getDefault(), "load sdk server config timeout[%.2fs]", timeout / 1000f);
                        String data = "load sdk server config timeout";
                        LogManager.getInstance().logAsync(600, 500, "sdk_exception", data, error);
                        ApiResult result = request.readCache();
                        if (result == null) {
                            String message = "api request timeout and not local config.";
                            String description = "invalid assets/zenletia/ads file.not config?";
                            LogManager.getInstance().logAsync(505, 402, "sdk_exception", message, description);
                            logger.error("init: " + message);
                            onInitFailed(resultListener, null, message);
                        } else {
                            logger.info("init: load local config success.");
                            finishInit(context, resultListener, result.data, true);
                        }
                    }
                }
            }, timeout);
        } else if (initState == 1 && resultListener != null) {
            if (pendingCallbacks == null) {
                pendingCallbacks = new LinkedList<ResultListener>();
            }
            pendingCallbacks.add(resultListener);
        } else if (resultListener != null) {
            // State 2 here, so the listener is told at once whether the stored config was local.
            resultListener.onResult(localConfig);
        }
    }

    @Override
    public void setPolicyPages(String[] policyPages) {
        this.policyPages = policyPages;
    }
}
