/*
 * Persists the app's user choices in a private SharedPreferences file and reads them back with
 * fixed defaults, mostly -1 for "nothing chosen". Each setter opens its own editor, so values are
 * saved one key at a time; most use apply, while the tournament state and region setters and the
 * cash-back string use commit. Some values are packed into strings: the own-game score as
 * comma-separated numbers, tournament courses as id#name% records, and favorites as a comma list.
 * setGlobalSelectedState passes one state on to each section whose list in StateDataSource
 * contains it. Tournament course lookup switches between the stored records and the
 * favorite-course database, and the TtSettings held here lives only in memory.
 */
package cz.seltevex.teetimebase.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseIntArray;

import cz.seltevex.teetimebase.AppController;
import cz.seltevex.teetimebase.datasource.FavoriteCourseDataSource;
import cz.seltevex.teetimebase.datasource.StateDataSource;
import cz.seltevex.teetimebase.model.cashback.CashBackCourse;
import cz.seltevex.teetimebase.push.TTCloudPrefs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;

public class SettingManager {

	/**
	 * Static, so every SettingManager instance sees the same TtSettings; it is never written to
	 * preferences and stays null until setSettingsConfiguration is called.
	 */
	private static TtSettings ttSettings;
	private SharedPreferences prefs;
	/**
	 * Kept for the data sources and UserManager instances that some methods create on demand.
	 */
	private Context context;
	private static String PROP_SETTINGS_PREF_NAME = "settings_pref";
	
	private static String PROP_COURSE_APP_COURSE_ID = "course_app_course_id";
	private static String PROP_DEV_MODE = "dev_mode";
	
	private static String PROP_RES_SELECTED_REGION = "res_sel_region";
	private static String PROP_RES_SELECTED_COURSE = "res_sel_course";
	private static String PROP_RES_SELECTED_STATE = "res_sel_state";
	private static String PROP_RES_SELECTED_GAME = "res_sel_game";
	private static String PROP_RES_SELECTED_RESOURCE = "res_sel_resource";
	private static String PROP_GLOBAL_STATE = "global_state";
	private static String PROP_CASH_BACK_COURSES_STRING = "PROP_CASH_BACK_COURSES_STRING";
	
	private static String PROP_TOURNAMENT_SELECTED_REGION = "tournament_sel_region";
	private static String PROP_TOURNAMENT_SELECTED_STATE = "tournament_sel_state";
	private static String PROP_TOURNAMENT_SELECTED_COURSE = "tournament_sel_course";
	
	private static String PROP_TOURN_COURSES_MULTI = "PROP_TOURN_COURSES_MULTI";
	private static String PROP_TOURN_FAVS = "PROP_TOURN_FAVS";
	private static String PROP_TOURN_FAV_ONLY = "PROP_TOURN_FAV_ONLY";
	
	private static String PROP_PLAYING_HCP_SELECTED_COURSE = "res_playing_hcp_selected_course";
	private static String PROP_PLAYING_HCP_SELECTED_STATE = "res_playing_hcp_selected_state";
	
	private static String PROP_COURSE_STATS_SELECTED_COURSE = "res_course_stats_selected_course";
	private static String PROP_COURSE_STATS_SELECTED_STATE = "res_course_stats_selected_state";
	
	private static String PROP_NEW_FEATURES_DIALOG_VERSION = "new_features_dialog_version";
	
	private static String PROP_SHOW_TTFEE_INFO_DIALOG = "show_ttfee_info_dialog";
	
