/*
 * Wraps ShortcutBadger so callers can set or clear the number shown on the app's launcher icon
 * badge.
 */
package com.fenrimex.sxbxxe.react.modules.device;

import android.content.Context;

import me.leolin.shortcutbadger.ShortcutBadger;

public class BadgeCountUtils {
    public static void setBadgeCount(Context context, int count) {
        ShortcutBadger.applyCount(context, count);
    }

    public static void removeBadge(Context context) {
        ShortcutBadger.removeCount(context);
    }
}
