/*
 * Stores and reads course rows in the course table on top of the DataSource base, whose
 * getContentValues writes each Course along with search-suggestion columns and normalized name and
 * address columns. Reads go through SQLiteQueryBuilder with one shared column list that aliases
 * co_id to _id, so mapCourse can rebuild a Course from any such cursor. buildFilterWhere turns the
 * FilterManager's state, region, game type, equipment and reservation selections into a raw WHERE
 * string, which callers pass to getCourses, getCoursesCursor or the count method. The instance
 * methods use the inherited database field, so it must be open first; the static cursor methods
 * take the database as a parameter.
 */
package cz.seltevex.teetimebase.datasource;

import android.app.SearchManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.text.TextUtils;

import cz.seltevex.teetimebase.StateRegions;
import cz.seltevex.teetimebase.model.Course;
import cz.seltevex.teetimebase.model.Image;
import cz.seltevex.teetimebase.model.Region;
import cz.seltevex.teetimebase.model.State;
import cz.seltevex.teetimebase.model.filter.Equipment;
import cz.seltevex.teetimebase.model.filter.FilterManager;
import cz.seltevex.teetimebase.model.filter.GameType;
import cz.seltevex.teetimebase.model.filter.Reservation;
import cz.seltevex.teetimebase.util.StringHelper;

import java.util.ArrayList;
import java.util.List;

public class CourseDataSource extends DataSource<Course> {

	public CourseDataSource(Context context) {
		super(context, "course",
				SearchManager.SUGGEST_COLUMN_TEXT_1);
	}

	/**
	 * Rewrites every column of the row whose co_id equals the course id; if no row matches,
	 * nothing is changed and nothing is inserted.
	 */
	@Override
	public void updateSingle(Course course) {
		ContentValues values = getContentValues(course);
		String whereClause = "co_id = ? ";
		String[] whereArgs = new String[] { String.valueOf(course.getId()) };
		database.update(tableName, values, whereClause, whereArgs);
	}

	/**
	 * Replaces the courses of one state: it deletes the rows whose co_state_id equals stateID,
	 * then inserts the given list. Both steps run in one transaction, so a failure part way
	 * through rolls back and leaves the earlier rows in place.
	 */
	public void createAfterDeleteTransactional(Integer stateID,
			List<Course> courses) {
		database.beginTransaction();
		try {
			// delete only cources from these states
			String sqlDelte = "DELETE FROM " + tableName + " WHERE "
					+ "co_state_id" + " = " + stateID;
			database.execSQL(sqlDelte);

			for (Course item : courses) {
				createSingle(item);
			}
			// Without this mark, endTransaction rolls back both the delete and all the inserts.
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}

	/**
	 * Returns null when no row has this id; mapCourse depends on the getAllcolumns projection,
	 * which aliases co_id to _id.
	 */
	public Course getCourseById(Integer id) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables("course");
		String[] allColumns = getAllcolumns();
		String[] sqlArguments = new String[] { String.valueOf(id) };
		Cursor cursor = qb.query(database, allColumns, "co_id" + "= ?", sqlArguments, null, null, null);
		cursor.moveToFirst();
		if (!cursor.isAfterLast()) {
			return mapCourse(cursor);
		} else {
			return null;
		}
	}

	/**
	 * Get all courses from database, filtered by stateIds
	 * 
	 * @param database
	 * @param where
	 *            condition for WHERE statement
	 * @param stateIds
	 *            array of state ids
	 * @return cursor over the matching courses
	 */
	public static Cursor getCoursesCursor(SQLiteDatabase database, String where,
			String[] stateIds) {
		// Each state id adds one "co_state_id = ?" clause, joined by OR, so the placeholders match
		// the stateIds array one to one. The caller owns the returned cursor and must close it.
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables("course");
		String[] allColumns = getAllcolumns();
		String whereToUse = "";
		if (where != null) {
			whereToUse += where;
		}
		// An empty array becomes null, so the query gets no bind arguments and no state clause.
		// Example: where "co_is_online = 1" with stateIds {"3","5"} gives "co_is_online = 1 AND
		// (co_state_id = ?  OR co_state_id = ? )", bound to 3 and 5. The caller must close the
		// cursor.
		if (stateIds == null || stateIds.length == 0) {
			stateIds = null;
		} else {
			String states = "";
			for (int i = 0; i < stateIds.length; i++) {
				states += (states.length() == 0 ? "" : " OR ")
						+ "co_state_id" + " = ? ";
			}
			whereToUse += (whereToUse.length() == 0 ? "" : " AND ") + "(" + states + ")";
		}
		return qb.query(database, allColumns, whereToUse, stateIds,
				null, null, "co_nameforsearch");
	}

