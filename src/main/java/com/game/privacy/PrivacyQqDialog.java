/*
 * Same window setup as PrivacyPreventionDialog, but it inflates the qq layout: not cancelable,
 * centred, no decor padding, and six sevenths of the shorter screen side wide.
 */
package com.game.privacy;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;

import com.app.resources.Resources;

public class PrivacyQqDialog extends Dialog{
    public PrivacyQqDialog(Context context) {
        super(context, Resources.StyleRes.PrivacyThemeDialog);
        setContentView(Resources.LayoutRes.dialog_qq);

        setCancelable(false);
        setCanceledOnTouchOutside(false);

        setOnShowListener(new OnShowListener() {

            @Override
            public void onShow(DialogInterface dialogInterface) {
                Window window = getWindow();
                window.setGravity(Gravity.CENTER);
                window.getDecorView().setPadding(0, 0, 0, 0);

                int sw = ScreenMetrics.getScreenWidth(getContext());
                int sh = ScreenMetrics.getScreenHeight(getContext());
                // Dividing before multiplying rounds down; a shorter side of 720 gives 720/7 =
                // 102, times 6 is 612 px.
                sw = sw>sh?sh:sw;
                getWindow().setLayout(sw/7*6, LayoutParams.WRAP_CONTENT);
            }

        });
    }
}
