/*
 * Downloads a PDF by posting JSON to a URL and then opens it in an external viewer app; it also
 * zips the .jpg/.png images of a directory and uploads the zip with a signature derived from the
 * device. execute stores the callback and arguments in instance fields. doDownload or doUpload
 * then copies them into finals and does the network work on Cordova's thread pool, replying
 * through the captured callback. Download progress flows from the worker thread through
 * setProgressMessage to a static Handler that drives the one static ProgressDialog built in
 * initialize, so initialize must run before any download.
 */
package com.fenrimex.sxbxxe.cordova.filetransfer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;

import belletec.frame.http.BelletecHttp;
import belletec.frame.http.BelletecProgress;
import belletec.frame.http.BelletecResponse;
import belletec.opener.BelletecOpener;
import belletec.plugins.Plugins;

import com.blueware.agent.android.instrumentation.JSONObjectInstrumentation;
import com.fenrimex.sxbxxe.cordova.camera.PictureFileHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件上传、下载
 */
public class CPBFileTransfer extends CordovaPlugin {

	/**
	 * Overwritten by every execute call; the worker threads use their own captured copy, so a
	 * later call cannot redirect an earlier result.
	 */
	private CallbackContext callbackContext = null;
	private String dirDoc = null;
	private String dirCache = null;
	/**
	 * Always dirDoc + "policy.pdf", so every download writes to the same file name.
	 */
	private String path = null;
	private PictureFileHelper mFileHelper = null;
	// 与上传服务约定的签名盐值
	private static final String UPLOAD_SALT = "YOUR_UPLOAD_SALT";
	private String url;
	private String data;
	private String mode;

	private String args_filedir;
	private String args_fileno;
	
	/**
	 * Static and shared by every instance and by the handler; each initialize replaces it with a
	 * dialog tied to that activity.
	 */
	private static ProgressDialog dialog = null;

