/*
 * Holds the fixed UUIDs for the SUOTA GATT service, its characteristics, the notification
 * descriptor and the device-information string characteristics, so the Bluetooth code can find
 * them by name. The class keeps no state, and each value is parsed once when the class loads.
 */
package com.fenrenex.service.dialog;

import java.util.UUID;

/** UUIDs of Dialog's SUOTA service and of the standard device-information characteristics. */
public class SuotaConstant {

    /**
     * This service UUID and the 16-bit values further down are written out in full on the
     * Bluetooth base UUID, which always ends in -0000-1000-8000-00805f9b34fb. The SUOTA
     * characteristics that follow use their own 128-bit values instead.
     */
    public static final UUID SPOTA_SERVICE_UUID = UUID.fromString("0000fef5-0000-1000-8000-00805f9b34fb");
    public static final UUID SPOTA_MEM_DEV_UUID = UUID.fromString("8082caa8-41a6-4021-91c6-56f9b954cc34");
    public static final UUID SPOTA_GPIO_MAP_UUID = UUID.fromString("724249f0-5ec3-4b5f-8804-42345af08651");
    public static final UUID SPOTA_MEM_INFO_UUID = UUID.fromString("6c53db25-47a1-45fe-a022-7c92fb334fd4");
    public static final UUID SPOTA_PATCH_LEN_UUID = UUID.fromString("9d84b9a3-000c-49d8-9183-855b673fda31");
    public static final UUID SPOTA_PATCH_DATA_UUID = UUID.fromString("457871e8-d516-4ca1-9116-57d0b17b9cb2");
    public static final UUID SPOTA_SERV_STATUS_UUID = UUID.fromString("5f78df94-798c-46f5-990a-b3eb6a065c88");
    public static final UUID SUOTA_VERSION_UUID = UUID.fromString("64b4e8b5-0de5-401b-a21d-acc8db3b913a");
    public static final UUID SUOTA_PATCH_DATA_CHAR_SIZE_UUID = UUID.fromString("42c3dfdd-77be-4d9c-8454-8f875267fb3b");
    public static final UUID SUOTA_MTU_UUID = UUID.fromString("b7de1eea-823d-43bb-a3af-c4903dfce23c");
    public static final UUID SUOTA_L2CAP_PSM_UUID = UUID.fromString("61c8849c-f639-4765-946e-5c3419bebb2a");
    /**
     * A client writes this descriptor on a characteristic to switch its notifications on or off.
     */
    public static final UUID CLIENT_CONFIG_DESCRIPTOR = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public static final UUID ORG_BLUETOOTH_CHARACTERISTIC_MANUFACTURER_NAME_STRING = UUID.fromString("00002a29-0000-1000-8000-00805f9b34fb");
    public static final UUID ORG_BLUETOOTH_CHARACTERISTIC_MODEL_NUMBER_STRING = UUID.fromString("00002a24-0000-1000-8000-00805f9b34fb");
    public static final UUID ORG_BLUETOOTH_CHARACTERISTIC_SERIAL_NUMBER_STRING = UUID.fromString("00002a25-0000-1000-8000-00805f9b34fb");
    public static final UUID ORG_BLUETOOTH_CHARACTERISTIC_FIRMWARE_REVISION_STRING = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");
    public static final UUID ORG_BLUETOOTH_CHARACTERISTIC_SOFTWARE_REVISION_STRING = UUID.fromString("00002a28-0000-1000-8000-00805f9b34fb");
}
