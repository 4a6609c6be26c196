/*
 * Shows the blood-pressure readings stored for one day. init reads the day from the launching
 * intent, and loadHistory formats it, sets it as the title and starts a GetAllBpTask that queries
 * LitePal off the main thread. The task's onPostExecute refills bpList, which the adapter reads
 * for every row, and shows the empty image when nothing matched. Picking a day in the calendar
 * runs loadHistory again, and OnClick also handles back and clearing or deleting the entries in
 * checked.
 */
package com.fenrenex.health.bp;

import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrenex.R;
import com.fenrenex.base.BaseActivity;
import com.fenrenex.health.heartrate.RecordCalendar;
import com.fenrenex.model.BloodPressureModel;
import com.fenrenex.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.litepal.crud.DataSupport;

/**
 * 血压历史记录
 */
public class BPHistoryActivity extends BaseActivity {

    int year;
    int month;
    int day;
    BPHistoryActivity.GetAllBpTask task;

    ListView listView;
    TextView title;
    LinearLayout commit;
    ImageView ivEmpty;
    ImageView iv_calendar;

    ArrayList<BloodPressureModel> bpList = new ArrayList<>();
    /**
     * Entries marked for deletion: tv_negative deletes them from the database and from bpList,
     * while tv_positive only empties this list.
     */
    ArrayList<BloodPressureModel> checked = new ArrayList<>();

    BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return bpList.size();
        }

        @Override
        public Object getItem(int position) {
            return bpList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows are recycled: bp_item is inflated only when no view is passed in for reuse, and
            // both texts are reset on every call.
            if (convertView == null)
                convertView = LayoutInflater.from(BPHistoryActivity.this).inflate(R.layout.bp_item,null);

            TextView time = convertView.findViewById(R.id.tv_time);
            TextView bpValue = convertView.findViewById(R.id.tv_bp_value);
            bpValue.setText(bpList.get(position).getSystolicPressure() + "/" + bpList.get(position).getDiastolicPressure());
            // The first 10 characters of receive_time are the yyyy-MM-dd part that the query
            // matched, so only the rest, the time of the reading, is shown.
            time.setText(bpList.get(position).getReceive_time().substring(10));

            return convertView;
        }
    };

    @Override
    protected int getResourceId() {
        return R.layout.activity_bphistory;
    }

    @Override
    protected void init(){
        year = getIntent().getIntExtra("year",2019);
        month = getIntent().getIntExtra("month",1);
        day = getIntent().getIntExtra("day",1);
        title.setTextColor(getResources().getColor(R.color.text_blue));
        iv_calendar.setImageResource(R.mipmap.history_red);
        iv_calendar.setVisibility(View.VISIBLE);
        listView.setAdapter(adapter);
        loadHistory(year,month,day);
    }

    public void OnClick(View view){
        switch (view.getId()){
            case R.id.iv_right:
                onCalendar();
                break;
            case R.id.tv_positive:
                checked.clear();
                adapter.notifyDataSetChanged();
                commit.setVisibility(View.GONE);
                break;
            case R.id.tv_negative:
                // Each model is deleted from the database first; removeAll then drops those
                // objects from bpList before the list is redrawn.
                for(BloodPressureModel m : checked){
                    m.delete();
                }
                commit.setVisibility(View.GONE);
                bpList.removeAll(checked);
                checked.clear();
                adapter.notifyDataSetChanged();
                break;
            case R.id.iv_back:
                finish();
                break;
        }
    }

    private void onCalendar(){
        // The lambda's parameters shadow the fields, so the chosen day goes to loadHistory but
        // year, month and day keep the values read from the intent.
        RecordCalendar.showCalendar(this,year,month,day, BloodPressureModel.class, (year, month, day) -> {
            loadHistory(year,month,day);
        });
    }

    private void loadHistory(int year, int month, int day){
        // The string is both the title and the LIKE prefix; %02d pads month 3 to 03, so every day
        // gives a 10-character prefix.
        String d = String.format(Locale.CHINA,"%04d-%02d-%02d",year,month,day);
        title.setText(d);
        // An AsyncTask can be executed only once, so each load builds a new task; a running one is
        // cancelled first so its older result cannot replace the newer day's list.
        if(task == null){
            task = new GetAllBpTask();
            task.execute(d);
        }else{
            if(task.getStatus() == AsyncTask.Status.RUNNING){
                task.cancel(true);
            }

            task = new GetAllBpTask();
            task.execute(d);
        }
    }

    private class GetAllBpTask extends AsyncTask<String,Void,List<BloodPressureModel>>{
        @Override
        protected List<BloodPressureModel> doInBackground(String... strings) {
            // Rows are limited to the address saved under data_address, bound to the ?
            // placeholder; the day goes in as a LIKE prefix, and order id DESC puts the highest id
            // first.
            String address = (String) SPUtils.get(BPHistoryActivity.this,"data_address","");
            return DataSupport.where(" receive_time LIKE '" + strings[0] + "%' AND address=?",address)
                    .order("id DESC")
                    .find(BloodPressureModel.class);
        }

        @Override
        protected void onPostExecute(List<BloodPressureModel> res) {
            // bpList is filled here on the main thread, right before the adapter is notified; a
            // cancelled task never gets here.
            bpList.clear();
            bpList.addAll(res);

            // A NullPointerException while updating the views is printed and ignored; bpList has
            // already been refilled by then.
            try{
                adapter.notifyDataSetChanged();
                ivEmpty.setVisibility(bpList.isEmpty() ? View.VISIBLE : View.GONE);

            }catch (NullPointerException e){
                e.printStackTrace();
            }
        }
    }
}
