/*
 * LitePal row for one temperature reading, stored as a float with its band address and a receive
 * time as a long.
 */
package com.fenrenex.model;

import org.litepal.crud.DataSupport;

public class TemperatureModel extends DataSupport {

    private long id;
    private String address;
    private float temperature;
    private long recvTime;

    public void setAddress(String address) {
        this.address = address;
    }

    public float getTemperature() {
        return temperature;
    }

    public void setTemperature(float temperature) {
        this.temperature = temperature;
    }

    public long getRecvTime() {
        return recvTime;
    }

    public void setRecvTime(long recvTime) {
        this.recvTime = recvTime;
    }
}
