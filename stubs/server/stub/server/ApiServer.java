// Stand-in for the app's API server: a small working server on this machine (JDK HttpServer + Gson) with languages, sign-in, bugs, uploads, comments, likes and device tokens.
package stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The app's API server on 127.0.0.1. Seed data: {@code stubs/server/seed.json} (system property {@code stub.server.seed});
 * the accounts that the Facebook sign-in stand-in knows: {@code stubs/accounts.json} (system property {@code stub.accounts}).
 * Paths are relative to the working directory (the project root under Maven).
 */
public class ApiServer {

    public static final int DEFAULT_PORT = 8765;
    static final String CLIENT_ID = "2";
    static final String CLIENT_SECRET = "YOUR_CLIENT_SECRET";
    private static final long DAY = 24L * 60 * 60 * 1000;
    private static final Pattern SAFE_NAME = Pattern.compile("[A-Za-z0-9._-]+");
    private static final String[] CATEGORY_ICONS = {"icon", "icon_hover", "in_bug_view", "on_map_hover", "on_map_completed", "on_map_not_completed"};
    private static final String[] STATUS_ICONS = {"icon", "icon_hover", "in_bug_view"};

    /** An account of the Facebook sign-in stand-in, as in accounts.json. */
    public static class Account {
        public String token, id, name, email;
    }

    /** A stored bug; images are file names in the uploads folder, served at /uploads/NAME. */
    public static class StoredBug {
        public int id, categoryId, statusId;
        public String authorId, address, addressNotes, description;
        public double latitude, longitude;
        public long createdAt;
        public final List<String> images = new ArrayList<>();
        public final Set<String> likedBy = new LinkedHashSet<>();
        public final List<StoredComment> comments = new ArrayList<>();
    }

    /** A stored comment; image is a file name in the uploads folder, or null. */
    public static class StoredComment {
        public int id;
        public String authorId, text, image;
        public long createdAt;
        public final Set<String> likedBy = new LinkedHashSet<>();
    }

    private static ApiServer running;

    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, byte[]> pictures = new ConcurrentHashMap<>();
    private final HttpServer http;
    private final ExecutorService executor;
    private final Path uploads;

    private JsonObject seed;
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, Set<String>> deviceTokens = new HashMap<>();
    private final List<StoredBug> bugs = new ArrayList<>();
    private final List<String> requestLog = new ArrayList<>();
    private int nextBugId, nextCommentId, nextUpload;
    private String lastLocale;

    /** Starts the server on 127.0.0.1:port, or returns the one already running. */
    public static synchronized ApiServer start(int port) {
        if (running == null) {
            try {
                running = new ApiServer(port);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return running;
    }

    public static void main(String[] args) {
        ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("Stand-in API server on " + server.baseUrl() + " (uploads in " + server.uploads + ")");
    }

    private ApiServer(int port) throws IOException {
        uploads = Files.createTempDirectory("stub-api-uploads");
        reset();
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stub-api-server");
            t.setDaemon(true);
            return t;
        });
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(executor);
        http.start();
        Runtime.getRuntime().addShutdownHook(new Thread(this::deleteUploads));
    }

