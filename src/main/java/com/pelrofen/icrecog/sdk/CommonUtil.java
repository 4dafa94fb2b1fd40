/*
 * Static helpers that turn numeric status codes into Chinese user messages, plus a recursive
 * delete for a directory tree.
 */
package com.pelrofen.icrecog.sdk;

import java.io.File;

public class CommonUtil {

    /**
     * Maps initialization codes, where 101/-2, 102/-1 and 103/-3 each share one message. Any
     * unlisted code returns null, so check before showing the text.
     */
    public static String commentMsg(int checkStatus) {
        switch (checkStatus) {
            case 201:
                return "签名有误";
            case 202:
                return "其他错误";
            case 203:
                return "服务器错误";
            case 204:
                return "网络错误";
            case 205:
                return "包名/签名错误";

            case 101:// 包名有误
            case -2:// 包名有误
                return "包名有误";

            case 102:// AppKEY错误
            case -1:// AppKEY错误
                return "AppKEY错误";

            case 103:
            case -3:// 超过时间限制
                return "超过时间限制";

            case 104:
                return "达到设备限制";

            case 0:
                return "初始化成功";
            default:
                return null;
        }
    }


    /**
     * Unlike commentMsg, every value outside -1 to -6, positive ones included, falls back to a
     * generic could-not-recognize message, so the result is never null.
     */
    public static String commentMsgRecg(int status) {
        switch (status) {
            case -1: // 指针内存错误
                return "指针内存错误";
            case -2: // 队列内存错误
                return "队列内存错误";
            case -3: // 内存分配错误
                return "内存分配错误";
            case -4: // 不可识别的证件
                return "不可识别的证件";
            case -5:// 在证件中没有文字内容
                return "在证件中没有文字内容";
            case -6:// 临时数据错误
                return "临时数据错误";

            default:
                return "证件无法识别";

        }

    }


    public static void deleteAll(File file) {
        // list() is null for anything that is not a readable directory, so a plain file passed in
        // directly returns here without being deleted. Children are removed by the loop's own
        // delete call instead.
        if (file == null || file.list() == null) {
            return;
        }
        // An empty directory takes the else branch and is deleted at once.
        if (!file.isFile() && file.list().length != 0) {
            File[] files = file.listFiles();
            for (int i = 0; i < files.length; i++) {
                deleteAll(files[i]);
                files[i].delete();
            }
            if (file.exists()) {
                file.delete();
            }
        } else {
            file.delete();
        }
    }
}
