package com.android.ad.event;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.ad.sdk.AdSdk;
import com.game.privacy.PrivacyManager;
import com.game.privacy.PrivacyResultListener;
import com.google.game.VivoActivity;
import com.qq.e.comm.managers.RemoteInitListener;
import com.qq.e.comm.managers.PrivacyConfigCallback;
import com.qq.e.comm.managers.AdTypeLists;
import com.qq.e.comm.managers.ForegroundHook;
import com.qq.e.comm.managers.AdViewComponent;
import com.qq.e.comm.managers.AdController;
import com.qq.e.comm.managers.RealNameCallback;
import com.qq.e.comm.managers.RateConfig;
import com.qq.e.comm.managers.AdUtils;
import com.qq.e.comm.managers.ActivityUtils;
import com.qq.e.comm.managers.LifecycleTracker;
import com.qq.e.comm.managers.TimedAdState;
import com.qq.e.comm.managers.MainThreadMarker;
import com.qq.e.comm.managers.CrashGuard;
import com.qq.e.comm.managers.AdConfigManager;
import com.qq.e.comm.managers.AlternativeAdEvent;
import com.qq.e.comm.managers.AdConfigCallback;
import com.qq.e.comm.managers.AdConfigTimeout;
import com.qq.e.comm.managers.StringDecoder;
import com.vivo.mobilead.manager.FPSetting;
import com.vivo.mobilead.manager.VivoAdManager;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.exitFloat.UnifiedVivoExitFloadAdHelper;
import com.vivo.mobilead.unified.exitFloat.UnifiedVivoExitFloatExtraAdListener;
import com.vivo.unionsdk.open.VivoAccountCallback;
import com.vivo.unionsdk.open.VivoExitCallback;
import com.vivo.unionsdk.open.VivoUnionSDK;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

/**
 * vivo广告及联运SDK管理
 */
public final class VivoAdController {
    /**
     * Host activity; set by initAds and otherwise filled lazily by getActivity(), so it may be
     * replaced only while no live activity is held.
     */
    private Activity activity;
    private FrameLayout exitContainer;
    private FrameLayout bannerContainer;
    private String appId;
    private String posId;
    private int designWidth;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private Handler refreshHandler = new Handler(Looper.getMainLooper());
    private final List<String> pendingAdTypes = new ArrayList<>();
    /**
     * Candidate ids for showTimedAd; one is picked at random on each call, so with two entries
     * each has roughly even odds.
     */
    private int[] randomAdIds = {83, 85};
    private int[] spareAdIds = {53, 19, 21};
    private static volatile VivoAdController instance;
    /**
     * Set before the containers are built, so a second initAds call on a live activity returns
     * early and never adds duplicate containers.
     */
    private volatile boolean initialized = false;
    private boolean privacyAgreed = false;
    /**
     * Self-rescheduling loop on the main thread; started two seconds after privacy consent and
     * re-posted after every run.
     */
    private Runnable periodicTask = new Runnable() {
        public long ticks = 0;

        @Override
        public void run() {
            ticks++;
            // Retries the login flow every fourth tick until a login result marks privacy as
            // agreed, then resets the tick count.
            if (!privacyAgreed && ticks > 3) {
                ticks = 0;
                invokeStartLoginFlow(VivoAdController.this, false);
            }

            triggerRefresh(VivoAdController.this);

            AdConfigManager config = AdConfigManager.ConfigHolder.instance;
            // Clamps the shared interval to at least 5000 ms, adding up to 2000 ms of jitter: 5000
            // + 0.5 * 2000 gives 6000 ms.
            if (config.refreshInterval < 5000) {
                config.refreshInterval = 5000 + (int) (Math.random() * 2000);
            }

            int delay = config.refreshInterval;
            // A negative interval stops the loop, because nothing re-posts this runnable.
            if (delay >= 0) {
                if (delay < 5000) {
                    delay = 5000 + (int) (Math.random() * 2000);
                }
                getMainHandler(VivoAdController.this).postDelayed(this, delay);
            }
        }
    };

    private long refreshCounter = 0L;

    /**
     * Throttle timestamps all use elapsedRealtime, so changes to wall-clock time do not affect
     * them.
     */
    private long lastLoadTime = 0;
    /**
     * When true, showTimedAd runs only on every sixth refresh.
     */
    private boolean sparseMode = false;
    private long pollCount = 0;

