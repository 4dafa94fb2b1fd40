/*
 * Sets up and tears down the card recognition engine in a fixed order: the app key is checked
 * first, then the classifier template is copied from a raw resource into the work directory and
 * the engine loads it from there. The work directory is static and shared by all instances; the
 * initialized flag limits destroy to one call per successful load.
 */
package com.pelrofen.icrecog.sdk;

import android.content.Context;

import com.pelrofen.icrecognizer.ICCardRecognizer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 识别引擎的初始化与释放：先校验授权(app key)，通过后把分类器模板拷贝到工作目录并加载。
 */
public class BaseCardUtil {

	/**
	 * 识别时所用的工作目录(裁边图、头像图、模板)
	 */
	protected static File workDir;

	private boolean initialized = false;

	/**
	 * @return 0 表示初始化成功；其他值为授权或模板加载的错误码(见 CommonUtil.commentMsg)
	 */
	protected synchronized int initRecognizer(Context context, int classifierRawId, String appKey,
			File dir) {
		workDir = dir;
		if (!workDir.exists()) {
			workDir.mkdirs();
		}
		// 授权校验
		int status = ICCardRecognizer.init(appKey);
		// A failed key check returns its code before any template file is written.
		if (status != 0) {
			return status;
		}
		// 分类器模板
		File template = new File(workDir, "classifier");
		InputStream in = null;
		OutputStream out = null;
		try {
			in = context.getResources().openRawResource(classifierRawId);
			out = new FileOutputStream(template);
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
		} catch (IOException e) {
			// A copy failure returns TEMP_DATA_ERROR; finally closes both streams either way.
			return ICCardRecognizer.TEMP_DATA_ERROR;
		} finally {
			close(in);
			close(out);
		}
		status = ICCardRecognizer.initByTemplatePath(context, workDir.getAbsolutePath(),
				workDir.getAbsolutePath());
		// Only status 0 marks the engine loaded, so release after a failed init does nothing.
		initialized = status == 0;
		return status;
	}

	protected synchronized void releaseRecognizer() {
		if (initialized) {
			ICCardRecognizer.destroy();
			initialized = false;
		}
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}
}
