/*
 * Shows forecast days from a list of string maps as rows, each with a date, a low~high temperature
 * with a unit suffix, and a weather icon; the first entry is skipped. The fragment passes the list
 * in through setData. It sets the public unit field first, so the rebinds that
 * notifyDataSetChanged triggers show the current suffix.
 */
package com.fenrenex.find.weather;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenrenex.R;

import java.util.ArrayList;
import java.util.HashMap;

public class WeatherAdapter extends RecyclerView.Adapter {
    /**
     * Maps are keyed by WeatherConstant names; entry 0 is never shown, and row n reads entry n+1.
     */
    ArrayList<HashMap<String, String>> data;
    Context mContext;
    /**
     * Only the suffix text after the degree sign; the values in the maps are shown as given and
     * not converted here.
     */
    public String unit = "F";

    public WeatherAdapter(Context context) {
        mContext = context;
    }

    public void setData(ArrayList<HashMap<String, String>> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.weather_item, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Row positions are shifted by one, so position 0 shows entry 1; the guard skips binding
        // when the list has no entry for that row.
        int index = position + 1;
        if (index >= data.size()) {
            return;
        }
        TextView textView = holder.itemView.findViewById(R.id.tv_weather_date);
        TextView textWeather = holder.itemView.findViewById(R.id.tv_weather_temp);
        ImageView imageView = holder.itemView.findViewById(R.id.iv_weather_icon);

        HashMap<String, String> item = data.get(index);
        textView.setText(WeatherType.chinesMonth(item.get(WeatherConstant.DATE)));
        // For example, low "12", high "20" and unit "C" render as 12~20°C.
        textWeather.setText(String.format("%s~%s°%s", item.get(WeatherConstant.LOW_TEMP), item.get(WeatherConstant.HIG_TEMP), unit));
        imageView.setImageResource(WeatherType.getWeatherIcon(item.get(WeatherConstant.WEATHER)));

    }

    @Override
    public int getItemCount() {
        if (data == null) {
            return 0;
        }
        // One row per entry after the first, capped at five rows even when more days are supplied.
        if (data.size() > 5) {
            return 5;
        }
        // A list of 3 entries gives 2 rows, and an empty list gives 0 rather than -1.
        return Math.max(data.size() - 1, 0);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
