/*
 * Stand-in for the run server behind the health-run portal (com.synovik.stepcount): POST
 * "/AppSvr?method=..." with a JSON body (portal: setmobileinfo, addtrack; steps: uploadsteppoint,
 * uploadstepdata; invites: invitelog, inviteusers), on every run-server name in stubs/hosts.
 * (HybridDevice's update check uses the update server of CordovaEndpoints.)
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

/**
 * RunHandler reads the method from the query, parses the body as JSON and lets check refuse a
 * request with success 0 and a message before anything is stored; any exception, such as a body
 * that is not JSON, also gives success 0. Accepted requests other than invitelog are copied into
 * received with the method and with the Host header minus its port. inviteusers also appends its
 * entries 1..total to the leader's invite list, which invitelog returns as total plus keys 1..n.
 * Both collections are guarded by the class lock, which clear and received(method) also take.
 */
public final class DeviceEndpoints {
    /** Every request the run server accepted, in order: the JSON sent plus "method" and "host". */
    private static final List<JSONObject> received = new ArrayList<>();
    /** Invites by leader mobile. */
    private static final Map<String, List<JSONObject>> invites = new LinkedHashMap<>();

    private DeviceEndpoints() {
    }

    public static void register(StubServer server) {
        server.handle("/AppSvr", new RunHandler());
    }

    public static synchronized void clear() {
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

    private static void sendJson(HttpExchange ex, JSONObject json) throws IOException {
        StubServer.send(ex, 200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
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
