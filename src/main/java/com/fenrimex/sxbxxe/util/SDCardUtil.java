/*
 * Holds the app's absolute folder paths as static fields and creates the folders. init must run
 * before any field is read, since they stay null until then. Every path ends with a separator, so
 * file names are appended directly.
 */
package com.fenrimex.sxbxxe.util;

import android.content.Context;
import android.os.Environment;

import cn.trinea.android.common.util.FileUtils;

import java.io.File;

public class SDCardUtil {
	private static final String TAG = SDCardUtil.class.getSimpleName();
	
	private static final String APP = "bxxweb";//根目录
	private static final String LOGS = "logs";
	private static final String PHOTOS = "photos";//拍照目录
	/**
	 * This is "syncimg" here but "syncimgs" in FileUtil, so SYNIMG_PATH and FileUtil.getSyncImg
	 * name different folders.
	 */
	private static final String SYNCIMG = "syncimg";//同步照片目录
	private static final String PDF = "pdf";//PDF目录
	
	public static String SXTBWEB_ROOT_PATH;
	public static String LOGS_PATH;
	public static String PHOTOS_PATH;
	public static String SYNIMG_PATH;
	public static String PDF_PATH;
	
	public static void init(Context context){
		// Always placed under external storage, as <external>/bxxweb/<package>/; unlike
		// FileUtil.getFilesDir, this does not check mount state.
		SXTBWEB_ROOT_PATH = getSDCardPath() + File.separator + APP + File.separator + context.getPackageName() + File.separator;
		LOGS_PATH = SXTBWEB_ROOT_PATH + LOGS + File.separator;
		PHOTOS_PATH = SXTBWEB_ROOT_PATH + PHOTOS + File.separator;
		SYNIMG_PATH = SXTBWEB_ROOT_PATH + SYNCIMG + File.separator;
		PDF_PATH = SXTBWEB_ROOT_PATH + PDF + File.separator;
		
		FileUtils.makeDirs(SXTBWEB_ROOT_PATH);
		FileUtils.makeDirs(LOGS_PATH);
		FileUtils.makeDirs(PHOTOS_PATH);
		FileUtils.makeDirs(SYNIMG_PATH);
		FileUtils.makeDirs(PDF_PATH);
	}
	
	/**
	 * Mount state is checked only here and not by init, so callers that need it must ask
	 * separately.
	 */
	public static boolean isSDCardEnable(){
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	
	public static String getSDCardPath(){
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}
}
