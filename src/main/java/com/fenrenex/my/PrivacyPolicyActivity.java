/*
 * Screen that shows the text from PrivacyPolicy below a back arrow that finishes the activity, and
 * shows the user agreement only when the configured language code is Simplified Chinese.
 */
package com.fenrenex.my;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrenex.R;
import com.fenrenex.base.BaseActivity;

public class PrivacyPolicyActivity extends BaseActivity {
    @Override
    protected void init() {
        ImageView ivBack = findViewById(R.id.iv_back);
        ivBack.setImageResource(R.mipmap.arrow_left_dark);
        ((TextView)findViewById(R.id.tv_title)).setText(R.string.privacy_policy);
        PrivacyPolicy policy = new PrivacyPolicy(this);
        TextView tvText = findViewById(R.id.tv_text);
        tvText.setText(policy.getText());
        ivBack.setOnClickListener(v -> {
            finish();
        });
        // If language_code cannot be parsed, the exception is swallowed and both agreement views
        // keep their layout visibility with no agreement text set.
        try {
            int langugaeCode = Integer.parseInt(getString(R.string.language_code));
            // For every other language, the agreement body and its title are both removed from the
            // layout.
            if (langugaeCode != PrivacyPolicy.LANGUAGE_CODE_CHINESE_SIMPLIFIED) {
                findViewById(R.id.tv_user_agreement).setVisibility(View.GONE);
                findViewById(R.id.tv_user_agreement_title).setVisibility(View.GONE);
            } else {
                ((TextView)findViewById(R.id.tv_user_agreement)).setText(policy.getUserAgreenment());
            }
        } catch ( Exception e) {}
    }

    @Override
    protected int getResourceId() {
        return R.layout.activity_privacy_policy;
    }
}
