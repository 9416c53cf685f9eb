/*
 * Keeps a small SQLite table of PUBLICITAT rows (ID, CODE, TYPE and a TIMES count) behind static
 * helpers that take a Context. Each call builds a fresh DrupalDB helper, opens the database, runs
 * one statement and closes it again, so callers hold no connection between calls. Reads go through
 * execQuery and map each row with createPublicitat, while writes go through execUpdate or
 * execCreate with bound arguments. Errors are printed and swallowed, so a failed read returns an
 * empty or partial list.
 */
package com.belsator.abertis.aae.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.belsator.abertis.aae.sqlite.models.PublicitatDrupalDD;

import java.util.ArrayList;
import java.util.List;

public class DrupalDB extends SQLiteOpenHelper {

	public static final String DB_NAME = "DrupalDB";
	private final static int DATABASE_VERSION = 1;
	public static final String TABLE_PUBLICITAT = "PUBLICITAT";

	private SQLiteDatabase database;

	public DrupalDB(Context context) {
		super(context, DB_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		this.database = db;

		try {

			// The table has no key, so create can add several rows with the same CODE and
			// getPublicitatByCode then returns all of them.
			String createSQL = "CREATE TABLE IF NOT EXISTS " + TABLE_PUBLICITAT
					+ " ( " + " ID TEXT, " + " TYPE TEXT, " + " TIMES NUMBER, "
					+ " CODE TEXT " + " ); ";
			this.database.execSQL(createSQL);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * The version stays at 1 and nothing is migrated, so a schema change here reaches only
	 * databases created anew.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	public static List<PublicitatDrupalDD> getPublicitatByCode(Context context,
			String fileName) {

		List<PublicitatDrupalDD> publicitatList = new ArrayList<PublicitatDrupalDD>();

		Cursor cursor = null;
		try {

			// String.valueOf turns a null name into the text "null", which then matches only a
			// CODE of that text.
			cursor = execQuery(
					context,
					TABLE_PUBLICITAT,
					" CODE = ? ",
					new String[] { String.valueOf(fileName) });

			if (cursor.moveToFirst()) {
				publicitatList.add(createPublicitat(cursor));

				while (cursor.moveToNext()) {
					PublicitatDrupalDD route = createPublicitat(cursor);
					publicitatList.add(route);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The cursor keeps its database open, so the database is fetched from it first and
			// both are closed together.
			if (cursor != null) {
				SQLiteDatabase db = ((SQLiteCursor) cursor).getDatabase();
				cursor.close();
				db.close();
			}
		}

		return publicitatList;
	}

	/**
	 * Columns are found by name, and the constructor takes them in the order ID, CODE, TYPE,
	 * TIMES.
	 */
	private static PublicitatDrupalDD createPublicitat(Cursor cursor) {
		return new PublicitatDrupalDD(cursor.getString(cursor
				.getColumnIndex("ID")),
				cursor.getString(cursor
						.getColumnIndex("CODE")),
				cursor.getString(cursor
						.getColumnIndex("TYPE")),
				cursor.getInt(cursor
						.getColumnIndex("TIMES")));
	}

	private static Cursor execQuery(Context context, String nameTable,
			String whereCondition, String[] whereArgs) {
		try {
			// The returned cursor is the only handle to this new connection, so the caller must
			// close both; on failure null is returned.
			SQLiteDatabase db = new DrupalDB(context).getReadableDatabase();

			return db.query(false, nameTable, null, whereCondition, whereArgs, null,
					null, null, null);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	public static void updateByCode(Context context, String code, int times) {

		String createSQL;

		try {
			// times is an int, so only a numeric literal is concatenated while the code is bound;
			// every row with that CODE gets the same count.
			createSQL = "UPDATE " + TABLE_PUBLICITAT + " SET TIMES = " + times
					+ " WHERE CODE = ? ";

			execUpdate(context, createSQL, new Object[] { String.valueOf(code) });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void create(Context context, Integer id, String code,
			String type, Integer times) {

		String createSQL;

		try {
			createSQL = "INSERT INTO " + TABLE_PUBLICITAT
					+ " (ID, CODE, TYPE, TIMES) VALUES (?, ?, ?, ?)";

			// Every value is bound as a string, so a null becomes the text "null"; TIMES is
			// declared NUMBER, so numeric text is stored as a number.
			execCreate(context, createSQL, new Object[] { String.valueOf(id),
					String.valueOf(code), String.valueOf(type),
					String.valueOf(times) });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void execUpdate(Context context, String createSQL, Object[] bindArgs) {
		SQLiteDatabase db = null;
		try {
			DrupalDB dBHelper = new DrupalDB(context);
			db = dBHelper.getWritableDatabase();

			// Execute the update
			db.execSQL(createSQL, bindArgs);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	private static void execCreate(Context context, String createSQL, Object[] bindArgs) {
		SQLiteDatabase db = null;
		try {
			DrupalDB dBHelper = new DrupalDB(context);
			db = dBHelper.getWritableDatabase();

			db.execSQL(createSQL, bindArgs);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	public static List<PublicitatDrupalDD> selectAll(Context context) {

		List<PublicitatDrupalDD> publicitatList = new ArrayList<PublicitatDrupalDD>();

		Cursor cursor = null;
		try {

			// An empty selection adds no WHERE clause, so every row is read.
			cursor = execQuery(context, TABLE_PUBLICITAT, "", null);

			if (cursor.moveToFirst()) {
				publicitatList.add(createPublicitat(cursor));

				while (cursor.moveToNext()) {
					PublicitatDrupalDD route = createPublicitat(cursor);
					publicitatList.add(route);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				SQLiteDatabase db = ((SQLiteCursor) cursor).getDatabase();
				cursor.close();
				db.close();
			}
		}

		return publicitatList;
	}

}
