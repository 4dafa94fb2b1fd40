/*
 * Stand-in for MobTech ShareSDK (cn.sharesdk.*), which no public registry serves: a share service,
 * so only the members the app calls. No WeChat client is reached; see OnekeyShare.
 */
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {
    public static final String NAME = "Wechat";

    public Wechat() {
        super(NAME);
    }
}
