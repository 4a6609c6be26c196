/*
 * Shows the current weather, today's high, low and humidity, and a forecast list, and lets the
 * user switch between Fahrenheit and Celsius. The data lives in the Weather singleton.
 * refreshWeather asks it to fetch, and when an ACTION_WEATHER_FINISH broadcast arrives while the
 * fragment is resumed, setWeather redraws through updateui on the UI thread. The chosen unit is
 * stored with SPUtils under WEATHER_UNIT and read back in initView and onResume. updateui also
 * saves the shown city, so initView can display it before new data arrives.
 */
package com.fenrenex.find.weather;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenrenex.R;
import com.fenrenex.base.BaseFragment;
import com.fenrenex.find.FindFragment;
import com.fenrenex.utils.SPUtils;

public class WeatherFragment extends BaseFragment {

    ImageView iv_weather;
    TextView tv_temp;
    TextView tv_city;
    RecyclerView rv_weather;
    TextView tv_high;
    TextView tv_low;
    TextView tv_ray;
    TextView tv_humidity;
    TextView tvUnitF;
    TextView tvUnitC;
    // 1 = Fahrenheit, 0 = Celsius
    private int unit = Weather.TEMP_UNIT_F;
    private int humidity = 0;
    private int high = 0;
    private int low = 0;
    private int temp = 0;
    private String ray = "";

    private int weatherid = 0;

    WeatherAdapter adapter;
    Weather weather = Weather.getInstance();

    @Override
    public void initView() {
        // The stored unit replaces the field's initial value; with nothing stored, the screen
        // starts in Celsius.
        unit = (int) SPUtils.get(getContext(), WeatherConstant.WEATHER_UNIT, Weather.TEMP_UNIT_C);
        rv_weather.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        adapter = new WeatherAdapter(getActivity());
        rv_weather.setAdapter(adapter);
        // updateui returns early while the singleton has no today weather, so the saved city and
        // the label colours below are then all that is shown.
        updateui();
        tv_city.setText((String) SPUtils.get(getContext(), WeatherConstant.CITY, ""));
        if (unit == Weather.TEMP_UNIT_F) {
            tvUnitF.setTextColor(getResources().getColor(R.color.weather_color));
            tvUnitC.setTextColor(getResources().getColor(R.color.black));
        } else {
            tvUnitC.setTextColor(getResources().getColor(R.color.weather_color));
            tvUnitF.setTextColor(getResources().getColor(R.color.black));
        }

    }

    @Override
    public void onResume() {
        Log.d("WeatherFragment", "onResume()");
        super.onResume();
        IntentFilter filter = new IntentFilter(WeatherConstant.ACTION_WEATHER_FINISH);
        // Registered on every resume and unregistered on every pause, so it is held once.
        getContext().registerReceiver(receiver, filter);
        // Read again on every resume, so the next broadcast-driven redraw uses the stored unit.
        unit = (int) SPUtils.get(getContext(), WeatherConstant.WEATHER_UNIT, Weather.TEMP_UNIT_C);
    }

    @Override
    public void onPause() {
        super.onPause();
        getContext().unregisterReceiver(receiver);
    }

    /**
     * Either label sets the unit on the singleton, stores it and redraws at once; clicks on any
     * other id are ignored.
     */
    public void OnClick(View view) {
        switch (view.getId()) {
            case R.id.tv_temp_unit_c:
                if (weather != null) {
                    weather.setUnit(Weather.TEMP_UNIT_C);
                }
                unit = Weather.TEMP_UNIT_C;
                SPUtils.put(getContext(), WeatherConstant.WEATHER_UNIT, unit);
                updateui();
                break;
            case R.id.tv_temp_unit_f:
                if (weather != null) {
                    weather.setUnit(Weather.TEMP_UNIT_F);
                }
                unit = Weather.TEMP_UNIT_F;
                SPUtils.put(getContext(), WeatherConstant.WEATHER_UNIT, unit);
                updateui();
                break;
        }
    }


    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setWeather();
        }
    };


    private void setWeather() {
        weather = Weather.getInstance();
        // With no model, the broadcast is ignored and the screen keeps its last values.
        if (weather.weatherModel == null) return;
        // View updates are posted to the activity's UI thread.
        getActivity().runOnUiThread(() -> {
            updateui();
            if (weather != null) {
                weather.setWeatherToDevice();
            }
        });
    }

    private void updateui() {

        if (weather == null || weather.weatherModel == null || weather.weatherModel.getTodayWeather() == null) {
            return;
        }
        // Set before setData, so the rows rebound by notifyDataSetChanged carry the new suffix.
        adapter.unit = unit == Weather.TEMP_UNIT_C ? "C" : "F";
        tv_city.setText(weather.getCity());
        iv_weather.setImageResource(WeatherType.getWeatherWhiteIcon(weather.getWeather()));
        tv_temp.setText(weather.getTemperature() + "°");
        tv_high.setText(weather.getHigh() + "°");
        tv_low.setText(weather.getLow() + "°");
        tv_humidity.setText(weather.getHumidity() + "%");
        if (weather != null && weather.weatherModel != null) {
            adapter.setData(weather.fiveDays());
        }

        rv_weather.setVisibility(View.VISIBLE);

        if (unit == Weather.TEMP_UNIT_F) {
            tvUnitF.setTextColor(getResources().getColor(R.color.weather_color));
            tvUnitC.setTextColor(getResources().getColor(R.color.black));
        } else {
            tvUnitC.setTextColor(getResources().getColor(R.color.weather_color));
            tvUnitF.setTextColor(getResources().getColor(R.color.black));
        }
        SPUtils.put(getContext(), WeatherConstant.CITY, tv_city.getText().toString());
        high = weather.getHighInt();
        low = weather.getLowInt();
        ray = weather.getRayInt();
        humidity = weather.getHumidityInt();
        temp = weather.getTempperatureInt();

        if (weather != null) {
            // Maps the weather text through WeatherType, the same lookup WeatherModel uses for its
            // type byte.
            weatherid = WeatherType.getWeatherid(weather.getWeather());
            weather.setWeatherToDevice();
        }
    }

    public void refreshWeather() {
        // ask for location permission first if it is missing
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && getContext() != null
                && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // requestPermissions only starts the request and does not wait for it, so the refresh
            // below runs in the same call whether or not permission is granted.
            requestPermissions(
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    FindFragment.PERMISSION_REQUEST_CODE_LOCATION);
        }

        if (weather != null) {
            weather.refreshWeather();
        } else {
            // With no instance, the singleton is first initialised from this context and then
            // refreshed.
            Weather.InitWeather(getContext());
            weather = Weather.getInstance();
            weather.refreshWeather();
        }
    }


    public static WeatherFragment newInstance() {
        return new WeatherFragment();
    }

    @Override
    public int getViewID() {
        return R.layout.activity_weather_acivity;
    }


}
