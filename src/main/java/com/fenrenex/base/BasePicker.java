/*
 * A NumberPicker whose text-input child is styled blue at size 18 and whose divider color can be
 * set. Every addView overload funnels into the three-argument form, so each child added passes
 * through setNumberPicker. The divider color is written through reflection into NumberPicker's
 * private field.
 */
package com.fenrenex.base;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.fenrenex.R;

import java.lang.reflect.Field;

public class BasePicker extends NumberPicker {
    public BasePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Blocks focus from reaching the inner EditText, so values change only by scrolling.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        setWillNotDraw(false);
    }

    @Override
    public void addView(View view) {
        addView(view, null);
    }

    @Override
    public void addView(View view, ViewGroup.LayoutParams layoutParams) {
        // -1 appends the view at the end, as ViewGroup does by default.
        addView(view, -1, layoutParams);
    }

    @Override
    public void addView(View view, int index, ViewGroup.LayoutParams layoutParams) {
        super.addView(view, index, layoutParams);
        setNumberPicker(view);
    }

    /**
     * 设置NumberPickerView的字体和颜色
     */
    public void setNumberPicker(View view) {
        // Only EditText children are styled; setTextSize uses scaled-pixel units.
        if (view instanceof EditText) {
            ((EditText) view).setTextColor(getResources().getColor(R.color.text_blue));
            ((EditText) view).setTextSize(18);
        }
    }

    /**
     * 设置NumberPicker的分割线的颜色值
     */
    public void setNumberPickerDividerColor(int color) {
        // color is a color resource id. If no field has this name, nothing changes, and errors
        // during the write are printed and ignored.
        Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (Field pf : pickerFields) {
            if (pf.getName().equals("mSelectionDivider")) {
                pf.setAccessible(true);
                try {
                    pf.set(this, new ColorDrawable(getResources().getColor(color)));
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

}
