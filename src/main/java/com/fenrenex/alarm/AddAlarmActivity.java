/*
 * Edits one alarm. init takes an AlarmModel from the "alarm" extra, or builds a default one-time
 * alarm at 08:00 with status open, then shows its time, repeat and tag. The time picker listener
 * and the repeat, custom and tag dialogs write straight into that model. getRepeat turns the
 * model's repeat string of semicolon-separated day indexes (0 is Sunday, 6 is Saturday) into the
 * label shown. Save returns the model in the "alarm" extra, while back returns no data. init
 * dereferences the bound view fields, so they must already be set.
 */
package com.fenrenex.alarm;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;

import com.fenrenex.R;
import com.fenrenex.base.BaseActivity;
import com.fenrenex.model.AlarmModel;

public class AddAlarmActivity extends BaseActivity {

	TimePicker timePicker;
	TextView tvRepeat;
	TextView tvTag;
	/**
	 * Day labels indexed by the digits in the repeat string, with index 0 being Sunday.
	 */
	private String[] week;
	/**
	 * Tag labels indexed by the model's alarm_tag, so a tag must stay within 0 to 2.
	 */
	private String[] type;
	AlarmModel model;

	@Override
	protected void init() {
		((TextView) findViewById(R.id.tv_title)).setText(R.string.add_alarm);
		ImageView right = findViewById(R.id.iv_right);
		right.setImageResource(R.drawable.ic_save_black_24dp);
		right.setVisibility(View.VISIBLE);
		try {
			Bundle extras = getIntent().getExtras();
			if(null != extras){
				// AlarmActivity passes the tapped row's AlarmModel under this key. A new alarm
				// arrives with no extras.
				model = (AlarmModel) extras.get("alarm");
			}else{
				model = new AlarmModel();
				model.setHour("08");
				model.setMinutes("00");
				model.setStatus("open");
				// The current time in milliseconds becomes the new alarm's id.
				model.setId(System.currentTimeMillis());
				// An empty repeat string means the alarm rings once.
				model.setRepeat_time("");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		week = new String[]{
				getString(R.string.sun),
				getString(R.string.mon),
				getString(R.string.tus),
				getString(R.string.wed),
				getString(R.string.thu),
				getString(R.string.fri),
				getString(R.string.sat)
		};
		type = new String[]{
				getString(R.string.alarm_work),
				getString(R.string.alarm_wakeup),
				getString(R.string.alarm_sleep)
		};
		tvRepeat.setText(getRepeat());
		tvTag.setText(type[model.getAlarm_tag()]);
		timePicker.setIs24HourView(false);
		// Integer.parseInt accepts both "08" and "8", so stored values load with or without a
		// leading zero.
		timePicker.setCurrentHour(Integer.parseInt(model.getHour()));
		timePicker.setCurrentMinute(Integer.parseInt(model.getMinutes()));
		timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
				// Hour and minute are stored without padding, so 7:05 becomes "7" and "5".
				// textToInt and parseInt read either form.
				model.setHour(hourOfDay + "");
				model.setMinutes(minute + "");
			}
		});
	}

	@Override
	protected int getResourceId() {
		return R.layout.activity_add_alarm;
	}

	public void OnClick(View view) {
		switch (view.getId()) {
			case R.id.iv_back:
				// The caller treats RESULT_CANCELED as "save", so back returns RESULT_OK to leave the
				// list unchanged.
				setResult(RESULT_OK);
				finish();
				break;
			case R.id.iv_right:
				Intent intent = new Intent();
				intent.putExtra("alarm", model);
				setResult(RESULT_CANCELED, intent);
				finish();
				break;
			case R.id.rl_repeat:
				showRepeatDialog();
				break;
			case R.id.rl_tag:
				showTagDialog();
				break;
			default:
				break;
		}
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_OK);
		super.onBackPressed();
	}

	/**
	 * 重复天数
	 */
	private void showRepeatDialog() {
		String[] list = new String[]{
				getString(R.string.alarm_once),
				getString(R.string.everyday),
				getString(R.string.working_day),
				getString(R.string.custom_alarm)
		};
		int item;
		String repeat_time = model.getRepeat_time();
		// Maps the stored string to the preselected dialog row. "" is once, all seven days is
		// everyday, and "1;2;3;4;5" is Monday to Friday. Anything else, such as "0;6", selects the
		// custom row.
		switch (repeat_time) {
			case "":
				item = 0;
				break;
			case "0;1;2;3;4;5;6":
				item = 1;
				break;
			case "1;2;3;4;5":
				item = 2;
				break;
			default:
				item = 3;
				break;
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.repeat_dialog, list);
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setSingleChoiceItems(adapter, item, (dialog1, which) -> {
					if (which == 0) {
						model.setRepeat_time("");
					} else if (which == 1) {
						model.setRepeat_time("0;1;2;3;4;5;6");
					} else if(which == 2){
						model.setRepeat_time("1;2;3;4;5");
					} else {
						dialog1.dismiss();
						showCustomDialog();
					}
					// For row 3 this still shows the old repeat, since the custom dialog has not
					// set a new one yet.
					tvRepeat.setText(getRepeat());
				})
				.create();
		dialog.show();
	}

	/**
	 * 自定义
	 */
	private void showCustomDialog() {
		View view = LayoutInflater.from(this).inflate(R.layout.custom_repeat, null);
		CustomRepeat repeatView = (CustomRepeat) view;
		// The day picker always starts with all seven days unchecked, not with the current
		// selection.
		repeatView.initView(new boolean[7]);
		AlertDialog dialog = new AlertDialog.Builder(this).setView(repeatView).create();
		dialog.show();
		View ok = view.findViewById(R.id.tv_ok);
		View cancel = view.findViewById(R.id.tv_cancel);
		ok.setOnClickListener(v -> {
			dialog.dismiss();
			boolean[] check = repeatView.getCheck();
			String repeatTime = "";
			// Builds the string from the checked indexes in ascending order. With Monday and
			// Wednesday checked this gives "1;3;" before trimming.
			for (int i = 0; i < check.length; i++) {
				if(check[i])
					repeatTime += i+";";
			}
			// strip the trailing separator; nothing checked means a one-time alarm
			if (repeatTime.length() > 0) {
				repeatTime = repeatTime.substring(0, repeatTime.length()-1);
			}
			model.setRepeat_time(repeatTime);
			tvRepeat.setText(getRepeat());
		});
		cancel.setOnClickListener(v -> dialog.dismiss());
	}

	/**
	 * 类型标签
	 */
	private void showTagDialog() {
		ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.repeat_dialog, type);
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setSingleChoiceItems(adapter, model.getAlarm_tag(), (dialog1, which) -> {
					model.setAlarm_tag(which);
					tvTag.setText(type[which]);
				})
				.create();
		dialog.show();
	}

	/**
	 * Chooses a label from the repeat string. Null or empty is once, and a 13-character string
	 * (seven single-digit days with six semicolons) is everyday. The weekday and weekend strings
	 * get their own labels. Any other string is joined from day names, so "1;3" gives the Monday
	 * and Wednesday labels separated by "、", or by "." for a Russian locale.
	 */
	private String getRepeat() {
		String data = model.getRepeat_time();
		if (data == null || data.length() == 0) {
			return getString(R.string.alarm_once);
		} else if (data.length() == 13) {
				return getString(R.string.everyday);
		} else if (data.equals("1;2;3;4;5")) {
			return getString(R.string.working_day);
		} else if (data.equals("0;6")) {
			return getString(R.string.weekend);
		} else {
			String[] split = data.split(";");
			String result = "";
			for (String s : split) {
				//俄罗斯
				if (getResources().getConfiguration().locale.getCountry().equals("RU")) {
					result += "." + week[Integer.parseInt(s)];
				} else
					result += "、" + week[Integer.parseInt(s)];
			}
			if (result.length() > 0) {
				//俄罗斯
				if (getResources().getConfiguration().locale.getCountry().equals("RU")) {
					// Every day name was prefixed with a separator, so removing the first match
					// drops only the leading one.
					result = result.replaceFirst(".", "");
				} else
					result = result.replaceFirst("、", "");
			}
			return result;
		}
	}

	/**
	 * Parses an hour or minute string, dropping one leading zero from two-character input. "08"
	 * gives 8, "12" gives 12 and "5" gives 5. AlarmActivity uses it to read stored times.
	 */
	public static int textToInt(String text) {
		if (text.length() == 2) {
			if (text.startsWith("0")) {
				return Integer.parseInt(text.substring(1));
			} else {
				return Integer.parseInt(text);
			}
		}
		return Integer.parseInt(text);
	}

}
