/*
 * Small text helpers: styling a character range of a string with a size and a color, forcing a
 * number string to two digits, and converting between byte arrays and hexadecimal strings.
 */
package com.fenrenex.utils;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import java.util.Locale;

public class TextUtils {

    /**
     * 改变文字的大小和颜色
     *
     * @param text  改变的文字
     * @param size  需要改成的大小
     * @param color 需要改成的颜色
     * @param start 开始位置
     * @param end   结束位置
     * @return spannableString
     */
    public static CharSequence changeTextSizeAndColor(String text, int size, int color, int start, int end) {

        Spannable spanText = new SpannableString(text);
        // A size of 0 is replaced with 12 dip.
        if (size == 0) {
            size = 12;
        }
        spanText.setSpan(new AbsoluteSizeSpan(size, true), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//第二个参数boolean dip，如果为true，表示前面的字体大小单位为dip，否则为像素。
        spanText.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanText;
    }


    /**
     * 格式化数字，前补“0”
     */
    public static String formatStr(String str) {
        // "5" becomes "05", "123" becomes "23", and two-character and empty strings are returned
        // unchanged.
        if (str.length() == 1) {
            str = "0" + str;
        } else if (str.length() > 2) {
            str = str.substring(str.length() - 2, str.length());
        }
        return str;
    }

    /**
     * 字节数组转换为大写的十六进制字符串
     *
     * @param bytes 字节数组
     * @return 大写的十六进制字符串
     */
    public static String bytes2HexString(byte[] bytes) {
        String ret = "";
        for (byte aByte : bytes) {
            // Masking with 0xFF turns a signed byte into 0..255, so -1 becomes "ff", which is then
            // uppercased to "FF". A single digit such as "a" is padded to "0A".
            String hex = Integer.toHexString(aByte & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            ret += hex.toUpperCase(Locale.CHINA);
        }
        return ret;
    }


    public static byte[] getHexBytes(String message) {
        // Reads pairs of characters, so an odd last character is ignored. "0AFF" gives {10, -1}.
        // Any pair that is not hexadecimal makes parseInt throw NumberFormatException.
        int len = message.length() / 2;
        char[] chars = message.toCharArray();
        String[] hexStr = new String[len];
        byte[] bytes = new byte[len];
        for (int i = 0, j = 0; j < len; i += 2, j++) {
            hexStr[j] = "" + chars[i] + chars[i + 1];
            bytes[j] = (byte) Integer.parseInt(hexStr[j], 16);
        }
        return bytes;
    }

}
