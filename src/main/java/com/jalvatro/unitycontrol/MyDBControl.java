/*
 * Reads an SQLiteDatabase handed in by the caller and turns the results into strings for Unity: a
 * row count, counts for several tables joined by colons, one row as a JSON object, and all rows of
 * tb_MsgInfo as a JSON array. getArray closes the database when it is done, so it has to be the
 * last call made with that database.
 */
package com.jalvatro.unitycontrol;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyDBControl
{
	private static final String TABLE_NAME = "tb_MsgInfo";
	private SQLiteDatabase db = null;

	public MyDBControl(SQLiteDatabase database)
	{
		this.db = database;
	}

	public int getSingleItemCount(String tableName)
	{
		String sql = "SELECT COUNT(*) FROM "+tableName;
		SQLiteStatement statement = db.compileStatement(sql);
		long countL = statement.simpleQueryForLong();
		// simpleQueryForLong gives the single count value, which is narrowed to int here.
		int count = (int) countL;
		statement.close();
		
		return count;
	}
	
	public String getMultiItemCount(String multiTableName)
	{
		String rs = "";
		String[] array = multiTableName.split(":");
		// Each name separated by ":" gets its own count, and the counts are joined with ":" in the
		// same order; "a:b:c" with 3, 0 and 5 rows gives "3:0:5".
		for(int i=1;i<=array.length;i++)
		{
			String sql = "SELECT COUNT(*) FROM "+ array[i-1];
			SQLiteStatement statement = db.compileStatement(sql);
			long countL = statement.simpleQueryForLong();
			int count = (int) countL;
			statement.close();
			if(i == array.length)
				rs += count;
			else
				rs += count+":";
		}

		return rs;
	}
	
	public String getItem(String tableName,int id)
	{
		String sql = "SELECT * FROM "+ tableName+" WHERE id='"+id+"'";
		Cursor result = db.rawQuery(sql, null);
		// Expects a matching row; columns are read by position, taking 0 as id, 1 as image, 2 as
		// question and 3 as answer.
		result.moveToFirst();
		String json = null;
		try {
			JSONObject msg = new JSONObject();
			msg.put("id", result.getString(0));
			msg.put("question", result.getString(2));
			msg.put("answer", result.getString(3));
			msg.put("image", result.getString(1));
			json = msg.toString();
		} catch (JSONException e)
		{
			// JSONException is rethrown unchecked, so callers need no catch.
			throw new RuntimeException(e);
		}
		result.close();
		
		return json;
	}
	public String getArray() 
	{   
		   String sql = "SELECT MsgID,FromPersonName,MsgInfo,SendTime FROM " + TABLE_NAME;   
		   Cursor result = db.rawQuery(sql, null);   
		   String strSaveJsonBlock = null;   
		   
		   try {    
			   JSONArray msgArray = new JSONArray();    
			   JSONObject msgJson = new JSONObject();    
			   
			   for (result.moveToFirst(); !result.isAfterLast();result.moveToNext()) {
				   JSONObject msg = new JSONObject();    
				   msg.put("MsgID", result.getString(0));   
				   msg.put("FromPersonName", result.getString(1));   
				   msg.put("MsgInfo", result.getString(2));   
				   msg.put("SendTime", result.getString(3));   
				   msgArray.put(msg);   
			   }
			   // An empty table gives the text "null"; otherwise the rows sit under "data", as in
			   // {"data":[{"MsgID":...}]}.
			   if(msgArray.length() == 0)
			   {
				   strSaveJsonBlock = "null";
			   }
			   else
			   {
				   msgJson.put("data", msgArray);    
				   strSaveJsonBlock = msgJson.toString();
			   }
			   
        } 
		   catch (JSONException e) {
			   throw new RuntimeException(e);  
			   }
		   result.close();
		   db.close();
		   
		   Log.e("unity", "strSaveJsonBlock"+strSaveJsonBlock);
		   
		   return strSaveJsonBlock;
    }
	
	private   HashMap<String,String> getList(JSONObject jsonObject) 
	{
		  HashMap<String,String> map = new HashMap<String,String>();  
		  try {   
			  map.put("MsgID", jsonObject.getString("MsgID"));   
			  map.put("FromPersonName", jsonObject.getString("FromPersonName"));   
			  map.put("MsgInfo", jsonObject.getString("MsgInfo"));   
			  map.put("SendTime", jsonObject.getString("SendTime"));  
			  } catch (JSONException e) {   
				  e.printStackTrace();  
				  }  
		  
		  if(map.isEmpty())
		  {
			  return null;
		  }
		  return map; 
	}

}
