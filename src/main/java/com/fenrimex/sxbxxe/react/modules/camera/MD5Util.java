package com.fenrimex.sxbxxe.react.modules.camera;

/**
 * MD5 摘要：HybridCamera 在本包内调用，算法与 CPBFileTransfer 的同一个
 */
public class MD5Util {

    /**
     * 字符串(UTF-8)的 MD5，32 位小写十六进制
     */
    public static String md5Hex(String data) {
        return com.fenrimex.sxbxxe.cordova.filetransfer.MD5Util.md5Hex(data);
    }
}
