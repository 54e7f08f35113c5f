/*
 * Builds the request URLs for the golf booking, tournament, statistics, push-notification and
 * range-finder web services, sends them through the inherited getJsonObject, getJsonArray,
 * postData and postDataJson helpers, and returns the parsed org.json reply. Each URL template is a
 * field holding {name} placeholders, and each method fills its template with String.replace before
 * it sends the request. The base address of a template is chosen from the shared dev-mode setting
 * when that field is initialized. Course-app builds add a consumerCode value to selected requests
 * through getConsumerCode. The reservation, registration, login and photo calls send form-encoded
 * POST bodies, and the device-info and range-finder calls send JSON bodies.
 */
package cz.seltevex.teetimebase.ws;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import cz.seltevex.teetimebase.AppController;
import cz.seltevex.teetimebase.Sex;
import cz.seltevex.teetimebase.TeeTimeApplication;
import cz.seltevex.teetimebase.model.CourseSimple;
import cz.seltevex.teetimebase.model.PlayMate;
import cz.seltevex.teetimebase.model.Product;
import cz.seltevex.teetimebase.model.RegistrationData;
import cz.seltevex.teetimebase.model.ReservationListData;
import cz.seltevex.teetimebase.model.ReservationManager;
import cz.seltevex.teetimebase.model.SettingManager;
import cz.seltevex.teetimebase.model.TeeTimeFeeLock;
import cz.seltevex.teetimebase.model.cds.DiscountType;
import cz.seltevex.teetimebase.model.cds.GameDiscount;
import cz.seltevex.teetimebase.model.miniapps.App;
import cz.seltevex.teetimebase.model.rangefinder.PositionInfo;
import cz.seltevex.teetimebase.model.tournament.TournamentFilter;
import cz.seltevex.teetimebase.util.DateHelper;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.io.IOException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one URL template per server operation, and a matching method fills it and sends it. The
 * templates are instance fields, so each one receives its base address when an instance is
 * created. A change to the dev-mode setting therefore only reaches clients created after the
 * change.
 */
public class TeeTimeRestClient extends RestClient {

	/**
	 * Tag for the debug logs that print some of the constructed URLs before they are requested.
	 */
	private static final String TAG = " cz.teetime.RestClient";
	/**
	 * The three base-URL helpers share this instance. It is created when the class is first
	 * loaded, so TeeTimeApplication.getContext() must already return a context at that point.
	 * Methods that need the course-app flag create their own SettingManager instead.
	 */
	private static final SettingManager settingManager = new SettingManager(TeeTimeApplication.getContext());

	/**
	 * Chooses between the development and production web-service roots each time it is called. The
	 * instance templates below call it while they are being initialized.
	 */
	private static String getBaseUrl() {
		return settingManager.getIsDevMode() 
			? AppController.WS_BASE_URL_DEV : AppController.WS_BASE_URL;
	}
	
	/**
	 * Root of the server pages outside the web service; only the golfer photo template uses it.
	 */
	private static String getNonWSUrl() {
		return settingManager.getIsDevMode() 
			? AppController.SERVER_BASE_URL_DEV : AppController.SERVER_BASE_URL;
	}
	
	/**
	 * Root of the push-notification service, which every PUSH_ template below starts from.
	 */
	private static String getPushUrl() {
		return settingManager.getIsDevMode() 
			? AppController.WS_PUSH_URL_DEV : AppController.WS_PUSH_URL;
	}
	
	/**
	 * This template is static, so it is resolved once when the class loads. It keeps the dev-mode
	 * choice made at that moment for the rest of the process, unlike the instance templates.
	 * getGolferPhotoUrl fills it and returns the address without making a request.
	 */
	public static final String GET_GOLFER_PHOTO = getNonWSUrl() + "/GPic.aspx?idg={idGolfer}&fullRes={fullRes}";

	/**
	 * Placeholders in these templates are replaced literally. Each value goes in exactly as
	 * String.valueOf or the calling method produced it, and only the callers that use URLEncoder
	 * escape their values.
	 */
	private final String GET_COURSES_URL = getBaseUrl() + "/getCourses";
	private final String GET_COURSE_DETAIL_URL = getBaseUrl() + "/GetCoursesDetail/{id}";
	private final String GET_STATES_REGIONS_URL = getBaseUrl() + "/getRegions";
	private final String GET_COURSESSIMPLE_URL = getBaseUrl() + "/GetCoursesSimple";
	private final String GET_COURSES_CLUBCARD_URL = getBaseUrl() + "/GetClucardTeeTimeCourses?cardCode={cardCode}&idGolfer={idGolfer}";
	private final String GET_RESOURCES_URL = getBaseUrl() + "/GetCoursesResources/{id}";
	private final String GET_RESOURCE_DETAIL_URL = getBaseUrl() + "/GetCourseResourceDetail?idCourse={idCourse}&idDevice={idDevice}&date={date}";
	/**
	 * {fullFlights} becomes Y or N. getFlightsJSON adds consumerCode and, when known, idGolfer
	 * after the filled template.
	 */
	private final String GET_FLIGHTS_URL = getBaseUrl() + "/GetCoursesTimeList/{id}?date={date}&gameType={gameType}&showFullFlights={fullFlights}";
	/**
	 * {time} receives whole seconds since the epoch. The idGolfer pair is removed entirely when no
	 * golfer id is given.
	 */
	private final String GET_SINGLE_FLIGHT_URL = getBaseUrl() + "/GetSingleFlight/{id}?gameType={gameType}&idGolfer={idGolfer}&time={time}";
	private final String GET_HOT_DEALS = getBaseUrl() + "/GetHotDeals?idRegion={idRegion}&idGolfer={idGolfer}&date={date}";
	private final String REMOVE_PERSONAL_PHOTO = getBaseUrl() + "/RemoveGolferPhoto/{idUser}";
	private final String GET_HOT_DEALS_FAVORITE = getBaseUrl() + "/GetHotDeals?idUserForFavouriteCourses={idUserForFavouriteCourses}&idGolfer={idGolfer}&date={date}";
	private final String GET_TEETIME_FEE = getBaseUrl() + "/GetTTFeePrice?idCourse={idCourse}&idDevice={idDevice}&dateTime={dateTime}&gameType={gameType}";
	/**
	 * The lock and unlock requests both get a consumerCode pair appended in course-app builds.
	 */
	private final String GET_TEETIME_FEE_LOCK = getBaseUrl() + "/TTFeeLock?idCourse={idCourse}&dateTime={date}&productType={productType}";
	private final String GET_TEETIME_FEE_UNLOCK = getBaseUrl() + "/TTFeeUnlock?idLockedClaim={idLockedClaim}&lockedDate={lockedDate}";
	private final String POST_LOGIN_URL = getBaseUrl() + "/LogOn";
	private final String POST_RESERVATION_URL = getBaseUrl() + "/MakeReservation";
	private final String GET_RESERVATION_PRODUCTS_URL = getBaseUrl() + "/GetProducts?idCourse={idCourse}&idDevice={idDevice}&date={date}&gameType={gameType}&idGolfer={idGolfer}";
	private final String GET_SETTINGS_URL = getBaseUrl() + "/GetSettings";
	private final String GET_PLAYMATES_URL = getBaseUrl() + "/GetGolfer?searchString={searchString}&idGolfer={idGolfer}";
	private final String GET_HAS_ME_IN_FAVORITES = getBaseUrl() + "/GetHisFavoriteGolfers?idGolfer={idGolfer}";
	/**
	 * HasClubCard is fixed to true in the template itself. getPricePlayMateJSON adds idGolfer only
	 * when a golfer id is known.
	 */
	private final String GET_PRICE_URL = getBaseUrl() + "/GetPrice?idDevice={resId}&date={date}&gameType={gameType}&HasClubCard=true";
	private final String GET_ORGANIZATIONS_URL = getBaseUrl() + "/GetGolfOrganizations";
	private final String GET_MEMBER_INFO_URL = getBaseUrl() + "/GetMemberInfoForRegistration?memberNumber={memberNumber}&idGolfOrganization={idGolfOrganization}&born={born}";
	private final String POST_REGISTRATION_URL = getBaseUrl() + "/MakeRegistration";
	private final String GET_SECOND_NINE_FLIGHTS_URL = getBaseUrl() + "/GetCoursesTimeListSecondNine/{id}?date={date}&flightSize={flightSize}";
	private final String GET_RESERVATIONS_URL = getBaseUrl() + "/GetGolferReservations/{golferId}";
	private final String CANCEL_RESERVATIONS_URL = getBaseUrl() + "/CancelReservation?idRes={idReservation}&idResItem={idReservationItem}&idUser={idUser}";
	private final String GET_COUSES_VERSION =  getBaseUrl() + "/GetCourseVersion/{idCountry}";
	/**
	 * {golfers} stands for a whole query fragment, such as idGolfer1=15&idGolfer2=0, and not for a
	 * single value. That is why it follows the '?' without a parameter name.
	 */
	private final String GET_SALES_RESTRICTIONS = getBaseUrl() + "/GetSaleRestrictions?{golfers}&idDevice={idDevice}&date={date}&gameType={gameType}";
	/**
	 * Used outside course-app builds. Country, region, course, golfer and favourite filters are
	 * appended to it afterwards, each only when set.
	 */
	private final String GET_TOURNAMENTS = getBaseUrl() + "/GetTournaments_01?dateFrom={dateFrom}&dateTo={dateTo}&onlyUnlocked={onlyUnlocked}";
	/**
	 * Course-app variant that is limited to the configured course and always carries the logged
	 * golfer id.
	 */
	private final String GET_TOURNAMENTS_SINGLE_COURSE = getBaseUrl() + "/GetTournaments?dateFrom={dateFrom}&dateTo={dateTo}&idCourse={idCourse}&idLoggedGolfer={idLoggedGolfer}&onlyUnlocked={onlyUnlocked}";
	private final String GET_TOURNAMENT = getBaseUrl() + "/GetTournament?idTournament={idT}&idGolfer={idGolfer}";
	private final String GET_TOURNAMENT_DETAIL = getBaseUrl() + "/GetTournamentDetail/{tournamentId}";
	private final String GET_TOURNAMENT_CATEGORY = getBaseUrl() + "/GetTournamentCategories/{tournamentId}";
	private final String GET_TOURNAMENT_RESULTS = getBaseUrl() + "/GetCategoryResultWithAttachments/{categoryId}";
	private final String GET_TOURNAMENT_REGISTRATIONS = getBaseUrl() + "/GetTournamentRegistrationsWithAttachments/{tournamentId}?idTournCat={categoryId}";
	private final String GET_TOURNAMENT_START_LIST = getBaseUrl() + "/GetStartList/{tournamentId}?idTournCat={categoryId}";
	private final String GET_TOURNAMENT_GOLFER_RESULT = getBaseUrl() + "/GetResultGolfer/{tournamentId}?idGolfer={idGolfer}&IsGolferFederationId={isGolferFederationId}";
	private final String GET_TOURNAMENT_GOLFER_REGISTER = getBaseUrl() + "/TournamentRegisterGolfer?idTournament={tournamentId}&idGolfer={idGolfer}";
	private final String GET_TOURNAMENT_GOLFER_UNREGISTER = getBaseUrl() + "/TournamentUnregisterGolfer?idTournament={tournamentId}&idGolfer={idGolfer}";

