/*
 * Sets up process-wide services at startup and exposes the application and its context through
 * static getters. onCreate stores both first, then initialises the database, network and sharing
 * libraries, sets up keep-alive handling for BluetoothLeService and starts it, and finally calls
 * UserModel.user(). Both getters return null until onCreate has run.
 */
package com.fenrenex.app;

import android.content.Context;

import androidx.multidex.MultiDexApplication;

import com.fenrenex.model.UserModel;
import com.fenrenex.service.BluetoothLeService;
import com.lzy.okgo.OkGo;
import com.umeng.socialize.Config;
import com.umeng.socialize.UMShareAPI;
import com.obtevel.hellodaemon.DaemonEnv;

import org.litepal.LitePalApplication;

public class MyApplication extends MultiDexApplication {

    public static MyApplication instance;

    private static Context sContext;

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;
        // 初始化数据库
        sContext = getApplicationContext();
        LitePalApplication.initialize(this);

        // 初始化网络库OkGo
        OkGo.init(this);

        //集成初始化
        UMShareAPI.get(this);

        Config.DEBUG = false;

        // kaka service的守护配置
        DaemonEnv.initialize(this, BluetoothLeService.class, 360000);
        // The flag is set to false before startServiceMayBind so the service starts with it
        // cleared.
        BluetoothLeService.sShouldStopService = false;
        DaemonEnv.startServiceMayBind(BluetoothLeService.class);

        UserModel.user();
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return sContext;
    }

    /**
     * A width and height pair. Being a non-static inner class, each instance holds a reference to
     * its MyApplication.
     */
    class Size {

        public float width;

        public float height;

        public Size(float width, float height) {
            this.width = width;
            this.height = height;
        }

    }

}
