package com.qq.e.comm.managers;

import android.app.Activity;
import android.app.ActivityManager;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.List;

public class ActivityUtils {
    public static boolean isTopActivity(Activity act) {
        if (act == null) {
            return false;
        }
        try {
            String realClass = act.getClass().getName();
            if (!TextUtils.isEmpty(realClass)) {
                ActivityManager am = (ActivityManager) act.getSystemService(StringDecoder.decode(""));
                List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
                if (tasks != null && tasks.size() > 0 &&
                        realClass.equals(tasks.get(0).topActivity.getClassName())) {
                    return true;
                }
            }
        } catch (Throwable e) {
        }

        return false;
    }

    public static String processName = "";

    public static String getProcessName(Activity act) {
        try {
            if (!TextUtils.isEmpty(processName) && !processName.equals(act.getPackageName())) {
                return processName;
            }
            Object activityThreadObj;
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                //7.1及其之前的系统
                Class activityThreadClazz = Class.forName(StringDecoder.decode(""));
                Method currentActivityThreadMethod = activityThreadClazz.getMethod(StringDecoder.decode(""));
                activityThreadObj = currentActivityThreadMethod.invoke(null);
            } else {
                //7.1以上的系统
                Class activityThreadClazz = ActivityManager.class;
                Method currentActivityThreadMethod = activityThreadClazz.getMethod(StringDecoder.decode(""));
                activityThreadObj = currentActivityThreadMethod.invoke(null);
            }
            Method getToken = Activity.class.getMethod(StringDecoder.decode(""));
            IBinder iBinder = (IBinder) getToken.invoke(act);
            Method getProcessNameMethod = activityThreadObj.getClass().getMethod(StringDecoder.decode(""), IBinder.class);
            processName = (String) getProcessNameMethod.invoke(activityThreadObj, iBinder);
            return processName;
        } catch (Throwable e) {
            return "";
        }
    }
}
