/*
 * Holds shared constants: default profile values (gender, weight, height, age, sleep hours, target
 * steps) and the codes for setting choices such as language, time format, units and on/off
 * toggles. It also holds boolean start/stop flags for measurements and the string keys for stored
 * alarm fields. Constants are grouped by setting. Within a group, constants with the same value
 * are aliases, so a default can equal one of its options.
 */
package com.fenrenex.constant;

/**
 * 默认值:对于默认值的设置，务必以项目接口需求的protocol默认值为基准。
 */
public class DefaultValue {

    /**
     * 性别
     */
    public static final int GENDER_DEFAULT  = 0;
    /**
     * GENDER_DEFAULT and GENDER_MALE share 0, so an unset gender reads as male; female is 1.
     */
    public static final int GENDER_MALE  = 0;
    public static final int GENDER_FEMALE  = 1;
    /**
     * 体重
     */
    public static final int WEIGHT_DEFAULT_VALUE = 60;
    /**
     * 体重单位
     */
    public static final String UNIT_WEIGHT_DEFAULT = "kg";
    /**
     * The default weight unit is the same string as the kilogram option, so comparing a stored
     * unit with UNIT_WEIGHT_KG also matches the default.
     */
    public static final String UNIT_WEIGHT_KG = "kg";
    public static final String UNIT_WEIGHT_POUND = "pounds";

    /**
     * 身高
     */
    public final static int HEIGHT_DEFAULT_VALUE = 170;
    /**
     * Default height in feet: 170 cm divided by 30.48 cm per foot gives 5.577428, so it matches
     * HEIGHT_DEFAULT_VALUE in the other unit system.
     */
    public final static float DEFAULT_HEIGHT_FOOT = 5.577428F;
    /**
     * 年龄
     */
    public final static int AGE_DEFAULT_VALUE = 20;

    /**
     * 语言
     */
    public static final int LANGUAGE_ENGLISH = 0;
    public static final int LANGUAGE_CHINESE = 1;

    /**
     * 时间格式
     * 0:只显示时间、 1:时间和日期
     */
    public final static int FORMAT_ONLY_TIME = 0;
    public final static int FORMAT_TIME_AND_DATA = 1;
    /**
     * 来电显示
     */
    public static final int INCOMING_ONLY_NUMBER = 0;
    public static final int INCOMING_NAME_FIRST = 1;
    /**
     * 温度单位：C 摄氏度，F 华氏度
     */
    public static final String UNIT_TEMP_DEFAULT = "C";
    /**
     * C is both the default and the Celsius option; F selects Fahrenheit.
     */
    public static final String UNIT_TEMP_C = "C";
    public static final String UNIT_TEMP_F = "F";
    /**
     * 密码操作
     */
    public static final int PWD_ACTION_INITIAL = 0;  //初始状态
    public static final int PWD_ACTION_MODIFY = 1;  //修改密码
    public static final int PWD_ACTION_CANCEL = 2;  //取消修改密码
    public static final int PWD_ACTION_RESET = 3;  //修改手表默认密码

    /**
     * Notify数据回调结果
     */
    public static final boolean WERUN_SUCCESS = true;
    public static final boolean WERUN_FAIL = false;
    /**
     * 测量开关：心率、血压、血氧、前置摄像头模拟测心率
     */
    public static final boolean HEART_RATE_TEST_START = true;
    /**
     * Each measurement switch is a boolean pair where true starts and false stops, so a single
     * flag argument carries the request.
     */
    public static final boolean HEART_RATE_TEST_STOP = false;
    public static final boolean BLOOD_PRESSURE_TEST_START = true;
    public static final boolean BLOOD_PRESSURE_TEST_STOP = false;
    public static final boolean BLOOD_OXYGEN_START = true;
    public static final boolean BLOOD_OXYGEN_STOP = false;
    public static final boolean SELFIE_DETECTION_START = true;
    public static final boolean SELFIE_DETECTION_STOP = false;
    /**
     * 温度符号（度）
     */
    public final static String TU = "\u00b0";
    /**
     * 抬腕亮屏
     */
    public static final int LIFT_DISABLE = 0;
    /**
     * The toggle settings in the int groups from here down use 0 for off and 1 for on.
     */
    public static final int LIFT_ENABLE = 1;
    /**
     * 关闭/开启语音助手
     */
    public static final int ASSISTANT_DISABLE = 0;
    public static final int ASSISTANT_ENABLE = 1;


