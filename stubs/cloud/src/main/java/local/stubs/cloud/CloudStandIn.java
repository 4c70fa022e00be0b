/*
 * Stand-in for the vendor cloud (a plain stand-in: a server the project can't have).
 *
 * A small HTTP server on this machine (JDK com.sun.net.httpserver) that answers the cloud endpoints
 * the code calls from what it holds in memory: one account (e-mail and password), the app ids and
 * tokens allowed to act for it, tables of JSON rows (devices, beacons, ...) seeded through put() or
 * posted by the code, and the bodies posted to it. Requests other than the open ones (login, reset
 * password) need the session cookie set by login or Basic auth of an allowed app id and token.
 * Errors answer {"message": ...} with their status, the shape the code's error handler reads.
 *
 * Each endpoint group registers its routes from its own class (CoreSdkEndpoints, ProximityEndpoints,
 * MirrorEndpoints, ManagementEndpoints, AppEndpoints, FirmwareFileEndpoints); further groups go beside them in the same style and are registered in the
 * constructor. A route may ask for an Accept header (the same path can answer JSON or bytes).
 */
package local.stubs.cloud;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CloudStandIn implements Closeable {

    /** The system property every cloud base URL of the code reads; tests point it at this server. */
    public static final String URL_PROPERTY = "cloud.url";

    static final String SESSION_COOKIE = "session";

    private final HttpServer server;
    private final List<Route> routes = new ArrayList<>();
    private final Map<String, Map<String, JsonObject>> tables = new HashMap<>();
    private final Map<String, List<JsonElement>> received = new HashMap<>();
    private final Map<String, String> appTokens = new HashMap<>();
    private final Set<String> sessions = new HashSet<>();
    private final JsonObject user = new JsonObject();
    private final String password;
    private int pageSize = 100;

    /** Starts the server on the host and port of the url (port 0 or none: any free port). */
    public CloudStandIn(String url, String email, String password) throws IOException {
        URI uri = URI.create(url);
        this.password = password;
        user.addProperty("email", email);
        user.addProperty("is_admin", false);
        MirrorEndpoints.register(this);
        CoreSdkEndpoints.register(this);
        ProximityEndpoints.register(this);
        ManagementEndpoints.register(this);
        AppEndpoints.register(this);
        LteEndpoints.register(this);
        FirmwareFileEndpoints.register(this);
        server = HttpServer.create(new InetSocketAddress(uri.getHost(), Math.max(uri.getPort(), 0)), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    /** Starts the server at the address the setting names (the build sets it for tests). */
    public static CloudStandIn atSetting(String email, String password) throws IOException {
        String url = System.getProperty(URL_PROPERTY);
        if (url == null) {
            throw new IllegalStateException(URL_PROPERTY + " is not set");
        }
        return new CloudStandIn(url, email, password);
    }

    public String url() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    public synchronized CloudStandIn allowApp(String appId, String appToken) {
        appTokens.put(appId, appToken);
        return this;
    }

    /** Rows per page of the paged (v3) lists. */
    public synchronized CloudStandIn pageSize(int rows) {
        pageSize = rows;
        return this;
    }

    /** Stores a row; ids are matched without regard to case. */
    public synchronized JsonObject put(String table, String id, JsonObject row) {
        table(table).put(key(id), row);
        return row;
    }

    public synchronized JsonObject get(String table, String id) {
        return table(table).get(key(id));
    }

    /** Takes a row away; answers it (null when there was none). */
    public synchronized JsonObject remove(String table, String id) {
        return table(table).remove(key(id));
    }

    /** The bodies posted under a name (e.g. "telemetry"), oldest first. */
    public synchronized List<JsonElement> received(String name) {
        return new ArrayList<>(list(name));
    }

    Map<String, JsonObject> table(String name) {
        return tables.computeIfAbsent(name, n -> new LinkedHashMap<>());
    }

    List<JsonElement> list(String name) {
        return received.computeIfAbsent(name, n -> new ArrayList<>());
    }

    JsonObject user() {
        return user;
    }

    int pageSize() {
        return pageSize;
    }

    /** A new session for the account's e-mail and password, or null when they don't match. */
    String openSession(String email, String password) {
        if (email == null || !email.equalsIgnoreCase(user.get("email").getAsString())
                || !this.password.equals(password)) {
            return null;
        }
        String session = UUID.randomUUID().toString();
        sessions.add(session);
        return session;
    }

    static String key(String id) {
        return id.toLowerCase(Locale.ROOT);
    }

    /** A route that needs the session cookie or an app's Basic auth. */
    void route(String method, String path, Handler handler) {
        route(method, path, null, handler);
    }

    /** A route that needs the session cookie or an app's Basic auth, for requests that accept this type. */
    void route(String method, String path, String accept, Handler handler) {
        routes.add(new Route(method, Pattern.compile(path), false, accept, handler));
    }

    /** A route anyone may call. */
    void openRoute(String method, String path, Handler handler) {
        routes.add(new Route(method, Pattern.compile(path), true, null, handler));
    }

    /** Answers a call with the JSON body, bytes (application/octet-stream), or null for 204 No Content. */
    interface Handler {
        Object answer(Call call);
    }

    /** Answers the request with {"message": ...} and the status. */
    static final class Failure extends RuntimeException {
        final int status;

        Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    static final class Call {
        final HttpExchange exchange;
        private final Matcher path;
        private final byte[] bytes;
        private final String body;

        Call(HttpExchange exchange, Matcher path, byte[] bytes) {
            this.exchange = exchange;
            this.path = path;
            this.bytes = bytes;
            this.body = new String(bytes, StandardCharsets.UTF_8);
        }

        byte[] bytes() {
            return bytes.clone();
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        String path(int group) {
            return decode(path.group(group));
        }

        String query(String name) {
            return params(exchange.getRequestURI().getRawQuery()).get(name);
        }

        Map<String, String> form() {
            return params(body);
        }

        JsonElement json() {
            return new JsonParser().parse(body);
        }

        JsonObject object() {
            JsonElement json = json();
            if (!json.isJsonObject()) {
                throw new Failure(400, "A JSON object is expected");
            }
            return json.getAsJsonObject();
        }
    }

    private static final class Route {
        final String method;
        final Pattern path;
        final boolean open;
        final String accept;
        final Handler handler;

        Route(String method, Pattern path, boolean open, String accept, Handler handler) {
            this.method = method;
            this.path = path;
            this.open = open;
            this.accept = accept;
            this.handler = handler;
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        int status = 200;
        Object answer;
        try {
            answer = dispatch(exchange);
        } catch (Failure failure) {
            status = failure.status;
            answer = message(failure.getMessage());
        } catch (RuntimeException e) {
            status = 400;
            answer = message(e.toString());
        }
        if (answer == null) {
            exchange.sendResponseHeaders(204, -1);
        } else if (answer instanceof byte[]) {
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            exchange.sendResponseHeaders(status, ((byte[]) answer).length);
            exchange.getResponseBody().write((byte[]) answer);
        } else {
            byte[] bytes = new Gson().toJson((JsonElement) answer).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
        }
        exchange.close();
    }

    private synchronized Object dispatch(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        boolean pathKnown = false;
        for (Route route : routes) {
            Matcher matcher = route.path.matcher(path);
            if (!matcher.matches()) {
                continue;
            }
            pathKnown = true;
            String accept = exchange.getRequestHeaders().getFirst("Accept");
            if (!route.method.equals(exchange.getRequestMethod())
                    || route.accept != null && (accept == null || !accept.contains(route.accept))) {
                continue;
            }
            if (!route.open && !authorized(exchange.getRequestHeaders())) {
                throw new Failure(401, "Not authorized");
            }
            return route.handler.answer(new Call(exchange, matcher, read(exchange.getRequestBody())));
        }
        throw new Failure(pathKnown ? 405 : 404, "No route for " + exchange.getRequestMethod() + " " + path);
    }

    private boolean authorized(Headers headers) {
        String cookie = headers.getFirst("Cookie");
        if (cookie != null) {
            for (String pair : cookie.split(";")) {
                String[] nameValue = pair.trim().split("=", 2);
                if (nameValue.length == 2 && nameValue[0].equals(SESSION_COOKIE) && sessions.contains(nameValue[1])) {
                    return true;
                }
            }
        }
        String authorization = headers.getFirst("Authorization");
        if (authorization != null && authorization.startsWith("Basic ")) {
            String[] idToken = new String(Base64.getDecoder().decode(authorization.substring(6).trim()),
                    StandardCharsets.UTF_8).split(":", 2);
            return idToken.length == 2 && idToken[1].equals(appTokens.get(idToken[0]));
        }
        return false;
    }

    static JsonObject message(String text) {
        JsonObject message = new JsonObject();
        message.addProperty("message", text);
        return message;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static Map<String, String> params(String encoded) {
        Map<String, String> params = new HashMap<>();
        if (encoded != null) {
            for (String pair : encoded.split("&")) {
                String[] nameValue = pair.split("=", 2);
                params.put(decode(nameValue[0]), nameValue.length == 2 ? decode(nameValue[1]) : "");
            }
        }
        return params;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