	private final String GET_TOURNAMENT_ATTACHMENTS = getBaseUrl() + "/GetTournamentAttachments/{tournamentId}";
	private final String GET_TOURNAMENT_IS_REGISTRED = getBaseUrl() + "/IsRegisteredInTournament?idTournament={tournamentId}&idGolfer={idGolfer}";
	private final String GET_TOURNAMENT_PERSONAL_REGISTARATION = getBaseUrl() + "/GetTournamentPersonalRegistrations/{idGolfer}";
	private final String GET_TOURNAMENT_PLAYED_GAMES = getBaseUrl() + "/GetPlayedGames?idGolfer={idGolfer}&year={year}";

	/**
	 * This template and the other two below it are protected, unlike most of the templates, so
	 * they can be reached from subclasses and from classes in this package.
	 */
	protected final String CREATE_OWN_GAME = getBaseUrl() + "/CreateOwnGame?idGolfer={idGolfer}&idStipulatedRound={idStipulatedRound}&date={date}&tee={tee}&name={name}";
	protected final String DELETE_OWN_GAME = getBaseUrl() + "/DeleteOwnGame/{ownGameId}";
	protected final String POST_WRITE_OWN_GAME = getBaseUrl() + "/WriteOwnGameScorePost";

	private final String GET_STIP_ROUND_PARAMS = getBaseUrl() + "/GetStipRoundParams/{courseId}";
	private final String GET_CLUB_CARDS_GOLFER = getBaseUrl() + "/GetGolferReservationCluCards?idGolfer={golferId}&idCourse={courseId}&idDevice={deviceId}&date={date}&gameType={gameType}&count={count}";
	private final String GET_CLUB_CARD_PRICE_URL = getBaseUrl() + "/GetCluCardPrice?idGolfer={golferId}&idCourse={courseId}&idDevice={deviceId}&date={date}&gameType={gameType}&idClucard={clubcard}";
	/**
	 * {date2} receives 0 when the reservation has no separate start time for the second nine.
	 */
	private final String UPDATE_RESERVATION_URL = getBaseUrl() + "/UpdateReservation?idUser={userId}&idRes={resId}&newDate1={date1}&newDate2={date2}";

	private String SET_PERSONAL_FAVORITE_COURSE = getBaseUrl() + "/SetPersonalFavoriteCourses?idUser={idUser}&idCourses={idCourses}";
	private final String SET_PERSONAL_FAVORITE_PLAY_MATES = getBaseUrl() + "/SetPersonalFavoriteGolfers?idUser={idUser}&idGolfers={idGolfers}";
	private final String SET_PERSONAL_FAVORITE_PLAY_MATE = getBaseUrl() + "/SetPersonalFavoriteGolfer?idUser={idUser}&idGolfer={idGolfer}";
	private final String REMOVE_PERSONAL_FAVORITE_PLAY_MATE = getBaseUrl() + "/RemovePersonalFavoriteGolfer?idUser={idUser}&idGolfer={idGolfer}";
	private final String SET_PERSONAL_FAVORITE_REGION = getBaseUrl() + "/SetPersonalFavoriteRegion?idUser={idUser}&idRegion={idRegion}";
	private final String REMOVE_PERSONAL_FAVORITE_REGION = getBaseUrl() + "/RemoveFavoriteRegion?idUser={idUser}&idRegion={idRegion}";

	private final String GET_GOLFER_PLAYING_HISTORY = getBaseUrl() + "/GetGolferPlayingHistory?idGolfer={idGolfer}&year={year}";
    private final String GET_GOLFER_HOLE_STATS = getBaseUrl() + "/GetGolferHoleStats?idGolfer={idGolfer}&year={year}";
    private final String GET_GOLFER_PER_PAR_STATS = getBaseUrl() + "/GetGolferPerParStats?idGolfer={idGolfer}&year={year}";
    private final String GET_GOLFER_STABLEFORD_PER_PAR_STATS = getBaseUrl() + "/GetGolferStablePerParStats?idGolfer={idGolfer}&year={year}";
    private final String GET_GOLFER_INFO = getBaseUrl() + "/GetGolferExtInfo?idGolfer={idGolfer}";
    private final String POST_GOLFER_PHOTO = getBaseUrl() + "/SetGolferPhoto";
    private final String GET_COURSE_STAT = getBaseUrl() + "/GetCourseStat?idCourse={idCourse}&year={year}";
    private final String GET_COURSE_SUMMARY_STAT = getBaseUrl() + "/GetCoursesSummaryStat?year={year}&idCountry={idCountry}";
    private final String GET_HOLE_STAT = getBaseUrl() + "/GetCourseStipRoundHolesStat?idStipulatedRound={idStipulatedRound}&year={year}";
    private final String GET_COURSE_PLAYED_YEARS = getBaseUrl() + "/GetCoursePlayedYears?idCourse={idCourse}";

    /**
     * The password placeholder is filled with the trimmed password after URL encoding in
     * getCourseManagerStatsJSON.
     */
    private final String GET_GET_COURSE_MANAGER_STAT = getBaseUrl() + "/GetCourseManagerStat?idCourse={idCourse}&dateFrom={dateFrom}&dateTo={dateTo}&includeActual={includeActual}&comparisionType={comparisionType}&idUser={idUser}&password={password}";

	/**
	 * Base template for the positioned variant below. The {idGolfer} placeholder carries the
	 * reservation owner's id.
	 */
	private final String GET_GOLFER_DISCOUNT_INFO = getBaseUrl() + "/GetGolferDiscountInfo/{idDevice}?date={dateTimeStamp}&idGolfer={idGolfer}&gameType={gameType}&IdPricePrepaid={idPrepaid}&PricePrepaid={pricePrepaid}&ActionName={action}";
	/**
	 * Extends the base template with the golfer count and the slot position. It must stay declared
	 * after GET_GOLFER_DISCOUNT_INFO, because an instance initializer cannot read a field declared
	 * below it.
	 */
	private final String GET_GOLFER_DISCOUNT_INFO_POSITIONED = GET_GOLFER_DISCOUNT_INFO + "&golfersCount={count}&golferOrder={position}";

	/**
	 * The seller id goes into the {idGolfer} placeholder, so the same replace call used by the
	 * golfer variants fills it.
	 */
	private final String GET_SELLER_DISCOUNT_INFO = getBaseUrl() + "/GetSellerDiscountInfo/{idDevice}?date={dateTimeStamp}&idSeller={idGolfer}&gameType={gameType}";

	private final String GET_TRANSLATE_FEDERATION_ID_TO_TEETIME = getBaseUrl() + "/TranslateGolferFeder2TT?idGolferFeder={idGolferFeder}";

	private final String GET_CGK_SUMMARY = getBaseUrl() + "/GetCgkSummary?date={date}";
	private final String GET_COURSE_NOTE = getBaseUrl() + "/GetCourseReservationNote/{idCourse}";

	private final String GET_AUTO_DISPATCH_INFO = getBaseUrl() + "/GetAutoDispatchGps?idGolfer={golferId}&latitude={latitude}&longitude={longitude}";
	private final String MAKE_AUTO_DISPATCH = getBaseUrl() + "/DoAutoDispatchGps?idGolfer={golferId}&idResItem={resItemId}&idUser={userId}&latitude={latitude}&longitude={longitude}";
	private final String SET_SEND_NEWSLETTER = getBaseUrl() + "/SetNewsletterSending?idUser={userId}&sendNewsLetter={send}";
	protected final String RESET_PASSWORD = getBaseUrl() + "/ResetPassword/{email}";
	
	private final String GET_SIMULATOR_TIMES = getBaseUrl() + "/GetDeviceResTime/{idDevice}?date={date}";
	
	private final String GET_CASH_BACK_COURSES = getBaseUrl() + "/GetCashBackCourses";
	private final String GET_CASH_BACK = getBaseUrl() + "/GetCashBack?idGolfer={idGolfer}";
	private final String GET_IS_CASH_BACK_POSSIBLE = getBaseUrl() + "/IsCashBackPossible?idCourse={idCourse}";
	
	/**
	 * Every template in this PUSH_ group is built from getPushUrl. Most of them identify the
	 * device by its registration id regId.
	 */
	private final String PUSH_REGISTER_ANDROID_DEVICE = getPushUrl() + "/RegisterAndroidDevice?uid={uid}&key={key}";
	private final String PUSH_REGISTER_ANDROID_DEVICE_INFO = getPushUrl() + "/RegisterAndroidDeviceInfo";
	private final String PUSH_REGISTER_ANDROID_NOTIFICATIONS = getPushUrl() + "/RegisterAndroidNotifications";
	private final String PUSH_UNREGISTER_ANDROID_NOTIFICATIONS = getPushUrl() + "/UnregisterAndroidNotifications?regId={regId}";
	private final String PUSH_HAS_NOTIFICATIONS_ACTIVE = getPushUrl() + "/HasNotificationsActive?regId={regId}";
	private final String PUSH_ACTIVATE_NOTIFICATIONS = getPushUrl() + "/ActivateNotifications?regId={regId}";
	private final String PUSH_DEACTIVATE_NOTIFICATIONS = getPushUrl() + "/DeactivateNotifications?regId={regId}";
	private final String PUSH_GET_MESSAGE_CHANNELS = getPushUrl() + "/GetMessageChannels?regId={regId}";
	private final String PUSH_SELECT_MESSAGE_CHANEL = getPushUrl() + "/SelectMessageChannel?regId={regId}&channelId={channelId}";
	private final String PUSH_SELECT_MESSAGE_CHANEL_BY_CODE = getPushUrl() + "/SelectMessageChannelByCode?regId={regId}&channelCode={channelCode}";
	private final String PUSH_UNSELECT_MESSAGE_CHANEL = getPushUrl() + "/UnselectMessageChannel?regId={regId}&channelId={channelId}";
	private final String PUSH_UNSELECT_MESSAGE_CHANEL_BY_CODE = getPushUrl() + "/UnselectMessageChannelByCode?regId={regId}&channelCode={channelCode}";
	private final String PUSH_GET_USER_NOTIFICATION = getPushUrl() + "/GetUserNotifications?regId={regId}&cancelled={cancelled}";
	private final String PUSH_GET_MESSAGE_TEXT = getPushUrl() + "/GetMessageText?messageId={messageId}";
	/**
	 * Same endpoint as PUSH_GET_USER_NOTIFICATION, with cancelled fixed to 0 so that only messages
	 * that are not cancelled are requested.
	 */
	private final String PUSH_GET_MESSAGES = getPushUrl() + "/GetUserNotifications?regId={regId}&cancelled=0";
	private final String PUSH_MARK_READ_MESSAGE = getPushUrl() + "/ReadUserMessage?messageId={messageId}&regId={regId}";
	private final String PUSH_GET_UNREAD_MESSAGE_COUNT = getPushUrl() + "/GetNumberOfUnreadMessages?regId={regId}";
	private final String PUSH_GET_COURSES = getPushUrl() + "/GetFavoriteCourses?userId={userId}";
	private final String PUSH_SELECT_COURSE = getPushUrl() + "/SelectFavoriteCourse?userId={userId}&courseId={courseId}";
	private final String PUSH_UNSELECT_COURSE = getPushUrl() + "/UnselectFavoriteCourse?userId={userId}&courseId={courseId}";
	
