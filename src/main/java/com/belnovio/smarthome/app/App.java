package com.belnovio.smarthome.app;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import cn.talrarix.sourdough.Sourdough;
import cn.talrarix.sourdough.context.BaseApplication;
import com.belnovio.smarthome.base.socket.SocketApiManager;
import com.belnovio.smarthome.wifisocket.WifiSocketApiManager;
import com.blankj.utilcode.utils.Utils;

import io.reactivex.schedulers.Schedulers;

/**
 * The application: the one instance, the flags the socket layer shares and the activity on top.
 * Java, so that the static fields and their getX/setX forms can both be called.
 */
public class App extends BaseApplication {
    public static App instance;
    public static boolean identifyIsOk;
    public static boolean identifyWifiIsOk;
    public static boolean goToPageOne;
    public static String wifi_devList_ver = "";

    private static boolean socketsInitialized;

    private Activity topActivity;

    public static App getInstance() {
        return instance;
    }

    public static void setIdentifyIsOk(boolean identifyIsOk) {
        App.identifyIsOk = identifyIsOk;
    }

    public static void setIdentifyWifiIsOk(boolean identifyWifiIsOk) {
        App.identifyWifiIsOk = identifyWifiIsOk;
    }

    public boolean isDebuggable() {
        return (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public Activity getTopActivity() {
        return topActivity;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Utils.init(this);
        Sourdough.INSTANCE.initialize(isDebuggable());
        // Building the socket clients resolves the servers' host names, which must not run on the
        // main thread. The managers are process-wide, so their delegates are registered once.
        if (!socketsInitialized) {
            socketsInitialized = true;
            Schedulers.io().scheduleDirect(() -> {
                SocketApiManager.INSTANCE.initialize();
                WifiSocketApiManager.INSTANCE.initialize();
            });
        }
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                topActivity = activity;
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                topActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (topActivity == activity) topActivity = null;
            }
        });
    }
}
