// The app's back end, stood in for tests and the start: a small HTTP server reached as the HTTP proxy, state seeded from backend-data.json.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer implements HttpHandler {
    private static final String[] EDITABLE = {"title", "description", "main_photo", "att_photo", "att_activity", "start_time", "end_time"};
    private static final Set<String> NEEDS_TOKEN = new HashSet<>(Arrays.asList("user/updateUser", "activity/add", "activity/update",
            "activity/del", "activity/updateState", "praise/isPraise", "praise/praiseAdd", "praise/praiseDel",
            "follow/isFollow", "follow/addFollowC", "follow/delFollow", "follow/getListB"));
    private static final Object LOCK = new Object();
    private static final SecureRandom RANDOM = new SecureRandom();

    private static BackendServer running;
    private static JsonObject state;
    private static int nextUser;
    private static int nextActivity;
    private static final Map<String, String> codes = new HashMap<>();           // phone -> sms code
    private static final Map<String, JsonObject> users = new HashMap<>();       // user id -> {id, name, logo}
    private static final Map<String, String> userByPhone = new HashMap<>();
    private static final Map<String, String> tokens = new HashMap<>();         // token -> user id
    private static final Map<String, Set<String>> praised = new HashMap<>();    // user id -> activity ids
    private static final Map<String, Set<String>> followed = new HashMap<>();   // user id -> business ids
    private static final Map<String, String> rongTokens = new HashMap<>();
    private static final Set<String> upTokens = new HashSet<>();
    private static final Map<String, byte[]> uploads = new HashMap<>();
    private static final List<String> requests = new ArrayList<>();
    private static final Map<String, Integer> failing = new HashMap<>();    // request part -> status (tests)
    private static final Map<String, Long> delays = new HashMap<>();        // request part -> ms (tests)

    private final HttpServer server;

    private BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 16);
        server.createContext("/", this);
        server.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "standin-http");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        System.out.println("[standin] back end listening on 127.0.0.1:" + port);
    }

    public static synchronized BackendServer start() {
        if (running == null) {
            data();
            try {
                running = new BackendServer(Integer.getInteger("http.proxyPort", 18089));
            } catch (IOException e) {
                throw new IllegalStateException("stand-in server could not start", e);
            }
        }
        return running;
    }

    public static synchronized void reset() {
        synchronized (LOCK) {
            load();
            codes.clear();
            users.clear();
            userByPhone.clear();
            tokens.clear();
            praised.clear();
            followed.clear();
            rongTokens.clear();
            upTokens.clear();
            uploads.clear();
            failing.clear();
            delays.clear();
        }
        synchronized (requests) {
            requests.clear();
        }
    }

    /** Requests whose URI contains part are answered with status and no body. */
    public static void fail(String part, int status) {
        synchronized (LOCK) {
            failing.put(part, status);
        }
    }

    /** Requests whose URI contains part are answered ms later. */
    public static void delay(String part, long ms) {
        synchronized (LOCK) {
            delays.put(part, ms);
        }
    }

    private static <T> T matching(Map<String, T> map, String uri) {
        synchronized (LOCK) {
            for (Map.Entry<String, T> e : map.entrySet()) {
                if (uri.contains(e.getKey())) {
                    return e.getValue();
                }
            }
            return null;
        }
    }

    public static String smsCode(String phone) {
        synchronized (LOCK) {
            return codes.get(phone);
        }
    }

    public static List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public static JsonObject data() {
        synchronized (LOCK) {
            if (state == null) {
                load();
            }
            return state;
        }
    }

    public static byte[] upload(String key) {
        synchronized (LOCK) {
            return uploads.get(key);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        Thread.currentThread().join();
    }

    private static void load() {
        String file = System.getProperty("standin.data", "stubs/standin/backend-data.json");
        try {
            state = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + file, e);
        }
        nextUser = 1001;
        nextActivity = 1;
        for (JsonElement a : state.getAsJsonArray("activities")) {
            nextActivity = Math.max(nextActivity, Integer.parseInt(str(a.getAsJsonObject(), "id")) + 1);
        }
    }

    /** One reply: status, content type, body and the upload host's request id. */
    private static class Reply {
        int status;
        String type;
        byte[] body;
        String reqId;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            byte[] body = readAll(ex.getRequestBody());
            String path = uri.getPath() == null ? "/" : uri.getPath();
            Reply r;
            Long delay = matching(delays, uri.toString());
            if (delay != null) {
                Thread.sleep(delay);
            }
            Integer status = matching(failing, uri.toString());
            synchronized (LOCK) {
                synchronized (requests) {
                    requests.add(uri.toString());   // in the order they are answered
                }
                if (state == null) {
                    load();
                }
                r = status != null ? new Reply(status, "text/plain", new byte[0])
                        : route(ex.getRequestMethod(), path, params(uri.getRawQuery()), ex.getRequestHeaders().getFirst("Content-Type"), body);
            }
            ex.getResponseHeaders().set("Content-Type", r.type);
            if (r.reqId != null) {
                ex.getResponseHeaders().set("X-Reqid", r.reqId);
                ex.getResponseHeaders().set("X-Log", "standin");
            }
            ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
            ex.getResponseBody().write(r.body);
        } catch (RuntimeException | InterruptedException e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    private Reply route(String method, String path, Map<String, String> p, String contentType, byte[] body) {
        if (path.endsWith("/android-c.json")) {
            JsonObject u = state.getAsJsonObject("update");
            JsonObject o = new JsonObject();
            for (String k : new String[]{"versionCode", "versionName", "description", "date"}) {
                o.add(k, u.get(k));
            }
            return json(o);
        }
        if (!path.startsWith("/v1/")) {
            return "POST".equals(method) ? qiniuUpload(contentType, body) : cdn(path.substring(1));
        }
        String name = path.substring(4);
        String token = p.get("token");
        JsonObject user = token != null && tokens.containsKey(token) ? users.get(tokens.get(token)) : null;
        if (NEEDS_TOKEN.contains(name) && user == null) {
            return code(40001);
        }
        String uid = user == null ? null : str(user, "id");
        JsonObject o = new JsonObject();
        switch (name) {
            case "area/getAll":
                o.add("cache_number", state.get("cache_number"));
                o.add("cache", state.get("area"));
                return ok(o);
            case "sms/sendsmscode":
                if (empty(p.get("phone"))) {
                    return code(20001);
                }
                String c = String.format("%06d", RANDOM.nextInt(1000000));
                codes.put(p.get("phone"), c);
                System.out.println("[standin] SMS to " + p.get("phone") + ": 验证码 " + c);
                return code(0);
            case "sms/verifysms":
                return code(p.get("code") != null && p.get("code").equals(codes.get(p.get("phone"))) ? 0 : 20002);
            case "user/login":
                if (empty(p.get("phone"))) {
                    return code(20001);
                }
                if (!userByPhone.containsKey(p.get("phone"))) {
                    JsonObject nu = new JsonObject();
                    nu.addProperty("id", String.valueOf(nextUser++));
                    nu.addProperty("name", p.get("phone"));
                    nu.addProperty("logo", "");
                    users.put(str(nu, "id"), nu);
                    userByPhone.put(p.get("phone"), str(nu, "id"));
                }
                String t = randomHex(16);
                tokens.put(t, userByPhone.get(p.get("phone")));
                o.addProperty("code", 0);
                o.addProperty("token", t);
                o.add("data", users.get(userByPhone.get(p.get("phone"))).deepCopy());
                return json(o);
            case "user/updateUser":
                if (p.containsKey("name")) {
                    user.addProperty("name", p.get("name"));
                }
                if (p.containsKey("logo")) {
                    user.addProperty("logo", p.get("logo"));
                }
                return code(0);
            case "activity/getByDist":
            case "activity/getByMallDist":
                boolean byMall = name.equals("activity/getByMallDist");
                return ok(page(byMall ? p.get("areaid") : null, byMall ? p.get("mallid") : null, p));
            case "activity/getById": {
                JsonObject a = activity(p.get("activityid"));
                return a == null ? code(10001) : ok(view(a, null, null));
            }
            case "activity/add": {
                JsonObject in = bodyObject(body);
                if (in == null) {
                    return code(20001);
                }
                JsonObject a = new JsonObject();
                a.addProperty("id", String.valueOf(nextActivity++));
                copyEditable(in, a);
                a.addProperty("state", "1");
                a.addProperty("state_update_time", String.valueOf(now()));
                JsonObject biz = find(state.getAsJsonArray("businesses"), str(in, "business_id"));
                JsonObject place = biz != null ? biz : firstCircle();
                a.addProperty("business_id", biz != null ? str(biz, "id") : uid);
                a.addProperty("mall_id", "0");
                a.addProperty("area_id", biz != null ? str(biz, "area_id") : str(place, "id"));
                a.addProperty("x", str(place, "x"));
                a.addProperty("y", str(place, "y"));
                state.getAsJsonArray("activities").add(a);
                o.addProperty("id", str(a, "id"));
                return ok(o);
            }
            case "activity/update": {
                JsonObject in = bodyObject(body);
                JsonObject a = in == null ? null : activity(str(in, "id"));
                if (a == null) {
                    return code(10001);
                }
                copyEditable(in, a);
                return code(0);
            }
            case "activity/del":
            case "activity/updateState": {
                JsonObject a = activity(p.get("id"));
                if (a == null) {
                    return code(10001);
                } else if (name.equals("activity/del")) {
                    state.getAsJsonArray("activities").remove(a);
                } else {
                    a.addProperty("state", p.get("state"));
                    a.addProperty("state_update_time", String.valueOf(now()));
                }
                return code(0);
            }
            case "count/activityAddPv":
                if (activity(p.get("aid")) == null) {
                    return code(10001);
                }
                addCount("pv", p.get("aid"), 1);
                return code(0);
            case "count/pvNum":
                return count(count("pv", p.get("activityid")));
            case "praise/praiseNum":
                return count(count("praise", p.get("id")));
            case "count/pvCountArea":
            case "count/praiseCountArea": {
                int sum = 0;
                for (JsonElement e : state.getAsJsonArray("activities")) {
                    if (str(e.getAsJsonObject(), "area_id").equals(p.get("areaid"))) {
                        sum += count(name.contains("pv") ? "pv" : "praise", str(e.getAsJsonObject(), "id"));
                    }
                }
                return count(sum);
            }
            case "praise/isPraise":
                return code(set(praised, uid).contains(p.get("activityid")) ? 10007 : 0);
            case "praise/praiseAdd":
                if (activity(p.get("activityid")) == null) {
                    return code(10001);
                }
                if (set(praised, uid).add(p.get("activityid"))) {
                    addCount("praise", p.get("activityid"), 1);
                }
                return code(0);
            case "praise/praiseDel":
                if (set(praised, uid).remove(p.get("activityid"))) {
                    addCount("praise", p.get("activityid"), -1);
                }
                return code(0);
            case "follow/isFollow":
                return code(set(followed, uid).contains(p.get("id")) ? 10006 : 0);
            case "follow/addFollowC":
                if (empty(p.get("id"))) {
                    return code(20001);
                }
                set(followed, uid).add(p.get("id"));
                return code(0);
            case "follow/delFollow":
                set(followed, uid).remove(p.get("id"));
                return code(0);
            case "follow/getListB": {
                JsonArray list = new JsonArray();
                for (String id : set(followed, uid)) {
                    JsonObject info = businessInfo(id);
                    if (info != null) {
                        info.remove("address_detail");
                        list.add(info);
                    }
                }
                return ok(list);
            }
            case "ad/getAreaHeadAd": {
                JsonElement ads = p.get("areaid") == null ? null : state.getAsJsonObject("ads").get(p.get("areaid"));
                return json(ads == null ? new JsonArray() : ads);
            }
            case "mall/mallQuery": {
                JsonArray list = new JsonArray();
                for (JsonElement e : state.getAsJsonArray("malls")) {
                    if (str(e.getAsJsonObject(), "area_id").equals(p.get("areaid"))) {
                        list.add(info(e.getAsJsonObject()));
                    }
                }
                return ok(list);
            }
            case "rongyun/uptoken":
                if (empty(p.get("id"))) {
                    return code(20001);
                }
                if (!rongTokens.containsKey(p.get("id"))) {
                    rongTokens.put(p.get("id"), "rong-" + p.get("id") + "-" + randomHex(8));
                }
                o.addProperty("code", 0);
                o.addProperty("token", rongTokens.get(p.get("id")));
                return json(o);
            case "Agreement/AgreementC":
                return new Reply(200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>用户协议</title></head><body>"
                        + "<h3>用户协议</h3><p>1. 请如实填写手机号，验证码仅用于登录。</p><p>2. 发布的活动须真实合法，经审核后展示。</p>"
                        + "<p>3. 上传的图片须为本人拍摄或已获授权。</p><p>4. 违反协议的内容将被删除。</p></body></html>").getBytes(StandardCharsets.UTF_8));
            // The uptoken has Qiniu's access-key:sign:policy shape, but its middle part is 20
            // random bytes rather than Qiniu's HMAC-SHA1 of the encoded put policy, and no later
            // step reads the policy's scope or deadline.
            case "qiniu/getToken": {
                JsonObject policy = new JsonObject();
                policy.addProperty("scope", "standin-bucket");
                policy.addProperty("deadline", now() + 3600);
                Base64.Encoder b64 = Base64.getUrlEncoder();
                String up = "standin-ak:" + b64.encodeToString(randomBytes(20)) + ":"
                        + b64.encodeToString(policy.toString().getBytes(StandardCharsets.UTF_8));
                upTokens.add(up);
                o.addProperty("uptoken", up);
                return json(o);
            }
            default:
                return new Reply(404, "application/json; charset=utf-8", "{\"error\":\"not found\"}".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Activities of a circle (and mall) or all of them, nearest first, 10 a page. */
    private JsonArray page(String areaId, String mallId, Map<String, String> p) {
        final Double lat = number(p.get("y"));
        final Double lng = number(p.get("x"));
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : state.getAsJsonArray("activities")) {
            JsonObject a = e.getAsJsonObject();
            if (areaId != null && !str(a, "area_id").equals(areaId)) {
                continue;
            }
            if (mallId != null && !"0".equals(mallId) && !str(a, "mall_id").equals(mallId)) {
                continue;
            }
            list.add(view(a, lat, lng));
        }
        if (lat != null && lng != null) {
            Collections.sort(list, (a, b) -> Long.compare(Long.parseLong(str(a, "dst")), Long.parseLong(str(b, "dst"))));
        }
        Double page = number(p.get("page"));
        int from = (page == null || page < 1 ? 0 : page.intValue() - 1) * 10;
        JsonArray out = new JsonArray();
        for (int i = from; i < list.size() && i < from + 10; i++) {
            out.add(list.get(i));
        }
        return out;
    }

    /** An activity as replied: stored fields, dst, counts and the info of its business or mall. */
    private JsonObject view(JsonObject a, Double lat, Double lng) {
        JsonObject o = a.deepCopy();
        long dst = 0;
        Double ax = number(str(a, "x"));
        Double ay = number(str(a, "y"));
        if (lat != null && lng != null && ax != null && ay != null) {
            dst = Math.round(distance(lat, lng, ay, ax));
        }
        o.addProperty("dst", String.valueOf(dst));
        String pv = String.valueOf(count("pv", str(a, "id")));
        o.addProperty("pv", pv);
        o.addProperty("pv_count", pv);
        o.addProperty("praise_count", String.valueOf(count("praise", str(a, "id"))));
        JsonObject info = null;
        if (!"0".equals(str(a, "business_id"))) {
            info = businessInfo(str(a, "business_id"));
        } else {
            JsonObject mall = find(state.getAsJsonArray("malls"), str(a, "mall_id"));
            info = mall == null ? null : info(mall);
        }
        o.add("info", info == null ? new JsonObject() : info);
        return o;
    }

    /** A seeded business, or else a user acting as one: {id, title, logo, address_detail}. */
    private JsonObject businessInfo(String id) {
        JsonObject biz = find(state.getAsJsonArray("businesses"), id);
        if (biz != null) {
            return info(biz);
        }
        JsonObject u = users.get(id);
        if (u == null) {
            return null;
        }
        JsonObject o = new JsonObject();
        o.addProperty("id", str(u, "id"));
        o.addProperty("title", str(u, "name"));
        o.addProperty("logo", str(u, "logo"));
        o.addProperty("address_detail", "");
        return o;
    }

    private static JsonObject info(JsonObject place) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"id", "title", "logo", "address_detail"}) {
            o.addProperty(k, str(place, k));
        }
        return o;
    }

    private JsonObject firstCircle() {
        return state.getAsJsonArray("area").get(0).getAsJsonObject().getAsJsonArray("child").get(0).getAsJsonObject()
                .getAsJsonArray("child").get(0).getAsJsonObject();
    }

    private JsonObject activity(String id) {
        return find(state.getAsJsonArray("activities"), id);
    }

    private static JsonObject find(JsonArray array, String id) {
        for (JsonElement e : array) {
            if (str(e.getAsJsonObject(), "id").equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static void copyEditable(JsonObject from, JsonObject to) {
        for (String k : EDITABLE) {
            if (from.has(k) && !from.get(k).isJsonNull()) {
                to.addProperty(k, from.get(k).getAsString());
            }
        }
    }

    private int count(String kind, String id) {
        JsonObject counts = state.getAsJsonObject(kind);
        return id != null && counts != null && counts.has(id) ? counts.get(id).getAsInt() : 0;
    }

    private void addCount(String kind, String id, int delta) {
        if (!state.has(kind)) {
            state.add(kind, new JsonObject());
        }
        state.getAsJsonObject(kind).addProperty(id, Math.max(0, count(kind, id) + delta));
    }

    private static Set<String> set(Map<String, Set<String>> map, String uid) {
        if (!map.containsKey(uid)) {
            map.put(uid, new LinkedHashSet<String>());
        }
        return map.get(uid);
    }

    /** The Qiniu form upload: multipart fields token, key, file (crc32 and x: params ignored). */
    private Reply qiniuUpload(String contentType, byte[] body) {
        Map<String, byte[]> parts = multipart(contentType, body);
        String token = parts.containsKey("token") ? new String(parts.get("token"), StandardCharsets.UTF_8) : null;
        Reply r;
        // Qiniu checks an upload token's signature and deadline. In this stub a token passes only
        // if qiniu/getToken issued it since the last reset, so a token signed with a real key is
        // refused, and an issued token never expires.
        if (token == null || !upTokens.contains(token) || !parts.containsKey("file")) {
            r = new Reply(401, "application/json; charset=utf-8", "{\"error\":\"bad token\"}".getBytes(StandardCharsets.UTF_8));
        } else {
            byte[] file = parts.get("file");
            String hash = etag(file);
            String key = parts.containsKey("key") ? new String(parts.get("key"), StandardCharsets.UTF_8) : hash;
            uploads.put(key, file);
            JsonObject o = new JsonObject();
            o.addProperty("key", key);
            o.addProperty("hash", hash);
            r = json(o);
        }
        r.reqId = randomHex(8);
        return r;
    }

    private Reply cdn(String key) {
        byte[] b = uploads.get(key);
        if (b == null) {
            return new Reply(404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
        }
        // Qiniu serves a stored file with the MIME type it recorded at upload. In this stub, only
        // a PNG signature or a key ending in .png gives image/png, and every other file is served
        // as application/octet-stream.
        boolean png = b.length > 4 && b[0] == (byte) 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G';
        return new Reply(200, png || key.endsWith(".png") ? "image/png" : "application/octet-stream", b);
    }

    private static Map<String, byte[]> multipart(String contentType, byte[] body) {
        Map<String, byte[]> parts = new HashMap<>();
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType == null ? "" : contentType);
        if (!m.find()) {
            return parts;
        }
        byte[] delim = ("\r\n--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        // the first delimiter has no CRLF before it: search from a virtual CRLF
        byte[] data = new byte[body.length + 2];
        data[0] = '\r';
        data[1] = '\n';
        System.arraycopy(body, 0, data, 2, body.length);
        int pos = indexOf(data, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 >= data.length || (data[start] == '-' && data[start + 1] == '-')) {
                break;
            }
            int headEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = headEnd < 0 ? -1 : indexOf(data, delim, headEnd + 4);
            if (next < 0) {
                break;
            }
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(new String(data, start, headEnd - start, StandardCharsets.UTF_8));
            if (name.find()) {
                parts.put(name.group(1), Arrays.copyOfRange(data, headEnd + 4, next));
            }
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = from; i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** A Qiniu-style etag of one block: url-safe base64 of 0x16 + sha1. */
    private static String etag(byte[] file) {
        // This always builds the single-block form: prefix 0x16 and the SHA-1 of the whole file.
        // Qiniu uses that form only for files up to 4 MB. For larger files Qiniu hashes each 4 MB
        // block, then takes the SHA-1 of those digests with prefix 0x96, so this stub's hash
        // differs from Qiniu's for big uploads.
        try {
            byte[] out = new byte[21];
            out[0] = 0x16;
            System.arraycopy(MessageDigest.getInstance("SHA-1").digest(file), 0, out, 1, 20);
            return Base64.getUrlEncoder().encodeToString(out);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    private static Map<String, String> params(String rawQuery) {
        Map<String, String> p = new HashMap<>();
        if (rawQuery == null) {
            return p;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(decode(k), decode(v));
        }
        return p;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static Reply ok(JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 0);
        o.add("data", data);
        return json(o);
    }

    private static Reply count(int n) {
        JsonObject o = new JsonObject();
        o.addProperty("count", n);
        return ok(o);
    }

    private static Reply code(int code) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        return json(o);
    }

    private static Reply json(JsonElement e) {
        return new Reply(200, "application/json; charset=utf-8", e.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static JsonObject bodyObject(byte[] body) {
        try {
            JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            return e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String str(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    private static Double number(String s) {
        try {
            return s == null || s.isEmpty() ? null : Double.valueOf(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static byte[] randomBytes(int n) {
        byte[] b = new byte[n];
        RANDOM.nextBytes(b);
        return b;
    }

    private static String randomHex(int n) {
        StringBuilder sb = new StringBuilder();
        for (byte b : randomBytes(n)) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
