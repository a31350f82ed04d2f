/*
 * Stand-in of the account-profile and session-profile services (api.mojang.com and
 * sessionserver.mojang.com) for this project's tests and console. It serves loopback only,
 * and every answer is computed from the request: nothing is canned.
 *
 *   GET /users/profiles/minecraft/<name>   200 {"id", "name"} for 3 to 16 letters, digits or _
 *   GET /session/minecraft/profile/<id>    200 {"id", "name", "properties": [textures]} for an
 *                                          id handed out above (the query string is ignored)
 * Anything else gets 204 No Content. Start it with: java standin.ProfileService <port> (0 = any).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.HexFormat;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

public final class ProfileService {
    private static final String PROFILE_PATH = "/users/profiles/minecraft/";
    private static final String SESSION_PATH = "/session/minecraft/profile/";

    private final HttpServer server;
    private final Map<String, String> namesById = new ConcurrentHashMap<>();
    private final AtomicInteger requests = new AtomicInteger();

    private ProfileService(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(PROFILE_PATH, exchange -> answer(exchange, PROFILE_PATH, this::profile));
        server.createContext(SESSION_PATH, exchange -> answer(exchange, SESSION_PATH, this::session));
    }

    public static void main(String[] args) throws IOException {
        ProfileService service = start(Integer.parseInt(args[0]));
        System.out.println("Profile service stand-in on http://127.0.0.1:" + service.port());
    }

    public static ProfileService start(int port) throws IOException {
        ProfileService service = new ProfileService(port);
        service.server.start();
        return service;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Number of requests answered so far, on either path. */
    public int requests() {
        return requests.get();
    }

    public void stop() {
        server.stop(0);
    }

    private JsonObject profile(String name) {
        // Mojang matches names regardless of case and returns the stored spelling; here the name
        // comes back as sent and each spelling gets its own id.
        if (!name.matches("[A-Za-z0-9_]{3,16}")) return null;
        // Mojang ids are random per account; this one is the name-based id that offline-mode
        // servers derive, so the same name always gives the same id.
        String id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8))
                .toString().replace("-", "");
        namesById.put(id, name);
        JsonObject json = new JsonObject();
        json.addProperty("id", id);
        json.addProperty("name", name);
        return json;
    }

    private JsonObject session(String id) {
        String name = namesById.get(id);
        if (name == null) return null;
        // No timestamp, so the value, and with it the signature, is the same on every fetch.
        JsonObject skin = new JsonObject();
        skin.addProperty("url", "http://textures.invalid/texture/" + sha256Hex(name));
        JsonObject textures = new JsonObject();
        textures.add("SKIN", skin);
        JsonObject decoded = new JsonObject();
        decoded.addProperty("profileId", id);
        decoded.addProperty("profileName", name);
        decoded.add("textures", textures);
        String value = Base64.getEncoder().encodeToString(decoded.toString().getBytes(StandardCharsets.UTF_8));
        JsonObject property = new JsonObject();
        property.addProperty("name", "textures");
        property.addProperty("value", value);
        // Mojang signs the value with its RSA key and sends a signature only when unsigned=false
        // is asked for; here one is always sent, and it is the SHA-256 digest of the value.
        property.addProperty("signature", Base64.getEncoder().encodeToString(sha256(value)));
        JsonArray properties = new JsonArray();
        properties.add(property);
        JsonObject json = new JsonObject();
        json.addProperty("id", id);
        json.addProperty("name", name);
        json.add("properties", properties);
        return json;
    }

    private void answer(HttpExchange exchange, String prefix, Function<String, JsonObject> handler) throws IOException {
        requests.incrementAndGet();
        try (exchange) {
            String rest = exchange.getRequestURI().getPath().substring(prefix.length());
            JsonObject json = "GET".equals(exchange.getRequestMethod()) ? handler.apply(rest) : null;
            if (json == null) {
                exchange.sendResponseHeaders(204, -1);
                return;
            }
            byte[] body = json.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static byte[] sha256(String text) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String sha256Hex(String text) {
        return HexFormat.of().formatHex(sha256(text));
    }
}
