/*
 * Shows a web page in a WebView with a back button that finishes the activity. Subclasses choose
 * the layout and the page through the two protected hooks, which onCreate calls before it loads
 * the page. The layout must contain btn_back and web_view, and onDestroy also needs
 * web_view_container.
 */
package com.game.privacy;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.app.resources.Resources;

/**
 * Shows the privacy policy from the URL PrivacyManager stores.
 */
public class PrivacyPolicyActivity extends Activity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout());
        findViewById(Resources.IdRes.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        webView = (WebView) findViewById(Resources.IdRes.web_view);
        // A plain WebViewClient keeps link navigation inside this WebView instead of passing it to
        // an outside browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url());
    }

    protected int layout() {
        return Resources.LayoutRes.activity_privacy_policy;
    }

    /**
     * By default this is the game privacy URL; TermsActivity overrides it with the agreement URL.
     */
    protected String url() {
        return PrivacyManager.getInstance().getGamePrivacyUrl(this);
    }

    @Override
    protected void onDestroy() {
        // The WebView is detached from its container before it is destroyed.
        ((ViewGroup) findViewById(Resources.IdRes.web_view_container)).removeView(webView);
        webView.destroy();
        super.onDestroy();
    }
}
