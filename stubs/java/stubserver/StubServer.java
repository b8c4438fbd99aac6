// Stand-in for the travel backend (wapi/sjg.backend.example), its SMS gateway and Baidu's reverse-geocoding server.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class StubServer {
    public static volatile int versionCode = 2;
    public static volatile String versionName = "1.1.0";
    private static final String SITE = "http://wapi.backend.example/";
    private static final int[] PALETTE = {0x4A90D9, 0x50B37A, 0xE08A3C, 0xC0504D, 0x8E6CC0, 0x3BB0B0, 0xD4B13A, 0x7F8C8D};

    private final HttpServer server;
    private final ExecutorService executor;
    private final JSONObject cat;
    private final Map<Integer, JSONObject> routes = new LinkedHashMap<>(), cities = new LinkedHashMap<>(), countries = new LinkedHashMap<>(), types = new HashMap<>();
    private final Map<Integer, Integer> parentType = new HashMap<>();
    private final Map<String, String[]> smsCodes = new HashMap<>();
    private final Map<String, JSONObject> users = new HashMap<>(), tokens = new HashMap<>();
    private final Map<Integer, LinkedHashSet<Integer>> collects = new HashMap<>();
    private final List<JSONObject> orders = new ArrayList<>();
    private final Map<String, byte[]> pngs = new HashMap<>();
    private final Random random = new SecureRandom();

    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws Exception {
        StubServer s = start(Integer.parseInt(args[0]));
        System.out.println("stub server on 127.0.0.1:" + s.port());
        Thread.currentThread().join();
    }

    private StubServer(int port) throws Exception {
        cat = new JSONObject(new String(Files.readAllBytes(Paths.get(System.getProperty("stubserver.data", "stubs/data/catalogue.json"))), StandardCharsets.UTF_8));
        for (JSONObject r : list(cat.getJSONArray("routes"))) routes.put(r.getInt("id"), r);
        for (JSONObject p : list(cat.getJSONArray("plates")))
            for (JSONObject c : list(p.getJSONArray("countries"))) {
                countries.put(c.getInt("id"), c);
                for (JSONObject t : list(c.getJSONArray("cities"))) cities.put(t.getInt("id"), t);
            }
        for (JSONObject t : list(cat.getJSONArray("categories"))) {
            types.put(t.getInt("id"), t);
            for (JSONObject s : list(t.getJSONArray("subs"))) {
                types.put(s.getInt("id"), s);
                parentType.put(s.getInt("id"), t.getInt("id"));
            }
        }
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public synchronized String lastSmsCode(String phone) {
        String[] c = smsCodes.get(phone);
        return c == null ? null : c[0];
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String host = uri.getHost() != null ? uri.getHost() : String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
            String path = uri.getPath().replaceAll("/{2,}", "/");
            Map<String, String> p = params(ex, uri);
            if (host.equals("api.map.baidu.com") && path.startsWith("/reverse_geocoding/v3")) {
                send(ex, 200, "application/json;charset=utf-8", geocode(p).toString().getBytes(StandardCharsets.UTF_8));
            } else if (!host.equals("wapi.backend.example") && !host.equals("sjg.backend.example")) {
                send(ex, 404, "text/plain", new byte[0]);
            } else if (path.startsWith("/wapi/")) {
                JSONObject r;
                synchronized (this) {
                    r = api(path.substring(6).replaceAll("/$", ""), p);
                }
                send(ex, r == null ? 404 : 200, "application/json;charset=utf-8", r == null ? new byte[0] : r.toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/img/") && path.endsWith(".png")) {
                send(ex, 200, "image/png", png(path.substring(5, path.length() - 4)));
            } else if (path.startsWith("/download/") && path.endsWith(".apk")) {
                // The body is 48 KiB of the repeated version line rather than an Android package
                // archive, so the download completes but the file cannot be installed.
                byte[] apk = new byte[48 * 1024];
                byte[] text = ("update package " + versionName + " (" + versionCode + ")\n").getBytes(StandardCharsets.UTF_8);
                for (int i = 0; i < apk.length; i++) apk[i] = text[i % text.length];
                send(ex, 200, "application/vnd.android.package-archive", apk);
            } else {
                String html = page(path, p);
                send(ex, html == null ? 404 : 200, "text/html;charset=utf-8", html == null ? new byte[0] : html.getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", new byte[0]);
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> params(HttpExchange ex, URI uri) throws IOException {
        Map<String, String> p = new HashMap<>();
        form(uri.getRawQuery(), p);
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/form-data")) {
            String boundary = "--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
            for (String part : body.split(Pattern.quote(boundary))) {
                int start = part.indexOf("\r\n\r\n");
                Matcher m = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
                if (start > 0 && m.find() && m.start() < start)
                    p.put(m.group(1), part.substring(start + 4, Math.max(start + 4, part.length() - 2)));
            }
        } else {
            form(body, p);
        }
        return p;
    }

    private static void form(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    private JSONObject api(String action, Map<String, String> p) throws Exception {
        JSONObject user = tokens.get(p.getOrDefault("token", ""));
        if (action.startsWith("User/") && user == null) return reply(401, "请先登录", null);
        switch (action) {
            case "Publics/info":
                return reply(200, "ok", cat.getJSONObject("config"));
            case "Publics/index":
                return reply(200, "ok", index("1".equals(p.get("is_hot"))));
            case "Publics/getAllCity":
                return reply(200, "ok", plates());
            case "Publics/getChinaCity":
                return reply(200, "ok", cat.getJSONArray("china_cities"));
            case "Publics/categoryLevel":
                return reply(200, "ok", categoryLevel());
            case "Publics/route2":
                return reply(200, "ok", page(findRoutes(p), p, user));
            case "Publics/detail2":
                JSONObject r = routes.get(num(p, "route_id", 0));
                return r == null ? reply(400, "线路不存在", null) : reply(200, "ok", detail(r, user));
            case "Publics/getComment":
                List<JSONObject> cs = comments();
                JSONArray rows = new JSONArray();
                for (JSONObject o : slice(cs, p)) rows.put(o);
                return reply(200, "ok", rows);
            case "Publics/sendSms":
                return sendSms(p);
            case "Publics/login":
                return login(p);
            case "Publics/logout":
                tokens.remove(p.getOrDefault("token", ""));
                return reply(200, "退出成功", null);
            case "Publics/checkVersion":
                return reply(200, "ok", obj("versionCode", versionCode, "versionName", versionName,
                        "downloadUrl", SITE + "download/cointrade-" + versionName + ".apk"));
            case "User/info":
                return reply(200, "ok", userJson(user, p.get("token")));
            case "User/reserve":
                return reserve(p, user);
            case "User/order":
                List<JSONObject> mine = new ArrayList<>();
                int status = num(p, "status", 0);
                for (JSONObject o : orders)
                    if (o.getInt("uid") == user.getInt("id") && (status <= 0 || o.getInt("status") == status)) mine.add(0, orderRow(o));
                JSONArray list = new JSONArray();
                for (JSONObject o : slice(mine, p)) list.put(o);
                return reply(200, "ok", list);
            case "User/orderDetail2":
            case "User/deposit":
                JSONObject o = order(p.get("order_sn"), user);
                if (o == null) return reply(400, "订单不存在", null);
                if (action.equals("User/orderDetail2")) return reply(200, "ok", orderDetail(o));
                if (o.getDouble("deposit") <= 0) return reply(400, "订单尚未报价,暂无需支付定金", null);
                JSONObject pay = cat.getJSONObject("payment");
                return reply(200, "ok", obj("deposit", money(o.getDouble("deposit")), "bank", pay.getString("bank"), "account_name", pay.getString("account_name"),
                        "account", pay.getString("account"), "refund_content", cat.getJSONObject("notes").getString("refund"), "order_sn", o.getString("order_sn")));
            case "User/dealCollect":
            case "User/cancelCollect":
                int id = num(p, "route_id", 0);
                if (!routes.containsKey(id)) return reply(400, "线路不存在", null);
                LinkedHashSet<Integer> set = collects.computeIfAbsent(user.getInt("id"), k -> new LinkedHashSet<>());
                set.remove(id);
                if (action.equals("User/dealCollect")) set.add(id);
                return reply(200, action.equals("User/dealCollect") ? "收藏成功" : "取消成功", null);
            case "User/collect2":
                List<JSONObject> fav = new ArrayList<>();
                for (int rid : collects.getOrDefault(user.getInt("id"), new LinkedHashSet<>())) fav.add(0, routes.get(rid));
                JSONArray favRows = new JSONArray();
                for (JSONObject f : slice(fav, p)) favRows.put(routeRow(f, user));
                return reply(200, "ok", obj("list", favRows, "total", fav.size()));
            default:
                return null;
        }
    }

    // ---- catalogue ----

    private JSONObject index(boolean withHot) throws Exception {
        JSONArray banners = new JSONArray(), category = new JSONArray(), hot = new JSONArray(), top = new JSONArray(), comment = new JSONArray();
        for (JSONObject b : list(cat.getJSONArray("banners")))
            banners.put(obj("action_type", b.getInt("action_type"), "image", img(b.getString("image")), "url", b.getString("url"), "correlation_id", b.getString("correlation_id")));
        List<JSONObject> second = new ArrayList<>();
        for (JSONObject t : list(cat.getJSONArray("categories"))) {
            category.put(obj("id", t.getInt("id"), "pid", 0, "name", t.getString("name"), "action_type", 1, "image", img(t.getString("icon")), "url", ""));
            for (JSONObject s : list(t.getJSONArray("subs")))
                if (s.optInt("home") == 1)
                    second.add(obj("id", s.getInt("id"), "pid", t.getInt("id"), "name", s.getString("name"), "action_type", 1, "image", img(s.getString("icon")), "url", ""));
        }
        for (JSONObject l : list(cat.getJSONArray("home_links")))
            category.put(obj("id", l.getInt("id"), "pid", 0, "name", l.getString("name"), "action_type", l.getInt("action_type"), "image", img(l.getString("image")), "url", l.getString("url")));
        for (JSONObject s : second) category.put(s);
        if (withHot) {
            for (JSONObject c : countries.values())
                if (c.getInt("is_hot") == 1) hot.put(obj("name", c.getString("name"), "image", img(c.getString("image")), "country_id", c.getInt("id")));
            for (JSONObject c : cities.values())
                if (c.getInt("is_hot") == 1) hot.put(obj("name", c.getString("name"), "image", img(c.getString("image")), "city_id", c.getInt("id")));
        }
        List<JSONObject> best = new ArrayList<>(routes.values());
        best.sort(Comparator.comparingInt((JSONObject r) -> -r.optInt("sales")).thenComparingInt(r -> r.optInt("id")));
        for (JSONObject r : best.subList(0, Math.min(6, best.size())))
            top.put(obj("id", r.getString("id"), "destination", destination(r), "images", images(r).get(0), "title", r.getString("title"), "days", r.getString("days")));
        List<JSONObject> cs = comments();
        for (JSONObject c : cs.subList(0, Math.min(6, cs.size()))) comment.put(c);
        return obj("banner", banners, "category", category, "hot", hot, "routes", top, "comment", comment);
    }

    private JSONArray plates() throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject p : list(cat.getJSONArray("plates"))) {
            JSONArray cs = new JSONArray();
            for (JSONObject c : list(p.getJSONArray("countries"))) {
                JSONArray ts = new JSONArray();
                for (JSONObject t : list(c.getJSONArray("cities")))
                    ts.put(obj("id", t.getInt("id"), "name", t.getString("name"), "image", img(t.getString("image")), "is_hot", t.getInt("is_hot")));
                cs.put(obj("id", c.getInt("id"), "name", c.getString("name"), "image", img(c.getString("image")), "is_hot", c.getInt("is_hot"), "list", ts));
            }
            out.put(obj("id", p.getInt("id"), "name", p.getString("name"), "list", cs));
        }
        return out;
    }

    private JSONArray categoryLevel() throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject t : list(cat.getJSONArray("categories"))) {
            JSONArray subs = new JSONArray();
            for (JSONObject s : list(t.getJSONArray("subs"))) subs.put(obj("id", s.getInt("id"), "pid", t.getInt("id"), "name", s.getString("name")));
            out.put(obj("id", t.getInt("id"), "pid", 0, "name", t.getString("name"), "sub_catgory", subs));
        }
        return out;
    }

    private List<JSONObject> findRoutes(Map<String, String> p) throws Exception {
        int type = num(p, "cat_id", 0), days = num(p, "days_num", 0), country = num(p, "country_id", 0), city = num(p, "city_id", 0);
        String key = p.getOrDefault("key_words", "").trim().toLowerCase();
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject r : routes.values()) {
            int d = r.getInt("days");
            if (type > 0 && r.getInt("cat") != type && !Integer.valueOf(type).equals(parentType.get(r.getInt("cat")))) continue;
            if (days > 0 && (days > 10 ? d <= 10 : d != days)) continue;
            if (country > 0 && r.getInt("country") != country) continue;
            if (city > 0 && !cityIds(r).contains(city)) continue;
            String text = (r.getString("title") + " " + destination(r) + " " + countries.get(r.getInt("country")).getString("name")).toLowerCase();
            if (!key.isEmpty() && !text.contains(key)) continue;
            found.add(r);
        }
        Comparator<JSONObject> order;
        switch (num(p, "sort_type", 1)) {
            case 2: order = Comparator.comparingInt(r -> -r.optInt("price")); break;
            case 3: order = Comparator.comparingInt(r -> r.optInt("price")); break;
            case 4: order = Comparator.comparingInt(r -> -r.optInt("days")); break;
            case 5: order = Comparator.comparingInt(r -> r.optInt("days")); break;
            default: order = Comparator.comparingInt(r -> -r.optInt("sales"));
        }
        found.sort(order.thenComparingInt(r -> r.optInt("id")));
        return found;
    }

    private JSONArray page(List<JSONObject> found, Map<String, String> p, JSONObject user) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject r : slice(found, p)) out.put(routeRow(r, user));
        return out;
    }

    private static <T> List<T> slice(List<T> all, Map<String, String> p) {
        int size = Math.max(1, Math.min(1000, num(p, "pagesize", 30))), from = (Math.max(1, num(p, "page", 1)) - 1) * size;
        return from >= all.size() ? Collections.emptyList() : all.subList(from, Math.min(all.size(), from + size));
    }

    private JSONObject routeRow(JSONObject r, JSONObject user) throws Exception {
        int cat = r.getInt("cat");
        return obj("id", r.getString("id"), "destination", destination(r), "images", images(r).get(0), "title", r.getString("title"),
                "days", r.getString("days"), "price", r.getString("price"), "type", r.optInt("type", 1),
                "cat_name", types.get(cat).getString("name"), "cat_pname", types.get(parentType.getOrDefault(cat, cat)).getString("name"),
                "collect_status", collected(user, r) ? 1 : 0, "product_id", r.optInt("type", 1) == 3 ? r.getString("id") : "0");
    }

    private JSONObject detail(JSONObject r, JSONObject user) throws Exception {
        JSONArray pics = r.optJSONArray("pics");
        List<String> itinerary = new ArrayList<>();
        for (int i = 0; pics != null && i < pics.length(); i++) itinerary.add(img(pics.getString(i)));
        JSONObject notes = cat.getJSONObject("notes");
        return obj("id", r.getString("id"), "images", String.join(",", images(r)), "title", r.getString("title"), "destination", destination(r),
                "days", r.getString("days"), "price", r.getString("price"), "collect_status", collected(user, r) ? 1 : 0,
                "book_content", notes.getString("book"), "info_content", itinerary.isEmpty() ? notes.getString("info") : String.join(",", itinerary),
                "is_input", itinerary.isEmpty() ? 0 : 1, "special", special(r), "overview", overview(r));
    }

    private boolean collected(JSONObject user, JSONObject r) throws Exception {
        return user != null && collects.getOrDefault(user.getInt("id"), new LinkedHashSet<>()).contains(r.getInt("id"));
    }

    private List<Integer> cityIds(JSONObject r) throws Exception {
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < r.getJSONArray("cities").length(); i++) ids.add(r.getJSONArray("cities").getInt(i));
        return ids;
    }

    private List<JSONObject> routeCities(JSONObject r) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (int id : cityIds(r)) out.add(cities.get(id));
        return out;
    }

    private String destination(JSONObject r) throws Exception {
        List<String> names = new ArrayList<>();
        for (JSONObject c : routeCities(r)) names.add(c.getString("name"));
        return String.join("-", names);
    }

    private List<String> images(JSONObject r) throws Exception {
        List<String> out = new ArrayList<>();
        for (JSONObject c : routeCities(r)) out.add(img(c.getString("image")));
        return out;
    }

    private JSONArray special(JSONObject r) throws Exception {
        JSONArray out = new JSONArray();
        JSONArray given = r.optJSONArray("special");
        if (given != null) {
            for (JSONObject s : list(given)) out.put(obj("images", img(s.getString("image")), "content", s.getString("content")));
        } else {
            for (JSONObject c : routeCities(r)) out.put(obj("images", img(c.getString("image")), "content", c.getString("intro")));
        }
        return out;
    }

    /** The route's own day plan, or one spread over its cities: arrival, sightseeing, return. */
    private JSONArray overview(JSONObject r) throws Exception {
        if (r.optJSONArray("overview") != null) return r.getJSONArray("overview");
        JSONArray out = new JSONArray();
        List<JSONObject> cs = routeCities(r);
        int days = r.getInt("days");
        String prev = null;
        for (int d = 1; d <= days; d++) {
            JSONObject c = cs.get((d - 1) * cs.size() / days);
            String name = c.getString("name");
            boolean first = d == 1, last = d == days && days > 1;
            JSONArray route = new JSONArray();
            if (days == 1) route.put(name);
            else if (first) route.put("国内").put(name);
            else if (last) route.put(name).put("国内");
            else if (!name.equals(prev)) route.put(prev).put(name);
            else route.put(name);
            out.put(obj("day", String.valueOf(d), "route", route, "description", last ? "自由活动后乘机返回。" : c.getString("intro"),
                    "food", days == 1 ? "午餐" : first ? "晚餐" : last ? "早餐" : "早餐 午餐", "sleep", days == 1 || last ? "无" : name + "当地酒店",
                    "travel", days == 1 ? "旅游巴士" : first || last ? "飞机" : name.equals(prev) ? "旅游巴士" : "火车"));
            prev = name;
        }
        return out;
    }

    private List<JSONObject> comments() throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject c : list(cat.getJSONArray("comments"))) {
            JSONArray imgs = new JSONArray();
            for (int i = 0; i < c.getJSONArray("images").length(); i++) imgs.put(img(c.getJSONArray("images").getString(i)));
            JSONObject r = routes.get(c.getInt("route"));
            out.add(obj("id", c.getString("id"), "images", imgs, "createtime", c.getLong("createtime"), "title", r == null ? "" : r.getString("title"),
                    "content", c.getString("content"), "username", c.getString("username"), "route_id", c.getInt("route")));
        }
        out.sort(Comparator.comparingLong(c -> -c.optLong("createtime")));
        return out;
    }

    // ---- login ----

    private static String hash(String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b & 0xff));
        return sb.toString();
    }

    private static boolean signOk(String phone, String message, String sign) throws Exception {
        return hash(hash(phone).substring(0, 8) + message).substring(0, 8).equals(sign);
    }

    private JSONObject sendSms(Map<String, String> p) throws Exception {
        String phone = p.getOrDefault("phone", "");
        if (!phone.matches("1\\d{10}")) return reply(400, "手机号码格式有误", null);
        if (!"login".equals(p.get("type"))) return reply(400, "短信类型有误", null);
        if (!signOk(phone, "sendsms", p.get("sign"))) return reply(403, "签名错误", null);
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, new String[]{code, String.valueOf(Instant.now().toEpochMilli())});
        // No text message is sent, as a real SMS gateway would send. The code is only printed to
        // standard output and kept in smsCodes, where lastSmsCode can read it and login accepts it
        // for five minutes.
        System.out.println("[SMS to " + phone + "] 您的登录验证码是" + code + "，5分钟内有效。");
        return reply(200, "发送成功", null);
    }

    private JSONObject login(Map<String, String> p) throws Exception {
        String phone = p.getOrDefault("phone", "");
        if (!phone.matches("1\\d{10}")) return reply(400, "手机号码格式有误", null);
        if (!signOk(phone, "login", p.get("sign"))) return reply(403, "签名错误", null);
        String[] sent = smsCodes.get(phone);
        if (sent == null || !sent[0].equals(p.get("code"))) return reply(400, "验证码错误", null);
        if (Instant.now().toEpochMilli() - Long.parseLong(sent[1]) > 5 * 60 * 1000) return reply(400, "验证码已过期", null);
        smsCodes.remove(phone);
        JSONObject user = users.get(phone);
        if (user == null) {
            user = obj("id", 10001 + users.size(), "username", "用户" + phone.substring(7), "phone", phone, "avatar", img("avatar_" + phone.substring(7)),
                    "sex", 0, "age", 0, "password", "", "invite_code", Integer.toString(100000 + random.nextInt(900000), 36).toUpperCase(), "openid", "");
            users.put(phone, user);
        }
        byte[] b = new byte[16];
        random.nextBytes(b);
        String token = hash(phone + Arrays.toString(b));
        tokens.put(token, user);
        return reply(200, "登录成功", userJson(user, token));
    }

    private static JSONObject userJson(JSONObject user, String token) throws Exception {
        JSONObject u = new JSONObject(user.toString());
        u.put("token", token);
        return u;
    }

    // ---- orders ----

    private JSONObject reserve(Map<String, String> p, JSONObject user) throws Exception {
        for (String k : new String[]{"contact", "origin", "destination", "start_date", "end_date"})
            if (p.getOrDefault(k, "").trim().isEmpty()) return reply(400, "请填写完整的预订信息", null);
        if (!p.getOrDefault("phone", "").matches("1\\d{10}")) return reply(400, "手机号码格式有误", null);
        LocalDate start, end;
        try {
            start = LocalDate.parse(p.get("start_date"), DateTimeFormatter.ofPattern("y-M-d"));
            end = LocalDate.parse(p.get("end_date"), DateTimeFormatter.ofPattern("y-M-d"));
        } catch (Exception e) {
            return reply(400, "日期格式有误", null);
        }
        if (end.isBefore(start)) return reply(400, "返回日期不能早于出发日期", null);
        int adult = num(p, "adult", 0), children = num(p, "children", 0), baby = num(p, "baby", 0);
        if (adult < 1 || children < 0 || baby < 0) return reply(400, "至少需要一位成人", null);
        JSONObject route = null;
        if (!p.getOrDefault("route_id", "").isEmpty() && (route = routes.get(num(p, "route_id", 0))) == null) return reply(400, "线路不存在", null);
        long now = Instant.now().toEpochMilli() / 1000;
        String sn = new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%04d", 1001 + orders.size());
        JSONObject o = obj("id", String.valueOf(orders.size() + 1), "order_sn", sn, "uid", user.getInt("id"), "route", route == null ? 0 : route.getInt("id"),
                "status", 1, "detail_status", route == null ? 0 : 1, "updatetime", now, "adult", adult, "children", children, "baby", baby,
                "days", String.valueOf(ChronoUnit.DAYS.between(start, end) + 1));
        for (String k : new String[]{"phone", "contact", "origin", "destination", "start_date", "end_date", "budget", "hotel", "remark"})
            o.put(k, p.getOrDefault(k, "").trim());
        long af = 0, cf = 0, bf = 0;
        if (route != null) {
            JSONObject pay = cat.getJSONObject("payment");
            af = route.getLong("price");
            cf = Math.round(af * pay.getDouble("child_rate"));
            bf = Math.round(af * pay.getDouble("baby_rate"));
            o.put("days", route.getString("days"));
        }
        long total = af * adult + cf * children + bf * baby;
        o.put("adult_fee", af).put("children_fee", cf).put("baby_fee", bf).put("total", total)
                .put("deposit", (double) Math.round(total * cat.getJSONObject("payment").getDouble("deposit_rate")));
        orders.add(o);
        return reply(200, "提交成功,旅行顾问会尽快与您联系", obj("order_sn", sn));
    }

    private JSONObject order(String sn, JSONObject user) throws Exception {
        for (JSONObject o : orders)
            if (o.getString("order_sn").equals(sn) && o.getInt("uid") == user.getInt("id")) return o;
        return null;
    }

    private static JSONObject orderRow(JSONObject o) throws Exception {
        JSONObject row = new JSONObject();
        for (String k : new String[]{"id", "origin", "destination", "start_date", "end_date", "order_sn", "adult", "children", "baby", "deposit", "status", "detail_status", "updatetime"})
            row.put(k, o.get(k));
        return row;
    }

    private JSONObject orderDetail(JSONObject o) throws Exception {
        JSONObject r = routes.get(o.getInt("route"));
        List<String> imgs = new ArrayList<>();
        if (r != null) imgs = images(r);
        else for (String name : o.getString("destination").split("[-,、 ]+"))
            for (JSONObject c : cities.values()) if (c.getString("name").equals(name)) imgs.add(img(c.getString("image")));
        StringBuilder need = new StringBuilder();
        need.append("<p>联系人：").append(esc(o.getString("contact"))).append(" ").append(esc(o.getString("phone"))).append("</p>")
                .append("<p>").append(esc(o.getString("origin"))).append(" → ").append(esc(o.getString("destination"))).append("</p>")
                .append("<p>出行日期：").append(o.getString("start_date")).append(" 至 ").append(o.getString("end_date")).append("</p>")
                .append("<p>成人").append(o.getInt("adult")).append(" 儿童").append(o.getInt("children")).append(" 婴儿").append(o.getInt("baby")).append("</p>");
        if (!o.getString("budget").isEmpty()) need.append("<p>预算：").append(esc(o.getString("budget"))).append("</p>");
        if (!o.getString("hotel").isEmpty()) need.append("<p>酒店：").append(esc(o.getString("hotel"))).append("</p>");
        if (!o.getString("remark").isEmpty()) need.append("<p>备注：").append(esc(o.getString("remark"))).append("</p>");
        JSONObject notes = cat.getJSONObject("notes");
        return obj("id", o.getString("id"), "order_sn", o.getString("order_sn"), "images", String.join(",", imgs),
                "title", r != null ? r.getString("title") : o.getString("destination") + "定制游", "destination", o.getString("destination"), "days", o.getString("days"),
                "adult", o.getInt("adult"), "adult_fee", String.valueOf(o.getLong("adult_fee")), "deposit", o.getDouble("deposit"),
                "children", o.getInt("children"), "children_fee", String.valueOf(o.getLong("children_fee")),
                "baby", o.getInt("baby"), "baby_fee", String.valueOf(o.getLong("baby_fee")), "total", String.valueOf(o.getLong("total")),
                "need_content", need.toString(), "fee_content", notes.getString("fee"), "updatetime", o.getLong("updatetime"),
                "fee_not_content", notes.getString("fee_not"), "special", r != null ? special(r) : new JSONArray(), "overview", r != null ? overview(r) : new JSONArray(),
                "status", o.getInt("status"), "detail_status", o.getInt("detail_status"));
    }

    private static String money(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v);
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ---- web pages, images, geocoding ----

    private String page(String path, Map<String, String> p) throws Exception {
        String title, body;
        if (path.equals("/travel/tour.html")) {
            JSONObject r = routes.get(num(p, "id", 0));
            if (r == null) return null;
            title = esc(r.getString("title"));
            body = "<p>" + esc(destination(r)) + " · " + r.getInt("days") + "天 · ￥" + r.getInt("price") + "起</p><img src=\"" + images(r).get(0) + "\" width=\"100%\">"
                    + cat.getJSONObject("notes").getString("book");
        } else if (path.startsWith("/page/") && path.endsWith(".html") && cat.getJSONObject("pages").has(path.substring(6, path.length() - 5))) {
            JSONObject pg = cat.getJSONObject("pages").getJSONObject(path.substring(6, path.length() - 5));
            title = esc(pg.getString("title"));
            body = pg.getString("body");
        } else {
            return null;
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>";
    }

    private static String img(String name) {
        return name.startsWith("http") ? name : SITE + "img/" + name + ".png";
    }

    /** A solid PNG; a name ending in _WxH sets its size, otherwise 120x80. */
    private synchronized byte[] png(String name) {
        byte[] done = pngs.get(name);
        if (done != null) return done;
        int w = 120, h = 80;
        Matcher m = Pattern.compile("(.*)_(\\d{1,3})x(\\d{1,3})").matcher(name);
        if (m.matches()) {
            w = Math.max(1, Integer.parseInt(m.group(2)));
            h = Math.max(1, Integer.parseInt(m.group(3)));
        }
        int colour = PALETTE[Math.floorMod((m.matches() ? m.group(1) : name).hashCode(), PALETTE.length)];
        byte[] row = new byte[1 + w * 3];
        for (int x = 0; x < w; x++) {
            row[1 + x * 3] = (byte) (colour >> 16);
            row[2 + x * 3] = (byte) (colour >> 8);
            row[3 + x * 3] = (byte) colour;
        }
        ByteArrayOutputStream raw = new ByteArrayOutputStream(), out = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            for (int y = 0; y < h; y++) z.write(row);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).array());
        chunk(out, "IDAT", raw.toByteArray());
        chunk(out, "IEND", new byte[0]);
        pngs.put(name, out.toByteArray());
        return pngs.get(name);
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        CRC32 crc = new CRC32();
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        crc.update(t);
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(t);
        out.writeBytes(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    /**
     * Unlike Baidu's reverse geocoding, which derives an address from the coordinates and honours
     * options such as coordtype, this answers with the address of the catalogue place nearest to
     * the given point. Every parameter other than ak and location is ignored. Distance is a flat
     * approximation: the longitude difference is scaled by cos(latitude), so at latitude 60 one
     * degree of longitude counts as half a degree.
     */
    private JSONObject geocode(Map<String, String> p) throws Exception {
        if (p.getOrDefault("ak", "").isEmpty()) return obj("status", 101, "message", "AK参数不存在");
        double lat, lng;
        try {
            String[] ll = p.get("location").split(",");
            lat = Double.parseDouble(ll[0].trim());
            lng = Double.parseDouble(ll[1].trim());
        } catch (Exception e) {
            return obj("status", 2, "message", "Parameter Invalid");
        }
        JSONObject best = null;
        double bestDist = Double.MAX_VALUE;
        for (JSONObject place : list(cat.getJSONArray("places"))) {
            double dx = (lng - place.getDouble("lng")) * Math.cos(Math.toRadians(lat)), dy = lat - place.getDouble("lat");
            if (dx * dx + dy * dy < bestDist) {
                bestDist = dx * dx + dy * dy;
                best = place;
            }
        }
        JSONObject ac = new JSONObject(best.getJSONObject("component").toString());
        String city = ac.getString("city").equals(ac.getString("province")) ? "" : ac.getString("city");
        String address = ac.getString("province") + city + ac.getString("district") + ac.getString("street") + ac.getString("street_number");
        return obj("status", 0, "result", obj("location", obj("lng", lng, "lat", lat), "formatted_address", address, "business", "",
                "addressComponent", ac, "pois", new JSONArray(), "sematic_description", "", "cityCode", best.getInt("city_code")));
    }

    // ---- helpers ----

    private static JSONObject reply(int code, String msg, Object data) throws Exception {
        return obj("code", code, "msg", msg, "data", data == null ? JSONObject.NULL : data);
    }

    private static JSONObject obj(Object... kv) throws Exception {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    private static List<JSONObject> list(JSONArray a) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) out.add(a.getJSONObject(i));
        return out;
    }

    private static int num(Map<String, String> p, String key, int def) {
        try {
            return Integer.parseInt(p.get(key).trim());
        } catch (Exception e) {
            return def;
        }
    }
}
