/*
 * Serves read-only course cursors from the local database through two URIs. The default URI
 * returns courses filtered by a where clause built from the app context, and registers that URI
 * for change notification. The search suggestion URI returns courses matching the first selection
 * argument. Insert, update and delete change nothing and return 0 or null, and each query uses the
 * helper created in onCreate.
 */
package cz.seltevex.teetimebase.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import cz.seltevex.teetimebase.database.DatabaseHelper;
import cz.seltevex.teetimebase.datasource.CourseDataSource;

public class CourseContentProvider extends ContentProvider {
	public static String AUTHORITY = "cz.seltevex.teetimebase.provider.CourseContentProvider";
	public static final Uri CONTENT_DEFAULT_URI = Uri.parse("content://" + AUTHORITY + "/default");
	public static final Uri CONTENT_SEARCH_URI = Uri.parse("content://" + AUTHORITY + "/search_suggest_query");
	private static final int SEARCH_WORDS = 250;
	/**
	 * Only the search path is registered here; the default URI is recognised by direct equality in
	 * query instead.
	 */
	private static final UriMatcher sURIMatcher = buildUriMatcher();
	DatabaseHelper dbHepler = null;

	private static UriMatcher buildUriMatcher() {
		UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
		matcher.addURI(AUTHORITY, "search_suggest_query", SEARCH_WORDS);

		return matcher;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public boolean onCreate() {
		dbHepler = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String select, String[] args, String sortOrder) {
		Cursor cursor = null;
		SQLiteDatabase db = dbHepler.getReadableDatabase();

		// Exact equality, so a default URI with extra segments or parameters falls through, and
		// any other URI yields a null cursor.
		if (uri.equals(CONTENT_DEFAULT_URI)) {
			String where = CourseDataSource.buildFilterWhere(getContext());
			cursor = CourseDataSource.getCoursesCursor(db, where, null);
			// Lets observers of this cursor re-query whenever something notifies a change on the
			// default URI.
			cursor.setNotificationUri(getContext().getContentResolver(),
					CONTENT_DEFAULT_URI);
		} else if (sURIMatcher.match(uri) == SEARCH_WORDS) {
			// The search text comes from the selection arguments, not the URI path, so args must
			// hold at least one element or this throws.
			String query = args[0];
			cursor = CourseDataSource.getCoursesForSearchCursor(db, query);
		}

		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