	private static String PROP_ONW_GAME_SCORE = "PROP_ONW_GAME_SCORE";
	private static String PROP_SHOW_FULL_FLIGHTS = "PROP_SHOW_FULL_FLIGHTS";
	private static String PROP_OWN_GAME_DATE_TIMESTAMP = "PROP_OWN_GAME_DATE_TIMESTAMP";
	private static String PROP_OWN_GAME_NORM = "PROP_OWN_GAME_NORM";
	private static String PROP_OWN_GAME_NOTE = "PROP_OWN_GAME_NOTE";
	private static String PROP_OWN_GAME_TEE = "PROP_OWN_GAME_TEE";
	/**
	 * Format pattern whose %s is filled by String.format with a course name, so "Alpha" yields the
	 * key PROP_SEEN_COURSE_NOTE_Alpha, one flag per course.
	 */
	private static String PROP_SEEN_COURSE_NOTE = "PROP_SEEN_COURSE_NOTE_%s";
	
	
	private static String PROP_ONW_GAME_SELECTED_COURSE = "PROP_ONW_GAME_SELECTED_COURSE";
	private static String PROP_ONW_GAME_SELECTED_STATE = "PROP_ONW_GAME_SELECTED_STATE";
	private static String PROP_OWN_GAME_ROUND_ID = "PROP_OWN_GAME_ROUND_ID";
	private static String PROP_OWN_GAME_COURSE_NAME = "PROP_OWN_GAME_COURSE_NAME";
	private static String PROP_OWN_GAME_NAME = "PROP_OWN_GAME_NAME";
	
	/**
	 * Template whose {couseId} placeholder is replaced by a course id, e.g. 12 gives
	 * couse_version_12_url; the key stores an int version, not a URL.
	 */
	private static String PROP_COURSE_VERSION_URL = "couse_version_{couseId}_url";
	private static String PROP_SETTINGS_PICTURE_STORAGE_URL = "picture_storage_url";
	
	public SettingManager(Context con){
		prefs = con.getSharedPreferences(PROP_SETTINGS_PREF_NAME, Context.MODE_PRIVATE);
		context = con;
	}
	
	public void clear(){
		prefs.edit().clear().apply();
	}

	/**
	 * Any stored id counts, so this is true after setCourseAppCourseId with any value except -1,
	 * and false before that or after clear.
	 */
	public boolean isCourseApp(){
		return prefs.getInt(PROP_COURSE_APP_COURSE_ID, -1) != -1;
	}
	
	public boolean hasPushEnabled(){
		return TTCloudPrefs.getAppCode() != null;	
	}
	
	public int getCourseAppCourseId(){
		return prefs.getInt(PROP_COURSE_APP_COURSE_ID, -1);
	}

	/**
	 * The Integer is unboxed for putInt, so id must not be null.
	 */
	public void setCourseAppCourseId(Integer id){
		prefs.edit().putInt(PROP_COURSE_APP_COURSE_ID, id).apply();
	}
	
	public String getPictureStorageURL(){
		return prefs.getString(PROP_SETTINGS_PICTURE_STORAGE_URL, "");
	}
	
	public void setPictureStorageURL(String url){
		prefs.edit().putString(PROP_SETTINGS_PICTURE_STORAGE_URL, url).apply();
	}
	
	/**
	 * Versions are kept per course under a key built from the template; getCoursesVersion returns
	 * -1 for a course never stored.
	 */
	public void setCoursesVersion(Integer courseId, Integer version){
		prefs.edit().putInt(PROP_COURSE_VERSION_URL.replace("{couseId}", String.valueOf(courseId)), version).apply();
	}
	
	public Integer getCoursesVersion(Integer courseId){
		return prefs.getInt(PROP_COURSE_VERSION_URL.replace("{couseId}", String.valueOf(courseId)), -1);
	}
	
	/**
	 * Unlike most selections here, the default is a fixed id rather than -1;
	 * getTournamentSelectedState uses the same default.
	 */
	public int getResSelectedState(){
		return prefs.getInt(PROP_RES_SELECTED_STATE, 24410826);
	}
	
	public void setPlayingHCPSelectedState(int state){
		prefs.edit().putInt(PROP_PLAYING_HCP_SELECTED_STATE, state).apply();
	}
	
	public int getPlayingHCPSelectedState(){
		return prefs.getInt(PROP_PLAYING_HCP_SELECTED_STATE, -1);
	}

	public void setCourseStatsSelectedState(int state){
		prefs.edit().putInt(PROP_COURSE_STATS_SELECTED_STATE, state).apply();
	}
	
