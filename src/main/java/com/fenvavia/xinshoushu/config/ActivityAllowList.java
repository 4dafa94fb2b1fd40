/*
 * Keeps a settable static list of activity names and reports whether a name is absent from it.
 * ACTIVITY_NAMES separately holds the camera activity class name that ConfigManager looks for
 * among the declared activities.
 */
package com.fenvavia.xinshoushu.config;

import com.fenvavia.xinshoushu.hardware.camera.CameraActivity;

import java.util.ArrayList;
import java.util.Iterator;

public final class ActivityAllowList {
    private static ArrayList activityList;
    public static final String[] ACTIVITY_NAMES = new String[]{CameraActivity.class.getName()};
    private static ArrayList getActivityList(){ return activityList; }
    public static void setActivityList(ArrayList list){ activityList = list; }
    /**
     * An unset list counts every name as listed, so the method returns false. Names are compared
     * exactly.
     */
    public static boolean isAllowed(String activityName){
        if(activityList == null)
            return false;
        for(Iterator iterator = activityList.iterator(); iterator.hasNext();){
            String name = (String)iterator.next();
            // activityName must not be null, because equals is called on it.
            if(activityName.equals(name))
                return false;
        }
        // Reached only when no entry equals the name.
        return true;
    }
}
