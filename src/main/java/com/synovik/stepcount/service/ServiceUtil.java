/*
 * Checks whether a service with the given fully qualified class name is among the services
 * ActivityManager reports as running.
 */
package com.synovik.stepcount.service;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class ServiceUtil {

    // 服务是否在运行（按完整类名）
    public static boolean isServiceWorked(Context context, String serviceName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE puts no limit on the count returned. On newer Android versions the
        // list covers only the caller's own services.
        List<ActivityManager.RunningServiceInfo> running = am.getRunningServices(Integer.MAX_VALUE);
        if (running != null) {
            for (ActivityManager.RunningServiceInfo info : running) {
                if (info.service != null && serviceName.equals(info.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }
}
