// Stand-in for the second push SDK's receiver base class (com.baidu.android.pushservice.PushMessageReceiver),
// which no registry serves: the callbacks its subclasses implement. Nothing sends its broadcasts here.
package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;

import java.util.List;

/**
 * This stub leaves onReceive abstract, so nothing calls these callbacks; the SDK's class
 * implements onReceive and dispatches its broadcasts to them.
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {

    public abstract void onBind(Context context, int errorCode, String appid, String userId, String channelId,
                                String requestId);

    public abstract void onMessage(Context context, String message, String customContentString);

    public abstract void onNotificationClicked(Context context, String title, String description,
                                               String customContentString);

    public abstract void onNotificationArrived(Context context, String title, String description,
                                               String customContentString);

    public abstract void onSetTags(Context context, int errorCode, List<String> successTags, List<String> failTags,
                                   String requestId);

    public abstract void onDelTags(Context context, int errorCode, List<String> successTags, List<String> failTags,
                                   String requestId);

    public abstract void onListTags(Context context, int errorCode, List<String> tags, String requestId);

    public abstract void onUnbind(Context context, int errorCode, String requestId);
}
