/*
 * Custom RelativeLayout that shows current conditions from the Weather singleton, a forecast list
 * through WeatherAdapter, and a Celsius/Fahrenheit switch. initView must run once the child views
 * exist, since it looks them up and creates the adapter that updateui uses. The chosen unit and
 * the shown city are stored through SPUtils under "weather_unit" and "city". Each updateui also
 * calls setWeatherToDevice, and setWeather may be called off the main thread because it posts the
 * redraw to the main looper.
 */
package com.fenrenex.find.weather;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenrenex.R;
import com.fenrenex.utils.SPUtils;

public class WeatherView extends RelativeLayout {

    /**
     * Taken from the singleton when the view is built; it may be null then, in which case initView
     * creates the singleton and stores it here.
     */
    Weather weather = Weather.getInstance();
    ImageView iv_weather;
    TextView tv_city;
    TextView tv_temp;
    TextView tv_high;
    TextView tv_low;
    TextView tv_ray;
    TextView tv_humidity;
    RecyclerView rv_weather;

    TextView tv_unit_c;
    TextView tv_unit_f;

    TextView tv_temp_unit_c;
    TextView tv_temp_unit_f;


    WeatherAdapter adapter;


    /**
     * Holds Weather.TEMP_UNIT_C or Weather.TEMP_UNIT_F once initView has read the saved
     * preference, which defaults to C.
     */
    int unit ;

    public WeatherView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Needs the layout's children to be present, because the views found here are used without
     * null checks.
     */
    public void initView(){
        iv_weather = findViewById(R.id.iv_weather);
        tv_temp = findViewById(R.id.tv_temp);
        tv_city = findViewById(R.id.tv_city);
        rv_weather = findViewById(R.id.rv_weather);
        tv_high = findViewById(R.id.tv_temp_high);
        tv_low  =findViewById(R.id.tv_temp_low);
        tv_ray = findViewById(R.id.tv_ray);
        tv_humidity = findViewById(R.id.tv_humidity);

        tv_temp_unit_f = findViewById(R.id.tv_temp_unit_f);
        tv_temp_unit_c = findViewById(R.id.tv_temp_unit_c);
        rv_weather.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new WeatherAdapter(getContext());
        rv_weather.setAdapter(adapter);

        updateui();
        tv_city.setText((String) SPUtils.get(getContext(), "city",""));
        // The stored value is cast to Integer, so the preference must hold an int.
        unit = (Integer) SPUtils.get(getContext(),"weather_unit",Weather.TEMP_UNIT_C);
        // When the singleton is null, the view initialises Weather and keeps the new one.
        if (weather!=null){
            weather.setUnit(unit);
        }else {
            Weather.InitWeather(getContext());
            weather = Weather.getInstance();
        }

        // The selected unit label gets weather_color and the other gets black; updateui repeats
        // this after each redraw.
        if (unit==Weather.TEMP_UNIT_F){
            tv_temp_unit_f.setTextColor(getResources().getColor(R.color.weather_color));
            tv_temp_unit_c.setTextColor(getResources().getColor(R.color.black));
        }else {
            tv_temp_unit_c.setTextColor(getResources().getColor(R.color.weather_color));
            tv_temp_unit_f.setTextColor(getResources().getColor(R.color.black));
        }
        // Each unit label updates the singleton, saves the choice, and redraws so the texts and
        // the adapter's unit letter follow.
        tv_temp_unit_c.setOnClickListener(view -> {
            if (weather!=null){
                weather.setUnit(Weather.TEMP_UNIT_C);
            }
            unit = Weather.TEMP_UNIT_C;
            SPUtils.put(getContext(),"weather_unit",unit);
            updateui();
        });

        tv_temp_unit_f.setOnClickListener(view -> {
            if (weather!=null){
                weather.setUnit(Weather.TEMP_UNIT_F);
            }
            unit = Weather.TEMP_UNIT_F;
            SPUtils.put(getContext(),"weather_unit",unit);
            updateui();
        });
    }


    public void refreshWeather(){
        weather.refreshWeather();
    }

    /**
     * Re-reads the singleton, which must exist here, and does nothing until today's data is
     * present. Views may only be changed on Android's UI thread, hence the post.
     * setWeatherToDevice then runs a second time, after the call inside updateui.
     */
    public void setWeather(){
        weather = Weather.getInstance();
        if (weather.getToday() ==null)return;
        new Handler(Looper.getMainLooper()).post(() -> {
            updateui();
            if (weather!=null) weather.setWeatherToDevice();
        });
    }

    /**
     * Does nothing without weather or today's data. adapter.unit is set before setData so the list
     * rows show the current unit letter.
     */
    private void updateui(){
        if (weather!=null && weather.getToday()!=null){
            adapter.unit = unit==Weather.TEMP_UNIT_C? "C":"F";
            tv_city.setText(weather.getCity());
            iv_weather.setImageResource(WeatherType.getWeatherWhiteIcon(weather.getWeather()));
            tv_temp.setText(weather.getTemperature()+ "°");
            tv_high.setText(weather.getHigh()+ "°");
            tv_low.setText(weather.getLow()+ "°");
            if (weather.getRay()!=null){
                tv_ray.setText(weather.getRay()+ "");
            }else {
                // A null ray value hides this field.
                tv_ray.setVisibility(GONE);
            }
            tv_humidity.setText(weather.getHumidity()+"%");
            // Forecast rows are replaced only when getFiveDay is non-null; otherwise the previous
            // rows stay.
            if (weather.getFiveDay()!=null) adapter.setData(weather.fiveDays());
            rv_weather.setVisibility(VISIBLE);
            if (unit==Weather.TEMP_UNIT_F){
                tv_temp_unit_f.setTextColor(getResources().getColor(R.color.weather_color));
                tv_temp_unit_c.setTextColor(getResources().getColor(R.color.black));
            }else {
                tv_temp_unit_c.setTextColor(getResources().getColor(R.color.weather_color));
                tv_temp_unit_f.setTextColor(getResources().getColor(R.color.black));
            }
            // The shown city is saved so initView can display it before fresh data arrives.
            SPUtils.put(getContext(),"city",tv_city.getText().toString());
            weather.setWeatherToDevice();
        }

    }
}
