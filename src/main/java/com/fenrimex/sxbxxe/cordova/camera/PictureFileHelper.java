/*
 * Holds one picture's save location as a fixed root plus a relative directory and a file name, and
 * builds full paths and File objects by joining these strings. initPath checks that the directory
 * and file resolve inside the root, creates the directory, and only then stores them. initFile
 * instead derives them from an existing file under the root. clear sets dir and name back to null,
 * so an init method must run before getFile or the path getters.
 */
package com.fenrimex.sxbxxe.cordova.camera;

import belletec.plugins.Plugins;

import java.io.File;

/**
 * 自定义的文件处理助手
 */
public class PictureFileHelper {
	private String root = null;
	private String dir = null;
	private String name = null;
	
	public PictureFileHelper() {
		root = Plugins.getImagePath();
	}
	
	public String getRoot() {
		return root;
	}
	
	public String getDir() {
		return dir;
	}
	
	public String getName() {
		return name;
	}
	
	/**
	 * 获取图片保存的相对路径（dir + name）
	 * @return
	 */
	public String getRelativePath() {
		return dir + name;
	}
	
	/**
	 * 获取图片保存目录的完整路径（root + dir）
	 * @return
	 */
	public String getCompleteDir() {
		return root + dir;
	}
	
	/**
	 * 获取图片保存的完整路径（root + dir + name）
	 * @return
	 */
	public String getCompletePath() {
		return root + dir + name;
	}
	
	/**
	 * 获取图片保存的完整路径（root + relativePath）
	 * @return
	 */
	public String getCompletePath(String relativePath) {
		return root + relativePath;
	}
	
	/**
	 * 获取图片文件
	 * @return
	 */
	public File getFile() {
		return new File(this.getCompletePath());
	}

	/**
	 * 获取图片文件大小
	 * @return
	 */
	public long getFileSize() {
		return getFile().length();
	}
	
	/**
	 * 清空保存的数值
	 */
	public void clear() {
		dir = null;
		name = null;
	}
	
	/**
	 * 初始化文件路径（自定义文件路径）
	 * 
	 * @param imageDir 保存相对目录，如果ISNULL则设定为母目录
	 * @param imageName 保存文件名
	 */
	public void initPath(String imageDir, String imageName) {
		String d = ISNULL(imageDir)? "" : imageDir;
		// Canonical paths resolve ".." and links, so a name like "../x.jpg" is rejected here, and
		// nothing is stored or created.
		if(!isUnderRoot(root + d) || !isUnderRoot(root + d + imageName)) {
			throw new IllegalArgumentException("path is wrong !!!");
		}
		dir = d;
		MKDIRS(root + dir);
		name = imageName;
	}

	private boolean isUnderRoot(String path) {
		try {
			String base = new File(String.valueOf(root)).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			// Adding the separator stops a sibling such as "/data/img2" from passing as under
			// "/data/img".
			return target.equals(base) || target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (java.io.IOException e) {
			return false;
		}
	}
	
	/**
	 * 根据已有的图片文件进行初始化（自定义文件路径）
	 * 
	 * @param file
	 */
	public void initFile(File file) throws Exception {
		String path = file.getAbsolutePath();
		if(!path.startsWith(root)) throw new Exception("path is wrong !!!");
		path = path.substring(root.length());
		// With root "/r/" and file "/r/a/b.jpg", path is "a/b.jpg", dir "a/" and name "b.jpg".
		// With no "/", index is -1 and dir is empty.
		int index = path.lastIndexOf("/"); //使用"/"分割
		dir = path.substring(0, index + 1);
		name = path.substring(index + 1);
	}
	
	private boolean ISNULL(String string) {
		return (string == null || string.equals("") || string.equals("null"));
	};
	
	private void MKDIRS(String path) {
		File dir = new File(path);
		dir.mkdirs();
	}
	
}
