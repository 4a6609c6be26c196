/*
 * Full-screen portrait splash screen that asks AdConfig for an ad and then opens MainActivity.
 * When the ad load reports back, the ad case starts a ten-second timer whose finish opens the next
 * page; any other case opens it after one second on the main thread. gotoNextPage switches screens
 * only once and finishes this activity.
 */
package com.fenrenex.welcome;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;

import com.fenrenex.R;
import com.fenrenex.activity.MainActivity;
import com.fenrenex.ad.AdCallback;
import com.fenrenex.ad.AdConfig;
import com.readystatesoftware.systembartint.SystemBarTintManager;

public class WelcomeActivity extends AppCompatActivity {
    /**
     * Becomes 5 once the next page has been opened; gotoNextPage checks it so that a second
     * trigger does nothing.
     */
    private int ad_state = 0;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, hence this order.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_welcome);
        ButterKnife.bind(this);

        // 透明状态栏和导航栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }
        initSystemBarColor();
        // 强制竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The callback decides between the ad path and the plain delay; no timer runs until it
        // fires.
        AdConfig.requestAd(this, new AdCallback() {
            @Override
            public void adLoaded() {
                if(AdConfig.isAD(WelcomeActivity.this)) {
                    runOnUiThread(() -> showAd());
                }else{
                    Handler mainHandler = new Handler(Looper.getMainLooper());

                    mainHandler.postDelayed(() -> gotoNextPage(), 1000);
                }
            }
        });
    }
    /**
     * Counts down 10000 ms in 1000 ms ticks; the ticks do nothing and only the finish matters.
     */
    private CountDownTimer pageTimer = new CountDownTimer(10000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            gotoNextPage();
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops a pending timer from opening MainActivity after this screen is gone.
        pageTimer.cancel();
    }

    protected void init() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * 设置透明状态栏和导航栏
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;

        if (on) {
            // Both flags are ORed in to turn them on, and masked out with their complement to turn
            // them off.
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /**
     * 设置系统状态栏，导航栏颜色
     */
    protected void initSystemBarColor() {
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setNavigationBarTintEnabled(true);
        // 设置背景颜色，只需要修改tintColor的值即可
        tintManager.setTintColor(Color.parseColor("#001C49BD"));
    }

    private void showAd() {
        pageTimer.start();
    }

    public void gotoNextPage() {
        if (ad_state == 5) {
            return; // 已经跳过了，就不要再跳了
        }
        ad_state = 5;
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

}
