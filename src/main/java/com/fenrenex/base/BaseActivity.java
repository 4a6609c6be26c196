/*
 * Base for activities that gives a fixed startup order, status bar styling, RxJava subscription
 * tracking, title bar helpers and SharedPreferences shortcuts. onCreate sets the layout from
 * getResourceId, binds views, applies a light status bar, locks portrait and only then calls init.
 * Requests sent through sendRequest or sendSMSRequest go into one CompositeSubscription, and
 * onDestroy unsubscribes it, so their callbacks stop once the activity is destroyed. The title bar
 * and preference helpers work through fixed view ids and SPUtils.
 */
package com.fenrenex.base;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;

import butterknife.ButterKnife;

import com.fenrenex.R;
import com.fenrenex.http.ApiManager;
import com.fenrenex.http.SMSApiManager;
import com.fenrenex.utils.SPUtils;

import rx.Observable;
import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public abstract class BaseActivity extends AppCompatActivity {

    protected static final String TAG = "TAG";

    protected Context mContext;
    protected CompositeSubscription compositeSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Holds the application context rather than the activity, so keeping it does not keep this
        // activity alive.
        mContext = getApplicationContext();

        // The layout must be set before ButterKnife.bind, which looks up views in it.
        setContentView(getResourceId());

        ButterKnife.bind(this);

        initSystemBarColor();

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // init comes last, so subclasses can already use bound views and the status bar setup
        // there.
        init();

    }

    /**
     * Only FLAG_TRANSLUCENT_STATUS is added or removed; the other window flags stay as they were.
     */
    protected void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    protected void initSystemBarColor() {
        // Light status bar is attempted only on KitKat and later; a ROM type other than 1, 2 or 3
        // leaves the bar unchanged.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            // 1: MIUI, 2: Flyme, 3: Android native
            switch (RomUtils.getLightStatusBarAvailableRomType()) {
                case 1:
                    RomUtils.MIUISetStatusBarLightMode(this, true);
                    break;

                case 2:
                    RomUtils.setFlymeLightStatusBar(this, true);
                    break;

                case 3:
                    RomUtils.setAndroidNativeLightStatusBar(this, true);
                    break;

                default:
                    break;
            }
        }
    }

    protected void getSystemBarColor() {
    }

    /**
     * Turns translucency off and lets the window draw the bar background, which a colour set by
     * setStatusBarColor needs; the colour call itself runs only on Lollipop and later.
     */
    public void setStatusBarColor(int color) {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(color);
        }
        // Resetting system UI visibility to 0 also clears a native light status bar flag set by
        // initSystemBarColor.
        window.getDecorView().setSystemUiVisibility(0);
        // Makes the first content child fit system windows so it is padded below the status bar
        // instead of drawn under it; this is skipped if no content view is set yet.
        ViewGroup systemContent = (ViewGroup) window.findViewById(Window.ID_ANDROID_CONTENT);
        View mChildView = systemContent.getChildAt(0);
        if (mChildView != null) {
            ViewCompat.setFitsSystemWindows(mChildView, true);
            ViewCompat.requestApplyInsets(mChildView);
        }
    }

    /**
     * Same ROM dispatch as initSystemBarColor(), but passing false turns light mode off.
     */
    public void initSystemBarColor(boolean lightStatusBar) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            switch (RomUtils.getLightStatusBarAvailableRomType()) {
                case 1:
                    RomUtils.MIUISetStatusBarLightMode(this, lightStatusBar);
                    break;
                case 2:
                    RomUtils.setFlymeLightStatusBar(this, lightStatusBar);
                    break;
                case 3:
                    RomUtils.setAndroidNativeLightStatusBar(this, lightStatusBar);
                    break;
            }
        }
    }

    protected abstract void init();

    protected abstract int getResourceId();

    /**
     * The composite is created lazily, and every request subscription ends up in it.
     */
    protected void addSubscription(Subscription subscription) {
        if (null == compositeSubscription) {
            compositeSubscription = new CompositeSubscription();
        }
        compositeSubscription.add(subscription);
    }

    /**
     * Returns the shared composite, creating it first if there is none.
     */
    protected CompositeSubscription getSubscription(Subscription subscription) {
        if (null == compositeSubscription) {
            compositeSubscription = new CompositeSubscription();
        }
        return compositeSubscription;
    }

    /**
     * The Subscription that execute returns is tracked so that onDestroy cancels it.
     */
    protected <T> void sendRequest(Observable<T> observable, ApiManager.HttpCallback<T> callback) {
        addSubscription(ApiManager.getInstance().execute(observable, callback));
    }

    protected <T> void sendSMSRequest(Observable<T> observable, SMSApiManager.HttpCallback<T> callback) {
        addSubscription(SMSApiManager.getInstance().execute(observable, callback));
    }

    @CallSuper
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After unsubscribe, any Subscription added to this CompositeSubscription is unsubscribed
        // at once, so a late sendRequest does not run on.
        if (null != compositeSubscription)
            compositeSubscription.unsubscribe();
    }

    /**
     * The title bar helpers look up fixed ids and do nothing when the current layout lacks that
     * view.
     */
    protected void setLeftText(String text) {
        TextView tv = (TextView) findViewById(R.id.tv_left);
        if (tv != null) tv.setText(text);
    }

    protected void setLeftText(int resId) {
        TextView tv = (TextView) findViewById(R.id.tv_left);
        if (tv != null) tv.setText(resId);
    }

    protected void setRightText(String text) {
        TextView tv = (TextView) findViewById(R.id.tv_right);
        if (tv != null) tv.setText(text);
    }

    protected void setRightText(int resId) {
        TextView tv = (TextView) findViewById(R.id.tv_right);
        if (tv != null) tv.setText(resId);
    }

    protected void setLeftImage(Bitmap bitmap) {
        ImageView iv = (ImageView) findViewById(R.id.iv_left);
        if (iv != null) iv.setImageBitmap(bitmap);
    }

    /**
     * The int overloads set the background resource, while the Bitmap overloads set the image
     * content, so the two end up in different layers of the ImageView.
     */
    protected void setLeftImage(int resId) {
        ImageView iv = (ImageView) findViewById(R.id.iv_left);
        if (iv != null) iv.setBackgroundResource(resId);
    }

    protected void setRightImage(Bitmap bitmap) {
        ImageView iv = (ImageView) findViewById(R.id.iv_righ);
        if (iv != null) iv.setImageBitmap(bitmap);
    }

    protected void setRightImage(int resId) {
        ImageView iv = (ImageView) findViewById(R.id.iv_righ);
        if (iv != null) iv.setBackgroundResource(resId);
    }

    protected void setTitleText(String text) {
        TextView tv = (TextView) findViewById(R.id.tv_title);
        if (tv != null) tv.setText(text);
    }

    protected void setTitleText(int resId) {
        TextView tv = (TextView) findViewById(R.id.tv_title);
        if (tv != null) tv.setText(resId);
    }

    /**
     * Each getter casts the Object from SPUtils.get, so the cast throws if a value of another type
     * is returned.
     */
    public String getSPString(String key, String defaultV) {
        return (String) SPUtils.get(this, key, defaultV);
    }

    public boolean getSPBoolean(String key, boolean defaultV) {
        return (boolean) SPUtils.get(this, key, defaultV);
    }

    public int getSPInt(String key, int defaultV) {
        return (int) SPUtils.get(this, key, defaultV);
    }

    public float getSPFloat(String key, float defaultV) {
        return (float) SPUtils.get(this, key, defaultV);
    }

    public long getSPLong(String key, long defaultV) {
        return (long) SPUtils.get(this, key, defaultV);
    }

    /**
     * The one-argument overloads default to "", false, 0, 0f and 0L.
     */
    public String getSPString(String key) {
        return (String) SPUtils.get(this, key, "");
    }

    public boolean getSPBoolean(String key) {
        return (boolean) SPUtils.get(this, key, false);
    }

    public int getSPInt(String key) {
        return (int) SPUtils.get(this, key, 0);
    }

    public float getSPFloat(String key) {
        return (float) SPUtils.get(this, key, 0f);
    }

    public long getSPLong(String key) {
        return (long) SPUtils.get(this, key, 0l);
    }

    public void putSP(String key, Object value) {
        SPUtils.put(this, key, value);
    }

}
