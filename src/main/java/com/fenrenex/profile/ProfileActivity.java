/*
 * Shows the user's profile values read from shared preferences and lets each be edited in a picker
 * dialog that writes back to preferences and refreshes its TextView. init fills the texts that
 * only change through this screen, and onResume calls updateui, which re-reads the step goal,
 * weight and height on every resume, so unit changes made in UnitActivity appear on return.
 * Weight, weight goal and height are stored in both units: every confirm writes the kg and pound
 * keys, or the cm and foot keys, together, so either display mode reads a stored value instead of
 * converting on the fly. OnClick is the single entry point for the bound views and routes each id
 * to its dialog or screen.
 */
package com.fenrenex.profile;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.afollestad.materialdialogs.MaterialDialog;
import com.fenrenex.R;
import com.fenrenex.base.BaseActivity;
import com.fenrenex.constant.Constant;
import com.fenrenex.constant.DefaultValue;
import com.fenrenex.utils.SPUtils;

public class ProfileActivity extends BaseActivity {
    /**
     * These fields are assigned by ProfileActivity$$ViewBinder and set back to null by its unbind.
     */
    TextView tvTitle;
    TextView tvRight;
    TextView tvName;
    TextView tvGender;
    TextView tvWeight;
    TextView tvWeightGoal;
    TextView tvAge;
    TextView tvStepGoal;
    TextView tvHeight;
    TextView tvSleepGoal;

    @Override
    protected int getResourceId() {
        return R.layout.activity_info;
    }

    @Override
    protected void init() {
        // Fills the texts set once per creation; the unit-dependent texts are left to updateui,
        // which runs on every resume.
        tvTitle.setText(R.string.user_info);
        tvRight.setText(R.string.save);
        tvRight.setVisibility(View.GONE);
        tvName.setText("");
        tvGender.setText(genderText());
        tvAge.setText(getSPInt("user_age",Constant.DEFAULT_AGE) +getString(R.string.years_old));
        tvSleepGoal.setText(getSPInt("target_sleep", Constant.DEFAULT_SLEEP)+getString(R.string.hour));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing here rather than in init picks up values and units changed in other
        // activities, such as UnitActivity, whenever this screen comes back.
        updateui();
    }

    private void updateui() {

        tvStepGoal.setText(getSPInt("target_steps", Constant.DEFAULT_STEPS)+getString(R.string.steps));

        // Only the exact value "kg" selects kilograms; any other stored value, or a missing key
        // that falls back to "kg", is handled as shown.
        if (getSPString("unit_weight", "kg").equals("kg")) {
            tvWeight.setText(getSPInt("user_weight", Constant.DEFAULT_WEIGHT) + getString(R.string.kg));
            // The goal falls back to 60 when the key was never written.
            tvWeightGoal.setText(getSPInt("user_target_weight", 60) + getString(R.string.kg));
        }else{
            // Weight and goal are read from their own stored pound keys, as the dialogs stored them;
            // a weight never stored is converted from the kg value.
            tvWeight.setText(getSPInt("user_weight_pound", kgToPounds(getSPInt("user_weight", Constant.DEFAULT_WEIGHT))) + " " + getString(R.string.pounds));
            tvWeightGoal.setText(getSPInt("user_weight_target_pound", 60) + " " + getString(R.string.pounds));
        }

        // Only the exact value "kilometers" selects centimetres; any other value shows height in
        // feet from the separate foot key.
        if (getSPString("unit", "kilometers").equals("kilometers")){
            tvHeight.setText(SPUtils.get(this, "user_height" , Constant.DEFAULT_HEIGHT) + " " + getString(R.string.cm));
        }else {
            // normalize locale-specific decimal separators to '.'
            tvHeight.setText(String.format("%.2f",(float) SPUtils.get(this, "user_height_foot", 5.577428f)).replace(",",".").replace("\u066b",".") + " " + getString(R.string.foot));
        }

    }

    private String genderText() {
        // Any stored value other than GENDER_MALE produces the female string.
        return getString(getSPInt("user_sex") == DefaultValue.GENDER_MALE ? R.string.male : R.string.female);
    }

