/*
 * Defines the local SQLite schema as table and column name constants and builds it through
 * SQLiteOpenHelper. The constructor only registers the name and version; Android opens the file
 * lazily and then calls onCreate, onUpgrade or onDowngrade, and each of these ends in
 * dropAlltables followed by createTables. No migration is kept: whenever the stored version
 * differs from DATABASE_VERSION, in either direction, every table is dropped and recreated empty,
 * so all local rows are lost and must be loaded again. The same drop-and-create pair is exposed as
 * deleteAllTableData, and createBitmapFromBlob is a standalone static helper for stored image
 * bytes.
 */
package cz.seltevex.teetimebase.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

/**
 * OpenHelper pro vytvoření lokální databáze
 *
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "db_teetime";
    /**
     * Raising or lowering this number makes SQLiteOpenHelper call onUpgrade or onDowngrade on the
     * next open, which here wipes every table; change it whenever createTables changes, because an
     * existing file otherwise keeps its old schema.
     */
    public static final int DATABASE_VERSION = 13;
    public static final String TAG = "cz.seltevex.rsi.database.DatabaseHelper";

    public static final String COURSE_TABLE = "course";


    public static final String COURSE_ID = "co_id";
    /**
     * The value matches the first text column name that Android's SearchManager reads for search
     * suggestions, as COURSE_ADDRESSFULL does for the second and the literal suggest_intent_data
     * column in createTables does for intent data; renaming any of them breaks that match.
     */
    public static final String COURSE_NAME = "suggest_text_1";
    public static final String COURSE_NAMEFORSEARCH = "co_nameforsearch";
    public static final String COURSE_REGION = "co_region";
    public static final String COURSE_CITY = "co_city";
    public static final String COURSE_STREET = "co_street";
    public static final String COURSE_ZIP = "co_zip";
    public static final String COURSE_TEL = "co_tel";
    public static final String COURSE_EMAIL = "co_email";
    public static final String COURSE_ADDRESSFULL = "suggest_text_2";
    public static final String COURSE_ADDRESSFORSEARCH = "co_addressforsearch";
    public static final String COURSE_LAT = "co_lat";
    public static final String COURSE_LNG = "co_lng";
    public static final String COURSE_HOLES_COUNT = "co_holes_count";
    public static final String COURSE_IS_ONLINE = "co_is_online";
    public static final String COURSE_EQUIPMENT = "co_equipment";
    public static final String COURSE_REGION_ID = "co_region_id";
    public static final String COURSE_STATE_ID = "co_state_id";
    public static final String COURSE_PHOTO_MAIN_URL = "co_photo_main_url";
    public static final String COURSE_PHOTO_PREW_URL = "co_photo_prew_url";
    public static final String COURSE_PHOTO_NAME = "co_photo_name";
    public static final String COURSE_IS_OUTDOOR = "co_is_outdoor";
    public static final String COURSE_IS_CLOSED = "co_is_closed";

    //table COURSE_SIMPLE
    public static final String COURSESIMPLE_TABLE = "course_simple";
    public static final String COURSESIMPLE_ID = "cosi_id";
    public static final String COURSESIMPLE_NAME = "cosi_name";
    public static final String COURSESIMPLE_NAME_FOR_SEARCH = "cosi_name_for_search";
    /**
     * Unlike the other columns of this table it has no cosi_ prefix, so queries must use this
     * constant rather than assume the prefix.
     */
    public static final String COURSESIMPLE_IS_ONLINE = "is_online";
    public static final String COURSESIMPLE_REGION_ID = "cosi_region_id";
    public static final String COURSESIMPLE_STATE_ID = "cosi_state_id";

    //table STATE
    public static final String STATE_TABLE = "state";
    public static final String STATE_ID = "st_id";
    public static final String STATE_NAME = "st_name";
    public static final String STATE_CODE = "st_code";
    public static final String STATE_TARGETS = "st_targets";
    public static final String STATE_IS_FILTERED = "st_is_filtered";


    //table REGION
    public static final String REGION_TABLE = "region";
    public static final String REGION_ID = "reg_id";
    public static final String REGION_NAME = "reg_name";
    public static final String REGION_CODE = "reg_code";
    public static final String REGION_STATE_ID = "reg_st_id";

    //table RESOURCE
    public static final String RESOURCE_TABLE = "resource";
    public static final String RESOURCE_ID = "res_id";
    public static final String RESOURCE_NAME = "res_name";
    public static final String RESOURCE_GAME_TYPE = "res_game_type";
    public static final String RESOURCE_MUST_USE_SECOND9 = "res_must_use_second9";
    public static final String RESOURCE_COURSE_ID = "res_course_id";
    public static final String RESOURCE_ORDER = "res_order";
    public static final String RESOURCE_GAME_TYPES = "res_game_types";


    //table PLAYMATE
    public static final String PLAYMATE_TABLE = "playmate";
    public static final String PLAYMATE_ID = "pm_id";
    public static final String PLAYMATE_FRIENDSHIP_TYPE = "pm_friendship_type";
    public static final String PLAYMATE_MEMBER_NUMBER = "pm_member_number";
    public static final String PLAYMATE_FIRST_NAME = "pm_first_name";
    public static final String PLAYMATE_SECOND_NAME = "pm_second_name";
    public static final String PLAYMATE_SECOND_NAME_FOR_SEARCH = "pm_second_name_for_search";
    public static final String PLAYMATE_HCP = "pm_hcp";

    //table FAVORITE_COURSE
    public static final String FAVORITE_COURSE_TABLE = "fav_course";
    /**
     * Both fav_course and pu_course use these two column names, because createTables builds the
     * push table from them as well.
     */
    public static final String FAVORITE_COURSE_ID = "fc_id";
    public static final String FAVORITE_COURSE_NAME = "fc_name";

    //table PUSH_COURSE
    public static final String PUSH_COURSE_TABLE = "pu_course";

    //table MANAGER_COURSE
    public static final String MANAGER_COURSE_TABLE = "man_course";
    public static final String MANAGER_COURSE_ID = "mc_id";
    public static final String MANAGER_COURSE_NAME = "mc_name";

    //table FAVORITE_REGION
    public static final String FAVORITE_REGION_TABLE = "fav_region";
    public static final String FAVORITE_REGION_ID = "fr_id";
    public static final String FAVORITE_REGION_NAME = "fr_name";


    /**
     * Passes a null cursor factory, so queries return the default SQLite cursors; nothing is
     * opened until getWritableDatabase or getReadableDatabase is first called.
     */
    public DatabaseHelper(Context ctx) {

        super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Each DROP uses IF EXISTS, so the call also works on an empty or partly built database; no
     * foreign keys are declared, so the order of the drops does not matter.
     */
    private void dropAlltables(SQLiteDatabase db)
    {
        db.execSQL("DROP TABLE IF EXISTS " + COURSE_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + COURSESIMPLE_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + STATE_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + REGION_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + RESOURCE_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + PLAYMATE_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + FAVORITE_COURSE_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + PUSH_COURSE_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + MANAGER_COURSE_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + FAVORITE_REGION_TABLE);
    }


    /**
     * Runs only when the database file has no schema yet; dropping first clears any tables left by
     * a partial earlier run before the plain CREATE statements. A SQLiteException is logged as a
     * warning and not rethrown, so the open still completes with only the tables created before
     * the failing statement.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        try {

            dropAlltables(db);
            createTables(db);

        } catch (SQLiteException e) {
            Log.w(TAG, e.getMessage());
        }
    }

    /**
     * Uses plain CREATE TABLE without IF NOT EXISTS, so it throws SQLiteException if any of the
     * tables already exists; every caller runs dropAlltables first. Each INTEGER PRIMARY KEY
     * column is SQLite's rowid alias, so inserting an id that is already present fails with a
     * constraint error, and a null id gets a new one assigned.
     */
    private void createTables(SQLiteDatabase db) {
        // SQLite has no separate BOOLEAN or DOUBLE storage types; columns declared that way get
        // NUMERIC and REAL affinity.
        db.execSQL("CREATE TABLE " + COURSE_TABLE + " (" +
                        COURSE_ID + " INTEGER PRIMARY KEY," +
                        "suggest_intent_data TEXT, " +
                        COURSE_NAME + " TEXT," +
                        COURSE_NAMEFORSEARCH + " TEXT," +
                        COURSE_REGION + " TEXT," +
                        COURSE_CITY + " TEXT," +
                        COURSE_STREET + " TEXT," +
                        COURSE_ZIP + " TEXT," +
                        COURSE_TEL + " TEXT," +
                        COURSE_EMAIL + " TEXT," +
                        COURSE_ADDRESSFULL + " TEXT," +
                        COURSE_ADDRESSFORSEARCH + " TEXT," +
                        COURSE_LAT + " DOUBLE," +
                        COURSE_LNG + " DOUBLE," +
                        COURSE_HOLES_COUNT + " INTEGER," +
                        COURSE_IS_ONLINE + " BOOLEAN," +
                        COURSE_EQUIPMENT + " INTEGER," +
                        COURSE_REGION_ID + " INTEGER," +
                        COURSE_STATE_ID + " INTEGER," +
                        COURSE_PHOTO_MAIN_URL + " TEXT," +
                        COURSE_PHOTO_PREW_URL + " TEXT," +
                        COURSE_PHOTO_NAME + " TEXT," +
                        COURSE_IS_OUTDOOR + " BOOLEAN," +
                        COURSE_IS_CLOSED +" BOOLEAN" + ");"
        );
        db.execSQL("CREATE TABLE " + COURSESIMPLE_TABLE + " (" +
                        COURSESIMPLE_ID + " INTEGER PRIMARY KEY, " +
                        COURSESIMPLE_NAME + " TEXT, " +
                        COURSESIMPLE_NAME_FOR_SEARCH + " TEXT," +
                        COURSESIMPLE_IS_ONLINE + " BOOLEAN," +
                        COURSESIMPLE_REGION_ID + " INTEGER," +
                        COURSESIMPLE_STATE_ID + " INTEGER" +
                        ");"
        );

        db.execSQL("CREATE TABLE " + STATE_TABLE + " (" +
                        STATE_ID + " INTEGER PRIMARY KEY, " +
                        STATE_NAME + " TEXT," +
                        STATE_CODE + " TEXT," +
                        STATE_TARGETS + " TEXT," +
                        STATE_IS_FILTERED + " BOOLEAN" +
                        ");"
        );

        db.execSQL("CREATE TABLE " + REGION_TABLE + " (" +
                        REGION_ID + " INTEGER PRIMARY KEY, " +
                        REGION_NAME + " TEXT," +
                        REGION_CODE + " TEXT," +
                        REGION_STATE_ID + " INTEGER" +
                        ");"
        );

        db.execSQL("CREATE TABLE " + RESOURCE_TABLE + " (" +
                        RESOURCE_ID + " INTEGER PRIMARY KEY, " +
                        RESOURCE_NAME + " TEXT," +
                        RESOURCE_GAME_TYPE + " TEXT," +
                        RESOURCE_MUST_USE_SECOND9 + " BOOLEAN," +
                        RESOURCE_COURSE_ID + " INTEGER," +
                        RESOURCE_ORDER + " INTEGER," +
                        RESOURCE_GAME_TYPES + " TEXT" +
                        ");"
        );

        db.execSQL("CREATE TABLE " + PLAYMATE_TABLE + " (" +
                        PLAYMATE_ID + " INTEGER PRIMARY KEY, " +
                        PLAYMATE_FRIENDSHIP_TYPE + " TEXT," +
                        PLAYMATE_MEMBER_NUMBER + " TEXT," +
                        PLAYMATE_FIRST_NAME + " TEXT," +
                        PLAYMATE_SECOND_NAME + " TEXT," +
                        PLAYMATE_SECOND_NAME_FOR_SEARCH + " TEXT," +
                        PLAYMATE_HCP + " TEXT" +
                        ");"
        );
        db.execSQL("CREATE TABLE " + FAVORITE_COURSE_TABLE + " ("
                        + FAVORITE_COURSE_ID + " INTEGER PRIMARY KEY, "
                        + FAVORITE_COURSE_NAME + " TEXT" + ");"
        );
        // The push table has no column constants of its own and reuses FAVORITE_COURSE_ID and
        // FAVORITE_COURSE_NAME, so its columns are fc_id and fc_name, and code reading it must use
        // those constants.
        db.execSQL("CREATE TABLE " + PUSH_COURSE_TABLE + " ("
                        + FAVORITE_COURSE_ID + " INTEGER PRIMARY KEY, "
                        + FAVORITE_COURSE_NAME + " TEXT" + ");"
        );

        db.execSQL("CREATE TABLE " + MANAGER_COURSE_TABLE + " ("
                        + MANAGER_COURSE_ID + " INTEGER PRIMARY KEY, "
                        + MANAGER_COURSE_NAME + " TEXT" + ");"
        );
        db.execSQL("CREATE TABLE " + FAVORITE_REGION_TABLE + " ("
                        + FAVORITE_REGION_ID + " INTEGER PRIMARY KEY, "
                        + FAVORITE_REGION_NAME + " TEXT" + ");"
        );
    }

    /**
     * Drops the tables themselves, not only their rows, and then recreates them empty.
     * createTables also runs from onCreate, onUpgrade or onDowngrade.
     */
    public void deleteAllTableData() {
        // getWritableDatabase may itself run onCreate, onUpgrade or onDowngrade first when the
        // file is new or its version differs. The drops and creates are not wrapped in a
        // transaction, so each statement takes effect on its own.
        SQLiteDatabase db = this.getWritableDatabase();
        dropAlltables(db);
        createTables(db);

    }

    /**
     * oldVersion and newVersion are ignored: any step, such as 12 to 13 or 11 to 13, gets the same
     * full drop and recreate.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgradeDowngrade(db);
    }

    private void onUpgradeDowngrade(SQLiteDatabase db)
    {
        dropAlltables(db);
        createTables(db);
    }

    /**
     * This override is needed because SQLiteOpenHelper's default onDowngrade throws
     * SQLiteException; here a file from a higher version is wiped and rebuilt just as in an
     * upgrade.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgradeDowngrade(db);
    }


    /**
     * Returns null for a null blob and also for bytes that are not a decodable image:
     * decodeByteArray then returns null, setDensity throws NullPointerException, and the catch
     * logs it and leaves bitmap null. Callers must handle a null result.
     */
    public static Bitmap createBitmapFromBlob(byte[] blob) {

        Bitmap bitmap = null;

        if (blob != null) {

            try {
                bitmap = BitmapFactory.decodeByteArray(blob, 0, blob.length);
                // With the density set, Android scales the bitmap relative to the target's density
                // when it is drawn.
                bitmap.setDensity(160);
            } catch (Exception e) {
                Log.e(TAG, "Cannot convert image");
            }
        }

        return bitmap;
    }


}
