/*
 * Drives a settings screen for a connected device. initView fills the bound views from stored
 * preferences, wires the long-sit and lift switches, registers a receiver and starts an upgrade
 * check, while OnClick routes row taps by view id. Settings changes are written to preferences and
 * announced by app broadcasts; the receiver answers firmware-version, OTA search, OTA request and
 * upgrade-check broadcasts. State is shared through preferences, the static Aliyun.otaGetting flag
 * and BluetoothLeService's connection state. initView relies on the binder having set the view
 * fields, and onDestroy unregisters the receiver initView registered.
 */
package com.fenrenex.my;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.fenrenex.R;
import com.fenrenex.aduio.AudioActivity;
import com.fenrenex.alarm.AlarmActivity;
import com.fenrenex.base.BaseFragment;
import com.fenrenex.constant.Constant;
import com.fenrenex.constant.DefaultValue;
import com.fenrenex.menstrual.MenstrualActivity;
import com.fenrenex.profile.ProfileActivity;
import com.fenrenex.service.BluetoothLeService;
import com.fenrenex.service.dialog.SuotaManager;
import com.fenrenex.update.Aliyun;
import com.fenrenex.utils.SPUtils;

public class MyFragment extends BaseFragment {
    /**
     * Assigned by MyFragment$$ViewBinder and nulled by its unbind, so these are usable only while
     * bound; they are package-private so the binder can write them.
     */
    SwitchCompat scSendary;
    SwitchCompat scLift;
    RelativeLayout rlMenstrual;
    TextView tvUpgradeState; //如果有新版本
    TextView tvAPPVersionState;
    TextView tvVersion;//版本号

    RelativeLayout llPassword;
    TextView tvSendary;

    RelativeLayout rlReset;
    SuotaManager suotaManager;

    /**
     * Created in initView, before chkUpgrade's posted task and the receiver use it.
     */
    private Aliyun aliyun;