    public void stop() {
        synchronized (ApiServer.class) {
            if (running == this) running = null;
        }
        http.stop(0);
        executor.shutdownNow();
        synchronized (this) {
            deleteUploads();
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    // ---- What tests may use ----

    /** Reloads the seed data and the accounts; forgets sessions, device tokens, uploads and the request log. */
    public synchronized void reset() {
        try {
            seed = gson.fromJson(read("stub.server.seed", "stubs/server/seed.json"), JsonObject.class);
            JsonObject known = gson.fromJson(read("stub.accounts", "stubs/accounts.json"), JsonObject.class);
            List<Account> list = gson.fromJson(known.get("accounts"), new TypeToken<List<Account>>() {}.getType());
            accounts.clear();
            for (Account account : list) accounts.put(account.id, account);
            sessions.clear();
            deviceTokens.clear();
            requestLog.clear();
            lastLocale = null;
            bugs.clear();
            deleteUploads();
            Files.createDirectories(uploads);
            nextBugId = nextCommentId = 0;
            nextUpload = 1;
            long now = System.currentTimeMillis();
            for (JsonElement e : seed.getAsJsonArray("bugs")) {
                JsonObject o = e.getAsJsonObject();
                StoredBug bug = new StoredBug();
                bug.id = o.get("id").getAsInt();
                bug.authorId = o.get("author").getAsString();
                bug.categoryId = o.get("category_id").getAsInt();
                bug.statusId = o.get("status_id").getAsInt();
                bug.latitude = o.get("latitude").getAsDouble();
                bug.longitude = o.get("longitude").getAsDouble();
                bug.address = o.get("address").getAsString();
                bug.addressNotes = o.get("address_notes").getAsString();
                bug.description = o.get("comment").getAsString();
                bug.createdAt = now - (long) (o.get("age_days").getAsDouble() * DAY);
                for (JsonElement p : o.getAsJsonArray("photos")) bug.images.add(seedPhoto(p.getAsJsonObject()));
                for (JsonElement l : o.getAsJsonArray("likes")) bug.likedBy.add(l.getAsString());
                for (JsonElement c : o.getAsJsonArray("comments")) {
                    JsonObject co = c.getAsJsonObject();
                    StoredComment comment = new StoredComment();
                    comment.id = co.get("id").getAsInt();
                    comment.authorId = co.get("author").getAsString();
                    comment.text = co.get("comment").getAsString();
                    comment.createdAt = now - (long) (co.get("age_days").getAsDouble() * DAY);
                    comment.image = co.has("photo") ? seedPhoto(co.getAsJsonObject("photo")) : null;
                    bug.comments.add(comment);
                    nextCommentId = Math.max(nextCommentId, comment.id);
                }
                bugs.add(bug);
                nextBugId = Math.max(nextBugId, bug.id);
            }
            nextBugId++;
            nextCommentId++;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public synchronized List<StoredBug> bugs() {
        return new ArrayList<>(bugs);
    }

    public synchronized StoredBug bug(int id) {
        for (StoredBug bug : bugs) {
            if (bug.id == id) return bug;
        }
        return null;
    }

    /** The folder where uploaded (and seed) photos are kept. */
    public Path uploadsFolder() {
        return uploads;
    }

    /** The locale of the last request that named one (query or multipart field). */
    public synchronized String lastLocale() {
        return lastLocale;
    }

    /** Every request since the last reset, as "METHOD /path?raw-query". */
    public synchronized List<String> requestLog() {
        return new ArrayList<>(requestLog);
    }

    /** The device tokens registered by an account (by its id, e.g. "1001"). */
    public synchronized Set<String> deviceTokens(String accountId) {
        Set<String> tokens = deviceTokens.get(accountId);
        return tokens == null ? Collections.<String>emptySet() : new LinkedHashSet<>(tokens);
    }

    /** Signs in as the app does (social grant) and returns the new session's access token, or null. */
    public synchronized String signIn(String facebookToken) {
        Account account = accountByToken(facebookToken);
        return account == null ? null : newSession(account);
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            String rawQuery = ex.getRequestURI().getRawQuery();
            synchronized (this) {
                requestLog.add(method + " " + path + (rawQuery == null ? "" : "?" + rawQuery));
            }
            Map<String, List<String>> query = Multipart.parseForm(rawQuery);
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host != null ? host : "127.0.0.1:" + port());
            String[] seg = path.replaceAll("^/+|/+$", "").split("/");
            boolean get = method.equals("GET");

            if (get && seg.length == 4 && seg[0].equals("icons")) {
                serveIcon(ex, seg[1], seg[2], seg[3]);
            } else if (get && seg.length == 2 && seg[0].equals("avatars") && seg[1].endsWith(".png")) {
                String id = seg[1].substring(0, seg[1].length() - 4);
                sendBytes(ex, 200, "image/png", pictures.computeIfAbsent("avatar/" + id, k -> Pictures.avatar(id)));
            } else if (get && seg.length == 2 && seg[0].equals("uploads")) {
                serveUpload(ex, seg[1]);
            } else if (get && path.equals("/api/languages")) {
                sendJson(ex, 200, languages(query));
            } else if (method.equals("POST") && path.equals("/oauth/token")) {
                socialGrant(ex);
            } else if (seg[0].equals("api")) {
                Account user = authenticate(ex);
                if (user == null) {
                    sendJson(ex, 401, error("Unauthenticated."));
                } else {
                    api(ex, method, seg, query, user, base);
                }
            } else {
                sendJson(ex, 404, error("Not found."));
            }
        } catch (IllegalArgumentException e) {
            sendJson(ex, 400, error("Bad request: " + e.getMessage()));
        } catch (RuntimeException e) {
            e.printStackTrace();
            sendJson(ex, 500, error("Server error: " + e));
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex, String method, String[] seg, Map<String, List<String>> query,
                     Account user, String base) throws IOException {
        boolean get = method.equals("GET");
        boolean post = method.equals("POST");
        if (get && seg.length == 2 && seg[1].equals("dashboard")) {
            sendJson(ex, 200, dashboard(locale(first(query, "locale")), base));
        } else if (get && seg.length == 2 && seg[1].equals("bugs")) {
            sendJson(ex, 200, listBugs(query, user, base));
        } else if (post && seg.length == 2 && seg[1].equals("bugs")) {
            createBug(ex, user);
        } else if (get && seg.length == 2 && seg[1].equals("bug")) {
            String locale = locale(first(query, "locale"));
            StoredBug bug = isInt(first(query, "id")) ? bug(Integer.parseInt(first(query, "id").trim())) : null;
            if (bug == null) {
                sendJson(ex, 200, error("Bug not found."));
                return;
            }
            JsonObject answer = ok(null);
            synchronized (this) {
                answer.add("bug", bugJson(bug, locale, user, base));
            }
            sendJson(ex, 200, answer);
        } else if (post && seg.length == 4 && seg[1].equals("bugs") && isInt(seg[2]) && seg[3].equals("comments")) {
            comment(ex, Integer.parseInt(seg[2]), user, base);
        } else if (post && seg.length == 4 && isInt(seg[2]) && seg[3].equals("like")) {
            like(ex, seg[1], Integer.parseInt(seg[2]), user);
        } else if (post && seg.length == 2 && seg[1].equals("device_tokens")) {
            String token = first(Multipart.parseForm(body(ex)), "device_token");
            if (token == null || token.trim().isEmpty()) {
                sendJson(ex, 200, error("The device_token field is required."));
                return;
            }
            synchronized (this) {
                deviceTokens.computeIfAbsent(user.id, k -> new LinkedHashSet<>()).add(token);
            }
            sendJson(ex, 200, ok("Device token saved."));
        } else {
            sendJson(ex, 404, error("Not found."));
        }
    }

    // ---- Languages and sign-in ----

    /** Every language with all its labels; the one whose region holds the given place comes first. */
    private synchronized JsonObject languages(Map<String, List<String>> query) {
        double lat = number(first(query, "latitude"));
        double lon = number(first(query, "longitude"));
        JsonArray ordered = new JsonArray();
        List<JsonObject> rest = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("languages")) {
            JsonObject language = e.getAsJsonObject();
            JsonObject out = new JsonObject();
            out.add("locale", language.get("locale"));
            out.add("language", language.get("language"));
            out.add("labels", language.get("labels"));
            JsonElement r = language.get("region");
            if (r != null && r.isJsonObject() && lat >= num(r, "min_latitude") && lat <= num(r, "max_latitude")
                    && lon >= num(r, "min_longitude") && lon <= num(r, "max_longitude")) {
                ordered.add(out);
            } else {
                rest.add(out);
            }
        }
        for (JsonObject o : rest) ordered.add(o);
        JsonObject answer = new JsonObject();
        answer.add("languages", ordered);
        return answer;
    }

    private void socialGrant(HttpExchange ex) throws IOException {
        Map<String, List<String>> form = Multipart.parseForm(body(ex));
        String token = null;
        synchronized (this) {
            Account account = accountByToken(first(form, "access_token"));
            if ("social".equals(first(form, "grant_type")) && "facebook".equals(first(form, "provider"))
                    && CLIENT_ID.equals(first(form, "client_id")) && CLIENT_SECRET.equals(first(form, "client_secret"))
                    && account != null) {
                token = newSession(account);
            }
        }
        JsonObject answer = new JsonObject();
        if (token == null) {
            answer.addProperty("error", "invalid_credentials");
            answer.addProperty("message", "The user credentials were incorrect.");
            sendJson(ex, 401, answer);
            return;
        }
        answer.addProperty("token_type", "Bearer");
        answer.addProperty("expires_in", 31536000);
        answer.addProperty("access_token", token);
        answer.addProperty("refresh_token", randomToken());
        sendJson(ex, 200, answer);
    }

    private Account accountByToken(String facebookToken) {
        for (Account account : accounts.values()) {
            if (account.token != null && account.token.equals(facebookToken)) return account;
        }
        return null;
    }

    private String newSession(Account account) {
        String token = randomToken();
        sessions.put(token, account.id);
        return token;
    }

    private synchronized Account authenticate(HttpExchange ex) {
        String header = ex.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.regionMatches(true, 0, "Bearer ", 0, 7)) return null;
        String userId = sessions.get(header.substring(7).trim());
        return userId == null ? null : accounts.get(userId);
    }

    private String randomToken() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        StringBuilder s = new StringBuilder();
        for (byte b : bytes) s.append(String.format("%02x", b & 0xff));
        return s.toString();
    }

