/*
 * Reuses FavoriteCourseDataSource for the "pu_course" table, keeping fc_id as the id name; the
 * second constructor passes caller-chosen table and id names straight to the parent.
 */
package cz.seltevex.teetimebase.datasource;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class PushCoursesDataSource extends FavoriteCourseDataSource {

    public PushCoursesDataSource(Context context) {
        super(context, "pu_course", "fc_id");
    }

    public PushCoursesDataSource(SQLiteDatabase database, String tableName, String idName) {
        super(database, tableName, idName);
    }
}
