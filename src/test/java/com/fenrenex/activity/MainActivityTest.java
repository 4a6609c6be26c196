package com.fenrenex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrenex.R;
import com.fenrenex.my.PrivacyPolicyActivity;
import com.fenrenex.service.BluetoothLeService;
import com.fenrenex.utils.SPUtils;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity start() {
        // The service MyApplication started runs before the main screen, as on a phone.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (service != null) Robolectric.buildService(BluetoothLeService.class, service).create().startCommand(0, 0);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private static int icon(TabLayout.Tab tab) {
        ImageView icon = tab.getCustomView().findViewById(R.id.tab_icon);
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void fourTabsWithTitlesAndIconsAndSelectionSwapsThem() {
        MainActivity main = start();
        TabLayout tabs = main.findViewById(R.id.main_tabLayout);
        assertEquals(4, tabs.getTabCount());
        String[] titles = {main.getString(R.string.pedometer), main.getString(R.string.health),
                main.getString(R.string.find), main.getString(R.string.my)};
        for (int i = 0; i < 4; i++) {
            assertEquals(titles[i], ((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.tab_title)).getText());
        }
        assertEquals(R.mipmap.sport_selected, icon(tabs.getTabAt(0)));
        assertEquals(R.mipmap.health, icon(tabs.getTabAt(1)));

        tabs.getTabAt(3).select();
        assertEquals(R.mipmap.my_selected, icon(tabs.getTabAt(3)));
        assertEquals(R.mipmap.sport, icon(tabs.getTabAt(0)));
        assertEquals(main.getColor(R.color.tabbar_color),
                ((TextView) tabs.getTabAt(3).getCustomView().findViewById(R.id.tab_title)).getCurrentTextColor());
        assertEquals(main.getColor(R.color.text_blue),
                ((TextView) tabs.getTabAt(0).getCustomView().findViewById(R.id.tab_title)).getCurrentTextColor());
        assertEquals(3, main.pager.getCurrentItem());
    }

    @Test
    public void backWithNothingOpenGoesHome() {
        MainActivity main = start();
        main.onBackPressed();
        Intent home = shadowOf(main).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertFalse(main.isFinishing());
    }

    @Test
    public void privacyConsentShowsUntilAgreedAndOpensThePolicy() {
        MainActivity main = start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.tv_detail).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(PrivacyPolicyActivity.class.getName(), detail.getComponent().getClassName());
        PrivacyPolicyActivity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class, detail).setup().get();
        assertTrue(((TextView) policy.findViewById(R.id.tv_text)).getText().toString().startsWith("Privacy Policy"));

        dialog.findViewById(R.id.tv_disagree).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("0.0", SPUtils.get(main, "privacy_policy_version", "0.0"));
        ShadowAlertDialog.reset();
        start();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(R.id.tv_agree).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("1.0", SPUtils.get(main, "privacy_policy_version", "0.0"));

        ShadowAlertDialog.reset();
        start();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
