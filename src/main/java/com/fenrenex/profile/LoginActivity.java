/*
 * Runs a screen with login and register tabs. Tapping a tab label shows its panel, hides the other
 * panel and moves a triangle marker under the chosen label. The two named phrases inside a policy
 * sentence become blue, tappable spans, and each one opens a dialog titled with that phrase. The
 * binder fills the view fields before they are used, and clicks from the bound labels reach
 * OnClick, which chooses an action by view id.
 */
package com.fenrenex.profile;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fenrenex.R;
import com.fenrenex.base.BaseActivity;

public class LoginActivity extends BaseActivity
{
    private static final String TAG = "LoginActivity";

    /**
     * Assigned by the binder, and package-private so the binder in the same package can set it.
     */
    RelativeLayout rlLogin;

    RelativeLayout rlRegist;

    TextView tvLogin;

    TextView tvRegist;

    @Override
    protected int getResourceId()
    {
        return R.layout.activity_login;
    }

    /**
     * Starts on the login tab. The bound views must already be set, because showLogin uses them
     * directly.
     */
    @Override
    protected void init()
    {
        showLogin();
        showSpannableString();
    }

    /**
     * Called from the binder's click listeners. Any id not listed falls to default and is ignored.
     */
    public void OnClick(View view)
    {
        switch (view.getId() ) {
            case R.id.tv_login:
                showLogin();
                break;
            case R.id.tv_login_btn:
                onLogin();
                break;
            case R.id.tv_regist:
                showRegist();
                break;
            case R.id.tv_regist_btn:
                onRegist();
                break;
            default:
                break;
        }
    }

    private void onLogin() {
        Log.d(TAG, "onLogin()");
    }

    private void onRegist() {
        Log.d(TAG, "onRegist()");
    }


    private void showLogin() {
        rlLogin.setVisibility(View.VISIBLE);
        rlRegist.setVisibility(View.GONE);

        // A new bitmap is decoded on every tab switch. setBounds is required because
        // setCompoundDrawables draws nothing for a drawable that has no bounds.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.triangle_arrow);
        BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);

        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tvLogin.setCompoundDrawables(null, null, null, drawable);
        // Clearing the other label's bottom drawable leaves exactly one marker showing.
        tvRegist.setCompoundDrawables(null, null, null, null);
    }

    private void showRegist() {
        rlLogin.setVisibility(View.GONE);
        rlRegist.setVisibility(View.VISIBLE);

        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.triangle_arrow);
        BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);

        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tvRegist.setCompoundDrawables(null, null, null, drawable);
        tvLogin.setCompoundDrawables(null, null, null, null);
    }

    private void showSpannableString() {
        TextView tvPrivacy = findViewById(R.id.tv_privacy);
        String policy = getString(R.string.policy_protocol);
        String userProtocolStr = getString(R.string.user_protocol);
        String privatePolicyStr = getString(R.string.private_policy);
        SpannableString spannableString = new SpannableString(policy);
        ClickableSpan userProtocol = new ClickableSpan() {

            @Override
            public void onClick(View view)
            {
                // A null listener on the positive button means tapping it only dismisses the
                // dialog.
                new AlertDialog.Builder(LoginActivity.this)
                        .setTitle(R.string.user_protocol)
                        .setPositiveButton(R.string.ok, null).create().show();
            }
        };

        ClickableSpan privatePolicy = new ClickableSpan() {

            @Override
            public void onClick(View view)
            {
                new AlertDialog.Builder(LoginActivity.this)
                        .setTitle(R.string.private_policy)
                        .setPositiveButton(R.string.ok, null).create().show();
            }
        };

        setSpan(spannableString, policy, userProtocolStr, userProtocol);
        setSpan(spannableString, policy, privatePolicyStr, privatePolicy);

        tvPrivacy.setText(spannableString);
        // Without LinkMovementMethod the TextView would not pass taps on to the ClickableSpans.
        tvPrivacy.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Only the first occurrence of other in policy is marked, and both spans cover the same range.
     * For example, a phrase starting at index 4 with length 6 gets both spans over 4 to 10. If
     * other does not appear in policy, indexOf returns -1 and setSpan throws.
     */
    private void setSpan(SpannableString spannableString, String policy, String other, ClickableSpan clickableSpan) {
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(getColor(R.color.text_blue));
        int indexStart = policy.indexOf(other);
        spannableString.setSpan(clickableSpan, indexStart, indexStart + other.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        spannableString.setSpan(colorSpan, indexStart, indexStart + other.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
    }
}
