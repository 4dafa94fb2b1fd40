// Stand-in for the speech-cloud SDK (com.sinovoice.hcicloudsdk): the licence expiry time that
// HciCloudSys.hciGetAuthExpireTime fills in, in seconds since 1970.
package com.sinovoice.hcicloudsdk.common;

public class AuthExpireTime {
    private long expireTime;

    public long getExpireTime() {
        return expireTime;
    }
}
