/*
 * Wraps a SQLite database that is copied byte for byte from the app's assets, and answers
 * proximity lookups against it. open() replaces the database file with the asset copy and keeps a
 * read-only handle. The lookup methods each build a latitude/longitude box around a point with
 * calculateDerivedPosition, query one table through getReadableDatabase, turn each row into a
 * model object with a private mapper, and close the connection in finally. Each mapped object
 * carries the caller's timestamp. When nothing matches or the query throws, the lookups return
 * null rather than an empty collection.
 */
package com.belsator.abertis.aae.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.PointF;
import android.location.Location;
import android.util.Log;

import com.belsator.abertis.aae.Model.EnRutaItems.AreaServei;
import com.belsator.abertis.aae.Model.EnRutaItems.ItemBuilder;
import com.belsator.abertis.aae.sqlite.models.PuntControlN1;
import com.belsator.abertis.aae.sqlite.models.PuntControlN2;
import com.belsator.abertis.aae.sqlite.models.PuntKm;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

/**
 * SQLiteOpenHelper creates the file on first use of getReadableDatabase and calls onCreate or
 * onUpgrade. The lookups use that helper connection, while open() keeps its own read-only handle
 * in mDatabase.
 */
public class AutopistasDB extends SQLiteOpenHelper {
	
	private static final String TAG = "AutopistasDB";
	/**
	 * Holds whichever was set last: the database passed to onCreate, or the handle opened by
	 * open(). close() closes it.
	 */
	private SQLiteDatabase mDatabase;
	private Context myContext;
 
	/**
	 * This is the schema version handed to SQLiteOpenHelper. An installed file whose stored
	 * version is lower gets onUpgrade on its next open.
	 */
	public static final int CURRENT_VERSION_DB = 34;
	
	/**
	 * The Android's default system path of your application database.
	 */
	private static String DB_PATH = "/data/data/com.belsator.abertis.aae/databases/";
 
	private static String DB_NAME = "AutopistasDB";
	
	private final static String TABLE_NAME_PUNTS_CONTROL_N1 = "PUNTS_CONTROL_N1";
	private final static String TABLE_NAME_PUNTS_CONTROL_N2 = "PUNTS_CONTROL_N2";
	private final static String TABLE_NAME_PK = "PK";
	private final static String TABLE_POIS = "POIS";
		

	/**
	 * Constructor Takes and keeps a reference of the passed context in order to
	 * access to the application assets and resources.
	 * 
	 * @param context
	 */
	public AutopistasDB(Context context, String dbName) {
 
		super(context, dbName, null, CURRENT_VERSION_DB);

		myContext = context;
		// DB_PATH is static, so every new instance rewrites it for all instances. It becomes the
		// directory that holds DB_NAME, plus a trailing slash, and createDataBase and copyDataBase
		// append DB_NAME to it.
		DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";
		
	}
	
	        private static final String LOGTAG = "AutopistasDB_";

		/**
		 * IF NOT EXISTS lets onUpgrade reuse this on a database that still holds some tables. Any
		 * SQL failure is swallowed, so a partly built schema raises nothing here.
		 */
		@Override
	    public void onCreate(SQLiteDatabase db) {
			
			mDatabase = db;
			
			//PC1 Table - Create tables if they don't exist yet
			try
			{
				String strSql = "CREATE TABLE IF NOT EXISTS " 
						+ TABLE_NAME_PUNTS_CONTROL_N1
						+ " ( "
						+ "\t\tID TEXT, "
						+ "\t\tNOM_PEATGE TEXT, "
						+ "\t\tTIPUS TEXT, "
						+ "\t\tVIA_CODI TEXT, "
						+ "\t\tPK INTEGER,  "
						+ "\t\tX REAL(10,20), "
						+ "\t\tY REAL(10,20))";

				mDatabase.execSQL(strSql);
				
				//PC2 Table - Create tables if they don't exist yet
				
				strSql = "CREATE TABLE IF NOT EXISTS " 
					+ TABLE_NAME_PUNTS_CONTROL_N2
					+ " ( "
					+ "\t\tID TEXT, "
					+ "\t\tPCN1_ID TEXT,  "
					+ "\t\tTIPUS TEXT, "
					+ "\t\tORDRE INTEGER,"
					+ "\t\tVIA_CODI TEXT,  "
					+ "\t\tSENTIT TEXT,"
					+ "\t\tPK INTEGER,  "
					+ "\t\tX REAL(10,20), "
					+ "\t\tY REAL(10,20))";
				
				mDatabase.execSQL(strSql);


				//PK Table - Create tables if they don't exist yet
				
				strSql = "CREATE TABLE IF NOT EXISTS " 
					+ TABLE_NAME_PK
					+ " ("
					+ "\t\tVIA_CODI TEXT, "
					+ "\t\tPK INTEGER,  "
					+ "\t\tSENTIT TEXT, "
					+ "\t\tX REAL(10,20), "
					+ "\t\tY REAL(10,20))";
				mDatabase.execSQL(strSql);
			}
			catch(Exception e)
			{
				
			}
	    }

