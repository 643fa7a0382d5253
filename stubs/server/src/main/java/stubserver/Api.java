/*
 * Stand-in for the passenger app's backend (not the real one): the REST services that the app
 * posts to Config.API_ML_2 and Config.SYS_CONFIG, chosen by "serviceName". Every answer carries
 * "error":{"code","message"} (1000 = ok) and is computed from the request and the state.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;

import static stubserver.State.d;
import static stubserver.State.find;
import static stubserver.State.obj;
import static stubserver.State.s;

class Api {
    /**
     * Full names: letters (accented ones too), spaces and . ' - ; a digit or another symbol is answered 1040.
     * "?" passes too: the app sends most bodies as ISO-8859-1, where letters such as "ả" become "?".
     */
    static final String NAME_RULE = "[\\p{L}\\p{M} .'?-]+";

    final State st;

    Api(State st) {
        this.st = st;
    }

    static JsonObject err(String code, String message) {
        return obj("error", obj("code", code, "message", message));
    }

    static JsonObject ok() {
        return err("1000", "Thành công");
    }

    JsonObject handle(JsonObject q) {
        synchronized (st) {
            String service = s(q, "serviceName");
            switch (service) {
                case "GUEST_LOGIN": return guestLogin(q);
                case "PASSENGER_LOGIN": return login(q);
                case "PASSENGER_REGISTER": return register(q);
                case "PASSENGER_ACTIVE_ACCOUNT": return activate(q);
                case "PASSENGER_FORGOT_PASSWORD": return forgot(q);
                case "PASSENGER_RESET_PASSWORD": return reset(q);
                case "SYSTEM_GET_POPUP_INFO": return popup(q);
                case "SYSTEM_GET_CONFIG": return config();
                case "GET_CALL_CENTRE": return callCentres();
                // the app sends no passengerId here: the card's number and PIN are the key
                case "PASSENGER_OCC_GET_INFO": return occInfo(q);
                case "PASSENGER_OCC_CHANGE_PIN": return occChangePin(q);
                default:
            }
            // every other service is asked for a passenger who has logged in
            JsonObject a = st.account(s(q, "passengerId"));
            if (a == null) {
                return err("1002", "Phiên làm việc đã hết hạn, vui lòng đăng nhập lại");
            }
            switch (service) {
                case "PASSENGER_UPDATE_PROFILE": return updateProfile(a, q);
                case "TAXI_PAYMENT_AVATAR_UPLOAD": return uploadAvatar(a, q);
                case "PASSENGER_CHANGE_PASSWORD": return changePassword(a, q);
                case "GET_LIST_NOTIFICATION": return notifications(a);
                case "API_SEND_FEEDBACK": return feedback(a, q);
                case "PASSENGER_GET_LAST_ROUTE": return lastRoute(a);
                case "PASSENGER_VOTE_ROUTE": return vote(a, q);
                case "API_VERIFY_PROMOTIONCODE": return verifyPromotion(a, q);
                case "API_UPDATE_SCHEDULE": return addSchedule(a, q);
                case "API_VIEW_SCHEDULE_LIST": return schedules(a, q);
                case "PASSENGER_CANCEL_SCHEDULE": return cancelSchedule(a, q);
                case "API_LIST_ROUTE_HISTORY": return routeHistory(a, q);
                case "LIST_LINKCARD": return listCards(a);
                case "LINKCARD": return linkCard(a, q);
                case "PASSENGER_ACTIVE_LINKCARD": return activeCard(a, q);
                case "PASSENGER_REMOVE_LINKCARD": return removeCard(a, q);
                case "REPORT_TRAFFIC": return reportTraffic(a, q);
                default: return err("1001", "Dịch vụ không hỗ trợ: " + service);
            }
        }
    }

    // ----- account

    /** The login answer: passengerInfo, trafficReportGroups and the active linked card. */
    private JsonObject loginAnswer(JsonObject a) {
        String id = s(a, "passengerId");
        JsonObject o = ok();
        o.add("passengerInfo", obj("passengerId", id, "email", s(a, "email"), "fullName", s(a, "fullName"),
                "mobile", s(a, "mobile"), "waitCarStatus", st.waitCarStatus(id), "avatarUrl", s(a, "avatarUrl"),
                "collaboratorVov", s(a, "collaboratorVov"), "urlDetailPti", st.base + "web/insurance.html"));
        o.add("trafficReportGroups", st.groups.deepCopy());
        JsonObject card = st.activeCard(id);
        if (card != null) {
            o.add("linkCardInfo", obj("pan", s(card, "pan"), "issuerCode", s(card, "issuerCode")));
        }
        return o;
    }

    private JsonObject guestLogin(JsonObject q) {
        String device = s(q, "deviceIdentifier");
        JsonObject a = device.isEmpty() ? null : find(st.accounts, "deviceIdentifier", device);
        if (a == null) {
            a = obj("passengerId", st.nextId(), "deviceIdentifier", device, "fullName", "", "mobile", "", "email", "",
                    "status", "ACTIVE", "collaboratorVov", "0", "guest", true);
            st.accounts.add(a);
        }
        return loginAnswer(a);
    }

    private JsonObject login(JsonObject q) {
        JsonObject a = st.byUser(s(q, "username").trim());
        if (a == null) {
            return err("1039", "Tài khoản không tồn tại");
        }
        if (!s(a, "password").equals(s(q, "password"))) {
            return err("1015", "Mật khẩu không đúng");
        }
        if ("DISABLED".equals(s(a, "status"))) {
            return err("1045", "Tài khoản đã bị khoá");
        }
        if ("INACTIVE".equals(s(a, "status"))) {
            if (s(a, "activationCode").isEmpty()) {
                sendActivation(a);
            }
            return err("1010", "Tài khoản chưa được kích hoạt");
        }
        a.addProperty("pushToken", s(q, "deviceIdentifier"));
        a.addProperty("lastLogin", String.valueOf(State.now()));
        return loginAnswer(a);
    }

    private void sendActivation(JsonObject a) {
        String code = st.code();
        a.addProperty("activationCode", code);
        st.send("SMS", s(a, "mobile"), "Ma kich hoat tai khoan cua ban la " + code, code);
    }

    private JsonObject register(JsonObject q) {
        String name = s(q, "fullName").trim(), mobile = s(q, "mobile").trim(), invite = s(q, "inviteCode").trim();
        if (!name.matches(NAME_RULE)) {
            return err("1040", "Họ tên chứa ký tự không hợp lệ");
        }
        if (st.byUser(mobile) != null) {
            return err("1024", "Số điện thoại đã được đăng ký");
        }
        if (!invite.isEmpty() && find(st.vehicles, "driverCode", invite) == null) {
            return err("1048", "Mã giới thiệu không đúng");
        }
        JsonObject a = obj("passengerId", st.nextId(), "fullName", name, "mobile", mobile, "email", "",
                "password", s(q, "password"), "status", "INACTIVE", "collaboratorVov", "0", "inviteCode", invite,
                "createdDate", String.valueOf(State.now()));
        st.accounts.add(a);
        sendActivation(a);
        return ok();
    }

    private JsonObject activate(JsonObject q) {
        JsonObject a = st.byUser(s(q, "mobile").trim());
        if (a == null) {
            return err("1039", "Tài khoản không tồn tại");
        }
        if ("ACTIVE".equals(s(a, "status"))) {
            return ok();
        }
        if (!"INACTIVE".equals(s(a, "status")) || !s(a, "activationCode").equals(s(q, "activationCode").trim())) {
            return err("1013", "Mã kích hoạt không đúng");
        }
        a.addProperty("status", "ACTIVE");
        a.remove("activationCode");
        return ok();
    }

    /** The forgot/reset pair finds the account by "mobile" or "email", whichever the app sent. */
    private JsonObject userOf(JsonObject q) {
        return st.byUser((q.has("email") ? s(q, "email") : s(q, "mobile")).trim());
    }

    private JsonObject forgot(JsonObject q) {
        JsonObject a = userOf(q);
        if (a == null) {
            return err("1039", "Tài khoản không tồn tại");
        }
        String code = st.code();
        a.addProperty("resetCode", code);
        if (q.has("email")) {
            st.send("EMAIL", s(a, "email"), "Ma dat lai mat khau cua ban la " + code, code);
        } else {
            st.send("SMS", s(a, "mobile"), "Ma dat lai mat khau cua ban la " + code, code);
        }
        return ok();
    }

    private JsonObject reset(JsonObject q) {
        JsonObject a = userOf(q);
        if (a == null) {
            return err("1039", "Tài khoản không tồn tại");
        }
        if (s(a, "resetCode").isEmpty() || !s(a, "resetCode").equals(s(q, "activationCode").trim())) {
            return err("1013", "Mã xác nhận không đúng");
        }
        a.addProperty("password", s(q, "newPassword"));
        a.remove("resetCode");
        return ok();
    }

    private JsonObject updateProfile(JsonObject a, JsonObject q) {
        String name = s(q, "fullName").trim(), email = s(q, "email").trim(), mobile = s(q, "mobile").trim();
        if (!name.matches(NAME_RULE)) {
            return err("1040", "Họ tên chứa ký tự không hợp lệ");
        }
        JsonObject other = st.byUser(mobile);
        if (other != null && other != a) {
            return err("1024", "Số điện thoại đã được đăng ký");
        }
        other = st.byUser(email);
        if (other != null && other != a) {
            return err("1024", "E-mail đã được đăng ký");
        }
        a.addProperty("fullName", name);
        a.addProperty("email", email);
        a.addProperty("mobile", mobile);
        return ok();
    }

    private JsonObject uploadAvatar(JsonObject a, JsonObject q) {
        byte[] image;
        try {
            image = Base64.getMimeDecoder().decode(s(q, "encodedAttachment"));
        } catch (IllegalArgumentException e) {
            image = new byte[0];
        }
        if (image.length < 8 || (image[0] & 0xff) != 0x89 || image[1] != 'P' || image[2] != 'N' || image[3] != 'G') {
            return err("1001", "Ảnh không hợp lệ");
        }
        String path = "avatar/" + s(a, "passengerId") + "-" + st.nextId() + ".png";
        st.avatars.put(path, image);
        a.addProperty("avatarUrl", path);
        JsonObject o = ok();
        o.addProperty("avatarUrl", path);
        return o;
    }

    private JsonObject changePassword(JsonObject a, JsonObject q) {
        if (!s(a, "password").equals(s(q, "password"))) {
            return err("1015", "Mật khẩu cũ không đúng");
        }
        a.addProperty("password", s(q, "newPassword"));
        return ok();
    }

    // ----- information

    private JsonObject notifications(JsonObject a) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject n : st.notices) {
            if (!n.has("passengerId") || s(n, "passengerId").equals(s(a, "passengerId"))) {
                l.add(n);
            }
        }
        l.sort(Comparator.comparingLong((JsonObject n) -> Long.parseLong(s(n, "time"))).reversed());
        JsonArray arr = new JsonArray();
        for (JsonObject n : l) {
            arr.add(obj("message", s(n, "message"), "time", s(n, "time")));
        }
        JsonObject o = ok();
        o.add("listNotification", arr);
        return o;
    }

    private JsonObject callCentres() {
        JsonArray arr = new JsonArray();
        for (JsonObject c : st.centres) {
            arr.add(c.deepCopy());
        }
        JsonObject o = ok();
        o.add("itemList", arr);
        return o;
    }

    private JsonObject feedback(JsonObject a, JsonObject q) {
        if (s(q, "feedback").trim().isEmpty()) {
            return err("1001", "Nội dung góp ý trống");
        }
        st.feedback.add(obj("passengerId", s(a, "passengerId"), "model", s(q, "model"), "os", s(q, "os"),
                "appType", s(q, "appType"), "feedback", s(q, "feedback"), "time", String.valueOf(State.now())));
        return ok();
    }

    private JsonObject popup(JsonObject q) {
        JsonObject p = st.config.getAsJsonObject("popup");
        JsonObject o = ok();
        if (p != null && s(p, "popCategory").equals(s(q, "popCategory"))) {
            o.add("popup", obj("urlContentVi", st.base + s(p, "urlContentVi"), "urlContentEn", st.base + s(p, "urlContentEn")));
        }
        return o;
    }

    private JsonObject config() {
        JsonObject o = ok();
        o.addProperty("requestCarTimeout", s(st.config, "requestCarTimeout"));
        o.addProperty("ptiInsuranceUrl", st.base + "web/insurance.html");
        return o;
    }

    // ----- rides

    /** Driver and car of a ride, as the last-route answer names them. */
    private static JsonObject driverInfo(JsonObject v) {
        return obj("vehicleId", s(v, "vehicleId"), "fullName", s(v, "driverName"), "vehicleType", s(v, "type"),
                "rating", s(v, "rating"), "carNo", s(v, "carNo"), "brand", s(v, "brand"), "avatarUrl", s(v, "avatarUrl"),
                "mobile", s(v, "mobile"), "latitude", s(v, "lat"), "longitude", s(v, "lng"));
    }

    private JsonObject lastRoute(JsonObject a) {
        String id = s(a, "passengerId");
        JsonObject o = ok();
        o.addProperty("waitCarStatus", st.waitCarStatus(id));
        JsonObject ride = st.activeRide(id);
        JsonObject current = new JsonObject();
        if (ride != null && !State.REQUESTED.equals(s(ride, "status"))) {
            JsonObject v = find(st.vehicles, "vehicleId", s(ride, "vehicleId"));
            o.add("driverInfo", driverInfo(v));
            if (State.PICKED.equals(s(ride, "status"))) {
                current = obj("routeId", s(ride, "routeId"), "fullName", s(v, "driverName"),
                        "rating", s(v, "rating"), "carNo", s(v, "carNo"), "brand", s(v, "brand"), "avatarUrl", s(v, "avatarUrl"),
                        "companyNo", s(v, "companyNo"), "vehicleId", s(v, "vehicleId"), "mobile", s(v, "mobile"));
            }
        }
        o.add("currentRoute", current);
        JsonObject last = null;
        for (JsonObject r : st.rides) {
            if (id.equals(s(r, "passengerId")) && State.FINISHED.equals(s(r, "status"))) {
                last = r;
            }
        }
        if (last != null && s(last, "rating").isEmpty()) {
            o.add("routeInfo", obj("routeId", s(last, "routeId"), "amount", s(last, "amount"), "fullName", s(last, "driverName"),
                    "km", s(last, "km"), "carNo", s(last, "carNo"), "brand", s(last, "brand"), "avatarUrl", s(last, "avatarUrl"),
                    "companyNo", s(last, "companyNo"), "startTime", s(last, "pickTime")));
        }
        return o;
    }

    private JsonObject vote(JsonObject a, JsonObject q) {
        JsonObject r = find(st.rides, "routeId", s(q, "routeId"));
        double rating = d(q, "rating");
        if (r == null || !State.FINISHED.equals(s(r, "status")) || !s(r, "passengerId").equals(s(a, "passengerId"))) {
            return err("1001", "Không tìm thấy chuyến đi");
        }
        if (!(rating >= 1 && rating <= 5)) {
            return err("1001", "Đánh giá phải từ 1 đến 5 sao");
        }
        r.addProperty("rating", String.valueOf(Math.round(rating)));
        r.addProperty("ratedTime", String.valueOf(State.now()));
        return ok();
    }

    /** 1018 unknown or not yet valid, 1021 expired, 1020 used (in the data or by this passenger's finished ride), 1019 valid. */
    private JsonObject verifyPromotion(JsonObject a, JsonObject q) {
        JsonObject p = st.promotion(s(q, "promotionCode"));
        if (p == null || !st.promotionStarted(p)) {
            return err("1018", "Mã khuyến mãi không hợp lệ");
        }
        if (st.promotionExpired(p)) {
            return err("1021", "Mã khuyến mãi đã hết hạn");
        }
        if (st.promotionUsed(p, s(a, "passengerId"))) {
            return err("1020", "Mã khuyến mãi đã được sử dụng");
        }
        JsonObject o = err("1019", "Mã khuyến mãi hợp lệ");
        o.addProperty("discountAmount", s(p, "discountAmount"));
        o.addProperty("discountPercent", s(p, "discountPercent"));
        o.addProperty("discountMax", s(p, "discountMax"));
        return o;
    }

    private JsonObject routeHistory(JsonObject a, JsonObject q) {
        long days = switch (s(q, "timeStamp")) {
            case "DAY" -> 1;
            case "WEEK" -> 7;
            case "MONTH" -> 31;
            case "YEAR" -> 366;
            default -> 100000;
        };
        long since = State.now() - days * 86400000L;
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject r : st.rides) {
            if (s(r, "passengerId").equals(s(a, "passengerId")) && State.FINISHED.equals(s(r, "status"))
                    && Long.parseLong(s(r, "finishTime")) >= since) {
                l.add(0, r);
            }
        }
        JsonArray arr = new JsonArray();
        int page = Math.max(1, (int) d(q, "pagingNo")), per = Math.max(1, (int) d(q, "itemsPerPage"));
        for (int i = (page - 1) * per; i < Math.min(l.size(), page * per); i++) {
            JsonObject r = l.get(i);
            arr.add(obj("routeId", s(r, "routeId"), "amount", s(r, "amount"), "driverName", s(r, "driverName"),
                    "km", s(r, "km"), "carNo", s(r, "carNo"), "brand", s(r, "brand"), "avatarUrl", s(r, "avatarUrl"),
                    "companyNo", s(r, "companyNo"), "startLocation", s(r, "passengerLocation"),
                    "endLocation", s(r, "endLocation"), "createdDate", State.format(Long.parseLong(s(r, "pickTime"))),
                    "rating", s(r, "rating").isEmpty() ? "0" : s(r, "rating"),
                    "isPtiInsurance", s(r, "isPtiInsurance").equals("1") ? "1" : "0",
                    "ptiInsuranceAmount", s(r, "ptiInsuranceAmount")));
        }
        JsonObject o = ok();
        o.addProperty("pagingNo", String.valueOf(page));
        o.addProperty("itemsPerPage", String.valueOf(per));
        o.addProperty("hasMore", String.valueOf(l.size() > page * per));
        o.add("routeList", arr);
        return o;
    }

    // ----- schedules

    /** 1025 for a time not in the future, or within scheduleGapMinutes of another waiting or accepted schedule. */
    private JsonObject addSchedule(JsonObject a, JsonObject q) {
        long time;
        try {
            time = Long.parseLong(s(q, "scheduleTime").trim());
        } catch (NumberFormatException e) {
            return err("1025", "Thời gian đặt xe không hợp lệ");
        }
        if (time <= State.now()) {
            return err("1025", "Thời gian đặt xe đã qua");
        }
        long gap = st.config.get("scheduleGapMinutes").getAsLong() * 60000L;
        for (JsonObject sc : st.schedules) {
            if (s(sc, "passengerId").equals(s(a, "passengerId")) && !"CANCEL".equals(s(sc, "status"))
                    && Math.abs(Long.parseLong(s(sc, "scheduleTime")) - time) < gap) {
                return err("1025", "Bạn đã có lịch đặt xe gần thời gian này");
            }
        }
        JsonObject sc = obj("scheduleId", st.nextId(), "passengerId", s(a, "passengerId"), "scheduleTime", String.valueOf(time),
                "startLocation", s(q, "startLocation"), "endLocation", s(q, "endLocation"),
                "lat", d(q, "latitude"), "lng", d(q, "longitude"),
                "vehicleType", s(q, "vehicleType").isEmpty() ? "ALL" : s(q, "vehicleType"),
                "status", "WAITING", "createdDate", String.valueOf(State.now()));
        st.schedules.add(sc);
        JsonObject o = ok();
        o.addProperty("scheduleId", s(sc, "scheduleId"));
        return o;
    }

    private JsonObject schedules(JsonObject a, JsonObject q) {
        String status = s(q, "scheduleStatus");
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject sc : st.schedules) {
            if (s(sc, "passengerId").equals(s(a, "passengerId"))
                    && (status.isEmpty() || "ALL".equals(status) || status.equals(s(sc, "status")))) {
                l.add(sc);
            }
        }
        l.sort(Comparator.comparingLong((JsonObject sc) -> Long.parseLong(s(sc, "scheduleTime"))).reversed());
        int page = Math.max(1, (int) d(q, "pagingNo")), per = Math.max(1, (int) d(q, "itemsPerPage"));
        JsonArray arr = new JsonArray();
        for (int i = (page - 1) * per; i < Math.min(l.size(), page * per); i++) {
            JsonObject sc = l.get(i);
            JsonObject v = find(st.vehicles, "vehicleId", s(sc, "vehicleId"));
            arr.add(obj("scheduleId", s(sc, "scheduleId"), "startLocation", s(sc, "startLocation"),
                    "scheduleTime", s(sc, "scheduleTime"), "status", s(sc, "status"),
                    "driverName", s(v, "driverName"), "driverMobile", s(v, "mobile"),
                    "avatarUrl", v == null ? "" : st.base + s(v, "avatarUrl"), "rating", s(v, "rating")));
        }
        JsonObject o = ok();
        o.add("scheduleList", arr);
        return o;
    }

    private JsonObject cancelSchedule(JsonObject a, JsonObject q) {
        JsonObject sc = find(st.schedules, "scheduleId", s(q, "scheduleId"));
        if (sc == null || !s(sc, "passengerId").equals(s(a, "passengerId"))) {
            return err("1001", "Không tìm thấy lịch đặt xe");
        }
        if ("CANCEL".equals(s(sc, "status"))) {
            return err("1001", "Lịch đặt xe đã được huỷ");
        }
        sc.addProperty("status", "CANCEL");
        sc.addProperty("cancelTime", String.valueOf(State.now()));
        return ok();
    }

    // ----- linked cards

    private JsonObject listCards(JsonObject a) {
        JsonArray arr = new JsonArray();
        for (JsonObject c : st.cards) {
            if (s(c, "passengerId").equals(s(a, "passengerId"))) {
                arr.add(obj("cardId", s(c, "cardId"), "pan", s(c, "pan"), "status", s(c, "status"), "issuerCode", s(c, "issuerCode")));
            }
        }
        JsonObject o = ok();
        o.add("passengerCardList", arr);
        return o;
    }

    /** Visa (4...) or MasterCard (5...), 13 to 19 digits; otherwise 1001. */
    static boolean validPan(String pan) {
        return pan.matches("[45][0-9]{12,18}");
    }

    /**
     * 3-D Secure rule: a pan whose last digit is even needs the card holder's confirmation (9475 and
     * the page that finishes the link); an odd last digit links at once (1000 with cardId).
     */
    private JsonObject linkCard(JsonObject a, JsonObject q) {
        String pan = s(q, "pan").replaceAll("[ -]", "");
        if (!validPan(pan)) {
            return err("1001", "Số thẻ không hợp lệ");
        }
        if ((pan.charAt(pan.length() - 1) - '0') % 2 == 0) {
            String id = st.nextId();
            st.pendingCards.add(obj("id", id, "passengerId", s(a, "passengerId"), "pan", pan));
            JsonObject o = err("9475", "Thẻ cần xác thực 3-D Secure");
            o.addProperty("authenticationUrl", st.base + "cybs/auth?id=" + id);
            return o;
        }
        JsonObject card = st.addCard(s(a, "passengerId"), pan, false);
        JsonObject o = ok();
        o.addProperty("cardId", s(card, "cardId"));
        return o;
    }

    private JsonObject myCard(JsonObject a, JsonObject q) {
        JsonObject c = find(st.cards, "cardId", s(q, "cardId"));
        return c != null && s(c, "passengerId").equals(s(a, "passengerId")) ? c : null;
    }

    /** status "0" makes the card the one active card, "1" makes it inactive. */
    private JsonObject activeCard(JsonObject a, JsonObject q) {
        JsonObject c = myCard(a, q);
        if (c == null) {
            return err("1001", "Không tìm thấy thẻ");
        }
        boolean on = "0".equals(s(q, "status"));
        if (on) {
            for (JsonObject o : st.cards) {
                if (s(o, "passengerId").equals(s(a, "passengerId"))) {
                    o.addProperty("status", "INACTIVE");
                }
            }
        }
        c.addProperty("status", on ? "ACTIVE" : "INACTIVE");
        return ok();
    }

    private JsonObject removeCard(JsonObject a, JsonObject q) {
        JsonObject c = myCard(a, q);
        if (c == null) {
            return err("1001", "Không tìm thấy thẻ");
        }
        st.cards.remove(c);
        return ok();
    }

    // ----- prepaid (OCC) cards

    /** The card of "occ":{pan, pin}, or null (and one more failed attempt) when the pan or PIN is wrong. */
    private JsonObject occCard(JsonObject q) {
        JsonObject in = q.has("occ") && q.get("occ").isJsonObject() ? q.getAsJsonObject("occ") : new JsonObject();
        JsonObject c = find(st.occ, "pan", s(in, "pan").replaceAll("[ -]", ""));
        if (c == null) {
            return null;
        }
        if (!s(c, "pin").equals(s(in, "pin"))) {
            c.addProperty("failedAttempt", c.get("failedAttempt").getAsInt() + 1);
            return null;
        }
        c.addProperty("failedAttempt", 0);
        return c;
    }

    private JsonObject occInfo(JsonObject q) {
        JsonObject c = occCard(q);
        if (c == null) {
            return err("1055", "Số thẻ hoặc mã PIN không đúng");
        }
        JsonObject occ = c.deepCopy();
        occ.remove("pin");
        JsonObject o = ok();
        o.add("occ", occ);
        return o;
    }

    /** 1055 wrong card or old PIN; 1056 new PIN not 6 digits or equal to the old one. */
    private JsonObject occChangePin(JsonObject q) {
        JsonObject c = occCard(q);
        if (c == null) {
            return err("1055", "Số thẻ hoặc mã PIN không đúng");
        }
        String pin = s(q.getAsJsonObject("occ"), "newPin");
        if (!pin.matches("[0-9]{6}") || pin.equals(s(c, "pin"))) {
            return err("1056", "Mã PIN mới không hợp lệ");
        }
        c.addProperty("pin", pin);
        return ok();
    }

    // ----- traffic report

    /** A type of the report groups and a place within 100 km of the place list (no fix yet sends 0,0): 1001 otherwise. */
    private JsonObject reportTraffic(JsonObject a, JsonObject q) {
        String type = s(q, "type"), name = "";
        for (var g : st.groups) {
            for (var t : g.getAsJsonObject().getAsJsonArray("listType")) {
                if (type.equals(s(t.getAsJsonObject(), "type"))) {
                    name = s(t.getAsJsonObject(), "name");
                }
            }
        }
        if (name.isEmpty()) {
            return err("1001", "Loại báo cáo không hợp lệ");
        }
        boolean served = false;
        for (JsonObject pl : st.places) {
            served |= State.km(d(q, "latitude"), d(q, "longitude"), d(pl, "lat"), d(pl, "lng")) < 100;
        }
        if (!served) {
            return err("1001", "Vị trí báo cáo ngoài vùng phục vụ");
        }
        byte[] photo = new byte[0];
        try {
            photo = Base64.getMimeDecoder().decode(s(q, "encodedAttachment"));
        } catch (IllegalArgumentException e) {
            // kept as "no photo"
        }
        st.reports.add(obj("reportId", st.nextId(), "passengerId", s(a, "passengerId"), "type", type, "typeName", name,
                "latitude", s(q, "latitude"), "longitude", s(q, "longitude"), "location", s(q, "location"),
                "description", s(q, "description"), "hasPhoto", photo.length > 0, "photoBytes", photo.length,
                "time", String.valueOf(State.now())));
        return ok();
    }
}
