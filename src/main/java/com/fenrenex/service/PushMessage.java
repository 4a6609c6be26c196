/*
 * Holds a list of byte arrays plus size, count and type fields. resetPush empties the list, sets
 * the type to -1 and zeroes both counters.
 */
package com.fenrenex.service;

import java.util.ArrayList;
import java.util.List;

public class PushMessage {
    private List<byte[]> pushList = new ArrayList<byte[]>();
    private int pushSize = 0;
    private int pushCount = 0;
    private int pushType;

    private void resetPush() {
        pushList.clear();
        pushType = -1;
        pushSize = 0;
        pushCount = 0;
    }

    public void pushMessage(String appName,int appID) {
        
    }

    public void pushIncoming(String s) {
        
    }

    public void pushNext() {
        
    }

    public void pushMusic() {
        
    }

    public void pushCalendar() {
        
    }
}
