/*
 * STAND-IN: replaces, on this machine, both the app's own server (the routes of network/Routes under
 * http://127.0.0.1:18765/api/) and the Twitter API that twitter4j 3.0.6 calls for
 * model/TwitterWrapper (src/main/resources/twitter4j.properties points it at /1.1/ and /oauth/ here).
 * Every answer is computed from the data it is started with plus what clients have sent.
 *
 * Data (one JSON object; every list optional; ids are numbers):
 *   teams         [1, 2, ...]                     known team ids (user team_id validation, club promo)
 *   banter_items  [{id, type, match_id, team_id, status_id, ...}]   any BanterItem fields; the author_*,
 *                   comment and time fields of a tweet item are filled from the tweet status_id (fields the
 *                   item gives win). type "officialtweet" goes to the official feeds, every other type (tweet,
 *                   or an event type such as goal) to the fans feeds; the league feed is official items with
 *                   neither match_id nor team_id.
 *   events        [{id, match_id, type, period, match_time, comment, created_at, last_modified, deleted}]
 *   matches       [MatchStatusResponse.Match: {id, round_id, stadium_id, date, status, period, minutes,
 *                   seconds, lineups_present, home_team: {id, score, possession, ..., goals: [...]},
 *                   away_team: {...}, last_event: {...}}]      a match is known to the server when listed
 *   lineups       [{match_id, home_team: [{id, number, player_id, position, position_detailed}], away_team}]
 *   users         [api_user objects as the app sends them]     predictions [{login, match_id,
 *                   home_team_score, away_team_score}]         migrations [{version, updates: [DataUpdate]}]
 *   twitter_users [{id, screen_name, name, profile_image_url, location, description, created_at (epoch s),
 *                   follows: [user ids], blocks: [user ids], favorites: [tweet ids]}]
 *   tweets        [{id, user_id, text, created_at (epoch s), in_reply_to_status_id, retweet_of, deleted}]
 *   tokens        [{token, secret, user_id}]       Twitter access tokens handed out
 * A home timeline is the user's own tweets and those of the users it follows (blocked ones left out).
 * Hashtag entities are read from the text. An access token "<user id>-anything" is accepted too.
 *
 * Sign-in ("play the browser"): GET /oauth/authenticate?oauth_token=T&screen_name=NAME answers a 302
 * to the registered callback plus ?oauth_token=T&oauth_verifier=V; without a known user or with
 * &deny=1 the 302 carries ?denied=T. The callback is taken as given, so read the Location header.
 *
 * Java API: start(json) / start(port, json) / start(file), stop(); state() and list(name) give copies of
 * the data with what clients changed; add(list, json) adds an object (replacing one with the same id).
 * As a process: java stubserver.StubServer [port] [data file].
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

    public static final int PORT = 18765;
    private static final int PAGE = 20;
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private static final Pattern HASHTAG = Pattern.compile("#(\\w+)");

    private final JsonObject data;
    private final Map<String, JsonObject> requestTokens = new HashMap<String, JsonObject>();
    private final HttpServer http;
    private final int port;
    private int serial;

    private StubServer(int port, String json) throws IOException {
        data = json == null || json.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(json).getAsJsonObject();
        this.port = port;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static StubServer start(String json) throws IOException {
        return start(PORT, json);
    }

    public static StubServer start(int port, String json) throws IOException {
        return new StubServer(port, json);
    }

    public static StubServer start(Path file) throws IOException {
        return start(PORT, new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        start(port, args.length > 1 ? new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8) : "{}");
        System.out.println("stub server on http://127.0.0.1:" + port + "/");
    }

    public void stop() {
        http.stop(0);
    }

    /** A copy of all data, including what clients sent (users, predictions, tweets, twitter_users, tokens). */
    public synchronized JsonObject state() {
        return data.deepCopy();
    }

    /** A copy of one list of the data, empty when it has none. */
    public synchronized JsonArray list(String name) {
        return arr(name).deepCopy();
    }

    /** Adds an object (JSON) to a list of the data, in place of the one with the same id if any. */
    public synchronized void add(String name, String json) {
        JsonObject o = JsonParser.parseString(json).getAsJsonObject();
        JsonArray a = arr(name);
        JsonObject old = o.has("id") ? find(name, "id", o.get("id").getAsString()) : null;
        if (old != null) {
            a.set(indexOf(a, old), o);
        } else {
            a.add(o);
        }
    }

    // ---- HTTP ----

    private static final class Reply {
        final int code;
        final String type;
        final String body;
        String location;

        Reply(int code, String type, String body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    private static Reply json(int code, JsonElement e) {
        return new Reply(code, "application/json; charset=utf-8", GSON.toJson(e));
    }

    private static Reply text(int code, String s) {
        return new Reply(code, "text/plain; charset=utf-8", s);
    }

    private static Reply notFound() {
        return json(404, obj("errors", obj("message", "not found")));
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            InputStream in = ex.getRequestBody();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; ) {
                buf.write(b, 0, n);
            }
            String body = new String(buf.toByteArray(), StandardCharsets.UTF_8);
            Map<String, String> q = form(ex.getRequestURI().getRawQuery(), new HashMap<String, String>(), "&");
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                form(body, q, "&");
            }
            String authHeader = ex.getRequestHeaders().getFirst("Authorization");
            Map<String, String> auth = form(authHeader == null ? null : authHeader.replaceFirst("^OAuth\\s*", "")
                    .replaceAll("\"", ""), new HashMap<String, String>(), ",\\s*");
            synchronized (this) {
                r = route(ex.getRequestMethod(), ex.getRequestURI().getPath(), q, body, auth);
            }
        } catch (NumberFormatException e) {
            r = notFound();
        } catch (RuntimeException e) {
            r = json(400, obj("errors", obj("message", String.valueOf(e))));
        }
        byte[] out = r.body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", r.type);
        ex.getResponseHeaders().set("Connection", "close"); // no pooled connection outlives a stopped server
        if (r.location != null) {
            ex.getResponseHeaders().set("Location", r.location);
        }
        ex.sendResponseHeaders(r.code, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static Map<String, String> form(String s, Map<String, String> into, String sep) {
        if (s != null && !s.isEmpty()) {
            for (String kv : s.split(sep)) {
                int i = kv.indexOf('=');
                try {
                    into.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8").trim(),
                            i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
                } catch (java.io.UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return into;
    }

    private Reply route(String method, String path, Map<String, String> q, String body, Map<String, String> auth) {
        if (path.startsWith("/api/")) {
            return api(method, path.substring(5).split("/"), q, body);
        }
        String p = path.startsWith("/1.1/") ? path.substring(5) : path.substring(1);
        return p.startsWith("oauth/") ? oauth(p.substring(6), q, auth) : twitter(method, p, q, auth);
    }

    // ---- the app's server ----

    private Reply api(String method, String[] s, Map<String, String> q, String body) {
        int n = s.length;
        String what = n > 2 ? s[2] : "";
        if (method.equals("GET")) {
            if (n == 2 && s[0].equals("banter") && s[1].equals("club")) {
                return json(200, obj("club_banter_items", club()));
            }
            if (n == 2 && s[0].equals("banter") && s[1].equals("league")) {
                return json(200, obj("league_banter_items", page(banter(
                        o -> isOfficial(o) && isNull(o, "match_id") && isNull(o, "team_id")), q)));
            }
            if (n == 2 && s[0].equals("matches") && s[1].equals("live")) {
                return json(200, obj("live_results", live()));
            }
            if (n == 4 && what.equals("banter") && (s[0].equals("matches") || s[0].equals("teams"))
                    && (s[3].equals("fans") || s[3].equals("official"))) {
                String key = s[0].equals("matches") ? "match_id" : "team_id";
                String id = String.valueOf(Long.parseLong(s[1]));
                boolean official = s[3].equals("official");
                JsonObject b = page(banter(o -> id.equals(str(o, key)) && isOfficial(o) == official), q);
                if (key.equals("match_id")) {
                    addMatchStatus(b, id);
                }
                return json(200, obj(s[0].equals("matches") ? "match_banter_items" : "team_banter_items", b));
            }
            if (n >= 2 && s[0].equals("matches")) {
                String id = String.valueOf(Long.parseLong(s[1]));
                JsonObject match = find("matches", "id", id);
                if (n == 2) {
                    return match == null ? notFound() : json(200, obj("match", match));
                }
                if (n == 3 && what.equals("events")) {
                    JsonObject b = page(items("events", o -> id.equals(str(o, "match_id"))), q);
                    addMatchStatus(b, id);
                    return json(200, obj("match_banter_items", b));
                }
                if (n == 3 && what.equals("players")) {
                    JsonObject l = null;
                    for (JsonObject o : items("lineups", o -> id.equals(str(o, "match_id")))) {
                        l = o;
                    }
                    if (l == null) {
                        return notFound();
                    }
                    JsonObject mp = new JsonObject();
                    mp.add("home_team", l.get("home_team"));
                    mp.add("away_team", l.get("away_team"));
                    return json(200, obj("match_players", mp));
                }
                if (n == 3 && what.equals("predictions")) {
                    int[] c = new int[3];
                    for (JsonObject o : items("predictions", o -> id.equals(str(o, "match_id")))) {
                        c[1 + Long.signum(num(o, "home_team_score") - num(o, "away_team_score"))]++;
                    }
                    JsonObject p = new JsonObject();
                    p.addProperty("home_team_wins_amount", c[2]);
                    p.addProperty("draws_amount", c[1]);
                    p.addProperty("away_team_wins_amount", c[0]);
                    return json(200, obj("predictions", p));
                }
            }
            if (n == 1 && s[0].equals("updates")) {
                return json(200, obj("data_migration", migration(q.containsKey("version") ? Integer.parseInt(q.get("version")) : 0)));
            }
        } else if (s[0].equals("users")) {
            if (method.equals("POST") && n == 4 && what.equals("predictions")) {
                return json(200, obj("prediction", obj("saved", String.valueOf(predict(s[1], s[3], body)))));
            }
            if (method.equals("POST") && n == 1 || method.equals("PUT") && n == 2) {
                return json(200, obj("api_user", saveUser(body, n == 2 ? s[1] : null)));
            }
        }
        return notFound();
    }

    private static boolean isOfficial(JsonObject o) {
        return "officialtweet".equals(str(o, "type"));
    }

    private static boolean isTweet(JsonObject o) {
        return isOfficial(o) || "tweet".equals(str(o, "type"));
    }

    /** The banter items kept by the filter, each filled from its tweet (see the data notes at the top). */
    private List<JsonObject> banter(Predicate<JsonObject> keep) {
        List<JsonObject> r = new ArrayList<JsonObject>();
        for (JsonObject item : items("banter_items", keep)) {
            JsonObject t = find("tweets", "id", str(item, "status_id"));
            JsonObject u = t == null ? null : find("twitter_users", "id", str(t, "user_id"));
            if (u == null) {
                r.add(item);
                continue;
            }
            JsonObject s = status(t, u);
            JsonObject b = obj("author_id", num(u, "id"));
            b.addProperty("author_name", str(u, "name"));
            b.addProperty("author_screen_name", str(u, "screen_name"));
            b.add("author_profile_image_url", s.getAsJsonObject("user").get("profile_image_url"));
            for (String k : new String[]{"comment", "status_text"}) {
                b.addProperty(k, str(t, "text"));
            }
            for (String k : new String[]{"created_at", "status_created_at", "last_modified"}) {
                b.addProperty(k, num(t, "created_at"));
            }
            for (String k : new String[]{"in_reply_to_status_id", "in_reply_to_user_id"}) {
                b.addProperty(k, Math.max(0, s.get(k).getAsLong()));
            }
            b.add("in_reply_to_user_name", s.get("in_reply_to_screen_name"));
            for (Map.Entry<String, JsonElement> e : item.entrySet()) {
                b.add(e.getKey(), e.getValue());
            }
            r.add(b);
        }
        return r;
    }

    /** A page of items by id, sent oldest first: newer_than gives the first PAGE above it, otherwise the last PAGE. */
    private static JsonObject page(List<JsonObject> items, Map<String, String> q) {
        items.sort(Comparator.comparingLong(o -> num(o, "id")));
        List<JsonObject> out = new ArrayList<JsonObject>();
        if (q.containsKey("newer_than")) {
            long after = Long.parseLong(q.get("newer_than"));
            for (JsonObject o : items) {
                if (num(o, "id") > after && out.size() < PAGE) {
                    out.add(o);
                }
            }
        } else {
            long before = q.containsKey("older_than") ? Long.parseLong(q.get("older_than")) : Long.MAX_VALUE;
            for (JsonObject o : items) {
                if (num(o, "id") < before) {
                    out.add(o);
                }
            }
            out = out.subList(Math.max(0, out.size() - PAGE), out.size());
        }
        return body(out);
    }

    private static JsonObject body(List<JsonObject> out) {
        JsonObject b = new JsonObject();
        JsonArray a = new JsonArray();
        for (JsonObject o : out) {
            a.add(o);
        }
        b.add("banter_items", a);
        if (!out.isEmpty()) {
            b.addProperty("first_banter_item_id", num(out.get(0), "id"));
            b.addProperty("last_banter_item_id", num(out.get(out.size() - 1), "id"));
        }
        return b;
    }

    /** The promo list: the newest league item and the newest item of each team. */
    private JsonObject club() {
        List<JsonObject> out = new ArrayList<JsonObject>();
        addNewest(out, banter(o -> isOfficial(o) && isNull(o, "match_id") && isNull(o, "team_id")));
        for (JsonElement t : arr("teams")) {
            addNewest(out, banter(o -> isTweet(o) && t.getAsString().equals(str(o, "team_id"))));
        }
        out.sort(Comparator.comparingLong(o -> num(o, "id")));
        return body(out);
    }

    private static void addNewest(List<JsonObject> out, List<JsonObject> items) {
        JsonObject newest = null;
        for (JsonObject o : items) {
            if (newest == null || num(o, "id") > num(newest, "id")) {
                newest = o;
            }
        }
        if (newest != null) {
            out.add(newest);
        }
    }

    private static boolean isLive(String period) {
        return "first_half".equals(period) || "half_time".equals(period) || "second_half".equals(period);
    }

    /** match_status and teams from the match's state; both stay out for a match the data does not list. */
    private void addMatchStatus(JsonObject b, String matchId) {
        JsonObject m = find("matches", "id", matchId);
        if (m != null) {
            String p = str(m, "period");
            b.addProperty("match_status", isLive(p) ? "current" : "after_match".equals(p) || "end".equals(p) ? "past" : "future");
            JsonObject teams = new JsonObject();
            for (String side : new String[]{"home_team", "away_team"}) {
                JsonObject t = m.has(side) ? m.getAsJsonObject(side) : new JsonObject();
                JsonObject r = new JsonObject();
                r.addProperty("score", num(t, "score"));
                r.addProperty("id", num(t, "id"));
                teams.add(side, r);
            }
            b.add("teams", teams);
        }
    }

    private JsonArray live() {
        JsonArray a = new JsonArray();
        for (JsonObject m : items("matches", o -> isLive(str(o, "period")))) {
            JsonObject r = new JsonObject();
            r.addProperty("match_id", num(m, "id"));
            r.addProperty("period", str(m, "period"));
            for (String k : new String[]{"minutes", "seconds"}) {
                if (!isNull(m, k)) {
                    r.add(k, m.get(k));
                }
            }
            for (String side : new String[]{"home_team", "away_team"}) {
                JsonObject t = m.has(side) ? m.getAsJsonObject(side) : new JsonObject();
                JsonObject g = new JsonObject();
                g.addProperty("goals", num(t, "score"));
                g.addProperty("team_id", num(t, "id"));
                r.add(side, g);
            }
            a.add(r);
        }
        return a;
    }

    private boolean predict(String login, String matchId, String body) {
        JsonObject p = JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("prediction");
        if (p == null || find("users", "login", login) == null || find("matches", "id", matchId) == null) {
            return false;
        }
        JsonArray a = arr("predictions");
        for (JsonObject old : items("predictions", o -> login.equals(str(o, "login")) && matchId.equals(str(o, "match_id")))) {
            a.remove(old);
        }
        JsonObject o = new JsonObject();
        o.addProperty("login", login);
        o.addProperty("match_id", Long.parseLong(matchId));
        o.addProperty("home_team_score", num(p, "home_team_score"));
        o.addProperty("away_team_score", num(p, "away_team_score"));
        a.add(o);
        return true;
    }

    /** Create (login null) or update: validates with the codes of CreateUserResponse.ErrorCode, then stores. */
    private JsonObject saveUser(String body, String login) {
        JsonObject u = JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("api_user");
        u = u == null ? new JsonObject() : u;
        JsonObject errors = new JsonObject();
        String l = str(u, "login");
        if (l == null || l.trim().isEmpty()) {
            errors.addProperty("login", 1);
        } else if (login == null && find("users", "login", l) != null) {
            errors.addProperty("login", 3);
        }
        if (!"android".equals(str(u, "type")) && !"ios".equals(str(u, "type"))) {
            errors.addProperty("type", 6);
        }
        if (!isNull(u, "team_id") && !isTeam(str(u, "team_id"))) {
            errors.addProperty("team_id", 2);
        }
        if (!isNull(u, "notification_settings")) {
            for (JsonElement e : u.getAsJsonArray("notification_settings")) {
                if (!isTeam(str(e.getAsJsonObject(), "team_id"))) {
                    errors.addProperty("notification_settings", 2);
                }
            }
        }
        JsonObject r = new JsonObject();
        r.addProperty("saved", errors.size() == 0);
        if (errors.size() == 0) {
            JsonObject old = find("users", "login", login == null ? l : login);
            if (old != null) {
                arr("users").set(indexOf(arr("users"), old), u);
            } else {
                arr("users").add(u);
            }
        } else {
            r.add("errors", errors);
        }
        return r;
    }

    private boolean isTeam(String id) {
        for (JsonElement t : arr("teams")) {
            if (t.getAsString().equals(id)) {
                return true;
            }
        }
        return "-1".equals(id);
    }

    /** All updates of the migrations above the version, in version order. */
    private JsonObject migration(int version) {
        List<JsonObject> ms = items("migrations", o -> true);
        ms.sort(Comparator.comparingLong(o -> num(o, "version")));
        JsonArray updates = new JsonArray();
        long to = version;
        for (JsonObject m : ms) {
            if (num(m, "version") > version) {
                updates.addAll(m.getAsJsonArray("updates"));
                to = num(m, "version");
            }
        }
        JsonObject r = new JsonObject();
        r.addProperty("from_version", version);
        r.addProperty("to_version", to);
        r.addProperty("last_version", to);
        r.add("updates", updates);
        return r;
    }

    // ---- Twitter: OAuth 1.0a sign-in ----

    private Reply oauth(String step, Map<String, String> q, Map<String, String> auth) {
        // Neither the consumer key nor the OAuth signature is checked at any step, so any request
        // gets tokens, while Twitter rejects unsigned or wrongly signed requests with 401.
        if (step.equals("request_token")) {
            String token = "rt" + (++serial);
            JsonObject rt = obj("secret", "rts" + serial);
            rt.addProperty("callback", auth.containsKey("oauth_callback") ? auth.get("oauth_callback") : q.get("oauth_callback"));
            requestTokens.put(token, rt);
            return text(200, "oauth_token=" + token + "&oauth_token_secret=" + str(rt, "secret") + "&oauth_callback_confirmed=true");
        }
        if (step.equals("authenticate") || step.equals("authorize")) {
            String token = q.get("oauth_token");
            JsonObject rt = token == null ? null : requestTokens.get(token);
            if (rt == null) {
                return text(404, "unknown request token");
            }
            JsonObject user = q.containsKey("deny") ? null : find("twitter_users", "screen_name", q.get("screen_name"));
            String cb = String.valueOf(str(rt, "callback"));
            cb += cb.contains("?") ? "&" : "?";
            Reply r = text(302, "");
            if (user == null) {
                r.location = cb + "denied=" + token;
            } else {
                rt.addProperty("verifier", "v" + (++serial));
                rt.addProperty("user_id", num(user, "id"));
                r.location = cb + "oauth_token=" + token + "&oauth_verifier=" + str(rt, "verifier");
            }
            return r;
        }
        if (step.equals("access_token")) {
            JsonObject rt = requestTokens.get(auth.get("oauth_token"));
            String verifier = q.containsKey("oauth_verifier") ? q.get("oauth_verifier") : auth.get("oauth_verifier");
            if (rt == null || verifier == null || !verifier.equals(str(rt, "verifier"))) {
                return text(401, "invalid or expired token or verifier");
            }
            requestTokens.remove(auth.get("oauth_token"));
            JsonObject user = find("twitter_users", "id", str(rt, "user_id"));
            JsonObject t = obj("token", str(rt, "user_id") + "-at" + (++serial));
            t.addProperty("secret", "ats" + serial);
            t.addProperty("user_id", num(user, "id"));
            arr("tokens").add(t);
            return text(200, "oauth_token=" + str(t, "token") + "&oauth_token_secret=" + str(t, "secret")
                    + "&user_id=" + num(user, "id") + "&screen_name=" + str(user, "screen_name"));
        }
        return notFound();
    }

    // ---- Twitter: REST calls of TwitterWrapper ----

    private static JsonObject twitterError(String message) {
        return obj("errors", arrOf(obj("message", message)));
    }

    private Reply twitter(String method, String p, Map<String, String> q, Map<String, String> auth) {
        String token = auth.get("oauth_token");
        JsonObject t = find("tokens", "token", token);
        JsonObject me = t != null ? find("twitter_users", "id", str(t, "user_id"))
                : token != null && token.matches("\\d+-.*") ? find("twitter_users", "id", token.split("-")[0]) : null;
        if (me == null) {
            return json(401, twitterError("Could not authenticate you"));
        }
        long myId = num(me, "id");
        Matcher m = Pattern.compile("statuses/(retweet|destroy)/(\\d+)\\.json").matcher(p);
        if (p.equals("account/verify_credentials.json")) {
            return json(200, user(me, me));
        } else if (p.equals("statuses/home_timeline.json")) {
            List<JsonObject> ts = items("tweets", o -> !bool(o, "deleted") && !has(me, "blocks", num(o, "user_id"))
                    && (num(o, "user_id") == myId || has(me, "follows", num(o, "user_id"))));
            ts.sort(Comparator.comparingLong(o -> -num(o, "id")));
            JsonArray a = new JsonArray();
            // Only count is read, with no upper bound; Twitter caps it at 200 and also honours
            // since_id and max_id, which are ignored here.
            for (JsonObject o : ts.subList(0, Math.min(ts.size(), q.containsKey("count") ? Integer.parseInt(q.get("count")) : 20))) {
                a.add(status(o, me));
            }
            return json(200, a);
        } else if (p.equals("friends/ids.json") || p.equals("blocks/ids.json")) {
            JsonObject ids = new JsonObject();
            ids.add("ids", me.has(p.startsWith("friends") ? "follows" : "blocks")
                    ? me.get(p.startsWith("friends") ? "follows" : "blocks") : new JsonArray());
            // All ids come back in one answer with both cursors 0, where Twitter pages them 5000
            // at a time and the client follows next_cursor.
            ids.addProperty("next_cursor", 0);
            ids.addProperty("previous_cursor", 0);
            return json(200, ids);
        } else if (p.equals("users/show.json")) {
            JsonObject u = q.containsKey("user_id") ? find("twitter_users", "id", q.get("user_id"))
                    : find("twitter_users", "screen_name", q.get("screen_name"));
            return u == null ? json(404, twitterError("User not found.")) : json(200, user(u, me));
        } else if (p.equals("users/lookup.json")) {
            JsonArray a = new JsonArray();
            for (String key : new String[]{"user_id", "screen_name"}) {
                // There is no limit on how many ids or names are looked up; Twitter takes at most
                // 100 per request.
                for (String v : q.containsKey(key) ? q.get(key).split(",") : new String[0]) {
                    JsonObject u = find("twitter_users", key.equals("user_id") ? "id" : key, v.trim());
                    if (u != null) {
                        a.add(user(u, me));
                    }
                }
            }
            return a.size() == 0 ? json(404, twitterError("No user matches for specified terms.")) : json(200, a);
        } else if (!method.equals("POST")) {
            return notFound();
        } else if (p.matches("(friendships|blocks)/(create|destroy)\\.json")) {
            JsonObject u = q.containsKey("user_id") ? find("twitter_users", "id", q.get("user_id"))
                    : find("twitter_users", "screen_name", q.get("screen_name"));
            if (u == null) {
                return json(404, twitterError("User not found."));
            }
            boolean create = p.contains("create");
            set(me, p.startsWith("friendships") ? "follows" : "blocks", num(u, "id"), create);
            if (create && p.startsWith("blocks")) {
                set(me, "follows", num(u, "id"), false);
            }
            return json(200, user(u, me));
        } else if (p.matches("favorites/(create|destroy)\\.json")) {
            JsonObject st = find("tweets", "id", q.get("id"));
            // Favoriting a tweet that is already a favorite just keeps it and answers 200; Twitter
            // refuses a repeated favorite with 403.
            if (st == null || bool(st, "deleted")) {
                return json(404, twitterError("No status found with that ID."));
            }
            set(me, "favorites", num(st, "id"), p.contains("create"));
            return json(200, status(st, me));
        } else if (m.matches()) {
            JsonObject st = find("tweets", "id", m.group(2));
            if (st == null || bool(st, "deleted")) {
                return json(404, twitterError("No status found with that ID."));
            }
            if (m.group(1).equals("destroy")) {
                if (num(st, "user_id") != myId) {
                    return json(403, twitterError("You may not delete another user's status."));
                }
                st.addProperty("deleted", true);
                return json(200, status(st, me));
            }
            JsonObject orig = isNull(st, "retweet_of") ? st : find("tweets", "id", str(st, "retweet_of"));
            if (myRetweet(num(orig, "id"), myId) != null) {
                return json(403, twitterError("You have already retweeted this tweet."));
            }
            long id = 0;
            for (JsonObject o : items("tweets", o -> true)) {
                id = Math.max(id, num(o, "id"));
            }
            JsonObject rt = obj("id", ++id);
            rt.addProperty("user_id", myId);
            rt.addProperty("retweet_of", num(orig, "id"));
            JsonObject author = find("twitter_users", "id", str(orig, "user_id"));
            rt.addProperty("text", "RT @" + (author == null ? "" : str(author, "screen_name")) + ": " + str(orig, "text"));
            rt.addProperty("created_at", System.currentTimeMillis() / 1000);
            arr("tweets").add(rt);
            return json(200, status(rt, me));
        }
        return notFound();
    }

    private JsonObject myRetweet(long statusId, long userId) {
        List<JsonObject> r = items("tweets", o -> !bool(o, "deleted") && num(o, "user_id") == userId && num(o, "retweet_of") == statusId);
        return r.isEmpty() ? null : r.get(0);
    }

    private static String twitterDate(long seconds) {
        SimpleDateFormat f = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(seconds * 1000));
    }

    /** Status JSON as seen by viewer (favorited / retweeted are the viewer's). */
    private JsonObject status(JsonObject t, JsonObject viewer) {
        long id = num(t, "id");
        JsonObject s = obj("id", id);
        s.addProperty("text", str(t, "text"));
        s.addProperty("created_at", twitterDate(num(t, "created_at")));
        JsonObject author = find("twitter_users", "id", str(t, "user_id"));
        s.add("user", author == null ? null : user(author, viewer));
        s.addProperty("favorited", has(viewer, "favorites", id));
        s.addProperty("retweeted", myRetweet(id, num(viewer, "id")) != null);
        JsonObject replied = find("tweets", "id", str(t, "in_reply_to_status_id"));
        JsonObject repliedUser = replied == null ? null : find("twitter_users", "id", str(replied, "user_id"));
        // A tweet that replies to nothing gets -1 for both ids and null for the screen name;
        // Twitter sends null for all three.
        s.addProperty("in_reply_to_status_id", replied == null ? -1 : num(replied, "id"));
        s.addProperty("in_reply_to_user_id", repliedUser == null ? -1 : num(repliedUser, "id"));
        s.addProperty("in_reply_to_screen_name", repliedUser == null ? null : str(repliedUser, "screen_name"));
        JsonArray tags = new JsonArray();
        // Without the Unicode flag, \w matches only ASCII letters, digits and underscore, so a
        // hashtag with other letters is cut short, and the indices are UTF-16 positions, while
        // Twitter accepts letters of any script and counts code points.
        Matcher m = HASHTAG.matcher(String.valueOf(str(t, "text")));
        while (m.find()) {
            JsonObject tag = obj("text", m.group(1));
            tag.add("indices", arrOf(m.start(), m.end()));
            tags.add(tag);
        }
        s.add("entities", obj("hashtags", tags));
        JsonObject orig = find("tweets", "id", str(t, "retweet_of"));
        if (orig != null) {
            s.add("retweeted_status", status(orig, viewer));
        }
        return s;
    }

    private JsonObject user(JsonObject u, JsonObject viewer) {
        long id = num(u, "id");
        JsonObject r = obj("id", id);
        for (String k : new String[]{"screen_name", "name", "location", "description"}) {
            r.addProperty(k, str(u, k));
        }
        r.addProperty("profile_image_url", isNull(u, "profile_image_url")
                ? "http://127.0.0.1:" + port + "/images/" + str(u, "screen_name") + "_normal.png" : str(u, "profile_image_url"));
        r.addProperty("created_at", twitterDate(num(u, "created_at")));
        r.addProperty("following", has(viewer, "follows", id));
        r.addProperty("friends_count", u.has("follows") ? u.getAsJsonArray("follows").size() : 0);
        r.addProperty("followers_count", items("twitter_users", o -> has(o, "follows", id)).size());
        return r;
    }

    // ---- JSON helpers ----

    private JsonArray arr(String name) {
        if (!data.has(name) || !data.get(name).isJsonArray()) {
            data.add(name, new JsonArray());
        }
        return data.getAsJsonArray(name);
    }

    private List<JsonObject> items(String name, Predicate<JsonObject> keep) {
        List<JsonObject> r = new ArrayList<JsonObject>();
        for (JsonElement e : arr(name)) {
            if (e.isJsonObject() && keep.test(e.getAsJsonObject())) {
                r.add(e.getAsJsonObject());
            }
        }
        return r;
    }

    /** The last object of the list whose key has the value (compared as text), or null. */
    private JsonObject find(String name, String key, String value) {
        JsonObject r = null;
        for (JsonObject o : items(name, o -> value != null && value.equals(str(o, key)))) {
            r = o;
        }
        return r;
    }

    private static int indexOf(JsonArray a, JsonElement e) {
        for (int i = 0; i < a.size(); i++) {
            if (a.get(i) == e) {
                return i;
            }
        }
        return -1;
    }

    private static boolean isNull(JsonObject o, String k) {
        return !o.has(k) || o.get(k).isJsonNull();
    }

    private static String str(JsonObject o, String k) {
        return isNull(o, k) ? null : o.get(k).getAsString();
    }

    private static long num(JsonObject o, String k) {
        return isNull(o, k) ? 0 : o.get(k).getAsLong();
    }

    private static boolean bool(JsonObject o, String k) {
        return !isNull(o, k) && o.get(k).getAsBoolean();
    }

    private static boolean has(JsonObject o, String k, long v) {
        if (!isNull(o, k)) {
            for (JsonElement e : o.getAsJsonArray(k)) {
                if (e.getAsLong() == v) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void set(JsonObject o, String k, long v, boolean on) {
        JsonArray a = new JsonArray();
        if (!isNull(o, k)) {
            for (JsonElement e : o.getAsJsonArray(k)) {
                if (e.getAsLong() != v) {
                    a.add(e);
                }
            }
        }
        if (on) {
            a.add(v);
        }
        o.add(k, a);
    }

    private static JsonObject obj(String k, Object v) {
        JsonObject o = new JsonObject();
        o.add(k, v instanceof JsonElement ? (JsonElement) v : GSON.toJsonTree(v));
        return o;
    }

    private static JsonArray arrOf(Object... vs) {
        JsonArray a = new JsonArray();
        for (Object v : vs) {
            a.add(v instanceof JsonElement ? (JsonElement) v : GSON.toJsonTree(v));
        }
        return a;
    }
}
