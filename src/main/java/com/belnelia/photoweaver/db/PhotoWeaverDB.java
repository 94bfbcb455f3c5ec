/*
 * Creates the local SQLite schema used to cache listings and per-material data. There are three
 * tables with identical columns (recommended, theme and clazz), adtable for banner links, and
 * subthemetable for the materials of each theme. SQLiteOpenHelper calls onCreate only when
 * photoweaver_source.db does not exist yet, and the five create statements then run in order.
 * PhotoWeaverDbHelper opens this database writable and does all reads and writes against these
 * tables.
 */
package com.belnelia.photoweaver.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PhotoWeaverDB extends SQLiteOpenHelper {

	public PhotoWeaverDB(Context context) {
		// Version 1 is stored in the file on first creation; later opens compare against this
		// number.
		super(context, "photoweaver_source.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Every column except _id is NOT NULL with a default. SQLite uses the default only when a
		// column is left out of an insert, so an explicit null value still fails the constraint.
		// SQLite does not enforce varchar lengths, so longer titles are stored whole.
		String recommendedTable = "create table recommended("
				+ "_id integer primary key autoincrement,"
				+ "id integer not null default 0,"
				+ "flag integer not null default 0,"
				+ "title varchar(10) not null default '',"
				+ "cover varchar(100) not null default '',"
				+ "remark varchar(100) not null default ''" + ");";
        db.execSQL(recommendedTable);
		
		String themeTable = "create table theme("
				+ "_id integer primary key autoincrement,"
				+ "id integer not null default 0,"
				+ "flag integer not null default 0,"
				+ "title varchar(10) not null default '',"
				+ "cover varchar(100) not null default '',"
				+ "remark varchar(100) not null default ''" + ");";
        db.execSQL(themeTable);
        
        String classTable = "create table clazz("
        		+ "_id integer primary key autoincrement,"
        		+ "id integer not null default 0,"
				+ "flag integer not null default 0,"
        		+ "title varchar(10) not null default '',"
				+ "cover varchar(100) not null default '',"
        		+ "remark varchar(100) not null default ''" + ");";
        db.execSQL(classTable);
        
        String adTable = "create table adtable("
        		+ "_id integer primary key autoincrement,"
        		+ "id integer not null default 0,"
        		+ "link varchar(100) not null default '',"
        		+ "source varchar(100) not null default ''" + ");";
        db.execSQL(adTable);
        
        // sid and tid pair a material with its theme: the helper writes a material's tid into sid
        // and its mid into tid. The column is spelled dowloadFlag, and updates must use that
        // spelling.
        String subThemeTable = "create table subthemetable("
				+ "_id integer primary key autoincrement,"
				+ "sid integer not null default 0,"
				+ "tid integer not null default 0,"
				+ "type integer not null default 0,"
				+ "width integer not null default 0,"
				+ "height integer not null default 0,"
				+ "visible integer not null default 0,"
				+ "remark varchar(100) not null default '',"
				+ "dowloadFlag varchar(100) not null default '',"
				+ "title varchar(100) not null default '',"
				+ "layer varchar(100) not null default '',"
				+ "zipSrc varchar(100) not null default '',"
				+ "thumbnail varchar(100) not null default '',"
				+ "tag varchar(100) not null default '',"
				+ "source varchar(100) not null default ''" + ");";
        db.execSQL(subThemeTable);
	}

	/**
	 * SQLiteOpenHelper calls this only when the stored version is lower than the one passed to the
	 * constructor, which cannot happen while both are 1.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
