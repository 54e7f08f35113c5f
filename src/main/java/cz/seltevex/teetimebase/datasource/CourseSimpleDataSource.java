/*
 * Keeps a light list of courses in the course_simple table (id, name, normalized name, region,
 * state and online flag) and reads it back by state, region or id. Rows are written through the
 * base class's createSingle using getContentValues, and each read builds CourseSimple objects
 * straight from the cursor columns. Reads by state or region also drop some rows, by name or by
 * one fixed id, before returning.
 */
package cz.seltevex.teetimebase.datasource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import cz.seltevex.teetimebase.StateRegions;
import cz.seltevex.teetimebase.model.CourseSimple;

import java.util.ArrayList;
import java.util.List;

public class CourseSimpleDataSource extends DataSource<CourseSimple> {

	public CourseSimpleDataSource(Context context) {
		super(context, "course_simple",
				"cosi_name");
	}

	/**
	 * Works on a database opened elsewhere; no helper is created, so open() and close() do not
	 * apply to this instance.
	 */
	public CourseSimpleDataSource(SQLiteDatabase database) {
		super(database, "course_simple",
				"cosi_name");
	}

	public List<CourseSimple> getCoursesByStateID(Integer stateId) {
		return getCousesByStatesRegions(StateRegions.STATE, stateId);
	}

	public List<CourseSimple> getCoursesByRegionID(Integer regionId) {
		return getCousesByStatesRegions(StateRegions.REGION, regionId);
	}

	/**
	 * Returns rows for one state or region, sorted by cosi_name. Rows whose lower-cased name
	 * contains "driving" or "k vymaz", or whose id is 259501893, are left out of the list.
	 */
	private List<CourseSimple> getCousesByStatesRegions(
			StateRegions stateORregion, Integer id) {
		List<CourseSimple> courses = new ArrayList<CourseSimple>();
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(tableName);
		String whereStr = "";
		String[] sqlArguments = new String[] { String.valueOf(id) };
		whereStr += stateORregion == StateRegions.STATE ? "cosi_state_id"
				+ "=?"
				: "cosi_region_id" + "=?";

		Cursor cursor = qb.query(database, getAllcolumns(), whereStr,
				sqlArguments, null, null,
				"cosi_name");

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			CourseSimple Course = new CourseSimple();
			Course.setId(cursor.getInt(cursor.getColumnIndex("cosi_id")));
			Course.setName(cursor.getString(cursor.getColumnIndex("cosi_name")));
			Course.setNameForSearch(cursor.getString(cursor.getColumnIndex("cosi_name_for_search")));
			Course.setRegionId(cursor.getInt(cursor.getColumnIndex("cosi_region_id")));
			Course.setStateId(cursor.getInt(cursor.getColumnIndex("cosi_state_id")));
			Course.setOnline(getBool(cursor.getInt(cursor.getColumnIndex("is_online"))));
			if(Course.getName().toLowerCase().contains("driving") || 
					Course.getName().toLowerCase().contains("k vymaz") || 
					Course.getId() == 259501893){
				// The cursor must move before continue, or the loop would read the same row
				// forever.
				cursor.moveToNext();
				continue;
			}
			courses.add(Course);
			cursor.moveToNext();
		}
		cursor.close();
		return courses;
	}

	@Override
	public void updateSingle(CourseSimple course) {
		ContentValues values = getContentValues(course);
		String whereClause = "cosi_id" + " = ? ";
		String[] whereArgs = new String[] { String.valueOf(course.getId()) };
		database.update(tableName, values, whereClause, whereArgs);
	}

	/**
	 * Same replace-per-state logic as for full courses: it deletes the rows with this
	 * cosi_state_id and inserts the list in one transaction, so a failure keeps the earlier rows.
	 */
	public void createAfterDeleteTransactional(Integer stateID,
			List<CourseSimple> coursesSimple) {
		database.beginTransaction();
		try {
			// delete only cources from these states
			String sqlDelte = "DELETE FROM " + tableName + " WHERE "
					+ "cosi_state_id" + " = "
					+ stateID;
			database.execSQL(sqlDelte);

			for (CourseSimple item : coursesSimple) {
				createSingle(item);
			}
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}

	/**
	 * Returns null when no row has the id, and closes the cursor on both paths.
	 */
	public CourseSimple getCourseById(Integer id) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(tableName);
		String[] args = new String[] { String.valueOf(id) };
		String[] allColumns = getAllcolumns();
		Cursor cursor = qb.query(database, allColumns, "cosi_id" + "=?", args,
				null, null, "cosi_name");
		cursor.moveToFirst();
		if (cursor.isAfterLast()) {
			cursor.close();
			return null;
		}
		CourseSimple courseSimple = new CourseSimple();
		courseSimple.setId(cursor.getInt(cursor.getColumnIndex("cosi_id")));
		courseSimple.setName(cursor.getString(cursor.getColumnIndex("cosi_name")));
		courseSimple.setNameForSearch(cursor.getString(cursor.getColumnIndex("cosi_name_for_search")));
		courseSimple.setRegionId(cursor.getInt(cursor.getColumnIndex("cosi_region_id")));
		courseSimple.setStateId(cursor.getInt(cursor.getColumnIndex("cosi_state_id")));
		courseSimple.setOnline(getBool(cursor.getInt(cursor.getColumnIndex("is_online"))));
		cursor.close();
		return courseSimple;

	}

	@Override
	protected ContentValues getContentValues(CourseSimple course) {
		ContentValues values = new ContentValues();
		values.put("cosi_id", course.getId());
		values.put("cosi_name", course.getName());
		// Stores the normalized name as the caller supplies it; it is not recomputed here.
		values.put("cosi_name_for_search",
				course.getNameForSearch());
		values.put("cosi_region_id",
				course.getRegionId());
		values.put("cosi_state_id",
				course.getStateId());
		// The online flag goes into is_online as 1 or 0 and is read back through getBool.
		values.put("is_online", course.isOnline());

		return values;
	}

	public String[] getAllcolumns() {
		String[] allColumns = { "cosi_id",
				"cosi_name",
				"cosi_name_for_search",
				"cosi_region_id",
				"cosi_state_id",
				"is_online" };
		return allColumns;
	}
}
