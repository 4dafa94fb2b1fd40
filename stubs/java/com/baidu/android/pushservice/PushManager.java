// Stand-in for the second push SDK's service control (com.baidu.android.pushservice.PushManager), which no
// registry serves and which needs the vendor's cloud: only the members this project calls. The push gateway
// stand-in assigns channel 1 (the other SDK), so this one is never started; its calls do nothing.
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {

    private PushManager() {
    }

    public static void startWork(Context context, int loginType, String apiKey) {
    }

    public static void stopWork(Context context) {
    }

    public static void resumeWork(Context context) {
    }

    public static void setNoDisturbMode(Context context, int startHour, int startMinute, int endHour, int endMinute) {
    }
}
