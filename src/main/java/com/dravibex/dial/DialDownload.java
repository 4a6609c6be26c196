/*
 * Uploads a byte image to a Bluetooth LE device over GATT writes, from pixel data, a file read
 * from a URI, or a byte array given by the caller. setUUID binds the connection and characteristic
 * UUIDs, and setBinData or setFileType loads the bytes and sums them into checksum. The first
 * writeRequestImageUpdate starts setParam, a handshake run one step every 500 ms on the main
 * looper, and then sends an 18-byte header on the command characteristic. The caller feeds device
 * replies to parseData, which sets the chunk size and the offset and byte budget for each window
 * that writeNext and writePackeg send on the data characteristic. writeFinish ends a transfer,
 * whether by a reply or by the finishRunnable timer, and reports the result to callback once
 * before dropping it.
 */
package com.dravibex.dial;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.UUID;

public class DialDownload {
    /**
     * Log tag; the constructor also stores each new instance in the static updateImage, so the
     * most recently created one is the one reachable there.
     */
    private static final String TAG = DialDownload.class.getSimpleName();

    private Bitmap src_bmp;
    private int WIDTH = 0;
    private int HEIGHT = 0;
    private int flashSize = 0;
    /**
     * Starts empty because WIDTH and HEIGHT are 0 here; setBinData, setFileType or a later
     * assignment supplies the real bytes, and every offset check runs against this array's length.
     */
    private byte[] bit16data = new byte[WIDTH * HEIGHT * 2];
    /**
     * offset is the next byte of bit16data to send, and packageoffset counts bytes sent inside the
     * current window of buffersize bytes granted by a 0xF6 reply.
     */
    private int offset;
    private int packageoffset;
    private int buffersize;
    private int checksum = 0;
    private boolean isLock = false;
    private boolean isWait = true;
    private boolean isSetParam = false;

    private byte file_type = 0;
    private byte page = 0;

    /**
     * Set true by setBinData and cleared by every parseData call, so finishRunnable reports
     * failure only when no reply arrived before it fired.
     */
    private boolean isTimeout = false;

    //BLE
    private BluetoothGatt gatt;
    private UUID service_uuid, cmd_uuid, data_uuid;
    /**
     * Payload bytes per data write; parseData replaces it when a CMD_GET_MTU reply arrives.
     */
    private int mtu = 128;
    private byte maxspeed = (byte) 0xFF, minspeed = (byte) 0xFF;
    private boolean isMTU = false, isSpeed = false;
    private boolean isReadMTU = false, isReadSpeed = false;
    private boolean isUpdate;
    private Context context;
    /**
     * String resource id shown in a toast when setUUID gets no gatt; 0 means show nothing.
     */
    private int device_not_support = 0;

    public static DialDownload updateImage;
    UpdateCallback callback;

    public static final String LOCK_WEATHER = "lock_weather";

    public DialDownload() {
        updateImage = this;
    }

    public void setContext(Context c) {
        context = c;
    }

    public void setCallback(UpdateCallback callback) {
        this.callback = callback;
    }

    /**
     * Needs WIDTH and HEIGHT above zero from setFWInfo, since Bitmap.createScaledBitmap rejects
     * non-positive sizes. The scaled bitmap is kept in src_bmp, checksum is recomputed over the
     * current bit16data bytes, and the method returns null.
     */
    public Bitmap setBitmap(Bitmap src_bmp, Context c, byte page) {
        context = c;
        isSetParam = false;
        file_type = 0;
        this.page = page;
        this.src_bmp = scaleImage(src_bmp);
        checksum = 0;
        int x, y;
        for (int i = 0; i < 100 * 128; i++) {
            x = i % WIDTH;
            y = i / WIDTH;
        }
        for (int i = 0; i < bit16data.length; i++)
            checksum += bit16data[i] & 0xFF;
        return null;
    }

    private Bitmap scaleImage(Bitmap src_bmp) {
        return Bitmap.createScaledBitmap(src_bmp, WIDTH, HEIGHT, true);
    }

