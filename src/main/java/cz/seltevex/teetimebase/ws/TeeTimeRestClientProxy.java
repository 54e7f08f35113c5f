/*
 * Turns the JSON returned by the inherited TeeTimeRestClient fetch methods (the ones whose names
 * end in JSON) into the app's model objects. Each public method makes one such call, or two, and
 * then copies fields by key name into new model instances. Shared private mappers rebuild the same
 * shapes for different endpoints: resources, flights, play mates, tournaments, attachments and
 * rankings. Most methods catch JSONException, log it, and then return null, false, -1, an empty
 * list or a partly filled object. A readable reply whose ResultCode is not OK usually becomes a
 * WebServiceException, and IOException mostly reaches the caller. Timestamps arrive in seconds and
 * are scaled to milliseconds; the birdie card is the only response cached, in SharedPreferences.
 */
package cz.seltevex.teetimebase.ws;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;

import com.google.android.gms.maps.model.LatLng;

import cz.seltevex.teetimebase.Sex;
import cz.seltevex.teetimebase.StateRegions;
import cz.seltevex.teetimebase.model.Banner;
import cz.seltevex.teetimebase.model.ClubCard;
import cz.seltevex.teetimebase.model.ClubCardPrice;
import cz.seltevex.teetimebase.model.Course;
import cz.seltevex.teetimebase.model.CourseDetail;
import cz.seltevex.teetimebase.model.CourseManagerStats;
import cz.seltevex.teetimebase.model.CourseNote;
import cz.seltevex.teetimebase.model.CoursePartition;
import cz.seltevex.teetimebase.model.CourseSimple;
import cz.seltevex.teetimebase.model.CourseSimpleDiscounted;
import cz.seltevex.teetimebase.model.Facility;
import cz.seltevex.teetimebase.model.Flight;
import cz.seltevex.teetimebase.model.FlightPresentation;
import cz.seltevex.teetimebase.model.FrequentCourse;
import cz.seltevex.teetimebase.model.Golfer;
import cz.seltevex.teetimebase.model.GolferPlayingHistory;
import cz.seltevex.teetimebase.model.HCPChartPoint;
import cz.seltevex.teetimebase.model.Image;
import cz.seltevex.teetimebase.model.LoginData;
import cz.seltevex.teetimebase.model.Member;
import cz.seltevex.teetimebase.model.NewDetail;
import cz.seltevex.teetimebase.model.News;
import cz.seltevex.teetimebase.model.Organization;
import cz.seltevex.teetimebase.model.PlayMate;
import cz.seltevex.teetimebase.model.Pricelist;
import cz.seltevex.teetimebase.model.Product;
import cz.seltevex.teetimebase.model.PushMessage;
import cz.seltevex.teetimebase.model.Region;
import cz.seltevex.teetimebase.model.RegistrationData;
import cz.seltevex.teetimebase.model.ReservationListData;
import cz.seltevex.teetimebase.model.ReservationManager;
import cz.seltevex.teetimebase.model.ReservationResponseData;
import cz.seltevex.teetimebase.model.Resource;
import cz.seltevex.teetimebase.model.ResourceHotDeals;
import cz.seltevex.teetimebase.model.ResourceReservationDetail;
import cz.seltevex.teetimebase.model.Restrictions;
import cz.seltevex.teetimebase.model.SelfCheckin;
import cz.seltevex.teetimebase.model.SelfCheckinResult;
import cz.seltevex.teetimebase.model.SettingManager;
import cz.seltevex.teetimebase.model.SingleFlight;
import cz.seltevex.teetimebase.model.State;
import cz.seltevex.teetimebase.model.StoreOffer;
import cz.seltevex.teetimebase.model.TeeTimeFee;
import cz.seltevex.teetimebase.model.TeeTimeFeeLock;
import cz.seltevex.teetimebase.model.TtSettings;
import cz.seltevex.teetimebase.model.UserManager;
import cz.seltevex.teetimebase.model.Webcam;
import cz.seltevex.teetimebase.model.cashback.CashBack;
import cz.seltevex.teetimebase.model.cashback.CashBackCourse;
import cz.seltevex.teetimebase.model.cds.CGKSummary;
import cz.seltevex.teetimebase.model.cds.GameDiscount;
import cz.seltevex.teetimebase.model.coursestat.ChartMonthValueData;
import cz.seltevex.teetimebase.model.coursestat.CourseRanking;
import cz.seltevex.teetimebase.model.coursestat.HoleRanking;
import cz.seltevex.teetimebase.model.coursestat.MinMaxAvg;
import cz.seltevex.teetimebase.model.coursestat.RoundHoleStats;
import cz.seltevex.teetimebase.model.coursestat.RoundParStats;
import cz.seltevex.teetimebase.model.coursestat.RoundStat;
import cz.seltevex.teetimebase.model.coursestat.SummaryRanking;
import cz.seltevex.teetimebase.model.filter.PlayedGame;
import cz.seltevex.teetimebase.model.miniapps.birdie.GolfCourseBirdie;
import cz.seltevex.teetimebase.model.miniapps.birdie.HoleBirdie;
import cz.seltevex.teetimebase.model.playinghcp.Hole;
import cz.seltevex.teetimebase.model.playinghcp.StipRound;
import cz.seltevex.teetimebase.model.playinghcp.StipRoundParam;
import cz.seltevex.teetimebase.model.rangefinder.HoleData;
import cz.seltevex.teetimebase.model.rangefinder.HoleData.HoleLocationType;
import cz.seltevex.teetimebase.model.rangefinder.PositionInfo;
import cz.seltevex.teetimebase.model.tournament.Attachment;
import cz.seltevex.teetimebase.model.tournament.BaseCategory;
import cz.seltevex.teetimebase.model.tournament.Category;
import cz.seltevex.teetimebase.model.tournament.CategoryDetail;
import cz.seltevex.teetimebase.model.tournament.GolferResult;
import cz.seltevex.teetimebase.model.tournament.HoleResult;
import cz.seltevex.teetimebase.model.tournament.Registration;
import cz.seltevex.teetimebase.model.tournament.Result;
import cz.seltevex.teetimebase.model.tournament.RoundResults;
import cz.seltevex.teetimebase.model.tournament.StartListData;
import cz.seltevex.teetimebase.model.tournament.StartListFlight;
import cz.seltevex.teetimebase.model.tournament.TeeDetail;
import cz.seltevex.teetimebase.model.tournament.TeeRoundDetail;
import cz.seltevex.teetimebase.model.tournament.Tournament;
import cz.seltevex.teetimebase.model.tournament.TournamentDetail;
import cz.seltevex.teetimebase.model.tournament.TournamentFilter;
import cz.seltevex.teetimebase.push.Chanel;
import cz.seltevex.teetimebase.push.TTCloudPrefs;
import cz.seltevex.teetimebase.util.DateHelper;
import cz.seltevex.teetimebase.util.Network;
import cz.seltevex.teetimebase.util.StringHelper;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class converts simples data in JSONObject and JSONArray to objects
 * 
 */
public class TeeTimeRestClientProxy extends TeeTimeRestClient
{

	/**
	 * Log tag used by every Log call in this class; it is taken from the class's simple name, so
	 * it follows a rename of the class.
	 */
	private static String TAG = TeeTimeRestClientProxy.class.getSimpleName();
	/**
	 * Preference key under which getBirdieCard stores the text of the last fetched golfCourse
	 * object, so the card can be rebuilt when no network is reported.
	 */
	private static String PROP_BIRDIE_CARD_JSON = "PROP_BIRDIE_CARD_JSON";
	/**
	 * Name of the private SharedPreferences file that holds the birdie card cache; in this class
	 * only getBirdieCard reads or writes it.
	 */
	private static String PROP_CASCHE_PREF = "PROP_CASCHE_PREF";

	/*
	 * Prepare courses list by state
	 */
	public List<Course> getCoursesByStateId(Integer stateId) throws IOException
	{
		// Passes a non-null id, which makes the private getCourses choose the state-filtered fetch
		// instead of the full list.
		return getCourses(stateId);
	}

	/*
	 * Prepare list of all courses
	 */
	public List<Course> getCourses() throws IOException
	{
		// Passing null makes the private getCourses choose the unfiltered getCoursesJSON call.
		return getCourses(null);
	}

	/*
	 * prepare list of Course objects from JSON data
	 */
	private List<Course> getCourses(Integer stateId) throws IOException
	{

		try
		{

			JSONArray coursesList;

			// Null selects the request for all courses; any other value is sent as the state
			// filter. The mapping below is the same for both.
			if (stateId == null)
			{
				coursesList = getCoursesJSON();
			} else
			{
				coursesList = getCoursesJSON(stateId);
			}
			List<Course> courses = new ArrayList<Course>();
			// A null array from the fetch is returned as null, not as an empty list, so callers
			// can tell a missing answer from a state that has no courses.
			if (coursesList == null)
			{
				return null;
			}
			// Every key read with getXxx is required, so one missing or wrongly typed field in any
			// entry throws JSONException and the whole method returns null instead of a partial
			// list.
			for (int i = 0; i < coursesList.length(); i++)
			{

				JSONObject courseJSONObject = coursesList.getJSONObject(i);
				Course course = new Course();
				course.setId(courseJSONObject.getInt("IdCourse"));
				course.setName(courseJSONObject.getString("Name"));
				// Coordinates arrive as doubles and are narrowed to float, which keeps about seven
				// significant digits.
				course.setLat((float) courseJSONObject.getDouble("Latitude"));
				course.setLng((float) courseJSONObject.getDouble("Longitude"));
				course.setHolesCount(courseJSONObject.getInt("HolesCount"));
				Integer equipmentId = null;
				try
				{
					// Equipment arrives as text. A non-numeric value is swallowed here, so it does
					// not fail the course, but the course is left without equipment.
					equipmentId = Integer.valueOf(courseJSONObject.getString("Equipment"));
				} catch (NumberFormatException nfe)
				{

				}
				// -1 is treated as no equipment, so only a parsed value other than -1 is stored.
				// For example "3" stores 3, while "-1" and "abc" store nothing.
				if (equipmentId != null && equipmentId.intValue() != -1)
				{
					course.setEquipment(equipmentId);
				}
				course.setCity(courseJSONObject.getString("City"));
				course.setTel(courseJSONObject.getString("Phone"));
				course.setEmail(courseJSONObject.getString("Email"));
				course.setRegion(courseJSONObject.getString("Region"));
				course.setStreet(courseJSONObject.getString("Street"));
				course.setZip(courseJSONObject.getString("Zip"));
				course.setStateId(courseJSONObject.getInt("IdCountry"));
				course.setRegionId(courseJSONObject.getInt("IdRegion"));
				// Type, Opened and Status are text flags that isOutDoor, isClosed and isOnline
				// turn into booleans by exact comparison.
				course.setIsOutDoor(isOutDoor(courseJSONObject.getString("Type")));
				course.setIsClosed(isClosed(courseJSONObject.getString("Opened")));
				course.setOnline(isOnline(courseJSONObject.getString("Status")));
				try
				{
					// The main picture is optional: if the object or one of its three fields is
					// missing, the inner catch logs at debug level and the course is still added,
					// without a photo.
					JSONObject mainPhotoObject = courseJSONObject.getJSONObject("MainPicture");
					Image image = new Image();
					image.setFullURL(mainPhotoObject.getString("MainUrl"));
					image.setPreviewURL(mainPhotoObject.getString("PreviewUrl"));
					image.setTitle(mainPhotoObject.getString("Name"));
					course.setMainPhoto(image);
				} catch (JSONException ex)
				{
					Log.d(TAG, ex.getMessage());
				}

				courses.add(course);
			}
			return courses;
		} catch (JSONException e)
		{
			Log.e(TAG, "JSONException during getting courses:" + e.getMessage());
			e.printStackTrace();
			return null;
		}
	}

	/*
	 * Prepare courses list by region
	 */
	public List<CourseSimple> getCoursesSimpleByRegionId(Integer stateId, Boolean onlyOnline) throws IOException
	{
		// The parameter named stateId is used as a region id here; REGION routes it to
		// getCoursesSimpleByRegionIdJSON.
		return getCoursesSimpleById(StateRegions.REGION, stateId, onlyOnline);
	}

	/*
	 * Prepare courses list by state
	 */
	public List<CourseSimple> getCoursesSimpleByStateId(Integer stateId, Boolean onlyOnline) throws IOException
	{
		return getCoursesSimpleById(StateRegions.STATE, stateId, onlyOnline);
	}

	/*
	 * Prepare list of all courses
	 */
	public List<CourseSimple> getCoursesSimple(Boolean onlyOnline) throws IOException
	{
		// STATE with a null id passes null on to the state-filtered fetch; that request decides
		// what a null state means.
		return getCoursesSimpleById(StateRegions.STATE, null, onlyOnline);
	}

	/*
	 * Method prepers array of CouseSimple by @param type and @param typeId
	 */
	private List<CourseSimple> getCoursesSimpleById(StateRegions type, Integer typeId, Boolean allCourses) throws IOException
	{

		try
		{

			JSONArray coursesSimpleList = null;
			// The enum picks the request and the boolean is forwarded unchanged, under the name
			// allCourses. A type with no case here leaves the array null, so the method returns
			// null below.
			switch (type)
			{
				case STATE:
					coursesSimpleList = getCoursesSimpleByStateIdJSON(typeId, allCourses);
					break;

				case REGION:
					coursesSimpleList = getCoursesSimpleByRegionIdJSON(typeId, allCourses);
					break;
				default:
					break;

			}

			List<CourseSimple> coursesSimple = new ArrayList<CourseSimple>();

			if (coursesSimpleList == null)
			{
				return null;
			}

			for (int i = 0; i < coursesSimpleList.length(); i++)
			{

				JSONObject courseJSONObject = coursesSimpleList.getJSONObject(i);
				CourseSimple course = new CourseSimple();
				course.setId(courseJSONObject.getInt("IdCourse"));
				course.setName(courseJSONObject.getString("Name"));
				// A copy of the name normalised by StringHelper.prepareForSearch is stored next to
				// it, so search filtering can compare against that copy rather than the display
				// name.
				course.setNameForSearch(StringHelper.prepareForSearch(course.getName()));
				course.setRegionId(courseJSONObject.getInt("IdRegion"));
				course.setStateId(courseJSONObject.getInt("IdCountry"));
				// IsOnline is a JSON boolean in this response, unlike getCourses, which derives
				// online status from a Status text.
				course.setOnline(courseJSONObject.getBoolean("IsOnline"));
				coursesSimple.add(course);
			}
			return coursesSimple;

		} catch (JSONException e)
		{
			Log.e(TAG, "JSONException during getting courses:" + e.getMessage());
			e.printStackTrace();
			return null;
		}

	}
	
	
	/*
	 * Method prepers array of CouseSimple possible to buy by clubcard
	 */
	public List<CourseSimpleDiscounted> getCoursesForClubcard(String golferId, Integer regionId) throws IOException
	{
		try
		{

			JSONArray coursesSimpleList = null;			
			// The JSON call takes the region id before the golfer id, the reverse of this method's
			// parameter order.
			coursesSimpleList = getCoursesForClubcardJSON(regionId, golferId);			

			List<CourseSimpleDiscounted> coursesSimple = new ArrayList<CourseSimpleDiscounted>();

			if (coursesSimpleList == null)
			{
				return null;
			}

			for (int i = 0; i < coursesSimpleList.length(); i++)
			{

				JSONObject courseJSONObject = coursesSimpleList.getJSONObject(i);
				CourseSimpleDiscounted course = new CourseSimpleDiscounted();
				course.setId(courseJSONObject.getInt("IdCourse"));
				course.setName(courseJSONObject.getString("Name"));
				course.setNameForSearch(StringHelper.prepareForSearch(course.getName()));
				course.setRegionId(courseJSONObject.getInt("IdRegion"));
				course.setStateId(courseJSONObject.getInt("IdCountry"));
				course.setOnline(courseJSONObject.getBoolean("IsOnline"));
				// Same mapping as getCoursesSimpleById plus DiscountPercentage, read as an int; a
				// missing discount fails the whole list with null.
				course.setDiscountPctg(courseJSONObject.getInt("DiscountPercentage"));
				coursesSimple.add(course);
			}
			return coursesSimple;

		} catch (JSONException e)
		{
			Log.e(TAG, "JSONException during getting clubcard courses:" + e.getMessage());
			e.printStackTrace();
			return null;
		}
	}	

	/*
	 * Method prepares courseDetail object
	 */
	public CourseDetail getCourseDetail(int courseId)
	{
		try
		{
			// The try catches IOException as well as JSONException, so unlike most methods here a
			// network failure is logged and becomes null instead of reaching the caller.
			JSONObject courseDetailObject = getCourseDetailJSON(courseId);
			CourseDetail courseDetail = new CourseDetail();
			courseDetail.setDescription(courseDetailObject.getString("Description"));
			courseDetail.setNavigation(courseDetailObject.getString("Navigation"));
			courseDetail.setMapPictureUrl(courseDetailObject.getString("MapPicture"));
			JSONArray courseDetailPhotosArray = null;
			// Photos, Rating, Facilities and Pricelist are all required top-level keys; if any one
			// is missing, the whole detail is discarded and null is returned.
			courseDetailPhotosArray = courseDetailObject.getJSONArray("Photos");
			List<Image> movies = new ArrayList<Image>();
			for (int i = 0; i < courseDetailPhotosArray.length(); i++)
			{
				// Gallery photos keep only full and preview URLs; unlike the course's main
				// picture, no title is read.
				Image movie = new Image();
				JSONObject courseDetailPhotosItem = courseDetailPhotosArray.getJSONObject(i);
				movie.setFullURL(courseDetailPhotosItem.getString("MainUrl"));
				movie.setPreviewURL(courseDetailPhotosItem.getString("PreviewUrl"));
				movies.add(movie);
			}
			courseDetail.setCourseDetailPhotos(movies);
			JSONObject ratingObject = courseDetailObject.getJSONObject("Rating");
			courseDetail.setBaseRating(ratingObject.getInt("BaseRating"));
			courseDetail.setFacilityRating(ratingObject.getInt("FacilityRating"));

			JSONArray facilititesArray = null;
			facilititesArray = courseDetailObject.getJSONArray("Facilities");
			List<Facility> facilities = new ArrayList<Facility>();
			for (int i = 0; i < facilititesArray.length(); i++)
			{
				Facility facility = new Facility();
				JSONObject facilitiesItemObject = facilititesArray.getJSONObject(i);
				facility.setCode(facilitiesItemObject.getString("Name"));
				facility.setPresent(facilitiesItemObject.getBoolean("IsPresent"));
				// Every facility entry is read, but only those with IsPresent true are kept, so
				// the stored list names present facilities only.
				if (facility.isPresent())
				{
					facilities.add(facility);
				}
			}
			courseDetail.setCourseFacilities(facilities);

			JSONArray pricelistArray = null;
			pricelistArray = courseDetailObject.getJSONArray("Pricelist");
			List<Pricelist> pricelists = new ArrayList<Pricelist>();
			for (int i = 0; i < pricelistArray.length(); i++)
			{
				Pricelist pricelist = new Pricelist();
				JSONObject pricelistItemObject = pricelistArray.getJSONObject(i);
				pricelist.setName(pricelistItemObject.getString("Name"));
				pricelist.setDescription(pricelistItemObject.getString("Description"));
				// The price is kept as preformatted text from the server, with no numeric value,
				// so it can be shown but not computed with.
				pricelist.setPriceFormatted(pricelistItemObject.getString("PriceFormatted"));
				pricelists.add(pricelist);
			}
			courseDetail.setPricelist(pricelists);

			return courseDetail;
		} catch (IOException e)
		{
			Log.e(TAG, "IOException during getting course detail:" + e.getMessage());
			e.printStackTrace();
		} catch (JSONException e)
		{
			Log.e(TAG, "JSONException during getting course detail:" + e.getMessage());
			e.printStackTrace();
		}
		return null;
	}

