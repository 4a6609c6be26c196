/*
 * Base for fragments that inflate their layout once and reuse it, bind views and call initView
 * when the activity is created, push child fragments into a container, and read or write
 * preferences. onCreateView caches rootView, so later calls return the same view with its state.
 * push adds into this fragment's child manager, keyed by class name, while pop pops the activity's
 * fragment manager.
 */
package com.fenrenex.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;

import com.fenrenex.R;
import com.fenrenex.utils.SPUtils;
import com.umeng.socialize.utils.Log;

public abstract class BaseFragment extends Fragment {

    protected View rootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating only while rootView is null gives a re-created view the same widgets and state
        // instead of a fresh layout.
        if (rootView == null) {
            rootView = inflater.inflate(getViewID(), container, false);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Binding comes before initView so it can use bound fields, and both run before
        // super.onActivityCreated.
        ButterKnife.bind(this, rootView);
        initView();

        super.onActivityCreated(savedInstanceState);
    }

    /**
     * @param f Fragment push
     */
    public void push(BaseFragment f) {
        Log.i("Fragment", "push Fragment");
        if (f == null)
            return;

        try {
            FragmentManager manager = this.getChildFragmentManager();
            // 检测是否有重复的fragment
            Fragment fOld;
            // The class name is both tag and back stack name, so while one instance of a class is
            // in the child manager, pushing another of that class does nothing.
            String sFragmentTag = f.getClass().getName();
            fOld = manager.findFragmentByTag(sFragmentTag);

            if (fOld == null) {
                FragmentTransaction ft = manager.beginTransaction();
                // vp_home_pager must exist in this fragment's own view, since the child manager
                // adds into it.
                ft.add(R.id.vp_home_pager, f, f.getClass().getName());
                ft.addToBackStack(f.getClass().getName());
                ft.show(f);
                ft.commit();
            }

        } catch (Exception e) {
            // Any failure, such as committing after state has been saved, is printed and the push
            // is dropped.
            e.printStackTrace();
        }
    }

    public void pop() {
        // getActivity() must be non-null, so call pop only while attached; with an empty back
        // stack nothing happens.
        FragmentManager manager = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        if (manager.getBackStackEntryCount() > 0) {
            manager.popBackStack();
            ft.commit();
        }
    }

    public boolean backPress() {
        return false;
    }

    public abstract int getViewID();

    public abstract void initView();

    public void updateUI() {

    }

    /**
     * The preference helpers pass getContext(), which is null before attach and after detach.
     */
    public String getSPString(String key, String defaultV) {
        return (String) SPUtils.get(getContext(), key, defaultV);
    }

    public boolean getSPBoolean(String key, boolean defaultV) {
        return (boolean) SPUtils.get(getContext(), key, defaultV);
    }

    public int getSPInt(String key, int defaultV) {
        return (int) SPUtils.get(getContext(), key, defaultV);
    }

    public float getSPFloat(String key, float defaultV) {
        return (float) SPUtils.get(getContext(), key, defaultV);
    }

    public long getSPLong(String key, long defaultV) {
        return (long) SPUtils.get(getContext(), key, defaultV);
    }

    public String getSPString(String key) {
        return (String) SPUtils.get(getContext(), key, "");
    }

    public boolean getSPBoolean(String key) {
        return (boolean) SPUtils.get(getContext(), key, false);
    }

    public int getSPInt(String key) {
        return (int) SPUtils.get(getContext(), key, 0);
    }

    public float getSPFloat(String key) {
        return (float) SPUtils.get(getContext(), key, 0f);
    }

    public long getSPLong(String key) {
        return (long) SPUtils.get(getContext(), key, 0l);
    }

    public void putSP(String key, Object value) {
        SPUtils.put(getContext(), key, value);
    }

    /**
     * Returns the cached view, which is null until onCreateView first runs.
     */
    public View getRootView() {
        return rootView;
    }
}
