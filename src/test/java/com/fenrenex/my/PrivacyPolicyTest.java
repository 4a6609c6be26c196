package com.fenrenex.my;

import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PrivacyPolicyTest {
    @Test
    public void englishPhoneGetsTheEnglishPolicyAndTheAgreement() {
        PrivacyPolicy policy = new PrivacyPolicy(RuntimeEnvironment.getApplication());
        assertTrue(policy.getText().startsWith("Privacy Policy"));
        assertTrue(policy.getUserAgreenment().startsWith("User Agreement"));
    }
}
