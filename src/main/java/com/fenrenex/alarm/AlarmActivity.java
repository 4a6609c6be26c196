/*
 * Lists the saved alarms in a RecyclerView, and the add button refuses a fourth alarm. initAlarm
 * loads the alarms through LitePal, and the adapter shows each one's time, tag, repeat label and
 * on/off switch. Rows and the add button open AddAlarmActivity for a result. onActivityResult then
 * appends the returned model or copies it into the edited row, saves it, and broadcasts
 * com.fenrenex.ACTION_SET_SMART_ALARM. The switch also sends that broadcast, and onDestroy sends
 * it again when edit is set. editPosition links a tapped row to its later result.
 */
package com.fenrenex.alarm;

import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenrenex.R;
import com.fenrenex.base.BaseActivity;
import com.fenrenex.model.AlarmModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.litepal.crud.DataSupport;

public class AlarmActivity extends BaseActivity {

	/**
	 * Request codes that tell onActivityResult whether a result edits an existing row or adds a
	 * new one.
	 */
	protected static final int ALARM_MODIFY = 3;
	private static final int ALARM_ADD = 4;
	RecyclerView rvAlarm;
	private List<AlarmModel> alarmList = new ArrayList<>();
	String[] tags;
	private String[] week;
	/**
	 * Index of the row last tapped. It is set just before the editor starts with ALARM_MODIFY.
	 */
	private int editPosition = 0;
	boolean edit = false;
	/**
	 * Read once in init from the system setting. The adapter chooses between 24-hour and AM/PM
	 * display from it.
	 */
	boolean is24Hour = false;

	@Override
	protected void init() {
		((TextView)findViewById(R.id.tv_title)).setText(R.string.smart_alarm);
		ImageView add = findViewById(R.id.iv_right);
		add.setVisibility(View.VISIBLE);
		add.setImageResource(R.mipmap.add_alarm);
		rvAlarm.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
		// The adapter field is initialized at construction, so it already exists here even though
		// it is declared further down.
		rvAlarm.setAdapter(adapter);
        is24Hour = android.text.format.DateFormat.is24HourFormat(this);
		tags = new String[]{
				getString(R.string.alarm_work),
				getString(R.string.alarm_wakeup),
				getString(R.string.alarm_sleep)
		};
		week = new String[]{
				getString(R.string.sun),
				getString(R.string.mon),
				getString(R.string.tus),
				getString(R.string.wed),
				getString(R.string.thu),
				getString(R.string.fri),
				getString(R.string.sat)
		};
		initAlarm();
	}

	@Override
	public void onDestroy() {
		// Repeats the broadcast on close when this screen added or edited an alarm, then clears
		// the flag.
		if(edit){
			edit = false;
			sendBroadcast(new Intent("com.fenrenex.ACTION_SET_SMART_ALARM"));
		}
		super.onDestroy();
	}

	@Override
	protected int getResourceId() {
		return R.layout.activity_alarm;
	}

