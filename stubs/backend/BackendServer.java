// Stand-in for the app's backend servers (api.*.example:18088, cloud.backend.example, web.questionnaire.example),
// which can't be had: one loopback HTTP server, reached through the JVM proxy setting, routing by path. Its state
// lives in memory, seeded at start from a JSON data file (default stubs/backend/seed.json).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class BackendServer implements HttpHandler {
    private static final List<String> OPEN = Arrays.asList("/v2/user/login", "/v2/quest/quests", "/v2/quest/show");
    private final HttpServer server;
    private final JsonObject db;
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private int nextPoint = 1;

    private static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private BackendServer(int port, String seed) throws IOException {
        db = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(seed)), UTF_8)).getAsJsonObject();
        for (String c : new String[]{"orders", "visits"})
            for (JsonElement e : arr(c)) e.getAsJsonObject().addProperty("point_id", nextPoint++);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.start();
    }

    public static BackendServer start(int port) {
        return start(port, "stubs/backend/seed.json");
    }

    private static BackendServer start(int port, String seed) {
        try {
            return new BackendServer(port, seed);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The live state (users, groups, patients, surveys, visits, orders, quests, replies), for tests to read. */
    public synchronized JsonObject state() {
        return db;
    }

    public static void main(String[] args) {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 18088, args.length > 1 ? args[1] : "stubs/backend/seed.json");
        System.out.println("backend stand-in serving on 127.0.0.1:" + s.port());
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        String path = uri.getPath();
        byte[] body = ex.getRequestBody().readAllBytes();
        Map<String, String> p = new HashMap<>();
        Map<String, byte[]> files = new HashMap<>();
        form(uri.getRawQuery(), p);
        String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (ct.startsWith("multipart/")) multipart(body, ct, p, files);
        else form(new String(body, UTF_8), p);
        if (path.startsWith("/pu/img/")) {
            byte[] img = images.get(path.substring(8));
            String type = URLConnection.guessContentTypeFromName(path);
            send(ex, img == null ? 404 : 200, type == null ? "image/jpeg" : type, img == null ? new byte[0] : img);
        } else if (path.endsWith("/pages/result.jsp")) {
            JsonObject v = find(arr("visits"), "visit_id", p.get("id"));
            send(ex, v == null ? 404 : 200, "text/html; charset=utf-8", (v == null ? "<html><body>问卷不存在</body></html>" : result(v)).getBytes(UTF_8));
        } else {
            JsonObject r = new JsonObject();
            try {
                String host = uri.getHost() != null ? uri.getHost() + (uri.getPort() > 0 ? ":" + uri.getPort() : "") : ex.getRequestHeaders().getFirst("Host");
                String msg = api(path, p, files, host, r);
                r.addProperty("errcode", 0);
                r.addProperty("errmsg", msg);
            } catch (Fail f) {
                r = new JsonObject();
                r.addProperty("errcode", f.code);
                r.addProperty("errmsg", f.getMessage());
            } catch (RuntimeException e) {
                r = new JsonObject();
                r.addProperty("errcode", 1);
                r.addProperty("errmsg", "请求参数错误");
            }
            send(ex, 200, "application/json; charset=utf-8", r.toString().getBytes(UTF_8));
        }
    }

    private String api(String path, Map<String, String> p, Map<String, byte[]> files, String host, JsonObject r) {
        JsonObject me = null;
        if (path.startsWith("/v2/") && !OPEN.contains(path)) {
            String uid = tokens.get(p.get("token"));
            if (uid == null) throw new Fail(401, "登录已失效，请重新登录");
            me = find(arr("users"), "uid", uid);
        }
        String uid = me == null ? "" : str(me, "uid");
        switch (path) {
            case "/v2/user/login": {
                JsonObject u = find(arr("users"), "user_name", need(p, "user_name"));
                if (u == null || !str(u, "password").equalsIgnoreCase(need(p, "password"))) throw new Fail(1, "用户名或密码错误");
                String token = UUID.randomUUID().toString().replace("-", "");
                tokens.put(token, str(u, "uid"));
                JsonObject user = u.deepCopy(), auth = new JsonObject();
                user.remove("password");
                auth.addProperty("token", token);
                auth.addProperty("expires_in", "7200");
                r.add("user", user);
                r.add("auth", auth);
                return "登录成功";
            }
            case "/v2/token/revoke":
                tokens.remove(p.get("token"));
                return "已退出";
            case "/v2/user/avatar":
                me.addProperty("avatar", need(p, "avatar"));
                return "修改成功";
            case "/v2/user/password":
                if (!str(me, "password").equalsIgnoreCase(need(p, "old_password"))) throw new Fail(1, "原密码错误");
                if (!need(p, "password").equals(need(p, "repassword"))) throw new Fail(1, "两次输入的密码不一致");
                me.addProperty("password", p.get("password").toLowerCase());
                return "修改成功";
            case "/v2/user/phone":
                if (need(p, "phone").trim().isEmpty()) throw new Fail(1, "请输入手机号");
                me.addProperty("phone", p.get("phone").trim());
                return "修改成功";
            case "/v2/group/query": {
                JsonArray out = new JsonArray();
                for (JsonObject g : myGroups(uid)) {
                    JsonObject o = g.deepCopy();
                    o.addProperty("num", members(str(g, "group_id")).size());
                    out.add(o);
                }
                r.add("groups", out);
                return "";
            }
            case "/v2/group_patient/search": {
                String k = p.getOrDefault("keywords", "").trim();
                JsonArray out = new JsonArray();
                for (JsonElement e : arr("patients"))
                    if (str(e, "patient_name").contains(k) || str(e, "phone").contains(k)) out.add(e);
                r.add("patients", out);
                return "";
            }
            case "/v2/group_patient/groups": {
                JsonObject pt = patient(p);
                JsonArray out = new JsonArray();
                for (JsonObject g : myGroups(uid)) {
                    JsonObject o = g.deepCopy();
                    o.addProperty("status", members(str(g, "group_id")).contains(pt) ? "1" : "0");
                    out.add(o);
                }
                r.add("groups", out);
                return "";
            }
            case "/v2/group_patient/change": {
                JsonObject pt = patient(p);
                JsonArray ids = new JsonArray();
                for (String id : need(p, "group_ids").split(",")) {
                    if (id.trim().isEmpty()) continue;
                    JsonObject g = find(arr("groups"), "group_id", id.trim());
                    if (g == null || !str(g, "doctor_uid").equals(uid)) throw new Fail(1, "分组不存在");
                    ids.add(g.get("group_id"));
                }
                pt.add("groups", ids);
                return "修改成功";
            }
            case "/v2/group_patient/note":
                patient(p).addProperty("content", need(p, "content"));
                return "保存成功";
            case "/v2/visit/contact.jsp": {
                JsonArray out = new JsonArray();
                for (JsonObject g : myGroups(uid)) {
                    JsonObject o = g.deepCopy();
                    JsonArray c = new JsonArray();
                    for (JsonObject pt : members(str(g, "group_id"))) c.add(pt);
                    o.add("contact", c);
                    out.add(o);
                }
                r.add("contacts", out);
                return "";
            }
            case "/v2/visit/query.jsp": {
                String cat = need(p, "category");
                List<JsonObject> vs = new ArrayList<>();
                for (JsonElement e : arr("visits"))
                    if (str(e, "category").equals(cat) && str(e, "doctor_uid").equals(uid)) vs.add(e.getAsJsonObject());
                vs.sort(Comparator.comparing((JsonObject v) -> v.get("visit_id").getAsInt()).reversed());
                JsonArray out = new JsonArray();
                for (JsonObject v : vs) {
                    JsonObject o = new JsonObject(), pt = find(arr("patients"), "patient_uid", str(v, "patient_uid"));
                    o.add("visit_id", v.get("visit_id"));
                    o.addProperty("type", typeOf(v));
                    o.add("check_time", v.get("date"));
                    o.addProperty("user_name", pt == null ? "" : str(pt, "patient_name"));
                    o.addProperty("avatar", pt == null ? "" : str(pt, "avatar"));
                    for (String k : new String[]{"isconfirmed", "send_time", "reconfirmed_time"}) o.add(k, v.get(k));
                    out.add(o);
                }
                r.add("visits", out);
                return "";
            }
            case "/v2/visit/show.jsp": {
                JsonObject v = visit(p, uid), s = new JsonObject();
                s.add("id", v.get("visit_id"));
                s.add("date", v.get("date"));
                s.add("quests", quests(v));
                r.add("survey", s);
                return "";
            }
            case "/v2/visit/modify.jsp": {
                JsonObject v = visit(p, uid);
                int state = Integer.parseInt(need(p, "isconfirmed"));
                v.addProperty("isconfirmed", state);
                if (state == 3 || state == 4) v.addProperty("reconfirmed_time", now("yyyy-MM-dd HH:mm:ss"));
                return "修改成功";
            }
            case "/v2/survey/show": {
                JsonObject t = find(arr("surveys"), "category", need(p, "category")), s = new JsonObject();
                if (t == null) throw new Fail(1, "问卷不存在");
                s.add("id", t.get("survey_id"));
                s.add("title", t.get("survey_title"));
                s.add("quests", t.get("quests"));
                r.add("survey", s);
                return "";
            }
            case "/v2/visit/titles.jsp": {
                JsonArray out = new JsonArray();
                for (JsonElement e : arr("surveys")) {
                    if (!str(e, "category").equals(need(p, "category"))) continue;
                    JsonObject o = new JsonObject();
                    o.add("survey_id", e.getAsJsonObject().get("survey_id"));
                    o.add("survey_title", e.getAsJsonObject().get("survey_title"));
                    out.add(o);
                }
                r.add("surveys", out);
                return "";
            }
            case "/v2/visit/create.jsp": {
                int cat = Integer.parseInt(need(p, "category"));
                String date = need(p, "date");
                JsonArray pts = JsonParser.parseString(decode(need(p, "patients"))).getAsJsonArray(), answers = new JsonArray();
                JsonObject s;
                if (cat == 2) {
                    JsonObject po = JsonParser.parseString(decode(need(p, "survey"))).getAsJsonObject();
                    s = find(arr("surveys"), "survey_id", str(po, "id"));
                    answers = po.getAsJsonArray("quests");
                } else {
                    s = find(arr("surveys"), "survey_id", need(p, "survey_id"));
                }
                if (s == null || !str(s, "category").equals("" + cat)) throw new Fail(1, "问卷不存在");
                if (pts.size() == 0) throw new Fail(1, "请选择患者");
                for (JsonElement e : pts)
                    if (find(arr("patients"), "patient_uid", str(e, "patient_uid")) == null) throw new Fail(1, "患者不存在");
                int id = 1;
                for (JsonElement e : arr("visits")) id = Math.max(id, e.getAsJsonObject().get("visit_id").getAsInt() + 1);
                for (JsonElement e : pts) {
                    JsonObject v = new JsonObject();
                    v.addProperty("visit_id", id++);
                    v.addProperty("category", cat);
                    v.add("survey_id", s.get("survey_id"));
                    v.addProperty("patient_uid", str(e, "patient_uid"));
                    v.addProperty("doctor_uid", uid);
                    v.addProperty("date", date);
                    v.addProperty("send_time", now("yyyy-MM-dd HH:mm:ss"));
                    v.addProperty("reconfirmed_time", "");
                    v.addProperty("isconfirmed", 0);
                    v.add("answers", answers.deepCopy());
                    v.addProperty("point_id", nextPoint++);
                    arr("visits").add(v);
                }
                return "发送成功";
            }
            case "/v2/timeline/query": {
                String pu = need(p, "patient_uid");
                List<JsonObject> pts = new ArrayList<>();
                for (JsonElement e : arr("orders")) {
                    JsonObject o = e.getAsJsonObject();
                    if (!o.has("point_id") || !str(o, "patient_uid").equals(pu)) continue;
                    JsonObject t = point(o, 1, "order_id", o.get("type").getAsString());
                    t.add("order_state", o.get("order_state"));
                    pts.add(t);
                }
                for (JsonElement e : arr("visits")) {
                    JsonObject v = e.getAsJsonObject();
                    if (!v.has("point_id") || !str(v, "patient_uid").equals(pu) || !str(v, "doctor_uid").equals(uid)) continue;
                    JsonObject t = point(v, v.get("category").getAsInt(), "visit_id", typeOf(v));
                    t.addProperty("visit_state", str(v, "isconfirmed"));
                    pts.add(t);
                }
                pts.sort(Comparator.comparing((JsonObject t) -> str(t, "date")).reversed());
                Map<String, JsonArray> years = new TreeMap<>(Comparator.reverseOrder());
                for (JsonObject t : pts) years.computeIfAbsent(str(t, "date").substring(0, 4), y -> new JsonArray()).add(t);
                JsonArray out = new JsonArray();
                for (Map.Entry<String, JsonArray> y : years.entrySet()) {
                    JsonObject o = new JsonObject();
                    o.addProperty("year", y.getKey());
                    o.add("time_line", y.getValue());
                    out.add(o);
                }
                r.add("time_lines", out);
                return "";
            }
            case "/v2/timeline/destroy": {
                String id = need(p, "id");
                JsonObject o = find(arr("orders"), "point_id", id);
                if (o == null) o = find(arr("visits"), "point_id", id);
                if (o == null) throw new Fail(1, "节点不存在");
                o.remove("point_id");
                return "删除成功";
            }
            case "/v2/check/report_list":
            case "/v2/examine/list":
            case "/v2/order/query":
            case "/v2/case/show":
                r.add("list", new JsonArray());
                return "";
            case "/v2/quest/quests": {
                int max = p.containsKey("max_id") ? Integer.parseInt(p.get("max_id")) : Integer.MAX_VALUE;
                List<JsonObject> qs = new ArrayList<>();
                for (JsonElement e : arr("quests"))
                    if (e.getAsJsonObject().get("id").getAsInt() < max) qs.add(e.getAsJsonObject());
                qs.sort(Comparator.comparing((JsonObject q) -> q.get("id").getAsInt()).reversed());
                JsonArray out = new JsonArray();
                for (JsonObject q : qs.subList(0, Math.min(20, qs.size()))) out.add(q);
                r.add("quests", out);
                return "";
            }
            case "/v2/quest/create": {
                String title = need(p, "title").trim(), content = need(p, "content").trim();
                if (title.length() < 3 || content.length() < 3) throw new Fail(1, "标题和内容至少3个字符");
                int id = 1;
                for (JsonElement e : arr("quests")) id = Math.max(id, e.getAsJsonObject().get("id").getAsInt() + 1);
                JsonObject q = by(me, content);
                q.addProperty("id", id);
                q.addProperty("title", title);
                arr("quests").add(q);
                return "提交成功";
            }
            case "/v2/quest/show":
                r.add("replies", replies(p));
                return "";
            case "/v2/quest/reply": {
                String content = need(p, "content").trim();
                replies(p);
                if (content.isEmpty()) throw new Fail(1, "请输入回复内容");
                JsonObject reply = by(me, content);
                reply.addProperty("quest_id", Integer.parseInt(p.get("quest_id")));
                arr("replies").add(reply);
                r.add("replies", replies(p));
                return "回复成功";
            }
            case "/pu/upload.php": {
                byte[] file = files.get("file");
                if (file == null) throw new Fail(1, "没有上传文件");
                String name = (images.size() + 1) + "_" + p.getOrDefault("name", "img.jpg").replaceAll("[^A-Za-z0-9._-]", "_");
                images.put(name, file);
                r.addProperty("img", "http://" + host + "/pu/img/" + name);
                return "上传成功";
            }
            default:
                throw new Fail(404, "接口不存在: " + path);
        }
    }

    private JsonArray arr(String name) {
        return db.getAsJsonArray(name);
    }

    private static String str(JsonElement o, String k) {
        JsonElement e = o.getAsJsonObject().get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static JsonObject find(JsonArray a, String k, String v) {
        for (JsonElement e : a) if (str(e, k).equals(v)) return e.getAsJsonObject();
        return null;
    }

    private static String need(Map<String, String> p, String k) {
        if (p.get(k) == null) throw new Fail(1, "缺少参数 " + k);
        return p.get(k);
    }

    private static String now(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    /** A value sent URL-encoded once more than the form encoding (EncodeUtils.encode). */
    private static String decode(String s) {
        return s.startsWith("[") || s.startsWith("{") ? s : URLDecoder.decode(s, UTF_8);
    }

    private List<JsonObject> myGroups(String uid) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : arr("groups")) if (str(e, "doctor_uid").equals(uid)) out.add(e.getAsJsonObject());
        return out;
    }

    private List<JsonObject> members(String groupId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : arr("patients"))
            for (JsonElement g : e.getAsJsonObject().getAsJsonArray("groups"))
                if (g.getAsString().equals(groupId)) out.add(e.getAsJsonObject());
        return out;
    }

    private JsonObject patient(Map<String, String> p) {
        JsonObject pt = find(arr("patients"), "patient_uid", need(p, "patient_uid"));
        if (pt == null) throw new Fail(1, "患者不存在");
        return pt;
    }

    private JsonObject visit(Map<String, String> p, String uid) {
        JsonObject v = find(arr("visits"), "visit_id", need(p, "id"));
        if (v == null || !str(v, "doctor_uid").equals(uid)) throw new Fail(1, "随访不存在");
        return v;
    }

    private JsonArray replies(Map<String, String> p) {
        String id = need(p, "quest_id");
        if (find(arr("quests"), "id", id) == null) throw new Fail(1, "问题不存在");
        JsonArray out = new JsonArray();
        for (JsonElement e : arr("replies")) if (str(e, "quest_id").equals(id)) out.add(e);
        return out;
    }

    private static JsonObject by(JsonObject user, String content) {
        JsonObject o = new JsonObject();
        o.addProperty("user_name", str(user, "name"));
        o.addProperty("avatar", str(user, "avatar"));
        o.addProperty("create_time", now("yyyy-MM-dd HH:mm:ss"));
        o.addProperty("content", content);
        return o;
    }

    private static JsonObject point(JsonObject o, int category, String idKey, String type) {
        JsonObject t = new JsonObject();
        t.add("id", o.get("point_id"));
        t.addProperty("category", category);
        t.add("date", o.get("date"));
        t.addProperty("type", type);
        t.addProperty("oid", str(o, idKey));
        return t;
    }

    /** The visit's questions in template order, each with its answers: chosen options, or one text answer. */
    private JsonArray quests(JsonObject v) {
        JsonArray out = new JsonArray();
        JsonObject s = find(arr("surveys"), "survey_id", str(v, "survey_id"));
        for (JsonElement qe : s.getAsJsonArray("quests")) {
            JsonObject q = qe.getAsJsonObject(), o = new JsonObject(), a = find(v.getAsJsonArray("answers"), "quest_id", str(q, "quest_id"));
            List<String> given = new ArrayList<>();
            if (a != null) for (JsonElement e : a.getAsJsonArray("options")) given.add(str(e, "answer"));
            JsonArray opts = new JsonArray();
            if (q.get("type").getAsInt() == 2) {
                for (JsonElement e : q.getAsJsonArray("options"))
                    if (given.contains(str(e, "option_id"))) {
                        JsonObject c = e.getAsJsonObject().deepCopy();
                        c.addProperty("answer", str(e, "option_id"));
                        opts.add(c);
                    }
            } else {
                JsonObject c = new JsonObject();
                c.addProperty("answer", given.isEmpty() ? "" : given.get(0));
                opts.add(c);
            }
            for (String k : new String[]{"quest_id", "type", "content"}) o.add(k, q.get(k));
            o.add("options", opts);
            out.add(o);
        }
        return out;
    }

    /** Questionnaires show their survey title; revisits the contents chosen. */
    private String typeOf(JsonObject v) {
        JsonObject s = find(arr("surveys"), "survey_id", str(v, "survey_id"));
        if (!str(v, "category").equals("2")) return str(s, "survey_title");
        List<String> chosen = new ArrayList<>();
        for (JsonElement q : quests(v))
            if (q.getAsJsonObject().get("type").getAsInt() == 2)
                for (JsonElement o : q.getAsJsonObject().getAsJsonArray("options")) chosen.add(str(o, "content"));
        return chosen.isEmpty() ? str(s, "survey_title") : String.join("、", chosen);
    }

    private String result(JsonObject v) {
        JsonObject pt = find(arr("patients"), "patient_uid", str(v, "patient_uid"));
        StringBuilder b = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>").append(esc(typeOf(v)))
                .append("</title></head><body><h3>").append(esc(typeOf(v))).append("</h3><p>答卷人：")
                .append(esc(pt == null ? "" : str(pt, "patient_name"))).append("　答卷时间：").append(esc(str(v, "reconfirmed_time"))).append("</p>");
        int i = 1;
        for (JsonElement q : quests(v)) {
            List<String> ans = new ArrayList<>();
            for (JsonElement o : q.getAsJsonObject().getAsJsonArray("options"))
                ans.add(o.getAsJsonObject().has("content") ? str(o, "content") : str(o, "answer"));
            b.append("<p><b>").append(i++).append(". ").append(esc(str(q, "content"))).append("</b><br>")
                    .append(esc(String.join("、", ans))).append("</p>");
        }
        return b.append("</body></html>").toString();
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void form(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
        }
    }

    private static void multipart(byte[] body, String ct, Map<String, String> p, Map<String, byte[]> files) {
        String boundary = "--" + ct.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        Pattern name = Pattern.compile("[; ]name=\"([^\"]*)\"");
        for (String part : new String(body, ISO_8859_1).split(Pattern.quote(boundary))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0) continue;
            String head = part.substring(0, h), val = part.substring(h + 4);
            if (val.endsWith("\r\n")) val = val.substring(0, val.length() - 2);
            Matcher m = name.matcher(head);
            if (!m.find()) continue;
            if (head.contains("filename=")) files.put(m.group(1), val.getBytes(ISO_8859_1));
            else p.put(m.group(1), new String(val.getBytes(ISO_8859_1), UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(b);
        }
    }
}
