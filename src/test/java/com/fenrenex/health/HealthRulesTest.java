/*
 * Tests Health tab rules: which measurement tabs show, when a test may start, which calendar days
 * carry a dot, and how the ECG harness handles a start with the leads off. The screen, the app and
 * helpers such as open, tap, idle and connectBand come from HealthTestBase. Firmware versions
 * reach the tab as ACTION_READ_FIRMWARE_VERSION broadcasts, and flags are stored through SPUtils
 * before each read so the tab sees them. The calendar helpers read the dots off the latest alert
 * dialog.
 */
package com.fenrenex.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Spanned;
import android.text.style.LineBackgroundSpan;
import android.view.View;
import android.widget.TextView;

import com.fenrenex.R;
import com.fenrenex.health.bp.BPFragment;
import com.fenrenex.health.bp.BPHistoryActivity;
import com.fenrenex.health.heartrate.HRHistoryActivity;
import com.fenrenex.health.heartrate.HeartRateFragment;
import com.fenrenex.model.BloodPressureModel;
import com.fenrenex.model.HeartRateModel;
import com.fenrenex.utils.SPUtils;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.threeten.bp.LocalDate;
import org.threeten.bp.ZoneId;

import example.MyClass;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;

/** The rules the Health tab's jobs rest on. */
public class HealthRulesTest extends HealthTestBase {

    View tab(int id) {
        return host.findViewById(id);
    }

    /**
     * Broadcasts a firmware version as the band's read would, then idles so the tab's receiver
     * runs before the caller checks.
     */
    void firmwareRead(String version) {
        app.sendBroadcast(new Intent("com.fenrenex.ACTION_READ_FIRMWARE_VERSION").putExtra("firmware_version", version));
        idle();
    }

    @Test
    public void tabsShowByStoredFlagsElseByFirmwareVersion() {
        // With no stored flags, version 3.9 hides the temperature and blood pressure tabs but
        // shows ECG.
        SPUtils.put(app, "firmware_version", "3.9");
        open();
        assertEquals(View.GONE, tab(R.id.tv_tmp).getVisibility());
        assertEquals(View.GONE, tab(R.id.tv_bp).getVisibility());
        assertEquals(View.VISIBLE, tab(R.id.tv_ecg).getVisibility());

        // Version 4.0 is enough to show blood pressure.
        firmwareRead("4.0");
        assertEquals(View.VISIBLE, tab(R.id.tv_bp).getVisibility());
        // Once has_valid_flag is set, the stored flags decide. has_bloodpressure is unset, so A.1
        // hides the tab; with both flags set, even 1.0 shows both tabs.
        SPUtils.put(app, "has_valid_flag", true);
        firmwareRead("A.1");
        assertEquals(View.GONE, tab(R.id.tv_bp).getVisibility());
        SPUtils.put(app, "has_bloodpressure", true);
        SPUtils.put(app, "has_temperatures", true);
        firmwareRead("1.0");
        assertEquals(View.VISIBLE, tab(R.id.tv_bp).getVisibility());
        assertEquals(View.VISIBLE, tab(R.id.tv_tmp).getVisibility());
    }

    @Test
    public void testsAreRefusedWithoutTheBandOrWhileAnotherTestRuns() {
        // Without a connected band, the heart rate tap only toasts device_not_connect.
        open();
        View hr = health().hrFragment.getView();
        tap(hr, R.id.tv_test_heart);
        assertEquals(app.getString(R.string.device_not_connect), ShadowToast.getTextOfLatestToast());
        assertFalse(HeartRateFragment.HRTesting);
        // The screen is finished so the next open builds it again with the band connected.
        host.finish();

        connectBand();
        open();
        hr = health().hrFragment.getView();
        // A blood pressure test in progress blocks the heart rate test, and the reverse holds
        // below.
        BPFragment.BPTesting = true;
        tap(hr, R.id.tv_test_heart);
        assertFalse(HeartRateFragment.HRTesting);
        BPFragment.BPTesting = false;
        HeartRateFragment.HRTesting = true;
        tap(host.findViewById(R.id.tv_bp), R.id.tv_bp);
        tap(health().bpFragment.getView(), R.id.tv_test_bp);
        assertFalse(BPFragment.BPTesting);
        HeartRateFragment.HRTesting = false;

        // The temperature test needs has_temperatures; with it false, the tap toasts
        // device_not_support.
        SPUtils.put(app, "has_temperatures", false);
        tap(health().tmpFragment.getView(), R.id.tv_test_tmp);
        assertEquals(app.getString(R.string.device_not_support), ShadowToast.getTextOfLatestToast());
    }

