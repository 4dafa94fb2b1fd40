package com.fenrimex.sxbxxe.cordova.camera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import belletec.plugins.Plugins;

import com.blueware.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.fenrimex.sxbxxe.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.ExifHelper;
import org.apache.cordova.FileHelper;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cordova plugin that offers camera or album as the picture source, then scales, rotates and
 * optionally watermarks the picture. It saves the result to the path set up in PictureFileHelper
 * and returns it to JavaScript as base64.
 */
@SuppressLint("HandlerLeak")
public class CPBCamera extends CordovaPlugin {

	private static final String TEMP_PIC = "Pic.jpg"; //启动相机临时保存文件名

	private static final int ALBUM = 1; //从相册选取
	private static final int CAMERA = 0; //启动相机拍照

	private Dialog selectPicDialog;      //让用户选择的方式（拍照 或 相册）
	private Button btn_take_photo, btn_pick_photo, btn_cancel;

	private CallbackContext callbackContext = null; //操作回调环境

	private Uri imageUri = null; //启动相机临时保存文件地址
	private PictureFileHelper mFileHelper = null; //文件管理操作助手，负责创建和管理文件

	/**
	 * Both targets are reset to 1280 on every call. The out-of-memory retry loops shrink them, and
	 * getScaledBitmap overwrites them with the orientation-swapped pair.
	 */
	private int targetWidth = -1; // desired width of the image
	private int targetHeight = -1; // desired height of the image
	private int quality = 80; // Should be a value between 1 - 100
	private boolean correctOrientation = true; // Should the pictures orientation be corrected

