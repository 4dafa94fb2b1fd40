/*
 * Turns server response strings into objects and shows error messages. The parse methods run Gson
 * and return null or a supplied default instead of throwing, while getInt and getString read one
 * top-level field and let parse errors propagate. success builds on getString to test whether
 * "result" equals "SUCCESS". The error helpers show a Tip when the context is an Activity and a
 * toast otherwise.
 */
package com.fenrimex.sxbxxe.util;

import android.app.Activity;
import android.content.Context;

import belletec.frame.init.C;
import belletec.frame.toast.ToastBuild;

import com.blueware.agent.android.instrumentation.GsonInstrumentation;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Type;
import java.util.List;

public class ParseUtil {
    public static void toast(String data) {
        ToastBuild.with(C.context).text(data).show();
    }

    public static void error(Context context, String data){
        if (context instanceof Activity) {
            Tip.create((Activity) context).error().text(data).show();
        } else {
            ToastBuild.with(context).text(data).show();
        }
    }

    public static void error(String data, String tip){
        error(C.context, data, tip);
    }

    public static void error(Context context, String data, String tip){
        // The else below pairs with this outer test because it has no braces: an exact "[]" body
        // shows the caller's tip, while anything else, null included, replaces the tip with a
        // parse-failure message followed by the data.
        if(data != null && data.equals("[]"))
            if (context instanceof Activity) {
                Tip.create((Activity) context).error().text(tip).show();
            } else {
                ToastBuild.with(context).text(tip).show();
            }
        else {
            tip = "数据解析失败！\n" + data;
            if (context instanceof Activity) {
                Tip.create((Activity) context).error().text(tip).show();
            } else {
                ToastBuild.with(context).text(tip).show();
            }
        }
    }

    public static <T> T parse(String data, Class<T> classT){
        T result = null;
        try {
            Gson gson = new Gson();
            result = GsonInstrumentation.fromJson(gson, data, classT);
        } catch (Exception e) {
        }
        return result;
    }

    public static <T> T parseList(String data, Type type){
        // Delegates with a null default, so a failed or null parse returns null.
        return (T) parseList(data, type, null);
    }

    public static <T extends List<?>> T parseList(String data, Type type, T defaultT){
        try {
            Gson gson = new Gson();
            T result = GsonInstrumentation.fromJson(gson, data, type);
            // Keeps the caller's default when Gson yields null.
            if(result != null)
                defaultT = result;
        } catch (Exception e) {}
        return defaultT;
    }

    public static boolean success(String data){
        try{
            String result = getString(data, "result");
            if("SUCCESS".equals(result)){
                return true;
            }
        }catch (Exception e){}
        return false;
    }

    public static int getInt(String data, String name){
        JsonParser jsonParser = new JsonParser();
        JsonObject jsonObj = jsonParser.parse(data).getAsJsonObject();
        return jsonObj.get(name).getAsInt();
    }

    public static String getString(String data, String name){
        JsonParser jsonParser = new JsonParser();
        JsonObject jsonObj = jsonParser.parse(data).getAsJsonObject();
        return jsonObj.get(name).getAsString();
    }
}