    /**
     * Returns the consumerCode query pair for course-app builds, with a leading '&' when asked
     * for, and returns an empty string otherwise. For example, if the consumer code is X, the
     * result is "&consumerCode=X" for true and "consumerCode=X" for false. Every caller in this
     * class passes true and appends the result after an existing query.
     */
    private String getConsumerCode(boolean leadingAmpersand) {
        Context context = TeeTimeApplication.getContext();
        // A new SettingManager is created on each call to read the course-app flag. When that flag
        // is off, callers append nothing.
        if (new SettingManager(context).isCourseApp()) {
            return (leadingAmpersand ? "&" : "")
                    + "consumerCode="
                    + App.getInstance(context).getConsumerCode();
        } else {
            return "";
        }
    }
	
	protected JSONArray getCoursesJSON() throws IOException, JSONException {
		return getJsonArray(GET_COURSES_URL);
	}

	/**
	 * The country id is concatenated by hand. A null Integer becomes the text "null" in the URL.
	 */
	protected JSONArray getCoursesJSON(Integer idCountry) throws IOException, JSONException {
		return getJsonArray(GET_COURSES_URL + "?idCountry=" + idCountry);
	}

	protected JSONObject getCourseDetailJSON(Integer id) throws IOException, JSONException {
		// String.valueOf on an Integer gives "null" for a null id instead of throwing. The same
		// holds for every template filled this way below.
		return getJsonObject(GET_COURSE_DETAIL_URL.replace("{id}", String.valueOf(id)));
	}

	protected JSONArray getStatesRegionsJSON() throws IOException, JSONException {
		return getJsonArray(GET_STATES_REGIONS_URL);
	}

	/**
	 * The card code is inserted without URL encoding, and a null card code makes replace throw a
	 * NullPointerException.
	 */
	protected JSONArray getCoursesForClubcardJSON(Integer idGolfer, String cardCode)
			throws IOException, JSONException {
		return getJsonArray(GET_COURSES_CLUBCARD_URL.replace("{cardCode}", cardCode).replace(
				"{idGolfer}", String.valueOf(idGolfer)));
	}

	protected JSONArray getCoursesSimpleByStateIdJSON(Integer stateId, Boolean onlyOnline)
			throws IOException, JSONException {
		// addAllCondition appends the onlineOnly pair after the country id. The region variant
		// below builds the same query with idRegion instead.
		return getJsonArray(GET_COURSESSIMPLE_URL + "?idCountry=" + stateId + addAllCondition(onlyOnline));
	}

	protected JSONArray getCoursesSimpleByRegionIdJSON(Integer regionId, Boolean onlyOnline)
			throws IOException, JSONException {
		return getJsonArray(GET_COURSESSIMPLE_URL + "?idRegion=" + regionId + addAllCondition(onlyOnline));
	}

	/**
	 * Maps true to onlineOnly=N and false to onlineOnly=Y. A null Boolean throws a
	 * NullPointerException when it is unboxed.
	 */
	private String addAllCondition(Boolean onlyOnline) {
		if (onlyOnline) {
			return "&onlineOnly=N";
		} else {
			return "&onlineOnly=Y";
		}
	}

	protected JSONArray getCourseResorcesJSON(Integer id) throws IOException, JSONException {
		return getJsonArray(GET_RESOURCES_URL.replace("{id}", String.valueOf(id)));
	}
	
	/**
	 * isNine is sent unchanged as the count parameter.
	 */
	protected JSONArray getGolferClubCardsJSON(int golferId, int deviceId, int idCourse,
			Date time, int isNine, String gameType) throws IOException, JSONException {
		// The order of the replaces does not matter, because every placeholder name in this
		// template is distinct.
		String url = GET_CLUB_CARDS_GOLFER.replace("{date}", DateHelper.getStringTimeStamp(time))
				.replace("{gameType}", gameType).replace("{courseId}", String.valueOf(idCourse))
				.replace("{deviceId}", String.valueOf(deviceId)).replace("{golferId}", String.valueOf(golferId))
				.replace("{count}", String.valueOf(isNine));
		
		return getJsonArray(url);
	}
	
	protected JSONObject getClubCardPriceJSON(int golferId, int deviceId, int idCourse,
			Date time, int clubCardId, String gameType) throws IOException, JSONException{
		String url = GET_CLUB_CARD_PRICE_URL.replace("{date}", DateHelper.getStringTimeStamp(time))
				.replace("{gameType}", gameType).replace("{courseId}", String.valueOf(idCourse))
				.replace("{deviceId}", String.valueOf(deviceId)).replace("{golferId}", String.valueOf(golferId))
				.replace("{clubcard}", String.valueOf(clubCardId));
		// Club-card price lookup for one golfer, device, time and card. It differs from the card
		// list above only in sending idClucard instead of count.
		return getJsonObject(url);
	}

	protected JSONObject updateReservationJson(Integer resId, Integer userId, Date startTime, Date firstNine) throws IOException, JSONException {

		// Moves an existing reservation to new start times for the user.
		String replacement = UPDATE_RESERVATION_URL.replace("{resId}", String.valueOf(resId))
			.replace("{userId}", String.valueOf(userId))
			.replace("{date1}", DateHelper.getStringTimeStamp(startTime))
			.replace("{date2}", firstNine == null ? "0" : DateHelper.getStringTimeStamp(firstNine));

        return getJsonObject(replacement);
	}

	/**
	 * Logs in with a form POST of the username and password.
	 */
	protected JSONObject getUserAndPlayMatesJSON(String username, String password) throws IOException, JSONException {
		List<NameValuePair> postParams = new ArrayList<NameValuePair>();
		postParams.add(new BasicNameValuePair("username", username));
		postParams.add(new BasicNameValuePair("password", password));
		// UTF-8 form encoding escapes the credentials, so characters such as '&' or '+' reach the
		// server intact.
		UrlEncodedFormEntity postEntity = new UrlEncodedFormEntity(postParams, "UTF-8");

		// The reply text is trimmed and then parsed as one JSON object. A body that is not a JSON
		// object makes the constructor throw JSONException.
		String loginResult = postData(POST_LOGIN_URL, postEntity).trim();
		return new JSONObject(loginResult);
	}

	/**
	 * Turns the state held by a ReservationManager into one MakeReservation form POST. The keys
	 * that describe the whole reservation come first. Then each selected slot i adds golferName i,
	 * idGolfer i, idPrice i and price i, plus extra keys for a fee or a discount. The selected
	 * products of all slots are gathered into one JSON array field at the end.
	 */
	protected JSONObject postReservationJSON(ReservationManager manager, String appVersionName, 
			Integer golferId, Integer cluCardId) throws IOException, JSONException {

		List<NameValuePair> postParams = new ArrayList<NameValuePair>();

		Context applicationContext = TeeTimeApplication.getContext();
		// A separate SettingManager decides whether the course-app consumer code is placed first
		// in the form.
		SettingManager settingManager = new SettingManager(applicationContext);

		if (settingManager.isCourseApp()) {
			postParams.add(new BasicNameValuePair("consumerCode", App.getInstance(applicationContext).getConsumerCode()));
		}

		// The email key is sent only when the manager has one.
		if (manager.getEmail() != null) {
			postParams.add(new BasicNameValuePair("email", manager.getEmail()));
		}
		postParams.add(new BasicNameValuePair("idGolferOwner", String.valueOf(golferId)));
		postParams.add(new BasicNameValuePair("note", manager.getNote()));
		// The notification flag is sent as the text true or false.
		postParams.add(new BasicNameValuePair("notify", String.valueOf(manager.isSendNotification())));
		// The prepaid value is sent as its toString text, so getPrePaid must not return null here.
		postParams.add(new BasicNameValuePair("prePaid", String.valueOf(manager.getPrePaid().toString())));
		postParams.add(new BasicNameValuePair("idDevice", String.valueOf(manager.getFirstResource().getId())));
		postParams.add(new BasicNameValuePair("currencyCode", manager.getFirstFlight().getCurency()));
		// The app version is sent with an android_ prefix. For example, version name 2.1 becomes
		// android_2.1.
		postParams.add(new BasicNameValuePair("version", "android_" + appVersionName));
		// The document item group of the first flight is sent as text, so a null value arrives as
		// "null".
		postParams.add(new BasicNameValuePair("IdDocItemGroup", String.valueOf(manager.getFirstFlight().getIdDocItemGroup())));

        // Collects the selected products from every slot, so they go out together as one products
        // field.
        JSONArray productsArray = new JSONArray();

		// A second device is sent only when the booking spans a second resource.
		if (manager.getSecondResource() != null) {
			postParams.add(new BasicNameValuePair("idSecondDevice", String.valueOf(manager
					.getSecondResource().getId())));
		}
		// Simulator bookings use the product type SIM. All other bookings prefix the game type
		// with G, so a game type of 9 is sent as G9.
		if (manager.isSimulator()) {
			postParams.add(new BasicNameValuePair("productType", "SIM"));
		} else {
			postParams.add(new BasicNameValuePair("productType", "G" + manager.getGameType()));
		}
		postParams.add(new BasicNameValuePair("startTime", DateHelper.getStringTimeStamp(manager
				.getFirstFlight().getTimeFrom())));
		// The second-nine start time is added only when the manager has one.
		Date secondNineDate = manager.getSecondDateTime();
		if (secondNineDate != null) {
			postParams.add(new BasicNameValuePair("secondStartTime", DateHelper
					.getStringTimeStamp(secondNineDate)));
		}

		// go through player slots
		for (int i = 1; i < manager.getFirstFlight().getNumberOfSelectedSlots() + 1; i++) {
			// Form keys count slots from 1 (golferName1, price1, and so on), while the manager's
			// per-slot lists are indexed from 0, hence every i - 1 lookup. The loop runs once per
			// selected slot of the first flight, so getPlayers, getSelectedDiscounts and
			// getProducts must each cover that many positions.
			String golferName = null;
			Integer intId = null;
			Double playerPrice = null;
			// if exist player on this position
			PlayMate tmpPlayMate = manager.getPlayers().get(i - 1);
			// An empty slot is sent with golfer id 0 and the manager's default price.
			if (tmpPlayMate == null) {
				intId = 0;
				playerPrice = manager.getDefaultPrice();
			} else {
				intId = tmpPlayMate.getId();
				// The name sent for the slot is whatever PlayMate.toString returns.
				golferName = tmpPlayMate.toString();
				playerPrice = tmpPlayMate.getPrice();
			}

			// in none registered user golferName is null so we will skip that
			if (golferName != null) {
				postParams.add(new BasicNameValuePair(("golferName" + i), golferName));
			}

			// intId can be null here only when a PlayMate has no id. In that case no idGolfer key
			// is sent for the slot.
			if (intId != null) {
				postParams.add(new BasicNameValuePair(("idGolfer" + i), String.valueOf(intId)));
			}

			// Falls back to the base price of the flight when neither the player nor the default
			// price supplied one. For example, an empty slot with no default price and a base
			// price of 500 is sent as price 500.0, provided no fee or discount changes it below.
			if (playerPrice == null) {
				playerPrice = manager.getFirstFlight().getBasePrice();
			}

			// if is TeeTime Fee used
			if (manager.getTeeTimeFee() != null
					&& manager.getTeeTimeFee().isUsedTTFeeForPosition(i - 1)) {
				// When a tee-time fee claim covers this slot, the lock id and lock date identify
				// the claim. The price computed so far goes out as fullPrice, and the slot price
				// becomes the fee price. This branch takes precedence over any discount chosen for
				// the same slot.
				TeeTimeFeeLock lock = manager.getTeeTimeFee().getUsedFees().get(i - 1);

				postParams.add(new BasicNameValuePair(("idLockedClaim" + i), String.valueOf(lock
						.getIdLockedClaim())));
				postParams.add(new BasicNameValuePair(("lockedDate" + i), DateHelper
						.getStringTimeStamp(lock.getLockedDate())));
				postParams.add(new BasicNameValuePair(("fullPrice" + i), String.valueOf(playerPrice)));

				playerPrice = manager.getTeeTimeFee().getPrice();
			} else if (manager.getSelectedDiscounts().get(i - 1) != null) {
				// A discount chosen for the slot adds its type string. It also adds a cash-back
				// amount as extraPrice when one was used.
				GameDiscount discount = manager.getSelectedDiscounts().get(i - 1);

				postParams.add(new BasicNameValuePair(("discountType" + i), discount
						.getDiscountTypeString()));

				if (discount.getUsedCashBack() != null) {
					postParams.add(new BasicNameValuePair(("extraPrice" + i), String.valueOf(discount
							.getUsedCashBack())));
				}

				// Only an empty slot takes the discount's price. A named player keeps the price
				// that came from the PlayMate or from the fallback.
				if (tmpPlayMate == null) {
					playerPrice = discount.getPrice();
				}

				// The discount type decides the price id. A new club card sends its own price id
				// and card id, a prepaid discount uses the flight's prepaid price id, and every
				// other type uses the flight's normal price id.
				if (discount.getType() == DiscountType.CLUBCARD_NEW) {
					postParams.add(new BasicNameValuePair("idPrice" + i, String.valueOf(discount.getPriceId())));
					postParams.add(new BasicNameValuePair("idCluCard" + i, String.valueOf(discount.getClubCardData().getIdCard())));
				} else if (discount.getType() == DiscountType.PREPAID) {
					postParams.add(new BasicNameValuePair(("idPrice" + i), String.valueOf(manager
							.getFirstFlight().getIdPricePrepaid())));
				} else {
					postParams.add(new BasicNameValuePair(("idPrice" + i), String.valueOf(manager
							.getFirstFlight().getIdPrice())));
				}
			} else {
				// Without a fee or a discount, the slot uses the normal price id of the flight.
				postParams.add(new BasicNameValuePair(("idPrice" + i), String.valueOf(manager
						.getFirstFlight().getIdPrice())));
			}
			
			// if there are some products, find the selected one, and add it to our products list
			List<Product> products = manager.getProducts().get(i - 1);
			// Only products marked as selected are sent. Each one is tagged with the slot's golfer
			// id, so a product on an empty slot carries IdGolfer 0.
			if (products != null) {
				for (Product product : products) {
					if (product.isSelected()) {
						JSONObject productJSON = new JSONObject();
						productJSON.put("IdGolfer", intId);
						productJSON.put("IdProduct", product.getIdProduct());
						productJSON.put("Price", product.getPrice());
						productJSON.put("ProductType", product.getType());

						productsArray.put(productJSON);
					}
				}
			}
			
			// The price is written last because the fee and discount branches above may have
			// replaced it.
			postParams.add(new BasicNameValuePair(("price" + i), String.valueOf(playerPrice)));
		}

		// A club card for the whole reservation is sent once, apart from the per-slot idCluCard
		// keys.
		if (cluCardId != null) {
			postParams.add(new BasicNameValuePair("idCluCard", String.valueOf(cluCardId)));
		}

		// The products field is left out completely when no product was selected on any slot.
		if (productsArray.length() > 0) {
			postParams.add(new BasicNameValuePair("products", productsArray.toString()));
		}
		
		UrlEncodedFormEntity postEntity = new UrlEncodedFormEntity(postParams, "UTF-8");
		// The reply is trimmed and parsed as one JSON object, as with the login POST.
		String reservationResult = postData(POST_RESERVATION_URL, postEntity).trim();
		return new JSONObject(reservationResult);
	}

