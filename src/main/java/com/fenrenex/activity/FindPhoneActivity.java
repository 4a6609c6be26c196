/*
 * Shows a transparent dialog-styled screen that closes itself shortly after it becomes visible,
 * and keeps a static flag other code can read to see whether it is in the foreground. onResume
 * sets the flag and schedules closeRunnable on the handler; onPause clears the flag; onDestroy
 * clears it and cancels any pending close.
 */
package com.fenrenex.activity;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;

import butterknife.ButterKnife;

import com.fenrenex.R;

public class FindPhoneActivity extends
                               Activity
                               implements
                               MediaPlayer.OnPreparedListener

{

    private MediaPlayer  mFindPhonePlayer;
    private Vibrator mFindPhoneVibrate;

    /**
     * Bound to the looper of the thread that creates the activity, so closeRunnable runs on that
     * thread.
     */
    Handler handler   = new Handler();

    // Closes this dialog activity after a short delay
    Runnable closeRunnable = new Runnable()
    {
        public void run()
        {
               Log.i("AAAAA","Close findphone activity.");

            finish();
        }
    };

    /**
     * Static, so one value is shared by every instance; it is true only between onResume and
     * onPause.
     */
    public static boolean isForeground = false;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setTheme(android.R.style.Theme_Holo_Light_Dialog_NoActionBar);

        setContentView(R.layout.activity_find_phone);

        ButterKnife.bind(this);

        // Makes the window background transparent so only the layout's content is drawn.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    }


    @Override
    protected void onResume() {
        super.onResume();

        isForeground = true;

        // finish() runs 1900 ms after each resume unless onDestroy removes the callback first.
        handler.postDelayed(closeRunnable,1900);

    }

    @Override
    protected void onPause() {
        super.onPause();

        isForeground = false;

    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        isForeground = false;
        // Removes the queued close so finish() is not called after the activity is destroyed.
        handler.removeCallbacks(closeRunnable);

    }



    @Override
    public void onBackPressed()
    {
            super.onBackPressed();

    }

    @Override
    public void onPrepared(MediaPlayer mp) {

    }
}
