/*
 * Stand-in for the passenger app's backend (not the real one). One small program for tests and
 * the start script: HTTP on 127.0.0.1 (the app's REST services, web pages, uploaded avatars, the
 * card-gateway form, Google-style map web services computed from the place list, and the
 * non-app endpoints /outbox, /state and /control/...), plus the dispatch side over the local
 * RabbitMQ broker (Dispatch).
 *
 * Settings (system property or environment variable): STUB_PORT (18765), STUB_DATA
 * (stubs/server/data), AMQP_HOST (127.0.0.1), AMQP_PORT (5672), AMQP_PASSWORD (the password the
 * app's BaseAmqp holds for the user "passenger").
 *
 * Run: java -cp stubs/server/target/classes:stubs/server/target/lib/* stubserver.Main
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import static stubserver.State.d;
import static stubserver.State.find;
import static stubserver.State.obj;
import static stubserver.State.s;

public class Main {
    /** Default broker password: the one BaseAmqp holds, kept as a char array as BaseAmqp keeps it. */
    private static final char[] AMQP_PASSWORD = {'C', 'H', 'A', 'N', 'G', 'E', '_', 'M', 'E'};

    static State st;
    static Api api;
    static Dispatch dispatch;

    public static void main(String[] args) throws IOException {
        System.setProperty("java.awt.headless", "true");
        System.setOut(new java.io.PrintStream(new java.io.FileOutputStream(java.io.FileDescriptor.out), true, StandardCharsets.UTF_8));
        int port = Integer.parseInt(setting("STUB_PORT", "18765"));
        Path dir = Paths.get(setting("STUB_DATA", "stubs/server/data"));
        st = new State(dir, "http://127.0.0.1:" + port + "/");
        api = new Api(st);
        dispatch = new Dispatch(st, setting("AMQP_HOST", "127.0.0.1"), Integer.parseInt(setting("AMQP_PORT", "5672")),
                "passenger", setting("AMQP_PASSWORD", String.copyValueOf(AMQP_PASSWORD)));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        server.createContext("/", Main::handle);
        server.setExecutor(Executors.newFixedThreadPool(8));
        server.start();
        System.out.println("stub backend on " + st.base + " (data " + dir.toAbsolutePath() + ")");
        dispatch.start();
    }

    static String setting(String name, String def) {
        String v = System.getProperty(name, System.getenv(name));
        return v == null || v.isEmpty() ? def : v;
    }

    // ----- HTTP

    /** An answer: status, content type and body. */
    record Answer(int status, String type, byte[] body, String location) {
        static Answer json(int status, JsonElement e) {
            return new Answer(status, "application/json; charset=utf-8", State.GSON.toJson(e).getBytes(StandardCharsets.UTF_8), null);
        }

        static Answer html(int status, String html) {
            return new Answer(status, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8), null);
        }

        static Answer redirect(String url) {
            return new Answer(302, "text/plain", new byte[0], url);
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath();
        byte[] body = ex.getRequestBody().readAllBytes();
        Map<String, String> q = form(ex.getRequestURI().getRawQuery());
        String note = "";
        Answer a;
        try {
            if ("POST".equals(method) && (path.equals("/api") || path.equals("/sysconfig"))) {
                JsonObject req = JsonParser.parseString(text(body)).getAsJsonObject();
                JsonObject ans = api.handle(req);
                note = s(req, "serviceName") + " -> " + s(ans.getAsJsonObject("error"), "code");
                a = Answer.json(200, ans);
            } else if (path.equals("/init")) {
                a = Answer.json(200, Api.ok());
            } else if (path.equals("/ntf.json")) {
                JsonObject n = st.config.getAsJsonObject("ntf").deepCopy();
                n.addProperty("link", st.base + s(n, "link"));
                a = new Answer(200, "application/json; charset=utf-8",
                        (obj("android", n) + "\n").getBytes(StandardCharsets.UTF_8), null);
            } else if (path.matches("/web/[a-z_]+\\.html") && Files.exists(st.dir.resolve(path.substring(1)))) {
                a = Answer.html(200, Files.readString(st.dir.resolve(path.substring(1)), StandardCharsets.UTF_8));
            } else if (path.startsWith("/avatar/")) {
                a = avatar(path.substring(1));
            } else if (path.matches("/occ/qr/[0-9]+\\.png")) {
                a = occQr(path.substring(8, path.length() - 4));
            } else if (path.startsWith("/cybs/")) {
                q.putAll(form(new String(body, StandardCharsets.UTF_8)));
                a = cybs(method, path, q);
            } else if (path.startsWith("/maps/api/")) {
                a = Answer.json(200, maps(path.substring("/maps/api/".length()), q));
            } else if (path.equals("/outbox")) {
                JsonArray arr = new JsonArray();
                synchronized (st) {
                    for (JsonObject o : st.outbox) {
                        if (!q.containsKey("to") || q.get("to").equals(s(o, "to"))) {
                            arr.add(o.deepCopy());
                        }
                    }
                }
                a = Answer.json(200, arr);
            } else if (path.equals("/state")) {
                a = Answer.json(200, st.dump());
            } else if (path.equals("/control/reset") && "POST".equals(method)) {
                st.reset();
                a = Answer.json(200, obj("ok", true));
            } else if (path.startsWith("/control/") && "POST".equals(method)) {
                q.putAll(form(new String(body, StandardCharsets.UTF_8)));
                JsonObject r = dispatch.control(path.substring("/control/".length()), q);
                r.addProperty("ok", true);
                a = Answer.json(200, r);
            } else {
                a = Answer.json(404, obj("ok", false, "error", "not found: " + method + " " + path));
            }
        } catch (IllegalArgumentException | IllegalStateException | com.google.gson.JsonParseException e) {
            // a bad control action or map query: 409/400 with the reason; a body that is no JSON object: 400 with an error code
            a = path.startsWith("/control/") ? Answer.json(409, obj("ok", false, "error", String.valueOf(e.getMessage())))
                    : path.startsWith("/maps/") ? Answer.json(400, obj("ok", false, "error", String.valueOf(e.getMessage())))
                    : Answer.json(400, Api.err("1001", "Yêu cầu không hợp lệ: " + e.getMessage()));
        } catch (Exception e) {
            e.printStackTrace();
            a = Answer.json(500, obj("ok", false, "error", e.toString()));
        }
        System.out.println("HTTP " + method + " " + ex.getRequestURI() + (note.isEmpty() ? "" : " " + note) + " -> " + a.status());
        if (a.location() != null) {
            ex.getResponseHeaders().set("Location", a.location());
        }
        ex.getResponseHeaders().set("Content-Type", a.type());
        ex.sendResponseHeaders(a.status(), a.body().length == 0 ? -1 : a.body().length);
        if (a.body().length > 0) {
            ex.getResponseBody().write(a.body());
        }
        ex.close();
    }

    /** A request body: UTF-8 when it is valid UTF-8, else ISO-8859-1 (what the app's StringEntity(String) sends). */
    static String text(byte[] body) {
        try {
            return StandardCharsets.UTF_8.newDecoder().decode(java.nio.ByteBuffer.wrap(body)).toString();
        } catch (java.nio.charset.CharacterCodingException e) {
            return new String(body, StandardCharsets.ISO_8859_1);
        }
    }

    /** Query string or form body as a map (UTF-8, "+" is a space). */
    static Map<String, String> form(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String p : raw.split("&")) {
                int i = p.indexOf('=');
                if (i > 0) {
                    m.put(URLDecoder.decode(p.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(p.substring(i + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return m;
    }

    static String esc(String t) {
        return t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String page(String title, String body) {
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + esc(title) + "</title></head>\n<body><h1>" + esc(title) + "</h1>\n" + body + "\n</body></html>\n";
    }

    /** Uploaded avatars; drivers' avatars are drawn (a square in a colour of their own). */
    private static Answer avatar(String path) throws IOException {
        byte[] image;
        synchronized (st) {
            image = st.avatars.get(path);
            JsonObject v = find(st.vehicles, "avatarUrl", path);
            if (image == null && v != null) {
                BufferedImage im = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
                Graphics2D g = im.createGraphics();
                g.setColor(Color.getHSBColor((s(v, "driverName").hashCode() & 0xff) / 255f, 0.5f, 0.8f));
                g.fillRect(0, 0, 96, 96);
                g.setColor(Color.WHITE);
                g.fillOval(28, 14, 40, 40);
                g.fillOval(14, 58, 68, 60);
                g.dispose();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(im, "png", out);
                image = out.toByteArray();
            }
        }
        return image == null ? Answer.json(404, obj("ok", false, "error", "no image " + path))
                : new Answer(200, "image/png", image, null);
    }

    /**
     * A prepaid card's code picture. The issuer's QR code is not rebuilt: the card number's digits
     * are drawn as an 8x8 grid, 4 squares a digit, dark for a 1 bit.
     */
    private static Answer occQr(String pan) throws IOException {
        synchronized (st) {
            if (find(st.occ, "pan", pan) == null) {
                return Answer.json(404, obj("ok", false, "error", "no card " + pan));
            }
        }
        BufferedImage im = new BufferedImage(160, 160, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = im.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 160, 160);
        g.setColor(Color.BLACK);
        for (int i = 0; i < Math.min(64, pan.length() * 4); i++) {
            if (((pan.charAt(i / 4) - '0') >> (i % 4) & 1) == 1) {
                g.fillRect(16 + i % 8 * 16, 16 + i / 8 * 16, 16, 16);
            }
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(im, "png", out);
        return new Answer(200, "image/png", out.toByteArray(), null);
    }

    // ----- card gateway (not rebuilt): the signed form, the 3-D Secure page and the result page

    private static Answer cybs(String method, String path, Map<String, String> q) {
        boolean en = "en".equals(q.get("lang"));
        synchronized (st) {
            switch (method + " " + path) {
                case "GET /cybs/signed":
                    return Answer.html(200, page(en ? "Link a card" : "Liên kết thẻ",
                            "<form method=\"post\" action=\"" + st.base + "cybs/signed\">"
                                    + "<input type=\"hidden\" name=\"passengerId\" value=\"" + esc(q.getOrDefault("passengerId", "")) + "\">"
                                    + "<input type=\"hidden\" name=\"lang\" value=\"" + esc(q.getOrDefault("lang", "")) + "\">\n"
                                    + field(en ? "Card number" : "Số thẻ", "pan") + field(en ? "Expiry month" : "Tháng hết hạn", "expiryMonth")
                                    + field(en ? "Expiry year" : "Năm hết hạn", "expiryYear") + field("CVV", "cvNumber")
                                    + field(en ? "First name" : "Tên", "firstname") + field(en ? "Last name" : "Họ", "lastname")
                                    + "<p><label><input type=\"checkbox\" name=\"active\" value=\"1\" checked> "
                                    + (en ? "Pay with this card" : "Thanh toán bằng thẻ này") + "</label></p>\n"
                                    + "<p><button type=\"submit\">" + (en ? "Link card" : "Liên kết") + "</button></p></form>"));
                case "POST /cybs/signed": {
                    String pid = q.getOrDefault("passengerId", ""), pan = q.getOrDefault("pan", "").replaceAll("[ -]", "");
                    String result = st.account(pid) == null ? "1002" : !Api.validPan(pan) ? "1001" : "1000";
                    if (result.equals("1000")) {
                        st.addCard(pid, pan, "1".equals(q.get("active")));
                    }
                    return Answer.redirect(st.base + "cybs/finish?result=" + result);
                }
                case "GET /cybs/auth": {
                    JsonObject p = find(st.pendingCards, "id", q.getOrDefault("id", ""));
                    if (p == null) {
                        return Answer.html(404, page("3-D Secure", "<p>Không tìm thấy giao dịch.</p>"));
                    }
                    String pan = s(p, "pan");
                    return Answer.html(200, page("3-D Secure", "<p>Xác thực thẻ **** " + esc(pan.substring(pan.length() - 4)) + "</p>"
                            + "<form method=\"post\" action=\"" + st.base + "cybs/auth\"><input type=\"hidden\" name=\"id\" value=\""
                            + esc(s(p, "id")) + "\"><button type=\"submit\">Xác nhận</button></form>"));
                }
                case "POST /cybs/auth": {
                    JsonObject p = find(st.pendingCards, "id", q.getOrDefault("id", ""));
                    if (p != null) {
                        st.pendingCards.remove(p);
                        st.addCard(s(p, "passengerId"), s(p, "pan"), false);
                    }
                    return Answer.redirect(st.base + "cybs/finish?result=" + (p == null ? "1001" : "1000"));
                }
                case "GET /cybs/finish":
                    return Answer.html(200, page("1000".equals(q.get("result")) ? "Liên kết thẻ thành công" : "Liên kết thẻ không thành công",
                            "<p>result=" + esc(q.getOrDefault("result", "")) + "</p>"));
                default:
                    return Answer.json(404, obj("ok", false, "error", "not found: " + method + " " + path));
            }
        }
    }

    private static String field(String label, String name) {
        return "<p><label>" + esc(label) + "<br><input name=\"" + name + "\"></label></p>\n";
    }

    // ----- Google-style map web services, computed from the place list

    private static JsonObject maps(String service, Map<String, String> q) {
        synchronized (st) {
            switch (service) {
                // Google's reverse geocoding returns several addresses with components and types.
                // Here the one result is the listed place nearest to the point, however far away
                // it is, and it carries only place_id, name, formatted_address and location.
                case "geocode/json": {
                    double[] p = latLng(q.getOrDefault("latlng", ""));
                    if (p == null) {
                        return obj("status", "INVALID_REQUEST", "results", new JsonArray());
                    }
                    JsonArray results = new JsonArray();
                    results.add(placeJson(nearest(p[0], p[1])));
                    return obj("status", "OK", "results", results);
                }
                // Google accepts addresses and place IDs as origin and destination. Here only a
                // "lat,lng" pair parses, and anything else gives INVALID_REQUEST with no routes.
                case "directions/json":
                    return directions(latLng(q.getOrDefault("origin", "")), latLng(q.getOrDefault("destination", "")));
                // Google caps predictions at five and adds terms and matched substrings. Here
                // every listed place whose name and address contain the input is returned, each
                // with only place_id and description.
                case "place/autocomplete/json": {
                    String input = State.plain(q.getOrDefault("input", "").trim());
                    JsonArray predictions = new JsonArray();
                    for (JsonObject pl : st.places) {
                        if (!input.isEmpty() && State.plain(s(pl, "name") + ", " + s(pl, "address")).contains(input)) {
                            predictions.add(obj("place_id", s(pl, "id"), "description", s(pl, "name") + ", " + s(pl, "address")));
                        }
                    }
                    return obj("status", input.isEmpty() ? "INVALID_REQUEST" : predictions.size() == 0 ? "ZERO_RESULTS" : "OK",
                            "predictions", predictions);
                }
                // Both placeid and place_id are read here. The result holds only the fields
                // placeJson builds, not Google's full details such as address components, types or
                // opening hours.
                case "place/details/json": {
                    JsonObject pl = find(st.places, "id", q.getOrDefault("placeid", q.getOrDefault("place_id", "")));
                    return pl == null ? obj("status", "NOT_FOUND") : obj("status", "OK", "result", placeJson(pl));
                }
                default:
                    throw new IllegalArgumentException("unknown map service " + service);
            }
        }
    }

    private static double[] latLng(String t) {
        String[] p = t.split(",");
        try {
            return p.length == 2 ? new double[]{Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim())} : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static JsonObject nearest(double lat, double lng) {
        JsonObject best = null;
        for (JsonObject pl : st.places) {
            if (best == null || State.km(lat, lng, d(pl, "lat"), d(pl, "lng")) < State.km(lat, lng, d(best, "lat"), d(best, "lng"))) {
                best = pl;
            }
        }
        return best;
    }

    private static JsonObject placeJson(JsonObject pl) {
        return obj("place_id", s(pl, "id"), "name", s(pl, "name"), "formatted_address", s(pl, "name") + ", " + s(pl, "address"),
                "geometry", obj("location", obj("lat", pl.get("lat"), "lng", pl.get("lng"))));
    }

    /** One straight-line route: distance in m, time at speedKmh, the line as an encoded polyline. */
    private static JsonObject directions(double[] from, double[] to) {
        if (from == null || to == null) {
            return obj("status", "INVALID_REQUEST", "routes", new JsonArray());
        }
        // Google follows roads and splits a route into many steps. Here a route has one leg with
        // one straight step, and its time is that distance at the configured speedKmh. For
        // example, 6 km at 30 km/h gives 720 s, shown as "6.0 km" and "12 mins".
        double km = State.km(from[0], from[1], to[0], to[1]);
        long meters = Math.round(km * 1000), seconds = Math.round(km / st.config.get("speedKmh").getAsDouble() * 3600);
        long mins = Math.max(1, Math.round(seconds / 60.0));
        JsonObject distance = obj("text", meters < 1000 ? meters + " m" : String.format("%.1f km", km), "value", meters);
        JsonObject duration = obj("text", mins < 60 ? mins + (mins == 1 ? " min" : " mins")
                : mins / 60 + (mins / 60 == 1 ? " hour " : " hours ") + mins % 60 + " mins", "value", seconds);
        JsonObject start = obj("lat", from[0], "lng", from[1]), end = obj("lat", to[0], "lng", to[1]);
        String line = polyline(List.of(from, to));
        JsonArray steps = new JsonArray();
        steps.add(obj("distance", distance, "duration", duration, "start_location", start, "end_location", end,
                "polyline", obj("points", line), "travel_mode", "DRIVING"));
        JsonArray legs = new JsonArray();
        legs.add(obj("distance", distance, "duration", duration, "start_location", start, "end_location", end,
                "start_address", s(placeJson(nearest(from[0], from[1])), "formatted_address"),
                "end_address", s(placeJson(nearest(to[0], to[1])), "formatted_address"), "steps", steps));
        JsonArray routes = new JsonArray();
        routes.add(obj("summary", "", "legs", legs, "overview_polyline", obj("points", line)));
        return obj("status", "OK", "routes", routes);
    }

    /** Google's encoded polyline format. */
    static String polyline(List<double[]> points) {
        StringBuilder sb = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (double[] p : new ArrayList<>(points)) {
            long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
            for (long v : new long[]{lat - lastLat, lng - lastLng}) {
                v = v < 0 ? ~(v << 1) : v << 1;
                while (v >= 0x20) {
                    sb.append((char) ((0x20 | (v & 0x1f)) + 63));
                    v >>= 5;
                }
                sb.append((char) (v + 63));
            }
            lastLat = lat;
            lastLng = lng;
        }
        return sb.toString();
    }
}
