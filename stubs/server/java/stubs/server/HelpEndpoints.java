/*
 * Stand-in server endpoints of the help pages that com.example.hcicloud's screens load (AccountInfo):
 * - help site (kf[-sit|-uat|-ppr].example), WebviewActivity's page, using its JS bridge "wxx" (HelpObjcet):
 *   GET /SXAPP?telNum&channel&orign&workNum&userId: the help home, its topics (each opened through
 *   wxx.redirect), the hotline (wxx.copy) and the feedback form, which carries the caller's query.
 *   GET /SXAPP/topic?id=N: one topic; 404 for an unknown one.
 *   POST /SXAPP/feedback (form: telNum, channel, orign, workNum, userId, content, image as base64):
 *   stores the feedback; refused (400) without content or user.
 * - intelligent service (chat[-test].example), HelpAndResActivity's page, using its JS bridge "wxx" (WxObject):
 *   GET /mobwebchatsx/?userId&telNum&idtype&name&sex&pid: the voice/text chat page (speech through
 *   wxx.initAsrTts, startRecord/stopRecord with the page's callbacks, playVoice for answers).
 *   GET /mobwebchatsx/ask?q=...: {"answer","topic"} for the help topic whose keywords the question holds,
 *   or a pointer to the help page with topic 0.
 */
package stubs.server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * help and chat dispatch on the path and the HTTP method under /SXAPP and /mobwebchatsx. Topics
 * are addressed by a 1-based id, and topicId turns a non-numeric or out-of-range id into 0, which
 * gives 404. Feedback gets 400 when content (trimmed) or userId is empty, or when the image is not
 * base64. Otherwise the image field becomes its decoded byte length, taking the text after the
 * first comma so a data URL works, and the form joins the synchronized feedbacks list, whose size
 * becomes the receipt number. /ask answers with the first topic in table order that has a keyword
 * contained in the question, else topic 0 and the hotline text. esc HTML-escapes the titles,
 * topics and echoed query values.
 */
public final class HelpEndpoints {
    private static final String HELP = "/SXAPP";
    private static final String CHAT = "/mobwebchatsx";

    /** Help topics: title, answer, keywords. Topic ids count from 1. */
    private static final String[][] TOPICS = {
            {"登录与密码", "在登录页点“忘记密码”，用工号和绑定的手机号收取验证码后即可重设密码。", "登录,密码,忘记,验证码"},
            {"投保流程", "在首页选择产品，录入投保人与被保人信息，拍照上传证件后签名提交即可。", "投保,产品,录入,提交"},
            {"拍照与上传", "拍照上传失败时请检查网络，照片会保留在本机，网络恢复后在上传页重新上传。", "拍照,照片,上传,证件"},
            {"电子签名", "签名时请在签名框内手写，签名会与投保单一起加密保存。", "签名,手写"},
    };
    private static final String HOTLINE = "95500";

    private static final List<Map<String, String>> feedbacks = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    private HelpEndpoints() {
    }

    static void register(StubServer server) {
        server.handle(HELP, HelpEndpoints::help);
        server.handle(CHAT, HelpEndpoints::chat);
    }

    /** The feedback received so far, each as its form fields. */
    public static List<Map<String, String>> feedbacks() {
        synchronized (feedbacks) {
            return new ArrayList<>(feedbacks);
        }
    }

    private static void help(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = StubServer.params(ex.getRequestURI().getRawQuery());
        if ((path.equals(HELP) || path.equals(HELP + "/")) && "GET".equals(ex.getRequestMethod())) {
            html(ex, 200, helpHome(q));
        } else if (path.equals(HELP + "/topic") && "GET".equals(ex.getRequestMethod())) {
            int id = topicId(q.get("id"));
            if (id < 1) {
                html(ex, 404, page("帮助", "<p>没有这个帮助主题。</p>"));
            } else {
                String[] t = TOPICS[id - 1];
                html(ex, 200, page(t[0], "<h3>" + esc(t[0]) + "</h3><p>" + esc(t[1]) + "</p>"));
            }
        } else if (path.equals(HELP + "/feedback") && "POST".equals(ex.getRequestMethod())) {
            Map<String, String> form = StubServer.params(new String(StubServer.body(ex), StandardCharsets.UTF_8));
            String content = form.getOrDefault("content", "").trim();
            String image = form.getOrDefault("image", "");
            if (content.isEmpty() || form.getOrDefault("userId", "").isEmpty()) {
                html(ex, 400, page("意见反馈", "<p>请填写反馈内容。</p>"));
                return;
            }
            if (!image.isEmpty()) {
                try {
                    form.put("image", String.valueOf(Base64.getDecoder().decode(image.substring(image.indexOf(',') + 1)).length));
                } catch (IllegalArgumentException e) {
                    html(ex, 400, page("意见反馈", "<p>图片无法读取。</p>"));
                    return;
                }
            }
            feedbacks.add(form);
            html(ex, 200, page("意见反馈", "<p>感谢您的反馈，编号 " + feedbacks.size() + "。</p>"));
        } else {
            StubServer.sendText(ex, 404, "not found");
        }
    }

