/*
 * Stand-in for trinea android-common (cn.trinea.android.common.util), which no registry serves:
 * a small working replacement with the members the app calls, behaving as the library does.
 */
package cn.trinea.android.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {

    public static String getCurrentTimeInString(SimpleDateFormat dateFormat) {
        return dateFormat.format(new Date(System.currentTimeMillis()));
    }
}
