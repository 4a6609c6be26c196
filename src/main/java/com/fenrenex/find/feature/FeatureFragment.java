package com.fenrenex.find.feature;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.fenrenex.R;
import com.fenrenex.base.BaseFragment;
import com.fenrenex.find.FindFragment;
import com.fenrenex.find.feature.dial.DialActivity;

/**
 * Third page of the Find tab: opens the camera remote (once the camera permission is granted)
 * and the watch faces.
 */
public class FeatureFragment extends BaseFragment {

    @Override
    public int getViewID() {
        return R.layout.fragment_feature;
    }

    @Override
    public void initView() {
        rootView.findViewById(R.id.tv_camera).setOnClickListener(v -> {
            // Without the permission it is asked for, and the row is tapped again once granted.
            if (getContext().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                // Requested through the activity, so the result arrives at the activity with
                // FindFragment's request code.
                getActivity().requestPermissions(new String[]{Manifest.permission.CAMERA}, FindFragment.PERMISSION_REQUEST_CODE_CAMERA);
                return;
            }
            startActivity(new Intent(getContext(), PhotoActivity.class));
        });
        // No permission is needed for the watch faces.
        rootView.findViewById(R.id.tv_dial).setOnClickListener(v ->
                startActivity(new Intent(getContext(), DialActivity.class)));
    }
}
