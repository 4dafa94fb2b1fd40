/*
 * Stand-in server endpoints of the push gateway that com.example.mysdk.MyPushImp calls (ContentIntence),
 * each a POST of a JSON object answered by {"result":"1"|"0", "msg":...}:
 * - /mpp/init {appCode}: registers the app and names the push channel serving it (1: the SDK
 *   cn.jpush.android, the one the app can run here).
 * - /mpp/bind/<user> {appCode, registId, alias, tagArray}: binds the device to the user; refused for an
 *   unknown app, an empty user or an empty registId.
 * - /mpp/unbind/<user> {appCode}, /mpp/updateAlias/<user> {appCode, alias}, /mpp/addTag/<user>
 *   {appCode, tagArray}: change the user's binding; refused when the user is not bound.
 * - /mpp/deleteTag {appCode, tagName}: removes the tag from every binding of the app.
 * - /mpp/searchTag {appCode}: the app's tags, as tagArray.
 * - /mpp/receipt/<receiptId> (empty body): records that the message arrived.
 * Sending pushes (/mpp/tagPush, smartTagPush, aliasPush, platformPush) and /mpp/queryMsg are not served:
 * no device can be reached through the push SDK stand-in.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class PushEndpoints {
    private static final String BASE = "/mpp/";

    private static final Set<String> apps = ConcurrentHashMap.newKeySet();
    private static final Map<String, Map<String, Binding>> bindings = new ConcurrentHashMap<>(); // appCode -> user -> binding
    private static final Map<String, Long> receipts = new ConcurrentHashMap<>(); // receiptId -> time
    private static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    private static final class Binding {
        final String registId;
        String alias;
        final Set<String> tags = new LinkedHashSet<>();

        Binding(String registId) {
            this.registId = registId;
        }
    }

    private PushEndpoints() {
    }

    static void register(StubServer server) {
        server.handle(BASE, PushEndpoints::handle);
    }

    /** The device bound to user at the gateway, as {registId, alias, tagArray}, or null. */
    public static JsonObject binding(String appCode, String user) {
        Binding b = bindings.getOrDefault(appCode, Collections.<String, Binding>emptyMap()).get(user);
        if (b == null) {
            return null;
        }
        synchronized (b) {
            JsonObject json = new JsonObject();
            json.addProperty("registId", b.registId);
            json.addProperty("alias", b.alias);
            json.add("tagArray", toArray(b.tags));
            return json;
        }
    }

    public static boolean receipted(String receiptId) {
        return receipts.containsKey(receiptId);
    }

    /** Paths requested so far, in order. */
    public static List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        requests.add(path);
        String[] parts = path.substring(BASE.length()).split("/", 2);
        String op = parts[0];
        String arg = parts.length > 1 ? parts[1] : null;
        if (!"POST".equals(ex.getRequestMethod())) {
            StubServer.sendText(ex, 405, "POST only");
            return;
        }
        String text = new String(StubServer.body(ex), StandardCharsets.UTF_8);
        JsonObject body = text.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
        String appCode = string(body, "appCode");
        JsonObject answer;
        switch (op) {
            case "init":
                answer = init(appCode);
                break;
            case "bind":
                answer = bind(appCode, arg, body);
                break;
            case "unbind":
            case "updateAlias":
            case "addTag":
                answer = change(op, appCode, arg, body);
                break;
            case "deleteTag":
                answer = deleteTag(appCode, string(body, "tagName"));
                break;
            case "searchTag":
                answer = searchTag(appCode);
                break;
            case "receipt":
                answer = receipt(arg);
                break;
            default:
                StubServer.sendText(ex, 404, "no such gateway operation: " + op);
                return;
        }
        StubServer.send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static JsonObject init(String appCode) {
        if (appCode.isEmpty()) {
            return refuse("appCode is empty");
        }
        apps.add(appCode);
        JsonObject ok = ok();
        ok.addProperty("channel", 1);
        return ok;
    }

    private static JsonObject bind(String appCode, String user, JsonObject body) {
        if (!apps.contains(appCode)) {
            return refuse("unknown appCode: " + appCode);
        }
        if (user == null || user.isEmpty()) {
            return refuse("userId is empty");
        }
        String registId = string(body, "registId");
        if (registId.isEmpty()) {
            return refuse("registId is empty");
        }
        Binding b = new Binding(registId);
        b.alias = string(body, "alias");
        addAll(b.tags, body.get("tagArray"));
        Map<String, Binding> users = bindings.computeIfAbsent(appCode, k -> new ConcurrentHashMap<>());
        users.values().removeIf(other -> other.registId.equals(registId)); // one user per device
        users.put(user, b);
        return ok();
    }

    private static JsonObject change(String op, String appCode, String user, JsonObject body) {
        Map<String, Binding> users = bindings.get(appCode);
        Binding b = users == null || user == null ? null : users.get(user);
        if (b == null) {
            return refuse("not bound: " + user);
        }
        synchronized (b) {
            if ("unbind".equals(op)) {
                users.remove(user);
            } else if ("updateAlias".equals(op)) {
                b.alias = string(body, "alias");
            } else {
                addAll(b.tags, body.get("tagArray"));
            }
        }
        return ok();
    }

    private static JsonObject deleteTag(String appCode, String tag) {
        boolean found = false;
        for (Binding b : bindings.getOrDefault(appCode, Collections.<String, Binding>emptyMap()).values()) {
            synchronized (b) {
                found |= b.tags.remove(tag);
            }
        }
        return found ? ok() : refuse("no such tag: " + tag);
    }

    private static JsonObject searchTag(String appCode) {
        if (!apps.contains(appCode)) {
            return refuse("unknown appCode: " + appCode);
        }
        Set<String> tags = new LinkedHashSet<>();
        for (Binding b : bindings.getOrDefault(appCode, Collections.<String, Binding>emptyMap()).values()) {
            synchronized (b) {
                tags.addAll(b.tags);
            }
        }
        JsonObject ok = ok();
        ok.add("tagArray", toArray(tags));
        return ok;
    }

    private static JsonObject receipt(String receiptId) {
        if (receiptId == null || receiptId.isEmpty()) {
            return refuse("receiptId is empty");
        }
        receipts.put(receiptId, System.currentTimeMillis());
        return ok();
    }

    private static String string(JsonObject body, String name) {
        JsonElement e = body.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static void addAll(Set<String> tags, JsonElement array) {
        if (array != null && array.isJsonArray()) {
            for (JsonElement tag : array.getAsJsonArray()) {
                tags.add(tag.getAsString());
            }
        }
    }

    private static JsonArray toArray(Set<String> values) {
        JsonArray array = new JsonArray();
        for (String value : values) {
            array.add(value);
        }
        return array;
    }

    private static JsonObject ok() {
        JsonObject json = new JsonObject();
        json.addProperty("result", "1");
        json.addProperty("msg", "ok");
        return json;
    }

    private static JsonObject refuse(String msg) {
        JsonObject json = new JsonObject();
        json.addProperty("result", "0");
        json.addProperty("msg", msg);
        return json;
    }
}