	public void OnClick(View view) {
		switch (view.getId()) {
			case R.id.iv_back:
				finish();
				break;
			case R.id.iv_right:
				// Three alarms is the cap. A further add shows a toast instead of opening the
				// editor.
				if(alarmList.size() >=3 ){
					Toast.makeText(this, R.string.alarm_count_max, Toast.LENGTH_SHORT).show();
				}else{
					startActivityForResult(new Intent(this, AddAlarmActivity.class), ALARM_ADD);
				}
                break;
			default :
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("TAG", "onActivityResult");
		super.onActivityResult(requestCode, resultCode, data);
		// The add screen returns RESULT_CANCELED for save and RESULT_OK for back, so only
		// RESULT_CANCELED is applied.
		if (requestCode == ALARM_ADD && resultCode == RESULT_CANCELED) {
			findViewById(R.id.tv_empty_alarm).setVisibility(View.GONE);
			// A save result carries the model under "alarm". The new row is appended and then
			// written to the database with save.
			AlarmModel model = (AlarmModel) data.getExtras().get("alarm");
			alarmList.add(model);
			rvAlarm.setVisibility(View.VISIBLE);
			edit = true;
			adapter.notifyDataSetChanged();
			model.save();
		} else if(requestCode == ALARM_MODIFY && resultCode == RESULT_CANCELED){
			// Skips the result when the stored index no longer points inside the list.
			if (editPosition < 0 || editPosition >= alarmList.size()) {
				return;
			}
			AlarmModel model = (AlarmModel) data.getExtras().get("alarm");
			AlarmModel old = alarmList.get(editPosition);
			// An edited alarm is reopened. Both the returned copy and the shown object are set to
			// open, and the returned copy is written over the database row with the same id
			// through update.
			model.setStatus("open");
			old.setStatus("open");
			old.setHour(model.getHour());
			old.setMinutes(model.getMinutes());
			old.setAlarm_tag(model.getAlarm_tag());
			old.setRepeat_time(model.getRepeat_time());
			adapter.notifyDataSetChanged();
			model.update(model.getId());
			edit = true;
		}
		// Any save result, from add or from edit, triggers the broadcast. A back result sends
		// nothing.
		if(resultCode == RESULT_CANCELED)
			sendBroadcast(new Intent("com.fenrenex.ACTION_SET_SMART_ALARM"));
	}

	private void initAlarm() {
		try {
			// This local list shadows the field. It is adjusted below and then appended to the
			// field.
			List<AlarmModel> alarmList = DataSupport.findAll(AlarmModel.class);
			// 非循环时，若设置时间小于当前时间，处理为关闭状态
			long now = System.currentTimeMillis();
			for (int i = 0; i < alarmList.size(); i++) {
				long id = alarmList.get(i).getAlarm_id();
				String repeat = alarmList.get(i).getRepeat_time();
				// A one-time alarm whose alarm_id, compared as milliseconds, is earlier than now
				// is shown closed. The change is made only on the loaded objects and is not saved
				// here.
				if((null == repeat || repeat.isEmpty()) && id < now ){
					alarmList.get(i).setStatus("close");
				}
			}
			this.alarmList.addAll(alarmList);
			TextView tv = findViewById(R.id.tv_empty_alarm);
			if (this.alarmList == null || this.alarmList.size() == 0) {
				tv.setVisibility(View.VISIBLE);
				rvAlarm.setVisibility(View.GONE);
			} else {
				rvAlarm.setVisibility(View.VISIBLE);
				tv.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	RecyclerView.Adapter adapter = new RecyclerView.Adapter() {
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(AlarmActivity.this).inflate(R.layout.alarm_item, parent, false);
			return new ViewHolder(view);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			TextView tvTime = holder.itemView.findViewById(R.id.tv_time);
			TextView tvTag = holder.itemView.findViewById(R.id.tv_tag);
			TextView tvAMPM = holder.itemView.findViewById(R.id.tv_am_pm);
			TextView tvWeek = holder.itemView.findViewById(R.id.tv_week);
			SwitchCompat scEnable = holder.itemView.findViewById(R.id.sc_enable);
			AlarmModel model = alarmList.get(position);
			int hour = AddAlarmActivity.textToInt(model.getHour());
			int minutes = AddAlarmActivity.textToInt(model.getMinutes());
            // 24-hour mode pads both parts, so 7:05 shows "07:05".
            if(is24Hour){
                tvAMPM.setVisibility(View.GONE);
                tvTime.setText(String.format(Locale.CHINA, "%02d:%02d", hour, minutes));
            }else {
                // In 12-hour mode hours from 12 up get the PM label and lose 12, so 13:05 shows
                // "01:05" PM.
                if (hour < 12) {
                    tvAMPM.setText(R.string.am);
                } else {
                    tvAMPM.setText(R.string.pm);
                    hour -= 12;
                }
                tvTime.setText(String.format(Locale.CHINA, "%02d:%02d", hour, minutes));
            }
			tvTag.setText(tags[model.getAlarm_tag()]);
			tvWeek.setText(getRepeat(model));
			// The listener captures this bind's position and hands the row's own object to the
			// editor.
			holder.itemView.setOnClickListener(v -> {
				Intent intent = new Intent(AlarmActivity.this, AddAlarmActivity.class);
				intent.putExtra("alarm", alarmList.get(position));
				editPosition= position;
				startActivityForResult(intent, ALARM_MODIFY);
			});
			// Only the status "open" shows as on. Any other value, such as "close", shows as off.
			scEnable.setChecked(model.getStatus().equals("open"));
			scEnable.setOnCheckedChangeListener((buttonView, isChecked) -> {
				// A toggle writes the new status to the database at once and broadcasts,
				// regardless of the edit flag.
				model.setStatus(isChecked?"open":"close");
				model.save();
				sendBroadcast(new Intent("com.fenrenex.ACTION_SET_SMART_ALARM"));
			});
		}

		@Override
		public int getItemCount() {
			return alarmList.size();
		}
	};

	/**
	 * A plain holder. The row's views are looked up again in each onBindViewHolder.
	 */
	class ViewHolder extends RecyclerView.ViewHolder {
		public ViewHolder(View itemView) {
			super(itemView);
		}
	}




	/**
	 * Same mapping as AddAlarmActivity's getRepeat, applied to the given row's model. For example,
	 * "0;6" gives the weekend label and "2;4" joins two day names.
	 */
	private String getRepeat(AlarmModel model){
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
					result = result.replaceFirst(".", "");
				} else
					result = result.replaceFirst("、", "");
			}
			return result;
		}
	}
}
