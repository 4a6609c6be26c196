/*
 * Shared constants: a preferences file name with keys for device width, height and flash size,
 * broadcast action strings under the app package, and a dial data key.
 */
package com.dravibex.dial;

public class DialConstant {
    public static final String DIAl_SP_NAME  = "dial_sp_name";
    public static final String DEVICE_WIDTH  = "device_width"; // 设备宽
    public static final String DEVICE_HEIGHT = "device_height"; // 设备高
    public static final String DEVICE_FLASH  = "device_flash"; // 设备flash大小
    public static final String ACTION_DIAL_WRITE            = "com.fenrenex.ACTION_DIAL_WRITE";
    public static final String ACTION_DIAL_DATA             = "com.fenrenex.ACTION_DIAL_DATA";
    public static final String ACTION_DIAL_REQUEST_IMAGE    = "com.fenrenex.ACTION_DIAL_REQUEST_IMAGE";
    /**
     * The same action string that the custom dial screen broadcasts to start an image update.
     */
    public static final String ACTION_UPDATE_IMAGE          = "com.fenrenex.ACTION_UPDATE_IMAGE";

    public static final String PACKAGE_NAME  = "com.fenrenex";
    public static final String DIAL_DATA     = "dial_data";
}