    private volatile long lastLoginTime = 0;
    private long lastShowTime = 0;
    private long lastPopupTime = 0;
    private volatile long lastExitTime = 0;
    private long lastBackPressTime = 0;

    /**
     * 注册SDK
     */
    public void init2(Application application, String appId, String posId, String extra, String dStr) {
        this.appId = appId;
        this.posId = posId;
        AdSdk.initApp(application);

        ForegroundHook callback = new ForegroundHook() {

        };
        // Reset on every call, even when the one-time setup below is skipped.
        AdController.currentView = null;
        AdController.currentTag = "";
        // One-time guard: the crash handler, lifecycle tracker and component registration run only
        // on the first init2 in the process.
        if (!AdController.initialized) {
            AdController.initialized = true;
            if (CrashGuard.instance == null) {
                CrashGuard.instance = new CrashGuard();
            }
            // 安装全局异常处理
            CrashGuard crashHandler = CrashGuard.instance;
            // Locks the handler so concurrent init2 calls install it only once.
            synchronized (crashHandler) {
                if (!crashHandler.installed) {
                    crashHandler.installed = true;
                    try {
                        Looper.getMainLooper();
                        Looper.myLooper();
                        new Handler(Looper.getMainLooper()).post(new MainThreadMarker(crashHandler));
                        // Replaces the process-wide default uncaught exception handler; any
                        // failure here is swallowed so init continues.
                        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
                    } catch (Throwable ignored) {
                    }
                }
            }
            LifecycleTracker tracker = LifecycleTracker.InstanceHolder.INSTANCE;
            tracker.hook = callback;
            // The tracker needs the application context to observe every activity, not just the
            // host.
            application.registerActivityLifecycleCallbacks(tracker);

            AdSdk.registerComponent(new AdViewComponent());
        }
        PrivacyManager.getInstance().setGameInfo(extra, dStr);
    }

    /**
     * 初始化广告
     */
    public void initAds(VivoActivity activity, int type, int width) {
        try {
            designWidth = width;
            // Re-entry is allowed only when the previous activity is gone or finishing;
            // designWidth is still updated on every call.
            if (initialized && this.activity != null && !this.activity.isFinishing()) {
                return;
            }
            this.activity = activity;
            initialized = true;
            // Both containers are added to the activity content view, so they belong to this
            // activity and go away when it does.
            exitContainer = createContainer(getActivity(), type);
            bannerContainer = createContainer(getActivity(), type);

            PrivacyResultListener listener = new PrivacyResultListener() {
                @Override
                public void result(boolean agreed) {
                    if (agreed) {
                        // Removes any earlier post first so repeated consent results never run two
                        // periodic loops at once.
                        getMainHandler(VivoAdController.this).removeCallbacks(getPeriodicTask(VivoAdController.this));
                        getMainHandler(VivoAdController.this).postDelayed(getPeriodicTask(VivoAdController.this), 2000L);
                        try {
                            // SDK init failures are ignored so login and consent reporting still
                            // run.
                            VivoAdManager.getInstance().init(getCurrentActivity(VivoAdController.this).getApplication(), getPosId(VivoAdController.this));
                            VivoUnionSDK.initSdk(getCurrentActivity(VivoAdController.this), getAppId(VivoAdController.this), false);
                        } catch (Throwable ignored) {
                        }
                        AdSdk.initContext(getCurrentActivity(VivoAdController.this));
                        invokeStartLoginFlow(VivoAdController.this, true);
                        VivoUnionSDK.onPrivacyAgreed(getCurrentActivity(VivoAdController.this));
                    }
                }
            };

            // Consent already stored: skip the dialog and act as if the user just agreed.
            if (PrivacyManager.getInstance().isPrivacyAccepted(activity)) {
                listener.result(true);
            } else {
                AdController.loadPrivacy(getActivity(), new PrivacyConfigCallback() {
                    @Override
                    public void callback(boolean needShow, String privacyUrl, String agreementUrl, String tipsHtml) {
                        if (!TextUtils.isEmpty(privacyUrl)) {
                            PrivacyManager.getInstance().setGamePrivacyUrl(getCurrentActivity(VivoAdController.this), privacyUrl);
                        }
                        if (!TextUtils.isEmpty(agreementUrl)) {
                            PrivacyManager.getInstance().setAgreementUrl(getCurrentActivity(VivoAdController.this), agreementUrl);
                        }
                        if (!TextUtils.isEmpty(tipsHtml)) {
                            PrivacyManager.getInstance().setPrivacyTipsHtml(tipsHtml);
                        }
                        // The remote config decides whether the dialog is shown; if not, consent
                        // is assumed.
                        if (needShow) {
                            PrivacyManager.getInstance().checkPrivacy(getCurrentActivity(VivoAdController.this), listener);
                        } else {
                            listener.result(true);
                        }
                    }
                });
            }
        } catch (Throwable e) {
            StringDecoder.decode("JiQnNA==");
            Log.getStackTraceString(e);
        }
    }


