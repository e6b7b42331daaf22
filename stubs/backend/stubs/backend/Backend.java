/*
 * Stand-in for the app's backend, for tests and the local start (the real one cannot be reached).
 * JDK HTTP server + Gson; serves the APIService paths under /v1/ from in-memory state seeded from
 * the data.json beside this file (-Dbackend.data=PATH if set, else the classpath resource
 * stubs/backend/data.json, else stubs/backend/stubs/backend/data.json under the working directory).
 * Every answer is computed from that state and the request; every request that reaches it is recorded.
 * Run: java -cp JARS:CLASSES stubs.backend.Backend [port] [socket port]   (defaults 8089, 8090), where JARS are
 * Gson, netty-socketio and its dependencies.
 */
package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.ToNumberPolicy;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOServer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Backend {

    /** A request as it reached the stand-in; path is decoded and without the query. */
    public record Request(String method, String path, String query, Map<String, List<String>> headers, String body) {
        public String header(String name) { return first(headers, name); }
    }

    record Call(String user, String authorization, Map<String, String> path, Map<String, String> query, JsonElement body) {
        JsonObject json() { return body.isJsonObject() ? body.getAsJsonObject() : new JsonObject(); }
        String str(String key) { JsonElement e = json().get(key); return e == null || e.isJsonNull() ? null : e.getAsString(); }
    }

    record Reply(int code, JsonObject body) {}

    interface Handler { Reply handle(Call call); }

    enum Auth { NONE, TOKEN, CREDITS }

    record Route(String method, String[] parts, Auth auth, Handler handler) {}

    private static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private static final Gson NUMBERS = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
    private final List<Route> routes = new ArrayList<>();
    private final List<Request> requests = new CopyOnWriteArrayList<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, JsonObject> orders = new HashMap<>();
    private final JsonArray transactions = new JsonArray();
    private final Map<String, String> otps = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final JsonObject users, warehouses, app, pricing;
    private final JsonArray tripFilters;
    private int seq = 1000;
    private final long bootTime = System.currentTimeMillis();
    private HttpServer server;
    private SocketIOServer socket;

    private Backend(JsonObject data) throws IOException {
        users = data.getAsJsonObject("users");
        warehouses = data.getAsJsonObject("warehouses");
        app = data.getAsJsonObject("app");
        pricing = data.getAsJsonObject("pricing");
        tripFilters = data.has("trip_filters") ? data.getAsJsonArray("trip_filters") : new JsonArray();
        for (Map.Entry<String, JsonElement> u : users.entrySet()) seedTimes(u.getValue().getAsJsonObject(), System.currentTimeMillis());
        // The files that the chats name (support/files/NAME), beside data.json.
        for (Map.Entry<String, JsonElement> u : users.entrySet())
            if (u.getValue().getAsJsonObject().has("tickets"))
                for (JsonElement t : u.getValue().getAsJsonObject().getAsJsonArray("tickets"))
                    for (JsonElement m : t.getAsJsonObject().getAsJsonArray("chat")) {
                        String file = m.getAsJsonObject().has("file") ? m.getAsJsonObject().get("file").getAsString() : null;
                        if (file != null) files.put(file, resource(file));
                    }
        route("POST", "login", Auth.NONE, this::login);
        route("GET", "app_latest_version_check/{app_ver}", Auth.TOKEN, this::appUpdate);
        route("POST", "trips/fetch", Auth.CREDITS, this::trips);
        route("GET", "ipt/docks/unassigned/trips", Auth.CREDITS, this::openTransactions);
        route("GET", "ipt/docks", Auth.CREDITS, this::docks);
        route("PATCH", "ipt/docks/{tripId}/assign/{dockid}", Auth.CREDITS, this::assignDock);
        route("POST", "ipt/docks/new", Auth.CREDITS, this::createDock);
        route("POST", "ipt/trips/submit/new", Auth.CREDITS, this::addTrip);
        route("POST", "ipt/docks/{dock_id}/dockin", Auth.CREDITS, this::dockIn);
        route("POST", "ipt/docks/{dock_id}/dockout", Auth.CREDITS, this::dockOut);
        route("POST", "accounts/calculate_amount", Auth.TOKEN, this::calculateAmount);
        route("POST", "accounts/generate_order_id", Auth.TOKEN, this::generateOrderId);
        route("POST", "accounts/transaction_response", Auth.TOKEN, this::transactionResponse);
        route("POST", "trips/start", Auth.CREDITS, this::startTrip);
        route("POST", "trips/end", Auth.CREDITS, this::endTrip);
        route("GET", "devices/toggle_state", Auth.CREDITS, this::toggleLock);
        route("POST", "consents", Auth.CREDITS, this::consentStatus);
        route("POST", "trips/generatepubliclink", Auth.CREDITS, this::shareTrip);
        route("POST", "status/manual_update", Auth.CREDITS, this::updateLocation);
        route("GET", "trips/timeline", Auth.CREDITS, this::timeline);
        route("GET", "notifications/list", Auth.TOKEN, this::messages);
        route("GET", "support/tickets", Auth.TOKEN, this::tickets);
        route("GET", "support/tickets/chat", Auth.TOKEN, this::chat);
        route("POST", "support/tickets", Auth.TOKEN, this::createTicket);
        route("POST", "support/tickets/reopen", Auth.TOKEN, this::reopenTicket);
        route("POST", "support/base64_to_url", Auth.TOKEN, this::base64ToUrl);
        route("POST", "epods", Auth.CREDITS, this::epods);
        route("POST", "epods/trigger_otp", Auth.CREDITS, this::triggerOtp);
        route("POST", "epods/update", Auth.CREDITS, this::updateEpod);
        route("GET", "trips/filters", Auth.CREDITS, this::filters);
        route("GET", "trips/single_trip/{id}", Auth.CREDITS, this::singleTrip);
        route("GET", "status/milestones/{id}", Auth.CREDITS, this::milestones);
        route("GET", "trips/info", Auth.CREDITS, this::counters);
        route("POST", "trips/info", Auth.CREDITS, this::historyCounters);
        route("POST", "trips/summary", Auth.CREDITS, this::summary);
        route("GET", "analytics/main_counters", Auth.CREDITS, this::mainCounters);
        route("GET", "consents", Auth.CREDITS, this::consents);
        route("GET", "notifications/get", Auth.TOKEN, this::notifications);
        route("GET", "notifications", Auth.TOKEN, this::notificationSettings);
        route("POST", "notifications", Auth.TOKEN, this::saveNotificationSettings);
        route("POST", "status/manual_update_loc", Auth.CREDITS, this::locationUpdateGps);
    }

    private void route(String method, String pattern, Auth auth, Handler handler) {
        routes.add(new Route(method, pattern.split("/"), auth, handler));
    }

    public static Backend start(int port) throws IOException {
        Backend backend = new Backend(loadData());
        backend.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        backend.server.createContext("/", backend::exchange);
        backend.server.start();
        return backend;
    }

    /** Starts the stand-in with its chat socket: socket.io on path /operations, on socketPort. */
    public static Backend start(int port, int socketPort) throws IOException {
        Backend backend = start(port);
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(socketPort);
        config.setContext("/operations");
        config.getSocketConfig().setReuseAddress(true); // binds again while the last run's connections wait to close
        backend.socket = new SocketIOServer(config);
        backend.socket.addEventListener("message_sent", Map.class, (client, data, ack) -> backend.chatMessage(data));
        backend.socket.start();
        return backend;
    }

    public static void main(String[] args) throws IOException {
        Backend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089, args.length > 1 ? Integer.parseInt(args[1]) : 8090);
        System.out.println("Backend stand-in on " + backend.baseUrl() + ", chat socket on port " + backend.socket.getConfiguration().getPort());
    }

    public void stop() {
        server.stop(0);
        if (socket != null) socket.stop();
    }

    public int port() { return server.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port() + "/v1/"; }

    /** Every request that reached the stand-in so far, oldest first. */
    public List<Request> requests() { return List.copyOf(requests); }

    private static JsonObject loadData() throws IOException {
        String file = System.getProperty("backend.data");
        byte[] data = file == null ? resource("data.json") : Files.readAllBytes(Path.of(file));
        return JsonParser.parseString(new String(data, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** A file beside this class, from the class path or else from the source folder. */
    private static byte[] resource(String name) throws IOException {
        try (InputStream in = Backend.class.getResourceAsStream(name)) {
            if (in != null) return in.readAllBytes();
        }
        return Files.readAllBytes(Path.of("stubs/backend/stubs/backend", name));
    }

    private synchronized void exchange(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String path = ex.getRequestURI().getPath();
        String rawQuery = ex.getRequestURI().getRawQuery();
        Map<String, List<String>> headers = new LinkedHashMap<>();
        ex.getRequestHeaders().forEach((k, v) -> headers.put(k, List.copyOf(v)));
        requests.add(new Request(ex.getRequestMethod(), path, rawQuery, headers, body));
        byte[] file = ex.getRequestMethod().equals("GET") && path.startsWith("/v1/support/files/") ? files.get(path.substring(18)) : null;
        if (file != null) {
            ex.getResponseHeaders().set("Content-Type", path.endsWith(".png") ? "image/png" : "image/jpeg");
            ex.sendResponseHeaders(200, file.length);
            try (OutputStream os = ex.getResponseBody()) { os.write(file); }
            return;
        }
        Reply reply;
        try {
            reply = dispatch(ex.getRequestMethod(), ex.getRequestURI().getRawPath(), rawQuery, headers, body);
        } catch (RuntimeException e) {
            reply = fail(400, "Bad request: " + e.getMessage());
        }
        byte[] out = GSON.toJson(reply.body()).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(reply.code(), out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    private Reply dispatch(String method, String rawPath, String rawQuery, Map<String, List<String>> headers, String body) {
        if (!rawPath.startsWith("/v1/")) return fail(404, "Not found");
        String[] parts = rawPath.substring(4).split("/");
        for (Route r : routes) {
            Map<String, String> params = match(r.parts(), parts);
            if (params == null || !r.method().equals(method)) continue;
            String user = null, auth = first(headers, "Authorization");
            if (r.auth() != Auth.NONE) {
                user = auth != null && auth.startsWith("Bearer ") ? tokens.get(auth.substring(7)) : null;
                if (user == null) return fail(403, "Invalid or missing token");
                if (r.auth() == Auth.CREDITS && credits(user) <= 0) {
                    Reply reply = fail(402, "Your credits have expired, please recharge");
                    reply.body().add("extraParams", extraParams(user));
                    return reply;
                }
            }
            JsonElement json = body.isBlank() ? JsonNull.INSTANCE : JsonParser.parseString(body);
            return r.handler().handle(new Call(user, auth, params, query(rawQuery), json));
        }
        return fail(404, "Not found");
    }

    private static String first(Map<String, List<String>> headers, String name) {
        for (Map.Entry<String, List<String>> e : headers.entrySet())
            if (e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) return e.getValue().get(0);
        return null;
    }

    private static Map<String, String> match(String[] pattern, String[] parts) {
        if (pattern.length != parts.length) return null;
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < parts.length; i++) {
            String part = URLDecoder.decode(parts[i], StandardCharsets.UTF_8);
            if (pattern[i].startsWith("{")) params.put(pattern[i].substring(1, pattern[i].length() - 1), part);
            else if (!pattern[i].equals(part)) return null;
        }
        return params;
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> q = new LinkedHashMap<>();
        if (rawQuery != null)
            for (String pair : rawQuery.split("&")) {
                String[] kv = pair.split("=", 2);
                q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        return q;
    }

    private static Reply fail(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", false);
        o.addProperty("message", message);
        return new Reply(code, o);
    }

    private Reply ok(String user, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", true);
        o.addProperty("message", message);
        o.addProperty("res", 1);
        if (user != null) o.add("extraParams", extraParams(user));
        return new Reply(200, o);
    }

    private Reply ok(String user, String message, JsonElement result) {
        Reply reply = ok(user, message);
        reply.body().add("result", result.deepCopy());
        return reply;
    }

    private JsonObject user(String name) { return users.getAsJsonObject(name); }

    private int credits(String user) { return user(user).get("credits").getAsInt(); }

    private JsonObject extraParams(String user) {
        JsonObject o = new JsonObject();
        o.addProperty("credits_remained", String.valueOf(credits(user)));
        o.addProperty("credits_expired", credits(user) <= 0);
        return o;
    }

    private String nextId(String prefix) { return prefix + (++seq); }

    /** The last OTP sent to the consignee of an e-POD (what reached their phone), or null. */
    public synchronized String otpSent(String epodId) { return otps.get(epodId); }

    // --- login: HTTP Basic credentials (ApiClient.createAuthenticatedService), body {version} ---

    private Reply login(Call c) {
        String auth = c.authorization();
        String[] cred = auth != null && auth.startsWith("Basic ")
                ? new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2) : null;
        if (cred == null || cred.length < 2) return fail(200, "Username and password are required");
        JsonObject u = users.getAsJsonObject(cred[0]);
        if (u == null) return fail(200, "Unknown user " + cred[0]);
        if (!u.get("password").getAsString().equals(cred[1])) return fail(200, "Wrong password");
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, cred[0]);
        JsonObject result = u.getAsJsonObject("profile").deepCopy();
        result.addProperty("token", token);
        resolveUrls(result.getAsJsonObject("user").getAsJsonObject("config"));
        JsonArray list = new JsonArray();
        list.add(result);
        Reply reply = ok(cred[0], "Login successful", list);
        reply.body().addProperty("res", credits(cred[0]) > 0 ? 1 : 2);
        return reply;
    }

    // --- app update: compares the path version with app.latest_version / app.min_version ---

    private Reply appUpdate(Call c) {
        String version = c.path().get("app_ver");
        JsonObject r = new JsonObject();
        r.addProperty("forced_logout", user(c.user()).has("forced_logout") && user(c.user()).get("forced_logout").getAsBoolean());
        r.addProperty("show_update", compareVersions(version, app.get("latest_version").getAsString()) < 0);
        r.addProperty("force_update", compareVersions(version, app.get("min_version").getAsString()) < 0);
        JsonArray result = new JsonArray();
        result.add(r);
        return ok(c.user(), "Version checked", result);
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(number(i < x.length ? x[i] : "0"), number(i < y.length ? y[i] : "0"));
            if (d != 0) return d;
        }
        return 0;
    }

    private static int number(String s) {
        String digits = s.replaceAll("\\D.*", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    // --- trips: the user's trips, narrowed by every query parameter a trip carries (running, submit) ---

    private Reply trips(Call c) {
        String type = c.query().get("response_type");
        if ("APP_HOME".equals(type) || "APP_HISTORY".equals(type)) return homeTrips(c, "APP_HOME".equals(type));
        JsonArray result = new JsonArray();
        for (JsonElement e : user(c.user()).getAsJsonArray("trips")) {
            JsonObject trip = e.getAsJsonObject();
            boolean keep = true;
            for (Map.Entry<String, String> q : c.query().entrySet())
                if (trip.has(q.getKey()) && !trip.get(q.getKey()).getAsString().equals(q.getValue())) keep = false;
            if (keep) result.add(trip);
        }
        return ok(c.user(), result.size() + " trips", result);
    }

    // --- IPT: per-warehouse state; the warehouse must be one of the user's ipt warehouse_config ---

    private JsonObject warehouse(Call c) {
        String name = c.query().get("warehouse");
        JsonObject ipt = user(c.user()).getAsJsonObject("profile").getAsJsonObject("ipt");
        if (name == null || !ipt.has("config")) return null;
        for (JsonElement w : ipt.getAsJsonObject("config").getAsJsonArray("warehouse_config"))
            if (name.equals(w.getAsJsonObject().get("name").getAsString())) return warehouses.getAsJsonObject(name);
        return null;
    }

    private static Reply noWarehouse(Call c) { return fail(200, "Unknown warehouse " + c.query().get("warehouse")); }

    private static JsonObject byId(JsonArray list, String key, String id) {
        for (JsonElement e : list)
            if (e.getAsJsonObject().has(key) && e.getAsJsonObject().get(key).getAsString().equals(id)) return e.getAsJsonObject();
        return null;
    }

    private Reply openTransactions(Call c) {
        JsonObject w = warehouse(c);
        return w == null ? noWarehouse(c) : ok(c.user(), "Open transactions", w.getAsJsonArray("open_transactions"));
    }

    private Reply docks(Call c) {
        JsonObject w = warehouse(c);
        return w == null ? noWarehouse(c) : ok(c.user(), "Docks", w.getAsJsonArray("docks"));
    }

    private Reply assignDock(Call c) {
        JsonObject w = warehouse(c);
        if (w == null) return noWarehouse(c);
        JsonArray open = w.getAsJsonArray("open_transactions");
        JsonObject trip = byId(open, "_id", c.path().get("tripId"));
        JsonObject dock = byId(w.getAsJsonArray("docks"), "_id", c.path().get("dockid"));
        JsonArray from = open;
        JsonObject taken = trip;
        if (trip == null) // a trip queued on a dock moves from that dock's list
            for (JsonElement d : w.getAsJsonArray("docks")) {
                JsonObject queued = byId(d.getAsJsonObject().getAsJsonArray("trip_list"), "tripId", c.path().get("tripId"));
                if (queued != null) { from = d.getAsJsonObject().getAsJsonArray("trip_list"); taken = queued; trip = queued.getAsJsonObject("trip_data"); }
            }
        if (trip == null || dock == null) return fail(200, trip == null ? "Unknown transaction" : "Unknown dock");
        from.remove(taken);
        JsonObject entry = new JsonObject();
        entry.addProperty("tripId", trip.get("_id").getAsString());
        entry.add("trip_data", trip);
        dock.getAsJsonArray("trip_list").add(entry);
        return ok(c.user(), "Assigned to dock " + dock.get("place").getAsString());
    }

    private Reply createDock(Call c) {
        JsonObject w = warehouse(c);
        if (w == null) return noWarehouse(c);
        String name = c.str("name");
        if (name == null || name.isBlank()) return fail(200, "Dock name is required");
        JsonArray docks = w.getAsJsonArray("docks");
        for (JsonElement d : docks)
            if (d.getAsJsonObject().get("place").getAsString().equalsIgnoreCase(name)) return fail(200, "Dock " + name + " already exists");
        JsonObject dock = new JsonObject();
        dock.addProperty("_id", nextId("dock-"));
        dock.addProperty("place", name);
        dock.addProperty("occupied", false);
        dock.add("trip_list", new JsonArray());
        dock.add("ongoing_trip_data", JsonNull.INSTANCE);
        docks.add(dock);
        return ok(c.user(), "Dock " + name + " created");
    }

    private Reply addTrip(Call c) {
        JsonObject w = warehouse(c);
        if (w == null) return noWarehouse(c);
        JsonElement data = c.json().get("data");
        if (data == null || !data.isJsonArray() || data.getAsJsonArray().isEmpty()) return fail(200, "No trip data");
        for (JsonElement e : data.getAsJsonArray()) {
            JsonObject trip = e.getAsJsonObject().deepCopy();
            trip.addProperty("_id", nextId("txn-"));
            trip.addProperty("gate_in_time_epoch", System.currentTimeMillis());
            w.getAsJsonArray("open_transactions").add(trip);
        }
        return ok(c.user(), data.getAsJsonArray().size() + " trip(s) added");
    }

    /** The dock with the path's dock_id in one of the user's ipt warehouses (dock in and out name no warehouse). */
    private JsonObject dock(Call c) {
        JsonObject ipt = user(c.user()).getAsJsonObject("profile").getAsJsonObject("ipt");
        if (!ipt.has("config")) return null;
        for (JsonElement w : ipt.getAsJsonObject("config").getAsJsonArray("warehouse_config")) {
            JsonObject warehouse = warehouses.getAsJsonObject(w.getAsJsonObject().get("name").getAsString());
            JsonObject dock = warehouse == null ? null : byId(warehouse.getAsJsonArray("docks"), "_id", c.path().get("dock_id"));
            if (dock != null) return dock;
        }
        return null;
    }

    /** A trip queued on an empty dock takes it; one container id to fill per lane of its route (else its lane). */
    private Reply dockIn(Call c) {
        JsonObject dock = dock(c);
        if (dock == null) return fail(200, "Unknown dock");
        String place = dock.get("place").getAsString();
        if (dock.get("occupied").getAsBoolean()) return fail(200, "Dock " + place + " is occupied");
        JsonArray queue = dock.getAsJsonArray("trip_list");
        JsonObject entry = byId(queue, "tripId", c.query().get("tripId"));
        if (entry == null) return fail(200, "Trip is not queued on dock " + place);
        queue.remove(entry);
        JsonObject trip = entry.getAsJsonObject("trip_data");
        JsonArray lanes = trip.has("route") && !trip.getAsJsonArray("route").isEmpty() ? trip.getAsJsonArray("route").deepCopy() : new JsonArray();
        if (lanes.isEmpty() && trip.has("lane") && !trip.get("lane").isJsonNull()) lanes.add(trip.get("lane"));
        JsonArray containers = new JsonArray();
        for (JsonElement lane : lanes) {
            JsonObject container = new JsonObject();
            container.add("lane", lane);
            container.add("container_id", JsonNull.INSTANCE);
            containers.add(container);
        }
        trip.add("container_ids", containers);
        trip.addProperty("dock_time_epoch", System.currentTimeMillis());
        dock.addProperty("occupied", true);
        dock.add("ongoing_trip_data", trip);
        return ok(c.user(), trip.get("vehicle").getAsString() + " docked in at " + place);
    }

    /** The dock's ongoing trip leaves it once every lane has a container id. */
    private Reply dockOut(Call c) {
        JsonObject dock = dock(c);
        if (dock == null) return fail(200, "Unknown dock");
        String place = dock.get("place").getAsString();
        JsonElement ongoing = dock.get("ongoing_trip_data");
        if (ongoing == null || ongoing.isJsonNull() || !ongoing.getAsJsonObject().get("_id").getAsString().equals(c.query().get("tripId")))
            return fail(200, "Trip is not docked at " + place);
        JsonObject trip = ongoing.getAsJsonObject();
        JsonArray given = c.json().has("container_ids") ? c.json().getAsJsonArray("container_ids") : new JsonArray();
        for (JsonElement e : trip.getAsJsonArray("container_ids")) {
            String lane = e.getAsJsonObject().get("lane").getAsString();
            JsonObject filled = byId(given, "lane", lane);
            if (filled == null || !filled.has("container_id") || filled.get("container_id").isJsonNull() || filled.get("container_id").getAsString().isBlank())
                return fail(200, "Container id for " + lane + " is missing");
            e.getAsJsonObject().add("container_id", filled.get("container_id"));
        }
        dock.addProperty("occupied", false);
        dock.add("ongoing_trip_data", JsonNull.INSTANCE);
        return ok(c.user(), trip.get("vehicle").getAsString() + " docked out of " + place);
    }

    // --- recharge: price from days (pricing.per_day, pricing.gst_percent), orders, transactions ---

    private int[] price(String days) {
        int d;
        try { d = Integer.parseInt(days == null ? "" : days.trim()); } catch (NumberFormatException e) { return null; }
        if (d <= 0) return null;
        int base = d * pricing.get("per_day").getAsInt();
        int gst = Math.round(base * pricing.get("gst_percent").getAsInt() / 100f);
        return new int[] {d, base, gst, base + gst};
    }

    private static JsonObject row(String label, int value, String... desc) {
        JsonObject o = new JsonObject();
        o.addProperty("label", label);
        o.addProperty("value", value);
        JsonArray d = new JsonArray();
        for (String s : desc) d.add(s);
        o.add("desc", d);
        return o;
    }

    private Reply calculateAmount(Call c) {
        int[] p = price(c.str("days_count"));
        if (p == null) return fail(200, "Enter a valid number of days");
        JsonArray result = new JsonArray();
        result.add(row("Credits", p[1], p[0] + " days", "Rs " + pricing.get("per_day").getAsInt() + " per day"));
        result.add(row("GST", p[2], pricing.get("gst_percent").getAsInt() + "%"));
        Reply reply = ok(c.user(), "Amount calculated", result);
        reply.body().addProperty("total", p[3]);
        return reply;
    }

    private Reply generateOrderId(Call c) {
        int[] p = price(c.str("days_count"));
        if (p == null) return fail(200, "Enter a valid number of days");
        JsonObject order = new JsonObject();
        order.addProperty("order_id", nextId("order_"));
        order.addProperty("user", c.user());
        order.addProperty("days", p[0]);
        order.addProperty("amount", p[3] * 100);
        order.addProperty("state", "created");
        orders.put(order.get("order_id").getAsString(), order);
        Reply reply = ok(c.user(), "Order created");
        reply.body().addProperty("order_id", order.get("order_id").getAsString());
        reply.body().addProperty("total", String.valueOf(p[3] * 100));
        return reply;
    }

    private Reply transactionResponse(Call c) {
        JsonObject order = orders.get(String.valueOf(c.str("order_id")));
        if (order == null || !order.get("user").getAsString().equals(c.user())) return fail(200, "Unknown order");
        if (!order.get("state").getAsString().equals("created")) return fail(200, "Order already settled");
        boolean success = c.json().has("success") && c.json().get("success").getAsBoolean();
        JsonObject t = c.json().deepCopy();
        t.addProperty("user", c.user());
        transactions.add(t);
        order.addProperty("state", success ? "paid" : "failed");
        if (!success) return ok(c.user(), "Payment failed");
        JsonObject u = user(c.user());
        u.addProperty("credits", Math.max(credits(c.user()), 0) + order.get("days").getAsInt());
        return ok(c.user(), "Payment received, " + order.get("days").getAsInt() + " days added");
    }

    /** Web page and API urls in the user's config that are relative are answered as urls of this stand-in. */
    private void resolveUrls(JsonObject config) {
        if (config.has("dynamic_urls"))
            for (JsonElement e : config.getAsJsonArray("dynamic_urls")) absolute(e.getAsJsonObject(), "url");
        if (config.has("eway_bill")) absolute(config.getAsJsonObject("eway_bill"), "expiry_web");
    }

    private void absolute(JsonObject o, String key) {
        if (o.has(key) && !o.get(key).isJsonNull() && !o.get(key).getAsString().startsWith("http"))
            o.addProperty(key, baseUrl() + o.get(key).getAsString());
    }

    // --- trips: start, end, lock, consent, share, manual location, timeline; each change is also a message ---

    private static JsonArray array(JsonObject o, String key) {
        if (!o.has(key)) o.add(key, new JsonArray());
        return o.getAsJsonArray(key);
    }

    private JsonObject trip(Call c, String key, String id) { return byId(user(c.user()).getAsJsonArray("trips"), key, id); }

    private void message(Call c, String title, String text) {
        JsonObject m = new JsonObject();
        m.addProperty("title", title);
        m.addProperty("text", text);
        m.addProperty("time", System.currentTimeMillis());
        array(user(c.user()), "messages").add(m);
    }

    private Reply startTrip(Call c) {
        JsonObject trip = trip(c, "_id", c.str("tripId"));
        if (trip == null) return fail(200, "Unknown trip " + c.str("tripId"));
        if (!trip.get("submit").getAsBoolean() || trip.get("running").getAsBoolean()) return fail(200, "Trip " + trip.get("vehicle").getAsString() + " cannot be started");
        trip.addProperty("running", true);
        trip.addProperty("started_at", System.currentTimeMillis());
        message(c, "Trip started", "Trip of " + trip.get("vehicle").getAsString() + " started");
        return ok(c.user(), "Trip of " + trip.get("vehicle").getAsString() + " started");
    }

    /** An ended trip stops running and leaves the list of submitted (active) trips. */
    private Reply endTrip(Call c) {
        JsonObject trip = trip(c, "_id", c.str("tripId"));
        if (trip == null) return fail(200, "Unknown trip " + c.str("tripId"));
        if (!trip.get("running").getAsBoolean()) return fail(200, "Trip " + trip.get("vehicle").getAsString() + " is not running");
        trip.addProperty("running", false);
        trip.addProperty("submit", false);
        message(c, "Trip ended", "Trip of " + trip.get("vehicle").getAsString() + " ended");
        return ok(c.user(), "Trip of " + trip.get("vehicle").getAsString() + " ended");
    }

    private Reply toggleLock(Call c) {
        String state = c.query().get("state");
        JsonObject trip = trip(c, "device_id", c.query().get("device_id"));
        if (trip == null) return fail(200, "Unknown device " + c.query().get("device_id"));
        if (!"LOCK".equals(state) && !"UNLOCK".equals(state)) return fail(200, "Unknown state " + state);
        trip.getAsJsonObject("last_ping").addProperty("lock_state", state + "ED");
        String text = "Device " + trip.get("device_id").getAsString() + " of " + trip.get("vehicle").getAsString() + " " + state.toLowerCase() + "ed";
        message(c, "Device " + state.toLowerCase() + "ed", text);
        return ok(c.user(), text);
    }

    /**
     * Asks the phone's consent once; later asks report its state, taking up the subscriber's "reply"
     * (seeded) once there is one. Trips on that phone show the suggestion. A position sent with the ask
     * is kept. show_list answers with every consent, else with the phone's.
     */
    private Reply consentStatus(Call c) {
        String tel = c.str("tel");
        if (tel == null || !tel.matches("[0-9]{10}")) return fail(200, "Invalid number " + tel);
        JsonArray consents = array(user(c.user()), "consents");
        JsonObject entry = byId(consents, "number", tel);
        String message;
        if (entry == null) {
            JsonObject trip = trip(c, "device", tel);
            entry = new JsonObject();
            entry.addProperty("number", tel);
            entry.add("operator", trip == null ? JsonNull.INSTANCE : trip.get("operator"));
            entry.addProperty("consent", "PENDING");
            entry.addProperty("consent_suggestion", "Ask the driver to reply Y to the consent SMS");
            consents.add(entry);
            message = "Consent requested for " + tel;
        } else {
            if (entry.has("reply")) {
                entry.add("consent", entry.remove("reply"));
                entry.add("consent_suggestion", JsonNull.INSTANCE);
            }
            message = "Consent for " + tel + " is " + entry.get("consent").getAsString();
        }
        JsonElement loc = c.json().get("loc");
        if (loc != null && loc.isJsonArray() && !loc.getAsJsonArray().isEmpty()) entry.add("loc", loc);
        for (JsonElement t : user(c.user()).getAsJsonArray("trips"))
            if (t.getAsJsonObject().get("device").getAsString().equals(tel)) t.getAsJsonObject().add("consent_suggestion", entry.get("consent_suggestion"));
        JsonArray result = new JsonArray();
        if (c.json().has("show_list") && c.json().get("show_list").getAsBoolean()) {
            for (JsonElement e : consents) result.add(consentRow(e.getAsJsonObject()));
        } else result.add(consentRow(entry));
        return ok(c.user(), message, result);
    }

    private Reply shareTrip(Call c) {
        JsonObject trip = trip(c, "_id", c.str("tripId"));
        if (trip == null) return fail(200, "Unknown trip " + c.str("tripId"));
        if (!trip.has("public_link")) trip.addProperty("public_link", baseUrl() + "public/" + UUID.randomUUID().toString().substring(0, 8));
        JsonObject link = new JsonObject();
        link.add("link", trip.get("public_link"));
        JsonArray result = new JsonArray();
        result.add(link);
        return ok(c.user(), "Public link", result);
    }

    private Reply updateLocation(Call c) {
        JsonObject trip = trip(c, "_id", c.str("tripId"));
        if (trip == null) return fail(200, "Unknown trip " + c.str("tripId"));
        if (!trip.get("running").getAsBoolean()) return fail(200, "Trip " + trip.get("vehicle").getAsString() + " is not running");
        String address = c.str("address");
        if (address == null || address.isBlank()) return fail(200, "Address is required");
        JsonObject ping = trip.getAsJsonObject("last_ping");
        ping.addProperty("city", address);
        ping.add("last_tracked", c.json().get("time"));
        message(c, "Location updated", trip.get("vehicle").getAsString() + " at " + address);
        return ok(c.user(), "Location of " + trip.get("vehicle").getAsString() + " updated");
    }

    /**
     * The day of the date asked (this machine's time zone) in 3-hour rows: the running trips due then
     * (start, or this stand-in's start for trips seeded running, plus transit_hours), by destination.
     */
    private Reply timeline(Call c) {
        java.time.ZoneId zone = java.time.ZoneId.systemDefault();
        long day = java.time.Instant.ofEpochMilli(Long.parseLong(c.query().get("date"))).atZone(zone).toLocalDate()
                .atStartOfDay(zone).toInstant().toEpochMilli();
        long slot = 3 * HOUR;
        JsonArray result = new JsonArray();
        for (int i = 0; i < 8; i++) {
            Map<String, Integer> byDestination = new LinkedHashMap<>();
            int count = 0;
            for (JsonElement e : user(c.user()).getAsJsonArray("trips")) {
                JsonObject t = e.getAsJsonObject();
                if (!t.get("running").getAsBoolean() || !t.has("transit_hours")) continue;
                long eta = (t.has("started_at") ? t.get("started_at").getAsLong() : bootTime) + t.get("transit_hours").getAsLong() * HOUR;
                if (eta < day + i * slot || eta >= day + (i + 1) * slot) continue;
                byDestination.merge(t.get("destination").getAsString(), 1, Integer::sum);
                count++;
            }
            JsonObject row = new JsonObject();
            row.addProperty("label", String.format("%02d:00", i * 3));
            row.addProperty("count", count);
            JsonArray trips = new JsonArray();
            byDestination.forEach((destination, n) -> {
                JsonObject d = new JsonObject();
                d.addProperty("label", destination);
                d.addProperty("count", n);
                trips.add(d);
            });
            row.add("trips", trips);
            result.add(row);
        }
        return ok(c.user(), "Timeline", result);
    }

    /** The user's messages, newest first. */
    private Reply messages(Call c) {
        List<JsonElement> list = new ArrayList<>();
        array(user(c.user()), "messages").forEach(list::add);
        list.sort((a, b) -> Long.compare(b.getAsJsonObject().get("time").getAsLong(), a.getAsJsonObject().get("time").getAsLong()));
        JsonArray result = new JsonArray();
        list.forEach(result::add);
        return ok(c.user(), result.size() + " messages", result);
    }
    // --- support: the user's tickets (users.NAME.tickets, oldest first), each with its chat (newest first) ---

    private JsonArray userTickets(String user) { return user(user).getAsJsonArray("tickets"); }

    private static JsonObject withoutChat(JsonObject ticket) {
        JsonObject t = ticket.deepCopy();
        t.remove("chat");
        return t;
    }

    private Reply tickets(Call c) {
        String state = c.query().get("state"), id = c.query().get("ticket_id");
        JsonArray result = new JsonArray();
        JsonArray all = userTickets(c.user());
        for (int i = all.size() - 1; i >= 0; i--) {
            JsonObject t = all.get(i).getAsJsonObject();
            if (t.get("state").getAsString().equals(state) && (id == null || t.get("_id").getAsString().equals(id)))
                result.add(withoutChat(t));
        }
        return ok(c.user(), result.size() + " tickets", result);
    }

    private Reply chat(Call c) {
        JsonObject t = byId(userTickets(c.user()), "_id", String.valueOf(c.query().get("ticket_id")));
        if (t == null) return fail(200, "Unknown ticket " + c.query().get("ticket_id"));
        JsonArray result = new JsonArray();
        for (JsonElement e : t.getAsJsonArray("chat")) {
            JsonObject m = e.getAsJsonObject().deepCopy();
            m.addProperty("ticket_id", t.get("_id").getAsString());
            if (m.has("file")) m.addProperty("url", baseUrl() + "support/files/" + m.remove("file").getAsString());
            result.add(m);
        }
        return ok(c.user(), result.size() + " messages", result);
    }

    private JsonObject sender(String user) {
        JsonObject u = user(user).getAsJsonObject("profile").getAsJsonObject("user"), s = new JsonObject();
        s.addProperty("_id", u.get("user_id").getAsString());
        s.addProperty("username", u.get("username").getAsString());
        s.addProperty("client", u.get("client").getAsString());
        return s;
    }

    private Reply createTicket(Call c) {
        String category = c.str("category"), description = c.str("description"), tripId = c.str("trip_id");
        boolean known = false;
        for (JsonElement e : user(c.user()).getAsJsonObject("profile").getAsJsonObject("support").getAsJsonArray("categories"))
            if (e.getAsJsonObject().get("label").getAsString().equals(category)) known = true;
        if (!known) return fail(200, "Select a category");
        if (description == null || description.isBlank()) return fail(200, "Describe the issue");
        JsonObject trip = tripId == null ? null : byId(user(c.user()).getAsJsonArray("trips"), "_id", tripId);
        if (tripId != null && trip == null) return fail(200, "Unknown trip " + tripId);
        long now = System.currentTimeMillis();
        JsonObject details = new JsonObject();
        for (String key : new String[] {"srcname", "destname", "vehicle"})
            details.add(key, trip != null && trip.has(key) ? trip.get(key) : JsonNull.INSTANCE);
        details.addProperty("device", trip != null ? trip.get("device").getAsString() : c.str("device"));
        JsonObject ticket = new JsonObject();
        ticket.addProperty("_id", nextId("ticket-"));
        ticket.addProperty("trip_id", tripId);
        ticket.addProperty("state", "OPEN");
        ticket.addProperty("category", category);
        ticket.addProperty("createdAt", now);
        ticket.add("created_by", sender(c.user()));
        ticket.add("trip_details", details);
        JsonObject message = new JsonObject();
        message.addProperty("_id", nextId("msg-"));
        message.addProperty("createdAt", now);
        message.addProperty("msg", description);
        message.addProperty("type", 1);
        message.add("sender", sender(c.user()));
        JsonArray chat = new JsonArray();
        chat.add(message);
        ticket.add("chat", chat);
        userTickets(c.user()).add(ticket);
        return ok(c.user(), "Ticket " + ticket.get("_id").getAsString() + " created");
    }

    private Reply reopenTicket(Call c) {
        JsonObject t = byId(userTickets(c.user()), "_id", String.valueOf(c.str("ticket_id")));
        if (t == null) return fail(200, "Unknown ticket " + c.str("ticket_id"));
        if (!t.get("state").getAsString().equals("CLOSED")) return fail(200, "Ticket " + c.str("ticket_id") + " is not closed");
        t.addProperty("state", "OPEN");
        return ok(c.user(), "Ticket " + c.str("ticket_id") + " reopened");
    }

    /** Keeps an uploaded file (base64 file_data) and answers the url it is served at. */
    private Reply base64ToUrl(Call c) {
        String data = c.str("file_data");
        if (data == null || data.isEmpty()) return fail(200, "No file to upload");
        String name = nextId("upload-") + ".jpg";
        files.put(name, Base64.getDecoder().decode(data));
        JsonObject r = new JsonObject();
        r.addProperty("key", name);
        r.addProperty("Bucket", "support");
        r.addProperty("Location", baseUrl() + "support/files/" + name);
        JsonArray result = new JsonArray();
        result.add(r);
        return ok(c.user(), "File uploaded", result);
    }

    /**
     * A message sent on the chat socket ({ticket_id, type, msg, url, token}): stored first in its
     * ticket's chat, as the token's user, and sent to every connected client, which keeps its own
     * ticket's messages.
     */
    private synchronized void chatMessage(Map<?, ?> data) {
        JsonObject in = GSON.toJsonTree(data).getAsJsonObject();
        String user = in.has("token") ? tokens.get(in.get("token").getAsString()) : null;
        JsonObject t = user == null || !in.has("ticket_id") ? null : byId(userTickets(user), "_id", in.get("ticket_id").getAsString());
        if (t == null) return;
        JsonObject message = new JsonObject();
        message.addProperty("_id", nextId("msg-"));
        message.addProperty("createdAt", System.currentTimeMillis());
        message.add("msg", in.get("msg"));
        message.add("type", in.get("type"));
        if (in.has("url")) message.add("url", in.get("url"));
        message.add("sender", sender(user));
        JsonArray chat = new JsonArray();
        chat.add(message);
        chat.addAll(t.getAsJsonArray("chat"));
        t.add("chat", chat);
        JsonObject sent = message.deepCopy();
        sent.add("ticket_id", t.get("_id"));
        socket.getBroadcastOperations().sendEvent("message_received", NUMBERS.fromJson(sent, Map.class));
    }

    // --- e-PODs: the user's epods; created_at narrows the list by the picked days; OTPs sent per e-POD ---

    private static final long DAY = 24L * 60 * 60 * 1000;

    private Reply epods(Call c) {
        long start = c.json().has("start_time") ? c.json().get("start_time").getAsLong() : 0;
        long end = c.json().has("end_time") ? c.json().get("end_time").getAsLong() : 0;
        JsonArray result = new JsonArray();
        for (JsonElement e : user(c.user()).getAsJsonArray("epods")) {
            long created = e.getAsJsonObject().get("created_at").getAsLong();
            if ((start > 0 || end > 0) && (created < start || created >= end + DAY)) continue;
            result.add(e);
        }
        return ok(c.user(), result.size() + " e-PODs", result);
    }

    private JsonObject epod(Call c) { return byId(user(c.user()).getAsJsonArray("epods"), "_id", String.valueOf(c.str("_id"))); }

    private Reply triggerOtp(Call c) {
        JsonObject epod = epod(c);
        if (epod == null) return fail(200, "Unknown e-POD");
        if (epod.getAsJsonObject("epod").get("done").getAsBoolean()) return fail(200, "e-POD already submitted");
        String otp = String.valueOf(10000 + new java.util.Random().nextInt(90000));
        otps.put(epod.get("_id").getAsString(), otp);
        return ok(c.user(), "OTP sent to the consignee of " + epod.get("identifier").getAsString());
    }

    private static String photoUrl(JsonElement photo) {
        return "data:image/jpeg;base64," + photo.getAsJsonObject().get("file_data").getAsString();
    }

    private static JsonObject storedPhoto(JsonElement photo) {
        JsonObject o = new JsonObject();
        o.addProperty("url", photoUrl(photo));
        return o;
    }

    /** A body with null remarks is a photo upload; with remarks it is the submission that closes the e-POD. */
    private Reply updateEpod(Call c) {
        JsonObject epod = epod(c);
        if (epod == null) return fail(200, "Unknown e-POD");
        JsonObject details = epod.getAsJsonObject("epod");
        JsonArray photos = c.json().has("photos") ? c.json().getAsJsonArray("photos") : new JsonArray();
        if (c.json().get("remarks") == null || c.json().get("remarks").isJsonNull()) {
            if (photos.isEmpty()) return fail(200, "No photo to upload");
            for (JsonElement p : photos) details.getAsJsonArray("photos").add(storedPhoto(p));
            return ok(c.user(), photos.size() + " photo(s) uploaded");
        }
        String id = epod.get("_id").getAsString();
        if (details.get("done").getAsBoolean()) return fail(200, "e-POD already submitted");
        int otp = c.json().has("otp") ? c.json().get("otp").getAsInt() : 0;
        if (otp != 0 && !String.valueOf(otp).equals(otps.get(id))) return fail(200, "Invalid OTP");
        long now = System.currentTimeMillis();
        int signature = c.json().has("signature_index") ? c.json().get("signature_index").getAsInt() : -1;
        for (int i = 0; i < photos.size(); i++)
            if (i == signature) details.addProperty("signature", photoUrl(photos.get(i)));
            else details.getAsJsonArray("photos").add(storedPhoto(photos.get(i)));
        JsonObject remarks = c.json().getAsJsonObject("remarks");
        if (remarks.entrySet().stream().anyMatch(e -> !e.getValue().isJsonNull())) details.getAsJsonArray("remarks").add(remarks);
        for (String key : new String[] {"damaged", "missing"})
            if (c.json().has(key)) details.add(key, c.json().get(key));
        if (otp != 0) {
            details.getAsJsonObject("otp").addProperty("done", true);
            details.getAsJsonObject("otp").addProperty("verified_at", now);
            otps.remove(id);
        }
        details.addProperty("done", true);
        details.addProperty("verified_at", now);
        return ok(c.user(), "e-POD of " + epod.get("identifier").getAsString() + " submitted");
    }

    // --- history, home trips, trip details, counters, summaries, reports: the user's trips (running
    // ones merged with their trip_routes entry) and past_trips; seeded "x_hours_ago"/"x_hours_ahead"
    // fields become epoch milliseconds "x" when the stand-in starts ---

    private static final long HOUR = 3_600_000L;

    private static void seedTimes(JsonElement e, long now) {
        if (e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) seedTimes(x, now);
        if (!e.isJsonObject()) return;
        JsonObject o = e.getAsJsonObject();
        for (String key : new ArrayList<>(o.keySet())) {
            JsonElement v = o.get(key);
            if (key.endsWith("_hours_ago") || key.endsWith("_hours_ahead")) {
                String name = key.substring(0, key.lastIndexOf("_hours_"));
                long hours = Math.round(v.getAsDouble() * HOUR);
                o.addProperty(name, key.endsWith("_ago") ? now - hours : now + hours);
                o.remove(key);
            } else seedTimes(v, now);
        }
    }

    private static long num(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsLong();
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static boolean flag(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    /** The user's trips with their route, running or not, as the app's HomeTripsResult reads them. */
    private List<JsonObject> liveTrips(String user) {
        List<JsonObject> list = new ArrayList<>();
        JsonObject routes = user(user).has("trip_routes") ? user(user).getAsJsonObject("trip_routes") : new JsonObject();
        for (JsonElement e : user(user).getAsJsonArray("trips")) {
            JsonObject trip = e.getAsJsonObject().deepCopy();
            JsonObject route = routes.getAsJsonObject(text(trip, "_id"));
            if (route == null) continue;
            for (Map.Entry<String, JsonElement> r : route.entrySet()) trip.add(r.getKey(), r.getValue().deepCopy());
            list.add(trip);
        }
        return list;
    }

    private List<JsonObject> pastTrips(String user) {
        List<JsonObject> list = new ArrayList<>();
        if (user(user).has("past_trips")) for (JsonElement e : user(user).getAsJsonArray("past_trips")) list.add(e.getAsJsonObject());
        return list;
    }

    private List<JsonObject> runningTrips(String user) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject t : liveTrips(user)) if (flag(t, "running")) list.add(t);
        return list;
    }

    /** Past trips that started within [start_time, end_time] of the request body. */
    private List<JsonObject> pastTrips(Call c) {
        long from = num(c.json(), "start_time"), to = num(c.json(), "end_time");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject t : pastTrips(c.user())) if (num(t, "start_time") >= from && num(t, "start_time") <= to) list.add(t);
        return list;
    }

    private JsonObject anyTrip(String user, String id) {
        List<JsonObject> all = new ArrayList<>(liveTrips(user));
        all.addAll(pastTrips(user));
        for (JsonObject t : all) if (id.equals(text(t, "_id"))) return t;
        return null;
    }

    private String filterField(String label) {
        for (JsonElement f : tripFilters)
            if (f.getAsJsonObject().get("label").getAsString().equals(label)) return f.getAsJsonObject().get("field").getAsString();
        return null;
    }

    /** Keeps a trip when, for every filter of the request with ticked values, its field is one of them. */
    private boolean matchesFilters(JsonObject trip, Call c) {
        JsonElement filters = c.json().get("filters");
        if (filters == null || !filters.isJsonArray()) return true;
        for (JsonElement f : filters.getAsJsonArray()) {
            String field = filterField(text(f.getAsJsonObject(), "label"));
            List<String> ticked = new ArrayList<>();
            for (JsonElement v : f.getAsJsonObject().getAsJsonArray("values"))
                if (flag(v.getAsJsonObject(), "filter")) ticked.add(text(v.getAsJsonObject(), "value"));
            if (field != null && !ticked.isEmpty() && !ticked.contains(text(trip, field))) return false;
        }
        return true;
    }

    /** Also keeps the filters the request carries as the user's own, which trips/filters then shows ticked. */
    private Reply homeTrips(Call c, boolean home) {
        if (c.json().has("filters")) user(c.user()).add("applied_filters", c.json().get("filters").deepCopy());
        JsonArray result = new JsonArray();
        for (JsonObject t : home ? runningTrips(c.user()) : pastTrips(c)) if (matchesFilters(t, c)) result.add(t);
        return ok(c.user(), result.size() + " trips", result);
    }

    private boolean applied(String user, String label, String value) {
        if (!user(user).has("applied_filters")) return false;
        for (JsonElement f : user(user).getAsJsonArray("applied_filters"))
            if (label.equals(text(f.getAsJsonObject(), "label")))
                for (JsonElement v : f.getAsJsonObject().getAsJsonArray("values"))
                    if (value.equals(text(v.getAsJsonObject(), "value")) && flag(v.getAsJsonObject(), "filter")) return true;
        return false;
    }

    private Reply filters(Call c) {
        List<JsonObject> all = new ArrayList<>(liveTrips(c.user()));
        all.addAll(pastTrips(c.user()));
        JsonArray result = new JsonArray();
        for (JsonElement f : tripFilters) {
            String field = f.getAsJsonObject().get("field").getAsString();
            JsonArray values = new JsonArray();
            List<String> seen = new ArrayList<>();
            for (JsonObject t : all) {
                String v = text(t, field);
                if (v == null || seen.contains(v)) continue;
                seen.add(v);
                JsonObject value = new JsonObject();
                value.addProperty("value", v);
                value.addProperty("filter", applied(c.user(), f.getAsJsonObject().get("label").getAsString(), v));
                values.add(value);
            }
            JsonObject filter = new JsonObject();
            filter.addProperty("label", f.getAsJsonObject().get("label").getAsString());
            filter.add("values", values);
            result.add(filter);
        }
        return ok(c.user(), result.size() + " filters", result);
    }

    private Reply singleTrip(Call c) {
        JsonObject trip = anyTrip(c.user(), c.path().get("id"));
        if (trip == null) return fail(200, "Unknown trip " + c.path().get("id"));
        JsonArray result = new JsonArray();
        result.add(trip);
        return ok(c.user(), "Trip", result);
    }

    private static JsonObject milestone(String type, String name, String state, long time) {
        JsonObject m = new JsonObject();
        m.addProperty("type", type);
        m.addProperty("name", name);
        m.addProperty("state", state);
        m.addProperty("time", time);
        return m;
    }

    /** Source, leaving it, the halts, the last location of a running trip, and the destination or its ETA. */
    private Reply milestones(Call c) {
        JsonObject t = anyTrip(c.user(), c.path().get("id"));
        if (t == null) return fail(200, "Unknown trip " + c.path().get("id"));
        JsonArray list = new JsonArray();
        list.add(milestone("SOURCE", text(t, "srcname"), null, num(t, "start_time")));
        if (num(t, "src_out") > 0) list.add(milestone("MILESTONE", "Left " + text(t, "srcname"), null, num(t, "src_out")));
        for (JsonElement h : t.getAsJsonArray("halts"))
            list.add(milestone("HALT", "Halt", text(h.getAsJsonObject(), "location"), num(h.getAsJsonObject(), "start")));
        if (flag(t, "running")) {
            JsonObject ping = t.has("last_ping") && t.get("last_ping").isJsonObject() ? t.getAsJsonObject("last_ping") : new JsonObject();
            list.add(milestone("LAST_LOCATION", "Last location", text(ping, "city"), num(t, "last_tracked")));
        }
        if (flag(t, "reached")) list.add(milestone("DESTINATION", text(t, "destname"), null, num(t, "dest_in")));
        else list.add(milestone("DESTINATION_NOT_REACHED", text(t, "destname"), null, num(t, "eta")));
        JsonObject r = new JsonObject();
        r.add("milestones", list);
        JsonArray result = new JsonArray();
        result.add(r);
        return ok(c.user(), list.size() + " milestones", result);
    }

    private static int percent(long part, long whole) { return whole == 0 ? 0 : (int) (part * 100 / whole); }

    private static boolean today(long millis) {
        java.time.ZoneId zone = java.time.ZoneId.systemDefault();
        return java.time.Instant.ofEpochMilli(millis).atZone(zone).toLocalDate().equals(java.time.LocalDate.now(zone));
    }

    /** Live counters over the running trips; at_halts lists those halted now, with how long. */
    private Reply counters(Call c) {
        List<JsonObject> running = runningTrips(c.user());
        long now = System.currentTimeMillis();
        int delayed = 0, inTransit = 0, reachingToday = 0, weight = 0, completed = 0;
        JsonArray halts = new JsonArray();
        for (JsonObject t : running) {
            if (flag(t, "delayed")) delayed++;
            if (!flag(t, "reached")) inTransit++;
            if (!flag(t, "reached") && today(num(t, "eta"))) reachingToday++;
            weight += num(t, "weight");
            if (num(t, "halt_since") > 0) {
                JsonObject h = new JsonObject();
                h.addProperty("_id", text(t, "_id"));
                h.addProperty("device", text(t, "device"));
                h.addProperty("vehicle", text(t, "vehicle"));
                h.addProperty("vendor", text(t, "vendor"));
                h.addProperty("last_location", text(t, "halt_location"));
                h.addProperty("halt_duration", now - num(t, "halt_since"));
                halts.add(h);
            }
        }
        for (JsonObject t : pastTrips(c.user())) if (today(num(t, "end_time"))) completed++;
        JsonObject r = new JsonObject();
        r.addProperty("total_trips", running.size());
        r.addProperty("delayed", delayed);
        r.addProperty("delayed_percentage", percent(delayed, running.size()));
        r.addProperty("in_transit", inTransit);
        r.addProperty("in_transit_percentage", percent(inTransit, running.size()));
        r.addProperty("reaching_today", reachingToday);
        r.addProperty("total_weight", weight);
        r.addProperty("total_halts", halts.size());
        r.addProperty("completed_trips", completed);
        r.add("at_halts", halts);
        // Counted over no running trips, the answer has no entry at all.
        JsonArray result = new JsonArray();
        if (!running.isEmpty()) result.add(r);
        return ok(c.user(), "Counters", result);
    }

    /** History counters over the past trips that started within the body's window. */
    private Reply historyCounters(Call c) {
        List<JsonObject> trips = pastTrips(c);
        int delayed = 0, overDay = 0, weight = 0, halts = 0;
        JsonArray destinations = new JsonArray();
        List<String> seen = new ArrayList<>();
        for (JsonObject t : trips) {
            if (flag(t, "delayed")) delayed++;
            if (num(t, "delayamount") > DAY) overDay++;
            weight += num(t, "weight");
            halts += t.getAsJsonArray("halts").size();
            if (!seen.contains(text(t, "destname"))) {
                seen.add(text(t, "destname"));
                JsonObject d = new JsonObject();
                d.addProperty("name", text(t, "destname"));
                destinations.add(d);
            }
        }
        JsonObject r = new JsonObject();
        r.addProperty("total_trips", trips.size());
        r.addProperty("delayed", delayed);
        r.addProperty("delayed_percentage", percent(delayed, trips.size()));
        r.addProperty("total_weight", weight);
        r.addProperty("total_halts", halts);
        r.addProperty("delay_gt_one_day", overDay);
        r.add("unique_destinations", destinations);
        // Counted over no trips in the window, the answer has no entry at all.
        JsonArray result = new JsonArray();
        if (!trips.isEmpty()) result.add(r);
        return ok(c.user(), "History counters", result);
    }

    /**
     * The trips' most frequent values of a field, up to three, most trips first: as summary entries
     * (name, percentage) when total is negative, else as contributors (value, total).
     */
    private static JsonArray mostFrequent(List<JsonObject> trips, String field, String type, int total) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (JsonObject t : trips) if (text(t, field) != null) counts.merge(text(t, field), 1, Integer::sum);
        List<Map.Entry<String, Integer>> top = new ArrayList<>(counts.entrySet());
        top.sort((a, b) -> b.getValue() - a.getValue());
        JsonArray list = new JsonArray();
        for (Map.Entry<String, Integer> e : top.subList(0, Math.min(3, top.size()))) {
            JsonObject o = new JsonObject();
            o.addProperty("type", type);
            o.addProperty(total < 0 ? "name" : "value", e.getKey());
            o.addProperty("count", e.getValue());
            if (total < 0) o.addProperty("percentage", percent(e.getValue(), trips.size()));
            else o.addProperty("total", total);
            list.add(o);
        }
        return list;
    }

    /** Running trips (running=true) or past trips in the body's window, narrowed by delayed if given. */
    private Reply summary(Call c) {
        List<JsonObject> trips = new ArrayList<>();
        String delayed = c.query().get("delayed");
        for (JsonObject t : "true".equals(c.query().get("running")) ? runningTrips(c.user()) : pastTrips(c))
            if (delayed == null || String.valueOf(flag(t, "delayed")).equals(delayed)) trips.add(t);
        JsonObject r = new JsonObject();
        r.addProperty("total_trips", trips.size());
        r.add("most_frequent", mostFrequent(trips, "destname", "destination", -1));
        JsonArray result = new JsonArray();
        result.add(r);
        return ok(c.user(), "Summary", result);
    }

    /** Trips, delayed trips and untracked trips of the last 7 days against the 7 days before, with their major contributors. */
    private Reply mainCounters(Call c) {
        List<JsonObject> all = new ArrayList<>(liveTrips(c.user()));
        all.removeIf(t -> !flag(t, "running"));
        all.addAll(pastTrips(c.user()));
        long now = System.currentTimeMillis(), week = 7 * DAY;
        String[][] cards = {{"trips", "Trips"}, {"delayed", "Delayed trips"}, {"not_tracked", "Not tracked"}};
        JsonArray result = new JsonArray();
        for (String[] card : cards) {
            List<JsonObject> current = new ArrayList<>();
            int previous = 0;
            for (JsonObject t : all) {
                boolean counts = card[0].equals("trips") || (card[0].equals("delayed") ? flag(t, "delayed") : !flag(t, "tracked"));
                long start = num(t, "start_time");
                if (!counts) continue;
                if (start > now - week) current.add(t);
                else if (start > now - 2 * week) previous++;
            }
            JsonObject change = new JsonObject();
            change.addProperty("amount", previous == 0 ? (current.isEmpty() ? 0 : 100) : Math.abs(current.size() - previous) * 100 / previous);
            change.addProperty("increasing", current.size() >= previous);
            JsonArray contributors = new JsonArray();
            for (String[] dim : new String[][] {{"vendor", "Vendor"}, {"destname", "Destination"}, {"srcname", "Source"}}) {
                JsonArray group = mostFrequent(current, dim[0], dim[1], current.size());
                if (!group.isEmpty()) contributors.add(group);
            }
            JsonObject o = new JsonObject();
            o.addProperty("key", card[0]);
            o.addProperty("label", card[1]);
            o.addProperty("count", current.size());
            o.add("change", change);
            o.add("major_contributors", contributors);
            result.add(o);
        }
        return ok(c.user(), "Main counters", result);
    }

    // --- consents: the user's SIM-tracking consents (asked in consentStatus above), without the
    // subscriber's pending reply and the position sent with the ask ---

    private static JsonObject consentRow(JsonObject row) {
        JsonObject o = row.deepCopy();
        o.remove("reply");
        o.remove("loc");
        return o;
    }

    private Reply consents(Call c) {
        JsonArray result = new JsonArray();
        for (JsonElement e : array(user(c.user()), "consents")) result.add(consentRow(e.getAsJsonObject()));
        return ok(c.user(), result.size() + " consents", result);
    }

    // --- notification centre: computed from the state; CONSENT_PENDING lists pending consents,
    // DELAY_GT_12_HRS running trips not tracked for more than 12 hours ---

    private static JsonObject payload(String title, String body, String tripId, int id, String category, String phone,
                                      String vehicle, long date, String... actions) {
        JsonObject p = new JsonObject();
        p.addProperty("title", title);
        p.addProperty("body", body);
        p.addProperty("tripId", tripId);
        JsonObject config = new JsonObject();
        config.addProperty("type", 0);
        config.addProperty("notification_id", id);
        config.addProperty("category", category);
        JsonArray list = new JsonArray();
        for (String a : actions) {
            JsonObject action = new JsonObject();
            action.addProperty("label", a.substring(a.indexOf('_') + 1));
            action.addProperty("value", a);
            list.add(action);
        }
        config.add("action", list);
        p.add("config", config);
        JsonObject details = new JsonObject();
        details.addProperty("phone", phone);
        details.addProperty("vehicle", vehicle);
        details.addProperty("date", String.valueOf(date));
        p.add("details", details);
        return p;
    }

    private Reply notifications(Call c) {
        String type = c.query().get("type");
        JsonArray result = new JsonArray();
        if ("CONSENT_PENDING".equals(type)) {
            for (JsonElement e : array(user(c.user()), "consents")) {
                JsonObject row = e.getAsJsonObject();
                if (!"PENDING".equals(row.get("consent").getAsString())) continue;
                String number = row.get("number").getAsString();
                JsonObject trip = trip(c, "device", number);
                result.add(payload("Consent pending", number + " has not allowed tracking yet",
                        trip == null ? null : trip.get("_id").getAsString(), result.size() + 1, "CONSENT", number,
                        trip == null ? null : trip.get("vehicle").getAsString(), System.currentTimeMillis(), "ACTION_CONSENT"));
            }
        } else if ("DELAY_GT_12_HRS".equals(type)) {
            long limit = System.currentTimeMillis() - 12 * HOUR;
            for (JsonElement e : user(c.user()).getAsJsonArray("trips")) {
                JsonObject trip = e.getAsJsonObject();
                long tracked = trip.getAsJsonObject("last_ping").get("last_tracked").getAsLong();
                if (!trip.get("running").getAsBoolean() || tracked >= limit) continue;
                String vehicle = trip.get("vehicle").getAsString();
                result.add(payload("Delay of more than 12 hours", vehicle + " has not been tracked for more than 12 hours",
                        trip.get("_id").getAsString(), result.size() + 1, "DELAY", trip.get("device").getAsString(), vehicle,
                        tracked, "ACTION_CALL"));
            }
        } else {
            return fail(200, "Unknown notification type " + type);
        }
        return ok(c.user(), result.size() + " notifications", result);
    }

    // --- notification settings: the user's list, saved by title ---

    private Reply notificationSettings(Call c) {
        return ok(c.user(), "Notification settings", array(user(c.user()), "notification_settings"));
    }

    private Reply saveNotificationSettings(Call c) {
        if (!c.body().isJsonArray()) return fail(200, "No settings");
        JsonArray settings = array(user(c.user()), "notification_settings");
        int saved = 0;
        for (JsonElement e : c.body().getAsJsonArray()) {
            JsonObject s = byId(settings, "title", e.getAsJsonObject().get("title").getAsString());
            if (s == null) continue;
            s.add("value", e.getAsJsonObject().get("value"));
            saved++;
        }
        return ok(c.user(), saved + " notification settings saved");
    }

    // --- GPS tracking: a running trip's position and time become its last ping ---

    private Reply locationUpdateGps(Call c) {
        JsonObject trip = trip(c, "_id", c.str("tripId"));
        if (trip == null) return fail(200, "Unknown trip " + c.str("tripId"));
        if (!trip.get("running").getAsBoolean()) return fail(200, "Trip " + c.str("tripId") + " is not running");
        JsonElement loc = c.json().get("loc");
        if (loc == null || !loc.isJsonArray() || loc.getAsJsonArray().size() != 2) return fail(200, "Location is required");
        JsonObject ping = trip.getAsJsonObject("last_ping");
        ping.add("loc", loc);
        ping.add("last_tracked", c.json().get("time"));
        return ok(c.user(), "Location updated for " + trip.get("vehicle").getAsString());
    }
}
