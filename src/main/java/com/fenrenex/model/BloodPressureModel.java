/*
 * LitePal row for one blood-pressure reading: systolic and diastolic values, the band address and
 * the receive time as text. Saving comes from DataSupport; id and address have no getters here.
 */
package com.fenrenex.model;

import org.litepal.crud.DataSupport;

public class BloodPressureModel extends DataSupport {

    private long id;
    private String address;
    private int systolicPressure;
    private int diastolicPressure;
    private String receive_time;

    public void setAddress(String address) {
        this.address = address;
    }

    public int getSystolicPressure() {
        return systolicPressure;
    }

    public void setSystolicPressure(int systolicPressure) {
        this.systolicPressure = systolicPressure;
    }

    public int getDiastolicPressure() {
        return diastolicPressure;
    }

    public void setDiastolicPressure(int diastolicPressure) {
        this.diastolicPressure = diastolicPressure;
    }

    public String getReceive_time() {
        return receive_time;
    }

    public void setReceive_time(String receive_time) {
        this.receive_time = receive_time;
    }
}
