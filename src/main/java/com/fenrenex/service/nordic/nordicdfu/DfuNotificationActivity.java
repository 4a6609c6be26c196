/*
 * Activity that only inflates the activity_dfu_notification layout when created; it keeps no state
 * and handles no update events itself.
 */
package com.fenrenex.service.nordic.nordicdfu;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.fenrenex.R;

/**
 * 功能描述: 此类为通知类
 **/
public class DfuNotificationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dfu_notification);
    }

}