    /**
     * 点亮屏幕微步数
     */
    public final static int STEPS_DISABLE = 0;
    public final static int STEPS_ENABLE = 1;

    /**
     * 距离单位
     * 0:公里 1:英里
     */
    public final static int UNIT_KILOMETERS = 0;
    public final static int UNIT_MILES = 1;

    /**
     * 卡路里（0关闭 1开启）
     */
    public final static int CALORIE_DISABLE = 0;
    public final static int CALORIE_ENABLE = 1;
    /**
     * 距离（0关闭 1开启）
     */
    public final static int DISTANCE_DISABLE = 0;
    public final static int DISTANCE_ENABLE = 1;
    /**
     * 心率检测（0关闭 1开启）
     */
    public final static int HEART_RATE_DISABLE = 0;
    public final static int HEART_RATE_ENABLE = 1;
    /**
     * 血压检测（0关闭 1开启）
     */
    public final static int BLOOD_PRESSURE_DISABLE = 0;
    public final static int BLOOD_PRESSURE_ENABLE = 1;
    /**
     * 电池电量（0关闭 1开启）
     */
    public final static int BATTERY_DISABLE = 0;
    public final static int BATTERY_ENABLE = 1;

    /**
     * 电量通知开关
     */
    public final static boolean NOTIFICATION_BATTERY_DISABLE = false;
    /**
     * Unlike the int toggles above, the battery notification switch is a boolean, false for off
     * and true for on.
     */
    public final static boolean NOTIFICAION_BATTERY_ENABLE = true;
    /**
     * 反拍、旋腕
     */
    public final static int ROTATE_DISABLE = 0;
    public final static int ROTATE_ENABLE = 1;
    /**
     * 第三方应用指向
     */
    public final static int OTHER_APP_WECHAT = 1;
    public final static int OTHER_APP_QQ = 2;
    public final static int OTHER_APP_FACEBOOK = 3;
    public final static int OTHER_APP_TWITTER = 4;
    public final static int OTHER_APP_WHATSAPP = 5;
    public final static int OTHER_APP_INSTAGRAM = 6;
    public final static int OTHER_APP_LINE = 7;
    /**
     * 数据共享key
     */
    public final static String VAST_ALARM_ENABLED = "vast_alarm_enabled"; //闹钟是否开启key
    public final static String VAST_ALARM_HOUR = "vast_alarm_hour"; //闹钟小时key
    public final static String VAST_ALARM_MINUTE = "vast_alarm_minute"; //闹钟分钟key
    public final static String VAST_ALARM_REPEAT = "vast_alarm_repeat";  //重复周期
    public final static String VAST_ALARM_NAME = "vast_alarm_name";
    public final static String VAST_ALARM_NUMBER = "vast_alarm_number";
    /**
     * 日历间隔
     */
    public final static int CALENDAR_NOTIFY_MINUTE = 60;

    /**
     * 默认睡眠时长
     */
    public final static int SLEEP_DEFAULT = 8;

    /**
     * 智能闹钟
     */
    public static final boolean SMART_ALARM_ENABLE = true;
    public static final boolean SMART_ALARM_DISABLE = false;

    /**
     * 目标步数
     */
    public final static int TARGET_STEPS_DEFAULT = 8000;

    /**
     * ECG
     */
    public final static boolean ECG_START = true;
    /**
     * ECG follows the same boolean convention as the other measurement switches, true to start and
     * false to stop.
     */
    public final static boolean ECG_STOP = false;
}
