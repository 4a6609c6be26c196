/*
 * Hosts the app's four-tab main screen: a ViewPager of four fragments driven by a TabLayout whose
 * custom tab views, status bar and root background are restyled on each tab change. A receiver
 * registered in init and unregistered in onDestroy turns app broadcasts into dialogs for data sync
 * and firmware updates. The sync spinner and its 70-second timeout (syncDialog, syncHandler,
 * syncRunnable) are shared by initSyncDialgo, initHandler and the receiver. The OTA progress
 * dialog is shared by initOTAProgressDialog, TelinkOtaTask and the receiver. confirmedOTA checks
 * the stored battery state before it starts one of three update paths.
 */
package com.fenrenex.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.tabs.TabLayout;
import com.fenrenex.R;
import com.fenrenex.ad.AdConfig;
import com.fenrenex.base.BaseActivity;
import com.fenrenex.base.BaseFragment;
import com.fenrenex.find.FindFragment;
import com.fenrenex.find.weather.Weather;
import com.fenrenex.health.HealthFragment;
import com.fenrenex.home.HomeFragment;
import com.fenrenex.home.HomeFragmentAdapter;
import com.fenrenex.my.MyFragment;
import com.fenrenex.my.PrivacyPolicyActivity;
import com.fenrenex.service.BluetoothLeService;
import com.fenrenex.service.dialog.SuotaManager;
import com.fenrenex.update.AppPlatform;
import com.fenrenex.update.TelinkOta;
import com.fenrenex.utils.SPUtils;
import com.obtevel.hellodaemon.IntentWrapper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Set;

/**
 * tabbar, pager, rootView and rl_ad are assigned by MainActivity$$ViewBinder, so they stay
 * package-visible and non-final.
 */
public class MainActivity extends BaseActivity {
    private ProgressDialog syncDialog;
    private ProgressDialog otaProgressDialog;
    private MaterialDialog otaFailDialog;

    /**
     * These are codes compared with the stored "batt_status" value. confirmedOTA uses
     * BATT_STATE_NOT_CHARGING (3) when nothing is stored.
     */
    public static final int BATT_STATE_CHARGING = 1;
    public static final int BATT_STATE_CHARGED = 2;
    public static final int BATT_STATE_NOT_CHARGING = 3;
    public static boolean isForeground = false;
    public static boolean isFindPhoneShown = false;
    /**
     * Set only through setSleepBG and read only when tab 0 is restyled in updateTab, so a change
     * shows up on the next tab change.
     */
    private boolean isSleepBG = false;
    TabLayout tabbar;
    ViewPager pager;
    HomeFragmentAdapter adapter;
    BaseFragment selectedFragment;
    ArrayList<BaseFragment> fragmentsList = new ArrayList<>();
    View rootView;
    private ArrayList<TextView> tabitems = new ArrayList<>();
    /**
     * Holds the position of the last tab passed to updateTab, from either a selection or an
     * unselection. setTranslucentStatus shows the sleep image only while this is 0.
     */
    private int fragmentPosition = 0;
    RelativeLayout rl_ad;


    HomeFragment homeFragment;
    HealthFragment healthFragment;
    FindFragment findFragment;
    MyFragment myFragment;

    /**
     * The timeout pair is created by initHandler. It is cleared by the sync-end and disconnect
     * broadcasts or by the runnable itself.
     */
    Handler syncHandler;
    Runnable syncRunnable;

    @Override
    protected int getResourceId() {
        return R.layout.activity_main;
    }

