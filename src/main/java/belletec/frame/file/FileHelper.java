/*
 * File utilities behind a lazily created singleton: saving a Bitmap as JPEG, copying a file
 * through NIO channels, renaming with overwrite and downscaling an image. compressImage decodes
 * the source at a reduced sample size and hands the bitmap to the path-only saveImgFile, which
 * deletes any existing target before writing.
 */
package belletec.frame.file;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.blueware.agent.android.instrumentation.BitmapFactoryInstrumentation;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class FileHelper {
    private static FileHelper instance;

    public static FileHelper instance() {
        if (instance == null) {
            synchronized (FileHelper.class) {
                if (instance == null) {
                    instance = new FileHelper();
                }
            }
        }
        return instance;
    }

    /***
     * 存储图片
     * @param mImg
     * @param nName
     * @param mPath
     */
    public void saveImgFile(Bitmap mImg, String nName, String mPath) {
        // The file is opened, and so created or truncated, before the bitmap null check, so a null
        // bitmap leaves an empty file; images are written as JPEG at quality 80.
        File mFile = new File(mPath, nName);
        BufferedOutputStream bos = null;

        try {
            bos = new BufferedOutputStream(new FileOutputStream(mFile));
            if (null == mImg)
                return;
            mImg.compress(Bitmap.CompressFormat.JPEG, 80, bos);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {

            if (null != bos)
                try {
                    bos.flush();
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
    }

    public void saveImgFile(Bitmap mImg, String mPath) {
        File mFile = new File(mPath);
        // Same as the three-argument form, but the target is a full path and any existing file is
        // deleted first.
        if (mFile.exists()) {
            mFile.delete();
        }
        BufferedOutputStream bos = null;

        try {
            bos = new BufferedOutputStream(new FileOutputStream(mFile));
            if (null == mImg)
                return;
            mImg.compress(Bitmap.CompressFormat.JPEG, 80, bos);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (null != bos)
                try {
                    bos.flush();
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
    }

    /**
     * 复制文件
     *
     * @param inFile  文件参数
     * @param outFile 目标文件
     * @throws Exception 操作异常
     */
    public long FileChannelCopy(String inFile, String outFile) throws Exception {
        // Returns the copy time in milliseconds, clamped to 0 if the clock goes backwards; the
        // buffer is sized to the whole source file.
        long begin = System.currentTimeMillis();

        File in = new File(inFile); // 参数文件
        File out = new File(outFile); // 输出文件

        if (out.exists()) {
            out.delete();
        }

        FileInputStream fin = new FileInputStream(in);
        FileOutputStream fout = new FileOutputStream(out);
        FileChannel inc = fin.getChannel();
        FileChannel outc = fout.getChannel();

        // a zero-capacity buffer would never reach end of stream
        ByteBuffer bb = ByteBuffer.allocateDirect(Math.max((int) in.length(), 1));
        while (true) {
            int i = inc.read(bb);
            if (i == -1) {
                break;
            }
            bb.flip();
            outc.write(bb);
            bb.clear();
        }
        fin.close();
        fout.flush();
        fout.close();

        long end = System.currentTimeMillis();
        long runtime = 0;
        if (end > begin)
            runtime = (end - begin);
        return runtime;
    }

    /**
     * 文件重命名
     *
     * @param oldPath
     * @param newPath
     * @return
     */
    public boolean rename(String oldPath, String newPath) {
        boolean flag;
        try {
            File mSourceFile = new File(oldPath);
            File ff = new File(newPath);
            if (ff.exists()) {
                ff.delete();
            }
            mSourceFile.renameTo(ff);

            // flag records only whether an exception was thrown; the boolean that renameTo returns
            // is not used.
            flag = true;
        } catch (Exception e) {
            flag = false;
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * 压缩图片
     *
     * @param oldPath
     * @param newPath
     */
    public boolean compressImage(String oldPath, String newPath, int length) {
        try {
            //获取Options对象
            BitmapFactory.Options newOpts = new BitmapFactory.Options();
            // The first decode only fills outWidth and outHeight in newOpts; the flag is reset so
            // that the second decode loads pixels.
            newOpts.inJustDecodeBounds = true;//只读边,不读内容
            BitmapFactoryInstrumentation.decodeFile(oldPath, newOpts);
            newOpts.inJustDecodeBounds = false;

            int max = Math.max(newOpts.outWidth, newOpts.outHeight);

            // Example: a 4000x3000 image with length 1000 gives be = 4, so about 1000x750 is
            // decoded; an image already within length gives 0, which is raised to 1. BitmapFactory
            // rounds a sample size that is not a power of two down, so 3 acts as 2.
            int be = (int) ((float) max / length);//length代表图片的像素，

            if (be <= 0) be = 1;

            newOpts.inSampleSize = be;//设置压缩的比例

            final Bitmap bitmap = BitmapFactoryInstrumentation.decodeFile(oldPath, newOpts);

            // If decoding returns null, saveImgFile leaves an empty file at newPath and true is
            // still returned; only exceptions and OutOfMemoryError give false.
            saveImgFile(bitmap, newPath); //保存压缩的图片

            return true;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

}
