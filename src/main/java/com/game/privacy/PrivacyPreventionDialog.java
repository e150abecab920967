/*
 * Builds a centred dialog from the prevention layout that the back key and outside touches cannot
 * close. On each show, it clears the window's decor padding and sets the width to six sevenths of
 * the shorter screen side, with the height wrapping its content.
 */
package com.game.privacy;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;

import com.app.resources.Resources;

public class PrivacyPreventionDialog extends Dialog{

    public PrivacyPreventionDialog(Context context) {
        super(context, Resources.StyleRes.PrivacyThemeDialog);
        setContentView(Resources.LayoutRes.dialog_prevention);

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
                // The shorter side keeps the width the same in portrait and landscape; at
                // 1080x2340, 1080/7 = 154 (integer division), times 6 is 924 px.
                sw = sw>sh?sh:sw;
                getWindow().setLayout(sw/7*6, LayoutParams.WRAP_CONTENT);
            }


        });
    }
}
