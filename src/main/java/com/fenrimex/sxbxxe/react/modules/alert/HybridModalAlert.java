package com.fenrimex.sxbxxe.react.modules.alert;

import android.app.Activity;
import android.view.View;

import com.fenrimex.sxbxxe.util.StringUtils;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.UiThreadUtil;

/**
 * React Native module "HybridModalAlert" that shows one native two-button dialog at a time and
 * reports the pressed button through the callback.
 */
public class HybridModalAlert extends ReactContextBaseJavaModule {
    private boolean canShow = true;
    public HybridModalAlert(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "HybridModalAlert";
    }



    @ReactMethod
    public void alert(ReadableMap args, final Callback callback) {
        // While a dialog is open, canShow is false. A call made meanwhile returns at once and its
        // callback is never invoked. A button click, or a dialog that fails to show, sets canShow
        // back to true.
        if (canShow) {
            canShow = false;
        }else {
            return;
        }
        final Activity activity = getCurrentActivity();
        final String title = args.getString("title");
        final String message = args.getString("message");
        final String okText = args.getString("okText");
        final String cancelText = args.getString("cancelText");

        // The dialog is built on the UI thread; the strings are read from args beforehand so the
        // Runnable only captures plain values.
        UiThreadUtil.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                AlertDialog dialog = new AlertDialog(activity).builder();
                dialog.setTitle(title);
                dialog.setMsg(message);
                // Non-cancelable, so closing goes through a button listener, which resets
                // canShow.
                dialog.setCancelable(false);

                if (StringUtils.isNotEmpty(okText)){
                    dialog.setPositiveButton(okText, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Callback argument 0 means the ok button, 1 means the cancel button.
                            callback.invoke(0);
                            canShow = true;
                        }
                    });
                }
                if (StringUtils.isNotEmpty(cancelText)){
                    dialog.setNegativeButton(cancelText, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            callback.invoke(1);
                            canShow = true;
                        }
                    });
                }

                dialog.show();
                } catch (Exception e) {
                    // The dialog could not be built or shown: later alerts may show again.
                    canShow = true;
                }
            }
        });
    }
}
