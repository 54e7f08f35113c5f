/*
 * Reads and writes states in the "state" table, each with a targets text and a filter flag. The
 * instance method getStates returns either every state or those whose targets text contains the
 * given target. The static getStates opens its own instance, reads the "reservation" states,
 * closes it, and returns the ids of flagged states as strings. updateSingle writes the map from
 * getContentValues back to the row with the same st_id.
 */
package cz.seltevex.teetimebase.datasource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import cz.seltevex.teetimebase.model.State;

import java.util.ArrayList;
import java.util.List;

public class StateDataSource extends DataSource<State> {


    public StateDataSource(Context context) {
        super(context, "state", "st_name");
    }

    public StateDataSource(SQLiteDatabase database) {
        super(database, "state", "st_name");
    }

    public List<State> getStates(String target) {
        List<State> list = new ArrayList<State>();
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(tableName);
        Cursor data;
        String[] columms = getAllcolumns();
        // Only the exact value "all" skips the filter; a null target throws NullPointerException
        // here.
        if (target.equals("all")) {
            data = builder.query(database, columms, null, null, null, null, null);
        } else {
            // The surrounding % signs make this a substring match, so "reservation" matches a
            // targets value of "search,reservation"; SQLite LIKE ignores ASCII case, and any % or
            // _ inside the target act as wildcards.
            data = builder.query(database, columms, "st_targets LIKE ?", new String[]{"%" + target + "%"}, null, null, null);
        }
        State state;
        data.moveToFirst();
        while (!data.isAfterLast()) {
            state = new State();
            state.setId(data.getInt(data.getColumnIndex("st_id")));
            state.setCode(data.getString(data.getColumnIndex("st_code")));
            state.setName(data.getString(data.getColumnIndex("st_name")));
            state.setTargets(data.getString(data.getColumnIndex("st_targets")));
            // The filter flag is stored as an integer and converted by the inherited getBool.
            state.setIsActiveFiltered(getBool(data.getInt(data.getColumnIndex("st_is_filtered"))));
            list.add(state);
            data.moveToNext();
        }
        data.close();
        return list;
    }

    public static String[] getStates(Context context) {
        StateDataSource dbHelper = new StateDataSource(context);
        // The instance is opened before the query and closed after it; the states are copied into
        // objects first, so they stay usable once the database is closed.
        dbHelper.open();
        List<State> states = dbHelper.getStates("reservation");
        dbHelper.close();
        List<String> list = new ArrayList<String>();
        // Keeps only flagged states; for states with ids 3 (flagged) and 5 (not flagged) the
        // result is the single string "3".
        for (int i = 0; i < states.size(); i++) {
            if (states.get(i).getIsActiveFiltered()) {
                list.add(String.valueOf(states.get(i).getId()));
            }
        }
        return list.toArray(new String[list.size()]);
    }

    public String[] getAllcolumns() {
        String[] columms = {"st_id", "st_code", "st_name", "st_is_filtered", "st_targets"};
        return columms;
    }

    @Override
    public void updateSingle(State item) {
        ContentValues values = getContentValues(item);
        String[] whereArgs = {String.valueOf(item.getId())};
        database.update(tableName, values, "st_id = ? ", whereArgs);
    }

    protected ContentValues getContentValues(State item) {
        ContentValues values = new ContentValues();
        values.put("st_id", item.getId());
        values.put("st_name", item.getName());
        values.put("st_code", item.getCode());
        values.put("st_targets", item.getTargets());
        // Writing the flag back lets a change of the filter survive the next getStates call.
        values.put("st_is_filtered", item.getIsActiveFiltered());
        return values;
    }

}
