/*
 * Sets up the "base" module. onStart runs from SdkInitializer.preInit: it loads the API client's
 * settings, starts channel handling and registers two databases with the shared registry. It then
 * replaces the default uncaught-exception handler and starts an async lookup of the device's
 * public IP. onAttach runs later, from SdkInitializer.finishInit. It sends urgent logs at once and
 * queues the error-log upload on the shared handler for two minutes later. On a crash, the handler
 * logs the throwable and tries to show a restart dialog on the current activity. Only if no dialog
 * could be requested does it pass the crash to the handler that was installed before.
 */
package com.zenletia.internal.sdk.base;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zenletia.dispatch.ActivityRecord;
import com.zenletia.dispatch.ActivityStack;
import com.zenletia.sdk.base.Analytics;
import com.zenletia.sdk.base.ChannelManager;
import com.zenletia.sdk.base.db.DatabaseRegistry;
import com.zenletia.sdk.base.dialog.TipDialog;
import com.zenletia.sdk.base.http.ApiResult;
import com.zenletia.sdk.base.http.HttpCallback;
import com.zenletia.sdk.base.http.HttpManager;
import com.zenletia.sdk.base.http.HttpRequest;
import com.zenletia.sdk.base.http.ParseResult;
import com.zenletia.sdk.base.http.R;
import com.zenletia.sdk.base.http.ResponseError;
import com.zenletia.sdk.base.http.ResponseParser;
import com.zenletia.sdk.base.logging.AppUtils;
import com.zenletia.sdk.base.logging.JsonWrapper;
import com.zenletia.sdk.base.logging.LogManager;
import com.zenletia.sdk.base.logging.Logger;

public class BaseSdkLib extends Module {
    private Logger logger = new Logger("BaseSdkLib");
    public BaseSdkLib() {
        super("1.2.3.beta6");
    }

    @Override
    public String getKey() {
        return "base";
    }