    /**
     * Header layout: [0] 0xF6, [1] file type, [2..3] low bytes of WIDTH and HEIGHT, [4..5] h and
     * w, [6] 16, [7..10] size big-endian, [11..12] low 16 bits of checksum, [13..16] address, [17]
     * page. For example, 240x240 gives size 115200, sent as 00 01 C2 00.
     */
    public byte[] getParamData(int h, int w, int address) {
        int size = WIDTH * HEIGHT * 2;
        byte[] data = new byte[18];
        data[0] = (byte) 0xF6;
        data[1] = file_type;
        data[2] = (byte) (WIDTH);
        data[3] = (byte) (HEIGHT);
        data[4] = (byte) ((h) & 0xff);
        data[5] = (byte) ((w) & 0xff);
        data[6] = (byte) (16);
        data[7] = (byte) ((size >> 24) & 0xff);
        data[8] = (byte) ((size >> 16) & 0xff);
        data[9] = (byte) ((size >> 8) & 0xff);
        data[10] = (byte) ((size) & 0xff);
        data[11] = (byte) ((checksum >> 8) & 0xff);
        data[12] = (byte) ((checksum) & 0xff);
        data[13] = (byte) ((address >> 24) & 0xff);
        data[14] = (byte) ((address >> 16) & 0xff);
        data[15] = (byte) ((address >> 8) & 0xff);
        data[16] = (byte) ((address) & 0xff);
        data[17] = page;
        return data;
    }

    public void setDeviceNotSupport(int resId) {
        device_not_support = resId;
    }

    /**
     * Accepts the connection only when gatt is non-null and offers the service; otherwise it
     * returns without setting isUpdate or storing anything.
     */
    public void setUUID(BluetoothGatt gatt, UUID _service_uuid, UUID _cmd_uuid, UUID _data_uuid) {
        if (gatt == null) {
            Log.e(TAG, "gatt is null");
            if (device_not_support != 0)
                Toast.makeText(context, device_not_support, Toast.LENGTH_LONG).show();
            return;
        } else {
            BluetoothGattService service = gatt.getService(_service_uuid);
            if (service == null) {
                return;
            }
        }
        isUpdate = true;
        service_uuid = _service_uuid;
        cmd_uuid = _cmd_uuid;
        data_uuid = _data_uuid;
        this.gatt = gatt;
    }

    public void parseData(byte[] revData) {
        // Any reply cancels the pending finish timer and clears the timeout flag, so the device's
        // answer wins over a timer that has not fired yet.
        isTimeout = false;
        finishHandler.removeCallbacks(finishRunnable);
        if (revData[0] == CMD_GET_MTU) {
            // A reported value of 128 or more leaves three bytes for overhead (200 gives 197);
            // anything smaller falls back to 20-byte chunks.
            mtu = (revData[1] & 0xff) >= 128 ? (revData[1] & 0xff) - 3 : 20;
            Log.d(TAG, "MTU: " + (revData[1] & 0xff));
            return;
        }
        if (revData[0] == CMD_GET_SPEED) {
            if (revData.length >= 3) {
                Log.d(TAG, String.format("speed: %02X %02X", revData[1], revData[2]));
            }
            return;
        }
        if (revData[0] != (byte) 0xF6 && revData[0] != (byte) 0xF7) {
            Log.e(TAG, "parse data error");
            return;
        }

        if (revData[0] == (byte) 0xF7) {
            Log.d(TAG, "upate image " + ((revData[1] == (byte) 0x00) ? "falied" : "success"));
            isUpdate = false;
            if (callback != null)
                callback.updateEnd(revData[1] != (byte) 0x00);
            callback = null;
        } else {
            if (revData[1] == (byte) 0x00) {
                Log.e(TAG, "Can't not update image");
                writeFinish(false);
                isUpdate = false;
            } else {
                if (revData.length < 8) {
                    Log.e(TAG, "parse data error");
                    writeFinish(false);
                    isUpdate = false;
                    return;
                }
                // Bytes 2..5 form a big-endian offset; 00 00 04 00 gives 1024. Only byte 2 is left
                // unmasked, so a high bit there makes the value negative and the range check below
                // rejects it.
                int newOffset = (revData[2] << 24);
                newOffset += ((revData[3] << 16) & 0xff0000);
                newOffset += ((revData[4] << 8) & 0xff00);
                newOffset += (revData[5] & 0xff);
                // An offset equal to the length is allowed; writeNext then sends nothing and only
                // arms the 5-second finish timer.
                if (newOffset < 0 || newOffset > bit16data.length) {
                    Log.e(TAG, "invalid offset: " + newOffset);
                    writeFinish(false);
                    isUpdate = false;
                    return;
                }
                offset = newOffset;
                // Bytes 6..7 are a big-endian window size: 02 00 gives 512 bytes to send before
                // waiting for the next reply.
                buffersize = ((revData[6] << 8) & 0xff00);
                buffersize |= (revData[7] & 0xff) & 0xffff;
                packageoffset = 0;
                Log.d(TAG, String.format("buffer size: %d %02X%02X", buffersize, revData[6], revData[7]));
                // A zero window ends the transfer as a failure and drops the link instead of
                // sending the 0xF7 finish command.
                if (buffersize == 0) {
                    if (callback != null)
                        callback.updateEnd(false);
                    gatt.disconnect();
                    callback = null;
                } else {
                    writeData();
                }
            }
        }
    }

