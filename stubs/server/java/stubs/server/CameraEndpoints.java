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

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public final class CameraEndpoints {
    /** The request-signing salt HybridCamera appends to the device code (its UPLOAD_SALT). */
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
            Map<String, StubServer.Part> form = StubServer.postedForm(ex);
            if (form == null) {
                return;
            }
            JSONObject reply = new JSONObject();
            try {
                String snCode = StubServer.text(form, "snCode");
                String policyNo = StubServer.text(form, "policyNo");
                StubServer.Part file = form.get("file");
                if (snCode.isEmpty()) {
                    reply.put("errorMsg", "snCode为空");
                } else if (!StubServer.md5Hex(snCode + UPLOAD_SALT).equals(StubServer.text(form, "encryptValue"))) {
                    reply.put("errorMsg", "encryptValue校验失败");
                } else if (policyNo.isEmpty()) {
                    reply.put("errorMsg", "policyNo为空");
                } else if (file == null || file.filename == null) {
                    reply.put("errorMsg", "没有上传文件");
                } else {
                    int count = StubServer.unzip(file.data, new File(storage(), "uploads" + File.separator + new File(policyNo).getName()));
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
            Map<String, StubServer.Part> form = StubServer.postedForm(ex);
            if (form == null) {
                return;
            }
            JSONObject reply = new JSONObject();
            try {
                String businessParam = StubServer.text(form, "businessParam");
                StubServer.Part file = form.get("file");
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
}
