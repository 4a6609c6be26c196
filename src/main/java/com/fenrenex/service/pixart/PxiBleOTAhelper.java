/*
 * Process-wide singleton holding the settings and firmware image for one PXI BLE OTA run. Callers
 * fill it through the setters before an update. Readers use getInstance to fetch the service and
 * characteristic UUIDs, the payload size, the write delays and the image's size and checksum. No
 * state is reset between runs, so earlier values persist until overwritten.
 */
package com.fenrenex.service.pixart;

import android.util.Log;

import java.util.UUID;

public class PxiBleOTAhelper {

    /**
     * Created eagerly when the class loads; the private constructor leaves getInstance as the only
     * way to reach it.
     */
    private static final PxiBleOTAhelper ourInstance = new PxiBleOTAhelper();
    private byte[] sourceFile;
    private String otaFileVersion;
    private String otaServiceUUID;
    private String otaDeviceName;
    private String otaChracteristicUUID;
    private boolean isEnableFilterDev;
    private boolean isEnableVersion;
    private int otaTarget;
    private int payloadSize;
    private int writeDelay;
    private int writeCheckDelay;
    private final String TAG = "PxiBleOTAhelper";

    private PxiBleOTAhelper() {
    }

    public void setWriteDelay(int delay) {
        this.writeDelay = delay;
    }

    public int getWriteDelay() {
        return this.writeDelay;
    }

    public boolean isEnableFilterDev() {
        return isEnableFilterDev;
    }

    public void setEnableFilterDev(boolean filterDev) {
        isEnableFilterDev = filterDev;
    }

    public void setOtaDeviceName(String name) {
        this.otaDeviceName = name;
    }

    public String getOtaDeviceName() {
        return this.otaDeviceName;
    }

    public void setWriteCheckDelay(int checkDelay) {
        this.writeCheckDelay = checkDelay;
    }

    public int getWriteCheckDelay() {
        return this.writeCheckDelay;
    }

    public void setOtaServiceUUID(String serviceUUID) {
        this.otaServiceUUID = serviceUUID;
    }

    public void setOtaTarget(int target) {
        this.otaTarget = target;
    }

    public int getOtaTarget() {
        return this.otaTarget;
    }

    public boolean isEnableVersionCheck() {
        return this.isEnableVersion;
    }

    public void setEnableVersionCheck(boolean enableVersionCheck) {
        this.isEnableVersion = enableVersionCheck;
    }

    public void setOtaFileVersion(String fileVersion) {
        this.otaFileVersion = fileVersion;
    }

    /**
     * Replaces null with "A.N.D" and cuts values longer than 10 characters to their first 9. A
     * 12-character version becomes 9 characters, while a 10-character one is kept. The field
     * itself is overwritten, so the change persists.
     */
    public String getOtaFileVersion() {
        if (otaFileVersion == null) {
            otaFileVersion = "A.N.D";
        } else {
            if (otaFileVersion.length() > 10) {
                otaFileVersion = otaFileVersion.substring(0, 9);
            }
        }
        return otaFileVersion;
    }

    public void setOtaChracteristicUUID(String chracteristicUUID) {
        this.otaChracteristicUUID = chracteristicUUID;
    }

    public void setPayloadSize(int size) {
        this.payloadSize = size;
    }

    public int getPayloadSize() {
        return this.payloadSize;
    }

    /**
     * Expands the stored short characteristic id to a full UUID, for example fff1 gives
     * 0000fff1-0000-1000-8000-00805f9b34fb.
     */
    public UUID getOTA128bitchracteristicUUID() {
        return UUID.fromString(Util.getUUID(otaChracteristicUUID));
    }


    public UUID getOTA128bitServiceUUID() {
        return UUID.fromString(Util.getUUID(otaServiceUUID));
    }

    public void setSourceFile(byte[] file) {
        this.sourceFile = file;
    }

    public byte[] getSourceFile() {
        return this.sourceFile;
    }

    /**
     * Requires setSourceFile to have been called; a null image makes this throw
     * NullPointerException.
     */
    public int getSourceFileSize() {
        return this.sourceFile.length;
    }

    /**
     * Sums every byte as unsigned 0 to 255 and keeps only the low 16 bits after each add. For
     * example 0xFF, 0x02 gives 257, and a running total of 65535 plus 1 wraps to 0.
     */
    public int getSourceFileCRC() {
        int crc = 0x00;
        for (int i = 0; i < sourceFile.length; i++) {
            crc = (crc + (sourceFile[i] & 0xFF)) & 0xFFFF;
        }
        Log.d(TAG, "CRC ==>" + crc);
        return crc;
    }

    public static PxiBleOTAhelper getInstance() {
        return ourInstance;
    }


}
