/*
 * Recursively mirrors an asset folder onto disk. Each listed name is a folder if it has children;
 * folders are recreated under destDir and descended into. Other names are streamed to a file. The
 * first failure, whether a folder that cannot be created or an IOException, is logged and stops
 * the copy with false.
 */
package com.drasarex.utils;

import android.content.Context;
import android.content.res.AssetManager;

import com.drasarex.log.AR3DLibLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

	/**
	 * Copies the asset folder assetDir, with its sub-folders, into destDir. Existing files are
	 * replaced only when isCover is true. Returns false if anything could not be copied.
	 */
	public static boolean CopyAssets2SDcard(Context context, String assetDir, String destDir, boolean isCover) {
		AssetManager assetManager = context.getAssets();
		try {
			// Lists only the direct children of assetDir; deeper levels come from the recursive
			// call.
			String[] names = assetManager.list(assetDir);
			File dir = new File(destDir);
			if (!dir.exists() && !dir.mkdirs()) {
				AR3DLibLog.e("CopyAssets2SDcard: cannot create " + destDir);
				return false;
			}
			for (String name : names) {
				String assetPath = assetDir + "/" + name;
				File destFile = new File(dir, name);
				String[] children = assetManager.list(assetPath);
				// A name with children is taken as a folder; a name with none is copied as a file.
				if (children != null && children.length > 0) {
					// The nested copy's result is passed up, so one failure deep in the tree makes
					// the whole copy return false at once.
					if (!CopyAssets2SDcard(context, assetPath, destFile.getPath() + File.separator, isCover))
						return false;
				} else if (isCover || !destFile.exists()) {
					copyStream(assetManager.open(assetPath), destFile);
				}
			}
			return true;
		} catch (IOException e) {
			AR3DLibLog.e("CopyAssets2SDcard: " + e);
			return false;
		}
	}

	private static void copyStream(InputStream in, File destFile) throws IOException {
		OutputStream out = new FileOutputStream(destFile);
		try {
			byte[] buffer = new byte[8192];
			int n;
			// Copies in 8 KB chunks until read reports no more bytes.
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
		} finally {
			// Both streams are closed even when the copy throws, and the exception still reaches
			// the caller.
			in.close();
			out.close();
		}
	}
}
