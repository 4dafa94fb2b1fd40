/*
 * getDeviceInfo fills a new object from Build constants, the context's package name and its
 * display metrics; os is fixed when the object is created.
 */
package com.fenvavia.xinshoushu.beans;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

/**
 * The device a business was signed on, as sent in the upload datagram. Only values that need no
 * permission.
 */
public class DeviceInfo {
    public String os = "Android";
    public String osVersion;
    public int sdkInt;
    public String manufacturer;
    public String model;
    public String packageName;
    public int screenWidth;
    public int screenHeight;
    public int densityDpi;

    /**
     * Each call reads the values anew and returns a new object; nothing is cached.
     */
    public static DeviceInfo getDeviceInfo(Context context) {
        DeviceInfo info = new DeviceInfo();
        info.osVersion = Build.VERSION.RELEASE;
        info.sdkInt = Build.VERSION.SDK_INT;
        info.manufacturer = Build.MANUFACTURER;
        info.model = Build.MODEL;
        info.packageName = context.getPackageName();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // These pixel sizes follow the current orientation, so turning the device swaps width and
        // height.
        info.screenWidth = dm.widthPixels;
        info.screenHeight = dm.heightPixels;
        info.densityDpi = dm.densityDpi;
        return info;
    }
}
