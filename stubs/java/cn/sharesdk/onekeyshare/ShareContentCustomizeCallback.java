/*
 * Stand-in for MobTech ShareSDK (cn.sharesdk.*), which no public registry serves: a share service,
 * so only the members the app calls. No WeChat client is reached; see OnekeyShare.
 */
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

/** Lets the app set each platform's own share content before it is shared. */
public interface ShareContentCustomizeCallback {
    void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
