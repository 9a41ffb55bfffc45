/*
 * A small in-memory stand-in for the app's REST backend, written from the app's ApiClient and the
 * code that reads its answers, for runs and tests on loopback. Form-encoded requests in, JSON out;
 * all state lives in static maps guarded by one lock and is lost when the process ends. Session
 * timing follows a clock that tests can move forward with advanceClock.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

public class BackendServer {

    static final String JSON = "application/json; charset=UTF-8";
    static final int EXPIRES_IN = 3600;
    static final long WAITING_MS = 60000, FAIL_DELAY_MS = 10000, POLL_MS = 15000;
    static final int INVITED = 0, ACCEPTED = 1, DECLINED = 2, STARTED = 3, FAILED = 4, SUCCESS = 5;
    static final int STARTING = 1, ACTIVE = 2, FINISHED = 3;

    /** The API is answered under this lock: a test that holds it holds the answers back. */
    public static final Object LOCK = new Object();
    static final Gson GSON = new Gson();
    static final Map<String, U> users = new LinkedHashMap<>();
    static final Map<String, Tok> access = new HashMap<>();
    static final Map<String, String> refresh = new HashMap<>();
    static final Map<String, S> sessions = new LinkedHashMap<>();
    static final Map<String, Map<String, Integer>> delivered = new HashMap<>();
    static final Map<String, byte[]> avatars = new HashMap<>();
    /** For tests: while set, every request is answered 503, as by a server that is down. */
    public static volatile boolean down;
    static long offset;
    static int seq, port;
    static HttpServer server;

    static class U {
        String id = newId(), first = "", last = "", email = "", pass = "", avatar = "", fbId, gcm;
        boolean fb, virgin = true, deleted;
    }

    static class Tok {
        String user;
        long exp;
    }

    static class S {
        String id = newId(), creator;
        boolean local;
        int status, duration, counter, seq;
        long created;
        List<String> members = new ArrayList<>();
        Map<String, Integer> st = new LinkedHashMap<>();
        List<Object[]> hist = new ArrayList<>();
        Map<String, Long> fails = new HashMap<>();
    }

    static class Answer extends RuntimeException {
        final int code;

        Answer(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    public static void main(String[] args) {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Backend stand-in listening on http://127.0.0.1:" + port);
    }

    public static synchronized void start(int port) {
        if (server != null) return;
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        BackendServer.port = port;
        server.createContext("/", BackendServer::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public static void advanceClock(long millis) {
        synchronized (LOCK) {
            offset += millis;
        }
    }

    /** The push token that the user's app sent last, for tests. */
    public static String pushToken(String userId) {
        synchronized (LOCK) {
            return users.get(userId).gcm;
        }
    }

    static long clock() {
        synchronized (LOCK) {
            return System.currentTimeMillis() + offset;
        }
    }

    static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    // ---- HTTP plumbing ----

    static void handle(HttpExchange ex) throws IOException {
        int code = 200;
        String type = JSON;
        byte[] body;
        try {
            if (down) throw new Answer(503, "server down");
            String m = ex.getRequestMethod(), path = ex.getRequestURI().getRawPath();
            Map<String, List<String>> f = new HashMap<>();
            parse(ex.getRequestURI().getRawQuery(), f);
            parse(readBody(ex.getRequestBody()), f);
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host != null ? host : "127.0.0.1:" + port);
            if (m.equals("GET") && path.startsWith("/avatars/")) {
                String name = dec(path.substring(9));
                byte[] img = null;
                if (name.equals("default.png")) {
                    type = "image/png";
                    try {
                        img = Files.readAllBytes(Paths.get("stubs/default-avatar.png"));
                    } catch (IOException ignored) {
                    }
                } else {
                    type = "image/jpeg";
                    synchronized (LOCK) {
                        img = avatars.get(name);
                    }
                }
                if (img == null) throw new Answer(404, "no such image");
                body = img;
            } else if (m.equals("GET") && path.equals("/shutapps/longpoll")) {
                U u;
                synchronized (LOCK) {
                    update();
                    u = auth(ex);
                }
                body = bytes(longpoll(u.id));
            } else {
                synchronized (LOCK) {
                    update();
                    body = bytes(route(m, path, f, ex, base));
                }
            }
        } catch (Answer a) {
            code = a.code;
            type = JSON;
            body = error(a.getMessage());
        } catch (Exception e) {
            code = 500;
            type = JSON;
            body = error(String.valueOf(e));
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    static byte[] bytes(JsonElement e) {
        return GSON.toJson(e).getBytes(StandardCharsets.UTF_8);
    }

    static byte[] error(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("error", msg);
        return bytes(o);
    }

    static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
        return new String(b.toByteArray(), StandardCharsets.UTF_8);
    }

    static void parse(String s, Map<String, List<String>> f) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            String k = dec(i < 0 ? kv : kv.substring(0, i)), v = i < 0 ? "" : dec(kv.substring(i + 1));
            f.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
    }

    static String dec(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            throw new Answer(422, "bad encoding");
        }
    }

    static boolean has(Map<String, List<String>> f, String k) {
        return f.containsKey(k);
    }

    static String get(Map<String, List<String>> f, String k) {
        List<String> l = f.get(k);
        return l == null ? "" : l.get(0);
    }

    static int num(Map<String, List<String>> f, String k) {
        try {
            return Integer.parseInt(get(f, k).trim());
        } catch (NumberFormatException e) {
            throw new Answer(422, "bad number: " + k);
        }
    }

    // ---- routes (called holding LOCK) ----

    static JsonElement route(String m, String p, Map<String, List<String>> f, HttpExchange ex, String base) {
        String mp = m + " " + p;
        if (mp.equals("POST /user")) return register(f, base);
        if (mp.equals("POST /oauth/token")) return token(f, base);
        U u = auth(ex);
        switch (mp) {
            case "GET /user":
                return userJson(u);
            case "PUT /user":
                if (has(f, "firstname")) u.first = get(f, "firstname");
                if (has(f, "lastname")) u.last = get(f, "lastname");
                if (has(f, "password")) u.pass = get(f, "password");
                if (has(f, "gcmPushToken")) u.gcm = get(f, "gcmPushToken");
                if (has(f, "virgin")) u.virgin = Boolean.parseBoolean(get(f, "virgin"));
                return userJson(u);
            case "DELETE /user":
                u.deleted = true;
                dropTokens(u.id);
                delivered.remove(u.id);
                return userJson(u);
            case "POST /user/logout":
                dropTokens(u.id);
                return userJson(u);
            case "POST /user/avatar": {
                byte[] img;
                try {
                    img = Base64.getMimeDecoder().decode(get(f, "image").replace(' ', '+'));
                } catch (IllegalArgumentException e) {
                    throw new Answer(422, "image is not base64");
                }
                if (img.length == 0) throw new Answer(422, "image missing");
                String name = newId() + ".jpg";
                avatars.put(name, img);
                u.avatar = base + "/avatars/" + name;
                return avatarJson(u);
            }
            case "DELETE /user/avatar":
                u.avatar = base + "/avatars/default.png";
                return avatarJson(u);
            case "GET /users/list":
                return userList(u, get(f, "text").toLowerCase(Locale.ROOT));
            case "PUT /shutapp/local": {
                int result = num(f, "result");
                S s = newSession(u, num(f, "duration"), clock() - num(f, "startedSecondsAgo") * 1000L, true);
                s.status = FINISHED;
                s.st.put(u.id, result == 1 ? SUCCESS : FAILED);
                hist(s, 0, u.id);
                hist(s, 1, u.id);
                hist(s, 2, u.id);
                hist(s, result == 1 ? 8 : 6, u.id);
                return wrap(s);
            }
            case "POST /shutapp": {
                S s = newSession(u, num(f, "duration"), clock(), false);
                s.status = STARTING;
                s.st.put(u.id, ACCEPTED);
                for (String id : f.getOrDefault("users[]", Collections.<String>emptyList())) {
                    U o = users.get(id);
                    if (o != null && !o.deleted && !s.st.containsKey(id)) {
                        s.members.add(id);
                        s.st.put(id, INVITED);
                    }
                }
                hist(s, 0, u.id);
                hist(s, 7, u.id);
                return wrap(s);
            }
            case "GET /shutapps": {
                JsonArray a = new JsonArray();
                for (S s : sessionsOf(u.id)) a.add(sessionJson(s));
                return a;
            }
            case "GET /shutapp/active":
                for (S s : sessionsOf(u.id)) if (s.status == STARTING || s.status == ACTIVE) return wrap(s);
                throw new Answer(404, "no active session");
        }
        String[] seg = p.split("/");
        if (m.equals("PUT") && seg.length == 4 && seg[1].equals("shutapp")) return act(u, dec(seg[2]), seg[3]);
        throw new Answer(404, "no such route: " + mp);
    }

    static JsonElement register(Map<String, List<String>> f, String base) {
        String email = get(f, "email").trim();
        if (email.isEmpty() || get(f, "password").isEmpty()) throw new Answer(422, "email and password required");
        if (byEmail(email) != null) throw new Answer(409, "email already registered");
        U u = newUser(get(f, "firstName"), get(f, "lastName"), get(f, "avatarUrl"), email, base);
        u.pass = get(f, "password");
        return userJson(u);
    }

    static JsonElement token(Map<String, List<String>> f, String base) {
        String grant = get(f, "grant_type");
        if (grant.equals("password")) {
            U u = byEmail(get(f, "username").trim());
            if (u == null || !u.pass.equals(get(f, "password"))) throw new Answer(422, "wrong email or password");
            return login(u);
        }
        if (grant.equals("refresh_token")) {
            U u = users.get(refresh.get(get(f, "refresh_token")));
            if (u == null || u.deleted) throw new Answer(400, "invalid refresh token");
            return login(u);
        }
        String fbId = get(f, "facebookId");
        if (fbId.isEmpty()) throw new Answer(422, "unsupported grant_type");
        for (U u : users.values()) if (!u.deleted && fbId.equals(u.fbId)) return login(u);
        U u = newUser(get(f, "firstname"), get(f, "lastname"), get(f, "avatarUrl"), get(f, "email").trim(), base);
        u.fb = true;
        u.fbId = fbId;
        return login(u);
    }

    static U auth(HttpExchange ex) {
        String h = ex.getRequestHeaders().getFirst("Authorization");
        Tok t = h != null && h.startsWith("Bearer ") ? access.get(h.substring(7).trim()) : null;
        U u = t == null || t.exp <= clock() ? null : users.get(t.user);
        if (u == null || u.deleted) throw new Answer(401, "missing, unknown or expired access token");
        return u;
    }

    static U newUser(String first, String last, String avatar, String email, String base) {
        U u = new U();
        u.first = first;
        u.last = last;
        u.email = email;
        u.avatar = avatar.isEmpty() ? base + "/avatars/default.png" : avatar;
        users.put(u.id, u);
        return u;
    }

    static U byEmail(String email) {
        if (email.isEmpty()) return null;
        for (U u : users.values()) if (!u.deleted && u.email.equalsIgnoreCase(email)) return u;
        return null;
    }

    static JsonElement login(U u) {
        Tok t = new Tok();
        t.user = u.id;
        t.exp = clock() + EXPIRES_IN * 1000L;
        String a = newId(), r = newId();
        access.put(a, t);
        refresh.put(r, u.id);
        JsonObject o = new JsonObject();
        o.addProperty("access_token", a);
        o.addProperty("token_type", "Bearer");
        o.addProperty("refresh_token", r);
        o.addProperty("expires_in", EXPIRES_IN);
        return o;
    }

    static void dropTokens(String uid) {
        access.values().removeIf(t -> t.user.equals(uid));
        refresh.values().removeIf(uid::equals);
    }

    static JsonObject userJson(U u) {
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        o.addProperty("firstname", u.first);
        o.addProperty("lastname", u.last);
        o.addProperty("email", u.email);
        o.addProperty("avatarUrl", u.avatar);
        return o;
    }

    static JsonObject avatarJson(U u) {
        JsonObject o = new JsonObject();
        o.addProperty("avatarUrl", u.avatar);
        return o;
    }

    static JsonElement userList(U me, String text) {
        Set<String> seen = new HashSet<>(Collections.singleton(me.id));
        JsonArray recent = new JsonArray(), fb = new JsonArray(), search = new JsonArray();
        for (S s : sessionsOf(me.id)) if (!s.local) for (String id : s.members) addUser(recent, users.get(id), seen, text);
        for (U u : users.values()) if (u.fb) addUser(fb, u, seen, text);
        for (U u : users.values()) addUser(search, u, seen, text);
        JsonObject o = new JsonObject();
        o.add("recent", recent);
        o.add("facebookFriends", fb);
        o.add("search", search);
        return o;
    }

    static void addUser(JsonArray a, U u, Set<String> seen, String text) {
        if (u == null || u.deleted || seen.contains(u.id)) return;
        if (!text.isEmpty() && !(u.first + "\n" + u.last + "\n" + u.first + " " + u.last + "\n" + u.email)
                .toLowerCase(Locale.ROOT).contains(text)) return;
        seen.add(u.id);
        a.add(userJson(u));
    }

    // ---- sessions (called holding LOCK) ----

    static S newSession(U creator, int duration, long created, boolean local) {
        S s = new S();
        s.creator = creator.id;
        s.members.add(creator.id);
        s.duration = duration;
        s.created = created;
        s.local = local;
        sessions.put(s.id, s);
        return s;
    }

    static List<S> sessionsOf(String uid) {
        List<S> l = new ArrayList<>();
        for (S s : sessions.values()) if (s.st.containsKey(uid)) l.add(0, s);
        l.sort(Comparator.comparingLong(s -> -s.created));
        return l;
    }

    static void hist(S s, int type, String uid) {
        s.hist.add(new Object[]{type, uid});
        s.counter++;
        s.seq = ++seq;
    }

    static void set(S s, String uid, int status, int histType) {
        s.st.put(uid, status);
        hist(s, histType, uid);
    }

    static boolean canFail(S s, String uid) {
        int me = s.st.get(uid);
        return (me == ACCEPTED || me == STARTED) && (s.status == STARTING || s.status == ACTIVE);
    }

    static JsonElement act(U u, String id, String action) {
        S s = sessions.get(id);
        if (s == null || !s.st.containsKey(u.id)) throw new Answer(404, "no such session");
        int me = s.st.get(u.id);
        boolean ok;
        switch (action) {
            case "accept":
                if (ok = me == INVITED && s.status == STARTING) set(s, u.id, ACCEPTED, 4);
                break;
            case "decline":
                if (ok = (me == INVITED || me == ACCEPTED) && s.status == STARTING) {
                    s.fails.remove(u.id);
                    set(s, u.id, DECLINED, 5);
                }
                break;
            case "fail":
                if (ok = canFail(s, u.id)) {
                    s.fails.remove(u.id);
                    set(s, u.id, FAILED, 6);
                }
                break;
            case "scheduleFail":
                if (ok = canFail(s, u.id)) s.fails.put(u.id, clock() + FAIL_DELAY_MS);
                break;
            case "unscheduleFail":
                ok = true;
                s.fails.remove(u.id);
                break;
            default:
                throw new Answer(404, "no such action: " + action);
        }
        if (!ok) throw new Answer(409, action + " not allowed now");
        return wrap(s);
    }

    /** Applies every transition and scheduled fail that is due by the clock, in time order. */
    static void update() {
        long now = clock();
        for (S s : sessions.values()) {
            while (!s.local && s.status != FINISHED) {
                long t = s.created + WAITING_MS + (s.status == ACTIVE ? s.duration * 1000L : 0);
                String who = null;
                for (Map.Entry<String, Long> e : s.fails.entrySet()) {
                    if (e.getValue() < t) {
                        t = e.getValue();
                        who = e.getKey();
                    }
                }
                if (t > now) break;
                if (who != null) {
                    s.fails.remove(who);
                    if (canFail(s, who)) set(s, who, FAILED, 6);
                } else if (s.status == STARTING) {
                    s.status = ACTIVE;
                    hist(s, 1, s.creator);
                    for (String id : s.members) {
                        if (s.st.get(id) == ACCEPTED) s.st.put(id, STARTED);
                        else if (s.st.get(id) == INVITED) set(s, id, DECLINED, 9);
                    }
                } else {
                    s.status = FINISHED;
                    s.fails.clear();
                    hist(s, 2, s.creator);
                    for (String id : s.members) {
                        int st = s.st.get(id);
                        if (st == STARTED || st == ACCEPTED) set(s, id, SUCCESS, 8);
                    }
                }
            }
        }
    }

    static JsonObject sessionJson(S s) {
        JsonObject o = new JsonObject();
        o.addProperty("_id", s.id);
        JsonArray us = new JsonArray();
        for (String id : s.members) us.add(userJson(users.get(id)));
        o.add("users", us);
        JsonObject st = new JsonObject();
        for (Map.Entry<String, Integer> e : s.st.entrySet()) st.addProperty(e.getKey(), e.getValue());
        o.add("userStatuses", st);
        o.addProperty("status", s.status);
        o.addProperty("duration", s.duration);
        o.addProperty("createdSecondsAgo", (clock() - s.created) / 1000f);
        o.add("creator", userJson(users.get(s.creator)));
        JsonArray h = new JsonArray();
        for (Object[] item : s.hist) {
            JsonObject i = new JsonObject();
            i.addProperty("itemType", (Integer) item[0]);
            i.addProperty("userId", (String) item[1]);
            h.add(i);
        }
        o.add("history", h);
        return o;
    }

    static JsonObject wrap(S s) {
        JsonObject o = new JsonObject();
        o.add("shutapp", sessionJson(s));
        return o;
    }

    static JsonElement longpoll(String uid) throws InterruptedException {
        long end = System.currentTimeMillis() + POLL_MS;
        while (true) {
            synchronized (LOCK) {
                update();
                Map<String, Integer> got = delivered.computeIfAbsent(uid, k -> new HashMap<>());
                S best = null;
                for (S s : sessions.values()) {
                    if (!s.local && s.st.containsKey(uid) && s.counter > got.getOrDefault(s.id, 0)
                            && (best == null || s.seq < best.seq)) best = s;
                }
                if (best != null) {
                    got.put(best.id, best.counter);
                    return wrap(best);
                }
            }
            if (System.currentTimeMillis() >= end) throw new Answer(408, "nothing changed, poll again");
            Thread.sleep(100);
        }
    }
}
