package com.fenrenex.service.nordic.nordicdfu;

import android.app.Activity;

import no.nordicsemi.android.dfu.DfuBaseService;

/** Nordic's DFU service, as NordicDfu starts it; its notification opens DfuNotificationActivity. */
public class NordicDFUService extends DfuBaseService {

    /**
     * Tapping the DFU progress notification opens this activity.
     */
    @Override
    protected Class<? extends Activity> getNotificationTarget() {
        return DfuNotificationActivity.class;
    }
}