    /**
     * Receives every click forwarded by the view binder and chooses the action by view id; ids
     * without a case are ignored.
     */
    public void OnClick(View view) {
        switch (view.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.tv_right:
                save();
                break;
            case R.id.rl_gender:
                showEditGender();
                break;
            case R.id.rl_age:
                showEditAge();
                break;
            case R.id.rl_weight:
                showEditWeight();
                break;
            case R.id.rl_height:
                showEditHeight();
                break;
            case R.id.rl_weight_goal:
                showEditWeightGoal();
                break;
            case R.id.rl_step_goal:
                showEditStep();
                break;
            case R.id.rl_unit:
                // No result is awaited; onResume re-reads the unit preferences when this screen
                // returns.
                startActivity(new Intent(this,UnitActivity.class) );
                break;
            case R.id.rl_name:
                startActivity(new Intent(this, LoginActivity.class));
                break;
            case R.id.rl_sleep_goal:
                showSleepGoal();
                break;
            default:
                break;
        }
    }

    /**
     * The dialog is shown before the listeners are set and the radio buttons are checked; all of
     * this runs on the main thread before any click can arrive.
     */
    private void showEditGender() {
        View view = LayoutInflater.from(this).inflate(R.layout.item_choose_gender, null, false);
        TextView tvPositive = view.findViewById(R.id.tv_positive);
        TextView tvNegative = view.findViewById(R.id.tv_negative);
        RadioButton rbMan = view.findViewById(R.id.rb_man);
        RadioButton rbWoman = view.findViewById(R.id.rb_woman);

        AlertDialog dialog = new AlertDialog.Builder(this).setView(view).create();
        dialog.show();
        tvPositive.setOnClickListener(view1 -> {
            // If neither radio button is checked, confirming saves GENDER_FEMALE, because only
            // rbMan is tested.
            putSP("user_sex", rbMan.isChecked() ? DefaultValue.GENDER_MALE : DefaultValue.GENDER_FEMALE);
            tvGender.setText(genderText());
            dialog.dismiss();
        });
        tvNegative.setOnClickListener(view1 -> {
            dialog.dismiss();
        });

        // A stored value equal to neither constant leaves both buttons unchecked.
        rbMan.setChecked(getSPInt("user_sex") == DefaultValue.GENDER_MALE);
        rbWoman.setChecked(getSPInt("user_sex") == DefaultValue.GENDER_FEMALE);
    }

    private void showEditAge() {
        // Age is picked from 1 to 100, starting at the stored age.
        makeDialog(getString(R.string.age), 100, 1, getSPInt("user_age", Constant.DEFAULT_AGE), view -> {
            NumberPicker numberPicker = (NumberPicker) view;
            tvAge.setText(numberPicker.getValue() + getString(R.string.years_old));
            putSP("user_age", numberPicker.getValue());
        });
    }

