/*
 * Keeps the courses a manager handles in the "man_course" table as id and name pairs. updateSingle
 * writes the map from getContentValues to the row with the same mc_id, and getAllData reads every
 * row back as a CourseSimple sorted by name. Both depend on the inherited tableName and database
 * fields set up by the constructors.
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

public class ManagerCoursesDataSource extends DataSource<CourseSimple> {

    public ManagerCoursesDataSource(Context context) {
        super(context, "man_course","mc_id");
    }

    public ManagerCoursesDataSource(SQLiteDatabase database) {
        super(database, "man_course","mc_id");
    }

    @Override
    public void updateSingle(CourseSimple item) {
        // The id goes into both the new values and the where argument, so the matching row keeps
        // its key; an unknown id updates zero rows.
        ContentValues values = getContentValues(item);
        String[] whereArgs = {String.valueOf(item.getId())};
        database.update(tableName,values,"mc_id = ? ",whereArgs);
    }

    protected ContentValues getContentValues(CourseSimple item) {
        ContentValues values = new ContentValues();
        values.put("mc_id", item.getId());
        values.put("mc_name", item.getName());
        return values;
    }

    public List<CourseSimple> getAllData() {
        List<CourseSimple> list = new ArrayList<CourseSimple>();
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(tableName);
        String[] columms = getAllcolumns();
        // A null selection reads the whole table, ordered alphabetically by mc_name.
        Cursor data = builder.query(database, columms, null, null, null, null, "mc_name");
        CourseSimple course;
        // An empty result puts the cursor after the last row at once, so the method returns an
        // empty list rather than null.
        data.moveToFirst();
        while (!data.isAfterLast()) {
            course = new CourseSimple();
            course.setId(data.getInt(data.getColumnIndex("mc_id")));
            course.setName(data.getString(data.getColumnIndex("mc_name")));
            list.add(course);
            data.moveToNext();
        }
        data.close();
        return list;
    }

    /**
     * The columns are looked up by name when reading, so adding one here also needs a matching
     * getColumnIndex call in getAllData.
     */
    public String[] getAllcolumns() {
        String[] columms = {"mc_id", "mc_name"};
        return  columms;
    }
}
