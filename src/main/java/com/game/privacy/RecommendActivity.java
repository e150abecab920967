/*
 * Screen with a back button and one switch for personalised recommendations. onCreate sets the
 * switch from PrivacyManager before it attaches the listener, so setting the starting state does
 * not write anything back.
 */
package com.game.privacy;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import com.app.resources.Resources;

/**
 * The personalised-recommendation switch; its state is what PrivacyManager.isRecommendEnabled
 * reads.
 */
public class RecommendActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Resources.LayoutRes.activity_recommend);
        findViewById(Resources.IdRes.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        CompoundButton switchView = (CompoundButton) findViewById(Resources.IdRes.s_v);
        switchView.setChecked(PrivacyManager.getInstance().isRecommendEnabled(this));
        switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle is saved at once as a Boolean under SP_RECOMMEND_SWITCH. There is no
                // save step, so leaving with the back button loses nothing.
                PrefsHelper.put(RecommendActivity.this, "SP_RECOMMEND_SWITCH", isChecked);
            }
        });
    }
}