    /**
     * The first call only starts the handshake; setParam sets isSetParam and calls back here, and
     * then the header goes out, built from the loaded file length when file_type is nonzero and
     * from WIDTH x HEIGHT x 2 otherwise.
     */
    public void writeRequestImageUpdate() {
        if (!isSetParam) {
            setParam();
            return;
        }
        byte[] write_value;
        if (file_type != 0) {
            write_value = writeBinhead();
        } else {
            write_value = getParamData(0, 0, address);
        }
        Log.d(TAG, "writeRequestImageUpdate");
        BluetoothGattService service = gatt.getService(service_uuid);
        if (service == null) {
            writeFinish(false);
            return;
        }
        BluetoothGattCharacteristic chara = service.getCharacteristic(cmd_uuid);
        if (chara == null) {
            writeFinish(false);
            return;
        }
        if (cmd_uuid != null) {
            chara.setValue(write_value);
            gatt.writeCharacteristic(chara);
        } else {
            Log.e(TAG, "writeRequestImageUpdate");
        }
    }

    /**
     * Same layout as getParamData, but the size field is the real length of bit16data and bytes
     * 4..5 are zero.
     */
    private byte[] writeBinhead() {
        Log.d(TAG, "writeBinhead()");
        byte[] write_value = new byte[18];
        int data_len = bit16data.length;
        write_value[0] = (byte) 0xF6;
        write_value[1] = file_type;
        write_value[2] = (byte) (WIDTH);
        write_value[3] = (byte) (HEIGHT);
        write_value[4] = (byte) (0x00);
        write_value[5] = (byte) (0x00);
        write_value[6] = (byte) (16);
        write_value[7] = (byte) ((data_len >> 24) & 0xff);
        write_value[8] = (byte) ((data_len >> 16) & 0xff);
        write_value[9] = (byte) ((data_len >> 8) & 0xff);
        write_value[10] = (byte) ((data_len) & 0xff);
        write_value[11] = (byte) ((checksum >> 8) & 0xff);
        write_value[12] = (byte) ((checksum) & 0xff);
        write_value[13] = (byte) ((address >> 24) & 0xff);
        write_value[14] = (byte) ((address >> 16) & 0xff);
        write_value[15] = (byte) ((address >> 8) & 0xff);
        write_value[16] = (byte) ((address) & 0xff);
        write_value[17] = page;
        return write_value;
    }

    public void writeData() {
        writeNext();
    }

    /**
     * Sends at most one packet per call, so it has to be called again for each further packet. It
     * stops at the end of the window and waits for the next 0xF6 reply; at the end of the data it
     * gives the device 5 seconds before finishing.
     */
    public void writeNext() {
        if (offset >= bit16data.length || packageoffset >= buffersize) {
            if (offset >= bit16data.length) {
                finishHandler.postDelayed(finishRunnable, 5000);
            }
        } else {
            writePackeg();
        }
    }

