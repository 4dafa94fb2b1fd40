/*
 * Copies the recognition database files from the app's "reco" assets into the reco folder on
 * external storage. It then confirms that the expected .db files exist there. checkCopyDBFile runs
 * the copy first and checks files only if the copy reports success.
 */
package com.altanex.tools;

import android.content.Context;

import com.drasarex.log.AR3DLibLog;
import com.drasarex.utils.FilePath;
import com.drasarex.utils.FileUtils;

import java.io.File;

public class CheckResources {

	public static boolean checkCopyDBFile(Context context){
		//copy相关的初始文件到SDCARD，再判断文件是否存在
		boolean isCopySuccessed = CopyDBFile(context);
		if(!isCopySuccessed){
			return false;
		}
		return checkDBFile(FilePath.appname_reco_);
	}
	
	public static boolean CopyDBFile(Context context){
		return FileUtils.CopyAssets2SDcard(context,"reco",FilePath.appname_reco_,true);
	}

	/**
	 * rootPath must end in a separator, because file names are appended to it directly. The first
	 * missing file logs an error and returns false.
	 */
	public static boolean checkDBFile(String rootPath){
		String[] filePath = getDBFileList();
		for(int i = 0; i < filePath.length; i ++){
			String path = rootPath + filePath[i];
			File file = new File(path);
			if(!file.exists()){
				AR3DLibLog.e("DB File is not exist!");
				return false;
			}
		}
		return true;
	}
	
	public static String[] getDBFileList(){
		String[] list = {"logo_1.db","logo_2.db","logo_4.db"};
		return list;
	}
}
