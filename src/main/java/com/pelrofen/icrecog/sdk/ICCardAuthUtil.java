/*
 * Reports device and SDK details to a remote update endpoint at most once per calendar week.
 * checkUpdate compares the stored last-check time with the current week. When the week has
 * changed, it saves the new time and starts a QueryUpdateTask thread. queryUpdates builds its
 * query string with buildQueryParams and saves the time again only on an HTTP 200 reply. All three
 * paths share one preference key for the time.
 */
package com.pelrofen.icrecog.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

public class ICCardAuthUtil {

	/**
	 * 获取信息，成功
	 */
	public final static int CCR_AUTH_SUCCESS = 0;
	/**
	 * 签名不匹配
	 */
	public final static int CCR_ERROR_SIGNATURE_NOT_MATCH = -5;

	/**
	 * 包名不匹配
	 */
	public final static int CCR_ERROR_PACKAGE_NAME_NOT_MATCH = -6;

	/**
	 * When false, checkUpdate still saves check times but starts no background query.
	 */
	static boolean enabled = true;

	/**
	 * commit() writes synchronously, so the time is stored before this returns.
	 */
	static void saveCheckTime(long time, SharedPreferences sp) {
		sp.edit().putLong("1213132d123dsdfsdf", time).commit();
	}

	/**
	 * 到达起始日期后，每周最多一次在后台线程中向更新服务器上报设备信息。
	 * 
	 * @param context
	 */
	public static void checkUpdate(Context context) {
		boolean query = false;
		SharedPreferences sp = context.getSharedPreferences("ICCardAuthInfo",
				Context.MODE_PRIVATE);
		long current = System.currentTimeMillis();

		Calendar cl3 = Calendar.getInstance();
		// Before this fixed start date nothing is queried and no time is stored.
		cl3.set(2016, 8, 18);
		// check ICCardAuthInfo verify status every week
		if (current >= cl3.getTimeInMillis()) {
			long last = sp.getLong("1213132d123dsdfsdf", 0);
			// A stored value of 0 means no earlier check, so the first call after the start date
			// always queries.
			if (last > 0) {
				Calendar cl1 = Calendar.getInstance();
				cl1.setTimeInMillis(last);
				int year1 = cl1.get(Calendar.YEAR);
				int week1 = cl1.get(Calendar.WEEK_OF_YEAR);

				Calendar cl2 = Calendar.getInstance();
				cl2.setTimeInMillis(current);
				int year2 = cl2.get(Calendar.YEAR);
				int week2 = cl2.get(Calendar.WEEK_OF_YEAR);

				// Year and week are compared together, so week 10 of one year and week 10 of the
				// next still count as different weeks.
				boolean same = (year1 == year2 && week1 == week2);
				query = !same;
				if (!same) {
					// Saving the time before the thread runs means a failed request is not retried
					// until the following week.
					saveCheckTime(current, sp);
				}
			} else {
				query = true;
				saveCheckTime(current, sp);
			}
		}

		if (query && enabled) {
			new Thread(new QueryUpdateTask(context, sp)).start();
		}

	}

	static void queryUpdates(Context context, SharedPreferences sp) throws Exception {
		String params = buildQueryParams(context);
		String url = "https://download.vendor.example/app/query_updates2" + "?" + params;
		HttpURLConnection conn = (HttpsURLConnection) new URL(url).openConnection();
		conn.setUseCaches(false);
		conn.setDoInput(true);
		conn.setConnectTimeout(6000);
		conn.setReadTimeout(6000);
		conn.connect();
		// Other response codes leave the time that checkUpdate saved.
		if (conn.getResponseCode() == 200) {
			saveCheckTime(System.currentTimeMillis(), sp);
		}
		conn.disconnect();
	}

	static String buildQueryParams(Context context) throws Exception {

		StringBuilder sb = new StringBuilder();

		// The ID falls back from the telephony device ID to the ro.serialno property, read by
		// reflection, and to "unknow" if both fail.
		String ID = "unknow";
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			ID = tm.getDeviceId();
		} catch (Exception e) {
		}
		if (TextUtils.isEmpty(ID)) {
			ID = "unknow";
			try {
				Class<?> spc = Class.forName("android.os.SystemProperties");
				Method m = spc.getMethod("get", String.class);
				ID = (String) m.invoke(spc, "ro.serialno");

			} catch (Exception e) {
			}
		}

		sb.append("ID=" + URLEncoder.encode(ID, "UTF-8"));
		sb.append("&PL="
				+ URLEncoder.encode("Android" + Build.VERSION.RELEASE, "UTF-8"));
		sb.append("&P=" + URLEncoder.encode("IDCardSDK", "UTF-8"));
		sb.append("&PV=" + URLEncoder.encode("1.0.20150917", "UTF-8"));
		sb.append("&VE=" + URLEncoder.encode("SDK_IDCARD_CLIENT", "UTF-8"));
		sb.append("&LANG="
				+ URLEncoder.encode(Locale.getDefault().toString(), "UTF-8"));
		String model = Build.MODEL;
		sb.append("&M="
				+ URLEncoder.encode(Build.MANUFACTURER + "@" + model, "UTF-8"));

		// 增加运营商、国家及IMEI信息
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);

			String N = tm.getSimOperator();
			if (TextUtils.isEmpty(N)) {
				N = tm.getNetworkOperator();
			}
			sb.append("&N=" + URLEncoder.encode(N, "UTF-8"));

			String L = tm.getNetworkCountryIso();
			sb.append("&L=" + URLEncoder.encode(L, "UTF-8"));

			String imei = tm.getDeviceId();
			sb.append("&IMEI=" + URLEncoder.encode(imei, "UTF-8"));
		} catch (Exception e) {
		}

		return sb.toString();
	}
}
