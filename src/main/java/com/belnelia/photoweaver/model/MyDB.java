/*
 * Opens the app's SQLite database file on construction. If the file does not exist it creates six
 * tables; otherwise it compares the app version stored in SharedPreferences to decide on an
 * upgrade. getInstance hands out one shared instance. Writes can be wrapped in a transaction
 * guarded by a flag: getLock waits for the flag, sets it and begins a transaction, and releaseLock
 * commits and clears it. The static helpers rewrite special characters before text goes into SQL
 * and undo that afterwards.
 */
package com.belnelia.photoweaver.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.belnelia.photoweaver.tool.Config;
import com.belnelia.photoweaver.tool.FileManager;

import java.io.File;

public class MyDB {
	private String DB_FILE;
	public static MyDB mInstance;
	private Context context;
	private boolean isLocked;
	public SQLiteDatabase db;
	
	private String material_table;
	private String scene_table;
	private String my_image;
	private String my_scene;
	private String bubble_image;
	private String theme_serial;
	
	/**
	 * synchronized makes the null check and the creation atomic, so concurrent first calls get one
	 * instance. The Context passed on later calls is ignored.
	 */
	public static synchronized MyDB getInstance(Context context)
	{
		if (mInstance == null)
		{
			mInstance = new MyDB(context);
		}
		return mInstance;
	}
	
	public MyDB(Context context)
	{
		DB_FILE = "/data" + Environment.getDataDirectory().getAbsolutePath() + "/" + context.getPackageName() + "/databases/photoweaver.db";
		this.context = context;
		this.openDatabase();
		isLocked = false;
	}
	