	/**
	 * Lists the tee times of a course for a date and game type. The fullFlights flag decides the
	 * value of the showFullFlights parameter.
	 */
	protected JSONArray getFlightsJSON(Integer id, Date date, String gameType, Integer golferId, boolean fullFlights)
			throws IOException, JSONException {

        // The consumer code is appended before idGolfer, so the optional golfer id is always the
        // last pair.
        String url = GET_FLIGHTS_URL
		    .replace("{id}", String.valueOf(id))
		    .replace("{fullFlights}", fullFlights ? "Y" : "N")
		    .replace("{date}", DateHelper.getStringTimeStamp(date))
		    .replace("{gameType}", gameType)
            + getConsumerCode(true);

        if (golferId != null) {
            url += "&idGolfer=" + golferId;
        }

		return getJsonArray(url);
	}

	protected JSONObject getSingleFlightJSON(Integer id, String gameType, Integer golferId , Date date) throws IOException, JSONException {

		String url = GET_SINGLE_FLIGHT_URL.replace("{id}", String.valueOf(id)).replace(
				"{gameType}", gameType).replace("{time}", String.valueOf((date.getTime() / 1000)));

		if (golferId != null) {
			url = url.replace("{idGolfer}", String.valueOf(golferId));
		} else {
			// Removing the pair together with its trailing '&' keeps the query well formed:
			// ?gameType=...&time=...
			url = url.replace("idGolfer={idGolfer}&", "");
		}

		return getJsonObject(url);
	}

	protected JSONArray getHotDealsJSON(Integer idRegion, Integer golferId, Date todayDate)
			throws IOException, JSONException {

		// The region, golfer and date are all required here. A null region or golfer is sent as
		// "null".
		return getJsonArray(GET_HOT_DEALS.replace("{idRegion}", String.valueOf(idRegion)).replace(
				"{idGolfer}", String.valueOf(golferId)).replace("{date}",
				DateHelper.getStringTimeStamp(todayDate)));
	}

	protected JSONObject removeGolferPhotoJSON(Integer userId) throws IOException, JSONException {

		return getJsonObject(REMOVE_PERSONAL_PHOTO.replace("{idUser}", String.valueOf(userId)));
	}

	protected JSONArray getHotDealsFavoriteJSON(Integer userId, Integer golferId, Date todayDate)
			throws IOException, JSONException {

		// Same endpoint as getHotDealsJSON, but the deals are filtered by the courses the user
		// marked as favourites instead of by region.
		return getJsonArray(GET_HOT_DEALS_FAVORITE.replace("{idUserForFavouriteCourses}",
				String.valueOf(userId)).replace("{idGolfer}", String.valueOf(golferId)).replace(
				"{date}", DateHelper.getStringTimeStamp(todayDate)));
	}

	protected JSONObject getTeeTimeFeeJSON(Integer idCourse, Integer idDevice, Date dateTime,
			String gameType) throws IOException, JSONException {

		// Asks for the tee-time fee price of one device and start time.
		return getJsonObject(GET_TEETIME_FEE.replace("{idCourse}", String.valueOf(idCourse))
				.replace("{idDevice}", String.valueOf(idDevice))
				.replace("{dateTime}", DateHelper.getStringTimeStamp(dateTime))
				.replace("{gameType}", gameType));
	}
	
	protected JSONArray getReservationProductsJSON(Integer idCourse, Integer idDevice,
			Date dateTime, String gameType, Integer idGolfer) throws IOException, JSONException {

		// Fetches the products offered for a booking slot. The golfer id is sent even when it is
		// null, as the text "null".
		return getJsonArray(GET_RESERVATION_PRODUCTS_URL.replace("{idGolfer}", String.valueOf(idGolfer))
				.replace("{idCourse}", String.valueOf(idCourse))
				.replace("{idDevice}", String.valueOf(idDevice))
				.replace("{date}", DateHelper.getStringTimeStamp(dateTime))
				.replace("{gameType}", gameType));
	}
	
	protected JSONObject getTeeTimeFeeLockJSON(Integer idCourse, String productType, Date date)
			throws IOException, JSONException {

		// Reserves a tee-time fee claim. The id and date in the reply are what postReservationJSON
		// later sends as idLockedClaim and lockedDate.
		return getJsonObject(GET_TEETIME_FEE_LOCK.replace("{idCourse}", String.valueOf(idCourse))
				.replace("{date}", DateHelper.getStringTimeStamp(date))
				.replace("{productType}", productType) + getConsumerCode(true));
	}

	protected JSONObject getTeeTimeFeeUnlockJSON(Integer idLockedClaim, Date date)
			throws IOException, JSONException {

		// Releases a claim identified by its id and the date it was locked, with the course-app
		// consumer code appended.
		return getJsonObject(GET_TEETIME_FEE_UNLOCK
				.replace("{idLockedClaim}", String.valueOf(idLockedClaim))
				.replace("{lockedDate}",DateHelper.getStringTimeStamp(date))
                + getConsumerCode(true));
	}

	protected JSONArray getSecondNineTimesJSON(Integer id, Date date, Integer flightSize)
			throws IOException, JSONException {

		// Second-nine tee times depend on the flight size, which is sent unchanged.
		return getJsonArray(GET_SECOND_NINE_FLIGHTS_URL.replace("{id}", String.valueOf(id))
				.replace("{date}", DateHelper.getStringTimeStamp(date))
				.replace("{flightSize}", String.valueOf(flightSize)));
	}

	protected JSONArray getPlayMatesJSON(String seartchString, Integer golferId)
			throws IOException, JSONException {
		// The search text is URL-encoded first because it is free user input that may contain
		// spaces, '&' or non-ASCII letters.
		seartchString = URLEncoder.encode(seartchString, "UTF-8");
		return getJsonArray(GET_PLAYMATES_URL.replace("{searchString}", seartchString).replace(
				"{idGolfer}", String.valueOf(golferId)));
	}

	protected JSONArray getHasMeInFavoritesJSON(Integer golferId) throws IOException, JSONException {
		// Lists the golfers who have this golfer among their favourites.
		return getJsonArray(GET_HAS_ME_IN_FAVORITES.replace("{idGolfer}", String.valueOf(golferId)));
	}

	protected JSONObject getPricePlayMateJSON(Integer resoruceId, Date date, Integer golferID, String gameType) throws IOException, JSONException {

		// The date is sent here as whole seconds computed directly, not through DateHelper.
		final String contructedUrl = GET_PRICE_URL
                .replace("{resId}", String.valueOf(resoruceId))
                .replace("{date}", String.valueOf(date.getTime() / 1000))
                .replace("{gameType}", gameType);

		if (golferID != null) {
            // Locale.ENGLISH keeps the %d digits in ASCII whatever the device locale is.
            return getJsonObject(String.format(Locale.ENGLISH, "%s&idGolfer=%d", contructedUrl, golferID));
        } else {
            return getJsonObject(contructedUrl);
        }
	}

