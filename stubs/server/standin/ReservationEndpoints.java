/*
 * The stand-in server's endpoints of the app's reservation area (see StandInServer). Not the real service.
 * Tee times are computed from the tee-sheet rules of each resource (data-reservation.json) for the asked
 * day, their places from the reservations made. Times are seconds of the course's clock written as UTC.
 */
package standin;

import static standin.Endpoints.find;
import static standin.Endpoints.optFind;
import static standin.Endpoints.result;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class ReservationEndpoints implements Endpoints.Area {
    private static final long DAY = 86400;

    @Override
    public Object answer(StandInServer s, StandInServer.Call c) throws JSONException {
        JSONObject db = s.db;
        Map<String, String> p = c.params;
        JSONArray list = new JSONArray();
        for (JSONObject rv : each(db.getJSONArray("reservations"))) {
            if (!rv.has("StartTime")) {
                rv.put("StartTime", rv.has("InMinutes") ? (now() / 600 + rv.getInt("InMinutes") / 10) * 600 : today() + rv.getInt("Day") * DAY + hm(rv.getString("Time")) * 60);
            }
        }
        switch (c.method) {
            case "GetCoursesSimple":
                for (JSONObject co : each(db.getJSONArray("courses"))) {
                    if (co.getString("IdCountry").equals(p.get("idCountry")) && (co.getBoolean("IsOnline") || "N".equals(p.get("onlineOnly")))) {
                        list.put(copy(co, "IdCourse", "Name", "IdRegion", "IdCountry", "IsOnline"));
                    }
                }
                return list;
            case "GetCoursesResources":
                for (JSONObject r : resources(db, Integer.parseInt(c.id))) list.put(resource(r));
                return list;
            case "GetCourseResourceDetail":
                return copy(res(db, p.get("idDevice")), "DeviceNote", "MaxReservationDays");
            case "GetCoursesTimeList": {
                JSONObject r = res(db, c.id);
                long day = day(num(p, "date"));
                for (long t : times(r, day)) {
                    JSONObject f = flight(db, r, t, p.get("gameType"), p.get("idGolfer"));
                    if (t >= now() && day <= today() + r.getInt("MaxReservationDays") * DAY
                            && (f.getInt("Free") > 0 || "Y".equals(p.get("showFullFlights")))) list.put(f);
                }
                return list;
            }
            case "GetCoursesTimeListSecondNine": {
                JSONObject r = res(db, c.id);
                long from = num(p, "date") + db.getJSONObject("teeSheet").getInt("NineMinutes") * 60;
                for (long t : times(r, day(from))) {
                    JSONObject f = flight(db, r, t, "18", null);
                    if (r.optBoolean("Nine") && t >= from && t <= from + 3600 && f.getInt("Free") >= num(p, "flightSize")) list.put(f);
                }
                return list;
            }
            case "GetSingleFlight": {
                JSONObject r = res(db, c.id);
                long t = num(p, "time");
                JSONObject f = flight(db, r, t, p.get("gameType"), p.get("idGolfer"));
                return f.put("CourseName", course(db, r).getString("Name")).put("DeviceName", r.getString("Name"))
                        .put("HasOnlyOneResource", resources(db, r.getInt("IdCourse")).size() == 1).put("IdCourse", r.getInt("IdCourse"))
                        .put("MustUseSecond9", r.getBoolean("MustUseSecond9"))
                        .put("Message", t < now() ? "The tee time has passed." : f.getInt("Free") == 0 ? "The flight is full." : JSONObject.NULL);
            }
            case "GetHotDeals": {
                // The discounted free tee times of the region's courses, or of the user's favourite courses.
                String user = p.get("idUserForFavouriteCourses");
                JSONArray favourites = user == null ? null : find(db.getJSONArray("golfers"), "IdUser", user).getJSONArray("FavoriteCourses");
                for (JSONObject co : each(db.getJSONArray("courses"))) {
                    if (favourites == null ? !co.getString("IdRegion").equals(p.get("idRegion")) : !contains(favourites, co.getInt("IdCourse"))) continue;
                    JSONArray devices = new JSONArray();
                    for (JSONObject r : resources(db, co.getInt("IdCourse"))) {
                        JSONArray deals = new JSONArray();
                        for (long t : times(r, day(num(p, "date")))) {
                            JSONObject f = flight(db, r, t, "18", p.get("idGolfer"));
                            if (t >= now() && f.getInt("DiscountPercent") > 0 && f.getInt("Free") > 0) deals.put(f);
                        }
                        if (deals.length() > 0) devices.put(o("Device", resource(r), "TimeList", deals));
                    }
                    if (devices.length() > 0) list.put(o("CourseName", co.getString("Name"), "IdCourse", co.getInt("IdCourse"), "Devices", devices));
                }
                return list;
            }
            case "GetPrice": {
                // Members of the course's club pay the member price.
                JSONObject r = res(db, p.get("idDevice"));
                double price = flight(db, r, num(p, "date"), p.get("gameType"), null).getDouble("Price");
                JSONObject g = p.containsKey("idGolfer") ? optFind(db.getJSONArray("golfers"), "IdGolfer", p.get("idGolfer")) : null;
                JSONObject member = r.optJSONObject("MemberPrice");
                if (g != null && member != null && member.has(p.get("gameType")) && g.getString("HomeClubName").equals(course(db, r).getString("Name"))) {
                    price = Math.min(price, member.getDouble(p.get("gameType")));
                }
                return o("ClubCardPrice", -1, "Price", price);
            }
            case "GetProducts":
                // What is left of each product of the course at that tee time.
                for (JSONObject pr : each(db.getJSONArray("products"))) {
                    if (!pr.getString("IdCourse").equals(p.get("idCourse"))) continue;
                    int sold = 0;
                    for (JSONObject rv : each(db.getJSONArray("reservations"))) {
                        for (JSONObject item : each(rv.optJSONArray("Products"))) {
                            if (rv.getLong("StartTime") == num(p, "date") && item.getString("IdProduct").equals(pr.getString("IdProduct"))) sold++;
                        }
                    }
                    list.put(copy(pr, "Name", "Icon", "IdProduct", "Price", "ProductType").put("FreeCount", pr.getInt("Count") - sold));
                }
                return list;
            case "GetGolferDiscountInfo":
                if (Double.parseDouble(p.get("PricePrepaid")) >= 0) {
                    list.put(o("DiscountType", "PREPAID", "Price", Double.parseDouble(p.get("PricePrepaid")), "Name", "Online payment"));
                }
                return list;
            case "GetGolferReservationCluCards":
                for (JSONObject card : cards(db, p.get("idGolfer"), p.get("idCourse"), null)) {
                    list.put(copy(card, "IdCluCard", "Name", "Note", "RequiredCount", "Transfer", "PaymentNote", "ClucardImageUrl")
                            .put("Limit", card.getInt("Limit") - uses(db, card.getInt("IdCluCard"))));
                }
                return list;
            case "GetCluCardPrice": {
                JSONObject card = find(db.getJSONArray("clubCards"), "IdCluCard", p.get("idClucard"));
                double price = flight(db, res(db, p.get("idDevice")), num(p, "date"), p.get("gameType"), null).getDouble("Price");
                long cardPrice = Math.round(price * (100 - card.getInt("Percent")) / 100);
                return o("ClubCardPrice", cardPrice, "IdPrice", card.getInt("IdPrice"), "IsForReservation", true,
                        "IsForPayment", card.getInt("Percent") < 100, "Price", cardPrice);
            }
            case "GetSaleRestrictions": {
                // A prepaid price can only be paid online.
                boolean prepaid = false;
                for (int i = 1; p.containsKey("idGolfer" + i); i++) prepaid |= "PREPAID".equals(p.get("discountType" + i));
                JSONObject r = res(db, p.get("idDevice"));
                return o("IsForReservation", !prepaid, "IsForSale", r.getBoolean("IsForSale"), "RequiredReceptionIdentification", false,
                        "RequiredSaleIdentification", false, "Conditions", r.opt("Conditions"));
            }
            case "GetDeviceResTime":
                return o("AvailableTimes", res(db, c.id).getJSONArray("Durations"));
            case "IsCashBackPossible":
                return o("IsPossible", contains(db.getJSONArray("cashBackCourses"), Integer.parseInt(p.get("idCourse"))));
            case "GetCashBackCourses":
                for (int i = 0; i < db.getJSONArray("cashBackCourses").length(); i++) {
                    JSONObject co = find(db.getJSONArray("courses"), "IdCourse", db.getJSONArray("cashBackCourses").getString(i));
                    list.put(o("code", co.getString("IdCourse"), "name", co.getString("Name")));
                }
                return list;
            case "GetClucardTeeTimeCourses":
                for (JSONObject card : cards(db, p.get("idGolfer"), null, p.get("cardCode"))) {
                    for (int i = 0; i < card.getJSONArray("Courses").length(); i++) {
                        JSONObject co = find(db.getJSONArray("courses"), "IdCourse", card.getJSONArray("Courses").getString(i));
                        list.put(copy(co, "IdCourse", "Name", "IdRegion", "IdCountry", "IsOnline").put("DiscountPercentage", card.getInt("Percent")));
                    }
                }
                return list;
            case "MakeReservation":
                return make(db, p);
            case "GetGolferReservations":
                // Each reservation the golfer owns or plays in, with the golfer's own item.
                for (JSONObject rv : each(db.getJSONArray("reservations"))) {
                    JSONObject own = optFind(rv.getJSONArray("Items"), "IdGolfer", c.id);
                    if (own == null && !rv.getString("Owner").equals(c.id)) continue;
                    JSONObject item = own != null ? own : rv.getJSONArray("Items").getJSONObject(0);
                    JSONObject r = res(db, rv.getString("IdDevice"));
                    JSONObject g = find(db.getJSONArray("golfers"), "IdGolfer", own != null ? c.id : rv.getString("Owner"));
                    list.put(o("Course", course(db, r).getString("Name"), "GameType", rv.getString("GameType"), "CourseId", r.getInt("IdCourse"),
                            "IsDispatch", item.optBoolean("Dispatch"), "GolferName", g.getString("Firstname") + " " + g.getString("Name"),
                            "DeviceName", r.getString("Name"), "DeviceId", rv.getInt("IdDevice"), "DeviceIdSecond", rv.optInt("IdSecondDevice"),
                            "IdReservation", rv.getInt("IdReservation"), "IdReservationItem", item.getInt("IdReservationItem"),
                            "StartTime", rv.getLong("StartTime"), "Voucher", rv.getBoolean("IsPaid") ? "V" + rv.getInt("IdShopCart") : "",
                            "IsPaid", rv.getBoolean("IsPaid"), "CountGolfers", rv.getJSONArray("Items").length()));
                }
                return list;
            case "CancelReservation": {
                // The owner cancels the whole reservation, a player his own item.
                JSONObject rv = optFind(db.getJSONArray("reservations"), "IdReservation", p.get("idRes"));
                JSONObject g = optFind(db.getJSONArray("golfers"), "IdUser", p.get("idUser"));
                JSONObject item = rv == null ? null : optFind(rv.getJSONArray("Items"), "IdReservationItem", p.get("idResItem"));
                if (item == null || g == null) return result("ERR", "The reservation does not exist.");
                if (rv.getBoolean("IsPaid") || rv.getLong("StartTime") < now()) return result("ERR", "A paid or past reservation can't be cancelled.");
                if (rv.getString("Owner").equals(g.getString("IdGolfer"))) {
                    remove(db.getJSONArray("reservations"), rv);
                } else if (item.getString("IdGolfer").equals(g.getString("IdGolfer"))) {
                    remove(rv.getJSONArray("Items"), item);
                } else {
                    return result("ERR", "Only the owner can cancel this reservation.");
                }
                return result("OK", "The reservation was cancelled.");
            }
            case "UpdateReservation": {
                JSONObject rv = optFind(db.getJSONArray("reservations"), "IdReservation", p.get("idRes"));
                JSONObject g = optFind(db.getJSONArray("golfers"), "IdUser", p.get("idUser"));
                String error = rv == null || g == null || !rv.getString("Owner").equals(g.getString("IdGolfer")) ? "Only the owner can move the reservation."
                        : rv.getBoolean("IsPaid") ? "A paid reservation can't be moved." : null;
                long t1 = num(p, "newDate1"), t2 = num(p, "newDate2");
                if (error == null) {
                    // Its own places don't count against the new time.
                    int n = rv.getJSONArray("Items").length();
                    remove(db.getJSONArray("reservations"), rv);
                    error = check(db, res(db, rv.getString("IdDevice")), t1, n);
                    if (error == null && t2 != 0 && !rv.isNull("IdSecondDevice")) error = check(db, res(db, rv.getString("IdSecondDevice")), t2, n);
                    db.getJSONArray("reservations").put(rv);
                    if (error == null) rv.put("StartTime", t1).put("SecondStartTime", t2 != 0 ? t2 : rv.opt("SecondStartTime"));
                }
                return o("Success", error == null, "ErrorMessage", error);
            }
            case "GetAutoDispatchGps":
            case "DoAutoDispatchGps":
                return checkin(db, c.method.startsWith("Do"), p);
            default:
                return null;
        }
    }

    /** A new reservation from the MakeReservation form, once its flight (and second nine) has the places. */
    private static JSONObject make(JSONObject db, Map<String, String> p) throws JSONException {
        JSONObject r = res(db, p.get("idDevice"));
        int n = 0;
        while (p.containsKey("idGolfer" + (n + 1))) n++;
        long start = num(p, "startTime");
        boolean sim = "SIM".equals(p.get("productType"));
        // A simulator is booked for its time whoever plays, and is taken until its end.
        String error = n == 0 && !sim ? "No player." : check(db, r, start, n);
        if (error == null && sim && overlaps(db, r, start, num(p, "secondStartTime"))) error = "The simulator is taken then.";
        if (error == null && p.containsKey("idSecondDevice")) error = check(db, res(db, p.get("idSecondDevice")), num(p, "secondStartTime"), n);
        if (error != null) return result("ERR", error);
        JSONArray all = db.getJSONArray("reservations");
        int id = 7000;
        for (JSONObject rv : each(all)) id = Math.max(id, rv.getInt("IdReservation") + 1);
        JSONArray items = new JSONArray();
        for (int i = 1; i <= n; i++) {
            items.put(o("IdReservationItem", id * 10 + i, "IdGolfer", Integer.parseInt(p.get("idGolfer" + i)), "IdCluCard", p.get("idCluCard" + i)));
        }
        all.put(o("IdReservation", id, "IdShopCart", id + 10000, "IdDevice", r.getInt("IdDevice"), "StartTime", start,
                "GameType", sim ? "SIM" : p.get("productType").substring(1), "Owner", p.get("idGolferOwner"), "IsPaid", false, "Items", items,
                "Products", new JSONArray(p.containsKey("products") ? p.get("products") : "[]"), "IdSecondDevice", p.get("idSecondDevice"),
                "SecondStartTime", p.containsKey("secondStartTime") ? num(p, "secondStartTime") : null));
        return result("OK", "The reservation was made.").put("IdReservation", id).put("IdShopCart", id + 10000);
    }

    /** Why n players can't have the flight at t on the resource, or null when they can. */
    private static String check(JSONObject db, JSONObject r, long t, int n) throws JSONException {
        if (t < now() || !times(r, day(t)).contains(t)) return "There is no tee time then.";
        return flight(db, r, t, "18", null).getInt("Free") < n ? "The flight has no room for " + n + " players." : null;
    }

    /** A flight as the service gives it: its price by the day's discount window, its places from the reservations. */
    private static JSONObject flight(JSONObject db, JSONObject r, long t, String gameType, String idGolfer) throws JSONException {
        JSONArray golfers = new JSONArray();
        int occupied = 0;
        for (JSONObject rv : each(db.getJSONArray("reservations"))) {
            boolean device = rv.getString("IdDevice").equals(r.getString("IdDevice"));
            if ("SIM".equals(r.getString("GameType")) && device && overlaps(t, t + r.getInt("Interval") * 60, rv.getLong("StartTime"), rv.optLong("SecondStartTime"))) {
                occupied = 4;
            } else if (device && rv.getLong("StartTime") == t || rv.optString("IdSecondDevice").equals(r.getString("IdDevice")) && rv.optLong("SecondStartTime") == t) {
                for (JSONObject item : each(rv.getJSONArray("Items"))) {
                    occupied++;
                    JSONObject g = optFind(db.getJSONArray("golfers"), "IdGolfer", item.getString("IdGolfer"));
                    if (g != null) golfers.put(o("Age", "", "Hcp", g.getString("Hcp"), "Sex", g.getString("Sex")));
                }
            }
        }
        JSONObject window = null;
        int minute = (int) (t - day(t)) / 60;
        for (JSONObject w : each(r.getJSONArray("Discounts"))) {
            if (minute >= hm(w.getString("From")) && minute <= hm(w.getString("To"))) window = w;
        }
        int percent = window == null ? 0 : window.getInt("Percent");
        double base = r.getJSONObject("Price").optDouble(gameType, -1);
        double price = base < 0 ? -1 : Math.round(base * (100 - percent) / 100);
        boolean prepaid = base >= 0 && r.has("PrepaidPercent");
        return o("IdDevice", r.getInt("IdDevice"), "TimeFrom", t, "Price", price, "BasePrice", base, "Currency", r.optString("Currency", "CZK"),
                "Occupied", occupied, "Free", 4 - occupied, "DiscountType", window == null ? null : window.getString("Type"),
                "DiscountPercent", percent, "TTFeePrice", 0, "HasClubCard", idGolfer != null && !cards(db, idGolfer, r.getString("IdCourse"), null).isEmpty(),
                "IdPrice", r.getInt("IdPrice"), "IdPricePrepaid", prepaid ? r.getInt("IdPrice") + 1000 : -1,
                "PricePrepaid", prepaid ? Math.round(price * (100 - r.getInt("PrepaidPercent")) / 100) : -1, "IdDocItemGroup", r.getInt("IdDevice") * 10,
                "IsDispNineOnly", false, "Golfers", golfers, "Presentation", prepaid ? r.getJSONObject("Presentation") : null);
    }

    /** The self check-in state of the golfer's next tee time within a day, and with doIt the check-in itself. */
    private static JSONObject checkin(JSONObject db, boolean doIt, Map<String, String> p) throws JSONException {
        JSONObject sheet = db.getJSONObject("teeSheet");
        JSONObject next = null, item = null;
        for (JSONObject rv : each(db.getJSONArray("reservations"))) {
            JSONObject own = optFind(rv.getJSONArray("Items"), "IdGolfer", p.get("idGolfer"));
            long t = rv.getLong("StartTime");
            if (own != null && !own.optBoolean("Dispatch") && t < now() + DAY && t >= now() - sheet.getInt("CheckinAfter") * 60
                    && (next == null || t < next.getLong("StartTime"))) {
                next = rv;
                item = own;
            }
        }
        if (next == null) {
            return doIt ? o("ResultType", "Error", "ResultMessage", "No tee time to check in.")
                    : o("IsEnabled", false, "IsGpsOk", false, "IsTimeOk", false, "CourseName", "", "GameType", "", "MinuteAfter", 0, "MinuteBefore", 0,
                    "DistanceAct", 0, "DistanceDef", 0, "Reason", "No tee time soon.", "TeeTime", 0, "IdResItem", 0);
        }
        JSONObject course = course(db, res(db, next.getString("IdDevice")));
        double lat = Math.toRadians(Double.parseDouble(p.get("latitude"))), lon = Math.toRadians(Double.parseDouble(p.get("longitude")));
        double cLat = Math.toRadians(course.getDouble("Latitude")), cLon = Math.toRadians(course.getDouble("Longitude"));
        int distance = (int) Math.round(6371000 * Math.acos(Math.min(1, Math.sin(lat) * Math.sin(cLat) + Math.cos(lat) * Math.cos(cLat) * Math.cos(lon - cLon))));
        boolean gpsOk = distance <= sheet.getInt("DistanceCheckin");
        boolean timeOk = now() >= next.getLong("StartTime") - sheet.getInt("CheckinBefore") * 60;
        if (doIt) {
            if (!gpsOk || !timeOk || !p.get("idResItem").equals(item.getString("IdReservationItem"))) {
                return o("ResultType", "Error", "ResultMessage", !gpsOk ? "You are not at the course." : "It is too early to check in.");
            }
            item.put("Dispatch", true);
            return o("ResultType", "Success", "ResultMessage", "Checked in.");
        }
        return o("IsEnabled", true, "IsGpsOk", gpsOk, "IsTimeOk", timeOk, "CourseName", course.getString("Name"), "GameType", next.getString("GameType"),
                "MinuteAfter", sheet.getInt("CheckinAfter"), "MinuteBefore", -sheet.getInt("CheckinBefore"), "DistanceAct", distance,
                "DistanceDef", sheet.getInt("DistanceCheckin"), "Reason", "", "TeeTime", next.getLong("StartTime"), "IdResItem", item.getLong("IdReservationItem"));
    }

    private static List<Long> times(JSONObject r, long day) throws JSONException {
        List<Long> list = new ArrayList<>();
        for (int m = hm(r.getString("First")); m <= hm(r.getString("Last")); m += r.getInt("Interval")) list.add(day + m * 60L);
        return list;
    }

    /** The golfer's club cards with uses left, for the course and of the card code when given. */
    private static List<JSONObject> cards(JSONObject db, String idGolfer, String idCourse, String cardCode) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject card : each(db.getJSONArray("clubCards"))) {
            if (card.getString("IdGolfer").equals(idGolfer) && (idCourse == null || contains(card.getJSONArray("Courses"), Integer.parseInt(idCourse)))
                    && (cardCode == null || cardCode.equals(card.optString("CardCode"))) && uses(db, card.getInt("IdCluCard")) < card.getInt("Limit")) {
                list.add(card);
            }
        }
        return list;
    }

    private static int uses(JSONObject db, int idCluCard) throws JSONException {
        int n = 0;
        for (JSONObject rv : each(db.getJSONArray("reservations"))) {
            for (JSONObject item : each(rv.getJSONArray("Items"))) if (item.optInt("IdCluCard") == idCluCard) n++;
        }
        return n;
    }

    private static boolean overlaps(JSONObject db, JSONObject r, long from, long to) throws JSONException {
        for (JSONObject rv : each(db.getJSONArray("reservations"))) {
            if (rv.getString("IdDevice").equals(r.getString("IdDevice")) && overlaps(from, to, rv.getLong("StartTime"), rv.optLong("SecondStartTime"))) return true;
        }
        return false;
    }

    private static boolean overlaps(long from, long to, long from2, long to2) {
        return from < to2 && from2 < to;
    }

    private static JSONObject resource(JSONObject r) throws JSONException {
        return copy(r, "IdDevice", "Name", "MustUseSecond9", "GameType", "OrderNum", "AllowedGameTypes");
    }

    private static List<JSONObject> resources(JSONObject db, int idCourse) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject r : each(db.getJSONArray("resources"))) if (r.getInt("IdCourse") == idCourse) list.add(r);
        return list;
    }

    private static JSONObject res(JSONObject db, String idDevice) throws JSONException {
        return find(db.getJSONArray("resources"), "IdDevice", idDevice);
    }

    private static JSONObject course(JSONObject db, JSONObject r) throws JSONException {
        return find(db.getJSONArray("courses"), "IdCourse", r.getString("IdCourse"));
    }

    /** An object of these keys and values, a null value as JSON null. */
    private static JSONObject o(Object... keysAndValues) throws JSONException {
        JSONObject o = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2) o.put((String) keysAndValues[i], keysAndValues[i + 1] == null ? JSONObject.NULL : keysAndValues[i + 1]);
        return o;
    }

    private static JSONObject copy(JSONObject from, String... keys) throws JSONException {
        JSONObject o = new JSONObject();
        for (String key : keys) o.put(key, from.opt(key) == null ? JSONObject.NULL : from.get(key));
        return o;
    }

    private static boolean contains(JSONArray ids, int id) throws JSONException {
        for (int i = 0; i < ids.length(); i++) if (ids.getInt(i) == id) return true;
        return false;
    }

    private static void remove(JSONArray array, JSONObject o) {
        for (int i = 0; i < array.length(); i++) if (array.opt(i) == o) array.remove(i);
    }

    private static List<JSONObject> each(JSONArray array) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) list.add(array.getJSONObject(i));
        return list;
    }

    private static int hm(String time) {
        return Integer.parseInt(time.substring(0, 2)) * 60 + Integer.parseInt(time.substring(3));
    }

    private static long num(Map<String, String> p, String key) {
        return Long.parseLong(p.get(key));
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static long today() {
        return day(now());
    }

    private static long day(long t) {
        return t - Math.floorMod(t, DAY);
    }
}