    /**
     * popupAfterLogin true requests one popup ad after the first login result; the periodic retry
     * passes false.
     */
    private void startLoginFlow(boolean popupAfterLogin) {
        Activity targetActivity = getActivity();
        RemoteInitListener loginCallback = new RemoteInitListener() {
            public boolean loginHandled = false;

            @Override
            public void startLogin() {
                Activity activity = getCurrentActivity(VivoAdController.this);
                AccountCallback accountCallback = AccountCallback.InstanceHolder.INSTANCE;
                VivoUnionSDK.registerAccountCallback(activity, accountCallback);
                VivoUnionSDK.login(getCurrentActivity(VivoAdController.this));
            }

            @Override
            public void onResult(boolean needShow, String privacyUrl, String agreementUrl, String tipsHtml, String message) {
                setPrivacyAgreed(VivoAdController.this, true);
                // loginHandled keeps the popup to a single request even if the result callback
                // fires more than once.
                if (!loginHandled && popupAfterLogin) {
                    loginHandled = true;
                    requestPopupAd(VivoAdController.this, getCurrentActivity(VivoAdController.this));
                }
                if (AdController.isEnabled()) {
                    AdController.onLogin(getCurrentActivity(VivoAdController.this));
                }
            }
        };

        int width = designWidth;

        AdConfigManager config = AdConfigManager.ConfigHolder.instance;

        // Stays empty unless at least one identifier is present, so an empty JSON object is never
        // sent.
        String extra = "";
        try {
            JSONObject extraJson = new JSONObject();
            String oaid = FPSetting.getInstance().getOaid();
            if (!TextUtils.isEmpty(oaid)) {
                extraJson.put(StringDecoder.decode("CQUOEA=="), oaid);
            }
            String processName = ActivityUtils.getProcessName(targetActivity);
            if (!TextUtils.isEmpty(processName)) {
                extraJson.put(StringDecoder.decode("ABYIGXpBQQ=="), processName);
            }
            if (extraJson.length() > 0) {
                extra = extraJson.toString();
            }
        } catch (Throwable t) {
            extra = "";
        }

        AdSdk.fetchWithCallback(targetActivity, StringDecoder.decode("EA0RG3VDSFlc"), extra, new AdConfigCallback(config, loginCallback, targetActivity));
        config.handler.postDelayed(new AdConfigTimeout(config, targetActivity.getApplicationContext()), 3000L);

        // A non-positive design width skips the scale calculation below.
        if (width <= 0) {
            return;
        }

        // Recomputed only when the design width changes, as RateConfig.lastDesignWidth caches the last width used.
        if (width > 0 && RateConfig.lastDesignWidth != width) {
            try {
                int displayH = AdUtils.px2dp(targetActivity, targetActivity.getResources().getDisplayMetrics().heightPixels);
                int displayW = AdUtils.px2dp(targetActivity, targetActivity.getResources().getDisplayMetrics().widthPixels);

                // Takes the longer screen side so the result does not depend on orientation.
                int orientationSize = displayH > displayW ? displayH : displayW;
                RateConfig.threshold = orientationSize;

                // Scale against a 739-unit reference: a longer side of 739 with width 360 gives
                // 360, and 1478 gives 720.
                float ratio = (orientationSize * 1.0F) / (739.0F);
                if (ratio > 0) {
                    RateConfig.rate = (int) (ratio * width);
                    RateConfig.lastDesignWidth = width;
                }
            } catch (Throwable t) {
                // On failure the design width is used unscaled.
                RateConfig.rate = width;
            }
        }
    }