	private void openDatabase(){
		try{
			// Check database directory exists, if not create
			File dirFile = new File(FileManager.getPath(DB_FILE));
			if(!dirFile.exists()) dirFile.mkdirs();
			
			// check database file exists
			if(!new File(DB_FILE).exists()){
				db = SQLiteDatabase.openOrCreateDatabase(DB_FILE, null);
				// A new file gets its tables and then the current version recorded. On the next
				// start the versions match, so update changes nothing.
				createTables();
				setVersion();
			}
			else{
				db = SQLiteDatabase.openOrCreateDatabase(DB_FILE, null);
				update();
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public boolean waitForLock(){
		// an interrupted sleep does not count towards the limit
		int i = 0;
		// Polls every 10 ms and gives up after 3000 completed sleeps, about 30 seconds. It returns
		// true if it timed out with the flag still set, false once the flag is clear.
		while(isLocked){
			try {
				Thread.sleep(10);
				if(++i > 3000) break;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return isLocked;
	}
	
	public boolean getLock(){
		int i = 0;
		while(isLocked){
			try {
				Thread.sleep(10);
				if(++i > 3000) break;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// A call that returns true has begun a transaction and must be paired with releaseLock.
		// Until then the flag stays set, and other callers wait out their timeout and get false.
		if(!isLocked){	
			isLocked = true;
			db.beginTransaction();
			return true;
		}
		else return false;
	}
	
	public void releaseLock(){
		// The transaction is marked successful before it ends, so the work done since getLock is
		// committed.
		db.setTransactionSuccessful();
		db.endTransaction();
		isLocked = false;
	}
															    
	
	private void setVersion(){
		final SharedPreferences sp = context.getSharedPreferences("photoweaver", Context.MODE_PRIVATE);
		int version = Config.getVerCode(context);
		sp.edit().putInt("appVersion", version).apply();
	}
	
	private void update(){
		int version = Config.getVerCode(context);
		final SharedPreferences sp = context.getSharedPreferences("photoweaver", Context.MODE_PRIVATE);
		// A missing key reads as 1, so an install that never stored a version is treated as
		// version 1.
		int oldVersion = sp.getInt("appVersion", 1);
		if(oldVersion != version){
			setData();
			sp.edit().putInt("appVersion", version).apply();
			// Only a new version of 2 runs a migration step. For any other version, only the
			// stored number changes.
			switch(version){
			case(2):
				try{ updateToVersion2(oldVersion); }
				catch(Exception e){
					// createTables drops and recreates all six tables, so every existing row is
					// lost.
					dropTables();
					createTables();
				}
			}
		}
	}
	
	private void updateToVersion2(int oldVersion) throws Exception{
	}
	
	private void setData(){
		material_table = "create table material(_id INTEGER PRIMARY KEY AUTOINCREMENT,height int unsigned not null default 0,"
				+ "materialSrc varchar(100) not null default '',materialThumb varchar(100) not null default '',"
				+ "materialTitle varchar(100) not null default '',mid int unsigned not null UNIQUE,tag varchar(100) not null default '',"
				+ "tid int unsigned not null default 0 ,type int unsigned not null default 0,width int unsigned not null default 0,"
				+ "zipsrc varchar(100) not null default '');";
		
		scene_table = "create table scene(_id INTEGER PRIMARY KEY AUTOINCREMENT,alpha int unsigned not null default 255,"
				+ "angle float signed not null default 0,height int unsigned not null default 0,"
				+ "src varchar(100) not null default '',text varchar(100) not null default '',type int unsigned not null default 0,"
				+ "width int unsigned not null default 0,x int unsigned not null default 0,y int unsigned not null default 0,"
				+ "mid int unsigned not null default 0);";
		
		my_image = "create table myimage(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "src varchar(100) not null default '',key varchar(100) not null default '');";
		
		my_scene = "create table myscene(_id INTEGER PRIMARY KEY AUTOINCREMENT,src varchar(100) not null default '',"
				+ "layerSrc varchar(100) not null default '',matrix1 float signed not null default 0,"
				+ "matrix2 float signed not null default 0,matrix3 float signed not null default 0,matrix4 float signed not null default 0,"
				+ "matrix5 float signed not null default 0,matrix6 float signed not null default 0,matrix7 float signed not null default 0,"
				+ "matrix8 float signed not null default 0,matrix9 float signed not null default 0);";
		
		bubble_image = "create table bubble(_id INTEGER PRIMARY KEY AUTOINCREMENT,src varchar(100) not null default '',"
				+ "thumb varchar(100) not null default '',title varchar(100) not null default '',"
				+ "tag varchar(100) not null default '',top float signed not null default 0,"
				+ "left float signed not null default 0,right float signed not null default 0,bottom float signed not null default 0,"
				+ "alpha int unsigned not null default 0,color int unsigned not null default 0,"
				+ "bid int unsigned not null default 0,type int unsigned not null default 0);";
		
		theme_serial = "create table theme_serial(id int unsigned not null PRIMARY KEY,cover varchar(100) not null default '',"
				+ "title varchar(100) not null default '',flag int unsigned not null default 0);";
		
	}
	
	public void createTables(){
		// The create strings are filled only by setData, and on the new-file path nothing else has
		// called it yet.
		setData();
		// Each table is dropped before it is created, so calling this on an existing database
		// discards its rows.
		db.execSQL("drop table if exists material");
		db.execSQL("drop table if exists scene");
		db.execSQL("drop table if exists myimage");
		db.execSQL("drop table if exists myscene");
		db.execSQL("drop table if exists bubble");
		db.execSQL("drop table if exists theme_serial");
		
		db.execSQL(material_table);
		db.execSQL(scene_table);
		db.execSQL(my_image);
		db.execSQL(my_scene);
		db.execSQL(bubble_image);
		db.execSQL(theme_serial);
		setVersion();
	}
	
	public void dropTables(){
		db.execSQL("drop table if exists material_scene");
		db.execSQL("drop table if exists scene_table");
	}
	
	public static String sqliteEscape(String keyWord){
		if (keyWord == null) return "";
        String keyword = keyWord;
        // Slashes are doubled first so the slashes added by later replacements are not doubled
        // again. For example, 50%_off becomes 50/%/_off and it's becomes it''s.
        keyword = keyword.replace("/", "//");
        keyword = keyword.replace("'", "''");
        keyword = keyword.replace("[", "/[");
        keyword = keyword.replace("]", "/]");
        keyword = keyword.replace("%", "/%");
        keyword = keyword.replace("&","/&");
        keyword = keyword.replace("_", "/_");
        keyword = keyword.replace("(", "/(");
        keyword = keyword.replace(")", "/)");
        return keyword;
	}
	
	public static String sqliteRegain(String keyWord){
		if (keyWord == null) return "";
        String keyword = keyWord;
        // Reverses sqliteEscape's replacements: /% becomes %, '' becomes ', and so on. Null gives
        // an empty string.
        keyword = keyword.replace("//", "/");
        keyword = keyword.replace("''", "'");
        keyword = keyword.replace("/[", "[");
        keyword = keyword.replace("/]", "]");
        keyword = keyword.replace("/%", "%");
        keyword = keyword.replace("/&","&");
        keyword = keyword.replace("/_", "_");
        keyword = keyword.replace("/(", "(");
        keyword = keyword.replace("/)", ")");
        return keyword;
	}
	
}
