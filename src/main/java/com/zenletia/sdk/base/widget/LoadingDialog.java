package com.zenletia.sdk.base.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.zenletia.sdk.base.http.R;

/**
 * A spinner with "Loading…" shown while a request runs.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
        // This must come before setContentView, because Android throws if a window feature is
        // requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back and outside taps cannot dismiss it, so the owner must call dismiss.
        setCancelable(false);
        setContentView(R.layout.zenletia_dialog_loading);
    }
}
