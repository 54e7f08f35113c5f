/*
 * Stores playmates in the "playmate" table and rebuilds them as PlayMate objects.
 * getSinglePlayMate maps the cursor's current row and is shared by getPlayMate, which returns one
 * playmate or null, and getPlayMates, which returns all of them sorted by the search form of the
 * second name. getPlayMatesIds reads only the ids into a set. The friendship type is stored as the
 * enum constant's name and comes back as NONE when the column is null.
 */
package cz.seltevex.teetimebase.datasource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import cz.seltevex.teetimebase.model.PlayMate;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PlayMateDataSource extends DataSource<PlayMate> {
    public PlayMateDataSource(Context context) {
        super(context, "playmate", "pm_id");
    }

    public PlayMateDataSource(SQLiteDatabase database) {
        super(database, "playmate", "pm_id");
    }

    @Override
    public void updateSingle(PlayMate item) {
        ContentValues values = getContentValues(item);
        String[] whereArgs = {String.valueOf(item.getId())};
        database.update(tableName, values, "pm_id = ? ", whereArgs);
    }

    protected ContentValues getContentValues(PlayMate item) {
        ContentValues values = new ContentValues();
        values.put("pm_id", item.getId());
        values.put("pm_first_name", item.getFirstName());
        values.put("pm_second_name", item.getSecondName());
        values.put("pm_second_name_for_search", item.getSecondNameForSearch());
        // A null friendship type is left out of the values, so an update leaves the stored column
        // unchanged instead of overwriting it; reading a null column later yields NONE.
        if (item.getFriendshipType() != null) {
            values.put("pm_friendship_type", item.getFriendshipType().name());
        }
        // Handicap and member number are written as given and read back as strings by
        // getSinglePlayMate.
        values.put("pm_hcp", item.getHcp());
        values.put("pm_member_number", item.getMemberNumber());
        return values;
    }

    public PlayMate getPlayMate(int id) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(tableName);
        String[] columns = getAllcolumns();
        // The id is passed as a bound argument; at most one row is expected, so the ordering has
        // no effect on which playmate is returned.
        Cursor cursor = builder.query(database, columns, "pm_id = ? ", new String[]{String.valueOf(id)}, null, null, "pm_second_name_for_search");
        cursor.moveToFirst();
        PlayMate playmate = null;
        // When no row matches, the cursor sits after the last row and null is returned.
        if (!cursor.isAfterLast()) {
            playmate = getSinglePlayMate(cursor);
        }
        cursor.close();
        return playmate;
    }

    /**
     * Expects the cursor to be positioned on a valid row; it neither moves nor closes the cursor,
     * leaving that to the caller.
     */
    private PlayMate getSinglePlayMate(Cursor cursor) {
        PlayMate playmate = new PlayMate();
        playmate.setId(cursor.getInt(cursor.getColumnIndex("pm_id")));
        String frienshipName = cursor.getString(cursor.getColumnIndex("pm_friendship_type"));
        if (frienshipName == null) {
            playmate.setFriendshipType(PlayMate.FriendshipType.NONE);
        } else {
            // valueOf throws IllegalArgumentException if the stored text is not the name of a
            // FriendshipType constant.
            playmate.setFriendshipType(PlayMate.FriendshipType.valueOf(frienshipName));
        }
        playmate.setFirstName(cursor.getString(cursor.getColumnIndex("pm_first_name")));
        // The pm_second_name column feeds setLastName, the counterpart of getSecondName used when
        // writing.
        playmate.setLastName(cursor.getString(cursor.getColumnIndex("pm_second_name")));
        playmate.setSecondNameForSearch(cursor.getString(cursor.getColumnIndex("pm_second_name_for_search")));
        playmate.setHcp(cursor.getString(cursor.getColumnIndex("pm_hcp")));
        playmate.setMemberNumber(cursor.getString(cursor.getColumnIndex("pm_member_number")));
        // Every playmate loaded from this table is tagged with the Favorite result type, whatever
        // its friendship type.
        playmate.setResultType(PlayMate.ResultType.Favorite);
        return playmate;
    }

    public List<PlayMate> getPlayMates() {
        List<PlayMate> list = new ArrayList<PlayMate>();
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(tableName);
        String[] columms = getAllcolumns();
        // All rows are read, ordered by pm_second_name_for_search, so the list follows that column
        // rather than the displayed second name.
        Cursor data = builder.query(database, columms, null, null, null, null, "pm_second_name_for_search");
        data.moveToFirst();
        while (!data.isAfterLast()) {
            list.add(getSinglePlayMate(data));
            data.moveToNext();
        }
        data.close();
        return list;
    }

    public Set<Integer> getPlayMatesIds() {
        // A HashSet drops the query's ordering and collapses any repeated ids, so callers get
        // membership tests only.
        Set<Integer> ids = new HashSet<Integer>();
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(tableName);
        String[] columms = getAllcolumns();
        Cursor data = builder.query(database, columms, null, null, null, null, "pm_second_name_for_search");
        data.moveToFirst();
        while (!data.isAfterLast()) {
            ids.add(data.getInt(data.getColumnIndex("pm_id")));
            data.moveToNext();
        }
        data.close();
        return ids;
    }

    public String[] getAllcolumns() {
        String[] columms = {"pm_id", "pm_friendship_type", "pm_first_name", "pm_second_name", "pm_second_name_for_search", "pm_hcp", "pm_member_number"};
        return columms;
    }

}
