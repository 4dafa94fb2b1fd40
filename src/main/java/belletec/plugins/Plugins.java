/*
 * Keeps process-wide settings in static fields: the application context, an environment string,
 * shared preferences, screen size and storage directories. The init methods are meant to run at
 * startup before anything reads the fields, and initApplication also hands the context to
 * RES.init. Directory paths come from one of the two initPath overloads, and each getter creates
 * its directory on demand before returning it.
 */
package belletec.plugins;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import belletec.frame.init.RES;

import java.io.File;

public class Plugins {
	/**
	 * These fields hold null, an empty string or zero until their init method runs; AppData, for
	 * example, returns an empty environment if initEnvironment was never called.
	 */
	public static Context context = null;
	public static String environment = "";
	public static SharedPreferences systemSP = null;
	public static int SCREEN_WIDTH = 0;
	public static int SCREEN_HEIGHT = 0;

	public static void initApplication(Context context) {
		Plugins.context = context;
		RES.init(Plugins.context);
	}

	public static void initEnvironment(String env) {
		Plugins.environment = env;
	}

	public static void initSharedPreferences(SharedPreferences sp) {
		Plugins.systemSP = sp;
	}

	public static void initScreen(int width, int height) {
		Plugins.SCREEN_WIDTH = width;
		Plugins.SCREEN_HEIGHT = height;
	}

	private static boolean usesDefaultPath = true;// 是否使用默认Path
	private static String rootPath = null;
	private static String cachePath = null;
	private static String imagePath = null;
	private static String docPath = null;

	/**
	 * 初始化文件目录,使用默认目录
	 * 
	 * @param _context
	 */
	public static void initPath(final Context _context) {

		Plugins.usesDefaultPath = true;
		// With external storage mounted, the root is the package's folder under Android/data
		// there. Otherwise it is the parent of the app's cache directory.
		if (isSdcardExist()) {
			Plugins.rootPath = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/Android/data/"
					+ _context.getPackageName() + "/";
		} else {
			Plugins.rootPath = _context.getCacheDir().getParentFile().getPath()
					+ "/";
		}
		// Each subdirectory is built from the root and ends with a slash, so file names can be
		// appended directly.
		Plugins.cachePath = Plugins.rootPath + "cache/";
		Plugins.imagePath = Plugins.rootPath + "image/";
		Plugins.docPath = Plugins.rootPath + "doc/";

	}

	/**
	 * 初始化文件目录,使用指定目录
	 * 
	 * @param rootPath
	 * @param cachePath
	 * @param imagePath
	 * @param docPath
	 */
	public static void initPath(String rootPath, String cachePath,
			String imagePath, String docPath) {
		// Caller-supplied paths are stored exactly as given, with no trailing slash added.
		Plugins.usesDefaultPath = false;
		Plugins.rootPath = rootPath;
		Plugins.cachePath = cachePath;
		Plugins.imagePath = imagePath;
		Plugins.docPath = docPath;

	}

	public static boolean isUsesDefaultPath() {
		return Plugins.usesDefaultPath;
	}

	/**
	 * Check whether the SD card is mounted
	 * 
	 * @return
	 */
	public static boolean isSdcardExist() {
		return Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
	}

	private static String checkDir(String sPath) {
		final File file = new File(sPath);
		// mkdirs creates any missing parents. Its result is ignored, so the path is returned
		// whether the directory existed, was created or could not be made; a null path makes new
		// File throw.
		file.mkdirs();
		return sPath;
	}

	/**
	 * 根目录
	 * 
	 * @return
	 */
	public static String getRootPath() {
		return checkDir(Plugins.rootPath);
	}

	/**
	 * 缓存目录
	 * 
	 * @return
	 */
	public static String getCachePath() {
		return checkDir(Plugins.cachePath);
	}

	/**
	 * 图片目录
	 * 
	 * @return
	 */
	public static String getImagePath() {
		return checkDir(Plugins.imagePath);
	}

	/**
	 * 文档目录
	 * 
	 * @return
	 */
	public static String getDocPath() {
		return checkDir(Plugins.docPath);
	}
}
