/*
 * Lazily created, process-wide holder of the course contact data. getInstance builds it once from
 * the configuration JSON returned by MiniAppHelper and caches it in a static field. Later calls
 * ignore their Context and return the same values.
 */
package cz.seltevex.teetimebase.model.miniapps;

import android.content.Context;

import cz.seltevex.teetimebase.util.MiniAppHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Contact data of the course, read from the "course" node of the app configuration.
 */
public class CourseData {

    private static CourseData _instance;
    String address;
    String email;
    String phone1;
    String phone2;
    String webUrl;
    String facebookUrl;
    String latitude;
    String longitude;

    private void mapJson(JSONObject jsonObj) throws JSONException {
        address = jsonObj.getString("address");
        email = jsonObj.getString("email");
        phone1 = jsonObj.getString("phone1");
        // phone2 is optional: when it is absent or JSON null it stays null, while every other key
        // is required, and a missing one throws a JSONException.
        if(!jsonObj.isNull("phone2"))
            phone2 = jsonObj.getString("phone2");
        webUrl = jsonObj.getString("web_url");
        facebookUrl = jsonObj.getString("facebook_url");
        latitude = jsonObj.getString("latitude");
        longitude = jsonObj.getString("longitude");
    }

    private CourseData(Context context){
        JSONObject confJson = MiniAppHelper.getConfigurationJSON(context);
        try {
            mapJson(confJson.getJSONObject("course"));
        } catch (JSONException e) {
            // A JSON error is only printed, so the instance is still cached. Fields read before
            // the failing key are filled and the rest stay null; if the "course" node itself is
            // missing, all fields are null.
            e.printStackTrace();
        }
    }

    public static CourseData getInstance(Context context){
        if(_instance == null) _instance = new CourseData(context);
        return _instance;
    }

    public String getAddress() {
        return address;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone1() {
        return phone1;
    }

    public String getPhone2() {
        return phone2;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public String getFacebookUrl() {
        return facebookUrl;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }
}
