/*
 * The stand-in server's endpoints (see StandInServer): each answer is computed from the seeded data
 * and from what earlier calls wrote. Not the real service. The common ones are here; each area of
 * the app adds its own in an Area class.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Endpoints {

    /** One area's endpoints: the answer to a call, or null when the method isn't the area's. */
    interface Area {
        Object answer(StandInServer s, StandInServer.Call c) throws JSONException;
    }

    private static final Area[] AREAS = {new AccountEndpoints(), new ReservationEndpoints(), new TournamentEndpoints(),
            new CourseEndpoints(), new PlayerEndpoints()};

    static Object answer(StandInServer s, StandInServer.Call c) throws JSONException {
        JSONObject db = s.db;
        switch (c.method) {
            case "getRegions":
                return db.getJSONArray("countries");
            case "GetSettings":
                return new JSONObject().put("PictureStorageUrl", "{base}/pics/")
                        .put("Banners", db.getJSONArray("banners"))
                        .put("AndroidSettings", new JSONObject().put("RequiredVersion", "1.0"));
            case "GetNewsList": {
                JSONArray all = db.getJSONArray("news");
                int page = Integer.parseInt(c.params.get("page"));
                int size = Integer.parseInt(c.params.get("size"));
                JSONArray list = new JSONArray();
                for (int i = (page - 1) * size; i < Math.min(all.length(), page * size); i++) {
                    JSONObject n = all.getJSONObject(i);
                    list.put(new JSONObject().put("id", n.getInt("id")).put("title", n.getString("title"))
                            .put("description", n.getString("description")).put("imageUrl", n.getString("imageUrl")));
                }
                return new JSONObject().put("news", list);
            }
            case "GetNewsDetail": {
                JSONObject n = find(db.getJSONArray("news"), "id", c.id);
                JSONObject image = new JSONObject().put("full", n.getString("imageUrl")).put("thumb", n.getString("imageUrl"));
                JSONArray urls = n.optJSONArray("galleryImages"), gallery = new JSONArray();
                for (int i = 0; urls != null && i < urls.length(); i++) {
                    gallery.put(new JSONObject().put("full", urls.getString(i)).put("thumb", urls.getString(i)));
                }
                return new JSONObject().put("newie", new JSONObject().put("title", n.getString("title"))
                        .put("body", n.getString("body")).put("image", image).put("galleryImages", gallery));
            }
            case "SpecialProducts": {
                // The store's offers are its products on sale, at the price less the sale's percent.
                JSONArray all = db.getJSONArray("storeProducts"), offers = new JSONArray();
                for (int i = 0; i < all.length(); i++) {
                    JSONObject p = all.getJSONObject(i);
                    int sale = p.getInt("Sale");
                    if (sale == 0) continue;
                    offers.put(new JSONObject().put("name", p.getString("Name")).put("price", p.getInt("Price")).put("price_wf", p.getInt("Price"))
                            .put("price_sale", p.getInt("Price") * (100 - sale) / 100).put("link", p.getString("Link"))
                            .put("img", p.getString("Image")).put("sale", String.valueOf(sale)));
                }
                return offers;
            }
            case "GetNumberOfUnreadMessages": {
                JSONArray all = db.getJSONArray("notifications");
                int unread = 0;
                for (int i = 0; i < all.length(); i++) {
                    JSONObject n = all.getJSONObject(i);
                    if (n.getString("RegId").equals(c.params.get("regId")) && !"Read".equals(n.getString("State"))) unread++;
                }
                return new JSONObject().put("Result", unread);
            }
            case "LogOn": {
                JSONObject g = optFind(db.getJSONArray("golfers"), "UserName", c.params.get("username"));
                if (g == null || !g.getString("Password").equals(c.params.get("password"))) {
                    return new JSONObject().put("ResultCode", "ERR").put("ResultMessage", "Wrong user name or password");
                }
                return login(db, g);
            }
            case "GetCashBack": {
                JSONObject g = find(db.getJSONArray("golfers"), "IdGolfer", c.params.get("idGolfer"));
                return new JSONObject().put("Amount", g.getDouble("CashBackValue")).put("IdCluCard", g.optInt("IdCluCard", -1));
            }
            default:
                for (Area area : AREAS) {
                    Object answer = area.answer(s, c);
                    if (answer != null) return answer;
                }
                return result("ERR", "Unknown method " + c.method);
        }
    }

    /** The Login object of a golfer, with the lists that LogOn and MakeRegistration return. */
    static JSONObject login(JSONObject db, JSONObject g) throws JSONException {
        JSONObject o = new JSONObject().put("ResultCode", "OK").put("ResultMessage", JSONObject.NULL);
        for (String key : new String[]{"RegisteredFrom", "IdGolfer", "IdUser", "Firstname", "Name", "Email", "Hcp",
                "HomeClubName", "Sex", "SendNewsLetter", "CashBackValue", "MemberNumber", "IsCdsGolfer"}) {
            o.put(key, g.get(key));
        }
        o.put("PersonalBenefitsInfo", new JSONObject().put("IsCsobGolfer", g.getBoolean("IsCsobGolfer")));
        JSONArray mates = new JSONArray();
        JSONArray ids = g.getJSONArray("PlayMates");
        for (int i = 0; i < ids.length(); i++) {
            JSONObject mate = find(db.getJSONArray("golfers"), "IdGolfer", ids.getString(i));
            boolean mutual = mate.getJSONArray("PlayMates").toString().matches(".*\\b" + g.getInt("IdGolfer") + "\\b.*");
            mates.put(playMate(mate, mutual ? "MUTUAL" : "MYFAVORITE"));
        }
        o.put("PlayMates", mates);
        o.put("FavoriteRegions", named(db, g.getJSONArray("FavoriteRegions"), "IdRegion"));
        o.put("FavoriteCourses", named(db, g.getJSONArray("FavoriteCourses"), "IdCourse"));
        o.put("ManagerCourses", named(db, g.getJSONArray("ManagerCourses"), "IdCourse"));
        return o;
    }

    /** A golfer as the PlayMate object of the service (note the lower-case n of Membernumber). */
    static JSONObject playMate(JSONObject g, String favouriteStatus) throws JSONException {
        return new JSONObject().put("Firstname", g.getString("Firstname")).put("Name", g.getString("Name"))
                .put("Hcp", g.getString("Hcp")).put("IdGolfer", g.getInt("IdGolfer")).put("Sex", g.getString("Sex"))
                .put("FavouriteStatus", favouriteStatus == null ? JSONObject.NULL : favouriteStatus)
                .put("Membernumber", g.getString("MemberNumber"));
    }

    /** {IdRegion|IdCourse, Name} for each id, from the regions of the countries or from the courses. */
    private static JSONArray named(JSONObject db, JSONArray ids, String idKey) throws JSONException {
        JSONArray list = new JSONArray();
        for (int i = 0; i < ids.length(); i++) {
            JSONObject item = idKey.equals("IdCourse") ? find(db.getJSONArray("courses"), "IdCourse", ids.getString(i)) : region(db, ids.getInt(i));
            list.put(new JSONObject().put(idKey, ids.getInt(i)).put("Name", item.getString("Name")));
        }
        return list;
    }

    static JSONObject region(JSONObject db, int id) throws JSONException {
        JSONArray countries = db.getJSONArray("countries");
        for (int i = 0; i < countries.length(); i++) {
            JSONObject r = optFind(countries.getJSONObject(i).getJSONArray("CountryRegions"), "IdRegion", String.valueOf(id));
            if (r != null) return r;
        }
        throw new JSONException("No region " + id);
    }

    static JSONObject result(String code, String message) throws JSONException {
        return new JSONObject().put("ResultCode", code).put("Message", message);
    }

    /** The first object of the array whose key has the given value (compared as text). */
    static JSONObject find(JSONArray array, String key, String value) throws JSONException {
        JSONObject o = optFind(array, key, value);
        if (o == null) throw new JSONException("No " + key + " " + value);
        return o;
    }

    static JSONObject optFind(JSONArray array, String key, String value) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            if (array.getJSONObject(i).optString(key).equals(value)) return array.getJSONObject(i);
        }
        return null;
    }
}