	/**
	 * 自己创建的handler
	 */
	static private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// what 0 shows the dialog, 1 updates it with values in KB, and any other value
			// (dismissProgressDialog sends -1) dismisses it.
			switch (msg.what) {
			
			// 显示进度条框
			case 0:
				if (dialog != null) {
					dialog.setMessage("正在下载...");
					dialog.show();
					dialog.setProgress(0);//设置当前刻度
					dialog.setMax(0);//设置进度条的最大值
				}
				break;
			// 更新进度值
			case 1:
				// Updates only while the dialog is showing, so progress messages that arrive after
				// dismissal are dropped.
				if (null != dialog && dialog.isShowing()) {
					int currentLenth = msg.arg1;// 获取当前进度
					int totalLenth = msg.arg2;// 获得下载的文件总大小
					dialog.setMax(totalLenth);
					dialog.setProgress(currentLenth);
				}
				break;
			// 删除进度条
			default:
				if (dialog != null) {
					dialog.dismiss();
				}

				break;
			}
		}

	};

	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		super.initialize(cordova, webView);
		// These paths are joined to file names with no separator added, as in dirDoc +
		// "policy.pdf", so they must end with one.
		this.dirDoc = Plugins.getDocPath();
		this.dirCache = Plugins.getCachePath();
		this.mFileHelper = new PictureFileHelper();

		dialog = new ProgressDialog(this.cordova.getActivity(),
				ProgressDialog.THEME_HOLO_LIGHT);
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);// 设置水平进度条
		dialog.setCancelable(false);// 设置是否可以通过点击Back键取消
		dialog.setMessage("正在下载...");
		dialog.setMax(100);
	}

	/**
	 * 显示进度条框
	 */
	private void showProgressDialog() {
		handler.sendEmptyMessage(0);
	}

	/**
	 * 设置进度值
	 * 
	 * @param currentLenth
	 *            当前进度
	 * @param totalLenth
	 *            总进度
	 */
	private void setProgressMessage(long currentLenth, long totalLenth) {
		Message msg = handler.obtainMessage(1);
		// Dividing by 1024 keeps the byte counts within int range: for example, 3,145,728 of
		// 10,485,760 bytes becomes 3072 of 10240.
		msg.arg1 = (int) (currentLenth / 1024);
		msg.arg2 = (int) (totalLenth / 1024);
		handler.sendMessage(msg);
	}

	/**
	 * 删除进度条框
	 */
	private void dismissProgressDialog() {
		handler.sendEmptyMessage(-1);
	}

	public boolean execute(String action, CordovaArgs args,
			CallbackContext callbackContext) throws JSONException {
		boolean bret = true;
		this.callbackContext = callbackContext;
		mFileHelper.clear();
		if (action.equals("downloadPdfStream")) {
			this.url = args.getString(0);
			this.data = args.getString(1);
			// A null or empty body becomes "{}", so the POST always sends a JSON object.
			if (data == null || data.equals("")) {
				data = "{}";
			}
			this.path = dirDoc + "policy.pdf";
			// A non-http(s) URL fails the callback at once, but execute still returns true because
			// the action itself was recognised.
			if (url.startsWith("http://") || url.startsWith("https://")) {
				this.mode = "POST";
				this.mode = mode.toUpperCase(Locale.getDefault());
				if (mode.equals("POST")) {
					doDownload();
				} else {
					failCallback("mode is not POST");
				}
			} else {
				failCallback("url is not http or https");
			}
		} else if (action.equals("uploadPicture")) {
			this.args_filedir = args.optString(0);
			// optString yields "" for a missing argument instead of throwing.
			this.args_fileno = args.optString(1);

			SharedPreferences sharedPreferences = cordova.getActivity().getSharedPreferences(
					"client_param", Activity.MODE_PRIVATE);
			// The upload URL comes from the "client_param" preferences, not from JavaScript; a
			// missing key gives "", which then fails the scheme check.
			this.url = sharedPreferences.getString("uploadUrl", "");

			if (url.startsWith("http://") || url.startsWith("https://")) {
				doUpload();
			} else {
				failCallback("url is not http or https");
			}
		} else {
			bret = false;
		}
		return bret;
	}

	/**
	 * 文件下载
	 */
	private void doDownload() {
		// Finals are copied here because a later execute may overwrite the fields before this
		// worker runs.
		final String url = this.url, data = this.data, path = this.path;
		final CallbackContext callbackContext = this.callbackContext;
		cordova.getThreadPool().execute(new Runnable() {
			public void run() {
				
				showProgressDialog();
				
				BelletecResponse response = BelletecHttp.create()
						.url(url)
						.content(data)
						.download(path)
						.responseProgress(new BelletecProgress() {
							
							@Override
							public void progress(long currentLenth, long totalLenth,
									int progress) {
								
								setProgressMessage(currentLenth, totalLenth);
								
							}
						})
						.postJson()
						.response();
				
				// Dismissed before the response is examined, so the dialog closes whether the
				// result is a null response, an HTTP error or success.
				dismissProgressDialog();
				
				if (response == null) {
					callbackContext.error("server connect fail");
				} else if (response.success()) {
					successDownload(callbackContext, response.file());
				} else {
					callbackContext.error("connect fail , httpcode : " + response.code());
				}
			}
		});
	}

	/**
	 * 打开下载的文件 并执行返回值
	 */
	private void successDownload(CallbackContext callbackContext, final File file) {
		// JavaScript is told of success before the viewer opens, so a failure to open the file is
		// never reported back.
		callbackContext.success();
		
		cordova.getThreadPool().execute(new Runnable() {
			public void run() {
				// Opens the downloaded file with a fixed viewer package name.
				BelletecOpener.with(cordova.getActivity()).packageName("cn.wps.moffice_eng").open(file.getAbsolutePath());
			}
		});
	}

	/**
	 * 文件上传
	 */
	private void doUpload() {
		final String url = this.url, args_filedir = this.args_filedir, args_fileno = this.args_fileno;
		final CallbackContext callbackContext = this.callbackContext;
		cordova.getThreadPool().execute(new Runnable() {
			public void run() {
				File f;
				String zipfilename;
				String zipfiledir;    //zip文件夹
				File zipfile;
				String sn_number;
				String MD5String;
				String key;
				try {
					
					// Rejects any ".." segment, split on either / or \, before the directory is
					// resolved; "a/../b" fails, while "a/..b" passes.
					if (hasParentReference(args_filedir)) {
						callbackContext.error("invalid file dir");
						return;
					}
					
					String dir = mFileHelper.getCompletePath(args_filedir) + File.separator;
					
					String completePath = mFileHelper.getCompletePath(args_filedir);
					
					f = new File(completePath);
					
					zipfiledir = dir;
					
					List<String> srcfile = new ArrayList<String>();
					// If the directory is missing, list() returns null; the exception this causes
					// reaches the catch below and errors the callback.
					String[] arr = f.list();
					for (int i=0;i<arr.length;i++){
						// The suffix match is case-sensitive, so "a.JPG" is left out of the zip.
						if (arr[i].length()>0 && (arr[i].endsWith(".jpg") || arr[i].endsWith(".png"))){
							srcfile.add(dir + arr[i]);
						}
					}
					
					//压缩文件
					zipfilename = args_fileno+".zip";  //压缩文件名
					String cacheDir = dirCache;

					zipfile = new File(cacheDir,zipfilename);
					// Canonical paths resolve ".." and links in fileno. "../x.zip" would put the
					// zip outside the cache directory, and "sub/x" would land in a subdirectory;
					// both fail because the parent must equal the cache directory exactly.
					File cacheBase = new File(cacheDir == null ? "" : cacheDir).getCanonicalFile();
					File zipParent = zipfile.getCanonicalFile().getParentFile();
					if (zipParent == null || !zipParent.equals(cacheBase)) {
						callbackContext.error("invalid file name");
						return;
					}
					if (zipfile.exists()) {
						zipfile.delete();
					}
					
					zipfile = zipFiles(srcfile,zipfile);
					
					// May be "" when neither identifier can be read, in which case the signature
					// covers only the salt.
					sn_number = getDeviceSN(cordova.getActivity().getApplicationContext());

					// The MD5 hex of serial plus salt is sent as encryptValue alongside the plain
					// snCode.
					key = sn_number+UPLOAD_SALT;
					
					MD5String = MD5Util.md5Hex(key);
					
					BelletecHttp http = BelletecHttp.create().url(url);
					http.add("file", zipfile);
					http.add("policyNo", args_fileno);
					http.add("snCode", sn_number);
					http.add("encryptValue", MD5String);
					
					BelletecResponse response;
					response = http.multipart().response();
					
					// An HTTP success is not enough: errorMsg must equal the exact success text. A
					// missing errorMsg throws JSONException, which the catch reports.
					if (response.success())
					{
						String resJson = response.content();
						JSONObject json = JSONObjectInstrumentation.init(resJson);
						String errMsg = json.getString("errorMsg");
						if (errMsg.equals("上传解压成功!")){
							
							// Both the zip and the whole source image directory are deleted only
							// after a confirmed upload.
							deleteFile(zipfile.getAbsolutePath());
							deleteFile(zipfiledir);
							
							callbackContext.success();
						}
						else
						{
							callbackContext.error("upload fail");
						}
					} else {
						callbackContext.error("connect fail , httpcode : " + response.code());
					}
				} catch (Exception e) {
					callbackContext.error(e.getMessage() + " : "
							+ e.getLocalizedMessage());
				}
			}
		});
	}

	private static boolean hasParentReference(String name) {
		if (name == null) {
			return false;
		}
		for (String part : name.split("[/\\\\]")) {
			if (part.equals("..")) {
				return true;
			}
		}
		return false;
	}

	private File zipFiles(List<String> srcfile, File zipfile) throws IOException {
		// Each entry is copied in 4096-byte chunks; entries are named by base name only, so the
		// zip has no directory structure.
		final int BUFF_SIZE = 4096;
		if (zipfile.exists())
			zipfile.delete();
		byte[] buf = new byte[BUFF_SIZE];
		ZipOutputStream out = null;
		try {
			zipfile.createNewFile();
			out = new ZipOutputStream(new FileOutputStream(zipfile));

			for (int i = 0; i < srcfile.size(); i++) {
				
				File tempFile = new File(srcfile.get(i));
				
				// Paths that no longer exist, or are directories, are skipped rather than failing
				// the zip.
				if (tempFile.exists() && tempFile.isFile()){
				
					FileInputStream in = new FileInputStream(tempFile);
					out.putNextEntry(new ZipEntry(tempFile.getName()));
					int len;
					while ((len = in.read(buf)) > 0) {
						out.write(buf, 0, len);
					}
					out.closeEntry();
					in.close();
				}
			}

		} finally {

			// Closing in finally also finishes the zip's central directory; a close error is
			// ignored and the file is still returned.
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
		return zipfile;
	}

	/**
	 * Deletes depth-first: children go before their directory because File.delete fails on a
	 * non-empty directory. All errors are swallowed, so a failed delete is silent.
	 */
	private void deleteFile(String strPath) {
		try {
			if (strPath == null || strPath.equals("")) {
				return;
			}
			File file = new File(strPath);
			if (file.exists()) {
				if (file.isFile()) {
					file.delete();
				} else if (file.isDirectory()) {// 如果是文件夹
					File files[] = file.listFiles();
					if (files != null && files.length > 0) {
						for (File f : files) {
							deleteFile(f.getAbsolutePath());
						}
					}
					if (file != null) {
						file.delete();
					}
					// 目录此时为空，可以删除
				} else {
					file.delete();
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 回调执行成功，回传给 Js
	 */
	public void successCallback() {
		callbackContext.success();
	}

	/**
	 * 回调执行成功，回传给 Js
	 */
	public void successCallback(String success) {
		callbackContext.success(success);
	}

	/**
	 * 回调执行失败，回传给 Js
	 */
	public void failCallback(String err) {
		// Uses the callback from the latest execute, unlike the workers, which use their captured
		// copy.
		callbackContext.error(err);
	}

	/** 获得手机SN号 **/
	public static String getDeviceSN(Context ctx) {
		String sn_number = null;
		TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null) {
			// 获得手机SN号
			try {
				sn_number = tm.getDeviceId();
			} catch (SecurityException e) { // API 29 起普通应用读取会被拒绝
			}
			if (sn_number != null && !"".equals(sn_number)) {
				return sn_number.trim();
			}
			// 平板获得不到Android id。则用IMSI号作为SN号。
			try {
				sn_number = tm.getSubscriberId();
			} catch (SecurityException e) { // API 29 起普通应用读取会被拒绝
			}
			if (sn_number != null && !"".equals(sn_number)) {
				return sn_number.trim();
			}
		}
		return sn_number == null ? "" : sn_number.trim();
	}
}
