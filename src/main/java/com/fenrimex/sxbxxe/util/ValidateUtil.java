/*
 * Checks an HTTP status code: 200 returns true, any other positive code shows a server-error
 * message containing the code, and zero or below is treated as no network. Each message appears as
 * a Tip on an Activity or as a toast elsewhere.
 */
package com.fenrimex.sxbxxe.util;

import android.app.Activity;
import android.content.Context;

import belletec.frame.init.C;
import belletec.frame.toast.ToastBuild;

public class ValidateUtil {

    public static boolean validate(int code){
        return validate(C.context, code);
    }

    public static boolean validate(Context context, int code){
        boolean result = false;
        // For example, 404 shows the server message with 404 in it and returns false.
        if(code > 0 ){
            if(code == 200 ){
                result = true;
            }else {
                String tip = "服务器连接异常（"+ code + "），请稍后再试！";
                if (context instanceof Activity) {
                    Tip.create((Activity) context).error().text(tip).show();
                } else {
                    ToastBuild.with(context).text(tip).show();
                }
            }
        }else {
            String tip = "网络连接异常，请检查网络设置！";
            if (context instanceof Activity) {
                Tip.create((Activity) context).error().text(tip).show();
            } else {
                ToastBuild.with(context).text(tip).show();
            }
        }
        return result;
    }
}
