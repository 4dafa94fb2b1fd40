/*
 * Stand-in server endpoints for the Cordova plugins and the app-update check:
 * - /easesdk/jsonrpc: the app-management server's JSON-RPC method com.apperian.easesdk.updateappversion
 *   (CPBDevice.checkSystemVersion, DeviceUtil.checkSystemVersion). It answers whether a newer version of
 *   the package was published; /easesdk/download/<package>.apk serves that version's APK.
 * - /policy/pdf: the policy document as a PDF, written from the request's JSON body (POST, downloadPdfStream)
 *   or query (GET, MOffice downloadFile).
 * - /upload/picture: the multipart picture upload (uploadPicture). Checks encryptValue = md5(snCode + salt)
 *   and unzips the archive under uploadDir(policyNo).
 * Http.post targets go to StubServer's /echo.
 */
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Registers handlers on StubServer that share the static published map. publish and unpublish fill
 * that map, and the download handler serves a package's APK bytes from it. updateCheck answers a
 * JSON-RPC request by comparing the published versionCode with params.clientversion; only when the
 * published one is greater does it add a download URL built from the request's Host header and
 * scheme. /policy/pdf merges the query parameters with the top-level fields of a JSON body, where
 * the body wins on equal keys, and writes them into a one-page PDF with a byte-offset xref table.
 * upload checks policyNo, the file and the md5 signature before unzipping into uploadDir.
 */
public final class CordovaEndpoints {
    /** The salt the upload service shares with the app (CPBFileTransfer.UPLOAD_SALT). */
    static final String UPLOAD_SALT = "YOUR_UPLOAD_SALT";
    static final String UPLOAD_OK = "上传解压成功!";

    private static final Map<String, Object[]> published = new ConcurrentHashMap<>(); // package -> {versionCode, notes, apk}

    private CordovaEndpoints() {
    }

    static void register(StubServer server) {
        server.handle("/easesdk/jsonrpc", CordovaEndpoints::updateCheck);
        server.handle("/easesdk/download/", ex -> {
            String name = ex.getRequestURI().getPath().substring("/easesdk/download/".length());
            Object[] app = published.get(name.replaceFirst("\\.apk$", ""));
            if (app == null) {
                StubServer.sendText(ex, 404, "not published");
            } else {
                StubServer.send(ex, 200, "application/vnd.android.package-archive", (byte[]) app[2]);
            }
        });
        server.handle("/policy/pdf", ex -> {
            Map<String, String> fields = new LinkedHashMap<>(StubServer.params(ex.getRequestURI().getRawQuery()));
            byte[] body = StubServer.body(ex);
            if (body.length > 0) {
                for (Map.Entry<String, JsonElement> e : JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject().entrySet()) {
                    fields.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
                }
            }
            StubServer.send(ex, 200, "application/pdf", pdf(fields));
        });
        server.handle("/upload/picture", CordovaEndpoints::upload);
    }

    /** Publishes a version of a package: the update check then offers it to older clients. */
    public static void publish(String packname, int versionCode, String notes, byte[] apk) {
        published.put(packname, new Object[]{versionCode, notes, apk});
    }

    public static void unpublish(String packname) {
        published.remove(packname);
    }

    /** Where the pictures of an upload for a policy number are unpacked. */
    public static File uploadDir(String policyNo) {
        return new File(System.getProperty("java.io.tmpdir"), "stub-uploads/" + policyNo);
    }

    private static void updateCheck(HttpExchange ex) throws IOException {
        JsonObject req = JsonParser.parseString(new String(StubServer.body(ex), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject reply = new JsonObject();
        reply.addProperty("jsonrpc", "2.0");
        reply.add("id", req.get("id"));
        if (!"com.apperian.easesdk.updateappversion".equals(req.get("method").getAsString())) {
            JsonObject error = new JsonObject();
            error.addProperty("code", -32601);
            error.addProperty("message", "Method not found");
            reply.add("error", error);
        } else {
            JsonObject params = req.getAsJsonObject("params");
            String pack = params.get("packname").getAsString();
            Object[] app = published.get(pack);
            JsonObject result = new JsonObject();
            boolean update = app != null && (Integer) app[0] > params.get("clientversion").getAsInt();
            result.addProperty("update", update);
            if (update) {
                String host = ex.getRequestHeaders().getFirst("Host");
                String scheme = ex instanceof com.sun.net.httpserver.HttpsExchange ? "https" : "http";
                result.addProperty("version", String.valueOf(app[0]));
                result.addProperty("url", scheme + "://" + host + "/easesdk/download/" + pack + ".apk");
                result.addProperty("update_context", (String) app[1]);
            }
            reply.add("result", result);
        }
        StubServer.send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void upload(HttpExchange ex) throws IOException {
        Map<String, StubServer.Part> parts = StubServer.postedForm(ex);
        if (parts == null) {
            return;
        }
        String policyNo = StubServer.text(parts, "policyNo");
        String snCode = StubServer.text(parts, "snCode");
        String message;
        if (policyNo.isEmpty() || parts.get("file") == null) {
            message = "参数缺失";
        } else if (!StubServer.md5Hex(snCode + UPLOAD_SALT).equals(StubServer.text(parts, "encryptValue"))) {
            message = "签名校验失败";
        } else {
            message = StubServer.unzip(parts.get("file").data, uploadDir(policyNo)) > 0 ? UPLOAD_OK : "压缩包为空";
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("errorMsg", message);
        StubServer.send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** A one-page PDF listing the fields, one "name: value" line each (characters outside ASCII as '?'). */
    static byte[] pdf(Map<String, String> fields) {
        StringBuilder text = new StringBuilder("BT /F1 12 Tf 50 800 Td 16 TL (Policy document) Tj");
        for (Map.Entry<String, String> e : fields.entrySet()) {
            String line = (e.getKey() + ": " + e.getValue()).replaceAll("[^\\x20-\\x7e]", "?").replaceAll("([()\\\\])", "\\\\$1");
            text.append(" T* (").append(line).append(") Tj");
        }
        text.append(" ET");
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        write(out, "%PDF-1.4\n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", out.size()));
            write(out, (i + 1) + " 0 obj\n" + objects[i] + "\nendobj\n");
        }
        int xrefAt = out.size();
        write(out, xref + "trailer\n<< /Size " + (objects.length + 1) + " /Root 1 0 R >>\nstartxref\n" + xrefAt + "\n%%EOF\n");
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String s) {
        byte[] b = s.getBytes(StandardCharsets.US_ASCII);
        out.write(b, 0, b.length);
    }
}