    /**
     * 刷新Banner
     */
    private void refreshBanner() {
        long now = SystemClock.elapsedRealtime();
        // Drops calls that come within 2000 ms of the last accepted one.
        if (now - lastLoadTime <= 2000L) {
            return;
        }
        lastLoadTime = now;

        // Clears the banner only once more than two views have piled up.
        if (bannerContainer != null && bannerContainer.getChildCount() > 2) {
            bannerContainer.removeAllViews();
        }
        // Uses the counter before the increment, so the first call passes 0, which also passes the
        // sparse-mode check.
        showTimedAd(refreshCounter);
        refreshCounter += 1L;

        if (AdController.isEnabled()) {
            // Odd counts run the full list chain and reset pendingAdTypes; even counts replay what
            // that chain recorded.
            if (refreshCounter % 2L == 1L) {
                pendingAdTypes.clear();
                final List<String> types = new ArrayList<>();

                AdTypeLists listManager = AdTypeLists.InstanceHolder.INSTANCE;
                List<String> ids = new ArrayList<>();

                // An empty list is loaded from its default before copying, so the chain has
                // entries to try.
                if (listManager.banner.size() <= 0) {
                    listManager.parseConfig(AdTypeLists.DEFAULT_BANNER);
                }
                ids.addAll(listManager.banner);
                types.addAll(ids);

                new AdEvent() {
                    public boolean refreshed = false;
                    public String currentType;
                    public ViewGroup container;
                    public int toggle = 0;

                    @Override
                    public void result(int code) {
                        // Locked because result callbacks may reach the shared pending list from
                        // SDK threads.
                        synchronized (getPendingAdTypes(VivoAdController.this)) {
                            // Types that showed, failed or were clicked are remembered for
                            // even-count refreshes; duplicates are skipped.
                            if (3 == code || 2 == code || 4 == code) {
                                if (!TextUtils.isEmpty(currentType) && !getPendingAdTypes(VivoAdController.this).contains(currentType)) {
                                    getPendingAdTypes(VivoAdController.this).add(currentType);
                                }
                            }
                        }
                        // A code-15 result triggers one interstitial refresh per chain at most.
                        if (15 == code && !refreshed) {
                            refreshed = true;
                            refreshInterstitial(true);
                        }
                        // Failure (3) or start (-1) moves on to the next type; the chain ends when
                        // the list is empty.
                        if (3 == code || -1 == code) {
                            if (types.size() > 0) {
                                currentType = types.remove(0);
                                // The first ad goes to the banner container and every later one to
                                // the exit container.
                                if (container == null) {
                                    container = getBannerContainer(VivoAdController.this);
                                } else {
                                    container = getExitContainer(VivoAdController.this);
                                }
                                if (StringDecoder.decode("Vw==").equals(currentType)) {
                                    // Alternates between two display calls for the same type,
                                    // starting with the first.
                                    if (toggle % 2 == 0) {
                                        AdController.showBanner(getCurrentActivity(VivoAdController.this), container, this, "");
                                    } else {
                                        AdController.showDraggableBanner(getCurrentActivity(VivoAdController.this), container, this, "");
                                    }
                                    toggle++;
                                } else {
                                    // Unknown types are skipped by recursing with -1, so the depth
                                    // grows with the number of unknown entries.
                                    AdController.isEnabled();
                                    result(-1);
                                }
                            }
                        } else if (4 == code) {
                            clearAllContainers(VivoAdController.this);
                        } else if (2 == code) {
                            clearAllContainers(VivoAdController.this);
                        }
                    }
                }.result(-1);
            } else {
                final List<String> types = new ArrayList<>();

                AdTypeLists listManager = AdTypeLists.InstanceHolder.INSTANCE;
                List<String> ids = new ArrayList<>();

                // Prefers the first list; the second is used only when it has entries and the
                // tracker flag is set.
                if (listManager.banner2.size() > 0) {
                    ids.addAll(listManager.banner2);
                } else if (listManager.banner3.size() > 0 && LifecycleTracker.InstanceHolder.INSTANCE.foreground) {
                    ids.addAll(listManager.banner3);
                }
                if (ids.size() > 0) {
                    types.addAll(ids);
                } else {
                    // With no configured ids, falls back to the types recorded by the last
                    // odd-count chain.
                    types.addAll(pendingAdTypes);
                }
                if (types.size() > 0) {
                    new AdEvent() {
                        public boolean refreshed = false;
                        public ViewGroup container;
                        public int toggle = 0;

                        @Override
                        public void result(int code) {
                            if (15 == code && !refreshed) {
                                refreshed = true;
                                refreshInterstitial(true);
                            }
                            if (3 == code || -1 == code) {
                                if (types.size() > 0) {
                                    String currentType = types.remove(0);
                                    if (container == null) {
                                        container = getBannerContainer(VivoAdController.this);
                                    } else {
                                        container = getExitContainer(VivoAdController.this);
                                    }
                                    if (StringDecoder.decode("Vw==").equals(currentType)) {
                                        if (toggle % 2 == 0) {
                                            AdController.showBanner(getCurrentActivity(VivoAdController.this), container, this, "");
                                        } else {
                                            AdController.showDraggableBanner(getCurrentActivity(VivoAdController.this), container, this, "");
                                        }
                                        toggle++;
                                    } else {

                                        AdController.isEnabled();
                                        result(-1);

                                    }
                                }
                            } else if (4 == code || 2 == code) {
                                clearAllContainers(VivoAdController.this);
                            }
                        }
                    }.result(-1);
                }
            }
        } else {
            // Without the AdController.isEnabled() mode, an ad is shown on odd counts only, after clearing both
            // containers.
            if (refreshCounter % 2L == 1L) {
                clearContainers();
                AdController.showBanner(getActivity(), exitContainer, new AdEvent() {
                    @Override
                    public void result(int code) {
                        if (4 == code || 2 == code) {
                            clearAllContainers(VivoAdController.this);
                        }
                    }
                }, "");
            }
        }
    }

