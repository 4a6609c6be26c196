/*
 * An abstract ConstraintLayout base that holds a fragment reference and requires an initView step
 * from subclasses.
 */
package com.fenrenex.base;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

public abstract class BaseView extends ConstraintLayout {

    protected BaseFragment homeFragment;

    public BaseView(Context context) {
        super(context);
    }

    public BaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public void setHomeFragment(BaseFragment fragment) {
        this.homeFragment = fragment;
    }

    public abstract void initView();

    /**
     * A lifecycle hook that does nothing unless a subclass overrides it.
     */
    public void onResume() {

    }
}
