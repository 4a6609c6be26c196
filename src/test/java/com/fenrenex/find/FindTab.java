/*
 * Builds a plain AppCompatActivity whose content is a ViewPager holding a single FindFragment
 * through HomeFragmentAdapter, then drains the main looper so the fragment's views exist before a
 * test looks them up. click and idle let tests tap a view and then run whatever that tap posted.
 */
package com.fenrenex.find;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.fenrenex.R;
import com.fenrenex.base.BaseFragment;
import com.fenrenex.home.HomeFragmentAdapter;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

/**
 * Hosts the Find tab the way MainActivity adds it: a page of HomeFragmentAdapter in a ViewPager.
 */
public class FindTab {
    public final ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
    public final AppCompatActivity activity;
    public final FindFragment find = new FindFragment();

    public FindTab() {
        activity = controller.setup().get();
        ViewPager pager = new ViewPager(activity);
        pager.setId(R.id.vp_viewpager);
        activity.setContentView(pager);
        ArrayList<BaseFragment> pages = new ArrayList<>();
        pages.add(find);
        pager.setAdapter(new HomeFragmentAdapter(activity.getSupportFragmentManager(), pages, null));
        idle();
    }

    /**
     * The id is looked up in the whole activity, so any view on the page can be tapped; an unknown
     * id fails with a NullPointerException.
     */
    public void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
