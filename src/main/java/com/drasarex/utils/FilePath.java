/*
 * Derives the app's folders on external storage and lets the public key path be overridden.
 */
package com.drasarex.utils;

import android.os.Environment;

import java.io.File;

public class FilePath {
	
	public static String appName = "HiScene";
	/**
	 * Computed once, when the class loads, from appName's value at that time. Changing appName
	 * later does not move these paths.
	 */
	public static final String appname = Environment.getExternalStorageDirectory().getPath() + File.separator + appName;
	public static final String appname_ = appname  + File.separator;

	public static final String appname_reco = appname_ + "reco" ;
	public static final String appname_reco_ = appname_reco  + File.separator;
	
	public static String keyPath = null;
	
	public static String getPublicKeyPath()
	{
		// Falls back to the reco folder path, which ends in a separator, until setPublicKeyPath
		// gives a non-null path. Setting null restores the fallback.
		return keyPath == null ? appname_reco_ : keyPath;
	}
	
	public static void setPublicKeyPath(String path)
	{
		keyPath = path;
	}
}
