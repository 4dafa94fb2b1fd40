/*
 * Static wrappers around android.util.Log at the debug, error, info, warn and verbose levels, all
 * writing under the shared Tag. Each level has a plain overload and one that prefixes the caller's
 * simple class name and "=>". For example, d(this, "x") called from a class Foo logs "Foo=>x".
 */
package com.drasarex.log;

import android.util.Log;

public class AR3DLibLog {
    /**
     * Public and mutable, so reassigning it changes the tag of every later message from all these
     * methods.
     */
    public static String Tag="AR3DLib";

    public static void	 d (String message) {
        Log.d(Tag, message);
    }
    /**
     * 传入this，以类的简称作前缀 类名=>xxxxxx
     */
    public static void	 d (Object classPointer,String message) {

        // A null classPointer throws NullPointerException from getClass.
        Log.d(Tag, classPointer.getClass().getSimpleName()+"=>"+message);
    }

    public static void	 e (String message) {
        Log.e(Tag, message);
    }
    /**
     * 传入this，以类的简称作前缀 类名=>xxxxxx
     */
    public static void	 e (Object classPointer,String message) {

        Log.e(Tag, classPointer.getClass().getSimpleName()+"=>"+message);
    }

    public static void	 i (String message) {
        Log.i(Tag, message);
    }
    /**
     * 传入this，以类的简称作前缀 类名=>xxxxxx
     */
    public static void	 i (Object classPointer,String message) {

        Log.i(Tag, classPointer.getClass().getSimpleName()+"=>"+message);
    }

    public static void	 w (String message) {
        Log.w(Tag, message);
    }
    /**
     * 传入this，以类的简称作前缀 类名=>xxxxxx
     */
    public static void	 w (Object classPointer,String message) {

        Log.w(Tag, classPointer.getClass().getSimpleName()+"=>"+message);
    }

    public static void	 v (String message) {
        Log.v(Tag, message);
    }
    /**
     * 传入this，以类的简称作前缀 类名=>xxxxxx
     */
    public static void	 v (Object classPointer,String message) {

        Log.v(Tag, classPointer.getClass().getSimpleName()+"=>"+message);
    }
}