    @Override
    protected void init() {
        // barTitle, imgList and fragmentsList must keep the same order, because tab i takes
        // barTitle[i] and imgList[i] and shows fragmentsList[i].
        String[] barTitle = {getString(R.string.pedometer), getString(R.string.health),
                getString(R.string.find), getString(R.string.my)};
        int[] imgList = {R.mipmap.sport, R.mipmap.health, R.mipmap.find, R.mipmap.my};
        homeFragment = new HomeFragment();
        healthFragment = new HealthFragment();
        findFragment = new FindFragment();
        myFragment = new MyFragment();
        fragmentsList.add(homeFragment);
        fragmentsList.add(healthFragment);
        fragmentsList.add(findFragment);
        fragmentsList.add(myFragment);

        adapter = new HomeFragmentAdapter(getSupportFragmentManager(), fragmentsList, barTitle);
        pager.setAdapter(adapter);
        tabbar.setupWithViewPager(pager);

        // The loop relies on the tab count after setupWithViewPager matching the four entries of
        // barTitle and imgList.
        for (int i = 0; i < tabbar.getTabCount(); i++) {
            tabbar.getTabAt(i).setCustomView(R.layout.tab_item);
            TextView title = tabbar.getTabAt(i).getCustomView().findViewById(R.id.tab_title);
            ImageView icon = tabbar.getTabAt(i).getCustomView().findViewById(R.id.tab_icon);
            title.setText(barTitle[i]);
            icon.setImageResource(imgList[i]);
            tabitems.add(title);
            // Tab 0 is styled as selected here because the selection listener is added only after
            // this loop.
            if (i == 0) {
                title.setTextColor(getResources().getColor(R.color.tabbar_color));
                icon.setImageResource(R.mipmap.sport_selected);
            }
        }
        tabbar.setTabMode(TabLayout.MODE_FIXED);
        tabbar.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                updateTab(tab, true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                updateTab(tab, false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                Log.d("", "a");
            }
        });
        pager.setCurrentItem(0);

        // onBackPressed relies on selectedFragment, so it needs a value before any tab event
        // updates it.
        selectedFragment = homeFragment;

        // A limit of 4 with four pages keeps every page alive off screen, so fragments keep their
        // state across tab switches.
        pager.setOffscreenPageLimit(4);
        tabbar.getTabAt(0).select();
        setupPrivacyPolicy();
        // This registration pairs with unregisterReceiver in onDestroy. RECEIVER_NOT_EXPORTED
        // limits delivery to broadcasts sent from within this app.
        initBoradCast();

