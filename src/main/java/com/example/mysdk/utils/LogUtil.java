/*
 * Appends timestamped text lines to one file per day under the app's files directory, in
 * MyPush/Log, and keeps only today's and yesterday's files. init must run first: it stores the
 * context and builds the directory path, and writeLog returns without writing until then. Each
 * write prunes the directory, creates the day's file if needed with a block of device and network
 * details at its head, and then appends the line. I/O exceptions are caught, and the line is then
 * not written.
 */
package com.example.mysdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

public class LogUtil {
	/**
	 * The path ends with a separator so that a file name can be appended directly.
	 */
	private static  String logpath;
	/**
	 * The context is used for the device header and also marks whether init has run.
	 */
	private static Context mContext;
    /**
     * 初始化
     * @param context
     */
	public static void init(Context context){
		LogUtil.mContext =context;
		LogUtil.logpath=new File(context.getFilesDir(),"MyPush/Log").getAbsolutePath()+File.separator;
	}
	/**
	 * 写入日志
	 * @param msglog
	 */
	public static void writeLog(String msglog){
		if(mContext==null){
			return;
		}
		//只保留今天和昨天的日志文件，其余全部删除
		cheakLogFile();
		// Every call on the same day lands in that day's yyyy-MM-dd.txt, which is the same name
		// cheakLogFile keeps as today's file.
		String path=logpath+formatTime(System.currentTimeMillis())+".txt";
		File file=new File(path);
		if(!file.exists()){
			try {
				// The header is written only by the call that creates the file; if createNewFile
				// throws, the header is skipped but the append below is still attempted.
				file.createNewFile();
				writeDeviceInfo(file);
			} catch (IOException e) {
				
			}
		}
		try {
			// The file is opened in append mode and closed on every call; getBytes uses the
			// platform default charset.
			FileOutputStream out = new FileOutputStream(file,true);
			out.write((msglog+"\n").getBytes());	
			out.flush();
			out.close();
		} catch (FileNotFoundException e) {
			
		} catch (IOException e) {
			
		}
	}
	/**
	 * 检查日志目录文件是否正确
	 */
	private static void cheakLogFile() {
		String today=new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis()))+".txt";
		// Yesterday is now minus 86,400,000 ms (1000*60*60*24), which still fits in an int before
		// it is widened to long.
		String yesterDay=new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis()-(1000*60*60*24)))+".txt";
	    File file=new File(logpath);
		if(!file.exists()){
			// mkdirs creates MyPush and Log together on the first write.
			file.mkdirs();
		}
		if(file.isDirectory()){
			File[] allfiles=file.listFiles();
			if(allfiles!=null&&allfiles.length>0){
				for(File singlefile:allfiles){
				    // Names are matched with endsWith; any other entry is deleted, and for a
				    // non-empty subdirectory delete returns false and leaves it in place.
				    if(singlefile.getName().endsWith(today) || singlefile.getName().endsWith(yesterDay)){
				    	
				    }else{
				    	singlefile.delete();
				    }
				}
			}
		}
	}
	/**
	 * 格式化时间
	 * @param time
	 * @return
	 */
	private static String formatTime(long time){
		// A new formatter is built on each call and uses the default time zone, so the day
		// boundary follows the device's local time.
		DateFormat ft = new SimpleDateFormat("yyyy-MM-dd");
		Date date = new Date(time);
		return ft.format(date);
	}
	public static String FormatData(long data) {
	     // Gives second precision for the line prefixes, unlike formatTime's date-only pattern.
	     SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	     return simpleDateFormat.format(new Date(data));
	}
	//写入设备信息
	private static void writeDeviceInfo(File file){
		TelephonyManager tm = (TelephonyManager) mContext.getSystemService( Context.TELEPHONY_SERVICE );   
		String IMEI;
		try {
			IMEI=tm.getDeviceId();
		} catch (SecurityException e) { // refused without READ_PHONE_STATE, and to all apps from API 29
			IMEI=null;
		}
		String sdk=Build.VERSION.SDK;//设备SDK版本
		String model=Build.MODEL;  //设备型号 
		String release=Build.VERSION.RELEASE; //设备的系统版本
		int NetType=GetNetype(mContext);
		try {
			FileOutputStream out = new FileOutputStream(file,true);
			out.write("\n*****************设备信息****************\n".getBytes());
			out.write(("当前设备id="+IMEI+"\n").getBytes());
			out.write(("当前设备sdk="+sdk+"\n").getBytes());
			out.write(("当前设备型号="+model+"\n").getBytes());
			out.write(("当前设备版本号="+release+"\n").getBytes());
			// Codes come from GetNetype: -1 no network, 1 wifi, 2 wap; any other value, in
			// practice 3, is written as net.
			if(NetType==-1){
				out.write("当前设备网络状态:无网络\n".getBytes());
			}else if(NetType==1){
				out.write("当前设备网络状态:wifi网络\n".getBytes());
			}else if(NetType==2){
				out.write("当前设备网络状态:wap网络\n".getBytes());
			}else {
				out.write("当前设备网络状态:net网络\n".getBytes());
			}
			out.write("\n*****************操作日志****************\n".getBytes());
			out.flush();
			out.close();
		} catch (FileNotFoundException e) {
			
		} catch (IOException e) {
			
		}
	}
	/**
	 * 当前网络信息
	 * @param context
	 * @return
	 */
	public static int GetNetype(Context context) {
	    // The result stays -1 when there is no active network and also for types other than mobile
	    // and wifi, which the header then reports as no network.
	    int netType = -1;
	    ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
	    if (networkInfo == null) {
	        return netType;
	    }
	    int nType = networkInfo.getType();
	    if (nType == ConnectivityManager.TYPE_MOBILE) {
	        String extraInfo = networkInfo.getExtraInfo();
	        // Example: an extra info of "CMNET" lowercases to "cmnet" and gives 3; any other
	        // value, or null, gives 2.
	        if (extraInfo != null && extraInfo.toLowerCase().equals("cmnet")) {
	            netType = 3;
	        } else {
	            netType = 2;
	        }
	    } else if (nType == ConnectivityManager.TYPE_WIFI) {
	        netType = 1;
	    }
	    return netType;
	}
	
	private static class FileComparetor implements Comparator<File> {  

		@Override
		public int compare(File file1, File file2) {
			// Sorts older files first by last-modified time; it never returns 0, so two files with
			// the same time compare as 1.
			return (file1.lastModified() < file2.lastModified() ? -1 : 1); 
		} 

	}  
}