	private ProgressDialog dialogLoading = null; // loading框
	// 定义Handler的回调行为
	protected Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Worker threads post 1 or -1 here instead of touching the loading dialog themselves,
			// so show and dismiss run on this handler's thread.
			if(msg.what == 1) {
				if(dialogLoading != null) dialogLoading.show();
			} else if(msg.what == -1) {
				if(dialogLoading != null) dialogLoading.dismiss();
			}
		};
	};

	// 输入参数定义
	private int args_base64 = 0; //是否base64，1为true
	private String args_filedir = ""; //图片保存路径，默认为相对拍照图片存放目录下的相对路径
	private String args_filename = ""; //图片保存文件名，默认为head.jpg
	private String args_watermarkText = ""; //水印信息，多行文字使用"\n"隔开，默认为空
	private int args_saveToPhotoAlbum = 0; //是否保存到相册，1保存到相册

	/**
	 * Sets the context of the Command. This can then be used to do things like
	 * get file paths associated with the Activity.
	 *
	 * @param cordova The context of the main Activity.
	 * @param webView The CordovaWebView Cordova is running in.
	 */
	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		super.initialize(cordova, webView);

		//创建文件助手，初始化操作
		mFileHelper = new PictureFileHelper();

		//创建loading框
		dialogLoading = new ProgressDialog(cordova.getActivity());
		dialogLoading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialogLoading.setIndeterminate(false);
		dialogLoading.setCanceledOnTouchOutside(false);
		dialogLoading.setCancelable(false);
		dialogLoading.setMessage("正在处理");

		//初始化图片来源窗口显示
		initSelectPicDialog();
	}

	/**
	 * 初始化用户选择图片来源窗口（拍照、从相册、取消）
	 */
	private void initSelectPicDialog() {
		// Built once in initialize and reused for every call, so the listeners always report
		// through the current callbackContext field.
		@SuppressLint("InflateParams") View view = View.inflate(cordova.getActivity(), R.layout.m_picture_select, null);

		btn_take_photo = (Button) view.findViewById(R.id.btn_take_photo); //拍照
		btn_pick_photo = (Button) view.findViewById(R.id.btn_pick_photo); //从相册选择
		btn_cancel = (Button) view.findViewById(R.id.btn_cancel); //取消
		selectPicDialog = new Dialog(cordova.getActivity(), android.R.style.Theme_Holo_DialogWhenLarge_NoActionBar);// 创建一个Dialog实例
		selectPicDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);//无标题
		selectPicDialog.setContentView(view); //将布局设置给Dialog
		//获得屏幕尺寸
		DisplayMetrics metric = new DisplayMetrics();
		cordova.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels;    //宽度（像素）
		int height = metric.heightPixels;  //高度（像素）
		//设置窗口大小
		selectPicDialog.getWindow().setLayout(width, height/3);
		selectPicDialog.getWindow().setBackgroundDrawableResource(R.color.m_picture_select_bg); //设置Dialog背景色
		//按空白处能够取消对话框
		selectPicDialog.setCanceledOnTouchOutside(true);
		// 设置取消对话框时的监听
		selectPicDialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Fires on a touch outside the dialog or on back. The buttons call dismiss(),
				// which does not fire this listener, so each button reports only once.
				failCallback("cancel");
			}
		});
		//获得窗口对象及属性
		Window dialogWindow = selectPicDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		//设置窗口位置
		dialogWindow.setAttributes(lp);
		dialogWindow.setGravity(Gravity.BOTTOM); //底部

		//取消按钮事件监听
		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//销毁弹出框
				selectPicDialog.dismiss();
				failCallback("cancel");
			}
		});
		//拍照按钮事件监听
		btn_take_photo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//销毁弹出框
				selectPicDialog.dismiss();
				//启动相机拍照
				try {
					takePicture();
				} catch (Exception e) {
					failCallback("start up error");
				}
			}
		});
		//打开相册按钮
		btn_pick_photo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//销毁弹出框
				selectPicDialog.dismiss();
				//从相册选择图片
				try {
					pickPicture();
				} catch (Exception e) {
					failCallback("start up error");
				}
			}
		});
	}

	/**
	 * JS调用插件
	 *
	 * @param action   The action to execute.
	 * @param args     JSONArry of arguments for the plugin.
	 * @param callbackContext The callback id used when calling back into JavaScript.
	 * @return Whether the action is handled.
	 * @throws JSONException
	 */
	@Override
	public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {
		boolean result = true;
		// Every later result, from the dialog buttons or onActivityResult, goes to the context of
		// the most recent execute call.
		this.callbackContext = callbackContext;
		// Drops the previous dir and name, so a rejected path below cannot reuse the last call's
		// file.
		mFileHelper.clear();

		if(action.equals("cameraAction")) {
			//初始化参数
			args_base64 = 1;
			args_filedir = "";
			args_filename = "";
			args_watermarkText = "";
			args_saveToPhotoAlbum = 0;
			targetHeight = 1280;
			targetWidth = 1280;
			args_filedir = args.optString(0);
			args_filename = args.optString(1);
			if(args_filedir == null) args_filedir = "";
			if(args_filename == null || args_filename.length() == 0) args_filename = "head.jpg";
			//计算质量
			quality = 75;
			// Clamps quality to 10..100. With the fixed 75 neither branch fires.
			if(quality < 10) { quality = 10; }
			if(quality > 100) { quality = 100; }

			//修正路径：确保以分隔符结尾
			if(args_filedir.length() > 0 && !args_filedir.endsWith(File.separator)) args_filedir += File.separator;
			//修正文件命：后缀必须是.jpg
			if(args_filename.length() > 0 && !args_filename.endsWith(".jpg")) args_filename += ".jpg";

			//设定自定义文件路径
			try {
				mFileHelper.initPath(args_filedir, args_filename);
			} catch (IllegalArgumentException e) {
				failCallback("path is wrong");
				// Returns true even on a rejected path: the action counts as handled, and the
				// error has already been sent.
				return true;
			}

			//打开选择相片方式窗口
			try {
				// The result arrives later, through the dialog buttons and then onActivityResult.
				selectPicDialog.show();
			} catch (Exception e) {
				failCallback("start up error");
			}
		} else {
			result = false;
		}

		return result;
	}

	/**
	 * 显示loading框
	 */
	private void showLoadingDialog() {
		handler.sendEmptyMessage(1); //发送值为1的消息，让loading框显示
	}

	/**
	 * 隐藏loading框
	 */
	private void dismissLoadingDialog() {
		handler.sendEmptyMessage(-1); //发送值为-1的消息，让loading框隐藏
	}

	/**
	 * 启动相册获取图片
	 */
	private void pickPicture() {
		Intent intent = new Intent();

		intent.setType("image/*"); //选择图片
		intent.setAction(Intent.ACTION_GET_CONTENT); //得到图片后返回
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		//启动相册
		if(cordova != null) {
			cordova.startActivityForResult(this, Intent.createChooser(intent, "请选择图片"), ALBUM);
		}
	}

	/**
	 * 启动相机拍照
	 */
	private void takePicture() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); //启动相机拍照
		//先将旧照片删除
		File photo = new File(Plugins.getCachePath(), TEMP_PIC); //临时文件
		// The camera writes to a fixed cache file, so an earlier capture is removed before the
		// path is reused.
		if(photo.exists()) { photo.delete(); }
		//设定文件存储地址
		imageUri = Uri.fromFile(photo);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		intent.putExtra("autofocus", true);
		intent.putExtra("fullScreen", false);
		intent.putExtra("showActionIcons", false);
		//对照相机发出调用
		if(cordova != null) {
			cordova.startActivityForResult(this, intent, CAMERA);
		}
	}

	/**
	 * On failure return plugin error.
	 */
	private void failCallback(String err) {
		callbackContext.error(err);
	}

	/**
	 * 操作执行结果
	 *
	 * @param requestCode
	 * @param resultCode
	 * @param intent
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		//拍照
		if(requestCode == CAMERA) {
			// Decoding runs on the Cordova thread pool. The loading dialog is dismissed after both
			// success and failure.
			if(resultCode == Activity.RESULT_OK) {
				//显示loading框
				showLoadingDialog();
				//开启新线程，处理从相机获得的数据
				cordova.getThreadPool().execute(new Runnable() {
					public void run() {
						try {
							processResultFromCamera(intent);
						} catch (Exception e) {
							failCallback("Error capturing image : " + e.getMessage());
						}
						//隐藏loading框
						dismissLoadingDialog();
					}
				});
			} else if(resultCode == Activity.RESULT_CANCELED) {
				failCallback("Camera cancelled.");
			} else {
				failCallback("Did not complete!");
			}
		}
		//从相册选择图片
		else if(requestCode == ALBUM) {
			if(resultCode == Activity.RESULT_OK) {
				//显示loading框
				showLoadingDialog();
				//开启新线程，处理从相册获得的数据
				cordova.getThreadPool().execute(new Runnable() {
					public void run() {
						try {
							processResultFromAlbum(intent);
						} catch (Exception e) {
							failCallback("Error album image : " + e.getMessage());
						}
						//隐藏loading框
						dismissLoadingDialog();
					}
				});
			} else if(resultCode == Activity.RESULT_CANCELED) {
				failCallback("Album cancelled.");
			} else {
				failCallback("Did not complete!");
			}
		}
	}

	/**
	 * 从相册返回图片后，对图片做处理
	 */
	private void processResultFromAlbum(Intent intent) throws Exception {

		//获得图片
		Uri selectedImage = intent.getData();
		// A null Uri ends in the error callback below.
		if(selectedImage != null) {
			String realPath = FileHelper.stripFileProtocol(selectedImage.toString()); //获取图片地址
			Bitmap bitmap = null;
			//获取尺寸
			int[] dims = getScreenSize(cordova.getActivity());
			//循环处理图片
			while(true) {
				try {
					//获取图片Exif信息（图片旋转角度等）
					ExifHelper exif = new ExifHelper();
					int rotate = 0;
					// If the Exif data cannot be read, rotate stays 0 and the picture is used
					// unrotated.
					try {
						exif.createInFile(realPath);
						exif.readExifData();
						rotate = exif.getOrientation();
					} catch (IOException e) {
					}
					//获得、旋转图片
					bitmap = getScaledBitmap(realPath);
					if(bitmap == null) {
						failCallback("Unable to create bitmap!"); //构建位图失败
						return;
					}
					if(rotate != 0 && correctOrientation) {
						bitmap = getRotatedBitmap(rotate, bitmap, exif);
					}
					//添加文字水印（可设置多行水印）
					if(args_watermarkText != null && !args_watermarkText.equals("")) {
						bitmap = addWatermarkToPicture(cordova.getActivity(), bitmap, args_watermarkText);
					}
					break;
				} catch(OutOfMemoryError e) {
					//处理失败，释放内存
					if(bitmap != null) bitmap.recycle();
					bitmap = null;
					System.gc();
					System.runFinalization();
					//自动压缩图片
					if(targetHeight <= 0) targetHeight = dims[0] * 2;
					if(targetHeight > 0) targetHeight *= 0.8;
					if(targetWidth <= 0) targetWidth = dims[1] * 2;
					if(targetWidth > 0) targetWidth *= 0.8;
				}
			}

			//获取保存路径，保存图片
			File photo = mFileHelper.getFile();
			saveBitmap(photo, bitmap, quality); //保存图片

			successCallback(new PictureObject(photo, (args_base64 == 1)? true : false));
		} else {
			failCallback("null data from photo library");
		}
	}

	/**
	 * 从相机返回图片后，对图片做处理
	 */
	private void processResultFromCamera(Intent intent) throws Exception {

		//获取图片Exif信息（图片旋转角度等）
		ExifHelper exif = new ExifHelper();
		// Exif is read once outside the loop because the captured file does not change between
		// retries.
		int rotate = 0;
		try {
			exif.createInFile(FileHelper.stripFileProtocol(imageUri.toString()));
			exif.readExifData();
			rotate = exif.getOrientation();
		} catch (IOException e) {
		}

		//处理图片
		Bitmap bitmap = null;
		Uri newPicture = Uri.fromFile(mFileHelper.getFile());
		int[] dims = getScreenSize(cordova.getActivity()); //获取尺寸
		while(true) {
			try {
				//获得、旋转图片
				bitmap = getScaledBitmap(FileHelper.stripFileProtocol(imageUri.toString()));
				if(bitmap == null) {
					failCallback("Unable to create bitmap!"); //构建位图失败
					return;
				}
				if(rotate != 0 && correctOrientation) {
					bitmap = getRotatedBitmap(rotate, bitmap, exif);
				}
				//添加文字水印（可设置多行水印）
				if(args_watermarkText != null && !args_watermarkText.equals("")) {
					bitmap = addWatermarkToPicture(cordova.getActivity(), bitmap, args_watermarkText);
				}

				//先将旧照片删除
				File photo = new File(FileHelper.stripFileProtocol(newPicture.toString()));
				if(photo.exists()) { photo.delete(); }
				//保存图片
				saveBitmap(photo, bitmap, quality);
				//保存到相册
				if(args_saveToPhotoAlbum == 1) {
					try {
						// A failure to copy into the gallery is ignored, so the main result is
						// still returned.
						saveAlbum(bitmap, quality);
					} catch(Exception e) {
					}
				}
				successCallback(new PictureObject(photo, (args_base64 == 1)? true : false));
				// Leaves the retry loop. Only the OutOfMemoryError path loops again.
				return;
			} catch(OutOfMemoryError e) {
				//处理失败，释放内存
				if(bitmap != null) bitmap.recycle();
				bitmap = null;
				System.gc();
				System.runFinalization();
				//自动压缩图片
				if(targetHeight <= 0) targetHeight = dims[0] * 2;
				if(targetHeight > 0) targetHeight *= 0.8;
				if(targetWidth <= 0) targetWidth = dims[1] * 2;
				if(targetWidth > 0) targetWidth *= 0.8;
			}
		}
	}

	/**
	 * 保存图片
	 */
	private void saveBitmap(File photo, Bitmap bitmap, int quality) throws Exception {
		//先将旧照片删除
		if(photo.exists()) { photo.delete(); }
		//构建流输出对象
		OutputStream os = new FileOutputStream(photo);
		// Writes JPEG at the given quality, replacing any existing file.
		bitmap.compress(CompressFormat.JPEG, quality, os);
		os.close();
	}

	/**
	 * 保存到相册
	 */
	private void saveAlbum(Bitmap bitmap, int quality) throws Exception {
		//设置图片保存目录
		File appDir = new File(Environment.getExternalStorageDirectory(), "DCIM" + File.separator + "MPicture");
		// mkdir creates only the last directory level, under DCIM on external storage. File names
		// come from the current time in milliseconds.
		appDir.mkdir();
		String fileName = System.currentTimeMillis() + ".jpg";
		File file = new File(appDir, fileName);
		//将图片压缩到流对象中
		FileOutputStream fos = new FileOutputStream(file);
		bitmap.compress(CompressFormat.JPEG, quality, fos);
		fos.flush();
		fos.close();
		//把文件插入到系统图库
		MediaStore.Images.Media.insertImage(cordova.getActivity().getContentResolver(), file.getAbsolutePath(), fileName, null);
		//保存图片后发送广播通知刷新图库
		cordova.getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
	}

	/**
	 * 获取屏幕长宽尺寸
	 */
	private int[] getScreenSize(Activity act) {
		//创建硬件对象
		DisplayMetrics dm = new DisplayMetrics();
		//获得宽高
		act.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int mScreenWidth = dm.widthPixels;
		int mScreenHeight = dm.heightPixels;

		// Order is {height, width}, not width first. The retry loops depend on this.
		return new int[]{mScreenHeight, mScreenWidth};
	}

	/**
	 * Return a scaled bitmap based on the target width and height
	 *
	 * @param imageUrl
	 * @return
	 * @throws Exception
	 * @throws OutOfMemoryError
	 */
	private Bitmap getScaledBitmap(String imageUrl) throws Exception, OutOfMemoryError
	{
		// With a positive target, the image is read three times: bounds only, then a sampled
		// decode, then an exact scale. For example, a 4000x3000 source with 1280x1280 targets gets
		// inSampleSize 3 and ends as 1280x960.
		Bitmap bitmap = null;

		// If no new width or height were specified return the original bitmap
		if (this.targetWidth <= 0 && this.targetHeight <= 0)
		{
			bitmap = BitmapFactoryInstrumentation.decodeStream(FileHelper.getInputStreamFromUriString(imageUrl, cordova));
		}
		else
		{
			// Only read the image bounds first
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactoryInstrumentation.decodeStream(FileHelper.getInputStreamFromUriString(imageUrl, cordova), null, options);

			// Zero bounds mean the stream could not be decoded, so null is returned and the caller
			// reports "Unable to create bitmap!".
			if (options.outWidth != 0 && options.outHeight != 0)
			{
				int tempTargetWidth = this.targetWidth;
				int tempTargetHeight = this.targetHeight;

				if (options.outWidth > options.outHeight)
				{
					// landscape
					targetWidth = Math.max(tempTargetWidth, tempTargetHeight);
					targetHeight = Math.min(tempTargetWidth, tempTargetHeight);
				}
				else
				{
					// portrait
					targetWidth = Math.min(tempTargetWidth, tempTargetHeight);
					targetHeight = Math.max(tempTargetWidth, tempTargetHeight);
				}

				int[] widthHeight = this.calculateAspectRatio(options.outWidth, options.outHeight);

				options.inJustDecodeBounds = false;
				options.inSampleSize = this.calculateSampleSize(options.outWidth, options.outHeight, this.targetWidth, this.targetHeight);

				Bitmap unscaledBitmap = BitmapFactoryInstrumentation.decodeStream(FileHelper.getInputStreamFromUriString(imageUrl, cordova), null, options);

				if (unscaledBitmap != null)
				{
					bitmap = Bitmap.createScaledBitmap(unscaledBitmap, widthHeight[0], widthHeight[1], true);
				}
			}
		}

		return bitmap;
	}

	/**
	 * Called when image rotation is enabled to correct the orientation of the image
	 *
	 * @param rotate
	 * @param bitmap
	 * @param exif
	 * @return rotated bitmap
	 * @throws OutOfMemoryError
	 */
	private Bitmap getRotatedBitmap(int rotate, Bitmap bitmap, ExifHelper exif) throws OutOfMemoryError
	{
		// Only 180 rotates about the origin. createBitmap with a matrix places the rotated result
		// in its own bounds, and after this the orientation is reset on the exif helper.
		Matrix matrix = new Matrix();
		if (rotate == 180) {
			matrix.setRotate(rotate);
		} else {
			matrix.setRotate(rotate, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
		}

		bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

		exif.resetOrientation();

		return bitmap;
	}

	/**
	 * Maintain the aspect ratio so the resulting image does not look smooshed
	 *
	 * @param origWidth
	 * @param origHeight
	 * @return
	 */
	private int[] calculateAspectRatio(int origWidth, int origHeight)
	{
		// Fits the source inside the target box and keeps its aspect ratio, using integer
		// division. For example, 4000x3000 into 1280x1280 gives 1280x960.
		int newWidth = this.targetWidth;
		int newHeight = this.targetHeight;

		// If no new width or height were specified return the original bitmap
		if (newWidth <= 0 && newHeight <= 0) {
			newWidth = origWidth;
			newHeight = origHeight;
		}

		// Only the width was specified
		else if (newWidth > 0 && newHeight <= 0)
		{
			newHeight = (newWidth * origHeight) / origWidth;
		}

		// only the height was specified
		else if (newWidth <= 0 && newHeight > 0)
		{
			newWidth = (newHeight * origWidth) / origHeight;
		}

		// If the user specified both a positive width and height
		// (potentially different aspect ratio) then the width or height is
		// scaled so that the image fits while maintaining aspect ratio.
		else {
			double newRatio = newWidth / (double) newHeight;
			double origRatio = origWidth / (double) origHeight;

			if (origRatio > newRatio)
			{
				newHeight = (newWidth * origHeight) / origWidth;
			}
			else if (origRatio < newRatio)
			{
				newWidth = (newHeight * origWidth) / origHeight;
			}
		}

		int[] retval = new int[] { newWidth, newHeight };
		return retval;
	}

	/*
	* Figure out what ratio we can load our image into memory at while still being bigger than
	* our desired width and height
	*
	* @param srcWidth
	* @param srcHeight
	* @param dstWidth
	* @param dstHeight
	* @return
	*/
	private int calculateSampleSize(int srcWidth, int srcHeight, int dstWidth, int dstHeight)
	{
		// Divides along the side that limits the fit. For example, 4000/1280 gives 3. A source
		// smaller than the target gives 0, which BitmapFactory treats like 1.
		final float srcAspect = (float) srcWidth / (float) srcHeight;
		final float dstAspect = (float) dstWidth / (float) dstHeight;

		if (srcAspect > dstAspect) {
			return srcWidth / dstWidth;
		} else {
			return srcHeight / dstHeight;
		}
	}

	/**
	 * Bitmap添加文字/水印（可多行文字水印）
	 */
	private Bitmap addWatermarkToPicture(Activity act, Bitmap src, String text) throws OutOfMemoryError {
		// Draws onto a new ARGB_8888 copy, so the source bitmap is left untouched. A null source
		// returns null.
		if(src == null) { return null; }

		//values
		int w = src.getWidth(); //宽
		int h = src.getHeight(); //高

		//创建Bitmap
		Bitmap newb = Bitmap.createBitmap(w, h, Config.ARGB_8888);
		Canvas cv = new Canvas(newb); //画布，用来绘制图片

		//定义画笔参数
		Paint textPaint;
		// Text size scales with width, for example 1280 / 50 gives 25 px.
		int textSize = w / 50;
		cv.drawBitmap(src, 0, 0, null);//在 0，0坐标开始画入原图

		if(text != null) {
			//分割多行文字，逐行绘制文字
			String[] arr = text.split("\n");
			for(int i=0,j=arr.length;i<j;i+=1) {
				textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
				textPaint.setTextSize(textSize);  //文字大小
				textPaint.setTypeface(Typeface.DEFAULT_BOLD); //粗体
				textPaint.setColor(Color.WHITE); //白色
				textPaint.setShadowLayer(1f, 0f, 0f, act.getResources().getColor(android.R.color.background_dark));
				//计算绘制位置
				float posX = 10 + textSize; //左边距 + 字体大小
				// Lines stack upward from the bottom. With 3 lines at size 25, the baselines are
				// at h-90, h-60 and h-30, and x is 35.
				float posY = h - ((5 + textSize) * (j - i)); //下边距 + ((行间距+字体大小) * 向下第N个位置的水印)
				cv.drawText(arr[i], posX, posY, textPaint);
			}
		}

		cv.save(Canvas.ALL_SAVE_FLAG);//保存
		cv.restore();//存储

		return newb;
	}

	/**
	 * Return base64 representation of specified bitmap.
	 *
	 * @param bitmap
	 * @return
	 */
	private String base64Image(Bitmap bitmap, int quality) {
		String base64 = null;
		ByteArrayOutputStream jpeg_data = new ByteArrayOutputStream();
		if (bitmap != null && bitmap.compress(CompressFormat.JPEG, quality, jpeg_data)) {
			byte[] output = Base64.encode(jpeg_data.toByteArray(), Base64.NO_WRAP);
			base64 = new String(output);
		}
		return base64;
	}
	/**
	 * Return base64 representation of specified image file.
	 *
	 * @param file
	 * @return
	 */
	private String base64File(File file) {
		// Re-decodes the saved file and re-encodes it at quality 100, so the returned base64 is
		// not byte-for-byte the saved JPEG.
		Bitmap bitmap = BitmapFactoryInstrumentation.decodeFile(file.getAbsolutePath()); //解码文件
		return base64Image(bitmap, 100); //获取最佳质量的base64编码图片
	}

	/**
	 * 操作成功结果返回
	 *
	 * @param pictureCallback
	 */
	private void successCallback(PictureObject pictureCallback) {
		try {
			// Any failure while building or sending the JSON becomes an error callback.
			JSONObject result = successObject(pictureCallback);
			callbackContext.success(result);
		} catch (Exception e) {
			failCallback(e.getMessage());
		}
	}
	/**
	 * 生成回调对象
	 *
	 * @param pictureCallback
	 * @return
	 */
	private JSONObject successObject(PictureObject pictureCallback) throws Exception {
		JSONObject json = new JSONObject();
		// Only the base64 text is returned, not the file path. With base64 off this is "". A null
		// value leaves the key out of the JSON.
		json.put("base64Img", pictureCallback.base64);
		return json;
	}

	/**
	 * 内部类，保存结果
	 */
	public class PictureObject {
		public File file = null;
		public String base64 = "";

		/**
		 * This is an inner class because the constructor calls base64File. The encoding therefore
		 * runs on whichever thread creates the object.
		 */
		public PictureObject(File file, boolean base64) {
			this.file = file;
			if(base64) {
				this.base64 = base64File(file);
			}
		}
	}

}
