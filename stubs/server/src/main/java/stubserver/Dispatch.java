/*
 * Stand-in for the passenger app's backend (not the real one): the dispatch side over the local
 * RabbitMQ broker. It reads the app's messages on TAXI_SERVER_EXCHANGE (routing keys
 * "<SERVICE>.city:HANOI"), answers on the passenger's fanout exchange PASSENGER<id>_EX, and plays
 * the drivers' devices (not rebuilt) through the HTTP control actions.
 */
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.DefaultConsumer;
import com.rabbitmq.client.Envelope;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import static stubserver.State.d;
import static stubserver.State.find;
import static stubserver.State.obj;
import static stubserver.State.s;

class Dispatch {
    static final String EXCHANGE = "TAXI_SERVER_EXCHANGE";

    final State st;
    final ConnectionFactory factory = new ConnectionFactory();
    final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();
    Connection conn;
    Channel out;

    Dispatch(State st, String host, int port, String user, String password) {
        this.st = st;
        factory.setHost(host);
        factory.setPort(port);
        factory.setUsername(user);
        factory.setPassword(password);
        factory.setAutomaticRecoveryEnabled(true);
    }

    /** Connects in the background, and again every 3 s until the broker answers. */
    void start() {
        timer.execute(this::connect);
    }

    private void connect() {
        try {
            conn = factory.newConnection();
            Channel in = conn.createChannel();
            in.exchangeDeclare(EXCHANGE, "topic", true);
            String queue = in.queueDeclare().getQueue();
            in.queueBind(queue, EXCHANGE, "#");
            in.basicConsume(queue, true, new DefaultConsumer(in) {
                @Override
                public void handleDelivery(String tag, Envelope env, AMQP.BasicProperties p, byte[] body) {
                    String text = new String(body, StandardCharsets.UTF_8);
                    timer.execute(() -> receive(env.getRoutingKey(), text));
                }
            });
            out = conn.createChannel();
            System.out.println("AMQP connected to " + factory.getHost() + ":" + factory.getPort() + ", listening on " + EXCHANGE);
        } catch (Exception e) {
            System.out.println("AMQP not reachable (" + e + "), retrying in 3 s");
            timer.schedule(this::connect, 3, TimeUnit.SECONDS);
        }
    }

    private void receive(String key, String text) {
        System.out.println("AMQP <- " + key + " " + text);
        try {
            JsonObject m = JsonParser.parseString(text).getAsJsonObject();
            String service = s(m, "serviceName").isEmpty() ? key.split("\\.")[0] : s(m, "serviceName");
            synchronized (st) {
                switch (service) {
                    case "PASSENGER_GET_NEARBY_CARS": nearby(m); break;
                    case "PASSENGER_REQUEST_CAR": request(m); break;
                    case "PASSENGER_CANCEL_REQUEST": cancelByPassenger(m); break;
                    default: System.out.println("AMQP ignored: " + service);
                }
            }
        } catch (Exception e) {
            System.out.println("AMQP bad message: " + e);
        }
    }

    /** Publishes to PASSENGER<id>_EX (declared as BaseAmqp declares it), with the requestKey of the passenger's ride. */
    synchronized void send(String passengerId, JsonObject msg) {
        JsonObject ride = st.activeRide(passengerId);
        if (!msg.has("requestKey")) {
            msg.addProperty("requestKey", ride == null ? "" : s(ride, "requestKey"));
        }
        String exchange = "PASSENGER" + passengerId + "_EX", text = msg.toString();
        st.sent.add(obj("exchange", exchange, "message", msg, "time", String.valueOf(State.now())));
        if (st.sent.size() > 200) {
            st.sent.remove(0);
        }
        for (int attempt = 0; attempt < 2; attempt++) {
            try {
                if (out == null || !out.isOpen()) {
                    out = conn.createChannel();
                }
                out.exchangeDeclare(exchange, "fanout", false, false, null);
                out.basicPublish(exchange, "", null, text.getBytes(StandardCharsets.UTF_8));
                System.out.println("AMQP -> " + exchange + " " + text);
                return;
            } catch (Exception e) {
                System.out.println("AMQP publish to " + exchange + " failed: " + e);
                if (conn == null) {
                    return;
                }
            }
        }
    }

