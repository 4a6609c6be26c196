/*
 * Holds constants and process-wide mutable state for the PXI BLE OTA code. The constants are key
 * names equal to their own text, UI status and failure texts, UI message codes, OTA command
 * opcodes and result codes. The public static non-final fields are state shared by any code that
 * reads or writes them. They have no locking, so their values depend on the order in which callers
 * update them.
 */
package com.fenrenex.service.pixart;

import android.os.Build;

public class IPCConstant {
    /**
     * Each key's value is its own name, so a key and its text can be used interchangeably.
     */
    public static final String PXI_OTA_SERVICE_UUID = "PXI_OTA_SERVICE_UUID";
    public static final String PXI_OTA_CHARACTERISTIC_UUID = "PXI_OTA_CHARACTERISTIC_UUID";
    public static final String PXI_OTA_PAYLOAD_SIZE = "PXI_OTA_PAYLOAD_SIZE";
    public static final String PXI_OTA_IS_ENABLE_FITLER = "PXI_OTA_IS_ENABLE_FITLER";
    public static final String PXI_OTA_DEVICE_NAME = "PXI_OTA_DEVICE_NAME";
    public static final String PXI_OTA_TARGET = "PXI_OTA_TARGET";
    public static final String PXI_OTA_IS_ENABLE_VERSION_CHECK = "PXI_OTA_IS_ENABLE_VERSION_CHECK";
    public static final String PXI_OTA_WRITE_DELAY = "PXI_OTA_WRITE_DELAY";
    public static final String PXI_OTA_WRITE_CHECK_DELAY = "PXI_OTA_WRITE_CHECK_DELAY";
    public static final String PXI_BLE_CONFIG = "PXI_BLE_CONFIG";


    /**
     * Mutable flag that any caller can flip at runtime, unlike the final texts around it.
     */
    public static boolean OTA_New_Flow = false;
    public static final String UI_BLE_STATUS_TEXT_OTA_GET_MTU = "PXI BLE OTA Get MTU";
    public static final String UI_BLE_STATUS_TEXT_OTA_CREATE = "PXI BLE OTA Create";
    public static final String UI_BLE_STATUS_TEXT_OTA_CONNECION_UPDATE = "PXI Connecion Update ";
    public static final String UI_BLE_STATUS_TEXT_DISCOVER = "Android BLE OTA Discovering...";
    public static final String UI_BLE_STATUS_TEXT_DISCONNECTED = "Android BLE OTA Disconnected";
    public static final String UI_BLE_STATUS_TEXT_CONNECTED = "Android BLE OTA Connected";
    /**
     * Built once at class initialisation from the running SDK level, for example "Find
     * Characteristics API 30" on an API 30 device.
     */
    public static final String UI_BLE_STATUS_TEXT_FIND_SERVICE = "Find Characteristics API " + Build
            .VERSION.SDK_INT;
    public static final String UI_BLE_STATUS_TEXT_OTA_FLASH_ERASE = "PXI BLE OTA Flash Erase";
    public static final String UI_BLE_STATUS_TEXT_OTA_SECTOR_ERASE = "PXI BLE OTA Sector Erase";
    public static final String UI_BLE_STATUS_TEXT_OTA_INIT = "PXI BLE OTA Init";
    public static final String UI_BLE_STATUS_TEXT_OTA_SET_FLASH_ADDR = "PXI BLE OTA Set FW info";

    /**
     * Standard Bluetooth Client Characteristic Configuration descriptor (0x2902) expanded to its
     * 128-bit form, the descriptor written to enable notifications.
     */
    public static final String CLIENT_CHARACTERISTIC_CONFIGURATION = "00002902-0000-1000-8000-00805f9b34fb";


    public static final String PXI_OTA_FAILURE_TEXT_OTA_FLASH_ERASE = "PXI OTA Flash Erase Fail ";
    public static final String PXI_OTA_FAILURE_TEXT_OTA_SET_FW_INFO = "PXI OTA Set Fw Info Fail ";
    public static final String PXI_OTA_FAILURE_TEXT_OTA_GET_MTU = "PXI OTA Fw Get MTU Fail ";
    public static final String PXI_OTA_FAILURE_TEXT_OTA_INIT_NEW = "PXI OTA Init New Fail ";
    public static final String PXI_OTA_FAILURE_TEXT_OTA_CONNECION_UPDATE = "PXI OTA Connecion Update Fail ";
    public static final String PXI_OTA_FAILURE_TEXT_OTA_INIT = "PXI OTA Init Fail ";
    public static final String PXI_OTA_FAILURE_TEXT_WRITE_ERROR = "PXI OTA Write Fail ";
    public static final String PXI_OTA_FAILURE_TEXT_OTA_FW_WRITE = "PXI OTA Fw Write Fail ";

