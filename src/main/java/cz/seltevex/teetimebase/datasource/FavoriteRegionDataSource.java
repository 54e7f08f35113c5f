/*
 * Reads and writes favorite regions in the "fav_region" table, where each row holds only an id and
 * a name. getContentValues builds the column map that updateSingle writes, and getAllData turns
 * every row back into a Region sorted by name. deleteRegionById removes one row by its id. The
 * table name and the open database come from the inherited DataSource state set by either
 * constructor.
 */
package cz.seltevex.teetimebase.datasource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import cz.seltevex.teetimebase.model.Region;

import java.util.ArrayList;
import java.util.List;

public class FavoriteRegionDataSource extends DataSource<Region> {

    public FavoriteRegionDataSource(Context context) {
        super(context, "fav_region", "fr_id");
    }

    public FavoriteRegionDataSource(SQLiteDatabase database) {
        super(database, "fav_region", "fr_id");
    }

    @Override
    public void updateSingle(Region item) {
        ContentValues values = getContentValues(item);
        String[] whereArgs = {String.valueOf(item.getId())};
        database.update(tableName, values, "fr_id = ? ", whereArgs);
    }

    protected ContentValues getContentValues(Region item) {
        ContentValues values = new ContentValues();
        values.put("fr_id", item.getId());
        values.put("fr_name", item.getName());
        return values;
    }

    public List<Region> getAllData() {
        List<Region> list = new ArrayList<Region>();
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(tableName);
        String[] columms = getAllcolumns();
        // With no selection every row is read, and sorting on fr_name gives the list in
        // alphabetical order.
        Cursor data = builder.query(database, columms, null, null, null, null, "fr_name");
        Region region;
        // On an empty table moveToFirst leaves the cursor after the last row, so the loop is
        // skipped and an empty list is returned.
        data.moveToFirst();
        while (!data.isAfterLast()) {
            region = new Region();
            region.setId(data.getInt(data.getColumnIndex("fr_id")));
            region.setName(data.getString(data.getColumnIndex("fr_name")));
            list.add(region);
            data.moveToNext();
        }
        // The cursor can be closed here because each Region already holds copied values rather
        // than references into the cursor.
        data.close();
        return list;
    }

    public void deleteRegionById(int id) {
        database.execSQL("DELETE FROM " + tableName + " WHERE fr_id=" + id);
    }

    /**
     * Rows are read with getColumnIndex by name, so the order of this projection does not affect
     * the mapping.
     */
    public String[] getAllcolumns() {
        String[] columms = {"fr_id", "fr_name"};
        return  columms;
    }
}
