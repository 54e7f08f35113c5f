/*
 * A static holder for app-wide values: preference keys for the last camera position of two maps,
 * web service addresses for production, testing and push messaging, and a few flags. getFlurryKey
 * picks the analytics key for the current build. lockCurrentOrientation and
 * unlockForAllOrientations are meant to be used as a pair, to freeze screen rotation and then
 * release it.
 */
package cz.seltevex.teetimebase;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

import cz.seltevex.teetimebase.model.SettingManager;
import cz.seltevex.teetimebase.model.miniapps.App;

public class AppController {

    private static final String FLURRY_KEY = "YOUR_FLURRY_KEY";
    private static final String FLURRY_BB_KEY = "YOUR_FLURRY_BB_KEY";
    public static final String APP_CODE = "TEETIME2";
    public static final String PREF_VIEW = "fragment_view";
    /**
     * Values saved under these key strings can only be read back with the same strings, so
     * renaming a key loses the position stored under the old one.
     */
    public static final String LAST_MAP_LATITUDE_PREF_KEY = "lastMapLatitude";
    public static final String LAST_MAP_LONGITUDE_PREF_KEY = "lastMapLongitude";
    public static final String LAST_MAP_ZOOM_PREF_KEY = "lastMApZoom";

    public static final String LAST_RF_MAP_LATITUDE_PREF_KEY = "lastRfMapLatitude";
    public static final String LAST_RF_MAP_LONGITUDE_PREF_KEY = "lastRfMapLongitude";
    public static final String LAST_RF_MAP_ZOOM_PREF_KEY = "lastRfMapZoom";



    public static final int itemsOnOnePageNews = 10;
    /**
     * These addresses are not final, so code can reassign them at runtime, for example to the _DEV
     * variants below.
     */
    public static String WS_BASE_URL = "https://ws.service.example/wsTTmobile/TTmobile.svc";
    public static String COURSE_APPS_WS_BASE_URL = "https://ws.service.example/wsTTmobile/CourseMobile.svc";
    public static String SERVER_BASE_URL = "https://ws.service.example/wsTTmobile";

    //testing server
    public static String WS_BASE_URL_DEV = "http://dev.service.example/WCFtest/TTMobile.svc";
    public static String COURSE_APPS_WS_BASE_URL_DEV = "http://dev.service.example/wcftest/CourseMobile.svc";
    public static String SERVER_BASE_URL_DEV = "http://dev.service.example/wsTTmobile/";

    //WS for push messages
    public static String WS_PUSH_URL = "http://ws2.service.example/wsTTcloud/TTCloud.svc";
    //WS  for testing push messages
    public static String WS_PUSH_URL_DEV = "http://vyvoj2.devhost.example/wsTTCloud/TTCloud.svc";

    //store's special offers
    public static String STORE_OFFERS_URL = "https://www.shop.example/modules/specialproducts/api.php";
    //golf rules PDF
    public static String GOLF_RULES_URL = "http://fls.cgf.cz/DBFL/CGSRedaction/Documents/Pravidla%202019%20-%20Tisk%20A5_v2.pdf";


    public static Boolean wasFromDetail = false;

    /**
     * the min version for not showing new features dialog
     */
    public static final int whatIsNewDialogVersion = 111;


    public static final boolean isBlackBerry = false;

    /**
     * The course app's own code is returned only when settings mark this as a course app and App
     * supplies a non-null code. Otherwise the built-in constant is used. The context comes from
     * the application class, so no Activity is needed.
     */
    public static String getFlurryKey() {
        final Context context = TeeTimeApplication.getContext();
        if (new SettingManager(context).isCourseApp() && App.getInstance(context).getFlurryCode() != null) {
            return App.getInstance(context).getFlurryCode();
        } else {
            return FLURRY_KEY;
        }
    }

    public static Integer defaultState = 24410826;
    public static boolean USE_RANGE_FINDER = false;


    /**
     * This keeps the current orientation family but still follows the sensor, so a landscape
     * screen can flip between landscape and reverse landscape. Any configuration that is not
     * landscape, including undefined, is locked as portrait.
     */
    public static void lockCurrentOrientation(Activity activity) {
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {  //portrait
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }

    /**
     * Handing the choice back to the system undoes lockCurrentOrientation, so call this once the
     * locked operation has finished.
     */
    public static void unlockForAllOrientations(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }


}
