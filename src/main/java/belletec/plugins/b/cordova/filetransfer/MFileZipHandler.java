/*
 * Works out the file path and name for an upload, and can pack a comma-separated list of files
 * into one zip. For the mime type "application/zip", handler names a new zip after the current
 * millisecond time under newPath; for any other type it joins the source path with the file name.
 * handler only computes the path and name and creates no file. doZip makes the source into a
 * directory with getSourceDir, keeps the named entries that are existing regular files, and passes
 * them to zipFiles, which writes each one as a flat entry.
 */
package belletec.plugins.b.cordova.filetransfer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class MFileZipHandler {

	/**
	 * 文件压缩
	 * 
	 * @param source
	 *            上传的源文件（或目录）
	 * @param imgs
	 *            原始图片（可以是多个）
	 * @param newPath
	 *            新的文件路径（zip暂存存储路径）
	 * @param urlMimeType
	 *            mime类型，如果mime类型是：application/zip 进行文件压缩
	 * @return String[0] 压缩后的文件全路径 String[1] 压缩后的文件名称
	 */
	public static String[] handler(String source, String imgs, String newPath,
			String urlMimeType) {
		String[] result = null;
		String compressPath;
		String compressName;
		
		if (isZip(urlMimeType)) {
			// A millisecond count such as 12345 gives the name "12345.zip".
			compressName = String.valueOf(System.currentTimeMillis()) + ".zip";
			// Adds the separator so that the join below stays correct, e.g. "/tmp" becomes
			// "/tmp/12345.zip".
			if (!newPath.endsWith(File.separator))
				newPath += File.separator;
			compressPath = newPath + compressName;
			result = new String[] { compressPath, compressName };
		} else {// 不压缩，直接使用源文件路径
			compressName = imgs;
			// No separator is added here, so the source must already end with one: "/a/" with
			// "b.jpg" gives "/a/b.jpg", and "/a/b.jpg" is kept as it is.
			if (!source.endsWith(compressName))
				compressPath = source + compressName;
			else
				compressPath = source;
			result = new String[] { compressPath, compressName };
		}
		return result;
	}

	/**
	 * 返回源文件的所在路径
	 * 
	 * @param source
	 *            源文件路径（文件或目录）
	 */
	private static String getSourceDir(String source) {
		String realSource;
		if (source.startsWith("file://")) {
			realSource = source.substring(7);
		} else {
			realSource = source;
		}
		File f = new File(realSource);
		if (f.exists()) {
			if (f.isDirectory()) {
				realSource = f.getPath();
			} else {
				realSource = f.getParent();
			}
		} else {
			// A path that does not exist is created as a directory and then returned as given,
			// with a separator added.
			f.mkdirs();
		}

		return realSource + File.separator;
	}

	/**
	 * 是否是zip文件
	 */
	public static boolean isZip(String urlmimeType) {
		// Compares exactly and is case-sensitive; a null mime type throws NullPointerException.
		return urlmimeType.equals("application/zip");
	}

	/**
	 * 将多个文件打包为zip文件
	 * 
	 * @param source
	 *            原文件所在路径
	 * @param imgs
	 *            原文件名称，如果为目录下的多个文件，可用逗号分隔
	 * @param zipFilePath
	 *            ZIP文件路径
	 * @return zip文件对象，读写出错时为 null
	 */
	public static File doZip(String source, String imgs, String zipFilePath) {
		source = getSourceDir(source);
		String[] str = imgs.split(",");
		List<File> srcfile = new ArrayList<File>();
		File file;
		for (int i = 0; i < str.length; i++) {
			// Empty parts from ",," or a trailing comma are skipped, and missing files and
			// directories are silently left out.
			if (!str[i].equals("")) {
				file = new File(source, str[i]);
				if (file.exists() && file.isFile()) {
					srcfile.add(file);
				}
			}
		}
		// With no matching files, an empty zip is still written.
		return zipFiles(srcfile, zipFilePath);
	}

	/**
	 * 将文件打包为zip文件
	 * 
	 * @param srcfile
	 *            源文件,可以是多个
	 * @param zipPath
	 *            ZIP文件路径
	 * @return zip文件对象，读写出错时为 null
	 */
	private static File zipFiles(List<File> srcfile, String zipPath) {
		byte[] buf = new byte[1024];
		ZipOutputStream out = null;
		File zipfile = new File(zipPath);
		try {
			out = new ZipOutputStream(new FileOutputStream(zipfile));
			File tempFile; // 源文件临时变量
			for (int i = 0; i < srcfile.size(); i++) {
				tempFile = srcfile.get(i);
				if (tempFile != null) {
					FileInputStream in = new FileInputStream(tempFile);

					// Entries use only the file name, so "a.jpg,a.jpg" adds a duplicate entry;
					// that throws, and the method returns null.
					out.putNextEntry(new ZipEntry(tempFile.getName()));
					int len;
					while ((len = in.read(buf)) > 0) {
						out.write(buf, 0, len);
					}
					out.closeEntry();
					in.close();
				}
			}
		} catch (Exception e) {
			// A file that could not be read or written gives no zip.
			return null;
		} finally {
			// Closing the stream writes the zip's central directory, so the file is complete only
			// after this runs.
			try {
				if (out != null)
					out.close();
			} catch (IOException e) {
			}
		}
		return zipfile;
	}

}