    // ----- the app's messages

    /** Free cars of the type (ALL = any) within nearbyRadiusKm of the point, nearest first. */
    private void nearby(JsonObject m) {
        String type = s(m, "type");
        double lat = d(m, "latitude"), lng = d(m, "longitude");
        double radius = st.config.get("nearbyRadiusKm").getAsDouble();
        var list = new java.util.ArrayList<JsonObject>();
        for (JsonObject v : st.vehicles) {
            if (st.free(v) && ("ALL".equals(type) || type.equals(s(v, "type")))
                    && State.km(lat, lng, d(v, "lat"), d(v, "lng")) <= radius) {
                list.add(v);
            }
        }
        list.sort((a, b) -> Double.compare(State.km(lat, lng, d(a, "lat"), d(a, "lng")), State.km(lat, lng, d(b, "lat"), d(b, "lng"))));
        var arr = new com.google.gson.JsonArray();
        for (JsonObject v : list.subList(0, Math.min(list.size(), st.config.get("nearbyMax").getAsInt()))) {
            arr.add(obj("vehicleId", s(v, "vehicleId"), "latitude", s(v, "lat"), "longitude", s(v, "lng"), "type", s(v, "type"),
                    "fullName", s(v, "driverName"), "mobile", s(v, "mobile"), "rating", s(v, "rating"), "brand", s(v, "brand"),
                    "rotate", s(v, "rotate"), "carNo", s(v, "carNo"), "avatarUrl", s(v, "avatarUrl")));
        }
        send(s(m, "passengerId"), obj("serviceName", "RESPONSE_GET_NEARBY_CARS", "typeRequest", type, "vehicleList", arr));
    }

    /**
     * Acknowledges at once; after acceptDelayMs the nearest free car of the request's vehicleList
     * ("id1;id2;") still within nearbyRadiusKm accepts. A resent request (same udid) is only
     * acknowledged again.
     */
    private void request(JsonObject m) {
        String pid = s(m, "passengerId");
        JsonObject same = find(st.rides, "udid", s(m, "udid"));
        if (same != null) {
            send(pid, obj("serviceName", "PASSENGER_REQUEST_CAR", "requestKey", s(same, "requestKey"), "error", Api.ok().get("error")));
            return;
        }
        JsonObject current = st.activeRide(pid);
        if (current != null && !State.REQUESTED.equals(s(current, "status"))) {
            send(pid, obj("serviceName", "PASSENGER_REQUEST_CAR", "error", Api.err("1001", "Bạn đang có chuyến đi").get("error")));
            return;
        }
        if (current != null) {
            current.addProperty("status", State.CANCELLED);
            current.addProperty("cancelledBy", "NEW_REQUEST");
        }
        JsonObject ride = m.deepCopy();
        String id = st.nextId();
        ride.addProperty("routeId", id);
        ride.addProperty("requestKey", "RQ" + id);
        ride.addProperty("lat", d(m, "latitude"));
        ride.addProperty("lng", d(m, "longitude"));
        ride.addProperty("status", State.REQUESTED);
        ride.addProperty("requestTime", String.valueOf(State.now()));
        st.rides.add(ride);
        send(pid, obj("serviceName", "PASSENGER_REQUEST_CAR", "requestKey", "RQ" + id, "error", Api.ok().get("error")));
        timer.schedule(() -> accept(id), st.config.get("acceptDelayMs").getAsLong(), TimeUnit.MILLISECONDS);
    }

