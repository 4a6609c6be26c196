/*
 * Runs each Health tab measurement end to end against the band. A tap starts the test, looper time
 * lets the band's reply arrive, and the tests then check the shown value, the LitePal row saved
 * through DataSupport and the history screen started from the page. The screen, the band and
 * helpers such as open, tap, text, started, idle, idleFor and today come from HealthTestBase.
 * HRTesting and BPTesting are static flags shared by the two fragments, and the tests read and set
 * them directly.
 */
package com.fenrenex.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CalendarView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenrenex.R;
import com.fenrenex.health.bp.BPFragment;
import com.fenrenex.health.bp.BPHistoryActivity;
import com.fenrenex.health.ecg.ECGFragment;
import com.fenrenex.health.ecg.ECGHistoryActivity;
import com.fenrenex.health.ecg.ECGLancapActivity;
import com.fenrenex.health.heartrate.HRHistoryActivity;
import com.fenrenex.health.heartrate.HeartRateFragment;
import com.fenrenex.health.tmp.TmpHistoryActivity;
import com.fenrenex.model.BloodPressureModel;
import com.fenrenex.model.HeartRateModel;
import com.fenrenex.model.TemperatureModel;
import com.fenrenex.service.BluetoothLeService;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.threeten.bp.LocalDate;

import java.io.File;
import java.util.Calendar;

/** One test per job of the Health tab, from its test button to the reading shown and saved. */
public class HealthTabTest extends HealthTestBase {

    @Test
    public void heartRateTestMeasuresOnTheBandShowsSavesAndListsIt() {
        // A reading from earlier today, so the history lists two rows.
        HeartRateModel morning = new HeartRateModel();
        morning.setHeartRate(65);
        morning.setReceive_time("" + today(0));
        morning.setAddress(BAND);
        morning.save();
        connectBand();
        open();
        View page = health().hrFragment.getView();

        // No idle here: the pulsing heart animates for as long as the test runs.
        page.findViewById(R.id.tv_test_heart).performClick();
        assertTrue(HeartRateFragment.HRTesting);
        // The band replies 72 within 1.5 s, and the reading ends the test.
        idleFor(1500);
        assertEquals("72", text(page, R.id.tv_rate));
        assertFalse(HeartRateFragment.HRTesting);
        // The saved row is checked only after another 3.5 s.
        idleFor(3500);
        assertEquals(72, DataSupport.findLast(HeartRateModel.class).getHeartRate());

        tap(page, R.id.iv_history_icon);
        HRHistoryActivity history = started(HRHistoryActivity.class);
        ListView list = history.findViewById(R.id.lv_list);
        // Rows are newest first: today's 72 sits above the stored 65 and shows in its row as "72
        // bpm".
        assertEquals(2, list.getCount());
        assertEquals(72, ((HeartRateModel) list.getItemAtPosition(0)).getHeartRate());
        assertEquals("72 bpm", text(list.getAdapter().getView(0, null, list), R.id.tv_hr));
        assertEquals(65, ((HeartRateModel) list.getItemAtPosition(1)).getHeartRate());
    }

    @Test
    public void heartRateTestEndsOnARebuiltScreenAndOnTimeout() throws Exception {
        connectBand();
        open();
        health().hrFragment.getView().findViewById(R.id.tv_test_heart).performClick();
        // The screen is rebuilt mid-test: the band's reading ends the test on the new one.
        hostController.pause().stop().destroy();
        open();
        View page = health().hrFragment.getView();
        idleFor(1500);
        assertEquals("72", text(page, R.id.tv_rate));
        assertFalse(HeartRateFragment.HRTesting);

        // The band goes out of range, so no reading comes: the timeout resets the button and bar.
        page.findViewById(R.id.tv_test_heart).performClick();
        band.dropLink();
        ReflectionHelpers.setField(health().hrFragment, "testPercent", 100f); // as if 50 s passed
        // The real second lets work off the main looper run, and idleFor(10) then runs what it
        // posted.
        Thread.sleep(1000);
        idleFor(10);
        assertFalse(HeartRateFragment.HRTesting);
        assertEquals(app.getString(R.string.test_heart_rate), text(page, R.id.tv_test_heart));
        assertEquals(0, ((ProgressBar) page.findViewById(R.id.pb_test_bar)).getProgress());
    }

