/*
 * Starts activities and then applies an ActivityAnimUtil enter animation on the calling activity.
 * The toActivity overloads fill in defaults (an empty Bundle, DEFAULT animation,
 * FLAG_ACTIVITY_NEW_TASK) and all end in toActivity(Activity, Intent, int). The
 * toActivityForResult overloads end in the Intent-based variant, which calls
 * startActivityForResult with the request code.
 */
package belletec.frame.act;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;

/**
 * <p>
 * description activity工具方法
 */
public class ActivityUtil {
    /**
     * 安装apk
     */
    public static void showSetupIntent(Context mCon, String path) {
        // NEW_TASK is set because mCon may be any Context, and starting an activity from outside
        // an Activity needs it; the data is a file Uri typed as an APK so the package installer
        // handles it.
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)),
                "application/vnd.android.package-archive");
        mCon.startActivity(intent);
    }

    public static void toActivity(Activity from, Class<?> to) {
        toActivity(from, to, new Bundle());
    }

    public static void toActivity(Activity from, Class<?> to, int anim) {
        toActivity(from, to, new Bundle(), anim);
    }

    public static void toActivity(Activity from, Class<?> to, Bundle bundle) {
        toActivity(from, to, bundle, ActivityAnimUtil.DEFAULT);
    }

    public static void toActivity(Activity from, Class<?> to, Bundle bundle, int anim) {
        // FLAG_ACTIVITY_NEW_TASK becomes the default here; callers who pass their own flags get
        // only those flags.
        toActivity(from, to, bundle, anim, Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /**
     * 页面内跳转
     *
     * @param from
     * @param to
     * @param bundle
     * @param anim
     * @param flags
     */
    public static void toActivity(Activity from, Class<?> to, Bundle bundle, int anim, int ... flags) {
        Intent intent = new Intent(from, to);
        // A call with no varargs gives an empty array, so no flags are added; a null bundle simply
        // adds no extras.
        if (flags != null)
            for (int i = 0; i < flags.length; i++) {
                intent.addFlags(flags[i]);
            }
        if (bundle != null) intent.putExtras(bundle);
        toActivity(from, intent, anim);
    }

    /**
     * 从from跳转到to
     *
     * @param from
     * @param intent
     * @param anim
     */
    public static void toActivity(Activity from, Intent intent, int anim) {
        from.startActivity(intent);
        // The transition is set on from right after startActivity, which is when
        // overridePendingTransition applies to the launch.
        ActivityAnimUtil.setAnimEnter(from, anim);
    }

    public static void toActivityForResult(Activity from, Class<?> to, int requestCode) {
        toActivityForResult(from, to, new Bundle(), ActivityAnimUtil.DEFAULT, requestCode);
    }

    public static void toActivityForResult(Activity from, Class<?> to, Bundle bundle, int requestCode) {
        toActivityForResult(from, to, bundle, ActivityAnimUtil.DEFAULT, requestCode);
    }

    /**
     * 通过id跳
     *
     * @param from
     * @param to
     * @param bundle
     * @param anim
     */
    public static void toActivityForResult(Activity from, Class<?> to, Bundle bundle, int anim, int requestCode) {
        Intent intent = new Intent(from, to);
        // No NEW_TASK, which would cancel the result at once. The bundle goes straight to putExtras
        // with no null check, unlike toActivity.
        intent.putExtras(bundle);
        toActivityForResult(from, intent, anim, requestCode);
    }

    public static void toActivityForResult(Activity from, Intent intent, int anim, int requestCode) {
        from.startActivityForResult(intent, requestCode);
        ActivityAnimUtil.setAnimEnter(from, anim);
    }
}