	public int getCourseStatsSelectedState(){
		return prefs.getInt(PROP_COURSE_STATS_SELECTED_STATE, -1);
	}

	public void setResSelectedState(int state){
		prefs.edit().putInt(PROP_RES_SELECTED_STATE, state).apply();
	}
	
	public int getResSelectedRegion(){
		return prefs.getInt(PROP_RES_SELECTED_REGION, -1);
	}
	
	public void setResSelectedRegion(int id){
		prefs.edit().putInt(PROP_RES_SELECTED_REGION, id).apply();
	}

	public int getResSelectedCourse(){
		return prefs.getInt(PROP_RES_SELECTED_COURSE, -1);
	}
	
	public void setResSelectedCourse(int id){
		prefs.edit().putInt(PROP_RES_SELECTED_COURSE, id).apply();
	}
	
	public int getTournamentSelectedState(){
		return prefs.getInt(PROP_TOURNAMENT_SELECTED_STATE, 24410826);
	}
	
	/**
	 * commit writes synchronously, unlike the apply used by most setters here.
	 */
	public void setTournamentSelectedState(int state){
		prefs.edit().putInt(PROP_TOURNAMENT_SELECTED_STATE, state).commit();
	}
	
	public int getTournamentSelectedRegion(){
		return prefs.getInt(PROP_TOURNAMENT_SELECTED_REGION, -1);
	}
	
	public void setTournamentSelectedRegion(int id){
		prefs.edit().putInt(PROP_TOURNAMENT_SELECTED_REGION, id).commit();
	}

	public TtSettings getSettingsConfiguration(){
		return ttSettings;
	}

	public void setSettingsConfiguration(TtSettings conf){
		ttSettings = conf;
	}
	
	public int getResSelectedResource(){
		return prefs.getInt(PROP_RES_SELECTED_RESOURCE, -1);
	}
	
	public void setResSelectedResource(int id){
		prefs.edit().putInt(PROP_RES_SELECTED_RESOURCE, id).apply();
	}
	
	public int getResSelectedGame(){
		return prefs.getInt(PROP_RES_SELECTED_GAME, -1);
	}
	
	public void setResSelectedGame(int id){
		prefs.edit().putInt(PROP_RES_SELECTED_GAME, id).apply();
	}
	
	public int getPlayingHcpSelectedCourse(){
		return prefs.getInt(PROP_PLAYING_HCP_SELECTED_COURSE, -1);
	}
	
	public void setPlayingHcpSelectedCourse(int id){
		prefs.edit().putInt(PROP_PLAYING_HCP_SELECTED_COURSE, id).apply();
	}

	public int getCourseStatsSelectedCourse(){
		return prefs.getInt(PROP_COURSE_STATS_SELECTED_COURSE, -1);
	}
	
	public void setCourseStatsSelectedCourse(int id){
		prefs.edit().putInt(PROP_COURSE_STATS_SELECTED_COURSE, id).apply();
	}
	
	public int getNewFeaturesDialogVersion(){
		return prefs.getInt(PROP_NEW_FEATURES_DIALOG_VERSION, -1);
	}
	
	public void setNewFeaturesDialogVersion(int featuresDialogVersion){
		prefs.edit().putInt(PROP_NEW_FEATURES_DIALOG_VERSION, featuresDialogVersion).apply();
	}
	
	public boolean getShowTTFeeInfoDialog(){
		return prefs.getBoolean(PROP_SHOW_TTFEE_INFO_DIALOG, true);
	}
	
	public void setShowTTFeeInfoDialog(boolean showTTFeeInfoDialog){
		prefs.edit().putBoolean(PROP_SHOW_TTFEE_INFO_DIALOG, showTTFeeInfoDialog).apply();
	}
	
	public int getOwnGameRoundId(){
		return prefs.getInt(PROP_OWN_GAME_ROUND_ID, -1);
	}
	
	public void setOwnGameRoundId(int ownGameRoundId){
		prefs.edit().putInt(PROP_OWN_GAME_ROUND_ID, ownGameRoundId).apply();
	}
	
