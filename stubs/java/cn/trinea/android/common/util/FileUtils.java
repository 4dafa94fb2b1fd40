/*
 * Stand-in for trinea android-common (cn.trinea.android.common.util), which no registry serves:
 * a small working replacement with the members the app calls, behaving as the library does.
 */
package cn.trinea.android.common.util;

import java.io.File;

public class FileUtils {

    /** Deletes a file, or a folder with everything in it. A blank path or a missing file counts as done. */
    public static boolean deleteFile(String path) {
        if (path == null || path.trim().length() == 0) {
            return true;
        }
        File file = new File(path);
        if (!file.exists()) {
            return true;
        }
        if (file.isFile()) {
            return file.delete();
        }
        if (!file.isDirectory()) {
            return false;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File f : children) {
                if (f.isFile()) {
                    f.delete();
                } else if (f.isDirectory()) {
                    deleteFile(f.getAbsolutePath());
                }
            }
        }
        return file.delete();
    }

    /** Makes the folder part of filePath (everything before the last separator), with its parents. */
    public static boolean makeDirs(String filePath) {
        if (filePath == null || filePath.length() == 0) {
            return false;
        }
        int sep = filePath.lastIndexOf(File.separator);
        String folderName = sep == -1 ? "" : filePath.substring(0, sep);
        if (folderName.length() == 0) {
            return false;
        }
        File folder = new File(folderName);
        return (folder.exists() && folder.isDirectory()) || folder.mkdirs();
    }

    /** True only for an existing plain file. */
    public static boolean isFileExist(String filePath) {
        if (filePath == null || filePath.trim().length() == 0) {
            return false;
        }
        File file = new File(filePath);
        return file.exists() && file.isFile();
    }
}
