package com.game.privacy;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;

import com.app.resources.Resources;

/**
 * Modal dialog built from dialog_privacy in the PrivacyThemeDialog style; back and outside taps do
 * nothing.
 */
public class PrivacyDialog extends Dialog{

    public PrivacyDialog(Context context) {
        super(context, Resources.StyleRes.PrivacyThemeDialog);
        setContentView(Resources.LayoutRes.dialog_privacy);

        // Only the layout's buttons close it; the width is set by PrivacyManager after show().
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        getWindow().setGravity(Gravity.CENTER);
    }
}