    private void showTimedAd(long counter) {
        // In sparse mode only counters that are multiples of six go on, so 0, 6 and 12 pass and 1
        // to 5 return.
        if (sparseMode && counter % 6 != 0) {
            return;
        }

        getActivity();

        if (LifecycleTracker.InstanceHolder.INSTANCE.foreground) {
            Activity host = getActivity();
            AdEvent eventCallback = new AdEvent() {
                @Override
                public void result(int code) {
                    if (code == 4) {
                        AdController.onTimedAdClicked();
                    } else {
                        boolean sparse = false;
                        // Code 1 enables sparse mode and resets the failure count.
                        if (code == 1) {
                            setSparseMode(VivoAdController.this, true);
                            setPollCount(VivoAdController.this, 0L);
                        } else if (code == 3) {
                            setPollCount(VivoAdController.this, getPollCount(VivoAdController.this) + 1);
                            if (getPollCount(VivoAdController.this) > 3L) {
                                sparse = true;
                            }
                            setSparseMode(VivoAdController.this, sparse);
                        } else if (AdController.isEnabled() && 2 == code) {
                            setSparseMode(VivoAdController.this, false);
                        }
                    }
                }
            };

            int[] targetIds = randomAdIds;
            try {
                if (targetIds != null && targetIds.length > 0) {
                    Random rand = new Random();
                    int total = targetIds.length;
                    // nextInt(100) % length picks a valid index; the bounds check keeps that true
                    // if the arithmetic changes.
                    int idx = rand.nextInt(100) % total;
                    if (idx < 0 || idx >= total) {
                        idx = 0;
                    }
                    AdController.showTimedAd(host, eventCallback, "", targetIds[idx]);
                } else {
                    AdController.showTimedAd(host, eventCallback, "");
                }
            } catch (Throwable e) {
                // An exception from the SDK counts as a failure (code 3) so the polling state
                // still updates.
                eventCallback.result(3);
            }
        }
    }

    private void loadPopupAd(Activity topActivity) {
        long now = SystemClock.elapsedRealtime();
        // Popups are held off for 10 s after a click, which sets lastPopupTime, and at most one
        // request is made every 3 s.
        if (now - lastPopupTime <= 10000L) {
            return;
        }
        if (now - lastLoginTime <= 3000L) {
            return;
        }
        lastLoginTime = now;

        if (AdController.isEnabled()) {
            List<String> pendingList = new ArrayList<>();

            AdTypeLists listManager = AdTypeLists.InstanceHolder.INSTANCE;
            List<String> ids = new ArrayList<>();

            if (listManager.popup.size() <= 0) {
                listManager.parseConfig(AdTypeLists.DEFAULT_POPUP);
            }
            ids.addAll(listManager.popup);
            pendingList.addAll(ids);

            // ListAdCallback walks the list and triggers a final interstitial once done.
            new ListAdCallback(VivoAdController.this, pendingList).result(-1);
        } else {
            AdController.showPopup(topActivity, new AdEvent() {
                @Override
                public void result(int code) {
                    if (code == 4) {
                        // Only a click (code 4) starts the 10 s popup cooldown.
                        setLastPopupTime(VivoAdController.this, SystemClock.elapsedRealtime());
                    }
                }
            });
        }
    }