    /**
     * Shared session state that starts at false, 0 and 0 and is changed by whichever code runs the
     * OTA flow.
     */
    public static boolean reconnect = false;
    public static int max_object_size = 0;
    public static byte _ota_process = 0;

    static final int MAX_TRANS_COUNT = 18;
    /**
     * Evaluates to 18 + 2 = 20 at class initialisation. Being non-final it can be reassigned
     * later, and readers then see the new value.
     */
    static int MAX_TRANS_COUNT2 = MAX_TRANS_COUNT + 2;

    static final int MAX_MORE_DATA_PACKET = 4;

    /**
     * Message codes for UI updates, numbered 0x00 to 0x07 in one space of their own.
     */
    static final int UI_CMD_UPDATE_OTA_STEP = 0x00;
    static final int UI_CMD_UPDATE_ERROR_MSG = 0x01;
    static final int UI_CMD_SCAN_BTN_CHECK = 0x02;
    static final int UI_CMD_SCAN_BTN_UNCHECK = 0x03;
    static final int UI_CMD_UPDATE_TIMER_COUNTE = 0x04;
    static final int UI_CMD_RECONNECT = 0x05;
    static final int UI_CMD_DEVICE_BEING_CLICKED = 0x06;
    static final int UI_CMD_DEVICE_CLICK_RESPONSED = 0x07;

    /**
     * Command opcodes are package-private except CMD_FW_WRITE, CMD_FW_UPGRADE and CMD_FW_CREATE,
     * which code outside the package can also use.
     */
    static final byte CMD_FW_INIT = 0x10;
    static final byte CMD_FW_SET_ADDRESS = 0x11;
    static final byte CMD_FW_SECTOR_ERASE = 0x19;
    static final byte CMD_FW_ERASE = 0x16;
    public static final byte CMD_FW_WRITE = 0x17;
    public static final byte CMD_FW_UPGRADE = 0x18;
    static final byte CMD_FW_FAST_WRITE_SET = 0x20;
    static final byte CMD_FW_CONN_PARAM_SET = 0x21;
    static final byte CMD_FW_MCU_RESET = 0x22;
    static final byte CMD_FW_GET_INFO = 0x23;
    static final byte CMD_FW_GET_MTU_SIZE = 0x24;
    public static final byte CMD_FW_CREATE = 0x25;
    static final byte CMD_FW_INIT_NEW = 0x27;
    static final byte CMD_FW_OTA_RETRANSMIT = 0x28;
    static final byte CMD_FW_OTA_DISCONNECT = 0x29;

    /**
     * The cast is needed because 0xff is an int above the byte range; the stored byte value is -1.
     */
    static final byte RET_FW_CHECKSUM_ERROR = (byte) 0xff;

    static final byte OTA_UPDATE_DONE = 0x02;

    /**
     * Result codes run from 1 to 5, and spec_check_result starts at the success value 1.
     */
    public static final byte OTA_SPEC_CHECK_OK = 1;
    public static final byte OTA_FW_OUT_OF_BOUNDS = 2;
    public static final byte OTA_PROCESS_ILLEGAL = 3;
    public static final byte OTA_RECONNECT = 4;
    public static final byte OTA_FW_IMG_VERSION_ERROR = 5;


    /**
     * OTA_CODE_JUMP and OTA_HELPER_FW share the value 1, so only the context they are compared in
     * tells them apart.
     */
    static final byte OTA_CODE_JUMP = 1;
    static final byte OTA_HELPER_FW = 1;
    static final byte OTA_MAIN_FW = 0;
    static final byte OTA_EXTERNAL_RESOURCE = 2;

    /**
     * One declaration creates six independent shorts, all starting at 0.
     */
    public static short mtu_size = 0, offset = 0, crc = 0, crc_current = 0, crc_last_object = 0, _prn_threshold = 0;
    public static byte spec_check_result = OTA_SPEC_CHECK_OK;

    /**
     * Notification flags that start false and are shared across the OTA flow.
     */
    public static boolean notify_obj_create = false;
    public static boolean notify_prn = false;
    public static boolean notify_upgrade = false;
    public static boolean ota_retransmit = false;
    public static boolean descriptor_write_done = false;
    /**
     * Starts as an empty string rather than null.
     */
    public static String address = "";
}
