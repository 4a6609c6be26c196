/*
 * Drives a firmware-over-the-air update through a connected BluetoothGatt. It queues
 * characteristic reads, writes control values and data blocks to the SPOTA service, and turns
 * read, write, descriptor and notification results into Handler messages. The constructor stores
 * the handler, gatt and a new read queue in static fields, and getInstance returns the last
 * instance built, so one update runs at a time until release clears them. A caller runs
 * discoverSuotaService, then calls readNextCharacteristic once per completed read. Message what
 * codes are 0 for device information, 3 for SUOTA values, 2 for memory or state steps and -1 for
 * errors.
 */
package com.fenrenex.service.dialog;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.fenrenex.utils.TextUtils;

import java.util.ArrayDeque;
import java.util.List;
import java.util.Queue;
import java.util.UUID;

import static com.fenrenex.service.dialog.SuotaConstant.*;

/**
 * Dialog OTA service wrapper
 */

public class SuotaBLE {
    private final static String TAG = SuotaBLE.class.getSimpleName();

    /**
     * Reads waiting to be issued one at a time by readNextCharacteristic. It is filled by
     * discoverSuotaService and the MTU method, is shared by all instances and is null after
     * release.
     */
    public static Queue<BluetoothGattCharacteristic> characteristicsQueue;

    /**
     * Set during discovery but never read or queued. Its presence is one of the two conditions
     * discoverSuotaService checks before reporting the device as unsupported.
     */
    private BluetoothGattCharacteristic spotaMemInfoCharacteristics;

    private static BluetoothGatt suotaGatt;

    /**
     * Last instance constructed. Other code reaches the current instance through getInstance.
     */
    private static SuotaBLE suotaBLE;

    /**
     * Returns null before any instance is constructed and after release.
     */
    public static SuotaBLE getInstance() {
        return suotaBLE;

    }
    /**
     * Each construction replaces the static instance, handler, gatt and queue. An older instance
     * still in use then works on the new ones.
     */
    public SuotaBLE(Handler handler, BluetoothGatt suotaGatt) {
        suotaBLE = this;
        this.handler = handler;
        characteristicsQueue = new ArrayDeque<>();
        this.suotaGatt = suotaGatt;
    }

    /**
     * After this, any method here that uses the handler, gatt or queue throws NullPointerException
     * until a new instance is constructed; a read readNextCharacteristic put off does nothing.
     */
    public static void release(){
        suotaBLE = null;
        suotaGatt = null;
        handler = null;
        characteristicsQueue = null;
    }

    /**
     * Receives every message this class posts. Being static, it is shared by all instances.
     */
    private static Handler handler;


