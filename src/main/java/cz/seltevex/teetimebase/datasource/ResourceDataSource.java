/*
 * Stores the resources of each course in the "resource" table. setResource maps the current cursor
 * row and is shared by getResourcesByCourseId, which returns a course's resources in their stored
 * res_order, and getResourcesById, which returns one resource. The res_must_use_second9 column is
 * read as an integer and passed through the inherited getBool. A lookup by an unknown id gives an
 * empty Resource rather than null.
 */
package cz.seltevex.teetimebase.datasource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import cz.seltevex.teetimebase.model.Resource;

import java.util.ArrayList;
import java.util.List;

public class ResourceDataSource extends DataSource<Resource> {

    public ResourceDataSource(Context context) {
        super(context, "resource", "res_name");
    }

    public ResourceDataSource(SQLiteDatabase database) {
        super(database, "resource", "res_name");
    }

    @Override
    public void updateSingle(Resource item) {
        ContentValues values = getContentValues(item);
        String[] whereArgs = {String.valueOf(item.getId())};
        // The row is matched on res_id, the same value written into the values, so updates never
        // move a resource to another id.
        database.update(tableName, values, "res_id = ? ", whereArgs);
    }

    public List<Resource> getResourcesByCourseId(Integer courseId) {
        List<Resource> list = new ArrayList<Resource>();
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(tableName);
        String[] columms = getAllcolumns();
        // Sorting on res_order, not on the name, keeps the resources in the order stored for the
        // course; an unknown course id yields an empty list.
        Cursor data = builder.query(database, columms, "res_course_id=?", new String[]{String.valueOf(courseId)}, null, null, "res_order");
        data.moveToFirst();
        while (!data.isAfterLast()) {
            list.add(setResource(data));
            data.moveToNext();
        }
        data.close();
        return list;
    }

    public Resource getResourcesById(Integer resourceId) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(tableName);
        String[] columms = getAllcolumns();
        Cursor data = builder.query(database, columms, "res_id=?", new String[]{String.valueOf(resourceId)}, null, null, "res_name");
        data.moveToFirst();
        // On no match a fresh Resource is returned instead of null, so callers recognize a miss by
        // its default fields rather than by a null check.
        if (data.isAfterLast()) {
            data.close();
            return new Resource();
        }
        Resource resource = setResource(data);
        data.close();
        return resource;
    }

    /**
     * Reads from the current row without moving or closing the cursor; both callers handle
     * positioning and closing.
     */
    private Resource setResource(Cursor data) {
        Resource resource = new Resource();
        resource.setId(data.getInt(data.getColumnIndex("res_id")));
        resource.setName(data.getString(data.getColumnIndex("res_name")));
        resource.setGameType(data.getString(data.getColumnIndex("res_game_type")));
        // The flag is stored as an integer column and turned into a boolean by the inherited
        // getBool before it is set.
        resource.setMustUseSecond9(getBool(data.getInt(data.getColumnIndex("res_must_use_second9"))));
        resource.setCourseId(data.getInt(data.getColumnIndex("res_course_id")));
        resource.setOrder(data.getInt(data.getColumnIndex("res_order")));
        resource.setGameTypes(data.getString(data.getColumnIndex("res_game_types")));
        return resource;
    }

    protected ContentValues getContentValues(Resource item) {
        ContentValues values = new ContentValues();
        values.put("res_id", item.getId());
        values.put("res_name", item.getName());
        values.put("res_game_type", item.getGameType());
        values.put("res_must_use_second9", item.getMustUseSecond9());
        values.put("res_course_id", item.getCourseId());
        values.put("res_order", item.getOrder());
        // The single game type and the game types text are kept in separate columns and written
        // independently.
        values.put("res_game_types", item.getGameTypes());
        return values;
    }

    public String[] getAllcolumns() {
        String[] columms = {"res_id", "res_name", "res_game_type", "res_must_use_second9", "res_course_id", "res_order", "res_game_types"};
        return columms;
    }
}
