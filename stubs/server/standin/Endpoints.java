/*
 * The stand-in server's endpoints (see StandInServer): each answer is computed from the seeded data
 * and from what earlier calls wrote. Not the real service.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Endpoints {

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
                JSONObject n = find(db.getJSONArray("news"), "id", c.params.get("id"));
                JSONObject image = new JSONObject().put("full", n.getString("imageUrl")).put("thumb", n.getString("imageUrl"));
                return new JSONObject().put("newie", new JSONObject().put("title", n.getString("title"))
                        .put("body", n.getString("body")).put("image", image).put("galleryImages", new JSONArray()));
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
            default:
                return new JSONObject().put("ResultCode", "ERR").put("Message", "Unknown method " + c.method);
        }
    }

    /** The first object of the array whose key has the given value (compared as text). */
    static JSONObject find(JSONArray array, String key, String value) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            if (array.getJSONObject(i).getString(key).equals(value)) return array.getJSONObject(i);
        }
        throw new JSONException("No " + key + " " + value);
    }
}