	/*
	 * Method prepares regions and states objects
	 */
	public List<State> getStatesRegions() throws IOException
	{

		try
		{

			// Each country entry nests its own regions, so states and regions come from one
			// response and are linked while they are parsed.
			JSONArray countriesWithRegionsArray = getStatesRegionsJSON();
			List<State> states = new ArrayList<State>();
			if (countriesWithRegionsArray == null)
			{
				return null;
			}
			for (int i = 0; i < countriesWithRegionsArray.length(); i++)
			{

				JSONObject mainCountryObject = countriesWithRegionsArray.getJSONObject(i);

				State state = new State();
				state.setCode(mainCountryObject.getString("Code"));
				state.setName(mainCountryObject.getString("Name"));
				// Only the state whose code is exactly CZE starts with the active-filter flag set;
				// every other state starts with it cleared.
				state.setIsActiveFiltered(mainCountryObject.getString("Code").equals("CZE"));
				Integer idCountry = mainCountryObject.getInt("IdCountry");
				state.setId(idCountry);

				JSONArray courseRegionsArray = mainCountryObject.getJSONArray("CountryRegions");

				for (int j = 0; j < courseRegionsArray.length(); j++)
				{
					JSONObject courseRegionsObject = courseRegionsArray.getJSONObject(j);
					Region courseRegion = new Region();
					courseRegion.setId(courseRegionsObject.getInt("IdRegion"));
					courseRegion.setName(courseRegionsObject.getString("Name"));
					courseRegion.setCode(courseRegionsObject.getString("Code"));
					// Each region gets its parent's IdCountry from the enclosing entry; the nested
					// region object is not read for a country id.
					courseRegion.setStateId(idCountry);

					state.addRegion(courseRegion);
				}

				/*
				 * Map TargetTypes values
				 */
				JSONArray targetsArray = mainCountryObject.getJSONArray("TargetTypes");
				// Target types are kept as the JSON text of the array, not parsed, so readers of
				// State must parse that text themselves.
				if (targetsArray != null)
				{
					state.setTargets(targetsArray.toString());
				}
				states.add(state);
			}
			return states;
		} catch (JSONException e)
		{
			Log.e(TAG, "JSONException during getting regions:" + e.getMessage());
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Maps one device object into a ResourceHotDeals for both getCourseResources and the hot-deal
	 * parser. The course id comes from the caller, not from the object, so every resource is
	 * tagged with the course it was requested for.
	 */
	private ResourceHotDeals mapResource(JSONObject resourceObject, Integer courseId) throws JSONException {
		ResourceHotDeals resource = new ResourceHotDeals();
		resource.setName(resourceObject.getString("Name"));
		resource.setId(resourceObject.getInt("IdDevice"));
		resource.setMustUseSecond9(resourceObject.getBoolean("MustUseSecond9"));
		resource.setCourseId(courseId);
		resource.setGameType(resourceObject.getString("GameType"));
		resource.setOrder(resourceObject.getInt("OrderNum"));
		// get gameTypes string
		JSONArray gameTypesArray = resourceObject.getJSONArray("AllowedGameTypes");
		// AllowedGameTypes is joined into one comma-separated string, with the comma added before
		// every element except the last, so ["A","B"] gives "A,B" and ["A"] gives "A".
		String gameTypesString = "";
		for (int g = 0; g < gameTypesArray.length(); g++)
		{
			gameTypesString += gameTypesArray.getString(g) + ((g != gameTypesArray.length() - 1) ? "," : "");
		}
		resource.setGameTypes(gameTypesString);
		resource.setOrder(resourceObject.getInt("OrderNum"));
		
		return resource;
	}

	public TeeTimeFee getTeeTimeFee(Integer courseId, Integer flightId, Date dateTime, String gameType) throws IOException
	{
		try
		{
			// Only AmountLeft, Currency and Price are read; if one is missing the method returns
			// null rather than a fee with default values.
			JSONObject teeTimeFeeObject = getTeeTimeFeeJSON(courseId, flightId, dateTime, gameType);
			TeeTimeFee teeTimeFee = new TeeTimeFee();
			teeTimeFee.setAmountLeft(teeTimeFeeObject.getInt("AmountLeft"));
			teeTimeFee.setCurency(teeTimeFeeObject.getString("Currency"));
			teeTimeFee.setPrice(teeTimeFeeObject.getDouble("Price"));
			return teeTimeFee;
		} catch (JSONException e)
		{
			Log.e(TAG, "JSONException during getting TeeTime fee:" + e.getMessage());
			e.printStackTrace();
			return null;
		}
	}

	public TeeTimeFeeLock lockTeeTimeFee(Integer resItemId, String referenceNr, Date teeTime) throws IOException, WebServiceException
	{
		try
		{
			JSONObject teeTimeFeeObject = getTeeTimeFeeLockJSON(resItemId, referenceNr, teeTime);

			// A readable reply whose ResultCode is not OK becomes a WebServiceException carrying
			// the server's Message; only JSON that cannot be read returns null.
			if (!teeTimeFeeObject.getString("ResultCode").equals("OK"))
			{
				throw new WebServiceException(teeTimeFeeObject.getString("Message"));
			}
			return mapTeeTimeFeeLock(teeTimeFeeObject);
		} catch (JSONException e)
		{
			Log.e(TAG, "JSONException during locking TeeTimeFee" + e.getMessage());
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Called by lockTeeTimeFee after the result code has been checked, so it maps a successful
	 * lock only.
	 */
	private TeeTimeFeeLock mapTeeTimeFeeLock(JSONObject teeTimeFeeLockObject) throws JSONException {
		TeeTimeFeeLock teeTimeFeeLock = new TeeTimeFeeLock();
		teeTimeFeeLock.setIdLockedClaim(teeTimeFeeLockObject.getInt("IdLockedClaim"));
		teeTimeFeeLock.setAlmoutLeft(teeTimeFeeLockObject.getInt("AmountLeft"));
		// With Android's org.json, getString on a JSON null returns the text "null", so this check
		// skips a null LockedDate. A real value is in seconds and is multiplied by 1000 for Date.
		if (!teeTimeFeeLockObject.getString("LockedDate").equals("null"))
		{
			long epoch = teeTimeFeeLockObject.getLong("LockedDate");
			teeTimeFeeLock.setLockedDate(new Date(epoch * 1000));
		}
		return teeTimeFeeLock;
	}

	public Boolean unlockTeeTimeFee(Integer idLockedClaim, Date teeTime) throws IOException, WebServiceException
	{
		try
		{
			JSONObject teeTimeFeeUnlockObject = getTeeTimeFeeUnlockJSON(idLockedClaim, teeTime);
			// The caller gets one of three outcomes: true on OK, a WebServiceException with the
			// server message on another code, or null when the reply cannot be read.
			if (!teeTimeFeeUnlockObject.getString("ResultCode").equals("OK"))
			{
				throw new WebServiceException(teeTimeFeeUnlockObject.getString("Message"));
			}
			return true;
		} catch (JSONException e)
		{
			Log.e(TAG, "JSONException during getting unlocking TeeTimeFee:" + e.getMessage());
			e.printStackTrace();
			return null;
		}
	}

	/*
	 * Prepare list of Resource (playing devices) for each course
	 */
	public List<Resource> getCourseResources(Integer courseId) throws IOException
	{

		try
		{
			// A null array returns null; otherwise each device is mapped by mapResource with the
			// course id that was requested.
			JSONArray resourcesArray = getCourseResorcesJSON(courseId);
			List<Resource> resources = new ArrayList<Resource>();
			if (resourcesArray == null)
			{
				return null;
			}
			for (int i = 0; i < resourcesArray.length(); i++)
			{
				JSONObject resourceObject = resourcesArray.getJSONObject(i);
				resources.add(mapResource(resourceObject, courseId));
			}
			return resources;
		} catch (JSONException e)
		{
			Log.e(TAG, "JSONException during getting resources:" + e.getMessage());
			e.printStackTrace();
			return null;
		}
	}

	/*
	 * Prepare list of possible flights for parameters
	 */
	public List<Flight> getFlights(Integer resourceId, Date date, String gameType, Integer idPriceList, boolean returnAll, int freeCount)
			throws IOException
	{

		try
		{
			// returnAll goes into the request, while freeCount is applied afterwards by the
			// private getFlights, which drops slots without enough free places.
			JSONArray flightsList = getFlightsJSON(resourceId, date, gameType, idPriceList, returnAll);
			return getFlights(flightsList, gameType, freeCount);

		} catch (JSONException e)
		{
			Log.e(TAG, "JSONException during getting flights:" + e.getMessage());
			e.printStackTrace();
			return null;
		}

	}

	public SingleFlight getSingleFlight(Integer flightId, String gameType, Integer deviceId, Date date) throws IOException
	{

		try
		{
			JSONObject flightObject = getSingleFlightJSON(flightId, gameType, deviceId, date);
			// The slot is mapped by the same mapFlight used for lists and then given the course
			// and device fields that only this response carries. Message is stored as the error
			// message without any result-code check.
			SingleFlight resp = mapFlight(flightObject, gameType);
			resp.setCourseName(flightObject.getString("CourseName"));
			resp.setDeviceName(flightObject.getString("DeviceName"));
			resp.setHasOnlyOneResource(flightObject.getBoolean("HasOnlyOneResource"));
			resp.setIdCourse(flightObject.getInt("IdCourse"));
			resp.setMustUseSecondNine(flightObject.getBoolean("MustUseSecond9"));
			resp.setErrorMessage(flightObject.getString("Message"));
			return resp;

		} catch (JSONException e)
		{
			Log.e(TAG, "JSONException during getting flight:" + e.getMessage());
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * Each course entry holds several devices, each with its own time list. The result flattens
	 * them into one list of resources, and every resource from a course shares one CourseSimple
	 * built from CourseName and IdCourse.
	 */
	private List<ResourceHotDeals> getHotDeals(JSONArray jsonArray) throws JSONException, IOException
	{
		List<ResourceHotDeals> resources = new ArrayList<ResourceHotDeals>();
		
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject hotDealCourse = jsonArray.getJSONObject(i);
			CourseSimple courseSimple = new CourseSimple();
			courseSimple.setName(hotDealCourse.getString("CourseName"));
			courseSimple.setId(hotDealCourse.getInt("IdCourse"));
			JSONArray hotDeals = hotDealCourse.getJSONArray("Devices"); // Devices -> course has more resources
			// i2 restarts at zero for each course and increases once per device, so the n-th
			// device of a course gets countForOneCourse n: 1, 2, 3 and so on.
			int i2 = 0;
			for (int i3 = 0; i3 < hotDeals.length(); i3++) {
				i2++;
				JSONObject hotDeal = hotDeals.getJSONObject(i3);
				ResourceHotDeals resource = mapResource(hotDeal.getJSONObject("Device"), courseSimple.getId());
				resource.setCourseSimple(courseSimple);
				// Hot-deal time lists are mapped with game type "18" and freeCount 0. Since 4 -
				// occupied >= 0 holds whenever occupied is at most 4, no slot is dropped for lack
				// of free places.
				resource.setFlights(getFlights(hotDeal.getJSONArray("TimeList"), "18", 0));
				resource.setCountForOneCourse(i2);
				resources.add(resource);
			}
		}
		return resources;
	}
	
	/*
	 * Prepare list of HOT DEALS deals
	 */
	public List<ResourceHotDeals> getHotDeals(Integer distance, Integer idPricelist, Date dateTime) throws IOException
	{
		try
		{
			// The fetch depends on distance, price list and time; the private getHotDeals above
			// does the mapping for this method and for the favourite-course variant.
			JSONArray hotDealsArray = getHotDealsJSON(distance, idPricelist, dateTime);
			return getHotDeals(hotDealsArray);

		} catch (JSONException e)
		{
			Log.e(TAG, "JSONException during getting flights:" + e.getMessage());
			e.printStackTrace();
			return null;
		}
	}
	
	public boolean removePersonalPhoto(int golferId) throws IOException, JSONException
	{
		
		List<Course> courses = new ArrayList<Course>();
		// The list created on the line above is never read. A null response or ResultCode FAILED
		// gives false; any other code gives true, not only OK. A missing ResultCode throws
		// JSONException, because get throws for an absent key.
		JSONObject jobj = removeGolferPhotoJSON(golferId);
		if (jobj == null)
		{
			return false;
		} else if(jobj.get("ResultCode").equals("FAILED")){
			return false;
		}else
		{
			return true;
		}
	}

	/*
	 * Prepare list of favorite hot deals
	 */
	public List<ResourceHotDeals> getHotDealsFavoriteCurses(Integer golferId, Integer distance, Date dateTime) throws IOException
	{
		try
		{
			// Same mapping as the general hot deals; only the fetch differs, limited to the
			// golfer's favourite courses.
			JSONArray hotDealsFavoriteArray = getHotDealsFavoriteJSON(golferId, distance, dateTime);
			return getHotDeals(hotDealsFavoriteArray);
		} catch (JSONException e)
		{
			Log.e(TAG, "JSONException during getting flights:" + e.getMessage());
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Shared by getFlights, getHotDeals and getSecondNineTimes. It returns null for a null array;
	 * otherwise it returns the mapped slots that leave at least freeCount places free.
	 */
	private List<Flight> getFlights(JSONArray flights, String gameType, int freeCount) throws IOException, JSONException
	{

		List<Flight> resp = new ArrayList<Flight>();
		if (flights == null)
		{
			return null;
		}
		for (int i = 0; i < flights.length(); i++)
		{

			JSONObject flightObject = flights.getJSONObject(i);
			// Example: occupied 3 with freeCount 2 leaves 1 free place, so the slot is dropped;
			// occupied 2 with freeCount 2 is kept.
			Flight flight = mapFlight(flightObject, gameType);
			// a flight has four places
			if (4 - flight.getOccupied() >= freeCount)
			{
				resp.add(flight);
			}
		}
		return resp;

	}

	/**
	 * Returns a SingleFlight so getSingleFlight can add its own fields; list callers use it as a
	 * Flight. Keys read with getXxx are required, and the fields guarded with isNull are optional.
	 */
	private SingleFlight mapFlight(JSONObject flightObject, String gameType) throws JSONException
	{

		SingleFlight flight = new SingleFlight();
		flight.setId(flightObject.getInt("IdDevice"));
		// TimeFrom may be JSON null; then the slot has no start time. A real value is in seconds
		// and is multiplied by 1000.
		if (!flightObject.isNull("TimeFrom"))
		{
			long epoch = flightObject.getLong("TimeFrom");
			flight.setTimeFrom(new Date(epoch * 1000));
		}
		flight.setPrice(flightObject.getDouble("Price"));
		flight.setBasePrice(flightObject.getDouble("BasePrice"));
		flight.setCurency(flightObject.getString("Currency"));
		flight.setOccupied(flightObject.getInt("Occupied"));
		flight.setDiscountType(flightObject.getString("DiscountType"));
		flight.setDiscountPercent(flightObject.getInt("DiscountPercent"));
		flight.setTtFeePrice(flightObject.getDouble("TTFeePrice"));
		flight.setHasClubCard(flightObject.getBoolean("HasClubCard"));
		flight.setFree(flightObject.getInt("Free"));
		flight.setIdPrice(flightObject.getInt("IdPrice"));
		// IdPricePrepaid is read as a long, while the other price ids here are ints.
		flight.setIdPricePrepaid(flightObject.getLong("IdPricePrepaid"));
		flight.setPricePrepaid(flightObject.getDouble("PricePrepaid"));
		flight.setIdDocItemGroup(flightObject.getInt("IdDocItemGroup"));
		flight.setDispNineOnly(flightObject.getBoolean("IsDispNineOnly"));
		if(!flightObject.isNull("CanDoCdsSale")){
			flight.setCanDoCgkSale(flightObject.getBoolean("CanDoCdsSale"));
		}
		
		if(!flightObject.isNull("CanDoCds")){
			flight.setCanDoCDS(flightObject.getBoolean("CanDoCds"));
		}
		
		// The CDS counts and prices are read only when at least one of the two CDS flags is true.
		// With both flags false or absent, these fields keep whatever the new SingleFlight starts
		// with.
		if(flight.canDoCDS() || flight.canDoCgkSale()){
			if(!flightObject.isNull("CdsCount")){
				flight.setCdsCount(flightObject.getInt("CdsCount"));
			}
			if(!flightObject.isNull("CdsPrice")){
				flight.setCdsPrice(flightObject.getInt("CdsPrice"));
			}
			if(!flightObject.isNull("CdsSaleCount")){
				flight.setCdsSalesCount(flightObject.getInt("CdsSaleCount"));
			}
			if(!flightObject.isNull("CdsSalePrice")){
				flight.setCdsSalesPrice(flightObject.getInt("CdsSalePrice"));
			}
		}
		
		if (!flightObject.isNull("SellerPrice")){
			flight.setSellerPrice(flightObject.getDouble("SellerPrice"));
		}
		
		if (!flightObject.isNull("IsLimitPrice")){
			flight.setIsLimitPirce(flightObject.getBoolean("IsLimitPrice"));
		}
		
		
		
		// Golfers is optional. Each golfer's age and handicap are kept as text, as delivered.
		if (!flightObject.isNull("Golfers"))
		{
			JSONArray golfersArray = flightObject.getJSONArray("Golfers");
			for (int j = 0; j < golfersArray.length(); j++)
			{
				Golfer golfer = new Golfer();
				JSONObject golferObject = golfersArray.getJSONObject(j);
				golfer.setAge(golferObject.getString("Age"));
				golfer.setHcp(golferObject.getString("Hcp"));
				String sex = golferObject.getString("Sex");
				// Only the exact codes F and M set a sex; any other code leaves the golfer's sex
				// unset.
				if (sex.equals("F"))
				{
					golfer.setSex(Sex.FEMALE);
				} else if (sex.equals("M"))
				{
					golfer.setSex(Sex.MALE);
				}
				flight.addGolfer(golfer);
			}
		}

		// Presentation is optional, and optString is used for its fields, so missing ones do not
		// throw. Underscores in the discount name become spaces, so "LAST_MINUTE" would show as
		// "LAST MINUTE".
		if (!flightObject.isNull("Presentation"))
		{
			JSONObject presentationObject = flightObject.getJSONObject("Presentation");
			FlightPresentation fp = new FlightPresentation();
			fp.setName(presentationObject.optString("DiscountName").replace("_", " "));
			fp.setIcon(presentationObject.optString("ImageFileName"));
			fp.setFgColor(presentationObject.optString("TextColorHexa"));
			fp.setBgColor(presentationObject.optString("BackColorHexa"));
			flight.setPresentation(fp);
		}

		// The game type comes from the caller, not from the JSON, so every slot carries the type
		// it was requested with.
		flight.setGameType(gameType);

		return flight;
	}

	public LoginData setUserAndGetPlayMates(String username, String password, Context con) throws IOException, WebServiceException
	{
		try
		{
			// Passes OK or a null ResultCode, which getString reads back as the text "null". Any
			// other code throws, with the text from ResultMessage rather than Message.
			JSONObject userObject = getUserAndPlayMatesJSON(username, password);
			if (!userObject.getString("ResultCode").equals("OK")
					&& !userObject.getString("ResultCode").equals("null"))
			{
				throw new WebServiceException(userObject.getString("ResultMessage"));
			}
			return setUserFromJson(userObject, username, password, con);
		} catch (JSONException e)
		{
			Log.e(TAG, "JSONException during getting loged user data:" + e.getMessage());
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Shared by login and registration. Profile fields go into a new UserManager built on the
	 * given context; play mates, regions and courses go into the returned LoginData.
	 */
	private LoginData setUserFromJson(JSONObject userObject, String username, String password, Context con) throws JSONException
	{

		// RegisteredFrom comes in seconds and is stored in milliseconds, as its readers use it.
		long epoch = userObject.getLong("RegisteredFrom") * 1000;
		LoginData data = new LoginData();
		UserManager uMgr = new UserManager(con);
		uMgr.setGolferId(userObject.getInt("IdGolfer"));
		uMgr.setUserId(userObject.getInt("IdUser"));
		uMgr.setFirstName(userObject.getString("Firstname"));
		uMgr.setSecondName(userObject.getString("Name"));
		uMgr.setEmail(userObject.getString("Email"));
		uMgr.setHcp(userObject.getString("Hcp"));
		uMgr.setRegistratedFrom(epoch);
		// A null HomeClubName is replaced with an empty string instead of being stored as null.
		uMgr.setHomeClubName(userObject.isNull("HomeClubName") ? "" : userObject.getString("HomeClubName"));
		uMgr.setSex(userObject.getString("Sex"));
		// Only the text Y turns newsletters on; any other value, including N or a null read as
		// "null", turns them off.
		uMgr.setSendNewsletters(userObject.getString("SendNewsLetter").equals("Y") ? true : false);
		// A missing or null CashBackValue is stored as 0, so readers get a number rather than a
		// missing value.
		uMgr.setCashBackValue(userObject.isNull("CashBackValue") ? 0 : userObject.getInt("CashBackValue"));
		if (!userObject.isNull("MemberNumber"))
		{
			uMgr.setMemberNumber(userObject.getString("MemberNumber"));
		}
		// Membership numbers and the CGK flag are set only when present, so UserManager keeps
		// whatever it already had for them when the server sends null.
		if (!userObject.isNull("IsCdsGolfer"))
		{
			uMgr.setMemberCGK(userObject.getBoolean("IsCdsGolfer"));
		}
		
		if (!userObject.isNull("PersonalBenefitsInfo"))
		{
			// The CSOB flag sits inside the nested PersonalBenefitsInfo object and is set only
			// when both the object and the flag are non-null.
			if(!userObject.getJSONObject("PersonalBenefitsInfo").isNull("IsCsobGolfer")){
				uMgr.setMemberCsob(userObject.getJSONObject("PersonalBenefitsInfo").getBoolean("IsCsobGolfer"));
			}
		}
		
		// The username and password the caller supplied are handed to UserManager unchanged, next
		// to the profile from the response.
		uMgr.setUserName(username);
		uMgr.setPassword(password);

		// All four list sections share one try. If one is missing, the sections before it are
		// already set on LoginData, the later ones stay unset, and the login still returns data
		// instead of failing.
		try
		{
			JSONArray playMates = userObject.getJSONArray("PlayMates");
			List<PlayMate> playMatesList = new ArrayList<PlayMate>();
			for (int i = 0; i < playMates.length(); i++)
			{
				playMatesList.add(getPlayMate(playMates.getJSONObject(i)));
			}

			data.setPlayMates(playMatesList);

			JSONArray favRegions = userObject.getJSONArray("FavoriteRegions");
			List<Region> regions = new ArrayList<Region>();
			for (int i = 0; i < favRegions.length(); i++)
			{
				JSONObject favObject = favRegions.getJSONObject(i);
				Region reg = new Region();
				reg.setId(favObject.getInt("IdRegion"));
				reg.setName(favObject.getString("Name"));
				regions.add(reg);
			}
			data.setRegions(regions);

			JSONArray favorites = userObject.getJSONArray("FavoriteCourses");
			List<CourseSimple> fCourses = new ArrayList<CourseSimple>();
			for (int i = 0; i < favorites.length(); i++)
			{
				JSONObject favCourseObject = favorites.getJSONObject(i);
				// Favourite courses are built as Course objects with only id and name, and stored
				// in a CourseSimple list.
				Course fCourse = new Course();
				fCourse.setId(favCourseObject.getInt("IdCourse"));
				fCourse.setName(favCourseObject.getString("Name"));
				fCourses.add(fCourse);
			}

			data.setCourses(fCourses);

			List<CourseSimple> managerCourses = new ArrayList<CourseSimple>();
			// ManagerCourses is optional; when it is absent an empty list is still set, so
			// getManagerCourses is not left unset on that path.
			if (!userObject.isNull("ManagerCourses"))
			{
				JSONArray managerCoursesArray = userObject.getJSONArray("ManagerCourses");
				for (int i = 0; i < managerCoursesArray.length(); i++)
				{
					JSONObject favCourseObject = managerCoursesArray.getJSONObject(i);
					Course managerCourse = new Course();
					managerCourse.setId(favCourseObject.getInt("IdCourse"));
					managerCourse.setName(favCourseObject.getString("Name"));
					managerCourses.add(managerCourse);
				}
			}
			data.setManagerCourses(managerCourses);

		} catch (JSONException e)
		{
			// no play mates
			Log.e(TAG, e.getMessage());
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * Used by login, play mate search and the has-me-in-favourites list; every mate built here is
	 * tagged with result type Search, whichever call produced it.
	 */
	private PlayMate getPlayMate(JSONObject mate) throws JSONException
	{
		PlayMate playMate = new PlayMate();
		playMate.setFirstName(mate.getString("Firstname"));
		playMate.setLastName(mate.getString("Name"));
		// The surname is also stored normalised by StringHelper.prepareForSearch for search
		// matching, as course names are.
		playMate.setSecondNameForSearch(StringHelper.prepareForSearch(mate.getString("Name")));
		playMate.setHcp(mate.getString("Hcp"));
		playMate.setId(mate.getInt("IdGolfer"));
		// Sex and FavouriteStatus are optional; Firstname, Name, Hcp, IdGolfer and Membernumber
		// are required and throw when missing.
		if (!mate.isNull("Sex"))
		{
			playMate.setSex(Sex.getSex(mate.getString("Sex")));
		}

		if (!mate.isNull("FavouriteStatus"))
		{
			playMate.setFriendshipType(mate.getString("FavouriteStatus"));
		}
		if ((!mate.isNull("FavouriteStatus")) && (!mate.isNull("FavouriteStatus")))
		{
			playMate.setFriendshipType(mate.getString("FavouriteStatus"));
		}
		playMate.setResultType(PlayMate.ResultType.Search);
		playMate.setMemberNumber(mate.getString("Membernumber"));

		return playMate;
	}

	/**
	 * Both a non-OK ResultCode and unreadable JSON surface as WebServiceException, so this method
	 * does not return null; callers must catch the exception instead.
	 */
	public ReservationResponseData postReservation(ReservationManager reservation, String gameType, Integer golferId, Integer courseId)
			throws Exception
	{
		try
		{
			JSONObject reservationJSON = postReservationJSON(reservation, gameType, golferId, courseId);
			// check reservation result
			if (!reservationJSON.getString("ResultCode").equals("OK"))
			{
				throw new WebServiceException(reservationJSON.getString("Message"));
			}
			ReservationResponseData reservationResponse = new ReservationResponseData();
			reservationResponse.setIdReservation(reservationJSON.getInt("IdReservation"));
			// The response key IdShopCart is stored through setIdShopCard, next to the reservation
			// id.
			reservationResponse.setIdShopCard(reservationJSON.getInt("IdShopCart"));
			return reservationResponse;
		} catch (JSONException e)
		{
			e.printStackTrace();
			throw new WebServiceException("JSONException during postingReservation:" + e.getMessage());
		}
	}

	public List<Flight> getSecondNineTimes(Integer resourceId, Date dateTime, Integer idPrice) throws IOException
	{
		try
		{
			// Times for the second nine go through the shared flight mapper with game type "18"
			// and freeCount 0, so no slot is dropped for lack of free places.
			return getFlights(getSecondNineTimesJSON(resourceId, dateTime, idPrice), "18", 0);
		} catch (JSONException e)
		{
			Log.e(TAG, "JSONException during getting times for second nine:" + e.getMessage());
			e.printStackTrace();
			return null;
		}
	}

	public List<PlayMate> getPlayMates(String term, Integer golferId) throws IOException
	{
		try
		{
			// The search term and the golfer id are forwarded to the request; each hit is mapped
			// by getPlayMate, so all of them are tagged as Search results.
			JSONArray playMatesArray = getPlayMatesJSON(term, golferId);
			List<PlayMate> playMates = new ArrayList<PlayMate>();
			if (playMatesArray == null)
			{
				return null;
			}

			for (int i = 0; i < playMatesArray.length(); i++)
			{

				JSONObject mateObject = playMatesArray.getJSONObject(i);
				playMates.add(getPlayMate(mateObject));
			}
			return playMates;
		} catch (JSONException e)
		{
			Log.e(TAG, "JSONException during getting playMates:" + e.getMessage());
			e.printStackTrace();
			return null;
		}
	}
	
	public List<PlayMate> getHasMeInFavorites(Integer golferId) throws IOException
	{
		try
		{
			// Lists golfers who hold this golfer among their favourites, mapped with the same
			// getPlayMate as search results.
			JSONArray playMatesArray = getHasMeInFavoritesJSON(golferId);
			List<PlayMate> playMates = new ArrayList<PlayMate>();
			if (playMatesArray == null)
			{
				return null;
			}

			for (int i = 0; i < playMatesArray.length(); i++)
			{

				JSONObject mateObject = playMatesArray.getJSONObject(i);
				playMates.add(getPlayMate(mateObject));
			}
			return playMates;
		} catch (JSONException e)
		{
			Log.e(TAG, "JSONException during getting playMates:" + e.getMessage());
			e.printStackTrace();
			return null;
		}
	}

	public JSONObject updateReservation(Integer idResItemCard, Integer idDocItemCard, Date dateTime, Date newDateTime) throws IOException
	{
		try
		{
			// Returns the raw response object, so callers must check its result themselves. Only a
			// JSONException raised by the fetch turns into null.
			return updateReservationJson(idResItemCard, idDocItemCard, dateTime, newDateTime);
		} catch (JSONException e)
		{
			Log.e(TAG, "JSONException during getting playMates:" + e.getMessage());
			e.printStackTrace();
			return null;
		}
	}

	public Double getPricePlayMate(Integer courseId, Date dateTime, Integer golferId, String gameType) throws IOException
	{
		try
		{
			JSONObject playMatePrice = getPricePlayMateJSON(courseId, dateTime, golferId, gameType);
			// -1 marks a missing club card price. For example, ClubCardPrice 850 returns 850,
			// while ClubCardPrice -1 falls back to Price.
			if (playMatePrice.getDouble("ClubCardPrice") != -1)
			{
				return playMatePrice.getDouble("ClubCardPrice");
			} else
			{
				return playMatePrice.getDouble("Price");
			}

		} catch (JSONException e)
		{
			Log.e(TAG, "JSONException during getting Play mate price:" + e.getMessage());
			e.printStackTrace();
			return null;
		}
	}

	public TtSettings setSettings(SettingManager settingMgr) throws IOException
	{
		try
		{
			// As a side effect, PictureStorageUrl is written into the given SettingManager before
			// anything else. A failure after that returns null, but the URL has already been
			// stored.
			JSONObject settingsGeneralInfo = getSettingsJSON();
			settingMgr.setPictureStorageURL(settingsGeneralInfo.getString("PictureStorageUrl"));
			
			TtSettings teetimeSettings = new TtSettings();
			// The same Banners array is filtered twice by position code, once for home banners and
			// once for home sponsors. optJSONArray gives null for a missing array, which yields
			// empty lists.
			teetimeSettings.setHomeBanners(getBannersFromJson(settingsGeneralInfo.optJSONArray("Banners"), "HOME_BANNER"));
			teetimeSettings.setHomeSponsors(getBannersFromJson(settingsGeneralInfo.optJSONArray("Banners"), "HOME_PARTNER"));
			// RequiredVersion is read only when AndroidSettings is present, and is then required;
			// if it is missing, the whole settings result becomes null.
			if (settingsGeneralInfo.optJSONObject("AndroidSettings") != null)
			{
				teetimeSettings.setRequiredVersionInfo(settingsGeneralInfo.optJSONObject("AndroidSettings").getString("RequiredVersion"));
			}
			
			return teetimeSettings;
		} catch (JSONException e)
		{
			Log.e(TAG, "JSONException during getting settings:" + e.getMessage());
			e.printStackTrace();
			return null;
		}

	}
	
	/**
	 * Returns an empty list for a null array. A JSONException stops the scan, and the banners
	 * collected before it are still returned.
	 */
	private List<Banner> getBannersFromJson(JSONArray settingsArray, String positionCode) {
		ArrayList<Banner> banners = new ArrayList<Banner>();
		if (settingsArray != null) {
					
			try {
				for (int bannerNr = 0; bannerNr < settingsArray.length(); bannerNr++ ) {
					if (positionCode.equals(settingsArray.getJSONObject(bannerNr).getString("PositionCode"))) {
						// Entries that match the position but have no image URL are skipped; the
						// link is read with optString, so it may be missing.
						if (!TextUtils.isEmpty(settingsArray.getJSONObject(bannerNr).optString("ImageUrl"))) {						
							Banner banner = new Banner();
							banner.setLink(settingsArray.getJSONObject(bannerNr).optString("Link"));
							banner.setUrl(settingsArray.getJSONObject(bannerNr).getString("ImageUrl"));
							banners.add(banner);
						}	
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return banners;		
	}
	
	/**
	 * Returns true if a course is online
	 */
	private Boolean isOnline(String s)
	{
		// Exact, case-sensitive match: only the text ONLINE counts as online.
		if (s.equals("ONLINE"))
		{
			return true;
		} else
		{
			return false;
		}
	}

	/**
	 * Returns true if a course is outdoor
	 */
	private Boolean isOutDoor(String s)
	{
		// Only the exact text OUT marks an outdoor course; every other value means indoor.
		if (s.equals("OUT"))
		{
			return true;
		} else
		{
			return false;
		}
	}

	/**
	 * Returns true if a course is closed
	 */
	private Boolean isClosed(String s)
	{
		// The caller passes the Opened flag, so Y means open, which gives false here, and every
		// other value means closed.
		if (s.equals("Y"))
		{
			return false;
		} else
		{
			return true;
		}
	}

	public List<Organization> getOrganizations() throws IOException
	{
		try
		{
			// A null array returns null; each organization keeps only its id and name.
			JSONArray organizationsArray = getOrganizationsJSON();
			List<Organization> organizations = new ArrayList<Organization>();
			if (organizationsArray == null)
			{
				return null;
			}
			for (int i = 0; i < organizationsArray.length(); i++)
			{
				JSONObject organizationObject = organizationsArray.getJSONObject(i);
				Organization organization = new Organization();
				organization.setId(organizationObject.getInt("IdOrganization"));
				organization.setName(organizationObject.getString("Name"));
				organizations.add(organization);
			}
			return organizations;
		} catch (JSONException e)
		{
			Log.e(TAG, "JSONException during getting organizations:" + e.getMessage());
			e.printStackTrace();
			return null;
		}

	}

	public Member getMemberInfo(String organizationCode, Date dateOfBirth, Integer golferId) throws IOException
	{
		try
		{
			JSONObject memberInfoObject = getMemberInfoJSON(organizationCode, dateOfBirth, golferId);
			// IdGolfer is read as text and trimmed. An empty value or "0" means no member matched,
			// and the method returns null.
			String idGolfer = memberInfoObject.getString("IdGolfer").trim();
			if (TextUtils.isEmpty(idGolfer) || idGolfer.equals("0"))
			{
				return null;
			}
			Member member = new Member();
			member.setIdGolfer(idGolfer);
			member.setCellPhone(memberInfoObject.getString("CellPhone"));
			member.setHcp(memberInfoObject.getString("Hcp"));
			member.setIdGolfer(idGolfer);
			member.setMail(memberInfoObject.getString("Mail"));
			member.setName(memberInfoObject.getString("Name"));
			member.setSurname(memberInfoObject.getString("Surname"));
			member.setSex(memberInfoObject.getString("Sex"));
			return member;
		} catch (JSONException e)
		{
			Log.e(TAG, "JSONException during getting organizations:" + e.getMessage());
			e.printStackTrace();
			return null;
		}
	}

	public LoginData postRegistration(RegistrationData registrationData, Context con) throws IOException, WebServiceException
	{
		try
		{
			JSONObject registrationObject = postRegistrationJSON(registrationData);
			// On OK the nested Login object is mapped by setUserFromJson with the username and
			// password from the registration data, so the user is set up as after a login. Any
			// other code throws with Message.
			if (registrationObject.getString("ResultCode").equals("OK"))
			{
				JSONObject userObject = registrationObject.getJSONObject("Login");
				return setUserFromJson(userObject, registrationData.getUserName(), registrationData.getPassword(), con);
			} else
			{
				String mess = registrationObject.getString("Message");
				throw new WebServiceException(mess);
			}
		} catch (JSONException e)
		{
			Log.e(TAG, "JSONException during postingReservation:" + e.getMessage());
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * Unlike most methods, only IOException reaches the caller. Any other exception, JSON or
	 * runtime, is logged and yields an empty list, while a null array from the fetch still gives
	 * null.
	 */
	public List<ClubCard> getClubCardsForGolfer(int golferId, int courseIdOfFlight, int idDevice, Date dateTime, int idPrice, String gameType)
			throws IOException
	{
		try
		{
			JSONArray clubCardArray = getGolferClubCardsJSON(golferId, courseIdOfFlight, idDevice, dateTime, idPrice, gameType);
			List<ClubCard> clubCards = new ArrayList<ClubCard>();
			if (clubCardArray == null)
			{
				return null;
			}
			for (int i = 0; i < clubCardArray.length(); i++)
			{
				JSONObject clubCardObject = clubCardArray.getJSONObject(i);
				ClubCard clubCard = new ClubCard();
				// Keys such as IdCluCard and ClucardImageUrl are read as they stand; the image URL
				// and the payment note are optional.
				clubCard.setIdCard(clubCardObject.getInt("IdCluCard"));
				clubCard.setLimit(clubCardObject.getInt("Limit"));
				clubCard.setName(clubCardObject.getString("Name"));
				clubCard.setNote(clubCardObject.getString("Note"));
				clubCard.setRequiredCount(clubCardObject.getInt("RequiredCount"));
				// Only Y marks the card as transferable.
				clubCard.setTransfer(clubCardObject.getString("Transfer").equals("Y") ? true : false);
				if (!clubCardObject.isNull("ClucardImageUrl"))
				{
					clubCard.setIcoUrl(clubCardObject.optString("ClucardImageUrl"));
				}
				if (!clubCardObject.isNull("PaymentNote"))
				{
					clubCard.setPaymentNote(clubCardObject.optString("PaymentNote"));
				}
				clubCards.add(clubCard);
			}
			return clubCards;
		} catch (IOException e)
		{
			throw e;
		} catch (Exception e)
		{
			Log.e(TAG, "JSONException during getting reservations:" + e.getMessage());
			e.printStackTrace();
			return new ArrayList<ClubCard>();
		}
	}

	/**
	 * Catches Exception, so an IOException from the fetch is logged and returned as null, even
	 * though the method declares it.
	 */
	public ClubCardPrice getClubCardPrice(int golferId, int courseIdOfFlight, int idDevice, Date dateTime, int idPrice, String gameType) throws IOException
	{
		try
		{
			JSONObject clubCardPriceObject = getClubCardPriceJSON(golferId, courseIdOfFlight, idDevice, dateTime, idPrice, gameType);
			if (clubCardPriceObject == null)
			{
				return null;
			}
			ClubCardPrice clubCardPrice = new ClubCardPrice();
			clubCardPrice.setClubcardPrice(clubCardPriceObject.getDouble("ClubCardPrice"));
			clubCardPrice.setIdPrice(clubCardPriceObject.getInt("IdPrice"));
			clubCardPrice.setForReservation(clubCardPriceObject.getBoolean("IsForReservation"));
			clubCardPrice.setForSale(clubCardPriceObject.getBoolean("IsForPayment"));
			clubCardPrice.setPrice(clubCardPriceObject.getDouble("Price"));
			return clubCardPrice;
		} catch (Exception e)
		{
			Log.e(TAG, "JSONException during getting reservations:" + e.getMessage());
			e.printStackTrace();
			return null;
		}
	}

	public List<ReservationListData> getReservations(Integer golferId) throws IOException
	{

		try
		{
			// A null array returns null; any missing required field fails the whole list with
			// null.
			JSONArray reservationsArray = getReservationJSON(golferId);
			List<ReservationListData> reservations = new ArrayList<ReservationListData>();
			if (reservationsArray == null)
			{
				return null;
			}
			for (int i = 0; i < reservationsArray.length(); i++)
			{
				JSONObject reservationObject = reservationsArray.getJSONObject(i);
				ReservationListData reservation = new ReservationListData();
				reservation.setCourseName(reservationObject.getString("Course"));
				reservation.setGameType(reservationObject.getString("GameType"));
				reservation.setCourseId(reservationObject.getInt("CourseId"));
				// IsDispatch is read with optBoolean, so a missing value counts as false instead
				// of failing the reservation.
				reservation.setDispatch(reservationObject.optBoolean("IsDispatch"));
				reservation.setGolferName(reservationObject.getString("GolferName"));
				reservation.setDeviceName(reservationObject.getString("DeviceName"));
				reservation.setDeviceId(reservationObject.getInt("DeviceId"));
				// DeviceIdSecond is stored as a second device id, which is required like the
				// first.
				reservation.setDeviceId2(reservationObject.getInt("DeviceIdSecond"));
				reservation.setIdReservation(reservationObject.getInt("IdReservation"));
				reservation.setIdReservationItem(reservationObject.getInt("IdReservationItem"));
				// StartTime is in seconds and goes through linuxUTCToLocalTime, unlike fields
				// built with new Date directly.
				Date dateTime = linuxUTCToLocalTime(reservationObject.getLong("StartTime"));
				reservation.setDateTime(dateTime);
				reservation.setVoucher(reservationObject.getString("Voucher"));
				reservation.setIsPaid(reservationObject.getBoolean("IsPaid"));
				reservation.setCountGolfers(reservationObject.getInt("CountGolfers"));
				reservations.add(reservation);
			}
			return reservations;
		} catch (JSONException e)
		{
			Log.e(TAG, "JSONException during getting reservations:" + e.getMessage());
			e.printStackTrace();
			return null;
		}

	}

	public void cancelReservations(ReservationListData reservation, Integer golferId) throws IOException, WebServiceException
	{

		try
		{
			// Returns normally only on OK; a non-OK code and an unreadable reply both end in
			// WebServiceException.
			JSONObject cancelResultObject = cancelReservationJSON(reservation, golferId);

			// check cancelResult
			if (!cancelResultObject.getString("ResultCode").equals("OK"))
			{
				throw new WebServiceException(cancelResultObject.getString("Message"));
			}

		} catch (JSONException e)
		{
			Log.e(TAG, "JSONException during canceling reservations:" + e.getMessage());
			e.printStackTrace();
			// A response that cannot be read throws, just as a readable non-OK code does.
			throw new WebServiceException("JSONException during canceling reservations:" + e.getMessage());
		}

	}

	public Integer getCoursesVersion(Integer id) throws IOException
	{
		try
		{
			JSONObject versionObject = getCoursesVersionJSON(id);
			// A JSON failure returns -1 instead of null, so callers get a number to compare
			// against a stored version.
			return versionObject.getInt("Version");
		} catch (JSONException e)
		{
			Log.e(TAG, "JSONException during getting courses:" + e.getMessage());
			e.printStackTrace();
			return -1;
		}
	}

	public Restrictions getSalesRestriction(ReservationManager manager) throws IOException
	{

		try
		{
			// The object is created before the fetch but dropped on a JSON failure, which returns
			// null. Conditions is optional and fills the terms only when present.
			Restrictions restriction = new Restrictions();
			JSONObject restrictionObject = getSalesRestrictionJSON(manager);
			restriction.setIsForReservation(restrictionObject.getBoolean("IsForReservation"));
			restriction.setIsForSale(restrictionObject.getBoolean("IsForSale"));
			restriction.setRequiredReceptionIdentification(restrictionObject.getBoolean("RequiredReceptionIdentification"));
			restriction.setRequiredSaleIdentification(restrictionObject.getBoolean("RequiredSaleIdentification"));
			if (!restrictionObject.isNull("Conditions"))
			{
				restriction.setTerms(restrictionObject.getString("Conditions"));
			}

			return restriction;
		} catch (JSONException e)
		{
			Log.e(TAG, "JSONException during getSalesRestriction:" + e.getMessage());
			e.printStackTrace();
			return null;
		}

	}

	public List<Tournament> getTournaments(TournamentFilter filter, Integer golferId, Context cont) throws IOException
	{
		try
		{
			// The filter, the golfer id and the context are forwarded to the fetch; a null array
			// returns null.
			JSONArray tournamentsArray = getTournamentsJSON(filter, golferId, cont);
			List<Tournament> tournaments = new ArrayList<Tournament>();

			if (tournamentsArray == null)
			{
				return null;
			}

			for (int i = 0; i < tournamentsArray.length(); i++)
			{
				JSONObject tournamentObject = tournamentsArray.getJSONObject(i);
				// Shared fields come from mapBaseTurnament; Fees, OpenedReg and Registered are
				// required here, unlike in personal registrations.
				Tournament tournament = mapBaseTurnament(tournamentObject);
				tournament.setFees(tournamentObject.getString("Fees"));
				tournament.setOpenedReg(tournamentObject.getBoolean("OpenedReg"));
				tournament.setRegistered(tournamentObject.getBoolean("Registered"));
				tournaments.add(tournament);
			}
			return tournaments;
		} catch (JSONException e)
		{
			Log.e(TAG, "JSONException during getting tournaments:" + e.getMessage());
			e.printStackTrace();
			return null;
		}

	}

	public Tournament getTournament(int tournamentId, int courseIdOfFlight) throws IOException
	{
		try
		{
			// Same mapping as one entry of getTournaments, for a single tournament.
			JSONObject tournamentObject = getTournamentJSON(tournamentId, courseIdOfFlight);
			Tournament tournament = mapBaseTurnament(tournamentObject);
			tournament.setFees(tournamentObject.getString("Fees"));
			tournament.setOpenedReg(tournamentObject.getBoolean("OpenedReg"));
			tournament.setRegistered(tournamentObject.getBoolean("Registered"));
			return tournament;

		} catch (JSONException e)
		{
			Log.e(TAG, "JSONException during getting tournaments:" + e.getMessage());
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Shared by the tournament list, the single tournament and personal registrations. Date is in
	 * seconds and passes through linuxUTCToLocalTime, and "<br>" markers are removed from the
	 * name.
	 */
	private Tournament mapBaseTurnament(JSONObject tournamentObject) throws JSONException {
		Tournament tournament = new Tournament();
		
		tournament.setDateTime(linuxUTCToLocalTime(tournamentObject.getLong("Date")));
		tournament.setCourseName(tournamentObject.getString("CourseName"));
		tournament.setId(tournamentObject.getInt("IdTournament"));
		tournament.setName(tournamentObject.getString("Name").replace("<br>", ""));
		tournament.setNumRounds(tournamentObject.getInt("NumRounds"));
		return tournament;
	}

	/**
	 * Turns both Java null and the text "null", which getString returns for a JSON null, into
	 * null; any other text is returned as is.
	 */
	private String getString(String value) {
		if (value != null && !value.equals("null")) {
			return value;
		}
		return null;
	}

	public TournamentDetail getTournamentDetail(Integer tournamentId) throws IOException
	{
		try
		{
			JSONObject tournamentDetailObject = getTournamentDetailJSON(tournamentId);
			TournamentDetail detail = new TournamentDetail();
			detail.setDaysCount(tournamentDetailObject.getInt("DaysCount"));
			detail.setDescription(tournamentDetailObject.getString("Description"));
			detail.setFormOfRegistration(tournamentDetailObject.getString("FormOfRegistration"));
			// Only Organizer goes through getString, so a JSON null organizer becomes null, while
			// other null text fields here keep the text "null".
			detail.setOrganizer(getString(tournamentDetailObject.getString("Organizer")));
			detail.setPrize(tournamentDetailObject.getString("Prize"));
			detail.setRefundCost(tournamentDetailObject.getString("RefundCost"));
			detail.setStartMethod(tournamentDetailObject.getString("StartMethod"));
			detail.setWinConditions(tournamentDetailObject.getString("WinConditions"));
			detail.setCattering(tournamentDetailObject.getString("Cattering"));
			detail.setConditions(tournamentDetailObject.getString("Conditions"));
			detail.setFees(tournamentDetailObject.getString("Fees"));
			detail.setFederation(tournamentDetailObject.getString("FederationCode"));
			// Both registration bounds are in seconds and go through linuxUTCToLocalTime.
			Date dateTime = linuxUTCToLocalTime(tournamentDetailObject.getLong("DateRegistrationFrom"));
			detail.setRegFrom(dateTime);
			dateTime = linuxUTCToLocalTime(tournamentDetailObject.getLong("DateRegistrationTo"));
			detail.setRegTo(dateTime);
			// Categories and round tees are optional; when absent, the detail's lists are left
			// unset rather than empty.
			if (!tournamentDetailObject.isNull("TournamentCategories")) {
				JSONArray categoriesArray = tournamentDetailObject.getJSONArray("TournamentCategories");
				List<CategoryDetail> details = new ArrayList<CategoryDetail>();
				for (int i = 0; i < categoriesArray.length(); i++)
				{
					JSONObject categoryObject = categoriesArray.getJSONObject(i);
					CategoryDetail categoryDetail = new CategoryDetail();
					categoryDetail.setCorrection(categoryObject.getBoolean("GameWithCorrection"));
					categoryDetail.setHcp(categoryObject.getBoolean("GameWithHcp"));
					categoryDetail.setSystem(categoryObject.getString("PlayingSystem"));
					categoryDetail.setName(categoryObject.getString("Name"));
					details.add(categoryDetail);
				}
				detail.setCategories(details);
			}

			if (!tournamentDetailObject.isNull("TournamentRoundTees")) {
				JSONArray teesArray = tournamentDetailObject.getJSONArray("TournamentRoundTees");
				List<TeeRoundDetail> roundDetails = new ArrayList<TeeRoundDetail>();
				for (int i = 0; i < teesArray.length(); i++) {
					JSONObject roundObject = teesArray.getJSONObject(i);
					TeeRoundDetail roundDetail = new TeeRoundDetail();
					roundDetail.setNumber(roundObject.getString("RoundNum"));
					// Each round lists its tees with sex, handicap and age bounds, all kept as
					// text.
					JSONArray tees = roundObject.getJSONArray("TournTeeDetail");
					List<TeeDetail> teeDetails = new ArrayList<TeeDetail>();
					for (int a = 0; a < tees.length(); a++) {
						JSONObject teeObject = tees.getJSONObject(a);
						TeeDetail teeDetail = new TeeDetail();
						teeDetail.setSex(teeObject.getString("Sex"));
						teeDetail.setHcpFrom(teeObject.getString("HcpFrom"));
						teeDetail.setHcpTo(teeObject.getString("HcpTo"));
						teeDetail.setAgeFrom(teeObject.getString("AgeFrom"));
						teeDetail.setAgeTo(teeObject.getString("AgeTo"));
						teeDetail.setName(teeObject.getString("Tee"));
						teeDetails.add(teeDetail);
					}
					roundDetail.setTees(teeDetails);
					roundDetails.add(roundDetail);
				}
				detail.setTees(roundDetails);
			}

			return detail;
		} catch (JSONException e)
		{
			Log.e(TAG, "JSONException during getTournamentDetail:" + e.getMessage());
			e.printStackTrace();
			return null;
		}

	}

	public List<BaseCategory> getTournamentCategories(Integer tournamentId) throws IOException
	{
		try
		{
			// A null array returns null; the entries are built as Category and returned as
			// BaseCategory.
			JSONArray categoriesArray = getTournamentCategoriesJSON(tournamentId);
			List<BaseCategory> categories = new ArrayList<BaseCategory>();
			if (categoriesArray == null)
			{
				return null;
			}
			for (int i = 0; i < categoriesArray.length(); i++)
			{
				JSONObject categoryObject = categoriesArray.getJSONObject(i);
				Category category = new Category();
				category.setCapacity(categoryObject.getInt("Capacity"));
				category.setCountRegistred(categoryObject.getInt("CountRegistered"));
				category.setId(categoryObject.getInt("IdTournamentCategory"));
				category.setName(categoryObject.getString("Name"));
				category.setOnlyForMembers(categoryObject.getBoolean("OnlyForMembers"));
				categories.add(category);
			}
			return categories;
		} catch (JSONException e)
		{
			Log.e(TAG, "JSONException during getting tournament categories:" + e.getMessage());
			e.printStackTrace();
			return null;
		}

	}

	public List<Result> getTournamentResults(Integer tournamentId) throws IOException
	{
		try
		{
			JSONObject resultsObject = getTournamentResultsJSON(tournamentId);
			// optJSONArray returns null for a missing key or a value that is not an array, so a
			// missing results array does not throw here.
			JSONArray resultsResultsArray = resultsObject.optJSONArray("CategoryResult");
			List<Result> results = new ArrayList<Result>();

			// Null is returned only when there are no results and Attachments is null or missing.
			if (resultsResultsArray == null && resultsObject.isNull("Attachments"))
			{
				return null;
			}

			List<Attachment> attachments = getAttachmentsFromJson(resultsObject);

			// Results take priority; attachments are used only when CategoryResult is missing or
			// empty.
			if (resultsResultsArray != null && resultsResultsArray.length() > 0) {
				for (int i = 0; i < resultsResultsArray.length(); i++)
				{
					JSONObject resultObject = resultsResultsArray.getJSONObject(i);
					Result result = new Result();
					result.setGolferName(resultObject.getString("GolferName"));
					result.setHcpAfter(resultObject.getString("HcpAfter"));
					result.setHcpBefore(resultObject.getString("HcpBefore"));
					result.setGolferId(resultObject.getInt("IdGolfer"));
					result.setOrderFrom(resultObject.getInt("OrderFrom"));
					result.setOrderTo(resultObject.getInt("OrderTo"));
					result.setOrderStr(resultObject.getString("OrderStr"));
					result.setScore(resultObject.getString("Score"));
					result.setScore1(resultObject.getString("Scr1"));
					result.setScore2(resultObject.getString("Scr2"));
					result.setScore3(resultObject.getString("Scr3"));
					result.setScore4(resultObject.getString("Scr4"));
					results.add(result);
				}
			} else if (attachments != null && attachments.size() > 0) {
				// Each attachment becomes a Result that holds only that attachment, so the list
				// shows files instead of scores.
				for (int i = 0; i < attachments.size(); i++) {
					Result result = new Result();
					result.setAttachment(attachments.get(i));
					results.add(result);
				}
			}
			return results;
		} catch (JSONException e)
		{
			Log.e(TAG, "JSONException during getting tournament results:" + e.getMessage());
			e.printStackTrace();
			return null;
		}

	}

	public List<Registration> getTournamentRegistrations(Integer tournamentId, Integer categoryId, Integer golferId) throws IOException
	{
		try
		{
			JSONObject registerationArrayObject = getTournamentRegistrationsJSON(tournamentId, categoryId, golferId);
			// Same results-or-attachments pattern as tournament results, but with no null return:
			// no registrations and no attachments give an empty list.
			JSONArray registerationArray = registerationArrayObject.optJSONArray("Registrations");
			List<Registration> registrations = new ArrayList<Registration>();

			List<Attachment> attachments = getAttachmentsFromJson(registerationArrayObject);

			if (registerationArray != null && registerationArray.length() > 0) {
				for (int i = 0; i < registerationArray.length(); i++)
				{
					JSONObject registrationObject = registerationArray.getJSONObject(i);
					Registration registration = new Registration();
					registration.setGolferName(registrationObject.getString("GolferName"));
					if (!registrationObject.isNull("IdGolfer"))
					{
						registration.setGolferId(registrationObject.getInt("IdGolfer"));
					}
					registration.setMemberNumber(registrationObject.getString("MemberNumber"));
					registration.setClubName(registrationObject.getString("ClubName"));
					registration.setFriendshipType(registrationObject.getString("FavouriteStatus"));
					registration.setHcp(registrationObject.getString("Hcp"));
					registration.setSex(Sex.getSex(registrationObject.getString("Sex")));
					registrations.add(registration);
				}
			} else if (attachments != null && attachments.size() > 0) {
				for (int i = 0; i < attachments.size(); i++) {
					Registration registration = new Registration();
					registration.setAttachment(attachments.get(i));
					registrations.add(registration);
				}
			}

			// Sorted by Registration's own ordering; attachment-only entries are sorted with the
			// same ordering.
			Collections.sort(registrations);

			return registrations;
		} catch (JSONException e)
		{
			Log.e(TAG, "JSONException during getting getTournamentRegistrations:" + e.getMessage());
			e.printStackTrace();
			return null;
		}
	}

	public List<StartListData> getTournamentStartList(Integer tournamentId, Integer tournamentCategoryId) throws IOException
	{
		try
		{
			// One StartListData per round; each round chooses between its flights and its
			// attachments on its own.
			JSONArray startListArray = getTournamentStartListJSON(tournamentId, tournamentCategoryId);
			List<StartListData> data = new ArrayList<StartListData>();
			if (startListArray == null)
			{
				return null;
			}
			for (int i = 0; i < startListArray.length(); i++)
			{
				JSONObject startListItem = startListArray.getJSONObject(i);
				StartListData startListData = new StartListData();
				startListData.setRoundNumber(startListItem.getInt("RoundNumber"));
				startListData.setActualRound(startListItem.getBoolean("ActualRound"));
				JSONArray flightsArray = startListItem.optJSONArray("Flights");

				List<Attachment> attachments = getAttachmentsFromJson(startListItem);

				if (flightsArray != null && flightsArray.length() > 0) {
					for (int y = 0; y < flightsArray.length(); y++)
					{
						JSONObject flightObject = flightsArray.getJSONObject(y);
						StartListFlight startListFlight = new StartListFlight();
						startListFlight.setFlightNumber(flightObject.getInt("FlightNumber"));
						startListFlight.setStartHole(flightObject.getInt("StartHole"));
						// StartTime is in seconds and goes through linuxUTCToLocalTime.
						startListFlight.setStartTime(linuxUTCToLocalTime(flightObject.getLong("StartTime")));
						startListFlight.setGolfer1(flightObject.getString("Golfer1"));
						startListFlight.setGolfer2(flightObject.getString("Golfer2"));
						startListFlight.setGolfer3(flightObject.getString("Golfer3"));
						startListFlight.setGolfer4(flightObject.getString("Golfer4"));
						startListData.addStartListFlight(startListFlight);
					}
				} else if (attachments != null && attachments.size() > 0) {
					for (int j = 0; j < attachments.size(); j++) {
						StartListFlight startListFlight = new StartListFlight();
						startListFlight.setAttachment(attachments.get(j));
						startListData.addStartListFlight(startListFlight);
					}
					// In the attachment case, attachments are stored twice: wrapped as start-list
					// flights and as the round's attachment list.
					startListData.setAttachments(attachments);
				}
				data.add(startListData);
			}
			return data;
		} catch (JSONException e)
		{
			Log.e(TAG, "JSONException during getting getTournamentRegistrations:" + e.getMessage());
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Returns null when Attachments is missing or JSON null, and otherwise a list that may be
	 * empty; callers check for both.
	 */
	private List<Attachment> getAttachmentsFromJson(JSONObject resultsObject) throws JSONException {
		if (!resultsObject.isNull("Attachments")) {
			JSONArray attachmentsArray = resultsObject.getJSONArray("Attachments");
			List<Attachment> attachments = new ArrayList<Attachment>();
			for (int i = 0; i < attachmentsArray.length(); i++) {
				JSONObject attObject = attachmentsArray.getJSONObject(i);
				Attachment attachment = new Attachment();
				attachment.setUrl(attObject.getString("FilePath"));
				attachment.setName(attObject.getString("Name"));
				attachments.add(attachment);
			}

			return attachments;
		} else {
			return null;
		}
	}

	public GolferResult getTournamentGolferResult(Integer tournamentId, Integer categoryId, Boolean all) throws IOException
	{
		GolferResult golferRes = new GolferResult();
		try
		{
			// A null array returns null; golferRes is created before the fetch but returned only
			// on success.
			JSONArray resultsDataArray = getTournamentGolferResultJSON(tournamentId, categoryId, all);
			if (resultsDataArray == null)
			{
				return null;
			}

			SparseArray<RoundResults> roundResults = new SparseArray<RoundResults>();
			for (int i = 0; i < resultsDataArray.length(); i++)
			{
				RoundResults roundResult = new RoundResults();
				JSONObject roundResultObject = resultsDataArray.getJSONObject(i);
				JSONArray holeResultsArray = roundResultObject.getJSONArray("Scores");
				// Rounds are stored zero-based: RoundNumber 1 goes to key 0. A repeated round
				// number replaces the earlier entry in the SparseArray.
				Integer roundNumber = roundResultObject.getInt("RoundNumber") - 1;
				// idTTGolfer is read on every round and overwritten, so the value from the last
				// round in the array is kept.
				golferRes.setTtGolferId(roundResultObject.getInt("idTTGolfer"));
				for (int x = 0; x < holeResultsArray.length(); x++)
				{
					JSONObject holeResultObject = holeResultsArray.getJSONObject(x);
					HoleResult holeResult = new HoleResult();
					holeResult.setBtto(holeResultObject.getInt("Btto"));
					// Swaps 0 and -1 and keeps all other values: 0 becomes -1, -1 becomes 0, 5
					// stays 5. The else-if is needed, because two separate ifs would turn 0 into
					// -1 and then back into 0.
					if (holeResult.getBtto() == 0) {
						holeResult.setBtto(-1);
					} else if (holeResult.getBtto() == -1) {
						holeResult.setBtto(0);
					}
					holeResult.setHoleIndex(holeResultObject.getInt("HoleIndex"));
					holeResult.setPar(holeResultObject.getInt("Par"));
					holeResult.setPlayingHcp(holeResultObject.getInt("PlayingHcp"));
					// My par is par plus playing handicap for the hole; for example par 4 with
					// PlayingHcp 1 gives 5.
					holeResult.setMyPar(holeResult.getPar() + holeResult.getPlayingHcp());
					holeResult.setResType(holeResultObject.getString("ResType"));
					holeResult.setStableFord(holeResultObject.getInt("Stableford"));
					roundResult.getHoleResults().add(holeResult);

				}
				roundResults.put(roundNumber, roundResult);
			}
			golferRes.setRoundResults(roundResults);
			return golferRes;

		} catch (JSONException e)
		{
			Log.e(TAG, "JSONException during getting getTournamentRegistrations:" + e.getMessage());
			e.printStackTrace();
			return null;
		}

	}

	public Boolean getTournamentGolferRegister(Integer tournamentId, Integer tournamentDetailId) throws IOException, WebServiceException
	{
		try
		{
			// True on OK, a WebServiceException with Message on another code, and null when the
			// reply cannot be read.
			JSONObject tournamentRegister = getTournamentGolferRegisterJSON(tournamentId, tournamentDetailId);

			// check registration result
			if (!tournamentRegister.getString("ResultCode").equals("OK"))
			{
				throw new WebServiceException(tournamentRegister.getString("Message"));
			}
			return true;
		} catch (JSONException e)
		{
			Log.e(TAG, "JSONException during registrationg to turnament:" + e.getMessage());
			e.printStackTrace();
			return null;
		}

	}

	public Boolean getTournamentGolferUnregister(Integer tournamentId, Integer tournamentDetailId) throws IOException, WebServiceException
	{
		try
		{
			// Same three outcomes as registration: true, an exception with the server message, or
			// null on unreadable JSON.
			JSONObject tournamentUnregister = getTournamentGolferUnregisterJSON(tournamentId, tournamentDetailId);

			// check unregistration result
			if (!tournamentUnregister.getString("ResultCode").equals("OK"))
			{
				throw new WebServiceException(tournamentUnregister.getString("Message"));
			}
			return true;
		} catch (JSONException e)
		{
			Log.e(TAG, "JSONException during unRegistring to turnament:" + e.getMessage());
			e.printStackTrace();
			return null;
		}

	}

	public boolean isRegistred(Integer golferId, Integer tournamentId)
	{
		JSONObject result = null;
		try
		{
			// Any exception, network failures included, is logged and reported as not registered,
			// so callers cannot tell an error from a real false.
			result = isRegistredJSON(golferId, tournamentId);
			return result.getBoolean("IsRegistered");
		} catch (Exception e)
		{
			Log.e(TAG, "JSONException during isRegistred in turnament:" + e.getMessage());
			e.printStackTrace();
			return false;
		}
	}

	public List<Tournament> getTournamentPersonalRegistrations(Integer golferId) throws IOException
	{
		try
		{
			// A null array returns null. This response carries only the base tournament fields.
			JSONArray registrationsArray = getTournamentPersonalRegistrationJSON(golferId);
			List<Tournament> registrations = new ArrayList<Tournament>();

			if (registrationsArray == null)
			{
				return null;
			}

			for (int i = 0; i < registrationsArray.length(); i++)
			{
				JSONObject registrationObject = registrationsArray.getJSONObject(i);
				Tournament tournament = mapBaseTurnament(registrationObject);
				// OpenedReg and Registered are set to true for every entry instead of being read,
				// since the response does not supply them.
				tournament.setOpenedReg(true);
				tournament.setRegistered(true);
				registrations.add(tournament);
			}
			return registrations;
		} catch (JSONException e)
		{
			Log.e(TAG, "JSONException during getting tournament personal registrations:" + e.getMessage());
			e.printStackTrace();
			return null;
		}

	}

	public HashMap<String, List<PlayedGame>> getTournamentPlayedGames(Integer golferId, Integer courseId) throws IOException
	{
		try
		{
			// Each game is put into a list by GameType under the keys O, N and R, and also into
			// ALL. A game with any other type appears only in ALL.
			JSONArray playedGamesArray = getTournamentPlayedGamesJSON(golferId, courseId);
			HashMap<String, List<PlayedGame>> data = new HashMap<String, List<PlayedGame>>();

			List<PlayedGame> officialPlayedGames = new ArrayList<PlayedGame>();
			List<PlayedGame> duels = new ArrayList<PlayedGame>();
			List<PlayedGame> roundsForScoreCard = new ArrayList<PlayedGame>();
			List<PlayedGame> playedGames = new ArrayList<PlayedGame>();
			if (playedGamesArray == null)
			{
				return null;
			}
			for (int i = 0; i < playedGamesArray.length(); i++)
			{
				JSONObject playedGameObject = playedGamesArray.getJSONObject(i);
				PlayedGame playedGame = new PlayedGame();
				playedGame.setBttoScore(playedGameObject.getString("BttoScore"));
				playedGame.setStablefordScore(playedGameObject.getInt("StablefordScore"));
				playedGame.setCourseName(playedGameObject.getString("CourseName"));
				// Date is in seconds and goes through linuxUTCToLocalTime.
				Date dateTime = linuxUTCToLocalTime(playedGameObject.getLong("Date"));
				playedGame.setDateTime(dateTime);
				playedGame.setGameType(playedGameObject.getString("GameType"));
				playedGame.setHcpAfter(playedGameObject.getString("HcpAfter"));
				playedGame.setHcpBefore(playedGameObject.getString("HcpBefore"));
				playedGame.setId(playedGameObject.getInt("IdTournament"));
				playedGame.setName(playedGameObject.getString("Name"));
				playedGame.setNote(playedGameObject.getString("Note"));
				playedGame.setRound(playedGameObject.getInt("RoundIndex"));
				playedGame.setRoundName(playedGameObject.getString("StipRoundName"));
				playedGame.setStipRoundId(playedGameObject.getInt("IdtipulatedRound"));
				playedGame.setTeeColor(playedGameObject.getString("TeeColor"));
				playedGame.setNorm(playedGameObject.getString("Norm"));
				playedGame.setCourseId(playedGameObject.getInt("idCourse"));
				try
				{
					// NumRounds is optional: a missing or unreadable value falls back to 4 instead
					// of failing the game.
					playedGame.setNumRounds(playedGameObject.getInt("NumRounds"));
				} catch (JSONException e)
				{
					playedGame.setNumRounds(4);
				}

				if (playedGame.getGameType().equals("O"))
				{
					officialPlayedGames.add(playedGame);
				} else if (playedGame.getGameType().equals("N"))
				{
					duels.add(playedGame);
				} else if (playedGame.getGameType().equals("R"))
				{
					roundsForScoreCard.add(playedGame);
				}
				playedGames.add(playedGame);
			}
			data.put("O", officialPlayedGames);
			data.put("N", duels);
			data.put("R", roundsForScoreCard);
			data.put("ALL", playedGames);
			return data;
		} catch (JSONException e)
		{
			Log.e(TAG, "JSONException during getTournamentPersonalRegistrations:" + e.getMessage());
			e.printStackTrace();
			return null;
		}

	}

	public List<StipRound> getGetStipRoundParams(Integer courseId) throws IOException
	{
		// The list is created before the try, but any JSONException still returns null, not the
		// rounds parsed so far.
		List<StipRound> stipRounds = new ArrayList<StipRound>();
		try
		{
			JSONArray rounds = getStipRoundParamsJSON(courseId);
			for (int i = 0; i < rounds.length(); i++)
			{
				JSONObject roundObject = rounds.getJSONObject(i);
				StipRound stipRound = new StipRound();
				stipRound.setName(roundObject.getString("Name"));
				stipRound.setType(roundObject.getInt("Type"));
				stipRound.setRoundId(roundObject.getInt("IdStipRound"));

				JSONArray paramArray = roundObject.getJSONArray("Params");

				for (int y = 0; y < paramArray.length(); y++)
				{
					JSONObject param = paramArray.getJSONObject(y);
					StipRoundParam stipRoundParam = new StipRoundParam();
					// The order is the param's position in the Params array: 0 for the first, 1
					// for the next, and so on.
					stipRoundParam.setOrder(y);
					stipRoundParam.setNorm(param.getString("NormMF"));
					stipRoundParam.setTeeColor(param.getString("TeeColor"));
					stipRoundParam.setPar(param.getInt("Par"));
					stipRoundParam.setCourseRating(param.getDouble("CR"));
					stipRoundParam.setSlopeRating(param.getDouble("SR"));
					/*
					 * Map represents for each track
					 */
					stipRound.getParamsMapAll().getParamsMap().put(stipRoundParam.toString(), stipRoundParam);
					// Every param goes into the combined map. Norm M also goes into the M map, and
					// any other norm, not just F, goes into the F map. Params with equal toString
					// replace one another in each map.
					if (stipRoundParam.getNorm().equals("M"))
					{
						stipRound.getParamsMapM().getParamsMap().put(stipRoundParam.toString(), stipRoundParam);
					} else
					{
						stipRound.getParamsMapF().getParamsMap().put(stipRoundParam.toString(), stipRoundParam);
					}

				}

				JSONArray roundHolesArray = roundObject.getJSONArray("Holes");
				for (int p = 0; p < roundHolesArray.length(); p++)
				{
					JSONObject holeObject = roundHolesArray.getJSONObject(p);
					// Stores a zero-based map from handicap index to hole index; for example
					// HcpIndex 1 on HoleIndex 7 stores 0 → 6. The one-based HcpIndex is also
					// appended to the index list in response order.
					stipRound.getStipRoundHoles().put(holeObject.getInt("HcpIndex") - 1, holeObject.getInt("HoleIndex") - 1);
					stipRound.getStipRoundIndex().add(holeObject.getInt("HcpIndex"));
				}
				
				JSONArray teesArray = roundObject.getJSONArray("Tees");
				for (int r = 0; r < teesArray.length(); r++)
				{
					JSONObject teeObject = teesArray.getJSONObject(r);
					JSONArray holesArray = teeObject.getJSONArray("Holes");
					List<Hole> teeHoles = new ArrayList<Hole>();
					for (int j = 0; j < holesArray.length(); j++)
					{
						JSONObject holeObject = holesArray.getJSONObject(j);
						// Tee holes take IdHole from the round's Holes array at the same position
						// j, so both arrays must list holes in the same order. A tee with more
						// holes than the round throws JSONException.
						JSONObject courseHole = roundHolesArray.getJSONObject(j);
						Hole hole = new Hole();
						hole.setHoleIndex(holeObject.getInt("HoleIndex"));
						hole.setLength(holeObject.getInt("Length"));
						hole.setPar(holeObject.getInt("Par"));
						hole.setId(courseHole.getInt("IdHole"));
						teeHoles.add(hole);
					}
					// Tee hole lists are keyed by TeeColorCode; a repeated code replaces the
					// earlier list.
					stipRound.getTeeHoles().put(teeObject.getString("TeeColorCode"), teeHoles);
				}
				
				stipRounds.add(stipRound);
			}
			// Rounds are sorted by StipRound's own ordering, so the response order is not kept.
			Collections.sort(stipRounds);
			return stipRounds;

		} catch (JSONException e)
		{
			Log.e(TAG, "JSONException during getGetStipRoundParams:" + e.getMessage());
			e.printStackTrace();
			return null;
		}

	}

	public boolean setPersonalFavoriteCourses(Integer idGolfer, List<Integer> idCourses) throws IOException, WebServiceException
	{
		try
		{
			// True on OK, a WebServiceException with Message on another code, and false only when
			// the reply cannot be read.
			JSONObject setPersonalFavoriteCourseObject = setPersonalFavoriteCourseJSON(idGolfer, idCourses);
			if (!setPersonalFavoriteCourseObject.getString("ResultCode").equals("OK"))
			{
				throw new WebServiceException(setPersonalFavoriteCourseObject.getString("Message"));
			}
			return true;
		} catch (JSONException e)
		{
			Log.e(TAG, "JSONException during setPersonalFavoriteCourse" + e.getMessage());
			e.printStackTrace();
			return false;
		}
	}

	public boolean setPersonalFavoritePlayMates(Integer golferId, Set<Integer> idsGolfers) throws IOException, WebServiceException
	{
		try
		{
			// Same contract as the favourite-course setter: true, an exception with the server
			// message, or false on unreadable JSON.
			JSONObject result = setPersonalFavoritePlayMatesJSON(golferId, idsGolfers);
			if (!result.getString("ResultCode").equals("OK"))
			{
				throw new WebServiceException(result.getString("Message"));
			}
			return true;
		} catch (JSONException e)
		{
			Log.e(TAG, "JSONException during setPersonalFavoritePlayMates" + e.getMessage());
			e.printStackTrace();
			return false;
		}
	}
	
	public boolean setPersonalFavoritePlayMate(Integer golferId, Integer idFavoritePlayMate) throws IOException, WebServiceException
	{
		try
		{
			// Adds one favourite play mate, with the same result handling as the bulk setter
			// above.
			JSONObject result = setPersonalFavoritePlayMateJSON(golferId, idFavoritePlayMate);
			if (!result.getString("ResultCode").equals("OK"))
			{
				throw new WebServiceException(result.getString("Message"));
			}
			return true;
		} catch (JSONException e)
		{
			Log.e(TAG, "JSONException during setPersonalFavoritePlayMate" + e.getMessage());
			e.printStackTrace();
			return false;
		}
	}
	
	public boolean removePersonalFavoritePlayMate(Integer golferId, Integer idFavoritePlayMate) throws IOException, WebServiceException
	{
		try
		{
			// Removes one favourite play mate; a non-OK code throws and a parse failure returns
			// false.
			JSONObject result = removePersonalFavoritePlayMateJSON(golferId, idFavoritePlayMate);
			if (!result.getString("ResultCode").equals("OK"))
			{
				throw new WebServiceException(result.getString("Message"));
			}
			return true;
		} catch (JSONException e)
		{
			Log.e(TAG, "JSONException during removePersonalFavoritePlayMate" + e.getMessage());
			e.printStackTrace();
			return false;
		}
	}
	
	public boolean setPersonalFavoriteRegion(Integer golferId, Integer regionId) throws IOException, WebServiceException
	{
		try
		{
			// Same contract as the other favourite setters, for a single region.
			JSONObject result = setPersonalFavoriteRegionJSON(golferId, regionId);
			if (!result.getString("ResultCode").equals("OK"))
			{
				throw new WebServiceException(result.getString("Message"));
			}
			return true;
		} catch (JSONException e)
		{
			Log.e(TAG, "JSONException during setPersonalFavoriteRegion" + e.getMessage());
			e.printStackTrace();
			return false;
		}
	}
	
	public boolean removePersonalFavoriteRegion(Integer golferId, Integer regionId) throws IOException, WebServiceException
	{
		try
		{
			// Removes a favourite region; true on OK, an exception on another code, false when
			// unreadable.
			JSONObject result = removePersonalFavoriteRegionJSON(golferId, regionId);
			if (!result.getString("ResultCode").equals("OK"))
			{
				throw new WebServiceException(result.getString("Message"));
			}
			return true;
		} catch (JSONException e)
		{
			Log.e(TAG, "JSONException during removePersonalFavoriteRegion" + e.getMessage());
			e.printStackTrace();
			return false;
		}
	}

	
	public GolferPlayingHistory getGolferPlayingHistory(Integer golferId, Integer dayCount) throws IOException
	{
		// The result and both lists are created before the fetch, so a JSON failure still returns
		// an object; the fields and points read before the failing key are kept.
		GolferPlayingHistory playingHistory = new GolferPlayingHistory();
		List<HCPChartPoint> chartPoints = new ArrayList<HCPChartPoint>();
		List<FrequentCourse> coursesForHistory = new ArrayList<FrequentCourse>();
		
		try
		{
			JSONObject golferPlayingHistoryObject = getGolferPlayingHistoryJSON(golferId, dayCount);
			playingHistory.setMaxStbl(golferPlayingHistoryObject.getInt("MaxStbl"));
			playingHistory.setMinBtto(golferPlayingHistoryObject.getInt("MinBtto"));
			playingHistory.setPlayedTurns(golferPlayingHistoryObject.getInt("PlayedTourns"));
			playingHistory.setPlayedTourns9(golferPlayingHistoryObject.getInt("PlayedTourns9"));
			playingHistory.setHcpRank(golferPlayingHistoryObject.getString("HcpRank"));
			JSONArray chartPointsArray = golferPlayingHistoryObject.getJSONArray("HcpEvents");
			for (int i = 0; i < chartPointsArray.length(); i++)
			{
				JSONObject pointObject = chartPointsArray.getJSONObject(i);
				HCPChartPoint point = new HCPChartPoint();
				long epoch = pointObject.getLong("Date");
				// Dates are stored as milliseconds in a plain long: seconds × 1000.
				point.setDate(epoch * 1000);
				point.setHcpNumericValue(pointObject.getDouble("HcpNumericValue") );
				point.setHcpStringValue(pointObject.getString("HcpStringValue"));
				chartPoints.add(point);
			}
			
			JSONArray frequentCoursesArray = golferPlayingHistoryObject.getJSONArray("FrequentCourses");
			
			for (int i = 0; i < frequentCoursesArray.length(); i++) {
				JSONObject jsonCourse = frequentCoursesArray.getJSONObject(i);
				FrequentCourse course = new FrequentCourse();
				course.setCounter(jsonCourse.getInt("Counter"));
				course.setName(jsonCourse.getString("CourseName"));
				coursesForHistory.add(course);
			}
			
		} catch (JSONException e)
		{
			Log.e(TAG, "JSONException during getGolferPlayingHistory" + e.getMessage());
			e.printStackTrace();
		}
		// Sorting after parsing uses HCPChartPoint's own ordering, so the order of HcpEvents in
		// the response does not matter.
		Collections.sort(chartPoints);
		playingHistory.setFrequentCourses(coursesForHistory);
		playingHistory.setChartPoints(chartPoints);
	return playingHistory;
	
	}

	public HashMap<String, Integer> getGolferHoleStats(Integer golferId, Integer stipRoundId) throws IOException
	{
		// Every key of the response is copied into the map. A value getInt cannot read stops the
		// copy and keeps the keys copied so far; the map is returned even then.
		HashMap<String, Integer> stats = new HashMap<String, Integer>();

		try
		{
			JSONObject jsonObject = getGolferHoleStatsJSON(golferId, stipRoundId);
			Iterator<String> it = jsonObject.keys();
			while (it.hasNext())
			{
				String key = it.next();
				stats.put(key, jsonObject.getInt(key));
			}

		} catch (JSONException e)
		{
			Log.e(TAG, "JSONException during getGolferHoleStats" + e.getMessage());
			e.printStackTrace();
		}
		return stats;
	}

	public HashMap<String, Double> getGolferPerParStats(Integer golferId, Integer stipRoundId) throws IOException
	{
		// Same key-by-key copy as the hole stats, but values are read as doubles.
		HashMap<String, Double> stats = new HashMap<String, Double>();

		try
		{
			JSONObject jsonObject = getGolferPerPArStatsJSON(golferId, stipRoundId);
			Iterator<String> it = jsonObject.keys();
			while (it.hasNext())
			{
				String key = it.next();
				stats.put(key, jsonObject.getDouble(key));
			}

		} catch (JSONException e)
		{
			Log.e(TAG, "JSONException during getGolferHoleStats" + e.getMessage());
			e.printStackTrace();
		}
		return stats;
	}

	public HashMap<String, Double> getGolferStablefordPerParStats(Integer golferId, Integer stipRoundId) throws IOException
	{
		// Same key-by-key copy for Stableford per-par values, read as doubles; a failure keeps the
		// keys copied before it.
		HashMap<String, Double> stats = new HashMap<String, Double>();

		try
		{
			JSONObject jsonObject = getGolferStablefordPerParStatsJSON(golferId, stipRoundId);
			Iterator<String> it = jsonObject.keys();
			while (it.hasNext())
			{
				String key = it.next();
				stats.put(key, jsonObject.getDouble(key));
			}

		} catch (JSONException e)
		{
			Log.e(TAG, "JSONException during getGolferHoleStats" + e.getMessage());
			e.printStackTrace();
		}
		return stats;
	}

	public PlayMate getGolferInfo(int golferId) throws IOException
	{

		try
		{
			JSONObject golferInfoObject = getGolferInfoJSON(golferId);
			PlayMate mate = new PlayMate();
			// Sex is read before the names but applied later through Sex.getSex; HomeClubName is
			// required here, unlike in setUserFromJson.
			String sex = golferInfoObject.getString("Sex");
			mate.setFirstName(golferInfoObject.getString("Firstname"));
			mate.setLastName(golferInfoObject.getString("Name"));
			mate.setHomeClubName(golferInfoObject.getString("HomeClubName"));
			mate.setHcp(golferInfoObject.getString("Hcp"));
			mate.setSex(Sex.getSex(sex));
			// RegisteredFrom is in seconds and is converted to milliseconds here, as in
			// setUserFromJson.
			mate.setRegistrationDate(new Date(golferInfoObject.getLong("RegisteredFrom") * 1000));
			return mate;
		} catch (JSONException e)
		{
			Log.e(TAG, "JSONException during getGolferHoleStats" + e.getMessage());
			e.printStackTrace();
			return null;
		}
	}

	public CourseNote getCourseNote(int courseId) throws IOException
	{

		try
		{
			JSONObject noteObject = getCourseNoteJSON(courseId);
			CourseNote cNote = new CourseNote();
			cNote.setNote(noteObject.getString("Note"));
			// IdNote is kept as text.
			cNote.setId(noteObject.getString("IdNote"));
			return cNote;
		} catch (JSONException e)
		{
			Log.e(TAG, "JSONException during getGolferHoleStats" + e.getMessage());
			e.printStackTrace();
			return null;
		}
	}

	public ResourceReservationDetail getResourceDetail(int courseId, int deviceId, Date dateTime) throws IOException
	{

		try
		{
			JSONObject noteObject = getResourceDetailJSON(courseId, deviceId, dateTime);
			ResourceReservationDetail resourceDetail = new ResourceReservationDetail();
			// DeviceNote and MaxReservationDays are optional and become null when absent;
			// MaxReservationDays is kept as text. Any exception, IOException included, gives null.
			resourceDetail.setNote((!noteObject.isNull("DeviceNote") ? noteObject.getString("DeviceNote") : null));
			resourceDetail.setMaxDays((!noteObject.isNull("MaxReservationDays") ? noteObject.getString("MaxReservationDays") : null));
			return resourceDetail;
		} catch (Exception e)
		{
			Log.e(TAG, "JSONException during getResourceDetail" + e.getMessage());
			e.printStackTrace();
			return null;
		}
	}

	public List<Product> getReservationProducts(Integer deviceId, Integer golferId, Date dateTime, String gameType, Integer courseId) throws IOException
	{

		try
		{
			// A null array returns null; any missing field fails the whole list.
			JSONArray productsArray = getReservationProductsJSON(deviceId, golferId, dateTime, gameType, courseId);
			List<Product> products = new ArrayList<Product>();
			if (productsArray == null)
			{
				return null;
			}
			for (int i = 0; i < productsArray.length(); i++)
			{
				JSONObject productObject = productsArray.getJSONObject(i);
				Product product = new Product();
				product.setName(productObject.getString("Name"));
				product.setIcoUrl(productObject.getString("Icon"));
				product.setIdProduct(productObject.getString("IdProduct"));
				product.setLimit(productObject.getInt("FreeCount"));
				// Price is read as an int and FreeCount is stored as the product's limit.
				product.setPrice(productObject.getInt("Price"));
				product.setType(productObject.getString("ProductType"));
				products.add(product);
			}
			return products;
		} catch (JSONException e)
		{
			Log.e(TAG, "JSONException during getResourceDetail" + e.getMessage());
			e.printStackTrace();
			return null;
		}
	}

	public boolean postGolferPhoto(String photo64, int golferId) throws IOException, WebServiceException
	{
		try
		{
			// The base64 photo text is passed on unchanged; true on OK, a WebServiceException with
			// Message otherwise, and false when the reply cannot be read.
			JSONObject golferPhotoObject = postGolferPhotoJSON(photo64, golferId);
			if (!golferPhotoObject.getString("ResultCode").equals("OK"))
			{
				String mess = golferPhotoObject.getString("Message");
				throw new WebServiceException(mess);
			}
			return true;
		} catch (JSONException e)
		{
			Log.e(TAG, "JSONException during postingReservation:" + e.getMessage());
			e.printStackTrace();
			return false;
		}
	}

	public List<RoundStat> getCourseStat(int courseId,int days) throws WebServiceException, IOException{
		// One RoundStat per stipulated round. A JSON failure stops the loop, and the rounds
		// finished before it are still returned.
		List<RoundStat> courseStats = new ArrayList<RoundStat>();
		
		try
		{
			JSONObject response = getCourseStatJSON(courseId,days);
			JSONArray stipRoundStats = response.getJSONArray("StipRoundStats");
			for (int i = 0; i<stipRoundStats.length(); i++){
				RoundStat roundStat = new RoundStat();
				JSONObject stipRoundStat = stipRoundStats.getJSONObject(i);
				roundStat.setName(stipRoundStat.getString("Name"));
				// Missing or null counts are stored as 0, so readers always get a number.
				if(!stipRoundStat.isNull("PlayedRoundsCount")){
					roundStat.setPlayedRoundCount(stipRoundStat.getInt("PlayedRoundsCount"));
				}else{
					roundStat.setPlayedRoundCount(0);
				}
				
				if(!stipRoundStat.isNull("PlayedResultsCount")){
					roundStat.setPlayedResultsCount(stipRoundStat.getInt("PlayedResultsCount"));
				}else{
					roundStat.setPlayedResultsCount(0);
				}
				
				
				// holes stats
				
				if(!stipRoundStat.isNull("LeastDifficultHolesHighRank")){
					// Each of the four hole rankings is optional and is parsed by
					// parseHoleRankingArr only when present.
					roundStat.setLeastDifficultHolesHighRank(parseHoleRankingArr(stipRoundStat.getJSONArray("LeastDifficultHolesHighRank")));
				}
				
				if(!stipRoundStat.isNull("MostDifficultHolesHighRank")){
					roundStat.setMostDifficultHolesHighRank(parseHoleRankingArr(stipRoundStat.getJSONArray("MostDifficultHolesHighRank")));
				}
				
				if(!stipRoundStat.isNull("LeastDifficultHolesLowRank")){
					roundStat.setLeastDifficultHolesLowRank(parseHoleRankingArr(stipRoundStat.getJSONArray("LeastDifficultHolesLowRank")));
				}
				
				if(!stipRoundStat.isNull("MostDifficultHolesLowRank")){
					roundStat.setMostDifficultHolesLowRank(parseHoleRankingArr(stipRoundStat.getJSONArray("MostDifficultHolesLowRank")));
				}
			
				// end holes stats
				
				roundStat.setId(stipRoundStat.getInt("IdStipulatedRound"));
				
				if(!stipRoundStat.isNull("StipRoundBruttoParStats")){
					// The brutto and Stableford per-par stats use getRoundParStats, while hole
					// stats use getRoundHoleStats; each is set only when present.
					roundStat.setRoundBruttoParStats(getRoundParStats(stipRoundStat.getJSONObject("StipRoundBruttoParStats")));
				}		
				
				if(!stipRoundStat.isNull("StipRoundHoleStats")){
					roundStat.setRoundHoleStats(getRoundHoleStats(stipRoundStat.getJSONObject("StipRoundHoleStats")));
				}
				
				if(!stipRoundStat.isNull("StipRoundHoleStats")){
					roundStat.setRoundHoleStats(getRoundHoleStats(stipRoundStat.getJSONObject("StipRoundHoleStats")));
				}
				
				if(!stipRoundStat.isNull("StipRoundMonthBruttoStats")){
					// The monthly series are parsed by getChartMonthValueData, which sorts them by
					// its own ordering.
					roundStat.setRoundMonthBruttoStats(getChartMonthValueData(stipRoundStat.getJSONArray("StipRoundMonthBruttoStats")));
				}
				
				if(!stipRoundStat.isNull("StipRoundMonthStblStats")){
					roundStat.setRoundMonthStblStats(getChartMonthValueData(stipRoundStat.getJSONArray("StipRoundMonthStblStats")));
				}
					
				if(!stipRoundStat.isNull("StipRoundStblParStats")){
					roundStat.setRoundStblParStats(getRoundParStats(stipRoundStat.getJSONObject("StipRoundStblParStats")));
				}
				
				if(!stipRoundStat.isNull("StipRoundSummaryStats")){
					// The summary fills two min/max/average triples, one for brutto scores and one
					// for Stableford points, from the same object.
					JSONObject summary = stipRoundStat.getJSONObject("StipRoundSummaryStats");
					MinMaxAvg bruttoStats = new MinMaxAvg();
					bruttoStats.setAvg(summary.getDouble("AverageBrutto"));
					bruttoStats.setMin(summary.getDouble("MinBrutto"));
					bruttoStats.setMax(summary.getDouble("MaxBrutto"));
					
					roundStat.setBruttoStats(bruttoStats);
					
					MinMaxAvg stbStats = new MinMaxAvg();
					stbStats.setAvg(summary.getDouble("AverageStableFords"));
					stbStats.setMin(summary.getDouble("MinStableFord"));
					stbStats.setMax(summary.getDouble("MaxStableFord"));
					
					roundStat.setStbStats(stbStats);
				}
							
				
				courseStats.add(roundStat);
			}
			
			
		} catch (JSONException e)
		{
			Log.e(TAG, "JSONException during getCourseStat:" + e.getMessage());
			e.printStackTrace();		
		}
		
		return courseStats;
	}
	
	public SummaryRanking getCourseSummaryStat(String code, Integer days) throws IOException{
		SummaryRanking summaryRanking = new SummaryRanking();
		try
		{
			// Each of the eight ranking lists is set only when present. A JSON failure keeps the
			// lists set before it and still returns the object.
			JSONObject summaryObject = getCourseSummaryStatJSON(code,days);
		
			if(!summaryObject.isNull("LeastDifficultCoursesHighRank")){
				summaryRanking.setLeastDifficultCoursesHighRank(parseCourseRakingArr(summaryObject.getJSONArray("LeastDifficultCoursesHighRank")));
			}
			if(!summaryObject.isNull("LeastDifficultCoursesLowRank")){
				summaryRanking.setLeastDifficultCoursesLowRank(parseCourseRakingArr(summaryObject.getJSONArray("LeastDifficultCoursesLowRank")));
			}
			if(!summaryObject.isNull("MostDifficultCoursesHighRank")){
				summaryRanking.setMostDifficultCoursesHighRank(parseCourseRakingArr(summaryObject.getJSONArray("MostDifficultCoursesHighRank")));
			}
			if(!summaryObject.isNull("MostDifficultCoursesLowRank")){
				summaryRanking.setMostDifficultCoursesLowRank(parseCourseRakingArr(summaryObject.getJSONArray("MostDifficultCoursesLowRank")));
			}
			if(!summaryObject.isNull("MostDifficultHolesHighRank")){
				summaryRanking.setMostDifficultHolesHighRank(parseHoleRankingArr(summaryObject.getJSONArray("MostDifficultHolesHighRank")));
			}
			if(!summaryObject.isNull("MostDifficultHolesLowRank")){
				summaryRanking.setMostDifficultHolesLowRank(parseHoleRankingArr(summaryObject.getJSONArray("MostDifficultHolesLowRank")));
			}
			if(!summaryObject.isNull("LeastDifficultHolesHighRank")){
				summaryRanking.setLeastDifficultHolesHighRank(parseHoleRankingArr(summaryObject.getJSONArray("LeastDifficultHolesHighRank")));
			}
			if(!summaryObject.isNull("LeastDifficultHolesLowRank")){
				summaryRanking.setLeastDifficultHolesLowRank(parseHoleRankingArr(summaryObject.getJSONArray("LeastDifficultHolesLowRank")));
			}
			
		}catch (JSONException e)
		{
			Log.e(TAG, "JSONException during getCourseSummaryStat:" + e.getMessage());
			e.printStackTrace();		
		}
		
		
		return summaryRanking;
	}
	
	/**
	 * Maps each entry with parseCoursRanking, in response order; an entry that fails stops the
	 * whole array with JSONException.
	 */
	private List<CourseRanking> parseCourseRakingArr(JSONArray jsonCourseRankings) throws JSONException {
		List<CourseRanking> courseRankings = new ArrayList<CourseRanking>();
		
		for (int i = 0; i < jsonCourseRankings.length(); i++) {
			courseRankings.add(parseCoursRanking(jsonCourseRankings.getJSONObject(i)));
		}
		
		return courseRankings;
	}
	
	/**
	 * Maps each entry with parseHoleRanking, in response order, with no filtering or sorting.
	 */
	private List<HoleRanking> parseHoleRankingArr(JSONArray holeRankingJson) throws JSONException {
		List<HoleRanking> holeRankings = new ArrayList<HoleRanking>();
		
		for (int i = 0; i < holeRankingJson.length(); i++) {
			holeRankings.add(parseHoleRanking(holeRankingJson.getJSONObject(i)));
		}
		
		return holeRankings;
	}

	/**
	 * The IdStipulatedRound and StipulatedRoundName keys go into the setStripRound... setters as
	 * they stand.
	 */
	private CourseRanking parseCoursRanking(JSONObject jsonCourseRanking) throws JSONException {
		CourseRanking courseRanking = new CourseRanking();
		
		courseRanking.setAverageStableFords(jsonCourseRanking.getDouble("AverageStableFords"));
		courseRanking.setCount(jsonCourseRanking.getInt("Count"));
		courseRanking.setCourseId(jsonCourseRanking.getInt("IdCourse"));
		courseRanking.setCourseName(jsonCourseRanking.getString("CourseName"));
		courseRanking.setStripRoundId(jsonCourseRanking.getInt("IdStipulatedRound"));
		courseRanking.setStripRoundName(jsonCourseRanking.getString("StipulatedRoundName"));
		
		return courseRanking;
	}
	
	/**
	 * Same fields as a course ranking, plus the hole's par, handicap index and hole index.
	 */
	private HoleRanking parseHoleRanking(JSONObject holeRankingJson) throws JSONException {
		HoleRanking holeRanking = new HoleRanking();
		
		holeRanking.setAverageStableFords(holeRankingJson.getDouble("AverageStableFords"));
		holeRanking.setCount(holeRankingJson.getInt("Count"));
		holeRanking.setCourseId(holeRankingJson.getInt("IdCourse"));
		holeRanking.setCourseName(holeRankingJson.getString("CourseName"));
		holeRanking.setStripRoundId(holeRankingJson.getInt("IdStipulatedRound"));
		holeRanking.setStripRoundName(holeRankingJson.getString("StipulatedRoundName"));
		
		holeRanking.setPar(holeRankingJson.getInt("Par"));
		holeRanking.setHcpIndex(holeRankingJson.getInt("HcpIndex"));
		holeRanking.setHoleIndex(holeRankingJson.getInt("HoleIndex"));
		
		return holeRanking;
	}
	
	public SparseArray<RoundStat> getHoleStat(int courseId, int days) throws IOException, WebServiceException{
		
		// Keyed by HoleIndex exactly as delivered, with no shift, unlike the zero-based round keys
		// in getTournamentGolferResult. A repeated index replaces the earlier entry, and a JSON
		// failure keeps the holes parsed so far.
		SparseArray<RoundStat> holeStats = new SparseArray<RoundStat>();
		
		try
		{
			JSONArray holeStackArray= getHoleStatJSON(courseId,days);
			
			for (int i = 0; i < holeStackArray.length(); i++){
				RoundStat holeStat = new RoundStat();
				
				JSONObject holeStackObject = holeStackArray.getJSONObject(i);
				
				int holeIndex = holeStackObject.getInt("HoleIndex");
								
				holeStat.setPar(holeStackObject.getInt("Par"));
								
				// HCPIndex is optional; when null, the hole's handicap index is left unset.
				if(!holeStackObject.isNull("HCPIndex")){
					holeStat.setHcpIndex(holeStackObject.getInt("HCPIndex"));
				}
				
				
				// HoleAverageStats is required, and it feeds both the brutto and the Stableford
				// min/max/average triples.
				JSONObject holeAverageStats = holeStackObject.getJSONObject("HoleAverageStats");
				
				MinMaxAvg bruttoStats = new MinMaxAvg();
				bruttoStats.setAvg(holeAverageStats.getDouble("Btto"));
				bruttoStats.setMin(holeAverageStats.getDouble("MinBtto"));
				bruttoStats.setMax(holeAverageStats.getDouble("MaxBtto"));
				
				holeStat.setBruttoStats(bruttoStats);
				
				MinMaxAvg stbStats = new MinMaxAvg();
				stbStats.setAvg(holeAverageStats.getDouble("Stbl"));
				stbStats.setMin(holeAverageStats.getDouble("MinStableFord"));
				stbStats.setMax(holeAverageStats.getDouble("MaxStableFord"));
				
				holeStat.setStbStats(stbStats);
							
				
				if(!holeStackObject.isNull("HoleParStats")){
					// HoleParStats is parsed with getRoundHoleStats, which reads counts per score
					// class, not with the per-par getRoundParStats.
					holeStat.setRoundHoleStats(getRoundHoleStats(holeStackObject.getJSONObject("HoleParStats")));
				}
				
				if(!holeStackObject.isNull("HoleMonthBruttoStats")){
					holeStat.setRoundMonthBruttoStats(getChartMonthValueData(holeStackObject.getJSONArray("HoleMonthBruttoStats")));
				}
				
				if(!holeStackObject.isNull("HoleMonthStblStats")){
					holeStat.setRoundMonthStblStats(getChartMonthValueData(holeStackObject.getJSONArray("HoleMonthStblStats")));
				}			
								
				holeStats.put(holeIndex, holeStat);
			}
		} catch (JSONException e)
		{
			Log.e(TAG, "JSONException during getCourseStat:" + e.getMessage());
			e.printStackTrace();		
		}
		
		return holeStats;
	}
	
	/**
	 * Reads the three per-par averages as doubles; each of Par3, Par4 and Par5 is required.
	 */
	private RoundParStats getRoundParStats(JSONObject stipRoundStatsItem) throws JSONException{
		RoundParStats roundStats = new RoundParStats();

		roundStats.setPar3(stipRoundStatsItem.getDouble("Par3"));
		roundStats.setPar4(stipRoundStatsItem.getDouble("Par4"));
		roundStats.setPar5(stipRoundStatsItem.getDouble("Par5"));
		
		return roundStats;
	}	
	
	/**
	 * Reads the count of holes in each score class, from eagle through triple bogey plus Other, as
	 * ints.
	 */
	private RoundHoleStats getRoundHoleStats(JSONObject stipRoundStatsItem) throws JSONException{
		RoundHoleStats roundStats = new RoundHoleStats();
		
		roundStats.setBirdie(stipRoundStatsItem.getInt("Birdie"));
		roundStats.setBogey(stipRoundStatsItem.getInt("Bogey"));
		roundStats.setDbogey(stipRoundStatsItem.getInt("Dbogey"));
		roundStats.setEagle(stipRoundStatsItem.getInt("Eagle"));
		roundStats.setOther(stipRoundStatsItem.getInt("Other"));
		roundStats.setPar(stipRoundStatsItem.getInt("Par"));
		roundStats.setTbogey(stipRoundStatsItem.getInt("Tbogey"));
		
		return roundStats;
	}	
	
	
	private List<ChartMonthValueData> getChartMonthValueData(JSONArray monthsArray) throws JSONException{
		List<ChartMonthValueData> chartMonthValueDatas = new ArrayList<ChartMonthValueData>();
		for (int i = 0; i < monthsArray.length(); i++){
			ChartMonthValueData monthData = new ChartMonthValueData();
			JSONObject monthItem = monthsArray.getJSONObject(i);
			monthData.setMonth(monthItem.getInt("Month"));
			monthData.setValue(monthItem.getDouble("Data"));
			
			chartMonthValueDatas.add(monthData);
		}
		// Sorted by ChartMonthValueData's own ordering, so the month order in the response does
		// not matter.
		Collections.sort(chartMonthValueDatas);
		
		return chartMonthValueDatas;
		
	}
	
	/**
	 * Converts seconds to milliseconds and hands them to DateHelper.UTCOtoLocalTime; for example
	 * 60 seconds is passed as 60000. Other timestamps in this class are built with new Date
	 * directly and do not use this helper.
	 */
	private Date linuxUTCToLocalTime(Long seconds) {
		return DateHelper.UTCOtoLocalTime(seconds * 1000);
	}

	public List<Integer> getCoursePlayedYears(Integer idCourse) throws IOException, JSONException {
		List<Integer> years = new ArrayList<Integer>();
		// No try here: network and JSON errors, and a null array, reach the caller directly.
		JSONArray yearsJsonArr = getCoursePlayedYearsJSON(idCourse);
		for (int i = 0; i < yearsJsonArr.length(); i++) {
			years.add(yearsJsonArr.getInt(i));
		}
		return years;
	}

	public CourseManagerStats getCourseManagerStats(int idCourse, Date dateFrom, Date dateTo, Boolean isIncompleteReceipts, String cashRegisterCode, Integer golferSellerId, String groupCode) throws IOException, WebServiceException {
		CourseManagerStats courseManagerStats = new CourseManagerStats();
		try
		{
			JSONObject jCourseManagerStats = getCourseManagerStatsJSON(idCourse, dateFrom, dateTo, isIncompleteReceipts, cashRegisterCode, golferSellerId, groupCode);
			// A non-OK code throws with ResultMessage. A JSON failure after this check returns the
			// partly filled object, not null.
			if (!jCourseManagerStats.getString("ResultCode").equals("OK"))
			{
				throw new WebServiceException(jCourseManagerStats.getString("ResultMessage"));
			}
			
			courseManagerStats.setComplete(jCourseManagerStats.getBoolean("IsComplete"));
			courseManagerStats.setActualCntBuggyOnCourse(jCourseManagerStats.getInt("ActualCntBuggyOnCourse"));
			courseManagerStats.setActualCntGolferOnAcademy(jCourseManagerStats.getInt("ActualCntGolferOnAcademy"));
			courseManagerStats.setActualCntGolferOnCourse(jCourseManagerStats.getInt("ActualCntGolferOnCourse"));
			courseManagerStats.setActualCntGolferWithCoach(jCourseManagerStats.getInt("ActualCntGolferWithCoach"));
			courseManagerStats.setAllowStatistic(jCourseManagerStats.getBoolean("AllowStatistic"));
			courseManagerStats.setComparisionFeeCountBeforeLastInterval(jCourseManagerStats.getDouble("ComparisionFeeCountBeforeLastInterval"));
			courseManagerStats.setComparisionFeeCountInterval(jCourseManagerStats.getDouble("ComparisionFeeCountInterval"));
			courseManagerStats.setComparisionFeeCountLastInterval(jCourseManagerStats.getDouble("ComparisionFeeCountLastInterval"));
			courseManagerStats.setComparisionFeeSumBeforeLastInterval(jCourseManagerStats.getDouble("ComparisionFeeSumBeforeLastInterval"));
			courseManagerStats.setComparisionFeeSumInterval(jCourseManagerStats.getDouble("ComparisionFeeSumInterval"));
			courseManagerStats.setComparisionFeeSumLastInterval(jCourseManagerStats.getDouble("ComparisionFeeSumLastInterval"));
			courseManagerStats.setComparisionHomeGolfersCountBeforeLastInterval(jCourseManagerStats.getDouble("ComparisionHomeGolfersCountBeforeLastInterval"));
			courseManagerStats.setComparisionHomeGolfersCountInterval(jCourseManagerStats.getDouble("ComparisionHomeGolfersCountInterval"));
			courseManagerStats.setComparisionHomeGolfersCountLastInterval(jCourseManagerStats.getDouble("ComparisionHomeGolfersCountLastInterval"));
			courseManagerStats.setComparisionReceptionSumBeforeLastInterval(jCourseManagerStats.getDouble("ComparisionReceptionSumBeforeLastInterval"));
			courseManagerStats.setComparisionReceptionSumInterval(jCourseManagerStats.getDouble("ComparisionReceptionSumInterval"));
			courseManagerStats.setComparisionReceptionSumLastInterval(jCourseManagerStats.getDouble("ComparisionReceptionSumLastInterval"));
			courseManagerStats.setDisCntBuggy(jCourseManagerStats.getDouble("DisCntBuggy"));
			courseManagerStats.setDisCntCoachLesson(jCourseManagerStats.getDouble("DisCntCoachLesson"));
			courseManagerStats.setDisCntGpHomeGolfer(jCourseManagerStats.getDouble("DisCntGpHomeGolfer"));
			courseManagerStats.setDisCntGpPaidGolfer(jCourseManagerStats.getDouble("DisCntGpPaidGolfer"));
			courseManagerStats.setDisSumBuggySales(jCourseManagerStats.getDouble("DisSumBuggySales"));
			courseManagerStats.setDisSumCoachSales(jCourseManagerStats.getDouble("DisSumCoachSales"));
			courseManagerStats.setDisSumGpSales(jCourseManagerStats.getDouble("DisSumGpSales"));
			courseManagerStats.setDisSumSales(jCourseManagerStats.getDouble("DisSumSales"));
			courseManagerStats.setNotArrivedCount(jCourseManagerStats.getInt("NotArrivedCount"));
			courseManagerStats.setNsDisItemCancel(jCourseManagerStats.getDouble("NsDisItemCancel"));
			courseManagerStats.setNsDisItemChangePrice(jCourseManagerStats.getDouble("NsDisItemChangePrice"));
			courseManagerStats.setNsDisItemDelete(jCourseManagerStats.getDouble("NsDisItemDelete"));
			courseManagerStats.setNsResItemDelete(jCourseManagerStats.getDouble("NsResItemDelete"));
			courseManagerStats.setResItemDelete(jCourseManagerStats.getDouble("ResItemDelete"));
			// DateFrom and DateTo are in seconds and are built with new Date directly, without
			// linuxUTCToLocalTime.
			courseManagerStats.setDateFrom(new Date(jCourseManagerStats.getLong("DateFrom") * 1000));
			courseManagerStats.setDateTo(new Date(jCourseManagerStats.getLong("DateTo") * 1000));
		} catch (JSONException e) {
			Log.e(TAG, "JSONException during getCourseManagerStats:" + e.getMessage());
			e.printStackTrace();
		}
		return courseManagerStats;
	}	
	
	public List<GameDiscount> getGolferDiscountInfo(Integer golferId, Date date, Integer courseId, String gameType, double price, long numRes, String orderType, int numFree, int numHoles) throws IOException {
		List<GameDiscount> discounts = new ArrayList<GameDiscount>();
		
		try
		{
			// The JSON call takes the course id before the golfer id. A failure while reading
			// entries keeps those already added, and the list is returned, not null.
			JSONArray discountsArr = getGolferDiscountInfoJSON(courseId, golferId, date, gameType, price, numRes, orderType, numFree, numHoles);
			for (int i = 0; i < discountsArr.length(); i++) {
				JSONObject  discount = discountsArr.getJSONObject(i);
				discounts.add(new GameDiscount(discount.getString("DiscountType"), discount.getDouble("Price"), discount.getString("Name")));
			}
		} catch (JSONException e) {
			Log.e(TAG, "JSONException during getGolferCgkInfo:" + e.getMessage());
			e.printStackTrace();
		}
		
		return discounts;
	}
	
	public List<GameDiscount> getSellerDiscountInfo(int idUser, Date date, int idCourse, String gameType) throws IOException {
		
		List<GameDiscount> discounts = new ArrayList<GameDiscount>();
		
		try
		{
			// Same GameDiscount mapping as the golfer variant, for a seller user; the list is
			// returned even after a parse failure.
			JSONArray discountsArr = getSellerDiscountInfoJSON(idCourse, idUser, date, gameType);
			for (int i = 0; i < discountsArr.length(); i++) {
				JSONObject  discount = discountsArr.getJSONObject(i);
				discounts.add(new GameDiscount(discount.getString("DiscountType"), discount.getDouble("Price"), discount.getString("Name")));
			}
		} catch (JSONException e) {
			Log.e(TAG, "JSONException during getGolferCgkInfo:" + e.getMessage());
			e.printStackTrace();
		}
		
		return discounts;
	}

	public Integer translateFederationIdToTeeTime(int federationId) throws IOException, WebServiceException {
		try
		{
			JSONObject resultObject = translateFederationIdToTeeTimeJSON(federationId);
			// Maps a federation id to the app's golfer id; unreadable JSON returns null instead of
			// an id.
			return resultObject.getInt("IdGolfer");
		} catch (JSONException e) {
			Log.e(TAG, "JSONException during getGolferCgkInfo:" + e.getMessage());
			e.printStackTrace();
			return null;
		}
	}
	
	public SelfCheckinResult makeSelfCheckin(int idCourse, int golferId, long idResItem, double gpsLat, double gpsLon) throws IOException{
		try
		{
			// Sends the check-in through makeAutoDispatch. Success is recorded only when
			// ResultType is exactly Success; ResultMessage is optional.
			JSONObject resultObject = makeAutoDispatch(idCourse, golferId, idResItem, gpsLat, gpsLon);
			SelfCheckinResult result = new SelfCheckinResult();
			result.setSuccess("Success".equals(resultObject.getString("ResultType")));
			result.setMessage(resultObject.optString("ResultMessage"));
			return result;
		} catch (JSONException e) {
			Log.e(TAG, "JSONException during getSelfCheckinInfo:" + e.getMessage());
			e.printStackTrace();
			return null;
		}
	}
	
	
	public SelfCheckin getSelfCheckinInfo(int idCourse, double gpsLat, double gpsLon) throws IOException{
		// The object is created before the fetch, so a JSON failure returns it with only the
		// fields set before the failing key.
		SelfCheckin autoDispatch = new SelfCheckin();
		try
		{
			JSONObject resultObject = getAutoDispatchInfo(idCourse, gpsLat, gpsLon);
			autoDispatch.setIsAvailable(resultObject.getBoolean("IsEnabled"));
			autoDispatch.setGpsOK(resultObject.getBoolean("IsGpsOk"));
			autoDispatch.setTimeOk(resultObject.getBoolean("IsTimeOk"));
			autoDispatch.setCourseName(resultObject.getString("CourseName"));
			autoDispatch.setGameType(resultObject.getString("GameType"));
			autoDispatch.setMinuteAfter(resultObject.getInt("MinuteAfter"));
			autoDispatch.setMinuteBefore(resultObject.getInt("MinuteBefore"));
			autoDispatch.setDistanceActual(resultObject.getInt("DistanceAct"));
			autoDispatch.setDistanceNeeded(resultObject.getInt("DistanceDef"));
			autoDispatch.setReason(resultObject.getString("Reason"));
			// TeeTime is in seconds and goes through linuxUTCToLocalTime.
			autoDispatch.setTeeTime(linuxUTCToLocalTime(resultObject.getLong("TeeTime")));
			autoDispatch.setIdResItem(resultObject.getLong("IdResItem"));
			autoDispatch.setResultMessage(resultObject.optString("ResultMessage"));
		} catch (JSONException e) {
			Log.e(TAG, "JSONException during getSelfCheckinInfo:" + e.getMessage());
			e.printStackTrace();
		}
		return autoDispatch;
	}

	public boolean setSendNewsletter(int golferId, boolean sendNewsletter) throws IOException{
		try
		{
			// The response is not read; true unless the fetch throws JSONException, which gives
			// false.
			setSendNewsletterJSON(golferId, sendNewsletter);
			return true;
		} catch (JSONException e) {
			Log.e(TAG, "JSONException during getSelfCheckinInfo:" + e.getMessage());
			e.printStackTrace();
			return false;
		}
	}

	public long pushRegistrationAndroidDevice(long userId, String deviceToken) throws IOException, JSONException
	{
		// Registers the device with the user id and token and returns the DeviceId the server
		// assigns; JSON errors reach the caller.
		return pushRegistrationAndroidDeviceJSON(userId, deviceToken).getLong("DeviceId");
	}

	public long pushRegistrationAndroidDevice(Long userId, String deviceToken, DisplayMetrics dm) throws IOException, JSONException
	{
		// Same as the overload above, with the DisplayMetrics also forwarded to the request.
		return pushRegistrationAndroidDeviceJSON(userId, deviceToken, dm).getLong("DeviceId");
	}

	public long pushRegisterAndroidNotifications(long deviceId, String deviceToken, String languageCode) throws IOException, JSONException
	{
		// The app code from TTCloudPrefs is trimmed before sending, and the returned RegId
		// identifies the notification registration.
		return pushRegisterAndroidNotificationsJSON(deviceId, TTCloudPrefs.getAppCode().trim(), deviceToken, languageCode).getLong("RegId");
	}

	public boolean pushUnregisterAndroidNotifications(long userId) throws IOException, JSONException, WebServiceException
	{
		// Like the other push actions below, this returns true only on OK and throws with Message
		// otherwise; JSON errors are not caught.
		JSONObject resultObject = pushUnregisterAndroidNotificationsJSON(userId);
		if (!resultObject.getString("ResultCode").equals("OK")) 
		{
			throw new WebServiceException(resultObject.getString("Message"));
		}
		return true;
	}

	public boolean pushHasNotificationsActive(long deviceId) throws IOException, JSONException
	{
		// Returns the Result flag as delivered; a missing flag throws JSONException.
		return pushHasNotificationsActiveJSON(deviceId).getBoolean("Result");
	}

	public boolean pushActiveNotifications(long deviceId) throws IOException, JSONException, WebServiceException
	{
		JSONObject resultObject = pushActiveNotificationsJSON(deviceId);
		if (!resultObject.getString("ResultCode").equals("OK")) {
			throw new WebServiceException(resultObject.getString("Message"));
		}
		return true;
	}
	
	public boolean pushMarAsRead(int notificationId, long deviceId) throws IOException, JSONException, WebServiceException
	{
		// Marks one notification as read for this device; a non-OK code throws with Message.
		JSONObject resultObject = pushMarAsReadAsynchJSON(notificationId, deviceId);
		if (!resultObject.getString("ResultCode").equals("OK")) {
			throw new WebServiceException(resultObject.getString("Message"));
		}
		return true;
	}
		
	public boolean pushDeactiveNotifications(long deviceId) throws IOException, JSONException, WebServiceException
	{
		JSONObject resultObject = pushDeactiveNotificationsJSON(deviceId);
		if (!resultObject.getString("ResultCode").equals("OK")) {
			throw new WebServiceException(resultObject.getString("Message"));
		}
		return true;
	}
	
	public List<Chanel> pushGetMessageChanel(long deviceId) throws IOException, JSONException
	{
		List<Chanel> channels = new ArrayList<Chanel>();
		JSONObject resultObject = pushGetMessageChanelJSON(deviceId);
		// Channels is required; each channel keeps its id, code, texts and whether the device has
		// it selected.
		JSONArray channelArray = resultObject.getJSONArray("Channels");
		for (int i = 0; i < channelArray.length(); i++)
		{
			Chanel push = new Chanel();
			JSONObject channelObject = channelArray.getJSONObject(i);
			push.setId(channelObject.getLong("Id"));
			push.setCode(channelObject.getString("Code"));
			push.setDescription(channelObject.getString("Description"));
			push.setName(channelObject.getString("Name"));
			push.setSelected(channelObject.getBoolean("Selected"));
			channels.add(push);
		}
		return channels;
	}
	
	public boolean pushSelectMessageChanel(long deviceId, long channelId) throws IOException, JSONException, WebServiceException
	{
		JSONObject resultObject = pushSelectMessageChanelJSON(deviceId, channelId);
		// The channel calls read the failure text from the lowercase message key, not from
		// Message.
		if (!resultObject.getString("ResultCode").equals("OK")) {
			throw new WebServiceException(resultObject.getString("message"));
		}
		return true;
	}
	
	public boolean pushSelectMessageChanelByCode(long deviceId, String channelCode) throws IOException, JSONException, WebServiceException
	{
		JSONObject resultObject = pushSelectMessageChanelByCodeJSON(deviceId, channelCode);
		if (!resultObject.getString("ResultCode").equals("OK")) {
			throw new WebServiceException(resultObject.getString("message"));
		}
		return true;
	}
	
	public boolean pushUnselectMessageChanel(long deviceId, long channelId) throws IOException, JSONException, WebServiceException
	{
		JSONObject resultObject = pushUnselectMessageChanelJSON(deviceId, channelId);
		if (!resultObject.getString("ResultCode").equals("OK")) {
			throw new WebServiceException(resultObject.getString("message"));
		}
		return true;
	}
	
	public boolean pushUnselectMessageChanelByCode(long deviceId, String channelCode) throws IOException, JSONException, WebServiceException
	{
		JSONObject resultObject = pushUnselectMessageChanelByCodeJSON(deviceId, channelCode);
		if (!resultObject.getString("ResultCode").equals("OK")) {
			throw new WebServiceException(resultObject.getString("message"));
		}
		return true;
	}
	
	public String pushGetMessageText(String notificationId) throws IOException, JSONException, WebServiceException
	{
		JSONObject resultObject = pushGetMessageTextJSON(notificationId);
		// On OK, the notification text is returned from Result; otherwise a WebServiceException
		// carries Message.
		if (!resultObject.getString("ResultCode").equals("OK"))
		{
			throw new WebServiceException(resultObject.getString("Message"));
		}
		return resultObject.getString("Result");
	}

	protected boolean pushUnselectCourse(int idCourse, int golferId) throws IOException, JSONException, WebServiceException
	{
		// Protected; removes the course for this golfer, with the same OK-or-throw handling as the
		// public push calls.
		JSONObject resultObject = pushUnselectCourseJSON(idCourse, golferId);
		if (!resultObject.getString("ResultCode").equals("OK")) 
		{
			throw new WebServiceException(resultObject.getString("Message"));
		}
		return true;
	}

	protected boolean pushSelectCourse(int idCourse, int golferId) throws IOException, JSONException, WebServiceException
	{
		// Protected counterpart of pushUnselectCourse, with the same result handling.
		JSONObject resultObject = pushSelectCourseJSON(idCourse, golferId);
		if (!resultObject.getString("ResultCode").equals("OK")) 
		{
			throw new WebServiceException(resultObject.getString("Message"));
		}
		return true;
	}

	protected List<Course> pushGetCourses(int deviceId) throws IOException, JSONException
	{
		// Only id and name are filled; the other Course fields keep their defaults.
		JSONArray courseArray = pushGetCoursesJSON(deviceId);
		List<Course> courses = new ArrayList<Course>();
		for (int i = 0; i < courseArray.length(); i++)
		{
			JSONObject courseObject = courseArray.getJSONObject(i);
			Course push = new Course();
			push.setId(courseObject.getInt("IdCourse"));
			push.setName(courseObject.getString("Name"));
			courses.add(push);
		}
		return courses;
	}
	
	public List<Image> getGalleryList(Context appCon, String language) throws IOException, JSONException
	{
		JSONObject response = null;
		try
		{
			// A JSONException from the fetch is logged and yields an empty list. Errors while
			// reading galleryImages itself reach the caller, since only the fetch is inside the
			// try.
			response = getGalleryListJSON(appCon, language);
		} catch (JSONException e)
		{
			Log.e(TAG, "JSON Exception in getNewsList " + e.getMessage());
		}
		List<Image> objects = new ArrayList<Image>();
		if (response == null)
		{
			return objects;
		}
		// get array of JsonImage objects
		JSONArray galleryArray = response.getJSONArray("galleryImages");
		// convert to List<Image>
		for (int i = 0; i < galleryArray.length(); i++)
		{
			JSONObject jsonImage = galleryArray.getJSONObject(i);
			Image im = new Image();
			im.setFullURL(jsonImage.getString("full "));
			im.setPreviewURL(jsonImage.getString("thumb"));
			im.setDescription(jsonImage.getString("text "));
			objects.add(im);
		}

		return objects;
	}
	
	public List<Webcam> getWebcamsList(Context appCon, String language) throws IOException, JSONException
	{
		JSONObject response = null;
		try
		{
			// Same pattern as the gallery: a fetch failure gives an empty list, and mapping errors
			// propagate.
			response = getWebcamsListJSON(appCon, language);
		} catch (JSONException e)
		{
			Log.e(TAG, "JSON Exception in getNewsList " + e.getMessage());
		}
		List<Webcam> objects = new ArrayList<Webcam>();
		if (response == null)
		{
			return objects;
		}
		// get array of webcam objects
		JSONArray galleryArray = response.getJSONArray("webcams");
		// convert to List<Webcam>
		for (int i = 0; i < galleryArray.length(); i++)
		{
			JSONObject jsonImage = galleryArray.getJSONObject(i);
			Webcam im = new Webcam();
			im.setFullImageUrl(jsonImage.getString("full "));
			im.setThumbImageUrl(jsonImage.getString("thumb"));
			im.setText(jsonImage.getString("text "));
			objects.add(im);
		}

		return objects;
	}

	public List<News> getNewsList(int take, int skip, Context appCon, String language) throws IOException, JSONException
	{

		JSONObject response = null;
		try
		{
			// take and skip are forwarded to the request for paging; a fetch failure gives an
			// empty list.
			response = getNewsListJSON(take, skip, appCon, language);
		} catch (JSONException e)
		{
			Log.e(TAG, "JSON Exception in getNewsList " + e.getMessage());
		}
		List<News> objects = new ArrayList<News>();
		if (response == null)
		{
			return objects;
		}
		// get array of JsonNews objects
		JSONArray newsArray = response.getJSONArray("news");
		// convert to List<News>
		for (int i = 0; i < newsArray.length(); i++)
		{
			JSONObject jsonNews = newsArray.getJSONObject(i);
			News n = new News();
			n.setId(jsonNews.getInt("id"));
			n.setTitle(jsonNews.getString("title"));
			// description and detailUrl are optional, while title and imageUrl are required.
			if (!jsonNews.isNull("description"))
			{
				n.setSubtitle(jsonNews.getString("description"));
			}
			n.setImageUrl(jsonNews.getString("imageUrl"));
			if (!jsonNews.isNull("detailUrl"))
			{
				n.setDetailUrl(jsonNews.getString("detailUrl"));
			}
			// The image URL is set twice: first raw, then replaced with the value cleaned by
			// StringHelper.removeCharsForURL.
			n.setImageUrl(StringHelper.removeCharsForURL(n.getImageUrl()));
			objects.add(n);
		}
		return objects;
	}

	public NewDetail getNewsDetail(String language, Integer gmNewsId, Context appCon) throws IOException, JSONException
	{
		JSONObject respObject = getNewsDetailJSON(language, gmNewsId, appCon);
		// The article sits under the key newie; its title and body are required.
		JSONObject jobj = respObject.getJSONObject("newie");
		NewDetail detail = new NewDetail();
		detail.setTitle(jobj.getString("title"));
		detail.setBody(jobj.getString("body"));

		if (!jobj.isNull("image"))
		{
			// image may be an array, whose first element is used when it is not empty, or a single
			// object. Both forms go through getImageFromJson.
			if (jobj.optJSONArray("image") != null && jobj.getJSONArray("image").length() > 0) {
				detail.setMainImage(getImageFromJson(jobj.getJSONArray("image").getJSONObject(0)));
			} else if (jobj.optJSONObject("image") != null) {
				detail.setMainImage(getImageFromJson(jobj.getJSONObject("image")));
			}
		}
		if (!jobj.isNull("galleryImages")) {
			// Gallery images are set only for a non-empty array, so an empty gallery leaves the
			// list unset.
			if (jobj.getJSONArray("galleryImages").length() > 0) {
				detail.setGalleryImageList(getImages(jobj.getJSONArray("galleryImages")));
			}
		}
		return detail;
	}

	public List<PushMessage> getPushNotificationList(long deviceId) throws IOException, JSONException
	{
		// Notifications is required; network and JSON errors reach the caller.
		JSONArray messgesArray = getPushNotificationListJSON(deviceId).getJSONArray("Notifications");
		List<PushMessage> messages = new ArrayList<PushMessage>();
		for (int i = 0; i < messgesArray.length(); i++)
		{
			JSONObject messageObject = messgesArray.getJSONObject(i);
			PushMessage push = new PushMessage();
			push.id = messageObject.getInt("Id");
			push.title = messageObject.getString("Title");
			push.shortText = messageObject.getString("Description");
			push.category = messageObject.getString("Category");
			push.sender = messageObject.getString("Sender");
			// CustomData is kept as the raw JSONArray for callers to read.
			push.extra = messageObject.getJSONArray("CustomData");
			// Only the exact State Read counts as read; any other state means unread.
			push.isRead = messageObject.getString("State").equals("Read") ? true : false;
			long t = messageObject.getLong("Date");
			// Date is in seconds and is multiplied by 1000 for Date.
			push.date = new Date(t*1000);
			messages.add(push);
		}
		return messages;
	}
	
	public List<StoreOffer> getTeeTimeStoreOffers() throws IOException, JSONException
	{
		// All store offer keys are lowercase, and the three prices are read as doubles.
		JSONArray offersArray = getTeeTimeStoreOffersJSON();
		List<StoreOffer> offers = new ArrayList<StoreOffer>();
		for (int i = 0; i < offersArray.length(); i++)
		{
			JSONObject offerObject = offersArray.getJSONObject(i);
			StoreOffer offer = new StoreOffer();
			offer.name = offerObject.getString("name");
			offer.price = offerObject.getDouble("price");
			offer.wfPrice = offerObject.getDouble("price_wf");
			offer.salePrice = offerObject.getDouble("price_sale");
			offer.link = offerObject.getString("link");
			offer.imageUrl = offerObject.getString("img");
			offer.sale = offerObject.getString("sale");
			offers.add(offer);
		}
		return offers;
	}

	public int getPushNotificationUnreadCount(long deviceId) throws IOException, JSONException
	{
		
		int res = 0;
		// Returns the Result count; a missing count throws JSONException to the caller.
		JSONObject resultObject = getPushNotificationUnreadCountJSON(deviceId);
		res = resultObject.getInt("Result");
		return res;
	}
	
	/**
	 * Maps each gallery entry with getImageFromJson, in order.
	 */
	private List<Image> getImages(JSONArray galleryArray) throws JSONException {
		List<Image> images = new ArrayList<Image>();
		for (int i = 0; i < galleryArray.length(); i++) {
			images.add(getImageFromJson(galleryArray.getJSONObject(i)));
		}

		return images;
	}

	private Image getImageFromJson(JSONObject jobj) throws JSONException {
		Image i = new Image();
		// Reads the keys full and thumb; no title or description is set.
		i.setFullURL(jobj.getString("full"));
		i.setPreviewURL(jobj.getString("thumb"));
		return i;
	}

	protected SparseArray<CGKSummary> getCGKSummary(Date date) throws IOException, JSONException {

		// Summaries are keyed by IdCourse in a SparseArray; a repeated course id replaces the
		// earlier summary.
		JSONArray resultsArray = getCGKSummaryJSON(date);
		SparseArray<CGKSummary> summaries = new SparseArray<CGKSummary>();
		for (int i = 0; i < resultsArray.length(); i++) {
			JSONObject summaryObject = resultsArray.getJSONObject(i);
			CGKSummary summary = new CGKSummary();
			summary.setCategory(summaryObject.getString("Category"));
			summary.setCgkCount(summaryObject.getInt("CgkCount"));
			summary.setCourseId(summaryObject.getInt("IdCourse"));
			summaries.put(summary.getCourseId(), summary);
		}
		return summaries;
	}

	protected GolfCourseBirdie getBirdieCard(String imageThumpResolution, String appLanguage, Context con) throws IOException, JSONException {
		
		SharedPreferences prefs = con.getSharedPreferences(PROP_CASCHE_PREF, Context.MODE_PRIVATE);
		JSONObject course = null;
		
		
		// With a network reported, the golfCourse object is fetched and its text committed to the
		// cache. Without one, the last cached text is parsed.
		if (Network.isNetworkAvailable(con)) {
			course = getBirdieCardJSON(imageThumpResolution, appLanguage).getJSONObject("golfCourse");
			// commit writes the cache synchronously before the mapping starts, so the new text
			// stays cached even if mapping fails below.
			prefs.edit().putString(PROP_BIRDIE_CARD_JSON, course.toString()).commit();
		} else {
			String courseJsonString = prefs.getString(PROP_BIRDIE_CARD_JSON, "");
			// If nothing readable was cached, the JSONObject constructor throws JSONException to
			// the caller.
			course = new JSONObject(courseJsonString);
		}		
		
		GolfCourseBirdie birdie = new GolfCourseBirdie();
		// The course image URL and body are required, and every hole needs imageUrl, body and
		// number.
		birdie.setImageUrl(course.getString("imageUrl"));
		birdie.setBody(course.getString("body"));

		JSONArray holes = course.getJSONArray("holes");
		
		for (int i = 0; i < holes.length(); i++) {
			JSONObject hole = holes.getJSONObject(i);
			HoleBirdie holeObject = new HoleBirdie();
			holeObject.setImageUrl(hole.getString("imageUrl"));
			holeObject.setBody(hole.getString("body"));
			holeObject.setNumber(hole.getString("number"));
			birdie.getHoles().add(holeObject);
		}

		return birdie;
	}

	protected List<Integer> getSimulatorTimes(Date selected, int id) throws IOException, JSONException {
		List<Integer> availableTimes = new ArrayList<Integer>();		

		JSONObject obj = getSimulatorTimesJSON(selected, id);
		// AvailableTimes is read as ints in response order, with no conversion.
		JSONArray times = obj.getJSONArray("AvailableTimes");
		for (int i = 0; i < times.length(); i++) {
			availableTimes.add(times.getInt(i));
		}

		return availableTimes;
	}

	protected List<CashBackCourse> getCashBackCourses() throws IOException, JSONException {
		
		// Maps code and name only; network and JSON errors reach the caller.
		JSONArray jCourses = getCashBackCoursesJSON();
		List<CashBackCourse> cashBackCourses = new ArrayList<CashBackCourse>();
		for (int i = 0; i < jCourses.length(); i++) {
			JSONObject jCourse = jCourses.getJSONObject(i);
			CashBackCourse course = new CashBackCourse();
			course.setCode(jCourse.getString("code"));
			course.setName(jCourse.getString("name"));
			cashBackCourses.add(course);
		}
		
		return cashBackCourses;
	}
	
	public CashBack getCashBack(Integer golferId) throws IOException, JSONException {
		CashBack cashBack = new CashBack();
		

			// No try: network and JSON errors reach the caller. The club card id comes from the
			// IdCluCard key.
			JSONObject jCashBack = getCashBackJSON(golferId);
			
			cashBack.setAmount(jCashBack.getDouble("Amount"));
			cashBack.setIdClubCard(jCashBack.getInt("IdCluCard"));
		
		return cashBack;
		
	}
	
	
	public boolean isCashBackPossible(Integer golferId) throws IOException, JSONException {
		 // Returns IsPossible as delivered; a missing flag throws JSONException.
		 JSONObject jIsCashBackPossible = getIsCashBackPossible(golferId);
		 return jIsCashBackPossible.getBoolean("IsPossible");
	}
	
	public boolean resetPassword(String email) throws IOException, JSONException, WebServiceException {
		// The email is URL-encoded and put into the RESET_PASSWORD template by a plain text
		// replace of "{email}".
		String url = RESET_PASSWORD.replace("{email}", URLEncoder.encode(email, "UTF-8"));
		
		// getJsonObject fetches the filled-in URL; a non-OK code throws with Message.
		JSONObject jObj = getJsonObject(url);
		if (!jObj.getString("ResultCode").equals("OK")) {
			throw new WebServiceException(jObj.getString("Message"));
		}
		return true;
	}

	public List<CoursePartition> getCoursePartitions(Integer idCourse) throws IOException {
		try {
			// Each partition keeps its id and name; a JSON failure returns null.
			JSONArray coursePartionArray = getCoursePartitionJSON(idCourse);
			List<CoursePartition> cPartitions = new ArrayList<CoursePartition>();

			for (int i = 0; i < coursePartionArray.length(); i++) {
				JSONObject obj = coursePartionArray.getJSONObject(i);
				CoursePartition courseParition = new CoursePartition();
				courseParition.setPartitionId(obj.getInt("IdCoursePartition"));
				courseParition.setName(obj.getString("Name"));
				cPartitions.add(courseParition);
			}

			return cPartitions;

		} catch (JSONException e) {
			Log.e(TAG, "JSONException during getting course partitions:" + e.getMessage());
			e.printStackTrace();
			return null;
		}

	}

	public List<Integer> getAllowedRangeMeasureCoursesForUser(Integer idGolfer) throws IOException {
		try {
			// The response is a plain array of course ids, read as ints.
			JSONArray coursePartionArray = getAllowedRangeMeasureCoursesForUserJSON(idGolfer);
			List<Integer> idCourses = new ArrayList<Integer>();

			for (int i = 0; i < coursePartionArray.length(); i++) {
				idCourses.add(coursePartionArray.getInt(i));
			}

			return idCourses;

		} catch (JSONException e) {
			Log.e(TAG, "JSONException during getting course partitions:" + e.getMessage());
			e.printStackTrace();
			return null;
		}
	}

	public boolean postHoleDefinitionForEntity(Integer partitionId, Integer userId, PositionInfo positionInfo, HoleLocationType locationType) throws IOException {
		try {
			// Maps the location type to the entity code sent with the position; a type with no
			// case keeps the initial value.
			String entityType = "";
			switch (locationType) {
				case RED: {
					entityType = "TEE_RED";
					break;
				}
				case YELLOW: {
					entityType = "TEE_YELLOW";
					break;
				}
				case BLUE: {
					entityType = "TEE_BLUE";
					break;
				}
				case BLACK: {
					entityType = "TEE_BLACK";
					break;
				}
				case WHITE: {
					entityType = "TEE_WHITE";
					break;
				}
				case GREEN_START: {
					entityType = "GREEN_START";
					break;
				}
				case GREEN_CENTER: {
					entityType = "GREEN_CENTER";
					break;
				}
				case GREEN_END: {
					entityType = "GREEN_END";
					break;
				}
			}
			
			String result = postHoleDefinitionForEntityJSON(partitionId, userId, positionInfo, entityType);
			// The raw response text is parsed here, and Success is read from the nested
			// WriteRangePositionResult. Any exception, IOException included, gives false.
			JSONObject jObj = new JSONObject(result).getJSONObject("WriteRangePositionResult"); 
			return jObj.getBoolean("Success");
		} catch (Exception e) {
			Log.e(TAG, "JSONException during getting TeeTime fee:" + e.getMessage());
			e.printStackTrace();
			return false;
		}
	}

	public HoleData getHoleDefinitionForCoursePartition(Integer idCoursePartition, int holeNumber) throws IOException {
		try {
			// Builds the HoleData for one hole. Its keys (GPS LAT, GPS LON, HEIGHT, ENTITY_TYPE)
			// differ from the all-holes calls, which read GPSLat and EntityType.
			JSONArray hArray = getHoleDefinitionForCoursePartitionJSON(idCoursePartition, holeNumber);
			
			HoleData hole = new HoleData();
			hole.setIdCoursePartition(idCoursePartition);
			hole.setHoleNumber(holeNumber);
			
			for (int i = 0; i < hArray.length(); i++) {
				JSONObject obj = hArray.getJSONObject(i);
				PositionInfo position = new PositionInfo();
				position.setCoords(new LatLng(obj.getDouble("GPS LAT"), obj.getDouble("GPS LON")));
				// Height, tolerance and user id default to 0 when missing, so only the coordinates
				// and the entity type are required.
				position.setAltitude(obj.optDouble("HEIGHT", 0));
				position.setAccuracy(obj.optDouble("tolerance", 0));
				position.setDeviceId(obj.optString("DEVICE_ID", ""));
				position.setUserId(obj.optInt("IDUSER", 0));
				String entityType = obj.getString("ENTITY_TYPE");
				// An entity type outside the eight listed codes matches no case, and that position
				// is dropped.
				switch (entityType) {
					case "TEE_RED": {
						hole.setSomeLocationPosition(HoleLocationType.RED, position);
						break;
					}
					case "TEE_YELLOW": {
						hole.setSomeLocationPosition(HoleLocationType.YELLOW, position);
						break;
					}
					case "TEE_BLUE": {
						hole.setSomeLocationPosition(HoleLocationType.BLUE, position);
						break;
					}
					case "TEE_BLACK": {
						hole.setSomeLocationPosition(HoleLocationType.BLACK, position);
						break;
					}
					case "TEE_WHITE": {
						hole.setSomeLocationPosition(HoleLocationType.WHITE, position);
						break;
					}
					case "GREEN_START": {
						hole.setSomeLocationPosition(HoleLocationType.GREEN_START, position);
						break;
					}
					case "GREEN_CENTER": {
						hole.setSomeLocationPosition(HoleLocationType.GREEN_CENTER, position);
						break;
					}
					case "GREEN_END": {
						hole.setSomeLocationPosition(HoleLocationType.GREEN_END, position);
						break;
					}
				}
				
			}
			
			return hole;
		} catch (JSONException e) {
			Log.e(TAG, "JSONException during getting TeeTime fee:" + e.getMessage());
			e.printStackTrace();
			return null;
		}
	}

	public List<HoleData> getAllHolesDefinitionForCoursePartition(Integer idCoursePartition) throws IOException {
		try {
			List<HoleData> holes = new ArrayList<HoleData>();
			
			// Two requests: first the list of holes, then every position for the partition. Holes
			// are built first so the positions can be attached by number.
			JSONArray allHolesArray = getHolesListForCoursePartitionJSON(idCoursePartition);
			JSONArray hArray = getAllHoleDefinitionForCoursePartitionJSON(idCoursePartition);
			
			for (int i = 0; i < allHolesArray.length(); i++) {
				JSONObject obj = allHolesArray.getJSONObject(i);
				
				HoleData hole = new HoleData();
				hole.setIdCoursePartition(idCoursePartition);						
				hole.setHoleNumber(obj.getInt("OrdinalNumber"));
				hole.setName(obj.getString("Name"));
				
				holes.add(hole);
			}
			
			for (int i = 0; i < hArray.length(); i++) {
				JSONObject obj = hArray.getJSONObject(i);
				PositionInfo position = new PositionInfo();
				position.setCoords(new LatLng(obj.getDouble("GPSLat"), obj.getDouble("GPSLon")));
				position.setAltitude(obj.optDouble("Height", 0));
				position.setIdPosition(obj.optLong("IdRangePosition", 0));
				position.setAccuracy(obj.optDouble("tolerance", 0));
				position.setDeviceId(obj.optString("DEVICE_ID", ""));
				position.setUserId(obj.optInt("IDUSER", 0));
				
				HoleData hole = null;
				// HoleIndex, 0 when missing, is matched against OrdinalNumber. The loop does not
				// stop at a match, so with duplicate numbers the last matching hole wins;
				// positions with no matching hole are dropped.
				for (int j = 0; j < holes.size(); j++) {
					if (holes.get(j).getHoleNumber() == obj.optInt("HoleIndex", 0)) {
						hole = holes.get(j);
					}
				}
				
				if (hole != null) {
					String entityType = obj.getString("EntityType");
					switch (entityType) {
						case "TEE_RED": {
							hole.setSomeLocationPosition(HoleLocationType.RED, position);
							break;
						}
						case "TEE_YELLOW": {
							hole.setSomeLocationPosition(HoleLocationType.YELLOW, position);
							break;
						}
						case "TEE_BLUE": {
							hole.setSomeLocationPosition(HoleLocationType.BLUE, position);
							break;
						}
						case "TEE_BLACK": {
							hole.setSomeLocationPosition(HoleLocationType.BLACK, position);
							break;
						}
						case "TEE_WHITE": {
							hole.setSomeLocationPosition(HoleLocationType.WHITE, position);
							break;
						}
						case "GREEN_START": {
							hole.setSomeLocationPosition(HoleLocationType.GREEN_START, position);
							break;
						}
						case "GREEN_CENTER": {
							hole.setSomeLocationPosition(HoleLocationType.GREEN_CENTER, position);
							break;
						}
						case "GREEN_END": {
							hole.setSomeLocationPosition(HoleLocationType.GREEN_END, position);
							break;
						}
					}
				}
			}
			
			return holes;
		} catch (JSONException e) {
			Log.e(TAG, "JSONException during getting TeeTime fee:" + e.getMessage());
			e.printStackTrace();
			return null;
		}
	}

	public List<HoleData> getAllHolesDefinitionForStipulatedRound(Integer idStipReound) throws IOException {
		try
		{
			List<HoleData> holes = new ArrayList<HoleData>();
			
			// Rows are grouped into holes by consecutive HoleIndex, so they must arrive grouped by
			// hole. For example indexes 1,1,2,2,1 give three HoleData objects (1, 2, 1). No
			// partition id is set.
			JSONArray hArray = getAllHoleDefinitionForStipRoundJSON(idStipReound);
			HoleData currentHole = null;
			for (int i = 0; i < hArray.length(); i++) {
				
				
				JSONObject obj = hArray.getJSONObject(i);
				PositionInfo position = new PositionInfo();
				position.setCoords(new LatLng(obj.getDouble("GPSLat"), obj.getDouble("GPSLon")));
				position.setAltitude(obj.optDouble("Height", 0));
				position.setIdPosition(obj.optLong("IdRangePosition", 0));
				position.setAccuracy(obj.optDouble("tolerance", 0));
				
	
				
				// The first row opens a hole; a change of index closes the current hole and opens
				// a new one.
				if (currentHole == null) {
					currentHole = new HoleData();
					currentHole.setHoleNumber(obj.getInt("HoleIndex"));
				} else if ( currentHole.getHoleNumber() != obj.getInt("HoleIndex")) {
					holes.add(currentHole);
					currentHole = new HoleData();
					currentHole.setHoleNumber(obj.getInt("HoleIndex"));
				}
				
				
				String entityType = obj.getString("EntityType");
				switch (entityType) {
					case "TEE_RED": {
						currentHole.setSomeLocationPosition(HoleLocationType.RED, position);
						break;
					}
					case "TEE_YELLOW": {
						currentHole.setSomeLocationPosition(HoleLocationType.YELLOW, position);
						break;
					}
					case "TEE_BLUE": {
						currentHole.setSomeLocationPosition(HoleLocationType.BLUE, position);
						break;
					}
					case "TEE_BLACK": {
						currentHole.setSomeLocationPosition(HoleLocationType.BLACK, position);
						break;
					}
					case "TEE_WHITE": {
						currentHole.setSomeLocationPosition(HoleLocationType.WHITE, position);
						break;
					}
					case "GREEN_START": {
						currentHole.setSomeLocationPosition(HoleLocationType.GREEN_START, position);
						break;
					}
					case "GREEN_CENTER": {
						currentHole.setSomeLocationPosition(HoleLocationType.GREEN_CENTER, position);
						break;
					}
					case "GREEN_END": {
						currentHole.setSomeLocationPosition(HoleLocationType.GREEN_END, position);
						break;
					}
				}
				
			}
			
			// The last hole is added only here, since holes are added inside the loop only when
			// the index changes; an empty array gives an empty list.
			if (currentHole != null) {
				holes.add(currentHole);
			}
			
			return holes;
		} catch (JSONException e) {
			Log.e(TAG, "JSONException during getting TeeTime fee:" + e.getMessage());
			e.printStackTrace();
			return null;
		}
	}

	public List<HoleLocationType> getEntityTypesForCoursePartition(Integer idCoursePartition) throws IOException {
		try {
			List<HoleLocationType> types = new ArrayList<HoleLocationType>();
			// Each EntityType code maps to its enum in response order; unknown codes are skipped
			// and duplicates are kept.
			JSONArray typesArray = getEntityTypesForCoursePartitionJSON(idCoursePartition);
			for (int i = 0; i < typesArray.length(); i++) {
				JSONObject obj = typesArray.getJSONObject(i);
				String entityType = obj.getString("EntityType");
				switch (entityType) {
					case "TEE_RED": {
						types.add(HoleLocationType.RED);
						break;
					}
					case "TEE_YELLOW": {
						types.add(HoleLocationType.YELLOW);
						break;
					}
					case "TEE_BLUE": {
						types.add(HoleLocationType.BLUE);
						break;
					}
					case "TEE_BLACK": {
						types.add(HoleLocationType.BLACK);
						break;
					}
					case "TEE_WHITE": {
						types.add(HoleLocationType.WHITE);
						break;
					}
					case "GREEN_START": {
						types.add(HoleLocationType.GREEN_START);
						break;
					}
					case "GREEN_CENTER": {
						types.add(HoleLocationType.GREEN_CENTER);
						break;
					}
					case "GREEN_END": {
						types.add(HoleLocationType.GREEN_END);
						break;
					}
				}
			}
			
			return types;
		} catch (JSONException e) {
			Log.e(TAG, "JSONException during getting TeeTime fee:" + e.getMessage());
			e.printStackTrace();
			return null;
		}
	}

}