    @Test
    public void temperatureTestShowsSavesAndHistoryDeletesCheckedRows() throws Exception {
        connectBand();
        open();
        tap(host.getWindow().getDecorView(), R.id.tv_tmp);
        View page = health().tmpFragment.getView();

        tap(page, R.id.tv_test_tmp);
        tap(page, R.id.tv_test_tmp); // a second tap restarts the measurement
        // Looper time of 3.5 s covers the band's reply to the restarted measurement.
        idleFor(3500);
        assertEquals("36.5", text(page, R.id.tv_tmp));
        Thread.sleep(1500); // the reading stopped the test: no timer moves the bar on
        assertEquals(0, ((ProgressBar) page.findViewById(R.id.pb_test_bar)).getProgress());
        assertEquals(36.5f, DataSupport.findLast(TemperatureModel.class).getTemperature(), 0.01f);

        tap(page, R.id.iv_history_icon);
        TmpHistoryActivity history = started(TmpHistoryActivity.class);
        ListView list = history.findViewById(R.id.lv_list);
        assertEquals(1, list.getCount());
        // A long press toggles the list's edit mode; each press is idled so the rows redraw.
        Runnable longPress = () -> {
            list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
            idle();
        };
        longPress.run();
        // Checks the only row.
        tap(list.getChildAt(0), R.id.v_check);
        // Leaving edit mode drops the pick: back in it, the row shows unchecked and delete keeps it.
        longPress.run();
        longPress.run();
        assertEquals(R.drawable.ic_gray_circle, shadowOf(list.getChildAt(0).findViewById(R.id.v_check).getBackground()).getCreatedFromResId());
        // iv_right deletes the checked rows; none is checked, so the row stays.
        tap(history.getWindow().getDecorView(), R.id.iv_right);
        assertEquals(1, DataSupport.findAll(TemperatureModel.class).size());
        longPress.run();
        tap(list.getChildAt(0), R.id.v_check);
        tap(history.getWindow().getDecorView(), R.id.iv_right);
        // Deletion empties both the list and the table.
        assertEquals(0, list.getCount());
        assertEquals(0, DataSupport.findAll(TemperatureModel.class).size());
    }

