/*
 * Shows a seven-day repeat picker whose state is a boolean array indexed with Sunday at 0 and
 * Monday to Saturday at 1 to 6. initView must run before any click. It binds the row click
 * handlers, adopts the caller's array and shows the selected icon for each true day. Each row
 * click flips one entry and repaints that day's icon. getCheck returns that same array, so the
 * caller sees every toggle.
 */
package com.fenrenex.alarm;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fenrenex.R;

public class CustomRepeat extends LinearLayout {

    ImageView mon, tus, wed, thu, fri, sat, sun;
    /**
     * Seven false days by default; initView replaces this with the caller's array.
     */
    boolean[] check = new boolean[7];

    public CustomRepeat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The given array is kept, not copied, and needs at least seven entries. Only true days are
     * repainted here, so false days keep whatever icon the layout defines.
     */
    public void initView(boolean[] check) {
        ButterKnife.bind(this);
        this.check = check;

        mon = findViewById(R.id.iv_mon);
        tus = findViewById(R.id.iv_tue);
        wed = findViewById(R.id.iv_wed);
        thu = findViewById(R.id.iv_thu);
        fri = findViewById(R.id.iv_fri);
        sat = findViewById(R.id.iv_sta);
        sun = findViewById(R.id.iv_sun);

        // Index 0 is Sunday, so check[0] drives sun and check[1] drives mon.
        if (check[0])
            sun.setImageResource(R.mipmap.selected_icon);

        if (check[1])
            mon.setImageResource(R.mipmap.selected_icon);

        if (check[2])
            tus.setImageResource(R.mipmap.selected_icon);

        if (check[3])
            wed.setImageResource(R.mipmap.selected_icon);

        if (check[4])
            thu.setImageResource(R.mipmap.selected_icon);

        if (check[5])
            fri.setImageResource(R.mipmap.selected_icon);

        if (check[6])
            sat.setImageResource(R.mipmap.selected_icon);
    }

    @OnClick({R.id.ll_mon, R.id.ll_tue, R.id.ll_wed, R.id.ll_thu, R.id.ll_fri, R.id.ll_sat, R.id.ll_sun})
    public void OnClick(View view) {
        // Example: tapping ll_mon while check[1] is false sets it to true and shows selected_icon,
        // and a second tap sets it back to false and shows unselected_icon.
        switch (view.getId()) {
            case R.id.ll_mon:
                check[1] = !check[1];
                mon.setImageResource(!check[1] ? R.mipmap.unselected_icon : R.mipmap.selected_icon);
                break;
            case R.id.ll_tue:
                check[2] = !check[2];
                tus.setImageResource(!check[2] ? R.mipmap.unselected_icon : R.mipmap.selected_icon);
                break;
            case R.id.ll_wed:
                check[3] = !check[3];
                wed.setImageResource(!check[3] ? R.mipmap.unselected_icon : R.mipmap.selected_icon);
                break;
            case R.id.ll_thu:
                check[4] = !check[4];
                thu.setImageResource(!check[4] ? R.mipmap.unselected_icon : R.mipmap.selected_icon);
                break;
            case R.id.ll_fri:
                check[5] = !check[5];
                fri.setImageResource(!check[5] ? R.mipmap.unselected_icon : R.mipmap.selected_icon);
                break;

            case R.id.ll_sat:
                check[6] = !check[6];
                sat.setImageResource(!check[6] ? R.mipmap.unselected_icon : R.mipmap.selected_icon);
                break;

            // The Sunday row maps back to index 0, the same slot initView reads for sun.
            case R.id.ll_sun:
                check[0] = !check[0];
                sun.setImageResource(!check[0] ? R.mipmap.unselected_icon : R.mipmap.selected_icon);
                break;
        }
    }

    /**
     * Returns the live array, so edits made through it change the stored state without repainting
     * any icon.
     */
    public boolean[] getCheck() {
        return check;
    }

}
