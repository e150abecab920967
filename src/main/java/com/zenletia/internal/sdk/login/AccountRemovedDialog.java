/*
 * Shows a blocking notice built from the "removed_info" config, with its tips and support text, or
 * a fallback string when both are empty. The close button opens the configured link, if there is
 * one, and then exits the app.
 */
package com.zenletia.internal.sdk.login;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zenletia.internal.sdk.base.SdkCore;
import com.zenletia.platform.login.BaseDialog;
import com.zenletia.sdk.base.logging.AppUtils;
import com.zenletia.sdk.base.logging.JsonWrapper;
import com.zenletia.sdk.base.http.R;

public class AccountRemovedDialog extends BaseDialog {
    
    public AccountRemovedDialog(Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Neither the back key nor a tap outside dismisses it, so the close button is the only way
        // out.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.zenletia_login_dialog_stop);
        TextView textView = (TextView) findViewById(R.id.zenletia_msg);

        JsonWrapper wrapper = SdkCore.getInstance().getConfig().getChild("removed_info");
        final String tips = wrapper.getChild("tips").getString();
        final String support = wrapper.getChild("support").getString();
        final String link = wrapper.getChild("link").getString();
        if (TextUtils.isEmpty(tips) && TextUtils.isEmpty(support)) {
            textView.setText(R.string.zenletia_login_msg_notSupported);
        } else {
            // A null part prints as empty text. Example: tips "A" with support null gives "A", two
            // line breaks, then nothing.
            textView.setText(String.format("%s\n\n%s", tips == null ? "" : tips,
                    support == null ? "" : support));
        }

        findViewById(R.id.zenletia_close)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!TextUtils.isEmpty(link)) {
                            try {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(link));
                                // A link that no app can handle throws here. The exception is
                                // printed and the exit below still runs.
                                getContext().startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        AppUtils.exitApp();
                    }
                });
    }
}
