/*
 * Stand-in for the rewards server of the AR card game (the https://rewards.example/Card/... URLs of
 * com.altanex.app.AltaNexActivity). Each mobile is dealt DAILY_RESULTS results a day, {id, type},
 * the cards the game plays in turn; a committed result leaves the queue and adds a card to the
 * mobile's count. Requests are signed as com.altanex.network.utils.URLUtil signs them.
 *   GET /Card/userScanResult?appkey&apptime&sign&mobile  -> today's queue and the card count;
 *                                                           status 5 once today's queue is used up
 *   GET /Card/getNum?appkey&apptime&sign&mobile          -> the card count
 *   GET /Card/updateScan?appkey&apptime&sign&mobile&id   -> commits result id: count and is_over
 * Reply: {status, message, data:{num, is_over:"true"|"false", result:[{id,type}]}}; status 1 ok,
 * 2 bad signature, 3 no mobile, 4 unknown result id, 5 today's scans are over.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

public final class ArEndpoints implements HttpHandler {
    /** The apps this server knows: app key -> app secret (HybridAR's key and secret). */
    private static final Map<String, String> APPS = Collections.singletonMap("app", "YOUR_APP_SECRET");
    private static final int DAILY_RESULTS = 3;
    private static final int CARD_TYPES = 5;

    private static final class Player {
        LocalDate day;
        final LinkedList<int[]> queue = new LinkedList<>();
        int cards;
    }

    private static final Map<String, Player> players = new HashMap<>();
    private static int nextResultId = 1;
    private static final Random random = new Random();
    private static volatile boolean down;

    /** While down, every request is answered 503 Service Unavailable, as a server under maintenance does. */
    public static void setDown(boolean isDown) {
        down = isDown;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String action = ex.getRequestURI().getPath().substring("/Card/".length());
        Map<String, String> params = StubServer.params(ex.getRequestURI().getRawQuery());
        if (!action.equals("userScanResult") && !action.equals("getNum") && !action.equals("updateScan")) {
            StubServer.sendText(ex, 404, "no such endpoint");
            return;
        }
        if (down) {
            StubServer.send(ex, 503, "application/json; charset=utf-8",
                    reply(503, "服务维护中", null).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String reply;
        if (!signatureValid(params)) {
            reply = reply(2, "签名错误", null);
        } else if (params.getOrDefault("mobile", "").isEmpty()) {
            reply = reply(3, "手机号不能为空", null);
        } else {
            reply = answer(action, params.get("mobile"), params.get("id"));
        }
        StubServer.send(ex, 200, "application/json; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
    }

    private static synchronized String answer(String action, String mobile, String id) {
        Player p = player(mobile);
        switch (action) {
            case "userScanResult":
                if (p.queue.isEmpty())
                    return reply(5, "今日扫描已结束", data(p, true));
                return reply(1, "", data(p, true));
            case "getNum":
                return reply(1, "", "{\"num\":" + p.cards + "}");
            default: // updateScan
                int[] found = null;
                for (int[] result : p.queue) {
                    if (String.valueOf(result[0]).equals(id))
                        found = result;
                }
                if (found == null)
                    return reply(4, "无效的扫描结果", null);
                p.queue.remove(found);
                p.cards++;
                return reply(1, "", data(p, false));
        }
    }

    /** The mobile's player, dealt a fresh queue on its first request of the day. */
    private static Player player(String mobile) {
        Player p = players.computeIfAbsent(mobile, m -> new Player());
        LocalDate today = LocalDate.now();
        if (!today.equals(p.day)) {
            p.day = today;
            p.queue.clear();
            for (int i = 0; i < DAILY_RESULTS; i++)
                p.queue.add(new int[]{nextResultId++, 1 + random.nextInt(CARD_TYPES)});
        }
        return p;
    }

    private static String data(Player p, boolean withResults) {
        StringBuilder sb = new StringBuilder("{\"num\":").append(p.cards)
                .append(",\"is_over\":\"").append(p.queue.isEmpty()).append('"');
        if (withResults) {
            sb.append(",\"result\":[");
            for (int i = 0; i < p.queue.size(); i++) {
                int[] r = p.queue.get(i);
                sb.append(i == 0 ? "" : ",").append("{\"id\":").append(r[0]).append(",\"type\":").append(r[1]).append('}');
            }
            sb.append(']');
        }
        return sb.append('}').toString();
    }

    private static String reply(int status, String message, String data) {
        return "{\"status\":" + status + ",\"message\":\"" + message + "\"" + (data == null ? "" : ",\"data\":" + data) + "}";
    }

    /** sign = md5 of the values of all parameters but sign, plus appsecret = md5(md5(secret) + apptime), in key order. */
    private static boolean signatureValid(Map<String, String> params) {
        String secret = APPS.get(params.get("appkey"));
        String appTime = params.get("apptime");
        String sign = params.get("sign");
        if (secret == null || appTime == null || sign == null)
            return false;
        Map<String, String> signed = new HashMap<>(params);
        signed.remove("sign");
        signed.put("appsecret", StubServer.md5Hex(StubServer.md5Hex(secret) + appTime));
        List<String> keys = new ArrayList<>(signed.keySet());
        Collections.sort(keys);
        StringBuilder values = new StringBuilder();
        for (String key : keys)
            values.append(signed.get(key));
        return StubServer.md5Hex(values.toString()).equalsIgnoreCase(sign);
    }

    /** Cards the mobile has collected (for tests to observe the server's state). */
    public static synchronized int cardCount(String mobile) {
        Player p = players.get(mobile);
        return p == null ? 0 : p.cards;
    }

    /** Result ids still queued for the mobile today. */
    public static synchronized List<Integer> queuedIds(String mobile) {
        List<Integer> ids = new ArrayList<>();
        Player p = players.get(mobile);
        if (p != null)
            for (int[] r : p.queue)
                ids.add(r[0]);
        return ids;
    }
}
