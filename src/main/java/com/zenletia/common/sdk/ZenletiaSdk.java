/*
 * Process-wide singleton that loads an RSA-encrypted JSON config from assets and sets up the ad,
 * channel, policy, login and splash libraries once. It also creates one ActivityBridge per bound
 * Activity. loadConfig decrypts zenletia/sdk.json with the key in zenletia/sdk.json.txt, falls
 * back to a default SdkConfig on any exception, then calls initialize. initialize is guarded by
 * the initialized flag: in a secondary process it only calls the optional AppExt hook. In the main
 * process it registers lifecycle callbacks that route events to the bridges held in
 * activityBridges. bindActivity throws IllegalStateException if called before initialize.
 */
package com.zenletia.common.sdk;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.zenletia.lib.safecall.SafeCalls;
import com.zenletia.lib.splashsdk.SplashActivity;
import com.zenletia.lib.splashsdk.SplashFragment;
import com.zenletia.lib.splashsdk.SplashListener;
import com.zenletia.lib.splashsdk.SplashManager;
import com.zenletia.sdk.base.ChannelManager;
import com.zenletia.sdk.base.ProcessInfo;
import com.zenletia.sdk.base.ResultListener;
import com.zenletia.sdk.base.SdkBase;
import com.zenletia.sdk.login.LoginService;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;

public class ZenletiaSdk {

    /**
     * Created lazily inside getInstance, which is synchronized on the class so only one instance
     * is made.
     */
    private static ZenletiaSdk instance;
    private SdkConfig config;
    /**
     * Set true at the end of both initialize branches. After that, further initialize calls return
     * at once, and bindActivity is allowed.
     */
    private boolean initialized;
    private ProcessNameProvider processNameProvider;
    /**
     * Created only in the main-process branch of initialize. bindActivity fills it, keyed by
     * Activity, and onActivityDestroyed removes entries; in a secondary process it stays null.
     */
    private Map<Activity, ActivityBridge> activityBridges;
    /**
     * Loaded by reflection from com.zenletia.ext.AppExtImpl. It stays null when that class is
     * missing or cannot be instantiated, and each notify method checks for null before calling it.
     */
    private AppExt appExt;

    public static synchronized ZenletiaSdk getInstance() {
        if (instance == null) {
            instance = new ZenletiaSdk();
        }
        return instance;
    }

    private ZenletiaSdk() {
    }