    private void accept(String routeId) {
        synchronized (st) {
            JsonObject ride = find(st.rides, "routeId", routeId);
            if (ride == null || !State.REQUESTED.equals(s(ride, "status"))) {
                return;
            }
            JsonObject best = null;
            for (String id : s(ride, "vehicleList").split(";")) {
                JsonObject v = find(st.vehicles, "vehicleId", id.trim());
                if (v != null && st.free(v) && State.km(ride, v) <= st.config.get("nearbyRadiusKm").getAsDouble() && (best == null || State.km(ride, v) < State.km(ride, best))) {
                    best = v;
                }
            }
            if (best == null) {
                ride.addProperty("status", State.NOCAR);
                System.out.println("ride " + routeId + ": no free car in [" + s(ride, "vehicleList") + "]");
                return;
            }
            ride.addProperty("status", State.ACCEPTED);
            ride.addProperty("acceptTime", String.valueOf(State.now()));
            for (String k : new String[]{"vehicleId", "driverName", "carNo", "brand", "companyNo", "avatarUrl"}) {
                ride.addProperty(k, s(best, k));
            }
            ride.addProperty("vehicleType", s(best, "type"));
            send(s(ride, "passengerId"), obj("serviceName", "VEHICLE_ACCEPT_REQUEST", "vehicleId", s(best, "vehicleId"),
                    "carType", s(best, "brand"), "vehicleType", s(best, "type"), "rating", s(best, "rating"),
                    "avatar", s(best, "avatarUrl"), "vehicleNumber", s(best, "vehicleNumber"), "carNo", s(best, "carNo"),
                    "driverName", s(best, "driverName"), "vehicleList", s(ride, "vehicleList"), "mobile", s(best, "mobile"),
                    "latitude", s(best, "lat"), "longitude", s(best, "lng"), "companyNo", s(best, "companyNo")));
        }
    }

    /** 1037 once picked up; otherwise the ride (if any) is cancelled and 1000 answered. */
    private void cancelByPassenger(JsonObject m) {
        String pid = s(m, "passengerId");
        JsonObject ride = st.activeRide(pid);
        if (ride != null && State.PICKED.equals(s(ride, "status"))) {
            send(pid, obj("serviceName", "PASSENGER_CANCEL_REQUEST", "error", Api.err("1037", "Xe đã đón khách").get("error")));
            return;
        }
        String key = ride == null ? "" : s(ride, "requestKey");
        if (ride != null) {
            ride.addProperty("status", State.CANCELLED);
            ride.addProperty("cancelledBy", "PASSENGER");
            ride.addProperty("cancelReason", s(m, "reason"));
            ride.addProperty("cancelTime", String.valueOf(State.now()));
        }
        send(pid, obj("serviceName", "PASSENGER_CANCEL_REQUEST", "requestKey", key, "error", Api.ok().get("error")));
    }

    // ----- the drivers' devices (HTTP control)

    /** Runs a control action: move, pick, finish, cancel, kick, acceptSchedule. Bad input throws IllegalArgumentException. */
    JsonObject control(String action, Map<String, String> q) {
        synchronized (st) {
            switch (action) {
                case "move": return move(q);
                case "pick": return pick(q);
                case "finish": return finish(q);
                case "cancel": return cancelByDriver(q);
                case "kick": return kick(q);
                case "acceptSchedule": return acceptSchedule(q);
                default: throw new IllegalArgumentException("unknown action " + action);
            }
        }
    }

    /** The ride named by passengerId, or by the vehicleId serving it, in one of the given states. */
    private JsonObject ride(Map<String, String> q, String... states) {
        JsonObject r = q.containsKey("passengerId") ? st.activeRide(q.get("passengerId"))
                : st.rideOfVehicle(q.getOrDefault("vehicleId", ""));
        if (r == null || !java.util.Arrays.asList(states).contains(s(r, "status"))) {
            throw new IllegalArgumentException("no ride " + String.join("/", states) + " for " + q);
        }
        return r;
    }

    private static double num(Map<String, String> q, String k) {
        try {
            return Double.parseDouble(q.get(k));
        } catch (Exception e) {
            throw new IllegalArgumentException("parameter " + k + " must be a number");
        }
    }

    private JsonObject vehicle(String id) {
        JsonObject v = find(st.vehicles, "vehicleId", id);
        if (v == null) {
            throw new IllegalArgumentException("unknown vehicle " + id);
        }
        return v;
    }

