/*
 * Wraps the native ID-card recognizer behind static calls. Init and release go to one shared
 * instance, while recognizeCard copies the input JPEG to trim.jpg in workDir, recognizes it, and
 * reports through exactly one IRecogStatusListener callback. After recognition the copy may be
 * passed through scaleImage, a portrait may be cut out to head.jpg, and the card edges may be
 * cropped in place. Text lines are then sorted by type into a FrontIDCardEntity or
 * BackIDCardEntity. The work file names are fixed and the timing fields are static, so each call
 * overwrites the previous call's files and times.
 */
package com.pelrofen.icrecog.sdk;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.util.Log;

import com.pelrofen.icrecognizer.ICCardRecognizer;
import com.pelrofen.scanner.ScannerEngine;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ICCardUtil extends BaseCardUtil {

	/**
	 * Only initRecognizer and releaseRecognizer go through this instance; recognizeCard never
	 * touches it.
	 */
	private static ICCardUtil instance = new ICCardUtil();

	/**
	 * These bracket only the recognizeCardJpg call, so the reported time leaves out copying, head
	 * cropping and trimming.
	 */
	private static long startTime = 0;
	private static long endTime = 0;

	/**
	 * 拷贝文件方法
	 *
	 * @param src (源文件)
	 * @param dst (目标文件)
	 */
	private static boolean copyFile(File src, File dst) {
		// Streams src into dst in 1 KB chunks, creating or truncating dst. Returns false on any
		// I/O exception.
		int BUFFER = 1024;
		try {
			FileInputStream in = new FileInputStream(src);
			FileOutputStream out = new FileOutputStream(dst);
			byte[] buffer = new byte[BUFFER];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			in.close();
			out.close();
			return true;
		} catch (FileNotFoundException ex) {

		} catch (IOException e) {

		}
		return false;
	}

	/**
	 * 删除 libs 目录下的指定文件
	 */
	public static void clearOldFile(Context c, String fileName) {
		try {
			// getDir creates the private libs directory if needed. Deleting an absent file just
			// returns false, so an unknown name has no effect.
			File dir = c.getDir("libs", Context.MODE_PRIVATE);
			File license = new File(dir, fileName);
			license.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 初始化SDK<br>
	 * SDK在使用前必须初始化，返回0代表初始化成功
	 */
	public static int initICCardRecognizer(Application context, String licencpath,
										   int ilcenscPKGname, File modelPath) {
		// The package-name int goes before the licence path here, unlike the order of this
		// method's own parameters.
		return instance.initRecognizer(context, ilcenscPKGname, licencpath,
				modelPath);
	}

	/**
	 * 释放识别资源<br>
	 */
	public static void releaseICCardRecognizer() {
		instance.releaseRecognizer();
	}

	/**
	 * 根据传入的jpg绝对路径，识别证件<br>
	 * 识别结果通过 IRecogStatusListener 回调返回
	 *
	 * @param jpgPath ：证件的图片绝对路径
	 */
	public static void recognizeCard(String jpgPath, boolean needHeadIcon,
									 boolean needTrimCard, IRecogStatusListener response) {
		// Without a listener nothing can be reported, so the call returns before touching any
		// file.
		if (response == null)
			return;
		ICCardRecognizer.ResultCard resultCard = new ICCardRecognizer.ResultCard();
		resultCard.cardType = -1;
		File orgSrcFile = new File(jpgPath);
		// 裁边处理
		String trimCardPath = workDir.getAbsolutePath()
				+ File.separator + "trim.jpg";
		File trimCardFile = new File(trimCardPath);
		// All later steps work on this copy, so the caller's JPEG is never rewritten. A failed
		// copy ends the call with TEMP_DATA_ERROR.
		if (!copyFile(orgSrcFile, trimCardFile)) {
			response.onRecognizeError(ICCardRecognizer.TEMP_DATA_ERROR);
			return;
		}

		startTime = System.currentTimeMillis();
		int status = ICCardRecognizer.recognizeCardJpg(trimCardPath,
				resultCard);
		endTime = System.currentTimeMillis();
		// Runs only for a strictly positive status with a nonzero rotAngle. scaleImage gets 360 -
		// rotAngle (90 becomes 270) and writes over trim.jpg, so the steps below see its output.
		if (status > 0 && resultCard.rotAngle != 0) {
			ScannerEngine.scaleImage(trimCardPath, trimCardPath, 1.0f,
					360 - resultCard.rotAngle, 90);
		}

		// Zero or positive means success, although zero skipped the step above. Negative statuses
		// go unchanged to onRecognizeError.
		if (status >= 0) {
			String headPath = null;
			// The portrait is cut only for the three front-side types, and before trimming, so the
			// head box still refers to the uncropped image.
			if (needHeadIcon
					&& (resultCard.cardType == ICCardRecognizer.CARD_IC_FIRST
					|| resultCard.cardType == ICCardRecognizer.CARD_IC_SECOND || resultCard.cardType == ICCardRecognizer.CARD_IC_SECOND_TEMP)) {
				headPath = workDir.getAbsolutePath()
						+ File.separator
						+ "head.jpg";

				Log.e("headPath:", headPath);
				File headFile = new File(headPath);
				// Removing the old head.jpg means a failed crop leaves no file, so head stays null
				// instead of pointing at an older portrait.
				if (headFile.exists()) {
					headFile.delete();
				}
				BitmapFactory.Options o = new BitmapFactory.Options();
				// A bounds-only decode reads the size without allocating pixels. The size stays -1
				// on failure, which leaves the head box unadjusted.
				o.inJustDecodeBounds = true;
				o.inSampleSize = 1;
				BitmapFactory.decodeFile(trimCardPath, o);
				int[] size = null;
				if (!o.mCancel && o.outWidth != -1 && o.outHeight != -1) {
					size = new int[2];
					size[0] = o.outWidth;
					size[1] = o.outHeight;
				} else {
					size = null;
				}

				if (size != null) {

					int img_height = size[1];
					int img_width = size[0];

					float maxSize = Math.max(img_height, img_width);
					Log.e("adjustHead HEAD:", resultCard.headLeft + "," + resultCard.headTop + "," + resultCard.headWidth + "," + resultCard.headHeight);
					Log.e("adjustHead", "maxSide:" + maxSize + ",img_width:" + img_width + ",img_height:" + img_height);
					// A box running past the right edge is taken as given in swapped axes. For
					// example, left 900 with width 300 on a 1000-wide image becomes left = old top
					// and width = old height.
					if ((resultCard.headLeft + resultCard.headWidth) > img_width) {
						int tem = resultCard.headLeft;
						resultCard.headLeft = resultCard.headTop;
						resultCard.headTop = tem;
						tem = resultCard.headWidth;
						resultCard.headWidth = resultCard.headHeight;
						resultCard.headHeight = tem;
						Log.e("adjustHead HEAD22:", resultCard.headLeft + "," + resultCard.headTop + "," + resultCard.headWidth + "," + resultCard.headHeight);
					} else {
						// Both branches flip the box vertically, because the 1.0f multiplications
						// change nothing. With image height 800, top 100 and box height 200, the
						// new top is 800 - 100 - 200 = 500.
						if (maxSize > 1280) {
							resultCard.headTop = img_height
									- resultCard.headTop - resultCard.headHeight;
							resultCard.headLeft = (int) (resultCard.headLeft * 1.0f);
							resultCard.headTop = (int) (resultCard.headTop * 1.0f);
							resultCard.headWidth = (int) (resultCard.headWidth * 1.0f);
							resultCard.headHeight = (int) (resultCard.headHeight * 1.0f);
						} else {
							resultCard.headTop = img_height
									- resultCard.headTop - resultCard.headHeight;
						}

						// 针对正方形的头像进行调整
						if (resultCard.headWidth == resultCard.headHeight) {
							// 调整
							resultCard.headLeft = resultCard.headLeft
									- resultCard.headWidth / 10;
							// A square box is widened, and its height is taken from the already
							// widened width. Side 100 at left 200, top 300 becomes left 190, width
							// 120, height 144, top 300 - 28 = 272.
							resultCard.headWidth = resultCard.headWidth
									+ resultCard.headWidth / 5;
							resultCard.headHeight = resultCard.headWidth
									+ resultCard.headWidth / 5;
							resultCard.headTop = resultCard.headTop
									- resultCard.headHeight / 5;
						}

					}
				}

				Bitmap bitmap = null;
				Bitmap headicon = null;
				// 解析输出的头像信息
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Full decode to cut the portrait from; if it fails, no head.jpg is written.
				bitmap = BitmapFactory.decodeFile(trimCardPath, options);
				if (bitmap != null) {
					try {
						Log.e("HEAD:", resultCard.headLeft + "," + resultCard.headTop + "," + resultCard.headWidth + "," + resultCard.headHeight);
						// createBitmap throws when the box leaves the bitmap, for example a
						// negative left after widening. The catch swallows this and the portrait
						// is simply missing.
						headicon = Bitmap
								.createBitmap(bitmap, resultCard.headLeft,
										resultCard.headTop,
										resultCard.headWidth,
										resultCard.headHeight, new Matrix(),
										false);// 创建图片
						if (headicon != null) {
							headicon.compress(Bitmap.CompressFormat.JPEG, 90,
									new FileOutputStream(headPath));
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}

			// 裁边处理
			if (needTrimCard) {
				// This timing is only logged and never reaches regtimeString.
				long start = System.currentTimeMillis();
				int[] corners = new int[8];
				int img_handle = ScannerEngine.decodeImageS(trimCardPath);
				// Handles from -4 to 0 count as a failed decode and leave trim.jpg as it is. Any
				// other value, including -5 and below, goes on to edge detection.
				if (img_handle <= 0 && img_handle > -5) {
					// 图片解码失败，不做裁边
				} else {
					// 创建线程上下文环境变量
					int context_handle = ScannerEngine.initThreadContext();
					// 进行边缘检测，返回值小于等于0表示未检测到边缘，其他值则表示已检测到边缘
					int result = ScannerEngine.detectImageS(context_handle, img_handle, corners, 0);
					// Every path past a usable handle releases the image and destroys the context,
					// whether or not edges were found.
					if (result <= 0) {

                        ScannerEngine.releaseImageS(img_handle);
                        ScannerEngine.destroyThreadContext(context_handle);
                    } else {

						// corners holds four x,y points. diffX is the smaller x-span of point 0 to
						// 1 and point 3 to 2, and diffY the smaller y-span of point 1 to 2 and
						// point 0 to 3.
						float diffX = Math.min(corners[2] - corners[0], corners[4] - corners[6]);
						float diffY = Math.min(corners[5] - corners[3], corners[7] - corners[1]);
						if (diffX < 0) {
							diffX = -diffX;
						}
						if (diffY < 0) {
							diffY = -diffY;
						}

						boolean isOK = true;
						// With a near-zero height the ratio test is skipped and isOK stays true,
						// so trimming goes ahead.
						if (diffY > 0.001) {
							float w2h = diffX / diffY;
							float target = 0;
							// 证件宽高比 85.6:54
							if (w2h > 1) {
								// Wide boxes are checked against 85.6/54 and tall ones against
								// 54/85.6, within 0.2. 856 by 540 gives 1.585 and passes, while
								// 1000 by 500 gives 2.0, about 0.41 off, and leaves the image
								// uncropped.
								target = 1.5851852f;
								if (Math.abs(target - w2h) > 0.2) {
									isOK = false;
								}

							} else {
								target = 0.63084114f;
								if (Math.abs(target - w2h) > 0.2) {
									isOK = false;
								}
							}
						}
						if (!isOK) {
                            ScannerEngine.releaseImageS(img_handle);
                            ScannerEngine.destroyThreadContext(context_handle);
                        } else {
							// Crops to the detected corners and writes the result over trim.jpg
							// before the handles are freed.
							ScannerEngine.trimImageS(context_handle,
									img_handle, corners);
							ScannerEngine.encodeImageS(img_handle, trimCardPath, 80);
							ScannerEngine.releaseImageS(img_handle);
							ScannerEngine.destroyThreadContext(context_handle);
                            Log.d("XXXX", "trimAndEnhanceCard costTime=" + (System.currentTimeMillis() - start));
                        }
                    }
				}
			}

			if (resultCard.cardType == ICCardRecognizer.CARD_IC_FIRST
					|| resultCard.cardType == ICCardRecognizer.CARD_IC_SECOND || resultCard.cardType == ICCardRecognizer.CARD_IC_SECOND_TEMP) {
				FrontIDCardEntity cardEntity = new FrontIDCardEntity();
				// Recognition time in milliseconds, as a decimal string.
				cardEntity.setRegtimeString(String.valueOf(endTime - startTime));

				// Only the first iLineNum items are read. A repeated line type overwrites the
				// earlier value, and other types are ignored.
				for (int i = 0; i < resultCard.iLineNum; i++) {
					int lineType = resultCard.items[i].pLineType;
					String lineValue = resultCard.items[i].pLineText;

					switch (lineType) {
						case ICCardRecognizer.ITEM_NAME: // 获取名字
							cardEntity.name = lineValue;
							break;
						case ICCardRecognizer.ITEM_ID_NUMBER: // 获取身份证号码
							cardEntity.idnumber = lineValue;
							break;
						case ICCardRecognizer.ITEM_SEX: // 性别
							cardEntity.sex = lineValue;
							break;
						case ICCardRecognizer.ITEM_PEOPLE: // 民族
							cardEntity.nation = lineValue;
							break;
						case ICCardRecognizer.ITEM_BIRTHDAY: // 出生日期
							cardEntity.birthday = lineValue;
							break;
						case ICCardRecognizer.ITEM_ADDRESS: // 住址
							cardEntity.address = lineValue;
							break;
					}
				}
				// trim.jpg exists whenever the starting copy succeeded, whether or not it was
				// cropped.
				if (needTrimCard && new File(trimCardPath).exists()) {
					cardEntity.trimCard = trimCardPath;
				}
				if (needHeadIcon && !TextUtils.isEmpty(headPath)
						&& new File(headPath).exists()) {
					cardEntity.head = headPath;
				}
				response.onRecognizeIDCardFront(cardEntity);
			} else if (resultCard.cardType == ICCardRecognizer.CARD_IC_COVER) {
				// 身份证背面
				BackIDCardEntity backIDCardEntity = new BackIDCardEntity();
				backIDCardEntity.setRegtimeString(String.valueOf(endTime - startTime));
				for (int i = 0; i < resultCard.iLineNum; i++) {
					int lineType = resultCard.items[i].pLineType;
					String lineValue = resultCard.items[i].pLineText;

					switch (lineType) {
						case ICCardRecognizer.ITEM_ISSUE_AUTHORITY: // 获取签发机关
							backIDCardEntity.issueauthority = lineValue;
							break;
						case ICCardRecognizer.ITEM_VALIDITY:// 证件有效期
							backIDCardEntity.validity = lineValue;

							break;
					}
				}

				// Unlike the front side, this path is set without checking that the file exists.
				if (needTrimCard) {
					backIDCardEntity.trimCard = trimCardPath;
				}

				response.onRecognizeIDCardBack(backIDCardEntity);




			} else {
				// A non-negative status with any other card type still ends in an error callback.
				response.onRecognizeError(ICCardRecognizer.ERROR_NOT_ID_CARD);

			}

		} else {

			response.onRecognizeError(status);
		}
	}
}
