/*
 * Stand-in for MobTech ShareSDK (cn.sharesdk.*), which no public registry serves: a share service,
 * so only the members the app calls. No WeChat client is reached; see OnekeyShare.
 */
package cn.sharesdk.wechat.moments;

import cn.sharesdk.framework.Platform;

public class WechatMoments extends Platform {
    public static final String NAME = "WechatMoments";

    public WechatMoments() {
        super(NAME);
    }
}