    // ---- Dashboard and bugs ----

    private synchronized JsonObject dashboard(String locale, String base) {
        JsonObject answer = ok(null);
        JsonArray categories = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("categories")) categories.add(itemJson("categories", e.getAsJsonObject(), locale, base));
        JsonArray statuses = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("statuses")) statuses.add(itemJson("statuses", e.getAsJsonObject(), locale, base));
        answer.add("categories", categories);
        answer.add("statuses", statuses);
        return answer;
    }

    private synchronized JsonObject listBugs(Map<String, List<String>> query, Account user, String base) {
        String locale = locale(first(query, "locale"));
        Set<Integer> categoryIds = ids(query, "category_ids");
        Set<Integer> statusIds = ids(query, "status_ids");
        double days = number(first(query, "date"));
        boolean me = "true".equals(first(query, "me")) || "1".equals(first(query, "me"));
        double lat = number(first(query, "latitude"));
        double lon = number(first(query, "longitude"));
        double nearKm = seed.get("near_km").getAsDouble();
        long now = System.currentTimeMillis();

        List<StoredBug> found = new ArrayList<>();
        for (StoredBug bug : bugs) {
            if (!categoryIds.isEmpty() && !categoryIds.contains(bug.categoryId)) continue;
            if (!statusIds.isEmpty() && !statusIds.contains(bug.statusId)) continue;
            if (days > 0 && bug.createdAt < now - (long) (days * DAY)) continue;
            if (me && !bug.authorId.equals(user.id)) continue;
            if (!Double.isNaN(lat) && !Double.isNaN(lon) && distanceKm(lat, lon, bug.latitude, bug.longitude) > nearKm) continue;
            found.add(bug);
        }
        found.sort((a, b) -> Long.compare(b.createdAt, a.createdAt));
        JsonArray list = new JsonArray();
        for (StoredBug bug : found) list.add(bugJson(bug, locale, user, base));
        JsonObject answer = ok(null);
        answer.add("bugs", list);
        return answer;
    }

    private void createBug(HttpExchange ex, Account user) throws IOException {
        Map<String, String> fields = new HashMap<>();
        List<Multipart.Part> files = new ArrayList<>();
        for (Multipart.Part part : Multipart.parse(ex.getRequestHeaders().getFirst("Content-Type"), Multipart.readAll(ex.getRequestBody()))) {
            if (part.filename != null && part.name != null && part.name.startsWith("images")) {
                if (part.data.length > 0) files.add(part);
            } else if (part.name != null) {
                fields.put(part.name, part.text());
            }
        }
        locale(fields.get("locale"));
        String description = fields.get("description");
        double lat = number(fields.get("latitude"));
        double lon = number(fields.get("longitude"));
        int categoryId = isInt(fields.get("category_id")) ? Integer.parseInt(fields.get("category_id").trim()) : 0;
        String problem = null;
        if (description == null || description.trim().isEmpty()) {
            problem = "The description field is required.";
        } else if (Double.isNaN(lat) || Double.isNaN(lon)) {
            problem = "The latitude and longitude fields are required.";
        } else if (categoryId == 0 || find("categories", categoryId) == null) {
            problem = "The selected category is invalid.";
        }
        if (problem != null) {
            sendJson(ex, 200, error(problem));
            return;
        }
        JsonObject answer = ok("Bug added.");
        synchronized (this) {
            StoredBug bug = new StoredBug();
            bug.id = nextBugId++;
            bug.authorId = user.id;
            bug.categoryId = categoryId;
            bug.statusId = 1;
            bug.latitude = lat;
            bug.longitude = lon;
            bug.address = fields.containsKey("address") ? fields.get("address") : "";
            bug.addressNotes = fields.containsKey("address_notes") ? fields.get("address_notes") : "";
            bug.description = description;
            bug.createdAt = System.currentTimeMillis();
            for (Multipart.Part file : files) bug.images.add(store(file, "bug-" + bug.id));
            bugs.add(bug);
            answer.addProperty("id", bug.id);
        }
        sendJson(ex, 200, answer);
    }

    private void comment(HttpExchange ex, int bugId, Account user, String base) throws IOException {
        StoredBug bug = bug(bugId);
        if (bug == null) {
            sendJson(ex, 404, error("Bug not found."));
            return;
        }
        String text = null;
        Multipart.Part image = null;
        for (Multipart.Part part : Multipart.parse(ex.getRequestHeaders().getFirst("Content-Type"), Multipart.readAll(ex.getRequestBody()))) {
            if ("comment".equals(part.name) && part.filename == null) {
                text = part.text();
            } else if ("image".equals(part.name) && part.data.length > 0) {
                image = part;
            }
        }
        if (text == null || text.trim().isEmpty()) {
            sendJson(ex, 200, error("The comment field is required."));
            return;
        }
        JsonObject answer = ok("Comment added.");
        synchronized (this) {
            StoredComment comment = new StoredComment();
            comment.id = nextCommentId++;
            comment.authorId = user.id;
            comment.text = text;
            comment.createdAt = System.currentTimeMillis();
            comment.image = image == null ? null : store(image, "comment-" + comment.id);
            bug.comments.add(comment);
            answer.add("comment", commentJson(comment, user, base));
        }
        sendJson(ex, 200, answer);
    }

    /** Toggles the user's like on a bug (the only likeable type here). */
    private void like(HttpExchange ex, String type, int id, Account user) throws IOException {
        StoredBug bug = type.equals("bugs") ? bug(id) : null;
        if (bug == null) {
            sendJson(ex, 404, error("Not found."));
            return;
        }
        JsonObject answer = ok(null);
        synchronized (this) {
            boolean liked = !bug.likedBy.remove(user.id);
            if (liked) bug.likedBy.add(user.id);
            answer.addProperty("liked", liked);
            answer.addProperty("count", bug.likedBy.size());
        }
        sendJson(ex, 200, answer);
    }

    // ---- JSON of the stored things, in a locale and for a viewer ----

    /** A category or a status (list "categories" or "statuses" of the seed) with its name in the locale and its icons. */
    private JsonObject itemJson(String list, JsonObject item, String locale, String base) {
        if (item == null) return null; // a category or status that the seed no longer has
        JsonObject o = new JsonObject();
        o.add("id", item.get("id"));
        if (item.has("type")) o.add("type", item.get("type"));
        JsonObject names = item.getAsJsonObject("names");
        o.add("translated_name", names.has(locale) ? names.get(locale) : names.get("en"));
        String icons = base + "/icons/" + list + "/" + item.get("id").getAsInt() + "/";
        for (String variant : list.equals("categories") ? CATEGORY_ICONS : STATUS_ICONS) o.addProperty(variant + "_url", icons + variant + ".png");
        return o;
    }

    private JsonObject authorJson(String accountId, String base) {
        Account account = accounts.get(accountId);
        String name = account == null || account.name == null ? "" : account.name.trim();
        int space = name.indexOf(' ');
        JsonObject o = new JsonObject();
        o.addProperty("id", accountId);
        o.addProperty("first_name", space < 0 ? name : name.substring(0, space));
        o.addProperty("last_name", space < 0 ? "" : name.substring(space + 1).trim());
        o.addProperty("image_url", base + "/avatars/" + accountId + ".png");
        return o;
    }

    private JsonObject commentJson(StoredComment c, Account viewer, String base) {
        JsonObject o = new JsonObject();
        o.addProperty("id", c.id);
        o.addProperty("comment", c.text);
        o.addProperty("image", c.image);
        o.addProperty("image_url", c.image == null ? null : base + "/uploads/" + c.image);
        o.add("author", authorJson(c.authorId, base));
        o.addProperty("likes_count", c.likedBy.size());
        o.addProperty("liked", c.likedBy.contains(viewer.id));
        o.addProperty("created_at", date(c.createdAt));
        return o;
    }

    private JsonObject bugJson(StoredBug bug, String locale, Account viewer, String base) {
        JsonObject o = new JsonObject();
        o.addProperty("id", bug.id);
        o.addProperty("latitude", bug.latitude);
        o.addProperty("longitude", bug.longitude);
        o.addProperty("address", bug.address);
        o.addProperty("address_notes", bug.addressNotes);
        o.addProperty("comment", bug.description);
        o.addProperty("category_id", bug.categoryId);
        o.addProperty("status_id", bug.statusId);
        o.add("category", itemJson("categories", find("categories", bug.categoryId), locale, base));
        o.add("status", itemJson("statuses", find("statuses", bug.statusId), locale, base));
        o.add("author", authorJson(bug.authorId, base));
        JsonArray images = new JsonArray();
        for (String name : bug.images) {
            JsonObject image = new JsonObject();
            image.addProperty("image", name);
            image.addProperty("image_url", base + "/uploads/" + name);
            images.add(image);
        }
        o.add("images", images);
        o.addProperty("likes_count", bug.likedBy.size());
        o.addProperty("liked", bug.likedBy.contains(viewer.id));
        o.addProperty("created_at", date(bug.createdAt));
        JsonArray comments = new JsonArray();
        for (StoredComment c : bug.comments) comments.add(commentJson(c, viewer, base));
        o.add("comments", comments);
        return o;
    }

    private JsonObject find(String list, int id) {
        for (JsonElement e : seed.getAsJsonArray(list)) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        }
        return null;
    }

    // ---- Files and pictures ----

    private void serveIcon(HttpExchange ex, String list, String id, String file) throws IOException {
        JsonObject item = isInt(id) && (list.equals("categories") || list.equals("statuses")) ? find(list, Integer.parseInt(id)) : null;
        String variant = file.replaceAll("\\.png$", "");
        if (item == null || !file.endsWith(".png") || !Arrays.asList(list.equals("categories") ? CATEGORY_ICONS : STATUS_ICONS).contains(variant)) {
            sendJson(ex, 404, error("Not found."));
            return;
        }
        String color = item.get("color").getAsString();
        sendBytes(ex, 200, "image/png", pictures.computeIfAbsent(list + "/" + id + "/" + variant, k -> Pictures.icon(color, variant)));
    }

    private void serveUpload(HttpExchange ex, String name) throws IOException {
        File file = uploads.resolve(name).toFile();
        if (!SAFE_NAME.matcher(name).matches() || !file.isFile()) {
            sendJson(ex, 404, error("Not found."));
            return;
        }
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        String type = ext.equals("png") ? "image/png" : ext.equals("jpg") || ext.equals("jpeg") ? "image/jpeg"
                : ext.equals("gif") ? "image/gif" : ext.equals("webp") ? "image/webp" : "application/octet-stream";
        sendBytes(ex, 200, type, Files.readAllBytes(file.toPath()));
    }

    private String seedPhoto(JsonObject photo) throws IOException {
        String name = photo.get("name").getAsString();
        Files.write(uploads.resolve(name), Pictures.photo(photo.get("color").getAsString()));
        return name;
    }

    /** Keeps an uploaded file in the uploads folder and returns its name there (extension from its bytes or name). */
    private String store(Multipart.Part file, String prefix) {
        byte[] d = file.data;
        String ext;
        if (d.length > 3 && (d[0] & 0xff) == 0x89 && d[1] == 'P' && d[2] == 'N' && d[3] == 'G') {
            ext = "png";
        } else if (d.length > 2 && (d[0] & 0xff) == 0xff && (d[1] & 0xff) == 0xd8) {
            ext = "jpg";
        } else {
            Matcher m = Pattern.compile("\\.([A-Za-z0-9]{1,5})$").matcher(file.filename == null ? "" : file.filename);
            ext = m.find() ? m.group(1).toLowerCase(Locale.ROOT) : "bin";
        }
        String name = prefix + "-" + (nextUpload++) + "." + ext;
        try {
            Files.write(uploads.resolve(name), d);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return name;
    }

    private void deleteUploads() {
        File[] files = uploads.toFile().listFiles();
        if (files != null) {
            for (File f : files) f.delete();
        }
        uploads.toFile().delete();
    }

    private static String read(String property, String defaultPath) throws IOException {
        return new String(Files.readAllBytes(Paths.get(System.getProperty(property, defaultPath))), StandardCharsets.UTF_8);
    }

    // ---- Small helpers ----

    /** Records the asked locale and answers it if the server has it, else "en". */
    private synchronized String locale(String asked) {
        if (asked != null && !asked.isEmpty()) lastLocale = asked;
        for (JsonElement e : seed.getAsJsonArray("languages")) {
            if (e.getAsJsonObject().get("locale").getAsString().equals(asked)) return asked;
        }
        return "en";
    }

    /** The ids given as key[0], key[1], ... (or key[] or key); 0 ("All") is no filter. */
    private static Set<Integer> ids(Map<String, List<String>> query, String key) {
        Set<Integer> ids = new LinkedHashSet<>();
        for (Map.Entry<String, List<String>> e : query.entrySet()) {
            if (!e.getKey().equals(key) && !e.getKey().startsWith(key + "[")) continue;
            for (String v : e.getValue()) {
                if (isInt(v) && Integer.parseInt(v.trim()) != 0) ids.add(Integer.parseInt(v.trim()));
            }
        }
        return ids;
    }

    private static String first(Map<String, List<String>> map, String key) {
        List<String> values = map.get(key);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    private static boolean isInt(String s) {
        return s != null && s.trim().matches("-?\\d{1,9}");
    }

    private static double number(String s) {
        try {
            return s == null ? Double.NaN : Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    private static double num(JsonElement o, String key) {
        return o.getAsJsonObject().get(key).getAsDouble();
    }

    static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static String date(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(millis));
    }

    private static String body(HttpExchange ex) throws IOException {
        return new String(Multipart.readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
    }

    private static JsonObject error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", true);
        o.addProperty("message", message);
        return o;
    }

    private static JsonObject ok(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", false);
        if (message != null) o.addProperty("message", message);
        return o;
    }

    private void sendJson(HttpExchange ex, int status, JsonObject body) throws IOException {
        sendBytes(ex, status, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void sendBytes(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