	protected JSONObject getSettingsJSON() throws IOException, JSONException {
		return getJsonObject(GET_SETTINGS_URL);
	}

	protected JSONArray getOrganizationsJSON() throws IOException, JSONException {
		return getJsonArray(GET_ORGANIZATIONS_URL);
	}

	protected JSONObject getMemberInfoJSON(String golfCardNumber, Date userBirthDate,
			Integer organizationId) throws IOException, JSONException {
		// The member number is inserted without encoding. The birth date is sent as the value
		// returned by DateHelper.getTimeStampWithGTM0InUTC.
		return getJsonObject(GET_MEMBER_INFO_URL.replace("{memberNumber}", golfCardNumber).replace(
				"{idGolfOrganization}", String.valueOf(organizationId)).replace("{born}",
				String.valueOf(DateHelper.getTimeStampWithGTM0InUTC(userBirthDate))));
	}

	/**
	 * Registers a new user with a form POST. Optional fields are sent only when present, except
	 * born, which is always sent.
	 */
	protected JSONObject postRegistrationJSON(RegistrationData registrationData)
			throws IOException, JSONException {
		List<NameValuePair> postParams = new ArrayList<NameValuePair>();
		postParams.add(new BasicNameValuePair("firstName", registrationData.getName()));
		postParams.add(new BasicNameValuePair("surname", registrationData.getSurname()));
		postParams.add(new BasicNameValuePair("email", registrationData.getMail()));
		// A null or empty cell phone leaves the key out of the form entirely.
		if (!TextUtils.isEmpty(registrationData.getCellPhone())) {
			postParams.add(new BasicNameValuePair("cellPhone", registrationData.getCellPhone()));
		}
		postParams.add(new BasicNameValuePair("userName", registrationData.getUserName()));
		postParams.add(new BasicNameValuePair("password", registrationData.getPassword()));
		// Any value other than Sex.MALE, including null, is sent as F.
		postParams.add(new BasicNameValuePair("sex", registrationData.getSex() == Sex.MALE ? "M"
				: "F"));
		if (registrationData.getBorn() != null) {
			postParams.add(new BasicNameValuePair("born", DateHelper.getStringTimeStamp(registrationData.getBorn())));
		}else{
			// A missing birth date is sent as 0, so the born key is always present.
			postParams.add(new BasicNameValuePair("born", "0"));	
		}
		// The language code is sent in upper case. A null language throws a NullPointerException
		// here.
		postParams.add(new BasicNameValuePair("lang", registrationData.getLang().toUpperCase()));
		postParams.add(new BasicNameValuePair("sendNewsLetter", registrationData.isSendNewsltter() ? "Y"
				: "N"));

		// The membership number and the organization are sent only as a pair. If either one is
		// missing, both are left out.
		if (registrationData.getRegNumber() != null
				&& registrationData.getIdGolfOrganization() != null) {
			postParams.add(new BasicNameValuePair("memberNumber", registrationData.getRegNumber()));
			postParams.add(new BasicNameValuePair("idGolfOrganization", String.valueOf(registrationData
					.getIdGolfOrganization())));
		}

		UrlEncodedFormEntity postEntity = new UrlEncodedFormEntity(postParams, "UTF-8");

		// The reply is trimmed and parsed as one JSON object.
		String registrationResult = postData(POST_REGISTRATION_URL, postEntity).trim();
		return new JSONObject(registrationResult);
	}

	protected JSONArray getReservationJSON(Integer golferId) throws IOException, JSONException {
		// Lists the golfer's reservations by golfer id.
		return getJsonArray(GET_RESERVATIONS_URL.replace("{golferId}", String.valueOf(golferId)));
	}

	protected JSONObject cancelReservationJSON(ReservationListData reservationListData,
			Integer golferId) throws IOException, JSONException {
		// Identifies the booking by its reservation and item ids and the acting user. The
		// course-app consumer code is appended after these.
		return getJsonObject(CANCEL_RESERVATIONS_URL.replace("{idReservation}",
				String.valueOf(reservationListData.getIdReservation())).replace(
				"{idReservationItem}", String.valueOf(reservationListData.getIdReservationItem()))
				.replace("{idUser}", String.valueOf(golferId)) + getConsumerCode(true));
	}

	protected JSONObject getCoursesVersionJSON(Integer idCountry) throws IOException, JSONException {
		return getJsonObject(GET_COUSES_VERSION.replace("{idCountry}", 
				String.valueOf(idCountry)));
	}

	/**
	 * Asks the server which sales restrictions apply to the chosen players and discounts before a
	 * booking is made. It walks the selected slots twice: once to build the golfer list, and once
	 * to add the discount type of each slot.
	 */
	protected JSONObject getSalesRestrictionJSON(ReservationManager reservationManager)
			throws IOException, JSONException {

		String golfers = "";
		for (int i = 0; i < reservationManager.getFirstFlight().getNumberOfSelectedSlots(); i++) {
			// The '&' goes before every pair except the first, so that the fragment can sit
			// directly after the '?' in the template.
			if (i != 0) {
				golfers += "&";
			}
			PlayMate tmpPlayMate = reservationManager.getPlayers().get(i);

			// An empty slot, or a player without an id, is sent as 0. For example, a player with
			// id 15 followed by an empty slot gives idGolfer1=15&idGolfer2=0.
			if (tmpPlayMate != null && tmpPlayMate.getId() != null) {
				golfers += "idGolfer" + (i + 1) + "=" + tmpPlayMate.getId();
			} else {
				golfers += "idGolfer" + (i + 1) + "=0";
			}
		}

		// This request uses the first flight's own id for idDevice and its start time for the
		// date.
		String url = GET_SALES_RESTRICTIONS
				.replace("{golfers}", golfers)
				.replace("{idDevice}", String.valueOf(reservationManager.getFirstFlight().getId()))
				.replace("{date}",
						DateHelper.getStringTimeStamp(reservationManager.getFirstFlight()
								.getTimeFrom()))
				.replace("{gameType}", reservationManager.getGameType());

		String discountTypes = "";
		for (int i = 1; i < reservationManager.getFirstFlight().getNumberOfSelectedSlots() + 1; i++) {

			// The precedence is the same as in postReservationJSON: a tee-time fee on the slot is
			// reported as TEETIME even when a discount is also chosen.
			if (reservationManager.getTeeTimeFee() != null
					&& reservationManager.getTeeTimeFee().isUsedTTFeeForPosition(i - 1)) {
				discountTypes += "&discountType" + i + "=TEETIME";
			} else if (reservationManager.getSelectedDiscounts().get(i - 1) != null) {
				discountTypes += "&discountType" + i + "="
						+ reservationManager.getSelectedDiscounts().get(i - 1).getDiscountTypeString();
			}
		}

		// Slots without a fee or a discount get no discountType key.
		return getJsonObject(url + discountTypes);
	}

	/**
	 * Lists tournaments for the filter's date range. A course-app build asks only for its
	 * configured course. Any other build uses the general endpoint and adds country, region,
	 * course, golfer and favourite filters, each only when it is set.
	 */
	protected JSONArray getTournamentsJSON(TournamentFilter tournamentFilter, Integer golferId, Context context) throws JSONException, IOException {
		// Both range ends are converted with fromLocalTimeToUnixUTC before they are inserted.
		String dateFrom = fromLocalTimeToUnixUTC(tournamentFilter.getDateFrom());
		String dateTo = fromLocalTimeToUnixUTC(tournamentFilter.getDateTo());

		SettingManager settingManager = new SettingManager(context);
		boolean isCourseApp = settingManager.isCourseApp();

		// In a course app the idLoggedGolfer value is always present and may be "null". The
		// general branch adds it only for a positive id.
		if (isCourseApp) {
			String idCourse = String.valueOf(settingManager.getCourseAppCourseId());
			String idLoggedGolfer = String.valueOf(golferId);

			return getJsonArray(GET_TOURNAMENTS_SINGLE_COURSE
					.replace("{dateFrom}", dateFrom)
					.replace("{dateTo}", dateTo)
					.replace("{idLoggedGolfer}", idLoggedGolfer)
					.replace("{idCourse}", idCourse)
					.replace("{onlyUnlocked}", String.valueOf(tournamentFilter.isOnlyOpenRegistration())));
		} else {
			String urlString = GET_TOURNAMENTS
					.replace("{dateFrom}", dateFrom)
					.replace("{dateTo}", dateTo)
					.replace("{onlyUnlocked}", String.valueOf(tournamentFilter.isOnlyOpenRegistration()));

			// Ids of zero or below mean no filter, so no parameter is sent for them.
			if (tournamentFilter.getStateId() > 0) {
				urlString += String.format(Locale.ENGLISH, "&idCountry=%d", tournamentFilter.getStateId());
			}

			if (tournamentFilter.getRegionId() > 0) {
				urlString += String.format(Locale.ENGLISH, "&IdRegion=%d", tournamentFilter.getRegionId());
			}

			// The emptiness check reads the filter's selected courses, while the ids are taken
			// from the courses stored in the SettingManager.
			if (tournamentFilter.getTournamentSelectedCourses().size() > 0) {
				String ids = "";

				for (CourseSimple course : settingManager.getTournamentSelectedCourses()) {
					ids += course.getId() + ",";
				}

				// Removes the trailing comma, so courses 4 and 9 are sent as 4,9.
				ids = ids.substring(0, ids.length() - 1);

				urlString += String.format(Locale.ENGLISH, "&idCourses=%s", ids);
			}

			if (golferId != null && golferId > 0) {
				urlString += String.format(Locale.ENGLISH, "&idLoggedGolfer=%d", golferId);
			}

			// Any exception while building the favourites list is caught, and the request goes on
			// without idTournaments.
			try {
				if (tournamentFilter.getFavorites() != null && tournamentFilter.getFavorites().size() > 0) {
					String ids = TextUtils.join(",", tournamentFilter.getFavorites()).substring(1);
					urlString += String.format(Locale.ENGLISH, "&idTournaments=%s", ids);
				}
			} catch (Exception ignored) {

			}


			return getJsonArray(urlString);
		}
	}

	protected JSONObject getTournamentJSON(int id, int golferId) throws JSONException, IOException {
		// Loads one tournament as seen by the given golfer.
		return getJsonObject(GET_TOURNAMENT.replace("{idT}", String.valueOf(id)).replace("{idGolfer}", String.valueOf(golferId)));
	}

	protected JSONObject getTournamentDetailJSON(Integer tId) throws JSONException, IOException {
		return getJsonObject(GET_TOURNAMENT_DETAIL.replace("{tournamentId}", String.valueOf(tId)));
	}

	protected JSONArray getTournamentCategoriesJSON(Integer tId) throws JSONException, IOException {
		return getJsonArray(GET_TOURNAMENT_CATEGORY.replace("{tournamentId}", String.valueOf(tId)));
	}

	protected JSONObject getTournamentResultsJSON(Integer id) throws JSONException, IOException {
		// Takes a category id, not a tournament id, because results are published per category.
		return getJsonObject(GET_TOURNAMENT_RESULTS.replace("{categoryId}", String.valueOf(id)));
	}

