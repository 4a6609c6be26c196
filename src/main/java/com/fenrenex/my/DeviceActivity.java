/*
 * Lists Bluetooth LE devices whose names start with "MS" and binds or unbinds one on tap, keeping
 * the chosen name and address in SPUtils and asking BluetoothLeService to connect or disconnect.
 * Broadcasts from the service about sync end, firmware, battery and disconnect drive the header;
 * deviceConnected rebuilds the list as one connected row and redraws firmware and battery from
 * stored values. Scanning needs location permission and Bluetooth on; the Bluetooth-enable prompt
 * reports back through onActivityResult, which starts a scan again. A spinner shown while
 * connecting is hidden by sync end, disconnect, or a two-minute timeout on connHander.
 */
package com.fenrenex.my;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fenrenex.R;
import com.fenrenex.base.BaseActivity;
import com.fenrenex.find.FindFragment;
import com.fenrenex.service.BluetoothLeService;
import com.fenrenex.utils.SPUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class DeviceActivity extends BaseActivity {

    /**
     * Request code for the system Bluetooth-enable prompt, matched in onActivityResult to tell its
     * result apart from others.
     */
    private static final int REQUEST_ENABLE_BT = 0x271A;

    /**
     * 3000 * 4 = 12,000 ms, the time a scan runs before the posted stopScan ends it.
     */
    private static final long SCAN_PERIOD = 3000 * 4;
    /**
     * firmware and battery, like ivBattery, are assigned by DeviceActivity$$ViewBinder rather than
     * in init.
     */
    TextView firmware, battery;
    ListView listView;
    SwipeRefreshLayout refresh;

    /**
     * Each row is a map with "device_name", "device_address" and a Boolean under CONNECTED; the
     * adapter, scan callback, deviceConnected, clickItem and the receiver all read or replace this
     * one shared list.
     */
    ArrayList<HashMap<String, Object>> deviceList = new ArrayList<>();
    BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return deviceList.size();
        }

        @Override
        public Object getItem(int i) {
            return deviceList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A recycled row is reused; device_item is inflated only when no view is passed in.
            if (view == null) view = LayoutInflater.from(DeviceActivity.this).inflate(R.layout.device_item, null);
            TextView tvName = view.findViewById(R.id.device_name);
            TextView tvAddress = view.findViewById(R.id.device_address);
            TextView binding = view.findViewById(R.id.tv_status);

            HashMap<String, Object> item = deviceList.get(i);
            String deviceName = (String) item.get("device_name");
            String deviceAddress = (String) item.get("device_address");
            // Names longer than two characters lose their first two, so "MS1234" shows as "1234";
            // shorter names are shown whole.
            if (deviceName.length() > 2)
                tvName.setText(deviceName.substring(2));
            else tvName.setText(deviceName);
            tvAddress.setText(deviceAddress);
            //如果有已经绑定的设备，则在列表里显示
            String lastAddress = (String) SPUtils.get(DeviceActivity.this, "target_address", "");
            // A row reads as bound only when its address equals a stored target_address longer
            // than two characters; blue text is added only when that row is also flagged
            // connected.
            if (lastAddress != null && lastAddress.length() > 2 && lastAddress.equals(deviceAddress)) {
                if (deviceAddress.equals(lastAddress)) {
                    binding.setText(R.string.bound);
                    // Unboxes the flag, so every row map must carry the CONNECTED key or this
                    // throws.
                    if ((boolean) item.get(CONNECTED)) {
                        binding.setTextColor(getResources().getColor(R.color.text_blue));
                    }
                }
            } else {
                binding.setText(R.string.unbound);
                binding.setTextColor(getResources().getColor(R.color.black));
            }
            return view;
        }
    };

    /**
     * Called for each advertisement seen while scanning; unnamed devices are skipped and only
     * names starting with "MS" are listed.
     */
    BluetoothAdapter.LeScanCallback scanCallback = (bluetoothDevice, rssi, scanRecord) -> {
        String name = bluetoothDevice.getName();
        if (name == null) return;
        if (name.startsWith("MS")) {
            final HashMap<String, Object> item = new HashMap<>();
            item.put("device_name", name);
            item.put("device_address", bluetoothDevice.getAddress());
            item.put(CONNECTED, false);
            // HashMap equality compares all three entries, so a repeated advertisement from a
            // device already listed with the same name and address adds no second row.
            if (!deviceList.contains(item)) {
                deviceList.add(item);
                adapter.notifyDataSetChanged();
            }
        }
    };
    private static final String CONNECTED = "IsConnected";
    /**
     * Created by showDialog and set back to null by hideDialog, so null means no sync dialog is
     * up.
     */
    ProgressDialog syncingDialog;
    /**
     * Battery icon whose background deviceConnected picks from status and percentage.
     */
    ImageView ivBattery;

    @Override
    protected void init() {
        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText(R.string.my_device);
        listView = findViewById(R.id.lv_list);
        listView.setAdapter(adapter);
        refresh = findViewById(R.id.refresh);
        // Pull-to-refresh scans only while no device is connected, asking for location permission
        // first if it is missing; when connected the spinner is stopped at once.
        refresh.setOnRefreshListener(() -> {
            if (!BluetoothLeService.getConnectionState()) {
                if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    showAlertPermission();
                } else scan();
            } else {
                refresh.setRefreshing(false);
            }

        });
        // Scanning stops before the tap is handled so no new results are added to deviceList
        // meanwhile.
        listView.setOnItemClickListener((adapterView, view, i, l) -> {
            stopScan();
            clickItem(deviceList.get(i));
        });
        // Paired with unregisterReceiver in onDestroy.
        receiverBroadcast();
        if (BluetoothLeService.getConnectionState()) deviceConnected();
        else {
            String lastName = (String) SPUtils.get(DeviceActivity.this, "device_name", "");
            String lastAddress = (String) SPUtils.get(DeviceActivity.this, "target_address", "");
            HashMap<String, Object> item = new HashMap<>();
            item.put("device_name", lastName);
            item.put("device_address", lastAddress);
            item.put(CONNECTED, false);
            if (lastAddress.length() > 2) {
                deviceList.add(item);
            }
            firmware.setVisibility(View.GONE);
            ivBattery.setVisibility(View.GONE);
            battery.setText(R.string.device_not_connect);
            // A scan starts on its own only when the stored address is empty; otherwise the user
            // pulls to refresh.
            if (lastAddress.isEmpty())
                scan();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume without location permission re-prompts after a one-second delay on the main
        // looper.
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            new Handler(Looper.getMainLooper()).postDelayed(() -> showAlertPermission(), 1000);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Any permission result starts a scan; scan returns at once if location is still not
        // granted, so a denial does nothing more.
        scan();
    }

    @Override
    protected int getResourceId() {
        return R.layout.activity_device;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops a pending sync timeout so connRunnable cannot run after the activity is gone.
        connHander.removeCallbacks(connRunnable);
        unregisterReceiver(receiver);
    }

    /**
     * Target of the back-button listener bound by the view binder; the scan is stopped before
     * finishing the screen.
     */
    public void OnClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                stopScan();
                finish();
                break;
        }
    }


    /**
     * Opens the system prompt to exempt this package from battery optimization; a failure to start
     * it is only printed.
     */
    public void requestIgnoreBatteryOptimizations() {
        try {
            Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false when no PowerManager is available.
     */
    private boolean isIgnoringBatteryOptimizations() {
        boolean isIgnoring = false;
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (powerManager != null) {
            isIgnoring = powerManager.isIgnoringBatteryOptimizations(getPackageName());
        }
        return isIgnoring;
    }


    /**
     * OK sends the runtime location request, whose result arrives in onRequestPermissionsResult;
     * Cancel just closes the dialog.
     */
    private void showAlertPermission() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.permission_location)
                .setPositiveButton(R.string.ok, (dialogInterface, i) ->
                        ActivityCompat.requestPermissions(DeviceActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, FindFragment.PERMISSION_REQUEST_CODE_LOCATION))
                .setNegativeButton(R.string.cancel, null).create().show();
    }

    /**
     * Subscribes to exactly the four actions the receiver's switch handles.
     */
    private void receiverBroadcast() {
        IntentFilter intentFilter = new IntentFilter("com.fenrenex.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.fenrenex.ACTION_SYNC_END");
        intentFilter.addAction("com.fenrenex.ACTION_READ_FIRMWARE_VERSION");
        intentFilter.addAction("com.fenrenex.ACTION_READ_BATTERY");
        registerReceiver(receiver, intentFilter);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.fenrenex.ACTION_SYNC_END"://同步完成
                    hideDialog();
                    // Sync finished in time, so the pending two-minute timeout is cancelled.
                    connHander.removeCallbacks(connRunnable);
                    deviceConnected();
                    break;
                case "com.fenrenex.ACTION_READ_FIRMWARE_VERSION"://返回固件版本
                    String firmware = intent.getStringExtra("firmware_version");
                    // This text is short-lived: deviceConnected then overwrites it with the
                    // version label plus the stored firmware_version.
                    DeviceActivity.this.firmware.setText(firmware);
                    deviceConnected();
                    break;
                case "com.fenrenex.ACTION_READ_BATTERY"://读取电量信息
                    // A missing percentage defaults to 0.
                    int percentage = intent.getIntExtra("batt_percentage", 0);
                    int status = intent.getIntExtra("batt_status", 3);
                    // Likewise replaced by deviceConnected, which sets the status text from stored
                    // values.
                    battery.setText(" " + percentage + "%");
                    deviceConnected();
                    break;
                case "com.fenrenex.ACTION_GATT_DISCONNECTED":// 设备断开
                    hideDialog();
                    // Only the first row is flagged, since deviceConnected leaves a single row
                    // while connected; the size check covers an empty list.
                    if (deviceList.size() > 0) {
                        deviceList.get(0).put(CONNECTED, false);
                    }
                    adapter.notifyDataSetChanged();
                    connHander.removeCallbacks(connRunnable);
                    DeviceActivity.this.firmware.setVisibility(View.GONE);
                    battery.setText(R.string.device_not_connect);
                    ivBattery.setVisibility(View.GONE);
                    break;
            }
        }
    };

    /**
     * Rebuilds deviceList as the one connected device and redraws the header from values stored in
     * preferences, not from broadcast extras. The row's address comes from "dev_info_addr", while
     * the adapter compares rows against "target_address".
     */
    private void deviceConnected() {
        deviceList.clear();
        firmware.setVisibility(View.VISIBLE);
        battery.setVisibility(View.VISIBLE);
        ivBattery.setVisibility(View.VISIBLE);

        HashMap<String, Object> item = new HashMap<>();
        item.put("device_address", SPUtils.get(DeviceActivity.this, "dev_info_addr", ""));
        item.put("device_name", SPUtils.get(DeviceActivity.this, "device_name", ""));
        SPUtils.put(this, "manual_disconnect", false);
        item.put(CONNECTED, true);//连接状态
        deviceList.add(item);
        adapter.notifyDataSetChanged();


        String firmware = getSPString("firmware_version");
        int batteryPercentage = getSPInt("batt_percentage");
        // A missing status defaults to 3, the not-charging branch.
        int batteryStatus = getSPInt("batt_status", 3);

        Log.d("DeviceActivity", "firmware: " + firmware + " percent: " + batteryPercentage + " status: " + batteryStatus);
        this.firmware.setText(getString(R.string.band_fw_version) + " " + firmware);

        // Stays 0 for an unknown status or a percentage of 110 or more, and
        // setBackgroundResource(0) then removes the icon's background.
        int icon = 0;
        // 1 = charging, 2 = full, 3 = not charging
        switch (batteryStatus) {
            case 1:
                battery.setText(R.string.batt_state_charging);
                // Integer division buckets the percentage: 45 gives 4 and the 40 icon, 15 gives 1
                // and the 0 icon, 100 gives 10 and the 100 icon.
                switch (batteryPercentage / 10) {
                    case 0:
                    case 1:
                        icon = R.mipmap.battery_charge_0;
                        break;
                    case 2:
                        icon = R.mipmap.battery_charge_20;
                        break;
                    case 3:
                    case 4:
                        icon = R.mipmap.battery_charge_40;
                        break;
                    case 5:
                    case 6:
                        icon = R.mipmap.battery_charge_60;
                        break;
                    case 7:
                    case 8:
                        icon = R.mipmap.battery_charge_80;
                        break;
                    case 9:
                    case 10:
                        icon = R.mipmap.battery_charge_100;
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                battery.setText(R.string.full_battery);
                // Full shows the 100 icon whatever the stored percentage.
                icon = R.mipmap.battery_charge_100;
                break;
            case 3:
                battery.setText(R.string.batt_state_not_charging);
                // Same buckets as charging, using the not-charging icons.
                switch (batteryPercentage / 10) {//电池电量
                    case 0:
                    case 1:
                        icon = R.mipmap.battery_uncharge_0;
                        break;
                    case 2:
                        icon = R.mipmap.battery_uncharge_20;
                        break;
                    case 3:
                    case 4:
                        icon = R.mipmap.battery_uncharge_40;
                        break;
                    case 5:
                    case 6:
                        icon = R.mipmap.battery_uncharge_60;
                        break;
                    case 7:
                    case 8:
                        icon = R.mipmap.battery_uncharge_80;
                        break;
                    case 9:
                    case 10:
                        icon = R.mipmap.battery_uncharge_100;
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }

        ivBattery.setBackgroundResource(icon);
    }

    /**
     * Without location permission nothing happens; with Bluetooth off it asks to turn it on and
     * onActivityResult calls scan again on success.
     */
    private void scan() {
        if (ActivityCompat.checkSelfPermission(DeviceActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        if (!bleEanble()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        } else {
            // Clearing also drops the saved-device row added in init, so only fresh scan results
            // remain.
            deviceList.clear();
            adapter.notifyDataSetChanged();
            BluetoothAdapter.getDefaultAdapter().startLeScan(scanCallback);
            // Ends the scan after SCAN_PERIOD on the calling thread's looper; stopScan also clears
            // the refresh spinner.
            new Handler(Looper.myLooper())
                    .postDelayed(this::stopScan, SCAN_PERIOD);
        }

    }

    /**
     * Reached by the scan timeout, a row tap and the back button, and ends the pull-to-refresh
     * spinner each time.
     */
    private void stopScan() {
        BluetoothAdapter.getDefaultAdapter().stopLeScan(scanCallback);
        refresh.setRefreshing(false);
    }

    private void clickItem(HashMap<String, Object> deviceInfo) {
        boolean bound = (boolean) deviceInfo.get(CONNECTED);
        // Any tap while a device is connected unbinds, whatever row was tapped: stored name and
        // address are emptied and manual_disconnect is set true before the service disconnects.
        if (bound || BluetoothLeService.getConnectionState()) {//解绑设备
            SPUtils.put(this, "device_name", "");
            SPUtils.put(this, "target_address", "");
            SPUtils.put(this, "manual_disconnect", true);
            BluetoothLeService.disconnect();
            deviceInfo.put(CONNECTED, false);
            firmware.setText("");
            battery.setText("");
            adapter.notifyDataSetChanged();
        } else {//绑定设备
            String deviceName = (String) deviceInfo.get("device_name");
            String deviceAddress = (String) deviceInfo.get("device_address");
            //获取已经绑定的设备
            String lastAddress = getSPString("target_address");
            // A disconnected row whose address is the stored target is unbound by emptying
            // target_address while keeping its name.
            if (deviceAddress != null && deviceAddress.equals(lastAddress)) {//如果点击的是已经绑定的设备，那就取消绑定
                SPUtils.put(this, "device_name", deviceName);
                SPUtils.put(this, "target_address", "");
                SPUtils.put(this, "manual_disconnect", true);
                adapter.notifyDataSetChanged();
            } else if (bleEanble()) {
                SPUtils.put(this, "device_name", deviceName);
                SPUtils.put(this, "target_address", deviceAddress);
                SPUtils.put(this, "manual_disconnect", false);
                BluetoothLeService.connect(deviceAddress);
                showDialog();
            } else {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            }
        }
    }

    /**
     * Reads the default adapter's on/off state; scan and clickItem both check it before any
     * Bluetooth work.
     */
    private boolean bleEanble() {
        return BluetoothAdapter.getDefaultAdapter().isEnabled();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_ENABLE_BT:
                // Bluetooth turned on starts the scan that asked for it; refused, the spinner stops.
                // Any other request code, such as a result forwarded from elsewhere, starts a scan.
                if (resultCode != Activity.RESULT_OK) {
                    Toast.makeText(this, getString(R.string.ble_turn_on_fail), Toast.LENGTH_SHORT).show();
                    refresh.setRefreshing(false);
                } else scan();
                break;
            default:
                scan();
                break;
        }
    }


    /**
     * Reuses a dialog that exists, or builds a spinner that cannot be cancelled, then arms
     * connRunnable to hide it after 2 * 60 * 1000 = 120,000 ms.
     */
    private void showDialog() {
        if (syncingDialog != null) {
            if (!syncingDialog.isShowing()) {
                syncingDialog.show();
            }
        } else {
            syncingDialog = new ProgressDialog(this);
            syncingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            syncingDialog.setCancelable(false);
            syncingDialog.setMessage(getString(R.string.syncing));
            syncingDialog.show();
        }
        connHander.postDelayed(connRunnable, 2 * 60 * 1000);//防止数据同步设备超时返回断开
    }

    /**
     * Dismisses and drops the dialog so the next showDialog builds a new one; does nothing when
     * none exists.
     */
    private void hideDialog() {
        if (syncingDialog != null) {
            syncingDialog.dismiss();
            syncingDialog = null;
        }
    }

    /**
     * Main-looper handler for the sync timeout; its callback is removed on sync end, disconnect
     * and destroy.
     */
    private Handler connHander = new Handler(Looper.getMainLooper());
    private Runnable connRunnable = new Runnable() {
        @Override
        public void run() {
            hideDialog();
        }
    };
}
