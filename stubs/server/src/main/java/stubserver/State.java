/*
 * Stand-in for the passenger app's backend (not the real one): the in-memory state, started from
 * the small JSON files of the data folder, plus the JSON and geometry helpers the other classes use.
 * Every method that reads or changes the state runs under the lock of the one State object.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.Normalizer;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

class State {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeSpecialFloatingPointValues().create();
    static final ZoneId ZONE = ZoneId.of("Asia/Ho_Chi_Minh");
    static final String REQUESTED = "REQUESTED", ACCEPTED = "ACCEPTED", PICKED = "PICKED",
            FINISHED = "FINISHED", CANCELLED = "CANCELLED", NOCAR = "NOCAR";

    final Path dir;
    final String base;
    final Random random = new Random();

    JsonObject config;
    JsonArray groups;
    List<JsonObject> accounts, places, vehicles, centres, promotions, occ, notices;
    List<JsonObject> cards, outbox, rides, schedules, feedback, reports, pendingCards, sent;
    Map<String, byte[]> avatars;
    int seq;

    State(Path dir, String base) {
        this.dir = dir;
        this.base = base;
        reset();
    }

    /** Back to the data files: every account, card, ride, schedule and message made since is dropped. */
    synchronized void reset() {
        config = read("config.json").getAsJsonObject();
        groups = read("traffic_groups.json").getAsJsonArray();
        accounts = list("accounts.json");
        places = list("places.json");
        vehicles = list("vehicles.json");
        centres = list("callcentres.json");
        promotions = list("promotions.json");
        occ = list("occ.json");
        notices = list("notices.json");
        cards = new ArrayList<>();
        outbox = new ArrayList<>();
        rides = list("rides.json");
        schedules = new ArrayList<>();
        feedback = new ArrayList<>();
        reports = new ArrayList<>();
        pendingCards = new ArrayList<>();
        sent = new ArrayList<>();
        avatars = new HashMap<>();
        seq = 5000;
        for (JsonObject a : accounts) {
            if (a.has("cards")) {
                for (JsonElement c : a.remove("cards").getAsJsonArray()) {
                    JsonObject card = c.getAsJsonObject();
                    card.addProperty("passengerId", s(a, "passengerId"));
                    cards.add(card);
                }
            }
        }
        for (JsonObject v : vehicles) {
            v.addProperty("avatarUrl", "avatar/driver-" + s(v, "vehicleId") + ".png");
            v.addProperty("rotate", "0");
        }
        // Finished rides of the data file: car, places, distance and fare filled in, times counted
        // back from now so that they stay within the history's month.
        for (JsonObject r : rides) {
            JsonObject v = find(vehicles, "vehicleId", s(r, "vehicleId")), from = find(places, "id", s(r, "from")),
                    to = find(places, "id", s(r, "to"));
            double km = Math.round(km(from, to) * 10) / 10.0;
            long pick = now() - r.get("daysAgo").getAsLong() * 86400000L;
            JsonObject more = obj("status", FINISHED, "vehicleType", s(v, "type"), "driverName", s(v, "driverName"),
                    "carNo", s(v, "carNo"), "brand", s(v, "brand"), "companyNo", s(v, "companyNo"), "avatarUrl", s(v, "avatarUrl"),
                    "passengerLocation", s(from, "name"), "lat", from.get("lat"), "lng", from.get("lng"),
                    "endLocation", s(to, "name"), "endLat", to.get("lat"), "endLng", to.get("lng"), "km", String.valueOf(km),
                    "amount", String.valueOf(fare(s(v, "type"), km)), "pickTime", String.valueOf(pick),
                    "finishTime", String.valueOf(pick + 1200000L));
            more.entrySet().forEach(e -> r.add(e.getKey(), e.getValue()));
        }
        for (JsonObject p : promotions) {
            p.add("usedBy", new JsonArray());
        }
        for (JsonObject n : notices) {
            n.addProperty("time", String.valueOf(millis(s(n, "time"))));
        }
        for (JsonObject c : occ) {
            for (String k : new String[]{"createdDate", "issuedDate", "expiryDate"}) {
                c.addProperty(k, millis(s(c, k)));
            }
            c.addProperty("qrCode", base + "occ/qr/" + s(c, "pan") + ".png");
        }
    }

    private JsonElement read(String name) {
        try {
            return JsonParser.parseString(Files.readString(dir.resolve(name), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException("data file " + dir.resolve(name) + ": " + e.getMessage(), e);
        }
    }

    private List<JsonObject> list(String name) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : read(name).getAsJsonArray()) {
            l.add(e.getAsJsonObject());
        }
        return l;
    }

    String nextId() {
        return String.valueOf(++seq);
    }

    String code() {
        return String.format("%06d", random.nextInt(1000000));
    }

    /** The SMS/e-mail gateway is not rebuilt: the message is logged and kept in the outbox. */
    void send(String kind, String to, String text, String code) {
        outbox.add(obj("to", to, "kind", kind, "text", text, "code", code, "time", String.valueOf(now())));
        System.out.println("OUTBOX " + kind + " to " + to + ": " + text);
    }

    // ----- accounts, cards, rides

    JsonObject account(String passengerId) {
        return find(accounts, "passengerId", passengerId);
    }

    /** A registered (non-guest) account by mobile number or e-mail. */
    JsonObject byUser(String user) {
        if (user.isEmpty()) {
            return null;
        }
        for (JsonObject a : accounts) {
            if (!a.has("guest") && (user.equals(s(a, "mobile")) || user.equalsIgnoreCase(s(a, "email")))) {
                return a;
            }
        }
        return null;
    }

    JsonObject activeCard(String passengerId) {
        for (JsonObject c : cards) {
            if (passengerId.equals(s(c, "passengerId")) && "ACTIVE".equals(s(c, "status"))) {
                return c;
            }
        }
        return null;
    }

    /** Masked pan (first 6 and last 4 digits); issuer "0" Visa for 4..., "1" MasterCard for 5... */
    JsonObject addCard(String passengerId, String pan, boolean active) {
        if (active) {
            for (JsonObject c : cards) {
                if (passengerId.equals(s(c, "passengerId"))) {
                    c.addProperty("status", "INACTIVE");
                }
            }
        }
        JsonObject card = obj("cardId", nextId(), "passengerId", passengerId,
                "pan", pan.substring(0, 6) + "x".repeat(pan.length() - 10) + pan.substring(pan.length() - 4),
                "issuerCode", pan.startsWith("4") ? "0" : "1", "status", active ? "ACTIVE" : "INACTIVE",
                "createdDate", String.valueOf(now()));
        cards.add(card);
        return card;
    }

    /** The passenger's ride that is not over yet (requested, accepted or picked up), or null. */
    JsonObject activeRide(String passengerId) {
        for (JsonObject r : rides) {
            String st = s(r, "status");
            if (passengerId.equals(s(r, "passengerId")) && (REQUESTED.equals(st) || ACCEPTED.equals(st) || PICKED.equals(st))) {
                return r;
            }
        }
        return null;
    }

    /** The ride a car is serving (accepted or picked up), or null. */
    JsonObject rideOfVehicle(String vehicleId) {
        for (JsonObject r : rides) {
            String st = s(r, "status");
            if (vehicleId.equals(s(r, "vehicleId")) && (ACCEPTED.equals(st) || PICKED.equals(st))) {
                return r;
            }
        }
        return null;
    }

    boolean free(JsonObject vehicle) {
        return rideOfVehicle(s(vehicle, "vehicleId")) == null;
    }

    /** "WAITING" while a car has accepted the passenger's ride and not yet picked them up. */
    String waitCarStatus(String passengerId) {
        JsonObject r = activeRide(passengerId);
        return r != null && ACCEPTED.equals(s(r, "status")) ? "WAITING" : "NONE";
    }

    JsonObject promotion(String code) {
        for (JsonObject p : promotions) {
            if (s(p, "code").equalsIgnoreCase(code.trim())) {
                return p;
            }
        }
        return null;
    }

    boolean promotionUsed(JsonObject p, String passengerId) {
        return p.get("used").getAsBoolean() || p.getAsJsonArray("usedBy").contains(new JsonPrimitive(passengerId));
    }

    boolean promotionExpired(JsonObject p) {
        return LocalDate.now(ZONE).isAfter(LocalDate.parse(s(p, "validTo")));
    }

    boolean promotionStarted(JsonObject p) {
        return !LocalDate.now(ZONE).isBefore(LocalDate.parse(s(p, "validFrom")));
    }

    /** Fare of a straight-line ride: opening fare + price per km of the car type, to the nearest 1,000 VND. */
    long fare(String type, double km) {
        JsonObject fares = config.getAsJsonObject("fares");
        JsonObject f = fares.has(type) ? fares.getAsJsonObject(type) : fares.getAsJsonObject("SEATS4");
        return Math.round((f.get("open").getAsDouble() + f.get("perKm").getAsDouble() * km) / 1000) * 1000;
    }

    /** A copy of the state for GET /state, without passwords and PINs. */
    synchronized JsonObject dump() {
        JsonObject o = new JsonObject();
        o.add("accounts", strip(accounts, "password"));
        o.add("cards", strip(cards));
        o.add("rides", strip(rides));
        o.add("schedules", strip(schedules));
        o.add("vehicles", strip(vehicles));
        o.add("promotions", strip(promotions));
        o.add("occ", strip(occ, "pin"));
        o.add("feedback", strip(feedback));
        o.add("reports", strip(reports));
        o.add("pendingCards", strip(pendingCards));
        o.add("notices", strip(notices));
        o.add("amqpSent", strip(sent));
        o.add("avatars", GSON.toJsonTree(avatars.keySet()));
        return o;
    }

    private static JsonArray strip(List<JsonObject> l, String... keys) {
        JsonArray a = new JsonArray();
        for (JsonObject o : l) {
            JsonObject c = o.deepCopy();
            for (String k : keys) {
                c.remove(k);
            }
            a.add(c);
        }
        return a;
    }

    // ----- helpers

    static long now() {
        return System.currentTimeMillis();
    }

    /** "yyyy-MM-dd" or "yyyy-MM-dd HH:mm" in Vietnam time, as epoch milliseconds. */
    static long millis(String date) {
        LocalDateTime t = date.length() > 10
                ? LocalDateTime.parse(date, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"))
                : LocalDate.parse(date).atStartOfDay();
        return t.atZone(ZONE).toInstant().toEpochMilli();
    }

    static String format(long millis) {
        return DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm").withZone(ZONE).format(java.time.Instant.ofEpochMilli(millis));
    }

    /** A value as text: "" when absent or JSON null; numbers keep their JSON spelling. */
    static String s(JsonObject o, String k) {
        if (o == null || !o.has(k) || o.get(k).isJsonNull()) {
            return "";
        }
        JsonElement e = o.get(k);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static double d(JsonObject o, String k) {
        try {
            return Double.parseDouble(s(o, k).trim());
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof JsonElement) {
                o.add((String) kv[i], (JsonElement) v);
            } else if (v instanceof Number) {
                o.addProperty((String) kv[i], (Number) v);
            } else if (v instanceof Boolean) {
                o.addProperty((String) kv[i], (Boolean) v);
            } else if (v != null) {
                o.addProperty((String) kv[i], v.toString());
            }
        }
        return o;
    }

    static JsonObject find(List<JsonObject> l, String k, String v) {
        for (JsonObject o : l) {
            if (!v.isEmpty() && v.equals(s(o, k))) {
                return o;
            }
        }
        return null;
    }

    /** Great-circle distance in km. */
    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }

    static double km(JsonObject a, JsonObject b) {
        return km(d(a, "lat"), d(a, "lng"), d(b, "lat"), d(b, "lng"));
    }

    /** Lower case without Vietnamese accents, for searching ("Hồ Tây" and "ho tay" match). */
    static String plain(String t) {
        return Normalizer.normalize(t.replace('đ', 'd').replace('Đ', 'D'), Normalizer.Form.NFD)
                .replaceAll("\\p{M}", "").toLowerCase();
    }
}
