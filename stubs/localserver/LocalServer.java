/*
 * Local stand-in for the HTTP servers the app calls, which can't be had here: its API
 * (https://api.example/v1/ and the staging hosts), Nominatim's place search, Google's Directions
 * service, the avatar upload bucket, the image host of its data and Facebook Graph's profile of a
 * signed-in account (a sign-in service's plain stand-in). It listens on 127.0.0.1 at a
 * free port; HostRedirect sends the app's https requests for those hosts here, path and query
 * unchanged. Paths: /v1/... (API), /search (Nominatim), /maps/api/directions/json (Directions),
 * /upload and /files/<key> (avatar upload and download), /img/<name>.png (placeholder images),
 * /me and /v<version>/me (Graph).
 */
package localserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Every route goes through one handler backed by one in-memory Store, so the public services it
 * answers for are imitated only as far as the app reads their replies. All error replies are JSON,
 * unlike S3, which answers errors with an XML document, and unlike Google's Directions, which
 * reports a bad request with HTTP 200 and a status field.
 */
public final class LocalServer {
    private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"");
    private static final int[] COLOURS = {0xE53935, 0x1E88E5, 0x43A047, 0xFB8C00, 0x8E24AA, 0x00897B, 0x6D4C41, 0x3949AB};

    private final HttpServer server;
    private final ExecutorService threads;
    private final Store store = new Store();

    private LocalServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        threads = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "localserver");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(threads);
        server.createContext("/", this::handle);
    }

    /** Starts a server with fresh data from data.json on 127.0.0.1 at a free port. */
    public static LocalServer start() throws IOException {
        LocalServer s = new LocalServer();
        s.server.start();
        return s;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** What the app sent that is only stored: "feedback", "tracking" or "deviceTokens", each as a JSON text. */
    public List<String> received(String kind) {
        return store.received(kind);
    }

    public void stop() {
        server.stop(0);
        threads.shutdownNow();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            JsonObject params = query(ex.getRequestURI().getRawQuery());
            if (body.length > 0 && !type.startsWith("multipart/")) {
                JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject().entrySet()
                        .forEach(e -> params.add(e.getKey(), e.getValue()));
            }
            if (path.startsWith("/v1/")) {
                json(ex, 200, store.api(method, path.substring(4), params));
            } else if (path.equals("/search")) {
                json(ex, 200, store.places(params));
            } else if (path.matches("/(v[0-9.]+/)?me")) {
                // The token is read only from the access_token query or JSON body value. Graph
                // also accepts it in an Authorization header, which this handler never looks at.
                JsonObject me = store.facebookMe(params);
                if (me != null) json(ex, 200, me);
                else json(ex, 400, graphError("Invalid OAuth access token."));
            } else if (path.equals("/maps/api/directions/json")) {
                json(ex, 200, store.directions(params));
            } else if (path.startsWith("/img/") && path.endsWith(".png")) {
                send(ex, 200, "image/png", png(COLOURS[Math.floorMod(path.hashCode(), COLOURS.length)]));
            } else if (path.equals("/upload") && method.equals("POST")) {
                boolean stored = store.upload(multipart(body, type));
                if (stored) send(ex, 204, null, null);
                else json(ex, 403, message("The upload policy or signature does not match."));
            } else if (path.startsWith("/files/") && store.file(path.substring(7)) != null) {
                // Every stored file is served as image/jpeg, whatever was uploaded, unlike S3,
                // which serves the Content-Type given with the upload. An unknown key falls
                // through to the JSON 404 below, not to S3's XML NoSuchKey error.
                send(ex, 200, "image/jpeg", store.file(path.substring(7)));
            } else {
                json(ex, 404, message("Not found: " + path));
            }
        } catch (Store.Fail f) {
            json(ex, f.status, message(f.getMessage()));
        } catch (RuntimeException e) {
            json(ex, 400, message("Bad request: " + e));
        } finally {
            ex.close();
        }
    }

    /** Graph's error reply, for a token that it does not know. */
    private static JsonObject graphError(String text) {
        JsonObject error = message(text);
        error.addProperty("type", "OAuthException");
        error.addProperty("code", 190);
        JsonObject o = new JsonObject();
        o.add("error", error);
        return o;
    }

    private static JsonObject message(String text) {
        JsonObject o = new JsonObject();
        o.addProperty("message", text);
        return o;
    }

    /** Query parameters as JSON strings; the app's queries start with "?&". */
    private static JsonObject query(String raw) {
        JsonObject o = new JsonObject();
        if (raw == null) return o;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq), value = eq < 0 ? "" : pair.substring(eq + 1);
            o.addProperty(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return o;
    }

    /** The parts of a multipart/form-data body by name. */
    private static Map<String, byte[]> multipart(byte[] body, String contentType) {
        Map<String, byte[]> parts = new HashMap<>();
        int at = contentType.indexOf("boundary=");
        if (at < 0) return parts;
        String boundary = "--" + contentType.substring(at + 9).replace("\"", "");
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher name = PART_NAME.matcher(head < 0 ? "" : part.substring(0, head));
            if (!name.find()) continue;
            String value = part.substring(head + 4);
            if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
            parts.put(name.group(1), value.getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }

    /** A 64x64 PNG of one colour. */
    static byte[] png(int rgb) {
        int size = 64;
        byte[] rows = new byte[size * (1 + 3 * size)];
        for (int i = 0; i < rows.length; i++) {
            int x = i % (1 + 3 * size);
            rows[i] = x == 0 ? 0 : (byte) (rgb >> (16 - 8 * ((x - 1) % 3)));
        }
        try {
            ByteArrayOutputStream image = new ByteArrayOutputStream(), packed = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(packed)) {
                z.write(rows);
            }
            DataOutputStream out = new DataOutputStream(image);
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(out, "IHDR", new byte[] {0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0});
            chunk(out, "IDAT", packed.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return image.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        out.writeInt(data.length);
        out.write(name);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }

    private static void json(HttpExchange ex, int status, JsonElement body) throws IOException {
        send(ex, status, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
