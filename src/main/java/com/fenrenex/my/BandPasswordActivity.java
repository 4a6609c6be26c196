/*
 * Gates and manages a password kept on a Bluetooth band: it shows a PasswordView to verify or set
 * the password, lets the user change or remove it, and sends each request as an
 * ACTION_SET_PASSWORD broadcast. The state field holds the action that the next entry performs.
 * The same numbers go out as pwd_action_type and come back in ACTION_PASSWORD_REPORT, where the
 * receiver updates has_init_pwd and band_password from the result. addPasswordView creates the
 * entry view, removePassword or inputCancel drops it, and passwordView is null while none is
 * shown.
 */
package com.fenrenex.my;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.fenrenex.R;
import com.fenrenex.base.BaseActivity;
import com.fenrenex.constant.Constant;
import com.fenrenex.service.BluetoothLeService;

public class BandPasswordActivity extends BaseActivity {

    /**
     * These values are sent as pwd_action_type and compared with the type carried in reports.
     */
    private static final int PWD_INIT = 0;
    private static final int PWD_MODIFY = 1;
    private static final int PWD_CANCEL = 2;
    private static final int PWD_VERIFY = 4;
    RelativeLayout rlPwdContainer;


    /**
     * Stays -1 until init picks PWD_VERIFY or PWD_INIT; OnClick later switches it to PWD_MODIFY or
     * PWD_CANCEL.
     */
    private int state = -1;
    private int errorCount = 0;
    /** The password of the last request, stored as the band's once the band confirms it. */
    private String sentPassword;
    PasswordView passwordView;


    @Override
    protected int getResourceId() {
        return R.layout.activity_band_password;
    }

