/*
 * The stand-in server's endpoints of the app's account area (see StandInServer): registration,
 * password reset, the personal page with its statistics, favourites and newsletter, and the push
 * service's devices, registrations, channels and messages; the golfer photos. Not the real service.
 */
package standin;

import static standin.Endpoints.find;
import static standin.Endpoints.optFind;
import static standin.Endpoints.result;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class AccountEndpoints implements Endpoints.Area {

    /** Hole results by strokes over par, from -2 up; anything else is Other. */
    private static final String[] RESULTS = {"Eagle", "Birdie", "Par", "Bogey", "Dbogey", "Tbogey"};
    private static final String NUMBER = "[0-9.+-]+";
    private static final List<String> REGISTRATION_METHODS = Arrays.asList("UnregisterAndroidNotifications", "HasNotificationsActive",
            "ActivateNotifications", "DeactivateNotifications", "GetMessageChannels", "SelectMessageChannelByCode",
            "UnselectMessageChannelByCode", "GetUserNotifications", "ReadUserMessage");

    @Override
    public Object answer(StandInServer s, StandInServer.Call c) throws JSONException {
        JSONObject db = s.db;
        Map<String, String> p = c.params;
        JSONArray golfers = db.getJSONArray("golfers");
        switch (c.method) {
            case "GetGolfOrganizations":
                return db.getJSONArray("organizations");
            case "GetMemberInfoForRegistration": {
                // born is the birthday's UTC midnight shifted by the device's zone offset.
                JSONObject m = member(db, p.get("memberNumber"), p.get("idGolfOrganization"));
                String born = LocalDate.ofEpochDay(Math.round(Long.parseLong(p.get("born")) / 86400.0)).toString();
                if (m == null || !m.getString("Born").equals(born)) return new JSONObject().put("IdGolfer", "0");
                return new JSONObject().put("IdGolfer", m.getString("IdGolfer")).put("CellPhone", m.getString("CellPhone"))
                        .put("Hcp", m.getString("Hcp")).put("Mail", m.getString("Mail")).put("Name", m.getString("Name"))
                        .put("Surname", m.getString("Surname")).put("Sex", m.getString("Sex"));
            }
            case "MakeRegistration":
                return register(db, p);
            case "ResetPassword": {
                for (int i = 0; i < golfers.length(); i++) {
                    if (golfers.getJSONObject(i).getString("Email").equalsIgnoreCase(c.id)) {
                        db.getJSONArray("passwordResets").put(c.id);
                        // Only records the address in passwordResets: no mail goes out and the
                        // stored Password is left unchanged, whatever this answer says.
                        return result("OK", "A new password was sent to " + c.id);
                    }
                }
                return result("ERR", "No account has the e-mail " + c.id);
            }
            case "GetGolferExtInfo": {
                JSONObject g = find(golfers, "IdGolfer", p.get("idGolfer"));
                return new JSONObject().put("Sex", g.getString("Sex")).put("Firstname", g.getString("Firstname"))
                        .put("Name", g.getString("Name")).put("HomeClubName", g.isNull("HomeClubName") ? "" : g.getString("HomeClubName"))
                        .put("Hcp", g.getString("Hcp")).put("RegisteredFrom", g.getLong("RegisteredFrom"));
            }
            case "TranslateGolferFeder2TT":
                return new JSONObject().put("IdGolfer", find(golfers, "MemberNumber", p.get("idGolferFeder")).getInt("IdGolfer"));
            case "GetGolferPlayingHistory":
                return history(db, rounds(db, p), p.get("idGolfer"));
            case "GetGolferHoleStats":
            case "GetGolferPerParStats":
            case "GetGolferStablePerParStats":
                return stats(db, rounds(db, p), c.method);
            case "SetGolferPhoto":
                find(golfers, "IdGolfer", p.get("idGolfer"));
                db.getJSONObject("photos").put(p.get("idGolfer"), p.get("imgData"));
                return result("OK", null);
            case "GPic.aspx":
                // The stored photo's JPEG bytes; none (404) when the golfer has no photo.
                return Base64.getMimeDecoder().decode(db.getJSONObject("photos").optString(p.get("idg")));
            case "RemoveGolferPhoto":
                return new JSONObject().put("ResultCode", db.getJSONObject("photos").remove(c.id) == null ? "FAILED" : "OK");
            case "SetPersonalFavoriteCourses": {
                JSONArray ids = new JSONArray();
                for (String id : p.get("idCourses").split(",")) {
                    if (!id.isEmpty()) ids.put(find(db.getJSONArray("courses"), "IdCourse", id).getInt("IdCourse"));
                }
                user(golfers, p).put("FavoriteCourses", ids);
                return result("OK", null);
            }
            case "SetPersonalFavoriteRegion":
                Endpoints.region(db, Integer.parseInt(p.get("idRegion")));
                return add(user(golfers, p).getJSONArray("FavoriteRegions"), p.get("idRegion"));
            case "RemoveFavoriteRegion":
                return remove(user(golfers, p).getJSONArray("FavoriteRegions"), p.get("idRegion"));
            case "SetPersonalFavoriteGolfer": {
                JSONObject g = user(golfers, p);
                if (find(golfers, "IdGolfer", p.get("idGolfer")) == g) return result("ERR", "You can't be your own favourite player");
                return add(g.getJSONArray("PlayMates"), p.get("idGolfer"));
            }
            case "RemovePersonalFavoriteGolfer":
                return remove(user(golfers, p).getJSONArray("PlayMates"), p.get("idGolfer"));
            case "SetNewsletterSending":
                user(golfers, p).put("SendNewsLetter", p.get("sendNewsLetter"));
                return result("OK", null);
            default:
                return push(db, c);
        }
    }

    /** The push service (TTCloud.svc): one registration of an app install per FCM token. */
    private static Object push(JSONObject db, StandInServer.Call c) throws JSONException {
        Map<String, String> p = c.params;
        JSONArray devices = db.getJSONArray("pushDevices");
        JSONArray regs = db.getJSONArray("pushRegistrations");
        JSONObject reg = p.containsKey("regId") ? optFind(regs, "RegId", p.get("regId")) : null;
        switch (c.method) {
            case "RegisterAndroidDeviceInfo": {
                JSONObject d = optFind(devices, "DeviceKey", p.get("DeviceKey"));
                if (d == null) devices.put(d = new JSONObject().put("DeviceId", nextId(devices, "DeviceId")).put("DeviceKey", p.get("DeviceKey")));
                d.put("UserId", p.containsKey("UserId") ? Integer.valueOf(p.get("UserId")) : JSONObject.NULL);
                return new JSONObject().put("DeviceId", d.getInt("DeviceId"));
            }
            case "RegisterAndroidNotifications": {
                find(devices, "DeviceId", p.get("DeviceId"));
                reg = optFind(regs, "RegKey", p.get("RegKey"));
                if (reg == null) {
                    regs.put(reg = new JSONObject().put("RegId", nextId(regs, "RegId")).put("RegKey", p.get("RegKey")).put("Active", true)
                            .put("Channels", new JSONArray()));
                }
                reg.put("AppCode", p.get("AppCode")).put("DeviceId", Integer.parseInt(p.get("DeviceId")));
                return new JSONObject().put("RegId", reg.getInt("RegId"));
            }
            case "GetFavoriteCourses":
            case "SelectFavoriteCourse":
            case "UnselectFavoriteCourse": {
                JSONArray list = db.getJSONArray("pushCourses");
                JSONArray mine = new JSONArray();
                for (int i = 0; i < list.length(); i++) {
                    JSONObject o = list.getJSONObject(i);
                    if (!o.getString("UserId").equals(p.get("userId"))) continue;
                    if (c.method.startsWith("Unselect") && o.getString("IdCourse").equals(p.get("courseId"))) list.remove(i--);
                    else mine.put(new JSONObject().put("IdCourse", o.getInt("IdCourse")).put("Name", o.getString("Name")));
                }
                if (c.method.startsWith("Get")) return mine;
                if (c.method.startsWith("Select") && optFind(mine, "IdCourse", p.get("courseId")) == null) {
                    JSONObject course = find(db.getJSONArray("courses"), "IdCourse", p.get("courseId"));
                    list.put(new JSONObject().put("UserId", p.get("userId")).put("IdCourse", course.getInt("IdCourse")).put("Name", course.getString("Name")));
                }
                return result("OK", null);
            }
            case "GetMessageText": {
                JSONObject n = find(db.getJSONArray("notifications"), "Id", p.get("messageId"));
                return result("OK", null).put("Result", "<h3>" + n.getString("Title") + "</h3><p>" + n.getString("Description") + "</p>");
            }
            default:
                break;
        }
        // The rest act on one registration; the channel calls answer with a lower-case message.
        if (!REGISTRATION_METHODS.contains(c.method)) return null;
        if (reg == null && (c.method.startsWith("Get") || c.method.startsWith("Has"))) {
            reg = new JSONObject().put("Active", false).put("Channels", new JSONArray());
        } else if (reg == null) {
            return new JSONObject().put("ResultCode", "ERR").put(c.method.contains("ChannelBy") ? "message" : "Message",
                    "Unknown registration " + p.get("regId"));
        }
        switch (c.method) {
            case "UnregisterAndroidNotifications":
                regs.remove(indexOf(regs, reg));
                return result("OK", null);
            case "HasNotificationsActive":
                return new JSONObject().put("Result", reg.getBoolean("Active"));
            case "ActivateNotifications":
            case "DeactivateNotifications":
                reg.put("Active", c.method.startsWith("Activate"));
                return result("OK", null);
            case "GetMessageChannels": {
                JSONArray all = db.getJSONArray("pushChannels");
                JSONArray list = new JSONArray();
                for (int i = 0; i < all.length(); i++) {
                    JSONObject ch = new JSONObject(all.getJSONObject(i).toString());
                    list.put(ch.put("Selected", indexOf(reg.getJSONArray("Channels"), ch.getString("Code")) >= 0));
                }
                return new JSONObject().put("Channels", list);
            }
            case "SelectMessageChannelByCode":
            case "UnselectMessageChannelByCode": {
                if (optFind(db.getJSONArray("pushChannels"), "Code", p.get("channelCode")) == null) {
                    return new JSONObject().put("ResultCode", "ERR").put("message", "Unknown channel " + p.get("channelCode"));
                }
                JSONArray selected = reg.getJSONArray("Channels");
                int i = indexOf(selected, p.get("channelCode"));
                if (c.method.startsWith("Select") && i < 0) selected.put(p.get("channelCode"));
                if (c.method.startsWith("Unselect") && i >= 0) selected.remove(i);
                return new JSONObject().put("ResultCode", "OK").put("message", JSONObject.NULL);
            }
            case "GetUserNotifications": {
                JSONArray all = db.getJSONArray("notifications");
                JSONArray list = new JSONArray();
                for (int i = all.length() - 1; i >= 0; i--) {
                    JSONObject n = all.getJSONObject(i);
                    if (!n.getString("RegId").equals(p.get("regId"))) continue;
                    JSONObject o = new JSONObject(n.toString());
                    o.remove("RegId");
                    list.put(o.put("CustomData", n.has("CustomData") ? n.getJSONArray("CustomData") : new JSONArray()));
                }
                return new JSONObject().put("Notifications", list);
            }
            case "ReadUserMessage": {
                JSONObject n = optFind(db.getJSONArray("notifications"), "Id", p.get("messageId"));
                if (n == null || !n.getString("RegId").equals(p.get("regId"))) return result("ERR", "No message " + p.get("messageId"));
                n.put("State", "Read");
                return result("OK", null);
            }
            default:
                return null;
        }
    }

    /** A new golfer who can log in at once; a validated member keeps the federation's golfer id, HCP and club. */
    private static JSONObject register(JSONObject db, Map<String, String> p) throws JSONException {
        JSONArray golfers = db.getJSONArray("golfers");
        if (optFind(golfers, "UserName", p.get("userName")) != null) return result("ERR", "The user name " + p.get("userName") + " is taken");
        JSONObject m = null;
        if (p.containsKey("memberNumber")) {
            m = member(db, p.get("memberNumber"), p.get("idGolfOrganization"));
            if (m == null) return result("ERR", "No unregistered member " + p.get("memberNumber"));
        }
        JSONObject g = new JSONObject().put("IdGolfer", m != null ? m.getInt("IdGolfer") : nextId(golfers, "IdGolfer"))
                .put("IdUser", nextId(golfers, "IdUser")).put("UserName", p.get("userName")).put("Password", p.get("password"))
                .put("Firstname", p.get("firstName")).put("Name", p.get("surname")).put("Sex", p.get("sex")).put("Email", p.get("email"))
                .put("CellPhone", p.containsKey("cellPhone") ? p.get("cellPhone") : JSONObject.NULL).put("Born", Long.parseLong(p.get("born")))
                .put("Lang", p.get("lang")).put("Hcp", m != null ? m.getString("Hcp") : "54")
                .put("HomeClubName", m != null ? m.getString("HomeClubName") : JSONObject.NULL)
                .put("MemberNumber", m != null ? m.getString("MemberNumber") : JSONObject.NULL)
                .put("RegisteredFrom", System.currentTimeMillis() / 1000).put("SendNewsLetter", p.get("sendNewsLetter"))
                .put("IsCdsGolfer", false).put("IsCsobGolfer", false).put("CashBackValue", 0).put("PlayMates", new JSONArray())
                .put("FavoriteRegions", new JSONArray()).put("FavoriteCourses", new JSONArray()).put("ManagerCourses", new JSONArray());
        golfers.put(g);
        return result("OK", null).put("Login", Endpoints.login(db, g));
    }

    /** A federation member of that number and organization who has no golfer account yet, or null. */
    private static JSONObject member(JSONObject db, String number, String organization) throws JSONException {
        JSONArray members = db.getJSONArray("members");
        for (int i = 0; i < members.length(); i++) {
            JSONObject m = members.getJSONObject(i);
            if (m.getString("MemberNumber").equals(number) && m.getString("IdGolfOrganization").equals(organization)
                    && optFind(db.getJSONArray("golfers"), "IdGolfer", m.getString("IdGolfer")) == null) return m;
        }
        return null;
    }

    private static JSONObject user(JSONArray golfers, Map<String, String> p) throws JSONException {
        return find(golfers, "IdUser", p.get("idUser"));
    }

    /** The golfer's rounds of the year asked for, oldest first; a round's Year counts back from this year. */
    private static List<JSONObject> rounds(JSONObject db, Map<String, String> p) throws JSONException {
        find(db.getJSONArray("golfers"), "IdGolfer", p.get("idGolfer"));
        JSONArray all = db.getJSONArray("rounds");
        List<JSONObject> list = new ArrayList<>();
        int thisYear = LocalDate.now(ZoneOffset.UTC).getYear();
        for (int i = 0; i < all.length(); i++) {
            JSONObject r = all.getJSONObject(i);
            if (r.getString("IdGolfer").equals(p.get("idGolfer")) && thisYear - r.getInt("Year") == Integer.parseInt(p.get("year"))) {
                r.put("Date", LocalDate.parse((thisYear - r.getInt("Year")) + "-" + r.getString("Day")).atTime(12, 0).toEpochSecond(ZoneOffset.UTC));
                list.add(r);
            }
        }
        list.sort((a, b) -> Long.compare(a.optLong("Date"), b.optLong("Date")));
        return list;
    }

    private static JSONObject history(JSONObject db, List<JSONObject> rounds, String idGolfer) throws JSONException {
        int played = 0, played9 = 0, maxStbl = 0, minBrutto = 0;
        JSONArray events = new JSONArray();
        Map<String, Integer> courses = new LinkedHashMap<>();
        for (JSONObject r : rounds) {
            JSONArray scores = r.getJSONArray("Scores");
            if (scores.length() == 18) {
                played++;
                int brutto = 0, stbl = 0;
                for (int h = 0; h < 18; h++) {
                    brutto += scores.getInt(h);
                    stbl += points(db, r, h);
                }
                maxStbl = Math.max(maxStbl, stbl);
                minBrutto = minBrutto == 0 ? brutto : Math.min(minBrutto, brutto);
            } else {
                played9++;
            }
            events.put(new JSONObject().put("Date", r.getLong("Date")).put("HcpNumericValue", r.getDouble("Hcp"))
                    .put("HcpStringValue", String.valueOf(r.getDouble("Hcp"))));
            String name = find(db.getJSONArray("courses"), "IdCourse", r.getString("IdCourse")).getString("Name");
            courses.put(name, courses.containsKey(name) ? courses.get(name) + 1 : 1);
        }
        JSONArray frequent = new JSONArray();
        List<Map.Entry<String, Integer>> byCount = new ArrayList<>(courses.entrySet());
        byCount.sort((a, b) -> b.getValue() - a.getValue());
        for (Map.Entry<String, Integer> e : byCount) frequent.put(new JSONObject().put("Counter", e.getValue()).put("CourseName", e.getKey()));
        // The HCP rank among all golfers with a numeric HCP, lowest first.
        JSONArray golfers = db.getJSONArray("golfers");
        String own = find(golfers, "IdGolfer", idGolfer).getString("Hcp");
        int rank = own.matches(NUMBER) ? 1 : 0;
        for (int i = 0; i < golfers.length() && rank > 0; i++) {
            String other = golfers.getJSONObject(i).getString("Hcp");
            if (other.matches(NUMBER) && Double.parseDouble(other) < Double.parseDouble(own)) rank++;
        }
        return new JSONObject().put("MaxStbl", maxStbl).put("MinBtto", minBrutto).put("PlayedTourns", played).put("PlayedTourns9", played9)
                .put("HcpRank", String.valueOf(rank)).put("HcpEvents", events).put("FrequentCourses", frequent);
    }

    /** Hole results, average strokes per par or average Stableford points per par of the rounds. */
    private static JSONObject stats(JSONObject db, List<JSONObject> rounds, String method) throws JSONException {
        JSONArray pars = db.getJSONArray("pars");
        int[] results = new int[RESULTS.length + 1];
        double[] sum = new double[6];
        int[] count = new int[6];
        for (JSONObject r : rounds) {
            JSONArray scores = r.getJSONArray("Scores");
            for (int h = 0; h < scores.length(); h++) {
                int par = pars.getInt(h), over = scores.getInt(h) - par;
                results[over >= -2 && over <= 3 ? over + 2 : RESULTS.length]++;
                sum[par] += method.contains("Stable") ? points(db, r, h) : scores.getInt(h);
                count[par]++;
            }
        }
        JSONObject o = new JSONObject();
        if (method.equals("GetGolferHoleStats")) {
            for (int i = 0; i < RESULTS.length; i++) o.put(RESULTS[i], results[i]);
            return o.put("Other", results[RESULTS.length]);
        }
        for (int par = 3; par <= 5; par++) o.put("Par" + par, count[par] == 0 ? 0 : Math.round(sum[par] / count[par] * 100) / 100.0);
        return o;
    }

    /** Net Stableford points of a hole; the handicap strokes go to the holes in order (9 holes get half). */
    private static int points(JSONObject db, JSONObject round, int hole) throws JSONException {
        int holes = round.getJSONArray("Scores").length();
        int strokes = (int) Math.round(round.getDouble("Hcp") * holes / 18);
        int given = strokes / holes + (hole < strokes % holes ? 1 : 0);
        return Math.max(0, 2 + db.getJSONArray("pars").getInt(hole) + given - round.getJSONArray("Scores").getInt(hole));
    }

    private static JSONObject add(JSONArray ids, String id) throws JSONException {
        if (indexOf(ids, id) < 0) ids.put(Integer.parseInt(id));
        return result("OK", null);
    }

    private static JSONObject remove(JSONArray ids, String id) throws JSONException {
        int i = indexOf(ids, id);
        if (i < 0) return result("ERR", "Not among the favourites: " + id);
        ids.remove(i);
        return result("OK", null);
    }

    /** The index of the item (an object or a value, compared as text), or -1. */
    private static int indexOf(JSONArray array, Object item) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            if (array.get(i) == item || array.get(i).toString().equals(item.toString())) return i;
        }
        return -1;
    }

    private static int nextId(JSONArray array, String key) throws JSONException {
        int max = 0;
        for (int i = 0; i < array.length(); i++) max = Math.max(max, array.getJSONObject(i).getInt(key));
        return max + 1;
    }
}
