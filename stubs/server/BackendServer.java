// Stand-in for the app's backend, the API in apiCall/RequestAPI, which no registry here serves; only what the app calls.
package server;

/*
 * In memory, on com.sun.net.httpserver and Gson. It listens on 127.0.0.1 only and forgets everything when stopped.
 *
 * POINTS RULE: for each account and calendar day (the yyyy-MM-dd that starts a record's mobile_time),
 * the day's calories are the largest walk_calories + run_calories among that day's stored step records,
 * since the app sends the day's totals on each hourly record (one record per mobile_time; re-sending a
 * mobile_time replaces the earlier record). The day is
 * credited floor(calories / 10) points, i.e. one point per full 10 kcal. A day's entry (same id) is
 * recomputed whenever one of its records is stored.
 *
 * Groups: the primary account (from the constructor) and every account registered through one of its
 * invites form one group; /api/points/date_wise lists the whole group's entries and totals.
 * Errors always answer {"msg": ...} with an HTTP error status (what ApiError.kt reads).
 */

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;

public class BackendServer {

    static final class Account {
        int id, groupId, age;
        String email, password, firstName, lastName, type, gender = "", country, phone = "", deviceId;
        double height, weight;
        final Map<String, double[]> steps = new TreeMap<>();      // mobile_time -> steps, walk d/c, run d/c
        final Map<String, DayPoints> points = new TreeMap<>();    // yyyy-MM-dd -> entry
    }

    static final class Invite {
        int id, inviterId;
        String email, firstName, lastName, code;
        boolean used;
    }

    static final class DayPoints {
        int id, points;
        double calories;
        String day;
    }

    static final class HttpError extends RuntimeException {
        final int status;
        private static final long serialVersionUID = 1L;
        HttpError(int status, String msg) { super(msg); this.status = status; }
    }

    private static final Set<String> OPEN = Set.of("/api/isUserPresent", "/api/isInviteValid", "/api/register", "/api/password/email");
    private static final Set<String> AUTHED = Set.of("/api/profile", "/api/devices", "/api/invites", "/api/dataset/steps", "/api/points", "/api/points/date_wise");
    private static final Pattern MOBILE_TIME = Pattern.compile("(\\d{4}-\\d{2}-\\d{2})(?:[-T ].*)?");
    private static final String CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    private final SecureRandom random = new SecureRandom();
    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final List<Account> accounts = new ArrayList<>();
    private final List<Invite> invites = new ArrayList<>();
    private final Map<String, Account> tokens = new HashMap<>();
    private final Map<String, String> resetTokens = new HashMap<>();   // email -> pending reset token (no mail is sent)
    private final Object lock = new Object();                          // guards all state above
    private int nextAccountId = 1, nextInviteId = 1, nextPointId = 1;
    private final int requestedPort;
    private HttpServer server;
    private ExecutorService executor;

    public BackendServer(int port, String primaryEmail, String primaryPassword, String primaryFirstName, String primaryLastName) {
        if (isBlank(primaryEmail) || isBlank(primaryPassword)) throw new IllegalArgumentException("primary email and password are required");
        this.requestedPort = port;
        Account a = newAccount(primaryEmail, primaryPassword, "primary");
        a.groupId = a.id;
        a.firstName = primaryFirstName;
        a.lastName = primaryLastName;
    }

    public synchronized void start() throws IOException {
        if (server != null) throw new IllegalStateException("already started");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0);
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public synchronized int getPort() {
        if (server == null) throw new IllegalStateException("not started");
        return server.getAddress().getPort();
    }

