package com.fenvavia.xinshoushu.config;

import java.util.ArrayList;

/**
 * Permissions the SDK's evidence capture needs, and which of them the app does not request.
 */
public final class PermissionAllowList {
    public static final String[] PERMISSION_NAMES = new String[]{"android.permission.CAMERA", "android.permission.RECORD_AUDIO"};
    private static ArrayList unsupportedPermissions;

    public static void setUnsupportedPermissions(ArrayList list) {
        unsupportedPermissions = list;
    }

    /** True when the list is set and does not hold the permission (as ActivityAllowList). */
    public static boolean isAllowed(String permissionName) {
        return unsupportedPermissions != null && !unsupportedPermissions.contains(permissionName);
    }
}