    @Override
    public void onAttach(Context app) {
        super.onAttach(app);
        Handler handler = SdkInitializer.getHandler();
        // The delay is 1000 * 120 = 120000 ms, so error logs go up two minutes after attach, on
        // whatever looper the shared handler was bound to in preInit.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LogManager.getInstance().uploadErrorLogs();
            }
        }, 1000 * 120L);
        LogManager.getInstance().uploadUrgentLogs();
    }

    @Override
    public void onStart(Context app) {
        // The cast throws ClassCastException unless the Analytics singleton is a
        // ZenletiaApiClient. loadAssets must run before any submit, because reportEvent reads the
        // converters it sets.
        ZenletiaApiClient apiClient = (ZenletiaApiClient) Analytics.getInstance();
        apiClient.loadAssets(app);
        ChannelManager.getInstance().initialize(app);
        DatabaseRegistry.getInstance().register(CacheDatabase.getInstance());
        DatabaseRegistry.getInstance().register(LogStore.getInstance());
        // The previous handler is captured before the replacement so crashes can still be passed
        // on to it. It may be null, and every hand-off below checks for that.
        Thread.UncaughtExceptionHandler oldHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                logger.error("uncaughtException: thread=" + thread.getName(), throwable);
                LogManager.getInstance().logAsyncWithException(1, 401, "system_exception", throwable);

                // On the main thread, showRestartTip(true) builds the dialog on a new thread with
                // its own Looper instead of on this crashing thread.
                if (thread.getId() == Looper.getMainLooper().getThread().getId()) {
                    if (!showRestartTip(true) && oldHandler != null) {
                        oldHandler.uncaughtException(thread, throwable);
                    }
                } else {
                    // handled[0] records whether a dialog was requested. handled[1] signals that
                    // the main-thread attempt has finished. The array is also the monitor that the
                    // crashing thread waits on.
                    final boolean[] handled = new boolean[2];
                    Handler handler = SdkInitializer.getHandler();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            handled[0] = showRestartTip(false);
                            // handled[1] is set and waiters are woken from a short-lived separate
                            // thread, only after handled[0] has been written on the handler's
                            // thread.
                            new Thread() {
                                @Override
                                public void run() {
                                    synchronized (handled) {
                                        handled[1] = true;
                                        handled.notifyAll();
                                    }
                                }
                            }.start();
                        }
                    });
                    // block the crashing thread until the main thread has tried to show the dialog
                    synchronized (handled) {
                        try {
                            // The loop re-checks the flag after every wakeup. If the thread is
                            // interrupted, the wait ends early with handled[0] possibly still
                            // false, and then the old handler runs.
                            while (!handled[1]) {
                                handled.wait();
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (!handled[0] && oldHandler != null) {
                            oldHandler.uncaughtException(thread, throwable);
                        }
                    }
                }
            }

            // Returns true only when the top ActivityStack record holds an activity that is not
            // finishing. True means a dialog was requested, not that it became visible.
            public boolean showRestartTip(boolean loop) {
                ActivityRecord ar = ActivityStack.getInstance().getCurrent();
                if (ar != null) {
                    final Activity activity = ar.getActivity();
                    if (activity != null && !activity.isFinishing()) {
                        if (loop) {
                            new Thread() {
                                @Override
                                public void run() {
                                    // Looper.prepare gives this worker thread a message queue for
                                    // the dialog's window. Looper.loop then blocks the thread for
                                    // as long as the dialog lives.
                                    Looper.prepare();
                                    showRestartDialog(activity);
                                    Looper.loop();
                                }
                            }.start();
                        } else {
                            showRestartDialog(activity);
                        }
                        return true;
                    }
                }
                return false;
            }

            public void showRestartDialog(final Activity activity) {
                String message = activity.getString(R.string.zenletia_restart);
                TipDialog dialog = new TipDialog(activity, "Tips", message);
                // Either button ends in AppUtils.exitApp. Confirm first schedules a restart
                // through the application context, which outlives the activity.
                dialog.setOnConfirm(new Runnable() {
                    @Override
                    public void run() {
                        AppUtils.scheduleRestart(activity.getApplicationContext());
                        AppUtils.exitApp();
                    }
                });
                dialog.setOnCancel(new Runnable() {
                    @Override
                    public void run() {
                        AppUtils.exitApp();
                    }
                });
                dialog.show();
            }
        });
        // The IP lookup response is not plain JSON, so the custom parser cuts out the text between
        // the first '{' and the last '}' and stores that object's "cip" string in
        // ParseResult.data.
        HttpManager.getInstance().createRequest().setUrl("http://pv.sohu.com/cityjson?ie=utf-8").get()
                .setParser(new ResponseParser() {
                    @Override
                    public ParseResult parse(String raw) {
                        ParseResult r = new ParseResult();
                        r.raw = raw;
                        if (!TextUtils.isEmpty(raw)) {
                            int s = raw.indexOf('{');
                            int e = raw.lastIndexOf('}');
                            // Example: with '{' at index 4 and the last '}' at 20, length is 17
                            // and substring(4, 21) is parsed. If '{' is missing, s is -1. If only
                            // '}' is missing, length is at most 0. Either way data stays null.
                            int length = e - s + 1;
                            if (s >= 0 && length > 0) {
                                JsonWrapper json = JsonWrapper.parse(raw.substring(s, e + 1));
                                r.data = json.getChild("cip").getString();
                            }
                        }
                        return r;
                    }
                })
                .setCallback(new HttpCallback() {
                    @Override
                    public void onSuccess(HttpRequest request, ApiResult result) {
                        String ip = (String) result.json;
                        // A null IP leaves SdkCore's value unchanged, and errors are ignored, so
                        // startup never depends on this lookup.
                        if (ip != null) {
                            SdkCore.getInstance().setPublicIp(ip);
                        }
                    }

                    @Override
                    public void onError(HttpRequest request, ResponseError error) {

                    }
                }).executeAsync();
    }
}
