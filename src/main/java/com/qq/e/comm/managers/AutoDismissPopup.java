package com.qq.e.comm.managers;

import android.app.Activity;
import android.app.Application;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

public class AutoDismissPopup extends PopupWindow {

	public Handler handler = new Handler(Looper.getMainLooper());
	public FrameLayout contentLayout;
	public View anchorView;
	public int gravity = Gravity.BOTTOM;
	public long timeoutMillis = 10000;

	public static AutoDismissPopup instance;

	public Runnable dismissRunnable = new Runnable() {
		@Override
		public void run() {
			dismissInternal();
		}
	};

	public Activity activity;
	public AutoDismissPopup(Activity activity, int gravity, long delay) {
		super(activity);
		this.activity = activity;
		this.gravity = gravity;
		this.timeoutMillis = delay;
		setFocusable(false);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	public Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
		@Override
		public void onActivityCreated(Activity activity, Bundle bundle) {}

		@Override
		public void onActivityStarted(Activity activity) {}

		@Override
		public void onActivityResumed(Activity activity) {}

		@Override
		public void onActivityPaused(Activity activity) {}

		@Override
		public void onActivityStopped(Activity activity) {}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}

		@Override
		public void onActivityDestroyed(Activity activity) {
			if (activity != null && activity.equals(AutoDismissPopup.this.activity)) {
				dismissInternal();
			}
		}
	};

	public void dismissInternal() {
		super.dismiss();
		try {
			handler.removeCallbacks(dismissRunnable);
			this.activity.getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
		} catch (Throwable ignored) {
		}
	}

	// Ignored: the popup is closed only through dismissInternal().
	@Override
	public void dismiss() {

	}
}
