/*
 * Runs a firmware update over one BLE GATT characteristic. Each step writes a value, blocks the
 * calling thread until an outside GATT callback reports success through the status setters, and
 * usually reads and checks a reply. Callers must supply the gatt and characteristic first. task()
 * runs the older flow: init, MTU query, erase, connection update, set address, bulk write,
 * upgrade, reset. ota_version_check() fills static IPCConstant fields, and task2() then uses them
 * to send the image object by object, with a running byte-sum CRC. Notification flags in
 * IPCConstant, set by other code, pace task2().
 */
package com.fenrenex.service.pixart;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class PxiBleOTAexecuter {
    private static final String TAG ="" ;
    /**
     * Only setGattWriteStatus and resetGattWriteStatus assign this, and checkGattWriteIsSuccess
     * polls it from the OTA thread, hence volatile. It starts at GATT_FAILURE, so a wait that
     * begins before any callback keeps spinning.
     */
    private volatile int writeStatus = BluetoothGatt.GATT_FAILURE;
    private volatile int readStatus = BluetoothGatt.GATT_FAILURE;
    private Handler mUIhandler;
    /**
     * ATT MTU that startFastWriteFlash uses to size packets. It starts at the BLE default of 23.
     * checkOTAsetp overwrites it from the device's MTU reply and never lets it drop below 23.
     */
    private int att_mtu_size = 23;
    private BluetoothGatt pxiDeviceBluetoothGatt = null;
    private BluetoothGattCharacteristic pxiOTAgattCharacteristic;
    /**
     * Resume point for task(). While it is zero, task() erases the whole flash. Otherwise it
     * erases from the 4 KB sector holding this address and writes from there.
     */
    private int break_address = 0;
    private Timer counterTimer;
    /**
     * Records which command step is running. OTACreate, the sector erase, set address and fast
     * write set assign it before writing.
     */
    private byte currentExecuteOTAcommand = 0x00;


    /**
     * Creates a daemon Timer, so it does not keep the process alive. The tick task first runs
     * after 50 ms, then once a second.
     */
    public void startCountTransimitTime()
    {
        counterTimer = new Timer(true);
        counterTimer.schedule(new TransimitTimeCountTask(), 50, 1000);
    }

    /**
     * Does nothing if the timer was never started.
     */
    public void stoptCountTransimitTime()
    {
        if (counterTimer != null)
        counterTimer.cancel();
    }

    public void setUIhandler(Handler handler)
    {
        this.mUIhandler = handler;
    }

    /**
     * The write-wait loop exits only when this receives GATT_SUCCESS, so whatever receives the
     * GATT write callback must pass its status here.
     */
    public void setGattWriteStatus(int status)
    {
        writeStatus = status;
    }

    public void setGattReadStatus(int status)
    {
        Log.d(TAG , "set read status:"+status);
        readStatus = status;
    }

    public void resetGattWriteStatus()
    {
        // STATE_DISCONNECTING differs from GATT_SUCCESS, so after a reset the next wait spins
        // until a fresh callback arrives.
        writeStatus = BluetoothGatt.STATE_DISCONNECTING;
    }

    public void resetGattReadStatus()
    {
        readStatus = BluetoothGatt.STATE_DISCONNECTING;
    }

    private int getGattReadStatus()
    {
        return readStatus;
    }

    private int getGattWriteStatus()
    {
        return writeStatus;
    }

    /**
     * Spins until writeStatus equals GATT_SUCCESS. Between polls it sleeps the helper's
     * write-check delay in the old flow and 1 ms in the new flow. There is no time limit, so the
     * caller stays here until a success status is set.
     */
    private void checkGattWriteIsSuccess()
    {
        // an interrupted wait starts over until the write succeeds
        while (true)
        {
            try
            {

                while (true)
                {
                    if(getGattWriteStatus() == BluetoothGatt.GATT_SUCCESS)
                    {
                        break;
                    }
                    else
                    {
                        if(!IPCConstant.OTA_New_Flow)
                        {
                            Thread.sleep(PxiBleOTAhelper.getInstance().getWriteCheckDelay());
                        }
                        else
                        {
                            Thread.sleep(1);
                        }

                    }
                }

                // Clears the success before returning, so the next write waits for its own
                // callback instead of seeing this one.
                resetGattWriteStatus();
                return;
            } catch (InterruptedException e) {

                e.printStackTrace();
            }
        }
    }

    /**
     * Read counterpart of checkGattWriteIsSuccess. It polls every 20 ms in the old flow and every
     * 1 ms in the new flow.
     */
    private void checkGattReadIsSuccess()
    {
        // an interrupted wait starts over until the read succeeds
        while (true)
        {
            try
            {

                while (true)
                {
                    if(getGattReadStatus() == BluetoothGatt.GATT_SUCCESS)
                    {
                        break;
                    }
                    else
                    {
                        if(!IPCConstant.OTA_New_Flow)
                        {
                            Thread.sleep(20);
                        }
                        else
                        {
                            Thread.sleep(1);
                        }

                    }
                }

                resetGattReadStatus();
                return;
            } catch (InterruptedException e) {

                e.printStackTrace();
            }
        }
    }

    /**
     * Every step dereferences this characteristic and the gatt below, so both must be set before
     * any step or task method runs.
     */
    public void setPxiOTAcharacteristic(BluetoothGattCharacteristic characteristic)
    {
        pxiOTAgattCharacteristic = characteristic;
    }

    public void setOTAgatt(BluetoothGatt gatt)
    {
        pxiDeviceBluetoothGatt = gatt;
    }

    /**
     * Uses whatever write type was last set on the characteristic. Android's BluetoothGatt allows
     * one pending operation at a time, and waiting for the callback here keeps writes serialized.
     */
    private void writeCharacteristic(byte[] value)
    {
        pxiOTAgattCharacteristic.setValue(value);
        boolean status;

            status = pxiDeviceBluetoothGatt.writeCharacteristic(pxiOTAgattCharacteristic);

            // A refused write produces no callback, so waiting here would never end. The caller
            // still goes on to its read, which then fails the reply check.
            if (!status)
            {
                Log.d(TAG , "#####################"+Arrays.toString(value));
                // the stack took no write, so no write callback will come
                updateInfoContentOnUI(IPCConstant.PXI_OTA_FAILURE_TEXT_WRITE_ERROR);
                return;
            }




        checkGattWriteIsSuccess();
        Log.d(TAG , "send data from app arr: " + Arrays.toString(value));
    }

    /**
     * Returns null when the read could not be started, and callers' length checks treat that as
     * failure. Otherwise it waits for the read callback and returns the characteristic's cached
     * value.
     */
    public byte[] readCharacteristic()
    {

        byte[] value;
        if (!pxiDeviceBluetoothGatt.readCharacteristic(pxiOTAgattCharacteristic))
            return null;
        checkGattReadIsSuccess();
        value = pxiOTAgattCharacteristic.getValue();
        Log.d(TAG , "data from device arr: " + Arrays.toString(value));
        return value;
    }

    /**
     * Checks the reply to CMD_FW_INIT_NEW. data[2] must echo the key. data[3]==0 with data[4]==1
     * marks a new-flow reply carrying transfer parameters, and any other pair sets OTA_New_Flow
     * false. The key match is returned only if no rejection path returns false first.
     */
    private boolean check_OTA_version(byte []data ,byte key)
    {
        // Fewer than five bytes cannot hold the echoed key and the two flag bytes.
        if(data == null || data.length < 5)
            return false;
        boolean result = data[2] == key;
        String strMsg = " ";
        updateInfoContentOnUI(strMsg);

        if(key  == IPCConstant.CMD_FW_INIT_NEW)
        {
            if(data[3] == 0 && data[4] == 1)
            {
                // The parameter fields run up to data[17], so a shorter reply is rejected and the
                // link dropped.
                if(data.length < 18)
                {
                    IPCConstant.reconnect = false;
                    updateInfoContentOnUI("PXI OTA Init New Fail ");
                    pxiDeviceBluetoothGatt.disconnect();
                    return false;
                }
                IPCConstant.OTA_New_Flow = true ;
                // Fields are little-endian: offset in bytes 5-6, crc in 7-8, max object size in
                // 9-12, MTU in 13-14, receipt threshold in 15-16, spec result in 17. Example:
                // data[5]=0x02 and data[6]=0x01 give offset 0x0102 = 258.
                IPCConstant.offset = (short)((Util.getUint8(data[6]) << 8) | (Util.getUint8(data[5])));
                IPCConstant.crc = (short)((Util.getUint8(data[8]) << 8) | (Util.getUint8(data[7])));
                IPCConstant.max_object_size = (Util.getUint8(data[12]) << 24) | (Util.getUint8(data[11]) << 16)|
                        (Util.getUint8(data[10]) <<8)|(Util.getUint8(data[9]));
                IPCConstant.mtu_size = (short)((Util.getUint8(data[14]) << 8) | (Util.getUint8(data[13])));
                // Resumes the running sum from the value saved when the last object finished, so a
                // resumed transfer's checksum continues where it stopped.
                IPCConstant.crc_current = IPCConstant.crc_last_object;
                IPCConstant._prn_threshold = (short)((Util.getUint8(data[16]) << 8) | (Util.getUint8(data[15])));
                IPCConstant.spec_check_result = (byte) Util.getUint8(data[17]);
                boolean version_check =  PxiBleOTAhelper.getInstance().isEnableVersionCheck();
                Log.d(TAG, "version_check: " + version_check);
                // With version checking off, a version error is accepted as OK for a nonzero
                // target. For target 0 it is handled like a reconnect request in the next branch.
                if(IPCConstant.spec_check_result == IPCConstant.OTA_SPEC_CHECK_OK ||(!version_check && PxiBleOTAhelper.getInstance().getOtaTarget() != 0 && IPCConstant.spec_check_result == IPCConstant.OTA_FW_IMG_VERSION_ERROR))
                {
                    IPCConstant.reconnect = false;
                    IPCConstant.spec_check_result = IPCConstant.OTA_SPEC_CHECK_OK;
                }
                else if(IPCConstant.spec_check_result == IPCConstant.OTA_RECONNECT || (!version_check && PxiBleOTAhelper.getInstance().getOtaTarget() == 0 && IPCConstant.spec_check_result == IPCConstant.OTA_FW_IMG_VERSION_ERROR))
                {
                    // Sets the reconnect flag, writes an empty value with acknowledged write, and
                    // returns false so the caller stops here.
                    IPCConstant.reconnect = true;
                    pxiOTAgattCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                    writeCharacteristic(new byte[0]);
                    IPCConstant.spec_check_result = IPCConstant.OTA_RECONNECT;
                    return false;
                }
                else if(IPCConstant.spec_check_result == IPCConstant.OTA_FW_OUT_OF_BOUNDS)//out of bound:
                {
                    IPCConstant.reconnect = false;
                    strMsg = "OTA FW out of bounds ";
                    updateInfoContentOnUI(strMsg);

                    pxiDeviceBluetoothGatt.disconnect();
                    return false;
                }
                else if(IPCConstant.spec_check_result == IPCConstant.OTA_PROCESS_ILLEGAL)//not in order
                {
                    IPCConstant.reconnect = false;
                    strMsg = "OTA process illegal ";
                    updateInfoContentOnUI(strMsg);

                    pxiDeviceBluetoothGatt.disconnect();

                    return false;
                }
                else if(IPCConstant.spec_check_result == IPCConstant.OTA_FW_IMG_VERSION_ERROR)//check fail
                {
                    IPCConstant.reconnect = false;
                    strMsg = "check version fail ";
                    updateInfoContentOnUI(strMsg);

                    pxiDeviceBluetoothGatt.disconnect();

                    return false;
                }

                // Computed in long because offset times max object size can exceed int range.
                // Example: offset 4 and max object 4096 give 16384 bytes already on the device,
                // which must not exceed the file size.
                long resume_len = (long) IPCConstant.offset * IPCConstant.max_object_size;
                // Offset is a short, so a raw value above 0x7FFF arrives negative and is rejected
                // here.
                if(IPCConstant.offset < 0 || IPCConstant.max_object_size <= 0 || IPCConstant.mtu_size <= 0
                        || resume_len > PxiBleOTAhelper.getInstance().getSourceFileSize())
                {
                    IPCConstant.reconnect = false;
                    strMsg = "OTA FW out of bounds ";
                    updateInfoContentOnUI(strMsg);

                    pxiDeviceBluetoothGatt.disconnect();
                    return false;
                }

                // Notifications are enabled both in the local stack and by writing the descriptor
                // on the device, since task2 depends on notify flags.
                pxiDeviceBluetoothGatt.setCharacteristicNotification(pxiOTAgattCharacteristic, true);
                BluetoothGattDescriptor notify_playback_descriptor = pxiOTAgattCharacteristic.getDescriptor(
                        UUID.fromString(""));
                notify_playback_descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);

                pxiDeviceBluetoothGatt.writeDescriptor(notify_playback_descriptor);
                // descriptor_write_done is set outside this class. The loop sleeps 1 ms per poll
                // with no limit, and the flag is cleared afterwards so the next enable waits
                // again.
                while (!IPCConstant.descriptor_write_done)
                {
                    try {
                        Thread.sleep(1);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                IPCConstant.descriptor_write_done = false;

            }
            else
                IPCConstant.OTA_New_Flow = false;
        }

        return result;
    }

    /**
     * Checks a command reply. An MTU reply needs 6 bytes, the key at [2] and a zero status at [5].
     * Other replies need 4 bytes, the key at [2] and a zero status at [3]. A failed MTU step only
     * falls back to 23. Any other failure posts a per-command message and disconnects.
     */
    private boolean checkOTAsetp(byte[]data,byte key)
    {

        boolean result = true;
        if(data == null || data.length < (key == IPCConstant.CMD_FW_GET_MTU_SIZE ? 6 : 4))
            result = false;
        else if((key == IPCConstant.CMD_FW_GET_MTU_SIZE && (data[2] != key || data[5] != 0x00)) || //MTU exchange
                (key != IPCConstant.CMD_FW_GET_MTU_SIZE && (data[2] != key || data[3] != 0x00)))//other OTA commands
        {
            result = false;
        }

        if(key == IPCConstant.CMD_FW_GET_MTU_SIZE)
        {
            //--------MTU exchange----------
            if (result)
                att_mtu_size = ((data[3] & 0xFF) | ((data[4] & 0xFF) << 8));
            else
                att_mtu_size = 23;
            if (att_mtu_size < 23)
                att_mtu_size = 23;
            Log.d(TAG , ""+att_mtu_size);

            return result;
        }
        else if (!result)
        {
            switch (key) {
                case IPCConstant.CMD_FW_INIT:
                    updateInfoContentOnUI("");
                    break;
                case IPCConstant.CMD_FW_SET_ADDRESS:
                    updateInfoContentOnUI("");
                    break;
                case IPCConstant.CMD_FW_FAST_WRITE_SET:
                    updateInfoContentOnUI("");
                    break;
                case IPCConstant.CMD_FW_CONN_PARAM_SET:
                    updateInfoContentOnUI("PXI OTA Connecion Update Fail ");
                    break;
                case IPCConstant.CMD_FW_INIT_NEW:
                    updateInfoContentOnUI("PXI OTA Init New Fail ");
                    break;
                case IPCConstant.CMD_FW_ERASE:
                    updateInfoContentOnUI("PXI OTA Flash Erase Fail ");
                    break;
                case IPCConstant.CMD_FW_WRITE:
                    updateInfoContentOnUI("");
                    Log.d(TAG, "");
                    break;
                case IPCConstant.CMD_FW_UPGRADE:
                    updateInfoContentOnUI("PXI OTA Set Fw Upgrade Fail ");
                    break;
                default:
                    break;
            }
            // Disconnecting here means a failed step both returns false and drops the link. The
            // task methods just return on false.
            pxiDeviceBluetoothGatt.disconnect();
        }
        return result;
    }

    /**
     * Writes the two bytes [CMD_FW_INIT, 0] with the current write type.
     */
    private boolean initOTA()
    {
        byte[] arr = null;
        byte[] data = null;
        arr = new byte[2];
        arr[0] = IPCConstant.CMD_FW_INIT;

        writeCharacteristic(arr);
        data = readCharacteristic();
        Log.d(TAG, "initOTA read data:"+Arrays.toString(data));
        return checkOTAsetp(data,IPCConstant.CMD_FW_INIT);
    }

    /**
     * Builds a 16-byte request: [0] command, [1..4] file size little-endian, [5] target, and from
     * [6] the version string. Example: size 70000 = 0x00011170 gives 0x70, 0x11, 0x01, 0x00. The
     * copy fails unless the version fits in the ten bytes from index 6.
     */
    private boolean initOTAnew()
    {
        byte[] arr = null;
        byte[] data = null;
        int source_file_size = PxiBleOTAhelper.getInstance().getSourceFileSize();

        pxiOTAgattCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        arr = new byte[16];
        arr[0] =  IPCConstant.CMD_FW_INIT_NEW;
        arr[1] = (byte)(source_file_size & 0xFF);
        arr[2] = (byte)((source_file_size>>8) & 0xFF);
        arr[3] = (byte)((source_file_size>>16) & 0xFF);
        arr[4] = (byte)((source_file_size>>24) & 0xFF);
        arr[5] = (byte) PxiBleOTAhelper.getInstance().getOtaTarget();
        byte[] target_ver_array = PxiBleOTAhelper.getInstance().getOtaFileVersion().getBytes();

        System.arraycopy(target_ver_array, 0, arr, 6, PxiBleOTAhelper.getInstance().getOtaFileVersion().length());

        writeCharacteristic(arr);
        data = readCharacteristic();
        Log.d(TAG, "initOTAnew read data:"+Arrays.toString(data));
        return check_OTA_version(data,IPCConstant.CMD_FW_INIT_NEW);
    }

    /**
     * Sends CMD_FW_GET_INFO and reads the device's version as five text bytes at [4..8]. A version
     * shaped like x.y.z counts as a release, and the result is true only if the file version sorts
     * after it under String.compareTo. Example: file 1.2.4 against device 1.2.3 gives true, and
     * equal versions give false. Any other shape is taken as a debug build and always gives true.
     */
    private boolean OTAGetInfo()
    {
        byte[] arr = null;
        byte[] data = null;
        byte[] TargetVersion = new byte[5];
        boolean isDebugVersion;
        String file_version = PxiBleOTAhelper.getInstance().getOtaFileVersion();

        pxiOTAgattCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        arr = new byte[1];
        arr[0] =  IPCConstant.CMD_FW_GET_INFO;
        writeCharacteristic(arr);
        data = readCharacteristic();

        Log.d(TAG, "OTAGetInfo:"+Arrays.toString(data));

        if(data == null || data.length < 9)
            return false;

        System.arraycopy(data, 4, TargetVersion, 0, 5);
        Log.d(TAG, "TargetVersion:"+Arrays.toString(TargetVersion)+"fileversion"+file_version);
        // Uses the platform default charset.
        String TargetVersion_s = new String(TargetVersion);
        Log.d(TAG, "TargetVersion_s:"+TargetVersion_s+"result:"+ file_version.compareTo(TargetVersion_s));

        if(TargetVersion[1] == '.' && TargetVersion[3] == '.')
            isDebugVersion = false;
        else
            isDebugVersion = true;

        return isDebugVersion ? true : file_version.compareTo(TargetVersion_s) > 0 ;

    }

    /**
     * offset is only logged. After the write, this polls notify_obj_create, which is set outside
     * this class, every 1 ms.
     */
    private boolean OTACreate(int offset)
    {
        byte[] arr = null;
        Log.d(TAG, "index: "+offset+" IPCConstant.max_object_size: " + IPCConstant.max_object_size);

        arr = new byte[0];

        currentExecuteOTAcommand = IPCConstant.CMD_FW_CREATE;


        Log.d("OTACreate", "arr: " + Arrays.toString(arr));

        writeCharacteristic(arr);

        int waited = 0;
        while (true)
        {

            if(IPCConstant.notify_obj_create)
            {

                break;
            }

            else if (waited++ >= 10000)// about 10 s without the create notification: the device is gone
            {
                updateInfoContentOnUI(IPCConstant.PXI_OTA_FAILURE_TEXT_OTA_FW_WRITE);
                pxiDeviceBluetoothGatt.disconnect();
                return false;
            }
            else
            {
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        // Cleared so the next object's create waits for a new notification.
        IPCConstant.notify_obj_create = false;
        return true;
    }

    private boolean startOTAsectorEraseFlash(int start_address, int numOfSector)
    {
        byte[] arr = null;
        byte[] data = null;

        arr = new byte[0];

        currentExecuteOTAcommand = IPCConstant.CMD_FW_SECTOR_ERASE;
        Log.i(TAG, "Sector Erase");
        writeCharacteristic(arr);
        data = readCharacteristic();
        return checkOTAsetp(data,IPCConstant.CMD_FW_SECTOR_ERASE);

    }

    /**
     * Writes [CMD_FW_ERASE, 0] as an acknowledged write after a 10 ms pause, then waits a fixed 4
     * s before reading the status reply.
     */
    private boolean startOTAeraseFlash()
    {
        byte[] arr = null;
        byte[] data = null;
        arr = new byte[2];
        arr[0] = IPCConstant.CMD_FW_ERASE;

        pxiOTAgattCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);

        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        writeCharacteristic(arr);

        // wait for the erase to finish before reading the result
        try {
            Thread.sleep(4000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        data = readCharacteristic();
        return checkOTAsetp(data,IPCConstant.CMD_FW_ERASE);
    }

    private boolean startOTASetFlashAddress(int address)
    {
        byte[] arr = null;
        byte[] data = null;

        arr = new byte[0];

        currentExecuteOTAcommand = IPCConstant.CMD_FW_SET_ADDRESS;

        Log.d("startOTASetFlashAddress", "arr: " + Arrays.toString(arr));

        writeCharacteristic(arr);



        data = readCharacteristic();
        return checkOTAsetp(data,IPCConstant.CMD_FW_SET_ADDRESS);

    }

    private boolean startOTAFastWriteFlashSet(int byte_size)
    {
        byte[] arr = new byte[0];
        byte[] data = null;

        Log.d(TAG, "CMD_FW_FAST_WRITE_SET Size: "+byte_size);

        currentExecuteOTAcommand = IPCConstant.CMD_FW_FAST_WRITE_SET;

        Log.d(TAG, "CMD_FW_FAST_WRITE_SET arr: "+Arrays.toString(arr));

        writeCharacteristic(arr);


        data = readCharacteristic();

        Log.d(TAG, "CMD_FW_FAST_WRITE_SET:"+Arrays.toString(data));

        return checkOTAsetp(data,IPCConstant.CMD_FW_FAST_WRITE_SET);
    }

    /**
     * Packet size is the ATT MTU minus the 3-byte header, rounded down to a multiple of 4, and 508
     * or more becomes 504. Examples: MTU 23 gives 20, MTU 247 gives 244, MTU 517 gives 514, then
     * 512, then 504. The progress count starts at startAddress/nbyte.
     */
    private boolean startFastWriteFlash(byte[] data, int startAddress, int lenToWrite)
    {
        byte[] arr = null;

        arr = new byte[lenToWrite];
        int nbyte = ((att_mtu_size - 3) / 4) * 4;
        nbyte = (nbyte < 508 ? nbyte : 504);
        int packetsWritten = (startAddress / nbyte);
        if (!startOTAFastWriteFlashSet(data.length - startAddress))
            return false;

        // No-response writes on API 21 and above. Each packet still waits for its write callback
        // in writeCharacteristic and then sleeps the helper's write delay.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            pxiOTAgattCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);

        ArrayList<byte[]>splitArr = splitArray(data, nbyte);

        for (byte[] sub : splitArr)
        {
            try
            {
                writeCharacteristic(sub);
                packetsWritten++;
                updateInfoTitleOnUI("Update to ..." + packetsWritten + "/" + splitArr.size());
                Thread.sleep(PxiBleOTAhelper.getInstance().getWriteDelay());
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }


        // One status reply is read after the last packet and checked as CMD_FW_WRITE.
        byte[] res = readCharacteristic();
        Log.d(TAG, "CMD_FW_WRITE:"+Arrays.toString(res));
        return checkOTAsetp(res,IPCConstant.CMD_FW_WRITE);
    }

    private boolean startOTAupgradeFlash(int num, int crc)
    {
        byte[] arr = null;
        byte[] data = null;
        arr = new byte[0];
        writeCharacteristic(arr);
        data = readCharacteristic();
        return checkOTAsetp(data,IPCConstant.CMD_FW_UPGRADE);
    }

    private boolean startOTAGetMtu()
    {
        byte[] arr = null;
        byte[] data = null;
        arr = new byte[0];

        writeCharacteristic(arr);
        data = readCharacteristic();

        return checkOTAsetp(data,IPCConstant.CMD_FW_GET_MTU_SIZE);
    }

    /**
     * The write result is not checked and no callback is awaited, so writeStatus is left as it
     * was.
     */
    private void startOTAfwReset()
    {
        byte[] arr = null;
        arr = new byte[0];
        pxiOTAgattCharacteristic.setValue(arr);
        pxiOTAgattCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        pxiDeviceBluetoothGatt.writeCharacteristic(pxiOTAgattCharacteristic);

        Log.d(TAG, "CMD FW MCU RESET");
    }

    private boolean startRemoteDeviceConnectionUpdate(short connInt_min,short connInt_max,short slv_lat,short sup_to)
    {
        byte[] arr = null;
        byte[] data = null;

        arr = new byte[0];

        Log.d(TAG, "ConnectionUpdate arr: " + Arrays.toString(arr));

        pxiOTAgattCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);

        writeCharacteristic(arr);

        data = readCharacteristic();

        return checkOTAsetp(data,IPCConstant.CMD_FW_CONN_PARAM_SET);
    }

    /**
     * Runs only the new init. Its return value is only logged, and the static IPCConstant state it
     * sets (OTA_New_Flow, offset, sizes, CRC, reconnect) is what callers and task2 read next.
     */
    public void ota_version_check()
    {
        Log.d(TAG , "OTA Version Check");

        if (!initOTAnew()) {
            Log.d(TAG, "initOTAnew fail: ");
            return;
        }
    }


    /**
     * Runs the older flow in order. Each failing step returns early, and the step has already
     * disconnected where checkOTAsetp failed. A failed MTU query is only logged, and packets are
     * then sized for an MTU of 23.
     */
    public void task()
    {
        int sourceFileCRC = PxiBleOTAhelper.getInstance().getSourceFileCRC();
        boolean result;
        String strMsg;
        Log.d(TAG, "");
        strMsg = "";
        updateInfoTitleOnUI(strMsg);

        if (!initOTA()) {
            return;
        }

        Log.d(TAG, "Erase flash");

        strMsg = "";
        updateInfoTitleOnUI(strMsg);
        result = startOTAGetMtu();
        if (result == false)
        {
            Log.d(TAG , "Get MTU Fail");
        }

        if(break_address == 0)
        {
            result = startOTAeraseFlash();
            Log.d(TAG, "startOTAeraseFlash");
        }
        else
        {
            // erase only the sectors from the 4 KB aligned break address on
            break_address = break_address & 0xFFFFF000;
            // Sector count rounds up. Example: break address 0x5123 becomes 0x5000, and a file of
            // 0x9800 bytes gives 9 sectors plus 1 for the 0x800 remainder, so 10 - 5 = 5 sectors
            // are erased.
            int numOfSector = PxiBleOTAhelper.getInstance().getSourceFile().length >> 12;
            if ((PxiBleOTAhelper.getInstance().getSourceFile().length & 0x00000FFF) != 0)
                numOfSector++;
            result = startOTAsectorEraseFlash(break_address, numOfSector - (break_address >> 12));
            Log.d(TAG , "startOTAsectorEraseFlash");
        }

        if(!result)
            return;

        Log.d( TAG , "OTA Start Connection Update");
        result = startRemoteDeviceConnectionUpdate((short)6,(short )9,(short)100,(short)300);

        if (!result) {
            return;
        }

        Log.d(TAG, "Set FW info");
        strMsg = "";
        updateInfoTitleOnUI(strMsg);
        result = startOTASetFlashAddress(break_address);

        if(!result)
            return;

        // Short pause after setting the address, before the bulk write starts.
        try
        {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        result = startFastWriteFlash(PxiBleOTAhelper.getInstance().getSourceFile(), break_address, PxiBleOTAhelper.getInstance().getPayloadSize());

        if (!result)
            return;

        strMsg = "Data transfer OK, LEN "  + PxiBleOTAhelper.getInstance().getSourceFile().length + "" + sourceFileCRC + ", wait for FW updating...";
        Log.d(TAG, strMsg);
        updateInfoTitleOnUI(strMsg);

        result = startOTAupgradeFlash(PxiBleOTAhelper.getInstance().getSourceFile().length, sourceFileCRC);

        if (!result) {
            return;
        }

        // After the reset write, task() returns only after a further 3 s pause.
        startOTAfwReset();

        try {
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    /**
     * New flow, and it needs the IPCConstant state from ota_version_check. It starts at offset
     * times max object size. For each object it creates, waits for the create notification, then
     * sends chunks while adding every byte to crc_current. After every _prn_threshold packets, at
     * an object's end and at the file's end, it waits for notify_prn and compares the device crc
     * with the sum. A mismatch returns at once. Otherwise it ends with the upgrade packet.
     */
    public void task2()
    {
        int sourceFileSize = PxiBleOTAhelper.getInstance().getSourceFileSize();
        PxiBleOTAhelper.getInstance().getOtaFileVersion();
        int sourceFileCRC = PxiBleOTAhelper.getInstance().getSourceFileCRC();
        // Example: offset 2 and max object 4096 give 8192 bytes already sent. check_OTA_version
        // has already bounded this by the file size.
        int updated_len = IPCConstant.offset * IPCConstant.max_object_size;
        int mtu_size = IPCConstant.mtu_size;
        String strMsg;

        // The first chunk never exceeds what is left. Example: a 10000-byte file with 8192 sent
        // and MTU 244 gives 244. With only 100 left it would be 100.
        mtu_size = (mtu_size > (sourceFileSize - updated_len) ? (sourceFileSize - updated_len) : mtu_size);
        byte[] source = null;

        Log.d(TAG, "OTA init New");
        strMsg = "";
        updateInfoTitleOnUI(strMsg);

        while(true)
        {
            // ota_retransmit is set outside this class. While it is true, no further object is
            // created.
            if (IPCConstant.ota_retransmit)
            {
                Log.d(TAG, "$$$break");
                break;
            }

            Log.d(TAG, "OTA create");
            pxiOTAgattCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            if (!OTACreate(updated_len))
                return;

            Log.d(TAG, "OTA write");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                pxiOTAgattCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
            }


            byte count = 0;
            int distinct_index = 0;
            while (!IPCConstant.ota_retransmit)
            {
                source = new byte[mtu_size];
                System.arraycopy(PxiBleOTAhelper.getInstance().getSourceFile(), updated_len, source, 0, mtu_size);
                // Running checksum: a plain sum of unsigned byte values over everything sent so
                // far, including earlier objects.
                for(int i = 0; i < mtu_size; ++i)
                    IPCConstant.crc_current += Util.getUint8(source[i]);

                writeCharacteristic(source);
                count++;
                updated_len += mtu_size;
                distinct_index += mtu_size;


                try
                {
                    strMsg = "Update to ..." + updated_len + "/" + sourceFileSize;
                    updateInfoTitleOnUI(strMsg);
                    // wait for the device's receipt notification before going on
                    while (true) {
						// A wait is due after _prn_threshold packets, at the object boundary, or
						// at the file end. Example: with threshold 10, the tenth packet triggers a
						// wait, and packets in between go straight on.
						if (count >= IPCConstant._prn_threshold || distinct_index == IPCConstant.max_object_size || updated_len == sourceFileSize)
						{
							if (IPCConstant.notify_prn)
							{
								// IPCConstant.crc holds the device's value, updated outside this
								// class. A mismatch abandons the transfer without sending the
								// upgrade command.
								if(IPCConstant.crc != IPCConstant.crc_current)
								{
									Log.d(TAG, "" + IPCConstant.crc+", crc_current: "+IPCConstant.crc_current);
									return;
								}

								// Resets the batch count and clears the flag so the next batch
								// waits for its own notification.
								count = 0;
								IPCConstant.notify_prn = false;
								break;
							}
							else
							{
								// A retransmit request also ends the wait, and the inner loop's
								// condition then stops sending.
								if(IPCConstant.ota_retransmit)
									break;
								Thread.sleep(1);
							}
						}

						else
						{
							break;
						}
                    }
                }
                catch (InterruptedException e1)
                {
                    e1.printStackTrace();
                    continue;
                }


                // At an object or file boundary, this resets the per-object counters and saves the
                // sum as crc_last_object so a resume can continue it. It also sizes the first
                // chunk of the next object, then returns to the outer loop to create that object.
                if(updated_len == sourceFileSize || distinct_index == IPCConstant.max_object_size)
                {
                    if(!IPCConstant.ota_retransmit)
                    {
                        count = 0;
                        distinct_index = 0;
                        IPCConstant.crc_last_object = IPCConstant.crc_current;
                        mtu_size = (sourceFileSize - updated_len) >= IPCConstant.mtu_size ? IPCConstant.mtu_size : (sourceFileSize - updated_len);
                    }
                    break;
                }
                else
                {
                    // The next chunk is the smallest of what is left in the object, what is left
                    // in the file, and the MTU, so no chunk crosses an object boundary. Example:
                    // object 4096 with 3904 sent, 5000 left in the file and MTU 244 gives 192.
                    mtu_size = (IPCConstant.max_object_size - distinct_index) < (sourceFileSize - updated_len) ? (IPCConstant.max_object_size - distinct_index) : sourceFileSize - updated_len;
                    mtu_size = (mtu_size >= IPCConstant.mtu_size ? IPCConstant.mtu_size : mtu_size);
                }
            }
            if(updated_len == sourceFileSize)
            {
                break;
            }


        }

        // Upgrade packet of 17 bytes: [0] command, [1..4] file size little-endian, [5..6] the low
        // 16 bits of the file CRC, and from [7] up to ten version bytes.
        byte[] arr = new byte[17];
        arr[0] = IPCConstant.CMD_FW_UPGRADE;
        arr[1] = (byte)(sourceFileSize & 0xFF);
        arr[2] = (byte)((sourceFileSize>>8) & 0xFF);
        arr[3] = (byte)((sourceFileSize>>16) & 0xFF);
        arr[4] = (byte)((sourceFileSize>>24) & 0xFF);
        arr[5] = (byte)(sourceFileCRC & 0xFF);
        arr[6] = (byte)((sourceFileCRC>>8) & 0xFF);
        byte[] target_ver_array = PxiBleOTAhelper.getInstance().getOtaFileVersion().getBytes();
        System.arraycopy(target_ver_array, 0, arr, 7, PxiBleOTAhelper.getInstance().getOtaFileVersion().length());

        writeCharacteristic(arr);

        // Polls notify_upgrade, set outside this class, every 1 ms with no limit, then clears it
        // for the next run.
        while (true)
        {

            if(IPCConstant.notify_upgrade)
                break;
            else
            {
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        IPCConstant.notify_upgrade = false;

        writeCharacteristic(new byte[0]);
        // Zeroing the saved sum means the next fresh transfer's checksum starts from zero.
        IPCConstant.crc_last_object = 0;
    }


    /**
     * Builds a Message with what set to UI_CMD_UPDATE_OTA_STEP and the text as obj.
     */
    private void updateInfoTitleOnUI(String strInfo)
    {
        Message msg = new Message();
        msg.what = IPCConstant.UI_CMD_UPDATE_OTA_STEP;
        msg.obj = strInfo;


    }

    private void updateInfoContentOnUI(String strInfo)
    {
        Message msg = new Message();
        msg.what = IPCConstant.UI_CMD_UPDATE_ERROR_MSG;
        msg.obj = strInfo;

    }

    private void updateInfoTimerCountOnUI(String strInfo)
    {
        Message msg = new Message();
        msg.what = IPCConstant.UI_CMD_UPDATE_TIMER_COUNTE;
        msg.obj = strInfo;
    }

    /**
     * Cuts the array into nbyte-sized pieces in order, and only the last piece may be shorter.
     * Example: 10 bytes with nbyte 4 gives pieces [0,4), [4,8) and [8,10). An empty source gives
     * an empty list, and a non-positive nbyte gives null.
     */
    private ArrayList<byte[]> splitArray(byte[] source_byte, int nbyte)
    {
        if(nbyte <= 0)
            return null;

        int reminder = source_byte.length%nbyte;
        int lenthOfList = (source_byte.length/nbyte)+(reminder>0?1:0);
        ArrayList<byte[]> splitArr = new ArrayList<>();

        for (int j = 0; j < (reminder>0 ? lenthOfList-1  : lenthOfList); j++) {
            splitArr.add(Arrays.copyOfRange(source_byte, j * nbyte, (j + 1) * nbyte));
        }
        if(reminder>0)
        {
            splitArr.add(Arrays.copyOfRange(source_byte, (lenthOfList-1) * nbyte, (lenthOfList-1) * nbyte + reminder));
        }
        return splitArr;
    }

    /**
     * Counts timer ticks, one per second. Each run splits the total into minutes (count/60) and
     * seconds (count%60) for a min:sec string. Example: count 125 gives 2 and 5.
     */
    private class TransimitTimeCountTask extends TimerTask
    {

        volatile int count=0;
        @Override
        public void run()
        {
            count++;
            String sec = String.format( "", count%60);
            String min = String.format( "", count/60);
            updateInfoTimerCountOnUI(min + ":" + sec);
        }
    }

    /**
     * Asks the stack for an MTU of 512, and does nothing if no gatt was set. startFastWriteFlash
     * sizes packets from the device's MTU reply, not from this request.
     */
    public void requestMTU()
    {
        if (pxiDeviceBluetoothGatt!=null)
        {
            pxiDeviceBluetoothGatt.requestMtu(512);
        }
    }
}
