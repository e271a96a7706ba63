/*
 * Keeps two SQLite files open through SQLiteOpenHelper subclasses: a source file (DB_NAME_F) that
 * is only read, and a working file (DB_NAME_M) whose jokes table is created on first open. mDBF
 * and mDBM stay null until createDBF or createDBM runs, so each query or write needs the matching
 * create call first and a close call afterwards. copyF2MyDB moves rows from the source into the
 * working table. Query methods hand back open cursors that the caller must close.
 */
package com.bradavia.funny.jokes.dirty;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

public class MyDatabase{
	public static final String DB_NAME_F = "database.mp3";
	public static final String DB_NAME_M = "ox.mp3";
	public static final String TABLE_NAME_F = "jokes";
	public static final String TABLE_NAME_M = "jokes";
	
	public static final String ROW_JOKE_ID = "_id";
	public static final String ROW_JOKE_JOKES = "jokes";
	public static final String ROW_JOKE_FAVOR = "favorites";
	public static final String ROW_JOKE_FAVOR_TIME = "favortime"; 
	
	/**
	 * These positions assume SELECT * returns columns in the order of DBHelperM's CREATE
	 * statement.
	 */
	public static final int ROW_JOKE_ID_INDEX = 0;
	public static final int ROW_JOKE_JOKES_INDEX = 1;
	public static final int ROW_JOKE_FAVOR_INDEX = 2;
	public static final int ROW_JOKE_FAVOR_TIME_INDEX = 3;
	
	SQLiteDatabase mDBF;
	SQLiteDatabase mDBM;
	Context context;
	
	public MyDatabase(Context ctx){
		context = ctx;
	}
	
	public void createDBF(){
		DBHelperF mySQLiteHelper = new DBHelperF(context);
		mDBF = mySQLiteHelper.getWritableDatabase();
	}
	
	public void closeDBF(){
		mDBF.close();
	}
	
	public void createDBM(){
		DBHelperM mySQLiteHelper = new DBHelperM(context);
		mDBM = mySQLiteHelper.getWritableDatabase();
	}
	
	public void closeDBM(){
		mDBM.close();
	}
	
	/**
	 * Opens both files and inserts the id and text (columns 0 and 1) of every source row, one
	 * insert at a time with no transaction. The favorite flag comes from a fresh JokeUnit.
	 */
	public void copyF2MyDB(){
		createDBF();
		createDBM();
		
		Cursor cursor = this.queryAllFJokes();
		while(cursor.moveToNext()){
			int id = cursor.getInt(ROW_JOKE_ID_INDEX);
			String joke = cursor.getString(ROW_JOKE_JOKES_INDEX);
			
			JokeUnit jokeUnit = new JokeUnit();
			jokeUnit.id = id;
			jokeUnit.joke = joke;
			insertAJoke(jokeUnit);
		}
		
		cursor.close();
	}
	
	class DBHelperF extends SQLiteOpenHelper{
		public DBHelperF(Context context) {
			super(context, DB_NAME_F, null, 1);
		}

		/**
		 * Creates no table, so reads from this file depend on it already holding one.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS "+TABLE_NAME_F);
			onCreate(db);
		}
	}
	
	class DBHelperM extends SQLiteOpenHelper{
		public DBHelperM(Context context) {
			super(context, DB_NAME_M, null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			String sql = "CREATE TABLE "+TABLE_NAME_M+"("+ROW_JOKE_ID+" integer primary key,"+ROW_JOKE_JOKES+" text,"+ROW_JOKE_FAVOR+" integer,"+ROW_JOKE_FAVOR_TIME+" integer"+");";
			db.execSQL(sql);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS "+TABLE_NAME_M);
			onCreate(db);
		}
	}
	
	public Cursor queryAllFJokes(){
		String sqlStr = "SELECT * FROM "+TABLE_NAME_F;
		Cursor cursor = mDBF.rawQuery(sqlStr, new String[]{});
		return cursor;
	}
	
	/**
	 * JOKE_SHOW_ALL returns every row. Otherwise SQLite's LIMIT offset,count applies: fromIndex 50
	 * with showJokesNum 25 gives positions 50 to 74.
	 */
	public Cursor queryMJokes(int fromIndex, int showJokesNum){
		Cursor cursor = null;
		String sqlStr = "";
		if (showJokesNum == SearchJokeACT.JOKE_SHOW_ALL){
			sqlStr = "SELECT * FROM "+TABLE_NAME_M;
			cursor = mDBM.rawQuery(sqlStr, new String[]{});
		}else{
			sqlStr = "SELECT * FROM "+TABLE_NAME_M+" limit "+fromIndex+","+showJokesNum;
			cursor = mDBM.rawQuery(sqlStr, new String[]{});
		}
		return cursor;
	}	
	
	public Cursor queryFavoriteJokes(){
		// Returns only rows with a positive favorite flag, most recently favorited first.
		String sqlStr = "SELECT * FROM "+TABLE_NAME_M+" WHERE favorites > 0 ORDER BY favortime DESC";
		Cursor cursor = mDBM.rawQuery(sqlStr, new String[]{});
		return cursor;
	}
	
	public Cursor queryMJokesByKeyword(String keyword){
		String sqlStr = "SELECT * FROM "+TABLE_NAME_M+" WHERE jokes Like ?";
		// The keyword is bound as a parameter and wrapped in % so it matches anywhere in the text.
		// A null keyword becomes the pattern %null%.
		Cursor cursor = mDBM.rawQuery(sqlStr, new String[]{"%"+keyword+"%"});
		return cursor;		
	}
	
	public int getTotalCount(){
		String sqlStr = "SELECT COUNT(*) FROM "+TABLE_NAME_M;
		Cursor cursor = mDBM.rawQuery(sqlStr, new String[]{});
		int totalCount = 0;
		if (cursor.moveToNext()){
			totalCount = cursor.getInt(0);
		}
		cursor.close();
		return totalCount;
	}
	
	/**
	 * All inserts share one transaction. If any insert throws, endTransaction runs without the
	 * success mark and the whole batch rolls back.
	 */
	public void insertAllJokes(List<JokeUnit> jokes){
		mDBM.beginTransaction();
		try{
			for (JokeUnit joke : jokes){
				insertAJoke(joke);
			}
			mDBM.setTransactionSuccessful();
		}finally{
			mDBM.endTransaction();
		}
	}
	
	public void insertAJoke(JokeUnit joke){
        ContentValues cv = new ContentValues();
        cv.put(ROW_JOKE_ID, joke.id);
        cv.put(ROW_JOKE_JOKES, joke.joke);
        cv.put(ROW_JOKE_FAVOR, joke.favorite);
        // insert returns -1 rather than throwing when the _id already exists. favortime is left
        // NULL.
        mDBM.insert(TABLE_NAME_M, null, cv);
	}
	
	public void setAJokeFavorite(JokeUnit joke){
		if (joke!=null){
			 ContentValues cv = new ContentValues();
			 cv.put(ROW_JOKE_FAVOR, joke.favorite);
			 cv.put(ROW_JOKE_FAVOR_TIME, joke.favorTime);
			 // Matches rows on _id. An id with no row changes nothing.
			 mDBM.update(TABLE_NAME_M, cv, ROW_JOKE_ID+" = ?", new String[]{Integer.toString(joke.id)});
		}
	}
}
