/*
 * Keeps one shared weather source, fetches the weather for the phone's location and sends it to a
 * connected Bluetooth device one day at a time. requestWeather reuses data under an hour old;
 * otherwise refreshWeather reuses a location under five minutes old or asks the location service
 * for one fix. The listener hands the fix to a background thread, which loads the weather, sets
 * the city name, broadcasts completion and starts the device send. The static state and
 * loading_timemills, shared by these steps, keep calls from overlapping or repeating too soon.
 * Getters treat parsed values as Fahrenheit and convert them when the unit is Celsius.
 */
package com.fenrenex.find.weather;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.fenrenex.R;
import com.fenrenex.service.BluetoothLeService;
import com.fenrenex.utils.SPUtils;
import com.dravibex.dial.DialDownload;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class Weather {
    private static final String TAG="weather";
    /**
     * Created by InitWeather; updateWeather returns false and getInstance null until it exists.
     */
    private static Weather sWeather;
    Context mContext;
    BaseWeather weatherModel;
    /**
     * Never reassigned here, so the constructor builds a WeatherNet model.
     */
    private int weather_type = WEATHER_TYPE_WEATHERNET;
    public final static int WEATHER_TYPE_YAHOO = 1;
    public final static int WEATHER_TYPE_WEATHERNET = 2;
    private int unit = TEMP_UNIT_F;

    /**
     * In kilometres, used by getDistance.
     */
    private static final double EARTH_RADIUS = 6378.137;

    /**
     * Time in milliseconds of the last location request, finished load or send to the device.
     */
    private static long loading_timemills;
    private final static int STATE_IDLE=0;
    private final static int STATE_LOADING=1;
    private final static int STATE_FINISH=2;
    /**
     * LOADING blocks new refreshes. It is cleared when a load thread ends, when a location
     * callback reports a provider change, or 60 seconds after a refresh starts.
     */
    private static int state  = STATE_IDLE;

    Location location;

    /**
     * Index of the next weatherList entry to send; each nextDayWeather call sends one entry and
     * advances it.
     */
    public static int sendIndex;
    List<WeatherModel> weatherList = new ArrayList<>();

    public final static int TEMP_UNIT_C=0;
    public final static int TEMP_UNIT_F=1;

    LocationManager lm;

    /**
     * True while a send sequence runs, so the delayed start in setWeatherToDevice does not begin a
     * second one.
     */
    private boolean syncing = false;

    public Weather(Context context) {
        Log.d("weather","Init Weather");
        mContext = context;
        // The stored preference, defaulting to Celsius, overrides the field default of Fahrenheit.
        unit = (int)SPUtils.get(mContext,"weather_unit",TEMP_UNIT_C);
        if(weather_type == WEATHER_TYPE_WEATHERNET){
            weatherModel = new WeatherNet();
        }else {
            weatherModel = new YahooWeather();
        }
    }

    public static void InitWeather(Context context){
        if(sWeather == null){
            sWeather = new Weather(context);
        }
        // Runs on every call, so calling again also requests fresh or cached weather.
        updateWeather();
    }

    public static boolean updateWeather(){
        if(sWeather==null){
            return false;
        }
        sWeather.requestWeather();
        return true;
    }

    public static Weather getInstance(){
        return sWeather;
    }

    /**
     * Returns false when a load is running, true once LOADING is set. If the location is null but
     * the stamp is under five minutes old, setupLocationManager returns at once and nothing loads
     * until the 60-second timer clears the state.
     */
    public boolean refreshWeather(){
        long time = System.currentTimeMillis();
        if(state == STATE_LOADING){
            Log.d(TAG, "weather is loading,wait");
            return false;
        }else if(state == STATE_FINISH && (loading_timemills+60*1000)>time){
            Log.d(TAG, "weather already loaded");
            setWeatherToDevice();
            return false;
        }
        state = STATE_LOADING;
        Log.d(TAG, "refreshWeather()");
        if ((loading_timemills+5*60*1000)>time && location != null) {
            requestWeatherWithLocation(location);
        }else {
            setupLocationManager();
        }
        // Clears LOADING even if no fix or result ever arrives, so later requests are not blocked
        // for good.
        new Handler(Looper.getMainLooper()).postDelayed(() -> state = STATE_IDLE, 60000);
        return true;
    }

    public TodayWeather getToday(){
        return weatherModel.todayWeather;
    }

    public FiveDaysWeather getFiveDay(){
        return weatherModel.getFiveDaysWeather();
    }

    /**
     * The stamp is taken before the request. Without the fine location permission, both the stamp
     * and the state are reset so the next call can try again at once.
     */
    private boolean setupLocationManager(){
        if((loading_timemills+5*60*1000)>System.currentTimeMillis()){
            return false;
        }
        loading_timemills = System.currentTimeMillis();
        Log.d(TAG, "setupLocationManager()");
        try {
            lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);

            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_COARSE);// 粗略精确度
            criteria.setSpeedRequired(false);// 是否需要获取速度
            criteria.setCostAllowed(false);// 是否允许付费
            criteria.setBearingRequired(false);
            criteria.setAltitudeRequired(false);
            criteria.setPowerRequirement(Criteria.POWER_LOW);// 获取坐标的消耗许可度
            // Only enabled providers are considered, matched against the coarse, low-power
            // criteria above.
            String provider = lm.getBestProvider(criteria, true);

            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                state = STATE_IDLE;
                loading_timemills = 0;
                Log.d(TAG, "has no location permission");
                return false;
            }
            // Asks for updates at most every second and after 100 metres, but the listener removes
            // itself after its first new fix.
            lm.requestLocationUpdates(provider, 1000,100, listener);
        }catch (Exception e){
            e.printStackTrace();
        }
        return true;
    }
    /**
     * Returns true when a load is running or cached data was sent, and false when refreshWeather
     * was called.
     */
    public boolean requestWeather(){
        Log.d(TAG, "requestWeather()");
        if(state == STATE_LOADING){
            return true;
        }
        long time = System.currentTimeMillis();
        // Weather loaded or sent within the last hour goes to the device as it is.
        if(loading_timemills + 60*60 * 1000 > time && weatherModel.getTodayWeather()!=null){
            setWeatherToDevice();
            return true;
        }

        //其余情况都进行数据更新
        refreshWeather();
        return false;
    }

    private void requestWeatherWithLocation(Location location){
        Log.d(TAG, "requestWeatherWithLocation");

        // The weather load and the geocoder lookup, which blocks, run off the caller's thread;
        // finally clears the state whatever happens.
        new Thread(){
            public void run() {
                try {
                    Geocoder gc = new Geocoder(mContext);
                    String lat = (String) SPUtils.get(mContext,"weather_lat","0.0");
                    String lon = (String) SPUtils.get(mContext,"weather_lon","0.0");
                    weatherModel.requestWeather(mContext,location.getLatitude(),location.getLongitude());

                    // When the main model yields no today data, a separate WeatherNet load
                    // supplies both today and five-day data.
                    if(weatherModel.getTodayWeather()==null){
                        Log.e(TAG,"Load yahoo weather failed");
                        WeatherNet wn = new WeatherNet();
                        wn.requestWeather(mContext,location.getLatitude(),location.getLongitude());
                        weatherModel.setFiveDaysWeather(wn.getFiveDaysWeather());
                        weatherModel.setTodayWeather(wn.getTodayWeather());
                    }
                    // Falls back to 0 when the string resource is not a number.
                    int language_code = 0;
                    try{
                        language_code= Integer.parseInt(mContext.getString(R.string.language_code));
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    int cur_language = (int) SPUtils.get(mContext,"weather_laguage_code",0);
                    // The stored city name is reused only within 500 metres of the stored
                    // coordinates and under the same language code. Otherwise the name is looked
                    // up again and, when found, stored with the new coordinates and language.
                    if(getDistance(Double.parseDouble(lat),Double.parseDouble(lon),location.getLatitude(),location.getLongitude()) < 500 && cur_language == language_code){
                        weatherModel.getTodayWeather().setCity((String) SPUtils.get(mContext,"weather_city",""));
                    }else {
                        // No address or no network keeps the page's city; the weather still goes on.
                        try {
                            List<Address> lstAddress = gc.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                            String city_name = lstAddress.get(0).getLocality();
                            if(city_name!=null){
                                weatherModel.getTodayWeather().setCity(city_name);
                                SPUtils.put(mContext,"weather_city",city_name);
                                SPUtils.put(mContext,"weather_lat",location.getLatitude());
                                SPUtils.put(mContext,"weather_lon",location.getLongitude());
                                SPUtils.put(mContext,"weather_laguage_code",language_code);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if((boolean) SPUtils.get(mContext,"has_weather",false)){
                        setWeatherToDevice();
                    }

                    mContext.sendBroadcast(new Intent("com.fenrenex.ACTION_WEATHER_FINISH"));

                    // Stamped after the load so requestWeather reuses these results for an hour.
                    loading_timemills = System.currentTimeMillis();
                } catch (Exception e) {
                    e.printStackTrace();
                    state = STATE_IDLE;
                }finally {
                    state = STATE_IDLE;
                    Log.d(TAG, "loading finish");
                }
            }
        }.start();
    }

    /**
     * A fix equal to the stored one is ignored; any other is stored, loaded and ends the updates.
     * The other callbacks only clear the state.
     */
    LocationListener listener =new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            Log.i("GPS",location.toString());
            if (Weather.this.location == null || !Weather.this.location.equals(location)){
                Weather.this.location = location;
            }else {
                return;
            }
            requestWeatherWithLocation(location);
            lm.removeUpdates(listener);
        }
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            Log.i("GPS", extras.toString());
            state = STATE_IDLE;
        }
        @Override
        public void onProviderEnabled(String provider) {
            Log.i("GPS", provider.toString());
            state = STATE_IDLE;
        }
        @Override
        public void onProviderDisabled(String provider) {
            Log.i("GPS", provider.toString());
            state = STATE_IDLE;
        }
    };

    /**
     * The integer getters return Short.MAX_VALUE when the value is "--" or unparsable; see
     * tempForInt.
     */
    public short getTempperatureInt(){
        return tempForInt(weatherModel.getTodayWeather().getTemperature());
    }

    public short getHighInt(){
        return tempForInt(weatherModel.getTodayWeather().getHigh());
    }

    public short getLowInt(){
        return tempForInt(weatherModel.getTodayWeather().getLow());
    }

    public String getRayInt(){
        return weatherModel.getTodayWeather().getRay();
    }

    /**
     * A null humidity makes tempForInt throw inside its try, so this also gives Short.MAX_VALUE,
     * which the byte cast in setWeatherToDevice turns into -1.
     */
    public int getHumidityInt(){
        return tempForInt(weatherModel.getTodayWeather().getHumidity());
    }

    public void setUnit(int unit){
        this.unit = unit;
    }

    public String getTemperature(){
        if(unit == TEMP_UNIT_C){
            return TempFToC(weatherModel.getTodayWeather().getTemperature());
        }
        return weatherModel.getTodayWeather().getTemperature();
    }

    public String getCity(){
        if(weatherModel.getTodayWeather()!=null)
            return weatherModel.getTodayWeather().getCity();
        else return "";
    }

    public String getPrivince(){
        return weatherModel.getTodayWeather().getPrivince();
    }

    /**
     * Today's parsed phrase is used only when there is no five-day list or it is empty.
     */
    public String getWeather(){
        if(weatherModel.getFiveDaysWeather()== null || weatherModel.getFiveDaysWeather().models.isEmpty()){
            return weatherModel.getTodayWeather().getWeather();
        }else {
            return fiveDays().get(0).get("weather");
        }
    }

    /**
     * Falls back to the current temperature, in the same unit, when the high is "--".
     */
    public String getHigh(){
        String high;
        if(unit == TEMP_UNIT_C){
            high = TempFToC(weatherModel.getTodayWeather().getHigh());
        }else {
            high = weatherModel.getTodayWeather().getHigh();
        }

        if(high.equals("--")){
            if(unit == TEMP_UNIT_C){
                high = TempFToC(weatherModel.getTodayWeather().getTemperature());
            }else {
                high = weatherModel.getTodayWeather().getTemperature();
            }
        }
        return high;
    }

    public String getLow(){
        String low;
        if(unit == TEMP_UNIT_C){
            low = TempFToC(weatherModel.getTodayWeather().getLow());
        }else {
            low = weatherModel.getTodayWeather().getLow();
        }
        if(low.equals("--")){
            if(unit == TEMP_UNIT_C){
                low = TempFToC(weatherModel.getTodayWeather().getTemperature());
            }else {
                low = weatherModel.getTodayWeather().getTemperature();
            }
        }
        return low;
    }

    public String getRay(){
        if(weatherModel.getTodayWeather().getRay()==null)
            return null;
        // Only the first character is returned.
        return weatherModel.getTodayWeather().getRay().substring(0,1);
    }

    public String getHumidity(){
        return weatherModel.getTodayWeather().getHumidity();
    }


    public ArrayList<HashMap<String, String>> fiveDays() {
        return weatherModel.getFiveDaysWeather().getModels(unit);
    }

    /**
     * Sends nothing unless the device is connected and "has_weather" is set. With today or
     * five-day data missing, it starts a refresh when idle and returns, and the load thread sends
     * later. Otherwise it builds at most five entries, overlays today's values on the first, and
     * starts sending after 5 seconds.
     */
    public void setWeatherToDevice(){
        Log.d(TAG, "setWeatherToDevice()");
        if(!BluetoothLeService.getConnectionState())  return;
        if(!(boolean)SPUtils.get(mContext,"has_weather",false)){
            return;
        }
        if(weatherModel.getTodayWeather() == null
                ||weatherModel.getFiveDaysWeather() == null
                ){
            if(state == STATE_IDLE){
                refreshWeather();
            }
            return;
        }
        // Stamped here too, so requestWeather keeps resending cached data for an hour after a
        // send.
        loading_timemills = System.currentTimeMillis();
        sendIndex = 0;
        unit = (int) SPUtils.get(mContext,"weather_unit",TEMP_UNIT_C);
        weatherList.clear();
        List<HashMap<String, String>> fivedays = weatherModel.getFiveDaysWeather().getModels(unit);
        for(int i=0;i<fivedays.size();i++){
            WeatherModel wm = new WeatherModel(fivedays.get(i),(byte)unit);
            if(weatherList.size() < 5)
                weatherList.add(wm);
            if(i==0){
                wm.setHumidity((byte)getHumidityInt());
                // Today's values go through tempFromUnit, which turns Fahrenheit into Celsius when
                // the unit is Celsius.
                wm.setTemperature(tempFromUnit(getTempperatureInt(),unit));
                wm.setHighTemperature(tempFromUnit(getHighInt(),unit));
                wm.setLowTemperature(tempFromUnit(getLowInt(),unit));
            }
        }
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skipped if the link dropped meanwhile or an earlier sequence is still sending.
                if(!BluetoothLeService.getConnectionState() || syncing){
                    return;
                }
                nextDayWeather();
            }
        },5000);
    }

    /**
     * Sends entry sendIndex and advances it without calling itself, so each further entry needs
     * another call. Every stop condition clears syncing, including sendIndex reaching the list
     * size.
     */
    public void nextDayWeather(){
        if(!(boolean)SPUtils.get(mContext,"has_weather",false)){
            syncing = false;
            Log.e(TAG,"device not support weather");
            return;
        }
        if(sendIndex >= weatherList.size() || weatherList.isEmpty()){
            syncing = false;
            Log.d(TAG,"send weather list finish");
            return;
        }
        if(!BluetoothLeService.getConnectionState()){
            syncing = false;
            Log.d(TAG,"device not connected");
            return;
        }
        if(DialDownload.updateImage.getIsUpdate()){
            syncing = false;
            Log.d(TAG,"device is busy");
            return;
        }
        if((boolean) SPUtils.get(mContext,"is_ota",false)){
            syncing = false;
            Log.d(TAG,"device is ota status");
            return;
        }
        Log.d(TAG, "send weather index: "+sendIndex);
        syncing = true;
            Calendar calendar = Calendar.getInstance();
            // Entry n is dated n days from today, and the year goes out as a one-byte offset from
            // 2000.
            calendar.add(Calendar.DATE, sendIndex);
            byte[] bytes = weatherList.get(sendIndex).toBytes((byte) sendIndex, (byte) weatherList.size(), (byte) (calendar.get(Calendar.YEAR) - 2000));
            //发广播给service进行数据的发送
            Intent intent = new Intent("com.fenrenex.ACTION_WEATHER_DATA");
            intent.putExtra("bytes", bytes);
            mContext.sendBroadcast(intent);
            sendIndex++;
    }

    /**
     * Turns Celsius into Fahrenheit, e.g. 20 -> 32 + 36 = 68.
     */
    protected static String TempCToF(String temp_C){
        if(temp_C.contains("--"))
            return temp_C;
        double temp_F = 32+ Integer.parseInt(temp_C)*1.8;
        return ""+(int)temp_F;
    }

    /**
     * Truncates toward zero: 30 gives (30 - 32) / 1.8 = -1.11, returned as "-1". A value
     * containing "--" passes through; other non-numbers throw NumberFormatException.
     */
    protected static String TempFToC(String temp_F){
        if(temp_F.contains("--"))
            return temp_F;
        double temp_C = (Integer.parseInt(temp_F)-32)/1.8;
        return ""+(int)temp_C;
    }

    /**
     * Short.MAX_VALUE marks no value for "--", null or non-integer text; the short cast keeps only
     * the low 16 bits of larger integers.
     */
    protected static short tempForInt(String temp_F){
        short i = Short.MAX_VALUE;
        try {
            if(!temp_F.contains("--")){
                i = (short) Integer.parseInt(temp_F);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return i;
    }

    /**
     * A zero stamp makes the next requestWeather refresh instead of reusing cached data, and lets
     * setupLocationManager ask for a fix at once.
     */
    public static void disconnect(){
        if(sWeather!=null){
            loading_timemills = 0;
        }
    }

    /**
     * Haversine distance in metres: central angle times radius gives kilometres, rounded to four
     * decimals, then times 1000. Example: 0.01 degrees of latitude is 0.00017453 rad × 6378.137 =
     * 1.1132 km, returned as 1113.2.
     */
    public static double getDistance(double lat1, double lng1, double lat2, double lng2) {
        double radLat1 = rad(lat1);
        double radLat2 = rad(lat2);
        double a = radLat1 - radLat2;
        double b = rad(lng1) - rad(lng2);
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
        s = s * EARTH_RADIUS;
        s = Math.round(s * 10000) / 10000.0;
        s = s * 1000;
        return s;
    }

    private static double rad(double d)

    {
        return d * Math.PI / 180.0;
    }


    /**
     * With Celsius, 68 becomes (68 - 32) / 1.8 = 20; Short.MAX_VALUE passes through unchanged so
     * the no-value marker survives.
     */
    public short tempFromUnit(short temp,int unit){
        int t= temp;
        if(unit == TEMP_UNIT_C && t != Short.MAX_VALUE){
            t-=32;
            t=(short) (t/1.8);
        }
        return (short) t;
    }
}
