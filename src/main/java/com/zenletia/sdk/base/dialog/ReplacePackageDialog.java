package com.zenletia.sdk.base.dialog;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.zenletia.sdk.base.http.R;

/**
 * Asks the player to install the package that replaces this one, and opens its url.
 */
public class ReplacePackageDialog extends TipDialog {

    /**
     * The confirm task opens the given url with an ACTION_VIEW intent started from the activity.
     */
    public ReplacePackageDialog(final Activity activity, final String url) {
        super(activity, activity.getString(R.string.zenletia_replace_title), activity.getString(R.string.zenletia_replace_message));
        setOnConfirm(new Runnable() {
            @Override
            public void run() {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cancel button is hidden only after TipDialog has wired its views. Because the dialog
        // is not cancelable, confirm is the only way out.
        findViewById(R.id.zenletia_dialog_cancel).setVisibility(View.GONE);
    }
}