    /**
     * The unit key is read when the dialog opens, so the branch, picker layout and keys written
     * are fixed for the life of this dialog.
     */
    private void showEditHeight() {
        if (((String) SPUtils.get(this, "unit", "kilometers")).equals("kilometers")){
            View view = LayoutInflater.from(this).inflate(R.layout.item_num_picker, null);
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.customView(view, false);


            MaterialDialog dialog = builder.show();
            // The views are looked up on the dialog returned by show, which contains the inflated
            // custom view.
            TextView tvPositive = (TextView) dialog.findViewById(R.id.tv_positive);
            TextView tvNegative = (TextView) dialog.findViewById(R.id.tv_negative);
            TextView tvTitle = (TextView) dialog.findViewById(R.id.tv_title);
            NumberPicker numberPicker = (NumberPicker) dialog.findViewById(R.id.numberPicker);

            tvTitle.setText(getString(R.string.height));
            numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            // The maximum is set before the minimum, and setValue comes last so the stored height
            // lands within 60..250 cm.
            numberPicker.setMaxValue(250);
            numberPicker.setMinValue(60);
            numberPicker.setValue((int) SPUtils.get(this, "user_height", Constant.DEFAULT_HEIGHT));
            tvPositive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tvHeight.setText(numberPicker.getValue() + " "+ getString(R.string.cm));
                    SPUtils.put(ProfileActivity.this, "user_height", numberPicker.getValue());
                    // The foot key is updated with the cm key; for example, 170 cm stores
                    // 0.0328084 × 170 = 5.577428 ft, which updateui shows as 5.58.
                    SPUtils.put(ProfileActivity.this, "user_height_foot", cmToFt(numberPicker.getValue()));

                    dialog.dismiss();
                }
            });
            tvNegative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

        }else {

            // The foot layout splits height into two pickers: whole feet from 1 to 8, and
            // hundredths of a foot from 0 to 99.
            View view = LayoutInflater.from(this).inflate(R.layout.item_num_picker_foot, null);
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.customView(view, false);

            MaterialDialog dialog = builder.show();
            TextView tvPositive = (TextView) dialog.findViewById(R.id.tv_positive);
            TextView tvNegative = (TextView) dialog.findViewById(R.id.tv_negative);
            TextView tvTitle = (TextView) dialog.findViewById(R.id.tv_title);
            NumberPicker number_big = (NumberPicker) dialog.findViewById(R.id.numberPicker_big);
            NumberPicker number_little = (NumberPicker) dialog.findViewById(R.id.numberPicker_little);

            tvTitle.setText(getString(R.string.height));
            number_big.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            number_little.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            number_big.setMaxValue(8);
            number_big.setMinValue(1);
            number_little.setMaxValue(99);
            number_little.setMinValue(0);

            // split the stored foot value into whole and hundredths parts
            String footText= String.format("%.2f",(float) SPUtils.get(this, "user_height_foot", 5.51f)).replace(",",".").replace("\u066b",".");
            // For example, a stored 5.51f formats to "5.51", so the pickers start at 5 and 51.
            String[] footParts= footText.split("\\.");

            number_big.setValue(Integer.parseInt(footParts[0]));
            number_little.setValue(Integer.parseInt(footParts[1]));

            tvPositive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    float feet;
                    // Hundredths below 10 need a leading zero: big 5 and little 7 must read as
                    // 5.07, not 5.7.
                    if (number_little.getValue()<10 ){
                        feet= Float.parseFloat(number_big.getValue()+ ".0" + number_little.getValue());
                    }else {
                         feet = Float.parseFloat(number_big.getValue()+ "." + number_little.getValue());
                    }
                    // Only heights from 1.96 to 8.2 ft inclusive are accepted; outside that, for
                    // example 8.50, nothing is saved and the dialog stays open.
                    if (!(feet > 8.2f) && !(feet < 1.96f)){

                        // Float concatenation drops trailing zeros, so 5.50 shows here as "5.5",
                        // while updateui later formats it as "5.50".
                        tvHeight.setText(feet +" "+ getString(R.string.foot));
                        // The cm key is kept in step; for example, 5.51 ft stores round(30.48 ×
                        // 5.51) = round(167.94) = 168 cm.
                        SPUtils.put(ProfileActivity.this, "user_height", ftToCM(feet));
                        SPUtils.put(ProfileActivity.this, "user_height_foot", feet);

                        dialog.dismiss();
                    }
                }
            });
            tvNegative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

        }

    }

    /**
     * The picker works on indexes 0..29 but displays 1000..30000 steps, so steps map to index
     * steps / 1000 − 1. For example, 8000 gives index 7, shown as "8000", and 7500 truncates to
     * index 6, shown as "7000".
     */
    private void showEditStep() {
        int targetSteps = (int) SPUtils.get(this,  "target_steps", Constant.DEFAULT_STEPS);
        View view = LayoutInflater.from(this).inflate(R.layout.item_num_picker, null);
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.customView(view, false);

        MaterialDialog dialog = builder.show();
        TextView tvPositive = (TextView) dialog.findViewById(R.id.tv_positive);
        TextView tvNegative = (TextView) dialog.findViewById(R.id.tv_negative);
        TextView tvTitle = (TextView) dialog.findViewById(R.id.tv_title);
        NumberPicker numberPicker = (NumberPicker) dialog.findViewById(R.id.numberPicker);

        tvTitle.setText(getString(R.string.activity_goal));
        numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        numberPicker.setMaxValue(29);
        numberPicker.setMinValue(0);
        String[] array = new String[30];
        for (int i =0 ; i<30;i++){
            array[i] = (i+1)*1000 +"";
        }
        numberPicker.setDisplayedValues(array);

        // A stored goal of 0 would give index −1, so the picker then keeps its initial index.
        if (targetSteps != 0)
            numberPicker.setValue((targetSteps / 1000) - 1);

        tvPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This reverses the index mapping, so index 7 saves (7 + 1) × 1000 = 8000.
                int savedTarget = (numberPicker.getValue() + 1) * 1000;
                tvStepGoal.setText(savedTarget +" "+getString(R.string.steps));
                SPUtils.put(ProfileActivity.this,  "target_steps", savedTarget);

                // The broadcast carries no extras, so receivers must read target_steps from
                // preferences themselves.
                Intent intent = new Intent("com.fenrenex.ACTION_TARGET_STEPS_CHANGED");
                sendBroadcast(intent);

                dialog.dismiss();
            }
        });
        tvNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * The kg range 8..250 and the pound range 17..551 cover about the same weights; 250 kg
     * converts to round(551.16) = 551 lb.
     */
    private void showEditWeight() {
        View view = LayoutInflater.from(this).inflate(R.layout.item_num_picker, null);
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.customView(view, false);

        MaterialDialog dialog = builder.show();
        TextView tvPositive = (TextView) dialog.findViewById(R.id.tv_positive);
        TextView tvNegative = (TextView) dialog.findViewById(R.id.tv_negative);
        TextView tvTitle = (TextView) dialog.findViewById(R.id.tv_title);
        NumberPicker numberPicker = (NumberPicker) dialog.findViewById(R.id.numberPicker);

        tvTitle.setText(getString(R.string.weight));
        numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // The unit is read once and captured by the confirm listener, so the stored keys match the
        // range the picker was set up with.
        String unit = (String) SPUtils.get(this, "unit_weight", "kg");
        if (unit.equals("kg")){
            numberPicker.setMaxValue(250);
            numberPicker.setMinValue(8);
            numberPicker.setValue((int) SPUtils.get(this, "user_weight", Constant.DEFAULT_WEIGHT));

        }else {
            numberPicker.setMaxValue(551);
            numberPicker.setMinValue(17);
            numberPicker.setValue((int) SPUtils.get(this, "user_weight_pound", 121));

        }

        tvPositive.setOnClickListener(view1 -> {

            if (unit.equals("kg")){
                    tvWeight.setText(numberPicker.getValue() + " "+getString(R.string.kg));
                    SPUtils.put(ProfileActivity.this, "user_weight", numberPicker.getValue());
                    // Both keys are written so either display mode has a value; for example, 70 kg
                    // stores round(2.2046225 × 70) = 154 lb.
                    SPUtils.put(ProfileActivity.this, "user_weight_pound", kgToPounds(numberPicker.getValue()));

                }else {

                    tvWeight.setText(numberPicker.getValue() + " "+  getString(R.string.pounds));
                    // Converting back also rounds; for example, 154 lb stores round(0.4535924 ×
                    // 154) = round(69.85) = 70 kg.
                    SPUtils.put(ProfileActivity.this, "user_weight", poundsToKg(numberPicker.getValue()));
                    SPUtils.put(ProfileActivity.this, "user_weight_pound", numberPicker.getValue());

                }


            dialog.dismiss();
        });

        tvNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Follows showEditWeight with the goal keys, whose defaults are 60 kg and 121 lb.
     */
    private void showEditWeightGoal() {
        View view = LayoutInflater.from(this).inflate(R.layout.item_num_picker, null);
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.customView(view, false);

        MaterialDialog dialog = builder.show();
        TextView tvPositive = (TextView) dialog.findViewById(R.id.tv_positive);
        TextView tvNegative = (TextView) dialog.findViewById(R.id.tv_negative);
        TextView tvTitle = (TextView) dialog.findViewById(R.id.tv_title);
        NumberPicker numberPicker = (NumberPicker) dialog.findViewById(R.id.numberPicker);

        tvTitle.setText(getString(R.string.weight_goal));
        numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        String weightUnit = (String) SPUtils.get(this, "unit_weight", "kg");
        if (weightUnit.equals("kg")){
            numberPicker.setMaxValue(250);
            numberPicker.setMinValue(8);
            numberPicker.setValue((int) SPUtils.get(this, "user_target_weight", 60));

        }else {
            numberPicker.setMaxValue(551);
            numberPicker.setMinValue(17);
            numberPicker.setValue((int) SPUtils.get(this, "user_weight_target_pound", 121));

        }
        tvPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (weightUnit.equals("kg")){
                    tvWeightGoal.setText(numberPicker.getValue() + " "+ getString(R.string.kg));
                    SPUtils.put(ProfileActivity.this, "user_target_weight", numberPicker.getValue());
                    SPUtils.put(ProfileActivity.this, "user_weight_target_pound", kgToPounds(numberPicker.getValue()));

                }else {

                    tvWeightGoal.setText(numberPicker.getValue() + " "+  getString(R.string.pounds));
                    SPUtils.put(ProfileActivity.this, "user_target_weight", poundsToKg(numberPicker.getValue()));
                    SPUtils.put(ProfileActivity.this, "user_weight_target_pound", numberPicker.getValue());
                }
                dialog.dismiss();
            }
        });
        tvNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    private void showSleepGoal() {
        // The sleep goal is picked in whole hours from 1 to 24.
        makeDialog(getString(R.string.sleep_goal), 24, 1, getSPInt("target_sleep", Constant.DEFAULT_SLEEP), view -> {
            NumberPicker numberPicker = (NumberPicker) view;
            tvSleepGoal.setText(numberPicker.getValue() + " " + getString(R.string.hour));
            putSP("target_sleep", numberPicker.getValue());
        });
    }

    /**
     * Builds a single-picker dialog. The value is clamped by NumberPicker into min..max, and the
     * listener runs before the dialog is dismissed.
     */
    private MaterialDialog makeDialog(String title, int max, int min, int value, View.OnClickListener listener) {
        // A fresh layout is inflated on every call, so each dialog owns its own picker and
        // buttons.
        View view = LayoutInflater.from(this).inflate(R.layout.item_num_picker, null, false);
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.customView(view, false);

        MaterialDialog dialog = builder.show();
        TextView tvPositive = (TextView) dialog.findViewById(R.id.tv_positive);
        TextView tvNegative = (TextView) dialog.findViewById(R.id.tv_negative);
        TextView tvTitle = (TextView) dialog.findViewById(R.id.tv_title);
        NumberPicker numberPicker = (NumberPicker) dialog.findViewById(R.id.numberPicker);

        tvTitle.setText(title);
        numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        numberPicker.setMaxValue(max);
        numberPicker.setMinValue(min);
        numberPicker.setValue(value);
        // the listener receives the picker itself, not the clicked button
        tvPositive.setOnClickListener(view1 -> {
            listener.onClick(numberPicker);
            dialog.dismiss();
        });
        tvNegative.setOnClickListener(view1 -> dialog.dismiss());
        // The dialog is already shown when it is returned; the callers shown ignore the return
        // value.
        return dialog;
    }

    /**
     * The product is computed in float and rounded to the nearest integer; for example, 70 kg
     * gives 154.32, which rounds to 154.
     */
    public static int kgToPounds(int kilograms) {
        float kg = kilograms;
        float lb = 2.2046225f * kg;
        return Math.round(lb);

    }

    /**
     * For example, 121 lb gives 0.4535924 × 121 = 54.88, which rounds to 55 kg.
     */
    public static int poundsToKg(int pounds) {
        float lb = pounds;
        float kg = 0.4535924f * lb;
        return Math.round(kg);
    }

    /**
     * Rounds to whole centimetres; for example, 5.51 ft gives 167.94, which rounds to 168.
     */
    public static int ftToCM(float ft) {
        return Math.round(30.48f * ft);
    }
    /**
     * Returns an unrounded float, so callers that store or show it must format it, as updateui
     * does with two decimals.
     */
    public static float cmToFt(int cm) {
        return 0.0328084f * cm;
    }

    private void save() {


    }
}