    private void moveTo(JsonObject v, double lat, double lng) {
        double la = Math.toRadians(d(v, "lat")), lb = Math.toRadians(lat), dl = Math.toRadians(lng - d(v, "lng"));
        double bearing = Math.toDegrees(Math.atan2(Math.sin(dl) * Math.cos(lb), Math.cos(la) * Math.sin(lb) - Math.sin(la) * Math.cos(lb) * Math.cos(dl)));
        if (lat != d(v, "lat") || lng != d(v, "lng")) {
            v.addProperty("rotate", String.valueOf(Math.round((bearing + 360) % 360)));
        }
        v.addProperty("lat", lat);
        v.addProperty("lng", lng);
    }

    /** vehicleId (or passengerId of its ride), lat, lng: the car moves; its passenger gets RESPONSE_UPDATE_LOCATION. */
    private JsonObject move(Map<String, String> q) {
        JsonObject v = vehicle(q.containsKey("vehicleId") ? q.get("vehicleId") : s(ride(q, State.ACCEPTED, State.PICKED), "vehicleId"));
        moveTo(v, num(q, "lat"), num(q, "lng"));
        JsonObject r = st.rideOfVehicle(s(v, "vehicleId"));
        if (r != null) {
            send(s(r, "passengerId"), obj("serviceName", "RESPONSE_UPDATE_LOCATION", "vehicleId", s(v, "vehicleId"),
                    "latitude", s(v, "lat"), "longitude", s(v, "lng"), "type", s(v, "type"), "rotate", s(v, "rotate")));
        }
        return obj("vehicleId", s(v, "vehicleId"), "lat", v.get("lat"), "lng", v.get("lng"),
                "passengerId", r == null ? "" : s(r, "passengerId"));
    }

    /** The car is at the pick-up point and the passenger gets in. */
    private JsonObject pick(Map<String, String> q) {
        JsonObject r = ride(q, State.ACCEPTED);
        JsonObject v = vehicle(s(r, "vehicleId"));
        moveTo(v, d(r, "lat"), d(r, "lng"));
        r.addProperty("status", State.PICKED);
        r.addProperty("pickTime", String.valueOf(State.now()));
        send(s(r, "passengerId"), obj("serviceName", "VEHICLE_PICK_PASSENGER", "vehicleId", s(v, "vehicleId")));
        return obj("routeId", s(r, "routeId"), "passengerId", s(r, "passengerId"), "vehicleId", s(v, "vehicleId"));
    }

    /**
     * Ends a picked-up ride at lat,lng (else the requested end point, else where the car is):
     * straight-line km, fare of the car type, less the promotion, plus the tip; the ride joins the
     * route history unrated.
     */
    private JsonObject finish(Map<String, String> q) {
        JsonObject r = ride(q, State.PICKED);
        JsonObject v = vehicle(s(r, "vehicleId"));
        double lat = d(v, "lat"), lng = d(v, "lng");
        if (q.containsKey("lat")) {
            lat = num(q, "lat");
            lng = num(q, "lng");
        } else if (!Double.isNaN(d(r, "endLatitude"))) {
            lat = d(r, "endLatitude");
            lng = d(r, "endLongitude");
        }
        moveTo(v, lat, lng);
        double km = Math.round(State.km(d(r, "lat"), d(r, "lng"), lat, lng) * 10) / 10.0;
        long fare = st.fare(s(v, "type"), km), discount = 0;
        JsonObject p = s(r, "promotionCode").isEmpty() ? null : st.promotion(s(r, "promotionCode"));
        if (p != null && st.promotionStarted(p) && !st.promotionExpired(p) && !st.promotionUsed(p, s(r, "passengerId"))) {
            long amount = p.get("discountAmount").getAsLong(), max = p.get("discountMax").getAsLong();
            discount = amount > 0 ? amount : fare * p.get("discountPercent").getAsLong() / 100;
            discount = Math.min(fare, max > 0 && amount == 0 ? Math.min(discount, max) : discount);
            p.getAsJsonArray("usedBy").add(s(r, "passengerId"));
        }
        String tipDigits = s(r, "tip").replaceAll("[^0-9]", "");
        long tip = tipDigits.isEmpty() ? 0 : Long.parseLong(tipDigits);
        r.addProperty("status", State.FINISHED);
        r.addProperty("finishTime", String.valueOf(State.now()));
        r.addProperty("endLat", lat);
        r.addProperty("endLng", lng);
        r.addProperty("km", String.valueOf(km));
        r.addProperty("fare", String.valueOf(fare));
        r.addProperty("discount", String.valueOf(discount));
        r.addProperty("tipAmount", String.valueOf(tip));
        r.addProperty("amount", String.valueOf(fare - discount + tip));
        r.addProperty("ptiInsuranceAmount", "1".equals(s(r, "isPtiInsurance")) ? s(st.config, "ptiAmount") : "0");
        r.addProperty("rating", "");
        send(s(r, "passengerId"), obj("serviceName", "VEHICLE_FINISH_ROUTE", "vehicleId", s(v, "vehicleId"),
                "routeId", s(r, "routeId"), "amount", s(r, "amount"), "km", s(r, "km"), "requestKey", s(r, "requestKey")));
        return obj("routeId", s(r, "routeId"), "passengerId", s(r, "passengerId"), "km", s(r, "km"),
                "fare", s(r, "fare"), "discount", s(r, "discount"), "tip", s(r, "tipAmount"), "amount", s(r, "amount"));
    }