        showAD();
    }


    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, so the version check repeats each time the activity returns
        // to the foreground.
        AppPlatform.checkAppVersion(this,1);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This must match the registration in init, because Android throws
        // IllegalArgumentException when unregistering a receiver that was never registered.
        unregisterReceiver(receiver);
    }

    public void setTabbarColor(int color) {
        // color is a drawable resource id, not a color value, because it is resolved through
        // getDrawable.
        tabbar.setBackground(getDrawable(color));
    }

    /**
     * onReceive only gets the actions added to this filter, so a new case there also needs its
     * action here.
     */
    private void initBoradCast() {
        IntentFilter intentFilter = new IntentFilter("com.fenrenex.ACTION_START_SYNCING");
        intentFilter.addAction("com.fenrenex.ACTION_SYNC_END");
        intentFilter.addAction("com.fenrenex.ACTION_MXD_OTA_SET_PROGRESS");
        intentFilter.addAction("com.fenrenex.ACTION_MXD_OTA_PROGRESS");
        intentFilter.addAction("com.fenrenex.ACTION_TELINK_OTA_PROGRESS");
        intentFilter.addAction("com.fenrenex.ACTION_OTA_CONFIRMED");
        intentFilter.addAction("com.fenrenex.ACTION_DIALOG_OTA_PROGRESS");
        intentFilter.addAction("com.fenrenex.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.fenrenex.ACTION_DIALOG_OTA_SET_PROGRESS");
        ContextCompat.registerReceiver(this, receiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Runs for both the newly selected tab and the one just unselected. It recolors the title,
     * swaps the icon between its selected and plain image, and then restyles the whole screen for
     * that position, not only the tab.
     */
    private void updateTab(TabLayout.Tab tab, boolean selected) {
        int position = tab.getPosition();
        fragmentPosition = position;
        TextView title = tab.getCustomView().findViewById(R.id.tab_title);
        ImageView icon = tab.getCustomView().findViewById(R.id.tab_icon);
        if (selected) {
            title.setTextColor(getResources().getColor(R.color.tabbar_color));
        } else {
            title.setTextColor(getResources().getColor(R.color.text_blue));
        }

        switch (position) {
            case 0:
                icon.setImageResource(selected ? R.mipmap.sport_selected : R.mipmap.sport);
                // On tab 0 the sleep image may appear only while HomeFragment has no sub view.
                // With isSleepBG true and no sub view, the image shows and the status bar becomes
                // 0xff012150; otherwise the status bar is white.
                if(homeFragment.getSubView()==null) {
                    setTranslucentStatus(isSleepBG);
                }else{
                    setTranslucentStatus(false);
                }
                if(isSleepBG){
                    initSystemBarColor(false);
                    setStatusBarColor(0xff012150);
                }else {
                    setStatusBarColor(Color.WHITE);
                    initSystemBarColor(true);
                }

                rootView.setBackground(getDrawable(R.mipmap.step_bg));
                break;
            case 1:
                icon.setImageResource(selected ? R.mipmap.health_selected : R.mipmap.health);
                setTranslucentStatus(false);
                rootView.setBackgroundColor(getResources().getColor(R.color.gray_background));
                setStatusBarColor(Color.WHITE);
                initSystemBarColor(true);
                break;
            case 2:
                // Runs on both selection and unselection of the third tab. Calendar access is
                // requested each time while either calendar permission is missing.
                requestPermission();
                icon.setImageResource(selected ? R.mipmap.find_selected : R.mipmap.find);
                setTranslucentStatus(false);
                rootView.setBackgroundColor(getResources().getColor(R.color.gray_background));
                setStatusBarColor(Color.WHITE);
                initSystemBarColor(true);
                break;
            case 3:
                icon.setImageResource(selected ? R.mipmap.my_selected : R.mipmap.my);
                setTranslucentStatus(false);
                rootView.setBackgroundColor(getResources().getColor(R.color.gray_background));
                setStatusBarColor(Color.WHITE);
                initSystemBarColor(true);
                break;
        }
        // Unselection also runs this line, so selectedFragment follows the most recent updateTab
        // call.
        selectedFragment = fragmentsList.get(position);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // requestCode is not checked, so any request whose results include a granted
        // ACCESS_FINE_LOCATION triggers FindFragment's handler. Index 2 must stay the
        // FindFragment, or the cast fails.
        for (int i = 0; i < permissions.length; i++) {
            if (permissions[i].equals(Manifest.permission.ACCESS_FINE_LOCATION)
                    && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                ((FindFragment) fragmentsList.get(2)).locationPermission();
                break;
            }
        }
    }

    //region back button pressed
    @Override
    public void onBackPressed() {
        Log.i("TAG", "onBackPressed()");
        // The current fragment gets the first chance to consume back, and IntentWrapper handles it
        // when backPress returns false. If a NullPointerException, IllegalStateException or
        // SecurityException is thrown, the default activity back handling runs instead.
        try {
            if (!selectedFragment.backPress()) {
                IntentWrapper.onBackPressed(this);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
            super.onBackPressed();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            super.onBackPressed();
        } catch (SecurityException e) {
            e.printStackTrace();
            super.onBackPressed();
        }
    }
    //endregion

    @Override
    public void setTranslucentStatus(boolean translucentStatus) {
        // This override only toggles the sleep background image. It is visible only when requested
        // and fragmentPosition is 0, so setTranslucentStatus(true) on tab 1 still hides it.
        ImageView iv = findViewById(R.id.iv_sleep_bg);
        iv.setVisibility(translucentStatus && (fragmentPosition == 0) ? View.VISIBLE : View.GONE);
    }

    public void setSleepBG(boolean sleepBG) {
        isSleepBG = sleepBG;
    }



    /**
     * Reuses the existing spinner, showing it again if hidden, or builds a new non-cancelable one.
     * It then restarts the 70-second timeout, so repeated start broadcasts extend the timeout
     * instead of stacking dialogs.
     */
    private void initSyncDialgo() {
        if (syncDialog != null) {
            if (!syncDialog.isShowing()) {
                syncDialog.show();
            }
        } else {
            syncDialog = new ProgressDialog(this);
            syncDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            syncDialog.setCancelable(false);
            syncDialog.setMessage(getString(R.string.syncing));
            syncDialog.show();
        }

        initHandler();
    }

    private void requestPermission(){
        // Runtime permission checks exist only from API 23. Below that, permissions are granted at
        // install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED
                    || checkSelfPermission(Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR}, 1000);
            }
        }
    }

    private void confirmedOTA(){
        // A missing percentage counts as 0 and a missing status as not charging, so with nothing
        // stored the update is refused. For example, 45 with status 3 shows the refusal dialog,
        // while 45 with status 1 or 2 goes on.
        int battPercentage = (int) SPUtils.get(MainActivity.this, "batt_percentage", 0);
        int battStatus = (int) SPUtils.get(MainActivity.this, "batt_status", MainActivity.BATT_STATE_NOT_CHARGING);

        if(battPercentage<50&&battStatus==MainActivity.BATT_STATE_NOT_CHARGING) {
            new AlertDialog.Builder(this).setMessage(R.string.force_ota_failed).setNegativeButton(R.string.ok, null).create().show();
            Log.i("TAG","can not upgrade firmware while battery is less than 50%");
            return;
        }

        // With has_weather false, the sync-end handler skips its weather refresh until the flag is
        // set again.
        SPUtils.put(this, "has_weather", false);
        if (BluetoothLeService.sOtaType == 1) {//Telink OTA
            // The Telink path does not start when no firmware bytes are loaded.
            if (TelinkOta.getBytesCount() == 0) return;
            new TelinkOtaTask().execute();
        } else if (BluetoothLeService.sOtaType == 2) {//MXD OTA
            // The MXD path only enables notifications here. Its progress dialog is created when
            // ACTION_MXD_OTA_SET_PROGRESS arrives.
            BluetoothLeService.setMxdCmdCharNotify(BluetoothLeService.getBluetoothGatt());
        }else if (BluetoothLeService.sOtaType == 5) {//SUOTA OTA
            new SuotaManager().startOTA(BluetoothLeService.getBluetoothGatt());
            // SUOTA sends its own set-progress broadcast, so the receiver opens the percent-based
            // dialog (type 5).
            sendBroadcast(new Intent("com.fenrenex.ACTION_DIALOG_OTA_SET_PROGRESS"));
        }
    }

    /**
     * Streams the Telink image over the OTA characteristic off the main thread, with progress
     * reported back through onProgressUpdate on the main thread.
     */
    public class TelinkOtaTask extends AsyncTask<Void, Void, Void> {
        long delay = 100;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog must exist before the first publishProgress, because onProgressUpdate
            // uses it without a null check.
            initOTAProgressDialog(1);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Runs blockCount + 3 steps. Step 0 does nothing, step 1 sends the start command and
            // waits 1 s, the middle steps send one block each, and the last step sends the end
            // command. With 10 blocks that is 13 steps, 10 block writes and 10 progress ticks.
            for (int i = 0; i < TelinkOta.getBlockCount() + 3; i++) {
                if (i == 0) {
                    //nop
                } else if (i == 1) {
                    //start command
                    BluetoothLeService.writeOtaCharacteristic(new byte[]{0x01, (byte) 0xff});
                    SystemClock.sleep(1000);

                } else if (i == TelinkOta.getBlockCount() + 2) {//Telink OTA end
                    BluetoothLeService.writeOtaCharacteristic(TelinkOta.getEndCmd());
                    TelinkOta.close();
                    SystemClock.sleep(1000);
                    // After the end command and a 1 s pause, the bonds of devices whose name
                    // contains "MS" are removed.
                    unboundAllMSDevice();
                } else {
                    if (TelinkOta.getCurrentCount() % 100 == 0)
                        SystemClock.sleep(0);
                    BluetoothLeService.writeOtaCharacteristic(TelinkOta.getBlock(TelinkOta.getCurrentCount()));
                    TelinkOta.currentCountPlus();
                    // delay (100 ms) paces the block writes, so 10 blocks add about 1 s of
                    // sleeping on top of the two 1 s waits.
                    SystemClock.sleep(delay);
                    // Each publishProgress moves the dialog by one, which matches its max of
                    // getBlockCount.
                    publishProgress();
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
            otaProgressDialog.incrementProgressBy(1);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onCancelled(Void aVoid) {
            super.onCancelled(aVoid);
        }
    }

    /**
     * Each call builds a new dialog. Type 1 sets the max to the Telink block count, type 2 to
     * BluetoothLeService.mxdBinCnt and type 5 to 100; any other type keeps the ProgressDialog
     * default. It also stores is_ota true, which the disconnect branch resets through putSP.
     */
    private void initOTAProgressDialog(int type) {
        otaProgressDialog = new ProgressDialog(this);
        otaProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        if (type == 1) {
            otaProgressDialog.setMax(TelinkOta.getBlockCount());
        } else if (type == 2) {
            otaProgressDialog.setMax(BluetoothLeService.mxdBinCnt);
        }else if (type == 5) {
            otaProgressDialog.setMax(100); // SuotaManager reports dialog_progress in percent
        }
        otaProgressDialog.setCancelable(false);
        otaProgressDialog.setMessage(getString(R.string.updating));
        otaProgressDialog.show();
        SPUtils.put(this, "is_ota", true);
    }

    /**
     * Shows the firmware failure dialog and dismisses it after 5 s if it is still showing. The
     * user can close it earlier with the OK button.
     */
    private void showOTAFailDialog(){
        Log.i("TAG","showOTAFailDialog()");
        otaFailDialog = new MaterialDialog.Builder(this)
                .content(getString(R.string.fw_ota_fail))
                .positiveText(getString(R.string.ok))
                .negativeText("")
                .dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {

                    }
                })
                .show();
        //5s dialog dismiss
        new CountDownTimer(5000,1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                if(otaFailDialog!=null&&otaFailDialog.isShowing())otaFailDialog.dismiss();
            }
        }.start();
    }

    /**
     * removeBond is a hidden BluetoothDevice method, so it is reached through reflection. A
     * failure is only logged and the loop continues, and devices without a name are skipped. This
     * runs on the TelinkOtaTask background thread.
     */
    private void unboundAllMSDevice() {
        Log.i("TAG","unboundAllMSDevice()");
        Set<BluetoothDevice> bondedDevices = BluetoothLeService.getBoundDevices();
        for (BluetoothDevice d : bondedDevices) {
            String name = d.getName();
            if (name == null) continue;
            if (name.contains("MS")) {
                try {
                    Method m = d.getClass().getMethod("removeBond", (Class[]) null);
                    m.invoke(d, (Object[]) null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Registered without a Handler, so onReceive runs on the main thread, which lets each case
     * touch dialogs directly.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.fenrenex.ACTION_START_SYNCING"://开始同步数据
                    initSyncDialgo();
                    break;
                case "com.fenrenex.ACTION_SYNC_END"://同步完成
                    if (syncDialog != null) {
                        syncDialog.dismiss();
                        syncDialog = null;
                    }
                    if (syncHandler != null) {
                        syncHandler.removeCallbacks(syncRunnable);
                        syncHandler = null;
                        syncRunnable = null;
                    }
                    // Weather is refreshed after sync only when has_weather is stored true. A null
                    // instance means it has not been created yet, so InitWeather creates it.
                    if ((boolean) SPUtils.get(MainActivity.this, "has_weather", false)) {
                            Weather wea = Weather.getInstance();
                            if (wea == null) {
                                Weather.InitWeather(MainActivity.this);
                            } else {
                                wea.refreshWeather();
                            }
                    }
                    break;
                case "com.fenrenex.ACTION_UPDATE_TABBAR"://Tabbar颜色改变
                    setTabbarColor(intent.getIntExtra("colorid", R.color.transparent));
                    break;
                case "com.fenrenex.ACTION_OTA_CONFIRMED":
                    confirmedOTA();
                    break;
                case "com.fenrenex.ACTION_TELINK_OTA_PROGRESS":
                    if (otaProgressDialog != null) {
                        otaProgressDialog.incrementProgressBy(1);
                    }
                    break;
                case "com.fenrenex.ACTION_MXD_OTA_PROGRESS":
                    // MXD progress arrives as a size that is added to the bar, whose max is
                    // mxdBinCnt. The default 0 leaves the bar unchanged.
                    int size = intent.getIntExtra("mxd_progress_size", 0);
                    if (otaProgressDialog != null) {
                        otaProgressDialog.incrementProgressBy(size);
                    }
                    break;
                case "com.fenrenex.ACTION_DIALOG_OTA_PROGRESS"://Suota
                    int dProgress = intent.getIntExtra("dialog_progress",0);
                    if(otaProgressDialog != null){
                        // SUOTA reports an absolute percent, so setProgress replaces the value
                        // rather than adding to it.
                        otaProgressDialog.setProgress(dProgress);
                    }
                    break;
                case "com.fenrenex.ACTION_MXD_OTA_SET_PROGRESS":
                case "com.fenrenex.ACTION_PXIART_OTA_SET_PROGRESS":
                    initOTAProgressDialog(2);
                    break;
                case "com.fenrenex.ACTION_DIALOG_OTA_SET_PROGRESS":
                    initOTAProgressDialog(5);
                    break;
                // A disconnect ends both flows. A still-showing OTA dialog is closed and, unless
                // the bar reached its max, replaced by the failure dialog, so 80 of 100 shows the
                // failure and 100 of 100 does not. Any sync dialog and its timeout are dropped
                // too.
                case "com.fenrenex.ACTION_GATT_DISCONNECTED":
                    if (otaProgressDialog != null) {
                        if (otaProgressDialog.isShowing()){
                            otaProgressDialog.dismiss();
                            // Only while the dialog still shows, so a later disconnect after a
                            // failure does not show the error again.
                            if(otaProgressDialog.getProgress()!=otaProgressDialog.getMax()){
                                showOTAFailDialog();
                            }
                        }
                    }

                    if (syncDialog != null) {
                        syncDialog.dismiss();
                        syncDialog = null;
                    }
                    if (syncHandler != null) {
                        syncHandler.removeCallbacks(syncRunnable);
                    }
                    syncHandler = null;
                    syncRunnable = null;
                    putSP("is_ota", false);
                    break;
                default:
                    break;
            }
        }
    };

    private void setupPrivacyPolicy(){
        // Compares the stored accepted version (default "0.0") with 1.0. Disagree only dismisses,
        // so the non-cancelable prompt returns on the next init. Agree stores "1.0", after which
        // 1.0 > 1.0 is false and the prompt stops. Detail opens PrivacyPolicyActivity and leaves
        // the prompt open.
        float version = Float.parseFloat((String)SPUtils.get(this, "privacy_policy_version", "0.0"));
        float current = Float.parseFloat("1.0");
        if(current>version){
            LayoutInflater inflater = LayoutInflater.from(this);
            View view = inflater.inflate(R.layout.privacy_policy_alert, null);
            AlertDialog dialog = new AlertDialog.Builder(this).setView(view).setCancelable(false).create();
            dialog.show();
            View disAgree = view.findViewById(R.id.tv_disagree);
            View agree = view.findViewById(R.id.tv_agree);
            View detail = view.findViewById(R.id.tv_detail);
            disAgree.setOnClickListener(v -> dialog.dismiss());
            agree.setOnClickListener(v -> {
                SPUtils.put(this,"privacy_policy_version","1.0");
                dialog.dismiss();
            });
            detail.setOnClickListener(v->{
                Intent intent = new Intent(this,PrivacyPolicyActivity.class);
                startActivity(intent);
            });
        }
    }

    private void showAD(){
        // Ads go into rl_ad only when AdConfig.isAD allows them for this context.
        if(!AdConfig.isAD(this))return;
        AdConfig.addAdView(rl_ad);
    }

    /**
     * handler for syncing quit suddenly
     */
    private void initHandler(){
        // Any pending timeout is cancelled before a new one is posted, so only the latest
        // start-sync counts. If 70 s pass with no sync-end or disconnect broadcast, the runnable
        // dismisses the sync dialog and clears the dialog and handler references.
        if(syncHandler!=null){
            syncHandler.removeCallbacks(syncRunnable);
        }
        syncHandler = new Handler(Looper.getMainLooper());
        syncRunnable = new Runnable() {
            @Override
            public void run() {
                if(syncDialog!=null) {
                    if(syncDialog.isShowing()) {
                        ContextWrapper contextWrapper = MainActivity.this;
                        if(contextWrapper!=null&&contextWrapper instanceof Activity) {
                            Activity activity = (Activity) contextWrapper;//记录当前dialog所在的Activity

                            // Dismissing a dialog whose activity is finishing or destroyed can
                            // throw, so the dismiss is skipped then, but the reference is still
                            // cleared below.
                            if (!activity.isFinishing() && !activity.isDestroyed()) {
                                syncDialog.dismiss();
                            }
                        }
                    }
                    syncDialog = null;
                }
                syncHandler = null;
            }
        };
        syncHandler.postDelayed(syncRunnable,70000);
    }
}
