package cz.seltevex.teetimebase.model.miniapps;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import cz.seltevex.teetimebase.R;
import cz.seltevex.teetimebase.util.MiniAppHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The type App.
 */
public class App {

    /**
     * Set by the first getInstance call. The configuration is parsed only once per process.
     */
    private static App _instance;
    String newsListUrl;
    String newsDetailUrl;
    int reservationFormType;
    int reservationTypePref;
    String webcamsUrl;
    String galleryUrl;
    boolean newsNoImage = false;
    boolean hidePaymentGate = false;
    boolean showReservationButton = false;
    String consumerCode = null;
    String flurryCode= null;
    String drawerDailyMenuURL =  null;
    String drawerPriceList =  null;
    List<String> allowedLocalizations;
    String pushAppCode = null;
    String pushSenderId = null;
    String analyticsId = null;
    String paymentGateway = null;
    /**
     * Filled by mapJson. It stays empty if parsing fails before birdie_cards is reached.
     */
    List<BirdieCard> birdieCardList = new ArrayList<>();
    /**
     * Kept for the lifetime of the singleton.
     */
    Context context;


    /**
     * Maps json.
     *
     * @param jsonObj the json obj app node in json
     * @throws JSONException the json exception
     */
    private void mapJson(JSONObject jsonObj) throws JSONException {

        // Optional keys are checked with isNull, which is true for both a missing key and a JSON
        // null. In either case the field keeps its default.
        if(!jsonObj.isNull("hide_payment_gateway"))
            hidePaymentGate = jsonObj.getBoolean("hide_payment_gateway");
        if(!jsonObj.isNull("show_reservation_button"))
            showReservationButton = jsonObj.getBoolean("show_reservation_button");

            if(!jsonObj.isNull("gallery_url"))
                galleryUrl = jsonObj.getString("gallery_url");

            if(!jsonObj.isNull("webcams_url"))
                webcamsUrl = jsonObj.getString("webcams_url");

        if(!jsonObj.isNull("news_detail_url"))
            newsDetailUrl = jsonObj.getString("news_detail_url");

        if(!jsonObj.isNull("drawer_daily_menu_url"))
            drawerDailyMenuURL = jsonObj.getString("drawer_daily_menu_url");

        if(!jsonObj.isNull("push_app_code"))
            pushAppCode = jsonObj.getString("push_app_code");

        if(!jsonObj.isNull("push_sender_id"))
            pushSenderId = jsonObj.getString("push_sender_id");

        if(!jsonObj.isNull("drawer_price_list"))
            drawerPriceList = jsonObj.getString("drawer_price_list");

        // Defaults to 0 when the key is absent.
        if(!jsonObj.isNull("reservation_type_pref"))
            reservationTypePref = jsonObj.getInt("reservation_type_pref");

        // Every element is stored as its toString form, so numbers and strings both become
        // strings. An absent key leaves the list null.
        if(!jsonObj.isNull("localizations")) {
            List<String> allowedLocationsList = new ArrayList<>();
            JSONArray jsonArray = jsonObj.getJSONArray("localizations");
            for (int i = 0; i < jsonArray.length(); i++)
                allowedLocationsList.add(jsonArray.get(i).toString());

            allowedLocalizations = allowedLocationsList;
        }

        if(!jsonObj.isNull("drawer_price_list"))
            drawerPriceList = jsonObj.getString("drawer_price_list");


        // These three keys are required. getString and getInt throw JSONException when they are
        // missing. The exception is caught in the constructor, so the fields parsed above keep
        // their values and the rest stay at their defaults.
        newsListUrl = jsonObj.getString("news_list_url");
        reservationFormType = jsonObj.getInt("reservation_form_type");
        consumerCode = jsonObj.getString("consumer_code");

        if(!jsonObj.isNull("flurry_code"))
            flurryCode = jsonObj.getString("flurry_code");

        if(!jsonObj.isNull("news_no_images"))
            newsNoImage = jsonObj.getBoolean("news_no_images");

        if(!jsonObj.isNull("paymanet_gateway_url"))
            paymentGateway = jsonObj.getString("paymanet_gateway_url");

        if(!jsonObj.isNull("analytics_id"))
            analyticsId = jsonObj.getString("analytics_id");


        // Required as well. Each card must have name and url, or parsing stops at that card.
        // hole_positions is optional, but each point in it needs integer x and y.
        JSONArray birdies = jsonObj.getJSONArray("birdie_cards");
        for(int i = 0;i < birdies.length();i++){
            BirdieCard bc = new BirdieCard();
            JSONObject jo = birdies.getJSONObject(i);
            bc.setName(jo.getString("name"));
            bc.setUrl(jo.getString("url"));
            if(!jo.isNull("hole_positions")) {
                JSONArray joHolePositions = jo.getJSONArray("hole_positions");
                for (int j = 0; j < joHolePositions.length(); j++) {
                    JSONObject point = joHolePositions.getJSONObject(j);
                    Point pt = new Point();
                    pt.set(point.getInt("x"), point.getInt("y"));
                    bc.getPoints().add(pt);
                }
            }
            birdieCardList.add(bc);
        }




    }

