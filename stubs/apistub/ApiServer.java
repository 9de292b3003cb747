package apistub;

/*
 * Stand-in for the app's own HTTPS JSON server (JJConst.getBaseUrl(), https://ipoem.example:8088/api/),
 * written for this project from what the app sends and parses. The real server is not
 * available. This is a JDK HttpsServer on 127.0.0.1:8088 with all data in memory. Its certificate
 * (for ipoem.example) is the self-signed one in stubs/apistub/apistub.p12 (password "apistub"); start()
 * makes this JVM's HttpsURLConnection trust it, as a device trusts the real server's CA.
 *
 * Starting it: ApiServer.start(seedJson) starts the server once per JVM/classloader (a second start
 * only reseeds) and replaces all data with the seed. ApiServer.startWithSample() seeds from the file
 * "stubs/apistub/sample.json" (path relative to the working directory, the project root).
 * ApiServer.stop() shuts it down. Tests can check server state through poem(id), user(un),
 * comments(poemid) and notifys(); these return copies shaped like the replies.
 *
 * Seed JSON (every list optional; "?" = optional field):
 * {"users":   [{"un", "pw" (plain; only its md5 is kept), "nickname"?, "headurl"?, "platform"?, "email"?}],
 *  "poems":   [{"poemid"?, "title", "content", "author", "channel"?, "createat"?, "updateat"?,
 *               "goodcount"?, "badcount"?, "sharecount"?}],
 *  "comments":[{"commentid"?, "author", "poemid", "content", "createat"?}],
 *  "notifys": [{"messageid"?, "type", "support_un", "poemid", "updateat"?}],
 *  "shares":  [{"un", "poemid", "sharedate"?}]}
 * A missing count is 0. commentcount is the number of seeded comments on the poem. A missing time is
 * now, in seconds. A missing id is generated. A missing channel is "". Each user gets a new random uk.
 * A user seeded without "pw" can't sign in with a password (like a WeChat/QQ sign-in).
 *
 * Replies are JSON objects with "Error" (plus "Message" when true). They are HTTP 200 with
 * application/json; charset=utf-8, or 404 for unknown paths/methods. Parameters come from the query
 * string and from the form-urlencoded (UTF-8) body, for every method. A request that carries a uk
 * which doesn't match its un (or author) is refused.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.ToLongFunction;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class ApiServer {
    public static final int PORT = 8088;
    public static final String SAMPLE = "stubs/apistub/sample.json";
    private static final String KEYSTORE = "stubs/apistub/apistub.p12";

    private static final class User { String un, md5 = "", uk = key(), email, nickname, headurl, platform; long createat, updateat; }
    private static final class Poem {
        String poemid, title, content, author, channel; long createat, updateat;
        final Map<String, Integer> n = new HashMap<>();
        int count(String k) { return n.getOrDefault(k, 0); }
    }
    private static final class Comment {
        final String commentid, author, poemid, content; final long createat, updateat;
        Comment(String id, String author, String poemid, String content, long t) {
            commentid = id; this.author = author; this.poemid = poemid; this.content = content; createat = updateat = t;
        }
    }
    private static final class Notify {
        final String messageid, type, supportUn, authorUn, poemid, title; final long updateat;
        Notify(String id, String type, String supportUn, String authorUn, String poemid, String title, long t) {
            messageid = id; this.type = type; this.supportUn = supportUn; this.authorUn = authorUn; this.poemid = poemid;
            this.title = title; updateat = t;
        }
    }
    private static final class Share {
        final String un, poemid; final long sharedate;
        Share(String un, String poemid, long t) { this.un = un; this.poemid = poemid; sharedate = t; }
    }

    private static HttpsServer server;
    private static ExecutorService pool;
    private static final Map<String, User> users = new LinkedHashMap<>();
    private static final Map<String, Poem> poems = new LinkedHashMap<>();
    private static final List<Comment> comments = new ArrayList<>();
    private static final List<Notify> notifys = new ArrayList<>();
    private static final List<Share> shares = new ArrayList<>();
    private static final Set<String> COUNTS = new HashSet<>(Arrays.asList("goodcount", "badcount", "sharecount"));
    private static final Set<String> ROUTES = new HashSet<>(Arrays.asList("GET users/", "POST users", "PUT users",
            "POST usersregister", "GET poems", "PUT poems", "DELETE poems", "GET poemdetail", "POST comments", "GET notifylist"));

    private ApiServer() {}

    // ---- public API ----

    /** Starts the server unless it is already running, and replaces all data with the seed. */
    public static synchronized void start(String seedJson) {
        try { seed(new JSONObject(seedJson)); }
        catch (JSONException e) { throw new IllegalArgumentException("bad seed JSON: " + e.getMessage(), e); }
        if (server != null) return;
        try {
            SSLContext tls = tls();
            HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
            HttpsServer s = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT), 0);
            s.setHttpsConfigurator(new HttpsConfigurator(tls));
            pool = Executors.newFixedThreadPool(4, r -> { Thread t = new Thread(r, "apistub"); t.setDaemon(true); return t; });
            s.setExecutor(pool);
            s.createContext("/", ApiServer::exchange);
            s.start();
            server = s;
        } catch (IOException e) {
            throw new IllegalStateException("ApiServer: cannot bind 127.0.0.1:" + PORT
                    + " (used by another process or another classloader's ApiServer?)", e);
        }
    }

    /** Serves the key in KEYSTORE and trusts its certificate. */
    private static SSLContext tls() throws IOException {
        char[] pw = "apistub".toCharArray();
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, pw);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pw);
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(ks);
            SSLContext c = SSLContext.getInstance("TLS");
            c.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
            return c;
        } catch (GeneralSecurityException e) { throw new IOException("ApiServer: bad keystore " + KEYSTORE, e); }
    }

    /** start() with stubs/apistub/sample.json, read relative to the working directory. */
    public static void startWithSample() {
        try { start(new String(Files.readAllBytes(Paths.get(SAMPLE)), UTF_8)); }
        catch (IOException e) { throw new IllegalStateException("ApiServer: cannot read " + SAMPLE, e); }
    }

    public static synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        pool.shutdownNow();
        server = null; pool = null;
    }

    /** The poem as the list replies show it, or null when there is no such poem. */
    public static synchronized JSONObject poem(String poemid) {
        Poem q = poems.get(poemid);
        return q == null ? null : poemView(q);
    }

    /** The user as the login replies show it (uk included), or null when unknown. */
    public static synchronized JSONObject user(String un) {
        User u = users.get(un);
        return u == null ? null : userView(u);
    }

    /** The poem's comments, oldest first (in the order added). */
    public static synchronized List<JSONObject> comments(String poemid) {
        List<JSONObject> l = new ArrayList<>();
        for (Comment c : comments) if (c.poemid.equals(poemid)) l.add(commentView(c));
        return l;
    }

    /** All notifys, oldest first (in the order added). */
    public static synchronized List<JSONObject> notifys() {
        List<JSONObject> l = new ArrayList<>();
        for (Notify n : notifys) l.add(notifyView(n));
        return l;
    }

    // ---- HTTP ----

    private static void exchange(HttpExchange ex) throws IOException {
        int code = 200;
        JSONObject reply;
        try {
            Map<String, String> p = new HashMap<>();
            form(ex.getRequestURI().getRawQuery(), p);
            form(new String(ex.getRequestBody().readAllBytes(), UTF_8), p);
            String path = ex.getRequestURI().getRawPath();
            reply = path.startsWith("/api/") ? route(ex.getRequestMethod(), path.substring(5), p) : null;
            if (reply == null) { code = 404; reply = err("not found: " + ex.getRequestMethod() + " " + path); }
        } catch (RuntimeException e) { code = 500; reply = err("server error: " + e); }
        byte[] b = reply.toString().getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(b); }
    }

    private static void form(String s, Map<String, String> p) {
        if (s == null) return;
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            p.put(dec(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : dec(kv.substring(i + 1)));
        }
    }

    private static String dec(String s) { return URLDecoder.decode(s, UTF_8); }

    /** The reply for a request, or null for an unknown path or method (404). */
    private static synchronized JSONObject route(String method, String path, Map<String, String> p) {
        int slash = path.indexOf('/');
        String head = slash < 0 ? path : path.substring(0, slash);
        String tail = slash < 0 ? "" : dec(path.substring(slash + 1));
        String r = method + " " + head + (tail.isEmpty() ? "" : "/");
        if (!ROUTES.contains(r)) return null;
        switch (r) {
            case "GET users/": return login(tail, p.get("pw"));
            case "POST users": return signIn(p);
            case "PUT users": return setNick(p);
            case "POST usersregister": return register(p.get("un"), p.get("pw"));
            case "GET poems": return poemList(p);
            case "PUT poems": return attitude(p);
            case "DELETE poems": return deletePoem(p);
            case "GET poemdetail": return detail(p.get("poemid"));
            case "POST comments": return comment(p);
            default: return notifyList(p); // GET notifylist
        }
    }

    // ---- requests ----

    private static JSONObject login(String un, String pw) {
        User u = users.get(un);
        if (u == null || pw == null || u.md5.isEmpty() || !u.md5.equalsIgnoreCase(pw)) return err("用户名或密码错误");
        return ok("Datas", arr(userView(u)));
    }

    private static JSONObject register(String un, String pw) {
        if (un == null || un.isEmpty() || pw == null || pw.isEmpty()) return err("用户名和密码不能为空");
        if (users.containsKey(un)) return err("用户名已存在");
        User u = newUser(un);
        u.md5 = md5(pw);
        return ok("Datas", arr(userView(u)));
    }

    /** WeChat/QQ sign-in: the user is created on the first one; nickname/headurl/platform updated. */
    private static JSONObject signIn(Map<String, String> p) {
        String un = p.get("un");
        if (un == null || un.isEmpty()) return err("缺少用户名 (un missing)");
        User u = users.containsKey(un) ? users.get(un) : newUser(un);
        if (p.containsKey("nickname")) u.nickname = p.get("nickname");
        if (p.containsKey("headurl")) u.headurl = p.get("headurl");
        if (p.containsKey("platform")) u.platform = p.get("platform");
        u.updateat = now();
        return ok("Datas", arr(userView(u)));
    }

    private static JSONObject setNick(Map<String, String> p) {
        User u = users.get(p.get("un"));
        if (u == null || !u.uk.equals(p.get("uk"))) return err("用户验证失败，请重新登录");
        if (p.get("nickname") == null) return err("缺少昵称 (nickname missing)");
        u.nickname = p.get("nickname");
        u.updateat = now();
        return ok();
    }

    private static JSONObject poemList(Map<String, String> p) {
        String type = p.getOrDefault("type", "main"), un = p.get("un");
        int size = 10;
        try { size = Integer.parseInt(p.getOrDefault("pagesize", "10")); } catch (NumberFormatException ignored) { }
        JSONArray out = new JSONArray();
        List<Poem> l = newestFirst(poems.values(), q -> q.createat);
        switch (type) {
            case "main": break;
            case "hispoem": case "mypoem": l.removeIf(q -> !q.author.equals(un)); break;
            case "mostgood": case "mostbad": case "mostshare":
                String c = type.substring(4) + "count";
                l.sort(Comparator.comparingInt((Poem q) -> q.count(c)).reversed());
                break;
            case "myshare":
                for (Share s : newestFirst(shares, s -> s.sharedate)) {
                    Poem q = poems.get(s.poemid);
                    if (q != null && s.un.equals(un) && out.length() < size) out.put(set(poemView(q), "sharedate", s.sharedate));
                }
                return ok("Poems", out);
            default: return err("未知的列表类型 (unknown type: " + type + ")");
        }
        for (Poem q : l) if (out.length() < size) out.put(poemView(q));
        return ok("Poems", out);
    }

    private static JSONObject detail(String poemid) {
        Poem q = poems.get(poemid);
        JSONArray ps = new JSONArray(), cs = new JSONArray(), ns = new JSONArray();
        if (q != null) ps.put(poemView(q));
        for (Comment c : newestFirst(comments, c -> c.updateat)) if (c.poemid.equals(poemid)) cs.put(commentView(c));
        for (Notify n : newestFirst(notifys, n -> n.updateat)) if (n.poemid.equals(poemid)) ns.put(notifyView(n));
        return ok("Poems", ps, "Comments", cs, "Notifys", ns);
    }

    /** Praise/pan/share: count +1 (updateat unchanged) and a notify for the poem's author. */
    private static JSONObject attitude(Map<String, String> p) {
        Poem q = poems.get(p.get("poemid"));
        String type = p.get("type");
        if (q == null) return err("诗不存在 (unknown poem)");
        if (!COUNTS.contains(type)) return err("未知的类型 (unknown type: " + type + ")");
        q.n.put(type, q.count(type) + 1);
        // the app sends no user, so the supporter is "guest" unless an un comes along
        notifys.add(new Notify(id("n"), type, p.getOrDefault("un", "guest"), q.author, q.poemid, q.title, now()));
        return ok();
    }

    private static JSONObject deletePoem(Map<String, String> p) {
        User u = users.get(p.get("un"));
        Poem q = poems.get(p.get("poemid"));
        if (u == null || !u.uk.equals(p.get("uk"))) return err("用户验证失败，请重新登录");
        if (q == null) return err("诗不存在 (unknown poem)");
        if (!u.un.equals(q.author) && !u.un.equals("demo_admin")) return err("没有删除权限 (not allowed)");
        poems.remove(q.poemid);
        comments.removeIf(c -> c.poemid.equals(q.poemid));
        notifys.removeIf(n -> n.poemid.equals(q.poemid));
        shares.removeIf(s -> s.poemid.equals(q.poemid));
        return ok();
    }

    private static JSONObject comment(Map<String, String> p) {
        User u = users.get(p.get("author"));
        Poem q = poems.get(p.get("poemid"));
        if (u == null || !u.uk.equals(p.get("uk"))) return err("用户验证失败，请重新登录");
        if (q == null) return err("诗不存在 (unknown poem)");
        Comment c = new Comment(id("c"), u.un, q.poemid, p.getOrDefault("content", ""), now());
        comments.add(c);
        q.n.put("commentcount", q.count("commentcount") + 1);
        return ok("commentid", c.commentid);
    }

    /** Notifys for un's poems and comments on them, newer than lastupdate (seconds). */
    private static JSONObject notifyList(Map<String, String> p) {
        String un = p.get("un");
        long since = 0;
        try { since = Long.parseLong(p.getOrDefault("lastupdate", "0")); } catch (NumberFormatException ignored) { }
        JSONArray ns = new JSONArray(), cs = new JSONArray();
        for (Notify n : newestFirst(notifys, n -> n.updateat)) if (n.updateat > since && Objects.equals(n.authorUn, un)) ns.put(notifyView(n));
        for (Comment c : newestFirst(comments, c -> c.updateat)) {
            Poem q = poems.get(c.poemid);
            if (c.updateat > since && q != null && q.author.equals(un)) cs.put(commentView(c));
        }
        return ok("Notifys", ns, "Comments", cs, "nowTime", now());
    }

    // ---- views (field names the app's data classes read) ----

    private static JSONObject userView(User u) {
        return obj("un", u.un, "pw", u.md5, "pw_md5", u.md5, "uk", u.uk, "usercreateat", u.createat, "userupdateat", u.updateat,
                "email", u.email, "nickname", u.nickname, "headurl", u.headurl, "platform", u.platform);
    }

    private static JSONObject poemView(Poem q) {
        User a = users.get(q.author);
        return obj("poemid", q.poemid, "title", q.title, "content", q.content, "author", q.author,
                "nickname", a == null ? null : a.nickname, "channel", q.channel, "createat", q.createat, "updateat", q.updateat,
                "goodcount", q.count("goodcount"), "badcount", q.count("badcount"), "commentcount", q.count("commentcount"),
                "sharecount", q.count("sharecount"), "headurl", a == null ? null : a.headurl);
    }

    private static JSONObject commentView(Comment c) {
        Poem q = poems.get(c.poemid);
        User a = users.get(c.author);
        return obj("commentid", c.commentid, "type", "commentcount", "author", c.author, "un", q == null ? null : q.author,
                "content", c.content, "poemid", c.poemid, "poem_title", q == null ? null : q.title, "createat", c.createat,
                "updateat", c.updateat, "headurl", a == null ? null : a.headurl, "nickname", a == null ? null : a.nickname);
    }

    private static JSONObject notifyView(Notify n) {
        User s = users.get(n.supportUn);
        return obj("messageid", n.messageid, "type", n.type, "support_un", n.supportUn, "author_un", n.authorUn,
                "poemid", n.poemid, "poem_title", n.title, "updateat", n.updateat,
                "headurl", s == null ? null : s.headurl, "nickname", s == null ? null : s.nickname);
    }

    // ---- seeding ----

    private static void seed(JSONObject s) throws JSONException {
        users.clear(); poems.clear(); comments.clear(); notifys.clear(); shares.clear();
        long now = now();
        for (JSONObject o : list(s, "users")) {
            User u = newUser(str(o, "un", ""));
            String pw = str(o, "pw", null);
            if (pw != null) u.md5 = md5(pw);
            u.nickname = str(o, "nickname", null); u.headurl = str(o, "headurl", null);
            u.platform = str(o, "platform", null); u.email = str(o, "email", null);
        }
        for (JSONObject o : list(s, "poems")) {
            Poem q = new Poem();
            q.poemid = str(o, "poemid", id("p"));
            q.title = str(o, "title", ""); q.content = str(o, "content", "");
            q.author = str(o, "author", ""); q.channel = str(o, "channel", "");
            q.createat = o.optLong("createat", now); q.updateat = o.optLong("updateat", now);
            for (String k : COUNTS) q.n.put(k, o.optInt(k, 0));
            poems.put(q.poemid, q);
        }
        for (JSONObject o : list(s, "comments")) {
            Comment c = new Comment(str(o, "commentid", id("c")), str(o, "author", ""), str(o, "poemid", ""),
                    str(o, "content", ""), o.optLong("createat", now));
            comments.add(c);
            Poem q = poems.get(c.poemid);
            if (q != null) q.n.put("commentcount", q.count("commentcount") + 1);
        }
        for (JSONObject o : list(s, "notifys")) {
            Poem q = poems.get(str(o, "poemid", ""));
            notifys.add(new Notify(str(o, "messageid", id("n")), str(o, "type", "goodcount"), str(o, "support_un", "guest"),
                    q == null ? str(o, "author_un", null) : q.author, str(o, "poemid", ""), q == null ? null : q.title,
                    o.optLong("updateat", now)));
        }
        for (JSONObject o : list(s, "shares"))
            shares.add(new Share(str(o, "un", ""), str(o, "poemid", ""), o.optLong("sharedate", now)));
    }

    private static List<JSONObject> list(JSONObject s, String k) throws JSONException {
        List<JSONObject> l = new ArrayList<>();
        JSONArray a = s.optJSONArray(k);
        for (int i = 0; a != null && i < a.length(); i++) l.add(a.getJSONObject(i));
        return l;
    }

    private static String str(JSONObject o, String k, String fallback) {
        Object v = o.opt(k);
        return v == null || JSONObject.NULL.equals(v) ? fallback : v.toString();
    }

    // ---- helpers ----

    private static User newUser(String un) {
        User u = new User();
        u.un = un; u.createat = u.updateat = now();
        users.put(un, u);
        return u;
    }

    /** Copy sorted by time, newest first; equal times: the later added first. */
    private static <T> List<T> newestFirst(Collection<T> items, ToLongFunction<T> time) {
        List<T> l = new ArrayList<>(items);
        Collections.reverse(l);
        l.sort(Comparator.comparingLong(time).reversed());
        return l;
    }

    private static long now() { return System.currentTimeMillis() / 1000; }
    private static String key() { return UUID.randomUUID().toString().replace("-", ""); }
    private static String id(String prefix) { return prefix + key().substring(0, 12); }

    static String md5(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(UTF_8))) b.append(String.format("%02x", x));
            return b.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject ok(Object... kv) { return set(obj(kv), "Error", false); }
    private static JSONObject err(String message) { return obj("Error", true, "Message", message); }
    private static JSONArray arr(JSONObject o) { return new JSONArray().put(o); }

    /** A JSONObject from key/value pairs; null values become JSON null. */
    private static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) set(o, (String) kv[i], kv[i + 1]);
        return o;
    }

    private static JSONObject set(JSONObject o, String k, Object v) {
        try { return o.put(k, v == null ? JSONObject.NULL : v); }
        catch (JSONException e) { throw new IllegalArgumentException(e); }
    }
}