	    /**
	     * Only the two control-point tables are dropped and rebuilt empty. The PK table already
	     * exists when onCreate runs, so it keeps its rows, and other tables such as POIS are not
	     * touched.
	     */
	    @Override
	    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	    	Log.d(LOGTAG, "Upgrading database from version " + oldVersion
	    			+ " to " + newVersion + ", which will destroy all old data");
	    	db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_PUNTS_CONTROL_N1);
	    	db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_PUNTS_CONTROL_N2);
	    	onCreate(db);
	    }
	    
	    /**
	     * Returns the level-2 points whose PCN1_ID equals pcn1_Id and whose X/Y fall inside a box
	     * around (x_, y_), skipping IDs already in puntesDetectatis. calculateDerivedPosition
	     * reads its range in metres, so radi_KM is applied in metres. Rows come back in cursor
	     * order.
	     */
	    public ArrayList<PuntControlN2> getPuntsControlPropers (String pcn1_Id,String via_codi, double x_, double y_, double radi_KM, long timestamp, ArrayList<PuntControlN2> puntesDetectatis)
	    {
			radi_KM = radi_KM * 1;
	        
	        // Coordenades de referencia
	        
	        // Punt del nord (Nord)
	        PointF p_N = calculateDerivedPosition(x_, y_, radi_KM, 0);
	        
	        // Punt de l'est
	        PointF p_E  = calculateDerivedPosition(x_, y_, radi_KM, 90);
	        
	        // Punt del sud
	        PointF p_S = calculateDerivedPosition(x_, y_, radi_KM, 180);
	        
	        //Punt del oest
	        PointF p_W = calculateDerivedPosition(x_, y_, radi_KM, 270);

	        
	        // Busqueda a traves de la construccio d'un recuadre entorn de la geolocalitzacio de l'usuari
	        String q_XRangeMin = String.valueOf(p_S.x);
	        // PointF.x carries latitude and PointF.y longitude. So X is bounded by the south and
	        // north latitudes, and Y by the west and east longitudes. Example: x_=41.0 with 1000
	        // gives about 40.991 to 41.009.
	        String q_XRangeMax = String.valueOf(p_N.x); 

	        String q_YRangeMin = String.valueOf(p_W.y);
	        String q_YRangeMax = String.valueOf(p_E.y);


	        ArrayList<String> whereArgs = new ArrayList<String>();
	        // pcn1_Id is bound as a ? argument. whereArgs must stay in the same order as the ?
	        // marks appended to the clause.
	        String whereClause = " PCN1_ID = ?";
	        whereArgs.add(String.valueOf(pcn1_Id));
	        whereClause += " AND ";
	        
	        // The bounds are float strings written straight into the SQL. The comparisons are
	        // strict, so a point lying exactly on an edge is excluded.
	        whereClause += " X > " + q_XRangeMin + " AND ";
	        whereClause += " X < " + q_XRangeMax + " AND ";

	        whereClause += " Y < " + q_YRangeMax + " AND ";
	        whereClause += " Y > " + q_YRangeMin;

	        // A null or empty list adds no condition. Each entry with a non-null id adds one AND
	        // ID != ? and appends its id to whereArgs. A repeated id only repeats the same
	        // condition.
	        if(puntesDetectatis != null && !puntesDetectatis.isEmpty())
	        {
	        	whereClause += " ";
	        	for(PuntControlN2 pc : puntesDetectatis)
	        	{
	        		if(pc != null && pc.id != null)
	        		{
	        			whereClause += " AND ID != ? ";
	        			whereArgs.add(pc.id);
	        		}
	        	}
	        }
	        
	        Cursor cursor = null;
	        
	        SQLiteDatabase db = this.getReadableDatabase();
	        // Stays null unless the cursor has at least one row, so callers must read null as no
	        // result.
	        ArrayList<PuntControlN2> puntsControlN2 = null;

	        try {


	            cursor = db.query(false, TABLE_NAME_PUNTS_CONTROL_N2, null, whereClause,
	            		whereArgs.toArray(new String[whereArgs.size()]), null, null, null, null);

	            // A false moveToFirst means no rows. The first row is read here and the rest in
	            // the loop, each mapped by getPuntControlN2 at the cursor's current position.
	            if (cursor.moveToFirst())
                {
	            	String ID;
                    puntsControlN2 = new ArrayList<PuntControlN2>();
                    ID = cursor.getString(cursor.getColumnIndex("ID"));
                    PuntControlN2 nouPC = getPuntControlN2(ID,cursor, timestamp);
                    puntsControlN2.add(nouPC);
                    
                    while(cursor.moveToNext())
                    {
                        ID = cursor.getString(cursor.getColumnIndex("ID"));                       
                        
                        nouPC = getPuntControlN2(ID,cursor, timestamp);
                        puntsControlN2.add(nouPC);
                    }
                }
	        }
	        catch (Exception e) {
	            e.printStackTrace();
	        }
	        finally
	        {
	            if ( cursor != null)
	                cursor.close();
	            // Closes the helper's connection after every query; the next getReadableDatabase
	            // call reopens it.
	            db.close();
	        }
	        
	        return puntsControlN2;
	    }
	    
	    /**
	     * Runs the same box search on the PK table, but with no owner ID or exclusions. The whole
	     * WHERE clause is literal and no arguments are bound.
	     */
	    public ArrayList<PuntKm> getPKPropers (double x_, double y_, double radi_KM, long timestamp)
	    {
			radi_KM = radi_KM * 1;
	        
	        // Coordenades de referencia
	        
	        // Punt del nord (Nord)
	        PointF p_N = calculateDerivedPosition(x_, y_, radi_KM, 0);
	        
	        // Punt de l'est
	        PointF p_E  = calculateDerivedPosition(x_, y_, radi_KM, 90);
	        
	        // Punt del sud
	        PointF p_S = calculateDerivedPosition(x_, y_, radi_KM, 180);
	        
	        //Punt del oest
	        PointF p_W = calculateDerivedPosition(x_, y_, radi_KM, 270);

	        
	        // Busqueda a traves de la construccio d'un recuadre entorn de la geolocalitzacio de l'usuari
	        String q_XRangeMin = String.valueOf(p_S.x);
	        String q_XRangeMax = String.valueOf(p_N.x); 

	        String q_YRangeMin = String.valueOf(p_W.y);
	        String q_YRangeMax = String.valueOf(p_E.y);


	        String whereClause = " X > " + q_XRangeMin + " AND ";
	        whereClause += " X < " + q_XRangeMax + " AND ";

	        whereClause += " Y < " + q_YRangeMax + " AND ";
	        whereClause += " Y > " + q_YRangeMin;


	        Cursor cursor = null;

	        SQLiteDatabase db = this.getReadableDatabase();
	        ArrayList<PuntKm> puntsKm = null;

	        try {


	        	cursor = db.query(false, TABLE_NAME_PK, null, whereClause, null, null, null, null, null);

	            if (cursor.moveToFirst())
                {
                    puntsKm = new ArrayList<PuntKm>();
                    puntsKm.add(getPuntKm(cursor, timestamp));
                    
                    while(cursor.moveToNext())
                    {
                        puntsKm.add(getPuntKm(cursor, timestamp));
                    }
                }
	        }
	        catch (Exception e) {
	            e.printStackTrace();
	        }
	        finally
	        {
	            if ( cursor != null)
	                cursor.close();
	            db.close();
	        }
	        
	        return puntsKm;
	    }
	      
	    /**
	     * Returns the level-1 points inside the box, keyed by ID. A Hashtable keeps one entry per
	     * key, so a repeated ID keeps the later row. It also rejects a null key, so a row without
	     * an ID throws, and the catch returns the entries stored before that row.
	     */
	    public Hashtable<String, PuntControlN1> getPuntsControlNivell1 (double x_, double y_, double radi_KM, long timestamp)
	    {
	        double radi_Metres = radi_KM * 1;
	        
	        // El radi en latitud es de 111,132 metres, en longitud es de 111.320 * cos(latitud) metres. 
	        
	        // Punt del nord (Nord)
	        PointF p_N = calculateDerivedPosition(x_, y_, radi_Metres, 0);
	        
	        // Punt de l'est
	        PointF p_E  = calculateDerivedPosition(x_, y_, radi_Metres, 90);
	        
	        // Punt del sud
	        PointF p_S = calculateDerivedPosition(x_, y_, radi_Metres, 180);
	        
	        //Punt del oest
	        PointF p_W = calculateDerivedPosition(x_, y_, radi_Metres, 270);

	        
	        // Busqueda a traves de la construccio d'un recuadre entorn de la geolocalitzacio de l'usuari
	        String q_XRangeMin = String.valueOf(p_S.x);
	        String q_XRangeMax = String.valueOf(p_N.x); 

	        String q_YRangeMin = String.valueOf(p_W.y);
	        String q_YRangeMax = String.valueOf(p_E.y);


	        String whereClause = " X > " + q_XRangeMin + " And ";
	        whereClause += " X < " + q_XRangeMax + " And ";

	        whereClause += " Y < " + q_YRangeMax + " And ";
	        whereClause += " Y > " + q_YRangeMin;


	        Cursor cursor = null;
	        
	        //open or create the database
	        SQLiteDatabase db = this.getReadableDatabase();
	        Hashtable<String, PuntControlN1> puntsControl = null;

	        try {


	            cursor = db.query(false, TABLE_NAME_PUNTS_CONTROL_N1, null, whereClause, null, null, null, null, null);

	            if (cursor.moveToFirst())
                {
                    puntsControl = new Hashtable<String, PuntControlN1>();
                    String ID = cursor.getString(cursor.getColumnIndex("ID"));
                    puntsControl.put(ID, getPuntControlN1(ID, cursor, timestamp));
                    
                    while(cursor.moveToNext())
                    {
                    	ID = cursor.getString(cursor.getColumnIndex("ID"));
                    	puntsControl.put(ID, getPuntControlN1(ID, cursor, timestamp));
                    }
                }
	            
	        }
	        catch (Exception e) {
	            e.printStackTrace();
	        }
	        finally
	        {
	            if ( cursor != null)
	                cursor.close();
	            db.close();
	        }
	        
	        return puntsControl;
	    }
	  
		// Returns the point at the given distance (m) and bearing (deg) as (lat, lon)
		public static PointF calculateDerivedPosition(double lat, double lon, 
		        double range, double bearing)
		{
		    // Uses the spherical destination formula: from a start point, a distance and an
		    // initial bearing, it finds where the great-circle path ends. The range must be in the
		    // same unit as EarthRadius, metres.
		    double EarthRadius = 6371000; // m

		    double latA = Math.toRadians(lat);
		    double lonA = Math.toRadians(lon);
		    // Converts the distance to the angle it covers at the earth's centre. For example,
		    // 1000 m gives 1000/6371000 ≈ 0.000157 rad, about 0.009°.
		    double angularDistance = range / EarthRadius;
		    double trueCourse = Math.toRadians(bearing);

		    // At bearing 0, cos(trueCourse) is 1 and this reduces to sin(latA + angularDistance).
		    // So 41° plus 1000 m gives about 41.009°, and at bearing 180 about 40.991°.
		    double lat2 = Math.asin( 
		            Math.sin(latA) * Math.cos(angularDistance) + 
		                  Math.cos(latA) * Math.sin(angularDistance)
		                  * Math.cos(trueCourse) );

		    // At bearings 0 and 180, sin(trueCourse) is 0, so the longitude does not change. At
		    // bearing 90 from 41°, 1000 m shifts it by about 0.009°/cos(41°) ≈ 0.012°.
		    double lon2 = lonA + Math.atan2(
		                  Math.sin(trueCourse) * Math.sin(angularDistance)
		                          * Math.cos(latA), 
		                  Math.cos(angularDistance) 
		                          - Math.sin(latA) * Math.sin(lat2) );

		    // Folds a longitude that crosses +180° back into range: 181° becomes (181+180) mod 360
		    // − 180 = −179°. Values already between −180° and 180° pass through unchanged.
		    lon2 = ( lon2 + Math.PI ) % (2 * Math.PI) - Math.PI; 


		    lat2 = Math.toDegrees(lat2);
		    lon2 = Math.toDegrees(lon2);

		    // Narrowing to float leaves steps of a few millionths of a degree near 41°, which is
		    // well under a metre.
		    return new PointF((float) lat2, (float) lon2);
		}

		/**
		 * Copies the row at the cursor's current position without moving the cursor. The caller
		 * passes in the ID it has already read.
		 */
		private PuntControlN1 getPuntControlN1(String ID,
				Cursor cursor, long timestamp) {
			
	        PuntControlN1 puntControl = new PuntControlN1();
	        puntControl.id = ID;
            puntControl.nomPeatge = cursor.getString(cursor.getColumnIndex("NOM_PEATGE"));
            puntControl.tipus = cursor.getString(cursor.getColumnIndex("TIPUS"));
            
            puntControl.via_codi = cursor.getString(cursor.getColumnIndex("VIA_CODI"));
            puntControl.pk = cursor.getInt(cursor.getColumnIndex("PK"));
            
            puntControl.x = cursor.getDouble(cursor.getColumnIndex("X"));
            puntControl.y = cursor.getDouble(cursor.getColumnIndex("Y"));
            // Each level-1 point gets its own new, empty list rather than null.
            puntControl.puntsControlN2Detectats = new ArrayList<PuntControlN2>();
            
            puntControl.timestamp = timestamp;
	        
	        return puntControl;
		}
		
		private PuntControlN2 getPuntControlN2(String ID,
				Cursor cursor, long timestamp) {
			
			PuntControlN2 puntControl = new PuntControlN2();
	        puntControl.id = ID;
	        puntControl.pcn1_id = cursor.getString(cursor.getColumnIndex("PCN1_ID"));
	        puntControl.tipus = cursor.getString(cursor.getColumnIndex("TIPUS"));
	        puntControl.ordre = cursor.getInt(cursor.getColumnIndex("ORDRE"));
	        
	        
	        puntControl.via_codi = cursor.getString(cursor.getColumnIndex("VIA_CODI"));
	        puntControl.sentit = cursor.getString(cursor.getColumnIndex("SENTIT"));
	        puntControl.pk = cursor.getInt(cursor.getColumnIndex("PK"));
	        
	        puntControl.x = cursor.getDouble(cursor.getColumnIndex("X"));
	        puntControl.y = cursor.getDouble(cursor.getColumnIndex("Y"));
	        
	        puntControl.timestamp = timestamp;
	        
	        return puntControl;
		}
		
		/**
		 * Unlike the control-point mappers, this one reads no ID column. It reads RUMB as a float.
		 */
		private PuntKm getPuntKm(Cursor cursor, long timestamp) {
			
			PuntKm puntKm = new PuntKm();
			
			puntKm.via_codi = cursor.getString(cursor.getColumnIndex("VIA_CODI"));
			puntKm.pk = cursor.getInt(cursor.getColumnIndex("PK"));
	        
	        puntKm.sentit = cursor.getString(cursor.getColumnIndex("SENTIT"));
	        
			puntKm.x = cursor.getDouble(cursor.getColumnIndex("X"));
			puntKm.y = cursor.getDouble(cursor.getColumnIndex("Y"));
			
			puntKm.rumb = cursor.getFloat(cursor.getColumnIndex("RUMB"));
			
			puntKm.timestamp = timestamp;
			
	        return puntKm;
		}
		
		/**
		 * Returns the distinct POI IDs inside the box around l. Here the west/east longitudes
		 * bound column X and the south/north latitudes bound Y. This matches getAreasServei, which
		 * reads X as longitude and Y as latitude.
		 */
		public Set<String> getPoisByRadi(Context context, Location l, double radi_KM, long timestamp) {
			Cursor cursor = null;
			
	        double lat = l.getLatitude();
	        double lon = l.getLongitude();
	        
	        // Coordenades de referencia
			radi_KM = radi_KM * 1;
			
	        // Punt del nord (Nord)
	        PointF p_N = calculateDerivedPosition(lat, lon, radi_KM, 0);
	        
	        // Punt de l'est
	        PointF p_E = calculateDerivedPosition(lat, lon, radi_KM, 90);
	        
	        // Punt del sud
	        PointF p_S = calculateDerivedPosition(lat, lon, radi_KM, 180);
	        
	        //Punt del oest
	        PointF p_W = calculateDerivedPosition(lat, lon, radi_KM, 270);

	        
	        // Busqueda a traves de la construccio d'un recuadre entorn de la geolocalitzacio de l'usuari
	        String q_XRangeMin = String.valueOf(p_W.y);
	        String q_XRangeMax = String.valueOf(p_E.y); 

	        String q_YRangeMin = String.valueOf(p_S.x);
	        String q_YRangeMax = String.valueOf(p_N.x);


	        String whereClause = " X > " + q_XRangeMin + " AND ";
	        whereClause += " X < " + q_XRangeMax + " AND ";

	        whereClause += " Y < " + q_YRangeMax + " AND ";
	        whereClause += " Y > " + q_YRangeMin;


	        SQLiteDatabase db = this.getReadableDatabase();
	        Set<String> llistatPois = null;
	        
	        try {

	            cursor = db.query(false, TABLE_POIS, null, whereClause, null, null, null, null, null);

	            if (cursor.moveToFirst()) {
	            	// The HashSet drops repeated IDs, so its size can be smaller than the row
	            	// count.
	            	llistatPois = new HashSet<String>();
	            	String poi = cursor.getString(cursor.getColumnIndex("ID"));
	            	llistatPois.add(poi);
	            	
                    while (cursor.moveToNext()) {
                    	String idpoi = cursor.getString(cursor.getColumnIndex("ID"));
                    	llistatPois.add(idpoi);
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
	        
	        return llistatPois;
	    }
		
		/**
		 * Builds an AreaServei from the first row with that ID and ignores any further rows.
		 * Returns null if no row matches, the query throws, or building the item fails.
		 */
		public AreaServei getPoisById(Context context, String idPoi, Location l, long timestamp) {
			Cursor cursor = null;
			
	        String whereClause = " ID = " + idPoi;


	        SQLiteDatabase db = this.getReadableDatabase();
	        AreaServei poi = null;
	        
	        try {

	            cursor = db.query(false, TABLE_POIS, null, whereClause, null, null, null, null, null);

	            if (cursor.moveToFirst()) {
	            	poi = getAreasServei(context, l, idPoi, cursor, timestamp);
                }

	        } catch (Exception e) {
	            e.printStackTrace();
	        } finally {
	            if (cursor != null) {
	                cursor.close();
	            }
	            db.close();
	        }
	        
	        return poi;
	    }

		/**
		 * Reads the row at the cursor into the arguments for ItemBuilder.getAreaServei. Any
		 * exception while reading or building is printed, and null is returned.
		 */
		private AreaServei getAreasServei(Context context, Location l, String ID,
				Cursor cursor, long timestamp) {
			
			AreaServei puntInteres = null;
			
	        try {
	        	// In this table X is read as longitude and Y as latitude. The primitive doubles
	        	// are boxed to Double for the builder.
	        	Double longitud = cursor.getDouble(cursor.getColumnIndex("X"));
	        	Double latitud = cursor.getDouble(cursor.getColumnIndex("Y"));
	        	String tipoLocal = cursor.getString(cursor.getColumnIndex("TIPUS"));
	        	
	        	String nombreLocal = cursor.getString(cursor.getColumnIndex("NOM"));
	        	
	        	String message = cursor.getString(cursor.getColumnIndex("INFO"));
	        	
	        	puntInteres = ItemBuilder.getAreaServei(context,
						l,
						ID,
						nombreLocal,
						message,
						longitud,
						latitud,
						null,
						-1,
						tipoLocal,
						null,
						null,
						true,
						true,
						false);


	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	        
	        return puntInteres;
		}
 
	/**
	 * Replaces the database in the system folder with the copy from the assets.
	 */

	public void createDataBase() throws IOException {
        
		// Removes any current file first so that the copy starts from nothing. When there is
		// nothing to delete, deleteIfExist only prints a message.
		deleteIfExist(DB_PATH + DB_NAME);

	    // Crea la base de datos vacía en la ruta del sistema
	     this.getReadableDatabase().close();
	     // The copy runs only after the helper has created and closed the file at that path. Any
	     // failure is rethrown as an Error, which open()'s catch blocks do not catch because they
	     // handle Exception.
	     try {
	    	  copyDataBase();
	     } catch(Exception e) {
	         throw new Error ("Error copiando Base de Datos", e);
	     }
	}
	
	/**
	 * The delete result and any exception are only printed; the caller continues either way.
	 */
	private void deleteIfExist(String deletePath) {
		try
		{
	        File file = new File(deletePath);

	        if(file.delete()){
	            System.out.println(file.getName() + " is deleted!");
	        }else{
	            System.out.println("Delete operation is failed.");
	        }

	    }catch(Exception e){

	        e.printStackTrace();

	    }

	}
 
	/**
	 * Copies your database from your local assets-folder to the just created
	 * empty database in the system folder, from where it can be accessed and
	 * handled. This is done by transferring bytestream.
	 * */
	private void copyDataBase() throws IOException {
		//Open your local db as the input stream
		InputStream myInput = myContext.getAssets().open(DB_NAME);
		// Path to the just created empty db
		String outFileName = DB_PATH + DB_NAME;
		//Open the empty db as the output stream
		OutputStream myOutput = new FileOutputStream(outFileName);
		//transfer bytes from the inputfile to the outputfile
		byte[] buffer = new byte[1024];
		int length;
		// read returns -1 at end of stream, which ends the loop. Copying in 1024-byte chunks keeps
		// memory use the same whatever the asset's size.
		while ((length = myInput.read(buffer)) > 0) {
			myOutput.write(buffer, 0, length);
		}
		//Close the streams
		myOutput.flush();
		myOutput.close();
		myInput.close();
		
	}

 
	/**
	 * Replaces the database file from the assets on every call, then opens it read-only. Failures
	 * are logged, and mDatabase then keeps its previous value.
	 */
	public void open() throws SQLException {
		try {
			createDataBase();
			mDatabase = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null,
					SQLiteDatabase.OPEN_READONLY);
		} catch (IOException e) {
			Log.e(TAG, "open()", e);
		} catch (Exception e) {
			Log.e(TAG, "open()", e);
		}
	}
		
		/**
	     * Close the database
	     */
	    @Override
	    public synchronized void close() {

	        // Closes the handle from open() or onCreate first, then lets SQLiteOpenHelper close
	        // its own connection.
	        if(mDatabase != null)
	            mDatabase.close();

	        super.close();

	    }
 
}
