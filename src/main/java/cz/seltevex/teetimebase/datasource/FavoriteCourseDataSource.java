/*
 * Saves favorite courses as id and name pairs in the fav_course table and lists them back sorted
 * by name. Writes reuse the base class's insert, update and replace-all through getContentValues,
 * which keeps only those two fields, so CourseSimple objects read back here carry nothing else.
 */
package cz.seltevex.teetimebase.datasource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import cz.seltevex.teetimebase.model.CourseSimple;

import java.util.ArrayList;
import java.util.List;

public class FavoriteCourseDataSource extends DataSource<CourseSimple>{

	public FavoriteCourseDataSource(Context context) {
		super(context,  "fav_course", "fc_id");
	}

	/**
	 * The column names stay fc_id and fc_name, so a different table given here must use that same
	 * layout.
	 */
	public FavoriteCourseDataSource(SQLiteDatabase database, String tableName,
			String colMustBeFilled) {
		super(database, tableName, colMustBeFilled);
	}

	public FavoriteCourseDataSource(SQLiteDatabase database) {
		super(database, "fav_course", "fc_id");
	}

	public FavoriteCourseDataSource(Context context, String tableName,
			String colMustBeFilled) {
		super(context, tableName, colMustBeFilled);
	}

	/**
	 * Updates the stored name of the row whose fc_id equals the course id; a missing row is not
	 * inserted.
	 */
	@Override
	public void updateSingle(CourseSimple course) {
		ContentValues values = getContentValues(course);
		String whereClause = "fc_id" + " = ? ";
		String[] whereArgs = new String[]{String.valueOf(course.getId())};
		database.update(tableName, values, whereClause, whereArgs);
	}

	@Override
	protected ContentValues getContentValues(CourseSimple course) {
		ContentValues values = new ContentValues();
		values.put("fc_id",course.getId());
		values.put("fc_name",course.getName());
		return values;
	}

	/**
	 * Returns an empty list when the table has no rows; the cursor is closed before the list is
	 * returned.
	 */
	public List<CourseSimple> getAllData(){
		List<CourseSimple> courseSimpleList = new ArrayList<CourseSimple>();
		
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(tableName);
		String[] allColumns = getAllcolumns();
		Cursor cursor = qb.query(database, allColumns, null, null,
				null, null, "fc_name");
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			CourseSimple Course = new CourseSimple();
			Course.setId(cursor.getInt(cursor.getColumnIndex("fc_id")));
			Course.setName(cursor.getString(cursor.getColumnIndex("fc_name")));
			courseSimpleList.add(Course);
			cursor.moveToNext();
		}
		cursor.close();
		
		return courseSimpleList;
	}
	
	public String[] getAllcolumns(){
		String[] allColumns = { "fc_id",
				"fc_name"};
		return allColumns;
	}
}