    private App(Context context){
        this.context = context;
        // Reads the whole configuration document. Only its app node is mapped.
        JSONObject confJson = MiniAppHelper.getConfigurationJSON(context);

        // A JSONException is printed and swallowed, so the instance is still created with partly
        // or wholly default fields.
        try {
            mapJson(confJson.getJSONObject("app"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Gets instance.
     *
     * @param context the context
     * @return the instance
     */
    public static App getInstance(Context context){
        // The instance is created on first use and never rebuilt. Later calls ignore their
        // context.
        if(_instance == null) _instance = new App(context);
        return _instance;
    }

    /**
     * Gets birdie card list.
     *
     * @return the birdie card list
     */
    public List<BirdieCard> getBirdieCardList() {
        return birdieCardList;
    }

    /**
     * Sets birdie card list.
     *
     * @param birdieCardList the birdie card list
     */
    public void setBirdieCardList(List<BirdieCard> birdieCardList) {
        this.birdieCardList = birdieCardList;
    }




    /**
     * Gets action bar color.
     *
     * @param cx the cx
     * @return the action bar color
     */
    public static int getActionBarColor(Context cx)
    { return cx.getResources().getColor(R.color.accent); }

    /**
     * Gets tint color.
     *
     * @param cx the cx
     * @return the tint color
     */
    public static int getTintColor(Context cx)
    { return cx.getResources().getColor(R.color.accent); }


    //URLS..........
    /**
     * Sets news list url.
     *
     * @param newsListUrl the news list url
     */
    public void setNewsListUrl(String newsListUrl) {
        this.newsListUrl = newsListUrl;
    }

    /**
     * Gets news list url.
     *
     * @return the news list url
     */
    public String getNewsListUrl() { return newsListUrl; }

    /**
     * Sets news detail url.
     *
     * @param newsDetailUrl the news detail url
     */
    public void setNewsDetailUrl(String newsDetailUrl) {
        this.newsDetailUrl = newsDetailUrl;
    }

    /**
     * Show reservation button boolean.
     *
     * @return the boolean
     */
    public boolean showReservationButton(){ return showReservationButton; }

    /**
     * Hide payment gate boolean.
     *
     * @return the boolean
     */
    public boolean hidePaymentGate(){return hidePaymentGate;}

    /**
     * Gets news detail url.
     *
     * @return the news detail url
     */
    public String getNewsDetailUrl() { return newsDetailUrl; }


    /**
     * Is news no image boolean.
     *
     * @return the boolean
     */
    public boolean isNewsNoImage() {
        return newsNoImage;
    }

    /**
     * Sets news no image.
     *
     * @param newsNoImage the news no image
     */
    public void setNewsNoImage(boolean newsNoImage) {
        this.newsNoImage = newsNoImage;
    }

    /**
     * Gets reservation form type.
     *
     * @return the reservation form type
     */
    public int getReservationFormType() { return reservationFormType; }
    /**
     * Gets reservation type preference.
     *
     * @return the reservation type preference
     */
    public int getReservationTypePref() { return reservationTypePref; }

    /**
     * Sets reservation form type.
     *
     * @param newType the new reservation form type
     */
    public void setReservationFormType(int newType) {
        reservationFormType = newType;
    }

    /**
     * Gets webcams url.
     *
     * @return the webcams url
     */
    public String getWebcamsUrl() { return webcamsUrl; }

    /**
     * Gets gallery url.
     *
     * @return the gallery url
     */
    public String getGalleryUrl() { return galleryUrl; }

    /**
     * Gets consumer code.
     *
     * @return the consumer code
     */
    public String getConsumerCode() { return consumerCode; }

    /**
     * Flurry analytics code
     *
     * @return the flurry code
     */
    public String getFlurryCode() { return flurryCode; }

    /**
     * Gets tinted button background.
     *
     * @param context the context
     * @return the button background drawable
     */
    public static Drawable getTintedButtonBackground(Context context)
    { return context.getResources().getDrawable(R.drawable.button_blue);}
    /**
     * Gets tinted button background without border.
     *
     * @param context the context
     * @return the button background drawable
     */
    public static Drawable getTintedButtonNoBorderBackground(Context context) {
        return context.getResources().getDrawable(R.drawable.button_blue);
    }
    /**
     * Gets neutral button background.
     *
     * @param context the context
     * @return the button background drawable
     */
    public static Drawable getNeutralButtonBackground(Context context)
    {return context.getResources().getDrawable(R.drawable.button_blue_border);}

    /**
     * Gets push app code.
     *
     * @return the push app code
     */
    public String getPushAppCode() {
        return pushAppCode;
    }

    /**
     * Gets push sender id.
     *
     * @return the push sender id
     */
    public String getPushSenderId() {
        return pushSenderId;
    }

    /**
     * Gets the language from the string resources.
     *
     * @return the language
     */
    public String getLanguage() {
        String lang = Locale.getDefault().getDisplayLanguage();
        if(allowedLocalizations != null && allowedLocalizations.size() > 0)
            if(!allowedLocalizations.contains(lang))
                lang = allowedLocalizations.get(0);
        lang = context.getString(R.string.lang);
        return lang;
    }

    /**
     * Gets payment gateway.
     *
     * @return the payment gateway
     */
    public String getPaymentGateway() {
        return paymentGateway;
    }

    /**
     * Gets analytics id.
     *
     * @return the analytics id
     */
    public String getAnalyticsID() {
        return analyticsId;
    }

    /**
     * Gets drawer daily menu url.
     *
     * @return the drawer daily menu url
     */
    public String getDrawerDailyMenuURL() {
        return drawerDailyMenuURL;
    }

    /**
     * Gets drawer price list.
     *
     * @return the drawer price list
     */
    public String getDrawerPriceList() {
        return drawerPriceList;
    }
}
