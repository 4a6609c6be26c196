/*
 * Settings screen with three two-way unit choices: distance (kilometers or miles), weight
 * (kilograms or pounds) and temperature (Celsius or Fahrenheit). init reads the stored choices,
 * and each selected method highlights one row of a pair, hides the other row's check mark and
 * writes the choice back to shared preferences. The row fields must already be bound before init
 * runs, because every selected method looks up child views inside them. Only the distance choice
 * sends the profile-change broadcast.
 */
package com.fenrenex.profile;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrenex.R;
import com.fenrenex.base.BaseActivity;
import com.fenrenex.model.UserModel;

public class UnitActivity extends BaseActivity {

    private UserModel user;
    /**
     * Set by the generated view binder; each row holds a label and a check-mark child view.
     */
    RelativeLayout unitC;
    RelativeLayout unitF;
    RelativeLayout unitKG;
    RelativeLayout unitPB;
    RelativeLayout unitKM;
    RelativeLayout unitML;

    public UnitActivity() {
        user = UserModel.user();
    }

    @Override
    protected void init() {
        setTitleText(R.string.unit_setting);
        // A missing key counts as "kilometers"; any other stored value, such as "miles", selects
        // miles.
        if (getSPString("unit", "kilometers").equals("kilometers")) {
            // Besides updating the rows, this writes the preference back and sends the profile
            // broadcast, so opening the screen sends that broadcast once.
            selectedKM();
        } else {
            selectedML();
        }
        // Only the exact string "kg" selects kilograms; selectedPB stores "pounds", so that value,
        // or anything else, shows pounds.
        if (getSPString("unit_weight", "kg").equals("kg")) {
            selectedKG();
        } else {
            selectedPB();
        }
        // 0, also the default when absent, means Celsius; any other number means Fahrenheit.
        if (getSPInt("weather_unit", 0) == 0) {
            selectedC();
        } else {
            selectedF();
        }
    }

    @Override
    protected int getResourceId() {
        return R.layout.activity_unit;
    }

    /**
     * Single handler for all seven bound views; any other id falls through the switch and does
     * nothing.
     */
    public void OnClick(View v) {
        switch (v.getId()) {
            case R.id.rl_unit_kg:
                selectedKG();
                break;
            case R.id.rl_unit_pb:
                selectedPB();
                break;
            case R.id.rl_unit_km:
                selectedKM();
                break;
            case R.id.rl_unit_ml:
                selectedML();
                break;
            case R.id.rl_unit_c:
                selectedC();
                break;
            case R.id.rl_unit_f:
                selectedF();
                break;
            case R.id.iv_left:
                finish();
                break;
        }
    }

    /**
     * Looks up the children of both rows each time, colours the Celsius label blue and the other
     * black, and shows only the Celsius check mark.
     */
    private void selectedC() {
        TextView tvTempC = unitC.findViewById(R.id.tv_temp_c);
        TextView tvTempF = unitF.findViewById(R.id.tv_temp_f);
        View vTempCCheck = unitC.findViewById(R.id.v_temp_c_check);
        View vTempFCheck = unitF.findViewById(R.id.v_temp_f_check);
        tvTempC.setTextColor(getResources().getColor(R.color.text_blue));
        tvTempF.setTextColor(getResources().getColor(R.color.black));
        vTempCCheck.setVisibility(View.VISIBLE);
        vTempFCheck.setVisibility(View.GONE);
        // Stores the integer 0 that init compares against.
        putSP("weather_unit", 0);
    }

    private void selectedF() {
        TextView tvTempC = unitC.findViewById(R.id.tv_temp_c);
        TextView tvTempF = unitF.findViewById(R.id.tv_temp_f);
        View vTempCCheck = unitC.findViewById(R.id.v_temp_c_check);
        View vTempFCheck = unitF.findViewById(R.id.v_temp_f_check);
        tvTempF.setTextColor(getResources().getColor(R.color.text_blue));
        tvTempC.setTextColor(getResources().getColor(R.color.black));
        vTempFCheck.setVisibility(View.VISIBLE);
        vTempCCheck.setVisibility(View.GONE);
        putSP("weather_unit", 1);
    }

    private void selectedKM() {
        TextView tvDistanceKM = unitKM.findViewById(R.id.tv_distance_km);
        TextView tvDistanceMI = unitML.findViewById(R.id.tv_distance_ml);
        View vDistanceKMCheck = unitKM.findViewById(R.id.v_distance_km_check);
        View vDistanceMICheck = unitML.findViewById(R.id.v_distance_ml_check);
        tvDistanceKM.setTextColor(getResources().getColor(R.color.text_blue));
        tvDistanceMI.setTextColor(getResources().getColor(R.color.black));
        vDistanceKMCheck.setVisibility(View.VISIBLE);
        vDistanceMICheck.setVisibility(View.GONE);

        putSP("unit", "kilometers");
        // Other components are told the distance unit changed; weight and temperature changes send
        // no broadcast.
        sendBroadcast(new Intent("com.fenrenex.ACTION_SET_PROFILE"));
    }

    private void selectedML() {
        TextView tvDistanceKM = unitKM.findViewById(R.id.tv_distance_km);
        TextView tvDistanceMI = unitML.findViewById(R.id.tv_distance_ml);
        View vDistanceKMCheck = unitKM.findViewById(R.id.v_distance_km_check);
        View vDistanceMICheck = unitML.findViewById(R.id.v_distance_ml_check);
        tvDistanceMI.setTextColor(getResources().getColor(R.color.text_blue));
        tvDistanceKM.setTextColor(getResources().getColor(R.color.black));
        vDistanceMICheck.setVisibility(View.VISIBLE);
        vDistanceKMCheck.setVisibility(View.GONE);

        putSP("unit", "miles");
        sendBroadcast(new Intent("com.fenrenex.ACTION_SET_PROFILE"));
    }

    private void selectedPB() {
        TextView tvWeightKG = unitKG.findViewById(R.id.tv_weight_kg);
        TextView tvWeightPB = unitPB.findViewById(R.id.tv_weight_pb);
        View vWeightKGCheck = unitKG.findViewById(R.id.v_weight_kg_check);
        View vWeightPBCheck = unitPB.findViewById(R.id.v_weight_pb_check);
        tvWeightPB.setTextColor(getResources().getColor(R.color.text_blue));
        tvWeightKG.setTextColor(getResources().getColor(R.color.black));
        vWeightPBCheck.setVisibility(View.VISIBLE);
        vWeightKGCheck.setVisibility(View.GONE);
        // init tests only for "kg", so this value falls into its else branch.
        putSP("unit_weight", "pounds");
    }

    private void selectedKG() {
        TextView tvWeightKG = unitKG.findViewById(R.id.tv_weight_kg);
        TextView tvWeightPB = unitPB.findViewById(R.id.tv_weight_pb);
        View vWeightKGCheck = unitKG.findViewById(R.id.v_weight_kg_check);
        View vWeightPBCheck = unitPB.findViewById(R.id.v_weight_pb_check);
        tvWeightKG.setTextColor(getResources().getColor(R.color.text_blue));
        tvWeightPB.setTextColor(getResources().getColor(R.color.black));
        vWeightKGCheck.setVisibility(View.VISIBLE);
        vWeightPBCheck.setVisibility(View.GONE);
        putSP("unit_weight", "kg");
    }
}
