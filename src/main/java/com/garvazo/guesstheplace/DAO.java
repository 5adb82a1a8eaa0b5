/*
 * Wraps a bundled SQLite database, reached through DataBaseHandler, that holds places, coin totals
 * and per-place help flags for the guessing game. The constructor lets the handler create and open
 * the database, but only open() assigns the database field, so methods that do not call open()
 * themselves need an earlier open() call on this object. Write methods call open() first and then
 * write through ContentValues or raw SQL. Queries either read one value and close their cursor, or
 * return a cursor moved to its first row that the caller must close.
 */
package com.garvazo.guesstheplace;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;

public class DAO {
	// Database table
  private static final String TABLE_COINS = "coins";
  private static final String COINS_ID = "_coid"; 
  private static final String TOTAL_COINS = "total_coins";
  private static final String USED_COINS = "used_coins";
  
  private static final String TABLE_PLACES = "places";
  private static final String PL_ID = "_plid"; 
  private static final String PL_WEB_ID = "pl_web_id"; 
  private static final String PL_IMAGE = "pl_image";
  private static final String PL_TRIES = "pl_tries";
  private static final String PL_COMPLETED = "pl_completed";
  private static final String PL_POINTS = "pl_points";
  private static final String PL_ORDER = "pl_order"; 
  private static final String PL_WIKIPEDIA = "pl_wikipedia";
  private static final String PL_LETTER = "pl_letter"; 
  private static final String PL_IMAGE_SDCARD = "pl_image_sdcard";
  
  private static final String TABLE_HELPS = "helps";
  private static final String HE_PLACE = "he_place";

  private static final String TABLE_SETTINGS = "settings";
  
	/**
	 * Set only by open(), so it stays null after construction until open() runs.
	 */
	private SQLiteDatabase database;
	private DataBaseHandler dbHandler;

