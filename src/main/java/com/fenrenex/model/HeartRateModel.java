/*
 * LitePal row for one heart-rate reading and its band address; BluetoothLeService stores
 * receive_time as a string of milliseconds.
 */
package com.fenrenex.model;

import org.litepal.crud.DataSupport;

public class HeartRateModel extends DataSupport {

    private long id;
    private String address;
    private int heartRate;
    private String receive_time;

    public void setAddress(String address) {
        this.address = address;
    }

    public int getHeartRate() {
        return heartRate;
    }

    public void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
    }

    public String getReceive_time() {
        return receive_time;
    }

    public void setReceive_time(String receive_time) {
        this.receive_time = receive_time;
    }
}
