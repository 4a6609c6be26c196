/*
 * Shows the dial update view and ties it to the activity lifecycle. init binds the view from the
 * layout, registers the callback and sets colors and the unsupported-device text. onDestroy
 * releases the view before the activity goes, back presses are ignored while an update runs, and
 * the callback's onFinish closes the screen.
 */
package com.fenrenex.find.feature.dial;

import com.fenrenex.R;
import com.fenrenex.base.BaseActivity;
import com.dravibex.dial.DialCallback;
import com.dravibex.dial.DialDownload;
import com.dravibex.dial.UpdateDialView;

public class DialActivity extends BaseActivity{
    UpdateDialView dial;

    @Override
    protected void init() {
        dial = findViewById(R.id.dial_view);
        dial.init(callback);
        dial.setToolBarColor(R.color.white);
        dial.setTitleColor(R.color.char_blue,R.color.gray_half);
        DialDownload.updateImage.setDeviceNotSupport(R.string.device_not_support);

    }
    @Override
    public void onResume() {
        super.onResume();

    }
    @Override
    public void onDestroy() {
        dial.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
    @Override
    public void onBackPressed(){
        if (!DialDownload.updateImage.getIsUpdate()) super.onBackPressed();
    }

    private DialCallback callback = new DialCallback() {

        @Override
        public void onUpdateComplement() {
        }

        @Override
        public void onFinish() {
            DialActivity.this.finish();
        }
    };

    @Override
    protected int getResourceId() {
        return R.layout.activity_dial;
    }
}
