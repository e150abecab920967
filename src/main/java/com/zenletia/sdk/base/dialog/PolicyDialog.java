/*
 * Shows the pages from SdkInitializer.getPolicyPages in a WebView, with one numbered link per
 * page. Agreement is stored in SdkCore under a key built from the app's version code, so a new
 * version asks again. The dialog cannot be cancelled, so only its buttons close it.
 */
package com.zenletia.sdk.base.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.zenletia.internal.sdk.base.SdkCore;
import com.zenletia.internal.sdk.base.SdkInitializer;
import com.zenletia.sdk.base.SdkBase;
import com.zenletia.sdk.base.http.R;
import com.zenletia.sdk.base.logging.AppUtils;

/**
 * The SDK's policy pages (assets given to setPolicyPages) with agree and refuse. Agreeing is
 * stored per app version; with doubleConfirm the first refusal warns and the second exits the app.
 */
public class PolicyDialog extends Dialog {

    private final Activity activity;
    private final boolean doubleConfirm;
    /**
     * Set by the first refusal when doubleConfirm is on; the next refusal exits the app.
     */
    private boolean exitPending;

    public PolicyDialog(Activity activity, boolean doubleConfirm) {
        super(activity);
        this.activity = activity;
        this.doubleConfirm = doubleConfirm;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zenletia_dialog_policy);
        final WebView web = (WebView) findViewById(R.id.zenletia_dialog_web);
        ViewGroup pages = (ViewGroup) findViewById(R.id.zenletia_dialog_pages);
        String[] paths = ((SdkInitializer) SdkBase.getInstance()).getPolicyPages();
        if (paths != null) {
            for (final String path : paths) {
                if (path == null) {
                    continue;
                }
                // Only the first non-null path loads at once, because the child count is zero
                // until the first link is added. Null entries are skipped and get no number.
                // Example: ["a", null, "b"] yields link 1 for a and link 2 for b.
                if (pages.getChildCount() == 0) {
                    web.loadUrl("file:///android_asset/" + path);
                }
                TextView link = new TextView(activity);
                link.setPadding(0, 8, 24, 8);
                link.setTextColor(0xFF1E6FD9);
                // The page number is the link's 1-based position, filled into the
                // zenletia_policy_page string.
                link.setText(activity.getString(R.string.zenletia_policy_page, pages.getChildCount() + 1));
                link.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        web.loadUrl("file:///android_asset/" + path);
                    }
                });
                pages.addView(link);
            }
        }
        findViewById(R.id.zenletia_dialog_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SdkCore core = SdkCore.getInstance();
                // Example: with version code 12, this stores "policy_12" as true.
                core.putBoolean("policy_" + core.getVersionCode(), true);
                dismiss();
            }
        });
        final Button refuse = (Button) findViewById(R.id.zenletia_dialog_cancel);
        refuse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without doubleConfirm, refusing just closes the dialog and stores nothing. With
                // doubleConfirm, the first press shows the warning message and relabels the
                // button, and the second press closes the dialog and exits the app.
                if (!doubleConfirm) {
                    dismiss();
                } else if (exitPending) {
                    dismiss();
                    AppUtils.exitApp();
                } else {
                    exitPending = true;
                    findViewById(R.id.zenletia_dialog_message).setVisibility(View.VISIBLE);
                    refuse.setText(R.string.zenletia_policy_exit);
                }
            }
        });
    }
}