	public long getOwnGameDateTimestamp(){
		return prefs.getLong(PROP_OWN_GAME_DATE_TIMESTAMP, -1);
	}
	
	public void setOwnGameDateTimestamp(long ownGameDateTimestamp){
		prefs.edit().putLong(PROP_OWN_GAME_DATE_TIMESTAMP, ownGameDateTimestamp).apply();
	}

	public String getOwnCourseName(){
		return prefs.getString(PROP_OWN_GAME_COURSE_NAME, "");
	}
	
	public void setOwnCourseName(String ownGameCourseName){
		prefs.edit().putString(PROP_OWN_GAME_COURSE_NAME, ownGameCourseName).apply();
	}
	
	public String getOwnGameName(){
		return prefs.getString(PROP_OWN_GAME_NAME, "");
	}
	
	public void setOwnGameName(String ownGameName){
		prefs.edit().putString(PROP_OWN_GAME_NAME, ownGameName).apply();
	}
	
	/**
	 * Only the name key is checked, so an own game counts as running once setOwnGameName has
	 * stored any value, even an empty string, until clearOwnGame or clear removes it.
	 */
	public boolean isRunningOwnGame(){
		return prefs.contains(PROP_OWN_GAME_NAME);
	}
	
	public String getOwnGameNorm(){
		return prefs.getString(PROP_OWN_GAME_NORM, "");
	}
	
	public String getOwnGameNote(){
		return prefs.getString(PROP_OWN_GAME_NOTE, "");
	}
	
	public void setOwnGameNorm(String note){
		prefs.edit().putString(PROP_OWN_GAME_NORM, note).apply();
	}

	public void setOwnGameNote(String note){
		prefs.edit().putString(PROP_OWN_GAME_NOTE, note).apply();
	}
	
	public String getOwnGameTee(){
		return prefs.getString(PROP_OWN_GAME_TEE, "");
	}
	
	public void setOwnGameTee(String tee){
		prefs.edit().putString(PROP_OWN_GAME_TEE, tee).apply();
	}
	
	/**
	 * Removes round id, name, tee, score and note; the date timestamp, norm, course name and the
	 * selected course and state stay stored.
	 */
	public void clearOwnGame(){
		prefs.edit().
		remove(PROP_OWN_GAME_ROUND_ID).
		remove(PROP_OWN_GAME_NAME).
		remove(PROP_OWN_GAME_TEE).
		remove(PROP_ONW_GAME_SCORE).
		remove(PROP_OWN_GAME_NOTE).
		apply();
	}
	
	public int getOwnGameSelectedCourse(){
		return prefs.getInt(PROP_ONW_GAME_SELECTED_COURSE, -1);
	}

	public void setOwnGameSelectedCourse(int id){
		prefs.edit().putInt(PROP_ONW_GAME_SELECTED_COURSE, id).apply();
	}
	
	public void setOwnGameSelectedState(int id){
		prefs.edit().putInt(PROP_ONW_GAME_SELECTED_STATE, id).apply();
	}
	
	/**
	 * Tokens are numbered from 0 in order, so "4,5,3," gives keys 0→4, 1→5, 2→3; StringTokenizer
	 * skips the trailing comma and empty parts, an empty or absent value gives an empty array, and
	 * a non-numeric token throws NumberFormatException.
	 */
	public SparseIntArray getOwnGameScore(){
		String ownGameString = prefs.getString(PROP_ONW_GAME_SCORE, "");
		
		StringTokenizer entries = new StringTokenizer(ownGameString, ",");
		SparseIntArray ownGameScore = new SparseIntArray();
		
		int it = 0;
		while(entries.hasMoreTokens()){
			ownGameScore.put(it, Integer.parseInt(entries.nextToken()));
			it++;
		}
		
		return ownGameScore;
	}

