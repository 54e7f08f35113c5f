/*
 * Generic base for table-backed stores. Subclasses give the table name, a column for SQLite's null
 * column hack and a mapping from model to ContentValues, and they inherit single insert, bulk
 * insert, delete-all and replace-all. The database handle is either opened through a
 * DatabaseHelper with open() or handed in by the caller, and every write helper uses it as it is.
 */
package cz.seltevex.teetimebase.datasource;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import cz.seltevex.teetimebase.database.DatabaseHelper;

import java.util.List;

/**
 * Basis for all datasources. Each sub datasource class needs to inherit this class and override
 * getContentValues and updateSingle
 *
 * @param <T> Class of the modeles that should be placed in the db throuth this DB Source
 */
public abstract class DataSource<T> { 
	
	/**
	 * Stays null until open() for instances built from a Context.
	 */
	protected SQLiteDatabase database;
	protected  DatabaseHelper dbHelper;
	protected String tableName;
	/**
	 * Passed to insert as the null column hack: if the values were empty, SQLite would insert a
	 * row with this column set to NULL instead of rejecting the insert.
	 */
	protected String colMustBeFilled;
	
	public DataSource(Context context, String tableName, String colMustBeFilled) {
		dbHelper = new DatabaseHelper(context);
		this.tableName = tableName;
		this.colMustBeFilled = colMustBeFilled;
	}
	
	public DataSource(SQLiteDatabase database, String tableName, String colMustBeFilled) {
		this.database = database;
		this.tableName = tableName;
		this.colMustBeFilled = colMustBeFilled;
	}

	public SQLiteDatabase open() throws SQLException {
		database = dbHelper.getWritableDatabase();
		return database;
	}

	public void close() {
		dbHelper.close();
	}
	
	public SQLiteDatabase getDatabase(){
		return database;
	}
	
	public void deleteAllFromTable() {
		// Opens the database only when needed and closes it again afterwards, so the caller's open
		// or closed state is kept.
		boolean wasClosed = database == null || !database.isOpen();
		if (wasClosed)
			open();

		database.execSQL("DELETE FROM " + tableName);

		if (wasClosed)
			close();
	}

	public void updateMultiple(List<T> items){
		for (T item : items) {
			updateSingle(item);
		}
	}
	abstract public void updateSingle(T item);
	
	/**
	 * The database must already be open, because beginTransaction is called on it first. The
	 * nested delete then sees it open and does not close it in the middle of the transaction.
	 */
	public void createAfterDeleteTransactional(List<T> items){	
		database.beginTransaction();
		try {
			deleteAllFromTable();
			for (T item : items) {
				createSingle(item);
			}
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}

	public void createSingle(T item){
		ContentValues values = getContentValues(item);
		database.insert(tableName, colMustBeFilled, values);
	}
	
	public void createMultiple(List<T> items){	
		for (T item : items) {
			createSingle(item);
		}
	}
	
	protected abstract ContentValues getContentValues(T objectToBeConverted);
	
	protected boolean getBool(Integer input) {
		// Only 1 maps to true; 0 and every other value give false.
		return input == 1 ? true : false;
	}

	protected static String getStringForQueryFromBool(Boolean value){
		return value ? "1" : "0";
	}
}