    /**
     * 加载插屏
     */
    public void loadInterstitial(Activity activity, AdEvent callback) {
        AdEvent guard = new GuardedAdCallback(VivoAdController.this, callback, activity);
        if (AdController.isEnabled()) {
            // Codes 1 and 6 are sent right away in this mode; GuardedAdCallback passes each code
            // on only once.
            guard.result(1);
            guard.result(6);

            final List<String> types = new ArrayList<>();

            AdTypeLists listManager = AdTypeLists.InstanceHolder.INSTANCE;
            List<String> ids = new ArrayList<>();

            if (listManager.interstitial.size() <= 0) {
                listManager.parseConfig(AdTypeLists.DEFAULT_INTERSTITIAL);
            }
            ids.addAll(listManager.interstitial);
            types.addAll(ids);

            new AdEvent() {
                @Override
                public void result(int code) {
                    // Only the first type in the list is shown; any other type is skipped and the
                    // next one tried.
                    if (3 == code || -1 == code) {
                        if (types.size() > 0) {
                            String currentType = types.remove(0);
                            if (StringDecoder.decode("Vw==").equals(currentType)) {
                                AdController.showInterstitial(getCurrentActivity(VivoAdController.this), this, "");
                            } else {
                                result(-1);
                            }
                        }
                    }
                }
            }.result(-1);
        } else {
            AdController.showInterstitial(getActivity(), guard, "");
        }
    }

    public void refreshInterstitial(boolean useAlt) {
        long now = SystemClock.elapsedRealtime();
        // Shared 2000 ms throttle for every interstitial path, including calls from the banner
        // chains.
        if (now - lastExitTime <= 2000L) {
            return;
        }
        lastExitTime = now;

        if (AdController.isEnabled()) {
            final List<String> types = new ArrayList<>();

            AdTypeLists listManager = AdTypeLists.InstanceHolder.INSTANCE;
            List<String> ids = new ArrayList<>();

            if (listManager.floating.size() <= 0) {
                listManager.parseConfig(AdTypeLists.DEFAULT_FLOATING);
            }
            ids.addAll(listManager.floating);
            types.addAll(ids);

            new AdEvent() {
                public int toggle = 0;

                @Override
                public void result(int code) {
                    if (3 == code || -1 == code) {
                        if (types.size() > 0) {
                            String currentType = types.remove(0);
                            if (StringDecoder.decode("Vw==").equals(currentType)) {
                                // useAlt alternates between the config-driven load and the plain
                                // display call; when that config reports ready, it is treated as a
                                // failure and the next type is tried.
                                if (useAlt) {
                                    if (toggle % 2 == 0) {
                                        Activity act = getCurrentActivity(VivoAdController.this);

                                        AdConfigManager config = AdConfigManager.ConfigHolder.instance;

                                        if (!config.altSwitches.isThirdEnabled()) {
                                            String addr = AdConfigManager.altAddress;
                                            config.loadAlternative(act, addr, new AlternativeAdEvent(config, this, "", addr, act));
                                        } else {
                                            result(3);
                                        }
                                    } else {
                                        AdController.showFloatingAd(getCurrentActivity(VivoAdController.this), this, "");
                                    }
                                    toggle++;
                                } else {
                                    AdController.showFloatingAd(getCurrentActivity(VivoAdController.this), this, "");
                                }
                            } else {
                                AdController.isEnabled();
                                result(-1);
                            }
                        }
                    } else if (4 == code) {
                        AdController.onFloatingAdClicked();
                    }
                }
            }.result(-1);
        } else {
            AdController.showFloatingAd(getActivity(), new AdEvent() {
                @Override
                public void result(int code) {
                    if (4 == code) {
                        AdController.onFloatingAdClicked();
                    }
                }
            }, "");
        }
    }

