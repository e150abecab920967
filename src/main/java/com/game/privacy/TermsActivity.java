package com.game.privacy;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.app.resources.Resources;

/**
 * Shows the user agreement from the URL PrivacyManager stores.
 */
public class TermsActivity extends Activity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Resources.LayoutRes.activity_terms);
        findViewById(Resources.IdRes.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        webView = (WebView) findViewById(Resources.IdRes.web_view);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(PrivacyManager.getInstance().getAgreementUrl(this));
    }

    @Override
    protected void onDestroy() {
        // The WebView is detached from its container before it is destroyed.
        ((ViewGroup) findViewById(Resources.IdRes.web_view_container)).removeView(webView);
        webView.destroy();
        super.onDestroy();
    }
}
