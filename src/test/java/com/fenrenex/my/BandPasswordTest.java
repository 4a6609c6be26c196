/*
 * Exercises the band password screen from the My tab by typing digits on its keypad grid, then
 * reading back the title, toasts, stored preferences and the ACTION_SET_PASSWORD broadcasts. Each
 * broadcast carries a pwd_action_type that the tests pin down: 0 for a first set, 4 for a verify,
 * 1 for a change and 2 for a close. A BandStandIn linked through MyTab.connectBand receives the
 * requests, and its password field is checked after MyTab.idle. Without a linked band the screen
 * is expected to send nothing.
 */
package com.fenrenex.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fenrenex.R;
import com.fenrenex.band.BandStandIn;
import com.fenrenex.utils.SPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The band password from the My tab: set (typed twice), verify, change and close. */
@RunWith(RobolectricTestRunner.class)
public class BandPasswordTest {

    @After
    public void stopService() {
        // Runs after every test, whether or not the test linked a band.
        MyTab.stopService();
    }

    @Before
    public void bandWithPassword() {
        // The password row is only shown with has_pwd set, as MyFragmentTest shows, so the flag is
        // stored before each test opens the screen.
        SPUtils.put(RuntimeEnvironment.getApplication(), "has_pwd", true);
    }

    private static BandPasswordActivity open() {
        return new MyTab().open(R.id.rl_password, BandPasswordActivity.class).get();
    }

    /** Types digits on the password view's keypad. */
    private static void type(BandPasswordActivity screen, String digits) {
        GridView keys = screen.findViewById(R.id.gv_keybord);
        // Maps each digit to a keypad position: '1' to '9' become 0 to 8, and '0' becomes 10.
        // Typing "1234" therefore clicks positions 0, 1, 2 and 3, and position 9 is never clicked.
        for (char c : digits.toCharArray()) keys.performItemClick(null, c == '0' ? 10 : c - '1', 0);
    }

    private static String title(BandPasswordActivity screen) {
        return ((TextView) screen.findViewById(R.id.tv_enter_password)).getText().toString();
    }

    private static Intent sent() {
        Intent found = null;
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
            if ("com.fenrenex.ACTION_SET_PASSWORD".equals(i.getAction())) found = i;
        // Returns the latest ACTION_SET_PASSWORD broadcast, or null when none was sent.
        return found;
    }

    @Test
    public void setThePasswordByTypingItTwice() {
        BandStandIn band = MyTab.connectBand();
        BandPasswordActivity screen = open();
        type(screen, "1234");
        // After the first four digits the title asks for the password again. A different second
        // entry swaps the title for the error text and sends nothing.
        assertEquals(screen.getString(R.string.verify_password), title(screen));
        type(screen, "1243");
        assertEquals(screen.getString(R.string.error_password), title(screen));
        assertNull(sent());
        // Two matching entries are needed before the positive button sends the password.
        type(screen, "1234");
        type(screen, "1234");
        MyTab.click(screen.findViewById(R.id.tv_positive));
        assertEquals("1234", sent().getStringExtra("password"));
        assertEquals(0, sent().getIntExtra("pwd_action_type", -1));
        assertEquals(View.GONE, screen.findViewById(R.id.rl_pwd).getVisibility());
        MyTab.idle();
        assertEquals("1234", band.password);
        assertTrue((boolean) SPUtils.get(screen, "has_init_pwd", false));
        assertEquals(screen.getString(R.string.set_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSetPasswordIsVerifiedThenChangedAndClosed() {
        BandStandIn band = MyTab.connectBand();
        band.password = "1234";
        SPUtils.put(RuntimeEnvironment.getApplication(), "has_init_pwd", true);
        SPUtils.put(RuntimeEnvironment.getApplication(), "band_password", "1234");
        BandPasswordActivity screen = open();
        type(screen, "9999");
        MyTab.click(screen.findViewById(R.id.tv_positive));
        // 9999 does not match the band's 1234, so the verify fails. The toast shows the error, the
        // keypad stays up and the stored band_password keeps its old value.
        assertEquals(4, sent().getIntExtra("pwd_action_type", -1));
        assertEquals(screen.getString(R.string.error_password), ShadowToast.getTextOfLatestToast());
        assertEquals("1234", SPUtils.get(screen, "band_password", "")); // a refused password is not kept
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_pwd).getVisibility());
        // tv_pass1 is tapped before retyping, and the correct 1234 then hides the keypad.
        MyTab.click(screen.findViewById(R.id.tv_pass1));
        type(screen, "1234");
        MyTab.click(screen.findViewById(R.id.tv_positive));
        assertEquals(View.GONE, screen.findViewById(R.id.rl_pwd).getVisibility());

        MyTab.click(screen.findViewById(R.id.rl_change_pwd));
        type(screen, "5678");
        MyTab.click(screen.findViewById(R.id.tv_positive));
        assertEquals(1, sent().getIntExtra("pwd_action_type", -1));
        assertEquals("5678", sent().getStringExtra("password"));
        // A change sends both the new password and the old one, and the band takes the new one.
        assertEquals("1234", sent().getStringExtra("old_password"));
        assertEquals("5678", band.password);

        MyTab.click(screen.findViewById(R.id.rl_close_pwd));
        // Closing the password asks for confirmation. After the positive button, the band has no
        // password and has_init_pwd is false.
        MyTab.click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(2, sent().getIntExtra("pwd_action_type", -1));
        assertEquals(null, band.password);
        assertFalse((boolean) SPUtils.get(screen, "has_init_pwd", true));
    }

    @Test
    public void nothingIsSentWithoutTheBand() {
        BandPasswordActivity screen = open();
        // Eight digits typed at once fill both entries.
        type(screen, "12341234");
        MyTab.click(screen.findViewById(R.id.tv_positive));
        assertEquals(screen.getString(R.string.device_not_connect), ShadowToast.getTextOfLatestToast());
        assertNull(sent());
    }
}
