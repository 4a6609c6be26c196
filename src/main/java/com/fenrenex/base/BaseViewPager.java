/*
 * A ViewPager that ignores all touch input, both paging swipes and interception, until
 * setScrollable(true) is called.
 */
package com.fenrenex.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class BaseViewPager extends ViewPager {

    /**
     * Starts false, so the pager neither intercepts touches nor swipes pages by finger until
     * enabled.
     */
    private boolean scrollable = false;

    public BaseViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // When enabled, ViewPager's own gesture handling decides, so taps still reach the pages.
        return scrollable && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return scrollable && super.onTouchEvent(event);
    }

}