    @Override
    public void initView() {
        // Normalises the stored long-sit interval to one of the three values the picker offers;
        // for example a stored 45 is overwritten with Constant.DEFAULT_LONG_SIT, while 90 is kept.
        int longSitTime = getSPInt("long_sit_time", Constant.DEFAULT_LONG_SIT);
        if (longSitTime != 60 && longSitTime != 90 && longSitTime != 120) {
            putSP("long_sit_time", Constant.DEFAULT_LONG_SIT);
        }
        // Read back after the normalisation, so the label shows the value now stored.
        int sendary = (int) SPUtils.get(getContext(), "long_sit_time", Constant.DEFAULT_LONG_SIT);
        tvSendary.setText(sendary + " " + getResources().getString(R.string.minutes));
        // The switch state is restored before its listener is attached, so this neither opens the
        // dialog nor sends a broadcast.
        scSendary.setChecked(getSPBoolean("long_sit"));
        tvSendary.setVisibility(scSendary.isChecked() ? View.VISIBLE : View.GONE);
        // Turning the switch on only opens the picker; long_sit becomes true only through the
        // dialog's confirm button, and the dialog's dismiss listener unchecks the switch
        // otherwise. Turning it off stores false, hides the label and broadcasts
        // ACTION_SET_LONGSIT with long_sit false.
        scSendary.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                showLongSitSetDialog();
            } else {
                SPUtils.put(getContext(), "long_sit", false);
                tvSendary.setVisibility(View.GONE);
                Intent intent = new Intent("com.fenrenex.ACTION_SET_LONGSIT");
                intent.putExtra("long_sit", false);
                getContext().sendBroadcast(intent);
            }
        });
        // Lift-to-view counts as on for any stored value other than DefaultValue.LIFT_DISABLE.
        scLift.setChecked(getSPInt("display_lift_to_view") != DefaultValue.LIFT_DISABLE);
        scLift.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // The broadcast carries no extras; the new setting exists only in the preference
            // written just before it.
            putSP("display_lift_to_view", isChecked ? DefaultValue.LIFT_ENABLE : DefaultValue.LIFT_DISABLE);
            Intent intent = new Intent("com.fenrenex.ACTION_SET_DISPLAY");
            getContext().sendBroadcast(intent);
        });
        rlMenstrual.setVisibility(getSPBoolean("has_menstrual") ? View.VISIBLE : View.GONE);
        getSPBoolean("has_menstrual");
        // Eight actions are registered, but the receiver has cases for only four; the others
        // arrive and match nothing. Registration is not exported, so broadcasts from other apps
        // are not delivered, and onDestroy unregisters it.
        IntentFilter intentFilter = new IntentFilter("com.fenrenex.ACTION_READ_FIRMWARE_VERSION");
        intentFilter.addAction("com.fenrenex.ACTION_OTA_SEARCHED");
        intentFilter.addAction("com.fenrenex.ACTION_OTA_REQUEST");
        intentFilter.addAction("com.fenrenex.ACTION_OTA_CONFIRMED");
        intentFilter.addAction("com.fenrenex.ACTION_TELINK_OTA_PROGRESS");
        intentFilter.addAction("com.fenrenex.ACTION_MXD_OTA_PROGRESS");
        intentFilter.addAction("com.fenrenex.ACTION_CHK_UPGRADE");
        intentFilter.addAction("com.fenrenex.ACTION_MXD_OTA_SET_PROGRESS");
        ContextCompat.registerReceiver(getContext(), receiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        // aliyun must exist before chkUpgrade is called, because its posted task uses it.
        aliyun = new Aliyun(getContext());
        aliyun.initOSSClient();
        chkUpgrade();
        try {
            // Shows the app's own versionName; if the lookup fails, the error is only logged and
            // the label keeps its layout text.
            PackageInfo info = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            tvVersion.setText(info.versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The password and reset rows share the has_pwd flag, which defaults to false, and the
        // firmware-version broadcast re-applies the same rule.
        llPassword.setVisibility(getSPBoolean("has_pwd", false) ? View.VISIBLE : View.GONE);
        rlReset.setVisibility(getSPBoolean("has_pwd", false) ? View.VISIBLE : View.GONE);
    }

    /**
     * Called by the binder's listeners for every bound row; the view id picks the action, and most
     * rows just start an activity.
     */
    public void OnClick(View v) {
        switch (v.getId()) {


            case R.id.rl_password:
                startActivity(new Intent(getContext(), BandPasswordActivity.class));
                break;
            case R.id.rl_menstrual:
                startActivity(new Intent(getContext(), MenstrualActivity.class));
                break;
            case R.id.rl_info:
                startActivity(new Intent(getContext(), ProfileActivity.class));
                break;
            case R.id.rl_device:
                startActivity(new Intent(getContext(), DeviceActivity.class));
                break;
            case R.id.rl_alarm:
                startActivity(new Intent(getContext(), AlarmActivity.class));
                break;
            case R.id.rl_app_notify:
                startActivity(new Intent(getContext(), AppNotifyActivity.class));
                break;
            // The firmware check starts only when the device is connected and no check is under
            // way; each of the three OTA dialogs clears Aliyun.otaGetting on dismiss, so a later
            // tap can try again.
            case R.id.rl_ota:
                // 2 means the device is connected
                if (BluetoothLeService.sConnectionState != 2) {
                    Toast.makeText(getContext(), getString(R.string.device_not_connect), Toast.LENGTH_LONG).show();
                } else {
                    if (Aliyun.otaGetting) {
                        return;
                    }
                    aliyun.getOTAFiles();
                }
                break;
            case R.id.rl_privacy_policy:
                startActivity(new Intent(getContext(), PrivacyPolicyActivity.class));
                break;
            case R.id.rl_audio:
                startActivity(new Intent(getContext(), AudioActivity.class));
                break;
            // The row reopens the picker only while the switch is on; while it is off, the switch
            // itself opens it.
            case R.id.rl_sendary:
                if (scSendary.isChecked()) {
                    showLongSitSetDialog();
                }

                break;
            case R.id.rl_reset:
                showResetDialog();
                break;
            default:
                break;
        }
    }

    @Override
    public int getViewID() {
        return R.layout.my_fragment;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Refreshed on every resume rather than once in initView, so a has_new_app_version flag
        // set while the screen was hidden shows on return.
        tvAPPVersionState.setVisibility(getSPBoolean("has_new_app_version") ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDestroy() {
        // The receiver was registered on this context in initView; without a context there is
        // nothing to unregister through.
        if (getContext() != null) {
            getContext().unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    /**
     * 久坐设置时间
     */
    private void showLongSitSetDialog() {
        // Builds the picker dialog from item_num_picker; nothing is stored until the confirm
        // button is pressed.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_num_picker, null);
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getContext());
        builder.customView(view, false);
        MaterialDialog materialDialog = builder.show();

        TextView mPositive = (TextView) materialDialog.findViewById(R.id.tv_positive);

        TextView mNegative = (TextView) materialDialog.findViewById(R.id.tv_negative);
        TextView mTitle = (TextView) materialDialog.findViewById(R.id.tv_title);
        mTitle.setText(getString(R.string.longsit_notify));
        NumberPicker numberPicker = (NumberPicker) materialDialog.findViewById(R.id.numberPicker);
        numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // Picker index i maps to values[i]: 0 is 60, 1 is 90, 2 is 120 minutes.
        final String[] values = new String[]{"60", "90", "120"};
        numberPicker.setMinValue(0);
        numberPicker.setMaxValue(values.length - 1);
        numberPicker.setDisplayedValues(values);

        int longSitTime = (int) SPUtils.get(getContext(), "long_sit_time", Constant.DEFAULT_LONG_SIT);
        // Puts the picker on the stored interval; a value other than 60, 90 or 120 matches no case
        // and leaves the picker on its initial value.
        switch (longSitTime) {
            case 60:
                numberPicker.setValue(0);
                break;
            case 90:
                numberPicker.setValue(1);
                break;
            case 120:
                numberPicker.setValue(2);
                break;
        }
        mPositive.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Confirm stores long_sit true and the chosen interval, then broadcasts
                // ACTION_SET_LONGSIT with long_sit true; for example index 1 stores 90 and shows
                // "90 " plus the minutes string.
                materialDialog.dismiss();
                SPUtils.put(getContext(), "long_sit", true);
                SPUtils.put(getContext(), "long_sit_time", Integer.parseInt(values[numberPicker.getValue()]));
                tvSendary.setText(values[numberPicker.getValue()] + " " + getResources().getString(R.string.minutes));
                tvSendary.setVisibility(View.VISIBLE);
                Intent intent = new Intent("com.fenrenex.ACTION_SET_LONGSIT");
                intent.putExtra("long_sit", true);
                getContext().sendBroadcast(intent);
            }
        });

        mNegative.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                materialDialog.dismiss();
            }
        });
        // Runs on every dismissal, cancel included. If long_sit is still false, the switch is
        // unchecked, which runs its listener's off branch: it stores false and broadcasts long_sit
        // false.
        materialDialog.setOnDismissListener(dialog -> {
            if (!(boolean) SPUtils.get(getContext(), "long_sit", false)) {
                scSendary.setChecked(false);
            }
        });

    }

    /**
     * Registered without a handler, so onReceive runs on the main thread and may touch the views
     * directly.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                // After the firmware version is read, the menstrual, password and reset rows are
                // shown again from their stored flags.
                case "com.fenrenex.ACTION_READ_FIRMWARE_VERSION": {
                    rlMenstrual.setVisibility(getSPBoolean("has_menstrual") ? View.VISIBLE : View.GONE);
                    llPassword.setVisibility(getSPBoolean("has_pwd", false) ? View.VISIBLE : View.GONE);
                    rlReset.setVisibility(getSPBoolean("has_pwd", false) ? View.VISIBLE : View.GONE);
                }
                break;
                case "com.fenrenex.ACTION_OTA_SEARCHED": {
                    // When chkOta returns true, the download is held back on low battery, meaning
                    // batt_percentage below 50 with batt_status not 1. For example 40 with status
                    // 3 shows the low-battery dialog, while 40 with status 1, or 60 with any
                    // status, downloads.
                    if (aliyun.chkOta()) {
                        int batt = (int) SPUtils.get(getContext(), "batt_status", 3);
                        boolean lowBatt = (int) SPUtils.get(getContext(), "batt_percentage", 0) < 50 && batt != 1;
                        if (lowBatt) {
                            showLowBattDialog();
                        } else
                            aliyun.downloadOtaFile();
                    } else {
                        showLatestDialog();
                    }


                }
                break;
                case "com.fenrenex.ACTION_OTA_REQUEST": {
                    showOTAUpdateDialog();
                }
                break;

                case "com.fenrenex.ACTION_CHK_UPGRADE": {
                    chkUpgrade();
                }
                break;
            }
        }
    };


    /**
     * 检查是否有升级,
     */
    private void chkUpgrade() {
        // Both flags are read on the calling thread; only the battery check, the forced download
        // and the badge update wait for the task posted to the main looper.
        boolean otaAvailable = (boolean) SPUtils.get(getContext(), "ota_available", false);
        boolean ota_force = (boolean) SPUtils.get(getContext(), "OTA_FORCE", false);
        new Handler(Looper.getMainLooper()).post(() -> {
            int batt = (int) SPUtils.get(getContext(), "batt_status", 3);
            boolean lowBatt = (int) SPUtils.get(getContext(), "batt_percentage", 0) < 50 && batt != 1;
            // A forced update downloads without asking unless the battery is low; with nothing
            // stored, the defaults (percentage 0, status 3) count as low, so no download starts.
            if (aliyun != null && ota_force) {
                if (!lowBatt) {
                    aliyun.downloadOtaFile();
                }
            }
            // The badge follows ota_available alone, whether or not a forced download started.
            if (!otaAvailable) {
                tvUpgradeState.setVisibility(View.GONE);
            } else {
                tvUpgradeState.setVisibility(View.VISIBLE);
            }
        });
    }


    private void showOTAUpdateDialog() {
        // With OTA_FORCE set, confirmation is broadcast at once and no dialog is shown.
        boolean ota_force = (boolean) SPUtils.get(getContext(), "OTA_FORCE", false);
        if (ota_force) {
            Intent intent = new Intent("com.fenrenex.ACTION_OTA_CONFIRMED");
            getContext().sendBroadcast(intent);
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.fw_could_upgrade);
        //确认更新
        builder.setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                Intent intent = new Intent("com.fenrenex.ACTION_OTA_CONFIRMED");
                getContext().sendBroadcast(intent);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        // Dismissal clears Aliyun.otaGetting so the OTA row accepts taps again; showLatestDialog
        // and showLowBattDialog do the same.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Aliyun.otaGetting = false;
            }
        });
        builder.show();
    }

    private void showLatestDialog() {
        // Shown when chkOta returns false; OK only closes the dialog, and the dismiss listener
        // clears otaGetting.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.fw_latest_version);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Aliyun.otaGetting = false;
            }
        });
        builder.show();
    }

    private void showLowBattDialog() {
        // Shown instead of downloading on low battery; dismissing it only clears otaGetting, so
        // the OTA row must be tapped again to retry.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.low_battery_for_ota);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Aliyun.otaGetting = false;
            }
        });
        builder.show();
    }


    private void showResetDialog() {
        // Uses BluetoothLeService.getConnectionState(), not the sConnectionState value the OTA row
        // compares with 2; after confirmation, the reset is requested by broadcasting
        // ACTION_RESET.
        if (BluetoothLeService.getConnectionState() == false) {
            Toast.makeText(getContext(), R.string.device_not_connect, Toast.LENGTH_SHORT).show();
            return;
        }
        new AlertDialog.Builder(getContext()).setTitle(R.string.reset_setting).setMessage(R.string.reset_setting_tip).setPositiveButton(R.string.ok, (dialog, which) -> {
            Intent intent = new Intent("com.fenrenex.ACTION_RESET");
            getContext().sendBroadcast(intent);
        }).setNegativeButton(R.string.cancel, (dialog, which) -> {
        }).create().show();
    }
}
