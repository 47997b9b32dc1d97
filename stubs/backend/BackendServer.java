// Stand-in for the app's backend servers (api.*.example:18088, cloud.backend.example, web.questionnaire.example),
// which can't be had: one loopback HTTP server, reached through the JVM proxy setting, routing by path. Its state
// lives in memory, seeded at start from a JSON data file (default stubs/backend/seed.json).
package backend;

import com.google.gson.*;
import com.sun.net.httpserver.*;

import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.function.Predicate;
import java.util.regex.*;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class BackendServer implements HttpHandler {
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
        for (String c : new String[]{"orders", "visits"}) for (JsonObject o : all(c, x -> true)) o.addProperty("point_id", nextPoint++);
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

    /** Arguments: port (default 18088), seed file (default stubs/backend/seed.json). */
    public static void main(String[] args) {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 18088, args.length > 1 ? args[1] : "stubs/backend/seed.json");
        System.out.println("backend stand-in serving on 127.0.0.1:" + s.port());
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        String path = uri.getPath(), ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        byte[] body = ex.getRequestBody().readAllBytes();
        Map<String, String> p = new HashMap<>();
        Map<String, byte[]> files = new HashMap<>();
        form(uri.getRawQuery(), p);
        if (ct.startsWith("multipart/")) multipart(body, ct, p, files);
        else form(new String(body, UTF_8), p);
        if (path.startsWith("/pu/img/")) {
            byte[] img = images.get(path.substring(8));
            send(ex, img == null ? 404 : 200, "image/jpeg", img == null ? new byte[0] : img);
        } else if (path.endsWith("/pages/result.jsp")) {
            JsonObject v = find("visits", "visit_id", p.get("id"));
            send(ex, v == null ? 404 : 200, "text/html; charset=utf-8", (v == null ? "<html><body>问卷不存在</body></html>" : result(v)).getBytes(UTF_8));
        } else {
            JsonObject r = new JsonObject();
            try {
                String msg = api(path, p, files, ex.getRequestHeaders().getFirst("Host"), r);
                r.addProperty("errcode", 0);
                r.addProperty("errmsg", msg);
            } catch (RuntimeException e) {
                r = obj("errcode", e instanceof Fail ? ((Fail) e).code : 1, "errmsg", e instanceof Fail ? e.getMessage() : "请求参数错误");
            }
            send(ex, 200, "application/json; charset=utf-8", r.toString().getBytes(UTF_8));
        }
    }

    private String api(String path, Map<String, String> p, Map<String, byte[]> files, String host, JsonObject r) {
        JsonObject me = null;
        if (path.startsWith("/v2/") && !path.matches("/v2/(user/login|quest/quests|quest/show)")) {
            me = find("users", "uid", tokens.get(p.get("token")));
            if (me == null) throw new Fail(401, "登录已失效，请重新登录");
        }
        String uid = me == null ? "" : str(me, "uid"), now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        switch (path) {
            case "/v2/user/login": {
                JsonObject u = find("users", "user_name", need(p, "user_name")), user;
                if (u == null || !str(u, "password").equalsIgnoreCase(need(p, "password"))) throw new Fail(1, "用户名或密码错误");
                String token = UUID.randomUUID().toString().replace("-", "");
                tokens.put(token, str(u, "uid"));
                (user = u.deepCopy()).remove("password");
                r.add("user", user);
                r.add("auth", obj("token", token, "expires_in", "7200"));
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
            case "/v2/group/query":
            case "/v2/group_patient/groups":
            case "/v2/visit/contact.jsp": {
                JsonObject pt = path.contains("patient") ? patient(p) : null;
                JsonArray out = new JsonArray();
                for (JsonObject g : all("groups", g -> str(g, "doctor_uid").equals(uid))) {
                    List<JsonObject> in = members(str(g, "group_id"));
                    JsonObject o = g.deepCopy();
                    if (pt != null) o.addProperty("status", in.contains(pt) ? "1" : "0");
                    else if (path.contains("group")) o.addProperty("num", in.size());
                    else o.add("contact", arr(in));
                    out.add(o);
                }
                r.add(path.contains("contact") ? "contacts" : "groups", out);
                return "";
            }
            case "/v2/group_patient/search": {
                String k = p.getOrDefault("keywords", "").trim();
                r.add("patients", arr(all("patients", x -> str(x, "patient_name").contains(k) || str(x, "phone").contains(k))));
                return "";
            }
            case "/v2/group_patient/change": {
                JsonObject pt = patient(p);
                JsonArray ids = new JsonArray();
                for (String id : need(p, "group_ids").split(",")) {
                    if (id.trim().isEmpty()) continue;
                    JsonObject g = find("groups", "group_id", id.trim());
                    if (g == null || !str(g, "doctor_uid").equals(uid)) throw new Fail(1, "分组不存在");
                    ids.add(g.get("group_id"));
                }
                pt.add("groups", ids);
                return "修改成功";
            }
            case "/v2/group_patient/note":
                patient(p).addProperty("content", need(p, "content"));
                return "保存成功";
            case "/v2/visit/query.jsp": {
                String cat = need(p, "category");
                JsonArray out = new JsonArray();
                List<JsonObject> vs = all("visits", v -> str(v, "category").equals(cat) && str(v, "doctor_uid").equals(uid));
                Collections.reverse(vs);
                for (JsonObject v : vs) {
                    JsonObject pt = find("patients", "patient_uid", str(v, "patient_uid"));
                    out.add(obj("visit_id", v.get("visit_id"), "type", typeOf(v), "check_time", v.get("date"),
                            "user_name", str(pt, "patient_name"), "avatar", str(pt, "avatar"), "isconfirmed", v.get("isconfirmed"),
                            "send_time", v.get("send_time"), "reconfirmed_time", v.get("reconfirmed_time")));
                }
                r.add("visits", out);
                return "";
            }
            case "/v2/visit/show.jsp": {
                JsonObject v = visit(p, uid);
                r.add("survey", obj("id", v.get("visit_id"), "date", v.get("date"), "quests", quests(v)));
                return "";
            }
            case "/v2/visit/modify.jsp": {
                JsonObject v = visit(p, uid);
                int state = Integer.parseInt(need(p, "isconfirmed"));
                v.addProperty("isconfirmed", state);
                if (state == 3 || state == 4) v.addProperty("reconfirmed_time", now);
                return "修改成功";
            }
            case "/v2/survey/show": {
                JsonObject t = find("surveys", "category", need(p, "category"));
                if (t == null) throw new Fail(1, "问卷不存在");
                r.add("survey", obj("id", t.get("survey_id"), "quests", t.get("quests")));
                return "";
            }
            case "/v2/visit/titles.jsp": {
                JsonArray out = new JsonArray();
                for (JsonObject s : all("surveys", s -> str(s, "category").equals(need(p, "category"))))
                    out.add(obj("survey_id", s.get("survey_id"), "survey_title", s.get("survey_title")));
                r.add("surveys", out);
                return "";
            }
            case "/v2/visit/create.jsp": {
                String cat = need(p, "category"), date = need(p, "date");
                JsonArray pts = JsonParser.parseString(decode(need(p, "patients"))).getAsJsonArray(), answers = new JsonArray();
                JsonObject s;
                if (cat.equals("2")) {
                    JsonObject po = JsonParser.parseString(decode(need(p, "survey"))).getAsJsonObject();
                    s = find("surveys", "survey_id", str(po, "id"));
                    answers = po.getAsJsonArray("quests");
                } else {
                    s = find("surveys", "survey_id", need(p, "survey_id"));
                }
                if (s == null || !str(s, "category").equals(cat)) throw new Fail(1, "问卷不存在");
                if (pts.size() == 0) throw new Fail(1, "请选择患者");
                for (JsonElement e : pts) if (find("patients", "patient_uid", str(e, "patient_uid")) == null) throw new Fail(1, "患者不存在");
                int id = next("visits", "visit_id");
                for (JsonElement e : pts)
                    db.getAsJsonArray("visits").add(obj("visit_id", id++, "category", Integer.parseInt(cat), "survey_id", s.get("survey_id"),
                            "patient_uid", str(e, "patient_uid"), "doctor_uid", uid, "date", date, "send_time", now, "reconfirmed_time", "",
                            "isconfirmed", 0, "answers", answers.deepCopy(), "point_id", nextPoint++));
                return "发送成功";
            }
            case "/v2/timeline/query": {
                String pu = need(p, "patient_uid");
                List<JsonObject> pts = new ArrayList<>();
                for (JsonObject o : all("orders", o -> o.has("point_id") && str(o, "patient_uid").equals(pu)))
                    pts.add(obj("id", o.get("point_id"), "category", 1, "date", o.get("date"), "type", o.get("type"),
                            "oid", str(o, "order_id"), "order_state", o.get("order_state")));
                for (JsonObject v : all("visits", v -> v.has("point_id") && str(v, "patient_uid").equals(pu) && str(v, "doctor_uid").equals(uid)))
                    pts.add(obj("id", v.get("point_id"), "category", v.get("category"), "date", v.get("date"), "type", typeOf(v),
                            "oid", str(v, "visit_id"), "visit_state", str(v, "isconfirmed")));
                pts.sort(Comparator.comparing((JsonObject t) -> str(t, "date")).reversed());
                Map<String, List<JsonObject>> years = new TreeMap<>(Comparator.reverseOrder());
                for (JsonObject t : pts) years.computeIfAbsent(str(t, "date").substring(0, 4), y -> new ArrayList<>()).add(t);
                JsonArray out = new JsonArray();
                years.forEach((y, l) -> out.add(obj("year", y, "time_line", arr(l))));
                r.add("time_lines", out);
                return "";
            }
            case "/v2/timeline/destroy": {
                JsonObject o = find("orders", "point_id", need(p, "id"));
                if (o == null) o = find("visits", "point_id", p.get("id"));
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
                int max = Integer.parseInt(p.getOrDefault("max_id", "" + Integer.MAX_VALUE));
                List<JsonObject> qs = all("quests", q -> q.get("id").getAsInt() < max);
                qs.sort(Comparator.comparing((JsonObject q) -> q.get("id").getAsInt()).reversed());
                r.add("quests", arr(qs.subList(0, Math.min(20, qs.size()))));
                return "";
            }
            case "/v2/quest/create": {
                String title = need(p, "title").trim(), content = need(p, "content").trim();
                if (title.length() < 3 || content.length() < 3) throw new Fail(1, "标题和内容至少3个字符");
                db.getAsJsonArray("quests").add(obj("id", next("quests", "id"), "title", title, "content", content, "user_name", str(me, "name"),
                        "avatar", str(me, "avatar"), "create_time", now));
                return "提交成功";
            }
            case "/v2/quest/show":
                r.add("replies", replies(p));
                return "";
            case "/v2/quest/reply": {
                String content = need(p, "content").trim();
                replies(p);
                if (content.isEmpty()) throw new Fail(1, "请输入回复内容");
                db.getAsJsonArray("replies").add(obj("quest_id", Integer.parseInt(p.get("quest_id")), "user_name", str(me, "name"),
                        "avatar", str(me, "avatar"), "create_time", now, "content", content));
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

    /** An object of the given keys and values (JsonElement, Number or String). */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v : v instanceof Number ? new JsonPrimitive((Number) v) : new JsonPrimitive((String) v));
        }
        return o;
    }

    private static JsonArray arr(List<JsonObject> l) {
        JsonArray a = new JsonArray();
        l.forEach(a::add);
        return a;
    }

    private List<JsonObject> all(String coll, Predicate<JsonObject> test) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : db.getAsJsonArray(coll)) if (test.test(e.getAsJsonObject())) out.add(e.getAsJsonObject());
        return out;
    }

    private int next(String coll, String key) {
        return all(coll, x -> true).stream().mapToInt(x -> x.get(key).getAsInt() + 1).max().orElse(1);
    }

    private JsonObject find(String coll, String k, String v) {
        return find(db.getAsJsonArray(coll), k, v);
    }

    private static JsonObject find(JsonArray a, String k, String v) {
        for (JsonElement e : a) if (str(e, k).equals(v)) return e.getAsJsonObject();
        return null;
    }

    private static String str(JsonElement o, String k) {
        JsonElement e = o == null ? null : o.getAsJsonObject().get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static String need(Map<String, String> p, String k) {
        if (p.get(k) == null) throw new Fail(1, "缺少参数 " + k);
        return p.get(k);
    }

    /** A value sent URL-encoded once more than the form encoding (EncodeUtils.encode). */
    private static String decode(String s) {
        return s.startsWith("[") || s.startsWith("{") ? s : URLDecoder.decode(s, UTF_8);
    }

    private List<JsonObject> members(String groupId) {
        return all("patients", x -> x.getAsJsonArray("groups").asList().stream().anyMatch(g -> g.getAsString().equals(groupId)));
    }

    private JsonObject patient(Map<String, String> p) {
        JsonObject pt = find("patients", "patient_uid", need(p, "patient_uid"));
        if (pt == null) throw new Fail(1, "患者不存在");
        return pt;
    }

    private JsonObject visit(Map<String, String> p, String uid) {
        JsonObject v = find("visits", "visit_id", need(p, "id"));
        if (v == null || !str(v, "doctor_uid").equals(uid)) throw new Fail(1, "随访不存在");
        return v;
    }

    private JsonArray replies(Map<String, String> p) {
        String id = need(p, "quest_id");
        if (find("quests", "id", id) == null) throw new Fail(1, "问题不存在");
        return arr(all("replies", x -> str(x, "quest_id").equals(id)));
    }

    /** The visit's questions in template order, each with its answers: the chosen options, or one text answer. */
    private JsonArray quests(JsonObject v) {
        JsonArray out = new JsonArray();
        for (JsonElement qe : find("surveys", "survey_id", str(v, "survey_id")).getAsJsonArray("quests")) {
            JsonObject q = qe.getAsJsonObject(), a = find(v.getAsJsonArray("answers"), "quest_id", str(q, "quest_id"));
            List<String> given = new ArrayList<>();
            if (a != null) for (JsonElement e : a.getAsJsonArray("options")) given.add(str(e, "answer"));
            JsonArray opts = new JsonArray();
            if (q.get("type").getAsInt() != 2) opts.add(obj("answer", given.isEmpty() ? "" : given.get(0)));
            else for (JsonElement e : q.getAsJsonArray("options"))
                if (given.contains(str(e, "option_id"))) opts.add(obj("option_id", e.getAsJsonObject().get("option_id"), "content", str(e, "content"), "answer", str(e, "option_id")));
            out.add(obj("quest_id", q.get("quest_id"), "type", q.get("type"), "content", q.get("content"), "options", opts));
        }
        return out;
    }

    /** Questionnaires show their survey title; revisits the contents chosen. */
    private String typeOf(JsonObject v) {
        List<String> chosen = new ArrayList<>();
        if (str(v, "category").equals("2"))
            for (JsonElement q : quests(v))
                if (str(q, "type").equals("2")) for (JsonElement o : q.getAsJsonObject().getAsJsonArray("options")) chosen.add(str(o, "content"));
        return chosen.isEmpty() ? str(find("surveys", "survey_id", str(v, "survey_id")), "survey_title") : String.join("、", chosen);
    }

    private String result(JsonObject v) {
        StringBuilder b = new StringBuilder("<html><meta charset=\"utf-8\"><body><h3>" + esc(typeOf(v)) + "</h3><p>"
                + esc(str(find("patients", "patient_uid", str(v, "patient_uid")), "patient_name") + " " + str(v, "reconfirmed_time")) + "</p>");
        int i = 1;
        for (JsonElement q : quests(v)) {
            List<String> ans = new ArrayList<>();
            for (JsonElement o : q.getAsJsonObject().getAsJsonArray("options")) ans.add(str(o, o.getAsJsonObject().has("content") ? "content" : "answer"));
            b.append("<p><b>").append(i++).append(". ").append(esc(str(q, "content"))).append("</b><br>").append(esc(String.join("、", ans))).append("</p>");
        }
        return b.append("</body></html>").toString();
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void form(String s, Map<String, String> p) {
        if (s != null && !s.isEmpty()) for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
        }
    }

    private static void multipart(byte[] body, String ct, Map<String, String> p, Map<String, byte[]> files) {
        String boundary = "--" + ct.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        Pattern name = Pattern.compile("[; ]name=\"([^\"]*)\"");
        for (String part : new String(body, ISO_8859_1).split(Pattern.quote(boundary))) {
            int h = part.indexOf("\r\n\r\n");
            Matcher m = name.matcher(h < 0 ? "" : part.substring(0, h));
            if (!m.find()) continue;
            String val = part.substring(h + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            if (part.substring(0, h).contains("filename=")) files.put(m.group(1), val.getBytes(ISO_8859_1));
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