    @Override
    protected void init() {

        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setTextColor(Color.BLACK);
        tvTitle.setText(R.string.enter_password);
        findViewById(R.id.tv_left).setVisibility(View.GONE);
        findViewById(R.id.tv_right).setVisibility(View.GONE);

        // With a saved password the screen opens in verify mode with the forget link; without one
        // it opens in set mode with setNeedConfir(true).
        boolean hasPwd = getSPBoolean("has_init_pwd");
        if (hasPwd) {
            state = PWD_VERIFY;
            rlPwdContainer.setVisibility(View.VISIBLE);
            addPasswordView();
            passwordView.setNeedConfir(false);
            passwordView.showForget(true);
        } else {
            state = PWD_INIT;
            rlPwdContainer.setVisibility(View.VISIBLE);
            addPasswordView();
            passwordView.setNeedConfir(true);
        }

        IntentFilter filter = new IntentFilter("com.fenrenex.ACTION_PASSWORD_REPORT");
        ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int type = intent.getIntExtra("pwd_action_type", -1);
            int status = intent.getIntExtra("success", 0);
            // Any successful report, whatever its type, first stores the last sent password as
            // band_password. For example, setting 1234 in PWD_INIT mode and getting success 1
            // stores band_password 1234 and has_init_pwd true.
            if (status != 0 && sentPassword != null) putSP("band_password", sentPassword);
            if (type == PWD_VERIFY) {
                if (status == 0) {
                    Toast.makeText(BandPasswordActivity.this, R.string.error_password, Toast.LENGTH_LONG).show();
                } else {
                    // A correct password removes the entry view and uncovers the settings; a wrong
                    // one keeps it for another try.
                    removePassword();
                }
                return;
            }
            if (type == PWD_INIT) {
                putSP("has_init_pwd", status != 0);
                Toast.makeText(BandPasswordActivity.this, status != 0 ? R.string.set_success : R.string.error_password,
                        Toast.LENGTH_LONG).show();
            } else if (type == PWD_MODIFY) {
                Toast.makeText(BandPasswordActivity.this, status == 0 ? R.string.modify_failed : R.string.set_success, Toast.LENGTH_LONG).show();

            } else if (type == PWD_CANCEL || type == Constant.PWD_ACTION_RESET) {
                // Only a successful cancel or reset clears has_init_pwd, so the next visit opens
                // in set mode.
                if (status != 0) {
                    putSP("has_init_pwd", false);
                }
                Toast.makeText(BandPasswordActivity.this, status != 0 ? R.string.set_success : R.string.error_password, Toast.LENGTH_LONG).show();
            }
        }
    };


    public void OnClick(View view) {
        switch (view.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.rl_change_pwd:
                state = PWD_MODIFY;
                break;
            case R.id.rl_close_pwd: {
                state = PWD_CANCEL;
                showCloseAlert();
                break;
            }
        }
        // Change shows a new entry view in PWD_MODIFY mode, while close only asks for confirmation
        // and never shows the view.
        if (view.getId() == R.id.rl_change_pwd) {

            rlPwdContainer.setVisibility(View.VISIBLE);
            addPasswordView();
            passwordView.showForget(true);
        }

    }

    /**
     * The OK lambda reads the state field when tapped and sends the stored band password as the
     * one to cancel.
     */
    private void showCloseAlert() {
        new AlertDialog.Builder(this).setTitle(R.string.close_password)
                .setPositiveButton(R.string.ok, (dialog, which) -> setPassword(getSPString("band_password"), state))
                .setNegativeButton(R.string.cancel, null).create().show();
    }

    PasswordCallback callback = new PasswordCallback() {
        @Override
        void inputFinish() {
            // Empty input is ignored. In every mode except verify, the view is removed right after
            // sending and before the band reports back; in verify it stays until a success report.
            if (passwordView.getStrPassword() == null || passwordView.getStrPassword().length() == 0) {
                return;
            }
            setPassword(passwordView == null ? "" : passwordView.getStrPassword(), state);

            if (state != PWD_VERIFY) {
                removePassword();
            }
        }

        @Override
        void inputCancel() {
            // Cancelling the first set or the verify entry leaves the screen, since nothing lies
            // behind it; in change mode only the entry view closes.
            if (state == PWD_INIT || state == PWD_VERIFY) {
                finish();
            } else {
                rlPwdContainer.setVisibility(View.GONE);
                rlPwdContainer.removeView(passwordView);
                passwordView = null;
            }
        }

        @Override
        void forgetPwd() {
            final AlertDialog alertDialog = new AlertDialog.Builder(BandPasswordActivity.this)
                    .setTitle(R.string.reset_band_password)
                    .setMessage(R.string.reset_password_menu)
                    .setPositiveButton(R.string.reset, (dialog, which) -> {

                    }).create();
            alertDialog.show();
        }
    };

    private void addPasswordView() {
        // Any existing view is removed first so the container holds one entry view; inflating with
        // attachToRoot false takes the container's layout params but leaves adding to addView.
        if (passwordView != null) rlPwdContainer.removeView(passwordView);

        passwordView = (PasswordView) LayoutInflater.from(this).inflate(R.layout.view_password, rlPwdContainer, false);
        passwordView.initView(callback);
        rlPwdContainer.addView(passwordView);
    }

    private void removePassword() {
        rlPwdContainer.setVisibility(View.GONE);
        rlPwdContainer.removeView(passwordView);
        passwordView = null;
    }

    private void setPassword(String password, int state) {

        // Nothing is sent without a band connection. Except for reset, passwords shorter than 4
        // characters, such as 123, are rejected; the old password always comes from the stored
        // band_password.
        if (!BluetoothLeService.getConnectionState()) {
            Toast.makeText(this, R.string.device_not_connect, Toast.LENGTH_SHORT).show();
            return;
        } else if (state != Constant.PWD_ACTION_RESET && (password == null || password.length() < 4)) {
            Toast.makeText(this, R.string.password_lenght_error, Toast.LENGTH_LONG).show();

            return;
        }
        Intent intent = new Intent("com.fenrenex.ACTION_SET_PASSWORD");
        intent.setPackage(getPackageName());
        intent.putExtra("password", password);
        intent.putExtra("old_password", getSPString("band_password"));
        intent.putExtra("pwd_action_type", state);
        sendBroadcast(intent);

        // Set only after a broadcast actually goes out, so rejected input never reaches
        // band_password.
        sentPassword = password;

    }


}
