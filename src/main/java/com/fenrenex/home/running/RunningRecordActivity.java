/*
 * Sets the activity_running_record layout as this activity's content and does nothing more.
 */
package com.fenrenex.home.running;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.fenrenex.R;

public class RunningRecordActivity extends AppCompatActivity {

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_running_record);
	}
}
