/*
 * Picks the way this ROM darkens status-bar text and applies it. getLightStatusBarAvailableRomType
 * checks in a fixed order: a MIUI system property, then a Flyme field on the platform
 * LayoutParams, then the API level. Callers choose the setter that matches the number it returns.
 * The MIUI and Flyme setters turn reflection failures into a false result instead of throwing, and
 * the MIUI setter also sets the Android flag after its own.
 */
package com.fenrenex.base;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Dark status-bar text ("light status bar") on the ROMs that offer it: MIUI and Flyme through
 * their own window flags, Android M and later through the system UI flag.
 */
public class RomUtils {

    /** 1 MIUI, 2 Flyme, 3 Android M or later, 0 none of these. */
    public static int getLightStatusBarAvailableRomType() {
        // The order matters: a MIUI or Flyme device on Android M or later still gets 1 or 2, so
        // its own flag is used rather than the system flag.
        if (isMIUI()) {
            return 1;
        }
        if (isFlyme()) {
            return 2;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return 3;
        }
        return 0;
    }

    private static boolean isMIUI() {
        try {
            // SystemProperties is a hidden class, so it is reached by reflection; get returns the
            // given default "" when the property is unset, so an empty result, or any reflection
            // failure, means not MIUI.
            Class<?> properties = Class.forName("android.os.SystemProperties");
            Method get = properties.getMethod("get", String.class, String.class);
            String version = (String) get.invoke(null, "ro.miui.ui.version.name", "");
            return version != null && !version.isEmpty();
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean isFlyme() {
        try {
            // Only the presence of this field is checked; its value is not read here.
            WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
            return true;
        } catch (NoSuchFieldException e) {
            return false;
        }
    }

    public static boolean MIUISetStatusBarLightMode(Activity activity, boolean dark) {
        Window window = activity.getWindow();
        try {
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            // The field is static, so getInt ignores its object argument.
            int darkModeFlag = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(layoutParams);
            Method setExtraFlags = window.getClass().getMethod("setExtraFlags", int.class, int.class);
            // setExtraFlags takes a value and a mask; with the mask set to the one flag, dark sets
            // that bit and light clears it, and no other extra flag changes.
            setExtraFlags.invoke(window, dark ? darkModeFlag : 0, darkModeFlag);
        } catch (Exception e) {
            return false;
        }
        // MIUI 9 and later follow the Android flag as well.
        setAndroidNativeLightStatusBar(activity, dark);
        return true;
    }

    public static boolean setFlymeLightStatusBar(Activity activity, boolean dark) {
        try {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
            Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
            // These fields are not public, so they must be made accessible before they are read or
            // written.
            darkFlag.setAccessible(true);
            meizuFlags.setAccessible(true);
            int bit = darkFlag.getInt(null);
            int value = meizuFlags.getInt(lp);
            // Read, modify, write: only the dark-icon bit changes and other Meizu flag bits are
            // kept.
            meizuFlags.setInt(lp, dark ? value | bit : value & ~bit);
            // The edited LayoutParams must be set back on the window, or the change has no effect.
            activity.getWindow().setAttributes(lp);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static void setAndroidNativeLightStatusBar(Activity activity, boolean dark) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        // The current flags are read first, so only the light-status-bar bit changes and the other
        // system UI flags stay as they are.
        int flags = decor.getSystemUiVisibility();
        decor.setSystemUiVisibility(dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