    private JsonObject cancelByDriver(Map<String, String> q) {
        JsonObject r = ride(q, State.ACCEPTED, State.PICKED);
        String reason = q.getOrDefault("reason", "");
        send(s(r, "passengerId"), obj("serviceName", "VEHICLE_CANCEL_REQUEST", "vehicleId", s(r, "vehicleId"), "reason", reason));
        r.addProperty("status", State.CANCELLED);
        r.addProperty("cancelledBy", "DRIVER");
        r.addProperty("cancelReason", reason);
        r.addProperty("cancelTime", String.valueOf(State.now()));
        return obj("routeId", s(r, "routeId"), "passengerId", s(r, "passengerId"), "vehicleId", s(r, "vehicleId"));
    }

    private JsonObject kick(Map<String, String> q) {
        String pid = q.getOrDefault("passengerId", "");
        if (st.account(pid) == null) {
            throw new IllegalArgumentException("unknown passenger " + pid);
        }
        send(pid, obj("serviceName", "SERVER_KICK_PASSENGER", "passengerId", pid));
        return obj("passengerId", pid);
    }

    /** A fleet car takes a waiting schedule: the given vehicleId, else the nearest car of its type. */
    private JsonObject acceptSchedule(Map<String, String> q) {
        JsonObject sc = find(st.schedules, "scheduleId", q.getOrDefault("scheduleId", ""));
        if (sc == null || !"WAITING".equals(s(sc, "status"))) {
            throw new IllegalArgumentException("no waiting schedule " + q.get("scheduleId"));
        }
        JsonObject v = null;
        if (q.containsKey("vehicleId")) {
            v = vehicle(q.get("vehicleId"));
        } else {
            for (JsonObject c : st.vehicles) {
                if (("ALL".equals(s(sc, "vehicleType")) || s(sc, "vehicleType").equals(s(c, "type")))
                        && (v == null || State.km(sc, c) < State.km(sc, v))) {
                    v = c;
                }
            }
            if (v == null) {
                throw new IllegalArgumentException("no car of type " + s(sc, "vehicleType"));
            }
        }
        sc.addProperty("status", "ACCEPT");
        sc.addProperty("vehicleId", s(v, "vehicleId"));
        sc.addProperty("acceptTime", String.valueOf(State.now()));
        st.notices.add(obj("passengerId", s(sc, "passengerId"), "time", String.valueOf(State.now()),
                "message", "Lịch đặt xe lúc " + State.format(Long.parseLong(s(sc, "scheduleTime"))) + " đã được tài xế "
                        + s(v, "driverName") + " (" + s(v, "carNo") + ") nhận."));
        return obj("scheduleId", s(sc, "scheduleId"), "vehicleId", s(v, "vehicleId"), "driverName", s(v, "driverName"));
    }
}