	protected JSONObject getTournamentRegistrationsJSON(Integer tId, Integer id, Integer idGolfer) throws JSONException, IOException {
		final String constructedUrl = GET_TOURNAMENT_REGISTRATIONS.replace("{tournamentId}", String.valueOf(tId)).replace("{categoryId}", String.valueOf(id));
		// Both null and -1 mean no golfer. Otherwise idGolfer is appended after the category id.
		if (idGolfer != null && idGolfer != -1) {
			return getJsonObject(constructedUrl + "&idGolfer=" + idGolfer);
		} else {
			return getJsonObject(constructedUrl);
		}
	}

	protected JSONArray getTournamentStartListJSON(Integer tId, Integer id) throws JSONException, IOException {
		// Start list for one category of the tournament.
		return getJsonArray(GET_TOURNAMENT_START_LIST.replace("{tournamentId}", String.valueOf(tId)).replace("{categoryId}", String.valueOf(id)));
	}

	protected JSONArray getTournamentGolferResultJSON(Integer id, Integer idGolfer, Boolean isGolferFederationId) throws JSONException, IOException {
		// The flag is sent as Y or N and tells the server how to read the golfer id. A null
		// Boolean throws when it is unboxed.
		return getJsonArray(GET_TOURNAMENT_GOLFER_RESULT.replace("{tournamentId}", String.valueOf(id)).replace("{idGolfer}", String.valueOf(idGolfer)).replace("{isGolferFederationId}", isGolferFederationId ? "Y" : "N"));
	}

	protected JSONObject getTournamentGolferRegisterJSON(Integer tId, Integer golferId) throws JSONException, IOException {
		final String contrsuctedUrl = GET_TOURNAMENT_GOLFER_REGISTER.replace("{tournamentId}", String.valueOf(tId)).replace("{idGolfer}", String.valueOf(golferId));
		// The registration URL is logged at debug level before the request is sent.
		Log.d(TAG, contrsuctedUrl);
		return getJsonObject(contrsuctedUrl);
	}

	protected JSONObject getTournamentGolferUnregisterJSON(Integer tId, Integer golferId) throws JSONException, IOException {
		// Mirror of the register call, with the same two ids sent to the unregister endpoint.
		return getJsonObject(GET_TOURNAMENT_GOLFER_UNREGISTER.replace("{tournamentId}", String.valueOf(tId)).replace("{idGolfer}", String.valueOf(golferId)));
	}

	protected JSONObject isRegistredJSON(Integer tId, Integer golferId) throws JSONException, IOException {
		// Checks whether the golfer is registered for the tournament.
		return getJsonObject(GET_TOURNAMENT_IS_REGISTRED.replace("{tournamentId}", String.valueOf(tId)).replace("{idGolfer}", String.valueOf(golferId)));
	}

	protected JSONArray getTournamentPersonalRegistrationJSON(Integer idGolfer) throws JSONException, IOException {
		return getJsonArray(GET_TOURNAMENT_PERSONAL_REGISTARATION.replace("{idGolfer}", String.valueOf(idGolfer)));
	}

	protected JSONArray getTournamentPlayedGamesJSON(Integer idGolfer, Integer year) throws JSONException, IOException {
		// Lists the tournament games the golfer played in the given year.
		return getJsonArray(GET_TOURNAMENT_PLAYED_GAMES.replace("{idGolfer}", String.valueOf(idGolfer)).replace("{year}", String.valueOf(year)));
	}

	protected JSONArray getStipRoundParamsJSON(Integer id) throws JSONException, IOException {
		// Stipulated-round parameters of a course.
		return getJsonArray(GET_STIP_ROUND_PARAMS.replace("{courseId}", String.valueOf(id)));
	}

	/**
	 * Returns the text form of DateHelper.LocalTimeToUTC for the date. Tournament ranges, manager
	 * statistics and golfer discounts all use this conversion.
	 */
	private String fromLocalTimeToUnixUTC(Date date) {
		DateHelper.getTimeStampWithGTM0InUTC(date);
		return String.valueOf(DateHelper.LocalTimeToUTC(date) );
	}


	/**
	 * Joins the ids with commas and no trailing separator. For example, [3, 7, 12] becomes 3,7,12,
	 * and an empty list sends an empty idCourses value.
	 */
	protected JSONObject setPersonalFavoriteCourseJSON(Integer id, List<Integer> listIds) throws JSONException, IOException {
		String sum = "";
		for (int i = 0; i < listIds.size(); i++) {
			sum = sum + String.valueOf(listIds.get(i));
			if (i != listIds.size() - 1) {
				sum = sum + ",";
			}
		}
		return getJsonObject(SET_PERSONAL_FAVORITE_COURSE.replace("{idUser}", String.valueOf(id)).replace("{idCourses}", sum));
	}

	/**
	 * Uses a counter instead of an index because a Set has no positions. The order of ids in the
	 * query follows the set's own iteration order.
	 */
	protected JSONObject setPersonalFavoritePlayMatesJSON(Integer id, Set<Integer> listIds) throws JSONException, IOException {
		int i=0;
		String sum = "";
		for (Integer idPlayMate : listIds) {
			sum = sum + idPlayMate;
			i++;
			if (i != listIds.size()) {
				sum = sum + ",";
			}
		}
		// Replaces the whole set of favourite golfers with the joined list.
		return getJsonObject(SET_PERSONAL_FAVORITE_PLAY_MATES.replace("{idUser}", String.valueOf(id)).replace("{idGolfers}", sum));
	}

	protected JSONObject setPersonalFavoritePlayMateJSON(Integer userId, Integer playMateId) throws JSONException, IOException {
		// Adds a single favourite golfer instead of replacing the whole set.
		return getJsonObject(SET_PERSONAL_FAVORITE_PLAY_MATE.replace("{idUser}", String.valueOf(userId)).replace("{idGolfer}", String.valueOf(playMateId)));
	}

	protected JSONObject removePersonalFavoritePlayMateJSON(Integer userId, Integer playMateId) throws JSONException, IOException {
		return getJsonObject(REMOVE_PERSONAL_FAVORITE_PLAY_MATE.replace("{idUser}", String.valueOf(userId)).replace("{idGolfer}", String.valueOf(playMateId)));
	}

	protected JSONObject setPersonalFavoriteRegionJSON(Integer userId, Integer regionId) throws JSONException, IOException {
		// A null region is sent as an empty idRegion value instead of the text null.
		String reg = regionId != null ? String.valueOf(regionId) : "";
		return getJsonObject(SET_PERSONAL_FAVORITE_REGION.replace("{idUser}", String.valueOf(userId)).replace("{idRegion}", reg));
	}

	protected JSONObject removePersonalFavoriteRegionJSON(Integer userId, Integer regionId) throws JSONException, IOException {
		// Uses the same null handling as the set call, sent to the remove endpoint.
		String reg = regionId != null ? String.valueOf(regionId) : "";
		return getJsonObject(REMOVE_PERSONAL_FAVORITE_REGION.replace("{idUser}", String.valueOf(userId)).replace("{idRegion}", reg));
	}

	protected JSONObject getGolferPlayingHistoryJSON(Integer idGolfer, Integer year) throws JSONException, IOException {
		// The playing history and the three statistics calls below send the same golfer and year
		// pair to different endpoints.
		return getJsonObject(GET_GOLFER_PLAYING_HISTORY.replace("{idGolfer}", String.valueOf(idGolfer)).replace("{year}", String.valueOf(year)));
	}

	protected JSONObject getGolferHoleStatsJSON(Integer idGolfer, Integer year) throws JSONException, IOException {
		return getJsonObject(GET_GOLFER_HOLE_STATS.replace("{idGolfer}", String.valueOf(idGolfer)).replace("{year}", String.valueOf(year)));
	}

	protected JSONObject getGolferPerPArStatsJSON(Integer idGolfer, Integer year) throws JSONException, IOException {
		return getJsonObject(GET_GOLFER_PER_PAR_STATS.replace("{idGolfer}", String.valueOf(idGolfer)).replace("{year}", String.valueOf(year)));
	}


	protected JSONObject getGolferStablefordPerParStatsJSON(Integer idGolfer, Integer year) throws JSONException, IOException {
		return getJsonObject(GET_GOLFER_STABLEFORD_PER_PAR_STATS.replace("{idGolfer}", String.valueOf(idGolfer)).replace("{year}", String.valueOf(year)));
	}

	protected JSONObject getGolferInfoJSON(int idGolfer) throws JSONException, IOException {
		// Extended golfer information by golfer id.
		return getJsonObject(GET_GOLFER_INFO.replace("{idGolfer}", String.valueOf(idGolfer)));
	}

	protected JSONObject getCourseNoteJSON(int idCourse) throws JSONException, IOException {
		// Reservation note of a course.
		return getJsonObject(GET_COURSE_NOTE.replace("{idCourse}", String.valueOf(idCourse)));
	}

	protected JSONObject getResourceDetailJSON(int idCourse, int idDevice, Date date) throws JSONException, IOException {
		// Details of one resource of a course for a date.
		return getJsonObject(GET_RESOURCE_DETAIL_URL
				.replace("{idCourse}", String.valueOf(idCourse))
				.replace("{idDevice}", String.valueOf(idDevice))
				.replace("{date}", DateHelper.getStringTimeStamp(date)));
	}

	/**
	 * Uploads the image data as a form field of the POST. UTF-8 form encoding escapes characters
	 * such as '+' and '/' that may occur in the data.
	 */
	protected JSONObject postGolferPhotoJSON(String imgData, int golferId) throws IOException, JSONException {
		List<NameValuePair> postParams = new ArrayList<NameValuePair>();

		postParams.add(new BasicNameValuePair("idGolfer", String.valueOf(golferId)));
		postParams.add(new BasicNameValuePair("imgData", imgData));

		UrlEncodedFormEntity postEntity = new UrlEncodedFormEntity(postParams, "UTF-8");

		String result = postData(POST_GOLFER_PHOTO, postEntity).trim();
		return new JSONObject(result);

	}

	/**
	 * Builds the photo address without making a request. fullRes is written as true or false, and
	 * a null fullRes throws a NullPointerException.
	 */
	public static String getGolferPhotoUrl(Integer idGolfer, Boolean fullRes) {
		return GET_GOLFER_PHOTO.replace("{idGolfer}", String.valueOf(idGolfer)).replace("{fullRes}", fullRes.toString());
	}

	protected JSONObject getCourseStatJSON(int idCourse, int year) throws IOException, JSONException {
		return getJsonObject(GET_COURSE_STAT.replace("{idCourse}", String.valueOf(idCourse)).replace("{year}", String.valueOf(year)));
	}

	protected JSONObject getCourseSummaryStatJSON(String year, Integer idCountry) throws IOException, JSONException {
		// The year is passed in as text and inserted unchanged.
		return getJsonObject(GET_COURSE_SUMMARY_STAT.replace("{year}", year).replace("{idCountry}", String.valueOf(idCountry)));
	}

	protected JSONArray getHoleStatJSON(int idStipRound, int year) throws IOException, JSONException {
		// Statistics of the holes of one stipulated round for a year.
		return getJsonArray(GET_HOLE_STAT.replace("{idStipulatedRound}", String.valueOf(idStipRound)).replace("{year}", String.valueOf(year)));
	}

