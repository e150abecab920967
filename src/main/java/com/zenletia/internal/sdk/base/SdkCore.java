/*
 * Holds process-wide SDK data in one shared instance: app identity from the package manager and
 * manifest metadata, a private SharedPreferences store, config objects, request ids, value
 * converters and receiver classes. init must run before the preference, converter and gaid
 * methods, because it sets the application context and creates prefs and the converter map they
 * rely on. The advertising id is read from prefs or fetched on a single background thread. Callers
 * waiting through whenGaidReady are queued until the result comes back through SdkInitializer's
 * handler.
 */
package com.zenletia.internal.sdk.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.gson.Gson;
import com.zenletia.sdk.base.ProcessInfo;
import com.zenletia.sdk.base.logging.AppUtils;
import com.zenletia.sdk.base.logging.JsonWrapper;
import com.zenletia.sdk.base.logging.Logger;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 系统公共数据
 */
public class SdkCore
{
    public static SdkCore instance;
    public Context appContext;
    public SharedPreferences prefs;
    public JsonWrapper config = new JsonWrapper(null);
    public JsonWrapper secondaryConfig = new JsonWrapper(null);

    public int versionCode;
    public String versionName;
    public String sdkVersion;
    public String sdkKey;
    public String appName;
    /**
     * Both are cached in prefs under their own names; gaid stays null until the stored value or a
     * fetch supplies it.
     */
    public String gaid, publicIp;
    public Logger logger = new Logger("SdkData");
    /**
     * True while a fetch is running, so further requests only add their callbacks to
     * pendingCallbacks instead of starting another fetch.
     */
    public boolean requestingGaid = false;
    /**
     * Counts started fetches and is never reset, so once five have run, every later fetch reports
     * null at once.
     */
    public int retryCount = 0;
    public LinkedList<Callback> pendingCallbacks;
    public ThreadPoolExecutor executor;
    public long firstInitialTime;

    /* 事件转换器相关 */
    public Gson gson = new Gson();
    public Map<String, Converter> converters;
    public FallbackValue fallback = new FallbackValue();

    public int requestSeq = 0;
    public int baseId = 2000;
    public List<Class<? extends BroadcastReceiver>> receivers;

    public SdkCore()
    {
    }

    public static SdkCore getInstance()
    {
        if (instance == null)
        {
            synchronized (SdkCore.class)
            {
                if (instance == null)
                {
                    instance = new SdkCore();
                }
            }
        }
        return instance;
    }

    public void init(Context context)
    {
        this.appContext = context.getApplicationContext();
        this.converters = new HashMap<>();
        this.sdkVersion = AppUtils.getMetaData(context, "com.zenletia.sdk.api_version");

        PackageManager pm = context.getPackageManager();
        try
        {
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
            this.versionCode = info.versionCode;
            this.versionName = info.versionName;
            ApplicationInfo appInfo = info.applicationInfo;
            this.appName = String.valueOf(pm.getApplicationLabel(appInfo));
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // If the package lookup fails, versionCode and appName keep their defaults of 0 and
            // null, and init continues.
            e.printStackTrace();
        }
        this.sdkKey = AppUtils.getMetaData(context, "com.zenletia.sdk.key");
        logger.info("sdkKey: " + this.sdkKey);

        prefs = context.getSharedPreferences("com_zenletia_storage", Context.MODE_PRIVATE);
        publicIp = prefs.getString("publicIp", null);
        gaid = prefs.getString("gaid", null);
        // Fetched only when nothing is stored and ProcessInfo reports enabled; a stored id is used
        // as is without refetching.
        if (TextUtils.isEmpty(gaid) && ProcessInfo.getInstance().isEnabled())
        {
            fetchGaid(context);
        }
        long now = System.currentTimeMillis();
        // Returns the stored time or, on the first run, now itself, so only the first run finds
        // them equal and saves it. Example: a first init at 1000 saves 1000; a later init at 5000
        // reads 1000 and skips the write.
        firstInitialTime = prefs.getLong("first_initial_time", now);
        if (now == firstInitialTime)
        {
            prefs.edit().putLong("first_initial_time", now).apply();
        }
    }

    public String getAppName()
    {
        return appName;
    }

    public int getVersionCode()
    {
        return versionCode;
    }

    public String getVersionName()
    {
        return versionName;
    }

    public String getSdkVersion()
    {
        return sdkVersion;
    }

    public String getSdkKey()
    {
        return sdkKey;
    }

    public JsonWrapper getConfig()
    {
        return config;
    }

    public int nextId()
    {
        // Post-increment: the first call returns 2000 and the second returns 2001.
        return baseId + requestSeq++;
    }

    public String getGaid()
    {
        return gaid;
    }

    public void setPublicIp(String publicIp)
    {
        this.publicIp = publicIp;
        // Also persists the value; a null ip removes the stored key.
        writePref("publicIp", publicIp);
    }

    public String getPublicIp()
    {
        return publicIp;
    }