    /**
     * Process the characteristics read to get the required information
     * @param characteristic characteristic read form SUOTA service
     */
    public void onRead(BluetoothGattCharacteristic characteristic) {
        Log.d(TAG, "onRead: " + TextUtils.bytes2HexString(characteristic.getValue()));

        // Each category starts at -1, and only one is set per call. The checks below then choose
        // which message to build.
        int suotaCharMsg = -1;
        int devInfo = -1;
        int memInfo = -1;
        int value = -1;

        boolean send = true;
        UUID uuid = characteristic.getUuid();


        // Device information gets an index from 0 to 3. Software revision and serial number share
        // index 3.
        if (uuid.equals(ORG_BLUETOOTH_CHARACTERISTIC_MANUFACTURER_NAME_STRING)) {
            devInfo = 0;
        } else if (uuid.equals(ORG_BLUETOOTH_CHARACTERISTIC_MODEL_NUMBER_STRING)) {
            devInfo = 1;
        } else if (uuid.equals(ORG_BLUETOOTH_CHARACTERISTIC_FIRMWARE_REVISION_STRING)) {
            devInfo = 2;
        } else if (uuid.equals(ORG_BLUETOOTH_CHARACTERISTIC_SOFTWARE_REVISION_STRING) ||
                uuid.equals(ORG_BLUETOOTH_CHARACTERISTIC_SERIAL_NUMBER_STRING)) {
            devInfo = 3;
        } else if (uuid.equals(SUOTA_VERSION_UUID)) {
            suotaCharMsg = 1;
            // The version is the first byte as an unsigned value. The next three read two bytes
            // little-endian, so bytes F4 00 give 244.
            value = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
        } else if (uuid.equals(SUOTA_PATCH_DATA_CHAR_SIZE_UUID)) {
            suotaCharMsg = 2;
            value = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 0);
        } else if (uuid.equals(SUOTA_MTU_UUID)) {
            suotaCharMsg = 3;
            value = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 0);
        } else if (uuid.equals(SUOTA_L2CAP_PSM_UUID)) {
            suotaCharMsg = 4;
            value = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 0);
        } else if (uuid.equals(SPOTA_MEM_INFO_UUID)) {
            memInfo = 5;
        } else {
            // Characteristics not listed above post no message.
            send = false;
        }

        if (send) {
            Message message = new Message();

            // Device information is checked first, then SUOTA values, then memory information.
            // Each read posts exactly one of the three.
            if (devInfo >= 0) {
                // device information value
                message.what = 0;
                message.arg1 = devInfo;
                // The raw bytes become a String using the platform default charset.
                message.obj = new String(characteristic.getValue());
            } else if (suotaCharMsg != -1) {
                // suota value
                message.what = 3;
                message.arg1 = suotaCharMsg;
                message.arg2 = value;
            } else {
                // memory information
                message.what = 2;
                message.arg1 = memInfo;
                // The value is read from the first four bytes as an unsigned 32-bit number and
                // carried in an int arg2.
                message.arg2 = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, 0);
            }
            handler.sendMessage(message);
        }
    }

    /**
     * Process the characteristics changed to extract the signal status to send to the dialog
     * handler.
     * @param characteristic changed characteristic
     */
    public void onChange(BluetoothGattCharacteristic characteristic) {
        int state = -1;
        int status = -1;
        int memInfo = -1;

        // SuotaManager must already have an instance; its type is read fresh on each notification.
        int type = SuotaManager.getInstance().type;
        boolean isType1 = type == SuotaManager.TYPE;

        // Only the first byte of the notification is used.
        int msg = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
        Log.d(TAG, String.format("SPOTA_SERV_STATUS notification: %#04x", msg));

        // Example: byte 2 with the matching type gives state 5, posted as what 2, arg1 5, arg2 -1.
        // Byte 16 always gives state 3. Bytes 1 and 3 with the matching type post what 2, arg1 -1,
        // arg2 1 or 3. Any other byte, such as 5, posts what -1, arg1 5.
        switch (msg) {
            case 1:
            case 3:
                if (isType1) {
                    memInfo = msg;
                } else {
                    status = msg;
                }
                break;
            case 2:
                if(isType1){
                    state = 5;
                }else {
                    state = 8;
                }
                break;
            case 16:
                state = 3;
                break;
            default:
                status = msg;
        }

        // A status goes out as an error, what -1 with the status in arg1, as failed writes do.
        if (state >= 0 || status >= 0 || memInfo >= 0) {
            Message message = new Message();
            message.what = status >= 0 ? -1 : 2;
            message.arg1 = status >= 0 ? status : state;
            // arg2 stays -1 unless byte 1 or 3 arrived with the matching type.
            message.arg2 = memInfo;
            handler.sendMessage(message);
        }
    }

    /**
     * After a successful write, the characteristic written selects a memory step to post as what
     * 2. A failed write posts the same error no matter which characteristic was written.
     */
    public void onWrite(BluetoothGattCharacteristic characteristic, int status) {
        int memInfo = -1;
        if (status == BluetoothGatt.GATT_SUCCESS) {
            Log.i(TAG, "write success");
            if (characteristic.getUuid().equals(SPOTA_MEM_DEV_UUID)) {
                // 0xFE000000 marks the end of the patch
                if (characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, 0) == 0xFE000000) {
                    memInfo = 9;
                } else {
                    // Any other write to the memory device characteristic posts a message only
                    // while SuotaManager's step is 2 or 3. At other steps nothing is posted.
                    int patchStatus = SuotaManager.getInstance().step;
                    if (patchStatus == 2 || patchStatus == 3) {
                        memInfo = 3;
                    }
                }
            } else if (characteristic.getUuid().equals(SPOTA_GPIO_MAP_UUID)) {
                memInfo = 4;
            } else if (characteristic.getUuid().equals(SPOTA_PATCH_LEN_UUID)) {
                // The patch length step is reported as 5 or 7, depending on SuotaManager's type.
                if (SuotaManager.getInstance().type == SuotaManager.TYPE) {
                    memInfo = 5;
                } else {
                    memInfo = 7;
                }
            } else if (characteristic.getUuid().equals(SuotaConstant.SPOTA_PATCH_DATA_UUID)) {
                // A completed data block write sends the next block. No message is posted, because
                // memInfo stays -1. A chunkCounter of -1 ends this chain.
                if (SuotaManager.getInstance().chunkCounter != -1) {
                    SuotaManager.getInstance().sendBlock();
                }
            }

            // Every memInfo value set above is positive, so -1 is the only case that sends
            // nothing.
            if (memInfo > 0) {
                Message message = new Message();
                message.what = 2;
                message.arg1 = memInfo;
                handler.sendMessage(message);
            }

        } else {
            Log.e(TAG, "write failed: " + status);
            Message message = new Message();
            message.what = -1;
            // Notification statuses come from one unsigned byte (0 to 255), so 65535 cannot be
            // mistaken for one of them.
            message.arg1 = 65535;
            handler.sendMessage(message);
        }
    }

    /**
     * A failed descriptor write posts the same 65535 error as a failed characteristic write. On
     * success, only the SPOTA_SERV_STATUS descriptor posts a message. That message is what 2, arg1
     * 2, which marks notifications as enabled.
     */
    public void onDescriptorWrite(BluetoothGattDescriptor descriptor, int status) {
        Log.d(TAG, "onDescriptorWrite");

        if (status != BluetoothGatt.GATT_SUCCESS) {
            Message message = new Message();
            message.what = -1;
            message.arg1 = 65535;
            handler.sendMessage(message);
        } else {
            // check if it is SPOTA_SERV_STATUS characteristic enable notification
            if (descriptor.getCharacteristic().getUuid().equals(SPOTA_SERV_STATUS_UUID)) {
                Message message = new Message();
                message.what = 2;
                message.arg1 = 2;
                handler.sendMessage(message);
            }
        }
    }

    /**
     * Discover the SUOTA service and its characteristics.
     */
    public void discoverSuotaService() {
        // Clearing first means running discovery again does not queue the same characteristics
        // twice.
        characteristicsQueue.clear();

        // collect the device information characteristics from all services
        List<BluetoothGattService> serviceList = suotaGatt.getServices();

        // Device information characteristics are taken from every service, not just the SPOTA one,
        // and queued in the order the gatt lists them.
        for (BluetoothGattService bluetoothGattService : serviceList) {
            // process each characteristic
            List<BluetoothGattCharacteristic> bluetoothGattCharacteristics = bluetoothGattService.getCharacteristics();

            for (BluetoothGattCharacteristic bluetoothGattCharacteristic : bluetoothGattCharacteristics) {
                if (bluetoothGattCharacteristic.getUuid().equals(ORG_BLUETOOTH_CHARACTERISTIC_MANUFACTURER_NAME_STRING)) {
                    characteristicsQueue.add(bluetoothGattCharacteristic);
                } else if (bluetoothGattCharacteristic.getUuid().equals(ORG_BLUETOOTH_CHARACTERISTIC_MODEL_NUMBER_STRING)) {
                    characteristicsQueue.add(bluetoothGattCharacteristic);
                } else if (bluetoothGattCharacteristic.getUuid().equals(ORG_BLUETOOTH_CHARACTERISTIC_FIRMWARE_REVISION_STRING)) {
                    characteristicsQueue.add(bluetoothGattCharacteristic);
                } else if (bluetoothGattCharacteristic.getUuid().equals(ORG_BLUETOOTH_CHARACTERISTIC_SOFTWARE_REVISION_STRING)) {
                    characteristicsQueue.add(bluetoothGattCharacteristic);
                } else if (bluetoothGattCharacteristic.getUuid().equals(SPOTA_MEM_INFO_UUID)) {
                    // The memory information characteristic is remembered but not queued for
                    // reading.
                    spotaMemInfoCharacteristics = bluetoothGattCharacteristic;
                }
            }
        }


        // Get the SUOTA Service
        BluetoothGattService bluetoothGattService = suotaGatt.getService(SPOTA_SERVICE_UUID);
        // A device without the SPOTA service queues none of its reads and is reported below.
        if (bluetoothGattService != null) {

            // get the SUOTA server version
            BluetoothGattCharacteristic bluetoothGattCharacteristic = bluetoothGattService.getCharacteristic(SuotaConstant.SUOTA_VERSION_UUID);
            // Each of the four SUOTA characteristics is queued only if present. They are read in
            // this order: version, patch data char size, MTU, L2CAP PSM.
            if (bluetoothGattCharacteristic != null) {
                Log.d(TAG, "Found SUOTA version characteristic");
                characteristicsQueue.add(bluetoothGattCharacteristic);
            }

            // get the SUOTA characteristic
            bluetoothGattCharacteristic = bluetoothGattService.getCharacteristic(SuotaConstant.SUOTA_PATCH_DATA_CHAR_SIZE_UUID);
            if (bluetoothGattCharacteristic != null) {
                Log.d(TAG, "Found SUOTA patch data char size characteristic");
                characteristicsQueue.add(bluetoothGattCharacteristic);
            }

            bluetoothGattCharacteristic = bluetoothGattService.getCharacteristic(SUOTA_MTU_UUID);
            if (bluetoothGattCharacteristic != null) {
                Log.d(TAG, "Found SUOTA MTU characteristic");
                characteristicsQueue.add(bluetoothGattCharacteristic);
            }

            bluetoothGattCharacteristic = bluetoothGattService.getCharacteristic(SuotaConstant.SUOTA_L2CAP_PSM_UUID);
            if (bluetoothGattCharacteristic != null) {
                Log.d(TAG, "Found SUOTA L2CAP PSM characteristic");
                characteristicsQueue.add(bluetoothGattCharacteristic);
            }
        }

        // Up to eight reads can be queued here: four device information and four SUOTA. Example:
        // all four device information characteristics and three SUOTA ones give 7 and pass, while
        // two SUOTA ones give 6 and post the error. The queue is still left filled either way.
        if (characteristicsQueue.size() < 7 || spotaMemInfoCharacteristics == null) {
            Message message = new Message();
            message.what = -1;
            message.obj = "device not suppoert ota";
            handler.sendMessage(message);
        }

    }

    /**
     * add xiaomi MTU
     */

    public void addXiaomiMTU() {

        // Queues the MTU characteristic again, so it is read once more after anything already
        // queued. The SPOTA service must exist, since its result is used without a null check.
        BluetoothGattService bluetoothGattService = suotaGatt.getService(SPOTA_SERVICE_UUID);
        BluetoothGattCharacteristic bluetoothGattCharacteristic;
        bluetoothGattCharacteristic = bluetoothGattService.getCharacteristic(SUOTA_MTU_UUID);
        if (bluetoothGattCharacteristic != null) {
            characteristicsQueue.add(bluetoothGattCharacteristic);
        }

    }

    /**
     * Enable notification of the SPOTA_SERV_STATUS characteristic.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void enableNotification() {
        Log.d(TAG, "Enable SPOTA_SERV_STATUS notifications");

        // Enabling takes two steps. The local notification flag is set first, then the client
        // configuration descriptor is written. onDescriptorWrite reports the outcome of that
        // write. The service, characteristic and descriptor must all exist.
        BluetoothGattService bluetoothGattService = suotaGatt.getService(SPOTA_SERVICE_UUID);
        BluetoothGattCharacteristic bluetoothGattCharacteristic =
                bluetoothGattService.getCharacteristic(SPOTA_SERV_STATUS_UUID);

        // enable notification
        suotaGatt.setCharacteristicNotification(bluetoothGattCharacteristic, true);
        BluetoothGattDescriptor descriptor = bluetoothGattCharacteristic.getDescriptor(CLIENT_CONFIG_DESCRIPTOR);
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        suotaGatt.writeDescriptor(descriptor);
    }

    /**
     * Request the given MTU
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void requestMTU(int mtu) {
        Log.d(TAG, "requestMTU");
        // The request is asynchronous, and nothing in this class handles its result.
        suotaGatt.requestMtu(mtu);
    }


    public void readNextCharacteristic() {
        // This local main-looper handler hides the static field. Scheduling therefore still works
        // after release has cleared the field.
        Handler handler = new Handler(Looper.getMainLooper());
        // Reads at most one characteristic, 2000 ms later; the caller must call again after each
        // read completes, because a BluetoothGatt handles one operation at a time. An empty queue,
        // or one that release() dropped meanwhile, does nothing.
        handler.postDelayed(() -> {
            if (characteristicsQueue != null && characteristicsQueue.size() >= 1) {
                BluetoothGattCharacteristic bluetoothGattCharacteristic = characteristicsQueue.poll();
                suotaGatt.readCharacteristic(bluetoothGattCharacteristic);
                Log.d(TAG, "readNextCharacteristic: " + bluetoothGattCharacteristic.getUuid().toString());
            }
        }, 2000);
    }

    /**
     * Set the target memory device and its base address.
     * @param memDev target memory device and base memory address
     * @note See SPOTA_MEM_DEV UUID
     */
    public void setSpotaMemDev(int memDev) {
        // The value is written as four bytes little-endian. onWrite then posts step 3 if
        // SuotaManager's step is 2 or 3.
        BluetoothGattService bluetoothGattService = suotaGatt.getService(SPOTA_SERVICE_UUID);
        BluetoothGattCharacteristic bluetoothGattCharacteristic =
                bluetoothGattService.getCharacteristic(SPOTA_MEM_DEV_UUID);
        bluetoothGattCharacteristic.setValue(memDev, BluetoothGattCharacteristic.FORMAT_UINT32, 0);
        suotaGatt.writeCharacteristic(bluetoothGattCharacteristic);

        Log.d(TAG, "setSpotaMemDev: " + String.format("%#010x", memDev));
    }

    /**
     * Set GPIO map; a value of 0 is not sent.
     * @param gpioMap GPIO map for the SPOTA_GPIO_MAP_UUID characteristic
     */
    public void setSpotaGpioMap(int gpioMap) {
        // When the value is 0, nothing is written, so onWrite never posts step 4.
        if (gpioMap == 0) {
            return;
        }

        Log.d(TAG, "setSpotaGpioMap: " + String.format("%#010x", gpioMap));
        BluetoothGattService bluetoothGattService = suotaGatt.getService(SPOTA_SERVICE_UUID);
        BluetoothGattCharacteristic bluetoothGattCharacteristic = bluetoothGattService.getCharacteristic(SPOTA_GPIO_MAP_UUID);

        // send value
        bluetoothGattCharacteristic.setValue(gpioMap, BluetoothGattCharacteristic.FORMAT_UINT32, 0);
        suotaGatt.writeCharacteristic(bluetoothGattCharacteristic);
    }

    /**
     * Set memory block length
     * @param patchLength memory block length
     * @note See SPOTA_PATCH_LEN_UUID
     */
    public void setPatchLenght(int patchLength) {
        // Example: 256 is logged as "256 - 0x0100".
        Log.d(TAG, "setPatchLength: " + patchLength + " - " + String.format("%#06x", patchLength));
        BluetoothGattService bluetoothGattService = suotaGatt.getService(SPOTA_SERVICE_UUID);
        BluetoothGattCharacteristic bluetoothGattCharacteristic = bluetoothGattService.getCharacteristic(SuotaConstant.SPOTA_PATCH_LEN_UUID);

        // set value
        bluetoothGattCharacteristic.setValue(patchLength, BluetoothGattCharacteristic.FORMAT_UINT16, 0);
        suotaGatt.writeCharacteristic(bluetoothGattCharacteristic);
    }

    /**
     * Send signal to indicate that that transmission is over (0xFE000000)
     */
    protected void sendEngSignal() {
        Log.d(TAG, "sendEndSignal");
        BluetoothGattService bluetoothGattService = suotaGatt.getService(SPOTA_SERVICE_UUID);
        BluetoothGattCharacteristic bluetoothGattCharacteristic =
                bluetoothGattService.getCharacteristic(SPOTA_MEM_DEV_UUID);

        // send value
        int val = 0xFE000000;
        bluetoothGattCharacteristic.setValue(val, BluetoothGattCharacteristic.FORMAT_UINT32, 0);
        suotaGatt.writeCharacteristic(bluetoothGattCharacteristic);
    }

    /**
     * Send signal to indicate that that the SUOTA Application must be reboot to execute the new SW
     */
    public void sendRebootSignal() {
        Log.d(TAG, "sendRebootSignal");
        BluetoothGattService bluetoothGattService = suotaGatt.getService(SPOTA_SERVICE_UUID);
        BluetoothGattCharacteristic bluetoothGattCharacteristic =
                bluetoothGattService.getCharacteristic(SuotaConstant.SPOTA_MEM_DEV_UUID);

        // prepare value
        int val = 0xFD000000;
        bluetoothGattCharacteristic.setValue(val, BluetoothGattCharacteristic.FORMAT_UINT32, 0);

        // send value
        suotaGatt.writeCharacteristic(bluetoothGattCharacteristic);
    }

    /**
     * Send a block of bytes to the SUOTA service.
     * @param data byte[] data to send
     */
    public void sendBlock(byte[] data) {
        BluetoothGattService service = suotaGatt.getService(SPOTA_SERVICE_UUID);
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(SPOTA_PATCH_DATA_UUID);
        characteristic.setValue(data);
        // The data is written without a response. success only tells whether the platform accepted
        // the write request.
        characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        boolean success = suotaGatt.writeCharacteristic(characteristic);

        Log.d(TAG, "write success: " + success +  characteristic.getUuid().toString() + " " + TextUtils.bytes2HexString(data));
    }

    /**
     * Request connection priority HIGH
     * @note Android 5.0+
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void requestConnectionPriority() {
        // The runtime check keeps the call off platforms older than Android 5.0 even though the
        // annotation allows the method to compile.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            suotaGatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);
        }
    }
}
