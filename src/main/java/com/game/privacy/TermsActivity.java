package com.game.privacy;

import com.app.resources.Resources;

/**
 * Shows the user agreement from the URL PrivacyManager stores.
 */
public class TermsActivity extends PrivacyPolicyActivity {

    @Override
    protected int layout() {
        return Resources.LayoutRes.activity_terms;
    }

    @Override
    protected String url() {
        // Same screen and teardown as the policy page; only the layout and URL differ.
        return PrivacyManager.getInstance().getAgreementUrl(this);
    }
}
