/*
 * Builds a database file with two tables at the path Control gives for "game.db", names it, and
 * then checks Control's row counts and row reads and MyDBControl's message reads.
 * MyDBControl.getArray closes the database it is given, so each read opens a new one.
 */
package com.jalvatro.unitycontrol;

import android.database.sqlite.SQLiteDatabase;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest
{
	private final Control control = new Control();

	/** The game copies its database to getDBPath(name), then names it. */
	@Before
	public void setUp()
	{
		UnityHost.startGame();
		// The helper is static, so it is cleared so that one from an earlier test is not reused.
		Control.mSQLiteHelper = null;
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(control.getDBPath("game.db"), null);
		db.execSQL("CREATE TABLE tb_Card (id INTEGER, image TEXT, question TEXT, answer TEXT)");
		db.execSQL("CREATE TABLE tb_Empty (id INTEGER)");
		for (int id = 1; id <= 3; id++)
		{
			// Rows with ids 1 to 3; row 2 is read back below.
			db.execSQL("INSERT INTO tb_Card VALUES (?, ?, ?, ?)", new Object[] {id, "card" + id + ".png", "q" + id, "a" + id});
		}
		db.close();
		control.setDBName("game.db");
	}

	@Test
	public void countsTheRowsOfOneTableAndOfSeveral()
	{
		assertEquals(3, control.getSingleItemCount("tb_Card"));
		// Counts are joined by ":" in the order of the tables named, so "tb_Card:tb_Empty" gives
		// "3:0".
		assertEquals("3:0", control.getMultiItemCount("tb_Card:tb_Empty"));
	}

	@Test
	public void readsAnItemByColumnPosition() throws Exception
	{
		// Every column comes back as a string keyed by its name, so the integer id 2 reads as "2".
		JSONObject item = new JSONObject(control.getItem("tb_Card", 2));

		assertEquals("2", item.getString("id"));
		assertEquals("card2.png", item.getString("image"));
		assertEquals("q2", item.getString("question"));
		assertEquals("a2", item.getString("answer"));
	}

	@Test
	public void messagesComeAsJsonOrNullAndTheDatabaseIsClosed() throws Exception
	{
		// The file was made outside the helper with user version 0, so opening it runs onCreate,
		// which adds tb_MsgInfo and keeps tb_Card.
		assertEquals(0, control.getSingleItemCount("tb_MsgInfo"));
		SQLiteDatabase db = Control.mSQLiteHelper.getWritableDatabase();
		// An empty message table gives the string "null", and the database is closed either way.
		assertEquals("null", new MyDBControl(db).getArray());
		assertFalse(db.isOpen());

		db = Control.mSQLiteHelper.getWritableDatabase();
		db.execSQL("INSERT INTO tb_MsgInfo VALUES (7, 'Ann', 'hello', '09:30')");
		// Rows come as objects in a "data" array.
		JSONObject message = new JSONObject(new MyDBControl(db).getArray()).getJSONArray("data").getJSONObject(0);

		assertEquals("7", message.getString("MsgID"));
		assertEquals("Ann", message.getString("FromPersonName"));
		assertEquals("hello", message.getString("MsgInfo"));
		assertEquals("09:30", message.getString("SendTime"));
		assertFalse(db.isOpen());
	}
}
