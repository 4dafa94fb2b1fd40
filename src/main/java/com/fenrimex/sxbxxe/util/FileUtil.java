/*
 * Works out the app's storage folders and offers small file helpers. Folder paths start from
 * getFilesDir, which chooses <external>/bxxweb/<package> when external storage is mounted and the
 * app's internal files folder otherwise. The photos, webview cache and sync image getters append a
 * subfolder and create it if missing, while getLogsFilePath only builds the path. The read, write,
 * delete and lookup helpers work on plain paths. deletePhotoDirGT30 instead uses
 * SDCardUtil.PHOTOS_PATH, so SDCardUtil.init must have run for it to find anything.
 */
package com.fenrimex.sxbxxe.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import cn.trinea.android.common.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

public class FileUtil {
    private static final String TAG = FileUtil.class.getSimpleName();

    private static final String MODEL = "bxxweb";// 根目录名称
    private static final String LOGS = "logs";// 日志目录名称
    private static final String PHOTOS = "photos";// 照片目录名称
    private static final String WEBVIEWCACHE = "webviewcache";//webview的缓存目录
    private static final String SYNCIMG = "syncimgs";//同步图片目录


    /**
     * Returns the external storage root itself when mounted, without the app folder that
     * getFilesDir adds, and otherwise the internal files folder.
     */
    public static String getSdcardPath(Context context) {
        final boolean exist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
        return exist ? Environment.getExternalStorageDirectory().getAbsolutePath() : context
                .getFilesDir().getAbsolutePath();
    }

    /**
     * 获取根目录， SDCard 优先。
     */
    public static File getFilesDir(Context context) {
        final boolean exist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
        // Mount state is read on every call, so the root can switch between external and internal
        // storage while the app runs, and files written before the switch stay in the other place.
        if (exist) {
            //根目录加在sdcard中
            final String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                    + MODEL + File.separator + context.getPackageName() + File.separator;
            // The folder is not created here; the subfolder getters create it through mkdirs.
            final File file = new File(dir);
            return file;
        } else {
            return context.getFilesDir();
        }
    }

    public static String getRootPath(Context context) {
        // getAbsolutePath drops the trailing separator, so callers add File.separator before a
        // subfolder name, giving <root>/photos for example.
        return getFilesDir(context).getAbsolutePath();
    }


    /**
     * 获取photos目录
     */
    public static File getPhotosFileDir(Context context) {
        final String filePath = getRootPath(context) + File.separator + PHOTOS;
        final File fileDir = new File(filePath);
        // mkdirs also builds a missing root, and its result is ignored, so the File is returned
        // whether or not the folder could be made.
        if (!fileDir.exists())
            fileDir.mkdirs();
        return fileDir;
    }

    /**
     * 获取webview的缓存目录
     */
    public static File getWebviewcacheDir(Context context) {
        final String filePath = getRootPath(context) + File.separator + WEBVIEWCACHE;
        final File fileDir = new File(filePath);
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        return fileDir;
    }

    /**
     * 同步照片目录
     */
    public static File getSyncImg(Context context) {
        final String filePath = getRootPath(context) + File.separator + SYNCIMG;
        final File fileDir = new File(filePath);
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        return fileDir;
    }

    public static String getLogsFilePath(Context context) {
        return getRootPath(context) + File.separator + LOGS;
    }

    /**
     * 读文件
     */
    public static byte[] readFile(String filePath) throws IOException {
        byte buffer[] = null;
        File file = new File(filePath);
        // A missing file yields null rather than an exception, and an empty file yields a
        // zero-length array since the loop never runs.
        if (file.exists() && file.length() <= Integer.MAX_VALUE) {
            FileInputStream fi = new FileInputStream(file);
            buffer = new byte[(int) file.length()];
            int offset = 0;
            int numRead = 0;
            // read may return fewer bytes than asked, so offset advances until the buffer is full
            // or read returns -1 at end of stream.
            while (offset < buffer.length
                    && (numRead = fi.read(buffer, offset, buffer.length
                    - offset)) >= 0) {
                offset += numRead;
            }
            // 确保所有数据均被读取
            if (offset != buffer.length) {
                throw new IOException("Could not completely read file "
                        + file.getName());
            }
            fi.close();
        }
        return buffer;
    }

