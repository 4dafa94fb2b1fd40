// Stand-in for the speech-cloud SDK (com.sinovoice.hcicloudsdk), which no registry serves and which runs on
// the vendor's native engines and cloud: the system API the app calls. It holds no licence and gets none:
// reading the licence expiry fails and the online renewal is always refused, so no capability can be used.
// It never contacts the cloud address it is given.
package com.sinovoice.hcicloudsdk.api;

import android.content.Context;

import com.sinovoice.hcicloudsdk.common.AuthExpireTime;
import com.sinovoice.hcicloudsdk.common.HciParam;

public class HciCloudSys {
    private static final int ERR_NONE = 0;
    private static final int ERR_CONFIG_INVALID = 2;
    private static final int ERR_SYS_NOT_INIT = 3;
    private static final int ERR_AUTH_FILE_INVALID = 12;
    private static final int ERR_CHECK_AUTH_REFUSED = 13;
    private static final int ERR_SYS_ALREADY_INIT = 101;

    private static boolean initialized;

    public static synchronized int hciInit(String config, Context context) {
        if (initialized) {
            return ERR_SYS_ALREADY_INIT;
        }
        for (String key : new String[]{"authPath", "cloudUrl", "developerKey", "appKey"}) {
            String value = HciParam.valueOf(config, key);
            if (value == null || value.isEmpty()) {
                return ERR_CONFIG_INVALID;
            }
        }
        initialized = true;
        return ERR_NONE;
    }

    /** No licence is held, so there is no expiry time to read. */
    public static synchronized int hciGetAuthExpireTime(AuthExpireTime expireTime) {
        return initialized ? ERR_AUTH_FILE_INVALID : ERR_SYS_NOT_INIT;
    }

    /** The online licence renewal: always refused. */
    public static synchronized int hciCheckAuth() {
        return initialized ? ERR_CHECK_AUTH_REFUSED : ERR_SYS_NOT_INIT;
    }

    public static synchronized int hciRelease() {
        if (!initialized) {
            return ERR_SYS_NOT_INIT;
        }
        initialized = false;
        return ERR_NONE;
    }

    public static String hciGetErrorInfo(int code) {
        switch (code) {
            case ERR_NONE:
                return "success";
            case ERR_CONFIG_INVALID:
                return "invalid config";
            case ERR_SYS_NOT_INIT:
                return "system not initialized";
            case ERR_AUTH_FILE_INVALID:
                return "authorization file missing or invalid";
            case ERR_CHECK_AUTH_REFUSED:
                return "authorization refused";
            case ERR_SYS_ALREADY_INIT:
                return "system already initialized";
            default:
                return "unknown error " + code;
        }
    }
}
