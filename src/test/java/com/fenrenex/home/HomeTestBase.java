package com.fenrenex.home;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.fenrenex.R;
import com.fenrenex.base.BaseFragment;
import com.fenrenex.model.StateModel;
import com.fenrenex.utils.SPUtils;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.litepal.LitePalApplication;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Hosts the Home tab as MainActivity pages it, over rows as a sync saves them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public abstract class HomeTestBase {
    static final String BAND = "C0:FF:EE:00:00:01";

    /** Pages the Home tab the way MainActivity does, through HomeFragmentAdapter. */
    public static class Host extends AppCompatActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
            ViewPager pager = new ViewPager(this);
            pager.setId(R.id.vp_viewpager);
            setContentView(pager);
            ArrayList<BaseFragment> list = new ArrayList<>();
            list.add(new HomeFragment());
            pager.setAdapter(new HomeFragmentAdapter(getSupportFragmentManager(), list, null));
        }
    }

    Application app;
    Host host;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        LitePalApplication.initialize(app);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        SPUtils.put(app, "data_address", BAND);
        SPUtils.put(app, "target_steps", 10000);
    }

    /** Today at the given hour and minute. */
    static long today(int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** A state row as the sync stores it: the day's steps so far at recvTime. */
    static void state(long time, int state, int steps) {
        StateModel m = new StateModel();
        m.setBaseTime(time);
        m.setRecvTime(time);
        m.setState(state);
        m.setSteps(steps);
        m.setAddress(BAND);
        m.setIsSync(1);
        m.setIsCurrent(1);
        m.save();
    }

    void open() {
        host = Robolectric.buildActivity(Host.class).setup().get();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    String text(int id) {
        return ((TextView) host.findViewById(id)).getText().toString();
    }

    /** Opens the Home tab and taps the view with the given id. */
    View tap(int id) {
        open();
        host.findViewById(id).performClick();
        idle();
        return sub();
    }

    View sub() {
        return HomeFragment.getInstance().getSubView();
    }
}
