package com.fenrenex.home;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.fenrenex.R;
import com.fenrenex.activity.MainActivity;
import com.fenrenex.base.BaseFragment;
import com.fenrenex.base.BaseView;
import com.fenrenex.home.step.StepFragment;

/**
 * Home tab: today's steps (StepFragment), and the sleep, running and heart-rate history views
 * opened over it in fl_sub_view.
 */
public class HomeFragment extends BaseFragment {

    private static HomeFragment instance;

    BaseView subView;

    public HomeFragment() {
        // Each new instance replaces the one before as the static instance.
        instance = this;
    }

    /**
     * The Home tab MainActivity made last.
     */
    public static HomeFragment getInstance() {
        return instance;
    }

    @Override
    public int getViewID() {
        return R.layout.home_fragment;
    }

    @Override
    public void initView() {
        push(StepFragment.newStepFragment(this));
        rootView.findViewById(R.id.tv_sleep).setOnClickListener(v -> showFragment(R.layout.sleep_history_view));
        rootView.findViewById(R.id.tv_running).setOnClickListener(v -> showFragment(R.layout.running_history_view));
        rootView.findViewById(R.id.tv_heart_rate).setOnClickListener(v -> showFragment(R.layout.hr_history_view));
    }

    /**
     * Inflates the layout, whose root is a BaseView, over the tab in fl_sub_view.
     */
    public void showFragment(int viewID) {
        FrameLayout view = rootView.findViewById(R.id.fl_sub_view);
        view.setVisibility(View.VISIBLE);
        // The cast fails unless the layout's root is a BaseView.
        subView = (BaseView) LayoutInflater.from(getContext()).inflate(viewID, null, false);
        // initView runs before the view is attached to fl_sub_view.
        subView.initView();
        view.addView(subView);
        // Each call adds another overlay. subView holds only the last one.
        subView.setHomeFragment(this);
        if (viewID == R.layout.sleep_history_view)
            setSleepBG(true);
    }

    /**
     * The open overlay, or null; the running and heart-rate views close themselves without
     * resetSubView, so an overlay no longer in fl_sub_view counts as closed.
     */
    public BaseView getSubView() {
        return subView != null && subView.getParent() != null ? subView : null;
    }

    public void resetSubView() {
        subView = null;
        // Also turns off the sleep background, whichever overlay was open.
        setSleepBG(false);
    }

    /**
     * MainActivity shows the sleep background while the sleep view is open.
     */
    private void setSleepBG(boolean sleep) {
        if (getActivity() instanceof MainActivity)
            ((MainActivity) getActivity()).setSleepBG(sleep);
    }

    @Override
    public boolean backPress() {
        // getSubView() treats an overlay that removed itself as closed, so back is not consumed
        // for it.
        if (getSubView() != null) {
            FrameLayout layout = rootView.findViewById(R.id.fl_sub_view);
            // Removed before resetSubView clears the reference.
            layout.removeView(subView);
            resetSubView();
            return true;
        }
        return false;
    }
}
