/*
 * LitePal row for one sleep record per address and date; only deep, light and awake have getters.
 */
package com.fenrenex.model;

import org.litepal.crud.DataSupport;

public class SleepTimeModel extends DataSupport {

    private long id;
    private String address;
    private String recv_date;
    private int deep;
    private int light;
    private int awake;

    public int getDeep() {
        return deep;
    }

    public int getLight() {
        return light;
    }

    public int getAwake() {
        return awake;
    }
}
