// Stands in for HelloDaemon's DaemonEnv (the keep-alive library is not served; the code uses its own
// package com.obtevel.hellodaemon): starts the work service, binds to it so a lost service is started
// again, and has AlarmManager start it again every wake-up interval.
package com.obtevel.hellodaemon;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public final class DaemonEnv {

    static final int DEFAULT_WAKE_UP_INTERVAL = 6 * 60 * 1000;
    private static final int MINIMAL_WAKE_UP_INTERVAL = 3 * 60 * 1000;

    static Context sApp;
    static Class<? extends AbsWorkService> sServiceClass;
    static int sWakeUpInterval = DEFAULT_WAKE_UP_INTERVAL;
    static boolean sInitialized;

    private static final Map<Class<? extends Service>, ServiceConnection> BIND_STATE_MAP = new HashMap<>();

    private DaemonEnv() {
    }

    public static void initialize(Context app, Class<? extends AbsWorkService> serviceClass, Integer wakeUpInterval) {
        sApp = app.getApplicationContext() != null ? app.getApplicationContext() : app;
        sServiceClass = serviceClass;
        if (wakeUpInterval != null) {
            sWakeUpInterval = Math.max(wakeUpInterval, MINIMAL_WAKE_UP_INTERVAL);
        }
        sInitialized = true;
    }

    public static void startServiceMayBind(final Class<? extends Service> serviceClass) {
        if (!sInitialized) {
            return;
        }
        final Intent i = new Intent(sApp, serviceClass);
        startServiceSafely(i);
        // The library leaves periodic wake-ups to its own watchdog service; this stub instead sets
        // a repeating AlarmManager alarm on every start.
        scheduleWakeUp(i);
        if (BIND_STATE_MAP.get(serviceClass) != null) {
            return;
        }
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                startServiceSafely(i);
                if (sInitialized) {
                    sApp.bindService(i, this, Context.BIND_AUTO_CREATE);
                }
            }
        };
        // A work service may return no binder (then onServiceConnected never comes): the binding
        // is counted when it is made.
        if (sApp.bindService(i, connection, Context.BIND_AUTO_CREATE)) {
            BIND_STATE_MAP.put(serviceClass, connection);
        }
    }

    public static void startServiceSafely(Intent i) {
        if (!sInitialized) {
            return;
        }
        try {
            sApp.startService(i);
        } catch (Exception e) {
            Log.w("DaemonEnv", "could not start " + i.getComponent(), e);
        }
    }

    /** Has AlarmManager start the service again every wake-up interval. */
    private static void scheduleWakeUp(Intent i) {
        AlarmManager am = (AlarmManager) sApp.getSystemService(Context.ALARM_SERVICE);
        if (am == null) {
            return;
        }
        PendingIntent pi = PendingIntent.getService(sApp, 0, i,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + sWakeUpInterval, sWakeUpInterval, pi);
    }

    static void cancelWakeUp(Class<? extends Service> serviceClass) {
        AlarmManager am = (AlarmManager) sApp.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pi = PendingIntent.getService(sApp, 0, new Intent(sApp, serviceClass),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        if (am != null && pi != null) {
            am.cancel(pi);
        }
    }
}