	/**
	 * Writes the values for keys 0 to size()-1 in order, each followed by a comma, so the array is
	 * expected to be keyed contiguously from 0; a key missing in that range is written as -1. A
	 * null array leaves the stored score unchanged.
	 */
	public void setOwnGameScore(SparseIntArray mGameScoreList){
		if(mGameScoreList != null){
			StringBuilder builder = new StringBuilder();
			
			for(int i=0; i<mGameScoreList.size(); i++){
				builder.append(mGameScoreList.get(i, -1));
				builder.append(",");
			}
			
			prefs.edit().putString(PROP_ONW_GAME_SCORE, builder.toString()).apply();
		}

	}
	
	/**
	 * Joins names with " • " and then drops the first separator, e.g. [A, B] builds " • A • B" and
	 * stores "A • B". A null or empty list keeps the previous value.
	 */
	public void setCashBackCoursesString(List<CashBackCourse> list){
		if(list != null && list.size() != 0){	
			String simpleNames = "";
			
			for(CashBackCourse item : list){
				simpleNames = simpleNames + " • " + item.getName();
			}		
			
			simpleNames = simpleNames.replaceFirst(" • ", "");
			prefs.edit().putString(PROP_CASH_BACK_COURSES_STRING, simpleNames).commit();	
		}
	}
	
	/**
	 * Returns a built-in list of names in the same " • " format until a non-empty list has been
	 * saved.
	 */
	public String getCashBackCoursesString(){
		return prefs.getString(PROP_CASH_BACK_COURSES_STRING, "Oakridge • Pinehill • Riverside • Stonebrook • Westfield • Lakeview • Meadowlark");
	}
	
	public int getOwnGameSelectedState(){
		return prefs.getInt(PROP_ONW_GAME_SELECTED_STATE, AppController.defaultState);
	}
	
	public int getGlobalSelectedState(){
		return prefs.getInt(PROP_GLOBAL_STATE, AppController.defaultState);
	}
	
	/**
	 * The global state is always stored first. The data source is closed before the loops, which
	 * only compare ids in the lists already loaded. A reservation match also sets the
	 * playing-handicap and course-stats states, and a section whose list lacks the id keeps its
	 * earlier choice.
	 */
	public void setGlobalSelectedState(int id){
		prefs.edit().putInt(PROP_GLOBAL_STATE, id).apply();
		StateDataSource stateDataSource = new StateDataSource(context);
		stateDataSource.open();
		List<State> allStatesReservation = stateDataSource.getStates("reservation");
		List<State> allStatesOwnGame = stateDataSource.getStates("owngame");
		List<State> allStatesTournament = stateDataSource.getStates("tournament");
		
		stateDataSource.close();

			// Each section only takes the state if it offers it
			for(int i=0; i<allStatesOwnGame.size(); i++){
				if(allStatesOwnGame.get(i).getId() == id){
					setOwnGameSelectedState(id);
				}
			}
			
			for(int i=0; i<allStatesTournament.size(); i++){
				if(allStatesTournament.get(i).getId() == id){
					setTournamentSelectedState(id);
				}
			}
			
			for(int i=0; i<allStatesReservation.size(); i++){
				if(allStatesReservation.get(i).getId() == id){
					setResSelectedState(id);
					setPlayingHCPSelectedState(id);
					setCourseStatsSelectedState(id);
				}	
			}	
	}
	
	public void setShowFullFlights(boolean showFullFlights){
		prefs.edit().putBoolean(PROP_SHOW_FULL_FLIGHTS, showFullFlights).apply();
	}
	
	public boolean getShowFullFlights(){
		return prefs.getBoolean(PROP_SHOW_FULL_FLIGHTS, false);
	}
	
	/**
	 * Marks the note for this course as seen; nothing here resets the flag except clear.
	 */
	public void setCourseNote(String courseName){
		prefs.edit().putBoolean(String.format(PROP_SEEN_COURSE_NOTE, courseName), true).apply();
	}
	
	public boolean seenCourseNote(String courseName){
		return prefs.getBoolean(String.format(PROP_SEEN_COURSE_NOTE, courseName), false);
	}
	
