package com.fenrimex.sxbxxe.react.modules.qrcode;

import android.graphics.Bitmap;
import android.util.Base64;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

import java.io.ByteArrayOutputStream;

/**
 * Module "HybridQRCode". JS calls no method of it; its bitmaptoString is used by
 * HybridHeadPortrait for data URIs.
 */
public class HybridQRCode extends ReactContextBaseJavaModule {

    public HybridQRCode(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "HybridQRCode";
    }

    /**
     * 图片转成 PNG 的 Base64 字符串(不换行)
     */
    public static String bitmaptoString(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
    }
}