    /** The dots the open calendar draws on the day. */
    static LineBackgroundSpan[] dots(LocalDate day) {
        MaterialCalendarView calendar = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.calendarView);
        ArrayList<View> cells = new ArrayList<>();
        // The day cell is found by its content description, the yyyy-MM-dd text that
        // LocalDate.toString gives.
        calendar.findViewsWithText(cells, day.toString(), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        CharSequence text = ((TextView) cells.get(0)).getText();
        // The dots are LineBackgroundSpans on the first matching cell's text.
        return ((Spanned) text).getSpans(0, text.length(), LineBackgroundSpan.class);
    }

    static boolean marked(LocalDate day) {
        return dots(day).length > 0;
    }

    /** The colour the day's dot is drawn in. */
    static int dotColor(LocalDate day) {
        // Draws the first dot onto a Canvas that only records the Paint colour drawCircle gets;
        // the day must have a dot, or the index fails.
        int[] color = new int[1];
        dots(day)[0].drawBackground(new Canvas() {
            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                color[0] = paint.getColor();
            }
        }, new Paint(), 0, 10, 0, 10, 10, "1", 0, 1, 0);
        return color[0];
    }

    @Test
    public void calendarMarksTheDaysThatHaveReadings() {
        SPUtils.put(app, "data_address", BAND);
        // This is the last day of last month, so the calendar must step back a month to show it.
        LocalDate lastMonth = LocalDate.now().withDayOfMonth(1).minusDays(1); // its last day
        HeartRateModel hr = new HeartRateModel();
        hr.setHeartRate(70);
        // Heart rate receive_time is epoch milliseconds as text, while blood pressure below uses
        // "yyyy-MM-dd HH:mm:ss".
        hr.setReceive_time("" + lastMonth.atTime(9, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
        hr.setAddress(BAND);
        hr.save();
        LocalDate today = LocalDate.now();
        BloodPressureModel bp = new BloodPressureModel();
        bp.setSystolicPressure(120);
        bp.setDiastolicPressure(80);
        bp.setReceive_time(today + " 09:00:00");
        bp.setAddress(BAND);
        bp.save();

        HRHistoryActivity hrHistory = Robolectric.buildActivity(HRHistoryActivity.class).setup().get();
        // iv_right opens the calendar dialog, and goToPrevious then moves it to last month, where
        // the reading is.
        tap(hrHistory.getWindow().getDecorView(), R.id.iv_right);
        ((MaterialCalendarView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.calendarView)).goToPrevious();
        idle();
        assertTrue(marked(lastMonth));
        assertEquals(app.getColor(R.color.text_blue), dotColor(lastMonth));
        assertFalse(marked(lastMonth.minusDays(1)));

        BPHistoryActivity bpHistory = Robolectric.buildActivity(BPHistoryActivity.class).setup().get();
        tap(bpHistory.getWindow().getDecorView(), R.id.iv_right);
        assertTrue(marked(today));
        assertEquals(app.getColor(R.color.text_blue), dotColor(today));
        // The neighbour is taken from the same month: tomorrow on the 1st, yesterday otherwise.
        assertFalse(marked(today.getDayOfMonth() == 1 ? today.plusDays(1) : today.minusDays(1)));
    }

    @Test
    public void ecgHarnessSkipsLeadOffLinesAndReadsOn() throws Exception {
        // The harness reads its fixed Windows path: a file name in the working directory here.
        File log = new File("F:\\HX5200data\\20190320\\ecg_measure_cz_righthand.log");
        StringBuilder lines = new StringBuilder("0\n".repeat(200)); // the leads were off at first
        BufferedReader sample = new BufferedReader(new InputStreamReader(app.getAssets().open("ecg_measure_1545817790118.TXT")));
        // Then come 1400 lines of the recorded sample.
        for (int i = 0; i < 1400; i++) lines.append(sample.readLine()).append('\n');
        // System.out is swapped to capture what the harness prints, and it is restored in finally
        // along with deleting the log.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        Thread harness = new Thread(() -> MyClass.main(new String[0]));
        // A daemon thread with a 60 s join keeps a harness that never returns from hanging the
        // run; isAlive below then fails the test.
        harness.setDaemon(true);
        try {
            Files.write(log.toPath(), lines.toString().getBytes());
            System.setOut(new PrintStream(printed));
            harness.start();
            harness.join(60000);
        } finally {
            System.setOut(out);
            log.delete();
        }
        assertFalse(harness.isAlive());
        // 73 is the heart rate the harness prints for this sample.
        assertTrue(printed.toString().contains("mHrmValue:73\n"));
    }
}
