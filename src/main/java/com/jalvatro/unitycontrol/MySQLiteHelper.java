package com.jalvatro.unitycontrol;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the game's database, named by DATABASE_NAME (set through Control.setDBName). The game
 * copies its own file there first, and its tables and rows are kept as they are.
 */
public class MySQLiteHelper extends SQLiteOpenHelper
{
	public static String DATABASE_NAME = "unity.db";
	private static final int DATABASE_VERSION = 1;

	public MySQLiteHelper(Context context)
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// The message table that MyDBControl.getArray reads.
		db.execSQL("CREATE TABLE IF NOT EXISTS tb_MsgInfo (MsgID INTEGER PRIMARY KEY, "
				+ "FromPersonName TEXT, MsgInfo TEXT, SendTime TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
	}
}