    /**
     * Copies the stream into a byte array until read returns -1. The caller's input stream is left
     * open, and loadConfig's try-with-resources closes it.
     */
    private static byte[] readAll(InputStream input) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream(128);
        try {
            byte[] buf = new byte[128];
            int len;
            // A read of 0 bytes does not end the loop; only a negative count stops it, and only
            // the bytes actually read are written.
            while ((len = input.read(buf)) >= 0) {
                if (len > 0) {
                    output.write(buf, 0, len);
                }
            }
            return output.toByteArray();
        } catch (Throwable e) {
            try {
                output.close();
            } catch (Throwable x) {
                e.addSuppressed(x);
            }
            throw e;
        } finally {
            output.close();
        }
    }

    // decrypts the RSA-encrypted, base64 line-encoded config with the PKCS8 key from keyInput
    private static <T> T decryptConfig(InputStream input, InputStream keyInput, Class<T> type) throws Exception {
        // The key asset holds base64 text, decoded with NO_PADDING | NO_WRAP into the PKCS#8 bytes
        // for KeyFactory.
        byte[] keyBytes = readAll(keyInput);
        byte[] key = Base64.decode(new String(keyBytes, StandardCharsets.UTF_8), Base64.NO_PADDING | Base64.NO_WRAP);
        PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(key);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PrivateKey privateKey = keyFactory.generatePrivate(keySpec);
        ByteArrayOutputStream output = new ByteArrayOutputStream(128);
        // Each non-empty line of the config asset is one base64 RSA block, decrypted on its own
        // and appended in order. Three lines give three plaintext chunks joined before UTF-8
        // decoding, so the JSON can be longer than one RSA block. Blank lines are skipped.
        BufferedReader reader = new BufferedReader(new InputStreamReader(input, StandardCharsets.UTF_8));
        try {
            String line;
            byte[] bytes;
            while ((line = reader.readLine()) != null) {
                if (line.length() > 0) {
                    bytes = Base64.decode(line, Base64.NO_PADDING | Base64.NO_WRAP);
                    // A fresh Cipher is created and initialized for every line, so each block is
                    // decrypted independently with PKCS#1 padding.
                    Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                    cipher.init(Cipher.DECRYPT_MODE, privateKey);
                    bytes = cipher.doFinal(bytes);
                    output.write(bytes);
                }
            }
            bytes = output.toByteArray();
            String text = new String(bytes, StandardCharsets.UTF_8);
            Gson gson = new Gson();
            // Gson maps JSON keys onto fields of the same name; keys missing from the JSON leave
            // those fields at their defaults.
            return gson.fromJson(text, type);
        } catch (Throwable e) {
            try {
                reader.close();
            } catch (Throwable th) {
                e.addSuppressed(th);
            }
            throw e;
        } finally {
            reader.close();
        }
    }

    public void setProcessNameProvider(ProcessNameProvider processNameProvider) {
        this.processNameProvider = processNameProvider;
    }

    /**
     * Any Exception, such as a missing asset, a bad key, a decryption failure or invalid JSON, is
     * replaced by a default SdkConfig, so initialize still runs. Errors that are not Exceptions
     * propagate.
     */
    public void loadConfig(Context context) {
        SdkConfig config;
        try {
            try (InputStream input = context.getAssets().open("zenletia/sdk.json")) {
                try (InputStream keyInput = context.getAssets().open("zenletia/sdk.json.txt")) {
                    config = decryptConfig(input, keyInput, SdkConfig.class);
                }
            }
        } catch (Exception e) {
            config = new SdkConfig();
        }
        initialize(context, config);
    }

    /**
     * Step order matters. The config is stored and initPrivacy installs the process-name provider
     * before getProcessName is called. AppExt is loaded before the process branch so both branches
     * can call it.
     */
    public void initialize(Context context, SdkConfig config) {
        if (initialized) {
            return;
        }
        config.init(context);
        this.config = config;
        // The provider installed here is what getProcessName consults first, so the process check
        // below uses ProcessInfo rather than ActivityManager.
        initPrivacy(context, config);
        try {
            appExt = (AppExt) Class.forName("com.zenletia.ext.AppExtImpl").newInstance();
        } catch (Exception e) {
            // ignored
        }
        String processName = getProcessName(context);
        // if is not main process
        if (!TextUtils.equals(context.getPackageName(), processName)) {
            initOtherProcess(processName, context, config);
            initialized = true;
            return;
        }
        activityBridges = new HashMap<>();
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Activities that were never passed to bindActivity have no entry and are ignored
                // in this and the following callbacks.
                ActivityBridge bridge = activityBridges.get(activity);
                if (bridge != null) {
                    bridge.onStart();
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                ActivityBridge bridge = activityBridges.get(activity);
                if (bridge != null) {
                    bridge.onResume();
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                ActivityBridge bridge = activityBridges.get(activity);
                if (bridge != null) {
                    bridge.onPause();
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                ActivityBridge bridge = activityBridges.get(activity);
                if (bridge != null) {
                    bridge.onStop();
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // The entry is removed before onDestroy, so a destroyed activity gets no further
                // callbacks and the map stops referencing it.
                ActivityBridge bridge = activityBridges.remove(activity);
                if (bridge != null) {
                    bridge.onDestroy();
                }
            }
        });
        // Runs after lifecycle registration but before SafeCalls, VivoAdController, ChannelManager
        // and SdkBase are set up. Changes AppExt makes to this same config object through its
        // setters are seen by those calls.
        notifyBeforeInit(context, config);
        // safecall
        SafeCalls.init(context);
        // vivo ad
        com.android.ad.event.VivoAdController.getInstance().init2((Application) context.getApplicationContext(), config.getVivoAppId(), config.getVivoMediaId(),
                config.getVivoGameCompany(), config.getVivoGameEmail());
        // sdk
        if (config.getZenletiaPackageCheckType() != null) {
            // The null check above is needed because switching on a null String throws
            // NullPointerException. Unknown values simply fall through.
            switch (config.getZenletiaPackageCheckType()) {
                case "google":
                    ChannelManager.getInstance().setType(ChannelManager.PushVendor.GOOGLE);
                    break;
                case "huawei":
                    ChannelManager.getInstance().setType(ChannelManager.PushVendor.HUAWEI);
                    break;
            }
        }
        // policy if show them manual
        if (config.isZenletiaPolicy1() || config.isZenletiaPolicy2()) {
            // Each slot stays null unless its flag is set. With only policy2 enabled, the array is
            // {null, "zenletia/policy2.html"}.
            String html1 = null, html2 = null;
            if (config.isZenletiaPolicy1()) html1 = "zenletia/policy.html";
            if (config.isZenletiaPolicy2()) html2 = "zenletia/policy2.html";
            SdkBase.getInstance().setPolicyPages(new String[]{
                    html1,
                    html2
            });
        }
        // Silent login runs in onResult whatever the boolean result is; onError does nothing, so a
        // failed SdkBase init does not trigger a login.
        SdkBase.getInstance().initialize(context, new ResultListener() {
            @Override
            public void onResult(boolean result) {
                Log.d("SdkApi","ZenletiaSdk.onInitSuccess: " + result);
                if (config.isSilentLogin()) {
                    LoginService.getInstance().login(); // 静默登录
                }
            }

            @Override
            public void onError(Throwable throwable, String message) {

            }
        });
        // splash
        SplashManager.getInstance().setListener(new SplashListener() {
            @Override
            public void onSplashCreate(SplashActivity context) {
                SplashFragment fragment = new SplashFragment();
                Bundle bundle = new Bundle();
                // Seconds are converted to milliseconds with a truncating cast. For example, 1.5
                // gives 1500 and 0.0004 gives 0. A null or negative value leaves the argument out.
                if (config.getSplashTime() != null) {
                    if (config.getSplashTime() >= 0) {
                        bundle.putLong("splashTime", (long) (config.getSplashTime()*1000));
                    }
                }
                // The splash layout is given by resource name rather than by resource id.
                bundle.putString("splashLayoutResId", "app_splash");
                fragment.setArguments(bundle);
                context.getFragments().add(fragment);
            }
        });
        // The flag is set before notifyAfterInit, so code in AppExt.onAfterInit already sees the
        // SDK as initialized and may call bindActivity.
        initialized = true;
        notifyAfterInit(context, config);
    }

    /**
     * The provider captures the context passed to initialize. ProcessInfo.setEnabled is called
     * only when zenletiaLogPrivacy is non-null.
     */
    private void initPrivacy(Context context, SdkConfig config) {
        setProcessNameProvider(new ProcessNameProvider() {
            @Override
            public String getProcessName() {
                return ProcessInfo.getInstance().getCurrentProcessName(context);
            }
        });
        if (config.getZenletiaLogPrivacy() != null) {
            ProcessInfo.getInstance().setEnabled(config.getZenletiaLogPrivacy().booleanValue());
        }
    }

    private void notifyBeforeInit(Context context, SdkConfig config) {
        if (appExt != null) {
            appExt.onBeforeInit(context, config);
        }
    }

    private void notifyAfterInit(Context context, SdkConfig config) {
        if (appExt != null) {
            appExt.onAfterInit(context, config);
        }
    }

    /**
     * A secondary process gets only AppExt.onProcessInit; none of the ad, channel, login or splash
     * setup runs there.
     */
    private void initOtherProcess(String processName, Context context, SdkConfig config) {
        if (appExt != null) {
            appExt.onProcessInit(context, config);
        }
    }

    /**
     * The bridge is initialized before it is stored, so if bridge.initialize throws, no map entry
     * is left. Binding the same activity again replaces its earlier bridge in the HashMap.
     */
    public ActivityBridge bindActivity(Activity activity) {
        if (!initialized) throw new IllegalStateException("Not initialed");
        ActivityBridge bridge = new ActivityBridge(activity);
        currentActivity = new WeakReference<>(activity);
        bridge.initialize();
        activityBridges.put(activity, bridge);
        return bridge;
    }

    /**
     * Weak so that remembering the most recently bound activity does not keep it alive after
     * destruction; only bindActivity writes it.
     */
    private WeakReference<Activity> currentActivity;

    /**
     * Package-private accessor read by the ActivityBridge constructor; it is null until initialize
     * stores a config.
     */
    SdkConfig getConfig() {
        return config;
    }

    /**
     * The provider takes priority. Otherwise the method scans the running processes for this pid,
     * returning null when ActivityManager, the list or a named matching entry is missing.
     * initialize treats that null as a secondary process.
     */
    private String getProcessName(Context context) {
        if (processNameProvider != null) {
            return processNameProvider.getProcessName();
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return null;
        }
        List<ActivityManager.RunningAppProcessInfo> l = am.getRunningAppProcesses();
        if (l == null) {
            return null;
        }
        Iterator<ActivityManager.RunningAppProcessInfo> i = l.iterator();
        ActivityManager.RunningAppProcessInfo info;
        while (i.hasNext()) {
            info = i.next();
            if (info.pid == android.os.Process.myPid()) {
                if (info.processName != null) {
                    return info.processName;
                }
            }
        }
        return null;
    }
}
