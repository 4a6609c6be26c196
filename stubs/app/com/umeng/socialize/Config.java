// Stands in for the Umeng share SDK's com.umeng.socialize.Config (a sign-in/share service, not served
// and not rebuilt): the DEBUG switch that turns the SDK's log on.
package com.umeng.socialize;

public class Config {

    public static boolean DEBUG = false;
}