    private void writeFinish(boolean isSuccess) {
        // Clears the flag that setBinData set true at the start of the transfer.
        context.getSharedPreferences("tst", Context.MODE_PRIVATE).edit().putBoolean(LOCK_WEATHER, false).apply();
        byte[] bData;
        Log.d(TAG, "write data finish");
        BluetoothGattService service = gatt.getService(service_uuid);
        if (service != null) {
            BluetoothGattCharacteristic chara = service.getCharacteristic(cmd_uuid);
            if (chara != null) {
                // finish command, sent for success and failure alike
                bData = new byte[]{(byte) 0xF7};
                chara.setValue(bData);
                gatt.writeCharacteristic(chara);
            }
        }
        // The callback fires once and is then dropped, and context is cleared, so setContext or
        // setBitmap must supply a context again before setFileType, setBinData or another finish.
        isUpdate = false;
        if (callback != null)
            callback.updateEnd(isSuccess);
        callback = null;
        context = null;
    }

    /**
     * Drives setParam retries every 500 ms on the main thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            setParam();
        }
    };
    /**
     * The same runnable is used for the 15-second start timeout and the 5-second end delay, and
     * removeCallbacks in parseData cancels either one.
     */
    private Handler finishHandler = new Handler(Looper.getMainLooper());
    private Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            writeFinish(!isTimeout);
        }
    };

    /**
     * Chunk size is the smallest of mtu, the room left in the window and the bytes left in the
     * data. With length 1000, mtu 197 and window 512, it sends 197, then 197, then 118 (512 -
     * 394), which fills the window.
     */
    private void writePackeg() {
        byte[] bData;
        if (offset + mtu < bit16data.length) {
            if (packageoffset + mtu < buffersize) {
                bData = new byte[mtu];
            } else {
                bData = new byte[buffersize - packageoffset];
            }
        } else {
            bData = new byte[Math.min(bit16data.length - offset, buffersize - packageoffset)];
        }
        Log.d(TAG, "write data offset: " + offset + " size: " + bData.length);
        System.arraycopy(bit16data, offset, bData, 0, bData.length);

        BluetoothGattService service = gatt.getService(service_uuid);
        if (service == null) {
            writeFinish(false);
            return;
        }
        BluetoothGattCharacteristic chara = service.getCharacteristic(data_uuid);
        if (chara == null) {
            writeFinish(false);
            return;
        }
        chara.setValue(bData);
        gatt.writeCharacteristic(chara);
        // Offsets advance after the write is queued, and progress is reported as a fraction from 0
        // to 1 of the whole data.
        offset += bData.length;
        packageoffset += bData.length;
        if (callback != null)
            callback.percent((float) offset / (float) bit16data.length);
    }

    public boolean getIsUpdate() {
        return isUpdate;
    }

    /**
     * Reports a failed transfer to any waiting callback and drops it, without sending anything
     * over the link.
     */
    public void disconnected() {
        isUpdate = false;
        if (callback != null)
            callback.updateEnd(false);
        callback = null;
    }

    /**
     * Reads the whole URI into memory in 4 KB reads and recomputes the unsigned byte sum. On any
     * exception the stack trace is printed and bit16data keeps its earlier bytes.
     */
    public void setFileType(byte _file_type, Uri uri) {
        isSetParam = false;
        file_type = _file_type;
        try {
            InputStream inputStrean = context.getContentResolver().openInputStream(uri);
            ByteArrayOutputStream all = new ByteArrayOutputStream();
            byte[] part = new byte[4096];
            for (int n; (n = inputStrean.read(part)) != -1; )
                all.write(part, 0, n);
            bit16data = all.toByteArray();
            checksum = 0;
            for (int i = 0; i < bit16data.length; i++)
                checksum += bit16data[i] & 0xFF;
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, "bin file size: " + bit16data.length);
    }

    public void setBinData(byte[] data, byte fileType) {
        // Sets the flag that writeFinish clears. Also resets every handshake flag so that the next
        // writeRequestImageUpdate runs the full setParam sequence again.
        context.getSharedPreferences("tst", Context.MODE_PRIVATE).edit().putBoolean(LOCK_WEATHER, true).apply();
        Log.d(TAG, "setBinData()");
        file_type = fileType;
        isSetParam = false;
        isUpdate = true;
        isMTU = false;
        isSpeed = false;
        isReadMTU = false;
        isReadSpeed = false;
        bit16data = data;
        checksum = 0;
        for (int i = 0; i < bit16data.length; i++)
            checksum += bit16data[i] & 0xFF;
        Log.d(TAG, "bin file size: " + bit16data.length);
        Log.d(TAG, "checksum:" + checksum);

        isTimeout = true;
        // If no device reply arrives within 15 seconds, finishRunnable sees isTimeout still true
        // and ends the transfer as failed.
        finishHandler.postDelayed(finishRunnable, 15000);
    }

    /**
     * Target address written big-endian into header bytes 13..16.
     */
    private int address = 0x40000000;
    public void setAddress(int address) {
        this.address = address;
    }

    private static final byte CMD_GET_SPEED = (byte)0xF1;
    private static final byte CMD_SET_SPEED = (byte)0xF0;
    private void readSpeed() {
        isReadSpeed = true;
        Log.d(TAG, "readSpeed()");
        byte[] bData = new byte[]{CMD_GET_SPEED};
        BluetoothGattService service = gatt.getService(service_uuid);
        if (service == null) {
            writeFinish(false);
            return;
        }
        BluetoothGattCharacteristic c = service.getCharacteristic(cmd_uuid);
        if (c == null) {
            writeFinish(false);
            return;
        }
        c.setValue(bData);
        gatt.writeCharacteristic(c);
    }

    private void setSpeed() {
        Log.d(TAG, "setSpeed()");
        byte[] bData = new byte[]{CMD_SET_SPEED, 0x10, 0x20};
        BluetoothGattService service = gatt.getService(service_uuid);
        if (service == null) {
            writeFinish(false);
            return;
        }
        BluetoothGattCharacteristic c = service.getCharacteristic(cmd_uuid);
        if (c == null) {
            writeFinish(false);
            return;
        }
        c.setValue(bData);
        // isSpeed follows the return value of writeCharacteristic, so setParam repeats this step
        // on the next tick when the write is not accepted.
        isSpeed = gatt.writeCharacteristic(c);
    }


    private static final byte CMD_GET_MTU = (byte)0xF3;
    private static final byte CMD_SET_MTU = (byte)0xF2;
    private void readMTU() {
        isReadMTU = true;
        Log.d(TAG, "readMTU()");
        byte[] bData = new byte[]{CMD_GET_MTU};
        BluetoothGattService service = gatt.getService(service_uuid);
        if (service == null) {
            writeFinish(false);
            return;
        }
        BluetoothGattCharacteristic c = service.getCharacteristic(cmd_uuid);
        if (c == null) {
            writeFinish(false);
            return;
        }
        c.setValue(bData);
        gatt.writeCharacteristic(c);
    }

    private void setMTU() {
        Log.d(TAG, "setMTU()");
        byte[] bData = new byte[]{CMD_SET_MTU, (byte)0x96};
        BluetoothGattService service = gatt.getService(service_uuid);
        if (service == null) {
            writeFinish(false);
            return;
        }
        BluetoothGattCharacteristic c = service.getCharacteristic(cmd_uuid);
        if (c == null) {
            writeFinish(false);
            return;
        }
        c.setValue(bData);
        isMTU = gatt.writeCharacteristic(c);
    }

    private void setParam() {
        Log.d(TAG, "setParam()");
        // Runs one step per call, in this order: set speed, read speed, set MTU, read MTU, then
        // send the header. The read steps set their flags before writing and are never repeated,
        // while the set steps repeat until writeCharacteristic accepts them.
        if (!isSpeed) {
            setSpeed();
        } else if (!isReadSpeed) {
            readSpeed();
        } else if (!isMTU) {
            setMTU();
        } else if (!isReadMTU) {
            readMTU();
        } else if (!isSetParam) {
            isSetParam = true;
            writeRequestImageUpdate();
        }

        // Keeps polling every 500 ms until the header step has run, and stops rescheduling after
        // that.
        if (!isSetParam) {
            handler.postDelayed(runnable, 500);
        }
    }

    /**
     * Stores the device's screen size and flash size and clears the wait flag, which setWait sets
     * again.
     */
    public void setFWInfo(int width, int height, int size) {
        WIDTH = width;
        HEIGHT = height;
        flashSize = size;
        isWait = false;
    }

    public int getWidth() {
        return WIDTH;
    }

    public int getHeight() {
        return HEIGHT;
    }

    public int getFlashSize() {
        return flashSize;
    }

    public void setIsLock(boolean isLock) {
        this.isLock = isLock;
    }

    public boolean getIsLock() {
        return isLock;
    }

    public boolean getWait() {
        return isWait;
    }

    public void setWait() {
        isWait = true;
    }

}