	public static Cursor getCoursesForSearchCursor(SQLiteDatabase database,  String query){
		// The query is normalized with the same prepareForSearch that getContentValues uses to
		// fill co_nameforsearch and co_addressforsearch, so both sides are compared in one form.
		// The term is wrapped in % signs so it matches anywhere in the name or the address.
		String search = StringHelper.prepareForSearch(query);
		
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables("course");
		String[] columns = getColumnsForSearch();
		String whereArgs = "co_addressforsearch"
				+ " like ? OR " + "co_nameforsearch"
				+ " like ?";
		String[] wargs = new String[] { "%" + search + "%",
				"%" + search + "%" };
		return qb.query(database, columns, whereArgs, wargs, null,
				null, null);
	}
	
	/**
	 * Column layout for Android search suggestions, with co_id exposed as the _id column that
	 * suggestion cursors need.
	 */
	private static String[] getColumnsForSearch(){
		return new String[]{"co_id" + " AS _id",
				SearchManager.SUGGEST_COLUMN_TEXT_1, SearchManager.SUGGEST_COLUMN_TEXT_2, SearchManager.SUGGEST_COLUMN_INTENT_DATA };
	}
	
	/**
	 * Get all courses from database matching the given condition
	 * 
	 * @param where
	 *            condition for WHERE statement
	 * @return list of courses
	 */
	public List<Course> getCourses(String where) {
		// Loads every matching row into memory, ordered by normalized name. where may be null to
		// load all courses, or it can be the string from buildFilterWhere.
		List<Course> courses = new ArrayList<Course>();

		Cursor cursor = getCoursesCursor(database, where, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Course Course = mapCourse(cursor);

			courses.add(Course);
			cursor.moveToNext();
		}
		cursor.close();
		return courses;
	}
	
	/**
	 * Builds a raw WHERE fragment from the FilterManager. Each active filter group is wrapped in
	 * parentheses and groups are joined with AND; with no active filter the result is an empty
	 * string. Values are written into the SQL text, not bound, so the result is used as a where
	 * clause with no arguments.
	 */
	public static String buildFilterWhere(Context context){
		String where = "";
		FilterManager manager = FilterManager.getinstance(context);

		// add filter by state
		if(manager.isSomeStateActive()){
			where += "(";
			for (State state : manager.getStateList()) {
				if(state.getIsActiveFiltered()){
					where += "co_state_id" + " = "+ state.getId();
					where += " OR ";
				}
			}
			// Removes the trailing " OR " left by the loop: both lastIndexOf calls find the same
			// start, and the four characters from there are cut. At least one listed state must be
			// active for that separator to exist. Example: states 3 and 5 give "(co_state_id = 3
			// OR co_state_id = 5) ".
			StringBuilder sb = new StringBuilder(where);
			sb.replace(where.lastIndexOf(" OR "), where.lastIndexOf(" OR") + 4, "");
			where = sb.toString() + ")"+ " ";
		}
		// add filter by regions
		if(manager.getRegions().size() != 0){
			// Each later group adds AND only when an earlier group produced text, so the string
			// never begins with AND.
			if(manager.isSomeStateActive()){
				where += " AND ";
			}
			where += "(";
			for (int i=0;i<manager.getRegions().size();i++) {
				where += "co_region_id" + " = "+ ((Region) manager.getRegions().valueAt(i)).getId();
				// A separator goes only between items, so no trimming is needed here, unlike the
				// state loop.
				if(manager.getRegions().size()-1 != i){
					where += " OR ";
				}
			}
			where += ")"+ " ";
		}
		// add filter by gametypes
		if(manager.getGameTypes().size() != 0){
			if(manager.isSomeStateActive() || manager.getRegions().size() != 0){
				where += " AND ";
			}
			where += "(";
				
			for (int i=0;i<manager.getGameTypes().size();i++) {
				// Maps a game type code to a condition: 1 means 1 to 8 holes, 9 to 17 means 9 to
				// 17 holes, 18 means exactly 18, 19 means more than 18, 20 means outdoor with zero
				// holes, and 21 means co_is_outdoor = 0. Codes are joined with OR, so a course
				// passes if it matches any selected type. Any other code adds no condition.
				Integer type = ((GameType) manager.getGameTypes().valueAt(i)).getDbName();
				if(type == 1){
					where += "(" +"co_holes_count" + " >  0 AND " +"co_holes_count" + " <  9)";
				} else if(type == 19){
					where += "co_holes_count" + " >  18";
				}  else if(type == 18){
					where += "co_holes_count" + " = '"+ type+"'";
				} else if(type >= 9 && type < 18){
					where += "(" +"co_holes_count" + " >= 9 AND " +"co_holes_count" + " <  18)";
				} else if(type == 21){
					where += "co_is_outdoor" + " = 0 ";
				} else if(type == 20){
					where += "(" +"co_is_outdoor" + " = 1 AND "+"co_holes_count" + " = 0 )";
				}
				if(manager.getGameTypes().size()-1 != i){
					where += " OR ";
				}
			}
			where += ")"+ " ";
		}
		// add filter by equipments
		if(manager.getEquipments().size() != 0){
			if(manager.isSomeStateActive() || manager.getRegions().size() != 0 || manager.getGameTypes().size() != 0){
				where += " AND ";
			}
			where += "(";
				
			for (int i=0;i<manager.getEquipments().size();i++) {
				// Equipment flags are bits of co_equipment and are joined with AND, so a course
				// must have every selected item. Flag 4 yields "(co_equipment & 4) = 4".
				Integer equipment = ((Equipment) manager.getEquipments().valueAt(i)).getFlag();
				where +=  "(" +"co_equipment" + " & "+ equipment + ") = " +equipment;
				if(manager.getEquipments().size()-1 != i){
					where += " AND ";
				}
			}
			where += ")"+ " ";
		}
		// add filter by reservations
		if(manager.getReservations().size() != 0){
			if(manager.isSomeStateActive() || manager.getRegions().size() != 0 || manager.getGameTypes().size() != 0 || manager.getEquipments().size() != 0){
				where += " AND ";
			}
			where += "(";
			
			for (int i=0;i<manager.getReservations().size();i++) {
				// Reservation values are ORed against co_is_online, so picking both values lets
				// online and offline courses through.
				Reservation reservation = (Reservation) manager.getReservations().valueAt(i);
				where +=  "co_is_online" + " = "+ reservation.getDbValue();
				if(manager.getReservations().size()-1 != i){
					where += " OR ";
				}
			}
			where += ")"+ " ";
		}
		return where;
	}
	