    @Test
    public void bloodPressureTestShowsTheGaugeSavesAndTheManualStopReachesTheBand() {
        connectBand();
        open();
        tap(host.getWindow().getDecorView(), R.id.tv_bp);
        View page = health().bpFragment.getView();

        tap(page, R.id.tv_test_bp);
        // The second tap stops the running test and sends the band a stop frame.
        tap(page, R.id.tv_test_bp);
        assertFalse(BPFragment.BPTesting);
        // The last frame the band received is that stop.
        byte[] stop = band.received.get(band.received.size() - 1);
        assertEquals(BluetoothLeService.KEY_BLOOD_PRESSURE_TEST, stop[1]);
        // Byte 1 is the blood pressure test key and byte 3 is 0, the stop.
        assertEquals(0, stop[3]);

        tap(page, R.id.tv_test_bp);
        // Looper time of 5.5 s covers the band's reading.
        idleFor(5500);
        assertEquals("118/76", text(page, R.id.tv_bp));
        BloodPressureModel saved = DataSupport.findLast(BloodPressureModel.class);
        assertEquals(118, saved.getSystolicPressure());
        assertEquals(76, saved.getDiastolicPressure());

        tap(page, R.id.iv_history_icon);
        BPHistoryActivity history = started(BPHistoryActivity.class);
        ListView list = history.findViewById(R.id.lv_list);
        assertEquals(1, list.getCount());
        // Yesterday picked in the calendar: its rows (none) replace today's, and the adapter's rows
        // change only as the list is told, else a layout meanwhile throws.
        tap(history.getWindow().getDecorView(), R.id.iv_right);
        AlertDialog calendar = ShadowAlertDialog.getLatestAlertDialog();
        LocalDate yesterday = LocalDate.now().minusDays(1);
        ((MaterialCalendarView) calendar.findViewById(R.id.calendarView)).setSelectedDate(yesterday);
        // The dialog's negative button is the one that applies the picked date.
        calendar.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        while (!text(history.getWindow().getDecorView(), R.id.tv_title).equals(yesterday.toString()))
            shadowOf(Looper.getMainLooper()).runOneTask(); // up to the click, which starts the load
        // Mid-load, the list and its adapter must report the same count.
        assertEquals(list.getCount(), list.getAdapter().getCount());
        idle();
        assertEquals(0, list.getCount());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void ecgTestReplaysTheSampleShowsTheResultAndTheLogReplaysAndSavesAsImage() throws Exception {
        open();
        tap(host.getWindow().getDecorView(), R.id.tv_ecg);
        View page = health().ecgFragment.getView();

        for (int run = 0; run < 2; run++) { // a second press replays the sample from its start
            tap(page, R.id.btn_test);
            // The sample replays 4 samples every 50 ms; each frame's filter thread gets its moment.
            for (int i = 0; i < 1000; i++) {
                // 1000 steps of 50 ms give each run 50 s of looper time.
                idleFor(50);
                Thread.sleep(1);
            }
            View hrv = page.findViewById(R.id.result_hrv);
            assertEquals("72", ((TextView) hrv.findViewById(R.id.tv_result_value)).getText().toString());
            Intent result = null;
            for (Intent sent : shadowOf(app).getBroadcastIntents())
                if ("com.fenrenex.ACTION_ECG_RESULT".equals(sent.getAction())) result = sent;
            // The result broadcast carries the heart rate in byte 3 of ecg_data.
            assertEquals(72, result.getByteArrayExtra("ecg_data")[3]);
        }

        // The history lists the day picked: none yesterday, today's two runs today.
        ECGHistoryActivity history = null;
        for (int daysBack = 1; daysBack >= 0; daysBack--) {
            tap(page, R.id.iv_righ);
            // iv_righ opens a date picker dialog whose view is a CalendarView.
            AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
            CalendarView calendar = (CalendarView) shadowOf(picker).getView();
            Calendar day = Calendar.getInstance();
            day.add(Calendar.DATE, -daysBack);
            ((CalendarView.OnDateChangeListener) ReflectionHelpers.getField(ReflectionHelpers.getField(calendar, "mDelegate"),
                    "mOnDateChangeListener")).onSelectedDayChange(calendar, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));
            picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            history = started(ECGHistoryActivity.class);
            assertEquals(daysBack == 1 ? 0 : 2, ((RecyclerView) history.findViewById(R.id.rv_history_ecg)).getAdapter().getItemCount());
        }
        RecyclerView logs = history.findViewById(R.id.rv_history_ecg);
        // Opening the first log starts the replay screen.
        logs.getChildAt(0).findViewById(R.id.tv_ecg).performClick();
        ECGLancapActivity replay = started(ECGLancapActivity.class);
        // Polls up to 100 times, 20 ms of real time apart (about 2 s), until the average is filled
        // in.
        for (int i = 0; i < 100 && ((TextView) replay.findViewById(R.id.tv_avg_rate)).length() == 0; i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals("平均心率: 72", text(replay.getWindow().getDecorView(), R.id.tv_avg_rate));
        replay.findViewById(R.id.tv_save_image).performClick();
        // Saving writes exactly one image into DCIM/FenreNex.
        File[] images = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "FenreNex").listFiles();
        assertEquals(1, images.length);
    }

    @Test
    public void ecgTestOnTheBandAfterAPauseTakesEachSampleOnceAndKeepsThemWhenStopped() throws Exception {
        connectBand();
        open();
        tap(host.getWindow().getDecorView(), R.id.tv_ecg);
        // The pause and resume come before the test, so the band's samples reach a screen that was
        // paused once, and each must be taken once.
        hostController.pause().resume();
        ECGFragment ecg = health().ecgFragment;
        // onStartTest toggles: this call starts the band's ECG stream and the next one stops it.
        ecg.onStartTest(null);
        for (int i = 0; i < 400; i++) { // the band's frames, each with its filter thread
            // 400 steps of 16 ms give 6.4 s of looper time, with a real millisecond after each
            // step for the filter threads.
            idleFor(16);
            Thread.sleep(1);
        }
        ecg.onStartTest(null); // stop: the band ends its stream, the screen calculates
        idleFor(2000);
        // 36 is the heart rate the band receives back from the screen's calculation.
        assertEquals(36, band.ecgHeartRate);
    }

    @Test
    public void ecgHistoryOpensEmptyWhenTheLogFolderCannotBeListed() throws Exception {
        // A plain file in the folder's place exists but lists as null, as an unreadable folder does.
        new File(Environment.getExternalStorageDirectory(), "ECG Log").createNewFile();
        ECGHistoryActivity history = Robolectric.buildActivity(ECGHistoryActivity.class).setup().get();
        // The history still opens, with no rows.
        assertEquals(0, ((RecyclerView) history.findViewById(R.id.rv_history_ecg)).getAdapter().getItemCount());
    }
}