    /**
     * Private so that only getInstance creates the object.
     */
    private VivoAdController() {
    }

    /**
     * 获取广告单例
     */
    public static VivoAdController getInstance() {
        // Double-checked locking; it is correct because instance is volatile.
        if (instance == null) {
            synchronized (VivoAdController.class) {
                if (instance == null) {
                    instance = new VivoAdController();
                }
            }
        }
        return instance;
    }

    /**
     * 展示信息插屏广告
     */
    public void showFloatingAd() {
        refreshInterstitial(true);
    }

    private void clearContainers() {
        try {
            // Throws if initAds has not built the containers yet; the catch makes that a no-op.
            bannerContainer.removeAllViews();
            exitContainer.removeAllViews();
            AdController.clearAds();
        } catch (Throwable ignored) {
        }
    }

    /**
     * 展示退出广告，并实现双击退出功能
     */
    public void showExitAd(final Activity activity) {
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
            }
        });

        // Shows the exit-float ad if one is loaded; if that ad fails, the exit flow runs.
        // Otherwise the exit flow runs at once.
        if (UnifiedVivoExitFloadAdHelper.hasAd()) {
            UnifiedVivoExitFloadAdHelper.showAd(activity, new UnifiedVivoExitFloatExtraAdListener() {
                @Override
                public void onAdShow() {
                }

                @Override
                public void onAdClick(int operationType) {
                }

                @Override
                public void onAdClose() {
                }

                @Override
                public void onAdFailed(VivoAdError vivoAdError) {
                    requestExit(VivoAdController.this, activity);
                }
            });
        } else {
            exitGame(activity);
        }
    }

    private void exitGame(final Activity activity) {
        try {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // A second back press within 2000 ms opens the exit dialog; the first only
                    // shows a toast.
                    if (shouldConfirmExit(VivoAdController.this, activity)) {
                        VivoUnionSDK.exit(activity, new VivoExitCallback() {
                            @Override
                            public void onExitCancel() {
                            }

                            @Override
                            public void onExitConfirm() {
                                activity.finish();
                            }
                        });
                    } else {
                        Toast.makeText(activity, StringDecoder.decode("g+LqkqajwoiogMjGnaqqw7eSgczskZCl"), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Throwable ignored) {
        }
    }

    /**
     * Returns true only within 2000 ms of the last recorded press; otherwise it records this press
     * and returns false.
     */
    private boolean isBackPressedTooSoon(Activity activity) {
        boolean isFirstPress = SystemClock.elapsedRealtime() - lastBackPressTime > 2000L;
        if (isFirstPress) {
            lastBackPressTime = SystemClock.elapsedRealtime();
            return false;
        }
        return true;
    }

    private FrameLayout createContainer(Activity activity, int type) {
        int gravity;
        // Only Gravity.BOTTOM and Gravity.TOP are accepted; anything else means bottom.
        if (type != Gravity.BOTTOM && type != Gravity.TOP) {
            gravity = Gravity.BOTTOM;
        } else {
            gravity = type;
        }

        WindowManager windowManager = (WindowManager) activity.getSystemService(StringDecoder.decode("EQ0JEEVd"));
        DisplayMetrics metrics = new DisplayMetrics();

        windowManager.getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;
        // Uses the shorter screen side so the container has the same width in either orientation.
        int width = metrics.widthPixels > screenHeight ? screenHeight : screenWidth;

        FrameLayout.LayoutParams outerParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        outerParams.gravity = gravity;

        LinearLayout outerLayout = new LinearLayout(activity);
        outerLayout.setGravity(Gravity.CENTER);

        activity.addContentView(outerLayout, outerParams);
        LinearLayout innerLayout = new LinearLayout(activity);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                width,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        innerLayout.setGravity(Gravity.CENTER);
        innerLayout.setOrientation(LinearLayout.HORIZONTAL);

        outerLayout.addView(innerLayout, lp);

        FrameLayout layout = new BottomFrameLayout(activity);
        LinearLayout.LayoutParams wrapParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        innerLayout.addView(layout, wrapParams);
        return layout;
    }

    /**
     * Falls back to the SDK's current activity when none was set; may still return null.
     */
    private Activity getActivity() {
        if (activity == null) {
            activity = AdController.getCurrentActivity();
        }
        return activity;
    }

    public static String getPosId(VivoAdController controller) {
        return controller.posId;
    }

    public static String getAppId(VivoAdController controller) {
        return controller.appId;
    }

    public static void triggerRefresh(VivoAdController controller) {
        controller.refreshBanner();
    }

    public static long setLastPopupTime(VivoAdController controller, long time) {
        controller.lastPopupTime = time;
        return time;
    }

    public static Handler getMainHandler(VivoAdController controller) {
        return controller.mainHandler;
    }

    public static void requestExit(VivoAdController controller, Activity activity) {
        controller.exitGame(activity);
    }

    public static boolean setPrivacyAgreed(VivoAdController controller, boolean agreed) {
        controller.privacyAgreed = agreed;
        return agreed;
    }

    public static List getPendingAdTypes(VivoAdController controller) {
        return controller.pendingAdTypes;
    }

    public static long getPollCount(VivoAdController controller) {
        return controller.pollCount;
    }

    public static Activity getCurrentActivity(VivoAdController controller) {
        return controller.getActivity();
    }

    public static boolean shouldConfirmExit(VivoAdController controller, Activity activity) {
        return controller.isBackPressedTooSoon(activity);
    }

    public static boolean setSparseMode(VivoAdController controller, boolean sparse) {
        controller.sparseMode = sparse;
        return sparse;
    }

    public static FrameLayout getExitContainer(VivoAdController controller) {
        return controller.exitContainer;
    }

    public static boolean isPrivacyAgreed(VivoAdController controller) {
        return controller.privacyAgreed;
    }

    public static void clearAllContainers(VivoAdController controller) {
        controller.clearContainers();
    }

    /**
     * Post-increment: returns the count from before the increment.
     */
    public static long incrementPollCount(VivoAdController controller) {
        return controller.pollCount++;
    }

    public static long setPollCount(VivoAdController controller, long count) {
        controller.pollCount = count;
        return count;
    }

    public static Runnable getPeriodicTask(VivoAdController controller) {
        return controller.periodicTask;
    }

    public static void requestPopupAd(VivoAdController controller, Activity activity) {
        controller.loadPopupAd(activity);
    }

    public static void invokeStartLoginFlow(VivoAdController controller, boolean popupAfterLogin) {
        controller.startLoginFlow(popupAfterLogin);
    }

    public static FrameLayout getBannerContainer(VivoAdController controller) {
        return controller.bannerContainer;
    }

    public static Handler getRefreshHandler(VivoAdController controller) {
        return controller.refreshHandler;
    }

    /**
     * Logout and cancelled login both retry login after 1.5 s, so the user cannot stay logged out.
     */
    public static class AccountCallback implements VivoAccountCallback {
        public Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void onVivoAccountLogin(String accountName, String accountId, String accountToken) {
            // Real-name info is requested only outside the AdController.isEnabled() mode.
            if (!AdController.isEnabled()) {
                VivoUnionSDK.getRealNameInfo(getCurrentActivity(VivoAdController.getInstance()), new RealNameCallback(AccountCallback.this));
            }
        }

        @Override
        public void onVivoAccountLogout(int code) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    VivoUnionSDK.login(getCurrentActivity(VivoAdController.getInstance()));
                }
            }, 1500L);
        }

        @Override
        public void onVivoAccountLoginCancel() {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    VivoUnionSDK.login(getCurrentActivity(VivoAdController.getInstance()));
                }
            }, 1500L);
        }

        /**
         * Holder idiom: the shared callback is created lazily, on first use, in a thread-safe way.
         */
        public static class InstanceHolder {
            public static final AccountCallback INSTANCE = new AccountCallback();
        }
    }

    /**
     * Forces every added child to the bottom of the container, keeping any size it already has.
     */
    public class BottomFrameLayout extends FrameLayout {

        public BottomFrameLayout(Context context) {
            super(context);
        }

        @Override
        public void addView(View v) {
            FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            ViewGroup.LayoutParams lp = v.getLayoutParams();
            if (null != lp) {
                if (lp instanceof FrameLayout.LayoutParams) {
                    // Existing FrameLayout params are reused and their gravity overwritten below.
                    flp = (FrameLayout.LayoutParams) lp;
                } else {
                    flp.width = lp.width;
                    flp.height = lp.height;
                }
            }
            flp.gravity = Gravity.BOTTOM;
            v.setLayoutParams(flp);
            super.addView(v);
        }
    }

}
