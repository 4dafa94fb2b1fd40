/*
 * Stand-in for MobTech ShareSDK (cn.sharesdk.*), which no public registry serves: a share service,
 * so only the members the app calls. No WeChat client is reached; see OnekeyShare.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.wechat.favorite.WechatFavorite;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The one-key share panel. The real panel lists the platforms and shares to the one the user
 * taps; this one prepares the content of every listed (not hidden) platform as a tap would, with
 * the customize callback, and keeps it in {@link #getShares()} instead of opening a client.
 */
public class OnekeyShare {
    private static final List<Object[]> shares = Collections.synchronizedList(new ArrayList<Object[]>());

    private final Set<String> hiddenPlatforms = new HashSet<>();
    private String title;
    private String text;
    private ShareContentCustomizeCallback customizeCallback;

    public void addHiddenPlatform(String platform) {
        hiddenPlatforms.add(platform);
    }

    /** Silent sharing skips the edit page, which this panel does not have. */
    public void setSilent(boolean silent) {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
        this.customizeCallback = callback;
    }

    public void show(Context context) {
        for (Platform platform : Arrays.asList(new Wechat(), new WechatMoments(), new WechatFavorite())) {
            if (hiddenPlatforms.contains(platform.getName())) {
                continue;
            }
            Platform.ShareParams params = new Platform.ShareParams();
            params.setTitle(title);
            params.setText(text);
            if (customizeCallback != null) {
                customizeCallback.onShare(platform, params);
            }
            shares.add(new Object[]{platform.getName(), params});
        }
    }

    /** Each share prepared by {@link #show}: {platform name, Platform.ShareParams}, in order. */
    public static List<Object[]> getShares() {
        synchronized (shares) {
            return new ArrayList<>(shares);
        }
    }
}
