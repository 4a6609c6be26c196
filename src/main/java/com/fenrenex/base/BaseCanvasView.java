/*
 * A View base that stores a drawing offset for subclasses and reports its bounds in window
 * coordinates. setDrawOffset invalidates so the view redraws with the new offset.
 */
package com.fenrenex.base;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class BaseCanvasView extends View {

    protected float drawOffset = 0;

    public BaseCanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawOffset(float offset) {
        drawOffset = offset;
        this.invalidate();
    }

    public RectF screenLocation() {
        int[] location = new int[2];
        getLocationInWindow(location);
        // Example: a view at window position (10, 40) sized 100x50 gives left 10, top 40, right
        // 110, bottom 90.
        return new RectF(location[0], location[1], location[0] + this.getWidth(),
                location[1] + this.getHeight());
    }
}