	/**
	 * Each course becomes id#name%, e.g. (5, A) and (7, B) give "5#A%7#B%"; names must not contain
	 * # or %, since the reader splits on them. The new list replaces the previous selection.
	 */
	public void setTournamentSelectedCourses(List<CourseSimple> list){
		String info = "";
		
		
		for(CourseSimple x : list){
			info = info +  x.getId() + "#" + x.getName() + "%";
		}
		
		prefs.edit().putString(PROP_TOURN_COURSES_MULTI, info).apply();
		Log.d("SettingManager", "saving selected: " + list.size());
	}
	
	/**
	 * force is true here, so projection alone decides: true reads the favorite-course database,
	 * false the stored records, whatever the favorite-only flag says.
	 */
	public List<CourseSimple> getTournamentSelectedCoursesWithProjection(boolean projection){
		return getTournamentSelectedCourses(true, projection);
	}
	
	/**
	 * The favorite database is used when force and projection are both set, or when force is off
	 * and getTournamentFavoriteOnly is true; every other case parses the stored string.
	 */
	private List<CourseSimple> getTournamentSelectedCourses(boolean force, boolean projection){
		
		List<CourseSimple> favoritesList = new ArrayList<>();
		
		if((projection && force) || (!force && getTournamentFavoriteOnly())){
			FavoriteCourseDataSource favoriteCoursedataSource = new FavoriteCourseDataSource(context);
			favoriteCoursedataSource.open();
			favoritesList = favoriteCoursedataSource.getAllData();
			favoriteCoursedataSource.close();
			Log.d("SettingManager", "returning selected from favorite DB");
		}else{
			String info = prefs.getString(PROP_TOURN_COURSES_MULTI, "");
			List<CourseSimple> unfavoritesList = new ArrayList<>();
			String[] data = info.split("%");
			for(String dat: data){
				// split on % drops trailing empty parts, but an empty stored string still yields
				// one empty element, which this check skips.
				if(!dat.equals("")){
					String[] str = dat.split("#");
					
					CourseSimple courseSimple = new CourseSimple();
					courseSimple.setId(Integer.parseInt(str[0]));
					courseSimple.setName(str[1]);
					unfavoritesList.add(courseSimple);
				}
			}
			favoritesList = unfavoritesList;
			Log.d("SettingManager", "returning selected from settings");
		}
		
		return favoritesList;
	}
	
	public List<CourseSimple> getTournamentSelectedCourses(){
		return getTournamentSelectedCourses(false, false);
	}
	
	public void setTournamentFavoriteOnly(boolean favOnly){
		prefs.edit().putBoolean(PROP_TOURN_FAV_ONLY, favOnly).apply();
	}
	
	/**
	 * Stores true when UserManager reports a logged-in user, false otherwise.
	 */
	public void setTournamentFavoriteOnlyDefault(){
		prefs.edit().putBoolean(PROP_TOURN_FAV_ONLY, (new UserManager(context).isUserLoged())).apply();
	}
	
	/**
	 * Logged-out users and the course app always get false; for a logged-in user the stored flag
	 * is used, defaulting to true when never set.
	 */
	public boolean getTournamentFavoriteOnly(){
		if(new UserManager(context).isUserLoged() && !isCourseApp()){
			return prefs.getBoolean(PROP_TOURN_FAV_ONLY, new UserManager(context).isUserLoged());
		}else{
			return false;
		}
	}
	
	public void setFavorites(List<String> favs){
		prefs.edit().putString(PROP_TOURN_FAVS, TextUtils.join(",", favs)).apply();
	}
	
	/**
	 * An empty or missing value yields a list holding one empty string, not an empty list; the
	 * returned ArrayList can be changed without touching preferences.
	 */
	public List<String> getFavorites(){
		return new ArrayList<String>(Arrays.asList(prefs.getString(PROP_TOURN_FAVS, "").split(",")));
	}
		
	public void setDevMode(boolean dev){
		prefs.edit().putBoolean(PROP_DEV_MODE, dev).apply();
	}
	
	public boolean getIsDevMode(){
		return prefs.getBoolean(PROP_DEV_MODE, false);
	}
}