    public synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        executor.shutdownNow();
        server = null;
    }

    public static void main(String[] args) throws IOException {
        Map<String, String> o = new HashMap<>();
        for (int i = 0; i + 1 < args.length; i += 2) o.put(args[i], args[i + 1]);
        if (!o.containsKey("--email") || !o.containsKey("--password")) {
            System.err.println("usage: BackendServer [--port N] --email E --password P [--first F] [--last L]");
            System.exit(2);
        }
        BackendServer s = new BackendServer(Integer.parseInt(o.getOrDefault("--port", "0")), o.get("--email"),
                o.get("--password"), o.getOrDefault("--first", ""), o.getOrDefault("--last", ""));
        s.start();
        System.out.println("BackendServer listening on 127.0.0.1:" + s.getPort());
    }

    // ------------------------------------------------------------------ HTTP plumbing

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        JsonElement out;
        try {
            String path = ex.getRequestURI().getPath();
            if (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
            Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            synchronized (lock) {
                out = route(ex.getRequestMethod(), path, query, body, ex.getRequestHeaders().getFirst("Authorization"));
            }
        } catch (HttpError e) {
            status = e.status;
            out = msg(e.getMessage());
        } catch (RuntimeException e) {
            status = 500;
            out = msg("Internal error: " + e);
        }
        byte[] bytes = gson.toJson(out).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(bytes); }
    }

    private JsonElement route(String method, String path, Map<String, String> q, String body, String auth) {
        String key = method + " " + path;
        switch (key) {
            case "POST /oauth/token": return issueToken(object(body));
            case "GET /api/isUserPresent": return bool("present", findAccount(required(q.get("email"), "email")) != null);
            case "GET /api/isInviteValid":
                return bool("valid", findInvite(required(q.get("email"), "email"), required(q.get("invite_code"), "invite_code")) != null);
            case "POST /api/register": return register(object(body));
            case "POST /api/password/email": return passwordEmail(object(body));
            default: break;
        }
        if (OPEN.contains(path) || path.equals("/oauth/token")) throw new HttpError(405, "Method " + method + " not allowed on " + path);
        if (!path.startsWith("/api/")) throw new HttpError(404, "Not found: " + path);
        Account me = authenticate(auth);
        switch (key) {
            case "GET /api/profile": return profile(me);
            case "POST /api/devices": return addDevice(me, object(body));
            case "POST /api/invites": return createInvite(me, object(body));
            case "GET /api/invites": {
                JsonArray arr = new JsonArray();
                for (Invite i : invites) if (i.inviterId == me.id) arr.add(inviteJson(i));
                return arr;
            }
            case "POST /api/dataset/steps": return storeSteps(me, body);
            case "GET /api/points": return points(me);
            case "GET /api/points/date_wise": return pointsByDate(me);
            default:
                throw AUTHED.contains(path) ? new HttpError(405, "Method " + method + " not allowed on " + path)
                                            : new HttpError(404, "Not found: " + path);
        }
    }

    private Account authenticate(String header) {
        if (header == null || !header.regionMatches(true, 0, "Bearer ", 0, 7)) throw new HttpError(401, "Unauthenticated.");
        Account a = tokens.get(header.substring(7).trim());
        if (a == null) throw new HttpError(401, "Unauthenticated.");
        return a;
    }

    // ------------------------------------------------------------------ endpoints

    private JsonElement issueToken(JsonObject b) {
        if (!"password".equals(str(b, "grant_type"))) throw new HttpError(400, "Unsupported grant_type; only \"password\" is supported.");
        Account a = findAccount(str(b, "username"));
        String password = b.has("password") && b.get("password").isJsonPrimitive() ? b.get("password").getAsString() : null;
        if (a == null || !a.password.equals(password))
            throw new HttpError(401, "The user credentials were incorrect.");
        String token = randomHex(32);
        tokens.put(token, a);
        JsonObject o = new JsonObject();
        o.addProperty("token_type", "Bearer");
        o.addProperty("access_token", token);
        return o;
    }

    private JsonElement register(JsonObject b) {
        String email = required(str(b, "email"), "email"), code = required(str(b, "invite_code"), "invite_code");
        String password = required(str(b, "password"), "password");
        if (findAccount(email) != null) throw new HttpError(409, "The email has already been taken.");
        Invite inv = findInvite(email, code);
        if (inv == null) throw new HttpError(422, "The invite code is invalid or has already been used.");
        Account inviter = byId(inv.inviterId);
        Account a = newAccount(email, password, "secondary");
        a.groupId = inviter.groupId;
        a.firstName = inv.firstName;
        a.lastName = inv.lastName;
        a.country = str(b, "country");
        a.gender = Objects.requireNonNullElse(str(b, "gender"), "");
        a.height = num(b, "height");
        a.weight = num(b, "weight");
        a.age = (int) num(b, "age");
        inv.used = true;
        return profile(a);
    }

    private JsonElement passwordEmail(JsonObject b) {
        Account a = findAccount(required(str(b, "email"), "email"));
        if (a == null) throw new HttpError(404, "We can't find a user with that e-mail address.");
        resetTokens.put(a.email, randomHex(16));
        JsonObject o = new JsonObject();
        o.addProperty("error", false);
        o.addProperty("msg", "A password reset link has been issued for " + a.email + ".");
        return o;
    }

    private JsonObject profile(Account a) {
        JsonObject o = new JsonObject();
        o.addProperty("id", a.id);
        o.addProperty("first_name", a.firstName);
        o.addProperty("last_name", a.lastName);
        o.addProperty("type", a.type);
        o.addProperty("gender", a.gender);
        o.addProperty("height", a.height);
        o.addProperty("weight", a.weight);
        o.addProperty("age", a.age);
        o.addProperty("device_id", a.deviceId);
        o.addProperty("email", a.email);
        o.addProperty("phone", a.phone);
        o.addProperty("country", a.country);
        return o;
    }

    private JsonElement addDevice(Account me, JsonObject b) {
        String device = required(str(b, "device_id"), "device_id");
        for (Account other : accounts)
            if (other != me && device.equalsIgnoreCase(other.deviceId))
                throw new HttpError(409, "This device is already registered to another account.");
        me.deviceId = device;
        return profile(me);
    }

    private JsonElement createInvite(Account me, JsonObject b) {
        if (!"primary".equals(me.type)) throw new HttpError(403, "Only a primary account can send invites.");
        String first = required(str(b, "first_name"), "first_name"), last = required(str(b, "last_name"), "last_name");
        String email = required(str(b, "invitee_email"), "invitee_email").toLowerCase(Locale.ROOT);
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new HttpError(422, "The invitee email must be a valid email address.");
        if (findAccount(email) != null) throw new HttpError(409, "An account with that email already exists.");
        Invite i = new Invite();
        i.id = nextInviteId++;
        i.inviterId = me.id;
        i.email = email;
        i.firstName = first;
        i.lastName = last;
        do i.code = randomCode(6); while (codeInUse(i.code));
        invites.add(i);
        return inviteJson(i);
    }

    private JsonElement storeSteps(Account me, String body) {
        JsonElement parsed = parse(body);
        if (!parsed.isJsonArray()) throw new HttpError(400, "The body must be a JSON array of step records.");
        JsonArray saved = new JsonArray();
        Set<String> days = new TreeSet<>();
        for (JsonElement e : parsed.getAsJsonArray()) {
            if (!e.isJsonObject()) continue;
            JsonObject r = e.getAsJsonObject();
            String time = str(r, "mobile_time");
            Matcher m = time == null ? null : MOBILE_TIME.matcher(time);
            if (m == null || !m.matches()) continue;
            double[] values;
            try {
                LocalDate.parse(m.group(1));
                values = new double[] {num(r, "steps_total"), num(r, "walk_distance"), num(r, "walk_calories"),
                        num(r, "run_distance"), num(r, "run_calories")};
            } catch (RuntimeException bad) { continue; }
            if (Arrays.stream(values).anyMatch(v -> v < 0 || Double.isNaN(v) || Double.isInfinite(v))) continue;
            me.steps.put(time, values);
            days.add(m.group(1));
            saved.add(time);
        }
        for (String day : days) recomputeDay(me, day);
        JsonObject o = new JsonObject();
        o.add("saved", saved);
        return o;
    }

    /** Applies the POINTS RULE at the top of this file to one account and day. */
    private void recomputeDay(Account a, String day) {
        double calories = 0;
        for (Map.Entry<String, double[]> e : a.steps.entrySet())
            if (e.getKey().startsWith(day)) calories = Math.max(calories, e.getValue()[2] + e.getValue()[4]);
        DayPoints p = a.points.computeIfAbsent(day, d -> { DayPoints n = new DayPoints(); n.id = nextPointId++; n.day = d; return n; });
        p.calories = Math.round(calories * 100) / 100.0;
        p.points = (int) Math.floor(calories / 10);
    }

    private JsonElement points(Account me) {
        List<DayPoints> list = new ArrayList<>(me.points.values());
        Collections.reverse(list);                                   // TreeMap keys are yyyy-MM-dd: newest first
        JsonArray arr = new JsonArray();
        double calories = 0;
        int total = 0;
        for (DayPoints p : list) {
            arr.add(pointJson(me, p, false));
            calories += p.calories;
            total += p.points;
        }
        JsonObject o = new JsonObject();
        o.addProperty("calories_total", Math.round(calories));
        o.addProperty("points_credited_total", total);
        o.add("points", arr);
        return o;
    }

    private JsonElement pointsByDate(Account me) {
        TreeMap<String, JsonArray> byDate = new TreeMap<>(Comparator.reverseOrder());
        double calories = 0;
        int total = 0;
        for (Account a : accounts) {
            if (a.groupId != me.groupId) continue;
            for (DayPoints p : a.points.values()) {
                byDate.computeIfAbsent(p.day + " 00:00:00", k -> new JsonArray()).add(pointJson(a, p, true));
                calories += p.calories;
                total += p.points;
            }
        }
        JsonObject map = new JsonObject();
        byDate.forEach(map::add);
        JsonObject o = new JsonObject();
        o.addProperty("points_credited_total", total);
        o.addProperty("calories_credited_total", Math.round(calories));
        o.add("points", map);
        return o;
    }

    // ------------------------------------------------------------------ JSON shapes

    private JsonObject pointJson(Account a, DayPoints p, boolean withUser) {
        JsonObject o = new JsonObject();
        o.addProperty("id", p.id);
        o.addProperty("user_id", a.id);
        o.addProperty("points", p.points);
        o.addProperty("calorie_value", p.calories);
        o.addProperty("calculation_for_date", p.day + " 00:00:00");
        if (withUser) {
            JsonObject u = new JsonObject();
            u.addProperty("id", a.id);
            u.addProperty("first_name", a.firstName);
            u.addProperty("last_name", a.lastName);
            u.addProperty("email", a.email);
            u.addProperty("type", a.type);
            o.add("user", u);
        }
        return o;
    }

    private static JsonObject inviteJson(Invite i) {
        JsonObject o = new JsonObject();
        o.addProperty("id", i.id);
        o.addProperty("invitee_email", i.email);
        o.addProperty("first_name", i.firstName);
        o.addProperty("last_name", i.lastName);
        o.addProperty("invite_code", i.code);
        o.addProperty("used", i.used);
        return o;
    }

    private static JsonObject msg(String text) { JsonObject o = new JsonObject(); o.addProperty("msg", text); return o; }

    private static JsonObject bool(String key, boolean v) { JsonObject o = new JsonObject(); o.addProperty(key, v); return o; }

    // ------------------------------------------------------------------ helpers

    private Account newAccount(String email, String password, String type) {
        Account a = new Account();
        a.id = nextAccountId++;
        a.email = email.trim().toLowerCase(Locale.ROOT);
        a.password = password;
        a.type = type;
        accounts.add(a);
        return a;
    }

    private Account findAccount(String email) {
        if (email == null) return null;
        for (Account a : accounts) if (a.email.equalsIgnoreCase(email.trim())) return a;
        return null;
    }

    private Account byId(int id) {
        for (Account a : accounts) if (a.id == id) return a;
        throw new IllegalStateException("no account " + id);
    }

    /** An unused invite for that email with that code (codes compare ignoring case). */
    private Invite findInvite(String email, String code) {
        for (Invite i : invites)
            if (!i.used && i.email.equalsIgnoreCase(email.trim()) && i.code.equalsIgnoreCase(code.trim())) return i;
        return null;
    }

    private boolean codeInUse(String code) {
        for (Invite i : invites) if (i.code.equals(code)) return true;
        return false;
    }

    private String randomCode(int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) sb.append(CODE_CHARS.charAt(random.nextInt(CODE_CHARS.length())));
        return sb.toString();
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static JsonElement parse(String body) {
        try {
            JsonElement e = new JsonParser().parse(body);
            if (e == null || e.isJsonNull()) throw new HttpError(400, "A JSON body is required.");
            return e;
        } catch (JsonParseException e) {
            throw new HttpError(400, "The body is not valid JSON.");
        }
    }

    private static JsonObject object(String body) {
        JsonElement e = parse(body);
        if (!e.isJsonObject()) throw new HttpError(400, "The body must be a JSON object.");
        return e.getAsJsonObject();
    }

    /** The trimmed string value of key, or null when absent, null or not a primitive. */
    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonPrimitive() ? e.getAsString().trim() : null;
    }

    /** The numeric value of key; 0 when absent or null, 422 when not a number. */
    private static double num(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) return 0;
        try {
            return Double.parseDouble(e.getAsString());
        } catch (RuntimeException bad) {
            throw new HttpError(422, "The " + key + " field must be a number.");
        }
    }

    private static String required(String value, String name) {
        if (isBlank(value)) throw new HttpError(422, "The " + name + " field is required.");
        return value.trim();
    }

    private static boolean isBlank(String s) { return s == null || s.trim().isEmpty(); }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null || raw.isEmpty()) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                q.putIfAbsent(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            } catch (IllegalArgumentException bad) {
                throw new HttpError(400, "Malformed query string.");
            }
        }
        return q;
    }
}
