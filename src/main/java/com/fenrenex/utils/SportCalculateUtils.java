/*
 * Turns a step count into distance strings (km or miles) and calorie values. Each public method
 * checks the "new_formula" preference. When it is false, they use fixed per-step factors. When it
 * is true, they use formulas based on the stored user_height and, for calories, user_weight, with
 * defaults filled in when a value is not stored. Distance strings pass through a shared static
 * DecimalFormat, which every call sets to truncate, and commas are replaced with dots so the
 * decimal separator is always a dot.
 */
package com.fenrenex.utils;

import android.content.Context;

import com.fenrenex.app.MyApplication;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Locale;

public class SportCalculateUtils {

    /**
     * "#.##" with RoundingMode.DOWN cuts off extra digits instead of rounding: 1.239 prints
     * "1.23", and 6.0 prints "6".
     */
    public static DecimalFormat twoDecimalFormat = new DecimalFormat("#.##");

    /**
     * 通用算法,公里
     * @param sum 总步数
     */
    public static String kmCount(Context context,float sum) {
        twoDecimalFormat.setRoundingMode(RoundingMode.DOWN);
        String kmCount;
        if((Boolean)SPUtils.get(context,"new_formula",false)){
            kmCount = kmCount_New(sum, (Integer) SPUtils.get(context,"user_height",168));
        }else{
            // The old formula uses 0.6 per step scaled by 0.001. For example, 10000 steps gives
            // 6.0, printed as "6".
            kmCount =twoDecimalFormat.format(sum * 0.6 * 0.001);
            kmCount = kmCount.replace(",",".");
        }
        return kmCount;
    }

    /**
     * 通用算法,公里
     */
    public static String kmCount_New(float sum,int userInfo_u_height){
        String KmCount;
        twoDecimalFormat.setRoundingMode(RoundingMode.DOWN);
        // The sum is a float, so the whole expression is evaluated in floating point. For example,
        // 10000 steps at height 170 gives 10000*170*41/100 = 697000, then /1000/100 = 6.97,
        // printed as "6.97".
        KmCount = twoDecimalFormat.format(sum*userInfo_u_height*41/100
                /1000/100);
        KmCount = KmCount.replace(",",".");
        return KmCount;
    }

    /**
     * 通用算法,英里
     * @param sum 总步数
     */
    public static String milesCount(Context context,float sum) {
        twoDecimalFormat.setRoundingMode(RoundingMode.DOWN);
        String milesCount;
        if((Boolean)SPUtils.get(context,"new_formula",false)){
            milesCount = milesCount_New(sum, (Integer) SPUtils.get(context,"user_height",168));
        }else{
            // The km result is multiplied by 0.62. For example, 10000 steps gives 3.72, printed as
            // "3.72".
            milesCount =twoDecimalFormat.format(sum*0.6*0.001*0.62);
            milesCount = milesCount.replace(",",".");
        }

        return milesCount;
    }

    /**
     * 新公式，通用算法,英里
     */
    public static String milesCount_New(float sum,int userInfo_u_height){
        String miles;
        twoDecimalFormat.setRoundingMode(RoundingMode.DOWN);
        miles = twoDecimalFormat.format(sum*userInfo_u_height*41/100
                /1000/100*0.62);
        miles = miles.replace(",",".");
        return miles;
    }

    /**
     * 通用算法，卡路里
     */
    public static String calorieCount(Context context,float sum){
        twoDecimalFormat.setRoundingMode(RoundingMode.DOWN);
        String calorieCount;
        if((Boolean)SPUtils.get(context,"new_formula",false)){
            // The step count is cast to int, so the new formula works in integer arithmetic.
            calorieCount = calorieCount_New((int)sum, (int)SPUtils.get(context,"user_height",168), (int)SPUtils.get(context,"user_weight",55));
        }else{
            if (Locale.getDefault().getLanguage().equals("pl")) {
                // 0.04 per step. For example, 1000 steps gives "40 kcal".
                calorieCount = twoDecimalFormat.format(sum * 0.04) + " kcal";
                calorieCount = calorieCount.replace(",", ".");
            } else {
                calorieCount = twoDecimalFormat.format(sum * 0.04) + " kcal";
                calorieCount = calorieCount.replace(",", ".");
            }
        }

        return  calorieCount;
    }

    /**
     * 新的计算卡路里公式的方法
     */
    public static String calorieCount_New(int sum,int userInfo_u_height,int userInfo_u_weight){
        String kal;
        twoDecimalFormat.setRoundingMode(RoundingMode.DOWN);
        if (Locale.getDefault().getLanguage().equals("pl")) {
            // Every division truncates because all operands are int. With weight 55, 10000 steps
            // and height 168: 688800 * 55 = 37884000, /100000 = 378, *1036 = 391608, /1000 = 391,
            // giving "391 kcal". sum*height*41 wraps past Integer.MAX_VALUE above roughly 311,000
            // steps at height 168.
            kal = userInfo_u_weight *(sum*userInfo_u_height*41/100) /100000*1036/1000 + "";
            kal = kal.replace(",",".");
            kal += " kcal";
        } else {
            kal =userInfo_u_weight*(sum*userInfo_u_height*41/100) /100000*1036/1000  + " ";
            kal = kal.replace(",",".");
            kal += "kcal";
        }
        return  kal;
    }

    /**
     * Uses the same integer formula as calorieCount_New, with a default weight of 60. The float
     * result therefore never has a fractional part.
     */
    public static float calorie(int sum){
        String countryName = Locale.getDefault().getLanguage();
        int bodyWeight = (int) SPUtils.get(MyApplication.getInstance(), "user_weight", 60);
        int height= (int) SPUtils.get(MyApplication.getInstance(), "user_height", 168);
        float calorie;
        if ( countryName.equals("pl")) {
            //千卡
            calorie = bodyWeight * (sum * height * 41 / 100) / 100000 * 1036 / 1000;
        } else {
            calorie =  bodyWeight * (sum * height * 41 / 100) / 100000 * 1036 / 1000;
        }
        return calorie;
    }
}
