/*
 * Drives three account screens through Robolectric. The profile's name row is clicked, and the
 * intent it started is used to build LoginActivity so its two panels and its policy links can be
 * checked. PasswordActivity is built directly, with no intent. EmailFragment is added to a bare
 * AppCompatActivity. Clicks go through MyTab.click, which re-enables ButterKnife clicks and idles
 * the main looper afterwards. The mail-app case sets the secure setting that lists enabled
 * notification listeners before the fragment is shown, and changes it again before a pause and
 * resume.
 */
package com.fenrenex.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.text.InputType;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.fenrenex.R;
import com.fenrenex.fragment.EmailFragment;
import com.fenrenex.my.MyTab;
import com.fenrenex.utils.SPUtils;
import com.kyleduo.switchbutton.SwitchButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The account screens nothing else opened: sign-in from the profile's name row, the password
 * screen (registered, opened by nothing) and the mail-app notification page (hosted on its own).
 */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    @Test
    public void theNameRowOpensSignInWithItsTwoPanels() {
        ProfileActivity profile = new MyTab().open(R.id.rl_info, ProfileActivity.class).get();
        MyTab.click(profile.findViewById(R.id.rl_name));
        // Robolectric only records the intent the name row started, so the sign-in screen is built
        // here from that intent.
        Intent intent = shadowOf(profile).getNextStartedActivity();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, login.findViewById(R.id.rl_login).getVisibility());
        // Tapping the register link must both hide the sign-in panel and show the registration
        // one, so a layout left showing both would fail.
        MyTab.click(login.findViewById(R.id.tv_regist));
        assertEquals(View.GONE, login.findViewById(R.id.rl_login).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.rl_regist).getVisibility());

        Spanned policy = (Spanned) ((TextView) login.findViewById(R.id.tv_privacy)).getText();
        // The policy text must carry exactly two ClickableSpans. Only the first is invoked, and it
        // must open an AppCompat AlertDialog as the latest dialog.
        ClickableSpan[] links = policy.getSpans(0, policy.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        links[0].onClick(login.findViewById(R.id.tv_privacy));
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
    }

    @Test
    public void passwordScreenShowsThePasswordOnTheEye() {
        PasswordActivity screen = Robolectric.buildActivity(PasswordActivity.class).setup().get();
        TextView pwd = screen.findViewById(R.id.et_pwd);
        // The starting input type is captured rather than hard-coded, so the second tap is checked
        // against whatever hidden type the layout declares.
        int hidden = pwd.getInputType();
        MyTab.click(screen.findViewById(R.id.iv_eye));
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, pwd.getInputType());
        MyTab.click(screen.findViewById(R.id.iv_eye));
        assertEquals(hidden, pwd.getInputType());
    }

    @Test
    public void mailAppSwitchesNeedNotificationAccess() {
        // The listener list names this app's NotificationService component, so the fragment sees
        // notification access as granted when it is created.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                "enabled_notification_listeners", "com.fenrenex/com.fenrenex.service.NotificationService");
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        AppCompatActivity host = controller.get();
        EmailFragment page = new EmailFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        ((SwitchButton) page.getView().findViewById(R.id.sb_gmail)).setChecked(true);
        assertTrue((boolean) SPUtils.get(host, "gmail", false));
        assertFalse((boolean) SPUtils.get(host, "wechat_notification", false));

        // Replacing the list with an unrelated component withdraws access. Pause and resume make
        // the fragment check again, and it must uncheck the switch and clear the stored flag;
        // reading with a default of true means a missing key would also fail.
        Settings.Secure.putString(host.getContentResolver(), "enabled_notification_listeners", "none/none");
        controller.pause().resume();
        assertFalse(((SwitchButton) page.getView().findViewById(R.id.sb_gmail)).isChecked());
        assertFalse((boolean) SPUtils.get(host, "gmail", true));
    }
}