    public static void writeFile(byte[] fileByte, String filePath, boolean append) {
        // The bytes are decoded with the platform default charset before writing.
        String fileContent = new String(fileByte);
        writeFile(fileContent, filePath, append);
    }

    public static void writeFile(String fileContent, String filePath, boolean append) {
        FileWriter writer = null;
        // The folder is everything before the last '/', so filePath must contain a '/'; without
        // one, substring(0, -1) throws before the try is reached.
        String path = filePath.substring(0, filePath.lastIndexOf("/"));
        try {
            // 创建文件目录
            final File f = new File(path);
            f.mkdirs();
            // 创建文件
            final File file = new File(filePath);
            if (!file.exists())
                file.createNewFile();
            // With append true the text goes to the end of the file, and with false it replaces
            // the contents. Any failure inside the try is swallowed, so callers get no signal when
            // nothing was written.
            writer = new FileWriter(filePath, append);
            writer.write(fileContent);
        } catch (Exception e) {
        } finally {
            if (writer != null)
                try {
                    writer.close();
                } catch (IOException e) {
                }
        }

    }

    /**
     * 删除文件
     */
    public static void deleteFile(String filePath) {
        deleteFile(new File(filePath));
    }

    /**
     * 删除文件
     */
    public static void deleteFile(File file) {
        // Recurses into folders and deletes only plain files, so folders, including the one passed
        // in, remain but are left empty; a missing path does nothing.
        if (file.exists()) {
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    deleteFile(files[i]);
                }
            } else {
                file.delete();
            }
        }
    }

    /**
     * 判断文件是否存在
     *
     * @param dir      目录
     * @param fileName 文件名
     */
    public static boolean isExist(File dir, String fileName) {
        // Joins with the platform separator, so dir /a and name b.txt give /a/b.txt.
        String filePath = dir.getAbsolutePath() + File.separator + fileName;
        return isExist(filePath);
    }

    /**
     * 判断文件是否存在
     *
     * @param filePath 文件路径
     */
    public static boolean isExist(String filePath) {
        File file = new File(filePath);
        return file.exists();
    }

    /**
     * Takes the text after the last '/': "a/b/c.apk" gives "c.apk", a string without '/' is
     * returned whole, one ending in '/' gives "", and null or "" gives "". Any query part is kept.
     */
    public static String getFileName(String url) {
        String fileName;
        if (TextUtils.isEmpty(url)) {
            fileName = "";
        } else {
            int index = url.lastIndexOf('/');
            fileName = index >= 0 ? url.substring(index + 1) : url;
        }
        return fileName;
    }

    /**
     * 删除修改时间大于30日的文件夹
     */
    public static void deletePhotoDirGT30() {
        try {
            // Before SDCardUtil.init this path is null, so new File throws and the catch turns the
            // call into a silent no-op.
            String dirPath = SDCardUtil.PHOTOS_PATH;
            File file = new File(dirPath);
            if (file.exists() && file.list().length > 0) {
                File[] flist = file.listFiles();
                for (File dest : flist) {
                    // Only subfolders are judged, so loose files in the photos folder are never
                    // removed here.
                    if (dest.exists() && dest.isDirectory()) {
                        long date = dest.lastModified();
                        // Age is counted in whole days by integer division, so a folder must be at
                        // least 31 full days old: 30 days and 23 hours counts as 30 and the folder
                        // is kept.
                        boolean b = (new Date().getTime() - date) / (1000 * 3600 * 24) > 30;
                        if (b) {
                            //删除
                            FileUtils.deleteFile(dest.getPath());
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }
}