	public DAO(Context context) {
		dbHandler = new DataBaseHandler(context);
		// Create the database in the program package if not exists
	    try {
	      dbHandler.createDataBase();
	    } catch (IOException ioe) {
	      // An IOException while the handler creates the database becomes an Error, so a failed
	      // setup stops the app instead of leaving a DAO without data.
	      throw new Error("Unable to create database");
	    }
	 
	    // Open the database
	    try {
	      dbHandler.openDataBase();
	    } catch(SQLException sqle) {
	      throw sqle;
	    }
	 
	}

/**
 * Returns the full places row whose _plid equals id; the cursor is empty when no row matches, and
 * the caller must close it.
 */
public Cursor getOnePlace(String id){
	String query = "SELECT * FROM " + TABLE_PLACES + " WHERE " + PL_ID+ " = ?";
	Cursor mCursor = database.rawQuery(query, new String[] {id});
	mCursor.moveToFirst();
 	return mCursor;
}
public void setPlaceCompleted(String id, int points){
	open();
	ContentValues values = new ContentValues();
	values.put(PL_COMPLETED, "1");
	values.put(PL_POINTS, points);
	database.update(TABLE_PLACES, values, PL_ID+"=?", new String[] {id});
}
public void setTries(String id, int tries){
	open();
	ContentValues values = new ContentValues();
	values.put(PL_TRIES, tries);
	database.update(TABLE_PLACES, values, PL_ID+"=?", new String[] {id});
}
public int getNextPlace(){
	// Picks the smallest pl_web_id among places not yet completed, e.g. with web ids 3, 5 and 9
	// uncompleted it returns 3; it returns 0 when every place is completed or the table is empty.
	String query = "SELECT "+PL_WEB_ID+" FROM " + TABLE_PLACES + " WHERE " + PL_COMPLETED + " = 0 ORDER BY "+PL_WEB_ID+" ASC LIMIT 1";
	Cursor mCursor = database.rawQuery(query, null);
	mCursor.moveToFirst();
	int next = 0;
	if(mCursor.getCount()>0){
		next = mCursor.getInt(mCursor.getColumnIndex(PL_WEB_ID));
	}
	mCursor.close();
	return next;
	
}
/**
 * Same lookup and result as getNextPlace(), but it calls open() first, so it also works before any
 * other open() call.
 */
public Integer getNextPlace(String position){
	open();
	String query = "SELECT "+PL_ID+", "+PL_WEB_ID+", "+PL_IMAGE+", "+PL_IMAGE_SDCARD+" FROM " + TABLE_PLACES + " WHERE " + PL_COMPLETED + " = 0 ORDER BY "+PL_WEB_ID+" ASC LIMIT 1";
	Cursor mCursor = database.rawQuery(query, null);
	mCursor.moveToFirst();
	
	int next = 0;
	if(mCursor.getCount()>0){
		next = mCursor.getInt(mCursor.getColumnIndex(PL_WEB_ID));
	}
	mCursor.close();
	return next;
	
 
}

public Cursor getStatsScore() {
	
	//getting the sum of points of all places
	String query = "SELECT SUM("+PL_POINTS+") AS total_score FROM " + TABLE_PLACES;
	Cursor mCursor = database.rawQuery(query, null);
	mCursor.moveToFirst();

	return mCursor;
 }
public Integer getPlaceNumber() {
	String query = "SELECT COUNT(" + PL_ID + ") AS completed_number FROM " + TABLE_PLACES+ " WHERE " + PL_COMPLETED + " = 1";
	Cursor mCursor = database.rawQuery(query, null);
	mCursor.moveToFirst();
	// Adds one to the count of completed places, so with 3 completed places it returns 4.
	int number = mCursor.getInt(mCursor.getColumnIndex("completed_number"))+1;
	mCursor.close();
	return number;
 }
public Integer getMaxOrder() {
	String query = "SELECT MAX(" + PL_ORDER + ") AS max_order FROM " + TABLE_PLACES;
	Cursor mCursor = database.rawQuery(query, null);
	mCursor.moveToFirst();
	// addPlace derives the next pl_order from this, e.g. a maximum of 7 gives the new place order
	// 8.
	int maxOrder = mCursor.getInt(mCursor.getColumnIndex("max_order"));
	mCursor.close();
	return maxOrder;
 }
/**
 * Puts every place back to its unplayed state, resets every coins row to 25 total and 0 used, and
 * deletes all help rows; no WHERE clause is given, so all rows of each table change.
 */
public void resetGame(){
	open();
	ContentValues values = new ContentValues();
	values.put(PL_LETTER, "");
	values.put(PL_TRIES, 0);
	values.put(PL_POINTS, 0);
	values.put(PL_COMPLETED, "0");
	database.update(TABLE_PLACES , values, null, null);
				//reset coins
			ContentValues values2 = new ContentValues();
			values2.put(TOTAL_COINS, 25);
			values2.put(USED_COINS, 0);
			database.update(TABLE_COINS , values2, null, null);
			
				//update helps
			database.execSQL("DELETE FROM "+TABLE_HELPS);
	
}
	 
public void addTotalCoins(int coins) {
	open();	 
	// The int is concatenated into the SQL, and only the coins row with _coid 1 changes, e.g. 10
	// raises a total of 25 to 35.
	String query = "UPDATE " +TABLE_COINS+ " SET " +TOTAL_COINS+ " = " +TOTAL_COINS+ " + "+coins+" WHERE "+COINS_ID+" = 1";
	database.execSQL(query);
}

public void addUsedCoins(String coins) {
	open();	 
	String query = "UPDATE " +TABLE_COINS+ " SET " +USED_COINS+ " = " +USED_COINS+ " + ? WHERE "+COINS_ID+" = 1";
	// coins is bound as text; SQLite converts it to a number for the addition, so "3" adds 3 to
	// used_coins of row 1.
	database.execSQL(query, new Object[] {coins});
}
 
 
	public void addLetterHelpPos(String position, String pl_letters){
		open();
		ContentValues values = new ContentValues();
		values.put(PL_LETTER, pl_letters);
		// Replaces the pl_letter value of the place whose _plid equals position.
		database.update(TABLE_PLACES , values, PL_ID+"=?",new String[] {position});
	}
	 
	 
	/**
	 * help names a column of the helps table that is set to 1. When no row exists for place yet,
	 * the update changes nothing, so the same values plus he_place are inserted. The first call
	 * therefore creates the row, and later calls set further flags on it.
	 */
	public void updateHelpState(String place, String help) {
		open();
		ContentValues values = new ContentValues();
		values.put(help, 1);
		int rowsAffected = database.update(TABLE_HELPS , values, HE_PLACE+"=?",new String[] {place});
		
	    if(rowsAffected == 0)
	    {
	        values.put(HE_PLACE, place);
	        database.insert(TABLE_HELPS, null, values);
	    }
	}
	
	public void setPlacePoints(String id,int score){
		open();
		ContentValues values = new ContentValues();
		values.put(PL_POINTS, score);
		database.update(TABLE_PLACES , values, PL_ID+"=?",new String[] {id});
	}
	
	public Cursor getTotalScore(){
		open();
		String query = "SELECT SUM(" + PL_POINTS + ") AS total_score " + " FROM " + TABLE_PLACES;
		Cursor mCursor = database.rawQuery(query, null);
		mCursor.moveToFirst();
	
		return mCursor;
		
		}
	