	/**
	 * Thin wrapper that passes STATE so the id is matched against co_state_id.
	 */
	public List<Course> getCoursesByStateId(Integer stateId, String where ,boolean onlyOnline) {
		return getCoursesByRegionStateId(stateId, StateRegions.STATE, where, onlyOnline);
	}
	
	/**
	 * Thin wrapper that passes REGION so the id is matched against co_region_id.
	 */
	public List<Course> getCoursesByRegionId(Integer regionId, String where ,boolean onlyOnline) {
		return getCoursesByRegionStateId(regionId, StateRegions.REGION, where, onlyOnline);
	}

	/**
	 * Selects courses by state or region id, optionally only those with co_is_online = 1, ordered
	 * by normalized name.
	 */
	public List<Course> getCoursesByRegionStateId(Integer regionStateId, StateRegions regionOrState,String whereClause ,boolean onlyOnline) {
		List<Course> courses = new ArrayList<Course>();
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables("course");
		String[] allColumns = getAllcolumns();
		String whereStr = "";
		String[] sqlArguments = new String[] { String.valueOf(regionStateId) };

		whereStr += regionOrState == StateRegions.STATE ? "co_state_id"
				+ "=?"
				: "co_region_id" + "=?";
		if(onlyOnline){
			whereStr += " AND " + "co_is_online" + " = 1 ";
		}
		
		// A non-null whereClause replaces the built id and online condition entirely, while
		// sqlArguments still carries the single id. whereClause must therefore contain exactly one
		// ? placeholder.
		if(whereClause != null){
			whereStr = whereClause;
		}
		Cursor cursor = qb.query(database, allColumns, whereStr, sqlArguments,
				null, null, "co_nameforsearch");

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Course course = mapCourse(cursor);

			courses.add(course);
			cursor.moveToNext();
		}
		cursor.close();
		return courses;
	}
	
	 
	/**
	 * whereClause may be null to count all courses. COUNT always returns exactly one row, so
	 * reading column 0 after moveToFirst is valid and gives 0 when nothing matches.
	 */
	public Integer getCountCoursesByRegionStateId(String whereClause) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables("course");
		String[] allColumns = new String[] { "COUNT(" + "co_id" + ") AS count"};

		Cursor cursor = qb.query(database, allColumns, whereClause, null,
				null, null, "co_nameforsearch");

		cursor.moveToFirst();
		Integer count = cursor.getInt(0);
		cursor.close();
		return count;
	}
	
	/**
	 * Needs a cursor with the getAllcolumns projection: the id is read from the _id alias and the
	 * name from the suggestion text column. Integer flags become booleans through getBool, where
	 * only 1 is true, and the three photo columns are packed into one Image.
	 */
	private Course mapCourse(Cursor cursor) {
		Course course = new Course();
		course.setId(cursor.getInt(cursor
				.getColumnIndex("_id")));
		course.setName(cursor.getString(cursor
				.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
		course.setNameForSearch(cursor.getString(cursor
				.getColumnIndex("co_nameforsearch")));
		course.setRegion(cursor.getString(cursor
				.getColumnIndex("co_region")));
		course.setCity(cursor.getString(cursor
				.getColumnIndex("co_city")));
		course.setStreet(cursor.getString(cursor
				.getColumnIndex("co_street")));
		course.setZip(cursor.getString(cursor
				.getColumnIndex("co_zip")));
		course.setTel(cursor.getString(cursor
				.getColumnIndex("co_tel")));
		course.setEmail(cursor.getString(cursor
				.getColumnIndex("co_email")));
		course.setLng(cursor.getFloat(cursor
				.getColumnIndex("co_lng")));
		course.setLat(cursor.getFloat(cursor
				.getColumnIndex("co_lat")));
		course.setHolesCount(cursor.getInt(cursor
				.getColumnIndex("co_holes_count")));
		course.setOnline(getBool(cursor.getInt(cursor
				.getColumnIndex("co_is_online"))));
		course.setEquipment(cursor.getInt(cursor
				.getColumnIndex("co_equipment")));
		course.setRegionId(cursor.getInt(cursor
				.getColumnIndex("co_region_id")));
		course.setStateId(cursor.getInt(cursor
				.getColumnIndex("co_state_id")));
		course.setIsOutDoor(getBool(cursor.getInt(cursor
				.getColumnIndex("co_is_outdoor"))));
		course.setIsClosed(getBool(cursor.getInt(cursor
				.getColumnIndex("co_is_closed"))));
		Image img = new Image();
		img.setFullURL(cursor.getString(cursor
				.getColumnIndex("co_photo_main_url")));
		img.setPreviewURL(cursor.getString(cursor
				.getColumnIndex("co_photo_prew_url")));
		img.setTitle(cursor.getString(cursor
				.getColumnIndex("co_photo_name")));
		course.setMainPhoto(img);
		return course;
	}

	@Override
	protected ContentValues getContentValues(Course course) {
		ContentValues values = new ContentValues();
		values.put("co_id", course.getId());
		values.put(SearchManager.SUGGEST_COLUMN_INTENT_DATA, course.getId()); // is needed for the search module
		values.put(SearchManager.SUGGEST_COLUMN_TEXT_1, course.getName());
		values.put("co_nameforsearch",
				StringHelper.prepareForSearch(course.getName()));
		values.put("co_region", course.getRegion());
		values.put("co_city", course.getCity());
		values.put("co_street", course.getStreet());
		values.put("co_zip", course.getZip());

		// Builds the second suggestion line. With street "Main 1", zip "11000" and city "Town" it
		// gives "Main 1, 11000 Town"; with an empty street the comma is dropped and it gives
		// "11000 Town". The normalized copy of this text is what address search matches.
		String adress = course.getStreet()
				+ (TextUtils.isEmpty(course.getStreet()) ? ""
						: ", ") + course.getZip() + " " + course.getCity();
		values.put(SearchManager.SUGGEST_COLUMN_TEXT_2, adress);
		values.put("co_addressforsearch",
				StringHelper.prepareForSearch(adress));

		values.put("co_tel", course.getTel());
		values.put("co_email", course.getEmail());
		values.put("co_lng", course.getLng());
		values.put("co_lat", course.getLat());
		values.put("co_holes_count",
				course.getHolesCount());
		// Booleans are stored as 1 or 0, which getBool reads back as true only for 1.
		values.put("co_is_online", course.isOnline());
		values.put("co_equipment", course.getEquipment());
		values.put("co_region_id", course.getRegionId());
		values.put("co_state_id", course.getStateId());
		values.put("co_is_outdoor", course.getIsOutDoor());
		values.put("co_is_closed", course.getIsClosed());

		// getMainPhoto must not be null here, since its fields are read directly.
		values.put("co_photo_main_url", course
				.getMainPhoto().getFullURL());
		values.put("co_photo_prew_url", course
				.getMainPhoto().getPreviewURL());
		values.put("co_photo_name", course.getMainPhoto().getTitle());
		return values;
	}
	
	/**
	 * The shared projection for every full read; mapCourse looks up the _id alias defined here.
	 */
	private static String[] getAllcolumns(){
		String[] allColumns = { "co_id" + " AS _id",
				SearchManager.SUGGEST_COLUMN_TEXT_1,
				"co_nameforsearch",
				"co_region",
				"co_city",
				"co_street",
				"co_zip", "co_tel",
				"co_email", "co_lng",
				"co_lat",
				"co_holes_count",
				"co_is_online",
				"co_equipment",
				"co_region_id",
				"co_state_id",
				"co_is_outdoor",
				"co_is_closed",
				"co_photo_main_url",
				"co_photo_prew_url",
				"co_photo_name" };
		return allColumns;
	}
	
}
