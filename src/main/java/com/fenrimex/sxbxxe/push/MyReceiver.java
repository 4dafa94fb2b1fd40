/*
 * Routes push messages from the push SDK into React Native. Once MainActivity reports that its
 * React content has loaded, each extras JSON string is emitted to JavaScript as a "pushServer"
 * event; before that point it is saved through PushMessage instead. Binding only logs the push id,
 * and the other callbacks do nothing.
 */
package com.fenrimex.sxbxxe.push;

import android.content.Context;
import android.util.Log;

import com.fenrimex.sxbxxe.db.modules.PushMessage;
import com.fenrimex.sxbxxe.ui.MainActivity;
import com.example.mysdk.recevier.CpicJPushRecevier;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DeviceEventManagerModule;

/**
 * 极光推进的广播信息
 *
 */
public class MyReceiver extends CpicJPushRecevier {

    @Override
    public void onCpicBind(Context context, String pushid) {
        Log.d("pushId", pushid);
    }

    @Override
    public void onCpicFailure(Context context, String message) {

    }

    @Override
    public void onCpicMessage(Context context, String extrasJson) {

        Log.d("cpicpush", extrasJson);
        // Relies on static state in MainActivity: this flag, and mContext, which is cast to
        // MainActivity to reach its current React context.
        if (MainActivity.isRnLoadOk) {
            //渲染完毕 直接接收
            ReactContext reactContext = ((MainActivity) MainActivity.mContext).mReactInstanceManager.getCurrentReactContext();
            reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("pushServer", extrasJson);
        } else {
            //渲染不完毕 存储到本地
            PushMessage insPushMessage = PushMessage.getInstance(context);
            insPushMessage.save(extrasJson);
        }
    }

    @Override
    public void onCpicNotiication(Context context, int notificationId, String title, String content) {

    }

    @Override
    public void onCpicClickNotiication(Context context, int notificationId, String title, String content) {

    }
}