	public Cursor getCoinsCount(){
		open();
		// Reads the single coins row with _coid 1, holding total_coins and used_coins; the caller
		// closes the cursor.
		String query = "SELECT * " + " FROM " + TABLE_COINS + " WHERE " + COINS_ID + " = 1";
		Cursor mCursor = database.rawQuery(query, null);
		mCursor.moveToFirst();
	
		return mCursor;
		
		}
	
	public Cursor getHelpState(String place) {
		open();
	  // Gives an empty cursor when no help row exists yet for place; the caller closes it.
	  String query = "SELECT * FROM " + TABLE_HELPS + " WHERE " + HE_PLACE + " = ?";
	  Cursor mCursor = database.rawQuery(query, new String[] {place});
	  mCursor.moveToFirst();
	  return mCursor;
	 }
	public int getLastPlace(){
		// Returns the largest pl_web_id of all places, or 0 for an empty table.
		String query = "SELECT "+PL_WEB_ID+" FROM " + TABLE_PLACES + " ORDER BY "+PL_WEB_ID+" DESC LIMIT 1";
		Cursor mCursor = database.rawQuery(query, null);
		mCursor.moveToFirst();
		int last = 0;
		if(mCursor.getCount()>0){
			last = mCursor.getInt(mCursor.getColumnIndex(PL_WEB_ID));
		}
		mCursor.close();
		return last;
	}
	public String getPlaceWikipedia(String id) {
		String query = "SELECT " + PL_WIKIPEDIA+ " FROM " + TABLE_PLACES+ " WHERE " + PL_ID + " = ?";
		Cursor mCursor = database.rawQuery(query, new String[] {id});
		mCursor.moveToFirst();
		// Expects a row with this id to exist, since the value is read from the first row.
		String wikipedia = mCursor.getString(mCursor.getColumnIndex(PL_WIKIPEDIA));
		mCursor.close();
		return wikipedia;
	}
	
/************************
 * INSERT new place     *
 ************************/
	
	public void addPlace(String name, String country, String city, int isCountry, 
			String image, String wikipedia, int webId){
		open();
		ContentValues values = new ContentValues();
		values.put("pl_name", name);
		values.put("pl_country", country);
		values.put("pl_city", city);
		values.put("pl_is_country", isCountry);
		values.put("pl_image", image);
		values.put("pl_wikipedia", wikipedia);
		values.put("pl_tries", 0);
		values.put("pl_score", 0);
		values.put("pl_points", 0);
		values.put("pl_completed", "0");
		values.put("pl_image_sdcard", 1);
		// Places the new row after every existing one in pl_order.
		values.put("pl_order", getMaxOrder()+1);
		values.put("pl_web_id", webId);
		database.insert("places", null, values);
	}
	
	public Cursor getPlaces() {
		String query = "SELECT * FROM " + TABLE_PLACES + " ORDER BY  pl_order ASC";
		Cursor mCursor = database.rawQuery(query, null);
		mCursor.moveToFirst();
		return mCursor;
	}
	

	public void addPlaces2(String name, String country, String city, 
			
			
				String wikipedia, int order, int webId) {
		
		open();	
		ContentValues values = new ContentValues();
		
		values.put("pl_name", name);
		values.put("pl_country", country);
		values.put("pl_city", city);
		// A null or empty country gives pl_is_country 0, and any other value gives 1.
		if((country == null) || country.equals("")){
			values.put("pl_is_country", 0);
		}else {
			values.put("pl_is_country", 1);
		}
		
		
		 // Builds the image name from the order with a leading zero, e.g. order 12 gives
		 // "012.jpg".
		 values.put("pl_image","0"+String.valueOf(order)+".jpg");
		  
		values.put("pl_wikipedia", wikipedia);
		values.put("pl_tries", 0);
		
		values.put("pl_score", 0);
		values.put("pl_points", 0);
		values.put("pl_completed", "0");
		values.put("pl_image_sdcard", 0);
		values.put("pl_order", order);
		values.put("pl_status", 1);
		values.put("pl_web_id", webId);

		// Writes to places2, not to the places table that the other methods read.
		database.insert("places2", null, values);
	 }
/*************************************************************************
*******************   End Insert New Place   *******************************
**************************************************************************/


/************************
* Database Open/Close    *
*************************/

 public void open() throws SQLException {
	 // Reassigns the shared database field on every call; each write method calls this first.
	 database = dbHandler.getWritableDatabase();
	
 }
 
 public void closeDatabase() {
	 dbHandler.close();
 }


}