	protected JSONArray getCoursePlayedYearsJSON(int idCourse) throws IOException, JSONException {
		// Years in which the course has recorded games.
		return getJsonArray(GET_COURSE_PLAYED_YEARS.replace("{idCourse}", String.valueOf(idCourse)));
	}

	/**
	 * Builds the manager statistics request for a course and date range. The range ends go through
	 * fromLocalTimeToUnixUTC, and the comparison type string is inserted unchanged.
	 */
	protected JSONObject getCourseManagerStatsJSON(int courseId, Date dateFrom, Date dateTo, Boolean includeActual, String dateRangeDurationString, Integer golferId, String golferPassword) throws IOException, JSONException {
		return getJsonObject(
				GET_GET_COURSE_MANAGER_STAT.replace("{idCourse}", String.valueOf(courseId))
						.replace("{dateFrom}", fromLocalTimeToUnixUTC(dateFrom))
						.replace("{dateTo}", fromLocalTimeToUnixUTC(dateTo))
						.replace("{includeActual}", includeActual.toString())
						.replace("{comparisionType}", dateRangeDurationString)
						.replace("{idUser}", String.valueOf(golferId))
                        .replace("{password}", java.net.URLEncoder.encode(golferPassword.trim(), "UTF-8")));
	}

	/**
	 * A position of -1 asks for discounts without slot information. Any other position also sends
	 * the golfer count (idSlots) and the slot position, using the positioned template.
	 */
	protected JSONArray getGolferDiscountInfoJSON(int idGolferOwner, int idDevice, Date date, String gameType, double prepaidPrice, long prepaidId, String action, int idSlots, int position) throws IOException, JSONException {
		if (position == -1) {
			return getGolferDiscountInfoJSON(idGolferOwner, idDevice, date, gameType, prepaidPrice, prepaidId, action);
		} else {
			return getJsonArray(GET_GOLFER_DISCOUNT_INFO_POSITIONED
					.replace("{idPrepaid}", String.valueOf(prepaidId))
					.replace("{pricePrepaid}", String.valueOf(prepaidPrice))
					.replace("{action}", URLEncoder.encode(action, "UTF-8"))
					.replace("{count}", String.valueOf(idSlots))
					.replace("{position}", String.valueOf(position))
					.replace("{idDevice}", String.valueOf(idDevice))
					.replace("{idGolfer}", String.valueOf(idGolferOwner))
					.replace("{gameType}", String.valueOf(gameType))
					.replace("{dateTimeStamp}", fromLocalTimeToUnixUTC(date)));
		}
	}

	/**
	 * Discount information for the owner on one device and time, including the prepaid price id
	 * and amount. The date is converted with fromLocalTimeToUnixUTC.
	 */
	protected JSONArray getGolferDiscountInfoJSON(int idGolferOwner, int idDevice, Date date, String gameType, double prepaidPrice, long prepaidId, String action) throws IOException, JSONException {
		return getJsonArray(GET_GOLFER_DISCOUNT_INFO
				.replace("{idPrepaid}", String.valueOf(prepaidId))
				.replace("{pricePrepaid}", String.valueOf(prepaidPrice))
				.replace("{action}", URLEncoder.encode(action, "UTF-8"))
				.replace("{idDevice}", String.valueOf(idDevice))
				.replace("{idGolfer}", String.valueOf(idGolferOwner))
				.replace("{gameType}", String.valueOf(gameType))
				.replace("{dateTimeStamp}", fromLocalTimeToUnixUTC(date)));
	}

	/**
	 * Unlike the golfer variants, this call converts the date with DateHelper.getStringTimeStamp
	 * and appends the course-app consumer code.
	 */
	protected JSONArray getSellerDiscountInfoJSON(int idGolferOwner, int idDevice, Date date, String gameType) throws IOException, JSONException {
		return getJsonArray(GET_SELLER_DISCOUNT_INFO
				.replace("{idDevice}", String.valueOf(idDevice))
				.replace("{idGolfer}", String.valueOf(idGolferOwner))
				.replace("{gameType}", String.valueOf(gameType))
				.replace("{dateTimeStamp}", DateHelper.getStringTimeStamp(date)) + getConsumerCode(true));
	}

	protected JSONObject translateFederationIdToTeeTimeJSON(int idGolferFederation) throws IOException, JSONException {
		// Maps a federation golfer id to the id used by this service.
		return getJsonObject(GET_TRANSLATE_FEDERATION_ID_TO_TEETIME.replace("{idGolferFeder}", String.valueOf(idGolferFederation)));
	}

	/**
	 * String.valueOf(double) always uses '.' as the decimal separator, so the coordinates look the
	 * same whatever the device locale is.
	 */
	protected JSONObject getAutoDispatchInfo(int golferId, double latitude, double longitude) throws IOException, JSONException {
		return getJsonObject(GET_AUTO_DISPATCH_INFO
				.replace("{golferId}", String.valueOf(golferId))
				.replace("{latitude}", String.valueOf(latitude))
				.replace("{longitude}", String.valueOf(longitude)));
	}

	/**
	 * Dispatches the reservation item at the golfer's current coordinates.
	 */
	protected JSONObject makeAutoDispatch(int golferId, int userId, long reservationItemId, double latitude, double longitude) throws IOException, JSONException {
		return getJsonObject(MAKE_AUTO_DISPATCH
				.replace("{golferId}", String.valueOf(golferId))
				.replace("{userId}", String.valueOf(userId))
				.replace("{resItemId}", String.valueOf(reservationItemId))
				.replace("{latitude}", String.valueOf(latitude))
				.replace("{longitude}", String.valueOf(longitude)));
	}

    /**
     * Public, unlike most request methods here. Sends Y to turn the newsletter on and N to turn it
     * off.
     */
    public JSONObject setSendNewsletterJSON(int idUser, boolean status) throws IOException, JSONException {
        return getJsonObject(SET_SEND_NEWSLETTER
                .replace("{userId}", String.valueOf(idUser))
                .replace("{send}", status ? "Y" : "N"));
	}

	/**
	 * Registers the device id together with its notification key through a GET. The key is
	 * inserted without encoding.
	 */
	protected JSONObject pushRegistrationAndroidDeviceJSON(long deviceId, String notificationKey) throws IOException, JSONException {
		return getJsonObject(PUSH_REGISTER_ANDROID_DEVICE
				.replace("{uid}", String.valueOf(deviceId))
				.replace("{key}", notificationKey));
	}


	/**
	 * Sends device details as a JSON POST. UserId and the display size are included only when
	 * known.
	 */
	protected JSONObject pushRegistrationAndroidDeviceJSON(Long userId, String notificationKey, DisplayMetrics displayMetrics) throws IOException, JSONException {

		String fullUrl = PUSH_REGISTER_ANDROID_DEVICE_INFO;
		JSONObject body = new JSONObject();

		try {
			if (userId != null) {
				body.put("UserId", userId);
			}

			body.put("DeviceKey", notificationKey);
			body.put("Version", Build.VERSION.RELEASE);
			body.put("Manufacturer", Build.MANUFACTURER);
			body.put("Model", Build.MODEL);

			if (displayMetrics != null) {
				body.put("DisplayWidth", displayMetrics.widthPixels);
				body.put("DisplayHeight", displayMetrics.heightPixels);
			}
		} catch (Exception e) {
            Log.e("registerDeviceInfo", "Bad parameters. " + e.getMessage());
            // Returns null instead of throwing when the body cannot be built, so callers must
            // handle a null result.
            return null;
        }

        // The reply is parsed without trimming, unlike the notification registration below.
        return new JSONObject(postDataJson(fullUrl, body));
    }

	/**
	 * Registers the device for notifications of one app group with a JSON POST.
	 */
	protected JSONObject pushRegisterAndroidNotificationsJSON(long uid, String notificationGroup, String appVersion, String notificationKey) throws IOException, JSONException {
		JSONObject body = new JSONObject();

		try {
			body.put("DeviceId", String.valueOf(uid));
			body.put("AppCode", notificationGroup);
			body.put("AppVersion", appVersion);
			body.put("RegKey", notificationKey);
		} catch (Exception e) {
			// The failure is only logged, and the request is still sent with whatever fields were
			// already put.
			Log.e("registerPushNotifications", "Bad parameters. " + e.getMessage());
		}

        // The reply is trimmed and then parsed as one JSON object.
        String loginResult = postDataJson(PUSH_REGISTER_ANDROID_NOTIFICATIONS, body).trim();
        return new JSONObject(loginResult);
	}

	protected JSONObject pushUnregisterAndroidNotificationsJSON(long regId) throws IOException, JSONException {
		// Removes the notification registration identified by regId.
		return getJsonObject(PUSH_UNREGISTER_ANDROID_NOTIFICATIONS.replace("{regId}", String.valueOf(regId)));
	}

	protected JSONObject pushHasNotificationsActiveJSON(long regId) throws IOException, JSONException {
		// Asks whether notifications are active for the registration.
		return getJsonObject(PUSH_HAS_NOTIFICATIONS_ACTIVE.replace("{regId}", String.valueOf(regId)));
	}

	protected JSONObject pushActiveNotificationsJSON(long regId) throws IOException, JSONException {
		// Turns notifications on for the registration. The deactivate call below turns them off.
		return getJsonObject(PUSH_ACTIVATE_NOTIFICATIONS.replace("{regId}", String.valueOf(regId)));
	}
	
/**
 * Marks one message as read for this registration.
 */
protected JSONObject pushMarAsReadAsynchJSON(int messageId, long regId) throws IOException, JSONException {
		return getJsonObject(PUSH_MARK_READ_MESSAGE.replace("{messageId}",String.valueOf(messageId)).replace("{regId}", String.valueOf(regId)));
	}

	protected JSONObject pushDeactiveNotificationsJSON(long regId) throws IOException, JSONException {
		return getJsonObject(PUSH_DEACTIVATE_NOTIFICATIONS.replace("{regId}", String.valueOf(regId)));
	}

	protected JSONObject pushGetMessageChanelJSON(long regId) throws IOException, JSONException {
		// Lists the message channels available to the registration.
		return getJsonObject(PUSH_GET_MESSAGE_CHANNELS.replace("{regId}", String.valueOf(regId)));
	}

	protected JSONObject pushSelectMessageChanelJSON(long regId, long channelId) throws IOException, JSONException {
		// Channels can be selected or unselected either by numeric id or by code. The code is
		// inserted without encoding.
		return getJsonObject(PUSH_SELECT_MESSAGE_CHANEL.replace("{regId}", String.valueOf(regId)).replace("{channelId}", String.valueOf(channelId)));
	}

	protected JSONObject pushSelectMessageChanelByCodeJSON(long regId, String channelCode) throws IOException, JSONException {
		return getJsonObject(PUSH_SELECT_MESSAGE_CHANEL_BY_CODE.replace("{regId}", String.valueOf(regId)).replace("{channelCode}", channelCode));
	}

	protected JSONObject pushUnselectMessageChanelJSON(long regId, long channelId) throws IOException, JSONException {
		return getJsonObject(PUSH_UNSELECT_MESSAGE_CHANEL.replace("{regId}", String.valueOf(regId)).replace("{channelId}", String.valueOf(channelId)));
	}