    /**
     * 异步获取Google广告ID
     */
    private void fetchGaid(final Context context)
    {
        // A fetch already running will drain the pending callbacks when it finishes, so a second
        // one is not started.
        if (requestingGaid)
        {
            return;
        }

        // 最多尝试5次
        if (retryCount >= 5)
        {
            // call it anyway
            onGaidReady(null);
            return;
        }

        if (executor == null)
        {
            // One core thread, one max thread and an unbounded queue, so fetches run one at a
            // time.
            executor = new ThreadPoolExecutor(1, 1,
                    5, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        }

        requestingGaid = true;
        retryCount++;
        executor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                String gaid;
                try
                {
                    com.google.android.gms.ads.identifier.AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    gaid = info.getId();
                    // 持久化
                    writePref("gaid", gaid);
                }
                catch (Exception e)
                {
                    // Any exception yields null, which is still posted so requestingGaid is
                    // cleared and the callbacks run.
                    gaid = null;
                }

                final String result = gaid;
                // Posts back through SdkInitializer's handler, so onGaidReady and its callbacks
                // run on that handler's thread, not on the executor's.
                SdkInitializer.getHandler().post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        SdkCore.this.onGaidReady(result);
                    }
                });
            }
        });
    }

    /**
     * 当Gaid获取到时的回调
     */
    private void onGaidReady(String gaid)
    {
        // Overwrites gaid even with null, so after a failed fetch a later whenGaidReady call
        // fetches again, up to the retry limit.
        this.gaid = gaid;
        requestingGaid = false;
        if (pendingCallbacks != null)
        {
            while (pendingCallbacks.size() > 0)
            {
                // Callbacks run in the order they were queued and are removed before they run, so
                // each receives the result once.
                Callback callback = pendingCallbacks.removeFirst();
                callback.onResult(gaid);
            }
        }
    }

    /**
     * 当GaID获取到时的回调
     * @param callback 回调
     */
    public void whenGaidReady(Callback callback)
    {
        if (TextUtils.isEmpty(gaid))
        {
            if (!ProcessInfo.getInstance().isEnabled())
            {
                // When ProcessInfo is disabled, the caller gets an empty string at once and
                // nothing is queued or fetched.
                callback.onResult("");
                return;
            }
            if (pendingCallbacks == null)
            {
                pendingCallbacks = new LinkedList<>();
            }
            pendingCallbacks.add(callback);
            // Queued before fetching so the callback is still drained when fetchGaid ends the wait
            // at once after its retry limit.
            fetchGaid(appContext);
        }
        else
        {
            callback.onResult(gaid);
        }
    }

    /**
     * 获取SharedPreferences的Boolean类型值
     *
     * @param key Key
     * @return 存储的值
     */
    public boolean getPrefBoolean(String key)
    {
        return prefs.getBoolean(key, false);
    }

    /**
     * 获取SharedPreferences的String类型值
     *
     * @param key Key
     * @return 存储的值
     */
    public String getPrefString(String key)
    {
        return prefs.getString(key, null);
    }

    /**
     * 向SharedPreferences写入值
     *
     * @param key   Key
     * @param value 写的值
     */
    private void writePref(String key, String value)
    {
        (value == null ? prefs.edit().remove(key) : prefs.edit().putString(key, value)).apply();
    }

    public void setConfig(JsonWrapper config)
    {
        this.config = config;
    }

    /**
     * 获取从Gson转对象的存储的值
     *
     * @param key  Key
     * @param type 值类型
     * @return 值
     */
    public <T> T getObject(String key, Class<T> type)
    {
        String json = prefs.getString(key, null);
        if (json == null)
        {
            return null;
        }
        // Gson throws JsonSyntaxException when the stored text is not valid JSON for type.
        return gson.fromJson(json, type);
    }

    /**
     * 将值转Json字符串后写入到SharedPreferences
     *
     * @param key   Key
     * @param value 写的值
     */
    public void putObject(String key, Object value)
    {
        // A null value removes the key through writePref, so getObject then returns null.
        String json = value == null ? null : gson.toJson(value);
        writePref(key, json);
    }

    /**
     * 将String类型的值写入SharedPreferences
     *
     * @param key   Key
     * @param value 写的值
     */
    public void putString(String key, String value)
    {
        writePref(key, value);
    }

    /**
     * 将Boolean类型的值写入SharedPreferences
     *
     * @param key   Key
     * @param value 写的值
     */
    public void putBoolean(String key, boolean value)
    {
        prefs.edit().putBoolean(key, value).apply();
    }

    /**
     * 获取一个值的Converter类型
     *
     * @param key Key
     * @return Converter类型
     */
    public Converter getConverter(String key)
    {
        Converter converter = converters.get(key);
        // Keys without a registered converter get the shared fallback, which returns values
        // unchanged.
        return converter == null ? fallback : converter;
    }

    /**
     * 注册转换器
     *
     * @param key       key
     * @param converter 转换器
     */
    public void registerConverter(String key, Converter converter)
    {
        // A second registration under the same key replaces the first.
        converters.put(key, converter);
    }

    public void notifyReceivers(Context context, Intent intent)
    {
        if (receivers != null)
        {
            for (Class<? extends BroadcastReceiver> clazz : receivers)
            {
                try
                {
                    // A new receiver is made on each call through its no-arg constructor; a
                    // failure in one is printed, and the loop goes on to the next.
                    clazz.newInstance().onReceive(context, intent);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 值转换器，默认返回原值
     */
    public static abstract class Converter
    {
        /**
         * 转字符串
         *
         * @param value 原值
         * @return 目标值
         */
        public String convertString(String value)
        {
            return value;
        }

        /**
         * 转整型
         *
         * @param value 原值
         * @return 目标值
         */
        public int convertInt(int value)
        {
            return value;
        }
    }

    /**
     * Adds nothing, so it keeps the pass-through behavior of Converter.
     */
    public static class FallbackValue extends Converter
    {
    }

    public interface Callback
    {
        void onResult(String gaid);
    }

}
