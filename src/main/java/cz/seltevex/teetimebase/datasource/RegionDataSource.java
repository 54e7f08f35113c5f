/*
 * Reads and writes regions in the "region" table, where each row points to a state through
 * reg_st_id. getRegionsByStates goes through a list of states and concatenates getRegionsByStateId
 * results for those flagged as active, so the output is grouped by state in list order and sorted
 * by name inside each group. getRegionsById fetches one region or null, and updateSingle writes
 * the map from getContentValues.
 */
package cz.seltevex.teetimebase.datasource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import cz.seltevex.teetimebase.model.Region;
import cz.seltevex.teetimebase.model.State;

import java.util.ArrayList;
import java.util.List;

public class RegionDataSource extends DataSource<Region> {

    public RegionDataSource(Context context) {
        super(context, "region", "reg_name");
    }

    public RegionDataSource(SQLiteDatabase database) {
        super(database, "region", "reg_name");
    }

    @Override
    public void updateSingle(Region item) {
        ContentValues values = getContentValues(item);
        String[] whereArgs = {String.valueOf(item.getId())};
        // The where clause matches on reg_id, which is also written back into the values, so the
        // key stays the same.
        database.update(tableName, values, "reg_id = ? ", whereArgs);
    }

    public List<Region> getRegionsByStateId(Integer stateId) {
        List<Region> list = new ArrayList<Region>();
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(tableName);
        String[] columms = getAllcolumns();
        // The state id is bound as a text argument, and the results come back ordered by reg_name.
        Cursor data = builder.query(database, columms, "reg_st_id=?", new String[]{String.valueOf(stateId)}, null, null, "reg_name");
        Region region;
        data.moveToFirst();
        while (!data.isAfterLast()) {
            region = new Region();
            // reg_st_id is in the projection but not copied into the Region, so regions read here
            // carry only id, code and name.
            region.setId(data.getInt(data.getColumnIndex("reg_id")));
            region.setCode(data.getString(data.getColumnIndex("reg_code")));
            region.setName(data.getString(data.getColumnIndex("reg_name")));
            list.add(region);
            data.moveToNext();
        }
        data.close();
        return list;
    }

    public List<Region> getRegionsByStates(List<State> states) {
        List<Region> regions = new ArrayList<Region>();
        for (State state : states) {
            // Only flagged states contribute; for states A (flagged), B (not flagged) and C
            // (flagged) the result is A's regions by name, then C's regions by name.
            if (state.getIsActiveFiltered() == true) {
                regions.addAll(getRegionsByStateId(state.getId()));
            }
        }
        return regions;
    }

    public Region getRegionsById(Integer regionId) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(tableName);
        String[] columms = getAllcolumns();
        Cursor data = builder.query(database, columms, "reg_id=?", new String[]{String.valueOf(regionId)}, null, null, "reg_name");
        Region region;
        data.moveToFirst();
        // A missing id closes the cursor before returning null, so callers must check for null.
        if (data.isAfterLast()) {
            data.close();
            return null;
        }
        region = new Region();
        region.setId(data.getInt(data.getColumnIndex("reg_id")));
        region.setCode(data.getString(data.getColumnIndex("reg_code")));
        region.setName(data.getString(data.getColumnIndex("reg_name")));
        data.close();
        return region;
    }

    protected ContentValues getContentValues(Region item) {
        ContentValues values = new ContentValues();
        values.put("reg_id", item.getId());
        values.put("reg_name", item.getName());
        values.put("reg_code", item.getCode());
        // The state link is written on every update, so it must be set on the Region before it is
        // saved.
        values.put("reg_st_id", item.getStateId());
        return values;
    }

    public String[] getAllcolumns() {
        String[] columms = {"reg_id", "reg_code", "reg_name", "reg_st_id"};
        return columms;
    }

}
