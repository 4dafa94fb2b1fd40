/*
 * Launches a camera screen for a control id, then decodes, resizes and optionally crops the photo
 * it saved. Photo settings live in a static SparseArray keyed by control id. launchCamera creates
 * a default PhotoConfig when none exists, passes the id and an operation type in extras, and uses
 * the id as the request code. All captures share one file in the app cache directory. loadBitmap
 * reads that file with the id's settings and deletes it, returning null if the delete fails. One
 * instance is kept and handed out by getInstance.
 */
package com.fenvavia.xinshoushu.hardware.camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.SparseArray;

import java.io.File;

/**
 * 
 * 相机和文件相关
 * 
 */
public final class CameraLauncher {
	// 用于存储照片配置
	private static final SparseArray resultCache = new SparseArray();
	private static final String[] dialogOptions = {"拍照", "从相册选择", "取消"};
	/**
	 * Created on the first getInstance call; the context passed on later calls is not used.
	 */
	private static CameraLauncher instance = null;
	// 临时存储照片
	private String photoPath = Environment.getDownloadCacheDirectory() + "/bjca_camera_tmp.jpg";
	private static String PREF_KEY_USE_FOUNT = "PREFERENCE_KEY_USE_FOUNT";

	// 获得当前相机的单例对象
	public static CameraLauncher getInstance(Context context) {
		if (instance == null) {
			instance = new CameraLauncher(context);
		}
		return instance;
	}

	private CameraLauncher(Context context) {
		// Replaces the field's default path with a file in the app's cache directory, so every
		// capture writes to the same path.
		photoPath = context.getCacheDir() + "/bjca_camera_tmp.jpg";
	}

	// 保存结果
	private static void storeResult(int controlId, PhotoConfig photoConfig) {
		// put replaces any config already stored for this id.
		resultCache.put(controlId, photoConfig);
	}

	// 保存结果
	private static void storePhoto(int controlId, PhotoObj photo) {
		// A null photo is ignored and any stored config for its id is kept.
		if (photo == null) {
			return;
		}
		PhotoConfig photoConfig = new PhotoConfig(photo);
		storeResult(controlId, photoConfig);
	}

	// 保存结果
	private void storePhoto(PhotoObj photo) {
		if (photo == null) {
			return;
		}
		// Uses the photo's own Cid as the cache key.
		storePhoto(photo.Cid, photo);
	}

	// 删除
	private static void removeResult(int requestCode) {
		resultCache.delete(requestCode);
	}

	// 清除所有结果
	private static void clearResults() {
		resultCache.clear();
	}

	// 显示拍照/相册选择对话框
	private void showPickerDialog(Activity from, int requestCode, Intent intent) {
		// The listener gets the intent, activity and request code so it can start whichever option
		// is picked; the dialog closes on back but not on an outside touch.
		AlertDialog diag = new AlertDialog.Builder(from).setItems(dialogOptions, new PickerListener(this, intent, from, requestCode)).show();
		diag.setCancelable(true);
		diag.setCanceledOnTouchOutside(false);
	}

	// 创建界面
	public final void launchCamera(Activity from, int controlId) {
		Intent intent = new Intent();
		intent.setClass(from, CameraActivity.class);
		intent.putExtra("output", photoPath);
		// An existing config picks the operation type: edit mode sends 2, otherwise 1; a new
		// config sends 1.
		PhotoConfig photoConfig = (PhotoConfig) resultCache.get(controlId);
		if (photoConfig != null) { // 已经存在
			intent.putExtra("BUNDLE_PHOTO_CONFIG_KEY", controlId);
			if (photoConfig.isEditMode()) { // 可编辑
				intent.putExtra("BUNDLE_OPER_TYPE", 2);
				from.startActivityForResult(intent, controlId);
			} else { // 不可编辑
				intent.putExtra("BUNDLE_OPER_TYPE", 1);
				from.startActivityForResult(intent, controlId);
			}
		} else { // 不存在,新建配置
			photoConfig = new PhotoConfig(null);
			// Stored before the screen starts so loadBitmap and getResult find a config for this
			// id when the result comes back.
			storeResult(controlId, photoConfig);
			intent.putExtra("BUNDLE_PHOTO_CONFIG_KEY", controlId);
			intent.putExtra("BUNDLE_OPER_TYPE", 1);
			from.startActivityForResult(intent, controlId);
		}

	}