    private static void chat(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = StubServer.params(ex.getRequestURI().getRawQuery());
        if (!"GET".equals(ex.getRequestMethod())) {
            StubServer.sendText(ex, 405, "method not allowed");
        } else if (path.equals(CHAT) || path.equals(CHAT + "/")) {
            html(ex, 200, chatPage(q));
        } else if (path.equals(CHAT + "/ask")) {
            String question = q.getOrDefault("q", "");
            JsonObject json = new JsonObject();
            int topic = 0;
            for (int i = 0; i < TOPICS.length && topic == 0; i++) {
                for (String word : TOPICS[i][2].split(",")) {
                    if (question.contains(word)) {
                        topic = i + 1;
                        break;
                    }
                }
            }
            json.addProperty("topic", topic);
            json.addProperty("answer", topic == 0 ? "没有找到相关的答案，您可以在“帮助与反馈”中留言，或拨打客服电话 " + HOTLINE + "。" : TOPICS[topic - 1][1]);
            StubServer.send(ex, 200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
        } else {
            StubServer.sendText(ex, 404, "not found");
        }
    }

    private static String helpHome(Map<String, String> q) {
        StringBuilder sb = new StringBuilder();
        sb.append("<p id=\"offline\" style=\"display:none\">网络已断开，请检查网络！</p><ul>");
        for (int i = 0; i < TOPICS.length; i++) {
            sb.append("<li><a href=\"#\" onclick=\"openTopic(").append(i + 1).append(",'").append(esc(TOPICS[i][0]))
                    .append("');return false;\">").append(esc(TOPICS[i][0])).append("</a></li>");
        }
        sb.append("</ul><p>客服电话 <span id=\"hotline\">").append(HOTLINE)
                .append("</span> <button onclick=\"wxx.copy('").append(HOTLINE).append("')\">复制</button></p>")
                .append("<form method=\"post\" action=\"").append(HELP).append("/feedback\"><h3>意见反馈</h3>");
        for (String key : new String[]{"telNum", "channel", "orign", "workNum", "userId"}) {
            sb.append("<input type=\"hidden\" name=\"").append(key).append("\" value=\"").append(esc(q.getOrDefault(key, ""))).append("\">");
        }
        sb.append("<textarea name=\"content\"></textarea><input type=\"file\" accept=\"image/*\" onchange=\"attach(this)\">")
                .append("<input type=\"hidden\" name=\"image\" id=\"image\"><button type=\"submit\">提交</button></form>")
                .append("<script>wxx.titleName('帮助与反馈');")
                .append("if(wxx.netState()=='no'){document.getElementById('offline').style.display='block';}")
                .append("function openTopic(id,title){wxx.redirect(location.protocol+'//'+location.host+'").append(HELP)
                .append("/topic?id='+id,title);}")
                .append("function attach(input){var r=new FileReader();r.onload=function(){document.getElementById('image').value=r.result;};")
                .append("if(input.files[0]){r.readAsDataURL(input.files[0]);}}</script>");
        return page("帮助与反馈", sb.toString());
    }

    private static String chatPage(Map<String, String> q) {
        String name = q.getOrDefault("name", "");
        String call = name.isEmpty() ? "您好" : name + ("1".equals(q.get("sex")) || "M".equalsIgnoreCase(q.get("sex")) ? "先生" : "女士") + "您好";
        return page("智能服务", "<div id=\"log\"><p>" + esc(call) + "，请问有什么可以帮您？</p></div>"
                + "<input id=\"q\"><button onclick=\"ask(document.getElementById('q').value)\">发送</button>"
                + "<button id=\"talk\" ontouchstart=\"wxx.startRecord('onVol')\" ontouchend=\"wxx.stopRecord('onResult')\">按住说话</button>"
                + "<span id=\"vol\"></span> <a href=\"#\" onclick=\"wxx.baowenti();return false;\">报问题</a>"
                + "<script>wxx.titleName('智能服务');window.onload=function(){wxx.initAsrTts();};"
                + "window.onunload=function(){wxx.stopPlay();wxx.releaseAll();};"
                + "function onVol(v){document.getElementById('vol').innerText=new Array(v+1).join('|');}"
                + "function onResult(text,code){if(code=='0'){ask(text);}else{say('未能正确识别，请重新输入！');}}"
                + "function say(t){var p=document.createElement('p');p.innerText=t;document.getElementById('log').appendChild(p);}"
                + "function ask(t){if(!t){return;}say(t);var x=new XMLHttpRequest();x.open('GET','" + CHAT + "/ask?q='+encodeURIComponent(t));"
                + "x.onload=function(){var a=JSON.parse(x.responseText);say(a.answer);wxx.playVoice(a.answer,1);};x.send();}</script>");
    }

    private static int topicId(String id) {
        try {
            int n = Integer.parseInt(id);
            return n >= 1 && n <= TOPICS.length ? n : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + esc(title) + "</title></head><body>" + body + "</body></html>";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }

    private static void html(HttpExchange ex, int status, String html) throws IOException {
        StubServer.send(ex, status, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }
}
