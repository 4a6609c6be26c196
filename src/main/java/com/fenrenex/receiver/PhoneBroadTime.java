/*
 * Holds three public static millisecond timestamps, each starting at zero.
 */
package com.fenrenex.receiver;

public class PhoneBroadTime {
    public static long BROAD_INCOMING_TIME = 0;
    public static long BROAD_OFFHOOK_TIME = 0;
    public static long BROAD_IDLE_TIME  = 0;
}