	// 判断是否具备前置摄像头
	public static boolean hasFrontCamera() {
		// Scans every camera and returns true at the first front-facing one.
		int numberOfCameras = Camera.getNumberOfCameras();
		for (int i = 0; i < numberOfCameras; i++) {
			Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
			Camera.getCameraInfo(i, cameraInfo);
			if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				return true;
			}
		}
		return false;
	}

	// 删除之前的文件
	private boolean deleteCapturedFile() {
		// File.delete returns false when the file is missing or cannot be removed.
		return new File(photoPath).delete();
	}

	// 加载资源
	@Deprecated
	private Bitmap decodeCapturedPhoto() {
		Bitmap bmp = BitmapFactory.decodeFile(photoPath);
		// Decoding happens before the delete; if the delete fails the decoded bitmap is dropped
		// and null is returned.
		if (!deleteCapturedFile()) { // 判断删除文件
			return null;
		}
		return bmp;
	}

	/**
	 * 加载保存的图片,并根据配置调整图片尺寸,同时加载完成后删除照片(重要)
	 * 
	 * @param controlId
	 *            控件的ID
	 * @return 返回图片（可能为空）
	 */
	public final Bitmap loadBitmap(int controlId) {
		PhotoConfig photoConfig = (PhotoConfig) resultCache.get(controlId);
		Bitmap decodedBitmap;
		if (photoConfig == null) { // 没有配置
			decodedBitmap = decodeCapturedPhoto();
		} else {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			// This first pass reads only the image size and allocates no pixels.
			opt.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(photoPath, opt);
			int origWidth = opt.outWidth;
			int origHeight = opt.outHeight;

			boolean useScaling = false; // 是否使用缩放模式
			// The sampling path runs when not in edit mode, or in edit mode with full size set.
			if (!photoConfig.isEditMode()
					|| (photoConfig.isEditMode() && photoConfig
							.isFullSize())) { // 全尺寸
				int sourceSampleSize = 1;
				int dstWidth = photoConfig.getWidth();
				// 缩放到目标宽度
				int theWidth = origWidth;
				// Halves while the half is still wider than the target, for example origWidth 4000
				// and target 800 give 2000 (size 2), then 1000 (size 4), then stop because 500 is
				// not above 800, so the decode is 1000 wide.
				while (theWidth / 2 > dstWidth) {
					theWidth /= 2;
					sourceSampleSize *= 2;
				}
				useScaling = true;
				opt.inSampleSize = sourceSampleSize;

			} else {// 手动指定大小
				opt.inSampleSize = 1;
			}

			opt.inJustDecodeBounds = false;
			opt.inDither = false;

			// inScaled false turns off density scaling so the decoded size depends only on
			// inSampleSize; ARGB_8888 keeps full colour.
			opt.inScaled = false;
			opt.inPreferredConfig = Bitmap.Config.ARGB_8888;

			decodedBitmap = BitmapFactory.decodeFile(photoPath, opt);
			if (decodedBitmap == null) { // 没有照片
				return null;
			}

			// Rescales only on the sampling path and only when neither side already matches the
			// config, for example 1000x750 against 800x600 becomes 800x600.
			if (!(!useScaling || (photoConfig.getWidth() == decodedBitmap.getWidth() || photoConfig.getHeight() == decodedBitmap.getHeight()))) {
				// 尺寸与配置不一致时缩放到目标尺寸
				Bitmap resizedBitmap = Bitmap.createScaledBitmap(decodedBitmap,
						photoConfig.getWidth(), photoConfig.getHeight(), true);
				// The sampled bitmap is recycled because only the scaled copy is returned.
				decodedBitmap.recycle();
				decodedBitmap = resizedBitmap;
			}

			// 全尺寸处理
			if (!photoConfig.isEditMode()
					|| (photoConfig.isEditMode() && photoConfig.isFullSize())) {

				// 是否需要裁剪
				BitmapCropper bitmapCropper = new BitmapCropper(decodedBitmap);
				// Cropping is done only on the sampling path and only when the config asks for it.
				if (photoConfig.shouldCrop()) {
					decodedBitmap = bitmapCropper.crop();
				}

			}
			// 删除文件
			if (!deleteCapturedFile()) {
				return null;
			}
		}
		return decodedBitmap;
	}

	// 得到照片配置
	public static PhotoConfig getResult(int controlId) {
		// Returns null for an id that has no stored config.
		return (PhotoConfig) resultCache.get(controlId);
	}

	private void launchCameraIntent(Activity context, int controlId) {
		// Asks the system camera app to write the photo to the shared file through a file Uri.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		Uri fileUri = Uri.fromFile(new File(photoPath));
		intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
		context.startActivityForResult(intent, controlId);
	}

	// 启动编辑界面
	private static void startEditActivity(Activity context, int controlId,
										  Intent intent) {
		// Type 2 is the same value launchCamera sends for configs in edit mode.
		intent.putExtra("BUNDLE_OPER_TYPE", 2);
		context.startActivityForResult(intent, controlId);
	}

}