	protected JSONObject pushUnselectMessageChanelByCodeJSON(long regId, String channelCode) throws IOException, JSONException {
		// The constructed URL is logged at debug level before the request is sent.
		String ret = PUSH_UNSELECT_MESSAGE_CHANEL_BY_CODE.replace("{regId}", String.valueOf(regId)).replace("{channelCode}", channelCode);
		Log.d(TAG, ret);
		return getJsonObject(ret);
	}

	protected JSONObject pushGetUserNotificationsJSON(long regId, int showCancelled) throws IOException, JSONException {
		// showCancelled is inserted as a number.
		return getJsonObject(PUSH_GET_USER_NOTIFICATION.replace("{regId}", String.valueOf(regId)).replace("{cancelled}", String.valueOf(showCancelled)));
	}

	protected JSONObject pushGetMessageTextJSON(String messageId) throws IOException, JSONException {
		// Fetches the text of one message. String.valueOf turns a null id into "null".
		String ret = PUSH_GET_MESSAGE_TEXT.replace("{messageId}", String.valueOf(messageId));
		Log.d(TAG, ret);
		return getJsonObject(ret);
	}

	protected JSONObject pushUnselectCourseJSON(int userId, int courseId)throws IOException, JSONException {
		// Course subscriptions on the push service are keyed by user id, not by regId.
		return getJsonObject(PUSH_UNSELECT_COURSE.replace("{userId}", String.valueOf(userId)).replace("{courseId}", String.valueOf(courseId)));
	}

	protected JSONObject pushSelectCourseJSON(int userId, int courseId)throws IOException, JSONException {
		return getJsonObject(PUSH_SELECT_COURSE.replace("{userId}", String.valueOf(userId)).replace("{courseId}", String.valueOf(courseId)));
	}

	protected JSONArray pushGetCoursesJSON(int userId)throws IOException, JSONException {
		// Lists the user's favourite courses on the push service.
		return getJsonArray(PUSH_GET_COURSES.replace("{userId}", String.valueOf(userId)));
	}

	protected JSONObject getGalleryListJSON(Context context, String language) throws IOException, JSONException {
		// Requests the gallery address configured in the App instance for this context.
		return getJsonObject(App.getInstance(context).getGalleryUrl());
	}

	protected JSONObject getWebcamsListJSON(Context context, String language) throws IOException, JSONException {
		// Requests the webcam address configured in the App instance for this context.
		return getJsonObject(App.getInstance(context).getWebcamsUrl());
	}
	
	protected JSONObject getNewsListJSON(int limit, int offset, Context context, String language) throws IOException, JSONException {
		// The news-list address is a format template filled with the language, limit and offset,
		// in that order. The device language is used when no language is given.
		return getJsonObject(String.format(App.getInstance(context).getNewsListUrl(), language == null ? Locale.getDefault().getLanguage() : language, limit, offset));
	}

	protected JSONObject getNewsDetailJSON(String url, Integer id, Context context) throws IOException, JSONException {
		// An explicit URL is used as given. Without one, the detail template is formatted with the
		// id.
		return getJsonObject(url == null ? String.format(App.getInstance(context).getNewsDetailUrl(), id) : url);
	}
	
	protected JSONObject getPushNotificationListJSON(long regId) throws IOException, JSONException {
		// Non-cancelled notifications for the registration.
		return getJsonObject(PUSH_GET_MESSAGES.replace("{regId}", String.valueOf(regId)));
	}
	
	protected JSONArray getTeeTimeStoreOffersJSON() throws IOException, JSONException {
		// Store offers come from one fixed address in AppController.
		return getJsonArray(AppController.STORE_OFFERS_URL);
	}

	protected JSONObject getTeeTimeStoreOffersJSON(long regId) throws IOException, JSONException {
		return getJsonObject(PUSH_GET_MESSAGES.replace("{regId}", String.valueOf(regId)));
	}
	
	protected JSONObject getPushNotificationUnreadCountJSON(long regId) throws IOException, JSONException {
		// Number of unread messages for the registration.
		return getJsonObject(PUSH_GET_UNREAD_MESSAGE_COUNT.replace("{regId}", String.valueOf(regId)));
	}

	protected JSONArray getCGKSummaryJSON(Date date) throws IOException, JSONException {
		// The date is sent in whole seconds since the epoch.
		return getJsonArray(GET_CGK_SUMMARY.replace("{date}", String.valueOf((date.getTime() / 1000))));
	}

	protected JSONObject getBirdieCardJSON(String url, String language) throws IOException, JSONException {
		// The URL is a format template with one slot for the language. The device language is used
		// when none is given.
		url = String.format(url, language == null ? Locale.getDefault().getLanguage() : language);
		return getJsonObject(url);
	}
	
	protected JSONObject getSimulatorTimesJSON(Date date, int resourceId) throws IOException, JSONException {
		// Free times of one simulator device for a date.
		return getJsonObject(GET_SIMULATOR_TIMES
				.replace("{date}", DateHelper.getStringTimeStamp(date))
				.replace("{idDevice}", String.valueOf(resourceId)));
	}
	
	protected JSONArray getCashBackCoursesJSON() throws IOException, JSONException {
		// The cash-back calls list the eligible courses, fetch a golfer's cash back, and check
		// whether cash back is possible on a course.
		return getJsonArray(GET_CASH_BACK_COURSES);
	}
	
	protected JSONObject getCashBackJSON(Integer golferId) throws IOException, JSONException {
		return getJsonObject(GET_CASH_BACK.replace("{idGolfer}", String.valueOf(golferId)));
	} 
	
	protected JSONObject getIsCashBackPossible(Integer courseId) throws IOException, JSONException {
		return getJsonObject(GET_IS_CASH_BACK_POSSIBLE.replace("{idCourse}", String.valueOf(courseId)));
	}

	protected JSONArray getTournamentAttachmentsJSON(int id) throws JSONException, IOException {
		// Attachments of one tournament.
		return getJsonArray(GET_TOURNAMENT_ATTACHMENTS.replace("{tournamentId}", String.valueOf(id)));
	}

	// Range finder measurement endpoints

	private final String GET_RANGE_FINDER_HOLE_DATA = getBaseUrl() + "/GetRangePosition?IdCoursePartition={courseParititonId}&HoleIndex={holeIndex}";
	/**
	 * The placeholder courseParititonId is matched literally, so its spelling must stay the same
	 * in the templates and in the replace calls.
	 */
	private final String GET_RANGE_FINDER_HOLES = getBaseUrl() + "/GetCoursePartitionHolesData?IdCoursePartition={courseParititonId}";
	private final String GET_RANGE_FINDER_PARTITION_HOLE_POSITIONS_ALL = getBaseUrl() + "/GetAllRangePositionsForAllHoles?IdCoursePartition={courseParititonId}";
	private final String GET_RANGE_FINDER_STIP_HOLE_POSITIONS_ALL = getBaseUrl() + "/GetAllStipulatedRangePositionsForAllHoles?IdStipulatedRound={stipRoundId}";
	private final String GET_RANGE_FINDER_PARTITION_ENTITIES = getBaseUrl() + "/GetCoursePartitionEntityTypes?IdCoursePartition={courseParititonId}";
	private final String GET_RANGE_FINDER_PARTITIONS = getBaseUrl() + "/GetCoursePartitions?IdCourse={courseId}";
	private final String GET_ALLOWED_RANGE_MEASURE_COURSES = getBaseUrl() + "/GetRangePositionRoleManagerCourseIds?IdUser={userId}";
	private final String SET_RANGE_FINDER_DATA = getBaseUrl() + "/WriteRangePosition";


	/**
	 * Range positions of one hole, selected by partition and hole index.
	 */
	protected JSONArray getHoleDefinitionForCoursePartitionJSON(Integer idCoursePartition, int idHoleIndex) throws IOException, JSONException {

		return getJsonArray(GET_RANGE_FINDER_HOLE_DATA.replace("{courseParititonId}", String.valueOf(idCoursePartition)).replace("{holeIndex}", String.valueOf(idHoleIndex)));
	}


	protected JSONArray getHolesListForCoursePartitionJSON(Integer idCoursePartition) throws IOException, JSONException {

		return getJsonArray(GET_RANGE_FINDER_HOLES.replace("{courseParititonId}", String.valueOf(idCoursePartition)));
	}


	/**
	 * Range positions of all holes in one partition. The next method gets the same data by
	 * stipulated round instead.
	 */
	protected JSONArray getAllHoleDefinitionForCoursePartitionJSON(Integer idCoursePartition) throws IOException, JSONException {

		return getJsonArray(GET_RANGE_FINDER_PARTITION_HOLE_POSITIONS_ALL.replace("{courseParititonId}", String.valueOf(idCoursePartition)));
	}

	protected JSONArray getAllHoleDefinitionForStipRoundJSON(Integer stipRoundId)  throws IOException, JSONException {

		return getJsonArray(GET_RANGE_FINDER_STIP_HOLE_POSITIONS_ALL.replace("{stipRoundId}", String.valueOf(stipRoundId)));
	}

	protected JSONArray getEntityTypesForCoursePartitionJSON(Integer idCoursePartition) throws IOException, JSONException {

		return getJsonArray(GET_RANGE_FINDER_PARTITION_ENTITIES.replace("{courseParititonId}", String.valueOf(idCoursePartition)));
	}


	/**
	 * Stores one measured position for a hole entity with a JSON POST. It returns the raw reply
	 * text instead of a parsed object.
	 */
	protected String postHoleDefinitionForEntityJSON(Integer idCoursePartition, Integer holeIndex, PositionInfo positionInfo, String entityTypeId) throws IOException, JSONException {
		String fullUrl = SET_RANGE_FINDER_DATA;
		JSONObject body = new JSONObject();

		Context context = TeeTimeApplication.getContext();
		SettingManager settingManager = new SettingManager(context);

		NumberFormat formatter = DecimalFormat.getNumberInstance(Locale.ENGLISH);
		formatter.setMaximumFractionDigits(8);

		body.put("IdCoursePartition", idCoursePartition);
		body.put("HoleIndex", holeIndex);
		body.put("EntityType", entityTypeId);
		// The coordinates, height, accuracy and user come from the PositionInfo as given.
		body.put("GPSLat", positionInfo.getCoords().latitude);
		body.put("GPSLon", positionInfo.getCoords().longitude);
		body.put("Height", positionInfo.getAltitude());
		body.put("Tolerance", positionInfo.getAccuracy());
		body.put("IdUser", positionInfo.getUserId());

		// An empty or null device id is sent as DEFAULT.
		body.put("DeviceId", TextUtils.isEmpty(positionInfo.getDeviceId()) ? "DEFAULT" : positionInfo.getDeviceId());

		return postDataJson(fullUrl, body);
	}


	protected JSONArray getCoursePartitionJSON(Integer idCourse) throws IOException, JSONException {

		// Lists the partitions of a course.
		return getJsonArray(GET_RANGE_FINDER_PARTITIONS.replace("{courseId}", String.valueOf(idCourse)));
	}

	protected JSONArray getAllowedRangeMeasureCoursesForUserJSON(Integer userId) throws IOException, JSONException {

		// Lists the courses on which this user may record range positions.
		return getJsonArray(GET_ALLOWED_RANGE_MEASURE_COURSES.replace("{userId}", String.valueOf(userId)));
	}

}
