// Stands in for HelloDaemon's AbsWorkService (the keep-alive library is not served; the code uses its
// own package com.obtevel.hellodaemon): the base of a work service that runs sticky, starts its work
// when it is not running, stops when the subclass says it should, and is started again when it is
// killed or its task is removed while it should keep running.
package com.obtevel.hellodaemon;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class AbsWorkService extends Service {

    protected boolean mFirstStarted = true;

    /** Whether the work should stop now (e.g. the user turned it off); null counts as false. */
    public abstract Boolean shouldStopService(Intent intent, int flags, int startId);

    public abstract void startWork(Intent intent, int flags, int startId);

    public abstract void stopWork(Intent intent, int flags, int startId);

    /** Whether the work is already running; null counts as false. */
    public abstract Boolean isWorkRunning(Intent intent, int flags, int startId);

    public abstract IBinder onBind(Intent intent, Void alwaysNull);

    /** Called when the service is being destroyed or its task removed. */
    public abstract void onServiceKilled(Intent rootIntent);

    protected int onStart(Intent intent, int flags, int startId) {
        if (mFirstStarted) {
            mFirstStarted = false;
            // The library starts its watchdog service here, and that service schedules the
            // wake-ups. This stub instead starts and binds the work service itself.
            DaemonEnv.startServiceMayBind(getClass());
        }
        if (Boolean.TRUE.equals(shouldStopService(intent, flags, startId))) {
            stopService(intent, flags, startId);
        } else if (!Boolean.TRUE.equals(isWorkRunning(intent, flags, startId))) {
            startWork(intent, flags, startId);
        }
        return START_STICKY;
    }

    void stopService(Intent intent, int flags, int startId) {
        stopWork(intent, flags, startId);
        if (DaemonEnv.sInitialized) {
            DaemonEnv.cancelWakeUp(getClass());
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return onStart(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        onStart(intent, 0, 0);
        return onBind(intent, null);
    }

    protected void onEnd(Intent rootIntent) {
        onServiceKilled(rootIntent);
        if (!Boolean.TRUE.equals(shouldStopService(null, 0, 0)) && DaemonEnv.sInitialized) {
            DaemonEnv.startServiceSafely(new Intent(getApplication(), getClass()));
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        onEnd(rootIntent);
    }

    @Override
    public void onDestroy() {
        onEnd(null);
    }
}
