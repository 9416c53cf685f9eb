/*
 * Looks up radar rows and their linked PK points in two SQLite tables, either by id or inside a
 * square box around a position. calculateDerivedPosition turns a distance in metres into box
 * edges, which become a WHERE clause on the x and y columns. createRadar and createPKsRadar call
 * each other: a radar loads its points through getPksRadarByRadarId, and a point read without its
 * radar loads it through getRadar(id). These queries share the helper's cached database, which
 * each method closes on exit, and errors are printed while the partial result is returned.
 */
package com.belsator.abertis.aae.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.PointF;

import com.belsator.abertis.aae.sqlite.models.PKsRadar;
import com.belsator.abertis.aae.sqlite.models.Radar;
import com.belsator.abertis.aae.utils.ListUtils;
import com.belsator.abertis.aae.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RadarDB extends SQLiteOpenHelper {

	public static final String RADAR_DB_NAME = "RadarDB";
	private final static int DATABASE_VERSION = 11;
	public static final String TABLE_RADAR = "radar";
	public static final String TABLE_PKS_RADAR = "pks_radar";

	private SQLiteDatabase database;

	/**
	 * Constructor. (Context: Create and/or open the database. Database name:
	 * RadarDB. Database version: 11.)
	 * 
	 * @param context
	 */
	public RadarDB(Context context) {
		super(context, RADAR_DB_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		this.database = db;

		try {

			// SQLite ignores the size arguments in REAL(10,20), so these columns simply have REAL
			// affinity.
			String createSQL = "CREATE TABLE IF NOT EXISTS " + TABLE_RADAR
					+ " ( " + " id TEXT, " + " tipo TEXT, " + " x REAL(10,20), "
					+ "y REAL(10,20), " + "sentit TEXT, " + "via TEXT, "
					+ "velocitat REAL(10,20), " + "tramid TEXT " + " ); ";
			this.database.execSQL(createSQL);

			createSQL = "CREATE TABLE IF NOT EXISTS " + TABLE_PKS_RADAR + " ( "
					+ " codi TEXT, " + " radar_id TEXT, " + " x REAL(10,20), "
					+ " y REAL(10,20), " + " rumb REAL(10,20), " + " sentit TEXT "
					+ " ); ";
			this.database.execSQL(createSQL);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Existing tables are left untouched, so raising DATABASE_VERSION does not alter a schema that
	 * is already installed.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	public ArrayList<Radar> getRadar(double _lat, double _long, double dist, List<Radar> noRadars) {

		ArrayList<Radar> radars;
		Cursor cursor = null;
		SQLiteDatabase db;
		PointF pAux1, pAux2, pAux3, pAux4;
		String strSQL;

		int factor = 1;

		dist = dist * factor;

		radars = new ArrayList<Radar>();

		// Bearings 0/90/180/270 give the north, east, south and west edges. A point's x is its
		// latitude and y its longitude, matching calculateDerivedPosition, while the table's x
		// column is longitude and y latitude. With dist = 1000, the north and south bounds lie
		// about 0.009° from the centre.
		pAux1 = calculateDerivedPosition(_lat, _long, dist, 0);
		pAux2 = calculateDerivedPosition(_lat, _long, dist, 90);
		pAux3 = calculateDerivedPosition(_lat, _long, dist, 180);
		pAux4 = calculateDerivedPosition(_lat, _long, dist, 270);

		// The edges from bearings 90 and 270 bound x, and those from 0 and 180 bound y. The values
		// are concatenated as float text rather than bound.
		strSQL = " x > " + String.valueOf(pAux4.y) + " AND " + " x < "
				+ String.valueOf(pAux2.y) + " AND " + " y < "
				+ String.valueOf(pAux1.x) + " AND " + " y > "
				+ String.valueOf(pAux3.x);

		List<String> selectionArgs = new ArrayList<String>();

		// Each excluded radar with a non-blank id adds one "id != ?" term and one argument in the
		// same order, which keeps placeholders and arguments aligned; if none qualify, null is
		// passed instead of an array.
		if (ListUtils.isNotEmpty(noRadars)) {
			for (Radar radar : noRadars) {
				if (radar != null && StringUtils.isNotEmptyTrim(radar.getId())) {
					strSQL += " AND id != ?";
					selectionArgs.add(radar.getId());
				}
			}
		}

		// This is opened outside the try, so a failure to open reaches the caller instead of being
		// printed.
		db = this.getReadableDatabase();

		try {

			cursor = db.query(false, TABLE_RADAR, null, strSQL,
					selectionArgs.isEmpty() ? null : selectionArgs.toArray(new String[selectionArgs.size()]),
					null, null, null, null);

			// For each row, createRadar runs a second query for that radar's points on the same
			// database while this cursor is still open.
			if (cursor.moveToFirst()) {
				radars.add(createRadar(cursor));

				while (cursor.moveToNext()) {
					Radar radar = createRadar(cursor);
					radars.add(radar);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}

		return radars;
	}

	public Radar getRadar(String id) {

		Radar radar = null;
		Cursor cursor = null;
		SQLiteDatabase db = null;
		String strSQL = " id = ? ";

		try {

			db = this.getReadableDatabase();
			cursor = db.query(false, TABLE_RADAR, null, strSQL,
					new String[] { String.valueOf(id) }, null,
					null, null, null);

			// Only the first matching row is used, and an unknown id gives null.
			if (cursor.moveToFirst()) {
				db.close();
				radar = createRadar(cursor);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}

		return radar;
	}

	public ArrayList<PKsRadar> getPKsRadar(double _lat, double _long,
			double dist) {

		ArrayList<PKsRadar> pks;
		Cursor cursor = null;
		SQLiteDatabase db;
		PointF pAux1, pAux2, pAux3, pAux4;
		String strSQL;

		int factor = 1;

		dist = dist * factor;

		pks = new ArrayList<PKsRadar>();

		pAux1 = calculateDerivedPosition(_lat, _long, dist, 0);
		pAux2 = calculateDerivedPosition(_lat, _long, dist, 90);
		pAux3 = calculateDerivedPosition(_lat, _long, dist, 180);
		pAux4 = calculateDerivedPosition(_lat, _long, dist, 270);

		// Here x is compared with the south and north latitudes and y with the east and west
		// longitudes.
		strSQL = " x > " + String.valueOf(pAux3.x) + " AND " + " x < "
				+ String.valueOf(pAux1.x) + " AND " + " y < "
				+ String.valueOf(pAux2.y) + " AND " + " y > "
				+ String.valueOf(pAux4.y);

		db = this.getReadableDatabase();

		try {

			// No arguments are bound, and each point found loads its radar by id in
			// createPKsRadar.
			cursor = db.query(false, TABLE_PKS_RADAR, null, strSQL, null, null,
					null, null, null);

			if (cursor.moveToFirst()) {
				pks.add(createPKsRadar(cursor, null));

				while (cursor.moveToNext()) {
					PKsRadar pkRadar = createPKsRadar(cursor, null);
					pks.add(pkRadar);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}

		return pks;
	}

	public ArrayList<PKsRadar> getPksRadarByRadarId(Radar radar) {

		ArrayList<PKsRadar> pks;
		Cursor cursor = null;
		SQLiteDatabase db;

		String strSQL = " radar_id = ? ";

		pks = new ArrayList<PKsRadar>();

		db = this.getReadableDatabase();
		// Balances the close below so a caller's open cursor on the same database stays usable.
		db.acquireReference();

		try {

			// Every point returned carries the radar object passed in.
			cursor = db.query(false, TABLE_PKS_RADAR, null, strSQL,
					new String[] { String.valueOf(radar.getId()) }, null,
					null, null, null);

			if (cursor.moveToFirst()) {
				pks.add(createPKsRadar(cursor, radar));

				while (cursor.moveToNext()) {
					PKsRadar PKsRadar = createPKsRadar(cursor, radar);
					pks.add(PKsRadar);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}

		return pks;
	}

	private Radar createRadar(Cursor cursor) {
		Double auxC, auxCX;
		String id, _type, _orientation, auxS, _via;
		String tramID = null;
		Float velocitat;

		auxC = cursor.getDouble(cursor
				.getColumnIndex("y"));
		auxCX = cursor.getDouble(cursor
				.getColumnIndex("x"));
		id = cursor.getString(cursor.getColumnIndex("id"));
		_type = cursor.getString(cursor.getColumnIndex("tipo"));
		_orientation = cursor.getString(cursor
				.getColumnIndex("sentit"));
		_via = cursor.getString(cursor.getColumnIndex("via"));
		velocitat = cursor.getFloat(cursor
				.getColumnIndex("velocitat"));

		// tramid may be NULL; only a present value is trimmed, otherwise tramID stays null.
		if (!cursor.isNull(cursor.getColumnIndex("tramid"))) {
			auxS = cursor.getString(cursor.getColumnIndex("tramid")).trim();
			tramID = auxS;
		}

		Radar radar = new Radar(auxCX, auxC, _orientation, id, _type, _via,
				velocitat, tramID, null);
		// A blank id skips the lookup and leaves the list null rather than empty. Points read here
		// receive this radar, so createPKsRadar does not query it back, which ends the recursion.
		radar.setpKsRadars(StringUtils.isNotEmptyTrim(id) ? getPksRadarByRadarId(radar) : null);

		return radar;
	}

	private PKsRadar createPKsRadar(Cursor cursor, Radar radar) {
		Double auxCX, auxC;
		Long rumb;
		String id, _radarID, _orientation;
		Radar _radar = radar;

		auxC = cursor.getDouble(cursor
				.getColumnIndex("y"));
		auxCX = cursor.getDouble(cursor
				.getColumnIndex("x"));
		id = cursor.getString(cursor.getColumnIndex("codi"));
		_radarID = cursor.getString(cursor
				.getColumnIndex("radar_id"));
		// getRadar builds the radar and loads its points with that radar passed in, so this lookup
		// runs once per point and does not recurse further.
		if (_radar == null) {
			_radar = getRadar(_radarID);
		}
		_orientation = cursor.getString(cursor
				.getColumnIndex("sentit"));
		// rumb is read as a whole number, so any fraction stored in the REAL column is dropped.
		rumb = cursor.getLong(cursor.getColumnIndex("rumb"));

		PKsRadar pksTemp = new PKsRadar(auxCX, auxC, _orientation, rumb, id,
				_radarID, _radar);

		return pksTemp;
	}

	public static PointF calculateDerivedPosition(double _lat, double _long,
			double range, double bearing) {
		double EarthRadius = 6371000;
		double lat2, lon2;

		double radius = EarthRadius;

		double latA = Math.toRadians(_lat);
		double lonA = Math.toRadians(_long);

		// Range over the mean Earth radius in metres gives the angular distance, about 0.000157
		// rad for 1000 m, and the great-circle destination formulas follow.
		double angularDistance = range / radius;
		double trueCourse = Math.toRadians(bearing);

		lat2 = Math.asin(Math.sin(latA) * Math.cos(angularDistance)
				+ Math.cos(latA) * Math.sin(angularDistance)
				* Math.cos(trueCourse));

		double dlon = Math.atan2(
				Math.sin(trueCourse) * Math.sin(angularDistance)
						* Math.cos(latA),
				Math.cos(angularDistance) - Math.sin(latA) * Math.sin(lat2));

		// Shifting by π, taking the remainder modulo 2π and shifting back wraps the longitude, so
		// a sum of π+ε becomes −π+ε: 180.005° turns into about −179.995°.
		lon2 = ((lonA + dlon + Math.PI) % (2 * Math.PI)) - Math.PI;

		// Latitude goes into x and longitude into y, both narrowed to float.
		return new PointF((float) Math.toDegrees(lat2),
				(float) Math.toDegrees(lon2));
	}

	public Radar getRadarOposat(Radar radar) {

		if (radar == null) {
			return null;
		}

		Radar radarAux = null;
		Cursor cursor = null;
		SQLiteDatabase db = null;
		String auxS;
		String tipoRadar = radar.getTipo();

		// TI and TF are swapped to find the counterpart, and any other type is searched as it is.
		// LIKE with % on both sides matches any tipo containing that text, and the match must also
		// have a different id and the same tramid.
		if (tipoRadar.equalsIgnoreCase("TI")) {
			tipoRadar = "TF";
		} else if (tipoRadar.equalsIgnoreCase("TF")) {
			tipoRadar = "TI";
		}

		String[] phraseSplit = radar.getId().split("@");
		auxS = phraseSplit[0];

		String strSQL = " id  != ? "
				+ " AND tramid == ? " + " AND tipo LIKE ? ";
		String[] selectionArgs = new String[] { String.valueOf(radar.getId()),
				String.valueOf(radar.getTramId()), "%" + tipoRadar + "%" };

		db = this.getReadableDatabase();

		try {
			cursor = db.query(false, TABLE_RADAR, null, strSQL, selectionArgs, null,
					null, null, null);

			// Only the first match is returned, or null if there is none.
			if (cursor.moveToFirst()) {
				radarAux = createRadar(cursor);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}

		return radarAux;
	}

	public static void deleteIfExist(String fileName) {
		try {
			File file = new File(fileName);
			// delete returns false both when the file is missing and when it cannot be removed, so
			// both cases print the failure message and nothing is thrown.
			if (file.delete()) {
				System.out.println(file.getName() + " is deleted!");
			} else {
				System.out.println("Delete operation is failed.");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
