/*
 * Robolectric tests of the main screen: the four bottom tabs and how they look when selected, what
 * Back does, the privacy-consent dialog and the version it stores, the sync and update dialogs
 * driven by broadcasts, and a swipeable pager. Every test builds the screen through start(). It
 * first runs the service the application started, if any, then sets up the activity and drains the
 * main looper.
 */
package com.fenrenex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.fenrenex.R;
import com.fenrenex.base.BaseViewPager;
import com.fenrenex.my.PrivacyPolicyActivity;
import com.fenrenex.service.BluetoothLeService;
import com.fenrenex.utils.PrivacyPolicy;
import com.fenrenex.utils.SPUtils;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity start() {
        // The service MyApplication started runs before the main screen, as on a phone.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Only the next started service is taken. create and startCommand run its onCreate and
        // onStartCommand with flags and start id 0.
        if (service != null) Robolectric.buildService(BluetoothLeService.class, service).create().startCommand(0, 0);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Runs everything posted during setup, so the tests see the screen in its settled state.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /**
     * Gives the resource id the tab's icon drawable was built from, which lets the tests tell a
     * selected icon from a plain one.
     */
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
        // At launch the first tab is the selected one, so it alone shows its selected icon.
        assertEquals(R.mipmap.sport_selected, icon(tabs.getTabAt(0)));
        assertEquals(R.mipmap.health, icon(tabs.getTabAt(1)));

        // Selecting the last tab swaps the icons and title colours of the old and new tabs. The
        // selected title takes tabbar_color, the others take text_blue, and the pager moves to
        // page 3.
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
        // With nothing open, Back starts the home screen instead of finishing, so the activity
        // stays alive.
        main.onBackPressed();
        Intent home = shadowOf(main).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertFalse(main.isFinishing());
    }

    @Test
    public void privacyConsentShowsUntilAgreedAndOpensThePolicy() {
        MainActivity main = start();
        // No version has been agreed yet, so start() leaves the consent dialog showing.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.tv_detail).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(PrivacyPolicyActivity.class.getName(), detail.getComponent().getClassName());
        // The policy screen is built from the very intent the link fired, so it gets the same
        // extras.
        PrivacyPolicyActivity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class, detail).setup().get();
        assertTrue(((TextView) policy.findViewById(R.id.tv_text)).getText().toString().startsWith("Privacy Policy"));

        // Disagreeing closes the dialog and stores nothing, so the default "0.0" is read back.
        dialog.findViewById(R.id.tv_disagree).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("0.0", SPUtils.get(main, "privacy_policy_version", "0.0"));
        // reset clears the recorded dialogs, so the latest dialog is the one the next start()
        // shows.
        ShadowAlertDialog.reset();
        start();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(R.id.tv_agree).performClick();
        assertFalse(dialog.isShowing());
        // Agreeing stores "1.0", and the third start() below then shows no dialog at all.
        assertEquals("1.0", SPUtils.get(main, "privacy_policy_version", "0.0"));

        ShadowAlertDialog.reset();
        start();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Spanish in Argentina ("es_AR") is Spanish (2), not Arabic
        RuntimeEnvironment.setQualifiers("es-rAR");
        assertEquals(2, PrivacyPolicy.getLanguageIndex(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void aStalledSyncClosesAfter70sAndAFailedUpdateIsReportedOnce() {
        MainActivity main = start();
        // The sync-start broadcast opens a dialog, and idle lets the broadcast arrive on the main
        // thread.
        main.sendBroadcast(new Intent("com.fenrenex.ACTION_START_SYNCING"));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog sync = ShadowDialog.getLatestDialog();
        assertTrue(sync.isShowing());
        // idleFor moves the looper clock 70 seconds ahead and runs the delayed posts that come
        // due. The dialog closes with no sync-end broadcast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(70));
        assertFalse(sync.isShowing());

        // an update that the band drops halfway fails once; the next disconnect is a plain one
        main.sendBroadcast(new Intent("com.fenrenex.ACTION_DIALOG_OTA_SET_PROGRESS"));
        // A progress of 40 marks an update as running, so the disconnect that follows counts as a
        // failure.
        main.sendBroadcast(new Intent("com.fenrenex.ACTION_DIALOG_OTA_PROGRESS").putExtra("dialog_progress", 40));
        main.sendBroadcast(new Intent("com.fenrenex.ACTION_GATT_DISCONNECTED"));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog failed = ShadowDialog.getLatestDialog();
        assertTrue(failed.isShowing());
        failed.dismiss();
        // The number of shown dialogs is counted before the second disconnect, to prove that
        // disconnect opens no new dialog.
        int shown = ShadowDialog.getShownDialogs().size();
        main.sendBroadcast(new Intent("com.fenrenex.ACTION_GATT_DISCONNECTED"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void aSwipeablePagerTurnsPagesAndLetsTapsThrough() {
        MainActivity main = start();
        Button[] pages = {new Button(main), new Button(main)};
        int[] taps = new int[1];
        pages[0].setOnClickListener(v -> taps[0]++);
        // Built with no attribute set. It has two plain button pages, and only the first page
        // counts clicks.
        BaseViewPager pager = new BaseViewPager(main, null);
        pager.setAdapter(new PagerAdapter() {
            @Override public int getCount() { return 2; }
            @Override public boolean isViewFromObject(View view, Object object) { return view == object; }
            @Override public Object instantiateItem(ViewGroup container, int position) {
                container.addView(pages[position]);
                return pages[position];
            }
            @Override public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.setScrollable(true);
        // At 400 by 400 pixels, a touch at x 200 lands in the middle of the first page.
        main.addContentView(pager, new ViewGroup.LayoutParams(400, 400));
        shadowOf(Looper.getMainLooper()).idle();
        // A down and an up at the same point with no move is a tap. The pager has to pass it
        // through to the button.
        touch(pager, 200, 200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, taps[0]);
        // Moving left from 350 to 50 over 80 ms is a 300-pixel swipe, which turns the pager to
        // page 1.
        touch(pager, 350, 300, 200, 100, 50);
        assertEquals(1, pager.getCurrentItem());
    }

    /** A finger down at the first x, moved through the others, and up at the last. */
    private static void touch(View view, int... xs) {
        // Every event shares this down time, and event i is stamped 20·i ms after it.
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < xs.length; i++) {
            // The first x is the down and the last is the up, with moves in between. A single x
            // yields only a down.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // y is fixed at 200 and metaState at 0.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, action, xs[i], 200, 0));
        }
    }
}
