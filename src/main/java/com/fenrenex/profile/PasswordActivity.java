/*
 * Runs a password screen where tapping the eye icon switches the password field between hidden and
 * plain text and swaps the icon to match.
 */
package com.fenrenex.profile;

import android.text.InputType;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrenex.R;
import com.fenrenex.base.BaseActivity;

public class PasswordActivity extends BaseActivity
{
    TextView phonenumber;

    TextView code;

    TextView pwd;

    ImageView ivEye;

    /**
     * True while the password is shown as plain text, and starts false.
     */
    boolean eye;
    int input_type;

    public PasswordActivity() {
        eye = false;
    }

    @Override
    protected int getResourceId()
    {
        return R.layout.activity_password;
    }

    @Override
    protected void init()
    {
        // Saves the field's input type from the layout so that hiding the password restores it.
        // pwd must already be bound when init runs.
        input_type = pwd.getInputType();
    }

    public void OnClick(View view) {
        switch (view.getId() ) {
            case R.id.iv_eye:
                eye = !eye;
                // A visible password keeps the text class, so the field still edits and shows its keyboard
                pwd.setInputType(eye ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : input_type);
                ivEye.setImageResource(eye ? R.mipmap.eye : R.mipmap.eye_close);
                break;
            default:
                break;
        }
    }
}
