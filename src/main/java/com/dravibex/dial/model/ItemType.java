/*
 * Integer codes for watch-face element kinds, compared with the itemtype value read from each JSON
 * item and written as one byte per item into the serialized view records.
 */
package com.dravibex.dial.model;

public class ItemType {
    public final static int ITEM_YEAR = 1;
    public final static int ITEM_MONTH = 2;
    public final static int ITEM_DAY = 3;
    public final static int ITEM_HOUR = 4;
    public final static int ITEM_MINUTE = 5;
    public final static int ITEM_STEP = 6;
    public final static int ITEM_WEEK = 7;

    public final static int ITEM_BLUETOOTH = 8;
    public final static int ITEM_HEARTRATE = 9;
    public final static int ITEM_ANIMATION = 10;
    public final static int ITEM_BATTERY = 11;

    public final static int ITEM_KCAL = 12;
    public final static int ITEM_DISTANCE = 13;
    public final static int ITEM_HOUR_TEN = 14;
    public final static int ITEM_HOUR_DIGIT = 15;
    public final static int ITEM_MINUTE_TEN = 16;
    public final static int ITEM_MINUTE_DIGIT = 17;
    public final static int ITEM_DATE = 18;
    public final static int ITEM_AMPM = 19;

    /**
     * Background is the code getBackgroundItem searches for; the step and shoe codes are the
     * targets of the position setters in ParseItemFile.
     */
    public final static int ITEM_SHOE = 0xFD;
    public final static int ITEM_BACKGROUND = 0xFE;
}
