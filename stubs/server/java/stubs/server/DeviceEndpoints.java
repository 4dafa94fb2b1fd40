/*
 * Stand-in for the servers behind HybridDevice and the health-run portal (com.synovik.stepcount):
 * - the app-update server (JSON-RPC "com.apperian.easesdk.updateappversion" at Constants.mam_server)
 *   and the download of the builds it offers (/apps/...);
 * - the run server "/AppSvr?method=..." (portal: setmobileinfo, addtrack; steps: uploadsteppoint,
 *   uploadstepdata; invites: invitelog, inviteusers), on every run-server name in stubs/hosts.
 * It keeps what it is sent in memory, answers from it, and lets tests read it.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class DeviceEndpoints {
    /** Path of Constants.mam_server on the update server. */
    public static final String UPDATE_PATH = "/mam/jsonrpc";
    public static final String APPS_PATH = "/apps/";

    private static final Map<String, Build> builds = new LinkedHashMap<>();
    /** Every request the run server accepted, in order: the JSON sent plus "method" and "host". */
    private static final List<JSONObject> received = new ArrayList<>();
    /** Invites by leader mobile. */
    private static final Map<String, List<JSONObject>> invites = new LinkedHashMap<>();

    private DeviceEndpoints() {
    }

    public static void register(StubServer server) {
        server.handle(UPDATE_PATH, new UpdateHandler());
        server.handle(APPS_PATH, new AppsHandler());
        server.handle("/AppSvr", new RunHandler());
    }

    /** Publishes a build of a package on the update server (what the app store's console does). */
    public static synchronized void publish(String packname, int versionCode, String versionName,
                                            String notes, byte[] apk) {
        builds.put(packname, new Build(versionCode, versionName, notes, apk));
    }

    public static synchronized void clear() {
        builds.clear();
        received.clear();
        invites.clear();
    }

    /** Requests the run server accepted for a method. */
    public static synchronized List<JSONObject> received(String method) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject o : received) {
            if (method.equals(o.optString("method"))) list.add(o);
        }
        return list;
    }

    private static final class Build {
        final int versionCode;
        final String versionName;
        final String notes;
        final byte[] apk;

        Build(int versionCode, String versionName, String notes, byte[] apk) {
            this.versionCode = versionCode;
            this.versionName = versionName;
            this.notes = notes;
            this.apk = apk;
        }
    }

    private static String base(HttpExchange ex) {
        String scheme = ex.getHttpContext().getServer() instanceof com.sun.net.httpserver.HttpsServer ? "https" : "http";
        return scheme + "://" + ex.getRequestHeaders().getFirst("Host");
    }

    private static void sendJson(HttpExchange ex, JSONObject json) throws IOException {
        StubServer.send(ex, 200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** JSON-RPC 2.0: {method, id, params{packname, type, clientversion}} → result {update, version, url, update_context}. */
    static final class UpdateHandler implements HttpHandler {
        @Override
        public void handle(HttpExchange ex) throws IOException {
            JSONObject reply = new JSONObject();
            try {
                JSONObject req = new JSONObject(new String(StubServer.body(ex), StandardCharsets.UTF_8));
                reply.put("jsonrpc", "2.0");
                reply.put("id", req.opt("id"));
                if (!"com.apperian.easesdk.updateappversion".equals(req.optString("method"))) {
                    reply.put("error", error(-32601, "Method not found"));
                } else {
                    JSONObject params = req.getJSONObject("params");
                    String packname = params.getString("packname");
                    int client = params.getInt("clientversion");
                    Build build;
                    synchronized (DeviceEndpoints.class) {
                        build = builds.get(packname);
                    }
                    if (build == null) {
                        reply.put("error", error(404, "Unknown application " + packname));
                    } else {
                        JSONObject result = new JSONObject();
                        result.put("update", build.versionCode > client);
                        result.put("version", build.versionName);
                        result.put("versioncode", build.versionCode);
                        result.put("url", base(ex) + APPS_PATH + packname + "-" + build.versionCode + ".apk");
                        result.put("update_context", build.notes);
                        reply.put("result", result);
                    }
                }
            } catch (Exception e) {
                try {
                    reply.put("error", error(-32700, "Parse error"));
                } catch (Exception ignored) {
                }
            }
            sendJson(ex, reply);
        }

        private static JSONObject error(int code, String message) throws Exception {
            JSONObject e = new JSONObject();
            e.put("code", code);
            e.put("message", message);
            return e;
        }
    }

    /** GET /apps/<packname>-<versionCode>.apk: the published build. */
    static final class AppsHandler implements HttpHandler {
        @Override
        public void handle(HttpExchange ex) throws IOException {
            String name = ex.getRequestURI().getPath().substring(APPS_PATH.length());
            byte[] apk = null;
            synchronized (DeviceEndpoints.class) {
                for (Map.Entry<String, Build> e : builds.entrySet()) {
                    if (name.equals(e.getKey() + "-" + e.getValue().versionCode + ".apk")) apk = e.getValue().apk;
                }
            }
            if (apk == null) {
                StubServer.sendText(ex, 404, "not found");
            } else {
                StubServer.send(ex, 200, "application/vnd.android.package-archive", apk);
            }
        }
    }

    /** POST /AppSvr?method=NAME with a JSON body; answers {"success":1,...} or {"success":0,"msg":...}. */
    static final class RunHandler implements HttpHandler {
        @Override
        public void handle(HttpExchange ex) throws IOException {
            String method = StubServer.params(ex.getRequestURI().getRawQuery()).get("method");
            JSONObject reply = new JSONObject();
            try {
                JSONObject req = new JSONObject(new String(StubServer.body(ex), StandardCharsets.UTF_8));
                String problem = check(method, req);
                if (problem != null) {
                    reply.put("success", 0);
                    reply.put("msg", problem);
                } else {
                    reply.put("success", 1);
                    if ("invitelog".equals(method)) {
                        putInviteLog(reply, req.getString("leadermobile"));
                    } else {
                        keep(method, req, ex.getRequestHeaders().getFirst("Host"));
                    }
                }
            } catch (Exception e) {
                try {
                    reply.put("success", 0);
                    reply.put("msg", "bad request: " + e.getMessage());
                } catch (Exception ignored) {
                }
            }
            sendJson(ex, reply);
        }

        /** What each method needs; null when the request can be taken. */
        private static String check(String method, JSONObject req) throws Exception {
            if (method == null) return "no method";
            switch (method) {
                case "setmobileinfo":
                    return has(req, "userid", "channelid", "manufacturer", "model", "version");
                case "addtrack": {
                    String missing = has(req, "userid", "channelid", "total", "trackdata");
                    if (missing != null) return missing;
                    int cells = req.getString("trackdata").split(",").length;
                    return cells == req.getInt("total") * 5 ? null : "trackdata does not hold total points";
                }
                case "uploadsteppoint":
                    if (has(req, "userid", "pointtime", "step", "channelid") != null) return "missing field";
                    return req.getInt("step") > 0 ? null : "step must be positive";
                case "uploadstepdata":
                    if (has(req, "userid", "fromtime", "endtime", "step", "channelid") != null) return "missing field";
                    return req.getLong("endtime") >= req.getLong("fromtime") ? null : "endtime before fromtime";
                case "invitelog":
                    return has(req, "leadermobile");
                case "inviteusers": {
                    String missing = has(req, "total", "leadermobile");
                    if (missing != null) return missing;
                    for (int i = 1; i <= req.getInt("total"); i++) {
                        if (!req.has(String.valueOf(i))) return "entry " + i + " missing";
                    }
                    return null;
                }
                default:
                    return "unknown method " + method;
            }
        }

        private static String has(JSONObject req, String... keys) {
            for (String k : keys) {
                if (!req.has(k) || req.isNull(k) || req.optString(k).isEmpty()) return "missing " + k;
            }
            return null;
        }

        private static void keep(String method, JSONObject req, String host) throws Exception {
            JSONObject rec = new JSONObject(req.toString());
            rec.put("method", method);
            rec.put("host", host == null ? "" : host.replaceFirst(":\\d+$", ""));
            synchronized (DeviceEndpoints.class) {
                received.add(rec);
                if ("inviteusers".equals(method)) {
                    List<JSONObject> log = invites.get(req.getString("leadermobile"));
                    if (log == null) invites.put(req.getString("leadermobile"), log = new ArrayList<>());
                    for (int i = 1; i <= req.getInt("total"); i++) {
                        JSONObject in = req.getJSONObject(String.valueOf(i));
                        JSONObject entry = new JSONObject();
                        entry.put("uname", in.optString("uname"));
                        entry.put("umobile", in.optString("umobile"));
                        entry.put("utime", System.currentTimeMillis() / 1000);
                        entry.put("usuc", 0);
                        log.add(entry);
                    }
                }
            }
        }

        private static void putInviteLog(JSONObject reply, String leader) throws Exception {
            List<JSONObject> log;
            synchronized (DeviceEndpoints.class) {
                log = invites.containsKey(leader) ? new ArrayList<>(invites.get(leader)) : new ArrayList<JSONObject>();
            }
            reply.put("total", log.size());
            for (int i = 0; i < log.size(); i++) {
                reply.put(String.valueOf(i + 1), log.get(i));
            }
        }
    }
}
