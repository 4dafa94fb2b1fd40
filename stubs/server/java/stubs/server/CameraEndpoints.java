/*
 * Stand-in server endpoints of the camera modules (not part of the app):
 *  - /camera/upload: HybridCamera.uploadPictureZip / uploadAction post a multipart form
 *    {snCode, encryptValue = md5(snCode + salt), policyNo, file = <policyNo>.zip}; the server checks
 *    the signature, unzips the photos under the policy number and answers {errorMsg, ...}, where
 *    errorMsg "上传解压成功!" means success and a message naming snCode means no device code came.
 *  - /camera/avatar: HeadPortroitActivity posts {businessParam, file = JPEG}; the server keeps the
 *    picture and answers {status, ...}.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;

public final class CameraEndpoints {
    /** The request-signing salt HybridCamera appends to the device code (its HEX_CHARS). */
    static final String UPLOAD_SALT = "YOUR_UPLOAD_SALT";
    static final String UNZIP_OK = "上传解压成功!";

    private static File storage;

    private CameraEndpoints() {
    }

    static void register(StubServer server) {
        server.handle("/camera/upload", new UploadHandler());
        server.handle("/camera/avatar", new AvatarHandler());
    }

    /** Folder holding the photos unzipped for a policy number (null if none arrived). */
    public static synchronized File uploaded(String policyNo) {
        File dir = new File(storage(), "uploads" + File.separator + new File(policyNo).getName());
        return dir.isDirectory() ? dir : null;
    }

    /** An avatar kept by /camera/avatar, by the fileName of its reply (null if none). */
    public static synchronized File avatar(String fileName) {
        File file = new File(storage(), "avatars" + File.separator + new File(fileName).getName());
        return file.isFile() ? file : null;
    }

    private static synchronized File storage() {
        if (storage == null) {
            try {
                storage = Files.createTempDirectory("stub-camera").toFile();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return storage;
    }

    static final class UploadHandler implements HttpHandler {
        @Override
        public void handle(HttpExchange ex) throws IOException {
            if (!"POST".equals(ex.getRequestMethod())) {
                StubServer.sendText(ex, 405, "POST only");
                return;
            }
            Map<String, Part> form = multipart(ex);
            if (form == null) {
                StubServer.sendText(ex, 400, "multipart/form-data expected");
                return;
            }
            JSONObject reply = new JSONObject();
            try {
                String snCode = text(form, "snCode");
                String policyNo = text(form, "policyNo");
                Part file = form.get("file");
                if (snCode.isEmpty()) {
                    reply.put("errorMsg", "snCode为空");
                } else if (!md5Hex(snCode + UPLOAD_SALT).equals(text(form, "encryptValue"))) {
                    reply.put("errorMsg", "encryptValue校验失败");
                } else if (policyNo.isEmpty()) {
                    reply.put("errorMsg", "policyNo为空");
                } else if (file == null || file.filename == null) {
                    reply.put("errorMsg", "没有上传文件");
                } else {
                    int count = unzip(file.data, new File(storage(), "uploads" + File.separator + new File(policyNo).getName()));
                    if (count <= 0) {
                        reply.put("errorMsg", "文件解压失败");
                    } else {
                        reply.put("errorMsg", UNZIP_OK);
                        reply.put("policyNo", policyNo);
                        reply.put("fileCount", count);
                    }
                }
            } catch (org.json.JSONException e) {
                throw new IOException(e);
            }
            StubServer.send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    static final class AvatarHandler implements HttpHandler {
        @Override
        public void handle(HttpExchange ex) throws IOException {
            if (!"POST".equals(ex.getRequestMethod())) {
                StubServer.sendText(ex, 405, "POST only");
                return;
            }
            Map<String, Part> form = multipart(ex);
            if (form == null) {
                StubServer.sendText(ex, 400, "multipart/form-data expected");
                return;
            }
            JSONObject reply = new JSONObject();
            try {
                String businessParam = text(form, "businessParam");
                Part file = form.get("file");
                if (businessParam.isEmpty()) {
                    reply.put("status", false).put("message", "businessParam为空");
                } else if (file == null || file.data.length < 3 || (file.data[0] & 0xff) != 0xff
                        || (file.data[1] & 0xff) != 0xd8 || (file.data[2] & 0xff) != 0xff) {
                    reply.put("status", false).put("message", "不是JPEG图片");
                } else {
                    String name = UUID.randomUUID() + ".jpg";
                    File dir = new File(storage(), "avatars");
                    dir.mkdirs();
                    Files.write(new File(dir, name).toPath(), file.data);
                    reply.put("status", true).put("businessParam", businessParam)
                            .put("fileName", name).put("size", file.data.length);
                }
            } catch (org.json.JSONException e) {
                throw new IOException(e);
            }
            StubServer.send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Unzips the entries (file names only, no folders) into dir; returns how many, -1 if not a zip. */
    private static synchronized int unzip(byte[] zip, File dir) throws IOException {
        int count = 0;
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                if (entry.isDirectory()) {
                    continue;
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                dir.mkdirs();
                Files.write(new File(dir, new File(entry.getName()).getName()).toPath(), out.toByteArray());
                count++;
            }
        } catch (java.util.zip.ZipException e) {
            return -1;
        }
        return count;
    }

    static final class Part {
        String filename;
        byte[] data;
    }

    private static String text(Map<String, Part> form, String name) {
        Part part = form.get(name);
        return part == null ? "" : new String(part.data, StandardCharsets.UTF_8).trim();
    }

    /** Parses a multipart/form-data body into its parts by name; null if the request is not one. */
    static Map<String, Part> multipart(HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null || !type.toLowerCase().startsWith("multipart/form-data")) {
            return null;
        }
        int b = type.indexOf("boundary=");
        if (b < 0) {
            return null;
        }
        String boundaryValue = type.substring(b + "boundary=".length()).split(";")[0].trim().replace("\"", "");
        byte[] boundary = ("--" + boundaryValue).getBytes(StandardCharsets.ISO_8859_1);
        byte[] body = StubServer.body(ex);
        Map<String, Part> parts = new LinkedHashMap<>();
        int pos = indexOf(body, boundary, 0);
        while (pos >= 0) {
            int start = pos + boundary.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF after the boundary
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, boundary, start);
            if (headerEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int dataEnd = next - 2; // CRLF before the next boundary
            Part part = new Part();
            part.data = java.util.Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, dataEnd));
            String name = null;
            for (String line : headers.split("\r\n")) {
                if (line.toLowerCase().startsWith("content-disposition:")) {
                    name = attribute(line, "name");
                    part.filename = attribute(line, "filename");
                }
            }
            if (name != null) {
                parts.put(name, part);
            }
            pos = next;
        }
        return parts;
    }

    private static String attribute(String header, String key) {
        for (String item : header.split(";")) {
            item = item.trim();
            if (item.startsWith(key + "=")) {
                return item.substring(key.length() + 1).replace("\"", "");
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    static String md5Hex(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte d : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", d));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
