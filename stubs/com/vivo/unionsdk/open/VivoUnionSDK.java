package com.vivo.unionsdk.open;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the vivo union SDK (sign-in, real-name info, exit dialog; not served by a registry). No real
 * accounts: login answers the registered callback with the account it is given (none: cancelled), real-name info
 * with the values it is given, and exit shows a plain confirm/cancel dialog.
 */
public class VivoUnionSDK {
    public static String appId;
    public static boolean privacyAgreed;
    public static VivoAccountCallback accountCallback;
    public static int loginCount;
    public static String accountName = "player";
    public static String openId = "0";
    public static String authToken = "";
    public static boolean realName = true;
    public static int age = 18;
    public static AlertDialog exitDialog;

    public static void initSdk(Context context, String appId, boolean debug) {
        VivoUnionSDK.appId = appId;
    }

    public static void onPrivacyAgreed(Context context) {
        privacyAgreed = true;
    }

    public static void registerAccountCallback(Activity activity, VivoAccountCallback callback) {
        accountCallback = callback;
    }

    public static void login(Activity activity) {
        loginCount++;
        final VivoAccountCallback callback = accountCallback;
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (accountName == null) {
                    callback.onVivoAccountLoginCancel();
                } else {
                    callback.onVivoAccountLogin(accountName, openId, authToken);
                }
            }
        });
    }

    public static void getRealNameInfo(Activity activity, VivoRealNameInfoCallback callback) {
        callback.onGetRealNameInfoSucc(realName, age);
    }

    public static void exit(Activity activity, final VivoExitCallback callback) {
        exitDialog = new AlertDialog.Builder(activity)
                .setMessage("Exit?")
                .setPositiveButton("Exit", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onExitConfirm();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onExitCancel();
                    }
                })
                .create();
        exitDialog.show();
    }
}
