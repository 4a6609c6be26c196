/*
 * LitePal row for one band state record: receive time in milliseconds, a state value and the day's
 * step count so far, tagged with the band address. StepTask queries rows by recvTime range and
 * address, and its increments method turns the running counts into steps per row.
 * BluetoothLeService sets recvTime and baseTime to the same time.
 */
package com.fenrenex.model;

import org.litepal.crud.DataSupport;

public class StateModel extends DataSupport {

    private long id;
    private String address;
    private long recvTime;
    private long baseTime;
    private int mins;
    private int state;
    private int steps;
    private int isSync;
    private int isCurrent;

    public void setAddress(String address) {
        this.address = address;
    }

    public long getRecvTime() {
        return recvTime;
    }

    public void setRecvTime(long recvTime) {
        this.recvTime = recvTime;
    }

    public void setBaseTime(long baseTime) {
        this.baseTime = baseTime;
    }

    public void setMins(int mins) {
        this.mins = mins;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getSteps() {
        return steps;
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }

    public int getIsSync() {
        return isSync;
    }

    public void setIsSync(int isSync) {
        this.isSync = isSync;
    }

    public int getIsCurrent() {
        return isCurrent;
    }

    public void setIsCurrent(int isCurrent) {
        this.isCurrent = isCurrent;
    }
}
