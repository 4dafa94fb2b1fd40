/*
 * Drives step counting and uploads the current count. setBaseInfo stores user, channel, test flag
 * and device id in fields and in shared preferences. startStepService registers a Pedometer and
 * starts PemBackService when the device has a step-counter sensor, or StepCounterService
 * otherwise. uploadPointStep reads the Pedometer count and POSTs it as JSON through BaseFunc to
 * the production or test address, and it does nothing until startStepService has created the
 * Pedometer.
 */
package com.synovik.stepcount.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.synovik.stepcount.service.Pedometer;
import com.synovik.stepcount.service.PemBackService;
import com.synovik.stepcount.service.StepCounterService;

import org.json.JSONObject;

public class StepController{
	private static String TAG = "StepController";
	
	private Pedometer ped = null;
	private int lastStep = 0;
	/**
	 * Set true once the Pedometer registers, then reset to false when the device lacks a
	 * step-counter sensor.
	 */
	public boolean usePED = false;			//是否属于KitKat记录的点

	/**
	 * Starts as a single space, which is shorter than two characters, so uploads are refused until
	 * setBaseInfo supplies a real id.
	 */
	private String i_userid = " ";								// 用户标识
	private String i_channelid = "tnyd";							// 渠道号
	private boolean i_istest = true;								// 是否为测试系统
	private String i_deviceid = "";								// 设备号;
	private String svrAddr = "https://runsvr.stepserver.example/AppSvr?method=uploadsteppoint";	// 服务器地址
	
	private String svrAddrSit = "https://runsvrsit.stepserver.example/AppSvr?method=uploadsteppoint"; // 服务器地址(调试)


    private BaseFunc baseFunc = new BaseFunc();								// 基本工具类

	//设置基本参数
	public boolean setBaseInfo(Context context, String userid, String channelid, boolean istest, String deviceid) {
		boolean ret = false;

		// Ids shorter than two characters are rejected without changing any stored value; deviceid
		// is not checked and may be null.
		if (context == null || userid == null || channelid == null || userid.length() < 2 || channelid.length() < 2)
			return ret;

		try {
			i_userid = userid;
			i_channelid = channelid;
			i_istest = istest;
			i_deviceid = deviceid;
			
			//进行保存
			final String PREFS_NAME = "run.synovik.com";
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("userid", userid);
			editor.putString("channelid", channelid);
			editor.putBoolean("istest", istest);
			editor.putString("deviceid", deviceid);
			// apply writes asynchronously, so true is returned before the preferences reach disk.
			editor.apply();
			
			ret = true;
		}catch(Exception e){
        }

		return ret;
	}

	//是否属于4.4以上的系统，有单独计步器
	private boolean isKitkatWithStepSensor(Activity parent) {
		int currentApiVersion = Build.VERSION.SDK_INT;
		PackageManager packageManager = parent.getPackageManager();
		// Step Counter Detector
		boolean ret = currentApiVersion >= Build.VERSION_CODES.KITKAT
				&& packageManager
						.hasSystemFeature(PackageManager.FEATURE_SENSOR_STEP_COUNTER);
		if (ret) {
			Log.i(TAG, "isKitkatWithStepSensor");
		} else {
			Log.i(TAG, "notKitkatWithStepSensor");
		}

		return ret;
	}

	//启动计步器
	public boolean startStepService(Activity parent) {
		boolean ret = true;

		try{
			// ped is set before the sensor check, so uploadPointStep finds it non-null on both
			// branches.
			ped = new Pedometer(parent.getApplicationContext());
			ped.register();
			usePED = true;

			if (isKitkatWithStepSensor(parent)) {
				lastStep = (int) ped.getStepCount();
				Intent pemService = new Intent(parent, PemBackService.class);
				parent.startService(pemService);
			} else {
				usePED = false;
				Intent stepService = new Intent(parent, StepCounterService.class);
				parent.startService(stepService);
			}
        } catch (Exception e){
			// Any failure, including one from Pedometer, is logged and returns false, and usePED
			// may already be true at that point.
			Log.e(TAG, String.valueOf(e.getMessage()));
			ret = false;
        }

		return ret;
	}
	
	//上传时的上点步数
	public boolean uploadPointStep() {
		boolean ret = false;
		
		if (ped == null) return ret;
		
		lastStep = (int) ped.getStepCount();			//获取

		// A count below 1 sends nothing.
		if (lastStep < 1) return ret;
		
		JSONObject param = new JSONObject();
		if (i_userid == null || i_userid.length() < 2) return ret;
		try {
			param.put("userid", i_userid);

			// Seconds, not milliseconds, e.g. 1234567 ms becomes 1234.
			param.put("pointtime", System.currentTimeMillis() / 1000);
			param.put("step", lastStep);
			param.put("channelid", i_channelid);
			param.put("deviceid", i_deviceid);

			String params = param.toString();
			String addr = svrAddr;
			// i_istest defaults to true, but before setBaseInfo runs, the userid check above
			// already blocks the upload.
			if (i_istest)
				addr = svrAddrSit;

			Log.i("STEP", "POST:" + params + " TO " + addr);

			JSONObject result = baseFunc.openURLConn(addr, params);

			if (result != null) {
				// getInt throws when the response has no success field, and the empty catch then
				// leaves ret false.
				int suc = result.getInt("success");
				if (suc > 0) {
					// 成功
					Log.i("STEP","ok");
					ret = true;
				} else {
					// 失败
					Log.i("STEP","false");
				}
			} else {
					Log.i("STEP","result is null");
			}

		} catch (Exception e) {
		} finally {
		}

		return ret;
	}

}
